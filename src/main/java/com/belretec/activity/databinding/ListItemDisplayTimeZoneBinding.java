package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.widgets.DisplayTimeZonePresenter;

import me.grantland.widget.AutofitTextView;

/**
 * Binds one time-zone row: the presenter's four texts go to four TextViews, and the selected flag
 * drives the check icon and the row background. Dirty bits: 0x1 presenter, 0x2 selected, 0x4 full
 * rebind.
 */
public class ListItemDisplayTimeZoneBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Views listed here are found by id rather than by binding tag, and take the slots after
        // the tagged ones (6 and 7 of the 8).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iconFrame, 6);
        sViewsWithIds.put(R.id.zoneFrame, 7);
    }

    public final LinearLayout iconFrame;
    private final LinearLayout rootLayout;
    public final TextView offset;
    public final TextView regionName;
    public final ImageView selectionIcon;
    public final TextView timeNow;
    public final RelativeLayout zoneFrame;
    public final AutofitTextView zoneName;

    private DisplayTimeZonePresenter mPresenter;

    private Boolean mSelected;

    /**
     * Starts with every bit set, so the binding reports pending work even before the constructor's
     * invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1;

    public ListItemDisplayTimeZoneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // The 8 must match the slot count: indices 0 to 5 come from view tags, 6 and 7 from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);

        iconFrame = (LinearLayout) bindings[6];
        rootLayout = (LinearLayout) bindings[0];
        // The tag is cleared once the view is mapped. iconFrame and zoneFrame are left alone
        // because they were found by id.
        rootLayout.setTag(null);
        offset = (TextView) bindings[5];
        offset.setTag(null);
        regionName = (TextView) bindings[4];
        regionName.setTag(null);
        selectionIcon = (ImageView) bindings[1];
        selectionIcon.setTag(null);
        timeNow = (TextView) bindings[3];
        timeNow.setTag(null);
        zoneFrame = (RelativeLayout) bindings[7];
        zoneName = (AutofitTextView) bindings[2];
        zoneName.setTag(null);

        setRootTag(root);

        // Makes the first executeBindings write every view, whether or not a variable was ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x4 alone matches both the 0x5 and 0x6 masks, so every
            // view is rewritten.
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
        // An unknown id returns false, so the caller can tell this layout does not take that
        // variable.
        boolean variableSet = true;
          switch (variableId) {
            case 56 :
                setPresenter((DisplayTimeZonePresenter) variable);
                break;
            case 69 :
                setSelected((Boolean) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(DisplayTimeZonePresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    public DisplayTimeZonePresenter getPresenter() {
        return mPresenter;
    }

    public void setSelected(Boolean Selected) {
        this.mSelected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }
    public Boolean getSelected() {
        return mSelected;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed under the lock. A setter that runs during this pass sets
        // fresh bits and schedules another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        DisplayTimeZonePresenter presenter = mPresenter;
        CharSequence zoneNameGet = null;
        CharSequence regionNameGet = null;
        int rootLayoutBackgroundColor = 0;
        int selectionIconVisibility = 0;
        CharSequence timeNowCurrentTime = null;
        CharSequence offsetOffsetText = null;
        Boolean selection = mSelected;
        boolean selectionBoolean = false;

        // 0x5 means the presenter changed or a full rebind is due. A null presenter leaves all
        // four texts null, which clears them on screen.
        if ((dirtyFlags & 0x5L) != 0) {

                if (presenter != null) {
                    // read presenter.displayName
                    zoneNameGet = presenter.getDisplayName();
                    // read presenter.regionName
                    regionNameGet = presenter.getRegionName();
                    // read presenter.currentTime
                    timeNowCurrentTime = presenter.getCurrentTime();
                    // read presenter.offsetText
                    offsetOffsetText = presenter.getOffsetText();
                }
        }
        // 0x6 means selected changed or a full rebind is due. A null selected counts as false via
        // Boolean.TRUE.equals. That gives an INVISIBLE icon, which keeps its space, and a
        // transparent background.
        if ((dirtyFlags & 0x6L) != 0) {

                // read Boolean.TRUE.equals(selected)
                selectionBoolean = Boolean.TRUE.equals(selection);
            if((dirtyFlags & 0x6L) != 0) {
                if(selectionBoolean) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                } else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

                // read selection ? View.VISIBLE : View.INVISIBLE
                selectionIconVisibility = selectionBoolean ? View.VISIBLE : View.INVISIBLE;

                // read selection ? @color/button_symbol_dark_disabled : @color/transparent
                rootLayoutBackgroundColor = selectionBoolean ? getColorFromResource(rootLayout, R.color.button_symbol_dark_disabled) : getColorFromResource(rootLayout, R.color.transparent);
        }
        // Views are written only after all values are computed. The same masks decide which group
        // of views is touched.
        if ((dirtyFlags & 0x5L) != 0) {

                TextViewBindingAdapter.setText(this.offset, offsetOffsetText);
                TextViewBindingAdapter.setText(this.regionName, regionNameGet);
                TextViewBindingAdapter.setText(this.timeNow, timeNowCurrentTime);
                TextViewBindingAdapter.setText(this.zoneName, zoneNameGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // The color int is wrapped in a drawable because the background setter takes a
                // drawable.
                ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(rootLayoutBackgroundColor));
                this.selectionIcon.setVisibility(selectionIconVisibility);
        }
    }

    /**
     * Binds a new ListItemDisplayTimeZoneBinding to the given View.
     *
     * @param view       The view to be used as the root of the binding.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemDisplayTimeZoneBinding bind(View view,
            DataBindingComponent component) {
        // Rejects a view inflated from another layout. A tag not naming
        // list_item_display_time_zone throws RuntimeException.
        if (!"layout/list_item_display_time_zone_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemDisplayTimeZoneBinding(component, view);
    }


    /**
     * Inflates and binds a new ListItemDisplayTimeZoneBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemDisplayTimeZoneBinding inflate(LayoutInflater inflater,
            DataBindingComponent component) {
        // Inflated with no parent and attachToRoot false, so the row comes back detached. Its root
        // layout_ attributes get no parent LayoutParams until a container adds it.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_display_time_zone, null, false),
                component);
    }


    /**
     * Inflates and binds a new ListItemDisplayTimeZoneBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemDisplayTimeZoneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a new ListItemDisplayTimeZoneBinding to the given View.
     *
     * @param view       The view to be used as the root of the binding.
     * @throws RuntimeException if the view has a tag that does not match this binding
     */
    public static ListItemDisplayTimeZoneBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    /**
     * Inflates and binds a new ListItemDisplayTimeZoneBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param root       The view group that the view hierarchy will be attached to.
     * @param attachToRoot Whether the inflated view is attached to root.
     * @param component  The data binding component that is going to be used as the parent of this
     *                   binding.
     */
    public static ListItemDisplayTimeZoneBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot,
            DataBindingComponent component) {
        return DataBindingUtil.<ListItemDisplayTimeZoneBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_display_time_zone, root, attachToRoot, component);
    }


    /**
     * Inflates and binds a new ListItemDisplayTimeZoneBinding from the
     * given LayoutInflater.
     *
     * @param inflater   The LayoutInflater used to inflate the view.
     * @param root       The view group that the view hierarchy will be attached to.
     * @param attachToRoot Whether the inflated view is attached to root.
     */
    public static ListItemDisplayTimeZoneBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
