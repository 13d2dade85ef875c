package com.belretec.utility.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that, when a scroll or fling ends, settles with the item nearest its centre
 * centred.
 */
public class SnappingRecyclerView extends RecyclerView {

    public SnappingRecyclerView(Context context) {
        super(context);
        init();
    }

    public SnappingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnappingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        new LinearSnapHelper().attachToRecyclerView(this);
    }
}
