package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.app.Application;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import server.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 11, M372 firmware update: the M372 takes its firmware in the bootloader, so the watch is
 * forced into it and rebooted, the app reconnects, writes the firmware file, and takes the watch
 * back to normal mode with the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class M372FirmwareUpdateTest {
    private FirmwareServer _server;

    @After
    public void stopServer() {
        if (_server != null) {
            _server.stop();
        }
    }

    @Test
    public void firmwareWrittenInBootloader() throws Exception {
        File folder = Files.createTempDirectory("firmware").toFile();
        byte[] firmware = new byte[1500];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        Files.write(new File(folder, "M372F113.BIN").toPath(), firmware);
        Files.write(new File(folder, "M372A101.BIN").toPath(), new byte[] {5, 6, 7});
        _server = new FirmwareServer(folder);
        _server.start();
        AdminWatch w = new AdminWatch("M372");
        RegisteredWatch.put(w.registered.db, new SynchronizationMetadata.Builder().setDeviceId(w.registered.info.getDeviceId())
                .setSyncTime(CanonicalTime.createFromNow()).setStatus(SynchronizationMetadata.STATUS_OK)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED).setTimeStamp(System.currentTimeMillis())
                .setFirmwareVersion(w.registered.info.getFirmwareVersion()).setBatteryVoltage(2.95).build());
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost phone = new PhoneHost();
        FirmwareManager.getInstance(app).requestUpdates(Collections.singletonList("M372"));
        w.runUntil(phone, () -> FirmwareManager.getInstance(app).getFirmware("M372", FirmwareManager.MODULE_FIRMWARE, "113") != null);

        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        AdminWatch.preference(settings.getPreferenceScreen(), "Check for Updates").performClick();
        Activity update = phone.settle();
        Screen.click(update.getWindow().getDecorView(), "Update Now");
        w.runUntil(phone, () -> Screen.texts(update).toString().contains("M372-F113-A101"));

        assertEquals(Collections.singletonList("M372F113.BIN"), w.watch.controls.getBootloaderWrites());
        assertArrayEquals(firmware, w.watch.getFile("M372F113.BIN"));
        assertFalse(w.watch.controls.isInBootloader());
        assertEquals("M372-F113-A101", w.registered.list(WatchInfo.class).get(0).getFirmwareVersion());
    }
}
