/*
 * Hosts a full-screen WebView payment page and links its JavaScript to three payment paths: PayPal
 * checkout, the SMS composer and Google Play in-app billing. onCreate reads ticket, servercode and
 * gameext from the launching intent and sets up billing. It then starts a background thread that,
 * when a network is present and a ticket exists, starts the PayPal service and loads the pay page
 * with the stored client ID and token. PayPal results return through onActivityResult with request
 * code 0, which notifies the server and then shows the result page; other request codes go to the
 * shared billing helper. The billing listeners share purchase state through the static
 * localProductId and queryProcessing fields.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.lansavel.gamesdk.google.IabHelper;
import com.lansavel.gamesdk.google.IabResult;
import com.lansavel.gamesdk.google.Inventory;
import com.lansavel.gamesdk.google.Purchase;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {


    /**
     * SKU of the Google purchase in progress, written by callGoogleIap and read by both billing
     * listeners; being static, it holds one product at a time.
     */
    private static String localProductId = "";
    /**
     * Set true when an inventory query starts, and cleared by the inventory listener when an owned
     * unit of the product is sent to be consumed.
     */
    public static boolean queryProcessing = false;
    private String TAG = "PayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout and view are looked up by name at runtime, so the host app must ship a layout
        // named nuts_paypage that contains a view with id webView.
        setContentView(GameResource.getIdByName(getApplication(),"layout", "nuts_paypage"));
        mWebView = (WebView) findViewById(getResources().getIdentifier("webView", "id",
                getPackageName()));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script reaches JavaScriptInterface through the global object named "moblie",
        // spelled exactly like this.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "moblie");
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Keeps focus on the WebView as each page loads.
                view.requestFocus();
            }
        });
        // These extras go into the pay page query string as they are; a missing servercode or
        // gameext is appended as the text "null".
        ticket=getIntent().getStringExtra("ticket");
        servercode=getIntent().getStringExtra("servercode");
        gameext=getIntent().getStringExtra("gameext");

        //1)initialize IabHelper
        LansavelUtil.initGoogleIapPurchase(thisActivity);
        // The page is prepared off the UI thread; the handler only receives a status string for
        // logging.
        new Thread(runnable).start();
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
                Log.i(TAG, "clientID:"+ Utils.takeTicket(getApplicationContext(), "clientId"));
                // Without a ticket, the login_at_first message is shown and the activity finishes
                // with RESULT_CANCELED, so the pay page is never loaded.
                if(ticket==null||"".equalsIgnoreCase(ticket)){
                    Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "login_at_first"));
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }else {
                    //Start paypal service
                    final PayPalConfiguration config = new PayPalConfiguration()
                            .environment("live")
                            .clientId("YOUR_PAYPAL_CLIENT_ID");
                    // The PayPal service is started with this configuration before callPaypal can
                    // launch PaymentActivity.
                    Intent intent = new Intent(thisActivity, PayPalService.class);
                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    startService(intent);
                    // Example: ticket T1, servercode S2 and gameext E3 give baseURL +
                    // /SDK/payPage.do?clientID=<stored id>&token=<stored
                    // token>&ticket=T1&servercode=S2&gameext=E3, with values appended unencoded.
                    String url = Utils.baseURL + "/SDK/payPage.do?clientID="+ Utils.takeTicket(getApplicationContext(), "clientId")+"&token="+Utils.takeTicket(getApplicationContext(), "Token")+"&ticket="+ticket+"&servercode="+servercode+"&gameext="+gameext;

                    try {
                        mWebView.getSettings().setUseWideViewPort(true);
                        // Scale 100 shows the page at full size with wide viewport on; RegActivity
                        // uses 50.
                        mWebView.setInitialScale(100);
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
                }
            }else {    //网络连接未初始化
                // Offline, only the no_networking message is shown and the WebView stays empty.
                Utils.showMessage(handler, getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
            }
        };
    };

    private WebView mWebView;
    private String ticket;
    private String servercode;
    private String gameext;

    /**
     * Every link navigation in the page goes to Utils.loadPage; per the WebViewClient contract, a
     * true result means the WebView does not load the URL itself.
     */
    public class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return Utils.loadPage(view, url);
        }
    }

    /**
     * The platform runs these methods on a WebView background thread, not the UI thread, when page
     * script calls them through "moblie".
     */
    final class JavaScriptInterface {

        @JavascriptInterface
        public void callPay(String sender) throws JSONException, UnsupportedEncodingException {
            String strResult = sender;
            // An empty string is only logged; a null sender throws here.
            if (!sender.equals("")) {
                String strClientID = Utils.takeTicket(getApplicationContext(), "clientId");
                strResult = Utils.decryptBASE64(strResult);
                // 进行url解码
                strResult = URLDecoder.decode(strResult, "utf-8");
                System.out.println("前台传来的值：" + strResult);
                JSONObject jsonObj = new JSONObject(strResult);
                Intent intent = new Intent();
                // The intent targets the class named by Utils.PAYACTIVITY_PATH and carries the
                // parsed order fields plus the stored clientID and Token.
                intent.setClassName(getApplication(), Utils.PAYACTIVITY_PATH);
                intent.putExtra("account", jsonObj.getString("account"));
                intent.putExtra("actor", jsonObj.getString("actor"));
                intent.putExtra("gameCode", jsonObj.getString("gameCode"));
                intent.putExtra("gameCoin", jsonObj.getString("gameCoin"));
                intent.putExtra("nutsValue", jsonObj.getString("nutsValue"));
                intent.putExtra("serverId", jsonObj.getString("serverId"));
                intent.putExtra("tradeValue", jsonObj.getString("tradeValue"));
                intent.putExtra("transactionId", jsonObj.getString("transactionId"));
                intent.putExtra("clientID", strClientID);
                intent.putExtra("Token", Utils.takeTicket(getApplicationContext(), "Token"));
            } else {
                //键值为空
                System.out.println("前台传来的值：" + sender);
            }
        }


        @JavascriptInterface
        public void callPaypal(String transactionId, double tradeValue, String transactionContent,String purchaseName) {
            // transactionContent fills the currency-code slot of both PayPal constructors, and new
            // BigDecimal(double) keeps the double's exact binary value, e.g. 0.1 becomes
            // 0.1000000000000000055511151231257827021181583404541015625.
            PayPalPayment payment = new PayPalPayment(new BigDecimal(tradeValue), transactionContent, purchaseName, PayPalPayment.PAYMENT_INTENT_SALE);
            Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
            PayPalItem[] items = {
                    new PayPalItem(purchaseName, 1, new BigDecimal(tradeValue), transactionContent, "" + transactionId)
            };
            payment.items(items);
            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
            startActivityForResult(intent, 0);

        }

        @JavascriptInterface
        public void callSMS(String smsNumber,String smsBody){
            Uri smsToUri = Uri.parse("smsto:" + smsNumber);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", smsBody);
            startActivity(intent);
        }

		@JavascriptInterface
		public void callGoogleIap(String transactionId, String googleProductId) {
			queryProcessing = true;
			// NOTE initiate purchase with googleProductId
			// 1）首先去调用queryinventory 获取商品信息
			localProductId = googleProductId;
			Utils.mHelper.queryInventoryAsync(false, mGotInventoryListener);
            String transID = transactionId + "";
			while (true) {
				if (queryProcessing)
					break;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Utils.mHelper.launchPurchaseFlow(thisActivity, googleProductId,
					10001, mPurchaseFinishedListener, transID);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("PayPage"+"  "+"按下了back键   onBackPressed()");
        Intent intent = new Intent();
        intent.putExtra(
                "Token",
                Utils.takeTicket(
                        getApplicationContext(), "Token"));
        intent.putExtra("clientID",Utils.takeTicket(
                getApplicationContext(), "clientId"));
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
    /**
     * Set true by the notify thread when the server answers "1"; the delayed task polls it before
     * showing the result page.
     */
    private boolean notifyFinished = false;
    /**
     * Lets the anonymous Runnables and listeners refer to the activity, where this would mean the
     * inner object.
     */
    private PayActivity thisActivity = this;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "PayActivity onActivityResult("+requestCode+","+resultCode+","+data);
        // Request code 0 comes from callPaypal; any other code, including 10001 from billing, goes
        // to the helper.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The PayPal SDK returns the confirmation under EXTRA_RESULT_CONFIRMATION, and
                    // it is read only for RESULT_OK.
                    PaymentConfirmation confirm =
                            data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                    if (confirm != null) {
                        try {

                            Log.i("paymentExample", confirm.toJSONObject().toString(4));
                            String paymentString = confirm.toJSONObject().toString();
                            Log.i("paymentString", paymentString);
                            try {
                                // The whole confirmation JSON is URL-encoded into a single
                                // paymentString parameter of the notify endpoint.
                                final String sourceUrl = Utils.baseURL+"/Pay/Notify/paypalinsdk.do"+"?paymentString="+URLEncoder.encode(paymentString,"utf-8");
                                new Thread(new Runnable() { //新开线程去请求服务器端，通知nutspower更新交易
                                    @Override
                                    public void run() {
                                        String notifyToNutspower = Utils.readUrl(sourceUrl).trim();
                                        // Only a reply of "1" after trimming, in any case, counts
                                        // as confirmed; any other reply leaves the flag false.
                                        notifyFinished = "1".equalsIgnoreCase(notifyToNutspower);
                                        Log.i("notifyToNutspower", notifyToNutspower);
                                    }
                                }).start();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // This Handler is bound to the main thread, since onActivityResult
                            // runs there; 100 ms later the task polls notifyFinished every 50 ms
                            // and then loads paymentshow.do into the WebView.
                            new Handler().postDelayed(new Runnable() { //使用延迟任务，在notifyFinished异步更新完成后，再去刷新支付结果页面
                                //注意，这里直接执行where的代码即可
                                @Override
                                public void run() {
                                    while (!notifyFinished){
                                        try{

                                            Thread.sleep(50);
                                            Log.i("notifyFinished","sleeping 100ms");
                                        }catch (InterruptedException e){
                                            e.printStackTrace();
                                        }

                                    }
                                    String paymentshowurl = Utils.baseURL + "/Pay/SDK/paymentshow.do";
                                    mWebView.loadUrl(paymentshowurl);
                                }
                            }, 100);
                            notifyFinished = false;
                        } catch (JSONException e) {
                            Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                        }
                    }
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i("paymentExample", "The user canceled.");
                }
                else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                    Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                }
                break;


            default: {
                Log.d(TAG, "Google IAP onActivityResult("+requestCode+","+resultCode+","+data);

                // If the helper has been released, the result is dropped without calling super.
                if (Utils.mHelper == null) return;

                // Pass on the activity result to the helper for handling
                if (!Utils.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }

                break;
            }
        }
    }

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// After a successful query, an owned purchase for localProductId is sent to be consumed
		// and queryProcessing is cleared. A failure, or owning no unit, leaves queryProcessing
		// unchanged.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (Utils.mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Check for gas delivery -- if we own gas, we should fill up the
			// tank immediately
			Purchase gasPurchase = inventory.getPurchase(localProductId);
			if (gasPurchase != null) {//需要先消耗掉 
				Log.d(TAG, "We have gas. Consuming it.");
				Utils.mHelper.consumeAsync(
						inventory.getPurchase(localProductId),
						Utils.mConsumeFinishedListener);
				queryProcessing = false;
				return;
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On success for the SKU in localProductId, the purchase is consumed and passed to
		// notifyGoogleIapPurchaseToLansavel; purchases for other SKUs and failures are only
		// logged.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase json : "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (Utils.mHelper == null)
				return;

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// purchase is read only after the failure check, because a failed result may carry no
			// purchase.
			if (purchase.getSku().equals(localProductId)) {
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				Utils.mHelper.consumeAsync(purchase, Utils.mConsumeFinishedListener);
                LansavelUtil.notifyGoogleIapPurchaseToLansavel(purchase);
			}
		}
	};

}
