package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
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

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen where a teacher reviews one student's lesson: attendance, ratings, key points, parent
 * replies and recorded media. All course data comes from the launching intent.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity  {
	private SharedPreferences sp ,backUpSP;//sp用户信息
	private Button backButton, titleRightButton,send_workBt;//标题栏按钮:返回,考勤,发送
	/******************************************/
	private ImageView mIv_close, mIv_finish, mIv_record, mIv_play, mIv_preview, mIv_deleteRecord, mIv_previewVideo;
	private TextView mTv_timer;
	private Button mShoot_button;
	private RelativeLayout mLl_record, mRl_recordPlay, mRl_video, mBottomLayout;
	private SurfaceView mSurfaceView;
    private ProgressBar mProgressBar;  
    private String mRecordPath,mRecordPath2;
    private int mVideoLength;
    /*********************************************/
	private TextView work_edit_stuname,  course_name, class_time, class_address;	//头部信息：学生姓名，课程名称，课程时间，课程地点
	private ImageView work_message_img;
	private ImageView titleImage,titleShareImage;		//title图片
	private ImageView record_img_start_ydd,work_all_comment_img;
	private TextView tv_comment;		//评论
	private RelativeLayout rl_cover;//未上课时的遮罩
	private RelativeLayout rl_share_pro;
	private ImageView iv_share_img;
	private RatingBar work_ratingbar_1,work_ratingbar_2,work_ratingbar_3,work_ratingbar_4;//评分
	private TextView sun_ratingTv;
	private ImageView open_startPic_image,open_startRecord_image;	//开课状态打点的地方
	private LinearLayout re_recording_linear,work_dis_comment;	//重新录音,点评模块
	private RelativeLayout voice_play_relative;	//开课的时候家长回复的语音播放
	private LinearLayout voice_del_linear;
	private ImageView voice_play_imgIv;
	private TextView voice_play_stateTv;
	private RelativeLayout open_stateRl1,open_stateRl2;	//没开课，评论的那个块；已开课，线上段评论块
	private ImageView work_attendance_stateIv;	//出席/未出席/旷课标志位
	private LinearLayout parent_back_linear,parent_back_linear2;
	private TextView parent_back_contentTV;//家长文本回复
	private MyGridView parent_back_picGV,parent_back_picGV2,teacher_backGv;//家长/老师图片回复
	private LinearLayout parent_back_voiceLL;
	private ImageView parent_back_voice_img;//家长声音回复
	private TextView parent_back_voice_stateTv;//家长声音回复
	private LinearLayout parent_back_empty_linear;
	private LinearLayout teacher_backLL;//老师回复家长那一块的布局
	private EditText teacher_backEt;//老师回复家长文本段
	private ImageView teacher_back_picIv,teacher_back_recIv,teacher_back_videoIv;
	private Button teacher_sendBt;
	/*****************************************/
	private TextView parent_back_contentTV2;
	private ProgressBar work_course_num;//上课的次数/总共的课次
	/*****************************************/
	private RelativeLayout mRlPop,recordRlPop,record_select_relative,record_relative_img_popup;//照片弹出框、录音弹出框
	private LinearLayout mLlPop,record_img_start_gzbj,ll_video_popup;
	private Button mBtnCamare, mBtnPhoto, mBtnCancel;
	private PopupWindow recordPop= null, mPop = null; 
	private String userUuid = "";
	private NetAsynTask asynTask;
	private Course courseInfo;
	private int status;
	private int homeworkId = 0;
	private int courseId;
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private HomeworkAttachment attac = null;
	private Map<String, Object> checkMap = new HashMap<String, Object>();//考勤
	private Map<String,Object> notMap = new HashMap<>();
	private ProgressDialog dialog;
	private int[] courseIDs = new int[1];//考勤,课程id
	private long currTime = 0;
	private String cover;
	private int recentcomment = 0;//近期课程点评
	private int history_homework = 0;//复习页点评
	private String LOCALRECORD="localRecordPath_Teacher:";//本地播放
	private String LOCALRECORD2="localRecordPath_Teacher2:";//本地播放
	private EditText main_point_tv_content;//重点内容
	private MyGridView main_point_gv_pic;//重点图片
	private MainPointAdapter adapter;
	private PopupWindow mVideoPop = null;
	private ScrollView work_scroll;
	private LinearLayout ll_startContain;
	private Button video_cancel_popup ,record_cancel_popup ,record_finish_popup;
	private Button video_popup1,video_popup2;
	/**
	 * Seconds in a day, not minutes: 24*60*60 = 86400. It is added to second-based timestamps
	 * below.
	 */
	private static int dayMin=24*60*60;
	private boolean mCreated;
	private ImageView record_img_start,record_img_stop,record_img_play;
	private TextView record_time_text_popup,record_text_popup;
	private View record_popup_select_view;
	private ImageView mFocusImage;
	private boolean isShowShareImg = false;
	int tomorrowDate=0;
	private long videoTime = 0;
	private long videoTime2 = 0;
	private int tea_before = 0;
	private int tea_after = 0;
	private int todayCourse = 0;
	private int tobecomment = 0;
	/**
	 * Reads the extras, builds courseInfo, binds views and popups, and fires the initial requests.
	 * findViewById only works once the content view is set. It must also run once per instance,
	 * because LOCALRECORD/LOCALRECORD2 are extended in place and a second call would append the
	 * suffix again.
	 */
	private void findViews(){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The intent must carry extras, or b is null and this line throws. Missing int keys read
		// as 0, so only an explicit -1 selects a source below.
		todayCourse = b.getInt("todayCourse");
		tobecomment = b.getInt("tobecomment");
		recentcomment = b.getInt("recentcomment");
		//判断是否是从历史页过来的
		history_homework = b.getInt("history_homework", 0);
		// The first flag equal to -1 decides which entity type is read. Each source uses different
		// getter names, so new fields must be copied in every branch. With no flag set, the extra
		// must already be a Course under "courseInfo".
		if (todayCourse == -1) {
			CourseInfo brifle = (CourseInfo) b.getSerializable("courseInfo");
			 courseInfo = new Course();
			 courseInfo.setStudentIconURL(brifle.getStudentIconURL());
			 courseInfo.setStudentName(brifle.getStudentName());
			 courseInfo.setOrgName(brifle.getOrgName());
			 courseInfo.setCourseName(brifle.getCourseName());
			 // The value goes through its decimal string, so it must fit in an int. Otherwise
			 // parseInt throws NumberFormatException.
			 courseInfo.setTimeBegin(Integer.parseInt(brifle.getTimeBegin()+""));
			 courseInfo.setTimeEnd(Integer.parseInt(brifle.getTimeEnd()+""));
			 courseInfo.setHomeworkId(brifle.getHomeworkId());
			 courseInfo.setStudentUuid(brifle.getStudentUuid());
			 courseInfo.setCourseId(brifle.getCourseId());
			 courseInfo.setOrgId(brifle.getOrgId());
		}else if(recentcomment == -1){
			HomeworkInfo br = (HomeworkInfo) b.getSerializable("homeworkInfo");
			 courseInfo = new Course();
			 courseInfo.setScheduleUuid(br.getScheduleUuid());
			 courseInfo.setStudentIconURL(br.getStudentIconURL());
			 courseInfo.setStudentName(br.getStudentName());
			 courseInfo.setOrgName(br.getOrgName());
			 courseInfo.setCourseName(br.getCourseName());
			 courseInfo.setHomeworkId(br.getHomeworkId());
			 courseInfo.setStudentUuid(br.getStudentUuid());
			 courseInfo.setCourseId(br.getCourseId());
			 courseInfo.setOrgId(br.getOrgid());
			 // A narrowing cast, unlike the parseInt branches. It never throws, but it cannot
			 // report a value outside int range.
			 courseInfo.setTimeBegin((int) br.getTimeBegin());
			 courseInfo.setTimeEnd((int) br.getTimeEnd());
		
		}else if(tobecomment == -1){
			HomeworkComp br = (HomeworkComp) b.getSerializable("homeworkcomp");
			 courseInfo = new Course();
			 courseInfo.setScheduleUuid(br.getScheduleUuid());
			 courseInfo.setStudentIconURL(br.getIconURL());
			 courseInfo.setStudentName(br.getName());
			 courseInfo.setOrgName(br.getOrgName());
			 courseInfo.setCourseName(br.getCourseName());
			 courseInfo.setTimeBegin(Integer.parseInt(br.getStartTime()+""));
			 courseInfo.setTimeEnd(Integer.parseInt(br.getEndTime()+""));
			 courseInfo.setHomeworkId(br.getHomeworkId());
			 courseInfo.setStudentUuid(br.getUuid());
			 courseInfo.setCourseId(br.getCourseId());
			 courseInfo.setOrgId(br.getOrgId());		
		}else if(history_homework == -1){
			HomeworkInfo br = (HomeworkInfo) b.getSerializable("history_work");
			 courseInfo = new Course();
			 courseInfo.setScheduleUuid(br.getScheduleUuid());
			 courseInfo.setStudentIconURL(br.getStudentIconURL());
			 courseInfo.setStudentName(br.getStudentName());
			 courseInfo.setOrgName(br.getOrgName());
			 courseInfo.setCourseName(br.getCourseName());
			 courseInfo.setHomeworkId(br.getHomeworkId());
			 courseInfo.setStudentUuid(br.getStudentUuid());
			 courseInfo.setCourseId(br.getCourseId());
			 courseInfo.setOrgId(br.getOrgId());
			 courseInfo.setTimeBegin((int) br.getTimeBegin());
			 courseInfo.setTimeEnd((int) br.getTimeEnd());
		}else{
			courseInfo = (Course) b.getSerializable("courseInfo");
		}
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);//用户信息
		// One preferences file per course start time. Two courses with the same timeBegin share
		// the same backup file.
		backUpSP = this.getSharedPreferences(courseInfo.getTimeBegin()+"", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");//赋值教师信息
		cover= b.getString("course","");
		isShowShareImg = sp.getBoolean("isShowShareImg", false);
		tea_before = sp.getInt("tea_before", 0);
		tea_after = sp.getInt("tea_after", 0);
		work_scroll = (ScrollView) findViewById(R.id.work_scroll);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		send_workBt = (Button) findViewById(R.id.send_workBt);
		work_attendance_stateIv = (ImageView) findViewById(R.id.work_attendance_stateIv);//出席未出席旷课
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("考勤");
		//当前时间(秒)
		currTime = System.currentTimeMillis()/1000;
		// Milliseconds, paired with videoTime2 at the end of this method, so the difference is the
		// setup time.
		videoTime = System.currentTimeMillis();
		//课程当天结束时刻，再加一天
		int ctt=DateUtil.formatDate(DateUtil.formatTimeToDateString((courseInfo.getTimeBegin()), "yyyy-MM-dd") + " 23:59:50");
		tomorrowDate=ctt+dayMin;				
		status=courseInfo.getStatus();
		//查询当前时间
		Map<String, Object> paramAs = new HashMap<String, Object>();
		paramAs.put("clientType", "2");
		paramAs.put("userUuid", userUuid);
		// initNowTimeTask must assign asynTask before execute. The field is replaced again by
		// initWorkTask below, so it ends up holding only the latest task.
		initNowTimeTask();
		asynTask.execute(paramAs);
		//点评状态下做 考勤状态的变换 出席 未出席/旷课
		if(status == 1){
			work_attendance_stateIv.setImageResource(R.drawable.work_attendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}else if(status == 7){
			work_attendance_stateIv.setImageResource(R.drawable.work_notattendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}else if(status == 8){
			work_attendance_stateIv.setImageResource(R.drawable.work_absenteeism);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}
		work_edit_stuname = (TextView) findViewById(R.id.work_edit_stuname);//头部信息：学生姓名，课程名称，课程时间，课程地点
		work_message_img = (ImageView) findViewById(R.id.work_message_img);
		titleImage = (ImageView) findViewById(R.id.titleImage);
		titleShareImage = (ImageView) findViewById(R.id.titleShareImage);
		course_name = (TextView) findViewById(R.id.course_name);
		class_time = (TextView) findViewById(R.id.class_time);
		class_address = (TextView) findViewById(R.id.class_address);
		work_dis_comment = (LinearLayout) findViewById(R.id.work_dis_comment);//点评模块
		work_all_comment_img = (ImageView) findViewById(R.id.work_all_comment_img);
		ll_startContain = (LinearLayout) findViewById(R.id.ll_startContain);
		work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);//评分
		work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);
		sun_ratingTv = (TextView) findViewById(R.id.sun_ratingTv);//总评分
		open_startPic_image = (ImageView) findViewById(R.id.open_startPic_image);//打点内容
		open_startRecord_image = (ImageView) findViewById(R.id.open_startRecord_image);
		voice_play_relative = (RelativeLayout) findViewById(R.id.voice_play_relative);//开课的时候家长回复的语音播放
		voice_play_imgIv = (ImageView)findViewById(R.id.voice_play_imgIv);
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
		work_course_num = (ProgressBar) findViewById(R.id.work_course_num);//进度条
		open_stateRl1 = (RelativeLayout) findViewById(R.id.open_stateRl1);//未开课下的评论部分
		open_stateRl2 = (RelativeLayout) findViewById(R.id.open_stateRl2);//评论块
		rl_share_pro = (RelativeLayout) findViewById(R.id.rl_share_pro);//分享
		iv_share_img = (ImageView) findViewById(R.id.iv_share_img);
		//重点内容
		main_point_tv_content=(EditText) findViewById(R.id.main_point_tv_content);
		main_point_gv_pic=(MyGridView) findViewById(R.id.main_point_gv_pic);
		main_point_gv_pic.setVisibility(View.VISIBLE);
		//视频按钮弹出框
		mVideoPop = new PopupWindow(NewHomeworkEditAct.this);
		View view1 = getLayoutInflater().inflate(R.layout.new_write_video_popup, null);
		mVideoPop.setWidth(LayoutParams.MATCH_PARENT );
		mVideoPop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is needed for setOutsideTouchable to dismiss the popup on older
		// Android versions.
		mVideoPop.setBackgroundDrawable(new BitmapDrawable());
		mVideoPop.setFocusable(true);
		//设置点击弹出框之外是否可以消失  
		mVideoPop.setOutsideTouchable(true);
		mVideoPop.setContentView(view1);
		ll_video_popup = (LinearLayout) view1.findViewById(R.id.ll_video_popup);
		video_popup1 = (Button) view1.findViewById(R.id.video_popup1);
		video_popup2 = (Button) view1.findViewById(R.id.video_popup2);
		video_cancel_popup = (Button) view1.findViewById(R.id.video_cancel_popup);
		//照片按钮弹出框
		mPop = new PopupWindow(NewHomeworkEditAct.this);
		View view = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
		mLlPop = (LinearLayout) view.findViewById(R.id.ll_popup);
		mPop.setWidth(LayoutParams.MATCH_PARENT );
		mPop.setHeight(LayoutParams.WRAP_CONTENT);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setFocusable(true);
		//设置点击弹出框之外是否可以消失  
		mPop.setOutsideTouchable(true);
		mPop.setContentView(view);
		mRlPop = (RelativeLayout) view.findViewById(R.id.parent_all_popup);
		mBtnCamare = (Button) view.findViewById(R.id.camera_popup);
		mBtnPhoto = (Button) view.findViewById(R.id.photo_popup);
		mBtnCancel = (Button) view.findViewById(R.id.cancel_popup);
		//音频弹出框
		recordPop = new PopupWindow(NewHomeworkEditAct.this);
		View viewRecord = getLayoutInflater().inflate(R.layout.new_write_record_popup, null);//加载布局
		recordRlPop = (RelativeLayout) viewRecord.findViewById(R.id.ll_record_popup);
		recordPop.setWidth(LayoutParams.MATCH_PARENT );
		recordPop.setHeight(LayoutParams.WRAP_CONTENT);
		recordPop.setBackgroundDrawable(new BitmapDrawable());
		recordPop.setFocusable(true);
		//设置点击弹出框之外是否可以消失  
		recordPop.setOutsideTouchable(true);
		recordPop.setContentView(viewRecord);
		record_cancel_popup = (Button) viewRecord.findViewById(R.id.record_cancel_popup);
		record_finish_popup = (Button) viewRecord.findViewById(R.id.record_finish_popup);
		record_time_text_popup = (TextView) viewRecord.findViewById(R.id.record_time_text_popup);
		record_img_start = (ImageView) viewRecord.findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) viewRecord.findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) viewRecord.findViewById(R.id.record_img_play);
		record_text_popup = (TextView) viewRecord.findViewById(R.id.record_text_popup);
		re_recording_linear = (LinearLayout) viewRecord.findViewById(R.id.re_recording_linear);//重新录音
		record_select_relative = (RelativeLayout) viewRecord.findViewById(R.id.record_select_relative);//整个音频的大布局选择
		record_img_start_ydd = (ImageView)viewRecord.findViewById(R.id.record_img_start_ydd);//音低点显示
		record_popup_select_view =viewRecord.findViewById(R.id.record_popup_select_view);
		record_img_start_gzbj = (LinearLayout) viewRecord.findViewById(R.id.record_img_start_gzbj);
		record_relative_img_popup = (RelativeLayout) viewRecord.findViewById(R.id.record_relative_img_popup);
		//拍摄页面
		mVideoLength = sp.getInt(YzConstant.VIDEOLENGTH, 0);
		//路径
		LOCALRECORD = LOCALRECORD+courseInfo.getScheduleId()+courseInfo.getTimeBegin();
		LOCALRECORD2 =LOCALRECORD2+courseInfo.getScheduleId()+courseInfo.getTimeBegin();
		mIv_record = (ImageView) findViewById(R.id.iv_record);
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
		
		/*******************************跟视频拍摄相关的数据*********************************/
		initSurfaceView();
		// mCreated is set only after the surface and intent setup have run.
		loadIntent();
		mCreated = true;
		
		// An empty string means no local recording is stored under this course's key.
		mRecordPath = sp.getString(LOCALRECORD,"");
		mRecordPath2 = sp.getString(LOCALRECORD2,"");
		
		Log.d("NewHomeworkEditAct", ">>>>"+mRecordPath);
		/*******************************跟视频拍摄相关的数据*********************************/
		if (history_homework == -1) {//从复习页面点评情况下
			open_stateRl1.setVisibility(View.GONE);
			open_stateRl2.setVisibility(View.GONE);
			titleRightButton.setVisibility(View.GONE);
		}
		// The concatenation keeps setText from receiving null; a null name is shown as the text
		// "null".
		work_edit_stuname.setText(""+courseInfo.getStudentName());//头部信息：学生姓名，课程名称，课程时间，课程地点
		course_name.setText(""+courseInfo.getCourseName());
		class_address.setText(""+courseInfo.getOrgName());
		//格式化
		String textString = getResources().getString(R.string.find_today_time);
		// Only the start carries the date. The end shows hour and minute alone, so the line reads
		// as a single-day lesson. find_today_time must take two string arguments.
		String timeBegin = DateUtil.formatTimeToDateString((courseInfo.getTimeBegin()), "MM月dd日HH:mm");
		String timeEnd = DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(), "HH:mm");
		String showText = String.format(textString, timeBegin, timeEnd);
		class_time.setText(showText+"");
		//准备考勤数据
		checkMap.put("clientType", "2");
		checkMap.put("userUuid", userUuid);
		// checkMap holds a reference to this array, so a later write to courseIDs[0] also changes
		// what checkMap sends.
		courseIDs[0] = courseInfo.getScheduleId();
		checkMap.put("courseIDs", courseIDs);
		                    
		homeworkId = courseInfo.getHomeworkId();
		courseId = courseInfo.getCourseId();
		// The literal comes first, so a null cover cannot throw. Only the exact text "未上" shows
		// the mask; the default "" does not.
		if ("未上".equals(cover)) {//还没上的课显示遮罩
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditAct.this);
					builder.setTitle("提示");
					builder.setMessage("还没上的课不能点评哦~");
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {//设置取消按钮，消失
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			//未上课时拦截滚动页面的触摸事件
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch stops the scroll view from scrolling while the lesson
					// has not happened.
					return true;
				}
			});
		}else{
			rl_cover.setVisibility(View.GONE);
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the scroll view handle touches normally.
					return false;
				}
			});
			//已有作业时显示分享并查询作业
			if(homeworkId > 0){
				titleImage.setVisibility(View.VISIBLE);
				titleShareImage.setVisibility(View.VISIBLE);
				// Without braces, only the share prompt depends on the flag. The request below
				// runs whether or not the prompt is shown.
				if(!isShowShareImg)
				rl_share_pro.setVisibility(View.VISIBLE);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("clientType", "2");
				paramMap.put("userUuid", userUuid);
				paramMap.put("studentUuid", courseInfo.getStudentUuid());
				paramMap.put("org_id", courseInfo.getOrgId());
				paramMap.put("homework_id", homeworkId);
				paramMap.put("scheduleUuid", courseInfo.getScheduleUuid());
				//请求作业信息
				initWorkTask();
				asynTask.execute(paramMap);
			}else{
				work_message_img.setVisibility(View.GONE);//GONE代表不显示才能把位置空出来
				//没有作业时新建空附件
				attac = new HomeworkAttachment();
				homework.setAttachment(attac);
			}
		}
		
		//重点图片适配器
		adapter = new MainPointAdapter(this);
		main_point_gv_pic.setAdapter(adapter);
		// A new thread is started on every call to findViews.
		threadShow =new ThreadShow(true);
		thread = new Thread(threadShow);
		thread.start();
		videoTime2 = System.currentTimeMillis();
		// The schedule and student ids are taken from courseInfo as built above. The first source
		// branch never copies a schedule uuid into it.
		notMap.put("scheduleUuid", courseInfo.getScheduleUuid());
		notMap.put("studentUuid", courseInfo.getStudentUuid());
	}
	
private ThreadShow threadShow;
private Thread thread;
}
