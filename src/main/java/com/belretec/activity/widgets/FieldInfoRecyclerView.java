/*
 * Shows FieldInfo items in a vertical list. It inflates the same row layout for every item and
 * passes each item to that layout as its item variable. The attribute set reaches init() but is
 * not read.
 */
package com.belretec.activity.widgets;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.data.FieldInfo;

public class FieldInfoRecyclerView extends ArrayRecyclerView<FieldInfo> {
    public FieldInfoRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public FieldInfoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FieldInfoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected int getLayoutId(FieldInfo data) {
        return R.layout.list_item_ado_field_info;
    }

    @Override
    protected void bindItem(ViewDataBinding binding, FieldInfo item) {
        // The row layout reads everything it shows from this one variable.
        binding.setVariable(BR.item, item);
    }

    private void init(Context context, AttributeSet attrs) {
        super.init(context, LinearLayout.VERTICAL);
    }
}
