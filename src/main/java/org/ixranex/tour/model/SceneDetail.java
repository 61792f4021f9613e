/*
 * Holds the full description of one scene as flat strings plus a list of image strings. Every
 * value, including the position and the prices, is stored as text, so nothing here validates or
 * converts it; callers that need numbers must parse them and handle failure themselves. The id,
 * name, address, tel, openTime, latlng, price, specials and bookTel fields use the same names as
 * the leaves SceneInfoListParser reads into SceneInfo.
 */
package org.ixranex.tour.model;

import java.util.ArrayList;
import java.util.List;

public class SceneDetail {

	private String id;
	private String name;
	private String abbr;
	private String province;
	private String city;
	private String zone;
	private String address;
	private String tel;
	private String openTime;
	/**
	 * Kept under the name websize; it is a plain string with no format check.
	 */
	private String websize;
	/**
	 * One string for the whole position; it is not split into separate parts here.
	 */
	private String latlng;
	/**
	 * Each price comes with a matching Declare text (market, discount, vip). The two fields of a
	 * pair are set independently, so a price may have no declaration, or a declaration no price.
	 */
	private String marketPrice;
	private String marketPriceDeclare;
	private String discountPrice;
	private String discountPriceDeclare;
	private String vipPrice;
	private String vipPriceDeclare;
	/**
	 * specials, features, tourRecommend and traffic are free text with no length or format rule
	 * enforced here.
	 */
	private String specials;
	private String features;
	private String tourRecommend;
	private String traffic;
	private String freeCarline;
	private String viewType;
	private String viewClass;
	private String topic;
	private String bookTel;
	/**
	 * Starts as an empty list, so a scene with no images gives an empty list rather than null.
	 * setImgs swaps in the caller's list reference without copying, and it may set null.
	 */
	private List<String> imgs = new ArrayList<String>();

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

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getWebsize() {
		return websize;
	}

	public void setWebsize(String websize) {
		this.websize = websize;
	}

	public String getLatlng() {
		return latlng;
	}

	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getMarketPriceDeclare() {
		return marketPriceDeclare;
	}

	public void setMarketPriceDeclare(String marketPriceDeclare) {
		this.marketPriceDeclare = marketPriceDeclare;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getDiscountPriceDeclare() {
		return discountPriceDeclare;
	}

	public void setDiscountPriceDeclare(String discountPriceDeclare) {
		this.discountPriceDeclare = discountPriceDeclare;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public String getVipPriceDeclare() {
		return vipPriceDeclare;
	}

	public void setVipPriceDeclare(String vipPriceDeclare) {
		this.vipPriceDeclare = vipPriceDeclare;
	}

	public String getSpecials() {
		return specials;
	}

	public void setSpecials(String specials) {
		this.specials = specials;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getTourRecommend() {
		return tourRecommend;
	}

	public void setTourRecommend(String tourRecommend) {
		this.tourRecommend = tourRecommend;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getFreeCarline() {
		return freeCarline;
	}

	public void setFreeCarline(String freeCarline) {
		this.freeCarline = freeCarline;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getViewClass() {
		return viewClass;
	}

	public void setViewClass(String viewClass) {
		this.viewClass = viewClass;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getBookTel() {
		return bookTel;
	}

	public void setBookTel(String bookTel) {
		this.bookTel = bookTel;
	}

	/**
	 * Returns the live list, so adding to it changes this scene's images directly.
	 */
	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}
}
