/*
 * A vertical list of NavItems built on ArrayRecyclerView. Each row is inflated from the item's own
 * layout id and bound through data-binding variables for the item, its checked state and a click
 * handler. setCheckedItem triggers a rebind of all rows so the checked state updates. Clicks go to
 * the optional OnItemClickedListener along with the row's root view.
 */
package com.belretec.activity.navigation;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.belretec.activity.BR;
import com.belretec.activity.widgets.ArrayRecyclerView;

public class NavRecyclerView extends ArrayRecyclerView<NavItem> {
    private static final String LOG_TAG = NavRecyclerView.class.getSimpleName();
    private OnItemClickedListener _itemClickedListener;
    private NavItem _checkedItem;

    public NavRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public NavRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The attributes are ignored. Only the vertical orientation is passed to the base init.
     */
    private void init(Context context, AttributeSet attrs) {
        super.init(context, LinearLayoutManager.VERTICAL);
    }

    public OnItemClickedListener getOnItemClickedListener() {
        return _itemClickedListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener itemClickedListener) {
        _itemClickedListener = itemClickedListener;
    }

    /**
     * Refreshes the adapter only when there are rows, because an empty list has nothing to redraw.
     * Passing null clears the checked state on the next bind.
     */
    public void setCheckedItem(NavItem checkedItem) {
        _checkedItem = checkedItem;
        if (getAdapter().getItemCount() > 0) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId(NavItem navItem) {
        // Each item picks its own row layout, so different rows can use different layouts.
        return navItem.getLayoutID();
    }

    @Override
    protected void bindItem(final ViewDataBinding binding, final NavItem navItem) {
        binding.setVariable(BR.navItem, navItem);
        // Items are compared by id, not by reference, so another instance with the same id counts
        // as checked. If either side is null the row is unchecked.
        binding.setVariable(BR.checked, (_checkedItem != null && navItem != null) && (_checkedItem.getId() == navItem.getId()));
        // A new handler is made on each bind. It reads the listener when the click happens, so a
        // listener set after binding still gets clicks, and with none set a click does nothing.
        binding.setVariable(BR.handler, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_itemClickedListener != null) {
                    _itemClickedListener.onItemClicked(binding.getRoot(), navItem);
                }
            }
        });
    }


    public interface OnItemClickedListener {
        void onItemClicked(View view, NavItem item);
    }

}
