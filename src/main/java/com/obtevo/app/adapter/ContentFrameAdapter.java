/*
 * Feeds a fixed list of fragments to a view pager, with optional tab titles from a string array
 * set separately.
 */
package com.obtevo.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * fragment 的adapter
 *
 */
public class ContentFrameAdapter extends FragmentPagerAdapter {

	/** 数据 */
	private List<Fragment> fragmentList;
	/**
	 * 所有的title放在一个数组里面
	 * */
	private String[] mTitleList;

	public ContentFrameAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	public void setTitleList(String[] list) {
		this.mTitleList = list;
	}

	@Override
	public Fragment getItem(int pos) {
		// With a null list getCount reports zero pages, so the pager has no page to request here.
		return fragmentList == null ? null : fragmentList.get(pos);
	}

	@Override
	public int getCount() {

		return fragmentList != null ? fragmentList.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Titles are indexed by page position, so the array needs one entry per fragment; while it
		// is unset, the superclass title is used.
		return mTitleList != null ? mTitleList[position] : super
				.getPageTitle(position);
	}

}
