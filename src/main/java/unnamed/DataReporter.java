package unnamed;

import com.valvalio.data.NetTrafficData;
import com.valvalio.data.SMSInfo;
import com.valvalio.data.BoltOnInfo;
import com.valvalio.data.FlowUsedInfo;
import com.valvalio.json.message.PickDataRequest;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.logic.TaskHandlerListener;
import android.content.Context;
import android.os.Environment;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.download.DownLoadUtils;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据上报，所需数据的采集和上传
 */
public class DataReporter {
	public static final int PRIORITY_URGENT = 9;
	public static final int PRIORITY_NORMAL = 0;
	private int netTrafficDataId = -1;
	private boolean sending;

	private Context context;
	private String crashLogName;
	private static DataReporter instance;

	private DataReporter(Context context) {
		this.context = context;
	}

	/**
	 * The first Context passed is kept for the life of the singleton; contexts passed later are
	 * ignored.
	 */
	public synchronized static DataReporter getInstance(Context context){
		if (instance == null) {
			instance = new DataReporter(context);
		}
		return instance;
	}

	/**
	 * 收集数据发送到服务器
	 */
	private void collectAndUpload(int priority) {
		List<String> smsInfos = null;
		List<String> flowUsedInfos = null;
		List<String> appUsedInfos = null;
		List<String> boltOnInfos = null;
		List<String> downloadAppInfos = null;
		List<String> netTrafficDatas = null;
		List<String> crashes = null;

		boolean dataOk = false;
		// Urgent uploads carry only SMS records and crash logs, whatever the network type.
		if (PRIORITY_URGENT == priority) {
			// 短信和异常日志是紧急信息
			smsInfos = collectSmsInfos();
			crashes = collectCrashLogs();
			if ((smsInfos != null && smsInfos.size() > 0)
			|| (crashes != null && crashes.size() > 0)) {
				dataOk = true;
			}
		} else if (PRIORITY_NORMAL == priority) {
			// 所有信息要根据网络状态来上报
			if (2 == NetworkUtils.getTypeNet(context)) {
				smsInfos = collectSmsInfos();
				flowUsedInfos = collectFlowUsedInfos();
				appUsedInfos = collectAppUsedInfos();
				boltOnInfos = collectBoltOnInfos();
				downloadAppInfos = collectDownloadAppInfos();
				netTrafficDatas = collectNetTrafficDatas();
				crashes = collectCrashLogs();
				if ((smsInfos != null && smsInfos.size() > 0)
						|| (flowUsedInfos != null && flowUsedInfos.size() > 0)
						|| (appUsedInfos != null && appUsedInfos.size() > 0)
						|| (boltOnInfos != null && boltOnInfos.size() > 0)
						|| (downloadAppInfos != null && downloadAppInfos.size() > 0)
						|| (netTrafficDatas != null && netTrafficDatas.size() > 0)
						|| (crashes != null && crashes.size() > 0)) {
					dataOk = true;
				}
			}
		}
		// No request is made when every list is null or empty.
		if (dataOk) {
			sendBusinessInfo(context, smsInfos, flowUsedInfos, appUsedInfos,
					boltOnInfos, downloadAppInfos, netTrafficDatas, crashes);
		}
	}

	/**
	 * 发送套餐,流量,短信信息到服务器
	 */

	private void sendBusinessInfo(final Context context,
			final List<String> smsInfos, final List<String> flowUsedInfos,
			final List<String> appUsedInfos,
			final List<String> boltOnInfos,
			final List<String> downloadAppInfos,
			final List<String> netTrafficDatas,
			final List<String> crashes) {

		PreferenceStore userConfig = PreferenceStore.getInstance(context);
		// Before a SIM is chosen (-1) the first SIM is reported.
		int simId = Math.max(0, userConfig.getCurrentSim());
		String imsi = SimCardInfo.getInstance(context).imsis[simId];
		String provinceName = CarrierUtil.getProvinceNameByCode(userConfig
				.readSimProvinceCode(imsi));
		String simOperatorName = CarrierUtil
				.getOperatorsNameByCode(userConfig
						.readSimOperatorCode(imsi));

		PickDataRequest request = new PickDataRequest();
		request.setAppVersion(String.valueOf(AppController.currentVersion));
		request.setUserMdn(SimCardInfo.getInstance(context).userMdns[simId]);
		request.setSimPackageName("");
		request.setSimProvince(provinceName);
		request.setSimOperatorName(simOperatorName);
		request.setSimImsi(imsi);
		request.setSimBrand("");

		// The payload lists entries in a fixed order: SMS, flow, app usage, bolt-on, downloads,
		// traffic rows, crashes.
		List<String> businessInfoList = new ArrayList<String>();
		if (smsInfos != null && smsInfos.size() > 0) {
			businessInfoList.addAll(smsInfos);
		}
		if (flowUsedInfos != null && flowUsedInfos.size() > 0) {
			businessInfoList.addAll(flowUsedInfos);
		}
		if (appUsedInfos != null && appUsedInfos.size() > 0) {
			businessInfoList.addAll(appUsedInfos);
		}
		if (boltOnInfos != null && boltOnInfos.size() > 0) {
			businessInfoList.addAll(boltOnInfos);
		}
		if (downloadAppInfos != null && downloadAppInfos.size() > 0) {
			businessInfoList.addAll(downloadAppInfos);
		}
		if (netTrafficDatas != null && netTrafficDatas.size() > 0) {
			businessInfoList.addAll(netTrafficDatas);
		}
		if (crashes != null && crashes.size() > 0) {
			businessInfoList.addAll(crashes);
		}
		request.setBusinessInfoList(businessInfoList);

		AppController.getInstance().callMapp(request,
				new TaskHandlerListener() {

					@Override
					public void before() {
					}

					@Override
					public void after(BaseResponse response) {
						// Local data is cleared only when errorCode is 0. A null response or any
						// other code leaves everything in place, so it is collected again next
						// time.
						if (null != response) {
							if (response.getErrorCode() == (long) 0) {
								PreferenceStore aUserConfig = PreferenceStore.getInstance(context);

								// 根据已上报的数据类型清除本地数据
								if (smsInfos != null && smsInfos.size() > 0) {
									TrafficDbUtils.deleteAllLogSmsItems(context);
								}

								if (appUsedInfos != null
										&& appUsedInfos.size() > 0) {
									NetTrafficUtils.clearNettrafficLog(context);
								}
								if (boltOnInfos != null
										&& boltOnInfos.size() > 0) {
									aUserConfig.saveBoltonOrderInfo("");
								}
								if(netTrafficDatas != null && netTrafficDatas.size() > 0) {
									// Persisting the last uploaded id makes the next collection
									// start after it.
									aUserConfig.saveNetTrafficDataId(netTrafficDataId);
								}
								if (crashes != null && crashes.size() > 0) {
									deleteCrashLog();
								}
							}
						}

					}
				});
	}

	private List<String> collectSmsInfos() {
		List<String> lists = null;
		List<LogSmsItem> iLogSms = TrafficDbUtils
				.getLogSmsItems(context);
		// This always returns a list, empty when there are no SMS records.
		lists = new ArrayList<String>();
		if (iLogSms != null) {
			for (int i = 0; i < iLogSms.size(); i++) {
				LogSmsItem aLogSms = iLogSms.get(i);
				SMSInfo smsInfo = new SMSInfo();
				smsInfo.setUplinkCommand(aLogSms.getCommand());
				smsInfo.setDownlinkBody(aLogSms.getSms());
				// The generation time is the collection time, not when the SMS was logged.
				smsInfo.setGenerationTime(System.currentTimeMillis());
				smsInfo.setTemplate(aLogSms.getTemplate());
				smsInfo.setResultData(aLogSms.getResultData());
				smsInfo.setResult(aLogSms.getResult());
				lists.add(CryptoUtils.requestMessage(smsInfo));
			}
		}
		return lists;
	}

	private List<String> collectFlowUsedInfos() {
		List<String> lists = null;
		lists = new ArrayList<String>();

		NetTrafficUtils.NetTrafficSharePrefereces prefereces = NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(this.context);

		// 已用流量
		long used = prefereces.getTrafficSumTotalThisMonth(0); // 用户实际的使用流量
		// 总量
		long total = prefereces.getTrafficTotalThisMonth(0);

		// Remaining traffic is clamped at 0 when usage exceeds the plan: total 500, used 520 gives
		// 0, not -20.
		long lave = total - used;
		if (lave < 0) {
			lave = 0;
		}
		String imsi0 = SimCardInfo.getInstance(context).imsis[0];

		FlowUsedInfo aFlowUsedInfo = new FlowUsedInfo();
		aFlowUsedInfo.setUserFlowTotal(total);
		aFlowUsedInfo.setUserFlowUsed(used);
		aFlowUsedInfo.setUserFlowLave(lave);
		aFlowUsedInfo.setUserImsi(imsi0);
		aFlowUsedInfo.setGenerationTime(System.currentTimeMillis());

		lists.add(CryptoUtils.requestMessage(aFlowUsedInfo));

		// A second entry for SIM index 1 is added only when dual SIM is enabled.
		if (true == AppController.simPresent) {
			used = prefereces.getTrafficSumTotalThisMonth(1); // 用户实际的使用流量
			total = prefereces.getTrafficTotalThisMonth(1);
			lave = total - used;
			if (lave < 0) {
				lave = 0;
			}
			String imsi1 = SimCardInfo.getInstance(context).imsis[1];

			FlowUsedInfo aFlowUsedInfo1 = new FlowUsedInfo();
			aFlowUsedInfo1.setUserFlowTotal(total);
			aFlowUsedInfo1.setUserFlowUsed(used);
			aFlowUsedInfo1.setUserFlowLave(lave);
			aFlowUsedInfo1.setUserImsi(imsi1);
			aFlowUsedInfo1.setGenerationTime(System.currentTimeMillis());

			lists.add(CryptoUtils.requestMessage(aFlowUsedInfo1));
		}

		return lists;
	}

	private List<String> collectAppUsedInfos() {
		return toJsonList(NetTrafficUtils.getLogTrafficList(this.context));
	}

	/**
	 * Each item as JSON; items that already are strings are kept.
	 */
	private List<String> toJsonList(List<?> items) {
		List<String> lists = new ArrayList<String>();
		if (items != null) {
			for (Object item : items) {
				lists.add(item instanceof String ? (String) item : CryptoUtils.requestMessage(item));
			}
		}
		return lists;
	}

	private List<String> collectBoltOnInfos() {
		List<String> lists = null;
		PreferenceStore aUserConfig = PreferenceStore
				.getInstance(context);
		String boltonsInString;
		String[] boltonStrings;
		String[] boltonItem;

		lists = new ArrayList<String>();
		boltonsInString = aUserConfig.readBoltonOrderInfo();

		// Stored format is "id,buy,time" items joined by ";". Items without exactly three fields
		// are skipped, so "" yields nothing. The id is the product id, a string.
		boltonStrings = boltonsInString.split(";");
		for (int i = 0; i < boltonStrings.length; i++) {
			boltonItem = boltonStrings[i].split(",");

			if (3 == boltonItem.length) {
				BoltOnInfo aBoltonOrderInfo = new BoltOnInfo();
				aBoltonOrderInfo.setProductPackageId(boltonItem[0]);
				aBoltonOrderInfo.setProductPackageBuy(Integer.valueOf(boltonItem[1]));
				aBoltonOrderInfo.setGenerationTime(Long.valueOf(boltonItem[2]));
				lists.add(CryptoUtils.requestMessage(aBoltonOrderInfo));
			}
		}

		return lists;
	}

	private List<String> collectDownloadAppInfos() {
		return toJsonList(DownLoadUtils.getDownloadAppInfos(context));
	}

	private List<String> collectNetTrafficDatas() {
		List<String> lists = null;
		List<NetTrafficData> items;
		PreferenceStore aUserConfig = PreferenceStore.getInstance(context);
		NetTrafficData lastDataItem = null;

		lists = new ArrayList<String>();
		// The stored id marks the last traffic row already uploaded. Only rows after it are read,
		// and the field moves to the id of the last row read. For example, stored 40 and rows 41
		// to 45 leave the field at 45. That value is persisted only after a successful upload, so
		// a failed upload sends the same rows again.
		netTrafficDataId = aUserConfig.readNetTrafficDataId();
		items = TrafficDbUtils.getNetTrafficData(this.context, netTrafficDataId);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				NetTrafficData dataItemData = items.get(i);
				lists.add(CryptoUtils.requestMessage(dataItemData));
				lastDataItem = dataItemData;
			}
			if (lastDataItem != null) {
				netTrafficDataId = lastDataItem.getId();
			}
		}

		return lists;
	}

	private List<String> collectCrashLogs() {

		List<String> crashes = new ArrayList<String>();

		try {

			// Crash logs are read only when external storage is mounted. Any exception is logged
			// and an empty list is returned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String crashlogDirName = Environment
						.getExternalStorageDirectory().getPath() + "/crash/";
				File crashlogDir = new File(crashlogDirName);
				if (crashlogDir.exists()) {
					String[] crashlogFiles = crashlogDir.list();
					if (crashlogFiles != null && crashlogFiles.length > 0) {
						// Only one crash file goes out per upload: the last name in the listing.
						// Its name is kept so deleteCrashLog removes exactly that file after
						// success.
						this.crashLogName = crashlogFiles[crashlogFiles.length - 1];
						String crashlogFileToUpload = crashlogDirName
								+ crashLogName;
						RandomAccessFile crashlogFile = new RandomAccessFile(
								crashlogFileToUpload, "r");
						int crashLen = (int) crashlogFile.length();
						byte[] crashBuf = new byte[crashLen];
						crashlogFile.read(crashBuf);
						crashlogFile.close();
						String crashLog = new String(crashBuf);
						HashMap<String, String> crashInfo = new HashMap<String, String>();
						crashInfo.put("infoType", "12");
						crashInfo.put("id", crashLogName);
						crashInfo.put("detail", crashLog);
						crashes.add(CryptoUtils.requestMessage(crashInfo));
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		return crashes;
	}

	private void deleteCrashLog() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String crashlogDirName = Environment
						.getExternalStorageDirectory().getPath() + "/crash/";
				// A null name means no crash file was collected, or it was already deleted.
				// Resetting the name makes a second call do nothing.
				if (crashLogName != null) {
					String crashlogFileToUpload = crashlogDirName
							+ crashLogName;
					File crashLogFile = new File(crashlogFileToUpload);
					crashLogFile.delete();
					crashLogName = null;
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	public void sendPickData2Server(final int priority) {
		// 正在发送时不再重复发送
		if(!sending) {
			sending = true;
			// Database and file reads run off the caller's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						collectAndUpload(priority);
					} finally {
						sending = false;
					}
				}
			}).start();
		}
	}


}
