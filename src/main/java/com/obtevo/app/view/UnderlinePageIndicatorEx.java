package com.obtevo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline under the current page of a ViewPager: the view's width is split into one slot per
 * page and the slot of the current page is filled, following the pager while it scrolls. With
 * fades on, the line shows only while the pager is being scrolled.
 */
public class UnderlinePageIndicatorEx extends View implements ViewPager.OnPageChangeListener {

	/** 下划线颜色 */
	private static final int SELECTED_COLOR = 0xFFE4393C;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private int mCurrentPage;
	private float mPositionOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private boolean mFades = true;

	public UnderlinePageIndicatorEx(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0 || (mFades && mScrollState == ViewPager.SCROLL_STATE_IDLE)) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(),
				mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		invalidate();
	}
}
