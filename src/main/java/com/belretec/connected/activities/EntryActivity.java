/*
 * Startup screen that plays an entry animation while the activity database connects, then opens
 * either the main screen or on-boarding. Two asynchronous events, the animation ending and the
 * database outcome, each set one bit in _startUpFlags through startNextActivityIfFinished, and
 * only the call that completes both bits launches the next screen, so either event may come first.
 * determineNextStep picks the target from the watch info list and collects model numbers for the
 * firmware manager. Where runtime storage permission is needed, the animation waits for the
 * permission result. A process-wide crash handler logs crashes and exits.
 */
package com.belretec.connected.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.BaseDbActivity;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.format.DefaultFormatter;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.R;
import com.belretec.connected.functions.onboarding.OnBoardingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EntryActivity extends BaseDbActivity {

    private static final String LOG_TAG = EntryActivity.class.getSimpleName();
    /**
     * Bit flags combined in _startUpFlags; with both bits set the value is 3, which equals the
     * mask.
     */
    private static final int FLAG_STARTUP_DB_READY = 1;
    private static final int FLAG_STARTUP_ANIMATION_DONE = 1<<1;
    private static final int FLAG_STARTUP_ALL_READY_MASK = FLAG_STARTUP_ANIMATION_DONE|FLAG_STARTUP_DB_READY;

    private enum NextActivity {
        OVERVIEW,
        ON_BOARDING
    }
    /**
     * Set in determineNextStep before the DB-ready flag is raised, so it is non-null whenever both
     * flags are set.
     */
    private NextActivity _nextActivity;
    private int _startUpFlags;
    /**
     * Request code matched in onRequestPermissionsResult to resume startup.
     */
    private static int FILE_PERMISSION_REQ = 42;
    /**
     * Unique model numbers of the known watches, handed to FirmwareManager at launch; empty when
     * no watch info could be read.
     */
    private List<String> _watchModels;

    public EntryActivity() {
        super(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        setTitle(getString(R.string.brand_name));

        // Reset so a recreated activity again waits for both startup events.
        _startUpFlags = 0;

        // Replaces the default handler for every thread in the process; the handler captures the
        // application context, not this activity.
        Thread.setDefaultUncaughtExceptionHandler(createCrashHandler(getApplicationContext()));
    }

    private static Thread.UncaughtExceptionHandler createCrashHandler(final Context appContext) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                logCrashAndExit(appContext, thread, e);
            }
        };
    }

    /**
     * Same crash path as the installed handler, for callers that hold this activity.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        logCrashAndExit(getApplicationContext(), thread, e);
    }

    /**
     * Logs the crash with the thread's class simple name, or an empty string if none is available,
     * then ends the process with status 1, so nothing after this runs in any thread.
     */
    private static void logCrashAndExit(Context appContext, Thread thread, Throwable e) {
        String classname = "";
        if(thread.getClass()!=null && thread.getClass().getSimpleName()!=null)
            classname = thread.getClass().getSimpleName();
        e.printStackTrace();

        LogAppState.LogCrash(appContext, classname);

        System.exit(1);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DefaultFormatter.setDefaultFormattingOptions(this, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_test, false);
        // When permission is still pending, the animation is started from
        // onRequestPermissionsResult instead, so startup does not proceed while the permission
        // dialog is open.
        if(checkFilePermission())
            startAnimations();
    }

    private void startAnimations() {
        AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.entry_screen_animator);
        as.setTarget(findViewById(R.id.appNameLabel));
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                startNextActivityIfFinished(FLAG_STARTUP_ANIMATION_DONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        as.start();
    }


    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview) {
        super.onActivityDatabaseConnected(database, overview);

        TextView t = (TextView) findViewById(R.id.user_name);
        // Null check covers a layout without a user name view.
        if(t!=null) t.setText(overview.getUserId());

        // determine what to do next
        database.getWatchInfos(false, new ActivityDatabase.WatchInfosCallback() {
            @Override
            public void onSuccess(List<WatchInfo> watchInfos) {
                // The DB-ready flag is raised only through determineNextStep, on success and on
                // both failure paths alike.
                determineNextStep(watchInfos);
            }

            @Override
            public void onFailure(String details, int statusCode) {
                Log.e(LOG_TAG, "unable to read watch infos at startup.");
                // A failed read is handled like having no watches, which leads to on-boarding.
                determineNextStep(null);
            }
        });
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String details, int statusCode) {
        Log.i(LOG_TAG, "DB Connection failed, code="+statusCode+" Msg="+details);
        // A failed connection also leads to on-boarding once the animation has ended.
        determineNextStep(null);
    }

    private void determineNextStep(@Nullable List<WatchInfo> activeWatchInfos) {
        TextView t = (TextView) findViewById(R.id.watch_name);
        if(t!=null && activeWatchInfos!=null && activeWatchInfos.size()>0) {
            // we expect just one, in case of multiples we display just one

            WatchInfo wi = activeWatchInfos.get(0);
            String watchName;
            // Name format depends on the build's application ID: a case-insensitive match with
            // this fixed ID gives model name, a space and nickname; any other build gives model
            // number, colon and nickname, e.g. model number 123 and nickname Bob give "123: Bob".
            if(BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected"))
                watchName = wi.getModelName() + " " + wi.getNickName();
            else
                watchName = wi.getModelNumber() + ": " + wi.getNickName();

            t.setText(watchName);
            // Size is in density-independent units so it scales with screen density.
            t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.f);
        }

        // notify firmware manager about our watch models
        _watchModels = new ArrayList<>();
        if(activeWatchInfos!=null) {
            for (WatchInfo w : activeWatchInfos) {
                // Keeps one entry per model number: two watches both with model 123 give a list
                // holding 123 once.
                if (!_watchModels.contains(w.getModelNumber()))
                    _watchModels.add(w.getModelNumber());  // need unique set only
            }
        }

        // A null list and an empty list both lead to on-boarding.
        _nextActivity = (activeWatchInfos!=null && activeWatchInfos.size()>0)
                ? NextActivity.OVERVIEW
                : NextActivity.ON_BOARDING;

        // we are done with the DB disconnect
        getDatabaseConnectionFragment().disconnect();
        // Raising this flag last ensures _nextActivity and _watchModels are set before any launch
        // can happen.
        startNextActivityIfFinished(FLAG_STARTUP_DB_READY);

    }

    private void startNextActivityIfFinished(int flag) {

        // Example: if the animation ends first, flags become 2 and nothing launches; when the DB
        // step later adds 1, flags become 3, equal to the mask, and the launch runs.
        _startUpFlags |= flag;
        if((_startUpFlags & FLAG_STARTUP_ALL_READY_MASK) == FLAG_STARTUP_ALL_READY_MASK) {
            FirmwareManager.getInstance(this).requestUpdates(_watchModels);

            Intent i = null;
            if(NextActivity.OVERVIEW.equals(_nextActivity)) {
                i = new Intent(this, MainActivity.class);
                // NEW_TASK with TASK_ON_HOME starts the target in a task placed over the home
                // screen, so back returns home; finish then removes this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(i);
                finish();
            } else if(NextActivity.ON_BOARDING.equals(_nextActivity)) {
                i = new Intent(this, OnBoardingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(i);
                finish();
            }
        }
    }

    private boolean checkFilePermission() {
        boolean res = true;
        //files dir may  be external only for debug build
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && FeatureManager.getInstance().isFilesDirExternal()) {
            if(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                res = false;
                // Both branches send the same request for write and read access; the rationale
                // branch only shows a toast first.
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // After this message the request is made, so the method still returns false.
                    Toast.makeText(this, "Debug version of app requires access external storage", Toast.LENGTH_LONG ).show();
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, FILE_PERMISSION_REQ); // callback in onRequestPermissionsResult
                }
                else {
                    Log.i(LOG_TAG, "requesting permissions----");
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, FILE_PERMISSION_REQ); // callback in onRequestPermissionsResult
                }
            }
        }
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(LOG_TAG, "--- file permission done"+Arrays.toString(grantResults));
        // The animation starts whatever the grant results are, so a denial still lets startup
        // continue.
        if(requestCode == FILE_PERMISSION_REQ) {
            startAnimations();
        }
    }
}
