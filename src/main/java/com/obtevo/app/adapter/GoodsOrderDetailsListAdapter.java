/*
 * Binds the goods of an existing order to list rows using the same row layout as
 * CreateOrderListAdapter, showing code, name, price, quantity and thumbnail. Price and quantity
 * come from goods_price and goods_number rather than the shop price and buy count, and there is no
 * brand line. Rows are recycled through a ViewHolder stored in the row's tag, and every field is
 * rewritten on each getView.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx45.app.R;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.util.List;

public class GoodsOrderDetailsListAdapter extends BaseAdapter {
	private List<GoodsBaseInfo> list;
	private Context context;
	private DisplayImageOptions options;

	public GoodsOrderDetailsListAdapter(Context context, List<GoodsBaseInfo> list) {
		this.list = list;
		this.context = context;
		options = ViewFactory.getImageOptions(R.drawable.img_thumb_deafult_goods);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A position equal to or past the size yields null instead of an exception, e.g. position
		// 2 of a 2-entry list.
		return list.size() < position + 1 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_create_order_list,
					null);
			// Built only for new rows; it registers itself as the row's tag.
			new ViewHolder(convertView);

		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv_name.setText((list.get(position).getGoods_Sn()));
		// Exact string match: only "0.00" shows the no-price text.
		if (list.get(position).getGoods_price().equals("0.00")) {
			holder.goodsPiceTextView.setText(R.string.no_price);
		} else {
			holder.goodsPiceTextView
					.setText((list.get(position).getGoods_price()));
		}

		if (list.get(position).getGoods_Name().length() == 0) {
			holder.goodsDe.setText(R.string.no_de);
		} else {
			holder.goodsDe.setText((list.get(position).getGoods_Name()));
		}
		// A goods_number of 2, for example, shows "x2".
		holder.goodsBuyNum.setText("x"
				+ (list.get(position).getGoods_number()));
		// Null and empty thumbs both skip loading and show the placeholder.
		if (list.get(position).getGoods_thumb() == null) {
			ZwLog.e("getGoods_thumb", "getGoods_thumb is null");
			// Stops a pending load for the recycled view so the placeholder set next stays shown.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
			holder.iv_icon.setImageResource(R.drawable.img_thumb_deafult_goods);
		} else if (list.get(position).getGoods_thumb().length() == 0) {
			ZwLog.e("getGoods_thumb", "getGoods_thumb is null");
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
			holder.iv_icon.setImageResource(R.drawable.img_thumb_deafult_goods);
		} else {
			// The relative thumb path is joined to a fixed host prefix and loaded with the shared
			// placeholder options.
			String thumbImgUrl = "http://www.shop.example/"
					+ (list.get(position).getGoods_thumb());
			ImageLoader.getInstance().displayImage(thumbImgUrl, holder.iv_icon,
					options);
		}

		return convertView;
	}

	/**
	 * Holds no brand view, since this adapter never shows a brand.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView goodsDe;
		TextView goodsPiceTextView;
		TextView goodsBuyNum;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view
					.findViewById(R.id.iv_icon_create_order);
			tv_name = (TextView) view
					.findViewById(R.id.tv_name_create_order);
			goodsDe = (TextView) view
					.findViewById(R.id.goods_de_item_create_order);
			goodsPiceTextView = (TextView) view
					.findViewById(R.id.goods_price_item_in_create_order);
			goodsBuyNum = (TextView) view
					.findViewById(R.id.text_goods_num_item_in_create_order);
			view.setTag(this);
		}
	}

}
