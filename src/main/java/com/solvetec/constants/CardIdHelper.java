package com.solvetec.constants;

import android.net.Uri;

import java.util.List;

public class CardIdHelper {

	/**
	 * Extracts card id from url, checking that url host is one of
	 * Constants.HOSTS, and that url path is /Card/{card id}
	 */
	public static String getCardId(Uri url) {
		// Returns null unless the host is listed in HOSTS, there are exactly two path segments and
		// the first is "Card" in any case.
		String host = url.getHost();
		List<String> paths = url.getPathSegments();
		if (Constants.HOSTS.contains(host) && paths != null
				&& paths.size() == 2 && "Card".equalsIgnoreCase(paths.get(0))) {
			return paths.get(1);
		} else {
			return null;
		}
	}

	/**
	 * Parses the string with Uri.parse and applies the same host and path checks.
	 */
	public static String getCardId(String url) {
		return getCardId(Uri.parse(url));
	}

}
