package com.belretec.activity.registration;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belretec.activity.R;
import com.belretec.activity.config.BrandProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseHelper;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.databinding.DialogRegistrationBinding;
import com.belretec.activity.time.CanonicalTime;

import timber.log.Timber;

/**
 * Watch registration dialog, in three pages: page 1 introduces the registration (Cancel, Next),
 * page 2 holds the form (name, email, postal code, gender, special offers; Back, Register), and
 * page 3 covers the form while the registration is stored. Registering stamps the watch's
 * WatchInfo with the registration time, which the About screen shows.
 */
public class RegistrationDialog extends DialogFragment {

    private static final String ARG_WATCH_INFO = "com.belretec.activity.registration.RegistrationDialog.ARG_WATCH_INFO";
    private static final String STATE_PAGE_NUMBER = "com.belretec.activity.registration.RegistrationDialog.PAGE_NUMBER";

    private static final int PAGE_INTRO = 1;
    private static final int PAGE_FORM = 2;
    private static final int PAGE_REGISTERING = 3;

    private DialogRegistrationBinding _binding;
    private WatchInfo _watchInfo;
    private int _pageNumber = PAGE_INTRO;

    public static RegistrationDialog createInstance(WatchInfo watchInfo) {
        RegistrationDialog dialog = new RegistrationDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_INFO, watchInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _watchInfo = getArguments().getParcelable(ARG_WATCH_INFO);
        if (savedInstanceState != null) {
            _pageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER, PAGE_INTRO);
        }
        // A registration that was being stored when the dialog was recreated goes back to the
        // form.
        if (_pageNumber == PAGE_REGISTERING) {
            _pageNumber = PAGE_FORM;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touching outside must not close the form mid-entry. The back press can still cancel.
        getDialog().setCanceledOnTouchOutside(false);

        _binding = DialogRegistrationBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        _binding.setBrandProvider(BrandProvider.getInstance());
        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_NUMBER, _pageNumber);
    }

    /**
     * The page shown: 1 intro, 2 form, 3 registering.
     */
    public int getPageNumber() {
        return _pageNumber;
    }

    @Keep
    public void onPrevClick(View view) {
        setPageNumber(PAGE_INTRO);
    }

    @Keep
    public void onNextClick(View view) {
        setPageNumber(PAGE_FORM);
    }

    @Keep
    public void onCancelClick(View view) {
        dismiss();
    }

    @Keep
    public void onRegisterClick(View view) {
        final View errorView = checkForEntryError();
        if (errorView != null) {
            errorView.requestFocus();
            return;
        }

        setPageNumber(PAGE_REGISTERING);

        final ActivityDatabase database = ActivityDatabaseManager.getInstance().getActivityDatabase();
        final CanonicalTime now = CanonicalTime.createFromNow();
        final WatchInfo registeredInfo = new WatchInfo.Builder(_watchInfo)
                .setTimeRegistered(now)
                .setTimeUpdated(now)
                .build();

        ActivityDatabaseHelper.writeRecords(database, new ActivityDatabaseHelper.RecordWriteCallback() {
            @Override
            public void onComplete() {
                Timber.i("Watch registered: %s", registeredInfo.getTimeRegistered());
                if (isAdded()) {
                    dismiss();
                }
            }

            @Override
            public void onFailure(String details, int index) {
                Timber.e("Registration not stored: %s", details);
                // Back to the form, so the user can try again.
                if (isAdded()) {
                    setPageNumber(PAGE_FORM);
                }
            }
        }, registeredInfo);
    }

    private void setPageNumber(int pageNumber) {
        _pageNumber = pageNumber;
        // The binding reads the page number only when the fragment variable is set.
        _binding.setFragment(this);
    }

    /**
     * Flags the first field in error, in form order: first name, last name, email. Returns that
     * field, or null when the entries are valid.
     */
    private View checkForEntryError() {
        final EditText[] requiredFields = { _binding.firstNameEdit, _binding.lastNameEdit, _binding.emailAddressEdit };
        for (EditText field : requiredFields) {
            field.setError(null);
        }

        for (EditText field : requiredFields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.error_field_required));
                return field;
            }
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(_binding.emailAddressEdit.getText().toString().trim()).matches()) {
            _binding.emailAddressEdit.setError(getString(R.string.error_invalid_email));
            return _binding.emailAddressEdit;
        }
        return null;
    }
}
