/*
 * Bridges the Cocos2d-x game and the billing code. init sets up the Unicom and Egame SDKs, the
 * request handler and the result handler, and doBilling queues a request to IAPHandler. Results
 * come back through onReceiverInfo to a registered Lua function on the GL thread. Static fields
 * hold the activity, the handler and the Lua handle, so init must run before doBilling.
 */
package com.payment.sdk;

import android.content.Context;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePay;

import com.obrivel.billing.BillingUtils;
import com.unicom.dcLoader.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PaymentSDK 
{
	private static PaymentSDK gInstance = null;
	private IAPListener mPayListener; 
	private static Cocos2dxActivity mActivity = null;
    private static IAPHandler mPayHandler = null;
    private BillingUtils mPurchase;
    /**
     * Lua function handle for result text; 0 means none is registered, and results are then
     * dropped.
     */
    private static int mListener = 0;
	
    
	private PaymentSDK()
	{
	}
	
	public static PaymentSDK getInstance()
	{
		if(gInstance == null)
		{
			gInstance = new PaymentSDK();
		}
		return gInstance;
	}
	
	public void init(Cocos2dxActivity act)
	{
		mActivity = act;
		mPayHandler = new IAPHandler();
		
		mPayListener = new IAPListener();
		Utils.getInstances().initSDK(act, 1);
		EgamePay.init(act);
		// This IAPListener becomes the result handler of the shared BillingUtils, but if
		// BillingUtils already exists its earlier handler is kept.
		mPurchase = BillingUtils.getInstance(mActivity, mPayListener);
	}
	
	public Context getContext()
	{
		return mActivity;
	}
	
	public Cocos2dxActivity getActivity()
	{
		return mActivity;
	}
	
	public BillingUtils getPurchase()
	{
		return mPurchase;
	}
	
	public static void doBilling(String idx_str)
	{
		Message message = new Message();
		message.what = IAPHandler.Req_Order;
		message.obj = idx_str;
		
		// The request is sent rather than run directly, so billing starts through IAPHandler on
		// the thread that called init.
		mPayHandler.sendMessage(message);
	}
	
	public static void addScriptListener(final int listener_)
	{
		removeScriptListener();
		mListener = listener_;
	}
	
	public static void removeScriptListener()
	{
		if (mListener != 0)
		{
			// The handle is released and cleared on the GL thread, where the Lua calls in this
			// class run.
			mActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mListener);
					mListener = 0;
				}
			});
		}
	}
	
	public static void onReceiverInfo(final String tags)
	{
		if (mListener != 0)
		{
			 // tags is the pay|1| or pay|2| text from IAPListener, passed as the Lua function's
			 // string argument.
			 mActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, tags);
				}
			});
		}
	}
}
