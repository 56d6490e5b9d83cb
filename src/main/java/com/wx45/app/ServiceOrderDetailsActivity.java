/*
 * Shows one service order and the single step its status allows next. onCreate reads the "orderId"
 * extra and the numeric "orderStatus" extra, shows the actions for that status at once and
 * requests the details. The reply to each action button reloads the details, whose status then
 * replaces orderStatus and runs showActions again. The stored details record supplies the model,
 * address and customer fields that the time and price requests send, so those buttons refuse to
 * send anything until the details have arrived.
 */
package com.wx45.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevo.app.adapter.ServiceOrderAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.http.Result;
import com.obtevo.app.info.serviceorder.ServiceOrderDetailsInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderDetailsListInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.StringUtils;

/**
 * 微修订单详情界面。Extras "orderId", "orderStatus" (1..6). The actions offered follow the
 * status: 1 accept/refuse, 2 set the visit time, 3 report the prices, 4 confirm completion, 5/6
 * (finished) show the commission. After each action the details are loaded again.
 */
public class ServiceOrderDetailsActivity extends Activity implements
		View.OnClickListener, DeafultHandlerBase {
	private String orderId;
	private int orderStatus;
	/**
	 * Null until the first details reply; the time and price buttons check it before they read
	 * from it.
	 */
	private ServiceOrderDetailsInfo details;

	private TextView nameText, userText, timeText, deText, addressText,
			statusText, repairText, commissionText;
	private View acceptLayout, timeLayout, priceLayout;
	private Button btnComplete;
	private EditText dateEditText, wxContentEditText, peijianPriceEditText,
			wxPriceEditText, servicePriceEditText;
	private CheckBox isOkCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);
		setContentView(R.layout.activity_service_order_details);
		orderId = getIntent().getStringExtra("orderId");
		// The extra must be a decimal number string; parseInt throws otherwise.
		orderStatus = Integer.parseInt(getIntent().getStringExtra("orderStatus"));
		initView();
		// Runs before the details arrive, so the controls for the extra's status show straight
		// away.
		showActions();
		new HttpAsyncTaskBase(this, this).getServiceOrderDetails(orderId);
	}

	private void initView() {
		findViewById(R.id.btn_service_order_details_back).setOnClickListener(this);
		findViewById(R.id.btn_service_order_details_accept).setOnClickListener(this);
		findViewById(R.id.btn_service_order_details_refuse).setOnClickListener(this);
		findViewById(R.id.btn_service_order_details_sure_time).setOnClickListener(this);
		findViewById(R.id.btn_service_order_details_up_price).setOnClickListener(this);
		btnComplete = (Button) findViewById(R.id.btn_service_order_details_complete);
		btnComplete.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.text_service_order_details_name);
		userText = (TextView) findViewById(R.id.text_service_order_details_user);
		timeText = (TextView) findViewById(R.id.text_service_order_details_time);
		deText = (TextView) findViewById(R.id.text_service_order_details_de);
		addressText = (TextView) findViewById(R.id.text_service_order_details_address);
		statusText = (TextView) findViewById(R.id.text_service_order_details_status);
		repairText = (TextView) findViewById(R.id.text_service_order_details_repair);
		commissionText = (TextView) findViewById(R.id.text_service_order_details_commission);

		acceptLayout = findViewById(R.id.layout_service_order_details_accept);
		timeLayout = findViewById(R.id.layout_service_order_details_time);
		priceLayout = findViewById(R.id.layout_service_order_details_price);
		dateEditText = (EditText) findViewById(R.id.edittext_service_order_details_date);
		wxContentEditText = (EditText) findViewById(R.id.edittext_service_order_details_wx_content);
		peijianPriceEditText = (EditText) findViewById(R.id.edittext_service_order_details_peijian_price);
		wxPriceEditText = (EditText) findViewById(R.id.edittext_service_order_details_wx_price);
		servicePriceEditText = (EditText) findViewById(R.id.edittext_service_order_details_service_price);
		isOkCheckBox = (CheckBox) findViewById(R.id.checkbox_service_order_details_is_ok);
	}

	/**
	 * 根据订单状态显示可用的操作
	 */
	private void showActions() {
		ServiceOrderAdapter.showStatus(statusText, orderStatus);
		// Exactly one action area shows for statuses 1 to 4, and statuses 5 and above show the
		// commission text instead; any other value hides them all.
		acceptLayout.setVisibility(orderStatus == 1 ? View.VISIBLE : View.GONE);
		timeLayout.setVisibility(orderStatus == 2 ? View.VISIBLE : View.GONE);
		priceLayout.setVisibility(orderStatus == 3 ? View.VISIBLE : View.GONE);
		btnComplete.setVisibility(orderStatus == 4 ? View.VISIBLE : View.GONE);
		commissionText.setVisibility(orderStatus >= 5 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Absent fields print as empty text instead of "null" when they are concatenated.
	 */
	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_service_order_details_back:
			finish();
			break;
		case R.id.btn_service_order_details_accept:
			new HttpAsyncTaskBase(this, this).acceptServiceOrder(orderId);
			break;
		case R.id.btn_service_order_details_refuse:
			new HttpAsyncTaskBase(this, this).refuseServiceOrder(orderId);
			break;
		case R.id.btn_service_order_details_sure_time:
			// The date must be non-blank and the details must have loaded; model and address come
			// from the loaded record and are sent as empty text when absent.
			if (details == null || !StringUtils.isNotBlank(dateEditText.getText().toString())) {
				Toast.makeText(this, "请补全信息！", Toast.LENGTH_SHORT).show();
				return;
			}
			new HttpAsyncTaskBase(this, this).sureServiceTime(orderId,
					dateEditText.getText().toString(), emptyIfNull(details.getModel()),
					emptyIfNull(details.getUserAddr()));
			break;
		case R.id.btn_service_order_details_up_price:
			if (details == null
					|| !StringUtils.isNotBlank(wxContentEditText.getText().toString())
					|| !StringUtils.isNotBlank(peijianPriceEditText.getText().toString())
					|| !StringUtils.isNotBlank(wxPriceEditText.getText().toString())
					|| !StringUtils.isNotBlank(servicePriceEditText.getText().toString())) {
				Toast.makeText(this, "请补全信息！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new record that carries only the entered texts, the check box as "1" or "0", and
			// the customer name and phone taken from the loaded details.
			ServiceOrderDetailsInfo priceInfo = new ServiceOrderDetailsInfo();
			priceInfo.setWxContent(wxContentEditText.getText().toString());
			priceInfo.setIsOK(isOkCheckBox.isChecked() ? "1" : "0");
			priceInfo.setPeijianPrice(peijianPriceEditText.getText().toString());
			priceInfo.setWxPrice(wxPriceEditText.getText().toString());
			priceInfo.setServicePrice(servicePriceEditText.getText().toString());
			priceInfo.setUserName(details.getUserName());
			priceInfo.setUserTel(details.getUserTel());
			new HttpAsyncTaskBase(this, this).upLoadServiceOrderPrice(orderId, priceInfo);
			break;
		case R.id.btn_service_order_details_complete:
			new HttpAsyncTaskBase(this, this).sureServiceOrderComplete(orderId);
			break;
		}
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		switch (httpMethodId) {
		// 订单详情
		case HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_DETAILS:
			if (result == null) {
				Toast.makeText(this, "请求数据失败！请检查网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
			ServiceOrderDetailsListInfo listInfo = (ServiceOrderDetailsListInfo) result;
			// With no records the toast shows and the screen keeps the status taken from the
			// extra.
			if (listInfo.getData() == null || listInfo.getData().size() == 0) {
				Toast.makeText(this, "暂无订单详情", Toast.LENGTH_SHORT).show();
				return;
			}
			details = listInfo.getData().get(0);
			// Brand, model and device type are joined with no separator between them.
			nameText.setText(emptyIfNull(details.getBrand()) + emptyIfNull(details.getModel()) + emptyIfNull(details.getDeviceType()));
			userText.setText(emptyIfNull(details.getUserName()) + "：" + emptyIfNull(details.getUserTel()));
			timeText.setText("报修时间：" + emptyIfNull(details.getDtCreate()));
			deText.setText("故障描述：" + emptyIfNull(details.getBugDescription()));
			addressText.setText("客户地址：" + emptyIfNull(details.getUserAddr()));
			repairText.setText("上门时间：" + emptyIfNull(details.getWxTimeStart())
					+ "\n维修内容：" + emptyIfNull(details.getWxContent())
					+ "\n配件费：" + emptyIfNull(details.getPeijianPrice())
					+ "\n维修费：" + emptyIfNull(details.getWxPrice())
					+ "\n服务费：" + emptyIfNull(details.getServicePrice()));
			// The details carry the current status, which moves on after each action.
			orderStatus = Integer.parseInt(details.getOrderStatus());
			showActions();
			// The commission is fetched only for statuses 5 and above, which are the statuses for
			// which showActions makes its text visible.
			if (orderStatus >= 5) {
				new HttpAsyncTaskBase(this, this).getCommission(orderId);
			}
			break;
		// 佣金
		case HttpMethod.HTTP_METHOD_GET_COMMISSION:
			// A null result falls through to the else branch, so a failed request shows the
			// no-commission text.
			ServiceOrderDetailsListInfo payInfo = (ServiceOrderDetailsListInfo) result;
			if (payInfo != null && payInfo.getData() != null && payInfo.getData().size() > 0
					&& StringUtils.isNotBlank(payInfo.getData().get(0).getCommission())) {
				commissionText.setText("佣金：" + payInfo.getData().get(0).getCommission());
			} else {
				commissionText.setText("佣金：暂无");
			}
			break;
		// 接单、拒单、上门时间、维修价格、确认完成
		case HttpMethod.HTTP_METHOD_SURE_ACCEPT_SERVICE_ORDER:
		case HttpMethod.HTTP_METHOD_REFUSE_SERVICE_ORDER:
		case HttpMethod.HTTP_METHOD_SURE_SERVICE_TIME:
		case HttpMethod.HTTP_METHOD_UP_SERVICE_ORDER_PRICE:
		case HttpMethod.HTTP_METHOD_SURE_SERVICE_ORDER_COMPLETE:
			// Success means a Result whose code is 1; null or any other code shows the failure
			// toast.
			if (result != null && ((Result) result).getResult() == 1) {
				Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "操作失败！", Toast.LENGTH_SHORT).show();
			}
			// Reloaded whether or not the action succeeded, so the status and actions on screen
			// follow the server either way.
			new HttpAsyncTaskBase(this, this).getServiceOrderDetails(orderId);
			break;
		}
	}
}
