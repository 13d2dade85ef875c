/*
 * Contract for an onboarding screen: its tag, progress value and app bar colour, and whether,
 * given the shared context, it may go back or still needs to run. The two ARG keys name its
 * fragment arguments.
 */
package com.belretec.activity.functions.onboarding;

import android.content.Context;

public interface OnBoardingScreen
{
	// fragment args
	String ARG_PROGRESS = "com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.PROGRESS";
	String ARG_TAG = "com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.TAG";

	String getTagString();
	int getProgress();
	int getAppBarColor();
	boolean canGoBack( OnBoardingContext ctx, Context context);
	boolean needsToRun( OnBoardingContext ctx, Context context);
}
