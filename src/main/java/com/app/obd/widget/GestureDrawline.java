package com.app.obd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the line through the touched points of a 3x3 grid and builds the gesture code from their
 * indices (0-8, row by row), for example "0125". Point i is centred at column i%3 and row i/3 of
 * blocks blockWidth wide, so hit tests do not depend on the layout pass.
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		/** Edit mode: the code drawn, called on finger up. */
		void onGestureCodeInput(String inputCode);

		/** Verify mode: the code drawn equals the password. */
		void checkedSuccess();

		/** Verify mode: the code drawn differs from the password. */
		void checkedFail();
	}

	private List<View> pointList;
	private List<Integer> selected = new ArrayList<Integer>();
	private int blockWidth;
	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private Paint paint;
	private float moveX, moveY;
	private boolean isDrawing = false;

	public GestureDrawline(Context context, List<View> pointList, int blockWidth,
			boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.pointList = pointList;
		this.blockWidth = blockWidth;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(0x2e, 0x9c, 0xe6));
	}

	private float centerX(int index) {
		return (index % 3) * blockWidth + blockWidth / 2f;
	}

	private float centerY(int index) {
		return (index / 3) * blockWidth + blockWidth / 2f;
	}

	/**
	 * Index of the point within a third of a block from (x, y), or -1.
	 */
	private int pointAt(float x, float y) {
		float radius = blockWidth / 3f;
		for (int i = 0; i < 9; i++) {
			if (Math.abs(x - centerX(i)) < radius && Math.abs(y - centerY(i)) < radius) {
				return i;
			}
		}
		return -1;
	}

	private void selectPoint(float x, float y) {
		int index = pointAt(x, y);
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
			pointList.get(index).setSelected(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearState();
			isDrawing = true;
			selectPoint(moveX, moveY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDrawing) {
				selectPoint(moveX, moveY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isDrawing) {
				break;
			}
			selectPoint(moveX, moveY);
			isDrawing = false;
			// A touch that hit no point is ignored.
			if (selected.isEmpty()) {
				break;
			}
			StringBuilder code = new StringBuilder();
			for (Integer i : selected) {
				code.append(i);
			}
			if (isVerify) {
				if (code.toString().equals(passWord)) {
					callBack.checkedSuccess();
				} else {
					callBack.checkedFail();
				}
			} else {
				callBack.onGestureCodeInput(code.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Drops the drawn line and unselects every point.
	 */
	public void clearState() {
		selected.clear();
		isDrawing = false;
		for (View point : pointList) {
			point.setSelected(false);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
		}
		// While the finger is down the line follows it from the last point.
		if (isDrawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), moveX, moveY, paint);
		}
	}
}
