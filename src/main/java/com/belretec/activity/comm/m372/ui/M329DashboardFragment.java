/*
 * Shows the watch's three clock dials inside the app, fed by the same M329WidgetState the widgets
 * use. Database callbacks deliver the overview, possibly before the view exists, so it is stored
 * and applied in onCreateView; once a view exists it becomes widget state, decides whether the
 * seconds dial shows and fills the Binder. The Binder is the data-binding model holding one time
 * and zone name per dial. updateTimes refreshes it from the current clock on resume and on each
 * tick from a receiver registered between onStart and onStop.
 */
package com.belretec.activity.comm.m372.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.comm.m372.BR;
import com.belretec.activity.comm.m372.databinding.FragmentM329DashboardBinding;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.DisplayTimeZone;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import timber.log.Timber;

public class M329DashboardFragment
    extends Fragment
    implements ActivityDatabaseConsumer
{
    //----------------------------------------------------------------------
    // Public static nested types
    //----------------------------------------------------------------------

    public static class Binder
        extends BaseObservable
    {
        public static final int NUM_DIALS = 3;        // 0 = main, 1 = sub, 2 = second
        public static final int MAIN_DIAL = 0;
        public static final int SUB_DIAL = 1;
        public static final int SECONDS_DIAL = 2;

        /**
         * Indexed by MAIN_DIAL, SUB_DIAL and SECONDS_DIAL; entries stay null until a zone is known
         * for that dial.
         */
        private final CanonicalTime[] _times;
        private final CharSequence[] _displayNames;
        private boolean _showSecondHand;

        public Binder()
        {
            _times = new CanonicalTime[NUM_DIALS];
            _displayNames = new String[NUM_DIALS];
        }

        @Bindable
        public boolean isShowSecondHand()
        {
            return _showSecondHand;
        }

        public void setShowSecondHand(boolean showSecondHand)
        {
            _showSecondHand = showSecondHand;
            // Only showSecondHand depends on this field, so a single property is notified.
            notifyPropertyChanged(BR.showSecondHand);
        }

        @Bindable
        public CanonicalTime[] getDialTimes()
        {
            return _times;
        }

        /**
         * Out-of-range dial numbers return null instead of throwing.
         */
        public CanonicalTime getDialTime(int dial)
        {
            CanonicalTime time = null;

            if(dial >= 0 && dial < NUM_DIALS)
                time = _times[dial];

            return(time);
        }

        public void setDialTime(int dial, CanonicalTime time)
        {
            if(dial >= 0 && dial < NUM_DIALS)
            {
                _times[dial] = time;
                // notifyChange refreshes every binding, because the array getter, the three
                // per-dial getters and the angle methods all read _times.
                notifyChange();
            }
        }

        public CharSequence getZoneDisplayName(int dial)
        {
            CharSequence displayName = null;

            if(dial >= 0 && dial < NUM_DIALS)
                displayName = _displayNames[dial];

            return(displayName);
        }

        public void setZoneDisplayName(int dial, CharSequence displayName)
        {
            if(dial >= 0 && dial < NUM_DIALS)
            {
                _displayNames[dial] = displayName;
                notifyChange();
            }
        }

        /**
         * Unlike the indexed accessors these have no range check, relying on the fixed constants
         * being in range.
         */
        @Bindable
        public CanonicalTime getMainDialTime() { return(_times[MAIN_DIAL]); }

        @Bindable
        public CanonicalTime getSubDialTime() { return(_times[SUB_DIAL]); }

        @Bindable
        public CanonicalTime getSecondsTime() { return(_times[SECONDS_DIAL]); }

        /**
         * Returns 0 for an unknown dial or a dial with no time yet, so bound hands point straight
         * up before data arrives; e.g. 6:15 on a 12-hour dial gives 360 × 6.25 / 12 = 187.5
         * degrees.
         */
        public float hourDegrees(int dial, boolean is24Hr)
        {
            float degrees = 0.0f;

            if(dial >= 0 && dial < NUM_DIALS)
            {
                CanonicalTime time = _times[dial];

                if(time != null)
                {
                    Calendar cal = time.getCalendar();
                    float hr = cal.get(is24Hr ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
                    degrees = (360.0f * (hr + ((float)cal.get(Calendar.MINUTE) / 60.0f))) / (is24Hr ? 24.0f : 12.0f);
                }
            }

            return(degrees);
        }

        /**
         * Same zero fallback; 20 minutes gives 360 × 20 / 60 = 120 degrees.
         */
        public float minDegrees(int dial)
        {
            float degrees = 0.0f;

            if(dial >= 0 && dial < NUM_DIALS)
            {
                CanonicalTime time = _times[dial];

                if(time != null)
                {
                    degrees = 360.0f * ((float)time.getCalendar().get(Calendar.MINUTE) / 60.0f);
                }
            }

            return(degrees);
        }
    }

    //----------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------

    private WatchID _watchID;
    private FragmentM329DashboardBinding _binding;
    /**
     * Created in onCreateView, so it is null until the view exists; callers reach it only after a
     * _binding check or right after it is created.
     */
    private Binder _binder;
    private Formatter _formatter;
    private ClockTickReceiver _clockTickReceiver;

    /**
     * Derived from the latest overview; updateTimes draws nothing while it is null.
     */
    private M329WidgetState _widgetState;
    /**
     * Kept so an overview delivered before onCreateView can be applied once the binding exists.
     */
    private ActivityDataOverview _activityDataOverview;

    //----------------------------------------------------------------------
    // Public static methods
    //----------------------------------------------------------------------

    public static M329DashboardFragment createInstance(WatchID watchID)
    {
        Bundle args = new Bundle();

        // The key must match the one onCreate reads.
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        M329DashboardFragment frag = new M329DashboardFragment();
        frag.setArguments(args);

        return(frag);
    }
    
    //----------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Expects the bundle set by createInstance; a fragment built any other way has no
        // arguments here.
        _watchID = args.getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
        _clockTickReceiver = new ClockTickReceiver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _binding = FragmentM329DashboardBinding.inflate(inflater, container, false);
        _binding.setFormatter(_formatter);

        _binder = new Binder();
        _binding.setBinder(_binder);

        // Might get database callback before onCreateView, so pass what is available
        if(_activityDataOverview != null)
            setFromWatchParameters(_activityDataOverview);

        return(_binding.getRoot());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Set clock receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered in onStart and removed in onStop, so ticks are handled only while the
        // fragment is started; the time tick reaches only receivers registered at runtime.
        getContext().registerReceiver(_clockTickReceiver, filter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Catches up the time that passed while no ticks were being received.
        updateTimes();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        getContext().unregisterReceiver(_clockTickReceiver);
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview)
    {
        Timber.i("DB Connected");

        // Stored even without a view, for onCreateView to apply later.
        _activityDataOverview = overview;
        if(_binding != null) {
            setFromWatchParameters(overview);
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String msg, int errorCode)
    {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] changeTypes)
    {
        Timber.i("db Changed");

        _activityDataOverview = overview;
        if(_binding != null) {
            setFromWatchParameters(overview);
        }
    }

    private void setFromWatchParameters(ActivityDataOverview overview)
    {
        _widgetState = M329WidgetState.createFromOverview(overview);
        // If the state has no usable data, the binder keeps whatever it last showed.
        if(_widgetState != null && _widgetState.isDataAvailable()) {
            // The seconds dial shows only when the state has a zone for it.
            _binder.setShowSecondHand(_widgetState.getTimeZone(M329WidgetState.SECONDS_ZONE) != null);
            updateTimes();
        }
    }

    private void updateTimes()
    {
        if(_widgetState != null && _binding != null)
        {
            long currentTime = System.currentTimeMillis();

            // The zone index is used directly as the dial index, so the state's zone order must
            // match the Binder's dial constants; indices beyond NUM_DIALS are ignored by the
            // Binder.
            for(int i = 0; i < _widgetState.getNumTimeZones(); i++)
            {
                DisplayTimeZone zoneTx = _widgetState.getTimeZone(i);
                if(zoneTx != null)
                {
                    // One timestamp for all dials so they agree on the instant.
                    CanonicalTime time = CanonicalTime.createInstance(currentTime, zoneTx.getTimeZone());
                    _binder.setDialTime(i, time);
                    _binder.setZoneDisplayName(i, zoneTx.getDisplayName());
                }
            }
        }
    }

    //----------------------------------------------------------------------
    // Nested types
    //----------------------------------------------------------------------
    
    private static final class ClockTickReceiver
        extends BroadcastReceiver
    {
        private final WeakReference<M329DashboardFragment> _fragRef;

        public ClockTickReceiver(M329DashboardFragment fragment)
        {
            // A weak reference lets the fragment be garbage-collected even while this receiver is
            // still reachable.
            _fragRef = new WeakReference<M329DashboardFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // updateTimes itself also checks that the binding and state exist.
            if(_fragRef.get() != null) {
                _fragRef.get().updateTimes();
            }
        }
    }

}
