/*
 * Enumerates the two measurement systems a user can pick. Each constant maps to Android resource
 * ids: one title string and three arrays, holding fraction digits, unit labels and conversion
 * factors. Through DescriptionProvider the title and description ids can be shown like any other
 * selectable option, and the three array ids are returned as stored for callers to load.
 */
package com.belretec.activity.data;

import android.support.annotation.StringRes;

import com.belretec.activity.R;

public enum UnitsSystem implements DescriptionProvider
{

    /**
     * Both constants pass 0 as the description id, so getDescription returns 0 for either system.
     */
    METRIC(R.string.title_units_metric, 0,
            R.array.fraction_digits_metric, R.array.units_labels_metric,
            R.array.conversion_factors_metric),
    IMPERIAL(R.string.title_units_imperial, 0,
            R.array.fraction_digits_imperial, R.array.units_labels_imperial,
            R.array.conversion_factors_imperial);

    private final int _titleSid;
    private final int _descriptionSid;
    private final int _decimalsArrayId;
    private final int _unitsLabelsArrayId;

    private final int _conversionFactorsArrayId;

    private UnitsSystem(@StringRes int titleSid, @StringRes int descriptionSid,
                        int decimalsArrayId, int unitsLabelsArrayId, int conversionFactorsArrayId)
    {
        _titleSid = titleSid;
        _descriptionSid = descriptionSid;
        _decimalsArrayId = decimalsArrayId;
        _unitsLabelsArrayId = unitsLabelsArrayId;
        _conversionFactorsArrayId = conversionFactorsArrayId;
    }

    @Override
    public
    @StringRes
    int getTitle()
    {
        return _titleSid;
    }

    @Override
    public
    @StringRes
    int getDescription()
    {
        return _descriptionSid;
    }

    /**
     * Returns the id of the fraction-digits array, which the constructor receives as its third
     * argument.
     */
    public int getDecimalsArrayId()
    {
        return _decimalsArrayId;
    }

    public int getUnitsLabelsArrayId()
    {
        return _unitsLabelsArrayId;
    }

    public int getConversionFactorsArrayId()
    {
        return _conversionFactorsArrayId;
    }

}
