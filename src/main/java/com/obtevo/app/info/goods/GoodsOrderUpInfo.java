/*
 * Collects the string fields of an order to be sent: account, user, goods, contact phone, address,
 * invoice payee, note, consignee and act ids. Every field starts as an empty string, so an unset
 * field reads "" rather than null, though a setter can still store null.
 */
package com.obtevo.app.info.goods;

public class GoodsOrderUpInfo {

	private String account = "";
	private String user_id = "";
	/**
	 * All goods are held in one string; its format is up to whoever sets it.
	 */
	private String goods_info = "";
	private String link_tel = "";
	private String address = "";
	private String inv_payee = "";
	private String postscript = "";
	private String consignee = "";
	/**
	 * act and act_id also start empty; LimitTimeGoodsInfo carries an act_id string with the same
	 * name.
	 */
	private String act = "";
	private String act_id = "";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}

	public String getLink_tel() {
		return link_tel;
	}

	public void setLink_tel(String link_tel) {
		this.link_tel = link_tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getInv_payee() {
		return inv_payee;
	}

	public void setInv_payee(String inv_payee) {
		this.inv_payee = inv_payee;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

}
