/*
 * Pages through a list of ready-made ImageViews. instantiateItem adds the list's view to the
 * ViewPager container and returns that view as the page key. isViewFromObject matches by identity,
 * and destroyItem removes the view again.
 */
package com.obtevo.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 详情页图片的adapter: one page per ImageView of the caller's list, read live, so pages added to
 * the list appear after notifyDataSetChanged.
 */
public class DetailsImgAdapter extends PagerAdapter {

	private List<ImageView> imgList;

	public DetailsImgAdapter(List<ImageView> imgList) {
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same ImageView object comes back whenever its page is recreated, and addView
		// requires it to have no parent; destroyItem removing it keeps that true.
		ImageView imageView = imgList.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
