package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for the ActionBar-PullToRefresh library, written from this app's calls.
 * A FrameLayout whose children can be pulled down to refresh: a downward drag that starts while
 * its children are scrolled to the top shows a progress bar along the top edge and tells the
 * listener. The bar stays until setRefreshComplete() is called.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** How far (in dp) the finger must travel down to start a refresh. */
    private static final int PULL_DISTANCE_DP = 64;

    private final ProgressBar mProgressBar;
    private final int mTouchSlop;
    private final float mPullDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mStartedAtTop;
    private boolean mPulling;
    private float mStartY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        // The bar sits at this layout's top, not over the action bar as in the real library.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout file were added after the bar: keep the bar drawn above them.
        bringChildToFront(mProgressBar);
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the refresh progress bar.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends a refresh: hides the progress bar.
     */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackPull(ev);
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch (an empty list, say): follow it here.
                startGesture(ev);
                return mStartedAtTop;
            case MotionEvent.ACTION_MOVE:
                trackPull(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackPull(ev);
                mStartedAtTop = false;
                mPulling = false;
                return true;
            default:
                return mStartedAtTop;
        }
    }

    private void startGesture(MotionEvent ev) {
        mStartY = ev.getY();
        mPulling = false;
        mStartedAtTop = !mRefreshing && isContentAtTop();
    }

    /**
     * Marks the gesture as a pull once it moves down past the touch slop, and starts the
     * refresh once it has moved down the full pull distance.
     */
    private void trackPull(MotionEvent ev) {
        if (!mStartedAtTop) {
            return;
        }
        float dy = ev.getY() - mStartY;
        if (dy > mTouchSlop) {
            mPulling = true;
        }
        if (mPulling && dy > mPullDistance) {
            mStartedAtTop = false;
            setRefreshing(true);
            if (mListener != null) {
                mListener.onRefreshStarted(this);
            }
        }
    }

    /**
     * True when no visible child can scroll further up.
     */
    private boolean isContentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar && child.getVisibility() == View.VISIBLE
                    && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
