/*
 * Hands an order to an external payment app and relays the outcome as a text message through a
 * static callback. initView reads the order id and amount extras and packs them with fixed
 * transaction fields into a bundle. It then starts the payment activity for a result.
 * onActivityResult maps the result code to a success, cancel or failure message, and only success
 * closes this page after a result arrives.
 */
package cn.fenranor.h5.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

//拉卡拉
public class KLKActivity extends Activity {
    private ComponentName component;
    public static CallBack mCallBack;
    private String orderId;
    private String orderPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView(){
        orderId=getIntent().getStringExtra("orderId");//唯一订单号
        orderPrice=getIntent().getStringExtra("orderPrice");//金额
        try {
            // Explicit component in another package. If it is missing, startActivityForResult
            // throws ActivityNotFoundException; the catch below reports a failed payment and closes
            // this page.
            component = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");//消息类型
            bundle.putString("pay_tp", "0");//支付类型
            bundle.putString("proc_tp", "00");//处理种类
            bundle.putString("proc_cd", "000000");//交易处理码
            // The amount string is sent exactly as received, with no formatting or check here.
            bundle.putString("amt", orderPrice);//交易金额
            bundle.putString("order_no", orderId);//唯一订单号
            bundle.putString("appid", "cn.fenranor.h5");//应用包名
            // Milliseconds since the epoch, taken when the request is built.
            bundle.putString("time_stamp", String.valueOf(System.currentTimeMillis()));// 时间戳
            bundle.putString("order_info", "");//订单扩展信息
            intent.putExtras(bundle);
            // onActivityResult never checks request code 1; it acts on the result code alone.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            if (mCallBack!=null){
                mCallBack.tipData("支付失败");
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent backdata) {
        super.onActivityResult(requestCode, resultCode, backdata);
        // Result codes other than -1, 0 and -2 give no message and leave the page open.
        switch (resultCode){
            case RESULT_OK://-1 成功
                if (mCallBack!=null){
                    mCallBack.tipData("支付成功");
                }
                finish();
                break;
            // After a cancel or a failure the page stays open; only success finishes it.
            case RESULT_CANCELED://0 取消
                if (mCallBack!=null){
                    mCallBack.tipData("支付已取消");
                }
                break;
            case -2://-2 失败
                if (mCallBack!=null){
                    mCallBack.tipData("支付失败");
                }
                break;
        }
    }
    /**
     * Receives one of three fixed status messages: paid, cancelled or failed.
     */
    public interface CallBack{
        void tipData(String message);
    }
}
