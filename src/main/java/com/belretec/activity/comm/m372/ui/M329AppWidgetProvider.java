package com.belretec.activity.comm.m372.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Home-screen widget of the M329. It draws nothing itself: each callback is passed on to
 * AppWidgetUpdateService as one of its actions, and the service draws the widgets of both
 * provider classes.
 */
public class M329AppWidgetProvider
    extends AppWidgetProvider
{
    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
        // Starts the service, which then keeps the widgets ticking.
        startUpdateService(context, AppWidgetUpdateService.ACTION_WIDGET_ENABLED);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Full redraw of every widget, new ones included.
        startUpdateService(context, AppWidgetUpdateService.ACTION_WIDGET_CREATED);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resized widget needs its views set again.
        startUpdateService(context, AppWidgetUpdateService.ACTION_WIDGET_CREATED);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        // The service serves both provider classes, so it stops only when neither has a widget
        // left.
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int remaining = awm.getAppWidgetIds(new ComponentName(context, M329AppWidgetProvider.class)).length
            + awm.getAppWidgetIds(new ComponentName(context, M329AppWidgetProvider2.class)).length;
        if(remaining == 0)
            startUpdateService(context, AppWidgetUpdateService.ACTION_WIDGET_DISABLED);
    }

    private static void startUpdateService(Context context, String action)
    {
        Timber.i("widget callback -> %s", action);
        Intent intent = new Intent(context, AppWidgetUpdateService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
