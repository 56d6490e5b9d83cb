/*
 * Shows the signed-in user's goods orders in a list that is loaded from the server one page at a
 * time. onCreateView reuses a single kept view, wires up the list and buttons, asks for page 1 and
 * registers a receiver whose broadcasts reload from page 1. Each request goes through
 * HttpAsyncTaskBase, and its answer comes back to httpResultHanlder, which shows a network error,
 * shows the no-data text or appends rows. currentPageNum and totalPageNum are shared between the
 * scroll listener and the result handler: the scroll listener raises the page when the list stops
 * at its last row, and the result handler sets the total from the first page and lowers the
 * counter when a request fails. When no user id is stored, a login button is shown and no request
 * is sent.
 */
package com.wx45.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevo.app.adapter.UserGoodsOrderAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsOrderDetailsInfo;
import com.obtevo.app.info.goods.GoodsOrderListInfo;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SubMineOrderFragment extends Fragment implements DeafultHandlerBase, AbsListView.OnScrollListener{
	private View rootView;
	private UserGoodsOrderAdapter mUserGoodsOrderAdapter;
	/**
	 * The adapter is built over this same list object, which is only ever cleared and refilled in
	 * place and never reassigned, so notifyDataSetChanged always reflects its contents.
	 */
	private List<GoodsOrderDetailsInfo> list = new ArrayList<GoodsOrderDetailsInfo>();
	private int currentPageNum;//当前页数
	/**
	 * Is 0 on a new instance, so a scroll to the end before the first page arrives finds
	 * currentPageNum above it and sends no request.
	 */
	private int totalPageNum;	//总共的页数
	private CustomProgressDialog mCustomProgressDialog;
	private TextView noDataText,networkErrorText,refreshText;
	private Button btnLogin;
	private ReceiveBroadCast mReceiveBroadCast;
	/**
	 * Holds the object that getIntance returns; onDestroy clears it so that the next call builds a
	 * fresh fragment.
	 */
	private static SubMineOrderFragment mSubMineOrderFragment;
	/**
	 * Creates one shared instance on first call and returns that same object afterwards, so its
	 * fields and kept view outlive a single screen, until it is destroyed.
	 */
	public static SubMineOrderFragment getIntance(){
		if(mSubMineOrderFragment==null){
			mSubMineOrderFragment=new SubMineOrderFragment();
		}
		return mSubMineOrderFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		// The receiver lives with the view: onCreateView registers a new one each time.
		getActivity().unregisterReceiver(mReceiveBroadCast);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Without this, getIntance would keep handing out the destroyed fragment.
		mSubMineOrderFragment=null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * When no user id is stored, only the login button is shown and nothing is sent, so both page
	 * counters keep their old values. Otherwise the answer for page 1 arrives later in
	 * httpResultHanlder.
	 */
	private void initData(){
		list.clear();
		mUserGoodsOrderAdapter.notifyDataSetChanged();
		String userId=UserUtils.getStoreUserId(getActivity());
		if(userId==null){
			btnLogin.setVisibility(View.VISIBLE);
			mUserGoodsOrderAdapter.notifyDataSetChanged();
		}else{
			currentPageNum=1;
			new HttpAsyncTaskBase(this, getActivity()).getUserGoodsOrderList(userId,"1");
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned again.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_mine_order_in_mine_center, null);
		}
		ViewGroup parent=(ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		// Must run before initData, which uses the adapter and btnLogin that it sets up.
		initView(rootView);
		mCustomProgressDialog=CustomProgressDialog.createDialog(getActivity());
		mCustomProgressDialog.setCancelable(true);
		initData();
		// Any broadcast with either action reruns initData from page 1; onDestroyView unregisters
		// this receiver.
		mReceiveBroadCast=new ReceiveBroadCast();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.pay");
		intentFilter.addAction("com.login");
		getActivity().registerReceiver(mReceiveBroadCast, intentFilter);
		return rootView;
	}
	
	/**
	 * Each call makes a new adapter over the same list, so a rebuilt ListView shows the current
	 * rows.
	 */
	private void initView(View v) {
		ListView mListView=(ListView) v.findViewById(R.id.listview_fragment_mine_order_in_mine_center);
		mUserGoodsOrderAdapter=new UserGoodsOrderAdapter(getActivity(), list);
		mListView.setAdapter(mUserGoodsOrderAdapter);
		mListView.setOnScrollListener(this);
		noDataText=(TextView) v.findViewById(R.id.text_goods_order_in_mine_no_data);
		networkErrorText=(TextView) v.findViewById(R.id.text_goods_order_in_mine_network_error);
		refreshText=(TextView) v.findViewById(R.id.text_goods_order_in_mine_refresh);
		btnLogin=(Button) v.findViewById(R.id.btn_goods_order_in_mine_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		refreshText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats initData's page 1 request but also shows the progress dialog. When no
				// user id is stored, it swaps the error and refresh texts for the login button.
				String userId=UserUtils.getStoreUserId(getActivity());
				if(userId==null){
					networkErrorText.setVisibility(View.GONE);
					refreshText.setVisibility(View.GONE);
					btnLogin.setVisibility(View.VISIBLE);
				}else{
					mCustomProgressDialog.show();
					list.clear();
					mUserGoodsOrderAdapter.notifyDataSetChanged();
					currentPageNum=1;
					new HttpAsyncTaskBase(SubMineOrderFragment.this, getActivity()).getUserGoodsOrderList(userId,"1");
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(), GoodsOrderDetailsActivity.class);
				// position indexes list directly because the adapter is built over that list.
				intent.putExtra("orderId", list.get(position).getOrder_id());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Every status view is hidden and the dialog dismissed first, so only the state chosen
		// below ends up showing.
		networkErrorText.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		btnLogin.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
		mCustomProgressDialog.dismiss();
		if(httpMethodId==HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_LIST){
			if(result==null){
				refreshText.setVisibility(View.VISIBLE);
				networkErrorText.setVisibility(View.VISIBLE);
				// A later page that fails keeps the rows shown; the counter steps back so the next
				// scroll to the end asks for that page again.
				if(currentPageNum==1){
					list.clear();
				}
				currentPageNum--;
				mUserGoodsOrderAdapter.notifyDataSetChanged();
			}else{
				GoodsOrderListInfo info=(GoodsOrderListInfo) result;
				// A result of 0 empties the list even when earlier pages were shown.
				if(info.getResult()==0){
					noDataText.setVisibility(View.VISIBLE);
					list.clear();
					mUserGoodsOrderAdapter.notifyDataSetChanged();
				}else{
					if(info.getData().size()==0){
						noDataText.setVisibility(View.VISIBLE);
					}
					// The page total is set only for the first page, while the list is still
					// empty. msg is parsed as the total count and rowNum is the page size; a
					// remainder adds a page.
					if(list.size()==0){
						// With msg 8 and rowNum 20, one page; with msg 40 and rowNum 20, no
						// remainder, so 2 pages.
						if(info.getRowNum()>=Integer.parseInt(info.getMsg())){
							totalPageNum=1;
						}else if(Integer.parseInt(info.getMsg()) % info.getRowNum() > 0){
							totalPageNum=Integer.parseInt(info.getMsg()) / info.getRowNum() + 1;
						}else{
							totalPageNum=Integer.parseInt(info.getMsg()) /info.getRowNum();
						}
					}
					// Each page's rows are appended after those of earlier pages.
					list.addAll(info.getData());
					mUserGoodsOrderAdapter.notifyDataSetChanged();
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
		// The counter is raised before the check and stays raised past the total. With
		// totalPageNum 2 and page 2 shown, one scroll makes it 3 and shows the toast, and a second
		// makes it 4 and shows the toast again.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
			currentPageNum++;
			if(currentPageNum>totalPageNum){
				Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else{
				mCustomProgressDialog.show();
				// The page number is sent as a string, and its rows are appended by
				// httpResultHanlder.
				new HttpAsyncTaskBase(this, getActivity()).getUserGoodsOrderList(UserUtils.getStoreUserId(getActivity()),Integer.toString(currentPageNum));
			}
		}
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so it can clear the list and touch views directly.
			initData();
		}
		
	}
	
}
