/*
 * Adds a second widget provider with M329AppWidgetProvider's behaviour, whose widgets the update
 * service also draws.
 */
package com.belretec.activity.comm.m372.ui;

public class M329AppWidgetProvider2
    extends M329AppWidgetProvider
{
    private static final String LOG_TAG = M329AppWidgetProvider2.class.getSimpleName();
}
