/*
 * Shows a countdown timer's state as this preference's summary. While a fire time is set and at
 * most one second past, it shows the remaining hh:mm:ss in green and re-renders it with a runnable
 * posted to the main looper. Otherwise it shows the selected hours and minutes. The state is read
 * from shared preferences at construction and on attach, and reloaded whenever the timer-state key
 * changes. The change listener is registered in init and onAttached; onDetached and
 * onPrepareForRemoval unregister it and cancel any pending tick.
 */
package com.belretec.activity.comm.m372.settings.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.CountdownTimerState;
import com.belretec.activity.time.CanonicalTime;

import java.util.Locale;

/**
 * A {@link Preference} that displays the selected countdown time, or the
 * remaining time while the countdown is running.
 * 
 * Reads the state from the {@link CountdownTimerState} stored in the shared preferences.
 */
@SuppressWarnings("unused")
public class CountdownTimerPreference extends Preference {
    @SuppressWarnings("unused")
    private final static String LOG_TAG = CountdownTimerPreference.class.getSimpleName();

    @SuppressLint("NewApi")
    public CountdownTimerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);

    }

    @SuppressLint("NewApi")
    public CountdownTimerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CountdownTimerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountdownTimerPreference(Context context) {
        super(context);
        init(context, null);
    }
    
    /**
     * Resource-backed key of the timer state; the change listener compares each changed key
     * against it.
     */
    private String _timerStateKey;
    /**
     * Bound to the main looper, so the ticking runnable and its summary updates run on the UI
     * thread.
     */
    private Handler _mainLoopHandler;

    protected void init(Context context, AttributeSet attrs){
        _timerStateKey = context.getString(R.string.pref_key_countdown_timer_state);
        _mainLoopHandler = new Handler(Looper.getMainLooper());
        
        // The preference stores no value of its own; it only displays state kept under the
        // timer-state key.
        setPersistent(false);
        setLayoutResource(com.belretec.activity.R.layout.preference_user_profile_item_setting);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays registered until onDetached or onPrepareForRemoval unregisters it.
        sharedPrefs.registerOnSharedPreferenceChangeListener(_preferenceChangeListener);

        _timerState = CountdownTimerState.readFromPrefs(context);

        setSummaryFromTimerState(_timerState);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPrefs.registerOnSharedPreferenceChangeListener(_preferenceChangeListener);
        _timerState = CountdownTimerState.readFromPrefs(getContext());
        setSummaryFromTimerState(_timerState);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(_preferenceChangeListener);
        _mainLoopHandler.removeCallbacks(_tickingRunnable);
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(_preferenceChangeListener);
        _mainLoopHandler.removeCallbacks(_tickingRunnable);
    }

    /**
     * Last state read from preferences, shared by the ticking runnable and the change listener;
     * may be whatever readFromPrefs returned, and null leaves the summary unchanged.
     */
    private CountdownTimerState _timerState;

    private void setSummaryFromTimerState(CountdownTimerState timerState) {
        // Cancels any pending tick first, so at most one tick is queued however often this is
        // called.
        _mainLoopHandler.removeCallbacks(_tickingRunnable);
        if (timerState != null) {
            CanonicalTime timeNow = CanonicalTime.createFromNow();
            // Tolerates up to one second past the fire time, so the countdown stays visible and
            // shows 00:00:00 briefly instead of jumping straight to the selected time.
            if ((timerState.getFireTime() != null) && ((timerState.getFireTime().getTime() - timeNow.getTime()) >= -1000)) {
                long msecRemaining = timerState.getFireTime().getTime() - timeNow.getTime();
                // Rounds up to whole seconds: 1500 ms gives (1500+999)/1000 = 2; -500 ms gives
                // 499/1000 = 0; -1000 ms gives -1/1000 = 0.
                long secRemaining = Math.max(0, (msecRemaining + 999)/1000);
                
                // Hours wrap modulo 24: 90061 s gives 25 h, 1 min, 1 s and displays as 01:01:01.
                String timeSetString = String.format(Locale.US, "%1$02d:%2$02d:%3$02d", 
                        (secRemaining/3600%24), (secRemaining/60%60), (secRemaining%60));

                SpannableStringBuilder sb = new SpannableStringBuilder();
                SpannableString ss = new SpannableString(timeSetString);
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ss.length(), 0);
                sb.append(ss);
                
                setSummary(sb);
                // The next tick comes 900 to 999 ms later: 4300 ms remaining gives remainder 300,
                // so the delay is 900; a negative remainder also yields 900.
                _mainLoopHandler.postDelayed(_tickingRunnable, Math.max(900, msecRemaining%1000));

            } else {
                // Reached when there is no fire time or it is more than one second past; no tick
                // is rescheduled.
                String timeSetString = String.format(Locale.US, "%1$02d:%2$02d", 
                                                     timerState.getSelectedHours(), timerState.getSelectedMinutes());
                setSummary(timeSetString);
            }
        }
    }

    /**
     * Re-renders from the cached state; setSummaryFromTimerState reposts this runnable, which
     * keeps the chain running until the countdown leaves its window.
     */
    private Runnable _tickingRunnable = new Runnable() {
        public void run() {
            setSummaryFromTimerState(_timerState);
        }
    };
    
    private SharedPreferences.OnSharedPreferenceChangeListener _preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            
            // Only the timer-state key triggers a reload; a null key never matches.
            if (_timerStateKey.equals(key)) {
                _timerState = CountdownTimerState.readFromPrefs(getContext());
                setSummaryFromTimerState(_timerState);
            }
        }
    };

}
