/*
 * Fetches scenic-spot data from the server and caches it on a singleton for later reads through
 * the getters. getLabelData fills labels and images. getLabelSceneList, getImageSceneList and
 * searchSceneList all overwrite the same sceneInfos list, so the last of them to succeed decides
 * what getSceneInfos returns. getSceneDetail stores one detail. searchScenes and ticketDownload
 * return their results directly instead of caching them, and both also clear the cached detail.
 */
package org.ixranex.tour.manager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.Constants;
import org.ixranex.tour.activity.RegisterActivity;
import org.ixranex.tour.model.SceneDetail;
import org.ixranex.tour.model.SceneImage;
import org.ixranex.tour.model.SceneInfo;
import org.ixranex.tour.model.SceneLabel;
import org.ixranex.tour.model.TourSceneLabel;
import org.ixranex.tour.parser.LocalSceneParser;
import org.ixranex.tour.parser.SceneDetailParser;
import org.ixranex.tour.parser.SceneInfoListParser;
import org.ixranex.tour.parser.TourSceneLabelParser;
import org.ixranex.tour.util.LogHelper;

public class TourSceneInfoManager {

    private static TourSceneInfoManager instance;

    /**
     * Labels and images are replaced together by getLabelData from one parsed object.
     */
    private List<SceneLabel> sceneLabels = new ArrayList<SceneLabel>();
    private List<SceneImage> sceneImages = new ArrayList<SceneImage>();
    /**
     * Shared by three list loaders, so a read reflects whichever of them succeeded last.
     */
    private List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
    private SceneDetail sceneDetail;

    public static TourSceneInfoManager getInstance() {
	if (instance == null) {
	    instance = new TourSceneInfoManager();
	}
	return instance;
    }

    /**
     * The city is appended to the body as is, while searchSceneList encodes both of its
     * parameters. Returns false on a null body or an exception, keeping the old lists.
     */
    public boolean getLabelData(String city) {
	String url = Constants.getLabelUrl();
	url = Constants.appendUserIdAndKey(url);
	System.out.println(url);
	String postContent = "city="+city;
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.httpPost(url, postContent.getBytes("UTF-8"));
	    if (respBytes != null) {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		TourSceneLabelParser parser = new TourSceneLabelParser(bais);
		TourSceneLabel tourSceneLabel = parser.getTourSceneLabel();
		sceneLabels = tourSceneLabel.getSceneLabels();
		sceneImages = tourSceneLabel.getSceneImages();
		// Throws if the parser returned null lists. The catch below turns that into a false
		// result.
		LogHelper.trace("label size:" + sceneLabels.size() + ", image size:" + sceneImages.size());
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Not passed through appendUserIdAndKey. The id goes in the query string and the city in the
     * POST body.
     */
    public boolean getLabelSceneList(String id,String city) {
	String url = Constants.getLabelSceneListUrl();
	url += ("&id=" + id);
	System.out.println(url);
	String postContent = "city="+city;
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.httpPost(url, postContent.getBytes("UTF-8"));
	    if (respBytes != null) {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		SceneInfoListParser parser = new SceneInfoListParser(bais);
		sceneInfos = parser.getSceneInfos();
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Same parsing as getLabelSceneList, but a GET with only the id and no city.
     */
    public boolean getImageSceneList(String id) {
	String url = Constants.getImageSceneListUrl();
	url += ("&id=" + id);
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	byte[] respBytes = httpClientManager.httpGet(url);
	if (respBytes != null) {
	    try {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		SceneInfoListParser parser = new SceneInfoListParser(bais);
		sceneInfos = parser.getSceneInfos();
		return true;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return false;
    }

    public boolean searchSceneList(String searchName,String city) {
	// Reset before the request, so a failed search leaves an empty list instead of the previous
	// results. The other loaders keep their old list on failure.
	sceneInfos = new ArrayList<SceneInfo>();
	String url = Constants.getSearchSceneListUrl();
	String postContent = "searchName=" + RegisterActivity.encodeParam(searchName)+"&city="+RegisterActivity.encodeParam(city);
	LogHelper.trace("postContent:"+postContent);
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.httpPost(url, postContent.getBytes("UTF-8"));
	    if (respBytes != null) {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		SceneInfoListParser parser = new SceneInfoListParser(bais);
		sceneInfos = parser.getSceneInfos();
		return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * The detail is cleared first. A parsed detail without an id becomes null while the method
     * still returns true, so callers must null-check getSceneDetail.
     */
    public boolean getSceneDetail(String id) {
	sceneDetail = null;
	String url = Constants.getSceneDetailUrl();
	url = url + "&id=" + id;
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	byte[] respBytes = httpClientManager.httpGet(url);
	if (respBytes != null) {
	    try {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		SceneDetailParser parser = new SceneDetailParser(bais);
		sceneDetail = parser.getSceneDetail();
		if (sceneDetail.getId() == null) {
		    sceneDetail = null;
		}
		return true;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return false;
    }
    
    /**
     * Returns the parsed list directly without touching sceneInfos. It is null on a null body or
     * an error. Coordinates and distance go in the query, the city in the body.
     */
    public List<SceneInfo> searchScenes(String lat,String lng,String distance,String city){
	List<SceneInfo> list = null;
	sceneDetail = null;
	String url = Constants.getSearchLocalSceneUrl();
	url +=("&lat="+lat+"&lng="+lng+"&distance="+distance);
	String postContent = "city=" + city;
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.httpPost(url, postContent.getBytes("UTF-8"));
	    if (respBytes != null) {
		ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
		LocalSceneParser parser = new LocalSceneParser(bais);
		list = parser.getSceneInfos();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}    
	return list;    
    }
    
    /**
     * Returns the raw reply decoded as UTF-8, or null on failure. The empty POST body carries
     * nothing, since mobile and sceneId travel in the URL.
     */
    public String ticketDownload(String mobile, String sceneId) {
	sceneDetail = null;
	String url = Constants.getTourTicketDownloadUrl();
	url = Constants.appendUserIdAndKey(url + "&mobile=" + mobile + "&sceneId=" + sceneId);
	System.out.println(url);
	HttpClientManager httpClientManager = new HttpClientManager();
	try {
	    byte[] respBytes = httpClientManager.httpPost(url, "".getBytes("UTF-8"));
	    if (respBytes != null) {
		return new String(respBytes, "UTF-8");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    public List<SceneLabel> getSceneLabels() {
	return sceneLabels;
    }

    public List<SceneImage> getSceneImages() {
	return sceneImages;
    }

    public List<SceneInfo> getSceneInfos() {
	return sceneInfos;
    }

    public SceneDetail getSceneDetail() {
	return sceneDetail;
    }

}
