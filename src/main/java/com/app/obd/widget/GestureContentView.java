package com.app.obd.widget;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.obd.generations.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Square 3x3 gesture pad as wide as the screen: nine point views under a GestureDrawline. Every
 * touch on this view goes to the drawline, so touch coordinates are relative to this view.
 */
public class GestureContentView extends ViewGroup {

	private int blockWidth;
	private List<View> pointList = new ArrayList<View>();
	private GestureDrawline gestureDrawline;
	private Handler mHandler = new Handler();

	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			gestureDrawline.clearState();
		}
	};

	/**
	 * isVerify true compares each gesture with passWord and reports checkedSuccess or
	 * checkedFail; false reports the drawn code through onGestureCodeInput.
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		blockWidth = getResources().getDisplayMetrics().widthPixels / 3;
		for (int i = 0; i < 9; i++) {
			ImageView point = new ImageView(context);
			point.setBackgroundResource(R.drawable.gesture_point_bg);
			pointList.add(point);
			addView(point);
		}
		gestureDrawline = new GestureDrawline(context, pointList, blockWidth, isVerify,
				passWord, callBack);
		addView(gestureDrawline);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = blockWidth * 3;
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pointSize = blockWidth / 3;
		for (int i = 0; i < pointList.size(); i++) {
			int left = (i % 3) * blockWidth + (blockWidth - pointSize) / 2;
			int top = (i / 3) * blockWidth + (blockWidth - pointSize) / 2;
			View point = pointList.get(i);
			point.measure(MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY));
			point.layout(left, top, left + pointSize, top + pointSize);
		}
		int size = blockWidth * 3;
		gestureDrawline.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		gestureDrawline.layout(0, 0, size, size);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new touch cancels a clear still waiting from the last gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mHandler.removeCallbacks(clearRunnable);
		}
		return gestureDrawline.onTouchEvent(event);
	}

	/**
	 * Adds this pad to parent, sized to the square.
	 */
	public void setParentView(ViewGroup parent) {
		int size = blockWidth * 3;
		parent.addView(this, new ViewGroup.LayoutParams(size, size));
	}

	/**
	 * Clears the drawn gesture after delayMs, so a result can stay visible for a moment.
	 */
	public void clearDrawlineState(long delayMs) {
		mHandler.removeCallbacks(clearRunnable);
		mHandler.postDelayed(clearRunnable, delayMs);
	}
}
