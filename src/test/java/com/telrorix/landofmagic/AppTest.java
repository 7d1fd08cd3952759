package com.telrorix.landofmagic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexService;
import com.miterex.sdk.MiteRexServiceManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.LogTrackManager;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.SocketConnection;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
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
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == type || field.getType() == SharedPreferences.class) {
                    field.set(null, null);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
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

    /** Presses the button, list row or link that shows this text, on the screen or its dialog. */
    protected void press(Activity activity, String text) {
        android.app.Dialog dialog = host.dialog();
        View found = find(dialog != null ? dialog.getWindow().getDecorView() : null, text);
        if (found == null) {
            found = find(activity.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on the screen:\n" + screen(activity));
        }
        found.performClick();
        host.settle();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
