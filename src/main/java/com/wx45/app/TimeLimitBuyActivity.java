/*
 * Shows one time-limited promotional item. onCreate builds the views, prepares image loading and
 * starts an asynchronous request for limit-time goods, whose outcome arrives in httpResultHanlder.
 * A non-null result fills the image pager and the text fields from the first list entry and then
 * reveals the details layout; a null result shows the no-data text instead. showDetails stores
 * that entry in limitInfo, which the buy-now click later turns into a one-item order: a signed-out
 * user is sent to login, otherwise the shared to-buy list is replaced by this item and the order
 * screen opens.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.obtevo.app.adapter.DetailsImgAdapter;
import com.obtevo.app.adapter.GoodsDetailsAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.GoodsExchangeInfo;
import com.obtevo.app.info.goods.LimitTimeGoodsInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.GoodsOrderUtils;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时购买的详情页
 */
public class TimeLimitBuyActivity extends Activity implements View.OnClickListener,DeafultHandlerBase {

	private Button btnBuyNow;
	private RelativeLayout mRelativeLayout;
	private ViewPager mViewPager;
	private CirclePageIndicator indicator;
	
	/**
	 * Backs the pager adapter, so each addition must be followed by notifyDataSetChanged on both
	 * the adapter and the indicator, as httpResultHanlder does.
	 */
	private List<ImageView> imgViews;
	private DetailsImgAdapter mGoodsDetailsImgAdapter;
	private DisplayImageOptions options;
	
	private TextView nameTextView;
	private TextView priceTextView;
	private TextView shopPriceTextView;
	private TextView deTextView;
	private GoodsDetailsAdapter mGoodsDetailsAdapter;
	/**
	 * The same list object is held by the list adapter and indexed by position in the item click
	 * handler, so it must be changed in place rather than replaced.
	 */
	private List<GoodsExchangeInfo> exList = new ArrayList<GoodsExchangeInfo>();
	private TextView noDataText;
	private TextView networkErrorText;
	
	/**
	 * Stays null until the first successful response reaches showDetails; until then the buy-now
	 * click does nothing for a signed-in user.
	 */
	private LimitTimeGoodsInfo limitInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_time_limit_buy);
		ActivityUtils.setTransparentTitle(this);
		super.onCreate(savedInstanceState);
		initView();
		// Runs before the request starts, so options are set and the loader is initialised by the
		// time getImageView displays an image.
		configImageLoader();
		new HttpAsyncTaskBase(this, this).getLimitTimeGoods();
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		ImageView btnBack = (ImageView) findViewById(R.id.btn_time_limit_buy_back);
		btnBack.setOnClickListener(this);
		btnBuyNow = (Button) findViewById(R.id.btn_time_limit_buy_buy_now);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_time_limit_buy_details);
		indicator = (CirclePageIndicator) findViewById(R.id.time_limit_buy_indicator);
		btnBuyNow.setOnClickListener(this);
		nameTextView = (TextView) findViewById(R.id.text_time_limit_buy_name);
		priceTextView = (TextView) findViewById(R.id.text_time_limit_buy_price);
		shopPriceTextView = (TextView) findViewById(R.id.text_time_limit_buy_price_2);
		deTextView = (TextView) findViewById(R.id.text_time_limit_buy_de);
		noDataText = (TextView) findViewById(R.id.text_time_limit_buy_no_data);
		networkErrorText = (TextView) findViewById(R.id.text_time_limit_buy_network_error);
		mViewPager = (ViewPager) findViewById(R.id.vPager_time_limit_buy);
		shopPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
		imgViews = new ArrayList<ImageView>();
		mGoodsDetailsImgAdapter = new DetailsImgAdapter(imgViews);
		mViewPager.setAdapter(mGoodsDetailsImgAdapter);
		// The indicator is bound only after the pager has its adapter, so it can read the page
		// count.
		indicator.setViewPager(mViewPager);
		ListView mListView = (ListView) findViewById(R.id.listView_in_time_limit_buy);
		mListView.setSelector(R.color.deafult_red);
		mGoodsDetailsAdapter = new GoodsDetailsAdapter(this, exList);
		mListView.setAdapter(mGoodsDetailsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TimeLimitBuyActivity.this, SearchActivity.class);
				// The clicked row's ex_goods value is passed as the "key" extra to the search
				// screen.
				intent.putExtra("key", exList.get(position).getEx_goods());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_time_limit_buy_back:
			finish();
			break;
		case R.id.btn_time_limit_buy_buy_now:{
			// A null stored user id counts as signed out; the user goes to login and no order is
			// built.
			String userId = UserUtils.getStoreUserId(this);
			if (userId == null) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
			}else{
				if (limitInfo != null) {
					GoodsBaseInfo info = new GoodsBaseInfo();
					info.setGoods_Id(limitInfo.getGoods_id());
					info.setGoods_img(limitInfo.getGoods_img());
					info.setGoods_Name(limitInfo.getGoods_name());
					info.setGoods_number(limitInfo.getGoods_number());
					info.setGoods_Sn(limitInfo.getGoods_sn());
					info.setGoods_thumb(limitInfo.getGoods_thumb());
					// Quantity is fixed at one and the unit price is the promotional price, which
					// is why the same promote_price is sent below as totalPrice.
					info.setGoodsBuyNum("1");
					info.setShop_Price(limitInfo.getPromote_price());
					info.setsContent(limitInfo.getsContent());
					// Clearing the shared to-buy list first means the order screen sees only this
					// item, not items left from earlier purchases.
					GoodsOrderUtils.getIntance().getGoodsToBuyList().clear();
					GoodsOrderUtils.getIntance().getGoodsToBuyList().add(info);
					Intent intent = new Intent(this, CreatOrderActivity.class);
					intent.putExtra("totalPrice", limitInfo.getPromote_price());
					intent.putExtra("actId", limitInfo.getAct_id());
					startActivity(intent);
				}
			}
			break;
		}	
		default:
			break;
		}
	}
	
	/**
	 * 配置ImageLoader，未初始化时先初始化
	 */
	private void configImageLoader() {
		// The placeholder in options is the same drawable the ImageView starts with, so the image
		// looks the same while loading or on failure.
		options = ViewFactory.getImageOptions(R.drawable.img_deafult_goods_deatils);
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(this);
		}
	}
	
	/**
	 * 添加一幅图
	 * 
	 * @param url 图片地址
	 * @return 将图片初始化处理后的ImageView
	 */
	private ImageView getImageView(final String url) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_w),
				getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_h)));
		imageView.setImageResource(R.drawable.img_deafult_goods_deatils);
		// A url equal to the bare base address means the item's image path was empty (goods_img ""
		// gives exactly that prefix); then no zoom click or loading is attached and the
		// placeholder stays.
		if (!url.equals("http://www.mall.example/")) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TimeLimitBuyActivity.this, ImageDetails.class);
					intent.putExtra("imgUrl", url);
					startActivity(intent);
				}
			});
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
		return imageView;
	}

	/**
	 * 显示商品信息
	 * 
	 * @param goodsInfo 商品信息对象
	 */
	private void showDetails(LimitTimeGoodsInfo goodsInfo){
		limitInfo = goodsInfo;
		nameTextView.setText(goodsInfo.getGoods_sn());
		// A shop price of exactly "0.00" shows the no-price string instead of the promotional
		// price; the struck-through shop price is still set below.
		if (goodsInfo.getShop_price().equals("0.00")) {
			priceTextView.setText(R.string.no_price);
		}else{
			priceTextView.setText(goodsInfo.getPromote_price());
		}
		shopPriceTextView.setText(goodsInfo.getShop_price());
		// An empty name shows the no_de string; otherwise the name and sContent are shown on two
		// lines.
		if (goodsInfo.getGoods_name().length() == 0) {
			deTextView.setText(R.string.no_de);
		}else{
			deTextView.setText(goodsInfo.getGoods_name() + "\n" + goodsInfo.getsContent());
		}		
		// Stock "0" disables and greys the buy button; the shown code never enables it again.
		if (goodsInfo.getGoods_number().equals("0")) {
			btnBuyNow.setClickable(false);
			btnBuyNow.setEnabled(false);
			btnBuyNow.setBackgroundColor(Color.LTGRAY);
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Both hints are hidden on every callback, so at most one is visible afterwards.
		noDataText.setVisibility(View.GONE);
		networkErrorText.setVisibility(View.GONE);
		// 18: 限时商品请求的返回
		if (httpMethodId == HttpMethod.HTTP_METHOD_GET_LIMIT_TIME_GOODS) {
			if (result == null) {
				noDataText.setVisibility(View.VISIBLE);
			}else{
				// Only the first entry is used: one image page is added and its fields are shown.
				List<LimitTimeGoodsInfo> info = (List<LimitTimeGoodsInfo>) result;
				String url = "http://www.mall.example/" + info.get(0).getGoods_img();
				imgViews.add(getImageView(url));
				mGoodsDetailsImgAdapter.notifyDataSetChanged();
				indicator.notifyDataSetChanged(); 
				showDetails(info.get(0));
				// The details layout becomes visible only after the image and fields have been
				// filled.
				mRelativeLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
