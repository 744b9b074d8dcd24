/*
 * Shows the server's account-binding page in a full-screen WebView and reports the outcome to the
 * calling activity through setResult. onCreate sets up the WebView and a JavaScript bridge, then
 * posts a runnable that runs once on the UI thread. The runnable reads the stored client id, token
 * and ticket. If no ticket is stored it cancels at once; otherwise it loads the bind page with all
 * three in the query. The page ends the flow through the bridge, and the handler only logs a
 * status string.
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

import org.json.JSONException;

/**
 * 绑定页面
 *
 */
public class BindActivity extends Activity {
	private WebView mWebView;
	private String TAG = "http";

	/**
	 * The no-argument constructor binds this handler to the looper of the thread creating the
	 * activity, which is the main thread. A message without a "value" entry is logged as null.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i(TAG, "请求结果:" + val);
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Utils.isNetworkConnected(getApplicationContext())) {
				Message msg = new Message();
				Bundle data = new Bundle();

				Log.i(TAG, "Token present:" + (Utils.takeTicket(getApplicationContext(), "Token") != null));
				String clientId = Utils.takeTicket(getApplicationContext(), "clientId");
				String ticket = Utils.takeTicket(getApplicationContext(), "ticket");
				// A null or empty ticket means no prior login, so the caller gets RESULT_CANCELED.
				// The extras hold the literal strings "Token" and "clientID", not real values. The
				// message below is still sent, with an empty bundle.
				if (ticket == null || "".equalsIgnoreCase(ticket)) {
					Utils.showMessage(handler, getApplicationContext(), GameResource
							.getStringResourceByName(BindActivity.this.getApplicationContext(), "login_at_first"));

					Intent intent = new Intent();
					intent.putExtra("Token", "Token");
					intent.putExtra("clientID", "clientID");
					setResult(RESULT_CANCELED, intent);
					finish();
				} else {
					// Example: clientId c1, token t1 and ticket k1 give baseURL +
					// "/SDK/bindPage.do?clientID=c1&token=t1&ticket=k1", with each value
					// concatenated as it is.
					String requstUrl = Utils.baseURL + "/SDK/bindPage.do?" + "clientID=" + clientId + "&" + "token="
							+ Utils.takeTicket(getApplicationContext(), "Token") + "&" + "ticket=" + ticket;
					try {
						mWebView.getSettings().setUseWideViewPort(true);
						mWebView.setInitialScale(50);
						mWebView.loadUrl(requstUrl);
						// the query carries the token and ticket, so only the page is logged
						Log.i(TAG, Utils.baseURL + "/SDK/bindPage.do");
						try {

							data.putString("value", "成功！");
						} catch (Exception e) {
							data.putString("value", e.getMessage().toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				// 提示网络异常
				Utils.showMessage(handler, getApplicationContext(),
						GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(
				GameResource.getIdByName(this.getApplication(), "layout", "nuts_reg"));
		mWebView = (WebView) findViewById(getResources().getIdentifier("RegWebView", "id", getPackageName()));
		android.webkit.WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Page scripts reach this object as window.moblie. callBind is the only method marked
		// @JavascriptInterface, so it is the only one they can call.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "moblie");
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {// 页面加载进度条
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				view.requestFocus();
			}

		});
		mWebView.post(runnable);// run()方法执行
	}

	/**
	 * 监听Back按钮
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			return Utils.loadPage(view, url); // 后台的页面用当前WebView加载，其他网站用浏览器打开
		}
	}

	/**
	 * callBind runs on a WebView background thread, not the main thread. It replies RESULT_OK with
	 * an empty intent, so the caller gets no extras on success.
	 */
	final class JavaScriptInterface {
		@JavascriptInterface
		public void callBind() throws JSONException {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			Utils.showMessage(handler, getApplicationContext(),
					GameResource.getStringResourceByName(BindActivity.this.getApplicationContext(), "bind_success"));
			finish();
		}

	}

}
