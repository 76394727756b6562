package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs into ImageViews off the UI thread. Loaded pictures are kept in a small
 * memory cache and, when a folder is given, as files in that folder (file name = hash of the
 * URL), so each is fetched once. In a list whose rows are reused, only the last URL asked for a
 * view is shown in it.
 */
public class ImageDownloader {

	private static final int MEMORY_ITEMS = 40;

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	private static final Map<String, Bitmap> MEMORY = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_ITEMS;
				}
			});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// The URL each view waits for.
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final String cacheDir;

	public ImageDownloader(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public ImageDownloader(DownloadMode mode) {
		this.cacheDir = null;
	}

	public void download(final String url, final ImageView imageView) {
		if (imageView == null || url == null || url.length() == 0) {
			return;
		}
		wanted.put(imageView, url);
		Bitmap cached = MEMORY.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				MEMORY.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = null;
		if (cacheDir != null) {
			file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
			byte[] data = CarrierUtil.readAll(in);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && file != null) {
				CarrierUtil.writeData2SDcard(cacheDir, file.getName(), data);
			}
			return bitmap;
		} catch (Exception e) {
			LogUtils.debug("ImageDownloader", url + ": " + e);
			return null;
		} finally {
			CarrierUtil.close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
