/*
 * ORMLite entity holding one past search keyword. With no tableName given, ORMLite derives the
 * table name from the class.
 */
package com.obtevo.app.info.goods;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class HistorySearch {

	/**
	 * Generated on insert and has no accessor; nothing here prevents the same searchKey from being
	 * stored twice.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "searchKey")
	private String searchKey;

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

}
