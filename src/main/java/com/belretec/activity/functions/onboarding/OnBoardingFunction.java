/*
 * Names the onboarding steps, from the welcome screen through sync to completion.
 */
package com.belretec.activity.functions.onboarding;

public enum OnBoardingFunction
{
	WELCOME,
	SET_USER_PROFILE,
	SET_WATCH_OPTIONS,
	ENTER_SYNC_MODE,
	SYNCHRONIZATION,
	POST_SYNC_ADJUST,
	COMPLETION,
}
