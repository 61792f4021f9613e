/*
 * Waterfall tile that stores the item it shows and its column, and handles its own taps by
 * starting ImageDetailActivity for that item.
 */
package org.ixranex.tour.flow;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.ixranex.tour.activity.ImageDetailActivity;
import org.ixranex.tour.model.ImageItem;

/**
 * The ImageView of one waterfall tile. It holds its item and column; a tap opens the item's
 * ImageDetailActivity, which reads the image id from the String extra "id".
 */
public class FlowView extends ImageView implements View.OnClickListener {

	/**
	 * Must be set before the tile can be tapped, since onClick reads its id.
	 */
	private ImageItem imageItem;
	private int columnIndex;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself as its own click listener, so every tile opens its detail on a tap with
		// no extra wiring.
		setOnClickListener(this);
	}

	public void setImageItem(ImageItem imageItem) {
		this.imageItem = imageItem;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), ImageDetailActivity.class);
		intent.putExtra("id", imageItem.getId());
		getContext().startActivity(intent);
	}
}
