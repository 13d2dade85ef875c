/*
 * Keeps the app's home-screen clock widgets drawn from the watch's time-zone settings held in the
 * activity database. The broadcast receivers and the database opener never touch widgets
 * themselves: each turns its event into an action intent sent back to this service, and
 * onHandleIntent dispatches those actions. Widget state is read asynchronously from the database
 * overview into _widgetState, and the database is opened first when it is not connected. A changed
 * state or a forced redraw triggers a full widget update, while clock ticks only partially refresh
 * times, dates and hands from the cached state.
 */
package com.belretec.activity.comm.m372.ui;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.ActivityDatabaseOpener;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.utility.lang.ArrayUtilities;

import java.util.Calendar;
import java.util.Objects;

import timber.log.Timber;

public class AppWidgetUpdateService
    extends Service
{
    //----------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------

    // Messages
    public static final String ACTION_WIDGET_CREATED = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.ACTION_WIDGET_CREATED";
    /**
     * Handling this action stops the service and makes onStartCommand return START_NOT_STICKY, so
     * the system does not restart it.
     */
    public static final String ACTION_WIDGET_DISABLED = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.ACTION_WIDGET_DISABLED";
    public static final String ACTION_WIDGET_ENABLED = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.ACTION_WIDGET_ENABLED";
    /**
     * Sent by ClockTickReceiver for each minute tick and each clock or time-zone change; it leads
     * to a partial widget update.
     */
    public static final String ACTION_TIME_TICK = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.ACTION_TIME_TICK";
    /**
     * Sent by DatabaseChangeReceiver, with the local broadcast it received attached under
     * EXTRA_ORIGINAL_INTENT.
     */
    public static final String ACTION_DB_CHANGED = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.ACTION_DB_CHANGED";
    /**
     * Sent by DBOpener once the database is open, so the service can retry the state read that
     * failed to start earlier.
     */
    public static final String ACTION_DB_OPENED = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.ACTION_DB_OPENED";

    public static final String EXTRA_ORIGINAL_INTENT = "com.belretec.activity.comm.m372.ui.AppWidgetUpdateService.EXTRA_ORIGINAL_INTENT";

    // Misc
    private static final int WATCH_BITMAP_SIZE = 250;

    //----------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------

    private final ClockTickReceiver _clockTickReceiver = new ClockTickReceiver();
    /**
     * Listens on the app-local broadcast manager rather than system-wide, and only forwards what
     * it gets back into this service.
     */
    private final DatabaseChangeReceiver _dbChangeReceiver = new DatabaseChangeReceiver();

    /**
     * Last state read from the database overview; it is null until the first asynchronous read
     * completes and is replaced on every read.
     */
    private M329WidgetState _widgetState;

    //----------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Register broadcast receiver for updates
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, which is why the
        // filter is registered here; the set and zone-change actions let manual clock changes show
        // without waiting for the next minute.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(_clockTickReceiver, filter);
        
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // The action string must match the one the data layer broadcasts on its local broadcast
        // manager.
        lbm.registerReceiver(_dbChangeReceiver, new IntentFilter("com.belretec.activity.data.ACTION_CHANGED"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Timber.i("onDestroy");
        
        // Unregister broadcast receivers for updates
        unregisterReceiver(_clockTickReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_dbChangeReceiver);
    }
    
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Sticky by default, so the system restarts the service after killing it; the restart
        // arrives with a null intent, handled below by reloading the widget state.
        int result = Service.START_STICKY;

        if(intent != null)
        {
            // Only ACTION_WIDGET_DISABLED makes onHandleIntent return false, turning the result
            // into START_NOT_STICKY after stopSelf.
            if(onHandleIntent(intent) == false)
                result = START_NOT_STICKY;
        }
        else
        {
            // We've lost state somehow; reacquire it
            if(initiateStateUpdate(true) == false)
            {
                // initiateStateUpdate returns false when the database is not connected; the opener
                // then reports back with ACTION_DB_OPENED, which retries the read with a forced
                // redraw.
                initiateDbOpen();
            }
        }

        return result;
    }

    /**
     * @param intent intent
     * @return True if the Service should continue trying to update, false otherwise
     */
    protected boolean onHandleIntent(Intent intent)
    {
        // Actions that match no branch change nothing and leave the result true.
        boolean stayRunning = true;

        Timber.i("onHandleIntent, action=%s", intent.getAction());

        if(ACTION_WIDGET_CREATED.equals(intent.getAction())) {
            // Full update of all widgets
            handleUpdateWidgets(true);
        }
        else if(ACTION_WIDGET_DISABLED.equals(intent.getAction())) {
            // Shut down everything
            stopSelf();
            stayRunning = false;
        }
        else if(ACTION_TIME_TICK.equals(intent.getAction())) {
            // Partial update
            handleUpdateWidgets(false);
        }
        else if(ACTION_DB_CHANGED.equals(intent.getAction())) {
            // The attached intent is the broadcast the data layer sent; its extras list which data
            // types changed.
            Intent originalIntent = intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
            handleDbChanged(originalIntent);
        }
        else if(ACTION_DB_OPENED.equals(intent.getAction())) {
            handleDbOpened();
        }

        return(stayRunning);
    }

    private void handleDbChanged(Intent updateIntent)
    {
        // Intent extras are unparcelled on first access, so the class loader that can resolve the
        // data layer's Parcelable types such as CanonicalTime must be set before any extra is
        // read.
        updateIntent.setExtrasClassLoader(CanonicalTime.class.getClassLoader());
        String[] types = updateIntent.getStringArrayExtra("com.belretec.activity.data.UPDATE_TYPES");

        // Only a WatchParameters change is acted on; the redraw flag is false, so widgets are
        // redrawn only if the freshly extracted state differs from the cached one.
        if(ArrayUtilities.contains(types, WatchParameters.class.getName())) {
            if(initiateStateUpdate(false) == false) {
                initiateDbOpen();
            }
        }
    }

    /**
     * Updates all rendered widgets.
     * @param redraw Force redraw of all widgets.
     */
    private boolean handleUpdateWidgets(boolean redraw)
    {
        boolean updated = false;
        AppWidgetManager awm = AppWidgetManager.getInstance(this);
        // Instances of both provider classes are collected, so both widget variants receive the
        // same views.
        int[] widgetIDs = getWidgetIds(awm);

        // With no widgets placed, nothing is read or drawn and false is returned.
        if(widgetIDs.length > 0)
        {
            M329WidgetState widgetState = getWidgetState();

            if(widgetState != null)
            {
                updateWidgets(awm, widgetIDs, widgetState, redraw);
                updated = true;
            }
            else
            {
                // With no cached state the drawing is left to the asynchronous read, which does a
                // full update itself; false is returned because nothing was drawn now.
                if(initiateStateUpdate(redraw) == false) {
                    initiateDbOpen();
                }
            }
        }

        return(updated);
    }

    /**
     * Starts an asynchronous read of the overview and returns true only when the database was
     * already connected; false means nothing was started and the caller must open the database.
     * The redraw flag is captured for the callback, which draws only if the state changed or
     * redraw was asked for.
     */
    private boolean initiateStateUpdate(final boolean redraw)
    {
        boolean started = false;
        ActivityDatabaseManager manager = ActivityDatabaseManager.getInstance();
        ActivityDatabase activityDatabase;

        activityDatabase = manager.getActivityDatabase();
        if(activityDatabase != null && activityDatabase.isConnected())
        {
            activityDatabase.getDataObject(ActivityDataOverview.class, new ActivityDatabase.TypedDataObjectCallback<ActivityDataOverview>()
            {
                @Override
                public void onCompleted(ActivityDataOverview result)
                {
                    boolean sthChanged = extractWidgetState(result);
                    if(sthChanged || redraw)
                    {
                        AppWidgetManager awm = AppWidgetManager.getInstance(AppWidgetUpdateService.this);
                        int[] widgetIDs = getWidgetIds(awm);
                        // Always a full update here, even when the request began as a tick,
                        // because a new state may change the model and zone names that partial
                        // updates leave out.
                        updateWidgets(awm, widgetIDs, getWidgetState(), true);
                    }
                }

                @Override
                public void onFailure(String msg, int errorCode)
                {
                    // A failed read only logs; the cached state is left unchanged.
                    Timber.e("Error reading overview from DB, msg=%s, code=%d", msg, errorCode);
                }
            });
            started = true;
        }

        return(started);
    }

    /**
     * Opens the activity database, so an update of the widget state may be performed.
     * A message will be sent to this service once the DB has been opened.
     */
    private void initiateDbOpen()
    {
        Timber.i("--------------- initiate db open");

        // The opener holds the application context rather than the service and answers through a
        // new ACTION_DB_OPENED intent to this service.
        DBOpener opener = new DBOpener(this);
        opener.start();
    }

    private void handleDbOpened()
    {
        // Forces a full redraw because the widgets may not yet have been drawn with any state.
        if(initiateStateUpdate(true) == false)
        {
            Timber.e("DB not open after DB opener completion");
        }
    }

    private boolean extractWidgetState(ActivityDataOverview ov)
    {
        // The comparison relies on M329WidgetState's equals; Objects.equals also treats two nulls
        // as equal, so a null state following a null state counts as unchanged.
        M329WidgetState newState = M329WidgetState.createFromOverview(ov);
        boolean hasChanged = !Objects.equals(newState, _widgetState);
        _widgetState = newState;
        return hasChanged;
    }

    @Nullable
    private M329WidgetState getWidgetState()
    {
        M329WidgetState state = null;

        if(_widgetState != null)
            state = _widgetState;

        return(state);
    }

    private int[] getWidgetIds(AppWidgetManager awm)
    {
        // Each provider class has its own set of IDs; concatenating them lets a single RemoteViews
        // update reach both.
        int[] widget1Ids = awm.getAppWidgetIds(new ComponentName(this, M329AppWidgetProvider.class));
        int[] widget2Ids = awm.getAppWidgetIds(new ComponentName(this, M329AppWidgetProvider2.class));
        return ArrayUtilities.concat(widget1Ids, widget2Ids);
    }

    private void updateWidgets(AppWidgetManager awm, int[] widgetIDs, M329WidgetState widgetState, boolean isFullUpdate)
    {
        // A null state draws nothing. A full update replaces each widget's whole layout, while a
        // partial update merges the given views into what the widget already shows, which is why
        // getRemoteViews can leave fields out on partial updates.
        if(widgetState != null)
        {
            RemoteViews views = getRemoteViews(widgetState, isFullUpdate);
            if(isFullUpdate)
                awm.updateAppWidget(widgetIDs, views);
            else
                awm.partiallyUpdateAppWidget(widgetIDs, views);
        }
    }

    @NonNull
    private RemoteViews getRemoteViews(M329WidgetState widgetState, boolean fullUpdate)
    {
        // One timestamp is shared by all three dials so they show the same instant, each in its
        // own zone.
        long currentTime = System.currentTimeMillis();
        Formatter formatter = FormatManager.getInstance().getFormatter(this, false);
        CanonicalTime time;
        DisplayTimeZone zoneTx;

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout_m329_large);

        // Without usable data the dial layout is hidden and the unsupported-model message is shown
        // in its place.
        if(!widgetState.isDataAvailable())
        {
            views.setTextViewText(R.id.modelName, widgetState.getModelName());
            views.setViewVisibility(R.id.timeZonesLayout, View.INVISIBLE);
            views.setViewVisibility(R.id.unsupportedModelMessage, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.timeZonesLayout, getAppPendingIntent());
        }
        else
        {
            // Model name, zone names and the click intent do not change between ticks, so they are
            // set only on full updates; partial updates keep the values the widget already has.
            if(fullUpdate)
            {
                // Set model name
                views.setTextViewText(R.id.modelName, widgetState.getModelName());
                views.setOnClickPendingIntent(R.id.timeZonesLayout, getAppPendingIntent());
            }

            // Update main dial
            zoneTx = widgetState.getTimeZone(M329WidgetState.MAIN_ZONE);
            if(zoneTx != null)
            {
                time = CanonicalTime.createInstance(currentTime, zoneTx.getTimeZone());
                if(fullUpdate)
                    views.setTextViewText(R.id.mainDialZoneName, zoneTx.getDisplayName());
                views.setTextViewText(R.id.mainDialTime, formatter.timeOfDay(time));
                views.setTextViewText(R.id.mainDialDate, formatter.dateMonthDay(time.getDate()));
                Calendar cal = time.getCalendar();

                // The hour hand uses the 12-hour angle, e.g. 3:30 gives 360 × 3.5 / 12 = 105
                // degrees, and the minute hand 30/60 of a turn, 180 degrees.
                views.setImageViewBitmap(R.id.mainDialImage,
                    createComposite(R.drawable.m329_widget_main_dial_bitmap,
                        R.drawable.m329_hour_hand_bitmap, hourDegrees(cal, false),
                        R.drawable.m329_minute_hand_bitmap, minuteDegrees(cal)));
            }

            // Update sub-dial
            zoneTx = widgetState.getTimeZone(M329WidgetState.SUB_DIAL_ZONE);
            if(zoneTx != null)
            {
                time = CanonicalTime.createInstance(currentTime, zoneTx.getTimeZone());
                if(fullUpdate)
                    views.setTextViewText(R.id.subDialZoneName, zoneTx.getDisplayName());
                views.setTextViewText(R.id.subDialTime, formatter.timeOfDay(time));
                views.setTextViewText(R.id.subDialDate, formatter.dateMonthDay(time.getDate()));
                Calendar cal = time.getCalendar();

                // The sub-dial hand turns once per 24 hours: 15:30 gives 360 × 15.5 / 24 = 232.5
                // degrees.
                views.setImageViewBitmap(R.id.subDialImage,
                    createComposite(R.drawable.m329_widget_sub_dial_bitmap,
                        R.drawable.m329_sub_dial_hand_bitmap, hourDegrees(cal, true)));
            }

            // Update second dial
            zoneTx = widgetState.getTimeZone(M329WidgetState.SECONDS_ZONE);
            if(zoneTx != null)
            {
                time = CanonicalTime.createInstance(currentTime, zoneTx.getTimeZone());
                if(fullUpdate)
                    views.setTextViewText(R.id.secondDialZoneName, zoneTx.getDisplayName());
                views.setTextViewText(R.id.secondDialTime, formatter.timeOfDay(time));
                views.setTextViewText(R.id.secondDialDate, formatter.dateMonthDay(time.getDate()));
                Calendar cal = time.getCalendar();

                // This dial's hand is rotated by the same 24-hour angle as the sub-dial.
                views.setImageViewBitmap(R.id.secondDialImage,
                    createComposite(R.drawable.m329_widget_main_dial_sec_bitmap,
                        R.drawable.m329_second_hand_bitmap, hourDegrees(cal, true)));
                // Visibility is set on every update, partial ones included, so the layout follows
                // the zone appearing or disappearing.
                views.setViewVisibility(R.id.secondDialLayout, View.VISIBLE);
            }
            else {
                views.setViewVisibility(R.id.secondDialLayout, View.GONE);
            }
        }

        return(views);
    }

    private PendingIntent getAppPendingIntent()
    {
        Intent i = new Intent();
        // Targets the entry activity by class name within this context's package, launched with
        // ACTION_MAIN.
        i.setClassName(this, "com.belretec.connected.activities.EntryActivity").setAction(Intent.ACTION_MAIN);
        // Request code 0 and no flags, so repeated calls for this same intent yield the same
        // PendingIntent.
        return PendingIntent.getActivity(this, 0, i, 0);
    }

    private float hourDegrees(Calendar cal, boolean is24Hr)
    {
        // HOUR runs 0–11 and HOUR_OF_DAY 0–23; adding minutes/60 moves the hand between hours,
        // e.g. 9:45 on a 12-hour dial gives 360 × 9.75 / 12 = 292.5 degrees.
        float hr = cal.get(is24Hr ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        return(360.0f * (hr + ((float)cal.get(Calendar.MINUTE) / 60.0f)) / (is24Hr ? 24 : 12));
    }

    private float minuteDegrees(Calendar cal)
    {
        // 45 minutes gives 360 × 0.75 = 270 degrees; seconds are ignored, so the hand moves in
        // whole-minute steps.
        return(360.0f * ((float)cal.get(Calendar.MINUTE) / 60.0f));
    }

    private Bitmap createComposite(@DrawableRes int bkgdID, @DrawableRes int fgnd1ID, float fgnd1Rot)
    {
        // Passing 0 as the second resource ID means no second hand layer is decoded or drawn.
        return createComposite(bkgdID, fgnd1ID, fgnd1Rot, 0, 0.0f);
    }

    private Bitmap createComposite(@DrawableRes int bkgdID, @DrawableRes int fgnd1ID, float fgnd1Rot,
            @DrawableRes int fgnd2ID, float fgnd2Rot)
    {
        Bitmap compositeIm;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Get bitmap dimensions, determine scale factor
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeResource(getResources(), bkgdID, opts);

        // The sample size is computed from the background alone and reused for the hands, so all
        // layers shrink by the same factor and keep their relative sizes.
        opts.inSampleSize = calculateInSampleSize(opts, WATCH_BITMAP_SIZE, WATCH_BITMAP_SIZE);
        opts.inJustDecodeBounds = false;

        // Decode bitmaps
        Bitmap bkgd = BitmapFactory.decodeResource(getResources(), bkgdID, opts);
        Bitmap fgnd1 = BitmapFactory.decodeResource(getResources(), fgnd1ID, opts);
        Bitmap fgnd2 = null;
        if(fgnd2ID != 0)
            fgnd2 = BitmapFactory.decodeResource(getResources(), fgnd2ID, opts);

        int compositeHeight, compositeWidth;

        // The composite takes the decoded background's size and pixel config.
        compositeHeight = bkgd.getHeight();
        compositeWidth = bkgd.getWidth();

        compositeIm = Bitmap.createBitmap(compositeWidth, compositeHeight, bkgd.getConfig());

        Canvas canvas = new Canvas(compositeIm);
        Matrix matrix = new Matrix();

        canvas.drawBitmap(bkgd, matrix, null);

        // Hands are drawn from the canvas origin and rotated about the background's centre.
        matrix.setRotate(fgnd1Rot, compositeWidth / 2, compositeHeight / 2);
        canvas.drawBitmap(fgnd1, matrix, null);

        if(fgnd2 != null)
        {
            matrix.setRotate(fgnd2Rot, compositeWidth / 2, compositeHeight / 2);
            canvas.drawBitmap(fgnd2, matrix, null);
        }

        return(compositeIm);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images no larger than the requested size in either direction decode at full size.
        if(height > reqHeight || width > reqWidth)
        {
            // E.g. 1000×1000 with 250 requested: both halves are 500; 500/1 and 500/2 are at least
            // 250, so the size goes 1→2→4, then 500/4 = 125 stops the loop, and 4 decodes the
            // image at 250×250.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    //----------------------------------------------------------------------
    // Nested types
    //----------------------------------------------------------------------

    private static final class ClockTickReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Holds no service reference; it re-enters the service through startService so the
            // update runs in onHandleIntent.
            Intent tickUpdate = new Intent(context, AppWidgetUpdateService.class);
            tickUpdate.setAction(ACTION_TIME_TICK);

            context.startService(tickUpdate);
        }
    }

    private static final class DatabaseChangeReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intent from LocalBroadcastManager
            Timber.e("DB Changed");
            Intent dbChange = new Intent(context, AppWidgetUpdateService.class);
            // The received intent is carried whole so handleDbChanged can read its update types.
            dbChange.setAction(ACTION_DB_CHANGED).putExtra(EXTRA_ORIGINAL_INTENT, intent);
            context.startService(dbChange);
        }
    }

    private static final class DBOpener
        extends ActivityDatabaseOpener
    {
        private final Context _applicationContext;

        DBOpener(Context context)
        {
            super();
            // The application context keeps the opener from holding the service itself while the
            // open is in progress.
            _applicationContext = context.getApplicationContext();
        }

        @Override
        protected void onDatabaseOpened(ActivityDatabase db)
        {
            Intent intent = new Intent(_applicationContext, AppWidgetUpdateService.class);
            intent.setAction(ACTION_DB_OPENED);
            // startService recreates the service if it stopped while the database was opening.
            _applicationContext.startService(intent);
        }

        @Override
        protected void onOpenFailed(String message, int errorCode)
        {
            // A failed open only logs and sends no ACTION_DB_OPENED, so the widgets keep what they
            // last showed.
            Timber.e("Database open failed, msg=%s, code=%d", message, errorCode);
        }
    }
}
