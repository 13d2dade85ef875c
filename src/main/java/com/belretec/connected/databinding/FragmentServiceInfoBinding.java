/*
 * Binds the service info dialog layout to four inputs: watch details, a reset record, a
 * calibration record and the ServiceInfoDialogFragment that handles the two buttons. Each setter
 * stores its value, ORs its own bit into mDirtyFlags and requests a rebind. executeBindings later
 * snapshots and clears the flags and refreshes only the views whose inputs changed. Reset and
 * calibration counts are turned into decimal strings before being set as text. Button clicks go
 * through two reused listener objects that forward to the fragment. Instances come from the static
 * inflate and bind helpers, which check the root's layout tag.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.control.ResetType;
import com.belretec.activity.control.WatchHand;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.connected.R;
import com.belretec.connected.functions.admin.ServiceInfoDialogFragment;

public class FragmentServiceInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Labels, the title and the separator receive no bound values, so they are reached only by
        // id, at slots 14 to 26. Slots 0 to 13 hold the root and the views that executeBindings
        // writes to, which gives mapBindings 27 slots in total.
        sViewsWithIds.put(R.id.title, 14);
        sViewsWithIds.put(R.id.titleBarSeparator, 15);
        sViewsWithIds.put(R.id.watchModelLabel, 16);
        sViewsWithIds.put(R.id.serialNumberLabel, 17);
        sViewsWithIds.put(R.id.firmwareLabel, 18);
        sViewsWithIds.put(R.id.wdrLabel, 19);
        sViewsWithIds.put(R.id.porLabel, 20);
        sViewsWithIds.put(R.id.lprLabel, 21);
        sViewsWithIds.put(R.id.syrLabel, 22);
        sViewsWithIds.put(R.id.csLabel, 23);
        sViewsWithIds.put(R.id.cmLabel, 24);
        sViewsWithIds.put(R.id.chLabel, 25);
        sViewsWithIds.put(R.id.caLabel, 26);
    }
    // views
    public final TextView caLabel;
    public final TextView caValue;
    public final TextView chLabel;
    public final TextView chValue;
    public final TextView cmLabel;
    public final TextView cmValue;
    public final TextView csLabel;
    public final TextView csValue;
    public final TextView firmware;
    public final TextView firmwareLabel;
    public final TextView lprLabel;
    public final TextView lprValue;
    private final LinearLayout mboundView0;
    public final Button okButton;
    public final TextView porLabel;
    public final TextView porValue;
    public final Button sendLogsButton;
    public final TextView serialNumber;
    public final TextView serialNumberLabel;
    public final TextView syrLabel;
    public final TextView syrValue;
    public final TextView title;
    public final View titleBarSeparator;
    public final TextView watchModel;
    public final TextView watchModelLabel;
    public final TextView wdrLabel;
    public final TextView wdrValue;
    // variables
    private CalibrationRecord mCalibrationRecord;
    private ServiceInfoDialogFragment mFragment;
    /**
     * Created the first time a bind runs with a fragment and reused afterwards, so a later
     * fragment only changes the target inside the same listener object.
     */
    private OnClickListenerImpl mFragmentOnOkClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mFragmentOnSendLogsClickAndroidViewViewOnClickListener;
    private WatchResetRecord mResetRecord;
    private WatchInfo mWatchInfo;

    /**
     * All bits are set at the start, so a pending bind is reported until executeBindings first
     * runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentServiceInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds);
        this.caLabel = (TextView) bindings[26];
        this.caValue = (TextView) bindings[11];
        // Each view that receives a bound value has its layout marker tag cleared after mapping.
        // The label views are not touched here.
        this.caValue.setTag(null);
        this.chLabel = (TextView) bindings[25];
        this.chValue = (TextView) bindings[10];
        this.chValue.setTag(null);
        this.cmLabel = (TextView) bindings[24];
        this.cmValue = (TextView) bindings[9];
        this.cmValue.setTag(null);
        this.csLabel = (TextView) bindings[23];
        this.csValue = (TextView) bindings[8];
        this.csValue.setTag(null);
        this.firmware = (TextView) bindings[3];
        this.firmware.setTag(null);
        this.firmwareLabel = (TextView) bindings[18];
        this.lprLabel = (TextView) bindings[21];
        this.lprValue = (TextView) bindings[6];
        this.lprValue.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.okButton = (Button) bindings[13];
        this.okButton.setTag(null);
        this.porLabel = (TextView) bindings[20];
        this.porValue = (TextView) bindings[5];
        this.porValue.setTag(null);
        this.sendLogsButton = (Button) bindings[12];
        this.sendLogsButton.setTag(null);
        this.serialNumber = (TextView) bindings[2];
        this.serialNumber.setTag(null);
        this.serialNumberLabel = (TextView) bindings[17];
        this.syrLabel = (TextView) bindings[22];
        this.syrValue = (TextView) bindings[7];
        this.syrValue.setTag(null);
        this.title = (TextView) bindings[14];
        this.titleBarSeparator = (View) bindings[15];
        this.watchModel = (TextView) bindings[1];
        this.watchModel.setTag(null);
        this.watchModelLabel = (TextView) bindings[16];
        this.wdrLabel = (TextView) bindings[19];
        this.wdrValue = (TextView) bindings[4];
        this.wdrValue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit layout: 0x1 is watch info, 0x2 the reset record, 0x4 the fragment, 0x8 the
                // calibration record and 0x10 everything. Every mask in executeBindings includes
                // 0x10, so this one bit refreshes every bound view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        // Ids map one to one onto the four setters. An unknown id changes nothing and returns
        // false, and a value of the wrong type fails at the cast.
        case 90 :
            setWatchInfo((WatchInfo) variable);
            break;
        case 64 :
            setResetRecord((WatchResetRecord) variable);
            break;
        case 33 :
            setFragment((ServiceInfoDialogFragment) variable);
            break;
        case 7 :
            setCalibrationRecord((CalibrationRecord) variable);
            break;
        default:
            variableSet = false;
            break;
    }
        return variableSet;
    }

    public void setWatchInfo(WatchInfo WatchInfo) {
        this.mWatchInfo = WatchInfo;
                synchronized(this) {
        // The OR keeps bits that other setters have set but that have not been bound yet. The id
        // passed to notifyPropertyChanged is the same one setVariable maps to this setter.
        mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(90);
        super.requestRebind();
    }
    public WatchInfo getWatchInfo() {
        return mWatchInfo;
    }

    public void setResetRecord(WatchResetRecord ResetRecord) {
        this.mResetRecord = ResetRecord;
                synchronized(this) {
        mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }
    public WatchResetRecord getResetRecord() {
        return mResetRecord;
    }

    public void setFragment(ServiceInfoDialogFragment Fragment) {
        this.mFragment = Fragment;
                synchronized(this) {
        mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public ServiceInfoDialogFragment getFragment() {
        return mFragment;
    }

    public void setCalibrationRecord(CalibrationRecord CalibrationRecord) {
        this.mCalibrationRecord = CalibrationRecord;
                synchronized(this) {
        mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public CalibrationRecord getCalibrationRecord() {
        return mCalibrationRecord;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock. A setter running at the same time
        // either lands before the snapshot or leaves its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Inputs are read once into locals, so every view in this pass sees the same objects even
        // if a setter replaces a field partway through.
        com.belretec.activity.data.objects.WatchInfo watchInfo = mWatchInfo;
        java.lang.String watchInfoModelNumber = null;
        java.lang.String watchInfoFirmwareVersion = null;
        java.lang.String integerToStringResetRecordGetTotalResetsResetTypePOWERON = null;
        com.belretec.connected.functions.admin.ServiceInfoDialogFragment fragment = mFragment;
        java.lang.String integerToStringResetRecordGetTotalResetsResetTypeWATCHDOG = null;
        java.lang.String integerToStringCalibrationRecordGetTotalTimesMovedWatchHandSUBDIAL = null;
        com.belretec.activity.data.objects.CalibrationRecord calibrationRecord = mCalibrationRecord;
        java.lang.String integerToStringResetRecordGetTotalResetsResetTypeLOWPOWER = null;
        java.lang.String integerToStringCalibrationRecordGetTotalTimesMovedWatchHandHOUR = null;
        int calibrationRecordGetTotalTimesMovedWatchHandSUBDIAL = 0;
        android.view.View.OnClickListener fragmentOnOkClickAndroidViewViewOnClickListener = null;
        int calibrationRecordGetTotalTimesMovedWatchHandMINUTE = 0;
        int calibrationRecordGetTotalTimesMovedWatchHandSECOND = 0;
        com.belretec.activity.data.objects.WatchResetRecord resetRecord = mResetRecord;
        int calibrationRecordGetTotalTimesMovedWatchHandHOUR = 0;
        java.lang.String integerToStringResetRecordGetTotalResetsResetTypeSYSTEM = null;
        int resetRecordGetTotalResetsResetTypeLOWPOWER = 0;
        java.lang.String integerToStringCalibrationRecordGetTotalTimesMovedWatchHandMINUTE = null;
        android.view.View.OnClickListener fragmentOnSendLogsClickAndroidViewViewOnClickListener = null;
        java.lang.String integerToStringCalibrationRecordGetTotalTimesMovedWatchHandSECOND = null;
        int resetRecordGetTotalResetsResetTypePOWERON = 0;
        java.lang.String resetRecordSerialNumber = null;
        int resetRecordGetTotalResetsResetTypeWATCHDOG = 0;
        int resetRecordGetTotalResetsResetTypeSYSTEM = 0;

        // 0x11 matches a new watch info or a full invalidation. A null WatchInfo leaves both
        // strings null, so the model and firmware text are set to null.
        if ((dirtyFlags & 0x11L) != 0) {

                if (watchInfo != null) {
                    // read watchInfo.modelNumber
                    watchInfoModelNumber = watchInfo.getModelNumber();
                    // read watchInfo.firmwareVersion
                    watchInfoFirmwareVersion = watchInfo.getFirmwareVersion();
                }
        }
        // Example: after only setResetRecord, dirtyFlags is 0x2. Since 0x2 & 0x12 is nonzero, this
        // block and its matching view block run. Since 0x2 & 0x11 and 0x2 & 0x18 are zero, those
        // views keep their text.
        if ((dirtyFlags & 0x12L) != 0) {

                // With a null record every count stays 0, so the four reset fields show "0" while
                // the serial number text is set to null.
                if (resetRecord != null) {
                    // read ResetRecord.getTotalResets(ResetType.LOW_POWER)
                    resetRecordGetTotalResetsResetTypeLOWPOWER = resetRecord.getTotalResets(ResetType.LOW_POWER);
                    // read ResetRecord.getTotalResets(ResetType.POWER_ON)
                    resetRecordGetTotalResetsResetTypePOWERON = resetRecord.getTotalResets(ResetType.POWER_ON);
                    // read ResetRecord.serialNumber
                    resetRecordSerialNumber = resetRecord.getSerialNumber();
                    // read ResetRecord.getTotalResets(ResetType.WATCHDOG)
                    resetRecordGetTotalResetsResetTypeWATCHDOG = resetRecord.getTotalResets(ResetType.WATCHDOG);
                    // read ResetRecord.getTotalResets(ResetType.SYSTEM)
                    resetRecordGetTotalResetsResetTypeSYSTEM = resetRecord.getTotalResets(ResetType.SYSTEM);
                }

                // read Integer.toString(ResetRecord.getTotalResets(ResetType.LOW_POWER))
                integerToStringResetRecordGetTotalResetsResetTypeLOWPOWER = java.lang.Integer.toString(resetRecordGetTotalResetsResetTypeLOWPOWER);
                // read Integer.toString(ResetRecord.getTotalResets(ResetType.POWER_ON))
                integerToStringResetRecordGetTotalResetsResetTypePOWERON = java.lang.Integer.toString(resetRecordGetTotalResetsResetTypePOWERON);
                // read Integer.toString(ResetRecord.getTotalResets(ResetType.WATCHDOG))
                integerToStringResetRecordGetTotalResetsResetTypeWATCHDOG = java.lang.Integer.toString(resetRecordGetTotalResetsResetTypeWATCHDOG);
                // read Integer.toString(ResetRecord.getTotalResets(ResetType.SYSTEM))
                integerToStringResetRecordGetTotalResetsResetTypeSYSTEM = java.lang.Integer.toString(resetRecordGetTotalResetsResetTypeSYSTEM);
        }
        // Runs only for a new fragment or a full invalidation. With a null fragment both listener
        // locals stay null and the buttons end up with no click listener.
        if ((dirtyFlags & 0x14L) != 0) {

                if (fragment != null) {
                // read Fragment::onOkClick
            fragmentOnOkClickAndroidViewViewOnClickListener = (((mFragmentOnOkClickAndroidViewViewOnClickListener == null) ? (mFragmentOnOkClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnOkClickAndroidViewViewOnClickListener).setValue(fragment));
                // read Fragment::onSendLogsClick
            fragmentOnSendLogsClickAndroidViewViewOnClickListener = (((mFragmentOnSendLogsClickAndroidViewViewOnClickListener == null) ? (mFragmentOnSendLogsClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnSendLogsClickAndroidViewViewOnClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x18L) != 0) {

                // As with the reset record, a null calibration record leaves all four counts at 0,
                // and each hand field shows "0".
                if (calibrationRecord != null) {
                    // read CalibrationRecord.getTotalTimesMoved(WatchHand.SUBDIAL)
                    calibrationRecordGetTotalTimesMovedWatchHandSUBDIAL = calibrationRecord.getTotalTimesMoved(WatchHand.SUBDIAL);
                    // read CalibrationRecord.getTotalTimesMoved(WatchHand.MINUTE)
                    calibrationRecordGetTotalTimesMovedWatchHandMINUTE = calibrationRecord.getTotalTimesMoved(WatchHand.MINUTE);
                    // read CalibrationRecord.getTotalTimesMoved(WatchHand.SECOND)
                    calibrationRecordGetTotalTimesMovedWatchHandSECOND = calibrationRecord.getTotalTimesMoved(WatchHand.SECOND);
                    // read CalibrationRecord.getTotalTimesMoved(WatchHand.HOUR)
                    calibrationRecordGetTotalTimesMovedWatchHandHOUR = calibrationRecord.getTotalTimesMoved(WatchHand.HOUR);
                }

                // read Integer.toString(CalibrationRecord.getTotalTimesMoved(WatchHand.SUBDIAL))
                integerToStringCalibrationRecordGetTotalTimesMovedWatchHandSUBDIAL = java.lang.Integer.toString(calibrationRecordGetTotalTimesMovedWatchHandSUBDIAL);
                // read Integer.toString(CalibrationRecord.getTotalTimesMoved(WatchHand.MINUTE))
                integerToStringCalibrationRecordGetTotalTimesMovedWatchHandMINUTE = java.lang.Integer.toString(calibrationRecordGetTotalTimesMovedWatchHandMINUTE);
                // read Integer.toString(CalibrationRecord.getTotalTimesMoved(WatchHand.SECOND))
                integerToStringCalibrationRecordGetTotalTimesMovedWatchHandSECOND = java.lang.Integer.toString(calibrationRecordGetTotalTimesMovedWatchHandSECOND);
                // read Integer.toString(CalibrationRecord.getTotalTimesMoved(WatchHand.HOUR))
                integerToStringCalibrationRecordGetTotalTimesMovedWatchHandHOUR = java.lang.Integer.toString(calibrationRecordGetTotalTimesMovedWatchHandHOUR);
        }
        // Each view block repeats the mask of its read block, so views are written only with
        // values computed in this pass. SUBDIAL feeds caValue, HOUR feeds chValue, MINUTE feeds
        // cmValue and SECOND feeds csValue.
        if ((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setText(this.caValue, integerToStringCalibrationRecordGetTotalTimesMovedWatchHandSUBDIAL);
            TextViewBindingAdapter.setText(this.chValue, integerToStringCalibrationRecordGetTotalTimesMovedWatchHandHOUR);
            TextViewBindingAdapter.setText(this.cmValue, integerToStringCalibrationRecordGetTotalTimesMovedWatchHandMINUTE);
            TextViewBindingAdapter.setText(this.csValue, integerToStringCalibrationRecordGetTotalTimesMovedWatchHandSECOND);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.firmware, watchInfoFirmwareVersion);
            TextViewBindingAdapter.setText(this.watchModel, watchInfoModelNumber);
        }
        // The serial number shown comes from the reset record, not from WatchInfo, so it changes
        // only when the reset record does.
        if ((dirtyFlags & 0x12L) != 0) {

            TextViewBindingAdapter.setText(this.lprValue, integerToStringResetRecordGetTotalResetsResetTypeLOWPOWER);
            TextViewBindingAdapter.setText(this.porValue, integerToStringResetRecordGetTotalResetsResetTypePOWERON);
            TextViewBindingAdapter.setText(this.serialNumber, resetRecordSerialNumber);
            TextViewBindingAdapter.setText(this.syrValue, integerToStringResetRecordGetTotalResetsResetTypeSYSTEM);
            TextViewBindingAdapter.setText(this.wdrValue, integerToStringResetRecordGetTotalResetsResetTypeWATCHDOG);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // Passing null here removes any listener set by an earlier bind.
            this.okButton.setOnClickListener(fragmentOnOkClickAndroidViewViewOnClickListener);
            this.sendLogsButton.setOnClickListener(fragmentOnSendLogsClickAndroidViewViewOnClickListener);
        }
    }
    public static FragmentServiceInfoBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. When attachToRoot is true, the inflated view is also
        // added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentServiceInfoBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentServiceInfoBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater,
                R.layout.fragment_service_info, root, attachToRoot, bindingComponent);
    }
    public static FragmentServiceInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentServiceInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view gets no layout params from a container. The layout
        // tag is then checked by bind.
        return bind(inflater.inflate(R.layout.fragment_service_info, null, false), bindingComponent);
    }
    public static FragmentServiceInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentServiceInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from fragment_service_info carries this tag. Any other view,
        // including one with no tag, makes bind throw with the tag it found.
        if (!"layout/fragment_service_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentServiceInfoBinding(bindingComponent, view);
    }
  /**
   * Forwards clicks to the fragment's onOkClick. setValue returns null for a null fragment, so a
   * null fragment yields no listener rather than one with no target.
   */
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
      private ServiceInfoDialogFragment value;
      public OnClickListenerImpl setValue(ServiceInfoDialogFragment value) {
          this.value = value;
          return value == null ? null : this;
      }
      @Override
      public void onClick(android.view.View arg0) {
          value.onOkClick(arg0);
      }
  }
  /**
   * Counterpart for the send-logs button, forwarding to onSendLogsClick. It is held in its own
   * binding field, so each button keeps a separate reused instance.
   */
  public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
      private ServiceInfoDialogFragment value;
      public OnClickListenerImpl1 setValue(ServiceInfoDialogFragment value) {
          this.value = value;
          return value == null ? null : this;
      }
      @Override
      public void onClick(android.view.View arg0) {
          value.onSendLogsClick(arg0);
      }
  }
}
