/*
 * Keeps the eight views of the calibrate intro page in step with a display binder, a context
 * progress count and a watch model provider. The binder is registered as observed local field 0,
 * so any of its property changes sets the binder bit and requests a rebind, as a call to setBinder
 * does. The other two are plain variables. executeBindings takes and clears the dirty bits, then
 * rewrites the binder group on the binder or full-refresh bit and the progress bar on the progress
 * or full-refresh bit. The two listener classes forward the skip click to onCancelClicked and the
 * continue click to onContinueClicked.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.M328CalibrateDialogFragment;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the calibrate intro page, shown while the binder is in INTRO mode: icon, title,
 * explanation and details, a skip button when skipping is allowed and a continue button enabled once
 * the watch is ready. The binder is observed, so each change rebinds.
 */
public class LayoutCalibrateIntroBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No included layouts and no id map, so all eight views are found by binding tag.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    private final ProgressBar mboundView1;
    private final ImageView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    private final Button mboundView6;
    private final Button mboundView7;
    private M328CalibrateDialogFragment.DisplayBinder mBinder;
    private int mContextProgress;
    private WatchModelProvider mProvider;
    private OnClickListenerImpl mOnClickListenerImpl;
    private OnClickListenerImpl1 mOnClickListenerImpl1;
    /**
     * Dirty bits: 0x1 = binder, 0x2 = contextProgress, 0x4 = provider, 0x8 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public LayoutCalibrateIntroBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: the binder, in slot 0.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (Button) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // Starts with only the full-refresh bit, which is in both masks. The first pass sets the
        // page and the bar from the default values: no binder hides the page, and progress 0 hides
        // the bar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings has run once, and true again after each setter call or
            // binder change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false. For id 18 the value is unboxed from Integer, so it must be a
        // non-null Integer. The other ids need the matching type, or the cast throws.
        boolean variableSet = true;
        if (3 == variableId) {
            setBinder((M328CalibrateDialogFragment.DisplayBinder) variable);
        } else if (18 == variableId) {
            setContextProgress((Integer) variable);
        } else if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBinder(M328CalibrateDialogFragment.DisplayBinder Binder) {
        // Moves the observer from the old binder to this one. A null binder only unregisters.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public M328CalibrateDialogFragment.DisplayBinder getBinder() {
        return mBinder;
    }

    public void setContextProgress(int ContextProgress) {
        // Values above 0 show the bar, and 0 or below hide it; see executeBindings.
        this.mContextProgress = ContextProgress;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public int getContextProgress() {
        return mContextProgress;
    }

    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any property change of an observed variable rebinds what reads it.
        switch (localFieldId) {
            // Slot 0 is the binder. Any of its properties marks the binder bit, so the whole
            // binder group is rewritten whichever property fired.
            case 0:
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
            dirtyFlags = mDirtyFlags;
            // Clearing the bits inside the lock means a setter or binder change during the pass
            // sets new bits and gets its own pass.
            mDirtyFlags = 0;
        }
        M328CalibrateDialogFragment.DisplayBinder binder = mBinder;
        int contextProgress = mContextProgress;
        WatchModelProvider provider = mProvider;
        // 0x9 is the binder bit plus full refresh. A progress change alone leaves these views as
        // they were.
        if ((dirtyFlags & 0x9L) != 0) {
            boolean intro = binder != null && binder.isIntro();
            // The intro texts and icon are read only while the page shows: before the fragment
            // sets them, the icon id is 0 and cannot be loaded.
            this.mboundView0.setVisibility(intro ? View.VISIBLE : View.GONE);
            // When intro turns false, the texts and icon keep their last values under the hidden
            // page.
            if (intro) {
                this.mboundView2.setImageDrawable(binder.getIntroIcon());
                this.mboundView3.setText(binder.getIntroTitle());
                this.mboundView4.setText(binder.getIntroExplanation());
                this.mboundView5.setText(binder.getIntroDetails());
            }
            // The skip button shows only when a binder is present and allows skipping.
            this.mboundView6.setVisibility((binder != null && binder.isAllowSkip()) ? View.VISIBLE : View.GONE);
            // One listener per button is made on first use and then reused. setValue returns null
            // for a null binder, which removes the listener instead of leaving one that would call
            // through null.
            this.mboundView6.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(binder));
            // Continue stays disabled while there is no binder, and until the binder reports
            // ready.
            this.mboundView7.setEnabled(binder != null && binder.isReady());
            this.mboundView7.setOnClickListener((mOnClickListenerImpl1 == null ? (mOnClickListenerImpl1 = new OnClickListenerImpl1()) : mOnClickListenerImpl1).setValue(binder));
        }
        // 0xa is the progress bit plus full refresh.
        if ((dirtyFlags & 0xaL) != 0) {
            // A context progress of 0 means the screen runs on its own, without the bar.
            this.mboundView1.setProgress(contextProgress);
            // Example: progress 3 shows the bar filled to 3, while progress 0 sets 0 and hides the
            // bar. A negative value hides it as well.
            this.mboundView1.setVisibility((contextProgress > 0) ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutCalibrateIntroBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCalibrateIntroBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutCalibrateIntroBinding) DataBindingUtil.inflate(inflater, R.layout.layout_calibrate_intro, root, attachToRoot, bindingComponent);
    }

    public static LayoutCalibrateIntroBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCalibrateIntroBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.layout_calibrate_intro, null, false), bindingComponent);
    }

    public static LayoutCalibrateIntroBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCalibrateIntroBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag. Any other view throws.
        if (!"layout/layout_calibrate_intro_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutCalibrateIntroBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private M328CalibrateDialogFragment.DisplayBinder value;

        public OnClickListenerImpl setValue(M328CalibrateDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Reached from the skip button (mboundView6). Passes the clicked view to the binder's
            // onCancelClicked.
            value.onCancelClicked(arg0);
        }
    }

    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private M328CalibrateDialogFragment.DisplayBinder value;

        public OnClickListenerImpl1 setValue(M328CalibrateDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Reached from the continue button (mboundView7), which the pass above enables only
            // while the binder reports ready.
            value.onContinueClicked(arg0);
        }
    }
}
