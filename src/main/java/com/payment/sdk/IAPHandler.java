/*
 * Handles order requests on the thread that created it. A Req_Order message carrying a
 * pipe-separated code is split into per-operator pay codes, which go to BillingUtils.billing
 * together with the MM app id and key. The other codes are accepted and ignored. It depends on
 * PaymentSDK.init having set the context and the BillingUtils instance.
 */
package com.payment.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrivel.billing.BillingUtils;
import com.umeng.analytics.game.UMGameAgent;

// below is handler definition, used to do some operations on the main thread
class IAPHandler extends Handler {
	
	public static final int INIT_FINISH = 10000; /* Initial complete */
	public static final int BILL_FINISH = 10001; /* billing complete */
	public static final int QUERY_FINISH = 10002; /* order query complete */
	public static final int UNSUB_FINISH = 10003; /* subscription cancellation complete */
	public static final int Req_Order = 10004; /* order request */
	
	/**
	 * Passed through billing to Purchase.setAppInfo on the mobile path.
	 */
	private static final String APPID = "YOUR_MM_APP_ID"; //移动MM AppId
	private static final String APPKEY = "YOUR_MM_APP_KEY"; //移动MM AppKey

	public IAPHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
			break;
		case BILL_FINISH:
			break;
		case QUERY_FINISH:
			break;
		case UNSUB_FINISH:
			break;
		case Req_Order:
			String paycode = (String)msg.obj;
			if (paycode != null && !paycode.isEmpty()) {
			
			//payment code格式为MMPay|UT|UTDesc|UN
			      System.out.println("Begin call mm pay: "+paycode);
			      
			      // split takes a regex, so the pipe goes in a character class, and A|B|C|D gives
			      // four fields. At least four fields are needed because trailing empty fields are
			      // dropped and indexing runs before the try block.
			      String[] strPaycode = paycode.split("[|]");
			      String threeYDMM = strPaycode[0];
			      String threeUT = strPaycode[1];
			      String threeUTDesc = strPaycode[2];
			      String threeUN = strPaycode[3];
			      
			      
				final Context context = PaymentSDK.getInstance().getContext();
				final BillingUtils purchase = PaymentSDK.getInstance().getPurchase();
				try {
					// Online config is refreshed here, before billing reads its per-channel
					// switches.
					UMGameAgent.updateOnlineConfig(context);
					purchase.billing(APPID,APPKEY,threeYDMM,threeUT,threeUTDesc,threeUN);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
}
