/*
 * Binds a list of SpareBaseInfo records to list rows, one row per record in list order. getView
 * inflates item_userspare_list only when no recycled view is passed in, and the ViewHolder
 * constructor stores itself as that view's tag so later calls reuse the child views it already
 * found. Each row shows a status line chosen from check_status, the title, a description with a
 * fallback text, the price and a thumbnail loaded through the shared ImageLoader instance.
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
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.util.List;

public class UserSpareListAdapter extends BaseAdapter {
    private List<SpareBaseInfo> list;
    private Context context;
    private DisplayImageOptions options;

    public UserSpareListAdapter(Context context, List<SpareBaseInfo> list) {
        this.list = list;
        this.context = context;
        // Built once and reused for every thumbnail load, with the default goods drawable as its
        // placeholder image.
        options = ViewFactory.getImageOptions(R.drawable.img_thumb_deafult_goods);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end this returns null instead of throwing: with 3 items, position 3 gives 3 <
        // 4, so null.
        return list.size() < position + 1 ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so a given record's id changes if the list is
        // reordered.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_userspare_list, null);
            holder = new ViewHolder(convertView);
        }
        // Reading the holder from the tag also works for a freshly inflated view, because the
        // ViewHolder constructor has already set the tag.
        holder = (ViewHolder) convertView.getTag();

        // Only "0", "1" and "2" set text and colour; any other value leaves a recycled row's
        // previous status showing, and a null status throws here.
        if (list.get(position).getCheck_status().equals("0")) {
            holder.spare_status.setText("状态：待审核");
            holder.spare_status.setTextColor(0xffff9933);
        }
        if (list.get(position).getCheck_status().equals("1")) {
            holder.spare_status.setText("状态：审核已通过");
            holder.spare_status.setTextColor(0xff009999);
        }
        if (list.get(position).getCheck_status().equals("2")) {
            holder.spare_status.setText("状态：审核未通过");
            holder.spare_status.setTextColor(0xffff008a);
        }


        holder.spare_name.setText(list.get(position).getGood_title());
        // A null description and an empty one both show the same fallback text.
        if (list.get(position).getGood_desc1() == null) {
            holder.spare_de.setText("暂无");
        } else {
            if (list.get(position).getGood_desc1().length() == 0) {
                holder.spare_de.setText("暂无");
            } else holder.spare_de.setText(list.get(position).getGood_desc1());
        }

        holder.spare_price.setText(list.get(position).getGoods_price());
        // With an empty picture URL no image is loaded and the row shows the placeholder.
        if (list.get(position).getGood_pic1().length() == 0) {
            ZwLog.e("getGood_pic2", "getGood_pic1 is null");
            // Cancelling the pending load for this reused ImageView stops an earlier row's image
            // from replacing the placeholder once it arrives.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
            holder.iv_icon.setImageResource(R.drawable.img_thumb_deafult_goods);
        } else {
            String thumbImgUrl = list.get(position).getGood_pic1();
            ImageLoader.getInstance().displayImage(thumbImgUrl, holder.iv_icon, options);
        }
        return convertView;
    }

    /**
     * Holds the five child views looked up by id, so each row is searched only once.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView spare_name;
        TextView spare_de;
        TextView spare_price;
        TextView spare_status;

        public ViewHolder(View view) {
            iv_icon = (ImageView) view.findViewById(R.id.img_userspare_thumb_item);
            spare_name = (TextView) view.findViewById(R.id.text_userspare_name_item);
            spare_de = (TextView) view.findViewById(R.id.text_userspare_de_item);
            spare_price = (TextView) view.findViewById(R.id.text_userspare_price_item);
            spare_status = (TextView) view.findViewById(R.id.text_userspare_status);
            view.setTag(this);
        }
    }
}
