/*
 * Drives MainActivity in Robolectric the way the game calls it, and checks what comes out on three
 * sides: messages sent to Unity (unityMessages), requests the server recorded (server.findAll) and
 * lines logged under known tags (ShadowLog). Most tests begin with quickLogin, which waits for the
 * first Unity message and closes a dialog if one is showing. opened picks up the LoginActivity
 * that an activity started and waits until it shows a fragment, and logs filters the log.submit
 * requests by their type. Results that arrive later are polled with host.waitFor rather than read
 * at once.
 */
package com.telrorix.landofmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miterex.sdk.KillAppService;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSDKListener;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.model.local.event.CoinEvent;
import com.miterex.sdk.model.local.event.InformtionEvent;
import com.miterex.sdk.model.local.event.SettingEvent;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** MainActivity's jobs, as the game calls them. */
public class MainActivityTest extends AppTest {

    /** The player logs in with Quick Login and closes the welcome banner; returns the Unity login message. */
    private String quickLogin() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        // The screen's text is the failure message, so a login that never reaches Unity shows what
        // the login screen held.
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        // The dialog may not appear at all; when it does, it is closed and the host settled so
        // later presses and overlay checks do not meet it.
        if (host.dialog() != null) {
            host.dialog().findViewById(R.id.im_icon_close).performClick();
            host.settle();
        }
        // The first Unity message is taken because the wait above ends as soon as any message
        // arrives.
        return unityMessages().get(0);
    }

    private LoginActivity opened(Activity from) {
        // Fails with "no screen opened" when `from` started nothing, then waits until
        // current(screen) is non-null so callers can test which fragment is shown.
        LoginActivity screen = host.follow(from);
        assertNotNull("no screen opened", screen);
        host.waitFor(() -> current(screen) != null);
        return screen;
    }

    private List<Map<String, String>> logs(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : server.findAll("log.submit")) {
            // type.equals is called on the argument, so requests with no "type" parameter are
            // skipped rather than throwing; no match gives an empty list.
            if (type.equals(request.get("type"))) found.add(request);
        }
        return found;
    }

    @Test
    public void startBuildsUnityViewAndInitialisesSdk() {
        launch();
        assertSame(main, MainActivity.GetInstance());
        // The content view's first child must be the UnityPlayer.
        assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(main, MiteRexSDK.getInstance().getMiteRexSDKListener());
        assertNotNull(host.service(KillAppService.class));
        // app_start goes out through LogTrackService, which needs the SDK's storage
        assertTrue(host.waitFor(() -> logs("app_start").size() == 1));
    }

    @Test
    public void loginReachesUnityWithStandInUserAndToken() {
        String message = quickLogin();
        // Keeps what is inside the parentheses and splits it at commas, e.g.
        // "AllSDKManager.GetLoginReturn(u1,t9)" gives ["u1", "t9"]: user name, then token.
        String[] login = message.replaceAll("^AllSDKManager\\.GetLoginReturn\\((.*)\\)$", "$1").split(",");
        // userOf gives the lower-case user name, so this also requires Unity to get the name in
        // lower case.
        assertEquals(login[0], server.userOf(login[1]));
        // the SDK welcomes the user on the game's screen
        TextView welcome = (TextView) host.overlay(R.id.txtWelcome);
        assertTrue(welcome.getText().toString().startsWith("Welcome, " + login[0]));
    }

    @Test
    public void payOpensPaymentForThePackageAndChargesOnTheGameServer() {
        quickLogin();
        // An empty package id must start no activity at all.
        main.Pay("");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // Sets every existing account's wallet too, so the guest already logged in holds the 10
        // coins the package costs.
        server.setWalletCoin(10);
        // The server id set here is what the wallet charge must carry as serverId.
        main.SetServerID("s7");
        main.Pay("pkg_small");
        LoginActivity pay = opened(main);
        assertTrue(current(pay) instanceof ChoosePaymentTypeFragment);
        press(pay, "MiteRex wallet");
        press(pay, "Continue"); // the guest account is not activated
        // The wait's result is not asserted; the next line fails instead, with the screen's text.
        host.waitFor(() -> current(pay) instanceof PaymentConfirmFragment);
        assertTrue(screen(pay), screen(pay).contains("Pay 10 coins for Small Gold Pack (1000 Gold)?"));
        press(pay, "Yes");
        assertTrue(host.waitFor(() -> server.findAll("payment.chargeWallet").size() == 1));
        Map<String, String> charge = server.findAll("payment.chargeWallet").get(0);
        assertEquals("pkg_small", charge.get("packageId"));
        assertEquals("s7", charge.get("serverId"));
    }

    @Test
    public void trackingCallsReachTheStandIns() {
        launch();
        main.CheakGameStartUpdate();
        main.GameUpdateSuccess();
        main.TrackEnterGame("s7", "Mage", "r1");
        main.TrackCreateRole("s7", "Mage", "r1");
        main.TrackTutorialStart();
        main.TrackTutorialComplete();
        main.TrackEvent("player1", "s7", "Mage", "r1", "level_up");
        // One combined condition, so the wait lasts until all five log types have arrived; the
        // tutorial calls are checked through the analytics log instead.
        assertTrue(host.waitFor(() -> logs("level_up").size() == 1 && logs("create_character").size() == 1
                && logs("enter_game").size() == 1 && logs("start_update").size() == 1 && logs("update_success").size() == 1));
        Map<String, String> event = logs("level_up").get(0);
        assertEquals(Arrays.asList("player1", "s7", "Mage", "r1"),
                Arrays.asList(event.get("userName"), event.get("serverId"), event.get("roleName"), event.get("roleId")));
        assertEquals("r1", logs("enter_game").get(0).get("roleId"));
        // the tutorial goes to the analytics stand-ins; creating a role also completes it
        List<String> analytics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Keeps the second space-separated word of each message: "a b c" gives "b".
            analytics.add(item.msg.split(" ")[1]);
        }
        // Only the last three entries are compared, so earlier lines under that tag do not matter;
        // the first tutorial_complete comes from TrackCreateRole, the other two from the tutorial
        // calls.
        assertEquals(Arrays.asList("tutorial_complete", "tutorial_begin", "tutorial_complete"),
                analytics.subList(analytics.size() - 3, analytics.size()));
    }

    @Test
    public void hideBottomUIMenuSetsImmersiveFlagsOnTheUiThread() throws InterruptedException {
        launch();
        // hideBottomUIMenu is called from a thread other than the main one, as the game would call
        // it.
        Thread game = new Thread(main::hideBottomUIMenu);
        game.start();
        game.join();
        View decor = main.getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Right after join the flags are still unset, which shows the work was posted to the UI
        // thread and not done on the calling thread.
        assertEquals(0, decor.getSystemUiVisibility() & immersive);
        // Running the posted work sets all three flags.
        host.settle();
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }

    @Test
    public void batteryPercentIsTruncatedAndEmptyWithoutLevel() {
        launch();
        // 37 of 40 is 92.5 percent, reported as 92.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 40));
        main.MonitorBatteryState();
        // A later sticky broadcast replaces the earlier one, so the second call sees only a scale
        // and reports an empty value.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100));
        main.MonitorBatteryState();
        assertEquals(Arrays.asList("AllSDKManager.ReturnBattery(92)", "AllSDKManager.ReturnBattery()"), unityMessages());
    }

    @Test
    public void logoutFromSettingsReachesUnity() {
        // Keeps the text after the last comma up to the closing parenthesis, which is the login
        // token.
        String token = quickLogin().replaceAll(".*,(.*)\\)$", "$1");
        // the floating button opens the menu, whose information item opens the settings screen
        LoginActivity settings = fromFloatingMenu("Information");
        assertTrue(current(settings) instanceof InformationFragment);
        press(settings, "Log out");
        assertEquals("AllSDKManager.MiteRexLoggedOut()", unityMessages().get(unityMessages().size() - 1));
        assertTrue(settings.isFinishing());
        assertTrue(host.waitFor(() -> server.findAll("login.logout").size() == 1));
        // The logout request must carry the same token that Unity got at login.
        assertEquals(token, server.findAll("login.logout").get(0).get("token"));
    }

    @Test
    public void lifecycleReachesUnityAndSdk() {
        quickLogin();
        assertNotNull(host.overlay(BubbleLayout.class));
        ActivityController<MainActivity> game = host.controller(main);
        // Cleared so that only calls made from here on are compared at the end.
        UnityPlayer.lifecycle.clear();

        game.pause();
        assertNull("the SDK hides its floating button", host.overlay(BubbleLayout.class));
        Intent push = new Intent(main, MainActivity.class).putExtra("push", new Bundle());
        // A new intent with a "push" bundle must become the activity's intent.
        game.newIntent(push);
        assertSame(push, main.getIntent());
        game.resume();
        assertNotNull(host.overlay(BubbleLayout.class));
        // After resume, the push extra leads to a logPushNotificationOpen line under the
        // AppEventsLogger tag.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.startsWith("logPushNotificationOpen")));

        game.stop().destroy();
        host.settle();
        // stop adds nothing to Unity's list; only pause, resume and destroy (as quit) reach it.
        assertEquals(Arrays.asList("pause", "resume", "quit"), UnityPlayer.lifecycle);
        assertNull("the SDK's service is gone with its overlays", host.overlay(BubbleLayout.class));
        EventBus.getInstance().post(new SettingEvent());
        // Posting SettingEvent after destroy must open no screen, so the SDK has stopped
        // listening.
        assertNull("the SDK no longer opens screens", shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void loginResultOtherThanZeroIsIgnored() {
        quickLogin();
        // Login starts a screen for result; its intent is reused below to deliver several results.
        main.Login();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RETURN_CODE", 1));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        // Neither RETURN_CODE 1 nor a missing RETURN_CODE adds a message; only the one from
        // quickLogin is there.
        assertEquals(1, unityMessages().size());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RETURN_CODE", 0));
        assertEquals(2, unityMessages().size());
        // Code 0 sends Unity the same login message again.
        assertEquals(unityMessages().get(0), unityMessages().get(1));
    }

    @Test
    public void onlyTheCoinPageReportsAPaymentResult() {
        quickLogin();
        List<String> calls = new ArrayList<>();
        // The proxy records each listener call as its name plus Arrays.toString of its arguments
        // (e.g. "onPaymentResult[true]") and forwards it to main, so the real callbacks still run.
        MiteRexSDK.getInstance().setMiteRexSDKListener((MiteRexSDKListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MiteRexSDKListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return method.invoke(main, args);
                }));
        // settings (118), the coin page (105) and information (107) are each closed without paying;
        // only the coin page's code reaches the payment result
        for (Object event : new Object[]{new SettingEvent(), new CoinEvent(), new InformtionEvent()}) {
            EventBus.getInstance().post(event);
            LoginActivity screen = opened(main);
            press(screen, "Close");
        }
        // Exactly one callback across all three screens.
        assertEquals(Arrays.asList("onPaymentResult[true]"), calls);
    }
}
