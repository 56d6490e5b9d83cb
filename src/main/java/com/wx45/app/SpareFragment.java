/*
 * Lists the logged-in user's own spare parts with paging, keyword search and stored search
 * history. A single shared fragment instance keeps its root view and list across view creations;
 * onCreateView rewires them, and initData either requests page 1 or, when no user id is stored,
 * shows only a login button. httpResultHanlder appends each returned page to userSpareList, and
 * stopping a scroll at the last row requests the next page until totalPageNum is passed. Pressing
 * Enter in the search box saves the key and restarts from page 1, and a "com.login" broadcast
 * reruns initData.
 */
package com.wx45.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obtevo.app.adapter.UserSpareListAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.HistorySearch;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.CustomProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SpareFragment extends Fragment implements View.OnClickListener,DeafultHandlerBase,AbsListView.OnScrollListener,View.OnKeyListener,TextWatcher{
	
	/**
	 * Set by getIntance and cleared in onDestroy.
	 */
	private static SpareFragment mSpareFragment;
	private Button btnUpSpare;
	private Button btnLogin;
	private TextView noDataText;
	private TextView networkErrorText;
	private TextView refreshText;
	private UserSpareListAdapter mUserSpareListAdapter;
	/**
	 * Shared with the list adapter and the item click handler; it is only cleared and appended in
	 * place, so both keep seeing the same list.
	 */
	private List<SpareBaseInfo> userSpareList = new ArrayList<SpareBaseInfo>();
	/**
	 * Request parameters reused across calls: the page, user id and search key stay set, so a key
	 * entered once also applies to later refreshes and page loads until the view is recreated.
	 */
	private SpareSearchRqInfo info;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Last page requested, starting at 1.
	 */
	private int currentPageNum;
	/**
	 * Number of pages, computed from the first page of each fresh load.
	 */
	private int totalPageNum;
	/**
	 * Kept across onCreateView calls so the inflated layout is reused instead of inflated again.
	 */
	private View rootView;
	private AutoCompleteTextView mSearchEditTextView;
	private ReceiveBroadCast mReceiveBroadCast;
	
	/**
	 * One shared instance is created on the first call and reused, so userSpareList and rootView
	 * persist between view creations. It is dropped when destroyed, so a new home gets a new one.
	 */
	public static SpareFragment getIntance(){
		if(mSpareFragment==null){
			mSpareFragment = new SpareFragment();
		}
		return mSpareFragment;
	}
	
	/**
	 * Returns the live list that the adapter shows.
	 */
	public List<SpareBaseInfo> getUserSpareList(){
		return userSpareList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is detached from any old parent before it is returned, since a view can
		// belong to only one parent.
		if (rootView == null) {  
            rootView = inflater.inflate(R.layout.fragment_spare, null);  
        }  
		ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        } 
		initView(rootView);
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		mCustomProgressDialog.setCancelable(true);
		// A fresh request object for each created view, so an earlier search key is dropped.
		info = new SpareSearchRqInfo();
		initData();
		mReceiveBroadCast = new ReceiveBroadCast();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.login");
	    // Any "com.login" broadcast reloads the list for the user id then stored.
	    getActivity().registerReceiver(mReceiveBroadCast, filter);
		return rootView;
	}
	
	private void initView(View v){
		mSearchEditTextView = (AutoCompleteTextView)v.findViewById(R.id.edittext_search_user_spare);
		mSearchEditTextView.setOnKeyListener(this);
		mSearchEditTextView.setDropDownBackgroundResource(R.color.white);
		mSearchEditTextView.addTextChangedListener(this);
		mSearchEditTextView.setText("");
		btnUpSpare = (Button)v.findViewById(R.id.btn_up_spare);
		btnLogin = (Button)v.findViewById(R.id.btn_spare_login);
		noDataText = (TextView)v.findViewById(R.id.text_spare_no_data);
		networkErrorText = (TextView)v.findViewById(R.id.text_spare_network_error);
		refreshText = (TextView)v.findViewById(R.id.text_spare_refresh);
		btnLogin.setOnClickListener(this);
		btnUpSpare.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		ListView spareListView = (ListView)v.findViewById(R.id.listview_userspares);
		// A new adapter is built on each view creation, over the same userSpareList.
		mUserSpareListAdapter = new UserSpareListAdapter(getActivity(), userSpareList);
		spareListView.setAdapter(mUserSpareListAdapter);
		spareListView.setOnScrollListener(this);
		spareListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),SpareDetailsActivity.class);
				// The row position indexes userSpareList directly, which holds because the adapter
				// is built on that list.
				intent.putExtra("productId", userSpareList.get(position).getProduct_id());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// The receiver lives with the view: onCreateView registers a new one each time.
		getActivity().unregisterReceiver(mReceiveBroadCast);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mSpareFragment = null;
		super.onDestroy();
	}
	
	/**
	 * Chooses between the logged-out layout and a fresh load of page 1 for the stored user.
	 */
	private void initData(){
		String userId = UserUtils.getStoreUserId(getActivity());
		// No stored user: only the login button stays, and the list is emptied so no earlier rows
		// remain.
		if(userId==null){
			btnUpSpare.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			networkErrorText.setVisibility(View.GONE);
			refreshText.setVisibility(View.GONE);
			mSearchEditTextView.setVisibility(View.GONE);
			userSpareList.clear();
			mUserSpareListAdapter.notifyDataSetChanged();
		}else{
			// Empty-state text for the user's own list; a search later replaces it with the search
			// wording.
			noDataText.setText("您还没有上传闲置备件，赶快去上传吧！");
			userSpareList.clear();
			mUserSpareListAdapter.notifyDataSetChanged();
			mSearchEditTextView.setVisibility(View.VISIBLE);
			btnUpSpare.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
			info.setPage(1);
			info.setUserId(userId);
			currentPageNum=1;
			new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_up_spare:
			Intent intent = new Intent(getActivity(),UpSpareActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_spare_login:
			Intent intentLogin = new Intent(getActivity(),LoginActivity.class);
			startActivity(intentLogin);
			break;
		case R.id.text_spare_refresh:
			// Refresh rereads the user id, since the user may have logged out since the failed
			// request.
			String userId = UserUtils.getStoreUserId(getActivity());
			if(userId==null){
				networkErrorText.setVisibility(View.GONE);
				refreshText.setVisibility(View.GONE);
				btnUpSpare.setVisibility(View.GONE);
				btnLogin.setVisibility(View.VISIBLE);
			}else{
				mCustomProgressDialog.show();
				userSpareList.clear();
				mUserSpareListAdapter.notifyDataSetChanged();
				info.setPage(1);
				info.setUserId(userId);
				currentPageNum=1;
				new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
			}
			
			break;
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Every response first hides the status texts and the dialog, so only this response
		// decides what is shown.
		noDataText.setVisibility(View.GONE);
		networkErrorText.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
		mCustomProgressDialog.dismiss();
		if(httpMethodId==HttpMethod.HTTP_METHOD_GET_USERSPARE){
			if(result==null){
				networkErrorText.setVisibility(View.VISIBLE);
				refreshText.setVisibility(View.VISIBLE);
				// The failed page is asked for again on the next scroll to the end.
				currentPageNum--;
			}else{
				SpareListInfo info = (SpareListInfo)result;
				// Result "0" or an empty page shows the no-data text and leaves the list as it
				// was, so rows from earlier pages stay.
				if(info.getResult().equals("0")||info.getData().size()==0){
					noDataText.setVisibility(View.VISIBLE);
				}else{
					// The page count is computed only for the first page after a reset. msg holds
					// the total count and rowNum the page size; msg must parse as an integer and
					// rowNum must be positive. A remainder adds a page. With msg=25 and rowNum=10,
					// 5 are left over, so there are 3 pages. With msg=20 there are 2 pages.
					if(userSpareList.size()==0){
						if(info.getRowNum()>=Integer.parseInt(info.getMsg())){
							totalPageNum=1;
						}else{
							if(Integer.parseInt(info.getMsg())%info.getRowNum()>0){
								totalPageNum=Integer.parseInt(info.getMsg())/info.getRowNum()+1;
							}else{
								totalPageNum=Integer.parseInt(info.getMsg())/info.getRowNum();
							}
						}
					}
					// Pages are appended in the order their responses arrive.
					userSpareList.addAll(info.getData());
					mUserSpareListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last row visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// The counter is raised before the check, so with totalPageNum=3 and currentPageNum=3
			// it becomes 4 and the toast shows instead of a request.
			currentPageNum++;
			if (currentPageNum > totalPageNum) {
				Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else {
				info.setPage(currentPageNum);
				mCustomProgressDialog.show();
				new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter acts, so one press sends one search; returning false lets the
		// text view handle the key as well.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	userSpareList.clear();
	    	mUserSpareListAdapter.notifyDataSetChanged();
	    	info.setPage(1);
			info.setKey(mSearchEditTextView.getText().toString());
			currentPageNum = 1;
			mCustomProgressDialog.show();
			noDataText.setText("未查询到相关备件信息！");
			// The key is saved before the request is sent, so it is kept in history even if the
			// request fails.
			storeSearchKey();
			new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
	    }
		return false;
	}
	
	/**
	 * Loads every stored key into the suggestion drop-down; on a database error the drop-down gets
	 * an empty list.
	 */
	private void readSearchKey(){
		List<HistorySearch> keyList = null;
		try {
			keyList = DBHelper.getInstance(getActivity()).getHistorySearchInfoDao().queryForAll();
		} catch (SQLException e) {
			keyList = new ArrayList<HistorySearch>();
			e.printStackTrace();
		}
		String[] arr = new String[keyList.size()];
		for(int i=0;i<keyList.size();i++){
			arr[i] = keyList.get(i).getSearchKey();
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_history_search,arr);
		mSearchEditTextView.setAdapter(arrayAdapter);
	}
	
	/**
	 * Saves a non-empty key only when no row with the same searchKey exists, so the history holds
	 * no duplicates.
	 */
	private void storeSearchKey(){
		if(mSearchEditTextView.getText().toString().length()!=0){
			try {
				QueryBuilder<HistorySearch, Integer> queryBuilder = DBHelper.getInstance(getActivity()).getHistorySearchInfoDao().queryBuilder();
				queryBuilder.where().eq("searchKey", mSearchEditTextView.getText().toString());
				List<HistorySearch> list = queryBuilder.query();
				if(list.size()==0){
					HistorySearch key = new HistorySearch();
					key.setSearchKey(mSearchEditTextView.getText().toString());
					DBHelper.getInstance(getActivity()).getHistorySearchInfoDao().create(key);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// History is reread before each text change, so keys saved by earlier searches appear
		// among the next suggestions.
		readSearchKey();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Reruns initData, which rereads the stored user id and either reloads the list or switches to
	 * the login layout.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {			    
	    	initData();
	    }
	  }

}
