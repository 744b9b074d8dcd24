/*
 * Starts a Google Play in-app purchase. Argument 0 is the product id and argument 1 the payload,
 * both handed with the context's activity to LansavelUtil. Any failure is only printed, and null
 * is returned.
 */
package com.veldaTia.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lansavel.gamesdk.LansavelUtil;

/**
 * 游戏中购买接口执行函数
 * 
 */
public class GoolePlayPayFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		final FREContext ct = context;
		try {
			/**
			 * 购买道具的商品id。
			 */
			String productId = args[0].getAsString();
			/**
			 * 购买道具对应的传入的参数：一般传入userid 游戏账号+游戏中角色的id+游戏区
			 */
			String payLoad = args[1].getAsString();
			LansavelUtil.purchaseGoogleIapLocal(ct.getActivity(), productId, payLoad);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
