/*
 * Routes one in-app payment to the carrier billing SDK that matches the SIM's operator, which is
 * chosen by IMSI prefix, and reports the outcome as message codes on a caller-supplied handler.
 * billing() reads the IMSI and checks a per-channel on/off switch from UMeng online config. It
 * then starts MM Purchase, Unicom Utils or EgamePay, and their callbacks are turned into the
 * SUCCESS, FAIL and CANCEL codes declared below. The mobile path has two steps: Purchase.init
 * reports through the inner IAPListener to the internal mHandler, which then places the order. All
 * state lives in the one instance that getInstance creates.
 */
package com.obrivel.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class BillingUtils {
	// Created on the first getInstance call and never replaced afterwards.
	private static BillingUtils utils = null;
	private Context mContext = null;
	private IAPListener mListener;
	// purchase and mListener are assigned only on the mobile path of billing(). mHandler's
	// BILL_START case reads them again, so that case relies on billing() having run first.
	private Purchase purchase;
	// Receives the success, fail and cancel codes for the game side; PaymentSDK passes its
	// IAPListener handler here.
	private Handler mHandlerMain;

	// The first call fixes the context and handler; later calls return that same instance and
	// ignore their arguments.
	public static BillingUtils getInstance(Context context, Handler handler) {
		if (utils == null) {
			utils = new BillingUtils(context, handler);
		}
		return utils;
	}

	private BillingUtils(Context context, Handler handler) {
		mContext = context;
		mHandlerMain = handler;

	}

	// 判断sim卡运营商 0表示移动，1表示联通，2表示电信
	public int judgeSim() {
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// The result stays -1 when the IMSI is null or matches none of the prefix groups; for
		// example, an IMSI starting 46001 gives 1.
		int i = -1;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {
				i = 0;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				i = 1;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				i = 2;
			}
		}
		return i;
	}

	// Picks the operator with the same IMSI prefix groups as judgeSim. It runs that operator's SDK
	// only if the online config key built from its channel parses as true; otherwise it shows a
	// toast and posts that operator's FAIL code. A null IMSI or an unmatched prefix posts nothing,
	// so the caller gets no result. Only the arguments for the chosen operator are used.
	public void billing(String cmmm_appId,String cmmm_appKey,String cmmm_payCode,String ut_payAlias,String ut_payName,String un_vaccode) {
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {// 移动计费方式
				String c = getCmChannel();
				// The first character of the MM channel is dropped before the key is built, so a
				// channel of X123 gives the config key cm_123.
				c = c.substring(1, c.length());
				String killSwitch = "cm_" + c;
				// Boolean.parseBoolean is true only for the text true in any letter case, so a
				// missing or null config value disables this operator.
				boolean fee_mm = Boolean.parseBoolean(UMGameAgent
						.getConfigParams(mContext, killSwitch));
				if (fee_mm) {
					// The order is not placed here. handlerCmmm starts SDK init, then
					// IAPListener.onInitFinish hands the pay code to mHandler, which places the
					// order.
					purchase = Purchase.getInstance();
					mListener = new IAPListener(mHandler,cmmm_payCode);
					purchase.setAppInfo(cmmm_appId, cmmm_appKey);
					handlerCmmm();
				} else {
					Toast.makeText(mContext, "暂不支持移动计费", Toast.LENGTH_LONG).show();
					mHandlerMain.obtainMessage(CM_FAIL, "暂不支持移动计费").sendToTarget();
				}
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {// 联通计费方式
				String c = getUnChannel();
				// The key uses the whole contents of the premessable.txt asset, so an unreadable
				// asset gives the key un_.
				String killSwitch = "un_" + c;
				boolean fee_un = Boolean.parseBoolean(UMGameAgent
						.getConfigParams(mContext, killSwitch));
				if (fee_un) {
					handlerUnicom(un_vaccode);
				} else {
					Toast.makeText(mContext, "暂不支持联通计费", Toast.LENGTH_LONG).show();
					mHandlerMain.obtainMessage(BillingUtils.UN_FAIL, "暂不支持联通计费")
							.sendToTarget();
				}
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {// 电信计费方式
				String c = getUtChannel();
				// A missing EGAME_CHANNEL meta-data entry reads as 0 through Bundle.getInt, which
				// gives the key ct_0.
				String killSwitch = "ct_" + c;
				boolean fee_ut = Boolean.parseBoolean(UMGameAgent
						.getConfigParams(mContext, killSwitch));
				if (fee_ut) {
					handlerUT(ut_payAlias,ut_payName);
				} else {
					Toast.makeText(mContext, "暂不支持电信计费", Toast.LENGTH_LONG).show();
					// Unlike the other switch-off branches, this one sends an empty string as the
					// message object.
					mHandlerMain.obtainMessage(BillingUtils.CT_FAIL, "")
							.sendToTarget();
				}
			}
		}

	}

	// 联通计费渠道
	private String getUnChannel() {
		// Joins every line of the asset with no separator, so lines ab and cd give abcd. A read
		// error is printed, and the text read before it is returned.
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext
					.getResources().getAssets().open("premessable.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	// 移动计费渠道
	private String getCmChannel() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// An absent or empty MM_CHANNEL entry falls through to the empty-string result.
			String msg = appInfo.metaData.getString("MM_CHANNEL");
			if (!TextUtils.isEmpty(msg)) {
				return msg;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 电信计费渠道
	private String getUtChannel() {
		try {
			ApplicationInfo appInfo = mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
			String msg = String.valueOf(appInfo.metaData.getInt("EGAME_CHANNEL"));
			if (!TextUtils.isEmpty(msg)) {
				return msg;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private void handlerCmmm() {
		// Uses the listener built in billing(), so it must run after mListener is assigned.
		purchase.init(mContext, mListener);
	}

	private void handlerUT(String alias,String name) {
		// The alias and description go to EgamePay under these keys. Each callback posts the
		// toolsDesc from the returned map as its message object.
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", alias);
		payParams.put("toolsDesc", name);
		EgamePay.pay(mContext, payParams, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				mHandlerMain.obtainMessage(BillingUtils.CT_SUCCESS,
						params.get("toolsDesc")).sendToTarget();
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				System.out.println(errorInt);
				mHandlerMain.obtainMessage(BillingUtils.CT_FAIL,
						params.get("toolsDesc")).sendToTarget();
			}

			@Override
			public void payCancel(Map<String, String> params) {
				mHandlerMain.obtainMessage(BillingUtils.CT_CANCEL,
						params.get("toolsDesc")).sendToTarget();
			}
		});
	}

	private void handlerUnicom(String vaccode) {
		Utils.getInstances().pay(mContext, vaccode,
				new Utils.UnipayPayResultListener() {

					@Override
					public void PayResult(String paycode, int flag, String error) {
						// 支付结果
						if (flag == 9) {
							mHandlerMain.sendEmptyMessage(BillingUtils.UN_SUCCESS);
						}
						// This test is not chained to the flag 9 test, but the values differ, so
						// at most one message goes out per callback.
						if (flag == 15) {
							mHandlerMain.sendEmptyMessage(BillingUtils.UN_SUCCESS);
						} else if (flag == 2) {// 计费失败
							mHandlerMain.sendEmptyMessage(BillingUtils.UN_FAIL);
							System.out
									.println("paycode:" + paycode + " error：" + error);
						} else if (flag == 3) { // 取消计费
							mHandlerMain.sendEmptyMessage(BillingUtils.UN_CANCEL);
						}
					}

				});
	}
	
	// Callback for the MM Purchase SDK, and a different class from com.payment.sdk.IAPListener. It
	// acts only on init and billing completion; the other callbacks are empty.
	public class IAPListener implements OnPurchaseListener {
		private final String TAG = "IAPListener";
		/**
		 * iapHandler is the internal mHandler passed in billing(). payCode is carried so the init
		 * callback can tell mHandler which code to order.
		 */
		private Handler iapHandler = null;
		private String payCode = null;

		public IAPListener(Handler handler,String cmmm_paycode) {
			iapHandler = handler;
			payCode = cmmm_paycode;
		}

		@Override
		public void onAfterApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		/**
		 * Statuses 102, 104 and 1001 count as success. The result text gains each non-blank field
		 * among Paycode, TradeID, LeftDay, OrderId and OrderType and is posted as CM_SUCCESS, but
		 * a null map posts nothing. Any other status posts CM_FAIL with the SDK's reason text.
		 */
		@Override
		public void onBillingFinish(int status, HashMap arg1) {
			Log.d(TAG, "billing finish, status code = " + status);
			// With only a Paycode of P1 present, the posted text is this text followed by
			// ,Paycode:P1.
			String result = "订购结果：订购成功";
			if (status == 102 || status == 104 || status == 1001) {
				if (arg1 != null) {
					String paycode = (String) arg1.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result = result + ",Paycode:" + paycode;
					}
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result = result + ",tradeid:" + tradeID;
					}
					String leftday = (String) arg1.get("LeftDay");
					if (leftday != null && leftday.trim().length() != 0) {
						result = result + ",剩余时间 ： " + leftday;
					}
					String orderID = (String) arg1.get("OrderId");
					if (orderID != null && orderID.trim().length() != 0) {
						result = result + ",OrderID ： " + orderID;
					}
					String ordertype = (String) arg1.get("OrderType");
					if (ordertype != null && ordertype.trim().length() != 0) {
						result = result + ",ORDERTYPE:" + ordertype;
					}
					mHandlerMain.obtainMessage(CM_SUCCESS,
							result).sendToTarget();
				}
			} else {
				result = "订购结果：" + Purchase.getReason(status);
				mHandlerMain.obtainMessage(CM_FAIL,result).sendToTarget();
			}

		}

		@Override
		public void onInitFinish(int status) {
			Log.d(TAG, "Init finish, status code = " + status);
			String result = "初始化结果：" + Purchase.getReason(status);
			// Posted for every init status as reason,payCode. mHandler takes the second
			// comma-separated field as the code to order, and a failing order call is reported
			// there as CM_FAIL.
			iapHandler.obtainMessage(INIT_FINISH, result+","+payCode).sendToTarget();
		}

		@Override
		public void onQueryFinish(int arg0, HashMap arg1) {

		}

		@Override
		public void onUnsubscribeFinish(int arg0) {

		}

	}

	// Result codes sent to mHandlerMain; BILL_START and INIT_FINISH stay on the internal mHandler.
	public static final int BILL_START = 10001;
	public static final int CM_SUCCESS = 10002;
	public static final int CM_FAIL = 10003;
	public static final int UN_SUCCESS = 10004;
	public static final int UN_FAIL = 10005;
	public static final int UN_CANCEL = 10006;
	public static final int CT_SUCCESS = 10007;
	public static final int CT_FAIL = 10008;
	public static final int CT_CANCEL = 10009;
	public static final int INIT_FINISH = 10000; /* Initial complete */
	// below is handler definition, used to do some operations on the main thread
	public Handler mHandler = new Handler() {
		private final String TAG = "IAPListener";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_FINISH:
				String result = (String) msg.obj;
				// For the text reason,CODE1 this yields CODE1.
				String payCode = result.split(",")[1];	
				mHandler.obtainMessage(BILL_START, payCode).sendToTarget();
				break;
			case BILL_START:
				try{
					String code = (String) msg.obj;
					// Any exception from the order call is reported to the game side as CM_FAIL.
					purchase.order(mContext, code, 1, "test", false, mListener);
				}catch(Exception e){
					mHandlerMain.obtainMessage(BillingUtils.CM_FAIL,"初始化失败").sendToTarget();
				}
			default:
				break;
			}
		}

	};
}
