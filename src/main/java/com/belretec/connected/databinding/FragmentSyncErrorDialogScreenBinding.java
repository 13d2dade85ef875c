/*
 * Connects a sync-error dialog layout to a SyncErrorDialogScreenFragment. The constructor looks up
 * the layout's views once, and the fragment is supplied through setFragment or setVariable.
 * executeBindings then copies the fragment's something-else label onto a button and wires three
 * buttons to the fragment's click methods. Setters and invalidateAll record what changed as bits
 * in mDirtyFlags under a lock and ask for a rebind; executeBindings takes and clears those bits
 * and updates only the views they cover. Instances are made through the static inflate and bind
 * methods, which check the root view's layout tag before building the binding.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.connected.R;
import com.belretec.connected.functions.sync.SyncErrorDialogScreenFragment;

public class FragmentSyncErrorDialogScreenBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the two views found by id rather than by position to their slots in the bindings array:
     * 4 for title and 5 for instructionsDetail.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.instructionsDetail, 5);
    }
    // views
    public final Button cancel;
    public final TextView instructionsDetail;
    private final LinearLayout mboundView0;
    public final Button somethingElseButton;
    public final TextView title;
    public final Button tryAgainButton;
    // variables
    private SyncErrorDialogScreenFragment mFragment;
    /**
     * These listener objects are kept across rebinds and repointed at the current fragment in
     * executeBindings, instead of being created on every pass.
     */
    private OnClickListenerImpl mTryAgainListener;
    private OnClickListenerImpl1 mSomethingElseListener;
    private OnClickListenerImpl2 mCancelListener;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public FragmentSyncErrorDialogScreenBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the layout's views into six slots; slots 0 to 3 are read by the casts below as
        // the root and the three buttons.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cancel = (Button) bindings[3];
        // Tags are cleared only on views taken by position; title and instructionsDetail, found by
        // id, keep theirs.
        this.cancel.setTag(null);
        this.instructionsDetail = (TextView) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.somethingElseButton = (Button) bindings[2];
        this.somethingElseButton.setTag(null);
        this.title = (TextView) bindings[4];
        this.tryAgainButton = (Button) bindings[1];
        this.tryAgainButton.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first rebind sets the buttons even if setFragment is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing into them; because executeBindings tests
                // 0x3, this bit alone refreshes everything the fragment drives.
                mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            // Id 33 is the only variable id this binding accepts; any other id returns false so
            // the caller knows the value was not taken.
            case 33 :
                setFragment((SyncErrorDialogScreenFragment) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(SyncErrorDialogScreenFragment Fragment) {
        // The field is written outside the lock, which only guards the flag update; requestRebind
        // then schedules executeBindings to read the new fragment.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public SyncErrorDialogScreenFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound here, so field changes never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step means a setter called during this pass
        // sets new bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CharSequence fragmentSomethingElseLabel = null;

        com.belretec.connected.functions.sync.SyncErrorDialogScreenFragment fragment = mFragment;
        android.view.View.OnClickListener fragmentSomethingElseAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener fragmentTryAgainAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener fragmentCancelAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {


                // With a null fragment every local stays null, so the block below clears all three
                // listeners and the button text.
                if (fragment != null) {
                    // read fragment.somethingElseLabel
                    fragmentSomethingElseLabel = fragment.getSomethingElseLabel();

                    // read fragment.onSomethingElseClicked(android.view.View)
                    fragmentSomethingElseAndroidViewViewOnClickListener = (((mSomethingElseListener == null) ? (mSomethingElseListener = new OnClickListenerImpl1()) : mSomethingElseListener).setValue(fragment)) ;


                    // read fragment.onTryAgainClicked(android.view.View)
                    fragmentTryAgainAndroidViewViewOnClickListener = (((mTryAgainListener == null) ? (mTryAgainListener = new OnClickListenerImpl()) : mTryAgainListener).setValue(fragment)) ;


                    // read fragment.onCancelClicked(android.view.View)
                    fragmentCancelAndroidViewViewOnClickListener = (((mCancelListener == null) ? (mCancelListener = new OnClickListenerImpl2()) : mCancelListener).setValue(fragment)) ;
                }
        }
        // Example: setFragment called before the first pass leaves flags at 0x3 (0x2 from the
        // constructor plus 0x1), so the mask matches and all four view updates run together.
        if ((dirtyFlags & 0x3L) != 0) {

            this.cancel.setOnClickListener(fragmentCancelAndroidViewViewOnClickListener);
            this.somethingElseButton.setOnClickListener(fragmentSomethingElseAndroidViewViewOnClickListener);
            TextViewBindingAdapter.setText(this.somethingElseButton, fragmentSomethingElseLabel);
            this.tryAgainButton.setOnClickListener(fragmentTryAgainAndroidViewViewOnClickListener);
        }
    }


    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private SyncErrorDialogScreenFragment value;
        /**
         * Returns null for a null fragment so the button gets no listener at all; otherwise it
         * returns itself, now pointing at the new fragment.
         */
        public OnClickListenerImpl setValue(SyncErrorDialogScreenFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click to whichever fragment the latest setValue stored.
            this.value.onTryAgainClicked(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private SyncErrorDialogScreenFragment value;
        public OnClickListenerImpl1 setValue(SyncErrorDialogScreenFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSomethingElseClicked(arg0); 
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private SyncErrorDialogScreenFragment value;
        public OnClickListenerImpl2 setValue(SyncErrorDialogScreenFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelClicked(arg0); 
        }
    }

    public static FragmentSyncErrorDialogScreenBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncErrorDialogScreenBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Lets the framework inflate the layout so it can be attached to the given parent; the
        // overloads without a component fall back to the default DataBindingComponent.
        return DataBindingUtil.<FragmentSyncErrorDialogScreenBinding>inflate(inflater, R.layout.fragment_sync_error_dialog_screen, root, attachToRoot, bindingComponent);
    }
    public static FragmentSyncErrorDialogScreenBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncErrorDialogScreenBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds the result, so the returned root is not attached
        // anywhere.
        return bind(inflater.inflate(R.layout.fragment_sync_error_dialog_screen, null, false), bindingComponent);
    }
    public static FragmentSyncErrorDialogScreenBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncErrorDialogScreenBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Refuses any view whose tag does not name this layout, so the binding is never built over
        // another layout's views.
        if (!"layout/fragment_sync_error_dialog_screen_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSyncErrorDialogScreenBinding(bindingComponent, view);
    }
}
