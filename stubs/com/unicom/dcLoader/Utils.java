// Stand-in for China Unicom's billing SDK. There is no billing service here: every payment fails
// (flag 2) unless a test sets another flag (9 or 15 paid, 3 cancelled).
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	private static Utils instance = null;
	private static int payFlag = 2;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String error);
	}

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	// For tests only: the flag that the next payments answer.
	public static void setPayFlag(int flag) {
		payFlag = flag;
	}

	public void initSDK(Context context, int mode) {
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		listener.PayResult(paycode, payFlag, payFlag == 2 ? "not paid" : null);
	}
}
