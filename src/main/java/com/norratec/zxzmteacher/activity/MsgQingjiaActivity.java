/*
 * Loads pages of course-change notices for the stored user from a remote endpoint and lists each
 * one with its original and rescheduled times. findViews reads the user id, records the visit time
 * and starts the first MsgQingjiaTask. The pull-to-refresh listener either clears the list and
 * reloads page 1 or moves begin to the next page. Each task fetches off the main thread and parses
 * the JSON into beans. It appends them to qjList, which the adapter holds by reference, and posts
 * handler messages to redraw or to show the empty layout. begin is stepped back when a request
 * fails or runs past the reported page count.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.QingJiaTXBean;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetTool;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzApplication;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 消息-请假
 */
public class MsgQingjiaActivity extends BaseActivity {
	private RelativeLayout empty_data_layout;
	private TextView titleText;
	private Button backButton;
	private PullToRefreshListView qingjia_list;// 适配列表
	private QingjiaTXAdapter adapter;

	/**
	 * Page size sent as the third request parameter.
	 */
	private static final int COUNT = 6;
	private String userUuid = null;
	/**
	 * 1-based page to request next: pull-down resets it to 1, pull-up increments it, and
	 * onPostExecute may step it back.
	 */
	private int begin = 1;
	/**
	 * Page count from the last parsed response; a value of 0 switches to the empty-data layout.
	 */
	private int pages = 1;

	private MsgQingjiaTask task;
	private SharedPreferences sp;
	/**
	 * what 1 redraws the list and ends the pull animation; what 2 swaps the list for the
	 * empty-data layout, and nothing in this class makes the list visible again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				qingjia_list.onRefreshComplete();
				break;
			case 2:
				empty_data_layout.setVisibility(View.VISIBLE);
				qingjia_list.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared by reference with the adapter, so the task's addAll and the pull-down clear change
	 * what the adapter shows.
	 */
	private List<QingJiaTXBean> qjList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_qingjia);

		findViews();
		setListener();
	}

	private void findViews() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user id is stored; it is sent as the first request
		// parameter.
		userUuid = sp.getString("userUuid", "");
		qjList = new ArrayList<QingJiaTXBean>();
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		qingjia_list = (PullToRefreshListView) findViewById(R.id.qingjia_list);
		empty_data_layout = (RelativeLayout) findViewById(R.id.empty_data_layout);

		titleText.setText(R.string.main_text2);
		backButton.setVisibility(View.VISIBLE);

		long currentTime = System.currentTimeMillis();
		// Stores the time of this visit in userInfo; commit writes it synchronously.
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("is_new_course_change_tea", currentTime);
		editor.commit();

		// The fetch starts before the adapter is built, but onPostExecute runs on the main thread,
		// which stays busy until findViews returns, so adapter and qingjia_list are assigned in
		// time.
		initData();
		adapter = new QingjiaTXAdapter(qjList);
		qingjia_list.setAdapter(adapter);
		// 设置上拉下拉
		qingjia_list.setMode(PullToRefreshBase.Mode.BOTH);
		qingjia_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								YzApplication.getApplication(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Clearing and notifying before the request removes stale rows at once;
						// the reloaded page 1 is then appended to the empty list.
						qjList.clear();
						adapter.notifyDataSetChanged();
						begin = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						String label = DateUtils.formatDateTime(
								YzApplication.getApplication(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Requests the next page; a failure or a page beyond the count makes
						// onPostExecute decrement begin, so the next pull asks for the same page
						// again.
						begin++;
						initData();
					}
				});
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
	}

	/**
	 * A new task is built each time because an AsyncTask instance can be executed only once; the
	 * three strings reach doInBackground as params[0..2].
	 */
	private void initData() {
		task = new MsgQingjiaTask();
		task.execute(userUuid, begin + "", COUNT + "");
	}

	class QingjiaTXAdapter extends BaseAdapter {
		private List<QingJiaTXBean> qjlist;
		private LayoutInflater inflater;

		public QingjiaTXAdapter(List<QingJiaTXBean> qjlist) {
			this.qjlist = qjlist;
			inflater = LayoutInflater
					.from(MsgQingjiaActivity.this);
		}

		@Override
		public int getCount() {
			return qjlist.size();
		}

		@Override
		public Object getItem(int position) {
			return qjlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.msg_qingjia_item, null);
				holder.class_create_time = (TextView) convertView
						.findViewById(R.id.class_create_time);
				holder.class_see_img = (ImageView) convertView
						.findViewById(R.id.class_see_img);
				holder.class_name = (TextView) convertView
						.findViewById(R.id.class_name);
				holder.class_tea_name = (TextView) convertView
						.findViewById(R.id.class_tea_name);
				holder.class_begin_date = (TextView) convertView
						.findViewById(R.id.class_begin_date);
				holder.class_begin_week = (TextView) convertView
						.findViewById(R.id.class_begin_week);
				holder.class_begin_time = (TextView) convertView
						.findViewById(R.id.class_begin_time);
				holder.new_class_begin_date = (TextView) convertView
						.findViewById(R.id.new_class_begin_date);
				holder.new_class_begin_week = (TextView) convertView
						.findViewById(R.id.new_class_begin_week);
				holder.new_class_begin_time = (TextView) convertView
						.findViewById(R.id.new_class_begin_time);
				holder.class_stu_img = (RoundImageView) convertView
						.findViewById(R.id.class_stu_img);
				holder.class_stu_name = (TextView) convertView
						.findViewById(R.id.class_stu_name);
				holder.class_org_img = (RoundImageView) convertView
						.findViewById(R.id.class_org_img);
				holder.class_org_name = (TextView) convertView
						.findViewById(R.id.class_org_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the first row shows the marker image; both branches set it because a recycled
			// row keeps its earlier visibility.
			if (position == 0) {
				holder.class_see_img.setVisibility(View.VISIBLE);
			} else {
				holder.class_see_img.setVisibility(View.GONE);
			}
			QingJiaTXBean qjtx = qjlist.get(position);
			// 创建时间
			String text = getResources().getString(R.string.class_create_time);
			// The creation time is formatted two ways and both results fill the class_create_time
			// format string.
			String createTime_1 = DateUtil.friendly_time1(qjtx
					.getCreateTime());
			String createTime_2 = DateUtil.formatTimeToDateString(qjtx
					.getCreateTime());
			String show_createTime = String.format(text, createTime_1,
					createTime_2);
			holder.class_create_time.setText(show_createTime + "");
			// 老师名称
			String nameText = getResources().getString(R.string.qingjia_name);
			String showName = String.format(nameText, qjtx.getTeacherName());
			holder.class_tea_name.setText(showName);
			// 课程名称
			holder.class_name.setText("《" + qjtx.getCourseName() + "》");
			// 课程时间
			// 原始课程时间
			Date date = new Date(qjtx.getOriginalStart());
			// The millisecond value feeds new Date for the weekday and, divided by 1000, the
			// formatter; "MM/dd HH:mm" split on the space gives part 0 the date and part 1 the
			// time. For example, 03/05 09:30 with an end of 10:30 shows 03/05 and 09:30-10:30.
			String startDate = DateUtil.formatTimeToDateString(
					qjtx.getOriginalStart() / 1000, "MM/dd HH:mm");
			String[] startDates = startDate.split(" ");
			String week = DateUtil.getWeekNameCN_1(date);
			holder.class_begin_date.setText(startDates[0] + "");
			holder.class_begin_week.setText(week + "");
			holder.class_begin_time.setText(startDates[1]
					+ "-"
					+ DateUtil.formatTimeToDateString(
							qjtx.getOriginalEnd() / 1000, "HH:mm"));
			// 更改后课程时间
			Date date1 = new Date(qjtx.getNewStart());
			// Same split as the original time, applied to the rescheduled start and end.
			String newStart = DateUtil.formatTimeToDateString(
					qjtx.getNewStart() / 1000, "MM/dd HH:mm");
			String[] newStarts = newStart.split(" ");
			String newWeek = DateUtil.getWeekNameCN_1(date1);
			holder.new_class_begin_date.setText(newStarts[0] + "");
			holder.new_class_begin_week.setText(newWeek);
			holder.new_class_begin_time.setText(newStarts[1]
					+ "-"
					+ DateUtil.formatTimeToDateString(
							qjtx.getNewEnd() / 1000, "HH:mm"));
			// 学生名称
			holder.class_stu_name.setText(qjtx.getStudentName() + "");
			// 机构名称
			holder.class_org_name.setText(qjtx.getOrgName() + "");

			// 加载机构照片
			String orgIcon = qjtx.getOrgIcon();
			// A blank icon URL sets the fallback drawable directly instead of starting a load.
			if (StringUtils.isNotBlank(orgIcon)) {
				Picasso.with(MsgQingjiaActivity.this).load(orgIcon)
						.placeholder(R.drawable.settings_about_small)
						.error(R.drawable.settings_about_small)
						.into(holder.class_org_img);
			} else {
				Drawable dr = getResources().getDrawable(
						R.drawable.settings_about_small);
				holder.class_org_img.setImageDrawable(dr);
			}
			// 加载学生照片
			String stuIcon = qjtx.getStudentIcon();
			if (StringUtils.isNotBlank(stuIcon)) {
				Picasso.with(MsgQingjiaActivity.this).load(stuIcon)
						.placeholder(R.drawable.head_failed)
						.error(R.drawable.head_failed)
						.into(holder.class_stu_img);
			} else {
				Drawable dr = getResources().getDrawable(R.drawable.head_failed);
				holder.class_stu_img.setImageDrawable(dr);
			}

			return convertView;
		}

		/**
		 * Caches the row's view lookups so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView class_create_time;// 请假时间
			ImageView class_see_img;// 是否有新的提醒
			/** 课程名称 */
			TextView class_name;
			/** 老师姓名 */
			TextView class_tea_name;
			/** 上课时间 */
			TextView class_begin_date;// 月+日
			TextView class_begin_week;// 周几
			TextView class_begin_time;// 时间段
			/** 新的上课时间 */
			TextView new_class_begin_date;// 月+日
			TextView new_class_begin_week;// 周几
			TextView new_class_begin_time;// 时间段
			/** 学生姓名、机构名称 */
			RoundImageView class_stu_img;
			TextView class_stu_name;
			RoundImageView class_org_img;
			TextView class_org_name;
		}
	}

	/**
	 * 消息-请假
	 */
	class MsgQingjiaTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Any exception from the request leaves result null, which onPostExecute reports as a
			// server error.
			String result = null;
			try {
				result = NetTool.get1("https://www.school-app.example/appnotify/tMsg/", params[0],
						params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Every branch of onPostExecute dismisses this dialog.
			showDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// On an empty response, the pull animation ends and begin is undone so the next pull
			// retries the same page; page 1 is never decremented.
			if (StringUtils.isBlank(result)) {
				showToast(MsgQingjiaActivity.this, getResources()
						.getString(R.string.server_error1));
				dismissDialog();
				qingjia_list.onRefreshComplete();
				if (begin > 1) {
					begin--;
				}
			} else {
				try {
					JSONObject dataObject = new JSONObject(result);
					// The response must carry an int "pages" and an array "list"; a missing key or
					// wrong type throws into the catch below, which handles it like an empty
					// response.
					pages = dataObject.getInt("pages");
					JSONArray dataArray = dataObject.getJSONArray("list");
					List<QingJiaTXBean> kcbdList = new ArrayList<QingJiaTXBean>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataJson = dataArray.getJSONObject(i);
						int id = dataJson.getInt("id");
						long originalStart = dataJson.getLong("originalStart");
						long originalEnd = dataJson.getLong("originalEnd");
						long newStart = dataJson.getLong("newStart");
						long newEnd = dataJson.getLong("newEnd");
						long createTime = dataJson.getLong("createTime");
						int type = dataJson.getInt("type");
						String studentName = dataJson.getString("studentName");
						String courseName = dataJson.getString("courseName");
						String teacherName = dataJson.getString("teacherName");
						String orgName = dataJson.getString("orgName");
						String orgIcon = dataJson.getString("orgIcon");
						String studentIcon = dataJson.getString("studentIcon");
						QingJiaTXBean qj = new QingJiaTXBean();
						// Records of type 3 are parsed but dropped, so a page can add fewer than
						// COUNT rows, or none.
						if (type != 3) {// 跳过类型为3的消息
							qj.setId(id);
							qj.setOriginalStart(originalStart);
							qj.setOriginalEnd(originalEnd);
							qj.setNewStart(newStart);
							qj.setNewEnd(newEnd);
							qj.setCreateTime(createTime);
							qj.setType(type);
							qj.setStudentName(studentName);
							qj.setCourseName(courseName);
							qj.setTeacherName(teacherName);
							qj.setOrgName(orgName);
							qj.setOrgIcon(orgIcon);
							qj.setStudentIcon(studentIcon);
							kcbdList.add(qj);
						}
					}
					if (kcbdList.size() == 0) {
					}
					// Pulling past the last page steps back; for example, pages 2 and begin 3 give
					// begin 2. The begin > 1 test keeps it at 1 when pages is 0.
					if (begin > pages && begin > 1) {
						begin--;
					}
					// The list is changed here on the main thread, and the posted message 1
					// notifies the adapter afterwards.
					qjList.addAll(kcbdList);
					handler.sendEmptyMessage(1);
					// A page count of 0 replaces the list with the empty-data layout.
					if (pages == 0) {
						handler.sendEmptyMessage(2);
					}
					dismissDialog();
				} catch (Exception e) {
					// Parse failures take the same path as an empty response: toast, stop the
					// refresh and undo begin.
					e.printStackTrace();
					showToast(MsgQingjiaActivity.this, getResources()
							.getString(R.string.server_error1));
					dismissDialog();
					qingjia_list.onRefreshComplete();
					if (begin > 1) {
						begin--;
					}
				}

			}
		}
	}
}
