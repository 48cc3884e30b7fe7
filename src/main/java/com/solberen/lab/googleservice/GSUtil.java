/*
 * Builds Android alert dialogs for Google Play services connection errors and for plain messages.
 * getErrorDialog takes its message text from getErrorString and picks a title by error code, both
 * from string resources, and logs the codes the user cannot fix. Both dialog builders use the Holo
 * theme on API 14 and above and the activity's own theme below that. Both return a dialog that has
 * not been shown, so the caller must call show on it.
 */
package com.solberen.lab.googleservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.google.android.gms.common.ConnectionResult;
import com.solberen.soda.R;

public class GSUtil {
	/**
	 * Returns a dialog whose message comes from getErrorString and whose only button, OK, closes
	 * it. cancelListener runs only when the dialog is cancelled, such as by the back key, not when
	 * OK is pressed. For SUCCESS the method returns null, so callers must check the result before
	 * calling show.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder localBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			localBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo));
		} else {
			localBuilder = new AlertDialog.Builder(activity);
		}

		AlertDialog dialog = null;

		// The message is looked up for every code, SUCCESS included, before the switch decides
		// whether a dialog is built at all.
		String msg = getErrorString(activity, errorCode);
		localBuilder.setMessage(msg);
		// A null click listener still dismisses the dialog, so OK needs no handler of its own.
		localBuilder.setNegativeButton(android.R.string.ok, null);
		localBuilder.setOnCancelListener(cancelListener);

		switch (errorCode) {
		case ConnectionResult.SUCCESS:
			break;

		// DATE_INVALID and SERVICE_INVALID share the unsupported title, but getErrorString gives
		// each its own message text.
		case ConnectionResult.DATE_INVALID:
			Log.e("GooglePlayServicesUtil", "The date of the device is not valid.");
			dialog = localBuilder.setTitle(R.string.common_google_play_services_unsupported_title).create();
			break;

		case ConnectionResult.SERVICE_MISSING:
			dialog = localBuilder.setTitle(R.string.common_google_play_services_install_title).create();
			break;

		case ConnectionResult.SERVICE_INVALID:
			Log.e("GooglePlayServicesUtil", "Google Play services is invalid. Cannot recover.");
			dialog = localBuilder.setTitle(R.string.common_google_play_services_unsupported_title).create();
			break;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			dialog = localBuilder.setTitle(R.string.common_google_play_services_update_title).create();
			break;

		case ConnectionResult.SERVICE_DISABLED:
			dialog = localBuilder.setTitle(R.string.common_google_play_services_enable_title).create();
			break;

		// DEVELOPER_ERROR, INTERNAL_ERROR, SIGN_IN_REQUIRED, RESOLUTION_REQUIRED,
		// LICENSE_CHECK_FAILED and unknown codes get no title. Their message is the generic
		// unknown-issue text, because getErrorString has no case for them.
		case ConnectionResult.DEVELOPER_ERROR:
			Log.e("GooglePlayServicesUtil", "Developer error occurred. Please see logs for detailed information");
			dialog = localBuilder.create();
			break;

		case ConnectionResult.INTERNAL_ERROR:
			Log.e("GooglePlayServicesUtil", "Internal error occurred. Please see logs for detailed information");
			dialog = localBuilder.create();
			break;

		case ConnectionResult.INVALID_ACCOUNT:
			Log.e("GooglePlayServicesUtil", "An invalid account was specified when connecting. Please provide a valid account.");
			dialog = localBuilder.setTitle(R.string.common_google_play_services_invalid_account_title).create();
			break;

		case ConnectionResult.NETWORK_ERROR:
			dialog = localBuilder.setTitle(R.string.common_google_play_services_network_error_title).create();
			break;

		case ConnectionResult.SIGN_IN_REQUIRED:
		case ConnectionResult.RESOLUTION_REQUIRED:
			dialog = localBuilder.create();
			break;

		case ConnectionResult.LICENSE_CHECK_FAILED:
			Log.e("GooglePlayServicesUtil", "The application is not licensed to the user.");
			dialog = localBuilder.create();
			break;

		default:
			Log.e("GooglePlayServicesUtil", "Unexpected error code " + errorCode);
			dialog = localBuilder.create();
			break;

		}

		return dialog;
	}
	
	/**
	 * Uses the same theme choice as getErrorDialog. A null title leaves the dialog untitled, and
	 * text is passed to setMessage as given.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String title, String text) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo));
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		
		if (title != null) builder.setTitle(title);
		
		return builder.setMessage(text).setNegativeButton(android.R.string.ok, null).create();
	}
	
	/**
	 * Maps an error code to user-facing text. The SERVICE_MISSING text is read from
	 * com.solberen.lab.R rather than the shared R, so that resource must exist in that package.
	 */
	protected static String getErrorString(Context context, int errorCode) {
		Resources resources = context.getResources();
		String text;
		// Only seven codes get their own text. Every other code, including SUCCESS and
		// DEVELOPER_ERROR, falls through to the unknown-issue string.
		switch (errorCode) {
		case ConnectionResult.SERVICE_DISABLED:
			text = resources.getString(R.string.common_google_play_services_enable_text);
			break;
		case ConnectionResult.SERVICE_INVALID:
			text = resources.getString(R.string.common_google_play_services_unsupported_text);
			break;
		case ConnectionResult.SERVICE_MISSING:
			text = resources.getString(com.solberen.lab.R.string.gs_google_play_services_install_text_device);
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			text = resources.getString(R.string.common_google_play_services_update_text);
			break;
		case ConnectionResult.INVALID_ACCOUNT:
			text = resources.getString(R.string.common_google_play_services_invalid_account_text);
			break;
		case ConnectionResult.NETWORK_ERROR:
			text = resources.getString(R.string.common_google_play_services_network_error_text);
			break;
		case ConnectionResult.DATE_INVALID:
			text = resources.getString(R.string.common_google_play_services_unsupported_date_text);
			break;
		default:
			text = resources.getString(R.string.common_google_play_services_unknown_issue);
			break;
		}
		
		return text;
	}
}
