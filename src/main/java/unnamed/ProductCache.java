/*
 * Caches lists on storage per SIM using Java serialization: the key joins the current SIM's IMSI
 * to a file name, and the bytes are stored through CarrierUtil. getProductInfo hands back cached
 * product packages at once, then asks the server through AppController.callMapp and refreshes the
 * cache from the answer. getFlowData and setFlowData read and write traffic items without any
 * network call. All three pick the IMSI of PreferenceStore's current SIM at call time, so
 * switching the current SIM switches the cache.
 */
package unnamed;

import com.valvalio.data.ProductPackage2;
import com.valvalio.json.message.GetProductPackage2Response;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.logic.TaskHandlerListener;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ProductCache {
	/**
	 * getInstance keeps the context of its first caller; the public constructor builds separate
	 * instances that use the same files.
	 */
	private static ProductCache instance;
	private Context context;
	
	public static synchronized ProductCache getInstance(Context c) {
        if (instance == null) {
			instance = new ProductCache(c);
        }

        return instance;
    }
	
	public ProductCache(Context c)
	{
		context = c;
	}
	
	public static final String PRODUCT_PACKAGE_FILE = "ProductPackage2.data";
	public static final String FLOW_DATA_FILE = "FlowData.data";
	
	public interface CacheCallback
	{
		void OnCacheObject(Object result);
	}
	
	/**
	 * 获取产品信息：先返回缓存，再请求网络并更新缓存；
	 * 没有缓存时由网络结果回调
	 */
	public void getProductInfo(GetProductPackage2Request request, final CacheCallback callBack)
	{
		try
		{			
			PreferenceStore userConfig = PreferenceStore.getInstance(context);
			int simId = userConfig.getCurrentSim();
			String imsi = SimCardInfo.getInstance(context).imsis[simId];
			// Example: IMSI X gives the key "X_ProductPackage2.data", so each SIM keeps its own
			// list.
			final String key = String.format("%s_%s", imsi, PRODUCT_PACKAGE_FILE);
			// Fixes the callback count at one: on a cache hit it reports the cached list, and the
			// later answer only refreshes the cache; on a miss it reports the server list or null.
			final boolean needCallCB;
			@SuppressWarnings("unchecked")
			List<ProductPackage2> productInfo = (List<ProductPackage2>)loadObject(key);
			if(productInfo != null)
			{
				needCallCB = false;
				if(callBack != null)
				{
					callBack.OnCacheObject(productInfo);
				}
			}
			else
			{
				needCallCB = true;
			}
			
			AppController.getInstance().callMapp(request, new TaskHandlerListener()
			{
				@Override
				public void before() 
				{

				}
				@Override
				public void after(BaseResponse response) 
				{
					try
					{
						GetProductPackage2Response  productPackageResponse = (GetProductPackage2Response) response;
						// A failed or missing answer leaves the cache untouched.
						if ((productPackageResponse==null)||(0 != productPackageResponse.getErrorCode()))
						{
							if((true == needCallCB)&&(callBack != null))
							{
								callBack.OnCacheObject(null);
							}
							return;
						}
						List<ProductPackage2> productInfo = productPackageResponse.getProductPackageList();
						// An empty list is neither saved nor reported as data; on a miss the
						// callback then gets null.
						if((productInfo != null)&&(productInfo.size() > 0))
						{
							saveObject(key, productInfo);
							// The version date is saved only together with a stored list, and only
							// when it is non-empty.
							String date = productPackageResponse.getVersionDate();
							if(TextUtils.isEmpty(date) == false)
							{
								userConfig.saveVersionDate2(date);
							}
							if((true == needCallCB)&&(callBack != null))
							{
								callBack.OnCacheObject(productInfo);
							}
						}
						else
						{
							LogUtils.error(this.getClass().getName(), "no product and package cache found!");
							if((true == needCallCB)&&(callBack != null))
							{
								callBack.OnCacheObject(null);
							}
						}
					}
					catch(Exception ex)
					{
						LogUtils.printThrowable(ex);
						if((true == needCallCB)&&(callBack != null))
						{
							callBack.OnCacheObject(null);
						}
					}
				}
			});
			
		}
		catch(Exception ex)
		{
			LogUtils.printThrowable(ex);
		}
	}
	
	/**
	 * 获取流量数据  无网络
	 */
	public void getFlowData(final CacheCallback callBack)
	{
		try
		{
			PreferenceStore userConfig = PreferenceStore.getInstance(context);
			int simId = userConfig.getCurrentSim();
			String imsi = SimCardInfo.getInstance(context).imsis[simId];
			String key = String.format("%s_%s", imsi, FLOW_DATA_FILE);
			@SuppressWarnings("unchecked")
			List<DataItem> dataItems = (List<DataItem>)loadObject(key);
			// Gets null when nothing is cached for this SIM or the stored data cannot be read.
			if(callBack != null)
			{
				callBack.OnCacheObject(dataItems);
			}				
		}
		catch(Exception ex)
		{			
			LogUtils.printThrowable(ex);
		}
	}
	
	/**
	 * 保存流量数据
	 */
	public void setFlowData(List<DataItem> dataItems)
	{
		try
		{
			PreferenceStore userConfig = PreferenceStore.getInstance(context);
			int simId = userConfig.getCurrentSim();
			String imsi = SimCardInfo.getInstance(context).imsis[simId];
			String key = String.format("%s_%s", imsi, FLOW_DATA_FILE);
			saveObject(key, dataItems);
		}
		catch(Exception ex)
		{
			LogUtils.printThrowable(ex);
		}
	}
	
	private void saveObject(String key, Object object)
	{
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024 * 1024);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(byteArrayOutputStream));
			objectOutputStream.writeObject(object);
			// The flush pushes the buffered bytes into the array before toByteArray; without it
			// the array could be incomplete.
			objectOutputStream.flush();
			byte data[] = byteArrayOutputStream.toByteArray();
			objectOutputStream.close();
			
			// The old file is deleted only after serialization succeeded, so an object that cannot
			// be serialized leaves the previous cache in place.
			CarrierUtil.deleteWithProject(context, key);
			CarrierUtil.writeData2Project(context, key, data);
		}
		catch(Exception ex)
		{
			LogUtils.printThrowable(ex);
		}
	}
	
	private Object loadObject(String key)
	{
		Object result = null;
		try
		{
			// Any failure, such as a missing file, unreadable bytes or a changed class, is logged
			// and yields null, which the callers treat as no cache.
			byte data[] = CarrierUtil.readData2Project(this.context, key);
			ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(data)));
			result = objectInputStream.readObject();
			objectInputStream.close();
		}
		catch(Exception ex)
		{
			LogUtils.printThrowable(ex);
		}
		return result;
	}
}
