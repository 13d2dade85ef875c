package com.belretec.connected;

import android.os.Looper;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.time.CanonicalTime;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's database as a test reads and fills it, through the app's own asynchronous API, with
 * the main looper run (without moving the clock) until each answer arrives.
 */
public final class AppDatabaseAccess {
    private AppDatabaseAccess() {
    }

    public static ActivityDatabase open() {
        AtomicReference<Object> opened = new AtomicReference<>();
        ActivityDatabaseManager.getInstance().getDatabaseAsync(new ActivityDatabaseManager.OpenDatabaseCallback() {
            @Override
            public void onSuccess(ActivityDatabase db) {
                opened.set(db);
            }

            @Override
            public void onFailure(String msg, int errorRes) {
                opened.set(msg);
            }
        });
        Object result = await(opened);
        assertTrue("database opened: " + result, result instanceof ActivityDatabase);
        return (ActivityDatabase) result;
    }

    /**
     * The database with nothing in it. The database manager is a process-wide singleton, so what
     * an earlier test in this JVM stored is still there: cleared as the app clears it.
     */
    public static ActivityDatabase openEmpty() {
        ActivityDatabase db = open();
        AtomicReference<Object> deleted = new AtomicReference<>();
        db.deleteData(ActivityDatabase.DeleteExtent.ACTIVITY, new ActivityDatabase.DeleteDataCallback() {
            @Override
            public void onDataDeleted(ActivityDatabase.DeleteExtent extent) {
                deleted.set(extent);
            }

            @Override
            public void onDeleteFailed(String message, int code) {
                deleted.set(message);
            }
        });
        Object result = await(deleted);
        assertTrue("database cleared: " + result, result == ActivityDatabase.DeleteExtent.ACTIVITY);
        return db;
    }

    /** Stores the object, replacing one with the same id. */
    public static void put(ActivityDatabase db, ActivityDataObject ado) {
        AtomicReference<Object> put = new AtomicReference<>();
        db.putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject stored) {
                put.set(stored == null ? "stored" : stored);
            }

            @Override
            public void onFailure(String details) {
                put.set(new IllegalStateException(details));
            }
        });
        Object result = await(put);
        assertTrue("stored " + ado.getClass().getSimpleName() + ": " + result, result != null && !(result instanceof Exception));
    }

    /** An active watch of this model, registered as onboarding leaves it. */
    public static WatchInfo registerWatch(ActivityDatabase db, String model, String name, String mac) {
        WatchInfo watch = new WatchInfo.Builder().setActive(true)
                .setModelNumber(model)
                .setModelName(model)
                .setWatchName(name)
                .setMacAddress(mac)
                .setNickName("My watch")
                .setTimeFirstPaired(CanonicalTime.createFromNow())
                .build();
        put(db, watch);
        return watch;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ActivityDataObject> List<T> list(ActivityDatabase db, Class<T> type) {
        AtomicReference<Object> found = new AtomicReference<>();
        db.getTypedDataObjectsList(type, 0, new ActivityDatabase.TypedDataObjectListCallback<T>() {
            @Override
            public void onCompleted(List<T> list) {
                found.set(list);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                found.set(details);
            }
        });
        Object result = await(found);
        assertTrue("query " + type.getSimpleName() + ": " + result, result instanceof List);
        return (List<T>) result;
    }

    /** Runs the main looper until the value is set (30 s at most); returns it, or null. */
    public static Object await(AtomicReference<Object> value) {
        return waitFor(value::get);
    }

    /** Runs the main looper until the check returns non-null (30 s at most); returns that, or null. */
    public static <T> T waitFor(Callable<T> check) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result;
            try {
                result = check.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (result != null || System.currentTimeMillis() > end) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
