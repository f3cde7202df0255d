/*
 * Opens a WeChat mini program page through the WeChat Open SDK, or shows a short toast instead
 * when the WeChat client is not installed.
 */
package com.galrilix.fruitstar.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiUtil {
    /**
     * 跳到小程序界面
     */
    public static void weixinPay(Context ctx ,String path){
        IWXAPI wxapi = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");
        boolean isWXAppInstalled = wxapi.isWXAppInstalled();
        if (!isWXAppInstalled) {
            Toast.makeText(ctx,"请先安装微信客户端",Toast.LENGTH_SHORT).show();
        }else{
            // The request always targets the release build of the mini program. Any exception from
            // building or sending it is only printed, so callers get no failure signal.
            try {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                req.path = path; //填小程序页面路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                wxapi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
