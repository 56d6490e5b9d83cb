/*
 * Slides a background bitmap horizontally back and forth on a SurfaceView. surfaceCreated loads
 * the image, scales it to the display height and starts a drawing thread. Each loop of run locks
 * the canvas under the surfaceHolder monitor, onDraw clears it, draws the bitmap at mBitposX and
 * then moves that offset one pixel. surfaceDestroyed clears running to end the loop, and
 * onWindowVisibilityChanged sets it again before the next thread starts.
 */
package com.obtevo.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.wx45.app.R;

public class LoginBgSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private SurfaceHolder surfaceHolder;
	private Canvas mCanvas;
	private boolean running = false;

	private Bitmap bitmap_bg;
	private float mSurfaceWidth;

	private int mBitposX;
	private final int BITMAP_STEP = 1;

	/**
	 * LEFT makes updateBG decrease the offset, and RINGHT makes it increase it.
	 */
	private enum State {
		LEFT, RINGHT
	}

	private State state = State.LEFT;
	private Thread thread;
	private Context mContext;

	public LoginBgSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs); // 父类的构造方法
		running = true; // 设置循环标志
		mContext = context;
		setFocusable(true); // 设置焦点
		setFocusableInTouchMode(true); // 设置可触
		surfaceHolder = this.getHolder(); // 获取holder
		surfaceHolder.addCallback(this); // 添加SurfaceView的回调函数
	}

	// 绘制bitmap图片
	protected void onDraw() {
		drawBG();
		updateBG();

	}

	public void updateBG() {

		switch (state) {
		case LEFT:
			mBitposX -= BITMAP_STEP;
			break;
		case RINGHT:
			mBitposX += BITMAP_STEP;
			break;
		}
		// The offset bounces between 0 and minus half the width. With a 720 px view it falls from
		// 0 to -360, turns, and climbs back to 0. That is 360 frames each way, about 25 s at 70 ms
		// per frame.
		if (mBitposX <= -mSurfaceWidth / 2) {
			state = State.RINGHT;
		}
		if (mBitposX >= 0) {
			state = State.LEFT;
		}
	}

	public void drawBG() {
		// Inside run the canvas is already locked, so this branch is skipped there.
		if (mCanvas == null) {
			mCanvas = surfaceHolder.lockCanvas();

		}
		// CLEAR makes the whole surface transparent, so pixels from the previous frame do not
		// remain where the shifted bitmap no longer covers.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		mCanvas.drawBitmap(bitmap_bg, mBitposX, 0, null);

	}

	@SuppressLint("WrongCall")
	@Override
	public void run() {
		while (running) {
			// The lock is held through the sleep, so each iteration's lock, draw, post and pause
			// happen as one unit.
			synchronized (surfaceHolder) {
				// 锁定canvas
				mCanvas = surfaceHolder.lockCanvas();

				// running is re-checked because surfaceDestroyed may clear it after the loop test; a
				// locked canvas is posted either way. Drawing is skipped when no canvas could be locked.
				if (mCanvas != null) {
					if (running) {
						onDraw();
					}
					surfaceHolder.unlockCanvasAndPost(mCanvas);
					mCanvas = null;
				}

				try {
					// Gives roughly 14 frames per second. An interrupt is only logged, so only
					// running stops the loop.
					Thread.sleep(70);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The bounce range is fixed from the width at creation. surfaceChanged does not update it.
		mSurfaceWidth = getWidth();
		bitmap_bg= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_loginall_background);
		WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
		Display mDisplay = mWm.getDefaultDisplay(); 
		// The width is kept and only the height is stretched to the display, so the aspect ratio
		// can change.
		bitmap_bg = zoomImg(bitmap_bg, bitmap_bg.getWidth(), mDisplay.getHeight());
					
		thread = new Thread(this);
		thread.start();
	}

	/** 
     * 放大缩小图片 
     * @param bm 原图
     * @param newWidth 目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的图片
     */  
    public static Bitmap zoomImg(Bitmap bm, int newWidth , int newHeight){  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        // For example, an 800x600 image with target 800x1200 gives scales 1.0 and 2.0. The filter
        // flag below smooths the stretched pixels.
        float scaleHeight = ((float) newHeight) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
        return newbm;  
    }
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("surfaceChanged", "surfaceChanged");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("surfaceDestroyed", "surfaceDestroyed");
		running = false;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// GONE leaves running untouched. For the other two values, running is set again so the
		// thread started on the next surfaceCreated loops.
		if (visibility == SurfaceView.INVISIBLE||visibility==SurfaceView.VISIBLE) {
			surfaceHolder =  this.getHolder();
			surfaceHolder.addCallback(this);
			running = true;
		} 
		Log.i("onWindowVisibilityChanged",""+visibility);
		super.onWindowVisibilityChanged(visibility);
	}

}
