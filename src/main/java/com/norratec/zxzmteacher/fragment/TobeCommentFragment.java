/*
 * Shows a teacher a paged list of homework fetched from a server for a date range, which starts as
 * the last thirty days. onCreateView builds the views, then initData loads the first page through
 * getNetData, which creates the shared request map. Pull-down, pull-up, calendar range picks and
 * onResume all reuse or replace that map, and each calls initTask first so every request runs on a
 * new task object. The task callback parses the JSON reply into homeWorkList and signals the
 * handler, which refreshes the adapter, ends the refresh state and toggles the empty view. Tapping
 * a row opens one of two edit screens and clears the "isSendWork" flag that onResume checks.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.NewHomeworkEditAct;
import com.norratec.zxzmteacher.activity.NewHomeworkEditMuchAct;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.CalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待批阅作业列表
 */
@Instrumented
public class TobeCommentFragment extends Fragment implements View.OnClickListener {
	private SharedPreferences sp;
	private String userUuid;
	private ProgressDialog dialog;
	private NetAsynTask asynTask;
	private TobeCommentAdapter tobeCommentAdapter;
	private FragmentActivity activity;
	/**
	 * Shared by the adapter and the task callback: cleared before a fresh query, appended to by
	 * each page of results.
	 */
	private List<HomeworkComp> homeWorkList = new ArrayList<HomeworkComp>();
	private TextView tv_timeSelected;
	private RelativeLayout rl_Comment, rl_seletDate;
	private LinearLayout ll_DateBox;
	private CalendarView view_CalendarView;
	private ImageView iv_arrowDown, iv_arrowLeftPop, iv_arrowRightPop;
	private TextView tv_Date;
	private PullToRefreshListView pl_recentComment;
	/**
	 * Page size, sent as index_count and added to begin on each pull-up.
	 */
	private static final int COUNT = 10;
	/**
	 * Offset of the last requested page; for example, after two pull-ups from a fresh load it is
	 * 20.
	 */
	private int begin = 0;
	private String startTime, endTime;
	/**
	 * Set by a calendar range pick, then read and cleared by the handler once that query's results
	 * arrive.
	 */
	private boolean isSelected;
	/**
	 * Request parameters, created only by getNetData; other paths change only index_begin, so the
	 * chosen date range carries over to later page loads.
	 */
	private Map<String, Object> map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_tobecomment, null);
		initView(view);
		initData();
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		// When the "isSendWork" flag in userInfo is true, the list reloads from offset 0 with the
		// current date range. map is already set here because initData calls getNetData during
		// onCreateView.
		boolean isSend = sp.getBoolean("isSendWork", false);
		if (isSend) {
			homeWorkList.clear();
			tobeCommentAdapter.notifyDataSetChanged();
			map.put("index_begin", 0);
			initTask();
			asynTask.execute(map);
			begin = 0;
		}
		super.onResume();
	}

	private void initView(View view) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getResources().getString(R.string.please_wait));
		dialog.setCanceledOnTouchOutside(false);
		tv_timeSelected = (TextView) view.findViewById(R.id.tv_timeSelected);
		pl_recentComment = (PullToRefreshListView) view.findViewById(R.id.pl_recentComment);
		rl_Comment = (RelativeLayout) view.findViewById(R.id.rl_Comment);
		rl_seletDate = (RelativeLayout) view.findViewById(R.id.rl_seletDate);
		ll_DateBox = (LinearLayout) view.findViewById(R.id.ll_DateBox);
		iv_arrowLeftPop = (ImageView) view.findViewById(R.id.iv_arrowLeft);
		iv_arrowRightPop = (ImageView) view.findViewById(R.id.iv_arrowRight);
		iv_arrowDown = (ImageView) view.findViewById(R.id.iv_arrowDown);
		tv_Date = (TextView) view.findViewById(R.id.tv_Date);
		view_CalendarView = (CalendarView) view.findViewById(R.id.view_CalendarView);
	}

	private void initData() {
		// Resets "isSendWork" to false so the first onResume doesn't start a second load on top of
		// the one getNetData starts below.
		sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSendWork", false);
		editor.commit();
		long nowTime = System.currentTimeMillis();
		startTime = DateUtil.formatThirtyDaysBefore(nowTime);
		endTime = DateUtil.formatDate(nowTime);
		// Indices 0 to 2 are read, so both date strings must split into at least three
		// dash-separated parts for the slash-joined label.
		String[] start = startTime.split("-");
		String[] end = endTime.split("-");
		tv_timeSelected.setText(start[0] + "/" + start[1] + "/" + start[2] + " - " + end[0] + "/"
				+ end[1] + "/" + end[2]);
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "arial.ttf");
		tv_timeSelected.setTypeface(face);
		tv_Date.setText(DateUtil.formatDateLongSec(DateUtil.df7, System.currentTimeMillis()));
		getNetData(startTime, endTime);
	}

	private void initEvent() {
		// BOTH enables pull-down (reload from the start) and pull-up (next page).
		pl_recentComment.setMode(PullToRefreshBase.Mode.BOTH);
		// Range mode is required: the calendar listener below only acts when isSelectMore is true.
		view_CalendarView.setSelectMore(true);
		rl_seletDate.setOnClickListener(this);
		iv_arrowRightPop.setOnClickListener(this);
		iv_arrowLeftPop.setOnClickListener(this);
		tobeCommentAdapter = new TobeCommentAdapter();
		pl_recentComment.setAdapter(tobeCommentAdapter);
		// listview 下拉刷新事件
		pl_recentComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The list is cleared and the adapter notified before the request, so stale rows
				// vanish at once and the reply fills an empty list from offset 0.
				homeWorkList.clear();
				tobeCommentAdapter.notifyDataSetChanged();
				map.put("index_begin", 0);
				initTask();
				asynTask.execute(map);
				begin = 0;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新的时间
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Advances the offset by one page, for example from 10 to 20, then sends it as
				// index_begin; the rest of map, including the date range, stays as it is.
				begin += COUNT;
				map.remove("index_begin");
				map.put("index_begin", begin);
				initTask();
				asynTask.execute(map);
			}
		});
		view_CalendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// A range pick goes through getNetData, which replaces map, so later pull-ups page
				// within the new range.
				if (view_CalendarView.isSelectMore()) {
					String[] start = DateUtil.getFormatDate(selectedStartDate);
					String[] end = DateUtil.getFormatDate(selectedEndDate);
					tv_timeSelected.setText(start[0] + "/" + start[1] + "/" + start[2] + "-"
							+ end[0] + "/" + end[1] + "/" + end[2]);
					homeWorkList.clear();
					tobeCommentAdapter.notifyDataSetChanged();
					getNetData(DateUtil.df.format(selectedStartDate),
							DateUtil.df.format(selectedEndDate));
					isSelected = true;
				}
			}
		});
		pl_recentComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The refresh list counts one leading header row, so the data index is position -
				// 1, and a tap on position 0 is ignored.
				if (position - 1 >= 0) {
					HomeworkComp homeworkComp = homeWorkList.get(position - 1);
					boundForNewPage(homeworkComp);
				}
			}
		});
	}

	public void boundForNewPage(HomeworkComp homeworkComp) {
		// Clears "isSendWork" before leaving.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSendWork", false);
		editor.commit();
		Intent intent;
		// Multi items open NewHomeworkEditMuchAct, the others open NewHomeworkEditAct. Both
		// receive the item, which putSerializable requires to be Serializable, and "tobecomment"
		// set to -1.
		if (homeworkComp.isMulti()) {
			intent = new Intent(activity, NewHomeworkEditMuchAct.class);
		} else {
			intent = new Intent(activity, NewHomeworkEditAct.class);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("homeworkcomp", homeworkComp);
		bundle.putInt("tobecomment", -1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 获取后台数据
	private void getNetData(String startTime, String endTime) {
		// Builds a new parameter map for the given range, starting at offset 0 with a page of
		// COUNT items, and resets begin to match.
		map = new HashMap<String, Object>();
		map.put("userUuid", userUuid);
		map.put("clientType", "2");
		map.put("date_begin", startTime);
		map.put("date_end", endTime);
		map.put("index_begin", 0);
		map.put("index_count", COUNT);
		initTask();
		asynTask.execute(map);
		begin = 0;
	}

	private void initTask() {

		// The callback shows the dialog before the request. A blank reply toasts an error and ends
		// the refresh. Code 1 appends the parsed items and signals the handler. Any other code
		// toasts that code and ends the refresh. Parse failures print a stack trace, and the
		// finally block dismisses the dialog on every non-blank reply.
		asynTask = new NetAsynTask("teacherdata_ident",
				"https://teacher-api.example:8902/AppSvr/TeacherUnsetHomeworks/", new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						VdsAgent.showDialog(dialog);
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(activity, activity.getResources().getString(R.string.server_error1));
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							pl_recentComment.onRefreshComplete();
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {
									JSONArray dataArray = dataJson.getJSONArray("homeworks");
									// Each getString, getInt, getLong or getBoolean throws
									// JSONException on a missing or mistyped key, which lands in
									// the catch below.
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject workData = dataArray.getJSONObject(i);
										String uuid = workData.getString("uuid");
										String name = workData.getString("name");
										String iconURL = workData.getString("iconURL");
										int orgId = workData.getInt("orgId");
										String orgName = workData.getString("orgName");
										int courseId = workData.getInt("courseId");
										String courseName = workData.getString("courseName");
										long startTime = workData.getLong("startTime");
										long endTime = workData.getLong("endTime");
										boolean regApp = workData.getBoolean("regApp");
										boolean isLive = workData.getBoolean("isLive");
										int homeworkId = workData.getInt("homeworkId");
										boolean multi = workData.getBoolean("multi");
										int students = workData.getInt("students");
										String scheduleUuid = workData.getString("scheduleUuid");
										HomeworkComp hw = new HomeworkComp();
										hw.setUuid(uuid);
										hw.setName(name);
										hw.setIconURL(iconURL);
										hw.setOrgId(orgId);
										hw.setOrgName(orgName);
										hw.setCourseId(courseId);
										hw.setCourseName(courseName);
										hw.setStartTime(startTime);
										hw.setEndTime(endTime);
										// workDate is derived from startTime, and the adapter
										// compares these strings to group rows under date headers.
										hw.setWorkDate(DateUtil.formatDateLong(startTime));
										hw.setRegApp(regApp);
										hw.setLive(isLive);
										hw.setHomeworkId(homeworkId);
										hw.setMulti(multi);
										hw.setStudents(students);
										hw.setScheduleUuid(scheduleUuid);
										homeWorkList.add(hw);
									}
									// The handler ignores the message's what value; any message
									// triggers a refresh of the list.
									handler.sendEmptyMessage(0);
								} else {
									Utils.toast(activity, code);
									pl_recentComment.onRefreshComplete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					}
				});
	}

	/**
	 * Created when the fragment is constructed, so it runs messages on that thread's Looper, where
	 * adapter and view updates are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tobeCommentAdapter.notifyDataSetChanged();
			pl_recentComment.onRefreshComplete();
			// isSelected is set only by a calendar range pick, so the date box closes a second after
			// that query's results arrive, not after a plain refresh.
			if (isSelected) {
				postDelayed(new Runnable() {
					public void run() {
						// 日期选择框消失
						ll_DateBox.setVisibility(View.GONE);
						iv_arrowDown.setImageResource(R.drawable.arrowdown);
					}
				}, 1000);
				isSelected = false;
			}
			// The empty-state view shows only when no items are loaded, for example after a range
			// with no results.
			rl_Comment.setVisibility(homeWorkList.size() > 0 ? View.GONE : View.VISIBLE);
		};
	};

	private boolean isShow = true;

	/**
	 * 监听控件的点击事件
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.rl_seletDate:
			// isShow true means the date box is closed, so this tap opens it and flips the arrow
			// up; the next tap closes it.
			if (isShow) {
				ll_DateBox.setVisibility(View.VISIBLE);
				iv_arrowDown.setImageResource(R.drawable.arrowup);
				isShow = false;
			} else {
				ll_DateBox.setVisibility(View.GONE);
				iv_arrowDown.setImageResource(R.drawable.arrowdown);
				isShow = true;
			}
			break;
		case R.id.iv_arrowLeft:
			// The calendar returns a dash-separated string; its first two parts are shown in the
			// header joined by a slash.
			String date = view_CalendarView.clickLeftMonth();
			String[] time = date.split("-");
			tv_Date.setText(time[0] + "/" + time[1]);
			break;
		case R.id.iv_arrowRight:
			date = view_CalendarView.clickRightMonth();
			time = date.split("-");
			tv_Date.setText(time[0] + "/" + time[1]);
			break;

		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	/**
	 * 自定义的adapter
	 */
	class TobeCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return homeWorkList.size();
		}

		@Override
		public Object getItem(int position) {
			return homeWorkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when no recycled view is offered; its child views
			// are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.tobecomment_listitem, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
				holder.rl_timeShow = (RelativeLayout) convertView.findViewById(R.id.rl_timeShow);
				holder.rl_nomal = (RelativeLayout) convertView.findViewById(R.id.rl_nomal);
				holder.view_timeTop = convertView.findViewById(R.id.view_timeTop);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.isLive_statusTv = (TextView) convertView.findViewById(R.id.isLive_statusTv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HomeworkComp hwc = homeWorkList.get(position);
			String time = hwc.getWorkDate();
			// Row 0 always shows the date header. Later rows show it only when their workDate
			// differs from the previous row's, so dates A, A, B get headers at rows 0 and 2.
			if (position == 0) {
				holder.view_timeTop.setVisibility(View.INVISIBLE);
				holder.rl_timeShow.setVisibility(View.VISIBLE);
				holder.rl_nomal.setVisibility(View.GONE);
				holder.tv_time.setText(time);
			}
			holder.tv_time.setText(time);
			if (position > 0) {
				String last = homeWorkList.get(position - 1).getWorkDate();
				if (time.equals(last)) {
					holder.rl_timeShow.setVisibility(View.GONE);
					holder.rl_nomal.setVisibility(View.VISIBLE);
				} else {
					holder.rl_timeShow.setVisibility(View.VISIBLE);
					holder.rl_nomal.setVisibility(View.GONE);
					holder.tv_time.setText(time);
				}
			}
			// The live label shows only for items whose isLive flag is set; it is set or hidden on
			// every bind because rows are recycled.
			if (hwc.isLive()) {
				holder.isLive_statusTv.setVisibility(View.VISIBLE);
			} else {
				holder.isLive_statusTv.setVisibility(View.GONE);
			}
			// If the first field of the two formatted dates matches, the time uses df10; otherwise
			// it uses df11.
			String[] nowTime = DateUtil.getFormatDate(new Date(System.currentTimeMillis()));
			// startTime is multiplied by 1000 before building a Date, so it is held in seconds.
			String[] hwTime = DateUtil.getFormatDate(new Date(hwc.getStartTime() * 1000L));
			// Multi items show the course name and student count. Single items show the homework
			// name and course name.
			if (hwc.isMulti()) {
				holder.tv_name.setText(hwc.getCourseName());
				if (nowTime[0].equals(hwTime[0])) {
					holder.tv_course.setText("学生：" + hwc.getStudents() + "人,　　时间："
							+ DateUtil.formatDateLong(DateUtil.df10, hwc.getStartTime()));
				} else {
					holder.tv_course.setText("学生：" + hwc.getStudents() + "人,　　时间："
							+ DateUtil.formatDateLong(DateUtil.df11, hwc.getStartTime()));
				}
			} else {
				holder.tv_name.setText(hwc.getName());
				if (nowTime[0].equals(hwTime[0])) {
					holder.tv_course.setText("课程：" + hwc.getCourseName() + ",　　时间："
							+ DateUtil.formatDateLong(DateUtil.df10, hwc.getStartTime()));
				} else {
					holder.tv_course.setText("课程：" + hwc.getCourseName() + ",　　时间："
							+ DateUtil.formatDateLong(DateUtil.df11, hwc.getStartTime()));
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tv_name;
		public TextView tv_course;
		public RelativeLayout rl_timeShow;
		public RelativeLayout rl_nomal;
		public View view_timeTop;
		public TextView tv_time;
		public TextView isLive_statusTv;
	}
}
