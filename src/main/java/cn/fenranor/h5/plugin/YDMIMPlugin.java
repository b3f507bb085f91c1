/*
 * Exposes native chat, media, payment, share and launcher-icon operations to a JavaScript page.
 * Each public method reads its arguments from a JSONArray, where element 0 is usually the callback
 * ID, and answers through JSUtil.execCallback. The chat methods wrap the EMClient singleton. The
 * static msgListeners map holds one message listener per user ID, which lets deletConversation
 * make every listener push a fresh unread count. Crop, captcha and pay place a static callback on
 * their activity class before starting it, so the activity's result flows back to the same
 * JavaScript callback ID.
 */
package cn.fenranor.h5.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.fenranor.h5.im.CaptchaActivity;
import cn.fenranor.h5.im.ChatActivity;
import cn.fenranor.h5.im.CropPictureActivity;
import cn.fenranor.h5.im.KLKActivity;
import cn.fenranor.h5.utils.Utils;
import cn.fenranor.h5.wxapi.WXEntryActivity;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class YDMIMPlugin extends StandardFeature {

	/**
	 * Static, so it is shared by every plugin instance. It is keyed by the user ID given to
	 * addIMListener and holds the listener currently registered with the chat manager for that ID.
	 */
	public static Map<String, EMMessageListener> msgListeners = new HashMap<>();

	@Override
	public void onStart(Context context, Bundle savedInstanceState,
			String[] pRuntimeArgs) {
		super.onStart(context, savedInstanceState, pRuntimeArgs);
	}

	/**
	 * Calls createAccount on the calling thread and answers once. On failure the SDK's error
	 * description is appended to the fixed failure text.
	 */
	public void regist(final IWebview webview, JSONArray array) {
		String callBackID = array.optString(0);
		String username = array.optString(1);
		String password = array.optString(2);
		try {
			// 调用sdk注册方法
			EMClient.getInstance().createAccount(username, password);

			JSUtil.execCallback(webview, callBackID, "注册成功", JSUtil.OK, false);

		} catch (final HyphenateException e) {
			JSUtil.execCallback(webview, callBackID, "注册失败" + e.getDescription(), JSUtil.ERROR,
					false);
			e.printStackTrace();
		}
	}

	/**
	 * Login completes asynchronously, so the callback is sent from the SDK callback rather than
	 * from this method.
	 */
	public void login(final IWebview pWebview, JSONArray array) {
		final String CallBackID = array.optString(0);
		String user = array.optString(1);
		String pwd = array.optString(2);
		Log.d("登录环信 ", "账号：" + user);
		// 调用sdk登陆方法登陆聊天服务器
		EMClient.getInstance().login(user, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.d("登录环信", "登录环信成功");
				JSUtil.execCallback(pWebview, CallBackID, "登录成功", JSUtil.OK, false);
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d("登录环信  " + progress, status);
			}

			@Override
			public void onError(int code, String message) {
				Log.d("登录环信", "错误信息：" + "arg0=" + code + " arg1=" + message + "用户不存在");
				// Both USER_NOT_FOUND and USER_AUTHENTICATION_FAILED are reported to the page as
				// "用户不存在". Any other code passes the SDK message through unchanged.
				JSUtil.execCallback(pWebview, CallBackID, code == EMError.USER_NOT_FOUND
						|| code == EMError.USER_AUTHENTICATION_FAILED ? "用户不存在" : message, JSUtil.ERROR, false);
			}
		});
	}

	/**
	 * Produces a JSON array of strings, where each string holds one conversation's JSON object
	 * text. The page must therefore parse every element itself.
	 */
	public void getConversations(final IWebview webview, JSONArray array) {
		String CallBackID = array.optString(0);

		Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager()
				.getAllConversations();

		JSONArray conversationJSONArray = new JSONArray();

		Set<String> set = conversationMap.keySet();

		for (String userID : set) {
			// Conversations without a last message are skipped. This keeps empty conversations out
			// of the list and guarantees that the later getLastMessage calls in this iteration are
			// non-null.
			if (conversationMap.get(userID).getLastMessage() == null) {
				continue;
			}

			String nickName = "", avatar = "";

			try {
				// For a sent message the peer is the recipient, so the "to" attributes are read;
				// otherwise the "from" ones are read. If a read throws, fields already read keep
				// their values and the rest stay empty strings.
				if (conversationMap.get(userID).getLastMessage().direct() == EMMessage.Direct.SEND) {
					nickName = conversationMap.get(userID).getLastMessage()
							.getStringAttribute("toNickname");
					avatar = conversationMap.get(userID).getLastMessage()
							.getStringAttribute("toAvator");
				} else {
					nickName = conversationMap.get(userID).getLastMessage()
							.getStringAttribute("fromNickname");
					avatar = conversationMap.get(userID).getLastMessage()
							.getStringAttribute("fromAvator");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d("消息内容",conversationMap.get(userID).getLastMessage().getType() + "");
			String unit = "";
			// The type is compared through its string form. Location, image and voice messages are
			// summarised by a fixed placeholder inside a quoted "msg" field; for example, an IMAGE
			// last message yields "msg": "[图片]".
			if("LOCATION".equals(conversationMap.get(userID).getLastMessage().getType() + "")) {
				unit = "[位置]";
				// The unread count and the message time are written as quoted strings, for example
				// "newMessage": "3".
				unit = "{ \"userID\": \"" + userID + "\","
						+ "\"newMessage\": \"" + conversationMap.get(userID).getUnreadMsgCount() + "\","
						+ "\"lastTime\": \"" + conversationMap.get(userID).getLastMessage().getMsgTime() + "\","
						+ "\"userName\": \"" + nickName + "\","
						+ "\"userIcon\": \"" + avatar + "\", "
						+ "\"conversationID\": \"" + conversationMap.get(userID).conversationId() + "\", "
						+ "\"msg\":\"" + unit + "\"}";
			}else if("IMAGE".equals(conversationMap.get(userID).getLastMessage().getType() + "")) {
				unit = "[图片]";
				unit = "{ \"userID\": \"" + userID + "\","
						+ "\"newMessage\": \"" + conversationMap.get(userID).getUnreadMsgCount() + "\","
						+ "\"lastTime\": \"" + conversationMap.get(userID).getLastMessage().getMsgTime() + "\","
						+ "\"userName\": \"" + nickName + "\","
						+ "\"userIcon\": \"" + avatar + "\", "
						+ "\"conversationID\": \"" + conversationMap.get(userID).conversationId() + "\", "
						+ "\"msg\": \"" + unit + "\"}";
			}else if("VOICE".equals(conversationMap.get(userID).getLastMessage().getType() + "")) {
				unit = "[语音]";
				unit = "{ \"userID\": \"" + userID + "\","
						+ "\"newMessage\": \"" + conversationMap.get(userID).getUnreadMsgCount() + "\","
						+ "\"lastTime\": \"" + conversationMap.get(userID).getLastMessage().getMsgTime() + "\","
						+ "\"userName\": \"" + nickName + "\","
						+ "\"userIcon\": \"" + avatar + "\", "
						+ "\"conversationID\": \"" + conversationMap.get(userID).conversationId() + "\", "
						+ "\"msg\": \"" + unit + "\"}";
			}else {
				Object body = conversationMap.get(userID).getLastMessage().getBody();
				// A text body contributes its text, and any other body contributes its toString.
				// JSONObject.quote adds the surrounding quotes and escapes, which is why "msg":
				// below is followed by unit with no extra quotes; for example, He said "hi"
				// becomes "He said \"hi\"".
				unit = JSONObject.quote(body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : body.toString());
				unit = "{ \"userID\": \"" + userID + "\","
						+ "\"newMessage\": \"" + conversationMap.get(userID).getUnreadMsgCount() + "\","
						+ "\"lastTime\": \"" + conversationMap.get(userID).getLastMessage().getMsgTime() + "\","
						+ "\"userName\": \"" + nickName + "\","
						+ "\"userIcon\": \"" + avatar + "\", "
						+ "\"conversationID\": \"" + conversationMap.get(userID).conversationId() + "\", "
						+ "\"msg\":" + unit + "}";
			}
			conversationJSONArray.put(unit);
		}
		Log.d("所有的会话", conversationJSONArray.toString());
		JSUtil.execCallback(webview, CallBackID, conversationJSONArray, JSUtil.OK, false);
	}

	public void deletConversation(final IWebview webview, JSONArray array) {
		String CallBackID = array.optString(0);
		String userID = array.optString(1);

		// The second argument passes true as the SDK's delete-messages flag.
		EMClient.getInstance().chatManager().deleteConversation(userID, true);

		if(msgListeners != null && msgListeners.size() > 0) {

			for (String s : msgListeners.keySet()) {
				EMMessageListener listener = msgListeners.get(s);
				// The listeners created in addIMListener ignore the list and resend the total
				// unread count, so passing null makes every registered page refresh its badge
				// after the removal.
				listener.onMessageReceived(null);
			}
		}

		JSUtil.execCallback(webview, CallBackID, "移除成功", JSUtil.OK, false);
	}

	/**
	 * A listener already stored under the same user ID is removed from both the chat manager and
	 * the map first. Repeated calls therefore leave at most one listener per ID.
	 */
	public void addIMListener(final IWebview pWebview, JSONArray array) {
		final String CallBackID = array.optString(0);
		Log.d("CallBackID", "CallBackID = " + CallBackID);
		String userID = array.optString(1);

		if(msgListeners.get(userID) != null) {
			EMClient.getInstance().chatManager().removeMessageListener(msgListeners.get(userID));
			msgListeners.remove(userID);
		}

		EMMessageListener listener = new EMMessageListener() {

			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				// Reports the unread total across all conversations, not just the messages passed
				// in. The list is never read, so a null list from deletConversation is harmless
				// here.
				int unReadCount = EMClient.getInstance().chatManager().getUnreadMsgsCount();
				Log.d("收到消息", "消息未读数=" + unReadCount);
				// The six-argument form passes true as its final flag, so the same callback ID can
				// be answered again on every later message.
				JSUtil.execCallback(pWebview, CallBackID, unReadCount + "", JSUtil.OK, false, true);
			}

			// 收到已读回执
			@Override
			public void onMessageReadAckReceived(List<EMMessage> messages) {
				Log.d("收到已读回执", "消息未读数");
			}

			// 收到已送达回执
			@Override
			public void onMessageDeliveryAckReceived(List<EMMessage> message) {
				Log.d("收到已送达消息", "消息未读数");
			}

			// 消息状态改变
			@Override
			public void onMessageChanged(EMMessage message, Object change) {
				Log.d("消息状态改变", "消息未读数");
			}

			// 收到透传消息
			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
				Log.d("收到透传消息", "消息未读数");
			}
		};

		int unReadCount = EMClient.getInstance().chatManager().getUnreadMsgsCount();
		// Sends the current count immediately, so the page has a value before any message arrives.
		JSUtil.execCallback(pWebview, CallBackID, unReadCount + "", JSUtil.OK, false, true);



		Log.d("添加消息监听", userID + "成功添加消息监听，未读消息数=" + unReadCount);
		EMClient.getInstance().chatManager().addMessageListener(listener);
		msgListeners.put(userID, listener);
	}

	/**********************************************
	 *
	 * PARAMETERS
	 * 1.webview 当前WebView.
	 * 2.JSONArray array  这里是JSONArray类型参数
	 *
	 * 方法功能:receive message send from javascript
	 *
	 ****************************************/
	public void gotoChat(IWebview webview, JSONArray array) {

		// Array layout: 1 is the chat partner ID, 2 and 3 are the partner's nickname and avatar,
		// and 4 and 5 are the user's own nickname and avatar. All of these become ChatActivity
		// extras under the same names.
		String callBack = array.optString(0);
		String chatName = array.optString(1);
		String toNickname = array.optString(2);
		String toAvator = array.optString(3);
		String fromNickname = array.optString(4);
		String fromAvator = array.optString(5);

		Log.d("环信聊天", "聊天对象 = " + chatName);

		// optString returns an empty string for a missing element. An empty partner ID therefore
		// reports an error and opens nothing.
		if (!TextUtils.isEmpty(chatName)) {
			Intent intent = new Intent(webview.getActivity(), ChatActivity.class);
			intent.putExtra("userId", chatName);
			intent.putExtra("toNickname", toNickname);
			intent.putExtra("toAvator", toAvator);
			intent.putExtra("fromNickname", fromNickname);
			intent.putExtra("fromAvator", fromAvator);
			webview.getActivity().startActivity(intent);
			JSUtil.execCallback(webview, callBack, "开始聊天", JSUtil.OK, false);
		} else {
			JSUtil.execCallback(webview, callBack, "好友的账户不能为空", JSUtil.ERROR, false);
		}

	}

	public void logout(final IWebview pWebview, JSONArray array) {
		final String CallBackID = array.optString(0);

		// Only success or failure is reported, as fixed texts; progress is ignored.
		EMClient.getInstance().logout(true, new EMCallBack() {
			@Override
			public void onSuccess() {
				JSUtil.execCallback(pWebview, CallBackID, "注销成功", JSUtil.OK, false);
			}

			@Override
			public void onError(int i, String s) {
				JSUtil.execCallback(pWebview, CallBackID, "注销失败", JSUtil.ERROR, false);
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}

	/**
	 * An instance field, unlike msgListeners. Replacement therefore only affects the listener this
	 * plugin instance registered.
	 */
	EMConnectionListener connectionListener = null;
	public void addConnectionListener(final IWebview pWebview, JSONArray array) {
		final String CallBackID = array.optString(0);

		// The previous listener is unregistered first, so repeated calls do not stack callbacks.
		if(connectionListener != null) {
			EMClient.getInstance().removeConnectionListener(connectionListener);
		}

		connectionListener = new EMConnectionListener() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(int error) {
				// Disconnect reasons are mapped to status strings, all sent as OK: "404" for user
				// removed, "200" for a login on another device, and "100" for any other error
				// code.
				if (error == EMError.USER_REMOVED) {
					Log.d("YDMIMPlugin", "addConnectionListener USER_REMOVED");
					JSUtil.execCallback(pWebview, CallBackID, "404", JSUtil.OK, false); //被删除状态
				} else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
					Log.d("YDMIMPlugin", "addConnectionListener USER_LOGIN_ANOTHER_DEVICE");
					JSUtil.execCallback(pWebview, CallBackID, "200", JSUtil.OK, false); //在其他设备登录状态
				} else {
					Log.d("YDMIMPlugin", "addConnectionListener " + error);
					JSUtil.execCallback(pWebview, CallBackID, "100", JSUtil.OK, false); //连接状态
				}
			}
		};

		EMClient.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 *  上传图片
	 */
	public void uploadImage(final IWebview pWebview, JSONArray array) {
		final String CallBackID = array.optString(0);
		final String imgType = array.optString(1);
		Log.e("imgtype",imgType);
		// The callback is stored in a static field before the activity starts. When it fires, the
		// instance held in cpaInstance is finished and the message is forwarded. A second call
		// made before the first result arrives replaces the callback, so only the latest callback
		// ID receives the result.
		CropPictureActivity.mCallBack = new CropPictureActivity.CallBack() {
			@Override
			public void sendmessage(String message) {
				CropPictureActivity.cpaInstance.finish();
				JSUtil.execCallback(pWebview, CallBackID, message, JSUtil.OK, false);
			}
		};
		Intent intent = new Intent(pWebview.getActivity(), CropPictureActivity.class);
		intent.putExtra("imgType",imgType);
		pWebview.getActivity().startActivity(intent);
	}

	/**
	 * 验证码
	 */
	public void captchaCode(final IWebview pWebview,JSONArray array){
		final String CallBackID = array.optString(0);

		final Intent intent = new Intent(pWebview.getActivity(),CaptchaActivity.class);
		// A non-empty captcha finishes the activity held in mContext and returns the value. An
		// empty value starts another CaptchaActivity from the same intent, so the user is prompted
		// again.
		CaptchaActivity.mCallBack = new CaptchaActivity.CallBack() {
			@Override
			public void captcha(String captcha) {
				if (!TextUtils.isEmpty(captcha)){
					CaptchaActivity.mContext.finish();
					JSUtil.execCallback(pWebview, CallBackID, captcha, JSUtil.OK, false);

				}else
					pWebview.getActivity().startActivity(intent);
			}
		};
		pWebview.getActivity().startActivity(intent);
	}


	/**
	 * 跳转支付页面
	 */
	public void KLKtoPay(final IWebview pWebview,JSONArray array){
		final String CallBackID = array.optString(0);
		final String orderId = array.optString(1);
		final String orderPrice = array.optString(2);
		// The callback forwards each message as an OK result and leaves the activity running.
		KLKActivity.mCallBack = new KLKActivity.CallBack() {
			@Override
			public void tipData(String message) {
				JSUtil.execCallback(pWebview, CallBackID, message, JSUtil.OK, false);
			}
		};
		Intent intent = new Intent(pWebview.getActivity(), KLKActivity.class);
		intent.putExtra("orderId",orderId);
		intent.putExtra("orderPrice",orderPrice);
		pWebview.getActivity().startActivity(intent);

	}


	/**
	 * 分享
	 */
	public void xcxToShare(IWebview webview, JSONArray array) {
		// Element 0 is not read and no callback is sent. The path goes under the "mchId" extra,
		// the org ID under "typeId" and the share type under "h5Path".
		String mType = array.optString(1);
		String mTitle = array.optString(2);
		String mImgUrl = array.optString(3);
		String mPath = array.optString(4);
		String mOrgId = array.optString(5);
		String shareType = array.optString(6);
		Intent intent = new Intent(webview.getActivity(), WXEntryActivity.class);
		intent.putExtra("mType",mType);
		intent.putExtra("title",mTitle);
		intent.putExtra("imgUrl",mImgUrl);
		intent.putExtra("mchId", mPath);
		intent.putExtra("typeId", mOrgId);
		intent.putExtra("h5Path", shareType);
		webview.getActivity().startActivity(intent);
	}

	/**
	 * 切换图标
	 */
	public void switchIcon(IWebview webview, JSONArray array) {
		// Type 2 enables default_logo and type 1 enables new_logo. Any other value, including a
		// missing element (which optInt reads as 0), disables both. For example, type 1 disables
		// default_logo and enables new_logo.
		int type = array.optInt(1);
		try {
			PackageManager pm =  webview.getActivity().getPackageManager();
			ComponentName defaultLogo =  new ComponentName(webview.getActivity().getBaseContext(), "cn.fenranor.h5.default_logo");
			int defaultLogoState = type == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			// Each component is written only when its state differs. DONT_KILL_APP keeps the
			// running process alive across the change.
			if (pm.getComponentEnabledSetting(defaultLogo) != defaultLogoState)
				pm.setComponentEnabledSetting(defaultLogo, defaultLogoState, PackageManager.DONT_KILL_APP);
			ComponentName newLogo =  new ComponentName(webview.getActivity().getBaseContext(), "cn.fenranor.h5.new_logo");
			int newLogoState = type == 1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			if (pm.getComponentEnabledSetting(newLogo) != newLogoState)
				pm.setComponentEnabledSetting(newLogo, newLogoState, PackageManager.DONT_KILL_APP);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取权限
	 */
	public void checkPermission(IWebview webview, JSONArray array) {
		Utils.checkPermission(webview.getActivity());
	}

	/**
	 * 安装新版本
	 */
	public void installAPK(IWebview webview, JSONArray array) {
		// Element 1 is the download URL, handed to Utils.downloadAPK together with the current
		// activity. No callback is sent back.
		String url = array.optString(1);
		Log.e("update", "installAPK: " + url);
		Utils.downloadAPK(url,webview.getActivity());
	}

}
