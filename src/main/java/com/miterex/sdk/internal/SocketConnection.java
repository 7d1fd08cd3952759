/*
 * Keeps one shared WebSocket connection to a realtime server, built from a protocol, host, port
 * and token that is sent as the sToken query parameter. initialize stores these values and opens
 * the socket, and an inner listener tracks whether the socket is open. That listener decodes
 * binary protobuf frames and turns game intro ads into an AppIntroEvent, which it posts on the
 * main thread through EventBus. When the socket fails, it either fetches a fresh token in the
 * background and reconnects with the server's new parameters, or retries with the stored ones up
 * to a capped count.
 */
package com.miterex.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.event.AppIntroEvent;
import com.miterex.sdk.model.req.RealtimeRegisterReq;
import com.miterex.sdk.model.res.AppIntro;
import com.miterex.sdk.model.res.RealtimeRegisterRes;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import okio.ByteString;

public class SocketConnection {

    /**
     * Static, so the count survives across sockets; onFailure raises it before each plain retry
     * and onOpen resets it to zero.
     */
    private static int countReconnect = 0;
    private RealWebSocket webSocket;
    private boolean connected;
    /**
     * Bound to the main looper so EventBus posts run on the main thread rather than on OkHttp's
     * listener thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private static SocketConnection socketConnection;

    /**
     * Parameters of the latest connection, which onFailure reuses for plain retries; every
     * createConnection call overwrites them, including one made after a token refresh.
     */
    private String protocal, host;
    private int port, interval;
    private String token;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SocketConnection getInstance() {
        if (socketConnection == null) {
            socketConnection = new SocketConnection();
        }
        return socketConnection;
    }

    public void initialize(String protocol, String host, int port, String token, int interval) {
        this.protocal = protocol;
        this.host = host;
        this.port = port;
        this.token = token;
        this.interval = interval;

        createConnection(protocal, host, port, token, interval);
    }

    private void createConnection(String protocol, String host, int port, String token, int interval) {
        // Each call builds a new client; a zero or negative interval leaves automatic pings off.
        if (interval > 0)
            client = new OkHttpClient.Builder()
                    .pingInterval(interval, TimeUnit.SECONDS)
                    .build();
        else
            client = new OkHttpClient.Builder()
                    .build();


        this.protocal = protocol;
        this.host = host;
        this.port = port;
        this.token = token;
        this.interval = interval;

        Request request = new Request.Builder().url(protocal + "://" + host + ":" + port + "?sToken=" + token)
                .build();

        EchoWebSocketListener listener = new EchoWebSocketListener();

        // Replacing the field means closeConnection always acts on the most recently opened
        // socket.
        webSocket = (RealWebSocket) client.newWebSocket(request, listener);
    }

    /**
     * Does nothing unless onOpen has already set connected. close(1000) sends the close frame and
     * ends the socket through onClosing, not onFailure, so no reconnect follows.
     */
    public void closeConnection() {
        if (webSocket != null && connected) {
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
        }
    }

    private void output(String txt) {
        MiteRexSDKDebug.log(this, "Socket output: " + txt);
    }

    private final class EchoWebSocketListener extends WebSocketListener {

        @Override
        public

        void onOpen(WebSocket webSocket, Response response) {
            MiteRexSDKDebug.log(this, "Socket openned");
            // closeConnection only acts once this flag is true; a successful open also starts a
            // fresh retry allowance.
            connected = true;
            SocketConnection.countReconnect = 0;
        }


        @Override
        public

        void onMessage(WebSocket webSocket, String text) {
            output("Receiving : " + text);
        }


        @Override
        public

        void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                // Any parse error in this block is caught below and only printed, so a malformed
                // frame is dropped without touching the connection.
                ClientMessage.RTS.Message message = ClientMessage.RTS.Message.parseFrom(bytes.toByteArray());
                output("Receiving Message Type : " + message.getMsgTypeValue());
                // type 1 carries a game intro ad
                if (message.getMsgTypeValue() == ClientMessage.RTS.MsgType.AD_GAME_INTRO_VALUE) {
                    // The ad's fields come from a second protobuf decoded from the outer message's
                    // data bytes.
                    ClientMessage.RTS.AdGameIntro adGameIntro = ClientMessage.RTS.AdGameIntro.parseFrom(message.getMsgData().toByteArray());

                    AppIntro appIntro = new AppIntro();
                    MiteRexSDKDebug.log(this, "image_messages_S" + adGameIntro.getSImg());
                    MiteRexSDKDebug.log(this, "image_messages_B" + adGameIntro.getBImg());
                    appIntro.setS_img(adGameIntro.getSImg());
                    appIntro.setB_img(adGameIntro.getBImg());
                    appIntro.setLink(adGameIntro.getLink());
                    appIntro.setLink_action(adGameIntro.getLinkAction());
                    appIntro.setTips(adGameIntro.getTips());

                    // The position is stored as its numeric enum value, and the timeout becomes
                    // the intro's time.
                    appIntro.setPosition(adGameIntro.getPositionValue());
                    appIntro.setTime(adGameIntro.getTimeout());

                    final AppIntroEvent appIntroEvent = new AppIntroEvent();
                    appIntroEvent.setAppIntro(appIntro);
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          EventBus.getInstance().post(appIntroEvent);
                                      }
                                  }
                    );


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public

        void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close with the normal 1000 code and marks the socket down; no
            // reconnect is attempted on this path.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            connected = false;
            output("Closing : " + code + " / " + reason);

        }


        @Override
        public

        void onFailure(WebSocket webSocket, Throwable t, Response response) {
            output("Error Throwable : " + "message: " + t.getMessage());

            t.printStackTrace();
            connected = false;

            // A null message, or one exactly equal to the invalid-token text, counts as an auth
            // failure. It asks for a new token instead of retrying and does not touch the retry
            // count.
            if (t.getMessage() == null || t.getMessage().equals(Constant.TOKEN_INVALID)) {
                if (CacheUtils.isLogin()) {
                    requestNewToken();
                }

            } else {
                // With a cap of 10, ten failures in a row without an onOpen bring the count to 10;
                // the next failure only logs.
                if (SocketConnection.countReconnect < Constant.COUNT_RECONNECT_ALLOWED) {

                    if (CacheUtils.isLogin()) {
                        SocketConnection.countReconnect++;
                        createConnection(protocal, host, port, token, interval);
                    }

                } else {
                    MiteRexSDKDebug.logMessage("Open Socket :You have been reconnect more than " + Constant.COUNT_RECONNECT_ALLOWED + " time allowed");
                }
            }


        }

    }


    private void

    requestNewToken() {
        // An empty cached token ends the attempt here, so the socket stays down until initialize
        // is called again.
        String token = CacheUtils.getMytoken();
        if (!Utils.isEmpty(token)) {
            final RealtimeRegisterReq req = new RealtimeRegisterReq(token);

            AppUtils.runCallbackInBackground(new Callback() {
                @Override
                public void call() {

                    // Runs as a blocking request inside the background callback. A bad response,
                    // or a failure while reconnecting, is logged and no reconnect follows.
                    String result = NetworkManager.getInstance().syncReq(req);
                    try {
                        RealtimeRegisterRes response = new RealtimeRegisterRes(result);
                        createConnection(response.getProtocol(), response.getHost(), response.getPort(), response.getsToken(), response.getInterval());
                    } catch (Exception e) {
                        MiteRexSDKDebug.logMessage(e.getMessage());
                    }
                }
            });

        }
    }


}
