/*
 * Hands out one shared Formatter through a singleton. The first getFormatter call builds it from
 * DefaultFormatter with the application context and edit flag. Every later call returns that same
 * object and ignores the context and flag it passes.
 */
package com.belretec.activity.format;

import android.content.Context;

// This class manages application-wide formatting
public class FormatManager
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FormatManager.class.getSimpleName();

    private static final FormatManager s_theInstance = new FormatManager();

    private static Formatter s_formatter;


    public static FormatManager getInstance()
    {
        return s_theInstance;
    }


    public Formatter getFormatter(Context context, boolean bEditMode)
    {
        if (s_formatter == null)
        {
            s_formatter = DefaultFormatter.getInstance(context.getApplicationContext(), bEditMode);
        }

        return s_formatter;
    }
}
