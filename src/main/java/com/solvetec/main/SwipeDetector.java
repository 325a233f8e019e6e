package com.solvetec.main;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Classifies the last touch gesture on a view: a swipe left to right, a swipe right to left or a
 * long hold. The list asks it in its item click, which comes after the finger is lifted; the next
 * touch starts a new gesture. onTouch returns false so the view still handles the touch.
 */
public class SwipeDetector implements View.OnTouchListener {

    /** Horizontal distance, in dp, that makes a move a swipe. */
    private static final int SWIPE_DISTANCE_DP = 50;

    /**
     * Where the finger went down; every MOVE and UP measures its distance from here.
     */
    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private boolean mLeftToRight;
    private boolean mRightToLeft;
    private boolean mLongHold;

    /** True when the last gesture moved to the right past the swipe distance. */
    public boolean swipeLeftToRightDetected() {
        return mLeftToRight;
    }

    /** True when the last gesture moved to the left past the swipe distance. */
    public boolean swipeRightToLeftDetected() {
        return mRightToLeft;
    }

    /** True when the last gesture was held past the long-press timeout without moving. */
    public boolean longHoldDetected() {
        return mLongHold;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            // A new gesture clears every result, so nothing from the previous touch is reported.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mLeftToRight = false;
                mRightToLeft = false;
                mLongHold = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The slop is in pixels, already scaled for this display.
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // Within one gesture mMoved only ever turns true. A finger that passes the slop
                // and comes back still doesn't count as a hold.
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mMoved = true;
                }
                // 50 dp in pixels: 100 px at density 2.0, 150 px at density 3.0.
                float swipeDistance = SWIPE_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                // Each MOVE and UP overwrites both flags, so the position at UP decides. At most
                // one can be true, and vertical movement never cancels a swipe.
                mLeftToRight = dx > swipeDistance;
                mRightToLeft = -dx > swipeDistance;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Both times come from the same clock in milliseconds. Only UP sets the hold,
                    // so it stays false while the finger is down.
                    long held = event.getEventTime() - event.getDownTime();
                    mLongHold = !mMoved && held > ViewConfiguration.getLongPressTimeout();
                }
                break;
            // CANCEL and other actions change nothing, so the swipe flags of the last MOVE remain.
            default:
                break;
        }
        return false;
    }
}
