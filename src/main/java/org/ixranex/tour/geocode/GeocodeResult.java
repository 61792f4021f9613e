/*
 * Holder for a geocode reply: a list of Result entries, null until set.
 */
package org.ixranex.tour.geocode;

import java.util.List;

public class GeocodeResult {

	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}
}
