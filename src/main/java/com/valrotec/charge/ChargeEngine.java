/*
 * Routes a payment order string to the Alipay or WeChat order task, based on the platform code
 * passed to pay. It is a single shared instance, but every getInstance call replaces the static
 * activity, so later payments, toasts and reports use the most recently passed activity. pay
 * stores the platform label and order string that reportChargeSuccess later sends to analytics.
 * reportChargeSuccess must therefore come after pay, or both values are null.
 */
package com.valrotec.charge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.data.pay.alipay.AlipayOrderTask;
import com.valrotec.data.pay.wxpay.WechatOrderTask;
import com.valrotec.util.ToastUtil;

import java.util.HashMap;

public class ChargeEngine {
    private static ChargeEngine instance;
    private static Activity activity;
    private String orderString;
    private String platform;
    private String productName;
    public static ChargeEngine getInstance(Activity activity){
        // The activity is overwritten before the null check, so even calls that reuse the existing
        // instance switch its activity.
        ChargeEngine.activity=activity;
        if(instance==null){
            instance=new ChargeEngine();
        }
        return instance;
    }
    public void payWithAlipay(){
        AlipayOrderTask orderTask=new AlipayOrderTask(activity);
        orderTask.pay(orderString);
    }
    public void pay(String platform,String orderString){
        Log.i("ChargeEngine","plat: "+platform+",orderString: "+orderString);
        this.platform=platform;
        this.orderString=orderString;
        try{
            // TextUtils.equals tolerates null: "1" selects Alipay, "2" selects WeChat, and null or
            // any other code only shows a toast.
            if(TextUtils.equals(this.platform, "1")){
                productName="支付宝支付";
                payWithAlipay();
            }else if(TextUtils.equals(this.platform,"2")){
                productName="微信支付";
                payWithWechat();
            }else{
                ToastUtil.show(activity,"接收到的平台错误");
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.show(activity,"接收到的信息错误");
        }
    }
    public void payWithWechat(){
        WechatOrderTask orderTask=new WechatOrderTask(activity);
        orderTask.pay(orderString);
    }
    /**
     * Sends the label and order string stored by the last pay call under the charge_success event.
     */
    public void reportChargeSuccess(){
        HashMap<String,String> params=new HashMap<>();
        params.put("plat", productName);
        params.put("orderId", orderString);
        MobclickAgent.onEvent(activity, "charge_success", params);
    }
}
