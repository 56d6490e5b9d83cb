/*
 * One goods item, stored through ORMLite in the GoodsInfo table and also carried in
 * GoodsListInfo's data. Only annotated fields are columns, so goods_price, goodsBuyNum and choosed
 * live in memory and are lost when a row is read back. Every value, including prices and counts,
 * is a string.
 */
package com.obtevo.app.info.goods;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GoodsInfo")
public class GoodsBaseInfo {

	/**
	 * Row key generated on insert, separate from goods_id; it has no accessor.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "goods_id")
	private String goods_id;
	@DatabaseField(columnName = "goods_sn")
	private String goods_sn;
	@DatabaseField(columnName = "goods_name")
	private String goods_name;
	@DatabaseField(columnName = "shop_price")
	private String shop_price;
	@DatabaseField(columnName = "goods_thumb")
	private String goods_thumb;
	@DatabaseField(columnName = "goods_img")
	private String goods_img;
	@DatabaseField(columnName = "goods_number")
	private String goods_number;
	@DatabaseField(columnName = "sContent")
	private String sContent;
	@DatabaseField(columnName = "brand_name")
	private String brand_name;
	/**
	 * Not a column, unlike shop_price above.
	 */
	private String goods_price;
	/**
	 * Not a column. Every new object starts at "1", including objects ORMLite builds when reading
	 * rows.
	 */
	private String goodsBuyNum = "1";
	/**
	 * Not a column; false on every new object.
	 */
	private boolean choosed;

	/**
	 * The accessor capitalizes after the underscore (getGoods_Id), unlike getGoods_thumb below,
	 * while the field is named goods_id.
	 */
	public String getGoods_Id() {
		return goods_id;
	}

	public void setGoods_Id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_Sn() {
		return goods_sn;
	}

	public void setGoods_Sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_Name() {
		return goods_name;
	}

	public void setGoods_Name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getShop_Price() {
		return shop_price;
	}

	public void setShop_Price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	/**
	 * Pairs with the sContent field and column.
	 */
	public String getsContent() {
		return sContent;
	}

	public void setsContent(String sContent) {
		this.sContent = sContent;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoodsBuyNum() {
		return goodsBuyNum;
	}

	public void setGoodsBuyNum(String goodsBuyNum) {
		this.goodsBuyNum = goodsBuyNum;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

}
