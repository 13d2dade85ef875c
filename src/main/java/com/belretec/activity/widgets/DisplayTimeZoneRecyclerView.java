/*
 * Lists the standard display time zones in a chosen sort order and tracks one selected row. Each
 * bind builds a DisplayTimeZonePresenter for the row and flags the row selected when its zone
 * equals the item at _selectedItem. Changing the sort order rebuilds the data and finds the
 * selected zone again by value. A click moves the selection and refreshes both the old row and the
 * new one.
 */
package com.belretec.activity.widgets;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.DisplayTimeZone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A specialized variant of {@link ArrayRecyclerView} that lists display time zones in a selectable sort order.
 *
 */
public class DisplayTimeZoneRecyclerView extends ArrayRecyclerView<DisplayTimeZone>
{
    public enum SortOrder{
        NAME, REGION, OFFSET, DISTANCE
    }

    private Formatter _formatter;
    /**
     * Index into the current data, with -1 meaning none; the int starts at 0, so the first row
     * counts as selected until a selection is set.
     */
    private int _selectedItem;
    private SortOrder _sortOrder = SortOrder.NAME;

    public DisplayTimeZoneRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public DisplayTimeZoneRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DisplayTimeZoneRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected int getLayoutId(DisplayTimeZone data) {
        return R.layout.list_item_display_time_zone;
    }
    @Override
    protected void bindItem(ViewDataBinding binding, DisplayTimeZone item) {
        // Selection is matched by equality rather than by position. The presenter receives the
        // current time at bind, so each row shows the time from when it was last bound.
        boolean selected = _selectedItem >= 0 && Objects.equals(item, getItem(_selectedItem));
        binding.setVariable(BR.selected, selected);
        binding.setVariable(BR.presenter, new DisplayTimeZonePresenter(item, getFormatter(), System.currentTimeMillis()));
    }

    private void init(Context context, AttributeSet attrs) {
        super.init(context, LinearLayout.VERTICAL);
        // Fetched once and shared by every row's presenter.
        _formatter = FormatManager.getInstance().getFormatter(context, isInEditMode());
        // Starts in the NAME order given by the field's initializer.
        setData(getSorted(DisplayTimeZone.getStandardDisplayTimeZones(), _sortOrder));
    }

    private Formatter getFormatter(){
        return _formatter;
    }

    public SortOrder getSortOrder() {
        return _sortOrder;
    }

    /**
     * The data is replaced with a freshly sorted list, and _selectedItem is looked up again so the
     * same zone stays selected.
     */
    public void setSortOrder(SortOrder sortOrder) {
        _sortOrder = sortOrder;
        DisplayTimeZone selected = _selectedItem >= 0 ? getItem(_selectedItem) : null;
        setData(getSorted(DisplayTimeZone.getStandardDisplayTimeZones(), _sortOrder));
        // An exact lookup gives -1 if the zone is absent from the new list, instead of
        // substituting a nearby zone.
        _selectedItem = getItemPosition(selected, true);
    }

    private List<DisplayTimeZone> getSorted( @NonNull Collection<DisplayTimeZone> zones, @NonNull SortOrder order){
        // Sorts a copy, so the caller's collection is untouched; DISTANCE has no case here, so it
        // keeps the input order.
        List<DisplayTimeZone> ret = new ArrayList<>(zones);
        Comparator<DisplayTimeZone> comparator = null;
        switch (order){
            case NAME:
                comparator = new Comparator<DisplayTimeZone>()
                {
                    @Override
                    public int compare(DisplayTimeZone lhs, DisplayTimeZone rhs)
                    {
                        // A comparison involving a null entry returns 0, so null entries keep
                        // their relative place.
                        return lhs != null && rhs != null?lhs.getDisplayName().toString().compareTo(rhs.getDisplayName().toString()):0;
                    }
                };
                break;
            case REGION:
                comparator = new Comparator<DisplayTimeZone>()
                {
                    @Override
                    public int compare(DisplayTimeZone lhs, DisplayTimeZone rhs)
                    {
                        int ret = 0;
                        if (lhs != null && rhs != null){
                            // Region decides first, and the display name orders zones within the
                            // same region.
                            ret = lhs.getRegionName().toString().compareTo(rhs.getRegionName().toString());
                            if (ret == 0){
                                ret = lhs.getDisplayName().toString().compareTo(rhs.getDisplayName().toString());
                            }
                        }
                        return ret;
                    }
                };
                break;
            case OFFSET: {
                comparator = new Comparator<DisplayTimeZone>() {
                    // One instant is captured per comparator, so every comparison uses the same
                    // offsets even if a daylight saving change falls during sorting.
                    private final long now = System.currentTimeMillis();

                    @Override
                    public int compare(DisplayTimeZone lhs, DisplayTimeZone rhs) {
                        int ret = 0;
                        if (lhs != null && rhs != null){
                            // Zones with equal offsets are ordered by display name.
                            ret = Integer.compare(lhs.getOffset(now), rhs.getOffset(now));
                            if (ret == 0){
                                ret = lhs.getDisplayName().toString().compareTo(rhs.getDisplayName().toString());
                            }
                        }
                        return ret;
                    }
                };
                break;
            }
        }
        if (comparator != null) {
            Collections.sort(ret, comparator);
        }

        return ret;
    }

    public void setSelectedItem(DisplayTimeZone item){
        // A non-exact lookup: if the zone is not listed, DisplayTimeZone.findClosest picks a
        // listed zone for its time zone, and the list scrolls only when a position was found.
        _selectedItem = getItemPosition(item, false);
        if (_selectedItem >= 0){
            scrollToPosition(_selectedItem);
        }
    }

    @Override
    protected void callOnItemClickListener(View clickedView, int position) {
        // track the selected item so it can be highlighted, and refresh both the old and the new position.
        super.callOnItemClickListener(clickedView, position);
        // The old index is kept so that both rows rebind: the previous row loses its highlight and
        // the new row gains it.
        int lastSelectedIndex = _selectedItem;
        _selectedItem = position;
        getAdapter().notifyItemChanged(_selectedItem);
        getAdapter().notifyItemChanged(lastSelectedIndex);
    }

    public int getItemPosition(DisplayTimeZone item, boolean exact){
        int ret;
        if (item == null){
            ret = -1;
        }
        else{
            // unless an exact match is required, fall back to the closest zone in the list.
            DisplayTimeZone zone = getItemList().contains(item) || exact ? item : DisplayTimeZone.findClosest(getItemList(), item.getTimeZone());
            // With exact set and the zone absent, indexOf returns -1.
            ret = getItemList().indexOf(zone);
        }
        return ret;
    }


}
