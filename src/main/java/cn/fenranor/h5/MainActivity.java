/*
 * Opens a released WeChat mini program at a given page path from any activity. It creates an API
 * handle for the app id, fills a launch request with the mini program id, path and release type,
 * and sends it.
 */
package cn.fenranor.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@SuppressLint("Registered")
public class MainActivity extends AppCompatActivity {

    // 启动小程序
    public static void launchMiniProgram(Activity activity,String url) {
        String appId = "YOUR_WECHAT_APP_ID";

        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
        req.path = url;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
