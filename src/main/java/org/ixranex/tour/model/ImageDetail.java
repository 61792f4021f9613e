/*
 * Holds the detail of one image: its id, URL and size, location and remarks, scene, uploader
 * fields, counters, and the lists of comments and approvals. All fields are set one by one through
 * setters, and nothing here checks that the fields agree with each other.
 */
package org.ixranex.tour.model;

import java.util.ArrayList;
import java.util.List;

public class ImageDetail {

	private String imageId;
	private String url;
	private String location;
	private String locationRemark;
	private String remark;
	private String createTime;
	/**
	 * Kept as a string; no values are defined or checked here.
	 */
	private String myApprove;
	/**
	 * A string, while approveCount and commentCount are ints, so callers parse it themselves if
	 * they need a number.
	 */
	private String readCount;
	private String sceneId;
	private String sceneName;
	private String userId;
	private String username;
	private String photoUrl;
	private String tag;
	private String userDisplayName;
	/**
	 * width and height stay 0 when never set.
	 */
	private int width;
	private int height;
	/**
	 * Stored counts that nothing ties to the size of approves or comments; a page of comments can
	 * be shorter than commentCount.
	 */
	private int approveCount;
	private int commentCount;
	/**
	 * Both lists start empty, so their getters return null only after a setter was given null.
	 */
	private List<ImageComment> comments = new ArrayList<ImageComment>();
	private List<ImageApprove> approves = new ArrayList<ImageApprove>();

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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationRemark() {
		return locationRemark;
	}

	public void setLocationRemark(String locationRemark) {
		this.locationRemark = locationRemark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMyApprove() {
		return myApprove;
	}

	public void setMyApprove(String myApprove) {
		this.myApprove = myApprove;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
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

	public int getApproveCount() {
		return approveCount;
	}

	public void setApproveCount(int approveCount) {
		this.approveCount = approveCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Returns the live list, so adding to it changes this object.
	 */
	public List<ImageComment> getComments() {
		return comments;
	}

	/**
	 * Stores the given list as-is, without copying it.
	 */
	public void setComments(List<ImageComment> comments) {
		this.comments = comments;
	}

	public List<ImageApprove> getApproves() {
		return approves;
	}

	public void setApproves(List<ImageApprove> approves) {
		this.approves = approves;
	}
}
