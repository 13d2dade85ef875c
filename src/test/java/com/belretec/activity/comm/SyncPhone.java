package com.belretec.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with the app and a watch registered as onboarding leaves it (the watch parameters saved
 * when the watch was picked, the watch info and metadata of its first sync), and the user's sync
 * from the main screen.
 */
public final class SyncPhone {
    public final PhoneHost host = new PhoneHost();
    public final ActivityDatabase db;
    private final String _model;
    private final String _name;
    private final String _address;

    /** A phone with an M053 registered, named TDLS-53A2B3, and its default watch parameters. */
    public static SyncPhone withM053() throws Exception {
        return new SyncPhone("M053", "TDLS-53A2B3", "58:FC:DB:53:A2:B3", null);
    }

    /**
     * Registers the watch in the app's database, with the given watch parameters or, for null,
     * the model's defaults.
     */
    public SyncPhone(String model, String name, String address, WatchParameters parameters) throws Exception {
        _model = model;
        _name = name;
        _address = address;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        db = openDatabase();
        WatchParameters defaults = parameters != null ? parameters : FeatureManager.getInstance().getModelProvider(model)
                .getDefaultWatchParameters(RuntimeEnvironment.getApplication(), name);
        put(new WatchParameters.Builder(defaults).setModelNumber(model).setWatchName(name).build());
        WatchInfo info = new WatchInfo.Builder()
                .setModelNumber(model)
                .setWatchName(name)
                .setMacAddress(address)
                .setNickName(name)
                .setModelName(model)
                .setFirmwareVersion(model + "-F100")
                .setEarliestSyncDate(CanonicalDate.fromToday().offsetDays(-30))
                .setTimeFirstPaired(CanonicalTime.createFromNow())
                .setTimeUpdated(CanonicalTime.createFromNow())
                .setActive(true)
                .setPairingComplete(true)
                .build();
        put(info);
        // The first sync, at the end of onboarding ten days ago.
        CanonicalTime firstSync = CanonicalTime.createFromNow().addOffset(-10L * 24 * 3600 * 1000);
        put(new SynchronizationMetadata.Builder()
                .setDeviceId(info.getDeviceId())
                .setSyncTime(firstSync)
                .setWatchSyncTime(firstSync)
                .setTimeStamp(firstSync.getTime())
                .setEarliestSyncDate(CanonicalDate.fromToday().offsetDays(-30))
                .setFirstDateImported(firstSync.getDate())
                .setLastDateImported(firstSync.getDate())
                .setFirmwareVersion(model + "-F100")
                .setBatteryVoltage(2.9)
                .setObjectsStored(0)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED)
                .setStatus("OK")
                .build());
    }

    /** A stand-in watch of this phone's model, name and address. */
    public StandInWatch newWatch() {
        return new StandInWatch(_model, _address, _name, 0x100001234L, _model + "F100");
    }

    /** Launches the app, which opens the main screen as a watch is registered. */
    public Activity openMainScreen() {
        Activity main = host.launch();
        assertTrue("main screen not showing: " + main, main instanceof MainActivity);
        return main;
    }

    /**
     * Taps the main screen's sync button, answers the settings question with the button of that
     * text ("Keep app settings" or "Keep watch settings"), and runs the phone with the watch until
     * done holds.
     */
    public void syncFromMainScreen(Activity main, String choice, WatchRadio radio, BooleanSupplier done) throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        Fragment dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            host.runServices();
            dialog = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("SYNC_SETTINGS_DIALOG");
        }
        assertTrue("no settings question after tapping sync", dialog != null && dialog.getView() != null);
        button(dialog.getView(), choice).performClick();
        runWithWatch(radio, done);
    }

    /**
     * Runs the phone with the watch advertising while the app has no connection to it, until done
     * holds, asked every second of the app's time, at most a minute.
     */
    public void runWithWatch(WatchRadio radio, BooleanSupplier done) throws InterruptedException {
        for (int round = 1; round <= 600 && (round % 10 != 0 || !done.getAsBoolean()); round++) {
            if (radio.getConnections().isEmpty()) {
                radio.advertise();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            host.runServices();
            Thread.sleep(5);
        }
    }

    private static View button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stored objects of that class. */
    public <T extends ActivityDataObject> List<T> list(Class<T> cls) throws InterruptedException {
        final List<T> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        db.getTypedDataObjectsList(cls, 0, new ActivityDatabase.TypedDataObjectListCallback<T>() {
            @Override
            public void onCompleted(List<T> list) {
                result.addAll(list);
                done[0] = true;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                done[0] = true;
            }
        });
        waitFor(done);
        return result;
    }

    /** The stored daily activity. */
    public List<MeasuredDailyActivity> days() throws InterruptedException {
        final List<MeasuredDailyActivity> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        db.getMeasuredDailyActivity(null, null, null, new ActivityDatabase.MeasuredDailyActivityCallback() {
            @Override
            public void onSuccess(List<MeasuredDailyActivity> list) {
                result.addAll(list);
                done[0] = true;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                done[0] = true;
            }
        });
        waitFor(done);
        return result;
    }

    public void put(ActivityDataObject ado) throws InterruptedException {
        final boolean[] done = new boolean[1];
        db.putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject stored) {
                done[0] = true;
            }

            @Override
            public void onFailure(String details) {
                throw new IllegalStateException(details);
            }
        });
        waitFor(done);
    }

    private ActivityDatabase openDatabase() throws InterruptedException {
        final ActivityDatabase[] opened = new ActivityDatabase[1];
        final boolean[] done = new boolean[1];
        ActivityDatabaseManager.getInstance().getDatabaseAsync(new ActivityDatabaseManager.OpenDatabaseCallback() {
            @Override
            public void onSuccess(ActivityDatabase database) {
                opened[0] = database;
                done[0] = true;
            }

            @Override
            public void onFailure(String msg, int errorRes) {
                throw new IllegalStateException(msg);
            }
        });
        waitFor(done);
        return opened[0];
    }

    /** Runs the main looper and the app's threads until done[0], at most ten seconds. */
    public void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            host.runServices();
            Thread.sleep(5);
        }
        assertTrue("timed out", done[0]);
    }
}
