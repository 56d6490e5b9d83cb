/*
 * Provides a terminal-style screen that scans for BLE devices, connects to one through a bound
 * BTService, sends text and control characters, and logs both sent commands and received lines in
 * one list. onCreate registers a broadcast receiver, binds the service and wires the views. The
 * receiver turns adapter-state, scan and connection broadcasts into UI changes, while received
 * lines come in through serviceCallback and are posted to messageHandler. The connect button's
 * label acts as the state: it decides whether a tap enables Bluetooth, starts a scan or
 * disconnects. During a scan, list row 0 is a header, so row n maps to foundDevices index n-1.
 */
package com.lorriren.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevo.app.utils.ActivityUtils;
import com.wx45.app.R;

import java.util.ArrayList;
import java.util.List;

public class DataHandledTransfer extends AppCompatActivity {

	/**
	 * The receiver enables every button except connectButton when a connection is made and
	 * disables them again on disconnect.
	 */
	private Button connectButton, sendButton,enterButton,escButton,tabButton;
	private EditText commandInput;// 要发送的命令
	private TextView infoText;
	private ListView listView;
	private ArrayAdapter<String> adapter;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Set by the connected broadcast and cleared by the disconnected one; onDestroy uses it to
	 * decide whether to call disconnect.
	 */
	private BluetoothDevice connectedDevice;

	private final String tag = "DataHandledTransfer";

	//处理两次点击back的时间
	private long lastBackPressTime = 0L;


	/**
	 * Non-null only while the binding is live: it is set in onServiceConnected and cleared in
	 * onServiceDisconnected.
	 */
	private BTService bleService;

	//存储搜索到的蓝牙设备
	private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Passed to bleService.connect from the list click handler, so lines are delivered only for
	 * connections started on this screen.
	 */
	private BTService.ServiceCallback serviceCallback = new BTService.ServiceCallback() {
		@Override
		public void onLine(String value) {
			// The what value must equal lineMessage, which handleMessage checks; any other value
			// drops the line. Posting through the handler moves the adapter update onto the main
			// thread.
			Message message = messageHandler.obtainMessage(lineMessage, value);
			messageHandler.sendMessage(message);//发送串口返回数据
		}
	};

	/**
	 * Shared what code that links onLine to handleMessage.
	 */
	final int lineMessage = 1;

	//处理蓝牙返回数据
	private Handler messageHandler = new Handler() {
		// The Handler is built during activity construction on the main thread, so this runs
		// there; it appends the line and scrolls toward the end of the list.
		public void handleMessage(Message msg)
		{
			if (msg.what == lineMessage) {
				String str = (String)msg.obj;
				Log.i(tag, "notifyData:" + str);
				adapter.add(str);
				listView.smoothScrollToPosition(adapter.getCount());
			}
		}
	};

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			Log.i(tag, "onServiceConnected");
			bleService = ((BTService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.i(tag, "onServiceDisconnected");
			bleService = null;
		}
	};

	/**
	 * Dispatches on the action string; every action handled here must also be added in
	 * registerStateReceiver, or it is never delivered.
	 */
	BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra gives 0, which matches neither case, so the label is left
				// unchanged.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				runOnUiThread(new Runnable() {
					public void run() {
						switch (state) {
							case BluetoothAdapter.STATE_ON:
								// Only an "open" label becomes "search", so labels such as
								// disconnect or searching survive a repeated STATE_ON.
								if (connectButton.getText().equals(getResources().getString(R.string.open)))
									connectButton.setText(R.string.search);
								break;
							case BluetoothAdapter.STATE_OFF:
								// Any other label, including disconnect, is reset to "open" once
								// Bluetooth is off.
								if (!connectButton.getText().equals(getResources().getString(R.string.open)))
									connectButton.setText(R.string.open);
								break;
						}
					}
				});
			} else if (action.equals("com..uartble.action.CONNECTION_STATE_CHANGED")) {
				final BluetoothDevice device = intent.getParcelableExtra("com..uartble.extra.EXTRA_DEVICE");
				// A missing extra gives 0, which equals BluetoothProfile.STATE_DISCONNECTED, so it
				// is handled as a disconnect.
				int connectionState = intent.getIntExtra("com..uartble.extra.CONNECTION_STATE", 0);
				switch (connectionState) {
					case BluetoothProfile.STATE_CONNECTING:
						break;
					case BluetoothProfile.STATE_CONNECTED:
						connectedDevice = device;
						Log.i(tag, "BLE Device is connected to " + device.getName());
						runOnUiThread(new Runnable() {
							public void run() {
								String str = device.getName();
								connectButton.setText(R.string.disconnect);
								connectButton.setEnabled(true);
								commandInput.setEnabled(true);
								sendButton.setEnabled(true);
								enterButton.setEnabled(true);
								escButton.setEnabled(true);
								tabButton.setEnabled(true);
								// The list switches from device picker to message log; with
								// foundDevices empty, onItemClick returns early, so taps on log
								// rows start no connection.
								foundDevices.clear();
								adapter.clear();
								adapter.add("Connected to " + str);
								infoText.setText("已连接到设备: " + str);
								listView.smoothScrollToPosition(adapter.getCount() - 1);
							}
						});
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						Log.i(tag, "BLE Device is disconnected to " + device.getName());
						connectedDevice = null;
						runOnUiThread(new Runnable() {
							public void run() {
								String str = device.getName();
								connectButton.setText(R.string.search);
								connectButton.setEnabled(true);
								commandInput.setEnabled(false);
								sendButton.setEnabled(false);
								enterButton.setEnabled(false);
								escButton.setEnabled(false);
								tabButton.setEnabled(false);
								// Unlike a connect, a disconnect keeps the log and appends to it.
								adapter.add("Disconnected to " + device.getName());
								infoText.setText("设备连接已断开: " + str);
								listView.smoothScrollToPosition(adapter.getCount());
							}
						});
						break;
					default:
						break;
				}
			} else if (action.equals("com..uartble.action.ACTION_BLESCAN_STARTED")) {
				Log.i(tag, action);
				runOnUiThread(new Runnable() {
					public void run() {
						// Disabling the button stops a second scan from starting until the
						// finished broadcast arrives.
						connectButton.setText(R.string.searching);
						connectButton.setEnabled(false);
						foundDevices.clear();
						adapter.clear();
						// This header fills row 0, which is why onItemClick subtracts one from the
						// position.
						adapter.add("\n" + "附近可用的蓝牙设备");
						adapter.notifyDataSetChanged();
						listView.setDivider(new ColorDrawable(Color.GRAY));
						listView.setDividerHeight(2);
					}
				});
			} else if (action.equals("com..uartble.action.ACTION_BLESCAN_FINISHED")) {
				Log.i(tag, action);
				runOnUiThread(new Runnable() {
					public void run() {
						// The label is restored only if it still reads "searching", so a
						// "connecting" label set by a device tap is not overwritten.
						if (connectButton.getText().equals(getString(R.string.searching))) {
							connectButton.setText(R.string.search);
							connectButton.setEnabled(true);
						}
					}
				});
			} else if (action.equals("com..uartble.action.ACTION_DEVICE_FOUND")) {
				BluetoothDevice device = intent.getParcelableExtra("com..uartble.extra.EXTRA_DEVICE");
				Log.i(tag, "device:" + device.getName());
				if (device.getUuids() != null) {
					ParcelUuid[] uuids = device.getUuids();
					for (ParcelUuid uuid : uuids) {
						Log.i(tag, "uuid:" + uuid.toString());
					}
				}
				addFoundDevice(device);
			}
		}
	};

	/**
	 * Skips devices whose address is already in foundDevices, using a linear scan, and falls back
	 * to the address when the name is null. The device is added to foundDevices before its row is
	 * posted, so list order matches: header at row 0, first device at row 1, which is foundDevices
	 * index 0.
	 */
	void addFoundDevice(BluetoothDevice device) {
		String deviceName = device.getName();
		if (deviceName == null) {
			deviceName = device.getAddress();
		}
		for (BluetoothDevice foundDevice : foundDevices) {
			if (device.getAddress().equals(foundDevice.getAddress())) {
				Log.i(tag, "device " + deviceName + "is already found!");
				return;
			}
		}
		foundDevices.add(device);
		final String devName = deviceName;
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.add("\n" + devName + "\n");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Writes through the service and logs either the echoed command or a failure row with a toast;
	 * the enter, tab and esc buttons use it.
	 */
	void sendCommand(String cmd) {

		Log.i(tag, "send cmd:" + cmd);

		boolean result = bleService.write(cmd);
		if (result) {
			adapter.add("[Write]: " + cmd);
		} else {
			Log.e(tag, "Write Command Failed: " + cmd);
			adapter.add("[Write]: Cmd write failed!!!!");
			Toast.makeText(getApplicationContext(), "写入失败", Toast.LENGTH_SHORT).show();
		}
		listView.smoothScrollToPosition(adapter.getCount());
	}

	/**
	 * Needs bluetoothAdapter already set, because isEnabled is called before the listeners are
	 * wired.
	 */
	void initViews() {
		
		connectButton = (Button) findViewById(R.id.connect);
		sendButton = (Button) findViewById(R.id.send);
		infoText = (TextView) findViewById(R.id.info);
		commandInput = (EditText) findViewById(R.id.cmd);
		listView = (ListView) findViewById(R.id.list);
		enterButton = (Button) findViewById(R.id.btn_enter);
		escButton = (Button) findViewById(R.id.btn_esc);
		tabButton = (Button) findViewById(R.id.btn_tab);
		
		if (bluetoothAdapter.isEnabled()) {
			connectButton.setText(R.string.search);
		}

		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request code 1 is the one handled in onActivityResult.
					startActivityForResult(enableBtIntent, 1);
				} else {
					String buttonText = connectButton.getText().toString();
					if (buttonText.equals(getResources().getString(R.string.search))){
						// When the permission is missing it may be requested asynchronously; no
						// scan starts now, so the user has to tap again after granting.
						if (!checkLocationPermission()) {
							Log.i(tag, "Has no permission ACCESS_COARSE_LOCATION, requesting");
						} else {
							// The button label changes only when the scan-started broadcast
							// arrives, not here.
							if (!bleService.startLeScan(10000))
								Toast.makeText(getApplicationContext(),
										"Bluetooth LeScan starts failed...",
										Toast.LENGTH_SHORT).show();
						}
					} else if (buttonText.equals(getResources().getString(R.string.disconnect))) {
						Log.i(tag, "Disconnect BLE");
						bleService.disconnect();
						// Stays disabled until the disconnected broadcast sets the label back to
						// "search".
						connectButton.setText(R.string.disconnecting);
						connectButton.setEnabled(false);
					}
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Sends the raw input with nothing appended; a carriage return has to be sent
				// separately with the enter button.
				String cmd = commandInput.getText().toString();

				Log.i(tag, "send cmd:" + cmd);

				boolean result = bleService.write(cmd);
				if (result) {
					adapter.add("[Write]: " + cmd);
				} else {
					Log.e(tag, "Write Command Failed: " + cmd);
					adapter.add("[Write]: Cmd write failed!!!!");
					Toast.makeText(getApplicationContext(), "写入失败", Toast.LENGTH_SHORT).show();
				}
				listView.smoothScrollToPosition(adapter.getCount());

			}
		});

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				sendCommand("\r");
			}
		});
		tabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				sendCommand("\t");
			}
		});
		escButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// "\033" is the octal escape for the ESC control character (0x1B).
				sendCommand("\033");
			}
		});
		// The receiver is registered before this line runs, but broadcasts are delivered on the
		// main thread only after onCreate returns, so the adapter exists before any handler uses
		// it.
		adapter = new ArrayAdapter<String>(this, R.layout.message_detail);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty foundDevices means the rows are log lines rather than devices.
				if (foundDevices.size()==0){
					return;
				}
				if (position == 0) {
					return;
				}
				// For example, tapping row 3 selects foundDevices index 2.
				BluetoothDevice device = foundDevices.get(position - 1);
				Log.i(tag, "connect " + device.getName());
				String address = device.getAddress();
				if (address != null) {
					// The scan is stopped before connecting, so no further device rows are added
					// to the list.
					if (bleService.isScanning()) {
						bleService.stopLeScan();
					}
					listView.setDividerHeight(1);//Sets the height of the divider.
					bleService.connect(device, true, serviceCallback);
					Log.i(tag, "Connect BLE");
					// While the label reads "connecting", a tap on connectButton matches neither
					// branch and does nothing until the connected broadcast changes it.
					connectButton.setText(R.string.connecting);
				}
			}
		});
	}

	void registerStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("com..uartble.action.CONNECTION_STATE_CHANGED");
		intentFilter.addAction("com..uartble.action.ACTION_BLESCAN_STARTED");
		intentFilter.addAction("com..uartble.action.ACTION_BLESCAN_FINISHED");
		intentFilter.addAction("com..uartble.action.ACTION_DEVICE_FOUND");
		registerReceiver(stateReceiver, intentFilter);

	}

	/**
	 * Below Android M this always returns true. On M and later it returns true only when the
	 * coarse-location permission is already granted. When a rationale should be shown, it either
	 * requests the permission again or, if the permission is granted, shows a toast pointing to
	 * settings; both paths return false. Request code 2 is handled in onRequestPermissionsResult.
	 */
	boolean checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				Log.i(tag, "shouldShowRequestPermissionRationale");
				if (permissionState == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(getApplicationContext(), "请允许UARTBLE的位置权限申请，否则无法正常使用蓝牙功能", Toast.LENGTH_SHORT).show();
					requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
				} else {
					Toast.makeText(getApplicationContext(), "请通过\"设置-权限管理-位置信息\"打开UARTBLE的位置权限，否则无法正常使用蓝牙功能", Toast.LENGTH_SHORT).show();
				}
				return false;
			} else {
				if (permissionState == PackageManager.PERMISSION_DENIED) {
					Log.i(tag, "checkSelfPermission");
					requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
					return false;
				}
			}
		}
		Log.i(tag, "No need to requestPermissions");
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 1, the enable-Bluetooth request from connectButton, is expected here.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
					connectButton.setText(R.string.search);
				} else {
					Toast.makeText(this, "Problem in turning on Bluetooth", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Log.e(tag, "Wrong request code...");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_terminal);
		ActivityUtils.setTransparentTitle(this);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "该设备不支持蓝牙功能！",
					Toast.LENGTH_SHORT).show();//show a short message to user
			finish();//end this activity
			return;//function ends
		}

		// Register Broadcast Receiver for listening Bluetooth State
		registerStateReceiver();//注册广播接收器

		// Binding completes asynchronously, so bleService stays null until onServiceConnected
		// runs.
		Intent gattServiceIntent = new Intent(this, BTService.class);//连接BTService服务
		bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);//可以自动建立

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (bluetoothAdapter == null) {
			// onCreate stopped early: nothing was registered or bound
			super.onDestroy();
			return;
		}
		// Disconnects only when a connection is recorded and the service is still bound.
		if (connectedDevice != null && bleService != null) {
			bleService.disconnect();	
			connectedDevice = null;
		}	
		if (bleService != null && bleService.isScanning()) {
			bleService.stopLeScan();
				
		}
		
		// Matches the registration and binding in onCreate; both are skipped by the early return
		// above when onCreate finished early.
		unregisterReceiver(stateReceiver);
		unbindService(serviceConnection);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Because lastBackPressTime starts at 0, the first press always shows the toast.
			// Example: a press at 0 ms shows the toast, a press at 1500 ms finishes, and a press
			// at 2500 ms would show the toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
				Toast.makeText(getApplicationContext(),
						"再按一次退出工作台",Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default finish runs only on a second
			// press within two seconds.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 2) {
			// An empty grantResults, as in an interrupted request, is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), "位置授权成功", Toast.LENGTH_SHORT).show();
				Log.i(tag, "PERMISSION_GRANTED ACCESS_COARSE_LOCATION");
			} else {
				//the user denied the permission
				Log.w(tag, "PERMISSION_DISGRANTED ACCESS_COARSE_LOCATION");
				Toast.makeText(getApplicationContext(), "请通过\"设置-权限管理-位置信息\"打开UARTBLE的位置权限，否则无法正常使用蓝牙功能", Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
