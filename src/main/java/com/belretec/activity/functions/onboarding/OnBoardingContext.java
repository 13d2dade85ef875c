/*
 * Holds the onboarding state that the screens share and lets it be passed through a Parcel as a
 * unit. Screens read and change it through getters and setters. writeToParcel and the private
 * Parcel constructor must list the fields in the same order. The model provider crosses the parcel
 * only as its model number and is looked up again through FeatureManager on restore. The user
 * profile is not written, so a restored context has a null profile.
 */
package com.belretec.activity.functions.onboarding;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.store.ObjectParceller;
import com.belretec.activity.utilities.ParcelUtilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

public class OnBoardingContext implements Parcelable
{
	/**
	 * Restricts the Bluetooth flag to TRUE, FALSE or UNKNOWN; source retention means only tools
	 * and lint check it, and any int still passes at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ TRUE, FALSE, UNKNOWN })
	public @interface State {}

	public static final int	FALSE							= -1;
	public static final int	TRUE							= 1;
	public static final int	UNKNOWN							= 0;

	private WatchModelProvider  _modelProvider      = null;
	private WatchID             _watchID            = null;
	/**
	 * Starts as UNKNOWN (0) until a screen records whether Bluetooth was found.
	 */
	@State private	int         _blueToothAvailable = OnBoardingContext.UNKNOWN;
	private String              _lastCreatedScreen  = null;
	private WatchParameters     _watchParameters    = null;
	private UserActivityProfile _userProfile        = null;

	private boolean _upgrading = false;
	private boolean _skipSync = false;
	private boolean _forceCalibrate = false;

	public OnBoardingContext()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later read and corrupts the restored context.
	 */
	private OnBoardingContext( Parcel in)
	{
		_lastCreatedScreen = in.readString();
		_blueToothAvailable = in.readInt();
		String modelNumber = in.readString();
		// A null model number, written when no provider was set, gives a null provider again
		// instead of a lookup.
		_modelProvider = ( modelNumber != null) ? FeatureManager.getInstance().getModelProvider( modelNumber) : null;

		// Each boolean was written as one byte, 1 or 0, so any value above zero reads back as
		// true.
		_upgrading = in.readByte() > 0;
		_skipSync = in.readByte() > 0;
		_forceCalibrate = in.readByte() > 0;

		// The watch ID and parameters come last through helper readers; _userProfile is never read
		// here and stays null.
		_watchID = ParcelUtilities.readParcelable( in, WatchID.CREATOR);
		_watchParameters = ObjectParceller.readFromParcel( in, WatchParameters.class);

		Timber.w( "Un parceling, watch params=%s", _watchParameters);
	}

	public WatchModelProvider getModelProvider()
	{
		return _modelProvider;
	}

	public void setModelProvider( WatchModelProvider modelProvider)
	{
		_modelProvider = modelProvider;
	}

	public WatchID getWatchID()
	{
		return _watchID;
	}

	public void setWatchID( WatchID watchID)
	{
		_watchID = watchID;
	}

	public WatchParameters getWatchParameters()
	{
		return _watchParameters;
	}

	public void setWatchParameters( WatchParameters parameters)
	{
		_watchParameters = parameters;
	}

	public UserActivityProfile getUserProfile()
	{
		return _userProfile;
	}

	public void setUserProfile( UserActivityProfile userProfile)
	{
		_userProfile = userProfile;
	}

	public boolean isUpgrading()
	{
		return _upgrading;
	}

	public void setUpgrading( boolean upgrading)
	{
		_upgrading = upgrading;
	}

	public boolean isSkipSync()
	{
		return _skipSync;
	}

	public void setSkipSync( boolean skipSync)
	{
		_skipSync = skipSync;
	}

	public boolean isForceCalibrate()
	{
		return _forceCalibrate;
	}

	public void setForceCalibrate( boolean forceCalibrate)
	{
		_forceCalibrate = forceCalibrate;
	}

	@State
	public int getBlueToothAvailable()
	{
		return _blueToothAvailable;
	}

	public void setBlueToothAvailable( @State int blueToothAvailable)
	{
		_blueToothAvailable = blueToothAvailable;
	}

	public String getLastCreatedScreen()
	{
		return _lastCreatedScreen;
	}

	public void setLastCreatedScreen( String lastCreatedScreen)
	{
		_lastCreatedScreen = lastCreatedScreen;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Sets the field order that the Parcel constructor depends on; a new field must be added at
	 * the same position on both sides.
	 */
	@Override
	public void writeToParcel( @NonNull Parcel dest, int flags)
	{
		dest.writeString( _lastCreatedScreen);
		dest.writeInt( _blueToothAvailable);
		// Only the model number is stored because the provider object itself is rebuilt on
		// restore.
		dest.writeString( _modelProvider != null ? _modelProvider.getModelNumber() : null);

		dest.writeByte(  (byte) (_upgrading ? 1 : 0));
		dest.writeByte(  (byte) (_skipSync ? 1 : 0));
		dest.writeByte(  (byte) (_forceCalibrate ? 1 : 0));

		ParcelUtilities.writeParcelable( dest, flags, _watchID);
		ObjectParceller.writeToParcel( dest, flags, _watchParameters);

		Timber.w( "parcelled, watch params=%s", _watchParameters);
	}

	/**
	 * Parcelable requires this static CREATOR; createFromParcel hands the parcel to the private
	 * constructor.
	 */
	public static final Creator<OnBoardingContext> CREATOR = new Creator<OnBoardingContext>()
	{
		@Override
		public OnBoardingContext createFromParcel( Parcel in)
		{
			return new OnBoardingContext( in);
		}

		@Override
		public OnBoardingContext[] newArray( int size)
		{
			return new OnBoardingContext[ size];
		}
	};

	@Override
	public String toString()
	{
		return "OnBoardingContext{" +
			"_modelProvider=" + _modelProvider +
			", _watchID=" + _watchID +
			", _blueToothAvailable=" + _blueToothAvailable +
			", _lastCreatedScreen='" + _lastCreatedScreen + '\'' +
			", _watchParameters=" + _watchParameters +
			", _userProfile=" + _userProfile +
			", _upgrading=" + _upgrading +
			", _skipSync=" + _skipSync +
			", _forceCalibrate=" + _forceCalibrate +
			'}';
	}
}
