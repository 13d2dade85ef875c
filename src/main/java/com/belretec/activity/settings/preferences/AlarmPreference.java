/*
 * Extends a time preference with an enabled flag, shown by a SwitchCompat, and an edit control
 * that reaches the inherited click handling. The alarm time lives in the superclass
 * (getTime/super.setTime), and the flag lives in _alarmEnabled. setAlarmTime and setAlarmEnabled
 * update that state and then re-sync the switch. The view fields are captured in onBindViewHolder
 * and stay null until the first bind, so every method that touches them checks for null. The row's
 * own click is disabled. Edits go through the edit button, or through the summary text when the
 * layout has no button. Switch toggles must pass callChangeListener before they reach
 * setAlarmTime.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.AbsSavedState;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.time.WatchTime;

/**
 * A preference that uses a layout to include a button for alarm editing and a switch for enabling and disabling an
 * alarm.
 */
public class AlarmPreference extends WatchTimePreference {

    /**
     * Summary text colours chosen by setEditButtonEnabled. init loads them from resources. The
     * setters only store the value, so a new colour shows on the next enable change or bind.
     */
    private int _enabledTextColor;
    private int _disabledTextColor;

    private boolean _alarmEnabled;
    private boolean _alarmEnabledSet = false;
    private SwitchCompat _switchView;
    private Button _editButton;
    private TextView _summaryView;

    public AlarmPreference(Context context) {
        super(context);
        init(context, null);
    }

    public AlarmPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(21)
    public AlarmPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public AlarmPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    // --

    public WatchTime getAlarmTime() {
        return getTime();
    }

    /**
     * timeChanged is null-safe. A null current time counts as changed only if newTime is non-null,
     * and otherwise equals decides. notifyChanged is called here only when the time is the same
     * but the flag flipped. Example: the same time with the flag going false to true notifies
     * here, while a new time with the same flag relies on super.setTime alone.
     */
    public void setAlarmTime(WatchTime newTime, boolean alarmEnabled) {
        boolean timeChanged;
        WatchTime currentTime = getTime();
        if (currentTime != null) {
            timeChanged = !currentTime.equals(newTime);
        } else {
            timeChanged = newTime != null;
        }


        // Must call super.setTime, not setTime. The override below calls back into setAlarmTime,
        // so calling it here would recurse without end.
        super.setTime(newTime);

        boolean enabledChanged = alarmEnabled != _alarmEnabled;
        _alarmEnabled = alarmEnabled;
        syncSwitchView(_switchView);

        if (!timeChanged && enabledChanged) {
            notifyChanged();
        }
    }

    /**
     * Notifies only on a real change, but always re-syncs the switch so a bound view matches
     * _alarmEnabled.
     */
    public void setAlarmEnabled(boolean enabled) {
        boolean changed = enabled != _alarmEnabled;
        _alarmEnabled = enabled;
        syncSwitchView(_switchView);
        if (changed) {
            notifyChanged();
        }
    }

    /**
     * Routes base-class time updates through setAlarmTime with enabled forced to true, so any time
     * set this way also switches the alarm on.
     */
    @Override
    public void setTime(WatchTime watchTime) {
        setAlarmTime(watchTime, true);
    }

    public boolean isAlarmEnabled() {
        return _alarmEnabled;
    }

    public int getEnabledTextColor() {
        return _enabledTextColor;
    }

    public void setEnabledTextColor(int enabledTextColor) {
        _enabledTextColor = enabledTextColor;
    }

    public int getDisabledTextColor() {
        return _disabledTextColor;
    }

    public void setDisabledTextColor(int disabledTextColor) {
        _disabledTextColor = disabledTextColor;
    }

    // ----

    private void init(Context context, AttributeSet attrs) {

        _enabledTextColor = ContextCompat.getColor(context, R.color.link_button_color);
        _disabledTextColor = ContextCompat.getColor(context, R.color.link_disabled_color);

        setLayoutResource(R.layout.preference_alarm_setting);

        setPositiveButtonText(getContext().getString(R.string.button_label_save));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
    }

    /**
     * Save a boolean indicating if the alarm is enabled.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // In the non-persistent case the enabled flag is wrapped around the superclass state so it
        // survives recreation.
        Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since the alarm time is automatically persisted
        } else {
            final SavedState myState = new SavedState(superState);
            myState.value = isAlarmEnabled();
            superState = myState;
        }
        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The exact class match means only this class's SavedState is unwrapped. Restoring goes
        // through setAlarmEnabled, which re-syncs the switch and may call notifyChanged.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            setAlarmEnabled(myState.value);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    // --

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // findViewById yields null when the layout lacks the switch. syncSwitchView tolerates
        // null, so a layout without a switch still binds.
        _switchView = (SwitchCompat) holder.findViewById(R.id.enableSwitch);
        syncSwitchView(_switchView);

        _editButton = (Button) holder.findViewById(R.id.editButton);
        if (_editButton != null) {
            _editButton.setOnClickListener(_editButtonListener);
        } else {
            // Summary view
            _summaryView = (TextView) holder.findViewById(android.R.id.summary);
            if (_summaryView != null) {
                _summaryView.setClickable(true);
                _summaryView.setOnClickListener(_editButtonListener);
            }
        }
        // Applied after the views are found, because setEnabled may have run before any view
        // existed and then had nothing to update.
        setEditButtonEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEditButtonEnabled(enabled);
    }

    /**
     * Changes the enabled state of the edit button and also changes the color associated with the summary text view
     * to help render the preference as disabled.
     *
     * @param enabled
     *              indicate if the buttons should be enabled.
     */
    private void setEditButtonEnabled(boolean enabled) {
        if (_summaryView != null) {
            _summaryView.setTextColor(enabled ? _enabledTextColor : _disabledTextColor);
        }
        if (_editButton != null) {
            _editButton.setEnabled(enabled);
        }
    }

    /**
     * Overridden to do nothing. Clicks are handled elsewhere (in _listener and _editButtonListener).
     */
    @Override
    protected void onClick() {
        // Do nothing!
    }

    /**
     * The checked-change listener is removed before setChecked and restored afterwards. Without
     * this, a programmatic update would fire _listener, which calls callChangeListener and
     * setAlarmTime and then syncs again, looping through this method.
     */
    private void syncSwitchView(View view) {
        if (view != null) {
            if (view instanceof SwitchCompat) {
                SwitchCompat switchView = (SwitchCompat) view;
                switchView.setOnCheckedChangeListener(null);
            }
            if (view instanceof Checkable) {
                Checkable checkableView = (Checkable) view;
                checkableView.setChecked(_alarmEnabled);
            }
            if (view instanceof SwitchCompat) {
                SwitchCompat switchView = (SwitchCompat) view;
                switchView.setOnCheckedChangeListener(_listener);
            }
        }
    }

    /**
     * Calls the inherited onClick directly, since this class overrides onClick to do nothing. The
     * button or summary is then the only way to start editing.
     */
    private View.OnClickListener _editButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlarmPreference.super.onClick();
        }
    };

    /**
     * If the change listener vetoes the toggle, or no alarm time is set yet, _alarmEnabled is left
     * as it was. The final syncSwitchView then snaps the switch back. Example: with a null alarm
     * time, flipping the switch on skips setAlarmTime, and the sync returns the switch to off.
     */
    private CompoundButton.OnCheckedChangeListener _listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (callChangeListener(isChecked)) {
                if (getAlarmTime() != null) {
                    setAlarmTime(getAlarmTime(), isChecked);
                }
            }
            syncSwitchView(buttonView);
        }
    };

    /**
     * Parcels the enabled flag as a single byte (1 for true, 0 for false) after the superclass
     * state.
     */
    public static class SavedState extends AbsSavedState {

        boolean value;

        SavedState(Parcel source) {
            // The supplied class loader is used to unparcel the nested superclass state.
            super(source, WatchTimePreference.SavedState.class.getClassLoader());
            value = source.readByte() == 1;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte)(value ? 1 : 0));
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild SavedState from a Parcel.
         */
        @SuppressWarnings("UnusedDeclaration")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };


    }

}
