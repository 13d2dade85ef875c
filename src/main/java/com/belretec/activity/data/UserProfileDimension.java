/*
 * Lists the user profile attributes (height, weight, age and gender). Each has a canonical string
 * name, a title string resource and a flag telling whether its values are whole numbers, which is
 * true for AGE and GENDER. The description id is always 0.
 */
package com.belretec.activity.data;

import android.support.annotation.StringRes;

import com.belretec.activity.R;

public enum UserProfileDimension implements DescriptionProvider
{

    HEIGHT(false, "height",R.string.title_profile_dimension_height),
    WEIGHT(false, "weight",R.string.title_profile_dimension_weight),
    AGE(true, "age",R.string.title_profile_dimension_age),
    GENDER(true, "gender",R.string.title_profile_dimension_gender);

    /**
     * Lower-case key such as "height", returned unchanged by getCanonicalName.
     */
    private final String _canonicalName;
    private final int _titleSid;
    private final int _descriptionSid;
    private final boolean _isInteger;

    private UserProfileDimension(boolean isInteger, String canonicalName, int title) {

        _canonicalName = canonicalName;
        _titleSid = title;
        _descriptionSid = 0;
        _isInteger = isInteger;
    }
    @Override
	public
    @StringRes
    int getTitle(){ return _titleSid; }

    @Override
	public
    @StringRes
    int getDescription(){ return _descriptionSid; }

    public String getCanonicalName()
    {
        return _canonicalName;
    }

    public boolean isInteger(){ return _isInteger; }

}
