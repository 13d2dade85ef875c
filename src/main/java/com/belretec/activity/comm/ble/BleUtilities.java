/*
 * Wraps the Android Bluetooth and location system services in static helpers that check BLE
 * support and state, fetch the adapter, list bonded and GATT devices, and read the enable delay.
 * isBleEnabled and getBondedDevices both go through getAdapter and treat a null adapter as nothing
 * available rather than as an error. Each call builds its results fresh, and no state is kept
 * between calls.
 */
package com.belretec.activity.comm.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BleUtilities
{
	private BleUtilities()
	{
		// prohibit instantiation
	}

	/**
	 * Returns null when the device lacks the BLE feature or the Bluetooth system service is
	 * unavailable, so callers must check the result.
	 */
	public static BluetoothAdapter getAdapter(Context context)
	{
		BluetoothAdapter adapter = null;
		if (isBleSupported(context))
		{
			// BluetoothManager exists only from API 18, so API 17 and earlier fall back to the
			// static default adapter.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				adapter = BluetoothAdapter.getDefaultAdapter();
			}
			else
			{
				final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager != null)
				{
					adapter = bluetoothManager.getAdapter();
				}
			}
		}
		return adapter;
	}

	public static boolean isBleSupported(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Below Android M this always reports true; from M on it reports false only when both the GPS
	 * and network providers are off, so either one alone is enough.
	 */
	public static boolean isLocationEnabled(Context context)
	{
		// Location services are only checked on Android M and later
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
					!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isBleEnabled(Context context)
	{
		boolean enabled = false;
		if (BleUtilities.isBleSupported(context))
		{
			// The adapter may be null, so check before use.
			BluetoothAdapter adapter = BleUtilities.getAdapter(context);
			if (adapter != null)
			{
				enabled = adapter.isEnabled();
			}
		}
		return enabled;
	}

	/**
	 * Add the bonded devices reported by the adapter to the given list.
	 *
	 * @param list - the list to which add items
	 * @return the given list, or null if it was null
	 */
	public static List<BleScanResult> getBondedDevices(List<BleScanResult> list, @NonNull Context context)
	{
		// Returns the caller's own list with bonded devices appended, or null for a null list; a
		// missing adapter or an empty bonded set leaves the list unchanged.
		List<BleScanResult> scanResults = list;
		if (list != null)
		{
			BluetoothAdapter adapter = BleUtilities.getAdapter(context);
			if (adapter != null)
			{
				// One builder serves every device, and each pass sets the device, name and
				// timestamp again, so no value carries over from the previous device.
				BleScanResult.Builder builder = new BleScanResult.Builder();
				// Get a list of devices that have previously been "bonded" or paired
				Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

				// Loop through paired devices
				for(BluetoothDevice device : pairedDevices)
				{
					// The timestamp is the current monotonic nanoTime, not the time of an actual
					// scan.
					BleScanResult bleScanResult = builder.setBluetoothDevice(device)
						.setDeviceName(device.getName())
						.setScanTimeStampNanos(System.nanoTime()).build();
					list.add(bleScanResult);
				}
			}
		}
		else
			scanResults = null;
		return scanResults;
	}

	public static int getBleEnableDelaySeconds(Context context)
	{
		// The default of 15 seconds applies whenever the integer resource is not defined.
		int delay = 15;
		try
		{
			Resources resources = context.getResources();
			delay = resources.getInteger(R.integer.bluetooth_enable_delay_sec);
		}
		catch (android.content.res.Resources.NotFoundException e)
		{
			// Resource missing, keep the default delay.
		}
		return delay;
	}

	/**
	 * Pairs a device with the profile it was found under and its connection state, as
	 * getAllDevices produces them.
	 */
	public static class BleConnectionInfo
	{
		private final BluetoothDevice	_device;
		private final int 				_profile;
		private final int 				_state;

		public BleConnectionInfo(BluetoothDevice device, int profile, int state)
		{
			_device = device;
			_profile = profile;
			_state = state;
		}

		public BluetoothDevice getDevice()
		{
			return _device;
		}

		public int getProfile()
		{
			return _profile;
		}

		public int getState()
		{
			return _state;
		}

		@Override
		public String toString()
		{
			return "BleConnectionInfo{" +
				"_device=" + _device +
				", _profile=" + _profile +
				", _state=" + _state +
				'}';
		}
	}

	public static List<BleConnectionInfo> getAllDevices(Context context)
	{
		// Each profile is queried separately, so a device known to both GATT and GATT_SERVER
		// appears twice, once per profile.
		int[] SUPPORTED_PROFILES = {BluetoothProfile.GATT, BluetoothProfile.GATT_SERVER};
		// Passing all four states makes the query return every device the profile knows, whatever
		// its state.
		int[] CONNECTION_STATES  = {BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING,
				BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED};

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		List<BleConnectionInfo> connectionInfoList = new ArrayList<>();
		List<BluetoothDevice> devices;
		for (int profile : SUPPORTED_PROFILES)
		{
			devices = bluetoothManager.getDevicesMatchingConnectionStates(profile, CONNECTION_STATES);
			for (BluetoothDevice device : devices)
			{
				// The state is read again for each device and profile, so the stored value is the
				// state at that moment.
				int state = bluetoothManager.getConnectionState(device, profile);
				connectionInfoList.add(new BleConnectionInfo(device, profile, state));
			}
		}
		return connectionInfoList;
	}
}
