/*
 * Holds the app's shared string constants: intent extra and preference keys, and the web addresses
 * built from one host name. Each web address is made by joining text at class load time. HOSTS is
 * the list of hosts that CardIdHelper.getCardId accepts.
 */
package com.solvetec.constants;

import java.util.Arrays;
import java.util.List;

public abstract class Constants 
{
	public static final String EXTRA_PROVIDER = "provider";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String PREF_AUTH_PROVIDER = "auth_provider";
	public static final String PREF_AUTH_TOKEN = "auth_token";
	public static final String HOST = "contacts.example";
	
	public static final String HOMEPAGE = "https://" + HOST;
	public static final String HOMEPAGEFORQRWWW = "https://"+HOST+"/Card/";
	
	public static final String URL = "https://" + HOST;
	public static final String BASEURL = "https://"+HOST+"/api/MobileApi/";
	public static final String PUBLISH_VCARD = Constants.URL + "/api/MobileApi//PublishVCard";
	public static final String PUSH_REG = BASEURL+"RegisterDevice";
	/**
	 * These image paths and the two below hold no scheme or host, so a full address needs a host
	 * prefix added in front.
	 */
	public static final String SMALLIMAGEURL = "/Images/StoredIMG/BackGrounds/S/";
	public static final String BIGIMAGEURL = "/Images/StoredIMG/BackGrounds/L/";
	
	public static final String EVENT_IMG ="https://"+HOST+"/StoredImages/LargeEventImageS/";
	public static final String EVENT_LINK ="https://"+HOST+"/Event/";
	public static final String IMAGEURL = "https://"+HOST;
	
	public static final String BIGIMAGEURLNEW = "/Images/StoredIMG/Cards/L/";
	public static final String SMALLIMAGEURLNEW = "/Images/StoredIMG/Cards/S/";
	public static final String SCAN_RESULT="SCAN_RESULT";
	public static final String STORAGE_IMAGE_FOLDER = "/.infyme";
	public static final String ACTION_LOGOUT = "LOGOUT";

	/**
	 * Holds just the one HOST, so getCardId only returns an id for links on exactly that host.
	 */
	public static final List<String> HOSTS = Arrays.asList(HOST);
}
