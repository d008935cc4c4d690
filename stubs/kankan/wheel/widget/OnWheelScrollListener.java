/*
 * Stand-in for kankan android-wheel's kankan.wheel.widget.OnWheelScrollListener (the library has
 * no package in any registry). Written from the app's callers.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts moving a WheelView (drag, fling or tap) and when the wheel has come to
 * rest on its new current item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
