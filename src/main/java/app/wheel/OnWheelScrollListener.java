/*
 * Callbacks for a WheelView when scrolling starts and when it finishes.
 */
package app.wheel;

import com.syveria.smartmirror.customview.wheelview.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
