/*
 * Stand-in for the Android device: Robolectric is the host here, and this class plays the part
 * that Android plays on a phone for the app under Robolectric. It starts the launcher activity,
 * opens the activities the app starts, runs and binds the services the app starts or binds,
 * hands a finished activity's result back to its caller, and lets the main looper run while
 * background work (AsyncTask, IntentService, OkHttp) finishes. It never calls the SDK in the
 * app's place.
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
import android.os.Looper;
import android.provider.Settings;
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
import java.util.function.BooleanSupplier;

public class AndroidHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Set<ServiceConnection> connected = new HashSet<>();
    /** Each opened activity's caller and the intent it was started with. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** Activities in the background behind one they started. */
    private final Set<Activity> paused = new HashSet<>();

    /** The player grants what the app asks for at its start: storage, phone state, drawing over apps. */
    public AndroidHost() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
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

    /** Opens the activity that {@code from} started last, as Android does for startActivity(ForResult). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult() != null
                ? shadowOf(from).getNextStartedActivityForResult().intent
                : shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The caller goes to the background while the new activity is on top.
            ActivityController<? extends Activity> caller = controller(from);
            if (caller != null && paused.add(from)) {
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

    /** Hands the results of finished activities back to the activities that started them. */
    private void deliverResults() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            Object[] caller = callers.get(activity);
            if (activity.isFinishing() && caller != null) {
                callers.remove(activity);
                controller.pause().stop().destroy();
                activities.remove(controller);
                Activity from = (Activity) caller[0];
                shadowOf(from).receiveResult((Intent) caller[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                // The caller comes back to the front once it has the result.
                ActivityController<? extends Activity> back = controller(from);
                if (back != null && paused.remove(from) && !from.isFinishing()) {
                    back.resume();
                }
            }
        }
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Runs the services the app has started and connects the ones it has bound. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                controller.startCommand(0, services.size() + 1);
                services.add(controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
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
            // Robolectric also lists a bound service as started, so the host may run it already:
            // Android keeps one instance of a service.
            ServiceController<? extends Service> controller = service(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.add(controller);
            }
            connection.onServiceConnected(new ComponentName(app, type), controller.get().onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            deliverResults();
        }
    }

    /** Lets the app run until the condition holds (background requests answered), at most 10 s. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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

    /** Lets the app run for a while, for background work that has no visible end. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the device clock move on, running the delayed work (animations, timers) that falls due. */
    public void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The views the app shows in windows of their own (WindowManager.addView): the floating menu. */
    public List<View> windowViews() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        return new ArrayList<>(shadow.getViews());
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

    /** Finishes every activity and service still running. */
    public void shutdown() {
        for (ActivityController<? extends Activity> controller : activities) {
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
