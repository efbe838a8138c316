/*
 * Builds the category pager from Memory's video tab list, one item fragment and one equal-width
 * tab label per category. The item fragments record themselves in the static listForFrag and the
 * current type, and the refresh button uses those two statics to find the page to reload. Tab
 * clicks move the pager, and page changes recolour the labels.
 */
package com.dortazo.mihuo.activity.mivideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.ViewPagerAdapter;
import com.dortazo.mihuo.memory.Memory;
import com.dortazo.mihuo.model.VideoTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 米视：每个视频分类一页 MiVideoListItemFragment，上方是分类名和刷新按钮
 */
public class MiVideoListFragment extends Fragment implements ViewPager.OnPageChangeListener {

	/** 各分类页，键为分类类型；由 MiVideoListItemFragment.getInstance 加入 */
	public static List<Map<String, MiVideoListItemFragment>> listForFrag = new ArrayList<Map<String, MiVideoListItemFragment>>();
	/** 当前显示的分类类型；由 MiVideoListItemFragment.setUserVisibleHint 写入 */
	public static String type;

	private ViewPager mivideo_list_viewpager;
	private LinearLayout mivideo_tab_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mivideo_list, container, false);
		mivideo_list_viewpager = (ViewPager) view.findViewById(R.id.mivideo_list_viewpager);
		mivideo_tab_container = (LinearLayout) view.findViewById(R.id.mivideo_tab_container);
		view.findViewById(R.id.mivideo_top_refresh_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 刷新当前显示的分类
				for (Map<String, MiVideoListItemFragment> map : listForFrag) {
					if (map.containsKey(type)) {
						map.get(type).refreshVideoList();
					}
				}
			}
		});

		// listForFrag is static and outlives this view, so it is emptied before getInstance adds
		// the new pages; otherwise a refresh could reach fragments of an earlier view.
		listForFrag.clear();
		List<Fragment> pages = new ArrayList<Fragment>();
		List<VideoTab> tabs = Memory.getVideoTabList();
		// A null tab list leaves both the pager and the tab row empty.
		for (int i = 0; tabs != null && i < tabs.size(); i++) {
			pages.add(MiVideoListItemFragment.getInstance(tabs.get(i).getId(), getActivity()));
			TextView tab = new TextView(getActivity());
			tab.setText(tabs.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			// The tag carries the tab's index so the shared click logic knows which page to show.
			tab.setTag(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mivideo_list_viewpager.setCurrentItem((Integer) v.getTag());
				}
			});
			// Zero width with weight 1 splits the row evenly: with 4 tabs, each gets a quarter.
			mivideo_tab_container.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		mivideo_list_viewpager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), pages));
		mivideo_list_viewpager.setOnPageChangeListener(this);
		// The pager does not report the initial page to the listener, so the first tab is coloured
		// as selected by hand.
		onPageSelected(0);
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		// Child index i matches page i because tabs were added in the same order as the pages.
		for (int i = 0; i < mivideo_tab_container.getChildCount(); i++) {
			((TextView) mivideo_tab_container.getChildAt(i)).setTextColor(i == position ? 0xFFEF2748 : 0xFF8BA1A4);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
