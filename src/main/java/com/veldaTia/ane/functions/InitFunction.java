/*
 * Initializes the SDK from ActionScript with five string arguments: game id, game key, Google Play
 * key, PayPal client id and PayPal environment. The last two are kept in public static fields that
 * PaypalPayFunction reads later, so this must run before any PayPal payment. It then initializes
 * LansavelUtil and Google Play billing, logs the signing-certificate hashes and starts the PayPal
 * service. Progress is reported to ActionScript through status events.
 */
package com.veldaTia.ane.functions;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lansavel.gamesdk.LansavelUtil;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 初始化函数
 * 
 * 
 */
public class InitFunction implements FREFunction {
	/**
	 * Both fields stay empty until call reads its arguments, and a payment started before that
	 * configures PayPal with empty strings.
	 */
	public static String PAYPAL_CLIENT_ID = "";
	public static String PAY_MODE = "";
	private FREContext ct;

	/**
	 * 初始化函数，调用NutsplayUtilSDK的初始化函数
	 * */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ct = context;
		try {
			String id = args[0].getAsString();
			String key = args[1].getAsString();
			String googleKey = args[2].getAsString();
			PAYPAL_CLIENT_ID = args[3].getAsString();
			PAY_MODE = args[4].getAsString();

			ct.dispatchStatusEventAsync("REQUEST_CODE_PAYMENT", PAYPAL_CLIENT_ID);
			/**
			 * 进行初始化：第一个参数一般赋值为游戏的activity， 后面两个参数一个是游戏id，一个是对应的游戏key
			 */
			LansavelUtil.init(ct.getActivity(), id, key);

			/**
			 * 初始化Googleplay内购：传入参数分别是activity和在googleplay中申请的appkey。
			 */
			LansavelUtil.initGoogleIapLocal(ct.getActivity(), googleKey);
			// Logs a Base64 SHA-1 digest of each signing certificate under the tag "KeyHash:". Its
			// exceptions are caught here, so the PayPal setup below still runs.
			try {
				PackageInfo info = ct.getActivity().getPackageManager().getPackageInfo(ct.getActivity().getPackageName(),
						PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// PayPal initialization
			Intent intent = new Intent(ct.getActivity(), PayPalService.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
					new PayPalConfiguration().environment(PAY_MODE).clientId(PAYPAL_CLIENT_ID));
			ct.getActivity().startService(intent);

			ct.dispatchStatusEventAsync("Call_InitFunction", PAYPAL_CLIENT_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
