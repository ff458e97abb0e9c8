package com.payment.sdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: the game's activity starts the module, the Lua script registers its
 * callback and orders, once on a SIM of each carrier with that carrier's online switch on. Run with
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() {
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		PaymentSDK.getInstance().init(activity);
		PaymentSDK.addScriptListener(1);
		String[][] sims = { { "China Mobile MM", "460001234567890", "cm_1001" },
				{ "China Unicom", "460011234567890", "un_1002" },
				{ "China Telecom", "460031234567890", "ct_1003" } };
		for (String[] sim : sims) {
			System.out.println(sim[0] + ": "
					+ PaymentSDKTest.order(activity, sim[1], sim[2], "30000001|alias1|金币|vac1"));
		}
	}
}
