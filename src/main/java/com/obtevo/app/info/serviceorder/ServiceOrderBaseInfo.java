/*
 * One service order as read back: id, status, creation time, the customer's name, phone and
 * address, and the device's type, brand, model and fault text. Every field is a string stored
 * unchanged and null until set, so status and time are not parsed here.
 */
package com.obtevo.app.info.serviceorder;

public class ServiceOrderBaseInfo {

	/**
	 * Names are camelCase, unlike the underscore names of the goods classes.
	 */
	private String orderID;
	private String orderStatus;
	private String dtCreate;
	private String userName;
	private String userTel;
	private String userAddr;
	/**
	 * deviceType, brand and model hold what ServiceOrderUpInfo's type, brand and model fields
	 * hold.
	 */
	private String deviceType;
	private String brand;
	private String model;
	/**
	 * Free text; ServiceOrderUpInfo names the same content description.
	 */
	private String bugDescription;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getDtCreate() {
		return dtCreate;
	}

	public void setDtCreate(String dtCreate) {
		this.dtCreate = dtCreate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getUserAddr() {
		return userAddr;
	}

	public void setUserAddr(String userAddr) {
		this.userAddr = userAddr;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBugDescription() {
		return bugDescription;
	}

	public void setBugDescription(String bugDescription) {
		this.bugDescription = bugDescription;
	}

}
