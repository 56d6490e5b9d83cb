/*
 * Response shape for a goods list: result and message as strings, a row count, and the
 * GoodsBaseInfo items in data. result is a String here, while GoodsOrderListInfo uses an int.
 */
package com.obtevo.app.info.goods;

import java.util.List;

public class GoodsListInfo {

	private String result;
	private String msg;
	/**
	 * Stored separately from data; nothing here ties it to data.size().
	 */
	private int rowNum;
	/**
	 * Null until set, not an empty list.
	 */
	private List<GoodsBaseInfo> data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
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

	public List<GoodsBaseInfo> getData() {
		return data;
	}

	public void setData(List<GoodsBaseInfo> data) {
		this.data = data;
	}

}
