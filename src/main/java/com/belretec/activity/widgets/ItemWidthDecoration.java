package com.belretec.activity.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * Specialized version of {@link RecyclerView.ItemDecoration} than can be applied to views that use
 * LinearLayoutManager instances with horizontal orientation. This decoration is initialized with a desired
 * width for each item, and when items are smaller than the goal, will add buffer space between the item view and the
 * next item view in order to achieve the minimum item width desired.
 *
 */
public class ItemWidthDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Target width in pixels, measured from each item's start to the next item's start.
     */
    private int _desiredWidth;

    public ItemWidthDecoration(int desiredWidth){
        _desiredWidth = desiredWidth;
    }

    /**
     * Example: a desired width of 120 and an item 90 wide give a 30 px right gap. Nothing clamps
     * the result at zero, so a wider item gets a negative offset.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // technically this will add extra margin between the last item and the scroll result boundary.
        // this breaks h scrolling if the right margin attribute is set on individual items from the xml layout (i.e. correction is being applied to that
        // offset, instead of the total offset.
        int width = view.getWidth();
        if (width == 0) {
            // the item has not been measured yet, so measure it here to learn its width
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.width);
            int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY),
                    parent.getPaddingTop() + parent.getPaddingBottom(), lp.height);
            view.measure(widthSpec, heightSpec);
            width = view.getMeasuredWidth();
        }
        outRect.right = _desiredWidth - width;
    }
}
