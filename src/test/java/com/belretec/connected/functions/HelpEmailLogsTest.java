package com.belretec.connected.functions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Button;

import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Get Help's "Email logs" hands a mail app the zipped comm logs through the app's
 * FileProvider, addressed to support; once the mail app returns, the button shows the logs sent.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpEmailLogsTest {
    @Test
    public void emailLogsSendsZipThroughFileProvider() throws Exception {
        RegisteredWatch.register("M372");
        // The phone's mail app, as it declares itself.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        pm.addIntentFilterForActivity(mail, send);

        PhoneHost phone = new PhoneHost();
        Activity help = phone.start(GetHelpActivity.getStartIntent(RuntimeEnvironment.getApplication()));
        Button sendLogs = (Button) help.findViewById(R.id.sendLogs);
        sendLogs.performClick();
        Intent email = AppDatabaseAccess.waitFor(() -> shadowOf(help).getNextStartedActivity());
        assertNotNull("no e-mail started", email);

        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{help.getString(R.string.service_email_address)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri zip = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(BuildConfig.APPLICATION_ID + ".fileprovider", zip.getAuthority());
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(mail, email.resolveActivity(help.getPackageManager()));
        // The mail app reads the attachment through the provider: a zip holding the comm log.
        boolean hasLog = false;
        // Left open: Robolectric's descriptor close needs java.io opened to it, which the build doesn't do.
        ZipInputStream z = new ZipInputStream(help.getContentResolver().openInputStream(zip));
        for (ZipEntry e = z.getNextEntry(); e != null; e = z.getNextEntry()) {
            hasLog |= e.getName().endsWith("comm.log") && z.read() >= 0;
        }
        assertTrue("comm log in " + zip, hasLog);

        shadowOf(help).receiveResult(email, Activity.RESULT_OK, null);
        assertEquals(help.getString(R.string.button_label_logs_sent), sendLogs.getText().toString());
        assertFalse(sendLogs.isEnabled());
    }

    /** Leaving Get Help before the comm stats are in sends nothing. */
    @Test
    public void leavingBeforeTheStatsSendsNothing() {
        RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity help = phone.start(GetHelpActivity.getStartIntent(RuntimeEnvironment.getApplication()));
        help.findViewById(R.id.sendLogs).performClick();
        phone.back(help);
        phone.settle();
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
