package unnamed;

import cn.domob.wall.core.bean.AdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The offer wall's report side. The offer wall SDK is a stand-in here, so reports and download
 * requests are only kept in memory (a test can read them); nothing is sent anywhere.
 */
public class DomobService {

	public enum ReportType {
		DL_START, DL_FINISH, DL_FAILED, INSTALL_SUCCESS, AUTO_RUN
	}

	/** One line per report, e.g. "DL_START:com.example.app". */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** Offers the user asked to download, in order. */
	public final List<AdInfo> downloadRequests = Collections.synchronizedList(new ArrayList<AdInfo>());

	public void doDownLoadReport(AdInfo adInfo, ReportType reportType) {
		reports.add(reportType.name() + ":" + adInfo.pkgName);
	}

	/** Hands an offer to the SDK for download (kept only, see the class comment). */
	public void requestDownload(AdInfo adInfo) {
		downloadRequests.add(adInfo);
	}
}
