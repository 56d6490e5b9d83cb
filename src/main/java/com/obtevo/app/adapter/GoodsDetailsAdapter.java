/*
 * Shows each GoodsExchangeInfo's ex_goods text as a plain TextView row built in code, reusing
 * recycled rows.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtevo.app.info.goods.GoodsExchangeInfo;

import java.util.List;

/**
 * 商品详情中可互换商品的adapter: each row is a TextView showing ex_goods of the caller's list.
 */
public class GoodsDetailsAdapter extends BaseAdapter {
	private List<GoodsExchangeInfo> list;
	private Context context;

	public GoodsDetailsAdapter(Context context, List<GoodsExchangeInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Null past the end; e.g. with size 2, position 5 gives null.
		return list.size() < position + 1 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// Styling is applied only when the view is created; a recycled view keeps it and only its
		// text changes.
		if (convertView == null) {
			textView = new TextView(context);
			// 10dp of padding on every side, converted to pixels for the display density.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setTextColor(0xFF333333);
		} else {
			// Any recycled view is assumed to be a TextView made by this method.
			textView = (TextView) convertView;
		}
		// position must be within the list, as nothing checks it here.
		textView.setText(list.get(position).getEx_goods());
		return textView;
	}
}
