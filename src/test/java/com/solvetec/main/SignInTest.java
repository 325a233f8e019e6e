package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvetec.AppHarness;
import com.solvetec.constants.SessionObjectSaver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppHarness {

    @Test
    public void storedSignInOpensTheMainScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("kurs", 0).edit()
                .putInt("auth_provider", SessionObjectSaver.PROVIDER_LINKEDIN)
                .putString("auth_token", "bruno-li-token").commit();
        Robolectric.buildActivity(LinkCard.class).setup();
        pump(() -> SessionObjectSaver.getClientId() != null);
        assertEquals(Integer.valueOf(BRUNO), SessionObjectSaver.getClientId());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BRUNO, next.getIntExtra("userId", 0));
    }
}
