/*
 * Asks whether a sync should keep the watch's settings or the app's settings, and passes the
 * answer to the SyncSetting callback held in the public setting field. createInstance stores the
 * watch info in the arguments, onCreate reads it back, and onCreateView binds this fragment so
 * that the layout's buttons call the @Keep handlers.
 */
package com.belretec.connected.functions.sync;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.connected.databinding.FragmentSyncSettingsDialogBinding;

public class SyncSettingsDialogFragment extends DialogFragment {
    private static final String ARG_WATCH_INFO = "com.belretec.connected.functions.sync.SyncSettingsDialogFragment.ARG_WATCH_INFO";
    /**
     * Assigned directly by the caller and not stored in the arguments, so it is null after the
     * framework recreates the fragment. Each handler checks for null before calling it.
     */
    public SyncSetting setting;
    private WatchInfo _mWatchInfo;
    private FragmentSyncSettingsDialogBinding _binding;

    public SyncSettingsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Create new instance of SyncSettingsDialogFragment
     *
     * @return New instance of SyncSettingsDialogFragment.
     */
    public static SyncSettingsDialogFragment createInstance(@NonNull WatchInfo watchInfo) {
        SyncSettingsDialogFragment fragment = new SyncSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_INFO, watchInfo);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _mWatchInfo = getArguments().getParcelable(ARG_WATCH_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _binding = FragmentSyncSettingsDialogBinding.inflate(inflater, container, false);

        _binding.setFragment(this);
        return _binding.getRoot();
    }

    @Keep
    public void onKeepWatchSettings(View view){
        // Each choice dismisses first and then reports one WatchModelProvider constant.
        dismiss();
        if(setting!=null)
            setting.SyncSettings(WatchModelProvider.KEEP_WATCH_SETTINGS);
    }

    @Keep
    public void onKeepAppSettings(View view){
        dismiss();
        if(setting!=null)
            setting.SyncSettings(WatchModelProvider.KEEP_APP_SETTINGS);
    }


    /**
     * An overload taking a View for the layout's cancel button, not DialogFragment's
     * onCancel(DialogInterface). It closes without calling setting, so no choice is reported.
     */
    @Keep
    public void onCancel(View view){
        dismiss();
    }

}
