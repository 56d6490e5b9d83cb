/*
 * Binds goods-order records to rows of item_user_goods_order_list with order number, consignee,
 * creation time, phone, address, amount and a status label. showStatus picks the label from
 * shipping, payment and order status codes in a fixed priority, and times turns a seconds
 * timestamp into a date string. Rows are recycled through a ViewHolder kept in the row view's tag.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx45.app.R;
import com.obtevo.app.info.goods.GoodsOrderDetailsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserGoodsOrderAdapter extends BaseAdapter {

	private List<GoodsOrderDetailsInfo> list;
	private Context context;

	public UserGoodsOrderAdapter(Context context,
			List<GoodsOrderDetailsInfo> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		if (list.size() < position + 1) {
			return null;
		}
		return list.get(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_user_goods_order_list, null);
			// The ViewHolder constructor tags the new view with itself, so getTag below returns it
			// for both new and recycled rows.
			new ViewHolder(convertView);
		}
		if (list.size() != 0) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.orderSn.setText("订单号：" + list.get(position).getOrder_sn());
			holder.userName.setText("收货人：" + list.get(position).getConsignee());
			// getAdd_time is a count of seconds held as a decimal string, converted by times.
			String sd = times(list.get(position).getAdd_time());
			holder.createTime.setText("创建时间：" + sd);
			holder.telnum.setText("联系电话：" + list.get(position).getMobile());
			holder.address.setText("收货地址："+list.get(position).getAddress());
			holder.orderPrice.setText("订单金额："+list.get(position).getOrder_amount());

			showStatus(holder.orderStatus, list.get(position));
			

		}

		return convertView;
	}

	/**
	 * 显示订单状态
	 */
	public static void showStatus(TextView orderStatus, GoodsOrderDetailsInfo order) {
		// Checks run in order and the first match wins: shipping status 1, 2 or 4, then pay
		// status, then order status; so shipping 0, pay 2 and order 2 shows paid, not cancelled.
		// If nothing matches, the label keeps its earlier text and colour, which on a recycled row
		// are the previous order's. The three status getters must not return null.
		if (order.getShipping_status().equals("1")) {
			orderStatus.setText("状态：已发货");
			orderStatus.setTextColor(0xff00008b);
		} else if (order.getShipping_status().equals("2")) {
			orderStatus.setText("状态：已收货");
			orderStatus.setTextColor(0xff006633);
		} else if (order.getShipping_status().equals("4")) {
			orderStatus.setText("状态：已退货");
			orderStatus.setTextColor(0xff009999);
		}else if(order.getPay_status().equals("0")||order.getPay_status().equals("1")){
			orderStatus.setText("状态：待付款");
			orderStatus.setTextColor(0xffff9933);
		}else if(order.getPay_status().equals("2")){
			orderStatus.setText("状态：已付款");
			orderStatus.setTextColor(0xff990066);
		}else if(order.getOrder_status().equals("2")){
			orderStatus.setText("状态：已取消");
			orderStatus.setTextColor(0xffff008a);
		}else if(order.getOrder_status().equals("3")){
			orderStatus.setText("状态：无效订单");
			orderStatus.setTextColor(0xffff9933);
		}else if(order.getOrder_status().equals("4")){
			orderStatus.setText("状态：已退货");
			orderStatus.setTextColor(0xff009999);
		}
	}

	/**
	 * 时间戳转换成日期
	 * 
	 * @param time
	 *            时间戳（秒）
	 * @return 格式化后的日期
	 */
	public static String times(String time) {
		// Formats in the device's default time zone, with colons between year, month and day.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy:MM:dd HH:mm");
		// Parsing as int caps the timestamp at Integer.MAX_VALUE seconds; a null or non-numeric
		// string throws NumberFormatException.
		int i = Integer.parseInt(time);

		// Multiplying by 1000L widens to long before the product, so seconds become milliseconds
		// without int overflow; 1000 seconds give Date(1000000).
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}

	/**
	 * Looks up the seven text views once per inflated row and stores itself as the row's tag for
	 * getView to read back.
	 */
	class ViewHolder {
		TextView orderSn;
		TextView userName;
		TextView createTime;
		TextView telnum;
		TextView address;
		TextView orderStatus;
		TextView orderPrice;

		public ViewHolder(View v) {

			orderSn = (TextView) v
					.findViewById(R.id.text_goods_order_list_item_sn);
			userName = (TextView) v
					.findViewById(R.id.text_goods_order_list_item_username);
			createTime = (TextView) v
					.findViewById(R.id.text_goods_order_list_item_create_time);
			telnum = (TextView) v
					.findViewById(R.id.text_goods_order_list_item_telnum);
			address = (TextView) v
					.findViewById(R.id.text_goods_order_list_item_address);
			orderStatus = (TextView) v
					.findViewById(R.id.text_goods_order_list_item_status);
			orderPrice=(TextView) v
					.findViewById(R.id.text_goods_order_list_item_price);

			v.setTag(this);
		}

	}

}
