package com.solvetec.main;

import com.solvetec.constants.SessionObjectSaver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP helper for the API. HTTPS trusts every certificate and host name; this is installed as the
 * HttpsURLConnection default, so image loads made elsewhere (Picasso, ImageSaver) trust them too.
 * Every request carries the user's Authorization header once the user has signed in.
 */
public class TrustAllHost {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static boolean sTrustInstalled = false;

    /**
     * Downloads url with GET and returns the response body.
     *
     * @throws IOException when the request fails or the status is not 2xx
     */
    public static String downloadUrl(String url) throws IOException {
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod("GET");
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts json to url (application/json, UTF-8) and returns the response body.
     *
     * @throws IOException when the request fails or the status is not 2xx
     */
    public static String postDownloadJSON(String url, String json) throws IOException {
        HttpURLConnection conn = openConnection(url);
        try {
            byte[] body = json.getBytes("UTF-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens a connection to url with trust-all HTTPS installed, timeouts set and the
     * Authorization header added when SessionObjectSaver has one.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        installTrustAll();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        String header = SessionObjectSaver.getAccessHeader();
        if (header != null) {
            conn.setRequestProperty("Authorization", "Basic " + header);
        }
        return conn;
    }

    /**
     * Makes HTTPS connections trust every certificate and host name (done once).
     */
    private static synchronized void installTrustAll() throws IOException {
        if (sTrustInstalled) {
            return;
        }
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not set up HTTPS: " + e.getMessage());
        }
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
        sTrustInstalled = true;
    }

    /**
     * Reads the whole response body as UTF-8.
     *
     * @throws IOException when the status is not 2xx
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status > 299) {
            throw new IOException("HTTP " + status + " for " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
