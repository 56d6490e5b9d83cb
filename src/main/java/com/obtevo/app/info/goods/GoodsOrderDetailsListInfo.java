/*
 * Pairs a list of goods entries with a list of order-detail entries. It is a plain holder with no
 * checks, and both lists stay null until they are set.
 */
package com.obtevo.app.info.goods;

import java.util.List;

public class GoodsOrderDetailsListInfo {

	private List<GoodsBaseInfo> goodsInfoList;
	private List<GoodsOrderDetailsInfo> goodsOrderDetailsInfo;
	
	public List<GoodsBaseInfo> getGoodsInfoList() {
		return goodsInfoList;
	}
	
	public void setGoodsInfoList(List<GoodsBaseInfo> goodsInfoList) {
		this.goodsInfoList = goodsInfoList;
	}
	
	public List<GoodsOrderDetailsInfo> getGoodsOrderDetailsInfo() {
		return goodsOrderDetailsInfo;
	}
	
	/**
	 * Stores the given list itself, not a copy, so changes the caller makes later are visible
	 * through the getter.
	 */
	public void setGoodsOrderDetailsInfo(List<GoodsOrderDetailsInfo> goodsOrderDetailsInfo) {
		this.goodsOrderDetailsInfo = goodsOrderDetailsInfo;
	}
	
	
}
