/*
 * Keeps the countdown timer page in step with a CountdownTimerSetDialogFragment.DisplayBinder and
 * a time string. The binder drives only the page's visibility and the stop button's click, and the
 * time string drives only the text, so each input refreshes its own views. Setters and the
 * binder's whole-object change event set bits in mDirtyFlags and request a rebind; executeBindings
 * takes a snapshot of the bits, clears them and writes the affected views. Instances come from the
 * static inflate or bind methods, which reject a root that lacks this layout's tag.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the countdown timer page shown while the timer runs: the remaining time and a stop
 * button, which reports a continue click to the binder. The page is shown only while the binder
 * is in COMPLETE mode. Dirty bits: 0x1 binder, 0x2 time, 0x4 full refresh.
 */
public class LayoutTimerRunningBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    public final Button stopButton;
    public final TextView timeText;
    private CountdownTimerSetDialogFragment.DisplayBinder mBinder;
    private WatchModelProvider mProvider;
    private String mTime;
    /**
     * Created lazily on the first pass that has a non-null binder, then reused and retargeted at
     * the current binder each pass.
     */
    private OnClickListenerImpl mBinderOnContinueClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    /**
     * Maps the three slots, clears their lookup tags, tags the root with this binding and queues a
     * full refresh.
     */
    public LayoutTimerRunningBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 time, 2 stop button.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.timeText = (TextView) bindings[1];
        this.timeText.setTag(null);
        this.stopButton = (Button) bindings[2];
        this.stopButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is in both masks of executeBindings (0x5 and 0x6), so this single bit refreshes
            // every bound view.
            mDirtyFlags = 0x4L;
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
            // 3 binder, 61 provider, 83 time. Any other id returns false.
            case 3:
                setBinder((CountdownTimerSetDialogFragment.DisplayBinder) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            case 83:
                // Any object that is not a String fails this cast.
                setTime((String) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(CountdownTimerSetDialogFragment.DisplayBinder Binder) {
        // Observes the new binder as field 0 in place of any earlier one, so its change events
        // reach onFieldChange.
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

    public void setTime(String Time) {
        // The time arrives as ready-made text; nothing in this binding formats it.
        this.mTime = Time;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }

    public String getTime() {
        return mTime;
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
        // Only a whole-object notification from the binder marks it dirty; any per-property
        // notification returns false and requests no rebind.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and clear happen together under the lock, so a bit set after this point
            // is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CountdownTimerSetDialogFragment.DisplayBinder binder = mBinder;
        String time = mTime;
        int rootVisibility = View.GONE;
        View.OnClickListener stopListener = null;

        // Example: setTime marks 0x2. 0x2 & 0x5 is zero, so visibility and click are left
        // untouched, while 0x2 & 0x6 is non-zero, so only the text is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isComplete() ? View.VISIBLE : View.GONE;
                stopListener = ((mBinderOnContinueClickedListener == null) ? (mBinderOnContinueClickedListener = new OnClickListenerImpl()) : mBinderOnContinueClickedListener).setValue(binder);
            }
            // Written even with a null binder, which hides the page and detaches the stop click.
            this.mboundView0.setVisibility(rootVisibility);
            // Only the click is bound; the stop button's text and visibility are not set by this
            // binding.
            this.stopButton.setOnClickListener(stopListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.timeText, time);
        }
    }

    public static LayoutTimerRunningBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTimerRunningBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates under root, attaching only when attachToRoot is true, and returns the binding
        // created for the new view.
        return DataBindingUtil.<LayoutTimerRunningBinding>inflate(inflater, R.layout.layout_timer_running, root, attachToRoot, bindingComponent);
    }

    public static LayoutTimerRunningBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTimerRunningBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_timer_running, null, false), bindingComponent);
    }

    public static LayoutTimerRunningBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTimerRunningBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_timer_running carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_timer_running_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutTimerRunningBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private CountdownTimerSetDialogFragment.DisplayBinder value;

        public OnClickListenerImpl setValue(CountdownTimerSetDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Reports the stop button's click as a continue click to the binder stored by the last
            // setValue.
            this.value.onContinueClicked(arg0);
        }
    }
}
