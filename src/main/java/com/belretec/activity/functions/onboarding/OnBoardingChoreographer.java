/*
 * Parcelable strategy that creates the first OnBoardingContext and, given the current fragment and
 * context, builds the next onboarding fragment.
 */
package com.belretec.activity.functions.onboarding;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public interface OnBoardingChoreographer extends Parcelable {
    OnBoardingContext createInitialContext(Context context);
    Fragment createNextFragment(Fragment current, OnBoardingContext onBoardingContext, Context applicationContext);
}
