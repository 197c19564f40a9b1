/*
 * A settings screen with two reminder-time pickers, a change-password panel, a change-phone panel,
 * an about link and logout, all routed through one SettingsClickListener. Reminder times are
 * stored as zero-padded HH:mm strings and read back by splitting on the colon, so every writer
 * must keep that format. Saving a time either broadcasts to AlarmReceiver or reschedules the daily
 * alarm. Password and phone changes are chains of NetAsynTask requests whose replies readCode
 * reduces to an int, where -1 means no usable reply. The userInfo preferences supply userUuid and
 * userPhone for these requests, and logout removes userUuid and clears the static login state.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.receiver.AlarmReceiver;
import com.norratec.zxzmteacher.receiver.AlarmYesterdayReceiver;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统设置：上课提醒时间、前一天课程提醒时间、修改密码、修改手机号、关于、退出登录。
 * 提醒时间存在 "config"（SharedPrefsUtil 的文件）里，格式 "HH:mm"，由几个提醒广播读取：
 * setting_today_remind 是上课前多久提醒（默认 02:00），setting_yesterday_remind 是每天几点提醒明天的课（默认 19:30）。
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * These defaults label the screen and seed the picker when a key was never saved. Both are
	 * split on the colon, so they must stay in HH:mm form.
	 */
	private static final String TODAY_REMIND_DEFAULT = "02:00";
	private static final String YESTERDAY_REMIND_DEFAULT = "19:30";

	private TextView titleText, settings_today_remind_tv, settings_yesterday_remind_tv;
	private Button backButton, settings_password_bt, settings_logout_bt, settings_phone_code_bt, settings_phone_bt;
	private LinearLayout settings_today_remind_ll, settings_yesterday_remind_ll, settings_password_ll,
			settings_about_ll, settings_password_layout, settings_phone_ll, settings_phone_layout;
	private EditText settings_old_password, settings_new_password, settings_new_password2, settings_new_phone,
			settings_phone_code;

	/**
	 * These are the userInfo preferences. userUuid identifies the teacher in most requests, and
	 * the password change reads userPhone, so a phone change has to update it.
	 */
	private SharedPreferences sp;
	/**
	 * Holds only the latest request; each new request replaces the reference.
	 */
	private NetAsynTask asynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		findViews();
		setListener();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText("系统设置");
		backButton.setVisibility(View.VISIBLE);

		settings_today_remind_ll = (LinearLayout) findViewById(R.id.settings_today_remind_ll);
		settings_yesterday_remind_ll = (LinearLayout) findViewById(R.id.settings_yesterday_remind_ll);
		settings_password_ll = (LinearLayout) findViewById(R.id.settings_password_ll);
		settings_about_ll = (LinearLayout) findViewById(R.id.settings_about_ll);
		settings_password_layout = (LinearLayout) findViewById(R.id.settings_password_layout);
		settings_today_remind_tv = (TextView) findViewById(R.id.settings_today_remind_tv);
		settings_yesterday_remind_tv = (TextView) findViewById(R.id.settings_yesterday_remind_tv);
		settings_old_password = (EditText) findViewById(R.id.settings_old_password);
		settings_new_password = (EditText) findViewById(R.id.settings_new_password);
		settings_new_password2 = (EditText) findViewById(R.id.settings_new_password2);
		settings_password_bt = (Button) findViewById(R.id.settings_password_bt);
		settings_logout_bt = (Button) findViewById(R.id.settings_logout_bt);
		settings_phone_ll = (LinearLayout) findViewById(R.id.settings_phone_ll);
		settings_phone_layout = (LinearLayout) findViewById(R.id.settings_phone_layout);
		settings_new_phone = (EditText) findViewById(R.id.settings_new_phone);
		settings_phone_code = (EditText) findViewById(R.id.settings_phone_code);
		settings_phone_code_bt = (Button) findViewById(R.id.settings_phone_code_bt);
		settings_phone_bt = (Button) findViewById(R.id.settings_phone_bt);
		showRemindTimes();
	}

	private void setListener() {
		SettingsClickListener listener = new SettingsClickListener();
		backButton.setOnClickListener(listener);
		settings_today_remind_ll.setOnClickListener(listener);
		settings_yesterday_remind_ll.setOnClickListener(listener);
		settings_password_ll.setOnClickListener(listener);
		settings_password_bt.setOnClickListener(listener);
		settings_about_ll.setOnClickListener(listener);
		settings_logout_bt.setOnClickListener(listener);
		settings_phone_ll.setOnClickListener(listener);
		settings_phone_code_bt.setOnClickListener(listener);
		settings_phone_bt.setOnClickListener(listener);
	}

	private void showRemindTimes() {
		String today = SharedPrefsUtil.getValue(this, YzConstant.SETTING_TODAY_REMIND, TODAY_REMIND_DEFAULT);
		String yesterday = SharedPrefsUtil.getValue(this, YzConstant.SETTING_YESTERDAY_REMIND, YESTERDAY_REMIND_DEFAULT);
		String[] t = today.split(":");
		// The stored value is a lead time, not a clock time. For example, 02:00 is shown as 2
		// hours 0 minutes before class, and parseInt drops the leading zero.
		settings_today_remind_tv.setText("上课前" + Integer.parseInt(t[0]) + "小时" + Integer.parseInt(t[1]) + "分钟");
		settings_yesterday_remind_tv.setText("每天" + yesterday);
	}

	/** 选时间，存成 "HH:mm" */
	private void pickTime(final String key, String defValue) {
		// The stored value must contain a colon, since both halves are parsed to open the 24-hour
		// picker at the saved time.
		String[] time = SharedPrefsUtil.getValue(this, key, defValue).split(":");
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				saveRemindTime(key, hourOfDay, minute);
			}
		}, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);
		// Any key other than the same-day reminder gets the next-day title. saveRemindTime makes
		// the same split when choosing which reminder to rearm.
		dialog.setTitle(YzConstant.SETTING_TODAY_REMIND.equals(key) ? "上课前多久提醒" : "每天几点提醒第二天的课");
		dialog.show();
	}

	/**
	 * Writes the picked time zero-padded (hour 7, minute 5 gives 07:05) so that showRemindTimes
	 * and pickTime can split it, then redraws the labels from the stored values and rearms the
	 * reminder the key belongs to.
	 */
	private void saveRemindTime(String key, int hour, int minute) {
		// SharedPrefsUtil 只有写 boolean 的方法，字符串直接写进它的 "config" 文件
		getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString(key, String.format(Locale.US, "%02d:%02d", hour, minute)).commit();
		showRemindTimes();
		if (YzConstant.SETTING_TODAY_REMIND.equals(key)) {
			// AlarmReceiver 重新取今天的课，按新的提前量重设每节课的提醒
			sendBroadcast(new Intent(this, AlarmReceiver.class));
		} else {
			scheduleYesterdayRemind(this, hour, minute);
		}
	}

	/** 每天 hour:minute 触发 AlarmYesterdayReceiver（提醒第二天的课） */
	static void scheduleYesterdayRemind(Context context, int hour, int minute) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with an explicit receiver intent names one PendingIntent. Setting an
		// alarm with the same PendingIntent replaces any earlier schedule instead of adding a
		// second alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AlarmYesterdayReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time that has already passed today moves to tomorrow. For example, at 20:00, picking
		// 19:30 first fires tomorrow at 19:30, while picking 21:00 fires today. A time equal to
		// now also counts as passed.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// RTC_WAKEUP fires by wall-clock time even while the device sleeps, and INTERVAL_DAY
		// repeats it every day from that first time.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pIntent);
	}

	/** 修改密码：先核对原密码（check_password_ident），对了再改（changePassIdent） */
	private void changePassword() {
		String oldPass = settings_old_password.getText().toString().trim();
		String newPass = settings_new_password.getText().toString().trim();
		String newPass2 = settings_new_password2.getText().toString().trim();
		// The checks run in order, so only the first problem is shown. The 6-to-20 length rule
		// applies only to the new password, once the two entries match.
		if (StringUtils.isBlank(oldPass) || StringUtils.isBlank(newPass) || StringUtils.isBlank(newPass2)) {
			showToast(this, "密码不能为空！");
		} else if (!newPass.equals(newPass2)) {
			showToast(this, "两次输入的密码不一致！");
		} else if (!StringUtils.validateLength(newPass, 6, 20)) {
			showToast(this, "您输入的密码不合法！");
		} else {
			checkPassword(oldPass, newPass);
		}
	}

	/**
	 * The progress dialog opened here stays up through savePassword, which closes it. When the
	 * check fails, it is closed here.
	 */
	private void checkPassword(final String oldPass, final String newPass) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", sp.getString("userUuid", ""));
		map.put("password", oldPass);
		asynTask = new NetAsynTask(YzConstant.CHECK_PASSWORD_IDENT,
				"https://www.app-server.example:8902/AppSvr/CheckPassword/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						int code = readCode(result);
						if (code == 1) {
							savePassword(oldPass, newPass);
						} else {
							dismissDialog();
							// readCode gives -1 only when there is no usable reply, so any other
							// code that is not 1 is reported as a wrong old password.
							showToast(SettingsActivity.this, code == -1 ? "服务器连接出错" : "原密码错误");
						}
					}
				});
		asynTask.execute(map);
	}

	private void savePassword(String oldPass, String newPass) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		// This request identifies the user by the stored phone instead of userUuid, which is why a
		// successful phone change rewrites userPhone.
		map.put("userPhone", sp.getString("userPhone", ""));
		map.put("password", oldPass);
		map.put(YzConstant.USER_NEW_PASS, newPass);
		asynTask = new NetAsynTask(YzConstant.CHANGE_PASS_IDENT,
				"https://www.app-server.example:8902/AppSvr/ChangePassword/",
				new NetAsynTask.NetTaskCallback() {

					// No dialog is shown here because the one from checkPassword is still open.
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						int code = readCode(result);
						if (code == 1) {
							showToast(SettingsActivity.this, "密码修改成功");
							settings_old_password.setText("");
							settings_new_password.setText("");
							settings_new_password2.setText("");
							// On success the fields are cleared and the panel collapses. On
							// failure the entries stay so that the user can retry.
							settings_password_layout.setVisibility(View.GONE);
						} else {
							showToast(SettingsActivity.this,
									code == -1 ? "服务器连接出错" : "密码修改失败(" + code + ")");
						}
					}
				});
		asynTask.execute(map);
	}

	/**
	 * 修改手机号：sendCode 时给新号码发验证码（和注册一样走 CheckCode，新号码不能已注册），
	 * 否则带验证码提交（change_phone_ident）；成功后登录信息里的手机号也换掉（改密码用它）
	 */
	private void changePhone(final boolean sendCode) {
		// The phone must pass isMobile for both actions. A code is required only when submitting,
		// and it is sent as it stands, even blank, when asking for a code.
		final String phone = settings_new_phone.getText().toString().trim();
		String checkCode = settings_phone_code.getText().toString().trim();
		if (!StringUtils.isMobile(phone)) {
			showToast(this, "请输入正确的手机号！");
			return;
		}
		if (!sendCode && StringUtils.isBlank(checkCode)) {
			showToast(this, "请输入验证码！");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", sp.getString("userUuid", ""));
		map.put("userPhone", phone);
		map.put("check_code", checkCode);
		// One method serves both buttons. sendCode picks the ident and endpoint, while the request
		// map is the same for both.
		asynTask = new NetAsynTask(sendCode ? YzConstant.BACK_PASS_IDENT : YzConstant.CHANGE_PHONE_IDENT,
				sendCode ? "https://www.app-server.example:8902/AppSvr/CheckCode/"
						: "https://www.app-server.example:8902/AppSvr/ChangePhone/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						int code = readCode(result);
						if (code == 1 && sendCode) {
							showToast(SettingsActivity.this, "验证码已发送");
						} else if (code == 1) {
							// Both the stored phone and the in-memory teacher info take the new
							// number, since later password changes read userPhone from
							// preferences.
							sp.edit().putString("userPhone", phone).commit();
							if (YzConstant.teacherInfo != null) {
								YzConstant.teacherInfo.setPhone(phone);
							}
							settings_new_phone.setText("");
							settings_phone_code.setText("");
							settings_phone_layout.setVisibility(View.GONE);
							showToast(SettingsActivity.this, "手机号修改成功");
						} else {
							// Codes 23 and 27 get their own messages for either action. Any other
							// failure shows its code, labelled by the action that ran.
							showToast(SettingsActivity.this, code == -1 ? "服务器连接出错" : code == 23 ? "该手机号已注册"
									: code == 27 ? "验证码错误" : (sendCode ? "验证码发送失败(" : "手机号修改失败(") + code + ")");
						}
					}
				});
		asynTask.execute(map);
	}

	/** 回复里的 code；空回复或解析不了时是 -1 */
	private int readCode(String result) {
		if (StringUtils.isBlank(result)) {
			return -1;
		}
		try {
			return new JSONObject(result).getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private void logout() {
		new AlertDialog.Builder(this)
				.setMessage("确定退出登录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 留下手机号给登录页，去掉用户标识，提醒广播也就不再取课
						sp.edit().remove("userUuid").commit();
						// The static login fields are cleared so that nothing left in memory still
						// refers to the old user.
						YzConstant.userUuid = null;
						YzConstant.teacherInfo = null;
						YzConstant.respLoginPack = null;
						YzConstant.msgContentList = null;
						Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity in the task, so
						// pressing back on the login screen cannot return here.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finishActivity();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	class SettingsClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.backButton:
					finishActivity();
					break;
				case R.id.settings_today_remind_ll:
					// Each picker passes its own default so that an unsaved key still opens at a
					// sensible time.
					pickTime(YzConstant.SETTING_TODAY_REMIND, TODAY_REMIND_DEFAULT);
					break;
				case R.id.settings_yesterday_remind_ll:
					pickTime(YzConstant.SETTING_YESTERDAY_REMIND, YESTERDAY_REMIND_DEFAULT);
					break;
				case R.id.settings_password_ll:
					settings_password_layout.setVisibility(
							settings_password_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				case R.id.settings_password_bt:
					changePassword();
					break;
				case R.id.settings_phone_ll:
					settings_phone_layout.setVisibility(
							settings_phone_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				case R.id.settings_phone_code_bt:
				case R.id.settings_phone_bt:
					// Both phone buttons share one branch, and the view id decides whether to send
					// a code or submit the change.
					changePhone(v.getId() == R.id.settings_phone_code_bt);
					break;
				case R.id.settings_about_ll:
					startActivity(new Intent(SettingsActivity.this, SettingsAboutActivity.class));
					break;
				case R.id.settings_logout_bt:
					logout();
					break;
				default:
					break;
			}
		}
	}
}
