/*
 * Wraps each server call the app makes in a static method that waits for the reply and returns it
 * as a typed object. Each method builds a query string, a form map or both, sends it through
 * HttpBase.httpGet or httpPost, and reads the JSON text with fastjson. No state is shared between
 * calls, so any method can be called on its own. A null reply from HttpBase always becomes a null
 * return. Most methods that map the whole reply to a class instead return a fallback object whose
 * result is 0 when the text cannot be parsed, so callers can tell a failed request from a
 * malformed reply.
 */
package com.obtevo.app.http;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obtevo.app.info.goods.BrandInfo;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.GoodsDetailsInfo;
import com.obtevo.app.info.goods.GoodsExchangeInfo;
import com.obtevo.app.info.goods.GoodsGalleryInfo;
import com.obtevo.app.info.goods.GoodsListInfo;
import com.obtevo.app.info.goods.GoodsOrderDetailsInfo;
import com.obtevo.app.info.goods.GoodsOrderDetailsListInfo;
import com.obtevo.app.info.goods.GoodsOrderListInfo;
import com.obtevo.app.info.goods.GoodsOrderUpInfo;
import com.obtevo.app.info.goods.GoodsSearchRqInfo;
import com.obtevo.app.info.goods.LimitTimeGoodsInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderDetailsInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderDetailsListInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderListInfo;
import com.obtevo.app.info.serviceorder.ServiceOrderUpInfo;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.info.user.UserResult;
import com.wx45.app.bean.AppVersion;
import com.obtevo.app.utils.ZwLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members and no fields besides the int codes below, so it is never instantiated
 * for its state.
 */
public class HttpMethod {
	
	// 配件市场,已使用配件
		public static final int HTTP_METHOD_GET_USERSPARE = 2;
	// 配件市场，闲置配件，分页
		public static final int HTTP_METHOD_GET_UNUSEDSPARE = 1;
	// 配件市场，配件发布，用户上传闲置配件
		public static final int HTTP_METHOD_SEND_USERSPARE = 4;
	// 配件市场，配件详细信息，查询某个具体的闲置配件
		public static final int HTTP_METHOD_GET_SPARE_DETAILS = 3;
	// 微修订单，查询订单详细信息，查询某个微修订单的具体情况
		public static final int HTTP_METHOD_GET_SERVICE_ORDER_DETAILS = 8;
	// 微修订单，查询订单列表，查询某个用户名下的所有订单
		public static final int HTTP_METHOD_GET_SERVICE_ORDER_LIST = 6;

	// 微修订单，分享订单，把订单分享到平台
		public static final int HTTP_METHOD_UPLOAD_SERVICE_ORDER = 7;
	// 微修订单，维修商接单，接收到订单后点击确认接单按钮
		public static final int HTTP_METHOD_SURE_ACCEPT_SERVICE_ORDER = 13;	
	// 微修订单，维修商接单，上报分享订单的损耗情况，及上门时间，进入检测状态
		public static final int HTTP_METHOD_SURE_SERVICE_TIME = 15;	
	// 微修订单，维修商拒单，拒绝接收订单
		public static final int HTTP_METHOD_REFUSE_SERVICE_ORDER = 14;	
	// 微修订单，电器维修完成后，维修商上报电器的检测维修情况，包括维修项目，收费等
		public static final int HTTP_METHOD_UP_SERVICE_ORDER_PRICE = 16;	
	// 微修订单，确认，用户收到维修好的电器以后，点击确认按钮
		public static final int HTTP_METHOD_SURE_SERVICE_ORDER_COMPLETE = 20;	
	// 配件、微修，维修商成功服务后，查佣
		public static final int HTTP_METHOD_GET_COMMISSION = 19;	
		
		
	// 用户登录
		public static final int HTTP_METHOD_LOGIN = 10;
	// 新用户注册
		public static final int HTTP_METHOD_NEW_REGISTER = 9;
	// 退出登录
		public static final int HTTP_METHOD_LOGOUT = 12;
		
	// 商品列表，查询商品列表和品牌值
		public static final int HTTP_METHOD_GET_GOODSLISTINFO = 0;
	//商品详情
		public static final int HTTP_METHOD_GET_GOODS_DETAILS_INFO = 5;	
	//品牌列表
		public static final int HTTP_METHOD_GET_BRAND_LIST = 11;
		
	// 限时特惠 ,返回所有限时特价的商品
			public static final int HTTP_METHOD_GET_LIMIT_TIME_GOODS = 18;
			
	// 生成商品订单
			public static final int HTTP_METHOD_CREATE_GOODS_ORDER = 21;
	// 获取订单详情
			public static final int HTTP_METHOD_GET_GOODS_ORDER_DETAILS = 22;
	// 根据用户名获取订单列表
			public static final int HTTP_METHOD_GET_GOODS_ORDER_LIST = 23;
			
	// 获取手机机型列表
			public static final int HTTP_METHOD_GET_MODEL_LIST = 17;
			
	// 获取GPS地理位置信息
			public static final int GET_GPS = 24;
			
	// 检查app版本
			public static final int CHECK_APP_VERSION = 25;
			
			
	//获取商品信息列表,根据page参数来获取商品列表的分页显示
		public static GoodsListInfo getGoodsInfoList(GoodsSearchRqInfo requestInfo)
		{
			
			// Only the search key is passed through Uri.encode, so spaces and non-ASCII text
			// survive in the query; page 2 becomes "&page=2" through Integer.toString.
			String requestURL = "http://www.app-server.example/appApi/goodsListInfo.php?" + 
					"key=" + Uri.encode(requestInfo.getGoodsKey()) + "&cat_id=" + requestInfo.getCatId() +
					"&brand_id=" + requestInfo.getBrandId() + "&page=" + Integer.toString(requestInfo.getPage());
			
			// A null return here means the request itself failed, and the method then returns null
			// without parsing.
			String jsonRet = HttpBase.httpGet(requestURL);
			GoodsListInfo goodsListInfo = null;
			if (jsonRet == null)
			{
				ZwLog.e(ZwLog.TAG, "请求返回数据失败");
			}else
			{
				try 
				{
					// The whole reply is mapped onto GoodsListInfo by field name, so reply keys
					// with no matching property are dropped.
					goodsListInfo = JSON.parseObject(jsonRet, GoodsListInfo.class);
				} catch (JSONException e) {
					// On malformed JSON the caller gets an object whose result is the string "0"
					// rather than null, which separates a parse failure from a network failure.
					goodsListInfo = new GoodsListInfo();
					goodsListInfo.setResult("0");
					ZwLog.w("JSONException", e.toString());
				}
				
				
			}
			
			// The return is null only when the request failed; otherwise it is either the parsed
			// list or the "0" fallback.
			return goodsListInfo;
			
		}
		// 查询商品信息，查询商品详情
		public static GoodsDetailsInfo getGoodsDetails(String goodsId)
		{
			
			// The goods id is appended to the query as it is given.
			String requestURL = "http://www.app-server.example/appApi/goodsInfo.php?" + 
					"goodsId=" + goodsId;
			
			String jsonRet = HttpBase.httpGet(requestURL);
			GoodsDetailsInfo info = null;
			if (jsonRet == null)
			{
				ZwLog.e(ZwLog.TAG, "请求返回数据失败");
			}else 
			{
				// Unlike the list call, the reply is read as a generic JSONObject because its data
				// part holds several arrays of different types that must be split by hand.
				JSONObject objectRet = JSON.parseObject(jsonRet);
				if (objectRet == null)
				{
					ZwLog.e(ZwLog.TAG, "解析数据失败");
				}else
				{
					info = new GoodsDetailsInfo();
					
					// The result, msg and rowNum fields are copied first, so they are set even
					// when the data check below fails.
					info.setResult(objectRet.getString("result"));
					info.setMsg(objectRet.getString("msg"));
					// getIntValue yields 0 when rowNum is absent instead of throwing.
					info.setRowNum(objectRet.getIntValue("rowNum"));
					
					// Goods details only work when data is a JSON object; if it is missing, the
					// partly filled info object is thrown away.
					JSONObject databody = objectRet.getJSONObject("data");
					
					if (databody == null)
					{
						ZwLog.e(ZwLog.TAG, "解析数据失败");
						// Resetting to null means a reply without data looks to the caller exactly
						// like a failed request.
						info = null;
					}else
					{
						// Each array is stored in data as its own key and parsed separately; a
						// missing key gives a null list for that part only.
						List<GoodsBaseInfo> goodsInfos = JSON.parseArray(databody.getString("goods_info"), GoodsBaseInfo.class);
						
						List<GoodsExchangeInfo> goodsExchangeInfos = JSON.parseArray(databody.getString("goods_exchange"), GoodsExchangeInfo.class);
						
						List<GoodsGalleryInfo> galleryInfos = JSON.parseArray(databody.getString("goods_gallery"), GoodsGalleryInfo.class);
						
						// board is kept as a raw string, not parsed.
						String board = databody.getString("board");
						
						info.setGoodsExchangeInfos(goodsExchangeInfos);
						info.setGoodsInfos(goodsInfos);
						info.setGoods_gallery(galleryInfos);
						info.setBoard(board);
						
					}
				}
				
			}
			
			return info;
			
		}	
	
	//获取闲置配件，根据page参数获取配件列表信息
	public static SpareListInfo getSpareList(SpareSearchRqInfo rqInfo)
	{
		
		// The spare list is a POST whose parameters all travel in the query string; key and city
		// are URL-encoded, and goods_st is always sent empty.
		String requestURL = "http://www.app-server.example/appApi/freeProductOut.php?" + 
				"act=list&page=" + Integer.toString(rqInfo.getPage()) + "&key=" + Uri.encode(rqInfo.getKey()) +
				"&cat_id=" + rqInfo.getCatId() + "&brand_id=" + rqInfo.getBrandId() + "&goods_st=&area=" + Uri.encode(rqInfo.getCity());
		
		// The empty map makes httpPost send a form body with no fields, so the server reads
		// everything from the URL.
		Map<String, String> map = new HashMap<String, String>();
		
		String jsonRet = HttpBase.httpPost(requestURL, map);
		
		ZwLog.i("", jsonRet);
		
		SpareListInfo spareListInfo = null;
		if (jsonRet == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			try 
			{
				// Same fallback rule as the goods list: a parse error yields a SpareListInfo whose
				// result is "0".
				spareListInfo = JSON.parseObject(jsonRet, SpareListInfo.class);
			} catch (JSONException e) {
				spareListInfo = new SpareListInfo();
				spareListInfo.setResult("0");
				ZwLog.w("JSONException", e.toString());
			}
			
			
		}
		return spareListInfo;
		
	}	
	//获取个人的闲置配件，根据用户ID来查询个人的已上传闲置配件列表信息
	public static SpareListInfo getUserSpareList(SpareSearchRqInfo rqInfo)
	{
		
		// Uses act=userList with a user_id filter instead of the area and category filters of the
		// public list; only the key is encoded.
		String requestURL = "http://www.app-server.example/appApi/freeProductOut.php?" + 
				"act=userList&page=" + Integer.toString(rqInfo.getPage()) + "&user_id=" + rqInfo.getUserId() + 
				"&key=" + Uri.encode(rqInfo.getKey());
		
		Map<String, String> map = new HashMap<String, String>();
		
		String jsonRet = HttpBase.httpPost(requestURL, map);
		
		ZwLog.i("", jsonRet);
		
		SpareListInfo spareListInfo = null;
		if (jsonRet == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			try 
			{
				// The reply has the same shape as the public spare list, so the same SpareListInfo
				// class maps it.
				spareListInfo = JSON.parseObject(jsonRet, SpareListInfo.class);
			} catch (JSONException e) {
				spareListInfo = new SpareListInfo();
				spareListInfo.setResult("0");
				ZwLog.w("JSONException", e.toString());
			}
			
			
		}
		return spareListInfo;
		
	}
	// 查询闲置配件信息
	public static SpareListInfo getSpareDetails(String productId)
	{
		
		// A single spare is fetched with act=info and is still returned as a SpareListInfo, so
		// callers read the one entry from its list.
		String requestURL = "http://www.app-server.example/appApi/freeProductOut.php?" + 
				"act=info" + "&product_id=" + productId;
		
		Map<String, String> map = new HashMap<String, String>();
		
		String jsonRet = HttpBase.httpPost(requestURL, map);
		
		ZwLog.i("", jsonRet);
		
		SpareListInfo spareListInfo = null;
		if (jsonRet == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			try 
			{
				spareListInfo = JSON.parseObject(jsonRet, SpareListInfo.class);
			} catch (JSONException e) {
				spareListInfo = new SpareListInfo();
				spareListInfo.setResult("0");
				ZwLog.w("JSONException", e.toString());
			}
			
			
		}
		return spareListInfo;
		
	}	
	//上传闲置配件至平台,传入参数是配件信息，返回是接口调用结果
	public static Result upUserSpareInfo(SpareBaseInfo spareBaseInfo)
	{
		
		// Posting a new spare sends every field in the form body and nothing in the URL.
		String requestURL = "http://www.app-server.example/appApi/freeProductInput.php";
		
		Map<String, String> map = new HashMap<String, String>();
		
		// The keys are the server's field names, so good_price comes from getGoods_price even
		// though the getter name differs.
		map.put("good_title", spareBaseInfo.getGood_title());
		
		map.put("good_price", spareBaseInfo.getGoods_price());
		
		map.put("good_desc", spareBaseInfo.getGood_desc());
		
		map.put("user_id", spareBaseInfo.getUser_id());
		
		map.put("goods_number", spareBaseInfo.getGoods_number());
		
		map.put("link_tel", spareBaseInfo.getLink_tel());
		
		map.put("user_address", spareBaseInfo.getUser_address());
		
		map.put("good_pic1", spareBaseInfo.getGood_pic1());
		
		map.put("good_pic2", spareBaseInfo.getGood_pic2());
		
		map.put("good_pic3", spareBaseInfo.getGood_pic3());
		
		// goods_st is read from the spare itself here, while the public list query always sends it
		// empty.
		map.put("goods_st", spareBaseInfo.getGoods_st());
		
		
		String jsonRet = HttpBase.httpPost(requestURL, map);
		
		ZwLog.i("", jsonRet);
		
		Result result = null;
		if (jsonRet == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			try 
			{
				// Result is parsed from the whole reply; its result field is an int, unlike the
				// string result of the list info classes.
				result = JSON.parseObject(jsonRet, Result.class);
			} catch (JSONException e) {
				// setResult(0) marks a reply that could not be parsed, kept apart from the null
				// that means no reply at all.
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
			}
			
			
		}
		return result;
		
	}	
	
	
	//用户分享订单到平台
	public static Result upLoadServiceOrder(ServiceOrderUpInfo upinfo)
	{
		// Service order calls go to a separate order host from the goods and spare calls.
		String orderShareURL = "http://order.app-server.example/phpForAPP/shareMyOrder.php";
		String ret = null;
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("userName", upinfo.getUserName());
		
		map.put("userTel", upinfo.getUserTel());
		
		map.put("creator", upinfo.getCreator());
		
		map.put("userAddr", upinfo.getUserAddr());
		
		map.put("type", upinfo.getType());
		
		map.put("brand", upinfo.getBrand());
		
		map.put("model", upinfo.getModel());
		
		map.put("description", upinfo.getDescription());
		
		map.put("isShare", upinfo.getIsShare());
		
		// All nine order fields go in the form body; isShare is passed through as the caller's
		// string value.
		ret = HttpBase.httpPost(orderShareURL, map);

		Result result = null;
		ZwLog.i("", ret);
		
		if (ret == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				// Parsing follows the same rule as the spare upload: a null reply stays null, and
				// bad JSON becomes result 0.
				result = JSON.parseObject(ret, Result.class);
			} catch (JSONException e) {
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		
		return result;
		
	}

	//查询微修订单列表
	public static ServiceOrderListInfo getServiceOrderList(String wxTel, String status)
	{
		// The status argument is sent as the type parameter, so the same endpoint returns orders
		// filtered by that value for the given phone number.
		String getOrderListURL = "http://order.app-server.example/phpForAPP/searchMyOrders.php?wxTel=" + wxTel
				+ "&type=" + status;
		String str = HttpBase.httpGet(getOrderListURL);
		ZwLog.d("", str);
		
		ServiceOrderListInfo listInfo = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				// On a parse error the list info gets result 0; otherwise its fields come straight
				// from the reply.
				listInfo = JSON.parseObject(str, ServiceOrderListInfo.class);
			} catch (JSONException e) {
				listInfo = new ServiceOrderListInfo();
				listInfo.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return listInfo;
	}
	//查看微修订单详情
	public static ServiceOrderDetailsListInfo getServiceOrderDetails(String orderId)
	{
		// Order details are fetched by order id alone, with the whole reply mapped onto
		// ServiceOrderDetailsListInfo.
		String getOrderDetailsURL = "http://order.app-server.example/phpForAPP/getOrderDetail.php?orderID=" + orderId;
		String str = HttpBase.httpGet(getOrderDetailsURL);
		ZwLog.d("", str);
		
		ServiceOrderDetailsListInfo listInfo = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				listInfo = JSON.parseObject(str, ServiceOrderDetailsListInfo.class);
			} catch (JSONException e) {
				listInfo = new ServiceOrderDetailsListInfo();
				listInfo.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return listInfo;
	}
	//维修师接单，点击接单的相关处理
	public static Result sureAcceptServiceOrder(String orderId)
	{
		// Accepting an order is a GET with only the order id; the server keeps the order state, so
		// this class sends no status value.
		String acceptOrderURL = "http://order.app-server.example/phpForAPP/oper1.php?orderID=" + orderId;
		String str = HttpBase.httpGet(acceptOrderURL);
		ZwLog.i("", str);
		
		Result result = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				result = JSON.parseObject(str, Result.class);
			} catch (JSONException e) {
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return result;
	}	
	//维修商拒单，拒绝接单的处理
	public static Result refuseServiceOrder(String orderId)
	{
		// Refusing uses its own endpoint with the same single orderID parameter as accepting.
		String refuseOrderURL = "http://order.app-server.example/phpForAPP/oper5.php?orderID=" + orderId;
		String str = HttpBase.httpGet(refuseOrderURL);
		ZwLog.i("", str);
		
		Result result = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				result = JSON.parseObject(str, Result.class);
			} catch (JSONException e) {
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return result;
	}	
	//接单以后，设定上门时间
	public static Result sureServiceTime(String orderId, String orderTime, String model, String address)
	{
		// The visit time, model and address are URL-encoded because they may hold spaces, colons
		// or non-ASCII text.
		String serviceTimeURL = "http://order.app-server.example/phpForAPP/oper2.php?orderID=" + orderId
				+ "&wxDateTime=" + Uri.encode(orderTime) + "&brand&type&model=" + Uri.encode(model) + "&userAddr=" + Uri.encode(address);
		String str = HttpBase.httpGet(serviceTimeURL);
		ZwLog.i("", str);
		
		Result result = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				result = JSON.parseObject(str, Result.class);
			} catch (JSONException e) {
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return result;
	}		
	
	//维修商更新维修项目 和 维修费用
	public static Result upLoadServiceOrderPrice(String orderId, ServiceOrderDetailsInfo info)
	{
		// The price report is a POST with everything in the form body, unlike the accept, refuse
		// and time calls, which are GETs with the order id in the URL.
		String orderURL = "http://order.app-server.example/phpForAPP/oper3.php";
		Map<String, String> map = new HashMap<String, String>();
		
		// The order id comes from the argument, not from the info object, while the other fields
		// are all read from info.
		map.put("orderID", orderId);
		
		map.put("wxContent", info.getWxContent());
		
		// isOK, the prices and the contact fields are passed as the strings info holds; nothing is
		// checked or formatted here.
		map.put("isOK", info.getIsOK());
		
		map.put("peijianPrice", info.getPeijianPrice());
		
		map.put("wxPrice", info.getWxPrice());
		
		map.put("servicePrice", info.getServicePrice());
		
		map.put("userName", info.getUserName());
		
		map.put("userTel", info.getUserTel());

		// 发HTTP请求
		String ret = HttpBase.httpPost(orderURL, map);

		Result result = null;
		ZwLog.i("", ret);
		
		if (ret == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				result = JSON.parseObject(ret, Result.class);
			} catch (JSONException e) {
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return result;
	}	
	
	//查询配件和微修用户成功消费后提成的金额
	public static ServiceOrderDetailsListInfo getCommission(String orderId)
	{
		// The commission query reuses ServiceOrderDetailsListInfo as its reply type and, unlike
		// most calls, does not log the raw reply.
		String commissionURL = "http://order.app-server.example/phpForAPP/getPayInfo.php?orderID=" + orderId;
		String str = HttpBase.httpGet(commissionURL);
		
		ServiceOrderDetailsListInfo result = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				// A null reply stays null and bad JSON becomes a ServiceOrderDetailsListInfo with
				// result 0.
				result = JSON.parseObject(str, ServiceOrderDetailsListInfo.class);
			} catch (JSONException e) {
				result = new ServiceOrderDetailsListInfo();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return result;		
	}
	
	
	//维修商维修完成，用户确认处理
	public static Result sureServiceOrderComplete(String orderId)
	{
		// Confirming completion is a GET carrying only the order id, like accept and refuse.
		String completeOrderURL = "http://order.app-server.example/phpForAPP/oper4.php?orderID=" + orderId;
		String str = HttpBase.httpGet(completeOrderURL);
		ZwLog.i("", str);
		
		Result result = null;
		if (str == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			try {
				result = JSON.parseObject(str, Result.class);
			} catch (JSONException e) {
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
				
			}
		}
		return result;
	}
	
	
	//新用户注册结果返回类型
	public static Result newRegister(UserInfo userInfo){
		
		//注册逻辑，手机号同时作为用户名
		
		String registerURL = "http://www.app-server.example/json.php?mod=app&act=register&regname=" + userInfo.getUsername()
				+ "&email=&truename=&telno=" + userInfo.getUsername() + "&addr=&question=&answer=&recname=";

		// 发HTTP请求
		Map<String, String> form = new HashMap<String, String>();
		// The password is sent only in the form body, not in the URL.
		form.put("passwd", userInfo.getPassword());
		String jsonstr = HttpBase.httpPost(registerURL, form);

		Result result = null;
		if (jsonstr == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			Log.i("debug", jsonstr + "");
			try {
				// Unlike the order calls, a parse failure here leaves result null, so the caller
				// cannot tell bad JSON from a failed request.
				result = JSON.parseObject(jsonstr, Result.class);
			} catch (JSONException e) {
				ZwLog.w("JSONException", e.toString());
			}
		}
		
		return result;
	}
	
	//登录结果返回类型
	public static UserResult login(UserInfo userInfo){
		//登录逻辑
		String loginURL = "http://www.app-server.example/json.php?mod=app&act=login&username=" + userInfo.getUsername()
				+ "&checkcode=cc";

		// 发HTTP请求
		Map<String, String> form = new HashMap<String, String>();
		// As in registration, the password travels in the form body while the username is in the
		// query.
		form.put("passwd", userInfo.getPassword());
		String jsonstr = HttpBase.httpPost(loginURL, form);
		UserResult result = null;
		if (jsonstr == null){
			// Returns null at once with no log line when the request fails.
			return result;
		}else{
			Log.i("debug", jsonstr + "");
			try {
				// A parse failure also yields null, so login reports every failure the same way.
				result = JSON.parseObject(jsonstr, UserResult.class);
			} catch (JSONException e) {
				// 解析失败时返回null
			}
		}
		
		return result;
	}	
	
	//获取品牌列表接口
	public static List<BrandInfo> getBrandList()
	{
		// The brand list and the category list share one endpoint and differ only by act.
		String getBrandURL = "http://www.app-server.example/appApi/choseList.php?act=brand";
		List<BrandInfo> brandInfos = null;
		String data = HttpBase.httpGet(getBrandURL);
		ZwLog.d("", data);
		
		if (data == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			JSONObject dataJ = JSONObject.parseObject(data);
			if (dataJ == null)
			{
				ZwLog.e(ZwLog.TAG, "解析数据失败");
			}else
			{
				// Only the string "1" counts as success; any other value leaves the list null.
				String resultStr = dataJ.getString("result");
				if (!resultStr.equals("1"))
				{
					ZwLog.e(ZwLog.TAG, "请求返回数据失败");
				}else
				{
					// data is re-serialised to text and parsed as an array of BrandInfo, so an
					// empty array gives an empty list, not null.
					String brandJSonStr = dataJ.getString("data");
					brandInfos = JSON.parseArray(brandJSonStr, BrandInfo.class);
				}
			}
		}
		
		return brandInfos;
	}
	
	//获取商品分类列表接口
	public static String getGoodsTypeList()
	{
		// Returns raw JSON text instead of a typed object, so the caller parses the category data
		// itself.
		String getGoodsTypeURL = "http://www.app-server.example/appApi/choseList.php?act=cat";
		String returnJSON = null;
		String data = HttpBase.httpGet(getGoodsTypeURL);
		ZwLog.d("", data);
		
		if (data == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			JSONObject dataJ = JSONObject.parseObject(data);
			if (dataJ == null)
			{
				ZwLog.e(ZwLog.TAG, "解析数据失败");
			}else
			{
				String resultStr = dataJ.getString("result");
				if (!resultStr.equals("1"))
				{
					ZwLog.e(ZwLog.TAG, "请求返回数据失败");
				}else
				{
					// Here data must be a JSON object, not an array as in the brand list.
					JSONObject dataRet = dataJ.getJSONObject("data");
					// Re-serialising with toJSONString hands back only the data part, without the
					// result wrapper.
					returnJSON = dataRet.toJSONString();
				}
			}
		}
		
		return returnJSON;
	}
	
	//登出接口
	public static Result logout(String username){
		// Logout is a GET with only the username in the URL.
		String logoutURL = "http://www.app-server.example/json.php?mod=app&act=logout&username=" + username;

		// 发HTTP请求
		String jsonstr = HttpBase.httpGet(logoutURL);
		Result result = null;
		if (jsonstr == null){
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else{
			Log.i("debug", jsonstr + "");
			try {
				// As in registration, bad JSON leaves result null.
				result = JSON.parseObject(jsonstr, Result.class);
			} catch (JSONException e) {
				ZwLog.w("JSONException", e.toString());
			}
		}
		
		
		
		return result;
		
	}
	
			
	//获取限时特惠商品列表
	public static List<LimitTimeGoodsInfo> getLimitTimeGoods(){
		// actType=1 is a fixed parameter; nothing in this method changes it.
		String limitTimeGoodsURL = "http://www.app-server.example/appApi/activityInfo.php?actType=1";
		List<LimitTimeGoodsInfo> limitTimeGoods = null;
		String data = HttpBase.httpGet(limitTimeGoodsURL);
		ZwLog.d("", data);
		
		if (data == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			JSONObject dataJ = JSONObject.parseObject(data);
			if (dataJ == null)
			{
				ZwLog.e(ZwLog.TAG, "解析数据失败");
			}else
			{
				String resultStr = dataJ.getString("result");
				if (!resultStr.equals("1"))
				{
					ZwLog.e(ZwLog.TAG, "请求返回数据失败");
				}else
				{
					// Parsed the same way as the brand list: only a result of "1" yields a list.
					String goodsJSonStr = dataJ.getString("data");
					limitTimeGoods = JSON.parseArray(goodsJSonStr, LimitTimeGoodsInfo.class);
				}
			}
		}		
		
		return limitTimeGoods;
	}

	
	//生成商品订单接口
	public static Result createGoodsOrder(GoodsOrderUpInfo upInfo)
	{
		// Almost every order field is URL-encoded because the whole order travels in the query;
		// goods_info is encoded as one string, so it can carry its own JSON or separators.
		String createOrderURL = "http://www.app-server.example/appApi/createAppOrder.php?account=" + Uri.encode(upInfo.getAccount()) +
				"&user_id=" + upInfo.getUser_id() + "&goods_info=" + Uri.encode(upInfo.getGoods_info()) + "&link_tel=" + Uri.encode(upInfo.getLink_tel()) +
				"&address=" + Uri.encode(upInfo.getAddress()) + "&inv_payee=" + Uri.encode(upInfo.getInv_payee()) + "&postscript=" + Uri.encode(upInfo.getPostscript()) +
				"&consignee=" + Uri.encode(upInfo.getConsignee()) + "&act=" + upInfo.getAct() + "&act_id=" + upInfo.getAct_id();
		
		// The empty map again sends a POST with no form fields.
		String data = HttpBase.httpPost(createOrderURL, new HashMap<String, String>());
		Result result = null;
		if (data == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			Log.i("result", data);
			
			try
			{
				result = JSON.parseObject(data, Result.class);
			}catch (JSONException e)
			{
				// As with other order calls, a parse error becomes result 0.
				result = new Result();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
			}
		}
		
		return result;
	}	
	
	
	//获取订单详情接口
	public static GoodsOrderDetailsListInfo getGoodsOrderDetails(String user_id, String orderId)
	{
		
		// The order is looked up by both user id and order id with act=info.
		String orderDetailsURL = "http://www.app-server.example/appApi/appOrderOut.php?user_id=" + user_id + "&act=info&order_id=" + orderId;
		
		String data = HttpBase.httpGet(orderDetailsURL);
		GoodsOrderDetailsListInfo listInfo = null;
		if (data == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			JSONObject dataJ = JSONObject.parseObject(data);
			if (dataJ == null)
			{
				ZwLog.e(ZwLog.TAG, "解析数据失败");
				// Unlike most methods, a failed parse or non-"1" result returns an empty
				// GoodsOrderDetailsListInfo, so callers get null only when the request fails.
				listInfo = new GoodsOrderDetailsListInfo();
			}else
			{
				String resultStr = dataJ.getString("result");
				if (!resultStr.equals("1"))
				{
					ZwLog.e(ZwLog.TAG, "请求返回数据失败");
					listInfo = new GoodsOrderDetailsListInfo();
				}else
				{
					// data must be an object holding two arrays, orderInfo and goodsInfo, which
					// are parsed separately.
					JSONObject dataJSON = dataJ.getJSONObject("data");

					// orderInfo is parsed as a list even though one order is asked for.
					List<GoodsOrderDetailsInfo> goodsOrderDeInfo = JSON.parseArray(dataJSON.getString("orderInfo"), GoodsOrderDetailsInfo.class);
					
					List<GoodsBaseInfo> goodsInfoList = JSON.parseArray(dataJSON.getString("goodsInfo"), GoodsBaseInfo.class);
					
					// The object is built only after both lists are parsed, so it carries both
					// lists or none.
					listInfo = new GoodsOrderDetailsListInfo();
					
					listInfo.setGoodsInfoList(goodsInfoList);
					
					listInfo.setGoodsOrderDetailsInfo(goodsOrderDeInfo);
				}
			}
		}
		
		return listInfo;
	}		
	
	//根据用户ID获取用户商品订单列表
	public static GoodsOrderListInfo getUserGoodsOrderList(String user_id, String page)
	{
		
		// The page number is passed as a string, for example "1", and is appended as it is.
		String orderListURL = "http://www.app-server.example/appApi/appOrderOut.php?user_id=" + user_id + "&act=list" + "&page=" + page;
		
		String data = HttpBase.httpGet(orderListURL);
		GoodsOrderListInfo result = null;
		if (data == null)
		{
			ZwLog.e(ZwLog.TAG, "请求返回数据失败");
		}else
		{
			try
			{
				// The whole reply maps onto GoodsOrderListInfo, whose result is set as an int,
				// unlike GoodsListInfo.
				result = JSON.parseObject(data, GoodsOrderListInfo.class);
			}catch (JSONException e)
			{
				// Bad JSON gives result 0; a failed request gives null.
				result = new GoodsOrderListInfo();
				result.setResult(0);
				ZwLog.w("JSONException", e.toString());
			}
		}		
		
		return result;
	}		
	
	//检查app版本
	public static AppVersion checkAppVersion(String versionCode)
	{
				// The caller's version code is sent as lver so the server can compare it with the
				// latest version.
				String checkAppVersionURL = "http://www.app-server.example/json.php?mod=app&act=checkver&lver=" + versionCode;

				// 发HTTP请求
				String jsonstr = HttpBase.httpGet(checkAppVersionURL);
				AppVersion result = null;
				if (jsonstr == null){
					ZwLog.e(ZwLog.TAG, "请求返回数据失败");
				}else{
					try {
						result = JSON.parseObject(jsonstr, AppVersion.class);
					} catch (JSONException e) {
						// A parse failure leaves result null, so the caller gets no version info
						// for both bad JSON and a failed request.
						ZwLog.w("JSONException", e.toString());
					}
				}		
				// Returns null or the AppVersion parsed from the reply, with no fallback object.
				return result;
	}
}
