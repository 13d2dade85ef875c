package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.FirmwareServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Firmware notice: with newer firmware downloaded for the registered watch, the main screen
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
        return new AdminWatch("M329").downloadFirmware(firmwareFile.substring(5, 8));
    }

    private FirmwareNoticeDialogFragment notice(FragmentActivity main) {
        _screens.add(main);
        return (FirmwareNoticeDialogFragment) main.getSupportFragmentManager().findFragmentByTag("FIRMWARE_NOTICE");
    }
}
