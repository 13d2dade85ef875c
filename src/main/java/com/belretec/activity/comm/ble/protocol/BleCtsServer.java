/*
 * Runs a local GATT server offering the Bluetooth Current Time Service, so a connected device can
 * read the phone's clock and time zone. startServer opens the server once, returning true also
 * when it is already open, and installs the service built by initTimeServer; stopServer closes it
 * and clears the reference that isRunning checks. Read requests arrive on _serverCallback, which
 * answers from getTime and getLocalInfo, each computing its bytes fresh from the default calendar
 * and time zone.
 */
package com.belretec.activity.comm.ble.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.belretec.activity.comm.ble.BleUtilities;
import com.belretec.activity.time.TimeUtilities;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

@SuppressWarnings("HardCodedStringLiteral")
public class BleCtsServer {
	private static final String LOG_TAG = BleCtsServer.class.getSimpleName();

	private final Context _context;
	private BluetoothGattServer _gattServer;

	public BleCtsServer(Context context) {
		_context = context;
	}

	public boolean startServer() {
		boolean running = true;
		// A server that is already open is left as is and reported as running.
		if (_gattServer == null) {
			if (!BleUtilities.isBleEnabled(_context)) {
				running = false;
			} else {
				BluetoothManager bluetoothManager = (BluetoothManager) _context.getSystemService(Context.BLUETOOTH_SERVICE);
				// openGattServer may return null; initTimeServer then returns false, so
				// startServer reports failure.
				_gattServer = bluetoothManager.openGattServer(_context, _serverCallback);
				if (!initTimeServer(_gattServer)) {
					if (_gattServer != null) {
						_gattServer.close();
					}
					running = false;
				}else {
					Log.e(LOG_TAG, "CTS Server started");
				}
			}
		}
		return running;
	}

	public void stopServer() {
		if (_gattServer != null) {
			Log.e(LOG_TAG, "CTS Server stopped");
			_gattServer.close();
			_gattServer = null;
		}
	}

	public boolean isRunning() {
		return _gattServer != null;
	}

	private boolean initTimeServer(BluetoothGattServer gattServer) {
		boolean running = false;
		if (gattServer != null) {
			// Builds a primary service with two characteristics: Current Time, readable and
			// notifiable, carrying a client configuration descriptor that a client writes to
			// subscribe, and Local Time Information, read-only.
			BluetoothGattService currentTimeService = new BluetoothGattService(CTSProfile.CURRENT_TIME_SERVICE.getUuid(),
					BluetoothGattService.SERVICE_TYPE_PRIMARY);

			BluetoothGattCharacteristic timeCharacteristic = new BluetoothGattCharacteristic(CTSProfile.CURRENT_TIME_CHARACTERISTIC.getUuid(),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ);

			BluetoothGattDescriptor configDescriptor = new BluetoothGattDescriptor(
					CTSProfile.CLIENT_CHARACTERISTIC_CONFIGURATION.getUuid(),
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

			timeCharacteristic.addDescriptor(configDescriptor);
			currentTimeService.addCharacteristic(timeCharacteristic);

			BluetoothGattCharacteristic localTimeInfo = new BluetoothGattCharacteristic(CTSProfile.LOCAL_TIME_INFO_CHARACTERISTIC.getUuid(),
					BluetoothGattCharacteristic.PROPERTY_READ,
					BluetoothGattCharacteristic.PERMISSION_READ);
			currentTimeService.addCharacteristic(localTimeInfo);
			gattServer.addService(currentTimeService);
			// running reflects only that gattServer was non-null; the return value of addService
			// is not consulted.
			running = true;
		}

		return running;
	}

	private final BluetoothGattServerCallback _serverCallback = new BluetoothGattServerCallback() {
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			Log.i(LOG_TAG, "onConnectionStateChange, dev=" + device + " status=" + status + "  newState=" + newState);
		}

		@Override
		public void onServiceAdded(int status, BluetoothGattService service) {
			super.onServiceAdded(status, service);
		}

		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
			Log.i(LOG_TAG, "onCharacteristicReadRequest, dev=" + device + " id=" + requestId + "  offset=" + offset + "  char=" + characteristic);

			// Matched by UUID; each read gets a freshly computed value, and reads of any other
			// characteristic are not answered in this handler.
			if (Objects.equals(CTSProfile.CURRENT_TIME_CHARACTERISTIC.getUuid(), characteristic.getUuid())) {
				Log.i(LOG_TAG, "Sending time");
				_gattServer.sendResponse(device,
						requestId,
						BluetoothGatt.GATT_SUCCESS,
						offset,
						getTime());
			} else if (Objects.equals(CTSProfile.LOCAL_TIME_INFO_CHARACTERISTIC.getUuid(), characteristic.getUuid())) {
				_gattServer.sendResponse(device,
						requestId,
						BluetoothGatt.GATT_SUCCESS,
						offset,
						getLocalInfo());
			}
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			Log.i(LOG_TAG, "onCharacteristicWriteRequest, device=" + device);
			super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
		}

		@Override
		public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
			Log.i(LOG_TAG, "onDescriptorReadRequest, devcie=" + device);
			super.onDescriptorReadRequest(device, requestId, offset, descriptor);
		}

		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
			// When the client asks for confirmation, answer success and echo the written bytes;
			// this is how a client enabling notifications through the configuration descriptor
			// gets its reply.
			if (responseNeeded) {
				_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
			}
		}

		@Override
		public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
			super.onExecuteWrite(device, requestId, execute);
		}

		@Override
		public void onNotificationSent(BluetoothDevice device, int status) {
			Log.i(LOG_TAG, "onNotificationSent, device=" + device);
			super.onNotificationSent(device, status);
		}

		@Override
		public void onMtuChanged(BluetoothDevice device, int mtu) {
			super.onMtuChanged(device, mtu);
		}
	};

	private byte[] getTime() {
		// Ten bytes in Current Time layout: year as two bytes low first, month, day, hour, minute,
		// second, day of week, then two zero bytes.
		byte[] exactTime = new byte[10];
		Calendar calendar = Calendar.getInstance();

		//Year, little endian
		char year = (char) calendar.get(Calendar.YEAR);
		exactTime[0] = (byte) (year & 0xFF);
		exactTime[1] = (byte) ((year >> 8) & 0xFF);
		// Calendar months start at 0, so January (0) is sent as 1.
		exactTime[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
		exactTime[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		exactTime[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		exactTime[5] = (byte) calendar.get(Calendar.MINUTE);
		exactTime[6] = (byte) calendar.get(Calendar.SECOND);
		// Calendar counts Sunday as 1, the characteristic Monday as 1 and Sunday as 7.
		exactTime[7] = (byte) (((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1);
		// Fractions of a second and the adjust-reason flags are both sent as zero.
		exactTime[8] = 0;
		exactTime[9] = 0;
		return exactTime;
	}

	private byte[] getLocalInfo() {
		byte[] localInfo = new byte[2];
		TimeZone tz = TimeZone.getDefault();
		// Offset from UTC in units of 15 minutes
		int offsetFromUtc = (int) (tz.getRawOffset() * 4 / TimeUtilities.HOUR_MILLIS);
		localInfo[0] = (byte) offsetFromUtc;

		Log.i(LOG_TAG, "tz offset=" + offsetFromUtc);

		// Second byte is the current saving in quarter hours, zero when the zone has no daylight
		// time or is outside it at this moment; a one-hour saving gives 4.
		if (tz.useDaylightTime()) {
			if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
				int dstSav = tz.getDSTSavings();
				localInfo[1] = (byte) (dstSav * 4 / TimeUtilities.HOUR_MILLIS); // 1 = 0.25 hrs.  2 = .50 hrs.  4 = 1 hour
			} else {
				localInfo[1] = 0;
			}
		} else {
			localInfo[1] = 0;
		}
		return localInfo;
	}
}
