/*
 * Binds the About screen's layout to watch, app, sync, reset and calibration data, and to click
 * handlers on an AboutFragment. Each setter stores its value, sets one bit in mDirtyFlags and asks
 * for a rebind. executeBindings later takes and clears those bits under a lock, then recomputes
 * only the view properties whose mask overlaps them. Bit 0x1000, set by invalidateAll from the
 * constructor, is part of every mask that guards a view write, so the first pass fills every bound
 * view. The nested listener classes each forward one view event to one fragment method, and they
 * are cached and reused across passes.
 */
package com.belretec.connected.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.control.ResetType;
import com.belretec.activity.control.WatchHand;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.R;
import com.belretec.connected.functions.about.AboutFragment;
import com.belretec.utility.os.AppInfo;

/**
 * Holds the 46 views found in the layout plus twelve bound variables. The public view fields let
 * callers reach any view directly, including the views in slots 28–45, which executeBindings never
 * touches.
 */
public class FragmentAboutBinding extends ViewDataBinding {

    /**
     * No other layouts are included, so mapBindings receives null here.
     */
    private static final IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each of these 18 view ids to its slot, 28 through 45, in the bindings array. The
        // constructor casts these views from those slots but never clears their tag or binds a
        // value to them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleBarSeparator, 28);
        sViewsWithIds.put(R.id.appName, 29);
        sViewsWithIds.put(R.id.versionNameLabel, 30);
        sViewsWithIds.put(R.id.eulaLabel, 31);
        sViewsWithIds.put(R.id.appInfoSeparator, 32);
        sViewsWithIds.put(R.id.yourWatchLabel, 33);
        sViewsWithIds.put(R.id.watchModelLabel, 34);
        sViewsWithIds.put(R.id.watchNameLabel, 35);
        sViewsWithIds.put(R.id.watchMacLabel, 36);
        sViewsWithIds.put(R.id.troubleshootingLogTitle, 37);
        sViewsWithIds.put(R.id.wdrLabel, 38);
        sViewsWithIds.put(R.id.porLabel, 39);
        sViewsWithIds.put(R.id.lprLabel, 40);
        sViewsWithIds.put(R.id.syrLabel, 41);
        sViewsWithIds.put(R.id.csLabel, 42);
        sViewsWithIds.put(R.id.cmLabel, 43);
        sViewsWithIds.put(R.id.chLabel, 44);
        sViewsWithIds.put(R.id.caLabel, 45);
    }
    // views
    public final android.view.View appInfoSeparator;
    public final android.widget.TextView appName;
    public final android.widget.TextView buildTime;
    public final android.widget.TextView caLabel;
    public final android.widget.TextView caValue;
    public final android.widget.TextView chLabel;
    public final android.widget.TextView chValue;
    public final android.widget.TextView cmLabel;
    public final android.widget.TextView cmValue;
    public final android.widget.TextView contactCustomerServiceButton;
    public final android.widget.TextView csLabel;
    public final android.widget.TextView csValue;
    public final android.widget.ImageButton debugButton;
    public final android.view.View diagnosticsButton;
    public final android.widget.LinearLayout eulaButtonLayout;
    public final android.widget.TextView eulaLabel;
    public final android.widget.TextView firmware;
    public final android.widget.TextView firmwareLabel;
    public final android.widget.TextView lastSyncTime;
    public final android.widget.TextView lessInfoButton;
    public final android.widget.TextView lprLabel;
    public final android.widget.TextView lprValue;
    /**
     * The root container is private and sits in slot 0. moreInfoLayout is also private; its
     * visibility follows the moreInfo variable.
     */
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.RelativeLayout moreInfoLayout;
    public final android.widget.TextView porLabel;
    public final android.widget.TextView porValue;
    public final android.widget.TextView registerWatchButton;
    public final android.widget.TextView syrLabel;
    public final android.widget.TextView syrValue;
    public final android.view.View titleBarSeparator;
    public final android.widget.TextView troubleshootingLogTitle;
    public final android.widget.TextView versionName;
    public final android.widget.TextView versionNameLabel;
    public final android.widget.TextView voltage;
    public final android.widget.TextView voltageLabel;
    public final android.widget.ImageView watchIcon;
    public final android.widget.RelativeLayout watchInfoLayout;
    public final android.widget.TextView watchMacAddress;
    public final android.widget.TextView watchMacLabel;
    public final android.widget.TextView watchModel;
    public final android.widget.TextView watchModelLabel;
    public final android.widget.TextView watchName;
    public final android.widget.TextView watchNameLabel;
    public final android.widget.TextView wdrLabel;
    public final android.widget.TextView wdrValue;
    public final android.widget.TextView yourWatchLabel;
    // variables
    private com.belretec.activity.data.objects.WatchInfo mWatchInfo;
    private com.belretec.activity.data.objects.WatchResetRecord mResetRecord;
    private com.belretec.activity.format.Formatter mFormatter;
    private com.belretec.connected.functions.about.AboutFragment mFragment;
    /**
     * Boolean variables are always tested with Boolean.TRUE.equals, so a null value counts as
     * false.
     */
    private java.lang.Boolean mErrorPresent;
    private com.belretec.utility.os.AppInfo mAppInfo;
    /**
     * Set through setDatabase or setVariable, but executeBindings does not read it.
     */
    private com.belretec.activity.data.ActivityDatabase mDatabase;
    private com.belretec.activity.data.objects.CalibrationRecord mCalibrationRecord;
    private java.lang.Boolean mMoreInfo;
    private java.lang.Boolean mEnableMaintenanceLongClick;
    private com.belretec.activity.data.objects.SynchronizationMetadata mSyncMetadata;
    private java.lang.Boolean mResetInfoAvailable;
    /**
     * Listener caches. Each one is created on the first pass that has a non-null fragment. Later
     * passes retarget it with setValue, so the same object stays attached across rebinds.
     */
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl mShowMaintenanceClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl1 mRegisterWatchClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnLongClickListenerImpl mShowMaintenanceLongClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl2 mContactNowClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl3 mLessInfoClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl4 mShowMaintenanceImmediateClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl5 mEulaClickListener;
    private com.belretec.connected.databinding.FragmentAboutBinding.OnClickListenerImpl6 mMoreInfoClickListener;
    /**
     * Holds one bit per variable, from 0x1 for watchInfo up to 0x800 for resetInfoAvailable, plus
     * 0x1000 for a full refresh; setDatabase sets no bit. The field starts at -1, but the
     * constructor's invalidateAll replaces that with 0x1000.
     */
    private long mDirtyFlags = -1L;

    /**
     * Wraps an inflated fragment_about view tree, where root is that tree's root. It captures the
     * views and ends by scheduling a full first bind.
     */
    public FragmentAboutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the tree once and returns 46 slots. Slots 0–27 are the views that receive bound
        // values or listeners, with the root in slot 0; slots 28–45 are resolved through
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds);
        this.appInfoSeparator = (android.view.View) bindings[32];
        this.appName = (android.widget.TextView) bindings[29];
        this.buildTime = (android.widget.TextView) bindings[2];
        // Clears the tag that was used to find this view, which leaves the tag free for other
        // code; the same step follows every bound view below.
        this.buildTime.setTag(null);
        this.caLabel = (android.widget.TextView) bindings[45];
        this.caValue = (android.widget.TextView) bindings[24];
        this.caValue.setTag(null);
        this.chLabel = (android.widget.TextView) bindings[44];
        this.chValue = (android.widget.TextView) bindings[23];
        this.chValue.setTag(null);
        this.cmLabel = (android.widget.TextView) bindings[43];
        this.cmValue = (android.widget.TextView) bindings[22];
        this.cmValue.setTag(null);
        this.contactCustomerServiceButton = (android.widget.TextView) bindings[25];
        this.contactCustomerServiceButton.setTag(null);
        this.csLabel = (android.widget.TextView) bindings[42];
        this.csValue = (android.widget.TextView) bindings[21];
        this.csValue.setTag(null);
        this.debugButton = (android.widget.ImageButton) bindings[6];
        this.debugButton.setTag(null);
        this.diagnosticsButton = (android.view.View) bindings[5];
        this.diagnosticsButton.setTag(null);
        this.eulaButtonLayout = (android.widget.LinearLayout) bindings[3];
        this.eulaButtonLayout.setTag(null);
        this.eulaLabel = (android.widget.TextView) bindings[31];
        this.firmware = (android.widget.TextView) bindings[11];
        this.firmware.setTag(null);
        this.firmwareLabel = (android.widget.TextView) bindings[10];
        this.firmwareLabel.setTag(null);
        this.lastSyncTime = (android.widget.TextView) bindings[15];
        this.lastSyncTime.setTag(null);
        this.lessInfoButton = (android.widget.TextView) bindings[26];
        this.lessInfoButton.setTag(null);
        this.lprLabel = (android.widget.TextView) bindings[40];
        this.lprValue = (android.widget.TextView) bindings[19];
        this.lprValue.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.moreInfoLayout = (android.widget.RelativeLayout) bindings[16];
        this.moreInfoLayout.setTag(null);
        this.porLabel = (android.widget.TextView) bindings[39];
        this.porValue = (android.widget.TextView) bindings[18];
        this.porValue.setTag(null);
        this.registerWatchButton = (android.widget.TextView) bindings[27];
        this.registerWatchButton.setTag(null);
        this.syrLabel = (android.widget.TextView) bindings[41];
        this.syrValue = (android.widget.TextView) bindings[20];
        this.syrValue.setTag(null);
        this.titleBarSeparator = (android.view.View) bindings[28];
        this.troubleshootingLogTitle = (android.widget.TextView) bindings[37];
        this.versionName = (android.widget.TextView) bindings[1];
        this.versionName.setTag(null);
        this.versionNameLabel = (android.widget.TextView) bindings[30];
        this.voltage = (android.widget.TextView) bindings[14];
        this.voltage.setTag(null);
        this.voltageLabel = (android.widget.TextView) bindings[13];
        this.voltageLabel.setTag(null);
        this.watchIcon = (android.widget.ImageView) bindings[7];
        this.watchIcon.setTag(null);
        this.watchInfoLayout = (android.widget.RelativeLayout) bindings[4];
        this.watchInfoLayout.setTag(null);
        this.watchMacAddress = (android.widget.TextView) bindings[12];
        this.watchMacAddress.setTag(null);
        this.watchMacLabel = (android.widget.TextView) bindings[36];
        this.watchModel = (android.widget.TextView) bindings[8];
        this.watchModel.setTag(null);
        this.watchModelLabel = (android.widget.TextView) bindings[34];
        this.watchName = (android.widget.TextView) bindings[9];
        this.watchName.setTag(null);
        this.watchNameLabel = (android.widget.TextView) bindings[35];
        this.wdrLabel = (android.widget.TextView) bindings[38];
        this.wdrValue = (android.widget.TextView) bindings[17];
        this.wdrValue.setTag(null);
        this.yourWatchLabel = (android.widget.TextView) bindings[33];
        // Attaches this binding to the root so the binding can later be looked up from the root
        // view.
        setRootTag(root);
        // Sets the full-refresh bit, so the first executeBindings pass writes every bound view
        // even though no variable has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 90 :
                setWatchInfo((com.belretec.activity.data.objects.WatchInfo) variable);
                break;
            case 64 :
                setResetRecord((com.belretec.activity.data.objects.WatchResetRecord) variable);
                break;
            case 31 :
                setFormatter((com.belretec.activity.format.Formatter) variable);
                break;
            case 33 :
                setFragment((com.belretec.connected.functions.about.AboutFragment) variable);
                break;
            case 25 :
                setErrorPresent((java.lang.Boolean) variable);
                break;
            case 2 :
                setAppInfo((com.belretec.utility.os.AppInfo) variable);
                break;
            case 20 :
                setDatabase((com.belretec.activity.data.ActivityDatabase) variable);
                break;
            case 7 :
                setCalibrationRecord((com.belretec.activity.data.objects.CalibrationRecord) variable);
                break;
            case 52 :
                setMoreInfo((java.lang.Boolean) variable);
                break;
            case 23 :
                setEnableMaintenanceLongClick((java.lang.Boolean) variable);
                break;
            case 81 :
                setSyncMetadata((com.belretec.activity.data.objects.SynchronizationMetadata) variable);
                break;
            case 63 :
                setResetInfoAvailable((java.lang.Boolean) variable);
                break;
            // Unknown ids leave every field and flag unchanged.
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the watch info and marks bit 0x1. That bit drives the model, name, MAC address,
     * firmware text and visibility, and the register button text.
     */
    public void setWatchInfo(com.belretec.activity.data.objects.WatchInfo WatchInfo) {
        this.mWatchInfo = WatchInfo;
        synchronized(this) {
            // The flag update is locked because executeBindings reads and zeroes mDirtyFlags under
            // the same monitor. The field assignment above it happens outside the lock.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that variable id 90 changed, then schedules a rebind.
        // No view changes until executeBindings runs.
        notifyPropertyChanged(90);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.WatchInfo getWatchInfo() {
        return mWatchInfo;
    }

    /**
     * Marks bit 0x2, which refreshes the four reset counters shown in the lpr, por, syr and wdr
     * value views.
     */
    public void setResetRecord(com.belretec.activity.data.objects.WatchResetRecord ResetRecord) {
        this.mResetRecord = ResetRecord;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.WatchResetRecord getResetRecord() {
        return mResetRecord;
    }

    /**
     * Marks bit 0x4. The formatter is used only for the last-sync text, so this bit affects
     * nothing else.
     */
    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }

    /**
     * Marks bit 0x8, which retargets all eight listeners. A null fragment removes every listener
     * on the next pass.
     */
    public void setFragment(com.belretec.connected.functions.about.AboutFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.connected.functions.about.AboutFragment getFragment() {
        return mFragment;
    }

    /**
     * Marks bit 0x10, which is in both the 0x1110 and 0x1810 masks. A change here therefore
     * re-evaluates both the watch icon and the contact button's visibility.
     */
    public void setErrorPresent(java.lang.Boolean ErrorPresent) {
        this.mErrorPresent = ErrorPresent;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    public java.lang.Boolean getErrorPresent() {
        return mErrorPresent;
    }

    /**
     * Marks bit 0x20, which refreshes only the version name text.
     */
    public void setAppInfo(com.belretec.utility.os.AppInfo AppInfo) {
        this.mAppInfo = AppInfo;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public com.belretec.utility.os.AppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * Stores the database without setting a dirty bit, notifying, or requesting a rebind, so
     * calling it never starts a binding pass.
     */
    public void setDatabase(com.belretec.activity.data.ActivityDatabase Database) {
        this.mDatabase = Database;
    }
    public com.belretec.activity.data.ActivityDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Marks bit 0x80, which refreshes the four hand-movement counters.
     */
    public void setCalibrationRecord(com.belretec.activity.data.objects.CalibrationRecord CalibrationRecord) {
        this.mCalibrationRecord = CalibrationRecord;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.CalibrationRecord getCalibrationRecord() {
        return mCalibrationRecord;
    }

    /**
     * Marks bit 0x100, which switches between the watch info panel and the more-info panel.
     * Through mask 0x1110 it also affects the contact button.
     */
    public void setMoreInfo(java.lang.Boolean MoreInfo) {
        this.mMoreInfo = MoreInfo;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }
    public java.lang.Boolean getMoreInfo() {
        return mMoreInfo;
    }

    /**
     * Marks bit 0x200, which only toggles whether the diagnostics view accepts long clicks. The
     * long-click listener itself follows the fragment bit.
     */
    public void setEnableMaintenanceLongClick(java.lang.Boolean EnableMaintenanceLongClick) {
        this.mEnableMaintenanceLongClick = EnableMaintenanceLongClick;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    public java.lang.Boolean getEnableMaintenanceLongClick() {
        return mEnableMaintenanceLongClick;
    }

    /**
     * Marks bit 0x400, which refreshes the voltage text and visibility and, together with the
     * formatter bit, the last-sync text.
     */
    public void setSyncMetadata(com.belretec.activity.data.objects.SynchronizationMetadata SyncMetadata) {
        this.mSyncMetadata = SyncMetadata;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.SynchronizationMetadata getSyncMetadata() {
        return mSyncMetadata;
    }

    /**
     * Marks bit 0x800, which decides whether the watch icon shows the error or no-error state, or
     * the gray icon.
     */
    public void setResetInfoAvailable(java.lang.Boolean ResetInfoAvailable) {
        this.mResetInfoAvailable = ResetInfoAvailable;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    public java.lang.Boolean getResetInfoAvailable() {
        return mResetInfoAvailable;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step means a setter that runs during this
        // pass sets fresh bits and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals freeze the variables for this pass. A setter on another thread therefore
        // cannot change a value between the compute phase and the write phase.
        WatchInfo watchInfo = mWatchInfo;
        WatchResetRecord resetRecord = mResetRecord;
        Formatter formatter = mFormatter;
        AboutFragment fragment = mFragment;
        Boolean errorPresent = mErrorPresent;
        AppInfo appInfo = mAppInfo;
        CalibrationRecord calibrationRecord = mCalibrationRecord;
        Boolean moreInfo = mMoreInfo;
        Boolean enableMaintenanceLongClick = mEnableMaintenanceLongClick;
        SynchronizationMetadata syncMetadata = mSyncMetadata;
        Boolean resetInfoAvailable = mResetInfoAvailable;

        // These are the values written when a source object is null or its group is not run. Texts
        // default to null, counters to 0, and visibilities to 0, which is View.VISIBLE.
        CharSequence watchInfoModelName = null;
        CanonicalTime watchInfoTimeRegistered = null;
        String watchInfoWatchName = null;
        MacAddress watchInfoMacAddress = null;
        String watchInfoFirmwareVersion = null;
        String watchInfoMacAddressToString = null;
        String registerWatchButtonText = null;
        int watchInfoFirmwareVersionVisibility = 0;

        int resetRecordTotalResetsLowPower = 0;
        int resetRecordTotalResetsWatchdog = 0;
        int resetRecordTotalResetsPowerOn = 0;
        int resetRecordTotalResetsSystem = 0;
        String resetRecordTotalResetsLowPowerString = null;
        String resetRecordTotalResetsWatchdogString = null;
        String resetRecordTotalResetsPowerOnString = null;
        String resetRecordTotalResetsSystemString = null;

        Double syncMetadataBatteryVoltage = null;
        String syncMetadataBatteryVoltageFormatted = null;
        int syncMetadataBatteryVoltageVisibility = 0;
        CanonicalTime syncMetadataSyncTime = null;
        CharSequence formatterDateTimeCasualSyncMetadataSyncTime = null;

        View.OnClickListener fragmentOnShowMaintenanceClicked = null;
        View.OnClickListener fragmentOnRegisterWatchClicked = null;
        View.OnLongClickListener fragmentOnShowMaintenanceLongClicked = null;
        View.OnClickListener fragmentOnContactNowClick = null;
        View.OnClickListener fragmentOnLessInfoClick = null;
        View.OnClickListener fragmentOnShowMaintenanceImmediateClicked = null;
        View.OnClickListener fragmentOnEulaDetailsClicked = null;
        View.OnClickListener fragmentOnMoreInfoClick = null;

        String appInfoVersionName = null;

        int calibrationRecordTotalTimesMovedHour = 0;
        int calibrationRecordTotalTimesMovedSubdial = 0;
        int calibrationRecordTotalTimesMovedMinute = 0;
        int calibrationRecordTotalTimesMovedSecond = 0;
        String calibrationRecordTotalTimesMovedHourString = null;
        String calibrationRecordTotalTimesMovedSubdialString = null;
        String calibrationRecordTotalTimesMovedMinuteString = null;
        String calibrationRecordTotalTimesMovedSecondString = null;

        boolean moreInfoBooleanTrue = false;
        int moreInfoVisibility = 0;
        int watchInfoLayoutVisibility = 0;
        boolean enableMaintenanceLongClickBooleanTrue = false;
        boolean resetInfoAvailableBooleanTrue = false;
        boolean errorPresentBooleanTrue = false;
        Drawable errorPresentIcon = null;
        Drawable watchIconDrawable = null;
        int contactCustomerServiceButtonVisibility = 0;

        // Watch info group, entered when watchInfo changed (0x1) or on a full refresh (0x1000).
        // With a null watchInfo every read stays null. The button then shows the register label,
        // because the registration time is null, and the firmware views are hidden.
        if ((dirtyFlags & 0x1001L) != 0) {
                if (watchInfo != null) {
                    // read watchInfo.modelName
                    watchInfoModelName = watchInfo.getModelName();
                    // read watchInfo.timeRegistered
                    watchInfoTimeRegistered = watchInfo.getTimeRegistered();
                    // read watchInfo.watchName
                    watchInfoWatchName = watchInfo.getWatchName();
                    // read watchInfo.macAddress
                    watchInfoMacAddress = watchInfo.getMacAddress();
                    // read watchInfo.firmwareVersion
                    watchInfoFirmwareVersion = watchInfo.getFirmwareVersion();
                }

                // read watchInfo.timeRegistered == null
                boolean watchInfoTimeRegisteredNull = (watchInfoTimeRegistered) == (null);
                // read watchInfo.firmwareVersion == null
                boolean watchInfoFirmwareVersionNull = (watchInfoFirmwareVersion) == (null);
            if((dirtyFlags & 0x1001L) != 0) {
                if(watchInfoTimeRegisteredNull) {
                        dirtyFlags |= 0x100000000L;
                }
                else {
                        dirtyFlags |= 0x80000000L;
                }
            }
            if((dirtyFlags & 0x1001L) != 0) {
                if(watchInfoFirmwareVersionNull) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }

                // The MAC text stays null when the watch info has no address object. Otherwise it
                // is the address object's toString.
                if (watchInfoMacAddress != null) {
                    // read watchInfo.macAddress.toString()
                    watchInfoMacAddressToString = watchInfoMacAddress.toString();
                }
                // read watchInfo.timeRegistered == null ? label_about_register_watch_button : watch_registered
                registerWatchButtonText = ((watchInfoTimeRegisteredNull) ? (registerWatchButton.getResources().getString(R.string.label_about_register_watch_button)) : ((registerWatchButton.getResources().getString(R.string.watch_registered))));
                // read watchInfo.firmwareVersion == null ? View.GONE : View.VISIBLE
                watchInfoFirmwareVersionVisibility = ((watchInfoFirmwareVersionNull) ? (View.GONE) : (View.VISIBLE));
        }
        // Reset counts group. A null record leaves all four counts at 0, so each value view shows
        // "0" rather than staying blank.
        if ((dirtyFlags & 0x1002L) != 0) {
                if (resetRecord != null) {
                    // read resetRecord.getTotalResets(ResetType.LOW_POWER)
                    resetRecordTotalResetsLowPower = resetRecord.getTotalResets(ResetType.LOW_POWER);
                    // read resetRecord.getTotalResets(ResetType.WATCHDOG)
                    resetRecordTotalResetsWatchdog = resetRecord.getTotalResets(ResetType.WATCHDOG);
                    // read resetRecord.getTotalResets(ResetType.POWER_ON)
                    resetRecordTotalResetsPowerOn = resetRecord.getTotalResets(ResetType.POWER_ON);
                    // read resetRecord.getTotalResets(ResetType.SYSTEM)
                    resetRecordTotalResetsSystem = resetRecord.getTotalResets(ResetType.SYSTEM);
                }

                // Each count is turned into a decimal string here because the value views are set
                // through the CharSequence text adapter.
                resetRecordTotalResetsLowPowerString = java.lang.Integer.toString(resetRecordTotalResetsLowPower);
                resetRecordTotalResetsWatchdogString = java.lang.Integer.toString(resetRecordTotalResetsWatchdog);
                resetRecordTotalResetsPowerOnString = java.lang.Integer.toString(resetRecordTotalResetsPowerOn);
                resetRecordTotalResetsSystemString = java.lang.Integer.toString(resetRecordTotalResetsSystem);
        }
        // Sync group. Mask 0x1404 covers syncMetadata (0x400) and formatter (0x4). The voltage
        // work inside is limited to 0x1400 because the formatter has no effect on it.
        if ((dirtyFlags & 0x1404L) != 0) {
            // Formats the voltage to two decimals in the default locale, for example 3.1 becomes
            // "3.10 v"; some locales use a comma instead of a point. When the voltage is null,
            // this same block sets the views to GONE.
            if ((dirtyFlags & 0x1400L) != 0) {

                // The voltage stays null when there is no metadata or the metadata returns no
                // reading; that null decides the GONE visibility below.
                if (syncMetadata != null) {
                    // read syncMetadata.batteryVoltage
                    syncMetadataBatteryVoltage = syncMetadata.getBatteryVoltage();
                }

                // read syncMetadata.batteryVoltage != null
                boolean syncMetadataBatteryVoltageNotNull = (syncMetadataBatteryVoltage) != (null);
                // read String.format("%.2f v", syncMetadata.batteryVoltage)
                syncMetadataBatteryVoltageFormatted = java.lang.String.format("%.2f v", syncMetadataBatteryVoltage);
                if((dirtyFlags & 0x1400L) != 0) {
                    if(syncMetadataBatteryVoltageNotNull) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                // read syncMetadata.batteryVoltage != null ? View.VISIBLE : View.GONE
                syncMetadataBatteryVoltageVisibility = ((syncMetadataBatteryVoltageNotNull) ? (View.VISIBLE) : (View.GONE));
            }

                // The sync time is read again here because this part also runs when only the
                // formatter changed and the voltage part was skipped.
                if (syncMetadata != null) {
                    // read syncMetadata.syncTime
                    syncMetadataSyncTime = syncMetadata.getSyncTime();
                }
                // Without a formatter, the last-sync text stays null. With one, the formatter
                // receives the sync time even when that time is null.
                if (formatter != null) {
                    // read formatter.dateTimeCasual(syncMetadata.syncTime)
                    formatterDateTimeCasualSyncMetadataSyncTime = formatter.dateTimeCasual(syncMetadataSyncTime);
                }
        }
        // Listener group, run when the fragment changed or on a full refresh. With a non-null
        // fragment, each cached listener is created once and retargeted. With a null fragment, all
        // eight locals stay null and the write phase detaches every listener.
        if ((dirtyFlags & 0x1008L) != 0) {
                    if (fragment != null) {
                        // read fragment::onShowMaintenanceClicked
                        fragmentOnShowMaintenanceClicked = (((mShowMaintenanceClickListener == null) ? (mShowMaintenanceClickListener = new OnClickListenerImpl()) : mShowMaintenanceClickListener).setValue(fragment));
                        // read fragment::onRegisterWatchClicked
                        fragmentOnRegisterWatchClicked = (((mRegisterWatchClickListener == null) ? (mRegisterWatchClickListener = new OnClickListenerImpl1()) : mRegisterWatchClickListener).setValue(fragment));
                        // read fragment::onShowMaintenanceLongClicked
                        fragmentOnShowMaintenanceLongClicked = (((mShowMaintenanceLongClickListener == null) ? (mShowMaintenanceLongClickListener = new OnLongClickListenerImpl()) : mShowMaintenanceLongClickListener).setValue(fragment));
                        // read fragment::onContactNowClick
                        fragmentOnContactNowClick = (((mContactNowClickListener == null) ? (mContactNowClickListener = new OnClickListenerImpl2()) : mContactNowClickListener).setValue(fragment));
                        // read fragment::onLessInfoClick
                        fragmentOnLessInfoClick = (((mLessInfoClickListener == null) ? (mLessInfoClickListener = new OnClickListenerImpl3()) : mLessInfoClickListener).setValue(fragment));
                        // read fragment::onShowMaintenanceImmediateClicked
                        fragmentOnShowMaintenanceImmediateClicked = (((mShowMaintenanceImmediateClickListener == null) ? (mShowMaintenanceImmediateClickListener = new OnClickListenerImpl4()) : mShowMaintenanceImmediateClickListener).setValue(fragment));
                        // read fragment::onEulaDetailsClicked
                        fragmentOnEulaDetailsClicked = (((mEulaClickListener == null) ? (mEulaClickListener = new OnClickListenerImpl5()) : mEulaClickListener).setValue(fragment));
                        // read fragment::onMoreInfoClick
                        fragmentOnMoreInfoClick = (((mMoreInfoClickListener == null) ? (mMoreInfoClickListener = new OnClickListenerImpl6()) : mMoreInfoClickListener).setValue(fragment));
                    }
        }
        // The version name stays null when appInfo is null.
        if ((dirtyFlags & 0x1020L) != 0) {
                if (appInfo != null) {
                    // read appInfo.versionName
                    appInfoVersionName = appInfo.getVersionName();
                }
        }
        // The debug-build resource flag is read only on a full refresh (0x1000), because no setter
        // can change a resource value.
        boolean buildTimeIsDebugBuild = false;
        boolean debugButtonIsDebugBuild = false;
        if ((dirtyFlags & 0x1000L) != 0) {
                // read bool/debug_build
                buildTimeIsDebugBuild = buildTime.getResources().getBoolean(R.bool.debug_build);
                // read bool/debug_build
                debugButtonIsDebugBuild = debugButton.getResources().getBoolean(R.bool.debug_build);
            if((dirtyFlags & 0x1000L) != 0) {
                if(buildTimeIsDebugBuild) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
            if((dirtyFlags & 0x1000L) != 0) {
                if(debugButtonIsDebugBuild) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }
        }
        // Calibration group. A null record gives 0 for all four hands.
        if ((dirtyFlags & 0x1080L) != 0) {
                if (calibrationRecord != null) {
                    // read calibrationRecord.getTotalTimesMoved(WatchHand.HOUR)
                    calibrationRecordTotalTimesMovedHour = calibrationRecord.getTotalTimesMoved(WatchHand.HOUR);
                    // read calibrationRecord.getTotalTimesMoved(WatchHand.SUBDIAL)
                    calibrationRecordTotalTimesMovedSubdial = calibrationRecord.getTotalTimesMoved(WatchHand.SUBDIAL);
                    // read calibrationRecord.getTotalTimesMoved(WatchHand.MINUTE)
                    calibrationRecordTotalTimesMovedMinute = calibrationRecord.getTotalTimesMoved(WatchHand.MINUTE);
                    // read calibrationRecord.getTotalTimesMoved(WatchHand.SECOND)
                    calibrationRecordTotalTimesMovedSecond = calibrationRecord.getTotalTimesMoved(WatchHand.SECOND);
                }

                calibrationRecordTotalTimesMovedHourString = java.lang.Integer.toString(calibrationRecordTotalTimesMovedHour);
                calibrationRecordTotalTimesMovedSubdialString = java.lang.Integer.toString(calibrationRecordTotalTimesMovedSubdial);
                calibrationRecordTotalTimesMovedMinuteString = java.lang.Integer.toString(calibrationRecordTotalTimesMovedMinute);
                calibrationRecordTotalTimesMovedSecondString = java.lang.Integer.toString(calibrationRecordTotalTimesMovedSecond);
        }
        // More-info group, entered for moreInfo (0x100) or errorPresent (0x10). The panel
        // visibilities are recomputed only when moreInfo or a full refresh is pending. The boolean
        // itself is always computed because the contact button step below needs it.
        if ((dirtyFlags & 0x1110L) != 0) {
                // read Boolean.TRUE.equals(moreInfo)
                moreInfoBooleanTrue = Boolean.TRUE.equals(moreInfo);

                if((dirtyFlags & 0x1100L) != 0) {
                    if(moreInfoBooleanTrue) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x20000000L;
                    }
                }
            // Bit 0x400000000 records that moreInfo is true. The errorPresent step reads it to
            // decide whether errorPresent must be evaluated for the contact button.
            if((dirtyFlags & 0x1110L) != 0) {
                if(moreInfoBooleanTrue) {
                        dirtyFlags |= 0x400000000L;
                }
                else {
                        dirtyFlags |= 0x200000000L;
                }
            }

                // The two panels are exclusive. When moreInfo is TRUE, moreInfoLayout and the
                // less-info button are shown and watchInfoLayout is hidden; when moreInfo is false
                // or null, the reverse applies.
                if((dirtyFlags & 0x1100L) != 0) {
                    // read Boolean.TRUE.equals(moreInfo) ? View.VISIBLE : View.GONE
                    moreInfoVisibility = ((moreInfoBooleanTrue) ? (View.VISIBLE) : (View.GONE));
                    // read Boolean.TRUE.equals(moreInfo) ? View.GONE : View.VISIBLE
                    watchInfoLayoutVisibility = ((moreInfoBooleanTrue) ? (View.GONE) : (View.VISIBLE));
                }
        }
        // A null enableMaintenanceLongClick turns long clicks off.
        if ((dirtyFlags & 0x1200L) != 0) {
                // read Boolean.TRUE.equals(enableMaintenanceLongClick)
                enableMaintenanceLongClickBooleanTrue = Boolean.TRUE.equals(enableMaintenanceLongClick);
        }
        // Icon group, entered for resetInfoAvailable (0x800) or errorPresent (0x10). Bit 0x40000
        // records a TRUE result, so the errorPresent step knows it must choose between the error
        // and no-error icons.
        if ((dirtyFlags & 0x1810L) != 0) {
                // read Boolean.TRUE.equals(resetInfoAvailable)
                resetInfoAvailableBooleanTrue = Boolean.TRUE.equals(resetInfoAvailable);

                if((dirtyFlags & 0x1810L) != 0) {
                    if(resetInfoAvailableBooleanTrue) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
        }
        // Reads errorPresent only when an earlier step needs it: bit 0x40000 (reset info
        // available, for the icon) or bit 0x400000000 (moreInfo true, for the contact button). For
        // example, with moreInfo false and reset info unavailable, neither bit is set.
        // errorPresentBooleanTrue then stays false and the contact button stays hidden.
        if ((dirtyFlags & 0x400040000L) != 0) {
                // read Boolean.TRUE.equals(errorPresent)
                errorPresentBooleanTrue = Boolean.TRUE.equals(errorPresent);

                if((dirtyFlags & 0x40000L) != 0) {
                    if(errorPresentBooleanTrue) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                // The error or no-error drawable is loaded only when reset info is available.
                // Otherwise errorPresentIcon stays null, and the step below does not use it.
                if((dirtyFlags & 0x40000L) != 0) {
                    // read Boolean.TRUE.equals(errorPresent) ? ic_watch_error_24dp : ic_watch_no_error_24dp
                    errorPresentIcon = ((errorPresentBooleanTrue) ? (getDrawableFromResource(watchIcon, R.drawable.ic_watch_error_24dp)) : (getDrawableFromResource(watchIcon, R.drawable.ic_watch_no_error_24dp)));
                }
        }
        // resetInfoAvailable TRUE with errorPresent TRUE gives the error icon. TRUE with
        // errorPresent null or false gives the no-error icon. resetInfoAvailable false or null
        // gives the gray icon whatever errorPresent holds.
        if ((dirtyFlags & 0x1810L) != 0) {
                // read resetInfoAvailable ? error icon : ic_watch_24dp_gray
                watchIconDrawable = ((resetInfoAvailableBooleanTrue) ? (errorPresentIcon) : (getDrawableFromResource(watchIcon, R.drawable.ic_watch_24dp_gray)));
        }
        // The contact button is visible only when moreInfo and errorPresent are both TRUE.
        // errorPresentBooleanTrue was computed above in exactly that moreInfo-true case.
        if ((dirtyFlags & 0x1110L) != 0) {
                // read Boolean.TRUE.equals(moreInfo) ? Boolean.TRUE.equals(errorPresent) : false
                boolean moreInfoAndErrorPresent = ((moreInfoBooleanTrue) ? (errorPresentBooleanTrue) : false);

                if((dirtyFlags & 0x1110L) != 0) {
                    if(moreInfoAndErrorPresent) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }

                contactCustomerServiceButtonVisibility = ((moreInfoAndErrorPresent) ? (View.VISIBLE) : (View.GONE));
        }
        // Full-refresh writes. The build-time text and the debug button are visible only when
        // bool/debug_build is true for the current resources.
        if ((dirtyFlags & 0x1000L) != 0) {
                // The build-time text is a fixed literal, written only on a full refresh.
                TextViewBindingAdapter.setText(this.buildTime, "2018-04-26T10:01+0800");
                this.buildTime.setVisibility((buildTimeIsDebugBuild) ? (View.VISIBLE) : (View.GONE));
                this.debugButton.setVisibility((debugButtonIsDebugBuild) ? (View.VISIBLE) : (View.GONE));
        }
        // The value views map to hands as follows: caValue subdial, chValue hour, cmValue minute,
        // csValue second.
        if ((dirtyFlags & 0x1080L) != 0) {
                TextViewBindingAdapter.setText(this.caValue, calibrationRecordTotalTimesMovedSubdialString);
                TextViewBindingAdapter.setText(this.chValue, calibrationRecordTotalTimesMovedHourString);
                TextViewBindingAdapter.setText(this.cmValue, calibrationRecordTotalTimesMovedMinuteString);
                TextViewBindingAdapter.setText(this.csValue, calibrationRecordTotalTimesMovedSecondString);
        }
        // Passing null here detaches a listener, which is what happens after the fragment is set
        // to null. The diagnostics view gets both a click handler and a long-click handler. The
        // watch icon's click goes to onMoreInfoClick.
        if ((dirtyFlags & 0x1008L) != 0) {
                this.contactCustomerServiceButton.setOnClickListener(fragmentOnContactNowClick);
                this.debugButton.setOnClickListener(fragmentOnShowMaintenanceImmediateClicked);
                this.diagnosticsButton.setOnClickListener(fragmentOnShowMaintenanceClicked);
                this.diagnosticsButton.setOnLongClickListener(fragmentOnShowMaintenanceLongClicked);
                this.eulaButtonLayout.setOnClickListener(fragmentOnEulaDetailsClicked);
                this.lessInfoButton.setOnClickListener(fragmentOnLessInfoClick);
                this.registerWatchButton.setOnClickListener(fragmentOnRegisterWatchClicked);
                this.watchIcon.setOnClickListener(fragmentOnMoreInfoClick);
        }
        // Guarded by 0x1110, so a change to errorPresent alone can still show or hide the contact
        // button.
        if ((dirtyFlags & 0x1110L) != 0) {
                this.contactCustomerServiceButton.setVisibility(contactCustomerServiceButtonVisibility);
        }
        // On a full refresh this runs after the listener writes above. The value set here
        // therefore overrides the long-clickable state that setOnLongClickListener turns on.
        if ((dirtyFlags & 0x1200L) != 0) {
                this.diagnosticsButton.setLongClickable(enableMaintenanceLongClickBooleanTrue);
        }
        // The firmware text and its label share one visibility, which is GONE when the firmware
        // version is null.
        if ((dirtyFlags & 0x1001L) != 0) {
                TextViewBindingAdapter.setText(this.firmware, watchInfoFirmwareVersion);
                this.firmware.setVisibility(watchInfoFirmwareVersionVisibility);
                this.firmwareLabel.setVisibility(watchInfoFirmwareVersionVisibility);
                TextViewBindingAdapter.setText(this.registerWatchButton, registerWatchButtonText);
                TextViewBindingAdapter.setText(this.watchMacAddress, watchInfoMacAddressToString);
                TextViewBindingAdapter.setText(this.watchModel, watchInfoModelName);
                TextViewBindingAdapter.setText(this.watchName, watchInfoWatchName);
        }
        // The last-sync text is rewritten when either the metadata or the formatter changes.
        if ((dirtyFlags & 0x1404L) != 0) {
                TextViewBindingAdapter.setText(this.lastSyncTime, formatterDateTimeCasualSyncMetadataSyncTime);
        }
        // The last-sync time, the voltage and the voltage label all share the voltage-present
        // visibility. As a result, the sync time is hidden whenever the metadata has no voltage.
        if ((dirtyFlags & 0x1400L) != 0) {
                this.lastSyncTime.setVisibility(syncMetadataBatteryVoltageVisibility);
                TextViewBindingAdapter.setText(this.voltage, syncMetadataBatteryVoltageFormatted);
                this.voltage.setVisibility(syncMetadataBatteryVoltageVisibility);
                this.voltageLabel.setVisibility(syncMetadataBatteryVoltageVisibility);
        }
        // Applies the exclusive panel visibilities computed from moreInfo; both panels are always
        // written together so they never show at once.
        if ((dirtyFlags & 0x1100L) != 0) {
                this.lessInfoButton.setVisibility(moreInfoVisibility);
                this.moreInfoLayout.setVisibility(moreInfoVisibility);
                this.watchInfoLayout.setVisibility(watchInfoLayoutVisibility);
        }
        // The value views map to reset types as follows: lprValue low power, porValue power on,
        // syrValue system, wdrValue watchdog.
        if ((dirtyFlags & 0x1002L) != 0) {
                TextViewBindingAdapter.setText(this.lprValue, resetRecordTotalResetsLowPowerString);
                TextViewBindingAdapter.setText(this.porValue, resetRecordTotalResetsPowerOnString);
                TextViewBindingAdapter.setText(this.syrValue, resetRecordTotalResetsSystemString);
                TextViewBindingAdapter.setText(this.wdrValue, resetRecordTotalResetsWatchdogString);
        }
        if ((dirtyFlags & 0x1020L) != 0) {
                TextViewBindingAdapter.setText(this.versionName, appInfoVersionName);
        }
        // The icon is replaced only when resetInfoAvailable, errorPresent or a full refresh is
        // pending.
        if ((dirtyFlags & 0x1810L) != 0) {
                ImageViewBindingAdapter.setImageDrawable(this.watchIcon, watchIconDrawable);
        }
    }

    /**
     * Inflates fragment_about with the default binding component. When attachToRoot is true, the
     * inflated tree is added to root.
     */
    public static FragmentAboutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAboutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentAboutBinding>inflate(inflater, R.layout.fragment_about, root, attachToRoot, bindingComponent);
    }
    public static FragmentAboutBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, so the root element's layout parameters are not applied, and binds
     * the result directly through the tag-checking bind.
     */
    public static FragmentAboutBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_about, null, false), bindingComponent);
    }
    public static FragmentAboutBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAboutBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag this layout's binding expects. Any other view, including one
        // with a null tag, gets a RuntimeException that names the tag it found.
        if (!"layout/fragment_about_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAboutBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks from the watch icon to the fragment's onMoreInfoClick.
     */
    public static class OnClickListenerImpl6 implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl6 setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            // Returns null for a null fragment, so the result can be passed straight to
            // setOnClickListener to clear it; executeBindings only ever calls this with a non-null
            // fragment. The other listener classes follow the same rule.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Uses whatever fragment the last setValue stored; the listener keeps a reference to
            // that fragment while it stays attached.
            this.value.onMoreInfoClick(arg0); 
        }
    }
    /**
     * Forwards clicks on the EULA button layout to the fragment's onEulaDetailsClicked.
     */
    public static class OnClickListenerImpl5 implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl5 setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEulaDetailsClicked(arg0); 
        }
    }
    /**
     * Forwards clicks on the debug button to the fragment's onShowMaintenanceImmediateClicked;
     * that button is visible only in debug builds.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl4 setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onShowMaintenanceImmediateClicked(arg0); 
        }
    }
    /**
     * Forwards clicks on the less-info button to the fragment's onLessInfoClick; that button is
     * visible only while moreInfo is TRUE.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl3 setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onLessInfoClick(arg0); 
        }
    }
    /**
     * Forwards clicks on the contact button to the fragment's onContactNowClick; that button is
     * visible only when moreInfo and errorPresent are both TRUE.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl2 setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onContactNowClick(arg0); 
        }
    }
    /**
     * Forwards long clicks on the diagnostics view to the fragment's onShowMaintenanceLongClicked.
     */
    public static class OnLongClickListenerImpl implements android.view.View.OnLongClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnLongClickListenerImpl setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onLongClick(android.view.View arg0) {
            // Returns the fragment's result to the view as whether the long click was consumed.
            return this.value.onShowMaintenanceLongClicked(arg0); 
        }
    }
    /**
     * Forwards clicks on the register button to the fragment's onRegisterWatchClicked, whatever
     * text the button currently shows.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl1 setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRegisterWatchClicked(arg0); 
        }
    }
    /**
     * Forwards ordinary clicks on the diagnostics view to the fragment's onShowMaintenanceClicked.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.belretec.connected.functions.about.AboutFragment value;
        public OnClickListenerImpl setValue(com.belretec.connected.functions.about.AboutFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onShowMaintenanceClicked(arg0); 
        }
    }
}
