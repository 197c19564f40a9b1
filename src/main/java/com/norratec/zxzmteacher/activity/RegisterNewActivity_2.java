/*
 * Second registration step: it takes the phone number passed from the first step, lets the user
 * request a verification code again, and submits name, phone, password, code and an optional
 * recommend code. All clicks go through one RegisterNewClickListener, which validates input,
 * builds a parameter map and creates a fresh NetAsynTask through initCodeTask or initTask before
 * executing it. Each task's afterTask callback turns the server's reply into dialogs, toasts or
 * navigation. The static instance field is the Context for those dialogs, so it is set in onCreate
 * before any click can happen and cleared in onDestroy. A 60-second TimeCount locks the resend
 * control after a successful code request.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ReqLoginPack;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.PinyinUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterNewActivity_2 extends BaseActivity {

	/**
	 * Reassigned by initCodeTask and initTask right before each execute, so it always refers to
	 * the latest request; both request kinds share this one field.
	 */
	private NetAsynTask asynTask;

	// 初始化控件
	private TextView titleText, retrieve_text;
	private EditText new_register_security, new_register_phone,
			new_register_name, new_register_pass, new_register_rcommendCode;
	private CheckBox new_register_checkbox;
	private TextView new_register_user_agreement, new_register_user_privacy;
	private Button backButton, register_button, register_button_1;
	private ImageView display_pass_img;
	private ReqLoginPack register;
	private SharedPreferences sp;
	/**
	 * Starts as the phone from the incoming intent and is overwritten with the trimmed phone field
	 * each time a code is requested; a successful registration stores this value, not the phone
	 * read when the register button is tapped.
	 */
	private String userPhone = "";
	/**
	 * Set in onCreate and nulled in onDestroy; callbacks and helpers pass it as the Context for
	 * dialogs and toasts.
	 */
	public static RegisterNewActivity_2 instance = null;
	private LinearLayout retrieve_linear;
	/**
	 * Created in findViews, started only by a code-1 reply to the code request, and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_register_2);
		// Assigned before findViews and setListener so that every later dialog has a non-null
		// Context.
		instance = this;
		findViews();
		setListener();
	}

	private void findViews() {
		// A total of 60000 ms with a 1000 ms tick gives a countdown of about 60 seconds, updated
		// once per second.
		time = new TimeCount(60000, 1000);
		// 第一页发送验证码成功后把手机号放在 "register" 里传过来
		register = (ReqLoginPack) getIntent().getSerializableExtra("register");
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		new_register_security = (EditText) findViewById(R.id.new_register_security);
		new_register_phone = (EditText) findViewById(R.id.new_register_phone);
		new_register_name = (EditText) findViewById(R.id.new_register_name);
		new_register_pass = (EditText) findViewById(R.id.new_register_pass);
		retrieve_text = (TextView) findViewById(R.id.retrieve_text);
		new_register_rcommendCode = (EditText) findViewById(R.id.new_register_rcommendCode);
		retrieve_linear = (LinearLayout) findViewById(R.id.retrieve_linear);
		display_pass_img = (ImageView) findViewById(R.id.display_pass_img);
		register_button = (Button) findViewById(R.id.register_button_11);
		register_button_1 = (Button) findViewById(R.id.register_button_12);
		new_register_checkbox = (CheckBox) findViewById(R.id.new_register_checkbox);
		new_register_user_agreement = (TextView) findViewById(R.id.new_register_user_agreement);
		new_register_user_privacy = (TextView) findViewById(R.id.new_register_user_privacy);
		// When the extra is missing, userPhone stays empty and the phone field keeps its layout
		// content.
		if (register != null) {
			userPhone = register.getUserPhone();
			new_register_phone.setText(userPhone);
		}
		// 设置标题
		titleText.setText(R.string.register);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// One shared listener dispatches by view id; register_button_12 is the control wired for
		// submission.
		RegisterNewClickListener newClickListener = new RegisterNewClickListener();
		backButton.setOnClickListener(newClickListener);
		display_pass_img.setOnClickListener(newClickListener);
		retrieve_linear.setOnClickListener(newClickListener);
		register_button_1.setOnClickListener(newClickListener);
		new_register_user_agreement.setOnClickListener(newClickListener);
		new_register_user_privacy.setOnClickListener(newClickListener);
	}

	/**
	 * 初始化验证码请求任务
	 */
	private void initCodeTask() {
		// Builds the code-request task. afterTask reads the reply as JSON and branches on its
		// integer "code" field: 1 starts the resend countdown and shows code_sendSuccess, while an
		// unlisted value such as 5 shows code_sendFail_back followed by "(5)".
		asynTask = new NetAsynTask("back_pass_ident",
				"https://api.server.example:8902/AppSvr/CheckCode/", new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// A null or blank reply counts as a server failure; the progress dialog
						// from beforeTask is closed here because the else branch's own dismiss
						// calls are not reached.
						if (StringUtils.isBlank(result)) {
							showToast(
									RegisterNewActivity_2.instance,
									getResources().getString(
											R.string.server_error1));
							dismissDialog();
						} else {
							// Invalid JSON or a missing "code" key throws into the catch, which
							// closes the dialog and shows server_error1.
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									// Only this branch starts the countdown, so a refused request
									// leaves the resend control clickable.
									time.start();
									Utils.createDialog(
											RegisterNewActivity_2.instance,
											getResources()
													.getString(
															R.string.code_sendSuccess));
								} else if (code == 29) {
									Utils.createDialog(
											RegisterNewActivity_2.instance,
											getResources()
													.getString(
															R.string.phone_sendNumber));
								} else if (code == 28) {
									Utils.createDialog(
											RegisterNewActivity_2.instance,
											getResources()
													.getString(
															R.string.ip_sendNumber));
								} else if (code == 30) {
									Utils.createDialog(
											RegisterNewActivity_2.instance,
											getResources()
													.getString(
															R.string.code_sendFail)
													+ getResources()
															.getString(
																	R.string.set_phone));
								} else if (code == 23) {
									Utils.createDialog(
											RegisterNewActivity_2.instance,
											getResources()
													.getString(
															R.string.phone_registered));
								} else {
									Utils.createDialog(
											RegisterNewActivity_2.instance,
											getResources().getString(
													R.string.code_sendFail_back)
													+ "("
													+ code
													+ ")");
								}
								dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
								dismissDialog();
								showToast(
										RegisterNewActivity_2.instance,
										getResources().getString(
												R.string.server_error1));
							}
						}
					}
				});
	}

	/**
	 * 初始化请求任务
	 */
	private void initTask() {
		// Builds the registration task. Unlike the code request, afterTask expects the whole reply
		// to be a bare integer, so a JSON body or a null reply throws NumberFormatException and
		// ends in the server_error1 toast.
		asynTask = new NetAsynTask("register_ident", "https://api.server.example:8902/AppSvr/Register/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						try {
							int code = Integer.parseInt(result);
							if (code == 1) {
								// On success the phone is saved under "userPhone" in the private
								// "userInfo" preferences before any screen changes.
								sp = getSharedPreferences("userInfo",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("userPhone", userPhone);
								editor.commit();
								showToast(
										RegisterNewActivity_2.instance,
										getResources().getString(
												R.string.register_success));
								// Any LoginActivity still open is finished and its static
								// reference cleared, then a new LoginActivity is started, so the
								// user returns to a fresh login screen rather than the old one.
								if (LoginActivity.instance != null) {
									LoginActivity.instance.finishActivity();
									LoginActivity.instance = null;
								}
								Intent intent = new Intent(
										RegisterNewActivity_2.instance,
										LoginActivity.class);
								startActivity(intent);
								finishActivity();
								dismissDialog();
							} else if (code == 23) {// 表示账号已存在
								Utils.createDialog(
										RegisterNewActivity_2.instance,
										getResources().getString(
												R.string.phone_registered));
							} else if (code == 27) {
								Utils.createDialog(
										RegisterNewActivity_2.instance,
										getResources().getString(
												R.string.code_error));
							} else {
								// Any other code is passed straight to Utils.toast as an int.
								Utils.toast(RegisterNewActivity_2.instance,
										code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(
									RegisterNewActivity_2.instance,
									getResources().getString(
											R.string.server_error1));
						} finally {
							// Runs after every branch, exceptions included, so the dialog from
							// beforeTask does not stay open.
							dismissDialog();
						}
					}
				});
	}

	/**
	 * 检验数据
	 * 
	 * @param userName
	 * @param userPhone
	 * @param password
	 * @return
	 */
	private boolean checkData(String userName, String userPhone, String password) {
		// Checks run in a fixed order and stop at the first failure, showing a single dialog; for
		// example, a blank phone reports phone_notEmpty even if the name is also blank. The method
		// returns true only when all five checks pass: phone, name and password non-blank, the
		// name accepted by StringUtils.isChinese, and the password length accepted by
		// validateLength with bounds 6 and 20.
		if (!StringUtils.isNotBlank(userPhone)) {
			Utils.createDialog(instance,
					getResources().getString(R.string.phone_notEmpty));
		} else if (!StringUtils.isNotBlank(userName)) {
			Utils.createDialog(instance,
					getResources().getString(R.string.username_notEmpty));
		} else if (!StringUtils.isNotBlank(password)) {
			Utils.createDialog(instance,
					getResources().getString(R.string.passIsNotEmpty));
		} else if (!StringUtils.isChinese(userName)) {
			Utils.createDialog(instance,
					getResources().getString(R.string.username_infoPrompt));
		} else if (!StringUtils.validateLength(password, 6, 20)) {
			Utils.createDialog(instance,
					getResources().getString(R.string.pass_prompt));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 设置输入监听
	 */
	class TextChange implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String userSecurity = new_register_security.getText().toString()
					.trim();
			String userPhone = new_register_phone.getText().toString().trim();
			String userName = new_register_name.getText().toString().trim();
			String userPass = new_register_pass.getText().toString().trim();
			if (StringUtils.isNotBlank(userSecurity)
					&& StringUtils.isNotBlank(userPhone)
					&& StringUtils.isNotBlank(userName)
					&& StringUtils.isNotBlank(userPass)) {
				register_button.setVisibility(View.VISIBLE);
				register_button_1.setVisibility(View.GONE);
			} else {
				register_button.setVisibility(View.GONE);
				register_button_1.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 按钮点击监听
	 */
	class RegisterNewClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			// VdsAgent.onClick is called for every click before the switch runs.
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.backButton:
				finishActivity();
				break;
			case R.id.retrieve_linear:
				// The trimmed field value replaces the stored userPhone even when it then fails
				// the blank or mobile check.
				userPhone = new_register_phone.getText().toString().trim();
				if (StringUtils.isNotBlank(userPhone)) {
					if (StringUtils.isMobile(userPhone)) {
						Map<String, Object> map = new HashMap<String, Object>();
						// clientType "2" is sent in both the code request and the register
						// request.
						map.put("clientType", "2");
						map.put("userPhone", userPhone);
						initCodeTask();
						asynTask.execute(map);
					} else {
						Utils.createDialog(RegisterNewActivity_2.instance,
								getResources().getString(R.string.phone_wrongful));
					}
				} else {
					Utils.createDialog(RegisterNewActivity_2.instance, getResources()
							.getString(R.string.phoneIsEmpty));
				}
				break;
			case R.id.display_pass_img:
				String pass = new_register_pass.getText().toString().trim();
				if (StringUtils.isNotBlank(pass)) {
					// The else branch sets TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so this matches
					// the visible state and switches back to a masked password. With an empty
					// field, tapping does nothing.
					if (new_register_pass.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
						new_register_pass.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						display_pass_img.setImageDrawable(getResources()
								.getDrawable(R.drawable.un_look_pass1));
					} else {
						new_register_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						display_pass_img.setImageDrawable(getResources()
								.getDrawable(R.drawable.look_pass2));
					}
				}
				break;
			case R.id.register_button_12:
				// The agreement checkbox is checked before anything else; if it is unchecked,
				// please_userAgree is shown and nothing is sent.
				if (new_register_checkbox.isChecked()) {
					String code = new_register_security.getText().toString()
							.trim();
					// A blank verification code is rejected here, ahead of checkData, so its
					// dialog takes precedence over any other missing field.
					if (StringUtils.isBlank(code)) {
						Utils.createDialog(RegisterNewActivity_2.instance, getResources()
								.getString(R.string.codeIsEmpty));
						return;
					}
					String strPhone = new_register_phone.getText().toString()
							.trim();
					String strName = new_register_name.getText().toString()
							.trim();
					String strPass = new_register_pass.getText().toString()
							.trim();
					// The recommend code is not trimmed, unlike the other fields; blank input is
					// sent as "0" instead of being left out.
					String recommendCode = new_register_rcommendCode.getText()
							.toString();
					// checkData takes the name first, then the phone, then the password.
					if (!checkData(strName, strPhone, strPass))
						return;
					// The name's pinyin initials from PinyinUtil are sent as userPinyin alongside
					// the name itself.
					String namePinyin = PinyinUtil.getPinYinHeadChar(strName);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userName", strName);
					map.put("userPhone", strPhone);
					map.put("password", strPass);
					map.put("clientType", "2");
					map.put("userPinyin", namePinyin);
					map.put("check_code", code);
					if (StringUtils.isNotBlank(recommendCode)) {
						map.put("recommend_code", recommendCode);
					} else {
						map.put("recommend_code", "0");
					}
					initTask();
					asynTask.execute(map);
				} else {
					Utils.createDialog(RegisterNewActivity_2.instance,
							getResources().getString(R.string.please_userAgree));
				}
				break;
			case R.id.new_register_user_agreement:
				Intent intent = new Intent(
						RegisterNewActivity_2.instance,
						UserAgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.new_register_user_privacy:
				Intent intent1 = new Intent(
						RegisterNewActivity_2.instance,
						UserPrivacyAct.class);
				startActivity(intent1);
				break;
			}
		}

	}

	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the resend control: clickable, with a white background, and the counter
			// text reset to "(60)" and hidden.
			retrieve_linear.setClickable(true);
			retrieve_linear.setBackgroundColor(Color.parseColor("#FFFFFF"));
			retrieve_text.setText("(60)");
			retrieve_text.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the control unclickable and grey and shows the whole seconds left
			// using integer division; for example, 59400 ms left shows "(59)".
			retrieve_linear.setClickable(false);
			retrieve_linear.setBackgroundColor(Color.parseColor("#737373"));
			String num = millisUntilFinished / 1000 + "";
			String textCode = "(" + num + ")";
			retrieve_text.setText(textCode);
			retrieve_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views of a destroyed screen.
		time.cancel();
		// The first step's static reference is cleared along with this screen's own.
		if(RegisterNewActivity_1.instance!=null){
			RegisterNewActivity_1.instance = null;
		}
		if(instance!=null){
			instance = null;
		}
	}

}
