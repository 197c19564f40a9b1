/*
 * Shows the students of one scheduled course as a list, where each row has an avatar, a name, a
 * total star count, review and homework marks, and an attendance icon; tapping a row opens a
 * per-student editing screen. On create, it reads the course, the user id and the check-in
 * margins, then asks the server for its current time. Each resume fetches the student list again.
 * Both requests reuse the single asynTask field, which is built just before each execute. Their
 * callbacks post to handler: message 1 rebuilds the adapter and message 2 styles the check-in
 * button.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.RespCourseStudentsPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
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
 * 批量学生独评
 */
public class NewHWMuchStudent extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button backButton, titleRightButton;
	private TextView titleText;
	private ListView work_studentLv;
	/**
	 * Each successful student fetch replaces this list with a new one. The adapter keeps the list
	 * object it was built with, so clearing this list also empties the rows on screen.
	 */
	private List<SubHomeworkInfo> mSubHomeworkInfos = new ArrayList<SubHomeworkInfo>();
	private Course course;
	private int history_homework;
	private SharedPreferences sp;
	private String cover, userUuid;
	private long currTime = 0; // 当前时间
	private static int daySeconds = 24 * 60 * 60;// 一天的秒数
	private static int semih_second = 30 * 60;// 半小时的秒数
	private MuchStudentAdapter adapter;
	private NetAsynTask asynTask;
	/**
	 * These two margins are seconds before and after course.getTimeBegin() during which check-in
	 * is allowed. Both come from the userInfo preferences and default to 0, which shrinks the
	 * window to the start second alone.
	 */
	private int tea_before = 0;// 考勤时间，上课之前
	private int tea_after = 0;// 考勤时间，上课之后
	private int nowTime = 0;// 距离1970年1月1日 00:00:00的秒数
	private long nowTimeElapsed = 0;// 收到服务器时间时的开机毫秒数

	/**
	 * Advances the last server time by the whole seconds elapsed since it arrived, measured on the
	 * monotonic boot clock so that changes to the device clock don't affect it. Example: nowTime
	 * 36000 received, then 90,500 ms pass; integer division gives 90, so this returns 36090. It
	 * returns 0 until the server replies.
	 */
	private int currentServerTime() {
		if (nowTime == 0) {
			return 0;
		}
		return nowTime + (int) ((SystemClock.elapsedRealtime() - nowTimeElapsed) / 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_hw_much_student);
		findViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the per-student editing screen, so
		// the list reflects changes made there.
		findStuData();
	}

	private void findStuData() {
		//按课程获取所有学生信息
		Map<String, Object> map = new HashMap<>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid",course.getScheduleUuid());
		// initStudentListTask replaces asynTask, so the execute below runs the student request and
		// not the time request started in findViews.
		initStudentListTask();
		asynTask.execute(map);
	}

	private void findViews() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		cover = bundle.getString("course", "");
		history_homework = bundle.getInt("history_homework", 0);

		// The extras must carry courseInfo, because course is dereferenced in findStuData, onClick
		// and handler without a null check.
		course = (Course) bundle.getSerializable("courseInfo");
		
		System.out.println("学生数："+mSubHomeworkInfos.size());
		currTime = System.currentTimeMillis() / 1000;
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		
		tea_before = sp.getInt("tea_before", 0);
		tea_after = sp.getInt("tea_after", 0);
		
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		work_studentLv = (ListView) findViewById(R.id.work_studentLv);
		titleText.setText("学生独评");
		titleText.setVisibility(View.VISIBLE);
		
		Map<String, Object> nowTimeMap = new HashMap<>();
		nowTimeMap.put("clientType", "2");
		nowTimeMap.put("userUuid", userUuid);
		// The reply to this request posts message 2, which decides whether the check-in button is
		// shown and how it is coloured.
		initNowTimeTask();
		asynTask.execute(nowTimeMap);
		if (mSubHomeworkInfos != null && mSubHomeworkInfos.size() > 0) {
			adapter = new MuchStudentAdapter(this, mSubHomeworkInfos);
			work_studentLv.setAdapter(adapter);
		}

	}

	private void setListener() {
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		work_studentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Intent intent = new Intent(NewHWMuchStudent.this, NewHWEditMuchStudentAct1.class);
				Bundle bundle = new Bundle();
				bundle.putString("course", cover);
				bundle.putSerializable("courseInfo", course);

				// The adapter is set whenever rows exist to be tapped, and the position indexes
				// the list that adapter holds.
				SubHomeworkInfo sub = (SubHomeworkInfo) adapter
						.getItem(position);
				bundle.putSerializable("subHomeworkInfo", sub);
				bundle.putInt("history_homework", history_homework);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();

			break;
		case R.id.titleRightButton:
			// Times here are in seconds, the same unit as the server time, and the window includes
			// both ends. Example: timeBegin 36000, tea_before 1800, tea_after 600 opens check-in
			// for nowTime 34200 to 36600. Until GetTimeNow replies, nowTime stays 0, so the first
			// prompt shows for any start time above tea_before.
			int nowTime = currentServerTime();
			if (nowTime < course.getTimeBegin() - tea_before) {
				Utils.toast(this,
						getResources().getString(R.string.attendance_prompt2));
			} else if (nowTime >= course.getTimeBegin() - tea_before && nowTime <= course.getTimeBegin() + tea_after) {
				// The is_chechwork flag is cleared and committed before CheckWorkAct starts.
				SharedPreferences.Editor checkEditor = sp.edit();
				checkEditor.putBoolean("is_chechwork", false);
				checkEditor.commit();

				Intent intent = new Intent(this, CheckWorkAct.class);
				intent.putExtra("userUuid", userUuid);
				intent.putExtra("scheduleUuid", course.getScheduleUuid());
				startActivity(intent);
			} else if (nowTime > course.getTimeBegin() +  tea_after) {
				Utils.toast(this,
						getResources().getString(R.string.attendance_prompt3));
			}

			break;
		}
	}
	
	//初始化获取服务器时间
	private void initNowTimeTask() {
		asynTask=new NetAsynTask("find_students", "https://app.example:8902/AppSvr/GetTimeNow/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(NewHWMuchStudent.this, "获取服务器当前时间出错！");
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 1) {
								// The boot clock reading is stored together with nowTime so that
								// currentServerTime can advance it later. A reply without code or
								// nowTime ends in the catch, leaving nowTime unchanged.
								nowTimeElapsed = SystemClock.elapsedRealtime();
								nowTime = jsonObject.getInt("nowTime");//服务器当前时间
								handler.sendEmptyMessage(2);
							} else {
								Utils.toast(NewHWMuchStudent.this, "未获取到服务器当前时间！"
										+ code);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
	//获取所有上课的学生
	private void initStudentListTask() {
		asynTask = new NetAsynTask("course_allstudent_ident", "https://app.example:8902/AppSvr/CourseStudents/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();

					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHWMuchStudent.this, getResources().getString(R.string.getStuInfo_error));
							dismissDialog();
							return;
						}
						try {
							// Clearing before parsing blanks the current rows, so a reply whose
							// code is not 1, or which fails to parse, leaves the list empty.
							mSubHomeworkInfos.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							Gson gson = new Gson();
							RespCourseStudentsPack rcsp = gson.fromJson(result, RespCourseStudentsPack.class);
							if(rcsp.getCode()==1) {
								mSubHomeworkInfos = rcsp.getStudents();
								handler.sendEmptyMessage(1);
							} else {
								showToast(NewHWMuchStudent.this, getResources().getString(R.string.getStuInfo_error1)+"（"+rcsp.getCode()+"）");
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// On every path past the blank check, this dismisses the dialog shown
							// in beforeTask.
							dismissDialog();
						}
					}
				});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// An empty student list keeps the old adapter, whose list was cleared in
				// afterTask, so the view shows no rows.
				if (mSubHomeworkInfos != null && mSubHomeworkInfos.size() > 0) {
					adapter = new MuchStudentAdapter(NewHWMuchStudent.this,
							mSubHomeworkInfos);
					work_studentLv.setAdapter(adapter);
				}
				break;
			case 2:
				// The colour check reads the raw nowTime field rather than currentServerTime. The
				// colour therefore reflects the server time at the moment of the reply and is not
				// refreshed while the screen stays open.
				boolean attendance = course.isAttendance();// 是否显示考勤按钮
				if (attendance) {

					// Uses the same window as onClick, so the orange colour appears only
					// when a tap would open CheckWorkAct. Change both places together.
					if ((nowTime >= course.getTimeBegin() -  tea_before)
							&& nowTime <= course.getTimeBegin() +  tea_after) {
						// Example: timeBegin 36000, tea_before 1800, tea_after 600, and a reply of
						// 35000; since 34200 ≤ 35000 ≤ 36600, the button text turns orange.
						titleRightButton.setTextColor(Color.parseColor("#ff9600"));
					} else {
						titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
					}
					titleRightButton.setVisibility(View.VISIBLE);
				} else {
					titleRightButton.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds one row per SubHomeworkInfo, with position as both index and id. Rows expect each
	 * entry to have non-null feedback and attachment objects, because both are dereferenced
	 * directly.
	 */
	class MuchStudentAdapter extends BaseAdapter {
		private List<SubHomeworkInfo> courseAllStudents;
		private LayoutInflater inflater;
		private Context context;

		public MuchStudentAdapter(Context context,
				List<SubHomeworkInfo> courseAllStudents) {
			this.context = context;
			this.courseAllStudents = courseAllStudents;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return courseAllStudents.size();
		}

		@Override
		public Object getItem(int position) {
			return courseAllStudents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their cached ViewHolder. Every mark below is set on each call,
			// so a reused row never keeps the visibility of the student it showed before.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.much_student_item, parent, false);
				holder.much_studentHead = (RoundImageView) convertView.findViewById(R.id.much_studentHead);
				holder.much_student_ident1 = (ImageView) convertView.findViewById(R.id.much_student_ident1);
				holder.much_student_ident2 = (ImageView) convertView.findViewById(R.id.much_student_ident2);
				holder.much_studentName = (TextView) convertView.findViewById(R.id.much_studentName);
				holder.check_statusIv = (ImageView) convertView.findViewById(R.id.check_statusIv);
				holder.sun_startTv = (TextView) convertView.findViewById(R.id.sun_startTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SubHomeworkInfo students = courseAllStudents.get(position);

			// 头像
			String url = students.getStudentIconURL();
			if (StringUtils.isNotBlank(url)) {
				Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(holder.much_studentHead);
			} else {
				holder.much_studentHead.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
			}
			
			//学生自己课后星数
			int sun = students.getGrade1()+students.getGrade2()+students.getGrade3()+students.getGrade4();
			// Example: grades 1, 2, 0 and 0 give sun 3 and the text "总星：3".
			holder.sun_startTv.setText("总星："+sun);
			
			// 老师点评的学生思考题、作业
			if (students.getFeedback().getHomeworks() != null
					&& students.getFeedback().getHomeworks().size() > 0) {
				// Only the first feedback homework is checked. The review mark shows if it has a
				// note, a voice URL, any picture or any video.
				HomeworkTeaAttachment feed = students.getFeedback()
						.getHomeworks().get(0);
				if (StringUtils.isNotBlank(feed.getNote())
						|| StringUtils.isNotBlank(feed.getVoiceURL())
						|| feed.getPictureURLs().size() > 0
						|| feed.getVideos().size() > 0) {
					holder.much_student_ident1.setVisibility(View.VISIBLE);
				} else {
					holder.much_student_ident1.setVisibility(View.GONE);
				}
			} else {
				holder.much_student_ident1.setVisibility(View.GONE);
			}
			
			//若学生有星数，就认为本课已经点评完成
			if(sun>0) {
				// A positive star total shows the review mark even when the feedback check above
				// hid it.
				holder.much_student_ident1.setVisibility(View.VISIBLE);
			}
			
			holder.much_studentName.setText("" + students.getStudentName());
			// 作业信息
			if (students.getAttachment().getHomeworks() != null
					&& students.getAttachment().getHomeworks().size() > 0) {
				HomeworkTeaAttachment hatt = students.getAttachment()
						.getHomeworks().get(0);
				// The homework mark depends only on the attachment list having at least one entry.
				holder.much_student_ident2.setVisibility(View.VISIBLE);
				if (!StringUtils.isNotBlank(hatt.getNote())
						&& !StringUtils.isNotBlank(hatt.getVoiceURL())
						&& hatt.getPictureURLs().size() <= 0
						&& hatt.getVideos().size() > 0) {
				}
			} else {
				holder.much_student_ident2.setVisibility(View.GONE);
			}
			//签到信息
			int status = students.getScheduleStatus();
			// Status 0 shows the no-attendance icon and status 4 the absence icon. Any other
			// status hides the icon.
			if (status == 0) {
				holder.check_statusIv.setImageResource(R.drawable.check_no_attendance);
				holder.check_statusIv.setVisibility(View.VISIBLE);
			} else if (status == 4) {
				holder.check_statusIv.setImageResource(R.drawable.check_absenteeism_img);
				holder.check_statusIv.setVisibility(View.VISIBLE);
			} else {
				holder.check_statusIv.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			RoundImageView much_studentHead;// 头像
			ImageView much_student_ident1;// 点评标识
			ImageView much_student_ident2;// 做业标识
			ImageView check_statusIv;// 考勤标识
			TextView much_studentName;// 昵称
			TextView sun_startTv;//课后总星数
		}

	}

}
