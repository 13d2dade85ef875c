/*
 * Binds a sleep-details heading row: it holds a HeadingDataObject item and a Formatter, and shows
 * the item's date, formatted by dateCasual, in its single title view. The item and formatter
 * setters mark dirty bits and request a rebind, and executeBindings reads and clears those bits
 * before setting the title. The static inflate and bind helpers create the binding, and bind
 * rejects any view lacking this layout's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.HeadingDataObject;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalDate;

public class ListItemSleepDetailsHeadingBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView title;
    // variables
    @Nullable
    private Formatter mFormatter;
    @Nullable
    private HeadingDataObject mItem;
    @Nullable
    private Float mReveal;
    /**
     * Bit flags of pending work: 0x1 means the item changed, 0x2 the formatter changed and 0x8 a
     * full invalidate. The field starts at -1 until the constructor's call to invalidateAll sets
     * it to 0x8.
     */
    private long mDirtyFlags = -1L;

    public ListItemSleepDetailsHeadingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Maps two views by binding index: 0 is the root LinearLayout and 1 is the title, matching
        // the casts below.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title = (TextView) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone passes the 0xb mask, so the title is recomputed even before any
                // variable is set.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set; executeBindings clears them all at the start of its pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            switch (variableId) {
            case 46 :
                setItem((HeadingDataObject) variable);
                break;
            case 31 :
                setFormatter((Formatter) variable);
                break;
            case 65 :
                setReveal((Float) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * Sets bit 0x1, which the single 0xb mask includes, so a new item recomputes the title.
     */
    public void setItem(@Nullable HeadingDataObject Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Nullable
    public HeadingDataObject getItem() {
        return mItem;
    }
    /**
     * Sets bit 0x2, also inside the 0xb mask, so a new formatter re-formats the same date.
     */
    public void setFormatter(@Nullable Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Nullable
    public Formatter getFormatter() {
        return mFormatter;
    }
    // The reveal value is stored but not bound to any view
    public void setReveal(@Nullable Float Reveal) {
        this.mReveal = Reveal;
    }
    @Nullable
    public Float getReveal() {
        return mReveal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default :
                return false;
        }
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter that runs during this pass
        // leaves bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Formatter formatter = mFormatter;
        CharSequence formatterDate = null;
        HeadingDataObject item = mItem;
        CanonicalDate date = null;

        // With no item the formatter is still called, with a null date. With no formatter
        // formatterDate stays null and the title text is cleared.
        if ((dirtyFlags & 0xbL) != 0) {

                if (item != null) {
                    // read item.getDate()
                    date = item.getDate();
                }
                if (formatter != null) {
                    // read formatter.dateCasual(item.getDate(), true)
                    formatterDate = formatter.dateCasual(date, true);
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.title, formatterDate);
        }
    }
    @NonNull
    public static ListItemSleepDetailsHeadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemSleepDetailsHeadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ListItemSleepDetailsHeadingBinding>inflate(inflater, R.layout.list_item_sleep_details_heading, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListItemSleepDetailsHeadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemSleepDetailsHeadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind so the layout tag is checked.
        return bind(inflater.inflate(R.layout.list_item_sleep_details_heading, null, false), bindingComponent);
    }
    @NonNull
    public static ListItemSleepDetailsHeadingBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemSleepDetailsHeadingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view without exactly this tag makes bind throw a RuntimeException, so only this
        // layout's root can be bound.
        if (!"layout/list_item_sleep_details_heading_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSleepDetailsHeadingBinding(bindingComponent, view);
    }
}
