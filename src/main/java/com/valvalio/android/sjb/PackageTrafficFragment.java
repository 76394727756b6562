package com.valvalio.android.sjb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Second page of TrafficDetailsActivity: the last check time and each package's quota, used and
 * left, from the cached package data (PackageFlowView; its daily chart is on the first page).
 */
public class PackageTrafficFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		PackageFlowView flowView = new PackageFlowView(getActivity(), layout);
		flowView.getDrawView().setVisibility(View.GONE);
		return layout;
	}
}
