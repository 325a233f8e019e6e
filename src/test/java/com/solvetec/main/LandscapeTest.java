/*
 * Robolectric test of the landscape card viewer. Turning the main screen to landscape with
 * auto-rotation on starts the viewer with lists of card front and QR back image URLs. Taps on a
 * page switch between the front and back images, which the test reads by putting a recording
 * Picasso in place of its static instance. Turning back to portrait finishes the viewer with
 * result 8888.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LandscapeTest extends ScreenHarness {

    @Test
    public void turningThePhoneShowsCardFrontsATapFlipsToTheQrAndPortraitCloses() throws Exception {
        signInAs(ANNA);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("userId", ANNA)).setup();
        pump(() -> MainActivity.didFirstLaunch && MainActivity.didFirstLaunchMy);
        // Auto-rotation is switched on before the configuration change, and the landscape viewer
        // is then expected to have been started.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        main.visible();
        Intent intent = shadowOf(app).getNextStartedActivity();
        List<String> front = intent.getStringArrayListExtra("itemsFront");
        List<String> back = intent.getStringArrayListExtra("itemsBack");
        // The first three cards in the lists, in order. Fronts end in Cards.L.<link>.png and backs
        // in a QR image named after the card's link.
        String[] links = {"carla1", "bruno1", "dainis0"};
        for (int i = 0; i < links.length; i++) {
            assertTrue(front.get(i).matches(".*Cards.L." + links[i] + ".png"));
            assertTrue(back.get(i).endsWith("/qr_https___contacts.example_Card_" + links[i] + ".png"));
        }

        // note each card image Picasso is asked to show
        List<String> shown = new ArrayList<>();
        // Picasso's static singleton is replaced by reflection with one whose request transformer
        // records every requested URL. It is reset to null afterwards, so later code builds its
        // own instance again.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(app).requestTransformer(r -> {
            shown.add(r.uri.toString());
            return r;
        }).build());
        ActivityController<MyContactsLandscapeActivity> viewer =
                Robolectric.buildActivity(MyContactsLandscapeActivity.class, intent).setup();
        ViewPager pager = viewer.get().findViewById(R.id.pager);
        // Two taps on the first page: the first shows its QR back and the second shows its front
        // again.
        pager.getChildAt(0).performClick();
        pager.getChildAt(0).performClick();
        singleton.set(null, null);
        // Drops any requested image that is not a card front or back, so only card images are
        // compared.
        shown.removeIf(url -> !front.contains(url) && !back.contains(url));
        // Setting up the pager loads the first two fronts (the current and next page). The taps
        // then load the first back and the first front once more.
        assertEquals(Arrays.asList(front.get(0), front.get(1), back.get(0), front.get(0)), shown);

        RuntimeEnvironment.setQualifiers("+port");
        viewer.configurationChange();
        assertTrue(viewer.get().isFinishing());
        // On portrait the viewer finishes with result code 8888.
        assertEquals(8888, shadowOf(viewer.get()).getResultCode());
    }
}
