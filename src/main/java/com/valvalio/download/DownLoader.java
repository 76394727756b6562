/*
 * Runs HTTP file downloads on a fixed pool of five background threads, through one shared instance
 * made by getLoader. load wraps a DownLoadTask in a DownLoadFetcher, submits it, and returns a
 * TaskFetcher that can stop and cancel it. Each fetcher resumes from mCurrentBytes with a Range
 * request and writes into a file under mPath. It updates the task's progress, speed and state,
 * saving the task through DBUtils after each chunk and at the end. Events go through a
 * DownLoadHandler, which calls the task callback and the shared action listener on the thread that
 * called load.
 */
package com.valvalio.download;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.valvalio.db.DBUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownLoader {

	/**
	 * Codes passed to DownLoadChangeCallBack.error; the fetcher here sets ERROR_CODE_IO and
	 * ERROR_CODE_FILENOTFOUND. Each differs from LOADER_ERRORCODE_SUCCESS (0), so any of them
	 * marks a failed run.
	 */
	public static final int ERROR_CODE_NETWORK = 11;
	public static final int ERROR_CODE_IO = 12;
	public static final int ERROR_CODE_FILENOTFOUND = 13;
	public static final int ERROR_CODE_URL = 14;
	public static final int ERROR_CODE_REQUEST = 15;
	private ExecutorService mExecutorService;
	private static final int CORE_POOL_SIZE = 5;
	private static final String TAG = "DownLoader";
	private Context mContext;
	private ContentResolver mResolver;
	private static DownLoader mLoader;
	/**
	 * Static, so one listener is shared by every handler, and the latest setActionListener call
	 * wins.
	 */
	private static OnDownLoaderActionListener mActionListener;
	/**
	 * Names threads " thread #1", " thread #2" and so on; the counter is atomic so two threads
	 * never get the same number.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, " thread #" + mCount.getAndIncrement());
		}
	};
	private static final int LOADER_ERRORCODE_SUCCESS = 0;
	private static final int LOADER_ERRORCODE_FAIL = 1;

	/**
	 * Construct a new DownLoader with CORE_POOL_SIZE concurrent download
	 * threads.
	 * 
	 * @param context
	 *            the application context
	 */
	private DownLoader(Context context) {
		// Keeps the application context, so the shared instance does not hold on to whatever
		// context was passed to getLoader.
		mContext = context.getApplicationContext();
		mResolver = mContext.getContentResolver();
		// At most five downloads run at once; further loads wait in the pool's queue until a
		// thread is free.
		mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE,
				sThreadFactory);
	}
	public void setActionListener(OnDownLoaderActionListener listener) {
		mActionListener = listener;
	}

	/**
	 * Schedule a download task .
	 */
	public TaskFetcher load(DownLoadTask task,
			DownLoadTask.DownLoadChangeCallBack callBacks) {
		DownLoadFetcher runnable = new DownLoadFetcher(task,
				callBacks);
		// submit returns at once. The TaskFetcher keeps both the Future and the runnable because
		// cancelling uses both.
		return new TaskFetcher(mExecutorService.submit(runnable), runnable);
	}
	public static interface OnDownLoaderActionListener {
		public void onStart(DownLoadTask task);
		public void onFinish(DownLoadTask task);
	}
	public class TaskFetcher {
		private Future<?> mFuture;
		private DownLoadFetcher mRunnable;

		public TaskFetcher(Future<?> future, DownLoadFetcher runnable) {
			mFuture = future;
			mRunnable = runnable;
		}

		/**
		 * stop() clears the loop flag, so a running fetch ends before its next read even without
		 * an interrupt. Future.cancel drops a queued fetch before it starts, or with true
		 * interrupts a running one, which the loop also checks.
		 */
		public boolean cancel(boolean mayInterruptIfRunning) {
			mRunnable.stop();
			return mFuture.cancel(mayInterruptIfRunning);
		}

		public boolean isCancelled() {
			return mFuture.isCancelled();
		}

		public boolean isDone() {
			return mFuture.isDone();
		}
	}

	private class DownLoadFetcher implements Runnable {

		private DownLoadTask mTask;
		private DownLoadHandler mHandler;
		/**
		 * Volatile because stop() is called from a thread other than the pool thread running the
		 * loop.
		 */
		volatile boolean running = true;

		public DownLoadFetcher(DownLoadTask task,
				DownLoadTask.DownLoadChangeCallBack callBacks) {
			mTask = task;
			// The Handler is built on the thread calling load, so that thread needs a Looper, and
			// all callbacks run there rather than on the pool thread.
			mHandler = new DownLoadHandler(task, callBacks);
		}

		public void run() {
			mTask.mState = DownLoadTask.State.OnStart;
			int errorCode = LOADER_ERRORCODE_SUCCESS;
			InputStream inputStream = null;
			RandomAccessFile outputStream = null;
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// START is posted before connecting, so onStart fires even for runs that fail at once.
			mHandler.sendEmptyMessage(DownLoadHandler.DOWNLOADHANDLE_BROADCAST_START);
			try {
				URL url = new URL(mTask.mUrl);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				// Example: with 4096 bytes already saved the header is "bytes=4096-", asking for
				// the rest from offset 4096.
				connection.setRequestProperty("Range", String.format(
						"bytes=%d-", mTask.mCurrentBytes));
				connection.connect();
				// A server that ignores Range answers with the whole file, written from the start.
				if (connection instanceof HttpURLConnection
						&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					mTask.mCurrentBytes = 0;
				}
				inputStream = connection.getInputStream();
				File folder = new File(mTask.mPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File f = new File(mTask.mPath + File.separator + mTask.mName);
				// Canonical paths are compared, so a name that resolves outside the folder is
				// refused as file not found.
				if (!isInsideFolder(folder, f)) {
					throw new FileNotFoundException(f.getPath());
				}
				outputStream = new RandomAccessFile(f, "rw");
				// Writing starts after the data already on disk, matching the Range request. Bytes
				// past that point are dropped, so the file length counts only this answer's data.
				outputStream.setLength(mTask.mCurrentBytes);
				outputStream.seek(mTask.mCurrentBytes);
				byte data[] = new byte[1024];
				long lastTime = 0;
				int bytes = -1;
				long startTime = -1;
				// End of stream at the file size, stop() and interruption leave errorCode at success.
				while (running && !Thread.interrupted()) {
					// A CHANGE message is posted before every read, including the last read that
					// returns -1.
					mHandler.sendEmptyMessage(DownLoadHandler.DOWNLOADHANDLE_CHANGE);
					startTime = System.nanoTime();
					bytes = inputStream.read(data);
					if (-1 == bytes) {
						break;
					} else {
						outputStream.write(data, 0, bytes);
						long endTime = System.nanoTime();
						lastTime += TimeUnit.NANOSECONDS.toMillis(endTime
								- startTime);
						// Progress comes from the file length, which after setLength counts the
						// resumed offset plus what this answer has written.
						long currentSpace = outputStream.length();
						mTask.mCurrentBytes = currentSpace;
						if (0 < lastTime) {
							// Bytes per second from the last chunk's read-plus-write time; e.g.
							// 1024 bytes over 2 ms gives 1024 / 0.002 = 512000. When a chunk takes
							// under 1 ms, lastTime stays 0 and keeps adding, while bytes counts
							// only the latest chunk.
							float value = (float) ((bytes * 1.0f) / (lastTime / 1000.0f));
							lastTime = 0;
							mTask.mCurrentSpace = (int) value;
						}
						// A failed progress save is printed and the download carries on.
						try {
							DBUtils.updateDownloadTask(mResolver,
									mTask);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// An answer that ends before the file size is an error, not a finished download.
				if (-1 == bytes && mTask.mCurrentBytes < mTask.mTotalBytes) {
					throw new IOException("download ended at " + mTask.mCurrentBytes);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				errorCode = ERROR_CODE_FILENOTFOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = ERROR_CODE_IO;
			} finally {
				try {
					if (null != inputStream) {
						inputStream.close();
					}
					if (null != outputStream) {
						outputStream.close();
					}
				} catch (Exception e) {
					// A failure to close also turns an otherwise successful run into an IO error.
					errorCode = ERROR_CODE_IO;
				}
			}
			// Only IOException and its subclasses are caught above; any other exception leaves run
			// before these messages and the final save.
			if (LOADER_ERRORCODE_SUCCESS != errorCode) {
				mTask.mState = DownLoadTask.State.OnError;
				Message msg = mHandler.obtainMessage();
				msg.what = DownLoadHandler.DOWNLOADHANDLE_ERROR;
				// The code is boxed as an Integer; handleMessage reads it back through toString
				// and parseInt.
				msg.obj = errorCode;
				mHandler.sendMessage(msg);
			} else {
				// A fetch ended by stop() keeps the state its stopper set (paused, waiting or removed).
				if (running && mTask.mState != DownLoadTask.State.OnPause
						&& mTask.mState != DownLoadTask.State.OnDestroy) {
					mTask.mState = DownLoadTask.State.OnFinish;
				}
				// CHANGE is sent both on finish and on stop, so the callback sees the final state.
				mHandler.sendEmptyMessage(DownLoadHandler.DOWNLOADHANDLE_CHANGE);
			}
			// Messages to one handler arrive in order, so onFinish comes after the ERROR or CHANGE
			// sent just before.
			mHandler.sendEmptyMessage(DownLoadHandler.DOWNLOADHANDLE_BROADCAST_FINISH);
			// The last save stores the final state and byte count whether the run failed, finished
			// or was stopped.
			DBUtils.updateDownloadTask(mResolver, mTask);
		}

		public void stop() {
			running = false;
		}
	}

	/**
	 * Static nested, so it holds no reference to a DownLoader and reaches the listener through the
	 * static field.
	 */
	private static class DownLoadHandler extends Handler {
		public static final int DOWNLOADHANDLE_CHANGE = 1;
		public static final int DOWNLOADHANDLE_ERROR = 2;
		public static final int DOWNLOADHANDLE_BROADCAST_START = 3;
		public static final int DOWNLOADHANDLE_BROADCAST_FINISH = 4;
		private DownLoadTask mTask;
		private DownLoadTask.DownLoadChangeCallBack mCallBack;

		DownLoadHandler(DownLoadTask task,
				DownLoadTask.DownLoadChangeCallBack callBack) {
			mTask = task;
			mCallBack = callBack;

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADHANDLE_CHANGE:
				if (null != mCallBack) {
					mCallBack.onChange(mTask);
				}
				break;
			case DOWNLOADHANDLE_ERROR:
				if (null != mCallBack) {
					int errorCode = Integer.parseInt(msg.obj.toString());
					mCallBack.error(errorCode,mTask);
				}
				break;
			case DOWNLOADHANDLE_BROADCAST_START:
				if(null!=mActionListener){
					mActionListener.onStart(mTask);
				}
				break;
			case DOWNLOADHANDLE_BROADCAST_FINISH:
				if(null!=mActionListener){
					mActionListener.onFinish(mTask);
				}
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The added trailing
	 * separator keeps a sibling folder whose name only begins with the folder's name from counting
	 * as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Created on the first call; later calls ignore their context and return the same instance.
	 */
	public static final DownLoader getLoader(Context context) {
		if (null == mLoader) {
			mLoader = new DownLoader(context);
		}
		return mLoader;
	}
}
