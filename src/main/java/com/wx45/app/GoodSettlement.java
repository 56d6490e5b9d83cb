/*
 * Checkout screen that lists the goods held in the shared to-buy list from GoodsOrderUtils, shows
 * their total, and passes that total on to order creation. It is entered two ways. With a goodsId
 * extra, it fetches that product, and httpResultHanlder replaces the shared list with that single
 * item. Without one, it takes the total from a totalPrice extra and shows whatever the list
 * already holds. The adapter reports later total changes through totalPriceChange, which keeps the
 * label and the totalPrice field in step.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtevo.app.adapter.GoodsSettlementListAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.handler.PriceChange;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsDetailsInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.GoodsOrderUtils;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.ViewFactory;

import java.math.BigDecimal;

public class GoodSettlement extends Activity implements View.OnClickListener,
		DeafultHandlerBase, PriceChange {
	/**
	 * The adapter is built on the same list instance GoodsOrderUtils returns, so clearing or
	 * adding to that list changes what the adapter shows once notifyDataSetChanged runs.
	 */
	private GoodsSettlementListAdapter mGoodsSettlementListAdapter;
	/**
	 * This is the value forwarded to CreatOrderActivity. It comes from the extra, the detail
	 * response or totalPriceChange, and stays null if none of them has run.
	 */
	private String totalPrice;
	private TextView textTotalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_settlement);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ActivityUtils.setTransparentTitle(this);
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(this);
		}
		String goodsId = intent.getStringExtra("goodsId");
		// This must run before either branch below, because both use textTotalPrice and the
		// adapter that initview creates.
		initview();
		if (goodsId != null) {
			// The request is asynchronous; the list and total are filled later in
			// httpResultHanlder.
			new HttpAsyncTaskBase(this, this).getGoodsDetails(goodsId);
		} else {
			String extraTotalPrice = intent.getStringExtra("totalPrice");
			if (extraTotalPrice != null) {
				totalPrice = extraTotalPrice;
				textTotalPrice.setText("合计：" + extraTotalPrice + "元");
				mGoodsSettlementListAdapter.setTotalPrice(extraTotalPrice);
			}
			// Refresh runs even without a totalPrice extra, so the list still shows the shared
			// items.
			mGoodsSettlementListAdapter.notifyDataSetChanged();
		}
	}

	private void initview() {
		Button btnBuynow = (Button) findViewById(R.id.btn_buy_now_in_goods_settlement);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_goods_settlement_back);
		ListView goodsListView = (ListView) findViewById(R.id.listview_in_goods_settlment);
		textTotalPrice = (TextView) findViewById(R.id.text_total_price_in_goods_settlement);
		mGoodsSettlementListAdapter = new GoodsSettlementListAdapter(this,
				GoodsOrderUtils.getIntance().getGoodsToBuyList());
		mGoodsSettlementListAdapter.setPriceHandler(this);
		goodsListView.setAdapter(mGoodsSettlementListAdapter);
		btnBuynow.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		if (httpMethodId == HttpMethod.HTTP_METHOD_GET_GOODS_DETAILS_INFO) {
			if (result != null) {
				GoodsDetailsInfo info = (GoodsDetailsInfo) result;
				// A result of "0" means no data, and the shared list and total are then left as
				// they were.
				if (!info.getResult().equals("0")) {
					// Clear first so checkout holds only this one product, dropping anything
					// earlier screens put in the shared list.
					GoodsOrderUtils.getIntance().getGoodsToBuyList().clear();
					GoodsOrderUtils
							.getIntance()
							.getGoodsToBuyList()
							.add(info.getGoodsInfos().get(0));
					// With a single item, the total is that item's shop price string as received.
					totalPrice = info.getGoodsInfos().get(0)
							.getShop_Price();
					textTotalPrice.setText("合计："
							+ info.getGoodsInfos().get(0)
									.getShop_Price() + "元");
					mGoodsSettlementListAdapter
							.setTotalPrice(info
									.getGoodsInfos().get(0).getShop_Price());
					mGoodsSettlementListAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goods_settlement_back:
			finish();
			break;
		case R.id.btn_buy_now_in_goods_settlement:
			String userId = UserUtils
					.getStoreUserId(GoodSettlement.this);
			// A null stored user id means nobody is logged in. SINGLE_TOP reuses a login screen
			// already on top instead of stacking another.
			if(userId==null){
				Intent intentLogin = new Intent(GoodSettlement.this,
						LoginActivity.class);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GoodSettlement.this.startActivity(intentLogin);
			}else{
				Intent intentPay = new Intent(GoodSettlement.this,
						CreatOrderActivity.class);
				intentPay.putExtra("totalPrice", totalPrice);
				GoodSettlement.this.startActivity(intentPay);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void totalPriceChange(String price) {
		// A price that does not parse as a number throws NumberFormatException here. Example:
		// "19.999" rounds HALF_UP to 20.0, and Double.toString gives "20.0", so trailing zeros are
		// not kept.
		Double priceValue = Double.valueOf(price);
		double roundedPrice = new BigDecimal(priceValue).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		totalPrice = Double.toString(roundedPrice);
		textTotalPrice.setText("合计：" + totalPrice + "元");
	}

}
