/*
 * One invite with its author details, text and comments, as filled by TourInviteParser; every
 * scalar value is kept as raw text.
 */
package org.ixranex.tour.model;

import java.util.ArrayList;
import java.util.List;

public class TourInvite {

	private String id;
	private String userId;
	private String displayName;
	private String username;
	/**
	 * A string copied from the reply, not counted from comments, so it need not equal
	 * comments.size(). For example, a reply may report 12 while carrying only 3 comment elements.
	 */
	private String commentCount;
	private String content;
	private String createTime;
	private String tag;
	private String userImg;
	/**
	 * Starts empty, so it is non-null by default. The parser appends each comment element here in
	 * document order, and setComments replaces the reference without copying.
	 */
	private List<InviteComment> comments = new ArrayList<InviteComment>();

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

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public List<InviteComment> getComments() {
		return comments;
	}

	public void setComments(List<InviteComment> comments) {
		this.comments = comments;
	}
}
