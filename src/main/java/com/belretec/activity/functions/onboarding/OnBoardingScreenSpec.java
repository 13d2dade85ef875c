package com.belretec.activity.functions.onboarding;

import android.os.Bundle;

/**
 * Spec for a screen (fragment) class and its construction arguments
 */
public interface OnBoardingScreenSpec
{
	OnBoardingFunction getFunction();
	/**
	 * Fragment class to instantiate, with getArgs() as its arguments.
	 */
	Class<?> getFragmentClass();
	String getScreenTag();
	Bundle getArgs();
}
