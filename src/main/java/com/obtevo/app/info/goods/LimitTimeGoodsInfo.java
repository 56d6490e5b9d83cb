/*
 * One goods item in a limited-time act. It has the same id, sn, name, image, thumb, stock, shop
 * price and sContent as GoodsBaseInfo, plus promote_price and act_id. Unlike GoodsBaseInfo it is
 * not a database entity, and its getters keep the fields' case (getGoods_id).
 */
package com.obtevo.app.info.goods;

public class LimitTimeGoodsInfo {

	private String goods_id;
	private String goods_sn;
	private String goods_name;
	private String goods_img;
	private String goods_thumb;
	private String goods_number;
	private String shop_price;
	/**
	 * Stored as separate text next to shop_price; nothing here compares the two.
	 */
	private String promote_price;
	private String sContent;
	/**
	 * The same name as the act_id field in GoodsOrderUpInfo.
	 */
	private String act_id;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getsContent() {
		return sContent;
	}

	public void setsContent(String sContent) {
		this.sContent = sContent;
	}

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

}
