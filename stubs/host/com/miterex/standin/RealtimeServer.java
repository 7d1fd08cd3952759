// Stand-in for the game platform's realtime server: a plain WebSocket endpoint that pushes one
// AdGameIntro frame (ClientMessage.RTS) to each client that opens with a live sToken.
package com.miterex.standin;

import com.miterex.sdk.internal.ClientMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Serves ws://localhost:PORT?sToken=... An sToken is live while realtime.register issued it and
 * the user token it was issued for is still logged in; any other handshake gets 403
 * (503 for all while the stand-in is set down).
 */
final class RealtimeServer {

    private final MockWebServer server = new MockWebServer();
    private final Set<WebSocket> open = Collections.synchronizedSet(new HashSet<>());

    RealtimeServer(final StandInState state, final List<Map<String, String>> received) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> params = new LinkedHashMap<>();
                String path = request.getPath() == null ? "" : request.getPath();
                int query = path.indexOf('?');
                if (query >= 0) StandInDispatcher.decodeForm(path.substring(query + 1), params);
                params.put("do", "realtime.connect");
                received.add(Collections.unmodifiableMap(params));
                boolean live;
                boolean down;
                synchronized (state) {
                    String token = state.realtimeTokens.get(params.get("sToken"));
                    live = token != null && state.tokens.containsKey(token);
                    down = state.realtimeDown;
                }
                if (down) return new MockResponse().setResponseCode(503).setBody("realtime server down");
                if (!live) return new MockResponse().setResponseCode(403).setBody("not authenticated");
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        open.add(webSocket);
                        webSocket.send(ByteString.of(introFrame()));
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        received.add(Map.of("do", "realtime.close", "code", String.valueOf(code)));
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        open.remove(webSocket);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        open.remove(webSocket);
                    }
                });
            }
        });
    }

    /** RTS.Message{AD_GAME_INTRO, AdGameIntro{...}} from the stand-in's data. */
    static byte[] introFrame() {
        String[] intro = StandInState.adGameIntro();
        ClientMessage.RTS.AdGameIntro ad = ClientMessage.RTS.AdGameIntro.newBuilder()
                .setSImg(intro[0])
                .setBImg(intro[1])
                .setLink(intro[2])
                .setLinkAction(intro[3])
                .setTips(intro[4])
                .setPosition(ClientMessage.RTS.Position.BOTTOM)
                .setTimeout(10)
                .build();
        return ClientMessage.RTS.Message.newBuilder()
                .setMsgType(ClientMessage.RTS.MsgType.AD_GAME_INTRO)
                .setMsgData(ad.toByteString())
                .build()
                .toByteArray();
    }

    void start() throws IOException {
        server.start(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0);
    }

    int port() {
        return server.getPort();
    }

    /** Drops open sockets first: the server cannot shut down while one is still reading. */
    void stop() throws IOException {
        synchronized (open) {
            for (WebSocket webSocket : open) {
                webSocket.close(1001, "server stopping");
            }
            open.clear();
        }
        server.shutdown();
    }
}
