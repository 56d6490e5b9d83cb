/*
 * Binds service-order records to rows of item_service_order_list, showing device, customer,
 * contact, creation time, fault description, address and a colour-coded status. Rows are recycled
 * through a ViewHolder kept in the row view's tag. showStatus is public and static, so the same
 * code-to-label mapping can be applied to a status label outside this list.
 */
package com.obtevo.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx45.app.R;
import com.obtevo.app.info.serviceorder.ServiceOrderBaseInfo;

import java.util.List;

public class ServiceOrderAdapter extends  BaseAdapter{
	
private List<ServiceOrderBaseInfo> list;
private Context context;




	public ServiceOrderAdapter(Context context,
			List<ServiceOrderBaseInfo> list) {
		super();
	
		this.list=list;
	
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null, e.g. position 2 in a two-item list, since 2 < 2 + 1.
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


	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder constructor tags the new view with itself, so getTag below returns it for
		// both new and recycled rows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_service_order_list, null);
			new ViewHolder(convertView);
		}
		if(list.size()!=0){
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The order status must parse as an integer or NumberFormatException is thrown.
		showStatus(holder.orderStatus, Integer.parseInt(list.get(position).getOrderStatus()));
		
	
		// Brand, model and device type are concatenated with no separator between them.
		holder.orderName.setText(list.get(position).getBrand()+list.get(position).getModel()+list.get(position).getDeviceType());
		// Name and phone are joined by a full-width colon.
		holder.userNameAndtel.setText(list.get(position).getUserName()+"："+list.get(position).getUserTel());
		holder.createTime.setText("保修时间："+list.get(position).getDtCreate());
		holder.orderDe.setText("故障描述："+list.get(position).getBugDescription());
		holder.address.setText("客户地址："+list.get(position).getUserAddr());
		
		}
		
		return convertView;
	}

	/**
	 * 显示订单状态
	 */
	public static void showStatus(TextView orderStatus, int status) {
		// Codes outside 1–6 leave the status text and colour as they already are on this view.
		switch (status) {
		// Each code maps to one label and one opaque ARGB colour, the 0xff prefix being full
		// alpha.
		case 1:
			orderStatus.setText("状态：待确认是否接单");
			orderStatus.setTextColor(0xffff008a);
			break;
		case 2:
			orderStatus.setText("状态：待确认上门时间");
			orderStatus.setTextColor(0xffff9933);
			break;
		case 3:
			orderStatus.setText("状态：待确认维修价格");
			orderStatus.setTextColor(0xff990066);
			break;
		case 4:
			orderStatus.setText("状态：待确认完成订单");
			orderStatus.setTextColor(0xff009999);
			break;
		case 5:
			orderStatus.setText("状态：已完成订单");
			orderStatus.setTextColor(0xff00008b);
			break;
		case 6:
			orderStatus.setText("状态：已完成回访");
			orderStatus.setTextColor(0xff006633);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the six text views once per inflated row and stores itself as the row's tag, so
	 * getView reads it back instead of searching the layout on every bind.
	 */
	class ViewHolder {
		TextView orderName;
		TextView userNameAndtel;
		TextView createTime;
		TextView orderDe;
		TextView address;
		TextView orderStatus;

		public ViewHolder(View v) {

			orderName = (TextView) v.findViewById(R.id.text_service_order_list_item_name);
			userNameAndtel = (TextView) v.findViewById(R.id.text_service_order_list_item_usernameAndphoneNum);
			createTime = (TextView) v.findViewById(R.id.text_service_order_list_item_time);
			orderDe = (TextView) v.findViewById(R.id.text_service_order_list_item_de);
			address = (TextView) v.findViewById(R.id.text_service_order_list_item_address);
			orderStatus=(TextView) v.findViewById(R.id.text_service_order_list_item_status);
			
			v.setTag(this);
		}

	}

}
