/*
 * Searches goods by keyword and pages the results into one growing list. onCreate copies the
 * optional "key" extra into the search box and runs search, which resets the request to page 1.
 * httpResultHanlder works out the page total from the first page and appends each page's items.
 * Coming to rest at the bottom of the list asks for the next page until the total is passed, and
 * tapping a row opens goods details with that item's id. goodsList is shared by reference with the
 * nested adapter, so every change is followed by notifyDataSetChanged.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.GoodsListInfo;
import com.obtevo.app.info.goods.GoodsSearchRqInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索界面。可选的extra "key"为初始搜索关键字，结果分页追加，点击进入商品详情。
 */
public class SearchActivity extends Activity implements DeafultHandlerBase,
		View.OnClickListener, AbsListView.OnScrollListener {

	private EditText mSearchEditText;
	private TextView noDataView;
	private TextView networkErrorView;
	private List<GoodsBaseInfo> goodsList = new ArrayList<GoodsBaseInfo>();
	private SearchGoodsListAdapter mAdapter;
	/**
	 * One request object is reused for every page: search sets the keyword and page 1, and
	 * scrolling changes only the page, so later pages keep the keyword of the last search.
	 */
	private GoodsSearchRqInfo searchInfo;
	/**
	 * Set only when a reply arrives while goodsList is empty, that is, on the first page of a
	 * search.
	 */
	private int totalPageNum;
	/**
	 * The page last asked for; search resets it to 1.
	 */
	private int currentPageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化图片加载器
		if (!ImageLoader.getInstance().isInited()) {
			ViewFactory.initImageLoad(this);
		}
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);

		searchInfo = new GoodsSearchRqInfo();
		initView();
		String key = getIntent().getStringExtra("key");
		if (key != null) {
			mSearchEditText.setText(key);
		}
		// Runs on open whether or not a key was passed, so the screen always starts with a
		// first-page request for the box's text.
		search();
	}

	private void initView() {
		TextView btnBack = (TextView) findViewById(R.id.btn_search_back);
		Button btnSearch = (Button) findViewById(R.id.btn_search_goods);
		mSearchEditText = (EditText) findViewById(R.id.edittext_search_goods);
		noDataView = (TextView) findViewById(R.id.text_no_data_search);
		networkErrorView = (TextView) findViewById(R.id.text_network_error_search);
		ListView goodsListView = (ListView) findViewById(R.id.listview_search_goods);

		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		mAdapter = new SearchGoodsListAdapter(this, goodsList);
		goodsListView.setAdapter(mAdapter);
		goodsListView.setOnScrollListener(this);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						GoodsDetailsActivity.class);
				// position indexes goodsList directly; no header rows are added to this list view,
				// so positions match list indices.
				intent.putExtra("goodsId", goodsList.get(position).getGoods_Id());
				startActivity(intent);
			}
		});
	}

	/**
	 * 以输入框内容重新搜索第一页
	 */
	private void search() {
		// The list is cleared so the next result counts as a first page and recomputes the page
		// total.
		goodsList.clear();
		mAdapter.notifyDataSetChanged();
		searchInfo.setGoodsKey(mSearchEditText.getText().toString());
		searchInfo.setPage(1);
		currentPageNum = 1;
		new HttpAsyncTaskBase(this, this).getGoodsInfoList(searchInfo);
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		//商品列表
		if (HttpMethod.HTTP_METHOD_GET_GOODSLISTINFO == httpMethodId) {
			// Both hints are hidden first so that each reply leaves at most one of them visible.
			noDataView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.GONE);
			//网络错误
			if (null == result) {
				goodsList.clear();
				mAdapter.notifyDataSetChanged();
				networkErrorView.setVisibility(View.VISIBLE);
				return;
			}
			GoodsListInfo mGoodsListInfo = (GoodsListInfo) result;
			//商品列表为空
			if ("0".equals(mGoodsListInfo.getResult()) || mGoodsListInfo.getData() == null) {
				goodsList.clear();
				mAdapter.notifyDataSetChanged();
				noDataView.setVisibility(View.VISIBLE);
				return;
			}
			if (goodsList.size() == 0) {
				//获得总页数: msg is the total count, rowNum the page size, rounded up.
				int total = Integer.parseInt(mGoodsListInfo.getMsg());
				int rowNum = mGoodsListInfo.getRowNum();
				// Example: total "45" with rowNum 20 gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages;
				// total 40 divides evenly into 2 pages; total 15 with rowNum 20 takes the first
				// branch and gives 1.
				if (rowNum >= total) {
					totalPageNum = 1;
				} else if (total % rowNum != 0) {
					totalPageNum = total / rowNum + 1;
				} else {
					totalPageNum = total / rowNum;
				}
			}
			// Later pages are appended to the items already shown.
			goodsList.addAll(mGoodsListInfo.getData());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_back:
			finish();
			break;
		case R.id.btn_search_goods:
			search();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部
		if (scrollState == SCROLL_STATE_IDLE && goodsList.size() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The counter moves before the check, so once it passes totalPageNum each further stop
			// at the bottom shows only the toast.
			currentPageNum++;
			if (currentPageNum > totalPageNum) {
				Toast.makeText(SearchActivity.this, "没有更多内容了", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Same request object, so the keyword is unchanged; because goodsList is not empty,
			// the reply is appended and the page total is kept.
			searchInfo.setPage(currentPageNum);
			new HttpAsyncTaskBase(this, this).getGoodsInfoList(searchInfo);
		}
	}

	/**
	 * 搜索结果列表：名称、价格、缩略图
	 */
	private static class SearchGoodsListAdapter extends BaseAdapter {
		private List<GoodsBaseInfo> list;
		private Context context;
		private DisplayImageOptions options;

		/**
		 * Keeps the activity's list itself, so changes made there show here after
		 * notifyDataSetChanged.
		 */
		public SearchGoodsListAdapter(Context context, List<GoodsBaseInfo> list) {
			this.context = context;
			this.list = list;
			// Built once with the default goods thumbnail drawable and reused for every row.
			options = ViewFactory.getImageOptions(R.drawable.img_thumb_deafult_goods);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when no old one is passed in, and
			// every field is set again below so nothing from the previous item remains.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_search_goods_list, null);
			}
			GoodsBaseInfo info = list.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.img_search_goods_thumb);
			TextView name = (TextView) convertView.findViewById(R.id.text_search_goods_name);
			TextView price = (TextView) convertView.findViewById(R.id.text_search_goods_price);
			name.setText(info.getGoods_Sn());
			// A price of exactly "0.00" shows the no_price string; any other text, for example
			// "12.50", is shown as "￥12.50".
			if ("0.00".equals(info.getShop_Price())) {
				price.setText(R.string.no_price);
			} else {
				price.setText("￥" + info.getShop_Price());
			}
			// An empty thumb passes a null URI, which clears the recycled row's old picture.
			String thumbUrl = null;
			if (info.getGoods_thumb() != null && info.getGoods_thumb().length() != 0) {
				thumbUrl = "http://www.shop.example/" + info.getGoods_thumb();
			}
			ImageLoader.getInstance().displayImage(thumbUrl, thumb, options);
			return convertView;
		}
	}
}
