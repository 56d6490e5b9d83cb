/*
 * Login screen: the user enters a name and password and may tick remember, and the credentials go
 * out through HttpAsyncTaskBase. The answer comes back in httpResultHanlder, keyed by the HTTP
 * method id. The remember flag is stored through UserUtils as "1" or "2" when login is pressed,
 * and onCreate reads it to refill the fields from the stored UserInfo. Each field's clear button
 * posts a message to mHandler, which empties that field, and text watchers show a clear button
 * only while its field holds text. On a successful reply the credentials and user id are stored, a
 * broadcast is sent and the screen closes.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.info.user.UserResult;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.StringUtils;
import com.obtevo.app.utils.UserUtils;

/**
 * 
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		DeafultHandlerBase {
	private final static String TAG = "LoginActivity";

	/**
	 * Message codes understood by mHandler; each one empties a single field.
	 */
	private final static int CLEAN_PASS = 1;
	private final static int CLEAN_USER = 2;
	/**
	 * 用户填写的用户名和密码
	 */
	private EditText user, pass;
	/**
	 * 登录按钮
	 */
	private Button login;
	/**
	 * 免费注册按钮
	 */
	private Button register;
	/**
	 * 直接进入购物，按钮
	 */
	private Button direnter;
	private CheckBox check;
	private ImageButton btnCleanUser, btnCleanPass;


	/**
	 * Built while the activity is constructed on the main thread, so the clearing runs on the UI
	 * thread in a later pass of the message loop, not inside the click itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CLEAN_PASS) {
				pass.setText("");
			}
			if (msg.what == CLEAN_USER) {
				user.setText("");
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 实现透明状通知栏
		ActivityUtils.setTransparentTitle(this);

		// 初始化控件(user，pass，check等)
		initView();
		String ischecked = UserUtils.getIsChecked(this);
		// Only the exact value "1" restores the stored name and password. Null, "2" or any other
		// value leaves both fields empty and the box unticked.
		if (ischecked != null && ischecked.equals("1")) {
			UserInfo info = UserUtils.getStoreUserInfo(this);
			if (info != null) {
				user.setText(info.getUsername());
				pass.setText(info.getPassword());
			}
			check.setChecked(true);
		} else {
			pass.setText("");
			user.setText("");
			check.setChecked(false);

		}

	}

	/**
	 * 初始化控件(user，pass，check等)
	 */
	private void initView() {
		user = (EditText) findViewById(R.id.editText1user);
		pass = (EditText) findViewById(R.id.editText2pass);

		login = (Button) findViewById(R.id.button1login);

		register = (Button) findViewById(R.id.btn_reg_new);

		direnter = (Button) findViewById(R.id.btn_direct_enter);

		check = (CheckBox) findViewById(R.id.checkBox1login);

		btnCleanUser = (ImageButton) findViewById(R.id.btn_clean_user);
		btnCleanPass = (ImageButton) findViewById(R.id.btn_clean_pass);

		login.setOnClickListener(this);

		register.setOnClickListener(this);

		direnter.setOnClickListener(this);

		btnCleanUser.setOnClickListener(this);

		btnCleanPass.setOnClickListener(this);

		user.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before the edit, so it sees the old text. afterTextChanged sees the new
				// text and decides the button's final visibility. For example, deleting the last
				// character: this method sees "a" and shows the button, then afterTextChanged sees
				// "" and hides it.
				if (user.getText().toString() != null
						&& !user.getText().toString().equals("")) {
					btnCleanUser.setVisibility(View.VISIBLE);
				} else {
					btnCleanUser.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (user.getText().toString() != null
						&& !user.getText().toString().equals("")) {
					btnCleanUser.setVisibility(View.VISIBLE);
				} else {
					btnCleanUser.setVisibility(View.INVISIBLE);
				}
			}
		});
		pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Same pattern as the user field, but driving btnCleanPass.
				if (pass.getText().toString() != null
						&& !pass.getText().toString().equals("")) {
					btnCleanPass.setVisibility(View.VISIBLE);
				} else {
					btnCleanPass.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (pass.getText().toString() != null
						&& !pass.getText().toString().equals("")) {
					btnCleanPass.setVisibility(View.VISIBLE);
				} else {
					btnCleanPass.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clean_user:
			// username clean
			Log.i(TAG, "username clean");
			mHandler.sendEmptyMessage(CLEAN_USER);
			break;
		case R.id.btn_clean_pass:
			// password clean
			Log.i(TAG, "password clean");
			mHandler.sendEmptyMessage(CLEAN_PASS);
			break;
		case R.id.button1login:
			// login,登陆按钮
			Log.i(TAG, "login");
			// Both values are trimmed, so input made only of spaces counts as blank and fails the
			// check below.
			String username = user.getText().toString().trim();
			String password = pass.getText().toString().trim();

			if (StringUtils.isNotBlank(username)
					&& StringUtils.isNotBlank(password)) {
				if (null != password && null != username) {
					// 登录业务实现
					HttpAsyncTaskBase loginTask = new HttpAsyncTaskBase(this, this);
					UserInfo loginInfo = new UserInfo();
					loginInfo.setPassword(password);
					loginInfo.setUsername(username);
					loginTask.login(loginInfo);
				}

				// The remember choice is saved as soon as a non-blank login is attempted, before
				// the server answers. It is therefore kept even if the login fails.
				if (check.isChecked()) {
					UserUtils.saveIsChecked(this, "1");
				} else {
					UserUtils.saveIsChecked(this, "2");
				}

			} else {
				Toast.makeText(this, "请补全信息！", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.btn_reg_new:
			// 跳转到注册界面
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_direct_enter:
			// direct enter,直接进入购物按钮，直接关闭该界面。
			Log.i(TAG, "direct enter");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Callback from HttpAsyncTaskBase. Only the login method id is handled here, and a null result
	 * is treated as a network failure.
	 */
	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// 10: 登录请求
		if (httpMethodId == HttpMethod.HTTP_METHOD_LOGIN) {
			if (result == null) {
				// fail
				Toast.makeText(this, "请求数据失败！请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				UserResult userResult = (UserResult) result;
				// Result codes: "0" or "2" mean a wrong name or password, "3" means no such user,
				// and any other value counts as success. For example, a result of "1" runs the
				// success branch.
				if (userResult.getResult().equals("0")
						|| userResult.getResult().equals("2")) {
					// user|password error
					Toast.makeText(this, "登录失败！请检查用户名和密码",
							Toast.LENGTH_SHORT).show();
				} else if (userResult.getResult().equals("3")) {
					// not username
					Toast.makeText(this, "用户名不存在！",
							Toast.LENGTH_SHORT).show();
				} else {
					// success
					Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT)
							.show();
					UserInfo info = new UserInfo();
					// Stores the fields' current text rather than the trimmed values that were
					// sent, so spaces the user typed at either end are kept.
					info.setUsername(user.getText().toString());
					info.setPassword(pass.getText().toString());
					UserUtils.saveUserInfo(this, info);
					UserUtils.saveUserId(this,userResult.getUser_id());
					// Sends a broadcast with action com.login before finishing, so registered
					// receivers are told of the login.
					Intent intent=new Intent("com.login");
					this.sendBroadcast(intent);
					finish();
				}
			}
		}
	}

}
