package com.belretec.connected.functions.admin;

import android.support.v4.app.FragmentActivity;

import com.belretec.activity.data.objects.WatchInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * M372 firmware update: the M372 takes its firmware in the bootloader, so the watch is
 * forced into it and rebooted, the app reconnects, writes the firmware file, and takes the watch
 * back to normal mode with the new version, which the next sync keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class M372FirmwareUpdateTest {
    private final FirmwareUpdateTest _updates = new FirmwareUpdateTest();

    @After
    public void stopServer() {
        _updates.stopServer();
    }

    @Test
    public void firmwareWrittenInBootloader() throws Exception {
        byte[] firmware = FirmwareUpdateTest.firmware(1500);
        AdminWatch w = _updates.update("M372", firmware);

        assertEquals(Collections.singletonList("M372F113.BIN"), w.watch.controls.getBootloaderWrites());
        assertArrayEquals(firmware, w.watch.getFile("M372F113.BIN"));
        assertFalse(w.watch.controls.isInBootloader());
        assertEquals("M372-F113-A101", w.registered.list(WatchInfo.class).get(0).getFirmwareVersion());

        FragmentActivity main = _updates.syncAgain(w);
        assertEquals("M372-F113-A101", w.registered.list(WatchInfo.class).get(0).getFirmwareVersion());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FIRMWARE_NOTICE"));
    }
}
