/*
 * Holds the SDK's process-wide static state, which other classes set and read: the backend
 * address, cached init data, the billing helper and key, and the activity. Alongside it are
 * stateless helpers for network checks, stored strings, hashing, Base64, HTTP GET, link routing
 * and toasts. Billing needs mHelper to be assigned and set up before GoogleIapActivity runs.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.lansavel.gamesdk.google.IabHelper;
import com.lansavel.gamesdk.google.IabResult;
import com.lansavel.gamesdk.google.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {

	private static String TAG = "Utils";

	/** The Lansavel backend's address, set by the game; every caller adds "/SDK/..." or "/Pay/...". */
	public static String baseURL;
	public static String initCache;
	public static String FacebookAppID;
	public static Activity basectivity;
	/**
	 * Must be set before GoogleIapActivity starts, because that activity uses it directly.
	 */
	public static IabHelper mHelper;
	public static String base64EncodedPublicKey;

	public static final String GAMEMAINACTIVITY_PATH = "com.lansavel.gamesdk.GameMainActivity";
	public static final String BINDACTIVITY_PATH = "com.lansavel.gamesdk.BindActivity";
	public static final String PAYACTIVITY_PATH = "com.lansavel.gamesdk.PayActivity";
	public static final String CUSTOMSERVICEACTIVITY_PATH = "com.lansavel.gamesdk.CSPageActivity";
	public static final String FACEBOOKLOGINACTIVITY_PATH = "com.lansavel.gamesdk.FacebookActivity";
	public static final String GOOGLEIAPACTIVITY_PATH = "com.lansavel.gamesdk.GoogleIapActivity";
	public static final String GOOGLELOGINACTIVITY_PATH = "com.lansavel.gamesdk.GoogleActivity";

	// Called when a consumption of a Google Play purchase is finished
	public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// This only logs; the tests count these "Consumption finished" lines.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase.getSku() + ", result: " + result);
		}
	};

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void storageTicket(Context context, String key, String value) {
		// Uses the same preferences file as takeTicket, and commit writes synchronously before it
		// returns.
		context.getSharedPreferences("lansavel", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String takeTicket(Context context, String key) {
		// Returns null when nothing was stored under the key.
		return context.getSharedPreferences("lansavel", Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getMD5(String text) {
		return digest("MD5", text);
	}

	public static String getSHA1(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two lowercase hex digits, with negative bytes shown as their
			// unsigned value. For example, -1 gives "ff", so MD5 always yields 32 characters and
			// SHA-1 yields 40.
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Both a missing algorithm and a null text end up here as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public static String encryptBASE64(String text) {
		// NO_WRAP keeps the output on one line with no trailing newline.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decryptBASE64(String text) {
		// DEFAULT decoding tolerates line breaks; malformed input throws IllegalArgumentException.
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	// The body of a GET, "" when it fails
	public static String readUrl(String url) {
		try {
			// A new client is made for each call. The body is returned whatever the HTTP status,
			// and only exceptions turn into the empty string.
			return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
		} catch (Exception e) {
			Log.e(TAG, "readUrl " + url, e);
			return "";
		}
	}

	// A link in an SDK page: the backend's own pages load in the WebView, where window.moblie is attached; any other site opens in the browser
	public static boolean loadPage(WebView view, String url) {
		if (url.startsWith(baseURL + "/")) {
			view.loadUrl(url);
		} else {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		// Returns true in both branches, since the link is handled here either way.
		return true;
	}

	// Callers run on worker threads: the Toast is shown on the handler's thread
	public static void showMessage(Handler handler, final Context context, final String message) {
		// A Toast needs a looper thread, so the work is posted to the handler.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
