/*
 * Robolectric tests that drive the SDK's activities and LansavelUtil calls, then check what they
 * leave behind: started intents, result codes and extras, tickets kept through Utils.storageTicket
 * and Utils.takeTicket, toasts, and the URLs their WebViews load. Three helpers serve the tests.
 * page reads the last URL a named WebView loaded. moblie fetches the object a page's JavaScript
 * would call, so a test can invoke callSignin, callSignup or callBind directly. signed builds the
 * argument those calls take. The game activity, the backend, init, await and the other helpers
 * come from GameHost.
 */
package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkTest extends GameHost {

	/**
	 * Finds the WebView by resource name through GameResource.getIdByName and returns its shadow's
	 * last loaded URL; that URL stays null when the activity never loaded a page, and the
	 * login-less and offline tests assert exactly that.
	 */
	private static String page(Activity activity, String webView) {
		return shadowOf((WebView) activity.findViewById(GameResource.getIdByName(activity, "id", webView))).getLastLoadedUrl();
	}

	/**
	 * Gets the object registered on the WebView as the JavaScript interface named "moblie", so
	 * callers can cast it to the activity's JavaScriptInterface and call its methods as the page
	 * would.
	 */
	private static Object moblie(Activity activity, String webView) {
		WebView view = activity.findViewById(GameResource.getIdByName(activity, "id", webView));
		Object bridge = exposed(shadowOf(view).getJavascriptInterface("moblie"));
		followLinks(view);
		return bridge;
	}

	/**
	 * Builds the payload the interface methods take: the JSON is URL-encoded as UTF-8 and then
	 * Base64-encoded, the same order LansavelBackend.encode uses for its replies;
	 * {"ticket":"t-login"} becomes %7B%22ticket%22%3A%22t-login%22%7D before the Base64 step.
	 */
	private static String signed(String json) throws Exception {
		return Utils.encryptBASE64(URLEncoder.encode(json, "utf-8"));
	}

	@Test
	public void backendSignupThenSigninGiveATicketAndErrorsAShortStatus() throws Exception {
		init();
		// A ticket is 40 characters because the backend hashes the account plus a random UUID with
		// SHA-1, 20 bytes printed as 40 lowercase hex digits.
		String ticket = LansavelUtil.backendSignup(game, "goku", "kamehameha");
		assertEquals(40, ticket.length());
		// Signing up an existing account again gives the bare status "-2" instead of a ticket,
		// whatever the password.
		assertEquals("-2", LansavelUtil.backendSignup(game, "goku", "other"));
		String signin = LansavelUtil.backendSignin(game, "goku", "kamehameha");
		assertEquals(40, signin.length());
		// Each reply hashes a fresh UUID, so the sign-in ticket differs from the sign-up one.
		assertTrue(!signin.equals(ticket));
		assertEquals("-4", LansavelUtil.backendSignin(game, "goku", "wrong"));
		assertEquals("-3", LansavelUtil.backendSignin(game, "vegeta", "kamehameha"));
		// Fails if any log message contains the password's SHA-1 digest.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(Utils.getSHA1("kamehameha"))));
		backend.stop();
		// With the server stopped, the call runs on its own thread behind a FutureTask, so a
		// request that hangs fails the test after 10 seconds with a TimeoutException instead of
		// blocking it; a refused request must come back as the empty string.
		FutureTask<String> unanswered = new FutureTask<>(() -> LansavelUtil.backendSignin(game, "goku", "kamehameha"));
		new Thread(unanswered).start();
		assertEquals("", unanswered.get(10, TimeUnit.SECONDS));
	}

	/**
	 * With a ticket already stored under "ticket" and no init, the main screen must finish with
	 * RESULT_OK and hand that ticket back; the test waits for isFinishing before reading the
	 * result.
	 */
	@Test
	public void mainScreenReturnsAStoredTicketAtOnce() throws Exception {
		Utils.storageTicket(game, "ticket", "stored-ticket");
		GameMainActivity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		await(main::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals("stored-ticket", shadowOf(main).getResultIntent().getStringExtra("ticket"));
	}

	@Test
	public void loginPageStoresAndReturnsTheTicket() throws Exception {
		init();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling the main looper runs work the activity posted there, so any page load is done
		// before page reads the URL.
		shadowOf(login.getMainLooper()).idle();
		// The expected URL carries client id 1001 and the token stored under "Token".
		assertEquals(backend.url() + "/SDK/signinPage.do?clientID=1001&token=" + Utils.takeTicket(game, "Token"),
				page(login, "webView"));
		((LoginActivity.JavaScriptInterface) moblie(login, "webView")).callSignin(signed("{\"ticket\":\"t-login\"}"));
		// The signed ticket must be stored under "ticket" and returned as the result extra, and
		// the activity must finish.
		assertEquals("t-login", Utils.takeTicket(game, "ticket"));
		assertEquals("t-login", shadowOf(login).getResultIntent().getStringExtra("ticket"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerPageStoresAndReturnsTheTicket() throws Exception {
		init();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		shadowOf(reg.getMainLooper()).idle();
		assertTrue(page(reg, "RegWebView").startsWith(backend.url() + "/SDK/signupPage.do?clientID=1001&token="));
		((RegActivity.JavaScriptInterface) moblie(reg, "RegWebView")).callSignup(signed("{\"ticket\":\"t-reg\"}"));
		assertEquals("t-reg", Utils.takeTicket(game, "ticket"));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("t-reg", shadowOf(reg).getResultIntent().getStringExtra("ticket"));
	}

	@Test
	public void touristSignsInThroughOauth() throws Exception {
		init();
		TouristSignIn tourist = Robolectric.buildActivity(TouristSignIn.class).setup().get();
		// Robolectric does not launch started activities by itself, so the test takes
		// TouristSignIn's oauth intent and builds OauthSingIn from it.
		Intent oauth = shadowOf(tourist).getNextStartedActivityForResult().intent;
		assertEquals("Tourist", oauth.getStringExtra("oauthSource"));
		OauthSingIn signin = Robolectric.buildActivity(OauthSingIn.class, oauth).setup().get();
		await(signin::isFinishing);
		String ticket = shadowOf(signin).getResultIntent().getStringExtra("ticket");
		assertEquals(40, ticket.length());
		assertEquals(ticket, Utils.takeTicket(game, "ticket"));
		// Feeding OauthSingIn's result back to TouristSignIn under the same intent must make it
		// pass the ticket on and finish.
		shadowOf(tourist).receiveResult(oauth, Activity.RESULT_OK, shadowOf(signin).getResultIntent());
		assertEquals(ticket, shadowOf(tourist).getResultIntent().getStringExtra("ticket"));
		assertTrue(tourist.isFinishing());

		// a sign-in that fails closes with RESULT_CANCELED: an unknown token, a reply that is no JSON, no backend
		Utils.storageTicket(game, "Token", "stale");
		// The faults accumulate, as none is undone. The first adds nothing, so the stale token
		// alone makes the backend answer an empty userid. After the second, requests go to paths
		// under /none, which the backend answers with -404. The third then stops the server as
		// well.
		for (Runnable fault : new Runnable[] { () -> {}, () -> Utils.baseURL += "/none", backend::stop }) {
			fault.run();
			OauthSingIn failed = Robolectric.buildActivity(OauthSingIn.class, oauth).setup().get();
			await(failed::isFinishing);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		}
	}

	@Test
	public void facebookAuthorizesThenReturnsTheOauthTicket() throws Exception {
		init();
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(facebook).getNextStartedActivityForResult();
		// FacebookActivity must first start the Facebook SDK's login activity for a result.
		assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
		// A canceled reply to that login request and a canceled reply under request code 2134 must
		// both leave the result at RESULT_CANCELED.
		shadowOf(facebook).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
		shadowOf(facebook).callOnActivityResult(2134, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
		// A RESULT_OK under 2134 with a "ticket" extra becomes the activity's own result, and the
		// activity finishes.
		shadowOf(facebook).callOnActivityResult(2134, Activity.RESULT_OK, new Intent().putExtra("ticket", "t-fb"));
		assertEquals("t-fb", shadowOf(facebook).getResultIntent().getStringExtra("ticket"));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void bindAndCustomServiceLoadTheirPagesWithATicket() throws Exception {
		init();
		Utils.storageTicket(game, "ticket", "t-bind");
		LansavelUtil.showBind(game);
		// BindActivity is built from the very intent showBind started, so it gets whatever extras
		// showBind put in it; CSPageActivity below is built the same way.
		BindActivity bind = Robolectric.buildActivity(BindActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(bind.getMainLooper()).idle();
		assertTrue(page(bind, "RegWebView").matches(".*/SDK/bindPage.do\\?clientID=1001&token=.*&ticket=t-bind"));
		((BindActivity.JavaScriptInterface) moblie(bind, "RegWebView")).callBind();
		shadowOf(bind.getMainLooper()).idle();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

		LansavelUtil.showCustomService(game);
		CSPageActivity cs = Robolectric.buildActivity(CSPageActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(cs.getMainLooper()).idle();
		assertTrue(page(cs, "webView").matches(".*/SDK/csPage.do\\?clientID=1001&token=.*&ticket=t-bind&servercode=null"));
	}

	@Test
	public void bindAndCustomServiceAskForALoginWithoutATicket() throws Exception {
		// Without init and with no ticket stored, BindActivity must show "请先登录", end with
		// RESULT_CANCELED and load no page.
		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		shadowOf(bind.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
		assertNull(page(bind, "RegWebView"));
		// Clears the toast record so the next check cannot pass on BindActivity's toast.
		ShadowToast.reset();
		CSPageActivity cs = Robolectric.buildActivity(CSPageActivity.class).setup().get();
		shadowOf(cs.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(cs.isFinishing());
	}

	@Test
	public void markLogoutClearsTheTicketAndShowsTheLogin() {
		Utils.storageTicket(game, "ticket", "t-old");
		LansavelUtil.markLogout(game);
		// The cleared ticket reads as "", not null.
		assertEquals("", Utils.takeTicket(game, "ticket"));
		assertEquals(Utils.GAMEMAINACTIVITY_PATH,
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheScreensSayNoNetworking() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes ConnectivityManager report no active network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GameMainActivity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		await(() -> "网络连接不可用，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(GameResource.getIdByName(main, "id", "LoginBtn")).performClick();
		// Clicking LoginBtn offline must start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login.getMainLooper()).idle();
		assertEquals("网络连接不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(page(login, "webView"));
	}

	@Test
	public void mainScreenOpensItsLayoutByName() throws Exception {
		init();
		LansavelUtil.showLogin(game);
		Intent shown = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Utils.GAMEMAINACTIVITY_PATH, shown.getComponent().getClassName());
		GameMainActivity main = Robolectric.buildActivity(GameMainActivity.class, shown).setup().get();
		ImageView image = main.findViewById(GameResource.getIdByName(main, "id", "image"));
		// Waits until the image view holds a drawable before clicking.
		await(() -> image.getDrawable() != null);
		main.findViewById(GameResource.getIdByName(main, "id", "LoginBtn")).performClick();
		// getNextStartedActivity takes each intent off the queue, so every assertion sees only the
		// activity started by the click just before it.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(GameResource.getIdByName(main, "id", "RegBtn")).performClick();
		assertEquals(RegActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(GameResource.getIdByName(main, "id", "Login_other")).performClick();
		assertEquals(TouristSignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
