/*
 * Carries the pieces of one exchange as public fields that callers fill and read directly. It also
 * holds three string-keyed maps for loose extra parameters, headers and cached values.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBundle {

	public String title;

	public ProductInfo productInfo;

	public TrafficInfo trafficInfo;

	public AccountInfo accountInfo;

	public AgentInfo agentInfo;

	public ServerInfo serverInfo;
	
	public SmsTemplateResponse zoneInfo;

	public VersionInfo versionInfo;
	
	public CalibrationDataResponse groupInfo;
	
	public CalibrationDataResponse footerInfo;
	
	public DeviceInfo deviceInfo;

	public OrderInfo orderInfo;
	
	public NetworkInfo networkInfo; 

	public ClientConfig clientConfig;

	public UserInfo userInfo;
	
	public PayInfo payInfo;
	
	public AdInfo adInfo;

	public ReportInfo reportInfo;

	public List<ItemInfo> itemList;

	public Map<String, Object> extraParams;

	public Map<String, Object> headers;

	public Map<String, Object> cache;

	public String[] keywords;

	/**
	 * Creates the three maps as empty HashMaps so callers can put into them straight away. Every
	 * other field, including itemList and keywords, starts as null.
	 */
	public DataBundle() {
		if (extraParams == null) {
			extraParams = new HashMap<String, Object>();
		}

		if (headers == null) {
			headers = new HashMap<String, Object>();
		}

		if (cache == null) {
			cache = new HashMap<String, Object>();
		}
	}
	
}
