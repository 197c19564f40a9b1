/*
 * Serves as the sign-in page. It checks the phone and password fields, posts them with device
 * details to the login service and reacts to the returned code. On code 1 the returned profile is
 * stored in YzConstant's static fields, in AuthPreferences and in the "userInfo" preferences
 * before MainActivity opens. Later pages read from the same preferences; SchoolDatumActivity, for
 * example, reads userUuid there. The static instance field lets other pages close this one.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.RespLoginPack;
import com.norratec.zxzmteacher.utils.AuthPreferences;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名称：LoginActivity
 * @类的功能描述：登录页面（启动页）
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy; the register and password pages close it.
	 */
	public static LoginActivity instance = null;

	private EditText login_phone;
	private EditText login_password;
	private Button login_button;
	private TextView login_register;
	private TextView login_forget;

	private NetAsynTask asynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		instance = this;
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		login_button = (Button) findViewById(R.id.login_button);
		login_register = (TextView) findViewById(R.id.login_register);
		login_forget = (TextView) findViewById(R.id.login_forget);

		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Prefills the phone number saved by the last successful login; the field is empty on
		// first launch.
		login_phone.setText(sp.getString("userPhone", ""));

		LoginClickListener listener = new LoginClickListener();
		login_button.setOnClickListener(listener);
		login_register.setOnClickListener(listener);
		login_forget.setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points at this page, so destroying an older copy does
		// not wipe the reference to a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	private void login(String phone, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userPhone", phone);
		map.put("password", password);
		map.put("clientType", "2");
		try {
			// Falls back to an empty version string if the package info cannot be read.
			map.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			map.put("version", "");
		}
		map.put("model", Build.MODEL);
		map.put("os", "Android " + Build.VERSION.RELEASE);
		// The same map object that is sent below is also kept in YzConstant.loginInfoMap.
		YzConstant.loginInfoMap = map;
		asynTask = new NetAsynTask("login_ident", "https://www.app-server.example:8902/AppSvr/Login/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						// A blank result is treated as no reply from the server.
						if (StringUtils.isBlank(result)) {
							showToast(LoginActivity.this, "服务器异常，请稍后再试");
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Code 1 signs in, 21 means the phone is not registered and 22 means a
							// wrong password. Any other code is shown to the user, e.g. "登录失败(5)".
							if (code == 1) {
								loginSuccess(json);
							} else if (code == 21) {
								showToast(LoginActivity.this, "该手机号未注册");
							} else if (code == 22) {
								showToast(LoginActivity.this, "密码错误");
							} else {
								showToast(LoginActivity.this, "登录失败(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(LoginActivity.this, "服务器异常，请稍后再试");
						}
					}
				});
		asynTask.execute(map);
	}

	/** 保存登录信息，进入主页 */
	private void loginSuccess(JSONObject json) throws Exception {
		RespLoginPack pack = new RespLoginPack();
		pack.setUserUuid(json.getString("userUuid"));
		pack.setUserName(json.getString("userName"));
		pack.setUserPhone(json.getString("userPhone"));
		pack.setSex(json.getInt("sex"));
		pack.setIconURL(json.getString("iconURL"));
		pack.setTeaBefore(json.getInt("teaBefore"));
		pack.setTeaAfter(json.getInt("teaAfter"));
		YzConstant.respLoginPack = pack;
		YzConstant.userUuid = pack.getUserUuid();
		AuthPreferences.saveUserAccount(pack.getUserUuid());

		SharedPreferences.Editor edit = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
		edit.putString("userUuid", pack.getUserUuid());
		edit.putString("teacher_name", pack.getUserName());
		edit.putString("userPhone", pack.getUserPhone());
		edit.putInt("tea_before", pack.getTeaBefore());
		edit.putInt("tea_after", pack.getTeaAfter());
		// videoLength is read straight from the reply, so it is required just like the other
		// profile fields.
		edit.putInt(YzConstant.VIDEOLENGTH, json.getInt("videoLength"));
		edit.putInt("update", 1);
		// commit writes synchronously, so these values are stored before MainActivity starts and
		// reads them.
		edit.commit();

		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finishActivity();
	}

	private class LoginClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.login_button:
				String phone = login_phone.getText().toString().trim();
				String password = login_password.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as blank. The
				// phone number is checked before the password.
				if (StringUtils.isBlank(phone)) {
					showToast(LoginActivity.this, "请输入手机号");
				} else if (StringUtils.isBlank(password)) {
					showToast(LoginActivity.this, "请输入密码");
				} else {
					login(phone, password);
				}
				break;
			case R.id.login_register:
				startActivity(new Intent(LoginActivity.this, RegisterNewActivity_1.class));
				break;
			case R.id.login_forget:
				startActivity(new Intent(LoginActivity.this, BackPassWord1Activity.class));
				break;
			}
		}
	}
}
