package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.CharacterParser;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.PinyinComparator;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.HorizontalListView;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.SideBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Homework editing screen built from the Course passed in or rebuilt from a homework entry. NewApi
 * lint warnings are suppressed for the whole class, so API-level checks for newer calls are not
 * flagged here.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {

    private String userUuid = "";
    private String cover = "";
    private String mBackUpKey;
    private Course course = null;
    private SharedPreferences sp;
    private SharedPreferences backSP;
    private PopupWindow recordPop = null;
    private PopupWindow picPop = null;
    private Button backButton, titleRightButton, send_workBt;
    private ScrollView work_scroll;
    private TextView course_name, class_time, class_address, class_stu_num;
    private EditText main_point_tv_content;
    private MyGridView main_point_gv_pic;
    private ReqHomeworkPack homework = new ReqHomeworkPack();
    private List<SubHomeworkInfo> subWorkList;
    private List<SubHomeworkInfo> allStudentList;
    private HomeworkAttachment attachment = new HomeworkAttachment();
    private int homeworkId = 0;
    /**
     * Seconds since the epoch, while videoTime holds milliseconds; keep the units apart when
     * comparing them.
     */
    private long currTime = 0;
    private ProgressDialog dialog;

    private NetAsynTask asynTask;
    private int status;
    /**
     * Base preference key only; findViews appends the schedule id once, so calling it a second
     * time would append the id twice and miss the saved path.
     */
    private String LOCALRECORD = "localRecordPath_Teacher_much";

    private RelativeLayout voice_play_relative;
    private ImageView voice_play_imgIv;
    private TextView voice_play_stateTv;
    private LinearLayout voice_del_linear;
    private FrameLayout rl_cover;
    private RelativeLayout much_stu_relative;
    private RelativeLayout much_parent_relative;
    private ImageView much_stu_stateIV;
    private ImageView much_parent_stateIV;
    private MyListView much_stu_list;
    private RelativeLayout much_parent_content_relative;
    private MyListView much_parent_list;
    private SideBar much_parent_sideBar;
    private TextView much_parent_showTV;
    private MuchParentAdapter muchParentAdapter;
    private MainPointAdapter adapter;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private InputMethodManager imm;
    private RelativeLayout feedback_msg_relative;
    private EditText feedback_msg_sendET;
    private Button feedback_msg_sendBT;
    private ImageView open_startRecord_image;
    private ImageView open_startPic_image;
    private RelativeLayout mRl_firstLead;
    private ImageView work_attendance_stateIv;
    private RelativeLayout open_stateMuchRl;
    private ImageView mIv_record;
    private RelativeLayout mLl_record;
    private ImageView mIv_close;
    private ImageView mIv_finish;
    private Button mShoot_button;
    private RelativeLayout mRl_recordPlay;
    private ImageView mIv_play;
    private ImageView mIv_preview;
    private ImageView mIv_deleteRecord;
    private SurfaceView mSurfaceView;
    private RelativeLayout mBottomLayout;
    private ProgressBar mProgressBar;
    private TextView mTv_timer;
    private ImageView mFocusImage;// 对焦图像
    private PopupWindow mVideoPop = null;
    private LinearLayout ll_video_popup;
    private Button video_popup1, video_popup2;
    private Button video_cancel_popup;
    private RelativeLayout picPopAllRL;
    private LinearLayout picPopLL;
    private Button pic_camera_popup, pic_photo_popup, pic_cancel_popup;
    private boolean mCreated;
    private HorizontalListView work_stu_head;
    private RelativeLayout work_stuNumRl;
    private RatingBar work_ratingbar_1;
    private RatingBar work_ratingbar_2;
    private RatingBar work_ratingbar_3;
    private RatingBar work_ratingbar_4;

    private TextView work_comment_headTv;
    private RelativeLayout work_dis_comment;
    private TextView sun_ratingTv;

    private ImageView titleShareImage;
    private RelativeLayout rl_share_pro;
    private ImageView iv_share_img;

    private boolean isShowShareImg = false;

    private long videoTime = 0;
    private int tea_before = 0;
    private int tea_after = 0;

    /**
     * These three flags come from the launching Intent; the value -1 selects which extra holds the
     * homework data, and anything else means "not this source".
     */
    private int tobecomment = 0;
    private int recentcomment = 0;
    private int history_homework = 0;

    private RelativeLayout record_all_popup;
    private RelativeLayout record_ll_popup;
    private Button record_cancel_popup;
    private Button record_finish_popup;
    private ImageView record_img_start;
    private ImageView record_img_stop;
    private ImageView record_img_play;
    private LinearLayout recording_re_linear;
    private TextView record_text_popup;

    private RelativeLayout record_select_relative;
    private ImageView record_img_start_ydd;
    private View record_popup_select_view;
    private LinearLayout record_img_start_gzbj;
    private RelativeLayout record_relative_img_popup;
    private TextView record_time_text_popup;

    private int mVideoLength;
    private String mRecordPath;

    /**
     * Reads the launch extras into course, binds every view and popup, then starts the network
     * loads. The caller must provide extras, and course must end up non-null, because almost every
     * later line dereferences it.
     */
    private void findViews() {
        // The request pack keeps this same attachment object, so later edits to attachment are
        // carried in the request without setting it again.
        homework.setAttachment(attachment);
        subWorkList = new ArrayList<SubHomeworkInfo>();
        allStudentList = new ArrayList<SubHomeworkInfo>();
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        isShowShareImg = sp.getBoolean("isShowShareImg", false);

        tea_before = sp.getInt("tea_before", 0);
        tea_after = sp.getInt("tea_after", 0);
        boolean isSeeTS = sp.getBoolean("isSeeTS", false);

        // commit() writes synchronously, so the cleared flag is on disk before any network result
        // can read it.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_chechwork", false);
        editor.commit();

        cover = bundle.getString("course", "");

        tobecomment = bundle.getInt("tobecomment", 0);
        recentcomment = bundle.getInt("recentcomment", 0);
        history_homework = bundle.getInt("history_homework", 0);

        // The checks run in this order and the first -1 wins: recentcomment, then tobecomment,
        // then history_homework. With none of them set, a ready Course is expected under
        // "courseInfo".
        if (recentcomment == -1) {
            HomeworkInfo homeworkInfo = (HomeworkInfo) bundle.getSerializable("homeworkInfo");
            course = new Course();
            course.setScheduleUuid(homeworkInfo.getScheduleUuid());
            course.setStudentIconURL(homeworkInfo.getStudentIconURL());
            course.setStudentName(homeworkInfo.getStudentName());
            course.setOrgName(homeworkInfo.getOrgName());
            course.setCourseName(homeworkInfo.getCourseName());
            // The times pass through a string so whatever numeric type the getter returns becomes
            // an int; a value outside the int range makes parseInt throw NumberFormatException.
            course.setTimeBegin(Integer.parseInt(homeworkInfo.getTimeBegin() + ""));
            course.setTimeEnd(Integer.parseInt(homeworkInfo.getTimeEnd() + ""));
            course.setHomeworkId(homeworkInfo.getHomeworkId());
            course.setCourseId(homeworkInfo.getCourseId());
            course.setOrgId(homeworkInfo.getOrgid());
            course.setStudents(homeworkInfo.getStudents());
            course.setStudentUuid(homeworkInfo.getStudentUuid());
            course.setLive(homeworkInfo.isLive());
        } else if (tobecomment == -1) {
            // HomeworkComp uses different getter names (getName, getIconURL, getUuid,
            // getStartTime) for the same Course fields.
            HomeworkComp homeworkComp = (HomeworkComp) bundle.getSerializable("homeworkcomp");

            course = new Course();
            course.setScheduleUuid(homeworkComp.getScheduleUuid());
            course.setStudentIconURL(homeworkComp.getIconURL());
            course.setStudentName(homeworkComp.getName());
            course.setOrgName(homeworkComp.getOrgName());
            course.setCourseName(homeworkComp.getCourseName());
            course.setTimeBegin(Integer.parseInt(homeworkComp.getStartTime() + ""));
            course.setTimeEnd(Integer.parseInt(homeworkComp.getEndTime() + ""));
            course.setHomeworkId(homeworkComp.getHomeworkId());
            course.setStudentUuid(homeworkComp.getUuid());
            course.setCourseId(homeworkComp.getCourseId());
            course.setOrgId(homeworkComp.getOrgId());
            course.setStudents(homeworkComp.getStudents());
            course.setLive(homeworkComp.isLive());

        } else if (history_homework == -1) {
            HomeworkInfo homeworkInfo = (HomeworkInfo) bundle.getSerializable("history_work");

            course = new Course();
            course.setScheduleUuid(homeworkInfo.getScheduleUuid());
            course.setStudentIconURL(homeworkInfo.getStudentIconURL());
            course.setStudentName(homeworkInfo.getStudentName());
            course.setOrgName(homeworkInfo.getOrgName());
            course.setCourseName(homeworkInfo.getCourseName());
            course.setTimeBegin(Integer.parseInt(homeworkInfo.getTimeBegin() + ""));
            course.setTimeEnd(Integer.parseInt(homeworkInfo.getTimeEnd() + ""));
            course.setHomeworkId(homeworkInfo.getHomeworkId());
            course.setCourseId(homeworkInfo.getCourseId());
            course.setOrgId(homeworkInfo.getOrgId());
            course.setStudents(homeworkInfo.getStudents());
            course.setStudentUuid(homeworkInfo.getStudentUuid());
            course.setLive(homeworkInfo.isLive());
        } else {
            course = (Course) bundle.getSerializable("courseInfo");
        }
        // The preferences file is named after the course start time, so each start time gets its
        // own backup file.
        backSP = getSharedPreferences("" + course.getTimeBegin(), Context.MODE_PRIVATE);
        backButton = (Button) findViewById(R.id.backButton);
        titleRightButton = (Button) findViewById(R.id.titleRightButton);
        send_workBt = (Button) findViewById(R.id.send_workBt);
        work_scroll = (ScrollView) findViewById(R.id.work_scroll);
        rl_cover = (FrameLayout) findViewById(R.id.rl_cover);
        course_name = (TextView) findViewById(R.id.course_name);
        class_time = (TextView) findViewById(R.id.class_time);
        class_address = (TextView) findViewById(R.id.class_address);
        class_stu_num = (TextView) findViewById(R.id.class_stu_num);
        main_point_tv_content = (EditText) findViewById(R.id.main_point_tv_content);
        main_point_gv_pic = (MyGridView) findViewById(R.id.main_point_gv_pic);

        voice_play_relative = (RelativeLayout) findViewById(R.id.voice_play_relative);
        voice_play_imgIv = (ImageView) findViewById(R.id.voice_play_imgIv);
        voice_play_stateTv = (TextView) findViewById(R.id.voice_play_stateTv);
        voice_del_linear = (LinearLayout) findViewById(R.id.voice_del_linear);
        open_startPic_image = (ImageView) findViewById(R.id.open_startPic_image);
        open_startRecord_image = (ImageView) findViewById(R.id.open_startRecord_image);
        much_stu_relative = (RelativeLayout) findViewById(R.id.much_stu_relative);
        much_stu_stateIV = (ImageView) findViewById(R.id.much_stu_stateIV);
        much_parent_relative = (RelativeLayout) findViewById(R.id.much_parent_relative);
        much_parent_stateIV = (ImageView) findViewById(R.id.much_parent_stateIV);
        much_stu_list = (MyListView) findViewById(R.id.much_stu_list);
        much_parent_content_relative = (RelativeLayout) findViewById(R.id.much_parent_content_relative);
        much_parent_list = (MyListView) findViewById(R.id.much_parent_list);
        much_parent_sideBar = (SideBar) findViewById(R.id.much_parent_sideBar);
        much_parent_showTV = (TextView) findViewById(R.id.much_parent_showTV);
        feedback_msg_relative = (RelativeLayout) findViewById(R.id.feedback_msg_relative);
        feedback_msg_sendET = (EditText) findViewById(R.id.feedback_msg_sendET);
        feedback_msg_sendBT = (Button) findViewById(R.id.feedback_msg_sendBT);
        mRl_firstLead = (RelativeLayout) findViewById(R.id.rl_firstLead);
        work_attendance_stateIv = (ImageView) findViewById(R.id.work_attendance_stateIv);
        open_stateMuchRl = (RelativeLayout) findViewById(R.id.open_stateMuchRl);
        mIv_record = (ImageView) findViewById(R.id.iv_record);
        mLl_record = (RelativeLayout) findViewById(R.id.ll_record);
        mIv_close = (ImageView) findViewById(R.id.iv_close);
        mIv_finish = (ImageView) findViewById(R.id.iv_finish);
        mShoot_button = (Button) findViewById(R.id.shoot_button);
        mRl_recordPlay = (RelativeLayout) findViewById(R.id.rl_recordPlay);
        mIv_play = (ImageView) findViewById(R.id.iv_play);
        mIv_preview = (ImageView) findViewById(R.id.iv_preview);
        mIv_deleteRecord = (ImageView) findViewById(R.id.iv_deleteRecord);
        mSurfaceView = (SurfaceView) findViewById(R.id.movieRecorderView);
        mBottomLayout = (RelativeLayout) findViewById(R.id.rl_movieControl);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTv_timer = (TextView) findViewById(R.id.tv_timer);
        mFocusImage = (ImageView) findViewById(R.id.record_focusing);
        work_stu_head = (HorizontalListView) findViewById(R.id.work_stu_head);
        work_stuNumRl = (RelativeLayout) findViewById(R.id.work_stuNumRl);
        work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);
        work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
        work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
        work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);
        work_comment_headTv = (TextView) findViewById(R.id.work_comment_headTv);
        work_dis_comment = (RelativeLayout) findViewById(R.id.work_dis_comment);

        sun_ratingTv = (TextView) findViewById(R.id.sun_ratingTv);

        titleShareImage = (ImageView) findViewById(R.id.titleShareImage);
        rl_share_pro = (RelativeLayout) findViewById(R.id.rl_share_pro);

        iv_share_img = (ImageView) findViewById(R.id.iv_share_img);

        // The backup key and the local recording path are both scoped by schedule id, so drafts of
        // different lessons do not overwrite each other.
        mBackUpKey = sp.getString("key" + course.getScheduleId(), "");
        mVideoLength = sp.getInt(YzConstant.VIDEOLENGTH, 0);

        LOCALRECORD = LOCALRECORD + course.getScheduleId();
        mRecordPath = sp.getString(LOCALRECORD, "");

        // Live courses cannot attach pictures or record video, so both entry points are hidden.
        if (course.isLive()) {
            open_startPic_image.setVisibility(View.GONE);
            mIv_record.setVisibility(View.GONE);
        }

        // The first-use guide overlay appears until isSeeTS has been stored as true.
        if (!isSeeTS) {
            mRl_firstLead.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.attendance);

        status = course.getStatus();
        currTime = System.currentTimeMillis() / 1000;
        videoTime = System.currentTimeMillis();

        // Every request in this screen sends clientType "2" together with the user uuid.
        Map<String, Object> nowTimeMap = new HashMap<String, Object>();
        nowTimeMap.put("clientType", "2");
        nowTimeMap.put("userUuid", userUuid);

        // Each execute is paired with the init call just before it, because both use the shared
        // asynTask field.
        initNowTimeTask();
        asynTask.execute(nowTimeMap);

        main_point_gv_pic.setVisibility(View.VISIBLE);
        homeworkId = course.getHomeworkId();
        course_name.setText("" + course.getCourseName());
        class_address.setText("" + course.getOrgName());
        String tomorrow = NewHomeworkEditMuchAct.this.getResources().getString(R.string.find_today_time);
        // The start shows month, day and time, while the end shows only hours and minutes; the
        // template string joins the two values.
        String time_start = DateUtil.formatTimeToDateString(course.getTimeBegin(), "MM月dd日HH:mm");
        String time_end = DateUtil.formatTimeToDateString(course.getTimeEnd(), "HH:mm");
        String showText = String.format(tomorrow, time_start, time_end);
        class_time.setText(showText + "");

        mVideoPop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.new_write_video_popup, null);

        mVideoPop.setWidth(LayoutParams.MATCH_PARENT);
        mVideoPop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets a PopupWindow close on an outside touch on older
        // Android versions. The same setup is repeated for all three popups.
        mVideoPop.setBackgroundDrawable(new BitmapDrawable());
        mVideoPop.setFocusable(true);
        mVideoPop.setOutsideTouchable(true);
        mVideoPop.setContentView(view);

        ll_video_popup = (LinearLayout) view.findViewById(R.id.ll_video_popup);
        video_popup1 = (Button) view.findViewById(R.id.video_popup1);
        video_popup2 = (Button) view.findViewById(R.id.video_popup2);
        video_cancel_popup = (Button) view.findViewById(R.id.video_cancel_popup);

        picPop = new PopupWindow(this);
        View picPopView = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);

        picPopAllRL = (RelativeLayout) picPopView.findViewById(R.id.parent_all_popup);
        picPopLL = (LinearLayout) picPopView.findViewById(R.id.ll_popup);
        pic_camera_popup = (Button) picPopView.findViewById(R.id.camera_popup);
        pic_photo_popup = (Button) picPopView.findViewById(R.id.photo_popup);
        pic_cancel_popup = (Button) picPopView.findViewById(R.id.cancel_popup);

        picPop.setWidth(LayoutParams.MATCH_PARENT);
        picPop.setHeight(LayoutParams.WRAP_CONTENT);
        picPop.setBackgroundDrawable(new BitmapDrawable());
        picPop.setFocusable(true);
        picPop.setOutsideTouchable(true);
        picPop.setContentView(picPopView);

        recordPop = new PopupWindow(this);
        View recordPopView = getLayoutInflater().inflate(R.layout.new_write_record_popup, null);

        record_all_popup = (RelativeLayout) recordPopView.findViewById(R.id.record_all_popup);
        record_ll_popup = (RelativeLayout) recordPopView.findViewById(R.id.ll_record_popup);
        record_cancel_popup = (Button) recordPopView.findViewById(R.id.record_cancel_popup);
        record_finish_popup = (Button) recordPopView.findViewById(R.id.record_finish_popup);
        record_img_start = (ImageView) recordPopView.findViewById(R.id.record_img_start);
        record_img_stop = (ImageView) recordPopView.findViewById(R.id.record_img_stop);
        record_img_play = (ImageView) recordPopView.findViewById(R.id.record_img_play);
        recording_re_linear = (LinearLayout) recordPopView.findViewById(R.id.re_recording_linear);
        record_text_popup = (TextView) recordPopView.findViewById(R.id.record_text_popup);

        record_select_relative = (RelativeLayout) recordPopView.findViewById(R.id.record_select_relative);
        record_img_start_ydd = (ImageView) recordPopView.findViewById(R.id.record_img_start_ydd);
        record_popup_select_view = recordPopView.findViewById(R.id.record_popup_select_view);
        record_img_start_gzbj = (LinearLayout) recordPopView.findViewById(R.id.record_img_start_gzbj);
        record_relative_img_popup = (RelativeLayout) recordPopView.findViewById(R.id.record_relative_img_popup);

        record_time_text_popup = (TextView) recordPopView.findViewById(R.id.record_time_text_popup);
        recordPop.setWidth(LayoutParams.MATCH_PARENT);
        recordPop.setHeight(LayoutParams.WRAP_CONTENT);
        recordPop.setBackgroundDrawable(new BitmapDrawable());
        recordPop.setFocusable(true);
        recordPop.setOutsideTouchable(true);
        recordPop.setContentView(recordPopView);

        // stuMap is built once and reused by the second student-list load below.
        Map<String, Object> stuMap = new HashMap<String, Object>();
        stuMap.put("clientType", "2");
        stuMap.put("userUuid", userUuid);
        stuMap.put("scheduleUuid", course.getScheduleUuid());

        initStudentListTask();
        asynTask.execute(stuMap);

        // For the "未上" cover value the screen is read-only: sending is hidden and the overlay
        // explains why when tapped.
        if ("未上".equals(cover)) {
            send_workBt.setVisibility(View.GONE);
            rl_cover.setVisibility(View.VISIBLE);
            rl_cover.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
                    builder.setTitle(NewHomeworkEditMuchAct.this.getResources().getString(R.string.prompt)).setMessage(NewHomeworkEditMuchAct.this.getResources().getString(R.string.comment_text4)).setNegativeButton(NewHomeworkEditMuchAct.this.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {

                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    // The click is only reported to VdsAgent; an AlertDialog
                                    // button dismisses the dialog by itself.
                                    VdsAgent.onClick(this, dialog, which);
                                }

                            });
                    AlertDialog dialog = builder.create();

                    // create() returns an AlertDialog, so the dialog is shown through
                    // VdsAgent.showDialog.
                    if (!(dialog instanceof AlertDialog)) {
                        dialog.show();
                    } else {
                        VdsAgent.showDialog((AlertDialog) dialog);
                    }
                }
            });
            work_scroll.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the read-only form cannot be
                    // scrolled or edited through the scroll view.
                    return true;
                }
            });
        } else {
            send_workBt.setVisibility(View.VISIBLE);
            rl_cover.setVisibility(View.GONE);
            work_scroll.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // imm must be assigned before the first touch reaches here. The listener
                    // returns false so the scroll view still scrolls after it hides the keyboard
                    // and the feedback bar.
                    boolean isOpenimm = imm.isActive();
                    if (isOpenimm) {
                        imm.hideSoftInputFromWindow(feedback_msg_sendET.getWindowToken(), 0);
                    }
                    if (feedback_msg_relative.getVisibility() == View.VISIBLE) {
                        feedback_msg_relative.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            // A positive id means the homework already exists. In that case sharing is offered and
            // the saved homework is loaded instead of starting a new one.
            if (homeworkId > 0) {

                titleShareImage.setVisibility(View.VISIBLE);

                // The share hint stays visible until isShowShareImg has been stored as true.
                if (!isShowShareImg) {
                    rl_share_pro.setVisibility(View.VISIBLE);
                }
                System.out.println("homeworkID_1:" + homeworkId);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("clientType", "2");
                map.put("userUuid", userUuid);
                map.put("studentUuid", course.getStudentUuid());
                map.put("org_id", course.getOrgId());
                map.put("homework_id", homeworkId);
                map.put("scheduleUuid", course.getScheduleUuid());

                initWorkTask();
                asynTask.execute(map);
            } else {
                // A new homework has no parent feedback yet, so that section is hidden.
                much_parent_relative.setVisibility(View.GONE);
                System.out.println("homeworkID_2:" + homeworkId);
                initStudentListTask();
                asynTask.execute(stuMap);
            }
        }

        adapter = new MainPointAdapter(this);
        main_point_gv_pic.setAdapter(adapter);

        main_point_tv_content.addTextChangedListener(textWatcher);

        much_parent_sideBar.setTextView(much_parent_showTV);

        much_parent_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // muchParentAdapter must be set before the side bar is touched, and s must be
                // non-empty. A position of -1 means no entry starts with that letter, so the list
                // is left where it is.
                int position = muchParentAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    much_parent_list.setSelection(position);
                }

            }
        });

        // History homework cannot change attendance or the state row, so both controls are hidden.
        if (history_homework == -1) {

            open_stateMuchRl.setVisibility(View.GONE);
            titleRightButton.setVisibility(View.GONE);

        }

        initSurfaceView();

        loadIntent();
        // Set last, after the views, popups and intent data are ready, so anything checking
        // mCreated sees a fully built screen.
        mCreated = true;
    }

}
