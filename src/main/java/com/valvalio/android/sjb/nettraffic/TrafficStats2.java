/*
 * Holds serializable traffic counters: per-SIM upload and download byte totals, per-app records
 * for the month and the day, and package quotas. Each per-SIM array has two slots indexed by simId
 * 0 or 1.
 */
package com.valvalio.android.sjb.nettraffic;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class TrafficStats2 implements Serializable, Cloneable {

	public TrafficStats2() {
		mAppTraffics = new Vector<AppTraffic>();
		mAppTrafficsForDay = new Vector<AppTraffic>();
		mPackageUsedInMonth = new ArrayList<PackageQuota>();
		mPackageUsedInDay = new SparseArray<FlowRecord>();
		mCurrentRecord = new FlowRecord();

	}

	/**
	 * super.clone is shallow, so the copy shares its record, arrays and lists with the original.
	 * CloneNotSupportedException cannot occur because the class implements Cloneable.
	 */
	public Object clone() {
		TrafficStats2 o = null;
		try {
			o = (TrafficStats2) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	private static final long serialVersionUID = 1L;

	public String mDate;
	public FlowRecord mCurrentRecord;
	/** This month's traffic per SIM, indexed by simId. */
	public long[] mMonthFlow = new long[2];

	public Vector<AppTraffic> mAppTraffics;

	public Vector<AppTraffic> mAppTrafficsForDay;

	public ArrayList<PackageQuota> mPackageUsedInMonth;

	/** SparseArray is not Serializable, so this is left out when the record is written. */
	public transient SparseArray<FlowRecord> mPackageUsedInDay;

	public static class FlowRecord implements Serializable {
		public long[] up_flow;
		public long[] down_flow;

		private static final long serialVersionUID = 1L;

		public FlowRecord() {
			up_flow = new long[2];
			down_flow = new long[2];
		}

		/**
		 * Fills only SIM slot 0; slot 1 stays zero.
		 */
		public FlowRecord(long up, long down) {
			this();
			up_flow[0] = up;
			down_flow[0] = down;
		}

		/**
		 * simId must be 0 or 1, otherwise the write throws ArrayIndexOutOfBoundsException.
		 */
		public FlowRecord(long up, long down, int simId) {
			this();
			up_flow[simId] = up;
			down_flow[simId] = down;
		}

		public void clearData() {
			up_flow[0] = 0;
			down_flow[0] = 0;
			up_flow[1] = 0;
			down_flow[1] = 0;
		}
	}

	public static class AppTraffic implements Serializable {
		public int uid;
		public String packageName;
		public FlowRecord mobileRecord;
		public FlowRecord hide_mobileRecord;
		public long[] limit;
		public int[] promptOver;

		private static final long serialVersionUID = 1L;

		public AppTraffic() {
			mobileRecord = new FlowRecord();
			hide_mobileRecord = new FlowRecord();
			limit = new long[2];
			promptOver = new int[2];
		}

		public AppTraffic(String packName) {
			this();
			packageName = packName;
		}

		public AppTraffic(String packName, int id) {
			this();
			packageName = packName;
			uid = id;
		}

		/**
		 * Zeroes the counters and prompt flags but keeps limit, uid and packageName.
		 */
		public void clearData() {
			mobileRecord.clearData();
			hide_mobileRecord.clearData();
			promptOver[0] = 0;
			promptOver[1] = 0;
		}

		/**
		 * Equality depends only on packageName. Vector methods such as contains and indexOf
		 * therefore find an app by its package whatever its uid or counters.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof AppTraffic) {
				AppTraffic app = (AppTraffic) obj;
				if (packageName == null ? app.packageName == null : packageName.equals(app.packageName)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class PackageQuota implements Serializable {
		public final static int TYPE_BASECOMMOND = 0;
		public final static int TYPE_FREE = 1;
		public final static int TYPE_LOCAL = 2;

		private static final long serialVersionUID = 1L;

		public String name;
		public int type;
		public long month_amound;
		public long month_used;
		public long simId;

		public PackageQuota() {
		}

		public PackageQuota(int t, int s) {
			type = t;
			simId = s;
		}

		/**
		 * True once month_used reaches month_amound: 500 used of 500 gives true, and 499 gives
		 * false.
		 */
		public boolean exceed(int simId) {
			return month_used >= month_amound;
		}
	}
}
