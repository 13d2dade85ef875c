package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.functions.help.Hint;

/**
 * Binds one help-hint row: the number, title and description of a Hint. Dirty bits: 0x1 hint, 0x2
 * full rebind.
 */
public class ListItemHelpHintBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The icon frame is found by id and takes slot 4, after the four tagged views at 0 to 3.
        sViewsWithIds.put(R.id.icon, 4);
    }

    public final TextView details;
    public final FrameLayout icon;
    public final TextView itemNumber;
    private final RelativeLayout rootLayout;
    public final TextView title;

    private Hint mHint;

    /**
     * All bits stay set until invalidateAll in the constructor narrows them to 0x2.
     */
    private long mDirtyFlags = -1;

    public ListItemHelpHintBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);

        details = (TextView) bindings[3];
        details.setTag(null);
        icon = (FrameLayout) bindings[4];
        itemNumber = (TextView) bindings[1];
        itemNumber.setTag(null);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        title = (TextView) bindings[2];
        title.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone matches the 0x3 mask, so the next pass rewrites all three texts.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
          switch (variableId) {
            case 40 :
                setHint((Hint) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setHint(Hint Hint) {
        this.mHint = Hint;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    public Hint getHint() {
        return mHint;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen under the lock, so bits set by a concurrent setHint survive
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        int hintNumber = 0;
        String itemNumberJavaLangObjectNull = null;
        CharSequence hintDescription = null;
        Hint hint = mHint;
        CharSequence hintTitle = null;

        // 0x3 means the hint changed or a full rebind is due. The number is turned into text, e.g.
        // 3 becomes "3". With a null hint, title and details are cleared but the number stays 0,
        // so itemNumber shows "0".
        if ((dirtyFlags & 0x3L) != 0) {

                if (hint != null) {
                    // read hint.number
                    hintNumber = hint.getNumber();
                    // read hint.description
                    hintDescription = hint.getDescription();
                    // read hint.title
                    hintTitle = hint.getTitle();
                }


                // read Integer.toString(hint.number)
                itemNumberJavaLangObjectNull = Integer.toString(hintNumber);
        }
        // Same mask as above, so texts are written only when their values were recomputed in this
        // pass.
        if ((dirtyFlags & 0x3L) != 0) {

                TextViewBindingAdapter.setText(this.details, hintDescription);
                TextViewBindingAdapter.setText(this.itemNumber, itemNumberJavaLangObjectNull);
                TextViewBindingAdapter.setText(this.title, hintTitle);
        }
    }

    /**
     * Binds a new ListItemHelpHintBinding to the given View.
     *
     * @param view       The view to be used as the root of the binding.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemHelpHintBinding bind(View view,
            DataBindingComponent component) {
        // Throws RuntimeException when the view's tag does not name list_item_help_hint, i.e. it
        // was inflated from another layout.
        if (!"layout/list_item_help_hint_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemHelpHintBinding(component, view);
    }


    /**
     * Inflates and binds a new ListItemHelpHintBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemHelpHintBinding inflate(LayoutInflater inflater,
            DataBindingComponent component) {
        // No parent and attachToRoot false: the row is returned detached, and the caller must add
        // it to a container.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_help_hint, null, false),
                component);
    }


    /**
     * Inflates and binds a new ListItemHelpHintBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemHelpHintBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a new ListItemHelpHintBinding to the given View.
     *
     * @param view       The view to be used as the root of the binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemHelpHintBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    /**
     * Inflates and binds a new ListItemHelpHintBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param root       The view group that the view hierarchy will be attached to.
     * @param attachToRoot Whether the inflated view is attached to root.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     */
    public static ListItemHelpHintBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot,
            DataBindingComponent component) {
        return DataBindingUtil.<ListItemHelpHintBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_help_hint, root, attachToRoot, component);
    }


    /**
     * Inflates and binds a new ListItemHelpHintBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param root       The view group that the view hierarchy will be attached to.
     * @param attachToRoot Whether the inflated view is attached to root.
     */
    public static ListItemHelpHintBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
