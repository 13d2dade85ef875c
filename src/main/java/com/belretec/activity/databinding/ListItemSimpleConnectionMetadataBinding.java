/*
 * Binds one ConnectionMetadata and a Formatter onto a list row. The row shows the sequencer name,
 * the connection state as an enum name, the connecting and connected elapsed times as decimal
 * numbers, and the record's time formatted by the formatter. setItem and setFormatter, or
 * setVariable with ids 46 and 31, store their value, set a dirty bit and request a rebind.
 * executeBindings then takes and clears the bits under the lock and updates only the views tied to
 * the changed inputs, and the constructor's invalidateAll forces the first full pass.
 */
package com.belretec.activity.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belretec.activity.R;

/**
 * Exposes the row's views as fields; slots 1 to 5 get bound text, slot 0 is the root layout, and
 * the image at slot 6 is located only by id.
 */
public class ListItemSimpleConnectionMetadataBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The image has no binding tag, so mapBindings finds it through this id-to-slot entry and
        // places it at slot 6.
        sViewsWithIds.put(R.id.image, 6);
    }
    public final android.widget.ImageView image;
    public final android.widget.TextView initiationTime;
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.TextView sequencerName;
    public final android.widget.TextView state;
    public final android.widget.TextView timeConnected;
    public final android.widget.TextView timeConnecting;
    /**
     * While null, the sequencer name is null, both elapsed times show "0", and the state text is
     * whatever EnumUtilities.toName returns for null.
     */
    private com.belretec.activity.data.objects.ConnectionMetadata mItem;
    /**
     * While null, the initiation time text is set to null.
     */
    private com.belretec.activity.format.Formatter mFormatter;

    public ListItemSimpleConnectionMetadataBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Seven slots: slot 0 is the root, slots 1 to 5 come from binding tags, and slot 6 comes
        // from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.image = (android.widget.ImageView) bindings[6];
        this.initiationTime = (android.widget.TextView) bindings[1];
        // Clears the binding tag once the view is captured; the id-only image is left alone.
        this.initiationTime.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sequencerName = (android.widget.TextView) bindings[5];
        this.sequencerName.setTag(null);
        this.state = (android.widget.TextView) bindings[2];
        this.state.setTag(null);
        this.timeConnected = (android.widget.TextView) bindings[4];
        this.timeConnected.setTag(null);
        this.timeConnecting = (android.widget.TextView) bindings[3];
        this.timeConnecting.setTag(null);
        setRootTag(root);
        // Schedules the first full bind through flag 0x4.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 passes both the 0x5 and 0x7 tests in executeBindings, so all five text views
                // are rewritten on the next pass.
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (46 == variableId) {
            setItem((com.belretec.activity.data.objects.ConnectionMetadata) variable);
        }
        else if (31 == variableId) {
            setFormatter((com.belretec.activity.format.Formatter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, which refreshes all five text views on the next pass; the views do not change
     * inside this call.
     */
    public void setItem(com.belretec.activity.data.objects.ConnectionMetadata Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.ConnectionMetadata getItem() {
        return mItem;
    }
    /**
     * Sets only bit 0x2, which refreshes initiationTime and leaves the four record-only views
     * untouched.
     */
    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits set by a concurrent setter survive for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.data.objects.ConnectionMetadata.ConnectionState itemCurrentState = null;
        long itemConnectedElapsedTime = 0;
        java.lang.CharSequence formatterDateTimeShortItemTime = null;
        com.belretec.activity.data.objects.ConnectionMetadata item = mItem;
        com.belretec.activity.time.CanonicalTime itemTime = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.String sequencerName = null;
        java.lang.String longToStringItemConnectedElapsedTime = null;
        java.lang.String itemCurrentStateToName = null;
        long itemEstablishingElapsedTime = 0;
        java.lang.String longToStringItemEstablishingElapsedTime = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // The item bit or the full-refresh bit triggers recomputing the four record-only
            // texts.
            if ((dirtyFlags & 0x5L) != 0) {

                // Without a record the elapsed times stay 0; either way they are boxed and unboxed
                // unchanged and turned into strings by Long.toString, e.g. 1500 becomes "1500".
                if (item != null) {
                    // read item.currentState
                    itemCurrentState = item.getCurrentState();
                    // read item.connectedElapsedTime
                    itemConnectedElapsedTime = item.getConnectedElapsedTime();
                    // read item.sequencerName
                    sequencerName = item.getSequencerName();
                    // read item.establishingElapsedTime
                    itemEstablishingElapsedTime = item.getEstablishingElapsedTime();
                }


                // read EnumUtilities.toName(itemCurrentState)
                itemCurrentStateToName = com.belretec.utility.lang.EnumUtilities.toName(itemCurrentState);
                // read android.databinding.DynamicUtil.safeUnbox(itemConnectedElapsedTime)
                long androidDatabindingDynamicUtilSafeUnboxItemConnectedElapsedTime = android.databinding.DynamicUtil.safeUnbox(java.lang.Long.valueOf(itemConnectedElapsedTime));
                // read android.databinding.DynamicUtil.safeUnbox(itemEstablishingElapsedTime)
                long androidDatabindingDynamicUtilSafeUnboxItemEstablishingElapsedTime = android.databinding.DynamicUtil.safeUnbox(java.lang.Long.valueOf(itemEstablishingElapsedTime));


                // read java.lang.Long.toString(androidDatabindingDynamicUtilSafeUnboxItemConnectedElapsedTime)
                longToStringItemConnectedElapsedTime = java.lang.Long.toString(androidDatabindingDynamicUtilSafeUnboxItemConnectedElapsedTime);
                // read java.lang.Long.toString(androidDatabindingDynamicUtilSafeUnboxItemEstablishingElapsedTime)
                longToStringItemEstablishingElapsedTime = java.lang.Long.toString(androidDatabindingDynamicUtilSafeUnboxItemEstablishingElapsedTime);
            }
            // The record's time is read on every change, since the initiation time also depends on
            // the formatter.
            if (item != null) {
                // read item.time
                itemTime = item.getTime();
            }

            // With a formatter but no record, dateTimeShort receives null; without a formatter the
            // text stays null.
            if (formatter != null) {
                // read formatter.dateTimeShort(itemTime)
                formatterDateTimeShortItemTime = formatter.dateTimeShort(itemTime);
            }
        }
        // Same mask as the computation, so initiationTime is written whenever its text was
        // recomputed.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.initiationTime, formatterDateTimeShortItemTime);
        }
        // Skipped for formatter-only changes, e.g. flags 0x2.
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sequencerName, sequencerName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.state, itemCurrentStateToName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeConnected, longToStringItemConnectedElapsedTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeConnecting, longToStringItemEstablishingElapsedTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): formatter
        flag 2 (0x4L): null
    flag mapping end*/
    public static ListItemSimpleConnectionMetadataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates under the parent, attaching only when attachToRoot is true, and
     * builds this binding.
     */
    public static ListItemSimpleConnectionMetadataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListItemSimpleConnectionMetadataBinding)android.databinding.DataBindingUtil.<ListItemSimpleConnectionMetadataBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_connection_metadata, root, attachToRoot, bindingComponent);
    }
    public static ListItemSimpleConnectionMetadataBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleConnectionMetadataBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then validates the result through bind.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_connection_metadata, null, false), bindingComponent);
    }
    public static ListItemSimpleConnectionMetadataBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleConnectionMetadataBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's tag string is accepted; anything else raises a
        // RuntimeException showing the tag found.
        if (!"layout/list_item_simple_connection_metadata_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleConnectionMetadataBinding(bindingComponent, view);
    }
}
