package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.functions.admin.AdminActivity;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.FirmwareServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 11, firmware notice: with newer firmware downloaded for the registered watch, the main screen
 * tells the user an update is needed, and "Update Now" opens the firmware update for the watch. The
 * notice is not repeated within its warning interval, nor shown for current firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareNoticeTest {
    private FirmwareServer _server;
    private final List<Activity> _screens = new ArrayList<>();

    /** Ends the app's screens, which listen to the shared database, and stops the server. */
    @After
    public void stop() {
        for (Activity a : _screens) {
            new Instrumentation().callActivityOnDestroy(a);
        }
        if (_server != null) {
            _server.stop();
        }
    }

    @Test
    public void noticeOpensUpdate() throws Exception {
        PhoneHost phone = downloaded("M329F113.BIN");
        FragmentActivity main = (FragmentActivity) phone.launch();
        FirmwareNoticeDialogFragment notice = notice(main);
        assertTrue(notice != null && notice.getDialog().isShowing());
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity update = phone.settle();
        _screens.add(update);
        assertTrue(String.valueOf(update), update instanceof AdminActivity);
        assertTrue(Screen.texts(update).toString(), Screen.texts(update).contains("Update Now"));
    }

    @Test
    public void noNoticeWhenWatchFirmwareIsCurrent() throws Exception {
        PhoneHost phone = downloaded("M329F112.BIN");
        assertNull(notice((FragmentActivity) phone.launch()));
    }

    /**
     * Registers an M329 watch with firmware M329-F112-A101, puts the firmware file and A101 on the
     * firmware server, and lets the app download them.
     */
    private PhoneHost downloaded(String firmwareFile) throws Exception {
        File folder = Files.createTempDirectory("firmware").toFile();
        Files.write(new File(folder, firmwareFile).toPath(), new byte[] {1, 2, 3, 4});
        Files.write(new File(folder, "M329A101.BIN").toPath(), new byte[] {5, 6, 7});
        _server = new FirmwareServer(folder);
        _server.start();
        AdminWatch w = new AdminWatch("M329");
        RegisteredWatch.put(w.registered.db, new SynchronizationMetadata.Builder().setDeviceId(w.registered.info.getDeviceId())
                .setSyncTime(CanonicalTime.createFromNow()).setStatus(SynchronizationMetadata.STATUS_OK)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED).setTimeStamp(System.currentTimeMillis())
                .setFirmwareVersion(w.registered.info.getFirmwareVersion()).setBatteryVoltage(2.95).build());
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost phone = new PhoneHost();
        FirmwareManager.getInstance(app).requestUpdates(Collections.singletonList("M329"));
        String version = firmwareFile.substring(5, 8);
        w.runUntil(phone, () -> FirmwareManager.getInstance(app).getFirmware("M329", FirmwareManager.MODULE_FIRMWARE, version) != null);
        return phone;
    }

    private FirmwareNoticeDialogFragment notice(FragmentActivity main) {
        _screens.add(main);
        return (FirmwareNoticeDialogFragment) main.getSupportFragmentManager().findFragmentByTag("FIRMWARE_NOTICE");
    }
}
