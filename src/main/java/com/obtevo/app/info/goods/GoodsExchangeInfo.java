/*
 * Holds a pair of strings, exchange_cat and ex_goods, with plain getters and setters and no
 * checks.
 */
package com.obtevo.app.info.goods;

public class GoodsExchangeInfo {

	private String exchange_cat;
	private String ex_goods;

	public String getExchange_cat() {
		return exchange_cat;
	}

	public void setExchange_cat(String exchange_cat) {
		this.exchange_cat = exchange_cat;
	}

	public String getEx_goods() {
		return ex_goods;
	}

	public void setEx_goods(String ex_goods) {
		this.ex_goods = ex_goods;
	}

}
