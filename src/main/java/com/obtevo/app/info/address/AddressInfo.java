/*
 * ORMLite entity for the addressInfo table: one saved address with contact name, phone, postcode
 * and a flag for the address in use. AddressManagerAdapter reads these getters to draw its rows.
 */
package com.obtevo.app.info.address;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "addressInfo")
public class AddressInfo {

	/**
	 * Filled in by the database on insert; it has no getter or setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String telNum;
	@DatabaseField
	private String address;
	@DatabaseField
	private String postcode;
	/**
	 * Shown by AddressManagerAdapter as the current-address mark; nothing here stops several rows
	 * from having it set.
	 */
	@DatabaseField
	private boolean currentUsed;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public boolean isCurrentUsed() {
		return currentUsed;
	}

	public void setCurrentUsed(boolean currentUsed) {
		this.currentUsed = currentUsed;
	}

}
