/*
 * Shows a vertical list of custom list item definitions in which one row is marked as selected,
 * relying on the base recycler view for item storage, layout lookup and click dispatch. The
 * selection is kept as a list position. Each bind compares the bound item with the item at that
 * position and passes the result to the row binding as its selected variable, next to the item
 * itself. A click moves the selection, asks the adapter to rebind the old and new rows, then hands
 * the click on to the base class.
 */
package com.belretec.activity.widgets;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.preferences.ListItemDefinition;

import java.util.Objects;

/**
 * Provides a selectable recycler view to choose custom list items.
 */
public class ListItemRecyclerView extends ArrayRecyclerView<ListItemDefinition> {

    private Formatter _formatter;
    private int _itemLayoutId = R.layout.list_item_custom;
    /**
     * Position of the selected item in the list, or -1 when none is chosen; it is set either by
     * looking up a definition or from a clicked row's position.
     */
    private int _selectedItem;

    public ListItemRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public ListItemRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListItemRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setItemLayoutId(int id) {
        _itemLayoutId = id;
    }

    public void setSelectedItem(ListItemDefinition selected) {
        // A definition that is not in the list, or null, gives -1, so no row binds as selected.
        this._selectedItem = getItemPosition(selected);
    }

    private void init(Context context, AttributeSet attrs) {
        super.init(context, LinearLayoutManager.VERTICAL);
        _formatter = FormatManager.getInstance().getFormatter(context, isInEditMode());
    }

    @Override
    protected int getLayoutId(ListItemDefinition data) {
        return _itemLayoutId;
    }

    @Override
    protected void bindItem(ViewDataBinding binding, ListItemDefinition item) {
        // Compares items by equality rather than by position, so any item equal to the selected
        // one is marked too; e.g. with equal items at positions 1 and 4 and the selection at 1,
        // both rows bind as selected.
        boolean sel = (_selectedItem >= 0) && Objects.equals(item, getItem(_selectedItem));
        binding.setVariable(BR.selected, sel);
        binding.setVariable(BR.itemDef, item);
    }

    @Override
    protected void callOnItemClickListener(View v, int pos) {
        int prev = _selectedItem;

        // Both the new and the previous rows are notified, so the old row rebinds as unselected
        // and the new one as selected; notifying only the new row would leave the old mark on
        // screen.
        _selectedItem = pos;
        getAdapter().notifyItemChanged(_selectedItem);
        getAdapter().notifyItemChanged(prev);

        // The listener runs after the selection has moved, so it sees the new position already in
        // effect.
        super.callOnItemClickListener(v, pos);
    }

    public int getItemPosition(ListItemDefinition item) {
        // Relies on the list's indexOf, so the first equal item wins, and an absent item gives -1.
        return  (item == null) ? -1 : getItemList().indexOf(item);
    }
}
