/*
 * Activity where a teacher reviews one student's lesson and edits two parallel attachment sets,
 * then sends one set at a time in multi mode. onCreate builds the views through findViews and
 * setListener; findViews starts the homework fetch in initWorkTask and the server-time fetch, and
 * the parsed homework reaches the UI through handler message 1. The ident_pic, ident_voice,
 * ident_video and ident_homework fields are set by whichever button was pressed, and they pick set
 * 1 (teaHomework, main grid) or set 2 (teaHomework2, teacher grid) for the shared popups, upload
 * callbacks and send. Sending chains downImage, uploadVoice and sendHomework through the
 * picCount/picAmount and voiceCount/voiceAmount counters, and a successful send clears the
 * per-lesson draft preferences that onResume and onStop read and write. Every grid adapter shows
 * the video tile at position 0, the voice tile at 1 and pictures from 2 on.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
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
 * Implements MediaPlayer.OnPreparedListener so a player can hand control back to this activity
 * once it is prepared.
 *
 * Screen with two parallel sets of homework state. The plain fields serve the main grid and the
 * "picture" preference key; the fields ending in 2 serve the teacher grid and "picture2". The two
 * sets share no list, key or flag.
 *
 * 布置多个学生作业界面
 *
 * Screen for one student's homework comment or reply in multi mode. It loads the existing
 * homework, records and plays voice notes, sends the result, then notifies the push endpoint.
 *
 * 发布作业(批量)
 *
 * Screen for editing a homework review that keeps two parallel sets of attachments. The first set
 * is teaHomework, selectedPicture, recordFilePath and mRecordPath; the second is teaHomework2,
 * selectedPicture2, recordFilePath2 and mRecordPath2. The shared picture, voice and video popups
 * decide which set to write to from the ident_* fields.
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements
		MediaPlayer.OnPreparedListener {
	/**
	 * Background ticker: while flag is true it sleeps 200 ms and then posts a message with what 1
	 * to handlerTimer, about five messages a second. findViews starts it on its own thread and
	 * onDestroy stops it by clearing flag.
	 */
	class ThreadShow implements Runnable {

		/**
		 * Set by the constructor and cleared at destroy; the loop below keeps running for as long
		 * as this stays true.
		 */
		private volatile boolean flag;

		// 封装需要传递的值
		public ThreadShow(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			// The volatile flag is read again on every pass, so a false written by onDestroy on
			// the UI thread ends the loop after the current sleep at the latest.
			while (flag) {
				// 线程不断执行的代码

				try {
					Thread.sleep(200);
					// 发送一个消息
					Message msg = new Message();
					msg.what = 1;
					// handlerTimer was created on the UI thread, so each tick is handled there and
					// not on this background thread.
					handlerTimer.sendMessage(msg);
				} catch (Exception e) {
					// An interrupt during sleep lands here and is only printed; the loop keeps
					// going, and only flag can end it.
					e.printStackTrace();

				}

			}

		}
	}

	/**
	 * Attendance dialog built by the title button when the time window allows; initCheckworkTask's
	 * beforeTask calls isShowing on it, so that task must only run after this dialog has been
	 * created.
	 */
	Dialog checkDialog;
	/**
	 * Success dialog created fresh by showCheckDialogSuccess; the delayed thread in handler case 3
	 * checks whether it is still showing.
	 */
	Dialog checkDialogSuccess;
	/**
	 * Preference key names for the set 1 draft (text, voice, picture set); the code below writes
	 * the same names as string literals.
	 */
	public static final String TVCONTENT = "tvContent";
	public static final String VOICE = "voice";
	public static final String PICTURE = "picture";
	/**
	 * Preference key names for the set 2 draft, written as literals by the set 2 paths.
	 */
	public static final String TVCONTENT2 = "tvContent2";
	public static final String VOICE2 = "voice2";
	public static final String PICTURE2 = "picture2";
	/**
	 * Intent extra names; photo_popup passes the current picture list under the same literal key.
	 */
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
	/**
	 * Number of local (non-http) pictures in set 1 counted at send time; downImage compares
	 * picCount to it to know when every picture upload has completed.
	 */
	private int picAmount;
	/**
	 * Same count for set 2, compared with picCount2.
	 */
	private int picAmount2;
	/**
	 * 1 when set 1 has a local voice file to upload at send, else 0; downVoice sends the homework
	 * once voiceCount reaches it.
	 */
	private int voiceAmount;
	/**
	 * Same for set 2, compared with voiceCount2.
	 */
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

	/**
	 * Set to true once findViews has finished building the screen.
	 */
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
	 * Request code for the gallery video pick; onActivityResult checks the MIME type and duration
	 * and then compresses the chosen file.
	 */
	private static final int VIDEO_READ_REQUEST = 30;
	/**
	 * Request code used for every runtime permission request on this screen, not only the camera
	 * one.
	 */
	private static final int CAMERA_READ_REQUEST = 2;

	private TextView course_name;
	private LinearLayout ll_startContain;
	/**
	 * One day in seconds: 24 * 60 * 60 = 86400. It is static but not final, so a
	 * write changes it for every instance.
	 */
	private static int daySeconds = 24 * 60 * 60;// 设置最长上课时间
	/**
	 * Half an hour in seconds: 60 * 30 = 1800.
	 */
	private static int semih_second = 60 * 30;// 设置半小时秒数
	private TextView titleText;
	/**
	 * Static, so it is shared by all instances; a successful set 1 send and a confirmed exit both
	 * reset it to null.
	 */
	public static Sections sections = null;

	/**
	 * Course status string from the "course" extra; the value "未上" puts the screen behind the
	 * rl_cover overlay, blocks scroll touches and turns off the draft backup in onResume and
	 * onStop.
	 */
	private String cover;// 课程封面
	private List<String> chapters;
	/**
	 * Page labels "i / n" for the first parent feedback's pictures, built in handler case 1 and
	 * passed to PhotoPagerActivity with photoURLs.
	 */
	private String[] descs;
	/**
	 * Same labels for the second parent feedback's pictures.
	 */
	private String[] descs2;
	// 第几次上这门课
	private int history_homework;
	/**
	 * Course id copied from courseInfo in findViews.
	 */
	private int courseId;
	// 课程信息
	private Course courseInfo;

	/**
	 * Request code for the multi-picture picker; its result replaces the active set's picture
	 * list.
	 */
	private static final int REQUEST_PICK = 10;
	/**
	 * Request code kept with the others; no shown result handler checks it.
	 */
	private static final int REQUEST_CLASS = 11;
	/**
	 * Request code for the camera screen; its result appends one path to the active set.
	 */
	private static final int REQUEST_CAMERA_PICK = 20;
	/**
	 * Server keys of the first parent feedback's pictures, index-aligned with photoURLs and passed
	 * to the viewer as "photoToken".
	 */
	private String[] photoToken;
	/**
	 * Set 1 pictures shown from grid position 2 on; an entry starting with "http" is a server URL,
	 * anything else a local file path. Several paths hand this same list object to
	 * teaHomework.setPictureURLs.
	 */
	private List<String> selectedPicture = new ArrayList<String>();
	/**
	 * Set 2 pictures for the teacher grid, with the same http/local rule as selectedPicture.
	 */
	private List<String> selectedPicture2 = new ArrayList<String>();
	/**
	 * Empty list handed to teaHomework.setPictures by downImage when set 1 has no key list yet.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Set as teaHomework2's picture key list in findViews, so the set 2 upload keys land in this
	 * list object.
	 */
	private List<String> pictures2 = new ArrayList<String>();

	// 上传图片计数
	private int picCount;
	/**
	 * Completed set 2 picture uploads, compared with picAmount2.
	 */
	private int picCount2;
	/**
	 * Completed set 1 voice uploads, 0 or 1.
	 */
	private int voiceCount;
	/**
	 * Completed set 2 voice uploads, 0 or 1.
	 */
	private int voiceCount2;

	/**
	 * Image loader options built in onCreate, before any adapter is created, and shared by every
	 * grid.
	 */
	private DisplayImageOptions options;

	// 学员姓名
	private TextView work_edit_stuname;

	/**
	 * List handed to teaHomework.setPictures in the send path when the URL list is null.
	 */
	private List<String> picturesURL = new ArrayList<String>();
	/**
	 * Same fallback list for set 2.
	 */
	private List<String> picturesURL2 = new ArrayList<String>();

	/**
	 * Server picture keys removed from set 1 by long-press; on send each one becomes its own
	 * ResDelete request.
	 */
	private List<String> delKeys = new ArrayList<String>();
	/**
	 * Server picture keys removed from set 2, sent for deletion by teacher_sendBt.
	 */
	private List<String> delKeys2 = new ArrayList<String>();

	// Keys returned by this screen's own picture uploads, per set.
	private List<String> uploadedPicKeys = new ArrayList<String>();
	private List<String> uploadedPicKeys2 = new ArrayList<String>();

	// 学员作品图片名
	private String[] photoURLs;
	/**
	 * Full URLs of the second parent feedback's pictures.
	 */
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
	/**
	 * Set to true when the stored set 1 video is removed through deleteBaiduYunRecord or
	 * deleteRecord.
	 */
	private boolean isBaiduDete;
	/**
	 * Same flag for set 2.
	 */
	private boolean isBaiduDete2;
	// 返回按钮
	private Button backButton;

	/**
	 * The "userInfo" preferences: user uuid, share-tip flag, attendance margins, video length,
	 * local video paths under LOCALRECORD keys and the graffiti and video hand-off values read in
	 * onResume.
	 */
	private SharedPreferences sp;
	// 存放备份数据
	private SharedPreferences backUpSP;
	/**
	 * Once set by a successful send it stays true for the life of this activity.
	 */
	private boolean draftCleared = false;

	// 判断课件是否播放状态
	private int status;

	/**
	 * The four ratings are read as ints and summed for the total-star text and the send request.
	 */
	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;
	/**
	 * Scroll container; findViews swaps its touch listener to block or allow scrolling depending
	 * on cover.
	 */
	private ScrollView work_scroll;

	// 标记录音是否开启
	private boolean isRecording;
	/**
	 * True between a set 2 shoot_button press and stopRecordVideo; iv_close asks to discard while
	 * it is true.
	 */
	private boolean isRecording2;
	// 主点录音路径
	private String mRecordPath;
	// 主点备注录音路径
	private String mRecordPath2;
	// 老师点评录音路径
	private String mTeacherRecordPath;
	/**
	 * First video of the second parent feedback; null makes ParentBackPicAdapter2 show "没有视频".
	 */
	private String mTeacherRecordPath2;

	// 录音的总时间
	private String mTime;

	// 从服务器获取的录音路径
	private String mNetRecordPath;
	/**
	 * Server video of set 2 from the fetched homework; when not empty the teacher grid plays it in
	 * preference to the local mRecordPath2.
	 */
	private String mNetRecordPath2;

	/**
	 * Reset to 0 by startRecord(int, int).
	 */
	private int mTimeCount;// 时间计数
	/**
	 * Maximum video length in seconds read from userInfo under YzConstant.VIDEOLENGTH;
	 * startVideoRecord needs it above 5.
	 */
	private int mVideoLength;// 视频长度
	/**
	 * Created in startRecord(int, int) and cancelled in stopRecordVideo.
	 */
	private Timer mTimer;// 计时器

	// 创建一个以当前时间为名称的文件
	private String mRecordPathTemp;
	/**
	 * Set 2 video path picked up in onResume from the "video_temp_teacher" preference.
	 */
	private String mRecordPathTemp2;

	/**
	 * Parent video area; a tap opens mTeacherRecordPath when it is set.
	 */
	private RelativeLayout mRl_video;
	private ImageView mIv_previewVideo;// 上传视频的预览

	// 显示录屏时间
	private TextView mTv_timer;
	// 是否结束录屏
	private boolean mRebuild;
	/**
	 * Set to true when set 2 recording starts in startRecord(int, int).
	 */
	private boolean mRebuild2;

	/**
	 * Thread running threadShow, started at the end of findViews.
	 */
	private Thread thread;
	/**
	 * Held so onDestroy can clear its flag.
	 */
	private ThreadShow threadShow;
	// 录屏进度条
	private ProgressBar mProgressBar;
	/**
	 * One task slot shared by every request; each init*Task method replaces it, so its execute
	 * call must follow before another init call overwrites the field.
	 */
	private NetAsynTask asynTask;

	// 停止录屏
	private ImageView mIv_finish;
	/**
	 * Shoot button whose background switches between take_picture and take_picture_finish with the
	 * recording state.
	 */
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
	 * Set 2 counterpart of mPressedStatus, set by startRecord(int, int) and cleared by
	 * stopRecordVideo.
	 */
	private volatile boolean mPressedStatus2;
	/**
	 * 表示是否录制完成视频
	 */
	private volatile boolean mReleased;
	/**
	 * Set 2 counterpart of mReleased, cleared in onPause.
	 */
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
	/**
	 * Animation started on the focus marker in checkCameraFocus.
	 */
	private Animation mFocusAnimation; // 聚焦动画
	/**
	 * Width limit used to keep the focus marker inside the window in checkCameraFocus.
	 */
	private int mWindowWidth; // 窗口的宽度

	/**
	 * 加载进度框
	 */
	private ProgressDialog dialog;

	/**
	 * Set when a new set 1 recording is started from the video popup.
	 */
	private boolean isInitCamera;
	/**
	 * Same for set 2.
	 */
	private boolean isInitCamera2;
	private TextView tv_comment;// 课堂点评的地方

	/**
	 * One-element array holding the schedule id, sent as "courseIDs" in the attendance request.
	 */
	private int courseIDs[] = new int[1];// 新的参数集合

	// 课堂点评的实体类
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	// 给家长的回复
	private ReqHomeworkPack homework_teaback = new ReqHomeworkPack();

	/**
	 * Empty attachment given to homework when no homework id exists, so homework still has an
	 * attachment object.
	 */
	private HomeworkAttachment attac = null;

	/**
	 * Filled by initWorkTask from the server "attachment" object and then set on homework.
	 */
	private HomeworkAttachment attachment = new HomeworkAttachment();

	// 用于存放备份图片的数据
	private List<String> backPic = new ArrayList<>();
	/**
	 * Picture URLs of the second parent feedback; the same list object as in the fetched feedback
	 * entry.
	 */
	private List<String> backPic2 = new ArrayList<>();

	// 用于标记是否播放旧录音
	private boolean playBackVoice;
	/**
	 * True means the next tap on the second parent voice tile starts playback; each tap flips it
	 * and ParentBackPlayerListener2 sets it back to true on completion.
	 */
	private boolean playBackVoice2;
	// 用存放备份录音
	private String backVoice = "";
	/**
	 * Voice URL of the second parent feedback; blank makes its tile show "没有录音".
	 */
	private String backVoice2 = "";

	/**
	 * Voice recording clock advanced by recordRunnable and reset in startRecording.
	 */
	private int currentSec = 0;
	private int currentMin = 0;

	/**
	 * Attendance request body: clientType, userUuid, courseIDs and checkwork_type, where 0 is
	 * attend, 1 absent and 2 leave; the same 0 to 2 value later picks the success image.
	 */
	private Map<String, Object> checkMap = new HashMap<>();

	/**
	 * Second map for attendance with schedule and student uuids; its checkwork_type uses 2, 4 and
	 * 1 for attend, absent and leave, and is only set when one of the three rows is tapped.
	 */
	private Map<String, Object> notMap = new HashMap<>();

	/**
	 * The one player used by every voice playback on this screen; each start method creates a new
	 * one, and stopPlayRecord releases it and sets it back to null.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Recorder created per take in startRecord() and released in stopRecord or after a failed
	 * start.
	 */
	private MediaRecorder mRecorder = null;
	// 判断录音是否开始
	private boolean isPlay;
	/**
	 * True means the next tap on the set 2 voice tile or popup play button starts playback.
	 */
	private boolean isPlay2;
	private MediaPlayer mMediaPlayer = null;

	// 存放录音
	private String recordFilePath = null;
	/**
	 * File name of the current take, "record_" plus the current millis plus RECORD_TYPE.
	 */
	private String recordFileName = null;
	/**
	 * Set 2 voice path: a local file, a server URL or the external app's result string; blank
	 * means no voice.
	 */
	private String recordFilePath2 = null;
	private String recordFileName2 = null;

	/**
	 * Extension of new takes; startRecord() encodes AAC with the DEFAULT output format.
	 */
	private String RECORD_TYPE = ".m4a";

	// 用于判断家长反馈的文本录音时间
	private boolean recordFinish;
	/**
	 * True after stopRecordVideo ran for set 2; shoot_button ignores set 2 taps while it is true.
	 */
	private boolean recordFinish2;

	/**
	 * Homework id from SubHomeworkInfo; above 0 triggers the fetch and shows the message and share
	 * icons, 0 starts empty.
	 */
	private int homeworkId = 0;
	/**
	 * Chooses which attachment sendHomework sends: 1 sends teaHomework with homeworks 1, 2 sends
	 * teaHomework2 with homeworks 2; the initial 0 adds neither.
	 */
	private int ident_homework = 0;// 循环使用的课堂评价

	/**
	 * Set chosen for picture results, picture upload callbacks, uploadVoice and delVoice; set by
	 * the button that opened the action.
	 */
	private int ident_pic = 0;// 课堂评价图片

	/**
	 * Set chosen for voice recording, playback and the external voice result.
	 */
	private int ident_voice = 0;// 课堂评价录音

	/**
	 * Set chosen for video actions; several checks use "<= 1", so the initial 0 behaves like set 1
	 * there, while checks with "== 1" skip it.
	 */
	private int ident_video = 0;// 课堂评价视频

	/**
	 * Set 1 attachment; replaced by the first fetched "homeworks" entry when one exists.
	 */
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	/**
	 * Set 2 attachment; replaced by the second fetched entry when one exists.
	 */
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();

	/**
	 * Logged-in user id from userInfo, sent with every request.
	 */
	private String userUuid = "";

	// 判断是否创建sd卡
	private boolean sdCardExit = false;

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

	/**
	 * -1 until the attendance dialog opens, then 0, 1 or 2 by the tapped row; handler case 3
	 * passes it on to showCheckDialogSuccess.
	 */
	int checkState = -1;
	/**
	 * UI-thread handler; message 1 fills the screen from homework, 2 to 9 clear voices, report
	 * attendance success or rebuild one of the two grids.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg2) {

			switch (msg2.what) {
			case 1: // 填充作业评价
				// purchHours 0 hides the bar; otherwise 20 bought and 5 used, for example, gives a
				// bar a quarter full.
				int purchHours = homework.getPurchHours();
				int passHours = homework.getPassHours();
				if (purchHours == 0) {
					work_course_num.setVisibility(View.GONE);
				} else {
					work_course_num.setMax(purchHours);
					work_course_num.setProgress(passHours);
					work_course_num.setVisibility(View.VISIBLE);
				}

				work_ratingbar_1.setRating(homework.getGrade1());
				work_ratingbar_2.setRating(homework.getGrade2());
				work_ratingbar_3.setRating(homework.getGrade3());
				work_ratingbar_4.setRating(homework.getGrade4());
				// Ratings 5, 4, 3 and 5, for example, show "总星：17".
				int sun = homework.getGrade1() + homework.getGrade2()
						+ homework.getGrade3() + homework.getGrade4();
				sun_ratingTv.setText("总星：" + sun);
				// 课程要点
				if (homework.getAttachment().getHomeworks() != null
						&& homework.getAttachment().getHomeworks().size() > 0) {
					// The fetched object itself becomes teaHomework, so later edits and the next
					// send work on it.
					teaHomework = homework.getAttachment().getHomeworks()
							.get(0);
					main_point_tv_content.setText("" + teaHomework.getNote());
					List<String> pictureURLs = teaHomework.getPictureURLs();
					String voiceURL = teaHomework.getVoiceURL();
					// startPlayVoice only stores the URL and rebuilds the grid; nothing plays
					// here.
					startPlayVoice(voiceURL);
					showPicture(pictureURLs);
					List<String> feedBackVideos = teaHomework.getVideos();
					if (feedBackVideos != null && feedBackVideos.size() > 0) {

						// Only the first video of set 1 is kept.
						mNetRecordPath = feedBackVideos.get(0);

					}
					// 老师反馈
					if (homework.getAttachment().getHomeworks().size() > 1) {
						teaHomework2 = homework.getAttachment().getHomeworks()
								.get(1);
						if (teaHomework2 != null) {
							if (StringUtils.isNotBlank(teaHomework2.getNote())) {
								// 老师反馈文字
								teacher_backEt.setText(teaHomework2.getNote());
							}
							// 老师反馈视频
							List<String> teaBackVideos = teaHomework2.getVideos();
							if (teaBackVideos != null && teaBackVideos.size() > 0) {

								mNetRecordPath2 = teaBackVideos.get(0);

							}
							// 老师反馈语音
							String teaBackVoice = teaHomework2.getVoiceURL();
							if (StringUtils.isNotBlank(teaBackVoice)) {
								// A server voice for set 2 marks its tile ready to play and
								// rebuilds the teacher grid.
								recordFilePath2 = teaBackVoice;
								isPlay2 = true;
								adapter2 = new MainPointAdapter2(
										NewHWEditMuchStudentAct1.this);
								teacher_backGv.setAdapter(adapter2);
							}
							// 老师反馈图片
							List<String> teaBackPics = teaHomework2
									.getPictureURLs();
							if (teaBackPics != null && teaBackPics.size() > 0) {
								// The fetched list becomes selectedPicture2 itself, so removals
								// through either reference are seen by both.
								selectedPicture2 = teaBackPics;
								adapter2 = new MainPointAdapter2(
										NewHWEditMuchStudentAct1.this);
								teacher_backGv.setAdapter(adapter2);
							}
						}

					} else {
						// With no second entry, set 2 keeps selectedPicture2 as its URL list and
						// gets an empty video list, so the set 2 send path can call size() on
						// both.
						teaHomework2.setPictureURLs(selectedPicture2);
						teaHomework2.setVideos(new ArrayList<String>());
					}
				}
				// 家长反馈
				if (homework.getFeedback().getHomeworks() != null
						&& homework.getFeedback().getHomeworks().size() > 0) {

					// The first parent feedback entry fills the upper parent section.
					HomeworkTeaAttachment parHomework = homework.getFeedback()
							.getHomeworks().get(0);
					boolean hasNote = StringUtils.isNotBlank(parHomework
							.getNote());
					// Non-short-circuit "|" evaluates every part, so getPictureURLs must be
					// non-null even when a note or voice exists; ">" binds tighter than "|", so
					// the last part is the size test.
					boolean hasBackPlayInfo = StringUtils.isNotBlank(parHomework
							.getVoiceURL())
							| hasNote
							| parHomework.getPictureURLs().size() > 0;
					// The section shows when the parent sent any video, voice, note or picture;
					// otherwise the empty notice appears and the teacher reply area is hidden.
					if (parHomework.getVideos().size() > 0 | hasBackPlayInfo) {
						parent_back_linear.setVisibility(View.VISIBLE);
						parent_back_empty_linear.setVisibility(View.GONE);
						teacher_backLL.setVisibility(View.VISIBLE);
						parent_back_contentTV.setText("" + parHomework.getNote());
						Log.d("NewHomeworkEditAct", "文字"
								+ parHomework.getNote());
						List<String> videos = parHomework.getVideos();
						if (videos != null && videos.size() > 0) {

							mTeacherRecordPath = videos.get(0);
							Log.d("NewHomeworkEditAct", "家长的"
									+ mTeacherRecordPath);

						}
						// backPic is the feedback entry's own list, not a copy.
						backPic = parHomework.getPictureURLs();
						if (backPic.size() > 0) {
							// The three arrays share one index; getPictures().get(i) expects at
							// least as many keys as URLs. With 3 pictures descs become "1 / 3", "2
							// / 3" and "3 / 3".
							photoURLs = new String[backPic.size()];
							photoToken = new String[backPic.size()];
							descs = new String[backPic.size()];
							for (int i = 0; i < backPic.size(); i++) {
								photoURLs[i] = backPic.get(i);
								photoToken[i] = parHomework.getPictures().get(i);
								descs[i] = (i + 1) + " / " + backPic.size();
							}
						}

						// Built even with no pictures, so the grid still shows its video and voice
						// tiles.
						backPicAdapter = new ParentBackPicAdapter(
								NewHWEditMuchStudentAct1.this, backPic);
						parent_back_picGV.setAdapter(backPicAdapter);
						backVoice = parHomework.getVoiceURL();
						if (StringUtils.isNotBlank(backVoice)) {
							playBackVoice = true;
						}
					} else {
						parent_back_linear.setVisibility(View.GONE);
						parent_back_empty_linear.setVisibility(View.VISIBLE);
						teacher_backLL.setVisibility(View.GONE);
					}

					// 第二条家长反馈
					if (homework.getFeedback().getHomeworks().size() > 1) {
						HomeworkTeaAttachment parHomework2 = homework
								.getFeedback().getHomeworks().get(1);
						if (parHomework2 != null) {
							int parentPic = 0;// 家长反馈图片数
							int parentVideos = 0;// 家长反馈视频数
							List<String> parentBackPics = parHomework2
									.getPictureURLs();
							List<String> parentBackVideos = parHomework2
									.getVideos();
							if (parentBackPics != null) {
								parentPic = parentBackPics.size();
							}
							if (parentBackVideos != null) {
								parentVideos = parentBackVideos.size();
							}
							// Any note, voice, picture or video shows the second section; with
							// none of them it stays hidden.
							if (StringUtils.isNotBlank(parHomework2.getNote())
									|| StringUtils.isNotBlank(parHomework2
											.getVoiceURL()) || parentPic > 0||parentVideos>0) {
								parent_back_linear2.setVisibility(View.VISIBLE);
								// 显示文字
								parent_back_contentTV2.setText(""
										+ parHomework2.getNote());
								// 是否有视频
								List<String> parBackVideos = parHomework2
										.getVideos();
								if (parBackVideos != null
										&& parBackVideos.size() > 0) {

									mTeacherRecordPath2 = parBackVideos.get(0);

								}
								// 是否有图片
								backPic2 = parHomework2.getPictureURLs();
								if (backPic2.size() > 0) {
									photoURLs2 = new String[backPic2.size()];
									descs2 = new String[backPic2.size()];
									for (int i = 0; i < backPic2.size(); i++) {
										photoURLs2[i] = backPic2.get(i);
										descs2[i] = (i + 1) + " / "
												+ backPic2.size();
									}
								}

								backVoice2 = parHomework2.getVoiceURL();
								if (StringUtils.isNotBlank(backVoice2)) {
									playBackVoice2 = true;
								}
								backPicAdapter2 = new ParentBackPicAdapter2(
										NewHWEditMuchStudentAct1.this, backPic2);
								parent_back_picGV2.setAdapter(backPicAdapter2);

							} else {
								parent_back_linear2.setVisibility(View.GONE);
							}
						}
					}
				}
				break;

			case 2: // 删除服务器录音
				// Clears both the voice URL and its server key of set 1 and hides the old voice
				// row.
				recordFilePath = "";
				teaHomework.setVoiceURL(recordFilePath);
				teaHomework.setVoice(recordFilePath);
				voice_play_relative.setVisibility(View.GONE);
				showToast(NewHWEditMuchStudentAct1.this, "删除服务器录音成功");
				break;

			// Attendance succeeded: the title button is greyed and disabled and the attended badge
			// is shown.
			case 3: // 发布成功
				dismissDialog();
				showCheckDialogSuccess(checkState);
				titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
				titleRightButton.setClickable(false);
				work_attendance_stateIv
						.setImageResource(R.drawable.work_attendance);
				work_attendance_stateIv.setVisibility(View.VISIBLE);
				// 3秒后对话框仍显示则关闭页面
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(3*1000);

						if (checkDialogSuccess.isShowing()) {
							finish();
						}

					}
				}).start();
				break;

			case 4: // 课程要点图片
				// 4 and 5 rebuild the main grid only when set 1 has pictures or a voice; 6
				// rebuilds it in every case.
				if (selectedPicture.size() > 0) {
					adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;

			case 5: // 课程要点语音
				if (StringUtils.isNotBlank(recordFilePath)) {
					adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;

			case 6: // 课程要点刷新
				adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			case 7: // 老师反馈图片
				// 7 to 9 do the same for the teacher grid and set 2.
				if (selectedPicture2.size() > 0) {
					adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
					teacher_backGv.setAdapter(adapter2);
				}
				break;

			case 8: // 老师反馈语音
				if (StringUtils.isNotBlank(recordFilePath2)) {
					adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
					teacher_backGv.setAdapter(adapter2);
				}
				break;

			case 9: // 老师反馈刷新
				adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
				teacher_backGv.setAdapter(adapter2);
				break;

			}

		}
	};
	/**
	 * Seconds since the epoch, taken in findViews.
	 */
	private long currTime = 0L;
	/**
	 * Attachment object kept for feedback data; created empty here.
	 */
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();
	/**
	 * Its videos are set to null whenever a stored video of either set is deleted.
	 */
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();

	/**
	 * Message 0 shows mTime in the timer text; message 1 stops the video recording.
	 */
	private Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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

	/**
	 * Kept next to currRecordTime; nothing shown here writes it.
	 */
	private String recordTime = "";
	/**
	 * Last "mm:ss" text built by recordRunnable; record_img_stop shows it as the final length.
	 */
	private String currRecordTime = "";
	/**
	 * Runs recordRunnable on the UI thread; removeCallbacks in stop, cancel and refreshRecord ends
	 * the clock.
	 */
	private Handler recordHandler = new Handler();

	/**
	 * One tick a second: 0:09 becomes "00:10", and the tick after 0:59 raises currentSec to 60,
	 * which rolls to minute 1 and shows "01:00".
	 */
	private Runnable recordRunnable = new Runnable() {

		@Override
		public void run() {
			currentSec++;
			if (currentSec < 10) {
				currRecordTime = "0" + currentMin + ":" + "0" + currentSec;
				record_time_text_popup.setText("0" + currentMin + ":" + "0" + currentSec);
			} else if (currentSec >= 10 && currentSec < 60) {
				currRecordTime = "0" + currentMin + ":" + currentSec;
				record_time_text_popup.setText("0" + currentMin + ":" + currentSec);
			} else if (currentSec == 60) {
				currentMin++;
				currentSec = 0;
				currRecordTime = "0" + currentMin + ":" + "0" + currentSec;
				record_time_text_popup.setText("0" + currentMin + ":" + "0" + currentSec);
			}
			// Re-posts itself, so the clock runs until one of the removeCallbacks calls.
			recordHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * Counter field kept here; nothing shown changes it.
	 */
	private int recentcomment = 0;
	/**
	 * Key prefix for the stored set 1 video path; findViews appends schedule id and begin time, so
	 * schedule 42 at begin 1500 gives "localRecordPath_Teacher_much:421500".
	 */
	private String LOCALRECORD = "localRecordPath_Teacher_much:";
	/**
	 * Same prefix scheme for set 2.
	 */
	private String LOCALRECORD2 = "localRecordPath_Teacher_much2:";
	/**
	 * Flipped when a new set 1 recording starts from the video popup and reset to true by discard
	 * and delete.
	 */
	private boolean isShowRecord = true;
	private boolean isShowRecord2 = true;
	/**
	 * giveUpVideos sets it false so the next mVideosHandle message leaves the close icon visible
	 * once and then sets it back to true.
	 */
	private boolean isCloseGone = true;
	private boolean isCloseGone2 = true;

	/**
	 * Receives the message posted 5 s after a recording starts and hides the close icon of the
	 * active set, unless a discard just cleared isCloseGone.
	 */
	private Handler mVideosHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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
	 * Popup offering record or pick video; mPop offers camera or gallery pictures; recordPop holds
	 * the voice recorder.
	 */
	private PopupWindow mVideoPop = null;
	/**
	 * Once the share tip is tapped away this is saved in userInfo, so the tip stays hidden later.
	 */
	private boolean isShowShareImg = false;
	/**
	 * Day bounds in seconds set by getDay and findViews.
	 */
	int beforeDate = 0;
	int currDate = 0;
	int tomorrowDate = 0;
	/**
	 * Student-level schedule data from the "subHomeworkInfo" extra: student, schedule uuid,
	 * homework id and status.
	 */
	private SubHomeworkInfo mSubHomeworkInfo = new SubHomeworkInfo();
	/**
	 * Millisecond timestamps taken in findViews.
	 */
	private long videoTime = 0, videoTime2 = 0;
	/**
	 * Seconds before and after the course start during which attendance may be taken, read from
	 * userInfo with a default of 0.
	 */
	private int tea_before = 0, tea_after = 0;

	/**
	 * Server time in seconds from GetTimeNow; it stays 0 until that answer arrives, which makes
	 * the attendance check see a time before the window.
	 */
	private int nowTime = 0;
	/**
	 * Receives ThreadShow's ticks; its branch for what 1 has no statements.
	 */
	Handler handlerTimer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (1 == what) {
			}
		};
	};
	/**
	 * Homework id returned by SetStudentHomework and passed to SuccessTask.
	 */
	private int sendHomeworkId = 0;
	private int todayCourse = 0;
	private int tobecomment = 0;
	private int sendWorkState = 0;

	// 视频录制完成后保存路径并刷新对应的列表
	private Handler videoHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// commit writes the path under the lesson's key so findViews can restore it next
				// time.
				sp.edit().putString(LOCALRECORD, mRecordPath).commit();
				adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			case 2:
				sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
				adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
				teacher_backGv.setAdapter(adapter2);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Target of the focus and progress messages from checkCameraFocus and startRecord(int, int);
	 * handleMessage only reads what.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * Only a finger press acts, by asking for focus at the touch point; returning true claims the
	 * gesture, so MOVE and UP events keep arriving.
	 */
	private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指压下屏幕
				checkCameraFocus(event);
				break;
			case MotionEvent.ACTION_MOVE:// 手指在屏幕移动，该动作会在down和up之间多次执行

				break;
			case MotionEvent.ACTION_UP:// 手指离开屏幕
				break;
			}
			return true;
		}
	};

	/**
	 * Recording limit in ms, 60000 by default, replaced by startRecordPrepare.
	 */
	public int RECORD_TIME_MAX = 60 * 1000;
	/**
	 * Set by stopRecordVideo for set 1; onPause only calls stopRecordVideo while it is false.
	 */
	private boolean mHasStop = false;
	/**
	 * Same flag for set 2.
	 */
	private boolean mHasStop2 = false;

	/**
	 * An empty list leaves the current selection alone; a non-empty one becomes selectedPicture
	 * itself, not a copy, and the grid is rebuilt.
	 */
	private void showPicture(List<String> pictureURLs) {
		if (pictureURLs.size() > 0) {
			selectedPicture = pictureURLs;
			// 此处显示从本地选择的图片或者服务器返回的图片
			main_point_gv_pic.setVisibility(View.VISIBLE);
			adapter = new MainPointAdapter(this);
			main_point_gv_pic.setAdapter(adapter);
		}
	}

	/**
	 * 开始播放录音
	 */
	private void startPlayVoice(String voiceURL) {
		// A blank URL changes nothing; otherwise the path is stored, the tile is marked ready to
		// play and the grid is rebuilt, but no audio starts.
		if (StringUtils.isNotBlank(voiceURL)) {
			// 开始播放录音过程显示内容
			recordFilePath = voiceURL;
			isPlay = true;
			voice_play_stateTv.setText("点击播放录音");
			adapter = new MainPointAdapter(this);
			main_point_gv_pic.setAdapter(adapter);
		}
	}

	/**
	 * Formats milliseconds as mm:ss from the minute and second fields of a Calendar; 75000 ms
	 * gives "01:15" in a whole-hour time zone, and 0 or less gives "00:00".
	 */
	private String getBackVoiceTime(int time) {
		Calendar c;
		String realTime = "";
		if (time > 0) {
			String minute;
			String second = "";
			c = Calendar.getInstance();
			c.setTime(new Date(time));
			int min = c.get(Calendar.MINUTE);
			int sec = c.get(Calendar.SECOND);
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
			realTime = minute + ":" + second;
		} else {
			realTime = "00:00";
		}
		return realTime;
	}

	/**
	 * Creates the send progress dialog once; later calls keep the same instance, which the send
	 * confirmations show and disDialog hides.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送点评内容，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Only dismisses a showing dialog, so every error path can call it without checking first.
	 */
	private void disDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The view must be set before findViews looks up views, and findViews must run before
	 * setListener attaches to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading, empty and failed images share one placeholder; RGB_565 uses two bytes a pixel
		// instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.homework_pic_error) // resource
				.showImageForEmptyUri(R.drawable.homework_pic_error) // resource
				.showImageOnFail(R.drawable.homework_pic_error) // resource
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		pointView = View.inflate(this, R.layout.new_homework_edit_t, null);
		setContentView(pointView);
		// Recording is refused in startRecording unless external storage was mounted at this
		// point.
		sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		getDay();
		findViews();
		setListener();
		initDialog();
		getFile();
	}

	/**
	 * curr is today's midnight from DateUtil; if it returned 1000000, beforeDate would be 913600
	 * and currDate 1086400.
	 */
	private void getDay() {
		String nowDate = DateUtil.now() + " 00:00:00";
		int curr = DateUtil.formatDate(nowDate);
		beforeDate = curr - daySeconds;
		currDate = curr + daySeconds;
	}

	/**
	 * Makes sure the voice folder and the compressed-video folder exist; mkdirs also creates
	 * missing parents.
	 */
	private void getFile() {
		File f = new File(YzConstant.USER_SOUND_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		File f1 = new File(YzConstant.USER_SILICOMPRESSOR);
		if (!f1.exists()) {
			f1.mkdirs();
		}
	}

	/**
	 * Restores the set 1 draft, then takes any graffiti picture for set 2, then any recorded video
	 * for the active video set.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!"未上".equals(cover)) {
			// Opened again under the same name findViews used.
			backUpSP = getSharedPreferences(courseInfo.getTimeBegin() + "", MODE_PRIVATE);
			// The saved text is read and then dropped; only voice and pictures are restored here.
			backUpSP.getString("tvContent", "");
			String voice = backUpSP.getString("voice", "");
			teaHomework.setVoiceURL(voice);
			startPlayVoice(voice);
			// The stored value is a set, so the rebuilt list follows the set's own iteration
			// order.
			Set<String> pictureSet = backUpSP.getStringSet("picture", null);
			if (pictureSet != null) {
				List<String> pictureList = new ArrayList<String>();
				Iterator<String> iterator = pictureSet.iterator();
				while (iterator.hasNext()) {
					pictureList.add(iterator.next());
				}
				teaHomework.setPictureURLs(pictureList);
				showPicture(pictureList);
			}
		}

		// 显示涂鸦
		boolean is_editPic = sp.getBoolean("is_editPic", false);
		// The graffiti screen leaves this flag and a picture path in userInfo; the picture joins
		// set 2, and clearing the flag stops a later resume from adding it again.
		if (is_editPic) {
			String graffiti_picPath = sp.getString("graffiti_picPath", "");
			if (StringUtils.isNotBlank(graffiti_picPath)) {
				selectedPicture2.add(graffiti_picPath);
				teaHomework2.setPictureURLs(selectedPicture2);
				handler.sendEmptyMessage(7);
			}
			// 防止刷新的时候被覆盖,需重置
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("is_editPic", false);
			editor.commit();
		}

		// Right after onCreate ident_video is 0, so neither branch runs; after a recording the
		// shared temp key is read into the active set and then emptied.
		if (ident_video == 1) {
			mRecordPathTemp = sp.getString("video_temp_teacher", "");
			if (StringUtils.isNotBlank(mRecordPathTemp)) {
				mRecordPath = mRecordPathTemp;
				sp.edit().putString(LOCALRECORD, mRecordPath).commit();
				adapter = new MainPointAdapter(this);
				main_point_gv_pic.setAdapter(adapter);
				sp.edit().putString("video_temp_teacher", "").commit();
			}
		} else if (ident_video == 2) {
			mRecordPathTemp2 = sp.getString("video_temp_teacher", "");
			if (StringUtils.isNotBlank(mRecordPathTemp2)) {
				mRecordPath2 = mRecordPathTemp2;
				sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
				adapter2 = new MainPointAdapter2(this);
				teacher_backGv.setAdapter(adapter2);
				sp.edit().putString("video_temp_teacher", "").commit();
			}
		}
	}

	@Override
	protected void onStop() {
		// Mirrors the restore in onResume and runs before super.onStop. It uses the same cover
		// check, so backUpSP exists whenever this branch runs. A draft cleared by a successful
		// send is not written again.
		if (!"未上".equals(cover) && !draftCleared) {
			// Only set 1's text, voice and pictures are saved here.
			String tv_content = main_point_tv_content.getText().toString().trim();
			String voice = teaHomework.getVoiceURL();
			List<String> pictureURLs = teaHomework.getPictureURLs();
			SharedPreferences.Editor edit = backUpSP.edit();
			edit.putString("tvContent", tv_content);
			if (voice != null) {
				edit.putString("voice", voice);
			}
			if (pictureURLs != null) {
				// The TreeSet sorts the paths and merges duplicates before they are stored.
				Set<String> pictureSet = new TreeSet<String>();
				for (int i = 0; i < pictureURLs.size(); i++) {
					pictureSet.add(pictureURLs.get(i));
				}
				edit.putStringSet("picture", pictureSet);
			}
			// A non-null picture list, a voice or note text marks this schedule with 1 under "et"
			// plus the schedule uuid in userInfo.
			if (!(pictureURLs == null) || !TextUtils.isEmpty(voice) || !TextUtils.isEmpty(tv_content)) {
				// 回到首页，显示数据
				SharedPreferences.Editor edit2 = sp.edit();
				edit2.putInt("et" + courseInfo.getScheduleUuid(), 1);
				edit2.commit();
			}
		}
		super.onStop();
	};

	/**
	 * Reads the extras and preferences, binds every view, builds the three popups, fills the
	 * header and starts the homework and server-time requests.
	 */
	private void findViews() {
		Intent inrt = getIntent();
		Bundle bun = inrt.getExtras();
		// The intent must carry extras with "courseInfo" and "subHomeworkInfo"; both are read
		// without null checks.
		courseInfo = (Course) bun.getSerializable("courseInfo");
		mSubHomeworkInfo = (SubHomeworkInfo) bun.getSerializable("subHomeworkInfo");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		backUpSP = getSharedPreferences(courseInfo.getTimeBegin() + "", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		cover = bun.getString("course","");

		isShowShareImg = sp.getBoolean("isShowShareImg", false);
		tea_before=sp.getInt("tea_before", 0);
		tea_after=sp.getInt("tea_after", 0);

		history_homework = bun.getInt("history_homework", 0);
		// Empty lists let the send paths call size() on them before anything is added.
		teaHomework.setPictureURLs(new ArrayList<String>());
		teaHomework.setVideos(new ArrayList<String>());
		// pictures2 becomes set 2's key list, so downImage's set 2 branch adds to that list.
		teaHomework2.setPictures(pictures2);
		teaHomework2.setVideos(new ArrayList<String>());

		work_scroll = (ScrollView) findViewById(R.id.work_scroll);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);

		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		send_workBt = (Button) findViewById(R.id.send_workBt);
		work_attendance_stateIv = (ImageView) findViewById(R.id.work_attendance_stateIv);

		backButton.setVisibility(View.VISIBLE);
		// Seconds and milliseconds are taken here, before the rest of setup runs.
		currTime = System.currentTimeMillis() / 1000;
		videoTime = System.currentTimeMillis();
		// Builds 23:59:50 on the course's own day and then adds one day. A course starting at
		// 09:00 on any day gives 23:59:50 on the following day as tomorrowDate. Because daySeconds is
		// in seconds, DateUtil.formatDate must return seconds as well.
		String courseDayStr = DateUtil.formatTimeToDateString(
				courseInfo.getTimeBegin(), "yyyy-MM-dd");
		courseDayStr += " 23:59:50";
		int courseDayDate = DateUtil.formatDate(courseDayStr);
		tomorrowDate = daySeconds + courseDayDate;
		// Status 1, 7 and 8 pick the attended, not-attended and absent badges; other values show
		// none.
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
		// Each popup gets a background drawable, focus and outside touch, so a tap outside or the
		// back key closes it.
		View videoPopupView = getLayoutInflater().inflate(R.layout.new_write_video_popup,
				null);
		mVideoPop.setWidth(LayoutParams.MATCH_PARENT);
		mVideoPop.setHeight(LayoutParams.WRAP_CONTENT);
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
		record_popup_select_view = recordPupopView
				.findViewById(R.id.record_popup_select_view);
		record_img_start_gzbj = (LinearLayout) recordPupopView
				.findViewById(R.id.record_img_start_gzbj);
		record_relative_img_popup = (RelativeLayout) recordPupopView
				.findViewById(R.id.record_relative_img_popup);
		// Video length limit in seconds used by startVideoRecord.
		mVideoLength = sp.getInt(YzConstant.VIDEOLENGTH, 0);

		// Appending schedule id and begin time gives each lesson its own video path keys.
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
		initSurfaceView();

		loadIntent();
		mCreated = true;
		// Restores local videos recorded in an earlier session of this lesson.
		mRecordPath = sp.getString(LOCALRECORD, "");
		mRecordPath2 = sp.getString(LOCALRECORD2, "");
		Log.d("NewHomeworkEditAct", ">>>>" + mRecordPath);

		// The read-only history mode hides both edit areas and the save button.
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
		// Fills find_today_time with the begin time as "MM月dd日HH:mm" and the end time as "HH:mm".
		time = String.format(time, timeBegin, timeEnd);
		class_time.setText(time+"");

		checkMap.put("clientType", "2");
		checkMap.put("userUuid", userUuid);
		// The attendance body carries only this schedule's id in courseIDs.
		courseIDs[0] = courseInfo.getScheduleId();
		checkMap.put("courseIDs", courseIDs);

		homeworkId = mSubHomeworkInfo.getHomeworkId();
		courseId = courseInfo.getCourseId();
		// For a lesson not yet held, the overlay shows a notice on tap and the scroll view
		// swallows every touch.
		if ("未上".equals(cover)) {
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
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
					// The instanceof test is false for any non-null AlertDialog, so
					// VdsAgent.showDialog is what shows it.
					if (!(alertDialog instanceof AlertDialog)) {
						alertDialog.show();
					} else {
						VdsAgent.showDialog(alertDialog);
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
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;//重新设置为关闭拦截
				}
			});
			// An existing homework is fetched; the share tip shows until the user taps it away
			// once.
			if (homeworkId > 0) {
				titleImage.setVisibility(View.VISIBLE);
				titleShareImage.setVisibility(View.VISIBLE);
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
				// initWorkTask replaces asynTask, so execute must follow before the time task
				// below replaces it again.
				initWorkTask();
				asynTask.execute(confirmMap);
			} else {
				work_message_img.setVisibility(View.GONE);
				// With no homework yet, homework gets an empty attachment instead of the fetched
				// one.
				attac = new HomeworkAttachment();
				homework.setAttachment(attac);
			}
		}

		// The grid is first built with empty lists; handler message 1 rebuilds it once data
		// arrives.
		adapter = new MainPointAdapter(this);
		main_point_gv_pic.setAdapter(adapter);

		// 开启线程
		threadShow = new ThreadShow(true);
		thread = new Thread(threadShow);
		thread.start();

		videoTime2 = System.currentTimeMillis();

		// Uuids for the attendance notification body.
		notMap.put("scheduleUuid", courseInfo.getScheduleUuid());
		notMap.put("studentUuid", courseInfo.getStudentUuid());
			// Live lessons hide the picture button, the record icon and the parent section.
			if (courseInfo.isLive()) {
				ll_startContain.setVisibility(View.VISIBLE);
				parent_backLL.setVisibility(View.GONE);
				open_startPic_image.setVisibility(View.GONE);
				mIv_record.setVisibility(View.GONE);
			} else {
				ll_startContain.setVisibility(View.VISIBLE);
			}
			Map<String, Object> nowTimeMap = new HashMap<String, Object>();
			nowTimeMap.put("clientType", "2");
			nowTimeMap.put("userUuid", userUuid);
			// The homework task above is already running, so replacing asynTask here does not stop
			// it.
			initNowTimeTask();
			asynTask.execute(nowTimeMap);
	}

    private void loadIntent() {

    }

    /**
     * Builds the task that fetches the server's current time and stores it in nowTime.
     */
    private void initNowTimeTask() {
        asynTask = new NetAsynTask("find_students",
                "https://api.example:8902/AppSvr/GetTimeNow/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {

                    }

                    @Override
                    public void afterTask(String result) {
                        if (StringUtils.isBlank(result)) {
                            Utils.toast(NewHWEditMuchStudentAct1.this, "获取服务器当前时间出错！");
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                int code = response.getInt("code");
                                // code 1 carries nowTime in seconds, the same unit as the course
                                // begin time it is compared with.
                                if (code == 1) {
                                    nowTime = response.getInt("nowTime");
                                } else {
                                    Utils.toast(NewHWEditMuchStudentAct1.this, "未获取到服务器当前时间！" + code);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

	/**
	 * Sums the integer parts of the four ratings, so 3.5, 4, 2.5 and 5 show "总星：14".
	 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		@Instrumented
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
			int sun=(int) work_ratingbar_1.getRating()+(int) work_ratingbar_2.getRating()+(int) work_ratingbar_3.getRating()+(int) work_ratingbar_4.getRating();
			sun_ratingTv.setText("总星："+sun);
		}
	}
	/**
	 * One NewHomeworkListener serves every button by view id; the grids get their own listeners,
	 * where position 0 is the video tile, 1 the voice tile and 2 on are pictures.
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
		
		
		work_comment_headTv.setOnClickListener(listener);
		titleShareImage.setOnClickListener(listener);
		iv_share_img.setOnClickListener(listener);
		rl_share_pro.setOnClickListener(listener);
		
		video_cancel_popup.setOnClickListener(listener);
		video_popup1.setOnClickListener(listener);
		video_popup2.setOnClickListener(listener);
				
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
				
		mBtnCancel.setOnClickListener(listener);
		mBtnCamare.setOnClickListener(listener);
		mBtnPhoto.setOnClickListener(listener);
		titleImage.setOnClickListener(listener);
		
		parent_back_voice_img.setOnClickListener(listener);
		
		record_img_start_ydd.setOnClickListener(listener);
		record_img_start_gzbj.setOnClickListener(listener);
		
		teacher_back_recIv.setOnClickListener(listener);
		teacher_back_picIv.setOnClickListener(listener);
		teacher_back_videoIv.setOnClickListener(listener);
		teacher_sendBt.setOnClickListener(listener);
		
		RatingBarListener ratingbarlistener = new RatingBarListener();
		work_ratingbar_1.setOnRatingBarChangeListener(ratingbarlistener);
		work_ratingbar_2.setOnRatingBarChangeListener(ratingbarlistener);
		work_ratingbar_3.setOnRatingBarChangeListener(ratingbarlistener);
		work_ratingbar_4.setOnRatingBarChangeListener(ratingbarlistener);
		
		// 添加图片的监听		
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0: a server video opens in PlayTeacherRecordActivity, otherwise a local
				// file in VideoPlayerActivity1; with neither nothing opens.
				VdsAgent.onItemClick(this, parent, view, position, id);
				
				// 如果点击录音，则对视频进行播放
				if (position == 0) {
					
					// 判断记录录音服务器全局地址是否为空，不为空表示网络录音，否则是本地录音
					if (!TextUtils.isEmpty(mNetRecordPath)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						// 传入录音服务器全局路径
						intent.putExtra("recordPath", mNetRecordPath);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mRecordPath)) {
						
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
								VideoPlayerActivity1.class);
						// 传入录音sd全局路径
						intent.putExtra("recordPath", mRecordPath);
						startActivity(intent);
						
					}
					
				}
				
				else if ((position ) == 1) {
				
					// 点击携带的录音时进行录音的重放收听
					MainPointAdapter.ViewHolder2 viewHolder2 = (MainPointAdapter.ViewHolder2) view.getTag();
					// Position 1 toggles set 1 playback; isPlay true starts it and false stops it,
					// and a blank path ignores the tap.
					if (StringUtils.isNotBlank(recordFilePath) ) {
						if (isPlay) {
							viewHolder2.homework_voiceStateIv
									.setImageResource(R.drawable.voice_img1);
							viewHolder2.homework_voiceStateTv.setText("正在播放");
							startPlayPageRecord(viewHolder2);
							isPlay = false;
						} else if (!isPlay) {
							viewHolder2.homework_voiceStateIv
							.setImageResource(R.drawable.voice_img2);
							viewHolder2.homework_voiceStateTv.setText("点击播放录音");
							stopPlayRecord();
							isPlay = true;
						}
					}
				}
				// 如果点击图片，则进行图片网络请求地址的查看
				else {
					//  定义一个网络地址数组，先将存进来的网络地址和sd卡地址进行区分				
					String[] photoURLs = new String[selectedPicture.size()];
					String[] descs  = new String[selectedPicture.size()];
					for (int i = 0; i < selectedPicture.size(); i++) {
						// 区分网络
						if (selectedPicture.get(i).substring(0, 4).equals("http")) {
							photoURLs[i] = selectedPicture.get(i);
							// 否则全部加上前缀 "file://",以使uil可以正常显示本地图片
						} else {
							photoURLs[i] = "file://" + selectedPicture.get(i);
						}
						descs[i] = i + 1 +" / " + selectedPicture.size();
					}
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					// Grid position minus 2 is the picture index, so position 3 opens the second
					// picture.
					intent.putExtra("position", position -2);
					startActivity(intent);
				}
			
			}
		});
		
		// Only picture tiles can be deleted; returning true stops the long press from also firing
		// a click.
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position  >=2) {
					AlertDialog dialog = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this)
							.setTitle("提示")
							.setMessage("是否删除图片？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A local path is dropped from the set and from the
											// draft; a server URL is dropped from the set and its
											// key is queued for deletion at send.
											VdsAgent.onClick(this, dialog, which);
											//Deleting an image removes it from teaHomework
											String urlPrefix = selectedPicture.get(position -2).substring(0, 4);

											//If "http" doesn't exist, it means this url is a local path
											if ( !"http".equals(urlPrefix)) {
												
												String url = selectedPicture.get(position-2);
												// The draft set below is rebuilt from
												// selectedPicture after this removal.
												teaHomework.getPictureURLs().remove(url);
												
												//And update the picture set in backUpSP
												SharedPreferences.Editor editor = backUpSP.edit();
												
												Set<String> value = new TreeSet<String>();
												if (selectedPicture != null && selectedPicture.size() > 0) {
													for (int i = 0; i < selectedPicture.size(); i++) {
														value.add(selectedPicture.get(i));
													}
													editor.putStringSet("picture", value );
												}else {
													editor.putStringSet("picture", value );
												}
												
												editor.commit();
												
												// Message 6 rebuilds the main grid with the changed
												// list.
												handler.sendEmptyMessage(6);
												
											} 
											//Else this url is from server, so remember its key for deletion
											else if( "http".equals(urlPrefix)){
												
												String url = selectedPicture.get(position-2);
												
												// The key is the last path segment, so
												// ".../x/k1.jpg" gives "k1.jpg", which is also
												// removed from the key list.
												String[] splits = url.split("/");
												String key = splits[splits.length-1];
												// The server file is deleted only when set 1 is
												// sent.
												delKeys.add(key);
												
												//Delete the url from teaHomework
												teaHomework.getPictureURLs().remove(url);
												teaHomework.getPictures().remove(key);

												handler.sendEmptyMessage(6);
											}

										}
									}).setNegativeButton("取消", null).create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
				}
				return true;
			}
		});

		// Position 0 plays the parent video, 1 toggles the parent voice, and pictures open the
		// pager with their keys and source tag 22.
		parent_back_picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				
				if (position == 0 ) {
					if (mTeacherRecordPath != null) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath);
						intent.putExtra("video_ident", "video_parent");
						startActivity(intent);
					}
				}
				// 点击携带的录音时进行录音的的放
				else if (position == 1 ) {
					ParentBackPicAdapter.ViewHolder5 holder5 = (ParentBackPicAdapter.ViewHolder5) view.getTag();
					if (playBackVoice) {	
						holder5.homework_voiceStateIv
								.setImageResource(R.drawable.voice_img1);
						holder5.homework_voiceStateTv.setText("正在播放录音");
						startPlayBackRecord(holder5);
						playBackVoice = false;
					} else if (!playBackVoice) {						
						holder5.homework_voiceStateIv
						.setImageResource(R.drawable.voice_img2);
						holder5.homework_voiceStateTv.setText("点击播放录音");
						stopPlayRecord();
						playBackVoice = true;
					}
				}
				// 点击图片,打开图片查看页
				else {
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					// 传入网络地址数组，图片描述数组
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					// 传入当前位置
					intent.putExtra("position", position -2);
					// 传入调用来源标识
					intent.putExtra("back_pic_ident", 22);
					intent.putExtra("photoToken", photoToken);
					startActivity(intent);
				}
			}
		});
		
		// Same layout and rules as the main grid, but for set 2's video, voice and pictures.
		teacher_backGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				
				if ( position == 0){
					//判断记录录音服务器全局地址是否为空，不为空表示网络录音，否则是本地录音
					if (!TextUtils.isEmpty(mNetRecordPath2)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						// 传入录音服务器全局路径
						intent.putExtra("recordPath", mNetRecordPath2);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mRecordPath2)) {
						
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
								VideoPlayerActivity1.class);
						// 传入录音sd全局路径
						intent.putExtra("recordPath", mRecordPath2);
						startActivity(intent);
						
					}
					
				}else if(position ==1){
					MainPointAdapter2.ViewHolder22 viewHolder22 = (MainPointAdapter2.ViewHolder22) view.getTag();
					if (StringUtils.isNotBlank(recordFilePath2) ) {
						if (isPlay2) {
							viewHolder22.homework_voiceStateIv
									.setImageResource(R.drawable.voice_img1);
							viewHolder22.homework_voiceStateTv.setText("正在播放");
							startPlayPageRecord2(viewHolder22);
							isPlay2 = false;
						} else if (!isPlay2) {
							viewHolder22.homework_voiceStateIv
							.setImageResource(R.drawable.voice_img2);
							viewHolder22.homework_voiceStateTv.setText("点击播放录音");
							stopPlayRecord();
							isPlay2 = true;
						}
					}
					
				}
				// 如果点击图片，则进行图片网络请求地址的查看
				else {
					//  定义一个网络地址数组，先将存进来的网络地址和sd卡地址进行区分				
					String[] photoURLs = new String[selectedPicture2.size()];
					String[] descs  = new String[selectedPicture2.size()];
					for (int i = 0; i < selectedPicture2.size(); i++) {
						// 区分网络
						if (selectedPicture2.get(i).substring(0, 4).equals("http")) {
							photoURLs[i] = selectedPicture2.get(i);
							// 否则全部加上前缀 "file://",以使uil可以正常显示本地图片
						} else {
							photoURLs[i] = "file://" + selectedPicture2.get(i);
						}
						descs[i] = i + 1 +" / " + selectedPicture2.size();
					}
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					intent.putExtra("position", position -2);
					startActivity(intent);
				}
			
			}
		});

		// Same deletion rules as the main grid, with the draft written under "picture2" and keys
		// queued in delKeys2.
		teacher_backGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position >=2) {
					AlertDialog dialog = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this)
							.setTitle("提示")
							.setMessage("是否删除图片？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(
												DialogInterface dialog,
												int which) {
											VdsAgent.onClick(this, dialog, which);
											//Deleting an image removes it from teaHomework2
											String urlPrefix = selectedPicture2.get(position-2).substring(0, 4);

											//If "http" doesn't exist, it means this url is a local path
											if ( !"http".equals(urlPrefix)) {
												
												String url = selectedPicture2.get(position-2);
												teaHomework2.getPictureURLs().remove(url);
												
												//And update the picture set in backUpSP
												SharedPreferences.Editor editor = backUpSP.edit();
												
												Set<String> value = new TreeSet<String>();
												if (selectedPicture2 != null && selectedPicture2.size() > 0) {
													for (int i = 0; i < selectedPicture2.size(); i++) {
														value.add(selectedPicture2.get(i));
													}
													editor.putStringSet("picture2", value );
												}else {
													editor.putStringSet("picture2", value );
												}
												
												editor.commit();
												
												handler.sendEmptyMessage(9);
												
											} 
											//Else this url is from server, so remember its key for deletion
											else if( "http".equals(urlPrefix)){
												
												String url = selectedPicture2.get(position-2);
												
												String[] splits = url.split("/");
												String key = splits[splits.length-1];
												delKeys2.add(key);
												
												//Delete the url from teaHomework2
												teaHomework2.getPictureURLs().remove(url);
												teaHomework2.getPictures().remove(key);

												handler.sendEmptyMessage(9);
											}

										}
									}).setNegativeButton("取消", null).create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
				}
				return true;
			}
		});
		
		// Same as the first parent grid but for the second entry, without picture keys or the
		// source tag.
		parent_back_picGV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				if ( position == 0){
					if (mTeacherRecordPath2 != null) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath2);
						intent.putExtra("video_ident", "video_parent");
						startActivity(intent);
					}
					
				}
				// 点击携带的录音时进行录音的的放
				else if (position == 1 ){
					ParentBackPicAdapter2.ViewHolder55 holder55 = (ParentBackPicAdapter2.ViewHolder55) view.getTag();
					if(playBackVoice2) {
						holder55.homework_voiceStateIv
								.setImageResource(R.drawable.voice_img1);
						holder55.homework_voiceStateTv.setText("正在播放录音");
						startPlayBackRecord2(holder55);
						playBackVoice2 = false;
						
					} else if (!playBackVoice2) {						
						holder55.homework_voiceStateIv
						.setImageResource(R.drawable.voice_img2);
						holder55.homework_voiceStateTv.setText("点击播放录音");
						stopPlayRecord();
						playBackVoice2 = true;
					}
				}
				// 点击图片,打开图片查看页
				else {
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					// 传入网络地址数组，图片描述数组
					intent.putExtra("PhotoURLs", photoURLs2);
					intent.putExtra("descs", descs2);
					// 传入当前位置
					intent.putExtra("position", position -2);
					startActivity(intent);
				}
			
			}
		});
		

	}

	/**
	 * Deletes one stored file by key through ResDelete; a failure only shows a toast, and the send
	 * goes on.
	 */
	private void initDelURLTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://app.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHWEditMuchStudentAct1.this,"删除图片出错");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code != 1) {
									showToast(NewHWEditMuchStudentAct1.this,"删除图片出错，错误码（" + code + "）");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}


	/**
	 * Nothing to do here; every player on this screen calls prepare synchronously.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}



	/**
	 * 关闭图片（把当前显示的选择图片地址清除，并且把gridview隐藏起来）
	 */
	private void closePicture() {
		// clear() empties the list in place, so any object holding this same list sees it empty
		// too.
		selectedPicture.clear();
		main_point_gv_pic.setVisibility(View.GONE);
	}

	/**
	 * 考勤成功Dialog
	 */
	private void showCheckDialogSuccess(int check) {
		// check 0, 1 and 2 pick the attend, absent and leave images; any other value sets no
		// image.
		checkDialogSuccess = new Dialog(this,
				R.style.zhaopeixun_dialog);
		// 填充对话框的布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.checkwork_dialog_success, null);

		ImageView check_dialog_successIv = (ImageView) view.findViewById(R.id.check_dialog_successIv);
		if (check == 0) {
			check_dialog_successIv.setImageResource(R.drawable.check_attendance_success);
		} else if (check == 1) {
			check_dialog_successIv.setImageResource(R.drawable.check_absenteeism_success);
		} else if (check == 2) {
			check_dialog_successIv.setImageResource(R.drawable.check_leave_success);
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
		// 将布局设置给Dialog
		checkDialogSuccess.setContentView(view);
		Window dialogWindow = checkDialogSuccess.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		checkDialogSuccess.setCanceledOnTouchOutside(true);
		// As with the other dialogs, the instanceof test is false for a non-null dialog, so
		// VdsAgent shows it.
		if (!(checkDialogSuccess instanceof Dialog)) {
			checkDialogSuccess.show();
		} else {
			VdsAgent.showDialog(checkDialogSuccess);
		}
	}

	// 调用开始录制视频
	private void startVideoRecord() {
		// Only a limit above 5 s records; 30 s, for example, gives a 30000 ms maximum with a 1500
		// ms minimum, 960x960 size, 20 fps and 700 kbit/s.
		if (mVideoLength > 5) {
			MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
					.fullScreen(false)
					.smallVideoWidth(960)
					.smallVideoHeight(960)
					.recordTimeMax(mVideoLength * 1000)
					.recordTimeMin(1500)
					.maxFrameRate(20)
					.videoBitrate(700 * 1000)
					.captureThumbnailsTime(1)
					.build();
			MediaRecorderActivity.goSmallVideoRecorder(NewHWEditMuchStudentAct1.this, VideoPlayerActivity.class.getName(), config);
		} else {
			Utils.toast(NewHWEditMuchStudentAct1.this, "视频录制时间最少设置5秒");
		}
	}

	/**
	 * 删除百度云视频
	 * @param key 百度云视频的对象key
	 */
	private void deleteBaiduYunRecord(final String key) {
		// After confirmation the active set's local file and stored path are removed, the given
		// key is passed to Utils.deleteBaiduVideos, the set's video state is reset and a new
		// recording starts.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						// Only ident_video 1 or 2 acts; 0 matches neither branch.
						if (ident_video == 1) {
							sp.edit().putString(LOCALRECORD, "").commit();
							File recordFile = new File(mRecordPath);
							if (recordFile.exists()) {
								recordFile.delete();
							}
							mRecordPath = "";

							Utils.deleteBaiduVideos(key);
							// backUpFeedBackInfo is shared, so deleting either set's video clears
							// its videos.
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<>();
							teaHomework.setVideos(videoss);
							isBaiduDete = true;
							isRecording = false;
							recordFinish = false;
							mNetRecordPath = "";
							adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
							main_point_gv_pic.setAdapter(adapter);
							startVideoRecord();
						} else if (ident_video == 2) {
							sp.edit().putString(LOCALRECORD2, "").commit();
							File recordFile = new File(mRecordPath2);
							if (recordFile.exists()) {
								recordFile.delete();
							}
							mRecordPath2 = "";

							Utils.deleteBaiduVideos( key);
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<>();
							teaHomework2.setVideos(videoss);
							isBaiduDete2 = true;

							isRecording2 = false;
							recordFinish2 = false;
							mNetRecordPath2 = "";
							adapter2 = new MainPointAdapter2(
									NewHWEditMuchStudentAct1.this);
							teacher_backGv.setAdapter(adapter2);
							startVideoRecord();
						}
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}

	/**
	 * 重新录制
	 */
	private void reRecord() {
		// Asks before overwriting: clears the active set's stored path and file, resets its flags,
		// rebuilds its grid and starts recording again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							sp.edit().putString(LOCALRECORD, "").commit();
							File file = new File(mRecordPath);
							if (file.exists()) {
								file.delete();
							}
							isRecording = false;
							mRecordPath = "";
							recordFinish = false;
							adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
							main_point_gv_pic.setAdapter(adapter);
							startVideoRecord();
						} else if (ident_video == 2) {
							sp.edit().putString(LOCALRECORD2, "").commit();
							File file = new File(mRecordPath2);
							if (file.exists()) {
								file.delete();
							}
							isRecording2 = false;
							mRecordPath2 = "";
							recordFinish2 = false;
							adapter2 = new MainPointAdapter2(
									NewHWEditMuchStudentAct1.this);
							teacher_backGv.setAdapter(adapter2);
							startVideoRecord();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}

	/**
	 * 本次停止录制
	 */
	private void giveUpVideos() {
		// Discarding sets isCloseGone false so the pending mVideosHandle message keeps the close
		// icon visible, then deletes the file and resets the set's recording state.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定放弃这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							isCloseGone = false;
							sp.edit().putString(LOCALRECORD, "").commit();
							File file = new File(mRecordPath);
							if (file.exists()) {
								file.delete();
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							mIv_close.setVisibility(View.VISIBLE);
							mShoot_button
									.setBackgroundResource(R.drawable.take_picture);
							isShowRecord = true;
							isRecording = false;
							mRecordPath = "";
							recordFinish = false;
						} else if (ident_video == 2) {
							isCloseGone2 = false;
							sp.edit().putString(LOCALRECORD2, "").commit();
							File file = new File(mRecordPath2);
							if (file.exists()) {
								file.delete();
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							mIv_close.setVisibility(View.VISIBLE);
							mShoot_button
									.setBackgroundResource(R.drawable.take_picture);
							isShowRecord2 = true;
							isRecording2 = false;
							mRecordPath2 = "";
							recordFinish2 = false;
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}


	/**
	 * 删除录制
	 */
	private void deleteRecord() {
		// A server video is deleted right away and removed from the set; the local path, stored
		// key and flags are cleared and the grid rebuilt.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							sp.edit().putString(LOCALRECORD, "").commit();
							if (!TextUtils.isEmpty(mNetRecordPath)) {
								Utils.deleteBaiduVideos(mNetRecordPath);
								backUpFeedBackInfo.setVideos(null);
								List<String> videoss = new ArrayList<>();
								teaHomework.setVideos(videoss);
								isBaiduDete = true;
								mNetRecordPath = "";
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							isRecording = false;
							isShowRecord = true;
							mRecordPath = "";
							recordFinish = false;
							adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
							main_point_gv_pic.setAdapter(adapter);
						} else if (ident_video == 2) {
							sp.edit().putString(LOCALRECORD2, "").commit();
							if (!TextUtils.isEmpty(mNetRecordPath2)) {
								Utils.deleteBaiduVideos(mNetRecordPath2);
								backUpFeedBackInfo.setVideos(null);
								List<String> videoss = new ArrayList<>();
								teaHomework2.setVideos(videoss);
								isBaiduDete2 = true;
								mNetRecordPath2 = "";
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							isRecording2 = false;
							isShowRecord2 = true;
							mRecordPath2 = "";
							recordFinish2 = false;
							adapter2 = new MainPointAdapter2(
									NewHWEditMuchStudentAct1.this);
							teacher_backGv.setAdapter(adapter2);
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog,
										int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case CAMERA_READ_REQUEST:
				// Only the first result for this request is checked. An empty result array, which
				// comes back when the request is interrupted, shows nothing.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
					Utils.toast(this,"拒绝打开权限！！");
				}
				break;
			default:
				break;
		}
	}

    /**
     * 录音界面返回结果
     */
    private void recordVideoFinish() {
        // Only when a local path exists and recording has stopped: stores the path for the lesson,
        // rebuilds the set's grid and hides the recorder.
        if (ident_video <= 1) {
            if (!TextUtils.isEmpty(mRecordPath)) {
                if (!isRecording) {
                    Log.d("NewHomeworkEditAct", "没有" + mRecordPath);
                    //缓存录音路径
                    sp.edit().putString(LOCALRECORD, mRecordPath).commit();
                    adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
                    main_point_gv_pic.setAdapter(adapter);
                    mLl_record.setVisibility(View.GONE);
                }
            }
        } else if (ident_video == 2) {
            if (!TextUtils.isEmpty(mRecordPath2)) {
                if (!isRecording2) {
                    Log.d("NewHomeworkEditAct", "没有" + mRecordPath2);
                    //缓存录音路径
                    sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
                    adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
                    teacher_backGv.setAdapter(adapter2);
                    mLl_record.setVisibility(View.GONE);
                }
            }
        }
    }

    // 加载考勤验证task
    private void initCheckworkTask() {
        // beforeTask closes the attendance dialog and shows the progress; code 1 reaches handler
        // case 3, other codes show the code and hide the progress.
        asynTask = new NetAsynTask("attendance_ident", "https://www.app-server.example:8902/AppSvr/Attendance/", new NetAsynTask.NetTaskCallback() {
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
                    Utils.toast(NewHWEditMuchStudentAct1.this, "服务器连接错误");
                    dismissDialog();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            handler.sendEmptyMessage(3);
                        } else {
                            Utils.toast(NewHWEditMuchStudentAct1.this, code);
                            dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 加载考勤通知task
    private void initCheckworkNotfiyTask() {
        // Notification request with no actions in either callback.
        asynTask = new NetAsynTask("attendance_notfiy_ident", "https://www.app-server.example/weChat/attendancePush", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {

            }
        });
    }

    /**
     * Stops the clock, the recorder and any playback, deletes the active set's local voice file
     * (server URLs stay), clears its URL, resets the popup to its start state and clears the draft
     * voice.
     */
    private void refreshRecord() {
        recordHandler.removeCallbacks(recordRunnable);
        stopRecord();
        if (mPlayer != null) {
            stopPlayRecord();
        }
        if (ident_voice == 1) {
            if (StringUtils.isNotBlank(recordFilePath)) {
                // substring(0, 4) needs a path of at least four characters.
                if (!"http".equals(recordFilePath.substring(0, 4))) {
                    File file = new File(recordFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                recordFilePath = "";
                teaHomework.setVoiceURL(recordFilePath);
            }
        } else if (ident_voice == 2) {
            if (StringUtils.isNotBlank(recordFilePath2)) {
                if (!"http".equals(recordFilePath2.substring(0, 4))) {
                    File file = new File(recordFilePath2);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                recordFilePath2 = "";
                teaHomework2.setVoiceURL(recordFilePath2);
            }
        }

        record_relative_img_popup.setVisibility(View.VISIBLE);//录音主布局显示
        record_img_start_gzbj.setVisibility(View.VISIBLE);//灰色色四个小图标，灰色圆圈背景打开
        record_popup_select_view.setVisibility(View.VISIBLE);//中间竖的分割线打开
        re_recording_linear.setVisibility(View.GONE);//重录图片和文字布局
        record_img_play.setVisibility(View.GONE);//pop里播放录音
        record_time_text_popup.setVisibility(View.GONE);//pop里下方显示的录音时间
        record_time_text_popup.setText("00:00");
        record_text_popup.setText("点击开始录音");
        record_text_popup.setVisibility(View.GONE);
        record_img_start.setVisibility(View.VISIBLE);

        // Set 1 stores null, which removes the key, and set 2 stores "", so onResume's default ""
        // reads the same either way.
        if (ident_voice == 1) {
            SharedPreferences.Editor editor = backUpSP.edit();
            editor.putString("voice", null);
            editor.putString("tvContent", null);
            editor.commit();
        } else if (ident_voice == 2) {
            SharedPreferences.Editor editor = backUpSP.edit();
            editor.putString("voice2", "");
            editor.putString("tvContent2", null);
            editor.commit();
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // The name is "record_" plus the millis plus ".m4a", for example record_1234.m4a in
        // USER_SOUND_PATH; the first tick comes after 500 ms and then every second, so "00:01"
        // appears half a second in.
        if (!sdCardExit) {
            showToast(NewHWEditMuchStudentAct1.this, "请插入SD存储卡");
        } else {
            currentSec = 0;
            currentMin = 0;
            record_img_start.setVisibility(View.GONE);
            record_img_stop.setVisibility(View.VISIBLE);
            record_img_play.setVisibility(View.GONE);
            re_recording_linear.setVisibility(View.VISIBLE);
            recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;

            if (ident_voice == 1)
                recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
            else if (ident_voice == 2)
                recordFilePath2 = YzConstant.USER_SOUND_PATH + recordFileName;

            recordHandler.postDelayed(recordRunnable, 500);
            startRecord();
        }
    }

    /**
     * 显示录音pop
     */
    private void displayRecordPOP() {
        // The animation starts first, then the popup shows at the bottom of pointView through
        // VdsAgent.
        recordRlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        if (!(recordPop instanceof PopupWindow)) {
            recordPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
        } else {
            VdsAgent.showAtLocation(recordPop, pointView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Closes the popup and clears the animation started in displayRecordPOP.
     */
    private void clearRecordPop() {
        recordPop.dismiss();
        recordRlPop.clearAnimation();
    }

    //选择照片或视频时候
    private void displayVideoPOP() {
        ll_video_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        if (!(mVideoPop instanceof PopupWindow)) {
            mVideoPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
        } else {
            VdsAgent.showAtLocation(mVideoPop, pointView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void clearVideoPop() {
        mVideoPop.dismiss();
        ll_video_popup.clearAnimation();
    }

    //多张图片添加文件对话框
    private void displayPOP() {
        mLlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        if (!(mPop instanceof PopupWindow)) {
            mPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
        } else {
            VdsAgent.showAtLocation(mPop, pointView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void clearPop() {
        mPop.dismiss();
        mLlPop.clearAnimation();
    }

    /**
     * Gets an upload token from ResUpToken with the file size as the limit, uploads the file with
     * the Qiniu UploadManager and, on success, adds the returned key to the active set and counts
     * it.
     */
    private void downImage(String url) {
        final File f = new File(url);
        Map<String, Object> imgMap = new HashMap<String, Object>();
        try {
            int sizeLimit = Utils.getFileSize(NewHWEditMuchStudentAct1.this, f);
            imgMap.put("clientType", "2");
            imgMap.put("userUuid", userUuid);
            imgMap.put("file_key", "");
            imgMap.put("size_limit", sizeLimit + "");
            asynTask = new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
                @Override
                public void beforeTask() {

                }

                @Override
                public void afterTask(String result) {
                    try {
                        if (StringUtils.isBlank(result)) {
                            showToast(NewHWEditMuchStudentAct1.this, "获取上传图片凭证服务器出错！");
                            disDialog();
                        } else {
                            JSONObject dataJson = new JSONObject(result);
                            int code = dataJson.getInt("code");
                            if (code == 1) {
                                String token = dataJson.getString("token");
                                UploadManager uploadManager = new UploadManager();
                                // A null key is passed, and the stored key is read from the
                                // response object.
                                uploadManager.put(url, null, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        try {
                                            if (info.isOK()) {
                                                // ident_pic is read when each upload completes, not
                                                // when it started, so switching sets mid-upload
                                                // changes where the key goes.
                                                if (ident_pic == 1) {
                                                    if (teaHomework.getPictures() == null) {
                                                        teaHomework.setPictures(pictures);
                                                        teaHomework.getPictures().add(response.getString("key"));
                                                    } else {
                                                        teaHomework.getPictures().add(response.getString("key"));
                                                    }
                                                    uploadedPicKeys.add(response.getString("key"));
                                                    picCount++;
                                                    // With 3 local pictures, the third completion moves
                                                    // on: to uploadVoice when voiceAmount is 1, else
                                                    // straight to sendHomework.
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
                                                    uploadedPicKeys2.add(response.getString("key"));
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
                                                showToast(NewHWEditMuchStudentAct1.this, "上传图片出错");
                                                disDialog();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            } else {
                                showToast(NewHWEditMuchStudentAct1.this, "获取上传图片凭证出错！错误码(" + code + ")");
                                disDialog();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        disDialog();
                    }
                }
            });
            asynTask.execute(imgMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a local voice path is uploaded; an earlier uploaded key is queued for deletion first,
     * without waiting for it.
     */
    private void uploadVoice() {
        if (ident_pic == 1) {
            String file_key = teaHomework.getVoiceURL();
            if (StringUtils.isNotBlank(file_key)) {
                if (!"http".equals(file_key.substring(0, 4))) {
                    if (StringUtils.isNotBlank(teaHomework.getVoice())) {
                        delVoice();
                    }
                    downVoice(file_key);
                }
            }
        } else if (ident_pic == 2) {
            String file_key = teaHomework2.getVoiceURL();
            if (StringUtils.isNotBlank(file_key)) {
                if (!"http".equals(file_key.substring(0, 4))) {
                    if (StringUtils.isNotBlank(teaHomework2.getVoice())) {
                        delVoice();
                    }
                    downVoice(file_key);
                }
            }
        }
    }

    /**
     * Deletes the active set's previously uploaded voice key through ResDelete.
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
     * Same token and upload steps as downImage for the voice file; the voice key replaces the
     * set's old one and the send follows once voiceCount reaches voiceAmount.
     */
    private void downVoice(String url) {
        final File f = new File(url);
        Map<String, Object> voMap = new HashMap<String, Object>();
        try {
            int sizeLimit = Utils.getFileSize(NewHWEditMuchStudentAct1.this, f);
            voMap.put("clientType", "2");
            voMap.put("userUuid", userUuid);
            voMap.put("file_key", "");
            voMap.put("size_limit", sizeLimit + "");
            asynTask = new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
                @Override
                public void beforeTask() {

                }

                @Override
                public void afterTask(String result) {
                    try {
                        if (StringUtils.isBlank(result)) {
                            showToast(NewHWEditMuchStudentAct1.this, "获取上传录音凭证服务器出错！");
                            disDialog();
                        } else {
                            JSONObject dataJson = new JSONObject(result);
                            int code = dataJson.getInt("code");
                            if (code == 1) {
                                String token = dataJson.getString("token");
                                UploadManager uploadManager = new UploadManager();
                                uploadManager.put(url, null, token, new UpCompletionHandler() {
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
                                                showToast(NewHWEditMuchStudentAct1.this, "上传录音出错");
                                                disDialog();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            } else {
                                showToast(NewHWEditMuchStudentAct1.this, "获取上传录音凭证出错！错误码(" + code + ")");
                                disDialog();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        disDialog();
                    }
                }
            });
            asynTask.execute(voMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载删除七牛文件task
    private void initDelVoiceTask() {
        // A deletion failure only shows a toast and hides the progress; it does not stop the send
        // already under way.
        asynTask = new NetAsynTask("delete_file_ident", "https://www.app-server.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isBlank(result)) {
                    disDialog();
                    showToast(NewHWEditMuchStudentAct1.this, "删除七牛录音出错");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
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
     * Resets the set 1 grid tile once playback ends, releases the player and makes the next tap
     * start again.
     */
    class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {
        private MainPointAdapter.ViewHolder2 mViewholder2;

        public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 holder2) {
            this.mViewholder2 = holder2;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
            mViewholder2.homework_voiceStateTv.setText("\u70b9\u51fb\u64ad\u653e\u5f55\u97f3");
            stopPlayRecord();
            isPlay = true;
        }
    }

    /**
     * Resets the popup play button for set 2 when playback ends.
     */
    class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            record_img_play.setImageResource(R.drawable.record_paly_pop_img);
            record_text_popup.setText("\u64ad\u653e\u5b8c\u6210");
            stopPlayRecord();
            isPlay2 = true;
        }
    }

    /**
     * Resets the popup play button for set 1 when playback ends.
     */
    class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            record_img_play.setImageResource(R.drawable.record_paly_pop_img);
            record_text_popup.setText("\u64ad\u653e\u5b8c\u6210");
            stopPlayRecord();
            isPlay = true;
        }
    }

    // Notifies the push service that a homework was sent
    class SuccessTask extends AsyncTask<String,Void, Void> {

        /**
         * params are student uuid, homework id and org id; they are appended as path segments, so
         * "s1", 55 and 7 end the path with "/s1/55/7".
         */
        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection conn = null;
            try{
                String path = "https://www.app-server.example/push/homework/" + params[0] + "/"+ params[1] + "/"+ params[2];
                URL url = new URL(HttpUrl.of(path));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // getResponseCode is what sends the POST and waits for the answer; the body is
                // never read.
                conn.getResponseCode();

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Disconnect runs on success and on failure alike.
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
     * Builds the send body from the header data, the four int ratings, an empty sections list and
     * the attachment chosen by ident_homework; the date comes from the course end time as
     * yyyy-MM-dd.
     */
    private void sendHomework(){

        List<Sections> secList = new ArrayList<Sections>();

        Map<String, Object> reqWork = new HashMap<String, Object>();

        reqWork.put("clientType", "2");
        reqWork.put("userUuid", userUuid);
        reqWork.put("studentUuid", mSubHomeworkInfo.getStudentUuid());
        reqWork.put("org_id", "" + courseInfo.getOrgId());
        reqWork.put("course_id", "" + courseInfo.getCourseId());
        reqWork.put("multi", true);
        reqWork.put("scheduleUuid", mSubHomeworkInfo.getScheduleUuid());
        reqWork.put("homework_id", "" + homeworkId);
        reqWork.put("date", DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(),"yyyy-MM-dd"));
        reqWork.put("grade_1", (int) work_ratingbar_1.getRating());
        reqWork.put("grade_2", (int) work_ratingbar_2.getRating());
        reqWork.put("grade_3", (int) work_ratingbar_3.getRating());
        reqWork.put("grade_4", (int) work_ratingbar_4.getRating());

        reqWork.put("sections", secList);

        if(ident_homework == 1){
            reqWork.put("homework_attachment", teaHomework);
            reqWork.put("homeworks", 1);
        }else if(ident_homework == 2){
            reqWork.put("homework_attachment", teaHomework2);
            reqWork.put("homeworks", 2);
        }

        // The send task replaces asynTask just before it runs.
        downHomeworkTask();
        asynTask.execute(reqWork);
    }

    /**
     * On code 1 the returned id goes to SuccessTask; set 1 also sets isSendWork and clears the
     * static send data; both sets clear the draft and close the screen.
     */
    private void downHomeworkTask(){

        asynTask =new NetAsynTask(
                "send_homework_ident",
                "https://www.app-server.example:8902/AppSvr/SetStudentHomework/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {

                    }
                    @Override
                    public void afterTask(String result) {
                        if(StringUtils.isBlank(result)) {
                            disDialog();
                            showToast(NewHWEditMuchStudentAct1.this, "\u70b9\u8bc4\u5185\u5bb9\u670d\u52a1\u5668\u51fa\u9519\uff01\u7a0d\u5019\u518d\u8bd5");

                        }else{
                            try {
                                JSONObject dataJson = new JSONObject(result);
                                int code = dataJson.getInt("code");
                                if (code == 1) {

                                    sendHomeworkId = dataJson.getInt("homeworkId");

                                    SuccessTask task=new SuccessTask();
                                    // Runs the push request on its own thread; onPostExecute hides
                                    // the progress when it ends.
                                    task.execute(mSubHomeworkInfo.getStudentUuid(), sendHomeworkId+"", courseInfo.getOrgId()+"");


                                    if (ident_homework == 1) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean("isSendWork", true);
                                        editor.commit();
                                        if (YzConstant.sendHomeworks.size() > 0) {
                                            YzConstant.sendHomeworks.clear();
                                        }

                                        if(sections != null){

                                            sections = null;
                                        }

                                        showToast(NewHWEditMuchStudentAct1.this, "\u70b9\u8bc4\u5185\u5bb9\u53d1\u9001\u6210\u529f");
                                    }else if (ident_homework == 2) {
                                        showToast(NewHWEditMuchStudentAct1.this, "\u56de\u590d\u5185\u5bb9\u53d1\u9001\u6210\u529f");
                                    }
                                    // clear the backed-up draft
                                    backUpSP.edit().clear().commit();
                                    // Stops onStop from saving the draft again after it was
                                    // cleared.
                                    draftCleared = true;
                                    finishActivity();

                                } else {
                                    showToast(NewHWEditMuchStudentAct1.this, "\u53d1\u9001\u70b9\u8bc4\u5185\u5bb9\u5931\u8d25\uff01\u9519\u8bef\u7801(" + code + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                disDialog();
                            }

                        }
                    }
                }
        );
    }


    /**
     * Parses the whole homework into homework and then posts handler message 1; beforeTask shows
     * the progress and finally hides it.
     */
    private void initWorkTask(){

        asynTask =new NetAsynTask(
                "get_homework_ident",
                "https://www.app-server.example:8902/AppSvr/GetStudentHomework/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                        showDialog();
                    }
                    @Override
                    public void afterTask(String result) {
                        if(StringUtils.isBlank(result)) {
                            showToast(NewHWEditMuchStudentAct1.this, "\u83b7\u53d6\u70b9\u8bc4\u5185\u5bb9\u670d\u52a1\u5668\u51fa\u9519");
                            dismissDialog();

                        }else{
                            try {
                                JSONObject dataJson = new JSONObject(result);
                                int code = dataJson.getInt("code");
                                if (code == 1) {
                                    // getInt, getLong and getBoolean throw JSONException when a
                                    // key is missing or has the wrong type. The catch below shows
                                    // a toast, handler gets no message, and homework keeps
                                    // whatever fields were already set before the throw.
                                    int scheduleId = dataJson.getInt("scheduleId");
                                    boolean multi = dataJson.getBoolean("multi");
                                    long setTime = dataJson.getLong("setTime");
                                    int grade1 = dataJson.getInt("grade1");
                                    int grade2 = dataJson.getInt("grade2");
                                    int grade3 = dataJson.getInt("grade3");
                                    int grade4 = dataJson.getInt("grade4");
                                    int purchHours = dataJson.getInt("purchHours");
                                    int passHours = dataJson.getInt("passHours");

                                    homework.setMulti(multi);
                                    homework.setSetTime(setTime);
                                    homework.setGrade1(grade1);
                                    homework.setGrade2(grade2);
                                    homework.setGrade3(grade3);
                                    homework.setGrade4(grade4);
                                    homework.setScheduleId(scheduleId);
                                    homework.setPurchHours(purchHours);
                                    homework.setPassHours(passHours);
                                    homework.setTeacherName(dataJson.getString("teacherName"));

                                    // teacher attachment
                                    JSONObject attachmentJSON = dataJson.getJSONObject("attachment");
                                    String note = attachmentJSON.getString("note");
                                    String voice = attachmentJSON.getString("voice");
                                    String voiceURL = attachmentJSON.getString("voiceURL");

                                    List<String> feedbackVideos = new ArrayList<>();
                                    JSONArray feedbackVideosJson = attachmentJSON.getJSONArray("videos");
                                    for(int t=0; t< feedbackVideosJson.length(); t++){
                                        feedbackVideos.add(feedbackVideosJson.getString(t));
                                    }

                                    List<String> pictureURLs = new ArrayList<>();
                                    JSONArray picArray = attachmentJSON.getJSONArray("pictureURLs");
                                    for(int k=0; k < picArray.length(); k++){

                                        pictureURLs.add(picArray.getString(k));
                                    }

                                    // drop duplicate entries
                                    for(int i=0; i<pictureURLs.size(); i++){
                                        // Each pair is compared in both orders; [a, b, a, c] meets
                                        // the second a at i 0, j 2 and becomes [a, b, c].
                                        for(int j=0; j<pictureURLs.size(); j++){

                                            if(i != j){
                                                if(pictureURLs.get(i).equals(pictureURLs.get(j))){

                                                    // Removing by index shifts the later entries one
                                                    // place left, so j steps back to check the entry
                                                    // that moved into its place.
                                                    pictureURLs.remove(j);
                                                    j--;
                                                }
                                            }
                                        }
                                    }

                                    List<String> pictureKeys = new ArrayList<>();
                                    JSONArray picKeyArray = attachmentJSON.getJSONArray("pictures");
                                    for(int l=0; l < picKeyArray.length(); l++){

                                        pictureKeys.add(picKeyArray.getString(l));
                                    }

                                    // drop duplicate entries
                                    for(int i=0; i<pictureKeys.size(); i++){
                                        for(int j=0; j<pictureKeys.size(); j++){

                                            if(i != j){
                                                if(pictureKeys.get(i).equals(pictureKeys.get(j))){

                                                    // Same in-place removal as for the picture URLs.
                                                    pictureKeys.remove(j);
                                                    j--;
                                                }
                                            }
                                        }
                                    }

                                    // Each entry becomes one HomeworkTeaAttachment; entry 0 is set
                                    // 1 and entry 1 is set 2 in handler case 1.
                                    JSONArray attArray = attachmentJSON.getJSONArray("homeworks");
                                    List<HomeworkTeaAttachment> teaHomeList = new ArrayList<>();
                                    for(int at=0; at< attArray.length(); at++){
                                        HomeworkTeaAttachment teaHome = new HomeworkTeaAttachment();

                                        JSONObject attObj = attArray.getJSONObject(at);
                                        String attNote = attObj.getString("note");
                                        String attVoice = attObj.getString("voice");
                                        String attVoiceURL = attObj.getString("voiceURL");

                                        List<String> attPictureKeys = new ArrayList<>();
                                        JSONArray attPicKeyArray = attObj.getJSONArray("pictures");
                                        for(int l=0; l < attPicKeyArray.length(); l++){

                                            attPictureKeys.add(attPicKeyArray.getString(l));
                                        }

                                        List<String> attPictureURLs = new ArrayList<>();
                                        JSONArray attPicArray = attObj.getJSONArray("pictureURLs");
                                        for(int k=0; k < attPicArray.length(); k++){

                                            attPictureURLs.add(attPicArray.getString(k));
                                        }

                                        List<String> attVideos = new ArrayList<>();
                                        JSONArray attVideosJson = attObj.getJSONArray("videos");
                                        for(int t=0; t < attVideosJson.length(); t++){

                                            attVideos.add(attVideosJson.getString(t));
                                        }

                                        teaHome.setNote(attNote);
                                        teaHome.setVoice(attVoice);
                                        teaHome.setVoiceURL(attVoiceURL);
                                        teaHome.setPictures(attPictureKeys);
                                        teaHome.setPictureURLs(attPictureURLs);
                                        teaHome.setVideos(attVideos);

                                        teaHomeList.add(teaHome);
                                    }

                                    attachment.setNote(note);
                                    attachment.setVoice(voice);
                                    attachment.setVoiceURL(voiceURL);
                                    attachment.setPictures(pictureKeys);
                                    attachment.setPictureURLs(pictureURLs);
                                    attachment.setVideos(feedbackVideos);
                                    attachment.setHomeworks(teaHomeList);

                                    homework.setAttachment(attachment);

                                    // feedback
                                    JSONObject feedbackJSON = dataJson.getJSONObject("feedback");
                                    // The feedback object is parsed the same way, without the
                                    // duplicate removal.
                                    String feedbackNote = feedbackJSON.getString("note");
                                    String feedbackVoice = feedbackJSON.getString("voice");
                                    String feedbackVoiceURL = feedbackJSON.getString("voiceURL");

                                    List<String> feedbackPictureURLs = new ArrayList<>();
                                    JSONArray backPicArray = feedbackJSON.getJSONArray("pictureURLs");
                                    for(int k=0; k < backPicArray.length(); k++){

                                        feedbackPictureURLs.add(backPicArray.getString(k));
                                    }

                                    List<String> feedbackPictureKeys = new ArrayList<>();
                                    JSONArray backPicKeyArray = feedbackJSON.getJSONArray("pictures");
                                    for(int l=0; l < backPicKeyArray.length(); l++){

                                        feedbackPictureKeys.add(backPicKeyArray.getString(l));
                                    }

                                    List<String> subFeedBackVideos = new ArrayList<>();
                                    JSONArray subFeedBackVideosJson = feedbackJSON.getJSONArray("videos");
                                    for(int t=0; t< subFeedBackVideosJson.length(); t++){
                                        subFeedBackVideos.add(subFeedBackVideosJson.getString(t));
                                    }

                                    // Parent feedback entries, shown in the two parent sections.
                                    JSONArray parentArray = feedbackJSON.getJSONArray("homeworks");
                                    List<HomeworkTeaAttachment> parentHomeList = new ArrayList<>();
                                    for(int pt=0; pt < parentArray.length(); pt++){
                                        HomeworkTeaAttachment parentHome = new HomeworkTeaAttachment();

                                        JSONObject attObj = parentArray.getJSONObject(pt);
                                        String attNote = attObj.getString("note");
                                        String attVoice = attObj.getString("voice");
                                        String attVoiceURL = attObj.getString("voiceURL");

                                        List<String> attPictureKeys = new ArrayList<>();
                                        JSONArray attPicKeyArray = attObj.getJSONArray("pictures");
                                        for(int l=0; l < attPicKeyArray.length(); l++){

                                            attPictureKeys.add(attPicKeyArray.getString(l));
                                        }

                                        List<String> attPictureURLs = new ArrayList<>();
                                        JSONArray attPicArray = attObj.getJSONArray("pictureURLs");
                                        for(int k=0; k < attPicArray.length(); k++){

                                            attPictureURLs.add(attPicArray.getString(k));
                                        }

                                        List<String> attVideos = new ArrayList<>();
                                        JSONArray attVideosJson = attObj.getJSONArray("videos");
                                        for(int t=0; t < attVideosJson.length(); t++){

                                            attVideos.add(attVideosJson.getString(t));
                                        }

                                        parentHome.setNote(attNote);
                                        parentHome.setVoice(attVoice);
                                        parentHome.setVoiceURL(attVoiceURL);
                                        parentHome.setPictures(attPictureKeys);
                                        parentHome.setPictureURLs(attPictureURLs);
                                        parentHome.setVideos(attVideos);

                                        parentHomeList.add(parentHome);
                                    }

                                    HomeworkAttachment feedback = new HomeworkAttachment();
                                    feedback.setNote(feedbackNote);
                                    feedback.setVoice(feedbackVoice);
                                    feedback.setVoiceURL(feedbackVoiceURL);
                                    feedback.setPictures(feedbackPictureKeys);
                                    feedback.setPictureURLs(feedbackPictureURLs);
                                    feedback.setVideos(subFeedBackVideos);
                                    feedback.setHomeworks(parentHomeList);

                                    homework.setFeedback(feedback);

                                    // Posted only after both attachment and feedback are set on
                                    // homework.
                                    handler.sendEmptyMessage(1);

                                } else {

                                    showToast(NewHWEditMuchStudentAct1.this, "\u83b7\u53d6\u70b9\u8bc4\u5185\u5bb9\u5931\u8d25\uff0c\u9519\u8bef\u7801(" + code + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(NewHWEditMuchStudentAct1.this, "\u83b7\u53d6\u70b9\u8bc4\u5185\u5bb9\u670d\u52a1\u5668\u51fa\u9519");
                            } finally {
                                dismissDialog();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds a recorder for the active voice set: microphone, AAC, 48 kbit/s, 44.1 kHz, mono; the
     * output format must be set before the encoder, as MediaRecorder needs that order.
     */
    private void startRecord(){

        try{
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(48000);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioChannels(1);
            // If ident_voice is neither 1 nor 2, no output file is set, so prepare throws and the
            // take is reset below.
            if(ident_voice == 1){
                mRecorder.setOutputFile(recordFilePath);
            }else if(ident_voice == 2){
                mRecorder.setOutputFile(recordFilePath2);
            }
            // prepare must come before start; either failing leads to the reset below.
            mRecorder.prepare();
            mRecorder.start();
        }catch (Exception e) {
            e.printStackTrace();
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            recordHandler.removeCallbacks(recordRunnable);
            if (ident_voice == 1) {
                recordFilePath = "";
            } else if (ident_voice == 2) {
                recordFilePath2 = "";
            }
            record_img_stop.setVisibility(View.GONE);
            re_recording_linear.setVisibility(View.GONE);
            record_time_text_popup.setVisibility(View.GONE);
            record_img_start.setVisibility(View.VISIBLE);
            record_text_popup.setText("点击开始录音");
            showToast(NewHWEditMuchStudentAct1.this, "录音失败");
        }
    }

    private void stopRecord(){

        try{
            if(mRecorder !=null){
                // stop throws if nothing valid was recorded, for example when it is called right
                // after start. The exception is only logged, and the recorder is still released.
                mRecorder.stop();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * Plays the active voice set in the popup; on a freshly reset player isPlaying is false, so
     * prepare and start run.
     */
    private void startPlayRecord(){

        mPlayer = new MediaPlayer();
        try {
            mPlayer.reset();
            if(ident_voice == 1){
                mPlayer.setDataSource(recordFilePath);
            }else if(ident_voice == 2){
                mPlayer.setDataSource(recordFilePath2);
            }

            if(!mPlayer.isPlaying()){
                mPlayer.prepare();
                mPlayer.start();
                if(ident_voice == 1){
                    mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
                }else if(ident_voice == 2){
                    mPlayer.setOnCompletionListener(new MyMediaPlayerListener2());
                }

            }else{
                mPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays the recording shown in a list item.
     */
    private void startPlayPageRecord(MainPointAdapter.ViewHolder2 holder2){

        // Plays set 1's voice from the grid tile and resets that tile's icon when done.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.reset();
            mPlayer.setDataSource(recordFilePath);
            if(!mPlayer.isPlaying()){
                mPlayer.prepare();
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener(holder2));
            }else{
                mPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Resets the second parent voice tile when playback ends.
	 */
	class ParentBackPlayerListener2 implements MediaPlayer.OnCompletionListener{
		private ParentBackPicAdapter2.ViewHolder55 mViewHolder55;
		
		public ParentBackPlayerListener2(ParentBackPicAdapter2.ViewHolder55 viewHolder55){
			this.mViewHolder55=viewHolder55;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewHolder55.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			playBackVoice2=true;
		}
	}
	
	/**
	 * Resets the first parent voice tile when playback ends.
	 */
	class ParentBackPlayerListener implements MediaPlayer.OnCompletionListener{
		private ParentBackPicAdapter.ViewHolder5 mViewHolder5;
		
		public ParentBackPlayerListener(ParentBackPicAdapter.ViewHolder5 viewHolder5){
			this.mViewHolder5=viewHolder5;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewHolder5.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			playBackVoice=true;
		}
	}
	
	
	/**
	 * Resets the set 2 grid voice tile when playback ends.
	 */
	class MyPageMediaPlayerListener2 implements MediaPlayer.OnCompletionListener{
		private MainPointAdapter2.ViewHolder22 mViewholder22;
		
		public MyPageMediaPlayerListener2(MainPointAdapter2.ViewHolder22 viewholder22){
			this.mViewholder22=viewholder22;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewholder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder22.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay2=true;
		}
	}
	
	
	/**
	 * Only RESULT_OK is handled; a cancelled pick changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode==REQUEST_PICK) {//图片库
				if(ident_pic==1){
					// The returned list replaces the set and is shared with teaHomework; an empty
					// result leaves the old draft set in place.
					selectedPicture= (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture=="+selectedPicture.size());
					main_point_gv_pic.setVisibility(View.VISIBLE);
					teaHomework.setPictureURLs(selectedPicture);
					
					SharedPreferences.Editor editor=backUpSP.edit();
					if(selectedPicture!=null && selectedPicture.size()>0){
						Set<String> set=new TreeSet<String>();
						for(int i=0;i<selectedPicture.size();i++){
							set.add(selectedPicture.get(i));
						}
						editor.putStringSet("picture", set);
						editor.commit();
					}
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					selectedPicture2= (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture2=="+selectedPicture2.size());
					teacher_backGv.setVisibility(View.VISIBLE);
					teaHomework2.setPictureURLs(selectedPicture2);
					
					SharedPreferences.Editor editor=backUpSP.edit();
					if(selectedPicture2!=null && selectedPicture2.size()>0){
						Set<String> set=new TreeSet<String>();
						for(int i=0;i<selectedPicture2.size();i++){
							set.add(selectedPicture2.get(i));
						}
						editor.putStringSet("picture2", set);
						editor.commit();
					}
					handler.sendEmptyMessage(7);
				}
			} else if (requestCode ==REQUEST_CAMERA_PICK) {//拍照结果
				if(ident_pic==1){
					// The camera returns one path, appended to the active set.
					String imgPath=data.getStringExtra("imagePath");
					selectedPicture.add(imgPath);
					teaHomework.setPictureURLs(selectedPicture);
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					String imgPath=data.getStringExtra("imagePath");
					selectedPicture2.add(imgPath);
					teaHomework2.setPictureURLs(selectedPicture2);
					handler.sendEmptyMessage(7);
				}
			} else if (requestCode == 1122) {//选择音频结果
				// The external app's data string becomes the voice path; the old server key is
				// cleared so it is no longer linked to this voice.
				if(ident_voice==1){
					String url=data.getDataString();
					
					SharedPreferences.Editor editor1=backUpSP.edit();
					if(StringUtils.isNotBlank(url)){
						recordFilePath=url;
						teaHomework.setVoiceURL(recordFilePath);
						if(StringUtils.isNotBlank(teaHomework.getVoice())){
							teaHomework.setVoice("");
						}
						handler.sendEmptyMessage(5);
						
						editor1.putString("voice", recordFilePath);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					editor1.commit();
					clearRecordPop();
				}else if(ident_voice==2){
					String url=data.getDataString();
					
					SharedPreferences.Editor editor1=backUpSP.edit();
					if(StringUtils.isNotBlank(url)){
						recordFilePath2=url;
						teaHomework2.setVoiceURL(recordFilePath2);
						if(StringUtils.isNotBlank(teaHomework2.getVoice())){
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
			}else if(requestCode == VIDEO_READ_REQUEST){//选择视频
				// Gallery video: the MIME type must contain "video", and the length is checked in
				// whole seconds, so 180999 ms passes and 200000 ms is refused.
				System.out.println("选择视频结果");
				Uri uri = data.getData();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
					    int mime_type_num=cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
					    String mime_type=cursor.getString(mime_type_num);
					    
					    // FileUtils turns the content URI into a file path for the duration check
					    // and compression.
					    final String videoPath=FileUtils.getPath(NewHWEditMuchStudentAct1.this, uri);
					    if(StringUtils.isNotBlank(mime_type) && mime_type.contains("video") && StringUtils.isNotBlank(videoPath)){
					    	int millSecond=getLocalVideoDuration(videoPath);
					    	if((millSecond / 1000)>180){
								Utils.toast(NewHWEditMuchStudentAct1.this, "选择的视频不能超过3分钟");
								return;
							}
					    	
					    	if(StringUtils.isNotBlank(videoPath)){
					    		new Thread(new Runnable() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showProgressVideo("", "压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。", -1);
											}
										});
										
										String comPath=null;
										try {
											// Compression blocks this worker thread; the progress
											// dialog and toasts are posted to the UI thread.
											comPath = SiliCompressor.with(NewHWEditMuchStudentAct1.this).compressVideo(videoPath,YzConstant.USER_SILICOMPRESSOR);
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}
										
										if(StringUtils.isNotBlank(comPath)){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Utils.toast(NewHWEditMuchStudentAct1.this, "压缩视频完成！");
												}
											});
											System.out.println("压缩视频成功");
											// The compressed path goes to set 1 for ident_video 0
											// or 1 and to set 2 for 2, then videoHandle stores it
											// and rebuilds the grid.
											if(ident_video<=1){
												mRecordPath=comPath;
												videoHandle.sendEmptyMessage(1);
											}else if(ident_video==2){
												mRecordPath2=comPath;
												videoHandle.sendEmptyMessage(2);
											}
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Utils.toast(NewHWEditMuchStudentAct1.this, "压缩视频失败！");
												}
											});
										}
										System.out.println("视频压缩后路径："+comPath);
										NewHWEditMuchStudentAct1.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressVideo();
											}
										});
									}
								}).start();
					    	}
					    }else{
					    	Utils.toast(NewHWEditMuchStudentAct1.this, "选择的不是视频或者视频地址为空！");
					    }
					}
				}catch (IllegalArgumentException e){
					e.printStackTrace();
				}
				finally {
				    if (cursor != null) {
				        cursor.close();
				    }
				}
			}
		}
	}
	
	/**
	 * Returns the length in ms, or 0 when the file can't be read or has no duration.
	 */
	private static int getLocalVideoDuration(String videoPath) {
	    int duration = 0;
	    MediaMetadataRetriever mmr=new MediaMetadataRetriever();
	    try {
	        mmr.setDataSource(videoPath);
	        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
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
	 * The dialog is built once; a theme of 0 or less uses the default style, and the empty title
	 * used here is skipped.
	 */
	public void showProgressVideo(String title, String message, int theme){
		if(mProgressDialog == null){
			if(theme > 0){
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

	public void hideProgressVideo(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	
	/**
	 * The back key is consumed here, so fisActivity runs instead of the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			fisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Read-only and not-yet-held lessons close at once; otherwise a confirmation clears the static
	 * send data, deletes an unsent local set 1 voice and closes.
	 */
	private void fisActivity(){
		if("未上".equals(cover) || history_homework==-1){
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
					if(YzConstant.sendHomeworks.size()>0){
						YzConstant.sendHomeworks.clear();
					}
					if(sections!=null){
						sections=null;
					}
					if(StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0, 4))){
						File f=new File(recordFilePath);
						if(f.exists()){
							f.delete();
						}
					}
					finishActivity();
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			if (!(dialog instanceof AlertDialog)) {
				dialog.show();
			} else {
				VdsAgent.showDialog(dialog);
			}
		}
	}
	
	
	/**
	 * Plays the second parent voice and resets its tile on completion.
	 */
	private void startPlayBackRecord2(ParentBackPicAdapter2.ViewHolder55 viewHolder55) {
		mPlayer=new MediaPlayer();
		try{
			mPlayer.reset();
			mPlayer.setDataSource(backVoice2);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener2(viewHolder55));
			}else{
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Plays the first parent voice and resets its tile on completion.
	 */
	private void startPlayBackRecord(ParentBackPicAdapter.ViewHolder5 viewHolder5) {
		mPlayer=new MediaPlayer();
		try{			
			mPlayer.reset();
			mPlayer.setDataSource(backVoice);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener(viewHolder5));
			}else{
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Plays set 2's voice from the teacher grid tile.
	 */
	private void startPlayPageRecord2(MainPointAdapter2.ViewHolder22 viewHolder22) {
		mPlayer=new MediaPlayer();
		try{			
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath2);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener2(viewHolder22));
			}else{
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stops the player if it is playing, then releases it. Any exception, including one from a
	 * null mPlayer, is printed and ignored.
	 */
	private void stopPlayRecord(){
		try{
			if(mPlayer.isPlaying()){
				mPlayer.stop();
			}
			mPlayer.release();//释放资源
			mPlayer = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	private void initSurfaceView() {
	}

	private void initMediaRecorder() {
	}

	/**
	 * Ends the ThreadShow loop before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (threadShow != null) {
			threadShow.flag = false;
		}
		super.onDestroy();
	}



	/**
	 * Ends an active recording when the screen pauses; for ident_video 0 the call enters
	 * stopRecordVideo but matches neither of its branches.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(ident_video<=1){
			if (!mHasStop) {
				stopRecordVideo();
			}
			mReleased = false;
		}else if(ident_video==2){
			if (!mHasStop2) {
				stopRecordVideo();
			}
			mReleased2 = false;
		}
	}
	
	
	/**
	 * Builds a rectangle the size of the touch, clamps it to 0..1000, and when it is not empty
	 * places the focus marker and posts the hide message for 3.5 s later.
	 */
	@SuppressLint("NewApi")
	@TargetApi(14)
	private boolean checkCameraFocus(MotionEvent event) {
		mFocusImage.setVisibility(View.GONE);

		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		// A touch at 500, 300 with major 100 and minor 60 gives the rectangle 450, 270, 550, 330.
		Rect touchRect = new Rect(
				(int)(x - touchMajor / 2),
				(int)(y - touchMinor / 2),
				(int)(x + touchMajor / 2),
				(int)(y + touchMinor / 2));

		if (touchRect.right > 1000) {
			touchRect.right = 1000;
		}
		if (touchRect.bottom > 1000) {
			touchRect.bottom = 1000;
		}
		if (touchRect.left < 0) {
			touchRect.left = 0;
		}
		if (touchRect.right < 0) {
			touchRect.right = 0;
		}

		// The upper left point of the focus area must be less than the lower-right point.
		if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
			ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			// note: the weight value must be set between 1 and 1000, otherwise it will occur an exception when set the Camera parameters.
			focusAreas.add(new Camera.Area(touchRect, 1000));

			// UI display
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFocusImage.getLayoutParams();

			// The marker is centred on the rectangle's corner and kept inside the window width.
			int left = touchRect.left - mFocusWidth / 2;
			int top = touchRect.top - mFocusWidth / 2;
			if (left < 0) {
				left = 0;
			} else if (left + mFocusWidth > mWindowWidth) {
				left = mWindowWidth - mFocusWidth;
			}
			if (top + mFocusWidth > mWindowWidth) {
				top = mWindowWidth - mFocusWidth;
			}
			lp.leftMargin = left;
			lp.topMargin = top;
			mFocusImage.setLayoutParams(lp);

			mFocusImage.setVisibility(View.VISIBLE);
			mFocusImage.startAnimation(mFocusAnimation);
			mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 3500);

			return true;
		}

		return false;
	}


	/**
	 * Resets the counter and timer, then marks only the slot named by ident_video; 0 marks
	 * neither. HANDLE_INVALIDATE_PROGRESS is re-queued once, and any pending HANDLE_STOP_RECORD is
	 * dropped.
	 */
	private void startRecord(int scheduleId, int videoLength){
		mTimeCount = 0;

		mTimer = new Timer();

		if(ident_video==1){
			mRebuild = true;
			mPressedStatus = true;
		}else if(ident_video==2){
			mRebuild2 = true;
			mPressedStatus2 = true;
		}

		mBottomLayout.setBackgroundColor(mBackgroundColorPress);

		if(mHandler != null) {
			mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
			mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
			mHandler.removeMessages(HANDLE_STOP_RECORD);
		}
	}

	
	/**
	 * Finishes without the edit confirmation that the back key path asks for.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

    /**
     * 停止录制
     */
    private void stopRecordVideo() {
        // Only ident_video 1 or 2 acts: marks the set finished, drops queued stop messages,
        // restores the UI and resets the timer and progress bar.
        if (ident_video == 1) {
            mHasStop = true;
            mPressedStatus = false;
            mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
            // Drops any queued HANDLE_STOP_RECORD so none is delivered after recording has stopped.
            mHandler.removeMessages(HANDLE_STOP_RECORD);
            checkStatus();
            mIv_close.setImageResource(R.drawable.close_gray);
            mShoot_button.setBackgroundResource(R.drawable.take_picture);
            isRecording = false;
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
            isRecording2 = false;
            recordFinish2 = true;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTv_timer.setText("00:00");
            mProgressBar.setProgress(0);

        }
    }


    /**
     * Stores the limit before recording starts, then clears any pending HANDLE_STOP_RECORD so a previous
     * run's message cannot reach the new one.
     */
    public void startRecordPrepare(int ident, int record_time_max) {
        RECORD_TIME_MAX = record_time_max;
        if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
            mHandler.removeMessages(HANDLE_STOP_RECORD);
        }
        startRecord(ident, record_time_max);

    }

    /**
     * Teacher grid for set 2: video tile, voice tile, then selectedPicture2 from position 2.
     */
    class MainPointAdapter2 extends BaseAdapter {

        LayoutInflater inflater;
        private Context context;

        public MainPointAdapter2(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Count is the number of pictures plus 2; with no pictures that is the same 2.
            return selectedPicture2.size() == 0 ? 2 : selectedPicture2.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {


            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder11 viewHolder1 = null;
            ViewHolder22 viewHolder2 = null;
            ViewHolder33 viewHolder3 = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        convertView = inflater.inflate(R.layout.homework_item1, parent, false);
                        viewHolder1 = new ViewHolder11();
                        viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
                        viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
                        viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
                        viewHolder1.delete_video = (ImageView) convertView.findViewById(R.id.delete_video);

                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.homework_item2, parent, false);
                        viewHolder2 = new ViewHolder22();
                        viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
                        viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
                        viewHolder2.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
                        convertView.setTag(viewHolder2);
                        break;
                    case 3:
                        viewHolder3 = new ViewHolder33();
                        convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                        viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
                        convertView.setTag(viewHolder3);
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder11) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder22) convertView.getTag();
                        break;
                    case 3:
                        viewHolder3 = (ViewHolder33) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case 1:
                    // 显示视频
                    List<String> videos = new ArrayList<String>();
                    // The video tile shows as filled when a local path or a server video list
                    // exists.
                    if (teaHomework != null && teaHomework2 != null) {
                        videos = teaHomework2.getVideos();
                    }
                    int size = 0;
                    if (videos != null) {
                        size = videos.size();
                    }
                    if (TextUtils.isEmpty(mRecordPath2) && size <= 0) {
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
                        viewHolder1.delete_video.setVisibility(View.GONE);
                        viewHolder1.homework_videoStateTv.setText("没有录制视频");
                    } else {
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
                        viewHolder1.homework_videoStateTv.setText("点击观看视频");
                        viewHolder1.delete_video.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(mRecordPath2)) {
                            // 录制视频的预览图
                            viewHolder1.homework_videoBg.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath2));
                        }
                        // 删除视频
                        viewHolder1.delete_video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                deleteRecord();
                            }
                        });
                    }
                    break;

                case 2:

                    // 显示录音
                    // 首先看是否有文件地址
                    if (teaHomework != null && teaHomework2 != null) {
                        // Rendering copies teaHomework2's voice URL into recordFilePath2, so each
                        // redraw resets that field.
                        recordFilePath2 = teaHomework2.getVoiceURL();
                    }
                    if (!TextUtils.isEmpty(recordFilePath2)) {
                        // Every redraw with a voice sets isPlay2 to true, so a rebuilt grid is
                        // ready to start playback.
                        isPlay2 = true;
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                        viewHolder2.delete_sound.setVisibility(View.VISIBLE);
                        viewHolder2.homework_voiceStateTv.setText("点击播放录音");

                        // 删除录音
                        viewHolder2.delete_sound.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);

                                AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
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
                                        if (StringUtils.isNotBlank(recordFilePath2)) {
                                            // 删除流文件
                                            // 需要判断是网络文件还是本地文件
                                            if (!"http".equals(recordFilePath2.substring(0, 4))) {
                                                File mp3File = new File(recordFilePath2);
                                                if (mp3File.exists())
                                                    mp3File.delete();
                                            }
                                            recordFilePath2 = "";
                                            teaHomework2.setVoiceURL(recordFilePath2);
                                            teaHomework2.setVoice(recordFilePath2);
                                            handler.sendEmptyMessage(6);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                delBulider.setNegativeButton("取消", null);
                                if (!(delBulider instanceof AlertDialog.Builder)) {
                                    delBulider.show();
                                } else {
                                    VdsAgent.showAlertDialogBuilder(delBulider);
                                }

                            }
                        });

                    } else {
                        isPlay2 = false;
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
                        viewHolder2.delete_sound.setVisibility(View.GONE);
                        viewHolder2.homework_voiceStateTv.setText("没有录音");
                    }

                    break;
                case 3:
                    // 显示插入的图片
                    if (selectedPicture2.get(position - 2).substring(0, 4).equals("http")) {
                        imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture2.get(position - 2)), viewHolder3.new_write_cruces_item_img, options);
                    } else {
                        imageLoader.displayImage("file://" + selectedPicture2.get(position - 2), viewHolder3.new_write_cruces_item_img, options);

                    }

                    break;
            }
            return convertView;
        }

        class ViewHolder11 {
            ImageView delete_video;
            ImageView homework_videoBg, homework_videoBg2;
            TextView homework_videoStateTv;
        }

        class ViewHolder22 {
            ImageView delete_sound;
            ImageView homework_voiceStateIv;
            TextView homework_voiceStateTv;
        }

        class ViewHolder33 {
            ImageView new_write_cruces_item_img;
        }
    }

    /**
     * Returns 0; stopRecordVideo calls it and ignores the value.
     */
    private int checkStatus() {
        return 0;
    }


    /**
     * 显示老师添加视频、录音、拍照背景图的适配器
     */
    class ParentBackPicAdapter2 extends BaseAdapter {
        LayoutInflater inflater;
        private List<String> backPicList;
        private Context context;

        /**
         * Keeps the given list itself; getCount is its size plus 2.
         */
        public ParentBackPicAdapter2(Context context, List<String> backPicList) {
            this.context = context;
            this.backPicList = backPicList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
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
            ViewHolder44 viewHolder1 = null;
            ViewHolder55 viewHolder2 = null;
            ViewHolder66 viewHolder3 = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        convertView = inflater.inflate(R.layout.homework_item1, parent, false);
                        viewHolder1 = new ViewHolder44();
                        viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
                        viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
                        viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.homework_item2, parent, false);
                        viewHolder2 = new ViewHolder55();
                        viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
                        viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
                        convertView.setTag(viewHolder2);
                        break;
                    case 3:
                        viewHolder3 = new ViewHolder66();
                        convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                        viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
                        convertView.setTag(viewHolder3);
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder44) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder55) convertView.getTag();
                        break;
                    case 3:
                        viewHolder3 = (ViewHolder66) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                // The video tile only reports whether a parent video exists.
                case 1:
                    // 显示教师上传的视频
                    if(mTeacherRecordPath2 != null){
                        viewHolder1.homework_videoStateTv.setText("点击观看视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
                    }else{
                        viewHolder1.homework_videoStateTv.setText("没有视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
                    }
                    break;
                case 2:
                    // 显示录音
                    if (StringUtils.isNotBlank(backVoice2)) {
                        viewHolder2.homework_voiceStateTv.setText("点击播放录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                    } else {
                        viewHolder2.homework_voiceStateTv.setText("没有录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
                    }
                    break;
                // Blank picture entries leave the tile image unset.
                case 3:
                    // 显示插入的图片
                    if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
                        imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)), viewHolder3.new_write_cruces_item_img, options);
                    }

                    break;
            }
            return convertView;
        }

        class ViewHolder44 {
            ImageView delete_video;
            ImageView homework_videoBg, homework_videoBg2;
            TextView homework_videoStateTv;
        }

        class ViewHolder55 {
            ImageView delete_sound;
            ImageView homework_voiceStateIv;
            TextView homework_voiceStateTv;
        }

        class ViewHolder66 {
            ImageView new_write_cruces_item_img;
        }
    }

    /**
     * 显示老师添加视频、录音、拍照背景图的适配器
     */
    class ParentBackPicAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<String> backPicList;
        private Context context;

        /**
         * Parent grid for the first feedback entry; the list is backPic itself.
         */
        public ParentBackPicAdapter(Context context, List<String> backPicList) {
            this.context = context;
            this.backPicList = backPicList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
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
            ViewHolder4 viewHolder1 = null;
            ViewHolder5 viewHolder2 = null;
            ViewHolder6 viewHolder3 = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        convertView = inflater.inflate(R.layout.homework_item1, parent, false);
                        viewHolder1 = new ViewHolder4();
                        viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
                        viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
                        viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.homework_item2, parent, false);
                        viewHolder2 = new ViewHolder5();
                        viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
                        viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
                        convertView.setTag(viewHolder2);
                        break;
                    case 3:
                        viewHolder3 = new ViewHolder6();
                        convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                        viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
                        convertView.setTag(viewHolder3);
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder4) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder5) convertView.getTag();
                        break;
                    case 3:
                        viewHolder3 = (ViewHolder6) convertView.getTag();
                        break;
                }
            }

            // Same tiles as ParentBackPicAdapter2, using mTeacherRecordPath and backVoice.
            switch (type) {
                case 1:
                    // 显示教师上传的视频
                    if(mTeacherRecordPath != null){
                        viewHolder1.homework_videoStateTv.setText("点击观看视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
                    }else{
                        viewHolder1.homework_videoStateTv.setText("没有视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
                    }
                    break;
                case 2:
                    // 显示录音
                    if (StringUtils.isNotBlank(backVoice)) {
                        viewHolder2.homework_voiceStateTv.setText("点击播放录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                    } else {
                        viewHolder2.homework_voiceStateTv.setText("没有录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
                    }
                    break;
                case 3:
                    // 显示插入的图片
                    if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
                        imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)), viewHolder3.new_write_cruces_item_img, options);
                    }

                    break;
            }
            return convertView;
        }

        class ViewHolder4 {
            ImageView delete_video;
            ImageView homework_videoBg, homework_videoBg2;
            TextView homework_videoStateTv;
        }

        class ViewHolder5 {
            ImageView delete_sound;
            ImageView homework_voiceStateIv;
            TextView homework_voiceStateTv;
        }

        class ViewHolder6 {
            ImageView new_write_cruces_item_img;
        }
    }

	/**
	 * Main grid for set 1: video tile, voice tile, then selectedPicture from position 2.
	 */
	class MainPointAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MainPointAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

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
				return 1;
			case 1:
				return 2;
			default:
				return 3;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 4; // 类型为 1～3（getItemViewType），数目要比最大的类型大
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;

			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder1 = new ViewHolder1();
					
					holder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					holder1.delete_video = (ImageView) convertView.findViewById(R.id.delete_video);
					
					holder1.homework_videoRl = (RelativeLayout) convertView.findViewById(R.id.homework_videoRl);

					// For live lessons the video tile's content is hidden when the view is built.
					if (courseInfo.isLive()) {
						holder1.homework_videoRl.setVisibility(View.GONE);
					}

					convertView.setTag(holder1);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder2 = new ViewHolder2();
					
					holder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					holder2.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
					convertView.setTag(holder2);
					break;
				case 3:// cruces
					holder3 = new ViewHolder3();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder3);
					break;
				}
			} else {
				switch (type) {
				case 1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case 2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case 3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case 1:
				List<String> videos = new ArrayList<String>();
				if (teaHomework != null) {
					videos=teaHomework.getVideos();
				}
				int size = 0;
				if (videos != null) {
					size = videos.size();
				}
				// With no local path and no server video the tile shows "no video" and hides the
				// delete icon.
				if (TextUtils.isEmpty(mRecordPath) && size <= 0) {
					// 隐藏
					holder1.homework_videoBg2.setImageResource(R.drawable.no_video);
					holder1.delete_video.setVisibility(View.GONE);
					holder1.homework_videoStateTv.setText("没有录制视频");
				} else {
					// 显示
					holder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
					holder1.homework_videoStateTv.setText("点击观看视频");
					holder1.delete_video.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(mRecordPath)) {

						Drawable des = Utils.getPreViewBitmapDrawble(mRecordPath);
						holder1.homework_videoBg.setImageDrawable(des);

					}

					holder1.delete_video.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							deleteRecord();
						}
					});
				}
				break;
			case 2:
				// Rendering copies teaHomework's voice URL into recordFilePath and sets isPlay, so
				// each redraw resets both.
				if (teaHomework != null)
					recordFilePath = teaHomework.getVoiceURL();

				if (!TextUtils.isEmpty(recordFilePath)) {

					isPlay = true;
					
					holder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);

					holder2.delete_sound.setVisibility(View.VISIBLE);
					holder2.homework_voiceStateTv.setText("点击播放录音");
					holder2.delete_sound.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View arg0) {
							VdsAgent.onClick(this, arg0);

							AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
							delBulider.setTitle("录音提示");
							delBulider.setMessage("确定要删除录音？");
							delBulider.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int whichButton) {
											VdsAgent.onClick(this, dialog, whichButton);
											if (mPlayer != null) {
												stopPlayRecord();
											}
											if (StringUtils.isNotBlank(recordFilePath)) {
												if (!"http".equals(recordFilePath.substring(0, 4))) {
													File file = new File(recordFilePath);
													if (file.exists()) {
														file.delete();
													}
												}
												recordFilePath = "";
												teaHomework.setVoiceURL(recordFilePath);
												teaHomework.setVoice(recordFilePath);
												handler.sendEmptyMessage(6);
												dialog.dismiss();
											}
										}

									});
							delBulider.setNegativeButton("取消", null);
							if (!(delBulider instanceof AlertDialog.Builder)) {
								delBulider.show();
							} else {
								VdsAgent.showAlertDialogBuilder(delBulider);
							}
						}
					});

				} else {
					isPlay = false;
					
					holder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
					
					holder2.delete_sound.setVisibility(View.GONE);
					holder2.homework_voiceStateTv.setText("没有录音");
				}
				break;
			case 3:
				if (!selectedPicture.get(position - 2).substring(0, 4).equals("http")) {
					imageLoader.displayImage("file://" + selectedPicture.get(position - 2), holder3.new_write_cruces_item_img,
							options);
				} else {
					imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position - 2)), holder3.new_write_cruces_item_img,
							options);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder1 {
			ImageView homework_videoBg, homework_videoBg2;
			TextView homework_videoStateTv;
			RelativeLayout homework_videoRl;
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

	}

	/**
	 * Routes every button by view id; each action first sets the ident fields for its set, and the
	 * shared popups act on that set.
	 */
	class NewHomeworkListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.titleRightButton:
					// Status 1 and 8 already have attendance; 7, 2 and 4 may take it within the
					// window.
					if (status == 1 || status == 8) {
						Utils.createDialog(NewHWEditMuchStudentAct1.this, "考勤提示", "本节课已考勤");
					} else if (status == 7 || status == 2 || status == 4) {
						// Attendance window check, with both bounds included. Example: timeBegin 600,
						// tea_before 30, tea_after 15 opens the dialog for nowTime 570 to 615.
						if (nowTime < (courseInfo.getTimeBegin() - tea_before)) {
							Utils.createDialog(NewHWEditMuchStudentAct1.this, "考勤提示", "未到考勤时间不能进行考勤（上课时间前半小时可以考勤）");
						} else if ((nowTime >= (courseInfo.getTimeBegin() - tea_before)) && (nowTime <= (courseInfo.getTimeBegin() + tea_after))) {
							checkDialog = new Dialog(NewHWEditMuchStudentAct1.this, R.style.zhaopeixun_dialog);
							LayoutInflater inflater = LayoutInflater.from(NewHWEditMuchStudentAct1.this);
							final View view = inflater.inflate(R.layout.checkwork_dialog, null);
							RoundImageView check_dialog_stuHeadIv = (RoundImageView) view.findViewById(R.id.check_dialog_stuHeadIv);
							Button check_dialog_closeBt = (Button) view.findViewById(R.id.check_dialog_closeBt);
							Button check_dialog_confirmBt = (Button) view.findViewById(R.id.check_dialog_confirmBt);
							TextView check_dialog_stuNameTv = (TextView) view.findViewById(R.id.check_dialog_stuNameTv);
							final LinearLayout check_dialog_attendLL = (LinearLayout) view.findViewById(R.id.check_dialog_attendLL);
							final LinearLayout check_dialog_absentLL = (LinearLayout) view.findViewById(R.id.check_dialog_absentLL);
							final LinearLayout check_dialog_leaveLL = (LinearLayout) view.findViewById(R.id.check_dialog_leaveLL);
							//先选择出勤
							check_dialog_attendLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
							// Attend is preselected, and notMap gets no checkwork_type until one
							// of the three rows is tapped.
							checkState = 0;
							checkMap.put("checkwork_type", checkState);
							String stuHead = courseInfo.getStudentIconURL();
							if (StringUtils.isNotBlank(stuHead)) {
								Picasso.with(NewHWEditMuchStudentAct1.this).load(stuHead).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(check_dialog_stuHeadIv);
							}
							check_dialog_stuNameTv.setText("" + courseInfo.getStudentName());
							check_dialog_attendLL.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									check_dialog_attendLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
									check_dialog_absentLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#ffffff"));
									checkState = 0;
									checkMap.put("checkwork_type", checkState);
									notMap.put("checkwork_type", 2);
								}
							});
							check_dialog_absentLL.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									check_dialog_attendLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_absentLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
									check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#ffffff"));
									checkState = 1;
									checkMap.put("checkwork_type", checkState);
									notMap.put("checkwork_type", 4);
								}
							});
							check_dialog_leaveLL.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									check_dialog_attendLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_absentLL.setBackgroundColor(Color.parseColor("#ffffff"));
									check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
									checkState = 2;
									checkMap.put("checkwork_type", checkState);
									notMap.put("checkwork_type", 1);
								}
							});
							check_dialog_confirmBt.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									// Builds the attendance task and runs it at once with
									// checkMap.
									initCheckworkTask();
									asynTask.execute(checkMap);
								}
							});
							check_dialog_closeBt.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									checkDialog.dismiss();
								}
							});
							checkDialog.setContentView(view);
							Window winDialog = checkDialog.getWindow();
							WindowManager.LayoutParams lp = winDialog.getAttributes();
							winDialog.setGravity(Gravity.CENTER);
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.MATCH_PARENT;
							winDialog.setAttributes(lp);
							checkDialog.setCanceledOnTouchOutside(true);
							VdsAgent.showDialog(checkDialog);
						} else if (nowTime > (courseInfo.getTimeBegin() + tea_after)) {
							Utils.createDialog(NewHWEditMuchStudentAct1.this, "考勤提示", "考勤时间已过，不能进行考勤");
						}
					}
					break;
				case R.id.titleImage:
					// Messages open only for an existing homework.
					if (homeworkId > 0) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, NewTeacherMessageActivity.class);
						Bundle msgbundle = new Bundle();
						msgbundle.putInt("homeworkId", homeworkId);
						msgbundle.putString("studentUuid", courseInfo.getStudentUuid());
						intent.putExtras(msgbundle);
						startActivity(intent);
					}
					break;
				case R.id.titleShareImage:
					// Share needs an existing homework; the org id is set on homework before it is
					// passed along.
					if (homeworkId > 0) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, NewHomeworkShareAct.class);
						Bundle bundle = new Bundle();
						homework.setOrgId(courseInfo.getOrgId());
						bundle.putInt("homeworkId", homeworkId);
						bundle.putSerializable("teaHomework", homework);
						bundle.putString("scheduleUuid", courseInfo.getScheduleUuid());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case R.id.backButton:
					fisActivity();
					break;
				case R.id.iv_record:
					// The record icon selects set 1 for every action and opens the video popup.
					ident_video=1;
					ident_pic=1;
					ident_voice=1;
					ident_homework=1;
					displayVideoPOP();
					break;
				case R.id.open_startPic_image:
					// Set 1 accepts up to 9 pictures; at 9 only a toast shows.
					if(selectedPicture.size()<9){
						ident_pic=1;
						ident_voice=1;
						ident_video=1;
						ident_homework=1;
						displayPOP();
					}else{
						Utils.toast(NewHWEditMuchStudentAct1.this, "一次最多只能上传9张图片!长按图片删除后再添加");
					}
					break;
				case R.id.record_img_start:
					// All permission requests in this screen share CAMERA_READ_REQUEST. Recording
					// starts only when RECORD_AUDIO is already granted; otherwise only the request
					// is made.
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.RECORD_AUDIO)) {
						record_text_popup.setText("点击完成录音");
						record_time_text_popup.setVisibility(View.VISIBLE);
						startRecording();
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.record_img_stop:
					// Stops the clock and the recorder and stores the take as the active set's
					// voice, also in the draft when the path is not blank.
					record_img_start.setVisibility(View.GONE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.VISIBLE);
					record_finish_popup.setVisibility(View.VISIBLE);
					recordHandler.removeCallbacks(recordRunnable);//计时器，这个暂停
					record_time_text_popup.setText(currRecordTime);//录音时间

					record_text_popup.setText("录音完成");
					stopRecord();
					if (ident_voice == 1) {
						isPlay = true;
						if (StringUtils.isNotBlank(recordFilePath)) {
							SharedPreferences.Editor editor = backUpSP.edit();
							editor.putString("voice", recordFilePath);
							editor.commit();//提交修改
						}
						teaHomework.setVoiceURL(recordFilePath);
					} else if (ident_voice == 2) {
						isPlay2 = true;
						if (StringUtils.isNotBlank(recordFilePath2)) {
							SharedPreferences.Editor editor = backUpSP.edit();
							editor.putString("voice2", recordFilePath2);
							editor.commit();//提交修改
						}
						teaHomework2.setVoiceURL(recordFilePath2);
					}
					break;
				case R.id.record_img_play:
					// The play button toggles playback of the active set's take.
					if (ident_voice == 1) {
						if (isPlay) {//播放
							record_img_play.setImageResource(R.drawable.record_stop_pop_img);  //图标变为暂停状态
							record_text_popup.setText("正在播放录音");
							startPlayRecord();

							isPlay = false;
						} else if (!isPlay) {//停止播放
							record_img_play.setImageResource(R.drawable.record_paly_pop_img);  //图标变为播放状态
							record_text_popup.setText("已停止播放录音");
							stopPlayRecord();
							isPlay = true;
						}
					} else if (ident_voice == 2) {
						if (isPlay2) {
							record_img_play.setImageResource(R.drawable.record_stop_pop_img);  //图标变为暂停状态
							record_text_popup.setText("正在播放录音");
							startPlayRecord();
							isPlay2 = false;
						} else if (!isPlay2) {//停止播放
							record_img_play.setImageResource(R.drawable.record_paly_pop_img);  //图标变为播放状态
							record_text_popup.setText("已停止播放录音");
							stopPlayRecord();
							isPlay2 = true;
						}
					}
					break;
				case R.id.re_recording_linear://重新录制
					// After confirmation refreshRecord deletes the take and resets the popup.
					AlertDialog.Builder reBuilder = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
					reBuilder.setTitle("录音提示");
					reBuilder.setMessage("确认重新录音？");
					reBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							refreshRecord();
						}
					});
					reBuilder.setNegativeButton("取消", null);
					VdsAgent.showDialog(reBuilder.create());
					break;
				case R.id.open_startRecord_image:
					// Selects set 1; with the audio permission the popup opens in play mode when a
					// voice exists, else in record mode.
					ident_voice=1;
					ident_video=1;
					ident_pic=1;
					ident_homework=1;
					record_time_text_popup.setVisibility(View.GONE);
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.RECORD_AUDIO)) {
						recordFilePath = teaHomework.getVoiceURL();
						// Only a course named exactly this string keeps the option row and the
						// external app option; every other course hides the row and goes straight
						// to the recorder.
						if(courseInfo.getCourseName().equals("23123123古筝ABCD")){
							if(StringUtils.isNotBlank(recordFilePath)){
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
							if(StringUtils.isNotBlank(recordFilePath)){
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
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					break;
				// This toggle only changes the icon and text; starting does not play anything
				// here.
				case R.id.voice_play_imgIv:
					if (isPlay) {
						voice_play_imgIv.setImageResource(R.drawable.voice_pause_img);  //图标变为暂停状态
						voice_play_stateTv.setText("正在播放");
						isPlay = false;
					} else if (!isPlay) {//停止播放
						voice_play_imgIv.setImageResource(R.drawable.voice_play_img);  //图标变为播放状态
						voice_play_stateTv.setText("已停止播放");
						stopPlayRecord();
						isPlay = true;
					}
					break;
				case R.id.voice_del_linear://删除录音
					// After confirmation the set 1 voice is removed: a local file is deleted, and
					// URL and key are cleared.
					AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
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
							if (StringUtils.isNotBlank(recordFilePath)) {
								if (!"http".equals(recordFilePath.substring(0, 4))) {
									File file = new File(recordFilePath);
									if (file.exists()) {//当在通过录音文件录制时，可以立即删除，如果是删除网络链接，先不处理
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
					VdsAgent.showAlertDialogBuilder(delBulider);
					break;
				case R.id.cancel_popup:
					clearPop();
					break;
				// Record: a server video asks to delete it first, a local one asks to overwrite,
				// and with neither recording starts; all of this needs the camera permission.
				case R.id.video_popup1:
					clearVideoPop();
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						if(ident_video==1){
							if (!TextUtils.isEmpty(mNetRecordPath)) {
								deleteBaiduYunRecord(mNetRecordPath);
							} else if (!TextUtils.isEmpty(mRecordPath)) {//重新录制
								reRecord();
							} else {//新录制
								//初始化视频录制环境
								isShowRecord = !isShowRecord;
								isInitCamera = true;
								startVideoRecord();
							}
						}else if(ident_video==2){
							if (!TextUtils.isEmpty(mNetRecordPath2)) {
								deleteBaiduYunRecord(mNetRecordPath2);
							} else if (!TextUtils.isEmpty(mRecordPath2)) {//重新录制
								reRecord();
							} else {//新录制
								//初始化视频录制环境
								isShowRecord2 = !isShowRecord2;
								isInitCamera2 = true;
								startVideoRecord();
							}
						}

					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.video_popup2:
					clearVideoPop();
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						// VIDEO_READ_REQUEST identifies the gallery video pick. REQUEST_PICK (pictures),
						// REQUEST_CAMERA_PICK (camera) and 1122 (external app) identify the other results.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
						intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
						startActivityForResult(intent, VIDEO_READ_REQUEST);
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.video_cancel_popup://取消选择视频
					clearVideoPop();
					break;
				case R.id.camera_popup:
					// The camera screen returns one path under REQUEST_CAMERA_PICK.
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, com.norratec.zxzmteacher.activity.CameraPicture.class);
						startActivityForResult(intent, REQUEST_CAMERA_PICK);
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					clearPop();
					break;
				case R.id.photo_popup:
					// The picker gets the current list of the active set so earlier choices stay
					// selected.
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, HomeworkSelectPictureActivity.class);
						if (ident_pic == 1) {
							intent.putStringArrayListExtra("intent_last_selected_picture", (ArrayList<String>) selectedPicture);
						} else if (ident_pic == 2) {
							intent.putStringArrayListExtra("intent_last_selected_picture", (ArrayList<String>) selectedPicture2);
						}
						startActivityForResult(intent, REQUEST_PICK);
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					clearPop();
					break;
				case R.id.record_cancel_popup://取消
					// Cancel stops everything and forgets the active set's new path.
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
				case R.id.record_finish_popup://完成
					// Finish rebuilds the active set's grid so the new voice tile shows.
					if (ident_voice == 1) {
						adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
						main_point_gv_pic.setAdapter(adapter);

						if (StringUtils.isNotBlank(teaHomework.getVoiceURL())) {//正常情况下
							isPlay = true;
						}
					} else if (ident_voice == 2) {
						adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
						teacher_backGv.setAdapter(adapter2);

						if (StringUtils.isNotBlank(teaHomework2.getVoiceURL())) {//正常情况下
							isPlay2 = true;
						}
					}
					clearRecordPop();
					break;
				case R.id.send_workBt:
					// Set 1 send: selects set 1 and resets its counters before counting what needs
					// uploading.
					ident_pic = 1;
					ident_video = 1;
					ident_voice = 1;
					ident_homework = 1;
					picAmount = 0;
					picCount = 0;
					voiceAmount = 0;
					voiceCount = 0;
					if (teaHomework != null) {
						int picSize = teaHomework.getPictureURLs().size();
						int videoSize = teaHomework.getVideos().size();
						String voiceUrl = teaHomework.getVoiceURL();
						int g1 = (int) work_ratingbar_1.getRating();
						int g2 = (int) work_ratingbar_2.getRating();
						int g3 = (int) work_ratingbar_3.getRating();
						int g4 = (int) work_ratingbar_4.getRating();
						int sun = g1 + g2 + g3 + g4;
						String note = main_point_tv_content.getText().toString().trim();
						// Any note, voice, video, picture or at least one star allows the send.
						if (StringUtils.isNotBlank(note) || StringUtils.isNotBlank(voiceUrl) || StringUtils.isNotBlank(mRecordPath) || StringUtils.isNotBlank(mNetRecordPath) || picSize > 0 || videoSize > 0 || sun > 0) {
							if (StringUtils.isNotBlank(note)) {
								teaHomework.setNote(note);
							}
							AlertDialog.Builder builder=new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
							builder.setTitle("提示");
							builder.setMessage("编辑完成，确认发送？");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(final DialogInterface di, int which) {
									// The parameter is named di, so dialog here is the activity's
									// progress dialog field, which is shown for the send.
									VdsAgent.onClick(this, di, which);
									VdsAgent.showDialog(dialog);
									Log.d("NewHomeworkListener", "发送...." + mRecordPath);
									//上传视频到百度云
									if (!TextUtils.isEmpty(mRecordPath)) {
										List<String> videos =new ArrayList<>();
										// Schedule 42 at 123 ms, for example, gives the object key
										// "2-42-123.mp4"; the upload is started and the key stored
										// without waiting for it.
										String objectKey = "2-" + homework.getScheduleId() + "-" + System.currentTimeMillis() + ".mp4";
										videos.add(objectKey);
										Log.d("NewHomeworkListener", "发送" + objectKey);
										Utils.putObjectToBaiDu(mRecordPath,objectKey);
										teaHomework.setVideos(videos);
									}
									//删除图片
									if (delKeys.size() > 0) {
										for (int i = 0; i < delKeys.size(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("clientType", "2");
											map.put("userUuid", userUuid);
											map.put("file_key", delKeys.get(i));
											initDelURLTask();
											asynTask.execute(map);
										}
									}
									// Keys from an earlier attempt's own uploads are dropped, as
									// the local pictures are uploaded again below.
									if (teaHomework.getPictures() != null) {
										// Keys from an earlier try are dropped so a repeated send
										// does not list them twice.
										teaHomework.getPictures().removeAll(uploadedPicKeys);
									}
									uploadedPicKeys.clear();
									  /*设置图片内容*/
									if (teaHomework.getPictureURLs() != null) {
										int picUrls = teaHomework.getPictureURLs().size();
										// Counts local pictures; a path needs four characters for
										// the test.
										for (int j = 0; j < picUrls; j++) {
											if (!"http".equals(teaHomework.getPictureURLs().get(j).substring(0, 4))) {//本地文件
												picAmount++;
											}
										}
									}
									/*设置录音的内容*/
									if (StringUtils.isNotBlank(teaHomework.getVoiceURL())) {
										if (!"http".equals(teaHomework.getVoiceURL().substring(0, 4))) {//本地文件
											voiceAmount++;
										}
									}
									  /*处理图片数组内容*/
									if (picAmount > 0) {
										for (int j = 0; j < teaHomework.getPictureURLs().size(); j++) {
											String imgUrl = teaHomework.getPictureURLs().get(j);
											if (StringUtils.isNotBlank(imgUrl)) {
												if (!"http".equals(imgUrl.substring(0, 4))) {//本地文件
													if (teaHomework.getPictureURLs() == null) {//如果图片内容为空
														teaHomework.setPictures(picturesURL);
													}
													downImage(imgUrl);
												}
											}
										}
									} else if (voiceAmount > 0) {
										uploadVoice();
									} else {
										sendHomework();
									}
									di.dismiss();
								}
							});
							builder.setNegativeButton("取消", null);
							VdsAgent.showDialog(builder.create());
						} else {
							Utils.toast(NewHWEditMuchStudentAct1.this, "请编辑点评内容！");
						}
					} else {
						Utils.toast(NewHWEditMuchStudentAct1.this, "请编辑点评内容！");
					}
					break;
				case R.id.record_img_start_gzbj:
					// When the external app is installed, confirming opens it for result 1122 with
					// the MD5 of the user id; otherwise the user is offered its download page.
					if (StringUtils.isAvilible(NewHWEditMuchStudentAct1.this, "com.zonyek.zither")) {
						AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
						selectBuilder.setTitle("录音提示");
						selectBuilder.setMessage("在艺点点APP中打开\"古筝笔记\"？\n");
						selectBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								ComponentName com1 = new ComponentName("com.zonyek.zither", "com.zonyek.zither.main.AcMain");
								Intent intent = new Intent();
								intent.putExtra("userId", StringUtils.getMD5(userUuid));
								intent.putExtra("identity", "zxzmteacher");
								intent.setComponent(com1);
								startActivityForResult(intent, 1122);
							}

						});
						selectBuilder.setNegativeButton("取消", null);
						VdsAgent.showDialog(selectBuilder.create());
					} else {
						AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
						selectBuilder.setTitle("安装提示");
						selectBuilder.setMessage("还未安装古筝笔记APP，是否跳转下载安装？");
						selectBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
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
						VdsAgent.showDialog(selectBuilder.create());
						showToast(NewHWEditMuchStudentAct1.this, "还未安装古筝笔记APP");
					}
					break;
				case R.id.record_img_start_ydd:
					// The tapped option slides 180 px over 1.5 s while the other fades out in 1 s;
					// the option can't be tapped during the slide, and at the end the recorder
					// view appears.
					AlphaAnimation aAnima = new AlphaAnimation(1, 0);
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
				case R.id.iv_play:
					// A local video plays first; the server video only when there is no local one.
					if (!TextUtils.isEmpty(mRecordPath)) {//本地优先
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, VideoPlayerActivity1.class);
						intent.putExtra("recordPath", mRecordPath);
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mNetRecordPath) && TextUtils.isEmpty(mRecordPath)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mNetRecordPath);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					}
					break;
				case R.id.iv_deleteRecord:
					deleteRecord();
					break;
				case R.id.iv_share_img:
					// The share tip is hidden now and, through the saved flag, on later visits.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isShowShareImg", true);
					editor.commit();
					rl_share_pro.setVisibility(View.GONE);
					break;
				case R.id.iv_close:
					// While recording, closing asks to discard the take; otherwise the recorder
					// just hides.
					if(ident_video==1){
						if (isRecording) {
							giveUpVideos();
						} else {
							mLl_record.setVisibility(View.GONE);
						}
					}else if(ident_video==2){
						if (isRecording2) {
							giveUpVideos();
						} else {
							mLl_record.setVisibility(View.GONE);
						}
					}

					break;
				case R.id.shoot_button://开始/拍摄
					// Starts recording for the active set only if it is neither recording nor
					// finished; the close icon hides 5 s later.
					if(ident_video==1){
						if (!recordFinish && !isRecording) {//未完成录制视频
							// 视频录制前准备
							startRecordPrepare(homework.getScheduleId(), mVideoLength);
							mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
							mVideosHandle.sendMessageDelayed(new Message(), 5000);
							isRecording = true;
						}
					}else if(ident_video==2){
						if (!recordFinish2 && !isRecording2) {//未完成录制视频
							// 视频录制前准备
							startRecordPrepare(homework.getScheduleId(), mVideoLength);
							mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
							mVideosHandle.sendMessageDelayed(new Message(), 5000);
							isRecording2 = true;
						}
					}

					break;
				case R.id.parent_back_voice_img:
					// This toggle only changes the icon and text of the parent voice row.
					if (playBackVoice) {
						parent_back_voice_img.setImageResource(R.drawable.voice_pause_img);  //图标变为暂停状态
						parent_back_voice_stateTv.setText("正在播放录音");
						playBackVoice = false;
					} else if (!playBackVoice) {//停止播放
						parent_back_voice_img.setImageResource(R.drawable.voice_play_img);  //图标变为播放状态
						parent_back_voice_stateTv.setText("已停止播放录音");
						stopPlayRecord();
						playBackVoice = true;
					}

					break;
				case R.id.rl_Video://家长的反馈
					Log.d("NewHomeworkListener","家长的反馈字段"+mTeacherRecordPath);
					if (mTeacherRecordPath != null) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath);
						intent.putExtra("video_ident", "video_parent");
						startActivity(intent);
					}
					break;
				case R.id.teacher_back_picIv://点击添加批改图片
					// Set 2 accepts up to 9 pictures.
					if(selectedPicture2.size()<9){
						ident_pic=2;
						ident_voice=2;
						ident_video=2;
						ident_homework=2;
						displayPOP();
					}else{
						Utils.toast(NewHWEditMuchStudentAct1.this, "一次最多只能上传9张图片!长按图片删除后再添加");
					}
					break;
				case R.id.teacher_back_videoIv:
					// Selects set 2 and opens the video popup.
					ident_video=2;
					ident_pic=2;
					ident_voice=2;
					ident_homework=2;
					displayVideoPOP();
					break;
				case R.id.teacher_back_recIv:
					// Same as open_startRecord_image but for set 2.
					ident_voice=2;
					ident_video=2;
					ident_pic=2;
					ident_homework=2;
					record_time_text_popup.setVisibility(View.GONE);
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.RECORD_AUDIO)) {
						recordFilePath2 = teaHomework2.getVoiceURL();
						// A different fixed name gates the option row for set 2.
						if(courseInfo.getCourseName().equals("421321323古筝ABCD")){
							if(StringUtils.isNotBlank(recordFilePath2)){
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
							if(StringUtils.isNotBlank(recordFilePath2)){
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
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
					}
					break;
				case R.id.teacher_sendBt:
					// Set 2 send: selects set 2, resets its counters and follows the same chain as
					// set 1.
					ident_pic=2;
					ident_video=2;
					ident_voice=2;
					ident_homework=2;
					picAmount2 = 0;
					picCount2 = 0;
					voiceAmount2 = 0;
					voiceCount2 = 0;
					if(teaHomework2!=null){
						int picSize = teaHomework2.getPictureURLs().size();
						int videoSize = teaHomework2.getVideos().size();
						final String voiceUrl = teaHomework2.getVoiceURL();
						int g1 = (int)work_ratingbar_1.getRating();
						int g2 = (int)work_ratingbar_2.getRating();
						int g3 = (int)work_ratingbar_3.getRating();
						int g4 = (int)work_ratingbar_4.getRating();
						int sun = g1+g2+g3+g4;
						String note = teacher_backEt.getText().toString().trim();
						if (StringUtils.isNotBlank(note) || StringUtils.isNotBlank(voiceUrl) || StringUtils.isNotBlank(mRecordPath2)||StringUtils.isNotBlank(mNetRecordPath2)||picSize > 0 || videoSize > 0 || sun > 0) {
							if(StringUtils.isNotBlank(note)){
								teaHomework2.setNote(note);
							}
							AlertDialog.Builder builder=new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
							builder.setTitle("提示");
							builder.setMessage("回复内容编辑完成，确认发送？");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(final DialogInterface di, int which) {
									VdsAgent.onClick(this, di, which);
									// As in set 1, dialog is the progress dialog field because the
									// parameter is named di.
									VdsAgent.showDialog(dialog);
									Log.d("NewHomeworkListener","发送...."+mRecordPath2);
									//上传视频到百度云
									if(!TextUtils.isEmpty(mRecordPath2)){
										List<String> videos =new ArrayList<>();
										String objectKey="2-"+homework.getScheduleId()+"-"+System.currentTimeMillis()+".mp4";
										videos.add(objectKey);
										Log.d("NewHomeworkListener", "发送" + objectKey);
										Utils.putObjectToBaiDu(mRecordPath2, objectKey);
										teaHomework2.setVideos(videos);
									}
									//删除图片
									if(delKeys2.size()>0){
										for(int i=0;i<delKeys2.size();i++){
											Map<String,Object> map = new HashMap<String, Object>();
											map.put("clientType", "2");
											map.put("userUuid", userUuid);
											map.put("file_key", delKeys2.get(i));
											initDelURLTask();
											asynTask.execute(map);
										}
									}
									// Drops set 2 keys uploaded in an earlier try.
									if(teaHomework2.getPictures()!=null){
										teaHomework2.getPictures().removeAll(uploadedPicKeys2);
									}
									uploadedPicKeys2.clear();
									  /*设置图片内容*/
									if(teaHomework2.getPictureURLs()!=null){
										int picUrls = teaHomework2.getPictureURLs().size();
										for(int j=0 ;j<picUrls;j++){
											if(!"http".equals(teaHomework2.getPictureURLs().get(j).substring(0, 4))){//本地文件
												picAmount2++;
											}
										}
									}
									/*设置录音的内容*/
									if(StringUtils.isNotBlank(voiceUrl))
										if(!"http".equals(voiceUrl.substring(0, 4))){//本地文件
											// voiceUrl was read when the button was tapped, before
											// the confirmation.
											voiceAmount2++;
										}
									  /*处理图片数组内容*/
									if(picAmount2>0){
										// Starts one upload for each local set 2 picture.
										for(int j=0 ; j<teaHomework2.getPictureURLs().size();j++){
											String imgUrl = teaHomework2.getPictureURLs().get(j);
											if(StringUtils.isNotBlank(imgUrl)){
												if(!"http".equals(imgUrl.substring(0, 4))){//本地文件
													if(teaHomework2.getPictureURLs() == null){//如果图片内容为空
														teaHomework2.setPictures(picturesURL2);
													}
													downImage(imgUrl);
												}
											}
										}
									}else if(voiceAmount2>0){
										uploadVoice();
									}else{
										sendHomework();
									}
									di.dismiss();
								}
							});
							builder.setNegativeButton("取消", null);
							VdsAgent.showDialog(builder.create());
						}else{
							Utils.toast(NewHWEditMuchStudentAct1.this, "请编辑回复内容！");
						}
					}else{
						Utils.toast(NewHWEditMuchStudentAct1.this, "请编辑回复内容！");
					}
					break;
				default:
					break;
			}

		}

	}
}
