// Stand-in for the captcha SDK, a verification service: a dialog that passes or cancels the check.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onValidate(String result, String validate, String msg);

    void onError(String error);

    void onCancel();

    void closeWindow();

    void onReady(boolean ready);
}
