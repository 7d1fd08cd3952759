// Stand-in for the game platform's server (sign-in, billing, game server): its in-memory state and
// its small fixed data set (config, questions, mailbox, promotions, packages, realtime intro).
package com.miterex.standin;

import static com.miterex.standin.Json.list;
import static com.miterex.standin.Json.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in remembers between requests. All access goes through the dispatcher,
 * which holds the lock on this object.
 */
final class StandInState {

    static final String IMAGE_BASE = "https://api.platform.example/static/";

    /** One platform account, whatever way it was made. */
    static final class Account {
        final String userName;
        String password; // null for guest and social accounts until activated
        final String type; // miterex, guest or facebook
        String name = "", email = "", phone = "", address = "", birthday = "";
        int active;
        boolean needUpdateInfo;
        String firstQuestionId, firstAnswer, secondQuestionId, secondAnswer;
        int walletCoin;
        final Map<String, String> phoneBill = new LinkedHashMap<>(); // phone bill child name -> phone
        final Set<String> readMessages = new HashSet<>();
        final Map<String, Integer> luckyRounds = new HashMap<>(); // promotion id -> spins left
        final Set<String> granted = new HashSet<>(); // condition ids whose gift was given
        final Set<String> installedGames = new HashSet<>(); // cross_game promotion ids
        final List<Map<String, Object>> promotionHistory = new ArrayList<>();
        final List<Map<String, Object>> transactions = new ArrayList<>();
        final List<Map<String, Object>> walletLog = new ArrayList<>();
        String referenceCode;

        Account(String userName, String password, String type) {
            this.userName = userName;
            this.password = password;
            this.type = type;
        }

        boolean hasSecretQA() {
            return firstQuestionId != null;
        }
    }

    /** A mailbox message; owner null means every account sees it. */
    static final class Mail {
        final String id, categoryId, title, content, date, owner;
        final long order;

        Mail(String id, String categoryId, String title, String content, String date, String owner, long order) {
            this.id = id;
            this.categoryId = categoryId;
            this.title = title;
            this.content = content;
            this.date = date;
            this.owner = owner;
            this.order = order;
        }
    }

    /** A sub-promotion (what promotion.detail lists) with its one condition. */
    static final class Promo {
        final String id, parentId, name, handler, conditionId, text;
        final Map<String, Object> params;

        Promo(String id, String parentId, String name, String handler, String text, Map<String, Object> params) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.handler = handler;
            this.conditionId = "cond_" + id;
            this.text = text;
            this.params = params;
        }
    }

    // Accounts and sessions
    final Map<String, Account> accounts = new LinkedHashMap<>(); // lower-case user name -> account
    final Map<String, String> tokens = new HashMap<>(); // live token -> lower-case user name
    final Map<String, String> guestTokens = new HashMap<>(); // guest token -> lower-case user name
    final Map<String, String> guestDevices = new HashMap<>(); // device UUID -> guest token
    final Map<String, String> socialUsers = new HashMap<>(); // "Facebook:" + access token -> user
    final Map<String, int[]> failures = new HashMap<>(); // login/register key -> {count}
    final Map<String, Long> blockedUntil = new HashMap<>();
    final Map<String, String[]> forgotTokens = new HashMap<>(); // token -> {user}
    final Map<String, String> realtimeTokens = new HashMap<>(); // sToken -> user token
    final Map<String, String[]> phoneBillTokens = new HashMap<>(); // token -> {user, phone, type, otp}
    final Set<String> usedCards = new HashSet<>();
    final List<String> extraPingAddresses = new ArrayList<>(); // paraside.tranformer ip_list additions
    final Map<String, Map<String, Object>> trackRecords = new HashMap<>(); // log.record action id -> saved data
    String lastOtp;
    long counter = 1000;

    // Switches a test may turn
    boolean maintenance;
    boolean offline; // the platform's hosts can't be reached: connections are dropped unanswered
    String maintenanceMessage = "The server is under maintenance. Please come back later.";
    boolean realtime;
    boolean realtimeDown; // the realtime endpoint refuses every handshake (503)
    boolean cardAccepted;
    boolean phoneBillAccepted;
    int defaultWalletCoin;

    // Fixed data set
    final List<Mail> mails = new ArrayList<>();
    final List<Map<String, Object>> parents = new ArrayList<>(); // promotion.getList items
    final Map<String, Object> categories = categories(); // mailbox category id -> name, in tab order
    final List<Promo> promos = new ArrayList<>();
    final Map<String, Map<String, Object>> packages = new LinkedHashMap<>();

    StandInState() {
        addMail(null, "1", "Welcome to Land of Magic",
                "<p>Thank you for playing. Check the <b>Event</b> tab for gifts.</p>");
        addMail(null, "1", "Server schedule",
                "<p>Weekly maintenance runs every Tuesday from 02:00 to 04:00.</p>");
        addMail(null, "2", "Lucky wheel is open",
                "<p>Spin the lucky wheel three times a day for a prize.</p>");
        addMail(null, "2", "Invite your friends",
                "<p>Share your reference code and both of you get a gift.</p>");

        parents.add(parent("lucky_round_event", "Lucky Wheel", "Spin to win a prize."));
        parents.add(parent("invite_event", "Invite Friends", "Enter a friend's reference code."));
        parents.add(parent("facebook_event", "Facebook Fan Page", "Like our fan page for a gift."));
        parents.add(parent("cross_game_event", "More Games", "Install another game and claim a gift."));
        parents.add(parent("daily_event", "Daily Gifts", "Read the event news and take a daily gift."));

        List<Object> gifts = new ArrayList<>();
        String[] giftNames = {"100 Gold", "500 Gold", "Magic Potion", "Rare Sword", "Dragon Egg", "Try Again"};
        for (int i = 0; i < giftNames.length; i++) {
            gifts.add(obj("id", "gift_" + (i + 1), "image", IMAGE_BASE + "gift_" + (i + 1) + ".png",
                    "name", giftNames[i], "description", "Lucky wheel prize: " + giftNames[i]));
        }
        promos.add(new Promo("lucky_round_daily", "lucky_round_event", "Daily Lucky Wheel", "lucky_round",
                "Three spins a day.", obj("luckyRoundCount", 3, "listGift", gifts)));
        promos.add(new Promo("reference_code_gift", "invite_event", "Friend's Code", "user_reference_code",
                "Enter the code a friend shared with you.", obj()));
        promos.add(new Promo("facebook_like_page", "facebook_event", "Like our page", "facebook_like",
                "Like the fan page to get a gift code.", obj("link", "https://facebook.example/landofmagic",
                        "share_title", "Land of Magic", "invite_title", "Play Land of Magic",
                        "invite_message", "Join me in Land of Magic!")));
        promos.add(new Promo("facebook_share_page", "facebook_event", "Share our page", "facebook_share",
                "Share the fan page with your friends.", obj("link", "https://facebook.example/landofmagic",
                        "share_title", "Land of Magic")));
        promos.add(new Promo("facebook_invite_friends", "facebook_event", "Invite Facebook friends",
                "facebook_invite", "Invite friends to play.", obj("invite_title", "Play Land of Magic",
                        "invite_message", "Join me in Land of Magic!")));
        promos.add(new Promo("cross_game_heroes", "cross_game_event", "Heroes Arena", "cross_game",
                "Install Heroes Arena and claim 200 Gold.", obj("APKLink", IMAGE_BASE + "heroes.apk",
                        "utmSource", "cross_lom", "gameId", "heroes", "appIdAndroid", "heroes_android",
                        "GPId", "com.example.heroesarena", "hot", 1, "new", 1)));
        promos.add(new Promo("web_event_news", "daily_event", "Event News", "web",
                "Read this week's event news.", obj("link", "https://api.platform.example/static/news.html")));
        promos.add(new Promo("daily_login_gift", "daily_event", "Daily Login Gift", "daily_login",
                "Log in every day for a free gift.", obj()));

        packages.put("pkg_small", obj("id", "pkg_small", "name", "Small Gold Pack", "price", 1000,
                "requireWalletCoin", 10, "description", "1000 Gold"));
        packages.put("pkg_big", obj("id", "pkg_big", "name", "Big Gold Pack", "price", 5000,
                "requireWalletCoin", 50, "description", "6000 Gold"));
    }

    static Map<String, Object> parent(String id, String name, String text) {
        Map<String, Object> parent = obj("id", id, "name", name, "image", IMAGE_BASE + id + ".png", "last", 0);
        if (text != null) parent.put("description", obj("text", text));
        return parent;
    }

    Mail addMail(String owner, String categoryId, String title, String content) {
        long order = ++counter;
        Mail mail = new Mail("m" + order, categoryId, title, content, now(), owner, order);
        mails.add(mail);
        return mail;
    }

    String nextId(String prefix) {
        return prefix + (++counter);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    Promo promo(String id) {
        for (Promo promo : promos) {
            if (promo.id.equals(id)) return promo;
        }
        return null;
    }

    static Map<String, Object> categories() {
        Map<String, Object> names = new LinkedHashMap<>();
        names.put("1", "System");
        names.put("2", "Event");
        names.put("3", "Gift");
        return names;
    }

    /** Numeric ids only: SecretQuestionRes callers parse every key as a number. */
    static Map<String, Object> secretQuestions() {
        return obj(
                "1", obj("my", "Pet name?", "en", "What is the name of your first pet?"),
                "2", obj("my", "Birth town?", "en", "In which town were you born?"),
                "3", obj("my", "Best friend?", "en", "What is your best friend's name?"),
                "4", obj("my", "First school?", "en", "What was the name of your first school?"));
    }

    /** The app config (app.getInfo result, login.check appInfo). */
    Map<String, Object> appConfig() {
        // Each gate and gate child has a name: the app keys its help links by it.
        Map<String, Object> card = obj("name", "card", "displayName", "Top-up card", "child", list(
                obj("name", "telco_card", "displayName", "Telco card", "type", "card",
                        "image", IMAGE_BASE + "telco_card.png", "promotion", "",
                        "fields", list(obj("name", "Serial", "value", "serial"), obj("name", "PIN", "value", "pin"))),
                obj("name", "game_card", "displayName", "Game card", "type", "card",
                        "image", IMAGE_BASE + "game_card.png", "promotion", "+10%",
                        "fields", list(obj("name", "PIN", "value", "pin")))));
        Map<String, Object> phoneBill = obj("name", "phoneBill", "displayName", "Phone bill", "child", list(
                obj("name", "mpt", "displayName", "MPT", "type", "phoneBill", "image", IMAGE_BASE + "mpt.png",
                        "promotion", "", "walletExchangeRate", 1, "gameExchangeRate", 1),
                obj("name", "ooredoo", "displayName", "Ooredoo", "type", "phoneBill",
                        "image", IMAGE_BASE + "ooredoo.png", "promotion", "", "walletExchangeRate", 1,
                        "gameExchangeRate", 1)));
        Map<String, Object> helperLinks = obj();
        for (String name : new String[] {"card", "telco_card", "game_card", "wallet", "phoneBill", "mpt", "ooredoo"}) {
            helperLinks.put(name, obj("my", IMAGE_BASE + "help_" + name + ".html", "en", IMAGE_BASE + "help_" + name + ".html"));
        }
        return obj(
                "paymentGate", obj("card", card, "wallet", obj("name", "wallet", "displayName", "MiteRex wallet"),
                        "phoneBill", phoneBill),
                "loginGate", list(),
                "banner", obj("image", IMAGE_BASE + "banner.png", "link", "", "name", "Lucky Wheel",
                        "action", "promotion"),
                "helperLinks", helperLinks,
                "maintenance", maintenance ? obj("status", 1, "message", maintenanceMessage) : obj("status", 0),
                "enableRealTime", realtime ? 1 : 0,
                "facebookAppId", "100000000000001",
                "gameId", "landofmagic",
                "currency", "Kyat",
                "fanPage", "https://facebook.example/landofmagic",
                "pageId", "200000000000002",
                "googleProjectId", "300000000003",
                "minTransferCoin", 1,
                "minTransferMoney", 100);
    }

    /** What the realtime socket pushes once it opens. */
    static String[] adGameIntro() {
        return new String[] {IMAGE_BASE + "intro_small.png", IMAGE_BASE + "intro_big.png",
                "https://api.platform.example/static/heroes.html", "promotion", "Try Heroes Arena!"};
    }
}
