/*
 * Starts a PayPal sale from ActionScript using a price, currency code and item name. It builds a
 * PayPalPayment and opens the SDK's PaymentActivity on the context's activity, using the
 * environment and client id stored by InitFunction. Status events are sent between the steps. The
 * activity is started with request code 0, so the payment's outcome arrives in that activity's
 * onActivityResult, not here.
 */
package com.veldaTia.ane.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * 游戏中购买接口执行函数
 * 
 */
public class PaypalPayFunction implements FREFunction {
	private String price;
	private String currency;
	private String goodsName;
	private static final String CONFIG_ENVIRONMENT = "mock";

	// note that these credentials will be different for live production
	// app.
	private static final String CONFIG_CLIENT_ID = "credential from developer.paypal.com";

	private static final int REQUEST_CODE_PAYMENT = 1;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		final FREContext ct = context;
		try {
			/**
			 * 购买道具总价格
			 */
			price = args[0].getAsString();
			/**
			 * 货币代号 人民币---->RMB
			 */
			currency = args[1].getAsString();
			/**
			 * 完整的商品名称
			 */
			goodsName = args[2].getAsString();
			ct.dispatchStatusEventAsync("PaypalPayFunction0", price);
			// new BigDecimal throws NumberFormatException for a price such as "" or "1,99". Then
			// only "PaypalPayFunction0" is sent and no payment opens; a price such as "9.99"
			// parses as expected.
			PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(price), currency, goodsName, PayPalPayment.PAYMENT_INTENT_SALE);
			ct.dispatchStatusEventAsync("PaypalPayFunction1", "");
			Intent intent = new Intent(ct.getActivity(), PaymentActivity.class);

			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
					new PayPalConfiguration().environment(InitFunction.PAY_MODE).clientId(InitFunction.PAYPAL_CLIENT_ID));

			intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

			ct.getActivity().startActivityForResult(intent, 0);
			ct.dispatchStatusEventAsync("PaypalPayFunction3", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
