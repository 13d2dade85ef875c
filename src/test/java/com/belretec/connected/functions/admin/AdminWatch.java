package com.belretec.connected.functions.admin;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.belretec.connected.PhoneHost;
import com.belretec.connected.RegisteredWatch;

import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.robolectric.Shadows.shadowOf;

/**
 * A registered watch of one model and its stand-in on the air, holding the M372 file set (the M3xx
 * models share its settings layout), for the admin functions that talk to the watch.
 */
final class AdminWatch {
    final RegisteredWatch registered;
    final StandInWatch watch;
    final WatchRadio radio;

    AdminWatch(String model) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        registered = RegisteredWatch.register(model);
        watch = new StandInWatch(model, registered.info.getMacAddress().toString(), registered.info.getWatchName(),
                0x328001234L, model + "F112", model + "A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        radio = new WatchRadio(watch);
    }

    /**
     * Runs the phone with the watch advertising until it is connected, then until done holds,
     * asked every second of the app's time, for at most two minutes of it.
     */
    void runUntil(PhoneHost phone, BooleanSupplier done) {
        for (int round = 1; round <= 1200 && (round % 10 != 0 || !done.getAsBoolean()); round++) {
            if (radio.getConnections().isEmpty()) {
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
}
