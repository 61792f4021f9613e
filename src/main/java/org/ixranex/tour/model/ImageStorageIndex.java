/*
 * Pairs a column number and an index with an Android View, so one object carries both numbers and
 * the View reference.
 */
package org.ixranex.tour.model;

import android.view.View;

public class ImageStorageIndex {

	private int column;
	private int index;
	/**
	 * Holds a live View reference, so whoever keeps this object also keeps that View reachable.
	 */
	private View view;

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
