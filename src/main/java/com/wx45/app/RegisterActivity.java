/*
 * Registers a new account from a phone number and password. The fields are checked locally first,
 * then sent with newRegister through HttpAsyncTaskBase. The reply arrives in httpResultHanlder,
 * which maps the result code to a message and closes the screen on success. register and
 * finishActivity take a View argument, the signature Android requires for handlers named in a
 * layout's onClick attribute.
 */
package com.wx45.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.http.Result;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.StringUtils;
import com.obtevo.app.utils.UserUtils;

public class RegisterActivity extends Activity implements DeafultHandlerBase{

	private EditText phoneEdit;
	private EditText pwEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		
		ActivityUtils.setTransparentTitle(this);
		
		phoneEdit=(EditText)findViewById(R.id.edittext_register_phonenum);
		pwEdit=(EditText)findViewById(R.id.edittext_register_password);
	}
	
	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {

		// 9: register
		if (httpMethodId == HttpMethod.HTTP_METHOD_NEW_REGISTER) {
			if (result == null) {
				Toast.makeText(this,
						 "请求数据失败！请检查网络设置",Toast.LENGTH_SHORT)
						.show();
			} else {
				Result userResult = (Result) result;
				// Codes 2 and 0 both mean the account already exists, 3 means incomplete data and
				// 4 means bad format. Any other code, such as 1, is treated as success and closes
				// the screen.
				if (userResult.getResult() ==2||userResult.getResult() ==0) {
					Toast.makeText(this, "该账号已被注册！", Toast.LENGTH_SHORT).show();
				} else if (userResult.getResult() == 3) {
					Toast.makeText(this, "注册信息不全！", Toast.LENGTH_SHORT).show();
				} else if (userResult.getResult() == 4) {
					Toast.makeText(this, "注册信息格式错误", Toast.LENGTH_SHORT).show();
				}else  {
					Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
					this.finish();
				}
				
			}
		}
		
	}
	
	public void finishActivity(View v){
		this.finish();
	}
	
	public void register(View v){
		String username = phoneEdit.getText().toString().trim();
		String password = pwEdit.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as blank. Either
		// blank field shows the generic prompt and sends nothing.
		if (!StringUtils.isNotBlank(password)
				|| !StringUtils.isNotBlank(username)) {
			Toast.makeText(RegisterActivity.this,
					this.getResources().getString(R.string.login_iput_whole),
					Toast.LENGTH_SHORT).show();
		} else {
			// The phone format is checked only after both fields are filled. On failure the method
			// returns before a request is built.
			if (!UserUtils.isMobileNO(username)) {
	               Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！",
						Toast.LENGTH_SHORT).show();
	               return;
	        }
			HttpAsyncTaskBase ht=new HttpAsyncTaskBase(this,this);
			UserInfo info=new UserInfo();
			info.setPassword(password);
			info.setUsername(username);
			ht.newRegister(info);
		}
	}

}
