package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the countdown timer page shown while the timer command is sent to the watch. The page is
 * shown only while the binder is in PROCESSING mode. Dirty bits: 0x1 binder, 0x2 progress, 0x4
 * binder.processingExplanation, 0x8 binder.progress, 0x10 binder.progressMessage, 0x20 full
 * refresh.
 */
public class LayoutTimerSendingCommandBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final ProgressBar contextProgressBar;
    private final LinearLayout mboundView0;
    public final TextView processingExplanation;
    public final TextView processingTitle;
    public final ProgressBar progressBar;
    public final TextView progressMessage;
    private CountdownTimerSetDialogFragment.DisplayBinder mBinder;
    private int mProgress;
    private WatchModelProvider mProvider;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x20.
     */
    private long mDirtyFlags = -1L;

    public LayoutTimerSendingCommandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 title, 3 explanation, 4 progress bar, 5 message.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.processingTitle = (TextView) bindings[2];
        this.processingTitle.setTag(null);
        this.processingExplanation = (TextView) bindings[3];
        this.processingExplanation.setTag(null);
        this.progressBar = (ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        this.progressMessage = (TextView) bindings[5];
        this.progressMessage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 3 binder, 59 progress, 61 provider. Any other id returns false.
            case 3:
                setBinder((CountdownTimerSetDialogFragment.DisplayBinder) variable);
                return true;
            case 59:
                setProgress((Integer) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(CountdownTimerSetDialogFragment.DisplayBinder Binder) {
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public CountdownTimerSetDialogFragment.DisplayBinder getBinder() {
        return mBinder;
    }

    /**
     * The step progress of the whole timer task, shown on the context bar.
     */
    public void setProgress(int Progress) {
        this.mProgress = Progress;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Stores the provider without marking anything dirty. No view here reads it.
     */
    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        // 0 re-reads everything from the binder; 57, 59 and 60 refresh only their own view.
        long flag;
        switch (fieldId) {
            case 0:
                flag = 0x1L;
                break;
            case 57:
                flag = 0x4L;
                break;
            case 59:
                flag = 0x8L;
                break;
            case 60:
                flag = 0x10L;
                break;
            default:
                return false;
        }
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CountdownTimerSetDialogFragment.DisplayBinder binder = mBinder;
        int contextProgress = mProgress;
        int rootVisibility = View.GONE;
        CharSequence title = null;
        CharSequence explanation = null;
        int progress = 0;
        String message = null;

        if ((dirtyFlags & 0x21L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isProcessing() ? View.VISIBLE : View.GONE;
                title = binder.getProcessingTitle();
            }
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.processingTitle, title);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.contextProgressBar.setProgress(contextProgress);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            if (binder != null) {
                explanation = binder.getProcessingExplanation();
            }
            TextViewBindingAdapter.setText(this.processingExplanation, explanation);
        }
        // The binder reports progress in thousandths, matching the bar's max of 1000.
        if ((dirtyFlags & 0x29L) != 0) {
            if (binder != null) {
                progress = binder.getProgress();
            }
            this.progressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            if (binder != null) {
                message = binder.getProgressMessage();
            }
            TextViewBindingAdapter.setText(this.progressMessage, message);
        }
    }

    public static LayoutTimerSendingCommandBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTimerSendingCommandBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutTimerSendingCommandBinding>inflate(inflater, R.layout.layout_timer_sending_command, root, attachToRoot, bindingComponent);
    }

    public static LayoutTimerSendingCommandBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTimerSendingCommandBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_timer_sending_command, null, false), bindingComponent);
    }

    public static LayoutTimerSendingCommandBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTimerSendingCommandBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_timer_sending_command carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_timer_sending_command_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutTimerSendingCommandBinding(bindingComponent, view);
    }
}
