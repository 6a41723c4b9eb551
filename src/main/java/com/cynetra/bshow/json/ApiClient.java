/*
 * Sends the app's HTTP requests and starts file downloads. httpGet and httpPostForm each use a
 * fresh Commons HttpClient from createHttpClient, while httpPost uses a fresh DefaultHttpClient
 * with a JSON body. All three set a Host header from extractHost and a User-Agent that
 * buildUserAgent builds once and then caches in a static field. A non-200 reply throws
 * ApiException in the first two but yields null in httpPost. downloadFile saves into the audio
 * cache directory and reports through DownloadCallback.
 */
package com.cynetra.bshow.json;

import android.os.Build;
import android.os.Handler;

import com.cynetra.bshow.app.ApiException;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * API客户端接口：用于访问网络数据
 */
public final class ApiClient {
	/**
	 * Filled by the first buildUserAgent call and shared by every request for the rest of the
	 * process.
	 */
	private static String userAgent;

	/**
	 * 基于HttpClient发送Get请求
	 * 
	 * @param application
	 *            BaoShowApplication
	 * @param url
	 *            访问的URL
	 * @return 响应内容
	 */
	public static String httpGet(BaoShowApplication application, String url) throws ApiException {
		AppLog.debug("ApiClient", "[http_get] url[" + url + "]");
		// 获得Http客户端
		HttpClient httpClient = null;
		GetMethod httpGet = null;
		String responseBody = "";
		// 当前用户代理
		String currentUserAgent = buildUserAgent(application);

		try {
			httpClient = createHttpClient();

			// 发起GET请求
			httpGet = new GetMethod(url);
			// A 10-second read timeout on this request, on top of the client-level timeouts set in
			// createHttpClient.
			httpGet.getParams().setSoTimeout(10000);
			// Servlet服务器IP
			httpGet.setRequestHeader("Host", ApiClient.extractHost(url));
			// Keep-Alive相应行要求
			httpGet.setRequestHeader("Connection", "Keep-Alive");
			// 客户端
			httpGet.setRequestHeader("User-Agent", currentUserAgent);

			// 执行
			int statusCode = httpClient.executeMethod(httpGet);
			AppLog.debug("ApiClient", "[http_get] statusCode[" + statusCode + "]");

			// Any status other than 200, including other 2xx codes, becomes an ApiException
			// instead of a returned body.
			if (statusCode != HttpStatus.SC_OK) {
				throw ApiException.httpStatus(statusCode);
			}

			responseBody = httpGet.getResponseBodyAsString();
			AppLog.debug("ApiClient", "[http_get] responseBody[" + responseBody + "]");

		} catch (HttpException e) {
			// HttpException extends IOException, so it must be caught first; this order maps
			// protocol errors to httpError rather than io.
			e.printStackTrace();
			throw ApiException.httpError(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw ApiException.io(e);
		} finally {
			if (httpGet != null) {
				// Releasing in finally returns the connection even when the status check or the
				// body read throws.
				httpGet.releaseConnection();
			}
		}

		return responseBody;
	}

	/**
	 * 基于HttpClient发送提交表单Post请求，可包括文件上传
	 * 
	 * @param application
	 *            BaoShowApplication
	 * @param url
	 *            访问的URL
	 * @param params
	 *            要提交的文本参数
	 * @param files
	 *            要提交的文件
	 * @return 响应内容
	 */
	public static String httpPostForm(BaoShowApplication application, String url, Map<String, Object> params, Map<String, File> files)
			throws ApiException {
		AppLog.debug("ApiClient", "[httpPostForm] url[" + url + "]");
		// 获得Http客户端
		HttpClient httpClient = null;
		PostMethod httpPost = null;
		String responseBody = "";
		int index = 0;
		// 当前用户代理
		String currentUserAgent = buildUserAgent(application);

		// 等待上传的数据
		Part[] parts = new Part[((params == null) ? 0 : params.size()) + ((files == null) ? 0 : files.size())];

		// 上传文本参数
		if (params != null) {
			// Text parts are placed first and file parts after them, in an array sized for both
			// maps; for example 2 params and 1 file give StringParts at parts[0] and parts[1] and
			// a FilePart at parts[2].
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// String.valueOf turns a null value into the text "null" rather than failing.
				parts[index++] = new StringPart(param.getKey(), String.valueOf(param.getValue()), "UTF-8");
			}
		}

		// 上传文件
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				try {
					// A missing file aborts before any network work starts and is rethrown as an
					// io ApiException.
					parts[index++] = new FilePart(file.getKey(), file.getValue());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw ApiException.io(e);
				}
			}
		}

		try {
			httpClient = createHttpClient();

			// 发起POST请求
			httpPost = new PostMethod(url);
			// 连接超时设置
			httpPost.getParams().setSoTimeout(10000);
			// Servlet服务器IP
			httpPost.setRequestHeader("Host", ApiClient.extractHost(url));
			// Keep-Alive相应行要求
			httpPost.setRequestHeader("Connection", "Keep-Alive");
			// 客户端
			httpPost.setRequestHeader("User-Agent", currentUserAgent);
			// 设置multipart/form-data请求实体
			httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));

			// 执行
			int statusCode = httpClient.executeMethod(httpPost);
			AppLog.debug("ApiClient", "[httpPostForm] statusCode[" + statusCode + "]");

			if (statusCode != HttpStatus.SC_OK) {
				throw ApiException.httpStatus(statusCode);
			}

			responseBody = httpPost.getResponseBodyAsString();
			AppLog.debug("ApiClient", "[httpPostForm] responseBody[" + responseBody + "]");

		} catch (HttpException e) {
			e.printStackTrace();
			throw ApiException.httpError(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw ApiException.io(e);
		} finally {
			if (httpPost != null) {
				httpPost.releaseConnection();
			}
		}

		return responseBody;
	}

	/**
	 * 构建客户端HTTP User-Agent
	 */
	private static String buildUserAgent(BaoShowApplication application) {
		// Built only once. Later calls return the cached string even when another application
		// object is passed. The shape is app
		// name/versionName_versionCode/Android/release/model/unique id, for example
		// .../1.2_5/Android/4.4/ followed by the model and the id.
		if (userAgent == null || "".equals(userAgent)) {
			userAgent = "CYNETRA_BaoShow" + "/" + application.getPackageInfo().versionName + "_" + application.getPackageInfo().versionCode
					+ "/Android" + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/"
					+ AppManager.getUniqueId(application);
		}

		return userAgent;
	}

	/**
	 * 基于HttpClient发送Post请求
	 * 
	 * @param application
	 *            BaoShowApplication
	 * @param url
	 *            访问的URL
	 * @param json
	 *            json格式的字符串
	 * @return 响应内容，状态码不是200时为null
	 */
	public static String httpPost(BaoShowApplication application, String url, String json)
			throws ApiException {
		AppLog.debug("ApiClient", "[http_post] url[" + url + "]");
		// Stays null unless the status is 200, so callers get null rather than an exception for a
		// non-200 reply.
		String responseBody = null;
		HttpResponse httpResponse;
		int statusCode;
		// 当前用户代理
		String currentUserAgent = buildUserAgent(application);

		try {
			HttpParams params = new BasicHttpParams();
			// Connecting and reading each time out after 10 seconds for this per-call client.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			DefaultHttpClient httpClient = new DefaultHttpClient(params);

			// 发起POST请求
			HttpPost httpPost = new HttpPost(url);
			// Servlet服务器IP
			httpPost.addHeader("Host", extractHost(url));
			// Keep-Alive相应行要求
			httpPost.addHeader("Connection", "Keep-Alive");
			// 客户端
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("User-Agent", currentUserAgent);

			// The JSON text is encoded as UTF-8, and the content type is set on the entity as well
			// as in the header.
			StringEntity httpEntity = new StringEntity(json, "UTF-8");
			httpEntity.setContentType("application/json");
			httpPost.setEntity(httpEntity);

			// 执行
			httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			AppLog.debug("ApiClient", "[http_post] statusCode[" + statusCode + "]");

			if (statusCode == HttpStatus.SC_OK) {
				responseBody = EntityUtils.toString(httpResponse.getEntity());
			}
			AppLog.debug("ApiClient", "[http_post] responseBody[" + responseBody + "]");
			// Shuts down the connection manager of the client created for this call once the
			// exchange has completed.
			httpClient.getConnectionManager().shutdown();

		} catch (HttpException e) {
			e.printStackTrace();
			throw ApiException.httpError(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw ApiException.io(e);
		}

		return responseBody;
	}

	/**
	 * 提取Host值
	 */
	private static String extractHost(String url) {
		int index = url.indexOf("http://");// 取得HTTP协议的索引位置
		int portIndex = url.indexOf(":8080"); // 取得服务器端口号的索引

		if (index < portIndex) {
			return url.substring(index + 7, portIndex);
		}

		return "";
	}

	/**
	 * 创建并返回 org.apache.commons.httpclient.HttpClient实例
	 */
	private static HttpClient createHttpClient() {
		// 获得Http客户端
		HttpClient httpClient = new HttpClient();

		// 设置超时
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		// Connecting and socket reads both time out after 10 seconds; failed method attempts go to
		// the default retry handler, and UTF-8 is the default content charset.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(10000);
		httpClient.getParams().setContentCharset("UTF-8");

		return httpClient;
	}

	/**
	 * 下载文件
	 * 
	 * @param strRemotePath
	 * @param handler
	 */
	public static void downloadFile(String strRemotePath, final Handler handler) {
		AppLog.debug("ApiClient", "[downloadFile] url=" + strRemotePath);

		String strFileName = "";
		// The file name is the text after the last separator; an empty path gives an empty name,
		// which leaves the target as the cache directory path itself.
		if (StringUtils.isEmpty(strRemotePath)) {
			strFileName = "";
		} else {
			strFileName = strRemotePath.substring(strRemotePath.lastIndexOf(File.separator) + 1);
		}

		StringBuffer sbFile = new StringBuffer();
		sbFile.append(AppManager.audioCacheDir);
		sbFile.append(strFileName);
		File file = new File(sbFile.toString());
		// A file that is already present is never fetched again, and in that case the handler
		// receives no message.
		if (file.exists()) {
			AppLog.debug("ApiClient", "[downloadFile] " + strFileName + " has already exist.");
			return;
		}

		FinalHttp finalHttp = new FinalHttp();
		// FinalHttp runs the download asynchronously, and the handler hears of the result only
		// through DownloadCallback.onSuccess.
		finalHttp.download(strRemotePath, sbFile.toString(), new DownloadCallback(handler));
	}
}
