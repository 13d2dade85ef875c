/*
 * Binds the onboarding login layout to a LoginFragment and to an included next-button binding that
 * shares the same fragment. Setting the fragment marks a bit and requests a rebind.
 * executeBindings then reads progress and user id from the fragment, points the reused click
 * listener at it and passes it to the child binding. Finally it runs the child's own pending
 * bindings. Invalidation and the pending check both reach down to the child, so parent and child
 * refresh together.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.connected.R;
import com.belretec.connected.functions.onboarding.LoginFragment;

/**
 * Binds the onboarding login screen: progress, the logged-in user id, a change-user button and the
 * included next button, all from the fragment. The fragment calls invalidateAll when the account
 * state changes, since the user id is read, not observed.
 */
public class FragmentOnBoardLoginBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Seven slots in all; the included next-button layout sits in slot 4 under the root at
        // slot 0, and that slot receives its binding object rather than a view.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"on_board_next_button"}, new int[]{4},
                new int[]{R.layout.on_board_next_button});
        sViewsWithIds = new SparseIntArray();
        // title and subTitle have ids only, so they land in slots 5 and 6 and are never bound.
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.subTitle, 6);
    }

    public final Button changeLoginButton;
    public final TextView loggedInAs;
    private final LinearLayout mboundView0;
    private final OnBoardNextButtonBinding nextButtonBinding;
    public final ProgressBar progressBar;
    public final TextView subTitle;
    public final TextView title;
    private LoginFragment mFragment;
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Dirty bits: 0x1 = fragment, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentOnBoardLoginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.loggedInAs = (TextView) bindings[2];
        this.loggedInAs.setTag(null);
        this.changeLoginButton = (Button) bindings[3];
        this.changeLoginButton.setTag(null);
        this.nextButtonBinding = (OnBoardNextButtonBinding) bindings[4];
        // Registers the included binding with this one as its container.
        setContainedBinding(this.nextButtonBinding);
        this.title = (TextView) bindings[5];
        this.subTitle = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full refresh also redraws the next button.
        nextButtonBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts on its own, even when this binding's flags are zero.
        if (nextButtonBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 33 maps to a setter; any other id returns false.
        if (33 == variableId) {
            setFragment((LoginFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(LoginFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public LoginFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LoginFragment fragment = mFragment;
        // Mask 0x3 covers the fragment bit and full refresh. With no fragment, the bar shows 0,
        // the user text is cleared and setValue returns null, which removes the button's click
        // listener.
        if ((dirtyFlags & 0x3L) != 0) {
            this.progressBar.setProgress(fragment != null ? fragment.getProgress() : 0);
            this.loggedInAs.setText(fragment != null ? fragment.getUserId() : null);
            // A single listener object is created on first use and re-pointed at each new
            // fragment, so later passes allocate nothing.
            this.changeLoginButton.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(fragment));
            this.nextButtonBinding.setFragment(fragment);
        }
        // Runs outside the mask, so changes made on the child directly still flush even when this
        // binding has no bits set.
        executeBindingsOn(nextButtonBinding);
    }

    public static FragmentOnBoardLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentOnBoardLoginBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_login, root, attachToRoot, bindingComponent);
    }

    public static FragmentOnBoardLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardLoginBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_on_board_login, null, false), bindingComponent);
    }

    public static FragmentOnBoardLoginBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws a RuntimeException naming the tag it found unless the view is the root of the login
     * layout.
     */
    public static FragmentOnBoardLoginBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_on_board_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardLoginBinding(bindingComponent, view);
    }

    /**
     * Forwards a change-user click to the fragment it was last given. setValue returns null for a
     * null fragment, so the button gets no listener rather than one holding null.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private LoginFragment value;

        public OnClickListenerImpl setValue(LoginFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onChangeUserClicked(arg0);
        }
    }
}
