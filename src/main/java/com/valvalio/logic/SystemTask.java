/*
 * Runs one named backend call per execution off the UI thread and turns the JSON reply into a
 * shared status object. doInBackground reads params[0] as a method name and gets a reply string
 * from one of several sources: a bundled raw resource, a saved project file, an HTTP post built by
 * getMessageInfo, or a special asset-copy path. It then parses the string into the matching
 * response class, copies its error code and message into the response field, and stores the parsed
 * object in AppController's businessData for other screens to read. onPreExecute shows the dialog
 * and calls listener.before; onPostExecute dismisses it and passes response to listener.after.
 */
package com.valvalio.logic;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import unnamed.CryptoUtils;
import com.valvalio.json.message.AppRecommendRequest;
import com.valvalio.json.message.AppRecommendResponse;
import com.valvalio.json.message.AppSearchRequest;
import com.valvalio.json.message.AppSearchResponse;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.BindAndUnbindRequest;
import com.valvalio.json.message.BindAndUnbindResponse;
import com.valvalio.json.message.ConfigRequest;
import com.valvalio.json.message.ConfigResponse;
import com.valvalio.json.message.DataPickRequest;
import com.valvalio.json.message.DataPickResponse;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.json.message.GetProductPackage2Response;
import com.valvalio.json.message.GetProductPackageRequest;
import com.valvalio.json.message.GetProductPackageResponse;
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
import com.valvalio.json.message.QueryInformationRequest;
import com.valvalio.json.message.QueryInformationResponse;
import com.valvalio.json.message.QueryProductRequest;
import com.valvalio.json.message.QueryProductResponse;
import com.valvalio.json.message.ReportRequest;
import com.valvalio.json.message.ReportResponse;
import com.valvalio.json.message.RetrievePointRequest;
import com.valvalio.json.message.RetrievePointResponse;
import com.valvalio.json.message.VersionUpdateRequest;
import com.valvalio.json.message.VersionUpdateResponse;
import com.valvalio.net.HttpService;
import unnamed.CarrierUtil;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import unnamed.AppConstants;
import unnamed.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The result type is the raw reply string, but onPostExecute ignores it. Callers learn the outcome
 * only through the response field handed to the listener.
 */
public class SystemTask extends AsyncTask<Object, Integer, Object> {

	private static final String SYSTEM_TASK_LOG_TAG = "SystemTaskLogTag";
	/**
	 * May be null; both UI hooks check for null before showing or dismissing it.
	 */
	private MyProgressDialogSpinner pDialog;
	private AppController mBusinessHandler;
	private TaskHandlerListener taskHandlerListener;
	private HttpService http;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute. AsyncTask
	 * orders these two steps, and an instance executes at most once, so each task reports exactly
	 * one status.
	 */
	private BaseResponse response;
	
	/**
	 * The HTTP client is read from the controller's field here, so the task posts through whatever
	 * client object the controller held at construction time.
	 */
	public SystemTask(MyProgressDialogSpinner pDialog,AppController mBusinessHandler,TaskHandlerListener listener) {
		this.pDialog = pDialog;
		this.mBusinessHandler = mBusinessHandler;
		this.taskHandlerListener = listener;
		this.http = mBusinessHandler.http;
		response = new BaseResponse();
	}
	
	/**
	 * 将程序包内的google语音识别包复制到SD卡
	 */
	private boolean installGoogleVoicePackage() {
	    // Result is true if the apk already exists in the temp directory or the copy attempt
	    // finishes without an exception. Any exception, including a missing asset, leaves it
	    // false.
	    boolean isSuccessful=false;
		if (CarrierUtil.isCanUseSdCard()) {
			try {
				String fPath = AppConstants.TEMP_DIR;
				String fName = "com.google.android.voicesearch.apk";
				if (CarrierUtil.isCanUseSdCard()) {
					File f = new File(fPath, fName);
					// An existing file counts as success; its size and contents are not compared
					// with the asset.
					if(f.exists()){
						isSuccessful = true;
					}else{
						//apk文件不存在
				    	AssetManager am = mBusinessHandler.context.getAssets();
				    	ByteArrayOutputStream bytestream = null;
				    	// The asset is read one byte at a time into memory, and the whole array is
				    	// written to the SD card in one call.
				    	int ch;  
					    InputStream is = am.open(fName);
					    if(is!=null){
						    bytestream = new ByteArrayOutputStream();  
						    //逐字节读取输入流中的内容，并将其写入到ByteArrayOutputStream中  
						    while ((ch = is.read()) != -1) {  
							    bytestream.write(ch);  	
						    }  
						    byte imgdata[] = bytestream.toByteArray();  
						    bytestream.close();  
						    is.close();
						    //将程序填充包内的apk文件写入到SD卡中.
						    CarrierUtil.writeData2SDcard(fPath, fName, imgdata);
					   }
				    	// Reached once the copy attempt has run without throwing.
				    	isSuccessful = true;
					}
				}
			} catch (Exception e) {
				LogUtils.printThrowable(e);
			}
		}
		return isSuccessful;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		// params[0] is the method name. params[1] depends on it: the carrier name string for the
		// local package call, or a Hashtable with jsonHead and jsonBody entries for network calls.
		String methodName = params[0].toString();
		
		String responseString = "";
		// The config call never goes to the network; it is always answered from the bundled raw
		// config resource.
		if(ConfigRequest.getMethodString().equals(methodName)){
			//每次都读取本地config配置
			responseString = getLocalMessageInfo(methodName);
		}else{
			// This path returns early and skips the timeout checks and JSON parsing. Only the
			// error code differs between outcomes: 0 on success, 9999 on failure.
			if("InstallGoogleVoicePackage".equals(methodName)){
				if(installGoogleVoicePackage()){
					//带状态参数
					response.setErrorCode(0L);
					response.setErrorMsg("InstallGoogleVoicePackage");
					response.setInterfaceName("InstallGoogleVoicePackage");
					return "InstallGoogleVoicePackage";
				}else{
					//带状态参数
					response.setErrorCode(9999L);
					response.setErrorMsg("InstallGoogleVoicePackage");
					response.setInterfaceName("InstallGoogleVoicePackage");
					return "InstallGoogleVoicePackage";
				}
			}else if("ProductPackage_Local_Method".equals(methodName)){
				//请求之前先从本地取包数据
				String operator = params[1].toString();
				//运行商
				int resid = -1;
				if("中国移动".equals(operator)){
					resid = R.raw.cmcc;
				}else if("中国联通".equals(operator)){
					resid = R.raw.cucc;
				}else if("中国电信".equals(operator)){
					resid = R.raw.ctcc;
				}
				//取本地包数据
				if(CarrierUtil.existWithProject(mBusinessHandler.context, "ProductPackage.json")){
	                //判断产品包JSON文件是否存在SanboxProject包，存在就读文件
					boolean isSecessful = false;
					byte[] request = CarrierUtil.readData2Project(mBusinessHandler.context, "ProductPackage.json");
					if(request!=null){
						responseString = new String(request);
						isSecessful = true;
					}
					if(!isSecessful){
						if(-1 == resid){
							responseString = "";
						}else{
							responseString = getRawFileData(resid);
						}
					}
				}else{
					//SanboxProject包里没有产品包文件
					if(-1 == resid){
						responseString = "";
					}else{
						responseString = getRawFileData(resid);
					}
					
				}
				
				
			}else if("ProductPackage2_Local_Method".equals(methodName)){
				//请求之前先从本地取产品包 2 数据
				//取本地包数据
				if(CarrierUtil.existWithProject(mBusinessHandler.context, "ProductPackage2.json")){
	                //判断产品包JSON文件是否存在SanboxProject包，存在就读文件
					byte[] request = CarrierUtil.readData2Project(mBusinessHandler.context, "ProductPackage2.json");
					if(request!=null){
						responseString = new String(request);
					}
				}
				
			}else{
			    // Unchecked cast; a value of another type throws here, outside the try block
			    // below.
			    Hashtable<String, Object> argumentsList = (Hashtable<String, Object>)params[1];
			    responseString = getMessageInfo(argumentsList,methodName);
			}
		}
		//网络请求异常
	    if(HttpService.CONNECTION_TIMEOUT_EXCEPTION.equals(responseString)){
		    //带状态参数
		    response.setErrorCode(9000L);
	        response.setErrorMsg("网络连接超时!");
	        response.setInterfaceName(methodName);
	        return responseString;
	    }else if(HttpService.CONNECTION_ERROR_EXCEPTION.equals(responseString)){
	    	//带状态参数
	    	response.setErrorCode(9001L);
	        response.setErrorMsg("网络连接错误!");
	        response.setInterfaceName(methodName);
	        return responseString;
	    }
	    //其它情况
		try {
			if(LoginRequest.getMethodString().equals(methodName)) {//登录接口
				this.response.setInterfaceName(LoginRequest.getMethodString());
				LogUtils.debug(SYSTEM_TASK_LOG_TAG,"login"+responseString);
				if(responseString.length()>0){
					LoginResponse loginResponse = (LoginResponse)CryptoUtils.getBeanByJson(responseString, LoginResponse.class);
				    this.response.setErrorCode(loginResponse.getErrorCode());
					this.response.setErrorMsg(loginResponse.getErrorMsg());
				    // businessData is reached here through the class, so it is a static field. The
				    // getInstance().businessData form used in the other branches reaches the same
				    // object.
				    AppController.businessData.loginRes=loginResponse;
				}else{
					//带状态参数
				    this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(QueryInformationRequest.getMethodString().equals(methodName)){//查询信息(账户/绑定)接口
				this.response.setInterfaceName(QueryInformationRequest.getMethodString());
				if(responseString.length()>0){
					QueryInformationResponse queryInfoResponse = (QueryInformationResponse)CryptoUtils.getBeanByJson(responseString, QueryInformationResponse.class);
				    this.response.setErrorCode(queryInfoResponse.getErrorCode());
					this.response.setErrorMsg(queryInfoResponse.getErrorMsg());
					// Entries are put only when the reply carries them, so a reply without, say,
					// BindInfo leaves the earlier value in the map.
					Map<String,Object> queryInfoMap = AppController.getInstance().businessData.queryInfoMap;
					if(queryInfoResponse.getAccountInfo()!=null){
						queryInfoMap.put("AccountInfo", queryInfoResponse.getAccountInfo());
					}
					if(queryInfoResponse.getBindInfo()!=null){
						queryInfoMap.put("BindInfo", queryInfoResponse.getBindInfo());
					}
					if(queryInfoResponse.getPointInfo()!=null){
					    queryInfoMap.put("PointInfo", queryInfoResponse.getPointInfo());
				    }
				}else{
					//带状态参数
				    this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(QueryProductRequest.getMethodString().equals(methodName)){//查询产品接口
				this.response.setInterfaceName(QueryProductRequest.getMethodString());
				if(responseString.length()>0){
					QueryProductResponse queryProductResponse = (QueryProductResponse)CryptoUtils.getBeanByJson(responseString, QueryProductResponse.class);
					this.response.setErrorCode(queryProductResponse.getErrorCode());
				    this.response.setErrorMsg(queryProductResponse.getErrorMsg());
				    // Keys BuyData, IntegralExchange and PackageRecommend are what readers of this
				    // map look up; a missing list keeps the previous entry.
				    Map<String,Object> queryProductMap = AppController.getInstance().businessData.queryProductMap;
				    if(queryProductResponse.getBuyDataList()!=null){
					    queryProductMap.put("BuyData", queryProductResponse.getBuyDataList());
				    }
				    if(queryProductResponse.getIntegraExchangelList()!=null){
					    queryProductMap.put("IntegralExchange", queryProductResponse.getIntegraExchangelList());
				    }
				    
				    if(queryProductResponse.getPackageRecommend()!=null){
				    	queryProductMap.put("PackageRecommend", queryProductResponse.getPackageRecommend());
				    }
				}else{
					//带状态参数
				    this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(ConfigRequest.getMethodString().equals(methodName)){//配置查询接口
				this.response.setInterfaceName(ConfigRequest.getMethodString());
				if(responseString.length()>0){
					ConfigResponse configResponse = (ConfigResponse)CryptoUtils.getBeanByJson(responseString, ConfigResponse.class);
					//带状态参数
				    this.response.setErrorCode(configResponse.getErrorCode());
					this.response.setErrorMsg(configResponse.getErrorMsg());
				    // Only non-null lists replace the stored ActionList and SMSTemplateList
				    // entries.
				    Map<String,Object> configResMap = AppController.getInstance().businessData.configResMap;
				    if(configResponse.getActionList()!=null){
				    	configResMap.put("ActionList", configResponse.getActionList());
				    }
				    if(configResponse.getSmsTemplateList()!=null){
				    	configResMap.put("SMSTemplateList", configResponse.getSmsTemplateList());
				    }
				}else{
					//带状态参数
					this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(OrderRequest.getMethodString().equals(methodName)){//下单接口
			    this.response.setInterfaceName(OrderRequest.getMethodString());
				if(responseString.length()>0){
					OrderResponse orderResponse = (OrderResponse)CryptoUtils.getBeanByJson(responseString, OrderResponse.class);
					//带状态参数
				    this.response.setErrorCode(orderResponse.getErrorCode());
				    this.response.setErrorMsg(orderResponse.getErrorMsg());
				    // The whole order reply is kept, whatever its error code.
				    AppController.getInstance().businessData.orderRes=orderResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(BindAndUnbindRequest.getMethodString().equals(methodName)){//绑定和解绑接口
			    this.response.setInterfaceName(BindAndUnbindRequest.getMethodString());
				if(responseString.length()>0){
					BindAndUnbindResponse bindResponse = (BindAndUnbindResponse)CryptoUtils.getBeanByJson(responseString, BindAndUnbindResponse.class);
					//带状态参数
				    this.response.setErrorCode(bindResponse.getErrorCode());
					this.response.setErrorMsg(bindResponse.getErrorMsg());
				    // The push name held in businessData is saved to user config after any parsed
				    // bind reply, whatever its error code, as long as the name is non-empty.
				    AppController.getInstance().businessData.bindAndUnbindRes=bindResponse;
				    
				    //保存百度推送名称
				    String nameString = AppController.getInstance().businessData.baiduPushNameString;
	                UserConfig config = UserConfig.getInstance(mBusinessHandler.context);
	                if(nameString!=null&&nameString.length()>0){
	                	config.saveUserBaiduPushName(nameString);
	                }
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(ReportRequest.getMethodString().equals(methodName)){//上报接口
			    this.response.setInterfaceName(ReportRequest.getMethodString());
				if(responseString.length()>0){
					ReportResponse reportResponse = (ReportResponse)CryptoUtils.getBeanByJson(responseString, ReportResponse.class);
					//带状态参数
				    this.response.setErrorCode(reportResponse.getErrorCode());
					this.response.setErrorMsg(reportResponse.getErrorMsg());
				    // The parsed report reply is stored for later reads, whatever its error code.
				    AppController.getInstance().businessData.reportResponse=reportResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(RetrievePointRequest.getMethodString().equals(methodName)){//积分查询接口
			    this.response.setInterfaceName(RetrievePointRequest.getMethodString());
				if(responseString.length()>0){
					RetrievePointResponse retrievePointResponse = (RetrievePointResponse)CryptoUtils.getBeanByJson(responseString, RetrievePointResponse.class);
					//带状态参数
				    this.response.setErrorCode(retrievePointResponse.getErrorCode());
					this.response.setErrorMsg(retrievePointResponse.getErrorMsg());
				    // The parsed points reply is stored in businessData for the screens that show
				    // it.
				    AppController.getInstance().businessData.retrievePointResponse=retrievePointResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(VersionUpdateRequest.getMethodString().equals(methodName)){//版本升级接口
				this.response.setInterfaceName(VersionUpdateRequest.getMethodString());
				if(responseString.length()>0){
					VersionUpdateResponse versionUpdateResponse = (VersionUpdateResponse)CryptoUtils.getBeanByJson(responseString, VersionUpdateResponse.class);
					//带状态参数
				    this.response.setErrorCode(versionUpdateResponse.getErrorCode());
					this.response.setErrorMsg(versionUpdateResponse.getErrorMsg());
				    // The version update reply is stored whole; this task does not act on its
				    // contents.
				    AppController.getInstance().businessData.versionUpdateResponse=versionUpdateResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(AppSearchRequest.getMethodString().equals(methodName)){//查询应用接口
			    this.response.setInterfaceName(AppSearchRequest.getMethodString());
				if(responseString.length()>0){
					AppSearchResponse appSearchResponse = (AppSearchResponse)CryptoUtils.getBeanByJson(responseString, AppSearchResponse.class);
					//带状态参数
				    this.response.setErrorCode(appSearchResponse.getErrorCode());
					this.response.setErrorMsg(appSearchResponse.getErrorMsg());
				    // The search reply is stored whole for the screen that issued the query.
				    AppController.getInstance().businessData.appSearchResponse=appSearchResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(DataPickRequest.getMethodString().equals(methodName)){//数据抽取接口
			    // Only the status is recorded; the parsed reply is not stored anywhere.
			    this.response.setInterfaceName(DataPickRequest.getMethodString());
			    if(responseString.length()>0){
					DataPickResponse dataPickResponse = (DataPickResponse)CryptoUtils.getBeanByJson(responseString, DataPickResponse.class);
					//带状态参数
				    this.response.setErrorCode(dataPickResponse.getErrorCode());
					this.response.setErrorMsg(dataPickResponse.getErrorMsg());
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if("ProductPackage_Local_Method".equals(methodName)){//产品包接口本地版本
				this.response.setInterfaceName("ProductPackage_Local_Method");
				if(responseString.length()>0){
					GetProductPackageResponse productPackageResponse = (GetProductPackageResponse)CryptoUtils.getBeanByJson(responseString, GetProductPackageResponse.class);
					//带状态参数
				    this.response.setErrorCode(productPackageResponse.getErrorCode());
					this.response.setErrorMsg(productPackageResponse.getErrorMsg());
					//保存产品包版本
					UserConfig config = UserConfig.getInstance(mBusinessHandler.context);
				    config.saveVersionDate(productPackageResponse.getVersionDate());
				    AppController.getInstance().businessData.productPackageResponse=productPackageResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(GetProductPackageRequest.getMethodString().equals(methodName)){//产品包接口
			    this.response.setInterfaceName(GetProductPackageRequest.getMethodString());
				if(responseString.length()>0){
					GetProductPackageResponse productPackageResponse = (GetProductPackageResponse)CryptoUtils.getBeanByJson(responseString, GetProductPackageResponse.class);
					//带状态参数
				    this.response.setErrorCode(productPackageResponse.getErrorCode());
					this.response.setErrorMsg(productPackageResponse.getErrorMsg());
					//保存产品包版本
					UserConfig config = UserConfig.getInstance(mBusinessHandler.context);
				    config.saveVersionDate(productPackageResponse.getVersionDate());
				    AppController.getInstance().businessData.productPackageResponse=productPackageResponse;
				    
				    //保存本地文件
				    if(0L == productPackageResponse.getErrorCode()){
				        CarrierUtil.deleteWithProject(mBusinessHandler.context, "ProductPackage.json");
                        CarrierUtil.writeData2Project(mBusinessHandler.context, "ProductPackage.json", responseString.getBytes());
				    }
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if("ProductPackage2_Local_Method".equals(methodName)){//产品包 2 接口本地版本
				this.response.setInterfaceName("ProductPackage2_Local_Method");
				if(responseString.length()>0){
					GetProductPackage2Response productPackage2Response = (GetProductPackage2Response)CryptoUtils.getBeanByJson(responseString, GetProductPackage2Response.class);
					//带状态参数
				    this.response.setErrorCode(productPackage2Response.getErrorCode());
					this.response.setErrorMsg(productPackage2Response.getErrorMsg());
				    AppController.getInstance().businessData.productPackage2Response=productPackage2Response;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(GetProductPackage2Request.getMethodString().equals(methodName)){//产品包 2 接口
			    this.response.setInterfaceName(GetProductPackage2Request.getMethodString());
				if(responseString.length()>0){
					GetProductPackage2Response productPackage2Response = (GetProductPackage2Response)CryptoUtils.getBeanByJson(responseString, GetProductPackage2Response.class);
					//带状态参数
				    this.response.setErrorCode(productPackage2Response.getErrorCode());
					this.response.setErrorMsg(productPackage2Response.getErrorMsg());
					//保存产品包版本
					UserConfig config = UserConfig.getInstance(mBusinessHandler.context);
				    // Uses the second version-date slot, separate from the first package's.
				    config.saveVersionDate2(productPackage2Response.getVersionDate());
				    AppController.getInstance().businessData.productPackage2Response=productPackage2Response;
				    //保存本地文件
				    if(productPackage2Response.getProductPackageList().size()>0){
				    	CarrierUtil.deleteWithProject(mBusinessHandler.context, "ProductPackage2.json");
	                    CarrierUtil.writeData2Project(mBusinessHandler.context, "ProductPackage2.json", responseString.getBytes());
				    }else{
				    	//带状态参数
			            this.response.setErrorMsg("0000");
				    }
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(PickDataRequest.getMethodString().equals(methodName)){//数据取包接口
				this.response.setInterfaceName(PickDataRequest.getMethodString());
				if(responseString.length()>0){
					// Like the data-extraction branch, only the status is kept.
					PickDataResponse pickDataResponse = (PickDataResponse)CryptoUtils.getBeanByJson(responseString, PickDataResponse.class);
					//带状态参数
				    this.response.setErrorCode(pickDataResponse.getErrorCode());
					this.response.setErrorMsg(pickDataResponse.getErrorMsg());
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(GetSmsTemplateRequest.getMethodString().equals(methodName)){//短信模板接口
				this.response.setInterfaceName(GetSmsTemplateRequest.getMethodString());
				if(responseString.length()>0){
					GetSmsTemplateResponse getSmsTemplateResponse = (GetSmsTemplateResponse)CryptoUtils.getBeanByJson(responseString, GetSmsTemplateResponse.class);
					//带状态参数
				    this.response.setErrorCode(getSmsTemplateResponse.getErrorCode());
					this.response.setErrorMsg(getSmsTemplateResponse.getErrorMsg());
				    AppController.getInstance().businessData.smsTemplateResponse=getSmsTemplateResponse;
				    
				    //更新短信模板
				    try {
				    	SmsTemplateStore smsTemplate = SmsTemplateStore.getInstance();
					    // Area id and band are turned into strings via Integer.valueOf before
					    // being passed with the version date and template list.
					    smsTemplate.updateTemplates(Integer.valueOf(getSmsTemplateResponse.getAreaId()).toString(), Integer.valueOf(getSmsTemplateResponse.getBand()).toString(), getSmsTemplateResponse.getVersionDate(), getSmsTemplateResponse.getTemplateSeqList());
				    } catch (Exception e) {
				    	LogUtils.printThrowable(e);
					}
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(AppRecommendRequest.getMethodString().equals(methodName)){//应用推荐接口
				this.response.setInterfaceName(AppRecommendRequest.getMethodString());
				if(responseString.length()>0){
					AppRecommendResponse appRecommendResponse = (AppRecommendResponse)CryptoUtils.getBeanByJson(responseString, AppRecommendResponse.class);
					//带状态参数
				    this.response.setErrorCode(appRecommendResponse.getErrorCode());
					this.response.setErrorMsg(appRecommendResponse.getErrorMsg());
				    // The recommendation reply is stored for the screen that lists recommended
				    // apps.
				    AppController.getInstance().businessData.appRecommendResponse=appRecommendResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}else if(GetWallpaperRequest.getMethodString().equals(methodName)){//获取墙纸接口
				this.response.setInterfaceName(GetWallpaperRequest.getMethodString());
				if(responseString.length()>0){
					GetWallpaperResponse wallpaperResponse = (GetWallpaperResponse)CryptoUtils.getBeanByJson(responseString, GetWallpaperResponse.class);
					//带状态参数
					this.response.setErrorCode(wallpaperResponse.getErrorCode());
					this.response.setErrorMsg(wallpaperResponse.getErrorMsg());
					// The wallpaper reply is stored whole; no image is fetched here.
					AppController.getInstance().businessData.wallpaperResponse=wallpaperResponse;
				}else{
					//带状态参数
		            this.response.setErrorCode(9999L);
					this.response.setErrorMsg("数据为空!");
				}
			}
		}catch(Exception e){
			//带状态参数
			this.response.setErrorCode(9998L);
			this.response.setErrorMsg("json解析出错!");
		}
		// The returned string is the raw reply, or a literal for the install path; onPostExecute
		// does not use it.
		return responseString;
	}

	@Override
	protected void onCancelled() {
		// When a task is cancelled, AsyncTask calls this instead of onPostExecute, so
		// listener.after is not invoked.
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground. Exceptions from dismissing the dialog or
		// from the listener are printed rather than rethrown.
		try{
			if (this.pDialog != null) {
				this.pDialog.dismiss();
			}
			if(taskHandlerListener!=null){
			    taskHandlerListener.after(this.response);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts, so the dialog is showing while the
		// request runs.
		try{
			if (this.pDialog != null) {
				this.pDialog.show();
			}
			if(taskHandlerListener!=null){
			    taskHandlerListener.before();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	/**
	 * Reads the stream in 4096-byte chunks into a growable buffer. The finally block closes the
	 * stream even when a read fails. A null stream throws IllegalArgumentException.
	 */
	private byte[] toByteArray(final InputStream instream) throws IOException {
		  if (instream == null) {
		      throw new IllegalArgumentException("InputStream may not be null");
		  }
		  final int capacity = 1024 * 4;
		  ByteArrayBuffer buffer = new ByteArrayBuffer(capacity);
		  try {
		      byte[] tmp = new byte[capacity];
		      int l;
		      while ((l = instream.read(tmp)) != -1) {
		          buffer.append(tmp, 0, l);
		      }
		  } finally {
		      instream.close();
		  }
		  return buffer.toByteArray();
		}
	
	/**
	 * 获取配置文件数据
	 * @param resourceId
	 * @return
	 */
	private String getRawFileData(int resourceId){
		String rawFileData = "";
		// Uses the context from AppController.getInstance() rather than the task's controller. An
		// IOException is printed and yields an empty string.
		InputStream inputStream = AppController.getInstance().context.getResources().openRawResource(resourceId);
		byte[] jsonData = null;
		try {
			jsonData = toByteArray(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonData != null) {
			rawFileData = new String(jsonData);
		}
		return rawFileData;
	}
	
	/**
	 * Maps six method names to bundled JSON resources. Any other name returns "" without opening a
	 * resource, and that empty reply later becomes error 9999. IOExceptions are passed on to the
	 * caller.
	 */
	private String getStaticJSON(String methodName) throws IOException{
		//根据接口名选择本地资源
		int resId = -1;
		if(LoginRequest.getMethodString().equals(methodName)){
			resId = R.raw.login;
		}else if(ConfigRequest.getMethodString().equals(methodName)){
			resId = R.raw.config;
		}else if(QueryProductRequest.getMethodString().equals(methodName)){
			resId = R.raw.getproduct;
		}else if(QueryInformationRequest.getMethodString().equals(methodName)){
			resId = R.raw.getinfo;
		}else if(VersionUpdateRequest.getMethodString().equals(methodName)){
			resId = R.raw.versionupdate;
		}else if(AppSearchRequest.getMethodString().equals(methodName)){
			resId = R.raw.appsearch;
		}
		
		String rawFileData = "";
		if(-1 == resId){
			return rawFileData;
		}
		
		InputStream inputStream = AppController.getInstance().context.getResources().openRawResource(resId);
		byte[] jsonData = toByteArray(inputStream);
		if(jsonData!=null){
		    rawFileData = new String(jsonData);
		}
		return rawFileData;
	}
	/**
	 * 本地请求服务
	 * @param methodName
	 * @return
	 */
	private String getLocalMessageInfo(String methodName){
		// Wraps getStaticJSON so that any failure becomes an empty reply instead of an exception.
		String returnString = "";
		try{
		    returnString = getStaticJSON(methodName);
		}catch (Exception e) {
			returnString = "";
			e.printStackTrace();
		}
		
		LogUtils.info(SYSTEM_TASK_LOG_TAG,"responseString:["+returnString+"]");
	    
	    return returnString;
	}
	
	/**
	 * 网络请求服务
	 * @param hashtable
	 * @param methodName
	 * @return
	 */
	private String getMessageInfo(Hashtable<String, Object> hashtable,String methodName){
		String returnString = "";
		String requestString = "";
		// Both entries are read with toString, so each must be present in the table.
		String headString = hashtable.get("jsonHead").toString();
		String bodyString = hashtable.get("jsonBody").toString();
		// If either part is empty, requestString stays "" and is still posted as is.
		if(headString!=null&&!"".equals(headString)&&bodyString!=null&&!"".equals(bodyString)){
			//报文头补足到192位
			StringBuffer strBuffer = new StringBuffer(headString);
			// The header is padded with spaces to 192 characters before the body is appended. For
			// example, a 150-character header gets 42 spaces; a header of 192 or more gets none
			// and is not truncated.
			for(int i=0;i<192-headString.length();i++){
				strBuffer.append(" ");
			}
			requestString = strBuffer + bodyString;
		}
		LogUtils.info(SYSTEM_TASK_LOG_TAG,"requestString:["+requestString+"]");
		try{
			// The controller is set as the progress listener on every call, before either branch
			// runs.
			http.setProgressListener(mBusinessHandler);
            // In demo mode, replies come from the same bundled resources as getStaticJSON. Methods
            // without a mapped resource then get an empty reply.
            if(AppController.isDemo){
            	returnString = getStaticJSON(methodName);
            }else{
            	returnString = http.post(requestString);
            }
		}catch (Exception e) {
			// Any failure, including one from the HTTP client, yields an empty reply, which the
			// caller reports as 9999 rather than as a network error.
			returnString = "";
			e.printStackTrace();
		}
		
		LogUtils.info(SYSTEM_TASK_LOG_TAG,"responseString:["+returnString+"]");
	    
	    return returnString;
	}
	
}
