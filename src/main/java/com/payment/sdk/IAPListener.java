/*
 * Turns BillingUtils result codes into text for the game script and hands that text to
 * PaymentSDK.onReceiverInfo.
 */
package com.payment.sdk;

import android.os.Handler;
import android.os.Message;

import com.obrivel.billing.BillingUtils;

// below is listener definition, handle messages passed from SDK
class IAPListener extends Handler {
	 
	private final String TAG = "IAPListener";

	public IAPListener() {
	}
	
	@Override
	public void handleMessage(Message msg) {  
		super.handleMessage(msg);
		
		switch(msg.what)
		{
		case BillingUtils.UN_SUCCESS:
		case BillingUtils.CM_SUCCESS:
		case BillingUtils.CT_SUCCESS:
			// 计费成功
			String pay_success_code = "pay|1|" + msg.obj;
			PaymentSDK.onReceiverInfo(pay_success_code);
			break;
		case BillingUtils.UN_FAIL:
		case BillingUtils.UN_CANCEL:
		case BillingUtils.CM_FAIL:
		case BillingUtils.CT_FAIL:
		case BillingUtils.CT_CANCEL:
		// Any code not listed above also lands here and is reported as a failure with pay|2|.
		default:
			// 计费失败
			String pay_fail = "pay|2|" + msg.obj;
			PaymentSDK.onReceiverInfo(pay_fail);
		}
	
	}

}
