/*
 * Runs a swipeable first-run guide: a ViewPager shows one GuideItemFragment per entry in
 * imageResIds, with a row of indicator dots beneath it. Swiping updates the dots through
 * onPageSelected. Either the start button or scrolling onto the final page ends the guide with
 * RESULT_OK. The adapter size, the dot count and both close checks all come from guideImagesSize,
 * which initViews sets once from imageResIds.length.
 */
package com.app.obd.generations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.obd.utils.ImageWorker;

public class UserGuide extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

    public static final String TAG = UserGuide.class.getSimpleName();
    /**
     * The guide pages: the second-to-last holds the start button.
     */
    public static Integer[] imageResIds = { R.drawable.guide_page1, R.drawable.guide_page2,
            R.drawable.guide_page3, R.drawable.guide_page4 };
    private LinearLayout llDots;
    private ViewPager mPager;
    private ImagePagerAdapter mAdapter;
    /**
     * Set in initViews before addGuideContent and addGuideDots, both of which read it; with the
     * four images it is 4.
     */
    private int guideImagesSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide);
        initViews();
    }

    private void initViews(){
        llDots = (LinearLayout)findViewById(R.id.llDots);
        guideImagesSize = imageResIds.length;
        addGuideContent();
        addGuideDots();
    }

    private void addGuideContent(){
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), guideImagesSize);
        mPager = (ViewPager)findViewById(R.id.vpPager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(0);
    }
    //添加下面的引导Dots
    private void addGuideDots(){
        llDots.removeAllViews();
        // Creates one dot fewer than there are pages: with four images, dots 0 to 2 exist, so the
        // final page, which closes the guide, has none. Dot 0 starts enabled to match page 0, and
        // every later dot gets a 10-pixel left margin as spacing.
        for(int i=0;i<guideImagesSize-1;i++){
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i != 0){
                dot.setEnabled(false);
                lp.leftMargin = 10;
            }else{
                dot.setEnabled(true);
            }
            dot.setLayoutParams(lp);
            dot.setImageResource(R.drawable.pager_dots);
            llDots.addView(dot);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnStart:
                close();
                break;
        }
    }

    /**
     * setResult is called before finish so that the caller receives RESULT_OK.
     */
    private void close(){
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
        //如果滑到最后一页，处理关闭事件
        if(index == guideImagesSize-1){
            // onPageScrolled reports the leftmost visible page, so with four pages index reaches 3
            // only once the last page is fully in view.
            close();
        }
    }

    /**
     * Disables every dot, then enables the one at selectIndex. The loop runs to guideImagesSize
     * although there is one dot fewer, and getChildAt returns null past the last child, so the
     * null checks skip it. On the final page the whole row is hidden instead.
     */
    private void changeDotsStatus(int selectIndex){
        if(selectIndex == guideImagesSize-1){
            llDots.setVisibility(View.GONE);
        }
        for(int i=0;i<guideImagesSize;i++){
            ImageView item = (ImageView)llDots.getChildAt(i);
            if(item != null){
                item.setEnabled(false);
            }
        }
        ImageView item = (ImageView)llDots.getChildAt(selectIndex);
        if(item != null){
            item.setEnabled(true);
        }
    }

    @Override
    public void onPageSelected(int index) {
        changeDotsStatus(index);
        if(index == guideImagesSize -2) {
            // Looks up the current page's view by a tag built from the pager id and the page
            // index, for example index 2 of four pages. Only if that view is found does its
            // btnStart get this activity as listener.
            View view = mPager.findViewWithTag("android:switcher:"+R.id.vpPager+":"+index);
            if(view != null) {
                Button btnStart = (Button) view.findViewById(R.id.btnStart);
                btnStart.setOnClickListener(this);
            }
        }
    }

    /**
     * Feeds the pager exactly mSize pages. getItem creates a new GuideItemFragment for the
     * position each time the pager asks for one, and the two overrides below simply delegate to
     * the base class.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = GuideItemFragment.newInstance(position);
            return fragment;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
    
    /**
     * Exposes imageResIds to ImageWorker by count and index. getItem returns the drawable id at
     * num and throws ArrayIndexOutOfBoundsException for num outside 0 to length minus one.
     */
    ImageWorker.ImageWorkerAdapter imageWorkerAdapter = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public int getSize() {
			return imageResIds.length;
		}

		@Override
		public Object getItem(int num) {
			return imageResIds[num];
		}
		
	};

}
