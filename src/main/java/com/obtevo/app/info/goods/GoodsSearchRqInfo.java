/*
 * Search parameters: keyword, category id, brand id and page number. The three strings start as ""
 * and page starts at 0, which is what an untouched object carries.
 */
package com.obtevo.app.info.goods;

public class GoodsSearchRqInfo {

	private String goodsKey = "";
	private String catId = "";
	private String brandId = "";
	/**
	 * 0 until set; nothing here limits it to positive values.
	 */
	private int page;

	public String getGoodsKey() {
		return goodsKey;
	}

	public void setGoodsKey(String goodsKey) {
		this.goodsKey = goodsKey;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
