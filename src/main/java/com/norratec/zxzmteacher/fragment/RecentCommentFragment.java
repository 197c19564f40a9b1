/*
 * Lists homework entries for the user stored in preferences within a date range, defaulting to the
 * last thirty days, in a pull-to-refresh list. onCreateView finds the views, loads the default
 * range and then installs the listeners. getStageNetData builds a request map and starts a network
 * task whose callback parses the JSON homeworks into recentList and posts to handler, which
 * refreshes the adapter and the empty-state view. Pull-down reloads the first page and pull-up
 * asks for the next COUNT items with the same map, while a calendar pick starts a new range.
 * Tapping a row opens one of two editor activities, and onResume reloads when the preference
 * isSendWork is true.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norratec.zxzmteacher.activity.NewHomeworkEditAct;
import com.norratec.zxzmteacher.activity.NewHomeworkEditMuchAct;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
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
 * Fragment holding the list state; it also serves as the click listener for the date header and
 * the two month arrows.
 */
@Instrumented
public class RecentCommentFragment extends Fragment implements
		View.OnClickListener {
	private PullToRefreshListView pl_recentComment;
	private RecentCommentAdapter recentCommentAdapter;
	/**
	 * rl_noRecentcomment is the empty-state view, shown by handler only when recentList is empty
	 * after a load.
	 */
	private RelativeLayout rl_noRecentcomment, rl_seletDate;
	private LinearLayout ll_DateBox;
	private FragmentActivity activity;
	private ImageView iv_arrowLeftPop, iv_arrowRightPop, iv_arrowDown;
	private TextView tv_Date, tv_timeSelected;
	private CalendarView view_CalendarView;
	/**
	 * Backing list of the adapter; pages are appended to it, so every new first-page load clears
	 * it first.
	 */
	private List<HomeworkInfo> recentList = new ArrayList<HomeworkInfo>();
	/**
	 * Request parameters of the current range, built by getStageNetData and reused by both refresh
	 * directions, which only change index_begin.
	 */
	private Map<String, Object> map;
	/**
	 * Offset of the last requested page: 0 after a first-page load, then 10, 20 and so on after
	 * each pull-up.
	 */
	private int begin = 0;
	private static final int COUNT = 10;
	private NetAsynTask asynTask;
	private ProgressDialog dialog;
	/**
	 * True while the date box is collapsed; onClick flips it on each header tap.
	 */
	private boolean isShow = true;
	/**
	 * Set by a calendar pick so that handler collapses the date box once that range has loaded.
	 */
	private boolean isSelected;
	private SharedPreferences sp;
	private String userUuid;
	private String startTime,endTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView must find the views before initData writes the date labels, and
		// initEvent creates the adapter and listeners that the loaded data and the refresh
		// gestures rely on.
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_recentcomment, null);
		initView(view);
		initData();
		initEvent();
		return view;
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	class ViewHolder {
		public ImageView my_img, iv_words, iv_stars, iv_read, iv_voice,
				iv_picture,iv_videos,chat_courseIv;
		public TextView tv_nameCourse, tv_words, tv_timeStart, tv_starNum;
		public RatingBar rb_comment;
		public RelativeLayout rl_stars;
		public FrameLayout fl_start;
	}

	@Override
	public void onResume() {
		// Reports the resume to the analytics agent before the normal lifecycle call.
		VdsAgent.onFragmentResume(this);
		super.onResume();
		// boundForNewPage sets this flag to false before opening an editor, so the reload below
		// happens on return only if the flag was set to true while away.
		boolean isSendWork = sp.getBoolean("isSendWork", false);//是作业，是否是成功
		if(isSendWork){
			// The list is cleared because getStageNetData's result is appended to recentList.
			if(recentList.size()>0){
				recentList.clear();
				recentCommentAdapter.notifyDataSetChanged();
			}
			// The reload uses startTime and endTime, the range of the last query: initData's or
			// the last calendar pick's.
			getStageNetData(startTime, endTime);
		}
	}
	
	private void initData() {
		// The stored userUuid is sent with every request; an absent key yields an empty string.
		sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		long currentTimeMillis = System.currentTimeMillis();
		// Both strings are split on "-" below and the first three parts are shown joined by "/",
		// so the formatter must give at least three dash-separated parts.
		startTime = DateUtil.formatThirtyDaysBefore(currentTimeMillis);
		endTime = DateUtil.formatDate(currentTimeMillis);//当前时间
		String[] split = startTime.split("-");
		String[] split2 = endTime.split("-");
		tv_timeSelected.setText(split[0] + "/" + split[1] + "/" + split[2]
				+ " - " + split2[0] + "/" + split2[1] + "/" + split2[2]);
		
		// The range label is drawn with the arial.ttf font from the app assets.
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
				"arial.ttf");

		tv_timeSelected.setTypeface(typeface);
		// Starts the first load and stores this range in startTime and endTime for later reloads.
		getStageNetData(startTime, endTime);
		// tv_Date is the calendar's month heading; it starts at the current time and the arrow
		// clicks update it.
		tv_Date.setText(DateUtil.formatDateLongSec(DateUtil.df7,
				System.currentTimeMillis()));
	}
	private void initView(View view) {
		// The same dialog is shown by every request's beforeTask and dismissed in its afterTask.
		dialog = new ProgressDialog(activity);
		dialog.setMessage(getResources().getString(R.string.please_wait));
		tv_timeSelected = (TextView) view.findViewById(R.id.tv_timeSelected);
		rl_seletDate = (RelativeLayout) view.findViewById(R.id.rl_seletDate);
		rl_noRecentcomment = (RelativeLayout) view
				.findViewById(R.id.rl_noRecentcomment);
		pl_recentComment = (PullToRefreshListView) view
				.findViewById(R.id.pl_recentComment);
		ll_DateBox = (LinearLayout) view.findViewById(R.id.ll_DateBox);
		iv_arrowLeftPop = (ImageView) view.findViewById(R.id.iv_arrowLeft);
		iv_arrowRightPop = (ImageView) view.findViewById(R.id.iv_arrowRight);
		iv_arrowDown = (ImageView) view.findViewById(R.id.iv_arrowDown);
		tv_Date = (TextView) view.findViewById(R.id.tv_Date);
		view_CalendarView = (CalendarView) view
				.findViewById(R.id.view_CalendarView);
	}

	private void initEvent() {
		// BOTH enables pull-down for reloading and pull-up for paging.
		pl_recentComment.setMode(PullToRefreshBase.Mode.BOTH);
		// Range selection is turned on, so each calendar click reports a start and end date.
		view_CalendarView.setSelectMore(true);
		rl_seletDate.setOnClickListener(this);
		iv_arrowRightPop.setOnClickListener(this);
		iv_arrowLeftPop.setOnClickListener(this);
		recentCommentAdapter = new RecentCommentAdapter();
		pl_recentComment.setAdapter(recentCommentAdapter);
		pl_recentComment
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down drops the loaded pages and asks for offset 0 again, keeping
						// the date range held in map.
						recentList.clear();
						recentCommentAdapter.notifyDataSetChanged();
						map.put("index_begin", 0);
						// A new task is built for every request, since the field asynTask is
						// replaced and executed each time.
						initStageTask();
						asynTask.execute(map);
						begin = 0;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The next page starts COUNT items further on: from begin 0, the first
						// pull-up asks for 10, the next for 20; results are appended to
						// recentList.
						begin = begin + COUNT;
						map.remove("index_begin");
						map.put("index_begin", begin);
						initStageTask();
						asynTask.execute(map);
					}
				});
		view_CalendarView
				.setOnItemClickListener(new CalendarView.OnItemClickListener() {
					@Override
					public void OnItemClick(Date selectedStartDate,
							Date selectedEndDate, Date downDate) {
						// The range is formatted with DateUtil.df for the request, while the label
						// shows the parts from getFormatDate joined with "/".
						if (view_CalendarView.isSelectMore()) {
							String[] startFormatDate = DateUtil
									.getFormatDate(selectedStartDate);
							String[] endFormatDate = DateUtil
									.getFormatDate(selectedEndDate);
							tv_timeSelected.setText(startFormatDate[0] + "/"
									+ startFormatDate[1] + "/"
									+ startFormatDate[2] + "-"
									+ endFormatDate[0] + "/" + endFormatDate[1]
									+ "/" + endFormatDate[2]);
							// A new range replaces the list rather than appending to it.
							recentList.clear();
							recentCommentAdapter.notifyDataSetChanged();
							getStageNetData(DateUtil.df.format(selectedStartDate),
									DateUtil.df.format(selectedEndDate));
							// Set after the request starts; handler reads it when the response
							// arrives and then collapses the date box.
							isSelected = true;
						}

					}
				});

		pl_recentComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The pull-to-refresh list puts its header row at position 0, so list position n
				// shows recentList entry n-1; position 1 opens entry 0, and a tap on the header is
				// ignored.
				if (position - 1 >= 0) {
					HomeworkInfo homeworkInfo = recentList.get(position - 1);
					boundForNewPage(homeworkInfo);
				}
			}
		});

	}

	/**
	 * 绑定新界面
	 * 
	 * @param homeworkInfo
	 */
	public void boundForNewPage(HomeworkInfo homeworkInfo) {
		
		// commit writes the cleared flag synchronously, before the editor starts, so onResume on
		// return sees false unless the flag was set again.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isSendWork", false);
		edit.commit();
		
		Intent intent;
		// Entries marked multi open the multi-student editor; all others open the single editor.
		if(homeworkInfo.isMulti()){
			intent = new Intent(activity,NewHomeworkEditMuchAct.class);
		}else{
			intent = new Intent(activity, NewHomeworkEditAct.class);
		}
		
		Bundle b = new Bundle();
		// The whole entry travels as a serialized extra, together with the int extra recentcomment
		// set to -1.
		b.putSerializable("homeworkInfo", homeworkInfo);
		b.putInt("recentcomment",-1);
		intent.putExtras(b);
		startActivity(intent);
	}

	/** 获得阶段的数据 */
	@SuppressWarnings("unchecked")
	private void getStageNetData(String dateBegin, String DateEnd) {
		// A fresh map replaces the old one, so later pull-down and pull-up requests keep this date
		// range. The fields keep it for the reload in onResume.
		startTime = dateBegin;
		endTime = DateEnd;
		// Each request is sent with the stored user, client type 2, the range, offset 0 and COUNT
		// items.
		map = new HashMap<String, Object>();
		map.put("userUuid", userUuid);
		map.put("clientType", "2");
		map.put("date_begin", dateBegin);
		map.put("date_end", DateEnd);
		map.put("index_begin", 0);
		// Page size is COUNT, the step pull-up paging adds to begin.
		map.put("index_count", COUNT);
		initStageTask();
		asynTask.execute(map);
		// Resetting begin makes the next pull-up ask for offset COUNT.
		begin = 0;
	}

	private void initStageTask() {
		// Each task posts map to the endpoint; the callback runs beforeTask to show the dialog and
		// afterTask with the response text.
		asynTask = new NetAsynTask("teacherdata_ident",
				"https://www.school-api.example:8902/AppSvr/TeacherDateHomeworks/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						// dialog comes from initView as a ProgressDialog, so it is shown through
						// the analytics agent's showDialog.
						if (!(dialog instanceof ProgressDialog)) {
							dialog.show();
						} else {
							VdsAgent.showDialog(dialog);
						}
					}

					@Override
					public void afterTask(String data) {
						// A blank response shows a server error toast and ends both the dialog and
						// the pull-to-refresh spinner.
						if (StringUtils.isBlank(data)) {
							Utils.toast(activity, activity.getResources().getString(
									R.string.server_error1));
							dialog.dismiss();
							pl_recentComment.onRefreshComplete();
						} else {
							JSONObject json;
							try {
								json = new JSONObject(data);
								// Only code 1 means success; any other code is shown as a toast
								// and no entries are added.
								int code = json.getInt("code");
								if (code == 1) {
									JSONArray jsonArray = json
											.getJSONArray("homeworks");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject works = jsonArray
												.getJSONObject(i);
										HomeworkInfo homeworkInfo = new HomeworkInfo();
										// Each get call throws JSONException when its key is
										// missing or has the wrong type, which ends parsing and is
										// caught below.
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
										int courseId = works.getInt("courseId");
										String studentUuid = works
												.getString("studentUuid");
										String orgName = works
												.getString("orgName");
										long homeworkTime = works.getLong("homeworkTime");
										long setTime = works
												.getLong("setTime");
										long getTime = works
												.getLong("getTime");
										long timeBegin = works
												.getLong("timeBegin");
										long timeEnd = works
												.getLong("timeEnd");
										int orgId = works.getInt("orgId");
										boolean multi = works
												.getBoolean("multi");
										int students = works
												.getInt("students");
										String scheduleUuid = works
												.getString("scheduleUuid");
										int scheduleId = works.getInt("scheduleId");
										boolean isLive = works.getBoolean("isLive");
										int grade1 = works.getInt("grade1");
										int grade2 = works.getInt("grade2");
										int grade3 = works.getInt("grade3");
										int grade4 = works.getInt("grade4");
										homeworkInfo.setHomeworkId(homeworkId);
										homeworkInfo.setOrgName(orgName);
										homeworkInfo.setScheduleId(scheduleId);
										homeworkInfo.setStudentName(studentName);
										homeworkInfo
												.setStudentIconURL(studentIconURL);
										homeworkInfo.setTeacherName(teacherName);
										homeworkInfo.setCourseName(courseName);
										homeworkInfo.setCourseId(courseId);
										homeworkInfo
												.setStudentUuid(studentUuid);
										homeworkInfo.setOrgid(orgId);
										homeworkInfo.setSetTime(setTime);
										homeworkInfo.setGetTime(getTime);
										homeworkInfo.setTimeBegin(timeBegin);
										homeworkInfo.setTimeEnd(timeEnd);
										homeworkInfo.setGrade1(grade1);
										homeworkInfo.setGrade2(grade2);
										homeworkInfo.setGrade3(grade3);
										homeworkInfo.setGrade4(grade4);
										homeworkInfo.setMulti(multi);
										homeworkInfo.setStudents(students);
										homeworkInfo
												.setScheduleUuid(scheduleUuid);
										homeworkInfo.setHomeworkTime(homeworkTime);
										homeworkInfo.setLive(isLive);

										// The attachment object holds the note, voice fields and
										// three string arrays, each copied into a new list; empty
										// arrays give empty lists, which getView uses to hide the
										// icons.
										JSONObject attachmentJSON = works
												.getJSONObject("attachment");
										String note = attachmentJSON
												.getString("note");
										String voice = attachmentJSON
												.getString("voice");
										String voiceURL = attachmentJSON
												.getString("voiceURL");
										List<String> pictureURLs = new ArrayList<String>();
										JSONArray picArray = attachmentJSON
												.getJSONArray("pictureURLs");
										for (int j = 0; j < picArray.length(); j++) {
											pictureURLs.add(picArray
													.getString(j));
										}
										List<String> pictures = new ArrayList<String>();
										JSONArray picKeyArray = attachmentJSON
												.getJSONArray("pictures");
										for (int j = 0; j < picKeyArray.length(); j++) {
											pictures.add(picKeyArray
													.getString(j));
										}
										List<String> videos = new ArrayList<String>();
										JSONArray videoArray = attachmentJSON.getJSONArray("videos");
										for (int j = 0; j < videoArray.length(); j++) {
											videos.add(videoArray
													.getString(j));
										}
										HomeworkAttachment attachment = new HomeworkAttachment();
										attachment.setNote(note);
										attachment.setVoice(voice);
										attachment.setVoiceURL(voiceURL);
										attachment.setPictures(pictures);
										attachment.setPictureURLs(pictureURLs);
										attachment.setVideos(videos);
										
										homeworkInfo.setAttachment(attachment);

										// Entries are appended, so a pull-up page lands after the
										// rows already shown.
										recentList.add(homeworkInfo);
									}

									// The list update and the spinner stop are done by handler.
									handler.sendEmptyMessage(0);
								} else {
									Utils.toast(activity, code);
									pl_recentComment.onRefreshComplete();
								}
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// finally dismisses the dialog on every parsed response, including
								// a failed parse.
								dialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * Created with no looper argument, so messages and the delayed runnable run on the thread that
	 * built the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			recentCommentAdapter.notifyDataSetChanged();
			pl_recentComment.onRefreshComplete();
			// isSelected is set only by a calendar pick; once that range has loaded, the flag is
			// cleared and the date box collapses a second later.
			if (isSelected) {
				// The delay runs on this same handler, hiding the date box and restoring the down
				// arrow one second after the list refresh.
				postDelayed(new Runnable() {
					public void run() {
						ll_DateBox.setVisibility(View.GONE);
						iv_arrowDown.setImageResource(R.drawable.arrowdown);
					}
				}, 1000);
				isSelected = false;
			}

			// The empty-state view reflects the list size after every successful load, including
			// an empty page.
			rl_noRecentcomment
					.setVisibility(recentList.size() > 0 ? View.GONE
							: View.VISIBLE);
		};
	};

	class RecentCommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return recentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions here are adapter positions starting at 0, without the header offset used
			// in onItemClick.
			return recentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled row is offered; otherwise the cached
			// holder is reused, so every branch below sets each view's visibility again.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.recentcomment_listitem, null);
				viewHolder.my_img = (ImageView) convertView
						.findViewById(R.id.my_img);
				viewHolder.iv_read = (ImageView) convertView
						.findViewById(R.id.iv_read);
				viewHolder.tv_nameCourse = (TextView) convertView
						.findViewById(R.id.tv_nameCourse);
				viewHolder.tv_words = (TextView) convertView
						.findViewById(R.id.tv_words);
				viewHolder.tv_timeStart = (TextView) convertView
						.findViewById(R.id.tv_timeStart);
				viewHolder.rl_stars = (RelativeLayout) convertView
						.findViewById(R.id.rl_stars);
				viewHolder.rb_comment = (RatingBar) convertView
						.findViewById(R.id.rb_comment);
				viewHolder.tv_starNum = (TextView) convertView
						.findViewById(R.id.tv_starNum);
				viewHolder.iv_words = (ImageView) convertView
						.findViewById(R.id.iv_words);
				viewHolder.iv_stars = (ImageView) convertView
						.findViewById(R.id.iv_stars);
				viewHolder.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				viewHolder.iv_picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				viewHolder.fl_start = (FrameLayout) convertView
						.findViewById(R.id.fl_start);
				viewHolder.iv_videos = (ImageView) convertView
						.findViewById(R.id.iv_videos);
				viewHolder.chat_courseIv = (ImageView) convertView
						.findViewById(R.id.chat_courseIv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HomeworkInfo homeworkInfo = recentList.get(position);
			HomeworkAttachment attachment = homeworkInfo.getAttachment();
			String note = attachment.getNote();
			
			/** 总成绩 显示 */
			int starsNum = homeworkInfo.getGrade1() + homeworkInfo.getGrade2() + homeworkInfo.getGrade3() + homeworkInfo.getGrade4();
			String courseName = homeworkInfo.getCourseName();
			List<String> videos = homeworkInfo.getAttachment().getVideos();
			
			// Multi entries show the course with the student name and count: 1 gives
			// course（name1人）, 3 gives course（name等3人）, and 0 or less gives the course alone; their
			// star rows stay hidden.
			if(homeworkInfo.isMulti()){
				if(homeworkInfo.getStudents() == 1){
					viewHolder.tv_nameCourse.setText(homeworkInfo.getCourseName() + "（"+homeworkInfo.getStudentName()+homeworkInfo.getStudents()+"人）");
				}else if (homeworkInfo.getStudents() > 1) {
					viewHolder.tv_nameCourse.setText(homeworkInfo.getCourseName() + "（"+homeworkInfo.getStudentName()+"等"+homeworkInfo.getStudents()+"人）");
				}else{
					viewHolder.tv_nameCourse.setText(homeworkInfo.getCourseName());
				}
				viewHolder.rl_stars.setVisibility(View.GONE);
				viewHolder.fl_start.setVisibility(View.GONE);
				// A blank note falls back to the comment_text2 string, so multi rows always show
				// the words line.
				if(StringUtils.isNotBlank(note)){
					viewHolder.tv_words.setVisibility(View.VISIBLE);
					viewHolder.iv_words.setVisibility(View.VISIBLE);
					viewHolder.tv_words.setText(note);
				}else{
					viewHolder.tv_words.setVisibility(View.VISIBLE);
					viewHolder.iv_words.setVisibility(View.VISIBLE);
					viewHolder.tv_words.setText(R.string.comment_text2);
				}
			}else{
				// Single entries show student-course, or the student alone when the course name is
				// blank.
				if(StringUtils.isBlank(courseName)){
					viewHolder.tv_nameCourse.setText(homeworkInfo.getStudentName());
				}else{
					viewHolder.tv_nameCourse.setText(homeworkInfo.getStudentName()+"-"+homeworkInfo.getCourseName());
				}
				// With a note the words line replaces the star row; without one the rating bar
				// shows grade1 alone while the star number still shows the four-grade total.
				if(!StringUtils.isBlank(note)){
					viewHolder.rl_stars.setVisibility(View.GONE);
					viewHolder.tv_words.setVisibility(View.VISIBLE);
					viewHolder.iv_words.setVisibility(View.VISIBLE);
					viewHolder.tv_words.setText(note);
					viewHolder.tv_starNum.setText(starsNum+"");
				}else{//没有评论内容
					viewHolder.rl_stars.setVisibility(View.VISIBLE);
					viewHolder.tv_words.setVisibility(View.GONE);
					viewHolder.iv_words.setVisibility(View.GONE);
					viewHolder.rb_comment.setRating(homeworkInfo.getGrade1());
					viewHolder.tv_starNum.setText(starsNum+"");
				}
				// fl_start is visible only for single entries and hidden for multi ones.
				viewHolder.fl_start.setVisibility(View.VISIBLE);
			}
			//视频是否有，有显示可见
			if(videos.size() > 0){
				viewHolder.iv_videos.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_videos.setVisibility(View.GONE);
			}
			//图片是否有，有显示可见
			if(attachment.getPictures().size()> 0){
				viewHolder.iv_picture.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_picture.setVisibility(View.GONE);
			}
			//是否有录音，有显示可见
			if(!StringUtils.isBlank(attachment.getVoice())){
				viewHolder.iv_voice.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_voice.setVisibility(View.GONE);
			}

			long getTime = homeworkInfo.getGetTime();
			// getTime 0 hides the read marker and a positive value shows it; a negative value
			// changes neither, so the recycled row's marker state stays.
			if (getTime == 0) {
				viewHolder.iv_read.setVisibility(View.GONE);
			} else if (getTime > 0) {
				viewHolder.iv_read.setVisibility(View.VISIBLE);
			}
			// The placeholder is shown while loading and the same image on failure. Picasso refuses
			// an empty path, so a student without a head shows head_failed directly.
			if (StringUtils.isNotBlank(homeworkInfo.getStudentIconURL())) {
				Picasso.with(activity)
						.load(StringUtils.thumbUrl_400(homeworkInfo
								.getStudentIconURL()))
						.placeholder(R.drawable.head_failed)
						.error(R.drawable.head_failed).into(viewHolder.my_img);
			} else {
				viewHolder.my_img.setImageResource(R.drawable.head_failed);
			}
			// The homework time is shown with DateUtil.df, the same format used for the range sent
			// to the server.
			viewHolder.tv_timeStart.setText(DateUtil.formatDateLong(DateUtil.df,
					homeworkInfo.getHomeworkTime()));
			//是否是直播的作业，默认为false，不可见
			if(homeworkInfo.isLive()){
				viewHolder.chat_courseIv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.chat_courseIv.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// The header tap toggles the date box: when isShow is true the box opens with an up arrow,
		// and otherwise it closes.
		case R.id.rl_seletDate:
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
			// The calendar steps back a month and returns a dash-separated string; its first two
			// parts become the year/month heading.
			String[] clickLeftMonth = view_CalendarView.clickLeftMonth().split(
					"-");
			tv_Date.setText(clickLeftMonth[0] + "/" + clickLeftMonth[1]);
			break;
		case R.id.iv_arrowRight:

			// Same as the left arrow, moving one month forward.
			String[] clickRightMonth = view_CalendarView.clickRightMonth()
					.split("-");
			tv_Date.setText(clickRightMonth[0] + "/" + clickRightMonth[1]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Forwards the hidden-state change to the analytics agent after the normal lifecycle call.
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		// Forwards the pause to the analytics agent after the normal lifecycle call.
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Forwards visibility-hint changes to the analytics agent.
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
