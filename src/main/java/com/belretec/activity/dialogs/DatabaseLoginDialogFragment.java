/*
 * Collects an email and password, checks them locally, then asks the shared activity database to
 * connect with the encoded credentials. Both the password field's keyboard action and the sign-in
 * button go through processUserInput, which either focuses the first field with an error or starts
 * the login. While connecting, a progress view replaces the form. On success the credentials go to
 * the target fragment, or else to the activity, whichever implements OnLoginCompletedCallback, and
 * the dialog dismisses itself. On failure the form returns, and the two known error codes mark the
 * matching field.
 */
package com.belretec.activity.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.UserCredentials;

/**
 * A dialog used to collect credentials for authentication to the database.
 */
public class DatabaseLoginDialogFragment extends DialogFragment
{
   private static final String LOG_TAG = DatabaseLoginDialogFragment.class.getSimpleName();

   // UI references.
   private AutoCompleteTextView mEmailView;

   private EditText mPasswordView;

   private View mProgressView;

   private View mLoginFormView;

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable
      ViewGroup container, @Nullable
                               Bundle savedInstanceState)
   {
      // Touches outside the dialog do not dismiss it, so a stray tap cannot drop half-entered
      // credentials.
      getDialog().setCanceledOnTouchOutside(false);

      View rootView = inflater.inflate(R.layout.dialog_login, container, false);

      // Set up the login form.
      mEmailView = (AutoCompleteTextView)rootView.findViewById(R.id.email);

      mPasswordView = (EditText)rootView.findViewById(R.id.password);
      // Submitting from the keyboard on the password field runs the same validation and login as
      // the sign-in button.
      mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
         @Override
         public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
         {
            // R.id.login is matched as an IME action id, and IME_NULL is what an Enter key press
            // reports. Returning false leaves the editor's default handling in place as well.
            if (id == R.id.login || id == EditorInfo.IME_NULL)
            {
               processUserInput();
            }
            return false;
         }
      });

      // The button is optional in the layout, so its listener is attached only when the view is
      // found.
      Button mEmailSignInButton = (Button)rootView.findViewById(R.id.email_sign_in_button);
      if (mEmailSignInButton != null)
      {
         mEmailSignInButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               processUserInput();
            }
         });
      }

      mLoginFormView = rootView.findViewById(R.id.login_form);
      mProgressView = rootView.findViewById(R.id.login_progress);

      return rootView;
   }

   private void processUserInput()
   {
      // The returned view is the first field found with an error. Focusing it shows the user the
      // error text that checkForEntryError already set.
      View v = checkForEntryError();
      if (v != null)
      {
         v.requestFocus();
      }
      else
      {
         attemptLogin(getEnteredCredentials());
      }
   }

   /**
    * Check to see if any data entered into the dialog is in some way invalid. Note assumes to be in the main UI
    * thread.
    *
    * @return View The view with an error is returned, so that the caller can request focus to show the user where
    * the problem is. Returns null if no errors are detected.
    */
   private View checkForEntryError()
   {
      // Checks run in order: email empty, email format, then password. Only the first failure is
      // flagged, so at most one field shows an error at a time.
      View errView = null;

      // Errors left over from an earlier attempt are cleared first, so a corrected field no longer
      // shows a stale message.
      mEmailView.setError(null);
      mPasswordView.setError(null);

      String email = mEmailView.getText().toString();
      String password = mPasswordView.getText().toString();

      if (TextUtils.isEmpty(email))
      {
         mEmailView.setError(getString(R.string.error_field_required));
         errView = mEmailView;
      }
      else
      if (!isEmailValid(email))
      {
         mEmailView.setError(getString(R.string.error_invalid_email));
         errView = mEmailView;
      }
      else
      if (!TextUtils.isEmpty(password) && !isPasswordValid(password))
      {
         mPasswordView.setError(getString(R.string.error_invalid_password));
         errView = mPasswordView;
      }

      return errView;
   }

   private boolean isEmailValid(String email)
   {
      return email.matches("(?i:\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}\\b)");
   }

   private boolean isPasswordValid(String password)
   {
      // Length must exceed 5, so six characters is the minimum: "abc123" passes and "abc12" fails.
      return password.length() > 5;
   }

   private UserCredentials getEnteredCredentials()
   {
      return UserCredentials.create(mEmailView.getText(), mPasswordView.getText());
   }

   private void attemptLogin(final UserCredentials credentials)
   {
      final DatabaseLoginDialogFragment self = this;
      // The form is hidden behind the progress view before the connection starts, so the user
      // cannot submit again while waiting.
      showProgress(true);
      ActivityDatabase database = ActivityDatabaseManager.getInstance().getActivityDatabase();
      database.connect(credentials.getEncodedCredentials(), new ActivityDatabase.ConnectionCallback()
      {
         @Override
         public void onConnected()
         {
            Log.i(LOG_TAG, "----- Connected");
            // On success the progress view is not reset, because returnResult dismisses the whole
            // dialog.
            self.returnResult(credentials);
         }

         @Override
         public void onFailure(String msg, int code)
         {
            Log.i(LOG_TAG, "-- login failure, code=" + code + " msg=" + msg);
            // The form is restored before any field is marked, so the field that receives focus is
            // visible.
            showProgress(false);
            // -1: unknown user, -2: wrong password
            switch(code)
            {
               case ActivityDatabase.ERROR_USER_DOES_NOT_EXIST:
               {
                  self.mEmailView.setError("Unrecognized email");
                  self.mEmailView.requestFocus();
                  break;
               }
               case ActivityDatabase.ERROR_INVALID_PASSWORD:
               {
                  self.mPasswordView.setError("Invalid password");
                  self.mPasswordView.requestFocus();
                  break;
               }
               // Any other failure code only brings the form back, with no field error shown.
               default:
               {
                  break;
               }
            }
         }
      });
   }

   private void returnResult(UserCredentials credentials)
   {
      Log.i(LOG_TAG, "-- returning result");
      // A target fragment that implements the callback takes priority over the activity. If
      // neither implements it, the credentials are not delivered, but the dialog is still
      // dismissed.
      Fragment target = getTargetFragment();
      if (target != null && target instanceof OnLoginCompletedCallback)
      {
         ((OnLoginCompletedCallback)target).onLoginCompleted(credentials);
      }
      else
      if (getActivity() instanceof OnLoginCompletedCallback)
      {
         ((OnLoginCompletedCallback)getActivity()).onLoginCompleted(credentials);
      }
      dismiss();
   }

   /**
    * Shows the progress UI and hides the login form, or the reverse.
    */
   private void showProgress(final boolean show)
   {
      // The fade duration is the platform's standard short animation time.
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

      // Visibility is set now and again when the animation ends, so the final state holds once the
      // fade has finished.
      mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
      mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(
         new AnimatorListenerAdapter()
         {
            @Override
            public void onAnimationEnd(Animator animation)
            {
               mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
         });

      // The progress view mirrors the form: visible and fading in while the form is hidden, and
      // the reverse.
      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(
         new AnimatorListenerAdapter()
         {
            @Override
            public void onAnimationEnd(Animator animation)
            {
               mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
         });
   }

   /**
    * Interface to be implemented by the target fragment or the activity wanting to receive the credentials of a
    * successful login. The dialog dismisses itself after the callback returns.
    */
   public interface OnLoginCompletedCallback
   {
      /**
       * Receives the credentials that connected successfully. The dialog dismisses itself after
       * this returns.
       */
      void onLoginCompleted(UserCredentials userCreds);
   }

}
