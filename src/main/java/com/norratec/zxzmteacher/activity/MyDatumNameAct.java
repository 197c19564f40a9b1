/*
 * An activity that edits one text field of the teacher profile, chosen by the "ident" intent
 * extra: "name", "awarded", "major" or "introduction". findViews sets the title and fills the
 * input from the "modifyInfo" extra. When the finish button is pressed, onClick trims the input
 * and rejects blank text. If the input equals the original value, the activity finishes without a
 * request. Otherwise onClick builds a parameter map, replaces asynTask through the matching init
 * method and executes it. On a result of 1 the callback updates YzConstant.teacherInfo, returns
 * the new value with RESULT_OK and finishes.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.norratec.zxzmteacher.utils.PinyinUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料-姓名
 *
 */
public class MyDatumNameAct extends BaseActivity implements
		View.OnClickListener {
	/** 标题 */
	private TextView titleText;
	/** 返回 */
	private Button backButton;
	/** 右侧按钮 */
	private Button titleFinishButton;
	/** 用户uuid */
	private String userUuid;
	/**
	 * Read only once in onCreate, to get userUuid.
	 */
	private SharedPreferences sp;
	/** 异步任务 */
	private NetAsynTask asynTask;
	/**
	 * Set in findViews and tested again in onClick, so both branch chains must list the same four
	 * values; any other value matches no branch.
	 */
	private String ident;

	/**
	 * Holds the value the field had on entry. Only the field matching ident is set, and the others
	 * stay null. onClick uses it to detect unchanged input.
	 */
	private String modifyInfoName;
	private String modifyInfoAwarded;
	private String modifyInfoMajor;
	private String modifyInfoIntroduction;

	/** 输入框 */
	private EditText my_datum_name_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_datum_name);
		// Falls back to an empty string when no uuid is stored, and that value is sent unchanged
		// in every request.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");

		findViews();
		setListener();
	}

	/**
	* @description: 初始化控件，并按ident显示要修改的信息
	*/
	private void findViews() {

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleFinishButton = (Button) findViewById(R.id.titleFinishButton);
		backButton.setVisibility(View.VISIBLE);
		titleFinishButton.setVisibility(View.VISIBLE);
		my_datum_name_text = (EditText) findViewById(R.id.my_datum_name_text);
		Intent intent = getIntent();
		ident = intent.getStringExtra("ident");
		if (ident.equals("name")) {
			titleText.setText("姓名");
			modifyInfoName = intent.getStringExtra("modifyInfo");
			// The string concatenation shows the text "null" when the extra is missing, rather
			// than passing null to setText.
			my_datum_name_text.setText(""+modifyInfoName);
		} else if (ident.equals("awarded")) {
			titleText.setText("教学经验");
			modifyInfoAwarded = intent.getStringExtra("modifyInfo");
			my_datum_name_text.setText(""+modifyInfoAwarded);
		} else if (ident.equals("major")) {
			titleText.setText("资历证书");
			modifyInfoMajor = intent.getStringExtra("modifyInfo");
			my_datum_name_text.setText(""+modifyInfoMajor);
		} else if (ident.equals("introduction")) {
			titleText.setText("个人说明");
			modifyInfoIntroduction = intent.getStringExtra("modifyInfo");
			my_datum_name_text.setText(""+modifyInfoIntroduction);
		}
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		titleFinishButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Both title buttons share this listener, so it dispatches on the view id.
		switch (v.getId()) {
		case R.id.backButton: {
			finishActivity();
		}
			break;

		case R.id.titleFinishButton:
			// Trimming comes before the blank check, so input of only spaces counts as empty and
			// surrounding spaces are never sent.
			String newModifyInfo = my_datum_name_text.getText().toString()
					.trim();
			if (StringUtils.isBlank(newModifyInfo)) {
				showToast(MyDatumNameAct.this, "输入不能为空");
			} else {
				if (ident.equals("name")) {
					// The comparison uses the trimmed input, e.g. original "张三" and input " 张三 "
					// are equal, so the activity just finishes.
					if(!newModifyInfo.equals(modifyInfoName)){
						// The pinyin head characters come from the new name and are sent as
						// userPinyin together with it.
						String pinyin = PinyinUtil.getPinYinHeadChar(newModifyInfo);
						Map<String, Object> nameMap = new HashMap<String, Object>();
						nameMap.put("clientType", "2");
						nameMap.put("userUuid", userUuid);
						nameMap.put("userName", newModifyInfo);
						// Every field update also sends the cached userSex (0, which leaves it,
						// when no teacher record is cached).
						nameMap.put("userSex",
								"" + (YzConstant.teacherInfo != null ? YzConstant.teacherInfo.getSex() : 0));
						nameMap.put("userPinyin", pinyin);
						// Must run before execute, since it replaces asynTask with a new task
						// bound to this field's callback.
						initModifyNameTask();
						asynTask.execute(nameMap);
					}else{
						finishActivity();
					}
				} else if (ident.equals("awarded")) {
					if(!newModifyInfo.equals(modifyInfoAwarded)){
						Map<String, Object> awardedMap = new HashMap<String, Object>();
						awardedMap.put("clientType", "2");
						awardedMap.put("userUuid", userUuid);
						awardedMap.put("userAwarded", newModifyInfo);
						awardedMap.put("userSex",
								"" + (YzConstant.teacherInfo != null ? YzConstant.teacherInfo.getSex() : 0));
						modifyAwardedTask();
						asynTask.execute(awardedMap);
					}else{
						finishActivity();
					}
				} else if (ident.equals("major")) {
					if(!newModifyInfo.equals(modifyInfoMajor)){
						Map<String, Object> majorMap = new HashMap<String, Object>();
						majorMap.put("clientType", "2");
						majorMap.put("userUuid", userUuid);
						majorMap.put("userMajor", newModifyInfo);
						majorMap.put("userSex",
								"" + (YzConstant.teacherInfo != null ? YzConstant.teacherInfo.getSex() : 0));
						modifyMajorTask();
						asynTask.execute(majorMap);
					}else{
						finishActivity();
					}
				} else if (ident.equals("introduction")) {
					if(!newModifyInfo.equals(modifyInfoIntroduction)){
						Map<String, Object> introductionMap = new HashMap<String, Object>();
						introductionMap.put("clientType", "2");
						introductionMap.put("userUuid", userUuid);
						introductionMap.put("userIntroduction", newModifyInfo);
						introductionMap.put("userSex",
								"" + (YzConstant.teacherInfo != null ? YzConstant.teacherInfo.getSex() : 0));
						modifyIntroductionTask();
						asynTask.execute(introductionMap);
					}else{
						finishActivity();
					}
				}
			}
			break;
		}
	}

	/**
	* @description: 修改教师姓名请求
	*/
	private void initModifyNameTask() {
		asynTask = new NetAsynTask("modify_teacher_name",
				"https://www.teacher-service.example:8902/AppSvr/ChangeTeacherInfo/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// A blank result counts as a network error; the activity stays open with
						// the input kept, so the user can press finish again.
						if (StringUtils.isBlank(result)) {
							showToast(MyDatumNameAct.this, "网络错误了");
							dismissDialog();
						} else {
							// The body is read as a plain integer and only 1 counts as success;
							// any other number shows the failure toast.
							if (Integer.parseInt(result) == 1) {
								// The field is read again when the response arrives, not taken
								// from the map that was sent.
								String newName = my_datum_name_text.getText().toString().trim();
								// 更新教师个人信息实体类的信息
								if (YzConstant.teacherInfo != null) {
									YzConstant.teacherInfo.setName(newName);
								}
								Intent intent = new Intent();
								// Each field uses its own result key (newName, newAwarded,
								// newMajor, newIntroduction), which the calling screen must read
								// by that name.
								intent.putExtra("newName", newName);
								setResult(RESULT_OK, intent);
								finishActivity();
							} else {
								showToast(MyDatumNameAct.this, "信息修改失败");
							}
							// In this callback the dialog is dismissed after finishActivity on
							// success; the other three callbacks dismiss it first.
							dismissDialog();
						}

					}

				});
	}

	/**
	* @description: 修改教学经验
	*/
	private void modifyAwardedTask() {
		asynTask = new NetAsynTask("modify_teacher_awarded",
				"https://www.teacher-service.example:8902/AppSvr/ChangeTeacherInfo/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// Dismissing first closes the dialog on every outcome, including the
						// blank-result path.
						dismissDialog();
						if (StringUtils.isBlank(result)) {
							showToast(MyDatumNameAct.this, "网络错误了");
						} else {
							if (Integer.parseInt(result) == 1) {
								String newAwarded = my_datum_name_text.getText().toString().trim();
								// 更新教师个人信息实体类的信息
								if (YzConstant.teacherInfo != null) {
									YzConstant.teacherInfo.setAwarded(newAwarded);
								}
								Intent intent = new Intent();
								intent.putExtra("newAwarded", newAwarded);
								setResult(RESULT_OK, intent);
								finishActivity();
							} else {
								// On failure the activity stays open with the edited text intact.
								showToast(MyDatumNameAct.this, "信息修改失败");
							}
						}

					}

				});
	}

	/**
	* @description: 修改资历证书
	*/
	private void modifyMajorTask() {
		// Uses the same endpoint as the other field changes; only the task label and the map key
		// differ.
		asynTask = new NetAsynTask("modify_teacher_major",
				"https://www.teacher-service.example:8902/AppSvr/ChangeTeacherInfo/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						if (StringUtils.isBlank(result)) {
							showToast(MyDatumNameAct.this, "网络错误了");
						} else {
							if (Integer.parseInt(result) == 1) {
								String newMajor = my_datum_name_text.getText().toString().trim();
								// 更新教师个人信息实体类的信息
								if (YzConstant.teacherInfo != null) {
									YzConstant.teacherInfo.setMajor(newMajor);
								}
								Intent intent = new Intent();
								intent.putExtra("newMajor", newMajor);
								setResult(RESULT_OK, intent);
								finishActivity();
							} else {
								showToast(MyDatumNameAct.this, "信息修改失败");
							}
						}

					}

				});
	}


	/**
	* @description: 个人说明
	*/
	private void modifyIntroductionTask() {
		// The task label string is used exactly as written.
		asynTask = new NetAsynTask("modity_teacher_introduction",
				"https://www.teacher-service.example:8902/AppSvr/ChangeTeacherInfo/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						if (StringUtils.isBlank(result)) {
							showToast(MyDatumNameAct.this, "网络错误了");
						} else {
							if (Integer.parseInt(result) == 1) {
								String newIntroduction = my_datum_name_text.getText().toString().trim();
								// 更新教师个人信息实体类的信息
								if (YzConstant.teacherInfo != null) {
									YzConstant.teacherInfo.setIntroduction(newIntroduction);
								}
								Intent intent = new Intent();
								intent.putExtra("newIntroduction", newIntroduction);
								setResult(RESULT_OK, intent);
								finishActivity();
							} else {
								showToast(MyDatumNameAct.this, "信息修改失败");
							}
						}

					}

				});
	}

}
