/*
 * String fields of a service order to be submitted: customer name, phone and address, creator,
 * device type, brand, model, description and an isShare flag. Each starts as "", so unset fields
 * read empty rather than null.
 */
package com.obtevo.app.info.serviceorder;

public class ServiceOrderUpInfo {

	/**
	 * Holds the same name, phone and address content as ServiceOrderBaseInfo, where the device
	 * type field is named deviceType instead of type.
	 */
	private String userName = "";
	private String userTel = "";
	private String creator = "";
	private String userAddr = "";
	private String type = "";
	private String brand = "";
	private String model = "";
	private String description = "";
	/**
	 * A string, not a boolean; its accepted values are up to the code that sets it.
	 */
	private String isShare = "";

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

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getUserAddr() {
		return userAddr;
	}

	public void setUserAddr(String userAddr) {
		this.userAddr = userAddr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

}
