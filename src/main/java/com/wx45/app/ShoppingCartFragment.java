/*
 * Shows the cart goods stored in the local database, lets the user switch an edit mode to delete
 * chosen goods, and passes chosen goods on to checkout. Each onResume reloads mList from the goods
 * DAO and builds a new adapter over it with the current flag. The adapter reports totals through
 * the Price callback, which posts a message to scHandler, and scHandler writes the text into
 * totalPrice. Edit mode is held in the static ShoppingCarAdapter.showOrHidden together with flag,
 * and onPause and the buy button both set them back. Checkout fills the GoodsOrderUtils
 * singleton's buy list before it starts the settlement screen.
 */
package com.wx45.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevo.app.adapter.ShoppingCarAdapter;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.utils.GoodsOrderUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends Fragment implements View.OnClickListener {
	private final String TAG = "ShoppingCartFragment"; // 日志标识
	private ListView smListView;
	private TextView listNullHintText, totalPrice;// 总价
	private TextView pickAll;// 全选
	private ImageView imageReturn;// 返回

	private Button delete, confirm;// 删除、购买
	private LinearLayout layout;// 购买和总价布局
	/**
	 * The adapter is built over this list, and onItemClick indexes it by row position, so it has
	 * to stay in the same order as the adapter's rows.
	 */
	private List<GoodsBaseInfo> mList = new ArrayList<GoodsBaseInfo>();
	ArrayList<GoodsBaseInfo> tempList = new ArrayList<GoodsBaseInfo>();// 点击删除操作临时存储数据用

	private ShoppingCarAdapter mAdapter;
	/**
	 * This is -1 at start, after onPause and after a purchase, and 1 once the pick-all view is
	 * tapped. Each new adapter receives it.
	 */
	private int flag = -1;// 显示和隐藏的标识

	public Price priceCallback;

	/**
	 * The adapter calls this with the total text, and onResume supplies the implementation.
	 */
	public interface Price {
		public void total(String result);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_shopping_cart, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		smListView = (ListView) v.findViewById(R.id.listView_in_shopping_cart);
		listNullHintText = (TextView) v.findViewById(R.id.shopping_car_hint_text);
		pickAll = (TextView) v.findViewById(R.id.btn_create_service_order);
		totalPrice = (TextView) v.findViewById(R.id.shopping_car_total_price);
		imageReturn = (ImageView) v.findViewById(R.id.btn_shopping_cart_back);
		delete = (Button) v.findViewById(R.id.shopping_car_delete_choose);
		confirm = (Button) v.findViewById(R.id.shopping_car_submit_money_btn);
		layout = (LinearLayout) v.findViewById(R.id.shopping_car_submit_money_textview);

		pickAll.setOnClickListener(this);
		totalPrice.setOnClickListener(this);
		imageReturn.setOnClickListener(this);
		delete.setOnClickListener(this);
		confirm.setOnClickListener(this);
		
		smListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),GoodsDetailsActivity.class);
				// The position is used directly as an index into mList, which is correct only
				// while the adapter shows mList in the same order.
				intent.putExtra("goodsId", mList.get(position).getGoods_Id());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared first so that returning to this fragment does not add the rows
		// twice. If the query throws, the list stays empty and the empty-cart hint is shown.
		mList.clear();
		try {
			// 数据库查询
			mList.addAll(DBHelper.getInstance(getActivity()).getGoodsInfoDao().queryForAll());
		} catch (SQLException e) {
			Log.i(TAG, "" + e.toString());
		}
		// Totals reach the view only through scHandler as a message with what set to 1.
		priceCallback = new Price() {

			@Override
			public void total(String result) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				scHandler.sendMessage(msg);
			}
		};
		// A new adapter is built here so that it picks up flag, which onPause has already reset to
		// -1.
		mAdapter = new ShoppingCarAdapter(mList, getActivity(), flag);
		mAdapter.setPrice(priceCallback);
		smListView.setAdapter(mAdapter);
		if (mList.size() > 0) {
			listNullHintText.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);

		} else {
			listNullHintText.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
			confirm.setVisibility(View.INVISIBLE);
			delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// showOrHidden is static on ShoppingCarAdapter, so every adapter instance shares it.
		// Resetting it to HIDDEN and flag to -1 here makes the adapter built in the next onResume start
		// out of the edit state.
		ShoppingCarAdapter.showOrHidden = ShoppingCarAdapter.HIDDEN;
		delete.setVisibility(View.GONE);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		flag = -1;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	public Handler scHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				totalPrice.setText((String) msg.obj);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_create_service_order:
			// Set even when the cart is empty, and passed to the adapter built below.
			flag = 1;
			if (mList.size() > 0) {
				layout.setVisibility(View.VISIBLE);
				confirm.setVisibility(View.VISIBLE);
				// This toggles the shared state. SHOW becomes HIDDEN, and any other value
				// becomes SHOW.
				if (ShoppingCarAdapter.showOrHidden == ShoppingCarAdapter.SHOW) {
					ShoppingCarAdapter.showOrHidden = ShoppingCarAdapter.HIDDEN;
					delete.setVisibility(View.GONE);
				} else {
					ShoppingCarAdapter.showOrHidden = ShoppingCarAdapter.SHOW;
					delete.setVisibility(View.VISIBLE);
				}
			} else {
				layout.setVisibility(View.INVISIBLE);
				confirm.setVisibility(View.INVISIBLE);
				delete.setVisibility(View.GONE);
			}
			// The adapter is rebuilt so that the new flag and showOrHidden apply to every row.
			mAdapter = new ShoppingCarAdapter(mList, getActivity(), flag);
			mAdapter.setPrice(priceCallback);
			smListView.setAdapter(mAdapter);
			break;
		case R.id.shopping_car_delete_choose:
			// 从数据库删除选中的商品，未选中的保留到临时列表
			tempList.clear();

			// Example: with A chosen, B not chosen and C chosen, A and C are deleted from the
			// database and tempList is [B]. A chosen item whose delete throws is not added to
			// tempList either, so it leaves the screen until the next onResume reloads it.
			for (GoodsBaseInfo goods : mList) {
				Log.i(TAG, "" + goods.isChoosed());
				if (goods.isChoosed()) {
					try {
						int result = DBHelper.getInstance(getActivity()).getGoodsInfoDao().delete(goods);
						Log.i(TAG, "delete result : " + result);
					} catch (SQLException e) {
						Log.i(TAG, "" + e.toString());
					}
				} else {
					tempList.add(goods);
				}

			}

			if (tempList.size() > 0) {
				layout.setVisibility(View.VISIBLE);
				confirm.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.INVISIBLE);
				confirm.setVisibility(View.INVISIBLE);
			}
			// retainAll keeps mList in its own order, and tempList was built in that same order,
			// so list positions still match the adapter's rows.
			mList.retainAll(tempList);
			mAdapter.resetList(tempList);
			mAdapter.notifyDataSetChanged();
			// When every item is removed, the view switches to the empty-cart state.
			if (tempList.size() == 0) {
				mList.clear();
				delete.setVisibility(View.GONE);
				listNullHintText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shopping_car_submit_money_btn:// 购买操作跳转界面
			// Edit mode is left before checkout, and the list is redrawn without it.
			flag = -1;
			ShoppingCarAdapter.showOrHidden = ShoppingCarAdapter.HIDDEN;
			delete.setVisibility(View.GONE);
			mAdapter = new ShoppingCarAdapter(mList, getActivity(), flag);
			mAdapter.setPrice(priceCallback);
			smListView.setAdapter(mAdapter);
			// 清空单例中的购买列表，再放入选中且有库存的商品
			GoodsOrderUtils.getIntance().getGoodsToBuyList().clear();
			List<GoodsBaseInfo> listTmp = new ArrayList<GoodsBaseInfo>();

			for (GoodsBaseInfo goods : mList) {
				if (goods.isChoosed()) {
					if (goods.getGoods_number().equals("0")) {
						Toast.makeText(getActivity(), "您购买的商品中有库存不足的！请重新选择", Toast.LENGTH_SHORT).show();
						return;
					}
					listTmp.add(goods);

				}
			}
			if(listTmp.size()==0){
				return;
			}
			GoodsOrderUtils.getIntance().getGoodsToBuyList().addAll(listTmp);
			// 跳转购买界面
			Intent intent = new Intent(getActivity(), GoodSettlement.class);
			// The total sent is the text currently shown, which is the last value posted through
			// priceCallback.
			intent.putExtra("totalPrice", totalPrice.getText().toString());
			startActivity(intent);
			break;
		default:
			break;

		}
	}
}
