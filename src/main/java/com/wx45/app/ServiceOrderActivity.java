/*
 * Hosts the service order lists under two tabs. showFragment swaps the unfinished or the finished
 * fragment into the container and disables the matching tab button, and the screen starts on the
 * unfinished tab. Back closes the screen, and the create button opens the form for a new order.
 */
package com.wx45.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtevo.app.utils.ActivityUtils;

/**
 * 微修订单界面：未完成/已完成两个页签切换订单列表，另有创建工单入口。
 */
public class ServiceOrderActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Both fragments are created with the activity and reused, so switching tabs builds no new
	 * instances; showFragment compares against these fields by identity.
	 */
	private UnFinishServiceOrderFragment unFinishFragment = new UnFinishServiceOrderFragment();
	private FinishServiceOrderFragment finishFragment = new FinishServiceOrderFragment();
	private Button btnUnFinish;
	private Button btnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);
		setContentView(R.layout.activity_service_order);

		TextView btnBack = (TextView) findViewById(R.id.btn_service_order_back);
		Button btnCreate = (Button) findViewById(R.id.btn_service_order_create);
		btnUnFinish = (Button) findViewById(R.id.btn_service_order_unfinish);
		btnFinish = (Button) findViewById(R.id.btn_service_order_finish);
		btnBack.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		btnUnFinish.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		// 默认显示未完成订单
		showFragment(unFinishFragment);
	}

	private void showFragment(Fragment fragment) {
		// The chosen tab is disabled so it reads as selected.
		btnUnFinish.setEnabled(fragment != unFinishFragment);
		btnFinish.setEnabled(fragment != finishFragment);
		// replace removes whatever fragment is already in the container, so only one list is
		// attached at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_service_order_container, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_service_order_back:
			finish();
			break;
		case R.id.btn_service_order_unfinish:
			showFragment(unFinishFragment);
			break;
		case R.id.btn_service_order_finish:
			showFragment(finishFragment);
			break;
		case R.id.btn_service_order_create:
			startActivity(new Intent(this, CreateServiceOrderActivity.class));
			break;
		}
	}
}
