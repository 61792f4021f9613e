/*
 * Holds one comment on an image: its own id, the commenting user's id, username, photo URL, tag
 * and display name, and the comment text and time. All are plain strings with getters and setters.
 */
package org.ixranex.tour.model;

public class ImageComment {

	/**
	 * The comment's own id, separate from the userId of its author.
	 */
	private String id;
	private String userId;
	private String username;
	private String photoUrl;
	private String tag;
	private String userDisplayName;
	private String content;
	/**
	 * Kept as text; no time format is parsed here.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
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
