/*
 * Lists a teacher's latest homework records in a pull-to-refresh list, ten per page.
 * findHisWorkData and the two refresh callbacks each build a request with an offset, and
 * initHisWorkTask creates the network task. That task's afterTask parses the reply into
 * teaWorkList, and the handler then redraws the adapter and ends the refresh animation. The
 * adapter holds the same list object as teaWorkList, so clearing or appending to that list changes
 * what is shown. A boolean "isNewMessage" in the "userInfo" preferences is set when a row is
 * opened and checked in onResume, so coming back from the detail screen reloads the list from the
 * first page.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.TeacherHomework;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 老师作业（最新作业+历史作业）
 */
public class WorkMessageActivity extends BaseActivity {

	private Button backButton;

	private TextView titleText;

	private PullToRefreshListView work_his_list;

	/**
	 * These request parameters are shared by the refresh callbacks. Only "index_begin" changes
	 * between page requests.
	 */
	private Map<String, Object> hisWorkMap;

	/**
	 * Offset of the last page requested: 0 after a load or a pull-down, then 10, 20 and so on, as
	 * each pull-up adds COUNT.
	 */
	private int begin = 0;

	private static final int COUNT = 10;

	private NetAsynTask asynTask;

	private String userUuid = "";

	private List<TeacherHomework> teaWorkList;

	private LastHomeworkAdapter lastAdapter;

	/**
	 * Every path through afterTask sends message 0 here, so the list is redrawn and the refresh
	 * indicator stops whether the reply succeeded, failed or was blank. The Handler is built when
	 * the activity is constructed, so it runs on that thread's looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			lastAdapter.notifyDataSetChanged();
			work_his_list.onRefreshComplete();
		};

	};

	/**
	 * Copy of the preference flag that a row click sets. It is only read in onResume.
	 */
	private boolean isNewMessage = false;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_message);
		findViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// findViews has already reset the flag to false during onCreate, so the first onResume
		// does not load a second time. After a row was opened the flag is true, and the list is
		// cleared and fetched again from offset 0.
		isNewMessage = sp.getBoolean("isNewMessage", false);
		if (isNewMessage) {
			teaWorkList.clear();
			lastAdapter.notifyDataSetChanged();
			findHisWorkData();
		}
	}

	private void findViews() {
		// The preferences are opened first because userUuid must be known before findHisWorkData
		// builds its request.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		SharedPreferences.Editor editor = sp.edit();
		// Clearing the flag here keeps onResume from repeating the initial load.
		editor.putBoolean("isNewMessage", false);
		editor.commit();
		teaWorkList = new ArrayList<TeacherHomework>();
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		work_his_list = (PullToRefreshListView) findViewById(R.id.work_his_list);
		titleText.setText(R.string.main_text3);
		backButton.setVisibility(View.VISIBLE);
		findHisWorkData();
		lastAdapter = new LastHomeworkAdapter(teaWorkList);
		work_his_list.setAdapter(lastAdapter);
		// Mode BOTH enables both callbacks below: pulling down reloads the first page and pulling
		// up fetches the next one.
		work_his_list.setMode(PullToRefreshBase.Mode.BOTH);
		work_his_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新时间
						String label = DateUtils.formatDateTime(
								YzApplication.getApplication(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Rows are cleared and the adapter is notified before the request, so
						// stale rows disappear at once. begin returns to 0, so the next pull-up
						// asks for offset 10.
						teaWorkList.clear();
						lastAdapter.notifyDataSetChanged();
						hisWorkMap.put("index_begin", 0);
						initHisWorkTask();
						asynTask.execute(hisWorkMap);
						begin = 0;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新时间
						String label = DateUtils.formatDateTime(
								YzApplication.getApplication(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 上拉加载下一页
						// 开启线程,更新数据
						begin = begin + COUNT;
						hisWorkMap.remove("index_begin");
						hisWorkMap.put("index_begin", begin);
						initHisWorkTask();
						asynTask.execute(hisWorkMap);
					}
				});
	}

	/**
	 * Opens the detail screen for a tapped row and sets the preference flag so this list reloads
	 * when the user comes back.
	 */
	class LastHomeworkItemListener implements AdapterView.OnItemClickListener {
		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			// The refresh list counts its header row as position 0, so position 1 maps to index 0
			// of teaWorkList.
			TeacherHomework teacherwork = teaWorkList.get(position - 1);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isNewMessage", true);
			Intent intent = new Intent(WorkMessageActivity.this,
					NewTeacherMessageActivity.class);
			// commit writes synchronously, so the flag is stored before the next screen starts and
			// before this one resumes.
			editor.commit();
			Bundle bundle = new Bundle();
			// The detail screen receives the record's homeworkId and studentUuid as extras.
			bundle.putInt("homeworkId", teacherwork.getHomeworkId());
			bundle.putString("studentUuid", teacherwork.getStudentUuid());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void setListener() {
		work_his_list.setOnItemClickListener(new LastHomeworkItemListener());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				exitActivity();
			}
		});
	}

	// 退出当前Activity
	private void exitActivity() {
		// Both the back button and the hardware back key come through here, so leaving by either
		// route stores the flag as false.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isNewMessage", false);
		editor.commit();
		this.finishActivity();
	}

	/**
	 * Called from findViews on creation and from onResume when a reload is pending. Each call
	 * replaces hisWorkMap, and the refresh callbacks then reuse this newest map.
	 */
	private void findHisWorkData() {
		// Builds a fresh request map that always starts at offset 0, and resets begin to match.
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
	 * Each request gets a new NetAsynTask built here and stored in asynTask, and the caller then
	 * executes it. beforeTask shows the loading dialog and afterTask hides it.
	 */
	private void initHisWorkTask() {
		asynTask = new NetAsynTask("teacher_last_homework_ident",
				"https://app.server.example:8902/AppSvr/TeacherLastHomeworks/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String jsonData) {
						// An empty or blank response leaves the list unchanged, closes the dialog
						// and ends the refresh.
						if (StringUtils.isBlank(jsonData)) {
							dismissDialog();
							handler.sendEmptyMessage(0);
							return;
						}
						try {
							// Only code 1 counts as success. Any other code is passed to
							// Utils.toast and the rows stay as they are. A missing field in any
							// homework object throws, and the catch drops the whole page because
							// addAll is never reached.
							JSONObject dataJson = new JSONObject(jsonData);
							int code = dataJson.getInt("code");
							if (code == 1) {
								List<TeacherHomework> homeworkList = new ArrayList<TeacherHomework>();
								JSONArray dataArray = dataJson
										.getJSONArray("homeworks");
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject hisWJson = dataArray
											.getJSONObject(i);
									int homeworkId = hisWJson
											.getInt("homeworkId");
									String studentUuid = hisWJson
											.getString("studentUuid");
									String studentName = hisWJson
											.getString("studentName");
									String courseName = hisWJson
											.getString("courseName");
									int orgId = hisWJson.getInt("orgId");
									int messageFlag = hisWJson
											.getInt("messageFlag");
									String date = hisWJson.getString("date");

									TeacherHomework th = new TeacherHomework();
									th.setHomeworkId(homeworkId);
									th.setStudentUuid(studentUuid);
									th.setStudentName(studentName);
									th.setCourseName(courseName);
									th.setOrgId(orgId);
									th.setMessageFlag(messageFlag);
									th.setDate(date);
									// Records with messageFlag 2 or 3 are inserted at the head of
									// this page and all others are appended, so flagged rows come
									// first in reverse order of arrival. Example: flags 1, 2, 3 in
									// the reply become rows ordered 3, 2, 1. The reordering
									// applies within one page only, because each page is appended
									// after the earlier ones.
									if (messageFlag==2||messageFlag==3) {
										homeworkList.add(0, th);
									}else {
										homeworkList.add(th);
									}
								}
								if (homeworkList.size() == 0) {
								}
								teaWorkList.addAll(homeworkList);
								handler.sendEmptyMessage(0);
							} else {
								Utils.toast(WorkMessageActivity.this, code);
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							// Parse errors are logged and end the refresh. The finally block still
							// closes the dialog on every path.
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						} finally {
							dismissDialog();
						}
					}
				});
	}

	/**
	 * Adapter over the shared list that recycles row views through ViewHolder tags. getItemId
	 * returns the position itself.
	 */
	class LastHomeworkAdapter extends BaseAdapter {

		private List<TeacherHomework> thList;
		private LayoutInflater inflater;

		public LastHomeworkAdapter(List<TeacherHomework> thList) {
			this.thList = thList;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// A row view is inflated and its children cached in a ViewHolder only when no recycled
			// view is given. A recycled view reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_work_tlh_item, null);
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TeacherHomework th = thList.get(position);

			int flag = th.getMessageFlag();
			// Flags 2 and 3 are the same ones afterTask moves to the top. Such rows show the
			// message icon and one background colour, and all other rows hide the icon and use the
			// other colour. Both branches set both properties, so a recycled view never keeps the
			// previous row's state.
			if (flag==2||flag==3) {
				holder.fragment_work_ismessage.setVisibility(View.VISIBLE);
				holder.fragment_work_linear.setBackgroundColor(Color.parseColor("#39CEE0"));
			}else {
				holder.fragment_work_ismessage.setVisibility(View.GONE);
				holder.fragment_work_linear.setBackgroundColor(Color.parseColor("#B4B4B4"));
			}
			String date = th.getDate();
			String week = DateUtil.getWeekNameCN(DateUtil.parseSqlDate(date));
			// The date is split on "-", and parts 2 and 1 become the day and the month: for
			// example, "a-b-c" shows day "c" and month "b". The weekday comes from DateUtil. A
			// blank date empties all three fields.
			if (StringUtils.isNotBlank(date)) {
				String[] dates = date.split("-");
				holder.fragment_work_day.setText("" + dates[2]);
				holder.fragment_work_month.setText("" + dates[1]);
				holder.fragment_work_week.setText("" + week);
			} else {
				holder.fragment_work_day.setText("");
				holder.fragment_work_month.setText("");
				holder.fragment_work_week.setText("");
			}

			String stuName = th.getStudentName();
			// Blank student or course names fall back to fixed placeholder labels.
			if (StringUtils.isNotBlank(stuName)) {
				holder.fragment_work_stuname.setText("" + stuName);
			} else {
				holder.fragment_work_stuname.setText("学生姓名");
			}

			String course = th.getCourseName();
			if (StringUtils.isNotBlank(course)) {
				holder.fragment_work_course.setText("" + course);
			} else {
				holder.fragment_work_course.setText("课程名称");
			}
			return convertView;
		}

		class ViewHolder {

			private ImageView fragment_work_ismessage;
			private LinearLayout fragment_work_linear;
			private TextView fragment_work_day;
			private TextView fragment_work_month;
			private TextView fragment_work_week;
			private TextView fragment_work_stuname;
			private TextView fragment_work_course;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first clears the flag and finishes through exitActivity, then still passes
		// the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
