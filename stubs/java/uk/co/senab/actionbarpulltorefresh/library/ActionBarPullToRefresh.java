package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for the ActionBar-PullToRefresh library, written from this app's calls.
 * Entry point of the chain from(activity).allChildrenArePullable().listener(l).setup(layout).
 */
public class ActionBarPullToRefresh {

    /**
     * Starts setting up pull to refresh for a layout in the given activity.
     */
    public static SetupWizard from(Activity activity) {
        // Activity unused; the real library draws its header over the action bar.
        return new SetupWizard();
    }

    /**
     * Collects the options of the chain and hands them to the layout in setup.
     */
    public static class SetupWizard {

        private OnRefreshListener mListener;

        private SetupWizard() {
        }

        /**
         * Every child of the layout can be pulled; this stand-in always works that way.
         */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        /**
         * Sets the listener that is told when a refresh starts.
         */
        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Applies the options to the layout.
         */
        public void setup(PullToRefreshLayout layout) {
            layout.setOnRefreshListener(mListener);
        }
    }
}
