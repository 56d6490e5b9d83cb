/*
 * Callback fired when a WheelView's value moves from oldValue to newValue.
 */
package com.obtevo.app.handler;

import com.obtevo.app.view.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
