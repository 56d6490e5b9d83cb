/*
 * Shows one spare part fetched by product id: onCreate binds the views and starts an asynchronous
 * detail request, and httpResultHanlder receives the result. From the first data record it builds
 * up to three pager images, stores the phone number and fills the text fields through showDetails.
 * The details layout becomes visible only after a non-empty result arrives. Click handling then
 * reads shared fields: productId and the name text build the share link, phoneNum drives the call
 * and message buttons, and the description text starts a search.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.obtevo.app.adapter.DetailsImgAdapter;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.ShareUtils;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

public class SpareDetailsActivity extends Activity implements View.OnClickListener,DeafultHandlerBase{
	
	/**
	 * Root of the details content; httpResultHanlder makes it visible only after the views are
	 * filled.
	 */
	private RelativeLayout mRelativeLayout;
	private TextView statusTextView;
	private TextView addressTextView;
	private TextView nameTextView;
	private TextView brandTextView;
	private TextView priceTextView;
	private TextView deTextView;
	private TextView de1TextView;
	/**
	 * Contact number from the first data record; it stays null until a result arrives, and the
	 * call and message buttons do nothing while it is null or empty.
	 */
	private String phoneNum;
	private ViewPager mViewPager;
	private CirclePageIndicator indicator;
	/**
	 * Backing list of the pager adapter. Images are appended to this same instance and the adapter
	 * and indicator are then notified, so the list object must not be replaced.
	 */
	private List<ImageView> imgViews;
	private DetailsImgAdapter mGoodsDetailsImgAdapter;
	/**
	 * Placeholder and display settings for every loaded image; configImageLoader sets them before
	 * any image request can be made.
	 */
	private DisplayImageOptions options; 
	private String productId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_spare_details);
		super.onCreate(savedInstanceState);
		ActivityUtils.setTransparentTitle(this);
		// initView must run before the request so the adapter and views exist when the result
		// comes back, and configImageLoader must run before getImageView reads options.
		initView();
		configImageLoader();
		productId=getIntent().getStringExtra("productId");
		// Without a productId extra no request is sent, so the details layout stays hidden.
		if(productId!=null){
			ZwLog.d("SpareDetailsActivity", productId);
			// The activity is passed both as context and as result handler, so the reply arrives
			// in httpResultHanlder.
			new HttpAsyncTaskBase(this, this).getSpareDetails(productId);
		}
	}

	/**
	 * Binds every view, routes the four buttons and the description text to onClick, and connects
	 * the still empty image list to the pager and its dot indicator.
	 */
	private void initView(){
		ImageView btnBack = (ImageView) findViewById(R.id.btn_spare_detail_back);
		ImageView btnShare = (ImageView) findViewById(R.id.btn_share_spare_details);
		Button btnPhone=(Button)findViewById(R.id.btn_phone_spare_details);
		Button btnMsg=(Button)findViewById(R.id.btn_message_spare_details);
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
		mRelativeLayout=(RelativeLayout)findViewById(R.id.layout_spare_details_total);
		statusTextView=(TextView)findViewById(R.id.text_spare_details_status);
		addressTextView=(TextView)findViewById(R.id.text_spare_details_address);
		nameTextView=(TextView)findViewById(R.id.text_spare_detaisl_name);
		brandTextView=(TextView)findViewById(R.id.text_spare_detaisl_brand);
		priceTextView=(TextView)findViewById(R.id.text_spare_detaisl_price);
		deTextView=(TextView)findViewById(R.id.text_spare_details_de);
		de1TextView=(TextView)findViewById(R.id.text_spare_detaisl_de1);
		mViewPager = (ViewPager) findViewById(R.id.spare_details_vPager);
		indicator = (CirclePageIndicator) findViewById(R.id.spare_details_indicator);
		imgViews = new ArrayList<ImageView>();
		// The adapter holds the same list instance that httpResultHanlder later adds to.
		mGoodsDetailsImgAdapter = new DetailsImgAdapter(imgViews);
		mViewPager.setAdapter(mGoodsDetailsImgAdapter);
		indicator.setViewPager(mViewPager);
		deTextView.setOnClickListener(this);

	}
	/**
	 * Initializes the ImageLoader singleton only if no earlier call has done so.
	 */
	private void configImageLoader(){
		options = ViewFactory.getImageOptions(R.drawable.img_deafult_goods_deatils);
		if(!ImageLoader.getInstance().isInited()){
			ViewFactory.initImageLoad(SpareDetailsActivity.this);
		}
	}
	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// Only responses with method id 3 are handled. A null result, a result of "0" or null or
		// empty data leaves the page unchanged.
		if(httpMethodId==HttpMethod.HTTP_METHOD_GET_SPARE_DETAILS){
			if(result!=null){
				SpareListInfo info = (SpareListInfo)result;
				if(info.getResult().equals("0")){
				}else{
					if(info.getData()!=null&&info.getData().size()>0){
						// Each picture field is used only when non-empty. A value that already
						// contains the shop host is used as a full URL; any other value is treated
						// as a path and appended to the host root, so "img/a.jpg" becomes the root
						// URL followed by "img/a.jpg".
						if(info.getData().get(0).getGood_pic1().length()==0){
						}else{
							if(info.getData().get(0).getGood_pic1().indexOf("www.shop.example")!=-1){
								imgViews.add(getImageView(info.getData().get(0).getGood_pic1()));
							} else{
								imgViews.add(getImageView("http://www.shop.example/"+info.getData().get(0).getGood_pic1()));
							}
						}
						if(info.getData().get(0).getGood_pic2().length()==0){
							
						}else{
							if(info.getData().get(0).getGood_pic2().indexOf("www.shop.example")!=-1){
								imgViews.add(getImageView(info.getData().get(0).getGood_pic2()));
							}else{
								imgViews.add(getImageView("http://www.shop.example/"+info.getData().get(0).getGood_pic2()));
							}
						}
						if(info.getData().get(0).getGood_pic3().length()==0){
							
						}else{
							if(info.getData().get(0).getGood_pic3().indexOf("www.shop.example")!=-1){
								imgViews.add(getImageView(info.getData().get(0).getGood_pic3()));
							}else{
								imgViews.add(getImageView("http://www.shop.example/"+info.getData().get(0).getGood_pic3()));
							}
						}
						phoneNum = info.getData().get(0).getLink_tel();
						// Both the adapter and the indicator must be notified, otherwise the pager
						// and its dots keep the old page count.
						mGoodsDetailsImgAdapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
						showDetails(info.getData().get(0));
						mRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_spare_detail_back:
			finish();
			break;
		case R.id.btn_share_spare_details:
			// The share link carries productId as its id query parameter; the part name, or a
			// fixed title, is sent as the share title.
			String shareUrl = "http://www.shop.example/appApi/wxShareIndex.html?type=1&id="+productId;
			if(nameTextView.getText()==null){
				ShareUtils.shareToPlatform(this, "闲置备件", shareUrl);
			}else{
				ShareUtils.shareToPlatform(this, nameTextView.getText().toString(), shareUrl);
			}
			break;
		// An empty description is ignored; otherwise its text goes to the search screen as the
		// "key" extra, and SINGLE_TOP reuses that screen if it is already on top.
		case R.id.text_spare_details_de:
			if(deTextView.getText().toString().length()!=0){
				Intent intentSearch = new Intent(SpareDetailsActivity.this,SpareActivity.class);
				intentSearch.putExtra("key", deTextView.getText().toString());
				intentSearch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentSearch);
			}
			break;
		case R.id.btn_message_spare_details:
			// Both contact actions depend on phoneNum from a loaded result.
			if(phoneNum==null||phoneNum.length()==0){
				break;
			}else{
				// smsto: with ACTION_SENDTO opens a messaging app addressed to the number, with
				// the part name appended to a fixed greeting as the body.
				Uri smsToUri = Uri.parse("smsto:"+phoneNum); 
				Intent intentMessage = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
				intentMessage.putExtra("sms_body", "您好！我想咨询一下您在示例商店发布的备件："+nameTextView.getText().toString()); 
				startActivity(intentMessage); 
			}
			break;
		case R.id.btn_phone_spare_details:
			if(phoneNum==null||phoneNum.length()==0){
				break;
			}else{
				// ACTION_CALL dials immediately instead of opening the dialer, which needs the
				// call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, 
						Uri.parse("tel:"+phoneNum));
				startActivity(intent);
			}
			break;
		default:break;
		}
	}
	
	/**
	 * Fills the text fields from one record, replacing a zero price, an empty description or a
	 * missing brand or second description with placeholder text.
	 */
	private void showDetails(SpareBaseInfo info){
		nameTextView.setText(info.getGood_title());
		// The price is compared as text, so only the exact string "0.00" shows the no-price
		// string; a value such as "0" is shown as it is.
		if(info.getGoods_price().equals("0.00")){
			priceTextView.setText(R.string.no_price);
		}else{
			priceTextView.setText(info.getGoods_price());
		}
		if(info.getGood_desc().length()==0){
			deTextView.setText(R.string.no_de);
		}else{
			deTextView.setText(info.getGood_desc());
		}
		if(info.getGood_desc1()==null){
			de1TextView.setText("描述：暂无");
		}else{
			if(info.getGood_desc1().length()==0){
				de1TextView.setText("描述：暂无");
			}else{
				de1TextView.setText("描述："+info.getGood_desc1());
			}
		}
		if(info.getBrand_name()==null){
			brandTextView.setText("品牌：暂无");
		}else{
			if(info.getBrand_name().length()==0){
				brandTextView.setText("品牌：暂无");
			}else{
				brandTextView.setText("品牌："+info.getBrand_name());
			}
		}
		addressTextView.setText("联系地址："+info.getUser_address());
		// The condition code arrives as a string and must be numeric for parseInt; codes 1 to 4
		// map to fixed labels and any other number to the unknown label.
		switch (Integer.parseInt(info.getGoods_st())) {
		case 1:
			statusTextView.setText("成色：全新");
			break;
		case 2:
			statusTextView.setText("成色：拆机件");
			break;
		case 3:
			statusTextView.setText("成色：修复件");
			break;
		case 4:
			statusTextView.setText("成色：坏件");
			break;
		default:
			statusTextView.setText("成色：未知");
			break;
		}
	}
	
	
	  /**
	   * 生成未加载出图片前的imageview
	   */
	  private ImageView getImageView(final String url) {
	    // Each image gets the fixed detail size and the default picture, so the pager has
	    // something to show before loading finishes.
	    ImageView imageView = new ImageView(this);
	    imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_w),
	        getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_h)));
	    imageView.setImageResource(R.drawable.img_deafult_goods_deatils);
	    // A URL equal to the bare host root gets neither a click handler nor a load, so it keeps
	    // the default picture.
	    if (!url.equals("http://www.shop.example/")) {
	      imageView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	          // Tapping an image opens the full image screen with its URL as the "imgUrl" extra.
	          Intent intent = new Intent(SpareDetailsActivity.this, ImageDetails.class);
	          intent.putExtra("imgUrl", url);
	          startActivity(intent);
	        }
	      });
	      // Loading is asynchronous; the default picture stays until the loader replaces it.
	      ImageLoader.getInstance().displayImage(url, imageView, options);
	    }
	    return imageView;
	  }

}
