/*
 * Describes the M054 watch to the shared model framework by passing its model number and localized
 * name to the base provider and answering that framework's queries. Apart from the identification
 * image, it offers nothing of its own: the sync fragment, search scanner and instruction image are
 * null, every capability and admin-function query answers false, and admin fragments come from the
 * base class.
 */
package com.belretec.activity.comm.m054.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.m054.M054Constants;
import com.belretec.activity.comm.m054.R;
import com.belretec.activity.config.BaseWatchModelProvider;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.WatchSearchScanner;

public class M054ModelProvider extends BaseWatchModelProvider {


    @Keep
    public M054ModelProvider(Context context, WatchModelProvider parent) {
        super(context, M054Constants.M054ModelNumber, context.getString(R.string.m054_model_name), parent);
    }

    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context, WatchID watchID, CommModality commModality, int syncOptions) {
        return null;
    }

    @Override
    public Drawable getIdImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m054_id_image);
    }

    @Override
    public Drawable getSyncInstructionsImage(Context context) {
        return null;
    }

    @Override
    public WatchSearchScanner getSearchScanner(Context context, WatchSearchScanner.ScanCallback scanCallback) {
        return null;
    }

    @Override
    public boolean isSupported(Integer capability) {
        // Every capability, null included, is reported as unsupported.
        return false;
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition condition) {
        // The same 2.6 is returned for every condition, 0.2 above the 2.4 minimum in
        // M054Constants.
        return 2.6;
    }

    @Override
    public boolean hasAdminCapability(AdminFunction function) {
        // Both branches return false; a null function instead throws NullPointerException at the
        // switch.
        switch (function) {
            case FACTORY_RESET:
            case FIRMWARE_UPDATE:
            case CALIBRATE:
                return false;
            default:
                return false;
        }
    }

    @Override
    public DialogFragment getAdminFragment(Context context, WatchID watchID, AdminFunction function, Bundle args) {
        // Only default exists, so each function goes to the base class; a null function fails at
        // the switch before that happens.
        switch (function) {
            default:
                return super.getAdminFragment(context, watchID, function, args);
        }
    }

}
