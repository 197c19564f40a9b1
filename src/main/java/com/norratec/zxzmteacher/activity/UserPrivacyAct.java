/*
 * Shows the privacy terms from string resources under a title bar whose only action is a back
 * button that closes the screen.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

/**
 * @类名称：UserPrivacyAct
 * @类的功能描述：隐私条款页面（注册页、设置=》关于进入）
 */
public class UserPrivacyAct extends BaseActivity {

	private TextView titleText; // 顶部标题

	private Button backButton; /* 返回按钮 */

	private TextView user_privacy_content; /* 隐私条款内容 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_privacy);
		// findViews must run before setListener, which attaches to the back button it looks up.
		findViews();
		setListener();
	}

	private void findViews() {
		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);
		user_privacy_content = (TextView) this.findViewById(R.id.user_privacy_content);

		// Both the title and the body come from string resources, so the wording is changed there
		// and not in code.
		titleText.setText(R.string.user_privacy_title);
		backButton.setVisibility(View.VISIBLE);
		user_privacy_content.setText(R.string.user_privacy_text);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
	}

}
