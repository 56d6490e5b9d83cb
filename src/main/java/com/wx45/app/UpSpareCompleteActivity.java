/*
 * Completion screen shown after a spare-part upload succeeds. It offers back, search spares,
 * upload another, or return home. Each navigation button starts its target with
 * FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obtevo.app.utils.ActivityUtils;

public class UpSpareCompleteActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_up_spare_complete);
		ActivityUtils.setTransparentTitle(this);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		ImageView btnBack = (ImageView) findViewById(R.id.btn_up_spare_complete_back);
		Button btnToSearchSpare = (Button) findViewById(R.id.btn_up_spare_success_to_search_spare);
		Button btnContinueIssue = (Button) findViewById(R.id.btn_up_spare_success_to_up_spare);
		Button btnBackHome = (Button) findViewById(R.id.btn_up_spare_success_to_back_home);
		btnBack.setOnClickListener(this);
		btnToSearchSpare.setOnClickListener(this);
		btnContinueIssue.setOnClickListener(this);
		btnBackHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_up_spare_complete_back:
			finish();
			break;
		case R.id.btn_up_spare_success_to_search_spare:
			Intent intentSearchSpare = new Intent(this, SpareActivity.class);
			// If the target is already in the task, CLEAR_TOP closes every activity above it
			// instead of stacking a duplicate.
			intentSearchSpare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSearchSpare);
			finish();
			break;
		case R.id.btn_up_spare_success_to_up_spare:
			// Reopening the upload form gives a fresh, empty instance; only the address and phone
			// are prefilled again by its initView.
			Intent intentUpSpare = new Intent(this, UpSpareActivity.class);
			intentUpSpare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentUpSpare);
			finish();
			break;
		case R.id.btn_up_spare_success_to_back_home:
			Intent intentMain = new Intent(this, MainActivity.class);
			intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMain);
			finish();
			break;
		}
	}

}
