/*
 * A seek bar that draws its raw progress number on itself and, while pressed, also shows that
 * number in a popup window above the bar. The popup is opened from onDraw on the first pressed
 * frame, moved and refilled on each later pressed frame, and dismissed by onTouchEvent on finger
 * up or cancel. The paint, popup, its TextView and its background are created once in the
 * constructor and reused on every draw.
 */
package com.app.obd.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.obd.generations.R;

import java.text.NumberFormat;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class mSeekbar extends SeekBar {

	private final Paint paint;
	private final NumberFormat format;
	private TextView percentDisplay;
	private PopupWindow pW;
	private Drawable pwPicture;

	public mSeekbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final float density = this.getResources().getDisplayMetrics().density;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		// The size is scaled by screen density, so a density of 2.0 gives 30 px text.
		this.paint.setTextSize(15 * density);
		this.paint.setColor(0xFFFFFFFF);
		this.paint.setShadowLayer(2, 1.5f, 1.5f, 0xFF000000);

		this.percentDisplay = new TextView(context);
		percentDisplay.setFocusable(false);
		percentDisplay.setTextColor(0xFF000000);
		percentDisplay.setTextSize(15);
		percentDisplay.setGravity(Gravity.CENTER);
		percentDisplay.setPadding(0, 0, 0, 8);

		this.format = NumberFormat.getPercentInstance();

		// The popup height is taken from this drawable's intrinsic height in each update.
		pwPicture = getResources().getDrawable(R.drawable.popwindow_bg);

		pW = new PopupWindow(context);
		pW.setContentView(percentDisplay);
		pW.setBackgroundDrawable(pwPicture);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The popup is shown from onDraw while the bar is pressed and hidden when the
			// finger lifts or the gesture is cancelled.
			if (this.pW != null && this.pW.isShowing()) {
				this.pW.dismiss();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		format.format(getProgress() / 100.0f);
		// The raw progress value, with no scaling to a percentage: progress 42 draws "42" whatever
		// the maximum is.
		final String progressText = String.valueOf(getProgress());

		final int x = getPaddingLeft();
		final int y = getPaddingTop();
		final int offset = this.getThumbOffset();
		canvas.save();
		// Moves the drawing origin to the left padding less the thumb offset, so the text
		// coordinates below are relative to the track start.
		canvas.translate(x - offset, y);
		if (isPressed()) {
			int[] location = new int[2];
			this.getLocationInWindow(location);
			// The popup x position is fixed relative to the bar and does not follow the thumb: a
			// window x of 0, padding 16 and thumb offset 8 give 208. The y position is 10 px above
			// the bar's top.
			int xloatcion = location[0] + 200 + x - offset;
			int yloatcion = location[1] - 10;
			// The popup is shown only once per press, and later pressed frames only move and
			// refill it.
			if (!pW.isShowing()) {
				pW.showAtLocation(this, Gravity.NO_GRAVITY, xloatcion, yloatcion);
			}
			percentDisplay.setText(progressText);
			// The popup is 30 px wide, with its height taken from the background drawable.
			pW.update(xloatcion, yloatcion, 30,
					pwPicture.getIntrinsicHeight());
		}
		float sh = paint.ascent(); 
        float ah = paint.descent() - sh;
        int ThumbWidth = 30;
        int ThumbHeight = 30;
		// Centers the text in a 30 by 30 box whose left edge is at 100 and top at 10. With an
		// ascent of -20 and a descent of 5, ah is 25, so the baseline is 10 + 20 + 2.5 = 32.5.
		canvas.drawText(progressText, 100 + (ThumbWidth - paint.measureText(progressText)) / 2.0f, 10 - sh + (ThumbHeight - ah) / 2, paint);
		// Undoes the translation so later drawing on this canvas uses unshifted coordinates.
		canvas.restore();
	
	}

}
