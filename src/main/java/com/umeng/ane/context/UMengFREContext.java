/*
 * Maps the names ActionScript calls to the pause and resume functions, building a fresh map on
 * every getFunctions call.
 */
package com.umeng.ane.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.umeng.ane.functions.PauseFunction;
import com.umeng.ane.functions.ResumeFunction;

import java.util.HashMap;
import java.util.Map;

public class UMengFREContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("UMeng_PauseFunction", new PauseFunction());
		functionMap.put("UMeng_ResumeFunction", new ResumeFunction());
		return functionMap;
	}

	/**
	 * There is nothing to release, since the context holds no state.
	 */
	@Override
	public void dispose() {
	}
}
