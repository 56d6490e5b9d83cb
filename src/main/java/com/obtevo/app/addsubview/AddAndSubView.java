/*
 * Builds its three child views in the constructor and wires their clicks: subtracting is ignored
 * at 1, and adding has no upper bound. num is the one piece of state shared by both buttons, the
 * label and setNum. The listener hears only about button presses, never about setNum.
 */
package com.obtevo.app.addsubview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加减数量控件: a "-" button, the count and a "+" button in a row. The count starts at 1 and does
 * not go below 1; each change is reported to the OnNumChangeListener with the new count.
 */
public class AddAndSubView extends LinearLayout {

	/**
	 * 数量改变的监听
	 */
	public interface OnNumChangeListener {
		void onNumAdd(View v, int num);

		void onNumSub(View v, int num);
	}

	private Button btnSub;
	private Button btnAdd;
	private TextView textNum;
	/**
	 * The starting count. Only the "-" button guards the lower bound; setNum stores any value.
	 */
	private int num = 1;
	private OnNumChangeListener onNumChangeListener;

	public AddAndSubView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Both buttons are 30dp squares, and the count label is 40dp wide at the same height.
		int size = dip(30);

		btnSub = new Button(context);
		btnSub.setText("-");
		btnSub.setPadding(0, 0, 0, 0);
		// Button keeps separate minimum sizes in TextView (setMinWidth/Height) and View
		// (setMinimumWidth/Height). All four are zeroed so neither stops it shrinking to 30dp.
		btnSub.setMinWidth(0);
		btnSub.setMinHeight(0);
		btnSub.setMinimumWidth(0);
		btnSub.setMinimumHeight(0);
		addView(btnSub, new LayoutParams(size, size));

		textNum = new TextView(context);
		textNum.setGravity(Gravity.CENTER);
		textNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textNum.setText(Integer.toString(num));
		addView(textNum, new LayoutParams(dip(40), size));

		btnAdd = new Button(context);
		btnAdd.setText("+");
		btnAdd.setPadding(0, 0, 0, 0);
		btnAdd.setMinWidth(0);
		btnAdd.setMinHeight(0);
		btnAdd.setMinimumWidth(0);
		btnAdd.setMinimumHeight(0);
		addView(btnAdd, new LayoutParams(size, size));

		btnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 1 the click does nothing and the listener is not called; from 2, a click
				// shows 1 and reports onNumSub(view, 1).
				if (num > 1) {
					num--;
					textNum.setText(Integer.toString(num));
					if (onNumChangeListener != null) {
						// The listener receives this whole control as its view, not the clicked
						// button.
						onNumChangeListener.onNumSub(AddAndSubView.this, num);
					}
				}
			}
		});
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No upper limit: from 1, a click shows 2 and reports onNumAdd with 2.
				num++;
				textNum.setText(Integer.toString(num));
				if (onNumChangeListener != null) {
					onNumChangeListener.onNumAdd(AddAndSubView.this, num);
				}
			}
		});
	}

	/**
	 * 设置按钮背景(the images carry the - and + signs, so the button texts are cleared)
	 * @param subRes 减按钮背景
	 * @param addRes 加按钮背景
	 */
	public void setButtonBgResource(int subRes, int addRes) {
		btnSub.setBackgroundResource(subRes);
		btnSub.setText("");
		btnAdd.setBackgroundResource(addRes);
		btnAdd.setText("");
	}

	/**
	 * Does not call the listener and does not enforce the minimum of 1. A value below 1 stays
	 * until "+" is pressed, because "-" only acts above 1.
	 */
	public void setNum(int num) {
		this.num = num;
		textNum.setText(Integer.toString(num));
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	/**
	 * Converts dp to pixels for the current display density.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
