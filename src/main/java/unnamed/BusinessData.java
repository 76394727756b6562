package unnamed;

import com.valvalio.data.ProductInfo;
import com.valvalio.json.message.AppRecommendResponse;
import com.valvalio.json.message.AppSearchResponse;
import com.valvalio.json.message.BindAndUnbindResponse;
import com.valvalio.json.message.GetProductPackage2Response;
import com.valvalio.json.message.GetProductPackageResponse;
import com.valvalio.json.message.GetSmsTemplateResponse;
import com.valvalio.json.message.GetWallpaperResponse;
import com.valvalio.json.message.LoginResponse;
import com.valvalio.json.message.OrderResponse;
import com.valvalio.json.message.ReportResponse;
import com.valvalio.json.message.RetrievePointResponse;
import com.valvalio.json.message.VersionUpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last answer of each server method (kept by SystemTask and BusinessTask) and the phone info,
 * in public fields of AppController.businessData. The maps are never null.
 */
public class BusinessData {
	/** The login answer; its session id signs the later requests. */
	public LoginResponse loginRes;
	/** Sections of the getInfo answer: "AccountInfo", "BindInfo", "PointInfo". */
	public Map<String, Object> queryInfoMap = new HashMap<String, Object>();
	/** Lists of the getProduct answer: "BuyData", "IntegralExchange", "PackageRecommend". */
	public Map<String, Object> queryProductMap = new HashMap<String, Object>();
	/** Lists of the config: "ActionList", "SMSTemplateList". */
	public Map<String, Object> configResMap = new HashMap<String, Object>();
	public OrderResponse orderRes;
	public BindAndUnbindResponse bindAndUnbindRes;
	/** Push user id being bound; saved once the bind answer arrives. */
	public String baiduPushNameString;
	public ReportResponse reportResponse;
	public RetrievePointResponse retrievePointResponse;
	public VersionUpdateResponse versionUpdateResponse;
	public AppSearchResponse appSearchResponse;
	public GetProductPackageResponse productPackageResponse;
	public GetProductPackage2Response productPackage2Response;
	public GetSmsTemplateResponse smsTemplateResponse;
	public AppRecommendResponse appRecommendResponse;
	public GetWallpaperResponse wallpaperResponse;
	/** CarrierUtil.getPhoneInfo as read by AppController.initPhoneInfo. */
	public String[] phoneInfo;
	/** Products of the package chosen on the bolt-on screen. */
	public List<ProductInfo> productInfoList;
}
