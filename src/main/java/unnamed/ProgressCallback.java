/*
 * Callback for download progress as downloaded and total sizes, given as two ints or a Bundle.
 */
package unnamed;

import android.os.Bundle;

/**
 * 下载进度回调
 *
 */
public interface ProgressCallback {
	/** 已下载的文件大小 */
	public static String KEY_CURRENT = "current";

	/** 文件总大小 */
	public static String KEY_TOTAL = "total";

	public void onProgres(int current, int total);

	public void onProgres(Bundle pbundle);
}
