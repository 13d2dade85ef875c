/*
 * Binds one watch row: it takes a WatchInfo item and a Formatter and shows model number, watch
 * name, firmware version, and the first-paired and last-updated times. Setters store their
 * variable, set a dirty bit and request a rebind. executeBindings takes and clears the bits under
 * the lock, computes the values for the marked inputs and writes only those views. Bit 0x1 marks
 * the item, 0x2 the formatter and 0x4 a full refresh. Each local value is final and is given
 * exactly once on every branch. The static inflate and bind methods build the binding from the
 * list_item_simple_watch_info layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;

public class ListItemSimpleWatchInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The image view has an id but no bound value. It is mapped to slot 6 only so the
        // constructor can fetch it, and its tag stays.
        sViewsWithIds.put(R.id.image, 6);
    }

    // views
    public final TextView firmwareRevision;
    public final ImageView image;
    /**
     * The root RelativeLayout, held so its binding tag can be cleared.
     */
    private final RelativeLayout mboundView0;
    public final TextView model;
    public final TextView timePaired;
    public final TextView timeUpdated;
    public final TextView watchName;
    // variables
    private Formatter mFormatter;
    private WatchInfo mItem;
    // runtime
    private long mDirtyFlags = -1L;

    public ListItemSimpleWatchInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Seven slots, 0 to 6, with the root in slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.firmwareRevision = (TextView) bindings[4];
        this.firmwareRevision.setTag(null);
        this.image = (ImageView) bindings[6];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.model = (TextView) bindings[1];
        this.model.setTag(null);
        this.timePaired = (TextView) bindings[3];
        this.timePaired.setTag(null);
        this.timeUpdated = (TextView) bindings[5];
        this.timeUpdated.setTag(null);
        this.watchName = (TextView) bindings[2];
        this.watchName.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-refresh bit and falls inside both masks tested in executeBindings.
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
        boolean variableSet = true;
        // 31 is the formatter variable id and 46 the item id. Anything else returns false and
        // changes nothing.
        switch (variableId) {
            case 31:
                this.setFormatter((com.belretec.activity.format.Formatter) variable);
                break;
            case 46:
                this.setItem((com.belretec.activity.data.objects.WatchInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(WatchInfo Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear of the new item, then a rebind is scheduled.
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public WatchInfo getItem() {
        return mItem;
    }

    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field inside the item or formatter is observed, so only the setters trigger rebinds.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copy and clear happen in one locked step, so bits set by a concurrent setter land in
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        final com.belretec.activity.data.objects.WatchInfo watchInfo = mItem;
        final CanonicalTime watchInfoTimeFirstPaired;
        final java.lang.String watchInfoWatchName;
        final java.lang.CharSequence formatterDateTimeShortWatchInfoTimeUpdated;
        final java.lang.CharSequence formatterDateTimeShortWatchInfoTimeFirstPaired;
        final java.lang.String watchInfoFirmwareVersion;
        final java.lang.String watchInfoModelNumber;
        final Formatter formatterFormatter = mFormatter;
        final CanonicalTime watchInfoTimeUpdated;


        // 0x7 is item, formatter or full. The two times need both the item and the formatter.
        if ((dirtyFlags & 0x7L) != 0) {

            if (watchInfo != null) {
                // read watchInfo.timeFirstPaired
                watchInfoTimeFirstPaired = watchInfo.getTimeFirstPaired();
                // read watchInfo.timeUpdated
                watchInfoTimeUpdated = watchInfo.getTimeUpdated();
            }
            else
            {
                // Both times are null for a null item, and both are still passed to the formatter
                // below.
                watchInfoTimeFirstPaired = null;
                watchInfoTimeUpdated = null;
            }
            if (formatterFormatter != null) {
                // read formatter.dateTimeShort(watchInfo.timeFirstPaired)
                formatterDateTimeShortWatchInfoTimeFirstPaired = formatterFormatter.dateTimeShort(watchInfoTimeFirstPaired);
                // read formatter.dateTimeShort(watchInfo.timeUpdated)
                formatterDateTimeShortWatchInfoTimeUpdated = formatterFormatter.dateTimeShort(watchInfoTimeUpdated);
            }
            else
            {
                // Without a formatter both time texts are null.
                formatterDateTimeShortWatchInfoTimeFirstPaired = null;
                formatterDateTimeShortWatchInfoTimeUpdated = null;
            }

            // 0x5 is item or full. After a formatter change alone these three stay null, but the
            // matching write block below is skipped as well, so the views keep their text.
            if ((dirtyFlags & 0x5L) != 0 && watchInfo != null) {
                // read watchInfo.watchName
                watchInfoWatchName = watchInfo.getWatchName();
                // read watchInfo.firmwareVersion
                watchInfoFirmwareVersion = watchInfo.getFirmwareVersion();
                // read watchInfo.modelNumber
                watchInfoModelNumber = watchInfo.getModelNumber();
            }
            else
            {
                watchInfoWatchName = null;
                watchInfoFirmwareVersion = null;
                watchInfoModelNumber = null;
            }
        }
        else
        {
            // No relevant bit is set, so every value is null. Both write blocks test the same
            // masks, so none of these nulls reach a view.
            watchInfoTimeFirstPaired = null;
            watchInfoWatchName = null;
            formatterDateTimeShortWatchInfoTimeUpdated = null;
            formatterDateTimeShortWatchInfoTimeFirstPaired = null;
            watchInfoFirmwareVersion = null;
            watchInfoModelNumber = null;
            watchInfoTimeUpdated = null;
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // The firmware version, model and name need no formatter, so they are written only on
            // item or full changes.
            TextViewBindingAdapter.setText(this.firmwareRevision, watchInfoFirmwareVersion);
            TextViewBindingAdapter.setText(this.model, watchInfoModelNumber);
            TextViewBindingAdapter.setText(this.watchName, watchInfoWatchName);
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // Both times are redrawn on any change, because a new formatter can change how they
            // read.
            TextViewBindingAdapter.setText(this.timePaired, formatterDateTimeShortWatchInfoTimeFirstPaired);
            TextViewBindingAdapter.setText(this.timeUpdated, formatterDateTimeShortWatchInfoTimeUpdated);
        }
    }

    public static ListItemSimpleWatchInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Without a component, the default binding component is used.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleWatchInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding from the root tag.
        return DataBindingUtil.<ListItemSimpleWatchInfoBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_watch_info, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleWatchInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleWatchInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then verified by bind.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_watch_info, null, false), bindingComponent);
    }

    public static ListItemSimpleWatchInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleWatchInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/list_item_simple_watch_info_0" is accepted. Any other tag, or
        // none, throws before any view is cast.
        if (!"layout/list_item_simple_watch_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleWatchInfoBinding(bindingComponent, view);
    }
}
