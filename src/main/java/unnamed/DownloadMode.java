package unnamed;

/**
 * How ImageDownloader keeps what it loads. DEFAULT keeps the pictures in memory only; an
 * ImageDownloader made with a folder also keeps them as files there.
 */
public enum DownloadMode {
	DEFAULT
}
