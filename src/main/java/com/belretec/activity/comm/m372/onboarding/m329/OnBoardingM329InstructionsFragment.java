/*
 * Shows one onboarding instruction page, chosen by a Page argument, with a title, subtitle and
 * watch image. needsToRun reads that argument into _currentPage and decides whether the page
 * applies: the steps page runs only when the second-hand mode is DISTANCE, the distance page only
 * when it is STEPS, and the two time-zone pages always run. onStart then fills the texts and image
 * for _currentPage, so needsToRun must have been called on this instance first. Time-zone texts
 * use the zone the watch parameters return for argument 1, with the parameters read once and
 * cached.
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
import com.belretec.activity.comm.m372.databinding.M329OnboardingInstructionsBinding;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.activity.widgets.DisplayTimeZonePresenter;

public class OnBoardingM329InstructionsFragment extends OnBoardingBaseFragment {
    private static final String LOG_TAG = OnBoardingM329InstructionsFragment.class.getSimpleName();
    private M329OnboardingInstructionsBinding _binding;

    /**
     * Each value selects a different image and text set in setInstructions.
     */
    public enum Page {
        SELECT_TIMEZONE,
        VIEW_TIMEZONE,
        VIEW_ACTIVITY_STEPS,
        VIEW_ACTIVITY_DISTANCE
    }
    /**
     * Assigned only in needsToRun, and setInstructions switches on it.
     */
    private Page _currentPage;

    private static final String ARG_PAGE =
            "com.belretec.activity.comm.m372.onboarding.m329.ARG_PAGE";

    /**
     * Filled on the first call to getParameters, so later changes to the context's parameters are
     * not seen by this fragment.
     */
    private M329WatchParameters _watchParameters;

    /**
     * Stores the page by enum name, which needsToRun parses back with Page.valueOf.
     */
    public static Bundle createArgs(@NonNull Page page) {

        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page.name());
        return args;
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Get the argument for the page
        if (getArguments().containsKey(ARG_PAGE)) {
            // Page.valueOf throws for a name that is not a Page constant.
            _currentPage = Page.valueOf(getArguments().getString(ARG_PAGE));
        } else {
            _currentPage = Page.SELECT_TIMEZONE;
        }

        boolean canRun=false;

        // Example: with second-hand mode STEPS, VIEW_ACTIVITY_DISTANCE returns true and
        // VIEW_ACTIVITY_STEPS returns false, so only the distance page is shown.
        switch (_currentPage) {
            case VIEW_ACTIVITY_STEPS:
                canRun= getSecondHand(onBoardingContext) == M329WatchParameters.SecondHandMode.DISTANCE;
                break;
            case VIEW_ACTIVITY_DISTANCE:
                canRun= getSecondHand(onBoardingContext) == M329WatchParameters.SecondHandMode.STEPS;
                break;
            default:
                canRun=true;
                break;
        }
        return canRun;
    }

    private M329WatchParameters.SecondHandMode getSecondHand(OnBoardingContext onBoardingContext) {
        // Casts without the default fallback used by getParameters, so the context must hold
        // M329WatchParameters.
        WatchParameters parameters = onBoardingContext.getWatchParameters();
        M329WatchParameters activityParameters = (M329WatchParameters)parameters;
        return activityParameters.getSecondHandMode();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        _binding = M329OnboardingInstructionsBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        setViewDataBinding(_binding);

        setNextButtonEnabled(true);

        LogAppState.Log(getContext(), this.getClass().getSimpleName());

        return _binding.getRoot();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Texts are set on every start, using the page chosen earlier by needsToRun.
        setInstructions();
    }

    private void setInstructions() {
        CharSequence title;
        CharSequence subTitle;
        int imageResId;

        // Only VIEW_TIMEZONE makes superTitle and titleDescription visible; the other pages leave
        // their visibility as the layout sets it.
        switch (_currentPage) {
            case SELECT_TIMEZONE:
                imageResId = R.drawable.m329_subdial_timezone;
                title = loadText(R.string.m329_instructions_select_timezone_title);
                subTitle = loadText(R.string.m329_instructions_select_timezone_subtitle);
                break;
            case VIEW_TIMEZONE:
                imageResId = R.drawable.m329_top_pusher;
                title = getTimezoneTitle();
                subTitle = getTimezoneSubTitle();

                // Set special text bindings
                _binding.superTitle.setVisibility(View.VISIBLE);
                _binding.titleDescription.setVisibility(View.VISIBLE);
                _binding.titleDescription.setText(getTimezoneTitleDescription());
                break;
            case VIEW_ACTIVITY_STEPS:
                imageResId = R.drawable.m329_bottom_pusher_steps;
                title = loadText(R.string.m329_instructions_view_activity_title);
                subTitle = getStepsSubtitle();
                break;
            case VIEW_ACTIVITY_DISTANCE:
                imageResId = R.drawable.m329_bottom_pusher_distance;
                title = loadText(R.string.m329_instructions_view_activity_title);
                subTitle = getDistanceSubtitle();
                break;
            // Shows the same content as SELECT_TIMEZONE.
            default:
                imageResId = R.drawable.m329_subdial_timezone;
                title = loadText(R.string.m329_instructions_select_timezone_title);
                subTitle = loadText(R.string.m329_instructions_select_timezone_subtitle);
                break;
        }

        // Set text bindings
        _binding.title.setText(title);
        _binding.subTitle.setText(subTitle);
        _binding.watchInstructionImage.setImageResource(imageResId);
    }

    private String getTimezoneTitle() {
        // Joins the display name and the region name with a comma and a space, fetching the zone
        // twice through the cached parameters.
        return getCurrentDisplayTimeZone().getDisplayName() + ", " + getCurrentDisplayTimeZone().getRegionName();
    }

    private String getTimezoneSubTitle() {
        String subtitle;
        // Build text parsing components
        String rawSubTitle = loadText(R.string.m329_instructions_view_timezone_subtitle).toString();
        // Formatting with no arguments only resolves escapes such as %% and %n in the template.
        subtitle = String.format(rawSubTitle);
        return subtitle;
    }


    private String getTimezoneTitleDescription() {
        // Get current time and offset of the time zone
        DisplayTimeZonePresenter timeZonePresenter = new DisplayTimeZonePresenter(getCurrentDisplayTimeZone(), getFormatter(), System.currentTimeMillis());
        CharSequence baseTime = timeZonePresenter.getCurrentTime().toString();
        CharSequence localOffset = timeZonePresenter.getOffsetText().toString();

        // Build text parsing components
        String rawSubTitle = loadText(R.string.m329_current_time_tag).toString();
        // The template takes two arguments: the zone's current time first, then its offset text.
        return String.format(rawSubTitle, baseTime, localOffset);
    }

    /**
     * Passes distance as the first argument and steps as the second. getDistanceSubtitle uses the
     * same template with the two names swapped.
     */
    private String getStepsSubtitle() {
        String subtitle;
        // Build text parsing components
        String rawSubTitle = loadText(R.string.m329_instructions_view_activity_subtitle).toString();
        String switchName = loadText(R.string.title_dimension_distance).toString();
        String newSecondHandName = loadText(R.string.title_dimension_steps).toString();

        // Format the subtitle
        subtitle = String.format(rawSubTitle, switchName, newSecondHandName);
        return subtitle;
    }
    private String getDistanceSubtitle() {
        String subtitle;
        // Build text parsing components
        String rawSubTitle = loadText(R.string.m329_instructions_view_activity_subtitle).toString();
        String switchName = loadText(R.string.title_dimension_steps).toString();
        String newSecondHandName = loadText(R.string.title_dimension_distance).toString();

        // Format the subtitle
        subtitle = String.format(rawSubTitle, switchName, newSecondHandName);
        return subtitle;
    }

    private M329WatchParameters getParameters() {
        // The first call reads the context and substitutes defaults when the parameters are
        // missing or of another type; every later call reuses that result.
        if(_watchParameters == null) {
            WatchParameters rawParameters = getOnBoardingContext().getWatchParameters();
            if (rawParameters == null || !(rawParameters instanceof M329WatchParameters)) {
                // Fall back to default parameters
                rawParameters = M329WatchParameters.createDefaultInstance(null);
            }
            _watchParameters = (M329WatchParameters)rawParameters;
        }
        return _watchParameters;
    }

    private
    @NonNull
    DisplayTimeZone getCurrentDisplayTimeZone() {
        // Returns the zone the parameters hold for argument 1, which the time-zone title and the
        // title description both use.
        return getParameters().getTimeZone(1);
    }
}
