package com.belretec.activity.comm.m053.ops;

import android.os.Bundle;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.ble.BleServiceSynchronizerFragment;
import com.belretec.activity.data.objects.WatchID;

/**
 * An M053SynchronizerFragment synchronizes with an M053 watch.
 */
public class M053SynchronizerFragment extends BleServiceSynchronizerFragment
{
    /**
     * Creates a new M053SynchronizerFragment to synchronize with the specified watch.
     * @param watchID the watch id to synchronize with
     * @param options synchronization options
     * @return the new fragment
     */
    public static M053SynchronizerFragment createInstance(WatchID watchID, int options)
    {
        M053SynchronizerFragment fragment = new M053SynchronizerFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read and written by getSyncOptions and setSyncOptions
        // below.
        args.putParcelable("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_WATCH_ID", watchID);
        args.putInt("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS", options);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assumes success after the sync file set is modified by the sync task.
     */
    @Override
    protected boolean onDeviceInfoAvailable(CommonDeviceInfo deviceInfo)
    {
        return true; // Nothing to store
    }
    

    @Override
    protected int getSyncOptions()
    {
        // When no options were stored, this defaults to 0.
        int options = getArguments().getInt("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS", 0);

        // clear the lowest option bit
        return options & ~OPTION_CHECK_DEVICE_INFO;
    }

    @Override
    protected void setSyncOptions(int options)
    {
        // When no arguments bundle exists, the options are not kept.
        if (getArguments() != null)
        {
            getArguments().putInt("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS", options);
        }
    }

}
