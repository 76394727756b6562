/*
 * Sends requests over HTTP with Apache HttpClient and returns the response body as a UTF-8 string.
 * post and get are synchronized on the instance, and each reapplies the proxy setting and both
 * timeouts to the same DefaultHttpClient before its request, so changes made through the static
 * setters apply from the next call on every instance. Both report through the optional
 * ProgressListener: start before the request, onProgres as chunks arrive when the length is known,
 * and stop afterwards. post turns failures into the result codes SUCCESS_CODE or ERROR_CODE, while
 * get throws them to the caller.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class DataServiceClient {
	/**
	 * Static, so setUSE_PROXY affects the next request of every instance.
	 */
	private static boolean USE_PROXY=false;
	
	private static String PROXY="proxy.corp.example";
	private static int PROXY_PORT=8080;
	private static String PROXY_USER="proxyuser";
	private static String PROXY_PASSWORD="PROXY_PASSWORD_PLACEHOLDER";
	
	private static String JSON_PARAM_KEY = "jsonParameter";
	private static String PAGE_SIZE_KEY = "ps";
		
	private static String charset="utf-8";
	
	/**
	 * Read once per instance from the system property sjb.server.url, with the built-in address as
	 * fallback; setUrl replaces it for post.
	 */
	private String url=System.getProperty("sjb.server.url", "http://server.example:8080/MappServer/servlet/Service");
	
	private static String defaultValue = "";				
	
	/***请求超时时间*/
	private static int CONNECTION_TIMEOUT = 3000 * 5;
		
	/***返回结果超时时间*/
	private static int SO_TIMEOUT = 3000 * 5;							
	
	/**连接超时时返回的结果码*/
	public static String SUCCESS_CODE="9000";							
	
	/**后台返回结果，失败码*/
	public static String ERROR_CODE="9001";
	
	private final String successFlag="1";
	private final String failFlag="0";
	
	/**客户端该方法执行结果码*/
	public String resultCode="0";	
	
	/**
	 * Optional; every callback is guarded by a null check, so null turns progress reporting off.
	 */
	private ProgressListener progressListener=null;
	
	/**
	 * Gates only logDebug; logMessage prints regardless.
	 */
	private static boolean  LOG = false;
	
	
	public DataServiceClient(ProgressListener aProgressListener) {
		super();
		
		// post and get both use this client, so its cookie store and parameters persist across
		// calls.
		httpClient = new DefaultHttpClient();
		backupClient=new DefaultHttpClient();
		setProgressListener(aProgressListener);
	}
	/**
	 * 设置代理
	 * @param USE_PROXY
	 */
	public void setNetProxy(boolean USE_PROXY){
		// Only enabling acts: calling with false leaves in place any proxy set by an earlier call,
		// since the parameter is never cleared.
		if(true == USE_PROXY){
			HttpHost proxy = new HttpHost(PROXY,PROXY_PORT);
			// Credentials are registered for the proxy host and port only when a user name is set.
			if (PROXY_USER!=null&&PROXY_USER.length()>0) {
				httpClient.getCredentialsProvider().setCredentials(
								new AuthScope(PROXY, PROXY_PORT),
								new UsernamePasswordCredentials(
										PROXY_USER, PROXY_PASSWORD));
			}
			// Routes every later request of this client through the proxy.
			httpClient.getParams().setParameter("http.route.default-proxy", proxy);
		}
	}
	/**
	 * 设置请求url
	 * @param url
	 */
	public void setUrl(String url){
		this.url=url;
	}
	
	public void setProgressListener(ProgressListener aProgressListener) {
		progressListener = aProgressListener;
	}
	
	private DefaultHttpClient httpClient; 
	private DefaultHttpClient backupClient; 
	
	/**
	 * POST查询请求
	 * @param aPayload
	 */
	synchronized public  String post(  String aPayload) {
		InputStream instream=null;
		String resultXml;
		try {
			// Appends the channel id as the chn query parameter: url ".../Service" with channel 12
			// gives ".../Service?chn=12".
			String sysinfo=String.format("%s?chn=%s", url, AppController.channelId);
			
			logDebug("post host: " + sysinfo);
			logDebug("post Request: " + aPayload);
			System.gc();
			// HttpPost 这个类就代表一个具体的HTTP协议的连接，它有多种构造方法，可以
			// 通过指定一个URI地址来构造一个请求；

			setNetProxy(USE_PROXY);
			// Set per call so the static setters take effect on the next request; both are in
			// milliseconds, 15000 by default.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			
			final HttpPost post = new HttpPost(sysinfo);

			post.setHeader("content-type", "application/json");
			
			// Encodes the payload as UTF-8; the content-type header carries no charset.
			StringEntity entity = new StringEntity(aPayload, HTTP.UTF_8);
			post.setEntity(entity);

			// start runs after the request is built but before it is sent; the finally still calls
			// stop for exceptions thrown earlier, including before start.
			if (progressListener!=null) {
				progressListener.start();				
			}
			ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
			
			HttpResponse rsp = httpClient.execute(post);

			instream = rsp.getEntity().getContent();
			if (instream == null) {
				logMessage("DataService Http instream null");
				throw new IOException();
			}
			
			// getContentLength returns -1 when the length is unknown, which passes this check;
			// only a declared length above Integer.MAX_VALUE is rejected, ending in ERROR_CODE.
			if (rsp.getEntity().getContentLength() > Integer.MAX_VALUE) {
				logMessage("DataService HTTP entity too large to be buffered in memory");
				throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			}

			// A length of -1 or 0 suppresses onProgres, but the body is still read fully.
			int length = (int) rsp.getEntity().getContentLength();			
			byte[] tmp = new byte[1024];
			int l;//实际读取字节长度              

			//读取http response返回数据
			while ((l = instream.read(tmp)) != -1) {
				// Reports bytes buffered so far against the declared length: after three full
				// 1024-byte reads of a 5000-byte body it reports 3072 of 5000.
				buffer.append(tmp, 0, l);
				if(progressListener!=null&&length>0){
					progressListener.onProgres(buffer.length(), length);	
				}
			}
			// Decodes as UTF-8 whatever charset the response declares; the HTTP status line is not
			// examined here.
			resultXml =new String( buffer.toByteArray(),charset) ;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			// A connect timeout maps to SUCCESS_CODE ("9000"), separate from other I/O failures;
			// this catch must stay before IOException because ConnectTimeoutException is a
			// subclass of it.
			resultXml = SUCCESS_CODE;
		} catch (IOException e) {
			e.printStackTrace();
			// Other I/O failures, and any other exception such as a response with no entity, map
			// to ERROR_CODE ("9001").
			resultXml = ERROR_CODE;
		} catch (Exception e) {
			e.printStackTrace();
			resultXml = ERROR_CODE;
		} finally {
			if(progressListener!=null){
				progressListener.stop(ProgressListener.STATE_IDLE,null);	
			}
			// 关闭连接，释放资源
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure to close replaces even a fully read body with ERROR_CODE.
				resultXml = ERROR_CODE;
			}
		}
		return resultXml;
	}
	
	/**
	 * GET请求
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public synchronized String get(String url) throws Exception {

		//获取响应内容
		setNetProxy(USE_PROXY);
		// The url parameter shadows the field, so get ignores setUrl and adds no channel id.
		System.out.println(url + "," + USE_PROXY + ",");
		
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		// start runs before execute, but the try/finally that calls stop begins only after the
		// stream is obtained, so an exception from execute or getContent reaches the caller with
		// no stop call.
		if (progressListener!=null) {
			progressListener.start();			
		}
		
		System.out.println("fffffffffffffffffffffff");
		ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
		System.out.println("start con");
		HttpGet get = new HttpGet(url);
		System.out.println("during con");
		// Unlike post, exceptions here propagate to the caller instead of becoming a result code.
		HttpResponse rsp = httpClient.execute(get);
		
		System.out.println("get content con");
		
		//获取http response header
		logResponseHeaders(rsp);
		InputStream instream = rsp.getEntity().getContent();
		if (instream == null) {
			logMessage("DataService Http instream null");
			throw new IOException();
		} 
		String resultXml;
		try {
		//下载文件大小
		int length = (int) rsp.getEntity().getContentLength();
		
		// Reads in 4096-byte chunks, against 1024 in post.
		byte[] tmp = new byte[4096];
		int l;
		//读取http response返回数据
		while ((l = instream.read(tmp)) != -1) {
			buffer.append(tmp, 0, l);
			if(progressListener!=null&&length>0){
				logDebug("mProgressListener==length"+length+","+buffer.length());
				progressListener.onProgres(buffer.length(), length);	
			}
		}
		resultXml =new String(buffer.toByteArray(),charset) ;
		
		} finally {
		if(progressListener!=null){
			progressListener.stop(ProgressListener.STATE_IDLE,null);	
		}
		// Close failures are printed and swallowed, so unlike post the body that was read is still
		// returned.
		if (instream != null) {
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		}
		return  resultXml;
	}
	
	public static boolean isLog() {
		return LOG;
	}
	
	public static void setLog(boolean isLog) {
		LOG = isLog;
	}
	
	/**
	 * Timeouts are in milliseconds and static; a change reaches all instances at their next post
	 * or get.
	 */
	public static int getCONNECTION_TIMEOUT() {
		return CONNECTION_TIMEOUT;
	}
	public static void setCONNECTION_TIMEOUT(int cONNECTION_TIMEOUT) {
		CONNECTION_TIMEOUT = cONNECTION_TIMEOUT;
	}
	public static int getSO_TIMEOUT() {
		return SO_TIMEOUT;
	}
	public static void setSO_TIMEOUT(int sO_TIMEOUT) {
		SO_TIMEOUT = sO_TIMEOUT;
	}
	public static boolean isUSE_PROXY() {
		return USE_PROXY;
	}
	public static void setUSE_PROXY(boolean uSE_PROXY) {
		USE_PROXY = uSE_PROXY;
	}
	public String getUrl() {
		return url;
	}
	public static String getPROXY() {
		return PROXY;
	}
	/**
	 * Host and port are read by setNetProxy on each request, and credentials are registered for
	 * the new pair, so a change applies from the next call.
	 */
	public static void setPROXY(String pROXY) {
		PROXY = pROXY;
	}
	public static int getPROXY_PORT() {
		return PROXY_PORT;
	}
	public static void setPROXY_PORT(int pROXY_PORT) {
		PROXY_PORT = pROXY_PORT;
	}

	/**
	 * Called only from get; the loops run even when LOG is false, but nothing is written then.
	 */
	private void logResponseHeaders(HttpResponse rsp) {
		logDebug("HttpHeader:" + rsp.getStatusLine().toString());
		Header[] hs = rsp.getAllHeaders();
		for (int i = 0; i < hs.length; i++) {
			logDebug("HttpHeader:" + hs[i].toString());
		}

		// Reads the client's whole cookie store, so it lists cookies kept from earlier requests,
		// not only those set by this response.
		CookieStore cs = httpClient.getCookieStore();
		List<Cookie> lcs = cs.getCookies();
		for (Iterator<Cookie> it = lcs.iterator(); it.hasNext();) {
			Cookie cookie = it.next();
			logDebug("HttpHeader:" + cookie.toString());
		}
	}

	private void logMessage(String string) {
		System.out.println(string);
	}

	
	/**
	 * Writes to the Android log under tag HttpLog only when LOG is true.
	 */
	private void logDebug(String string) {
		if (LOG) {
			Log.i("HttpLog", string);
		}
	}

}
