/*
 * Untitled dialog with a delete button and an edit button whose click behaviour comes entirely
 * from caller-supplied listeners. It never acts on a tap or closes itself.
 */
package com.obtevo.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.wx45.app.R;

public class AddressMoreDialog extends Dialog{
	private Button btnDelete;
	private Button btnEdit;
	
	public AddressMoreDialog(Context context){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_more_layout);
		btnDelete=(Button)findViewById(R.id.btn_delete_address);
		btnEdit=(Button)findViewById(R.id.btn_edit_address);
	}
	
	public void closeDialog(){
		cancel();
	}
	public void showDialog(){
		show();
	}
	
	public void setOnDeleteClickListener(View.OnClickListener click){
		btnDelete.setOnClickListener(click);
	}
	public void setOnEditClickListener(View.OnClickListener click){
		btnEdit.setOnClickListener(click);
	}
	/**
	 * Relabels only the delete button. The edit button keeps its layout text.
	 */
	public void setBtnText(String text){
		btnDelete.setText(text);
	}
}
