/*
 * Shows watch-specific sync instructions in a dialog sized to most of the screen, and swaps to a
 * connected image when setConnected(true) is called. In onCreateView, the watch info from the
 * arguments selects a WatchModelProvider. The provider supplies the instructions image and is
 * bound to the layout, together with the connected flag and this fragment as the
 * ButtonClickHandler. onStart starts the image if it is animated and sizes the window. Cancelling
 * by back-press or by the Cancel button tells the SyncInstructionsClickListener.
 */
package com.belretec.connected.functions.sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentSyncInstructionsBinding;
import com.belretec.utility.fragments.FragmentResponder;

import timber.log.Timber;

public class SyncInstructionsDialogFragment
        extends DialogFragment
        implements ButtonClickHandler {
    private static final String ARG_WATCH_INFO = "com.belretec.connected.functions.sync.SyncDialogFragment.ARG_WATCH_INFO";

    private FragmentSyncInstructionsBinding _binding;
    private WatchInfo _watchInfo;
    private WatchModelProvider _modelProvider;
    private boolean _isConnected;
    /**
     * Kept so that setConnected can restore the instructions image when the flag goes back to
     * false.
     */
    private Drawable _syncInstructionsDrawable;

    public interface SyncInstructionsClickListener {
        void onSyncInstructionsCancelled();
    }

    public SyncInstructionsDialogFragment() {
    }

    public static SyncInstructionsDialogFragment createInstance(WatchInfo watchInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_INFO, watchInfo);

        SyncInstructionsDialogFragment fragment = new SyncInstructionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SyncInstructionsDialogTheme);

        // Reset on every create, so a value passed to setConnected before onCreate runs is lost;
        // only later calls are reflected in the binding.
        _isConnected = false;

        Bundle args = getArguments();
        if(args != null) {
            _watchInfo = args.getParcelable(ARG_WATCH_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentSyncInstructionsBinding.inflate(inflater, container, false);
        _binding.setContext(getContext());
        _binding.setConnected(_isConnected);
        _binding.setHandler(this);

        // Without watch info no provider is looked up, so no image is set, and later setConnected
        // calls only update the binding's flag.
        if(_watchInfo != null) {
            _modelProvider = FeatureManager.getInstance().getModelProvider(_watchInfo.getModelNumber());
            _binding.setProvider(_modelProvider);

            _syncInstructionsDrawable = _modelProvider.getSyncInstructionsImage(getContext());
            _binding.syncInstructionsImage.setImageDrawable(_syncInstructionsDrawable);
        }

        return _binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if(window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.background_rounded_corners_white));
        } else {
            Timber.e("Dialog window is null");
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // AnimationDrawable frames do not advance until start() is called; non-animated images are
        // left as they are.
        if((_syncInstructionsDrawable != null) && (_syncInstructionsDrawable instanceof AnimationDrawable)) {
            ((AnimationDrawable)_syncInstructionsDrawable).start();
        }

        Dialog dialog = getDialog();
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        Window window = dialog.getWindow();
        if(window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();;
            // The size comes from the display, not from the content. On a 1080 x 1920 display the
            // window becomes 918 x 1344 pixels, that is 85% and 70% truncated by the int cast.
            layoutParams.width = (int)(size.x * 0.85);
            layoutParams.height = (int)(size.y * 0.7);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * The host may call this at any time; the binding and the image are updated only once the view
     * exists.
     */
    public void setConnected(boolean isConnected) {
        _isConnected = isConnected;

        if(_binding != null) {
            _binding.setConnected(_isConnected);
        }

        // Connected shows the provider's connected image. Disconnected goes back to the stored
        // instructions drawable, the same object onStart may have started, instead of fetching a
        // new one.
        if(_modelProvider != null) {
            _binding.syncInstructionsImage.setImageDrawable(_isConnected
                    ? _modelProvider.getSyncConnectedImage(getContext())
                    : _syncInstructionsDrawable);
        }
    }

    public boolean isConnected() {
        return _isConnected;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Timber.i("onCancel");
        // Back-press and other dialog cancellation lands here. The Cancel button goes through
        // onCancelClicked and dismiss, which does not call onCancel, so the listener hears once
        // per close.
        FragmentResponder.attempt(SyncInstructionsClickListener.class, this, new FragmentResponder.Responder<SyncInstructionsClickListener>() {
            @Override
            public boolean respond(SyncInstructionsClickListener target) {
                target.onSyncInstructionsCancelled();
                return true;
            }
        });

        super.onCancel(dialog);
    }


    @Override
    public void onCancelClicked(View view) {
        FragmentResponder.attempt(SyncInstructionsClickListener.class, this, new FragmentResponder.Responder<SyncInstructionsClickListener>() {
            @Override
            public boolean respond(SyncInstructionsClickListener target) {
                target.onSyncInstructionsCancelled();
                return true;
            }
        });

        dismiss();
    }

    @Override
    public void onFunctionClicked(View view) {

    }

    @Override
    public void onOkClicked(View view) {

    }
}
