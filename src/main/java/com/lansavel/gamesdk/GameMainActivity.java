/*
 * Shows a full-screen sign-in chooser whose layout and views are looked up by name at runtime, and
 * wires its guest, account-login and registration controls to listeners that start a child
 * activity for result when the network is up. On creation a background thread checks for a stored
 * ticket; if one exists it returns it to the caller with RESULT_OK and closes at once, otherwise
 * it parses Utils.initCache for a background image URL and loads that image on a further
 * low-priority thread. A child result of RESULT_OK is passed on unchanged to this activity's
 * caller, and handler only logs the "value" strings that are posted to it.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMainActivity extends Activity {

	/**
	 * Target view for the background picture loaded by the thread that runnable starts.
	 */
	private ImageView image;
	private String TAG = "http";
	@SuppressWarnings("unused")
	private Button getLogin_google;
	private Button getLogin_facebook;
	private View getLogin_other;
	private TextView getLoginBtn;
	private TextView getRegBtn;
	/**
	 * Read by runnablefacebook as the access_token query value.
	 */
	private String validtoken;
	/**
	 * Set from the "sdkBackgroundBig" key in runnable before the loader thread starts, and read by
	 * that thread.
	 */
	public String image_url;
	/**
	 * Blocks a second launch of TouristSignIn while one is pending; it is set here and cleared in
	 * onActivityResult whatever the result code.
	 */
	private boolean turistSignActionProcessing = false;
	
	/**    
	 * 定义 其他 登录按钮事件
	 */
	private OnClickListener Login_otherClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (Utils.isNetworkConnected(getApplicationContext())) {	
				// A second tap before the guest screen returns shows the "action_in_porcessing"
				// message instead of starting another activity.
				if(!turistSignActionProcessing) {
				turistSignActionProcessing = true;
				Log.i(TAG, "Login_other");
                Intent intent = new Intent(getApplication(), TouristSignIn.class);
				// Every launch uses request code 0, so onActivityResult can tell children apart
				// only by result code, not by which button was used.
				startActivityForResult(intent,0);
				} else {
					Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(),"action_in_porcessing"));
				}
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};	

	
	/**    
	 * 定义 Google 登录按钮事件
	 */
	private OnClickListener getLogin_googleClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (Utils.isNetworkConnected(getApplicationContext())) {
				Log.i(TAG, "getLogin_google");
				Intent intent = new Intent();
				// The target class is given as a name string from Utils, so it is resolved at
				// runtime inside this application's package.
				intent.setClassName(getApplication(), Utils.GOOGLELOGINACTIVITY_PATH);
				startActivityForResult(intent,0);
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};

	/**    
	 * 定义 Facebook 登录按钮事件
	 */
	private OnClickListener getLogin_facebookClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (Utils.isNetworkConnected(getApplicationContext())) {	
				// A null or empty Facebook app id shows the "facebook_appid_not_setting" message
				// and starts nothing.
				if(Utils.FacebookAppID == null || "".equalsIgnoreCase(Utils.FacebookAppID)) {					                        
                    Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(),"facebook_appid_not_setting"));                    
                } else {
                	Log.i(TAG, "getLogin_facebook");
                	Intent intent = new Intent();
                	intent.setClassName(getApplication(), Utils.FACEBOOKLOGINACTIVITY_PATH);
    				startActivityForResult(intent,0);
                }
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};
	
	/**    
	 * 定义 系统 登录按钮事件
	 */
	private OnClickListener getLoginBtnClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (Utils.isNetworkConnected(getApplicationContext())) {	
				Log.i(TAG, "getLoginBtn");
				Intent intent = new Intent(getApplication(), LoginActivity.class);				
				startActivityForResult(intent,0);
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};
	
	/**    
	 * 定义 注册按钮事件
	 */
	private OnClickListener getRegBtnClickListener = new OnClickListener() {
		public void onClick(View v) {

			if (Utils.isNetworkConnected(getApplicationContext())) {
	        	Log.i(TAG, "getRegBtn");	        	
				Intent intent = new Intent(getApplication(), RegActivity.class);				
				startActivityForResult(intent,0);
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}

	};
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features that are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getIdentifier returns 0 when no resource has that name, so the layout and every view id
		// depend on these exact names existing in the host package.
		setContentView(getResources().getIdentifier("nuts_main", "layout",
				getPackageName()));

		image = (ImageView) findViewById(getResources().getIdentifier("image",
				"id", getPackageName()));
		
		// Only the guest, login and register controls get listeners here.
		getLogin_other = (Button)findViewById(getResources().getIdentifier("Login_other", "id",
				getPackageName()));		
		getLogin_other.setOnClickListener(Login_otherClickListener);

		getLoginBtn = (TextView)findViewById(getResources().getIdentifier("LoginBtn", "id",
				getPackageName()));
		getLoginBtn.setOnClickListener(getLoginBtnClickListener);
		
		getRegBtn  = (TextView)findViewById(getResources().getIdentifier("RegBtn", "id",
				getPackageName()));
		getRegBtn.setOnClickListener(getRegBtnClickListener);
		
		// runs off the UI thread because it may end this screen before the user does anything,
		// depending on the stored ticket.
		new Thread(runnable).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Cleared before the switch so that a cancelled guest sign-in lets the user tap again.
		turistSignActionProcessing = false;
		switch (resultCode) {
		case RESULT_OK:
			// 当Activity返回时，把返回数据返回给来自的Activity
			setResult(RESULT_OK, data);		
			finish();
			break;
		// Any other code, such as RESULT_CANCELED from a child's back press, leaves this chooser
		// open.
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");

			Log.i(TAG, "请求结果:" + val);
		}
	};	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("GameMainActivity 按下了back键   onBackPressed()");		
		// An empty Intent is paired with RESULT_CANCELED.
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);		
		finish();
	}
	
	/**获取facebook授权成功后 验证token是否有效
	 */	
	Runnable runnablefacebook = new Runnable() {
		// Sends a GET to the Facebook Graph "me" endpoint with validtoken; if the reply parses and
		// has "id" and "name" it reports "成功！", and if parsing fails it reports the exception
		// message.
		public void run() {

			if (Utils.isNetworkConnected(getApplicationContext())) {	
				
			Message msg = new Message();
			Bundle data = new Bundle();

			String url = "https://graph.facebook.com/v2.0/me?access_token="+validtoken;

			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			try {

				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				try {
					// 用于解析Json数据的类
					JSONObject jsonObj = new JSONObject(strResult);

					Log.i(TAG, "id:" + jsonObj.getString("id"));
					Log.i(TAG, "name:" + jsonObj.getString("name"));

					data.putString("value", "成功！");

				} catch (Exception ex) {
					data.putString("value", ex.getMessage().toString());
				}

			} catch (Exception e) {

				// An HTTP failure is only printed, and the message below is still sent with an
				// empty Bundle, so the handler logs null.
				e.printStackTrace();
			}

			msg.setData(data);
			handler.sendMessage(msg);
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};	

	/**获取app初始化信息
	 */	
	Runnable runnable = new Runnable() {
		public void run() {

			if (Utils.isNetworkConnected(getApplicationContext())) {
				// Same key that LoginActivity writes after a sign-in, so an earlier login makes
				// this screen return immediately.
				String ticket = Utils.takeTicket(getApplicationContext(),"ticket");
				
				// A null or empty ticket means no earlier session, so initialisation goes on.
				if(ticket != null && !"".equalsIgnoreCase(ticket)) {
					Intent intent = new Intent();		
					intent.putExtra("ticket", ticket);
					setResult(RESULT_OK, intent);
					finish();
				} else {	
				Message msg = new Message();
				Bundle data = new Bundle();
					
				Log.i(TAG, "a:" +Utils.initCache);
					
				// An empty or null cache shows the "sdk_initial_error" message and sends nothing
				// to the handler.
				if(Utils.initCache!= null && !"".equalsIgnoreCase(Utils.initCache)) {
					try {
						// 用于解析Json数据的类
						JSONObject jsonObj = new JSONObject(Utils.initCache);
						
						// getString throws JSONException if the key is absent, which skips the
						// image thread and reports the exception message.
						image_url  = jsonObj.getString("sdkBackgroundBig");
						
						new Thread(){
						
							public void run(){
								// Minimum priority so the image download does not compete with the
								// rest of the screen.
								Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
								ImageLoader imgLoader = new ImageLoader(getApplicationContext());
								
								// The "loader" argument is a layout id found by the name "image",
								// or 0 if there is none.
								int loader = getResources().getIdentifier("image", "layout", getPackageName());
				
								imgLoader.DisplayImage(image_url, loader, image);
					
								Log.i(TAG, "sdkBackgroundBig:" + image_url);
							}
						}.start();						

						// The success text also logs the Facebook app id currently held in Utils.
						data.putString("value", "成功！" + "facebookAppId:" +Utils.FacebookAppID);

					} catch (JSONException ex) {
						data.putString("value", ex.getMessage().toString());
					}
					
					msg.setData(data);
					handler.sendMessage(msg);	
				} else {										
	                Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"sdk_initial_error"));
					
				}
			  }
			} else {				
				// Without a network, only a message is shown; the buttons check connectivity again
				// on each tap.
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};
}
