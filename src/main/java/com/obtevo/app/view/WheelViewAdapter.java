package com.obtevo.app.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View source for a wheel. A non-null cachedView can be reused instead of building a new view.
 * Registered observers are how data changes reach the wheel.
 */
public interface WheelViewAdapter {

	/**
	 * 获取条目数量
	 * @return 条目数量
	 */
	public int getItemsCount();
	
	/**
	 * 获取条目view
	 * @param index 条目的索引
	 * @param cachedView 被回收的VIEW
	 * @param parent 父控件
	 * @return item的view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * 获取空的
	 * @param cachedView 回收的view
	 * @param parent 父view
	 * @return 空的view
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * 注册观察者
	 * @param observer 数据监听
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 取消注册观察
	 * @param observer 取消注册的对象
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
