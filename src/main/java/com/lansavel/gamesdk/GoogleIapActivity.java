/*
 * Runs one Google Play purchase with no screen of its own. onCreate starts the purchase flow on
 * the shared helper in Utils.mHelper. The purchase screen's result comes back through
 * onActivityResult into the helper, and the helper then calls onIabPurchaseFinished, which sets
 * this activity's result and finishes it.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lansavel.gamesdk.google.IabHelper;
import com.lansavel.gamesdk.google.IabResult;
import com.lansavel.gamesdk.google.Purchase;

/**
 * Google Play 购买：以 productId 与 payLoad 购买，把 Google Play 的结果返回给调用者（请求码 2136）
 */
public class GoogleIapActivity extends Activity implements IabHelper.OnIabPurchaseFinishedListener {

	private String TAG = "GoogleIapActivity";
	private Intent playResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.mHelper.launchPurchaseFlow(this, getIntent().getStringExtra("productId"), 10001, this,
				getIntent().getStringExtra("payLoad"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This must be kept before handleActivityResult runs, because that call reaches
		// onIabPurchaseFinished synchronously and the success branch hands this intent back to the
		// caller.
		playResult = data;
		if (!Utils.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(TAG, "Purchase finished: " + result);
		if (result.isSuccess()) {
			Utils.mHelper.consumeAsync(purchase, Utils.mConsumeFinishedListener);
			LansavelUtil.notifyGoogleIapPurchaseToLansavel(purchase);
			setResult(RESULT_OK, playResult);
		} else {
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", result.getResponse()));
		}
		finish();
	}
}
