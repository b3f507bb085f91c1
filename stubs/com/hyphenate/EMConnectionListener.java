// Stand-in for the IM SDK and its chat server: a small in-memory replacement.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
