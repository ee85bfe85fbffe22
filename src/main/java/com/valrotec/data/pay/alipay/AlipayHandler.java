/*
 * Receives the payment result map posted by AlipayOrderTask and reacts on the handler's thread. A
 * success status broadcasts a charge-success intent, a user cancel stays silent, and other
 * statuses show a toast.
 */
package com.valrotec.data.pay.alipay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valrotec.util.ScreenUtil;
import com.valrotec.util.ToastUtil;

import java.util.Map;

class AlipayHandler extends Handler
{
	final AlipayOrderTask payer;

	AlipayHandler(AlipayOrderTask payer)
	{
		this.payer = payer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg)
	{
		switch( msg.what )
		{
		case 2:
			AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
			String resultStatus = result.getResultStatus();
			if( TextUtils.equals(resultStatus, "9000") )
			{
				payer.activity.sendBroadcast(new Intent("com.valrotec.charge.success"));
			}
			else if( TextUtils.equals(resultStatus, "6001") )
			{
				// payment cancelled by the user, nothing to show
			}
			else if( TextUtils.equals(resultStatus, "4000") && !ScreenUtil.isPackageInstalled(payer.activity, "com.eg.android.AlipayGphone") )
			{
				// Reached only for status 4000 when the Alipay package is not installed. A 4000
				// with the app present falls through to the generic failure toast.
				ToastUtil.show(payer.activity, "设备尚未安装支付宝，请安装后重试");
			}
			else
			{
				ToastUtil.show(payer.activity, "支付失败,请联系客服");
			}
			break;
		default:
			break;
		}
	}
}
