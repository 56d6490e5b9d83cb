/*
 * Shows the completed service orders for the stored user. Each onResume checks for a stored user
 * id. Without one, it shows the login button and clears the list. With one, it requests the order
 * list, and httpResultHanlder fills orderList, which the adapter displays, or shows a no-data or
 * network-error hint. Tapping a row opens the details screen with that order's id and status.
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
 * 已完成界面
 * 
 */
public class FinishServiceOrderFragment extends Fragment implements
		DeafultHandlerBase {
	private View rootView;
	// 工单列表
	private List<ServiceOrderBaseInfo> orderList = new ArrayList<ServiceOrderBaseInfo>();
	private ServiceOrderAdapter mServiceOrderAdapter;
	// 无数据时显示
	private TextView noDataView;
	private TextView networkErrorView;

	private Button btnLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 布局只创建一次（防止重复创建）
		if (rootView == null) {
			// 从XML中实例化布局
			rootView = inflater.inflate(R.layout.fragment_finish_service_order,
					null);
		}
		// 当View的父窗体不为空时，从父窗体中移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// The cached rootView may still be attached to an earlier container, and Android rejects
		// adding a view that already has a parent, so it is detached first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, rebinding the view fields and building a new adapter over
		// the same orderList.
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		// 无数据提示文字
		noDataView = (TextView) v.findViewById(R.id.text_no_finish_order_hint);
		// 网路错误文字提示
		networkErrorView = (TextView) v
				.findViewById(R.id.text_finish_order_network_error);
		// 登录按钮
		btnLogin = (Button) v.findViewById(R.id.btn_finish_order_login);
		// 列表
		ListView finishListView = (ListView) v
				.findViewById(R.id.listview_finish_service_order);
		// 实例化适配器
		mServiceOrderAdapter = new ServiceOrderAdapter(getActivity(), orderList);
		// 设置适配器
		finishListView.setAdapter(mServiceOrderAdapter);
		// 设置点击事件
		finishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 转跳到详情页面，传递参数 参数一：ID 参数二：工单状态
				Intent intent = new Intent(
						FinishServiceOrderFragment.this.getActivity(),
						ServiceOrderDetailsActivity.class);
				// The position indexes orderList directly, since the adapter shows that list in
				// the same order.
				intent.putExtra("orderId", orderList.get(position).getOrderID());
				intent.putExtra("orderStatus", orderList.get(position)
						.getOrderStatus());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		// 点击登录按钮转跳到登录界面
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentLogin = new Intent(
						FinishServiceOrderFragment.this.getActivity(),
						LoginActivity.class);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
		String userId = UserUtils.getStoreUserId(getActivity());
		// With no stored user id, the login prompt replaces both hints and any earlier orders are
		// dropped.
		if (userId == null) {
			// 登录按钮设置可见
			btnLogin.setVisibility(View.VISIBLE);
			// 无数据提示设置不可见
			noDataView.setVisibility(View.GONE);
			// 网络错误提示设置不可见
			networkErrorView.setVisibility(View.GONE);
			// 清空列表数据
			orderList.clear();
			// 更新列表
			mServiceOrderAdapter.notifyDataSetChanged();
		} else {
			// 登录按钮设置不可见
			btnLogin.setVisibility(View.GONE);
			// Asks for the list by the stored username with "1" as the second argument; the reply
			// arrives in httpResultHanlder.
			new HttpAsyncTaskBase(this, this.getActivity())
					.getServiceOrderList(UserUtils
							.getStoreUserInfo(this.getActivity()).getUsername(),
							"1");
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Both hints are hidden first so that only the current outcome can show one.
		noDataView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);
		switch (httpMethodId) {
		// 获取工单列表请求
		case HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_LIST:
			if (result == null) {
				// 网络错误
				networkErrorView.setVisibility(View.VISIBLE);
				// 清空列表
				orderList.clear();
				// 更新列表
				mServiceOrderAdapter.notifyDataSetChanged();
			} else {
				ServiceOrderListInfo orderlistInfo = (ServiceOrderListInfo) result;
				// 判断是否有数据
				if (orderlistInfo.getResult() == 0
						|| orderlistInfo.getData() == null) {
					// 提示无数据
					noDataView.setVisibility(View.VISIBLE);
					// 清空列表
					orderList.clear();
					// 更新列表
					mServiceOrderAdapter.notifyDataSetChanged();
				} else {
					// An empty data list shows the no-data hint but still goes through clear and
					// addAll.
					if (orderlistInfo.getData().size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
					}
					// 清空列表
					orderList.clear();
					// 添加数据
					orderList.addAll(orderlistInfo.getData());
					// 更新列表
					mServiceOrderAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}
