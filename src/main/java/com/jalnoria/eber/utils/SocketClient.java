/*
 * Keeps one lazily created socket.io connection to UrlConstants.socketUrl and passes its connect
 * and disconnect events to a single replaceable SocketListener. The listener field is read when
 * each event fires, so setSocketListener works before or after connect, and events are dropped
 * while it is null. If the URL fails to parse, the error is logged and socket stays null, so a
 * later connect tries again and isConnected reports false.
 */
package com.jalnoria.eber.utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

/**
 * The one socket.io connection to UrlConstants.socketUrl. Its listener runs on the socket's own
 * thread.
 */
public class SocketClient {
    public static final String EVENT_TRIP_UPDATE = "trip_update";
    private static SocketClient instance;
    private Socket socket;
    private SocketListener socketListener;

    private SocketClient() {
    }

    /**
     * Synchronized so threads calling this at the same time still get one shared instance.
     */
    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public void connect() {
        if (socket == null) {
            try {
                socket = IO.socket(UrlConstants.socketUrl);
            } catch (URISyntaxException e) {
                LogUtils.logError(SocketClient.class.getSimpleName(), e);
                return;
            }
            // The handlers are added only when the socket is first built, so calling connect again
            // does not register them twice.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (socketListener != null) {
                        socketListener.onSocketConnect();
                    }
                }
            });
            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (socketListener != null) {
                        socketListener.onSocketDisconnect();
                    }
                }
            });
        }
        // Runs on every call, so connect after disconnect reuses the same socket and its handlers.
        socket.connect();
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * Null until a connect call has built the socket.
     */
    public Socket getSocket() {
        return socket;
    }

    public void setSocketListener(SocketListener socketListener) {
        this.socketListener = socketListener;
    }

    public interface SocketListener {
        void onSocketConnect();

        void onSocketDisconnect();
    }
}
