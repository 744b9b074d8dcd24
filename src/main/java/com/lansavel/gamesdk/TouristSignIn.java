/*
 * Relays a sign-in: it is launched for a result and forwards OauthSingIn's result code and data to
 * its own caller, then finishes, so it never stays on screen.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 游客登录：以设备的 ANDROID_ID 通过 OauthSingIn 登录
 */
public class TouristSignIn extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getApplication(), OauthSingIn.class);
		intent.putExtra("oauthId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		intent.putExtra("oauthSource", "Tourist");
		startActivityForResult(intent, 2134);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, a cancel included, is passed on as it is.
		setResult(resultCode, data);
		finish();
	}
}
