/*
 * Drives the post-sync alert admin screen through contact support to the email form, fills the
 * name and comment fields, and checks the email the app sends. A mail compose activity with a
 * matching intent filter is registered in Robolectric's package manager so the app's send intent
 * has a handler. The test reads the chooser the assist activity started and checks the wrapped
 * intent's action, recipient list and body text.
 */
package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Post-sync reset assist: after repeated resets the user contacts support by email; the
 * mail goes to the service address with the user's comments and name.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetAssistTest {
    @Test
    public void contactSupportByEmail() {
        AdminWatch w = new AdminWatch("M328");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        // A mail app on the phone.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("mail.app", "mail.app.Compose"));
        // The compose activity is added first so the filter can be attached to an activity the
        // package manager already knows.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("mail.app", "mail.app.Compose"),
                filter());
        Activity assist = phone.start(AdminActivity.createStartIntent(main, w.registered.info, WatchModelProvider.AdminFunction.POST_SYNC_ALERT));
        // Every later click searches this one decor view, so each step of the support flow is
        // expected to show inside the same activity window.
        View screen = assist.getWindow().getDecorView();
        Screen.click(screen, "Contact support");
        phone.settle();
        Screen.click(screen, "Email customer service");
        phone.settle();
        ((EditText) screen.findViewById(R.id.input_first_name)).setText("Robin");
        ((EditText) screen.findViewById(R.id.input_last_name)).setText("Lee");
        ((EditText) screen.findViewById(R.id.input_comments)).setText("It resets every night.");
        Screen.click(screen, "Send Email");
        // The app starts a chooser, so the mail intent itself is read from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(assist).getNextStartedActivity();
        assertNotNull("no mail chooser", chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The recipients must be exactly one address, the service address from FeatureManager.
        assertArrayEquals(new String[]{FeatureManager.getInstance().getServiceEmailAddress()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Body layout: the comments, a blank line, first and last name joined by a space, then a
        // trailing newline.
        assertEquals("It resets every night.\n\nRobin Lee\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Matches ACTION_SEND_MULTIPLE in the default category with any MIME type, so the app's mail
     * intent resolves whatever type it sets.
     */
    private static IntentFilter filter() {
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            f.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception for malformed types; the wildcard type is
            // well formed, so this is only rethrown unchecked to satisfy the compiler.
            throw new IllegalStateException(e);
        }
        return f;
    }
}
