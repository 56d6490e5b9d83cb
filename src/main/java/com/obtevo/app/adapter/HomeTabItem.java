/*
 * Plain holder for one tab's fragment, icon resource id and title, which HomeTabAdapter reads by
 * position.
 */
package com.obtevo.app.adapter;

import android.support.v4.app.Fragment;

/**
 * 首页底部tab: the page fragment, the tab icon and the tab title.
 */
public class HomeTabItem {
	private Fragment mFragment;
	/**
	 * A resource id, 0 until setIcon is called.
	 */
	private int icon;
	private String title;

	public Fragment getmFragment() {
		return mFragment;
	}

	public void setmFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
