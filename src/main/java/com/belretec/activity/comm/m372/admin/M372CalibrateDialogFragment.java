/*
 * Walks the user through watch calibration in five pages, one fragment instance per page: pulling
 * the crown, setting the fourth hand, setting the time, setting activity tracking and activity at
 * a glance. Arguments carry the watch ID and page name, and onCreate restores them. On the crown
 * and activity-tracking pages, onViewCreated starts two AnimatorSets that restart each other until
 * onDestroyView stops them. While the fragment is resumed, a TimeTickRunnable redraws the bound
 * time each minute. Next replaces this fragment with the following page, and the last page exits
 * with success and chains into the admin settings update.
 */
package com.belretec.activity.comm.m372.admin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belretec.activity.R;
import com.belretec.activity.comm.ble.BaseBleServiceDialogFragment;
import com.belretec.activity.comm.m372.databinding.FragmentM372CalibrateDialogBinding;
import com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.dialogs.SimpleMessageDialogFragment;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalTime;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class M372CalibrateDialogFragment
    extends BaseBleServiceDialogFragment
    implements BackHandler
{
    /**
     * Holds the same key text as M372ActivityFragment.ARG_PAGE. Here the stored name is parsed as
     * an OnBoardingM372Calibration.Page.
     */
    public static final String ARG_PAGE = "com.belretec.activity.comm.m372.onboarding.m372.M372ActivityFragment.ARG_PAGE";

    public static final long CROWN_ANIMATION_PERIOD = 300; // milliseconds
    /**
     * 1000 * 5 / 2 = 2500 ms pause before the crown fades back in. ACTIVITY_DELAY reuses this
     * value, and ACTIVITY_ANIMATION_PERIOD reuses the 1000 ms out delay.
     */
    public static final long CROWN_ANIMATION_IN_DELAY = DateUtils.SECOND_IN_MILLIS *5/2;
    public static final long CROWN_ANIMATION_OUT_DELAY = DateUtils.SECOND_IN_MILLIS;
    public static final long ACTIVITY_DELAY = CROWN_ANIMATION_IN_DELAY;
    public static final long ACTIVITY_ANIMATION_PERIOD = CROWN_ANIMATION_OUT_DELAY;

    /**
     * Static so the static TimeTickRunnable can reach it, and shared by every instance. It is set
     * in onViewCreated, which runs before onResume first runs the tick.
     */
    private static Formatter _formatter;
    private FragmentM372CalibrateDialogBinding _binding;

    private WatchID _watchID;
    /**
     * Holds the fragment only weakly, so a tick still posted to the view does not keep a destroyed
     * fragment alive.
     */
    private final TimeTickRunnable _timeTickRunnable = new TimeTickRunnable(this);
    private boolean _exiting;
    private OnBoardingM372Calibration.Page _page;
    /**
     * The two halves of the running loop animation, set only on the crown and activity-tracking
     * pages. onDestroyView uses them to stop the loop.
     */
    private AnimatorSet _loopSet1;
    private AnimatorSet _loopSet2;

    @Override
    public boolean onBackPressed() {
        boolean consume = !_exiting;
        if (consume) {
            exitDialog(true);
        }
        return consume;
    }

    @Override
    protected void exitDialog() {
        exitDialog(false);
    }

    protected void exitDialog(boolean success) {
        _exiting = true;
        if (getActivity().getCallingActivity() != null) {
            getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
        super.exitDialog();
    }

    public void onNextButtonClicked(View view) {
        // Pages advance in this order: PULL_CROWN, SET_4TH_HAND, SET_TIME, SET_ACTIVITY_TRACKING,
        // ACTIVITY_AT_A_GLANCE. The last one exits with success and starts the admin activity for
        // UPDATE_SETTINGS with no extra arguments.
        if (_page == OnBoardingM372Calibration.Page.PULL_CROWN) {
            addNextFragment(OnBoardingM372Calibration.Page.SET_4TH_HAND);
        } else if (_page == OnBoardingM372Calibration.Page.SET_4TH_HAND) {
            addNextFragment(OnBoardingM372Calibration.Page.SET_TIME);
        } else if (_page == OnBoardingM372Calibration.Page.SET_TIME) {
            addNextFragment(OnBoardingM372Calibration.Page.SET_ACTIVITY_TRACKING);
        } else if (_page == OnBoardingM372Calibration.Page.SET_ACTIVITY_TRACKING) {
            addNextFragment(OnBoardingM372Calibration.Page.ACTIVITY_AT_A_GLANCE);
        } else if (_page == OnBoardingM372Calibration.Page.ACTIVITY_AT_A_GLANCE) {
            exitDialog(true);
            Intent chainIntent = AdminActivity.createStartIntent(getContext(), _watchID, WatchModelProvider.AdminFunction.UPDATE_SETTINGS, null);
            getActivity().startActivity(chainIntent);
        }
    }

    private void addNextFragment(OnBoardingM372Calibration.Page page) {
        Fragment fragment = createInstance(_watchID, page);
        if (fragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replacing under the shared tag swaps out the current page without a back-stack
            // entry. The old page's view is destroyed, so onDestroyView stops its animations.
            ft.replace(R.id.main_contents_frame,fragment, "ADMIN_FRAGMENT").commit();
        } else {
            Timber.e("no fragment specified");
        }
    }

    public int getProgress() {
        return 0;
    }

    public static M372CalibrateDialogFragment createInstance(@NonNull WatchID id, @NonNull OnBoardingM372Calibration.Page page) {
        Bundle args = new Bundle();

        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", id);
        args.putString(ARG_PAGE, page.name());

        M372CalibrateDialogFragment fragment = new M372CalibrateDialogFragment();

        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createArgs(@NonNull OnBoardingM372Calibration.Page page) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page.name());
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must have arguments. A missing page key falls back to PULL_CROWN, and an
        // unknown page name makes valueOf throw.
        if (args.containsKey(ARG_PAGE)) {
            _page = OnBoardingM372Calibration.Page.valueOf(args.getString(ARG_PAGE));
        } else {
            _page = OnBoardingM372Calibration.Page.PULL_CROWN;
        }
        if (args.containsKey("com.belretec.activity.FragmentArgs.WATCH_ID")) {
            _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentM372CalibrateDialogBinding.inflate(inflater, container, false);
        assert (_binding != null);

        _binding.setFragment(this);
        _binding.setTime("");
        _binding.setPage(_page);

        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _formatter = FormatManager.getInstance().getFormatter(getContext(), view.isInEditMode());

        if (!getShowsDialog()) {
            if (getActivity() instanceof TitleHost) {
                ((TitleHost)getActivity()).setTitleToLogo();
            } else {
                getActivity().setTitle(com.belretec.activity.comm.m372.R.string.title_calibrate_watch);
            }
        }

        switch (_page) {
            case PULL_CROWN:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_title_pull_out_crown);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_detail_pull_out_crown);

                // Start with crown position 1 fully shown and position 2 hidden, which matches the
                // first frame of setOut.
                _binding.crownPos1.setAlpha(1f);
                _binding.crownPos2.setAlpha(0f);

                {
                    AnimatorSet setOut = createCrownAnimator(true);
                    AnimatorSet setIn = createCrownAnimator(false);

                    // Each set starts the other when it ends, which gives an endless ping-pong:
                    // wait 1000 ms, cross-fade to position 2 in 300 ms, wait 2500 ms, then
                    // cross-fade back in 300 ms. One full cycle takes 4100 ms.
                    addAnimatorListener(setOut, setIn);
                    addAnimatorListener(setIn, setOut);
                    _loopSet1 = setOut;
                    _loopSet2 = setIn;

                    setOut.start();
                }

                break;
            case SET_4TH_HAND:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_title_set_4th_hand);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_detail_set_4th_hand);
                break;
            case SET_TIME:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_title_set_the_time);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_detail_set_time);
                break;
            case SET_ACTIVITY_TRACKING:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_m372_set_activity_title);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_m372_set_activity_subtitle);

                // Steps start shown and distance hidden. The two sets then alternate, each with a
                // 2500 ms delay and a 1000 ms fade, so a full cycle takes 7000 ms.
                _binding.activitySteps.setAlpha(1f);
                _binding.activityDist.setAlpha(0f);

                {
                    AnimatorSet setSteps = createActivityAnimator(true);
                    AnimatorSet setDist = createActivityAnimator(false);

                    addActivityAnimatorListener(setSteps, setDist);
                    addActivityAnimatorListener(setDist, setSteps);
                    _loopSet1 = setSteps;
                    _loopSet2 = setDist;

                    setSteps.start();
                }

                break;
            case ACTIVITY_AT_A_GLANCE:
                _binding.title.setText(com.belretec.activity.comm.m372.R.string.on_board_m372_set_activity_at_glance_title);
                _binding.subTitle.setText(com.belretec.activity.comm.m372.R.string.on_board_m372_set_activity_at_glance_subtitle);
                break;

            default:
                break;
        }
    }

    /**
     * Builds one half of the crown loop: crownPos1 goes from fromAlpha to toAlpha while crownPos2
     * goes the opposite way, so the two images cross-fade over 300 ms. With out true, position 1
     * fades away after the 1000 ms out delay; with false, it returns after the 2500 ms in delay. A
     * repeat count of 0 runs each animator once, so the repeat modes have no effect and looping
     * comes only from the listeners.
     */
    private AnimatorSet createCrownAnimator(boolean out) {
        float fromAlpha = out ? 1f : 0f;
        float toAlpha = out ? 0f : 1f;
        ObjectAnimator sketch1 = ObjectAnimator.ofFloat(_binding.crownPos1, "alpha", fromAlpha, toAlpha);
        ObjectAnimator sketch2 = ObjectAnimator.ofFloat(_binding.crownPos2, "alpha", toAlpha, fromAlpha);
        sketch1.setDuration(CROWN_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.RESTART);
        sketch1.setRepeatCount(0);
        sketch1.setInterpolator(new AccelerateDecelerateInterpolator());
        sketch2.setDuration(CROWN_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.REVERSE);
        sketch2.setRepeatCount(0);
        sketch2.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(sketch1, sketch2);
        set.setStartDelay(out ? CROWN_ANIMATION_OUT_DELAY : CROWN_ANIMATION_IN_DELAY);
        return set;
    }

    /**
     * Chains the sets through onAnimationEnd. Cancel also reaches onAnimationEnd, which is why
     * onDestroyView removes the listeners before cancelling.
     */
    private void addAnimatorListener(final AnimatorSet runningSet, final AnimatorSet otherSet) {
        runningSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                otherSet.start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Same cross-fade as createCrownAnimator, between the steps and distance images. Both
     * directions use the 2500 ms delay and the 1000 ms duration, so out only picks the direction.
     */
    private AnimatorSet createActivityAnimator(boolean out) {
        float fromAlpha = out ? 1f : 0f;
        float toAlpha = out ? 0f : 1f;
        ObjectAnimator sketch1 = ObjectAnimator.ofFloat(_binding.activitySteps, "alpha", fromAlpha, toAlpha);
        ObjectAnimator sketch2 = ObjectAnimator.ofFloat(_binding.activityDist, "alpha", toAlpha, fromAlpha);
        sketch1.setDuration(ACTIVITY_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.RESTART);
        sketch1.setRepeatCount(0);
        sketch1.setInterpolator(new AccelerateDecelerateInterpolator());
        sketch2.setDuration(ACTIVITY_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.REVERSE);
        sketch2.setRepeatCount(0);
        sketch2.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(sketch1, sketch2);
        set.setStartDelay(ACTIVITY_DELAY);
        return set;
    }

    private void addActivityAnimatorListener(final AnimatorSet runningSet, final AnimatorSet otherSet) {
        runningSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                otherSet.start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Shows the help message as a child dialog tagged HELP_WITH_THE_4TH.
     */
    public void on4thHelpClicked(View view) {
        SimpleMessageDialogFragment frag = SimpleMessageDialogFragment.createFragment("Help with 4th hand","---- Text or a help link is needed! ---");
        frag.show(getChildFragmentManager(), "HELP_WITH_THE_4TH");
    }

    private static class TimeTickRunnable
        implements Runnable
    {
        private final WeakReference<M372CalibrateDialogFragment> _fragRef;

        TimeTickRunnable(M372CalibrateDialogFragment frag) {
            super();
            _fragRef = new WeakReference<>(frag);
        }

        @Override
        public void run() {
            if (_fragRef.get() != null) {
                M372CalibrateDialogFragment frag = _fragRef.get();

                // With no binding, the tick neither draws nor reschedules itself, so it stops
                // until onResume runs it again.
                if (frag._binding != null) {
                    CanonicalTime now = CanonicalTime.createFromNow();

                    frag._binding.setTime(_formatter.timeOfDay(now));

                    // Rounds up to the start of the next minute. With now at 125,300 ms, (125,300
                    // + 60,000) / 60,000 = 3, and 3 * 60,000 = 180,000. Delta is then 5 + 54,700 =
                    // 54,705 ms, so the next tick lands just past the minute boundary.
                    long nextMinute = (now.getTime() + DateUtils.MINUTE_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS * DateUtils.MINUTE_IN_MILLIS;
                    long delta = 5 + (nextMinute - now.getTime());
                    if (frag.getView() != null) {
                        // make sure never more than one time tick runnable runs at a time
                        frag.getView().removeCallbacks(this);
                        frag.getView().postDelayed(this, delta);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the tick at once so the time shows right away; the tick then keeps posting itself
        // to the view.
        _timeTickRunnable.run();
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            // Stops the chain of ticks while the fragment is paused.
            getView().removeCallbacks(_timeTickRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        // Both sets are assigned together, so checking one is enough. Listeners are removed first
        // because cancel ends each set, and the end listener would otherwise start the other set
        // again.
        if (_loopSet1 != null) {
            _loopSet1.removeAllListeners();
            _loopSet1.cancel();
            _loopSet2.removeAllListeners();
            _loopSet2.cancel();
        }
        super.onDestroyView();
    }

}
