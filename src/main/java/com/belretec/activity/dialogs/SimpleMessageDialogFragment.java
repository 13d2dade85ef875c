/*
 * Builds a one-button alert dialog from a title, a message and an optional drawable icon, which
 * the static factory packs into the fragment's arguments bundle. onCreateDialog reads that bundle
 * each time the dialog is created, so the content is rebuilt when the fragment is re-created. The
 * OK button and a tap outside the dialog both dismiss it.
 */
package com.belretec.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.belretec.activity.R;

/**
 * Uses a DialogFragment to display a simple message dialog.
 * Use with
 * {@code getSupportFragmentManager().beginTransaction().add(mDialog, "dialog name").commit();}
 */
public class SimpleMessageDialogFragment extends DialogFragment {
   private static final String LOG_TAG =
         SimpleMessageDialogFragment.class.getSimpleName();
   private static final String
         ARG_MESSAGE = "com.belretec.activity.dialogs." +
         "SimpleMessageDialogFragment.ARG_MESSAGE",
         ARG_TITLE = "com.belretec.activity.dialogs." +
               "SimpleMessageDialogFragment.ARG_TITLE",
         ARG_ICON = "com.belretec.activity.dialogs." +
               "SimpleMessageDialogFragment.ARG_ICON";

   /**
    * Creates the fragment (not required to use this; but it helps
    * with bundling the necessary data)
    */
   public static SimpleMessageDialogFragment createFragment(CharSequence title,
                                                            CharSequence message) {
      // Passes 0 as the icon, which the three-argument factory treats as no icon, so ARG_ICON is
      // left out of the bundle.
      return createFragment(title, message, 0);
   }

   /**
    * Creates the fragment (not required to use this; but it helps
    * with bundling the necessary data)
    */
   public static SimpleMessageDialogFragment createFragment(CharSequence title,
                                                            CharSequence message,
                                                            @DrawableRes int icon) {
      Bundle args = new Bundle();
      args.putCharSequence(ARG_MESSAGE, message);
      args.putCharSequence(ARG_TITLE, title);
      // Only positive resource ids are stored; 0 or a negative value means no icon, and
      // onCreateDialog then skips setIcon.
      if (icon > 0) {
         args.putInt(ARG_ICON, icon);
      }
      SimpleMessageDialogFragment frag = new SimpleMessageDialogFragment();
      frag.setArguments(args);
      return frag;
   }

   @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Expects arguments set as createFragment sets them; a fragment built without arguments has
      // nothing to read here.
      Bundle args = getArguments();

      AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setMessage(args.getCharSequence(ARG_MESSAGE));
      // Through the factory the title key is always present, even when the title passed in was
      // null, so setTitle may receive null.
      if (args.containsKey(ARG_TITLE)) {
         builder.setTitle(args.getCharSequence(ARG_TITLE));
      }
      // Checks the id again on read, so an icon id of 0 placed in the bundle some other way is
      // still ignored.
      if (args.containsKey(ARG_ICON)
            && args.getInt(ARG_ICON) > 0) {
         builder.setIcon(args.getInt(ARG_ICON));
      }

      builder.setPositiveButton(R.string.button_label_ok,
            new Dialog.OnClickListener() {
               @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            });

      AlertDialog dialog = builder.create();
      // Adds tap-outside dismissal alongside the OK button; both simply close the dialog without
      // reporting anything.
      dialog.setCanceledOnTouchOutside(true);
      return dialog;
   }
}
