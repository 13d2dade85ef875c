/*
 * Turns XML attributes into an explicit launch Intent for a support-library preference, so
 * clicking the row starts the configured activity. Every constructor ends in init, which reads a
 * target class name, an optional action and integer flags from the ActivityIntentPreference
 * styleable, resolves the class by reflection and installs the result through setIntent. The
 * one-argument constructor passes null attributes, so a preference built in code gets no intent
 * from init.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.belretec.activity.R;

/**
 * A preference which will launch an activity upon click.
 */
public class ActivityIntentPreference extends Preference {

    private static final String LOG_TAG = ActivityIntentPreference.class.getSimpleName();

    @SuppressLint({ "NewApi"})
    public ActivityIntentPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public ActivityIntentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public ActivityIntentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActivityIntentPreference(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Does nothing when attrs is null. If the target class attribute is absent, or Class.forName
     * fails, no intent is set at all. On a ClassNotFoundException the action and flags reads are
     * also skipped, because the exception jumps past them to the log line.
     */
    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {

            Resources.Theme theme = context.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(attrs,
                    R.styleable.ActivityIntentPreference, 0, 0);

            String targetClassName = null;
            String actionCode = null;
            Class<?> targetClass = null;
            int flags = 0;

            try {
                targetClassName = ta.getString(R.styleable.ActivityIntentPreference_targetClass);
                if (targetClassName != null) {
                    targetClass = Class.forName(targetClassName);
                }
                actionCode = ta.getString(R.styleable.ActivityIntentPreference_actionCode);
                // A missing flags attribute reads as 0. Since setFlags replaces rather than adds,
                // the intent then carries no flags.
                flags = ta.getInt(R.styleable.ActivityIntentPreference_intentFlags, 0);
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "class not found: " + targetClassName);
            } finally {
                // Recycling in finally returns the TypedArray even when the class lookup throws.
                ta.recycle();
            }

            // The intent is only built from a resolved class. The action is applied only when one
            // was given, so an intent without an action still targets the class directly.
            if (targetClass != null) {
                Intent intent = new Intent(getContext(), targetClass);
                if (actionCode != null) {
                    intent.setAction(actionCode);
                }
                intent.setFlags(flags);
                setIntent(intent);
            }
        }
    }

}
