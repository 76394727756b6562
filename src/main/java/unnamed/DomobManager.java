package unnamed;

import android.content.Context;

import cn.domob.wall.core.bean.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the offer wall: the offers to list and the report service. The offer wall SDK is a
 * stand-in here, so the list holds only the offers put into it (empty at start).
 */
public class DomobManager {

	private static DomobManager instance;

	private final List<AdInfo> items = new ArrayList<AdInfo>();
	private final DomobService dService = new DomobService();

	private DomobManager() {
	}

	public static synchronized DomobManager getInstance(Context context) {
		if (instance == null) {
			instance = new DomobManager();
		}
		return instance;
	}

	/** The offers of the wall (the live list). */
	public List<AdInfo> getItems() {
		return items;
	}

	public DomobService getDService() {
		return dService;
	}
}
