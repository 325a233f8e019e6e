package com.solvetec.main;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.infy.lcard.R;

/**
 * Pages of MyContactsLandscapeActivity: one page per card showing its front image. A tap turns
 * the page to the back (the card's QR code) and another tap turns it to the front again.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<String> mFront;
    private ArrayList<String> mBack;
    private boolean mFlipped;

    /**
     * @param front the cards' front image URLs
     * @param back the cards' QR image URLs, in the same order
     * @param flipped pages start on the back
     * @param start the page shown first (the activity turns the pager to it)
     */
    public FullScreenImageAdapter(Activity activity, ArrayList<String> front, ArrayList<String> back,
            boolean flipped, int start) {
        mActivity = activity;
        mFront = front;
        mBack = back;
        mFlipped = flipped;
    }

    /** Told the page in view; the pages need nothing from it. */
    public void setSelectedItem(int position) {
    }

    @Override
    public int getCount() {
        // mBack must have at least this many URLs, or showSide throws for the missing positions.
        return mFront.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is the ImageView that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView image = (ImageView) LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_fullscreen_image, container, false);
        // A new page always starts on the side mFlipped picks. A flipped page that is scrolled
        // away and rebuilt shows that side again.
        showSide(image, position, mFlipped);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the side now shown, as the Boolean set by showSide. A tap loads
                // the other side.
                showSide(image, position, !((Boolean) image.getTag()));
            }
        });
        // inflate was called with attachToRoot false, so the page is added to container here.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Loads the back or the front of card position into image; the tag keeps which side it is. */
    private void showSide(ImageView image, int position, boolean back) {
        image.setTag(back);
        String url = back ? mBack.get(position) : mFront.get(position);
        // Picasso loads asynchronously. A quick second tap replaces the pending load for this
        // ImageView.
        Picasso.with(mActivity).load(url).into(image);
    }
}
