package com.belretec.utility.lang;

/**
 * EnumFlag defines the flag value of an enumeration.
 */
public interface EnumFlag {
    /**
     * Returns the int flag value that this constant stands for.
     */
    int getFlag();
}
