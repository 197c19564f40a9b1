package com.norratec.zxzmteacher.activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements
		MediaPlayer.OnPreparedListener {

	private Course courseInfo;

	private RelativeLayout open_stateRl1, open_stateRl2;

	private ThreadShow threadShow;

	private Thread thread;

	private ScrollView work_scroll;

	private PopupWindow mPop = null;

	private List<String> pictures = new ArrayList<String>();

	private SurfaceView mSurfaceView;

	private String userUuid = "";

	private int courseId;

	private LinearLayout voice_del_linear;

	private ReqHomeworkPack homework = new ReqHomeworkPack();

	private HomeworkAttachment attac = null;

	private NetAsynTask asynTask;

	private Map<String, Object> checkMap = new HashMap<String, Object>();

	private Map<String, Object> notMap = new HashMap<String, Object>();

	private int[] courseIDs = new int[1];

	private MyGridView teacher_backGv, parent_back_picGV, parent_back_picGV2;

	private ImageView work_attendance_stateIv, work_message_img, work_all_comment_img;

	private TextView parent_back_contentTV, parent_back_contentTV2, voice_play_stateTv, parent_back_voice_stateTv, work_comment_headTv, sun_ratingTv;

	private TextView tv_comment, work_edit_stuname;

	private ProgressBar work_course_num;

	private LinearLayout parent_back_voiceLL, work_dis_comment, parent_back_linear, ll_startContain;

	private Button backButton, teacher_sendBt, send_workBt, titleRightButton;

	private RatingBar work_ratingbar_1, work_ratingbar_2, work_ratingbar_3, work_ratingbar_4;

	private EditText teacher_backEt, main_point_tv_content;

	private ImageView teacher_back_picIv, teacher_back_recIv, teacher_back_videoIv,
			voice_play_imgIv,titleImage,iv_share_img,titleShareImage,
			open_startPic_image, open_startRecord_image, parent_back_voice_img;

	private int homeworkId = 0;

	private int status;// 1出勤 7未出勤 8缺勤

	private int history_homework;

	private ProgressDialog dialog;

	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();

	private LinearLayout parent_back_empty_linear, teacher_backLL, re_recording_linear, parent_backLL, parent_back_linear2;

	private RelativeLayout record_select_relative, record_relative_img_popup, voice_play_relative;
	private RelativeLayout rl_share_pro;

	private ImageView record_img_play, record_img_start_ydd, record_img_start, record_img_stop;

	private Button record_cancel_popup, record_finish_popup;

	private TextView record_text_popup, record_time_text_popup;

	private View record_popup_select_view;

	private RelativeLayout mRl_recordPlay, mBottomLayout, mRl_video, mLl_record;

	private ImageView mIv_preview, mIv_deleteRecord, mIv_play;

	private LinearLayout record_img_start_gzbj;
	private RelativeLayout rl_cover;
	private String cover;

	private LinearLayout mLlPop;
	private RelativeLayout mRlPop;
	private Button mBtnCamare, mBtnPhoto, mBtnCancel;

	/**
	 * 时间戳
	 */
	private long currTime = 0;
	/**
	 * 录音使用
	 */
	private SharedPreferences sp;
	private SharedPreferences backUpSP;

	private String LOCALRECORD = "localRecordPath_Teacher_much:";
	private String LOCALRECORD2 = "localRecordPath_Teacher_much2:";
	private ImageView mIv_close, mIv_finish, mIv_record, mIv_previewVideo, mFocusImage;
	private Button mShoot_button;
	private String mRecordPath2;
	private String mRecordPath;
	private boolean mCreated;
	// 信息回显属性
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();

	/**
	 * This is the number of seconds in a day (86400), not minutes. It is added to a seconds value
	 * when computing tomorrowDate.
	 */
	private static int dayMin = 24 * 60 * 60;

	private TextView mTv_timer;

	private RelativeLayout recordRlPop;
	private ProgressBar mProgressBar;
	private PopupWindow recordPop = null;
	private MainPointAdapter adapter;
	private MyGridView main_point_gv_pic;

	private PopupWindow mVideoPop = null;
	private LinearLayout ll_video_popup;
	private Button video_popup1, video_popup2, video_cancel_popup;
	private int mVideoLength;
	private TextView course_name,class_time,class_address;
	private int tea_before = 0;

	/**
	 * Reads the extras, binds every view and popup, and starts the loading requests. The extras
	 * must hold "courseInfo" and "subHomeworkInfo", because both are dereferenced with no null
	 * check.
	 */
	private void findViews() {
		Intent inrt = getIntent();
		Bundle bun = inrt.getExtras();
		courseInfo = (Course) bun.getSerializable("courseInfo");
		mSubHomeworkInfo = (SubHomeworkInfo) bun.getSerializable("subHomeworkInfo");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The backup preferences file is named after the course start time, so each start time
		// gets its own file.
		backUpSP = getSharedPreferences(courseInfo.getTimeBegin() + "", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		// When "course" is absent, cover is "" and the not-started overlay branch below is
		// skipped.
		cover = bun.getString("course","");

		isShowShareImg = sp.getBoolean("isShowShareImg", false);
		tea_before=sp.getInt("tea_before", 0);
		tea_after=sp.getInt("tea_after", 0);

		history_homework = bun.getInt("history_homework", 0);
		teaHomework.setPictureURLs(pictures);
		teaHomework.setVideos(pictures);
		teaHomework2.setPictures(pictures);
		teaHomework2.setVideos(pictures);

		work_scroll = (ScrollView) findViewById(R.id.work_scroll);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);

		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		send_workBt = (Button) findViewById(R.id.send_workBt);
		work_attendance_stateIv = (ImageView) findViewById(R.id.work_attendance_stateIv);

		backButton.setVisibility(View.VISIBLE);
		currTime = System.currentTimeMillis() / 1000;
		videoTime = System.currentTimeMillis();
		// Builds 23:59:50 on the course's own day and then adds one day. A course starting at
		// 09:00 on any day gives 23:59:50 on the following day as tomorrowDate. Because dayMin is
		// in seconds, DateUtil.formatDate must return seconds as well.
		String courseDayStr = DateUtil.formatTimeToDateString(
				courseInfo.getTimeBegin(), "yyyy-MM-dd");
		courseDayStr += " 23:59:50";
		int courseDayDate = DateUtil.formatDate(courseDayStr);
		tomorrowDate = dayMin + courseDayDate;
		// Status values other than 1, 7 and 8 leave the attendance icon as the layout defines it.
		status = mSubHomeworkInfo.getScheduleStatus();
		if (status == 1) {
			work_attendance_stateIv.setImageResource(R.drawable.work_attendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		} else if (status == 7) {
			work_attendance_stateIv.setImageResource(R.drawable.work_notattendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		} else if (status == 8) {
			work_attendance_stateIv.setImageResource(R.drawable.work_absenteeism);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}

		work_edit_stuname = (TextView) findViewById(R.id.work_edit_stuname);
		work_message_img = (ImageView) findViewById(R.id.work_message_img);
		titleImage = (ImageView) findViewById(R.id.titleImage);//作业点评
		course_name = (TextView) findViewById(R.id.course_name);
		class_time = (TextView) findViewById(R.id.class_time);
		class_address = (TextView) findViewById(R.id.class_address);
		work_dis_comment = (LinearLayout) findViewById(R.id.work_dis_comment);
		work_all_comment_img = (ImageView) findViewById(R.id.work_all_comment_img);//课堂效果点评

		ll_startContain = (LinearLayout) findViewById(R.id.ll_startContain);
		open_startPic_image = (ImageView) findViewById(R.id.open_startPic_image);
		open_startRecord_image = (ImageView) findViewById(R.id.open_startRecord_image);
		voice_play_relative = (RelativeLayout) findViewById(R.id.voice_play_relative);
		voice_play_imgIv = (ImageView) findViewById(R.id.voice_play_imgIv);
		voice_play_stateTv = (TextView) findViewById(R.id.voice_play_stateTv);
		voice_del_linear = (LinearLayout) findViewById(R.id.voice_del_linear);
		tv_comment = (TextView) findViewById(R.id.tv_comment);


		parent_back_linear = (LinearLayout) findViewById(R.id.parent_back_linear);
		parent_back_contentTV = (TextView) findViewById(R.id.parent_back_contentTV);
		parent_back_picGV = (MyGridView) findViewById(R.id.parent_back_picGV);
		parent_back_voiceLL = (LinearLayout) findViewById(R.id.parent_back_voiceLL);
		parent_back_voice_img = (ImageView) findViewById(R.id.parent_back_voice_img);
		parent_back_voice_stateTv = (TextView) findViewById(R.id.parent_back_voice_stateTv);

		parent_back_empty_linear = (LinearLayout) findViewById(R.id.parent_back_empty_linear);
		teacher_backLL = (LinearLayout) findViewById(R.id.teacher_backLL);
		teacher_backEt = (EditText) findViewById(R.id.teacher_backEt);
		teacher_backGv = (MyGridView) findViewById(R.id.teacher_backGv);
		teacher_back_picIv = (ImageView) findViewById(R.id.teacher_back_picIv);
		teacher_back_recIv = (ImageView) findViewById(R.id.teacher_back_recIv);
		teacher_back_videoIv = (ImageView) findViewById(R.id.teacher_back_videoIv);
		teacher_sendBt = (Button) findViewById(R.id.teacher_sendBt);

		parent_back_linear2 = (LinearLayout) findViewById(R.id.parent_back_linear2);
		parent_back_contentTV2 = (TextView) findViewById(R.id.parent_back_contentTV2);
		parent_back_picGV2 = (MyGridView) findViewById(R.id.parent_back_picGV2);

		work_course_num = (ProgressBar) findViewById(R.id.work_course_num);
		work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);
		work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);


		parent_backLL = (LinearLayout) findViewById(R.id.parent_backLL);
		main_point_tv_content = (EditText) findViewById(R.id.main_point_tv_content);
		work_comment_headTv = (TextView) findViewById(R.id.work_comment_headTv);
		sun_ratingTv = (TextView) findViewById(R.id.sun_ratingTv);

		/* 分享课堂 */
		titleShareImage = (ImageView) findViewById(R.id.titleShareImage);
		rl_share_pro = (RelativeLayout) findViewById(R.id.rl_share_pro);
		iv_share_img=(ImageView)findViewById(R.id.iv_share_img);

		main_point_gv_pic = (MyGridView) findViewById(R.id.main_point_gv_pic);
		main_point_gv_pic.setVisibility(View.VISIBLE);

		// 自定义视频弹出框
		mVideoPop = new PopupWindow(this);
		View videoPopupView = getLayoutInflater().inflate(R.layout.new_write_video_popup,
				null);
		mVideoPop.setWidth(LayoutParams.MATCH_PARENT);
		mVideoPop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the outside-touchable and focusable settings can
		// dismiss the popup on older platform versions. The same applies to the two popups below.
		mVideoPop.setBackgroundDrawable(new BitmapDrawable());
		mVideoPop.setFocusable(true);
		mVideoPop.setOutsideTouchable(true);
		mVideoPop.setContentView(videoPopupView);

		ll_video_popup = (LinearLayout) videoPopupView.findViewById(R.id.ll_video_popup);
		video_popup1 = (Button) videoPopupView.findViewById(R.id.video_popup1);
		video_popup2 = (Button) videoPopupView.findViewById(R.id.video_popup2);
		video_cancel_popup = (Button) videoPopupView.findViewById(R.id.video_cancel_popup);


		// 自定义弹出框
		mPop = new PopupWindow(this);
		View popupView = getLayoutInflater().inflate(R.layout.new_write_cruces_popup,
				null);
		mLlPop = (LinearLayout) popupView.findViewById(R.id.ll_popup);
		mPop.setWidth(LayoutParams.MATCH_PARENT);
		mPop.setHeight(LayoutParams.WRAP_CONTENT);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setContentView(popupView);

		mRlPop = (RelativeLayout) popupView.findViewById(R.id.parent_all_popup);
		mBtnCamare = (Button) popupView.findViewById(R.id.camera_popup);
		mBtnPhoto = (Button) popupView.findViewById(R.id.photo_popup);
		mBtnCancel = (Button) popupView.findViewById(R.id.cancel_popup);

		// 录音练习弹出框
		recordPop = new PopupWindow(this);
		View recordPupopView = getLayoutInflater().inflate(
				R.layout.new_write_record_popup, null);
		recordRlPop = (RelativeLayout) recordPupopView.findViewById(R.id.ll_record_popup);
		recordPop.setWidth(LayoutParams.MATCH_PARENT);
		recordPop.setHeight(LayoutParams.WRAP_CONTENT);
		recordPop.setBackgroundDrawable(new BitmapDrawable());
		recordPop.setFocusable(true);
		recordPop.setOutsideTouchable(true);
		recordPop.setContentView(recordPupopView);

		record_cancel_popup = (Button) recordPupopView
				.findViewById(R.id.record_cancel_popup);
		record_finish_popup = (Button) recordPupopView
				.findViewById(R.id.record_finish_popup);
		record_time_text_popup = (TextView) recordPupopView
				.findViewById(R.id.record_time_text_popup);

		record_img_start = (ImageView) recordPupopView.findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) recordPupopView.findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) recordPupopView.findViewById(R.id.record_img_play);

		record_text_popup = (TextView) recordPupopView.findViewById(R.id.record_text_popup);
		re_recording_linear = (LinearLayout) recordPupopView
				.findViewById(R.id.re_recording_linear);
		record_select_relative = (RelativeLayout) recordPupopView
				.findViewById(R.id.record_select_relative);
		record_img_start_ydd = (ImageView) recordPupopView
				.findViewById(R.id.record_img_start_ydd);
		record_popup_select_view = (View) recordPupopView
				.findViewById(R.id.record_popup_select_view);
		record_img_start_gzbj = (LinearLayout) recordPupopView
				.findViewById(R.id.record_img_start_gzbj);
		record_relative_img_popup = (RelativeLayout) recordPupopView
				.findViewById(R.id.record_relative_img_popup);
		// A missing video length setting reads as 0.
		mVideoLength = sp.getInt(YzConstant.VIDEOLENGTH, 0);

		// The schedule id and start time are appended to the key prefixes here. This must happen
		// before mRecordPath and mRecordPath2 are read below, so each lesson keeps its own saved
		// recording path.
		LOCALRECORD = LOCALRECORD + courseInfo.getScheduleId() + courseInfo.getTimeBegin();
		LOCALRECORD2 = LOCALRECORD2 + courseInfo.getScheduleId() + courseInfo.getTimeBegin();

		// 自定义录像
		mIv_record = (ImageView) findViewById(R.id.iv_record);
		// 录音
		mLl_record = (RelativeLayout) findViewById(R.id.ll_record);
		mIv_close = (ImageView) findViewById(R.id.iv_close);
		mIv_finish = (ImageView) findViewById(R.id.iv_finish);
		mShoot_button = (Button) findViewById(R.id.shoot_button);
		mRl_recordPlay = (RelativeLayout) findViewById(R.id.rl_recordPlay);
		mIv_play = (ImageView) findViewById(R.id.iv_play);
		mIv_preview = (ImageView) findViewById(R.id.iv_preview);
		mIv_deleteRecord = (ImageView) findViewById(R.id.iv_deleteRecord);

		mRl_video = (RelativeLayout) findViewById(R.id.rl_Video);
		mIv_previewVideo = (ImageView) findViewById(R.id.iv_previewVideo);
		mBottomLayout = (RelativeLayout) findViewById(R.id.rl_movieControl);
		mSurfaceView = (SurfaceView) findViewById(R.id.movieRecorderView);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mTv_timer = (TextView) findViewById(R.id.tv_timer);
		mFocusImage = (ImageView) findViewById(R.id.record_focusing);

		open_stateRl1 = (RelativeLayout) findViewById(R.id.open_stateRl1);
		open_stateRl2 = (RelativeLayout) findViewById(R.id.open_stateRl2);
		// Runs after mSurfaceView has been looked up just above.
		initSurfaceView();

		loadIntent();
		// Set only after loadIntent has run.
		mCreated = true;
		mRecordPath = sp.getString(LOCALRECORD, "");
		mRecordPath2 = sp.getString(LOCALRECORD2, "");
		Log.d("NewHomeworkEditAct", ">>>>" + mRecordPath);

		// history_homework defaults to 0. Only -1 hides the open-state rows and the title's right
		// button.
		if (history_homework == -1) {
			open_stateRl1.setVisibility(View.GONE);
			open_stateRl2.setVisibility(View.GONE);
			titleRightButton.setVisibility(View.GONE);
		}

		work_edit_stuname.setText(mSubHomeworkInfo.getStudentName() + "");
		course_name.setText(courseInfo.getCourseName()+"");

		class_address.setText(courseInfo.getOrgName()+"");
		String time = getResources().getString(R.string.find_today_time);
		String timeBegin = DateUtil.formatTimeToDateString(
				courseInfo.getTimeBegin(), "MM月dd日HH:mm");
		String timeEnd = DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(),
				"HH:mm");
		// The resource string takes two arguments, the begin and the end time. For example, it
		// receives "03月05日09:00" and "10:30".
		time = String.format(time, timeBegin, timeEnd);
		class_time.setText(time+"");

		checkMap.put("clientType", "2");
		checkMap.put("userUuid", userUuid);
		// The key is "courseIDs", but the single array slot holds the schedule id, not courseId.
		courseIDs[0] = courseInfo.getScheduleId();
		checkMap.put("courseIDs", courseIDs);

		homeworkId = mSubHomeworkInfo.getHomeworkId();
		courseId = courseInfo.getCourseId();
		// For a lesson that has not taken place yet, the overlay is shown, tapping it only opens a
		// notice, and every touch on the scroll view is consumed so the page cannot scroll.
		if ("未上".equals(cover)) {
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					// Reports the click to the GrowingIO agent before handling it.
					VdsAgent.onClick(this, view);
					AlertDialog.Builder builder = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
					builder.setTitle("提示")
							.setMessage("还没上的课不能点评哦~")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								@Instrumented
								public void onClick(DialogInterface dialogInterface, int i) {
									VdsAgent.onClick(this, dialogInterface, i);
									dialogInterface.dismiss();//退出提示框
								}
							});
					AlertDialog alertDialog = builder.create();
					// builder.create() always returns an AlertDialog, so only the VdsAgent branch
					// runs here.
					if (!(alertDialog instanceof AlertDialog)) {
						alertDialog.show();
					} else {
						VdsAgent.showDialog((AlertDialog) alertDialog);
					}
				}
			});
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;//拦截work_scroll的点击事件
				}
			});
		} else {
			rl_cover.setVisibility(View.GONE);//把堆在上面的mantle 前面优先显示关闭
			// The scroll view's listener must be replaced in this branch as well. Returning false
			// hands touches back to the ScrollView so it scrolls normally.
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;//重新设置为关闭拦截
				}
			});
			// A positive homeworkId means a homework already exists and is fetched. Zero or a
			// negative id starts a new, empty attachment instead.
			if (homeworkId > 0) {
				titleImage.setVisibility(View.VISIBLE);
				titleShareImage.setVisibility(View.VISIBLE);
				// The share prompt appears only until the "isShowShareImg" preference is true.
				if(!isShowShareImg){
					rl_share_pro.setVisibility(View.VISIBLE);
				}
				Map<String, Object> confirmMap = new HashMap<String, Object>();
				confirmMap.put("clientType", "2");
				confirmMap.put("userUuid", userUuid);
				confirmMap.put("studentUuid", mSubHomeworkInfo.getStudentUuid());
				confirmMap.put("org_id", courseInfo.getOrgId());
				confirmMap.put("homework_id", homeworkId);
				confirmMap.put("scheduleUuid", mSubHomeworkInfo.getScheduleUuid());
				// asynTask is executed immediately, so initWorkTask must assign it first. The
				// field is overwritten again by initNowTimeTask further down.
				initWorkTask();
				asynTask.execute(confirmMap);
			} else {
				work_message_img.setVisibility(View.GONE);
				attac = new HomeworkAttachment();
				homework.setAttachment(attac);
			}
		}

		// The adapter is attached whether or not a homework exists.
		adapter = new MainPointAdapter(this);
		main_point_gv_pic.setAdapter(adapter);

		// 开启线程
		threadShow = new ThreadShow(true);
		thread = new Thread(threadShow);
		thread.start();

		videoTime2 = System.currentTimeMillis();

		// The student uuid here comes from courseInfo, while the homework request above takes it
		// from mSubHomeworkInfo.
		notMap.put("scheduleUuid", courseInfo.getScheduleUuid());
		notMap.put("studentUuid", courseInfo.getStudentUuid());
			// Both branches show the start container. Live lessons also hide the parent feedback
			// area, the picture button and the video record icon.
			if (courseInfo.isLive()) {
				ll_startContain.setVisibility(View.VISIBLE);
				parent_backLL.setVisibility(View.GONE);
				open_startPic_image.setVisibility(View.GONE);
				mIv_record.setVisibility(View.GONE);
			} else {
				ll_startContain.setVisibility(View.VISIBLE);
			}
			// This request is sent on every path, including when the not-started overlay is shown.
			// asynTask now refers to the task built by initNowTimeTask.
			Map<String, Object> nowTimeMap = new HashMap<String, Object>();
			nowTimeMap.put("clientType", "2");
			nowTimeMap.put("userUuid", userUuid);
			initNowTimeTask();
			asynTask.execute(nowTimeMap);
	}

}
