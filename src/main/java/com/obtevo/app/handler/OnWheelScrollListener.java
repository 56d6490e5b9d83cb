/*
 * Callback pair that brackets a WheelView's scrolling, one call at its start and one at its
 * finish.
 */
package com.obtevo.app.handler;

import com.obtevo.app.view.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
