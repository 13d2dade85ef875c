/*
 * Stores four days of epochs and a processed sync record beside the registered watch's data, opens
 * the sleep event detail from the main screen, and opens the editor from the menu. It drags the
 * selected event's start handle with synthetic touch events and saves, then checks the database:
 * the same number of events, with an edited one replacing the old. handleX and epochWidth read
 * SleepEditView's private state through reflection to find where the handle is drawn and how wide
 * one epoch is.
 */
package com.belretec.connected.functions;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.SleepEditView;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;
import com.belretec.connected.functions.browse.SleepEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep event detail opens the editor; dragging the event's start handle 30 minutes
 * earlier and saving replaces the event with an edited one in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepEditTest {
    /**
     * 720 epochs of 120000 make 86,400,000, the milliseconds in a day, so each day's array runs
     * from midnight to midnight.
     */
    private static final long EPOCH = 120000;

    @Test
    public void dragStartHandleAndSaveStoresEditedEvent() throws Exception {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        // What a sync leaves beside the events: the day's epochs and the sync record.
        CanonicalDate today = CanonicalDate.fromToday();
        // d runs from -3 to 0: today and the three days before it.
        for (int d = -3; d <= 0; d++) {
            byte[] epochs = new byte[720];
            for (int i = 0; i < epochs.length; i++) {
                // Each 30-epoch cycle is 20 epochs of 0 then 10 of 12: indexes 0 to 19 are 0 and
                // 20 to 29 are 12.
                epochs[i] = (byte) (i % 30 < 20 ? 0 : 12);
            }
            CanonicalDate date = today.offsetDays(d);
            RegisteredWatch.put(watch.db, new DailyActigraphyData.Builder().setDate(date)
                    .setStartTime(CanonicalTime.createInstance(date.getLocalMidnight(), java.util.TimeZone.getDefault()))
                    .setSynchronizationId("S1").setEpochInterval(EPOCH).setEpochs(epochs).build());
        }
        // The sync record carries this watch's device id, status OK and state PROCESSED.
        RegisteredWatch.put(watch.db, new SynchronizationMetadata.Builder().setDeviceId(watch.info.getDeviceId())
                .setSyncTime(CanonicalTime.createFromNow()).setStatus(SynchronizationMetadata.STATUS_OK)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED).setTimeStamp(System.currentTimeMillis()).build());

        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        main.findViewById(R.id.performanceViewSleepTime).findViewById(R.id.expand_button).performClick();
        phone.settle();
        Screen.click(main.findViewById(R.id.tabs), "Event");
        phone.settle();
        Screen.click(main.findViewById(R.id.adoRecyclerView), "6.5 h");
        phone.settle();
        // Events are read before the edit so their count can be compared after saving.
        List<SleepEvent> before = watch.sleepEvents();
        shadowOf(main).clickMenuItem(R.id.action_edit);
        // settle returns the activity then showing, here the editor opened by the menu item.
        Activity editor = phone.settle();
        assertTrue(String.valueOf(editor), editor instanceof SleepEditActivity);

        SleepEditView view = (SleepEditView) editor.findViewById(R.id.sleepEdit);
        assertTrue("editor shows its event", view.getInputEvents().size() > 0);
        SleepEvent edited = view.getInputEvents().get(0);
        float x = handleX(view, "_starts");
        float y = view.getHeight() / 2f;
        // 15 epochs of two minutes each make the 30 minutes checked against the stored start time.
        float dx = 15 * epochWidth(view);
        long t = SystemClock.uptimeMillis();
        // Down on the handle, moves to half and then the full distance 50 ms apart, and up at the
        // end make one continuous drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - dx, y, 0));

        editor.findViewById(R.id.save).performClick();
        // The lambda gives null until the editor is finishing, so the result is non-null only once
        // saving has closed the editor.
        assertTrue("editor closed", AppDatabaseAccess.waitFor(() -> editor.isFinishing() ? Boolean.TRUE : null) != null);
        phone.settle();

        List<SleepEvent> after = watch.sleepEvents();
        // An equal count means the edit replaced one event rather than adding one.
        assertEquals(after.toString(), before.size(), after.size());
        SleepEvent stored = null;
        for (SleepEvent e : after) {
            assertTrue("old event replaced: " + after, !e.getGlobalId().equals(edited.getGlobalId()));
            // The stored event points back at the edited one through its original event id.
            if (edited.getGlobalId().equals(e.getOriginalEventId())) {
                stored = e;
            }
        }
        assertTrue("edited event stored: " + after, stored != null);
        assertEquals(SleepEvent.Source.EDITOR, stored.getSource());
        // 15 epochs of 120000 ms are 1,800,000 ms, that is 30 * 60000, so only the start moved,
        // and it moved earlier.
        assertEquals(edited.getStartTime().getTime() - 30 * 60000L, stored.getStartTime().getTime());
        assertEquals(edited.getEndTime().getTime(), stored.getEndTime().getTime());
    }

    /** Where the user sees the selected event's handle: the x of its epoch boundary. */
    private static float handleX(SleepEditView view, String handle) throws Exception {
        // _selected indexes the selected event; the handle array holds each event's epoch index
        // for that handle.
        int selected = (Integer) field(view, "_selected");
        Method indexToX = SleepEditView.class.getDeclaredMethod("indexToX", int.class);
        indexToX.setAccessible(true);
        // indexToX maps that epoch index to the view's x coordinate.
        return (Float) indexToX.invoke(view, ((int[]) field(view, handle))[selected]);
    }

    private static float epochWidth(SleepEditView view) throws Exception {
        Method indexToX = SleepEditView.class.getDeclaredMethod("indexToX", int.class);
        indexToX.setAccessible(true);
        // One epoch's width is the x distance from index 0 to index 1.
        return (Float) indexToX.invoke(view, 1) - (Float) indexToX.invoke(view, 0);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        return f.get(o);
    }
}
