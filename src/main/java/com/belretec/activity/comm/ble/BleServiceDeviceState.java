/*
 * Holds an immutable snapshot of one BLE device as the service tracks it: its latest scan result,
 * a working flag, a scan filter mask and a count of scans received. Instances are built through
 * the nested Builder, whose setters are package-private, and travel between components as a
 * Parcelable. The id, address and name getters all read the stored scan result, so a state built
 * without one throws a NullPointerException on those calls.
 */
package com.belretec.activity.comm.ble;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.utilities.ParcelUtilities;

public class BleServiceDeviceState implements Parcelable
{
	// device information
	private final BleScanResult		_lastScanResult;

	// state related stuff
	private final boolean			_working;
	private final int				_scanFilterMask;
	private final int				_numScansReceived;

	public long getId()
	{
		// The id is the MAC address packed into a long, so two states for the same device share an
		// id.
		return _lastScanResult.getMacAddress().asLong();
	}

	public BleScanResult getLastScanResult()
	{
		return _lastScanResult;
	}

	public int getScanFilterMask()
	{
		return _scanFilterMask;
	}

	public int getNumScansReceived()
	{
		return _numScansReceived;
	}

	public MacAddress getMacAddress()
	{
		return _lastScanResult.getMacAddress();
	}

	public String getDeviceName()
	{
		return _lastScanResult.getDeviceName();
	}

	public String getDeviceAddress()
	{
		return _lastScanResult.getMacAddress().toString();
	}

	public boolean isWorking()
	{
		return _working;
	}

	protected BleServiceDeviceState(Builder builder)
	{
		_lastScanResult = builder._bleLastScanResult;
		_working = builder._working;
		_scanFilterMask = builder._scanFilterMask;
		_numScansReceived = builder._numScansReceived;
	}

	/**
	 * Fields left unset keep Java defaults (null scan result, false, 0, 0), and each build call
	 * copies the current values into a new state, so one builder can produce several states.
	 */
	public static class Builder
	{
		private BleScanResult	_bleLastScanResult;
		private boolean			_working;
		private int				_scanFilterMask;
		private int				_numScansReceived;

		Builder setBleLastScanResult(BleScanResult bleLastScanResult)
		{
			_bleLastScanResult = bleLastScanResult;
			return this;
		}

		Builder setScanFilterMask(int scanFilterMask)
		{
			_scanFilterMask = scanFilterMask;
			return this;
		}

		Builder setNumScansReceived(int numScansReceived)
		{
			_numScansReceived = numScansReceived;
			return this;
		}

		Builder setWorking(boolean working)
		{
			_working = working;
			return this;
		}

		public BleServiceDeviceState build()
		{
			return new BleServiceDeviceState(this);
		}
	}

	// Parcelable boiler plate

	protected BleServiceDeviceState(Parcel in)
	{
		// Reads must follow the exact order and types written in writeToParcel (scan result,
		// working flag, filter mask, scan count), because any mismatch shifts every later field.
		_lastScanResult = ParcelUtilities.readParcelable(in, BleScanResult.CREATOR);
		// Boolean.TRUE.equals turns a null from readBoolean into false instead of failing on
		// unboxing.
		_working = Boolean.TRUE.equals(ParcelUtilities.readBoolean(in));
		_scanFilterMask = in.readInt();
		_numScansReceived = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags)
	{
		// Keep this order in step with the Parcel constructor.
		ParcelUtilities.writeParcelable(dest, flags, _lastScanResult);
		ParcelUtilities.writeBoolean(dest, _working);
		dest.writeInt(_scanFilterMask);
		dest.writeInt(_numScansReceived);
	}

	public static final Creator<BleServiceDeviceState> CREATOR = new Creator<BleServiceDeviceState>()
	{
		@Override
		public BleServiceDeviceState createFromParcel(Parcel in)
		{
			return new BleServiceDeviceState(in);
		}

		@Override
		public BleServiceDeviceState[] newArray(int size)
		{
			return new BleServiceDeviceState[size];
		}
	};

	@Override
	public String toString()
	{
		return "BleServiceDeviceState{" +
				"_lastScanResult=" + _lastScanResult +
				", _scanFilterMask=" + _scanFilterMask +
				", _numScansReceived=" + _numScansReceived +
				", _working=" + _working +
			"}";
	}
}
