package com.valvalio.android.sjb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.android.sjb.TrafficDrawView.TrafficData;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.util.Iterator;
import java.util.List;

import unnamed.CarrierUtil;
import unnamed.PreferenceStore;

/**
 * First page of TrafficDetailsActivity: this month's used, left and total traffic of the current
 * SIM and today's, read from the traffic service, over the month's daily chart.
 */
public class MonthlyTrafficFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rsg_model_flow_detail_analyze, container, false);
		view.findViewById(R.id.lv_package).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		NetTrafficService.TrafficBinder binder = ((TrafficDetailsActivity) getActivity()).trafficBinder;
		if (binder == null || getView() == null) {
			return;
		}
		int simId = PreferenceStore.getInstance(getActivity()).getCurrentSim();
		long used = binder.getTrafficUsedThisMonth(simId);
		long total = binder.getTotalThisMonth(simId);
		long today = binder.getTrafficUsedToday(simId);
		String text = "本月已用" + CarrierUtil.formatNetworkSpace(used, 2) + "，剩余"
				+ CarrierUtil.formatNetworkSpace(Math.max(0, total - used), 2) + "，套餐共"
				+ CarrierUtil.formatNetworkSpace(total, 2) + "，今日已用" + CarrierUtil.formatNetworkSpace(today, 2);
		((TextView) getView().findViewById(R.id.tv_time)).setText(text);

		// Stored days of this month, with today's stored row replaced by the live figure (MB).
		String date = NetTrafficUtils.getCurrentDate();
		String day = date.substring(5, 10);
		List<TrafficData> list = TrafficDbUtils.getTrafficDatasThisMonth(getActivity(), simId);
		for (Iterator<TrafficData> it = list.iterator(); it.hasNext();) {
			if (day.equals(it.next().date)) {
				it.remove();
			}
		}
		list.add(new TrafficData(CarrierUtil.getFloatFormate(today / 1048576F, 1), day));
		TrafficDrawView drawView = (TrafficDrawView) getView().findViewById(R.id.trafficdrawview);
		drawView.setTrafficData(list, Integer.parseInt(date.substring(8, 10)) - 1);
	}
}
