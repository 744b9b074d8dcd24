/*
 * Native function callable from ActionScript that reports the host activity's resume to
 * MobclickAgent, with a status event sent before and after. Any exception is printed, and null is
 * always returned.
 */
package com.umeng.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class ResumeFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] arg1) {
		try {
			context.dispatchStatusEventAsync("ResumeFunction", "call");
			MobclickAgent.onResume(context.getActivity());
			context.dispatchStatusEventAsync("ResumeFunction", "end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
