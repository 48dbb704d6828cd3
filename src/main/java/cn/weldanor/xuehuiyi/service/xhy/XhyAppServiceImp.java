/*
 * Sends requests to one JSON web endpoint, one public method per server action, and delivers each
 * reply only through the supplied DataCallback, since every method returns void. Each method
 * appends an action name as a query string to GLOBAL_DOMAIN, fills a fresh string-to-string map
 * with the request fields, and passes both to the inherited processHttpJson using POST and
 * LAUNCH_NEW_DATA. A single shared instance is created lazily by getXhyServiceInstance, whose
 * private constructor gives the base class a cache directory. Numbers become text through
 * String.valueOf; only doUpdateUser URL-encodes its fields and only doCreatePostImg Base64-encodes
 * binary data.
 */
package cn.weldanor.xuehuiyi.service.xhy;

import android.content.Context;
import android.util.Base64;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.http.HttpMethod;
import cn.weldanor.xuehuiyi.service.AbstractExtraAppServiceImpl;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.DataLaunchMode;
import cn.weldanor.xuehuiyi.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class declares no instance fields of its own, so each call builds its own parameter map and
 * calls share no request state here; caching and transport are left to
 * AbstractExtraAppServiceImpl.
 */
public class XhyAppServiceImp extends AbstractExtraAppServiceImpl implements
		XhyAppService {
	/**
	 * Relative directory path handed to setCacheDir in the constructor; how it is resolved to a
	 * real location is decided by the base class.
	 */
	private static final String SDCARD_CACHE_DIRECTORY_NAME = "/.weldanor/xuehuiyi/cache";
	/**
	 * Holds the one instance handed out by getXhyServiceInstance; it stays null until the first
	 * call to that method.
	 */
	private static XhyAppServiceImp instance = null;
	// Passwords and phone numbers go to the API, so it is reached over TLS.
	public static final String GLOBAL_DOMAIN = "https://service.example/XhyApi.do";
	public static final String WELDANOR_DOMAIN = "https://service.example/";

	/**
	 * Private, so the only way to get an instance is the static factory below; the cache directory
	 * is set right after the base class is built.
	 */
	private XhyAppServiceImp(Context context) {
		super(context);
		setCacheDir(SDCARD_CACHE_DIRECTORY_NAME);
	}

	/**
	 * The first call builds the instance from the given context; every later call ignores its
	 * context argument and returns that same object.
	 */
	public final static XhyAppServiceImp getXhyServiceInstance(Context context) {
		if (instance == null) {
			instance = new XhyAppServiceImp(context);
		}
		return instance;
	}

	

	@Override
	public void doGetSmsMobileCheck(String mobile, int type,
			DataCallback<JSONObject> callback) {

		// The action is named in the query string, e.g. the request goes to GLOBAL_DOMAIN followed
		// by "?smsMobileCheck", while the fields travel in the POST parameter map.
		String url = GLOBAL_DOMAIN + "?smsMobileCheck";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// Map values must be strings, so the int is turned to decimal text, e.g. type 2 is sent as
		// "2".
		params.put("type", String.valueOf(type));
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);

	}

	@Override
	public void doGetXhyClientReg(int clientType, String mobile,
			String password, DataCallback<JSONObject> callback) {

		// Sends the same three keys as doGetXhyClientLogin; only the action name in the URL tells
		// the two requests apart.
		String url = GLOBAL_DOMAIN + "?xhyClientReg";
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientType", String.valueOf(clientType));
		params.put("mobile", mobile);
		// The password is put in the map exactly as the caller passed it; nothing in this method
		// transforms it.
		params.put("password", password);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);

	}

	@Override
	public void doGetXhyClientLogin(int clientType, String mobile, String password,
			DataCallback<JSONObject> callback) {

		String url = GLOBAL_DOMAIN + "?xhyClientLogin";
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientType", String.valueOf(clientType));
		params.put("mobile", mobile);
		params.put("password", password);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);
	}
	@Override
	public void doGetBackPwd(String mobile, String password,
			DataCallback<JSONObject> callback) {
		// Uses the same mobile and password keys as registration and login, under its own action
		// name.
		String url = GLOBAL_DOMAIN + "?backPwd";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);
	}

	@Override
	public void doGetDataById(String dataId, String userId,
			DataCallback<JSONObject> callback) {
		
		// Both ids arrive as strings and are stored unchanged, so no number conversion happens
		// here.
		String url = GLOBAL_DOMAIN + "?getDataById";

		Map<String, String> params = new HashMap<String, String>();
		params.put("dataId", dataId);
		params.put("userId", userId);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);
	}

	@Override
	public void doGetMainDataList(String project, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "?getMainDataList";
		Map<String, String> params = new HashMap<String, String>();
		// HashMap accepts null values, so a null project is stored as a null entry; how that is
		// sent is up to processHttpJson.
		params.put("project", project);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);

	}

	@Override
	public void doSendComment(String sendUserId, String receiveUserId,
			String receiveName, String clientType, String dataId,
			String content, DataCallback<JSONObject> callback) {
		
		String url = GLOBAL_DOMAIN + "?sendComment";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sendUserId", sendUserId);
		params.put("receiveUserId", receiveUserId);
		params.put("receiveName", receiveName);
		// Here clientType is already a String and goes in as given, unlike the int clientType
		// converted in registration and login.
		params.put("clientType", clientType);
		params.put("dataId", dataId);
		params.put("content", content);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);

	}

	@Override
	public void doGetCommentList(String userId, String lastCommentId,
			String dataId, DataCallback<JSONObject> callback) {
		
		String url = GLOBAL_DOMAIN + "?getCommentList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("lastCommentId", lastCommentId);
		params.put("dataId", dataId);
		// The hostCommentIds key is always included with an empty value, whereas
		// doGetHostCommentList sends only userId and dataId.
		params.put("hostCommentIds", "");
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);

}

	@Override
	public void doGetHostCommentList(String userId, String dataId,
			DataCallback<JSONObject> callback) {
		
		
		// Only userId and dataId are sent; there is no lastCommentId key as in doGetCommentList.
		String url = GLOBAL_DOMAIN + "?getHostCommentList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("dataId", dataId);

		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);

	}

	@Override
	public void doGetZanComment(String userId, String commentId,
			DataCallback<JSONObject> callback) {
		
		
		// Sends userId with commentId rather than dataId, so it targets one comment.
		String url = GLOBAL_DOMAIN + "?getZanComment";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("commentId", commentId);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);


	}

	@Override
	public void doCreatePost(String userId, String dataId, String content,
			String isNicking, DataCallback<JSONObject> callback) {
		
		String url = GLOBAL_DOMAIN + "?createPost";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("dataId", dataId);
		params.put("content", content);
		// The Java parameter isNicking is sent under the key "isNiming"; the key string, not the
		// parameter name, is what the server receives.
		params.put("isNiming", isNicking);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);
		
		
	}

	@Override
	public void doCreatePostImg(String userId, String dataId, String project,
			byte[] source, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "?createPostImg";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("dataId", dataId);
		params.put("project", project);
		// The file type is fixed to "jpg" for whatever bytes are passed in.
		params.put("fileType", "jpg");
		try {
			// The bytes are Base64-encoded with Android's DEFAULT flags, which add line breaks,
			// then turned into a UTF-8 string; every 3 input bytes become 4 characters, so 300
			// bytes give 400 characters before line breaks. If the encoding name is rejected, the
			// catch leaves no "file" key and the request is still sent.
			params.put("file",new String(Base64.encode(source, Base64.DEFAULT),
					Constant.ENCODING_UTF8));
		} catch (UnsupportedEncodingException e) {
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);
	}

	@Override
	public void doUpdateUser(String userId, String trueName, String nickName,
			String sex, String mobile, String email, String keshi,
			String zhicheng, String province, String provinceName, String city,
			String cityName, String hospital, String hospitalName,
			String univsId, String univ, String univYear,
			DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "?updateUser";
		Map<String, String> params = new HashMap<String, String>();
		// Each text field is URL-encoded as UTF-8 before it goes in the map, e.g. "a b" becomes
		// "a+b" and each non-ASCII character becomes one %XX group per UTF-8 byte; userId, univsId
		// and univYear are put in raw.
		try {	
			params.put("userId", userId);
			params.put("trueName", URLEncoder.encode(trueName, Constant.ENCODING_UTF8));
			// Keys differ from the parameter names in places: nickName is sent as "nickname" and
			// mobile as "mobilePhone".
			params.put("nickname", URLEncoder.encode(nickName, Constant.ENCODING_UTF8));
			params.put("sex", URLEncoder.encode(sex, Constant.ENCODING_UTF8));
			params.put("mobilePhone", URLEncoder.encode(mobile, Constant.ENCODING_UTF8));
			params.put("email", URLEncoder.encode(email, Constant.ENCODING_UTF8));
			params.put("keshi", URLEncoder.encode(keshi, Constant.ENCODING_UTF8));
			params.put("zhicheng", URLEncoder.encode(zhicheng, Constant.ENCODING_UTF8));
			params.put("province", URLEncoder.encode(province, Constant.ENCODING_UTF8));
			params.put("provinceName", URLEncoder.encode(provinceName, Constant.ENCODING_UTF8));
			params.put("city", URLEncoder.encode(city, Constant.ENCODING_UTF8));
			params.put("cityName", URLEncoder.encode(cityName, Constant.ENCODING_UTF8));
			params.put("hospital", URLEncoder.encode(hospital, Constant.ENCODING_UTF8));
			params.put("hospitalName", URLEncoder.encode(hospitalName, Constant.ENCODING_UTF8));
			params.put("univsId", univsId);
			params.put("univ", URLEncoder.encode(univ, Constant.ENCODING_UTF8));
			params.put("univYear", univYear);
		} catch (Exception e) {		
			e.printStackTrace();
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callback);
	}

	@Override
	public void doGetDataListByType(int type, int lastDataId, int row,
			DataCallback<JSONObject> callBack) {
		// The project value comes from Constant.PROJECT_NAME, not from the caller, unlike
		// doGetDataListByUser, which takes project as an argument.
		String url = GLOBAL_DOMAIN + "?getDataListByType";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("type", String.valueOf(type));
			// The three ints go as decimal text, e.g. lastDataId -1 is sent as "-1" and row 20 as
			// "20".
			params.put("lastDataId", String.valueOf(lastDataId));
			params.put("row", String.valueOf(row));
			params.put("project", Constant.PROJECT_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doSendTokenToServer(int clientType, int userId, String token,
			DataCallback<JSONObject> callBack) {
		// The action name sendToken is shorter than the method name; the query string is the only
		// thing the server sees.
		String url = GLOBAL_DOMAIN + "?sendToken";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Like doGetDataListByType, this request adds the fixed Constant.PROJECT_NAME next to
			// the caller's values.
			params.put("clientType", String.valueOf(clientType));
			params.put("userId", String.valueOf(userId));
			params.put("token", token);
			params.put("project", Constant.PROJECT_NAME);		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);		

	}

	@Override
	public void doGetMsgList(int userId, int lastId, int row,
			DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?getMsgList";
		Map<String, String> params = new HashMap<String, String>();
		try {	
			// Sends three decimal strings: the user id, lastId and a row count.
			params.put("userId", String.valueOf(userId));
			params.put("lastId", String.valueOf(lastId));
			params.put("row", String.valueOf(row));		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetMsgCount(int userId, DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?getMsgCount";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Only the user id is sent; the reply carries whatever count the server returns.
			params.put("userId", String.valueOf(userId));		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
		
	}

	@Override
	public void doDeleteMsg(int msgId, DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?deleteMsg";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Only msgId is sent; no user id goes with this request.
			params.put("msgId", String.valueOf(msgId));		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doCheckVersion(String clientType, String version, 
			String project, DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?checkVersion";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// All three values are strings and are stored unchanged, with no encoding step.
			params.put("clientType", clientType);
			params.put("version", version);
			params.put("project", project);	
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doSavePhoneType(int userId, String phoneType,
			DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?savePhoneType";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// phoneType is stored as given next to the user id as text.
			params.put("userId", String.valueOf(userId));
			params.put("phoneType", phoneType);		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doDataLaud(int dataId, int userId,
			DataCallback<JSONObject> callBack) {
		// Sends the same dataId and userId keys as doGetDataLaud; only the action name differs.
		String url = GLOBAL_DOMAIN  + "?dataLaud";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("dataId", String.valueOf(dataId));
			params.put("userId", String.valueOf(userId));		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetUserInfoById(int userId, DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?getUserInfoById";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The single userId key is the whole request body.
			params.put("userId", String.valueOf(userId));
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetDataListByUser(String project,int userId, int lastDataId, int row,
			DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN  + "?getDataListByUser";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Sends the same four keys as doGetDataListByDv; only the action name differs.
			params.put("project", project);
			params.put("userId",String.valueOf(userId));
			params.put("lastDataId", String.valueOf(lastDataId));
			params.put("row", String.valueOf(row));		
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetDataLaud(int dataId, int userId,
			DataCallback<JSONObject> callBack) {
		// Same two keys as doDataLaud, with the getDataLaud action in the query string.
		String url = GLOBAL_DOMAIN + "?getDataLaud";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("dataId", String.valueOf(dataId));
			params.put("userId", String.valueOf(userId));			
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetAllFieltList(String project, DataCallback<JSONObject> callBack) {
		// Only the caller's project is sent.
		String url = GLOBAL_DOMAIN + "?getAllFieldList";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("project", project);
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetResourcesNumber(String project, int userId,
			DataCallback callBack) {
		String url = GLOBAL_DOMAIN + "?getResourcesNumber";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("project", project);
			params.put("userId", String.valueOf(userId));
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetDataListByDv(String project, int userId, int lastDataId,
			int row, DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?getDataListByDv";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Same keys and conversions as doGetDataListByUser, under the getDataListByDv action.
			params.put("project", project);
			params.put("userId", String.valueOf(userId));
			params.put("lastDataId", String.valueOf(lastDataId));
			params.put("row", String.valueOf(row));
		} catch (Exception e) {
			LogUtils.println("Exception is Thrown and the method name is "
					+ e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
		
	}

	@Override
	public void doGetVoteContent(String dataId, String userId,
			DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?getVoteContent";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// dataId and userId are already Strings; String.valueOf returns them unchanged, except
			// that a null reference becomes the four-letter text "null".
			params.put("dataId", String.valueOf(dataId));
			params.put("userId", String.valueOf(userId));
		} catch (Exception e) {
		    LogUtils.println("Exception is Thrown and the method name is " 
                    + e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doUserVote(String dataId, int userId, int optionNumber,
			DataCallback<JSONObject> callBack) {
		String url = GLOBAL_DOMAIN + "?userVote";
		Map<String, String> params = new HashMap<String, String>();
		try {
			// dataId goes through String.valueOf the same way, while userId and optionNumber are
			// ints turned into decimal text.
			params.put("dataId", String.valueOf(dataId));
			params.put("userId", String.valueOf(userId));
			params.put("optionNumber", String.valueOf(optionNumber));
		} catch (Exception e) {
		    LogUtils.println("Exception is Thrown and the method name is "
                    + e.getStackTrace().getClass().getName());
		}
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}
	@Override
	public void doGetMainTopDataList(String project,int fieldId, DataCallback<JSONObject> callBack) {
		// Sends project plus fieldId as decimal text, e.g. fieldId 3 becomes "3".
		String url = GLOBAL_DOMAIN + "?getMainTopDataList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("project", project);
		params.put("fieldId", String.valueOf(fieldId));
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

	@Override
	public void doGetMainDownDataList(String project,int fieldId, 
			int lastDataId, DataCallback<JSONObject> callBack) {
		// Sends the same keys as doGetMainTopDataList plus lastDataId as decimal text.
		String url = GLOBAL_DOMAIN + "?getMainDownDataList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("project", project);
		params.put("fieldId", String.valueOf(fieldId));
		params.put("lastDataId", String.valueOf(lastDataId));
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST,
				params, callBack);
	}

}
