/*
 * Stand-in for the OpenUDID library, which no registry serves: an id made at random once and kept
 * in the context's shared preferences, so later calls and later runs return the same one.
 */
package net.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID {
	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String sOpenUDID;

	public static void syncContext(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sOpenUDID = prefs.getString(KEY, null);
		if (sOpenUDID == null) {
			sOpenUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, sOpenUDID).apply();
		}
	}

	public static String getOpenUDIDInContext() {
		return sOpenUDID;
	}
}
