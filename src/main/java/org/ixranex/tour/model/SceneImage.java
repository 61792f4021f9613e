/*
 * An image from a city's labels reply: an id and a src string, both filled by
 * TourSceneLabelParser.
 */
package org.ixranex.tour.model;

public class SceneImage {

	private String id;
	private String src;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
