/*
 * Tests the sign-in screen, LinkCard, under Robolectric: each test sets up what LinkCard finds at
 * start (a provider and token in the "kurs" preferences, an open Facebook session, no network, or
 * nothing at all), builds the activity and checks where it goes. A successful sign-in is checked
 * through mainStarted, which waits for SessionObjectSaver to hold a client id and then expects the
 * next started activity to be MainActivity carrying the user's id. OAuth providers go through
 * LoginActivity: its web view client is handed the redirect URL directly, and its result is handed
 * back to LinkCard with deliver.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.solvetec.constants.SessionObjectSaver;

import java.util.Arrays;
import java.util.Date;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ScreenHarness {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kurs", 0);
    }

    private static void storeSignIn(int provider, String token) {
        // commit() finishes the write before returning, so the LinkCard built next already sees
        // both keys.
        prefs().edit().putInt("auth_provider", provider).putString("auth_token", token).commit();
    }

    /** Waits for LinkCard to get the user id and returns the MainActivity intent it started. */
    private static Intent mainStarted() {
        // The condition is the client id that the sign-in sets, the same value test
        // storedSignInOpensTheMainScreen compares with the user's id.
        pump(() -> SessionObjectSaver.getClientId() != null);
        // This gives null when nothing was started, and the next line would then throw a
        // NullPointerException rather than fail the assertion.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void storedSignInOpensTheMainScreen() {
        storeSignIn(SessionObjectSaver.PROVIDER_LINKEDIN, "bruno-li-token");
        Robolectric.buildActivity(LinkCard.class).setup();
        assertEquals(BRUNO, mainStarted().getIntExtra("userId", 0));
        assertEquals(Integer.valueOf(BRUNO), SessionObjectSaver.getClientId());
    }

    @Test
    public void anUnknownPersonIsRegistered() throws Exception {
        storeSignIn(SessionObjectSaver.PROVIDER_DRAUGIEM, "new-dr-token");
        Robolectric.buildActivity(LinkCard.class).setup();
        int id = mainStarted().getIntExtra("userId", 0);
        // A newcomer must get an id above 4; the API, asked as the signed-in user, must then
        // report that same id, so the stored sign-in belongs to the new account.
        assertTrue(id > 4);
        assertEquals(String.valueOf(id), api("GetUserID"));
    }

    @Test
    public void facebookSessionSignsIn() {
        // The token expires one hour (3600000 ms) from now and is dated as refreshed now, so it is
        // not expired when the session opens.
        AccessToken token = AccessToken.createFromExistingAccessToken("anna-fb-token",
                new Date(System.currentTimeMillis() + 3600000), new Date(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("public_profile"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.open(token, null);
        // LinkCard is given no session directly; making it the active one is how the test lets
        // LinkCard find it.
        Session.setActiveSession(session);
        Robolectric.buildActivity(LinkCard.class).setup();
        assertEquals(ANNA, mainStarted().getIntExtra("userId", 0));
        assertEquals(SessionObjectSaver.PROVIDER_FACEBOOK, SessionObjectSaver.getProvider());
    }

    /** Signs in on the provider's page in LoginActivity: the page is sent to the redirect URL. */
    private static void signInOnPage(LinkCard linkCard, int button, String redirect) {
        linkCard.findViewById(button).performClick();
        LoginActivity login = openStarted(LoginActivity.class);
        WebView web = login.findViewById(R.id.loginWebView);
        // Calling the client by hand plays the provider's page redirecting to REDIRECT_URL; the
        // query or fragment after it carries the outcome.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LoginActivity.REDIRECT_URL + redirect);
        assertTrue(login.isFinishing());
        // deliver passes LoginActivity's result intent to LinkCard, since nothing in this test
        // routes it there otherwise.
        deliver(login, linkCard);
    }

    @Test
    public void oauthProviderSignsInThroughLoginActivity() {
        LinkCard linkCard = Robolectric.buildActivity(LinkCard.class).setup().get();
        // A refused sign-in keeps the login layout showing and stores no token.
        signInOnPage(linkCard, R.id.draugiemAuthButton, "?error=access_denied");
        assertEquals(View.VISIBLE, linkCard.findViewById(R.id.LoginLayout).getVisibility());
        assertFalse(prefs().contains("auth_token"));

        // The same LinkCard is reused, so a second provider must still sign in after a failed
        // attempt; the token comes in the URL fragment.
        signInOnPage(linkCard, R.id.googleAuthButton, "#access_token=carla-g-token&token_type=Bearer");
        assertEquals(CARLA, mainStarted().getIntExtra("userId", 0));
        assertEquals(SessionObjectSaver.PROVIDER_GOOGLE, prefs().getInt("auth_provider", 0));
        assertEquals("carla-g-token", prefs().getString("auth_token", null));
    }

    @Test
    public void firstRunShowsHelpOnce() {
        Robolectric.buildActivity(LinkCard.class).setup();
        HelpActivity help = openStarted(HelpActivity.class);
        help.findViewById(R.id.helpClose).performClick();
        assertTrue(help.isFinishing());
        // The second start of LinkCard must open nothing, so closing the help once is remembered
        // beyond that activity instance.
        Robolectric.buildActivity(LinkCard.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineWithoutSignInSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LinkCard linkCard = Robolectric.buildActivity(LinkCard.class).setup().get();
        // The text is compared exactly, trailing space included.
        assertEquals("No Internet connection, no active user ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, linkCard.findViewById(R.id.LoginLayout).getVisibility());
    }

    @Test
    public void logOutClearsTheSignInAndReturnsToLinkCard() {
        storeSignIn(SessionObjectSaver.PROVIDER_LINKEDIN, "bruno-li-token");
        openMain(BRUNO);
        // actionBarMenuOpen is a static field of MainActivity, filled in when openMain created the
        // activity.
        MainActivity.actionBarMenuOpen.performClick();
        MenuActivity menu = openStarted(MenuActivity.class);
        menu.findViewById(R.id.listitem6).performClick();
        // The menu row asks for confirmation first; yes() presses that dialog's positive button.
        yes();
        assertTrue(menu.isFinishing());
        LinkCard linkCard = openStarted(LinkCard.class);
        assertFalse(prefs().contains("auth_token"));
        assertEquals(View.VISIBLE, linkCard.findViewById(R.id.LoginLayout).getVisibility());
    }
}
