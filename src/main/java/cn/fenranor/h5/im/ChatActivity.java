/*
 * Chat screen for one peer: the intent names the peer and both sides' nicknames and avatars,
 * onCreate fetches or creates the conversation once, and the list is rebuilt from that
 * conversation after each send and each arrival. The message listener is registered in onCreate
 * and removed in onDestroy, so the chat manager stops calling into a closed screen.
 */
package cn.fenranor.h5.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.fenranor.h5.R;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

//聊天
public class ChatActivity extends Activity {
    /**
     * Intent extras copied onto each sent message, so it carries both sides' names and avatars for
     * whoever lists it later.
     */
    private static final String[] ATTRIBUTES = {"toNickname", "toAvator", "fromNickname", "fromAvator"};
    private String userId;
    private EMConversation conversation;
    private ArrayAdapter<String> adapter;
    private EditText input;

    private final EMMessageListener listener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Arrivals may be reported off the main thread, but the adapter must be changed on it;
            // any arrival triggers a refresh, since showMessages rereads this peer's conversation
            // anyway.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessages();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        setTitle(getIntent().getStringExtra("toNickname"));
        // Created if missing, so a first chat with a peer still has a conversation to add to and
        // read from.
        conversation = EMClient.getInstance().chatManager()
                .getConversation(userId, EMConversation.EMConversationType.Chat, true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messages)).setAdapter(adapter);
        input = findViewById(R.id.input);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString());
            }
        });
        showMessages();
        EMClient.getInstance().chatManager().addMessageListener(listener);
    }

    private void send(String text) {
        // Null or empty text sends nothing and leaves the list as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, userId);
        for (String name : ATTRIBUTES) {
            message.setAttribute(name, getIntent().getStringExtra(name));
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        input.setText("");
        // The listener reports only arriving messages, so the sent one appears through this
        // refresh.
        showMessages();
    }

    // 显示会话里的消息并标为已读
    private void showMessages() {
        adapter.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            // Own messages get the sender's nickname and arrivals get the peer's: sending "hey"
            // shows "fromNick: hey", and an arrival shows "toNick: pushed".
            String who = message.direct() == EMMessage.Direct.SEND ? "fromNickname" : "toNickname";
            adapter.add(getIntent().getStringExtra(who) + ": " + ((EMTextMessageBody) message.getBody()).getMessage());
        }
        // Marking read on every refresh keeps the open chat's unread count at zero while it is
        // shown.
        conversation.markAllMessagesAsRead();
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(listener);
        super.onDestroy();
    }
}
