package com.obtevo.app.view;

/**
 * Text source for a wheel, with items addressed by index.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 获取指定ITEM
	 * @param index 条目索引
	 * @return wheel item text
	 */
	public String getItem(int index);
	
	/**
	 * 获取字节长度
	 * @return maximum item length
	 */
	public int getMaximumLength();
}
