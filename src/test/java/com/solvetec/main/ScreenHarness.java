package com.solvetec.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetec.AppHarness;
import com.solvetec.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** Reads screens as the user sees them, answers dialogs, pulls lists and asks the API. */
abstract class ScreenHarness extends AppHarness {

    /** The texts of each row of a list, a row's texts joined by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for every row, so one row's
            // texts never show up in another's.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * The text a view shows, taken depth first. A TextView (a Button too) gives its text, a group
     * joins its children's non-empty texts with "|", and any other view gives "". A row with
     * TextViews "Anna", "" and "Riga" gives "Anna|Riga".
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test in the loop condition ends it at once for a leaf that is not a
        // TextView, so such a leaf gives "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            sb.append(sb.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
        }
        return sb.toString();
    }

    /** A view of the activity's custom action bar. */
    static View bar(Activity a, int id) {
        return a.getActionBar().getCustomView().findViewById(id);
    }

    /** Presses a button of the dialog shown last. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        pump(() -> true);
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Drags a finger down the layout, as the user pulls a list to refresh it. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // One down, two moves and an up, all at x 50, 50 ms apart and sharing one down time. The
        // finger lifts where the last move ended, 590 pixels below the first touch.
        int[] ys = {10, 30, 600};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }

    /** Hands the result that `from` finished with back to the activity that started it. */
    static void deliver(Activity from, Activity to) {
        // from.getIntent() is the intent `to` started it with, and Robolectric uses it to find the
        // request code the result belongs to.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The API's answer to a call (path under /api/MobileApi/), asked as the signed-in user. */
    static String api(String call) throws IOException {
        return TrustAllHost.downloadUrl(Constants.BASEURL + call);
    }
}
