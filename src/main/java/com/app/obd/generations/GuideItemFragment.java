/*
 * Builds one page of the UserGuide pager from a page index stored in its arguments, showing
 * UserGuide.imageResIds at that index. The second-to-last index uses the layout with the start
 * button, and the last index stretches its image to fill the parent. Pressing start sets RESULT_OK
 * and finishes the host, but only when the host is a UserGuide.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GuideItemFragment extends Fragment implements View.OnClickListener {

	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private ImageView mImageView;
	private Button btnStart;


	/**
	 * Keeps the index in the arguments bundle, which Android restores when it recreates the
	 * fragment.
	 */
	public static GuideItemFragment newInstance(int imageNum) {
		final GuideItemFragment f = new GuideItemFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to -1 when no arguments exist; newInstance always sets them.
		mImageNum = getArguments() != null ? getArguments().getInt(
				IMAGE_DATA_EXTRA) : -1;

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v;
		// With five images, index 3 gets the start layout and index 4 gets the full-size image.
		if (mImageNum == UserGuide.imageResIds.length - 2) {
			v = inflater.inflate(R.layout.guide_start_layout, container, false);
			btnStart = (Button)v.findViewById(R.id.btnStart);
			btnStart.setOnClickListener(this);
		} else {
		v = inflater.inflate(R.layout.guide_layout, container, false);
		}
		mImageView = (ImageView)v.findViewById(R.id.ivGuide);
		if (mImageNum == UserGuide.imageResIds.length - 1) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mImageView.setLayoutParams(params);
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The image is set here, after onCreateView has assigned mImageView.
		int resId = UserGuide.imageResIds[mImageNum];
		mImageView.setImageResource(resId);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStart:
			// The result is set only when the host activity is a UserGuide.
			if (UserGuide.class.isInstance(getActivity())) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			break;

		default:
			break;
		}
	}
}
