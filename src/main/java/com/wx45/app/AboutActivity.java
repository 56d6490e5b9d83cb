/*
 * Shows a fixed about screen under a transparent status bar; finishActivity takes a View so it can
 * serve as a click handler, and it only closes the screen.
 */
package com.wx45.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obtevo.app.utils.ActivityUtils;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置布局
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		// 设置沉浸式状态栏
		ActivityUtils.setTransparentTitle(this);
	}

	/**
	 * 关闭当前Activity
	 * 
	 * @param v
	 */
	public void finishActivity(View v) {
		finish();
	}
}
