/*
 * Plain holder for one scene's list data, where each field is set and read through a matching
 * getter and setter with no checks or conversion. Every field except distance is a string, so
 * prices, phone numbers, opening time and coordinates stay as received text. Unset string fields
 * are null and distance is 0.0 until set.
 */
package org.ixranex.tour.model;

public class SceneInfo {
	
	private String id;
	private String name;
	private String img;
	private String address;
	private String tel;
	private String openTime;
	/**
	 * Kept as one unparsed string, and nothing in this class reads or splits it.
	 */
	private String latlng;
	/**
	 * Prices and their declare texts are strings, so any numeric comparison or formatting is left
	 * to the code that reads them.
	 */
	private String marketPrice;
	private String marketPriceDeclare;
	private String discountPrice;
	private String discountPriceDeclare;
	private String vipPrice;
	private String vipPriceDeclare;
	private String specials;
	/**
	 * The only numeric field; it defaults to 0.0 and this class never computes it.
	 */
	private double distance;
	private String bookTel;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getBookTel() {
		return bookTel;
	}

	public void setBookTel(String bookTel) {
		this.bookTel = bookTel;
	}
}
