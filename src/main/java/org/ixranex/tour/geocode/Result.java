/*
 * Holds one geocode entry's formatted_address; the getter and setter keep the field's underscore
 * name.
 */
package org.ixranex.tour.geocode;

public class Result {

	private String formatted_address;

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}
}
