/*
 * Shows the signed-in user's spare items in a list that is loaded from the server one page at a
 * time. A single SpareSearchRqInfo request object carries the user id and the page number.
 * initData, the refresh click and the scroll listener each set its page before passing it to
 * HttpAsyncTaskBase.getUserSpareList, whose answer arrives in httpResultHanlder. currentPageNum
 * and totalPageNum are shared: the total is set from the first page's answer, and the counter
 * rises on each scroll to the end and drops back when a request fails. The view is kept and
 * reused, and a receiver for the login broadcast reloads from page 1 while the view exists.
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

import com.obtevo.app.adapter.UserSpareListAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SubUpSpareFragment extends Fragment implements View.OnClickListener,DeafultHandlerBase, AbsListView.OnScrollListener{
	private View rootView;
	private UserSpareListAdapter mUserSpareListAdapter;
	/**
	 * The adapter holds this same list object, which is only ever cleared and refilled in place,
	 * so notifyDataSetChanged reflects it.
	 */
	private List<SpareBaseInfo> spareList= new ArrayList<SpareBaseInfo>();
	/**
	 * Reused for every request. It is created anew in each onCreateView before initData fills it
	 * in.
	 */
	private SpareSearchRqInfo info;
	private TextView noDataText,networkErrorText,refreshText;
	private Button btnLogin;
	private int currentPageNum;
	/**
	 * Is 0 until a first page arrives, so an earlier scroll to the end sends no request.
	 */
	private int totalPageNum;
	private ReceiveBroadCast mReceiveBroadCast;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Holds the object that getIntance returns; onDestroy clears it.
	 */
	private static SubUpSpareFragment mSubUpSpareFragment;
	
	/**
	 * Creates one shared instance on first call and returns that same object afterwards, until it
	 * is destroyed.
	 */
	public static SubUpSpareFragment getIntance(){
		if(mSubUpSpareFragment==null){
			mSubUpSpareFragment=new SubUpSpareFragment();
		}
		return mSubUpSpareFragment;
	}

	
	@Override
	public void onDestroyView() {
		// The receiver lives with the view: onCreateView registers a new one each time.
		getActivity().unregisterReceiver(mReceiveBroadCast);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Lets getIntance build a new fragment after this one is gone.
		mSubUpSpareFragment=null;
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned again.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_up_spare_in_mine_center, null);
		}
		ViewGroup parent=(ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		// Must run before initData, which uses the adapter and the status views that it sets up.
		initView(rootView);
		mCustomProgressDialog=CustomProgressDialog.createDialog(getActivity());
		mCustomProgressDialog.setCancelable(true);
		
		// Must exist before initData, which writes the user id and page into it.
		info=new SpareSearchRqInfo();
		initData();
		// Only the login action is listened for. onDestroyView unregisters this receiver.
		mReceiveBroadCast=new ReceiveBroadCast();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.login");
		getActivity().registerReceiver(mReceiveBroadCast, intentFilter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Hides the status texts itself, and hides btnLogin when a user id exists, because
	 * httpResultHanlder never touches the login button.
	 */
	private void initData(){
		networkErrorText.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
		
		String userId=UserUtils.getStoreUserId(getActivity());
		if(userId==null){
			btnLogin.setVisibility(View.VISIBLE);
			spareList.clear();
			mUserSpareListAdapter.notifyDataSetChanged();
		}else{
			spareList.clear();
			mUserSpareListAdapter.notifyDataSetChanged();
			btnLogin.setVisibility(View.GONE);
			info.setPage(1);
			info.setUserId(userId);
			currentPageNum=1;
			new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
		}
	}

	/**
	 * Clicks on refresh and login both go to this fragment's onClick, which tells them apart by
	 * view id.
	 */
	private void initView(View v) {
		ListView mListView=(ListView) v.findViewById(R.id.listview_fragment_up_spare_in_mine_center);
		mUserSpareListAdapter=new UserSpareListAdapter(getActivity(), spareList);
		mListView.setAdapter(mUserSpareListAdapter);
		noDataText=(TextView) v.findViewById(R.id.text_spare_in_mine_no_data);
		networkErrorText=(TextView) v.findViewById(R.id.text_spare_in_mine_network_error);
		refreshText=(TextView) v.findViewById(R.id.text_spare_in_mine_refresh);
		btnLogin=(Button) v.findViewById(R.id.btn_spare_in_mine_login);
		refreshText.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(), SpareDetailsActivity.class);
				// position indexes spareList directly because the adapter is built over it.
				intent.putExtra("productId", spareList.get(position).getProduct_id());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_spare_in_mine_refresh:
			String userId=UserUtils.getStoreUserId(getActivity());
			if(userId==null){
				networkErrorText.setVisibility(View.GONE);
				refreshText.setVisibility(View.GONE);
				btnLogin.setVisibility(View.VISIBLE);
			}else{
				mCustomProgressDialog.show();
				spareList.clear();
				mUserSpareListAdapter.notifyDataSetChanged();
				info.setPage(1);
				info.setUserId(userId);
				currentPageNum=1;
				new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
			}
			break;
		case R.id.btn_spare_in_mine_login:
			Intent intent=new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// btnLogin keeps whatever visibility initData or onClick gave it.
		noDataText.setVisibility(View.GONE);
		networkErrorText.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
		mCustomProgressDialog.dismiss();
		if(httpMethodId==HttpMethod.HTTP_METHOD_GET_USERSPARE){
			if(result==null){
				// A failed request leaves the rows already shown in place and offers refresh. The
				// failed page is asked for again on the next scroll to the end.
				networkErrorText.setVisibility(View.VISIBLE);
				refreshText.setVisibility(View.VISIBLE);
				currentPageNum--;
			}else{
				SpareListInfo mSpareListInfo= (SpareListInfo) result;
				// result is compared as a string. Here the rows already shown stay in place and
				// totalPageNum is left unchanged.
				if(mSpareListInfo.getResult().equals("0")||mSpareListInfo.getData().size()==0){
					noDataText.setVisibility(View.VISIBLE);
				}else{
					if(spareList.size()==0){
						// msg is parsed as the total count and rowNum is the page size. With msg
						// 25 and rowNum 10, 5 are left over, giving 3 pages.
						if(mSpareListInfo.getRowNum()>=Integer.parseInt(mSpareListInfo.getMsg())){
							totalPageNum=1;
						}else if(Integer.parseInt(mSpareListInfo.getMsg()) % mSpareListInfo.getRowNum() > 0){
							totalPageNum=Integer.parseInt(mSpareListInfo.getMsg()) / mSpareListInfo.getRowNum() + 1;
						}else{
							// With msg 30 and rowNum 10, the count divides evenly into 3 pages.
							totalPageNum=Integer.parseInt(mSpareListInfo.getMsg()) /mSpareListInfo.getRowNum();
						}
						
					}
					// Each page's rows are appended after those of earlier pages.
					spareList.addAll(mSpareListInfo.getData());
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
		// The counter is raised before the check and stays raised past the total, so each further
		// scroll to the end raises it again and shows the toast.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
			currentPageNum++;
			if(currentPageNum>totalPageNum){
				Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else{
				// Only the page changes here; the user id stays as initData or refresh last set
				// it.
				info.setPage(currentPageNum);
				mCustomProgressDialog.show();
				new HttpAsyncTaskBase(this, getActivity()).getUserSpareList(info);
			}
		}
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so it can reset the list and views directly.
			initData();
		}
		
	}
}
