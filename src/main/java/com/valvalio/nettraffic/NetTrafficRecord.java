/*
 * Holds a serializable snapshot of traffic counters: upload and download byte pairs per SIM,
 * per-app records that compare equal by package name, a date string, the current record and a
 * monthly flow per SIM. Every per-SIM array has two slots, indexed by SIM id 0 or 1. Clearing
 * resets counters and prompt flags but keeps limits, and clone gives a shallow copy.
 */
package com.valvalio.nettraffic;

import java.io.Serializable;
import java.util.Vector;

public class NetTrafficRecord implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**上下行流量*/
	public static class TrafficRecord implements Serializable {

		private static final long serialVersionUID = 1L;
		public TrafficRecord() {}
		/**
		 * The two-argument form always fills SIM slot 0 and leaves slot 1 at zero.
		 */
		public TrafficRecord(long up, long down) {
			up_flow[0] = up;
			down_flow[0] = down;
		}
		/**
		 * simid must be 0 or 1, because any other value throws ArrayIndexOutOfBoundsException on
		 * the two-slot arrays.
		 */
		public TrafficRecord(long up, long down, int simid) {
			up_flow[simid] = up;
			down_flow[simid] = down;
		}
		// indexed by sim id
		public long[] up_flow = new long[2];
		public long[] down_flow = new long[2];
		public void clearData() {
			up_flow[0] = 0;
			down_flow[0] = 0;
			up_flow[1] = 0;
			down_flow[1] = 0;
		}
	}
	
	public static class AppTraffic implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public AppTraffic() {}
		public AppTraffic(String packName) {
			this.packageName = packName;
		}
		public AppTraffic(String packName, int uid) {
			packageName = packName;
			this.uid = uid;
		}
		public int uid;
		public String packageName;
		public TrafficRecord mobileRecord = new TrafficRecord();
		public TrafficRecord hide_mobileRecord = new TrafficRecord();
		// indexed by sim id
		public long[] limit = new long[2];
		public int[] promptOver = new int[2];
		/**
		 * limit is left untouched, so per-app caps survive a reset of the counters.
		 */
		public void clearData() {
			mobileRecord.clearData();
			hide_mobileRecord.clearData();
			
			promptOver[0] = 0;
			promptOver[1] = 0;
		}
		
		// equals by packageName
		public boolean equals(Object o) {
			// Only packageName decides equality, so two records with different uids but the same
			// package match, and two records with null package names also match.
			if (o instanceof AppTraffic && (packageName == null ? ((AppTraffic) o).packageName == null : packageName.equals(((AppTraffic) o).packageName))) return true;
			return false;
		}
	}
	
	public Vector<AppTraffic> mAppTraffics = new Vector<AppTraffic>();
	
	public String mDate;
	
	public TrafficRecord mCurrentRecord = new TrafficRecord();
	
	public long[] mMonthFlow = new long[2];

	@Override
	public Object clone() {
		NetTrafficRecord wTrafficRecord = null;
		try {
			// Object.clone copies field references, so the copy shares mAppTraffics,
			// mCurrentRecord and mMonthFlow with the original. The catch cannot run, because the
			// class implements Cloneable.
			wTrafficRecord = (NetTrafficRecord) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return wTrafficRecord;
	}
	
}
