/*
 * Product detail screen: it fetches the product named by the goodsId extra, then fills an image
 * pager, text fields and three related-goods lists from the response. showDetails stores
 * goodsInfo, and the share and add-to-cart actions do nothing useful until it is set. Add-to-cart
 * writes the product into a local ORMLite table, with a 50-row limit and a duplicate check on
 * goods_id. Other buttons dial a number, open a QQ chat, send the product to GoodSettlement to
 * buy, or repeat the request after a failure.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.obtevo.app.adapter.DetailsImgAdapter;
import com.obtevo.app.adapter.GoodsDetailsAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.GoodsDetailsInfo;
import com.obtevo.app.info.goods.GoodsExchangeInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.utils.ShareUtils;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailsActivity extends Activity implements View.OnClickListener,
		DeafultHandlerBase {
	private Button btnBuyNow;
	private TextView nameTextView;
	private TextView brandTextView;
	private TextView priceTextView;
	private TextView deTextView;
	/**
	 * All three status texts are hidden at the start of each response, and at most the one
	 * matching the outcome is shown again.
	 */
	private TextView noDataText, networkErrorText, refreshText;
	private ViewPager mViewPager;
	private CirclePageIndicator indicator;
	/**
	 * Backing list for DetailsImgAdapter. Pages are appended when a response arrives, followed by
	 * notifications to the adapter and the indicator.
	 */
	private List<ImageView> imgViews;
	private ListView mListView, mListView1, mListView2;
	private RelativeLayout mRelativeLayout;
	private DetailsImgAdapter mGoodsDetailsImgAdapter;
	private GoodsDetailsAdapter mGoodsDetailsAdapter, mGoodsDetailsAdapter1,
			mGoodsDetailsAdapter2;
	/**
	 * These hold exchange entries whose category is "1", "3" and "4" in that order. Each backs its
	 * own adapter and ListView, and tapping a row searches for that entry's ex_goods.
	 */
	private List<GoodsExchangeInfo> exList = new ArrayList<GoodsExchangeInfo>();
	private List<GoodsExchangeInfo> exList1 = new ArrayList<GoodsExchangeInfo>();
	private List<GoodsExchangeInfo> exList2 = new ArrayList<GoodsExchangeInfo>();
	private DisplayImageOptions options;
	private String goodsId;
	/**
	 * Null until showDetails runs, so share and add-to-cart can tell whether product data has
	 * loaded.
	 */
	private GoodsBaseInfo goodsInfo;
	/**
	 * Stays null if getGoodsInfoDao throws in configDBHelper.
	 */
	private Dao<GoodsBaseInfo, Integer> mGoodsInfoDao;
	private DBHelper mDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_details);
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);
		initView();
		// The image options must be set before the asynchronous response calls getImageView, which
		// uses them.
		configImageLoader();
		configDBHelper();
		goodsId = getIntent().getStringExtra("goodsId");
		ZwLog.d("GoodsDetailsActivity", goodsId);
		new HttpAsyncTaskBase(this, this).getGoodsDetails(goodsId);
	}

	private void initView() {
		ImageView btnBack = (ImageView) findViewById(R.id.btn_goods_detail_back);
		ImageView btnShare = (ImageView) findViewById(R.id.btn_goods_details_share);
		Button btnPhone = (Button) findViewById(R.id.btn_goods_details_phone);
		Button btnQQ = (Button) findViewById(R.id.btn_goods_details_QQ);
		btnBuyNow = (Button) findViewById(R.id.btn_goods_details_buy_now);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_goods_details);
		ImageView btnAddToShoppingCart = (ImageView) findViewById(R.id.btn_goods_details_add_to_shopping_cart);
		indicator = (CirclePageIndicator) findViewById(R.id.goods_details_indicator);
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnBuyNow.setOnClickListener(this);
		btnAddToShoppingCart.setOnClickListener(this);
		nameTextView = (TextView) findViewById(R.id.text_goods_detaisl_name);
		priceTextView = (TextView) findViewById(R.id.text_goods_detaisl_price);
		deTextView = (TextView) findViewById(R.id.text_goods_details_de);
		brandTextView = (TextView) findViewById(R.id.text_goods_details_brand);
		noDataText = (TextView) findViewById(R.id.text_goods_details_no_data);
		networkErrorText = (TextView) findViewById(R.id.text_goods_details_network_error);
		refreshText = (TextView) findViewById(R.id.text_goods_details_refresh);
		refreshText.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		imgViews = new ArrayList<ImageView>();
		mGoodsDetailsImgAdapter = new DetailsImgAdapter(imgViews);
		mViewPager.setAdapter(mGoodsDetailsImgAdapter);
		// The indicator counts the pager's pages, so it must be notified whenever imgViews grows.
		indicator.setViewPager(mViewPager);
		mListView = (ListView) findViewById(R.id.listView_in_goodsdetails);
		mListView2 = (ListView) findViewById(R.id.listView2_in_goodsdetails);
		mListView1 = (ListView) findViewById(R.id.listView1_in_goodsdetails);
		mListView.setSelector(R.color.deafult_red);
		mListView1.setSelector(R.color.deafult_red);
		mListView2.setSelector(R.color.deafult_red);
		mGoodsDetailsAdapter = new GoodsDetailsAdapter(this, exList);
		mGoodsDetailsAdapter1 = new GoodsDetailsAdapter(this, exList1);
		mGoodsDetailsAdapter2 = new GoodsDetailsAdapter(this, exList2);
		mListView.setAdapter(mGoodsDetailsAdapter);
		mListView1.setAdapter(mGoodsDetailsAdapter1);
		mListView2.setAdapter(mGoodsDetailsAdapter2);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GoodsDetailsActivity.this,
						SearchActivity.class);
				// The position indexes the same list the adapter shows; SINGLE_TOP reuses a
				// SearchActivity already on top.
				intent.putExtra("key", exList.get(position).getEx_goods());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GoodsDetailsActivity.this.startActivity(intent);
			}
		});
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GoodsDetailsActivity.this,
						SearchActivity.class);
				intent.putExtra("key", exList1.get(position).getEx_goods());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GoodsDetailsActivity.this.startActivity(intent);
			}
		});
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GoodsDetailsActivity.this,
						SearchActivity.class);
				intent.putExtra("key", exList2.get(position).getEx_goods());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GoodsDetailsActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Clear earlier status first so only the one for this response stays visible.
		noDataText.setVisibility(View.GONE);
		networkErrorText.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
		if (httpMethodId == HttpMethod.HTTP_METHOD_GET_GOODS_DETAILS_INFO) {
			// A null result is treated as a network failure and offers the refresh text, which
			// repeats the same request.
			if (result == null) {
				networkErrorText.setVisibility(View.VISIBLE);
				refreshText.setVisibility(View.VISIBLE);
			} else {
				GoodsDetailsInfo info = (GoodsDetailsInfo) result;
				if (info.getResult().equals("0")) {
					noDataText.setVisibility(View.VISIBLE);
				} else {
					if (info.getGoods_gallery() == null) {
						noDataText.setVisibility(View.VISIBLE);
					} else {
						// With an empty gallery, the pager falls back to the main goods_img of the
						// first goods entry.
						if (info.getGoods_gallery().size() == 0) {
							// 图片为空时，加载原有图片
							String url = "http://www.shop.example/"
									+ info.getGoodsInfos()
											.get(0).getGoods_img();
							imgViews.add(getImageView(url));
						} else {
							// Each gallery path is appended to the site base URL; each becomes one
							// pager page.
							for (int i = 0; i < info.getGoods_gallery().size(); i++) {
								String url = "http://www.shop.example/"
										+ info
												.getGoods_gallery().get(i)
												.getImg_url();
								imgViews.add(getImageView(url));
							}
						}
						mGoodsDetailsImgAdapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
						// 配置数据
						if (info.getGoodsInfos() == null
								|| info.getGoodsInfos().size() == 0) {

						} else {
							// Only the first goods entry is shown, together with the board text,
							// and the detail layout becomes visible only here.
							showDetails(info.getGoodsInfos()
									.get(0), info.getBoard());
							mRelativeLayout.setVisibility(View.VISIBLE);
							if (info.getGoodsExchangeInfos() == null) {

							} else {
								// An entry goes to at most one list because the three categories
								// differ; any other category is not shown.
								for (int i = 0; i < info.getGoodsExchangeInfos()
										.size(); i++) {
									if (info.getGoodsExchangeInfos().get(i)
											.getExchange_cat().equals("1")) {
										exList.add(info.getGoodsExchangeInfos()
												.get(i));
									}
									if (info.getGoodsExchangeInfos().get(i)
											.getExchange_cat().equals("3")) {
										exList1.add(info.getGoodsExchangeInfos()
												.get(i));
									}
									if (info.getGoodsExchangeInfos().get(i)
											.getExchange_cat().equals("4")) {
										exList2.add(info.getGoodsExchangeInfos()
												.get(i));
									}

								}
								mGoodsDetailsAdapter.notifyDataSetChanged();
								mGoodsDetailsAdapter1.notifyDataSetChanged();
								mGoodsDetailsAdapter2.notifyDataSetChanged();
								// Heights are set after the adapters are notified, so each
								// measurement sees the newly added rows.
								ActivityUtils.setListViewHeightBasedOnChildren(
										mListView, 0);
								ActivityUtils.setListViewHeightBasedOnChildren(
										mListView1, 0);
								ActivityUtils.setListViewHeightBasedOnChildren(
										mListView2, 0);
							}
						}

					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goods_detail_back:
			finish();
			break;
		case R.id.btn_goods_details_share:
			// Without loaded data there is no title to share. The link is built from goodsId with
			// type=2.
			if (goodsInfo == null) {
				break;
			}
			String url = "http://www.shop.example/appApi/wxShareIndex.html?type=2&id="
					+ goodsId;
			ShareUtils.shareToPlatform(GoodsDetailsActivity.this,
					goodsInfo.getGoods_Name(), url);
			break;
		case R.id.btn_goods_details_add_to_shopping_cart:
			if (goodsInfo == null) {
				Toast.makeText(this, "加入购物车失败！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Counts every row in the local cart table; 50 or more rows refuses the add.
					List<GoodsBaseInfo> allGoods = DBHelper.getInstance(this).getGoodsInfoDao().queryForAll();
					if(allGoods.size()>=50){
						Toast.makeText(this, "购物车最多只能加入50个商品！", Toast.LENGTH_SHORT).show();
					}else{
					 // Looks for a stored row whose goods_id column equals this product's id; only
					 // when none exists is the product inserted.
					 QueryBuilder<GoodsBaseInfo, Integer> queryBuilder = mGoodsInfoDao
								.queryBuilder();
						queryBuilder.where().eq("goods_id",
								goodsInfo.getGoods_Id());
						List<GoodsBaseInfo> list = queryBuilder.query();
						if (list.size() == 0) {
							mGoodsInfoDao.create(goodsInfo);
							Toast.makeText(this, "加入购物车成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "购物车中已有相同商品！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (SQLException e) {
					Toast.makeText(this, "加入购物车失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_goods_details_phone:
			// ACTION_CALL places the call directly instead of opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		case R.id.btn_goods_details_QQ:
			String qqChatUrl = "mqqwpa://im/chat?chat_type=wpa&uin=4000000000";
			// Without an app that handles the mqqwpa scheme, startActivity throws
			// ActivityNotFoundException, and a toast reports that QQ was not found.
			try {
				Intent qqIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(qqChatUrl));
				startActivity(qqIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "未检查到安装了QQ！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_goods_details_buy_now:
			// Only the id is passed, so GoodSettlement fetches the product itself and puts it in
			// its shared list. The button is disabled in showDetails when stock is "0".
			Intent intentBuy = new Intent(GoodsDetailsActivity.this,
					GoodSettlement.class);
			intentBuy.putExtra("goodsId", goodsId);
			intentBuy.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentBuy);
			break;
		case R.id.text_goods_details_refresh:
			new HttpAsyncTaskBase(this, this).getGoodsDetails(goodsId);
			break;
		}
	}

	/**
	 * Stores the product for the share and cart actions, then fills each field with a fallback for
	 * missing values. Example: board "" with goods_Sn "A1" shows "A1" as the name.
	 */
	private void showDetails(GoodsBaseInfo goodsInfo, String board) {
		this.goodsInfo = goodsInfo;
		if (board == null) {
			nameTextView.setText(goodsInfo.getGoods_Sn());
		} else {
			if (board.length() == 0) {
				nameTextView.setText(goodsInfo.getGoods_Sn());
			} else {
				nameTextView.setText(board);
			}
		}

		if (goodsInfo.getBrand_name() == null) {
			brandTextView.setText("暂无");
		} else {
			if (goodsInfo.getBrand_name().length() == 0) {
				brandTextView.setText("暂无");
			} else {
				brandTextView.setText(goodsInfo.getBrand_name());

			}
		}
		// This is an exact string match: "0.00" shows the no_price text, while "0" or "0.0" would
		// be shown as-is.
		if (goodsInfo.getShop_Price().equals("0.00")) {
			priceTextView.setText(R.string.no_price);
		} else {
			priceTextView.setText(goodsInfo.getShop_Price());
		}
		if (goodsInfo.getGoods_Name().length() == 0) {
			deTextView.setText(R.string.no_de);
		} else {
			// The description joins the name and sContent on two lines; an empty name shows the
			// no_de text instead.
			deTextView.setText(goodsInfo.getGoods_Name() + "\n"
					+ goodsInfo.getsContent());
		}
		// Stock "0" greys out and disables buy-now. Nothing here turns it back on.
		if (goodsInfo.getGoods_number().equals("0")) {
			btnBuyNow.setClickable(false);
			btnBuyNow.setEnabled(false);
			btnBuyNow.setBackgroundColor(Color.LTGRAY);
		}
	}

	private void configImageLoader() {
		// UNIVERSAL IMAGE LOADER SETUP
		options = ViewFactory
				.getImageOptions(R.drawable.img_deafult_goods_deatils);
		// The global loader is set up only if another screen has not already done so.
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(GoodsDetailsActivity.this);
		}

	}

	private void configDBHelper() {
		mDBHelper = DBHelper.getInstance(this);
		try {
			mGoodsInfoDao = mDBHelper.getGoodsInfoDao();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one fixed-size pager page showing the default image. A real URL replaces that image
	 * once it loads, and tapping the page opens it in ImageDetails.
	 */
	private ImageView getImageView(String url) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_w),
				getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_h)));
		imageView.setImageResource(R.drawable.img_deafult_goods_deatils);
		// A URL equal to the bare base means an empty image path, for example goods_img "". The
		// page then keeps the placeholder and is not clickable.
		if (!url.equals("http://www.shop.example/")) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsDetailsActivity.this,
							ImageDetails.class);
					intent.putExtra("imgUrl", url);
					GoodsDetailsActivity.this.startActivity(intent);
				}
			});
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
		return imageView;
	}

}
