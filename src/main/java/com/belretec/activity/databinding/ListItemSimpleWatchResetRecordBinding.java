/*
 * Shows one watch reset record as a list row, filling text views with the device id, serial
 * number, alert, error count, file read time and the new, last and total reset counts for four
 * reset types. The record and a formatter come in through setters or setVariable; each setter sets
 * a bit in a shared dirty mask and asks for a rebind. executeBindings later takes and clears that
 * mask under a lock and rewrites only the views whose inputs changed. Instances come from the
 * static inflate and bind methods, which require the layout's root tag to match.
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
import com.belretec.activity.control.ResetType;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;

/**
 * Holds the row's views, found once in the constructor, plus the two bound inputs; callers reach
 * the views through the public final fields.
 */
public class ListItemSimpleWatchResetRecordBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no bound expression to their fixed slots in the bindings
     * array, so mapBindings can find them by id instead of by tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView alert;
    public final TextView errorCount;
    public final TextView errorCountLabel;
    public final ImageView image;
    public final TextView lastLabel;
    public final TextView lastLowPowerResets;
    public final TextView lastPowerOnResets;
    public final TextView lastSystemResets;
    public final TextView lastWatchDogResets;
    public final TextView lowPowerResets;
    private Formatter mFormatter;
    /**
     * Bit 1 marks a new item, bit 2 a new formatter and bit 4 a full invalidate. Starting at -1
     * keeps every bit set until the constructor's invalidateAll replaces the value.
     */
    private long mDirtyFlags = -1L;
    private WatchResetRecord mItem;
    private final RelativeLayout rootLayout;
    public final TextView powerOnResets;
    public final TextView resetsLabel;
    public final TextView serialNumber;
    public final TextView systemResets;
    public final TextView time;
    public final TextView totalLabel;
    public final TextView totalLowPowerResets;
    public final TextView totalPowerOnResets;
    public final TextView totalSystemResets;
    public final TextView totalWatchDogResets;
    public final TextView watchDogResets;
    public final TextView watchName;

    static {
        // Slots 18 to 22 sit after the bound views 1 to 17 and the root at slot 0, which is why
        // the array below has 23 entries.
        sViewsWithIds.put(R.id.image, 18);
        sViewsWithIds.put(R.id.errorCountLabel, 19);
        sViewsWithIds.put(R.id.resetsLabel, 20);
        sViewsWithIds.put(R.id.totalLabel, 21);
        sViewsWithIds.put(R.id.lastLabel, 22);
    }

    public ListItemSimpleWatchResetRecordBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 is the number of observable fields this binding watches, which matches
        // onFieldChange never reporting a change.
        super(bindingComponent, root, 0);
        // mapBindings walks the inflated tree once and places each view in its slot. The casts
        // below rely on the layout's view types at those slots.
        Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.alert = (TextView) bindings[17];
        // Views that take bound values have their tags cleared once they are found. The id-only
        // views at slots 18 to 22 are left as they are.
        this.alert.setTag(null);
        this.errorCount = (TextView) bindings[4];
        this.errorCount.setTag(null);
        this.errorCountLabel = (TextView) bindings[19];
        this.image = (ImageView) bindings[18];
        this.lastLabel = (TextView) bindings[22];
        this.lastLowPowerResets = (TextView) bindings[15];
        this.lastLowPowerResets.setTag(null);
        this.lastPowerOnResets = (TextView) bindings[14];
        this.lastPowerOnResets.setTag(null);
        this.lastSystemResets = (TextView) bindings[16];
        this.lastSystemResets.setTag(null);
        this.lastWatchDogResets = (TextView) bindings[13];
        this.lastWatchDogResets.setTag(null);
        this.lowPowerResets = (TextView) bindings[7];
        this.lowPowerResets.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.powerOnResets = (TextView) bindings[6];
        this.powerOnResets.setTag(null);
        this.resetsLabel = (TextView) bindings[20];
        this.serialNumber = (TextView) bindings[3];
        this.serialNumber.setTag(null);
        this.systemResets = (TextView) bindings[8];
        this.systemResets.setTag(null);
        this.time = (TextView) bindings[2];
        this.time.setTag(null);
        this.totalLabel = (TextView) bindings[21];
        this.totalLowPowerResets = (TextView) bindings[11];
        this.totalLowPowerResets.setTag(null);
        this.totalPowerOnResets = (TextView) bindings[10];
        this.totalPowerOnResets.setTag(null);
        this.totalSystemResets = (TextView) bindings[12];
        this.totalSystemResets.setTag(null);
        this.totalWatchDogResets = (TextView) bindings[9];
        this.totalWatchDogResets.setTag(null);
        this.watchDogResets = (TextView) bindings[5];
        this.watchDogResets.setTag(null);
        this.watchName = (TextView) bindings[1];
        this.watchName.setTag(null);
        // Links the root view to this binding so later lookups on the same view return this
        // object.
        setRootTag(root);
        // Forces the first pass to fill every view even if no setter is ever called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 4 falls inside both masks 5 and 7 that executeBindings
            // tests, so every view is rewritten on the next pass.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        boolean z;
        synchronized (this) {
            // Any set bit means a pass is still owed, including the bits left by a setter that ran
            // during the last pass.
            z = this.mDirtyFlags != 0;
        }
        return z;
    }

    public boolean setVariable(int variableId, Object variable) {
        // The ids 31 and 46 are the same ones the setters pass to notifyPropertyChanged. Returning
        // false tells the caller that this layout has no variable with that id, and nothing is
        // changed.
        switch (variableId) {
            case 31:
                setFormatter((Formatter) variable);
                return true;
            case 46:
                setItem((WatchResetRecord) variable);
                return true;
            default:
                return false;
        }
    }

    public void setItem(WatchResetRecord Item) {
        // The field is written before the dirty bit is set, so the pass that sees bit 1 reads the
        // new record.
        this.mItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(46);
        // requestRebind schedules executeBindings instead of running it inline, so several setter
        // calls in a row collapse into one pass.
        super.requestRebind();
    }

    public WatchResetRecord getItem() {
        return this.mItem;
    }

    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public Formatter getFormatter() {
        return this.mFormatter;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing inside the record is observed. A changed record only reaches the screen when
        // setItem is called again.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the mask in one locked step means a setter that runs during this
        // pass sets a fresh bit and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        WatchResetRecord watchResetRecord = this.mItem;
        Formatter formatter = this.mFormatter;
        // These zero and null defaults are what the views show for a null item: every count reads
        // "0", the names are empty and the alert is hidden.
        int resetRecordTotalResetsResetTypeWATCHDOG = 0;
        int resetRecordErrorCount = 0;
        int resetRecordTotalResetsResetTypeLOWPOWER = 0;
        int resetRecordNewResetsResetTypeWATCHDOG = 0;
        int resetRecordLastResetsResetTypeSYSTEM = 0;
        int resetRecordTotalResetsResetTypeSYSTEM = 0;
        int resetRecordNewResetsResetTypeLOWPOWER = 0;
        int resetRecordNewResetsResetTypeSYSTEM = 0;
        int resetRecordLastResetsResetTypePOWERON = 0;
        int resetRecordLastResetsResetTypeLOWPOWER = 0;
        int resetRecordTotalResetsResetTypePOWERON = 0;
        int resetRecordNewResetsResetTypePOWERON = 0;
        int resetRecordLastResetsResetTypeWATCHDOG = 0;
        String deviceId = null;
        String alertText = null;
        String serial = null;
        String resetRecordTotalResetsResetTypeWATCHDOGInt = null;
        String resetRecordErrorCountInt = null;
        String resetRecordTotalResetsResetTypeLOWPOWERInt = null;
        String resetRecordNewResetsResetTypeWATCHDOGInt = null;
        String resetRecordLastResetsResetTypeSYSTEMInt = null;
        String resetRecordTotalResetsResetTypeSYSTEMInt = null;
        String resetRecordNewResetsResetTypeLOWPOWERInt = null;
        String resetRecordNewResetsResetTypeSYSTEMInt = null;
        String resetRecordLastResetsResetTypePOWERONInt = null;
        String resetRecordLastResetsResetTypeLOWPOWERInt = null;
        String resetRecordTotalResetsResetTypePOWERONInt = null;
        String resetRecordNewResetsResetTypePOWERONInt = null;
        String resetRecordLastResetsResetTypeWATCHDOGInt = null;
        int alertVisibility = 0;
        CanonicalTime fileReadTime = null;
        CharSequence fileReadTimeText = null;
        // Mask 7 tests for any change. The time text depends on both the item and the formatter,
        // so it is rebuilt for either one.
        if ((7 & dirtyFlags) != 0) {
            // Mask 5 tests for a new item or a full invalidate. A formatter-only change leaves the
            // count and name views as they are.
            if ((5 & dirtyFlags) != 0) {
                if (watchResetRecord != null) {
                    resetRecordTotalResetsResetTypeWATCHDOG = watchResetRecord.getTotalResets(ResetType.WATCHDOG);
                    resetRecordErrorCount = watchResetRecord.getErrorCount();
                    resetRecordTotalResetsResetTypeLOWPOWER = watchResetRecord.getTotalResets(ResetType.LOW_POWER);
                    resetRecordNewResetsResetTypeWATCHDOG = watchResetRecord.getNewResets(ResetType.WATCHDOG);
                    resetRecordLastResetsResetTypeSYSTEM = watchResetRecord.getLastResets(ResetType.SYSTEM);
                    resetRecordTotalResetsResetTypeSYSTEM = watchResetRecord.getTotalResets(ResetType.SYSTEM);
                    resetRecordNewResetsResetTypeLOWPOWER = watchResetRecord.getNewResets(ResetType.LOW_POWER);
                    resetRecordNewResetsResetTypeSYSTEM = watchResetRecord.getNewResets(ResetType.SYSTEM);
                    resetRecordLastResetsResetTypePOWERON = watchResetRecord.getLastResets(ResetType.POWER_ON);
                    resetRecordLastResetsResetTypeLOWPOWER = watchResetRecord.getLastResets(ResetType.LOW_POWER);
                    resetRecordTotalResetsResetTypePOWERON = watchResetRecord.getTotalResets(ResetType.POWER_ON);
                    resetRecordNewResetsResetTypePOWERON = watchResetRecord.getNewResets(ResetType.POWER_ON);
                    resetRecordLastResetsResetTypeWATCHDOG = watchResetRecord.getLastResets(ResetType.WATCHDOG);
                    deviceId = watchResetRecord.getDeviceId();
                    alertText = watchResetRecord.getAlert();
                    serial = watchResetRecord.getSerialNumber();
                }
                // The conversion runs even when the item is null, which is how a missing record
                // becomes "0" on the screen.
                resetRecordTotalResetsResetTypeWATCHDOGInt = Integer.toString(resetRecordTotalResetsResetTypeWATCHDOG);
                resetRecordErrorCountInt = Integer.toString(resetRecordErrorCount);
                resetRecordTotalResetsResetTypeLOWPOWERInt = Integer.toString(resetRecordTotalResetsResetTypeLOWPOWER);
                resetRecordNewResetsResetTypeWATCHDOGInt = Integer.toString(resetRecordNewResetsResetTypeWATCHDOG);
                resetRecordLastResetsResetTypeSYSTEMInt = Integer.toString(resetRecordLastResetsResetTypeSYSTEM);
                resetRecordTotalResetsResetTypeSYSTEMInt = Integer.toString(resetRecordTotalResetsResetTypeSYSTEM);
                resetRecordNewResetsResetTypeLOWPOWERInt = Integer.toString(resetRecordNewResetsResetTypeLOWPOWER);
                resetRecordNewResetsResetTypeSYSTEMInt = Integer.toString(resetRecordNewResetsResetTypeSYSTEM);
                resetRecordLastResetsResetTypePOWERONInt = Integer.toString(resetRecordLastResetsResetTypePOWERON);
                resetRecordLastResetsResetTypeLOWPOWERInt = Integer.toString(resetRecordLastResetsResetTypeLOWPOWER);
                resetRecordTotalResetsResetTypePOWERONInt = Integer.toString(resetRecordTotalResetsResetTypePOWERON);
                resetRecordNewResetsResetTypePOWERONInt = Integer.toString(resetRecordNewResetsResetTypePOWERON);
                resetRecordLastResetsResetTypeWATCHDOGInt = Integer.toString(resetRecordLastResetsResetTypeWATCHDOG);
                boolean alertJavaLangObjectNull = alertText != null;
                if ((5 & dirtyFlags) != 0) {
                    if (alertJavaLangObjectNull) {
                        dirtyFlags |= 16;
                    } else {
                        dirtyFlags |= 8;
                    }
                }
                // A null alert hides the view entirely, so it takes no space in the row. Any
                // non-null text, even an empty one, shows it.
                alertVisibility = alertJavaLangObjectNull ? View.VISIBLE : View.GONE;
            }
            // The read time is fetched again here, outside the mask-5 block. For example, after
            // setFormatter alone the mask is 2: 7&2 is non-zero but 5&2 is zero, so only the time
            // is rebuilt from the current record.
            if (watchResetRecord != null) {
                fileReadTime = watchResetRecord.getFileReadTime();
            }
            // With no formatter set, the time text stays null even when the record has a read
            // time.
            if (formatter != null) {
                fileReadTimeText = formatter.dateTimeShort(fileReadTime);
            }
        }
        // The counts, names and alert are written only when the item changed or everything was
        // invalidated, for example mask 1 or 4, and never when only bit 2 is set.
        if ((5 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.alert, alertText);
            this.alert.setVisibility(alertVisibility);
            TextViewBindingAdapter.setText(this.errorCount, resetRecordErrorCountInt);
            TextViewBindingAdapter.setText(this.lastLowPowerResets, resetRecordLastResetsResetTypeLOWPOWERInt);
            TextViewBindingAdapter.setText(this.lastPowerOnResets, resetRecordLastResetsResetTypePOWERONInt);
            TextViewBindingAdapter.setText(this.lastSystemResets, resetRecordLastResetsResetTypeSYSTEMInt);
            TextViewBindingAdapter.setText(this.lastWatchDogResets, resetRecordLastResetsResetTypeWATCHDOGInt);
            TextViewBindingAdapter.setText(this.lowPowerResets, resetRecordNewResetsResetTypeLOWPOWERInt);
            TextViewBindingAdapter.setText(this.powerOnResets, resetRecordNewResetsResetTypePOWERONInt);
            TextViewBindingAdapter.setText(this.serialNumber, serial);
            TextViewBindingAdapter.setText(this.systemResets, resetRecordNewResetsResetTypeSYSTEMInt);
            TextViewBindingAdapter.setText(this.totalLowPowerResets, resetRecordTotalResetsResetTypeLOWPOWERInt);
            TextViewBindingAdapter.setText(this.totalPowerOnResets, resetRecordTotalResetsResetTypePOWERONInt);
            TextViewBindingAdapter.setText(this.totalSystemResets, resetRecordTotalResetsResetTypeSYSTEMInt);
            TextViewBindingAdapter.setText(this.totalWatchDogResets, resetRecordTotalResetsResetTypeWATCHDOGInt);
            TextViewBindingAdapter.setText(this.watchDogResets, resetRecordNewResetsResetTypeWATCHDOGInt);
            TextViewBindingAdapter.setText(this.watchName, deviceId);
        }
        // The time view is written on any change, so a new formatter reformats the existing
        // record's time without touching the other views.
        if ((7 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.time, fileReadTimeText);
        }
    }

    public static ListItemSimpleWatchResetRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleWatchResetRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding. With attachToRoot false,
        // root is only used for the new view's layout parameters.
        return (ListItemSimpleWatchResetRecordBinding) DataBindingUtil.inflate(inflater, com.belretec.connected.R.layout.list_item_simple_watch_reset_record, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleWatchResetRecordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleWatchResetRecordBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the same root-tag check applies.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_watch_reset_record, null, false), bindingComponent);
    }

    public static ListItemSimpleWatchResetRecordBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleWatchResetRecordBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root tag marks a view inflated from this layout. Any other view, or one whose tag
        // has been changed, is rejected with a RuntimeException instead of being cast to the wrong
        // view types.
        if ("layout/list_item_simple_watch_reset_record_0".equals(view.getTag())) {
            return new ListItemSimpleWatchResetRecordBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
