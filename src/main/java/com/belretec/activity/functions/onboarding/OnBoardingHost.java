package com.belretec.activity.functions.onboarding;

import android.support.v4.app.Fragment;

import com.belretec.activity.errors.ErrorMapper;

/**
 * "this" represent an activity or fragment host of the OnBoarding experience
 */
public interface OnBoardingHost extends OnBoardingContextProvider
{
	/**
	 * Moves the flow on from currentFragment; with noHistory the current screen leaves the back
	 * stack.
	 */
	void moveToNextScreen( Fragment currentFragment, boolean noHistory);

	ErrorMapper getErrorMapper();
}
