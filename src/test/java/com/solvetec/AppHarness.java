package com.solvetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.solvetec.apistub.ApiStub;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.main.MainActivity;
import com.solvetec.main.ValidSessionHolder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the API stand-in: starts it, resets it and the app's
 * process-wide state before each test, and does what a phone would do for the app (runs the
 * services it starts, delivers posts and broadcasts) while a test waits for a result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /** Seed users: Anna signs in with Facebook, Bruno with LinkedIn, Carla with Google. */
    protected static final int ANNA = 1;
    /**
     * These ids also become the client id in signInAs and the "userId" extra in openMain.
     */
    protected static final int BRUNO = 2;
    protected static final int CARLA = 3;

    @BeforeClass
    public static void startApi() {
        ApiStub.start();
    }

    @Before
    public void resetState() {
        // Every field reset below is static, so a value left behind by one test would otherwise
        // reach the next.
        ApiStub.reset();
        Session.setActiveSession(null);
        // Provider 0 with a null token leaves the process signed out. Tests sign in again through
        // signInAs.
        SessionObjectSaver.setAccessToken(0, null);
        SessionObjectSaver.setClientId(null);
        MainActivity.intentReaded = false;
        MainActivity.didFirstLaunch = false;
        MainActivity.didFirstLaunchMy = false;
        MainActivity.show24hourAlert = false;
        MainActivity.iOpenedURLactivity = false;
        ValidSessionHolder.setSessionValid(false);
        SessionObjectSaver.newEventsAfterUpdate = 0;
        MainActivity.currentLocation = null;
    }

    /** Signs the process in as a seed user, as LinkCard does once GetUserID answers. */
    protected static void signInAs(int userId) {
        switch (userId) {
            case ANNA:
                SessionObjectSaver.setAccessToken(SessionObjectSaver.PROVIDER_FACEBOOK, "anna-fb-token");
                break;
            case BRUNO:
                SessionObjectSaver.setAccessToken(SessionObjectSaver.PROVIDER_LINKEDIN, "bruno-li-token");
                break;
            // Every id other than ANNA and BRUNO signs in as Carla's Google account, though
            // setClientId still receives the id as given.
            default:
                SessionObjectSaver.setAccessToken(SessionObjectSaver.PROVIDER_GOOGLE, "carla-g-token");
                break;
        }
        SessionObjectSaver.setClientId(userId);
    }

    /** Opens the main screen for a signed-in user and waits for the first sync to fill the lists. */
    protected static MainActivity openMain(int userId) {
        signInAs(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("userId", userId);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Both flags are awaited because the first sync fills two lists, each setting its own
        // flag.
        pump(() -> MainActivity.didFirstLaunch && MainActivity.didFirstLaunchMy);
        return controller.get();
    }

    /** Builds the activity that the app last started, from its intent. */
    protected static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity consumes each intent, so activities of other types started
        // earlier are dropped here for good.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            // fail throws, so a null intent never reaches buildActivity.
            fail(type.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the app work until done: runs the services it started, delivers main-thread posts and
     * broadcasts, and gives its background tasks time.
     */
    protected static void pump(BooleanSupplier done) {
        // Waiting ends with a failure after 60 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Robolectric only records startService calls, so the services are created and run
            // here.
            runStartedServices();
            // Time passes as it does on a phone, so delayed posts (Picasso delivers its images
            // after a short delay) come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there in time");
            }
            try {
                // Real time is given so that tasks on background threads can finish between checks
                // of done.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The queue is read again after each service runs, so services started by a service are
        // run in the same round.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Flags 0 and start id 1 are passed to every service.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
