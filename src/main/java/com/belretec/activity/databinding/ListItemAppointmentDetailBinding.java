/*
 * Binds one appointment row. The item supplies the title and event color, a Formatter turns the
 * event time into date and time-of-day text, and an AppointmentHolder supplies the alert time,
 * disabled state and click handlers. Each setter raises its own dirty bit and requests a rebind;
 * executeBindings snapshots the bits and recomputes and reapplies only the view groups whose
 * inputs changed. Clicks reach the holder through three cached listener objects, so the views keep
 * the same listener instances across rebinds. The static factories create instances, and bind
 * rejects views tagged for another layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.percent.PercentRelativeLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.AppointmentRecyclerView;
import com.belretec.activity.widgets.BindingAdapters;

public class ListItemAppointmentDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final TextView alarm;
    public final ImageView contextButton;
    public final LinearLayout date;
    public final TextView dateText;
    private final PercentRelativeLayout rootLayout;
    private final ImageView colorIndicator;
    private final ImageView alertIcon;
    public final TextView time;
    public final TextView title;
    private Appointment mItem;
    private Formatter mFormatter;
    private AppointmentRecyclerView.AppointmentHolder mHolder;
    private OnClickListenerImpl mAlertClickListener;
    private OnLongClickListenerImpl mAlertLongClickListener;
    private OnClickListenerImpl1 mViewEventClickListener;
    /**
     * Bits: 0x1 item, 0x2 formatter, 0x4 holder, 0x8 full invalidation. The start value of -1
     * keeps everything pending until invalidateAll sets 0x8.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The date container is found by id in slot 8; it has no bound values, so unlike the other
        // views its tag is left untouched.
        sViewsWithIds.put(R.id.date, 8);
    }

    public ListItemAppointmentDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots: 0 root, 1 title, 2 color indicator, 3 date text, 4 time, 5 alert icon, 6
        // alarm, 7 context button, 8 date container.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.alarm = (TextView) bindings[6];
        this.alarm.setTag(null);
        this.contextButton = (ImageView) bindings[7];
        this.contextButton.setTag(null);
        this.date = (LinearLayout) bindings[8];
        this.dateText = (TextView) bindings[3];
        this.dateText.setTag(null);
        this.rootLayout = (PercentRelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.colorIndicator = (ImageView) bindings[2];
        this.colorIndicator.setTag(null);
        this.alertIcon = (ImageView) bindings[5];
        this.alertIcon.setTag(null);
        this.time = (TextView) bindings[4];
        this.time.setTag(null);
        this.title = (TextView) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 0x8 alone is enough to force a full pass, because each of the masks 0xb, 0x9
            // and 0xc used in executeBindings contains it.
            mDirtyFlags = 0x8L;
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
        // Ids 46, 31 and 41 route to setItem, setFormatter and setHolder; any other id returns
        // false.
        switch (variableId) {
            case 46:
                setItem((Appointment) variable);
                break;
            case 31:
                setFormatter((Formatter) variable);
                break;
            case 41:
                setHolder((AppointmentRecyclerView.AppointmentHolder) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(Appointment Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public Appointment getItem() {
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

    /**
     * A holder change affects only the alarm text, background, alert tint and listeners; the text
     * taken from the item and the formatter is left as it is.
     */
    public void setHolder(AppointmentRecyclerView.AppointmentHolder Holder) {
        this.mHolder = Holder;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    public AppointmentRecyclerView.AppointmentHolder getHolder() {
        return mHolder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setter that runs during this pass raises new
        // bits for a later pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final Appointment item = mItem;
        boolean holderDisabled = false;
        int alertIconTint = 0;
        com.belretec.activity.databinding.ListItemAppointmentDetailBinding.OnClickListenerImpl alertClickListener = null;
        boolean hasEventColor = false;
        java.lang.String itemTitle = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.CharSequence holderAlertTime = null;
        java.lang.CharSequence formatterDateVeryShortItemEventTime_time = null;
        int unboxedEventColor = 0;
        int backgroundColor = 0;
        com.belretec.activity.time.CanonicalDate itemEventTimeDate = null;
        com.belretec.activity.time.CanonicalTime itemEventTime = null;
        com.belretec.activity.databinding.ListItemAppointmentDetailBinding.OnLongClickListenerImpl alertLongClickListener = null;
        com.belretec.activity.databinding.ListItemAppointmentDetailBinding.OnClickListenerImpl1 viewEventClickListener = null;
        java.lang.Integer itemEventColor = null;
        int color = 0;
        java.lang.CharSequence formatterTimeOfDayItemEventTime_time = null;
        AppointmentRecyclerView.AppointmentHolder holder = mHolder;

        // Mask 0xb (item, formatter or full invalidation) guards the date and time text. For
        // example, after only setFormatter the bits are 0x2: this passes 0xb but fails 0x9 and
        // 0xc, so the title, color, alarm and listeners are not reapplied.
        if ((dirtyFlags & 0xbL) != 0) {

            // Mask 0x9 (item or full invalidation) guards the title and color, which depend on the
            // item alone.
            if ((dirtyFlags & 0x9L) != 0) {

                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                    // read item.eventColor
                    itemEventColor = item.getEventColor();
                }
                // a missing event color counts as 0
                unboxedEventColor = DynamicUtil.safeUnbox(itemEventColor);
                // read item.eventColor != 0
                hasEventColor = unboxedEventColor != 0;
                if ((dirtyFlags & 0x9L) != 0) {
                    if (hasEventColor) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
            }
            // The event time is read outside the 0x9 block because a formatter change alone also
            // needs it; a null item or time passes null on to the formatter.
            if (item != null) {
                // read item.eventTime
                itemEventTime = item.getEventTime();
            }
            if (itemEventTime != null) {
                // read item.eventTime.date
                itemEventTimeDate = itemEventTime.getDate();
            }
            // Without a formatter, both the date text and the time text stay null.
            if (formatter != null) {
                // read formatter.timeOfDay(item.eventTime)
                formatterTimeOfDayItemEventTime_time = formatter.timeOfDay(itemEventTime);
            }
            if (formatter != null) {
                // read formatter.dateVeryShort(item.eventTime.date)
                formatterDateVeryShortItemEventTime_time = formatter.dateVeryShort(itemEventTimeDate);
            }
        }
        // Mask 0xc (holder or full invalidation) guards everything taken from the holder.
        if ((dirtyFlags & 0xcL) != 0) {

            // The listener objects are created once and then rebound to the current holder. With a
            // null holder, the listener locals, alarm text and disabled flag keep their defaults,
            // so the views get null listeners and the enabled tint and card background.
            if (holder != null) {
                // read OnClickListenerImpl::new
                if (mAlertClickListener == null) {
                    mAlertClickListener = new OnClickListenerImpl();
                }
                alertClickListener = mAlertClickListener.setValue(holder);
                // read holder.alertTime()
                holderAlertTime = holder.alertTime();
                // read OnLongClickListenerImpl::new
                if (mAlertLongClickListener == null) {
                    mAlertLongClickListener = new OnLongClickListenerImpl();
                }
                alertLongClickListener = mAlertLongClickListener.setValue(holder);
                // read OnClickListenerImpl1::new
                if (mViewEventClickListener == null) {
                    mViewEventClickListener = new OnClickListenerImpl1();
                }
                viewEventClickListener = mViewEventClickListener.setValue(holder);
                // read holder.isDisabled()
                holderDisabled = holder.isDisabled();
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (holderDisabled) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                }
            }
            // read holder.isDisabled() ? @color/secondary_data_text_color : @color/brand_accent_color
            alertIconTint = holderDisabled ? getColorFromResource(alertIcon, R.color.secondary_data_text_color) : getColorFromResource(alertIcon, com.belretec.connected.R.color.brand_accent_color);
            // read holder.isDisabled() ? @color/deleted_background : @color/card_background_color
            backgroundColor = holderDisabled ? getColorFromResource(rootLayout, R.color.deleted_background) : getColorFromResource(rootLayout, R.color.card_background_color);
        }

        // Example: a null eventColor unboxes to 0, hasEventColor is false and the indicator gets
        // the fixed fallback 0xff000000; any non-zero color is used unchanged.
        if ((dirtyFlags & 0x9L) != 0) {

            // read (item.eventColor != 0) ? item.eventColor : 0xff000000
            color = (hasEventColor) ? unboxedEventColor : 0xff000000;
        }
        // The root and the alert icon both get the alert click and long-click listeners, so a
        // press on either one reaches the same holder methods.
        if ((dirtyFlags & 0xcL) != 0) {

            TextViewBindingAdapter.setText(this.alarm, holderAlertTime);
            this.contextButton.setOnClickListener(viewEventClickListener);
            // setBackground takes a drawable, so the color int is converted into one first.
            ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(backgroundColor));
            this.rootLayout.setOnClickListener(alertClickListener);
            this.rootLayout.setOnLongClickListener(alertLongClickListener);
            BindingAdapters.setTint(this.alertIcon, alertIconTint);
            this.alertIcon.setOnClickListener(alertClickListener);
            this.alertIcon.setOnLongClickListener(alertLongClickListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.dateText, formatterDateVeryShortItemEventTime_time);
            TextViewBindingAdapter.setText(this.time, formatterTimeOfDayItemEventTime_time);
        }
        // The title and the indicator tint are reapplied only for item changes or a full
        // invalidation.
        if ((dirtyFlags & 0x9L) != 0) {

            BindingAdapters.setTint(this.colorIndicator, color);
            TextViewBindingAdapter.setText(this.title, itemTitle);
        }
    }

    public static ListItemAppointmentDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemAppointmentDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemAppointmentDetailBinding) DataBindingUtil.<ListItemAppointmentDetailBinding>inflate(inflater, R.layout.list_item_appointment_detail, root, attachToRoot, bindingComponent);
    }

    public static ListItemAppointmentDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so the tag check in bind runs on the new root.
     */
    public static ListItemAppointmentDetailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.list_item_appointment_detail, null, false), bindingComponent);
    }

    public static ListItemAppointmentDetailBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemAppointmentDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag is set on the root at inflation; a view from another layout is rejected, and the
        // message shows its actual tag.
        if (!"layout/list_item_appointment_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemAppointmentDetailBinding(bindingComponent, view);
    }

    /**
     * Forwards clicks to the holder's onAlertClick. setValue returns null for a null holder, so
     * the view gets no listener rather than one with nothing to call.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private AppointmentRecyclerView.AppointmentHolder value;

        public OnClickListenerImpl setValue(AppointmentRecyclerView.AppointmentHolder value) {
            this.value = value;
            return this.value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAlertClick(arg0);
        }
    }

    /**
     * The long-click result comes from onAlertLongClick, so the holder decides whether the event
     * is consumed.
     */
    public static class OnLongClickListenerImpl implements android.view.View.OnLongClickListener {
        private AppointmentRecyclerView.AppointmentHolder value;

        public OnLongClickListenerImpl setValue(AppointmentRecyclerView.AppointmentHolder value) {
            this.value = value;
            return this.value == null ? null : this;
        }

        @Override
        public boolean onLongClick(android.view.View arg0) {
            return this.value.onAlertLongClick(arg0);
        }
    }

    /**
     * Forwards context-button clicks to the holder's onViewEventClick, with the same null rule in
     * setValue as the other listeners.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private AppointmentRecyclerView.AppointmentHolder value;

        public OnClickListenerImpl1 setValue(AppointmentRecyclerView.AppointmentHolder value) {
            this.value = value;
            return this.value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onViewEventClick(arg0);
        }
    }
}
