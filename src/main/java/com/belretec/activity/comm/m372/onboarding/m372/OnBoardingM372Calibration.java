/*
 * Shows one step of the watch calibration onboarding, picked by a Page passed in the fragment
 * arguments, and on two of the pages runs an endless cross-fade between two images. createArgs
 * stores the page name, and onCreate reads it back. onCreateView binds the layout, and
 * onViewCreated sets the titles and starts the fade loop held in _loopOn and _loopOff until
 * onDestroyView cancels it. A TimeTickRunnable, started in onResume and removed in onPause, pushes
 * the current time of day into the binding once per minute, just after each minute boundary.
 */
package com.belretec.activity.comm.m372.onboarding.m372;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.databinding.FragmentOnBoardM372CalibrateBinding;
import com.belretec.activity.dialogs.SimpleMessageDialogFragment;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalTime;

import java.lang.ref.WeakReference;

public class OnBoardingM372Calibration extends OnBoardingBaseFragment {
	public enum Page { PULL_CROWN, SET_4TH_HAND, SET_TIME, SET_ACTIVITY_TRACKING, ACTIVITY_AT_A_GLANCE };

	private static final String LOG_TAG = OnBoardingM372Calibration.class.getSimpleName();

	/**
	 * Bundle key for the page, prefixed with the class name so it does not collide with other
	 * argument keys.
	 */
	public final static String ARG_PAGE = OnBoardingM372Calibration.class.getName() + ".ARG_PAGE";

	/**
	 * Crown loop timing in ms: the OUT delay comes before fading to crownPos2, the IN delay comes
	 * before fading back to crownPos1, and each fade lasts the period, so one full cycle is 1000 +
	 * 300 + 2500 + 300 = 4100 ms.
	 */
	public static final long CROWN_ANIMATION_IN_DELAY = 2500;
	public static final long CROWN_ANIMATION_OUT_DELAY = 1000;
	public static final long CROWN_ANIMATION_PERIOD = 300;
	/**
	 * Activity loop timing: each fade lasts 1000 ms after a 2500 ms delay in both directions, so
	 * one full cycle is 7000 ms.
	 */
	public static final long ACTIVITY_ANIMATION_PERIOD = 1000;
	public static final long ACTIVITY_DELAY = 2500;

	/**
	 * Stores the enum name rather than the enum; onCreate turns it back with Page.valueOf, so the
	 * stored string must stay the name of a Page constant.
	 */
	public static Bundle createArgs(@NonNull Page page) {
		Bundle oArgs = new Bundle();
		oArgs.putString(ARG_PAGE, page.name());
		return oArgs;
	}

	@Override
	public boolean needsToRun(OnBoardingContext onBoardingContext, Context context) {
		// The step is skipped when onboarding runs as an upgrade.
		return !onBoardingContext.isUpgrading();
	}

	private FragmentOnBoardM372CalibrateBinding _binding;
	/**
	 * Created once per fragment and holds only a weak reference, so a tick still queued on the
	 * view does not keep the fragment alive.
	 */
	private final TimeTickRunnable _timeTickRunnable = new TimeTickRunnable(this);
	private Page _page;
	/**
	 * The two halves of the running fade loop, each restarting the other when it ends; null for
	 * pages without a loop and after onDestroyView.
	 */
	private AnimatorSet _loopOn;
	private AnimatorSet _loopOff;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle oArgs = getArguments();

		// A missing page argument falls back to the first step; a name that is not a Page constant
		// makes Page.valueOf throw IllegalArgumentException.
		if (oArgs.containsKey(ARG_PAGE)) {
			_page = Page.valueOf(oArgs.getString(ARG_PAGE));
		}
		else {
			_page = Page.PULL_CROWN;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		_binding = FragmentOnBoardM372CalibrateBinding.inflate(inflater, container, false);
		assert _binding != null;
		_binding.setFragment(this);
		// The time starts blank and is filled in by the first tick in onResume.
		_binding.setTime("");
		_binding.setPage(_page);
		setNextButtonEnabled(true);
		return _binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		switch (_page) {
			case PULL_CROWN:
				_binding.title.setText(R.string.on_board_title_pull_out_crown);
				_binding.subTitle.setText(R.string.on_board_detail_pull_out_crown);
				_binding.crownPos1.setAlpha(1f);
				_binding.crownPos2.setAlpha(0f);
				// The on set fades crownPos1 out and crownPos2 in after 1000 ms, and the off set
				// reverses that after 2500 ms; starting with the on set matches the alphas set
				// just above.
				AnimatorSet oCrownOn = createCrownAnimator(true);
				AnimatorSet oCrownOff = createCrownAnimator(false);
				// Each set starts the other when it ends, which gives an endless loop that only
				// stopLoop breaks.
				addAnimatorListener(oCrownOn, oCrownOff);
				addAnimatorListener(oCrownOff, oCrownOn);
				oCrownOn.start();
				_loopOn = oCrownOn;
				_loopOff = oCrownOff;
				break;
			case SET_4TH_HAND:
				_binding.title.setText(R.string.on_board_title_set_4th_hand);
				_binding.subTitle.setText(R.string.on_board_detail_set_4th_hand);
				break;
			case SET_TIME:
				_binding.title.setText(R.string.on_board_title_set_the_time);
				_binding.subTitle.setText(R.string.on_board_detail_set_time);
				break;
			case SET_ACTIVITY_TRACKING:
				_binding.title.setText(R.string.on_board_m372_set_activity_title);
				_binding.subTitle.setText(R.string.on_board_m372_set_activity_subtitle);

				// The steps image shows first and the distance image is hidden, matching the
				// starting values of the first set started below.
				_binding.activitySteps.setAlpha(1f);
				_binding.activityDist.setAlpha(0f);

				AnimatorSet activityStepsOn = createActivityAnimator(true);
				AnimatorSet activityStepsOff = createActivityAnimator(false);
				addActivityAnimatorListener(activityStepsOn, activityStepsOff);
				addActivityAnimatorListener(activityStepsOff, activityStepsOn);
				activityStepsOn.start();
				_loopOn = activityStepsOn;
				_loopOff = activityStepsOff;
				break;
			case ACTIVITY_AT_A_GLANCE:
				_binding.title.setText(R.string.on_board_m372_set_activity_at_glance_title);
				_binding.subTitle.setText(R.string.on_board_m372_set_activity_at_glance_subtitle);
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// Both sets are stopped because either one may be the running half at this moment.
		stopLoop(_loopOn);
		stopLoop(_loopOff);
		_loopOn = null;
		_loopOff = null;
		super.onDestroyView();
	}

	private static void stopLoop(AnimatorSet set) {
		if (set != null) {
			// Listeners are removed first because AnimatorSet.cancel() also calls onAnimationEnd,
			// which would otherwise start the other set and revive the loop on a destroyed view.
			set.removeAllListeners();
			set.cancel();
		}
	}

	@Override
	public boolean canGoBack(OnBoardingContext onBoardingContext, Context context) {
		return true;
	}

	/**
	 * With fromOnToOff true, crownPos1 goes from 1 to 0 and crownPos2 from 0 to 1 after the
	 * shorter OUT delay; with false the fade is mirrored and waits the IN delay. Both animators
	 * run together for CROWN_ANIMATION_PERIOD.
	 */
	private AnimatorSet createCrownAnimator(boolean fromOnToOff) {
		float alphaFrom = fromOnToOff ? 1.0f : 0.0f;
		float alphaTo = fromOnToOff ? 0.0f : 1.0f;

		ObjectAnimator on = ObjectAnimator.ofFloat(_binding.crownPos1, "alpha", alphaFrom, alphaTo);
		ObjectAnimator off = ObjectAnimator.ofFloat(_binding.crownPos2, "alpha", alphaTo, alphaFrom);

		on.setDuration(CROWN_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.RESTART);
		on.setRepeatCount(0);
		on.setInterpolator(new AccelerateDecelerateInterpolator());

		off.setDuration(CROWN_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.REVERSE);
		off.setRepeatCount(0);
		off.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet oSet = new AnimatorSet();
		oSet.playTogether(on, off);
		oSet.setStartDelay(fromOnToOff ? CROWN_ANIMATION_OUT_DELAY : CROWN_ANIMATION_IN_DELAY);

		return oSet;
	}

	private void addAnimatorListener(AnimatorSet runningSet, final AnimatorSet otherSet) {
		runningSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				otherSet.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	/**
	 * The same cross-fade as createCrownAnimator, applied to the steps and distance images, except
	 * that both directions share ACTIVITY_DELAY.
	 */
	private AnimatorSet createActivityAnimator(boolean fromOnToOff) {
		float alphaFrom = fromOnToOff ? 1.0f : 0.0f;
		float alphaTo = fromOnToOff ? 0.0f : 1.0f;

		ObjectAnimator on = ObjectAnimator.ofFloat(_binding.activitySteps, "alpha", alphaFrom, alphaTo);
		ObjectAnimator off = ObjectAnimator.ofFloat(_binding.activityDist, "alpha", alphaTo, alphaFrom);

		on.setDuration(ACTIVITY_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.RESTART);
		on.setRepeatCount(0);
		on.setInterpolator(new AccelerateDecelerateInterpolator());

		off.setDuration(ACTIVITY_ANIMATION_PERIOD).setRepeatMode(ValueAnimator.REVERSE);
		off.setRepeatCount(0);
		off.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet oSet = new AnimatorSet();
		oSet.playTogether(on, off);
		oSet.setStartDelay(ACTIVITY_DELAY);

		return oSet;
	}

	private void addActivityAnimatorListener(AnimatorSet runningSet, final AnimatorSet otherSet) {
		runningSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				otherSet.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs a tick at once so the time shows immediately; the tick then reschedules itself.
		_timeTickRunnable.run();
		LogAppState.Log(getContext(), this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops any pending tick so the time stops updating while paused; onResume starts a new
		// chain.
		if(getView() != null) {
			getView().removeCallbacks(_timeTickRunnable);
		}
	}

	private static class TimeTickRunnable implements Runnable {
		private final WeakReference<OnBoardingM372Calibration> _fragRef;

		TimeTickRunnable(OnBoardingM372Calibration frag) {
			_fragRef = new WeakReference<>(frag);
		}

		@Override
		public void run() {
			// Stops without rescheduling once the fragment has been collected or its binding is
			// gone.
			if(_fragRef.get() == null) {
				return;
			}

			OnBoardingM372Calibration frag = _fragRef.get();
			if(frag._binding == null) {
				return;
			}

			CanonicalTime now = CanonicalTime.createFromNow();
			frag._binding.setTime(frag.getFormatter().timeOfDay(now));
			// Rounds up to the next whole minute plus 5 ms. With now at 30,250 ms past a minute
			// boundary, the target is 60,005 ms past it and oDelta is 29,755 ms. At exactly a
			// boundary, the target is the next minute plus 5 ms, so oDelta is 60,005 ms.
			long oTargetTime = (((now.getTime() + DateUtils.MINUTE_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS/* ms to minutes */) * DateUtils.MINUTE_IN_MILLIS /* minutes to ms */) + 5;
			long oDelta = oTargetTime - now.getTime();
			if(frag.getView() != null) {
				// Removing first keeps only one tick pending, even when run() is called from
				// onResume while another tick is still queued.
				frag.getView().removeCallbacks(this);
				frag.getView().postDelayed(this, oDelta);
			}
		}
	}

	/**
	 * Click handler that ignores the clicked view and shows a simple message dialog under a fixed
	 * tag in the child fragment manager.
	 */
	public void on4thHelpClicked(View ignored) {
		SimpleMessageDialogFragment oFrag = SimpleMessageDialogFragment.createFragment("Help with 4th hand", "---- Text or a help link is needed! ---");
		oFrag.show(getChildFragmentManager(), "HELP_WITH_THE_4TH");
	}
}
