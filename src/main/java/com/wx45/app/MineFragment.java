/*
 * Builds the "mine" screen: a tab strip and an underline indicator sit over a SubViewPager that
 * pages among three child fragments. onCreateView inflates the layout once through a styled
 * inflater, then calls initData to build the adapter and initTabs to attach it. That order
 * matters, because the pager takes mContentAdapter as it stands when initTabs runs. Tapping the
 * head image opens the login screen if no user id is stored, and the personal info screen
 * otherwise.
 */
package com.wx45.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.TabPageIndicator;
import com.obtevo.app.adapter.ContentFrameAdapter;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.SubViewPager;
import com.obtevo.app.view.UnderlinePageIndicatorEx;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private ContentFrameAdapter mContentAdapter;
	private UnderlinePageIndicatorEx mUnderlinePageIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wrapping the activity in the StyledIndicators theme makes the tab and underline
		// indicators in this layout inflate with that style, without changing the host activity's
		// theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.StyledIndicators);
		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemeWrapper);

		// rootView outlives the view, so when the fragment's view is created again the cached tree
		// is reused instead of inflated anew.
		if (rootView == null) {
			rootView = localInflater.inflate(R.layout.fragment_mine, container,
					false);
		}
		// A reused root may still be attached to the old container; Android throws
		// IllegalStateException if a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// The adapter and its child fragment list are built again on every onCreateView, even when
		// the root view is reused.
		initData();
		initTabs(rootView);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initTabs(View v) {
		ImageView imgHead = (ImageView) v.findViewById(R.id.img_mine_head);
		imgHead.setOnClickListener(this);

		TabPageIndicator indicator = (TabPageIndicator) v
				.findViewById(R.id.mine_indicator);
		mUnderlinePageIndicator = (UnderlinePageIndicatorEx) v
				.findViewById(R.id.underline_indicator);
		SubViewPager viewPager = (SubViewPager) v.findViewById(R.id.mine_pager);
		// 在这设适配数据
		viewPager.setAdapter(mContentAdapter);
		indicator.setViewPager(viewPager);
		mUnderlinePageIndicator.setViewPager(viewPager);
		mUnderlinePageIndicator.setFades(false);
		// Page changes seen by the tab indicator are passed on to the underline indicator, so both
		// stay on the same page.
		indicator.setOnPageChangeListener(mUnderlinePageIndicator);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mine_head:
			Intent intent;
			// A null stored user id is taken to mean no one is logged in.
			if (UserUtils.getStoreUserId(getActivity()) == null) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), PersonalInfoActivity.class);
			}

			startActivity(intent);
			break;
		}
	}

	private void initData() {
		String[] arrStrings = getResources().getStringArray(R.array.sections);

		List<Fragment> lists = new ArrayList<Fragment>();

		lists.add(SubShoppingCartFragment.getIntance());
		lists.add(SubUpSpareFragment.getIntance());
		lists.add(SubMineOrderFragment.getIntance());

		mContentAdapter = new ContentFrameAdapter(getChildFragmentManager(),
				lists);
		mContentAdapter.setTitleList(arrStrings);

	}

}
