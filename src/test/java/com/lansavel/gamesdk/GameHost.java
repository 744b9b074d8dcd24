package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lansavel.backend.LansavelBackend;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The AIR game's side of the tests: the backend stand-in, AIR's activity and the status events it hears. */
public abstract class GameHost {
	protected static final String CLIENT = "1001";
	protected static final String KEY = "client-secret";
	protected LansavelBackend backend;
	protected AppEntry game;
	protected final List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void startGame() throws Exception {
		backend = new LansavelBackend(0, CLIENT, KEY, "fb-4711");
		Utils.baseURL = backend.url();
		// Static SDK state is reset, so one test's init or billing setup cannot carry into the
		// next.
		Utils.initCache = null;
		Utils.FacebookAppID = null;
		Utils.mHelper = null;
		Utils.base64EncodedPublicKey = null;
		FREContext.actionScript = (code, level) -> events.add(code + ":" + level);
		game = Robolectric.buildActivity(AppEntry.class).setup().get();
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the UI thread until the workers have done. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Each round advances the main looper by 20 ms and sleeps 20 ms so the workers progress.
		// 300 rounds give about 6 s before the assertion fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// One last idle runs callbacks that were posted after done turned true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	protected void init() throws InterruptedException {
		LansavelUtil.init(game, CLIENT, KEY);
		// Init counts as done once Utils.FacebookAppID has been set.
		await(() -> Utils.FacebookAppID != null);
	}

	/** window.moblie as a page reaches it: the WebView hands on only the methods marked @JavascriptInterface. */
	protected static <T> T exposed(T bridge) {
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			// Synthetic methods, such as lambda accessors, are exempt. Any other method without
			// the annotation fails the test.
			assertTrue(method.getName(), method.isSynthetic() || method.isAnnotationPresent(JavascriptInterface.class));
		}
		return bridge;
	}

	/** A link on an SDK page: the backend's pages open in the WebView, any other site in the browser. */
	protected static void followLinks(WebView view) {
		String other = "https://elsewhere.example/";
		// True means the WebView did not load the link itself.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other));
		assertEquals(other, shadowOf((Activity) view.getContext()).getNextStartedActivity().getDataString());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Utils.baseURL + "/SDK/next.do");
		assertEquals(Utils.baseURL + "/SDK/next.do", shadowOf(view).getLastLoadedUrl());
	}

	/** ActionScript's arguments, as AIR hands them to a function. */
	public static FREObject[] args(String... values) {
		FREObject[] objects = new FREObject[values.length];
		for (int i = 0; i < values.length; i++) {
			objects[i] = FREObject.newObject(values[i]);
		}
		return objects;
	}
}
