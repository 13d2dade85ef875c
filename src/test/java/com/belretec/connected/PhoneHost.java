package com.belretec.connected;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part around the app under Robolectric: Bluetooth and location on, the app's
 * permissions granted, and the activities the app starts launched in turn as the system would.
 */
public final class PhoneHost {
    private final List<ActivityController<? extends Activity>> _controllers = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> _services = new HashMap<>();
    private final Map<String, Intent> _bound = new HashMap<>();
    private final Map<String, Boolean> _boundState = new HashMap<>();
    private final Map<String, Boolean> _rebind = new HashMap<>();
    private int _startId;
    private boolean _settled;

    public PhoneHost() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Launches the app's LAUNCHER activity as a home screen would, and waits until it settles. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that intent names, then each activity the app starts in turn. */
    public Activity start(Intent intent) {
        startOne(intent);
        return settle();
    }

    /**
     * Runs the main looper, with the app's background threads, until nothing new has been started
     * for 20 rounds (3 s of real time for the background threads of a busy machine); returns the
     * activity showing.
     */
    public Activity settle() {
        int quietRounds = 0;
        for (int round = 0; round < 200 && quietRounds < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            runServices();
            Intent next = null;
            for (ActivityController<? extends Activity> c : new ArrayList<>(_controllers)) {
                Intent started = shadowOf(c.get()).getNextStartedActivity();
                if (started != null) {
                    next = started;
                }
            }
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                startOne(next);
                quietRounds = 0;
            } else {
                quietRounds++;
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        _settled = true;
        updateBindings();
        return showing();
    }

    /**
     * Plays the system's part for the services the app starts: each is created once, offers its
     * binder to later binds, and gets every start command sent to it; once the app has settled,
     * bound services hear of their clients too.
     */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = _services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                _services.put(name, controller);
                IBinder binder = controller.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
                    _bound.put(name, intent);
                }
            }
            // Robolectric lists bindService's intents among the started ones too; the app's binds
            // carry no action and no extras, and a bind creates the service without a start command.
            if (intent.getAction() != null || intent.getExtras() != null) {
                controller.withIntent(intent).startCommand(0, ++_startId);
            }
        }
        if (_settled) {
            updateBindings();
        }
    }

    /**
     * Tells each bindable service when its last client has unbound, or a client binds again, as the
     * system does; from the time the app first settles, when the screens have bound what they bind.
     */
    private void updateBindings() {
        Application app = RuntimeEnvironment.getApplication();
        boolean clientsBound = !shadowOf(app).getBoundServiceConnections().isEmpty();
        for (Map.Entry<String, Intent> e : _bound.entrySet()) {
            Service service = _services.get(e.getKey()).get();
            boolean bound = Boolean.TRUE.equals(_boundState.get(e.getKey())) || !_boundState.containsKey(e.getKey());
            if (bound && !clientsBound) {
                _rebind.put(e.getKey(), service.onUnbind(e.getValue()));
                _boundState.put(e.getKey(), false);
            } else if (!bound && clientsBound) {
                if (Boolean.TRUE.equals(_rebind.get(e.getKey()))) {
                    service.onRebind(e.getValue());
                }
                _boundState.put(e.getKey(), true);
            }
        }
    }

    /** The running service of class cls, or null when the app has not started it. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = _services.get(cls.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Plays Play services' account chooser, its own screen: when the newest request a started for a
     * result is the sign-in request, the user picks the account and taps OK; returns whether it was.
     */
    public boolean answerSignIn(Activity a) {
        ShadowActivity.IntentForResult request = shadowOf(a).peekNextStartedActivityForResult();
        if (request == null || !Auth.SignInApi.ACTION_SIGN_IN.equals(request.intent.getAction())) {
            return false;
        }
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Auth.GoogleSignInApi.answerSignIn(Activity.RESULT_OK));
        return true;
    }

    /** The screen goes off (activity a pauses and stops) or back on (a restarts and resumes). */
    public void screen(Activity a, boolean on) {
        for (ActivityController<? extends Activity> c : _controllers) {
            if (c.get() == a) {
                if (on) {
                    c.restart().resume();
                } else {
                    c.pause().stop();
                }
            }
        }
    }

    /** The user presses Back on activity a; when that finishes it, a pauses, stops and is destroyed. */
    public void back(Activity a) {
        a.onBackPressed();
        for (ActivityController<? extends Activity> c : _controllers) {
            if (c.get() == a && a.isFinishing()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Activity a is destroyed and created again from its saved state, as on a rotation; returns the activity showing. */
    public Activity recreate(Activity a) {
        for (ActivityController<? extends Activity> c : _controllers) {
            if (c.get() == a) {
                c.recreate();
            }
        }
        return settle();
    }

    /** The newest activity that has not finished. */
    public Activity showing() {
        for (int i = _controllers.size() - 1; i >= 0; i--) {
            Activity a = _controllers.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void startOne(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            Activity top = showing();
            c.setup();
            if (top != null && !top.isFinishing()) {
                ActivityController<? extends Activity> previous = _controllers.get(_controllers.size() - 1);
                previous.pause().stop();
            }
            _controllers.add(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
