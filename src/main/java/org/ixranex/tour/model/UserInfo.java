/*
 * Holds a user's profile as flat strings: identity, display name, gender, birthday, signature,
 * contact details with their Open fields, two photo fields and a tag. No value is typed or
 * checked, so a birthday or an Open field holds whatever text was stored. Every field is null
 * until set.
 */
package org.ixranex.tour.model;

public class UserInfo {

	private String id;
	private String username;
	private String displayName;
	private String gender;
	private String birthday;
	private String signature;
	private String mobile;
	/**
	 * mobileOpen and emailOpen are stored as text, not boolean, so callers must compare the string
	 * themselves. Setting one never changes the contact value beside it.
	 */
	private String mobileOpen;
	private String email;
	private String emailOpen;
	/**
	 * photo and photoData are two independent fields; setting one leaves the other as it was.
	 */
	private String photo;
	private String photoData;
	private String tag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobileOpen() {
		return mobileOpen;
	}

	public void setMobileOpen(String mobileOpen) {
		this.mobileOpen = mobileOpen;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailOpen() {
		return emailOpen;
	}

	public void setEmailOpen(String emailOpen) {
		this.emailOpen = emailOpen;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoData() {
		return photoData;
	}

	public void setPhotoData(String photoData) {
		this.photoData = photoData;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
