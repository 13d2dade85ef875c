/*
 * Gives code access to the shared onboarding context without knowing which host holds it.
 */
package com.belretec.activity.functions.onboarding;

public interface OnBoardingContextProvider
{
	public OnBoardingContext getOnBoardingContext();
}
