// Stand-in for China Telecom's egame billing SDK. There is no billing service here: every payment
// fails unless a test sets another outcome.
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

public class EgamePay {
	public static final int PAID = 0;
	public static final int FAILED = 1;
	public static final int CANCELLED = 2;

	private static int outcome = FAILED;

	// For tests only: the outcome of the next payments.
	public static void setOutcome(int next) {
		outcome = next;
	}

	public static void init(Context context) {
	}

	public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
		if (outcome == PAID) {
			listener.paySuccess(params);
		} else if (outcome == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, -1);
		}
	}
}
