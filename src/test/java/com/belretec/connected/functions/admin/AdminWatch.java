package com.belretec.connected.functions.admin;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.RegisteredWatch;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.robolectric.Shadows.shadowOf;

/**
 * A registered watch of one model and its stand-in on the air, holding the M372 file set, its
 * activity and sleep files also under its own model's names (the M329 keeps them in the M372's
 * formats), and a settings file of its own model, for the admin functions that talk to the watch.
 */
final class AdminWatch {
    final RegisteredWatch registered;
    final StandInWatch watch;
    final WatchRadio radio;

    AdminWatch(String model) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppDatabaseAccess.openEmpty();
        registered = RegisteredWatch.register(model);
        watch = new StandInWatch(model, registered.info.getMacAddress().toString(), registered.info.getWatchName(),
                0x328001234L, model + "F112", model + "A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        M372WatchFiles.copyAs(watch, watch);
        M3xxSettingsFile settings = M3xxSettingsFile.createTestFile(model);
        watch.putFile(settings.getFileName(), settings.getData());
        radio = new WatchRadio(watch);
    }

    /**
     * Runs the phone with the watch advertising while the app is not connected to it, until done holds,
     * asked every second of the app's time, for at most two minutes of it.
     */
    void runUntil(PhoneHost phone, BooleanSupplier done) {
        for (int round = 1; round <= 1200 && (round % 10 != 0 || !done.getAsBoolean()); round++) {
            if (!connected()) {
                radio.advertise();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            phone.runServices();
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stores a sync of the watch with its firmware, then has the app fetch its model's firmware
     * from the firmware server until it holds firmware version; returns the phone.
     */
    PhoneHost downloadFirmware(String version) {
        RegisteredWatch.put(registered.db, new SynchronizationMetadata.Builder().setDeviceId(registered.info.getDeviceId())
                .setSyncTime(CanonicalTime.createFromNow()).setStatus(SynchronizationMetadata.STATUS_OK)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED).setTimeStamp(System.currentTimeMillis())
                .setFirmwareVersion(registered.info.getFirmwareVersion()).setBatteryVoltage(2.95).build());
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost phone = new PhoneHost();
        FirmwareManager.getInstance(app).requestUpdates(Collections.singletonList(watch.getModel()));
        runUntil(phone, () -> FirmwareManager.getInstance(app).getFirmware(watch.getModel(), FirmwareManager.MODULE_FIRMWARE, version) != null);
        return phone;
    }

    /** Whether the app holds an open GATT connection to the watch. */
    boolean connected() {
        for (BluetoothGatt gatt : radio.getConnections()) {
            if (shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed()) {
                return true;
            }
        }
        return false;
    }

    /** The preference titled title under group, or null. */
    static Preference preference(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.contentEquals(String.valueOf(p.getTitle()))) {
                return p;
            }
            if (p instanceof PreferenceGroup && preference((PreferenceGroup) p, title) != null) {
                return preference((PreferenceGroup) p, title);
            }
        }
        return null;
    }
}
