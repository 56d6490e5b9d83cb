/*
 * Runs one server request off the UI thread and hands its result to a DeafultHandlerBase callback.
 * Each public request method stores a request id in httpMethodId and then calls execute with its
 * arguments. onPreExecute builds a progress dialog and shows it unless the id is one of the quiet
 * requests. doInBackground switches on the same id to cast the arguments and call the matching
 * HttpMethod static, and onPostExecute closes the dialog and passes the id and result to the
 * handler. An AsyncTask runs only once, so each instance carries exactly one request.
 */
package com.obtevo.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.goods.GoodsOrderUpInfo;
import com.obtevo.app.info.goods.GoodsSearchRqInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderDetailsInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderUpInfo;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.view.CustomProgressDialog;

public class HttpAsyncTaskBase extends AsyncTask<Object, String, Object>{

	private Context context;
	/**
	 * Receives (httpMethodId, result) in onPostExecute, and the result is dropped while this is
	 * null. It is read only when the request completes, so setHandler may be called at any time
	 * before then.
	 */
	private DeafultHandlerBase handler;
	/**
	 * Created anew in onPreExecute on every run and dismissed in onPostExecute, whether or not it
	 * was shown.
	 */
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Chooses both whether the dialog is shown and which branch doInBackground takes. It must be
	 * set before execute, because execute calls onPreExecute at once on the calling thread.
	 */
	private int httpMethodId;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HttpAsyncTaskBase(Context context) {
		// With this constructor there is no callback until setHandler is called.
		this.context = context;
	}

	public HttpAsyncTaskBase(DeafultHandlerBase handlerBase, Context context) {
		this.context = context;
		this.handler = handlerBase;

	}

	/**
	 * 设置回调接口
	 */
	public void setHandler(DeafultHandlerBase handler) {
		this.handler = handler;
	}

	/**
	 * 获取商品列表
	 */
	public void getGoodsInfoList(GoodsSearchRqInfo goodsSearchRqInfo) {
		// Every request method keeps this order: id first, then execute. A second request on the
		// same instance fails, because AsyncTask refuses to execute twice.
		httpMethodId = HttpMethod.HTTP_METHOD_GET_GOODSLISTINFO;
		execute(goodsSearchRqInfo);
	}

	/**
	 * 获取商品详情
	 */
	public void getGoodsDetails(String goodsId) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_GOODS_DETAILS_INFO;
		execute(goodsId);
	}
	
	/**
	 * 上传闲置信息
	 */
	public void upLoadSpareInfo(SpareBaseInfo spareInfo){
		httpMethodId = HttpMethod.HTTP_METHOD_SEND_USERSPARE;
		execute(spareInfo);
	}

	/**
	 * 获取闲置列表
	 */
	public void getSpareList(SpareSearchRqInfo spareSearchRqInfo) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_UNUSEDSPARE;
		execute(spareSearchRqInfo);
	}

	/**
	 * 获取闲置详情
	 */
	public void getSpareDetails(String spareId) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_SPARE_DETAILS;
		execute(spareId);
	}

	/**
	 * 查看自己的免费工具
	 */
	public void getUserSpareList(SpareSearchRqInfo spareSearchRqInfo) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_USERSPARE;
		execute(spareSearchRqInfo);
	}
	
	/**
	 * 获取订单列表
	 */
	public void getServiceOrderList(String phoneNum, String type) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_LIST;
		// Argument order matters: doInBackground reads params[0] as the phone number and params[1]
		// as the type.
		execute(phoneNum, type);
	}
	
	/**
	 * 上传微修订单
	 */
	public void upLoadServiceOrder(ServiceOrderUpInfo info) {
		httpMethodId = HttpMethod.HTTP_METHOD_UPLOAD_SERVICE_ORDER;
		execute(info);
	}
	
	/**
	 * 获取微修订单详情
	 */
	public void getServiceOrderDetails(String orderId) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_DETAILS;
		execute(orderId);
	}
	
	/**
	 * 新用户注册
	 */
	public void newRegister(UserInfo info) {
		httpMethodId = HttpMethod.HTTP_METHOD_NEW_REGISTER;
		execute(info);
	}
	
	/**
	 * 请求所有的手机品牌
	 */
	public void getBrandList() {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_BRAND_LIST;
		// The empty string only fills the varargs; the brand-list branch never reads params.
		execute("");
	}
	
	/**
	 * 获取商品设备型号
	 */
	public void getGoodsModelList() {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_MODEL_LIST;
		// In doInBackground this id runs HttpMethod.getGoodsTypeList.
		execute("");
	}
	
	
	/**
	 * 用户登录
	 */
	public void login(UserInfo info) {
		httpMethodId = HttpMethod.HTTP_METHOD_LOGIN;
		execute(info);
	}
	
	/**
	 * 用户登出
	 */
	public void logout(String phoneNum) {
		httpMethodId = HttpMethod.HTTP_METHOD_LOGOUT;
		execute(phoneNum);
	}
	
	/**
	 * 确认接单
	 */
	public void acceptServiceOrder(String orderId) {
		httpMethodId = HttpMethod.HTTP_METHOD_SURE_ACCEPT_SERVICE_ORDER;
		execute(orderId);
	}
	
	/**
	 * 拒绝接单
	 */
	public void refuseServiceOrder(String orderId) {
		httpMethodId = HttpMethod.HTTP_METHOD_REFUSE_SERVICE_ORDER;
		execute(orderId);
	}
	
	/**
	 * 确认上门time
	 */
	public void sureServiceTime(String orderId, String orderTime, String model, String address) {
		httpMethodId = HttpMethod.HTTP_METHOD_SURE_SERVICE_TIME;
		// Four strings in this order; doInBackground passes params[0] to params[3] through
		// unchanged.
		execute(orderId, orderTime, model, address);
	}
	
	/**
	 * 上传服务费
	 */
	public void upLoadServiceOrderPrice(String orderId, ServiceOrderDetailsInfo info) {
		httpMethodId = HttpMethod.HTTP_METHOD_UP_SERVICE_ORDER_PRICE;
		execute(orderId, info);
	}
	
	/**
	 * 限时抢购
	 */
	public void getLimitTimeGoods() {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_LIMIT_TIME_GOODS;
		execute("");
	}
	
	/**
	 * 确认完成
	 */
	public void sureServiceOrderComplete(String orderId) {
		httpMethodId = HttpMethod.HTTP_METHOD_SURE_SERVICE_ORDER_COMPLETE;
		execute(orderId);
	}
	
	/**
	 * 获取佣金
	 */
	public void getCommission(String orderId) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_COMMISSION;
		execute(orderId);
	}
	
	/**
	 * 生成商品订单
	 */
	public void createGoodsOrder(GoodsOrderUpInfo info) {
		httpMethodId = HttpMethod.HTTP_METHOD_CREATE_GOODS_ORDER;
		execute(info);
	}
	
	/**
	 * 获取商品订单详情
	 */
	public void getGoodsOrderDetails(String user_id, String orderId) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_DETAILS;
		execute(user_id, orderId);
	}
	
	/**
	 * 获取用户的所有订单列表
	 */
	public void getUserGoodsOrderList(String user_id, String page) {
		httpMethodId = HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_LIST;
		execute(user_id, page);
	}
	
	/**
	 * 检测app版本
	 */
	public void checkAppVersion(String verId) {
		httpMethodId = HttpMethod.CHECK_APP_VERSION;
		execute(verId);
	}

	@Override
	protected void onPreExecute() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		// Cancelable lets the user close the dialog with back. The request keeps running and its
		// result is still delivered to the handler.
		mCustomProgressDialog.setCancelable(true);
		super.onPreExecute();
		// Brand list, model list, user spare list, version check and goods order list run with no
		// visible dialog, and every other id shows it. For example, getBrandList sets
		// HTTP_METHOD_GET_BRAND_LIST, so this condition is false and nothing appears.
		if(httpMethodId != HttpMethod.HTTP_METHOD_GET_BRAND_LIST && httpMethodId != HttpMethod.HTTP_METHOD_GET_MODEL_LIST && httpMethodId != HttpMethod.HTTP_METHOD_GET_USERSPARE && httpMethodId != HttpMethod.CHECK_APP_VERSION && httpMethodId != HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_LIST) {
			mCustomProgressDialog.show();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		// Each case casts params by position to the types its request method passed. Calling
		// execute directly with other arguments throws ClassCastException here.
		switch (httpMethodId) {
		case HttpMethod.HTTP_METHOD_GET_GOODSLISTINFO:
			result = HttpMethod.getGoodsInfoList((GoodsSearchRqInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_UNUSEDSPARE:
			result = HttpMethod.getSpareList((SpareSearchRqInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_USERSPARE:
			result = HttpMethod.getUserSpareList((SpareSearchRqInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_SPARE_DETAILS:
			result = HttpMethod.getSpareDetails((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_SEND_USERSPARE:
			result = HttpMethod.upUserSpareInfo((SpareBaseInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_GOODS_DETAILS_INFO:
			result = HttpMethod.getGoodsDetails((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_LIST:
			result = HttpMethod.getServiceOrderList((String) params[0], (String) params[1]);
			break;
		case HttpMethod.HTTP_METHOD_UPLOAD_SERVICE_ORDER:
			result = HttpMethod.upLoadServiceOrder((ServiceOrderUpInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_SERVICE_ORDER_DETAILS:
			result = HttpMethod.getServiceOrderDetails((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_NEW_REGISTER:
			result = HttpMethod.newRegister((UserInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_LOGIN:
			result = HttpMethod.login((UserInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_BRAND_LIST:
			// The brand list, model list and limit-time cases take no arguments, so their
			// placeholder strings are never read.
			result = HttpMethod.getBrandList();
			break;
		case HttpMethod.HTTP_METHOD_LOGOUT:
			result = HttpMethod.logout((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_SURE_ACCEPT_SERVICE_ORDER:
			result = HttpMethod.sureAcceptServiceOrder((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_REFUSE_SERVICE_ORDER:
			result = HttpMethod.refuseServiceOrder((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_SURE_SERVICE_TIME:
			result = HttpMethod.sureServiceTime((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
			break;
		case HttpMethod.HTTP_METHOD_UP_SERVICE_ORDER_PRICE:
			result = HttpMethod.upLoadServiceOrderPrice((String) params[0], (ServiceOrderDetailsInfo) params[1]);
			break;
		case HttpMethod.HTTP_METHOD_GET_MODEL_LIST:
			result = HttpMethod.getGoodsTypeList();
			break;
		case HttpMethod.HTTP_METHOD_GET_LIMIT_TIME_GOODS:
			result = HttpMethod.getLimitTimeGoods();
			break;
		case HttpMethod.HTTP_METHOD_GET_COMMISSION:
			result = HttpMethod.getCommission((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_SURE_SERVICE_ORDER_COMPLETE:
			result = HttpMethod.sureServiceOrderComplete((String) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_CREATE_GOODS_ORDER:
			result = HttpMethod.createGoodsOrder((GoodsOrderUpInfo) params[0]);
			break;
		case HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_DETAILS:
			result = HttpMethod.getGoodsOrderDetails((String) params[0], (String) params[1]);
			break;
		case HttpMethod.HTTP_METHOD_GET_GOODS_ORDER_LIST:
			result = HttpMethod.getUserGoodsOrderList((String) params[0], (String) params[1]);
			break;
		case HttpMethod.CHECK_APP_VERSION:
			result = HttpMethod.checkAppVersion((String) params[0]);
			break;
		// An id with no case leaves result null, and that null still reaches the handler.
		default:
			break;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The dialog is closed before the callback runs. Dismissing a dialog that was never shown
		// does nothing, so this line works for the quiet requests too.
		mCustomProgressDialog.dismiss();
		super.onPostExecute(result);
		if (handler != null) {
			// Runs on the UI thread. result may be null, and its concrete type depends on which
			// HttpMethod call ran, so a handler needs httpMethodId to know what to cast it to.
			handler.httpResultHanlder(httpMethodId, result);
		}
	}
}
