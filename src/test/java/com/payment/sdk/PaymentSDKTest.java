/*
 * Drives the payment module under Robolectric and checks the strings that reach the Lua bridge,
 * which the bridge class logs under its tag. setUp initializes the module and registers Lua
 * function 7 before each test. Each test then sets the SIM's IMSI and the carrier's online-switch
 * key, places an order and reads the logged calls. tearDown resets the static outcomes of the
 * three billing classes, so a paid result set in one test does not leak into the next.
 */
package com.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.obrivel.billing.BillingUtils;
import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentSDKTest {
	/**
	 * Pipe-separated order: the tests show its first field coming back as the mobile Paycode and
	 * its third, 金币, as the telecom result text.
	 */
	private static final String ORDER = "30000001|alias1|金币|vac1";
	// BillingUtils keeps the context of the first init in this sandbox, so every test uses it.
	private static Cocos2dxActivity activity = null;

	@Before
	public void setUp() {
		if (activity == null) {
			activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		}
		PaymentSDK.getInstance().init(activity);
		PaymentSDK.addScriptListener(7);
	}

	@After
	public void tearDown() {
		// These outcomes are static fields, so skipping this reset would make later "not paid"
		// assertions see a paid code.
		Purchase.setBillingCode(Purchase.NOT_PAID);
		Utils.setPayFlag(2);
		EgamePay.setOutcome(EgamePay.FAILED);
	}

	// Sets the SIM and the online switch, orders, and returns what reached the Lua bridge.
	static List<String> order(Context context, String imsi, String killSwitch, String order) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		// clear() drops the keys of earlier orders, so with killSwitch null no carrier's switch is
		// on and an unset key reads as "".
		SharedPreferences.Editor online = context.getSharedPreferences(UMGameAgent.PREFS, 0).edit().clear();
		if (killSwitch != null) {
			online.putString(killSwitch, "true");
		}
		online.commit();
		// Clearing first leaves only this order's bridge calls in the log.
		ShadowLog.clear();
		PaymentSDK.doBilling(order);
		// Runs anything posted to the main looper before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/**
	 * Requires exactly one bridge call, to function 7 from setUp, and strips its prefix, e.g.
	 * "call 7 pay|2|null" gives "pay|2|null".
	 */
	private String onlyResult(String imsi, String killSwitch) {
		List<String> calls = order(activity, imsi, killSwitch, ORDER);
		assertEquals(calls.toString(), 1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("call 7 "));
		return calls.get(0).substring("call 7 ".length());
	}

	@Test
	public void mobileOrderRunsThroughInitAndBilling() {
		assertEquals("pay|2|订购结果：未付费", onlyResult("460001234567890", "cm_1001"));
		Purchase.setBillingCode(Purchase.ORDER_OK);
		// 46007 is a second mobile prefix; the regex accepts any trade number because the trade
		// counter in Purchase is never reset between orders.
		String paid = onlyResult("460071234567890", "cm_1001");
		assertTrue(paid, paid.matches("pay\\|1\\|订购结果：订购成功,Paycode:30000001,tradeid:T\\d+"));
	}

	@Test
	public void mobileSwitchOffRefuses() {
		assertEquals("pay|2|暂不支持移动计费", onlyResult("460021234567890", null));
		assertEquals("暂不支持移动计费", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unicomOrder() {
		assertEquals("pay|2|null", onlyResult("460011234567890", "un_1002"));
		Utils.setPayFlag(9);
		assertEquals("pay|1|null", onlyResult("460061234567890", "un_1002"));
		assertEquals("pay|2|暂不支持联通计费", onlyResult("460011234567890", null));
	}

	@Test
	public void telecomOrder() {
		assertEquals("pay|2|金币", onlyResult("460031234567890", "ct_1003"));
		EgamePay.setOutcome(EgamePay.PAID);
		assertEquals("pay|1|金币", onlyResult("460051234567890", "ct_1003"));
		assertEquals("pay|2|", onlyResult("460031234567890", null));
	}

	@Test
	public void judgeSimByImsiPrefix() {
		BillingUtils utils = PaymentSDK.getInstance().getPurchase();
		String[] imsis = { "460001", "460011", "460031", "310260", null };
		// -1 covers both an IMSI outside the three carriers (310260) and a missing one (null).
		int[] carriers = { 0, 1, 2, -1, -1 };
		for (int i = 0; i < imsis.length; i++) {
			shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.setSubscriberId(imsis[i]);
			assertEquals(imsis[i], carriers[i], utils.judgeSim());
		}
	}

	@Test
	public void luaListenerReleasedAndResultsDroppedWithoutIt() {
		ShadowLog.clear();
		PaymentSDK.removeScriptListener();
		assertEquals("release 7", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg);
		assertTrue(order(activity, "460011234567890", null, ORDER).isEmpty());
	}

	@Test
	public void emptyOrderAndUnknownSimPostNothing() {
		// Unlike a switched-off carrier, which still posts "pay|2|...", an empty order or an
		// unknown or missing SIM sends nothing to the bridge.
		assertTrue(order(activity, "460001234567890", "cm_1001", "").isEmpty());
		assertTrue(order(activity, "310260000000000", "cm_1001", ORDER).isEmpty());
		assertTrue(order(activity, null, "cm_1001", ORDER).isEmpty());
	}
}
