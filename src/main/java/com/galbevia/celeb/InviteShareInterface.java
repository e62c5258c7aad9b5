/*
 * Starts Android share intents from AppActivity: a generic text chooser, an email chooser, and
 * sends aimed at specific apps. The targeted methods ask PackageManager whether the target package
 * is installed, and for the two image shares whether it is also enabled. They then address the
 * intent to that package or fall back to a chooser. Image paths are appended to fixed URI
 * prefixes. A missing handler activity usually just makes the call do nothing.
 */
package com.galbevia.celeb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class InviteShareInterface {
	
	private static final String TAG = "Cocos2dxInviteShareInterface";

	private static final String GAME_NAME = "Alia Bhatt: Star Life";

	private static final String INSTAGRAM_TYPE = "image/*";
	private static final String SHARE_URI = "http://taps.io/EAw/galbevia1";

	public static void shareWhatsApp(String message, String path) {
		Log.d(TAG, "Ravi: Share via Whatsapp" + message + " path:" + path);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The path is appended verbatim, so it must carry its own leading separator.
		String uri = SHARE_URI;
		uri += path;

		Uri imageUri = Uri.parse(uri);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		// The type is text/plain even though a stream URI is attached.
		sendIntent.setType("text/plain");

		AppActivity appActivity = AppActivity.getInstance();
		PackageManager pm = appActivity.getPackageManager();
		// getPackageInfo throws NameNotFoundException when the package is absent. In that case the
		// intent stays unaddressed, and EXTRA_TEXT is replaced by the message plus an invitation
		// naming GAME_NAME.
		try {
			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_ACTIVITIES);
			sendIntent.setPackage("com.whatsapp");
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Ravi: Problem setting whatsapp package.");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, GAME_NAME);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message
					+ " Come join me in " + GAME_NAME + "! ");
		}

		try {
			// A chooser is used even when the package was set. ActivityNotFoundException is
			// swallowed, so nothing happens if no app accepts the intent.
			appActivity.startActivity(Intent.createChooser(sendIntent, "Share via..."));
		} catch (ActivityNotFoundException ex) {
		}
	}

	public static void shareViaOthers(String message, String path) {

		Log.d(TAG, "Ravi: shareViaOthers" + message + " path:" + path);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, GAME_NAME);
		AppActivity appActivity = AppActivity.getInstance();
		try {
			appActivity.startActivity(Intent.createChooser(sendIntent, "Share via..."));
		} catch (ActivityNotFoundException ex) {
		}
	}
	
	public static void initiateEmail(String subject, String message,
			String emailTo) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL expects a String array, so the single recipient is wrapped in one.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);
		// The message/rfc822 type limits the chooser to apps that declare they handle that type.
		email.setType("message/rfc822");
		try {
			AppActivity appActivity = AppActivity.getInstance();
			appActivity.startActivity(Intent.createChooser(email,
					"Choose an Email client :"));
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}

	public static void shareViaInstagram(String desc, String imagePath) {
		Log.d(TAG, "MILO: Share via Instagram: desc: " + desc + " path: " + imagePath);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(INSTAGRAM_TYPE);
		// An empty path sends text only. Otherwise the path is appended straight after the content
		// URI authority, so it must begin with its own separator.
		if (!imagePath.isEmpty()) {
			String uri = "content://com.galbevia.celeb";
			uri += imagePath;
			Uri imageUri = Uri.parse(uri);
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
		}

		share.putExtra(Intent.EXTRA_TEXT, desc);

		AppActivity appActivity = AppActivity.getInstance();
		PackageManager pm = appActivity.getPackageManager();
		// The target counts as available only if the package exists and its ApplicationInfo
		// reports it enabled; a disabled install falls back to the chooser.
		boolean packageIsAvailable = false;
		try {
			pm.getPackageInfo("com.instagram.android",
					PackageManager.GET_ACTIVITIES);
			packageIsAvailable = true;
			ApplicationInfo ai = pm.getApplicationInfo("com.instagram.android",
					0);
			if (!ai.enabled) {
				packageIsAvailable = false;
			}
			Log.d(TAG, "MILO: Setting instagram package.");
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "MILO: Problem setting instagram package.");
		}

		// If starting the targeted activity fails, the flag is cleared so the chooser below runs
		// instead.
		if (packageIsAvailable) {
			try {
				share.setPackage("com.instagram.android");
				appActivity.startActivity(share);
			} catch (android.content.ActivityNotFoundException ex) {
				packageIsAvailable = false;
			}
		}

		// The chooser opens when the target app is missing, disabled, or could not be started.
		if (!packageIsAvailable) {
			Log.d(TAG, "MILO Opening chooser");
			appActivity.startActivity(Intent.createChooser(share, "Share via..."));
		}
	}

	/**
	 * Follows the same flow as shareViaInstagram with a different package and the same image type.
	 * Here the NameNotFoundException path also clears the flag explicitly.
	 */
	public static void shareViaTwitter(String desc, String imagePath) {
		Log.d(TAG, "MILO: Share via Twitter: desc: " + desc + " path: " + imagePath);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(INSTAGRAM_TYPE);
		if (!imagePath.isEmpty()) {
			String uri = "content://com.galbevia.celeb";
			uri += imagePath;
			Uri imageUri = Uri.parse(uri);
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
		}

		share.putExtra(Intent.EXTRA_TEXT, desc);

		AppActivity appActivity = AppActivity.getInstance();
		PackageManager pm = appActivity.getPackageManager();
		boolean packageIsAvailable = false;
		try {
			pm.getPackageInfo("com.twitter.android",
					PackageManager.GET_ACTIVITIES);
			packageIsAvailable = true;
			ApplicationInfo ai = pm.getApplicationInfo("com.twitter.android",
					0);
			if (!ai.enabled) {
				packageIsAvailable = false;
			}
			Log.d(TAG, "MILO: Setting twitter package.");
		} catch (PackageManager.NameNotFoundException e) {

			Log.d(TAG, "MILO: Problem setting twitter package.");
			packageIsAvailable = false;
		}

		if (packageIsAvailable) {
			try {
				share.setPackage("com.twitter.android");
				appActivity.startActivity(share);
			} catch (android.content.ActivityNotFoundException ex) {
				packageIsAvailable = false;
			}
		}

		if (!packageIsAvailable) {
			Log.d(TAG, "MILO Opening chooser");
			appActivity.startActivity(Intent.createChooser(share, "Share via..."));
		}
	}
}
