/*
 * Response shape with an int result and ServiceOrderDetailsInfo entries in data, which is null
 * until set.
 */
package com.obtevo.app.info.serviceorder;

import java.util.List;

public class ServiceOrderDetailsListInfo {

	private int result;
	private List<ServiceOrderDetailsInfo> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ServiceOrderDetailsInfo> getData() {
		return data;
	}

	public void setData(List<ServiceOrderDetailsInfo> data) {
		this.data = data;
	}

}
