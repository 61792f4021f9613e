/*
 * Sends the user's own profile to the server and keeps a local copy as an XML string in the app
 * settings. saveToServer builds form fields and an optional JPEG from Base64 photo data, then
 * posts them through HttpClientManager. When the reply is the exact text "[401]", it
 * re-authenticates once through MyAuthManager and retries. save and get are paired:
 * buildUserInfoString writes an XML document under one settings key, and get reads that key back
 * through UserInfoParser. getUserInfoById fetches and parses any user's profile without storing
 * it.
 */
package org.ixranex.tour.manager;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.model.FormFile;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.parser.ResultResponseParser;
import org.ixranex.tour.parser.UserInfoParser;
import org.ixranex.tour.util.IDGenerator;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.MyBase64;
import org.ixranex.tour.util.SettingUtils;

public class MyUserInfoManager {

    /**
     * Settings key shared by save and get, so both must use it for the stored profile to
     * round-trip.
     */
    public static final String SETTING_MY_USER_INFO = "_SETTING_MY_USER_INFO";
    private static MyUserInfoManager instance;

    public static MyUserInfoManager getInstance() {
	if (instance == null) {
	    instance = new MyUserInfoManager();
	}
	return instance;
    }

    /**
     * 保存我的用户信息
     */
    public ResultResponse saveToServer(UserInfo userInfo, boolean needAuth) {
	// The result comes from the structured parser, or else from a "code;message" text body. A
	// "[401]" body yields a 401 response or one retry. Null is returned for a null body or a
	// network error.
	LogHelper.trace("*** saveToServer ***");
	String url = Constants.getUpdateMyInfoUrl();
	url = Constants.appendUserIdAndKey(url);
	System.out.println(url);
	Map<String, String> postContentMap = new HashMap<String, String>();
	postContentMap.put("displayName", userInfo.getDisplayName());
	postContentMap.put("gender", userInfo.getGender());
	postContentMap.put("birthday", userInfo.getBirthday());
	postContentMap.put("signature", userInfo.getSignature());
	postContentMap.put("mobile", userInfo.getMobile());
	postContentMap.put("email", userInfo.getEmail());
	// 电话、邮箱是否公开
	postContentMap.put("mobileOpen", userInfo.getMobileOpen());
	postContentMap.put("emailOpen", userInfo.getEmailOpen());
	HttpClientManager httpClientManager = new HttpClientManager();
	// Stays an empty array when there is no photo, so post always receives a non-null array.
	FormFile[] formfiles = new FormFile[0];
	// Photo data is held as Base64 text and decoded to raw bytes before upload.
	if (userInfo.getPhotoData() != null && userInfo.getPhotoData().length() > 0) {
	    byte[] photoBytes = MyBase64.decode(userInfo.getPhotoData());
	    ByteArrayInputStream is = new ByteArrayInputStream(photoBytes);
	    // The upload name is a time-based ID plus ".jpg", with 20 passed to IDGenerator.
	    String genId = IDGenerator.getIDByCurrentTime(20);
	    FormFile formfile = new FormFile(genId+".jpg", is, "image", "image/jpg");
	    formfiles = new FormFile[] { formfile };
	}
	
	try {
	    byte[] respBytes = httpClientManager.post(url, postContentMap, formfiles);
	    if (respBytes != null) {
		String respStr = new String(respBytes);
		// The server signals expired authentication with this exact body, compared using the
		// platform default charset.
		if (respStr.equals("[401]")) {
		    // 认证过期，重新获取认证信息
		    if (needAuth) {
			// The retry passes needAuth as false, so a second "[401]" ends in the 401 response
			// instead of another re-authentication.
			boolean result = MyAuthManager.getInstance().backgroundAuth();
			if (result) {
			    return saveToServer(userInfo, false);
			} else {
			    ResultResponse resultResponse = new ResultResponse();
			    resultResponse.setCode("401");
			    resultResponse.setMsg("请先登录");
			    return resultResponse;
			}
		    } else {
			// Same 401 result as a failed re-authentication, so callers see one shape for "not
			// logged in".
			ResultResponse resultResponse = new ResultResponse();
			resultResponse.setCode("401");
			resultResponse.setMsg("请先登录");
			return resultResponse;
		    }
		} else {
		    try {
			// Most replies are expected in the format ResultResponseParser reads.
			ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
			ResultResponseParser parser = new ResultResponseParser(bais);
			return parser.getResultResponse();
		    } catch (Exception e) {
			// 无法解析时按 "code;message" 格式处理
			e.printStackTrace();
			// Fallback for plain-text replies: "0;ok" gives code "0" and message "ok", and "1;a;b"
			// keeps only "1" and "a". A body with no ';' splits to length 1 and falls through to
			// null.
			String[] respResults = respStr.split(";");
			if (respResults.length > 1) {
			    String codeStr = respResults[0];
			    String message = respResults[1];
			    ResultResponse resultResponse = new ResultResponse();
			    resultResponse.setCode(codeStr);
			    resultResponse.setMsg(message);
			    return resultResponse;
			}
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Replaces the whole stored profile with the XML built from userInfo. Nothing is merged with
     * the previous value.
     */
    public void save(UserInfo userInfo) {
	LogHelper.trace("*** save User info ***");
	if (userInfo == null) {
	    LogHelper.trace("*** save User info, user info is null");
	}
	String info = buildUserInfoString(userInfo);
	SettingUtils.setSetting(MainApplication.getContext(), SETTING_MY_USER_INFO, info);
    }

    /**
     * Returns null when nothing has been saved yet or when the stored text fails to parse.
     */
    public UserInfo get() {
	UserInfo info = null;
	String storedInfo = SettingUtils.getSetting(MainApplication.getContext(), SETTING_MY_USER_INFO, null);
	if (storedInfo != null) {
	    try {
		// Bytes use the platform default charset, matching how the string was written through
		// SettingUtils.
		ByteArrayInputStream bais = new ByteArrayInputStream(storedInfo.getBytes());
		UserInfoParser parser = new UserInfoParser(bais);
		info = parser.getUserInfo();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return info;
    }

    /**
     * Only displayName, signature and email are HTML-escaped. String.valueOf turns a null in these
     * three into the text "null". Other fields are concatenated directly, and plain concatenation
     * also writes null as "null".
     */
    private String buildUserInfoString(UserInfo userInfo) {
	StringBuffer result = new StringBuffer();
	result.append("<user>");
	result.append("<id>" + userInfo.getId() + "</id>");
	result.append("<username>" + userInfo.getUsername() + "</username>");
	result.append("<displayName>" + TextUtils.htmlEncode(String.valueOf(userInfo.getDisplayName())) + "</displayName>");
	result.append("<gender>" + userInfo.getGender() + "</gender>");
	result.append("<birthday>" + userInfo.getBirthday() + "</birthday>");
	result.append("<signature>" + TextUtils.htmlEncode(String.valueOf(userInfo.getSignature())) + "</signature>");
	result.append("<mobile>" + userInfo.getMobile() + "</mobile>");
	result.append("<mobileOpen>" + userInfo.getMobileOpen() + "</mobileOpen>");
	result.append("<email>" + TextUtils.htmlEncode(String.valueOf(userInfo.getEmail())) + "</email>");
	result.append("<emailOpen>" + userInfo.getEmailOpen() + "</emailOpen>");
	result.append("<photo>" + userInfo.getPhoto() + "</photo>");
	result.append("<photoData>" + userInfo.getPhotoData() + "</photoData>");
	result.append("<tag>" + userInfo.getTag() + "</tag>");
	result.append("</user>");
	return result.toString();
    }

    /**
     * 获得指定用户id信息
     */
    public UserInfo getUserInfoById(String userId) {
	// The URL gets only userId and is not passed through Constants.appendUserIdAndKey, unlike the
	// other requests here. The POST body is empty.
	String url = Constants.getUserInfoUrl();
	url = url + "&userId=" + userId;
	LogHelper.trace(url);
	String postContent = "";
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.httpPost(url, postContent.getBytes("UTF-8"));
	    try {
		// A null response makes new String throw. The inner catch handles it, and the method
		// returns null.
		LogHelper.trace("resp:" + new String(respBytes));
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		UserInfoParser parser = new UserInfoParser(bais);
		return parser.getUserInfo();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

}
