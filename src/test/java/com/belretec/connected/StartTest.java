package com.belretec.connected;

import android.app.Activity;

import com.belretec.connected.functions.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The Application and EntryActivity send a fresh install, with no watch, to onboarding. */
    @Test
    public void freshInstallReachesOnboarding() {
        Activity showing = new PhoneHost().launch();
        assertEquals(OnBoardingActivity.class, showing.getClass());
    }
}
