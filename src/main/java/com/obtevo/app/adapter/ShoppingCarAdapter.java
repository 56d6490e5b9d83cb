/*
 * Binds shopping-cart goods to rows of item_mygoods_incars_list and keeps a running total of the
 * chosen items, reporting it through a ShoppingCartFragment.Price callback. The total is
 * recomputed by summing getShop_Price of every chosen item in resetList, setPrice and on each tap
 * of a row's check mark. A static showOrHidden switch, applied on each bind when flag is positive,
 * slides rows sideways and turns the buy and consult buttons off or on. Buy opens GoodSettlement
 * with the goods id; consult opens a chat link and shows a toast when no app handles it.
 */
package com.obtevo.app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx45.app.GoodSettlement;
import com.wx45.app.R;
import com.wx45.app.ShoppingCartFragment;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.math.BigDecimal;
import java.util.List;

public class ShoppingCarAdapter extends BaseAdapter {
	/**
	 * Each item's chosen flag lives on its GoodsBaseInfo, so the selection survives rebinding and
	 * a resetList with the same objects.
	 */
	private List<GoodsBaseInfo> mList;
	private Context mContext;
	private final String TAG="ShoppingCarAdapter";
	/**
	 * Receives the total as a string; it is null until setPrice, and resetList skips the total
	 * while it is.
	 */
	private ShoppingCartFragment.Price price;
	/**
	 * Only a positive value lets getView apply the showOrHidden slide and button toggling.
	 */
	private int flag;
	private DisplayImageOptions options;

	/**
	 * Replaces the list, reports the new total when a callback is set, then refreshes all rows.
	 */
	public void resetList(List<GoodsBaseInfo> list) {
		this.mList = list;
		if (price != null) {
		double sum=0;
		for (GoodsBaseInfo item : mList) {
			if (item.isChoosed()) {
				// Each price string is parsed exactly by BigDecimal and added to the running sum,
				// which is turned back into a double; chosen prices "10.5" and "2.25" give 12.75,
				// reported as "12.75". A price string that is not a number throws
				// NumberFormatException.
				sum=BigDecimal.valueOf(sum).add(new BigDecimal(item.getShop_Price())).doubleValue();
			}
		}
			this.price.total("" + sum);
		}
			this.notifyDataSetChanged();
	}

	public ShoppingCartFragment.Price getPrice() {
		return price;
	}

	/**
	 * Setting the callback reports the current total at once, so the display matches the list
	 * before any tap.
	 */
	public void setPrice(ShoppingCartFragment.Price price) {

		this.price = price;
		double sum=0;
		for (GoodsBaseInfo item : mList) {
			if (item.isChoosed()) {
		
				sum=BigDecimal.valueOf(sum).add(new BigDecimal(item.getShop_Price())).doubleValue();
			}
		}
		price.total("" + sum);
	}

	public ShoppingCarAdapter(List<GoodsBaseInfo> list, Context context,int flag) {
		mList = list;
		mContext = context;
		this.flag=flag;
		options=ViewFactory.getImageOptions(R.drawable.img_thumb_deafult_goods);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public GoodsBaseInfo getItem(int position) {
		// No range check here, so an out-of-range position throws IndexOutOfBoundsException from
		// the list.
		return mList.get(position);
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
		// The ViewHolder constructor tags the new view with itself, so getTag below returns it for
		// both new and recycled rows.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_mygoods_incars_list, null);
			new ViewHolder(convertView);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		
		
		// Stock "0" disables buy and greys it; any other value enables it with the normal
		// background. Both branches are needed because a recycled row may carry the other state.
		if(mList.get(position).getGoods_number().equals("0")){
			viewHolder.buyNow.setClickable(false);
		     viewHolder.buyNow.setEnabled(false);
		     viewHolder.buyNow.setBackgroundColor(0xffcccccc);
			
		}else{
			viewHolder.buyNow.setClickable(true);
		     viewHolder.buyNow.setEnabled(true);
		     viewHolder.buyNow.setBackgroundResource(R.drawable.btn_buynow_goodslist_item);
		}
		
		
		if(mList.get(position).getBrand_name()==null){
			viewHolder.goodsBrand.setText(("品牌：暂无"));
		}else if(mList.get(position).getBrand_name().length()==0){
			viewHolder.goodsBrand.setText(("品牌：暂无"));
		}else{
		viewHolder.goodsBrand.setText(("品牌："+mList.get(position).getBrand_name()));
		}
		
		
		viewHolder.itemName.setText(mList.get(position).getGoods_Sn());

		viewHolder.itemDesc.setText(mList.get(position).getGoods_Name());
		viewHolder.itemPrice.setText(mList.get(position).getShop_Price());
		
		// The check image is set from the item's flag on every bind so a recycled row does not
		// keep the previous item's mark.
		if(mList.get(position).isChoosed()){
			viewHolder.checkChoose.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_choice_yes));
		}else{
			viewHolder.checkChoose.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_choice_no));
		}
		
		// A tap flips the item's flag and image at once, then re-sums every chosen item; setPrice
		// must have been called before any tap, since price is used unchecked.
		viewHolder.checkChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mList.get(position).isChoosed()) {
					mList.get(position).setChoosed(false);
					viewHolder.checkChoose.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_choice_no));
				} else {
					mList.get(position).setChoosed(true);
					viewHolder.checkChoose.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_choice_yes));
				}

						double sum = 0;
						for (GoodsBaseInfo item : mList) {
							if (item.isChoosed()) {
								
								sum = BigDecimal.valueOf(sum).add(new BigDecimal(item.getShop_Price())).doubleValue();
							}
						}
						price.total("" + sum);
					}
		
		});
		
		// showOrHidden is static, so one switch affects every instance. SHOW slides the row 130
		// pixels along X and disables both buttons; HIDDEN slides it back and enables them (buying
		// only while in stock). Each bind replays the animation for every row as it appears.
		if(showOrHidden==SHOW&&flag>0){
		
		    viewHolder.buyNow.setClickable(false);
		     viewHolder.buyNow.setEnabled(false);
		     viewHolder.qqConsult.setClickable(false);
		     viewHolder.qqConsult.setEnabled(false);
		     viewHolder.relativeLayout.startAnimation(moveView(0, 130));
		        
		   }else if(showOrHidden==HIDDEN&&flag>0){
		     viewHolder.relativeLayout.startAnimation(moveView(130, 0));
		     // Buy comes back only when stock is not "0", matching the stock check above.
		     viewHolder.buyNow.setEnabled(!mList.get(position).getGoods_number().equals("0"));
		     viewHolder.buyNow.setClickable(!mList.get(position).getGoods_number().equals("0"));
		     viewHolder.qqConsult.setEnabled(true);
		     viewHolder.qqConsult.setClickable(true);
		   }
		
	
		// These listeners read position when tapped, which is the position this row was last bound
		// to.
		viewHolder.buyNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Log.i(TAG, "buy click");
				Intent intentGoodsDetail=new Intent(mContext,GoodSettlement.class);
				intentGoodsDetail.putExtra("goodsId", mList.get(position).getGoods_Id());
				mContext.startActivity(intentGoodsDetail);
			}
		});
		
		viewHolder.qqConsult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "qqcon click");
				// Opens a fixed chat link; ActivityNotFoundException is caught so a device with no
				// app for the scheme shows a toast.
				final String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789"; 
					try{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}catch(ActivityNotFoundException e){
					Toast.makeText(mContext, "未检查到安装了QQ！", Toast.LENGTH_SHORT).show();
					}
				
			}
		});
		
		
		// getGoods_thumb must not be null. An empty path shows the placeholder.
		if(mList.get(position).getGoods_thumb().length()==0){
			ZwLog.e("getGoods_thumb", "getGoods_thumb is null");
			// Cancelling any pending load stops a recycled row's earlier request from replacing
			// the placeholder after it is set.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
			viewHolder.imageView.setImageResource(R.drawable.img_thumb_deafult_goods);
		}else{
			// Thumbnail paths are treated as relative and always prefixed with the shop host.
			String thumbImgUrl="http://www.shop.example/"+mList.get(position).getGoods_thumb();
			ImageLoader.getInstance().displayImage(thumbImgUrl, viewHolder.imageView, options); 					
		}		
		return convertView;
	}
	

	/**
	 * Builds an X-only slide in pixels using the absolute TranslateAnimation constructor; with
	 * fill-after, moveView(0, 130) leaves the row 130 pixels right until moveView(130, 0) plays.
	 */
	private TranslateAnimation moveView(int fromXValue,int toXValue){
	     TranslateAnimation ta=new TranslateAnimation(fromXValue,toXValue,0,0);//创建动画对象
	     ta.setInterpolator(new LinearInterpolator());
	     ta.setDuration(5);//设定执行时间5毫秒
	     ta.setFillAfter(true);//设定执行完动画后保持在动画后的位置
	    
		return ta;}


	
	  /**
	   * These are the only two values getView checks; any other showOrHidden leaves the buttons
	   * and offset as they are.
	   */
	  public static final int SHOW = 1;
	  public static final int HIDDEN = 2;
	  /**
	   * Starts as HIDDEN; a change takes effect only on rows bound after it, e.g. after
	   * notifyDataSetChanged.
	   */
	  public static int showOrHidden = HIDDEN;

	/**
	 * Looks up the row's views once per inflation and stores itself as the view's tag for getView
	 * to read back.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView itemName;
		TextView itemDesc;
		TextView itemPrice;
		TextView goodsBrand;
		Button qqConsult;
		Button buyNow;
		ImageView checkChoose;
		RelativeLayout relativeLayout;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.iv_icon);
			itemName = (TextView) view.findViewById(R.id.tv_name);
			itemDesc = (TextView) view.findViewById(R.id.goods_de_item);
			itemPrice = (TextView) view.findViewById(R.id.goods_price_item);
			goodsBrand=(TextView) view.findViewById(R.id.goods_brand_item);
			qqConsult=(Button) view.findViewById(R.id.btn_qq_goods_list_item);
			buyNow=(Button) view.findViewById(R.id.btn_buynow_goods_list_item);
			checkChoose=(ImageView)  view.findViewById(R.id.radiobutton01);
			relativeLayout=(RelativeLayout)  view.findViewById(R.id.rl0111);
			view.setTag(this);
		}

	}
	
}
