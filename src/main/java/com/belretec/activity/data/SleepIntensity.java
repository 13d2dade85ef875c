/*
 * Names the sleep intensity levels, each with a one-character encoding, a title string and an
 * integer resource holding its epoch threshold. fromEncoding reverses getEncoding by scanning the
 * constants, so 'L' gives LIGHT.
 */
package com.belretec.activity.data;

import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;

import com.belretec.activity.R;

public enum SleepIntensity implements DescriptionProvider {
    DEEP('D', R.string.title_sleep_intensity_deep, 0, R.integer.sleep_epoch_threshold_deep),
    LIGHT('L', R.string.title_sleep_intensity_light, 0, R.integer.sleep_epoch_threshold_light),
    AWAKE('A', R.string.title_sleep_intensity_awake, 0, R.integer.sleep_epoch_threshold_awake),
    /**
     * An actual constant named NULL, distinct from the Java null that fromEncoding returns.
     */
    NULL('N', R.string.title_sleep_intensity_null, 0, R.integer.sleep_epoch_threshold_null)
    ;


    private final char _encoding;
    private final int _descriptionSid;

    private final int _titleSid;

    private final int _thresholdId;

    private static int[] s_thresholds = null;

    /**
     * Every constant passes 0 as the description id, so getDescription returns 0 for all of them.
     */
    SleepIntensity(char encoding, int titleSid, int descriptionSid, int thresholdId) {
        _encoding = encoding;
        _descriptionSid = descriptionSid;
        _titleSid = titleSid;
        _thresholdId = thresholdId;
    }

    @Override
    public int getTitle() {
        return _titleSid;
    }

    @Override
    public int getDescription() {
        return _descriptionSid;
    }

    public @IntegerRes
    int getThresholdId() {
        return _thresholdId;
    }

    public @NonNull
    char getEncoding() {
        return _encoding;
    }


    /**
     * The match is case-sensitive, so 'd' matches nothing; an unknown character returns null
     * rather than throwing.
     */
    public static SleepIntensity fromEncoding(char encoding) {
        for (SleepIntensity intensity : values()) {
            if (intensity._encoding == encoding) {
                return intensity;
            }
        }
        return null;
    }




}
