package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.iceteck.silicompressorr.SiliCompressor;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业展示
 *
 * Screen where a teacher reviews one student's lesson: attendance, ratings, key points, parent
 * replies and recorded media. All course data comes from the launching intent.
 *
 * The two sets of recording fields (plain and "2") serve two independent video slots. ident_video
 * picks the slot: 1 for the main grid, 2 for teacher_backGv. Any other value makes the slot-based
 * dialogs do nothing on confirm.
 *
 * Edits a homework with two attachment slots, 1 and 2, each with its own pictures, voice and video
 * fields; ident_pic, ident_voice and ident_video pick the slot for the current action.
 *
 * 点评内容（作业）编辑首页
 *
 * 新作业编辑--星级评定版
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {
	/**
	 * Runs ThreadShow; it is started at the end of findViews and interrupted in onDestroy after
	 * ThreadShow's flag has been cleared.
	 */
	private Thread thread;// 定义线程
	public static final int RECORD_TIME_MIN = 5 * 1000;// 录音时长最少5秒
	// TITLE
	private Button backButton;
	private ImageView titleImage;
	private Button titleRightButton;
	private ImageView titleShareImage;
	private TextView titleText;
	/**
	 * These strings match the literal keys the draft code uses in backUpSP. onStop and onResume
	 * use "tvContent", "voice" and "picture", while refreshRecord, the record stop button, the
	 * audio app result and the slot-2 picture paths write the keys with the 2 suffix.
	 */
	public static final String VOICE = "voice", TVCONTENT = "tvContent", PICTURE = "picture";
	public static final String VOICE2 = "voice2", TVCONTENT2 = "tvContent2", PICTURE2 = "picture2";
	/**
	 * Same names as the rating keys that onStop writes and onResume reads in backUpSP; each holds
	 * an int star count.
	 */
	public static final String WORKRATINGBAR1 = "work_ratingbar_1",
			WORKRATINGBAR2 = "work_ratingbar_2", WORKRATINGBAR3 = "work_ratingbar_3",
			WORKRATINGBAR4 = "work_ratingbar_4";
	public static final String INTENT_CAMARE = "intent_camare";
	public static final String INTENT_CAMARE2 = "intent_camare2";
	/**
	 * Request codes matched in onActivityResult: 10 for the picture picker, 20 for the in-app
	 * camera and 30 for the video chooser, while the external audio app result uses the literal
	 * 1122. CAMERA_READ_REQUEST is only a permission request code, checked in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_PICK = 10;//请求图片codes
	private static final int REQUEST_CLASS = 11;//请求课程code
	private static final int REQUEST_CAMERA_PICK = 20;//请求拍摄图片code
	private static final int CAMERA_READ_REQUEST = 2;
	private static final int VIDEO_READ_REQUEST = 30;
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";// 在这次打开选择页面前已选择的图片

	/**
	 * Message codes for mHandler. startRecord, startRecordPrepare and stopRecordVideo send or
	 * remove them, and checkCameraFocus sends HANDLE_HIDE_RECORD_FOCUS with a delay.
	 */
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;
	private static final int HANDLE_STOP_RECORD = 1;
	private static final int HANDLE_HIDE_RECORD_FOCUS = 2;

	private static final int PARENT_FIRST = 1;
	private static final int PARENT_SECOND = 2;
	private static final int PARENT_THREE = 3;
	private static final int PARENT_BACK_FIRST = 1;
	private static final int PARENT_BACK_SECOND = 2;
	private static final int PARENT_BACK_THREE = 3;
	private static final int TEACHER_FIRST = 1;
	private static final int TEACHER_SECOND = 2;
	private static final int TEACHER_THREE = 3;
	private static final int TEACHER_BACK_FIRST = 1;
	private static final int TEACHER_BACK_SECOND = 2;
	private static final int TEACHER_BACK_THREE = 3;

	/**
	 * Adapter for the parent's first feedback block; handler message 1 builds it over backPic.
	 */
	private ParentBackPicAdapter backPicAdapter;
	/**
	 * Adapter for the slot-1 grid. Code that changes slot-1 media builds a fresh MainPointAdapter
	 * and sets it instead of notifying the old one, so each refresh rereads selectedPicture,
	 * teaHomework and mRecordPath.
	 */
	private MainPointAdapter adapter;

	/**
	 * Slot-1 picture list shown from grid position 2 on. Entries starting with "http" are server
	 * URLs and all others are local file paths. The picker result, showPicture and onResume
	 * replace it, the camera result appends to it, and its size caps new additions at 9.
	 */
	private List<String> selectedPicture = new ArrayList<String>();
	/**
	 * Slot-2 counterpart of selectedPicture, shown in teacher_backGv and handed to
	 * teaHomework2.setPictureURLs.
	 */
	private List<String> selectedPicture2 = new ArrayList<String>();
	/**
	 * Starting lists for the picture keys: when a slot's getPictures() is null as an upload
	 * completes, the list here is installed and the returned key appended to it.
	 */
	private List<String> pictures = new ArrayList<String>();
	private List<String> pictures2 = new ArrayList<String>();
	private List<String> picturesURL = new ArrayList<String>();
	private List<String> picturesURL2 = new ArrayList<String>();
	/**
	 * Keys of server pictures removed from slot 1 by long press, taken as the last path segment of
	 * the URL, so a URL ending in /abc.jpg adds abc.jpg. Each key gets its own delete request when
	 * slot 1 is sent.
	 */
	private List<String> delKeys = new ArrayList<String>();
	/**
	 * Slot-2 counterpart of delKeys, sent as delete requests by teacher_sendBt.
	 */
	private List<String> delKeys2 = new ArrayList<String>();

	/**
	 * 输入内容布局
	 */
	private RelativeLayout recordRlPop;
	private RelativeLayout mRlPop;
	private LinearLayout mLlPop;
	/**
	 * Bottom popups for voice recording, picture source and video source; findViews builds each
	 * once and they are shown anchored to pointView.
	 */
	private PopupWindow recordPop = null;
	private PopupWindow mPop = null;
	private Button mBtnCamare;
	private Button mBtnCancel;
	private Button mBtnPhoto;

	/**
	 * Image loader settings shared by every picture cell: one fallback image while loading, for
	 * empty URIs and on failure, memory and disk caching, EXIF rotation, and RGB_565, which takes
	 * two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;
	/**
	 * Teacher id read from the userInfo preferences in findViews. Every server request map carries
	 * it as userUuid, and the external audio app receives StringUtils.getMD5 of it.
	 */
	private String userUuid = "";
	/**
	 * The userInfo preferences: user id, attendance offsets, video length, the share hint flag,
	 * local video paths under the LOCALRECORD keys, the graffiti picture and video_temp_teacher
	 * hand-offs, isSendWork and the per-schedule draft marker written in onStop.
	 */
	private SharedPreferences sp;
	/**
	 * Compression progress dialog, created on the first showProgressVideo call and reused
	 * afterwards.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Attendance dialog, built each time titleRightButton is tapped inside the window.
	 * initCheckworkTask's beforeTask dismisses it, and that task is started only from this
	 * dialog's confirm button, so the dialog exists by then.
	 */
	Dialog checkDialog;
	/**
	 * Attendance result dialog; handler message 3 creates it, and its delayed thread checks
	 * whether it is still showing before closing the screen.
	 */
	Dialog checkDialogSuccess;

	// 回看
	private LinearLayout ll_startContain; // 课程内容
	private LinearLayout work_dis_comment; // 所有评价
	private RatingBar work_ratingbar_1; // 课程
	private RatingBar work_ratingbar_2; // 课堂
	private RatingBar work_ratingbar_3; // 作业
	private RatingBar work_ratingbar_4; // 出勤
	private LinearLayout re_recording_linear; // 删除录音
	private ImageView work_message_img; // 文本评价图片
	private ImageView work_all_comment_img; // 所有评价
	private ImageView record_img_play; // 录音播放
	private ImageView record_img_stop; // 录音停止
	private ImageView voice_play_imgIv; // 原主教录音播放图片
	private Button record_cancel_popup; // record取消
	private ImageView record_img_start_ydd; // 阅读单
	private RelativeLayout record_select_relative; // activityvideo
	private View record_popup_select_view; // record popup video
	private Button record_finish_popup; // 完成
	private RelativeLayout record_relative_img_popup; // record
	private RelativeLayout open_stateRl1; // 回看
	private RelativeLayout open_stateRl2; // 回看
	private TextView record_time_text_popup; // 录音时间
	private TextView record_text_popup; // 录音文字
	private LinearLayout record_img_start_gzbj; // 关注班级
	private ScrollView work_scroll; // 滚动条
	private RelativeLayout voice_play_relative;
	private TextView voice_play_stateTv;
	private LinearLayout voice_del_linear;
	private ImageView work_attendance_stateIv; // 半圆
	private ImageView parent_back_voice_img; // 原家长录音播放图片
	private TextView parent_back_voice_stateTv;
	private LinearLayout parent_back_empty_linear;
	private ImageView open_startPic_image;
	private ImageView open_startRecord_image;
	private ProgressBar work_course_num;
	private TextView work_edit_stuname;
	private TextView tv_comment;

	/**
	 * Parent feedback slot-1 picture URLs; handler message 1 replaces the list and hands it to
	 * ParentBackPicAdapter, whose count is its size plus 2.
	 */
	private List<String> backPic = new ArrayList<String>();
	/**
	 * Parent feedback slot-2 picture URLs, used the same way by ParentBackPicAdapter2.
	 */
	private List<String> backPic2 = new ArrayList<String>();

	/**
	 * Single player shared by every playback path on this screen. Each start method creates a new
	 * MediaPlayer here, and stopPlayRecord stops and releases it and then sets the field to null.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Voice recorder created by startRecord and released by stopRecord or by startRecord's failure
	 * branch; it is null whenever no recording is open.
	 */
	private MediaRecorder mRecorder = null;
	private MediaPlayer mMediaPlayer = null;
	private ImageView record_img_start;// record start
	/**
	 * Slot-1 voice source: a local path under USER_SOUND_PATH, a path returned by the external
	 * audio app, or a server URL starting with "http"; an empty string means no voice.
	 * MainPointAdapter reloads it from teaHomework.getVoiceURL() each time it draws position 1.
	 */
	private String recordFilePath = null;
	/**
	 * Name of the newest recording: record_, then the current milliseconds, then RECORD_TYPE. Both
	 * slots use this one field.
	 */
	private String recordFileName = null;
	private String recordFilePath2 = null;
	private String recordFileName2 = null;
	/**
	 * Extension appended to recording names; the recorder writes AAC audio.
	 */
	private String RECORD_TYPE = ".m4a";
	/**
	 * Play toggle for the slot-1 voice: true means the next tap starts playback and false means
	 * the next tap stops it. Completion listeners and adapter redraws set it back to true when a
	 * voice exists.
	 */
	private boolean isPlay = false;
	/**
	 * Same toggle for the slot-2 voice.
	 */
	private boolean isPlay2 = false;
	/**
	 * True while a slot-1 video recording runs. shoot_button sets it, and stopRecordVideo,
	 * reRecord, giveUpVideos and the delete dialogs clear it.
	 */
	private boolean isRecording;
	private boolean isRecording2;
	/**
	 * Set in onCreate from the external storage state; startRecording refuses to record while it
	 * is false.
	 */
	private boolean sdCardExit = false;
	/**
	 * Toggle for the parent's slot-1 voice; handler message 1 sets it to true once it finds a
	 * voice URL.
	 */
	private boolean playBackVoice = false;
	private boolean playBackVoice2 = false;

	/**
	 * One day in seconds: 24 * 60 * 60 = 86400.
	 */
	private static int daySeconds = 24 * 60 * 60;
	/**
	 * 30 * 60 = 1800 seconds.
	 */
	private static int semih_second = 30 * 60;
	/**
	 * Attendance request parameters: client type and user id from findViews, the course id array,
	 * and checkwork_type, which the dialog choices set to 0, 1 or 2.
	 */
	private Map<String, Object> checkMap = new HashMap<String, Object>();
	/**
	 * Holds the schedule and student ids from findViews, plus a checkwork_type of 2, 4 or 1 that
	 * is set together with checkState 0, 1 or 2 for attended, absent and leave.
	 */
	private Map<String, Object> notMap = new HashMap<String, Object>();
	/**
	 * One-element array holding courseInfo.getScheduleId(), put into checkMap as courseIDs.
	 */
	private int[] courseIDs = new int[1]; // 课程id
	/**
	 * Selects what sendHomework posts: 1 sends teaHomework with homeworks 1, 2 sends teaHomework2
	 * with homeworks 2, and 0 posts neither. The same click handlers that set the other ident
	 * fields set this one.
	 */
	private int ident_homework = 0; // 1表示走回看接口
	// 作业
	private int ident_pic = 0; // 1表示有图片
	/**
	 * Slot selector for recording paths, players and popup completion listeners.
	 */
	private int ident_voice = 0; // 1表示有语音
	/**
	 * Slot selector for video actions; onPause, mVideosHandle, recordVideoFinish and the
	 * compression result treat 0 like 1.
	 */
	private int ident_video = 0; // 1表示有视频

	/**
	 * Set true when a slot-1 recording starts in startRecord and false in stopRecordVideo;
	 * volatile so other threads see the latest value.
	 */
	private volatile boolean mPressedStatus;
	private volatile boolean mReleased;
	private RelativeLayout mBottomLayout;
	private Animation mFocusAnimation;
	private ImageView mFocusImage;
	private int mFocusWidth;
	private boolean mRebuild;
	private boolean mCreated;
	/**
	 * Server video of slot 1, the first entry of teaHomework's videos from the loaded homework.
	 * When it is non-empty, grid position 0 opens PlayTeacherRecordActivity, and video_popup1
	 * offers to delete it before recording again.
	 */
	private String mNetRecordPath; // 网络录音地址
	/**
	 * Local slot-1 video path, taken from the LOCALRECORD preference, the video_temp_teacher
	 * hand-off or the compression result. A non-empty value is uploaded when slot 1 is sent.
	 */
	private String mRecordPath; // 录音保存地址(最终)
	/**
	 * Value read from the video_temp_teacher preference in onResume before it is moved into
	 * mRecordPath.
	 */
	private String mRecordPathTemp; // 录音保存地址(未保存)
	/**
	 * First video of the parent's slot-1 feedback, played with video_ident "video_parent" from the
	 * parent grid and from rl_Video.
	 */
	private String mTeacherRecordPath; // 主教录音

	private volatile boolean mPressedStatus2;
	private volatile boolean mReleased2;
	private boolean mRebuild2;
	/**
	 * Server video of slot 2, from the second teacher attachment entry.
	 */
	private String mNetRecordPath2; // 网络录音地址
	/**
	 * Local slot-2 video path, kept in sp under LOCALRECORD2.
	 */
	private String mRecordPath2; // 录音保存地址
	private String mRecordPathTemp2; // 录音保存地址(未保存)
	/**
	 * First video of the parent's slot-2 feedback.
	 */
	private String mTeacherRecordPath2; // 主教录音

	/**
	 * Root view inflated in onCreate; every bottom popup is shown anchored to it.
	 */
	private View pointView;
	private EditText main_point_tv_content;
	private int mWindowWidth;
	private MainPointAdapter2 adapter2;
	/**
	 * Slot-1 grid: position 0 is the video, 1 the voice, and 2 and up the pictures.
	 */
	private MyGridView main_point_gv_pic;
	private ParentBackPicAdapter2 backPicAdapter2;
	private LinearLayout teacher_backLL;
	private EditText teacher_backEt;
	private TextView parent_back_contentTV;
	private TextView parent_back_contentTV2;
	private MyGridView parent_back_picGV;
	private MyGridView parent_back_picGV2;
	private LinearLayout parent_back_linear;
	private LinearLayout parent_back_linear2;
	private Button send_workBt;
	private TextView class_time; // 时间
	private TextView class_address; // 地址
	private TextView course_name;
	// 回看使用
	private int currentSec = 0;
	private int currentMin = 0;

	// 录音时长
	private int mTimeCount;// 时间计数
	/**
	 * Created in startRecord(int, int) and cancelled in stopRecordVideo.
	 */
	private Timer mTimer;// 计时器
	private TextView mTv_timer; // 显示

	private int courseId;
	/**
	 * Lesson being reviewed, built in findViews from the intent; most requests and both preference
	 * names read from it.
	 */
	private Course courseInfo;
	private LinearLayout parent_back_voiceLL;
	private ImageView teacher_back_picIv;
	/**
	 * Set when a stored slot-1 video has been passed to Utils.deleteBaiduVideos.
	 */
	private boolean isBaiduDete;
	private boolean isBaiduDete2;
	/**
	 * Attendance status from courseInfo. Values 1 and 8 count as already checked, and 7, 2 and 4
	 * allow check-in inside the time window; 1, 7 and 8 each choose the badge shown in findViews.
	 */
	private int status;
	/**
	 * Static, so other classes share it; set to null after a slot-1 send succeeds or when leaving
	 * through fisActivity's confirm.
	 */
	public static Sections sections = null;
	private ImageView teacher_back_recIv;
	/**
	 * Homework id from courseInfo. A value above 0 loads the existing homework and enables the
	 * message and share buttons, and sendHomework posts it as homework_id.
	 */
	private int homeworkId = 0;
	/**
	 * Set when a slot-1 video recording stops. While it is true, shoot_button does not start
	 * another slot-1 recording; reRecord, giveUpVideos or a delete dialog clears it.
	 */
	private boolean recordFinish; // 家长录音控制
	private boolean recordFinish2; // 主教录音控制
	private ImageView teacher_back_videoIv;
	private MyGridView teacher_backGv;
	private Button teacher_sendBt;
	/**
	 * Parent slot-1 voice URL played by startPlayBackRecord; ParentBackPicAdapter shows the voice
	 * cell as playable when it is not blank.
	 */
	private String backVoice = "";

	/**
	 * Homework loaded from the server. Its grades feed the rating bars and sendHomework, and
	 * send_workBt overwrites them with the current bar values before sending.
	 */
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private ReqHomeworkPack homework_teaback = new ReqHomeworkPack();
	private HomeworkAttachment attac = null;
	private HomeworkAttachment attachment = new HomeworkAttachment();
	/**
	 * Outgoing slot-1 attachment: note, voiceURL (local path or server URL), voice key,
	 * pictureURLs, picture keys and video keys. Handler message 1 replaces it with entry 0 of the
	 * loaded homeworks.
	 */
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	/**
	 * Outgoing slot-2 reply attachment; handler message 1 replaces it with entry 1 when the loaded
	 * homework has one.
	 */
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	/**
	 * Draft preferences named after the lesson start value; a timeBegin of 1500000000 opens the
	 * file "1500000000". A successful send clears the whole file.
	 */
	private SharedPreferences backUpSP;
	private ThreadShow threadShow;// 录音显示定义
	/**
	 * Shared task slot. Every init*Task method replaces it and the caller executes it at once, so
	 * an init must be followed by its execute before any other init runs.
	 */
	private NetAsynTask asynTask;
	/**
	 * Maximum recording seconds from the VIDEOLENGTH preference; startVideoRecord needs a value
	 * above 5.
	 */
	private int mVideoLength;
	/**
	 * Upload counters for slot 1. picAmount and voiceAmount count the local files to upload, and
	 * picCount and voiceCount count the finished uploads. voiceAmount is 0 or 1.
	 */
	private int picAmount, voiceAmount, picCount, voiceCount;
	/**
	 * Same counters for slot 2, reset by teacher_sendBt.
	 */
	private int picAmount2, voiceAmount2, picCount2, voiceCount2;
	private List<String> chapters;
	/**
	 * Text shown by mRecordHandler message 0.
	 */
	private String mTime;
	private String backVoice2 = "";
	/**
	 * Send progress dialog created once by initDialog. Both send buttons show it, and disDialog
	 * dismisses it on failures, after posting and when SuccessTask finishes.
	 */
	private ProgressDialog dialog;
	private TextView sun_ratingTv;
	/**
	 * Value of the "course" intent extra. "未上" marks a lesson not yet held, which gets the
	 * blocking cover and skips draft restore and save.
	 */
	private String cover;
	/**
	 * Pager arrays for the parent grids: full picture URLs, the slot-1 upload keys, and captions
	 * of the form "i / n".
	 */
	private String[] photoURLs2;
	private String[] photoToken;
	private boolean isInitCamera, isInitCamera2;
	private String[] descs, descs2;
	private String[] photoURLs;
	private LinearLayout ll_video_popup;// 更换背景
	private RelativeLayout mRl_video;
	private RelativeLayout mRl_recordPlay;
	private RelativeLayout mLl_record;
	private ImageView mIv_close;
	private ImageView mIv_deleteRecord;
	private ImageView mIv_finish;
	private ImageView mIv_play;
	private ImageView mIv_preview;
	private ImageView mIv_previewVideo;
	private ImageView mIv_record;
	private Button mShoot_button;
	private SurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private int mBackgroundColorNormal;
	private int mBackgroundColorPress;
	private Button video_cancel_popup;
	private Button video_popup1;
	private Button video_popup2;
	private RelativeLayout rl_cover;
	private RelativeLayout rl_share_pro;
	private ImageView iv_share_img;

	/**
	 * Posts a what = 1 message to handlerTimer every 200 ms for as long as flag stays true.
	 */
	class ThreadShow implements Runnable {

		private volatile boolean flag;

		public ThreadShow(boolean flag) {
			this.flag = flag;
		}

		public void run() {
			// flag is volatile and cleared in onDestroy, so the loop ends after the current sleep.
			while (flag) {
				try {
					// When onDestroy interrupts the thread, this sleep throws
					// InterruptedException, the catch prints it, and the loop ends because flag is
					// already false.
					Thread.sleep(200);
					Message msg = new Message();

					msg.what = 1; // 消息(一个整型值)  
					handlerTimer.sendMessage(msg);// 每隔200毫秒发送消息给handler  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Attendance window offsets read from the userInfo preferences, in the same units as
	 * courseInfo.getTimeBegin(). Both default to 0, which shrinks the window to the start value
	 * itself.
	 */
	private int tea_before = 0;
	private int tea_after = 0;
	/**
	 * Server time from the time request, compared with timeBegin; it stays 0 until that request
	 * answers with code 1.
	 */
	private int nowTime = 0;
	/**
	 * Main UI handler. Message codes: 1 fills the screen from the loaded homework, 2 clears the
	 * slot-1 server voice, 3 finishes attendance, 4 to 6 rebuild the slot-1 grid, 7 to 9 rebuild
	 * the slot-2 grid, and 10 updates the attendance button once the server time is known.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent only by initWorkTask after the homework JSON has been parsed into homework.
			case 1:
				work_ratingbar_1.setRating(homework.getGrade1());
				work_ratingbar_2.setRating(homework.getGrade2());
				work_ratingbar_3.setRating(homework.getGrade3());
				work_ratingbar_4.setRating(homework.getGrade4());
				// Total stars; grades 3, 4, 5 and 2 are shown as 总星：14.
				int sun = homework.getGrade1() + homework.getGrade2()
						+ homework.getGrade3() + homework.getGrade4();
				sun_ratingTv.setText("总星：" + sun);

				int purchHours = homework.getPurchHours();
				int passHours = homework.getPassHours();

				// No purchased hours hides the progress bar; otherwise, for example, 7 passed of
				// 20 purchased fills it to 7/20.
				if (purchHours == 0) {
					work_course_num.setVisibility(View.GONE);
				} else {
					work_course_num.setMax(purchHours);
					work_course_num.setProgress(passHours);
					work_course_num.setVisibility(View.VISIBLE);
				}

				// Entry 0 of the attachment's homeworks is the teacher's review (slot 1), and
				// entry 1 is the reply to the parent (slot 2).
				if (homework.getAttachment().getHomeworks() != null && homework.getAttachment().getHomeworks().size() > 0) {

					// teaHomework is replaced by the loaded entry object, so later edits go to
					// that object.
					teaHomework = homework.getAttachment().getHomeworks()
							.get(0);

					main_point_tv_content.setText(teaHomework.getNote() + "");

					List<String> pictureURLs = teaHomework.getPictureURLs();

					String voiceURL = teaHomework.getVoiceURL();

					// startPlayVoice only stores a non-blank URL and refreshes the grid; nothing
					// is played here.
					startPlayVoice(voiceURL);

					showPicture(pictureURLs);
					
					// A stored video makes grid position 0 open the server copy.
					List<String> feedBackVideos = teaHomework.getVideos();
					if(feedBackVideos != null && feedBackVideos.size() > 0){
						mNetRecordPath = feedBackVideos.get(0);
						// 视频格要换成“点击观看视频”
						adapter = new MainPointAdapter(NewHomeworkEditAct.this);
						main_point_gv_pic.setAdapter(adapter);
					}

					// Without a second entry, teaHomework2 gets the current selectedPicture2 and
					// an empty video list, which gives teacher_sendBt non-null lists to call
					// size() on.
					if (homework.getAttachment().getHomeworks().size() > 1) {
						teaHomework2 = homework.getAttachment().getHomeworks()
								.get(1);
						if (teaHomework2 != null) {
							if (StringUtils.isNotBlank(teaHomework2.getNote())) {
								teacher_backEt
										.setText(teaHomework2.getNote());
							}
							List<String> teaBackVideos = teaHomework2.getVideos();
							if(teaBackVideos != null && teaBackVideos.size() > 0){
								mNetRecordPath2 = teaBackVideos.get(0);
							}
							String teaBackVoice = teaHomework2.getVoiceURL();
							// A stored reply voice becomes the slot-2 source with the play toggle
							// ready.
							if (StringUtils.isNotBlank(teaBackVoice)) {
								recordFilePath2 = teaBackVoice;
								isPlay2 = true;
								adapter2 = new MainPointAdapter2(
										NewHomeworkEditAct.this);
								teacher_backGv.setAdapter(adapter2);
							}
							List<String> teaBackPics = teaHomework2.getPictureURLs();
							if (teaBackPics != null && teaBackPics.size() > 0) {
								// The reply grid then shows the loaded picture list itself.
								selectedPicture2 = teaBackPics;
								adapter2 = new MainPointAdapter2(
										NewHomeworkEditAct.this);
								teacher_backGv.setAdapter(adapter2);
							}
						}
					} else {
						teaHomework2.setPictureURLs(selectedPicture2);
						List<String> videos = new ArrayList<String>();
						teaHomework2.setVideos(videos);
					}
				}

				// Feedback homeworks entry 0 is the parent's answer to slot 1, and entry 1 is the
				// answer to slot 2.
				if (homework.getFeedback().getHomeworks() != null && homework.getFeedback().getHomeworks().size() > 0) {
					HomeworkTeaAttachment parHomework = homework.getFeedback()
							.getHomeworks().get(0);
					// The single | evaluates all three operands, and > binds tighter than |, so
					// this is note OR voice OR (picture count > 0). A null picture list throws
					// here.
					boolean hasBackPlayInfo = StringUtils.isNotBlank(parHomework
							.getNote())
							| StringUtils.isNotBlank(parHomework
									.getVoiceURL())
							| parHomework.getPictureURLs().size() > 0;
					// Any parent content shows the feedback block and the reply editor; with none,
					// the empty state is shown and the reply area is hidden.
					if (parHomework.getVideos().size() > 0 | hasBackPlayInfo) {
						parent_back_linear.setVisibility(View.VISIBLE);
						parent_back_empty_linear.setVisibility(View.GONE);
						teacher_backLL.setVisibility(View.VISIBLE);
						parent_back_contentTV.setText(parHomework.getNote()
								+ "");

						Log.d("NewHomeworkEditAct", "文字"+parHomework.getNote());
						
						List<String> videos = parHomework.getVideos();
                        if (videos != null && videos.size() > 0) {
                            mTeacherRecordPath = videos.get(0);
                            Log.d("NewHomeworkEditAct", "家长的"+mTeacherRecordPath);
                        }
                        backPic = parHomework.getPictureURLs();
                        if (backPic.size() > 0) {
                            // Builds the pager arrays; for 3 pictures the captions are "1 / 3", "2
                            // / 3" and "3 / 3". photoToken reads getPictures().get(i) for each URL
                            // index, so the key list must be at least as long as the URL list.
                            photoURLs = new String[backPic.size()];
                            photoToken = new String[backPic.size()];
                            descs = new String[backPic.size()];
                            for (int i = 0; i < backPic.size(); i++) {
                                photoURLs[i] = backPic.get(i);
                                photoToken[i] = parHomework.getPictures().get(i);
                                descs[i] = (i + 1) + " / " + backPic.size();
                            }
                        }
                        backPicAdapter = new ParentBackPicAdapter(NewHomeworkEditAct.this, backPic);
                        parent_back_picGV.setAdapter(backPicAdapter);
                        
                        // A non-blank parent voice arms playBackVoice, so the first tap on the
                        // parent voice cell starts playback.
                        backVoice = parHomework.getVoiceURL();
                        if (StringUtils.isNotBlank(backVoice)) {
                            playBackVoice = true;
                        }

					} else {
						parent_back_linear.setVisibility(View.GONE);
						parent_back_empty_linear.setVisibility(View.VISIBLE);
						teacher_backLL.setVisibility(View.GONE);
					}

					// The second feedback entry is shown only when it has a note, voice, picture
					// or video.
					if (homework.getFeedback().getHomeworks().size() > 1) {

						HomeworkTeaAttachment parHomework2 = homework
								.getFeedback().getHomeworks().get(1);
						if (parHomework2 != null) {

							List<String> parentBackPics = parHomework2
									.getPictureURLs();
							List<String> parentBackVideos = parHomework2.getVideos();
							int parentPic = 0;
							int parentVideos = 0;
							if (parentBackPics != null) {
								parentPic = parentBackPics.size();
							}
							if (parentBackVideos != null) {
								parentVideos = parentBackVideos.size();
							}
							if (StringUtils.isNotBlank(parHomework2.getNote())
									|| StringUtils.isNotBlank(parHomework2
											.getVoiceURL())
									|| parentPic > 0 || parentVideos > 0) {
								parent_back_linear2.setVisibility(View.VISIBLE);
								parent_back_contentTV2.setText(parHomework2
										.getNote() + "");
							}else {
								parent_back_linear2.setVisibility(View.GONE);
								// This break leaves case 1 entirely, so an empty second feedback
								// entry skips the rest of the parent slot-2 setup.
								break;
							}
							List<String> parBackVideos = parHomework2.getVideos();
							if (parBackVideos != null && parBackVideos.size() > 0) {
								mTeacherRecordPath2 = parBackVideos.get(0);
							}
                            backPic2 = parHomework2.getPictureURLs();
                            if (backPic2.size() > 0) {
                                photoURLs2 = new String[backPic2.size()];
                                descs2 = new String[backPic2.size()];
                                for (int i = 0; i < backPic2.size(); i++) {
                                    photoURLs2[i] = backPic2.get(i);
                                    descs2[i] = (i + 1) + " / " + backPic2.size();
                                }
                            }
                            backVoice2 = parHomework2.getVoiceURL();
                            if (StringUtils.isNotBlank(backVoice2)) {
                                playBackVoice2 = true;
                            }
                            backPicAdapter2 = new ParentBackPicAdapter2(NewHomeworkEditAct.this, backPic2);
                            parent_back_picGV2.setAdapter(backPicAdapter2);
						}
					}
				}

				break;
			// 删除语音提醒
			case 2:
				recordFilePath = "";
				teaHomework.setVoiceURL(recordFilePath);
				teaHomework.setVoice(recordFilePath);
				voice_play_relative.setVisibility(View.GONE);
				showToast(NewHomeworkEditAct.this, "删除服务器录音成功");
				break;

			// Attendance succeeded: the success dialog shows the chosen state, the attendance
			// button is greyed and made unclickable, and the work_attendance badge is shown.
			case 3:
				dismissDialog();
				showCheckDialogSuccess(checkState);
				titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
				titleRightButton.setClickable(false);
				work_attendance_stateIv.setImageResource(R.drawable.work_attendance);
				work_attendance_stateIv.setVisibility(View.VISIBLE);
				// After 3000 ms a background thread closes the screen if the success dialog is
				// still open; tapping the dialog image closes it sooner.
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(3000);
						if (checkDialogSuccess.isShowing()) {
							finish();
						}
					}
				}).start();
				break;
			// Picker or camera result for slot 1; the grid is rebuilt only when pictures remain.
			case 4:

				if (selectedPicture.size() > 0) {
					adapter = new MainPointAdapter(NewHomeworkEditAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}

				break;
			// Voice chosen from the external audio app for slot 1.
			case 5:
				if (StringUtils.isNotBlank(recordFilePath)) {
					adapter = new MainPointAdapter(NewHomeworkEditAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}

				break;
			// Rebuilds unconditionally, so deletions shrink the grid even when the list becomes
			// empty.
			case 6:
				adapter = new MainPointAdapter(NewHomeworkEditAct.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			// Messages 7, 8 and 9 are the slot-2 counterparts of 4, 5 and 6.
			case 7:
				if (selectedPicture2.size() > 0) {
					adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
					teacher_backGv.setAdapter(adapter2);
				}

				break;
			case 8:
				if (StringUtils.isNotBlank(recordFilePath2)) {
					adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
					teacher_backGv.setAdapter(adapter2);
				}

				break;
			case 9:
				adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
				teacher_backGv.setAdapter(adapter2);
				break;
			// Sent by the server-time callback once nowTime holds the server time;
			// courseInfo.isAttendance() decides whether the attendance button shows at all.
			case 10:
				// 是否显示已查
				boolean attendance = courseInfo.isAttendance();

				if (attendance) {
					// Status 1 or 8 greys the button. Status 7, 2 or 4 highlights it only while
					// nowTime lies inside [timeBegin - tea_before, timeBegin + tea_after], the
					// same window as the tap; e.g. begin 540, before 10, after 15 gives 530 to 555.
					// Any other status keeps the current colour, but the button is still shown.
					if (status == 1 || status == 8) {
						titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
					} else if (status == 7 || status == 2 || status == 4) {
						// 根据考勤设置 心得时间按钮
						if (nowTime >= (courseInfo.getTimeBegin() - tea_before)
								&& nowTime <= (courseInfo.getTimeBegin() + tea_after)) {
							titleRightButton.setTextColor(Color.parseColor("#ff9600"));
						} else {
							titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
						}
					}
					titleRightButton.setVisibility(View.VISIBLE);
				} else {
					titleRightButton.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	// 计时
	private long currTime = 0;
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();
	/**
	 * Its videos are set to null whenever a stored video is deleted.
	 */
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	/**
	 * Handler for the video recording timer: message 0 shows mTime, and message 1 stops the video
	 * recording on the main thread.
	 */
	private Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mTv_timer.setText(mTime);
				break;
			case 1:
				stopRecordVideo();
				break;
			}
		}
	};
	private String recordTime = "";
	/**
	 * Latest "mm:ss" value produced by recordRunnable; record_img_stop shows it as the final
	 * length.
	 */
	private String currRecordTime = "";
	/**
	 * Main-thread handler that reposts recordRunnable every second while a voice recording runs;
	 * removeCallbacks on it stops the clock.
	 */
	private Handler recordHandler = new Handler();
	/**
	 * Attendance choice: -1 before the dialog opens, then 0 attended, 1 absent, 2 leave.
	 * showCheckDialogSuccess picks its image from it.
	 */
	int checkState = -1;

    /**
     * Preference key prefixes for the local videos. findViews appends the schedule id and the
     * lesson start so each lesson has its own key; schedule 12 starting at 1500000000 gives
     * localRecordPath_Teacher:121500000000.
     */
    private String LOCALRECORD = "localRecordPath_Teacher:";
    private String LOCALRECORD2 = "localRecordPath_Teacher2:";
    private boolean isShowRecord = true;
    private boolean isShowRecord2 = true;
    /**
     * When false, the next mVideosHandle message skips hiding the close button once and sets the
     * flag back to true; giveUpVideos clears it.
     */
    private boolean isCloseGone = true;
    private boolean isCloseGone2 = true;
    private PopupWindow mVideoPop = null;
    /**
     * Homework id returned by a successful send, passed to SuccessTask.
     */
    private int sendHomeworkId = 0;
    /**
     * Intent markers: a value of -1 in one of these chooses which serialized object findViews
     * reads.
     */
    private int todayCourse = 0;
    private int tobecomment = 0;
    private int sendWorkState = 0;

    // 隐藏关闭按钮
    private Handler mVideosHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ident_video 0 takes the slot-1 branch here. The message arrives 5000 ms after
            // shoot_button starts a recording and hides the close button.
            if (ident_video <= 1) {
                if (isCloseGone) {
                    mIv_close.setVisibility(View.GONE);
                } else {
                    isCloseGone = true;
                }
            } else if (ident_video == 2) {
                if (isCloseGone2) {
                    mIv_close.setVisibility(View.GONE);
                } else {
                    isCloseGone2 = true;
                }
            }
        }
    };

    /**
     * Receives ThreadShow's messages every 200 ms on the main thread, where reading the rating
     * bars is allowed.
     */
    Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int i = (int) work_ratingbar_1.getRating()
                        + (int) work_ratingbar_2.getRating()
                        + (int) work_ratingbar_3.getRating()
                        + (int) work_ratingbar_4.getRating();
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Replaces selectedPicture with the given list and rebuilds the slot-1 grid. An empty list
     * changes nothing, and a null list throws on size().
     */
    private void showPicture(List<String> pictureURLs) {
        if (pictureURLs.size() > 0) {
            selectedPicture = pictureURLs;
            main_point_gv_pic.setVisibility(View.VISIBLE);
            // 给图片容器设值
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    /**
     * Stores a non-blank voice URL as the slot-1 source, arms the play toggle and rebuilds the
     * grid. A blank URL changes nothing, and nothing is played.
     */
    private void startPlayVoice(String voiceURL) {
        if (StringUtils.isNotBlank(voiceURL)) {
            recordFilePath = voiceURL;
            isPlay = true;
            voice_play_stateTv.setText("点击播放录音");
            // 给图片容器设值
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    /**
     * Turns a length in milliseconds into "mm:ss" from the Calendar MINUTE and SECOND fields of
     * that instant. 75000 gives "01:15" in a time zone whose offset is a whole number of hours,
     * and 0 or less gives "00:00".
     */
    private String getBackVoiceTime(int voiceBackTime) {
        String sTime = "00:00";
        if (voiceBackTime > 0) {
            String minute = "";
            String second = "";
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date(voiceBackTime));
            int min = ca.get(Calendar.MINUTE);
            int sec = ca.get(Calendar.SECOND);
            if (min < 10) {
                minute = "0" + min;
            } else {
                minute = "" + min;
            }
            if (sec < 10) {
                second = "0" + sec;
            } else {
                second = "" + sec;
            }
            sTime = minute + ":" + second;
        }
        return sTime;
    }

    private int recentcomment = 0;
    private int history_homework = 0;
    /**
     * Voice recording clock, first run 500 ms after startRecording and then every second. Nine
     * seconds show as "00:09", and the tick after 0:59 rolls over: currentSec 60 becomes minute 1,
     * second 0, shown as "01:00".
     */
    private Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            currentSec += 1;
            if (currentSec < 10) {
                currRecordTime = "0" + currentMin + ":0" + currentSec;
                record_time_text_popup.setText("0" + currentMin + ":0" + currentSec);
            } else if (currentSec >= 10 && currentSec < 60) {
                currRecordTime = "0" + currentMin + ":" + currentSec;
                record_time_text_popup.setText("0" + currentMin + ":" + currentSec);
            } else if (currentSec == 60) {
                currentMin += 1;
                currentSec = 0;
                currRecordTime = "0" + currentMin + ":0" + currentSec;
                record_time_text_popup.setText("0" + currentMin + ":0" + currentSec);
            }
            // Reposts itself, so only removeCallbacks on recordHandler ends the clock.
            recordHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Creates the send progress dialog once; touches outside it do not close it.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在发送点评内容，请稍等。。。");
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dismisses the send dialog only if it exists and is showing, so repeated calls from several
     * callbacks do nothing once it is closed.
     */
    private void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.homework_pic_error) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.homework_pic_error)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.homework_pic_error)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        pointView = View.inflate(this, R.layout.new_homework_edit_t, null);
        setContentView(pointView);
        // startRecording reads this to refuse recording without mounted external storage.
        sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        getDay();
        findViews();
        setListener();
        initDialog();
        getFile();
    }
    int beforeDate = 0;
    int currDate = 0;
    int tomorrowDate = 0;

    private void getDay() {
        String nowDate = DateUtil.now() + " 00:00:00";
        int curr = DateUtil.formatDate(nowDate);
        // beforeDate is one day before today's midnight, and currDate is
        // one day after it.
        beforeDate = curr - daySeconds;
        currDate = curr + daySeconds;
    }

    /**
     * Creates the voice directory and the compression output directory if they are missing; mkdirs
     * failures are not reported.
     */
    private void getFile() {
        File videoDir = new File(YzConstant.USER_SOUND_PATH);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File videoDir2 = new File(YzConstant.USER_SILICOMPRESSOR);
        if (!videoDir2.exists()) {
            videoDir2.mkdirs();
        }
    }

    private void initVideoPath() {
    }

    /**
     * Receives the compression thread's messages on the main thread, where adapters and
     * preferences are updated. Messages 1 and 2 save the compressed path for slot 1 or 2 and
     * rebuild its grid; 3 and 4 show or hide the progress dialog.
     */
    private Handler videoHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sp.edit().putString(LOCALRECORD, mRecordPath).commit();
                    adapter = new MainPointAdapter(NewHomeworkEditAct.this);
                    main_point_gv_pic.setAdapter(adapter);
                    break;
                case 2:
                    sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
                    adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
                    teacher_backGv.setAdapter(adapter2);
                    break;
                case 3:
                    showProgressVideo("", "压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。",
                            -1);
                    break;
                case 4:
                    hideProgressVideo();
                    break;
            }
        }
    };

    /**
     * On touch down, asks checkCameraFocus to move the focus marker. Returning true consumes every
     * touch on the surface.
     */
    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    checkCameraFocus(event);
                    break;
            }
            return true;
        }
    };

    /**
     * startRecordPrepare overwrites this with the videoLength it receives.
     */
    public int RECORD_TIME_MAX = 60000;
    /**
     * ************************* 录制拍摄 *****************************
     */
    private boolean mHasStop = false;
    private boolean mHasStop2 = false;
    /**
     * Set after a successful send, so onStop does not write the draft back into the file that was
     * just cleared.
     */
    private boolean draftCleared = false;

    /**
     * True once the share hint has been dismissed; findViews then keeps the hint hidden.
     */
    private boolean isShowShareImg = false;

    private long videoTime = 0;
    private long videoTime2 = 0;

    /**
     * Restores the slot-1 draft, then takes in a graffiti picture and a video path left in the
     * userInfo preferences. It runs after onCreate and after every return from a launched screen,
     * so the draft is reread each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Lessons not yet held ("未上") have no draft; the same check guards the write in onStop.
        if (!"未上".equals(cover)) {
            backUpSP = getSharedPreferences(courseInfo.getTimeBegin() + "", Context.MODE_PRIVATE);
            String tv_content = backUpSP.getString("tvContent", "");
            main_point_tv_content.setText(tv_content);
            String voice = backUpSP.getString("voice", "");
            teaHomework.setVoiceURL(voice);
            startPlayVoice(voice);
            // The pictures come back in the iteration order of the stored set, not in the order
            // they were picked.
            Set<String> pictureSet = backUpSP.getStringSet("picture", null);
            if (pictureSet != null) {
                List<String> pictureList = new ArrayList<>();
                Iterator<String> iterator = pictureSet.iterator();
                while (iterator.hasNext()) {
                    pictureList.add(iterator.next());
                }
                teaHomework.setPictureURLs(pictureList);
                showPicture(pictureList);
            }
            // Missing rating keys read as 0.
            int work_ratingbar_grade1 = backUpSP.getInt("work_ratingbar_1", 0);
            int work_ratingbar_grade2 = backUpSP.getInt("work_ratingbar_2", 0);
            int work_ratingbar_grade3 = backUpSP.getInt("work_ratingbar_3", 0);
            int work_ratingbar_grade4 = backUpSP.getInt("work_ratingbar_4", 0);
            work_ratingbar_1.setRating(work_ratingbar_grade1);
            work_ratingbar_2.setRating(work_ratingbar_grade2);
            work_ratingbar_3.setRating(work_ratingbar_grade3);
            work_ratingbar_4.setRating(work_ratingbar_grade4);
        }

        // A pending edited picture is appended to slot 2 once; the flag is reset so a later resume
        // does not add it again.
        boolean is_editPic = sp.getBoolean("is_editPic", false);
        if (is_editPic) {
            String graffiti_picPath = sp.getString("graffiti_picPath", "");
            if (StringUtils.isNotBlank(graffiti_picPath)) {
                selectedPicture2.add(graffiti_picPath);
                teaHomework2.setPictureURLs(selectedPicture2);
                handler.sendEmptyMessage(7);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("is_editPic", false);
            editor.commit();
        }
        // ident_video still holds the slot of the button that opened the recorder. The hand-off
        // value is cleared after use, so it is taken in only once.
        if (ident_video == 1) {
            mRecordPathTemp = sp.getString("video_temp_teacher", "");
            if (StringUtils.isNotBlank(mRecordPathTemp)) {
                mRecordPath = mRecordPathTemp;
                sp.edit().putString(LOCALRECORD, mRecordPath).commit();
                // 给视频容器设值
                adapter = new MainPointAdapter(this);
                main_point_gv_pic.setAdapter(adapter);
                sp.edit().putString("video_temp_teacher", "").commit();
            }
        } else if (ident_video == 2) {
            mRecordPathTemp2 = sp.getString("video_temp_teacher", "");
            if (StringUtils.isNotBlank(mRecordPathTemp2)) {
                mRecordPath2 = mRecordPathTemp2;
                sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
                // 给视频容器设值
                adapter2 = new MainPointAdapter2(this);
                teacher_backGv.setAdapter(adapter2);
                sp.edit().putString("video_temp_teacher", "").commit();
            }

        }
    }

    @Override
    protected void onStop() {
        // This mirrors the check in onResume, because backUpSP is only set when cover is not "未上".
        // After a successful send has cleared the draft, nothing is written back.
        if (!"未上".equals(cover) && !draftCleared) {
            // Saves the slot-1 text, voice, pictures and star counts to backUpSP.
            String tv_content = main_point_tv_content.getText().toString().trim(); //输入的文字内容
            String voice = teaHomework.getVoiceURL(); //录音
            List<String> pictureURLs = teaHomework.getPictureURLs(); //图片
            SharedPreferences.Editor edit = backUpSP.edit();

            edit.putString("tvContent", tv_content);
            // A null voice leaves the saved value as it was.
            if (voice != null) {
                edit.putString("voice", voice);
            }
            if (pictureURLs != null) {
                // The TreeSet drops duplicate paths and sorts them.
                Set<String> pictureSet = new TreeSet<String>();
                for (int i = 0; i < pictureURLs.size(); i++) {
                    pictureSet.add(pictureURLs.get(i));
                }
                edit.putStringSet("picture", pictureSet);
            }

            int work_ratingbar_grade1 = (int) work_ratingbar_1.getRating();
            int work_ratingbar_grade2 = (int) work_ratingbar_2.getRating();
            int work_ratingbar_grade3 = (int) work_ratingbar_3.getRating();
            int work_ratingbar_grade4 = (int) work_ratingbar_4.getRating();
            int ratingCount = (work_ratingbar_grade1 + work_ratingbar_grade2 + work_ratingbar_grade3 + work_ratingbar_grade4);

            edit.putInt("work_ratingbar_1", work_ratingbar_grade1);
            edit.putInt("work_ratingbar_2", work_ratingbar_grade2);
            edit.putInt("work_ratingbar_3", work_ratingbar_grade3);
            edit.putInt("work_ratingbar_4", work_ratingbar_grade4);
            edit.commit();
            // Marks this schedule in the userInfo preferences as having a draft. A non-null
            // picture list counts even when empty; with no picture list, empty voice and text and
            // all bars at 0, nothing is marked.
            if (pictureURLs != null || !TextUtils.isEmpty(voice) || !TextUtils.isEmpty(tv_content) || (ratingCount) != 0) {
                SharedPreferences.Editor edit2 = sp.edit();
                edit2.putInt("et" + courseInfo.getScheduleUuid(), 1);
                edit2.commit();
            }
        }
        super.onStop();
    }

	/**
	 * Reads the intent, builds courseInfo, loads the preferences, looks up every view, builds the
	 * three popups, starts the server-time request and, when a homework exists, the homework
	 * request.
	 */
	private void findViews(){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		todayCourse = b.getInt("todayCourse");
		tobecomment = b.getInt("tobecomment");
		recentcomment = b.getInt("recentcomment");
		//判断是否是从历史页过来的
		history_homework = b.getInt("history_homework", 0);
		// The first marker equal to -1 wins, checked in this order; with none, the intent must
		// carry a Course under courseInfo. The other four shapes are copied field by field into a
		// new Course.
		if (todayCourse == -1) {
			CourseInfo brifle = (CourseInfo) b.getSerializable("courseInfo");
			 courseInfo = new Course();
			 courseInfo.setScheduleUuid(brifle.getScheduleUuid());
			 courseInfo.setStudentIconURL(brifle.getStudentIconURL());
			 courseInfo.setStudentName(brifle.getStudentName());
			 courseInfo.setOrgName(brifle.getOrgName());
			 courseInfo.setCourseName(brifle.getCourseName());
			 // The + "" round trip means the start and end values must print as a number that fits
			 // in an int.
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
		// Draft preferences file named after the lesson start, for example "1500000000".
		backUpSP = this.getSharedPreferences(courseInfo.getTimeBegin()+"", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");//赋值教师信息
		cover= b.getString("course","");
		isShowShareImg = sp.getBoolean("isShowShareImg", false);
		// Attendance window offsets, 0 when not stored.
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
		videoTime = System.currentTimeMillis();
		//课程当天结束时刻，再加一天
		int ctt=DateUtil.formatDate(DateUtil.formatTimeToDateString((courseInfo.getTimeBegin()), "yyyy-MM-dd") + " 23:59:50");
		tomorrowDate=ctt+daySeconds;				
		status=courseInfo.getStatus();
		//查询当前时间
		Map<String, Object> paramAs = new HashMap<String, Object>();
		paramAs.put("clientType", "2");
		paramAs.put("userUuid", userUuid);
		// The time task is executed right away, before initWorkTask below reuses the asynTask
		// field.
		initNowTimeTask();
		asynTask.execute(paramAs);
		//点评状态下做 考勤状态的变换 出席 未出席/旷课
		if(status == 1){
			// Badge for the current status: 1 attended, 7 not attended, 8 absent; other values
			// leave the badge as laid out.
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
		// The lesson-specific keys are finished here, before mRecordPath and mRecordPath2 are read
		// with them below.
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
		loadIntent();
		mCreated = true;
		
		// Local video paths saved for this lesson, or "" when none exist.
		mRecordPath = sp.getString(LOCALRECORD,"");
		mRecordPath2 = sp.getString(LOCALRECORD2,"");
		
		Log.d("NewHomeworkEditAct", ">>>>"+mRecordPath);
		/*******************************跟视频拍摄相关的数据*********************************/
		if (history_homework == -1) {//从复习页面点评情况下
			// Opened from history: the editing blocks and the attendance button are hidden.
			open_stateRl1.setVisibility(View.GONE);
			open_stateRl2.setVisibility(View.GONE);
			titleRightButton.setVisibility(View.GONE);
		}
		work_edit_stuname.setText(""+courseInfo.getStudentName());//头部信息：学生姓名，课程名称，课程时间，课程地点
		course_name.setText(""+courseInfo.getCourseName());
		class_address.setText(""+courseInfo.getOrgName());
		//格式化
		String textString = getResources().getString(R.string.find_today_time);
		String timeBegin = DateUtil.formatTimeToDateString((courseInfo.getTimeBegin()), "MM月dd日HH:mm");
		String timeEnd = DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(), "HH:mm");
		// The text is filled with the start as MM月dd日HH:mm and the end as HH:mm.
		String showText = String.format(textString, timeBegin, timeEnd);
		class_time.setText(showText+"");
		//准备考勤数据
		checkMap.put("clientType", "2");
		// Attendance parameters are prepared now; checkwork_type is added when the dialog opens.
		checkMap.put("userUuid", userUuid);
		// The schedule id here is the one the attendance request sends.
		courseIDs[0] = courseInfo.getScheduleId();
		checkMap.put("courseIDs", courseIDs);
		                    
		homeworkId = courseInfo.getHomeworkId();
		courseId = courseInfo.getCourseId();
		// A lesson not yet held gets a cover whose tap explains that it cannot be reviewed, and
		// the scroll view consumes every touch so nothing underneath reacts.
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
					return true;
				}
			});
		}else{
			rl_cover.setVisibility(View.GONE);
			// Returning false lets the scroll view handle touches normally.
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			//已有作业时显示分享并查询作业
			if(homeworkId > 0){
				// An existing homework shows the message and share icons. The share hint appears
				// until dismissed once, and the homework is requested with the student,
				// organization, homework and schedule ids.
				titleImage.setVisibility(View.VISIBLE);
				titleShareImage.setVisibility(View.VISIBLE);
				// Without braces, the if governs only the next line.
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
				// No homework yet: an empty attachment is installed.
				homework.setAttachment(attac);
			}
		}
		
		//重点图片适配器
		adapter = new MainPointAdapter(this);
		// Draws the slot-1 grid with only its video and voice cells before any data arrives.
		main_point_gv_pic.setAdapter(adapter);
		// Starts the 200 ms ticker; onDestroy stops it.
		threadShow =new ThreadShow(true);
		thread = new Thread(threadShow);
		thread.start();
		videoTime2 = System.currentTimeMillis();
		// The schedule and student ids are taken from courseInfo as built above.
		notMap.put("scheduleUuid", courseInfo.getScheduleUuid());
		notMap.put("studentUuid", courseInfo.getStudentUuid());
	}


    /**
     * 获取当前服务器时间
     */
    private void initNowTimeTask() {
        // Task for the server time: code 1 stores nowTime and sends handler message 10, a blank
        // answer or another code shows a toast, and a parse error is only printed.
        asynTask = new NetAsynTask("find_students", "https://www.school-app.example:8902/AppSvr/GetTimeNow/",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                    }


                    @Override
                    public void afterTask(String values) {
                        if (StringUtils.isBlank(values)) {
                            Utils.toast(NewHomeworkEditAct.this, "获取服务器当前时间出错！");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(values);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    nowTime = jsonObject.getInt("nowTime");
                                    handler.sendEmptyMessage(10);

                                } else {
                                    Utils.toast(NewHomeworkEditAct.this, "未获取到服务器当前时间！" + code);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }


    private void loadIntent() {
        // Both colours come from the same resource, so the bottom bar keeps one colour while
        // recording and after.
        mBackgroundColorNormal = getResources().getColor(R.color.black_);
        mBackgroundColorPress = getResources().getColor(R.color.black_);


    }

    /**
     * One NewHomeworkListener handles all plain clicks by view id; the rating listener and the
     * grid item listeners are also attached here.
     */
    private void setListener() {
        NewHomeworkListener listener = new NewHomeworkListener();
        mRl_video.setOnClickListener(listener);
        mIv_deleteRecord.setOnClickListener(listener);
        mIv_play.setOnClickListener(listener);
        mIv_record.setOnClickListener(listener);

        mIv_close.setOnClickListener(listener);
        mIv_finish.setOnClickListener(listener);
        mShoot_button.setOnClickListener(listener);




        video_cancel_popup.setOnClickListener(listener);
        video_popup1.setOnClickListener(listener);
        video_popup2.setOnClickListener(listener);

        iv_share_img.setOnClickListener(listener);
        rl_share_pro.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        titleRightButton.setOnClickListener(listener);

        send_workBt.setOnClickListener(listener);

        record_img_start.setOnClickListener(listener);
        record_img_stop.setOnClickListener(listener);
        record_img_play.setOnClickListener(listener);

        open_startPic_image.setOnClickListener(listener);
        open_startRecord_image.setOnClickListener(listener);

        record_cancel_popup.setOnClickListener(listener);
        record_finish_popup.setOnClickListener(listener);
        voice_play_imgIv.setOnClickListener(listener);
        voice_del_linear.setOnClickListener(listener);
        re_recording_linear.setOnClickListener(listener);

        // 拍照选择
        mBtnCancel.setOnClickListener(listener);
        mBtnCamare.setOnClickListener(listener);
        mBtnPhoto.setOnClickListener(listener);

        titleImage.setOnClickListener(listener);
        titleShareImage.setOnClickListener(listener);

        parent_back_voice_img.setOnClickListener(listener);

        record_img_start_ydd.setOnClickListener(listener);
        record_img_start_gzbj.setOnClickListener(listener);

        teacher_back_recIv.setOnClickListener(listener);
        teacher_back_picIv.setOnClickListener(listener);
        teacher_back_videoIv.setOnClickListener(listener);

        teacher_sendBt.setOnClickListener(listener);


        // 星级评分条的监听事件
        RatingBarListener ratingListener = new RatingBarListener();
        work_ratingbar_1.setOnRatingBarChangeListener(ratingListener);
        work_ratingbar_2.setOnRatingBarChangeListener(ratingListener);
        work_ratingbar_3.setOnRatingBarChangeListener(ratingListener);
        work_ratingbar_4.setOnRatingBarChangeListener(ratingListener);

        // 位置0为视频，位置1为录音，其后为图片
        main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 is the video cell: a server video is preferred, otherwise the local
                // file opens in VideoPlayerActivity1; with neither, the tap does nothing.
                if (position == 0) {
                    if (!TextUtils.isEmpty(mNetRecordPath)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mNetRecordPath);
                        intent.putExtra("video_ident","video_teacher");
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(mRecordPath)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, VideoPlayerActivity1.class);
                        intent.putExtra("recordPath", mRecordPath);
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    // MainPointAdapter tags position 1 with a ViewHolder2, so this cast matches
                    // that cell.
                    final MainPointAdapter.ViewHolder2 viewHolder2 = (MainPointAdapter.ViewHolder2) view.getTag();
                    if (StringUtils.isNotBlank(NewHomeworkEditAct.this.recordFilePath)) {
                        // isPlay true starts playback and shows the playing state, and the next
                        // tap stops it. A blank voice path ignores the tap.
                        if (isPlay) {
                            viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img1); // 播放的时候变换图片和文字
                            viewHolder2.homework_voiceStateTv.setText("正在播放");
                            startPlayPageRecord(viewHolder2);
                            isPlay = false;
                        } else if (!isPlay) {
                            // 停止播放
                            viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                            viewHolder2.homework_voiceStateTv.setText("点击播放录音");
                            stopPlayRecord();
                            isPlay = true;
                        }
                    }
                } else {
                    String[] photoURLs = new String[selectedPicture.size()];
                    String[] descs = new String[selectedPicture.size()];
                    for (int i = 0; i < selectedPicture.size(); i++) {
                        if (selectedPicture.get(i).substring(0, 4).equals("http")) {
                            photoURLs[i] = selectedPicture.get(i);
                        } else {
                            photoURLs[i] = "file://" + selectedPicture.get(i);
                        }
                        descs[i] = (i + 1) + " / " + selectedPicture.size();
                    }
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    intent.putExtra("position", position - 2);
                    startActivity(intent);
                }
            }
        });
        // Only picture cells can be deleted; returning true consumes the long press so no click
        // follows.
        main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                if (position >= 2) {
                    AlertDialog da = new AlertDialog.Builder(NewHomeworkEditAct.this)
                            .setTitle("提示")
                            .setMessage("是否删除图片？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            // A local picture is removed from teaHomework's list,
                                            // and the "picture" draft set is rewritten from
                                            // selectedPicture; an empty list stores an empty set.
                                            if (!"http".equals(selectedPicture.get(position - 2).substring(
                                                    0, 4))) {
                                                // 本地图片
                                                String url = selectedPicture.get(position - 2);
                                                teaHomework.getPictureURLs().remove( url);

                                                SharedPreferences.Editor edit = backUpSP.edit();
                                                Set<String> pictureSet = new TreeSet<String>();
                                                if (selectedPicture != null && selectedPicture.size() > 0) {
                                                    for (int j = 0; j < selectedPicture.size(); j++) {
                                                        pictureSet.add(selectedPicture.get(j));
                                                    }
                                                    edit.putStringSet("picture", pictureSet);
                                                } else {
                                                    edit.putStringSet("picture", pictureSet);
                                                }
                                                edit.commit();
                                                handler.sendEmptyMessage(6);

                                            } else if ("http".equals(selectedPicture.get(position - 2).substring(0, 4))) {
                                                // A server picture is removed from the URL and key
                                                // lists, and its key, the last path segment, is
                                                // queued in delKeys. The server copy is deleted only
                                                // when slot 1 is sent.
                                                String url = selectedPicture.get(position - 2);
                                                String[] keyLast = url.split("/");
                                                String key = keyLast[keyLast.length - 1];
                                                delKeys.add(key);
                                                teaHomework.getPictureURLs().remove(url);
                                                teaHomework.getPictures().remove(key);

                                                System.out.println("position==" + position
                                                        + "---selected.size==" + selectedPicture.size());
                                                handler.sendEmptyMessage(6);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).create();
                    // da is a non-null AlertDialog, so the else branch runs and the dialog is
                    // shown through VdsAgent.showDialog.
                    if (!(da instanceof AlertDialog)) {
                        da.show();
                    } else {
                        VdsAgent.showDialog(da);
                    }

                }
                return true;
            }
        });

        // 家长回传的录音与图片
        parent_back_picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Parent slot-1 grid: position 0 plays the parent's video, 1 toggles the parent's
                // voice, and 2 and up open the pager with the keys and back_pic_ident 22. Picture
                // positions exist only when backPic has entries, which is when handler message 1
                // filled the pager arrays.
                if (position == 0) {
                    if (StringUtils.isNotBlank(mTeacherRecordPath)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mTeacherRecordPath);
                        intent.putExtra("video_ident","video_parent");
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    final ParentBackPicAdapter.ViewHolder5 holder5 = (ParentBackPicAdapter.ViewHolder5) view.getTag();
                    if (playBackVoice) {
                        holder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
                        holder5.homework_voiceStateTv.setText("正在播放录音");
                        startPlayBackRecord(holder5);
                        playBackVoice = false;
                    } else if (!playBackVoice) {
                        holder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                        holder5.homework_voiceStateTv.setText("点击播放录音");
                        stopPlayRecord();
                        playBackVoice = true;
                    }
                } else {
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    intent.putExtra("position", position - 2);
                    intent.putExtra("back_pic_ident", 22);
                    intent.putExtra("photoToken", photoToken);
                    startActivity(intent);
                }
            }
        });

        // Slot-2 grid, handled like the slot-1 grid but with the slot-2 video paths,
        // recordFilePath2 and selectedPicture2.
        teacher_backGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (position == 0) {
                    if (!TextUtils.isEmpty(mNetRecordPath2)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mNetRecordPath2);
                        intent.putExtra("video_ident","video_teacher");
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(mRecordPath2)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, VideoPlayerActivity1.class);
                        intent.putExtra("recordPath", mRecordPath2);
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    MainPointAdapter2.ViewHolder22 viewHolder22 = (MainPointAdapter2.ViewHolder22) view.getTag();
                    if (StringUtils.isNotBlank(NewHomeworkEditAct.this.recordFilePath2)) {
                        if (isPlay2) {
                            viewHolder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
                            viewHolder22.homework_voiceStateTv.setText("正在播放");
                            startPlayPageRecord2(viewHolder22);
                            isPlay2 = false;
                        } else if (!isPlay2) {
                            viewHolder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                            viewHolder22.homework_voiceStateTv.setText("点击播放录音");
                            NewHomeworkEditAct.this.stopPlayRecord();
                            isPlay2 = true;
                        }
                    }
                } else {
                    String[] photoURLs = new String[selectedPicture2.size()];
                    String[] descs = new String[selectedPicture2.size()];
                    for (int i = 0; i < selectedPicture2.size(); i++) {
                        if (selectedPicture2.get(i).substring(0, 4).equals("http")) {
                            photoURLs[i] = selectedPicture2.get(i);
                        } else {
                            photoURLs[i] = "file://" + selectedPicture2.get(i);
                        }
                        descs[i] = (i + 1) + " / " + selectedPicture2.size();
                    }
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    intent.putExtra("position", position - 2);
                    startActivity(intent);
                }
            }
        });
        // Slot-2 picture deletion; it follows the slot-1 long press but writes the "picture2" set
        // and queues keys in delKeys2.
        teacher_backGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                if (position >= 2) {
                    AlertDialog da = new AlertDialog.Builder(NewHomeworkEditAct.this)
                            .setTitle("提示")
                            .setMessage("是否删除图片？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            if (!"http".equals(selectedPicture2.get(position - 2).substring(
                                                    0, 4))) {
                                                // 本地图片
                                                String url = selectedPicture2.get(position - 2);
                                                teaHomework2.getPictureURLs().remove(url);

                                                SharedPreferences.Editor edit = backUpSP.edit();
                                                Set<String> pictureSet = new TreeSet<String>();
                                                if (selectedPicture2 != null && selectedPicture2.size() > 0) {
                                                    for (int j = 0; j < selectedPicture2.size(); j++) {
                                                        pictureSet.add(selectedPicture2.get(j));
                                                    }
                                                    edit.putStringSet("picture2", pictureSet);
                                                } else {
                                                    edit.putStringSet("picture2", pictureSet);
                                                }
                                                edit.commit();
                                                handler.sendEmptyMessage(9);

                                            } else if ("http".equals(selectedPicture2.get(position - 2).substring(0, 4))) {
                                                String url = selectedPicture2.get(position - 2);
                                                String[] keyLast = url.split("/");
                                                String key = keyLast[keyLast.length - 1];
                                                delKeys2.add(key);
                                                teaHomework2.getPictureURLs().remove(url);
                                                teaHomework2.getPictures().remove(key);
                                                handler.sendEmptyMessage(9);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).create();
                    if (!(da instanceof AlertDialog)) {
                        da.show();
                    } else {
                        VdsAgent.showDialog(da);
                    }
                }
                return true;
            }
        });

        // Parent slot-2 grid: video, a voice toggle through startPlayBackRecord2, and a pager
        // without keys.
        parent_back_picGV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (position == 0) {
                    if (mTeacherRecordPath2 != null) {
                        Intent intent = new Intent(NewHomeworkEditAct.this,
                                PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mTeacherRecordPath2);
                        intent.putExtra("video_ident","video_parent");
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    ParentBackPicAdapter2.ViewHolder55 holder55 = (ParentBackPicAdapter2.ViewHolder55) view.getTag();
                    if (playBackVoice2) {
                        holder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
                        holder55.homework_voiceStateTv.setText("正在播放录音");
                        startPlayBackRecord2(holder55);
                        playBackVoice2 = false;
                    } else if (!playBackVoice2) {
                        holder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                        holder55.homework_voiceStateTv.setText("点击播放录音");
                        stopPlayRecord();
                        playBackVoice2 = true;
                    }
                } else {
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs2);
                    intent.putExtra("descs", descs2);
                    intent.putExtra("position", position - 2);
                    startActivity(intent);
                }
            }
        });

    }

    // 星级评审
    class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        @Instrumented
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
            // The total is rebuilt from all four bars rather than the changed one; ratings are
            // truncated, so 3.5 counts as 3.
            int value_1 = (int)work_ratingbar_1.getRating();
            int value_2 = (int)work_ratingbar_2.getRating();
            int value_3 = (int)work_ratingbar_3.getRating();
            int value_4 = (int)work_ratingbar_4.getRating();

            int sun = value_1+value_2+value_3+value_4;
            sun_ratingTv.setText("总星："+sun);
        }
    }

	/**
	 * 初始化删除图片任务
	 */
	private void initDelURLTask() {
		// Delete request for one file key; success is silent, and a blank answer or another code
		// shows a toast.
		asynTask = new NetAsynTask("delete_file_ident",
				"https://api.homework.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditAct.this, "删除图片出错");
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code != 1) {
									showToast(NewHomeworkEditAct.this,
											"删除图片出错，错误码（" + code + "）");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Empties the slot-1 picture list and hides the grid.
	 */
	private void closePicture() {
		selectedPicture.clear();
		main_point_gv_pic.setVisibility(View.GONE);
	}

	/**
	 * 考勤成功弹框
	 */
	private void showCheckDialogSuccess(int state) {
		// Shows a full-screen result dialog whose image follows state: 0 attended, 1 absent, 2
		// leave; any other value keeps the layout's image. Tapping the image closes the dialog and
		// the screen.
		checkDialogSuccess = new Dialog(this, R.style.zhaopeixun_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);

		View view = inflater.inflate(R.layout.checkwork_dialog_success, null);
		ImageView check_dialog_successIv = (ImageView) view
				.findViewById(R.id.check_dialog_successIv);
		if (state == 0) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_attendance_success);
		} else if (state == 1) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_absenteeism_success);
		} else if (state == 2) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_leave_success);
		}
		check_dialog_successIv.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				checkDialogSuccess.dismiss();
				finish();
			}
		});
		checkDialogSuccess.setContentView(view);
		Window winDialog = checkDialogSuccess.getWindow();
		WindowManager.LayoutParams lp = winDialog.getAttributes();
		winDialog.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		winDialog.setAttributes(lp);
		checkDialogSuccess.setCanceledOnTouchOutside(true);
		// checkDialogSuccess was just created, so this test sends the dialog to
		// VdsAgent.showDialog.
		if (!(checkDialogSuccess instanceof Dialog)) {
			checkDialogSuccess.show();
		} else {
			VdsAgent.showDialog(checkDialogSuccess);
		}
	}

	/**
	 * 删除百度云视频的方法
	 */
	private void deleteBaiduYunRecord(final String path_key) {
		// Confirms replacing the stored slot-1 video. On confirm it drops the local file and its
		// preference, passes the key to Utils.deleteBaiduVideos, clears the slot's video list and
		// flags, redraws the grid and opens the recorder. It works on slot 1 whatever ident_video
		// holds.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// 如果之前有本地录制，则删除一下。
						sp.edit().putString(LOCALRECORD, "").commit();
						File f = new File(mRecordPath);
						if (f.exists()) {
							f.delete();
						}
						mRecordPath = "";
						Utils.deleteBaiduVideos(path_key);
						backUpFeedBackInfo.setVideos(null);
						List<String> videoss = new ArrayList<String>();
						teaHomework.setVideos(videoss);
						isBaiduDete = true;
						isRecording = false;
						recordFinish=false;
						mNetRecordPath="";
						adapter=new MainPointAdapter(NewHomeworkEditAct.this);
						main_point_gv_pic.setAdapter(adapter);
						startVideoRecord();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}

	}
	/**
	 * 删除百度云视频的方法
	 */
	private void deleteBaiduYunRecord2(final String path_key) {
		// Slot-2 counterpart of deleteBaiduYunRecord.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// 如果之前有本地录制，则删除一下。
						sp.edit().putString(LOCALRECORD2, "").commit();
						File f = new File(mRecordPath2);
						if (f.exists()) {
							f.delete();
						}
						mRecordPath2 = "";
						Utils.deleteBaiduVideos(path_key);
						backUpFeedBackInfo.setVideos(null);
						List<String> videoss = new ArrayList<String>();
						teaHomework2.setVideos(videoss);
						isBaiduDete2 = true;
						isRecording2 = false;
						recordFinish2=false;
						mNetRecordPath2="";
						adapter2=new MainPointAdapter2(NewHomeworkEditAct.this);
						teacher_backGv.setAdapter(adapter2);
						startVideoRecord();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}

	}
	/**
	 * 开始视频录制
	 */
	private void startVideoRecord() {
		// Opens the recorder only for a stored maximum above 5 seconds, so 5 is refused and 6
		// accepted. With 30 seconds the limit is 30000 ms, and the minimum is 1.5 * 1000 = 1500
		// ms, at 960 x 960, 20 frames per second and 700000 bits per second. onResume takes in any
		// path left under video_temp_teacher.
		if (mVideoLength > 5) {
			MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
					.fullScreen(false)
					.smallVideoWidth(960)
					.smallVideoHeight(960)
					.recordTimeMax(1000 * mVideoLength)
					.maxFrameRate(20)
					.videoBitrate(700000)
					.captureThumbnailsTime(1)
					.recordTimeMin((int) (1.5 * 1000))
					.build();
			MediaRecorderActivity.goSmallVideoRecorder(this,
					VideoPlayerActivity.class.getName(), config);
		} else {
			Utils.toast(this, "视频录制时间最少设置5秒");
		}
	}
	/**
	 * Confirms recording again over a local video for the slot in ident_video. The file and its
	 * preference are deleted, the flags reset so shoot_button works again, the grid redrawn and
	 * the recorder opened; other ident values do nothing.
	 */
	private void reRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							sp.edit().putString(LOCALRECORD, "").commit();
							File f = new File(mRecordPath);
							if (f.exists()) {
								f.delete();
							}
							isRecording = false;
							mRecordPath = "";
							recordFinish=false;
							isShowRecord=true;
							adapter=new MainPointAdapter(NewHomeworkEditAct.this);
							main_point_gv_pic.setAdapter(adapter);
							startVideoRecord();
						} else if (ident_video == 2) {
							sp.edit().putString(LOCALRECORD2, "").commit();
							File f = new File(mRecordPath2);
							if (f.exists()) {
								f.delete();
							}
							isRecording2 = false;
							mRecordPath2 = "";
							recordFinish2=false;
							isShowRecord2=true;
							adapter2=new MainPointAdapter2(NewHomeworkEditAct.this);
							teacher_backGv.setAdapter(adapter2);
							startVideoRecord();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}
	/**
	 * Confirms dropping an in-progress recording for the slot in ident_video. The file is deleted,
	 * the recording views hidden and the close button kept visible, since isCloseGone false makes
	 * the pending mVideosHandle message skip hiding it.
	 */
	private void giveUpVideos() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定放弃这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							isCloseGone=false;
							sp.edit().putString(LOCALRECORD, "").commit();
							File f = new File(mRecordPath);
							if (f.exists()) {
								f.delete();
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							mIv_close.setVisibility(View.VISIBLE);
							mShoot_button.setBackgroundResource(R.drawable.take_picture);
							isShowRecord=true;
							isRecording = false;
							mRecordPath = "";
							recordFinish=false;
							
						} else if (ident_video == 2) {
							isCloseGone2=false;
							sp.edit().putString(LOCALRECORD2, "").commit();
							File f = new File(mRecordPath2);
							if (f.exists()) {
								f.delete();
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							mIv_close.setVisibility(View.VISIBLE);
							mShoot_button.setBackgroundResource(R.drawable.take_picture);
							isShowRecord2=true;
							isRecording2 = false;
							mRecordPath2 = "";
							recordFinish2=false;
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}
	/**
	 * Confirms deleting the slot-1 video. A server video is passed to Utils.deleteBaiduVideos and
	 * a local file is deleted, so one confirm clears both, and the flags reset so a new recording
	 * can start.
	 */
	private void deleteRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);

						sp.edit().putString(LOCALRECORD, "").commit();
						if (!TextUtils.isEmpty(mNetRecordPath)) {
							Utils.deleteBaiduVideos(mNetRecordPath);
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<String>();
							teaHomework.setVideos(videoss);
							isBaiduDete = true;
							mNetRecordPath = "";
						}
						if (!TextUtils.isEmpty(mRecordPath)) {
							File f = new File(mRecordPath);
							if (f.exists()) {
								f.delete();
							}
							mRecordPath ="";
						}
						List<String> videoss = new ArrayList<String>();
						teaHomework.setVideos(videoss);
						isRecording = false;
						isShowRecord=true;
						recordFinish=false;
						adapter=new MainPointAdapter(NewHomeworkEditAct.this);
						main_point_gv_pic.setAdapter(adapter);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}
	/**
	 * Slot-2 counterpart of deleteRecord.
	 */
	private void deleteRecord2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);

						sp.edit().putString(LOCALRECORD2, "").commit();
						if (!TextUtils.isEmpty(mNetRecordPath2)) {
							Utils.deleteBaiduVideos(mNetRecordPath2);
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<String>();
							teaHomework2.setVideos(videoss);
							isBaiduDete2 = true;
							mNetRecordPath2 = "";
						}
						if (!TextUtils.isEmpty(mRecordPath2)) {
							File f = new File(mRecordPath2);
							if (f.exists()) {
								f.delete();
							}
							mRecordPath2 ="";
						}
						List<String> videoss = new ArrayList<String>();
						teaHomework2.setVideos(videoss);
						isRecording2 = false;
						isShowRecord2=true;
						mRecordPath2="";
						recordFinish2=false;
						adapter2=new MainPointAdapter2(NewHomeworkEditAct.this);
						teacher_backGv.setAdapter(adapter2);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result of CAMERA_READ_REQUEST is checked; a denial shows a toast and nothing
		// more.
		if (requestCode == CAMERA_READ_REQUEST && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Utils.toast(NewHomeworkEditAct.this, "拒绝打开权限！！");
		}
	}

	/**
	 * Resolves the finished recording for the slot. When Utils.getSubPath of the path names a
	 * directory, two entries pick the first listed file and any other count picks the last one
	 * listed. The path is saved and the grid redrawn only while no recording runs.
	 */
	private void recordVideoFinish() {
		if (ident_video <= 1) {
			String strRealPath1 = Utils.getSubPath(mRecordPath);
			File mPath = new File(strRealPath1);
			Log.d("NewHomeworkEditAct", "记录路径" + strRealPath1);
			System.out.println("记录路径" + strRealPath1);
			if (mPath.exists() && mPath.isDirectory()) {
				File[] images = mPath.listFiles();
				if (images.length == 2) {
					mRecordPath = images[0].getAbsolutePath();
				} else {
					for (int i = 0; i < images.length; i++) {
						mRecordPath = images[i].getAbsolutePath();
					}
				}
			}
			if (!TextUtils.isEmpty(mRecordPath) && !isRecording) {
				Log.d("NewHomeworkEditAct", "没有" + mRecordPath);
				sp.edit().putString(LOCALRECORD, mRecordPath).commit();
				adapter = new MainPointAdapter(NewHomeworkEditAct.this);
				main_point_gv_pic.setAdapter(adapter);
				mLl_record.setVisibility(View.GONE);
			}
		} else if (ident_video == 2) {
			String strRealPath1 = Utils.getSubPath(mRecordPath2);
			File mPath = new File(strRealPath1);
			Log.d("NewHomeworkEditAct", "记录路径" + strRealPath1);
			System.out.println("记录路径" + strRealPath1);
			if (mPath.exists() && mPath.isDirectory()) {
				File[] images = mPath.listFiles();
				if (images.length == 2) {
					mRecordPath2 = images[0].getAbsolutePath();
				} else {
					for (int i = 0; i < images.length; i++) {
						mRecordPath2 = images[i].getAbsolutePath();
					}
				}
			}
			if (!TextUtils.isEmpty(mRecordPath2) && !isRecording2) {
				Log.d("NewHomeworkEditAct", "没有" + mRecordPath2);
				sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
				adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
				teacher_backGv.setAdapter(adapter2);
				mLl_record.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 考勤请求，成功后通知 handler 继续提交
	 */
	@SuppressWarnings("unused")
	private void initCheckworkTask() {
		// Attendance request. beforeTask closes checkDialog and shows the progress dialog; code 1
		// sends handler message 3, and anything else, a blank answer or a parse error dismisses
		// the dialog with a toast.
		asynTask = new NetAsynTask("attendance_ident", "https://www.homework.example:8902/AppSvr/Attendance/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
				if (checkDialog.isShowing()) {
					checkDialog.dismiss();
				}
				showDialog();
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					Utils.toast(NewHomeworkEditAct.this, "服务器连接错误");
					dismissDialog();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int errorCode = json.getInt("code");
						if (errorCode == 1) {
							handler.sendEmptyMessage(3);
						} else {
							Utils.toast(NewHomeworkEditAct.this, errorCode);
							dismissDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.toast(NewHomeworkEditAct.this, "服务器连接错误");
						dismissDialog();
					}
				}
			}
		});
	}

	/**
	 *
	 * 考勤信息推送
	 *
	 */
	@SuppressWarnings("unused")
	private void initCheckworkNotfiyTask() {
		// Attendance push task whose callbacks do nothing.
		asynTask = new NetAsynTask("attendance_notfiy_ident", "https://www.homework.example/weChat/attendancePush", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
			}
		});
	}

	/**
	 *
	 * 刷新录音
	 *
	 */
	private void refreshRecord() {
		// Resets the voice popup to its start state. The clock, recorder and player stop first,
		// the slot's local file is deleted (a server URL is only cleared), and the draft voice is
		// removed. For slot 1 the saved text draft goes too, since putString with null removes a
		// key.
		recordHandler.removeCallbacks(recordRunnable);
		stopRecord();
		if (mPlayer != null) {
			stopPlayRecord();
		}
		if (ident_voice == 1) {
			if (StringUtils.isNotBlank(recordFilePath)) {
				if (!"http".equals(recordFilePath.substring(0, 4))) {
					File deleteFile = new File(recordFilePath);
					if (deleteFile.exists())
						deleteFile.delete();
				}
				recordFilePath = "";
				teaHomework.setVoiceURL(recordFilePath);
			}
		} else if (ident_voice == 2) {
			if (StringUtils.isNotBlank(recordFilePath2)) {
				if (!"http".equals(recordFilePath2.substring(0, 4))) {
					File deleteFile = new File(recordFilePath2);
					if (deleteFile.exists())
						deleteFile.delete();
				}
				recordFilePath2 = "";
				teaHomework2.setVoiceURL(recordFilePath2);
			}
		}
		record_relative_img_popup.setVisibility(View.VISIBLE);
		record_img_start_gzbj.setVisibility(View.VISIBLE);
		record_popup_select_view.setVisibility(View.VISIBLE);
		re_recording_linear.setVisibility(View.GONE);
		record_img_play.setVisibility(View.GONE);
		record_time_text_popup.setVisibility(View.GONE);
		record_time_text_popup.setText("00:00");
		record_text_popup.setText("点击开始录音");
		record_text_popup.setVisibility(View.GONE);
		record_img_start.setVisibility(View.VISIBLE);
		// 清除SP中备份的录音数据
		if (ident_voice == 1) {
			SharedPreferences.Editor ed = backUpSP.edit();
			ed.putString("voice", null);
			ed.putString("tvContent", null);
			ed.commit();
		} else if (ident_voice == 2) {
			SharedPreferences.Editor ed = backUpSP.edit();
			ed.putString("voice2", "");
			ed.putString("tvContent2", null);
			ed.commit();
		}
	}

	/**
	 *
	 * 开始录音（UI部分）
	 *
	 */
	private void startRecording() {
		// Needs mounted external storage. Names the file record_ plus the current milliseconds,
		// such as record_1500000000000.m4a under USER_SOUND_PATH, and sets it as the slot's path
		// before startRecord reads it.
		if (!sdCardExit) {
			showToast(this, "请插入SD存储卡");
			return;
		}
		currentSec = 0;
		currentMin = 0;
		record_img_start.setVisibility(View.GONE);
		record_img_stop.setVisibility(View.VISIBLE);
		record_img_play.setVisibility(View.GONE);
		re_recording_linear.setVisibility(View.VISIBLE);
		recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
		if (ident_voice == 1) {
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
		} else if (ident_voice == 2) {
			recordFilePath2 = YzConstant.USER_SOUND_PATH + recordFileName;
		}
		// If startRecord fails, its catch removes this pending clock post.
		recordHandler.postDelayed(recordRunnable, 500);
		startRecord();
	}

	/**
	 *
	 * 显示选择录音POP窗体
	 *
	 */
	private void displayRecordPOP() {
		// Slides the voice popup in and shows it at the bottom of the screen.
		recordRlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		VdsAgent.showAtLocation(recordPop, pointView, Gravity.BOTTOM,0,0);
	}

	private void clearRecordPop() {
		recordPop.dismiss();
		recordRlPop.clearAnimation();
	}

	/**
	 *
	 * 显示选择视频POP窗体
	 *
	 */
	private void displayVideoPOP() {
		ll_video_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		VdsAgent.showAtLocation(mVideoPop, pointView, Gravity.BOTTOM,0,0);
	}

	private void clearVideoPop() {
		mVideoPop.dismiss();
		ll_video_popup.clearAnimation();
	}

	/**
	 *
	 * 显示选择图片POP窗体
	 *
	 */
	private void displayPOP() {
		mLlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));

		VdsAgent.showAtLocation(mPop, pointView, Gravity.BOTTOM,0,0);
	}

	private void clearPop() {
		mPop.dismiss();
		mLlPop.clearAnimation();
	}

	/**
	 *
	 * 七牛上传图片部分
	 *
	 */
	private void downImage(final String path) {
		// Uploads one local picture in two steps: a token request with the file size, then
		// UploadManager.put with a null key and that token. Each success appends the returned key
		// to the slot's picture keys and counts it; when the count reaches the slot's local
		// picture amount, uploadVoice or sendHomework follows. Keys are appended in completion
		// order, and any failure shows a toast and the chain does not continue.
		File f = new File(path);
		Map<String, Object> imgMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(this, f);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", "" + sizeLimit);
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.homework.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String result) {
					try {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditAct.this, "获取上传图片凭证服务器出错！");
						} else {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 1) {
								String uploadToken = json.getString("token");
								UploadManager uploadManager = new UploadManager();
								uploadManager.put(path, null,
										uploadToken, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info, JSONObject response) {
												try {
													if (info.isOK()) {
														// ident_pic is read when the upload completes.
														if (ident_pic == 1) {
															if (teaHomework.getPictures() == null) {
																teaHomework.setPictures(pictures);
																teaHomework.getPictures().add(response.getString("key"));
															} else {
																teaHomework.getPictures().add(response.getString("key"));
															}
															picCount++;
															// With 3 local pictures, the third completed upload
															// continues the chain.
															if (picAmount != 0 && picAmount == picCount) {
																if (voiceAmount == 0) {
																	sendHomework();
																} else {
																	uploadVoice();
																}
															}
														} else if (ident_pic == 2) {
															if (teaHomework2.getPictures() == null) {
																teaHomework2.setPictures(pictures2);
																teaHomework2.getPictures().add(response.getString("key"));
															} else {
																teaHomework2.getPictures().add(response.getString("key"));
															}
															picCount2++;
															if (picAmount2 != 0 && picAmount2 == picCount2) {
																if (voiceAmount2 == 0) {
																	sendHomework();
																} else {
																	uploadVoice();
																}
															}
														}
													} else {
														showToast(NewHomeworkEditAct.this, "上传图片出错");
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							} else {
								showToast(NewHomeworkEditAct.this, "获取上传图片凭证出错！错误码(" + code + ")");
								disDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			asynTask.execute(imgMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the slot's voice only when its URL is a local path; an existing server voice key is
	 * deleted first. Callers reach it only when the voice count found a local voice.
	 */
	private void uploadVoice() {
		if (ident_pic == 1) {
			String voiceUrl = teaHomework.getVoiceURL();
			if (StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0, 4))) {
				if (StringUtils.isNotBlank(teaHomework.getVoice())) {
					// delVoice executes its task before downVoice replaces asynTask, so both
					// requests go out.
					delVoice();
				}
				downVoice(voiceUrl);
			}
		} else if (ident_pic == 2) {
			String voiceUrl = teaHomework2.getVoiceURL();
			if (StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0, 4))) {
				if (StringUtils.isNotBlank(teaHomework2.getVoice())) {
					delVoice();
				}
				downVoice(voiceUrl);
			}
		}
	}

	/**
	 * Deletes the slot's current server voice key.
	 */
	private void delVoice() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		if (ident_pic == 1) {
			map.put("file_key", teaHomework.getVoice());
		} else if (ident_pic == 2) {
			map.put("file_key", teaHomework2.getVoice());
		}
		initDelVoiceTask();
		asynTask.execute(map);
	}

	/**
	 * Voice counterpart of downImage: a token request, then UploadManager.put. The returned key
	 * becomes the slot's voice, and since voiceAmount is at most 1, the first success calls
	 * sendHomework.
	 */
	private void downVoice(final String path) {
		File f = new File(path);
		Map<String, Object> voMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(this, f);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", "" + sizeLimit);
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.homework.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String result) {
					try {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditAct.this, "获取上传录音凭证服务器出错！");
						} else {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 1) {
								String uploadToken = json.getString("token");
								UploadManager uploadManager = new UploadManager();
								uploadManager.put(path, null,
										uploadToken, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info, JSONObject response) {
												try {
													if (info.isOK()) {
														if (ident_pic == 1) {
															teaHomework.setVoice(response.getString("key"));
															voiceCount++;
															if (voiceAmount != 0 && voiceAmount == voiceCount) {
																sendHomework();
															}
														} else if (ident_pic == 2) {
															teaHomework2.setVoice(response.getString("key"));
															voiceCount2++;
															if (voiceAmount2 != 0 && voiceAmount2 == voiceCount2) {
																sendHomework();
															}
														}
													} else {
														showToast(NewHomeworkEditAct.this, "上传录音出错");
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							} else {
								showToast(NewHomeworkEditAct.this, "获取上传录音凭证出错！错误码(" + code + ")");
								disDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			asynTask.execute(voMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 删除七牛上的录音
	 *
	 */
	private void initDelVoiceTask() {
		// Delete task for the old voice key; a blank answer closes the send dialog with a toast,
		// while the upload started alongside it continues.
		asynTask = new NetAsynTask("delete_file_ident", "https://www.homework.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					disDialog();
					showToast(NewHomeworkEditAct.this, "删除七牛录音出错");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int errorCode = json.getInt("code");
						if (errorCode == 1) {
							System.out.println("删除七牛录音成功");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 异步线程下载作业
	 *
	 */
	private void initWorkTask() {
		// Homework request: shows the progress dialog, then parses the answer into homework.
		asynTask = new NetAsynTask("get_homework_ident",
				"https://www.school-app.example:8902/AppSvr/GetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String res) {
						if (StringUtils.isBlank(res)) {
							showToast(NewHomeworkEditAct.this,
									"获取点评内容服务器出错");
							dismissDialog();
						} else {
							try {
								JSONObject jObject = new JSONObject(res);
								int code=jObject.getInt("code");
								// Only code 1 fills homework. Any other code shows the code in a
								// toast. A missing key or a wrong type throws, and the exception
								// is caught below, which shows a toast. Fields already set on
								// homework before the throw keep their new values.
								if(code==1){
									// Every key read here is required; a missing one throws into
									// the catch below.
									int scheduleId=jObject.getInt("scheduleId");
									boolean multi=jObject.getBoolean("multi");
									long setTime=jObject.getLong("setTime");
									int grade1=jObject.getInt("grade1");
									int grade2=jObject.getInt("grade2");
									int grade3=jObject.getInt("grade3");
									int grade4=jObject.getInt("grade4");		
									int purchHours=jObject.getInt("purchHours");
									int passHours=jObject.getInt("passHours");		
									homework.setMulti(multi);
									homework.setSetTime(setTime);
									homework.setGrade1(grade1);
									homework.setGrade2(grade2);
									homework.setGrade3(grade3);
									homework.setGrade4(grade4);
									homework.setScheduleId(scheduleId);
									homework.setPurchHours(purchHours);
									homework.setPassHours(passHours);
									// teacherName is required as well.
									homework.setTeacherName(jObject.getString("teacherName"));
									JSONObject attachJson=jObject.getJSONObject("attachment");
								    String note=attachJson.getString("note");
								    String voice=attachJson.getString("voice");
								    String voiceURL=attachJson.getString("voiceURL");
								    JSONArray feedBackVideosArray=attachJson.getJSONArray("videos");
									List<String>feedBackVideos=new ArrayList<String>();
									for (int i = 0; i < feedBackVideosArray.length(); i ++) {
										feedBackVideos.add(feedBackVideosArray.getString(i));
									}
									List<String> pictureURLs=new ArrayList<>();
							    	JSONArray array2=attachJson.getJSONArray("pictureURLs");
									for (int i = 0; i < array2.length(); i ++) {	
										pictureURLs.add(array2.getString(i));
									}
									// 去掉重复的图片地址
									for(int a=0;a<pictureURLs.size();a++){
										// Keeps the first copy of each URL, so [a, b, a] becomes
										// [a, b]. After a removal, j steps back so the element
										// shifted into j is checked too.
										for(int j=0;j<pictureURLs.size();j++){
											if(a!=j){
												if(pictureURLs.get(a).equals(pictureURLs.get(j))){
													pictureURLs.remove(j);
													j--;
												}
											}
										}
									}
							    	List<String> pictures=new ArrayList<>();
							    	JSONArray array=attachJson.getJSONArray("pictures");
									for (int i = 0; i < array.length(); i ++) {	
										pictures.add(array.getString(i));
									}
									// 去掉重复的图片key
									for(int a=0;a<pictures.size();a++){
										// Same first-copy rule for the picture keys; the two lists
										// are deduplicated separately.
										for(int j=0;j<pictures.size();j++){
											if(a!=j){
												if(pictures.get(a).equals(pictures.get(j))){
													pictures.remove(j);
													j--;
												}
											}
										}
									}
									// Each homeworks entry needs note, voice, voiceURL, pictures,
									// pictureURLs and videos.
									JSONArray array3=attachJson.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> lhs=new ArrayList<>();
									for (int i = 0; i < array3.length(); i ++) {	
										HomeworkTeaAttachment hwa=new HomeworkTeaAttachment();
										JSONObject obj=array3.getJSONObject(i);
										String note1=obj.getString("note");
										String voice1=obj.getString("voice");
										String voiceURL1=obj.getString("voiceURL");
										List<String> pictures1=new ArrayList<>();
								    	JSONArray array4=obj.getJSONArray("pictures");
										for (int j = 0; j < array4.length(); j ++) {
											pictures1.add(array4.getString(j));
										}
										List<String> pictureURLs1=new ArrayList<>();
										JSONArray array5=obj.getJSONArray("pictureURLs");
										for (int l = 0; l < array5.length(); l ++) {
											pictureURLs1.add(array5.getString(l));
										}
										JSONArray videos1Array=obj.getJSONArray("videos");
										List<String> videos1=new ArrayList<>();
										for (int t = 0; t < videos1Array.length(); t ++) {
											videos1.add(videos1Array.getString(t));
										}
										hwa.setNote(note1);
										hwa.setVoice(voice1);
										hwa.setVoiceURL(voiceURL1);
										hwa.setPictures(pictures1);
										hwa.setPictureURLs(pictureURLs1);
										hwa.setVideos(videos1);
										lhs.add(hwa);
									}
									attachment.setNote(note);
									attachment.setVoice(voice);
									attachment.setVoiceURL(voiceURL);
									attachment.setPictures(pictures);
									attachment.setPictureURLs(pictureURLs);
									attachment.setVideos(feedBackVideos);
									attachment.setHomeworks(lhs);
									homework.setAttachment(attachment);
									
									// The feedback object has the same shape: note, voice,
									// voiceURL, pictureURLs, pictures, videos and homeworks, each
									// required.
									JSONObject feedBack=jObject.getJSONObject("feedback");
									String note2=feedBack.getString("note");
								    String voice2=feedBack.getString("voice");
								    String voiceURL2=feedBack.getString("voiceURL");
								    List<String> pictureURLs2=new ArrayList<>();
							    	JSONArray array6=feedBack.getJSONArray("pictureURLs");
									for (int i = 0; i < array6.length(); i ++) {
										pictureURLs2.add(array6.getString(i));
									}
									List<String> pictures2=new ArrayList<>();
							    	JSONArray array7=feedBack.getJSONArray("pictures");
									for (int i = 0; i < array7.length(); i ++) {
										pictures2.add(array7.getString(i));
									}
									JSONArray subFeedBackVideosArray=feedBack.getJSONArray("videos");
									List<String> subFeedBackVideos=new ArrayList<>();
									for (int i = 0; i < subFeedBackVideosArray.length(); i ++) {
										subFeedBackVideos.add(subFeedBackVideosArray.getString(i));
									}
								    JSONArray array8=feedBack.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> lhs2=new ArrayList<>();
									for (int i = 0; i < array8.length(); i ++) {	
										HomeworkTeaAttachment hwa=new HomeworkTeaAttachment();
										JSONObject obj=array8.getJSONObject(i);
										String note1=obj.getString("note");
										String voice1=obj.getString("voice");
										String voiceURL1=obj.getString("voiceURL");
										List<String> pictures1=new ArrayList<>();
								    	JSONArray array9=obj.getJSONArray("pictures");
										for (int j = 0; j < array9.length(); j ++) {
											pictures1.add(array9.getString(j));
										}
										List<String> pictureURLs1=new ArrayList<>();
										JSONArray array10=obj.getJSONArray("pictureURLs");
										for (int l = 0; l < array10.length(); l ++) {
											pictureURLs1.add(array10.getString(l));
										}
										JSONArray videosJson=obj.getJSONArray("videos");
										List<String> videos=new ArrayList<>();
										for (int t = 0; t < videosJson.length(); t ++) {
											videos.add(videosJson.getString(t));
										}
										hwa.setNote(note1);
										hwa.setVoice(voice1);
										hwa.setVoiceURL(voiceURL1);
										hwa.setPictures(pictures1);
										hwa.setPictureURLs(pictureURLs1);
										hwa.setVideos(videos);
										lhs2.add(hwa);
									}
									HomeworkAttachment feedback=new HomeworkAttachment();
									feedback.setNote(note2);
									feedback.setVoice(voice2);
									feedback.setVoiceURL(voiceURL2);
									feedback.setPictures(pictures2);
									feedback.setPictureURLs(pictureURLs2);
									feedback.setVideos(subFeedBackVideos);
									feedback.setHomeworks(lhs2);
									homework.setFeedback(feedback);
									// Handler message 1 is sent only after both attachment and
									// feedback are set.
									handler.sendEmptyMessage(1);
								}
								else {
									showToast(NewHomeworkEditAct.this,
											"获取点评内容失败，错误码(" + code + ")");
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(NewHomeworkEditAct.this,
										"获取点评内容服务器出错");
							}finally {
								// Runs for success, other codes and parse errors; a blank answer
								// closes the dialog earlier instead.
								dismissDialog();
							}
						}
					}
				});
	}
	
	/**
	 * 自动发送点评内容控件的异步线程
	 *
	 */
	private void sendHomework(){		
		// Posts the current slot as one request: ids from courseInfo, multi false, the lesson end
		// date as yyyy-MM-dd, the four grades from homework and an empty sections list.
		// ident_homework picks the attachment and the homeworks value.
		Map<String, Object> map=new HashMap<String, Object>();
		List<Sections> secList=new ArrayList<Sections>();

		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("studentUuid", courseInfo.getStudentUuid());
		map.put("org_id", courseInfo.getOrgId()+"");
		map.put("course_id", courseInfo.getCourseId()+"");
		map.put("multi", false);
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		map.put("homework_id", homeworkId + "");	
		String date = DateUtil.formatTimeToDateString(courseInfo
				.getTimeEnd(), "yyyy-MM-dd");
		map.put("date", date);
		map.put("grade_1", homework.getGrade1());
		map.put("grade_2", homework.getGrade2());
		map.put("grade_3", homework.getGrade3());
		map.put("grade_4", homework.getGrade4());
		map.put("sections", secList);
		if (ident_homework==1) {
			map.put("homework_attachment", teaHomework);
			map.put("homeworks", 1);//老师点评内容
			
		}else if(ident_homework==2){
			map.put("homework_attachment", teaHomework2);
			map.put("homeworks", 2);//回复内容
		}
		downHomeworkTask();
		asynTask.execute(map);	
	}
	
     /**
      * Send task: code 1 stores the new homework id, starts SuccessTask, clears the draft file,
      * sets draftCleared and leaves the screen. Slot 1 also sets isSendWork and clears the shared
      * send list and sections. A blank answer or another code shows a toast.
      */
     private void downHomeworkTask(){
    	asynTask = new NetAsynTask("send_homework_ident", "https://www.school-app.example:8902/AppSvr/SetStudentHomework/",
			new NetAsynTask.NetTaskCallback() {
		@Override
		public void beforeTask() {
		}

		@Override
		public void afterTask(String res) {
				if (StringUtils.isBlank(res)) {
					disDialog();
					showToast(NewHomeworkEditAct.this,
							"点评内容服务器出错！稍候再试");
				} else {
					// 点评内容提交成功后的处理
					try {
						JSONObject json = new JSONObject(res);
						int code = json.getInt("code");
						if (code == 1) {
							sendHomeworkId=json.getInt("homeworkId");
							SuccessTask st=new SuccessTask();
							st.execute(courseInfo.getStudentUuid(),sendHomeworkId+"",courseInfo.getOrgId()+"");			
							if (ident_homework==1) {
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("isSendWork", true);
								edit.commit();
								if (YzConstant.sendHomeworks.size() > 0)
										YzConstant.sendHomeworks.clear();
								if (sections != null) {
										sections = null;
								}
								showToast(NewHomeworkEditAct.this,
										"点评内容发送成功");
							} else if (ident_homework==2) {
								showToast(NewHomeworkEditAct.this,
										"回复内容发送成功");
							}
							// Clears the whole draft file, slot-2 keys included.
							backUpSP.edit().clear().commit();
							draftCleared = true;
							finishActivity();
						} else {
							showToast(NewHomeworkEditAct.this,
									"发送点评内容失败！错误码("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						} finally {
							// The dialog closes here and again when SuccessTask finishes;
							// disDialog checks isShowing.
							disDialog();
						}
				}
		}
	});
     }
	
	// 录制音频文件
	private void startRecord() {
		// Records the slot's voice as mono AAC at 44100 Hz and 48000 bits per second.
		// MediaRecorder needs the source before the format, and the format before the encoder and
		// the output file, then prepare before start. On failure the recorder is released, the
		// clock stopped, the slot's path cleared and the popup reset.
		try {
			// 使用MediaRecorder来录制
			mRecorder = new MediaRecorder();
			// 设置MediaRecorder录音的来源是系统话筒
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出文件的格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 设置音频文件的编码，AAC格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置音频编码比特率
			mRecorder.setAudioEncodingBitRate(48000);
			// 设置音频采样率
			mRecorder.setAudioSamplingRate(44100);
			// 设置录制的音频通道数
			mRecorder.setAudioChannels(1);
			// 设置录音保存的文件地址
			if (ident_voice==1) {
				mRecorder.setOutputFile(recordFilePath);
			}else if (ident_voice==2) {
				mRecorder.setOutputFile(recordFilePath2);
			}
			// With no output file set, because ident_voice is neither 1 nor 2, prepare throws and
			// the failure branch runs.
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			recordHandler.removeCallbacks(recordRunnable);
			if (ident_voice==1) {
				recordFilePath = "";
			}else if (ident_voice==2) {
				recordFilePath2 = "";
			}
			record_img_stop.setVisibility(View.GONE);
			re_recording_linear.setVisibility(View.GONE);
			record_time_text_popup.setVisibility(View.GONE);
			record_img_start.setVisibility(View.VISIBLE);
			record_text_popup.setText("点击开始录音");
			showToast(this, "录音失败");
		}
	}

	// 停止录制
	private void stopRecord() {
		// stop throws when no valid audio was received; the catch prints it, and finally still
		// releases the recorder. Calling this with no recorder does nothing.
		try {
			if (mRecorder != null) {
				mRecorder.stop();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	// 开始播放音频
	private void startPlayRecord() {
		// Plays the slot's voice in a new player. A fresh player is not playing, so it prepares,
		// starts and gets the slot's completion listener; prepare runs synchronously.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			if (ident_voice==1) {
				mPlayer.setDataSource(recordFilePath);
			}else if (ident_voice==2) {
				mPlayer.setDataSource(recordFilePath2);
			}		
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				if (ident_voice==1) {
					mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
				}else if (ident_voice==2) {
					mPlayer.setOnCompletionListener(new MyMediaPlayerListener2());
				}
			} else
				mPlayer.pause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 开始播放底部弹出控件音频
	private void startPlayPageRecord(MainPointAdapter.ViewHolder2 viewHolder2) {
		// Plays the slot-1 voice from its grid cell; the completion listener resets that cell's
		// icon and text.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);	
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
					mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener(viewHolder2));	
			} else
				mPlayer.pause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送成功后通知推送服务
	 *
	 */
	class SuccessTask extends AsyncTask<String, Void, Void> {
		/**
		 * Push request sent after a successful send: a POST with the student id, the new homework
		 * id and the organization id as path segments. Errors are printed, and the send dialog
		 * closes afterwards.
		 */
		@Override
		protected Void doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				// 参数依次为学生UUID、提交的内容编号、机构编号
				String path = "https://www.school-app.example/push/homework/" + params[0] + "/" + params[1] + "/" + params[2];
				URL url = new URL(HttpUrl.of(path));
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				// Reading the response code sends the POST and waits for the reply; the body is
				// not read.
				conn.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			disDialog();
		}
	}

	/**
	 * 点评内容对话框中录音播放完成监听
	 *
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {	
			// Popup playback finished for slot 1: shows the play icon and 播放完成, releases the
			// player and arms the next play.
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay=true;
		}
	}
	
	/**
	 * 回复内容对话框中录音播放完成监听
	 *
	 */
	class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {	
			// Slot-2 counterpart, arming isPlay2.
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay2=true;
		}
	}
	
	/**
	 * 点评控件中录音播放完成监听
	 *
	 */
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		private MainPointAdapter.ViewHolder2 mViewholder2;
		
		public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 viewHolder2) { 
			mViewholder2=viewHolder2;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {	
			// Resets the grid cell the playback started from and arms the next play.
			mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder2.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay=true;
		}
	}
	

	/**
	 * Handles only RESULT_OK results; a cancelled picker changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picker got the current selection as intent_last_selected_picture, so its result
			// replaces the slot's list with the full selection; the draft set is saved only when
			// the result is non-empty.
			if (requestCode == REQUEST_PICK) {// 选择图片返回数据
				if (ident_pic==1) {
					selectedPicture =
					        (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture=="+selectedPicture.size());
					main_point_gv_pic.setVisibility(View.VISIBLE);
					teaHomework.setPictureURLs(selectedPicture);
					SharedPreferences.Editor edit=backUpSP.edit();
					if (selectedPicture!=null && selectedPicture.size()>0) {
						Set<String> pictureSet=new TreeSet<String>();
						for (int i = 0; i < selectedPicture.size(); i++) {
							pictureSet.add(selectedPicture.get(i));
						}
						edit.putStringSet("picture", pictureSet);
						edit.commit();
					}		
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					selectedPicture2 = (ArrayList<String>) data
							.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture2=="+selectedPicture2.size());
					teacher_backGv.setVisibility(View.VISIBLE);
					teaHomework2.setPictureURLs(selectedPicture2);
					SharedPreferences.Editor edit=backUpSP.edit();
					if (selectedPicture2!=null && selectedPicture2.size()>0) {
						Set<String> pictureSet=new TreeSet<String>();
						for (int i = 0; i < selectedPicture2.size(); i++) {
							pictureSet.add(selectedPicture2.get(i));
						}
						edit.putStringSet("picture2", pictureSet);
						edit.commit();
					}
					handler.sendEmptyMessage(7);
				}
			}else if (requestCode == REQUEST_CAMERA_PICK) {// 拍照上传返回数据
				if (ident_pic==1) {
					// The camera adds one path to the slot's list.
					String imgPath = data.getStringExtra("imagePath");
					selectedPicture.add(imgPath);
					teaHomework.setPictureURLs(selectedPicture);
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					String imgPath = data.getStringExtra("imagePath");
					selectedPicture2.add(imgPath);
					teaHomework2.setPictureURLs(selectedPicture2);
					handler.sendEmptyMessage(7);
				}
			}else if (requestCode == 1122) {//  选取音频返回数据
				// The external audio app returns its file as the data string. It becomes the
				// slot's voice, the old voice key is cleared so uploadVoice does not issue a
				// delete for it, and the draft keeps the path.
				if (ident_voice==1) {
					//选择音频返回的是一个路径
					String url= data.getDataString();
					SharedPreferences.Editor editor1=backUpSP.edit();
					if (StringUtils.isNotBlank(url)) {
						recordFilePath=url;
						teaHomework.setVoiceURL(recordFilePath);
						if (StringUtils.isNotBlank(teaHomework.getVoice())) {
							teaHomework.setVoice("");
						}
						handler.sendEmptyMessage(5);
						editor1.putString("voice", recordFilePath);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					editor1.commit();
					clearRecordPop();
				}else if (ident_voice==2) {
					//选择音频返回的是一个路径
					String url= data.getDataString();
					SharedPreferences.Editor editor1=backUpSP.edit();
					if (StringUtils.isNotBlank(url)) {
						recordFilePath2=url;
						teaHomework2.setVoiceURL(recordFilePath2);
						if (StringUtils.isNotBlank(teaHomework2.getVoice())) {
							teaHomework2.setVoice("");
						}
						handler.sendEmptyMessage(8);
						editor1.putString("voice2", recordFilePath2);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					editor1.commit();
					clearRecordPop();
				}
			}else if (requestCode == VIDEO_READ_REQUEST) {
				// Picked video: its MIME type must contain "video" and its path must resolve.
				// Lengths over 180 s are refused using whole seconds, so 180999 ms passes and
				// 181000 ms does not; a length of 0 from a failed read also passes.
				System.out.println("选择视频结果:" + data.getData());
				//进行转码压缩视频
				//获取视频真实路径
				Uri uri = data.getData();
				Cursor cursor = null;  
	            try {   
	                cursor = getContentResolver().query(uri, null, null, null, null);   
	                if (cursor != null && cursor.moveToFirst()) {  
	                    int mime_type_num = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);  //判断是视频
	                    String mime_type = cursor.getString(mime_type_num);  
	                    String videoPath = FileUtils.getPath(this, uri);  //视频路径
	                    System.out.println("videoPath:"+videoPath);

	                    if (StringUtils.isNotBlank(mime_type)&&mime_type.contains("video")&&StringUtils.isNotBlank(videoPath)) {
	                    	int duration = getLocalVideoDuration(videoPath);
							if (duration / 1000 > 180) {//判断视频时长，不能超过3分钟
								Utils.toast(this, "选择的视频不能超过3分钟");
								return;
							}
							if (StringUtils.isNotBlank(videoPath)) {
								
								 final String finalVideoPath = videoPath;
								 // Compression runs on a background thread. The progress dialog
								 // and toasts go through runOnUiThread and the path through
								 // videoHandle, so views and adapters are touched only on the main
								 // thread; ident_video 0 stores the result in slot 1.
								 new Thread(new Runnable() {
		                                @Override
		                                public void run() {
		                                	runOnUiThread(new Runnable() {

												@Override
												public void run() {
													showProgressVideo("",
														"压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。",-1);
												}
		                                		
		                                	});
		                                	String comPath = null;
		                                    try {
		                                    	// SiliCompressor writes into USER_SILICOMPRESSOR and
		                                    	// returns the new path; a URISyntaxException leaves
		                                    	// comPath null, which counts as failure.
		                                    	comPath = SiliCompressor.with(NewHomeworkEditAct.this).compressVideo(finalVideoPath, YzConstant.USER_SILICOMPRESSOR);
												
		                                    } catch (URISyntaxException e) {
		                                        e.printStackTrace();
		                                    }

		                                    if (StringUtils.isNotBlank(comPath)) {
		                                    	runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Utils.toast(NewHomeworkEditAct.this, "压缩视频完成！");
													}
		                                    		
		                                    	});
		                                    	System.out.println("压缩视频成功");
		                                    	if (ident_video<=1) {
		                                    		mRecordPath = comPath;
													videoHandle.sendEmptyMessage(1);
												}else if (ident_video==2) {
													mRecordPath2=comPath;
													videoHandle.sendEmptyMessage(2);
												}
		                                    } else{
		                                    	runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Utils.toast(NewHomeworkEditAct.this, "压缩视频失败！");
													}
		                                    		
		                                    	});
		                                    }
		                                    System.out.println("视频压缩后路径："+comPath);
		                                    // The progress dialog is hidden on success and failure
		                                    // alike.
		                                    runOnUiThread(new Runnable() {

												@Override
												public void run() {
													hideProgressVideo();
												}});
		                                }
		                            }).start();
							}
	                        
	                    }else{
							Utils.toast(this, "选择的不是视频或者视频地址为空！");
						}
	                }  
	            } catch (IllegalArgumentException e) {  
	                e.printStackTrace();  
	            } finally {  
	                if (cursor != null) {  
	                    cursor.close();  
	                }  
	            } 
			}
		}

	}

	/**
	 * Duration in milliseconds from the file metadata, or 0 on any failure; the retriever is
	 * released in every case.
	 */
	private static int getLocalVideoDuration(String videoPath) {
		int duration = 0;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(videoPath);
			duration = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return duration;
	}
	
	/**
	 * The dialog is created on the first call, so that call's theme stays, and later calls change
	 * only the title and message. A theme of 0 or less uses the default, and the user cannot
	 * cancel the dialog.
	 */
	public void showProgressVideo(String title, String message, int theme) {
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
		}
		if (!StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(message);
		if (!(mProgressDialog instanceof ProgressDialog)) {
			mProgressDialog.show();
		} else {
			VdsAgent.showDialog(mProgressDialog);
		}
	}
	
	public void hideProgressVideo() {
		// Does nothing before the first showProgressVideo call.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**录音播放oncompletion*/
    class MyPageMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {
    	private MainPointAdapter2.ViewHolder22 mViewholder22;
    	public MyPageMediaPlayerListener2(MainPointAdapter2.ViewHolder22 mViewholder22) {
    		this.mViewholder22=mViewholder22;
		}
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		// Resets the slot-2 grid cell and arms isPlay2.
    		mViewholder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
    		mViewholder22.homework_voiceStateTv.setText("点击播放录音");
    		stopPlayRecord();
    		isPlay2=true;
    	}
    }
    /**家长寄语录音播放oncompletion*/
    class ParentBackPlayerListener implements MediaPlayer.OnCompletionListener {
    	private ParentBackPicAdapter.ViewHolder5 mViewHolder5;
    	public ParentBackPlayerListener(ParentBackPicAdapter.ViewHolder5 mViewHolder5) {
    		this.mViewHolder5=mViewHolder5;
		}
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		// Resets the parent slot-1 voice cell and arms playBackVoice.
    		mViewHolder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
    		mViewHolder5.homework_voiceStateTv.setText("点击播放录音");
    		stopPlayRecord();
    		playBackVoice=true;
    	}
    }
    /**家长寄语录音播放oncompletion*/
    class ParentBackPlayerListener2 implements MediaPlayer.OnCompletionListener {
    	private ParentBackPicAdapter2.ViewHolder55 mViewHolder55;
    	public ParentBackPlayerListener2(ParentBackPicAdapter2.ViewHolder55 mViewHolder55) {
    		this.mViewHolder55=mViewHolder55;
		}
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		// Resets the parent slot-2 voice cell and arms playBackVoice2.
    		mViewHolder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
    		mViewHolder55.homework_voiceStateTv.setText("点击播放录音");
    		stopPlayRecord();
    		playBackVoice2=true;
    	}
    }
	private void startPlayPageRecord2(MainPointAdapter2.ViewHolder22 mViewHolder22) {
		// Plays the slot-2 voice from its grid cell.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath2);

			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener2(mViewHolder22));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
	 * 播放家长寄语录音
	 */
	private void startPlayBackRecord(ParentBackPicAdapter.ViewHolder5 mViewHolder5) {
		// Plays the parent's slot-1 voice URL; the listener resets the tapped cell.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(backVoice);

			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener(mViewHolder5));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放家长寄语录音
	 */
	private void startPlayBackRecord2(ParentBackPicAdapter2.ViewHolder55 mViewHolder55) {
		// Plays the parent's slot-2 voice URL.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(backVoice2);

			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener2(mViewHolder55));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止播放
	 */
	private void stopPlayRecord() {
		// Stops and releases the shared player. With mPlayer null, isPlaying throws
		// NullPointerException, which the catch prints; most callers check for null first.
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * 开始录制
	 */
	private void startRecord(int scheduleId, final int videoLength) {
		// Starts the timing side of a video recording: the counter resets, a Timer is created for
		// stopRecordVideo to cancel, the slot's pressed state is set and the bottom bar
		// recoloured.
		mTimeCount=0;
		mTimer = new Timer();
		if (ident_video==1) {
			mRebuild=true;
			mPressedStatus = true;
		}else if (ident_video==2) {
			mRebuild2=true;
			mPressedStatus2 = true;
		}
		

		mBottomLayout.setBackgroundColor(mBackgroundColorPress);
		// A pending HANDLE_INVALIDATE_PROGRESS is removed before a new one is sent, so only one is
		// queued. Pending HANDLE_STOP_RECORD messages are dropped.
		if (mHandler != null) {
			mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
			mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
			mHandler.removeMessages(HANDLE_STOP_RECORD);
		}

	}
	
	/**
	 * 检查摄像头的聚焦
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi")private boolean checkCameraFocus(MotionEvent event) {
		mFocusImage.setVisibility(View.GONE);
		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		Rect touchRect = new Rect((int) (x - touchMajor / 2),
				(int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
				(int) (y + touchMinor / 2));

		if (touchRect.right > 1000)
			touchRect.right = 1000;
		if (touchRect.bottom > 1000)
			touchRect.bottom = 1000;
		if (touchRect.left < 0)
			touchRect.left = 0;
		if (touchRect.right < 0)
			touchRect.right = 0;

		if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
			ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(touchRect, 1000));
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
			int left = touchRect.left - mFocusWidth / 2;
			int top = touchRect.top - mFocusWidth / 2;
			// The marker's left edge is kept between 0 and mWindowWidth - mFocusWidth; the top is
			// capped only at the far edge, using the same width.
			if (left < 0) 
				left = 0 ;
			else if (left + mFocusWidth > mWindowWidth) 
				left = mWindowWidth - mFocusWidth;
			if (top + mFocusWidth > mWindowWidth)
				top = mWindowWidth - mFocusWidth;
			
			lp.leftMargin = left;
			lp.topMargin = top;
			mFocusImage.setLayoutParams(lp);
			mFocusImage.setVisibility(View.VISIBLE);
			
			mFocusImage.startAnimation(mFocusAnimation);
			// HANDLE_HIDE_RECORD_FOCUS is delayed 3.5 s after the marker animation starts.
			mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 3500);
			
			return true;
		}
		return false;
	}
	
	/**
	 * 返回键退出对话框
	 */
	private void fisActivity() {
		// Back handling: a lesson not yet held or a history view closes at once. Otherwise a
		// confirm clears the shared send list and sections, deletes a local slot-1 voice file and
		// closes. The draft preferences are kept, and onStop writes them again.
		if ("未上".equals(cover) || history_homework==-1) {
			finishActivity();
		}else{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
				builder.setMessage("放弃编辑，确认退出？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					//清除数据
						if (YzConstant.sendHomeworks.size() > 0) {
							YzConstant.sendHomeworks.clear();
						}
						if (sections != null) {
							sections = null;
						}
						if (StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0, 4))) {
							File f = new File(recordFilePath);
							if (f.exists()) {
								f.delete();
							}
						}
						finishActivity();
					}
				
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog=builder.create();
			if (!(dialog instanceof AlertDialog)){
				dialog.show();
			}else {
				VdsAgent.showDialog(dialog);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without the confirmation fisActivity shows.
		finish();
	}

	@Override
	public void onDestroy() {
		if (threadShow != null) {
			// flag is cleared before the interrupt, so the woken loop exits.
			threadShow.flag = false;
		}
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by fisActivity alone; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initSurfaceView() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// ident_video 0 also enters the slot-1 branch; stopRecordVideo then matches neither slot
		// and changes nothing.
		if (ident_video<=1) {
			if (!mHasStop)
				stopRecordVideo();
			mReleased = false;
		}else if(ident_video==2){
			if (!mHasStop2)
				stopRecordVideo();
			mReleased2 = false;
		}
		
	}

	/**
	 * Stops the slot's recording state: mHasStop and recordFinish are set, the pressed state
	 * cleared, the bottom bar recoloured, the timer cancelled and the clock and progress reset.
	 * ident_video values other than 1 and 2 do nothing.
	 */
	private void stopRecordVideo() {
		if(ident_video ==1){
			mHasStop = true;
			mPressedStatus = false;
			mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
			// Queued HANDLE_STOP_RECORD messages are dropped so none is delivered after the stop.
			mHandler.removeMessages(HANDLE_STOP_RECORD);
			checkStatus();
			mIv_close.setImageResource(R.drawable.close_gray);
			mShoot_button.setBackgroundResource(R.drawable.take_picture);
			isRecording = false;// 停止录制视频
			recordFinish = true;
			if (mTimer != null) {
				mTimer.cancel();
			}

			mTv_timer.setText("00:00");
			mProgressBar.setProgress(0);
		}else if(ident_video ==2){
			mHasStop2 = true;
			mPressedStatus2 = false;
			mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
			mHandler.removeMessages(HANDLE_STOP_RECORD);
			checkStatus();
			mIv_close.setImageResource(R.drawable.close_gray);
			mShoot_button.setBackgroundResource(R.drawable.take_picture);
			isRecording2 = false;// 停止录制视频
			recordFinish2 = true;
			if (mTimer != null) {
				mTimer.cancel();
			}

			mTv_timer.setText("00:00");
			mProgressBar.setProgress(0);

		}
		
	}

	/** 启动录制 */
	public void startRecordPrepare(int scheduleId,int videoLength) {
		// Stores the length as the current maximum and drops any leftover stop message before
		// startRecord runs.
		RECORD_TIME_MAX = videoLength;
		// A HANDLE_STOP_RECORD still queued from an earlier run is removed before the new recording starts.
		if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
			mHandler.removeMessages(HANDLE_STOP_RECORD);
		}
		startRecord(scheduleId, videoLength);
	}

	/**
	 * Slot-2 grid adapter: position 0 video, 1 voice, 2 and up pictures from selectedPicture2, so
	 * the count is the picture count plus 2.
	 */
	class MainPointAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MainPointAdapter2(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// An empty list also yields 2, the video and voice cells.
			int count = selectedPicture2.size() + 2;
			if (selectedPicture2.size() == 0) {
				count = 2;
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			if (position == 0) {
				ret = 1;
			} else if (position == 1) {
				ret = 2;
			} else {
				ret = 3;
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			return 4; // 类型为 1～3（getItemViewType），数目要比最大的类型大
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder11 holder11 = null;
			ViewHolder22 holder22 = null;
			ViewHolder33 holder33 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder11 = new ViewHolder11();
					holder11.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder11.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder11.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					holder11.delete_video = (ImageView)convertView.findViewById(R.id.delete_video);
					convertView.setTag(holder11);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder22 = new ViewHolder22();
					holder22.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder22.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					holder22.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
					convertView.setTag(holder22);
					break;
				case 3:
					holder33 = new ViewHolder33();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder33.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder33);
					break;

				}
			} else {
				switch (type) {
				case 1:
					holder11 = (ViewHolder11) convertView.getTag();
					break;
				case 2:
					holder22 = (ViewHolder22) convertView.getTag();
					break;
				case 3:
					holder33 = (ViewHolder33) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case 1:
				List<String> videos = new ArrayList<String>();
				int size = 0;
				// The video cell shows as present when a local path or a server video key exists;
				// otherwise it shows as empty without a delete button.
				if (teaHomework2 != null && teaHomework != null) {
					videos = teaHomework2.getVideos();
				}
				if (videos != null) {
					size = videos.size();
				}
				if (TextUtils.isEmpty(mRecordPath2) && size <= 0) {
					holder11.delete_video.setVisibility(View.GONE);
					holder11.homework_videoBg2.setImageResource(R.drawable.no_video);
					holder11.homework_videoStateTv.setText("没有录制视频");
					return convertView;

				}
				holder11.homework_videoBg2.setImageResource(R.drawable.video_img2);
				holder11.homework_videoStateTv.setText("点击观看视频");
				holder11.delete_video.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(mRecordPath2)) {
					holder11.homework_videoBg
							.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath2));
				}
				holder11.delete_video.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						deleteRecord2();
						
					}
					
				});
				
				break;
			case 2:

				if (teaHomework != null && teaHomework2 != null) {
					// Drawing this cell reloads recordFilePath2 from teaHomework2 and sets
					// isPlay2, so each new adapter rearms the play toggle.
					recordFilePath2 = teaHomework2.getVoiceURL();
				}
				if (TextUtils.isEmpty(recordFilePath2)) {
					isPlay2 = false;
					holder22.delete_sound.setVisibility(View.GONE);
					holder22.homework_voiceStateIv.setImageResource(R.drawable.no_record);
					holder22.homework_voiceStateTv.setText("没有录音");
					return convertView;
				}
				isPlay2 = true;
				holder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
				holder22.delete_sound.setVisibility(View.VISIBLE);
				holder22.homework_voiceStateTv.setText("点击播放录音");

				holder22.delete_sound.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHomeworkEditAct.this);
						delBulider.setTitle("录音提示");
						delBulider.setMessage("确定要删除录音？");
						delBulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								if (mPlayer != null) {
									stopPlayRecord();
								}
								// Only a local file is deleted; a server URL is just cleared from
								// teaHomework2, and message 9 redraws the grid.
								if (StringUtils.isNotBlank(recordFilePath2)) {
									// 只删除本地录音文件，网络地址不处理
									if(!"http".equals(recordFilePath2.substring(0, 4))){
										File f = new File(recordFilePath2);
										if (f.exists()) {
											f.delete();
										}
									}

									recordFilePath2 = "";
									teaHomework2.setVoiceURL(recordFilePath2);
									teaHomework2.setVoice(recordFilePath2);
									handler.sendEmptyMessage(9);
									dialog.dismiss();
								}
							}
						});
						delBulider.setNegativeButton("取消", null);
						VdsAgent.showAlertDialogBuilder(delBulider);
					}

				});

				break;
			case 3:
				if (!selectedPicture2.get(position - 2).substring(0, 4).equals("http")) {
					imageLoader.displayImage("file://" + selectedPicture2.get(position - 2),
							holder33.new_write_cruces_item_img, options);
				} else {
					imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture2.get(position - 2)),
							holder33.new_write_cruces_item_img, options);
				}

				break;
			}
			return convertView;
		}

		class ViewHolder33 {
			ImageView new_write_cruces_item_img;
		}

		class ViewHolder22 {
			ImageView delete_sound;
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
		}

		class ViewHolder11 {
			ImageView delete_video;
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
		}

	}

	/**
	 * Read-only adapter for the parent's slot-2 feedback. The video and voice cells show only
	 * whether content exists, and picture cells load thumbnails; the list must be non-null, since
	 * the count is its size plus 2.
	 */
	class ParentBackPicAdapter2 extends BaseAdapter {

		private Context context;

		private List<String> backPicList;

		private LayoutInflater inflater;

		public ParentBackPicAdapter2(Context context, List<String> backPicList) {
			this.context = context;
			this.backPicList = backPicList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			if (position == 0) {
				ret = 1;
			} else if (position == 1) {
				ret = 2;
			} else {
				ret = 3;
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			return 4; // 类型为 1～3（getItemViewType），数目要比最大的类型大
		}

		@Override
		public int getCount() {
			return backPicList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder44 holder44 = null;
			ViewHolder55 holder55 = null;
			ViewHolder66 holder66 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder44 = new ViewHolder44();
					holder44.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder44.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder44.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					convertView.setTag(holder44);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder55 = new ViewHolder55();
					holder55.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder55.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					convertView.setTag(holder55);
					break;
				case 3:
					holder66 = new ViewHolder66();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder66.new_write_cruces_item_img = (ImageView) convertView
							.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder66);
					break;

				}
			} else {
				switch (type) {
				case 1:
					holder44 = (ViewHolder44) convertView.getTag();
					break;
				case 2:
					holder55 = (ViewHolder55) convertView.getTag();
					break;
				case 3:
					holder66 = (ViewHolder66) convertView.getTag();

					break;
				}
			}
			switch (type) {
			case 1:
				if (StringUtils.isNotBlank(mTeacherRecordPath2)) {
					holder44.homework_videoStateTv.setText("点击观看视频");
					holder44.homework_videoBg2.setImageResource(R.drawable.video_img2);
				} else {
					holder44.homework_videoStateTv.setText("没有视频");
					holder44.homework_videoBg2.setImageResource(R.drawable.no_video);
				}
				break;
			case 2:
				if (StringUtils.isNotBlank(backVoice2)) {
					holder55.homework_voiceStateTv.setText("点击播放录音");
					holder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
				} else {
					holder55.homework_voiceStateTv.setText("没有录音");
					holder55.homework_voiceStateIv.setImageResource(R.drawable.no_record);
				}
				break;
			case 3:
				// Blank entries leave the cell's previous image.
				if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
					imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)),
							holder66.new_write_cruces_item_img, options);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder66 {
			ImageView new_write_cruces_item_img;
		}

		class ViewHolder55 {
			ImageView delete_sound;
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
		}

		class ViewHolder44 {
			ImageView delete_video;
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
		}
	}

	/**
	 * Read-only adapter for the parent's slot-1 feedback, laid out like ParentBackPicAdapter2 but
	 * reading mTeacherRecordPath and backVoice.
	 */
	class ParentBackPicAdapter extends BaseAdapter {

		private Context context;

		private List<String> backPicList;

		private LayoutInflater inflater;

		public ParentBackPicAdapter(Context context, List<String> backPicList) {
			this.context = context;
			this.backPicList = backPicList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			if (position == 0) {
				ret = 1;
			} else if (position == 1) {
				ret = 2;
			} else {
				ret = 3;
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			return 4; // 类型为 1～3（getItemViewType），数目要比最大的类型大
		}

		@Override
		public int getCount() {
			return backPicList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder4 holder4 = null;
			ViewHolder5 holder5 = null;
			ViewHolder6 holder6 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder4 = new ViewHolder4();
					holder4.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder4.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder4.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					convertView.setTag(holder4);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder5 = new ViewHolder5();
					holder5.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder5.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					convertView.setTag(holder5);
					break;
				case 3:
					holder6 = new ViewHolder6();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder6.new_write_cruces_item_img = (ImageView) convertView
							.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder6);
					break;

				}
			} else {
				switch (type) {
				case 1:
					holder4 = (ViewHolder4) convertView.getTag();
					break;
				case 2:
					holder5 = (ViewHolder5) convertView.getTag();
					break;
				case 3:
					holder6 = (ViewHolder6) convertView.getTag();

					break;
				}
			}
			switch (type) {
			case 1:
				if (StringUtils.isNotBlank(mTeacherRecordPath)) {
					holder4.homework_videoStateTv.setText("点击观看视频");
					holder4.homework_videoBg2.setImageResource(R.drawable.video_img2);
				} else {
					holder4.homework_videoStateTv.setText("没有视频");
					holder4.homework_videoBg2.setImageResource(R.drawable.no_video);
				}
				break;
			case 2:
				if (StringUtils.isNotBlank(backVoice)) {
					holder5.homework_voiceStateTv.setText("点击播放录音");
					holder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
				} else {
					holder5.homework_voiceStateTv.setText("没有录音");
					holder5.homework_voiceStateIv.setImageResource(R.drawable.no_record);
				}
				break;
			case 3:
				if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
					imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)),
							holder6.new_write_cruces_item_img, options);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder6 {
			ImageView new_write_cruces_item_img;
		}

		class ViewHolder5 {
			ImageView delete_sound;
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
		}

		class ViewHolder4 {
			ImageView delete_video;
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
		}
	}

	private int checkStatus() {

		return 0;
	}

	/**
	 * viewType 内容适配器
	 */
	class MainPointAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MainPointAdapter(Context context1) {
			this.context = context1;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Slot-1 grid count: the video cell, the voice cell and one cell per picture in
		 * selectedPicture.
		 */
		@Override
		public int getCount() {
			return selectedPicture.size() == 0 ? 2 : selectedPicture.size() + 2;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {

			switch (position) {

			case 0:
				return VIEW_TYPE_VIDEO;
			case 1:
				return VIEW_TYPE_VOICE;

			default:
				return VIEW_TYPE_PICTURE;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 4; // 类型为 1～3（getItemViewType），数目要比最大的类型大
		}

		private static final int VIEW_TYPE_VIDEO = 1; // 录像view
		private static final int VIEW_TYPE_VOICE = 2; // 录音view
		private static final int VIEW_TYPE_PICTURE = 3; // 图片

		class ViewHolder1 {
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
			ImageView delete_video;
		}

		class ViewHolder2 {
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
			ImageView delete_sound;
		}

		class ViewHolder3 {
			ImageView new_write_cruces_item_img;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder1 mViewholder1 = null;
			ViewHolder2 mViewholder2 = null;
			ViewHolder3 mViewholder3 = null;
			int type = getItemViewType(position);

			if (null == convertView) {

				switch (type) {
				case VIEW_TYPE_VIDEO:// /录像

					convertView = inflater.inflate(R.layout.homework_item1,
							parent, false);

					mViewholder1 = new ViewHolder1();

					mViewholder1.homework_videoBg = (ImageView) convertView
							.findViewById(R.id.homework_videoBg);
					mViewholder1.homework_videoBg2 = (ImageView) convertView
							.findViewById(R.id.homework_videoBg2);
					mViewholder1.homework_videoStateTv = (TextView) convertView
							.findViewById(R.id.homework_videoStateTv);
					mViewholder1.delete_video = (ImageView) convertView
							.findViewById(R.id.delete_video);

					convertView.setTag(mViewholder1);
					break;

				case VIEW_TYPE_VOICE:// /录音
					convertView = inflater.inflate(R.layout.homework_item2,
							parent, false);
					mViewholder2 = new ViewHolder2();

					mViewholder2.homework_voiceStateIv = (ImageView) convertView
							.findViewById(R.id.homework_voiceStateIv);
					mViewholder2.homework_voiceStateTv = (TextView) convertView
							.findViewById(R.id.homework_voiceStateTv);
					mViewholder2.delete_sound = (ImageView) convertView
							.findViewById(R.id.delete_sound);

					convertView.setTag(mViewholder2);

					break;

				case VIEW_TYPE_PICTURE:// /图片
					mViewholder3 = new ViewHolder3();
					convertView = inflater.inflate(
							R.layout.new_write_cruces_item, parent, false);
					mViewholder3.new_write_cruces_item_img = (ImageView) convertView
							.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(mViewholder3);
					break;
				}
			} else {

				switch (type) {
				case VIEW_TYPE_VIDEO:
					mViewholder1 = (ViewHolder1) convertView.getTag();
					break;

				case VIEW_TYPE_VOICE:
					mViewholder2 = (ViewHolder2) convertView.getTag();
					break;

				case VIEW_TYPE_PICTURE:
					mViewholder3 = (ViewHolder3) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case VIEW_TYPE_VIDEO:
				// 获取视频数量
				List<String> videos = new ArrayList<String>();
				// The video cell counts as present when mRecordPath or teaHomework's video list
				// has content; a local file also gets its preview image.
				if (teaHomework != null) {
					videos = teaHomework.getVideos();
				}
				int size = 0;
				if(videos != null){
					size = videos.size();
				}
				// This break leaves the switch with the cell showing no video.
				if (TextUtils.isEmpty(mRecordPath) && (size <= 0)) {
					mViewholder1.homework_videoBg2
							.setImageResource(R.drawable.no_video);
					mViewholder1.delete_video.setVisibility(View.GONE);
					mViewholder1.homework_videoStateTv.setText("没有录制视频");
					break;
				} else {
					mViewholder1.homework_videoBg2
							.setImageResource(R.drawable.video_img2);
					mViewholder1.homework_videoStateTv.setText("点击观看视频");
					mViewholder1.delete_video.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(mRecordPath)){
						mViewholder1.homework_videoBg.setImageDrawable(Utils
								.getPreViewBitmapDrawble(mRecordPath));
					}

					mViewholder1.delete_video
							.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									deleteRecord();
								}

							});
				}
				break;

			case VIEW_TYPE_VOICE:

				// 获取录音的路径，如果为空说明 没有录音
				if (teaHomework != null) {
					// Drawing the voice cell reloads recordFilePath from teaHomework and resets
					// isPlay, so every new adapter rearms the play toggle.
					recordFilePath = teaHomework.getVoiceURL();
				}
				if (!TextUtils.isEmpty(recordFilePath)) {
					isPlay = true;
					mViewholder2.homework_voiceStateIv
							.setImageResource(R.drawable.voice_img2);
					mViewholder2.delete_sound.setVisibility(View.VISIBLE);
					mViewholder2.homework_voiceStateTv.setText("点击播放录音");
					mViewholder2.delete_sound
							.setOnClickListener(new View.OnClickListener() {

								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);

									AlertDialog.Builder delBulider = new AlertDialog.Builder(
											NewHomeworkEditAct.this);
									delBulider.setTitle("录音提示");
									delBulider.setMessage("确定要删除录音？");
									delBulider.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												@Instrumented
												public void onClick(
														DialogInterface dialog,
														int which) {
													VdsAgent.onClick(this, dialog, which);
													if (mPlayer != null) {// 停止播放录音
														stopPlayRecord();
													}
													// Only a local file is deleted; a server URL is
													// cleared from teaHomework, and message 6 redraws
													// the grid.
													if (StringUtils
															.isNotBlank(recordFilePath)) {
														if (!"http"
																.equals(recordFilePath
																		.substring(
																				0,
																				4))) {
															File file = new File(
																	recordFilePath);
															if (file.exists()) {
																file.delete();
															}
														}

														recordFilePath = "";
														teaHomework
																.setVoiceURL(recordFilePath);
														teaHomework
																.setVoice(recordFilePath);
														handler.sendEmptyMessage(6);
														dialog.dismiss();
													}

												}
											});
									delBulider.setNegativeButton("取消", null);
									VdsAgent.showAlertDialogBuilder(delBulider);
								}

							});
				} else {
					isPlay = false;
					mViewholder2.homework_voiceStateIv
							.setImageResource(R.drawable.no_record);
					mViewholder2.delete_sound.setVisibility(View.GONE);
					mViewholder2.homework_voiceStateTv.setText("没有录音");
				}

				break;

			case VIEW_TYPE_PICTURE:// 图片
				if (!selectedPicture.get(position - 2).substring(0, 4)
						.equals("http")) {
					imageLoader.displayImage(
							"file://" + selectedPicture.get(position - 2),
							mViewholder3.new_write_cruces_item_img, options);
				} else {
					imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position - 2)),
							mViewholder3.new_write_cruces_item_img, options);
				}
				break;

			default:
				break;

			}
			return convertView;
		}
	}

	/**
	 * Click dispatcher for the whole screen. The slot-1 buttons set every ident field to 1 and the
	 * reply buttons set them to 2 before opening popups or sending, so later popup buttons and
	 * results act on that slot.
	 */
	class NewHomeworkListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View source) {
			VdsAgent.onClick(this, source);
			switch (source.getId()) {
				case R.id.backButton://返回按钮
					fisActivity();
					break;
				case R.id.titleRightButton:
					// Status 1 or 8 means attendance was already taken.
					if (status == 1 || status == 8){//已经考勤过
						Utils.createDialog(NewHomeworkEditAct.this, "考勤提示", "本节课已考勤");
					}else if (status == 7 || status == 2 || status == 4){
						// Check-in is open from timeBegin - tea_before to timeBegin + tea_after,
						// both ends included. For example, timeBegin 540 with tea_before 30 and
						// tea_after 15 opens it for 510 to 555.
						if (nowTime < (courseInfo.getTimeBegin() - tea_before)){
							//上课开始时间分钟减去上课考勤提前可考勤时间
							Utils.createDialog(NewHomeworkEditAct.this, "考勤提示", "未到考勤时间不能进行考勤（上课时间前半小时可以考勤）");
						}else if (nowTime >= (courseInfo.getTimeBegin() - tea_before) &&
								nowTime <= (courseInfo.getTimeBegin() + tea_after)){
							//开始签到
							checkDialog = new Dialog(NewHomeworkEditAct.this, R.style.zhaopeixun_dialog);
							// The check-in dialog opens with attended selected (checkState 0);
							// each row click highlights itself and sets the type in both checkMap
							// and notMap.
							LayoutInflater inflater = LayoutInflater.from(NewHomeworkEditAct.this);
							View dialogView = inflater.inflate(R.layout.checkwork_dialog,null);

							RoundImageView check_dialog_stuHeadIv = (RoundImageView) dialogView.findViewById(R.id.check_dialog_stuHeadIv);
							Button check_dialog_closeBt = (Button) dialogView.findViewById(R.id.check_dialog_closeBt);
							Button check_dialog_confirmBt = (Button) dialogView.findViewById(R.id.check_dialog_confirmBt);
							final LinearLayout check_dialog_attendLL = (LinearLayout) dialogView.findViewById(R.id.check_dialog_attendLL);
							final LinearLayout check_dialog_absentLL = (LinearLayout) dialogView.findViewById(R.id.check_dialog_absentLL);
							final LinearLayout check_dialog_leaveLL = (LinearLayout) dialogView.findViewById(R.id.check_dialog_leaveLL);
							TextView check_dialog_stuNameTv = (TextView) dialogView.findViewById(R.id.check_dialog_stuNameTv);
							check_dialog_attendLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
							checkState = 0;
							checkMap.put("checkwork_type",checkState);

							// Student photo loaded with Picasso, with the same fallback image
							// while loading and on error.
							String stuHead = courseInfo.getStudentIconURL();
							if (StringUtils.isNotBlank(stuHead)) {
								Picasso.with(NewHomeworkEditAct.this).load(stuHead)
								.placeholder(R.drawable.head_failed)
								.error(R.drawable.head_failed)
								.into(check_dialog_stuHeadIv);
							}
							check_dialog_stuNameTv.setText("" + courseInfo.getStudentName());
							check_dialog_attendLL.setOnClickListener(new OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									check_dialog_attendLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
									check_dialog_absentLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#ffffff"));
									checkState = 0;
									checkMap.put("checkwork_type",checkState);
									notMap.put("checkwork_type",2);
								}
							});
							check_dialog_absentLL.setOnClickListener(new OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									check_dialog_attendLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_absentLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
									check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#ffffff"));
									checkState = 1;
									checkMap.put("checkwork_type",checkState);
									notMap.put("checkwork_type",4);
								}
							});
							check_dialog_leaveLL.setOnClickListener(new OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									check_dialog_attendLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_absentLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
									checkState = 2;
									checkMap.put("checkwork_type",checkState);
									notMap.put("checkwork_type",1);
								}
							});
							check_dialog_confirmBt.setOnClickListener(new OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									// init and execute run back to back, so no other task replaces
									// asynTask in between.
									initCheckworkTask();
									asynTask.execute(checkMap);
								}
							});

							// Closing drops the dialog without sending anything.
							check_dialog_closeBt.setOnClickListener(new OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									checkDialog.dismiss();
								}
							});
							checkDialog.setContentView(dialogView);
							Window winDialog = checkDialog.getWindow();
							WindowManager.LayoutParams lp = winDialog.getAttributes();
							winDialog.setGravity(Gravity.CENTER);
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.MATCH_PARENT;
							winDialog.setAttributes(lp);
							checkDialog.setCanceledOnTouchOutside(true);
							if (!(checkDialog instanceof Dialog)) {
								checkDialog.show();
							} else {
								VdsAgent.showDialog(checkDialog);
							}

						}else if (nowTime > (courseInfo.getTimeBegin() + tea_after)){
							//考勤时间已过
							Utils.createDialog(NewHomeworkEditAct.this, "考勤提示", "考勤时间已过，不能进行考勤");
						}
					}
					break;
				case R.id.titleImage:
					// Opens the message screen only for an existing homework.
					if (homeworkId > 0) {
						Intent intent = new Intent(NewHomeworkEditAct.this,
								NewTeacherMessageActivity.class);
						Bundle msgbundle = new Bundle();
						msgbundle.putInt("homeworkId", homeworkId);
						msgbundle.putString("studentUuid", courseInfo.getStudentUuid());
						intent.putExtras(msgbundle);
						startActivity(intent);
					}

					break;
				case R.id.titleShareImage:
					if (homeworkId > 0) {
						Intent intent = new Intent(NewHomeworkEditAct.this,
								NewHomeworkShareAct.class);
						Bundle shareBundle = new Bundle();
						// The share screen gets the loaded homework with the organization id set.
						homework.setOrgId(courseInfo.getOrgId());
						shareBundle.putInt("homeworkId", homeworkId);
						shareBundle.putSerializable("teaHomework", homework);
						shareBundle.putString("scheduleUuid", courseInfo.getScheduleUuid());
						intent.putExtras(shareBundle);
						startActivity(intent);
					}

					break;
				case R.id.open_startRecord_image://添加录音
					ident_voice = 1;
					ident_video = 1;
					ident_pic = 1;
					ident_homework = 1;
					record_time_text_popup.setVisibility(View.GONE);
					// With audio permission, the popup starts from the slot's current voice: an
					// existing voice opens in play mode with re-record, and none opens in record
					// mode. Only for the fixed course name compared here does the empty state also
					// show the external app choice. Without permission, audio and storage are
					// requested and nothing opens.
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.RECORD_AUDIO)) {
						recordFilePath = teaHomework.getVoiceURL();
						if (courseInfo.getCourseName().equals("213垢古筝ABCD")) {
							if (StringUtils.isNotBlank(recordFilePath)) {
								record_select_relative.setVisibility(View.GONE);
								record_relative_img_popup.setVisibility(View.VISIBLE);
								record_img_start.setVisibility(View.GONE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.VISIBLE);
								record_img_play.setVisibility(View.VISIBLE);
								re_recording_linear.setVisibility(View.VISIBLE);
								isPlay = true;
								record_text_popup.setVisibility(View.VISIBLE);
								record_text_popup.setText("点击播放录音");
							}else{
								record_relative_img_popup.setVisibility(View.VISIBLE);
								record_popup_select_view.setVisibility(View.VISIBLE);
								record_img_start_gzbj.setVisibility(View.VISIBLE);
								record_img_start.setVisibility(View.VISIBLE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.GONE);
								record_img_play.setVisibility(View.GONE);
								re_recording_linear.setVisibility(View.GONE);
								record_text_popup.setVisibility(View.GONE);
								record_text_popup.setText("点击开始录音");
							}
						}else{
							record_select_relative.setVisibility(View.GONE);
							record_relative_img_popup.setVisibility(View.VISIBLE);
							if (StringUtils.isNotBlank(recordFilePath)) {
								record_img_start.setVisibility(View.GONE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.VISIBLE);
								record_img_play.setVisibility(View.VISIBLE);
								re_recording_linear.setVisibility(View.VISIBLE);
								isPlay = true;
								record_text_popup.setVisibility(View.VISIBLE);
								record_text_popup.setText("点击播放录音");
							}else{
								record_img_start.setVisibility(View.VISIBLE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.GONE);
								record_img_play.setVisibility(View.GONE);
								re_recording_linear.setVisibility(View.GONE);
								record_text_popup.setVisibility(View.VISIBLE);
								record_text_popup.setText("点击开始录音");
							}
						}
						if (mPlayer != null) {
							stopPlayRecord();
						}
						displayRecordPOP();
					} else {
						ActivityCompat
								.requestPermissions(
										NewHomeworkEditAct.this,
										new String[] {
												android.Manifest.permission.RECORD_AUDIO,
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.iv_record://添加视频
					ident_video = 1;
					ident_pic = 1;
					ident_voice = 1;
					ident_homework = 1;
					displayVideoPOP();
					break;
				case R.id.open_startPic_image://添加图片
					// At most 9 pictures: with 8 the popup opens, and with 9 a toast explains how
					// to delete one first.
					if (selectedPicture.size() < 9) {
						ident_pic = 1;
						ident_voice = 1;
						ident_video = 1;
						ident_homework = 1;
						displayPOP();
					} else {
						Utils.toast(NewHomeworkEditAct.this, "一次最多只能上传9张图片!长按图片删除后再添加");
					}
					break;
				case R.id.send_workBt://编辑完成，确定发送
					// Slot-1 send: every ident goes to 1 and the counters reset; at least one bar
					// must be 1 or more after truncation.
					ident_pic = 1;
					ident_video = 1;
					ident_voice = 1;
					ident_homework = 1;
					picAmount = 0;
					picCount = 0;
					voiceAmount = 0;
					voiceCount = 0;
					if ((int) work_ratingbar_1.getRating() > 0 || (int) work_ratingbar_2.getRating() > 0
							|| (int) work_ratingbar_3.getRating() > 0 || (int) work_ratingbar_4.getRating() > 0){
						homework.setGrade1((int)work_ratingbar_1.getRating());
						homework.setGrade2((int)work_ratingbar_2.getRating());
						homework.setGrade3((int)work_ratingbar_3.getRating());
						homework.setGrade4((int)work_ratingbar_4.getRating());

						// A blank note leaves teaHomework's previous note in place.
						String note = main_point_tv_content.getText().toString().trim();
						if (StringUtils.isNotBlank(note)) {
							teaHomework.setNote(note);
						}
						// 获取作业数据
						AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditAct.this);
						builder.setTitle("提示");
						builder.setMessage("编辑完成，确认发送？");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								ProgressDialog progressDialog = NewHomeworkEditAct.this.dialog;
								if (!(progressDialog instanceof ProgressDialog)) {
									progressDialog.show();
								} else {
									VdsAgent.showDialog(progressDialog);
								}
								Log.d("NewHomeworkListener", "发送...." + mRecordPath);
								// A local video is handed to Utils.putObjectToBaiDu under a key
								// such as 2-12-1500000000000.mp4 (schedule 12 at that
								// millisecond), and that key becomes teaHomework's only video.
								if (!TextUtils.isEmpty(mRecordPath)) {
									List<String> videos = new ArrayList<String>();
									String objectKey = 2 + "-" + homework.getScheduleId() + "-" + System.currentTimeMillis() + ".mp4";
									videos.add(objectKey);
									Log.d("NewHomeworkListener", "发送" + objectKey);
									// 上传视频文件
									Utils.putObjectToBaiDu(mRecordPath, objectKey);
									teaHomework.setVideos(videos);
								}

								// 先删除网络文件
								if (delKeys.size() > 0) {
									// Each queued server picture gets its own delete task; init
									// and execute are paired, so each map reaches its own task.
									for (int delIndex = 0; delIndex < delKeys.size(); delIndex++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("clientType", "2");
										map.put("userUuid", userUuid);
										map.put("file_key", delKeys.get(delIndex));
										initDelURLTask();
										asynTask.execute(map);
									}
								}
								// 统计本地文件数目
								if (teaHomework.getPictureURLs() != null) {
									// picAmount counts local pictures and voiceAmount a local
									// voice. With local pictures, each one starts its own upload
									// and the last to finish continues the chain; otherwise the
									// voice upload or the post starts directly.
									int picUrlCount = teaHomework.getPictureURLs().size();
									for (int j = 0; j < picUrlCount; j ++) {
										if (!"http".equals(teaHomework.getPictureURLs().get(j).substring(0, 4))) {
											picAmount += 1;
										}
									}
								}
								if (StringUtils.isNotBlank(teaHomework.getVoiceURL())
										&& !"http".equals(teaHomework.getVoiceURL().substring(0, 4))) {
									voiceAmount++;
								}

								// 存在本地作业文件都需要上传
								if (picAmount > 0) {
									for (int j = 0; j < teaHomework.getPictureURLs().size(); j++) {
										String imgUrl = teaHomework.getPictureURLs().get(j);
										if (StringUtils.isNotBlank(imgUrl)
												&& !"http".equals(imgUrl.substring(0, 4))) {
											if (teaHomework.getPictureURLs() == null) {
												teaHomework
												.setPictures(picturesURL);
											}
											downImage(imgUrl);
										}
									}
								} else {
									if (voiceAmount > 0) {
										uploadVoice();
									} else {
										sendHomework();
									}
								}
								// Closes the confirm dialog; the progress dialog stays up until
								// the chain ends.
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消", null);
						AlertDialog alertDialog = builder.create();
						if (!(alertDialog instanceof AlertDialog)) {
							alertDialog.show();
						} else {
							VdsAgent.showDialog(alertDialog);
						}
					}else {
						Utils.toast(NewHomeworkEditAct.this, "评完星才可以发送作业！");
					}
					break;
				case R.id.record_cancel_popup:
					// Cancelling stops the clock, recorder and player and clears the slot's path;
					// teaHomework's voiceURL and any recorded file are left as they were.
					recordHandler.removeCallbacks(recordRunnable);
					stopRecord();
					if (mPlayer != null) {
						stopPlayRecord();
					}
					clearRecordPop();
					if (ident_voice == 1) {
						recordFilePath = "";
					} else if (ident_voice == 2) {
						recordFilePath2 = "";
					}
					break;
				case R.id.record_finish_popup:
					// Redraws the slot's grid so the voice cell reflects the attachment's voice.
					if (ident_voice == 1){
						adapter = new MainPointAdapter(NewHomeworkEditAct.this);
						main_point_gv_pic.setAdapter(adapter);
						if (StringUtils.isNotBlank(teaHomework.getVoiceURL())) {
							isPlay = true;
						}
					}else if (ident_voice == 2){
						adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
						teacher_backGv.setAdapter(adapter2);
						if (StringUtils.isNotBlank(teaHomework2.getVoiceURL())) {
							isPlay2 = true;
						}
					}
					clearRecordPop();
					break;
				case R.id.record_img_start:
					// Recording needs the audio permission; without it, audio and storage are
					// requested.
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.RECORD_AUDIO)) {
						record_text_popup.setText("点击完成录音");
						record_time_text_popup.setVisibility(View.VISIBLE);
						startRecording();
					} else {
						ActivityCompat
								.requestPermissions(
										NewHomeworkEditAct.this,
										new String[] {
												android.Manifest.permission.RECORD_AUDIO,
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.record_img_stop:
					// Stops the clock and recorder, shows the final length, stores a non-blank
					// path in the draft and sets it as the slot's voice URL.
					record_img_start.setVisibility(View.GONE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.VISIBLE);
					record_finish_popup.setVisibility(View.VISIBLE);
					recordHandler.removeCallbacks(recordRunnable);
					record_time_text_popup.setText(currRecordTime);
					record_text_popup.setText("录音完成");
					stopRecord();
					if (ident_voice == 1) {
						isPlay = true;
						if (StringUtils.isNotBlank(recordFilePath)) {
							SharedPreferences.Editor editor = backUpSP.edit();
							editor.putString("voice", recordFilePath);
							editor.commit();
						}
						teaHomework.setVoiceURL(recordFilePath);
					} else if (ident_voice == 2) {
						isPlay2 = true;
						if (StringUtils.isNotBlank(recordFilePath2)) {
							SharedPreferences.Editor editor = backUpSP.edit();
							editor.putString("voice2", recordFilePath2);
							editor.commit();
						}
						teaHomework2.setVoiceURL(recordFilePath2);
					}
					break;
				case R.id.record_img_play:
					// Popup play toggle for the slot chosen in ident_voice.
					if (ident_voice == 1) {
						if (isPlay) {
							record_img_play.setImageResource(R.drawable.record_stop_pop_img);
							record_text_popup.setText("正在播放录音");
							startPlayRecord();
							isPlay = false;
						} else if (!isPlay) {
							record_img_play.setImageResource(R.drawable.record_paly_pop_img);
							record_text_popup.setText("已停止播放录音");
							stopPlayRecord();
							isPlay = true;
						}
					} else if (ident_voice == 2) {
						if (isPlay2) {
							record_img_play.setImageResource(R.drawable.record_stop_pop_img);
							record_text_popup.setText("正在播放录音");
							startPlayRecord();
							isPlay2 = false;
						} else if (!isPlay2) {
							record_img_play.setImageResource(R.drawable.record_paly_pop_img);
							record_text_popup.setText("已停止播放录音");
							stopPlayRecord();
							isPlay2 = true;
						}
					}
					break;
				case R.id.camera_popup:
					// Camera permission opens the in-app camera; the popup closes either way.
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHomeworkEditAct.this,
								CameraPicture.class);
						startActivityForResult(intent, REQUEST_CAMERA_PICK);
					} else {
						ActivityCompat
								.requestPermissions(
										NewHomeworkEditAct.this,
										new String[] {
												android.Manifest.permission.CAMERA,
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
					}
					clearPop();
					break;
				case R.id.photo_popup:
					// The picker receives the current selection; the cast needs the slot's list to
					// be an ArrayList.
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHomeworkEditAct.this,
								HomeworkSelectPictureActivity.class);
						if (ident_pic == 1) {
							intent.putStringArrayListExtra("intent_last_selected_picture",
									(ArrayList<String>) selectedPicture);
						} else if (ident_pic == 2) {
							intent.putStringArrayListExtra("intent_last_selected_picture",
									(ArrayList<String>) selectedPicture2);
						}
						startActivityForResult(intent, REQUEST_PICK);
					} else {
						ActivityCompat
								.requestPermissions(
										NewHomeworkEditAct.this,
										new String[] {
												android.Manifest.permission.CAMERA,
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
					}
					clearPop();
					break;
				case R.id.cancel_popup:
					clearPop();
					break;
				case R.id.shoot_button://拍摄按钮
					// Starts the timing for a new recording only when the slot has neither a
					// finished nor a running one, and schedules the close-button hide 5000 ms
					// later.
					if (ident_video == 1) {
						if (!recordFinish && !isRecording) {
							startRecordPrepare(homework.getScheduleId(), mVideoLength);
							mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
							mVideosHandle.sendMessageDelayed(new Message(), 5000);
							isRecording = true;
						}
					}else if (ident_video == 2) {
						if (!recordFinish2 && !isRecording2) {
							startRecordPrepare(homework.getScheduleId(), mVideoLength);
							mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
							mVideosHandle.sendMessageDelayed(new Message(), 5000);
							isRecording2 = true;
						}
					}
					break;
				case R.id.iv_close://关闭录制窗口
					// Closing during a recording asks before dropping it; otherwise the recording
					// area just hides.
					if (ident_video == 1) {
						if (isRecording) {//正在录制
							giveUpVideos();
						}else{//未录制
							mLl_record.setVisibility(View.GONE);
						}
					}else if (ident_video == 2) {
						if (isRecording2) {// 正在录制中
							giveUpVideos();
						} else {//非录制状态
							mLl_record.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.video_popup1://弹出的录频弹窗（录制或删除）
					// A server video leads to the delete-and-record confirm, a local one to the
					// re-record confirm, and none opens the recorder directly.
					clearVideoPop();
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						if (ident_video == 1) {
							if (!TextUtils.isEmpty(mNetRecordPath)) {
								deleteBaiduYunRecord(mNetRecordPath);
							} else if (!TextUtils.isEmpty(mRecordPath)) {
								reRecord();
							} else {
								isShowRecord = !isShowRecord;
								isInitCamera = true;
								startVideoRecord();
							}
						}else if (ident_video == 2) {
							if (!TextUtils.isEmpty(mNetRecordPath2)) {
								deleteBaiduYunRecord2(mNetRecordPath2);
							} else if (!TextUtils.isEmpty(mRecordPath2)) {
								reRecord();
							} else {
								isShowRecord2 = !isShowRecord2;
								isInitCamera2 = true;
								startVideoRecord();
							}
						}

					} else {
						ActivityCompat
						.requestPermissions(
								NewHomeworkEditAct.this,
								new String[] {
										android.Manifest.permission.CAMERA,
										android.Manifest.permission.RECORD_AUDIO,
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.video_popup2://弹出的录频弹窗（从相册添加视频）
					// Opens a video chooser; the result arrives under VIDEO_READ_REQUEST.
					clearVideoPop();
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						Intent local = new Intent(Intent.ACTION_GET_CONTENT,
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
						local.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
						startActivityForResult(local, VIDEO_READ_REQUEST);
					} else {
						ActivityCompat.requestPermissions(NewHomeworkEditAct.this,
								new String[] {
										android.Manifest.permission.CAMERA,
										android.Manifest.permission.RECORD_AUDIO,
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										CAMERA_READ_REQUEST);
					}
					break;
				case R.id.video_cancel_popup://弹出的录频弹窗（取消）
					clearVideoPop();
					break;
				case R.id.iv_play://播放视频
					// Plays the local slot-1 video first and the server one only when there is no
					// local file, the reverse of the grid's video cell.
					if (!TextUtils.isEmpty(mRecordPath)) {
						Intent intent = new Intent(NewHomeworkEditAct.this, VideoPlayerActivity1.class);
						intent.putExtra("recordPath", mRecordPath);
						startActivity(intent);
					}else if (!TextUtils.isEmpty(mNetRecordPath) && TextUtils.isEmpty(mRecordPath)) {
						Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mNetRecordPath);
						intent.putExtra("video_ident","video_teacher");
						startActivity(intent);
					}
					break;
				case R.id.iv_deleteRecord://删除视频
					deleteRecord();
					break;
				case R.id.voice_play_imgIv:
					if (isPlay) {
						voice_play_imgIv.setImageResource(R.drawable.voice_pause_img);
						voice_play_stateTv.setText("正在播放");
						isPlay = false;
					} else if (!isPlay) {
						voice_play_imgIv.setImageResource(R.drawable.voice_play_img);
						voice_play_stateTv.setText("已停止播放");
						stopPlayRecord();
						isPlay = true;
					}
					break;
				case R.id.voice_del_linear:
					// Deletes the slot-1 voice after confirmation: a local file is removed, a
					// server URL is only cleared, and the old voice row is hidden.
					AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHomeworkEditAct.this);
					delBulider.setTitle("录音提示");
					delBulider.setMessage("确定要删除录音？");
					delBulider.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog, int which) {
									VdsAgent.onClick(this, dialog, which);
									if (mPlayer != null) {
										stopPlayRecord();
									}
									if (StringUtils.isNotBlank(recordFilePath)) {
										if (!"http".equals(recordFilePath
												.substring(0, 4))) {
											File file = new File(recordFilePath);
											if (file.exists()) {
												file.delete();
											}
										}
										recordFilePath = "";
										teaHomework.setVoiceURL(recordFilePath);
										teaHomework.setVoice(recordFilePath);
										voice_play_relative.setVisibility(View.GONE);
										dialog.dismiss();
									}
								}
							});
					delBulider.setNegativeButton("取消", null);
					// delBulider is declared as AlertDialog.Builder, so the VdsAgent branch runs.
					if (!(delBulider instanceof AlertDialog.Builder)) {
						delBulider.show();
					} else {
						VdsAgent.showAlertDialogBuilder(delBulider);
					}
					break;
				case R.id.re_recording_linear:
					// After confirmation, refreshRecord deletes the slot's voice and resets the
					// popup for a new recording.
					AlertDialog.Builder reBuilder = new AlertDialog.Builder(NewHomeworkEditAct.this);
					reBuilder.setTitle("录音提示");
					reBuilder.setMessage("确认重新录音？");
					reBuilder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog, int which) {
									VdsAgent.onClick(this, dialog, which);
									refreshRecord();
								}
							});
					reBuilder.setNegativeButton("取消", null);
					AlertDialog reDialog = reBuilder.create();
					if (!(reDialog instanceof AlertDialog)) {
						reDialog.show();
					} else {
						VdsAgent.showDialog(reDialog);
					}
					break;
				case R.id.record_img_start_ydd:
					// Slides the icon 180 px to the right over 1500 ms while fading the external
					// app option out over 1000 ms. The icon stays unclickable until the slide
					// ends, then the recorder controls show.
					final AlphaAnimation aAnima = new AlphaAnimation(1.0f,0.0f);
					aAnima.setDuration(1000);
					aAnima.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							record_img_start_gzbj.setVisibility(View.GONE);
						}
					});

					TranslateAnimation tanim = new TranslateAnimation(0, 180, 0, 0);
					tanim.setDuration(1500);
					tanim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							record_img_start_ydd.setClickable(false);
							record_popup_select_view.setVisibility(View.GONE);
							record_img_start_gzbj.startAnimation(aAnima);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							record_img_start_ydd.setClickable(true);
							record_select_relative.setVisibility(View.GONE);
							record_relative_img_popup.setVisibility(View.VISIBLE);
							record_text_popup.setVisibility(View.VISIBLE);
						}
					});
					record_img_start_ydd.startAnimation(tanim);
					break;
				case R.id.record_img_start_gzbj:
					// When the external audio app is installed, it is launched for result 1122
					// with StringUtils.getMD5 of the teacher id; otherwise a dialog offers its
					// download page and a toast says it is missing.
					boolean isAvil = StringUtils.isAvilible(NewHomeworkEditAct.this, "com.zonyek.zither");
					if (isAvil) {
						final AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHomeworkEditAct.this);
						selectBuilder.setTitle("录音提示");
						selectBuilder.setMessage("在艺点点APP中打开\"古筝笔记\"？\n");
						selectBuilder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									@Instrumented
									public void onClick(DialogInterface dialog, int which) {
										VdsAgent.onClick(this, dialog, which);
										ComponentName component = new ComponentName("com.zonyek.zither","com.zonyek.zither.main.AcMain");
										Intent intent = new Intent();
										intent.putExtra("userId", StringUtils.getMD5(userUuid));
										intent.putExtra("identity", "zxzmteacher");
										intent.setComponent(component);
										startActivityForResult(intent, 1122);
									}
								});
						selectBuilder.setNegativeButton("取消", null);
						AlertDialog selectDialog = selectBuilder.create();
						if (!(selectDialog instanceof AlertDialog)) {
							selectDialog.show();
						} else {
							VdsAgent.showDialog(selectDialog);
						}
					}else{
						//跳转下载安装
						AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHomeworkEditAct.this);
						selectBuilder.setTitle("安装提示");
						selectBuilder.setMessage("还未安装古筝笔记APP，是否跳转下载安装？");
						selectBuilder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									@Instrumented
									public void onClick(DialogInterface dialog, int which) {
										VdsAgent.onClick(this, dialog, which);
										Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.zonyek.zither");
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								});
						selectBuilder.setNegativeButton("否", null);
						AlertDialog selectDialog = selectBuilder.create();
						if (!(selectDialog instanceof AlertDialog)) {
							selectDialog.show();
						} else {
							VdsAgent.showDialog(selectDialog);
						}
						showToast(NewHomeworkEditAct.this,"还未安装古筝笔记APP");
					}
					break;
				case R.id.parent_back_voice_img:
					// Toggles the parent voice icon; stopping also releases the shared player.
					if (playBackVoice) {
						parent_back_voice_img.setImageResource(R.drawable.voice_pause_img);
						parent_back_voice_stateTv.setText("正在播放录音");
						playBackVoice = false;
					} else if (!playBackVoice) {
						parent_back_voice_img.setImageResource(R.drawable.voice_play_img);
						parent_back_voice_stateTv.setText("已停止播放录音");
						stopPlayRecord();
						playBackVoice = true;
					}
					break;
				case R.id.iv_share_img:
					// Remembers that the share hint was dismissed, so findViews keeps it hidden
					// next time.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isShowShareImg", true);
					editor.commit();
					rl_share_pro.setVisibility(View.GONE);
					break;
				case R.id.rl_Video:
					// Opens the parent's slot-1 video when one was loaded.
					Log.d("NewHomeworkListener","家长的反馈字段"+mTeacherRecordPath);
					if(mTeacherRecordPath != null){
						Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath);
						intent.putExtra("video_ident","video_parent");
						startActivity(intent);
					}
					break;
				case R.id.teacher_back_picIv:
					// Reply pictures: the same 9-picture limit, with every ident set to 2.
					if (selectedPicture2.size() < 9) {
						ident_pic = 2;
						ident_voice = 2;
						ident_video = 2;
						ident_homework = 2;
						displayPOP();
					} else {
						Utils.toast(NewHomeworkEditAct.this, "一次最多只能上传9张图片!长按图片删除后再添加");
					}
					break;
				case R.id.teacher_back_recIv:
					// Reply voice popup, set up like the slot-1 voice button but with
					// recordFilePath2, isPlay2 and its own fixed course name.
					ident_voice = 2;
					ident_video = 2;
					ident_pic = 2;
					ident_homework = 2;
					record_time_text_popup.setVisibility(View.GONE);
					if (Utils.getPermissions1(NewHomeworkEditAct.this, android.Manifest.permission.RECORD_AUDIO)) {
						recordFilePath2 = teaHomework2.getVoiceURL();
						if (courseInfo.getCourseName().equals("1231232423古筝ABCD")) {
							if (StringUtils.isNotBlank(recordFilePath2)) {
								record_select_relative.setVisibility(View.GONE);
								record_relative_img_popup.setVisibility(View.VISIBLE);
								record_img_start.setVisibility(View.GONE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.VISIBLE);
								record_img_play.setVisibility(View.VISIBLE);
								re_recording_linear.setVisibility(View.VISIBLE);
								isPlay2 = true;
								record_text_popup.setVisibility(View.VISIBLE);
								record_text_popup.setText("点击播放录音");
							}else{
								record_relative_img_popup.setVisibility(View.VISIBLE);
								record_popup_select_view.setVisibility(View.VISIBLE);
								record_img_start_gzbj.setVisibility(View.VISIBLE);
								record_img_start.setVisibility(View.VISIBLE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.GONE);
								record_img_play.setVisibility(View.GONE);
								re_recording_linear.setVisibility(View.GONE);
								record_text_popup.setVisibility(View.GONE);
								record_text_popup.setText("点击开始录音");
							}
						}else{
							record_select_relative.setVisibility(View.GONE);
							record_relative_img_popup.setVisibility(View.VISIBLE);
							if (StringUtils.isNotBlank(recordFilePath2)) {
								record_img_start.setVisibility(View.GONE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.VISIBLE);
								record_img_play.setVisibility(View.VISIBLE);
								re_recording_linear.setVisibility(View.VISIBLE);
								isPlay2 = true;
								record_text_popup.setVisibility(View.VISIBLE);
								record_text_popup.setText("点击播放录音");
							}else{
								record_img_start.setVisibility(View.VISIBLE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.GONE);
								record_img_play.setVisibility(View.GONE);
								re_recording_linear.setVisibility(View.GONE);
								record_text_popup.setVisibility(View.VISIBLE);
								record_text_popup.setText("点击开始录音");
							}
						}
						if (mPlayer != null) {
							stopPlayRecord();
						}
						displayRecordPOP();
					} else {
						ActivityCompat.requestPermissions(NewHomeworkEditAct.this,
										new String[] { android.Manifest.permission.RECORD_AUDIO,
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.teacher_back_videoIv:
					// Reply video popup, with every ident set to 2.
					ident_video = 2;
					ident_pic = 2;
					ident_voice = 2;
					ident_homework = 2;
					displayVideoPOP();
					break;
				case R.id.teacher_sendBt:
					// Reply send: every ident goes to 2 and both counter sets reset.
					ident_pic = 2;
					ident_video = 2;
					ident_voice = 2;
					ident_homework = 2;
					picAmount = 0;
					picCount = 0;
					voiceAmount = 0;
					voiceCount = 0;
					picAmount2 = 0;
					picCount2 = 0;
					voiceAmount2 = 0;
					voiceCount2 = 0;

					// The reply needs at least a note, voice, video path, picture or video;
					// getPictureURLs() and getVideos() must be non-null here.
					if (teaHomework2 != null) {
						int picSize = teaHomework2.getPictureURLs().size();
						int videoSize = teaHomework2.getVideos().size();
						final String voiceUrl = teaHomework2.getVoiceURL();

						String note = teacher_backEt.getText().toString().trim();
						if (!StringUtils.isNotBlank(note)
								&& !StringUtils.isNotBlank(voiceUrl)
								&& !StringUtils.isNotBlank(mRecordPath2)
								&& !StringUtils.isNotBlank(mNetRecordPath2)
								&& picSize <= 0
								&& videoSize <= 0
								) {
							Utils.toast(NewHomeworkEditAct.this, "请编辑回复内容！");
							// This break leaves the switch, so nothing is sent.
							break;
						} else {
							if (StringUtils.isNotBlank(note)) {
								teaHomework2.setNote(note);
							}
							// 获取作业数据
							AlertDialog.Builder builder =new AlertDialog.Builder(NewHomeworkEditAct.this);
							builder.setTitle("提示");
							builder.setMessage("回复内容编辑完成，确认发送？");
							builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,int which) {
									VdsAgent.onClick(this, dialog, which);
									ProgressDialog progressDialog = NewHomeworkEditAct.this.dialog;
									if (!(progressDialog instanceof ProgressDialog)) {
										progressDialog.show();
									} else {
										VdsAgent.showDialog(progressDialog);
									}
									Log.d("NewHomeworkListener", "发送...." + mRecordPath2);
									// Same chain as the slot-1 send, using mRecordPath2, delKeys2,
									// picAmount2 and voiceAmount2.
									if (!TextUtils.isEmpty(mRecordPath2)) {
										List<String> videos = new ArrayList<String>();
										String objectKey = 2 + "-"
												+ homework.getScheduleId() + "-"
												+ System.currentTimeMillis() + ".mp4";
										videos.add(objectKey);
										Log.d("NewHomeworkListener","发送" + objectKey);
										// 上传视频文件
										Utils.putObjectToBaiDu(mRecordPath2, objectKey);
										teaHomework2.setVideos(videos);
									}

									// 先删除网络文件
									if (delKeys2.size() > 0) {
										for (int delIndex2 = 0; delIndex2 < delKeys2.size(); delIndex2 ++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("clientType", "2");
											map.put("userUuid", userUuid);
											map.put("file_key",delKeys2.get(delIndex2));
											initDelURLTask();
											asynTask.execute(map);
										}
									}
									// 统计本地文件数目
									if (teaHomework2.getPictureURLs() != null) {
										int picUrlCount = teaHomework2.getPictureURLs().size();
										for (int j = 0; j < picUrlCount; j ++) {
											if (!"http".equals(teaHomework2.getPictureURLs().get(j).substring(0, 4))) {
												picAmount2 += 1;
											}
										}
									}
									// voiceUrl was captured before the dialog opened.
									if (StringUtils.isNotBlank(voiceUrl)
											&& !"http".equals(voiceUrl.substring(0, 4))) {
										voiceAmount2++;
									}

									// 存在本地作业文件都需要上传
									if (picAmount2 > 0) {
										for (int j = 0; j < teaHomework2.getPictureURLs().size(); j++) {
											String imgUrl = teaHomework2.getPictureURLs().get(j);
											if (StringUtils.isNotBlank(imgUrl)
													&& !"http".equals(imgUrl.substring(0, 4))) {
												if (teaHomework2.getPictureURLs() == null) {
													teaHomework2.setPictures(picturesURL2);
												}
												downImage(imgUrl);
											}
										}
									} else {
										if (voiceAmount2 > 0) {
											uploadVoice();
										} else {
											sendHomework();
										}
									}
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("取消", null);
							AlertDialog alertDialog = builder.create();
							if (!(alertDialog instanceof AlertDialog)) {
								alertDialog.show();
							} else {
								VdsAgent.showDialog(alertDialog);
							}
						}
					}else{
						Utils.toast(NewHomeworkEditAct.this, "请编辑回复内容！");
						break;
					}
					break;
				default:
					break;
			}
		}
	}
}
