/*
 * Shows the teacher's live-class screen for one course and keeps the server's room record in step
 * with it. On start, getRoomData asks for the room. Code 1 shows the live status; any other code
 * makes a broadcaster push a new record through setRoomDataVideo, and a viewer sees the room
 * reported as missing. Every request takes its identity fields from baseMap, so scheduleUuid must
 * be resolved in initData before the first call. Both back and the exit button go through a
 * confirmation to exitRoom, which closes the screen whatever the server answers.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.VideoSelectPicBean;
import com.norratec.zxzmteacher.utils.AuthPreferences;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播课堂（老师端）。房间就是课程的 scheduleUuid。
 * 参数：EXTRA_MODE（true 为主播，即老师创建了房间）、item_chatroom（scheduleUuid）、course（CourseInfo）、
 * now_date（建聊天室时服务器的时间，秒）、chat_roomId（聊天室 id）。
 * 进来先取房间数据（get_roomData_ident）；房间还没有数据而自己是主播时，把房间数据推上去（set_room_data_video）；
 * 结束直播时通知服务器关闭（exit_room_ident）。
 */
public class VideoLiveAct extends BaseActivity {

	private TextView titleText, video_live_course, video_live_student, video_live_time, video_live_room,
			video_live_status;
	private Button backButton, video_live_exit;

	private NetAsynTask asynTask;
	private String userUuid;
	private String scheduleUuid;
	private boolean isCreate;
	private CourseInfo course;
	/**
	 * In seconds, like the course times. 0 means it was not passed, and then its line is left out.
	 */
	private int nowDate;
	/**
	 * 0 means no chat room id was passed, and then its line is left out.
	 */
	private int chatRoomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_live);
		initData();
		findViews();
		getRoomData();
	}

	private void initData() {
		isCreate = getIntent().getBooleanExtra(YzConstant.EXTRA_MODE, false);
		scheduleUuid = getIntent().getStringExtra(YzConstant.CHAT_ROOM);
		course = (CourseInfo) getIntent().getSerializableExtra(YzConstant.COURSE);
		nowDate = getIntent().getIntExtra(YzConstant.NOW_DATE, 0);
		chatRoomId = getIntent().getIntExtra(YzConstant.CHAT_ROOMID, 0);
		// A blank room extra falls back to the course's scheduleUuid. If both are missing,
		// scheduleUuid stays blank or null and is sent that way in every request.
		if (StringUtils.isBlank(scheduleUuid) && course != null) {
			scheduleUuid = course.getScheduleUuid();
		}
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		// 回到直播课程列表时刷新列表（VideoLiveCourseAct.onResume 读这个值）
		sp.edit().putBoolean(YzConstant.IS_ENTER_LIVE, true).commit();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		video_live_course = (TextView) findViewById(R.id.video_live_course);
		video_live_student = (TextView) findViewById(R.id.video_live_student);
		video_live_time = (TextView) findViewById(R.id.video_live_time);
		video_live_room = (TextView) findViewById(R.id.video_live_room);
		video_live_status = (TextView) findViewById(R.id.video_live_status);
		video_live_exit = (Button) findViewById(R.id.video_live_exit);
		titleText.setText("直播课堂");
		backButton.setVisibility(View.VISIBLE);

		if (course != null) {
			video_live_course.setText(course.getCourseName());
			video_live_student.setText("学生：" + course.getStudentName());
			// 课程时间是秒
			video_live_time.setText("上课时间：" + DateUtil.formatDateLong(DateUtil.df4, course.getTimeBegin())
					+ " - " + DateUtil.formatDateLong(DateUtil.df4, course.getTimeEnd()));
		}
		// The room line is shown even without a scheduleUuid, with an empty value instead of the
		// text null.
		StringBuilder room = new StringBuilder("房间：" + (scheduleUuid == null ? "" : scheduleUuid));
		if (chatRoomId != 0) {
			room.append("\n聊天室：").append(chatRoomId);
		}
		if (nowDate != 0) {
			room.append("\n开播时间：").append(DateUtil.formatDateLong(DateUtil.df4, nowDate));
		}
		video_live_room.setText(room.toString());
		video_live_status.setText("正在进入直播间...");

		LiveClickListener listener = new LiveClickListener();
		backButton.setOnClickListener(listener);
		video_live_exit.setOnClickListener(listener);
	}

	/**
	 * Each call builds a new map, so callers can add their own fields without affecting other
	 * requests.
	 */
	private Map<String, Object> baseMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid", scheduleUuid);
		return map;
	}

	/** 取房间数据 */
	private void getRoomData() {
		asynTask = new NetAsynTask(YzConstant.GET_ROOMDATA_IDENT,
				"https://www.app-server.example:8902/AppSvr/IMGetRoomData/", new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							dismissDialog();
							video_live_status.setText("连接直播服务器出错");
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Only code 1 counts as an existing room. On the broadcaster path the
							// dialog stays open, and setRoomDataVideo closes it when its reply
							// arrives.
							if (code == 1) {
								dismissDialog();
								showLive(json.optString("roomName"));
							} else if (isCreate) {
								// 房间还没有数据：主播把房间推上去
								setRoomDataVideo();
							} else {
								dismissDialog();
								video_live_status.setText("直播间不存在或已关闭(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							dismissDialog();
							video_live_status.setText("连接直播服务器出错");
						}
					}
				});
		asynTask.execute(baseMap());
	}

	/** 推送房间数据（房间号、房间名都是 scheduleUuid，老师的云信帐号），还没有选图片 */
	private void setRoomDataVideo() {
		// AuthPreferences needs a context before it can read the account, so this screen supplies
		// itself when none has been set.
		if (AuthPreferences.getContext() == null) {
			AuthPreferences.setContext(this);
		}
		Map<String, Object> map = baseMap();
		map.put(YzConstant.ROOMID, scheduleUuid);
		map.put(YzConstant.ROOM_NAME, scheduleUuid);
		map.put(YzConstant.UUID, AuthPreferences.getUserAccount());
		map.put(YzConstant.SELECT_PIC, new VideoSelectPicBean());
		asynTask = new NetAsynTask(YzConstant.SET_ROOM_DATA_VIDEO,
				"https://www.app-server.example:8902/AppSvr/IMSetRoomData/", new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						try {
							// A blank reply becomes -1 here, so the failure text shows -1 for a
							// connection problem and the server's code otherwise.
							int code = StringUtils.isBlank(result) ? -1 : new JSONObject(result).getInt("code");
							if (code == 1) {
								// The status names the room by scheduleUuid, the same value just
								// pushed as its name.
								showLive(scheduleUuid);
							} else {
								video_live_status.setText("创建直播间失败(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							video_live_status.setText("创建直播间失败");
						}
					}
				});
		asynTask.execute(map);
	}

	private void showLive(String roomName) {
		video_live_status.setText("直播中" + (StringUtils.isNotBlank(roomName) ? "（" + roomName + "）" : ""));
	}

	/** 结束直播：通知服务器房间不再有效（is_Live false），然后离开 */
	private void confirmExit() {
		new AlertDialog.Builder(this)
				.setMessage("确定结束直播吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitRoom();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void exitRoom() {
		Map<String, Object> map = baseMap();
		map.put(YzConstant.IS_LIVE, Boolean.FALSE);
		asynTask = new NetAsynTask(YzConstant.EXIT_ROOM_IDENT,
				"https://www.app-server.example:8902/AppSvr/IMExitRoom/", new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						try {
							int code = StringUtils.isBlank(result) ? -1 : new JSONObject(result).getInt("code");
							// Any code other than 1 only shows a toast, and -1 stands for a blank
							// reply.
							if (code != 1) {
								// 通知失败也离开，不把老师留在直播间里
								showToast(VideoLiveAct.this,
										code == -1 ? "服务器连接出错" : "关闭直播间失败(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached on every path, including a parse error, so the screen closes
						// once the request returns.
						finishActivity();
					}
				});
		asynTask.execute(map);
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly. It asks for confirmation, and the screen closes only through
		// exitRoom.
		confirmExit();
	}

	class LiveClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.backButton:
				case R.id.video_live_exit:
					confirmExit();
					break;
				default:
					break;
			}
		}
	}
}
