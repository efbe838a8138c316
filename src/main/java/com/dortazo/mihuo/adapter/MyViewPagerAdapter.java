/*
 * Serves fragments from the given list by position.
 */
package com.dortazo.mihuo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 列表里的Fragment可整体换掉：notifyDataSetChanged 后所有页面按新列表重建
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> list;

	public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE reports every existing page as gone, so each is destroyed and recreated
		// through getItem.
		return POSITION_NONE;
	}
}
