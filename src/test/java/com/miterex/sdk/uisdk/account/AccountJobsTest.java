package com.miterex.sdk.uisdk.account;

import static org.junit.Assert.assertTrue;

import com.miterex.sdk.activity.LoginActivity;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;

public class AccountJobsTest extends AppTest {

    @Test
    public void explore() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        assertTrue(host.waitFor(() -> shows(main, "Close")));
        press(main, "Close");
        tapFloatingMenu("Information");
        LoginActivity info = host.follow(main);
        host.waitFor(() -> current(info) != null);
        System.out.println("SCREEN\n" + screen(info));
        press(info, "Change language");
        System.out.println("SCREEN\n" + screen(info));
    }
}
