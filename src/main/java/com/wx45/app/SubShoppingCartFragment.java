/*
 * Lists the shopping cart goods stored in the local database as a page of the personal centre.
 * getIntance hands out one shared fragment, which keeps its inflated view across onCreateView
 * calls. onResume reloads every stored item into mList and attaches a new ShoppingCarAdapter, so
 * the list matches the database each time the page appears. Tapping a row opens goods details with
 * that item's id.
 */
package com.wx45.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevo.app.adapter.ShoppingCarAdapter;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心的购物车子页：显示数据库中的购物车商品，点击进入商品详情。
 */
public class SubShoppingCartFragment extends Fragment {
	private final String TAG = "SubShoppingCartFragment";
	private View rootView;
	private ListView mListView;
	private TextView listNullHintText;
	private List<GoodsBaseInfo> mList = new ArrayList<GoodsBaseInfo>();
	/**
	 * Static, so once created the instance and the views it holds stay for the life of the
	 * process.
	 */
	private static SubShoppingCartFragment mSubShoppingCartFragment;

	/**
	 * Creates one shared instance on first call and returns that same object afterwards.
	 */
	public static SubShoppingCartFragment getIntance() {
		if (mSubShoppingCartFragment == null) {
			mSubShoppingCartFragment = new SubShoppingCartFragment();
		}
		return mSubShoppingCartFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only once; later calls reuse the same view, and the lookups below find the same
		// children again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shopping_cart_in_mine_center, null);
		}
		// A kept view still attached to an earlier container is detached, since a view can have
		// only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mListView = (ListView) rootView.findViewById(R.id.listview_shopping_cart_in_mine_center);
		listNullHintText = (TextView) rootView.findViewById(R.id.text_shopping_cart_in_mine_no_data);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
				intent.putExtra("goodsId", mList.get(position).getGoods_Id());
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次显示时从数据库重新读取购物车
		mList.clear();
		// A query failure is only logged, which leaves mList empty so the no-data hint shows.
		try {
			mList.addAll(DBHelper.getInstance(getActivity()).getGoodsInfoDao().queryForAll());
		} catch (SQLException e) {
			Log.i(TAG, "" + e.toString());
		}
		ShoppingCarAdapter adapter = new ShoppingCarAdapter(mList, getActivity(), -1);
		// The adapter calls the price callback on every check tap, so it needs one even though
		// this page shows no total.
		adapter.setPrice(new ShoppingCartFragment.Price() {

			@Override
			public void total(String result) {
			}
		});
		mListView.setAdapter(adapter);
		// The hint is visible only when the database returned no items.
		listNullHintText.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
	}
}
