/*
 * Untitled dialog holding a single button. The caller supplies both its click handler and its
 * label, and the dialog never closes itself.
 */
package com.obtevo.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.wx45.app.R;

public class DeleteDialog extends Dialog{
	private Button btnDelete;
	public DeleteDialog(Context context){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_layout);
		btnDelete=(Button)findViewById(R.id.btn_delete_img_layout);
	}
	
	public void closeDialog(){
		cancel();
	}
	public void showDialog(){
		show();
	}
	
	/**
	 * Sets the listener on the inner button, not on the dialog window.
	 */
	public void setOnClickListener(View.OnClickListener click){
		btnDelete.setOnClickListener(click);
	}
	public void setBtnText(String text){
		btnDelete.setText(text);
	}
}
