/*
 * Native function callable from ActionScript that reports the host activity's pause to
 * MobclickAgent, with a status event sent before and after. Any exception is printed, and null is
 * always returned.
 */
package com.umeng.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class PauseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] arg1) {
		try {
			context.dispatchStatusEventAsync("PauseFunction", "call");
			MobclickAgent.onPause(context.getActivity());
			context.dispatchStatusEventAsync("PauseFunction", "end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
