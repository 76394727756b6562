package com.valvalio.net;

import android.os.Bundle;

public interface Progress {
	final static String bk_total = "total";
	final static String bk_current = "current";
	/**
	 * 显示进度UI
	 * 
	 * @param progress
	 *            进度
	 */
	public void onProgres(Bundle progress);
	
	/**
	 * 显示进度UI(注意修改UI要加上runOnUiThread或用Handler)
	 * 
	 * @param length
	 *            已读取长度
	 * @param total
	 *            总长度
	 */
	public void onProgres(int length, int total);
}
