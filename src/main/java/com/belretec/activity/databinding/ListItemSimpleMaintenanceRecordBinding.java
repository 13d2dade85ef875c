/*
 * Shows one maintenance record on a list row by writing its values into the row's text views, with
 * the time text formatted by a separately supplied formatter. The setters store a variable, set
 * its bit in a shared dirty-flag word under the object lock and request a rebind. executeBindings
 * later takes and clears that word in one locked step and rewrites only the views whose inputs
 * changed. The record alone feeds seven text views, while the time view needs both the record's
 * event time and the formatter. The static inflate and bind methods create instances, and bind
 * first checks the root view's tag.
 */
package com.belretec.activity.databinding;

import android.view.View;

import com.belretec.activity.R;

public class ListItemSimpleMaintenanceRecordBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The image view has no binding expression, so it is looked up by id and placed in slot 9
        // of the mapped array, after the nine tagged views in slots 0 to 8; its tag is never
        // cleared.
        sViewsWithIds.put(R.id.image, 9);
    }
    // views
    public final android.widget.TextView batteryVoltage;
    public final android.widget.TextView elapsedTime;
    public final android.widget.TextView eventType;
    public final android.widget.TextView finalFirmwareRevision;
    public final android.widget.ImageView image;
    public final android.widget.TextView initialFirmwareVersion;
    /**
     * The root layout is kept private; its tag is cleared here and then replaced by setRootTag in
     * the constructor.
     */
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.TextView status;
    public final android.widget.TextView time;
    public final android.widget.TextView watchName;
    // variables
    private com.belretec.activity.format.Formatter mFormatter;
    private com.belretec.activity.data.objects.MaintenanceRecord mItem;

    public ListItemSimpleMaintenanceRecordBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the inflated tree and returns 10 slots, each tagged view at its index
        // plus the image at 9; each setTag(null) that follows clears the lookup tag once the view
        // is found.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.batteryVoltage = (android.widget.TextView) bindings[8];
        this.batteryVoltage.setTag(null);
        this.elapsedTime = (android.widget.TextView) bindings[7];
        this.elapsedTime.setTag(null);
        this.eventType = (android.widget.TextView) bindings[1];
        this.eventType.setTag(null);
        this.finalFirmwareRevision = (android.widget.TextView) bindings[6];
        this.finalFirmwareRevision.setTag(null);
        this.image = (android.widget.ImageView) bindings[9];
        this.initialFirmwareVersion = (android.widget.TextView) bindings[5];
        this.initialFirmwareVersion.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.status = (android.widget.TextView) bindings[4];
        this.status.setTag(null);
        this.time = (android.widget.TextView) bindings[3];
        this.time.setTag(null);
        this.watchName = (android.widget.TextView) bindings[2];
        this.watchName.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first executeBindings pass fills every text view even
        // before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so only bit 0x4 stays set; both masks in
                // executeBindings (0x5 and 0x7) include 0x4, so the next pass rewrites all eight
                // text views.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value that exists until
            // the constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 31 goes to setFormatter and id 46 to setItem, and any other id returns false; a value of
     * the wrong type fails its cast with ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case 31 :
                setFormatter((com.belretec.activity.format.Formatter) variable);
                break;
            case 46 :
                setItem((com.belretec.activity.data.objects.MaintenanceRecord) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(com.belretec.activity.data.objects.MaintenanceRecord item) {
        // The reference is stored outside the lock and only the dirty bit is guarded, so a
        // concurrent bind pass may read either the old or the new item.
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.MaintenanceRecord getItem() {
        return mItem;
    }
    public void setFormatter(com.belretec.activity.format.Formatter formatter) {
        this.mFormatter = formatter;
        synchronized(this) {
            // Bit 0x2 lies outside mask 0x5, so a formatter change alone rewrites only the time
            // view and leaves the seven record-only views untouched.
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
        // The super call passes 0 observed fields, so there is never a field change to react to
        // and false is always returned.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed in one locked step, so a setter that runs during this
        // pass sets a fresh bit and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        double itemBatteryVoltage = 0;
        java.lang.String stringFormatBatteryVoltage = null;
        long itemElapsedTime = 0;
        java.lang.String itemElapsedTimeString = null;
        java.lang.String itemStatus = null;
        java.lang.String itemEventType = null;
        com.belretec.activity.data.objects.MaintenanceRecord item = mItem;
        java.lang.String itemWatchId = null;
        java.lang.String itemFinalFirmwareVersion = null;
        java.lang.String itemInitialFirmwareVersion = null;
        java.lang.CharSequence stringTime = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        com.belretec.activity.time.CanonicalTime eventTime = null;

        // Example: after setItem only, dirtyFlags is 0x1; 0x1 & 0x7 and 0x1 & 0x5 are both
        // nonzero, so every value is recomputed; after setFormatter only, 0x2 & 0x5 is 0, so only
        // the time is recomputed.
        if ((dirtyFlags & 0x7L) != 0) {

            if ((dirtyFlags & 0x5L) != 0) {
                // With a null item the voltage and elapsed time stay 0 and the five string values
                // stay null, so those views are cleared while voltage and elapsed time still show
                // zero.
                if (item != null) {
                    // read item.batteryVoltage
                    itemBatteryVoltage = item.getBatteryVoltage();
                    // read item.elapsedTime
                    itemElapsedTime = item.getElapsedTime();
                    // read item.status
                    itemStatus = item.getStatus();
                    // read item.eventType
                    itemEventType = item.getEventType();
                    // read item.watchId
                    itemWatchId = item.getWatchId();
                    // read item.finalFirmwareVersion
                    itemFinalFirmwareVersion = item.getFinalFirmwareVersion();
                    // read item.initialFirmwareVersion
                    itemInitialFirmwareVersion = item.getInitialFirmwareVersion();
                }
                // read @string/format_battery_voltage
                java.lang.Double batteryVoltageItemBatteryVoltage = itemBatteryVoltage;
                // The double is boxed to Double because getString takes varargs objects; with a
                // null item the format string receives 0.0.
                stringFormatBatteryVoltage = batteryVoltage.getResources().getString(R.string.format_battery_voltage, batteryVoltageItemBatteryVoltage);
                // read Long.toString(item.elapsedTime)
                itemElapsedTimeString = java.lang.Long.toString(itemElapsedTime);
            }
                // The event time is read on any dirty bit, including a formatter-only change,
                // because the time text needs both inputs.
                if (item != null) {
                    // read item.eventTime
                    eventTime = item.getEventTime();
                }
                // A null formatter leaves the time text null, so the view is cleared; a non-null
                // formatter with a null item receives a null event time.
                if (formatter != null) {
                    // read formatter.dateTimeShort(item.eventTime)
                    stringTime = formatter.dateTimeShort(eventTime);
                }
        }
        // Mask 0x5 covers the item bit and the invalidate-all bit, matching the condition under
        // which these seven values were computed.
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.batteryVoltage, stringFormatBatteryVoltage);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.elapsedTime, itemElapsedTimeString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.eventType, itemEventType);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.finalFirmwareRevision, itemFinalFirmwareVersion);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.initialFirmwareVersion, itemInitialFirmwareVersion);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.status, itemStatus);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.watchName, itemWatchId);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The time view is written on any of the three bits, so it is refreshed whenever
            // either variable changes.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, stringTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): formatter
        flag 2 (0x4L): null
    flag mapping end*/

    public static ListItemSimpleMaintenanceRecordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument overload does the inflation.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleMaintenanceRecordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the row layout into the given parent, attaching it only when
        // attachToRoot is true, and returns the binding it creates.
        return android.databinding.DataBindingUtil.<ListItemSimpleMaintenanceRecordBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_maintenance_record, root, attachToRoot, bindingComponent);
    }
    public static ListItemSimpleMaintenanceRecordBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleMaintenanceRecordBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and not attached, then passed through bind, so the
        // tag check below applies.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_maintenance_record, null, false), bindingComponent);
    }
    public static ListItemSimpleMaintenanceRecordBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleMaintenanceRecordBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag, otherwise a RuntimeException naming the
        // actual tag is thrown and no binding is created.
        if (!"layout/list_item_simple_maintenance_record_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleMaintenanceRecordBinding(bindingComponent, view);
    }
}
