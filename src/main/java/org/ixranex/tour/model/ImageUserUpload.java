/*
 * One uploaded image inside an ImageDiv, filled by ImageDivParser from the imageId, url and
 * datetime elements. All three stay raw text and are null if their element is absent.
 */
package org.ixranex.tour.model;

public class ImageUserUpload {

	private String imageId;
	private String url;
	private String datetime;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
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
}
