/*
 * Holds a single integer result code, 0 until set.
 */
package com.obtevo.app.http;

public class Result {

	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
