/*
 * Shows the message thread for one homework and student and lets the teacher send a reply.
 * findViews reads the homework id and student id from the extras, then runs a fetch task. The
 * fetch callback flattens the JSON reply into HomeworkMessageSection rows in msgList, the same
 * list the adapter draws. Sending replaces asynTask with a post task. On success, the handler
 * appends the sent text locally instead of fetching the thread again.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.adapter.NewTeacherMessageAdapter;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkMessage;
import com.norratec.zxzmteacher.entity.HomeworkMessageSection;
import com.norratec.zxzmteacher.entity.TeacherHomework;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTeacherMessageActivity extends BaseActivity{
	private Button backButton,tea_msg_send;
	private TextView titleText;
	private EditText tea_msg_edit;
	private ListView tea_msg_list;
	private SharedPreferences sp;
	/**
	 * msgContent is the text last read from the edit box when Send is tapped.
	 */
	private String userUuid,studentUuid,msgContent="";
	/**
	 * Filled by a successful fetch. The handler reads the teacher picture from it for replies
	 * added locally.
	 */
	private HomeworkMessage homeMsg;
	/**
	 * The adapter holds this list by reference, and a successful fetch also stores it in homeMsg.
	 * Both the fetch callback and the handler append to it.
	 */
	private List<HomeworkMessageSection> msgList;
	private NewTeacherMessageAdapter adapter;
	private int homeworkId=0;
	private boolean isNewMessage=false;
	/**
	 * Each request assigns a new task to this field just before calling execute.
	 */
	private NetAsynTask asynTask;
	
	/**
	 * Created on the main thread, so the local append and list refresh run there. It adds the text
	 * carried by the message, with no time set.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			HomeworkMessageSection hms = new HomeworkMessageSection();
			// Rows added here get a fixed userType of 2 and no time. Fetched rows take both values
			// from the server.
			hms.setUserType(2);
			hms.setMessage((String) msg.obj);
			hms.setTeacherPic(homeMsg.getTeacherPicURL());
			msgList.add(hms);
			adapter.notifyDataSetChanged();
			// The box is cleared only after the server accepts the message, so text from a failed
			// send stays in place.
			tea_msg_edit.setText("");
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_teacher_message);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViews();
		setListener();
	}
	
	private void findViews(){
		sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt gives 0 and getString gives null when the key is absent, and a
		// TeacherHomework extra overrides both.
		homeworkId = bundle.getInt("homeworkId");
		studentUuid = bundle.getString("studentUuid");
		// FragmentWork and TeacherLastHomeworkActivity pass the homework row as "teacherwork".
		TeacherHomework teacherwork = (TeacherHomework) bundle.getSerializable("teacherwork");
		if (teacherwork != null) {
			homeworkId = teacherwork.getHomeworkId();
			studentUuid = teacherwork.getStudentUuid();
		}
        
		homeMsg = new HomeworkMessage();
		msgList = new ArrayList<HomeworkMessageSection>();
		
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		tea_msg_list=(ListView) findViewById(R.id.tea_msg_list);
		tea_msg_edit=(EditText) findViewById(R.id.tea_msg_edit);
		tea_msg_send=(Button) findViewById(R.id.tea_msg_send);
		

		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.main_text3);
		
		//发送请求获取消息
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("homework_id", ""+homeworkId);
		
		initTask();
		asynTask.execute(map);
		adapter = new NewTeacherMessageAdapter(this, msgList);
		tea_msg_list.setAdapter(adapter);
		tea_msg_list.smoothScrollToPosition(adapter.getCount()-1);//显示最后一个
	}
	
	private void setListener(){
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				finish();
			}
		});
		tea_msg_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				msgContent = tea_msg_edit.getText().toString();
				// Only an empty box is rejected. Text that is only spaces is still sent, because
				// nothing trims it.
				if (msgContent.length() > 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("clientType", "2");
					map.put("userUuid", userUuid);
					map.put("studentUuid", studentUuid);
					map.put("homework_id", homeworkId);
					map.put("message", "" + msgContent);
					// initSetMsg must run after msgContent is read, because it copies that value
					// into its callback.
					initSetMsg();
					asynTask.execute(map);
				} else {
					showToast( NewTeacherMessageActivity.this,getResources()
							.getString(R.string.plase_input));
				}
			}
		});
	}
	/**
	 * 查询消息
	 */
	private void initTask() {
		asynTask = new NetAsynTask("find_tea_msg_ident", "https://www.school-server.example:8902/AppSvr/GetHomeworkMessage/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}
					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast( NewTeacherMessageActivity.this,getResources().getString(R.string.server_error1));
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// A code of 1 means success. Any other code is passed to
								// Utils.toast.
								if (code == 1) {// 请求成功
									String teacherName = dataJson.getString("teacherName");
									String teacherPicURL = dataJson.getString("teacherPicURL");
									JSONArray arrayJson = dataJson.getJSONArray("messages");
									// Every message object adds one row per section. Each row is
									// tagged with that message's parent picture and the shared
									// teacher picture. For example, messages with 3 and 2 sections
									// add 5 rows after any rows already in the list.
									for (int i = 0; i < arrayJson.length(); i++) {
										JSONObject msgObj = arrayJson.getJSONObject(i);
										String parentPicURL = msgObj.getString("parentPicURL");
										JSONArray secArray = msgObj.getJSONArray("sections");
										for (int j = 0; j < secArray.length(); j++) {
											HomeworkMessageSection msg = new HomeworkMessageSection();
											JSONObject secObj = secArray.getJSONObject(j);
											int userType = secObj.getInt("userType");
											long time = secObj.getLong("time");
											String message = secObj.getString("message");
											msg.setUserType(userType);
											msg.setTime(time);
											msg.setMessage(message);
											msg.setParentPic(parentPicURL);
											msg.setTeacherPic(teacherPicURL);
											msgList.add(msg);
										}
									}
									homeMsg.setTeacherName(teacherName);
									homeMsg.setTeacherPicURL(teacherPicURL);
									homeMsg.setMessages(msgList);
									adapter.notifyDataSetChanged();
									tea_msg_list.smoothScrollToPosition(adapter.getCount()-1);//显示最后一个
								} else {
									Utils.toast(NewTeacherMessageActivity.this, code);
								}
							} catch (Exception e) {
								e.printStackTrace();
								adapter.notifyDataSetChanged();
								showToast( NewTeacherMessageActivity.this,getResources().getString(R.string.server_error1));
							}
						}
					}
				});
	}
	/**
	 * 发送消息
	 */
	private void initSetMsg() {
		// Copied into a final local so the success callback appends exactly the text this request
		// sent, even if msgContent changes later.
		final String sentContent = msgContent;
		asynTask = new NetAsynTask("set_tea_msg_ident", "https://www.school-server.example:8902/AppSvr/SetHomeworkMessage/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast( NewTeacherMessageActivity.this,getResources().getString(R.string.server_error1));
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {// 请求成功
									// Sends the text through the handler, which does the list
									// append and refresh.
									handler.obtainMessage(0, sentContent).sendToTarget();
								} else {
									Utils.toast(NewTeacherMessageActivity.this, code);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast( NewTeacherMessageActivity.this,getResources().getString(R.string.server_error1));
							}
						}
					}
				});
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and then still passes the event to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backActivity(){
		finish();
	}
}
