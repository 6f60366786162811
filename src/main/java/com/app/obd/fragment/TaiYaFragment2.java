/*
 * Shows four tire slots that the user can rearrange by dragging while the screen is unlocked;
 * dropping one slot on another swaps their places and tags, and locking again saves the new order.
 * Each slot's tag holds one entry of a comma-separated position string, kept in TjbApp.taiyaModel
 * and in TaiYaTable under Constants.CAR_ID. init splits that string into the tags in front-left,
 * front-right, back-left, back-right order, and onClick joins the tags back in the same order
 * before calling update, which falls back to insert when no row changed. onTouch records where a
 * drag starts, moves the view with layout, and on release either swaps it with another slot or
 * slides it back.
 */
package com.app.obd.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.obd.app.TjbApp;
import com.app.obd.control.DatabaseSQL;
import com.app.obd.db.OBD_URL;
import com.app.obd.db.TaiYaTable;
import com.app.obd.generations.R;
import com.app.obd.mode.TableMode;
import com.app.obd.mode.TaiYaMode;
import com.app.obd.model.TaiYaModel;
import com.app.obd.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaiYaFragment2 extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private Activity mActivity;
	private View mView;
	private ImageView mImgLock, mImgLuntaiFrontLeft, mImgLuntaiFrontRight,
			mImgLuntaiBackLeft, mImgLuntaiBackRight;
	private TextView tvTaiYaSave;
	private RelativeLayout mRlLuntaiFrontLeft, mRlLuntaiFrontRight,
			mRlLuntaiBackLeft, mRlLuntaiBackRight;
	private TextView tvfront_left, tvfront_right, tvback_left, tvback_right;//轮胎的序号
	/**
	 * Starts locked; while true, onTouch declines every touch, so dragging only works after the
	 * lock image has been clicked.
	 */
	private boolean isLock = true;
	private List<RelativeLayout> mViewList;
	/**
	 * Shared scratch array that each getLocationOnScreen call overwrites, so read its values
	 * before the next such call.
	 */
	private int[] location = new int[2];

	/**
	 * Raw screen position of the previous touch event; it is reset after each move so that deltas
	 * stay incremental.
	 */
	private int startX;
	private int startY;
	/**
	 * Screen position of the dragged slot at ACTION_DOWN, used to send it back or to place the
	 * slot it swaps with.
	 */
	private int x, y;
	/**
	 * Screen origin of the fragment's root view, taken on the first touch while both values are 0;
	 * subtracting it turns screen coordinates into the layout coordinates that layout() expects.
	 */
	private int parentt = 0;
	private int parentl = 0;
	/**
	 * Length of the slide animations, in milliseconds.
	 */
	private int aniDuration = 1000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_taiya2, container, false);
		mImgLock = (ImageView) mView.findViewById(R.id.img_lock);
		mImgLuntaiFrontLeft = (ImageView) mView
				.findViewById(R.id.img_luntai_front_left);
		mImgLuntaiFrontRight = (ImageView) mView
				.findViewById(R.id.img_luntai_front_right);
		mImgLuntaiBackLeft = (ImageView) mView
				.findViewById(R.id.img_luntai_back_left);
		mImgLuntaiBackRight = (ImageView) mView
				.findViewById(R.id.img_luntai_back_right);
		tvTaiYaSave = (TextView) mView.findViewById(R.id.tvTaiYaSaveId);
		mRlLuntaiFrontLeft = (RelativeLayout) mView
				.findViewById(R.id.rl_luntai_front_leftId);
		mRlLuntaiFrontRight = (RelativeLayout) mView
				.findViewById(R.id.rl_luntai_front_rightId);
		mRlLuntaiBackLeft = (RelativeLayout) mView
				.findViewById(R.id.rl_luntai_back_leftId);
		mRlLuntaiBackRight = (RelativeLayout) mView
				.findViewById(R.id.rl_luntai_back_rightId);
		tvfront_left = (TextView) mView.findViewById(R.id.tvfront_leftId);
		tvfront_right = (TextView) mView.findViewById(R.id.tvfront_rightId);
		tvback_left = (TextView) mView.findViewById(R.id.tvback_leftId);
		tvback_right = (TextView) mView.findViewById(R.id.tvback_rightId);
		init();
		setListener();
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume returns to the locked state without saving, which hides the labels and stops
		// any running slide.
		lock();
	}

	private void init() {
		if (TjbApp.taiyaModel == null) {
			TjbApp.taiyaModel = new TaiYaModel();
		}
		// Read back from TaiYaTable, which gives the column's default when the car has no row.
		if (TextUtils.isEmpty(TjbApp.taiyaModel.getTaiYaPosition())) {
			TjbApp.taiyaModel.setTaiYaPosition(select(Constants.CAR_ID));
		}
		// If the string has fewer than four entries, the out-of-range index is caught; for "1,5"
		// only the two front slots get tags.
		try {
			String taiPosition[] = TjbApp.taiyaModel.getTaiYaPosition().split(
					",");
			mRlLuntaiFrontLeft.setTag(taiPosition[0]);
			mRlLuntaiFrontRight.setTag(taiPosition[1]);
			mRlLuntaiBackLeft.setTag(taiPosition[2]);
			mRlLuntaiBackRight.setTag(taiPosition[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The list order matches the tag order used when the string is split and joined.
		mViewList = new ArrayList<RelativeLayout>();
		mViewList.add(mRlLuntaiFrontLeft);
		mViewList.add(mRlLuntaiFrontRight);
		mViewList.add(mRlLuntaiBackLeft);
		mViewList.add(mRlLuntaiBackRight);
	}

	private void setListener() {
		mImgLock.setOnClickListener(this);
		
		mRlLuntaiFrontLeft.setOnTouchListener(this);
		mRlLuntaiFrontRight.setOnTouchListener(this);
		mRlLuntaiBackLeft.setOnTouchListener(this);
		mRlLuntaiBackRight.setOnTouchListener(this);
		
	}

	private void lock() {
		isLock = true;
		mImgLock.setImageResource(R.drawable.bg_tiaotai_lock);
		tvTaiYaSave.setVisibility(View.GONE);
		mImgLuntaiFrontLeft.clearAnimation();
		mImgLuntaiFrontRight.clearAnimation();
		mImgLuntaiBackLeft.clearAnimation();
		mImgLuntaiBackRight.clearAnimation();
		tvfront_left.setVisibility(View.GONE);
		tvfront_right.setVisibility(View.GONE);
		tvback_left.setVisibility(View.GONE);
		tvback_right.setVisibility(View.GONE);
	}

	private void unlock() {
		isLock = false;
		mImgLock.setImageResource(R.drawable.tiaotai_save_normal);
		tvTaiYaSave.setVisibility(View.VISIBLE);
		tvfront_left.setVisibility(View.VISIBLE);
		tvfront_right.setVisibility(View.VISIBLE);
		tvback_left.setVisibility(View.VISIBLE);
		tvback_right.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns 0 if anything throws; otherwise it returns the new row id cast to int.
	 */
	private int insert(String car_ID, String tai_Position, String date) {
		int InsertData = 0;
		try {
			DatabaseSQL mDatabaseSQL = new DatabaseSQL(OBD_URL.TAITAURL,
					mActivity);
			TaiYaMode mode = new TaiYaMode();
			mode.setCar_ID(car_ID);
			mode.setTai_Position(tai_Position);
			mode.setDate(date);
			mode.UpdateAttribute();
			InsertData = (int) mDatabaseSQL.insert(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return InsertData;
	}

	private int update(String car_ID, String tai_Position, String date) {
		int UpdateData = 0;
		try {
			DatabaseSQL mDatabaseSQL = new DatabaseSQL(OBD_URL.TAITAURL,
					mActivity);
			TaiYaMode mode = new TaiYaMode();
			mode.setCar_ID(car_ID);
			mode.setTai_Position(tai_Position);
			mode.setDate(date);
			mode.UpdateAttribute();
			// Targets only this car's row, matched on its car id.
			String where = TaiYaTable.CARID + " =? ";
			String[] selectionArgs = new String[] { car_ID };
			UpdateData = mDatabaseSQL.update(mode, where, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No row was changed (none exists for this car, or the update threw), so a new row is
		// inserted and its id returned.
		if (UpdateData == 0) {
			UpdateData = insert(car_ID, tai_Position, date);
		}
		return UpdateData;
	}

	private String select(String car_ID) {
		// Matches the column default, so a car with no row gets the same four entries.
		String Tai_Position = "1,5,9,13";
		try {
			DatabaseSQL mDatabaseSQL = new DatabaseSQL(OBD_URL.TAITAURL,
					mActivity);
			String where = null;
			String[] selectionArgs = null;
			// With an empty car id there is no filter, and the first row of any car is used.
			if (!TextUtils.isEmpty(car_ID)) {
				where = TaiYaTable.CARID + " =? ";
				selectionArgs = new String[] { car_ID };
			}
			ArrayList<TableMode> mList = mDatabaseSQL.query(null, where,
					selectionArgs, null);
			if (mList != null && mList.size() > 0) {
				// The third attribute of the first matching row is taken as the position string.
				Tai_Position = mList.get(0).getAttribute()[2].toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Tai_Position;
	}

	public static String getDate_self() {
		// Formats the current time in the default time zone with the pattern yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		return date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_lock:
			// The first click unlocks for editing; the next click locks again and saves.
			if (isLock) {
				unlock();
			} else {
				lock();
				// Joins the tags in list order; swapping the two front slots of the default gives
				// "5,1,9,13".
				String taiYaPosition = mRlLuntaiFrontLeft.getTag() + ","
						+ mRlLuntaiFrontRight.getTag() + ","
						+ mRlLuntaiBackLeft.getTag() + ","
						+ mRlLuntaiBackRight.getTag();
				int row = update(Constants.CAR_ID, taiYaPosition, getDate_self());
				// The cached model changes only when update or its insert fallback reports a
				// positive result.
				if (row > 0) {
					TjbApp.taiyaModel.setTaiYaPosition(taiYaPosition);
				}
				// Only logs each slot's tag and screen position after saving.
				for (int i = 0; i < mViewList.size(); i++) {
					RelativeLayout mImg = mViewList.get(i);
					mImg.getLocationOnScreen(location);
					Log.e("TaiYaOnTouch", mImg.getTag() + "====" + location[0]
							+ "," + location[1]);
				}
			}
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed while locked.
		if (isLock)
			return false;
		// Measured lazily because the root view has no screen position until it is laid out.
		if (parentl == 0 && parentt == 0) {
			mView.getLocationOnScreen(location);
			parentl = location[0];
			parentt = location[1];
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 拖动期间屏蔽其他轮胎的触摸
			for (int i = 0; i < mViewList.size(); i++) {
				RelativeLayout mImg = mViewList.get(i);
				// The other slots lose their listener while one is dragged, so no second drag can
				// start. ACTION_UP or ACTION_CANCEL gives all four back.
				if (mImg.getId() != v.getId()) {
					mImg.setOnTouchListener(null);
				}
			}
			Log.e("TaiYaOnTouch", "ACTION_DOWN====" + event.getPointerCount());
			// Raw coordinates are screen-based, so they stay stable while the view itself moves.
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			v.getLocationOnScreen(location);
			x = location[0];
			y = location[1];
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			Log.e("TaiYaOnTouch", "ACTION_MOVE====" + event.getPointerCount());
			// 移动
			int newX = (int) event.getRawX();
			int newY = (int) event.getRawY();
			Log.e("TaiYaOnTouch", "ACTION_MOVE====" + v.getTag()
					+ "====newX=" + newX + ",newY=" + newY);
			// Distance moved since the previous event; for example, a touch at 100 followed by a
			// move to 130 gives 30.
			int dex = newX - startX;
			int dey = newY - startY;
			Log.e("TaiYaOnTouch", "ACTION_MOVE====" + v.getTag() + "====dex=" + dex + ",dey=" + dey
					+ ",startX=" + startX + ",startY=" + startY);

			int l = v.getLeft();
			int t = v.getTop();
			int r = v.getRight();
			int b = v.getBottom();
			Log.e("TaiYaOnTouch", "ACTION_MOVE====" + v.getTag() + "====l=" + l
					+ ",t=" + t + ",r=" + r + ",b=" + b );
			// Shifts all four edges by the same delta, so the slot keeps its size while it follows
			// the finger.
			int newl = l + dex;
			int newr = r + dex;
			int newt = t + dey;
			int newb = b + dey;
			v.layout(newl, newt, newr, newb);
			Log.e("TaiYaOnTouch", "ACTION_MOVE====" + v.getTag() + "====newl=" + newl
					+ ",newt=" + newt+ ",newr=" + newr+ ",newb=" + newb);

			// 重新记录
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
		}
			break;
		// A cancelled gesture gives all four slots their listeners back and puts the dragged slot
		// back where it started.
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < mViewList.size(); i++) {
				mViewList.get(i).setOnTouchListener(this);
			}
			v.layout(x - parentl, y - parentt, x + v.getWidth()
					- parentl, y + v.getHeight() - parentt);
			break;
		case MotionEvent.ACTION_UP:
			for (int i = 0; i < mViewList.size(); i++) {
				RelativeLayout mImg = mViewList.get(i);
				mImg.setOnTouchListener(this);
			}
			Log.e("TaiYaOnTouch", "ACTION_UP====" + event.getPointerCount());
			// The release point in screen coordinates is tested against each other slot's screen
			// bounds.
			int newX = (int) event.getRawX();
			int newY = (int) event.getRawY();
			for (int i = 0; i < mViewList.size(); i++) {
				RelativeLayout mImg = mViewList.get(i);
				if (mImg.getId() == v.getId()) {
					continue;
				}
				mImg.getLocationOnScreen(location);
				int imgl = location[0];
				int imgt = location[1];
				int imgr = location[0] + mImg.getWidth();
				int imgb = location[1] + mImg.getHeight();
				// 松手位置落在另一个轮胎上时交换两者位置和序号
				if (newX > imgl && newY > imgt && newX < imgr && newY < imgb) {
					v.getLocationOnScreen(location);
					
					// layout moves the slot to the target at once, and the animation starts at the
					// slot's current offset from there and ends at 0, so the slot appears to slide
					// into place.
					TranslateAnimation ani = new TranslateAnimation(location[0]-imgl,0,location[1]-imgt,0);
					ani.setDuration(aniDuration);
					v.startAnimation(ani);
					v.layout(imgl - parentl, imgt - parentt, imgr - parentl
							, imgb - parentt);
					
					// The other slot likewise slides from its old spot into the dragged slot's
					// starting position (x, y).
					TranslateAnimation ani1 = new TranslateAnimation(imgl-x,0,imgt-y,0);
					ani1.setDuration(aniDuration);
					mImg.startAnimation(ani1);
					mImg.layout(x - parentl, y - parentt, x
							+ mImg.getWidth() - parentl, y + mImg.getHeight()
							- parentt);

					// Swapping the tags keeps the tag order in step with the on-screen order, so
					// the next lock saves the new arrangement.
					Object vTag = v.getTag();
					Object mTag = mImg.getTag();
					v.setTag(mTag);
					mImg.setTag(vTag);
					// Returns here so that the slide-back below does not run after a swap.
					return true;
				}
			}
			
			// 未落在其他轮胎上，回到原位
			v.getLocationOnScreen(location);
			TranslateAnimation ani = new TranslateAnimation(location[0]-x,0,location[1]-y,0);
			ani.setDuration(aniDuration);
			v.startAnimation(ani);
			v.layout(x - parentl, y - parentt, x + v.getWidth()
					- parentl, y + v.getHeight() - parentt);

			break;
		}
		return true;
	}
}
