/*
 * Checks the firmware update path end to end against a local server. The test writes two firmware
 * files for model M329 into a temporary folder and serves it with FirmwareServer. It then asks
 * FirmwareManager for updates and runs the service starts that request queued. It asserts that the
 * server handed out the version list and the F013 file, and that the manager reports version 13
 * and returns those exact bytes. The server is stopped in the @After method, so it stops even when
 * an assertion fails.
 */
package com.belretec.connected;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.firmware.FirmwareRetrieveService;
import com.belretec.activity.firmware.ModuleVersionMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import server.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app asks for firmware updates of its watch model, as EntryActivity does at start;
 * FirmwareRetrieveService fetches the version list from the firmware server and downloads the
 * newest firmware file, which the firmware manager then hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTest {
    /**
     * Shared between the test and stopServer; it stays null when the test fails before the server
     * is built.
     */
    private FirmwareServer _server;

    @After
    public void stopServer() {
        // The temp folder or file writes may throw before the server exists, so null is possible
        // here.
        if (_server != null) {
            _server.stop();
        }
    }

    @Test
    public void versionListAndFileDownloaded() throws Exception {
        File folder = Files.createTempDirectory("firmware").toFile();
        byte[] older = {1, 2, 3};
        // Contents come from i * 7 cut to a byte, so the file is neither all zero nor like the
        // older one; for example index 40 gives 280, which wraps to 24.
        byte[] newer = new byte[3000];
        for (int i = 0; i < newer.length; i++) {
            newer[i] = (byte) (i * 7);
        }
        // The names differ only in F012 and F013, and the test expects F013 to be fetched and
        // reported as version "13".
        Files.write(new File(folder, "M329F012.BIN").toPath(), older);
        Files.write(new File(folder, "M329F013.BIN").toPath(), newer);
        _server = new FirmwareServer(folder);
        _server.start();

        Application app = RuntimeEnvironment.getApplication();
        FirmwareManager manager = FirmwareManager.getInstance(app);
        manager.requestUpdates(Collections.singletonList("M329"));
        // requestUpdates only queues a service start, so without this step nothing is fetched or
        // downloaded.
        runStartedServices(app);

        // Printing the served paths shows what was fetched when the next assertions fail.
        System.out.println("Served: " + _server.getServed());
        assertTrue(_server.getServed().contains("/firmware/versions.json"));
        assertTrue(_server.getServed().contains("/firmware/files/M329F013.BIN"));
        ModuleVersionMap versions = manager.getCurrentVersions("M329");
        assertNotNull("version list known", versions);
        assertEquals("13", versions.getModuleInfo(FirmwareManager.MODULE_FIRMWARE).getVersion());
        assertArrayEquals(newer, manager.getFirmware("M329", FirmwareManager.MODULE_FIRMWARE, "13"));
    }

    /** Runs each FirmwareRetrieveService request the app has started, as Android would, in turn. */
    private static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Other services the app starts are skipped, and their intents are consumed without
            // running them.
            if (!FirmwareRetrieveService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            ServiceController<FirmwareRetrieveService> service =
                    Robolectric.buildService(FirmwareRetrieveService.class, intent).create().startCommand(0, 1);
            // The looper stored in the service's mServiceLooper field is idled so the queued
            // command runs before the main looper is drained of anything it posted back.
            Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
        }
    }
}
