package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.storage.SDKInfoDbHelper;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.extend.NewsFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.promotion.PromotionFragment;
import com.miterex.sdk.uisdk.widget.AdvBannerLayout;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.NavigationLayout;
import com.miterex.sdk.uisdk.widget.WelcomeMsgLayout;
import com.miterex.sdk.utils.CacheUtils;
import com.telrorix.landofmagic.AppTest;
import com.telrorix.landofmagic.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.host.AndroidHost;

/** The SDK's parts that run beside its screens: overlays, realtime banner, tracking, push, reports. */
public class BackgroundJobsTest extends AppTest {

    /** Logs in with Quick Login and lets the result reach the game. */
    private void quickLogin() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        // On failure the message is the login screen's text.
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        // the game's banner shows after login; the player closes it
        assertTrue(host.waitFor(() -> host.dialog() != null));
        // The banner is closed first so host.dialog() is free for the checks in each test.
        host.dialog().findViewById(R.id.im_icon_close).performClick();
        host.settle();
    }

    private WindowManager windowManager() {
        return (WindowManager) host.service(MiteRexService.class).get().getSystemService(Context.WINDOW_SERVICE);
    }

    /** The overlay of that type the service has added to the window manager, or null. */
    private <V extends View> V overlay(Class<V> type) {
        // The first overlay of the type wins. null means the service has not added one.
        for (View view : host.overlays()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private boolean showing(Class<? extends View> type) {
        View view = overlay(type);
        // An overlay that is added but hidden counts as not showing. overlay() alone cannot tell
        // these apart.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The player drags the bubble onto the close target, 100 px above the bottom centre of the
     * screen, and lifts the finger there.
     */
    private void dragBubbleToClose() {
        Point size = new Point();
        windowManager().getDefaultDisplay().getSize(size);
        View bubble = overlay(BubbleLayout.class);
        long down = SystemClock.uptimeMillis();
        // obtain takes down time, event time, action, x, y and meta state. The finger lands at
        // (10, 400), moves to the close target 50 ms later, and lifts there.
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 400, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, size.x / 2f, size.y - 100, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, size.x / 2f, size.y - 100, 0));
    }

    /** The phone moves with this acceleration (m/s², gravity included) along one axis. */
    private void shake(float acceleration) {
        SensorManager sensors = (SensorManager) host.service(MiteRexService.class).get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Only the z axis carries the value, so the magnitude equals acceleration.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, acceleration}).build());
        host.settle();
    }

    @Test
    public void bubbleAfterLoginOpensEveryMenuScreen() {
        quickLogin();
        WelcomeMsgLayout welcome = overlay(WelcomeMsgLayout.class);
        assertNotNull("no welcome message", welcome);
        assertTrue(AndroidHost.texts(welcome), AndroidHost.texts(welcome).startsWith("Welcome, guest"));
        // the bubble shows the unread count that message.category gave: the stand-in's 5 new mails
        assertTrue(host.waitFor(() -> showing(BubbleLayout.class)));
        assertFalse(server.findAll("message.category").isEmpty());
        // The wait's result is ignored; the assertEquals that follows reports the text actually
        // shown.
        host.waitFor(() -> "5\n".equals(AndroidHost.texts(overlay(BubbleLayout.class))));
        assertEquals("5\n", AndroidHost.texts(overlay(BubbleLayout.class)));
        // the welcome slides out after its 3 s; the bubble stays
        host.pass(4000);
        assertNull(overlay(WelcomeMsgLayout.class));
        assertTrue(showing(BubbleLayout.class));

        // Each menu label paired with the fragment class its screen must show.
        Object[][] items = {
                {"Coin", ChoosePaymentTypeFragment.class}, {"Events", PromotionFragment.class},
                {"Information", InformationFragment.class}, {"Mailbox", MailBoxFragment.class},
                {"News", NewsFragment.class}, {"Account", UpdateInformationFragment.class},
                {"Security", ForgotPasswordFragment.class}};
        for (Object[] item : items) {
            LoginActivity screen = fromFloatingMenu((String) item[0]);
            assertNull("the menu stays open", overlay(NavigationLayout.class));
            Fragment shown = current(screen);
            assertTrue(String.valueOf(shown), ((Class<?>) item[1]).isInstance(shown));
            // Each screen is finished so the next item is chosen from the game again.
            screen.finish();
            host.settle();
        }
        // support opens the chat page in a web dialog over the game, and hides the bubble meanwhile
        tapFloatingMenu("Support");
        assertNotNull(host.dialog());
        assertFalse(showing(BubbleLayout.class));
    }

    @Test
    public void bubbleDraggedToCloseComesBackOnShake() {
        quickLogin();
        host.pass(4000);
        dragBubbleToClose();
        host.settle();
        assertFalse(showing(BubbleLayout.class));
        // the first time, the guide tells how to bring it back
        assertTrue(screen(main), screen(main).contains("Shake your phone to show the G button again."));
        press(main, "Got it");
        assertNull(host.dialog());

        // a move under 5.25 m/s² above gravity is no shake
        shake(SensorManager.GRAVITY_EARTH + 5.2f);
        assertFalse(showing(BubbleLayout.class));
        // Time of the accepted shake. The check at the end shows the next one was taken only after
        // 1 s.
        long shaken = System.currentTimeMillis();
        shake(SensorManager.GRAVITY_EARTH + 5.3f);
        assertTrue(showing(BubbleLayout.class));

        // hidden again: no guide now, and shakes within 1 s of the last one are ignored
        dragBubbleToClose();
        // 20 m/s² is about 10.2 above gravity, well past the threshold, yet still refused within 1
        // s of the last shake.
        shake(20);
        assertFalse(showing(BubbleLayout.class));
        assertNull(host.dialog());
        // A shake is sent on every poll, so the bubble returns with the first one past the 1 s
        // window.
        assertTrue(host.waitFor(() -> {
            shake(20);
            return showing(BubbleLayout.class);
        }));
        assertTrue(System.currentTimeMillis() - shaken > 1000);

        // the game goes to the background and comes back: the bubble goes and comes with it
        host.leave(main);
        assertFalse(showing(BubbleLayout.class));
        host.comeBack(main);
        assertTrue(showing(BubbleLayout.class));

        // the game closes and its SDK stops the service, which then listens to the phone no more
        MiteRexService service = host.service(MiteRexService.class).get();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // The service is the sensor listener while it runs, and it is unregistered once it is
        // destroyed.
        assertTrue(shadowOf(sensors).hasListener(service));
        host.controller(main).pause().stop().destroy();
        host.settle();
        assertNull(host.service(MiteRexService.class));
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    @Test
    public void realtimeIntroShowsAdvertBanner() {
        server.setRealtimeEnabled(true);
        quickLogin();
        // Exactly one registration per login.
        assertEquals(1, server.findAll("realtime.register").size());
        assertTrue(host.waitFor(() -> showing(AdvBannerLayout.class)));
        String sToken = server.findAll("realtime.connect").get(0).get("sToken");
        assertFalse(sToken.isEmpty());
        // the stand-in's AdGameIntro asks for the bottom of the screen, and its small image shows there
        AdvBannerLayout banner = overlay(AdvBannerLayout.class);
        // Only the vertical bits are compared, so any horizontal gravity is allowed.
        assertEquals(Gravity.BOTTOM, banner.getViewParams().gravity & Gravity.VERTICAL_GRAVITY_MASK);
        ImageView image = banner.findViewById(R.id.img_adv);
        // The image loads asynchronously.
        assertTrue(host.waitFor(() -> image.getDrawable() != null));
        // a tap opens the intro's big banner over the game in its place
        assertTrue(banner.performClick());
        host.settle();
        assertNull(overlay(AdvBannerLayout.class));
        assertTrue(host.dialog() instanceof BannerDialog);
    }

    @Test
    public void realtimeClosesWithoutReconnectingWhenTheGameIsSwipedAway() {
        server.setRealtimeEnabled(true);
        quickLogin();
        assertTrue(host.waitFor(() -> showing(AdvBannerLayout.class)));
        // still logged in, the socket sends its close frame and does not come back
        host.removeTask();
        assertTrue(host.waitFor(() -> !server.findAll("realtime.close").isEmpty()));
        // Close code 1000 is the WebSocket normal closure.
        assertEquals("1000", server.findAll("realtime.close").get(0).get("code"));
        // A single connect shows no reconnect followed the close.
        assertEquals(1, server.findAll("realtime.connect").size());
    }

    @Test
    public void realtimeReconnectsTenTimesAfterFailures() {
        server.setRealtimeEnabled(true);
        server.setRealtimeDown(true);
        quickLogin();
        // the first handshake and 10 reconnects, then the socket gives up
        assertTrue(host.waitFor(() -> server.findAll("realtime.connect").size() >= 11));
        host.run(1000);
        assertEquals(11, server.findAll("realtime.connect").size());
        // Reconnects do not register again.
        assertEquals(1, server.findAll("realtime.register").size());
        assertNull(overlay(AdvBannerLayout.class));
    }

    /** The log.submit requests of one event type that reached the tracking stand-in. */
    private List<Map<String, String>> logs(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : server.findAll("log.submit")) {
            if (type.equals(request.get("type"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** How many failed events wait in the SDK's SQLite backlog. */
    private long backlog() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(SDKInfoDbHelper.DATABASE_NAME);
        // Opened read-only and closed by try-with-resources, so it does not hold the SDK's
        // database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, SDKInfoDbHelper.TABLE_LOG_TRACKING);
        }
    }

    @Test
    public void trackingEventsOfflineAreKeptAndResentThenAppCloseOnSwipe() {
        launch();
        // app_start's answer opens the session that later events carry
        assertTrue(host.waitFor(() -> logs("app_start").size() == 1 && !CacheUtils.getLogSessionID().isEmpty()));
        // the device's brand and its memory go under their own names
        Map<String, String> start = logs("app_start").get(0);
        assertEquals(Build.BRAND, start.get("brand"));
        // The brand appears once, not also under a suffixed key.
        assertNull(start.get("brand#1"));
        assertNotNull(start.get("ram"));
        // offline, the game's event fails and waits in the backlog
        host.setOnline(false);
        server.setOffline(true);
        main.TrackEvent("hero01", "s1", "Merlin", "r7", "level_up");
        assertTrue(host.waitFor(() -> backlog() == 1));
        // back online, the next event goes out and the stored one with it, on threads that end after
        Set<Thread> threads = poolThreads();
        host.setOnline(true);
        server.setOffline(false);
        main.TrackEnterGame("s1", "Merlin", "r7");
        assertTrue(host.waitFor(() -> logs("level_up").size() == 1 && logs("enter_game").size() == 1));
        Map<String, String> resent = logs("level_up").get(0);
        assertEquals("hero01", resent.get("userName"));
        assertEquals("s1", resent.get("serverId"));
        assertEquals("Merlin", resent.get("roleName"));
        assertEquals("r7", resent.get("roleId"));
        String session = logs("enter_game").get(0).get("sessionId");
        // The resent event carries the current session, the same as the fresh event.
        assertEquals(session, resent.get("sessionId"));
        assertEquals(0, backlog());
        assertTrue(host.waitFor(() -> threads.containsAll(poolThreads())));

        // the player swipes the game away: app_close ends the session
        host.removeTask();
        assertTrue(host.waitFor(() -> logs("app_close").size() == 1));
        assertEquals(session, logs("app_close").get(0).get("sessionId"));
    }

    /** The live threads of thread pools (named pool-N-thread-M). */
    private static Set<Thread> poolThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** A push as Google Play services hands it to the app's MESSAGING_EVENT service. */
    private void push(String title, String body) {
        // setPackage limits delivery to this app's service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(main.getPackageName());
        intent.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        main.startService(intent);
        host.settle();
    }

    @Test
    public void pushBecomesNotificationThatOpensTheGame() {
        launch();
        push("Double gold", "Today only: double gold in every chest!");
        push(null, "Your energy is full.");
        // An empty body gives no notification, so only two of the three pushes show.
        push("Empty", "");
        // shown by text, each under its own random id
        Map<String, Notification> shown = new HashMap<>();
        for (Notification notification : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // The ids are random, so the body text is what tells notifications apart.
            shown.put(shadowOf(notification).getContentText().toString(), notification);
        }
        assertEquals(shown.keySet().toString(), 2, shown.size());
        Notification gold = shown.get("Today only: double gold in every chest!");
        assertEquals("Double gold", shadowOf(gold).getContentTitle());
        // The saved intent is what a tap on the notification starts.
        Intent open = shadowOf(gold.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // without a title the game's name stands in
        assertEquals(main.getString(R.string.app_name), shadowOf(shown.get("Your energy is full.")).getContentTitle());

        // a new push token is kept for the SDK and handed to Facebook
        main.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(main.getPackageName()));
        host.settle();
        // The new token is cached for the SDK and also passed to Facebook's AppEventsLogger.
        assertEquals(FirebaseInstanceId.STAND_IN_TOKEN, CacheUtils.getGCMID());
        assertEquals(FirebaseInstanceId.STAND_IN_TOKEN, AppEventsLogger.getPushNotificationsRegistrationId());
    }

    /** The "log" parameter of a request, parsed. */
    private static JSONObject log(Map<String, String> request) throws JSONException {
        return new JSONObject(request.get("log"));
    }

    @Test
    public void installReferrerAndCrossGameSourceGoOutWithEveryRequest() throws Exception {
        // Play Store hands the install referrer to the game before its first start
        Context app = RuntimeEnvironment.getApplication();
        // The referrer is a query string. Each utm_ part maps to its utm field in the log.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring&utm_term=magic&utm_content=ad1"));
        // The broadcast is handled asynchronously.
        assertTrue(host.waitFor(() -> "google".equals(MiteRexSDK.getInstance().getUtmSource())));
        launch();
        assertTrue(host.waitFor(() -> logs("app_start").size() == 1));
        Map<String, String> start = logs("app_start").get(0);
        // The channel is taken from utm_source.
        assertEquals("google", start.get("channel"));
        JSONObject log = log(start);
        assertEquals("google", log.getString("utmSource"));
        assertEquals("cpc", log.getString("utmMedium"));
        assertEquals("spring", log.getString("utmCampaign"));
        assertEquals("magic", log.getString("utmTerm"));
        assertEquals("ad1", log.getString("utmContent"));

        // another game of the platform, which promoted this one, left its action id in the shared folder
        server.recordInstall("android_1700000000000", "cross_lom");
        // Another game writes to <external storage>/miterex_game_sdk/<package>.txt.
        File shared = new File(Environment.getExternalStorageDirectory(), "miterex_game_sdk/" + app.getPackageName() + ".txt");
        // mkdirs returning true means the folder did not exist before.
        assertTrue(shared.getParentFile().mkdirs());
        Files.write(shared.toPath(), "{\"action\":\"android_1700000000000\",\"appId\":\"heroes\"}".getBytes(StandardCharsets.UTF_8));
        LoginActivity login = openLogin();
        assertTrue(host.waitFor(() -> "cross_lom".equals(MiteRexSDK.getInstance().getUtmSource())));
        // The action id from the shared file is reported to log.record. Its answer sets cross_lom
        // as the source.
        assertEquals("android_1700000000000", server.findAll("log.record").get(0).get("action"));
        press(login, "Quick Login");
        assertTrue(host.waitFor(() -> !unityMessages().isEmpty()));
        log = log(server.findAll("login.guest").get(0));
        assertEquals("cross_lom", log.getString("utmSource"));
        // Only the source is replaced. The medium from the referrer is kept.
        assertEquals("cpc", log.getString("utmMedium"));
    }

    /** When the SDK last pinged the servers, as it keeps it. */
    private static long pingTime() {
        // Only the key's suffix is fixed. Mode 0 is MODE_PRIVATE. The value is stored as a long.
        for (Map.Entry<String, ?> entry : RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).getAll().entrySet()) {
            if (entry.getKey().endsWith("PING_TIME")) {
                return (Long) entry.getValue();
            }
        }
        return 0;
    }

    @Test
    public void reportsAfterLoginPingServersAndListInstalledGamesOncePerPeriod() throws Exception {
        // the platform's other game is on this phone since 5 March 2024
        PackageInfo heroes = new PackageInfo();
        heroes.packageName = "com.example.heroesarena";
        heroes.applicationInfo = new ApplicationInfo();
        heroes.applicationInfo.packageName = heroes.packageName;
        // date_install must come out as day-month-year with two-digit day and month.
        heroes.firstInstallTime = new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0).getTimeInMillis();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(heroes);
        // besides its own addresses, the stand-in lists one that ping refuses without touching the
        // network, so none of its packets gets a reply
        server.addPingAddress("fe80::1%nosuchif");
        quickLogin();

        assertTrue(host.waitFor(() -> !server.findAll("paraside.updatepackagelist").isEmpty()));
        JSONArray games = new JSONArray(server.findAll("paraside.updatepackagelist").get(0).get("packageCheckData"));
        assertEquals(1, games.length());
        assertEquals("com.example.heroesarena", games.getJSONObject(0).getString("package"));
        assertEquals(1, games.getJSONObject(0).getInt("install"));
        assertEquals("05-03-2024", games.getJSONObject(0).getString("date_install"));

        assertTrue(host.waitFor(() -> !server.findAll("paraside.update").isEmpty()));
        JSONArray pings = new JSONArray(server.findAll("paraside.update").get(0).get("pingData"));
        for (int i = 0; i < pings.length(); i++) {
            JSONObject ping = pings.getJSONObject(i);
            // Every address gets 3 packets of 32 bytes.
            assertEquals(3, ping.getInt("package_num"));
            assertEquals(32, ping.getInt("package_size"));
            // each "time=" of a reply line is one latency; packets without a reply are lost
            JSONArray latency = ping.getJSONArray("latency");
            if (ping.getString("ip_server").equals("fe80::1%nosuchif")) {
                assertEquals(0, latency.length());
                assertEquals(3, ping.getInt("lost"));
            } else {
                // All other addresses are loopback, so all 3 replies arrive.
                assertTrue(ping.getString("ip_server"), ping.getString("ip_server").startsWith("127."));
                assertEquals(ping.toString(), 3, latency.length());
                assertEquals(0, ping.getInt("lost"));
            }
        }
        // At least the unreachable address plus one loopback.
        assertTrue(pings.length() >= 2);

        // the login screen has gone: the ping does not come back after the server's 120 s
        long pinged = pingTime();
        assertTrue(pinged > 0);
        // 121 s is past the 120 s period, yet no new ping time is stored.
        host.pass(121_000);
        assertEquals(pinged, pingTime());

        // the game logs in again the same day: the settings are asked for, but nothing is reported
        openLogin();
        // The second login screen asks for the settings and the package list again, so each count
        // is 2.
        assertTrue(host.waitFor(() -> server.findAll("paraside.tranformer").size() == 2
                && server.findAll("paraside.packagelist").size() == 2));
        // One more second shows neither report is sent twice within the period.
        host.run(1000);
        assertEquals(1, server.findAll("paraside.update").size());
        assertEquals(1, server.findAll("paraside.updatepackagelist").size());
    }
}
