package com.obtevo.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.obtevo.app.handler.OnWheelClickedListener;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件. The rows come from a WheelViewAdapter; visibleItems rows are shown with the current
 * item in the middle between two lines. Dragging and flinging scroll the rows and the row that
 * ends in the middle becomes the current item; tapping a row selects it and reports the click.
 */
public class WheelView extends View {

	/** 滚动结束后对齐的时间(ms) */
	private static final int JUSTIFY_DURATION = 300;
	/** 没有条目时的默认行高(dp) */
	private static final int DEFAULT_ITEM_HEIGHT = 40;
	/** 中间选中框线的颜色 */
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private int itemHeight = 0;
	/** 当前条目离中间的偏移(px), >0 表示内容向上移 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;

	private final Scroller scroller;
	private int lastScrollY;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	/** 当前显示的条目view(按条目索引) 与回收的view */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<View> recycledViews = new LinkedList<View>();

	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				isScrollingPerformed = true;
				doScroll((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				isScrollingPerformed = true;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int items = Math.round((e.getY() - getHeight() / 2f + scrollingOffset) / getItemHeight());
				int index = currentItem + items;
				if (index >= 0 && index < getItemsCount()) {
					setCurrentItem(index);
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(dip(1));
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemHeight = 0;
		invalidateWheel();
		requestLayout();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目(超出范围时取最近的条目)
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = getItemsCount();
		if (count > 0) {
			index = Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * The adapter's data changed: the row views are built again and the current item is kept in
	 * range.
	 */
	private void invalidateWheel() {
		for (int i = 0; i < itemViews.size(); i++) {
			recycledViews.add(itemViews.valueAt(i));
		}
		itemViews.clear();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			View view = getItemsCount() > 0 ? getItemView(0) : null;
			itemHeight = view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight()
					: dip(DEFAULT_ITEM_HEIGHT);
		}
		return itemHeight;
	}

	/**
	 * 取条目view(从adapter或缓存), measured to the wheel's width.
	 */
	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			View cached = recycledViews.isEmpty() ? null : recycledViews.remove(0);
			view = viewAdapter.getItem(index, cached, null);
			if (view == null) {
				return null;
			}
			itemViews.put(index, view);
		}
		int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		if (getItemsCount() > 0) {
			View view = getItemView(0);
			itemWidth = view == null ? 0 : view.getMeasuredWidth();
		}
		int width = resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached rows were measured for the old width.
		invalidateWheel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		float centerTop = (getHeight() - h) / 2f;
		int count = getItemsCount();
		int half = visibleItems / 2 + 1;
		int first = currentItem - half;
		int last = currentItem + half;
		// Views of rows that left the visible range go back to the recycle list.
		for (int i = itemViews.size() - 1; i >= 0; i--) {
			int index = itemViews.keyAt(i);
			if (index < first || index > last) {
				recycledViews.add(itemViews.valueAt(i));
				itemViews.removeAt(i);
			}
		}
		for (int index = Math.max(0, first); index <= Math.min(count - 1, last); index++) {
			View view = getItemView(index);
			if (view == null) {
				continue;
			}
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + (index - currentItem) * h - scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 中间选中框
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			// No fling: line the rows up (computeScroll) or end the scroll.
			invalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			invalidate();
		} else if (isScrollingPerformed) {
			if (scrollingOffset != 0) {
				// 对齐到最近的条目
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
				invalidate();
			} else {
				isScrollingPerformed = false;
			}
		}
	}

	/**
	 * Moves the rows by delta px. The row nearest the middle becomes the current item; the first
	 * and last rows do not move past the middle.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		int shift = Math.round(scrollingOffset / (float) h);
		int newItem = Math.max(0, Math.min(count - 1, currentItem + shift));
		scrollingOffset -= (newItem - currentItem) * h;
		if ((newItem == 0 && scrollingOffset < 0) || (newItem == count - 1 && scrollingOffset > 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		currentItem = newItem;
		invalidate();
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
