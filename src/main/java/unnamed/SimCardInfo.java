package unnamed;

import android.content.Context;

/**
 * This is a single process-wide holder of per-SIM values; every array has two slots, indexed by
 * SIM id 0 or 1.
 */
public class SimCardInfo {
	private static SimCardInfo instance = null;

	public String[] userMdns = new String[2];
	public String[] imsis = new String[2];
	public int[] simCodes = new int[2];
	public String[] simBrands = new String[2];
	public String[] simProvinces = new String[2];
	public String[] simOperatorNames = new String[2];
	public String[] simPackageNames = new String[2];
	public String imsiOverride = null;
	public String unknownState = "W/O"; 
	
	private SimCardInfo() {
	}

	/**
	 * The context argument is not used.
	 */
	public static synchronized SimCardInfo getInstance(Context context) {
		if (instance == null) {
			instance = new SimCardInfo();
		}
		return instance;
	}

}
