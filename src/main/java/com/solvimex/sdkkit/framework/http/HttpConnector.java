/*
 * Opens HTTP connections and wraps common HttpURLConnection calls behind static helpers that take
 * an Object handle. openRoutedConnection returns either a direct connection or, in mode 1, one
 * sent to a fixed gateway address. In that mode the original host goes in the X-Online-Host
 * header. Every helper casts its argument back to HttpURLConnection, so each handle passed must be
 * one that openRoutedConnection returned. mode starts at 0, which takes the direct path.
 */
package com.solvimex.sdkkit.framework.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public final class HttpConnector {
    private static HttpConnector instance = null;
    /**
     * 0 opens the URL directly; 1 routes it through the gateway.
     */
    private static int mode = 0;

    private HttpConnector() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static final synchronized HttpConnector getInstance() {
        if (instance == null) {
            instance = new HttpConnector();
        }
        return instance;
    }

    /**
     * The isWap argument is not read; the route depends only on mode.
     */
    public final Object openRoutedConnection(String url, boolean isWap)
            throws IOException {
        HttpURLConnection connection = null;
        switch (mode) {
            case 1: {
                // Route through the WAP gateway, passing the original host in X-Online-Host
                String hostUrl;
                // Only URLs starting with HTTP or FILE, in any case, get a host part; any other
                // URL leaves hostUrl null.
                if (!url.toUpperCase().startsWith("HTTP") && !url.toUpperCase().startsWith("FILE")) {
                    hostUrl = null;
                } else {
                    int pathStart = url.indexOf('/', url.indexOf("://") + 3);
                    hostUrl = url.substring(0, pathStart <= 0 ? url.length() : pathStart);
                }
                // When "://" is absent, no connection is opened and null is returned.
                int schemeEnd = hostUrl.indexOf("://");
                if (schemeEnd != -1) {
                    schemeEnd += 3;
                    String host = hostUrl.substring(schemeEnd);
                    // For http://a.com/x/y, host is "a.com" and path is "/x/y". The path is
                    // appended to the gateway address, and the host travels in the header.
                    String path = url.substring(("http://" + host).length());
                    if (path != null) {
                        connection = openConnection("http://10.0.0.172" + path);
                        setRequestProperty(connection, "X-Online-Host", host);
                    }
                }
                break;
            }
            default:
                connection = openConnection(url);
                break;
        }
        return connection;
    }

    public static void disconnect(Object conn) {
        ((HttpURLConnection) conn).disconnect();
    }

    public static void setRequestMethod(Object conn, String method)
            throws ProtocolException {
        final HttpURLConnection urlConn = (HttpURLConnection) conn;
        // POST also enables output so a body can be written; any other method string falls back to
        // GET.
        if ("POST".equals(method)) {
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
        } else {
            urlConn.setRequestMethod("GET");
        }
    }

    public static InputStream getInputStream(Object conn) throws IOException {
        return ((HttpURLConnection) conn).getInputStream();
    }

    /**
     * True when a result exists and its content type is null or lacks "wml"; a null result gives
     * false.
     */
    public static boolean isNotWapContent(HttpResult result) {
        if (result != null) {
            String contentType = result.getContentType();
            if (contentType == null || contentType.indexOf("wml") == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caching is always turned off; the flag argument is not read.
     */
    public static void setUseCaches(Object conn, boolean isCache) {
        ((HttpURLConnection) conn).setUseCaches(false);
    }

    public static void setRequestProperty(Object conn, String key, String value) {
        ((HttpURLConnection) conn).setRequestProperty(key, value);
    }

    /**
     * Every connection gets 20 * 1000 = 20000 ms connect and read timeouts and has input enabled.
     */
    private static HttpURLConnection openConnection(String url)
            throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(
                url).openConnection();
        connection.setConnectTimeout(20 * 1000);
        connection.setReadTimeout(20 * 1000);
        connection.setDoInput(true);
        return connection;
    }

    public static String getHeaderField(Object conn, String key) {
        return ((HttpURLConnection) conn).getHeaderField(key);
    }

    public static OutputStream getOutputStream(Object conn)
            throws IOException {
        return ((HttpURLConnection) conn).getOutputStream();
    }

    public static int getResponseCode(Object conn) throws IOException {
        return ((HttpURLConnection) conn).getResponseCode();
    }

}
