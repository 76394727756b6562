package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.CalibrationDataResponse;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.json.message.GetProductPackage2Response;
import com.valvalio.json.message.GetSmsTemplateRequest;
import com.valvalio.json.message.GetSmsTemplateResponse;
import com.valvalio.json.message.GetWallpaperRequest;
import com.valvalio.json.message.GetWallpaperResponse;
import com.valvalio.json.message.LoginRequest;
import com.valvalio.json.message.LoginResponse;
import com.valvalio.json.message.OrderRequest;
import com.valvalio.json.message.OrderResponse;
import com.valvalio.json.message.PickDataRequest;
import com.valvalio.json.message.PickDataResponse;
import com.valvalio.json.message.VersionUpdateRequest;
import com.valvalio.json.message.VersionUpdateResponse;
import com.valvalio.logic.TaskHandlerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs one BaseRequest against the server off the UI thread: listener.before() in onPreExecute,
 * listener.after(response) in onPostExecute (not after cancel). The response is of the class
 * paired with the request class in METHODS, or null when there was no usable answer.
 * <p>
 * What the server gets and must answer:
 * <ul>
 * <li>POST to DataServiceClient's service URL + "?chn=" + channel, content-type application/json.</li>
 * <li>Body: CryptoUtils.genHeader(sessionId, timestamp, method) padded with spaces to 192 chars
 * ("appId=..&version=110&method=..&timestamp=..&uuId=<sessionId>&sign=..&lang=zh-hans"), then
 * Base64(AES/CBC/PKCS5(JSON of the request)) with key CryptoUtils.getCryptKey(challenge
 * |mostSignificantBits(uuId)| % 10).</li>
 * <li>timestamp is the local time as "yyyyMMddHHmmss", so substring(10) is "mmss".</li>
 * <li>Answer: Base64(AES/CBC/PKCS5(JSON of the response)), nothing else, with key
 * CryptoUtils.getCryptKey(challenge Integer.valueOf(timestamp.substring(10)) % 10), i.e. the
 * last digit of the seconds.</li>
 * <li>sessionId is the sessionId (a UUID string) of the last successful login answer, else a new
 * random UUID for each request.</li>
 * </ul>
 */
public class BusinessTask extends AsyncTask<BaseRequest, Void, BaseResponse> {

	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

	/** request class, method name, response class */
	private static final Object[][] METHODS = {
			{ LoginRequest.class, LoginRequest.getMethodString(), LoginResponse.class },
			{ VersionUpdateRequest.class, VersionUpdateRequest.getMethodString(), VersionUpdateResponse.class },
			{ GetWallpaperRequest.class, GetWallpaperRequest.getMethodString(), GetWallpaperResponse.class },
			{ GetSmsTemplateRequest.class, GetSmsTemplateRequest.getMethodString(), GetSmsTemplateResponse.class },
			{ GetProductPackage2Request.class, GetProductPackage2Request.getMethodString(), GetProductPackage2Response.class },
			{ PickDataRequest.class, PickDataRequest.getMethodString(), PickDataResponse.class },
			{ OrderRequest.class, OrderRequest.getMethodString(), OrderResponse.class },
			{ CalibrationDataRequest.class, CalibrationDataRequest.getMethodString(), CalibrationDataResponse.class },
			{ CarrierAuthRequest.class, CarrierAuthRequest.getMethodString(), BaseResponse.class },
			{ BindCarrierRequest.class, BindCarrierRequest.getMethodString(), TrafficInfo.class },
			{ PointsQueryRequest.class, PointsQueryRequest.getMethodString(), PointsQueryResponse.class },
			{ DiscoveryRequest.class, DiscoveryRequest.getMethodString(), DiscoveryResponse.class },
			{ MonthlyFeeRequest.class, MonthlyFeeRequest.getMethodString(), MonthlyFeeResponse.class },
			{ TrafficHistoryRequest.class, TrafficHistoryRequest.getMethodString(), TrafficHistoryResponse.class } };

	private TaskHandlerListener listener;

	public BusinessTask(TaskHandlerListener listener) {
		this.listener = listener;
	}

	/**
	 * The request timestamp, now.
	 */
	public static String timestamp() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date());
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.before();
		}
	}

	@Override
	protected BaseResponse doInBackground(BaseRequest... params) {
		BaseRequest request = params[0];
		String method = null;
		Class<?> responseClass = BaseResponse.class;
		for (Object[] entry : METHODS) {
			if (entry[0] == request.getClass()) {
				method = (String) entry[1];
				responseClass = (Class<?>) entry[2];
			}
		}

		BaseResponse response = null;
		String answer = null;
		try {
			String timestamp = timestamp();
			String sessionId = CryptoUtils.getUUID();
			LoginResponse login = AppController.businessData.loginRes;
			if (login != null && !TextUtils.isEmpty(login.getSessionId())) {
				sessionId = login.getSessionId();
			}
			String header = CryptoUtils.genHeader(sessionId, timestamp, method);
			String payload = CryptoUtils.encryptMessage(sessionId, timestamp, header,
					CryptoUtils.requestMessage(request));
			answer = new DataServiceClient(AppController.getInstance()).post(payload);
			if (!TextUtils.isEmpty(answer) && !DataServiceClient.SUCCESS_CODE.equals(answer)
					&& !DataServiceClient.ERROR_CODE.equals(answer)) {
				String json = CryptoUtils.decryptMessage(timestamp, answer);
				if (json != null) {
					response = (BaseResponse) CryptoUtils.getBeanByJson(json, responseClass);
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		if (response == null) {
			return null; // no usable answer: each caller's own no-network branch runs
		} else if (response instanceof LoginResponse && 0 == response.getErrorCode()) {
			// its session id signs the requests from now on
			AppController.businessData.loginRes = (LoginResponse) response;
		}
		if (response.getInterfaceName() == null) {
			response.setInterfaceName(method);
		}
		return response;
	}

	@Override
	protected void onPostExecute(BaseResponse response) {
		if (listener != null) {
			listener.after(response);
		}
	}
}
