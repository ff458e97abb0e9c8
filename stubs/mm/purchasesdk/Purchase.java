// Stand-in for China Mobile MM's billing SDK. There is no billing service here: init answers at
// once, and every order finishes not paid unless a test sets another outcome.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int NOT_PAID = 401;

	private static Purchase instance = null;
	private static int billingCode = NOT_PAID;
	private int trades = 0;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	// For tests only: the code that the next orders finish with.
	public static void setBillingCode(int code) {
		billingCode = code;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, int count, String tradeId, boolean multi,
			OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (billingCode == ORDER_OK) {
			result.put("Paycode", paycode);
			result.put("TradeID", "T" + (++trades));
		}
		listener.onBillingFinish(billingCode, result);
	}

	// Short texts without commas.
	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case NOT_PAID:
			return "未付费";
		default:
			return "未知错误" + code;
		}
	}
}
