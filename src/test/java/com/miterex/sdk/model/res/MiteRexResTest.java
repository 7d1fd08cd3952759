package com.miterex.sdk.model.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.model.req.LoginMyIDReq;
import com.miterex.sdk.model.req.RegisterInfoReq;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;

/** The response envelope (issue 2) and a request through NetworkManager to the platform stand-in (issue 4). */
public class MiteRexResTest extends AppTest {

    @Test
    public void envelopeKeepsCodeMessageAndOnlyAnObjectResult() throws Exception {
        MiteRexRes ok = new MiteRexRes("{\"returnCode\":1,\"returnMessage\":\"Done\",\"result\":{\"needUpdateInfo\":{\"status\":1}}}");
        assertTrue(ok.isSuccess());
        assertEquals("Done", ok.getReturnMessage());
        assertEquals(1, new org.json.JSONObject(ok.getNeedUpdateInfo()).getInt("status"));

        MiteRexRes list = new MiteRexRes("{\"returnCode\":-1503,\"returnMessage\":\"No\",\"result\":[1,2]}");
        assertEquals(-1503, list.getReturnCode());
        assertEquals("No", list.getReturnMessage());
        assertNull(list.result);
    }

    @Test
    public void myIdLoginAfterRegisterGivesTokenAndUserInfo() throws Exception {
        MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);
        NetworkManager network = NetworkManager.getInstance();
        assertTrue(new LoginRes(network.syncReq(new RegisterInfoReq("player01", "secret1"))).isSuccess());

        LoginRes login = new LoginRes(network.syncReq(new LoginMyIDReq("player01", "secret1")));
        assertTrue(login.getReturnMessage(), login.isSuccess());
        assertEquals("player01", server.userOf(login.getToken()));
        assertNotNull(login.getUserInfo());
        assertEquals("player01", login.getUserInfo().getUserID());

        LoginRes wrong = new LoginRes(network.syncReq(new LoginMyIDReq("player01", "secret2")));
        assertNotEquals(1, wrong.getReturnCode());
        assertEquals("Wrong user name or password.", wrong.getReturnMessage());
    }
}
