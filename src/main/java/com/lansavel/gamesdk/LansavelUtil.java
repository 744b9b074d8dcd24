/*
 * Static entry points a game calls into the SDK. init records the client id and key, then on a
 * background thread fetches and caches a server reply whose JSON supplies the access token and
 * Facebook app id. backendSignin and backendSignup build query URLs from that stored client id and
 * token, and block until a ticket or status comes back. The show, purchase and logout methods
 * launch SDK activities with startActivityForResult, so results reach the calling activity's
 * onActivityResult under each method's request code. State is shared through static fields here
 * and in Utils, so init must run before any method that reads sourceActivity or the stored token.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.lansavel.gamesdk.google.IabHelper;
import com.lansavel.gamesdk.google.IabResult;
import com.lansavel.gamesdk.google.Purchase;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member shown is static and no lifecycle method is overridden, so the class serves as a
 * holder of static calls rather than a screen that is launched.
 */
public class LansavelUtil extends Activity {

    private static String TAG = "LansavelUtil";
    /**
     * Set only by init; purchaseGoogleIapByLansavel, showRecharge and showCustomService read
     * stored values through it, so calling them before init throws a NullPointerException, which
     * only purchaseGoogleIapByLansavel catches.
     */
    private static Activity sourceActivity;
    /**
     * Looked up on the init thread by the resource name "image"; it is null when the activity has
     * no view with that id.
     */
    public static ImageView backgroundImage;
    public static String image_url;
    private static String secretKey;

    /**
     * Returns true whenever no exception escapes, even offline, in which case nothing is fetched
     * and the token stays unset; the request runs on a new thread, so the method returns before
     * the token is stored.
     */
    public static boolean init(Activity basectivity, final String clientId, final String key) {
        Utils.storageTicket(basectivity.getApplicationContext(), "clientId", clientId);
        secretKey = key;
        sourceActivity = basectivity;
        if (Utils.isNetworkConnected(sourceActivity.getApplicationContext()) == true) {
            new Thread() {
                public void run() {
                    final String clientID = Utils.takeTicket(sourceActivity.getApplicationContext(), "clientId");
                    backgroundImage = (ImageView) sourceActivity.findViewById(sourceActivity.getResources().getIdentifier("image", "id", sourceActivity.getPackageName()));
                    long time = System.currentTimeMillis();
                    if ((clientID != null) && (secretKey != null)) {
                        // The mac hashes client id, millisecond time and key concatenated without
                        // separators, e.g. client "c1", time 1000 and key "k" hash the text
                        // "c11000k"; the same time value is sent in clear in the query.
                        String MD5 = Utils.getMD5(clientID + time + secretKey);
                        Log.i(TAG, "MD5:" + MD5);
                        String oauth_url = Utils.baseURL + "/SDK/init.do?clientID=" + clientID + "&time=" + time + "&mac=" + MD5;
                        Log.i(TAG, " url:" + oauth_url);
                        Log.i(TAG, "clientID:" + clientID);
                        // initCache is process-wide: once a reply has been decoded, later init
                        // calls skip the request and reuse it, while a failed request leaves it
                        // null so the next init tries again.
                        if (Utils.initCache == null) {
                            try {
                                HttpGet oauthRequest = new HttpGet(oauth_url);
                                HttpClient oauthClient = new DefaultHttpClient();
                                HttpResponse oauthResponse = oauthClient.execute(oauthRequest);
                                // The body is BASE64-decoded first, then URL-decoded as UTF-8, to
                                // yield the JSON text.
                                Utils.initCache = URLDecoder.decode(Utils.decryptBASE64(EntityUtils.toString(oauthResponse.getEntity())), "utf-8");
                            } catch (Exception e) {
                                Log.i(TAG, "GET request");
                                e.printStackTrace();
                            }
                        }
                        Log.i(TAG, "a:" + Utils.initCache);

                        // getString throws JSONException when a key is missing; because the token
                        // is stored first, a reply with accessToken but no facebookAppId still
                        // stores the token before the exception is swallowed.
                        if ((Utils.initCache != null) && !"".equalsIgnoreCase(Utils.initCache)) {
                            try {
                                JSONObject jsonObj = new JSONObject(Utils.initCache);
                                Utils.storageTicket(sourceActivity.getApplicationContext(), "Token", jsonObj.getString("accessToken"));
                                Utils.FacebookAppID = jsonObj.getString("facebookAppId");
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            }.start();
        }
        return true;
    }

    // notify purchase to Lansavel server
    public static void notifyGoogleIapPurchaseToLansavel(Purchase purchase) {
        // Do server notify on background
        //encode purchase json
        JSONObject googlePurchase = new JSONObject();
        try {
            googlePurchase.put("mSignature", purchase.getSignature());
            googlePurchase.put("mDeveloperPayload", purchase.getDeveloperPayload());
            googlePurchase.put("mPurchaseState", purchase.getPurchaseState());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The JSON carries only signature, developer payload and purchase state; it and the
        // purchase's original JSON are each BASE64-encoded into their own query parameter.
        String paymentString = googlePurchase.toString();
        final String sourceUrl = Utils.baseURL + "/Pay/Notify/googleiap.do?paymentString=" + Utils.encryptBASE64(paymentString) + "&payload=" + Utils.encryptBASE64(purchase.getOriginalJson());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a trimmed body of exactly "1" counts as acknowledged, and the outcome is
                // only logged, never returned to the caller.
                String notifyToNutspower = Utils.readUrl(sourceUrl).trim();
                boolean notifyFinished = "1".equalsIgnoreCase(notifyToNutspower);
                Log.i("notifyToNutspower url", sourceUrl);
                Log.i("notifyToNutspower result", notifyToNutspower);
                Log.i("notifyToNutspower result boolean ", "" + notifyFinished);

            }
        }).start();
    }

    /**
     * Requires Utils.base64EncodedPublicKey to be set first, as initGoogleIapLocal does; setup
     * runs asynchronously and its listener only logs, so the caller learns nothing of success or
     * failure.
     */
    public static void initGoogleIapPurchase(Activity basectivity) {
        Utils.basectivity = basectivity;
        try {
            Utils.mHelper = new IabHelper(Utils.basectivity, Utils.base64EncodedPublicKey);
            Utils.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                    } else {
                        // The listener runs later, so the static helper may have been set to null
                        // in between; this returns early in that case.
                        if (Utils.mHelper == null) {
                            return;
                        }
                        Log.e(TAG, "Setup successful. Querying inventory.");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the key only; no billing helper is created, unlike initGoogleIapLocal.
     */
    public static void initGoogleIapWeb(String base64EncodedPublicKey) {
        Utils.base64EncodedPublicKey = base64EncodedPublicKey;
    }

    public static void initGoogleIapLocal(Activity basectivity, String base64EncodedPublicKey) {
        Utils.base64EncodedPublicKey = base64EncodedPublicKey;
        initGoogleIapPurchase(basectivity);
    }


    public static void purchaseGoogleIapLocal(Activity basectivity, String productId, String payLoad) {
        try {
            // Does nothing when offline or when no public key is set; "".equalsIgnoreCase(null)
            // returns false, so a null key reaches the later null test instead of throwing.
            if (Utils.isNetworkConnected(basectivity.getApplicationContext()) == true && !("".equalsIgnoreCase(Utils.base64EncodedPublicKey)) && Utils.base64EncodedPublicKey != null) {
                Intent intent = new Intent();
                Log.e(TAG, "purchaseGoogleIapLocal productId = " + productId);
                intent.putExtra("productId", productId);
                intent.putExtra("payLoad", payLoad);
                intent.setClassName(basectivity.getApplication(), Utils.GOOGLEIAPACTIVITY_PATH);
                // The purchase result reaches the caller's onActivityResult under request code
                // 2136, the same code purchaseGoogleIapByLansavel uses.
                basectivity.startActivityForResult(intent, 2136);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void purchaseGoogleIapByLansavel(Activity basectivity, String serverCode, String productId) {
        try {
            Intent intent = new Intent();
            // Reads through sourceActivity, so without init the NullPointerException is caught
            // below and no purchase screen opens.
            final String clientID = Utils.takeTicket(sourceActivity.getApplicationContext(), "clientId");

            String ticket = Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket");
            // The payload joins a fixed prefix, client id, server code, product id and stored
            // ticket with underscores, e.g. c1, s2, p3 and t4 give
            // GoogleIapByLansavel_c1_s2_p3_t4; a missing value appears as the text null.
            String payLoad = "GoogleIapByLansavel_" + clientID + "_" + serverCode + "_" + productId + "_" + ticket;
            Log.e(TAG, "purchaseGoogleIapLocal productId = " + productId);
            intent.putExtra("productId", productId);
            intent.putExtra("payLoad", payLoad);
            intent.setClassName(basectivity.getApplication(), Utils.GOOGLEIAPACTIVITY_PATH);
            basectivity.startActivityForResult(intent, 2136);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLogin(Activity basectivity) {
        Intent intent = new Intent();
        intent.setClassName(basectivity.getApplication(), Utils.GAMEMAINACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2131);
    }

    /**
     * These fields pass a request from the sign-in and sign-up callers to the worker in
     * backendService; they are static and unsynchronised, so only one backend call may run at a
     * time, and temp_ticket is volatile so the polling loop sees the worker's write.
     */
    private static volatile String temp_ticket;
    private static String temp_account;
    private static String temp_passwd;
    private static String temp_action;


    /**
     * Only the SHA-1 of the password is sent, in the "second" parameter, and only the account is
     * URI-encoded; the caller's thread blocks until the reply arrives or the worker ends.
     */
    public static String backendSignin(Activity basectivity, String account, String passwd) {
        Utils.basectivity = basectivity;
        temp_account = account;
        temp_passwd = Utils.getSHA1(passwd);
        temp_action = Utils.baseURL + "/SDK/backendSignin.do?clientID=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId") + "&token=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token") + "&account=" + Uri.encode(temp_account) + "&second=" + temp_passwd;
        return backendService();
    }

    /**
     * Same flow as backendSignin against the sign-up page; the result is a ticket, a non-"1"
     * status, the raw body, or an empty string.
     */
    public static String backendSignup(Activity basectivity, String account, String passwd) {
        Utils.basectivity = basectivity;
        temp_account = account;
        temp_passwd = Utils.getSHA1(passwd);
        temp_action = Utils.baseURL + "/SDK/backendSignup.do?clientID=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(), "clientId") + "&token=" + Utils.takeTicket(Utils.basectivity.getApplicationContext(), "Token") + "&account=" + Uri.encode(temp_account) + "&second=" + temp_passwd;
        return backendService();
    }

    // Sends temp_action on a worker thread and blocks until temp_ticket is filled or the worker has ended ("" when it failed)
    private static String backendService() {
        // Reset before the worker starts, so a value left by an earlier call can neither end the
        // wait early nor be returned.
        temp_ticket = "";
        Thread worker = null;
        // Offline, no worker is created, the loop below is skipped and the empty string returns at
        // once.
        if (Utils.isNetworkConnected(Utils.basectivity.getApplicationContext()) == true) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    String strResult = "";
                    try {
                        HttpGet oauthRequest = new HttpGet(temp_action);
                        // the query carries the account, password hash and token, so only the page is logged
                        Log.i(TAG, "backendSignup  url:" + temp_action.split("\\?")[0]);
                        HttpClient oauthClient = new DefaultHttpClient();
                        HttpResponse oauthResponse = oauthClient.execute(oauthRequest);
                        // "1:<BASE64 encoded JSON>..." on success, otherwise a status or error text
                        strResult = EntityUtils.toString(oauthResponse.getEntity());
                        // Worked cases: body "0:x" yields "0"; body "1:<data>" whose decoded text
                        // is {"ticket":"T"} yields "T"; a body without a colon is returned whole;
                        // decoded text not starting with "{" leaves the empty string.
                        if (strResult.contains(":")) {
                            String reply_status = strResult.split(":")[0];
                            // Only the text between the first and second colon is used; a body
                            // such as "1:" has no second element, so the indexing throws, the
                            // exception is caught, and the result stays empty.
                            String reply_signature = strResult.split(":")[1];
                            if ("1".equalsIgnoreCase(reply_status)) {
                                strResult = URLDecoder.decode(Utils.decryptBASE64(reply_signature), "utf-8");
                                if (strResult.startsWith("{")) {
                                    JSONObject jsonObj = new JSONObject(strResult);
                                    strResult = jsonObj.getString("ticket");
                                    temp_ticket = strResult;
                                }
                            } else {
                                temp_ticket = reply_status;
                            }
                        } else {
                            temp_ticket = strResult;
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "GET request");
                        e.printStackTrace();
                    }
                }
            });
            worker.start();
        }
        // Stops once temp_ticket is non-empty or the worker has died, which covers the failure
        // paths that leave it empty; each check waits 20 ms.
        while (worker != null && worker.isAlive() && (temp_ticket == null || "".equalsIgnoreCase(temp_ticket))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is printed and polling continues; the thread's interrupt status is
                // not restored.
                e.printStackTrace();
            }
        }
        return temp_ticket;
    }

    public static void showBind(Activity basectivity) {
        Intent intent = new Intent();
        intent.setClassName(basectivity.getApplication(), Utils.BINDACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2137);
    }

    public static void markLogout(Activity basectivity) {
        // The ticket is cleared before the login screen reopens, and the result returns under the
        // same request code as showLogin.
        Utils.storageTicket(basectivity, "ticket", "");
        Intent intent = new Intent();
        intent.setClassName(basectivity.getApplication(), Utils.GAMEMAINACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2131);
    }

    public static void showRecharge(Activity basectivity, String serverId, String gameEXT) {
        Intent intent = new Intent();
        intent.putExtra("servercode", serverId);
        intent.putExtra("gameext", gameEXT);
        // The currently stored login ticket is passed along and read through sourceActivity, so
        // init must have run.
        intent.putExtra("ticket", Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket"));
        intent.setClassName(basectivity.getApplication(), Utils.PAYACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2132);
    }

    public static void showCustomService(Activity basectivity) {
        Intent intent = new Intent();
        // Same ticket hand-off as showRecharge, so init must have run here too.
        intent.putExtra("ticket", Utils.takeTicket(sourceActivity.getApplicationContext(), "ticket"));
        intent.setClassName(basectivity.getApplication(), Utils.CUSTOMSERVICEACTIVITY_PATH);
        basectivity.startActivityForResult(intent, 2133);
    }
}
