/*
 * Collects the server's two base addresses, the relative request paths, the support contact
 * numbers and the result codes as public string constants, with no logic of its own. The paths
 * carry no host. Many end in '?' or '=' so that a caller can append query parameters, or a single
 * value such as an order id, directly. RESULT_SUCCESS and RESULT_FAIL are plain strings, so they
 * have to be compared with equals and not with ==.
 */
package com.obtevo.app.http;

/**
 * GET_GOODS_ORDER_DETAILS and GET_GOODS_ORDER_LIST hold the same path, so the two requests can
 * differ only in what is appended after user_id, and editing one constant does not change the
 * other. Paths with no trailing '?' or '=', such as the upload ones, carry no query in their
 * string.
 */
public class HttpUtils {

	/**
	 * 主地址
	 */
	public static final String MAIN_URL = "http://www.service-shop.example/";
	
	/**
	 * 微修订单地址
	 */
	public static final String MAIN_SERVICE_ORDER_URL = "http://order.service-shop.example/";
	
	/**
	 * 版本检测
	 */
	public static final String CHECK_APP_VERSION = "json.php?mod=app&act=checkver&lver=";

	/**
	 * 用户注册
	 */
	public static final String NEW_REGISTER = "json.php?";

	/**
	 * 上传图片
	 */
	public static final String UPLOAD_PIC = "appApi/uploadPic.php";

	/**
	 * 上传闲置信息
	 */
	public static final String UPLOAD_SPARE_INFO = "appApi/freeProductInput.php";

	/**
	 * 获取闲置列表
	 */
	public static final String GET_UNUSED_SPARE_LIST = "appApi/freeProductOut.php?";

	/**
	 * 获取商品信息
	 */
	public static final String GET_GOODS_DETAILS_INFO = "appApi/goodsInfo.php?";

	/**
	 * 获取商品列表信息
	 */
	public static final String GET_GOODSINFO_LIST = "appApi/goodsListInfo.php?";

	/**
	 * 获取微修列表
	 */
	public static final String GET_SERVICE_ORDER_LIST = "phpForAPP/searchMyOrders.php?";

	/**
	 * 客服电话
	 */
	public static final String PHONE_NUM = "4000000000";

	/**
	 * 客服QQ
	 */
	public static final String QQ_NUM = "4000000000";

	/**
	 * 上传微修服务
	 */
	public static final String UPLOAD_SERVICE_ORDER = "phpForAPP/shareMyOrder.php";

	/**
	 * 获取微修订单详情
	 */
	public static final String GET_SERVICE_ORDER_DETAILS = "phpForAPP/getOrderDetail.php?orderID=";

	/**
	 * 获取品牌列表
	 */
	public static final String GET_BRAND_LIST = "appApi/choseList.php?act=brand";

	/**
	 * 获取商品分类列表
	 */
	public static final String GET_CAT_LIST = "appApi/choseList.php?act=cat";

	/**
	 * 请求结果-成功
	 */
	public static final String RESULT_SUCCESS = "1";

	/**
	 * 请求结果-失败
	 */
	public static final String RESULT_FAIL = "0";

	/**
	 * 确认接单
	 */
	public static final String SURE_ACCEPT_SERVICE_ORDER = "phpForAPP/oper1.php?orderID=";

	/**
	 * 确认上门时间
	 */
	public static final String SURE_WX_TIME = "phpForAPP/oper2.php?orderID=";

	/**
	 * 上传微修价格
	 */
	public static final String UP_WX_PRICE = "phpForAPP/oper3.php";

	/**
	 * 确认完成
	 */
	public static final String SURE_SERVICE_ORDER_COMPLETE = "phpForAPP/oper4.php?orderID=";

	/**
	 * 拒绝微修
	 */
	public static final String REFUSE_SERVICE_ORDER = "phpForAPP/oper5.php?orderID=";

	/**
	 * 限时抢购
	 */
	public static final String GET_LIMIT_TIME_GOODS = "appApi/activityInfo.php?actType=1";

	/**
	 * 分红列表
	 */
	public static final String GET_COMMISSION = "phpForAPP/getPayInfo.php?orderID=";

	/**
	 * 生成订单
	 */
	public static final String CREATE_GOODS_ORDER = "appApi/createAppOrder.php?";

	/**
	 * 获取商品订单详情
	 */
	public static final String GET_GOODS_ORDER_DETAILS = "appApi/appOrderOut.php?user_id=";

	/**
	 * 获取用户的所有订单列表
	 */
	public static final String GET_GOODS_ORDER_LIST = "appApi/appOrderOut.php?user_id=";
	
	
	/**
	 * 分享连接
	 */
	public static final String SHARE_URL = "appApi/wxShareIndex.html?type=";
	
	
}
