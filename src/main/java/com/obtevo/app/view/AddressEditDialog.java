/*
 * Untitled dialog for editing an AddressInfo's user name, phone number, address and postcode, with
 * the four fields filled once from that object in the constructor. Neither button has a handler of
 * its own, so callers attach listeners and call saveInfo and closeDialog from them. saveInfo
 * writes the edited text back into the same AddressInfo instance that was passed in, so the caller
 * sees the changes through its own reference.
 */
package com.obtevo.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wx45.app.R;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.utils.StringUtils;

public class AddressEditDialog extends Dialog{
	private EditText userNameText,postcodeText,telNumText,addressText;
	private Button btnSure,btnCancel;
	/**
	 * Shared with the caller and changed in place by saveInfo, never copied.
	 */
	private AddressInfo info;
	/**
	 * Kept only so saveInfo can show its toast.
	 */
	private Context context;
	public AddressEditDialog(Context context,AddressInfo info){
		super(context);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_edit_dialog);
		this.info=info;
		this.context=context;
		// The findViewById lookups only succeed after setContentView has inflated the layout.
		btnSure=(Button)findViewById(R.id.btn_address_edit_sure);
		btnCancel=(Button)findViewById(R.id.btn_address_edit_cancel);
		
		userNameText=(EditText)findViewById(R.id.edittext_address_edit_username);
		telNumText=(EditText)findViewById(R.id.edittext_address_edit_phonenum);
		addressText=(EditText)findViewById(R.id.edittext_address_edit_address);
		postcodeText=(EditText)findViewById(R.id.edittext_address_edit_postcode);
		
		// info must be non-null here. The fields are filled only at construction, so later changes
		// to info do not show in an open dialog.
		userNameText.setText(info.getUserName());
		telNumText.setText(info.getTelNum());
		addressText.setText(info.getAddress());
		postcodeText.setText(info.getPostcode());
	}
	
	public void closeDialog(){
		cancel();
	}
	public void showDialog(){
		show();
	}
	/**
	 * Writes all four fields into info only when StringUtils.isNotBlank returns true for every
	 * one of them. Otherwise info is left unchanged and a toast is shown. This method never closes
	 * the dialog.
	 */
	public void saveInfo(){
		if(StringUtils.isNotBlank(userNameText.getText().toString())
				&&StringUtils.isNotBlank(addressText.getText().toString())
				&&StringUtils.isNotBlank(telNumText.getText().toString())
				&&StringUtils.isNotBlank(postcodeText.getText().toString())
				){
			
			info.setUserName(userNameText.getText().toString());
			info.setAddress(addressText.getText().toString());
			info.setTelNum(telNumText.getText().toString());
			info.setPostcode(postcodeText.getText().toString());
		}else{
			Toast.makeText(context,"请补全信息",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A tap on the confirm button neither saves nor closes the dialog unless the given listener
	 * calls saveInfo and closeDialog.
	 */
	public void setOnSureClickListener(View.OnClickListener click){
		btnSure.setOnClickListener(click);
	}
	public void setOnCancelClickListener(View.OnClickListener click){
		btnCancel.setOnClickListener(click);
	}
	public void setBtnSureText(String text){
		btnSure.setText(text);
	}
}
