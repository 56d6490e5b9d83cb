/*
 * Launcher screen that exits at once when the device has no Bluetooth adapter and otherwise opens
 * the DataHandledTransfer terminal from its button.
 */
package com.lorriren.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obtevo.app.utils.ActivityUtils;
import com.wx45.app.R;

public class MainActivity extends AppCompatActivity {

	private Button formatButton;
	/**
	 * Stored in onCreate so the click listener can build the intent.
	 */
	private Context context;

	private BluetoothAdapter bluetoothAdapter;

	private final String tag = "LiveActivity";

	private long lastTime = 0L;

	void initViews() {
		formatButton = (Button) findViewById(R.id.format);
		formatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DataHandledTransfer.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main0);
		context = this;
		ActivityUtils.setTransparentTitle(this);


		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Finishing here returns before initViews, so the button is never wired on devices without
		// Bluetooth.
		if (bluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(),
					"该设备不支持蓝牙功能！", Toast.LENGTH_SHORT).show();//show a short message to user
			finish();//end this activity
			return;//function ends
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		initViews();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
