/*
 * Single-method callback that a caller implements to react through onDismiss.
 */
package com.belretec.activity.functions.workouts;

public interface DialogResponseProvider{
    void onDismiss();
}
