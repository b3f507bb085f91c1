// Stand-in for the IM SDK and its chat server: a small in-memory replacement.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** Each user's conversations, by the peer's id. */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    private Map<String, EMConversation> of(String user) {
        return conversations.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private Map<String, EMConversation> mine() {
        return of(EMClient.getInstance().getCurrentUser());
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        return createIfNotExists ? mine().computeIfAbsent(id, EMConversation::new) : mine().get(id);
    }

    /** The logged-in user's conversations, those with no messages too. */
    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mine());
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        return mine().remove(id) != null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : mine().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Keeps the logged-in user's message in the conversation with its receiver and delivers it. */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo(), null, true).add(message);
        deliver(message);
    }

    /** The server's side: keeps the message as unread in its receiver's conversation with the sender and, when the
     *  receiver is logged in, tells the message listeners. */
    public void deliver(EMMessage message) {
        EMMessage received = message.received();
        of(message.getTo()).computeIfAbsent(message.getFrom(), EMConversation::new).add(received);
        if (message.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            for (EMMessageListener listener : new ArrayList<>(listeners)) {
                listener.onMessageReceived(Collections.singletonList(received));
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
