/*
 * Transfer lifecycle callbacks: start, onProgres with current and total, then stop with a state
 * and an optional exception.
 */
package unnamed;

public interface ProgressListener {

	public static String KEY_CURRENT = "current";

	public static String KEY_TOTAL = "total";

	public static int STATE_IDLE = 0;

	public static int STATE_RUNNING = 1;

	public void start();
	
	public void onProgres(int current, int total);

	public void stop(final int state,final Exception exception);
}
