/*
 * Parses a purchase JSON object. productId is required, since getString throws JSONException when
 * it is absent, and every other field falls back to a default.
 */
package com.lansavel.gamesdk.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, as Google Play's INAPP_PURCHASE_DATA describes it.
 */
public class Purchase {
	private final String sku;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final String originalJson;
	private final String signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.sku = o.getString("productId");
		// Defaults to 0 when absent.
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		// The token key wins, and purchaseToken is the fallback. For example,
		// {"purchaseToken":"a1"} gives a1.
		this.token = o.optString("token", o.optString("purchaseToken"));
		// The exact signed text is kept unparsed so its signature can still be checked.
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
