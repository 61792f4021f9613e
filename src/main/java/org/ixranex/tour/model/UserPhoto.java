/*
 * Links a numeric photo id to a userId and a tag. The id is a long that reads 0 until set, while
 * the other two are null until set.
 */
package org.ixranex.tour.model;

public class UserPhoto {

	private long id;
	private String userId;
	private String tag;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
