/*
 * Turns a DisplayTimeZone into display strings for a list row, and fixes the clock time at
 * construction so the time text stays the same for the presenter's life. A null zone yields
 * placeholder text from the name, region and time getters.
 */
package com.belretec.activity.widgets;

import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.DisplayTimeZone;

/**
 * Presentation wrapper for local time zones.
 */
public final class DisplayTimeZonePresenter
{
    private final DisplayTimeZone _timeZone;
    private final Formatter _formatter;
    private final long _now;

    public DisplayTimeZonePresenter(DisplayTimeZone timeZone, Formatter formatter, long now){
        _timeZone = timeZone;
        _formatter = formatter;
        _now = now;
    }

    public CharSequence getDisplayName(){
        return _timeZone != null
                ? _timeZone.getDisplayName()
                : "---";
    }

    public CharSequence getRegionName(){
        return _timeZone != null
                ? _timeZone.getRegionName() + ","
                : "";
    }

    public CharSequence getCurrentTime(){
        CharSequence ret;
        if (_timeZone == null){
            ret = "---";
        }
        else{
            CanonicalTime time = CanonicalTime.createInstance(_now, _timeZone.getTimeZone());
            ret = _formatter.timeOfDay(time);
        }
        return ret;
    }

    /**
     * Builds a UTC offset label from the zone's offset at the current moment. Whole hours give
     * text such as UTC +2 hrs, with hr used only for exactly +1. Otherwise hours and minutes are
     * shown: -19800000 ms gives -5 hours by truncating division and -30 minutes, flipped to 30, so
     * the label is UTC -5:30.
     */
    public CharSequence getOffsetText() {
        long offset = _timeZone.getOffset(System.currentTimeMillis());

        int min = (int)((offset / 1000 / 60) % 60);
        if (offset < 0){
            min = -min;
        }
        String offsetText;
        if (min == 0){
            offsetText = String.format("UTC %1$+d", offset/1000/60/60);
            if (offset/1000/60/60 == 1){
                offsetText += " hr";
            }
            else{
                offsetText += " hrs";
            }
        }
        else{
            offsetText = String.format("UTC %1$+d:%2$02d", offset/1000/60/60, min);
        }
        return offsetText;
    }
}
