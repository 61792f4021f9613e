/*
 * Holds one day's group of user uploads: a date string and the list of uploads that ImageDivParser
 * appends to.
 */
package org.ixranex.tour.model;

import java.util.ArrayList;
import java.util.List;

public class ImageDiv {

	private String date;
	/**
	 * Starts empty. getImages returns this same list, not a copy, and setImages swaps in the
	 * caller's reference.
	 */
	private List<ImageUserUpload> images = new ArrayList<ImageUserUpload>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<ImageUserUpload> getImages() {
		return images;
	}

	public void setImages(List<ImageUserUpload> images) {
		this.images = images;
	}
}
