/*
 * Opens a WeChat mini program through the WeChat Open SDK, given its original id and an optional
 * page path.
 */
package com.mirilin.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LaunchMiniProUtils {


    /**
     * lanuchMiniPro: 激活小程序
     *
     * @param context  上下文
     * @param userName 小程序原始id
     * @param miniPath 拉起小程序页面的路径
     */
    public static void lanuchMiniPro(Context context, String userName, String miniPath) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // When WeChat is not installed, a long toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = miniPath;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // The type is fixed to release here; the user name and path pass through unchanged.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
