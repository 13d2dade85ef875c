/*
 * Binds one CalibrationRecord and a Formatter onto the views of a list row. It writes each watch
 * hand's step counts, the device id, the serial number, the calibration count and a short
 * formatted calibration time as text. Callers get an instance through inflate or bind, then pass
 * in the record and formatter with setItem and setFormatter, or with setVariable using ids 46 and
 * 31. Each setter ORs a bit into mDirtyFlags and asks for a rebind. executeBindings later takes
 * and clears those bits under the object's lock and refreshes only the views whose inputs changed,
 * and the constructor forces a full first pass through invalidateAll.
 */
package com.belretec.activity.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belretec.activity.R;

/**
 * Holds direct references to the row's views so callers can reach them without lookups by id;
 * slots 1 to 16 receive bound text, slot 0 is the root layout, and the labels and image at slots
 * 17 to 21 are only exposed as fields.
 */
public class ListItemSimpleCalibrationRecordBinding extends android.databinding.ViewDataBinding {

    /**
     * No other layouts are included in this row, so mapBindings gets null for the include table.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view's resource id to its slot in the bindings array for views that carry no binding
     * tag; mapBindings uses it to place the image and the four labels at slots 17 to 21.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image, 17);
        sViewsWithIds.put(R.id.calibrationCountLabel, 18);
        sViewsWithIds.put(R.id.stepsMovedLabel, 19);
        sViewsWithIds.put(R.id.netLabel, 20);
        sViewsWithIds.put(R.id.totalLabel, 21);
    }
    /**
     * Any text a caller writes into these public views is overwritten the next time
     * executeBindings updates their group.
     */
    public final android.widget.TextView calibrationCount;
    public final android.widget.TextView calibrationCountLabel;
    public final android.widget.TextView hourNetSteps;
    public final android.widget.TextView hourSteps;
    public final android.widget.TextView hourTotalSteps;
    public final android.widget.ImageView image;
    /**
     * Root RelativeLayout of the row, kept private and held at slot 0.
     */
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.TextView minuteNetSteps;
    public final android.widget.TextView minuteSteps;
    public final android.widget.TextView minuteTotalSteps;
    public final android.widget.TextView netLabel;
    public final android.widget.TextView secondNetSteps;
    public final android.widget.TextView secondTotalSteps;
    public final android.widget.TextView secondsSteps;
    public final android.widget.TextView serialNumber;
    public final android.widget.TextView stepsMovedLabel;
    public final android.widget.TextView subdialNetSteps;
    public final android.widget.TextView subdialSteps;
    public final android.widget.TextView subdialTotalSteps;
    public final android.widget.TextView time;
    public final android.widget.TextView totalLabel;
    public final android.widget.TextView watchName;
    /**
     * Last record passed to setItem; while it is null, executeBindings shows "0" for every count
     * and null text for the serial number and device id.
     */
    private com.belretec.activity.data.objects.CalibrationRecord mItem;
    /**
     * Last formatter passed to setFormatter; while it is null, the time view gets null text even
     * if a record is present.
     */
    private com.belretec.activity.format.Formatter mFormatter;

    /**
     * Expects a root view whose tags match this layout; bind checks the root tag before calling
     * this constructor.
     */
    public ListItemSimpleCalibrationRecordBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // The 0 tells the base class there are no observable fields to watch, which is why
        // onFieldChange never has anything to handle.
        super(bindingComponent, root, 0);
        // Walks the view tree and returns 22 slots: slots 0 to 16 are filled from the layout's
        // binding tags, and slots 17 to 21 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.calibrationCount = (android.widget.TextView) bindings[4];
        // Clears the binding tag after the view is captured; the id-only views at slots 17 to 21
        // have no such tag and are left alone.
        this.calibrationCount.setTag(null);
        this.calibrationCountLabel = (android.widget.TextView) bindings[18];
        this.hourNetSteps = (android.widget.TextView) bindings[9];
        this.hourNetSteps.setTag(null);
        this.hourSteps = (android.widget.TextView) bindings[5];
        this.hourSteps.setTag(null);
        this.hourTotalSteps = (android.widget.TextView) bindings[13];
        this.hourTotalSteps.setTag(null);
        this.image = (android.widget.ImageView) bindings[17];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.minuteNetSteps = (android.widget.TextView) bindings[10];
        this.minuteNetSteps.setTag(null);
        this.minuteSteps = (android.widget.TextView) bindings[6];
        this.minuteSteps.setTag(null);
        this.minuteTotalSteps = (android.widget.TextView) bindings[14];
        this.minuteTotalSteps.setTag(null);
        this.netLabel = (android.widget.TextView) bindings[20];
        this.secondNetSteps = (android.widget.TextView) bindings[11];
        this.secondNetSteps.setTag(null);
        this.secondTotalSteps = (android.widget.TextView) bindings[15];
        this.secondTotalSteps.setTag(null);
        this.secondsSteps = (android.widget.TextView) bindings[7];
        this.secondsSteps.setTag(null);
        this.serialNumber = (android.widget.TextView) bindings[3];
        this.serialNumber.setTag(null);
        this.stepsMovedLabel = (android.widget.TextView) bindings[19];
        this.subdialNetSteps = (android.widget.TextView) bindings[12];
        this.subdialNetSteps.setTag(null);
        this.subdialSteps = (android.widget.TextView) bindings[8];
        this.subdialSteps.setTag(null);
        this.subdialTotalSteps = (android.widget.TextView) bindings[16];
        this.subdialTotalSteps.setTag(null);
        this.time = (android.widget.TextView) bindings[2];
        this.time.setTag(null);
        this.totalLabel = (android.widget.TextView) bindings[21];
        this.watchName = (android.widget.TextView) bindings[1];
        this.watchName.setTag(null);
        // Stores this binding on the root view so it can later be found from that view.
        setRootTag(root);
        // Schedules the first full bind; without it the views would keep their layout text until a
        // setter is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Asks the base class to run executeBindings later; the flag write happens first under the
        // lock so that pass sees it.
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
            setItem((com.belretec.activity.data.objects.CalibrationRecord) variable);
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
     * Stores the record, sets bit 0x1, notifies listeners of id 46 and requests a rebind; the
     * views change only when executeBindings runs, not inside this call.
     */
    public void setItem(com.belretec.activity.data.objects.CalibrationRecord Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.CalibrationRecord getItem() {
        return mItem;
    }
    /**
     * Sets only bit 0x2, so the next pass recomputes the time text but leaves the fifteen
     * record-driven views as they are; for example, flags 0x2 fail the 0x5 test but pass the 0x7
     * test.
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
        // Takes and clears the flags in one locked step, so a setter that runs during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at 0 or null and keep those defaults when the record is null, which is then
        // what appears on screen.
        int itemGetStepsMovedWatchHandSUBDIAL = 0;
        int itemGetNetStepsMovedWatchHandMINUTE = 0;
        java.lang.String integerToStringItemGetStepsMovedWatchHandHOUR = null;
        com.belretec.activity.data.objects.CalibrationRecord item = mItem;
        com.belretec.activity.time.CanonicalTime itemCalibrationTime = null;
        java.lang.String integerToStringItemGetTotalTimesMovedWatchHandSECOND = null;
        java.lang.String integerToStringItemGetTotalTimesMovedWatchHandSUBDIAL = null;
        java.lang.String integerToStringItemGetNetStepsMovedWatchHandSUBDIAL = null;
        java.lang.String integerToStringItemGetNetStepsMovedWatchHandMINUTE = null;
        java.lang.String integerToStringItemGetTotalTimesMovedWatchHandMINUTE = null;
        int itemGetStepsMovedWatchHandSECOND = 0;
        int itemGetNetStepsMovedWatchHandSECOND = 0;
        java.lang.CharSequence formatterDateTimeShortItemCalibrationTime = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        int itemGetNetStepsMovedWatchHandSUBDIAL = 0;
        int itemGetTotalTimesMovedWatchHandSUBDIAL = 0;
        int itemGetTotalTimesMovedWatchHandSECOND = 0;
        int itemGetStepsMovedWatchHandMINUTE = 0;
        java.lang.String integerToStringItemGetStepsMovedWatchHandMINUTE = null;
        java.lang.String integerToStringItemGetNetStepsMovedWatchHandHOUR = null;
        int itemGetStepsMovedWatchHandHOUR = 0;
        java.lang.String integerToStringItemGetTotalTimesMovedWatchHandHOUR = null;
        java.lang.String integerToStringItemGetStepsMovedWatchHandSUBDIAL = null;
        java.lang.String integerToStringItemCalibrationsSinceLastReset = null;
        java.lang.String integerToStringItemGetStepsMovedWatchHandSECOND = null;
        int itemGetTotalTimesMovedWatchHandHOUR = 0;
        java.lang.String integerToStringItemGetNetStepsMovedWatchHandSECOND = null;
        int itemGetTotalTimesMovedWatchHandMINUTE = 0;
        java.lang.String itemDeviceId = null;
        int itemCalibrationsSinceLastReset = 0;
        int itemGetNetStepsMovedWatchHandHOUR = 0;
        java.lang.String itemSerialNumber = null;

        // 0x7 is true for any of the item, formatter or full-refresh bits, so the time text is
        // recomputed whenever anything changed.
        if ((dirtyFlags & 0x7L) != 0) {
            // 0x5 covers the item bit and the full-refresh bit; a formatter-only change skips
            // every record read here.
            if ((dirtyFlags & 0x5L) != 0) {

                // With a null record every count stays 0 and is rendered as "0" by
                // Integer.toString below, while the device id and serial number stay null.
                if (item != null) {
                    // read item.getStepsMoved(com.belretec.activity.control.WatchHand.SUBDIAL)
                    itemGetStepsMovedWatchHandSUBDIAL = item.getStepsMoved(com.belretec.activity.control.WatchHand.SUBDIAL);
                    // read item.getNetStepsMoved(com.belretec.activity.control.WatchHand.MINUTE)
                    itemGetNetStepsMovedWatchHandMINUTE = item.getNetStepsMoved(com.belretec.activity.control.WatchHand.MINUTE);
                    // read item.getStepsMoved(com.belretec.activity.control.WatchHand.SECOND)
                    itemGetStepsMovedWatchHandSECOND = item.getStepsMoved(com.belretec.activity.control.WatchHand.SECOND);
                    // read item.getNetStepsMoved(com.belretec.activity.control.WatchHand.SECOND)
                    itemGetNetStepsMovedWatchHandSECOND = item.getNetStepsMoved(com.belretec.activity.control.WatchHand.SECOND);
                    // read item.getNetStepsMoved(com.belretec.activity.control.WatchHand.SUBDIAL)
                    itemGetNetStepsMovedWatchHandSUBDIAL = item.getNetStepsMoved(com.belretec.activity.control.WatchHand.SUBDIAL);
                    // read item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.SUBDIAL)
                    itemGetTotalTimesMovedWatchHandSUBDIAL = item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.SUBDIAL);
                    // read item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.SECOND)
                    itemGetTotalTimesMovedWatchHandSECOND = item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.SECOND);
                    // read item.getStepsMoved(com.belretec.activity.control.WatchHand.MINUTE)
                    itemGetStepsMovedWatchHandMINUTE = item.getStepsMoved(com.belretec.activity.control.WatchHand.MINUTE);
                    // read item.getStepsMoved(com.belretec.activity.control.WatchHand.HOUR)
                    itemGetStepsMovedWatchHandHOUR = item.getStepsMoved(com.belretec.activity.control.WatchHand.HOUR);
                    // read item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.HOUR)
                    itemGetTotalTimesMovedWatchHandHOUR = item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.HOUR);
                    // read item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.MINUTE)
                    itemGetTotalTimesMovedWatchHandMINUTE = item.getTotalTimesMoved(com.belretec.activity.control.WatchHand.MINUTE);
                    // read item.deviceId
                    itemDeviceId = item.getDeviceId();
                    // read item.calibrationsSinceLastReset
                    itemCalibrationsSinceLastReset = item.getCalibrationsSinceLastReset();
                    // read item.getNetStepsMoved(com.belretec.activity.control.WatchHand.HOUR)
                    itemGetNetStepsMovedWatchHandHOUR = item.getNetStepsMoved(com.belretec.activity.control.WatchHand.HOUR);
                    // read item.serialNumber
                    itemSerialNumber = item.getSerialNumber();
                }


                // read java.lang.Integer.toString(itemGetStepsMovedWatchHandSUBDIAL)
                integerToStringItemGetStepsMovedWatchHandSUBDIAL = java.lang.Integer.toString(itemGetStepsMovedWatchHandSUBDIAL);
                // read java.lang.Integer.toString(itemGetNetStepsMovedWatchHandMINUTE)
                integerToStringItemGetNetStepsMovedWatchHandMINUTE = java.lang.Integer.toString(itemGetNetStepsMovedWatchHandMINUTE);
                // read java.lang.Integer.toString(itemGetStepsMovedWatchHandSECOND)
                integerToStringItemGetStepsMovedWatchHandSECOND = java.lang.Integer.toString(itemGetStepsMovedWatchHandSECOND);
                // read java.lang.Integer.toString(itemGetNetStepsMovedWatchHandSECOND)
                integerToStringItemGetNetStepsMovedWatchHandSECOND = java.lang.Integer.toString(itemGetNetStepsMovedWatchHandSECOND);
                // read java.lang.Integer.toString(itemGetNetStepsMovedWatchHandSUBDIAL)
                integerToStringItemGetNetStepsMovedWatchHandSUBDIAL = java.lang.Integer.toString(itemGetNetStepsMovedWatchHandSUBDIAL);
                // read java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandSUBDIAL)
                integerToStringItemGetTotalTimesMovedWatchHandSUBDIAL = java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandSUBDIAL);
                // read java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandSECOND)
                integerToStringItemGetTotalTimesMovedWatchHandSECOND = java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandSECOND);
                // read java.lang.Integer.toString(itemGetStepsMovedWatchHandMINUTE)
                integerToStringItemGetStepsMovedWatchHandMINUTE = java.lang.Integer.toString(itemGetStepsMovedWatchHandMINUTE);
                // read java.lang.Integer.toString(itemGetStepsMovedWatchHandHOUR)
                integerToStringItemGetStepsMovedWatchHandHOUR = java.lang.Integer.toString(itemGetStepsMovedWatchHandHOUR);
                // read java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandHOUR)
                integerToStringItemGetTotalTimesMovedWatchHandHOUR = java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandHOUR);
                // read java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandMINUTE)
                integerToStringItemGetTotalTimesMovedWatchHandMINUTE = java.lang.Integer.toString(itemGetTotalTimesMovedWatchHandMINUTE);
                // read java.lang.Integer.toString(itemCalibrationsSinceLastReset)
                integerToStringItemCalibrationsSinceLastReset = java.lang.Integer.toString(itemCalibrationsSinceLastReset);
                // read java.lang.Integer.toString(itemGetNetStepsMovedWatchHandHOUR)
                integerToStringItemGetNetStepsMovedWatchHandHOUR = java.lang.Integer.toString(itemGetNetStepsMovedWatchHandHOUR);
            }
            // Read outside the 0x5 block because the time text depends on both the record and the
            // formatter.
            if (item != null) {
                // read item.calibrationTime
                itemCalibrationTime = item.getCalibrationTime();
            }

            // A null formatter leaves the time text null; a non-null formatter is called even when
            // the record is null, and dateTimeShort then receives null.
            if (formatter != null) {
                // read formatter.dateTimeShort(itemCalibrationTime)
                formatterDateTimeShortItemCalibrationTime = formatter.dateTimeShort(itemCalibrationTime);
            }
        }
        // Writes all count and identity texts in one batch; skipped when only the formatter
        // changed, e.g. flags 0x2.
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.calibrationCount, integerToStringItemCalibrationsSinceLastReset);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.hourNetSteps, integerToStringItemGetNetStepsMovedWatchHandHOUR);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.hourSteps, integerToStringItemGetStepsMovedWatchHandHOUR);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.hourTotalSteps, integerToStringItemGetTotalTimesMovedWatchHandHOUR);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.minuteNetSteps, integerToStringItemGetNetStepsMovedWatchHandMINUTE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.minuteSteps, integerToStringItemGetStepsMovedWatchHandMINUTE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.minuteTotalSteps, integerToStringItemGetTotalTimesMovedWatchHandMINUTE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondNetSteps, integerToStringItemGetNetStepsMovedWatchHandSECOND);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondTotalSteps, integerToStringItemGetTotalTimesMovedWatchHandSECOND);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondsSteps, integerToStringItemGetStepsMovedWatchHandSECOND);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.serialNumber, itemSerialNumber);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subdialNetSteps, integerToStringItemGetNetStepsMovedWatchHandSUBDIAL);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subdialSteps, integerToStringItemGetStepsMovedWatchHandSUBDIAL);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subdialTotalSteps, integerToStringItemGetTotalTimesMovedWatchHandSUBDIAL);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.watchName, itemDeviceId);
        }
        // Uses the same mask as the computation above, so the time view is written whenever its
        // text was recomputed.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, formatterDateTimeShortItemCalibrationTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): formatter
        flag 2 (0x4L): null
    flag mapping end*/
    public static ListItemSimpleCalibrationRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates with the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates the layout under the given parent, attaches it only when
     * attachToRoot is true, and builds this binding from the result.
     */
    public static ListItemSimpleCalibrationRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListItemSimpleCalibrationRecordBinding)android.databinding.DataBindingUtil.<ListItemSimpleCalibrationRecordBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_calibration_record, root, attachToRoot, bindingComponent);
    }
    public static ListItemSimpleCalibrationRecordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent or attachment, then validates the view and builds the binding
     * through bind.
     */
    public static ListItemSimpleCalibrationRecordBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_calibration_record, null, false), bindingComponent);
    }
    public static ListItemSimpleCalibrationRecordBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Rejects any view whose tag does not equal this layout's root tag string, throwing a
     * RuntimeException that names the tag found, so a binding is never built over a view of
     * another layout.
     */
    public static ListItemSimpleCalibrationRecordBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/list_item_simple_calibration_record_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleCalibrationRecordBinding(bindingComponent, view);
    }
}
