/*
 * Callback that passes a WheelView with its old and new values.
 */
package app.wheel;

import com.syveria.smartmirror.customview.wheelview.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
