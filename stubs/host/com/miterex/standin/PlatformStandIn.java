// Stand-in for the game platform's server (sign-in, billing and game server at
// https://api.platform.example/ and https://tracking.example/tracking.php), which can't be had
// here. It answers from its input and its own in-memory state, over HTTPS on port 443 of the
// loopback address that the platform's host name resolves to (127.0.0.1 unless set otherwise).
package com.miterex.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts with {@link #start()} and stops with {@link #stop()} (in a test: @Before and @After).
 * The JVM must resolve the platform host names to 127.0.0.1 (-Djdk.net.hosts.file=target/stub-hosts)
 * and trust the key in target/stub.jks (-Djavax.net.ssl.trustStore=target/stub.jks); the server
 * reads its key from the keystore named by the system property standin.keystore (default
 * target/stub.jks, password changeit).
 *
 * Billing answers "unpaid" by default: cards and phone bills are refused and wallets hold 0 coin,
 * until a test changes that here.
 */
public final class PlatformStandIn {

    public static final int PORT = 443;
    /** MockWebServer's own log, held here so that its level stays set. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final StandInState state = new StandInState();
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private final MockWebServer server = new MockWebServer();
    private final RealtimeServer realtime = new RealtimeServer(state, received);
    private final StandInDispatcher dispatcher = new StandInDispatcher(state, received, realtime);

    private PlatformStandIn() {
    }

    /** Starts the HTTPS server on api.platform.example:443 and the realtime WebSocket server on a free port. */
    public static PlatformStandIn start() {
        PlatformStandIn standIn = new PlatformStandIn();
        try {
            SERVER_LOG.setLevel(Level.WARNING);
            standIn.realtime.start();
            standIn.server.useHttps(sslContext().getSocketFactory(), false);
            standIn.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            standIn.server.setDispatcher(standIn.dispatcher);
            standIn.server.start(InetAddress.getByName("api.platform.example"), PORT);
        } catch (IOException | GeneralSecurityException e) {
            standIn.stop();
            throw new IllegalStateException("The platform stand-in could not start", e);
        }
        return standIn;
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        File file = new File(System.getProperty("standin.keystore", "target/stub.jks"));
        KeyStore keyStore = KeyStore.getInstance(file, KEYSTORE_PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        try {
            try {
                server.shutdown();
            } finally {
                realtime.stop();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // region what was received

    /** Every request so far, oldest first: the "do" action and all parameters, decoded. */
    public List<Map<String, String>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * The received requests of one action, e.g. "log.submit" (realtime handshakes: "realtime.connect";
     * a client's close frame: "realtime.close" with its code).
     */
    public List<Map<String, String>> findAll(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : received()) {
            if (action.equals(request.get("do"))) found.add(request);
        }
        return found;
    }

    // endregion

    // region switches for tests

    public void setMaintenance(boolean on) {
        synchronized (state) {
            state.maintenance = on;
        }
    }

    /** The platform can't be reached (the phone is offline): every connection is dropped unanswered. */
    public void setOffline(boolean offline) {
        synchronized (state) {
            state.offline = offline;
        }
    }

    public void setRealtimeEnabled(boolean on) {
        synchronized (state) {
            state.realtime = on;
        }
    }

    /** Makes the realtime endpoint answer every handshake with 503, as a server that is down. */
    public void setRealtimeDown(boolean down) {
        synchronized (state) {
            state.realtimeDown = down;
        }
    }

    /** Adds an address to those paraside.tranformer asks the app to ping (by default the stand-in's own). */
    public void addPingAddress(String address) {
        synchronized (state) {
            state.extraPingAddresses.add(address);
        }
    }

    /** Sets every account's wallet, and the starting wallet of accounts made later. */
    public void setWalletCoin(int coin) {
        synchronized (state) {
            state.defaultWalletCoin = coin;
            for (StandInState.Account acc : state.accounts.values()) {
                acc.walletCoin = coin;
            }
        }
    }

    public void setCardAccepted(boolean accepted) {
        synchronized (state) {
            state.cardAccepted = accepted;
        }
    }

    public void setPhoneBillAccepted(boolean accepted) {
        synchronized (state) {
            state.phoneBillAccepted = accepted;
        }
    }

    /** Makes login and login.check ask this account to add its phone and email. */
    public void setNeedUpdateInfo(String userName, boolean need) {
        synchronized (state) {
            account(userName).needUpdateInfo = need;
        }
    }

    /** Makes an active account with a password, as register.submit plus account.activate would. */
    public void addAccount(String userName, String password) {
        synchronized (state) {
            dispatcher.createAccount(userName, password, "miterex").active = 1;
        }
    }

    /** Gives the account two security questions (ids of account.getListSecretQuestion) and answers. */
    public void setSecretQA(String userName, String firstQuestionId, String firstAnswer,
                            String secondQuestionId, String secondAnswer) {
        synchronized (state) {
            StandInState.Account acc = account(userName);
            acc.firstQuestionId = firstQuestionId;
            acc.firstAnswer = firstAnswer;
            acc.secondQuestionId = secondQuestionId;
            acc.secondAnswer = secondAnswer;
        }
    }

    /** Adds a mailbox message that every account sees, newest of all. */
    public void addMail(String categoryId, String title, String content) {
        synchronized (state) {
            state.addMail(null, categoryId, title, content);
        }
    }

    /** Adds a mailbox category (a tab) after the others. */
    public void addMailCategory(String id, String name) {
        synchronized (state) {
            state.categories.put(id, name);
        }
    }

    /** Adds a promotion to the end of promotion.getList; a null text gives it no description. */
    public void addPromotion(String id, String name, String text) {
        synchronized (state) {
            state.parents.add(StandInState.parent(id, name, text));
        }
    }

    /** Ends a session as if it had expired: the token is refused from now on. */
    public void killToken(String token) {
        synchronized (state) {
            state.tokens.remove(token);
        }
    }

    /** Gives the account a history of this many accepted top-up cards paid into its wallet. */
    public void addWalletTopUps(String userName, int count) {
        synchronized (state) {
            for (int i = 0; i < count; i++) {
                dispatcher.recordWalletTopUp(account(userName), "Telco card");
            }
        }
    }

    /**
     * Another game of the platform on this phone recorded an install it promoted (log.record
     * type=save): a log.record type=get for this action id answers this utm source.
     */
    public void recordInstall(String action, String utmSource) {
        synchronized (state) {
            state.trackRecords.put(action, Json.obj("utmSource", utmSource));
        }
    }

    /** The code sent by the latest phoneBill.register, for phoneBill.verify. */
    public String getLastOtp() {
        synchronized (state) {
            return state.lastOtp;
        }
    }

    /** The account's password: null for a guest or social account until activated. */
    public String getPassword(String userName) {
        synchronized (state) {
            return account(userName).password;
        }
    }

    public int getWalletCoin(String userName) {
        synchronized (state) {
            return account(userName).walletCoin;
        }
    }

    /** The user name (lower case) that a live token belongs to, or null. */
    public String userOf(String token) {
        synchronized (state) {
            return state.tokens.get(token);
        }
    }

    public int realtimePort() {
        return realtime.port();
    }

    private StandInState.Account account(String userName) {
        StandInState.Account acc = state.accounts.get(userName.toLowerCase(Locale.US));
        if (acc == null) throw new IllegalArgumentException("No account " + userName);
        return acc;
    }

    // endregion
}
