/*
 * Binds a list of spare-part records to rows of item_spare_list, filling title, description,
 * price, brand and a thumbnail, and wiring each row's call and message buttons to the record's
 * contact number. Rows are recycled through a ViewHolder stored as the row view's tag, so every
 * field is set again on each bind. Thumbnails load through the shared ImageLoader with display
 * options built once in the constructor.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx45.app.R;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.util.List;

public class SearchSpareListAdapter  extends BaseAdapter{
		
    	/**
    	 * The adapter keeps the caller's list reference, so rows reflect changes to that list
    	 * after notifyDataSetChanged.
    	 */
    	private List<SpareBaseInfo> list;
		private Context context;
		private DisplayImageOptions options;


		public SearchSpareListAdapter(Context context,
				List<SpareBaseInfo> list) {
			super();
			this.list=list;
			this.context=context;
			// Built once and reused for every thumbnail load in getView, with the default goods
			// thumbnail passed as its image.
			options=ViewFactory.getImageOptions(R.drawable.img_thumb_deafult_goods);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null, e.g. position 3 in a three-item list, since 3 < 3
			// + 1.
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
			// The ViewHolder constructor stores itself as the new view's tag, which is why its
			// result is not kept here and why getTag below can cast it.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_spare_list, null);
				new ViewHolder(convertView);
			}
			if(list.size()==0){
				convertView=null;
			}else{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(list.size()==0){
				convertView=null;
			}else{
			holder.spare_name.setText(list.get(position).getGood_title());
			
			
			// A null description and an empty one both fall back to the same placeholder text.
			if(list.get(position).getGood_desc1()==null){
				holder.spare_de.setText("暂无");
			}else if(list.get(position).getGood_desc1().length()==0){
				holder.spare_de.setText("暂无");
			}else{
				holder.spare_de.setText(list.get(position).getGood_desc1());
			}
			
			holder.spare_price.setText(list.get(position).getGoods_price());
			
			if(list.get(position).getBrand_name()==null){
				holder.goodsBrand.setText(("品牌：暂无"));
			}else if(list.get(position).getBrand_name().length()==0){
				holder.goodsBrand.setText(("品牌：暂无"));
			}else{
				holder.goodsBrand.setText(("品牌："+list.get(position).getBrand_name()));
			}
			


			// A new listener is attached on every bind, replacing the one from the row's previous
			// item; position is final so the listener reads the record bound here.
			holder.btnPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// Android allows only with the CALL_PHONE permission.
					Intent intentPhone=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+list.get(position).getLink_tel()));
					context.startActivity(intentPhone);
					
				}
			});
			
			holder.btnMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String msg=null;
					// The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to the
					// contact number, and sms_body prefills the enquiry with the part's title.
					Uri smsToUri = Uri.parse("smsto:"+list.get(position).getLink_tel());
					Intent intentMessage=new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
					msg="您好！我想咨询一下您在示例网店发布的备件："+list.get(position).getGood_title();
					intentMessage.putExtra("sms_body", msg); 
					context.startActivity(intentMessage);
					
				}
			});
			

			// The placeholder is set first so a recycled row does not keep the previous item's
			// picture while the new one loads or when this item has none.
			holder.iv_icon.setImageResource(R.drawable.img_thumb_deafult_goods);
			
			// getGood_pic1 must not be null here; an empty path only logs and leaves the
			// placeholder.
			if(list.get(position).getGood_pic1().length()==0){
				ZwLog.e("getGood_pic2", "getGood_pic1 is null");
			}else{
				String thumbImgUrl=null;
				// relative picture paths are resolved against the shop host
				if(list.get(position).getGood_pic1().indexOf("www.shop.example")!=-1){
					thumbImgUrl=list.get(position).getGood_pic1();
				}else{
					thumbImgUrl="http://www.shop.example/"+list.get(position).getGood_pic1();
				}
				
			
				if(thumbImgUrl!=null){
					ImageLoader.getInstance().displayImage(thumbImgUrl, holder.iv_icon, options); 	
				
							
				}		
			}
			}}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView spare_name;
			TextView spare_de;
			TextView spare_price;
			TextView goodsBrand;
			Button btnMessage;
			Button btnPhone;

			public ViewHolder(View view) {

				iv_icon = (ImageView) view.findViewById(R.id.img_spare_thumb_item);
				spare_name = (TextView) view.findViewById(R.id.text_spare_name_item);
				spare_de = (TextView) view.findViewById(R.id.text_spare_de_item);
				spare_price = (TextView) view.findViewById(R.id.text_spare_price_item);
				goodsBrand= (TextView) view.findViewById(R.id.goods_brand_item);
				btnMessage=(Button) view.findViewById(R.id.btn_message_spare_list_item);
				btnPhone=(Button) view.findViewById(R.id.btn_phone_spare_list_item);
				
				view.setTag(this);
			}

		}

}
