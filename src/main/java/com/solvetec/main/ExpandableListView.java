package com.solvetec.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, when expanded, is as tall as all its rows, so it can sit inside a ScrollView
 * (EditMyCard's addresses, phones and e-mails).
 */
public class ExpandableListView extends ListView {

    private boolean mExpanded = false;

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Expanded: measure to the full height of the rows instead of the given height. */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // With AT_MOST and a huge bound, ListView measures every row instead of one screenful.
            // The bound is shifted right by 2 so it fits the 30-bit size field of a MeasureSpec.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
