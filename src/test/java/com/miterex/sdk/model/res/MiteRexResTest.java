/*
 * Parses response JSON with the response classes, checking what each keeps when a part is an
 * array, null, empty or absent. It also checks that MiteRexRes writes the secret-question flag
 * into CacheUtils as it parses. The last two tests send real requests through NetworkManager and
 * compare them with what the server recorded.
 */
package com.miterex.sdk.model.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.model.req.LoginMyIDReq;
import com.miterex.sdk.model.req.RegisterInfoReq;
import com.miterex.sdk.model.req.UpdateServerPingReq;
import com.miterex.sdk.utils.CacheUtils;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;

/** The response envelope, responses with parts left out, and requests through NetworkManager to the platform stand-in. */
public class MiteRexResTest extends AppTest {

    @Test
    public void envelopeKeepsCodeMessageAndOnlyAnObjectResult() throws Exception {
        MiteRexRes ok = new MiteRexRes("{\"returnCode\":1,\"returnMessage\":\"Done\",\"result\":{\"needUpdateInfo\":{\"status\":1}}}");
        assertTrue(ok.isSuccess());
        assertEquals("Done", ok.getReturnMessage());
        // getNeedUpdateInfo gives the nested object back as JSON text, which parses to status 1.
        assertEquals(1, new org.json.JSONObject(ok.getNeedUpdateInfo()).getInt("status"));

        MiteRexRes list = new MiteRexRes("{\"returnCode\":-1503,\"returnMessage\":\"No\",\"result\":[1,2]}");
        assertEquals(-1503, list.getReturnCode());
        assertEquals("No", list.getReturnMessage());
        // When result is an array, the code and message are still read, but the field stays null.
        assertNull(list.result);
    }

    @Test
    public void secretQuestionFlagFollowsTheLatestValue() throws Exception {
        new MiteRexRes("{\"returnCode\":1,\"result\":{\"isUpdateSecretQA\":1}}");
        assertTrue(CacheUtils.isUpdateSecretQA());
        // Parsing stores the flag in CacheUtils as a side effect, so the second response's 0
        // clears the first one's 1.
        new MiteRexRes("{\"returnCode\":1,\"result\":{\"isUpdateSecretQA\":0}}");
        assertFalse(CacheUtils.isUpdateSecretQA());
    }

    @Test
    public void emptyOrMissingPartsLeaveTheirFieldsEmpty() throws Exception {
        PromotionRes promotions = new PromotionRes("{\"returnCode\":1,\"promotionCondition\":[],"
                + "\"result\":[{\"id\":\"p1\",\"name\":\"Gifts\"}]}");
        // An empty promotionCondition array leaves the handler null, while the result list is
        // still parsed.
        assertNull(promotions.getHandler());
        assertEquals("Gifts", promotions.getPromotionListItemList().get(0).name);

        // Both a JSON null and an empty string leave the phone bill null.
        for (String phoneBill : new String[]{"null", "\"\""}) {
            LoginCheckRes check = new LoginCheckRes("{\"returnCode\":1,\"result\":{\"userName\":\"player01\",\"phoneBill\":" + phoneBill + "}}");
            assertNull(check.getPhoneBill());
        }

        UserInfo user = new RegisterInfoRes("{\"returnCode\":1,\"result\":{\"token\":\"t1\"}}").getUserInfo();
        // toString prints only the fields that are set, and the address is written under the key
        // "address".
        assertEquals("{}", user.toString());
        user.setAddr("Yangon");
        assertEquals("{\"address\":\"Yangon\"}", user.toString());
    }

    @Test
    public void pingReportReachesTheServerWhole() throws Exception {
        MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);
        // The data holds &, =, + and a space, all of which form encoding must escape, and a
        // non-ASCII character, so any loss in encoding shows up as a mismatch.
        String data = "[{\"ip_server\":\"a&b=c+d e\",\"note\":\"Mandalay \u1019\"}]";
        NetworkManager.getInstance().syncReq(new UpdateServerPingReq("t1", data));
        assertEquals(data, server.findAll("paraside.update").get(0).get("pingData"));
    }

    @Test
    public void myIdLoginAfterRegisterGivesTokenAndUserInfo() throws Exception {
        MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);
        NetworkManager network = NetworkManager.getInstance();
        // Registering first creates the account, so the login that follows can succeed.
        assertTrue(new LoginRes(network.syncReq(new RegisterInfoReq("player01", "secret1"))).isSuccess());

        LoginRes login = new LoginRes(network.syncReq(new LoginMyIDReq("player01", "secret1")));
        assertTrue(login.getReturnMessage(), login.isSuccess());
        // server.userOf maps the returned token back to its account.
        assertEquals("player01", server.userOf(login.getToken()));
        assertNotNull(login.getUserInfo());
        assertEquals("player01", login.getUserInfo().getUserID());

        LoginRes wrong = new LoginRes(network.syncReq(new LoginMyIDReq("player01", "secret2")));
        // A wrong password gives a code other than 1 and the server's message.
        assertNotEquals(1, wrong.getReturnCode());
        assertEquals("Wrong user name or password.", wrong.getReturnMessage());
    }
}
