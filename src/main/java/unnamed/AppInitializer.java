package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What must run first when the process starts (SjbApplication calls init before
 * AppController.initApplication): a crash handler that writes each uncaught exception to
 * <external storage>/crash/, where DataReporter picks the newest file up for upload, and then
 * hands the exception on to the handler that was there before.
 */
public enum AppInitializer {
	INSTANCE;

	private Context context;

	private Thread.UncaughtExceptionHandler previousHandler, handler;

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Installed once: the handler before may be null, so it cannot tell whether this ran.
		if (handler != null) {
			return;
		}
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				writeCrashLog(thread, ex);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/** Writes crash-yyyyMMddHHmmss.log (phone, app version, thread and stack trace). */
	private void writeCrashLog(Thread thread, Throwable ex) {
		try {
			if (!CarrierUtil.isCanUseSdCard()) {
				return;
			}
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/crash/");
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			StringWriter text = new StringWriter();
			PrintWriter pw = new PrintWriter(text);
			String[] info = CarrierUtil.getPhoneInfo(context);
			pw.println("time=" + time);
			pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
			pw.println("version=" + info[2] + " (" + info[3] + ")");
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.flush();
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			try {
				out.write(text.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Throwable t) {
			LogUtils.printThrowable(t);
		}
	}
}
