/*
 * Registers a teacher account in one screen from a name, phone number and password, after checking
 * them locally. A click on the register button reads the three fields, sets userPhone, builds a
 * parameter map and starts a fresh NetAsynTask through initTask. The task's callback parses the
 * server reply and, on success, stores userPhone in the "userInfo" preferences, opens
 * LoginActivity and closes this screen. The other buttons open password recovery or the user
 * agreement, or close the screen. Every click first needs an open network.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.PinyinUtil;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

	private EditText register_name;
	private EditText register_account;
	private EditText register_password;
	private CheckBox register_checkbox;
	private Button register_button;
	private Button register_wangjimima;
	private Button register_login;
	private TextView register_user_agreement; // 用户协议

	/**
	 * Only assigned inside the success branch of the callback, so it stays null until a
	 * registration succeeds.
	 */
	private SharedPreferences sp;
	NetAsynTask asynTask;

	/**
	 * Set by the click handler before the request starts and read back in afterTask, so it holds
	 * the number that was actually submitted.
	 */
	private String userPhone; // 手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// initView must run first, because setListener attaches listeners to the views it looks
		// up, and those fields would still be null otherwise.
		initView();
		setListener();

	}

	private void initView() {

		register_name = (EditText) findViewById(R.id.register_name);
		register_account = (EditText) findViewById(R.id.register_account);
		register_password = (EditText) findViewById(R.id.register_password);
		register_checkbox = (CheckBox) findViewById(R.id.register_checkbox);
		register_button = (Button) findViewById(R.id.register_button);
		register_wangjimima = (Button) findViewById(R.id.register_wangjimima);
		register_login = (Button) findViewById(R.id.register_login);
		register_user_agreement = (TextView) findViewById(R.id.register_user_agreement);

	}

	private void setListener() {
		RegisterOnClickListener onClickListener = new RegisterOnClickListener();
		register_button.setOnClickListener(onClickListener);
		register_wangjimima.setOnClickListener(onClickListener);
		register_login.setOnClickListener(onClickListener);
		register_user_agreement.setOnClickListener(onClickListener);

	}

	private void initTask() {

		// Built anew by each register click; beforeTask shows the progress dialog and afterTask
		// dismisses it before looking at the reply.
		asynTask = new NetAsynTask("register_ident", "https://www.app-server.example:8902/AppSvr/Register/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
				showDialog();

			}

			@Override
			public void afterTask(String result) {
				dismissDialog();

				try {
					// The server answers with a bare integer: 1 means registered and 23 means the
					// phone already exists. Any other number is a failure. A non-numeric reply
					// throws, is caught below and shows the failure toast.
					int resultInt = Integer.parseInt(result);
					if (resultInt == 1) {
						showToast(RegisterActivity.this, "注册成功，请登录！");

						sp = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("userPhone", userPhone); // 手机号
						// commit writes the preferences before returning, so the phone is saved
						// before LoginActivity starts.
						edit.commit();

						Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
						startActivity(intent);
						finishActivity();

					} else if (resultInt == 23) {
						showToast(RegisterActivity.this, "用户已存在！");
					} else {
						showToast(RegisterActivity.this, "用户注册失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(RegisterActivity.this, "用户注册失败！");

				}

			}
		});

	}

	/**
	 * One listener is shared by four views and branches on the view id; when isOpenNetwork is
	 * false, none of the buttons act, not even close or agreement, and checkNetWork runs instead.
	 */
	class RegisterOnClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if (isOpenNetwork()) {
				switch (v.getId()) {
				case R.id.register_button:// 注册
					String userName = register_name.getText().toString().trim();
					// Assigns the field rather than a local, because the task callback needs this
					// value after the reply arrives.
					userPhone = register_account.getText().toString().trim();
					String password = register_password.getText().toString().trim();
					if (checkData(userName, userPhone, password)) {
						String userPinyin = PinyinUtil.getPinYinHeadChar(userName);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("userName", userName);
						params.put("userPhone", userPhone);
						params.put("password", password);
						params.put("clientType", "2");
						params.put("userPinyin", userPinyin);
						// A new task is made right before execute, so each valid click sends its
						// own request.
						initTask();
						asynTask.execute(new Map[]{params});
					}

					break;
				case R.id.register_wangjimima:
					Intent intent2 = new Intent(RegisterActivity.this, BackPassWord1Activity.class);
					startActivity(intent2);
					break;
				case R.id.register_login:
					finishActivity();
					break;

				case R.id.register_user_agreement:
					Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}

			} else {
				checkNetWork();
			}

		}

	}

	// 校验数据
	private boolean checkData(String userName, String userPhone, String password) {
		// The checks run in a fixed order and stop at the first failure, so only one toast
		// appears; for example, an unchecked agreement box with an empty phone shows only the
		// agreement message. The result is true only when all four checks pass. The userPhone
		// parameter shadows the field of the same name.
		boolean checkFlag = false;
		if (!register_checkbox.isChecked()) {// 没勾选
			showToast(RegisterActivity.this, "需要同意用户协议！");
		} else if (StringUtils.isBlank(userPhone) || !StringUtils.isMobile(userPhone)) {
			showToast(RegisterActivity.this, "手机号不合法");
		} else if (StringUtils.isBlank(userName) || !StringUtils.isChinese(userName)) {
			showToast(RegisterActivity.this, "姓名为2-5个汉字");
		} else if (StringUtils.isBlank(password) || !StringUtils.validateLength(password, 6, 20)) {
			showToast(RegisterActivity.this, "密码包含6-20个数字、字母、下划线");
		} else {
			checkFlag = true;
		}
		return checkFlag;
	}

}
