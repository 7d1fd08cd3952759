// Stand-in for the game platform's server (sign-in, billing, game server): answers every action
// (`do=type.method`) of the platform API from the request and the stand-in's in-memory state.
package com.miterex.standin;

import static com.miterex.standin.Json.list;
import static com.miterex.standin.Json.obj;

import com.miterex.standin.StandInState.Account;
import com.miterex.standin.StandInState.Mail;
import com.miterex.standin.StandInState.Promo;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Switches on the `do` parameter, read from the form body (POST) or the query string (GET).
 * Every request is recorded. Successful answers always carry a `result` object, or an array where
 * the app reads one (promotion.getList, promotion.detail, promotion.historyTag).
 */
final class StandInDispatcher extends Dispatcher {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final int CARD_MONEY = 10000; // every accepted card is worth this many kyat
    private static final int MONEY_PER_COIN = 100;

    private final StandInState state;
    private final List<Map<String, String>> received;
    private final RealtimeServer realtime;
    private final SecureRandom random = new SecureRandom();

    StandInDispatcher(StandInState state, List<Map<String, String>> received, RealtimeServer realtime) {
        this.state = state;
        this.received = received;
        this.realtime = realtime;
    }

    /** While offline, new connections are dropped as soon as they are accepted. */
    @Override
    public MockResponse peek() {
        return offline() ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : super.peek();
    }

    private boolean offline() {
        synchronized (state) {
            return state.offline;
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // offline: a request on a connection kept from before gets no answer either, and is not recorded
        if (offline()) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        Map<String, String> params = new LinkedHashMap<>();
        String path = request.getPath() == null ? "/" : request.getPath();
        int query = path.indexOf('?');
        if (query >= 0) decodeForm(path.substring(query + 1), params);
        decodeForm(request.getBody().readUtf8(), params);

        String action = params.get("do");
        if (action == null && path.startsWith("/static/")) {
            return staticFile(query >= 0 ? path.substring(0, query) : path);
        }
        if (action == null) action = "";
        params.put("do", action);
        received.add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));

        Map<String, Object> reply;
        synchronized (state) {
            reply = answer(action, params);
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(Json.write(reply));
    }

    /**
     * Splits a=b&c=d; a value that does not URL-decode (raw JSON with %) is kept as sent. A repeated
     * name keeps its last value; earlier ones move to "name#1", ...
     */
    static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (into.containsKey(key)) {
                int n = 1;
                while (into.containsKey(key + "#" + n)) n++;
                into.put(key + "#" + n, into.get(key));
            }
            into.put(key, decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private MockResponse staticFile(String path) {
        if (path.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
        } else if (path.endsWith(".html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h3>Land of Magic</h3><p>" + path + "</p></body></html>");
        }
        return new MockResponse().setResponseCode(404);
    }

    // region envelope

    private static Map<String, Object> ok(Object result) {
        return obj("returnCode", 1, "returnMessage", "Success", "result", result);
    }

    private static Map<String, Object> ok(String message, Object result) {
        return obj("returnCode", 1, "returnMessage", message, "result", result);
    }

    private static Map<String, Object> fail(int code, String message) {
        return obj("returnCode", code, "returnMessage", message);
    }

    private static Map<String, Object> fail(int code, String message, Object result) {
        return obj("returnCode", code, "returnMessage", message, "result", result);
    }

    private static Map<String, Object> deadToken() {
        return fail(-1504, "Your session has expired. Please log in again.");
    }

    private static String p(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(p(params, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // endregion

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String action, Map<String, String> params) {
        Account acc = session(params);
        Map<String, Object> reply = route(action, params, acc);
        // Every result object rewrites the app's "security questions set" flag from this key.
        if (acc == null && action.startsWith("log.")) acc = account(p(params, "userName"));
        if (acc != null && acc.hasSecretQA() && reply.get("result") instanceof Map
                && !action.equals("account.getListSecretQuestion")) {
            ((Map<String, Object>) reply.get("result")).put("isUpdateSecretQA", 1);
        }
        return reply;
    }

    private Map<String, Object> route(String action, Map<String, String> params, Account acc) {
        switch (action) {
            case "app.getInfo": return ok(state.appConfig());
            case "register.submit": return register(params);
            case "login.miterex":
            case "login.mychat": return loginWithPassword(params);
            case "login.guest": return loginGuest(params);
            case "login.social": return loginSocial(params);
            case "login.check": return loginCheck(acc);
            case "account.forgotPassword": return forgotPassword(params);
            case "account.resetPassword": return resetPassword(params);
            case "account.getListSecretQuestion": return ok(StandInState.secretQuestions());
            case "payment.packageInfo": return packageInfo(p(params, "packageId"));
            case "phoneBill.verify": return verifyPhone(params);
            case "log.submit": return logSubmit(params);
            case "log.track":
            case "log.enterGame": return ok(obj());
            case "log.record": return logRecord(params);
            default: break;
        }
        if (!isKnown(action)) return fail(-9999, "Unknown action: " + action);
        if (acc == null) return deadToken();
        switch (action) {
            case "login.logout": return logout(p(params, "token"));
            case "account.activate": return activate(acc, params);
            case "account.changePassword": return changePassword(acc, params);
            case "account.updateInfo": return updateInfo(acc, params);
            case "account.changeSecretQA": return changeSecretQA(acc, params);
            case "payment.card": return payCard(acc, params);
            case "payment.phoneBill": return payPhoneBill(acc, params);
            case "payment.chargeWallet": return chargeWallet(acc, params);
            case "payment.walletRemainCoin": return ok(obj("walletCoin", acc.walletCoin));
            case "payment.history": return paymentHistory(acc, params);
            case "phoneBill.register": return registerPhone(acc, params);
            case "message.category": return messageCategory(acc);
            case "message.getList": return messageList(acc, params);
            case "message.detail": return messageDetail(acc, p(params, "messageId"));
            case "message.read": return messageRead(acc, p(params, "message"));
            case "promotion.getList": return promotionList();
            case "promotion.detail": return promotionDetail(acc, p(params, "promotionId"));
            case "promotion.condition": return promotionCondition(acc, params);
            case "promotion.claim": return promotionClaim(acc, p(params, "promotionId"));
            case "promotion.history": return promotionHistory(acc, params);
            case "promotion.historyTag": return promotionHistoryTag();
            case "promotion.referenceCode": return referenceCode(acc);
            case "realtime.register": return realtimeRegister(p(params, "token"));
            case "paraside.packagelist": return packageList();
            case "paraside.tranformer": return ok(obj("enable", 1, "interval", 120, "packet_size", 32,
                    "packet_num", 3, "ip_list", new ArrayList<Object>(pingAddresses())));
            case "paraside.updatepackagelist":
            case "paraside.update": return ok(obj());
            default: return fail(-9999, "Unknown action: " + action);
        }
    }

    private static boolean isKnown(String action) {
        switch (action) {
            case "login.logout": case "account.activate": case "account.changePassword":
            case "account.updateInfo": case "account.changeSecretQA": case "payment.card":
            case "payment.phoneBill": case "payment.chargeWallet": case "payment.walletRemainCoin":
            case "payment.history": case "phoneBill.register": case "message.category":
            case "message.getList": case "message.detail": case "message.read":
            case "promotion.getList": case "promotion.detail": case "promotion.condition":
            case "promotion.claim": case "promotion.history": case "promotion.historyTag":
            case "promotion.referenceCode": case "realtime.register": case "paraside.packagelist":
            case "paraside.tranformer": case "paraside.updatepackagelist": case "paraside.update":
                return true;
            default:
                return false;
        }
    }

    // region accounts and sessions

    private Account session(Map<String, String> params) {
        String user = state.tokens.get(p(params, "token"));
        return user == null ? null : state.accounts.get(user);
    }

    private Account account(String userName) {
        return state.accounts.get(userName.toLowerCase(Locale.US));
    }

    Account createAccount(String userName, String password, String type) {
        Account acc = new Account(userName, password, type);
        acc.walletCoin = state.defaultWalletCoin;
        acc.luckyRounds.put("lucky_round_daily", 3);
        state.accounts.put(userName.toLowerCase(Locale.US), acc);
        state.addMail(acc.userName, "1", "Hello " + userName,
                "<p>Your account <b>" + userName + "</b> is ready. Activate it to protect your progress.</p>");
        return acc;
    }

    private static Map<String, Object> userInfo(Account acc) {
        return obj("userName", acc.userName, "name", acc.name, "email", acc.email, "phone", acc.phone,
                "address", acc.address, "birthday", acc.birthday, "gender", 0, "active", acc.active,
                "type", acc.type, "phoneBill", new LinkedHashMap<>(acc.phoneBill));
    }

    private static Map<String, Object> needUpdateInfo(Account acc) {
        if (!acc.needUpdateInfo) return obj("status", 0);
        return obj("status", 1, "hint", obj("my", "Please add your phone and email.",
                "en", "Please add your phone and email."), "fields", "phone,email");
    }

    /** A new token for the account; guestToken is JSON null (read as "null", so not stored) unless a guest. */
    private Map<String, Object> loginReply(Account acc, String guestToken) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, acc.userName.toLowerCase(Locale.US));
        Map<String, Object> result = obj("token", token, "userInfo", userInfo(acc), "guestToken", guestToken,
                "needUpdateInfo", needUpdateInfo(acc));
        if (acc.hasSecretQA()) result.put("isUpdateSecretQA", 1);
        return ok(result);
    }

    /** Seconds left of a cool-down, 0 when none. */
    private long waitLeft(String key) {
        Long until = state.blockedUntil.get(key);
        long left = until == null ? 0 : (until - System.currentTimeMillis() + 999) / 1000;
        return Math.max(left, 0);
    }

    /** Counts a failure: no wait for the first two, then 30 s more for each further one. */
    private Map<String, Object> failAttempt(String key, int code, String message) {
        int[] count = state.failures.computeIfAbsent(key, k -> new int[1]);
        count[0]++;
        int wait = count[0] <= 2 ? 0 : 30 * (count[0] - 2);
        if (wait > 0) state.blockedUntil.put(key, System.currentTimeMillis() + wait * 1000L);
        return fail(code, message, obj("waitTime", wait));
    }

    private Map<String, Object> coolingDown(long wait) {
        return fail(-1507, "Too many failed attempts. Please wait " + wait + " seconds.", obj("waitTime", wait));
    }

    private static String passwordProblem(String password) {
        return password.length() < 6 || password.length() > 64 ? "The password must be 6 to 64 characters." : null;
    }

    private Map<String, Object> register(Map<String, String> params) {
        String key = "register:" + p(params, "deviceId");
        long wait = waitLeft(key);
        if (wait > 0) return coolingDown(wait);
        String userName = p(params, "userName");
        String password = params.get("password") == null ? "" : params.get("password");
        if (!userName.matches("[A-Za-z0-9]{6,64}")) {
            return failAttempt(key, -1508, "The user name must be 6 to 64 letters or digits.");
        }
        if (passwordProblem(password) != null) return failAttempt(key, -1509, passwordProblem(password));
        if (account(userName) != null) return failAttempt(key, -1505, "This user name is already taken.");
        state.failures.remove(key);
        return loginReply(createAccount(userName, password, "miterex"), null);
    }

    private Map<String, Object> loginWithPassword(Map<String, String> params) {
        String userName = p(params, "userName");
        String key = "login:" + userName.toLowerCase(Locale.US);
        long wait = waitLeft(key);
        if (wait > 0) return coolingDown(wait);
        Account acc = account(userName);
        if (acc == null) return failAttempt(key, -1501, "This account does not exist.");
        if (acc.password == null || !acc.password.equals(params.get("password"))) {
            return failAttempt(key, -1502, "Wrong user name or password.");
        }
        state.failures.remove(key);
        return loginReply(acc, null);
    }

    /** A guest token names one guest account; without one, the device's earlier guest is reused. */
    private Map<String, Object> loginGuest(Map<String, String> params) {
        String guestToken = p(params, "guestToken");
        if (!guestToken.isEmpty() && !guestToken.equals("null")) {
            String user = state.guestTokens.get(guestToken);
            if (user == null) return fail(-1506, "This guest session is no longer valid. Please log in again.");
            return loginReply(state.accounts.get(user), guestToken);
        }
        // deviceId is "<device UUID>-<epoch ms>" for a new guest login
        String device = p(params, "deviceId").replaceFirst("-\\d+$", "");
        guestToken = state.guestDevices.get(device);
        if (guestToken == null || !state.guestTokens.containsKey(guestToken)) {
            Account acc = createAccount(state.nextId("guest"), null, "guest");
            guestToken = UUID.randomUUID().toString();
            state.guestTokens.put(guestToken, acc.userName.toLowerCase(Locale.US));
            state.guestDevices.put(device, guestToken);
        }
        return loginReply(state.accounts.get(state.guestTokens.get(guestToken)), guestToken);
    }

    private Map<String, Object> loginSocial(Map<String, String> params) {
        String accessToken = p(params, "accessToken");
        if (accessToken.isEmpty()) return fail(-1510, "Facebook sign-in failed. Please try again.");
        String key = p(params, "type") + ":" + accessToken;
        String user = state.socialUsers.get(key);
        if (user == null) {
            user = createAccount(state.nextId("fb"), null, "facebook").userName.toLowerCase(Locale.US);
            state.socialUsers.put(key, user);
        }
        return loginReply(state.accounts.get(user), null);
    }

    private Map<String, Object> loginCheck(Account acc) {
        if (acc == null) {
            // -1504 (not -1503): the app clears the user, keeps this config and shows the login screen
            return fail(-1504, "Your session has expired. Please log in again.", obj("appInfo", state.appConfig()));
        }
        List<Object> reward = new ArrayList<>();
        Promo daily = state.promo("daily_login_gift");
        if (!acc.granted.contains(daily.conditionId)) {
            reward.add(obj("id", daily.id, "condition", list(obj("id", daily.conditionId))));
        }
        return ok(obj("userName", acc.userName, "appInfo", state.appConfig(),
                "phoneBill", new LinkedHashMap<>(acc.phoneBill), "promotion", reward,
                "needUpdateInfo", needUpdateInfo(acc)));
    }

    private Map<String, Object> logout(String token) {
        state.tokens.remove(token);
        state.realtimeTokens.values().removeIf(token::equals);
        return ok("You have logged out.", obj());
    }

    private Map<String, Object> activate(Account acc, Map<String, String> params) {
        if (acc.active == 1) return fail(-1511, "This account is already activated.");
        String password = params.get("password") == null ? "" : params.get("password");
        if (passwordProblem(password) != null) return fail(-1509, passwordProblem(password));
        acc.password = password;
        acc.active = 1;
        return ok("Your account is activated.", obj());
    }

    private Map<String, Object> changePassword(Account acc, Map<String, String> params) {
        if (acc.password == null || !acc.password.equals(params.get("password"))) {
            return fail(-1502, "The current password is wrong.");
        }
        String newPassword = params.get("newPassword") == null ? "" : params.get("newPassword");
        if (passwordProblem(newPassword) != null) return fail(-1509, passwordProblem(newPassword));
        acc.password = newPassword;
        return ok("Your password has been changed.", obj());
    }

    private Map<String, Object> updateInfo(Account acc, Map<String, String> params) {
        String email = p(params, "email");
        String birthday = p(params, "birthday");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(-1512, "The email address is not valid.");
        }
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return fail(-1513, "The birthday must be written as yyyy-MM-dd.");
        }
        if (!p(params, "phone").isEmpty() && !p(params, "phone").matches("\\+?\\d{6,15}")) {
            return fail(-1518, "The phone number is not valid.");
        }
        if (!p(params, "name").isEmpty()) acc.name = p(params, "name");
        if (!birthday.isEmpty()) acc.birthday = birthday;
        if (!email.isEmpty()) acc.email = email;
        if (!p(params, "address").isEmpty()) acc.address = p(params, "address");
        if (!p(params, "phone").isEmpty()) acc.phone = p(params, "phone");
        if (!acc.phone.isEmpty() && !acc.email.isEmpty()) acc.needUpdateInfo = false;
        return ok("Your information has been updated.", obj());
    }

    private Map<String, Object> changeSecretQA(Account acc, Map<String, String> params) {
        Map<String, Object> questions = StandInState.secretQuestions();
        String first = p(params, "firstQuestionId");
        String second = p(params, "secondQuestionId");
        if (!questions.containsKey(first) || !questions.containsKey(second) || first.equals(second)
                || p(params, "firstAnswer").isEmpty() || p(params, "secondAnswer").isEmpty()) {
            return fail(-1517, "Choose two different questions and answer both.");
        }
        acc.firstQuestionId = first;
        acc.firstAnswer = p(params, "firstAnswer");
        acc.secondQuestionId = second;
        acc.secondAnswer = p(params, "secondAnswer");
        return ok("Your security questions have been saved.", obj());
    }

    private Map<String, Object> forgotPassword(Map<String, String> params) {
        Account acc = account(p(params, "userName"));
        if (acc == null) return fail(-1501, "This account does not exist.");
        if (!acc.hasSecretQA()) return fail(-1514, "This account has no security questions.");
        if (!acc.firstQuestionId.equals(p(params, "firstQuestionId"))
                || !acc.secondQuestionId.equals(p(params, "secondQuestionId"))
                || !acc.firstAnswer.equalsIgnoreCase(p(params, "firstAnswer"))
                || !acc.secondAnswer.equalsIgnoreCase(p(params, "secondAnswer"))) {
            return fail(-1515, "The security answers do not match.");
        }
        String token = UUID.randomUUID().toString();
        state.forgotTokens.put(token, new String[] {acc.userName.toLowerCase(Locale.US),
                String.valueOf(System.currentTimeMillis() + 600_000L)});
        return ok(obj("forgotPasswordToken", token, "expireTime", 600));
    }

    private Map<String, Object> resetPassword(Map<String, String> params) {
        String[] entry = state.forgotTokens.get(p(params, "forgotPasswordToken"));
        if (entry == null || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
            return fail(-1516, "This password reset has expired. Please answer the questions again.");
        }
        String password = params.get("password") == null ? "" : params.get("password");
        if (passwordProblem(password) != null) return fail(-1509, passwordProblem(password));
        state.accounts.get(entry[0]).password = password;
        state.forgotTokens.remove(p(params, "forgotPasswordToken"));
        return ok("Your password has been reset.", obj());
    }

    // endregion

    // region payment

    @SuppressWarnings("unchecked")
    private Map<String, Object> gateChild(String gate, String name) {
        Map<String, Object> block = (Map<String, Object>) ((Map<String, Object>) state.appConfig().get("paymentGate")).get(gate);
        for (Object child : (List<Object>) block.get("child")) {
            if (name.equals(((Map<String, Object>) child).get("name"))) return (Map<String, Object>) child;
        }
        return null;
    }

    private void transaction(Account acc, String result, String source, String sourceName, int sourceValue,
            int coin, String paymentType) {
        acc.transactions.add(0, obj("result", result, "sourceValue", String.valueOf(sourceValue),
                "transactionId", state.nextId("tx"), "source", source, "sourceName", sourceName,
                "totalCoin", String.valueOf(acc.walletCoin), "coin", String.valueOf(coin),
                "userName", acc.userName, "type", paymentType, "date", StandInState.now(),
                "paymentType", paymentType));
    }

    private void walletChange(Account acc, int delta, String source) {
        acc.walletCoin += delta;
        acc.walletLog.add(0, obj("result", "1", "sourceValue", String.valueOf(Math.abs(delta)),
                "transactionId", state.nextId("wl"), "source", source, "sourceName", source,
                "totalCoin", String.valueOf(acc.walletCoin), "coin", String.valueOf(Math.abs(delta)),
                "userName", acc.userName, "type", delta >= 0 ? "increase" : "decrease",
                "date", StandInState.now(), "paymentType", "wallet"));
    }

    private Map<String, Object> payCard(Account acc, Map<String, String> params) {
        String apiType = p(params, "apiType");
        String pin = p(params, "cardPin");
        String type = p(params, "type");
        Map<String, Object> child = gateChild("card", apiType);
        if (child == null) return fail(-2001, "This card type is not supported.");
        if (pin.isEmpty()) return fail(-2002, "Please enter the card PIN.");
        String sourceName = (String) child.get("displayName");
        if (state.usedCards.contains(apiType + ":" + pin)) {
            transaction(acc, "-1", "card", sourceName, 0, 0, type);
            return fail(-2017, "This card has already been used.");
        }
        if (!state.cardAccepted) {
            transaction(acc, "-1", "card", sourceName, 0, 0, type);
            return fail(-2006, "The card is not valid. Please check the serial and PIN.");
        }
        state.usedCards.add(apiType + ":" + pin);
        int coins = CARD_MONEY / MONEY_PER_COIN;
        if (type.equals("wallet")) walletChange(acc, coins, "card");
        transaction(acc, "1", "card", sourceName, CARD_MONEY, coins, type);
        boolean wallet = type.equals("wallet");
        return ok("Top-up succeeded: " + coins + " coin.", obj("walletCoin", wallet ? coins : 0,
                "gameCoin", wallet ? 0 : coins, "totalWalletCoin", acc.walletCoin, "money", CARD_MONEY));
    }

    /** What an accepted card paid into the wallet leaves: the coin and a row in both histories. */
    void recordWalletTopUp(Account acc, String sourceName) {
        int coins = CARD_MONEY / MONEY_PER_COIN;
        walletChange(acc, coins, "card");
        transaction(acc, "1", "card", sourceName, CARD_MONEY, coins, "wallet");
    }

    private Map<String, Object> payPhoneBill(Account acc, Map<String, String> params) {
        String apiType = p(params, "apiType");
        String type = p(params, "type");
        Map<String, Object> child = gateChild("phoneBill", apiType);
        if (child == null) return fail(-2011, "This phone bill type is not supported.");
        if (!acc.phoneBill.containsKey(apiType)) return fail(-2012, "Please register your phone number first.");
        int amount = intParam(params, "amount", 0);
        if (amount <= 0) return fail(-2013, "The amount is not valid.");
        String sourceName = (String) child.get("displayName");
        if (!state.phoneBillAccepted) {
            transaction(acc, "-1", "phoneBill", sourceName, amount, 0, type);
            return fail(-2010, "The phone balance is not enough for this payment.");
        }
        double rate = ((Number) child.get(type.equals("wallet") ? "walletExchangeRate" : "gameExchangeRate")).doubleValue();
        int coins = (int) Math.floor(amount * rate);
        if (type.equals("wallet")) walletChange(acc, coins, "phoneBill");
        transaction(acc, "1", "phoneBill", sourceName, amount, coins, type);
        Map<String, Object> pkg = type.equals("game_package") ? packageOf(p(params, "packageId")) : null;
        boolean wallet = type.equals("wallet");
        return ok("Payment succeeded: " + coins + " coin.", obj("walletCoin", wallet ? coins : 0,
                "gameCoin", wallet ? 0 : coins, "amount", amount, "packagePrice", pkg == null ? 0 : pkg.get("price")));
    }

    private Map<String, Object> chargeWallet(Account acc, Map<String, String> params) {
        String type = p(params, "type");
        int cost;
        int money;
        int packageCoin = 0;
        if (type.equals("game_package")) {
            Map<String, Object> pkg = packageOf(p(params, "packageId"));
            if (pkg == null) return fail(-2030, "This package does not exist.");
            cost = (Integer) pkg.get("requireWalletCoin");
            money = (Integer) pkg.get("price");
            packageCoin = cost;
        } else {
            cost = intParam(params, "walletCoin", 0);
            money = cost * MONEY_PER_COIN;
            if (cost <= 0) return fail(-2021, "The number of coins is not valid.", obj("walletCoin", acc.walletCoin));
        }
        if (cost > acc.walletCoin) {
            return fail(-2020, "Your wallet does not have enough coin.", obj("walletCoin", acc.walletCoin));
        }
        walletChange(acc, -cost, type);
        transaction(acc, "1", "wallet", "MiteRex wallet", cost, cost, type);
        return ok("Converted " + cost + " coin from your wallet.", obj("walletCoin", acc.walletCoin,
                "packageCoin", packageCoin, "money", money));
    }

    private Map<String, Object> paymentHistory(Account acc, Map<String, String> params) {
        List<Map<String, Object>> rows = p(params, "type").equals("wallet") ? acc.walletLog : acc.transactions;
        return ok(page(rows, intParam(params, "page", 1), intParam(params, "limit", 40)));
    }

    /** {nextPage, data}: pages count from 1; nextPage is 0 on the last page. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, int page, int limit) {
        page = Math.max(page, 1);
        limit = limit > 0 ? limit : 40;
        int from = Math.min((page - 1) * limit, rows.size());
        int to = Math.min(from + limit, rows.size());
        return obj("nextPage", to < rows.size() ? page + 1 : 0, "data", new ArrayList<>(rows.subList(from, to)));
    }

    /** A known package, or one made up from the id so any game package answers. */
    private Map<String, Object> packageOf(String id) {
        if (id.isEmpty()) return null;
        Map<String, Object> known = state.packages.get(id);
        if (known != null) return known;
        String digits = id.replaceAll("\\D", "");
        int coin = digits.isEmpty() ? 10 : Math.max(1, Integer.parseInt(digits.substring(0, Math.min(6, digits.length()))));
        return obj("id", id, "name", id, "price", coin * MONEY_PER_COIN, "requireWalletCoin", coin,
                "description", "Game package " + id);
    }

    private Map<String, Object> packageInfo(String id) {
        Map<String, Object> pkg = packageOf(id);
        return pkg == null ? fail(-2030, "This package does not exist.") : ok(pkg);
    }

    private Map<String, Object> registerPhone(Account acc, Map<String, String> params) {
        String phone = p(params, "phone");
        String type = p(params, "type");
        if (gateChild("phoneBill", type) == null) return fail(-2011, "This phone bill type is not supported.");
        if (!phone.matches("\\+?\\d{6,15}")) return fail(-2014, "The phone number is not valid.");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        String token = UUID.randomUUID().toString();
        state.lastOtp = otp;
        state.phoneBillTokens.put(token, new String[] {acc.userName.toLowerCase(Locale.US), phone, type, otp});
        return ok(obj("phoneBillToken", token, "description", "We sent a 6-digit code to " + phone
                + ". Enter it to confirm your number.", "expireTime", 300, "phone", phone));
    }

    private Map<String, Object> verifyPhone(Map<String, String> params) {
        String token = p(params, "phoneBillToken");
        String[] entry = state.phoneBillTokens.get(token);
        if (entry == null) return fail(-2040, "The code has expired. Please register the phone again.");
        if (!entry[3].equals(p(params, "otp"))) return fail(-2041, "The code is wrong.");
        state.phoneBillTokens.remove(token);
        Account acc = state.accounts.get(entry[0]);
        acc.phoneBill.put(entry[2], entry[1]);
        return ok(obj("phone", entry[1], "type", entry[2]));
    }

    // endregion

    // region mailbox

    private List<Mail> mails(Account acc, String categoryId) {
        List<Mail> list = new ArrayList<>();
        for (Mail mail : state.mails) {
            if ((mail.owner == null || mail.owner.equals(acc.userName))
                    && (categoryId == null || mail.categoryId.equals(categoryId))) {
                list.add(mail);
            }
        }
        list.sort((a, b) -> Long.compare(b.order, a.order)); // newest first
        return list;
    }

    private int unread(Account acc, String categoryId) {
        int count = 0;
        for (Mail mail : mails(acc, categoryId)) {
            if (!acc.readMessages.contains(mail.id)) count++;
        }
        return count;
    }

    private static Map<String, Object> mailJson(Account acc, Mail mail) {
        return obj("id", mail.id, "title", mail.title, "content", mail.content, "date", mail.date,
                "read", acc.readMessages.contains(mail.id) ? 1 : 0, "order", String.valueOf(mail.order));
    }

    /** Messages older than the cursor (the last order seen; "" for the first page). */
    private List<Object> mailPage(Account acc, String categoryId, String cursor, int limit) {
        long before = Long.MAX_VALUE;
        try {
            if (!cursor.isEmpty()) before = Long.parseLong(cursor);
        } catch (NumberFormatException ignored) {
            // an unknown cursor reads as the first page
        }
        List<Object> page = new ArrayList<>();
        for (Mail mail : mails(acc, categoryId)) {
            if (mail.order < before && page.size() < (limit > 0 ? limit : 40)) page.add(mailJson(acc, mail));
        }
        return page;
    }

    private Map<String, Object> messageCategory(Account acc) {
        List<Object> categories = new ArrayList<>();
        boolean first = true;
        for (Map.Entry<String, Object> category : state.categories.entrySet()) {
            categories.add(obj("id", category.getKey(), "name", category.getValue(), "active", first ? "1" : "0",
                    "new", unread(acc, category.getKey())));
            first = false;
        }
        return ok(obj("category", categories, "messagePage", obj("messages", mailPage(acc, "1", "", 40)),
                "new", unread(acc, null)));
    }

    private Map<String, Object> messageList(Account acc, Map<String, String> params) {
        return ok(obj("messages", mailPage(acc, p(params, "categoryId"), p(params, "order"),
                intParam(params, "limit", 40))));
    }

    private Map<String, Object> messageDetail(Account acc, String messageId) {
        for (Mail mail : mails(acc, null)) {
            if (mail.id.equals(messageId)) {
                Map<String, Object> json = mailJson(acc, mail);
                json.put("categoryId", mail.categoryId);
                return ok(json);
            }
        }
        return fail(-4001, "This message does not exist.");
    }

    /** message = {"<categoryId>":["<messageId>", ...]}; unknown ids are ignored. */
    private Map<String, Object> messageRead(Account acc, String message) {
        for (Object ids : Json.parseObject(message).values()) {
            if (!(ids instanceof List)) continue;
            for (Object id : (List<?>) ids) {
                for (Mail mail : mails(acc, null)) {
                    if (mail.id.equals(String.valueOf(id))) acc.readMessages.add(mail.id);
                }
            }
        }
        return ok(obj("new", unread(acc, null)));
    }

    // endregion

    // region promotion

    private Map<String, Object> promotionList() {
        Map<String, Object> reply = ok(new ArrayList<Object>(state.parents));
        reply.put("promotionCondition", list(obj("handler", "event")));
        return reply;
    }

    private Map<String, Object> promotionDetail(Account acc, String parentId) {
        List<Object> items = new ArrayList<>();
        for (Promo promo : state.promos) {
            if (!promo.parentId.equals(parentId)) continue;
            Map<String, Object> params = new LinkedHashMap<>(promo.params);
            if (promo.handler.equals("lucky_round")) params.put("luckyRoundCount", spinsLeft(acc, promo));
            items.add(obj("id", promo.id, "name", promo.name, "image", StandInState.IMAGE_BASE + promo.id + ".png",
                    "description", obj("text", promo.text, "image", list(StandInState.IMAGE_BASE + promo.id + "_1.png")),
                    "condition", list(obj("id", promo.conditionId, "handler", promo.handler, "status", 1,
                            "image", StandInState.IMAGE_BASE + promo.id + "_bg.png", "params", params))));
        }
        if (items.isEmpty()) return fail(-3001, "This promotion does not exist.");
        return ok(items);
    }

    private static int spinsLeft(Account acc, Promo promo) {
        return acc.luckyRounds.getOrDefault(promo.id, 0);
    }

    /** Gives a gift: a gift code, a history row and a Gift mailbox message. */
    private String grant(Account acc, Promo promo, String gift) {
        StringBuilder code = new StringBuilder("GC");
        for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        acc.promotionHistory.add(0, obj("promotionId", promo.parentId, "promotionName", promo.name,
                "date", StandInState.now(), "giftValue", gift, "giftValueDetail", code.toString()));
        state.addMail(acc.userName, "3", "Gift from " + promo.name,
                "<p>You received <b>" + gift + "</b>. Gift code: <b>" + code + "</b></p>");
        return code.toString();
    }

    private Map<String, Object> conditionReply(int userStatus, String description, String giftcode) {
        Map<String, Object> result = obj("description", description, "userStatus", userStatus, "promotionStatus", 1);
        if (giftcode != null) {
            result.put("giftcode", giftcode);
            result.put("giftType", "giftcode");
        }
        return ok(result);
    }

    /** A gift given once per account. */
    private Map<String, Object> once(Account acc, Promo promo, String gift) {
        if (acc.granted.contains(promo.conditionId)) {
            return conditionReply(1, "You have already received this gift.", null);
        }
        acc.granted.add(promo.conditionId);
        String code = grant(acc, promo, gift);
        return conditionReply(2, "You received " + gift + ". Gift code: " + code, code);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> promotionCondition(Account acc, Map<String, String> params) {
        Promo promo = state.promo(p(params, "promotionId"));
        if (promo == null) return fail(-3001, "This promotion does not exist.");
        if (!promo.conditionId.equals(p(params, "conditionId"))) return fail(-3002, "This condition does not exist.");
        Map<String, Object> extra = Json.parseObject(p(params, "extra"));
        String handler = promo.handler;
        if (handler.startsWith("lucky_round")) {
            int left = spinsLeft(acc, promo);
            if (left <= 0) {
                Map<String, Object> reply = conditionReply(1, "You have no spins left today.", null);
                ((Map<String, Object>) reply.get("result")).put("luckyRoundCount", 0);
                return reply;
            }
            acc.luckyRounds.put(promo.id, left - 1);
            List<Object> gifts = (List<Object>) promo.params.get("listGift");
            Map<String, Object> gift = (Map<String, Object>) gifts.get(random.nextInt(gifts.size()));
            String code = grant(acc, promo, (String) gift.get("name"));
            Map<String, Object> reply = conditionReply(0, "You won " + gift.get("name") + ". Gift code: " + code, code);
            ((Map<String, Object>) reply.get("result")).put("giftId", gift.get("id"));
            ((Map<String, Object>) reply.get("result")).put("luckyRoundCount", left - 1);
            return reply;
        } else if (handler.startsWith("user_reference_code")) {
            String code = String.valueOf(extra.getOrDefault("referenceCode", "")).trim();
            Account owner = null;
            for (Account other : state.accounts.values()) {
                if (code.equalsIgnoreCase(other.referenceCode)) owner = other;
            }
            if (owner == null) return conditionReply(1, "This reference code does not exist.", null);
            if (owner == acc) return conditionReply(1, "You cannot use your own reference code.", null);
            if (acc.granted.contains(promo.conditionId)) return conditionReply(1, "You have already used a reference code.", null);
            grant(owner, promo, "Friend bonus");
            return once(acc, promo, "Friend gift");
        } else if (handler.startsWith("cross_game")) {
            // sent when the other game is installed (extra {"gameId"})
            acc.installedGames.add(promo.id);
            return conditionReply(1, promo.name + " is installed. Claim your gift in the promotion screen.", null);
        } else if (handler.startsWith("web")) {
            return conditionReply(1, "Open the event page to take part.", null);
        }
        return once(acc, promo, handler.startsWith("facebook") ? "Fan gift" : "Daily gift");
    }

    private Map<String, Object> promotionClaim(Account acc, String promotionId) {
        Promo promo = state.promo(promotionId);
        if (promo == null) return fail(-3001, "This promotion does not exist.");
        if (promo.handler.startsWith("cross_game") && !acc.installedGames.contains(promo.id)) {
            return ok(obj("description", "Install " + promo.name + " first, then claim your gift.", "userStatus", 0));
        }
        Map<String, Object> result = once(acc, promo, "200 Gold");
        @SuppressWarnings("unchecked")
        Map<String, Object> condition = (Map<String, Object>) result.get("result");
        return ok(obj("description", condition.get("description"), "userStatus", condition.get("userStatus")));
    }

    private Map<String, Object> promotionHistory(Account acc, Map<String, String> params) {
        String tag = p(params, "promotionId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : acc.promotionHistory) {
            if (tag.isEmpty() || tag.equals("all") || tag.equals(row.get("promotionId"))) rows.add(row);
        }
        return ok(page(rows, intParam(params, "page", 1), intParam(params, "limit", 20)));
    }

    private Map<String, Object> promotionHistoryTag() {
        List<Object> tags = new ArrayList<>();
        for (Map<String, Object> parent : state.parents) {
            tags.add(obj("id", parent.get("id"), "name", parent.get("name")));
        }
        return ok(tags);
    }

    private Map<String, Object> referenceCode(Account acc) {
        if (acc.referenceCode == null) acc.referenceCode = "LOM" + state.nextId("");
        String code = acc.referenceCode;
        return ok(obj("code", code, "title", "Your reference code",
                "content", "Share " + code + " with friends. When they enter it, you both get a gift.",
                "message", "Play Land of Magic with me! Enter my code " + code + " for a gift.",
                "date", StandInState.now()));
    }

    // endregion

    // region realtime, diagnostics, logs

    private Map<String, Object> realtimeRegister(String token) {
        String sToken = UUID.randomUUID().toString().replace("-", "");
        state.realtimeTokens.put(sToken, token);
        return ok(obj("protocol", "ws", "host", "localhost", "port", realtime.port(), "sToken", sToken,
                "interval", 30));
    }

    /** The stand-in's own addresses (platform API and realtime server), then any a test added. */
    private Set<String> pingAddresses() {
        Set<String> addresses = new LinkedHashSet<>();
        try {
            addresses.add(InetAddress.getByName("api.platform.example").getHostAddress());
        } catch (UnknownHostException e) {
            // the API host always resolves here, or no request would have arrived
        }
        addresses.add("127.0.0.1");
        addresses.addAll(state.extraPingAddresses);
        return addresses;
    }

    private Map<String, Object> packageList() {
        List<Object> packages = new ArrayList<>();
        for (Promo promo : state.promos) {
            if (promo.handler.startsWith("cross_game")) packages.add(promo.params.get("GPId"));
        }
        return ok(obj("enable", 1, "interval", 86400, "package_list", packages));
    }

    private Map<String, Object> logSubmit(Map<String, String> params) {
        if (p(params, "type").equals("app_start")) return ok(obj("sessionId", state.nextId("session")));
        return ok(obj());
    }

    /** type=save keeps install data under its action id; type=get (same action) gives back its utmSource. */
    private Map<String, Object> logRecord(Map<String, String> params) {
        String action = p(params, "action");
        if (p(params, "type").equals("save")) {
            state.trackRecords.put(action, Json.parseObject(p(params, "data")));
            return ok(obj());
        }
        Map<String, Object> saved = state.trackRecords.get(action);
        if (saved == null || saved.get("utmSource") == null) return ok(obj());
        return ok(obj("result", 1, "utmSource", saved.get("utmSource")));
    }

    // endregion
}
