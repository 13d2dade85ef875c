/*
 * Binds two variables to a dialog layout: a title string goes to the header text, and a click
 * handler goes to the OK button through a reusable listener object. Each setter stores its value,
 * sets its own dirty bit and requests a rebind. executeBindings then updates only the views whose
 * bit, or the full-refresh bit, is set. The field list is only looked up by id and exposed here.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.widgets.FieldInfoRecyclerView;

/**
 * Binds the record display dialog: a title, the field list and an OK button that calls the click
 * handler. The list itself is filled by the fragment.
 */
public class FragmentAdoDisplayBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The list is the only view found by id rather than by binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 3 follows the three tagged views in slots 0 to 2.
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final Button mboundView2;
    public final FieldInfoRecyclerView recyclerView;
    private ButtonClickHandler mClickHandler;
    private String mTitle;
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Dirty bits: 0x1 = clickHandler, 0x2 = title, 0x4 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentAdoDisplayBinding(DataBindingComponent bindingComponent, View root) {
        // No observed objects are registered, so onFieldChange never has anything to handle.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        // There is no setTag(null) here, because this view is found by id and not by a binding
        // tag.
        this.recyclerView = (FieldInfoRecyclerView) bindings[3];
        setRootTag(root);
        // This sets the flags to 0x4, so the first bind writes both the title and the listener, as
        // null values if no setter has run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a bind is still pending, and there are no included layouts to check.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 11 and 85 are the handler and the title; any other id is refused with false.
        if (11 == variableId) {
            setClickHandler((ButtonClickHandler) variable);
        } else if (85 == variableId) {
            setTitle((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setClickHandler(ButtonClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public ButtonClickHandler getClickHandler() {
        return mClickHandler;
    }

    /**
     * A null title is allowed; the bind passes it to setText, which leaves the header empty.
     */
    public void setTitle(String Title) {
        this.mTitle = Title;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock, so bits set by a setter during this bind
        // survive for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ButtonClickHandler clickHandler = mClickHandler;
        String title = mTitle;
        // 0x5 means handler or full refresh. For example, setTitle alone leaves 0x2, which fails
        // this test, so the button keeps its listener and only the header is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {
            // The same listener object is reused on every bind. With a null handler, setValue
            // returns null and the button gets no listener.
            this.mboundView2.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(clickHandler));
        }
        // 0x6 means title or full refresh.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setText(title);
        }
    }

    public static FragmentAdoDisplayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAdoDisplayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentAdoDisplayBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_ado_display, root, attachToRoot, bindingComponent);
    }

    public static FragmentAdoDisplayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAdoDisplayBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_ado_display, null, false), bindingComponent);
    }

    public static FragmentAdoDisplayBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAdoDisplayBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_ado_display_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAdoDisplayBinding(bindingComponent, view);
    }

    /**
     * Forwards an OK click to the handler; there is one instance per binding, kept in
     * mOnClickListenerImpl.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ButtonClickHandler value;

        public OnClickListenerImpl setValue(ButtonClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // value is non-null whenever this object is attached, because a null handler makes the
            // bind attach null instead.
            value.onOkClicked(arg0);
        }
    }
}
