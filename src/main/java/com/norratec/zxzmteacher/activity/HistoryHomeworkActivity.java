/*
 * Shows a paged, pull-to-refresh list of one student's past homework and opens the matching editor
 * when a row is tapped. initViews reads the stored userUuid and the student passed in the intent,
 * builds one shared request map and fires the first page. The pull handlers reuse that map and
 * change only index_begin. Each request is a fresh NetAsynTask whose afterTask callback parses the
 * JSON into HomeworkInfo objects and appends them to homeworkList, which the adapter reads
 * directly. Every outcome ends by messaging handler, which refreshes the list and stops the pull
 * indicator; failures also roll begin back through restoreBegin.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryHomeworkActivity extends BaseActivity {
	private TextView titleText;
	private Button backButton;
	private ImageView titleRightImg;
	private RelativeLayout empty_data_layout;
	private PullToRefreshListView historyhomework_list;
	private NetAsynTask asynTask;
	private SharedPreferences sp;
	/**
	 * Rows shown in the list. The adapter holds this same list object, so clearing or appending
	 * here changes what it shows once notifyDataSetChanged runs.
	 */
	private List<HomeworkInfo> homeworkList = null;
	private HistoryHomeworkAdapter adapter;
	/**
	 * Every request outcome, and every refresh made without a request, sends a message here, so
	 * adapter refresh and onRefreshComplete happen in one place. Without it the pull indicator
	 * would keep spinning. The message content is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// 加载完后调用onRefreshComplete方法
			historyhomework_list.onRefreshComplete();
		}
	};
	/**
	 * Request parameters built once in initViews and reused for every page. It stays null when no
	 * userUuid is stored, which turns both pull actions into refreshes that load nothing.
	 */
	private Map<String, Object> map;
	/**
	 * Page size, sent as index_count, and the step by which begin moves.
	 */
	private static final int COUNT = 10;
	/**
	 * Offset of the most recently requested page: 0, 10, 20 and so on.
	 */
	private int begin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historyhomework);
		initViews();
		setListener();
	}

	private void initViews() {
		// map is only created when this userUuid is non-blank, so an empty value means no request
		// is ever made and the list stays empty.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String userUuid = sp.getString("userUuid", "");
		homeworkList = new ArrayList<HomeworkInfo>();
		Intent intent = getIntent();
		// The caller must pass a StudentDetails under stuInfo. Its name becomes the title and its
		// uuid selects whose homework is loaded.
		StudentDetails stuInfo = (StudentDetails) intent.getExtras()
				.getSerializable("stuInfo");
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightImg = (ImageView) findViewById(R.id.titleImage);
		historyhomework_list = (PullToRefreshListView) findViewById(R.id.historyhomework_list);
		empty_data_layout = (RelativeLayout) findViewById(R.id.empty_data_layout);
		titleText.setText(stuInfo.getName() + "");
		backButton.setVisibility(View.VISIBLE);
		titleRightImg.setImageDrawable(getResources().getDrawable(
				R.drawable.rili));
		// BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
		historyhomework_list.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new HistoryHomeworkAdapter(this, homeworkList);
		historyhomework_list.setAdapter(adapter);
		if (StringUtils.isNotBlank(userUuid)) {
			map = new HashMap<String, Object>();
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("studentUuid", stuInfo.getUuid());
			// The first request starts at offset 0, matching begin's initial value.
			map.put("index_begin", 0);
			map.put("index_count", COUNT);
			initTask();
			asynTask.execute(map);
		}
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				// The click is handed to VdsAgent before the activity finishes.
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
		historyhomework_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								HistoryHomeworkActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Clearing before the request means the reloaded first page replaces the
						// rows shown instead of duplicating them.
						homeworkList.clear();
						adapter.notifyDataSetChanged();
						// Without request parameters there is nothing to load, but the handler
						// message still completes the refresh.
						if (map == null) {
							handler.sendEmptyMessage(0);
							return;
						}
						map.put("index_begin", 0);
						initTask();
						asynTask.execute(map);
						// begin is reset so the next pull-up asks for offset 10 again.
						begin = 0;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								HistoryHomeworkActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						if (map == null) {
							handler.sendEmptyMessage(0);
							return;
						}
						// begin advances before the request. With begin at 10, a pull-up sends
						// index_begin 20, and a failed response brings begin back to 10 through
						// restoreBegin.
						begin += COUNT;
						map.remove("index_begin");
						map.put("index_begin", begin);
						initTask();
						asynTask.execute(map);
					}
				});
		// 设置列表监听事件
		historyhomework_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// position is one ahead of the homeworkList index here, so position 1 opens the
				// first homework.
				HomeworkInfo work = homeworkList.get(position - 1);
				Intent intent;
				if (work.isMulti()) {// 是否是合班作业
					intent = new Intent(HistoryHomeworkActivity.this,
							NewHomeworkEditMuchAct.class);
				} else {
					intent = new Intent(HistoryHomeworkActivity.this,
							NewHomeworkEditAct.class);
				}
				// The editor receives the whole HomeworkInfo plus history_homework set to -1.
				Bundle bundle = new Bundle();
				bundle.putSerializable("history_work", work);
				bundle.putInt("history_homework", -1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Moves begin back to the page before the one just requested, never below 0.
	 */
	private void restoreBegin() {
		// Example: index_begin 20 gives begin 10; a failed reload at index_begin 0 gives max(0,
		// -10) = 0.
		begin = Math.max(0, (Integer) map.get("index_begin") - COUNT);
	}

	/**
	 * Builds a new task on every call; each caller runs initTask immediately before
	 * asynTask.execute(map). beforeTask shows the progress dialog, and afterTask turns the reply
	 * into rows or an error toast.
	 */
	private void initTask() {
		asynTask = new NetAsynTask("history_home_number_ident",
				"https://www.homework-server.example:8902/AppSvr/HistoryHomeworks/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// A blank reply is treated as a server error: begin is rolled back and the
						// list is refreshed without new rows.
						if (StringUtils.isBlank(result)) {
							showToast(
									HistoryHomeworkActivity.this,
									getResources().getString(
											R.string.server_error1));
							restoreBegin();
							handler.sendEmptyMessage(0);
							dismissDialog();
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// code 1 means success. Any other code goes to Utils.toast and is
								// handled like a failure.
								if (code == 1) {
									JSONArray arrayJson = dataJson
											.getJSONArray("homeworks");
									// Each element is appended to the end of homeworkList, so
									// pages accumulate in request order. An empty array still
									// counts as success and leaves begin at its advanced value.
									for (int i = 0; i < arrayJson.length(); i++) {
										JSONObject works = arrayJson
												.getJSONObject(i);// 获取作业数组
										HomeworkInfo workInfo = new HomeworkInfo();// 实例化一个作业对象
										// 得到所有作业的各项信息
										int homeworkId = works
												.getInt("homeworkId");
										String studentName = works
												.getString("studentName");
										String studentIconURL = works
												.getString("studentIconURL");
										String teacherName = works
												.getString("teacherName");
										String courseName = works
												.getString("courseName");
										int courseId = works
												.getInt("courseId");
										String studentUuid = works
												.getString("studentUuid");
										String orgName = works
												.getString("orgName");
										long homeworkTime = works
												.getLong("homeworkTime");
										long setTime = works
												.getLong("setTime");
										long getTime = works
												.getLong("getTime");
										long timeBegin = works
												.getLong("timeBegin");
										long timeEnd = works
												.getLong("timeEnd");
										int orgId = works
												.getInt("orgId");
										boolean multi = works
												.getBoolean("multi");
										int students = works
												.getInt("students");
										String scheduleUuid = works
												.getString("scheduleUuid");
										int scheduleId = works
												.getInt("scheduleId");
										boolean isLive = works
												.getBoolean("isLive");
										int grade1 = works
												.getInt("grade1");
										int grade2 = works
												.getInt("grade2");
										int grade3 = works
												.getInt("grade3");
										int grade4 = works
												.getInt("grade4");
										workInfo.setHomeworkId(homeworkId);
										workInfo.setStudentName(studentName);
										workInfo.setStudentIconURL(studentIconURL); // 以下是设置每个作业的信息
										workInfo.setTeacherName(teacherName);
										workInfo.setCourseName(courseName);
										workInfo.setSetTime(setTime);
										workInfo.setHomeworkTime(homeworkTime);
										workInfo.setCourseId(courseId);
										workInfo.setStudentUuid(studentUuid);
										workInfo.setOrgName(orgName);
										workInfo.setGetTime(getTime);
										workInfo.setTimeBegin(timeBegin);
										workInfo.setTimeEnd(timeEnd);
										workInfo.setOrgId(orgId);
										workInfo.setMulti(multi);
										workInfo.setStudents(students);
										workInfo.setScheduleUuid(scheduleUuid);
										workInfo.setScheduleId(scheduleId);
										workInfo.setLive(isLive);
										workInfo.setGrade1(grade1);
										workInfo.setGrade2(grade2);
										workInfo.setGrade3(grade3);
										workInfo.setGrade4(grade4);
										// attachment must be present as an object, and its three
										// arrays must be arrays, or parsing fails the same way.
										JSONObject attachmentJSON = works
												.getJSONObject("attachment");
										// 解析每个作业的Attachment
										String note = attachmentJSON
												.getString("note");
										String voice = attachmentJSON
												.getString("voice");
										String voiceURL = attachmentJSON
												.getString("voiceURL");
										List<String> pictureURLs = new ArrayList<String>();
										JSONArray picArray = attachmentJSON
												.getJSONArray("pictureURLs");
										for (int k = 0; k < picArray.length(); k++) {
											pictureURLs.add(picArray
													.getString(k));
										}
										// pictures holds keys separate from pictureURLs; the
										// adapter tests pictures to decide whether the picture
										// icon shows.
										List<String> pictureKeys = new ArrayList<String>();
										JSONArray picKeyArray = attachmentJSON
												.getJSONArray("pictures");
										for (int l = 0; l < picKeyArray.length(); l++) {
											pictureKeys.add(picKeyArray
													.getString(l));
										}
										List<String> videos = new ArrayList<String>();
										JSONArray videoArray = attachmentJSON
												.getJSONArray("videos");
										for (int j = 0; j < videoArray.length(); j++) {
											videos.add(videoArray.getString(j));
										}
										HomeworkAttachment attachment = new HomeworkAttachment();
										attachment.setNote(note);
										attachment.setVoice(voice);
										attachment.setVoiceURL(voiceURL);
										attachment.setPictures(pictureKeys);
										attachment
												.setPictureURLs(pictureURLs);
										attachment.setVideos(videos);
										workInfo.setAttachment(attachment);
										homeworkList.add(workInfo);
									}
									// On this path the dialog is dismissed only by the finally
									// block.
									handler.sendEmptyMessage(0);
								} else {
									Utils.toast(HistoryHomeworkActivity.this,
											code);
									restoreBegin();
									handler.sendEmptyMessage(0);
									dismissDialog();
								}
							} catch (Exception e) {
								// Covers both malformed JSON and missing fields; the finally block
								// still dismisses the dialog.
								e.printStackTrace();
								restoreBegin();
								handler.sendEmptyMessage(0);
								showToast(
										HistoryHomeworkActivity.this,
										getResources().getString(
												R.string.server_error1));
							} finally {
								dismissDialog();
							}
						}
					}

				});
	}

	/**
	 * Renders homework rows straight from the list it was given. A ViewHolder is kept in each
	 * row's tag so the child views are looked up only once per row.
	 */
	class HistoryHomeworkAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<HomeworkInfo> worklist;
		private Context context;

		public HistoryHomeworkAdapter(Context context,
				List<HomeworkInfo> worklist) {
			this.context = context;
			this.worklist = worklist;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return worklist.size();
		}

		public Object getItem(int position) {
			return worklist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and cached only for a new row. A recycled row reuses its
			// holder, so each branch below must set every visibility it depends on.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.historywork_item, null);
				holder.my_img = (ImageView) convertView
						.findViewById(R.id.my_img);
				holder.iv_read = (ImageView) convertView
						.findViewById(R.id.iv_read);
				holder.tv_nameCourse = (TextView) convertView
						.findViewById(R.id.tv_nameCourse);
				holder.tv_words = (TextView) convertView
						.findViewById(R.id.tv_words);
				holder.tv_timeStart = (TextView) convertView
						.findViewById(R.id.tv_timeStart);
				holder.rl_stars = (RelativeLayout) convertView
						.findViewById(R.id.rl_stars);
				holder.rb_comment = (RatingBar) convertView
						.findViewById(R.id.rb_comment);
				holder.tv_starNum = (TextView) convertView
						.findViewById(R.id.tv_starNum);
				holder.iv_words = (ImageView) convertView
						.findViewById(R.id.iv_words);
				holder.iv_stars = (ImageView) convertView
						.findViewById(R.id.iv_stars);
				holder.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				holder.iv_picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				holder.fl_start = (FrameLayout) convertView
						.findViewById(R.id.fl_start);
				holder.iv_videos = (ImageView) convertView
						.findViewById(R.id.iv_videos);
				holder.tv_teacherName = (TextView) convertView
						.findViewById(R.id.tv_teacherName);
				holder.chat_courseIv = (ImageView) convertView
						.findViewById(R.id.chat_courseIv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HomeworkInfo homeworkInfo = worklist.get(position);
			HomeworkAttachment attachment = homeworkInfo.getAttachment();// 获取这个作业的附属信息
			String note = attachment.getNote();
			// This total is shown as the star count; grades 5, 4, 3 and 2 display 14.
			int starsNum = homeworkInfo.getGrade1() + homeworkInfo.getGrade2()
					+ homeworkInfo.getGrade3() + homeworkInfo.getGrade4();
			String courseName = homeworkInfo.getCourseName();
			List<String> videos = homeworkInfo.getAttachment().getVideos();
			// For a joint-class homework with students 3, the title reads course（name等3人）; with 1
			// student it reads course（name1人）; with 0 it shows only the course name.
			if (homeworkInfo.isMulti()) {// 是否是合班作业
				if (homeworkInfo.getStudents() == 1) {
					holder.tv_nameCourse.setText(homeworkInfo.getCourseName()
							+ "（" + homeworkInfo.getStudentName()
							+ homeworkInfo.getStudents() + "人）");
				} else if (homeworkInfo.getStudents() > 1) {
					holder.tv_nameCourse.setText(homeworkInfo.getCourseName()
							+ "（" + homeworkInfo.getStudentName()
							+ "等" + homeworkInfo.getStudents() + "人）");
				} else {
					holder.tv_nameCourse.setText(homeworkInfo.getCourseName());
				}
				// Joint-class rows never show the stars block or the fl_start frame.
				holder.rl_stars.setVisibility(View.GONE);
				holder.fl_start.setVisibility(View.GONE);
				if (StringUtils.isNotBlank(note)) {
					holder.tv_words.setVisibility(View.VISIBLE);
					holder.iv_words.setVisibility(View.VISIBLE);
					holder.tv_words.setText(note);
				} else {
					// An empty note shows the comment_text2 string instead of hiding the text.
					holder.tv_words.setVisibility(View.VISIBLE);
					holder.iv_words.setVisibility(View.VISIBLE);
					holder.tv_words.setText(R.string.comment_text2);
				}
			} else {// 非合班学生
				// A blank course name shows the student name alone; otherwise the title is
				// name-course.
				holder.tv_nameCourse
						.setText(StringUtils.isBlank(courseName) ? homeworkInfo
								.getStudentName() : (homeworkInfo
								.getStudentName() + "-" + homeworkInfo
								.getCourseName()));
				// With a note, the text replaces the star block. Without one, the rating bar shows
				// grade1 while the star count still shows the four-grade total.
				if (!StringUtils.isBlank(note)) {
					holder.rl_stars.setVisibility(View.GONE);
					holder.tv_words.setVisibility(View.VISIBLE);
					holder.iv_words.setVisibility(View.VISIBLE);
					holder.tv_words.setText(note);
					holder.tv_starNum.setText(starsNum + "");
				} else {
					holder.rl_stars.setVisibility(View.VISIBLE);
					holder.tv_words.setVisibility(View.GONE);
					holder.iv_words.setVisibility(View.GONE);
					holder.rb_comment.setRating(homeworkInfo.getGrade1());
					holder.tv_starNum.setText(starsNum + "");
				}
				holder.fl_start.setVisibility(View.VISIBLE);
			}
			// 是否有附件
			if (videos.size() > 0) {
				holder.iv_videos.setVisibility(View.VISIBLE);
			} else {
				holder.iv_videos.setVisibility(View.GONE);
			}
			if (attachment.getPictures().size() > 0) {
				holder.iv_picture.setVisibility(View.VISIBLE);
			} else {
				holder.iv_picture.setVisibility(View.GONE);
			}
			if (!StringUtils.isBlank(attachment.getVoice())) {
				holder.iv_voice.setVisibility(View.VISIBLE);
			} else {
				holder.iv_voice.setVisibility(View.GONE);
			}
			// 是否查看
			long getTime = homeworkInfo.getGetTime();
			// 0 means not yet viewed and hides the read mark. A negative time changes nothing, so
			// the row keeps the visibility it last had.
			if (getTime == 0) {
				holder.iv_read.setVisibility(View.GONE);
			} else if (getTime > 0) {
				holder.iv_read.setVisibility(View.VISIBLE);
			}
			// 加载头像（Picasso 不接受空地址，没有头像的学生直接显示 head_failed）
			if (StringUtils.isNotBlank(homeworkInfo.getStudentIconURL())) {
				Picasso.with(context)
						.load(StringUtils.thumbUrl_400(homeworkInfo
								.getStudentIconURL()))
						.placeholder(R.drawable.head_failed)
						.error(R.drawable.head_failed)
						.into(holder.my_img);
			} else {
				// Cancelling stops an earlier load into this recycled ImageView from replacing the
				// default head when it finishes.
				Picasso.with(context).cancelRequest(holder.my_img);
				holder.my_img.setImageResource(R.drawable.head_failed);
			}
			// The date shown is homeworkTime, not setTime.
			holder.tv_timeStart.setText(DateUtil.formatDateLong(
					DateUtil.df, homeworkInfo.getHomeworkTime()));
			holder.tv_teacherName.setText(homeworkInfo.getTeacherName());
			if (homeworkInfo.isLive()) {
				holder.chat_courseIv.setVisibility(View.VISIBLE);
			} else {
				holder.chat_courseIv.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * One holder per inflated row, stored as that row's tag.
		 */
		class ViewHolder {
			public ImageView my_img;
			public ImageView iv_read;
			public TextView tv_nameCourse;
			public TextView tv_words;
			public TextView tv_timeStart;
			public RelativeLayout rl_stars;
			public RatingBar rb_comment;
			public TextView tv_starNum;
			public ImageView iv_words;
			public ImageView iv_stars;
			public ImageView iv_voice;
			public ImageView iv_picture;
			public FrameLayout fl_start;
			public ImageView iv_videos;
			public TextView tv_teacherName;
			public ImageView chat_courseIv;
		}

	}
}
