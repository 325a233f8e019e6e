/*
 * Runs the login screen. At start it picks a credential: an open Facebook session, else a provider
 * and token saved in the "kurs" preferences, else it shows the login buttons. Each path that has a
 * credential calls proceedWithLogin, which records the token in SessionObjectSaver and starts
 * DownLoadIdXml to fetch the user id. A positive id opens MainActivity with the user id, name and
 * any deep-link segment, then finishes this screen. A result of -1 asks the server to register the
 * user and handles that answer the same way, and any other result returns to the login buttons.
 * Non-Facebook providers go through LoginActivity and return in onActivityResult with a token that
 * is then saved. A LOGOUT intent action clears the saved credentials and cookies before the screen
 * is built.
 */
package com.solvetec.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.gson.Gson;
import com.solvetec.constants.SessionObjectSaver;
import com.nvanbenschoten.motion.ParallaxImageView;

import java.io.IOException;
import java.util.Arrays;

import me.infy.lcard.R;

/**
 * Activity display login options
 */
public class LinkCard extends Activity {

    private LoginButton mAuthButton;
    private RelativeLayout mLoginLayout;
    private RelativeLayout mMainView;
    /**
     * Holds the first opened Facebook session; once it is set the status callback ignores later
     * calls, so login proceeds only once per activity instance.
     */
    private Session mSessionChecker = null;
    private static final String TAG = "tag";
    /**
     * Request code that tells LoginActivity results apart from results that belong to the Facebook
     * session.
     */
    private static final int REQUEST_LOGIN = 1;
    private Integer mResultClientId;
    private String mUserName;
    private Intent mIntent;
    private TextView signInLabel;

    private Button twitterButton;
    private Button googleButton;
    private Button linkedinButton;
    private Button vkButton;
    private Button draugiemButton;


    public ImageView movingImage;
    private boolean mParallaxSet = true;
    /**
     * The same moving_background view as movingImage, typed as ParallaxImageView so its tilt
     * sensor can be started and stopped.
     */
    private ParallaxImageView mBackground;

    private String passedURL = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Logout action
        if ("LOGOUT".equals(getIntent().getAction())) {
            // Runs before setContentView, so mLoginLayout is still null and logout skips its view
            // changes; startApp sets the visible layout afterwards.
            logout();
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fb);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Created early; the user id, name and deep-link extras are only added when the id
        // download succeeds.
        mIntent = new Intent(this, MainActivity.class);
        //add font for buttons
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
        //set layouts


        movingImage = (ImageView) findViewById(R.id.moving_background);
        mLoginLayout = (RelativeLayout) findViewById(R.id.LoginLayout);
        mMainView = (RelativeLayout) findViewById(R.id.mainPhoto);
        mAuthButton = (LoginButton) findViewById(R.id.authButton);
        signInLabel = (TextView) findViewById(R.id.sign_in_label);
        twitterButton = (Button) findViewById(R.id.twitterAuthButton);
        googleButton = (Button) findViewById(R.id.googleAuthButton);
        linkedinButton = (Button) findViewById(R.id.linkedinAuthButton);
        vkButton = (Button) findViewById(R.id.vkAuthButton);
        draugiemButton = (Button) findViewById(R.id.draugiemAuthButton);
        //set typeface to buttons
        mAuthButton.setTypeface(tf);
        twitterButton.setTypeface(tf);
        googleButton.setTypeface(tf);
        linkedinButton.setTypeface(tf);
        vkButton.setTypeface(tf);
        draugiemButton.setTypeface(tf);
        signInLabel.setTypeface(tf);

        // startApp may already start the id download, but the task reports back on the main thread
        // only after onCreate returns. By then passedURL below has been read and the Facebook
        // callback is attached.
        startApp();

        mAuthButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "Error " + error.getMessage());
            }
        });

        // Uses single sign-on through the installed Facebook app when it is available, and falls
        // back to the web login dialog otherwise.
        mAuthButton.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        mAuthButton.setReadPermissions(Arrays.asList("public_profile", "user_friends"));


        //add callback from facebook to open application
        mAuthButton.setSessionStatusCallback(callback);


        //Get deep link url
        Intent callingIntent = getIntent();

        //If intent with data ( meaning deep link)
        if (callingIntent.getData() != null) {
            //Get data
            Uri data = callingIntent.getData();
            //Save tex in var
            passedURL = data.getLastPathSegment();
        }


        // The background image and the tilt offset are set here, while the sensor is registered
        // separately in onResume.
        mBackground = (ParallaxImageView) findViewById(R.id.moving_background);
        mBackground.setImageResource(R.drawable.main_photo);
        mBackground.setForwardTiltOffset(0.35f);
    }

    private void deleteDB() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * callback for session changes. When session is changed register to our server with session token
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {


            //if session is not null prepare to proceed with logging in
            if (session.isOpened() && mSessionChecker == null) {
                // Stored before proceeding so that repeated OPENED callbacks for the same session
                // do not start a second login.
                mSessionChecker = session;
                String accessToken = session.getAccessToken();
                // Provider 1 is Facebook. The token is not written to preferences, because
                // startApp checks the active Facebook session first on the next start.
                proceedWithLogin(1, accessToken, false);
            }
        }
    };

    /**
     * Function, which is called when we logged in with been provided provider and token
     *
     * @param provider provider type:
     *                 0 - non selected
     *                 1 - facebook
     *                 2 - linkedin
     *                 3 - draugiem
     *                 4 - google
     * @param token    Access token registered on the other provider
     * @param save     boolean, whether we should save those credentials to storage
     */
    private void proceedWithLogin(int provider, String token, boolean save) {
        if (save) {
            // The "kurs" keys written here are read by startApp and removed by logout; apply
            // writes them in the background.
            SharedPreferences.Editor editor = getSharedPreferences("kurs", Context.MODE_PRIVATE)
                    .edit();
            editor.putInt("auth_provider", provider);
            editor.putString("auth_token", token);
            editor.apply();
        }
        SessionObjectSaver.setAccessToken(provider, token);
        // Switches to the photo view while the user id is fetched; the login buttons come back
        // only if the id result is not positive and not -1.
        mLoginLayout.setVisibility(View.GONE);
        mMainView.setVisibility(View.VISIBLE);
        new DownLoadIdXml().execute("https://cardshare.example/api/MobileApi/GetUserID");
    }

    /**
     * start application with login in
     */
    private void startApp() {
        SharedPreferences credentials = getSharedPreferences("kurs", Context.MODE_PRIVATE);
        int provider = credentials.getInt("auth_provider", 0);
        String access_token = credentials.getString("auth_token", null);
        // Online or offline, the same order is used: active Facebook session first, then saved
        // credentials, then the login buttons. The offline branches only add a toast.
        if (CheckForInternet.isOnline(LinkCard.this)) {
            // do actions
            if (Session.getActiveSession() != null && !Session.getActiveSession().isClosed()) {
                Session.openActiveSession(LinkCard.this, true, callback);
            } else {
                if (provider != 0 && access_token != null) {
                    proceedWithLogin(provider, access_token, false);
                } else {
                    mMainView.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (Session.getActiveSession() != null && !Session.getActiveSession().isClosed()) {
                Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();

                proceedWithLogin(1, Session.getActiveSession().getAccessToken(), false);
            } else {
                if (provider != 0 && access_token != null) {
                    Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
                    proceedWithLogin(provider, access_token, false);
                } else {
                    Toast.makeText(this, "No Internet connection, no active user ", Toast.LENGTH_LONG).show();
                    mMainView.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // First-run flag: the help screen is opened once, on top of this screen, and the flag is
        // committed synchronously before it starts.
        SharedPreferences settings = getSharedPreferences("appLaunchedBefore", Context.MODE_PRIVATE);
        Boolean hasRun = settings.getBoolean("hasRunned", false);
        if (!hasRun) {
            SharedPreferences appRun = getSharedPreferences("appLaunchedBefore", Context.MODE_PRIVATE);
            SharedPreferences.Editor editInt = appRun.edit();
            editInt.putBoolean("hasRunned", true);
            editInt.commit();

            Intent goHelp = new Intent(LinkCard.this, HelpActivity.class);
            startActivity(goHelp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // A result without a provider extra gives 0, the "non selected" value.
                int authProvider = data.getIntExtra("provider", 0);
                String accessToken = data.getStringExtra("access_token");
                proceedWithLogin(authProvider, accessToken, true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Any other request code is forwarded to the Facebook session so that it can complete
            // its own login flow.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Used OnClick listener for other buttons then Facebook. For Facebook we need to pass LoginButton -  Buttons protocol
     *
     * @param v passed view
     */
    public void onClick(View v) {
        // Maps the draugiem, LinkedIn and Google buttons to provider codes 3, 2 and 4 for the
        // OAuth2 flow; other views do nothing here.
        if (v == draugiemButton) {
            loginWithOAuth2(3);
        }

        if (v == linkedinButton) {
            loginWithOAuth2(2);
        }

        if (v == googleButton) {
            loginWithOAuth2(4);
        }

    }

    /**
     * create new intent to {@link LoginActivity} and pass provider to do OAuth2 login
     *
     * @param provider provider:
     *                 0 - non selected
     *                 1 - facebook (not used here)
     *                 2 - linkedin
     *                 3 - draugiem
     *                 4 - google
     */
    private void loginWithOAuth2(int provider) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("provider", provider);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    //  Getting the user identification number
    private class DownLoadIdXml extends
            AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... urls) {
            // A cancelled task returns null; AsyncTask then calls onCancelled rather than
            // onPostExecute.
            if (isCancelled()) {
                return null;
            }
            // Params comes from the execute() call: params[0] is the url.
            try {
                return loadXmlFromNetwork(urls[0]);
            } catch (IOException e) {
                // A network failure becomes 0, which onPostExecute handles by showing the login
                // buttons again.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Results are read as follows: a positive value is the user id, -1 means the user must
            // be registered, and anything else means the login failed.
            if (result > 0) {
                mResultClientId = result;
                SessionObjectSaver.setClientId(mResultClientId);
                mIntent.putExtra("userId", mResultClientId);
                mIntent.putExtra("name", mUserName);
                mIntent.putExtra("passedURL", passedURL);
                startActivity(mIntent);
                finish();
            } else if (result == -1) {
                // Registers the user with the provider and token stored by proceedWithLogin. The
                // new task's answer goes through these same branches, so a returned id then opens
                // the main screen.
                new DownLoadIdXml().execute("https://cardshare.example/api/MobileApi/RegisterUser?remoteID=&providerType=" + SessionObjectSaver.getProvider() + "&accessToken=" + SessionObjectSaver.getAccessToken());
            } else {
                mMainView.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        }

        // Downloads the server response and parses it as an integer
        private int loadXmlFromNetwork(String urlString) throws IOException {
            Gson gson = new Gson();

            String jsonBack;

            // Download JSON data as String.
            jsonBack = TrustAllHost.downloadUrl(urlString);
            // Use Gson for parse json to object
            Integer userId = gson.fromJson(jsonBack, Integer.class);
            // Gson returns null for an empty body; this maps it to 0, the failure value.
            return userId == null ? 0 : userId;
        }
    }

    /**
     * Logout action. Just clear user credentials and call system logout, to delete all cookies
     */

    private void logout() {
        // Clears the app's session flag and the Facebook session before the stored credentials are
        // removed.
        ValidSessionHolder.setSessionValid(false);
        Session.setActiveSession(null);
        SharedPreferences.Editor editor = getSharedPreferences("kurs", Context.MODE_PRIVATE)
                .edit();
        editor.remove("auth_provider");
        editor.remove("auth_token");
        // commit writes synchronously, so the credentials are gone before startApp reads them
        // later in onCreate.
        editor.commit();
        // A CookieSyncManager instance must exist before CookieManager is used on older Android
        // versions; removing all cookies ends any web login.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Null when logout runs from onCreate, before the layout has been set.
        if (mLoginLayout != null) {
            mLoginLayout.setVisibility(View.VISIBLE);
            mMainView.setVisibility(View.GONE);
        }
    }

    /**
     * Started parallax effect
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mParallaxSet) {
            // The tilt sensor listens only while the screen is in the foreground; onPause
            // unregisters it.
            mBackground.registerSensorManager();
        }
    }

    @Override
    public void onPause() {
        mBackground.unregisterSensorManager();
        super.onPause();
    }

}
