package com.telrorix.landofmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miterex.sdk.activity.LoginActivity;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void quickLoginReachesUnity() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        System.out.println(unityMessages());
        System.out.println(server.received());
    }
}
