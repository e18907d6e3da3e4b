// A stand-in for the 18+ skin-care mirror (the Bluetooth LE device), answering the app on Robolectric's Bluetooth shadows.
package com.jalnevo.xiaoxi.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.syretix.mirror.ble.gatt.BleGattConstants;
import com.syretix.mirror.ble.gatt.BleGattServices;
import com.syretix.mirror.ble.gatt.BleGattCharacteristics;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The mirror as the phone meets it: it advertises as "YNF" once a second while nothing is connected,
 * accepts a GATT connection and answers the frames the SDK writes (BB type length body; it drops a frame
 * whose length is not its body's):
 * 0B bind -> 1B; 01 date -> 11; 02 history -> its records (03) then 05, dropped once the app confirms with 15;
 * 0A version -> 1A "v.vvv". Live readings go out as 04. Firmware comes over the OTA service as
 * the header comment of com.syretix.mirror.ble.ota.OtaManager describes.
 */
public class StandInMirror implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor, Runnable {

	public static final int T_ZONE = 1, CHEEK = 2, PERIOCULAR = 3;
	/** one connection interval: the time a notification takes to reach the phone */
	static final int INTERVAL_MS = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final List<byte[]> history = new ArrayList<byte[]>();
	private int unconfirmed;
	private boolean on = true;
	private int version;
	private byte[] firmware = new byte[0];
	private byte[] incoming;

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify, otaIdentify, otaBlock;

	/** Turns the phone's Bluetooth LE on and puts a mirror with this address and firmware version (x1000) in reach. */
	public static StandInMirror switchOn(Context context, String mac, int version) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		return new StandInMirror(adapter, mac, version);
	}

	private StandInMirror(BluetoothAdapter adapter, String mac, int version) {
		this.adapter = adapter;
		this.version = version;
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setGattConnectionInterceptor(this);
		handler.post(this);
	}

	/** A measurement stored in the mirror, sent with the next history sync. */
	public void record(int position, long time, int water, int oil, int temp, int humiture, int uv) {
		history.add(reading(position, time, water, oil, temp, humiture, uv));
	}

	/** Measurements stored without temperature, humidity and UV: sent in one history frame, 10 bytes each. */
	public void record(int position, int water, int oil, long... times) {
		byte[] body = new byte[10 * times.length];
		for (int i = 0; i < times.length; i++) {
			System.arraycopy(reading(position, times[i], water, oil, 0, 0, 0), 0, body, 10 * i, 10);
		}
		history.add(body);
	}

	/** A measurement taken now, sent to the connected app as a live reading. */
	public void measure(int position, long time, int water, int oil, int temp, int humiture, int uv) {
		send(notify, frame(0x04, reading(position, time, water, oil, temp, humiture, uv)));
	}

	/** The mirror goes away: the link drops and it no longer advertises. */
	public void leave() {
		on = false;
		handler.removeCallbacks(this);
		final BluetoothGatt lost = gatt;
		final BluetoothGattCallback callback = app;
		gatt = null;
		if (lost != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onConnectionStateChange(lost, 8, BluetoothProfile.STATE_DISCONNECTED);
				}
			});
		}
	}

	/** true while a firmware image is coming in */
	public boolean updating() {
		return incoming != null;
	}

	public byte[] firmware() {
		return firmware;
	}

	public String version() {
		return version / 1000 + "." + String.format("%03d", version % 1000);
	}

	/** Advertising: once a second to every running LE scan, while no app holds the link. */
	@Override
	public void run() {
		if (gatt != null && shadowOf(gatt).isClosed()) {
			gatt = null;
		}
		if (gatt == null) {
			byte[] record = { 2, 0x01, 0x06, 4, 0x09, 'Y', 'N', 'F' };
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
				scan.onLeScan(device, -60, record);
			}
		}
		handler.postDelayed(this, 1000);
	}

	@Override
	public void onNewGattConnection(final BluetoothGatt connection) {
		if (!on) {
			return;
		}
		BluetoothGattService message = new BluetoothGattService(BleGattServices.MESSAGE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		message.addCharacteristic(new BluetoothGattCharacteristic(BleGattCharacteristics.MESSAGE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = notifying(message, BleGattCharacteristics.MESSAGE_NOTIFY);
		BluetoothGattService ota = new BluetoothGattService(BleGattServices.OTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		otaIdentify = notifying(ota, BleGattCharacteristics.DATA_MESSAGE);
		otaBlock = notifying(ota, BleGattCharacteristics.DATA_REQUEST);
		shadowOf(connection).addDiscoverableService(message);
		shadowOf(connection).addDiscoverableService(ota);
		for (BluetoothGattCharacteristic ch : new BluetoothGattCharacteristic[] { notify, otaIdentify, otaBlock }) {
			shadowOf(connection).allowCharacteristicNotification(ch);
		}
		gatt = connection;
		app = shadowOf(connection).getGattCallback();
		shadowOf(connection).setGattCallback(new Link(app));
		final BluetoothGattCallback callback = app;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onConnectionStateChange(connection, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
			}
		});
	}

	private static BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(BleGattConstants.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(ch);
		return ch;
	}

	/** What the app wrote to one of the mirror's characteristics. */
	private void received(UUID uuid, byte[] data) {
		if (uuid.equals(BleGattCharacteristics.MESSAGE_WRITE) && data.length >= 3 && data[0] == (byte) 0xBB && (data[2] & 0xFF) == data.length - 3) {
			switch (data[1]) {
			case 0x0B:
				send(notify, frame(0x1B, new byte[0]));
				break;
			case 0x01:
				send(notify, frame(0x11, new byte[0]));
				break;
			case 0x02:
				unconfirmed = history.size();
				for (byte[] body : history) {
					send(notify, frame(0x03, body));
				}
				send(notify, frame(0x05, new byte[0]));
				break;
			case 0x15:
				history.subList(0, unconfirmed).clear();
				unconfirmed = 0;
				break;
			case 0x0A:
				send(notify, frame(0x1A, version().getBytes(Charset.forName("US-ASCII"))));
				break;
			default:
				break;
			}
		} else if (uuid.equals(BleGattCharacteristics.DATA_MESSAGE) && data.length >= 6) {
			incoming = new byte[((data[2] & 0xFF) << 24) | ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF)];
			send(otaIdentify, new byte[] { 0x01, 0, 0 });
		} else if (uuid.equals(BleGattCharacteristics.DATA_REQUEST) && incoming != null && data.length > 2) {
			int block = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
			System.arraycopy(data, 2, incoming, block * 16, Math.min(data.length - 2, incoming.length - block * 16));
			int next = block + 1;
			if (next * 16 < incoming.length) {
				send(otaBlock, new byte[] { 0x01, (byte) (next >> 8), (byte) next });
			} else {
				firmware = incoming;
				incoming = null;
				version = ((firmware[0] & 0xFF) << 8) | (firmware[1] & 0xFF);
				send(otaBlock, new byte[] { 0x02, firmware[0], firmware[1] });
			}
		}
	}

	private void send(final BluetoothGattCharacteristic ch, final byte[] value) {
		final BluetoothGatt link = gatt;
		if (link == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (link == gatt) {
					ch.setValue(value);
					app.onCharacteristicChanged(link, ch);
				}
			}
		}, INTERVAL_MS);
	}

	private static byte[] frame(int type, byte[] body) {
		byte[] frame = new byte[3 + body.length];
		frame[0] = (byte) 0xBB;
		frame[1] = (byte) type;
		frame[2] = (byte) body.length;
		System.arraycopy(body, 0, frame, 3, body.length);
		return frame;
	}

	/** position, time yyyy(2) MM dd HH mm ss in UTC, water, oil, temperature, humidity, UV */
	private static byte[] reading(int position, long time, int water, int oil, int temp, int humiture, int uv) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(time);
		int year = c.get(Calendar.YEAR);
		return new byte[] { (byte) position, (byte) (year >> 8), (byte) year, (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND), (byte) water, (byte) oil, (byte) temp, (byte) humiture, (byte) uv };
	}

	/** Sees what the app writes (before the app's own callback moves its queue on). */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			received(ch.getUuid(), Arrays.copyOf(ch.getValue(), ch.getValue().length));
			app.onCharacteristicWrite(g, ch, status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
		}
	}
}
