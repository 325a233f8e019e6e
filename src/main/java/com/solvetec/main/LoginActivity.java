package com.solvetec.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvetec.constants.Constants;
import com.solvetec.constants.SessionObjectSaver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import me.infy.lcard.R;

/**
 * OAuth2 sign-in (implicit flow) with LinkedIn, Draugiem or Google in a WebView. The extra
 * "provider" picks the provider. When the page is sent to REDIRECT_URL with an access_token the
 * activity finishes RESULT_OK with the provider and the token; an error or Back finishes
 * RESULT_CANCELED.
 */
public class LoginActivity extends Activity {

    /** Where the providers send the browser after sign-in; the token is in its fragment or query. */
    public static final String REDIRECT_URL = Constants.HOMEPAGE + "/oauth2/callback";

    /** Placeholder client ids, one per provider. */
    private static final String LINKEDIN_CLIENT_ID = "LINKEDIN_CLIENT_ID";
    private static final String DRAUGIEM_CLIENT_ID = "DRAUGIEM_CLIENT_ID";
    private static final String GOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID";

    private int mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mProvider = getIntent().getIntExtra(Constants.EXTRA_PROVIDER, SessionObjectSaver.PROVIDER_NONE);
        String authUrl = authorizationUrl(mProvider);
        // A provider that authorizationUrl does not know ends the activity cancelled before any
        // page loads.
        if (authUrl == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        WebView webView = (WebView) findViewById(R.id.loginWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect URL. Other URLs load
                // normally.
                return handleRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This also catches redirect URLs that arrive without shouldOverrideUrlLoading
                // being called. handleRedirect guards against handling one twice.
                if (!handleRedirect(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        webView.loadUrl(authUrl);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Builds the provider's authorisation URL, or returns null for an unknown provider.
     */
    private static String authorizationUrl(int provider) {
        String base;
        String clientId;
        String scope;
        switch (provider) {
            case SessionObjectSaver.PROVIDER_LINKEDIN:
                base = "https://www.linkedin.com/oauth/v2/authorization";
                clientId = LINKEDIN_CLIENT_ID;
                scope = "r_liteprofile r_emailaddress";
                break;
            case SessionObjectSaver.PROVIDER_DRAUGIEM:
                base = "https://api.draugiem.lv/authorize/";
                clientId = DRAUGIEM_CLIENT_ID;
                scope = "";
                break;
            case SessionObjectSaver.PROVIDER_GOOGLE:
                base = "https://accounts.google.com/o/oauth2/v2/auth";
                clientId = GOOGLE_CLIENT_ID;
                scope = "openid email profile";
                break;
            default:
                return null;
        }
        // response_type=token asks for the token directly in the redirect, with no code exchange.
        // redirect_uri has to match the one registered for the client id.
        Uri.Builder builder = Uri.parse(base).buildUpon()
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", REDIRECT_URL);
        // An empty scope is left out rather than sent as an empty parameter.
        if (scope.length() > 0) {
            builder.appendQueryParameter("scope", scope);
        }
        return builder.build().toString();
    }

    /**
     * Finishes the activity when url is the redirect URL: RESULT_OK with the access token, or
     * RESULT_CANCELED on an error or no token. Returns true when url was the redirect URL.
     */
    private boolean handleRedirect(String url) {
        // This is a prefix match: any path or parameters after REDIRECT_URL still count as the
        // redirect.
        if (url == null || !url.startsWith(REDIRECT_URL)) {
            return false;
        }
        // Both WebView callbacks can see the same redirect. Once the activity is finishing, the
        // result set first is kept.
        if (isFinishing()) {
            return true;
        }
        Uri uri = Uri.parse(url);
        // The implicit flow returns the token in the fragment. The query is checked as a second
        // place.
        String token = param(uri.getEncodedFragment(), "access_token");
        if (token == null) {
            token = param(uri.getEncodedQuery(), "access_token");
        }
        // An error parameter cancels even when a token is present. An empty token counts as none.
        boolean error = param(uri.getEncodedFragment(), "error") != null
                || param(uri.getEncodedQuery(), "error") != null;
        if (token != null && token.length() > 0 && !error) {
            Intent data = new Intent();
            data.putExtra(Constants.EXTRA_PROVIDER, mProvider);
            data.putExtra(Constants.EXTRA_ACCESS_TOKEN, token);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        return true;
    }

    /**
     * Returns the decoded value of name in an encoded "a=1&b=2" string, or null.
     */
    private static String param(String encoded, String name) {
        if (encoded == null) {
            return null;
        }
        // Pairs are split on '&' only, and the first matching key wins. A key without '=' has the
        // empty value.
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    // URLDecoder also turns '+' into a space.
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch is never reached.
                    return value;
                }
            }
        }
        return null;
    }
}
