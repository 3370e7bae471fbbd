package com.solvimex.sdkkit.framework.http.protocol;

import com.solvimex.sdkkit.framework.http.HttpProtocolHandler;

public final class ProtocolSelector {
    private static volatile boolean initialized = false;
    private static final Object lock = new Object();
    private static volatile ProtocolHandler httpHandler;
    private static ProtocolHandler resHandler;

    public static ProtocolHandler selectHandler(String url) {
        if (url == null) {
            return null;
        }
        String lowerUrl = url.toLowerCase();
        if (!initialized || isHttpHandlerMissing()) {
            synchronized (lock) {
                // Checked again inside the lock so that threads that queued behind the first one
                // do not build a second handler.
                if (!initialized || isHttpHandlerMissing()) {
                    try {
                        httpHandler = new HttpProtocolHandler();
                        if (!httpHandler.isReady()) {
                            httpHandler = null;
                        }
                    } catch (Exception ex) {
                        httpHandler = null;
                    }
                    initialized = true;
                }
            }
        }
        if (lowerUrl.startsWith("http://"))
            return httpHandler;
        if (lowerUrl.startsWith("res://"))
            return resHandler;
        return null;
    }

    private static boolean isHttpHandlerMissing() {
        return httpHandler == null;
    }
}
