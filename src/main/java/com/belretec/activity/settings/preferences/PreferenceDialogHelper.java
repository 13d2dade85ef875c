/*
 * Gives the same text colour to a dialog's standard positive, negative and neutral buttons, the
 * views android.R.id.button1 to button3. A null dialog is skipped, as is each button the dialog
 * lacks, with no error. Callers invoke it from onStart, after the dialog's views exist.
 */
package com.belretec.activity.settings.preferences;

import android.app.Dialog;
import android.widget.Button;

/**
 * {@link PreferenceDialogHelper}
 * <p/>
 * Utility class for managing themed dialogs.
 */
public class PreferenceDialogHelper {

    private static final String LOG_TAG = PreferenceDialogHelper.class.getSimpleName();
    
    private PreferenceDialogHelper() {}
    
    public static void setDialogButtonColors( Dialog dialog, int color) {
        if( dialog != null ) {
            Button btn1 = (Button) dialog.findViewById(android.R.id.button1);
            if( btn1 != null ) {
                btn1.setTextColor(color);
            }
            Button btn2 = (Button) dialog.findViewById(android.R.id.button2);
            if( btn2 != null ) {
                btn2.setTextColor(color);
            }
            Button btn3 = (Button) dialog.findViewById(android.R.id.button3);
            if( btn3 != null ){
                btn3.setTextColor(color);
            }
        }
    }
}
