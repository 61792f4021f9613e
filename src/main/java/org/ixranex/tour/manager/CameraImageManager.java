/*
 * Singleton client for the camera image service. Each call builds a URL, passes it through
 * Constants.appendUserIdAndKey, and sends a GET, form POST or multipart POST through a fresh
 * HttpClientManager. The reply is then parsed with a matching parser. The three load methods store
 * their parsed result in fields and return success as a boolean, so callers must run a load method
 * first and then read the matching getter. The approve, unapprove, comment and upload calls
 * instead return the parsed ResultResponse directly, or null when no body came back or parsing
 * threw.
 */
package org.ixranex.tour.manager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixranex.tour.Constants;
import org.ixranex.tour.activity.RegisterActivity;
import org.ixranex.tour.model.FormFile;
import org.ixranex.tour.model.ImageDetail;
import org.ixranex.tour.model.ImageDiv;
import org.ixranex.tour.model.ImageItem;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.parser.ImageDetailParser;
import org.ixranex.tour.parser.ImageDivParser;
import org.ixranex.tour.parser.ImageItemListParser;
import org.ixranex.tour.parser.ResultResponseParser;
import org.ixranex.tour.util.IDGenerator;
import org.ixranex.tour.util.LogHelper;

public class CameraImageManager {

	private static CameraImageManager instance = null;
	/**
	 * Holds the last list read by loadImageList. It starts empty and is left unchanged when a load
	 * fails, so the getter may return data from an earlier call.
	 */
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * Null until a detail load succeeds with an image ID. It is cleared at the start of both
	 * loadImageDetail and loadUserImages.
	 */
	private ImageDetail imageDetail;
	/**
	 * Holds the last result of loadUserImages and keeps the previous call's data on failure.
	 */
	private List<ImageDiv> imageDivs = new ArrayList<ImageDiv>();
	
	public CameraImageManager() {
		
	}
	
	public static CameraImageManager getInstance() {
		if(instance == null) {
			instance = new CameraImageManager();
		}
		return instance;
	}
	
	public boolean loadImageList(String lastTime) {
		String url = Constants.getCameraImageListUrl();
		// This base URL gets its first query parameter with "?". The other calls append with "&",
		// relying on a query already present in their base URLs.
		url += "?lastTime=" + lastTime;
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		HttpClientManager httpClientManager = new HttpClientManager();
		byte[] respBytes = httpClientManager.httpGet(url);
		if(respBytes != null) {
			try {
				LogHelper.trace("response:" + new String(respBytes, "UTF-8"));
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ImageItemListParser parser = new ImageItemListParser(bais);
				this.imageItems = parser.getImageItems();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean loadImageDetail(String id) {
		// Cleared first so that a failed request or parse leaves getImageDetail returning null
		// rather than an earlier image.
		this.imageDetail = null;
		String url = Constants.getCameraImageDetailUrl();
		url += "&imageId=" + id;
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		HttpClientManager httpClientManager = new HttpClientManager();
		byte[] respBytes = httpClientManager.httpGet(url);
		if(respBytes != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ImageDetailParser parser = new ImageDetailParser(bais);
				this.imageDetail = parser.getImageDetail();
				LogHelper.trace("sceneId=" + imageDetail.getSceneId() + ", sceneName=" + imageDetail.getSceneName());
				// A parsed reply without an image ID still counts as success: the method returns
				// true while getImageDetail returns null, so callers must check both.
				if(this.imageDetail.getImageId() == null) {
					this.imageDetail = null;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns the server's parsed verdict, or null when no body arrived or parsing threw.
	 * imageUnApprove behaves the same against its own URL.
	 */
	public ResultResponse imageApprove(String id) {
		String url = Constants.getCameraImageApproveUrl();
		url += "&imageId=" + id;
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		HttpClientManager httpClientManager = new HttpClientManager();
		byte[] respBytes = httpClientManager.httpGet(url);
		if(respBytes != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ResultResponseParser parser = new ResultResponseParser(bais);
				return parser.getResultResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public ResultResponse imageUnApprove(String id) {
		String url = Constants.getCameraImageUnapproveUrl();
		url += "&imageId=" + id;
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		HttpClientManager httpClientManager = new HttpClientManager();
		byte[] respBytes = httpClientManager.httpGet(url);
		if(respBytes != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ResultResponseParser parser = new ResultResponseParser(bais);
				return parser.getResultResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public ResultResponse imageComment(String id, String content) {
		String url = Constants.getCameraImageCommentUrl();
		url += "&imageId=" + id;
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		// The comment text goes in the form body, URL-encoded by RegisterActivity.encodeParam and
		// sent as UTF-8 bytes, while the image ID stays in the query string.
		String postContent = "content=" + RegisterActivity.encodeParam(content);
		HttpClientManager httpClientManager = new HttpClientManager();
		try {
			byte[] respBytes = httpClientManager.httpPost(url, postContent.getBytes("UTF-8"));
			if(respBytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ResultResponseParser parser = new ResultResponseParser(bais);
				return parser.getResultResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ResultResponse imageUpload(String sceneId, String location, String locationRemark, String remark, InputStream input) {
		String url = Constants.getCameraImageUploadUrl();
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		
		// post parameters
		Map<String, String> postContentMap = new HashMap<String, String>();
		postContentMap.put("sceneId", sceneId);
		postContentMap.put("location", location);
		postContentMap.put("locationRemark", locationRemark);
		postContentMap.put("remark", remark);
		
		// file parameter
		String genId = IDGenerator.getIDByCurrentTime(20);
		// The file part is named "image", typed image/jpg, and given a time-based generated name
		// plus ".jpg". The four text fields travel alongside it in the same multipart body.
		FormFile formfile = new FormFile(genId + ".jpg", input, "image", "image/jpg");
		
		HttpClientManager httpClientManager = new HttpClientManager();
		try {
			byte[] respBytes = httpClientManager.post(url, postContentMap, formfile);
			
			if(respBytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ResultResponseParser parser = new ResultResponseParser(bais);
				return parser.getResultResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends the same request as the stream overload, but takes the file content from an in-memory
	 * byte array.
	 */
	public ResultResponse imageUpload(String sceneId, String location, String locationRemark, String remark, byte[] data) {
		String url = Constants.getCameraImageUploadUrl();
		url = Constants.appendUserIdAndKey(url);
		LogHelper.trace("imageUpload url:" + url);
		
		// post parameters
		Map<String, String> postContentMap = new HashMap<String, String>();
		postContentMap.put("sceneId", sceneId);
		postContentMap.put("location", location);
		postContentMap.put("locationRemark", locationRemark);
		postContentMap.put("remark", remark);
		
		// file parameter
		String genId = IDGenerator.getIDByCurrentTime(20);
		FormFile formfile = new FormFile(genId + ".jpg", data, "image", "image/jpg");
		
		HttpClientManager httpClientManager = new HttpClientManager();
		try {
			byte[] respBytes = httpClientManager.post(url, postContentMap, formfile);
			
			if(respBytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ResultResponseParser parser = new ResultResponseParser(bais);
				return parser.getResultResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean loadUserImages(String id, String lastTime) {
		// Also clears any loaded image detail, so getImageDetail returns null until
		// loadImageDetail runs again.
		this.imageDetail = null;
		String url = Constants.getCameraImageUserImagesUrl();
		url += "&id=" + id + "&lastTime=" + lastTime;
		url = Constants.appendUserIdAndKey(url);
		System.out.println(url);
		HttpClientManager httpClientManager = new HttpClientManager();
		byte[] respBytes = httpClientManager.httpGet(url);
		if(respBytes != null) {
			try {
				LogHelper.trace("resp:" + new String(respBytes));
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				ImageDivParser parser = new ImageDivParser(bais);
				this.imageDivs = parser.getImageDivs();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public List<ImageItem> getImageItems() {
		return imageItems;
	}
	
	public ImageDetail getImageDetail() {
		return imageDetail;
	}
	
	public List<ImageDiv> getImageDivs() {
		return imageDivs;
	}
}
