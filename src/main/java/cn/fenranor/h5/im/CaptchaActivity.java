/*
 * Shows a graphical captcha as soon as the activity is created and passes the validation string to
 * a static callback. onCreate stores the instance in a static field, builds the captcha object
 * once, sets its id and listener, and then starts validation. The listener reports results through
 * mCallBack, shows SDK errors as toasts and closes the page on cancel. mCallBack must be set
 * before this activity starts for any result to reach the caller.
 */
package cn.fenranor.h5.im;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;

// 图形验证码
public class CaptchaActivity extends Activity {
    private static final String TAG = "Captcha";
    public static CaptchaActivity mContext;
    private Captcha mCaptcha = null;
    private UserLoginTask mLoginTask = null;
    /**
     * Static, so it lives beyond any one activity instance; while it is null, validation results
     * are only logged.
     */
    public static CallBack mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//必有的方法
        mContext=this;
        if (mCaptcha==null) {
            mCaptcha = new Captcha(CaptchaActivity.this);//创建Captcha对象, 传入上下文参数
        }
        mCaptcha.setCaptchaId("YOUR_CAPTCHA_ID");//设置应用ID, captchaId在申请成功后, 易盾响应的信息中获得
        mCaptcha.setCaListener(myCaptchaListener);//设置回调, 请保证传入易盾SDK的对象不会自动销毁
        mCaptcha.Validate();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }
    /**
     * Checks the captcha configuration off the main thread. If the check passes, it starts
     * validation on the main thread; otherwise a toast reports the bad settings.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {//这里使用了AsyncTask异步执行
        UserLoginTask(){

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return mCaptcha.checkParams();//检查验证码SDK配置参数
        }

        @Override
        protected void onPostExecute(final Boolean success) {//这里返回的是doInBackground方法执行后返回的内容success
            if (success) {
                mCaptcha.Validate();
            } else {
                toastMsg("验证码SDK参数设置错误,请检查配置");
            }
        }

        @Override
        protected void onCancelled() {
            mLoginTask = null;
        }
    }
    CaptchaListener myCaptchaListener = new CaptchaListener() {

        @Override
        //当验证结束时(点击提交后), SDK通知外层验证结果, 不管成功或失败均会回调该函数
        public void onValidate(String result, String validate, String msg) {
                // A non-empty validate string marks a passed check. The else branch also calls the
                // callback, passing the empty string, so the receiver must treat empty as a
                // failure.
                if (validate.length()>0){
                Log.d("滑块验证", "validate = " + validate);
                if (mCallBack!=null){
                    mCallBack.captcha(validate);
                }
            }else {
                Log.d("滑块验证","result = "+result+", validate = "+validate+", message = "+msg);
                    if (mCallBack!=null){
                        mCallBack.captcha(validate);
                    }
            }
        }

        @Override
        //SDK出现异常时的错误反馈
        public void onError(String error) {
            toastMsg("错误信息：" + error);
        }
        @Override
        public void onCancel() {
            finish();//验证码canel后就关闭当前页面
        }

        @Override
        public void closeWindow() {
        }

        @Override
        public void onReady(boolean ready) {
        }

    };
    /**
     * Short toast used for SDK errors and for configuration errors.
     */
    private void toastMsg(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Implemented by whoever opens this page; it receives the validate string, which is empty when
     * the check did not pass.
     */
    public interface CallBack{
        void captcha(String captchaMsg);
    }
}
