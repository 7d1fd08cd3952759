/*
 * Robolectric tests for the SDK's mailbox, promotion, lucky wheel, promotion history, after-login
 * reward and free gift screens. Each test logs in first and then posts an SDK event on the
 * EventBus. The test then follows the main activity to the LoginActivity that the event starts. It
 * acts as the player with press, click, pull and scroll, and checks both the shown texts and the
 * requests recorded by the server object inherited from AppTest, which findAll returns by action
 * name. Logging in leaves a Unity message, and loggedInAndOpen reads that as shared state so a
 * test logs in only once. The helpers at the end build promotion rows, fake installed games, read
 * the clipboard, tab dots and badge, and drive touch and drawing that Robolectric does not run by
 * itself.
 */
package com.miterex.sdk.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.FreeGiftEvent;
import com.miterex.sdk.model.local.event.InformtionEvent;
import com.miterex.sdk.model.local.event.MailBoxEvent;
import com.miterex.sdk.model.local.event.NotifyPromotionEvent;
import com.miterex.sdk.model.local.event.OpenMailNotificationEvent;
import com.miterex.sdk.model.local.event.PromotionEvent;
import com.miterex.sdk.model.local.promotion.FbConditionParam;
import com.miterex.sdk.model.local.promotion.PromotionCondition;
import com.miterex.sdk.model.local.promotion.PromotionDescription;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.uisdk.adapter.ComonPromotionAdapter;
import com.miterex.sdk.uisdk.adapter.CrossPromotionAdapter;
import com.miterex.sdk.uisdk.mailbox.MailBoxListMessageFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxMessageDetailFragment;
import com.miterex.sdk.uisdk.promotion.PromotionLuckyWheelFragment;
import com.miterex.sdk.uisdk.promotion.PromotionMessageFragment;
import com.miterex.sdk.uisdk.promotion.WebPromotionFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.telrorix.landofmagic.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.AndroidHost;

/**
 * Mailbox, promotions, lucky wheel, promotion history, the after-login reward and banner,
 * and free gifts, each opened as the floating menu, a banner or a login opens it.
 */
public class MailboxPromotionJobsTest extends AppTest {

    // region jobs

    @Test
    public void mailboxShowsCategoriesAndOpensAMessage() {
        LoginActivity box = loggedInAndOpen(new MailBoxEvent());

        // The three category tabs must show in this order, each text followed by a newline in the
        // screen text.
        assertTrue(screen(box), host.waitFor(() -> screen(box).contains("System\nEvent\nGift\n")));
        // redDot takes a tab index: 0 is System and 1 is Event, and both hold unread mail here,
        // while Gift at index 2 does not.
        assertTrue(redDot(box, 0));
        assertTrue(redDot(box, 1));
        assertFalse("no unread gift", redDot(box, 2));

        press(box, "Server schedule");
        // Pressing a list row replaces the list with the detail fragment.
        assertTrue(host.waitFor(() -> current(box) instanceof MailBoxMessageDetailFragment));
        // the detail loads under the "Loading..." dialog; the player reads it once that is gone
        host.waitFor(() -> host.dialog() == null && screen(box).contains("Server schedule\n"));
        // This is asserted apart from the wait so that a failure prints the whole screen text.
        assertTrue(screen(box), screen(box).contains("Server schedule\n"));
        // The message body goes to the WebView through loadDataWithBaseURL, so the shadow's last
        // loaded data holds the HTML.
        String page = shadowOf((WebView) box.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Weekly maintenance runs every Tuesday"));
        // Opening a message sends exactly one read report.
        assertTrue(host.waitFor(() -> server.findAll("message.read").size() == 1));
        // The report maps a category id to the ids read in it; here category "1" holds m1002.
        assertEquals("{\"1\":[\"m1002\"]}", server.findAll("message.read").get(0).get("message"));
    }

    @Test
    public void mailNotificationOpensThatMessage() {
        loggedIn();
        OpenMailNotificationEvent notification = new OpenMailNotificationEvent();
        // The data names category 2 and message m1003, which the read report below confirms as
        // {"2":["m1003"]}.
        notification.setData("mail/2/m1003");
        LoginActivity screen = open(notification);

        // A mail notification opens the detail fragment directly, with no list first.
        assertTrue(current(screen) instanceof MailBoxMessageDetailFragment);
        assertTrue(host.waitFor(() -> screen(screen).contains("Lucky wheel is open")));
        assertTrue(host.waitFor(() -> server.findAll("message.read").size() == 1));
        assertEquals("{\"2\":[\"m1003\"]}", server.findAll("message.read").get(0).get("message"));
    }

    @Test
    public void promotionListRefreshesOnPullAndOpensDetails() {
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        assertTrue(screen(screen), host.waitFor(() -> screen(screen).contains("Events\nLucky Wheel\nSpin to win a prize.\n")));

        // Opening the list makes the first promotion.getList request, and the pull makes the
        // second.
        pullDown(screen.findViewById(R.id.swipeRefreshLayout));
        assertTrue(host.waitFor(() -> server.findAll("promotion.getList").size() == 2));

        press(screen, "Daily Gifts");
        assertTrue(host.waitFor(() -> screen(screen).contains("Event News\nRead this week's event news.\n")));
        // The "Daily Gifts" row asks for promotion.detail with the id daily_event.
        assertEquals("daily_event", last("promotion.detail").get("promotionId"));
    }

    @Test
    public void facebookConditionsGiveGiftCodes() {
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        press(screen, "Facebook Fan Page");
        assertTrue(host.waitFor(() -> screen(screen).contains("Like our page")));

        // Like: the Facebook like dialog answers through the activity result
        press(screen, "Like");
        // host.follow returns the activity that the Like press started, so non-null means the like
        // dialog was launched.
        assertNotNull(host.follow(screen));
        assertTrue(host.waitFor(() -> current(screen) instanceof PromotionMessageFragment));
        // After the like, a promotion.condition request names the like condition, and the answer
        // shows in PromotionMessageFragment.
        assertEquals("cond_facebook_like_page", last("promotion.condition").get("conditionId"));
        // giftCode picks the first "GC" followed by eight capital letters or digits out of the
        // screen text.
        String code = giftCode(screen(screen));
        press(screen, "Copy Giftcode");
        assertTrue(screen(screen), screen(screen).contains("Giftcode copied"));
        assertEquals(code, clipboard());

        click(screen, R.id.btnBack);
        press(screen, "Share on facebook");
        // Each claimed condition adds one promotion.condition request, so the share is the second
        // after the like.
        assertTrue(host.waitFor(() -> server.findAll("promotion.condition").size() == 2));
        // A share reports its post id in the extra field as JSON.
        assertEquals("{\"post_id\":\"200000000000002_300000000000003\"}", last("promotion.condition").get("extra"));
        assertTrue(host.waitFor(() -> screen(screen).contains("Your gift code is GC")));

        click(screen, R.id.btnBack);
        press(screen, "Invite friends");
        assertTrue(host.waitFor(() -> server.findAll("promotion.condition").size() == 3));
        // An invite reports each invited friend as its own object in a JSON array.
        assertEquals("[{\"recipient_id\":\"100000000000011\"},{\"recipient_id\":\"100000000000012\"}]",
                last("promotion.condition").get("extra"));
        assertTrue(host.waitFor(() -> screen(screen).contains("Your gift code is GC")));
    }

    @Test
    public void referenceCodeListSendsTheCodeAndShowsABadCode() {
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        press(screen, "Invite Friends");
        assertTrue(host.waitFor(() -> screen(screen).contains("Friend's Code\nEnter the code a friend shared with you.\n")));

        press(screen, "Friend's Code");
        ((TextView) host.dialog().findViewById(R.id.inputCode)).setText("LOM0000");
        press(screen, "Confirm");
        // The server rejects the code, and its message is shown on the screen.
        assertTrue(host.waitFor(() -> screen(screen).contains("This reference code does not exist.")));
        // The typed code travels as referenceCode inside the extra JSON.
        assertEquals("{\"referenceCode\":\"LOM0000\"}", last("promotion.condition").get("extra"));
    }

    @Test
    public void promotionNotificationOpensThatPromotion() {
        loggedIn();
        NotifyPromotionEvent notification = new NotifyPromotionEvent();
        notification.setPromotionId("lucky_round_event");
        LoginActivity screen = open(notification);

        // A promotion notification opens its promotion's own screen, here the lucky wheel, with no
        // list first.
        assertTrue(host.waitFor(() -> current(screen) instanceof PromotionLuckyWheelFragment));
        assertEquals("lucky_round_event", last("promotion.detail").get("promotionId"));
        // "Spin: 3" is the number of spins left for the player.
        assertTrue(host.waitFor(() -> screen(screen).contains("Daily Lucky Wheel\nSpin: 3\n")));
    }

    @Test
    public void luckyWheelStopsOnTheServersGift() {
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        press(screen, "Lucky Wheel");
        press(screen, "Daily Lucky Wheel");
        assertTrue(host.waitFor(() -> screen(screen).contains("Spin: 3")));
        ViewGroup wheel = screen.findViewById(R.id.LuckyWheel);
        List<String> gifts = Arrays.asList("100 Gold", "500 Gold", "Magic Potion", "Rare Sword", "Dragon Egg", "Try Again");
        // The wheel's first child draws the six gift labels in this order, so each gift takes a 60
        // degree slice.
        assertEquals(gifts, drawnTexts(wheel.getChildAt(0)));

        click(screen, R.id.LuckyWheel);
        // The spin ends with a dialog that names the gift won.
        assertTrue(host.waitFor(() -> host.dialog() != null && screen(screen).contains("You won ")));
        Matcher won = Pattern.compile("You won (.+)\\. Gift code").matcher(screen(screen));
        assertTrue(screen(screen), won.find());
        // Java's % keeps the sign, so adding 360 and taking % again maps any rotation into [0,
        // 360); for example -30 becomes 330.
        float stop = ((wheel.getChildAt(0).getRotation() % 360f) + 360f) % 360f;
        // Gift index i stops at (360 - 60i) % 360, so index 0 ("100 Gold") gives 0 and index 2
        // ("Magic Potion") gives 240.
        float target = (360f - gifts.indexOf(won.group(1)) * 60f) % 360f;
        // The wheel may miss the gift's angle by at most half a degree.
        assertEquals(target, stop, 0.5f);
        // A spin uses one of the three spins.
        assertTrue(screen(screen), screen(screen).contains("Spin: 2"));
    }

    @Test
    public void promotionHistoryShowsTabsAndPages() {
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        press(screen, "Facebook Fan Page");
        press(screen, "Like");
        // The like dialog's result is followed without checking it; the next line waits for the
        // claim's answer.
        host.follow(screen);
        assertTrue(host.waitFor(() -> current(screen) instanceof PromotionMessageFragment));
        String code = giftCode(screen(screen));
        // Closing and settling ends the promotion screen before the settings screen opens.
        click(screen, R.id.btnClose);
        host.settle();

        // InformtionEvent opens the information/settings screen, which lists "Promotion history".
        LoginActivity settings = open(new InformtionEvent());
        press(settings, "Promotion history");
        assertTrue(host.waitFor(() -> screen(settings).contains("Lucky Wheel\nInvite Friends\nFacebook Fan Page\n")));
        press(settings, "Facebook Fan Page");
        // The gift code claimed above is listed in the history of its promotion.
        assertTrue(host.waitFor(() -> screen(settings).contains(code)));
        assertTrue(screen(settings), screen(settings).contains("Like our page"));
        // Settling lets any further paging request go out before the count below.
        host.settle();
        int pages = 0;
        // Only history requests for facebook_event are counted; the other tabs may load their own
        // pages.
        for (Map<String, String> request : server.findAll("promotion.history")) {
            pages += "facebook_event".equals(request.get("promotionId")) ? 1 : 0;
        }
        assertEquals("one page only", 1, pages);
    }

    @Test
    public void afterLoginTheBannerAndTheRewardShow() {
        loggedIn();
        // Right after login the open dialog is the banner, and its image loads later.
        ImageView banner = host.dialog().findViewById(R.id.image);
        assertTrue("banner image", host.waitFor(() -> banner.getDrawable() != null));

        // The next start checks the saved login, and the login check names a reward
        main.Login();
        host.follow(main);
        assertTrue(host.waitFor(() -> screen(main).contains("Reward")));
        // The login check is a promotion.condition request for the daily login gift.
        Map<String, String> check = last("promotion.condition");
        assertEquals("daily_login_gift", check.get("promotionId"));
        assertEquals("cond_daily_login_gift", check.get("conditionId"));
        String code = giftCode(screen(main));
        assertTrue(screen(main), screen(main).contains("You received Daily gift."));
        press(main, "Copy Giftcode");
        assertEquals(code, clipboard());
    }

    @Test
    public void anotherGameInstalledFromItsPromotionIsReportedWithItsSource() throws Exception {
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        press(screen, "More Games");
        assertTrue(host.waitFor(() -> screen(screen).contains("Heroes Arena")));
        press(screen, "Play");
        // its download opens in place of the screen
        assertTrue(screen.isFinishing());
        // The next started activity views the game's APK URL.
        assertEquals("https://api.platform.example/static/heroes.apk", shadowOf(screen).getNextStartedActivity().getDataString());

        // the player installs it
        installGame("com.example.heroesarena");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.heroesarena")));
        // The install produces both a log.record and a promotion.condition request, in either
        // order.
        assertTrue(host.waitFor(() -> !server.findAll("log.record").isEmpty() && !server.findAll("promotion.condition").isEmpty()));
        assertEquals("cond_cross_game_heroes", last("promotion.condition").get("conditionId"));
        Map<String, String> record = server.findAll("log.record").get(0);
        assertEquals("save", record.get("type"));
        // The log's data is a JSON string whose utmSource names where the install came from.
        assertEquals("cross_lom", new JSONObject(record.get("data")).getString("utmSource"));
    }

    @Test
    public void freeGiftShowsAndCopiesTheReferenceCode() {
        LoginActivity screen = loggedInAndOpen(new FreeGiftEvent());
        assertTrue(host.waitFor(() -> screen(screen).contains("Your reference code")));
        // The code is read from its own view so the checks below can use it.
        String code = ((TextView) screen.findViewById(R.id.code)).getText().toString();
        assertTrue(code, code.startsWith("LOM"));
        assertTrue(screen(screen), screen(screen).contains("Share " + code + " with friends."));

        press(screen, "Copy code");
        assertEquals(code, clipboard());
    }

    // endregion

    // region rules

    /** The tab dots and the floating button's count drop with each first read, not on a re-read. */
    @Test
    public void unreadCountFollowsReading() {
        LoginActivity box = loggedInAndOpen(new MailBoxEvent());
        // The floating button counts five unread messages across all categories.
        assertTrue(host.waitFor(() -> "5".equals(badge())));

        press(box, "Event");
        press(box, "Lucky wheel is open");
        // A first read lowers the badge by one.
        assertTrue(host.waitFor(() -> "4".equals(badge())));
        click(box, R.id.btnBack);
        // The Event tab keeps its dot while one of its messages is still unread.
        assertTrue("one unread event left", redDot(box, 1));

        press(box, "Invite your friends");
        assertTrue(host.waitFor(() -> "3".equals(badge())));
        click(box, R.id.btnBack);
        // Once both event messages are read the Event tab's dot hides, while System keeps its dot.
        assertFalse("no unread event left", redDot(box, 1));
        assertTrue(redDot(box, 0));

        press(box, "Invite your friends");
        // A re-read still sends a read report, the third one, but the badge below stays at 3.
        assertTrue(host.waitFor(() -> server.findAll("message.read").size() == 3));
        host.settle();
        assertEquals("3", badge());
        // A re-read opens the message with no dialog left over it.
        assertNull("nothing over the message", host.dialog());
    }

    /** A category that comes without an id gets neither page nor tab. */
    @Test
    public void aMailCategoryWithoutIdGetsNoTab() {
        // The category is added with an empty id.
        server.addMailCategory("", "Notes");
        LoginActivity box = loggedInAndOpen(new MailBoxEvent());
        assertTrue(screen(box), host.waitFor(() -> screen(box).contains("System\nEvent\nGift\n")));
        host.pass(100);
        SlidingTabLayout tabs = box.findViewById(R.id.sliding_tabs);
        // The tab strip holds exactly three tabs, so the category without an id got none.
        assertEquals(3, tabs.getTabStrip().getChildCount());
        assertFalse(screen(box).contains("Notes"));
    }

    /** A list row hidden or filled for one promotion and reused for another shows that one's texts. */
    @Test
    public void reusedPromotionRowsShowTheirOwnItem() {
        server.addPromotion("notes_event", "Notes", null);
        LoginActivity screen = loggedInAndOpen(new PromotionEvent());
        assertTrue(host.waitFor(() -> screen(screen).contains("Lucky Wheel")));
        ListView list = screen.findViewById(R.id.listPromotion);
        Adapter events = list.getAdapter();
        // A row built for position 5 is passed back as the convertView for position 0, so any text
        // or visibility left from position 5 would show here.
        View row = events.getView(0, events.getView(5, null, list), list);
        assertEquals("Lucky Wheel\nSpin to win a prize.\n", AndroidHost.texts(row));

        // a promotion's common entries
        PromotionDetails bare = promotion("Bare", null, null);
        PromotionDetails daily = promotion("Daily", "Log in every day.", null);
        ComonPromotionAdapter common = new ComonPromotionAdapter(screen, Arrays.asList(bare, daily));
        // Bare's row, which has no description, is reused for Daily and must show Daily's
        // description.
        assertEquals("Daily\nLog in every day.\n", AndroidHost.texts(common.getView(1, common.getView(0, null, list), list)));

        // other games: one on the phone, one neither installed nor clicked
        installGame("com.example.heroesarena");
        PromotionDetails heroes = promotion("Heroes Arena", "Install Heroes Arena.", "com.example.heroesarena");
        PromotionDetails dragons = promotion("Dragon Nest", "Install Dragon Nest.", "com.example.dragonnest");
        CrossPromotionAdapter games = new CrossPromotionAdapter(screen, Arrays.asList(heroes, dragons));
        View game = games.getView(0, null, list);
        // An installed game's row offers "Open".
        assertEquals("Open", ((TextView) game.findViewById(R.id.promotionAction)).getText().toString());
        // The same row reused for a game that is not installed must switch to "Play".
        game = games.getView(1, game, list);
        assertEquals("Play", ((TextView) game.findViewById(R.id.promotionAction)).getText().toString());
    }

    /** Pages follow the last message's order; an empty page ends paging for good. */
    @Test
    public void mailPagingStopsAtAnEmptyPage() {
        for (int i = 1; i <= 45; i++) {
            // The 45 gift messages all go into category "3".
            server.addMail("3", "Gift " + i, "<p>Gift number " + i + "</p>");
        }
        LoginActivity box = loggedInAndOpen(new MailBoxEvent());
        press(box, "Gift");
        ListView list = messageList(box, "3");
        // The first page fills at least 40 rows before any scrolling.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 40));

        scrollToEnd(list);
        // After the second page the adapter holds one row more than the 45 messages.
        assertTrue(host.waitFor(() -> giftPages().size() == 2 && list.getAdapter().getCount() == 45 + 1));
        scrollToEnd(list);
        // The third page is empty, and the count settles back to the 45 messages.
        assertTrue(host.waitFor(() -> giftPages().size() == 3 && list.getAdapter().getCount() == 45));
        scrollToEnd(list);
        // A further scroll and run after the empty page must not send a fourth request.
        host.run(200);

        List<Map<String, String>> pages = giftPages();
        assertEquals("no request after the empty page", 3, pages.size());
        // The first page sends an empty order.
        assertEquals("", pages.get(0).get("order"));
        // Each later page sends the order of the last message loaded, so the values go down.
        assertTrue("pages go back in time",
                Long.parseLong(pages.get(1).get("order")) > Long.parseLong(pages.get(2).get("order")));
    }

    /** A promotion's first condition handler picks its screen. */
    @Test
    public void promotionsAreRoutedByTheirHandler() {
        loggedIn();
        NotifyPromotionEvent web = new NotifyPromotionEvent();
        web.setPromotionId("daily_event");
        LoginActivity screen = open(web);
        // daily_event is routed to WebPromotionFragment, which loads its page URL below.
        assertTrue(host.waitFor(() -> current(screen) instanceof WebPromotionFragment));
        assertTrue(screen(screen), screen(screen).contains("Event News"));
        assertEquals("https://api.platform.example/static/news.html",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        click(screen, R.id.btnClose);
        host.settle();

        NotifyPromotionEvent facebook = new NotifyPromotionEvent();
        facebook.setPromotionId("facebook_event");
        LoginActivity cards = open(facebook);
        // facebook_event is routed to a screen that shows its conditions as cards under the
        // promotion's title.
        assertTrue(host.waitFor(() -> screen(cards).contains("Facebook promotion\nLike our page\n")));
        click(cards, R.id.btnClose);
        host.settle();

        LoginActivity list = loggedInAndOpen(new PromotionEvent());
        press(list, "Invite Friends");
        // Invite Friends from the list shows its conditions under "Free gifts".
        assertTrue(host.waitFor(() -> screen(list).contains("Free gifts\nFriend's Code\n")));
    }

    // endregion

    // region helpers

    private void loggedIn() {
        LoginActivity login = openLogin();
        press(login, "Quick Login");
        // A Unity message is taken as the sign that the login reached the game.
        assertTrue(screen(login), host.waitFor(() -> !unityMessages().isEmpty()));
        // Settling lets the after-login screens show before the test goes on.
        host.settle();
    }

    private LoginActivity loggedInAndOpen(BaseEvent event) {
        // A Unity message means this test has already logged in, so it is not done twice.
        if (unityMessages().isEmpty()) {
            loggedIn();
        }
        return open(event);
    }

    /** The floating menu (or a banner) posts the event, and the SDK opens its screen. */
    private LoginActivity open(BaseEvent event) {
        EventBus.getInstance().post(event);
        // host.follow returns the LoginActivity that the event started from the main activity.
        LoginActivity screen = host.follow(main);
        // The screen counts as open only once it has a current fragment.
        assertTrue(host.waitFor(() -> current(screen) != null));
        return screen;
    }

    /** A sub-promotion with its description (or none) and, for another game, the game's package. */
    private static PromotionDetails promotion(String name, String text, String gamePackage) {
        // fbConditionParam is always created, with a null GPId for entries that are not another
        // game, so the adapters can read it for every row.
        PromotionDetails promotion = new PromotionDetails();
        promotion.name = name;
        if (text != null) {
            promotion.promotionDescription = new PromotionDescription();
            promotion.promotionDescription.text = text;
        }
        promotion.promotionCondition = new PromotionCondition();
        promotion.promotionCondition.fbConditionParam = new FbConditionParam();
        promotion.promotionCondition.fbConditionParam.GPId = gamePackage;
        return promotion;
    }

    /** The game of that package is installed on the phone. */
    private static void installGame(String packageName) {
        // The ApplicationInfo is set as well, so that package manager lookups find the package
        // like a real install.
        PackageInfo game = new PackageInfo();
        game.packageName = packageName;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    }

    private Map<String, String> last(String action) {
        // Returns the newest request of that action, and fails when there is none.
        List<Map<String, String>> found = server.findAll(action);
        return found.get(found.size() - 1);
    }

    private static String giftCode(String screen) {
        // A gift code is "GC" followed by eight capital letters or digits, for example GC12AB34CD.
        Matcher code = Pattern.compile("GC[A-Z0-9]{8}").matcher(screen);
        assertTrue(screen, code.find());
        return code.group();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip, which is what Copy sets.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean redDot(LoginActivity box, int tab) {
        SlidingTabLayout tabs = box.findViewById(R.id.sliding_tabs);
        // The dot of tab n is the redDot view in child n of the tab strip.
        return tabs.getTabStrip().getChildAt(tab).findViewById(R.id.redDot).getVisibility() == View.VISIBLE;
    }

    /** The unread count on the floating G button, "" when hidden, null before it is shown. */
    private String badge() {
        // Scans the host's overlays for the one holding a messageCount view, which is the floating
        // button.
        for (View view : host.overlays()) {
            TextView count = view.findViewById(R.id.messageCount);
            if (count != null) {
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        return null;
    }

    private static ListView messageList(LoginActivity box, String categoryId) {
        // Mailbox pages are child fragments, and each page keeps its category id in its arguments.
        for (Fragment page : current(box).getChildFragmentManager().getFragments()) {
            if (page instanceof MailBoxListMessageFragment
                    && categoryId.equals(page.getArguments().getString(MailBoxListMessageFragment.CATE_MAIL_BOX_ID))) {
                return page.getView().findViewById(R.id.listViewGiftCode);
            }
        }
        // Fails the test when no page has that category.
        throw new AssertionError("no page for category " + categoryId);
    }

    private List<Map<String, String>> giftPages() {
        List<Map<String, String>> pages = new ArrayList<>();
        // Keeps only the message.getList requests of category "3", the gift category, in the order
        // they were sent.
        for (Map<String, String> request : server.findAll("message.getList")) {
            if ("3".equals(request.get("categoryId"))) {
                pages.add(request);
            }
        }
        return pages;
    }

    /** The player flings the list to its last row. */
    private void scrollToEnd(ListView list) {
        // Selecting the last row and then settling lets the list ask for its next page.
        list.setSelection(list.getCount() - 1);
        host.settle();
    }

    /**
     * The player drags the list down from its top and lets go; the spinner then slides into place.
     * On a device the frame that ends that slide calls the spinner's onAnimationEnd, which starts
     * the refresh. Robolectric (legacy graphics) runs view animations without that call, so the
     * host makes it once the slide is over.
     */
    private void pullDown(SwipeRefreshLayout view) {
        // All events share one down time, and each move's time grows with its y value so the drag
        // has a speed.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves go down in 20 pixel steps from y 30 to y 400.
        for (int y = 30; y <= 400; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 420, MotionEvent.ACTION_UP, x, 400, 0));
        // The release must be past the refresh distance, or no refresh starts.
        assertTrue("pulled far enough", view.isRefreshing());
        View spinner = null;
        // The spinner is found by its class name; if more than one matches, the last one is kept.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                spinner = view.getChildAt(i);
            }
        }
        View slide = spinner;
        // The slide counts as over once the spinner has no animation left.
        assertTrue("the spinner slides in", host.waitFor(() -> slide.getAnimation() == null));
        try {
            // onAnimationEnd is protected on View, so it is reached by reflection.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(slide);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test as an error, not as a failed assertion.
            throw new IllegalStateException(e);
        }
        host.settle();
    }

    /** The texts a view draws on its canvas, in order. */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The bitmap is at least 1 by 1, since createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Only this drawText overload is recorded, so text drawn through other overloads is
        // missed.
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    // endregion
}
