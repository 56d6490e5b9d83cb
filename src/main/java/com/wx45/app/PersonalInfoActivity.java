/*
 * Shows the stored user's name and a settings list whose rows open address management or the about
 * screen, check for a newer version, or log out. Network calls go through HttpAsyncTaskBase with
 * this activity as the handler. Their results come back to httpResultHanlder, which branches on
 * the HttpMethod id. The version check shows a progress dialog, and only the result handler
 * dismisses it. Logout clears the local user id at once, but only a server result of 1 moves on to
 * the login screen.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.http.Result;
import com.obtevo.app.info.user.UserInfo;
import com.wx45.app.bean.AppVersion;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.UpdateManager;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.CustomProgressDialog;

import java.util.HashMap;

public class PersonalInfoActivity extends Activity implements View.OnClickListener,
		DeafultHandlerBase {
	private final String TAG = "PersonalInfoActivity";
	private ImageButton btnReturn;
	private Button btnSave;
	private Button btnLogout;
	private TextView txtHeadName;
	private CustomProgressDialog mCustomProgressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_info);
		ActivityUtils.setTransparentTitle(this);

		initViews();
		// The dialog is created in onCreate, so it already exists when the version-check row is
		// tapped. Being cancelable lets the user close it if no reply arrives.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomProgressDialog.setCancelable(true);
	}

	private void initViews() {
		btnReturn = (ImageButton) findViewById(R.id.personal_info_return);
		btnSave = (Button) findViewById(R.id.personal_info_saveinfo);
		btnLogout = (Button) findViewById(R.id.personal_info_logout);
		txtHeadName = (TextView) findViewById(R.id.personal_info_head_username);
		// The name is set only when stored user info exists; otherwise the label keeps its layout
		// default.
		if (UserUtils.getStoreUserInfo(this) != null) {
			txtHeadName
					.setText(UserUtils.getStoreUserInfo(this).getUsername());
		}

		RelativeLayout addressManagerLayout = (RelativeLayout) findViewById(R.id.layout_address_manager_in_mine_center);
		RelativeLayout mCheckVer = (RelativeLayout) findViewById(R.id.layout_check_version_in_mine_center);
		RelativeLayout mAbout = (RelativeLayout) findViewById(R.id.layout_about_w45_in_mine_center);

		btnReturn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		mCheckVer.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		addressManagerLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info_return:
			finish();
			break;
		case R.id.layout_address_manager_in_mine_center:

			Intent intent = new Intent(this, AddressManagerActivity.class);
			startActivity(intent);

			break;
		case R.id.layout_check_version_in_mine_center:
			mCustomProgressDialog.show();
			// The fixed "1.0" is only the request argument. The update decision later compares the
			// server's code with the installed versionCode.
			new HttpAsyncTaskBase(this, this).checkAppVersion("1.0");

			break;
		case R.id.layout_about_w45_in_mine_center:

			Intent intentAbout = new Intent(this, AboutActivity.class);
			startActivity(intentAbout);

			break;
		case R.id.personal_info_logout:
			HttpAsyncTaskBase ht = new HttpAsyncTaskBase(this, this);
			UserInfo info = UserUtils.getStoreUserInfo(this);
			// The stored user id is cleared right after the request is sent, before any reply.
			// Local login state is therefore gone even if the server call fails. With no stored
			// user info, the tap does nothing.
			if (info != null) {
				ht.logout(info.getUsername());
				UserUtils.clearUserId(this);
			}
			break;
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object object) {
		// 12: logout
		if (httpMethodId == HttpMethod.HTTP_METHOD_LOGOUT) {
			Result result = (Result) object;
			if (result != null) {
				// Only result 1 counts as success. A null result or any other code leaves the
				// screen open with no message.
				if (result.getResult() == 1) {
					Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
					// Sends a broadcast with action "com.login" so that any receiver registered
					// for it learns the login state changed.
					Intent intent = new Intent("com.login");
					sendBroadcast(intent);
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
					this.finish();
				}
			}
		}

		// 25: check app version
		if (httpMethodId == HttpMethod.CHECK_APP_VERSION) {

			// The dialog is dismissed before the null check, so it closes on a failed request as
			// well as on success.
			mCustomProgressDialog.dismiss();
			if (object == null) {
				Toast.makeText(this, "请求数据失败！请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				AppVersion ver = (AppVersion) object;
				int localVer = getVersion();
				// The server code arrives as a string and is parsed here. A non-numeric value
				// throws NumberFormatException. For example, server "3" against local 2 shows the
				// update dialog, while "2" against 2 shows the already-latest toast.
				if (Integer.parseInt(ver.getVersionCode()) > localVer) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					// UpdateManager receives the app name and the download URL under the keys
					// "name" and "url"; the URL is the server's relative path appended to a fixed
					// host prefix.
					mHashMap.put("name", ver.getApp_name());
					mHashMap.put("url", "http://www.shop.example/"
							+ ver.getApp_url());

					UpdateManager update = new UpdateManager(this, mHashMap);
					update.showNoticeDialog();
				} else {
					Toast.makeText(this, "当前已是最新版本！", Toast.LENGTH_SHORT)
							.show();
				}

			}

		}
	}

	/**
	 * Reads the installed package's versionCode. If the lookup fails it returns 0, so any server
	 * code above 0 would then offer an update.
	 */
	private int getVersion() {
		int versionCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
