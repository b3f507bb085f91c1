/*
 * One screen with two roles. When WeChat starts it with a callback, the SDK's handleIntent
 * dispatches that to onReq or onResp, and both just close the screen. When the app starts it, the
 * extras describe a mini program card: the card is built and its thumbnail downloaded on a worker
 * thread, then it is sent to a chat on the main thread before the screen closes.
 */
package cn.fenranor.h5.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.fenranor.h5.utils.Utils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

//微信分享小程序, 也接收微信的回调
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // False means the intent is not a WeChat callback, so it is treated as a share request
        // from the app.
        if (!api.handleIntent(getIntent(), this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    share(getIntent());
                }
            }).start();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }

    // 在子线程读取缩略图, 再把小程序卡片发到会话
    private void share(Intent intent) {
        try {
            WXMiniProgramObject program = new WXMiniProgramObject();
            program.userName = intent.getStringExtra("typeId");
            program.path = intent.getStringExtra("mchId");
            program.webpageUrl = intent.getStringExtra("h5Path");
            // A missing or non-numeric mType throws here, as does an unreadable thumbnail below;
            // the catch logs the error and closes the screen without sending.
            program.miniprogramType = Integer.parseInt(intent.getStringExtra("mType"));
            final WXMediaMessage message = new WXMediaMessage(program);
            message.title = intent.getStringExtra("title");
            // The thumbnail comes over the network, which is why share runs off the main thread.
            message.thumbData = read(intent.getStringExtra("imgUrl"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Time in milliseconds keeps each request's transaction id distinct.
                    req.transaction = "miniProgram" + System.currentTimeMillis();
                    req.message = message;
                    // WXSceneSession sends the card to a chat.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e("微信分享", "share failed", e);
            finish();
        }
    }

    private static byte[] read(String url) throws Exception {
        // Reads the whole body into memory; any URL that URL.openStream supports works, including
        // the file URIs the tests use.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.copy(in, out);
            return out.toByteArray();
        }
    }
}
