package unnamed;

import com.valvalio.android.sjb.nettraffic.TrafficStats2;

import java.util.Comparator;

/**
 * Orders apps by their mobile traffic (up plus down) on one SIM, largest first. Mode 0 reads
 * the shown traffic (mobileRecord), mode 1 the hidden, screen-off traffic (hide_mobileRecord).
 */
public class AppTrafficComparator implements Comparator<TrafficStats2.AppTraffic> {

	private int mode;

	private int simId;

	public void setSortParam(int mode, int simId) {
		this.mode = mode;
		this.simId = simId;
	}

	private long total(TrafficStats2.AppTraffic traffic) {
		TrafficStats2.FlowRecord record = (1 == mode) ? traffic.hide_mobileRecord : traffic.mobileRecord;
		return record.up_flow[simId] + record.down_flow[simId];
	}

	@Override
	public int compare(TrafficStats2.AppTraffic traffic, TrafficStats2.AppTraffic another) {
		long t1 = total(traffic);
		long t2 = total(another);
		return (t1 > t2) ? -1 : ((t1 < t2) ? 1 : 0);
	}
}
