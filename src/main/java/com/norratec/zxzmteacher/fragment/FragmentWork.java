/*
 * Shows a teacher two switchable homework lists: one of students for today and recent days with
 * unset homework (workList), and one of the teacher's last homeworks, paged with pull-to-refresh
 * (teaWorkList). Each onResume rebuilds views, lists and adapters and fires three NetAsynTask
 * requests, whose callbacks parse the JSON replies into entity objects and refresh the adapters.
 * The history list shares the mutable hisWorkMap and the begin offset between its refresh
 * listeners and its callback. The "userInfo" SharedPreferences carry tab and message flags between
 * this fragment and the activities it opens.
 */
package com.norratec.zxzmteacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.NewTeacherMessageActivity;
import com.norratec.zxzmteacher.activity.NewWorkEditAct;
import com.norratec.zxzmteacher.activity.TeacherLastHomeworkActivity;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.TeacherHomework;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetAsynTask.NetTaskCallback;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class FragmentWork extends Fragment implements OnClickListener{

	/**
	 * Title views, both lists and the empty-data view are looked up again on each resume in
	 * findViews, so these references are only valid after the first onResume.
	 */
	private TextView titleText;
	private LinearLayout title_linear;
	private TextView title_work_1,title_work_2;
	private PullToRefreshListView work_his_list;
	private ListView work_list;
	private List<HomeworkComp> workList;
	private List<HomeworkComp> historyWorkList;
	/**
	 * Backing list of LastHomeworkAdapter; pages from the last-homework request are appended to it
	 * and it is cleared only on pull-down or on the next resume.
	 */
	private List<TeacherHomework> teaWorkList;
	private LastHomeworkAdapter lastAdapter;
	private WorkAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Holds only the most recently built task; each init method overwrites it and the caller
	 * executes it at once, so every request uses its own task instance.
	 */
	private NetAsynTask asynTask;
	/**
	 * Request parameters for the last-homework list, created in findHisWorkData and then reused
	 * and mutated by the pull-down and pull-up listeners.
	 */
	private Map<String, Object> hisWorkMap;
	private SharedPreferences sp;
	private String userUuid = "";
	/**
	 * Read from preferences on each resume; when true, onResume switches the title to the second
	 * tab and shows the history list.
	 */
	private boolean isTeacherMessage = false;
	private boolean isNewMessage = false;
	private RelativeLayout empty_data_layout;
	/**
	 * Page size sent as index_count; begin is the offset of the last page requested and always
	 * moves in steps of COUNT.
	 */
	private static final int COUNT = 10;
	private int begin = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container the fragment creates no view, and every later findViewById
		// lookup of its list views would find nothing.
		if (container == null) {
			return null;
		}
		LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		return inf.inflate(R.layout.fragment_work, container, false);
	}
	
	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();
		// findViews must run before findHisWorkData: it builds lastAdapter and the dialog that the
		// last-homework callback uses, while findHisWorkData creates hisWorkMap, which the refresh
		// listeners registered in findViews read only when a pull happens.
		findViews();
		findHisWorkData();
		if (isTeacherMessage) {
			setTitleUI();
		}
	}
	
	@Override
	public void onPause() {
		VdsAgent.onFragmentPause(this);
		super.onPause();
	}

	private void findViews(){
		// Both lookups fall back to defaults, so a missing login leaves userUuid empty, which
		// skips the two student requests below but not the last-homework request.
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		isTeacherMessage = sp.getBoolean("isTeacherMessage", false);
		Editor editor = sp.edit();
		// Clears the new-message flag each time this screen resumes; LastHomeworkItemListener sets
		// it again before opening a message screen.
		editor.putBoolean("isNewMessage", false);
		editor.commit();
		// Fresh lists on every resume, so rows from earlier visits are dropped instead of being
		// duplicated when the requests run again.
		workList = new ArrayList<HomeworkComp>();
		historyWorkList = new ArrayList<HomeworkComp>();
		teaWorkList = new ArrayList<TeacherHomework>();
		// These lookups search the host activity's whole view tree, which includes the title bar
		// and, once attached, this fragment's inflated layout.
		titleText= (TextView) getActivity().findViewById(R.id.titleText);//title哪里dismiss和show
		title_linear= (LinearLayout) getActivity().findViewById(R.id.title_linear);
		title_work_1 = (TextView)getActivity().findViewById(R.id.title_work_1);
		title_work_2 = (TextView)getActivity().findViewById(R.id.title_work_2);
		titleText.setVisibility(View.GONE);
		title_linear.setVisibility(View.VISIBLE);
		work_list = (ListView) getActivity().findViewById(R.id.work_list);
		empty_data_layout = (RelativeLayout) getActivity().findViewById(R.id.empty_data_layout);
		work_his_list = (PullToRefreshListView) getActivity().findViewById(R.id.work_his_list);
		// 没有作业时列表里显示空数据提示
		work_his_list.setEmptyView(empty_data_layout);
		work_list.setVisibility(View.VISIBLE);
		work_his_list.setVisibility(View.GONE);
		// The progress dialog is created once per fragment instance and kept across resumes, so
		// later resumes reuse it.
		if(dialog == null){
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请稍等...");
		}
		adapter = new WorkAdapter(workList);
		work_list.setAdapter(adapter);
		String currDate = DateUtil.now();
		// date_begin is computed by moving DateUtil.now() by -7 days in yyyy-MM-dd form; date_end
		// comes from DateUtil.getYesterday().
		String dateBegin = DateUtil.getAddDaysDate("yyyy-MM-dd", currDate, -7);
		String dateEnd = DateUtil.getYesterday();
		Map<String, Object> map = new HashMap<String, Object>();
		// The same-day request runs only when a userUuid is stored; it asks for the students whose
		// courses fall on today's date.
		if (StringUtils.isNotBlank(userUuid)) {
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("date_courses", DateUtil.now());
			// initTask replaces asynTask, and execute starts it at once, before initTaskHistory
			// replaces the field again.
			initTask();
			asynTask.execute(map);
		}
		Map<String, Object> hisMap = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(userUuid)) {
			hisMap.put("clientType", "2");
			hisMap.put("userUuid", userUuid);
			hisMap.put("date_begin", dateBegin);
			hisMap.put("date_end", dateEnd);
			// The unset-homework request has an empty beforeTask, so it shows no dialog; its reply
			// also appends into workList.
			initTaskHistory();
			asynTask.execute(hisMap);
		}
		// Clicks on the student list open the editor, while clicks on the pull-to-refresh list
		// open a message or last-homework screen.
		work_list.setOnItemClickListener(new WorkListItemListener());
		work_his_list.setOnItemClickListener(new LastHomeworkItemListener());
		title_work_1.setOnClickListener(this);
		title_work_2.setOnClickListener(this);
		
		/**
		 * 新作业初始化列表
		 */
		lastAdapter = new LastHomeworkAdapter(teaWorkList);
		work_his_list.setAdapter(lastAdapter);
		// BOTH enables pull-down to reload from offset 0 and pull-up to load the next page of
		// COUNT entries.
		work_his_list.setMode(Mode.BOTH);
		work_his_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
				String label = DateUtils.formatDateTime(YzApplication.getApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down clears the shown rows first, so the reply to the request with
				// index_begin 0 replaces the list instead of adding to it.
				teaWorkList.clear();
				lastAdapter.notifyDataSetChanged();
				hisWorkMap.put("index_begin", 0);
				initHisWorkTask();
				asynTask.execute(hisWorkMap);
				// begin is reset after the task has started; a failing reply then computes max(0,
				// 0 - 10) = 0, so the offset stays at the first page.
				begin = 0;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {// 上拉加载
				String label = DateUtils.formatDateTime(YzApplication.getApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: after the first page begin is 0; one pull-up makes it 10 and requests
				// entries 10 to 19, and a second makes it 20.
				begin+=COUNT;
				hisWorkMap.remove("index_begin");
				hisWorkMap.put("index_begin", begin);
				initHisWorkTask();
				asynTask.execute(hisWorkMap);
			}
		});
	}
	
	private void findHisWorkData(){
		// Builds the shared parameter map for the first page (index_begin 0, index_count COUNT)
		// and requests it; the refresh listeners later change index_begin in this same map.
		hisWorkMap = new HashMap<String, Object>();
		hisWorkMap.put("clientType", "2");
		hisWorkMap.put("userUuid", userUuid);
		hisWorkMap.put("index_begin", 0);
		hisWorkMap.put("index_count", COUNT);
		initHisWorkTask();
		asynTask.execute(hisWorkMap);
		begin = 0;
	}

	/**
	 * Builds the task for the last-homework list, which shows the dialog and on every outcome
	 * posts to handler so the list refreshes and the pull indicator stops.
	 */
	private void initHisWorkTask() {
		asynTask = new NetAsynTask("teacher_last_homework_ident",
				"https://www.school-app.example:8902/AppSvr/TeacherLastHomeworks/",
				new NetTaskCallback() {

					@Override
					public void beforeTask() {
						if (null != dialog) {
							dialog.show();
						}
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							if (null != dialog) {
								dialog.dismiss();
							}
							// A blank reply undoes the offset step of the pull-up that asked for
							// it. Example: begin 20 goes back to 10, so the next pull-up asks for
							// index_begin 20 again.
							begin = Math.max(0, begin - COUNT);
							handler.sendEmptyMessage(0);
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// Only code 1 is parsed. Any other code is shown to the user in a
								// toast and moves begin back, as a blank or malformed reply does.
								if (code == 1) {
									List<TeacherHomework> homeworkList = new ArrayList<TeacherHomework>();
									JSONArray dataArray = dataJson
											.getJSONArray("homeworks");
									// Any missing or mistyped field makes getInt or getString
									// throw, which drops the whole page in the catch block below
									// and rolls begin back.
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject workJson = dataArray.getJSONObject(i);
										int homeworkId = workJson.getInt("homeworkId");//作业ID
										String studentUuid = workJson.getString("studentUuid");//学生uuid
										String studentName = workJson.getString("studentName");//学生姓名
										String courseName = workJson.getString("courseName");//课程名称
										int orgId = workJson.getInt("orgId");//机构ID
										int messageFlag = workJson.getInt("messageFlag");//留言状态
										String date = workJson.getString("date");//上课日期
										TeacherHomework th = new TeacherHomework();
										th.setHomeworkId(homeworkId);
										th.setStudentUuid(studentUuid);
										th.setStudentName(studentName);
										th.setCourseName(courseName);
										th.setOrgId(orgId);
										th.setMessageFlag(messageFlag);
										th.setDate(date);
										// Entries with messageFlag 2 or 3 are pushed to the front
										// of this page in reverse order. Example: flags A=1, B=2,
										// C=3 give [A], then [B, A], then [C, B, A].
										if (messageFlag == 2 || messageFlag == 3) {
											homeworkList.add(0,th);
										}else {
											homeworkList.add(th);
										}
									}
									if (homeworkList.size() == 0) {
										
									}else {
										
									}
									// The page is appended after earlier pages, so flagged entries
									// lead only within their own page, not across the whole list.
									teaWorkList.addAll(homeworkList);
									handler.sendEmptyMessage(0);
								} else {
									Utils.toast(
											getActivity(),
											"返回作业数据出错，错误码("
													+ code
													+ ")");
									// Same rollback as for a blank reply, so the page that got an
									// error code can be requested again.
									begin = Math.max(0, begin - COUNT);
									handler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								begin = Math.max(0, begin - COUNT);
								handler.sendEmptyMessage(0);
							} finally {
								// Runs on every parsed outcome, so the dialog is always dismissed
								// for non-blank replies, including exceptions.
								if (null != dialog) {
									dialog.dismiss();
								}
							}
						}
					}
				});
	}
	
	/**
	 * Every outcome of the last-homework task sends message 0 here; the message content is
	 * ignored, and the handler both refreshes lastAdapter and ends the pull-to-refresh animation.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			lastAdapter.notifyDataSetChanged();
			work_his_list.onRefreshComplete();
		}
	};

	/**
	 * Builds the same-day task; a code of 1 maps each entry of "homeworks" into a HomeworkComp
	 * with its start and end times and appends it to workList.
	 */
	private void initTask() {
		asynTask = new NetAsynTask("date_courses_ident",
				"https://www.school-app.example:8902/AppSvr/StudentsDayHomeworks/",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {
						if (null != dialog) {
							dialog.show();
						}
					}

					@Override
					public void afterTask(String result) {
						// Only a blank reply dismisses the dialog in this callback; a non-blank
						// reply or an error code leaves the list as parsed so far.
						if (StringUtils.isBlank(result)) {
							if (null != dialog) {
								dialog.dismiss();
							}
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {
									JSONArray dataArray = dataJson
											.getJSONArray("homeworks");
									// A field error in one entry throws out of the loop, so
									// entries before it stay in workList and later ones are
									// skipped.
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject workData = dataArray
												.getJSONObject(i);
										String uuid = workData.getString("uuid");
										String name = workData.getString("name");
										String iconURL = workData
												.getString("iconURL");
										int orgId = workData.getInt("orgId");
										String orgName = workData
												.getString("orgName");
										int courseId = workData
												.getInt("courseId");
										String courseName = workData
												.getString("courseName");
										long startTime = workData
												.getLong("startTime");
										long endTime = workData
												.getLong("endTime");
										boolean regApp = workData
												.getBoolean("regApp");
										int homeworkId = workData
												.getInt("homeworkId");
										HomeworkComp work = new HomeworkComp();
										work.setUuid(uuid);
										work.setName(name);
										work.setIconURL(iconURL);
										work.setOrgId(orgId);
										work.setOrgName(orgName);
										work.setCourseId(courseId);
										work.setCourseName(courseName);
										work.setStartTime(startTime);
										work.setEndTime(endTime);
										work.setRegApp(regApp);
										work.setHomeworkId(homeworkId);
										workList.add(work);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds the unset-homework task; it fills workDate from startTime instead of storing
	 * startTime, and keeps only students registered on the app.
	 */
	private void initTaskHistory() {
		asynTask = new NetAsynTask("history_homework_student",
				"https://www.school-app.example:8902/AppSvr/StudentsUnsetHomeworks/",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							if (null != dialog) {
								dialog.dismiss();
							}
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {
									JSONArray dataArray = dataJson
											.getJSONArray("homeworks");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject workData = dataArray
												.getJSONObject(i);
										String uuid = workData.getString("uuid");
										String name = workData.getString("name");
										String iconURL = workData
												.getString("iconURL");
										int orgId = workData.getInt("orgId");
										String orgName = workData
												.getString("orgName");
										int courseId = workData
												.getInt("courseId");
										String courseName = workData
												.getString("courseName");
										long startTime = workData
												.getLong("startTime");
										long endTime = workData
												.getLong("endTime");
										// startTime is formatted as yyyy-MM-dd; WorkAdapter later
										// splits this string on "-" to show the month and day.
										String workDate = DateUtil
												.formatTimeToDateString(
														startTime,
														"yyyy-MM-dd");
										boolean regApp = workData
												.getBoolean("regApp");
										int homeworkId = workData
												.getInt("homeworkId");
										HomeworkComp work = new HomeworkComp();
										work.setUuid(uuid);
										work.setName(name);
										work.setIconURL(iconURL);
										work.setOrgId(orgId);
										work.setOrgName(orgName);
										work.setCourseId(courseId);
										work.setCourseName(courseName);
										work.setRegApp(regApp);
										work.setWorkDate(workDate);
										work.setEndTime(endTime);
										work.setHomeworkId(homeworkId);
										// Students with regApp false are parsed but dropped, so
										// this part of the list only offers students who can
										// receive homework.
										if (regApp) {
											workList.add(work);
										}
									}
								}
								// This notify refreshes the whole shared workList, so it also
								// shows rows the same-day task added before this reply arrived.
								adapter.notifyDataSetChanged();
								if (null != dialog) {
									dialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Renders workList for the first tab; it keeps a reference to the fragment's list rather than
	 * a copy, so appended rows appear after notifyDataSetChanged.
	 */
	class WorkAdapter extends BaseAdapter{
		List<HomeworkComp> volist;
		public WorkAdapter(List<HomeworkComp> volist){
			this.volist = volist;
		}
		@Override
		public int getCount() {
			return volist.size();
		}
		@Override
		public Object getItem(int position) {
			return volist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate fragment_work_item and cache their views in a ViewHolder tag;
			// recycled rows reuse that tag and only get their fields overwritten.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
								R.layout.fragment_work_item, null, false);
				holder.work_stu_head = (RoundImageView) convertView
						.findViewById(R.id.work_stu_head);
				holder.stu_work_content = (TextView) convertView
						.findViewById(R.id.stu_work_content);
				holder.work_stu_name = (TextView) convertView
						.findViewById(R.id.work_stu_name);
				holder.work_start_end_time = (TextView) convertView
						.findViewById(R.id.work_start_end_time);
				holder.work_ident_img = (ImageView) convertView
						.findViewById(R.id.work_ident_img);
				holder.is_register_phone = (ImageView) convertView
						.findViewById(R.id.is_register_phone);
                convertView.setTag(holder);
			} else {
				// 拿出ViewHolder
				holder = (ViewHolder) convertView.getTag();
			}
			HomeworkComp homework = volist.get(position);
			String headPath = homework.getIconURL();
			// Picasso loads a 125x125 center-cropped thumbnail from the URL made by
			// StringUtils.thumbUrl, showing head_failed while loading and on error; a blank URL
			// shows head_failed directly.
			if (StringUtils.isNotBlank(headPath)) {
				Picasso.with(getActivity()).load(StringUtils.thumbUrl(headPath)).resize(125, 125).centerCrop().placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(holder.work_stu_head);
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.head_failed);
				holder.work_stu_head.setImageDrawable(drawable);
			}
			holder.work_stu_name.setText(homework.getName());//学生姓名
			holder.stu_work_content.setText(homework.getCourseName());//课程名称
			String work_time = getResources().getString(R.string.work_start_end_time);
			// Rows from the same-day request carry a startTime, so the label shows "HH:mm - HH:mm"
			// from start and end times in the red color resource.
			if (homework.getStartTime()>0) {
				String startTime = DateUtil.formatTimeToDateString(
						homework.getStartTime(),
						"HH:mm");
				String endTime = DateUtil.formatTimeToDateString(
						homework.getEndTime(),
						"HH:mm");
				String show_work_time = String.format(work_time, startTime+" - ", endTime);
				holder.work_start_end_time.setText(show_work_time);
				holder.work_start_end_time.setTextColor(getResources().getColor(R.color.red));
			}
			// Rows from the unset request carry workDate in yyyy-MM-dd form; split("-") gives
			// three parts, and parts 1 and 2 give the "MM-dd" label, which replaces any time label
			// set above.
			if (StringUtils.isNotBlank(homework.getWorkDate())) {
				String[] dates = homework.getWorkDate().split("-");
				String show_work_time = String.format(work_time, dates[1] + "-" + dates[2], "");
				holder.work_start_end_time.setText(show_work_time);
				holder.work_start_end_time.setTextColor(Color.parseColor("#dd4250"));
			}
			int homeworkId = homework.getHomeworkId();
			if (homework.isRegApp()) {
				holder.is_register_phone.setVisibility(View.VISIBLE);
			}else {
				holder.is_register_phone.setVisibility(View.GONE);
			}
			// A homeworkId above 0 marks homework as set and 0 marks none; for other values the
			// icon is not set on this pass.
			if (homeworkId>0) {//布置了作业时候
				holder.work_ident_img.setImageDrawable(getResources().getDrawable(R.drawable.yes_work));
			}else if (homeworkId==0){//没有布置作业的时候
				holder.work_ident_img.setImageDrawable(getResources().getDrawable(R.drawable.no_work));
			}
			return convertView;
		}
	}
	
	class ViewHolder {
		RoundImageView work_stu_head;//头像
		TextView work_stu_name,stu_work_content,work_start_end_time;
		ImageView work_ident_img,is_register_phone;
	}
	
	/**
	 * Renders teaWorkList for the second tab; its nested ViewHolder hides the outer ViewHolder
	 * class inside this adapter.
	 */
	class LastHomeworkAdapter extends BaseAdapter{
		
		private List<TeacherHomework> thList;
		private LayoutInflater inflater;
		
		public LastHomeworkAdapter(List<TeacherHomework> thList){
			this.thList = thList;
			// The inflater is fetched once when the adapter is built, so it needs the fragment to
			// be attached to an activity at that point.
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return thList.size();
		}

		@Override
		public Object getItem(int position) {
			return thList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView ==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fragment_work_tlh_item, null);
				holder.fragment_work_ismessage = (ImageView) convertView
						.findViewById(R.id.fragment_work_ismessage);
				holder.fragment_work_linear = (LinearLayout) convertView
						.findViewById(R.id.fragment_work_linear);
				holder.fragment_work_day = (TextView) convertView
						.findViewById(R.id.fragment_work_day);
				holder.fragment_work_month = (TextView) convertView
						.findViewById(R.id.fragment_work_month);
				holder.fragment_work_week = (TextView) convertView
						.findViewById(R.id.fragment_work_week);
				holder.fragment_work_stuname = (TextView) convertView
						.findViewById(R.id.fragment_work_stuname);
				holder.fragment_work_course = (TextView) convertView
						.findViewById(R.id.fragment_work_course);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			TeacherHomework th = thList.get(position);
			int flag = th.getMessageFlag();
			// Entries with messageFlag 2 or 3 show the message icon on a blue date block; every
			// other flag hides the icon and uses grey.
			if (flag==2 || flag==3) {
                holder.fragment_work_ismessage.setVisibility(View.VISIBLE);
                holder.fragment_work_linear.setBackgroundColor(Color.parseColor("#39CEE0"));
			}else {
                holder.fragment_work_ismessage.setVisibility(View.GONE);
                holder.fragment_work_linear.setBackgroundColor(Color.parseColor("#B4B4B4"));
			}
			String date = th.getDate();
			// The weekday is computed from the whole date string, while day and month are taken as
			// parts 2 and 1 of its "-" split.
			String week = DateUtil.getWeekNameCN(DateUtil.parseSqlDate(date));
			if (StringUtils.isNotBlank(date)) {
				String dates[] = date.split("-");
				holder.fragment_work_day.setText("" + dates[2]);
				holder.fragment_work_month.setText("" + dates[1]);
				holder.fragment_work_week.setText("" +week);
			}else {
				holder.fragment_work_day.setText("");
				holder.fragment_work_month.setText("");
				holder.fragment_work_week.setText("");
			}
			String stuName = th.getStudentName();
			if (StringUtils.isNotBlank(stuName)) {
				holder.fragment_work_stuname.setText("" + stuName);
			}else {
				// Blank student or course names fall back to fixed placeholder labels meaning
				// student name and course name.
				holder.fragment_work_stuname.setText("学生姓名");
			}
			String course = th.getCourseName();
			if (StringUtils.isNotBlank(course)) {
				holder.fragment_work_course.setText("" + course);
			}else {
				holder.fragment_work_course.setText("课程名称");
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView fragment_work_day,fragment_work_month,fragment_work_week;//日期
			TextView fragment_work_stuname,fragment_work_course;//课程，学生姓名
			LinearLayout fragment_work_linear;
			ImageView fragment_work_ismessage;
		}
	}
	
	class WorkListItemListener implements OnItemClickListener {

		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			
			// work_list is a plain ListView without header rows, so position indexes workList
			// directly.
			HomeworkComp work = workList.get(position);
			if (work.isRegApp()) {
				// The shared sendHomeworks collection is emptied before NewWorkEditAct opens, so
				// each edit starts without earlier selections.
				YzConstant.sendHomeworks.clear();
				Intent intent = new Intent(getActivity(), NewWorkEditAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("work", work);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Utils.toast(getActivity(), "该学生还未注册手机");
			}
		}
	}
	
	class LastHomeworkItemListener implements OnItemClickListener{

		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			
			// The pull-to-refresh ListView counts its own header row as position 0, so position 1
			// is the first entry of teaWorkList.
			TeacherHomework teacherwork = teaWorkList.get(position - 1);
			Intent intent;
			// Clicking an entry always resets isTeacherMessage, and flag 2 or 3 also sets
			// isNewMessage before opening the message screen.
			Editor editor = sp.edit();
			editor.putBoolean("isTeacherMessage", false);
			if (teacherwork.getMessageFlag() == 2 || teacherwork.getMessageFlag() == 3) {
				editor.putBoolean("isNewMessage", true);
				intent = new Intent(getActivity(), NewTeacherMessageActivity.class);
			}else {
				intent = new Intent(getActivity(), TeacherLastHomeworkActivity.class);
			}
			// One commit stores both flags before the next activity starts, so it can read them at
			// once.
			editor.commit();
			Bundle bundle = new Bundle();
			bundle.putSerializable("teacherwork", teacherwork);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		
		// The two title views act as tabs; the first saves isTeacherMessage false so the next
		// resume stays on the student list.
		switch (v.getId()) {
		case R.id.title_work_1:
			Editor edit = sp.edit();
			edit.putBoolean("isTeacherMessage", false);
			edit.commit();
			title_work_1.setTextColor(Color.parseColor("#63cbda"));
			title_work_1.setBackgroundColor(Color.parseColor("#ffffff"));
			title_work_2.setTextColor(Color.parseColor("#ffffff"));
			title_work_2.setBackgroundColor(Color.parseColor("#00000000"));
			work_list.setVisibility(View.VISIBLE);
			work_his_list.setVisibility(View.GONE);
			break;
		case R.id.title_work_2:
			setTitleUI();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Highlights the second tab and shows the last-homework list; onResume calls it when
	 * isTeacherMessage is set, and the second title view calls it on a click.
	 */
	private void setTitleUI(){
		title_work_2.setTextColor(Color.parseColor("#63cbda"));
		title_work_2.setBackgroundColor(Color.parseColor("#ffffff"));
		title_work_1.setTextColor(Color.parseColor("#ffffff"));
		title_work_1.setBackgroundColor(Color.parseColor("#00000000"));
		work_list.setVisibility(View.GONE);
		work_his_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Forwards the visibility hint to the GrowingIO agent, after the framework has stored it.
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

}
