/*
 * One comment under a TourInvite, filled by TourInviteParser while it is inside a comment element.
 * userId, displayName, username, content, tag and userImg come from element names shared with the
 * invite, while time is read only into comments.
 */
package org.ixranex.tour.model;

public class InviteComment {

	/**
	 * TourInviteParser never sets index, so parsed comments keep 0 here unless a caller assigns
	 * it.
	 */
	private int index;
	private String userId;
	private String tag;
	private String userImg;
	private String displayName;
	private String username;
	private String content;
	/**
	 * Raw text of the time element; it is not parsed into a date.
	 */
	private String time;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
