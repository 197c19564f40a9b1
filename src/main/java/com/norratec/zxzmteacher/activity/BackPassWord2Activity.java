/*
 * Second step of password recovery: it checks that a verification code was entered and sends it to
 * the server. The request reuses `YzConstant.backPassMap`, which still holds the phone and client
 * type from step one, with "check_code" added. A server reply of 1 opens step three; any other
 * number shows a wrong-code dialog. The static `instance` lets the final step close this screen.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

public class BackPassWord2Activity extends BaseActivity {

	private Button back_password_bt;
	NetAsynTask asynTask;
	public static BackPassWord2Activity instance = null;
	private EditText back_passwork_code;
	private TextView titleText;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_password_2);
		instance = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void initView() {
		back_passwork_code = (EditText) findViewById(R.id.back_passwork_code);
		back_password_bt = (Button) findViewById(R.id.back_password_bt_2);
		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);

		titleText.setText("找回密码");
		backButton.setVisibility(View.VISIBLE);

		back_password_bt.setOnClickListener(new BackPasswrodClickListener());
		backButton.setOnClickListener(new BackPasswrodClickListener());
	}

	private void initTask() {
		asynTask = new NetAsynTask("back_pass_ident_2", "https://www.app-server.example:8902/AppSvr/Password/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// A null or non-numeric reply is caught below and reported as a network
						// error, and the method returns before any screen change.
						int code;
						try {
							code = Integer.parseInt(result);
						} catch (NumberFormatException e) {
							dismissDialog();
							showToast(BackPassWord2Activity.this, "网络异常，请稍后重试");
							return;
						}
						if (code == 1) {
							Intent intent = new Intent(
									BackPassWord2Activity.this,
									BackPassWord3Activity.class);
							startActivity(intent);
							dismissDialog();
						} else {
							Utils.createDialog(BackPassWord2Activity.this,
									"验证码不正确！");
						}
						// This runs on both branches, so the progress dialog is closed whether or
						// not the code was accepted.
						dismissDialog();
					}
				});
	}

	private boolean checkData(String code) {
		if (StringUtils.isBlank(code)) {
			Utils.createDialog(BackPassWord2Activity.this, "验证码不能为空！");
			return false;
		}else{
			return true;
		}
	}

	class BackPasswrodClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.back_password_bt_2:
				String code = back_passwork_code.getText().toString().trim();
				if(checkData(code)){
					// A second submit overwrites the earlier "check_code" entry in the shared map.
					YzConstant.backPassMap.put("check_code", code);
					initTask();
					asynTask.execute(YzConstant.backPassMap);
				}
				break;
			case R.id.backButton:
				finishActivity();
				break;
			}
		}
	}

}
