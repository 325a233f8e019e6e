/*
 * Binds a list of GetMyContact entries to contact rows with a name, date, comment, image and
 * action buttons. The call, SMS and email buttons are enabled only when the card has a non-empty
 * value, and that value is stored in the button's tag. The share and delete tags store the row
 * position instead. One shared listener dispatches on view id. Share and delete look up the entry
 * by position in SessionObjectSaver.editPAgeList, not in mList, and act through static members of
 * MainActivity and EditPageActivity.
 */
package com.solvetec.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyContact;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.infy.lcard.R;

public class CustomAdapter extends ArrayAdapter<GetMyContact> {

	/**
	 * This field is static, so getList returns the list of whichever adapter was constructed last.
	 * Each constructor overwrites it.
	 */
	private static List<GetMyContact> mList;
	Context context;

	LayoutInflater layoutInflater;
	private int mPosition;


	/**
	 * Both fonts are loaded from assets once per adapter and applied only when a row view is first
	 * inflated.
	 */
	private Typeface myriadBold;
	private Typeface myriadRegular;


	public CustomAdapter(Context context, int resource, List<GetMyContact> listGiven) {
		super(context, resource, listGiven);

		this.myriadBold = Typeface.createFromAsset(context.getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		this.myriadRegular = Typeface.createFromAsset(context.getAssets(),
				"fonts/MYRIADPRO-REGULAR.OTF");

		mList = listGiven;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public static List<GetMyContact> getList() {
		return mList;
	}

	public int getCount() {
		return mList.size();
	}

	public long getItemId(int position) {
		mPosition = position;
		return position;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {


		final GetMyContact allThings = mList.get(position);


		// A recycled view keeps its typefaces, and its holder comes back through the tag.
		if(convertView == null){

			convertView = layoutInflater.inflate(R.layout.customlist, null);
			holder = new ObjectHolder();


			holder.ikona = (ImageView)convertView.findViewById(R.id.ikona);

			holder.delete = (TextView)convertView.findViewById(R.id.delete);
			holder.email = (TextView)convertView.findViewById(R.id.email);
			holder.share = (TextView)convertView.findViewById(R.id.share);
			holder.call = (TextView)convertView.findViewById(R.id.call);
			holder.sms = (TextView)convertView.findViewById(R.id.sms);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.descr = (TextView)convertView.findViewById(R.id.description);
			holder.deleteImage = (ImageView)convertView.findViewById(R.id.imageInSwipe);
			holder.edit = (ImageView)convertView.findViewById(R.id.editSwipeImage);

			holder.name.setTypeface(this.myriadBold);
			holder.delete.setTypeface(this.myriadRegular);
			holder.email.setTypeface(this.myriadRegular);
			holder.share.setTypeface(this.myriadRegular);
			holder.call.setTypeface(this.myriadRegular);
			holder.sms.setTypeface(this.myriadRegular);
			holder.descr.setTypeface(this.myriadRegular);


			convertView.setTag(holder);
		} else 
			holder = (ObjectHolder) convertView.getTag();


		// Listeners and tags are set again on every bind, because a recycled view may have shown
		// another position.
		holder.delete.setOnClickListener(listener);

		holder.positionInTag = position;
		holder.share.setOnClickListener(listener);
		// The position is stored as an Integer tag. The listener reads it back with
		// Integer.valueOf(tag.toString()).
		holder.share.setTag(position);
		holder.delete.setTag(position);


		// The call and SMS buttons both get the same getAllPhones value as their tag.
		setupBigButtons(holder.call, allThings.getCard().getAllPhones());
		setupBigButtons(holder.sms, allThings.getCard().getAllPhones());
		setupBigButtons(holder.email, allThings.getCard().getAllEmails());

		holder.name.setText(allThings.getCard().getFullName());
		holder.date.setText(allThings.getCard().getDate());

		// When the entry has an added date, it replaces the card date and is formatted in the
		// device's locale date format. The regular typeface is set only in this branch.
		if(!(allThings.getAdded() == null)){

			holder.date.setText(DateFormat.getDateFormat(getContext()).format(allThings.getAdded()));
			holder.date.setTypeface(this.myriadRegular);

		}



		String komentaram = allThings.getComments();
		holder.descr.setText(komentaram);


		// Only URLs starting with "file:" after trimming are loaded, each into all three image
		// views. Any other URL leaves those views untouched by this method.
		if(allThings.getCard().getSmallImageUrl().trim().startsWith("file:")){

			Picasso.with(context).load(allThings.getCard().getSmallImageUrl()).into(holder.ikona);
			Picasso.with(context).load(allThings.getCard().getSmallImageUrl()).into(holder.deleteImage);
			Picasso.with(context).load(allThings.getCard().getSmallImageUrl()).into(holder.edit);

		}

		// The status circle is shown only for entries whose card is marked deleted.
		if(allThings.getCardDeleted()){

			ImageView statusCircle = (ImageView)convertView.findViewById(R.id.status_circle);
			statusCircle.setVisibility(View.VISIBLE);

		}else{

			ImageView statusCircle = (ImageView)convertView.findViewById(R.id.status_circle);
			statusCircle.setVisibility(View.GONE);
		}


		return convertView;
	}


	/**
	 * A null or empty value disables the button, dims it to 25% alpha and removes its listener.
	 * For example, "" leaves it inactive. A non-empty value enables it and puts the value in the
	 * tag for the listener to read.
	 */
	private void setupBigButtons(TextView button, String value){

		if(value == null){

			button.setEnabled(false);
			button.setAlpha(0.25f);
			button.setOnClickListener(null );

		} else if(value.length()>0){

			button.setEnabled(true);
			button.setAlpha(1f);
			button.setOnClickListener(listener);
			button.setTag(value);

		}  else{

			button.setEnabled(false);
			button.setAlpha(0.25f);
			button.setOnClickListener(null );
		}
	}


	/**
	 * Holds the views found once for each inflated row, kept in the row's tag.
	 */
	static class ObjectHolder {

		ImageView ikona;
		TextView delete;
		TextView email;
		TextView share;
		TextView call;
		TextView sms;
		TextView name;
		TextView date;
		TextView descr;
		ViewAnimator animator;
		int positionInTag;
		LinearLayout layout;
		ImageView deleteImage;
		ImageView edit;
	}

	private View.OnClickListener listener = new View.OnClickListener() {


		@Override
		public void onClick(View v) {

			// The email, call and SMS cases cast the tag to a String. The share and delete cases
			// parse it as a position.
			switch (v.getId()) {


			case R.id.share:
				final int position = Integer.valueOf(v.getTag().toString());

				// The selected card is stored in Card4Share before share is called on
				// MainActivity.mMainApp.
				SessionObjectSaver.Card4Share = SessionObjectSaver.editPAgeList.get(position).getCard();
				EditPageActivity.share(MainActivity.mMainApp);

				break;

			case R.id.email:
				String toSend = (String) v.getTag();
				EditPageActivity.gmail(MainActivity.mMainApp,  toSend);

				break;

			case R.id.call:


				String gotNum = (String) v.getTag();
				EditPageActivity.call(MainActivity.mMainApp, gotNum);


				break;

			case R.id.sms:
				String gotNum2 = (String) v.getTag();
				EditPageActivity.sendSms(MainActivity.mMainApp, gotNum2);
				break;


			case R.id.delete:
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.mMainApp);

				alert.setTitle("Delete?");
				alert.setMessage("Do You really want to delete this card?");

				// The position is read before the dialog opens, so the confirm button acts on the
				// row that was tapped.
				final int gotPosition = Integer.valueOf(v.getTag().toString());


				alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// On confirmation, a progress dialog is shown and the entry's ID is passed
						// to deleteService with "DELETE". Cancel does nothing.
						MainActivity.showDialog(MainActivity.mMainApp, "Deleting Contact");
						MainActivity.deleteService(SessionObjectSaver.editPAgeList.get(gotPosition).getID(),
								context,
								"DELETE");


					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});



				AlertDialog dialog = alert.create();
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				dialog.show();

				break;

			}	
		}
	};

	/**
	 * One holder field is shared by all getView calls. It holds only the most recently bound row's
	 * holder.
	 */
	private ObjectHolder holder;
}
