/*
 * Signs a player in with Facebook and hands the Facebook user id to OauthSingIn, relaying that
 * activity's result to its own caller. onCreate restores a saved access token and expiry from this
 * activity's preferences. If the SDK does not judge the session valid, it runs the SDK's authorize
 * flow and saves the new token on success. Whenever a token is available, a new thread runs
 * runnablefacebook, which asks the Graph API for the current user and starts OauthSingIn with
 * request code 2134.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FacebookActivity extends Activity {
	private Facebook facebook;

	private SharedPreferences mPrefs;
	String FILENAME = "AndroidSSO_data";
	private String TAG;

	private String validtoken;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i(TAG, "请求结果:" + val);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getResources().getIdentifier("nuts_facebook", "layout", getPackageName()));
		facebook = new Facebook(Utils.FacebookAppID);

		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// A stored token starts a lookup at once. If the SDK still judges the session invalid,
		// authorize runs too, and its onComplete starts a second lookup with the new token.
		if (access_token != null) {
			facebook.setAccessToken(access_token);
			Log.i(TAG, "getLogin_facebook11");
			validtoken = access_token;
			new Thread(runnablefacebook).start();
		}
		if (!facebook.isSessionValid()) {
			// The empty array asks for no extra permissions. The error and cancel callbacks do
			// nothing, so the activity stays open with no result set.
			facebook.authorize(this, new String[] {}, new Facebook.DialogListener() {

				@Override
				public void onComplete(Bundle values) {

					SharedPreferences.Editor editor = mPrefs.edit();
					validtoken = facebook.getAccessToken();
					editor.putString("access_token", facebook.getAccessToken());
					editor.putLong("access_expires", facebook.getAccessExpires());
					editor.commit();
					new Thread(runnablefacebook).start();

				}

				@Override
				public void onFacebookError(FacebookError error) {
				}

				@Override
				public void onError(DialogError e) {
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 2134 is the code runnablefacebook uses for OauthSingIn, so that result and its data are
		// passed unchanged to whoever started this activity. Any other code belongs to the SDK's
		// login flow and goes to authorizeCallback.
		if (2134 == requestCode) {
			setResult(resultCode, data);
			finish();
		} else {
			Bundle extras = data == null ? null : data.getExtras(); // 取消登录时没有 data
			Log.i(TAG, "getLogin_facebook55");
			Log.i(TAG, "getLogin_facebook" + (extras != null && extras.get("access_token") != null));
			facebook.authorizeCallback(requestCode, resultCode, data);
		}

	}

	Runnable runnablefacebook = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();

			// facebook用户身份认证地址
			String oauthUrl = "https://graph.facebook.com/v2.0/me?access_token=" + validtoken;
			// This runs on a worker thread started with new Thread, so the blocking request stays
			// off the main thread. The handler, created on the main thread, receives the status
			// there.
			HttpGet httpGet = new HttpGet(oauthUrl);
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(response.getEntity());
				// the query carries the access token, so only the endpoint is logged
				Log.i(TAG, "url:" + oauthUrl.split("\\?")[0]);
				try {
					// A reply without an "id" field throws here. Only the exception message is
					// reported, and OauthSingIn is not started.
					JSONObject jsonObj = new JSONObject(strResult);

					Log.i(TAG, "id:" + jsonObj.getString("id"));
					String UID = jsonObj.getString("id");
					Log.i(TAG, "id:" + jsonObj.getString("name"));

					data.putString("value", "成功！");
					if (!UID.equals("")) {
						Intent intent = new Intent(getApplication(), OauthSingIn.class);
						intent.putExtra("oauthId", UID);
						intent.putExtra("oauthSource", "Facebook");
						startActivityForResult(intent, 2134);
					}
				} catch (Exception e) {

					data.putString("value", e.getMessage().toString());
				}

			} catch (Exception e) {
				// A failed request or unreadable body ends the activity without calling setResult,
				// so the caller sees the default RESULT_CANCELED.
				e.printStackTrace();
				finish();
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
		finish();
	}
}
