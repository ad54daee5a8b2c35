/*
 * Stand-in for the OnWheelScrollListener of the kankan "android-wheel" library, which no registry
 * serves; written from the app's callers. Told when a turn of a WheelView starts and ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	/** A turn starts: a drag, a fling or an animated setCurrentItem. */
	void onScrollingStarted(WheelView wheel);

	/** The turn has come to rest on getCurrentItem(). */
	void onScrollingFinished(WheelView wheel);
}
