/*
 * Central table of server endpoints and per-client settings for the tour app. Static getters join
 * one fixed host with relative paths, so changing a single field moves every request URL.
 * CLIENT_TYPE drives static initializer blocks that run once at class load. Those blocks choose
 * the download URL, update id, user agent, phone numbers and WeChat app id. Requests that need
 * identity pass a getter's result through appendUserIdAndKey, which adds session and user
 * parameters read from MainApplication.
 */
package org.ixranex.tour;

import com.umeng.analytics.MobclickAgent;

import org.ixranex.tour.util.MD5Util;

public class Constants {

	/**
	 * Selects the client variant. Only 1, 2 and 3 are handled by the static blocks below, and any
	 * other value leaves every selected field at its declared initializer. The blocks read it only
	 * once, at class initialization, so assigning it later changes nothing already chosen.
	 */
	public static int CLIENT_TYPE = 1;

	/**
	 * Scheme and host with no trailing slash. Every path below begins with '/', so plain
	 * concatenation yields a well-formed URL.
	 */
	private static final String SERVER_IP = "http://www.tour-app.example";

	private static final String APP_ID = "YOUR_APP_ID";
	
	/**
	 * The default equals the type-1 value, and the first static block overwrites it for types 2
	 * and 3.
	 */
	public static String CLIENT_DOWNLOAD_URL = "http://www.tour-app.example/tourApp/";
	
	/**
	 * Assigned by a static block for types 1 to 3 only.
	 */
	public static String UPDATE_APP_ID = "";
	
	public static String USERAGENT = "WYT_CLIENT(Android)/RWY1.0";

	public static final String WYT_UPDATE_APP_ID = "YOUR_WYT_UPDATE_APP_ID";

	public static final String WYT_USERAGENT = "WYT_CLIENT(Android)/RWY1.0";

	public static final String LXT_UPDATE_APP_ID = "YOUR_LXT_UPDATE_APP_ID";

	public static final String LXT_USERAGENT = "LXT_CLIENT(Android)/RWY1.0";
	
	public static final String RWY_UPDATE_APP_ID = "YOUR_RWY_UPDATE_APP_ID";

	public static final String RWY_USERAGENT = "RWY_CLIENT(Android)/RWY1.0";

	/**
	 * The update check goes to a separate port on the same host, so it is built here as a full URL
	 * rather than through a getter.
	 */
	public static final String CHECK_UPDATE_URL = SERVER_IP + ":7893/AppMgr/app/reqXml.do";

	// 微游天下的Url
	private static final String LOGIN_URL = "/ivdrTour/user/loginMobile.do";

	private static final String GET_CHECK_CODE_URL = "/ivdrTour/user/getCheckCode.do";

	private static final String REGISTER_URL = "/ivdrTour/user/registerMobile.do";

	private static final String PASSWORD_RESET_URL = "/ivdrTour/user/forgetPasswordMobile.do";

	private static final String UPDATE_LAT_LNG_URL = "/ivdrTour/user/updateLatLng.do";

	/**
	 * Paths ending in '?1=1' already open a query string, so appendUserIdAndKey and other callers
	 * can add parameters with '&' without checking for '?'.
	 */
	private static final String LOCAL_URL = "/ivdrTour/local/indexMobile.do?1=1";

	private static final String PERSONAL_HOME_URL = "/ivdrTour/user/personal.do?1=1";

	private static final String LABEL_URL = "/ivdrTour/sceneInfo/getLabels.do?1=1";

	private static final String LABEL_SCENE_LIST_URL = "/ivdrTour/sceneInfo/getLabelSceneList.do?1=1";

	private static final String IMAGE_SCENE_LIST_URL = "/ivdrTour/sceneInfo/getImageSceneList.do?1=1";

	private static final String SEARCH_SCENE_LIST_URL = "/ivdrTour/sceneInfo/searchSceneList.do?1=1";

	private static final String SCENE_DETAIL_URL = "/ivdrTour/sceneInfo/getSceneDetail.do?1=1";

	/**
	 * Camera and invite paths sit under a different server context than the ivdrTour paths, on the
	 * same host.
	 */
	private static final String CAMERA_IMAGE_LIST_URL = "/cameraScene/camImg/imagesLastTime.do";

	private static final String CAMERA_IMAGE_DETAIL_URL = "/cameraScene/camImg/imageDetail.do?1=1";

	private static final String CAMERA_IMAGE_APPROVE_URL = "/cameraScene/camImg/approve.do?1=1";

	private static final String CAMERA_IMAGE_UNAPPROVE_URL = "/cameraScene/camImg/unApprove.do?1=1";

	private static final String CAMERA_IMAGE_COMMENT_URL = "/cameraScene/camImg/comment.do?1=1";

	private static final String CAMERA_IMAGE_UPLOAD_URL = "/cameraScene/UploadMultiReceiver?1=1";

	private static final String CAMERA_IMAGE_USER_IMAGES_URL = "/cameraScene/camImg/myImages.do?1=1";

	private static final String USER_INFO_URL = "/ivdrTour/user/getUserInfo.do?1=1";

	private static final String UPDATE_MY_INFO_URL = "/ivdrTour/user/updateMyPhotoAndInfo.do?1=1";

	private static final String SCENE_URL = "/ivdrTour/sceneInfo/recommend.do?1=1";

	private static final String TOUR_LINE_URL = "/ivdrTour/tour/index_tour_line.do?1=1";

	private static final String TICKET_URL = "/ivdrTour/viewpoint/index_ticket.do?1=1";

	private static final String HOTEL_URL = "/ivdrTour/hotelTest/search.do?1=1";

	private static final String FLIGHT_URL = "/ivdrTour/flight/search.do?1=1";

	private static final String TOURIST_GUIDER_URL = "/ivdrTour/touristGuider/recommend.do?1=1";

	private static final String VIP_CENTER_URL = "/ivdrTour/member/sceneTicket.do?1=1";

	private static final String SEARCH_LOCAL_SCENE_URL = "/ivdrTour/sceneInfo/getSceneListByLatlng.do?1=1";

	private static final String TOUR_TICKET_DOWNLOAD_URL = "/ivdrTour/member/mobileTicketDownload.do?1=1";

	private static final String CHECK_MOBILE_EXIST_URL = "/ivdrTour/user/checkMobileExist.do?1=1";

	private static final String TOUR_INVITE_LIST_URL = "/cameraScene/tourInvite/list.do?1=1";

	private static final String TOUR_INVITE_DETAIL_URL = "/cameraScene/tourInvite/detail.do?1=1";

	private static final String TOUR_INVITE_COMMENT_URL = "/cameraScene/tourInvite/comment.do?1=1";

	private static final String TOUR_INVITE_PUBLISH_URL = "/cameraScene/tourInvite/publish.do?1=1";
	
	private static final String LOGOUT_URL = "/ivdrTour/user/logoutMobile.do";
	
	private static final String IMAGE_WEIXIN_SHARE_URL = "/cameraScene/camImg/imageDetailWap.do?1=1";
	
	/**
	 * The default matches the type-1 number, and the fourth static block reassigns it.
	 */
	public static String SCENE_BOOK_TEL = "4000000001";
	
	public static String MEMBER_ORDER_TEL = "1065000001";
	
	// 微游天下微信id
	public static final String WX_WYT_APP_ID = "YOUR_WX_WYT_APP_ID";
	
	// 乐行天下微信id
	public static final String WX_LXT_APP_ID = "YOUR_WX_LXT_APP_ID";
	
	// 热玩游微信id
	public static final String WX_RWY_APP_ID = "YOUR_WX_RWY_APP_ID";
	
	/**
	 * Starts as the first client's id, and the last static block may replace it.
	 */
	public static String WX_APP_ID = WX_WYT_APP_ID;

	public static final String SCENE_WYT_BOOK_TEL = "4000000001";

	public static final String SCENE_LXT_BOOK_TEL = "4000000002";

	public static final String MEMBER_WYT_ORDER_TEL = "1065000001";

	public static final String MEMBER_LXT_ORDER_TEL = "1065000002";

	static {
		// Static blocks run in source order after the field initializers above, so each block
		// overwrites a default that is already set.
		if (CLIENT_TYPE == 1) {
			CLIENT_DOWNLOAD_URL = "http://www.tour-app.example/tourApp/";
		} else if (CLIENT_TYPE == 2) {
			CLIENT_DOWNLOAD_URL = "http://www.tour-app.example/lxtApp/";
		} else if (CLIENT_TYPE == 3) {
			CLIENT_DOWNLOAD_URL = "http://www.tour-app.example/rwyApp/";
		}
	}

	static {
		// Picks the update-service app id matching the selected client.
		if (CLIENT_TYPE == 1) {
			UPDATE_APP_ID = WYT_UPDATE_APP_ID;
		} else if (CLIENT_TYPE == 2) {
			UPDATE_APP_ID = LXT_UPDATE_APP_ID;
		} else if (CLIENT_TYPE == 3) {
			UPDATE_APP_ID = RWY_UPDATE_APP_ID;
		}
	}

	static {
		// The user agent sent with requests tells the server which client variant is running.
		if (CLIENT_TYPE == 1) {
			USERAGENT = WYT_USERAGENT;
		} else if (CLIENT_TYPE == 2) {
			USERAGENT = LXT_USERAGENT;
		} else if (CLIENT_TYPE == 3) {
			USERAGENT = RWY_USERAGENT;
		}
	}

	static {
		if (CLIENT_TYPE == 1) {
			SCENE_BOOK_TEL = SCENE_WYT_BOOK_TEL;
		} else if (CLIENT_TYPE == 2) {
			SCENE_BOOK_TEL = SCENE_LXT_BOOK_TEL;
		} else if (CLIENT_TYPE == 3) {
			// Type 3 reuses the type-1 booking number, since there is no separate constant for it.
			SCENE_BOOK_TEL = SCENE_WYT_BOOK_TEL;
		}
	}

	static {
		if (CLIENT_TYPE == 1) {
			MEMBER_ORDER_TEL = MEMBER_WYT_ORDER_TEL;
		} else if (CLIENT_TYPE == 2) {
			MEMBER_ORDER_TEL = MEMBER_LXT_ORDER_TEL;
		} else if (CLIENT_TYPE == 3) {
			// Type 3 again reuses the type-1 number.
			MEMBER_ORDER_TEL = MEMBER_WYT_ORDER_TEL;
		}
	}
	
	static {
		if (CLIENT_TYPE == 1) {
			WX_APP_ID = WX_WYT_APP_ID;
		} else if (CLIENT_TYPE == 2) {
			WX_APP_ID = WX_LXT_APP_ID;
		} else if (CLIENT_TYPE == 3) {
			WX_APP_ID = WX_RWY_APP_ID;
		}
		// Turns off Umeng analytics debug mode once, when this class is first loaded.
		MobclickAgent.setDebugMode(false);
	}

	/**
	 * Adds clientId, userId and key parameters with '&', so the url must already carry a query
	 * string, such as the '?1=1' paths. The key is the string userId + ':' + userId passed twice
	 * through MD5Util.getMD5. For example, userId 42 gives getMD5(getMD5("42:42")). A null user id
	 * is not rejected here: Java string concatenation sends it as the text 'null'.
	 */
	public static String appendUserIdAndKey(String url) {
		String clientId = MainApplication.getClientSessionId();
		String userId = MainApplication.getServerUserId();
		String key = userId + ":" + userId;
		key = MD5Util.getMD5(MD5Util.getMD5(key));
		return url + "&clientId=" + clientId + "&userId=" + userId + "&key=" + key;
	}

	/**
	 * Each getter returns host plus path unchanged and adds no session parameters. Callers add
	 * those through appendUserIdAndKey when needed.
	 */
	public static String getLoginUrl() {
		return SERVER_IP + LOGIN_URL;
	}

	public static String getGetCheckCodeUrl() {
		return SERVER_IP + GET_CHECK_CODE_URL;
	}

	public static String getRegisterUrl() {
		return SERVER_IP + REGISTER_URL;
	}

	public static String getPasswordResetUrl() {
		return SERVER_IP + PASSWORD_RESET_URL;
	}

	public static String getUpdateLatLngUrl() {
		return SERVER_IP + UPDATE_LAT_LNG_URL;
	}

	public static String getLocalUrl() {
		return SERVER_IP + LOCAL_URL;
	}

	public static String getPersonalHomeUrl() {
		return SERVER_IP + PERSONAL_HOME_URL;
	}

	public static String getLabelUrl() {
		return SERVER_IP + LABEL_URL;
	}

	/**
	 * Returns the bare id rather than a URL, unlike the getters around it.
	 */
	public static String getAppId() {
		return APP_ID;
	}

	public static String getLabelSceneListUrl() {
		return SERVER_IP + LABEL_SCENE_LIST_URL;
	}

	public static String getImageSceneListUrl() {
		return SERVER_IP + IMAGE_SCENE_LIST_URL;
	}

	public static String getSearchSceneListUrl() {
		return SERVER_IP + SEARCH_SCENE_LIST_URL;
	}

	public static String getSceneDetailUrl() {
		return SERVER_IP + SCENE_DETAIL_URL;
	}

	public static String getCameraImageListUrl() {
		return SERVER_IP + CAMERA_IMAGE_LIST_URL;
	}

	public static String getCameraImageDetailUrl() {
		return SERVER_IP + CAMERA_IMAGE_DETAIL_URL;
	}

	public static String getCameraImageApproveUrl() {
		return SERVER_IP + CAMERA_IMAGE_APPROVE_URL;
	}

	public static String getCameraImageUnapproveUrl() {
		return SERVER_IP + CAMERA_IMAGE_UNAPPROVE_URL;
	}

	public static String getCameraImageCommentUrl() {
		return SERVER_IP + CAMERA_IMAGE_COMMENT_URL;
	}

	/**
	 * Upload goes to a servlet path rather than a '.do' action, yet it still carries '?1=1' so
	 * parameters append the same way.
	 */
	public static String getCameraImageUploadUrl() {
		return SERVER_IP + CAMERA_IMAGE_UPLOAD_URL;
	}

	public static String getTourInviteListUrl() {
		return SERVER_IP + TOUR_INVITE_LIST_URL;
	}

	public static String getTourInviteDetailUrl() {
		return SERVER_IP + TOUR_INVITE_DETAIL_URL;
	}

	public static String getTourInviteCommentUrl() {
		return SERVER_IP + TOUR_INVITE_COMMENT_URL;
	}

	public static String getTourInvitePublishUrl() {
		return SERVER_IP + TOUR_INVITE_PUBLISH_URL;
	}

	public static String getCameraImageUserImagesUrl() {
		return SERVER_IP + CAMERA_IMAGE_USER_IMAGES_URL;
	}

	public static String getUserInfoUrl() {
		return SERVER_IP + USER_INFO_URL;
	}

	public static String getUpdateMyInfoUrl() {
		return SERVER_IP + UPDATE_MY_INFO_URL;
	}

	public static String getSceneUrl() {
		return SERVER_IP + SCENE_URL;
	}

	public static String getTourLineUrl() {
		return SERVER_IP + TOUR_LINE_URL;
	}

	public static String getTicketUrl() {
		return SERVER_IP + TICKET_URL;
	}

	public static String getHotelUrl() {
		return SERVER_IP + HOTEL_URL;
	}

	public static String getFlightUrl() {
		return SERVER_IP + FLIGHT_URL;
	}

	public static String getTouristGuiderUrl() {
		return SERVER_IP + TOURIST_GUIDER_URL;
	}

	public static String getVipCenterUrl() {
		return SERVER_IP + VIP_CENTER_URL;
	}

	public static String getSearchLocalSceneUrl() {
		return SERVER_IP + SEARCH_LOCAL_SCENE_URL;
	}

	public static String getTourTicketDownloadUrl() {
		return SERVER_IP + TOUR_TICKET_DOWNLOAD_URL;
	}

	public static String getCheckMobileExistUrl() {
		return SERVER_IP + CHECK_MOBILE_EXIST_URL;
	}
	
	public static String getLogoutUrl() {
		return SERVER_IP + LOGOUT_URL;
	}
	
	/**
	 * Share link for a single image, on a path separate from the in-app image detail path.
	 */
	public static String getImageWeixinShareUrl() {
		return SERVER_IP + IMAGE_WEIXIN_SHARE_URL;
	}
}
