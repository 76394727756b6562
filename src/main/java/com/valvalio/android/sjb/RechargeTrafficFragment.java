package com.valvalio.android.sjb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvalio.android.sjb.ui.DialogHelper;
import com.valvalio.data.ProductInfo2;
import com.valvalio.data.ProductPackage2;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.nettraffic.NetTrafficService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppController;
import unnamed.ProductCache;
import unnamed.PreferenceStore;
import unnamed.SimCardInfo;

/**
 * Third page of TrafficDetailsActivity: the bolt-on (type 2) products that can be recharged, from
 * the product cache or the server; a tap opens the product's detail screen.
 */
public class RechargeTrafficFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<ProductInfo2> products = new ArrayList<ProductInfo2>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		requestProducts();
		return listView;
	}

	private void requestProducts() {
		PreferenceStore store = PreferenceStore.getInstance(getActivity());
		int simId = store.getCurrentSim();
		String imsi = SimCardInfo.getInstance(getActivity()).imsis[simId];
		// This page is shown to a bound user only, so the number saved at binding is sent.
		String mdn = store.getUserMDN(imsi);
		GetProductPackage2Request request = new GetProductPackage2Request();
		request.setVersionDate(emptyIfNull(store.readVersionDate2()));
		request.setSimImsi(emptyIfNull(imsi));
		request.setSimMdn(emptyIfNull(mdn));
		request.setOperators(emptyIfNull(store.readSimOperatorCode(imsi)));
		request.setProvince(emptyIfNull(store.readSimProvinceCode(imsi)));
		NetTrafficService.TrafficBinder binder = ((TrafficDetailsActivity) getActivity()).trafficBinder;
		if (binder != null) {
			request.setTotalAmount(binder.getTotalThisMonth(simId));
			request.setUseAmount(binder.getTrafficUsedThisMonth(simId));
		}
		request.setAppVersion(AppController.currentVersion);
		request.setOs(0);
		request.setCarrierAuth(AppController.isBindCarrier(getActivity()) ? 1 : 0);
		ProductCache.getInstance(getActivity()).getProductInfo(request, new ProductCache.CacheCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void OnCacheObject(Object result) {
				if (getActivity() == null) {
					return;
				}
				showProducts((List<ProductPackage2>) result);
			}
		});
	}

	private void showProducts(List<ProductPackage2> packages) {
		products.clear();
		List<String> labels = new ArrayList<String>();
		if (packages != null) {
			for (ProductPackage2 productPackage : packages) {
				if (productPackage != null && productPackage.getPackageType() == 2
						&& productPackage.getProductList() != null) {
					for (ProductInfo2 product : productPackage.getProductList()) {
						products.add(product);
						labels.add(product.getProductName() + " " + product.getProductVolume() + " "
								+ product.getProductPrice());
					}
				}
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_text, R.id.tv_name, labels));
		if (products.isEmpty()) {
			DialogHelper.showToast(getActivity(), "暂无叠加包");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BoltonDetailActivity.class);
		intent.putExtra(BoltonDetailActivity.SERIALIZABLE_DATA_KEY, products.get(position));
		startActivity(intent);
	}

	private static String emptyIfNull(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}
}
