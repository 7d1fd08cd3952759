/*
 * Stand-in for the Android device: Robolectric is the host here, and this class plays the part
 * that Android plays on a phone for the app under Robolectric. It starts the launcher activity,
 * opens the activities the app starts (pausing the caller meanwhile), runs and binds the services
 * the app starts or binds, hands a finished activity's result back to its caller and resumes it,
 * and lets the main looper run while background work (AsyncTask, IntentService, OkHttp)
 * finishes. It never calls the SDK in the app's place.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public class AndroidHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Set<ServiceConnection> connected = new HashSet<>();
    /** Each opened activity's caller and the intent it was started with. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** Activities sent to the background by one they started. */
    private final Set<Activity> paused = new HashSet<>();

    /** The player grants what the app asks for at its start: storage, phone state, drawing over apps. */
    public AndroidHost() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // A phone has its shared storage mounted and an accelerometer; Robolectric's sensor manager starts with none.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A device has its own id; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31");
    }

    /** Starts the app from the manifest's launcher intent, as a tap on its icon does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<T> type = (Class<T>) Class.forName(launcher.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, launcher).setup();
            activities.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the activity that {@code from} started last, as Android does for startActivity(ForResult):
     * {@code from} is paused while the new one is in front, and resumed when that one finishes.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Activity from) {
        // Robolectric lists a start for a result twice: once among all starts, once among those for
        // a result. Both are taken, so neither comes back later as a new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).getNextStartedActivityForResult();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The caller goes to the background first; the SDK's screens are translucent, so it
            // is paused, not stopped.
            ActivityController<? extends Activity> caller = controllerOf(from);
            if (caller != null && !from.isFinishing() && paused.add(from)) {
                caller.pause();
            }
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            callers.put(controller.get(), new Object[]{from, intent});
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** The player leaves the game (home button): the activity is paused and stopped. */
    public void leave(Activity activity) {
        controllerOf(activity).pause().stop();
        settle();
    }

    /** The player comes back to the game left with {@link #leave}. */
    public void comeBack(Activity activity) {
        controllerOf(activity).restart().resume(); // restart() runs onRestart and onStart
        settle();
    }

    /** The phone loses or gets back its network (what ConnectivityManager reports). */
    public void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The player swipes the game away from the recent apps: running services get onTaskRemoved. */
    public void removeTask() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (ServiceController<? extends Service> controller : new ArrayList<>(services)) {
            controller.get().onTaskRemoved(launcher);
        }
        settle();
    }

    /** Hands the results of finished activities back to the activities that started them. */
    private void deliverResults() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            Object[] caller = callers.get(activity);
            if (activity.isFinishing() && caller != null) {
                callers.remove(activity);
                // Unlike Android, the finished activity is destroyed before its caller gets the
                // result and resumes.
                controller.pause().stop().destroy();
                activities.remove(controller);
                Activity from = (Activity) caller[0];
                shadowOf(from).receiveResult((Intent) caller[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                // After its result, the caller comes back to the front.
                ActivityController<? extends Activity> back = controllerOf(from);
                if (back != null && paused.remove(from) && !from.isFinishing()) {
                    back.resume();
                }
            }
        }
    }

    /** Runs the services the app has started and connects the ones it has bound. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                // an intent from outside the app (a push, a token refresh) names an action of the manifest
                ComponentName component = intent.getComponent() != null ? intent.getComponent()
                        : new ComponentName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                // Each start builds a new instance, whereas Android reuses a running service. The
                // start id counts all services held here (3 when two already run), whereas
                // Android's starts at 1 for each service.
                controller.startCommand(0, services.size() + 1);
                services.add(controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // A service the app stops is destroyed.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            for (ServiceController<? extends Service> controller : new ArrayList<>(services)) {
                if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    controller.destroy();
                    services.remove(controller);
                }
            }
        }
        for (ServiceConnection connection : shadowApp.getBoundServiceConnections()) {
            if (connected.add(connection)) {
                bind(connection);
            }
        }
    }

    private void bind(ServiceConnection connection) {
        // MiteRexServiceManager is the app's only binder: it binds MiteRexService.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName("com.miterex.sdk.MiteRexService");
            Intent intent = new Intent(app, type);
            // One instance per service, as on Android: Robolectric also lists a bound service as
            // started, so runServices may have created it already.
            ServiceController<? extends Service> controller = service(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.add(controller);
            }
            // Every connection gets MiteRexService, whatever it asked to bind. It is connected at
            // once, not later on the main thread as on Android.
            connection.onServiceConnected(new ComponentName(app, type), controller.get().onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android's lifecycle handle on an activity the host runs (pause, resume, new intent, destroy). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) controllerOf(activity);
    }

    /** The service of that type that the host runs, or null. */
    @SuppressWarnings("unchecked")
    public <S extends Service> ServiceController<S> service(Class<S> type) {
        for (ServiceController<? extends Service> controller : services) {
            if (type.isInstance(controller.get())) {
                return (ServiceController<S>) controller;
            }
        }
        return null;
    }

    /** Lets the main looper, services and results run until nothing is left to do now. */
    public void settle() {
        // Android keeps running work, but this runs exactly five rounds. Work queued during the
        // fifth round waits for the next settle.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            deliverResults();
        }
    }

    /** Lets the app run until the condition holds (background requests answered), at most 30 s. */
    public boolean waitFor(BooleanSupplier condition) {
        // Real time, not the looper's clock, which this loop never advances.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the device's clock run on by this much, so animations and delayed work run as on a phone. */
    public void pass(long millis) {
        // Moves in steps of 100 ms with a settle after each: 250 gives 100, 100 and 50.
        for (long left = millis; left > 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
            settle();
        }
    }

    /** Lets the app run for a while, for background work that has no visible end. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The shown view with this id in the app's own windows (the SDK's floating bubble and menu), or null. */
    public View overlay(int id) {
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The shown window of this type that the app added (e.g. the SDK's floating bubble), or null. */
    public <V extends View> V overlay(Class<V> type) {
        for (View window : windows()) {
            if (type.isInstance(window) && window.isShown()) {
                return type.cast(window);
            }
        }
        return null;
    }

    /** The views the app shows over other apps (floating button, its menu, banners), oldest first. */
    public List<View> overlays() {
        List<View> views = windows();
        views.removeIf(view -> view.getClass().getName().endsWith("DecorView"));
        return views;
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        return new ArrayList<>(windows.getViews());
    }

    /**
     * A finger's short tap on the middle of the view: down, up, then what the app does about it.
     */
    public void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Sent straight to the view, not through its window, so there is no hit test. The clock
        // does not move between down and up.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /** The dialog showing on top, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Every visible text under the view, one per line: what the player reads. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The visible texts of the activity's screen and of the dialog on top of it. */
    public String screen(Activity activity) {
        String texts = texts(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        return dialog == null ? texts : texts + "[dialog]\n" + texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (view instanceof EditText && ((EditText) view).length() > 0) {
                text = ((EditText) view).getText();
            }
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the view into a PNG file, as a screenshot. */
    public static File screenshot(View view, File file) throws IOException {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Finishes every activity and service still running. The app's background tasks are let end
     * first: they would die with the process on a phone, but here they would go on into the next
     * test and reach its stand-in.
     */
    public void shutdown() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().isDestroyed()) {
                continue;
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
    }
}
