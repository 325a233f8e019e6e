/*
 * Downloads the first given URL in the background and decodes the JSON response as one string id.
 * On the main thread it stores the id in MainActivity.mExchangeCardId and shows a QR-code alert
 * with it and the constructor's key.
 */
package com.solvetec.main;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.IOException;

public class GetCardIdAsyncTask extends AsyncTask<String, Void, String>
{

	private Context context;
	private String key;

	public GetCardIdAsyncTask(Context context, String key)
	{
		this.context = context;
		this.key = key;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		if (isCancelled())
		{
			return null;
		}
		else
		{
			try
			{
				return loadXmlFromNetwork(urls[0]);
			}
			catch (IOException e)
			{
				// A failed download returns the marker "iosex" instead of null, and onPostExecute
				// stores and shows it the same way.
				return "iosex";
			}
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		MainActivity.mExchangeCardId = result;

		new ShowAlert().showAlertForQrCode(context, result, key, "");
	}

	private String loadXmlFromNetwork(String urlString) throws IOException
	{
		String response = TrustAllHost.downloadUrl(urlString);

		Gson gson = new Gson();
		String id = gson.fromJson(response, String.class);

		return id;
	}

}
