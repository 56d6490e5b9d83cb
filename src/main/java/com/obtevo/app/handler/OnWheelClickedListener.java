/*
 * Callback fired when an item of a WheelView is clicked, given by its index.
 */
package com.obtevo.app.handler;

import com.obtevo.app.view.WheelView;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
