/*
 * Shows a paged, filterable search list of spare parts and keeps one request object, searchInfo,
 * that holds the city, brand, category, keyword and page. Every new search clears the shown rows,
 * sets the page back to 1 and sends getSpareList. Pressing enter, confirming the wheel and tapping
 * a wheel item all start one. Replies come back through httpResultHanlder, which works out the
 * page count from the first batch and appends rows; scrolling to the bottom asks for the next
 * page. One wheel popup serves three filters, and currentWheelView tells confirm and cancel which
 * filter is open. Entered keywords are saved to a local database and offered again as drop-down
 * suggestions.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtevo.app.adapter.ArrayWheelAdapter;
import com.obtevo.app.adapter.SearchSpareListAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.handler.OnWheelClickedListener;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.BrandInfo;
import com.obtevo.app.info.goods.GoodsTypeInfo;
import com.obtevo.app.info.goods.HistorySearch;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.ViewFactory;
import com.obtevo.app.view.WheelView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

//无需用件　搜索页面	状态1:有数据，2:无商品信息, 3:网络错误	
public class SpareActivity extends Activity implements DeafultHandlerBase,
		View.OnClickListener, AbsListView.OnScrollListener, View.OnKeyListener,
		android.text.TextWatcher {

	/**
	 * Shown only when a list reply carries result "0".
	 */
	private TextView noDataView;
	private TextView networkErrorView;
	/**
	 * Its text is the search keyword; its suggestion adapter is rebuilt from the saved history
	 * before each text change.
	 */
	private AutoCompleteTextView mSearchEditTextView;
	// 点击后弹出滚轮选择框
	private WheelView mWheelView;
	/**
	 * Label of the region filter; tapping it opens the wheel with the region choices.
	 */
	private TextView textCity;
	private TextView textBrand;
	private TextView textSecCat;
	private TextView textWheelTitle;
	/**
	 * Holds the wheel, its title and the confirm/cancel buttons; it slides in when a filter is
	 * tapped and out on confirm or cancel.
	 */
	private RelativeLayout wheelLayout;
	// 区域列表
	private List<String> cityList = new ArrayList<String>(); 
	// 配件列表
	private List<SpareBaseInfo> spareList = new ArrayList<SpareBaseInfo>(); 
	/**
	 * Stays null until the first category reply; once filled, index 0 is a "全部" entry with an
	 * empty id.
	 */
	private List<GoodsTypeInfo> secCatList;
	/**
	 * Stays null until the first brand reply; index 0 is a "全部" entry with an empty brand id.
	 */
	private List<BrandInfo> brandList;
	/**
	 * Visible while a brand or category list is being fetched.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Set only when a reply arrives while spareList is empty, so later pages never change it.
	 */
	private int totalPageNum;
	/**
	 * Page last asked for; each new search resets it to 1, and a failed request steps it back.
	 */
	private int currentPageNum;

	//分别表示上次滚轮中点击后的选项
	private int currentCityIndex = 0;
	private int currentBrandIndex = 0;
	private int currentSecCatIndex = 0;
	/**
	 * -1 until a wheel is first opened, then 1 for region, 2 for brand and 3 for category.
	 */
	private int currentWheelView = -1;
	/**
	 * Wraps spareList itself, so every change to that list is followed by notifyDataSetChanged.
	 */
	private SearchSpareListAdapter mSearchSpareListAdapter;

	/**
	 * One request object reused for all searches; filters chosen earlier stay in it until changed.
	 */
	private SpareSearchRqInfo searchInfo;

	/**
	 * Starts the first search at once; when the store city is known, that search is limited to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化图片加载器
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(this);
		}
		setContentView(R.layout.activity_unused_spares);
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);

		searchInfo = new SpareSearchRqInfo();
		initView();
		searchInfo.setPage(1);
		//设置初始页为1 每次点击搜索后翻页变为1
		currentPageNum = 1;
		//默认搜索同城旧件
		if (UserUtils.getStoreCity(this) != null) {
			searchInfo.setCity(UserUtils.getStoreCity(this));
		}
		// An optional keyword passed in by the caller; when present it is part of the first
		// search.
		String key = getIntent().getStringExtra("key");
		if (null != key) {
			searchInfo.setKey(key);
			new HttpAsyncTaskBase(this, this).getSpareList(searchInfo);
		} else {
			new HttpAsyncTaskBase(this, this).getSpareList(searchInfo);
		}
	}

	/**
	 * Finds the views and attaches the listeners; the list adapter is bound to spareList here, so
	 * this must run before any reply can arrive.
	 */
	private void initView() {
		Button btnSure = (Button) findViewById(R.id.btn_search_spare_sure_choice);
		Button btnCancel = (Button) findViewById(R.id.btn_search_spare_cancel_choice);
		TextView city = (TextView) findViewById(R.id.text_city_in_spare);
		// Without a stored city the label keeps the text from the layout.
		if (UserUtils.getStoreCity(this) != null) {
			city.setText(UserUtils.getStoreCity(this));
		}
		mSearchEditTextView = (AutoCompleteTextView) findViewById(R.id.edittext_search_spare);
		noDataView = (TextView) findViewById(R.id.text_no_data_spare);
		networkErrorView = (TextView) findViewById(R.id.text_network_error_spare);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_spare_back);
		ListView spareListView = (ListView) findViewById(R.id.spare_listView);

		btnBack.setOnClickListener(this);

		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		wheelLayout = (RelativeLayout) findViewById(R.id.wheel_layout_in_spare);
		mWheelView = (WheelView) findViewById(R.id.wheel_spare);

		textCity = (TextView) findViewById(R.id.text_search_city);
		textBrand = (TextView) findViewById(R.id.text_search_brand_in_spare);
		textSecCat = (TextView) findViewById(R.id.text_search_type_in_spare);
		textWheelTitle = (TextView) findViewById(R.id.wheel_title1);
		
		// Index 0 stands for the store's own city and index 1 for no city limit;
		// sureChoiceInWheelView maps them to searchInfo.
		cityList.add("同城");
		cityList.add("全国");
			
		// A tap on a wheel item selects it and confirms in one step, the same as pressing the
		// confirm button.
		mWheelView.addClickingListener(new OnWheelClickedListener() {

					@Override
					public void onItemClicked(WheelView wheel, int itemIndex) {
						mWheelView.setCurrentItem(itemIndex);
						sureChoiceInWheelView();
					}
				});
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_search_spare);

		textBrand.setOnClickListener(this);
		textSecCat.setOnClickListener(this);
		textCity.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		mWheelView.setVisibleItems(7);
		mWheelView.setCurrentItem(0);

		mSearchEditTextView.setOnKeyListener(this);
		mSearchEditTextView.setDropDownBackgroundResource(R.color.white);
		mSearchEditTextView.addTextChangedListener(this);
		// Setting the text after the watcher is attached fires beforeTextChanged, which loads the
		// saved keywords as suggestions before the user types.
		mSearchEditTextView.setText("");

		mSearchSpareListAdapter = new SearchSpareListAdapter(this, spareList);
		spareListView.setAdapter(mSearchSpareListAdapter);
		spareListView.setOnScrollListener(this);

		// The clicked position is used as the index into spareList to pick the product id sent to
		// the detail page.
		spareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SpareActivity.this,
						SpareDetailsActivity.class);
				intent.putExtra("productId", spareList.get(position)
						.getProduct_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Dispatches on the request id; each of the three branches checks its own id, so one reply
	 * runs only one branch.
	 */
	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		//配件列表
		if (HttpMethod.HTTP_METHOD_GET_UNUSEDSPARE == httpMethodId) {
			// Both state views are hidden first, so only the one matching this reply ends up
			// shown.
			noDataView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.GONE);
			//网络错误   
			if (null == result) {
				// A later page that fails keeps the rows shown; the counter steps back so the next
				// scroll to the end asks for that page again.
				if (currentPageNum == 1) {
					// When the first page fails there are no earlier rows to keep, so the list is
					// emptied before the error view shows.
					spareList.clear();
				}
				currentPageNum--;
				mSearchSpareListAdapter.notifyDataSetChanged();
				networkErrorView.setVisibility(View.VISIBLE);
				return;
			}
			// Any non-null reply to this request is taken to be a SpareListInfo.
			SpareListInfo mSpareListInfo = (SpareListInfo) result;
			//配件列表为空
			if (mSpareListInfo.getResult().equals("0")) {
				spareList.clear();
				mSearchSpareListAdapter.notifyDataSetChanged();
				noDataView.setVisibility(View.VISIBLE);
				return;
			}
			// An empty list means this is the first batch of a new search; msg carries the total
			// row count as a decimal string and rowNum the page size. Example: msg "8" with rowNum
			// 10 gives 1 page.
			if (spareList.size() == 0) {
				//获得总页数
				if (mSpareListInfo.getRowNum() >= Integer
						.parseInt(mSpareListInfo.getMsg())) {
					totalPageNum = 1;
				} else {
					// Rounds the page count up when the total does not divide evenly. Example: msg
					// "25" with rowNum 10 leaves 5 over, so 3 pages; msg "20" leaves none, so 2 pages.
					if (Integer.parseInt(mSpareListInfo.getMsg())
							% mSpareListInfo.getRowNum() > 0) {
						totalPageNum = Integer.parseInt(mSpareListInfo.getMsg())
								/ mSpareListInfo.getRowNum() + 1;
					} else {
						totalPageNum = Integer.parseInt(mSpareListInfo.getMsg())
								/ mSpareListInfo.getRowNum();
					}
				}

			}
			// Later pages skip the count and are only appended to the rows already shown.
			spareList.addAll(mSpareListInfo.getData());
			mSearchSpareListAdapter.notifyDataSetChanged();

		}
		//家电品牌列表
		if (HttpMethod.HTTP_METHOD_GET_BRAND_LIST == httpMethodId) {
			// The progress bar is hidden even on failure; brandList then stays null, so the next
			// tap on the brand filter fetches again.
			mProgressBar.setVisibility(View.GONE);
			if (null == result) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<BrandInfo> brands = (List<BrandInfo>) result;
			// The placeholder at index 0 has an empty id, so confirming it sends an empty brand
			// id.
			BrandInfo mBrandInfo = new BrandInfo();
			mBrandInfo.setBrand_id("");
			mBrandInfo.setBrand_name("全部");
			brands.add(0, mBrandInfo); // 在首位插入“全部”
			brandList = brands;
			// The list may come after another wheel was opened; only the brand wheel shows it.
			if (currentWheelView == 2) {
				mWheelView.setViewAdapter(new ArrayWheelAdapter(SpareActivity.this, brands));
			}
		}
		// 二级分类列表
		if (HttpMethod.HTTP_METHOD_GET_MODEL_LIST == httpMethodId) {
			mProgressBar.setVisibility(View.GONE);
			if (null != result) {
				String data = (String) result;
				// The reply is a JSON string whose "secCat" field holds the category array.
				JSONObject jsonObject = JSON.parseObject(data);
				secCatList = JSON.parseArray(jsonObject.getString("secCat"),
						GoodsTypeInfo.class);

				GoodsTypeInfo mGoodsTypeInfo = new GoodsTypeInfo();
				mGoodsTypeInfo.setCat_id("");
				mGoodsTypeInfo.setCat_name("全部");
				secCatList.add(0, mGoodsTypeInfo); // 在首位插入“全部”

				// As with brands, the wheel is refilled only if the category wheel is still the
				// one open.
				if (currentWheelView == 3) {
					mWheelView.setViewAdapter(new ArrayWheelAdapter(SpareActivity.this, secCatList, true));
				}
			}

		}
	}
    
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.btn_spare_back:
			finish();
			break;
		//选择同城/全国
		case R.id.text_search_city:
			// Region choices are local, so no fetch is needed and any leftover progress bar is
			// hidden.
			mProgressBar.setVisibility(View.GONE);
			textWheelTitle.setText("区域");
			currentWheelView = 1;
			hideKeybord();
			
			mWheelView.setViewAdapter(new ArrayWheelAdapter(SpareActivity.this, cityList,"xxx"));
			// Reopening the wheel starts at the last confirmed choice, not at the last one
			// scrolled to.
			mWheelView.setCurrentItem(currentCityIndex);
		
			Animation animationTopCat = AnimationUtils.loadAnimation(
					SpareActivity.this, R.anim.push_bottom_in);
			wheelLayout.startAnimation(animationTopCat);
			wheelLayout.setVisibility(View.VISIBLE);
			break;
		//品牌
		case R.id.text_search_brand_in_spare:
			textWheelTitle.setText("家电品牌");
			currentWheelView = 2;
			hideKeybord();
			// Until the reply comes the wheel keeps its previous adapter; httpResultHanlder swaps
			// in the brands if this wheel is still open.
			if (null == brandList) {
				mProgressBar.setVisibility(View.VISIBLE);
				new HttpAsyncTaskBase(this, this).getBrandList();
			} else {
				mWheelView.setViewAdapter(new ArrayWheelAdapter(SpareActivity.this, brandList));
			}
			mWheelView.setCurrentItem(currentBrandIndex);
			Animation animationBrand = AnimationUtils.loadAnimation(
					SpareActivity.this, R.anim.push_bottom_in);
			wheelLayout.startAnimation(animationBrand);
			wheelLayout.setVisibility(View.VISIBLE);
			break;
		//分类
		case R.id.text_search_type_in_spare:
			textWheelTitle.setText("组件类别");
			currentWheelView = 3;
			hideKeybord();
			if (null == secCatList) {
				mProgressBar.setVisibility(View.VISIBLE);
				new HttpAsyncTaskBase(this, this).getGoodsModelList();
			} else {
				mWheelView.setViewAdapter(new ArrayWheelAdapter(SpareActivity.this, secCatList, true));
			}

			mWheelView.setCurrentItem(currentSecCatIndex);
			Animation animationSecCat = AnimationUtils.loadAnimation(
					SpareActivity.this, R.anim.push_bottom_in);
			wheelLayout.startAnimation(animationSecCat);
			wheelLayout.setVisibility(View.VISIBLE);
			break;
		// Confirming also starts a new search from page 1.
		case R.id.btn_search_spare_sure_choice:
			sureChoiceInWheelView();
			break;
			
		case R.id.btn_search_spare_cancel_choice:
			cancelChoiceInWheelView();
			break;
		}
	}

	/**
	 * Left empty; paging is driven by onScrollStateChanged instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Fires when scrolling stops with the last row visible. Example: with totalPageNum 3 and
	 * currentPageNum 2, the counter becomes 3 and page 3 is requested.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The counter is raised before the check and, past the last page, is not rolled back.
			// Once past the last page, every later idle stop at the bottom shows the toast again,
			// until a new search resets it to 1.
			currentPageNum++;
			if (currentPageNum > totalPageNum) {
				Toast.makeText(SpareActivity.this, "没有更多内容了", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The other filters in searchInfo stay as they are, so the next page matches the
			// current search.
			searchInfo.setPage(currentPageNum);
			new HttpAsyncTaskBase(this, this).getSpareList(searchInfo);
		}
	}

	/**
	 * Returns false in both cases, so the key event is not consumed and the text view still
	 * handles it.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 是否是回车键
		if ((keyCode == KeyEvent.KEYCODE_ENTER)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Old rows are cleared first so the reply is treated as a first batch and the page
			// count is worked out again.
			spareList.clear();
			mSearchSpareListAdapter.notifyDataSetChanged();
			searchInfo.setPage(1);
			searchInfo.setKey(mSearchEditTextView.getText().toString());
			currentPageNum = 1;
			// The keyword is saved before the request, whatever the reply turns out to be.
			storeSearchKey();//保存搜索记录
			new HttpAsyncTaskBase(this, this).getSpareList(searchInfo);
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 滚轮确定
	 */
	private void sureChoiceInWheelView() {

		// The wheel is hidden first, so it closes even when the brand or category list has not
		// arrived and the method returns early.
		Animation animationOut = AnimationUtils.loadAnimation(SpareActivity.this,
				R.anim.back_bottom_out);
		wheelLayout.startAnimation(animationOut);
		wheelLayout.setVisibility(View.GONE);
		switch (currentWheelView) {
		//选择同城/全国
		case 1:
			currentCityIndex = mWheelView.getCurrentItem();// 获取选中项索引
			// Region index 0 sends the store city, or an empty city when none is stored; any other
			// index sends an empty city.
			if (currentCityIndex == 0) {
				textCity.setText(cityList.get(0));
				if (UserUtils.getStoreCity(this) != null) {
					searchInfo.setCity(UserUtils.getStoreCity(this));
				} else {
					searchInfo.setCity("");
				}
			} else {
				textCity.setText(cityList.get(currentCityIndex));
				searchInfo.setCity("");

			}
			break;

		//选择组件品牌
		case 2:
			if (null != brandList) {
				currentBrandIndex = mWheelView.getCurrentItem();
				// Choosing "全部" puts the filter's title back on the label instead of showing "全部".
				if (currentBrandIndex == 0) {
					textBrand.setText("家电品牌");
				} else {
					textBrand.setText(brandList.get(currentBrandIndex)
							.getBrand_name());
				}
				searchInfo.setBrandId(brandList.get(currentBrandIndex)
						.getBrand_id());
			} else {
				// With no brand list loaded there is nothing to select, so no new search is
				// started.
				return;
			}
			break;
		//选择组件分类
		case 3:
			// 滚轮选择器中有内容
			if (null != secCatList) {
				currentSecCatIndex = mWheelView.getCurrentItem();
				if (currentSecCatIndex == 0) {
					textSecCat.setText("组件类别");
				} else {
					textSecCat.setText(secCatList.get(currentSecCatIndex)
							.getCat_name());
				}
				searchInfo.setCatId(secCatList.get(currentSecCatIndex)
						.getCat_id());
			} else {
				return;
			}
			break;
		}

		// 清空旧的数据
		spareList.clear();
		mSearchSpareListAdapter.notifyDataSetChanged();
		searchInfo.setPage(1);
		// The keyword is read from the text box again, so a filter change keeps the typed text
		// even if enter was never pressed.
		searchInfo.setKey(mSearchEditTextView.getText().toString());
		currentPageNum = 1;
		storeSearchKey();
		new HttpAsyncTaskBase(this, this).getSpareList(searchInfo);
	}

	/**
	 * 滚轮取消
	 */
	private void cancelChoiceInWheelView() {
		// Puts the wheel back to the last confirmed index for the open filter and leaves
		// searchInfo untouched; with currentWheelView at -1 no case matches.
		Animation animationOut = AnimationUtils.loadAnimation(SpareActivity.this,
				R.anim.back_bottom_out);
		wheelLayout.startAnimation(animationOut);
		wheelLayout.setVisibility(View.GONE);
		switch (currentWheelView) {
		case 1:
			mWheelView.setCurrentItem(currentCityIndex);
			break;
		case 2:
			mWheelView.setCurrentItem(currentBrandIndex);
			break;
		case 3:
			mWheelView.setCurrentItem(currentSecCatIndex);
			break;
		}

	}

	private void hideKeybord() {
		// Uses the search box's window token, so this works wherever focus currently is.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEditTextView.getWindowToken(), 0);
	}

	/**
	 * 读取历史搜索记录
	 */
	private void readSearchKey() {
        
		// A database failure leaves an empty suggestion list rather than stopping the text change.
		List<HistorySearch> keyList;
		try {
			keyList = DBHelper.getInstance(this).getHistorySearchInfoDao()
					.queryForAll();
		} catch (SQLException e) {
			keyList = new ArrayList<HistorySearch>();
			e.printStackTrace();
		}
		// 将查询到的搜索记录放到数组中
		String[] arr = new String[keyList.size()];
		// Suggestions keep the order in which the DAO returns the rows.
		for (int i = 0; i < keyList.size(); i++) {
			arr[i] = keyList.get(i).getSearchKey();
		}
		// A new adapter is built on every call, so keys saved since the last call appear right
		// away.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_history_search, arr);
		mSearchEditTextView.setAdapter(arrayAdapter);
	}

	/**
	 * 保存搜索记录
	 */
	private void storeSearchKey() {
		// Empty keywords are not saved.
		if (mSearchEditTextView.getText().toString().length() != 0) {
			try {
				QueryBuilder<HistorySearch, Integer> queryBuilder = DBHelper
						.getInstance(this).getHistorySearchInfoDao()
						.queryBuilder();
				// Looks for an exact match in the searchKey column, so a keyword is inserted only
				// once.
				queryBuilder.where().eq("searchKey",
						mSearchEditTextView.getText().toString());
				List<HistorySearch> list = queryBuilder.query();
				if (list.size() == 0) {
					HistorySearch key = new HistorySearch();
					key.setSearchKey(mSearchEditTextView.getText().toString());
					DBHelper.getInstance(this).getHistorySearchInfoDao()
							.create(key);
				}
			} catch (SQLException e) {
				// A failed save is only logged; the search itself still goes ahead.
				e.printStackTrace();
			}
		}
	}

	// AutoCompleteTextView的重要回调方法
	@Override
	public void afterTextChanged(Editable s) {

	}

	// AutoCompleteTextView的重要回调方法
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// 读取历史搜索记录
		readSearchKey();
	}

	// AutoCompleteTextView的重要回调方法
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
