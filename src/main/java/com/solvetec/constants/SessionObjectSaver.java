/*
 * Keeps the login and session values in static fields, so every caller in the process shares one
 * copy until the process ends. setAccessToken stores the provider code and token together and
 * computes the Base64 header in the same call, so those three fields always agree. setHangedId
 * records an id and raises isSomethingHanging, and nothing here lowers that flag again.
 */
package com.solvetec.constants;

import android.util.Base64;
import android.widget.Button;

import com.solvetec.models.Card;
import com.solvetec.models.GetMyContact;

import java.util.List;

import org.ndeftools.Message;

public class SessionObjectSaver 
{
	/**
	 * Provider codes passed to setAccessToken. Because the code becomes the text before the colon
	 * in the access header, changing a number changes the header that gets sent.
	 */
	public static final int PROVIDER_NONE = 0;
    public static final int PROVIDER_FACEBOOK = 1;
    public static final int PROVIDER_LINKEDIN = 2;
    public static final int PROVIDER_DRAUGIEM = 3;
    public static final int PROVIDER_GOOGLE= 4;
    
	public static Card Card4Share;
	public static boolean isSomethingHanging=false;
	public static boolean isHangFree=true;
	public static Button hangedButton;
	public static List<GetMyContact> editPAgeList;
	public static Message mMessage;
	public static Message mzMessage;
	
	public static String EVENTID=null;
	private String remoteId;
	public static int newEventsAfterUpdate = 0;
	
	public static boolean eventsAccessed=false;
	private static Integer clientId;
	
	private static String sAccessToken;
	private static String sAccessHeader;
	private static int sProvider;
	
	/**
	 * Returns null until setHangedId has been called.
	 */
	public static String getHangedId() 
	{
		return hangedId;
	}

	/**
	 * Sets the flag on every call, even when the id is null. Clearing the id does not clear the
	 * flag.
	 */
	public static void setHangedId(String hangedId) 
	{
		SessionObjectSaver.hangedId = hangedId;
		isSomethingHanging=true;
	}

	private static String hangedId;
	
	public static Integer getClientId() 
	{
		return clientId;
	}

	public static void setClientId(Integer clientId) 
	{
		SessionObjectSaver.clientId = clientId;
	}
	
	public static int getProvider()
    {
        return sProvider;
    }

    public static String getAccessToken()
    {
        return sAccessToken;
    }

    public static String getAccessHeader()
    {
        return sAccessHeader;
    }
    
    /**
     * The header is the Base64 of "provider:token" with no line breaks. Provider 2 and token "abc"
     * are encoded from "2:abc". getBytes() uses the platform default charset.
     */
    public static void setAccessToken(int provider, String token)
    {
        sProvider = provider;
        sAccessToken = token;
        sAccessHeader = Base64.encodeToString((provider + ":" + token).getBytes(), Base64.NO_WRAP);
    }
	
	
}
