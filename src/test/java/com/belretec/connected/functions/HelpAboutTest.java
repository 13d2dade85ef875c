/*
 * Registers an M372 and launches to the main screen, then walks the drawer through Help and About
 * and follows two About links. Each drawer or fragment change is followed by settle, so the new
 * screen is in place before its views are read.
 */
package com.belretec.connected.functions;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.registration.RegistrationDialog;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help loads the registered model's help page; About shows the app's and the watch's
 * details and opens the EULA and watch registration.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
    @Test
    public void helpShowsModelPageAndAboutShowsAppAndWatch() {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();

        Screen.clickDrawerItem(main, "Help");
        phone.settle();
        WebView web = (WebView) main.findViewById(R.id.webView);
        // The expected page comes from the same FeatureManager model provider the app reads, so
        // the test follows wherever that provider points for M372.
        assertEquals(FeatureManager.getInstance().getModelProvider("M372").getHelpUrl(), shadowOf(web).getLastLoadedUrl());

        Screen.clickDrawerItem(main, "About");
        phone.settle();
        // About must show the app version, the model and the registered watch's name, firmware and
        // MAC address, compared exactly as RegisteredWatch stored them.
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).containsAll(Arrays.asList(BuildConfig.VERSION_NAME,
                "M372", watch.info.getWatchName(), watch.info.getFirmwareVersion(), watch.info.getMacAddress().toString())));

        Screen.click(Screen.content(main).getView(), "End user license agreement");
        // The EULA leaves the app, so no settle is needed; the intent is read from the shadow's
        // queue of started activities.
        Intent eula = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals(main.getString(R.string.eula_details_url), eula.getDataString());

        Screen.click(Screen.content(main).getView(), "Register Watch");
        phone.settle();
        assertTrue(((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("REGISTER") instanceof RegistrationDialog);
    }
}
