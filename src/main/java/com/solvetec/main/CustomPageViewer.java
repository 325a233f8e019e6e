package com.solvetec.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's page pager (activity_main's pager).
 */
public class CustomPageViewer extends ViewPager {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public CustomPageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
