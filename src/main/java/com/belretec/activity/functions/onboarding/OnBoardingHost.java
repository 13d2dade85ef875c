package com.belretec.activity.functions.onboarding;

import android.support.v4.app.Fragment;

import com.belretec.activity.errors.ErrorMapper;

/**
 * "this" represent an activity or fragment host of the OnBoarding experience
 */
public interface OnBoardingHost extends OnBoardingContextProvider
{
	/**
	 * Moves the flow on from currentFragment; rewind is passed to the host unchanged.
	 */
	void moveToNextScreen( Fragment currentFragment, boolean rewind);

	ErrorMapper getErrorMapper();
}
