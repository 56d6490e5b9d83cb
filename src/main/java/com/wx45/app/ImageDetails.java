/*
 * Full-screen viewer for one image passed in the launching intent, as a local file path under
 * imgPath or a remote address under imgUrl. onCreate hands the display size to the DragImageView
 * and shows the local file at once if it decodes. If a URL is present, it then loads the image
 * through the shared ImageLoader behind a progress dialog and replaces the local image on success.
 * configImageLoader has to run first, so that the display options exist and the loader is
 * initialised before loadImage is called.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obtevo.app.view.CustomProgressDialog;
import com.obtevo.app.view.DragImageView;
import com.obtevo.app.view.ViewFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageDetails extends Activity {
	private int width;
	private int height;
	private DisplayImageOptions options;// 设置图片显示相关参数
	private CustomProgressDialog mCustomProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_layout);
		configImageLoader();// 初始化图片配置信息
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Raw display width and height in pixels. They are given to the DragImageView before any
		// bitmap is set on it.
		width = display.getWidth();
		height = display.getHeight();
		DragImageView img = (DragImageView) findViewById(R.id.img_details);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back_img_details);

		img.setmActivity(ImageDetails.this);
		img.setScreen_W(width);
		img.setScreen_H(height);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 从intent取得图片资讯
		Intent intent = getIntent();
		String imgUrl = intent.getStringExtra("imgUrl");
		String imgPath = intent.getStringExtra("imgPath");
		//先加载本地图片，再加载网络图片
		if (imgPath != null) {
			Bitmap bitmap = getLocalBitmap(imgPath);
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			}
		}
		if (imgUrl != null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
			// Every loader callback except onLoadingStarted dismisses this dialog, so it closes on
			// success, failure or cancellation.
			mCustomProgressDialog.setCancelable(true);
			mCustomProgressDialog.show();
			ImageLoader.getInstance().loadImage(imgUrl, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					mCustomProgressDialog.dismiss();
					Toast.makeText(ImageDetails.this, "请求数据失败！请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					mCustomProgressDialog.dismiss();
					img.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mCustomProgressDialog.dismiss();
				}
			});
		}
	}
	/**
	 * 配置图片信息
	 */
	private void configImageLoader() {
		// 初始化图片资讯
		options = ViewFactory.getImageOptions(R.drawable.img_deafult_goods_deatils);
		// Initialises the loader only if no other screen has done so yet, so an existing global
		// configuration is kept.
		if(!ImageLoader.getInstance().isInited()){
			ViewFactory.initImageLoad(this);
		}
	}
	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
    private Bitmap getLocalBitmap(String url) {
    	 // Returns null when the file cannot be opened or read. BitmapFactory.decodeStream also
    	 // gives null for data it cannot decode, and the caller checks for null before using the
    	 // result.
    	 Bitmap bitmap =null;
		try {   
             FileInputStream fis = new FileInputStream(url);  //url为绝对路径
             bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
             fis.close();
        } catch (IOException e) {
             e.printStackTrace();             
         }
		return bitmap;
         
    }

}
