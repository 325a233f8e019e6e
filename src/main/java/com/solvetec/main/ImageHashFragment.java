/*
 * Shows one card page: its large image, its QR code image with a watermark drawn in the centre,
 * and buttons to share the card or open its history. newInstance puts the card list and the user
 * id in static fields shared by every instance, and puts the position and card id in the
 * fragment's arguments. onCreate takes the card from that list by position or, when the static
 * list is null, loads it from the ActiveAndroid table by card id. onViewCreated then loads both
 * images from the selected card, and both button listeners read the same card.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyCard;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.infy.lcard.R;

public class ImageHashFragment extends Fragment {
    private int mPosition;
    /**
     * Static, so every page reads its card from the list passed in the most recent newInstance
     * call.
     */
    private static List<GetMyCard> mlist;
    private Button mShare;
    private Button mHistory;
    private GetMyCard mAllthings;
    private static int mUserId;

    public static ImageHashFragment newInstance(int page, List<GetMyCard> list, int userId) {
        mlist = list;
        ImageHashFragment pageFragment = new ImageHashFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", page);
        // The card id is kept in the arguments so the card can still be found when the static list
        // is no longer available.
        arguments.putString("cardId", list.get(page).getID());
        pageFragment.setArguments(arguments);
        mUserId = userId;
        return pageFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        // restored by the system in a new process, the list is gone: read the card again
        if (mlist == null) {
            // Queries the GetMyCard table by its CardID column; executeSingle returns the first
            // matching row.
            mAllthings = new Select().from(GetMyCard.class).where("CardID = ?", getArguments().getString("cardId")).executeSingle();
        } else if (mlist.get(mPosition) != null) {
            mAllthings = mlist.get(mPosition);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_image_hash_fragment, null);
        mShare= (Button) view.findViewById(R.id.shareButton);
        mHistory= (Button) view.findViewById(R.id.historyButton);
        mShare.setOnClickListener(onShareClickListener);
        mHistory.setOnClickListener(onHistoryClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar aBar = getActivity().getActionBar();
        View customView = aBar.getCustomView();
        ImageView cardView = (ImageView) getView().findViewById(R.id.imageHolder);
        ImageView hashView = (ImageView) getView().findViewById(R.id.hashHolder);
        Picasso.with(getActivity()).load(mAllthings.getLargeImageUrl()).into(cardView);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Asks for full 32-bit colour so the watermark can be composited onto the decoded QR code.
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The QR code link is stored as a file URI, so stripping the scheme prefix leaves a
        // filesystem path that decodeFile can read.
        Bitmap mImage = BitmapFactory.decodeFile(mAllthings.getQrCodeLink().replace("file:////", ""), bmOptions);
        if (mImage == null) {
            return; // the QR code file is gone or can't be read: the page shows the card without it
        }
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(getActivity().getResources(), mImage);
        // The watermarked copy, not the decoded file, is wrapped in the drawable that is shown.
        hashView.setImageDrawable(new BitmapDrawable(getActivity().getResources(), applyWatermarkColorFilter(mBitmapDrawable)));
    }

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(getActivity(), SharePageActivityMyCard.class);
            shareIntent.putExtra("SelectedCard", mAllthings.getID());
            startActivity(shareIntent);
        }
    };

    private View.OnClickListener onHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Sent new intent to History activity
            Intent shareIntent = new Intent(getActivity(), HistoryActivity.class);
            // These extra keys are the ones HistoryActivity reads; the link is the card link its
            // download uses.
            shareIntent.putExtra("passedImage", mAllthings.getLargeImageUrl());
            shareIntent.putExtra("passedLink", mAllthings.getCardLink());
            shareIntent.putExtra("passedID", mAllthings.getID());
            startActivity(shareIntent);
        }
    };

    //Update hang value on card
    private void updateHangForCard(String cardLink) {
        // Finds this card's row owned by the current client id from SessionObjectSaver, records
        // the given link as its hanged-at value and saves it.
        GetMyCard existingCard =
                new Select()
                        .from(GetMyCard.class)
                        .where("CardID = ? and OwnerID=?", mAllthings.getID(), SessionObjectSaver.getClientId())
                        .executeSingle();

        existingCard.setHangedAt(cardLink);
        existingCard.save();
    }

    private void setHangIndic() {
        SessionObjectSaver.setHangedId(mAllthings.getCardLink());
    }

    //draw the watermark in the centre of the image
    private Bitmap applyWatermarkColorFilter(Drawable drawableIn) {
        // The drawable must be a BitmapDrawable because of this cast.
        Bitmap mImage = ((BitmapDrawable) drawableIn).getBitmap();

        Bitmap result = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        // The QR code is copied onto the blank canvas first, so the watermark drawn next sits on
        // top of it.
        canvas.drawBitmap(mImage, 0f, 0f, null);

        Bitmap mWatermark = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.infywater);
        // The watermark is scaled to one eighth of each side and centred. For example, a 405×400
        // code gives a 50×50 mark drawn at x = 202 − 25 = 177 and y = 200 − 25 = 175, using
        // integer division.
        mWatermark = Bitmap.createScaledBitmap(mWatermark, mImage.getWidth() / 8, mImage.getHeight() / 8, true);
        canvas.drawBitmap(mWatermark, (mImage.getWidth() / 2)-(mWatermark.getWidth() / 2), (mImage.getHeight() / 2)-(mWatermark.getHeight() / 2), null);
        return result;
    }

}
