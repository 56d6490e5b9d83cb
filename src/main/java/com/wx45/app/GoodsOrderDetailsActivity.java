/*
 * Shows one goods order for the store user. onCreate makes sure the shared image loader is ready,
 * binds the views and requests the details of the order whose id arrives in the "orderId" extra.
 * The reply comes back through httpResultHanlder, which fills the header text views from the first
 * order record and appends the order's goods to the list the adapter already holds. For that
 * reason the adapter must exist, built in initView, before any reply can arrive. A null reply
 * shows the network error text, and an empty record list shows the no-data text.
 */
package com.wx45.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtevo.app.adapter.GoodsOrderDetailsListAdapter;
import com.obtevo.app.adapter.UserGoodsOrderAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.GoodsOrderDetailsInfo;
import com.obtevo.app.info.goods.GoodsOrderDetailsListInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品订单详情界面。Extra "orderId" = GoodsOrderDetailsInfo.getOrder_id().
 */
public class GoodsOrderDetailsActivity extends Activity implements
		View.OnClickListener, DeafultHandlerBase {
	private TextView orderSnText, consigneeText, createTimeText, telNumText,
			addressText, orderPriceText, orderStatusText;
	private TextView noDataText, networkErrorText;
	/**
	 * Shared by reference with mAdapter; it is only ever appended to, and each append is followed
	 * by notifyDataSetChanged so the list view redraws.
	 */
	private List<GoodsBaseInfo> goodsList = new ArrayList<GoodsBaseInfo>();
	private GoodsOrderDetailsListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The loader is a process-wide singleton, so it is set up here only if no earlier screen
		// has already done so.
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(this);
		}
		setContentView(R.layout.activity_goods_order_details);
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);
		initView();
		// The store user id and the order id are sent together; the reply is delivered to
		// httpResultHanlder because this activity is passed in as the handler.
		new HttpAsyncTaskBase(this, this).getGoodsOrderDetails(
				UserUtils.getStoreUserId(this), getIntent().getStringExtra("orderId"));
	}

	private void initView() {
		TextView btnBack = (TextView) findViewById(R.id.btn_goods_order_details_back);
		orderSnText = (TextView) findViewById(R.id.text_goods_order_details_sn);
		consigneeText = (TextView) findViewById(R.id.text_goods_order_details_consignee);
		createTimeText = (TextView) findViewById(R.id.text_goods_order_details_create_time);
		telNumText = (TextView) findViewById(R.id.text_goods_order_details_telnum);
		addressText = (TextView) findViewById(R.id.text_goods_order_details_address);
		orderPriceText = (TextView) findViewById(R.id.text_goods_order_details_price);
		orderStatusText = (TextView) findViewById(R.id.text_goods_order_details_status);
		noDataText = (TextView) findViewById(R.id.text_goods_order_details_no_data);
		networkErrorText = (TextView) findViewById(R.id.text_goods_order_details_network_error);
		ListView goodsListView = (ListView) findViewById(R.id.listview_goods_order_details);
		mAdapter = new GoodsOrderDetailsListAdapter(this, goodsList);
		goodsListView.setAdapter(mAdapter);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_goods_order_details_back) {
			finish();
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Only the order-details reply is handled; any other method id is ignored.
		if (httpMethodId == HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_DETAILS) {
			if (result == null) {
				networkErrorText.setVisibility(View.VISIBLE);
				return;
			}
			GoodsOrderDetailsListInfo info = (GoodsOrderDetailsListInfo) result;
			// The parser returns an empty object when the server's result is not "1".
			if (info.getGoodsOrderDetailsInfo() == null
					|| info.getGoodsOrderDetailsInfo().size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				return;
			}
			// Only the first record is shown; any further records in the list are ignored.
			GoodsOrderDetailsInfo order = info.getGoodsOrderDetailsInfo().get(0);
			orderSnText.setText("订单号：" + order.getOrder_sn());
			consigneeText.setText("收货人：" + order.getConsignee());
			// add_time goes through the same formatter the order list uses, and showStatus below
			// writes the status text the same way, so both screens read alike.
			createTimeText.setText("创建时间：" + UserGoodsOrderAdapter.times(order.getAdd_time()));
			telNumText.setText("联系电话：" + order.getMobile());
			addressText.setText("收货地址：" + order.getAddress());
			orderPriceText.setText("订单金额：" + order.getOrder_amount());
			UserGoodsOrderAdapter.showStatus(orderStatusText, order);
			// Appended rather than replaced; goodsList starts empty and onCreate makes one
			// request, so it holds just this order's goods.
			goodsList.addAll(info.getGoodsInfoList());
			mAdapter.notifyDataSetChanged();
		}
	}
}
