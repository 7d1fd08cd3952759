package com.telrorix.landofmagic;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexServiceManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.LogTrackManager;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.SocketConnection;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.NavigationLayout;
import com.miterex.sdk.utils.ValidateInfoUtil;
import com.miterex.standin.PlatformStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.host.AndroidHost;

/**
 * Runs the app from its start, as a player does, on the Android host (Robolectric) against the
 * platform stand-in. The SDK keeps process-wide singletons, and Robolectric keeps one class loader
 * for all tests of a run, so each test starts them afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PlatformStandIn server;
    protected AndroidHost host;
    protected MainActivity main;

    @Before
    public void startHost() throws Exception {
        for (Class<?> type : new Class<?>[]{MiteRexSDK.class, MiteRexServiceManager.class, EventBus.class,
                SocketConnection.class, LogTrackManager.class, NetworkManager.class, MessageStorage.class,
                SDKInfoManager.class, ExternalStorageHelper.class, ValidateInfoUtil.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        UnityPlayer.sentMessages.clear();
        server = PlatformStandIn.start();
        host = new AndroidHost();
    }

    @After
    public void stopHost() {
        host.shutdown();
        server.stop();
    }

    /** The player starts the game. */
    protected MainActivity launch() {
        main = host.launch();
        return main;
    }

    /** The game calls Login() and the SDK's login screen opens. */
    protected LoginActivity openLogin() {
        if (main == null) {
            launch();
        }
        main.Login();
        LoginActivity login = host.follow(main);
        host.waitFor(() -> login.isFinishing() || current(login) != null);
        return login;
    }

    /** The fragment shown in the SDK's screen. */
    protected static Fragment current(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return null;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            throw new AssertionError("nothing happened on click of " + activity.getResources().getResourceEntryName(id));
        }
    }

    /**
     * Presses the button, list row or link that shows this text (an icon: its description), on
     * the screen or its dialog.
     */
    protected void press(Activity activity, String text) {
        View found = pressable(activity, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on the screen:\n" + screen(activity));
        }
        // A touch lands on the row or button around the text when the text itself takes none.
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        host.settle();
    }

    /**
     * The player taps the floating G button over the game, then the item of its menu with this
     * description (e.g. "Information"), once the welcome message has made way for the button.
     */
    protected void tapFloatingMenu(String description) {
        BubbleLayout bubble = null;
        for (int i = 0; i < 10 && bubble == null; i++) {
            host.passTime(1000);
            bubble = windowView(BubbleLayout.class);
        }
        if (bubble == null || !bubble.isShown()) {
            throw new AssertionError("no floating button over the game");
        }
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        host.passTime(500);
        NavigationLayout menu = windowView(NavigationLayout.class);
        ArrayList<View> items = new ArrayList<>();
        if (menu != null) {
            menu.findViewsWithText(items, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        if (items.isEmpty() || !items.get(0).isShown()) {
            throw new AssertionError("no \"" + description + "\" in the floating menu");
        }
        items.get(0).performClick();
        host.settle();
    }

    private <V extends View> V windowView(Class<V> type) {
        for (View view : host.windowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Whether the screen or its dialog shows this text (or an icon with this description) now. */
    protected boolean shows(Activity activity, String text) {
        return pressable(activity, text) != null;
    }

    private View pressable(Activity activity, String text) {
        android.app.Dialog dialog = host.dialog();
        View found = find(dialog != null ? dialog.getWindow().getDecorView() : null, text);
        return found != null ? found : find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView ? text.contentEquals(((TextView) view).getText())
                : text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the player reads: the screen's texts and the dialog on top. */
    protected String screen(Activity activity) {
        return host.screen(activity);
    }

    protected List<String> unityMessages() {
        return UnityPlayer.sentMessages;
    }
}
