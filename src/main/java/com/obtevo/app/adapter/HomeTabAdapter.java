/*
 * Drives a FragmentPagerAdapter and an IconPagerAdapter-based indicator from one list of
 * HomeTabItem. Page i's fragment, title and icon all come from element i of tabList.
 */
package com.obtevo.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * 首页tab的adapter: one page per HomeTabItem, giving its fragment, title and icon.
 */
public class HomeTabAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<HomeTabItem> tabList;

	public HomeTabAdapter(List<HomeTabItem> tabList, FragmentManager fm) {
		super(fm);
		this.tabList = tabList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its FragmentManager has no fragment for that
		// position yet.
		return tabList.get(position).getmFragment();
	}

	@Override
	public int getCount() {
		return tabList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabList.get(position).getTitle();
	}

	@Override
	public int getIconResId(int index) {
		return tabList.get(index).getIcon();
	}
}
