package com.obtevo.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可双指缩放的ImageView. A bitmap set with setImageBitmap is fitted and centred in the
 * screen area (screen_W x screen_H less the activity's status bar); one finger drags it, two
 * fingers zoom it between the fitted size and MAX_ZOOM times that.
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** 最大放大倍数(相对适应屏幕的大小) */
	private static final float MAX_ZOOM = 4f;

	private Activity mActivity;
	private int screen_W;
	private int screen_H;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	private float oldDist;
	/** 适应屏幕时的缩放比例 */
	private float fitScale = 1f;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setScaleType(ScaleType.MATRIX);
		fitToScreen();
	}

	/**
	 * 图片适应屏幕并居中
	 */
	private void fitToScreen() {
		if (getDrawable() == null) {
			return;
		}
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		float w = screen_W;
		float h = screen_H - frame.top;
		float bw = getDrawable().getIntrinsicWidth();
		float bh = getDrawable().getIntrinsicHeight();
		fitScale = Math.min(w / bw, h / bh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((w - bw * fitScale) / 2, (h - bh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float savedScale = getScale(savedMatrix);
					float scale = newDist / oldDist;
					// 缩放限制在适应屏幕大小到MAX_ZOOM倍之间
					scale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, savedScale * scale))
							/ savedScale;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
			// Back at the fitted size, the image is centred again.
			if (getScale(matrix) <= fitScale) {
				fitToScreen();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	/** 两指间距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float getScale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
