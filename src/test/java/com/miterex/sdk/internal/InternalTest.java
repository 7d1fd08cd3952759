/*
 * Exercises three internal parts on the app from AppTest. It checks that EventBus delivers events
 * by their parameter type until the subscriber is removed. It checks that NetworkManager's
 * synchronous request returns a success envelope, then a plain error string once the server is
 * stopped. It checks that LoginActivity opens the screen chosen by a boolean extra.
 */
package com.miterex.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.SettingEvent;
import com.miterex.sdk.model.req.AppConfigReq;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;
import com.miterex.sdk.uisdk.promotion.PromotionDetailFragment;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** EventBus, NetworkManager and IntentHandler. */
public class InternalTest extends AppTest {

    @Test
    public void eventBusDeliversSubclassesToBaseEventHandlerUntilUnregistered() {
        // A fresh bus, so no other subscriber can receive these posts.
        EventBus bus = new EventBus();
        List<Object> received = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onEvent(BaseEvent event) {
                received.add(event);
            }
        };
        bus.register(subscriber);
        SettingEvent event = new SettingEvent();
        bus.post(event);
        // A String is not a BaseEvent, so it reaches no handler.
        bus.post("not an event");
        bus.unregister(subscriber);
        bus.post(new SettingEvent());
        // Only the first event arrives: SettingEvent matched the BaseEvent parameter, and the post
        // after unregister was not delivered.
        assertEquals(List.of(event), received);
    }

    @Test
    public void networkManagerAnswersErrorNetworkWhenNothingAnswers() {
        MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);
        assertTrue(NetworkManager.getInstance().syncReq(new AppConfigReq()).contains("\"returnCode\":1"));
        server.stop();
        // Once nothing answers, syncReq returns the text ERROR_NETWORK rather than throwing.
        assertEquals("ERROR_NETWORK", NetworkManager.getInstance().syncReq(new AppConfigReq()));
    }

    @Test
    public void intentHandlerOpensTheScreenTheExtraNames() {
        launch();
        // The boolean extra picks the fragment, and the request code is the matching action type.
        main.startActivityForResult(new Intent(main, LoginActivity.class)
                .putExtra(LoginActivity.ARG_SHOW_MAIL_BOX, true), Constant.ActionType.MAIL_BOX);
        LoginActivity mailBox = host.follow(main);
        assertTrue(String.valueOf(current(mailBox)), current(mailBox) instanceof MailBoxFragment);

        main.startActivityForResult(new Intent(main, LoginActivity.class)
                .putExtra(LoginActivity.ARG_OPEN_PROMOTION_NOTIFICATION, true)
                .putExtra(PromotionDetailFragment.PROMOTION_ID, "daily_login_gift"), Constant.ActionType.PROMOTION_NOTIFICATION);
        LoginActivity promotion = host.follow(main);
        assertTrue(String.valueOf(current(promotion)), current(promotion) instanceof PromotionDetailFragment);
        // The promotion id is passed through to the fragment's arguments, along with
        // PROMOTION_DEFAULT set to true.
        Bundle args = current(promotion).getArguments();
        assertTrue(args.getBoolean(PromotionDetailFragment.PROMOTION_DEFAULT));
        assertEquals("daily_login_gift", args.getString(PromotionDetailFragment.PROMOTION_ID));
    }
}
