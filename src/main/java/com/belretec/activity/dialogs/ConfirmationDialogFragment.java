package com.belretec.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.belretec.activity.R;
import com.belretec.utility.fragments.FragmentResponder;

/**
 * DialogFragment to confirm some action (and nothing more).
 */
public class ConfirmationDialogFragment extends DialogFragment
{
   /**
    * Argument keys carry the full class name, which keeps them distinct from other keys in the
    * same bundle.
    */
   private static final String ARG_REQUEST_CODE =
      "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_REQUEST_CODE";

   private static final String ARG_ICON_ID = "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_ICON_ID";

   private static final String ARG_TITLE = "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_TITLE";

   private static final String ARG_MESSAGE = "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_MESSAGE";

   private static final String ARG_POSITIVE_BUTTON =
      "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_POSITIVE_BUTTON";

   private static final String ARG_NEGATIVE_BUTTON =
      "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_NEGATIVE_BUTTON";

   private static final String ARG_FLAGS = "com.belretec.activity.dialogs.ConfirmationDialogFragment.ARG_FLAGS";

   /**
    * Bit for the flags argument. When set, a touch outside the dialog does not cancel it. Other
    * bits are ignored.
    */
   public static final int FLAG_BLOCK_TOUCH_OUTSIDE = 1;

   /**
    * Create a new confirmation dialog fragment.
    * <p> The request code will be echoed in callback to the caller if that implements
    * {@link ConfirmationClickListener}.
    *
    * @param requestCode  A caller-supplied request code to identify which request is processed.
    * @param message      The message to show in the dialog.
    * @param positiveText The text for the positive button, or null for the default OK label.
    * @param negativeText The text for the negative button, or null for no negative button.
    * @return The new instance.
    */
   @SuppressWarnings("unused")
   public static ConfirmationDialogFragment createFragment(int requestCode, @NonNull CharSequence message, @Nullable
      CharSequence positiveText, @Nullable
      CharSequence negativeText)
   {
      // No icon, no title and flags 0, so a touch outside cancels the dialog.
      return createFragment(requestCode, 0, null, message, positiveText, negativeText, 0);
   }

   /**
    * Create a new confirmation dialog fragment.
    * <p> The request code will be echoed in callback to the caller if that implements
    * {@link ConfirmationClickListener}.
    *
    * @param requestCode  A caller-supplied request code to identify which request is processed.
    * @param title        Optional title string to add to the dialog.
    * @param message      The message to show in the dialog.
    * @param positiveText The text for the positive button, or null for the default OK label.
    * @param negativeText The text for the negative button, or null for no negative button.
    * @return The new instance.
    */
   @SuppressWarnings("unused")
   public static ConfirmationDialogFragment createFragment(int requestCode, @Nullable
      CharSequence title, @NonNull
      CharSequence message, @Nullable
      CharSequence positiveText, @Nullable
      CharSequence negativeText, int flags)
   {
      return createFragment(requestCode, 0, title, message, positiveText, negativeText, flags);
   }

   /**
    * Create a new confirmation dialog fragment.
    * <p> The request code will be echoed in callback to the caller if that implements
    * {@link ConfirmationClickListener}.
    *
    * @param requestCode  A caller-supplied request code to identify which request is processed.
    * @param iconID       ID of an icon drawable resource to display in the dialog, or 0 for none.
    * @param title        Optional title string to add to the dialog.
    * @param message      The message to show in the dialog.
    * @param positiveText The text for the positive button, or null for the default OK label.
    * @param negativeText The text for the negative button, or null for no negative button.
    * @return The new instance.
    */
   @SuppressWarnings("unused")
   public static ConfirmationDialogFragment createFragment(int requestCode, int iconID, @Nullable
      CharSequence title, @NonNull
      CharSequence message, @Nullable
      CharSequence positiveText, @Nullable
      CharSequence negativeText, int flags)
   {
      Bundle args = createArguments(requestCode, iconID, title, message, positiveText, negativeText, flags);
      ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Optional values are stored only when given, so onCreateDialog can use containsKey to tell
    * absent from present. An icon ID of 0 means no icon and is not stored.
    */
   protected static Bundle createArguments(int requestCode, int iconId, CharSequence title, CharSequence message,
                                           CharSequence positive, CharSequence negative, int flags)
   {
      Bundle args = new Bundle();
      args.putInt(ARG_REQUEST_CODE, requestCode);
      if (iconId != 0)
      {
         args.putInt(ARG_ICON_ID, iconId);
      }
      if (title != null)
      {
         args.putCharSequence(ARG_TITLE, title);
      }
      args.putCharSequence(ARG_MESSAGE, message);
      if (positive != null)
      {
         args.putCharSequence(ARG_POSITIVE_BUTTON, positive);
      }
      if (negative != null)
      {
         args.putCharSequence(ARG_NEGATIVE_BUTTON, negative);
      }
      args.putInt(ARG_FLAGS, flags);
      return args;
   }

   @Override
   @NonNull
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      Bundle args = getArguments();
      AlertDialog.Builder builder =
         new AlertDialog.Builder(getContext()).setMessage(args.getCharSequence(ARG_MESSAGE));
      if (args.containsKey(ARG_TITLE))
      {
         builder.setTitle(args.getCharSequence(ARG_TITLE));
      }
      // The positive button is always shown. It falls back to the OK label when no text was
      // supplied.
      builder.setPositiveButton(args.containsKey(ARG_POSITIVE_BUTTON) ?
                                   args.getCharSequence(ARG_POSITIVE_BUTTON) :
                                   getText(R.string.button_label_ok), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            // The response is sent before dismissing, as the listener contract promises that
            // dismiss follows the callback.
            sendResponse(true, false);
            dialog.dismiss();
         }
      });
      // The negative button appears only when text was supplied. Otherwise the dialog offers a
      // single button.
      if (args.containsKey(ARG_NEGATIVE_BUTTON) && args.get(ARG_NEGATIVE_BUTTON) != null)
      {
         builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE_BUTTON), new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               sendResponse(false, false);
               dialog.dismiss();
            }
         });
      }
      if (args.getInt(ARG_ICON_ID, 0) != 0)
      {
         builder.setIcon(args.getInt(ARG_ICON_ID));
      }
      Dialog dialog = builder.create();
      // Outside touch cancels unless FLAG_BLOCK_TOUCH_OUTSIDE is set: flags 0 allows it, flags 1
      // blocks it. The back press still cancels either way and reaches onCancel.
      dialog.setCanceledOnTouchOutside((args.getInt(ARG_FLAGS) & FLAG_BLOCK_TOUCH_OUTSIDE) == 0);
      Window window = dialog.getWindow();
      // The window may be null, and the rounded background is then skipped.
      if (window != null)
      {
         window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                                                                R.drawable.background_rounded_corners_white));
      }
      return dialog;
   }

   /**
    * A back press or outside touch is reported as a cancellation, never as a negative click.
    */
   @Override
   public void onCancel(DialogInterface dialog)
   {
      sendResponse(false, true);
   }

   /**
    * When cancelled is true, positive is ignored and only onConfirmationCancelled is called.
    */
   protected void sendResponse(final boolean positive, final boolean cancelled)
   {
      // The request code is read from the arguments, which are kept when the fragment is
      // recreated.
      final int responseCode = getArguments().getInt(ARG_REQUEST_CODE);
      FragmentResponder.attempt(ConfirmationClickListener.class, this,
                                new FragmentResponder.Responder<ConfirmationClickListener>()
                                {
                                   @Override
                                   public boolean respond(ConfirmationClickListener target)
                                   {
                                      if (cancelled)
                                      {
                                         target.onConfirmationCancelled(responseCode);
                                      }
                                      else
                                      {
                                         target.onConfirmationClicked(responseCode, positive);
                                      }
                                      return true;
                                   }
                                });
   }

   /**
    * Interface definition for a callback to be invoked when a button is clicked.
    */
   public interface ConfirmationClickListener
   {
      /**
       * One of the two buttons on the dialog has been clicked.
       * <p> It is not necessary to dismiss() the dialog: this will be done by the fragment immediately after this
       * method returns.
       *
       * @param requestCode  The request code used to create the dialog.
       * @param confirmed    True if the user clicked the positive (confirm) button, or false if the negative (deny)
       *                     button was clicked.
       */
      void onConfirmationClicked(int requestCode, boolean confirmed);

      /**
       * The dialog has been cancelled without either button being clicked, e.g. by a touch outside the dialog (if
       * not blocked by {@link #FLAG_BLOCK_TOUCH_OUTSIDE}) or by the back button.
       *
       * @param requestCode  The request code used to create the dialog.
       */
      void onConfirmationCancelled(int requestCode);
   }
}
