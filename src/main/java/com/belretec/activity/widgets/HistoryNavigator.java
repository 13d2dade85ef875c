package com.belretec.activity.widgets;

import android.view.View;

/**
 *
 * A HistoryNavigator "knows" how to navigate through a finite set of history.
 */
public interface  HistoryNavigator {
    /**
     * Both click handlers take a View, so layouts can bind them directly.
     */
    boolean isPrevAvailable();
    boolean isNextAvailable();
    void onNextClicked(View v);
    void onPrevClicked(View v);
}
