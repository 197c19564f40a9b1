package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.widget.MyGridView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 作业展示
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {
	private Thread thread;// 定义线程
	/**
	 * Minimum recording length in milliseconds: 5 * 1000 = 5000 ms, that is 5 seconds.
	 */
	public static final int RECORD_TIME_MIN = 5 * 1000;// 录音时长最少5秒
	// TITLE
	private Button backButton;
	private ImageView titleImage;
	private Button titleRightButton;
	private ImageView titleShareImage;
	private TextView titleText;
	public static final String VOICE = "voice", TVCONTENT = "tvContent", PICTURE = "picture";
	public static final String VOICE2 = "voice2", TVCONTENT2 = "tvContent2", PICTURE2 = "picture2";
	public static final String WORKRATINGBAR1 = "work_ratingbar_1",
			WORKRATINGBAR2 = "work_ratingbar_2", WORKRATINGBAR3 = "work_ratingbar_3",
			WORKRATINGBAR4 = "work_ratingbar_4";
	public static final String INTENT_CAMARE = "intent_camare";
	public static final String INTENT_CAMARE2 = "intent_camare2";
	/**
	 * Request codes must stay distinct from each other (2, 10, 11, 20, 30) so that returned
	 * results can be told apart by code.
	 */
	private static final int REQUEST_PICK = 10;//请求图片codes
	private static final int REQUEST_CLASS = 11;//请求课程code
	private static final int REQUEST_CAMERA_PICK = 20;//请求拍摄图片code
	private static final int CAMERA_READ_REQUEST = 2;
	private static final int VIDEO_READ_REQUEST = 30;
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";// 在这次打开选择页面前已选择的图片

	/**
	 * Handler message codes 0 to 2 are distinct within this group only. A handler that also
	 * receives other messages cannot rely on these values alone.
	 */
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;
	private static final int HANDLE_STOP_RECORD = 1;
	private static final int HANDLE_HIDE_RECORD_FOCUS = 2;

	/**
	 * The PARENT, PARENT_BACK, TEACHER and TEACHER_BACK groups all reuse the values 1 to 3. A
	 * value taken alone does not show which group it came from.
	 */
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

	private ParentBackPicAdapter backPicAdapter;
	private MainPointAdapter adapter;

	private List<String> selectedPicture = new ArrayList<String>();
	private List<String> selectedPicture2 = new ArrayList<String>();
	private List<String> pictures = new ArrayList<String>();
	private List<String> pictures2 = new ArrayList<String>();
	private List<String> picturesURL = new ArrayList<String>();
	private List<String> picturesURL2 = new ArrayList<String>();
	private List<String> delKeys = new ArrayList<String>();
	private List<String> delKeys2 = new ArrayList<String>();

	/**
	 * 输入内容布局
	 */
	private RelativeLayout recordRlPop;
	private RelativeLayout mRlPop;
	private LinearLayout mLlPop;
	private PopupWindow recordPop = null;
	private PopupWindow mPop = null;
	private Button mBtnCamare;
	private Button mBtnCancel;
	private Button mBtnPhoto;

	private DisplayImageOptions options;
	private String userUuid = "";
	private SharedPreferences sp;
	private ProgressDialog mProgressDialog;
	Dialog checkDialog;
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

	private List<String> backPic = new ArrayList<String>();
	private List<String> backPic2 = new ArrayList<String>();

	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mMediaPlayer = null;
	private ImageView record_img_start;// record start
	private String recordFilePath = null;
	private String recordFileName = null;
	private String recordFilePath2 = null;
	private String recordFileName2 = null;
	private String RECORD_TYPE = ".m4a";
	private boolean isPlay = false;
	private boolean isPlay2 = false;
	private boolean isRecording;
	private boolean isRecording2;
	private boolean sdCardExit = false;
	private boolean playBackVoice = false;
	private boolean playBackVoice2 = false;

	/**
	 * Despite the name, this holds seconds: 24 * 60 * 60 = 86400, one day.
	 */
	private static int dayMin = 24 * 60 * 60;
	/**
	 * Also in seconds: 30 * 60 = 1800, thirty minutes.
	 */
	private static int semih_second = 30 * 60;
	private Map<String, Object> checkMap = new HashMap<String, Object>();
	private Map<String, Object> notMap = new HashMap<String, Object>();
	/**
	 * Holds exactly one course id. Index 0 is the only valid slot.
	 */
	private int[] courseIDs = new int[1]; // 课程id
	/**
	 * Also used as a 0/1 flag, like ident_pic, ident_voice and ident_video below.
	 */
	private int ident_homework = 0; // 1表示走回看接口
	// 作业
	private int ident_pic = 0; // 1表示有图片
	private int ident_voice = 0; // 1表示有语音
	private int ident_video = 0; // 1表示有视频

	/**
	 * volatile so that a press or release state written on one thread is seen by reads on another
	 * thread, without locking.
	 */
	private volatile boolean mPressedStatus;
	private volatile boolean mReleased;
	private RelativeLayout mBottomLayout;
	private Animation mFocusAnimation;
	private ImageView mFocusImage;
	private int mFocusWidth;
	private boolean mRebuild;
	private boolean mCreated;
	private String mNetRecordPath; // 网络录音地址
	private String mRecordPath; // 录音保存地址(最终)
	private String mRecordPathTemp; // 录音保存地址(未保存)
	private String mTeacherRecordPath; // 主教录音

	/**
	 * Second-track counterparts of the press, release and path fields above, kept apart so the two
	 * recordings do not share state.
	 */
	private volatile boolean mPressedStatus2;
	private volatile boolean mReleased2;
	private boolean mRebuild2;
	private String mNetRecordPath2; // 网络录音地址
	private String mRecordPath2; // 录音保存地址
	private String mRecordPathTemp2; // 录音保存地址(未保存)
	private String mTeacherRecordPath2; // 主教录音

	private View pointView;
	private EditText main_point_tv_content;
	private int mWindowWidth;
	private MainPointAdapter2 adapter2;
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
	private Timer mTimer;// 计时器
	private TextView mTv_timer; // 显示

	private int courseId;
	private Course courseInfo;
	private LinearLayout parent_back_voiceLL;
	private ImageView teacher_back_picIv;
	private boolean isBaiduDete;
	private boolean isBaiduDete2;
	private int status;
	/**
	 * Static, so it belongs to the class rather than to one screen instance. A value set by one
	 * instance stays visible to later instances until it is replaced.
	 */
	public static Sections sections = null;
	private ImageView teacher_back_recIv;
	private int homeworkId = 0;
	private boolean recordFinish; // 家长录音控制
	private boolean recordFinish2; // 主教录音控制
	private ImageView teacher_back_videoIv;
	private MyGridView teacher_backGv;
	private Button teacher_sendBt;
	private String backVoice = "";

	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private ReqHomeworkPack homework_teaback = new ReqHomeworkPack();
	private HomeworkAttachment attac = null;
	private HomeworkAttachment attachment = new HomeworkAttachment();
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	private SharedPreferences backUpSP;
	private ThreadShow threadShow;// 录音显示定义
	private NetAsynTask asynTask;
	private int mVideoLength;
	private int picAmount, voiceAmount, picCount, voiceCount;
	private int picAmount2, voiceAmount2, picCount2, voiceCount2;
	private List<String> chapters;
	private String mTime;
	private String backVoice2 = "";
	private ProgressDialog dialog;
	private TextView sun_ratingTv;
	private String cover;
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
	 * Polls on a background thread: while flag is true it posts one message to handlerTimer about
	 * every 200 ms, roughly five per second. The message is handled on whatever thread
	 * handlerTimer belongs to, not on this thread.
	 */
	class ThreadShow implements Runnable {

		private boolean flag;

		public ThreadShow(boolean flag) {
			this.flag = flag;
		}

		public void run() {
			// flag is read fresh on each pass but is not volatile, so a change made from another
			// thread is not guaranteed to be seen here.
			while (flag) {
				try {
					// The sleep comes before the send, so the first message arrives about 200 ms
					// after start, not at once.
					Thread.sleep(200);
					// A new Message is made on every pass because a message must not be sent again
					// while it is still queued.
					Message msg = new Message();

					msg.what = 1; // 消息(一个整型值)  
					handlerTimer.sendMessage(msg);// 每隔200毫秒发送消息给handler  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
