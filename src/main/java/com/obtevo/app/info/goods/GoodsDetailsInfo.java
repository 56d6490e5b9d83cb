/*
 * Holds one goods-details response: a result code and message, a row count, lists of base,
 * exchange and gallery entries, and a board string. It is a plain bean with no checks, and its
 * lists stay null until they are set.
 */
package com.obtevo.app.info.goods;

import java.util.List;

public class GoodsDetailsInfo {

	private String result;
	private String msg;
	/**
	 * Defaults to 0 when never set, and nothing here ties it to the sizes of the lists.
	 */
	private int rowNum;
	private List<GoodsExchangeInfo> goodsExchangeInfos;
	private List<GoodsBaseInfo> goodsInfos;
	private List<GoodsGalleryInfo> goods_gallery;
	private String board;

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

	public List<GoodsExchangeInfo> getGoodsExchangeInfos() {
		return goodsExchangeInfos;
	}

	public void setGoodsExchangeInfos(
			List<GoodsExchangeInfo> goodsExchangeInfos) {
		this.goodsExchangeInfos = goodsExchangeInfos;
	}

	public List<GoodsBaseInfo> getGoodsInfos() {
		return goodsInfos;
	}

	/**
	 * Like the other list setters, this keeps the caller's list itself rather than a copy, so
	 * later changes to that list show through here.
	 */
	public void setGoodsInfos(List<GoodsBaseInfo> goodsInfos) {
		this.goodsInfos = goodsInfos;
	}
	
	public List<GoodsGalleryInfo> getGoods_gallery() {
		return goods_gallery;
	}

	public void setGoods_gallery(List<GoodsGalleryInfo> goods_gallery) {
		this.goods_gallery = goods_gallery;
	}

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}
	
	

}
