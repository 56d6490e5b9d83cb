/*
 * Form for creating a service order. On confirm, createServiceOrderInfo checks that all seven text
 * fields are non-blank and builds a ServiceOrderUpInfo. HttpAsyncTaskBase uploads it, and the
 * reply comes back through httpResultHanlder. A reply of any kind hides the form and submit button
 * and shows a completion panel reading success or failure. A null reply only shows a network
 * toast, leaving the form in place for another try. The share toggle's state is kept in a field
 * and read when the order is built.
 */
package com.wx45.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.http.Result;
import com.obtevo.app.info.serviceorder.ServiceOrderUpInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.StringUtils;
import com.obtevo.app.utils.UserUtils;

/**
 * 创建工单界面
 * 
 */
public class CreateServiceOrderActivity extends Activity implements
		View.OnClickListener, DeafultHandlerBase {
	private Button btnSureToCreate;// 确认创建按钮
	// 自己调取/共享
	private ImageView imgShareToSelf;
	/**
	 * Starts true; createServiceOrderInfo maps true to isShare "0" and false to "1".
	 */
	private boolean isShareToSelfFlag = true;
	private EditText goodsTypeEditText;// 商品类型
	private EditText goodsBrandEditText;// 商品品牌
	private EditText bugDeEditText;// 故障简要描述
	private EditText goodsModelEditText;// 商品型号
	private EditText telNumEditText;// 联系电话
	private EditText addressEditText;// 用户地址
	private EditText guaranteeUserEditText;// 执行服务用户
	private LinearLayout mLinearLayout;
	private RelativeLayout mRelativeLayout;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置沉浸式透明状态栏
		ActivityUtils.setTransparentTitle(this);
		// 加载布局xml
		setContentView(R.layout.activity_create_service_order);
		// 初始化界面
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 返回按钮
		ImageView btnBack = (ImageView) findViewById(R.id.btn_create_service_order_back);
		// 确认创建工单按钮
		btnSureToCreate = (Button) findViewById(R.id.btn_sure_to_create_service_order);
		// 完成界面的返回按钮
		Button btnCompleteBack = (Button) findViewById(R.id.btn_create_service_order_complete_back);
		// 是否分享到自己名下
		imgShareToSelf = (ImageView) findViewById(R.id.view_choice_isShare);

		// 设置点击事件
		imgShareToSelf.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCompleteBack.setOnClickListener(this);
		btnSureToCreate.setOnClickListener(this);

		// 商品类型
		goodsTypeEditText = (EditText) findViewById(R.id.edittext_create_service_order_goods_type);
		// 执行服务用户
		guaranteeUserEditText = (EditText) findViewById(R.id.edittext_create_service_order_guarantee_user);
		// 联系电话
		telNumEditText = (EditText) findViewById(R.id.edittext_create_service_order_tel_num);
		// 用户地址
		addressEditText = (EditText) findViewById(R.id.edittext_create_service_order_address);
		// 商品品牌
		goodsBrandEditText = (EditText) findViewById(R.id.edittext_create_service_order_goods_brand);
		// 故障简要描述
		bugDeEditText = (EditText) findViewById(R.id.edittext_create_service_order_bug_de);
		// 商品型号
		goodsModelEditText = (EditText) findViewById(R.id.edittext_create_service_order_goods_model);
		// 填写信息界面
		mLinearLayout = (LinearLayout) findViewById(R.id.layout_create_service_order_edittext);
		// 完成界面
		mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_create_complete);
		// 结果信息
		resultText = (TextView) findViewById(R.id.text_create_service_order_result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_create_service_order_back:
			finish();
			break;
		// 是否分享到自己名下的按钮设置切换
		case R.id.view_choice_isShare:
			// The flag and the icon are switched together, so the image always shows the value
			// that will be sent.
			if (isShareToSelfFlag) {
				isShareToSelfFlag = false;
				imgShareToSelf.setImageResource(R.drawable.img_choice_no);
			} else {
				isShareToSelfFlag = true;
				imgShareToSelf.setImageResource(R.drawable.img_choice_yes);
			}
			break;
		// 确定创建工单
		case R.id.btn_sure_to_create_service_order:
			// 创建工单信息类
			ServiceOrderUpInfo serviceOrderUpInfo = createServiceOrderInfo();
			// 判断信息存在，向服务器发送信息
			if (serviceOrderUpInfo != null) {
				// The activity is passed as the result handler, so the reply is handled in
				// httpResultHanlder under the upload id.
				new HttpAsyncTaskBase(this, this)
						.upLoadServiceOrder(serviceOrderUpInfo);
			}
			break;
		// 完成界面的返回按钮
		case R.id.btn_create_service_order_complete_back:
			finish();
			break;
		}

	}

	/**
	 * 创建工单信息类
	 * 
	 * @return 工单信息，信息不完整时为null
	 */
	private ServiceOrderUpInfo createServiceOrderInfo() {
		// 信息类实例
		ServiceOrderUpInfo serviceOrderUpInfo;
		// 判断信息是否完整
		if (!StringUtils.isNotBlank(goodsTypeEditText.getText().toString())
				|| !StringUtils.isNotBlank(guaranteeUserEditText.getText()
						.toString())
				|| !StringUtils
						.isNotBlank(telNumEditText.getText().toString())
				|| !StringUtils
						.isNotBlank(addressEditText.getText().toString())
				|| !StringUtils.isNotBlank(goodsBrandEditText.getText()
						.toString())
				|| !StringUtils.isNotBlank(goodsModelEditText.getText()
						.toString())
				|| !StringUtils
						.isNotBlank(bugDeEditText.getText().toString())) {
			// 提示信息
			Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT).show();
			// Null tells onClick not to upload; one blank field is enough, e.g. only the model
			// left empty.
			serviceOrderUpInfo = null;
		} else {
			// Each field is copied as typed. Blankness was checked above, but the text is not
			// trimmed.
			serviceOrderUpInfo = new ServiceOrderUpInfo();
			serviceOrderUpInfo
					.setBrand(goodsBrandEditText.getText().toString());
			serviceOrderUpInfo.setType(goodsTypeEditText.getText().toString());
			serviceOrderUpInfo.setUserName(guaranteeUserEditText.getText()
					.toString());
			serviceOrderUpInfo.setDescription(bugDeEditText.getText()
					.toString());
			serviceOrderUpInfo.setUserTel(telNumEditText.getText().toString());
			if (isShareToSelfFlag) {
				serviceOrderUpInfo.setIsShare("0");
			} else {
				serviceOrderUpInfo.setIsShare("1");
			}
			// The creator comes from the stored user info, not from any field on the form.
			serviceOrderUpInfo.setCreator(UserUtils.getStoreUserInfo(this)
					.getUsername());
			serviceOrderUpInfo.setModel(goodsModelEditText.getText().toString());
			serviceOrderUpInfo.setUserAddr(addressEditText.getText().toString());

		}
		return serviceOrderUpInfo;
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object object) {
		switch (httpMethodId) {
		// 创建工单请求
		case HttpMethod.HTTP_METHOD_UPLOAD_SERVICE_ORDER:
			// A null object stands for a failed request: only a toast is shown and the form stays
			// editable.
			if (object == null) {
				// 提示信息
				Toast.makeText(this, "请求失败，请检查网络设置！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Result result = (Result) object;
				// Only a result of 1 counts as success. Either way the form is swapped for the
				// completion panel, whose back button finishes the screen.
				if (result.getResult() == 1) {
					resultText.setText("创建成功！");
				} else {
					resultText.setText("创建失败！");
				}
				// 编辑框
				mLinearLayout.setVisibility(View.GONE);
				// 提交按钮
				btnSureToCreate.setVisibility(View.GONE);
				// 完成界面
				mRelativeLayout.setVisibility(View.VISIBLE);
			}
			break;
		}

	}
}
