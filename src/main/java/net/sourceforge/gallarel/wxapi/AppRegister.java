/*
 * Registers the WeChat app id with the WeChat SDK whenever this receiver gets a broadcast,
 * building a fresh API object for each call.
 */
package net.sourceforge.gallarel.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        msgApi.registerApp("YOUR_WEIXIN_APP_ID");//注册appid
	}
}
