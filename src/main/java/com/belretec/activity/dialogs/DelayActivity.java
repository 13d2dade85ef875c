/*
 * Shows a dialog-styled screen with a title, a message and a cancel button, and ends itself after
 * a delay given in seconds. A single runnable posted on the main layout sets RESULT_OK and
 * finishes when the delay runs out. The cancel button removes that runnable before finishing with
 * RESULT_CANCELED. onDestroy removes it too, so a timer still pending cannot fire after the
 * activity is gone.
 */
package com.belretec.activity.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belretec.activity.R;

/**
 * An activity to be used to enforce a delay before moving onto another activity.
 * <p> To use, create an intent with createIntent() and start it with startActivityForResult(). When the delay
 * completes, the activity finishes with Activity.RESULT_OK; if the user presses the cancel button, it finishes with
 * Activity.RESULT_CANCELED.
 */
public class DelayActivity extends AppCompatActivity
{
   private static final String LOG_TAG = DelayActivity.class.getSimpleName();

   private static final String EXTRA_DELAY_SECONDS =
      "com.belretec.activity.dialogs.DelayActivity.EXTRA_DELAY_SECONDS";

   private static final String EXTRA_TITLE = "com.belretec.activity.dialogs.DelayActivity.EXTRA_TITLE";

   private static final String EXTRA_MESSAGE = "com.belretec.activity.dialogs.DelayActivity.EXTRA_MESSAGE";

   /**
    * A single shared instance is kept so that removeCallbacks, in both the cancel handler and
    * onDestroy, can find and remove the exact runnable that was posted.
    */
   private final Runnable _delayRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         setResult(RESULT_OK);
         finish();
      }
   };

   /**
    * The delay is in seconds. A null title or message is left out of the intent, so onCreate falls
    * back to the default strings.
    */
   public static Intent createIntent(Context context, int delay, CharSequence title, CharSequence message)
   {
      Intent intent = new Intent(context, DelayActivity.class);
      intent.putExtra(EXTRA_DELAY_SECONDS, delay);
      if (title != null)
      {
         intent.putExtra(EXTRA_TITLE, title);
      }
      if (message != null)
      {
         intent.putExtra(EXTRA_MESSAGE, message);
      }
      return intent;
   }

   @Override
   protected void onCreate(@Nullable
                           Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setTheme(R.style.AppDialogTheme);

      // The window feature is requested before setContentView, as the platform requires, and hides
      // the standard title bar in favour of the layout's own title view.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      // Touching outside does not close the screen, so only the timer or the cancel button can end
      // it.
      setFinishOnTouchOutside(false);

      setTitle(null);

      // A delay of 10 seconds, in milliseconds, is used when there is no start intent.
      long delay = 10000L;

      CharSequence title = getText(R.string.title_please_wait);
      CharSequence message = getText(R.string.message_getting_ready);
      Intent startIntent = getIntent();
      if (startIntent != null)
      {
         // Seconds are converted to milliseconds. A missing extra gives 10, so 10000 ms, and a
         // value of 3 gives 3000 ms.
         delay = startIntent.getIntExtra(EXTRA_DELAY_SECONDS, 10) * 1000;
         if (startIntent.hasExtra(EXTRA_TITLE))
         {
            title = startIntent.getCharSequenceExtra(EXTRA_TITLE);
         }
         if (startIntent.hasExtra(EXTRA_MESSAGE))
         {
            message = startIntent.getCharSequenceExtra(EXTRA_MESSAGE);
         }
      }

      setContentView(R.layout.activity_delay);

      ((TextView)findViewById(R.id.title)).setText(title);

      ((TextView)findViewById(R.id.message)).setText(message);

      findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // The runnable is removed from the same view it was posted on, so the timer cannot
            // also set RESULT_OK after the cancel.
            findViewById(R.id.mainLayout).removeCallbacks(_delayRunnable);
            setResult(RESULT_CANCELED);
            finish();
         }
      });

      // The runnable is posted on a view, so it runs on the UI thread once the delay has passed.
      findViewById(R.id.mainLayout).postDelayed(_delayRunnable, delay);
   }

   @Override
   protected void onDestroy()
   {
      // Removed from the same view it was posted on, so a destroyed activity is not kept or finished again.
      findViewById(R.id.mainLayout).removeCallbacks(_delayRunnable);
      super.onDestroy();
   }
}
