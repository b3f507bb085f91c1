// Stand-in for the IM SDK and its chat server: a small in-memory replacement.
// The server's side: disconnect(code) ends the session as the server does, and EMChatManager.deliver pushes a message.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void createAccount(String username, String password) throws HyphenateException {
        if (passwords.containsKey(username)) {
            throw new HyphenateException("user " + username + " already exists");
        }
        passwords.put(username, password);
    }

    /**
     * Unlike the SDK, whose login runs in the background and reports later, this stub calls the
     * callback synchronously, on the caller's thread, before login returns.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (!passwords.containsKey(username)) {
            callback.onError(EMError.USER_NOT_FOUND, "user " + username + " not found");
        } else if (!passwords.get(username).equals(password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "wrong password");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    /**
     * This stub ignores unbindToken and calls the callback at once, before logout returns.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        callback.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The server ends this session with the given error code. */
    public void disconnect(int errorCode) {
        currentUser = null;
        for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onDisconnected(errorCode);
        }
    }
}
