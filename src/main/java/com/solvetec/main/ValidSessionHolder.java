/*
 * Process-wide flag telling whether the session is valid; false until setSessionValid changes it.
 */
package com.solvetec.main;

public class ValidSessionHolder {
	private static boolean sessionValid = false;

	public static boolean isSessionValid() {
		return sessionValid;
	}

	public static void setSessionValid(boolean sessionValid) {
		ValidSessionHolder.sessionValid = sessionValid;
	}
}
