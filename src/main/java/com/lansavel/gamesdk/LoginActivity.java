/*
 * Hosts a full-screen WebView that loads the server's sign-in page and gets its result back
 * through a JavaScript bridge. onCreate enables JavaScript, exposes JavaScriptInterface to the
 * page, sends link clicks through Utils.loadPage, and posts runnable to the WebView so the URL is
 * built and loaded on the UI thread. The page calls callSignup or callSignin with an encoded JSON
 * string; both store its ticket under "ticket" and finish with RESULT_OK, and GameMainActivity
 * then forwards that result.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private WebView mWebView;
	private String TAG = "http";
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(GameResource.getIdByName(getApplication(),"layout", "nuts_login"));

		mWebView = (WebView)findViewById(getResources().getIdentifier("webView","id", getPackageName()));
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
						
		// The page reaches callSignup and callSignin through a JavaScript object with the name
		// "moblie".
		mWebView.addJavascriptInterface(new JavaScriptInterface(),"moblie");
		
		mWebView.setWebViewClient(new HelloWebViewClient());	
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				view.requestFocus();
			}
		});		
		// Posting puts the load on the UI thread, which WebView calls require, after onCreate has
		// finished.
		mWebView.post(runnable);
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
	
	Runnable runnable = new Runnable() {
		public void run() {

			if (Utils.isNetworkConnected(getApplicationContext())) {	
				
			Message msg = new Message();
			Bundle data = new Bundle();
			
			String currentClientID = Utils.takeTicket(getApplicationContext(),"clientId");
			
			// clientId and Token come from storage; a missing value is joined into the string as
			// the text null.
			String loginUrl = Utils.baseURL+"/SDK/signinPage.do?clientID="+currentClientID+"&token="+Utils.takeTicket(getApplicationContext(),"Token");
						
			try {
				
				mWebView.getSettings().setUseWideViewPort(true);
				// Wide viewport together with 50 percent initial scale makes the page start zoomed
				// out.
				mWebView.setInitialScale(50);
				mWebView.loadUrl(loginUrl);

				try {					
					// loadUrl only queues the request, so "成功！" means the load was started, not
					// that the page arrived.
					data.putString("value", "成功！");

				} catch (Exception ex) {
					data.putString("value", ex.getMessage().toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			msg.setData(data);
			handler.sendMessage(msg);
			} else {				
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(),"no_networking"));				
			}
		}
	};	
	
	/**
	 *  在当前 WebView 中打开链接
	 */
	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Utils.loadPage's return value decides whether the WebView skips its own handling of
			// the URL.
			return Utils.loadPage(view, url);
		}
	}
	
	/**
	 *  js交互类
	 */
	final class JavaScriptInterface {
		//js call java 传递 参数 String value 
		@JavascriptInterface
		public void callSignup(String value) throws JSONException,UnsupportedEncodingException {
			// Input is passed through Utils.decryptBASE64 and then URL-decoded as UTF-8 before
			// being parsed as JSON.
			String strResult = value;
			if (!value.equals("")) {
				strResult = URLDecoder.decode(Utils.decryptBASE64(strResult),"utf-8");
				JSONObject jsonObj = new JSONObject(strResult);
				
				Intent intent = new Intent();		
				// If any of these six keys is missing, getString throws JSONException out of the
				// bridge call before setResult, so the activity stays open.
				intent.putExtra("id", jsonObj.getString("id"));
				intent.putExtra("userid", jsonObj.getString("userid"));				
				intent.putExtra("ticket", jsonObj.getString("ticket"));
				intent.putExtra("expire", jsonObj.getString("expire"));
				intent.putExtra("expireString", jsonObj.getString("expireString"));
				intent.putExtra("ptimeString", jsonObj.getString("ptimeString"));
				// Token is copied from local storage, not from the page's JSON.
				intent.putExtra("Token", Utils.takeTicket(getApplicationContext(),"Token"));
				
				// Saving the ticket makes the next GameMainActivity launch return it without
				// showing the chooser.
				Utils.storageTicket(getApplicationContext(),"ticket",jsonObj.getString("ticket"));
				
				setResult(RESULT_OK, intent);	
				finish();
			} else {
				System.out.println("前台传来的值：" + value);
			}
		}
		// 传递参数 String value 
		@JavascriptInterface
		public void callSignin(String value) throws JSONException {
            // Sign-in needs only "ticket" from the decoded JSON; an encoding failure is printed
            // and leaves the activity open.
            if (!value.equals("")) {
            	String strResult = value;
				try {
					strResult = URLDecoder.decode(Utils.decryptBASE64(strResult),"utf-8");

				JSONObject jsonObj = new JSONObject(strResult);
				Intent intent = new Intent();
				intent.putExtra("ticket", jsonObj.getString("ticket"));
                Utils.storageTicket(getApplicationContext(),"ticket",jsonObj.getString("ticket"));
				setResult(RESULT_OK, intent);	
				finish();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            } else {
				System.out.println("前台传来的值：" + value);
			}
		}
	}
	 /**
	  * No result is set here, so the caller receives the default RESULT_CANCELED and
	  * GameMainActivity stays on its chooser.
	  */
	 @Override
	        public void onBackPressed() {
	            super.onBackPressed();
                System.out.println("按下了back键   onBackPressed()");	            
	        }
}
