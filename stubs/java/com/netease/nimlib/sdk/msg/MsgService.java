/*
 * Stand-in for NetEase's NIM message service (a client of NetEase's instant-messaging cloud, which
 * cannot be reached). Messages are kept in memory for the life of the process, one conversation
 * per pair of chat accounts: what one side sends, both sides find when they query.
 */
package com.netease.nimlib.sdk.msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgService {

	private static final MsgService INSTANCE = new MsgService();

	/** The two accounts, in order → their conversation, oldest first. */
	private final Map<String, List<IMMessage>> conversations = new HashMap<String, List<IMMessage>>();

	private MsgService() {
	}

	public static MsgService getInstance() {
		return INSTANCE;
	}

	/** Sends a text from one account to another; returns the message as kept. */
	public synchronized IMMessage sendTextMessage(String fromAccount, String toAccount, String text) {
		IMMessage message = new TextMessage(fromAccount, text, System.currentTimeMillis());
		conversation(fromAccount, toAccount).add(message);
		return message;
	}

	/** The conversation between two accounts, oldest first. */
	public synchronized List<IMMessage> queryMessageList(String account, String otherAccount) {
		return new ArrayList<IMMessage>(conversation(account, otherAccount));
	}

	private List<IMMessage> conversation(String a, String b) {
		String key = String.valueOf(a).compareTo(String.valueOf(b)) < 0 ? a + "|" + b : b + "|" + a;
		List<IMMessage> list = conversations.get(key);
		if (list == null) {
			list = new ArrayList<IMMessage>();
			conversations.put(key, list);
		}
		return list;
	}

	private static final class TextMessage implements IMMessage {

		private final String fromAccount;
		private final String content;
		private final long time;

		TextMessage(String fromAccount, String content, long time) {
			this.fromAccount = fromAccount;
			this.content = content;
			this.time = time;
		}

		@Override
		public String getFromAccount() {
			return fromAccount;
		}

		@Override
		public String getContent() {
			return content;
		}

		@Override
		public long getTime() {
			return time;
		}
	}
}
