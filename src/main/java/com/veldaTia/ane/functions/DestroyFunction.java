/*
 * Does nothing with its context or arguments and returns null to the ActionScript caller.
 */
package com.veldaTia.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 销毁函数，在退出游戏的时候请调用此函数
 *
 */
public class DestroyFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return null;
	}
}
