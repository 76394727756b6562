/*
 * Sends requests to a server through Apache HttpClient and returns the response body as a String,
 * reporting read progress to an optional ProgressListener. post() sends a JSON body to the
 * configured URL with the channel id appended. It applies the proxy and timeout settings to the
 * instance's client and maps failures to the error-code strings instead of throwing. get() reads
 * any given URL the same way but lets exceptions propagate. Both methods are synchronized on the
 * instance, so calls through one HttpService run one at a time. Proxy, timeout and logging
 * settings are static and shared by every instance.
 */
package com.valvalio.net;

import android.util.Log;

import unnamed.AppController;
import unnamed.ProgressListener;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class HttpService {
	/**
	 * When true, each post and get call routes the client through the static proxy host and port.
	 */
	private static boolean USE_PROXY = false;
	private   static String PROXY = "proxy.example";
	private   static int PROXY_PORT = 8080;
	private   static String PROXY_USERNAME = "proxyuser";
	private   static String PROXY_PASSWROD = "<proxy-password>";
	private   static String POST_PARAM_KEY = "jsonParameter";  
	private   static String POST_PS_PARAM_KEY = "ps";
	

	private static String DEFAULT_CHARSET = "utf-8";
	private static String HTTP_SESSIONID = "";
	/**
	 * Both timeouts are in milliseconds, 15 s by default. They are pushed onto the client at the
	 * start of every post and get, so a change made through the setters takes effect on the next
	 * call.
	 */
	private static int CONNECTION_TIMEOUT  =15000;
	private static int  SO_TIMEOUT =15000;
	/**
	 * post returns these in place of a body: "9000" on a connect timeout and "9001" on any other
	 * failure. Callers must compare the result against them before parsing it as a response.
	 */
	public static String CONNECTION_TIMEOUT_EXCEPTION="9000";
	public static String CONNECTION_ERROR_EXCEPTION="9001";
	private static boolean isLog = true;

	//net
	private   String url = System.getProperty("sjb.server.url", "http://203.0.113.10/MappServer/servlet/Service");
	private final String encrypt = "1";
	private final String encrypt_No = "0";
	public  String psValue  = encrypt_No;
	private   ProgressListener mProgressListener = null;
	
	
	/**
	 * One client per instance, reused across calls, so its cookie store and any proxy parameter
	 * persist between requests.
	 */
	private DefaultHttpClient hc = new DefaultHttpClient();
	private DefaultHttpClient hc_parm = new DefaultHttpClient();

	public HttpService(ProgressListener aProgressListener) {
		this.setProgressListener(aProgressListener);
	}

	/**
	 * Only enabling does anything, so passing false leaves a proxy set earlier on the client in
	 * place. The parameter shadows the static field of the same name. Credentials are registered
	 * only when a proxy user name is configured, and they are scoped to the proxy host and port.
	 */
	public void setNetProxy(boolean USE_PROXY){
		if(true == USE_PROXY){
			HttpHost proxy = new HttpHost(PROXY, PROXY_PORT);
			//check whether with the authorization
			if(PROXY_USERNAME!=null && PROXY_USERNAME.length()>0){
				hc.getCredentialsProvider().setCredentials(new AuthScope(PROXY,PROXY_PORT),new UsernamePasswordCredentials(PROXY_USERNAME, PROXY_PASSWROD));
			}
			hc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}
	/**
	 * Replaces the endpoint chosen at construction, which is the sjb.server.url system property if
	 * set and otherwise a built-in default; the next post uses it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setProgressListener(ProgressListener aProgressListener) {
		this.mProgressListener = aProgressListener;
	}
	/**post interface
	 */
	public  synchronized String post(String aPayload) {	
		// Whatever path it takes, this method returns a String: either the decoded body or one of
		// the two error codes, and never throws the request's exceptions.
		InputStream instream = null;
		String resultXml = null;
		// Set only once start() has run, and cleared after the success-path stop(), so the finally
		// block calls stop() only on failure paths and never a second time.
		boolean started = false;
		try {

		String host = this.url;
		// The channel id goes in as a query parameter through plain formatting, so channel 12
		// turns the base URL into base?chn=12.
		host = String.format("%s?chn=%s", host,AppController.channelId);		
		log("post host: " + host);	
		log("post Request: " + aPayload);	
			System.gc();
			//0 net proxy  configuration
			setNetProxy(USE_PROXY);			
			//1 config parameter of http request
			hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
	
			//2 set headers
			HttpPost method = new HttpPost(host);
			// The body is a JSON content type and is encoded as UTF-8 by the StringEntity that
			// follows.
			method.setHeader("content-type", "application/json");
			if (HTTP_SESSIONID != null) {
			}
			//3 body of post
			StringEntity entity = new StringEntity(aPayload, HTTP.UTF_8);
			method.setEntity(entity);		
			//5 do when start
			if (this.mProgressListener != null) {
				this.mProgressListener.start();
				started = true;
			}
			//6 begin to request net server
			ByteArrayBuffer buff = new ByteArrayBuffer(4*1024);
			HttpResponse rsp = hc.execute(method);
			//7 instrem 
			instream = rsp.getEntity().getContent();
			if (instream == null) {
				logException("DataService Http instream null");
				throw new IOException();
			}
			//8 gain length
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				logException("DataService HTTP entity too large to be buffered in memory");
				throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
			}
			// The content length is negative when the server sends none; the length > 0 check then
			// skips progress callbacks while the body is still read in full.
			int length = (int) rsp.getEntity().getContentLength();
			int count = 0;
			// Reads in 1 KB chunks into a buffer that starts at 4 KB and grows as needed.
			byte[] tmp = new byte[1024];
			while ((count = instream.read(tmp)) != -1) {
				System.out.println("=read length==================" + count);
				buff.append(tmp, 0, count);
				if (this.mProgressListener != null && length > 0) {
					this.mProgressListener.onProgres(buff.length(), length);
				}
			}
			// Decodes only after every byte is in, so multi-byte UTF-8 characters split across
			// chunks still decode correctly.
			resultXml = new String(buff.toByteArray(),DEFAULT_CHARSET);
			started = false;
			//11 do complete
			if (this.mProgressListener != null) {
				this.mProgressListener.stop(0,null);
			}
		} catch (ConnectTimeoutException e) {
			 // The timeout catch has to stay ahead of the IOException catch, because
			 // ConnectTimeoutException is an IOException subtype and would otherwise produce the
			 // generic error code.
			 e.printStackTrace();
			resultXml = CONNECTION_TIMEOUT_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			resultXml = CONNECTION_ERROR_EXCEPTION;
		} catch (Exception e) {
			e.printStackTrace();
			resultXml = CONNECTION_ERROR_EXCEPTION;
		}finally {
			if (started && this.mProgressListener != null) {
				this.mProgressListener.stop(0,null);
			}
			// A failure while closing the stream replaces even a fully read body with the error
			// code.
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				resultXml = CONNECTION_ERROR_EXCEPTION;
			}
		}
		return resultXml;
	}

	/**
	 * Exceptions from execute() and from reading reach the caller; unlike post, nothing is mapped
	 * to the error-code strings.
	 */
	public  synchronized String get(String httpUrl) throws Exception{
		setNetProxy(USE_PROXY);
		System.out.println(httpUrl + ","+USE_PROXY+",");
		hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
	    hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);

		InputStream instream = null;
		String resultXml = null;
		
		if (this.mProgressListener != null) {
			this.mProgressListener.start();
		}
		System.out.println("fffffffffffffffffffffff");
		ByteArrayBuffer buff = new ByteArrayBuffer(4*1024);
		HttpGet request = null;
		System.out.println("start con");
		request = new HttpGet(httpUrl);
		System.out.println("during con");
		HttpResponse rsp = hc.execute(request);
		System.out.println("get content con");
		// Logs the status line, the headers and the client's cookies before the body is read.
		getHttpHeader(rsp);
		instream = rsp.getEntity().getContent();
		if (instream == null) {
			logException("DataService Http instream null");
			throw new IOException();
		}
		int length = (int) rsp.getEntity().getContentLength();
		log("length====" + length);
		int count = 0;
		byte[] tmp = new byte[4096];
		try {
		while ((count = instream.read(tmp)) != -1) {
			buff.append(tmp, 0, count);
			if (this.mProgressListener != null && length > 0) {
				log("mProgressListener==length" + length + ","+buff.length());
				this.mProgressListener.onProgres(buff.length(), length);

			}

		}
		resultXml = new String(buff.toByteArray(),DEFAULT_CHARSET);
		} finally {
		if (this.mProgressListener != null) {
			// Runs whether reading succeeds or fails, with the same (0, null) arguments in both
			// cases.
			this.mProgressListener.stop(0,null);
		}
		if (instream != null) {
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
		
		return resultXml;
	}

	public static boolean isLog() {
		return isLog;
	}

	public static void setLog(boolean isLog) {
		HttpService.isLog = isLog;
	}

	public static int getCONNECTION_TIMEOUT() {
		return CONNECTION_TIMEOUT;
	}

	/**
	 * Static, so the new value affects every instance, starting with its next post or get.
	 */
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
	 * Later calls that enable the proxy use the new host. Credentials registered at a call are
	 * tied to the host and port current at that moment.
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

	private void logPostEntity(UrlEncodedFormEntity entity) {
	}
	private void getHttpHeader(HttpResponse rsp) {
		log("HttpHeader:" + rsp.getStatusLine().toString());
		// /@getAllHeaders
		Header[] hds = rsp.getAllHeaders();
		for (int i = 0; i < hds.length; i++) {
			log("HttpHeader:" + hds[i].toString());
		}
		// Cookies come from the client's store, so the log includes cookies kept from earlier
		// requests, not only those set by this response.
		CookieStore cs = hc.getCookieStore();

		List<Cookie> ls = cs.getCookies();
		for (Iterator<Cookie> iterator = ls.iterator(); iterator.hasNext();) {
			Cookie cookie = iterator.next();
			log("HttpHeader:" + cookie.toString());
		}
	}

	private void logException(String string){
		System.out.println(string);
	}

	/**
	 * Writes to Android's log under the tag HttpLog only while isLog is true, whereas logException
	 * always prints to standard output.
	 */
	private void log(String string){
		if(isLog){
			Log.i("HttpLog", string);
		}
	}
}
