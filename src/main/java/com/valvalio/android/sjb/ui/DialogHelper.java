package com.valvalio.android.sjb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb.R;

import unnamed.PreferenceStore;

/**
 * Title bars, toasts, dialogs and the loading overlay shared by the screens.
 */
public class DialogHelper {

	/** Called with the value the user entered or picked, as text. */
	public interface ValueCallback {
		void OnClick(String value);
	}

	/** Called with the operator name and the province name the user picked. */
	public interface OperatorCallback {
		void OnClick(String operator, String province);
	}

	/** Called with the limit the user entered, in bytes. */
	public interface OnLimitClickListener {
		void OnClick(long value);
	}

	/**
	 * Sets the title and the two buttons of the commond_view_title bar under root. A button whose
	 * icon is 0 is hidden.
	 */
	public static void commondTitleBarConfiguration(View root, String title, int leftIcon,
			int rightIcon, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		TextView titleView = (TextView) root.findViewById(R.id.commond_textview_title_name);
		if (titleView != null) {
			titleView.setText(title);
		}
		setTitleButton((ImageButton) root.findViewById(R.id.commond_imagebutton_title_leftbutton),
				leftIcon, leftListener);
		setTitleButton((ImageButton) root.findViewById(R.id.commond_imagebutton_title_Rightbutton),
				rightIcon, rightListener);
	}

	public static void commondTitleBarConfiguration(Activity activity, String title, int leftIcon,
			int rightIcon, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		commondTitleBarConfiguration(activity.getWindow().getDecorView(), title, leftIcon,
				rightIcon, leftListener, rightListener);
	}

	private static void setTitleButton(ImageButton button, int icon, View.OnClickListener l) {
		if (button == null) {
			return;
		}
		if (icon == 0) {
			button.setVisibility(View.INVISIBLE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setImageResource(icon);
		button.setOnClickListener(l);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastView(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.custome_toast_layout, null);
		((TextView) view.findViewById(R.id.tvForToast)).setText(message);
		showCustomToast(context, view);
	}

	/** The icon is the operator's: 10086, 10010 or 10001; other codes show the text alone. */
	public static void showOperatorToastView(Context context, String message, String operatorCode) {
		View view = LayoutInflater.from(context).inflate(R.layout.operator_toast_layout, null);
		((TextView) view.findViewById(R.id.operator_toast_textview)).setText(message);
		ImageView icon = (ImageView) view.findViewById(R.id.iv);
		if ("10086".equals(operatorCode)) {
			icon.setImageResource(R.drawable.operator_toast_cmc);
		} else if ("10010".equals(operatorCode)) {
			icon.setImageResource(R.drawable.operator_toast_cuc);
		} else if ("10001".equals(operatorCode)) {
			icon.setImageResource(R.drawable.operator_toast_ctc);
		} else {
			icon.setVisibility(View.GONE);
		}
		showCustomToast(context, view);
	}

	private static void showCustomToast(Context context, View view) {
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/** Up to three buttons; a button with an empty label is left out. */
	public static AlertDialog showAlertDialog(Context context, String title, String message,
			String first, DialogInterface.OnClickListener firstListener, String second,
			DialogInterface.OnClickListener secondListener, String third,
			DialogInterface.OnClickListener thirdListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message);
		if (!TextUtils.isEmpty(first)) {
			builder.setPositiveButton(first, firstListener);
		}
		if (!TextUtils.isEmpty(second)) {
			builder.setNeutralButton(second, secondListener);
		}
		if (!TextUtils.isEmpty(third)) {
			builder.setNegativeButton(third, thirdListener);
		}
		return builder.show();
	}

	public static AlertDialog showAlertDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/** A null "no" label gives a dialog with the "yes" button only. */
	public static AlertDialog showYesNoAlertDialog(Context context, String title, String message,
			String yes, String no, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		return showAlertDialog(context, title, message, yes, yesListener, null, null, no,
				noListener);
	}

	/**
	 * An edit box for a number of MB, filled with value. An empty or non-numeric entry is refused
	 * with a toast and the callback is not called.
	 */
	public static AlertDialog showSettingFlowDialog(final Context context, String title,
			String value, final ValueCallback callback) {
		final EditText input = inflateNumberDialog(context, title, value);
		return new AlertDialog.Builder(context).setView((View) input.getTag())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						if (parseNumber(context, text) != null) {
							callback.OnClick(text);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** The same edit box for an app's limit in MB; the callback gets the limit in bytes. */
	public static AlertDialog showLimitEditDialog(final Activity activity, int position, float mb,
			final OnLimitClickListener listener) {
		final EditText input = inflateNumberDialog(activity,
				activity.getString(R.string.dialog_flowsetting_limit_title), mb > 0 ? String.valueOf(mb) : "");
		return new AlertDialog.Builder(activity).setView((View) input.getTag())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Float value = parseNumber(activity, input.getText().toString().trim());
						if (value != null) {
							listener.OnClick((long) (value * 1024 * 1024));
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static EditText inflateNumberDialog(Context context, String title, String value) {
		View view = LayoutInflater.from(context).inflate(R.layout.settings_dialog_view, null);
		((TextView) view.findViewById(R.id.settings_dialog_title)).setText(title);
		EditText input = (EditText) view.findViewById(R.id.settings_dialog_input_exit);
		input.setText(value);
		input.setTag(view);
		return input;
	}

	private static Float parseNumber(Context context, String text) {
		try {
			float value = Float.parseFloat(text);
			if (value >= 0) {
				return value;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		showToast(context, context.getString(R.string.dialog_flowsetting_invalid));
		return null;
	}

	/** Province and operator spinners, preset to the given names. */
	public static AlertDialog dialogSetImsiInfo(Context context, String province, String operator,
			final OperatorCallback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_sms_imsi, null);
		final Spinner provinces = (Spinner) view.findViewById(R.id.dialog_spinner_sim_city);
		final Spinner operators = (Spinner) view.findViewById(R.id.dialog_spinner_sim_operator);
		select(provinces, context.getResources().getStringArray(R.array.city_labels), province);
		select(operators, context.getResources().getStringArray(R.array.operator_labels), operator);
		return new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.OnClick((String) operators.getSelectedItem(),
								(String) provinces.getSelectedItem());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void select(Spinner spinner, String[] items, String value) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value)) {
				spinner.setSelection(i);
			}
		}
	}

	/**
	 * The billing day of the current SIM: the picked day (index + 1) is saved and handed to the
	 * callback as text.
	 */
	public static AlertDialog dialogSelectAccountDay(final Context context, int index,
			String[] items, final ValueCallback callback) {
		return new AlertDialog.Builder(context).setSingleChoiceItems(items, index,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceStore config = PreferenceStore.getInstance(context);
						config.saveCurrentDayAccount(config.getCurrentSim(), which + 1);
						dialog.dismiss();
						callback.OnClick(String.valueOf(which + 1));
					}
				}).show();
	}

	public static TimePickerDialog showTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
		TimePickerDialog dialog = new TimePickerDialog(context, listener, hour, minute, true);
		dialog.show();
		return dialog;
	}

	/** Lays the loading overlay over the activity's content. */
	public static View loadingLayoutShow(Activity activity, String message) {
		return loadingLayoutShow(activity.findViewById(android.R.id.content), message);
	}

	public static View loadingLayoutShow(Dialog dialog, String message) {
		return loadingLayoutShow(dialog.getWindow().getDecorView(), message);
	}

	/** Adds the overlay to parent (a ViewGroup) and returns it for loadingLayoutDismiss. */
	public static View loadingLayoutShow(View parent, String message) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_progress,
				null);
		((TextView) view.findViewById(R.id.loading_progress_bar_text)).setText(message);
		((ViewGroup) parent).addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public static void loadingLayoutDismiss(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
