package com.lorriren.ble;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ActivityHelper {

	/**
	 * 透明状态栏（只设置窗口标志；布局根视图用 fitsSystemWindows 让出状态栏高度）
	 */
	public static void setup(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
