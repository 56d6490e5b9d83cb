/*
 * Static helpers around the Universal Image Loader singleton. initImageLoad configures that global
 * loader. getImageView builds a fixed-size ImageView and starts an asynchronous load of a url into
 * it, and getImageOptions builds shared display options. initImageLoad has to run before
 * getImageView, because the library's displayImage fails on an uninitialized loader.
 */
package com.obtevo.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wx45.app.R;

public class ViewFactory {
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		// Width and height are pixel sizes taken from dimension resources, so the view's size is
		// set before any image arrives.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_w),
				context.getResources().getDimensionPixelSize(R.dimen.goods_details_img_layout_h));
		imageView.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}

	public static DisplayImageOptions getImageOptions(int defaultRes) {
		// Images are cached on both disk and memory. They are decoded with integer subsampling and
		// RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}
	
	public static void initImageLoad(Context context){
		// Two below-normal-priority threads serve a LIFO queue, so the most recently requested
		// image loads first. The disk cache is capped at 50 MB and 100 files, and each url is
		// stored under its MD5 file name.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.threadPoolSize(2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCacheSize(5 * 1024 * 1024)
		.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
		.memoryCache(new WeakMemoryCache())
		.build();
		ImageLoader.getInstance().init(config);
	}
}
