/*
 * Touch handling follows one row from finger down. A mostly horizontal drag past the touch slop
 * becomes a slide that the list takes over; on finger up, a leftward slide opens that row's delete
 * view and a rightward one closes it. mOpenPosition alone records which row is open, and
 * applyDelete reapplies it to the visible rows after each change and each layout, because reused
 * row views would otherwise keep the wrong visibility.
 */
package com.app.obd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.obd.generations.R;

/**
 * A ListView whose rows show their R.id.delete view when swiped left; a swipe right or a tap
 * elsewhere hides it again.
 */
public class SlideListView extends ListView {

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The adapter position under the first touch; INVALID_POSITION, when the touch is below the
	 * last row, blocks any slide.
	 */
	private int mDownPosition = INVALID_POSITION;
	private int mOpenPosition = INVALID_POSITION;
	private boolean mSliding;
	/**
	 * Set when a down only closed the open row, so the rest of that gesture is consumed and fires
	 * no click.
	 */
	private boolean mSwallow;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * False while a row is being swiped or shows its delete view.
	 */
	public boolean canClick() {
		return !mSliding && mOpenPosition == INVALID_POSITION;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter closes the open row, since its position would point at different data.
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSliding = false;
			mSwallow = false;
			// A touch on the open delete view itself passes through, so that view can receive its
			// click.
			if (mOpenPosition != INVALID_POSITION && !isOnOpenDelete(ev)) {
				showDelete(INVALID_POSITION);
				mSwallow = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSlide(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mSwallow) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		// When a slide starts here, the list is sent a cancel so it drops its pressed state and
		// any pending click.
		if (!mSliding && action == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		if (mSliding) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				float dx = ev.getX() - mDownX;
				// With a slop of 8, a down at x 300 and an up at x 250 give dx -50 and open the
				// row; a cancel never opens a row, but a rightward dx past the slop still closes
				// one.
				if (action == MotionEvent.ACTION_UP && dx < -mTouchSlop) {
					showDelete(mDownPosition);
				} else if (dx > mTouchSlop) {
					showDelete(INVALID_POSITION);
				}
				mSliding = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		applyDelete();
	}

	private boolean startSlide(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (mDownPosition != INVALID_POSITION && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mSliding = true;
		}
		return mSliding;
	}

	private boolean isOnOpenDelete(MotionEvent ev) {
		// An open row that has scrolled out of view has no child, so the touch counts as a miss
		// and the row closes.
		View row = getChildAt(mOpenPosition - getFirstVisiblePosition());
		View delete = row == null ? null : row.findViewById(R.id.delete);
		if (delete == null || delete.getVisibility() != VISIBLE) {
			return false;
		}
		int[] list = new int[2];
		int[] del = new int[2];
		getLocationOnScreen(list);
		delete.getLocationOnScreen(del);
		// Screen coordinates are used for both views, since the delete view may sit deep inside
		// the row.
		float x = ev.getX() + list[0] - del[0];
		float y = ev.getY() + list[1] - del[1];
		return x >= 0 && y >= 0 && x < delete.getWidth() && y < delete.getHeight();
	}

	private void showDelete(int position) {
		mOpenPosition = position;
		applyDelete();
	}

	private void applyDelete() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View delete = getChildAt(i).findViewById(R.id.delete);
			if (delete != null) {
				delete.setVisibility(first + i == mOpenPosition ? VISIBLE : GONE);
			}
		}
	}
}
