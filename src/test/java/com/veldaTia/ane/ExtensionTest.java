/*
 * Robolectric tests that call the extension's native functions by name, through the map of the
 * context VeldaTiaFREExtension creates, as ActionScript would. Each test gets a fresh context in
 * loadExtension and disposes of it in disposeExtension. Results are read from the status events
 * gathered in GameHost's events list, the stored "Token", Utils.FacebookAppID and the services the
 * game activity started.
 */
package com.veldaTia.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.lansavel.gamesdk.GameHost;
import com.lansavel.gamesdk.Utils;
import com.paypal.android.sdk.payments.PayPalService;
import com.umeng.ane.context.UMengFREExtension;
import com.veldaTia.ane.context.VeldaTiaFREExtension;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest extends GameHost {

	private FREContext velda;
	private Map<String, FREFunction> functions;

	@Before
	public void loadExtension() {
		velda = new VeldaTiaFREExtension().createContext("");
		functions = velda.getFunctions();
	}

	@After
	public void disposeExtension() {
		velda.dispose();
	}

	/**
	 * Calls the init function with CLIENT, KEY, an empty string, the PayPal client id and "mock",
	 * then waits until Utils.FacebookAppID is no longer null before the test goes on.
	 */
	private void initFunction() throws InterruptedException {
		functions.get("VeldaTia_InitFunction").call(velda, args(CLIENT, KEY, "", "paypal-client", "mock"));
		await(() -> Utils.FacebookAppID != null);
	}

	@Test
	public void initFunctionInitsTheBackendAndPaypal() throws Exception {
		initFunction();
		assertEquals(Arrays.asList("REQUEST_CODE_PAYMENT:paypal-client", "Call_InitFunction:paypal-client"), events);
		// The token is the backend's random UUID: 36 characters, counting its four hyphens.
		assertEquals(36, Utils.takeTicket(game, "Token").length());
		assertEquals("fb-4711", Utils.FacebookAppID);
		// Only started services with an explicit component are considered; the first must be
		// PayPalService, with a configuration whose text contains "mock".
		Intent paypal = shadowOf(game).getAllStartedServices().stream().filter(i -> i.getComponent() != null).findFirst().get();
		assertEquals(PayPalService.class.getName(), paypal.getComponent().getClassName());
		assertTrue(paypal.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString().contains("mock"));
	}

	@Test
	public void registerAndLoginVerifySendTheTicketOrFail() throws Exception {
		initFunction();
		// Drops the init events so only the four verify calls are counted.
		events.clear();
		functions.get("VeldaTia_register_verify_Function").call(velda, args("goku", "kamehameha"));
		functions.get("VeldaTia_register_verify_Function").call(velda, args("goku", "kamehameha"));
		functions.get("VeldaTia_Login_verify_Function").call(velda, args("goku", "kamehameha"));
		functions.get("VeldaTia_Login_verify_Function").call(velda, args("goku", "wrong"));
		assertEquals(4, events.size());
		assertTrue(events.get(0).matches("RegisterVerifyFunction:[0-9a-f]{40}"));
		// Registering the same account twice must report the status "-2" as LoginVerifyFail, and a
		// wrong password "-4".
		assertEquals("LoginVerifyFail:-2", events.get(1));
		assertTrue(events.get(2).matches("LoginVerifyFunction:[0-9a-f]{40}"));
		assertEquals("LoginVerifyFail:-4", events.get(3));
	}

	@Test
	public void destroyLogoutAndSwitchAccountReturnNull() {
		for (String name : new String[] { "VeldaTia_DestroyFunction", "VeldaTia_LogoutFunction", "VeldaTia_SwitchAccountFunction" }) {
			// Each of the three must return null and send no event.
			assertNull(functions.get(name).call(velda, args()));
		}
		assertTrue(events.isEmpty());
	}

	@Test
	public void umengPauseAndResumeSendTheirEvents() {
		FREContext umeng = new UMengFREExtension().createContext("");
		umeng.getFunctions().get("UMeng_PauseFunction").call(umeng, args());
		umeng.getFunctions().get("UMeng_ResumeFunction").call(umeng, args());
		assertEquals(Arrays.asList("PauseFunction:call", "PauseFunction:end", "ResumeFunction:call", "ResumeFunction:end"),
				events);
	}
}
