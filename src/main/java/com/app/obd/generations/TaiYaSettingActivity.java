/*
 * Shows a three-tab settings screen: tapping one of three tab layouts swaps the matching fragment
 * into the layout_content frame and shows only that tab's indicator image. onCreate finds the
 * views, creates the three fragments and opens tab 1, then attaches the click listeners. Every
 * later tab change goes through selectIndex, and the title-bar back button finishes the activity.
 */
package com.app.obd.generations;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.obd.fragment.TaiYaFragment1;
import com.app.obd.fragment.TaiYaFragment2;
import com.app.obd.fragment.TaiYaFragment3;

public class TaiYaSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mLayoutTab1;
	private ImageView mImgTab1;
	private RelativeLayout mLayoutTab2;
	private ImageView mImgTab2;
	private RelativeLayout mLayoutTab3;
	private ImageView mImgTab3;
	private FrameLayout mLayoutContent;

	/**
	 * Created once in init and reused on every switch, so returning to a tab puts back the same
	 * fragment instance.
	 */
	private Fragment mFragment1;
	private Fragment mFragment2;
	private Fragment mFragment3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taiya_setting);
		initView();
		init();
		setListener();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);

		mLayoutTab1 = (RelativeLayout) findViewById(R.id.layout_tab1);
		mLayoutTab2 = (RelativeLayout) findViewById(R.id.layout_tab2);
		mLayoutTab3 = (RelativeLayout) findViewById(R.id.layout_tab3);

		mImgTab1 = (ImageView) findViewById(R.id.img_tab1);
		mImgTab2 = (ImageView) findViewById(R.id.img_tab2);
		mImgTab3 = (ImageView) findViewById(R.id.img_tab3);

		mLayoutContent = (FrameLayout) findViewById(R.id.layout_content);
	}

	/**
	 * The fragments must exist before selectIndex(1) runs, because it places mFragment1. Listeners
	 * are attached only after this in onCreate, so no tab click can arrive earlier.
	 */
	private void init() {
		tvTitleText.setText(getString(R.string.taiya_setting));

		mFragment1 = new TaiYaFragment1();
		mFragment2 = new TaiYaFragment2();
		mFragment3 = new TaiYaFragment3();

		selectIndex(1);
	}

	private void setListener() {
		btnTitleLeft.setOnClickListener(this);
		mLayoutTab1.setOnClickListener(this);
		mLayoutTab2.setOnClickListener(this);
		mLayoutTab3.setOnClickListener(this);
	}

	/**
	 * Each call begins a new transaction and commits it. replace removes whatever fragment is in
	 * layout_content and adds the chosen one, so only one tab's fragment is attached at a time. An
	 * index other than 1, 2 or 3 begins a transaction but changes nothing.
	 */
	private void selectIndex(int selectIndex) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if (selectIndex == 1) {
			if (mFragment1 == null) {
				mFragment1 = new TaiYaFragment1();
			}
			// Only the selected tab's indicator image is VISIBLE; the other two are GONE, so they
			// take no layout space.
			mImgTab1.setVisibility(View.VISIBLE);
			mImgTab2.setVisibility(View.GONE);
			mImgTab3.setVisibility(View.GONE);

			transaction.replace(R.id.layout_content, mFragment1);
			transaction.commit();
		} else if (selectIndex == 2) {
			if (mFragment2 == null) {
				mFragment1 = new TaiYaFragment2();
			}
			mImgTab1.setVisibility(View.GONE);
			mImgTab2.setVisibility(View.VISIBLE);
			mImgTab3.setVisibility(View.GONE);

			transaction.replace(R.id.layout_content, mFragment2);
			transaction.commit();
		} else if (selectIndex == 3) {
			if (mFragment3 == null) {
				mFragment1 = new TaiYaFragment3();
			}
			mImgTab1.setVisibility(View.GONE);
			mImgTab2.setVisibility(View.GONE);
			mImgTab3.setVisibility(View.VISIBLE);

			transaction.replace(R.id.layout_content, mFragment3);
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_tab1:
			selectIndex(1);
			break;

		case R.id.layout_tab2:
			selectIndex(2);
			break;

		case R.id.layout_tab3:
			selectIndex(3);
			break;

		case R.id.btnTitleLeft:
			finish();
			break;
		}
	}

}
