package com.belretec.connected.onboarding;

import android.app.Activity;

import com.belretec.connected.PhoneHost;
import com.belretec.connected.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;

/**
 * Job 2: a user onboards an M372 from a fresh install: EULA, model, profile, goals, watch
 * options, find the advertising watch, first sync, completion.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {
    @Test
    public void onboardM372() throws Exception {
        StandInWatch watch = new StandInWatch("M372", "58:FC:DB:61:12:34", "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/ta1_log.txt"), true);
        OnBoardingWalk walk = new OnBoardingWalk(new PhoneHost(), new WatchRadio(watch));
        Activity end = walk.walk("M372");
        System.out.println("SCREENS " + walk.screens);
        assertEquals("screens: " + walk.screens, MainActivity.class, end.getClass());
    }
}
