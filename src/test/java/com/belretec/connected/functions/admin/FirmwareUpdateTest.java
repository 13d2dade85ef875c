package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware update: with a newer M329 firmware on the firmware server and downloaded after a
 * sync, the user opens "Check for Updates" in Settings and updates; the new firmware file is
 * written to the watch, the watch is reset, and the new version is shown and stored with the watch;
 * the next sync keeps it, and no firmware notice shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private FirmwareServer _server;
    private Activity _update;
    private PhoneHost _phone;

    @After
    public void stopServer() {
        if (_server != null) {
            _server.stop();
        }
    }

    @Test
    public void newerFirmwareWrittenToWatch() throws Exception {
        byte[] firmware = firmware(2500);
        AdminWatch w = update("M329", firmware);
        Activity update = _update;

        assertEquals(Collections.singletonList("M329F113.BIN"), w.watch.getWrittenFiles());
        assertArrayEquals(firmware, w.watch.getFile("M329F113.BIN"));
        assertEquals(1, w.watch.controls.received(0x34).size());
        assertTrue(Screen.texts(update).toString(), Screen.texts(update).toString().contains("On watch: M329-F113-A101"));
        assertEquals("M329-F113-A101", w.registered.list(WatchInfo.class).get(0).getFirmwareVersion());

        FragmentActivity main = syncAgain(w);
        assertEquals("M329-F113-A101", w.registered.list(WatchInfo.class).get(0).getFirmwareVersion());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FIRMWARE_NOTICE"));
    }

    static byte[] firmware(int size) {
        byte[] firmware = new byte[size];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 13);
        }
        return firmware;
    }

    /**
     * Puts firmware F113 of the model (and A101) on the firmware server, registers the watch with
     * F112 after a sync, lets the app download the firmware, then updates from Settings → Check for
     * Updates → Update Now until the update screen shows the new version.
     */
    AdminWatch update(String model, byte[] firmware) throws Exception {
        File folder = Files.createTempDirectory("firmware").toFile();
        Files.write(new File(folder, model + "F113.BIN").toPath(), firmware);
        Files.write(new File(folder, model + "A101.BIN").toPath(), new byte[] {5, 6, 7});
        _server = new FirmwareServer(folder);
        _server.start();
        AdminWatch w = new AdminWatch(model);
        PhoneHost phone = w.downloadFirmware("113");
        _phone = phone;

        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        AdminWatch.preference(settings.getPreferenceScreen(), "Check for Updates").performClick();
        _update = phone.settle();
        Screen.click(_update.getWindow().getDecorView(), "Update Now");
        w.runUntil(phone, () -> Screen.texts(_update).toString().contains(model + "-F113-A101"));
        return w;
    }

    /**
     * After the update, opens the app again and syncs from the main screen, the watch advertising
     * again, until the app has stored a sync record stamped after the tap; returns the main screen.
     */
    FragmentActivity syncAgain(AdminWatch w) {
        FragmentActivity main = (FragmentActivity) _phone.launch();
        long tap = System.currentTimeMillis();
        main.findViewById(R.id.fab).performClick();
        _phone.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        BooleanSupplier synced = () -> w.registered.list(SynchronizationMetadata.class).stream().anyMatch(m -> m.getTimeStamp() > tap);
        w.runUntil(_phone, synced);
        assertTrue("no sync after the tap", synced.getAsBoolean());
        _phone.settle();
        return main;
    }
}
