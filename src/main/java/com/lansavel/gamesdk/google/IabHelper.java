/*
 * Wraps the Play Store billing service for one app. startSetup binds the service and checks
 * version 3 support, after which queryInventoryAsync, launchPurchaseFlow and consumeAsync use it.
 * The bound service is the shared state, and service() turns its absence into a RemoteException,
 * so every operation then reports response 3. A purchase takes two calls: launchPurchaseFlow
 * records the request code and listener, and the activity must later pass its onActivityResult to
 * handleActivityResult, which checks the signature against the app's key.
 */
package com.lansavel.gamesdk.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing, API version 3, through the Play Store's IInAppBillingService.
 * Listeners run on the UI thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are the helper's own and are never Play responses.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Uses the application context, so a long-lived binding does not hold on to an activity.
	 */
	private final Context context;
	private final String signatureBase64;
	/**
	 * Worker threads post their listener calls through this handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	/**
	 * Set together with purchaseListener, and only when Play accepts a buy request.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// An implicit service intent must name a package, so this binds only to the Play Store.
		intent.setPackage("com.android.vending");
		boolean bound = context.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// Runs on the main thread, inside the connection callback.
					int response = service().isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == 0 ? "Setup successful." : "Billing v3 not supported");
				} catch (RemoteException e) {
					result = unavailable(e);
				}
				if (result.isFailure()) {
					// A failed setup drops the binder, so later calls fail fast with response 3.
					service = null;
				}
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
		// When no matching service exists, the listener hears at once, on the caller's thread.
		if (!bound) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		new Thread() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					Bundle owned = service().getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The two lists are parallel, with signature i belonging to purchase i; a null
					// data list means nothing is owned.
					for (int i = 0; data != null && i < data.size(); i++) {
						// Purchases whose signature fails are left out silently.
						if (verifyPurchase(data.get(i), signatures.get(i))) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
					}
					// A missing RESPONSE_CODE reads as 0, which means success.
					result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh");
				} catch (RemoteException e) {
					result = unavailable(e);
				} catch (JSONException e) {
					// Purchases parsed before the bad one stay in the inventory.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}.start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		IabResult result;
		try {
			// extraData travels as the developer payload and comes back inside the purchase JSON.
			Bundle buy = service().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// Stored only on success, since handleActivityResult matches the result against
				// these two values.
				this.requestCode = requestCode;
				purchaseListener = listener;
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// The purchase screen's result arrives in act.onActivityResult with this request
				// code.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (RemoteException e) {
			result = unavailable(e);
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		// Every failure reaches the listener synchronously with a null purchase, before this
		// method returns.
		listener.onIabPurchaseFinished(result, null);
	}

	// false for another request code; else tells the purchase listener
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Before any successful launch, requestCode is 0 and the listener is null, so nothing is
		// claimed.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		IabResult result;
		Purchase purchase = null;
		// A result with no data at all counts as a bad response; a missing extra reads as 0.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// For example, RESULT_CANCELED with response 0 becomes -1005 (user cancelled), while
			// response 1 stays 1.
			result = new IabResult(response != 0 ? response : IABHELPER_USER_CANCELLED, "Purchase not completed");
		} else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
		} else {
			try {
				purchase = new Purchase(purchaseData, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		// Returns true even for failures, telling the activity that the result was handled here.
		purchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread() {
			public void run() {
				IabResult result;
				try {
					// This is a blocking remote call, which is why it runs on a worker thread.
					int response = service().consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, "Consume of sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = unavailable(e);
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}.start();
	}

	private IInAppBillingService service() throws RemoteException {
		if (service == null) {
			// Covers both a service that never connected and one that disconnected, so callers
			// only have one exception to handle.
			throw new RemoteException("Billing service unavailable.");
		}
		return service;
	}

	private static IabResult unavailable(RemoteException e) {
		// valueOf turns a null message into "null" instead of failing.
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, String.valueOf(e.getMessage()));
	}

	// SHA1withRSA against the app's Base64 X.509 public key
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is decoded and rebuilt on every check.
			verifier.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed", e);
			return false;
		}
	}
}
