/*
 * Displays a vertical list of Hint items by giving the ArrayRecyclerView base a single row layout
 * and binding each item into that layout's data-binding variable. Each constructor forwards to the
 * matching base constructor and then sets a vertical orientation.
 */
package com.belretec.activity.functions.help;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.widgets.ArrayRecyclerView;

public class HintRecyclerView extends ArrayRecyclerView<Hint> {

    public HintRecyclerView(Context context) {
        super(context);
        init(context, LinearLayoutManager.VERTICAL);
    }

    public HintRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, LinearLayoutManager.VERTICAL);
    }

    public HintRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, LinearLayoutManager.VERTICAL);
    }

    /* Implementation of ArrayRecyclerView template functions */
    @Override
    protected int getLayoutId(Hint data) {
        // Every hint uses the same row layout, so the item argument is not consulted.
        return R.layout.list_item_help_hint;
    }

    @Override
    protected void bindItem(ViewDataBinding viewDataBinding, Hint item) {
        // Sets the generated hint variable on the row's binding so the row layout's expressions
        // can read this item.
        viewDataBinding.setVariable(BR.hint, item);
    }
    /* End ArrayRecyclerView Implementation */
}
