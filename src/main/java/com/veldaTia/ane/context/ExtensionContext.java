/*
 * Bridges an AIR native extension to Android: the constructor registers this context with the
 * activity wrapper for activity results and state changes, getFunctions exposes the callable
 * functions by name, and onActivityResult turns purchase results into status events sent back to
 * ActionScript. dispose unregisters both listeners, so it must run before the context is dropped.
 */
package com.veldaTia.ane.context;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.veldaTia.ane.functions.DestroyFunction;
import com.veldaTia.ane.functions.GoolePlayPayFunction;
import com.veldaTia.ane.functions.InitFunction;
import com.veldaTia.ane.functions.LoginVerifyFunction;
import com.veldaTia.ane.functions.LogoutFunction;
import com.veldaTia.ane.functions.PaypalPayFunction;
import com.veldaTia.ane.functions.RegisterVerifyFunction;
import com.veldaTia.ane.functions.SwitchAccountFunction;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtensionContext extends FREContext implements ActivityResultCallback,StateChangeCallback
{
	/**
	 * Set in the constructor and cleared in dispose; the null check there makes a second dispose
	 * call do nothing.
	 */
	private AndroidActivityWrapper aw = null;

	/**
	 * Both listeners are added at construction, so results arrive even before any function is
	 * called.
	 */
	public ExtensionContext(){
		aw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		aw.addActivityResultListener(this);
		aw.addActivityStateChangeListner(this);
	}
	//映射 as3 调用的方法
	
	public Map<String, FREFunction> getFunctions()
	{
		// A new map is built on each call; the keys are the exact names the ActionScript side must
		// pass to reach each function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("VeldaTia_InitFunction", new InitFunction());
		functionMap.put("VeldaTia_Login_verify_Function", new LoginVerifyFunction());
		functionMap.put("VeldaTia_register_verify_Function", new RegisterVerifyFunction());
		functionMap.put("VeldaTia_GoolePlayPayFunction", new GoolePlayPayFunction());
		functionMap.put("VeldaTia_PaypalPayFunction", new PaypalPayFunction());
		functionMap.put("VeldaTia_DestroyFunction", new DestroyFunction());
		functionMap.put("VeldaTia_LogoutFunction", new LogoutFunction());
		functionMap.put("VeldaTia_SwitchAccountFunction", new SwitchAccountFunction());

		
		
		return functionMap;
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MainActivity", "MainActivity onActivityResult("
                + requestCode + "," + resultCode + ","
                + data);
		// Only request code 2136 with non-null data takes this branch; any other result, including
		// 2136 with null data, falls through to the resultCode checks below.
		if (requestCode == 2136 && data != null) {
			Log.d("onActivityResult","step1");
			// A missing RESPONSE_CODE defaults to 0, which the check below treats as success.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			Log.d("onActivityResult1","" + purchaseData); // 取消或失败时没有购买数据
			Log.d("onActivityResult2","" + dataSignature);
			Log.d("onActivityResult3","responseCode"+responseCode);
			if (responseCode == 0) {
				try {
					Log.d("onActivityResult4","step2");
					// Purchase data and signature are joined with the marker googlePayData=, e.g.
					// "{..}" and "abc" give "{..}googlePayData=abc"; a missing extra becomes the
					// text null.
					dispatchStatusEventAsync("GoolePlayPayFunction", purchaseData+"googlePayData="+dataSignature);
					Log.d("onActivityResult6","step3");
				
				 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm =
					data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (confirm != null) {
				try {
					Log.i("paymentExample", confirm.toJSONObject().toString(4));
					// The confirmation JSON is indented by four spaces, both for the log and for
					// the event payload.
					dispatchStatusEventAsync("PaypalPayFunctionSucc", confirm.toJSONObject().toString(4));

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
		
		
	}
	/**
	 * Every state, including the default, is ignored; the switch only marks where handling could
	 * go.
	 */
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activitystate){
		switch(activitystate){
		
		case RESTARTED:
			break;
		case DESTROYED:
			break;
		case PAUSED:
			break;
		case STARTED:
			break;
		case RESUMED:
			break;
		case STOPPED:
			break;
		default:
				break;
		}
		
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		
	}

	
	/**
	 * Removes the listeners added in the constructor, so the wrapper stops calling back into this
	 * context.
	 */
	public void dispose() {
		if (aw != null) {
			aw.removeActivityResultListener(this);
			aw.removeActivityStateChangeListner(this);
			aw = null;
		}
	}
}
