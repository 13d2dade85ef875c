/*
 * Binds a sleep event to a list row: its assigned date, duration and start and end times are
 * formatted by a Formatter, its source is shown as an enum name, and the image background is
 * tinted when the event is deleted. The event is also handed to a SleepBarView, which receives a
 * reveal value of 1.0 only on a full invalidation. setItem sets bit 0x1 and setFormatter sets 0x2,
 * while invalidateAll sets 0x8. executeBindings writes the formatter-dependent text under mask
 * 0xb, and writes the item-only background, bar and source under mask 0x9. The static inflate and
 * bind methods create instances after checking the root view's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.utility.lang.EnumUtilities;

public class ListItemSimpleSleepEventBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, all eight views are located by their tags, which is why every one of
        // them, including the image, has its tag cleared below.
        sViewsWithIds = null;
    }
    // views
    private final android.support.percent.PercentRelativeLayout mboundView0;
    private final com.belretec.activity.widgets.SleepBarView mboundView4;
    public final android.widget.TextView date;
    public final android.widget.TextView duration;
    public final android.widget.TextView endTime;
    public final android.widget.ImageView image;
    public final android.widget.TextView source;
    public final android.widget.TextView startTime;
    // variables
    private com.belretec.activity.data.objects.SleepEvent mItem;
    private com.belretec.activity.format.Formatter mFormatter;
    private java.lang.Float mReveal;

    public ListItemSimpleSleepEventBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills 8 slots: slot 0 is the root, and slot 4 is the sleep bar, which is
        // kept private.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.date = (android.widget.TextView) bindings[2];
        this.date.setTag(null);
        this.duration = (android.widget.TextView) bindings[3];
        this.duration.setTag(null);
        this.endTime = (android.widget.TextView) bindings[7];
        this.endTime.setTag(null);
        this.image = (android.widget.ImageView) bindings[1];
        this.image.setTag(null);
        this.mboundView0 = (android.support.percent.PercentRelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (com.belretec.activity.widgets.SleepBarView) bindings[4];
        this.mboundView4.setTag(null);
        this.source = (android.widget.TextView) bindings[5];
        this.source.setTag(null);
        this.startTime = (android.widget.TextView) bindings[6];
        this.startTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 passes all three masks in executeBindings (0xb, 0x9 and 0x8), so a full
                // invalidation rewrites every view and also sets the bar's reveal.
                mDirtyFlags = 0x8L;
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
        // Ids 46, 31 and 65 go to the item, formatter and reveal setters; any other id returns
        // false.
        boolean variableSet = true;
            if (46 == variableId) {
                setItem((com.belretec.activity.data.objects.SleepEvent) variable);
            }
            else if (31 == variableId) {
                setFormatter((com.belretec.activity.format.Formatter) variable);
            }
            else if (65 == variableId) {
                setReveal((java.lang.Float) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public com.belretec.activity.data.objects.SleepEvent getItem() {
        return mItem;
    }

    public void setItem(com.belretec.activity.data.objects.SleepEvent Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 passes both 0xb and 0x9, so a new item refreshes both the text and the
            // background, bar and source.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            // Bit 0x2 passes only 0xb, so a new formatter reformats the four text views and leaves
            // the image, bar and source untouched.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public java.lang.Float getReveal() {
        return mReveal;
    }

    public void setReveal(java.lang.Float Reveal) {
        // Only stores the value: no dirty bit is set, and executeBindings does not read mReveal.
        this.mReveal = Reveal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock, so a setter called during this pass
        // queues bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.data.objects.SleepEvent item = mItem;
        com.belretec.activity.time.CanonicalDate itemAssignedDate = null;
        java.lang.CharSequence formatterDateShortItemAssignedDate = null;
        boolean itemDeleted = false;
        com.belretec.activity.time.CanonicalTime itemStartTime = null;
        com.belretec.activity.time.CanonicalTime itemEndTime = null;
        java.lang.CharSequence formatterDateTimeShortItemEndTime = null;
        // The duration stays 0 when the item is null, so formatter.duration still runs, with 0 as
        // its value.
        double itemDuration = 0;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.CharSequence formatterDateTimeShortItemStartTime = null;
        java.lang.CharSequence formatterDurationItemDurationDurationUnitsJavaLangObjectNullBooleanTrue = null;
        com.belretec.activity.data.objects.SleepEvent.Source itemSource = null;
        java.lang.String enumUtilitiesToNameItemSource = null;
        int itemDeletedImageAndroidColorDeletedBackgroundImageAndroidColorTransparent = 0;

        // 0xb is item (0x1), formatter (0x2) and full invalidate (0x8). For example, after
        // setFormatter alone, 0x2 & 0xb is nonzero but 0x2 & 0x9 is zero, so only the text below
        // is recomputed.
        if ((dirtyFlags & 0xbL) != 0) {


                // With a null item, the times and date stay null and are passed to the formatter
                // calls as null.
                if (item != null) {
                    // read item.startTime
                    itemStartTime = item.getStartTime();
                    // read item.endTime
                    itemEndTime = item.getEndTime();
                    // read item.duration
                    itemDuration = item.getDuration();
                    // read item.assignedDate
                    itemAssignedDate = item.getAssignedDate();
                }


                // A null formatter leaves all four strings null, and they are written to the text
                // views as null.
                if (formatter != null) {
                    // read formatter.dateTimeShort(itemStartTime)
                    formatterDateTimeShortItemStartTime = formatter.dateTimeShort(itemStartTime);
                    // read formatter.dateTimeShort(itemEndTime)
                    formatterDateTimeShortItemEndTime = formatter.dateTimeShort(itemEndTime);
                    // read formatter.duration(itemDuration, null, true)
                    formatterDurationItemDurationDurationUnitsJavaLangObjectNullBooleanTrue = formatter.duration(itemDuration, (com.belretec.activity.data.DurationUnits) null, true);
                    // read formatter.dateShort(itemAssignedDate)
                    formatterDateShortItemAssignedDate = formatter.dateShort(itemAssignedDate);
                }
            // 0x9 is item or full invalidate. A null item leaves itemDeleted false and itemSource
            // null, which selects the transparent colour and passes null to EnumUtilities.toName.
            if ((dirtyFlags & 0x9L) != 0) {



                        // Deletion picks the deleted_background colour for the image, and any
                        // other case picks transparent; both are resolved against the image view's
                        // resources.
                        if (item != null) {
                            // read item.deleted
                            itemDeleted = item.isDeleted();
                            // read item.source
                            itemSource = item.getSource();
                        }
                if((dirtyFlags & 0x9L) != 0) {
                    if(itemDeleted) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                        // read itemDeletedImageAndroidColorDeletedBackgroundImageAndroidColorTransparent
                        itemDeletedImageAndroidColorDeletedBackgroundImageAndroidColorTransparent = itemDeleted ? getColorFromResource(image, R.color.deleted_background) : getColorFromResource(image, R.color.transparent);
                        // read com.belretec.utility.lang.EnumUtilities.toName(itemSource)
                        enumUtilitiesToNameItemSource = EnumUtilities.toName(itemSource);
            }
        }
        // These writes use the same 0xb mask as the text computation, so they run in exactly the
        // passes that recomputed their values.
        if ((dirtyFlags & 0xbL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, formatterDateShortItemAssignedDate);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.duration, formatterDurationItemDurationDurationUnitsJavaLangObjectNullBooleanTrue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.endTime, formatterDateTimeShortItemEndTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.startTime, formatterDateTimeShortItemStartTime);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // The resolved colour int is wrapped as a drawable and set as the image background.
            // The bar receives the current item even when it is null.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.image, android.databinding.adapters.Converters.convertColorToDrawable(itemDeletedImageAndroidColorDeletedBackgroundImageAndroidColorTransparent));
            this.mboundView4.setSleepEvent(item);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.source, enumUtilitiesToNameItemSource);
        }
        // Only a full invalidation (from construction or invalidateAll) sets the bar's reveal to
        // 1.0F; item or formatter changes alone do not.
        if ((dirtyFlags & 0x8L) != 0) {

                this.mboundView4.setReveal(1.0F);
        }
    }

    public static ListItemSimpleSleepEventBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSleepEventBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach choice, casting the
        // result to this type.
        return (ListItemSimpleSleepEventBinding) DataBindingUtil.inflate(inflater, com.belretec.connected.R.layout.list_item_simple_sleep_event, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleSleepEventBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSleepEventBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached, with a null parent and no attachment, then goes through bind, so the
        // tag check applies.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_sleep_event, null, false), bindingComponent);
    }

    public static ListItemSimpleSleepEventBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSleepEventBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root view that lacks this layout's tag causes a RuntimeException instead of binding
        // the wrong views.
        if (!"layout/list_item_simple_sleep_event_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleSleepEventBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
