/*
 * First step of a phone-based registration: it takes a phone number, checks it, and asks the
 * CheckCode endpoint to send a verification code. A text watcher on the phone field switches which
 * of two buttons is visible, and the send-code click validates the input, then starts a new
 * NetAsynTask. When the reply's code is 1, the phone is wrapped in a ReqLoginPack and passed to
 * RegisterNewActivity_2 as the serializable extra "register", and this screen stays open beneath
 * it. Other codes show a dialog or toast. A static instance reference is set in onCreate and
 * cleared in onDestroy.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ReqLoginPack;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名称：RegisterNewActivity_1
 * @类的功能描述：新注册页面1
 */
public class RegisterNewActivity_1 extends BaseActivity {

	/**
	 * Points at the live screen between onCreate and onDestroy and is null otherwise, so any
	 * reader must check for null.
	 */
	public static RegisterNewActivity_1 instance = null;

	private TextView titleText; // 顶部标题

	private Button backButton; /* 返回按钮 */

	private EditText new_register_phone;

	private CheckBox new_register_checkbox;

	/**
	 * This button and register_button_1 share one spot; the text watcher keeps exactly one of them
	 * visible.
	 */
	private Button register_button; /* 下一步 */
	private Button register_button_1; /* 发送验证码 */
	
	private TextView new_register_user_agreement;  /*用户协议*/

	private NetAsynTask asynTask;

	/**
	 * Filled on the send-code click before the request and read in afterTask to build the
	 * ReqLoginPack.
	 */
	private String userPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_1);
		instance = this;
		findViews();
		setListener();
	}

	private void findViews() {

		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);
		new_register_phone = (EditText) this.findViewById(R.id.new_register_phone);

		register_button = (Button) this.findViewById(R.id.register_button);
		register_button_1 = (Button) this.findViewById(R.id.register_button_1);

		new_register_checkbox = (CheckBox) this.findViewById(R.id.new_register_checkbox);
		new_register_user_agreement = (TextView) this.findViewById(R.id.new_register_user_agreement);

		titleText.setText("注册");
		backButton.setVisibility(View.VISIBLE);

		new_register_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher reads the field again instead of using s. For example, typing "1"
				// hides register_button and shows the send-code button, and clearing the field
				// back to blank swaps them again.
				String inputPhone = new_register_phone.getText().toString().trim();
				if (StringUtils.isBlank(inputPhone)) {
					register_button.setVisibility(View.VISIBLE);
					register_button_1.setVisibility(View.GONE);
				} else {
					register_button.setVisibility(View.GONE);
					register_button_1.setVisibility(View.VISIBLE);
				}
			}
		});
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
		
		new_register_user_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(RegisterNewActivity_1.this, UserAgreementActivity.class);
				startActivity(intent);
			}
		});
		
		// 发送验证码
		register_button_1.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Checked in order: agreement, then empty phone, then phone format. Any failure
				// shows a dialog and sends no request.
				if (!new_register_checkbox.isChecked()) {
					Utils.createDialog(RegisterNewActivity_1.this, "请同意用户协议");
				} else {
					userPhone = new_register_phone.getText().toString().trim();
					if (StringUtils.isNotBlank(userPhone)) {
						if (!StringUtils.isMobile(userPhone)) {
							Utils.createDialog(RegisterNewActivity_1.this, "手机号不合法！");
						} else {
							// 发送验证码
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("clientType", "2");
							params.put("userPhone", userPhone);
							// A new task object is created for each click that passes validation.
							initTask();
							asynTask.execute(new Map[]{params});
						}
					} else {
						Utils.createDialog(RegisterNewActivity_1.this, "手机号为空！");
					}
				}
			}
		});
	}
	
	private void initTask() {

		asynTask = new NetAsynTask("back_pass_ident", "https://www.app-server.example:8902/AppSvr/CheckCode/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
				showDialog();

			}

			@Override
			public void afterTask(String result) {

				// A blank reply is handled before the try block, so the finally below does not run
				// for it; that is why the dialog is dismissed here before the early return.
				if (StringUtils.isBlank(result)) {
					showToast(RegisterNewActivity_1.this, "服务器出错");
					dismissDialog();
					return;
				}

				try {
					JSONObject json = new JSONObject(result);
					// A missing or non-integer "code" throws and is caught, and a server error
					// toast is shown. Code 1 moves on, while 23, 28, 29 and 30 have their own messages. Any
					// other code is shown as a number.
					int code = json.getInt("code");
					if (code == 1) {
						// At this step the pack carries only the phone number; the next screen
						// receives it under the key "register".
						ReqLoginPack register = new ReqLoginPack();
						register.setUserPhone(userPhone);

						Intent intent = new Intent(RegisterNewActivity_1.this, RegisterNewActivity_2.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("register", register);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (code == 29) {
						Utils.createDialog(RegisterNewActivity_1.this, "该手机号已发送验证码达到6次，请明天再试");
					} else if (code == 28) {
						Utils.createDialog(RegisterNewActivity_1.this, "该IP地址发送验证码达到6次，请明天再试");
					} else if (code == 30) {
						Utils.createDialog(RegisterNewActivity_1.this, "验证码发送失败（30），请与客服联系\n客服电话：4000000000");
					} else if (code == 23 ){
						Utils.createDialog(RegisterNewActivity_1.this, "该手机号已注册");
					}else  {
						Utils.createDialog(RegisterNewActivity_1.this, "失败，返回码("+code+")");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(RegisterNewActivity_1.this, "服务器出错");
				} finally {
					// Runs on every path that reaches the try block, including a parse failure, so
					// the progress dialog never stays open after a non-blank reply.
					dismissDialog();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not keep pointing at this destroyed screen.
		instance = null;
	}

}
