package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for the ActionBar-PullToRefresh library, written from this app's calls.
 * Told when the user has pulled a list down to refresh it.
 */
public interface OnRefreshListener {

    /**
     * Called once a pull passes the refresh distance.
     *
     * @param view the layout that was pulled
     */
    void onRefreshStarted(View view);
}
