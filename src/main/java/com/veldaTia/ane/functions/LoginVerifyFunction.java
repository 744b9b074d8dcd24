/*
 * Signs a user in from ActionScript with name and password arguments through
 * LansavelUtil.backendSignin. A result longer than five characters raises "LoginVerifyFunction"
 * with the result. A shorter or null result, no network, or any exception raises
 * "LoginVerifyFail".
 */
package com.veldaTia.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.Utils;

public class LoginVerifyFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		final FREContext ct = context;
		try {

			String userName = args[0].getAsString();
			String userPass = args[1].getAsString();
			if (Utils.isNetworkConnected(ct.getActivity().getApplicationContext())) {

				String signinResult = LansavelUtil.backendSignin(ct.getActivity(), userName, userPass);

				Log.i("MainActivity", "backend Signin  result:" + signinResult);

				// Example: "error" (five characters) counts as failure, while any six-character
				// reply counts as success.
				if (signinResult != null && signinResult.length() > 5) {
					// Verification succeed
					ct.dispatchStatusEventAsync("LoginVerifyFunction", signinResult);
				} else {
					ct.dispatchStatusEventAsync("LoginVerifyFail", signinResult);
					// 验证失败
				}

			} else {
				ct.dispatchStatusEventAsync("LoginVerifyFail", ""); // 没有网络
			}

		} catch (Exception e) {
			e.printStackTrace();
			ct.dispatchStatusEventAsync("LoginVerifyFail", "");
		}
		return null;
	}

}
