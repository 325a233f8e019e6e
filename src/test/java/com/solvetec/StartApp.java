package com.solvetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetec.apistub.ApiStub;
import com.solvetec.main.LinkCard;

import me.infy.lcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a person would: the API stand-in comes up, the launcher activity (LinkCard)
 * opens under Robolectric, and what its screen shows is printed: the sign-in screen with its four
 * sign-in buttons. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ApiStub.start();
        LinkCard screen = Robolectric.buildActivity(LinkCard.class).setup().get();
        // Runs the posts queued during setup so the printed screen shows their effect.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LinkCard shows:");
        print(screen.getWindow().getDecorView(), "  ");
        View login = screen.findViewById(R.id.LoginLayout);
        for (int id : new int[] {R.id.authButton, R.id.linkedinAuthButton, R.id.googleAuthButton, R.id.draugiemAuthButton}) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children, so only what is
        // shown gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than a tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
