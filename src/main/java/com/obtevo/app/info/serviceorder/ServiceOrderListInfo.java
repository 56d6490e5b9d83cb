/*
 * The same shape as ServiceOrderDetailsListInfo but with ServiceOrderBaseInfo entries; result is 0
 * and data is null until set.
 */
package com.obtevo.app.info.serviceorder;

import java.util.List;

public class ServiceOrderListInfo {

	private int result;
	private List<ServiceOrderBaseInfo> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ServiceOrderBaseInfo> getData() {
		return data;
	}

	public void setData(List<ServiceOrderBaseInfo> data) {
		this.data = data;
	}

}
