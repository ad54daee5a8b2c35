/*
 * Stand-in for the WheelView of the kankan "android-wheel" library, which no registry serves;
 * written from the app's callers. A vertical picker: it shows the adapter's items around the
 * current one (setVisibleItems rows, the current one in the middle), turns by dragging and
 * flinging, comes to rest on the nearest item and tells its scrolling listeners when a turn
 * starts and ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private static final int FRAME_MS = 16;
	private static final int JUSTIFY_MS = 200;
	private static final int TURN_MS = 400;

	private ArrayWheelAdapter<?> mAdapter;
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** How far the wheel has turned past the current item, in px (positive: towards the next). */
	private float mOffset;

	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private boolean mScrolling;
	private boolean mJustifying;
	private final Scroller mScroller;
	private int mLastScrollY;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VelocityTracker mVelocityTracker;
	private float mLastTouchY;
	private final Paint mLinePaint = new Paint();

	private final Runnable mAnimator = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				boolean atEnd = turnBy(y - mLastScrollY);
				mLastScrollY = y;
				invalidate();
				if (!atEnd && !mScroller.isFinished()) {
					mHandler.postDelayed(this, FRAME_MS);
					return;
				}
				mScroller.forceFinished(true);
			}
			if (!mJustifying && Math.abs(mOffset) >= 1) {
				justify();
			} else {
				finishTurn();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Takes only this package's ArrayWheelAdapter, whereas the library's setViewAdapter accepts
	 * any WheelViewAdapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mItemViews.clear();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Animated, the wheel turns to the item as if turned by hand, telling its listeners. */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count > 0) {
			// Clamps an out-of-range index to the first or last item. The library's non-cyclic
			// WheelView ignores such an index instead, and with no items it changes nothing, while
			// here the index is still stored.
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (animated && count > 0) {
			startTurn();
			mJustifying = true;
			animateBy(Math.round((index - mCurrentItem) * getItemHeight() - mOffset), TURN_MS);
		} else {
			stopAnimation();
			mCurrentItem = index;
			mOffset = 0;
			invalidate();
		}
	}

	/**
	 * Only scrolling listeners exist here. The library also has changing and clicking listeners,
	 * so in this stub nothing is told when the current item changes.
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = mItemViews.get(index);
		if (view == null) {
			view = mAdapter.getItem(index);
			mItemViews.put(index, view);
		}
		return view;
	}

	/** The first item's view, measured at its own size; null without items. */
	private View measureFirstItem() {
		if (getItemsCount() == 0) {
			return null;
		}
		View view = getItemView(0);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view;
	}

	/** One row: the height split into the visible rows, or an item's own height before layout. */
	private int getItemHeight() {
		if (getHeight() > 0) {
			return Math.max(1, getHeight() / mVisibleItems);
		}
		View first = measureFirstItem();
		return first == null ? 1 : Math.max(1, first.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View first = measureFirstItem();
		int width = Math.max(getSuggestedMinimumWidth(), first == null ? 0 : first.getMeasuredWidth());
		int height = first == null ? 0 : first.getMeasuredHeight() * mVisibleItems;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int width = getWidth();
		int centerTop = (getHeight() - itemHeight) / 2;
		int half = mVisibleItems / 2 + 1;
		for (int i = Math.max(0, mCurrentItem - half); i <= Math.min(count - 1, mCurrentItem + half); i++) {
			View view = getItemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + (i - mCurrentItem) * itemHeight - mOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the chosen row
		canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			mLastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastTouchY - event.getY();
			if (dy != 0) {
				startTurn();
				turnBy(dy);
				mLastTouchY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mScrolling) {
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					mJustifying = false;
					mLastScrollY = 0;
					mScroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					mHandler.post(mAnimator);
				} else {
					justify();
				}
			}
			break;
		}
		return true;
	}

	/** Turns the wheel by dy px; true when it stopped at the first or the last item. */
	private boolean turnBy(float dy) {
		int itemHeight = getItemHeight();
		int last = getItemsCount() - 1;
		mOffset += dy;
		while (mOffset > itemHeight / 2f && mCurrentItem < last) {
			mCurrentItem++;
			mOffset -= itemHeight;
		}
		while (mOffset < -itemHeight / 2f && mCurrentItem > 0) {
			mCurrentItem--;
			mOffset += itemHeight;
		}
		// The ends always stop the wheel here. The library can make the wheel cyclic, which this
		// stub cannot.
		if ((mCurrentItem >= last && mOffset > 0) || (mCurrentItem <= 0 && mOffset < 0)) {
			mOffset = 0;
			return true;
		}
		return false;
	}

	private void startTurn() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Brings the wheel to rest on the nearest item. */
	private void justify() {
		if (Math.abs(mOffset) < 1) {
			finishTurn();
			return;
		}
		mJustifying = true;
		animateBy(Math.round(-mOffset), JUSTIFY_MS);
	}

	private void animateBy(int dy, int duration) {
		stopAnimation();
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, dy, duration);
		mHandler.post(mAnimator);
	}

	private void stopAnimation() {
		mHandler.removeCallbacks(mAnimator);
		mScroller.forceFinished(true);
	}

	private void finishTurn() {
		mOffset = 0;
		mJustifying = false;
		invalidate();
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
