/*
 * Serves fragments from the given list by position.
 */
package com.dortazo.mihuo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面就是给定列表里的Fragment；列表可以事后填充，再 notifyDataSetChanged
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for positions that have no fragment in the manager
		// yet, and reuses existing ones afterwards.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
