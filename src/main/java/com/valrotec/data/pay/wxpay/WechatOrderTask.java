/*
 * Sends a WeChat Pay request built from a JSON order string, after checking that WeChat is
 * installed and supports the payment API level. The constructor registers the app with the WeChat
 * API and prepares a loading dialog that cannot be cancelled.
 */
package com.valrotec.data.pay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrotec.R;
import com.valrotec.util.ToastUtil;
import com.valrotec.view.LoadingDialog;

import org.json.JSONObject;

public class WechatOrderTask
{
	private Activity  activity;
	private PayReq    request;
	private IWXAPI    api;

	private LoadingDialog dialog;

	public WechatOrderTask(Activity activity)
	{
		this.activity = activity;
		request = new PayReq();
		initApi();
		initDialog();
	}

	private void initDialog()
	{
		dialog = LoadingDialog.create(activity);
		dialog.setCancelable(false);
	}

	public void initApi()
	{
		// The third argument turns on signature checking.
		api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	public void pay(String data)
	{
		// Both conditions must hold. Otherwise a toast says either that WeChat is missing or that
		// it does not support payment.
		if( api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT )
		{
			try
			{
				// Any missing key makes getString throw JSONException, which is caught below, so
				// no request is sent and only a stack trace is printed.
				JSONObject json = new JSONObject(data);

				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");

				api.registerApp(json.getString("appid"));
				api.sendReq(req);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		else if( !api.isWXAppInstalled() )
		{
			ToastUtil.show(activity, R.string.install_wxapp);
		}
		else
		{
			ToastUtil.show(activity, R.string.support_wxapp);
		}
	}
}
