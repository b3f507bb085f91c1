// Stand-in for the IM SDK and its chat server: a small in-memory replacement.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, IMAGE, VOICE, LOCATION }

    public enum Direct { SEND, RECEIVE }

    private final EMTextMessageBody body;
    private final Direct direct;
    private final Map<String, String> attributes;
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    boolean unread;

    private EMMessage(EMTextMessageBody body, Direct direct, Map<String, String> attributes) {
        this.body = body;
        this.direct = direct;
        this.attributes = attributes;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage(new EMTextMessageBody(content), Direct.SEND, new HashMap<>());
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = username;
        return message;
    }

    /** The copy that the receiver keeps: unread, with the same attributes and time. */
    EMMessage received() {
        EMMessage message = new EMMessage(body, Direct.RECEIVE, new HashMap<>(attributes));
        message.from = from;
        message.to = to;
        message.msgTime = msgTime;
        message.unread = true;
        return message;
    }

    /**
     * This stub always answers TXT; the SDK reports each message's own type.
     */
    public Type getType() {
        return Type.TXT;
    }

    public Direct direct() {
        return direct;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        if (!attributes.containsKey(name)) {
            throw new HyphenateException("attribute " + name + " not found");
        }
        return attributes.get(name);
    }
}
