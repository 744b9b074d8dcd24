/*
 * Ignores its context and arguments and returns null, so logout has no native effect.
 */
package com.veldaTia.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 游戏中登出接口的执行函数。此函数，将由游戏开发者进行在游戏中适当地方进行调用。
 * 
 */
public class LogoutFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return null;
	}
}
