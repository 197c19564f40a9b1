/*
 * Lists the students of one scheduled course and lets the teacher open a live video session for
 * it. onCreate reads the CourseInfo extra and the saved user uuid, shows the course name and time,
 * then requests the student list; the reply replaces the list and a handler message rebinds the
 * adapter. The enter button starts a chain where each step runs only on success: create the
 * audio-video room, request a chat room id, push the room data, then open VideoLiveAct in anchor
 * mode. The single asynTask field is rebuilt before every request. Tapping a student opens
 * FindTeacherDatumActivity with that student's details.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.RespCourseStudentsPack;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.AuthPreferences;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频课程学生界面
 *
 */
public class VideoCourseStuAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts empty for the first adapter and is replaced, not filled, when the student list
	 * arrives.
	 */
	private List<SubHomeworkInfo> mSubHomeworkInfos;
	private ListView course_stuLv;
	private TextView course_nameTv, course_timeTv;//课程名称，上课时间
	private Button course_stu_enterBt, backButton;//进入直播,返回
	private CourseInfo courseInfo;
	private String userUuid;
	private NetAsynTask asynTask;
	private SharedPreferences sp;
	private StudentListAdapter adapter;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static VideoCourseStuAct instance = null;
	/**
	 * 180, in the same seconds unit as currTime it is compared with, giving a three-minute margin
	 * around the course.
	 */
	private static final long TIME = 3 * 60;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A new adapter is needed because the one from findViews still holds the old list
				// object, not the one just assigned.
				adapter = new StudentListAdapter(mSubHomeworkInfos);
				course_stuLv.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_course_stu);
		instance = this;
		// Order matters: findViews reads courseInfo from initData, and findStuData needs userUuid.
		initData();
		findViews();
		setListener();
		findStuData();
	}

	private void initData() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		mSubHomeworkInfos = new ArrayList<SubHomeworkInfo>();
		courseInfo = (CourseInfo) this.getIntent().getSerializableExtra(
				"courseInfo");
	}

	private void findViews() {
		backButton = (Button) findViewById(R.id.backButton);
		course_stu_enterBt = (Button) findViewById(R.id.course_stu_enterBt);
		course_nameTv = (TextView) findViewById(R.id.course_nameTv);
		course_timeTv = (TextView) findViewById(R.id.course_timeTv);
		course_stuLv = (ListView) findViewById(R.id.course_stuLv);
		course_nameTv.setText(courseInfo.getCourseName());
		String textString = getResources().getString(R.string.qingjia_date_time);
		String begin = DateUtil.formatTimeToDateString(
				courseInfo.getTimeBegin(), "MM.dd HH:mm");
		String end = DateUtil.
				formatTimeToDateString(courseInfo.getTimeEnd(), "HH:mm");
		// The localized pattern takes the begin text ("MM.dd HH:mm") and end text ("HH:mm") as its
		// two arguments.
		String showString = String.format(textString, begin, end);
		course_timeTv.setText(showString);
		long currTime = System.currentTimeMillis() / 1000;
		// Shown only from TIME before the start to TIME after the end; with begin 1000 and end
		// 4600, currTime 820 through 4780 shows it, otherwise the layout visibility stays.
		if (currTime >= (courseInfo.getTimeBegin() - TIME) && currTime <= (courseInfo.getTimeEnd() + TIME)) {
			course_stu_enterBt.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			adapter = new StudentListAdapter(mSubHomeworkInfos);
			course_stuLv.setAdapter(adapter);
		}
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		course_stu_enterBt.setOnClickListener(this);
		course_stuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Instrumented
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				 // 点击条目跳转，把学生信息传递过去
				SubHomeworkInfo homework = mSubHomeworkInfos.get(position);
				// Student fields come from the list entry, course and organization fields from
				// this screen's courseInfo.
				StudentDetails stuInfo = new StudentDetails();
				stuInfo.setUuid(homework.getStudentUuid());
				stuInfo.setName(homework.getStudentName());
				stuInfo.setIconURL(homework.getStudentIconURL());
				stuInfo.setCourseId(courseInfo.getCourseId());
				stuInfo.setCourseName(courseInfo.getCourseName());
				stuInfo.setOrgId(courseInfo.getOrgId());
				stuInfo.setOrgName(courseInfo.getOrgName());
				Intent intent = new Intent(VideoCourseStuAct.this,FindTeacherDatumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stuInfo", stuInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void findStuData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		// The task must be built right before execute because it replaces the shared field.
		initStudentListTask();
		asynTask.execute(map);
	}

	private void initStudentListTask() {
		asynTask = new NetAsynTask("course_allstudent_ident",
				"https://app.example:8902/AppSvr/CourseStudents/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}
					@Override
					public void afterTask(String result) {
						// A blank reply counts as a failure and closes the dialog at once.
						if (StringUtils.isBlank(result)) {
							showToast(VideoCourseStuAct.this, getResources()
									.getString(R.string.getStuInfo_error));
							dismissDialog();
						} else {
							try {
								Gson gson = new Gson();
								RespCourseStudentsPack rcsp = gson.fromJson(
										result,
										RespCourseStudentsPack.class);
								// Code 1 is success; any other code is shown in brackets after the
								// error text.
								if (rcsp.getCode() == 1) {
									mSubHomeworkInfos = rcsp.getStudents();
									handler.sendEmptyMessage(1);

								} else {
									showToast(
											VideoCourseStuAct.this,
											getResources()
													.getString(
															R.string.getStuInfo_error1)
													+ "（" + rcsp.getCode()
													+ "）");
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs after success, an error code or a parse failure, so the
								// dialog always closes here.
								dismissDialog();
							}
						}
					}
				});
	}

	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		case R.id.course_stu_enterBt:
			createChannel(courseInfo);
			break;
		}
	}

	/**
	 * 创建音视频会话频道
	 */
	private void createChannel(final CourseInfo courseInfo) {
		// The schedule uuid is passed as both arguments, so each schedule maps to one room name.
		AVChatManager.getInstance().createRoom(courseInfo.getScheduleUuid(),
				courseInfo.getScheduleUuid(),
				new AVChatCallback<AVChatChannelInfo>() {
					@Override
					public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
						System.out.println("创建频道成功！roomTime:="
								+ avChatChannelInfo.getTimetagMs());
						// On success the chain moves on to the chat room request.
						enterRoomMap(courseInfo);
					}

					@Override
					public void onFailed(int i) {
						Utils.toast(VideoCourseStuAct.this, "创建频道失败, code:" + i);
						 //417：表示直播间已经存在了
						 if (i == 417) {
						 enterRoomMap(courseInfo);
						 }
					}

					@Override
					public void onException(Throwable throwable) {
						System.out.println("创建频道异常");
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * 创建或获取聊天室id
	 */
	private void enterRoomMap(CourseInfo courseInfo) {
		Map<String, Object> map = new HashMap<>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		// Appends the current second, e.g. schedule s1 at second 1000 gives "s1_1000", so each
		// attempt sends a distinct name.
		map.put("room_name", courseInfo.getScheduleUuid() + "_"
				+ System.currentTimeMillis() / 1000);
		// As with the student list, the task is rebuilt before execute because it replaces the
		// shared field.
		initEnterRoom(courseInfo);
		asynTask.execute(map);
	}

	/**
	 * 网络请求数据 ： 创建或获取聊天室id
	 */
	private void initEnterRoom(final CourseInfo courseInfo) {
		asynTask = new NetAsynTask("create_room_ident",
				"https://app.example:8902/AppSvr/IMCreateRoom/", new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}
					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(VideoCourseStuAct.this, "创建聊天室服务器出错！");
							dismissDialog();
						} else {
							JSONObject jsonObject;
							int code;
							try {
								jsonObject = new JSONObject(result);
								code = jsonObject.getInt("code");
								// On code 1 the dialog stays open; setRoomDataTask closes it when
								// the last reply arrives.
								if (code == 1) {
									int chatRoomId = jsonObject.getInt("chatRoomId");
									int nowTime = jsonObject.getInt("nowTime");
									// The schedule uuid is passed as roomId and later sent to
									// VideoLiveAct as "item_chatroom".
									setRoomData(courseInfo.getScheduleUuid(),
											courseInfo, nowTime, chatRoomId);
								} else {
									// Code 36 gets its own message about the course ending; other
									// codes show the number.
									if (code == 36) {
										Utils.toast(VideoCourseStuAct.this,
												"该课程快要结束或者已经结束，无法创建聊天室！");
									} else {
										Utils.toast(VideoCourseStuAct.this,
												"创建聊天室失败（" + code + "）");
									}
									dismissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								dismissDialog();
							}
						}
					}
				});
	}

	/**
	 * 推送当前聊天室到服务器，老师端推送进去服务器
	 *
	 * @param roomId
	 * @param courseInfo
	 */
	private void setRoomData(String roomId, CourseInfo courseInfo, int nowTime,
							 int chatRoomId) {
		Map<String, Object> map = new HashMap<>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		// room_id and room_name are both the plain schedule uuid, unlike the timestamped name of
		// the previous request.
		map.put("room_id", courseInfo.getScheduleUuid());
		map.put("room_name", courseInfo.getScheduleUuid());
		// parentUUid comes from AuthPreferences, not from the userUuid in SharedPreferences.
		map.put("parentUUid", AuthPreferences.getUserAccount());//本地的UUid
		setRoomDataTask(roomId,courseInfo,nowTime,chatRoomId);
		asynTask.execute(map);
	}

	/**
	 * 网络请求数据 roomId： 推送当前聊天室到服务器，老师端推送进去服务器
	 */
	private void setRoomDataTask(final String roomId, final CourseInfo courseInfo, final int nowTime,
								 final int chatRoomId) {
		asynTask = new NetAsynTask("set_room_data",
				"https://app.example:8902/AppSvr/IMSetRoomData/",
				new NetAsynTask.NetTaskCallback() {
					// No dialog is shown here because the one from the chat room request is still
					// open.
					@Override
					public void beforeTask() {
					}
					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(VideoCourseStuAct.this, "创建房间服务器出错！");
							dismissDialog();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									Intent intent = new Intent(
											VideoCourseStuAct.this,
											VideoLiveAct.class);
									// CLEAR_TOP reuses an existing VideoLiveAct in the task,
									// removing activities above it instead of stacking another.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("EXTRA_MODE",
											true);// 表示主播
									intent.putExtra("item_chatroom", roomId);
									intent.putExtra("course", courseInfo);
									intent.putExtra("now_date", nowTime);
									intent.putExtra("chat_roomId", chatRoomId);
									startActivity(intent);
								} else {
									Utils.toast(VideoCourseStuAct.this, code);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Closes the dialog opened by the chat room request after success,
								// an error code or an exception.
								dismissDialog();
							}
						}
					}
				});
	}

	/**
	 * 学生列表适配器
	 *
	 */
	class StudentListAdapter extends BaseAdapter {
		private List<SubHomeworkInfo> subList;
		private LayoutInflater inflater;

		/**
		 * Keeps the given list by reference; getCount and getView read it directly.
		 */
		public StudentListAdapter(List<SubHomeworkInfo> subList) {
			this.subList = subList;
			inflater = LayoutInflater.from(VideoCourseStuAct.this);
		}

		@Override
		public int getCount() {
			return subList.size();
		}

		@Override
		public Object getItem(int position) {
			return subList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the holder stored as the tag
			// spares repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.video_stu_item, null);
				holder.student_headIv = (RoundImageView) convertView
						.findViewById(R.id.student_headIv);
				holder.student_nameTv = (TextView) convertView
						.findViewById(R.id.student_nameTv);
				holder.student_statusIv = (ImageView) convertView
						.findViewById(R.id.student_statusIv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SubHomeworkInfo stuInfo = subList.get(position);
			String head = stuInfo.getStudentIconURL();
			if (StringUtils.isNotBlank(head)) {
				Picasso.with(VideoCourseStuAct.this)
						.load(head)
						.error(R.drawable.head_failed)
						.placeholder(R.drawable.head_failed)
						.into(holder.student_headIv);
			} else {
				// Cancelling first stops a pending load for a recycled row from overwriting the
				// placeholder set next.
				Picasso.with(VideoCourseStuAct.this).cancelRequest(holder.student_headIv);
				holder.student_headIv.setImageResource(R.drawable.head_failed);
			}
			holder.student_nameTv.setText(stuInfo.getStudentName());
			// Only status 4 shows an icon here, using the course_truancy drawable.
			if (stuInfo.getScheduleStatus() == 4) {
				holder.student_statusIv
						.setImageResource(R.drawable.course_truancy);
			} else {
				// Cleared so a recycled row does not keep the icon of an earlier status-4 student.
				holder.student_statusIv.setImageDrawable(null);
			}
			return convertView;
		}

		class ViewHolder {
			RoundImageView student_headIv;
			TextView student_nameTv;
			ImageView student_statusIv;
		}
	}
}
