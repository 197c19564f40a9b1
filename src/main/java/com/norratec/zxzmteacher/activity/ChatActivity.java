/*
 * Shows a one-to-one text conversation as a plain list of strings and appends each message sent
 * from this page. On open, the stored history between the own account and userId is loaded into
 * messages, which backs the ArrayAdapter. The send method appends the returned message to the same
 * list; the list changes only at load and in send.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.StudentAddressbook;
import com.norratec.zxzmteacher.utils.AuthPreferences;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 和通讯录里一位学生（家长）聊天。参数：userInfoTo（StudentAddressbook）、userId（对方 chatId）、chatType（1 单聊）。
 * 消息经网易云信的消息服务（MsgService）收发，打开时显示和对方的会话；自己的账号是登录时存的 AuthPreferences 账号。
 */
public class ChatActivity extends BaseActivity {

	private TextView titleText;
	private Button backButton, chat_send;
	private ListView chat_list;
	private EditText chat_input;
	private String me, userId;

	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		chat_send = (Button) findViewById(R.id.chat_send);
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input = (EditText) findViewById(R.id.chat_input);
		backButton.setVisibility(View.VISIBLE);

		StudentAddressbook userInfoTo = (StudentAddressbook) getIntent().getSerializableExtra("userInfoTo");
		// line() uses me to decide which messages are the user's own.
		me = AuthPreferences.getUserAccount();
		userId = getIntent().getStringExtra("userId");
		// The title falls back from the contact name to the raw userId, and then to a fixed label
		// when no id was passed.
		if (userInfoTo != null && StringUtils.isNotBlank(userInfoTo.getName())) {
			titleText.setText(userInfoTo.getName());
		} else {
			titleText.setText(userId == null ? "聊天" : userId);
		}

		// line() reads titleText, so the title must be set before the history is formatted;
		// otherwise the other party's messages would carry the wrong name.
		for (IMMessage message : MsgService.getInstance().queryMessageList(me, userId)) {
			messages.add(line(message));
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		chat_list.setAdapter(adapter);

		ChatClickListener listener = new ChatClickListener();
		backButton.setOnClickListener(listener);
		chat_send.setOnClickListener(listener);
	}

	private void send() {
		// Input is trimmed. Blank input shows a hint and sends nothing, and the typed text is
		// kept.
		String text = chat_input.getText().toString().trim();
		if (StringUtils.isBlank(text)) {
			showToast(this, "请输入消息内容");
			return;
		}
		// The line is built from the object that sendTextMessage returns, so its time and sender
		// come from that message. The input is cleared only after this.
		messages.add(line(MsgService.getInstance().sendTextMessage(me, userId, text)));
		adapter.notifyDataSetChanged();
		chat_input.setText("");
	}

	private String line(IMMessage message) {
		// Messages from me get a fixed label and all others get the current title; a null sender
		// counts as the other party. Each entry is the label and time, a newline, then the
		// content.
		String from = message.getFromAccount() != null && message.getFromAccount().equals(me) ? "我" : titleText.getText().toString();
		return from + "  " + DateUtil.formatTimeToDateString(message.getTime(), DateUtil.df9) + "\n" + message.getContent();
	}

	class ChatClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.backButton:
					finishActivity();
					break;
				case R.id.chat_send:
					send();
					break;
				default:
					break;
			}
		}
	}
}
