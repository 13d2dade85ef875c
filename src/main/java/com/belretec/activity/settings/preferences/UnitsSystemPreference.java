/*
 * Offers the UnitsSystem values as the choices of a DescriptionProviderPreference and shows them
 * with the same item layout as the other profile settings. Each constructor passes every
 * UnitsSystem value to init after the matching base constructor has run.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.belretec.activity.R;
import com.belretec.activity.data.DescriptionProvider;
import com.belretec.activity.data.UnitsSystem;

public class UnitsSystemPreference extends DescriptionProviderPreference {
    /** Tag for logging. */
    private static final String LOG_TAG = UnitsSystemPreference.class.getSimpleName();

    public UnitsSystemPreference(Context context) {
        super(context);
        init(context, UnitsSystem.values(), null);
    }

    public UnitsSystemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, UnitsSystem.values(), attrs);
    }

    public UnitsSystemPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, UnitsSystem.values(), attrs);
    }

    public UnitsSystemPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, UnitsSystem.values(), attrs);
    }

    @Override
    protected void init(Context context, DescriptionProvider[] values, AttributeSet attrs) {
        // The base init runs first so the layout set on the next line replaces any it may have
        // applied.
        super.init(context, values, attrs);
        setLayoutResource(R.layout.preference_user_profile_item_setting);
    }
}
