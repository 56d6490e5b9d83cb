/*
 * Robolectric tests for a BLE serial terminal. setUp turns on the shadow adapter, grants coarse
 * location and registers the binder of a created BTService, so activities that bind to it get that
 * instance. The tests drive the activities with clicks and play the remote device by feeding scan
 * results and GATT callbacks to the shadows. They then call idle to run the main-looper work that
 * those callbacks posted, and notify delivers text as a TX notification.
 */
package com.lorriren.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wx45.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BLE UART terminal against Robolectric's Bluetooth shadows standing for the device. */
@RunWith(RobolectricTestRunner.class)
public class BleTerminalTest {

	private BluetoothAdapter bt;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		bt = BluetoothAdapter.getDefaultAdapter();
		// The last test expects startLeScan to fail when the radio is off, so the adapter is
		// enabled before anything is built.
		shadowOf(bt).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// the system's part: it creates the bound service and hands its binder to bindService
		BTService service = Robolectric.buildService(BTService.class).create().get();
		// Activities that bind BTService receive this instance's binder. The service tests below
		// build their own separate instances.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTService.class), service.onBind(null));
	}

	@Test
	public void entryOpensTheTerminal() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.format).performClick();
		// Only the class name of the next started intent is checked; the terminal activity itself
		// is not launched.
		assertEquals(DataHandledTransfer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scansConnectsSendsALineAndShowsTheAnswer() {
		BluetoothDevice device = bt.getRemoteDevice("11:22:33:44:55:66");
		shadowOf(device).setName("UART-1");
		DataHandledTransfer term = Robolectric.buildActivity(DataHandledTransfer.class).setup().get();
		ListView list = term.findViewById(R.id.list);

		term.findViewById(R.id.connect).performClick(); // "search"
		idle();
		// Every registered callback gets the same result, so the check does not depend on how many
		// scans the search click started.
		for (ScanCallback cb : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) {
			cb.onScanResult(1, new ScanResult(device, null, -50, 0));
		}
		idle();
		// The device is expected at list position 1, with its name wrapped in newlines.
		assertEquals("\nUART-1\n", list.getAdapter().getItem(1));

		// Clicking that row makes the terminal connect, and the GATT it opens is the first one
		// recorded on the device's shadow.
		list.performItemClick(null, 1, 1);
		// the device: a Nordic UART service (RX written by the app, TX notified by the device)
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService uart = new BluetoothGattService(BTService.UART_BASE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BTService.RX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BTService.TX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(BTService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(rx);
		uart.addCharacteristic(tx);
		// The service is added before the connection is reported, so any service discovery that
		// follows the connection finds the UART service.
		shadowOf(gatt).addDiscoverableService(uart);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		assertEquals("已连接到设备: UART-1", ((TextView) term.findViewById(R.id.info)).getText().toString());

		// 25 characters and the "\n" of ANSI mode go out as 20 + 6
		((EditText) term.findViewById(R.id.cmd)).setText("read sensor 1 temperature");
		term.findViewById(R.id.send).performClick();
		// The latest write holds characters 20 to 25 of "read sensor 1 temperature\n", which are
		// "ature\n". The first 20-byte chunk went out before it and is not checked.
		assertEquals("ature\n", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));

		// the answer comes in two notifications, its colour tag cut between them
		notify(gatt, tx, "T=\u001b[9");
		notify(gatt, tx, "1m23.5\u001b[0m C\n");
		idle();
		// Once the two notifications are joined, both escape sequences must be gone and the
		// newline must end the row.
		assertEquals("T=23.5 C", list.getAdapter().getItem(list.getCount() - 1));
		// a tag opened on one line, the next tag on the following line
		notify(gatt, tx, "\u001b[91mA\nB\u001b[0m\n");
		idle();
		// Only the last row is checked. Its closing tag stays in the text because the tag it
		// closes was on the previous line.
		assertEquals("B\u001b[0m", list.getAdapter().getItem(list.getCount() - 1));
	}

	@Test
	public void serviceWithoutConnectionUartServiceOrRadio() throws Exception {
		BTService service = Robolectric.buildService(BTService.class).create().get();
		// write must fail while no connection exists.
		assertFalse(service.write("x"));
		// a device without the UART service; GATT callbacks come on a thread without a Looper
		BluetoothDevice device = bt.getRemoteDevice("11:22:33:44:55:66");
		service.connect(device, false, null);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// get waits until the callback has finished on the other thread. idle then runs what that
		// callback posted to the main looper, where the toast appears.
		FutureTask<Void> discovered = new FutureTask<>(() -> shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS), null);
		new Thread(discovered).start();
		discovered.get();
		idle();
		assertEquals("Rx Service not found!", ShadowToast.getTextOfLatestToast());
		// Bluetooth switched off, with no BLE-only scanning either
		shadowOf(bt).setEnabled(false);
		shadowOf(bt).setBleScanAlwaysAvailable(false);
		// With both radios off, startLeScan must return false.
		assertFalse(service.startLeScan(10000));
	}

	@Test
	public void serviceStopsItsScansAndClosesItsConnections() {
		ServiceController<BTService> controller = Robolectric.buildService(BTService.class).create();
		BTService service = controller.get();
		// a second search while the first runs, then stop
		service.startLeScan(10000);
		service.startLeScan(10000);
		service.stopLeScan();
		// The list is empty after a single stop, which shows that the second start left no
		// callback from the first scan registered.
		assertTrue(shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		// a second device without disconnecting the first
		BluetoothDevice first = bt.getRemoteDevice("11:22:33:44:55:66"), second = bt.getRemoteDevice("11:22:33:44:55:77");
		service.connect(first, false, null);
		service.connect(second, false, null);
		// Connecting to another device must close the GATT of the first one.
		assertTrue(shadowOf(shadowOf(first).getBluetoothGatts().get(0)).isClosed());
		// the service goes while scanning and connected
		service.startLeScan(10000);
		controller.destroy();
		// Destroying the service must stop the running scan and close the GATT that is still open.
		assertTrue(shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		assertTrue(shadowOf(shadowOf(second).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void backTwiceExits() {
		DataHandledTransfer term = Robolectric.buildActivity(DataHandledTransfer.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The two presses are sent back to back with no clock advance between them; the first only
		// warns.
		term.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出工作台", ShadowToast.getTextOfLatestToast());
		assertFalse(term.isFinishing());
		term.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(term.isFinishing());
	}

	/**
	 * Sets the characteristic value and calls onCharacteristicChanged directly on the test thread,
	 * as a notification would arrive. Callers then call idle to run any work that was posted.
	 */
	private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic tx, String text) {
		byte[] value = text.getBytes(StandardCharsets.UTF_8);
		tx.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, value);
	}

	private static void idle() {
		// Runs every task queued on the main looper, including those posted from scan and GATT
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
