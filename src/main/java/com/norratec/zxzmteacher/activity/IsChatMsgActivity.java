/*
 * Sets up a chat-records title bar with a back button and a highlighted button for starting a new
 * chat. findViews must run before setListener, because the listener is attached to the buttons it
 * looks up. One ChatMsgListener serves both buttons and branches on the clicked view's id: the
 * right button opens AddressListActivity, and the back button finishes the activity.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

public class IsChatMsgActivity extends BaseActivity {
	private TextView titleText;
	private Button titleRightButton;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_chat_message);
		findViews();
		setListener();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("聊天记录");
		titleRightButton.setText("发起聊天");
		titleRightButton.setTextColor(Color.parseColor("#e56899"));
		titleRightButton.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		ChatMsgListener listener = new ChatMsgListener();
		titleRightButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
	}

	class ChatMsgListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Clicks from any other view fall through the switch and do nothing.
			switch (v.getId()) {
			case R.id.titleRightButton:// 发起聊天
				Intent intent = new Intent(IsChatMsgActivity.this, AddressListActivity.class);
				startActivity(intent);
				break;
			case R.id.backButton:// 返回
				finishActivity();
				break;
			}
		}

	}
}
