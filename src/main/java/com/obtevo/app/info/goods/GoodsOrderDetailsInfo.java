/*
 * One order as plain string fields: ids, consignee and contact, address, amount, and three status
 * fields for shipping, payment and the order itself. Values are stored as given with no parsing or
 * checks, so the amount and the statuses stay text.
 */
package com.obtevo.app.info.goods;

public class GoodsOrderDetailsInfo {

	/**
	 * order_id and order_sn are two separate identifiers, and nothing here links them.
	 */
	private String order_id;
	private String order_sn;
	private String consignee;
	/**
	 * A time kept as text in whatever format it was set.
	 */
	private String add_time;
	private String mobile;
	private String address;
	/**
	 * The amount as text; callers must parse it before doing arithmetic.
	 */
	private String order_amount;
	/**
	 * The three status strings are independent, so setting one does not change the others.
	 */
	private String shipping_status;
	private String pay_status;
	private String order_status;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getShipping_status() {
		return shipping_status;
	}

	public void setShipping_status(String shipping_status) {
		this.shipping_status = shipping_status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

}
