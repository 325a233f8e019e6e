/*
 * Handles a card link opened from outside the app. onCreate keeps the link's last path segment,
 * shows that card's large image, and then either passes the link to LinkCard or stays open. The
 * Add button opens a comment dialog, and its OK button starts EditCommentService with an
 * AddContactFromLink request. The static fields are shared between the instance and the static
 * methods, so the latest onCreate decides which activity and link those methods use.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetec.constants.Constants;
import com.solvetec.services.EditCommentService;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.infy.lcard.R;

public class AddCardFromURL extends Activity
{
    /**
     * Set only in onCreate. addCommentPopUp and assHoleFinishMe need an instance to have been
     * created first.
     */
    private static Activity thisAct;
    private static EditText mNewComment;
    private static String linkPassed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_from_url);
        setActionBar();
        ImageView im=(ImageView) findViewById(R.id.image_holder);
        thisAct=this;
        Intent intent = getIntent();
        // With no data there is nothing to add, so the activity finishes at once.
        if (intent.getData()!=null)
        {
        	Uri u=intent.getData();
        	
        	linkPassed=u.getLastPathSegment();
        	Picasso.with(this).load("https://contacts.example/Cards/LargeImage/"+Uri.encode(linkPassed)).into(im);
        	
        	// Clears the data on the Intent object that getIntent returned, so later reads of it
        	// see none.
        	intent.setData(null);
			try 
			{	
        		// If the check returns any value other than 99, or no MainActivity exists, the
        		// bare link goes to LinkCard. Otherwise this screen stays with the preview and the
        		// Add button.
        		if (MainActivity.simpleCheckIsActive()!= 99 || MainActivity.mActivity==null)
        		{
            	intent=new Intent(thisAct,LinkCard.class);
            	intent.setData(Uri.parse(linkPassed));
            	startActivity(intent);
        		}
			}
			catch (Exception e) 
			{
				// If the check throws, the link still reaches LinkCard and is not dropped.
				intent=new Intent(thisAct,LinkCard.class);
            	intent.setData(Uri.parse(linkPassed));
            	startActivity(intent);
			}
        }
        else
        {
        	//exit
        	finish();
        }
       
        
    }
    
    /**
     * Replaces the title bar with the inflated menu_actionbar view and hides its edit button.
     * Close goes through onBackPressed.
     */
    private void setActionBar()
    {
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.menu_actionbar, null);
 
        ImageButton mClose=(ImageButton)v.findViewById(R.id.closeButton);

        ImageButton ed= ((ImageButton)v.findViewById(R.id.edit));
        ed.setVisibility(View.GONE);
        TextView mBarName=((TextView)v.findViewById(R.id.barName));
        mBarName.setText("Add Contact");
        
        mClose.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
        
       
        
        Button addBut=(Button)v.findViewById(R.id.saveTextButton);
        addBut.setVisibility(Button.VISIBLE);
        addBut.setText("Add");
        
        addBut.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Reads the static linkPassed at click time, so it uses the link from the most
				// recent onCreate.
				addCommentPopUp(linkPassed);
			}
		});
        
        

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
        actionBar.show();
    }
    
    /**
     * Finishes the instance that ran onCreate most recently.
     */
    public static void assHoleFinishMe()
    {
    	thisAct.finish();
    }
   
   public static void addCommentPopUp(final String goLink)
   {
   	AlertDialog.Builder builder = new AlertDialog.Builder(thisAct);
   	builder.setTitle("Add Comment");
    // Kept in a static field so the OK listener can read the typed text when it is clicked.
    mNewComment  = new EditText(thisAct);
    mNewComment.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    mNewComment.setTextSize(26);
    mNewComment.setGravity(Gravity.CENTER);
    mNewComment.setTextColor(thisAct.getResources().getColor(R.color.blue));
    
    
    builder.setView(mNewComment);


    
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) 
      {
    	  dialog.dismiss();
    	  try
    	  {
    		  // Set before the service starts, so the flag is already true when the request goes
    		  // out.
    		  MainActivity.iOpenedURLactivity=true;
    		  // The link and the comment are URL-encoded. Coordinates are fixed at 0.
    		  String goUrl =Constants.BASEURL+"AddContactFromLink?Lat=0&Long=0&Code=LV&Place=VIA%20Share" +  "&Link="+URLEncoder.encode(goLink,"utf-8")+"&Comments="+URLEncoder.encode(mNewComment.getText().toString(),"utf-8");
    		  // The service gets the full request address under "url" and the text "REFRESH" under
    		  // "key".
    		  Intent i = new Intent(MainActivity.mActivity, EditCommentService.class);
			  i.putExtra("url",goUrl);
			  i.putExtra("key","REFRESH");
			  thisAct.startService(i);
    	  }
		  catch (UnsupportedEncodingException e) 
		  {
			  e.printStackTrace();
		  }
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) 
      {
        dialog.cancel();
      }
    });

    final AlertDialog dialog = builder.create();
    // Shows the soft keyboard together with the dialog. requestFocus after show places the cursor
    // in the comment field.
    dialog.getWindow().setSoftInputMode(
     WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
    mNewComment.requestFocus();

   }
   
}
