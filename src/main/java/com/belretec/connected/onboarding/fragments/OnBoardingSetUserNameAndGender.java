/*
 * Collects the user's name and gender during onboarding and feeds them into the shared profile
 * through the base fragment's setProfile and getProfileUpdate hooks. Name edits, keyboard
 * dismissal, gender taps and pausing all run validateInput, which copies the trimmed text into
 * _userName, marks the page dirty and sets the Next button. Gender taps update _gender and the
 * bound isFemale flag. When the profile is built, getProfileUpdate also turns FirmwareManager test
 * mode on or off, depending on whether the name matches a fixed pattern. A layout listener and the
 * focus handling show or hide a control that dismisses the soft keyboard.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSetNameAndGenderBinding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnBoardingSetUserNameAndGender extends OnBoardingSetProfileBaseFragment {
    private static final String LOG_TAG = OnBoardingSetUserNameAndGender.class.getSimpleName();

    private static final float ALPHA_DIM = 0.3f;
    private static final float ALPHA_ON = 1.0f;
    private static final String NAME_CLEANER = "[^a-zA-z0-9 ._$-]";
    
    /**
     * Matches only a whole name made of Firmware$$ followed by one of five module words. For
     * example, "Firmware$$radio" matches with group 1 = "radio", while "Firmware$$radio2" fails
     * because of the end anchor.
     */
    private static final Pattern TEST_MODE_USER_NAME_PATTERN =
            Pattern.compile("^Firmware\\$\\$(all|firmware|codeplug|radio|activity)$");
    private FragmentOnBoardSetNameAndGenderBinding _binding;

    /**
     * Holds the trimmed name last accepted by validateInput. It stays null until non-blank text is
     * seen, and while it is null getProfileUpdate adds no name.
     */
    private String _userName;
    /**
     * Null until onResume, setProfile or a gender tap sets it; onResume substitutes MALE while it
     * is still null.
     */
    private UserActivityProfile.Gender _gender;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentOnBoardSetNameAndGenderBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        // Gives the bound layout a male state before any profile or resume sets the real gender.
        _binding.setIsFemale(false);

        setViewDataBinding(_binding);

        setFragmentTitle(getText(R.string.on_boarding_enter_user_name_title));

        _binding.hideKeyboard.setVisibility(View.INVISIBLE);

        _binding.layoutAboutYourself.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                _binding.layoutAboutYourself.getWindowVisibleDisplayFrame(r);

                // Height missing from the window's visible frame. For example, a 1920 px root with
                // a visible frame from top 0 to bottom 1100 gives 820, which passes the threshold
                // and shows the hide-keyboard control.
                int heightDiff = _binding.layoutAboutYourself.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
                    _binding.hideKeyboard.setVisibility(View.VISIBLE);
                } else {
                    _binding.hideKeyboard.setVisibility(View.GONE);
                }
            }
        });
        // Next starts disabled; the text watcher, validateInput or setProfile enable it once a
        // non-blank name exists.
        setNextButtonEnabled(false);
        return _binding.getRoot();
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Runs on a fresh onboarding, and on an upgrade only when there is no stored profile or
        // its name is empty.
        return !onBoardingContext.isUpgrading() ||
                onBoardingContext.getUserProfile() == null ||
                TextUtils.isEmpty(onBoardingContext.getUserProfile().getUserName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The length filter also applies to text set in code, so no name longer than the resource
        // value reaches the field.
        _binding.nameEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_user_name_length))});
        _binding.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text is ignored by validateInput, so afterTextChanged below is
                // what turns Next off again for blank input.
                validateInput(_binding.nameEdit.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextButtonEnabled(!TextUtils.isEmpty(_binding.nameEdit.getText().toString().trim()));
            }
        });

        _binding.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _binding.hideKeyboard.setVisibility(View.VISIBLE);
                } else {
                    _binding.hideKeyboard.setVisibility(View.GONE);
                    // removeFocus moves focus to the dummy field and sets the control to
                    // INVISIBLE, overriding the GONE set just above.
                    removeFocus();
                }
            }
        });

        _binding.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key event and the IME Done action both dismiss the keyboard.
                // Returning false lets the default editor-action handling still run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(_binding.nameEdit);
                }
                return false;
            }
        });
    }

    /**
     * Gives focus to dummyEdit so that nameEdit loses it. Called both when nameEdit loses focus
     * and from hideKeyboard.
     */
    private void removeFocus() {
        _binding.dummyEdit.setFocusable(true);
        _binding.dummyEdit.requestFocus();
        _binding.hideKeyboard.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to MALE only when no gender has been chosen, so after this point _gender is
        // non-null and a later getProfileUpdate includes a gender.
        setUserGender(_gender != null ? _gender : UserActivityProfile.Gender.MALE);
        _binding.executePendingBindings();
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-validates when the fragment pauses so that non-blank visible text is reflected in
        // _userName.
        checkNameInput();
    }

    @Override
    protected void setProfile(UserActivityProfile profile) {
        // setText passes through the text watcher attached in onViewCreated, and that watcher
        // copies the loaded name into _userName and marks the page dirty. The line below sets Next
        // from the profile value directly.
        setUserName(profile.getUserName());
        setUserGender(profile.getGender());

        setNextButtonEnabled(!TextUtils.isEmpty(profile.getUserName()));

        _binding.executePendingBindings();
    }

    @Override
    protected boolean getProfileUpdate(UserActivityProfile.Builder profileBuilder) {
        boolean updated = false;

        if (_userName != null) {
            profileBuilder.setUserName(_userName);
            updated = true;

            // find() with a pattern anchored at both ends acts as a full match. Any other name
            // turns test mode off, so every update that carries a name resets the mode.
            Matcher testModeMatcher = TEST_MODE_USER_NAME_PATTERN.matcher(_userName);
            if(testModeMatcher.find()) {
                Log.e(LOG_TAG,"Test mode name match, module=" + testModeMatcher.group(1));
                FirmwareManager.getInstance(getContext()).setTestMode(true, testModeMatcher.group(1));
            } else {
                FirmwareManager.getInstance(getContext()).setTestMode(false,null);
            }
        }

        if (_gender != null) {
            profileBuilder.setGender(_gender);
            updated = true;
        }

        return updated;
    }

    @Override
    protected void onDisabledNextButtonClicked() {
        Toast.makeText(getContext(), R.string.toast_please_enter_name, Toast.LENGTH_SHORT).show();
    }

    private void checkNameInput() {
        if (_binding.nameEdit != null) {
            validateInput(_binding.nameEdit.getText());
        }
    }

    private void validateInput( CharSequence text) {
        // Blank or whitespace-only text returns without touching _userName or Next, so the last
        // accepted name is kept. For example, clearing "Ann" leaves _userName as "Ann" while
        // afterTextChanged disables Next.
        if (text != null && text.toString().length() >0 && !text.toString().trim().isEmpty()) {

            String newName = text.toString();
            
            // The raw text is compared with the stored trimmed name. So " Ann" differs from "Ann"
            // and calls setDirty, even though the stored value stays "Ann".
            if (newName != null && !newName.equals(_userName)) {
                _userName = newName.trim();
                setDirty();
            }

            setNextButtonEnabled(!TextUtils.isEmpty(_userName));
        }
    }

    private void setUserName(final String name) {
        _binding.nameEdit.setText(name);
    }

    private void setUserGender(final UserActivityProfile.Gender gender) {
        _gender = gender;
        // gender must be non-null, because equals is called on it.
        final boolean female = gender.equals(UserActivityProfile.Gender.FEMALE);
        _binding.setIsFemale(female);
    }

    public void onMaleClicked(View view) {
        // setDirty is called only on an actual change. The name field is re-validated on every
        // tap.
        if (!UserActivityProfile.Gender.MALE.equals(_gender)) {
            setDirty();
        }

        _gender = UserActivityProfile.Gender.MALE;
        _binding.setIsFemale(false);
        checkNameInput();
    }

    public void onFemaleClicked(View view) {
        if (!UserActivityProfile.Gender.FEMALE.equals(_gender)) {
            setDirty();
        }

        _gender = UserActivityProfile.Gender.FEMALE;
        _binding.setIsFemale(true);
        checkNameInput();
    }

    /**
     * Takes a View so it fits a click-handler signature. It clears focus first, then hides the
     * soft keyboard for that view's window and re-validates the name. With a null view, only the
     * focus change happens.
     */
    public void hideKeyboard(View view){
        Log.e(LOG_TAG, "hideKeyboard: " );
        removeFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (_binding.nameEdit != null && _binding.nameEdit.getText() != null) {
                validateInput(_binding.nameEdit.getText());
            }
        }
    }

}
