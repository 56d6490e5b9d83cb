package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtevo.app.adapter.CreateOrderListAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.http.Result;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.GoodsOrderUpInfo;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.utils.GoodsOrderUtils;
import com.obtevo.app.utils.StringUtils;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.ViewFactory;

import java.sql.SQLException;
import java.util.List;

/**
 * 确认订单界面：显示GoodsOrderUtils中的购买列表和收货地址，提交生成商品订单。
 * Extras: "totalPrice", and "actId" for a flash-sale item only.
 */
public class CreatOrderActivity extends Activity implements
		View.OnClickListener, DeafultHandlerBase {
	private EditText consigneeEditText;// 收货人
	private EditText telNumEditText;// 联系电话
	private EditText addressEditText;// 收货地址
	private String actId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(this);
		}
		setContentView(R.layout.activity_creat_order);
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);
		actId = getIntent().getStringExtra("actId");
		initView();
		showAddress();
	}

	private void initView() {
		TextView btnBack = (TextView) findViewById(R.id.btn_creat_order_back);
		Button btnChoiceAddress = (Button) findViewById(R.id.btn_creat_order_choice_address);
		Button btnSubmit = (Button) findViewById(R.id.btn_creat_order_submit);
		TextView textTotalPrice = (TextView) findViewById(R.id.text_creat_order_total_price);
		ListView goodsListView = (ListView) findViewById(R.id.listview_creat_order);
		consigneeEditText = (EditText) findViewById(R.id.edittext_creat_order_consignee);
		telNumEditText = (EditText) findViewById(R.id.edittext_creat_order_tel_num);
		addressEditText = (EditText) findViewById(R.id.edittext_creat_order_address);

		btnBack.setOnClickListener(this);
		btnChoiceAddress.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		String totalPrice = getIntent().getStringExtra("totalPrice");
		if (totalPrice != null) {
			textTotalPrice.setText("合计：" + totalPrice + "元");
		}
		List<GoodsBaseInfo> buyList = GoodsOrderUtils.getIntance().getGoodsToBuyList();
		goodsListView.setAdapter(new CreateOrderListAdapter(this, buyList));
	}

	/**
	 * 显示当前使用的地址，没有标记时用第一个
	 */
	private void showAddress() {
		List<AddressInfo> addressList;
		try {
			addressList = DBHelper.getInstance(this).getAddressInfoDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		if (addressList.size() == 0) {
			return;
		}
		AddressInfo current = addressList.get(0);
		for (AddressInfo info : addressList) {
			if (info.isCurrentUsed()) {
				current = info;
				break;
			}
		}
		consigneeEditText.setText(current.getUserName());
		telNumEditText.setText(current.getTelNum());
		addressEditText.setText(current.getAddress());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddressManagerActivity sets no result; coming back from it is enough to reload.
		if (requestCode == 1) {
			showAddress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_creat_order_back:
			finish();
			break;
		case R.id.btn_creat_order_choice_address:
			startActivityForResult(new Intent(this, AddressManagerActivity.class), 1);
			break;
		case R.id.btn_creat_order_submit:
			submitOrder();
			break;
		}
	}

	private void submitOrder() {
		String userId = UserUtils.getStoreUserId(this);
		UserInfo userInfo = UserUtils.getStoreUserInfo(this);
		String consignee = consigneeEditText.getText().toString();
		String telNum = telNumEditText.getText().toString();
		String address = addressEditText.getText().toString();
		if (!StringUtils.isNotBlank(consignee) || !StringUtils.isNotBlank(telNum)
				|| !StringUtils.isNotBlank(address)) {
			Toast.makeText(this, "请补全信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		// goods_info is "goodsId:num" pairs separated by commas.
		StringBuilder goodsInfo = new StringBuilder();
		for (GoodsBaseInfo goods : GoodsOrderUtils.getIntance().getGoodsToBuyList()) {
			if (goodsInfo.length() > 0) {
				goodsInfo.append(",");
			}
			goodsInfo.append(goods.getGoods_Id()).append(":").append(goods.getGoodsBuyNum());
		}
		GoodsOrderUpInfo upInfo = new GoodsOrderUpInfo();
		upInfo.setAccount(userInfo.getUsername());
		upInfo.setUser_id(userId);
		upInfo.setGoods_info(goodsInfo.toString());
		upInfo.setConsignee(consignee);
		upInfo.setLink_tel(telNum);
		upInfo.setAddress(address);
		// A flash-sale order is sent as act "1" with its activity id; otherwise both stay "".
		if (actId != null) {
			upInfo.setAct("1");
			upInfo.setAct_id(actId);
		}
		new HttpAsyncTaskBase(this, this).createGoodsOrder(upInfo);
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		if (httpMethodId == HttpMethod.HTTP_METHOD_CREATE_GOODS_ORDER) {
			if (result != null && ((Result) result).getResult() == 1) {
				// SubMineOrderFragment reloads the order list on this broadcast.
				sendBroadcast(new Intent("com.pay"));
				startActivity(new Intent(this, BuyGoodsCompleteActivity.class));
				finish();
			} else {
				Toast.makeText(this, "下单失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
