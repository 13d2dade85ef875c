/*
 * Provides a settings row that, when tapped, asks the host context to switch to a set fragment
 * class with optional arguments, and passes its own key along. The row is visible only when the
 * host context implements FragmentSwitcher. The target class and arguments must be set through the
 * accessors before a tap has any effect.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.belretec.activity.navigation.FragmentSwitcher;

import timber.log.Timber;

public class FragmentSwitcherPreference extends Preference {
    private static final String LOG_TAG = FragmentSwitcherPreference.class.getSimpleName();
    /**
     * Arguments handed to the target fragment; they may be null.
     */
    private Bundle _targetArgs;
    private Class<?> _targetFragmentClass;

    //region Ctors
    public FragmentSwitcherPreference(Context context) {
        super(context);
        init(context);
    }

    public FragmentSwitcherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FragmentSwitcherPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FragmentSwitcherPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    //endregion

    //region Accessors

    /**
     * Target fragment to switch to
     * @return Class of the target fragment
     */
    public Class<?> getTargetFragmentClass() {
        return _targetFragmentClass;
    }
    public void setTargetFragmentClass(Class<?> targetFragmentClass) {
        _targetFragmentClass = targetFragmentClass;
    }
    public Bundle getTargetArgs() {
        return _targetArgs;
    }
    public void setTargetArgs(Bundle targetArgs) {
        _targetArgs = targetArgs;
    }
    //endregion

    //region Initialization
    /**
     * Control initialization; the preference is only visible when the context is a fragment switcher
     * @param context Host context
     */
    private void init(Context context) {
        // A null context leaves visibility unchanged; otherwise the row is hidden in hosts that
        // cannot switch fragments.
        if (context != null) {
            setVisible(context instanceof FragmentSwitcher);
        }
    }
    //endregion

    //region Events
    @Override
    protected void onClick() {
        super.onClick();

        // The host type and a target class are both needed; if either is missing, a tap only logs
        // a warning.
        if (getContext() instanceof FragmentSwitcher && _targetFragmentClass != null) {
            ((FragmentSwitcher)getContext()).switchToFragment(_targetFragmentClass, _targetArgs, true, getKey());
        }
        else {
            Timber.w("Parent is not a Fragment Switcher");
        }

    }
    //endregion
}
