/*
 * Binds the Bluetooth LE permission-check onboarding screen to an OnBoardingBleCheckFragment. The
 * layout is inflated or bound, and its views are taken from one 19-slot array. Each time the
 * bindings run, the fragment's BLE, NFC and progress state is read to choose which panel, icon,
 * texts and buttons show. setFragment and invalidateAll set dirty bits under the object's lock.
 * executeBindings takes and clears those bits, computes every value, and applies the values only
 * when bit 0x1 or 0x2 was set. An included next-button binding is invalidated, checked and
 * executed along with this one, and it gets the same fragment.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingBleCheckFragment;

public class FragmentOnBoardBleCheckBinding extends ViewDataBinding {
    /**
     * Declares that slot 9 of the 19-slot binding array holds the binding of the included
     * on_board_next_button layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 10 to 18. Slots 0 to 8 hold views that mapBindings finds by their
     * binding tags instead of by id.
     */
    private static final SparseIntArray sViewsWithIds;
    public final TextView bleNotSupportedWarning;
    public final FrameLayout contents;
    public final RelativeLayout contentsNoBle;
    public final RelativeLayout contentsNormal;
    public final PercentRelativeLayout contentsRejected;
    public final ImageView errorIcon;
    public final Button exitButton;
    public final ImageView icon;
    public final TextView loggedInAsLabel;
    /**
     * Supplies every value read in executeBindings. It may be null, and then every flag reads as
     * false and both click listeners are null.
     */
    private OnBoardingBleCheckFragment mFragment;
    /**
     * Listener objects are created on the first bind and then reused, each time pointed at the
     * current fragment instead of being reallocated.
     */
    private OnClickListenerImpl mExitClickListener;
    private OnClickListenerImpl1 mTryAgainClickListener;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means a full invalidate, and either one makes
     * executeBindings apply new values. Reads and writes happen under synchronized(this).
     */
    private long mDirtyFlags;
    private final LinearLayout contentsRoot;
    private final OnBoardNextButtonBinding nextButtonBinding;
    private final TextView explanation;
    public final ProgressBar progressBar;
    public final TextView rejectedPermissionWarning;
    public final TextView subTitle;
    public final TextView title;
    public final Button tryAgainButton;
    public final LinearLayout upperInstructions;
    public final ImageView warningIcon;
    
    static {
        (sIncludes = new IncludedLayouts(19)).setIncludes(0, new String[] { "on_board_next_button" }, new int[] { 9 }, new int[] { R.layout.on_board_next_button });
        (sViewsWithIds = new SparseIntArray()).put(R.id.upperInstructions, 10);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.title, 11);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.icon, 12);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.subTitle, 13);
        // This id comes from the com.belretec.connected R class, not this package's R.
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(com.belretec.connected.R.id.contents, 14);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.logged_in_as_label, 15);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.warningIcon, 16);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.bleNotSupportedWarning, 17);
        FragmentOnBoardBleCheckBinding.sViewsWithIds.put(R.id.rejected_permission_warning, 18);
    }
    
    public FragmentOnBoardBleCheckBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // Every bit is set here until invalidateAll, at the end of the constructor, replaces the
        // mask with 2.
        this.mDirtyFlags = -1L;
        // Walks the root's view tree once and fills the 19 slots from the binding tags, the id
        // table and the include declaration.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 19, FragmentOnBoardBleCheckBinding.sIncludes, FragmentOnBoardBleCheckBinding.sViewsWithIds);
        this.bleNotSupportedWarning = (TextView)bindings[17];
        this.contents = (FrameLayout)bindings[14];
        (this.contentsNoBle = (RelativeLayout)bindings[4]).setTag((Object)null);
        (this.contentsNormal = (RelativeLayout)bindings[2]).setTag((Object)null);
        (this.contentsRejected = (PercentRelativeLayout)bindings[5]).setTag((Object)null);
        (this.errorIcon = (ImageView)bindings[6]).setTag((Object)null);
        (this.exitButton = (Button)bindings[7]).setTag((Object)null);
        this.icon = (ImageView)bindings[12];
        this.loggedInAsLabel = (TextView)bindings[15];
        (this.contentsRoot = (LinearLayout)bindings[0]).setTag((Object)null);
        this.nextButtonBinding = (OnBoardNextButtonBinding)bindings[9];
        this.setContainedBinding(this.nextButtonBinding);
        (this.explanation = (TextView)bindings[3]).setTag((Object)null);
        (this.progressBar = (ProgressBar)bindings[1]).setTag((Object)null);
        this.rejectedPermissionWarning = (TextView)bindings[18];
        this.subTitle = (TextView)bindings[13];
        this.title = (TextView)bindings[11];
        (this.tryAgainButton = (Button)bindings[8]).setTag((Object)null);
        this.upperInstructions = (LinearLayout)bindings[10];
        this.warningIcon = (ImageView)bindings[16];
        // Tags the root with this binding so the binding can be recovered from the view later.
        this.setRootTag(root);
        // Forces a first bind before any fragment is set. With a null fragment, that first bind
        // shows the no-BLE panel and the exit button.
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the mask rather than OR-ing into it, so a pending fragment bit is dropped.
            // 0x2 alone still passes the 0x3 test in executeBindings.
            this.mDirtyFlags = 2L;
        }
        // Invalidating the included binding as well stops it from skipping its next pass.
        this.nextButtonBinding.invalidateAll();
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Work is pending if this binding has dirty bits or the included binding reports work.
            // The lock only guards the read of mDirtyFlags.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return this.nextButtonBinding.hasPendingBindings();
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        final boolean b = true;
        final boolean b2 = false;
        switch (variableId) {
            default: {
                return b2;
            }
            case 33: {
                this.setFragment((OnBoardingBleCheckFragment)variable);
                return b;
            }
        }
    }
    
    public void setFragment(final OnBoardingBleCheckFragment mFragment) {
        // The field is written outside the lock, which only guards the dirty bits.
        this.mFragment = mFragment;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        // Announces property 33, the same id that setVariable accepts.
        this.notifyPropertyChanged(33);
        super.requestRebind();
    }
    
    public OnBoardingBleCheckFragment getFragment() {
        return this.mFragment;
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields are tracked, so no field change ever triggers a rebind here.
        boolean onFieldChange = false;
        return onFieldChange;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshots and clears the bits under the lock. A setFragment call that lands during
            // this pass sets them again and schedules another pass, so the change is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        int normalVisibility = 0;
        boolean bleRejected = false;
        int nextButtonVisibility = 0;
        String text = null;
        int progress = 0;
        View.OnClickListener exitListener = null;
        String text2 = null;
        int exitVisibility = 0;
        int rejectedVisibility = 0;
        // Read once into a local so that every value in this pass comes from the same fragment,
        // even if setFragment runs at the same time.
        final OnBoardingBleCheckFragment mFragment = this.mFragment;
        boolean bleNotRejected = false;
        boolean nfcAvailable = false;
        Drawable drawableFromResource = null;
        View.OnClickListener tryAgainListener = null;
        boolean blePermanentlyDenied = false;
        int noBleVisibility = 0;
        boolean bleGranted = false;
        boolean bleSupported = false;
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // With a null fragment every value keeps its default of false, 0 or null. Because
            // bleSupported is then false, the no-BLE panel is the one shown.
            if (mFragment != null) {
                bleRejected = mFragment.isBlePermissionRejected();
                progress = mFragment.getProgress();
                final OnClickListenerImpl mExitClickListener;
                if (this.mExitClickListener == null) {
                    mExitClickListener = new OnClickListenerImpl();
                    this.mExitClickListener = mExitClickListener;
                }
                else {
                    mExitClickListener = this.mExitClickListener;
                }
                // setValue returns null for a null fragment, which clears the exit button's click
                // handler.
                exitListener = mExitClickListener.setValue(mFragment);
                nfcAvailable = mFragment.isNfcAvailable();
                final OnClickListenerImpl1 mTryAgainClickListener;
                if (this.mTryAgainClickListener == null) {
                    mTryAgainClickListener = new OnClickListenerImpl1();
                    this.mTryAgainClickListener = mTryAgainClickListener;
                }
                else {
                    mTryAgainClickListener = this.mTryAgainClickListener;
                }
                tryAgainListener = mTryAgainClickListener.setValue(mFragment);
                blePermanentlyDenied = mFragment.isBlePermanentlyDenied();
                bleGranted = mFragment.isBlePermissionGranted();
                bleSupported = mFragment.isBleSupported();
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (bleRejected) {
                    dirtyFlags = dirtyFlags | 0x20L | 0x2000L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x10L | 0x1000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (nfcAvailable) {
                    dirtyFlags |= 0x800L;
                }
                else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (blePermanentlyDenied) {
                    dirtyFlags = dirtyFlags | 0x200L | 0x8000L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x100L | 0x4000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (bleGranted) {
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (bleSupported) {
                    dirtyFlags |= 0x20000L;
                }
                else {
                    dirtyFlags |= 0x10000L;
                }
            }
            // The values 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE. The next button is GONE
            // on rejection and frees its space, while the panels below only turn INVISIBLE and
            // keep theirs.
            if (bleRejected) {
                nextButtonVisibility = 8;
            }
            else {
                nextButtonVisibility = 0;
            }
            rejectedVisibility = (bleRejected ? 0 : 4);
            bleNotRejected = !bleRejected;
            // The exit button is hidden whenever NFC is available and shown otherwise.
            exitVisibility = (nfcAvailable ? 4 : 0);
            // A permanent denial switches the button label to go-to-settings and the icon to the
            // stop drawable. Otherwise the label is try-again and the icon is the error outline.
            // The same try-again listener is attached in both cases.
            if (blePermanentlyDenied) {
                text2 = this.tryAgainButton.getResources().getString(R.string.button_label_go_to_settings);
            }
            else {
                text2 = this.tryAgainButton.getResources().getString(R.string.button_label_try_again);
            }
            if (blePermanentlyDenied) {
                drawableFromResource = getDrawableFromResource(this.errorIcon, R.drawable.ic_stop_red_24dp);
            }
            else {
                drawableFromResource = getDrawableFromResource(this.errorIcon, R.drawable.ic_error_outline_red_24dp);
            }
            // The explanation text changes once the permission has been granted.
            if (bleGranted) {
                text = this.explanation.getResources().getString(R.string.on_boarding_ble_has_been_granted);
            }
            else {
                text = this.explanation.getResources().getString(R.string.on_boarding_ble_explanation_details);
            }
            // The no-BLE panel shows only when BLE is unsupported, whatever the rejection state.
            // An unsupported device with a rejected permission therefore shows both the no-BLE and
            // the rejected panels.
            noBleVisibility = (bleSupported ? 4 : 0);
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (bleNotRejected) {
                    dirtyFlags |= 0x80000L;
                }
                else {
                    dirtyFlags |= 0x40000L;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // normal contents are shown only when the permission is not rejected and BLE is supported
            final boolean showNormal;
            // Example: not rejected and supported gives visibility 0. Rejected gives 4 regardless
            // of support. Not rejected but unsupported also gives 4, which leaves the no-BLE panel
            // visible alone.
            if (bleNotRejected) {
                showNormal = bleSupported;
            }
            else {
                showNormal = false;
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (showNormal) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }
            normalVisibility = (showNormal ? 0 : 4);
        }
        // Views are touched only after a fragment change or an invalidate. Otherwise this pass
        // only runs the included binding.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            this.contentsNoBle.setVisibility(noBleVisibility);
            this.contentsNormal.setVisibility(normalVisibility);
            this.contentsRejected.setVisibility(rejectedVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.errorIcon, drawableFromResource);
            this.exitButton.setVisibility(exitVisibility);
            this.exitButton.setOnClickListener(exitListener);
            // Visibility is set on the included layout's root view, so the whole next-button
            // layout hides or shows together.
            this.nextButtonBinding.getRoot().setVisibility(nextButtonVisibility);
            // Hands the same fragment down so the included button works against it.
            this.nextButtonBinding.setFragment(mFragment);
            TextViewBindingAdapter.setText(this.explanation, text);
            this.progressBar.setProgress(progress);
            TextViewBindingAdapter.setText(this.tryAgainButton, text2);
            this.tryAgainButton.setOnClickListener(tryAgainListener);
        }
        // Runs the included binding's pending work after this one's, even when this binding had
        // nothing dirty.
        this.executeBindingsOn((ViewDataBinding)this.nextButtonBinding);
    }
    
    public static FragmentOnBoardBleCheckBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // Every inflate and bind overload without a component falls back to DataBindingUtil's
        // default component.
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    public static FragmentOnBoardBleCheckBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot, final DataBindingComponent dataBindingComponent) {
        return (FragmentOnBoardBleCheckBinding)DataBindingUtil.<ViewDataBinding>inflate(layoutInflater, R.layout.fragment_on_board_ble_check, viewGroup, attachToRoot, dataBindingComponent);
    }
    
    public static FragmentOnBoardBleCheckBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static FragmentOnBoardBleCheckBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the tag check
        // below applies.
        return bind(layoutInflater.inflate(R.layout.fragment_on_board_ble_check, (ViewGroup)null, false), dataBindingComponent);
    }
    
    public static FragmentOnBoardBleCheckBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static FragmentOnBoardBleCheckBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Accepts only a root carrying this layout's tag. Any other view, such as one from another
        // layout, throws with its actual tag in the message.
        if ("layout/fragment_on_board_ble_check_0".equals(view.getTag())) {
            return new FragmentOnBoardBleCheckBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    
    public static class OnClickListenerImpl1 implements View.OnClickListener
    {
        private OnBoardingBleCheckFragment value;
        
        /**
         * Stores the fragment and returns this listener, or null when the fragment is null, so the
         * caller can attach the result directly.
         */
        public OnClickListenerImpl1 setValue(final OnBoardingBleCheckFragment value) {
            this.value = value;
            OnClickListenerImpl1 tryAgainClickListener;
            if (value == null) {
                tryAgainClickListener = null;
            }
            else {
                tryAgainClickListener = this;
            }
            return tryAgainClickListener;
        }
        
        @Override
        public void onClick(final View view) {
            // Forwards the click to whichever fragment the last setValue stored.
            this.value.onTryAgainClicked(view);
        }
    }
    
    public static class OnClickListenerImpl implements View.OnClickListener
    {
        private OnBoardingBleCheckFragment value;
        
        /**
         * Same contract as the try-again listener: it returns itself for a fragment and null for
         * null.
         */
        public OnClickListenerImpl setValue(final OnBoardingBleCheckFragment value) {
            this.value = value;
            OnClickListenerImpl exitClickListener;
            if (value == null) {
                exitClickListener = null;
            }
            else {
                exitClickListener = this;
            }
            return exitClickListener;
        }
        
        @Override
        public void onClick(final View view) {
            // Forwards the exit click to the stored fragment.
            this.value.onExitClicked(view);
        }
    }
}
