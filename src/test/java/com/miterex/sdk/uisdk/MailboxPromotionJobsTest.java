package com.miterex.sdk.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.model.local.event.*;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MailboxPromotionJobsTest extends AppTest {

    private void loggedIn() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        host.settle();
    }

    private LoginActivity open(BaseEvent event) {
        EventBus.getInstance().post(event);
        LoginActivity screen = host.follow(main);
        host.waitFor(() -> current(screen) != null);
        return screen;
    }

    private void show(String label, LoginActivity a) {
        host.run(800);
        System.out.println("=== " + label + ": " + current(a) + "\n" + screen(a));
    }

    private void tail(int n) {
        java.util.List<java.util.Map<String, String>> r = server.received();
        for (java.util.Map<String, String> m : r.subList(Math.max(0, r.size() - n), r.size())) {
            java.util.Map<String, String> c = new java.util.LinkedHashMap<>(m);
            c.remove("log"); c.remove("authCode"); c.remove("appId"); c.remove("language");
            System.out.println("  REQ " + c);
        }
    }

    private static boolean redDot(LoginActivity box, int tab) {
        SlidingTabLayout tabs = box.findViewById(R.id.sliding_tabs);
        return tabs.getTabStrip().getChildAt(tab).findViewById(R.id.redDot).getVisibility() == View.VISIBLE;
    }

    /** The unread count on the floating G button. */
    private static String badge() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            TextView count = view.findViewById(R.id.messageCount);
            if (count != null) {
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        return null;
    }

    @Test
    public void exploreMail() {
        launch();
        dumpServices("LAUNCH");
        loggedIn();
        dumpServices("LOGGED");
        host.run(5000);
        System.out.println("BADGE " + badge());
        LoginActivity box = open(new MailBoxEvent());
        show("BOX", box);
        System.out.println("DOTS " + redDot(box, 0) + redDot(box, 1) + redDot(box, 2));
        try { java.lang.reflect.Field f = EventBus.class.getDeclaredField("subscribers"); f.setAccessible(true); System.out.println("SUBS " + f.get(EventBus.getInstance())); } catch (Exception e) { throw new RuntimeException(e); }
        EventBus.getInstance().register(new Object() { @com.miterex.sdk.internal.eventbus.Subscribe public void on(BaseEvent e) { System.out.println("EVENT " + e.getClass().getSimpleName()); } });
        press(box, "Welcome to Land of Magic");
        show("MSG", box);
        System.out.println("BADGE " + badge());
        tail(4);
        click(box, R.id.btnBack);
        show("BACK", box);
        System.out.println("DOTS " + redDot(box, 0) + redDot(box, 1) + redDot(box, 2));
        press(box, "Welcome to Land of Magic");
        show("MSG AGAIN", box);
        System.out.println("BADGE " + badge());
        System.out.println("MAIN DIALOG " + screen(main));
    }

    private void dumpServices(String l) {
        try {
            java.lang.reflect.Field f = host.getClass().getDeclaredField("services"); f.setAccessible(true);
            java.util.List<?> list = (java.util.List<?>) f.get(host);
            StringBuilder sb = new StringBuilder(l + " SERVICES ");
            for (Object c : list) sb.append(((org.robolectric.android.controller.ServiceController<?>) c).get()).append(' ');
            sb.append(" CONN ").append(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
            System.out.println(sb);
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void exploreFb() {
        loggedIn();
        LoginActivity p = open(new PromotionEvent());
        press(p, "Facebook Fan Page");
        show("FB", p);
        press(p, "Like");
        Object fb = host.follow(p);
        System.out.println("FOLLOWED " + fb);
        show("LIKED", p);
        tail(2);
        press(p, "Copy Giftcode");
        show("COPIED", p);
        click(p, R.id.btnBack);
        show("BACK", p);
        press(p, "Share on facebook");
        show("SHARED", p);
        tail(1);
        click(p, R.id.btnBack);
        press(p, "Invite friends");
        show("INVITED", p);
        tail(1);
    }
}
