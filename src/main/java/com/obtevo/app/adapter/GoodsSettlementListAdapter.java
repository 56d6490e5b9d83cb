/*
 * Lists the goods being settled, each row with a count control the user can raise or lower, and
 * keeps a running total price as a decimal string. The caller must set the total with
 * setTotalPrice before any count change, because each change parses it. A PriceChange handler, if
 * registered, receives every new total. Count changes also write back into the entry's buy count,
 * so the list holds the chosen quantities.
 */
package com.obtevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx45.app.R;
import com.obtevo.app.addsubview.AddAndSubView;
import com.obtevo.app.handler.PriceChange;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.math.BigDecimal;
import java.util.List;

public class GoodsSettlementListAdapter extends BaseAdapter {
	private List<GoodsBaseInfo> list;
	private Context context;

	private DisplayImageOptions options;
	private PriceChange mPriceChange;
	/**
	 * Running total as text; it is parsed with BigDecimal on each count change, so null or
	 * non-numeric text throws there.
	 */
	private String totalPrice;

	public GoodsSettlementListAdapter(Context context, List<GoodsBaseInfo> list) {
		this.list = list;
		this.context = context;
		options = ViewFactory.getImageOptions(R.drawable.img_thumb_deafult_goods);
	}

	@Override
	public int getCount() {
		// There is no null check, so the list must be non-null while the adapter is in use.
		return list.size();
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setPriceHandler(PriceChange handler) {
		mPriceChange = handler;
	}

	@Override
	public Object getItem(int position) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	        convertView = View.inflate(context,
	                R.layout.item_goods_settlement_list, null);
	        // Only new rows get a holder, and with it a count control, so each row carries exactly
	        // one control however often it is reused.
	        new ViewHolder(convertView);

	    }
	    ViewHolder holder = (ViewHolder) convertView.getTag();
	    holder.goods_name.setText((list.get(position).getGoods_Sn()));
	    holder.goods_de.setText((list.get(position)
	            .getGoods_Name()));
	    holder.goods_price
	    .setText((list.get(position).getShop_Price()));

	    if (list.get(position).getBrand_name() == null) {
		       holder.goodsBrand.setText("品牌：暂无");
		  } else if (list.get(position).getBrand_name().length() == 0) {
		       holder.goodsBrand.setText("品牌：暂无");
		   } else
		       holder.goodsBrand.setText("品牌："
		               + (list.get(position).getBrand_name()));

	    // The listener and the count are set again on every getView, so a recycled row's control
	    // shows and acts on the item at the current position.
	    holder.numView.setNum(Integer.parseInt(list.get(position).getGoodsBuyNum()));
	    // Each callback moves the total by exactly one unit price and does not look at how far num
	    // moved; num is only stored back as the buy count. Example: total "100" and price "19.9"
	    // give "119.9" on add and "80.1" on subtract.
	    holder.numView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

	        @Override
	        public void onNumSub(View v, int num) {

	            // The BigDecimal result is converted through double, so the stored text follows
	            // Double.toString: 100 minus 20 becomes "80.0", not "80".
	            totalPrice = Double.toString(new BigDecimal(totalPrice)
	                    .subtract(new BigDecimal(list.get(position).getShop_Price())).doubleValue());
	            // The handler is optional; the total changes even when none is set, and the
	            // handler is told before the buy count is written back.
	            if (null != mPriceChange) {
	                mPriceChange.totalPriceChange(totalPrice);
	            }
	            list.get(position).setGoodsBuyNum(Integer.toString(num));
	        }

	        @Override
	        public void onNumAdd(View v, int num) {
	            totalPrice = Double.toString(new BigDecimal(totalPrice)
	                    .add(new BigDecimal(list.get(position)
	                            .getShop_Price())).doubleValue());
	            if (null != mPriceChange) {
	                mPriceChange.totalPriceChange(totalPrice);
	            }
	            list.get(position).setGoodsBuyNum(Integer.toString(num));
	        }
	    });
	    // An empty thumb cancels any pending load on the reused image view and shows the
	    // placeholder; otherwise the relative path is loaded from a fixed host prefix.
	    if (list.get(position).getGoods_thumb().length() == 0) {
	        ZwLog.e("getGood_pic2", "getGood_pic1 is null");
	        ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
	        holder.iv_icon.setImageResource(R.drawable.img_thumb_deafult_goods);
	    } else {
	        String thumbImgUrl = "http://www.shop.example/" + list.get(position)
	                .getGoods_thumb();
	        ImageLoader.getInstance().displayImage(thumbImgUrl,
	                holder.iv_icon, options);
	    }

	    return convertView;
	}

	class ViewHolder {
		LinearLayout mLinearLayout;
		ImageView iv_icon;
		TextView goods_name;
		TextView goods_de;
		TextView goods_price;
		TextView goodsBrand;
		AddAndSubView numView;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view
					.findViewById(R.id.img_goods_settlement_icon);
			goods_name = (TextView) view
					.findViewById(R.id.tv_goods_settlement_name);
			goods_de = (TextView) view
					.findViewById(R.id.goods_settlement_de_item);
			goods_price = (TextView) view
					.findViewById(R.id.goods_settlement_price_item);
			goodsBrand = (TextView) view
                    .findViewById(R.id.goods_brand_item);
			mLinearLayout = (LinearLayout) view
					.findViewById(R.id.layout_goods_settlement_list_item);
			// Built in code with the outer adapter's context and appended as the last child of the
			// row's linear layout.
			numView = new AddAndSubView(context);
			numView.setButtonBgResource(R.drawable.img_sub_btn,
					R.drawable.img_add_btn);
			mLinearLayout.addView(numView);
			view.setTag(this);
		}
	}

}
