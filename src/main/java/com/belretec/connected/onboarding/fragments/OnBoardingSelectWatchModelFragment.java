/*
 * Lets the user pick which watch model to pair, from a list grouped under two text headers, then
 * advances onboarding. needsToRun skips the screen during an upgrade, when the shared
 * OnBoardingContext already holds a model, or when exactly one provider exists, which it selects
 * automatically. onCreateView records in the context whether the device has Bluetooth LE, and
 * turns that into a support mask used both by the adapter's rows and by the click handler. A tap
 * on a usable model goes straight to onNextButtonClicked, and setSelectedModel then writes the
 * model, default watch parameters and a firmware update request. A pairing error instead opens a
 * dialog that onConfirmationClicked answers.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.databinding.ListItemWatchModelBinding;
import com.belretec.activity.databinding.ListItemWatchTypeHeaderBinding;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSelectWatchBinding;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class OnBoardingSelectWatchModelFragment extends OnBoardingBaseFragment implements ConfirmationDialogFragment.ConfirmationClickListener {
    /**
     * Holds a mix of header Strings and WatchModelProvider items, built once in its constructor;
     * the click handler and onResume look positions up in it.
     */
    private ModelInfoAdapter _modelInfoAdapter;
    private FragmentOnBoardSelectWatchBinding _binding;
    /**
     * Set by a valid tap or restored from the context in onResume; setSelectedModel dereferences
     * it, so onNextButtonClicked only proceeds when it is non-null.
     */
    private WatchModelProvider _selectedModelProvider;
    /**
     * SUPPORTS_BLE when the device reports Bluetooth LE, otherwise 0; tapped items are tested
     * against this same mask with isSupported.
     */
    private int _supportFlags;

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        if (onBoardingContext.isUpgrading()) {
            // This screen is never shown during an upgrade
            return false;
        }

        if (onBoardingContext.getModelProvider() != null) {
            // A model has already been selected
            return false;
        }

        // Only providers matching SUPPORTS_ALL_COMM count, the same query the adapter uses to fill
        // its rows.
        List<WatchModelProvider> providerList = FeatureManager.getInstance().getModelProviders(WatchModelProvider.SUPPORTS_ALL_COMM);
        // A null list, an empty one or one with two or more entries falls through and shows the
        // screen.
        if (providerList != null && providerList.size() == 1) {
            // This screen is not relevant to the users: auto select the only supported model
            onBoardingContext.setModelProvider(providerList.get(0));
            return false;
        }

        // default behavior
        return true;
    }

    @Override
    public boolean canGoBack(OnBoardingContext onboardingContext, Context applicationContext) {
        // We have reached a point of no return, forbid going back
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        _binding = FragmentOnBoardSelectWatchBinding.inflate(inflater, container, false);
        setViewDataBinding(_binding);
        _binding.setFragment(this);

        // Stored as the context's TRUE/FALSE constants rather than a boolean, and read back at
        // once to derive the support mask.
        getOnBoardingContext().setBlueToothAvailable(
                getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ?
                        OnBoardingContext.TRUE :
                        OnBoardingContext.FALSE);

        // Create and initialize adapter
        _supportFlags = getOnBoardingContext().getBlueToothAvailable() == OnBoardingContext.TRUE ?
                WatchModelProvider.SUPPORTS_BLE :
                0;
        _modelInfoAdapter = new ModelInfoAdapter(getContext(), _supportFlags);
        _binding.modelsListView.setAdapter(_modelInfoAdapter);

        _binding.modelsListView.setDivider(null);
        _binding.modelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                int itemType = _modelInfoAdapter.getItemViewType(position);

                // Only watch items can be selected
                if (itemType != _modelInfoAdapter.ITEM_TYPE_WATCH) {
                    return;
                }

                WatchModelProvider modelProvider = (WatchModelProvider) _modelInfoAdapter.getItem(position);
                // A null or unsupported item clears any earlier selection and disables Next
                // instead of showing an error.
                if (modelProvider != null && modelProvider.isSupported(_supportFlags)) {
                    String errorDevice = modelProvider.getDevicePairError(getContext());
                    // An empty or null error string means this device may pair with the model.
                    if (TextUtils.isEmpty(errorDevice)) {
                        setNextButtonEnabled(true);
                        itemView.setSelected(true);
                        _selectedModelProvider = modelProvider;
                        // Choosing a model needs no second tap: selection is committed and
                        // onboarding moves on immediately.
                        onNextButtonClicked(itemView);  // No more choices: go on
                    } else {
                        // The dialog reuses OnBoardingFindWatchFragment's request code, so
                        // onConfirmationClicked below recognises its answer; touches outside are
                        // blocked so the user must pick settings or exit.
                        ConfirmationDialogFragment.createFragment(
                                OnBoardingFindWatchFragment.REQUEST_WATCH_ERROR_CONFIRMATION,
                                R.drawable.ic_warning_red_24dp,
                                getText(com.belretec.connected.onboarding.R.string.user_error_title_settings),
                                getString(com.belretec.connected.onboarding.R.string.user_error_pairing_not_supported,
                                        modelProvider.getModelName(),
                                        errorDevice),
                                getText(com.belretec.connected.onboarding.R.string.button_label_settings),
                                getText(com.belretec.connected.onboarding.R.string.button_label_exit),
                                ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE)
                                .show(getChildFragmentManager(), "PAIRING_NOT_ALLOWED");
                    }
                } else {
                    setNextButtonEnabled(false);
                    _selectedModelProvider = null;
                    itemView.setSelected(false);
                }
            }
        });

        // The adapter filled its data synchronously in its constructor, so the list can be shown
        // and the progress indicator hidden right away.
        _binding.modelsListView.setVisibility(View.VISIBLE);
        _binding.loadingProgress.setVisibility(View.INVISIBLE);
        // Next stays disabled until a valid tap or until onResume finds a model already in the
        // context.
        setNextButtonEnabled(false);
        return _binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show any current model selection
        if (getOnBoardingContext().getModelProvider() != null) {
            // The position counts header rows too, since they sit in the same adapter.
            int pos = _modelInfoAdapter.getPosition(getOnBoardingContext().getModelProvider());
             _binding.modelsListView.setSelection(pos);
            _binding.modelsListView.setItemChecked(pos, true);
            _selectedModelProvider = getOnBoardingContext().getModelProvider();
        }
        // Re-evaluated on every resume so Next reflects whichever selection is current.
        setNextButtonEnabled(_selectedModelProvider != null);
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onNextButtonClicked(View view) {
        if (_selectedModelProvider != null) {
            setSelectedModel();
            super.onNextButtonClicked(view);
        }
    }

    private void setSelectedModel() {
        getOnBoardingContext().setModelProvider(_selectedModelProvider);
        // A newly chosen model invalidates any previously identified watch.
        getOnBoardingContext().setWatchID(null);    // No watch selected yet
        getOnBoardingContext().setWatchParameters(_selectedModelProvider.getDefaultWatchParameters(getContext(), null));

        // Request a firmware update check
        FirmwareManager firmwareManager = FirmwareManager.getInstance(getContext());
        // Only the selected model's number is passed, as a one-element list.
        firmwareManager.requestUpdates(Collections.singletonList(_selectedModelProvider.getModelNumber()));
    }

    @Override
    public void onConfirmationClicked(int requestCode, boolean positive) {
        Timber.i("onConfirmationClicked, code=" + requestCode + " positive=" + positive);
        // Request codes from other dialogs are ignored.
        if (requestCode == OnBoardingFindWatchFragment.REQUEST_WATCH_ERROR_CONFIRMATION) {
            if (positive) {
                Intent myIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // The positive button opens the system Bluetooth settings, started for a result
                // under REQUEST_BLUETOOTH_SETUP.
                startActivityForResult(myIntent, OnBoardingFindWatchFragment.REQUEST_BLUETOOTH_SETUP);
            } else {
                // The negative button ends the whole hosting activity, not just this screen.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onConfirmationCancelled(int requestCode) {
        // Cancelling only logs; selection and Next state stay as they were.
        Timber.i("onConfirmationCancelled, code=" + requestCode);
    }

    /**
     * Rows are plain Objects: a String is a header and a WatchModelProvider is a model, told apart
     * by type in isHeader.
     */
    private static class ModelInfoAdapter extends ArrayAdapter<Object> {
        final int ITEM_TYPE_HEADER = 1001;      // Text header
        final int ITEM_TYPE_WATCH = 1002;       // Watch model

        private final int _supportFlags;

        ModelInfoAdapter(Context context, int supportFlags) {
            super(context, com.belretec.connected.onboarding.R.layout.list_item_watch_search);

            _supportFlags = supportFlags;
            addData();
        }

        /**
         * Rows come out as header, analog models, header, non-analog BLE-capable models. For
         * example, providers A (analog), B (digital, BLE) and C (digital, no BLE) give header, A,
         * header, B; C is left out, and each header is added even when its group is empty.
         */
        private void addData() {
            // Classic and supported watches
            add(getContext().getString(com.belretec.connected.onboarding.R.string.revj_008a));
            List<WatchModelProvider> modelProviders = FeatureManager.getInstance().getModelProviders(WatchModelProvider.SUPPORTS_ALL_COMM);
            for (WatchModelProvider wmp : modelProviders) {
                if (wmp.isAnalog()) {
                    add(wmp);
                }
            }

            // Connected watches
            add(getContext().getString(com.belretec.connected.onboarding.R.string.revj_008b));
            for (WatchModelProvider wmp : modelProviders) {
                if (!wmp.isAnalog() && wmp.isSupported(WatchModelProvider.SUPPORTS_BLE)) {
                    add(wmp);
                }
            }
        }

        private boolean isHeader(int position) {
            Object item = getItem(position);
            // Anything that is not a provider, null included, is treated as a header.
            return !(item instanceof WatchModelProvider);
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? ITEM_TYPE_HEADER : ITEM_TYPE_WATCH;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling header rows keeps the ListView from treating them as clickable.
            return !isHeader(position);
        }

        @Override
        @NonNull
        public View getView(int position, View itemView, @NonNull ViewGroup parent) {
            // A fresh binding is inflated on each call; the passed-in itemView is replaced, not
            // reused.
            Object item = getItem(position);
            int itemType = getItemViewType(position);
            switch (itemType) {
                case ITEM_TYPE_HEADER:
                    String title = (String) item;
                    ListItemWatchTypeHeaderBinding binding1 = ListItemWatchTypeHeaderBinding.inflate(LayoutInflater.from(getContext()));
                    itemView = binding1.getRoot();
                    itemView.setTag(binding1);

                    // Set item content
                    binding1.setTitle(title);
                    break;

                case ITEM_TYPE_WATCH:
                    WatchModelProvider watch = (WatchModelProvider) item;
                    ListItemWatchModelBinding binding2 = ListItemWatchModelBinding.inflate(LayoutInflater.from(getContext()));
                    itemView = binding2.getRoot();
                    itemView.setTag(binding2);

                    // Set item content
                    binding2.setInfo(watch);
                    binding2.setContext(getContext());
                    // The device's support mask goes into the row binding along with the model and
                    // context.
                    binding2.setSupportFlags(_supportFlags);
                    break;

                default:
                    break;
            }
            return itemView;
        }
    }
}
