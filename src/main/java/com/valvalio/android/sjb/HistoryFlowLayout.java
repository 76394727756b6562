package com.valvalio.android.sjb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.android.sjb.RsgHistoryDrawView.TrafficData;

import java.util.List;

/**
 * History tab of the flow analysis: the unit line over the chart of the last months. Like
 * PackageFlowView, parentView must be a LinearLayout; the layout is added to it at once.
 */
public class HistoryFlowLayout {
	private View parentView;
	private LinearLayout rootLayout;
	private RsgHistoryDrawView drawView;

	public HistoryFlowLayout(Context context, View parentView) {
		this.parentView = parentView;
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rsg_model_history_flow, null);
		((LinearLayout) parentView).addView(rootLayout);
		drawView = (RsgHistoryDrawView) rootLayout.findViewById(R.id.history_trafficdrawview);
	}

	/**
	 * Clears the parent and re-adds the same layout, so the chart keeps its data.
	 */
	public void getView() {
		((LinearLayout) parentView).removeAllViews();
		((LinearLayout) parentView).addView(rootLayout);
	}

	/** One entry per month, used in MB. */
	public void setTrafficData(List<TrafficData> trafficList) {
		drawView.setTrafficData(trafficList);
	}
}
