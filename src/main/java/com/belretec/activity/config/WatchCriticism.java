package com.belretec.activity.config;

import android.support.annotation.Nullable;

import com.belretec.utility.lang.EnumFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Enumeration of possible criticisms regarding the state of the watch.
 *
 */
public enum WatchCriticism implements EnumFlag {
    /** The connected watch has incorrect model #. */
    WRONG_MODEL(0),
    
    /** The connected watch needs its battery replaced. */
    BATTERY_REPLACEMENT_REQUIRED(0),

    /** The connected watch needs its firmware to be updated. */
    FIRMWARE_UPDATE_REQUIRED(0),
    
    /** The connected watch needs to be reset. */
    RESET_REQUIRED(0),
    
    /** The connected watch is reporting low battery voltage. */
    BATTERY_WEAK(0);
    private final int _titleSid;

    private WatchCriticism(int titleSid) {
        _titleSid = titleSid;
    }

    @Override
    public int getFlag() {
        // Each constant owns the bit at its ordinal: WRONG_MODEL is 1,
        // BATTERY_REPLACEMENT_REQUIRED 2, FIRMWARE_UPDATE_REQUIRED 4, RESET_REQUIRED 8 and
        // BATTERY_WEAK 16. Reordering or inserting constants changes the meaning of stored flags.
        // An int fits at most 32 constants.
        return 1 << ordinal();
    }
    
    /**
     * Gets the title string resource.
     * 
     * @return ID.
     */
    public int getTitleSid() {
        return _titleSid;
    }
    
    /**
     * Gets an EnumSet of WatchCriticism from a bit flags representation.
     * 
     * @param flags Bit flags.
     * @return May be null if flags is null.
     */
    @Nullable
    public static EnumSet<WatchCriticism> fromInteger(Integer flags) {
        // Null maps to null and 0 maps to an empty set. Bits matching no constant are ignored. For
        // example, 5 gives {WRONG_MODEL, FIRMWARE_UPDATE_REQUIRED}.
        EnumSet<WatchCriticism> set = null;
        if (flags != null) {
            set = EnumSet.noneOf(WatchCriticism.class);
            if (flags != 0) {
                for (WatchCriticism e : WatchCriticism.values()) {
                    int flag = e.getFlag();
                    if ((flags & flag) == flag) {
                        set.add(e);
                    }
                }
            }
        }
        return set;
    }
    
    /**
     * Converts an EnumSet of WatchCriticism into a bit flags representation.
     * 
     * @param set EnumSet or null.
     * @return Flags representation.
     */
    public static Integer toInteger(EnumSet<WatchCriticism> set) {
        Integer flags = null;
        if (set != null) {
            // An empty set gives 0, which stays distinct from the null returned for a null set.
            flags = 0;
            for (WatchCriticism c : set) {
                flags |= c.getFlag();
            }
        }
        return flags;
    }
    
    /**
     * Returns a list of WatchCriticism in the order of their priority.
     * 
     * @param set Input criticisms.
     * @return List. This is not reduced.
     */
    public static List<WatchCriticism> getInPriorityOrder(EnumSet<WatchCriticism> set) {
        // Priority is declaration order through the enum's natural ordering, so WRONG_MODEL comes
        // first and BATTERY_WEAK last. A null set throws NullPointerException.
        List<WatchCriticism> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

}
