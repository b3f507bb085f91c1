// Stand-in for the HTML5+ runtime, the host that loads the plug-in: the page's web view.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
    Activity getActivity();

    /** How a callback reaches the page: its id, JSUtil.OK or JSUtil.ERROR, the message, and whether the callback is kept. */
    void onCallback(String callbackId, int status, String message, boolean keepCallback);
}
