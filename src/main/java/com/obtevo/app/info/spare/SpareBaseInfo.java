/*
 * One spare-part listing as plain strings: product and user ids, title, two descriptions, price,
 * count, brand, contact phone, address, three picture values and two status fields. Nothing is
 * parsed or checked, every field is null until set, and prices and counts stay text.
 */
package com.obtevo.app.info.spare;

public class SpareBaseInfo {

	/**
	 * Named product_id, unlike goods_id in the goods classes.
	 */
	private String product_id;
	private String user_id;
	private String good_title;
	private String good_desc;
	/**
	 * A second description text, kept separate from good_desc.
	 */
	private String good_desc1;
	/**
	 * goods_price and goods_number share names with GoodsBaseInfo fields but belong only to this
	 * class.
	 */
	private String goods_price;
	private String goods_number;
	private String brand_name;
	private String link_tel;
	private String user_address;
	/**
	 * Three fixed picture slots; a listing with fewer pictures leaves the rest null.
	 */
	private String good_pic1;
	private String good_pic2;
	private String good_pic3;
	/**
	 * goods_st and check_status are separate status strings, and nothing here links their values.
	 */
	private String goods_st;
	private String check_status;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGood_title() {
		return good_title;
	}

	public void setGood_title(String good_title) {
		this.good_title = good_title;
	}

	public String getGood_desc() {
		return good_desc;
	}

	public void setGood_desc(String good_desc) {
		this.good_desc = good_desc;
	}

	public String getGood_desc1() {
		return good_desc1;
	}

	public void setGood_desc1(String good_desc1) {
		this.good_desc1 = good_desc1;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getLink_tel() {
		return link_tel;
	}

	public void setLink_tel(String link_tel) {
		this.link_tel = link_tel;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public String getGood_pic1() {
		return good_pic1;
	}

	public void setGood_pic1(String good_pic1) {
		this.good_pic1 = good_pic1;
	}

	public String getGood_pic2() {
		return good_pic2;
	}

	public void setGood_pic2(String good_pic2) {
		this.good_pic2 = good_pic2;
	}

	public String getGood_pic3() {
		return good_pic3;
	}

	public void setGood_pic3(String good_pic3) {
		this.good_pic3 = good_pic3;
	}

	public String getGoods_st() {
		return goods_st;
	}

	public void setGoods_st(String goods_st) {
		this.goods_st = goods_st;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

}
