/*
 * Callbacks for OK, function and cancel button clicks, each passed the clicked view.
 */
package com.belretec.activity.dialogs;

import android.view.View;

public interface ButtonClickHandler
{
   void onOkClicked(View v);

   void onFunctionClicked(View v);

   void onCancelClicked(View v);
}
