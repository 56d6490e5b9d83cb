/*
 * Lists the signed-in user's unfinished service orders. Each onResume reads the stored user id:
 * without one it shows the login button and empties the list; with one it requests the service
 * order list for the stored username with "0" as the second argument, and the response reaches
 * httpResultHanlder. That handler refills orderList, the list shared with the adapter, or clears
 * it and shows the no-data or network-error hint. Tapping a row opens the order details with that
 * row's id and status.
 */
package com.wx45.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevo.app.adapter.ServiceOrderAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.serviceorder.ServiceOrderBaseInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderListInfo;
import com.obtevo.app.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成订单
 */
public class UnFinishServiceOrderFragment extends Fragment implements DeafultHandlerBase {
	
	/**
	 * Kept across onCreateView calls so the layout is inflated once; before it is returned again
	 * it is detached from any old parent, because a view can have only one parent.
	 */
	private View rootView;
	
	private TextView noDataView;
	private TextView networkErrorView;
	private Button btnLogin;
	/**
	 * The single list the adapter reads and the click handler indexes; it is cleared and refilled
	 * in place, never replaced.
	 */
	private List<ServiceOrderBaseInfo> orderList = new ArrayList<ServiceOrderBaseInfo>();
	private ServiceOrderAdapter mServiceOrderAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_unfinish_service_order, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView and builds a new adapter over the same orderList, so loaded
		// orders survive view recreation.
		initView(rootView);
		return rootView;
	}
	
	private void initView(View v){
		noDataView = (TextView) v.findViewById(R.id.text_no_unfinish_order_hint);
		networkErrorView = (TextView) v.findViewById(R.id.text_unfinish_order_network_error);
		btnLogin = (Button) v.findViewById(R.id.btn_unfinish_order_login);
		ListView unFinishListView = (ListView) v.findViewById(R.id.listview_unfinish_service_order);
		mServiceOrderAdapter = new ServiceOrderAdapter(getActivity(), orderList);
		unFinishListView.setAdapter(mServiceOrderAdapter);
		unFinishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ServiceOrderDetailsActivity.class);
				intent.putExtra("orderId", orderList.get(position).getOrderID());
				intent.putExtra("orderStatus", orderList.get(position).getOrderStatus());
				startActivity(intent);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
				startActivity(intentLogin);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume, so signing in or out on another screen is reflected on return.
		String userId = UserUtils.getStoreUserId(getActivity());
		if (userId == null) {
			btnLogin.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.GONE);
			orderList.clear();
			mServiceOrderAdapter.notifyDataSetChanged();
		}else{
			btnLogin.setVisibility(View.GONE);
			new HttpAsyncTaskBase(this, getActivity()).getServiceOrderList(UserUtils.getStoreUserInfo(getActivity()).getUsername(), "0");
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// 6: 服务订单列表请求的返回
		if (httpMethodId == HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_LIST) {
			noDataView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.GONE);
			if (result == null) {
				networkErrorView.setVisibility(View.VISIBLE);
				orderList.clear();
				mServiceOrderAdapter.notifyDataSetChanged();
			}else{
				ServiceOrderListInfo info = (ServiceOrderListInfo) result;
				// A result code of 0 or null data both count as having no orders.
				if (info.getResult() == 0 || info.getData() == null) {
					noDataView.setVisibility(View.VISIBLE);
					orderList.clear();
					mServiceOrderAdapter.notifyDataSetChanged();
				}else{
					// Successful but empty data still shows the no-data hint; the clear and addAll
					// below then leave the list empty.
					if (info.getData().size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
					}
					orderList.clear();
					orderList.addAll(info.getData());
					mServiceOrderAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
