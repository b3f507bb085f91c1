// Stand-in for the IM SDK and its chat server: a small in-memory replacement.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
