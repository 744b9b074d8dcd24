// Stand-in for the Adobe AIR runtime: an extension context, bound to AIR's activity.
// Status events go to the ActionScript side, which a host sets as actionScript.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
	public static BiConsumer<String, String> actionScript = (code, level) -> { };

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// Synchronous here, unlike AIR, which queues the event.
		actionScript.accept(code, level);
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
