package device.watch;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's NFC service under Robolectric: switches NFC on and delivers a tap of the M053 tag
 * stand-in to the activity that holds foreground dispatch, as Android does: the dispatch
 * PendingIntent is sent with ACTION_TECH_DISCOVERED, EXTRA_TAG and EXTRA_ID filled in; when the
 * target is a SINGLE_TOP activity already on top, it gets the intent in onNewIntent instead.
 */
public final class M053NfcTagTaps {

    private M053NfcTagTaps() {
    }

    /** The phone has NFC hardware and it is on. Call before the app starts. */
    public static void nfcOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /**
     * Holds the tag to the phone. Returns false when no activity holds foreground dispatch, so
     * the tap reaches nothing.
     */
    public static boolean tap(M053NfcTag tag) throws PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(app));
        Activity owner = adapter.getEnabledActivity();
        PendingIntent dispatch = adapter.getIntent();
        // Android keeps foreground dispatch only while its activity is resumed
        if (owner == null || dispatch == null || owner.isFinishing() || !owner.isResumed()) {
            return false;
        }
        Tag discovered = M053NfcTagIsoDepShadow.place(tag);
        Intent fillIn = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, discovered)
                .putExtra(NfcAdapter.EXTRA_ID, discovered.getId());
        Intent target = shadowOf(dispatch).getSavedIntent();
        boolean toOwner = target.getComponent() != null
                && target.getComponent().getClassName().equals(owner.getClass().getName())
                && (target.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (toOwner) {
            Intent delivered = new Intent(target);
            delivered.fillIn(fillIn, 0);
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(owner);
            instrumentation.callActivityOnNewIntent(owner, delivered);
            instrumentation.callActivityOnResume(owner);
        } else {
            dispatch.send(owner, 0, fillIn);
        }
        return true;
    }
}
