/*
 * Home tab page: it inflates its layout once, keeps it for later calls, and wires three buttons
 * and the search area so each opens another activity. onCreateView reuses the cached view,
 * detaches it from any earlier parent and binds the click listeners again through initView.
 * onClick then picks the target activity by the clicked view's id.
 */
package com.wx45.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class HomeFragment extends Fragment implements View.OnClickListener {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call. Later calls return the same view object,
		// so the same widgets and their state come back.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every call and sets the same listeners on the cached widgets again. The fragment
		// itself is the single listener for all four views.
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		Button btnUnUsedSpares = (Button) v.findViewById(R.id.btn_unused_spares);
		Button btnServiceOrder = (Button) v.findViewById(R.id.btn_service_order);
		Button btnTimeLimitBuy = (Button) v.findViewById(R.id.btn_home_time_limit_buy);
		RelativeLayout searchLayout = (RelativeLayout) v.findViewById(R.id.search_layout);
		btnUnUsedSpares.setOnClickListener(this);
		btnServiceOrder.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		btnTimeLimitBuy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every branch starts its activity with FLAG_ACTIVITY_CLEAR_TOP. If that activity already
		// runs in the task, it is brought forward and the activities above it are finished,
		// instead of a new copy being stacked.
		switch (view.getId()) {
		case R.id.btn_unused_spares:
			Intent intentUnusedSpares = new Intent(getActivity(),
					SpareActivity.class);
			intentUnusedSpares.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentUnusedSpares);
			break;
		case R.id.btn_service_order:
			Intent intentServiceOrder = new Intent(getActivity(),
					ServiceOrderActivity.class);
			intentServiceOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentServiceOrder);
			break;
		case R.id.search_layout:
			Intent intentSearch = new Intent(getActivity(),
					SearchActivity.class);
			intentSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSearch);
			break;
		case R.id.btn_home_time_limit_buy:
			Intent intentTimeLimitBuy = new Intent(getActivity(),
					TimeLimitBuyActivity.class);
			intentTimeLimitBuy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTimeLimitBuy);
			break;
		default:
			break;
		}
	}
}
