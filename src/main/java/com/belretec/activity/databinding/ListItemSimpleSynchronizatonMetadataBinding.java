/*
 * Binds one synchronization record row: it takes a SynchronizationMetadata item and a Formatter
 * and fills text views with sync time, sync type, stored object count, battery voltage and
 * firmware version. Setters store their variable, set a dirty bit and request a rebind.
 * executeBindings takes and clears the bits under the lock, computes only the texts whose inputs
 * changed, and writes them to the views. Bit 0x1 marks the item, 0x2 the formatter and 0x4 a full
 * refresh. Bits 0x8 and 0x10 are set only in the local copy, during one pass. The static inflate
 * and bind methods build the binding from the list_item_simple_synchronizaton_metadata layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;

public class ListItemSimpleSynchronizatonMetadataBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The image view has an id but no bound value. It sits in slot 6 only so it can be
        // fetched, and its tag is left alone.
        sViewsWithIds.put(R.id.image, 6);
    }

    // views
    public final TextView deviceId;
    public final ImageView image;
    private final LinearLayout mboundView0;
    /**
     * An unnamed text view in slot 3; executeBindings writes the formatted battery voltage into
     * it.
     */
    private final TextView mboundView3;
    public final TextView objectsStored;
    public final TextView syncTime;
    public final TextView syncType;
    // variables
    private Formatter mFormatter;
    private com.belretec.activity.data.objects.SynchronizationMetadata mItem;
    // runtime
    private long mDirtyFlags = -1L;

    public ListItemSimpleSynchronizatonMetadataBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Seven slots, 0 to 6; the root is slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.deviceId = (TextView) bindings[5];
        this.deviceId.setTag(null);
        this.image = (ImageView) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.objectsStored = (TextView) bindings[4];
        this.objectsStored.setTag(null);
        this.syncTime = (TextView) bindings[1];
        this.syncTime.setTag(null);
        this.syncType = (TextView) bindings[2];
        this.syncType.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-refresh bit, and both masks in executeBindings include it.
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
        // 31 is the formatter variable id and 46 the item id. Any other id returns false.
        switch (variableId) {
            case 31:
                this.setFormatter((com.belretec.activity.format.Formatter) variable);
                break;
            case 46:
                this.setItem((com.belretec.activity.data.objects.SynchronizationMetadata) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(SynchronizationMetadata Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers hear of the new item before the rebind is scheduled.
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public SynchronizationMetadata getItem() {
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
        // Nothing inside the item or formatter is observed, so only the setters cause rebinds.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock lets a setter that runs during binding mark a
            // new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        final SynchronizationMetadata item = mItem;
        final Formatter formatter = mFormatter;
        CanonicalTime itemSyncTime = null;
        java.lang.CharSequence formatterDateTimeShortItemSyncTime = null;
        SynchronizationMetadata.SyncType itemSyncType = null;
        boolean itemSyncTypeNotNull = false;
        java.lang.Integer itemObjectsStored = null;
        java.lang.Double itemBatteryVoltage = null;
        java.lang.String itemFirmwareVersion = null;
        java.lang.String itemSyncTypeName = null;
        java.lang.String itemSyncTypeText = null;
        java.lang.String itemObjectsStoredString = null;
        java.lang.String batteryVoltageText = null;

        // 0x7 is item, formatter or full. Only the sync time depends on the formatter.
        if ((dirtyFlags & 0x7L) != 0) {

            if (item != null) {
                // read item.syncTime
                itemSyncTime = item.getSyncTime();
            }
            if (formatter != null) {
                // read formatter.dateTimeShort(item.syncTime)
                formatterDateTimeShortItemSyncTime = formatter.dateTimeShort(itemSyncTime);
            }

            // 0x5 is item or full. These fields need no formatter, so a formatter change alone
            // skips them.
            if ((dirtyFlags & 0x5L) != 0) {
                if (item != null) {
                    // read item.syncType
                    itemSyncType = item.getSyncType();
                    // read item.objectsStored
                    itemObjectsStored = item.getObjectsStored();
                    // read item.batteryVoltage
                    itemBatteryVoltage = item.getBatteryVoltage();
                    // read item.firmwareVersion
                    itemFirmwareVersion = item.getFirmwareVersion();
                }

                // read item.syncType != null
                itemSyncTypeNotNull = itemSyncType != null;
                // DynamicUtil.safeUnbox turns null into zero. A missing count therefore shows "0",
                // and a missing voltage is formatted as 0.0.
                final int itemObjectsStoredUnboxed = DynamicUtil.safeUnbox(itemObjectsStored);
                final double itemBatteryVoltageUnboxed = DynamicUtil.safeUnbox(itemBatteryVoltage);
                // local flags: 0x10 when the sync type name is needed, 0x8 otherwise
                if ((dirtyFlags & 0x5L) != 0) {
                    if (itemSyncTypeNotNull) {
                        dirtyFlags |= 0x10L;
                    }
                    else {
                        dirtyFlags |= 0x8L;
                    }
                }
                itemObjectsStoredString = Integer.toString(itemObjectsStoredUnboxed);
                // The voltage is formatted through the format_battery_voltage string resource of
                // the view's resources, boxed as a Double argument.
                batteryVoltageText = this.mboundView3.getResources()
                        .getString(R.string.format_battery_voltage, Double.valueOf(itemBatteryVoltageUnboxed));
            }
        }

        // name() is called only when 0x10 was set, so a null sync type is never dereferenced.
        if ((dirtyFlags & 0x10L) != 0 && itemSyncType != null) {
            // read item.syncType.name()
            itemSyncTypeName = itemSyncType.name();
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // read item.syncType != null ? item.syncType.name() : "null"
            itemSyncTypeText = itemSyncTypeNotNull ? itemSyncTypeName : "null";
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // The firmware version goes to the deviceId view and the voltage to the unnamed slot 3
            // view.
            TextViewBindingAdapter.setText(this.deviceId, itemFirmwareVersion);
            TextViewBindingAdapter.setText(this.mboundView3, batteryVoltageText);
            TextViewBindingAdapter.setText(this.objectsStored, itemObjectsStoredString);
            TextViewBindingAdapter.setText(this.syncType, itemSyncTypeText);
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // The sync time is rewritten on any change, including a formatter change alone.
            TextViewBindingAdapter.setText(this.syncTime, formatterDateTimeShortItemSyncTime);
        }
    }

    public static ListItemSimpleSynchronizatonMetadataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Without a component, the default binding component is used.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSynchronizatonMetadataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding from the root tag.
        return DataBindingUtil.<ListItemSimpleSynchronizatonMetadataBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_synchronizaton_metadata, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleSynchronizatonMetadataBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSynchronizatonMetadataBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then verified by bind.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_synchronizaton_metadata, null, false), bindingComponent);
    }

    public static ListItemSimpleSynchronizatonMetadataBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSynchronizatonMetadataBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/list_item_simple_synchronizaton_metadata_0" is accepted. A
        // view with a different tag, or none, throws.
        if (!"layout/list_item_simple_synchronizaton_metadata_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleSynchronizatonMetadataBinding(bindingComponent, view);
    }
}
