package com.lansavel.gamesdk;

import android.content.Context;

/**
 * Looks resources up by name in the app that ships the SDK.
 */
public class GameResource {

	/**
	 * Returns 0 when the app's package has no resource of that type and name.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringResourceByName(Context context, String name) {
		return context.getString(getIdByName(context, "string", name));
	}
}
