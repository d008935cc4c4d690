/*
 * Stand-in for kankan android-wheel's kankan.wheel.widget.OnWheelChangedListener (the library has
 * no package in any registry). Written from the app's callers: only onChanged is used.
 */
package kankan.wheel.widget;

/**
 * Told whenever the current item of a WheelView changes, during a scroll as well as after
 * setCurrentItem.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the index of the previous current item
	 * @param newValue the index of the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
