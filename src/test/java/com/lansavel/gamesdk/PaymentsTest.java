/*
 * Drives each payment path from end to end under Robolectric. The paths are Google Play through
 * the extension, a forged signature and an unbindable billing service, PayPal through the
 * extension, and the recharge page's PayPal, Google Play and SMS calls. PlayStore acts as the
 * billing service: it generates its own RSA keys and gives its public key to the SDK, so the
 * helper's signature check passes only for what it signs. Tests observe status events collected by
 * GameHost, shadow activity results and ShadowLog lines, and they wait with await while the SDK's
 * worker threads finish.
 */
package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.adobe.fre.FREContext;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.veldaTia.ane.context.VeldaTiaFREExtension;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends GameHost {

	/** The Play Store's billing service, as a test binds it: it signs what it sells with its own key. */
	static class PlayStore extends IInAppBillingService.Stub {
		/**
		 * Each store gets a fresh 1024-bit pair, so signatures made by another store never verify.
		 */
		final KeyPair keys;
		/**
		 * Maps token to purchase JSON; it is concurrent because the helper's worker threads read
		 * and remove entries.
		 */
		final Map<String, String> owned = new ConcurrentHashMap<>();

		PlayStore() throws Exception {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
			// Registers this binder for that component, so the helper's bindService connects to
			// it.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName("com.android.vending", "InAppBillingService"), this);
		}

		String publicKey() {
			// Uses the X.509 encoding, which is the form verifyPurchase reads through
			// X509EncodedKeySpec.
			return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		}

		String sign(String data) throws Exception {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		}

		/** What the purchase screen returns once the user has paid. */
		Intent bought(String sku, String payload) throws Exception {
			String token = UUID.randomUUID().toString();
			String json = new JSONObject().put("productId", sku).put("developerPayload", payload)
					.put("purchaseToken", token).put("purchaseState", 0).toString();
			// Recorded as owned before returning, like a paid but unconsumed purchase, so
			// consumePurchase can remove it later.
			owned.put(token, json);
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
					.putExtra("INAPP_DATA_SIGNATURE", sign(json));
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Version 3 is supported, and any other version gets 3.
			return apiVersion == 3 ? 0 : 3;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			// No RESPONSE_CODE is put in the bundle, so launchPurchaseFlow reads 0 and goes ahead
			// with BUY_INTENT.
			Bundle buy = new Bundle();
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
			return buy;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// Each call lists and re-signs every owned purchase. No RESPONSE_CODE is set, which
			// the helper reads as success.
			ArrayList<String> data = new ArrayList<>(owned.values());
			ArrayList<String> signatures = new ArrayList<>();
			try {
				for (String json : data) {
					signatures.add(sign(json));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			Bundle purchases = new Bundle();
			purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return purchases;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Removing by token makes a second consume of the same purchase return a nonzero code.
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}
	}

	private FREContext velda;

	/**
	 * Creates a context directly, without calling initialize, and waits until FacebookAppID is
	 * set.
	 */
	private void initExtension(String googleKey) throws InterruptedException {
		velda = new VeldaTiaFREExtension().createContext("");
		// The arguments, in order, are the client id, the key, the Google public key, the PayPal
		// client id, and then "mock".
		velda.getFunctions().get("VeldaTia_InitFunction").call(velda, args(CLIENT, KEY, googleKey, "paypal-client", "mock"));
		await(() -> Utils.FacebookAppID != null);
	}

	@After
	public void disposeExtension() {
		// This is null in tests that start through init() instead.
		if (velda != null) {
			velda.dispose();
		}
	}

	private static void awaitNotified() throws InterruptedException {
		// Waits for a log under the notify tag whose message is exactly true.
		await(() -> ShadowLog.getLogsForTag("notifyToNutspower result boolean ").stream().anyMatch(l -> l.msg.equals("true")));
	}

	static PaymentConfirmation confirmation() throws Exception {
		// The declared constructors of both classes are made accessible so the test can build
		// them.
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
				PayPalPayment.class, ProofOfPayment.class);
		proof.setAccessible(true);
		confirmation.setAccessible(true);
		return confirmation.newInstance("mock", new PayPalPayment(new BigDecimal("9.99"), "USD", "100 gems", "sale"),
				proof.newInstance("approved", "PAY-1", "2026-12-10T00:00:00Z", "sale", "TX-1"));
	}

	@Test
	public void googlePlayPurchaseThroughTheExtensionIsPaidConsumedAndNotified() throws Exception {
		PlayStore store = new PlayStore();
		initExtension(store.publicKey());
		// Takes the sku first, then the payload that the purchase carries back.
		velda.getFunctions().get("VeldaTia_GoolePlayPayFunction").call(velda, args("gem_100", "goku-s1"));
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		// The game launches GoogleIapActivity for a result with code 2136.
		assertEquals(2136, request.requestCode);
		// Building with setup runs onCreate, which launches the purchase flow.
		GoogleIapActivity iap = Robolectric.buildActivity(GoogleIapActivity.class, request.intent).setup().get();
		// This is the helper's own request code for the purchase screen.
		assertEquals(10001, shadowOf(iap).getLastIntentSenderRequest().requestCode);
		Intent paid = store.bought("gem_100", "goku-s1");
		// Feeds the paid result into handleActivityResult, which verifies it and then consumes and
		// notifies.
		shadowOf(iap).callOnActivityResult(10001, Activity.RESULT_OK, paid);
		// An empty owned map means consumeAsync reached the store.
		await(store.owned::isEmpty);
		awaitNotified();
		// Returns GoogleIapActivity's result to the game, which turns it into the status event.
		shadowOf(game).receiveResult(request.intent, shadowOf(iap).getResultCode(), shadowOf(iap).getResultIntent());
		// The event level is the purchase JSON, then the marker googlePayData=, then the
		// signature.
		assertTrue(events.contains("GoolePlayPayFunction:" + paid.getStringExtra("INAPP_PURCHASE_DATA")
				+ "googlePayData=" + paid.getStringExtra("INAPP_DATA_SIGNATURE")));
	}

	@Test
	public void aBadSignatureOrNoBillingServiceLeavesThePurchaseUnpaid() throws Exception {
		PlayStore store = new PlayStore();
		initExtension(store.publicKey());
		Utils.storageTicket(game, "ticket", "t-9");
		LansavelUtil.purchaseGoogleIapByLansavel(game, "s1", "gem_100");
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		// The payload is the client id, server code, sku and stored ticket, joined by underscores
		// after a fixed prefix.
		assertEquals("GoogleIapByLansavel_1001_s1_gem_100_t-9", request.getStringExtra("payLoad"));
		GoogleIapActivity iap = Robolectric.buildActivity(GoogleIapActivity.class, request).setup().get();
		// This is a valid signature over different text, so verifyPurchase fails.
		Intent forged = store.bought("gem_100", "x").putExtra("INAPP_DATA_SIGNATURE", store.sign("another purchase"));
		shadowOf(iap).callOnActivityResult(10001, Activity.RESULT_OK, forged);
		// A verification failure cancels, with -1003 in the result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(iap).getResultCode());
		shadowOf(game).receiveResult(request, shadowOf(iap).getResultCode(), shadowOf(iap).getResultIntent());
		// Models the user leaving before paying: a canceled result with no data.
		shadowOf(game).receiveResult(request, Activity.RESULT_CANCELED, null); // left before paying
		// Neither path consumed anything, so the bought purchase is still owned.
		assertEquals(1, store.owned.size());

		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
		LansavelUtil.initGoogleIapLocal(game, store.publicKey());
		GoogleIapActivity unbound = Robolectric.buildActivity(GoogleIapActivity.class, request).setup().get();
		// With no billing service, service() throws inside launchPurchaseFlow. The failure reaches
		// onIabPurchaseFinished during onCreate, and the activity finishes at once.
		assertTrue(unbound.isFinishing());
		// 3 is the billing-unavailable code that unavailable() reports.
		assertEquals(3, shadowOf(unbound).getResultIntent().getIntExtra("RESPONSE_CODE", 0));
		// No payment event comes from the forged, abandoned or unbound attempts.
		assertTrue(events.stream().noneMatch(e -> e.startsWith("GoolePlayPayFunction")));
	}

	@Test
	public void paypalThroughTheExtensionSendsTheConfirmation() throws Exception {
		// Only PayPal is used here, so no Google key is given.
		initExtension("");
		velda.getFunctions().get("VeldaTia_PaypalPayFunction").call(velda, args("9.99", "USD", "100 gems"));
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), request.intent.getComponent().getClassName());
		PayPalPayment payment = request.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		assertEquals("9.99", payment.toJSONObject().getString("amount"));
		// The PayPal client id passed to init reaches the configuration extra.
		assertTrue(request.intent.getParcelableExtra("com.paypal.android.sdk.paypalConfiguration").toString()
				.contains("paypal-client"));
		PaymentConfirmation confirmation = confirmation();
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation));
		// The event level is the confirmation JSON, indented by 4.
		assertTrue(events.contains("PaypalPayFunctionSucc:" + confirmation.toJSONObject().toString(4)));
	}

	@Test
	public void rechargePagePaysByPaypalGooglePlayAndSms() throws Exception {
		PlayStore store = new PlayStore();
		// Starts through init() rather than the extension, so velda stays null.
		init();
		LansavelUtil.initGoogleIapWeb(store.publicKey());
		Utils.storageTicket(game, "ticket", "t-pay");
		// Server code s1 and game extra ext are both echoed in the page URL.
		LansavelUtil.showRecharge(game, "s1", "ext");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		// The WebView is found by resource name, the way GameResource looks ids up.
		WebView page = pay.findViewById(GameResource.getIdByName(pay, "id", "webView"));
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The query carries the client id, a token, the stored ticket, the server code and the
		// extra.
		assertTrue(shadowOf(page).getLastLoadedUrl().matches(".*/SDK/payPage.do\\?clientID=1001&token=.*&ticket=t-pay&servercode=s1&gameext=ext"));
		// exposed fails if the bridge has any method without the annotation.
		PayActivity.JavaScriptInterface moblie = exposed((PayActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("moblie"));
		followLinks(page);

		moblie.callPaypal("TX-1", 9.99, "USD", "100 gems");
		Intent paypal = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
		shadowOf(pay).receiveResult(paypal, Activity.RESULT_OK,
				new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation()));
		// After the confirmation, the page moves to the backend's payment result page.
		await(() -> (backend.url() + "/Pay/SDK/paymentshow.do").equals(shadowOf(page).getLastLoadedUrl()));

		// Leaves an earlier purchase unconsumed in the store.
		store.bought("gem_100", "earlier");
		moblie.callGoogleIap("TX-2", "gem_100");
		// The earlier purchase is consumed before the new flow starts, as the emptied map shows.
		await(store.owned::isEmpty);
		assertEquals(10001, shadowOf(pay).getLastIntentSenderRequest().requestCode);
		// Pays TX-2, with its id as the payload.
		shadowOf(pay).callOnActivityResult(10001, Activity.RESULT_OK, store.bought("gem_100", "TX-2"));
		await(store.owned::isEmpty);
		awaitNotified();
		Supplier<Long> consumed = () -> ShadowLog.getLogsForTag("Utils").stream()
				.filter(l -> l.msg.startsWith("Consumption finished")).count();
		// Two consumptions are expected: the earlier purchase and TX-2.
		await(() -> consumed.get() == 2);
		moblie.callGoogleIap("TX-3", "gem_100");
		// Cancels with response 1, which handleActivityResult keeps as the failure code.
		shadowOf(pay).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		await(() -> ShadowLog.getLogsForTag("PayActivity").stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
		// A failed purchase is neither consumed nor notified, and only TX-2 produced a notify log.
		assertEquals(2L, (long) consumed.get());
		assertEquals(1, ShadowLog.getLogsForTag("notifyToNutspower result boolean ").size());

		moblie.callSMS("10086", "recharge");
		Intent sms = shadowOf(pay).getNextStartedActivity();
		// The intent uses smsto: with the number, and the body goes in sms_body.
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("recharge", sms.getStringExtra("sms_body"));
	}
}
