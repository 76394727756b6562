package unnamed;

/**
 * Told by the offer wall's download manager (cn.dm.download.a) how each offer's download goes.
 */
public interface DownloadReportListener {

	void onDownloadWaitingReport(DownloadAppInfo downloadAppInfo);

	void onDownloadStartReport(DownloadAppInfo downloadAppInfo);

	void onDownloadSuccessReport(DownloadAppInfo downloadAppInfo);

	void onDownloadFailedReport(DownloadAppInfo downloadAppInfo);

	void onInstallSuccessReport(DownloadAppInfo downloadAppInfo);

	void onAutoRunReport(DownloadAppInfo downloadAppInfo);
}
