/*
 * Shows the About page under settings, setting the title and a visible back button. From there the
 * user can open the user agreement or the privacy terms, each in its own activity. One listener
 * object handles all three clickable views by switching on the view id.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

/**
 * 设置=》关于
 * 
 * 
 */
public class SettingsAboutActivity extends BaseActivity {

	private Button backButton;

	private TextView titleText;
	/**
	 * These two text views open the user agreement and the privacy terms.
	 */
	private TextView settings_about_useragreement,new_register_user_privacy;//用户协议+隐私条款
	private RelativeLayout settings_about_share, settings_about_contact, settings_about_pingfen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about);
		findViews();
		setListener();
	}

	/**
	 * 界面控件初始化
	 */
	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText("关于卡卡情商力");
		backButton.setVisibility(View.VISIBLE);

		settings_about_useragreement = (TextView) findViewById(R.id.settings_about_useragreement);
		new_register_user_privacy=(TextView)findViewById(R.id.new_register_user_privacy);
	}

	/**
	 * 界面控件事件监听
	 */
	private void setListener() {
		// A single listener is shared by the back button and both links, and it tells them apart
		// by view id.
		SettingsAboutListener aboutListener = new SettingsAboutListener();
		backButton.setOnClickListener(aboutListener);
		settings_about_useragreement.setOnClickListener(aboutListener);
		new_register_user_privacy.setOnClickListener(aboutListener);
	}

	class SettingsAboutListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.settings_about_useragreement:
					Intent intent = new Intent(SettingsAboutActivity.this, UserAgreementActivity.class);
					startActivity(intent);
					break;
				case R.id.new_register_user_privacy://隐私条款
					Intent intent1 = new Intent(SettingsAboutActivity.this, UserPrivacyAct.class);
					startActivity(intent1);
					break;
				case R.id.backButton:
					// Back calls the base class's finishActivity instead of finish directly.
					SettingsAboutActivity.this.finishActivity();
					break;
				default:
					break;
			}
		}

	}

}
