/*
 * Binds AddressInfo records to rows inflated from item_address_manager. A row is inflated only
 * when no recycled view is given, and the ViewHolder built at that point caches the row's
 * TextViews, so later binds skip findViewById. Because the list is read on every call, changes to
 * it appear after notifyDataSetChanged.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx45.app.R;
import com.obtevo.app.info.address.AddressInfo;

import java.util.List;

/**
 * 地址管理的adapter: each row shows name, phone, address and postcode of an AddressInfo, and marks
 * the current address. It reads the caller's list directly.
 */
public class AddressManagerAdapter extends BaseAdapter {
	private List<AddressInfo> list;
	private Context context;

	public AddressManagerAdapter(Context context, List<AddressInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end; e.g. with 2 items, position 2 gives null because 2 < 3.
		return list.size() < position + 1 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_address_manager, null);
			// The holder stores itself as the view's tag, which getTag reads back below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Unlike getItem, there is no bounds check here, so position must be below getCount.
		AddressInfo info = list.get(position);
		holder.userName.setText(info.getUserName());
		holder.telNum.setText(info.getTelNum());
		holder.address.setText(info.getAddress());
		holder.postcode.setText("邮编：" + info.getPostcode());
		// GONE rather than INVISIBLE, so rows that are not current reserve no space for the mark.
		// It is set on every bind because a recycled row may carry the previous row's state.
		holder.currentUsed.setVisibility(info.isCurrentUsed() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Holds the five TextViews of one row, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView userName;
		TextView telNum;
		TextView address;
		TextView postcode;
		TextView currentUsed;

		public ViewHolder(View view) {
			userName = (TextView) view.findViewById(R.id.text_address_item_username);
			telNum = (TextView) view.findViewById(R.id.text_address_item_telnum);
			address = (TextView) view.findViewById(R.id.text_address_item_address);
			postcode = (TextView) view.findViewById(R.id.text_address_item_postcode);
			currentUsed = (TextView) view.findViewById(R.id.text_address_item_current);
			// getView reads this tag back; a view inflated without this constructor would have no
			// holder.
			view.setTag(this);
		}
	}
}
