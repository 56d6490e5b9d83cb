/*
 * Closing screen after a purchase, with three exits: back, which just finishes; the spare-parts
 * search; or the main screen. The last two start their target with FLAG_ACTIVITY_CLEAR_TOP and
 * then finish this screen, so it never stays on the back stack.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obtevo.app.utils.ActivityUtils;

public class BuyGoodsCompleteActivity extends Activity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置界面
		setContentView(R.layout.activity_buy_goods_complete);
		// 沉浸式状态栏设置
		ActivityUtils.setTransparentTitle(this);
		super.onCreate(savedInstanceState);
		// 初始化界面
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 返回按钮
		ImageView btnBack = (ImageView) findViewById(R.id.btn_buy_goods_complete_back);
		// 搜索配件按钮
		Button btnToSearchSpare = (Button) findViewById(R.id.btn_buy_goods_success_to_search_spare);
		// 返回主界面按钮
		Button btnBackHome = (Button) findViewById(R.id.btn_buy_goods_success_to_back_home);
		// 设置点击事件
		btnBack.setOnClickListener(this);
		btnToSearchSpare.setOnClickListener(this);
		btnBackHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intentBackHome;
		switch (v.getId()) {
		case R.id.btn_buy_goods_complete_back:
			finish();
			break;
		case R.id.btn_buy_goods_success_to_search_spare:
			// 实例化转跳到搜索配件的意图
			Intent toSearchSpare = new Intent(this, SpareActivity.class);
			// 设置Flag
			toSearchSpare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 启动
			startActivity(toSearchSpare);
			// With CLEAR_TOP, an existing SpareActivity in the task is reused and the activities
			// above it are removed; finishing here also ends this screen in case it is not among
			// them.
			finish();
			break;
		case R.id.btn_buy_goods_success_to_back_home:
			intentBackHome = new Intent(this, MainActivity.class);
			intentBackHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentBackHome);
			finish();
			break;

		}
	}
}
