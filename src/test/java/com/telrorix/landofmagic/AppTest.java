package com.telrorix.landofmagic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexService;
import com.miterex.sdk.MiteRexServiceManager;
import com.miterex.sdk.R;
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
import com.miterex.sdk.utils.CacheUtils;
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
        // singletons, cached preferences (of the last test's app) and static counters
        for (Class<?> type : new Class<?>[]{MiteRexSDK.class, MiteRexServiceManager.class, EventBus.class,
                SocketConnection.class, LogTrackManager.class, NetworkManager.class, MessageStorage.class,
                SDKInfoManager.class, ExternalStorageHelper.class, ValidateInfoUtil.class, CacheUtils.class,
                MiteRexService.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final statics cannot be reset and are skipped.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                // Only three kinds of field are cleared: the class's own instance, so getInstance
                // builds a new one; cached SharedPreferences, so they are read again; and int
                // counters. Other statics keep their values.
                if (field.getType() == type || field.getType() == SharedPreferences.class) {
                    field.set(null, null);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                }
            }
        }
        UnityPlayer.sentMessages.clear();
        UnityPlayer.lifecycle.clear();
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
        // Tests that start at the login screen get the game launched first.
        if (main == null) {
            launch();
        }
        main.Login();
        LoginActivity login = host.follow(main);
        // Either a fragment shows or the activity has already finished. The outcome is not
        // asserted here, so callers check it.
        host.waitFor(() -> login.isFinishing() || current(login) != null);
        return login;
    }

    /** The fragment shown in the SDK's screen. */
    protected static Fragment current(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments may return null before any fragment was added.
        if (fragments == null) {
            return null;
        }
        // The list is searched from the end, so the fragment added last wins. Entries can be null
        // or have no view.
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
        // false means the view has no click listener. That fails here instead of passing silently.
        if (!view.performClick()) {
            throw new AssertionError("nothing happened on click of " + activity.getResources().getResourceEntryName(id));
        }
    }

    /**
     * Presses the button, list row, link or icon (by its description) that shows this text, on the
     * screen or its dialog, once it shows: the player waits for a screen to load and scrolls its
     * lists to find a row. Where the text shows more than once, the one that leads somewhere is
     * pressed.
     */
    protected void press(Activity activity, String text) {
        // A one-slot array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        host.waitFor(() -> (found[0] = locate(activity, text)) != null);
        // waitFor timed out without a match.
        if (found[0] == null) {
            throw new AssertionError("no \"" + text + "\" on the screen:\n" + screen(activity));
        }
        tap(found[0]);
        host.settle();
    }

    private View locate(Activity activity, String text) {
        View found = pressable(activity, text);
        // Visible texts come first. The lists are scrolled only when the text does not show.
        return found != null ? found : scrollTo(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view as a finger does: the view itself, its list row, or the clickable parent. */
    private static void tap(View view) {
        View target = view;
        // A CompoundButton toggles on click without a listener, so it counts as a target. Inside
        // an AdapterView the row gets an item click with its position instead.
        while (!(target.isClickable() && (target.hasOnClickListeners() || target instanceof CompoundButton))
                && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = parent;
        }
        (target.hasOnClickListeners() || target instanceof CompoundButton ? target : view).performClick();
    }

    /** Scrolls the lists on the screen row by row, as a finger does, until one shows the text. */
    private View scrollTo(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Only rows on screen have views, so each row is selected and settled before its
                // texts are searched.
                list.setSelection(i);
                host.settle();
                List<View> found = new ArrayList<>();
                find(list, text, found);
                if (!found.isEmpty()) {
                    return clickTarget(found);
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollTo(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The player taps the floating G button over the game, once the welcome message has made way
     * for it, watches its menu slide open, then taps the item with this description (e.g.
     * "Information") as a finger does: the item's clickable view (for Mailbox, the frame around
     * the icon). The button times the press and its slide to the wall by the device's clock (see
     * robolectric.properties), so this takes no real time.
     */
    protected void tapFloatingMenu(String description) {
        closePopups();
        BubbleLayout bubble = null;
        // Up to 10 seconds of device time for the button to appear over the game.
        for (int i = 0; i < 10 && bubble == null; i++) {
            host.pass(1000);
            bubble = host.overlay(BubbleLayout.class);
        }
        if (bubble == null) {
            throw new AssertionError("no floating button over the game");
        }
        host.tap(bubble);
        // Lets the menu slide. menuItem returns null while the slide is still running.
        host.pass(300);
        View item = menuItem(description);
        if (item == null) {
            throw new AssertionError("no \"" + description + "\" in the floating menu");
        }
        tap(item);
        host.settle();
    }

    /** Taps the floating menu's item that opens an SDK screen over the game; the screen, once loaded. */
    protected LoginActivity fromFloatingMenu(String item) {
        tapFloatingMenu(item);
        LoginActivity sdk = host.follow(main);
        // sdk is null when the game started no activity. The screen counts as loaded only when a
        // fragment shows and no dialog covers it.
        if (sdk == null || !host.waitFor(() -> current(sdk) != null && host.dialog() == null)) {
            throw new AssertionError("no screen loaded for \"" + item + "\"");
        }
        return sdk;
    }

    /** The item of the floating menu, once the menu shows it and is not sliding. */
    private View menuItem(String description) {
        NavigationLayout menu = host.overlay(NavigationLayout.class);
        ArrayList<View> items = new ArrayList<>();
        if (menu != null) {
            menu.findViewsWithText(items, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        // Only the first match is used, and only once it is on screen.
        if (items.isEmpty() || !items.get(0).isShown()) {
            return null;
        }
        Animation slide = menu.findViewById(R.id.navigation).getAnimation();
        // While the slide runs, null is returned, so the caller fails instead of tapping a moving
        // item.
        return slide == null || slide.hasEnded() ? items.get(0) : null;
    }

    /**
     * The player closes the popups that the login left over the game (the config's banner, a
     * reward): the floating button takes no tap while the banner shows.
     */
    protected void closePopups() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Progress dialogs are left open.
            if (dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
                // the banner shows its close button once its image has loaded
                View icon = dialog.findViewById(com.miterex.sdk.R.id.im_icon_close);
                if (icon != null) {
                    // The close button appears only after the image has loaded, so a search made
                    // earlier would find nothing.
                    host.waitFor(icon::isShown);
                }
                List<View> close = new ArrayList<>();
                find(dialog.getWindow().getDecorView(), "Close", close);
                View target = clickTarget(close);
                if (target != null) {
                    target.performClick();
                }
            }
        }
        host.settle();
    }

    /** Presses what shows this text in the app's own windows over the game (the welcome message). */
    protected void pressOverGame(String text) {
        List<View> found = new ArrayList<>();
        for (View window : host.overlays()) {
            find(window, text, found);
        }
        View target = clickTarget(found);
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" over the game");
        }
        target.performClick();
        host.settle();
    }

    /** Whether the screen or its dialog shows this text (or an icon with this description) now. */
    protected boolean shows(Activity activity, String text) {
        return pressable(activity, text) != null;
    }

    private View pressable(Activity activity, String text) {
        // The dialog is on top, so it is searched first. The screen is searched only when the
        // dialog does not show the text.
        android.app.Dialog dialog = host.dialog();
        List<View> found = new ArrayList<>();
        if (dialog != null) {
            find(dialog.getWindow().getDecorView(), text, found);
        }
        if (found.isEmpty()) {
            find(activity.getWindow().getDecorView(), text, found);
        }
        return clickTarget(found);
    }

    /** The nearest view around the first of these texts that takes clicks (or a list row), else the first text. */
    private static View clickTarget(List<View> found) {
        for (View view : found) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                // Read as (clickable and has a listener) or is a row of an AdapterView. The search
                // goes from each text upward, so the nearest match wins.
                if (v.isClickable() && v.hasOnClickListeners() || v.getParent() instanceof AdapterView) {
                    return v;
                }
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<View> found) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is matched by its text, any other view by its content description, as for
        // icons.
        if (view instanceof TextView ? text.contentEquals(((TextView) view).getText())
                : text.contentEquals(String.valueOf(view.getContentDescription()))) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, found);
            }
        }
    }

    /** What the player reads: the screen's texts and the dialog on top. */
    protected String screen(Activity activity) {
        return host.screen(activity);
    }

    protected List<String> unityMessages() {
        return UnityPlayer.sentMessages;
    }
}
