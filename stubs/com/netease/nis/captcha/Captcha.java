// Stand-in for the captcha SDK, a verification service: a dialog that passes or cancels the check.
package com.netease.nis.captcha;

import android.app.AlertDialog;
import android.content.Context;

import java.util.UUID;

public class Captcha {
    private final Context context;
    private String captchaId;
    private CaptchaListener listener;

    public Captcha(Context context) {
        this.context = context;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public boolean checkParams() {
        return captchaId != null && listener != null;
    }

    /** Shows the check; passing it answers a fresh validate string. */
    public void Validate() {
        if (captchaId == null) {
            listener.onError("no captcha id");
            return;
        }
        new AlertDialog.Builder(context)
                .setPositiveButton("通过", (dialog, which) -> listener.onValidate("true", UUID.randomUUID().toString(), ""))
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .show();
    }
}
