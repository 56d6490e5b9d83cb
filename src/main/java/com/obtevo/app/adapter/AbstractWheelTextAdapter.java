/*
 * Supplies wheel rows as TextViews. getItem checks the index against the subclass's getItemsCount,
 * gets a reused or new view from getTextView, and fills it with getItemText. getEmptyItem returns
 * the same kind of view with no text. Registered observers are kept in a list that is created on
 * the first registration.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevo.app.view.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * wheel 的文字adapter: each wheel row is a centred TextView showing getItemText(index).
 * Subclasses give the texts and the count.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 默认字体颜色 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	/** 默认字体大小(sp) */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	/**
	 * Created lazily by registerDataSetObserver and null until then, which is why unregister
	 * checks it first.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 获取条目文字
	 * @param index 条目索引
	 * @return 条目文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index returns null instead of a view, and so does any index when the
		// count is zero; e.g. with 3 items, index 3 returns null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = getTextView(convertView);
		CharSequence text = getItemText(index);
		// A null text is shown as empty, so a recycled view never keeps the previous row's text.
		textView.setText(text == null ? "" : text);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Empty slots use the same styled view, so their padding and height match real rows.
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			// Removing an observer that was never registered leaves the list unchanged.
			datasetObservers.remove(observer);
		}
	}

	/**
	 * Reuses a recycled TextView, or builds a new one styled for the wheel.
	 */
	private TextView getTextView(View convertView) {
		// A TextView passed back is reused as is and keeps its styling; a null or other view type
		// gets a fresh one.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		// A recycled TextView re-lays itself out from its layout params when its text changes.
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(DEFAULT_TEXT_COLOR);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		// 8dp converted to pixels for the screen density (16px at density 2.0), used only as top
		// and bottom padding.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}
}
