/*
 * Returns null without reading its context or arguments, so switching accounts has no native
 * effect.
 */
package com.veldaTia.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 游戏中切换账号执行函数
 * 
 */
public class SwitchAccountFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return null;
	}

}
