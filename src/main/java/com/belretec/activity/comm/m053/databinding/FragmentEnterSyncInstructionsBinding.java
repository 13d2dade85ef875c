/*
 * Connects the sync-instructions screen layout to an M053EnterSyncInstructionsFragment. The
 * constructor maps the inflated view tree into typed fields. setFragment stores the fragment and
 * marks it dirty. executeBindings then reads the fragment's title, subtitle, progress, alpha
 * values, current sync mode and current page, and pushes them onto the views. Visibility of the
 * panels, instruction images, progress bars and the included next button is derived from the page
 * and the mode. A lock guards the shared dirty-flag word, and the included next-button binding is
 * invalidated, checked and executed together with this one.
 */
package com.belretec.activity.comm.m053.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.percent.PercentRelativeLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.onboarding.M053EnterSyncInstructionsFragment;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;

import me.grantland.widget.AutofitTextView;

public class FragmentEnterSyncInstructionsBinding extends ViewDataBinding {

    /**
     * Sized for the 16 binding slots that mapBindings fills; only the root view (slot 0) carries
     * an include.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(16);

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The root view includes the on_board_next_button layout, and its child binding is placed
        // in slot 14.
        sIncludes.setIncludes(0, new String[]{"on_board_next_button"}, new int[]{14}, new int[]{R.layout.on_board_next_button});
        // upperPanel has no binding expression, so it is found by id into slot 15; for that reason
        // the constructor does not clear its tag.
        sViewsWithIds.put(R.id.upperPanel, 15);
    }

    public final ProgressBar loadingProgress;
    public final PercentRelativeLayout lowerPanelBleInst;
    public final PercentRelativeLayout lowerPanelNfcInst;
    public final ImageView m053SyncInstructions2;
    private final LinearLayout rootPanel;
    private final OnBoardNextButtonBinding nextButton;
    private final LinearLayout contentPanel;
    public final ImageView pickBluetooth;
    public final ProgressBar progressBar1;
    public final ImageView radioPickNfc;
    public final AutofitTextView subTitle;
    public final AutofitTextView title;
    public final LinearLayout upperPanel;
    public final ImageView watchInstructionImage1Ble;
    public final ImageView watchInstructionImage1Nfc;
    public final ImageView watchInstructionImage2Nfc;
    private M053EnterSyncInstructionsFragment mFragment;
    private OnClickListenerImpl mBluetoothClickListener;
    private OnClickListenerImpl1 mNfcClickListener;
    /**
     * Bit 0x1 marks a changed fragment and bit 0x2 a full invalidation. executeBindings acts
     * whenever either bit is set (mask 0x3).
     */
    private long mDirtyFlags = -1L;

    public FragmentEnterSyncInstructionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 16-entry array indexed by binding slot, using the include and id tables above;
        // the casts below depend on each slot holding the expected view type.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.loadingProgress = (ProgressBar) bindings[13];
        this.loadingProgress.setTag(null);
        this.lowerPanelBleInst = (PercentRelativeLayout) bindings[7];
        this.lowerPanelBleInst.setTag(null);
        this.lowerPanelNfcInst = (PercentRelativeLayout) bindings[10];
        this.lowerPanelNfcInst.setTag(null);
        this.m053SyncInstructions2 = (ImageView) bindings[9];
        this.m053SyncInstructions2.setTag(null);
        this.rootPanel = (LinearLayout) bindings[0];
        this.rootPanel.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[14];
        // Registers the included binding as a child, so that it is driven together with this
        // binding.
        setContainedBinding(this.nextButton);
        this.contentPanel = (LinearLayout) bindings[4];
        this.contentPanel.setTag(null);
        this.pickBluetooth = (ImageView) bindings[5];
        this.pickBluetooth.setTag(null);
        this.progressBar1 = (ProgressBar) bindings[3];
        this.progressBar1.setTag(null);
        this.radioPickNfc = (ImageView) bindings[6];
        this.radioPickNfc.setTag(null);
        this.subTitle = (AutofitTextView) bindings[2];
        this.subTitle.setTag(null);
        this.title = (AutofitTextView) bindings[1];
        this.title.setTag(null);
        this.upperPanel = (LinearLayout) bindings[15];
        this.watchInstructionImage1Ble = (ImageView) bindings[8];
        this.watchInstructionImage1Ble.setTag(null);
        this.watchInstructionImage1Nfc = (ImageView) bindings[11];
        this.watchInstructionImage1Nfc.setTag(null);
        this.watchInstructionImage2Nfc = (ImageView) bindings[12];
        this.watchInstructionImage2Nfc.setTag(null);
        setRootTag(root);
        // Schedules the first bind pass, so the views get their fragment-derived state even before
        // setFragment is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR: any pending 0x1 bit is dropped, which changes
            // nothing because every bind step tests the combined mask 0x3.
            mDirtyFlags = 2;
        }
        // The child is invalidated as well, because it also takes the fragment and must refresh on
        // a full rebind.
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, since the child guards its own flags.
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 33 is the only variable id this binding accepts; any other id returns false so that
            // the caller can tell it was ignored.
            case 33:
                setFragment((M053EnterSyncInstructionsFragment) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is written before the dirty bit is set, so a bind pass that sees the bit also sees
     * the new fragment.
     */
    public void setFragment(M053EnterSyncInstructionsFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners first, then requests a rebind that will run executeBindings.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public M053EnterSyncInstructionsFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout observes no observable fields, so no field change ever triggers a rebind
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear happen in one locked step; a setFragment that arrives while
            // binding runs sets the bit again and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int pageTwoVisibleOrGone = 0;
        int lowerPanelNfcVisibility = 0;
        boolean fragmentCurrentSyncModeBLE = false;
        float fragmentBluetoothImage = 0;
        int pageOneVisibleOrGone = 0;
        View.OnClickListener bluetoothClickListener = null;
        int fragmentProgress = 0;
        CharSequence fragmentSubTitle = null;
        int lowerPanelBleVisibility = 0;
        CharSequence fragmentTitle = null;
        int pageOneVisibleOrInvisible = 0;
        View.OnClickListener nfcClickListener = null;
        M053EnterSyncInstructionsFragment fragment = mFragment;
        int pickModeVisibility = 0;
        String fragmentCurrentSyncMode = null;
        int nextButtonVisibility = 0;
        boolean fragmentCurrentSyncModeNFC = false;
        String fragmentCurrentPage = null;
        float fragmentNfcImage = 0;
        int pageTwoVisibleOrInvisible = 0;
        boolean fragmentCurrentPagePICKMODE = false;
        // When the fragment is null, every getter value keeps its default: null page and mode,
        // progress 0, alpha 0, and null listeners.
        if ((dirtyFlags & 0x3L) != 0) {
            if (fragment != null) {
                fragmentBluetoothImage = fragment.getBluetoothImage();
                if (mBluetoothClickListener == null) {
                    mBluetoothClickListener = new OnClickListenerImpl();
                }
                // setValue returns null for a null fragment, so the click handler is removed
                // instead of pointing at nothing.
                bluetoothClickListener = mBluetoothClickListener.setValue(fragment);
                fragmentProgress = fragment.getProgress();
                fragmentSubTitle = fragment.getSubTitle();
                fragmentTitle = fragment.getTitle();
                if (mNfcClickListener == null) {
                    mNfcClickListener = new OnClickListenerImpl1();
                }
                nfcClickListener = mNfcClickListener.setValue(fragment);
                fragmentCurrentSyncMode = fragment.getCurrentSyncMode();
                fragmentCurrentPage = fragment.getCurrentPage();
                fragmentNfcImage = fragment.getNfcImage();
            }
            // The mode and page are compared against fixed tags, and those boolean results decide
            // every visibility below.
            fragmentCurrentSyncModeBLE = fragmentCurrentSyncMode == "BLE";
            fragmentCurrentSyncModeNFC = fragmentCurrentSyncMode == "NFC";
            boolean fragmentIsPageOne = fragmentCurrentPage == "ONE";
            fragmentCurrentPagePICKMODE = fragmentCurrentPage == "PICK_MODE";
            boolean fragmentIsPageTwo = fragmentCurrentPage == "TWO";
            // These branches only record the chosen case in bits of the local copy; mDirtyFlags
            // itself is not touched.
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentCurrentSyncModeBLE) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentCurrentSyncModeNFC) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentIsPageOne) {
                    dirtyFlags = dirtyFlags | 0x200L | 0x2000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x100L | 0x1000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentCurrentPagePICKMODE) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentIsPageTwo) {
                    dirtyFlags = dirtyFlags | 0x8L | 0x20000L | 0x80000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x4L | 0x10000L | 0x40000L;
                }
            }
            // Example: page "TWO" makes loadingProgress, m053SyncInstructions2 and
            // watchInstructionImage2Nfc visible, hides the next button (GONE), and gives the
            // page-one images GONE or INVISIBLE. With a null page, only the next button stays
            // VISIBLE.
            pageOneVisibleOrGone = fragmentIsPageOne ? View.VISIBLE : View.GONE;
            pageOneVisibleOrInvisible = fragmentIsPageOne ? View.VISIBLE : View.INVISIBLE;
            pickModeVisibility = fragmentCurrentPagePICKMODE ? View.VISIBLE : View.GONE;
            pageTwoVisibleOrGone = fragmentIsPageTwo ? View.VISIBLE : View.GONE;
            nextButtonVisibility = fragmentIsPageTwo ? View.GONE : View.VISIBLE;
            pageTwoVisibleOrInvisible = fragmentIsPageTwo ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: page "PICK_MODE" makes both flags true, so both lower instruction panels
            // are GONE while contentPanel shows. Mode "BLE" on page ONE shows the BLE panel and
            // hides the NFC panel.
            boolean fragmentIsNfcModeOrPickModePage = fragmentCurrentSyncModeNFC || fragmentCurrentPagePICKMODE;
            boolean fragmentIsBleModeOrPickModePage = fragmentCurrentSyncModeBLE || fragmentCurrentPagePICKMODE;
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentIsNfcModeOrPickModePage) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (fragmentIsBleModeOrPickModePage) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // Each panel is hidden when the opposite mode is active or when the user is still
            // picking a mode.
            lowerPanelBleVisibility = fragmentIsNfcModeOrPickModePage ? View.GONE : View.VISIBLE;
            lowerPanelNfcVisibility = fragmentIsBleModeOrPickModePage ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.loadingProgress.setVisibility(pageTwoVisibleOrGone);
            this.lowerPanelBleInst.setVisibility(lowerPanelBleVisibility);
            this.lowerPanelNfcInst.setVisibility(lowerPanelNfcVisibility);
            this.m053SyncInstructions2.setVisibility(pageTwoVisibleOrInvisible);
            // The included button is shown or hidden through its root view, because its binding
            // object is not a view itself.
            this.nextButton.getRoot().setVisibility(nextButtonVisibility);
            // Passes the same fragment, possibly null, to the child; the child's own bindings run
            // afterwards in executeBindingsOn.
            this.nextButton.setFragment(fragment);
            this.contentPanel.setVisibility(pickModeVisibility);
            this.pickBluetooth.setOnClickListener(bluetoothClickListener);
            this.progressBar1.setProgress(fragmentProgress);
            this.radioPickNfc.setOnClickListener(nfcClickListener);
            TextViewBindingAdapter.setText(this.subTitle, fragmentSubTitle);
            TextViewBindingAdapter.setText(this.title, fragmentTitle);
            this.watchInstructionImage1Ble.setVisibility(pageOneVisibleOrInvisible);
            this.watchInstructionImage1Nfc.setVisibility(pageOneVisibleOrGone);
            this.watchInstructionImage2Nfc.setVisibility(pageTwoVisibleOrGone);
            // setAlpha needs API 11
            if (getBuildSdkInt() >= 11) {
                // Alpha comes straight from the fragment's float getters, so a null fragment
                // leaves both mode icons at alpha 0.
                this.pickBluetooth.setAlpha(fragmentBluetoothImage);
                this.radioPickNfc.setAlpha(fragmentNfcImage);
            }
        }
        // Runs after this binding's own views are set, which includes the setFragment call above,
        // so the child binds with the current fragment.
        executeBindingsOn(nextButton);
    }

    public static FragmentEnterSyncInstructionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument form inflates through
        // DataBindingUtil with the given parent and attach choice.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentEnterSyncInstructionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentEnterSyncInstructionsBinding) DataBindingUtil.<FragmentEnterSyncInstructionsBinding>inflate(inflater, R.layout.fragment_enter_sync_instructions, root, attachToRoot, bindingComponent);
    }

    public static FragmentEnterSyncInstructionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentEnterSyncInstructionsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the resulting root through the
        // tag-checked bind method.
        return bind(inflater.inflate(R.layout.fragment_enter_sync_instructions, null, false), bindingComponent);
    }

    public static FragmentEnterSyncInstructionsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentEnterSyncInstructionsBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag; a view from any other layout fails here with
        // a RuntimeException that shows the tag actually found.
        if (!"layout/fragment_enter_sync_instructions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentEnterSyncInstructionsBinding(bindingComponent, view);
    }

    /**
     * Cached and re-targeted on each bind pass, so one listener object forwards Bluetooth clicks
     * to whichever fragment is current.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private M053EnterSyncInstructionsFragment value;

        public OnClickListenerImpl setValue(M053EnterSyncInstructionsFragment value) {
            this.value = value;
            // Returning null lets executeBindings clear the view's listener when there is no
            // fragment.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Relies on setValue having received a non-null fragment, since a null result is never
            // attached as a listener.
            this.value.onBluetoothClicked(view);
        }
    }

    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private M053EnterSyncInstructionsFragment value;

        public OnClickListenerImpl1 setValue(M053EnterSyncInstructionsFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Forwards NFC clicks to the fragment last given to setValue, mirroring the Bluetooth
            // listener.
            this.value.onNfcClicked(view);
        }
    }
}
