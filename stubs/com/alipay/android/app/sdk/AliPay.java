package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/*
 * 替身：支付宝支付服务。pay 回答未付款 6001（用户中途离开），只有测试调用 setPaid(true) 后才回答 9000。
 */
public class AliPay {
	private static boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Answers at once, while the real SDK first takes the user through Alipay's payment screens.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + orderInfo + "}";
	}
}
