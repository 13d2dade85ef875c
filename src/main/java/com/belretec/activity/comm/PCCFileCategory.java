/*
 * Lists the file kinds that PCCCommand maps to session start and end commands.
 */
package com.belretec.activity.comm;

public enum PCCFileCategory {
    SETTINGS,
    ACTIVITY,
    SLEEP,
    FIRMWARE,
    DIAGNOSTIC,
    WORKOUT
}
