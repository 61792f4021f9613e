/*
 * Holds one photo stream entry as filled by ImageItemListParser: id, url, datetime, scene name and
 * location remark as raw text, plus width and height as ints.
 */
package org.ixranex.tour.model;

public class ImageItem {

	private String id;
	private String url;
	private String datetime;
	private String sceneName;
	private String locationRemark;
	/**
	 * Width and height stay 0 when unset or when the parser met a non-numeric value, so a stored 0
	 * can't be told apart from a missing value.
	 */
	private int width;
	private int height;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getLocationRemark() {
		return locationRemark;
	}

	public void setLocationRemark(String locationRemark) {
		this.locationRemark = locationRemark;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
