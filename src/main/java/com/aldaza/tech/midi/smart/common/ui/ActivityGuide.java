/*
 * Runs a three-page swipe guide in a ViewPager, with a row of three dot images showing which page
 * is on screen. The page views are inflated once in initView and handed to GuidePageAdapter, which
 * adds them to the pager and removes them again by position. GuidePageChangeListener repaints the
 * dots whenever a page is selected. Both the title back button and the hardware Back key go
 * through close(), which finishes the activity and stores FirstRun as false in SystemPrefs.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.SystemPrefs;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.ArrayList;

/**
 * 引导页面
 * 
 */
public class ActivityGuide extends Activity implements View.OnClickListener {

	private TitleView mTitle;

	private ViewPager mViewPager; // android-support-v4中的滑动组件
	private ArrayList<View> mPageViews; // 滑动的ViewList
	private ImageView mPage0InfoImageView, mPage1InfoImageView,
			mPage2InfoImageView;

	/**
	 * Holds this activity; it is used as the context for inflating the guide pages.
	 */
	private Context mParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Keeps the soft keyboard hidden while the guide window is shown.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mParent = this;
		initView();
	}

	/**
	 * 初始化页面布局
	 */
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.guide_titleview);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		// The title button goes through close() like the Back key does, so either way of leaving
		// stores the FirstRun flag.
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				close();
			}
		});
		mTitle.hiddenRightButton();
		mTitle.showTitleName(getResources().getString(R.string.setting_help));

		// Each page is inflated once with no parent and kept for the life of the activity, so the
		// adapter reuses these same view objects instead of inflating per position.
		mPageViews = new ArrayList<View>();
		// 三个页面
		View page0 = LayoutInflater.from(mParent).inflate(R.layout.guide_page_0,
				null);
		View page1 = LayoutInflater.from(mParent).inflate(R.layout.guide_page_1,
				null);
		View page2 = LayoutInflater.from(mParent).inflate(R.layout.guide_page_2,
				null);
		mPageViews.add(page0);
		mPageViews.add(page1);
		mPageViews.add(page2);

		mViewPager = (ViewPager) findViewById(R.id.guide_vp);
		mViewPager.setAdapter(new GuidePageAdapter(mPageViews));
		// Page 0 is selected before the change listener is attached, so no onPageSelected call
		// happens for it and the dots start as the layout draws them.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// The dot order matches page indexes 0 to 2 as used in onPageSelected.
		mPage0InfoImageView = (ImageView) findViewById(R.id.guide_dot1_iv);
		mPage1InfoImageView = (ImageView) findViewById(R.id.guide_dot2_iv);
		mPage2InfoImageView = (ImageView) findViewById(R.id.guide_dot3_iv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes Back, so the default handling that would also finish the
			// activity does not run after close().
			VibrateUtil.vSimple(this, 60);
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	private void close() {
		// The flag is written on every exit through close(), whichever page the user has reached.
		finish();
		SystemPrefs.getPrefs(this).putGlobalBoolean("FirstRun", false);
	}

	// 指引页面监听类
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Exactly one dot is white for indexes 0 to 2, and any other index leaves the dots
			// unchanged. For example, swiping to the second page passes 1, which whitens the
			// second dot and blackens the other two.
			switch (arg0) {
			case 0:
				mPage0InfoImageView.setImageResource(R.drawable.guide_dot_white);
				mPage1InfoImageView.setImageResource(R.drawable.guide_dot_black);
				mPage2InfoImageView.setImageResource(R.drawable.guide_dot_black);
				break;
			case 1:
				mPage0InfoImageView.setImageResource(R.drawable.guide_dot_black);
				mPage1InfoImageView.setImageResource(R.drawable.guide_dot_white);
				mPage2InfoImageView.setImageResource(R.drawable.guide_dot_black);
				break;
			case 2:
				mPage0InfoImageView.setImageResource(R.drawable.guide_dot_black);
				mPage1InfoImageView.setImageResource(R.drawable.guide_dot_black);
				mPage2InfoImageView.setImageResource(R.drawable.guide_dot_white);
				break;
			default:
				break;
			}
		}
	}

	// 页面适配器
	class GuidePageAdapter extends PagerAdapter {

		/**
		 * This is the list the activity built, so the page count and each position's view come
		 * straight from it.
		 */
		ArrayList<View> listView;

		public GuidePageAdapter(ArrayList<View> list) {
			listView = list;
		}

		public void finishUpdate(View container) {

		}

		public int getCount() {
			return listView.size();
		}

		/**
		 * instantiateItem returns the page view itself as the key, so an identity check is enough.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * The view is only detached from the pager and stays in the list, so it can be added again
		 * when its position comes back into range.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listView.get(position));

		}

		/**
		 * The page is added as is. This works because destroyItem detaches it first, and Android
		 * rejects adding a view that already has a parent.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listView.get(position));
			return listView.get(position);
		}

		/**
		 * Returning null means the adapter keeps no pager state, and restoreState below ignores
		 * whatever it is given.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
	}
}
