package com.obtevo.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照图片工具类：创建拍照文件，拍照返回后生成压缩的小图
 */
public class PictureUtil {

	// 拍照请求码
	private static final int REQUEST_TAKE_PHOTO = 1;
	// 小图最大宽高
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;
	// 小图压缩质量
	private static final int SMALL_QUALITY = 70;

	// 当前拍照原图路径
	private static String currentPhotoPath;
	// 当前压缩后小图路径
	private static String currentSmallPhotoPath;

	/**
	 * 创建拍照保存的图片文件，并记为当前照片
	 */
	public static File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
				.format(new Date());
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists() && !storageDir.mkdirs()) {
			throw new IOException("无法创建目录：" + storageDir);
		}
		File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
				storageDir);
		currentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 处理拍照返回：把当前照片压缩成小图保存
	 * 
	 * @return 小图，取消拍照、不是拍照请求或处理失败时返回null
	 */
	public static Bitmap handleTakePhotoResult(Context context,
			int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_TAKE_PHOTO
				|| resultCode != Activity.RESULT_OK || currentPhotoPath == null) {
			return null;
		}
		Bitmap bitmap = getSmallBitmap(currentPhotoPath);
		if (bitmap == null) {
			return null;
		}
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File small = new File(dir, "small_" + new File(currentPhotoPath).getName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(small);
			bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		currentSmallPhotoPath = small.getAbsolutePath();
		return bitmap;
	}

	/**
	 * 最近一次拍照生成的小图路径（上传用）
	 */
	public static String getCurrentSmallPhotoPath() {
		return currentSmallPhotoPath;
	}

	// 按最大宽高采样读取图片
	private static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		while (options.outWidth / inSampleSize > SMALL_WIDTH
				|| options.outHeight / inSampleSize > SMALL_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
