/*
 * Client-side calls to the app's HTTP server. Each static method logs its inputs, builds a
 * request, sends it through ApiClient and turns the reply into a model object with JsonUtil.
 * Requests come in three shapes: form posts of text fields through httpPostForm (with a file map
 * for multipart uploads), JSON bodies through httpPost, and one GET. Host and port are read from
 * AppManager on every call, and the class keeps no state of its own; the only shared data are the
 * cache files that getBabyList and getArtList write and read back through AppManager when no
 * network is reported. Exceptions raised inside each try block reach callers as ApiException.
 */
package com.cynetra.bshow.json;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.ApiException;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.model.AddBabyResult;
import com.cynetra.bshow.model.ApiResult;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtListResponse;
import com.cynetra.bshow.model.ArtResponse;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyInfoResponse;
import com.cynetra.bshow.model.BabyListResponse;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.model.CommentListResponse;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.model.VerifyCodeResponse;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields, so no instance is needed and calls share nothing except
 * AppManager's server settings and cache files.
 */
public final class BaoShowApi {
	
	// **********************************************************************************************//
	// 功能描述： 上传崩溃文件
	// 参数说明：
	// appContext	- 模块对象
	// userId		- 用户ID
	// errorFile		- 崩溃文件（全路径）
	// 返 回 值：返回结果对象
	// **********************************************************************************************//
	public static BaseResponse uploadCrashReport(BaoShowApplication appContext,String userId,String errorFile) throws ApiException {
		// The log call is inside the try as well, so any exception from building the request,
		// including one from new File on a bad path, is converted to ApiException below.
		try {
			AppLog.log("HttpMethod", "[webBaoShowUploadCrashReport] userId=" + userId+ "; errorFile=" + errorFile);
			// The only text field sent with the crash file is the user ID.
			Map<String, Object> textParams = new HashMap<String, Object>();
			textParams.put("UserId", userId);
			Map<String, File> fileparams = new HashMap<String, File>();
			// The part name is the file name after the last separator. For example,
			// /logs/crash_01.txt with '/' as separator gives crash_01.txt. When the path has no
			// separator, lastIndexOf returns -1 and the +1 keeps the whole string.
			fileparams.put(StringUtils.isEmpty(errorFile) ? "" : 
				errorFile.substring(errorFile.lastIndexOf(File.separator) + 1),
				new File(errorFile));
			// The URL is rebuilt from AppManager's current host and port on every call, so a
			// changed server setting takes effect on the next request without any reset here.
			String url = "http://" + AppManager.getHttpServerIp() + ":"+ AppManager.getHttpServerPort() + "/CrashReportUpload";
			// Sends the text fields and the file map in one form post and receives the reply body
			// as a string.
			String strRet = ApiClient.httpPostForm(appContext, url, textParams, fileparams);
			// The reply passes through StringUtils.clean before both logging and parsing, so the
			// log shows exactly what the parser receives.
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowUploadCrashReport] strRet[" + strRet+ "]");
			// The reply is parsed with the verify-code parser, and its result is returned through
			// the BaseResponse return type.
			return JsonUtil.parseVerifyCodeResponse(strRet);
		} catch (Exception e) {
			// An ApiException already raised by ApiClient or JsonUtil is rethrown unchanged, so it
			// is not wrapped twice. Every other exception is wrapped by ApiException.wrap. The
			// same pattern ends every method in this class.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 上传音频文件
	// 参数说明：
	// appContext	- 模块对象
	// userInfo		- 用户信息
	// audioFile		- 音频文件（全路径）
	// audioFileName	- 音频文件名
	// 返 回 值：文件为空时为null，否则返回结果对象
	// **********************************************************************************************//
	public static BaseResponse uploadAudio(BaoShowApplication appContext,LoginUser userInfo, String audioFile, String audioFileName) throws ApiException {
		// userInfo.toString() runs inside the try, so a null userInfo surfaces as a wrapped
		// ApiException rather than a raw NullPointerException.
		try {
			AppLog.log("HttpMethod", "[webBaoShowUploadAudioData] audioFile=" + audioFile + "; userInfo="+ userInfo.toString());
			// When StringUtils.isEmpty judges the path empty, no request is made and the method
			// returns null, so callers must check for null before reading the result.
			if (!StringUtils.isEmpty(audioFile)) {
				Map<String, Object> textParams = new HashMap<String, Object>();
				// UserId is taken from the logged-in user object, not from a separate argument.
				textParams.put("UserId", 
						userInfo.getUserId());
				// The file name is sent twice: as the UploadAudioFileName text field and as the
				// key of the file part below. Both come from the same argument, so they always
				// agree.
				textParams.put("UploadAudioFileName", 
						audioFileName);
				Map<String, File> fileparams = new HashMap<String, File>();
				// audioFile is the full path read from disk, while audioFileName only names the
				// part, so the two need not share a base name.
				fileparams.put(audioFileName, new File(audioFile));
				String url = "http://" + AppManager.getHttpServerIp() + ":"+ AppManager.getHttpServerPort() + "/AudioFileUpload";
				String strRet = ApiClient.httpPostForm(appContext, url, textParams, fileparams);
				strRet = StringUtils.clean(strRet);
				AppLog.log("HttpMethod", "[webBaoShowUploadAudioData] strRet[" + strRet + "]");
				// Only the non-empty branch contacts the server; its reply becomes a BaseResponse.
				return JsonUtil.parseBaseResponse(strRet);
			} else {
				return null;
			}
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 获取所有的作品列表（第一页）
	// 参数说明：
	// appContext	- 模块对象
	// userID			- 用户ID
	// 返 回 值：返回作品列表对象
	// **********************************************************************************************//
	public static ArtListResponse getAllArtList(BaoShowApplication appContext,String userID) throws ApiException {
		// Always requests the first page (index 0) of ten items. Callers cannot ask for later
		// pages through this method.
		int iPageIndex = 0;
		int iPageSize = 10;
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowGetAllArtList] strUserId=" + userID 
				+ "; iPageIndex=" + iPageIndex + "; iPageSize=" + iPageSize);
		// 组合参数
		Map<String, Object> params = new HashMap<String, Object>();
		// Logging and parameter building happen before the try. Only the request and parsing steps
		// below are wrapped into ApiException.
		params.put("UserId", userID);
		// PageIndex and PageSize go into the map as boxed Integers next to the string UserId; how
		// they are encoded in the form is left to ApiClient.
		params.put("PageIndex", iPageIndex);
		params.put("PageSize", iPageSize);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bGetAllArtList.action";
			// The null file map makes this a plain form post with text fields only.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowGetAllArtList] strRet[" + strRet + "]");
			// Uses the same parser as getNearbyArtList and getArtList, so all three return the
			// same ArtListResponse shape.
			return JsonUtil.parseArtListResponse(strRet);
		} catch (Exception e) {
			// Rethrows ApiException unchanged and wraps anything else, as in every method here.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 收藏宝宝作品
	// 参数说明：
	// appContext		- 模块对象
	// userID				- 用户ID
	// babyID			- 宝宝ID
	// artID			- 作品ID
	// 返 回 值：返回数据对象
	// **********************************************************************************************//
	public static ApiResult favorArt(BaoShowApplication appContext,
			String userID, int babyID, int artID) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowFavorArt] userId=" + userID 
				+ "; babyId=" + babyID + "; artId=" + artID);
		// 组合参数
		Map<String, Object> params = new HashMap<String, Object>();
		// BabyId and ArtId are ints autoboxed into the map alongside the string UserId.
		params.put("UserId", userID);
		params.put("BabyId", babyID);
		params.put("ArtId", artID);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bFavorArt.action";
			// Form post without files to the favor endpoint.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowFavorArt] strRet[" + strRet + "]");
			// Unlike most calls here, the reply becomes an ApiResult through parseFavoriteResponse
			// rather than a BaseResponse subtype.
			return JsonUtil.parseFavoriteResponse(strRet);
		} catch (Exception e) {
			// Failures from the post or the parser reach the caller as ApiException.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 根据坐标位置取得附近的作品（第一页）
	// 参数说明：
	// appContext		- 模块对象
	// strUserId			- 用户ID
	// latitude			- 纬度
	// longitude		- 经度
	// 返 回 值：返回作品列表对象
	// **********************************************************************************************//
	public static ArtListResponse getNearbyArtList(
			BaoShowApplication appContext, String strUserId,
			double latitude, double longitude) throws ApiException {
		// Always the first page: index 0 with ten items, the same paging as getAllArtList.
		int iPageIndex = 0;
		int iPageSize = 10;
		// 写入日志
		AppLog.log("HttpMethod", 
				"[webBaoShowGetNearbyArtList] strUserId=" + strUserId 
				+ "; iPageIndex=" + iPageIndex + "; iPageSize=" + iPageSize 
				+ "; iLatitude=" + latitude + "; iLongitude=" + longitude);
		// 组合参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", strUserId);
		params.put("PageIndex", iPageIndex);
		params.put("PageSize", iPageSize);
		// Coordinates are turned into strings with + "", which is Double.toString, so 31.5 is sent
		// as "31.5". The paging fields stay boxed Integers.
		params.put("Latitude", latitude + "");
		params.put("Longitude", longitude + "");
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bGetNearbyArtList.action";
			// Text-only form post carrying paging and position.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowGetNearbyArtList] strRet[" + strRet + "]");
			// Parsed into the same ArtListResponse shape as the other work lists.
			return JsonUtil.parseArtListResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 获得宝宝列表，无网络时从缓存文件读取
	// 参数说明：
	// appContext		- 模块对象
	// strUserId			- 用户ID
	// 返 回 值：返回宝宝列表对象
	// **********************************************************************************************//
	public static BabyListResponse getBabyList(BaoShowApplication appContext,
			String strUserId) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowGetBabyList] strUserId=" + strUserId + "; key=" + 
			AppManager.dataCacheDir + "BabyList_" + strUserId);
		// Declared without a value. Each branch below assigns it before the single return.
		BabyListResponse jsonInfo;
		// 是否有网络链接
		boolean isConnected = AppManager.isNetworkAvailable();
		// Network state is checked once, up front. If the online request then fails, the exception
		// is thrown and the cache is not consulted as a fallback.
		if (isConnected) {
			// 组合参数
			Map<String, Object> params = new HashMap<String, Object>();
			// The user ID is the only field sent.
			params.put("UserId", strUserId);
			try {
				// 组合URL
				String url = "http://" + AppManager.getHttpServerIp() + ":"
						+ AppManager.getHttpServerPort() + "/bGetBabyList.action";
				// Form post without files; the reply is cleaned, logged and parsed on the next
				// lines.
				String strRet = ApiClient.httpPostForm(appContext, url, params, null);
				strRet = StringUtils.clean(strRet);
				AppLog.log("HttpMethod", "[webBaoShowGetBabyList] strRet[" + strRet + "]");
				// The parsed response is kept in jsonInfo so its list can be cached before it is
				// returned.
				jsonInfo = JsonUtil.parseBabyListResponse(strRet);
				// 如果有数据则保存在缓存文件中
				if (jsonInfo.getList() != null) {
					// Only a non-null list is written, so a reply without a list leaves the
					// previous cache file untouched. This file name must match the one built in
					// the offline branch; for example, user ID u1 gives dataCacheDir +
					// BabyList_u1.
					String fileName = AppManager.dataCacheDir
							+ "BabyList_" + strUserId;
					// Stores the list object itself through AppManager.writeObjectToFile. The
					// offline branch casts what it reads back to ArrayList, so the stored list has
					// to be an ArrayList for that read to succeed.
					AppManager.writeObjectToFile(jsonInfo.getList(), fileName);
				}
			} catch (Exception e) {
				// Network and parse errors are rethrown as ApiException. No cache write happens on
				// this path.
				if (e instanceof ApiException) {
					throw (ApiException) e;
				}
				throw ApiException.wrap(e);
			}
		} else {
			// Offline: a response is built locally with code 200, so callers treat cached data
			// like a successful server reply.
			jsonInfo = new BabyListResponse();
			jsonInfo.setCode(200);
			String fileName = AppManager.dataCacheDir
					+ "BabyList_" + strUserId;
			// The file contents are cast to a raw ArrayList outside any try. When nothing was
			// cached yet the result is null, the list stays unset, and callers may get a code-200
			// response with no list.
			ArrayList cacheData = (ArrayList) AppManager.readObjectFromFile(fileName);
			if (cacheData != null)
				jsonInfo.setList(cacheData);
		}
		// Single exit point for both the online and the offline path.
		return jsonInfo;
	}

	// **********************************************************************************************//
	// 功能描述： 删除宝宝
	// 参数说明：
	// appContext		- 模块对象
	// babyId			- 宝宝ID
	// 返 回 值：返回结果对象
	// **********************************************************************************************//
	public static BaseResponse deleteBaby(BaoShowApplication appContext,
			int babyId) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowDeleteOneBaby] babyId=" + babyId);
		// Everything, including the parameter map, is built inside the try.
		try {
			// 组合参数
			Map<String, Object> params = new HashMap<String, Object>();
			// The baby ID is the only field; no user ID is sent with the delete.
			params.put("BabyId", babyId);
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bDeleteOneBaby.action";
			// Form post without files to the delete endpoint.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowDeleteOneBaby] strRet[" + strRet + "]");
			// The outcome is read only as a BaseResponse; no list or object comes back.
			return JsonUtil.parseBaseResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 取得评论列表
	// 参数说明：
	// appContext		- 模块对象
	// strUserId			- 用户ID
	// iBabyId			- 宝宝ID
	// iArtId			- 作品ID
	// iPageIndex		- 页号
	// 返 回 值：返回评论列表对象
	// **********************************************************************************************//
	public static CommentListResponse getCommentList(
			BaoShowApplication appContext, String strUserId, int iBabyId,
			int iArtId, int iPageIndex) throws ApiException {
		// 每页记录数
		int iPageSize = 10;
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowGetCommentList] strUserId="
						+ strUserId + "; iBabyId=" + iBabyId + "; iArtId=" + iArtId
						+ "; iPageIndex=" + iPageIndex + "; iPageSize=" + iPageSize);
		// 组合参数
		Map<String, Object> params = new HashMap<String, Object>();
		// The user ID, baby ID and work ID together select which work's comments are returned.
		params.put("UserId", strUserId);
		params.put("BabyId", iBabyId);
		params.put("ArtId", iArtId);
		// iPageIndex is passed through unchanged, and the page size is fixed at ten, so page n
		// covers items 10n to 10n+9 if the server counts from zero.
		params.put("PageIndex", iPageIndex);
		params.put("PageSize", iPageSize);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bGetCommentList.action";
			// Form post without files; unlike the cached lists, comments are always fetched live.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowGetCommentList] strRet[" + strRet + "]");
			// The reply is parsed into a CommentListResponse.
			return JsonUtil.parseCommentListResponse(strRet);
		} catch (Exception e) {
			// Exceptions from the post or the parser are rethrown as ApiException.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 获取作品列表，无网络时从缓存文件读取
	// 参数说明：
	// appContext		- 模块对象
	// strUserId			- 用户ID
	// iBabyId			- 宝宝ID
	// iPageIndex		- 页号
	// 返 回 值：返回作品列表对象
	// **********************************************************************************************//
	public static ArtListResponse getArtList(BaoShowApplication appContext,
			String strUserId, int iBabyId, int iPageIndex) throws ApiException {
		// 每页记录数
		int iPageSize = 10;
		// The cache key encodes every paging input, so each user, baby, page and page size gets
		// its own file. For example, user u1, baby 5 and page 2 give dataCacheDir +
		// BabyArtList_u1_5_2_10. The same key is used for the log line, the write and the offline
		// read.
		String key = AppManager.dataCacheDir
				+ "BabyArtList_" + strUserId	+ "_" 
				+ iBabyId + "_"	+ iPageIndex + "_" + iPageSize;
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowGetArtList] strUserId=" 
				+ strUserId	+ "; iBabyId=" + iBabyId + "; iPageIndex=" + iPageIndex 
				+ "; iPageSize=" + iPageSize + "; key=" + key);
		// Starts as null, but one of the two branches below always assigns it.
		ArtListResponse jsonInfo = null;
		boolean isConnected = AppManager.isNetworkAvailable();
		// As in getBabyList, an online failure is thrown rather than answered from the cache.
		if (isConnected) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Same paging fields as getCommentList, keyed by baby instead of by work.
			params.put("UserId", strUserId);
			params.put("BabyId", iBabyId);
			params.put("PageIndex", iPageIndex);
			params.put("PageSize", iPageSize);
			try {
				// 组合URL
				String url = "http://" + AppManager.getHttpServerIp() + ":"
						+ AppManager.getHttpServerPort() + "/bGetArtList.action";
				// Form post without files, sent only when the network is available.
				String strRet = ApiClient.httpPostForm(appContext, url, params, null);
				strRet = StringUtils.clean(strRet);
				AppLog.log("HttpMethod", "[webBaoShowGetArtList] strRet[" + strRet + "]");
				// The parsed response is kept so its list can be cached before it is returned.
				jsonInfo = JsonUtil.parseArtListResponse(strRet);
				// 如果有数据则保存到缓存文件
				if (jsonInfo.getList() != null) {
					// Only a non-null list overwrites this page's cache file; other pages keep
					// their own files.
					AppManager.writeObjectToFile(jsonInfo.getList(), key);
				}
			} catch (Exception e) {
				// Network and parse errors are rethrown as ApiException, and the cache is left
				// unchanged.
				if (e instanceof ApiException) {
					throw (ApiException) e;
				}
				throw ApiException.wrap(e);
			}
		} else {
			// Offline response with code 200. Its list comes from the cache file for this exact
			// page, if one exists.
			jsonInfo = new ArtListResponse();
			jsonInfo.setCode(200);
			// The raw ArrayList cast happens outside any try. A missing cache file leaves the list
			// unset on the code-200 response.
			ArrayList cacheData = (ArrayList) AppManager.readObjectFromFile(key);
			if (cacheData != null)
				jsonInfo.setList(cacheData);
		}
		// Returns either the live or the cached response through one exit.
		return jsonInfo;
	}

	// **********************************************************************************************//
	// 功能描述： 获取手机验证码
	// 参数说明：
	// appContext		- 模块对象
	// 返 回 值：返回验证信息
	// **********************************************************************************************//
	public static VerifyCodeResponse getVerifyCode(BaoShowApplication appContext)	throws ApiException {
		// Takes no user input; the whole body runs inside the try.
		try {
			AppLog.log("HttpMethod", "[webBaoShowGetVerifyCode]");
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"+ AppManager.getHttpServerPort() + "/bGetVerifyCode.action";
			// Both maps are null, so the post carries no text fields and no files.
			String strRet = ApiClient.httpPostForm(appContext, url, null, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowGetVerifyCode] strRet[" + strRet + "]");
			// Parsed into a VerifyCodeResponse.
			return JsonUtil.parseVerifyCodeResponse(strRet);
		} catch (Exception e) {
			// Rethrows ApiException unchanged and wraps anything else.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 注册
	// 参数说明：
	// appContext			- 模块对象
	// strUserId				- 用户ID
	// strUserPassword	- 用户密码
	// strVerifyCode		- 验证码
	// strDeviceToken		- DeviceToken
	// 返 回 值：返回用户信息
	// **********************************************************************************************//
	public static LoginResponse register(BaoShowApplication appContext, String strUserId,
			String strUserPassword, String strVerifyCode,
			String strDeviceToken) throws ApiException {
		// 写入日志（不输出密码）
		AppLog.log("HttpMethod", "[webBaoShowRegister] strUserId=" + strUserId 
				+ "; strUserPassword=***; strVerifyCode=" + strVerifyCode 
				+ "; deviceToken=" + strDeviceToken);
		// 组合参数
		Map<String, Object> params = new HashMap<String, Object>();
		// The password goes into the form as given; only the log line above masks it.
		params.put("UserId", strUserId);
		params.put("UserPassword", strUserPassword);
		params.put("VerifyCode", strVerifyCode);
		// The device token travels with the registration fields.
		params.put("DeviceToken", strDeviceToken);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"+ AppManager.getHttpServerPort() + "/bRegister.action";
			// Form post without files to the register endpoint.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowRegister] strRet[" + strRet + "]");
			// Register and login share parseLoginResponse, so both yield a LoginResponse.
			return JsonUtil.parseLoginResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 登录
	// 参数说明：
	// appContext				- 模块对象
	// strUserId				- 用户ID
	// strTelephone			- 电话号码
	// iLoginType			- 登录类型
	// strNickname				- 昵称
	// strUserName			- User Name
	// strAccessToken		- AccessToken
	// strUserPassword		- 用户密码
	// strExpireIn			- ExpireIn
	// strExpireTime			- ExpireTime
	// strHeadData			- Head Data
	// deviceToken		- DeviceToken
	// 返 回 值：返回用户信息
	// **********************************************************************************************//
	public static LoginResponse login(BaoShowApplication appContext, String strUserId,
			String strTelephone, int iLoginType, String strNickname,
			String strUserName, String strAccessToken,
			String strUserPassword, String strExpireIn, String strExpireTime,
			String strHeadData, String deviceToken) throws ApiException {
		// 写入日志（不输出AccessToken和密码）
		AppLog.log("HttpMethod",
				"[webBaoShowLogin] strUserId=" + strUserId 
				+ "; strTelephone=" + strTelephone + "; iLoginType=" + iLoginType 
				+ "; strNickname" + strNickname + "; strUserName=" + strUserName 
				+ "; strAccessToken=***; strUserPassword=***" 
				+ "; strExpireIn=" + strExpireIn + "; strExpireTime=" + strExpireTime 
				+ "; strHeadData=" + strHeadData + "; deviceToken=" + deviceToken);
		// 组合参数
		Map<String, Object> params = new HashMap<String, Object>();
		// All eleven arguments are put into the map. HashMap accepts null values, so a null
		// argument is stored as a null entry, and its encoding is left to ApiClient.
		params.put("UserId", strUserId);
		params.put("Telephone", strTelephone);
		// LoginType is an int, boxed like the other numeric fields in this class.
		params.put("LoginType", iLoginType);
		params.put("Nickname", strNickname);
		params.put("UserName", strUserName);
		// The access token is sent as given; the log line above masks it along with the password.
		params.put("AccessToken", strAccessToken);
		params.put("UserPassword", strUserPassword);
		params.put("ExpireIn", strExpireIn);
		params.put("ExpireTime", strExpireTime);
		// strHeadData is sent under the key UserHeadData.
		params.put("UserHeadData", strHeadData);
		params.put("DeviceToken", deviceToken);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"+ AppManager.getHttpServerPort() + "/bLogin.action";
			// Form post without files to the login endpoint.
			String strRet = ApiClient.httpPostForm(appContext, url, params, null);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowLogin] strRet[" + strRet + "]");
			// Parsed into the same LoginResponse shape that register returns.
			return JsonUtil.parseLoginResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 更新用户信息
	// 参数说明：
	// appContext			- 模块对象
	// userInfo				- 用户信息
	// 返 回 值：返回用户信息
	// **********************************************************************************************//
	public static LoginResponse updateUserInfo(BaoShowApplication appContext, LoginUser userInfo) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowUpdateUserInfo] babyInfo=" + userInfo.toString());
		// 组合参数
		String strJson = JsonUtil.userToJson(userInfo);
		// The JSON body is built before the try. A null userInfo throws NullPointerException from
		// the log line above, outside the try, so it is not wrapped as ApiException.
		AppLog.log("HttpMethod", "[webBaoShowUpdateUserInfo] strJson=" + strJson);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"	+ AppManager.getHttpServerPort() + "/bUpdateUserInfo.action";
			// httpPost sends the JSON string as the request body instead of form fields.
			String strRet = ApiClient.httpPost(appContext, url, strJson);
			AppLog.log("HttpMethod", "[webBaoShowUpdateUserInfo] strRet[" + strRet + "]");
			// The reply goes to parseUserInfoResponse without StringUtils.clean, unlike the
			// form-based calls, and its result is returned as a LoginResponse.
			return JsonUtil.parseUserInfoResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 根据经度和纬度信息Google取得地址信息
	// 参数说明：
	// appContext			- 模块对象
	// latitude				- 纬度
	// longitude			- 经度
	// 返 回 值：返回地址
	// **********************************************************************************************//
	public static String getAddressByGoogle(BaoShowApplication appContext, double latitude, double longitude) throws ApiException {
		// The log line and URL building are inside the try, so formatting errors are wrapped too.
		try {
			// 写入日志
			AppLog.log("HttpMethod", "[webBaoShowGetAddressByGoogle] latitude=" + latitude + "; longitude=" + longitude);
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":" + AppManager.getHttpServerPort() + String.format("/maps/api/geocode/json?latlng=%s,%s&language=zh-CN&sensor=false", latitude, longitude);
			// The URL is built with String.format("%s") from the two doubles; for example,
			// latitude 31.23 and longitude 121.47 give latlng=31.23,121.47. It is fetched with GET
			// from the same configured host and port as every other call, the only GET in this
			// class.
			String strRet = ApiClient.httpGet(appContext, url);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowGetAddressByGoogle] strRet[" + strRet + "]");
			// parseGeocodeAddress reduces the reply to a single address String, the only
			// plain-String result in this class.
			return JsonUtil.parseGeocodeAddress(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 更新宝宝信息
	// 参数说明：
	// appContext		- 模块对象
	// babyInfo			- 宝宝信息
	// 返 回 值：返回宝宝信息
	// **********************************************************************************************//
	public static BabyInfoResponse updateBabyInfo(BaoShowApplication appContext,
			BabyInfo babyInfo) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowUpdateBabyInfo] babyInfo=" + babyInfo.toString());
		// 组合参数
		String strJson = JsonUtil.babyToJson(babyInfo);
		// babyToJson is shared with createBaby. Like the log line above, it runs before the try,
		// so its failures are not converted to ApiException.
		AppLog.log("HttpMethod", "[webBaoShowUpdateBabyInfo] strJson=" + strJson);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bUpdateBabyInfo.action";
			// JSON body post. The reply is logged raw, with no StringUtils.clean step.
			String strRet = ApiClient.httpPost(appContext, url, strJson);
			AppLog.log("HttpMethod", "[webBaoShowUpdateBabyInfo] strRet[" + strRet + "]");
			// parseBabyResponse is shared with getBabyInfo, so both the update and the read return
			// BabyInfoResponse.
			return JsonUtil.parseBabyResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 增加评论
	// 参数说明：
	// appContext			- 模块对象
	// commentInfo			- 评论信息
	// 返 回 值：返回结果对象
	// **********************************************************************************************//
	public static BaseResponse createComment(BaoShowApplication appContext,
			CommentInfo commentInfo) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowCreateNewComment] commentInfo=" + commentInfo.toString());
		// 组合参数
		String strJson = JsonUtil.commentToJson(commentInfo);
		// The comment object is serialized outside the try, so a failure while building the body
		// is not wrapped.
		AppLog.log("HttpMethod", "[webBaoShowCreateNewComment] strJson=" + strJson);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bCreateNewArtComment.action";
			// Sends the comment as a JSON body rather than as form fields.
			String strRet = ApiClient.httpPost(appContext, url, strJson);
			AppLog.log("HttpMethod", "[webBaoShowCreateNewComment] strRet[" + strRet + "]");
			// Only success or failure comes back, as a BaseResponse.
			return JsonUtil.parseBaseResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 上传作品文件
	// 参数说明：
	// appContext		- 模块对象
	// userInfo			- 用户信息
	// artFile				- art文件（全路径）
	// artFileName		- art文件名
	// 返 回 值：文件为空时为null，否则返回结果对象
	// **********************************************************************************************//
	public static BaseResponse uploadArt(BaoShowApplication appContext,LoginUser userInfo, String artFile, String artFileName) throws ApiException {
		// Same shape as uploadAudio, but with an UploadFileName field and a different upload path.
		try {
			// 写入日志
			AppLog.log("HttpMethod","[webBaoShowUploadArtData] headFile=" + artFile
							+ "; userInfo=" + userInfo.toString());
			// 组合参数
			if (!StringUtils.isEmpty(artFile)) {
				// Built only when artFile is non-empty; otherwise the else branch returns null
				// without a request.
				Map<String, Object> textParams = new HashMap<String, Object>();
				textParams.put("UserId", userInfo.getUserId());
				textParams.put("UploadFileName",	artFileName);
				Map<String, File> fileparams = new HashMap<String, File>();
				// artFile is the full path on disk, and artFileName becomes both the part key and
				// the UploadFileName field.
				fileparams.put(artFileName, new File(artFile));
				// 组合URL
				String url = "http://" + AppManager.getHttpServerIp() + ":"	+ AppManager.getHttpServerPort() + "/FileUpload";
				// Multipart form post carrying the user ID, the file name and the file.
				String strRet = ApiClient.httpPostForm(appContext, url,	textParams, fileparams);
				strRet = StringUtils.clean(strRet);
				AppLog.log("HttpMethod", "[webBaoShowUploadArtData] strRet[" + strRet + "]");
				return JsonUtil.parseBaseResponse(strRet);
			} else {
				// Callers must treat null as "nothing uploaded", not as a server failure.
				return null;
			}
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 反馈信息
	// 参数说明：
	// appContext			- 模块对象
	// strUserID			- 用户ID
	// strContent			- 反馈内容
	// 返 回 值：返回结果对象
	// **********************************************************************************************//
	public static BaseResponse feedback(BaoShowApplication appContext,
			String strUserID, String strContent) throws ApiException {
		// Unlike the other JSON-body calls, logging and feedbackToJson run inside the try, so
		// their failures are wrapped too.
		try {
			AppLog.log("HttpMethod", "[webBaoShowFeedback] feedbackContent=" + strContent);
			// 组合参数
			String strJson = JsonUtil.feedbackToJson(strUserID, strContent);
			// The user ID and content are combined into one JSON string by feedbackToJson.
			AppLog.log("HttpMethod", "[webBaoShowFeedback] strJson=" + strJson);
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bFeedback.action";
			// JSON body post; the reply is logged without StringUtils.clean.
			String strRet = ApiClient.httpPost(appContext, url, strJson);
			AppLog.log("HttpMethod", "[webBaoShowFeedback] strRet[" + strRet + "]");
			// Parsed into a BaseResponse.
			return JsonUtil.parseBaseResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 上传评论语音文件
	// 参数说明：
	// appContext	- 模块对象
	// userID		- 用户ID
	// artID			- 作品ID
	// audioFile		- 语音文件（全路径）
	// audioFileName	- 语音文件名
	// 返 回 值：文件为空时为null，否则返回结果对象
	// **********************************************************************************************//
	public static BaseResponse uploadCommentAudio(BaoShowApplication appContext,
			String userID, int artID, String audioFile, String audioFileName) throws ApiException {
		// The whole method is in the try, so a failure in the log line is also wrapped.
		try {
			// 写入日志
			AppLog.log("HttpMethod", "[webBaoShowUploadCommentAudioFile] audioFile=" + audioFile + "; artID=" + artID 
					+ "; userID=" + userID);
			// An empty audio path returns null without contacting the server, as in the other
			// upload methods.
			if (!StringUtils.isEmpty(audioFile)) {
				Map<String, Object> textParams = new HashMap<String, Object>();
				// ArtId ties the recording to a work. It is sent with the user ID and the file
				// name as text fields.
				textParams.put("ArtId", artID);
				textParams.put("UserId", userID);
				textParams.put("UploadAudioFileName", audioFileName);
				Map<String, File> fileparams = new HashMap<String, File>();
				// The part key is the given file name, while the bytes come from the full path.
				fileparams.put(audioFileName, new File(audioFile));
				// 组合URL
				String url = "http://" + AppManager.getHttpServerIp() + ":"
						+ AppManager.getHttpServerPort() + "/CommentAudioFileUpload";
				// Multipart post to the comment-audio upload path.
				String strRet = ApiClient.httpPostForm(appContext, url, textParams, fileparams);
				strRet = StringUtils.clean(strRet);
				AppLog.log("HttpMethod", "[webBaoShowUploadCommentAudioFile] strRet[" + strRet + "]");
				// Parsed into a BaseResponse after StringUtils.clean.
				return JsonUtil.parseBaseResponse(strRet);
			} else {
				return null;
			}
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 创建新宝宝信息
	// 参数说明：
	// appContext			- 模块对象
	// babyInfo			- 宝宝信息
	// 返 回 值：返回结果对象
	// **********************************************************************************************//
	public static AddBabyResult createBaby(BaoShowApplication appContext, BabyInfo babyInfo) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowCreateNewBaby] babyInfo=" + babyInfo.toString());
		// 组合参数
		String strJson = JsonUtil.babyToJson(babyInfo);
		// The baby object is serialized before the try; a null babyInfo fails at toString above
		// and is not wrapped.
		AppLog.log("HttpMethod", "[webBaoShowCreateNewBaby] strJson=" + strJson);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bCreateNewBaby.action";
			// JSON body post to the create endpoint.
			String strRet = ApiClient.httpPost(appContext, url, strJson);
			AppLog.log("HttpMethod", "[webBaoShowCreateNewBaby] strRet[" + strRet + "]");
			// parseBabyIdResponse yields an AddBabyResult, a type distinct from the
			// BabyInfoResponse used by updateBabyInfo.
			return JsonUtil.parseBabyIdResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 创建新作品信息
	// 参数说明：
	// appContext			- 模块对象
	// artInfo			- 作品信息
	// 返 回 值：返回作品结果对象
	// **********************************************************************************************//
	public static ArtResponse createArt(BaoShowApplication appContext,
			ArtInfo artInfo) throws ApiException {
		// 写入日志
		AppLog.log("HttpMethod", "[webBaoShowCreateNewArt] babyInfo=" + artInfo.toString());
		// 组合参数
		String strJson = JsonUtil.artToJson(artInfo);
		// artToJson runs before the try, like the body building in createBaby, so failures here
		// are not wrapped.
		AppLog.log("HttpMethod", "[webBaoShowCreateNewArt] strJson=" + strJson);
		try {
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bCreateNewArt.action";
			// JSON body post; the reply is logged raw.
			String strRet = ApiClient.httpPost(appContext, url, strJson);
			AppLog.log("HttpMethod", "[webBaoShowCreateNewArt] strRet[" + strRet + "]");
			// parseArtResponse returns an ArtResponse for the new work.
			return JsonUtil.parseArtResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 上传宝宝头像文件
	// 参数说明：
	// appContext		- 模块对象
	// babyInfo			- 宝宝信息
	// headFile				- 头像文件（全路径）
	// 返 回 值：文件为空时为null，否则返回结果对象
	// **********************************************************************************************//
	public static BaseResponse uploadBabyHead(BaoShowApplication appContext,
			BabyInfo babyInfo, String headFile) throws ApiException {
		// The early return for an empty path sits inside the try, after the log line, so
		// babyInfo.toString() runs even when no upload happens.
		try {
			// 写入日志
			AppLog.log("HttpMethod", "[webBaoShowUploadBabyHeadData] headFile="
							+ headFile + "; babyInfo=" + babyInfo.toString());
			// 组合参数
			if (StringUtils.isEmpty(headFile))
				return null;
			// Text fields for the multipart form.
			Map<String, Object> textParams = new HashMap<String, Object>();
			// UserId is taken from the baby object, not from a session user.
			textParams.put("UserId", babyInfo.getUserId());
			Map<String, File> fileparams = new HashMap<String, File>();
			// The part name comes from babyInfo.getUploadFieldName() rather than from a fixed
			// string, and the bytes come from headFile.
			fileparams.put(babyInfo.getUploadFieldName(), new File(headFile));
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/BabyHeadUpload";
			// Multipart post to the baby head upload path.
			String strRet = ApiClient.httpPostForm(appContext, url, textParams, fileparams);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowUploadBabyHeadData] strRet[" + strRet + "]");
			// The reply is parsed with the verify-code parser, as in uploadCrashReport, and
			// returned through the BaseResponse type.
			return JsonUtil.parseVerifyCodeResponse(strRet);
		} catch (Exception e) {
			// Rethrows ApiException unchanged and wraps anything else.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 上传用户头像文件
	// 参数说明：
	// appContext		- 模块对象
	// userInfo			- 用户信息
	// headFile				- 头像文件（全路径）
	// 返 回 值：文件为空时为null，否则返回结果对象
	// **********************************************************************************************//
	public static BaseResponse uploadUserHead(BaoShowApplication appContext,
			LoginUser userInfo, String headFile) throws ApiException {
		// As in uploadBabyHead, an empty path returns null after logging, and userInfo.toString()
		// always runs first.
		try {
			// 写入日志
			AppLog.log("HttpMethod", "[webBaoShowUploadUserHeadData] headFile="
							+ headFile + "; userInfo=" + userInfo.toString());
			// 组合参数
			if (StringUtils.isEmpty(headFile))
				return null;
			Map<String, Object> textParams = new HashMap<String, Object>();
			// The user ID comes from the LoginUser object.
			textParams.put("UserId", userInfo.getUserId());
			Map<String, File> fileparams = new HashMap<String, File>();
			// The part name comes from userInfo.getHeadFieldName(), and the file is read from
			// headFile.
			fileparams.put(userInfo.getHeadFieldName(), new File(headFile));
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/UserHeadUpload";
			// Multipart post to the user head upload path.
			String strRet = ApiClient.httpPostForm(appContext, url, textParams, fileparams);
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowUploadUserHeadData] strRet[" + strRet + "]");
			// The reply is parsed with parseBaseResponse, not with the verify-code parser used for
			// the baby head upload.
			return JsonUtil.parseBaseResponse(strRet);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

	// **********************************************************************************************//
	// 功能描述： 取得宝宝信息
	// 参数说明：
	// appContext		- 模块对象
	// strUserId			- 用户ID
	// iBabyId			- 宝宝ID
	// 返 回 值：返回宝宝信息
	// **********************************************************************************************//
	public static BabyInfoResponse getBabyInfo(BaoShowApplication appContext, String strUserId, int iBabyId) throws ApiException {
		// The whole body, including logging, is inside the try, so every failure becomes
		// ApiException.
		try {
			// 写入日志
			AppLog.log("HttpMethod", "[webBaoShowGetBabyInfo] userId=" + strUserId + "; babyId=" + iBabyId);
			// 组合参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserId", strUserId);
			// The user ID and baby ID together select the record.
			params.put("BabyId", iBabyId);
			// 组合URL
			String url = "http://" + AppManager.getHttpServerIp() + ":"
					+ AppManager.getHttpServerPort() + "/bGetBabyInfo.action";
			// 执行取值动作
			String strRet = ApiClient.httpPostForm(appContext, url, params,	null);
			// The reply is cleaned before logging and parsing, like the other form-based calls.
			strRet = StringUtils.clean(strRet);
			AppLog.log("HttpMethod", "[webBaoShowGetBabyInfo] strRet[" + strRet + "]");
			// 解析返回值
			return JsonUtil.parseBabyResponse(strRet);
		} catch (Exception e) {
			// Rethrows ApiException unchanged; any other exception is wrapped.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
	}

}
