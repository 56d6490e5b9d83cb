/*
 * Response shape for a list of orders: an int result, a message, a row count and the
 * GoodsOrderDetailsInfo entries in data.
 */
package com.obtevo.app.info.goods;

import java.util.List;

public class GoodsOrderListInfo {

	/**
	 * An int here, 0 until set.
	 */
	private int result;
	private String msg;
	private int rowNum;
	/**
	 * Null until set, not an empty list.
	 */
	private List<GoodsOrderDetailsInfo> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public List<GoodsOrderDetailsInfo> getData() {
		return data;
	}

	public void setData(List<GoodsOrderDetailsInfo> data) {
		this.data = data;
	}

}
