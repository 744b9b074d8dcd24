/*
 * Shows a full-screen WebView sign-up page and returns a ticket to the caller once page script
 * reports a sign-up or sign-in. onCreate sets up the WebView and posts runnable to it; runnable
 * loads signupPage.do with the stored client ID and token when a network is present. Page script
 * calls callSignup or callSignin on the "moblie" object with a Base64, URL-encoded JSON payload.
 * Both methods store its ticket and finish with RESULT_OK, carrying the ticket as an extra.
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

public class RegActivity extends Activity {
    private String TAG = "http";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout nuts_reg and view id RegWebView are resolved by name at runtime, so both must
        // exist in the host app's resources.
        setContentView(GameResource.getIdByName(getApplication(),"layout", "nuts_reg"));
        mWebView = (WebView) findViewById(getResources().getIdentifier("RegWebView", "id",
                getPackageName()));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "moblie");
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                view.requestFocus();
            }
        });
        // Posting to the view queues the load on the UI thread's message queue, so it runs after
        // onCreate returns.
        mWebView.post(runnable);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String value = b.getString("value");
            Log.i(TAG, "请求结果:" + value);
        };
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // //尝试连接网络
            if (Utils.isNetworkConnected(getApplicationContext()) == true) {
                Message m = new Message();
                Bundle b = new Bundle();
                String strClientID = Utils.takeTicket(getApplicationContext(),
                        "clientId");
                // Example: stored clientId C and Token K give baseURL +
                // /SDK/signupPage.do?clientID=C&token=K, with values appended unencoded.
                String url = Utils.baseURL + "/SDK/signupPage.do?clientID="
                        + strClientID + "&token="
                        + Utils.takeTicket(getApplicationContext(), "Token");
                try {
                    mWebView.getSettings().setUseWideViewPort(true);
                    // Scale 50 starts the page at half size, where PayActivity uses 100.
                    mWebView.setInitialScale(50);
                    mWebView.loadUrl(url);
                    try {
                        b.putString("value", "成功！");
                    } catch (Exception e) {
                        b.putString("value", e.getMessage().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                m.setData(b);
                handler.sendMessage(m);
            } else { // 网络连接未初始化
                // Offline, only the no_networking message is shown and nothing is loaded.
                Utils.showMessage(handler, getApplicationContext(),
                        GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
            }
        };
    };

    private WebView mWebView;

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return Utils.loadPage(view, url);
        }
    }

    final class JavaScriptInterface {

        @JavascriptInterface
        public void callSignup(String sender) throws JSONException,
                UnsupportedEncodingException {
            String strResult = sender;
            // An empty payload is only logged and the activity stays open; a null sender throws
            // here.
            if (!sender.equals("")) {
                // 进行解码
                strResult = Utils.decryptBASE64(strResult);
                // 进行url解码
                strResult = URLDecoder.decode(strResult, "utf-8");
                // 键值不为空，开始解析
                System.out.println("前台传来的值：" + strResult);
                JSONObject jsonObj = new JSONObject(strResult);
                Intent intent = new Intent();

                intent.putExtra("ticket", jsonObj.getString("ticket"));
                Utils.storageTicket(RegActivity.this.getApplicationContext(),
                        "ticket", jsonObj.getString("ticket"));
                RegActivity.this.setResult(Activity.RESULT_OK, intent);
                RegActivity.this.finish();

            } else {
                System.out.println("前台传来的值：" + sender);

            }
        }

        @JavascriptInterface
        public void callSignin(String sender) throws JSONException {
            if (!sender.equals("")) {
                String strResult = sender;
                try {
                    // 进行解码
                    strResult = Utils.decryptBASE64(strResult);
                    // 进行url解码
                    strResult = URLDecoder.decode(strResult, "utf-8");
                    // 键值不为空，开始解析
                    System.out.println("前台传来的值：" + strResult);
                    JSONObject jsonObj = new JSONObject(strResult);
                    Intent intent = new Intent();

                    intent.putExtra("ticket", jsonObj.getString("ticket"));
                    Utils.storageTicket(RegActivity.this.getApplicationContext(),
                            "ticket", jsonObj.getString("ticket"));
                    RegActivity.this.setResult(Activity.RESULT_OK, intent);
                    RegActivity.this.finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                System.out.println("前台传来的值：" + sender);

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("MainActivity" + "  " + "按下了back键   onBackPressed()");
    }
}
