/*
 * Runs an Alipay payment off the calling thread and hands the result map back to AlipayHandler.
 */
package com.valrotec.data.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayOrderTask implements Runnable
{
	Activity activity;

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so this object
	 * must be created on a thread that has one, such as the main thread.
	 */
	private Handler handler = new AlipayHandler(this);
	private String  orderInfo;

	public AlipayOrderTask(Activity activity)
	{
		this.activity = activity;
	}

	public void pay(String orderInfo)
	{
		Log.i("alipay", "orderInfo: " + orderInfo);
		this.orderInfo = orderInfo;
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run()
	{
		PayTask alipay = new PayTask(activity);
		Map<String,String> result = alipay.payV2(orderInfo, true);

		Message msg = new Message();
		// 2 marks an Alipay payment result for AlipayHandler
		msg.what = 2;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
