/*
 * Shows a screen of four tiles that start a camera capture, a gallery pick, a QR scan or a card
 * exchange, and handles what comes back in onActivityResult. Camera and gallery images end up as a
 * File passed to ShowAlert. Scanned text is sorted into a card link, vCard text, a web address or
 * an error toast. vCard text is split into lines and turned into a JSON field list, then enriched
 * with a geocoded address and the device location. TryQRVcardPost posts it off the UI thread,
 * sends a REFRESH broadcast and clicks the first tab button. The static user id and context are
 * set by setId and onCreate; hideKeyboard and onPostExecute rely on that context.
 */
package com.solvetec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.gms.maps.model.LatLng;
import com.solvetec.constants.CardIdHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import me.infy.lcard.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Second_Fragment extends Fragment {

	/**
	 * Request codes must differ from each other and from PICK_IMAGE, because onActivityResult
	 * tells results apart only by this number.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 1889;
	/**
	 * Matched by the exchange branch of onActivityResult, which handles scan results arriving
	 * under this code.
	 */
	private static final int ZBAR_SCANNER_EXCAHNGE = 1900;
	private static final int CAMERA_REQUEST = 1888;
	private static final String TAG = "page";
	/**
	 * Static, so the value from the latest setId call is shared by every instance of this
	 * fragment.
	 */
	private static int mUserId;
	/**
	 * Set only when a vCard scan opens the comment dialog, before its Add Card button can start
	 * TryQRVcardPost, which reads it on the worker thread.
	 */
	private EditText mComment;
	private View mView;
	private LinearLayout mCamera;
	private LinearLayout mQrcode;
	private LinearLayout mExchange;
	private LinearLayout mGallery;
	public static final int PICK_IMAGE = 4489;
	/**
	 * Factory that stores the user id and context in statics before building a fresh fragment, so
	 * any instance created earlier sees the new values too.
	 */
	public static Fragment setId(int userId, Context context) {
		mUserId = userId;
		setmContext(context);
		Second_Fragment tPageFragment = new Second_Fragment();
		return tPageFragment;

	}


	/**
	 * Static context used by hideKeyboard and by onPostExecute to send the broadcast; onCreate
	 * overwrites it with the application context.
	 */
	private static Context mContext;

	public static void setmContext(Context mContext) {
		Second_Fragment.mContext = mContext;
	}
	
	/**
	 * Re-encodes the bitmap as JPEG at quality 100 into one fixed cache file name, so each call
	 * overwrites the image written by the call before it.
	 */
	public File bitmap2file(Bitmap gotImage) throws IOException{
		File f = new File(getActivity().getCacheDir(), "loadedfromgallery.jpg");
		// Returns false when the file already exists; the result is ignored because the
		// FileOutputStream below truncates the file anyway.
		f.createNewFile();

		// Convert bitmap to byte array
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		gotImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();

		//write the bytes in file
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(bitmapdata);
			fos.flush();
		} finally {
			// Closing in finally releases the stream even when write or flush throws; the
			// IOException still reaches the caller.
			fos.close();
		}
		
		return f;
	}

	/**
	 * One listener serves all four tiles and dispatches on view id; the camera, gallery and QR
	 * tiles start for a result, while the exchange tile starts its activity without one.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
	
			case R.id.camera:
				
				Intent intent = new Intent(getActivity(), CameraActivityMZ.class);
			    startActivityForResult(intent, CAMERA_REQUEST);
				break;
				
			case R.id.gallery:
		
				
				  Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			      getIntent.setType("image/*");

			      Intent chooserIntent = Intent.createChooser(getIntent, "Select image");
			
			      
			      // The pick comes back under PICK_IMAGE and is handled by the separate data check
			      // at the end of onActivityResult.
			      startActivityForResult(chooserIntent, PICK_IMAGE);
				
				
				break;
			case R.id.QrCode:

				Intent open = new Intent(getActivity(), ZBarScannerActivity.class);
				startActivityForResult(open, ZBAR_SCANNER_REQUEST);
				
				break;
				
			case R.id.exchange:

				Intent myIntent = new Intent(getActivity(), SelectYourCard4Exchange.class);
				startActivity(myIntent);
				
				break;
				
			}
		}
	};




	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// the system makes this fragment again without setId after the process was killed
		setmContext(getActivity().getApplicationContext());
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent and returned; the tile views are kept in fields so
		// onViewCreated can attach the listener.
		View view = inflater.inflate(R.layout.activity_second_page_fragment,null);
		mCamera = (LinearLayout) view.findViewById(R.id.camera);
		mQrcode = (LinearLayout) view.findViewById(R.id.QrCode);
		mExchange = (LinearLayout) view.findViewById(R.id.exchange);
		mGallery = (LinearLayout) view.findViewById(R.id.gallery);
	
		return view;
	}
	
	
	


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mOnClickListener != null) {
			mCamera.setOnClickListener(mOnClickListener);
			mQrcode.setOnClickListener(mOnClickListener);
			mExchange.setOnClickListener(mOnClickListener);
			mGallery.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Camera, QR and exchange results form one if/else chain; the gallery block after it is a
	 * separate if that runs on its own PICK_IMAGE and non-null data check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

//		   ---------------------------------------------->>>>>CAMERA REQUEST<<<<<--------------------------------------------//
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			Uri imguri = data.getData();
			try {
			// new File(URI) accepts only an absolute file: URI, so the camera activity must return
			// a file path; a malformed URI string is caught and only logged.
			File cameraImage =	new File(new URI(imguri.toString()));
			new ShowAlert().showAlertForImage(getActivity(), cameraImage);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}

		}
 
//		   ---------------------------------------------->>>>>QR CODE REQUEST<<<<<--------------------------------------------//
		else if (requestCode == ZBAR_SCANNER_REQUEST && resultCode != 0) {

			final String url = data.getStringExtra("SCAN_RESULT");
			// The card-link check runs first and vCard text is tested before the web-address
			// check, so vCard text that contains a URL line still opens the comment dialog.
			String checkCardId = CardIdHelper.getCardId(url);
			
			if(checkCardId != null) {
				// The card id is percent-encoded with Uri.encode before it is appended as the Link
				// query value.
				String StringurlCardAdd = "https://cards.example/api/MobileApi/GetCardID?Link="+Uri.encode(checkCardId);
				// The tag passed here differs from the one the exchange branch passes to the same
				// task.
				new GetCardIdAsyncTask(getActivity(),"CARDADDED").execute(StringurlCardAdd);

			}
			else if (url.contains("N:")) {
				
				LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The dialog view is kept in fields so the Add Card handler and TryQRVcardPost can
				// read the comment text afterwards.
				mView = inflater.inflate(R.layout.alert_layout, null);
				mComment = (EditText) mView.findViewById(R.id.ContactComment);

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setView(mView);

				alert.setPositiveButton("Add Card", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Posts the raw scanned text, captured as a final local; the background
						// task does the parsing.
						new TryQRVcardPost().execute(url);
						hideKeyboard(mComment);

					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hideKeyboard(mComment);

						return;
					}
				});
				
				AlertDialog dialog = alert.create();
				// SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog, which is why both
				// buttons call hideKeyboard.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
				
			}
			else if (url.contains("http://")|| url.contains("https://")) {
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK lets the browser, or any other handler for ACTION_VIEW,
				// open in its own task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
			}
			else {
				Toast.makeText(getActivity(), "Not a valid visitcard, QR message: " + url, Toast.LENGTH_LONG).show();

			}
		}
		
//		   ---------------------------------------------->>>>>EXCHANGE REQUEST<<<<<--------------------------------------------//
		else if ( requestCode == ZBAR_SCANNER_EXCAHNGE && resultCode != 0) {

			String url = data.getStringExtra("SCAN_RESULT");
			String checkCardId = CardIdHelper.getCardId(url);
			
			if(checkCardId != null) {
				String StringurlCardAdd = "https://cards.example/api/MobileApi/GetCardID?Link="+Uri.encode(checkCardId);
				new GetCardIdAsyncTask(getActivity(),"ADDWITHEXCHANGE").execute(StringurlCardAdd);
			}
			
			else if (!url.contains("http://") && !url.contains("https://")) {
				Toast.makeText(getActivity(), "Not a valid visitcard, QR message: " + url, Toast.LENGTH_LONG).show();
			}
			else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}	
		}

//		   ---------------------------------------------->>>>>Gallery REQUEST<<<<<--------------------------------------------//

			
		if (data != null && data.getData() != null) {
			if (requestCode == PICK_IMAGE) {
			Uri selectedimg = data.getData();
			Bitmap photo = null;
			try {
				// Loads the full-size bitmap; an IOException leaves photo null, so no dialog is
				// shown.
				photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), 
						selectedimg);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(photo != null){
				try {
					// ShowAlert takes a File, so the picked bitmap is written to the cache file
					// first.
					new ShowAlert().showAlertForImage(getActivity(), bitmap2file(photo));
				} catch (IOException e1) {
					e1.printStackTrace();
				}			}
		}}

	}


	/*
	 * Keeps this fragment in portrait orientation while it is visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			final Activity activity = getActivity();
			// The visibility hint can arrive while the fragment is not attached, when getActivity
			// returns null.
			if (activity != null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		}

	}
	



	//	   ---------------------------------------------->>>>>MAPS REQUEST<<<<<--------------------------------------------//
	
	public com.google.android.gms.maps.model.LatLng getLatLng(JSONObject jsonObject) {


		// Only the first geocoding result is read; e.g. results[0].geometry.location {lat: 56.9,
		// lng: 24.1} yields LatLng(56.9, 24.1), while an empty results array throws in
		// getJSONObject(0) and the method returns null.
		Double lon = new Double(0);
		Double lat = new Double(0);

		try {
			lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng");

			lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lat");

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return new com.google.android.gms.maps.model.LatLng(lat,lon);
	}

	//	   ---------------------------------------------->>>>>MAPS REQUEST<<<<<--------------------------------------------//
	public JSONObject getLocationFormGoogle(String placesName)  {

		try {
			// The place name is form-encoded, so spaces become plus signs: "Main St 1" becomes
			// "Main+St+1".
			HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" +
					URLEncoder.encode(placesName, "utf-8") + "&ka&sensor=false");

			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();

			// Blocking network call, so callers must be off the UI thread; TryQRVcardPost calls it
			// from doInBackground.
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			stringBuilder.append(EntityUtils.toString(entity, "UTF-8"));
			// The entity is fully read into the builder before the connection manager is shut
			// down, since its content comes from that connection.
			client.getConnectionManager().shutdown();
			JSONObject jsonObject = new JSONObject(stringBuilder.toString());

			return jsonObject;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached on any network, encoding or JSON failure, so callers must check for null, as
		// TryQRVcardPost does.
		return null;
	}

//	   ---------------------------------------------->>>>>KEYBOARD HIDING<<<<<--------------------------------------------//
	private void hideKeyboard(View v)
	{
		// Depends on the static mContext set in setId or onCreate.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	

	public static String getAddressFromLatLng(Location loc) {
		// Coordinates are formatted with Double.toString, e.g. latitude 56.95 and longitude 24.1
		// give "latlng=56.95,24.1".
		String url = "http://maps.google.com/maps/api/geocode/json?latlng="
		        +  new Double(loc.getLatitude()).toString() + "," +  new Double(loc.getLongitude()).toString() + "&sensor=false";
		
		
		HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		// On a network failure this stays empty, the JSONObject parse below then throws and is
		// caught, so the method returns "" instead of null.
		String addrString = "";
		try {
			response = client.execute(httpGet);
			addrString = EntityUtils.toString(response.getEntity(), "UTF-8");
			client.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		String strAdd = "";
		try {
			JSONObject jsonObject = new JSONObject(addrString);
			strAdd = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getString("formatted_address");
		} catch (JSONException e) {

			e.printStackTrace();
		}		
		return strAdd;		
	}
	
//	   ---------------------------------------------->>>>>VCARD SENDING TO SERVER<<<<<--------------------------------------------//

	private class TryQRVcardPost extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... qrmessage) {
			
			// The first argument is the full scanned text passed from the Add Card button.
			final String vcardData = qrmessage[0];
            // Splits on each newline with any surrounding spaces, tabs or carriage returns, and
            // collapses runs of blank lines; e.g. "N:Doe;John\r\n\r\nTEL:123" gives "N:Doe;John"
            // and "TEL:123".
            final String regex = "([ \\t\\r]*\\n[ \\t\\r]*)+";
        
	                final String[] split = vcardData.split(regex);
	              // Holds the address from the last ADR: line; a later ADR: line overwrites an
	              // earlier one.
	              String adrese = "";
	                final JSONArray fieldsArray = new JSONArray();
	                
	                for(int i = 0;i<split.length;i++){
	                	String startsWithArray = split[i];
		             
	                	if(startsWithArray.startsWith("N:")){
	            			startsWithArray =	startsWithArray.replace("N:", "");
	                		// Name components are separated by ';': "Doe;John" puts "Doe" under
	                		// type 3 and "John" under type 2; any further components are dropped.
	                		String[] split2 = startsWithArray.split(";");
	    					if(split2.length >0){
	    						
	    						try {
					                JSONObject nameObject = new JSONObject(); 
					                nameObject.put("Type", 3);
					                nameObject.put("ID", "");
					                nameObject.put("Value",split2[0]);

					                fieldsArray.put(nameObject);
	    							
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}
	    						
	    					if(split2.length >1){
		    						
		    						try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 2);
						                nameObject.put("ID", "");
						                nameObject.put("Value",split2[1]);
						                fieldsArray.put(nameObject);
		    							
		    						} catch (JSONException e) {
		    							e.printStackTrace();
		    						}
		    					}
	    					

	    				       
	    				
	                	}
	                }
	                	
			                else if(startsWithArray.startsWith("TITLE:")){
			                	
			                	startsWithArray =	startsWithArray.replace("TITLE:", "");
			                	
			                	if(startsWithArray.length()> 0){
				                	
			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 14);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);
						                fieldsArray.put(nameObject);
				                	
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("ORG:")){
			                	
			                	startsWithArray =	startsWithArray.replace("ORG:", "");
			                	
			                	if(startsWithArray.length()> 0){
				                	
			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 11);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);
						                fieldsArray.put(nameObject);
				                	
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("EMAIL;") || startsWithArray.startsWith("EMAIL:")){
			                	startsWithArray =	startsWithArray.substring(startsWithArray.lastIndexOf(":") + 1);
			      		  
			                	if(startsWithArray.length()> 0){
			                	
			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 6);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);

						                fieldsArray.put(nameObject);
					                
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("TEL;CELL:")){
			                	startsWithArray =	startsWithArray.replace("TEL;CELL:", "");
			                	
			                	if(startsWithArray.length()> 0){
			               

			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 4);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);

						                fieldsArray.put(nameObject);
					                
			               
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("TEL;FAX:")){
			                	startsWithArray =	startsWithArray.replace("TEL;FAX:", "");

			                	if(startsWithArray.length()> 0){
				                	
			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 9);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);

						                fieldsArray.put(nameObject);
					                
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("TEL;") || startsWithArray.startsWith("TEL:")){
			                	// As with EMAIL, "TEL;TYPE=WORK:+1 555" gives "+1 555".
			                	startsWithArray =	startsWithArray.substring(startsWithArray.lastIndexOf(":") + 1);

			                	if(startsWithArray.length()> 0){
			                	
			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 5);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);
						                fieldsArray.put(nameObject);
					                
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("URL:")){
			                	startsWithArray =	startsWithArray.replace("URL:", "");
			                	
			                	if(startsWithArray.length()> 0){
			                		try {
						                JSONObject nameObject = new JSONObject(); 
						                nameObject.put("Type", 7);
						                nameObject.put("ID", "");
						                nameObject.put("Value",startsWithArray);
						                fieldsArray.put(nameObject);
						         
			                		} catch (JSONException e) {
				    							e.printStackTrace();
				    						}
			                	}
			                }
			                else if(startsWithArray.startsWith("ADR:")){
			                	// Skips the text up to the first ";;" and turns the rest into a
			                	// comma list: ";;Main St 1;Town;;12345;Land" becomes "Main St 1,
			                	// Town, , 12345, Land", and the second replace turns " , " into "
			                	// ", giving "Main St 1, Town, 12345, Land".
			                	startsWithArray =	startsWithArray.substring(startsWithArray.indexOf(";;")+2);
			                	adrese =startsWithArray.replace(";", ", ").replace(" , ", " ");
			                }
			                
	                }
          
	                
	                
  	                try {
		                // The request body always has FieldList, AddressList and Comments; Lat,
		                // Long, Code and Place are added only when a device location is known.
		                JSONObject vCardBody = new JSONObject();
		                vCardBody.put("FieldList", fieldsArray);
		              
		                JSONArray jaunasAdreses = new JSONArray();
		                
		                // The address is added only if geocoding returns a position; otherwise
		                // AddressList goes out as an empty array.
		                if(!adrese.isEmpty()){
                            LatLng SourceA = null;

                            JSONObject fromGoogle = getLocationFormGoogle(adrese);
                            if(fromGoogle != null){
                            SourceA = getLatLng(fromGoogle);
                            }
                            if(SourceA != null){

                              
		                	JSONObject nameObject = new JSONObject(); 
		                	nameObject.put("Address", adrese);
		                	nameObject.put("ID", "");
		                	nameObject.put("Code", "");
		                	nameObject.put("Lat", SourceA.latitude);
		                	nameObject.put("Long", SourceA.longitude);
		                	jaunasAdreses.put(nameObject);
                            }
		                
		                }
		                
		                vCardBody.put("AddressList", jaunasAdreses);
		                vCardBody.put("Comments", mComment.getText().toString());
		                
		                // Read from MainActivity's static field at posting time; when it is null
		                // the location keys are left out.
		                Location location = MainActivity.currentLocation;
		                if(location != null){
		                	
		                String place = getAddressFromLatLng(location);
		                vCardBody.put("Lat", location.getLatitude());
		                vCardBody.put("Long", location.getLongitude());
		                vCardBody.put("Code", "");
		                vCardBody.put("Place", place);
		                
		                }
		                
		                // The server reply is only logged; doInBackground returns "" whether the
		                // post succeeded or a caught exception was thrown.
		                String atbide = TrustAllHost.postDownloadJSON("https://cards.example/api/MobileApi//PublishVCard", vCardBody.toString());
		                Log.e("Atbilde",atbide);

  	                } catch(JSONException e){
  	                    e.printStackTrace();
  	                } catch (IOException e) {
  	                    e.printStackTrace();
                    }
  	                            
             
			return "";
			
		}
		/**
		 * Runs on the UI thread after every doInBackground, even one that failed, so the refresh
		 * broadcast and tab click happen either way.
		 */
		@Override
		protected void onPostExecute(String result) {
			//Broadcast a refresh request
			Intent intent = new Intent("REFRESH");
			intent.putExtra("REFRESH", "REFRESH");
			// Sent with the action "REFRESH" through the static context, so any receiver
			// registered for that action gets it.
			mContext.sendBroadcast(intent);
			
			MainActivity.tabButton1.callOnClick();
		}
	}


	


}
