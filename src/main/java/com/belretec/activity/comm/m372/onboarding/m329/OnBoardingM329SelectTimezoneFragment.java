/*
 * Runs one onboarding page where the user picks either the second or the third time zone of an
 * M329 watch and writes that choice into the shared watch parameters. needsToRun reads the page
 * from the arguments into _currentPage, and it skips the third-zone page unless the second hand is
 * set to the third time zone; every later step indexes by _currentPage, so needsToRun must run
 * before the view is built. onStart shows the stored zone for that page, a list click replaces it,
 * and next or stop copies it into a rebuilt parameters object.
 */
package com.belretec.activity.comm.m372.onboarding.m329;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.comm.m372.databinding.M329OnboardingSelectTimezoneBinding;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.activity.widgets.ArrayRecyclerView;

public class OnBoardingM329SelectTimezoneFragment extends OnBoardingBaseFragment {

    private static final String LOG_TAG = OnBoardingM329SelectTimezoneFragment.class.getSimpleName();

    static final private String ARG_PAGE = "com.belretec.activity.comm.m372.onboarding.m329.ARG_PAGE";
    /**
     * Each page carries the time zone slot it edits: SELECT_TZ2 edits slot 1 and SELECT_TZ3 edits
     * slot 2, used for both reading and writing the parameters.
     */
    public enum Page{
        SELECT_TZ2(1),
        SELECT_TZ3(2);

        final private int _timeZoneIndex;

        Page(int idx) {
            _timeZoneIndex = idx;
        }
        public int getTimeZoneIndex(){
            return _timeZoneIndex;
        }
    }

    private M329OnboardingSelectTimezoneBinding _binding;
    /**
     * Set only in needsToRun; loadMode, saveMode and setInstructions all read it.
     */
    private Page _currentPage;
    private DisplayTimeZone _selectedTimeZone;
    /**
     * Starts true when the view is created, so the first next or stop saves even if nothing was
     * clicked.
     */
    private boolean _changed;

    /**
     * Creates the arguments bundle for this fragment.
     *
     * @return A bundle holding the page to display.
     */
    static public Bundle createArgs(@NonNull Page page) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page.name());
        return args;
    }

    /**
     * determine if the third time zone (on the second hand) is active.
     * if not, then timeZone3 configuration is superfluous -> skip it.
     * @param context onboarding context holding the watch parameters
     * @return false if do NOT need to run the fragment.
     */
    @Override
    public boolean needsToRun(OnBoardingContext context, Context appContext) {
        boolean result = true;
        // With no page argument the fragment defaults to the second time zone page.
        if(getArguments().containsKey(ARG_PAGE)) {
            _currentPage = Page.valueOf(getArguments().getString(ARG_PAGE));
        } else {
            _currentPage = Page.SELECT_TZ2;
        }

        // Only the third-zone page can be skipped, and this cast expects the context to already
        // hold M329 parameters with a second hand mode set by an earlier page.
        if(_currentPage == Page.SELECT_TZ3) {
            M329WatchParameters wp = (M329WatchParameters)context.getWatchParameters();
            if (wp.getSecondHandMode() != M329WatchParameters.SecondHandMode.TIME_ZONE_3) {
                result = false;
            }
        }
        return result;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = M329OnboardingSelectTimezoneBinding.inflate(inflater, container, false);
        _binding.setFragment(this);

        setViewDataBinding(_binding);

        setInstructions();

        _changed = true;

        _binding.standardZonesList.setOnItemClickListener(new ArrayRecyclerView.OnItemClickListener<DisplayTimeZone>() {
            @Override
            public void onItemClick(DisplayTimeZone timeZone, View view) {
                // display time zone has been selected in list.
                _selectedTimeZone = timeZone;
                setNextButtonEnabled(true);
            }
        });

        LogAppState.Log(getContext(), this.getClass().getSimpleName());
        return _binding.getRoot();
    }


    @Override
    public void onNextButtonClicked(View view) {

        // Next clears _changed after saving, so a later stop does not save the same choice again.
        if (_changed || getOnBoardingContext().getWatchParameters() == null) {
            // Save the mode from GUI into WatchParameters.
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
            _changed = false;
        }

        super.onNextButtonClicked(view);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Unlike next, stop leaves _changed as it is, so each stop while it is true writes the
        // current choice again.
        if (_changed || getOnBoardingContext().getWatchParameters() == null) {
            // Save the mode from GUI into WatchParameters.
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WatchParameters parameters = getOnBoardingContext().getWatchParameters();
        if (parameters == null || !(parameters instanceof M329WatchParameters)) {
            parameters = M329WatchParameters.createDefaultInstance(null);
        }
        loadMode((M329WatchParameters) parameters);
        // The next button is enabled only when a zone is selected; if the stored zone for this
        // slot is null, next stays disabled until the user clicks a list item.
        if(_selectedTimeZone == null) {
            setNextButtonEnabled(false);
        } else {
            setNextButtonEnabled(true);
        }
    }


    private void loadMode(M329WatchParameters parameters){
        // Reading the stored zone here overwrites any earlier list click, so returning to this
        // page shows what was last saved, not an unsaved click.
        DisplayTimeZone dtz = parameters.getTimeZone(_currentPage.getTimeZoneIndex());
        _selectedTimeZone = dtz;
        _binding.standardZonesList.setSelectedItem(_selectedTimeZone);
    }

    private M329WatchParameters saveMode(WatchParameters parameters) {
        M329WatchParameters mp = (parameters == null || !(parameters instanceof M329WatchParameters)) ?
                M329WatchParameters.createDefaultInstance(null):
                (M329WatchParameters) parameters ;

        M329WatchParameters.Builder mpb = new M329WatchParameters.Builder(mp);
        // Only the slot for the current page changes; the builder starts from the existing
        // parameters so other slots and modes are kept.
        mpb.setTimeZone(_currentPage.getTimeZoneIndex(), _selectedTimeZone);
        return mpb.build();
    }

    private void setInstructions() {
        final CharSequence title;
        final CharSequence subTitle;

        // A null _currentPage also falls into the else branch and shows the third time zone text.
        // The same title format is filled with the ordinal zone name, and the subtitle names the
        // sub dial for the second zone and the second hand for the third.
        if(_currentPage == Page.SELECT_TZ2) {
            title = String.format(loadText(R.string.m329_select_timezone_title).toString(), loadText(R.string.m329_select_second_timezone));
            subTitle = String.format(loadText(R.string.m329_select_timezone_subtitle).toString(), loadText(R.string.m329_sub_dial));
        } else {
            title = String.format(loadText(R.string.m329_select_timezone_title).toString(), loadText(R.string.m329_select_third_timezone));
            subTitle = String.format(loadText(R.string.m329_select_timezone_subtitle).toString(), loadText(R.string.m329_second_hand));
        }

        _binding.title.setText(title);
        _binding.subTitle.setText(subTitle);
    }

}
