/*
 * Robolectric tests of the chat features through the plug-in's actions: registration and login,
 * the conversation list and deleting from it, the unread-count listener, connection state codes,
 * and the chat screen. Messages from other users are injected with push, which plays the server
 * delivering to the receiver only. Each test uses its own user names, so no two tests touch the
 * same accounts.
 */
package cn.fenranor.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import cn.fenranor.h5.im.ChatActivity;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    private void logIn(String user) throws Exception {
        // The registration answer is not checked; only the login must succeed.
        host.call("regist", user, "pw");
        host.call("login", user, "pw");
    }

    private ChatActivity chat(String peer) throws Exception {
        // The peer id followed by the "to" and "from" nicknames and avatars; the started
        // ChatActivity is built from the resulting intent.
        host.call("gotoChat", peer, "toNick", "toAva", "fromNick", "fromAva");
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    /** The server pushes a text from another user. */
    private static void push(String from, String to) {
        // Created as a send to the receiver and then given another sender; deliver stores it only
        // on the receiver's side, as unread.
        EMMessage message = EMMessage.createTxtSendMessage("pushed", to);
        message.setFrom(from);
        EMClient.getInstance().chatManager().deliver(message);
    }

    /** The first listed conversation's userID, userName, userIcon, newMessage and msg. */
    private String firstConversation() throws Exception {
        // substring(3) drops the "OK " prefix; the rest is a JSON array whose first entry is
        // parsed as an object.
        JSONObject c = new JSONObject(new JSONArray(host.call("getConversations").substring(3)).getString(0));
        return String.join(" ", c.getString("userID"), c.getString("userName"), c.getString("userIcon"),
                c.getString("newMessage"), c.getString("msg"));
    }

    @Test
    public void registerLogInAndOut() throws Exception {
        assertEquals("OK 注册成功", host.call("regist", "ann", "pw"));
        assertTrue(host.call("regist", "ann", "other").startsWith("ERROR 注册失败user ann"));
        // A wrong password gets the same answer as an unknown user.
        assertEquals("ERROR 用户不存在", host.call("login", "ann", "wrong"));
        assertEquals("ERROR 用户不存在", host.call("login", "nobody", "pw"));
        assertEquals("OK 登录成功", host.call("login", "ann", "pw"));
        assertEquals("OK 注销成功", host.call("logout"));
    }

    @Test
    public void conversationsShowThePeerFromEachSide() throws Exception {
        logIn("cat");
        logIn("dan");
        ChatActivity chat = chat("cat");
        // Opening a chat alone lists nothing; the conversation shows once a message is sent.
        assertEquals("OK []", host.call("getConversations"));
        send(chat, "say \"txt\": hi");
        // Quotes and a colon in the text survive the JSON round trip; the sender's side shows the
        // peer under the "to" name and avatar, with no unread messages.
        assertEquals("cat toNick toAva 0 say \"txt\": hi", firstConversation());
        host.call("login", "cat", "pw");
        // Logging in as cat without logging out switches the user; the receiver sees the sender's
        // "from" name and avatar and one unread message.
        assertEquals("dan fromNick fromAva 1 say \"txt\": hi", firstConversation());
    }

    @Test
    public void deleteRemovesTheConversationAndListenersAnswer() throws Exception {
        logIn("fay");
        push("gus", "fay");
        assertEquals("OK 1", host.call("addIMListener", "fay"));
        assertEquals("OK 移除成功", host.call("deletConversation", "gus"));
        // Deleting the conversation makes the listener report 0 before the deletion's own answer
        // arrives, so that report is second to last.
        assertEquals("OK 0", host.callbacks.get(host.callbacks.size() - 2));
        assertEquals("OK []", host.call("getConversations"));
    }

    @Test
    public void unreadCountAtOnceAndOnEachArrivalWithOneListenerPerUser() throws Exception {
        logIn("hal");
        push("ivy", "hal");
        assertEquals("OK 1", host.call("addIMListener", "hal"));
        // A second registration for the same user must not double the callbacks: one push adds
        // exactly one, and the total is now 2.
        host.call("addIMListener", "hal");
        int before = host.callbacks.size();
        push("ivy", "hal");
        assertEquals(before + 1, host.callbacks.size());
        assertEquals("OK 2", host.last());
    }

    @Test
    public void connectionStates() throws Exception {
        host.call("addConnectionListener");
        // The listener reports user removed as 404, login on another device as 200, and code 2 as
        // 100.
        EMClient.getInstance().disconnect(EMError.USER_REMOVED);
        assertEquals("OK 404", host.last());
        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        assertEquals("OK 200", host.last());
        EMClient.getInstance().disconnect(2);
        assertEquals("OK 100", host.last());
    }

    @Test
    public void chatShowsSentAndArrivingMessagesAsRead() throws Exception {
        logIn("jon");
        ChatActivity chat = chat("kim");
        assertEquals("OK 开始聊天", host.last());
        assertEquals("toNick", chat.getTitle());
        // Empty text is ignored, so the list holds only the sent message and the arrival.
        send(chat, "");
        send(chat, "hey");
        push("kim", "jon");
        ListView messages = chat.findViewById(R.id.messages);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("fromNick: hey", messages.getAdapter().getItem(0));
        assertEquals("toNick: pushed", messages.getAdapter().getItem(1));
        // The open chat marked the arrival read, so kim's conversation shows 0 unread.
        assertTrue(firstConversation().startsWith("kim   0 "));

        assertEquals("ERROR 好友的账户不能为空", host.call("gotoChat", "", "", "", "", ""));
    }
}
