/*
 * Binds the sync-error dialog layout to a SyncErrorDialogFragment. It routes three buttons to the
 * fragment's try-again, something-else and cancel handlers, sets the something-else button's
 * label, and shows or hides the retry controls depending on canRetry. The inflate and bind methods
 * create an instance, and setFragment marks bit 0x1 and requests a rebind. executeBindings then
 * reads the fragment once and applies all values together. A WatchModelProvider can also be stored
 * and read back, but no binding pass reads it.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.connected.R;
import com.belretec.connected.functions.sync.SyncErrorDialogFragment;

public class FragmentSyncErrorDialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The title and instructionsDetail views are found by id in slots 5 and 6; slots 0 to 4 are
     * the tagged views cleared in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.instructionsDetail, 6);
    }
    // views
    public final android.widget.Button cancel;
    public final android.widget.TextView instructionsDetail;
    private final android.widget.LinearLayout mboundView0;
    private final android.view.View mboundView1;
    public final android.widget.Button somethingElseButton;
    public final android.widget.TextView title;
    public final android.widget.Button tryAgainButton;
    // variables
    private SyncErrorDialogFragment mFragment;
    /**
     * Three listener objects are kept between passes; each is built on first use and then
     * repointed at the current fragment.
     */
    private OnClickListenerImpl2 mFragmentOnCancelClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mFragmentOnSomethingElseClickedAndroidViewViewOnClickListener;
    private WatchModelProvider mProvider;
    private OnClickListenerImpl mFragmentOnTryAgainClickedAndroidViewViewOnClickListener;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentSyncErrorDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root, a plain View, three buttons and the two id-mapped text views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cancel = (android.widget.Button) bindings[4];
        this.cancel.setTag(null);
        this.instructionsDetail = (android.widget.TextView) bindings[6];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.somethingElseButton = (android.widget.Button) bindings[3];
        this.somethingElseButton.setTag(null);
        this.title = (android.widget.TextView) bindings[5];
        // tryAgainButton sits in slot 2, and its tag is cleared just below like the other tagged
        // views.
        this.tryAgainButton = (android.widget.Button) bindings[2];
        this.tryAgainButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit here; the mask 0x5 in executeBindings covers it
                // together with the fragment bit 0x1.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 33 sets the fragment and id 61 sets the provider, each with a cast that throws
     * ClassCastException on a wrong type; any other id returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 33 :
                setFragment((com.belretec.connected.functions.sync.SyncErrorDialogFragment) variable);
                break;
            case 61 :
                setProvider((com.belretec.activity.config.WatchModelProvider) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * Accepts null; the next pass then detaches every listener and hides the retry controls.
     */
    public void setFragment(SyncErrorDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public SyncErrorDialogFragment getFragment() {
        return mFragment;
    }
    /**
     * Only stores the reference; no dirty bit is set and no rebind is requested.
     */
    public void setProvider(WatchModelProvider provider) {
        this.mProvider = provider;
    }
    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means updates made during this pass set
        // new bits and trigger a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.connected.functions.sync.SyncErrorDialogFragment fragment = mFragment;
        int fragmentCanRetryViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener fragmentOnTryAgainClickedAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener fragmentOnSomethingElseClickedAndroidViewViewOnClickListener = null;
        boolean fragmentCanRetry = false;
        android.view.View.OnClickListener fragmentOnCancelClickedAndroidViewViewOnClickListener = null;
        java.lang.CharSequence fragmentSomethingElseLabel = null;

        // True when the fragment changed (0x1) or invalidateAll ran (0x4).
        if ((dirtyFlags & 0x5L) != 0) {



                // When the fragment is null, every local keeps its default: listeners null, label
                // null and canRetry false, which makes the retry controls GONE.
                if (fragment != null) {
                    // read fragment::onTryAgainClicked
                    fragmentOnTryAgainClickedAndroidViewViewOnClickListener = (((mFragmentOnTryAgainClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnTryAgainClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnTryAgainClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment::onSomethingElseClicked
                    fragmentOnSomethingElseClickedAndroidViewViewOnClickListener = (((mFragmentOnSomethingElseClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnSomethingElseClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnSomethingElseClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment.canRetry
                    fragmentCanRetry = fragment.canRetry();
                    // read fragment::onCancelClicked
                    fragmentOnCancelClickedAndroidViewViewOnClickListener = (((mFragmentOnCancelClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mFragmentOnCancelClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment.somethingElseLabel
                    fragmentSomethingElseLabel = fragment.getSomethingElseLabel();
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(fragmentCanRetry) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read fragment.canRetry ? View.VISIBLE : View.GONE
                fragmentCanRetryViewVISIBLEViewGONE = fragmentCanRetry ? View.VISIBLE : View.GONE;
        }
        // Example: a fragment whose canRetry() is false hides both mboundView1 and tryAgainButton
        // with GONE; if it is true, both become VISIBLE. The three click listeners and the label
        // are applied in the same pass.
        if ((dirtyFlags & 0x5L) != 0) {

            this.cancel.setOnClickListener(fragmentOnCancelClickedAndroidViewViewOnClickListener);
            this.mboundView1.setVisibility(fragmentCanRetryViewVISIBLEViewGONE);
            this.somethingElseButton.setOnClickListener(fragmentOnSomethingElseClickedAndroidViewViewOnClickListener);
            // Sets the button's text from the fragment's label via the library adapter rather than
            // calling setText directly.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.somethingElseButton, fragmentSomethingElseLabel);
            this.tryAgainButton.setOnClickListener(fragmentOnTryAgainClickedAndroidViewViewOnClickListener);
            this.tryAgainButton.setVisibility(fragmentCanRetryViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private SyncErrorDialogFragment value;
        public OnClickListenerImpl setValue(SyncErrorDialogFragment value) {
            this.value = value;
            // A null result for a null fragment lets setOnClickListener detach the handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view to the fragment's try-again handler.
            this.value.onTryAgainClicked(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private SyncErrorDialogFragment value;
        public OnClickListenerImpl1 setValue(SyncErrorDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view to the fragment's something-else handler.
            this.value.onSomethingElseClicked(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private SyncErrorDialogFragment value;
        public OnClickListenerImpl2 setValue(SyncErrorDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view to the fragment's cancel handler.
            this.value.onCancelClicked(arg0);
        }
    }

    public static FragmentSyncErrorDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncErrorDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentSyncErrorDialogBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sync_error_dialog, root, attachToRoot, bindingComponent);
    }
    public static FragmentSyncErrorDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncErrorDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then hands off to bind for the tag check.
        return bind(inflater.inflate(R.layout.fragment_sync_error_dialog, null, false), bindingComponent);
    }
    public static FragmentSyncErrorDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncErrorDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; anything else throws a RuntimeException
        // that includes the tag it found.
        if (!"layout/fragment_sync_error_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSyncErrorDialogBinding(bindingComponent, view);
    }
}
