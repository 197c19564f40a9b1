package com.norratec.zxzmteacher.activity;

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
 * Implements MediaPlayer.OnPreparedListener so a player can hand control back to this activity
 * once it is prepared.
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements
		MediaPlayer.OnPreparedListener {
	/**
	 * Inner, non-static class, so it can reach handlerTimer but also keeps this activity reachable
	 * for as long as its loop runs.
	 */
	class ThreadShow implements Runnable {

		/**
		 * Set only by the constructor; the loop below keeps running for as long as this stays
		 * true.
		 */
		private boolean flag;

		// 封装需要传递的值
		public ThreadShow(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			// Each pass sleeps first and then posts one tick, so the first tick arrives about 200
			// ms after start.
			while (flag) {
				// 线程不断执行的代码

				try {
					// A 200 ms period gives the handler about five ticks per second.
					Thread.sleep(200);
					// 发送一个消息
					Message msg = new Message();
					// The receiving handler must branch on what == 1 to treat this as a timer
					// tick.
					msg.what = 1;
					// Sent from the background thread; the handler runs it on its own looper's
					// thread, so views can be touched there.
					handlerTimer.sendMessage(msg);
				} catch (Exception e) {
					// Every exception, InterruptedException included, is only printed, so
					// interrupting this thread does not end the loop while flag is true.
					e.printStackTrace();

				}

			}

		}
	}

	Dialog checkDialog;
	Dialog checkDialogSuccess;
	/**
	 * Keys for the unsuffixed field set; the keys ending in 2 belong to the matching second set.
	 */
	public static final String TVCONTENT = "tvContent";
	public static final String VOICE = "voice";
	public static final String PICTURE = "picture";
	public static final String TVCONTENT2 = "tvContent2";
	public static final String VOICE2 = "voice2";
	public static final String PICTURE2 = "picture2";
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	public static final String INTENT_CAMARE = "intent_camare";
	public static final String INTENT_CAMARE2 = "intent_camare2";
	private View pointView;
	private View record_popup_select_view;
	private Button teacher_sendBt;
	private ImageView teacher_back_recIv;
	private TextView sun_ratingTv;
	private TextView work_comment_headTv;
	private TextView parent_back_voice_stateTv;
	private TextView voice_play_stateTv;
	private ImageView parent_back_voice_img;
	private ImageView voice_play_imgIv;
	private ImageView work_all_comment_img;
	private RelativeLayout rl_cover;
	private EditText teacher_backEt;
	private EditText main_point_tv_content;
	private ImageView record_img_start;
	private ImageView record_img_stop;
	private ImageView record_img_play;
	private RelativeLayout voice_play_relative;
	private LinearLayout voice_del_linear;
	private LinearLayout parent_back_linear;
	private ImageView work_attendance_stateIv;
	private TextView class_time;
	private TextView class_address;
	private ImageView work_message_img;

	private MyGridView main_point_gv_pic;
	private ImageView record_img_start_ydd;
	private LinearLayout work_dis_comment;
	private MyGridView teacher_backGv;
	private MyGridView parent_back_picGV;
	private Button video_popup1;
	private Button video_popup2;
	private ImageView iv_share_img;
	private RelativeLayout rl_share_pro;
	private ImageView open_startPic_image;
	private ImageView open_startRecord_image;
	private RelativeLayout open_stateRl1;
	private RelativeLayout open_stateRl2;
	private LinearLayout record_img_start_gzbj;
	private TextView record_time_text_popup;
	private TextView record_text_popup;
	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;
	private LinearLayout parent_back_linear2;
	private LinearLayout re_recording_linear;

	private LinearLayout ll_video_popup; // 底部视频操作布局
	private Button mBtnCancel; // 取消
	private Button mBtnCamare; // 相机
	private Button mBtnPhoto; // 相册
	private LinearLayout mLlPop; // 布局pop
	private RelativeLayout mRlPop; // 得到pop布局
	private RelativeLayout recordRlPop;
	private ProgressBar work_course_num;// 学习进度条
	private int picAmount;
	private int picAmount2;
	private int voiceAmount;
	private int voiceAmount2;
	private ParentBackPicAdapter backPicAdapter;
	private ParentBackPicAdapter2 backPicAdapter2;
	private RelativeLayout record_relative_img_popup;
	private RelativeLayout record_select_relative;
	private Button record_finish_popup;
	private Button record_cancel_popup;
	private ImageView teacher_back_picIv;
	private ImageView teacher_back_videoIv;

	private Button video_cancel_popup;
	private RelativeLayout mLl_record;
	private RelativeLayout mRl_recordPlay;
	private ImageView mIv_deleteRecord;
	private ImageView mIv_record;
	private ImageView mIv_play;

	private RelativeLayout mBottomLayout;

	private boolean mCreated;

	/**
	 * 点击进度回调的handler
	 */
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;
	/**
	 * 停止录制的handler
	 */
	private static final int HANDLE_STOP_RECORD = 1;
	/**
	 * 显示聚焦图片的handler
	 */
	private static final int HANDLE_HIDE_RECORD_FOCUS = 2;

	/**
	 * 录制视频的最短时间,以毫秒为单位
	 */
	public static final int RECORD_TIME_MIN = 5 * 1000;

	/**
	 * Request codes must differ within the channel they are used on, so each returned result can
	 * be told apart.
	 */
	private static final int VIDEO_READ_REQUEST = 30;
	private static final int CAMERA_READ_REQUEST = 2;

	private TextView course_name;
	private LinearLayout ll_startContain;
	/**
	 * Measured in seconds despite the name: 24 * 60 * 60 = 86400. It is static but not final, so a
	 * write changes it for every instance.
	 */
	private static int dayMin = 24 * 60 * 60;// 设置最长上课时间
	/**
	 * Half an hour in seconds: 60 * 30 = 1800.
	 */
	private static int semih_second = 60 * 30;// 设置半小时秒数
	private TextView titleText;
	/**
	 * Static, so the value is shared by every instance and outlives this activity until
	 * reassigned.
	 */
	public static Sections sections = null;

	private String cover;// 课程封面
	private List<String> chapters;
	private String[] descs;
	private String[] descs2;
	// 第几次上这门课
	private int history_homework;
	private int courseId;
	// 课程信息
	private Course courseInfo;

	/**
	 * Values 10, 11 and 20 must stay distinct from each other in the activity-result handling.
	 */
	private static final int REQUEST_PICK = 10;
	private static final int REQUEST_CLASS = 11;
	private static final int REQUEST_CAMERA_PICK = 20;
	private String[] photoToken;
	private List<String> selectedPicture = new ArrayList<String>();
	private List<String> selectedPicture2 = new ArrayList<String>();
	private List<String> pictures = new ArrayList<String>();
	private List<String> pictures2 = new ArrayList<String>();

	// 上传图片计数
	private int picCount;
	private int picCount2;
	private int voiceCount;
	private int voiceCount2;

	private DisplayImageOptions options;

	// 学员姓名
	private TextView work_edit_stuname;

	private List<String> picturesURL = new ArrayList<String>();
	private List<String> picturesURL2 = new ArrayList<String>();

	private List<String> delKeys = new ArrayList<String>();
	private List<String> delKeys2 = new ArrayList<String>();

	// 学员作品图片名
	private String[] photoURLs;
	private String[] photoURLs2;
	private ImageView titleShareImage;
	private ImageView titleImage;

	private PopupWindow recordPop = null;
	private PopupWindow mPop = null;

	private LinearLayout teacher_backLL;
	private LinearLayout parent_backLL;

	// 家长反馈图片展示
	private MyGridView parent_back_picGV2;

	private LinearLayout parent_back_voiceLL;
	// 展示个一次录音时间
	private TextView parent_back_contentTV;
	private TextView parent_back_contentTV2;
	private LinearLayout parent_back_empty_linear;
	private Button titleRightButton;// 保存按钮
	private Button send_workBt;
	private boolean isBaiduDete;
	private boolean isBaiduDete2;
	// 返回按钮
	private Button backButton;

	private SharedPreferences sp;
	// 存放备份数据
	private SharedPreferences backUpSP;

	// 判断课件是否播放状态
	private int status;

	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;
	private ScrollView work_scroll;

	// 标记录音是否开启
	private boolean isRecording;
	private boolean isRecording2;
	// 主点录音路径
	private String mRecordPath;
	// 主点备注录音路径
	private String mRecordPath2;
	// 老师点评录音路径
	private String mTeacherRecordPath;
	private String mTeacherRecordPath2;

	// 录音的总时间
	private String mTime;

	// 从服务器获取的录音路径
	private String mNetRecordPath;
	private String mNetRecordPath2;

	private int mTimeCount;// 时间计数
	private int mVideoLength;// 视频长度
	private Timer mTimer;// 计时器

	// 创建一个以当前时间为名称的文件
	private String mRecordPathTemp;
	private String mRecordPathTemp2;

	private RelativeLayout mRl_video;
	private ImageView mIv_previewVideo;// 上传视频的预览

	// 显示录屏时间
	private TextView mTv_timer;
	// 是否结束录屏
	private boolean mRebuild;
	private boolean mRebuild2;

	private Thread thread;
	private ThreadShow threadShow;
	// 录屏进度条
	private ProgressBar mProgressBar;
	private NetAsynTask asynTask;

	// 停止录屏
	private ImageView mIv_finish;
	private Button mShoot_button;

	// 预览界面
	private SurfaceView mSurfaceView;
	// 预览图片
	private ImageView mIv_preview;
	// 关闭提交的录屏
	private ImageView mIv_close;
	// 显示进度对话框
	private ProgressDialog mProgressDialog;

	// 聚焦的窗口布局的照片
	private ImageView mFocusImage;
	/**
	 * 表示是否有录制视频的功能
	 */
	private volatile boolean mPressedStatus;
	/**
	 * Volatile so a change made on one thread is seen at once by a read on another.
	 */
	private volatile boolean mPressedStatus2;
	/**
	 * 表示是否录制完成视频
	 */
	private volatile boolean mReleased;
	private volatile boolean mReleased2;
	/**
	 * 一进入录制界面的时候最初始的背景颜色
	 */
	private int mBackgroundColorNormal;
	/**
	 * 一旦录制开始,背景颜色的变化
	 */
	private int mBackgroundColorPress;
	/**
	 * 聚焦相关变量
	 */
	private int mFocusWidth; // 聚焦的一个view的高宽
	private Animation mFocusAnimation; // 聚焦动画
	private int mWindowWidth; // 窗口的宽度

	/**
	 * 加载进度框
	 */
	private ProgressDialog dialog;

	private boolean isInitCamera;
	private boolean isInitCamera2;
	private TextView tv_comment;// 课堂点评的地方

	/**
	 * Holds exactly one id; index 0 is the only valid slot.
	 */
	private int courseIDs[] = new int[1];// 新的参数集合

	// 课堂点评的实体类
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	// 给家长的回复
	private ReqHomeworkPack homework_teaback = new ReqHomeworkPack();

	private HomeworkAttachment attac = null;

	private HomeworkAttachment attachment = new HomeworkAttachment();

	// 用于存放备份图片的数据
	private List<String> backPic = new ArrayList<>();
	private List<String> backPic2 = new ArrayList<>();

	// 用于标记是否播放旧录音
	private boolean playBackVoice;
	private boolean playBackVoice2;
	// 用存放备份录音
	private String backVoice = "";
	private String backVoice2 = "";

	private int currentSec = 0;
	private int currentMin = 0;

	private Map<String, Object> checkMap = new HashMap<>();

	private Map<String, Object> notMap = new HashMap<>();

	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	// 判断录音是否开始
	private boolean isPlay;
	private boolean isPlay2;
	private MediaPlayer mMediaPlayer = null;

	// 存放录音
	private String recordFilePath = null;
	private String recordFileName = null;
	private String recordFilePath2 = null;
	private String recordFileName2 = null;

	/**
	 * Extension shared by the recording file names in this class.
	 */
	private String RECORD_TYPE = ".m4a";

	// 用于判断家长反馈的文本录音时间
	private boolean recordFinish;
	private boolean recordFinish2;

	/**
	 * Starts at 0 until a real id is assigned.
	 */
	private int homeworkId = 0;
	private int ident_homework = 0;// 循环使用的课堂评价

	private int ident_pic = 0;// 课堂评价图片

	private int ident_voice = 0;// 课堂评价录音

	private int ident_video = 0;// 课堂评价视频

	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();

	private String userUuid = "";

	// 判断是否创建sd卡
	private boolean sdCardExit = false;

	/**
	 * The PARENT, TEACHER, TEACHER_BACK and PARENT_BACK groups all use the values 1 to 3, so a
	 * bare value cannot show which group it came from; the surrounding context has to decide that.
	 */
	private static final int PARENT_FIRST = 1;
	private static final int PARENT_SECOND = 2;
	private static final int PARENT_THREE = 3;

	private static final int TEACHER_FIRST = 1;
	private static final int TEACHER_SECOND = 2;
	private static final int TEACHER_THREE = 3;

	private static final int TEACHER_BACK_FIRST = 1;
	private static final int TEACHER_BACK_SECOND = 2;
	private static final int TEACHER_BACK_THREE = 3;

	private static final int PARENT_BACK_FIRST = 1;
	private static final int PARENT_BACK_SECOND = 2;
	private static final int PARENT_BACK_THREE = 3;

}
