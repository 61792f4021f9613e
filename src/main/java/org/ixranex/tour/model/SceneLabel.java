/*
 * A label read by TourSceneLabelParser: id and name as text, and recommend as an int that is 0
 * when absent or non-numeric.
 */
package org.ixranex.tour.model;

public class SceneLabel {

	private String id;
	private String name;
	private int recommend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
}
