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
	private DeafultHandlerBase handler;
	private CustomProgressDialog mCustomProgressDialog;
	private int httpMethodId;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HttpAsyncTaskBase(Context context) {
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
		httpMethodId = 0;
		execute(goodsSearchRqInfo);
	}

	/**
	 * 获取商品详情
	 */
	public void getGoodsDetails(String goodsId) {
		httpMethodId = 5;
		execute(goodsId);
	}
	
	/**
	 * 上传闲置信息
	 */
	public void upLoadSpareInfo(SpareBaseInfo spareInfo){
		httpMethodId = 4;
		execute(spareInfo);
	}

	/**
	 * 获取闲置列表
	 */
	public void getSpareList(SpareSearchRqInfo spareSearchRqInfo) {
		httpMethodId = 1;
		execute(spareSearchRqInfo);
	}

	/**
	 * 获取闲置详情
	 */
	public void getSpareDetails(String spareId) {
		httpMethodId = 3;
		execute(spareId);
	}

	/**
	 * 查看自己的免费工具
	 */
	public void getUserSpareList(SpareSearchRqInfo spareSearchRqInfo) {
		httpMethodId = 2;
		execute(spareSearchRqInfo);
	}
	
	/**
	 * 获取订单列表
	 */
	public void getServiceOrderList(String phoneNum, String type) {
		httpMethodId = 6;
		execute(phoneNum, type);
	}
	
	/**
	 * 上传微修订单
	 */
	public void upLoadServiceOrder(ServiceOrderUpInfo info) {
		httpMethodId = 7;
		execute(info);
	}
	
	/**
	 * 获取微修订单详情
	 */
	public void getServiceOrderDetails(String orderId) {
		httpMethodId = 8;
		execute(orderId);
	}
	
	/**
	 * 新用户注册
	 */
	public void newRegister(UserInfo info) {
		httpMethodId = 9;
		execute(info);
	}
	
	/**
	 * 请求所有的手机品牌
	 */
	public void getBrandList() {
		httpMethodId = 11;
		execute("");
	}
	
	/**
	 * 获取商品设备型号
	 */
	public void getGoodsModelList() {
		httpMethodId = 17;
		execute("");
	}
	
	
	/**
	 * 用户登录
	 */
	public void login(UserInfo info) {
		httpMethodId = 10;
		execute(info);
	}
	
	/**
	 * 用户登出
	 */
	public void logout(String phoneNum) {
		httpMethodId = 12;
		execute(phoneNum);
	}
	
	/**
	 * 确认接单
	 */
	public void acceptServiceOrder(String orderId) {
		httpMethodId = 13;
		execute(orderId);
	}
	
	/**
	 * 拒绝接单
	 */
	public void refuseServiceOrder(String orderId) {
		httpMethodId = 14;
		execute(orderId);
	}
	
	/**
	 * 确认上门time
	 */
	public void sureServiceTime(String orderId, String data, String model, String address) {
		httpMethodId = 15;
		execute(orderId, data, model, address);
	}
	
	/**
	 * 上传服务费
	 */
	public void upLoadServiceOrderPrice(String orderId, ServiceOrderDetailsInfo info) {
		httpMethodId = 16;
		execute(orderId, info);
	}
	
	/**
	 * 限时抢购
	 */
	public void getLimitTimeGoods() {
		httpMethodId = 18;
		execute("");
	}
	
	/**
	 * 确认完成
	 */
	public void sureServiceOrderComplete(String orderId) {
		httpMethodId = 20;
		execute(orderId);
	}
	
	/**
	 * 获取佣金
	 */
	public void getCommission(String orderId) {
		httpMethodId = 19;
		execute(orderId);
	}
	
	/**
	 * 生成商品订单
	 */
	public void createGoodsOrder(GoodsOrderUpInfo info) {
		httpMethodId = 21;
		execute(info);
	}
	
	/**
	 * 获取商品订单详情
	 */
	public void getGoodsOrderDetails(String user_id, String orderId) {
		httpMethodId = 22;
		execute(user_id, orderId);
	}
	
	/**
	 * 获取用户的所有订单列表
	 */
	public void getUserGoodsOrderList(String user_id, String page) {
		httpMethodId = 23;
		execute(user_id, page);
	}
	
	/**
	 * 检测app版本
	 */
	public void checkAppVersion(String verId) {
		httpMethodId = 25;
		execute(verId);
	}

	@Override
	protected void onPreExecute() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(context);
		mCustomProgressDialog.setCancelable(true);
		super.onPreExecute();
		if(httpMethodId != 11 && httpMethodId != 17 && httpMethodId != 2 && httpMethodId != 25 && httpMethodId != 23) {
			mCustomProgressDialog.show();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		switch (httpMethodId) {
		case 0:
			result = HttpMethod.getGoodsInfoList((GoodsSearchRqInfo) params[0]);
			break;
		case 1:
			result = HttpMethod.getSpareList((SpareSearchRqInfo) params[0]);
			break;
		case 2:
			result = HttpMethod.getUserSpareList((SpareSearchRqInfo) params[0]);
			break;
		case 3:
			result = HttpMethod.getSpareDetails((String) params[0]);
			break;
		case 4:
			result = HttpMethod.upUserSpareInfo((SpareBaseInfo) params[0]);
			break;
		case 5:
			result = HttpMethod.getGoodsDetails((String) params[0]);
			break;
		case 6:
			result = HttpMethod.getServiceOrderList((String) params[0], (String) params[1]);
			break;
		case 7:
			result = HttpMethod.upLoadServiceOrder((ServiceOrderUpInfo) params[0]);
			break;
		case 8:
			result = HttpMethod.getServiceOrderDetails((String) params[0]);
			break;
		case 9:
			result = HttpMethod.newRegister((UserInfo) params[0]);
			break;
		case 10:
			result = HttpMethod.login((UserInfo) params[0]);
			break;
		case 11:
			result = HttpMethod.getBrandList();
			break;
		case 12:
			result = HttpMethod.logout((String) params[0]);
			break;
		case 13:
			result = HttpMethod.sureAcceptServiceOrder((String) params[0]);
			break;
		case 14:
			result = HttpMethod.refuseServiceOrder((String) params[0]);
			break;
		case 15:
			result = HttpMethod.sureServiceTime((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
			break;
		case 16:
			result = HttpMethod.upLoadServiceOrderPrice((String) params[0], (ServiceOrderDetailsInfo) params[1]);
			break;
		case 17:
			result = HttpMethod.getGoodsTypeList();
			break;
		case 18:
			result = HttpMethod.getLimitTimeGoods();
			break;
		case 19:
			result = HttpMethod.getCommission((String) params[0]);
			break;
		case 20:
			result = HttpMethod.sureServiceOrderComplete((String) params[0]);
			break;
		case 21:
			result = HttpMethod.createGoodsOrder((GoodsOrderUpInfo) params[0]);
			break;
		case 22:
			result = HttpMethod.getGoodsOrderDetails((String) params[0], (String) params[1]);
			break;
		case 23:
			result = HttpMethod.getUserGoodsOrderList((String) params[0], (String) params[1]);
			break;
		case 25:
			result = HttpMethod.checkAppVerison((String) params[0]);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		mCustomProgressDialog.dismiss();
		super.onPostExecute(result);
		if (handler != null) {
			handler.httpResultHanlder(httpMethodId, result);
		}
	}
}
