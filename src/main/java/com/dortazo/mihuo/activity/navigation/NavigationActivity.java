/*
 * Shows three guide pages in a ViewPager with a dot indicator, and a Timer advances the page every
 * five seconds until, after the last page, it opens DetectionSexActivity and finishes. It also
 * sets the "first_launch" preference to false as soon as the screen is created. onPageSelected
 * writes selectPostion for both swipes and timer moves, and the timer task reads that field to
 * choose its next step. The timer is cancelled in onDestroy.
 */
package com.dortazo.mihuo.activity.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.user.DetectionSexActivity;
import com.dortazo.mihuo.adapter.ViewPagerAdapter;
import com.dortazo.mihuo.utils.SPUtil;
import com.dortazo.mihuo.widgets.ImageCountView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NavigationActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPagerAdapter adapter;
	private ViewPager vp;
	private List<Fragment> list = new ArrayList<Fragment>();
	private ImageCountView navigation_indicator_layout;
	private Timer autoScrollTimer;
	/**
	 * Index of the page on screen; written on the UI thread by onPageSelected and read from the
	 * Timer thread.
	 */
	private int selectPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navition);
		SPUtil.saveboolean("first_launch", false);
		initData();
		initView();

		startToScroll();
	}

	/**
	 * The order added here is the page order, and initView sizes the indicator from list.size(),
	 * so this must run first.
	 */
	private void initData() {
		list.add(NavigationOneFragment.instance());
		list.add(NavigationTwoFragment.instance());
		list.add(NavigationThreeFragment.instance());
	}

	private void initView() {
		vp = (ViewPager) findViewById(R.id.navigition_view_pager);
		navigation_indicator_layout = (ImageCountView) findViewById(R.id.navigation_indicator_layout);
		navigation_indicator_layout.setCountNum(list.size());
		navigation_indicator_layout.setSelectOrder(0);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		Log.d("TAG", "adapter" + adapter.toString());
		Log.d("TAG", "vpvpvpvpvpvpvp" + vp.toString());
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
	}

	// Advances to the next page, or leaves for the voice check after the last one
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Log.d("TAG", "..........");
			// Index 2 is the last of the three pages. Without swipes, the tick at 5s shows page 1,
			// the tick at 10s shows page 2, and the tick at 15s leaves the guide; a swipe to page
			// 2 before the first tick makes that tick leave.
			if (selectPostion < 2) {
				// The task runs on the Timer's own thread, so the page change is posted to the
				// pager's UI thread.
				vp.post(activon);
			} else {
				Intent intent = new Intent(NavigationActivity.this,
						DetectionSexActivity.class);
				startActivity(intent);
				NavigationActivity.this.finish();

			}
		}
	};

	Runnable activon = new Runnable() {
		@Override
		public void run() {
			// The target is read from selectPostion when the runnable runs, not when it was
			// posted.
			vp.setCurrentItem(selectPostion + 1);
		}
	};

	private void startToScroll() {
		autoScrollTimer = new Timer();
		// First run after 5000 ms, then repeated every 5000 ms.
		autoScrollTimer.schedule(task, 5000, 5000);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the timer's decision in step with manual swipes.
		selectPostion = position;
		navigation_indicator_layout.setSelectOrder(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (autoScrollTimer != null) {
			// Stops further ticks so no page change or launch happens after the activity is
			// destroyed.
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}
}
