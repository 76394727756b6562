/*
 * Guides the user through ordering a product. showDialogOrderBoltonPackage checks that a product
 * and a target number exist, then shows either a three-button automatic-order notice or a yes/no
 * confirmation, depending on the mode given to the constructor. Both dialogs hand the order button
 * to orderClickListener, which orders by SMS when the product's order channel is 0, or by a
 * network request when it is 1 and the carrier is bound. requestOrder builds an OrderRequest from
 * the stored user id and the current SIM's operator and province codes, and reports the reply in a
 * dialog. Every press of the order button also appends a record to PreferenceStore.
 */
package com.valvalio.android.sjb;

import android.content.Context;
import android.content.DialogInterface;

import com.valvalio.android.sjb.ui.DialogHelper;

import com.valvalio.json.message.OrderResponse;
import unnamed.AnalyticsAgent;
import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.CarrierUtil;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import com.valvalio.json.message.OrderRequest;
import unnamed.PreferenceStore;
import com.valvalio.data.ProductInfo2;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;

public class OrderDialogHelper {
	/**
	 * Selects showAutoOrderDialog; MODE_MANUAL_ORDER selects showOrderConfirmDialog, and any other
	 * value makes showDialogOrderBoltonPackage show nothing.
	 */
	public static final int MODE_AUTO_ORDER = 0;
	public static final int MODE_MANUAL_ORDER = 1;
	private PreferenceStore prefs;
	private ProductInfo2 productInfo;
	private Context context;
	private int mode;

	public OrderDialogHelper(Context context, ProductInfo2 productInfo, int mode) {
		this.context = context;
		this.prefs = PreferenceStore.getInstance(context);
		this.productInfo = productInfo;
		this.mode = mode;
	}

	private DialogInterface.OnClickListener orderClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int orderChannel = productInfo.getOrderChannel();
			String productCommand = productInfo.getProductCommand();
			if (orderChannel == 0) {
				// Product type 6 gets the points wording in the SMS text and every other type gets
				// the traffic wording; both send the product command to the target number.
				if (6 == productInfo.getProductType()) {
					String msgPoint = context.getString(R.string.bolt_order_sms_points_for_traffic);
					CarrierUtil.sendOrderSms(context, productInfo.getTargetNum(), productCommand, true, msgPoint);
				} else {
					String msgTraffic = context.getString(R.string.bolt_order_sms_traffic);
					CarrierUtil.sendOrderSms(context, productInfo.getTargetNum(), productCommand, true, msgTraffic);
				}
			} else if (1 == orderChannel) {
				// Channel 1 needs a bound carrier; without one only a toast is shown and no
				// request is sent. Channels other than 0 and 1 send nothing.
				if (AppController.isBindCarrier(context)) {
					requestOrder();
				} else {
					String msg = context.getString(R.string.bolt_order_bind_no);
					DialogHelper.showToast(context, msg);
				}
			}
			// Appended whatever the channel or outcome, e.g. product id 42 gives "42,1," followed
			// by the current milliseconds and ";".
			String infosString = productInfo.getProductId() + ",1," + System.currentTimeMillis() + ";";
			prefs.appendBoltonOrderInfo(infosString);
		}
	};

	private void requestOrder() {
		String loadingInfo = context.getString(R.string.bolt_loading_buying);
		DialogHelper.showToast(context, loadingInfo);
		int simId = prefs.getCurrentSim();
		SimCardInfo simCardInfo = SimCardInfo.getInstance(context);
		// The current SIM index picks the IMSI whose operator and province codes go into the
		// request, so it must lie within the imsis array.
		String imsi = simCardInfo.imsis[simId];
		String appUserId = prefs.readAppUserId(); // the id the login answer gave, not the phone number
		if (appUserId == null) {
			appUserId = "";
		}
		// The request's product id is taken from the target number; a null becomes "".
		String productId = productInfo.getTargetNum();
		if (productId == null)
			productId = "";

		OrderRequest request = new OrderRequest();
		request.setAppUserId(appUserId);
		request.setProductId(productId);
		request.setCarrierAuth(true == AppController.isBindCarrier(context) ? 1 : 0);
		request.setOperators(prefs.readSimOperatorCode(imsi));
		request.setProvince(prefs.readSimProvinceCode(imsi));

		// before does nothing; in after a null response shows the network error toast.
		AppController.getInstance().callMapp(request, new TaskHandlerListener() {

			@Override
			public void before() {
			}

			@Override
			public void after(BaseResponse response) {
				if (response == null) {
					DialogHelper.showToast(context, context.getString(R.string.net_error));
				} else {
					String messageString;
					String labelOk = context.getString(R.string.button_ok);
					String dialogTitle;
					// This cast assumes every non-null response here is an OrderResponse.
					OrderResponse orderRes = (OrderResponse) response;

					// Error code 0 shows the order number and content under the success title; any
					// other code shows the server's error text under the info title.
					if (0 == response.getErrorCode()) {
						// 订单信息
						messageString = String.format("订单号:%s\n%s", orderRes.getOrderId(), orderRes.getOrderContent());
						dialogTitle = context.getString(R.string.bolt_dialog_title_order_ok);
					} else {
						messageString = orderRes.getErrorMsg();
						dialogTitle = context.getString(R.string.bolt_dialog_title_order_info);
					}

					// Only an OK button with no listener, so closing the dialog has no further
					// effect.
					DialogHelper.showYesNoAlertDialog(context, dialogTitle, messageString, labelOk, null, null, null);
				}
			}
		});
	}

	public void showDialogOrderBoltonPackage() {
		if (productInfo == null) {
			DialogHelper.showToast(context, context.getString(R.string.bolt_error_no_order_package));
			return;
		}
		// Checked here so neither dialog can start an order without a number to send to.
		if (productInfo.getTargetNum() == null || productInfo.getTargetNum().length() == 0) {
			DialogHelper.showToast(context, context.getString(R.string.bolt_error_no_order_target_num));
			return;
		}

		switch (mode) {
		case MODE_AUTO_ORDER:
			showAutoOrderDialog();
			break;
		case MODE_MANUAL_ORDER:
			showOrderConfirmDialog();
			break;
		default:
			break;
		}
	}

	private void showOrderConfirmDialog() {
		String messageString;
		if (AppController.isBindCarrier(context)) {
			messageString = String.format(context.getString(R.string.bolt_order_bind_dialog_message), productInfo.getProductName());
		} else {
			messageString = context.getString(R.string.bolt_order_sms_dialog_message);
		}
		String labelOk = context.getString(R.string.button_ok);
		String labelCancel = context.getString(R.string.button_cancel);

		DialogHelper.showYesNoAlertDialog(context, context.getString(R.string.notification_title), messageString, labelOk, labelCancel, orderClickListener, null);

		AnalyticsAgent.onEnvent(context, "event_clickOrderFlow");
	}

	private void showAutoOrderDialog() {
		String messageString;

		// When the carrier is not bound the order goes by SMS, so the SMS notice is appended after
		// the volume and price text.
		if (!AppController.isBindCarrier(context)) {
			messageString = String.format(context.getString(R.string.notification_auto_order_bolton_dialog_message), productInfo.getProductVolume() + " " + productInfo.getProductPrice())
					+ "。" + context.getString(R.string.bolt_order_sms_dialog_message);
		} else {
			messageString = String.format(context.getString(R.string.notification_auto_order_bolton_dialog_message), productInfo.getProductVolume() + " " + productInfo.getProductPrice());
		}

		DialogInterface.OnClickListener middleOnClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The middle button turns mobile data off instead of ordering; a failure there
					// is only logged.
					NetworkUtils.setMobileDataEnabled(context, false);
				} catch (Exception e) {
					LogUtils.printThrowable(e);
				}
			}
		};

		String labelRenew = context.getString(R.string.notification_button_renew_order);
		String labelDisconnetion = context.getString(R.string.notification_button_disconnection);
		String labelKnow = context.getString(R.string.notification_button_know);
		// The three buttons order, switch mobile data off, or just close the dialog.
		DialogHelper.showAlertDialog(context, context.getString(R.string.notification_title), messageString, labelRenew, orderClickListener, labelDisconnetion, middleOnClick, labelKnow, null);

		AnalyticsAgent.onEnvent(context, "event_clickOrderFlow");
	}

}
