/*
 * Runs a reset-error help flow that can be shown as a dialog or embedded in a host activity,
 * switching among several pages that the data-binding layout selects through the bound boolean
 * getters. Each page change is made by assigning the current page and then calling setFragment on
 * the binding again, so the layout re-reads every getter. The start page comes from the arguments
 * built by createArgs, and the watch ID comes from the same bundle. From the help pages the user
 * can open calibration in the admin activity, open the support URL, return to the parent screen,
 * or send an email that carries form fields and any cached diagnostic files. The profile user name
 * arrives through the activity database callback and is used as the email greeting when no first
 * name is typed.
 */
package com.belretec.activity.comm.m372.admin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.pinball83.maskededittext.MaskedEditText;
import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.databinding.FragmentResetErrorAssistBinding;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ResetAssistFragment extends DialogFragment implements ActivityDatabaseConsumer {

    /**
     * Pages of the flow; ERROR_LEVEL_1 is the default when the arguments name no page, and
     * EMAIL_INFO and EMAIL_SENT share one email layout, told apart by the email text getters.
     */
    public enum Page {
        ERROR_LEVEL_1,
        ERROR_LEVEL_2,
        ERROR_LEVEL_3,
        ERROR_CALIBRATION,
        CONTACT_SUPPORT,
        EMAIL_INFO,
        EMAIL_SENT
    }

    private static final String LOG_TAG = ResetAssistFragment.class.getSimpleName();

    private static final String DISPLAYED_ERROR_CODE = "RST03";

    /**
     * Tags the email chooser launch so onActivityResult can tell its result apart from any other.
     */
    private static final int REQUEST_CODE_EMAIL = 1001;

    /**
     * Set in onCreateView; handlers and getters that reach views through it must not run before
     * the view exists.
     */
    private FragmentResetErrorAssistBinding _binding;

    private SyncFileSetCacheManager _cacheMgr;
    /**
     * Filled lazily by getWatchID from the arguments and then reused.
     */
    private WatchID _watchID;
    /**
     * Stays null until the database reports a connection.
     */
    private String _userName;

    // Text field for the optional first name
    private EditText _FirstNameField;

    /**
     * Current page; the bound getters all read it through getPage, so changing it has no visible
     * effect until the binding is set again.
     */
    private Page _page;
    private CharSequence _errorCode;

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDB, ActivityDataOverview dataOverview) {
        // Caches the profile's user name for the sent-email greeting and for getFirstName.
        _userName = dataOverview.getCurrentProfile().getUserName();
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int reason) {
        // No action.
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview dataOverview, Class<?>[] objectTypes) {
        // No action.
    }

    public static ResetAssistFragment createInstance(WatchID watchID) {
        Bundle args = new Bundle();
        // Only the watch ID is stored here, so a fragment made this way opens on ERROR_LEVEL_1.
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        ResetAssistFragment fragment = new ResetAssistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createArgs(WatchID watchID, ResetAssistFragment.Page fragmentPage, CanonicalTime eventTime) {
        Bundle args = new Bundle();
        // The page is stored by its enum name so onCreateView can map it back; the event time is
        // stored alongside it.
        args.putString("com.belretec.activity.FragmentArgs.ALERT", EnumUtilities.toName(fragmentPage));
        args.putParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME", eventTime);
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set the title
        if (getActivity() instanceof TitleHost) {
            ((TitleHost) getActivity()).setTitleToLogo();
            ((TitleHost) getActivity()).showBackAffordance(false);
        }
        // Data Binding
        _binding = FragmentResetErrorAssistBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        // Load the error code from the string resource
        _errorCode = getString(R.string.reset_assist_error_code);
        // Set the initial page dependent on which alert is received
        _page = Page.ERROR_LEVEL_1;
        Bundle args = getArguments();
        if (args != null) {
            // A missing or unmatched name leaves alertPage null, so the default page stays in
            // place.
            Page alertPage = EnumUtilities.fromName(args.getString("com.belretec.activity.FragmentArgs.ALERT"), Page.class);
            if (alertPage != null) {
                _page = alertPage;
            }
        }
        // Don't let the comments field expand.
        View root = _binding.getRoot();
        EditText comments = (EditText) root.findViewById(R.id.input_comments);
        // Turning off horizontal scrolling makes long comments wrap, and the line limit caps the
        // field's height at three lines.
        comments.setHorizontallyScrolling(false);
        comments.setMaxLines(3);

        // Get the first name edit text element
        _FirstNameField = (EditText) root.findViewById(R.id.input_first_name);

        return root;
    }

    /**********************************************************************************************
     *  Bound properties
     **********************************************************************************************/

    @Keep
    public Page getPage() {
        return _page;
    }

    @Keep
    public boolean isPageLevel1() {
        return Page.ERROR_LEVEL_1.equals(getPage());
    }

    @Keep
    public boolean isPageLevel2() {
        return Page.ERROR_LEVEL_2.equals(getPage());
    }

    @Keep
    public boolean isPageLevel3() {
        return Page.ERROR_LEVEL_3.equals(getPage());
    }

    @Keep
    public boolean isPageContact() {
        return Page.CONTACT_SUPPORT.equals(getPage());
    }

    @Keep
    public boolean isPageCalibrate() {
        return Page.ERROR_CALIBRATION.equals(getPage());
    }

    @Keep
    public boolean isPageEmail() {
        // True for both email pages, so one email section stays visible before and after sending.
        return Page.EMAIL_INFO.equals(getPage()) || Page.EMAIL_SENT.equals(getPage());
    }

    @Keep
    public boolean isPageEmailSent() {
        return Page.EMAIL_SENT.equals(getPage());
    }

    @Keep
    public String getEmailBodyText() {

        // Make text dependent upon whether the optional first name was included in the
        // text field
        String textFieldContent = _FirstNameField.getText().toString().trim();
        String firstNameText;
        // The emptiness test uses trimmed text, so input made only of spaces falls back to the
        // profile user name; non-empty input is used untrimmed, so " Sam " yields " Sam ,\n\n".
        if(!textFieldContent.isEmpty()) {
            firstNameText = _FirstNameField.getText().toString() + ",\n\n";
        }
        else
            firstNameText = _userName + ",\n\n";


        // On EMAIL_INFO the greeting is ignored and only the contact text is returned; on any
        // other page the greeting is put before the sent text.
        return
            Page.EMAIL_INFO.equals(getPage())
                ? getString(R.string.customer_service_contact_text)
                : firstNameText + getString(R.string.customer_service_email_sent_text);
    }

    @Keep
    public String getEmailTitleText() {
        return Page.EMAIL_INFO.equals(getPage()) ?
            getString(R.string.revj_182a) : getString(R.string.revj_183a);
    }

    @Keep
    public String getEmailButtonText() {
        return Page.EMAIL_INFO.equals(getPage()) ?
            getString(R.string.revj_182d) : getString(R.string.button_label_ok);
    }

    @Keep
    public String getFirstName() {
        return _userName;
    }

    @Keep
    public String getFirstNameText() {
        return Page.EMAIL_INFO.equals(getPage()) ?
            getString(R.string.revj_182d) : getString(R.string.button_label_ok);
    }

    @Keep
    public CharSequence getErrorCode() {
        return _errorCode;
    }

    /**********************************************************************************************
     *  Button handlers
     **********************************************************************************************/

    @Keep
    public void onCalibrateNowClick(View view) {

        // Pass this fragment's class name to the admin activity as its context
        Bundle adminArgs = new Bundle();
        // The class name is sent as the context argument, so the admin activity can tell that
        // calibration was started from here.
        adminArgs.putString("com.belretec.activity.FragmentArgs.ARG_CONTEXT", ResetAssistFragment.class.getName());

        Intent startAdminIntent = AdminActivity.createStartIntent(getContext(),
            getWatchID(), WatchModelProvider.AdminFunction.CALIBRATE, adminArgs);
        startActivity(startAdminIntent);
        // The dialog is closed right after launching, so the user returns from calibration without
        // it.
        exitDialog();
    }

    @Keep
    public void onContactNowClick(View view) {
        _page = Page.CONTACT_SUPPORT;
        // Setting the fragment again makes the layout re-read the getters and show the contact
        // page.
        _binding.setFragment(this);
    }

    @Keep
    public void onRemindMeLaterClick(View view) {
        exitDialog();
    }

    @Keep
    public void onAboutMyWatchClick(View view) {
        Timber.tag(LOG_TAG).i("about click");
        Intent navigateToFragment = getActivity().getParentActivityIntent();
        // With no parent intent nothing is started and the dialog stays open.
        if (navigateToFragment != null) {
            navigateToFragment.putExtra("com.belretec.activity.FragmentArgs.EXTRA_NAV_ID", R.id.navigation_about);
            // CLEAR_TOP with SINGLE_TOP brings an existing parent instance forward and delivers
            // the navigation extra to it, instead of stacking a new copy.
            navigateToFragment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(navigateToFragment);
            exitDialog();
        }
    }

    @Keep
    public void onDismissClick(View view) {
        exitDialog();
    }

    @Keep
    public void onCallClick(View view) {
        // A VIEW action on the support URI from resources hands the URI to whichever app handles
        // it.
        Intent callIntent = new Intent("android.intent.action.VIEW",
            Uri.parse(getString(R.string.reset_assist_support_url)));
        startActivity(callIntent);
        exitDialog();
    }

    @Keep
    public void onEmailClick(View view) {
        Timber.tag(LOG_TAG).i("onEmailClick");
        _page = Page.EMAIL_INFO;
        _binding.setFragment(this);
    }

    @Keep
    public void onSendClick(View view) {
        Timber.tag(LOG_TAG).i("onSendClick");
        // On EMAIL_INFO the button sends; on EMAIL_SENT the same button only closes the flow.
        if (Page.EMAIL_INFO.equals(getPage())) {
            Intent emailIntent = createEmailIntent();
            // The chooser opens only when some app can handle the send intent; otherwise the tap
            // does nothing and the page stays on EMAIL_INFO.
            if (emailIntent != null && emailIntent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.revj_182a)), REQUEST_CODE_EMAIL);
            }
        }
        else if (Page.EMAIL_SENT.equals(getPage())) {
            exitDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancelled chooser, moves the flow to EMAIL_SENT.
        if (requestCode == REQUEST_CODE_EMAIL) {
            _page = Page.EMAIL_SENT;
            _binding.setFragment(this);
        }
    }

    /**********************************************************************************************
     *  Private methods
     **********************************************************************************************/

    private Intent createEmailIntent() {
        String bodyText = buildEmailBody();
        // SEND_MULTIPLE with a wildcard type lets the same intent carry the text body and a list
        // of file attachments.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("*/*");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
            FeatureManager.getInstance().getServiceEmailAddress()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.service_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        List<Uri> attachments = getDiagnosticFiles();
        // A null list, from a missing watch ID or a failed lookup, sends the email without
        // attachments.
        if (attachments != null) {
            ArrayList<Uri> emailUris = new ArrayList<>(attachments);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, emailUris);
            Timber.tag(LOG_TAG).i("attached uris: " + emailUris);
        }
        // FLAG_GRANT_READ_URI_PERMISSION is required if the source files are in cache, not external storage
        if (!getCacheMgr().isExternal()) {
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return emailIntent;
    }

    /**
     * Formats supplied strings into single body text.
     */
    private String buildEmailBody() {

        String bodyText = "";

        View root = _binding.getRoot();
        EditText firstName = (EditText) root.findViewById(R.id.input_first_name);
        EditText lastName = (EditText) root.findViewById(R.id.input_last_name);
        MaskedEditText phone = (MaskedEditText) root.findViewById(R.id.input_phone);
        EditText comments = (EditText) root.findViewById(R.id.input_comments);

        String enteredFirstName = firstName.getText().toString();
        String enteredLastName = lastName.getText().toString();
        // The unmasked text decides whether digits were typed, so an untouched mask adds nothing
        // to the body; when digits are present the masked, formatted text is used.
        String enteredPhoneNumber = (phone.getUnmaskedText().isEmpty()) ?
            "" : phone.getText().toString();
        String enteredComments = comments.getText().toString();

        // Add the comments to the body of the email
        bodyText += enteredComments + "\n\n";

        // Add the users name
        bodyText += enteredFirstName + " " + enteredLastName + "\n";

        // Add the phone number only if any digits were entered
        bodyText += enteredPhoneNumber;

        return bodyText;
    }

    @Nullable
    private List<Uri> getDiagnosticFiles() {
        List<Uri> fileUris = null;
        WatchID watchID = getWatchID();
        if (watchID != null) {
            try {
                // An IOException here is only logged, and the method returns null.
                fileUris = getCacheMgr().getDiagnosticFileUris(watchID);
            }
            catch (IOException ex) {
                Timber.tag(LOG_TAG).e(ex, "IOException when getting diagnostic files list: " + ex.getMessage());
            }
        }
        return fileUris;
    }

    private SyncFileSetCacheManager getCacheMgr() {
        // Created once on first use and then reused by both the attachment lookup and the
        // read-grant check.
        if (_cacheMgr == null) {
            _cacheMgr = SyncFileSetCacheManager.getInstance(getContext());
        }
        return _cacheMgr;
    }

    private WatchID getWatchID() {
        // Read from the arguments only while still null, so a missing argument is looked up again
        // on the next call.
        if (_watchID == null) {
            Bundle args = getArguments();
            if (args != null) {
                _watchID = args.getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
            }
        }
        return _watchID;
    }

    private void exitDialog() {
        // When shown as a dialog only the dialog is dismissed; when embedded, the whole host
        // activity is finished.
        if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().finish();
        }
    }

}
