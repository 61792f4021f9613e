/*
 * Loads invitation lists and details for finding travel companions, and posts comments and new
 * invitations. Results are cached on the singleton: loadInviteList fills or extends tourInvites,
 * and loadInviteDetail sets tourInvite. Callers call a load method, check its boolean, then read
 * the matching getter. The comment and publish calls retry once after background re-authentication
 * when the server answers "[401]".
 */
package org.ixranex.tour.manager;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixranex.tour.Constants;
import org.ixranex.tour.activity.RegisterActivity;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.TourInvite;
import org.ixranex.tour.parser.ResultResponseParser;
import org.ixranex.tour.parser.TourInviteDetailParser;
import org.ixranex.tour.parser.TourInviteParser;
import org.ixranex.tour.util.LogHelper;

/**
 * 找人伴游
 */
public class TourInviteManager {

    private static TourInviteManager instance;

    /**
     * A getter returns this exact list object. A full reload replaces the reference, while paging
     * appends to it in place.
     */
    private List<TourInvite> tourInvites = new ArrayList<TourInvite>();
    /**
     * Holds the most recent detail result. It is null before any load, after a failed load, or
     * when the parsed item has no id.
     */
    private TourInvite tourInvite;

    private TourInviteManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public synchronized static TourInviteManager getInstance() {
	if (instance == null) {
	    instance = new TourInviteManager();
	}
	return instance;
    }

    /**
     * An empty or null lastTime replaces the cached list. A non-empty value is taken as a request
     * for the next page and merged in. Returns false on a null body or a parse error, leaving the
     * cache as it was.
     */
    public boolean loadInviteList(String lastTime) {
	String url = Constants.getTourInviteListUrl();
	url = Constants.appendUserIdAndKey(url + "&lastTime=" + lastTime);
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	byte[] respBytes = httpClientManager.httpGet(url);
	try {
	    if (respBytes != null) {
		LogHelper.trace("response:" + new String(respBytes, "UTF-8"));
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		TourInviteParser parser = new TourInviteParser(bais);
		List<TourInvite> _tourInvites = parser.getTourInvites();
		if (TextUtils.isEmpty(lastTime)) {
		    this.tourInvites = _tourInvites;// 第一次拉取或者下拉刷新时，直接用全部数据覆盖
		} else {
		    mergerTourInvites(_tourInvites);// 上拉是有lastTime取下一段数据，因有可能交叉重复拉取，需要merger
		}
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Keeps the existing order and appends only items whose id is not already cached. For example,
     * cached A,B plus incoming B,C gives A,B,C.
     */
    private void mergerTourInvites(List<TourInvite> _tourInvites) {
	Map<String, TourInvite> maps = new HashMap<String, TourInvite>();
	for (TourInvite tourInvite : this.tourInvites) {
	    maps.put(tourInvite.getId(), tourInvite);
	}
	for (TourInvite tourInvite : _tourInvites) {
	    if (maps.get(tourInvite.getId()) == null) {
		this.tourInvites.add(tourInvite);
	    }
	}
    }

    public boolean loadInviteDetail(String id) {
	// Cleared before the request, so any failure leaves the getter returning null rather than an
	// old detail.
	tourInvite = null;
	String url = Constants.getTourInviteDetailUrl();
	url = Constants.appendUserIdAndKey(url + "&id=" + id);
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	byte[] respBytes = httpClientManager.httpGet(url);
	if (respBytes != null) {
	    try {
		LogHelper.trace("*** url:" + url);
		LogHelper.trace("*** resp:" + new String(respBytes));
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		TourInviteDetailParser parser = new TourInviteDetailParser(bais);
		tourInvite = parser.getTourInvite();
		// A parsed invite without an id counts as not found. The method still returns true, so
		// callers must null-check getTourInviteDetail.
		if (tourInvite.getId() == null) {
		    tourInvite = null;
		}
		return true;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return false;
    }

    /**
     * The comment text is encoded through RegisterActivity.encodeParam and sent as a form body. A
     * null body or any exception, including a parse failure, returns null.
     */
    public ResultResponse inviteComment(String id, String content, boolean needAuth) {
	String url = Constants.getTourInviteCommentUrl();
	url = Constants.appendUserIdAndKey(url + "&id=" + id);
	System.out.println(url);
	String postContent = "content=" + RegisterActivity.encodeParam(content);
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] postBytes = postContent.getBytes("UTF-8");
	    byte[] respBytes = httpClientManager.httpPost(url, postBytes);
	    if (respBytes != null) {
		// Any body other than the exact "[401]" text goes to the structured parser.
		if (!new String(respBytes).equals("[401]")) {
		    ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		    ResultResponseParser parser = new ResultResponseParser(bais);
		    return parser.getResultResponse();
		} else {
		    // 认证过期，重新获取认证信息
		    if (!needAuth) {
			ResultResponse resultResponse = new ResultResponse();
			resultResponse.setCode("401");
			resultResponse.setMsg("请先登录");
			return resultResponse;
		    } else {
			// The retry passes needAuth as false, so re-authentication happens at most once per
			// call.
			boolean result = MyAuthManager.getInstance().backgroundAuth();
			if (result) {
			    // 认证后重新进行以前的请求
			    return inviteComment(id, content, false);
			} else {
			    ResultResponse resultResponse = new ResultResponse();
			    resultResponse.setCode("401");
			    resultResponse.setMsg("请先登录");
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
     * Sent as a map post, with travelTime and deadline always empty strings and only content set
     * by the caller. The 401 handling and null results match inviteComment.
     */
    public ResultResponse invitePublish(String content, boolean needAuth) {
	String url = Constants.getTourInvitePublishUrl();
	url = Constants.appendUserIdAndKey(url);
	System.out.println(url);
	Map<String, String> postContentMap = new HashMap<String, String>();
	postContentMap.put("travelTime", "");
	postContentMap.put("deadline", "");
	postContentMap.put("content", content);
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.post(url, postContentMap);
	    if (respBytes != null) {
		if (!new String(respBytes).equals("[401]")) {
		    ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		    ResultResponseParser parser = new ResultResponseParser(bais);
		    return parser.getResultResponse();
		} else {
		    // 认证过期，重新获取认证信息
		    if (!needAuth) {
			ResultResponse resultResponse = new ResultResponse();
			resultResponse.setCode("401");
			resultResponse.setMsg("请先登录");
			return resultResponse;
		    } else {
			boolean result = MyAuthManager.getInstance().backgroundAuth();
			if (result) {
			    // 认证后重新进行以前的请求
			    return invitePublish(content, false);
			} else {
			    ResultResponse resultResponse = new ResultResponse();
			    resultResponse.setCode("401");
			    resultResponse.setMsg("请先登录");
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
     * Returns the live cached list, so edits by the caller change the cache.
     */
    public List<TourInvite> getTourInvites() {
	return tourInvites;
    }

    public TourInvite getTourInviteDetail() {
	return tourInvite;
    }

}
