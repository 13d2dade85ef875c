/*
 * Keeps the four tagged views of one M372 activity walkthrough page in step with three plain
 * variables: the fragment, the page and a time string. Nothing is observed, so a view changes only
 * when a setter stores a value, sets its dirty bit and requests a rebind. executeBindings splits
 * the views into two groups. The progress bar and the next button follow the fragment, the time
 * text follows the time string, and the full-refresh bit sets off both. title and subTitle are
 * found by id and left public for the fragment to fill.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.M372ActivityFragment;

/**
 * Binds one page of the M372 activity walkthrough: the fragment's progress, the time text and the
 * next button. The title and sub title are set by the fragment for its page.
 */
public class FragmentM372ActivityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of title and subTitle to slots 4 and 5 of the bindings array. These two are
     * found by id, not by binding tag, so the constructor leaves their tags as they are.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.subTitle, 5);
    }

    private final LinearLayout mboundView0;
    private final ProgressBar mboundView1;
    private final TextView mboundView2;
    private final Button mboundView3;
    public final TextView subTitle;
    public final TextView title;
    private M372ActivityFragment mFragment;
    private M372ActivityFragment.Page mPage;
    private String mTime;
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Dirty bits: 0x1 = fragment, 0x2 = page, 0x4 = time, 0x8 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentM372ActivityBinding(DataBindingComponent bindingComponent, View root) {
        // There are no observed local fields, so every change has to come through a setter.
        super(bindingComponent, root, 0);
        // Six slots: 0 to 3 come from binding tags, and 4 and 5 come from the id map above.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        this.title = (TextView) bindings[4];
        this.subTitle = (TextView) bindings[5];
        setRootTag(root);
        // Sets only the full-refresh bit, which is in both masks of executeBindings. The first
        // pass therefore fills the bar, the button and the time text.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for an unknown id. A value of the wrong type for a known id throws
        // ClassCastException.
        boolean variableSet = true;
        if (33 == variableId) {
            setFragment((M372ActivityFragment) variable);
        } else if (55 == variableId) {
            setPage((M372ActivityFragment.Page) variable);
        } else if (83 == variableId) {
            setTime((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(M372ActivityFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public M372ActivityFragment getFragment() {
        return mFragment;
    }

    public void setPage(M372ActivityFragment.Page Page) {
        this.mPage = Page;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }

    public M372ActivityFragment.Page getPage() {
        return mPage;
    }

    public void setTime(String Time) {
        // A null time is accepted and empties the text view on the next pass.
        this.mTime = Time;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }

    public String getTime() {
        return mTime;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no field change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bits inside the lock means a setter called during the pass sets new
            // bits and gets a pass of its own.
            mDirtyFlags = 0;
        }
        M372ActivityFragment fragment = mFragment;
        M372ActivityFragment.Page page = mPage;
        String time = mTime;
        // 0x9 is the fragment bit plus full refresh. A new fragment updates the bar and rebinds
        // the button, while a page or time change leaves them alone.
        if ((dirtyFlags & 0x9L) != 0) {
            // With no fragment the bar falls back to 0.
            this.mboundView1.setProgress(fragment != null ? fragment.getProgress() : 0);
            // A single listener object is made on first use and then reused. setValue returns null
            // for a null fragment, so the button then has no listener at all rather than one that
            // would call through null.
            this.mboundView3.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(fragment));
        }
        // 0xc is the time bit plus full refresh.
        if ((dirtyFlags & 0xcL) != 0) {
            this.mboundView2.setText(time);
        }
    }

    public static FragmentM372ActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentM372ActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentM372ActivityBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_m372_activity, root, attachToRoot, bindingComponent);
    }

    public static FragmentM372ActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentM372ActivityBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.fragment_m372_activity, null, false), bindingComponent);
    }

    public static FragmentM372ActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentM372ActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag. Any other view throws.
        if (!"layout/fragment_m372_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentM372ActivityBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private M372ActivityFragment value;

        public OnClickListenerImpl setValue(M372ActivityFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view to the fragment set last through setValue.
            value.onNextButtonClicked(arg0);
        }
    }
}
