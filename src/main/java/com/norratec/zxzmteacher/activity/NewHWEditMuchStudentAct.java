/*
 * Lets a teacher write a homework comment (text, pictures, voice) for one student, and read and
 * answer that student's parent feedback. findViews reads the course and subHomeworkInfo extras and
 * fills the parent feedback area. It then shows either the saved homework or a draft restored from
 * the per-student backSP file, and the click listener and activity results edit attachment from
 * there. On send, local pictures are uploaded one by one through an upload token and Qiniu's
 * UploadManager, then the local voice, and sendHomework runs once picCount and voiceCount reach
 * their totals. Every network step builds a new NetAsynTask in the shared asynTask field, so each
 * task must be executed right after it is built.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkMessageParent;
import com.norratec.zxzmteacher.entity.HomeworkMessageSection;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 作业批改(老师与多个家长互动)
 */
public class NewHWEditMuchStudentAct extends BaseActivity {

	/**
	 * Draft keys BACKET, BACKPICS and BACKVOICE live in backSP, whose file name joins the student
	 * uuid and the course begin time, so each student and lesson keeps its own draft until a
	 * successful send clears the file.
	 */
	private static final String BACKET = "backEt";// 记录回访作业批改的文本信息
	private static final int REQUEST_PICK = 101;// 选择图片的请求码
	private static final int REQUEST_CLASS = 111;
	private static final int CAMERA_READ_REQUEST = 2;// 摄像头权限
	private static final String BACKPICS = "backPics";// 记录回访作业批改的图片地址
	private static final String BACKVOICE = "backVoice";// 记录回访作业批改的语音地址
	/**
	 * Extra keys for HomeworkSelectPictureActivity: INTENT_CAMARE is sent, with its own name as
	 * value, only from the camera button, while INTENT_LAST_SELECTED_PICTURE carries the current
	 * selection so the picker starts from it.
	 */
	public static final String INTENT_CAMARE = "intent_camare";
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	private TextView titleText, course_name, class_time, class_address,
			student_name, voice_play_stateTv, much_parent_nameTV, much_parent_palyTimeTv, much_parent_feedbackTimeTv,
			much_parent_backContentTv;
	private Button backButton, send_workBt, pic_camera_popup, pic_photo_popup,
			pic_cancel_popup, record_cancel_popup, record_finish_popup, feedback_msg_sendBT;
	private EditText main_point_tv_content, feedback_msg_sendET;
	private ScrollView work_scroll;
	private ImageView open_startPic_image, open_startRecord_image, record_img_start, record_img_stop,
			record_img_play, voice_play_imgIv, record_img_start_ydd, 
			work_attendance_stateIv, much_parent_playIV, feedback_msg_replyIV;
	private RoundImageView much_parent_headIV;
	private MyGridView main_point_gv_pic, much_parent_backPicGV;
	private MyListView much_parent_list;
	private LinearLayout recording_re_linear, voice_del_linear, parent_back_empty_linear;
	private RelativeLayout picPopAllRL, record_ll_popup, record_relative_img_popup,
			voice_play_relative, record_select_relative, much_parent_relative, much_parent_msgContent_relative,
			feedback_msg_relative;
	private LinearLayout picPopLL, record_img_start_gzbj;
	private ProgressDialog dialog;
	private RelativeLayout record_all_popup;
	private TextView record_text_popup;
	private View record_popup_select_view;
	private View pointView;
	private MainPointAdapter adapter;
	private String userUuid = "", cover = "";
	private Course course = null;
	private SubHomeworkInfo subHomeworkInfo = null;
	private PopupWindow recordPop = null, picPop = null;
	private InputMethodManager imm;
	/** 判断SD卡是否存在 */
	private boolean sdCardExit = false;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/** 录音文件路径 */
	private String recordFilePath = null, recordFileName = null,
			RECORD_TYPE = ".m4a";
	/** 是否播放或暂停 */
	private boolean isPlay = false;
	/**
	 * Elapsed recording time shown in the record popup; startRecording sets both to zero before
	 * recordRunnable is first posted.
	 */
	private int currentSec = 0, currentMin = 0;
	private Handler recordHandler = new Handler();

	/**
	 * Ticks once per second while recording and reschedules itself until removeCallbacks is called
	 * by the stop, cancel or re-record actions or by a failed startRecord. Seconds are padded to
	 * two digits and the minute always gets a leading zero: after 9 ticks the text is "00:09",
	 * after 59 it is "00:59", and the 60th tick rolls over to "01:00".
	 */
	private Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			currentSec++;
			if (currentSec < 10) {
				record_text_popup.setText("0" + currentMin + ":0" + currentSec);
			} else if (currentSec >= 10 && currentSec < 60) {
				record_text_popup.setText("0" + currentMin + ":" + currentSec);
			} else if (currentSec == 60) {
				currentMin++;
				currentSec = 0;
				record_text_popup.setText("0" + currentMin + ":0" + currentSec);
			}
			recordHandler.postDelayed(this, 1000);
		}
	};
	/** 上传的作业图片地址list */
	private List<String> selectedPicture = new ArrayList<>();
	/**
	 * Empty list handed to attachment by an upload callback when the attachment has no picture-key
	 * list yet.
	 */
	private List<String> pictures = new ArrayList<>();
	/**
	 * The comment being edited; findViews replaces this with the attachment from subHomeworkInfo,
	 * and sendHomework copies its fields into the request.
	 */
	private HomeworkAttachment attachment = new HomeworkAttachment();
	/**
	 * Above zero when the student already has a saved homework: findViews then shows the server
	 * content instead of the local draft, and the value is sent as homework_id.
	 */
	private int homeworkId = 0;
	/**
	 * Storage keys of server pictures removed by long press; the delete requests go out only when
	 * a send is confirmed, one request per key.
	 */
	private List<String> delKeys = new ArrayList<>();
	private List<String> picturesURL = new ArrayList<>();
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();// 回访批改信息实体
	/**
	 * Upload counters, reset on each send. Example: two local pictures and one local voice give
	 * picAmount 2 and voiceAmount 1. When the second picture upload finishes, picCount equals 2
	 * and uploadVoice starts. When the voice finishes, voiceCount equals 1 and sendHomework runs.
	 */
	private int picAmount;// 上传图片总数
	private int picCount;// 上传图片序号
	private int voiceAmount;// 上传语音总数
	private int voiceCount;// 上传语音序号
	/**
	 * Fresh attachment used by deleteBaiduYunRecord: its video list is emptied and it replaces
	 * attachment, so the send that follows carries this object rather than the edited one.
	 */
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	/**
	 * The parent's feedback from subHomeworkInfo; it fills the parent card and supplies the video
	 * opened by rl_Video.
	 */
	private HomeworkAttachment parentFeedBackInfo = new HomeworkAttachment();// 家长作业批改信息
	private SharedPreferences sp;
	/**
	 * Path of the local screen recording. When it is not empty, iv_record and iv_close ask to
	 * re-record and iv_play opens the local player. reRecord and deleteRecord delete its file and
	 * blank it.
	 */
	private String mRecordPath;// 保存的录音文件
	private String mTeacherRecordPath;
	private int mVideoLength;
	/**
	 * Server address of the teacher's recording. When it is not empty, iv_record asks to delete it
	 * through deleteBaiduYunRecord and iv_play opens PlayTeacherRecordActivity with it.
	 */
	private String mNetRecordPath;// 网络地址
	private ImageView mIv_record;
	private FrameLayout mLl_record;
	private boolean isInitCamera;// 是否开启了相机
	/**
	 * Set before the send made by deleteBaiduYunRecord so the success branch of downHomeworkTask
	 * neither toasts nor closes the screen.
	 */
	private boolean isBaiduDelete;
	private ImageView mIv_close;
	private ImageView mIv_finish;
	private Button mShoot_button;
	private RelativeLayout mRl_recordPlay;
	private ImageView mIv_play;
	private ImageView mIv_preview;
	private ImageView mIv_previewVideo;
	private ImageView mIv_deleteRecord;
	private RelativeLayout mRl_video;
	/**
	 * Drives shoot_button: the first tap sets it true and the second sets it false. iv_close and
	 * iv_finish do nothing while it is true.
	 */
	private boolean isRecording;// 是否正在录制
	/**
	 * Prefix of the sp key for the local recording path; findViews appends the schedule id, so
	 * schedule 42 gives "localRecordPath_Teacher:42".
	 */
	private String LOCALRECORD = "localRecordPath_Teacher:";
	/**
	 * Once true, shoot_button taps are ignored until reRecord, deleteRecord or
	 * deleteBaiduYunRecord clears it.
	 */
	private boolean recordFinish;// 录制结束
	/**
	 * Decides which way the next iv_record tap toggles the recording panel when no recording
	 * exists; deleteRecord sets it back to true so the next tap shows the panel.
	 */
	private boolean isShowRecord = true;// 是否显示录屏界面
	private SharedPreferences backSP;
	/**
	 * True when the next tap on much_parent_playIV starts the parent's voice, false when that tap
	 * stops it; the completion listener sets it back to true.
	 */
	private boolean isBackVoice = false;
	/**
	 * Duration text of the parent's voice from getBackVoiceTime. It is restored when playback
	 * stops, and backRecordRunnable stops ticking once its own text matches it.
	 */
	private String tempVoiceTime = "";
	private String parentVo = "";
	private ParentFeedbackAdapter parentFeedbackAdapter;
	private ParentbackMessageAdapter parentbackMessageAdapter;
	private int backCurrentSec = 0, backCurrentMin = 0;
	private Handler backRecordHandler = new Handler();
	private MediaPlayer backPlayer;
	/**
	 * Last time text written by backRecordRunnable; the play tap resets it to empty before each
	 * start.
	 */
	String playTime = "";

	/**
	 * Counts up the parent's voice playback once a second. Each run first compares playTime with
	 * tempVoiceTime and, on a match, removes itself instead of ticking. Example: with a duration
	 * of "00:03" the runs write "00:01", "00:02" and "00:03", and the next run stops the loop.
	 */
	private Runnable backRecordRunnable = new Runnable() {

		@Override
		public void run() {
			if (!tempVoiceTime.equals(playTime)) {
				backCurrentSec++;
				if (backCurrentSec < 10) {
					playTime = "0" + backCurrentMin + ":0" + backCurrentSec;
					much_parent_palyTimeTv.setText("0" + backCurrentMin + ":0"
							+ backCurrentSec);
				} else if (backCurrentSec >= 10 && backCurrentSec < 60) {
					playTime = "0" + backCurrentMin + ":" + backCurrentSec;
					much_parent_palyTimeTv.setText("0" + backCurrentMin + ":"
							+ backCurrentSec);
				} else if (backCurrentSec == 60) {
					backCurrentMin++;
					backCurrentSec = 0;
					playTime = "0" + backCurrentMin + ":0" + backCurrentSec;
					much_parent_palyTimeTv.setText("0" + backCurrentMin + ":0"
							+ backCurrentSec);
				}
				backRecordHandler.postDelayed(this, 1000);
			}else{
				backRecordHandler.removeCallbacks(backRecordRunnable);
			}
		}
	};

	/**
	 * Daemon timer. When timerTask is scheduled on it, each run posts message 0 so that
	 * timerHandler advances the parent playback count on the thread that owns the handler.
	 */
	private Timer timer = new Timer(true);

	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			timerHandler.sendEmptyMessage(0);
		}
	};

	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Advances the same backCurrentSec and backCurrentMin as backRecordRunnable, with the
			// same rollover at 60, but without updating playTime or stopping at the duration.
			backCurrentSec++;
			if (backCurrentSec < 10) {
				much_parent_palyTimeTv.setText("0" + backCurrentMin + ":0"
						+ backCurrentSec);
			} else if (backCurrentSec >= 10 && backCurrentSec < 60) {
				much_parent_palyTimeTv.setText("0" + backCurrentMin + ":"
						+ backCurrentSec);
			} else if (backCurrentSec == 60) {
				backCurrentMin++;
				backCurrentSec = 0;
				much_parent_palyTimeTv.setText("0" + backCurrentMin + ":0"
						+ backCurrentSec);
			}
		}
	};

	// 图片显示配置
	private DisplayImageOptions options;

	/**
	 * Saves the trimmed note text under BACKET after every change, so the draft survives leaving
	 * the screen. findViews adds this watcher only after the restored text is set, so restoring
	 * does not write the draft back.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = main_point_tv_content.getText().toString().trim();
			SharedPreferences.Editor editor = backSP.edit();
			if (content != null) {
				editor.putString(BACKET, content);
				editor.commit();
			}
		}
	};
	
	/**
	 * Holds the most recently built NetAsynTask. Every init and upload method overwrites it, so a
	 * task must be executed before the next one is built.
	 */
	private NetAsynTask asynTask;
	/**
	 * Text of the reply being sent; initSetMsg copies it into a final local before the request
	 * goes out.
	 */
	private String parentMsg = "";
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Posted after the server accepts a reply. The text carried by the message is appended
			// locally to the first message group as userType 2 (teacher), the input is cleared and
			// "is_parentbackmsg" is set.
			HomeworkMessageSection hms = new HomeworkMessageSection();
			hms.setUserType(2);
			hms.setMessage(""+msg.obj);
			hms.setTime(System.currentTimeMillis());
			// Only the first message group is shown, so when there is none, one is created to hold
			// the reply. findViews binds the list to that same sections list, so adding to it and
			// notifying is enough.
			if (subHomeworkInfo.getMessages()==null || subHomeworkInfo.getMessages().size()==0) {
				HomeworkMessageParent hmp = new HomeworkMessageParent();
				subHomeworkInfo.setMessages(new ArrayList<HomeworkMessageParent>());
				subHomeworkInfo.getMessages().add(hmp);
			}
			subHomeworkInfo.getMessages().get(0).getSections().add(hms);
			// 第一条留言：列表此前没有适配器
			if (parentbackMessageAdapter == null) {
				parentbackMessageAdapter = new ParentbackMessageAdapter(NewHWEditMuchStudentAct.this,
						subHomeworkInfo.getMessages().get(0).getSections());
				much_parent_list.setAdapter(parentbackMessageAdapter);
				much_parent_list.setVisibility(View.VISIBLE);
			}
			parentbackMessageAdapter.notifyDataSetChanged();
			feedback_msg_sendET.setText("");
			SharedPrefsUtil.putValue(NewHWEditMuchStudentAct.this, "is_parentbackmsg", true);
		}
	}; 

	// 七牛语音删除成功后清除语音信息
	private Handler delHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from initDelVoiceTask after the server confirms the voice delete.
			// All voice fields are blanked and the bar is hidden. A new local recording that
			// replaces the server copy is kept as it is.
			switch (msg.what) {
			case 1:
				String currentVoice = attachment.getVoiceURL();
				if (StringUtils.isNotBlank(currentVoice) && !"http".equals(currentVoice.substring(0, 4))) {
					break;
				}
				recordFilePath = "";
				attachment.setVoiceURL(recordFilePath);
				attachment.setVoice(recordFilePath);
				voice_play_relative.setVisibility(View.GONE);
				showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.delete_record));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. Image options come before the adapters that use them, and getFile makes
		// the sound folder before any recording writes into it. findViews must run before
		// setListener because the listeners are attached to the views and popups it creates.
		super.onCreate(savedInstanceState);
		// 设置图片显示属性
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		pointView = View.inflate(this, R.layout.new_hw_edit_much_stu, null);
		setContentView(pointView);
		// 窗口大小重置
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Checked by startRecording, which refuses to record when external storage is not mounted.
		sdCardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getFile();
		initDialog();
		findViews();
		setListener();

	}
	//创建本地录音文件夹
	private void getFile() {
		// mkdirs also creates missing parent folders; its result is not checked.
		File f = new File(YzConstant.USER_SOUND_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Built once. It is shown when a send is confirmed and dismissed by disDialog on upload
	 * failures and when the send request answers.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.nuderwaySend_comment));
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void disDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private String getBackVoiceTime(int time) {
		String s;
		// time is in milliseconds, and only its minute-within-hour and second fields are kept.
		// For example, 95,000 gives "01:35" and 3,725,000 gives "02:05". Zero or a negative value
		// gives "00:00".
		if (time > 0) {
			String minute = "";
			String second = "";
			int min = (time / 60000) % 60;
			int sec = (time / 1000) % 60;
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

			s = minute + ":" + second;
		} else {
			s = "00:00";
		}
		return s;
	}

	/**
	 * 初始化所有的控件
	 * 
	 * @Methodname: findViews
	 * @Return void
	 */
	private void findViews() {
		// Reads the extras: "course" is a status text, "courseInfo" the Course and
		// "subHomeworkInfo" the student's homework. Both objects are used without null checks, so
		// the caller must supply them.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		cover = bundle.getString("course", "");
		course = (Course) bundle.getSerializable("courseInfo");
		mVideoLength = sp.getInt(YzConstant.VIDEOLENGTH, 0);
		LOCALRECORD = LOCALRECORD+course.getScheduleId();
		subHomeworkInfo = (SubHomeworkInfo) bundle.getSerializable("subHomeworkInfo");
		attachment = subHomeworkInfo.getAttachment();
		// Draft file name; for example, student uuid "s1" and begin time 1000 give "s1_1000".
		backSP = getSharedPreferences(subHomeworkInfo.getStudentUuid()+"_"+course.getTimeBegin(), MODE_PRIVATE);
				
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		send_workBt = (Button) findViewById(R.id.send_workBt);
		work_scroll = (ScrollView) findViewById(R.id.work_scroll);
		course_name = (TextView) findViewById(R.id.course_name);
		class_time = (TextView) findViewById(R.id.class_time);
		class_address = (TextView) findViewById(R.id.class_address);
		student_name = (TextView) findViewById(R.id.student_name);
		main_point_tv_content = (EditText) findViewById(R.id.main_point_tv_content);
		main_point_gv_pic = (MyGridView) findViewById(R.id.main_point_gv_pic);
		// 播放语音layout
		voice_play_relative = (RelativeLayout) findViewById(R.id.voice_play_relative);
		voice_play_imgIv = (ImageView) findViewById(R.id.voice_play_imgIv);
		voice_play_stateTv = (TextView) findViewById(R.id.voice_play_stateTv);
		voice_del_linear = (LinearLayout) findViewById(R.id.voice_del_linear);
		open_startPic_image = (ImageView) findViewById(R.id.open_startPic_image);
		open_startRecord_image = (ImageView) findViewById(R.id.open_startRecord_image);
		
		much_parent_relative = (RelativeLayout) findViewById(R.id.much_parent_relative);
		much_parent_list = (MyListView) findViewById(R.id.much_parent_list);
		much_parent_msgContent_relative = (RelativeLayout) findViewById(R.id.much_parent_msgContent_relative);
		much_parent_headIV = (RoundImageView) findViewById(R.id.much_parent_headIV);
		much_parent_nameTV = (TextView) findViewById(R.id.much_parent_nameTV);
		much_parent_playIV = (ImageView) findViewById(R.id.much_parent_playIV);
		much_parent_palyTimeTv = (TextView) findViewById(R.id.much_parent_palyTimeTv);
		much_parent_feedbackTimeTv = (TextView) findViewById(R.id.much_parent_feedbackTimeTv);
		much_parent_backContentTv = (TextView) findViewById(R.id.much_parent_backContentTv);
		much_parent_backPicGV = (MyGridView) findViewById(R.id.much_parent_backPicGV);
		feedback_msg_relative = (RelativeLayout) findViewById(R.id.feedback_msg_relative);
		feedback_msg_sendET = (EditText) findViewById(R.id.feedback_msg_sendET);
		feedback_msg_sendBT = (Button) findViewById(R.id.feedback_msg_sendBT);
		parent_back_empty_linear = (LinearLayout) findViewById(R.id.parent_back_empty_linear);
		feedback_msg_replyIV = (ImageView) findViewById(R.id.feedback_msg_replyIV);
		
		work_attendance_stateIv = (ImageView) findViewById(R.id.work_attendance_stateIv);
		mIv_record = (ImageView) findViewById(R.id.iv_record);
		mLl_record = (FrameLayout) findViewById(R.id.ll_record);
		mIv_close = (ImageView) findViewById(R.id.iv_close);
		mIv_finish = (ImageView) findViewById(R.id.iv_finish);
		mShoot_button = (Button) findViewById(R.id.shoot_button);
		mRl_recordPlay = (RelativeLayout) findViewById(R.id.rl_recordPlay);
		mIv_play = (ImageView) findViewById(R.id.iv_play);
		mIv_preview = (ImageView) findViewById(R.id.iv_preview);
		mIv_deleteRecord = (ImageView) findViewById(R.id.iv_deleteRecord);
		mRl_video = (RelativeLayout) findViewById(R.id.rl_Video);
		mIv_previewVideo = (ImageView) findViewById(R.id.iv_previewVideo);
		
		titleText.setText(R.string.main_text5);
		backButton.setVisibility(View.VISIBLE);
		main_point_gv_pic.setVisibility(View.VISIBLE);
		
		//家长反馈信息初始化界面
		String parentUrl = subHomeworkInfo.getParentPhotoURL();
		// Picasso shows head_failed while loading and when loading fails.
		if (StringUtils.isNotBlank(parentUrl)) {
			Picasso.with(this).load(parentUrl).placeholder(R.drawable.head_failed)
					.error(R.drawable.head_failed).into(much_parent_headIV);
		}
		String parentName = subHomeworkInfo.getParentName();
		// Falls back to the student's name when the parent name is blank.
		if (StringUtils.isNotBlank(parentName)) {
			much_parent_nameTV.setText(parentName + "");
		}else{
			much_parent_nameTV.setText(subHomeworkInfo.getStudentName()+"");
		}
		
		// picURLs.size() is called without a null check, so the feedback must carry a picture
		// list, even an empty one.
		parentFeedBackInfo = subHomeworkInfo.getFeedback();
		parentVo = parentFeedBackInfo.getVoiceURL();
		String parentCon = parentFeedBackInfo.getNote();
		List<String> picURLs = parentFeedBackInfo.getPictureURLs();
		List<String> videos = parentFeedBackInfo.getVideos();
		
		// The video card and panels follow whether the parent sent a video; the block below then
		// decides the panels again from all four parts of the feedback.
		if (videos!=null && videos.size()>0) {
			mRl_video.setVisibility(View.VISIBLE);
			parent_back_empty_linear.setVisibility(View.GONE);
			much_parent_msgContent_relative.setVisibility(View.VISIBLE);
		}else{
			mRl_video.setVisibility(View.GONE);
			parent_back_empty_linear.setVisibility(View.VISIBLE);
			much_parent_msgContent_relative.setVisibility(View.GONE);
		}
		
		// The feedback panel shows when any of video, voice, text or pictures is present;
		// otherwise the empty placeholder shows.
		if ((videos!=null && videos.size()>0) || StringUtils.isNotBlank(parentVo) || 
				StringUtils.isNotBlank(parentCon) || picURLs.size()>0) {
			parent_back_empty_linear.setVisibility(View.GONE);
			much_parent_msgContent_relative.setVisibility(View.VISIBLE);
		}else{
			parent_back_empty_linear.setVisibility(View.VISIBLE);
			much_parent_msgContent_relative.setVisibility(View.GONE);
		}
		
		int status = subHomeworkInfo.getScheduleStatus();
		// Status 0, 2 and 4 each pick an attendance icon; any other value leaves the icon as the
		// layout sets it.
		if (status==0) {
			work_attendance_stateIv.setImageResource(R.drawable.check_no_attendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}else if (status==2) {
			work_attendance_stateIv.setImageResource(R.drawable.work_attendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}else if (status==4) {
			work_attendance_stateIv.setImageResource(R.drawable.check_absenteeism_img);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}
		
		if (StringUtils.isNotBlank(parentVo)) {
			// The parent's voice is prepared synchronously here only to read its duration for the
			// label. An exception is only printed, so the label may stay unset while the play
			// button is still shown.
			isBackVoice = true;
			backPlayer = new MediaPlayer();
			try {
				backPlayer.reset();
				backPlayer.setDataSource(parentVo);
				backPlayer.prepare();
				tempVoiceTime = getBackVoiceTime(backPlayer.getDuration());
				much_parent_palyTimeTv.setText(tempVoiceTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			much_parent_playIV.setVisibility(View.VISIBLE);
			much_parent_palyTimeTv.setVisibility(View.VISIBLE);
		}else{
			much_parent_playIV.setVisibility(View.GONE);
			much_parent_palyTimeTv.setVisibility(View.GONE);
		}
		
		if (StringUtils.isNotBlank(parentCon)) {
			much_parent_backContentTv.setText(parentCon + "");
			much_parent_backContentTv.setVisibility(View.VISIBLE);
		}else{
			much_parent_backContentTv.setVisibility(View.GONE);
		}
		
		if (picURLs.size()>0) {
			// Parent pictures are shown through ParentFeedbackAdapter, which holds the list from
			// the feedback.
			parentFeedbackAdapter = new ParentFeedbackAdapter(this, picURLs);
			much_parent_backPicGV.setAdapter(parentFeedbackAdapter);
			much_parent_backPicGV.setVisibility(View.VISIBLE);
		}else{
			much_parent_backPicGV.setVisibility(View.GONE);
		}
		
		if (subHomeworkInfo.getMessages()!=null && subHomeworkInfo.getMessages().size()>0) {
			// Only the first message group's sections are listed; the reply handler appends to
			// this same list.
			List<HomeworkMessageSection> msgList = subHomeworkInfo.getMessages().get(0).getSections();
			parentbackMessageAdapter = new ParentbackMessageAdapter(this, msgList);
			much_parent_list.setAdapter(parentbackMessageAdapter);
			much_parent_list.setVisibility(View.VISIBLE);
		}else{
			much_parent_list.setVisibility(View.GONE);
		}

		// MainPointAdapter reads the selectedPicture field on each call, so later code can assign
		// a new list to the field and just notify.
		adapter = new MainPointAdapter(this);
		main_point_gv_pic.setAdapter(adapter);
		homeworkId = subHomeworkInfo.getHomeworkId();
		student_name.setText(subHomeworkInfo.getStudentName() + "");
		course_name.setText(course.getCourseName() + "");
		class_address.setText(course.getOrgName() + "");

		// The string resource is a format with two slots, filled with the begin text (month, day
		// and time) and the end time.
		String textString = this.getResources().getString(R.string.find_today_time);
		String begin = DateUtil.formatTimeToDateString(course.getTimeBegin(), "MM月dd日HH:mm");
		String end = DateUtil.formatTimeToDateString(course.getTimeEnd(), "HH:mm");
		String showText = String.format(textString, begin, end); 
		class_time.setText(showText+"");

		// 点击选择图片时的底部Popup
		picPop = new PopupWindow(this);
		View picPopView = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
		picPopAllRL = (RelativeLayout) picPopView.findViewById(R.id.parent_all_popup);
		picPopLL = (LinearLayout) picPopView.findViewById(R.id.ll_popup);
		pic_camera_popup = (Button) picPopView.findViewById(R.id.camera_popup);
		pic_photo_popup = (Button) picPopView.findViewById(R.id.photo_popup);
		pic_cancel_popup = (Button) picPopView.findViewById(R.id.cancel_popup);

		picPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		picPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		picPop.setBackgroundDrawable(new BitmapDrawable());
		picPop.setFocusable(true);
		picPop.setOutsideTouchable(true);
		picPop.setContentView(picPopView);

		// 点击录音时的底部Popup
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

		recordPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		recordPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		recordPop.setBackgroundDrawable(new BitmapDrawable());
		recordPop.setFocusable(true);
		recordPop.setOutsideTouchable(true);
		recordPop.setContentView(recordPopView);
		
		// The video card is shown here whatever the feedback contained.
		mRl_video.setVisibility(View.VISIBLE);
		
		// Label of the send button: with no note, no voice URL and no pictures it reads as a first
		// send, otherwise as a resend. getPictureURLs must not be null here.
		if (!StringUtils.isNotBlank(attachment.getNote()) && !StringUtils.isNotBlank(attachment.getVoiceURL()) && attachment.getPictureURLs().size()<=0) {
			send_workBt.setText(R.string.commentXML_text2);
		}else{
			send_workBt.setText(R.string.newlySend_comment);
		}
		
		//该学生未上课
		if ("未上".equals(cover)) {
			send_workBt.setVisibility(View.GONE);
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}else {
			send_workBt.setVisibility(View.VISIBLE);
			// Otherwise a touch on the page hides the keyboard and the reply bar, then returns
			// false so scrolling still works.
			work_scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isOpenimm = imm.isActive();
					if (isOpenimm) {
						imm.hideSoftInputFromWindow(feedback_msg_sendET.getWindowToken(), 0);
					}
					
					if (feedback_msg_relative.getVisibility()==View.VISIBLE) {
						feedback_msg_relative.setVisibility(View.GONE);
					}
					return false;
				}
			});
			
			//进来的时候判断学生编辑过没
			if (homeworkId > 0) {//编辑过
				main_point_tv_content.setText((subHomeworkInfo.getAttachment().getNote() + ""));
				List<String> pictureURLs = attachment.getPictureURLs();
				String voiceURL = attachment.getVoiceURL();
				//显示图片
				showPicture(pictureURLs);
				//显示语音
				startPlayVoice(voiceURL);
			}else{//没编辑
				String con = backSP.getString(BACKET, "");
				main_point_tv_content.setText(con+"");
				attachment.setNote(con);
				String vo = backSP.getString(BACKVOICE, "");
				attachment.setVoiceURL(vo);
				startPlayVoice(vo);
				// The draft pictures come back as a set and are copied into a new list for
				// attachment and the grid.
				Set<String> pic = backSP.getStringSet(BACKPICS, null);
				if (pic!=null) {
					List<String> pictureList = new ArrayList<>();
					Iterator<String> iterator = pic.iterator();
					while (iterator.hasNext()) {
						pictureList.add(iterator.next());
					}
					attachment.setPictureURLs(pictureList);
					showPicture(pictureList);
				}
			}
		}
		
		main_point_tv_content.addTextChangedListener(textWatcher);
	}

	/**
	 * An empty list leaves the grid as it is. Otherwise selectedPicture becomes this very list, so
	 * for saved homework the grid and attachment.getPictureURLs() share one list and a removal
	 * from either shows in both.
	 */
	private void showPicture(List<String> pictureURLs){
		//显示图片
		if (pictureURLs.size() > 0) {
			selectedPicture = pictureURLs;
			main_point_gv_pic.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Plays nothing: it stores the path in recordFilePath, shows the voice bar and sets isPlay so
	 * the next tap on the bar starts playback. A blank path changes nothing.
	 */
	private void startPlayVoice(String voiceURL){
		//显示语音
		if (StringUtils.isNotBlank(voiceURL)) {
			recordFilePath = voiceURL;
			voice_play_relative.setVisibility(View.VISIBLE);
			isPlay = true;
			voice_play_stateTv.setText(R.string.chick_playRecord);
		}
	}

	/**
	 * 设置控件的监听
	 * @Methodname: setListener
	 * @Return void
	 * @Exception 
	 */
	private void setListener() {
		// One listener instance handles every button and dispatches on the view id.
		MuchActivityListener listener = new MuchActivityListener();
		mRl_video.setOnClickListener(listener);
		mIv_deleteRecord.setOnClickListener(listener);
		mIv_play.setOnClickListener(listener);
		mIv_record.setOnClickListener(listener);
		mIv_close.setOnClickListener(listener);
		mIv_finish.setOnClickListener(listener);
		mShoot_button.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		open_startPic_image.setOnClickListener(listener);
		open_startRecord_image.setOnClickListener(listener);
		pic_cancel_popup.setOnClickListener(listener);
		pic_camera_popup.setOnClickListener(listener);
		pic_photo_popup.setOnClickListener(listener);
		record_cancel_popup.setOnClickListener(listener);
		record_finish_popup.setOnClickListener(listener);
		record_img_start.setOnClickListener(listener);
		record_img_play.setOnClickListener(listener);
		record_img_stop.setOnClickListener(listener);
		recording_re_linear.setOnClickListener(listener);
		voice_play_imgIv.setOnClickListener(listener);
		voice_del_linear.setOnClickListener(listener);
		send_workBt.setOnClickListener(listener);
		record_img_start_ydd.setOnClickListener(listener);
		record_img_start_gzbj.setOnClickListener(listener);
		much_parent_relative.setOnClickListener(listener);
		feedback_msg_sendBT.setOnClickListener(listener);
		feedback_msg_replyIV.setOnClickListener(listener);
		much_parent_playIV.setOnClickListener(listener);
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 点击放大图片
			 * @Methodname: onItemClick
			 * @Return void
			 * @Exception 
			 */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String[] PhotoURLs = new String[selectedPicture.size()];
				String[] descs = new String[selectedPicture.size()];
				for (int i = 0; i < selectedPicture.size(); i++) {
					if (selectedPicture.get(i).substring(0, 4).equals("http")) {
						PhotoURLs[i] = selectedPicture.get(i);
					} else {
						PhotoURLs[i] = "file://" + selectedPicture.get(i);
					}
					descs[i] = (i + 1) +" / " + selectedPicture.size();
				}
				//构造一个意图
				Intent intent = new Intent(NewHWEditMuchStudentAct.this, PhotoPagerActivity.class);
				//设置数据
				intent.putExtra("PhotoURLs", PhotoURLs);
				intent.putExtra("descs", descs);
				intent.putExtra("position", position);
				//开启Activity
				startActivity(intent);
			}
		});
		
		much_parent_backPicGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same as the grid above, but over the parent's feedback pictures.
				List<String> urlList = subHomeworkInfo.getFeedback().getPictureURLs();
				String[] PhotoURLs = new String[urlList.size()];
				String[] descs = new String[urlList.size()];
				for (int i = 0; i < urlList.size(); i++) {
					if (urlList.get(i).substring(0, 4).equals("http")) {
						PhotoURLs[i] = urlList.get(i);
					} else {
						PhotoURLs[i] = "file://" + urlList.get(i);
					}
					descs[i] = (i + 1) +" / " + urlList.size();
				}
				//构造一个意图
				Intent intent = new Intent(NewHWEditMuchStudentAct.this, PhotoPagerActivity.class);
				//设置数据
				intent.putExtra("PhotoURLs", PhotoURLs);
				intent.putExtra("descs", descs);
				intent.putExtra("position", position);
				//开启Activity
				startActivity(intent);
			}
		});
		
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			/**
			 * 长按图片进行删除
			 * @Methodname: onItemLongClick
			 * @Return boolean
			 * @Exception 
			 * @param @param parent
			 * @param @param view
			 * @param @param position
			 * @param @param id
			 */
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NewHWEditMuchStudentAct.this);

				AlertDialog dialog = builder
						.setTitle(getResources().getString(R.string.prompt))
						.setMessage(
								getResources().getString(
										R.string.isDelete_photo))
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// A local picture is removed from selectedPicture, and the
										// remaining paths are written to BACKPICS as a new set, an
										// empty one when none remain.
										if (!"http".equals(selectedPicture
												.get(position)
												.substring(0, 4))) {
											selectedPicture.remove(position);
											SharedPreferences.Editor edit = backSP
													.edit();
											Set<String> pictureSet = new TreeSet<String>();
											if (selectedPicture != null && selectedPicture.size() > 0) {
												for (int i = 0; i < selectedPicture.size(); i++) {
													pictureSet.add(selectedPicture.get(i));
												}
												edit.putStringSet(BACKPICS, pictureSet);
											}else{
												edit.putStringSet(BACKPICS, pictureSet);
											}
											edit.commit();
											adapter.notifyDataSetChanged();
										} else if ("http".equals(selectedPicture
												.get(position)
												.substring(0, 4))) {
											// A server picture is removed from attachment at once,
											// and its key, the last path segment of the URL, is
											// queued in delKeys; for example ".../a/k1.jpg" gives
											// "k1.jpg". The server copy is deleted only when a
											// send is confirmed.
											String url = selectedPicture.get(position);
											String[] keyLast = url.split("/");
											String key = keyLast[keyLast.length-1];
											delKeys.add(key);
											attachment.getPictureURLs().remove(url);
											attachment.getPictures().remove(key);
											adapter.notifyDataSetChanged();
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.create();

				dialog.show();
				return true;
			}
		});
	}

	/**
	 * 删除百度云上的录屏文件
	 * @Methodname: deleteBaiduYunRecord
	 * @Return void
	 * @Exception 
	 */
	private void deleteBaiduYunRecord(final String objectKey) {
		// On confirm it calls Utils.deleteBaiduVideos with the key and sends the homework with
		// backUpFeedBackInfo and an empty video list, while isBaiduDelete keeps the screen open.
		// It then resets the recorder panel so a new recording can start.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHWEditMuchStudentAct.this);
		builder.setTitle(getResources().getString(R.string.prompt1));
		builder.setMessage(getResources().getString(R.string.video_prompt));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.deleteBaiduVideos(objectKey);
						backUpFeedBackInfo.setVideos(new ArrayList<String>());
						attachment = backUpFeedBackInfo;
						isBaiduDelete = true;
						sendHomework();
						mLl_record.setVisibility(View.VISIBLE);
						mRl_recordPlay.setVisibility(View.GONE);
						isRecording = false;
						recordFinish = false;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 重新录制
	 * @Methodname: reRecord
	 * @Return void
	 * @Exception 
	 */
	private void reRecord() {
		// On confirm, the stored path under LOCALRECORD is blanked, the local file is deleted,
		// attachment's videos are cleared and the recorder panel is shown again. new File needs
		// mRecordPath to be non-null; the callers only reach here when it is not empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(NewHWEditMuchStudentAct.this);
		builder.setTitle(getResources().getString(R.string.prompt1));
		builder.setMessage(getResources().getString(R.string.video_prompt));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putString(LOCALRECORD, "").commit();
						File file = new File(mRecordPath);
						if (file.exists()) {
							file.delete();
						}
						List<String> videos = attachment.getVideos();
						if (videos != null && videos.size() > 0) {
							videos.clear();
						}
						mRl_recordPlay.setVisibility(View.GONE);
						mLl_record.setVisibility(View.VISIBLE);
						isRecording = false;
						mRecordPath = "";
						recordFinish = false;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除录屏
	 * @Methodname: deleteRecord
	 * @Return void
	 * @Exception 
	 */
	private void deleteRecord() {
		// Like reRecord, but it hides the recorder panel and sets isShowRecord so the next
		// iv_record tap opens it.
		AlertDialog.Builder builder = new AlertDialog.Builder(NewHWEditMuchStudentAct.this);
		builder.setTitle(getResources().getString(R.string.prompt1));
		builder.setMessage(getResources().getString(R.string.video_prompt3));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putString(LOCALRECORD, "").commit();
						File file = new File(mRecordPath);
						if (file.exists()) {
							file.delete();
						}
						List<String> videos = attachment.getVideos();
						if (videos != null && videos.size() > 0) {
							videos.clear();
						}
						mRl_recordPlay.setVisibility(View.GONE);
						mLl_record.setVisibility(View.GONE);
						isRecording = false;
						isShowRecord = true;
						mRecordPath = "";
						recordFinish = false;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first permission of the request is checked; a result other than
		// PERMISSION_GRANTED shows Utils.toast. Every permission request in this class uses
		// CAMERA_READ_REQUEST.
		if (requestCode == CAMERA_READ_REQUEST && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Utils.toast(this);
		}
	}
	
	private void initSetMsg(){
		// The text is captured now so the handler appends what was actually sent.
		final String sent = parentMsg;
		asynTask = new NetAsynTask("set_tea_msg_ident", "https://app-server.example:8902/AppSvr/SetHomeworkMessage/",
				new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				
			}
			
			@Override
			public void afterTask(String result) {
				// A blank result and parse errors show the server error. Code 1 posts message 0 to
				// handler, and any other code is shown in the toast.
				if(StringUtils.isBlank(result)){
					showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.messageServer_error));
				}else{
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						if(code==1){
							handler.obtainMessage(0, sent).sendToTarget();
						}else{
							showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.messageInfo_error)+"("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.messageServer_error));
					}
				}
			}
		});
		
	}
	/**
	 * 上传作业
	 * @Methodname: sendHomework
	 * @Return void
	 * @Exception 
	 */
	private void sendHomework() {
		// Builds the SetStudentHomework request: an empty sections list, grades fixed at 0, multi
		// set to true, the date taken from the lesson end as yyyy-MM-dd, and the attachment fields
		// copied into a HomeworkTeaAttachment. It runs either directly from the send button or
		// when the last upload finishes.
		List<Sections> secList = new ArrayList<Sections>();
		Map<String, Object> reqWork = new HashMap<String, Object>();
		reqWork.put("clientType", "2");
		reqWork.put("userUuid", userUuid);
		reqWork.put("studentUuid", subHomeworkInfo.getStudentUuid()+"");
		reqWork.put("org_id", course.getOrgId() + "");
		reqWork.put("course_id", course.getCourseId() + "");
		reqWork.put("multi", true);
		reqWork.put("scheduleUuid", course.getScheduleUuid());
		reqWork.put("homework_id", homeworkId + "");
		reqWork.put("date",
				DateUtil.formatTimeToDateString(course.getTimeEnd(),"yyyy-MM-dd"));
		reqWork.put("grade_1", 0);
		reqWork.put("grade_2", 0);
		reqWork.put("grade_3", 0);
		reqWork.put("grade_4", 0);
		reqWork.put("sections", secList);
		// 作业上传：请求里的附件是 HomeworkTeaAttachment，从学生的附件抄过去
		HomeworkTeaAttachment teaAttachment = new HomeworkTeaAttachment();
		teaAttachment.setNote(attachment.getNote());
		teaAttachment.setPictureURLs(attachment.getPictureURLs());
		teaAttachment.setPictures(attachment.getPictures());
		teaAttachment.setVideos(attachment.getVideos());
		teaAttachment.setVoice(attachment.getVoice());
		teaAttachment.setVoiceURL(attachment.getVoiceURL());
		reqWork.put("homework_attachment", teaAttachment);
		// downHomeworkTask replaces asynTask, so it must come before execute.
		downHomeworkTask();
		asynTask.execute(reqWork);// 执行
		disDialog();// 取消进度框
			
	}

	/**
	 * 发送作业批改
	 * @Methodname: downHomeworkTask
	 * @Return void
	 * @Exception 
	 */
	private void downHomeworkTask() {
		// On code 1 the parent-message flag is set and the draft file and YzConstant.sendHomeworks
		// are cleared. Unless the send came from deleteBaiduYunRecord, a success toast is shown
		// and the screen closes. The progress dialog is dismissed in every answered case.
		asynTask = new NetAsynTask("send_homework_ident", "https://app-server.example:8902/AppSvr/SetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							disDialog();
							showToast(NewHWEditMuchStudentAct.this,
									getResources().getString(R.string.commentContent_error));
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {
									SharedPrefsUtil.putValue(NewHWEditMuchStudentAct.this, 
											"is_parentbackmsg", true);
									backSP.edit(). clear().commit();
									if (YzConstant.sendHomeworks.size()>0) {
										YzConstant.sendHomeworks.clear();
									}
									if (!isBaiduDelete) {
										showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.commentContent_error1));
										finishActivity();
										isBaiduDelete = false;
									}
								}else{
									showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.commentContent_error2)+"("+code+")");
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								disDialog();// 取消进度框
							}
						}

					}
				});
	}

	/**
	 * 删除七牛云存储上的图片
	 * @Methodname: initDelURLTask
	 * @Return void
	 * @Exception 
	 */
	private void initDelURLTask() {
		// Only failures are reported; a successful delete is silent. The send button builds one
		// such task per key in delKeys.
		asynTask = new NetAsynTask("delete_file_ident", "https://app-server.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
				
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					showToast(NewHWEditMuchStudentAct.this,
							getResources().getString(R.string.deleteServer_photoError));
				} else {
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						if (code != 1) {
							showToast(NewHWEditMuchStudentAct.this,
									getResources().getString(R.string.deleteServer_photoError1)+"（"+code+"）");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	
	// Keys returned by this screen's own picture uploads.
	private List<String> uploadedPicKeys = new ArrayList<String>();
	/**
	 * 上传照片
	 * @Methodname: downImage
	 * @Return void
	 * @Exception 
	 * @param @param path
	 */
	private void downImage(final String path) {
		// Two steps per picture: the server first returns an upload token for the file size, then
		// UploadManager sends the file with a null key and the callback receives the stored key.
		// Callbacks for several pictures may finish in any order; only the count decides when the
		// next stage starts. A failure toasts and dismisses the dialog, the count then never
		// reaches picAmount, and nothing more is sent.
		File f = new File(path);
		Map<String, Object> imgMap = new HashMap<String, Object>();
		try {
			int size_limit = Utils.getFileSize(this, f);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", size_limit + "");// 文件大小
			asynTask = new NetAsynTask("modify_teacher_head", "https://app-server.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {
						@Override
						public void beforeTask() {
							
						}

						@Override
						public void afterTask(String result) {
							try {
								if (StringUtils.isBlank(result)) {
									showToast(NewHWEditMuchStudentAct.this,
											getResources().getString(R.string.uploadPhoto_serverError));
									disDialog();
								} else {
									JSONObject dataJson = new JSONObject(result);
									int code = dataJson.getInt("code");
									if (code == 1) {
										String token = dataJson.getString("token");
										UploadManager uploadManager = new UploadManager();
										uploadManager.put(path, null, token,
												new UpCompletionHandler() {
											@Override
											public void complete(
													String key,
													ResponseInfo info,
													JSONObject response) {
												try {
													if (info.isOK()) {
														// When the attachment has no key list yet, the
														// pictures field is attached first and the key is
														// then added.
														if (attachment.getPictures() == null) {
															attachment.setPictures(pictures);
															attachment.getPictures().add(response.getString("key"));
														} else {
															attachment.getPictures().add(response.getString("key"));
														}
														uploadedPicKeys.add(response.getString("key"));
														picCount++;
														// After the last picture, the voice is uploaded when
														// one is pending; otherwise the homework is sent.
														if (picAmount != 0 && picAmount == picCount) {
															if (voiceAmount == 0) {
																sendHomework();
															} else {
																uploadVoice();
															}
														}
													} else {
														showToast(NewHWEditMuchStudentAct.this,
																getResources().getString(R.string.uploadPhoto_error));
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
									} else {
										showToast(NewHWEditMuchStudentAct.this,
												getResources().getString(R.string.uploadPhoto_error1)+"("+code+")");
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
	 * 上传语音
	 * @Methodname: uploadVoice
	 * @Return void
	 * @Exception 
	 */
	private void uploadVoice() {
		// Only a local voice path is uploaded; a server URL needs no upload. When the attachment
		// still holds an older server key, that file is deleted first. delVoice executes its task
		// before downVoice builds the next one in asynTask, so both requests go out.
		String voiceUrl = attachment.getVoiceURL();
		if (StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0, 4))) {
			if (StringUtils.isNotBlank(attachment.getVoice())) {
				delVoice();
			}
			downVoice(voiceUrl);
		}
	}

	/**
	 * 删除七牛上的语音
	 * @Methodname: delVoice
	 * @Return void
	 * @Exception 
	 */
	private void delVoice() {
		// Sends the attachment's current voice key to the delete endpoint; initDelVoiceTask builds
		// the task that asynTask.execute then runs.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("file_key", attachment.getVoice());
		initDelVoiceTask();
		asynTask.execute(map);
	}

	/**
	 * 上传语音
	 * @Methodname: downVoice
	 * @Return void
	 * @Exception 
	 * @param @param path
	 */
	private void downVoice(final String path) {
		// Same token and upload steps as downImage. The stored key replaces attachment's voice
		// key, and since voiceAmount is at most 1, the first successful voice upload triggers
		// sendHomework.
		File f = new File(path);
		Map<String, Object> voMap = new HashMap<String, Object>();
		try {
			int size_limit = Utils.getFileSize(this, f);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", size_limit + "");// 文件大小
			asynTask = new NetAsynTask("modify_teacher_head", "https://app-server.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {
						@Override
						public void beforeTask() {

						}

						@Override
						public void afterTask(String result) {
							try {
								if (StringUtils.isBlank(result)) {
									showToast(NewHWEditMuchStudentAct.this,
											getResources().getString(R.string.uploadRecord_serverError));
									disDialog();
								} else {
									JSONObject dataJson = new JSONObject(result);
									int code = dataJson.getInt("code");
									if (code == 1) {
										String token = dataJson.getString("token");
										UploadManager uploadManager = new UploadManager();
										uploadManager.put(path, null, token,
												new UpCompletionHandler() {
											@Override
											public void complete(
													String key,
													ResponseInfo info,
													JSONObject response) {
												try {
													if (info.isOK()) {
														attachment.setVoice(response.getString("key"));
														voiceCount++;
														if (voiceAmount != 0 && voiceAmount == voiceCount) {
															sendHomework();
														}
													} else {
														showToast(NewHWEditMuchStudentAct.this,
																getResources().getString(R.string.uploadRecord_error));
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
									} else {
										showToast(NewHWEditMuchStudentAct.this,
												getResources().getString(R.string.uploadRecord_error1)+"("+code+")");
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
	 * 初始化删除语音
	 * @Methodname: initDelVoiceTask
	 * @Return void
	 * @Exception 
	 */
	private void initDelVoiceTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://app-server.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHWEditMuchStudentAct.this,
									getResources().getString(R.string.deleteServer_recordError));
						} else {
							try {
								JSONObject dataJson = new JSONObject(
										result);
								int code = dataJson.getInt("code");
								// Only code 1 clears the voice through delHandler. Other codes and
								// blank results leave the fields as they are, the latter with a
								// toast.
								if (code == 1) {
									System.out
											.println("删除七牛录音成功");
									delHandler
											.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Resets the voice popup to its start state. The tick is removed first so the timer stops,
	 * then the recorder and any player are stopped. A local file is deleted while a server URL is
	 * kept, and the path is cleared in attachment and in BACKVOICE.
	 */
	private void refreshRecord() {
		recordHandler.removeCallbacks(recordRunnable);
		stopRecord();
		if (mPlayer != null) {
			stopPlayRecord();
		}
		if(StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0, 4))){
			File file = new File(recordFilePath);
			if(file.exists()){
				file.delete();
			}
		}
		
		recordFilePath = "";
		attachment.setVoiceURL(recordFilePath);
		record_relative_img_popup.setVisibility(View.VISIBLE);
		record_img_start_gzbj.setVisibility(View.VISIBLE);
		record_popup_select_view.setVisibility(View.VISIBLE);
		recording_re_linear.setVisibility(View.GONE);
		record_img_play.setVisibility(View.GONE);
		record_text_popup.setVisibility(View.GONE);
		record_text_popup.setText(R.string.chick_startRecord);
		record_img_start.setVisibility(View.VISIBLE);
		SharedPreferences.Editor edit = backSP.edit();
		edit.putString(BACKVOICE, "");
		edit.commit();
	}

	/**
	 * 	开始录音
	 * @Methodname: startRecording
	 * @Return void
	 * @Exception 
	 */
	private void startRecording(){
		// Without mounted external storage only a toast is shown. Otherwise the file path becomes
		// USER_SOUND_PATH plus "record_", the current milliseconds and ".m4a"; the first tick
		// comes after 500 ms, then one every second.
		if(!sdCardExit){
			showToast(this, getResources().getString(R.string.please_SD));
		}else{
			currentSec = 0;
			currentMin = 0;
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.VISIBLE);
			record_img_play.setVisibility(View.GONE);
			recording_re_linear.setVisibility(View.VISIBLE);
			recordFileName = "record_"+ System.currentTimeMillis() + RECORD_TYPE;
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
			recordHandler.postDelayed(recordRunnable, 500);
			startRecord();
		}
	}
	/**
	 * 开始录音
	 * @Methodname: startRecord
	 * @Return void
	 * @Exception 
	 */
	private void startRecord(){
		// Records from the microphone with AAC into the default container. Any failure releases
		// the recorder and clears recordFilePath so nothing is saved. It also removes the tick and
		// puts the popup back to its start state.
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(recordFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			recordFilePath = "";
			recordHandler.removeCallbacks(recordRunnable);
			record_img_start.setVisibility(View.VISIBLE);
			record_img_stop.setVisibility(View.GONE);
			recording_re_linear.setVisibility(View.GONE);
			record_text_popup.setText(R.string.chick_startRecord);
		}

	}

	/**
	 * stop() can throw, for example when called right after start. The recorder is released in
	 * finally and the field nulled, so a second call does nothing.
	 */
	private void stopRecord() {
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

	/**
	 * 开始播放录音
	 * 
	 * @Methodname: startPlayRecord
	 * @Return void
	 * @Exception
	 */
	private void startPlayRecord() {
		// Creates a new player for each playback. prepare is synchronous, and the completion
		// listener resets the popup play button.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as startPlayRecord but for the voice bar on the page; its completion listener resets
	 * that bar instead of the popup.
	 */
	private void startPlayPageRecord(){
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener());
			}else{
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopPlayRecord() {
		try {
			// A playing player is stopped; the player is released in any case.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//停止播放该语音
	private void stopBackPlayRecord() {
		// Stops and releases only a playing player and nulls the field. A paused or finished
		// player is kept, and the play tap reuses it after reset.
		try {
			if (backPlayer.isPlaying()) {
				backPlayer.stop();
				backPlayer.release();
				backPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void displayPicPOP() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so it does not cover the popup, which is then shown at the
		// bottom of the page root with a slide-in.
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		picPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
	}
	private void clearPicPop(){
		// The popup is dismissed, then the slide-out animation is started and cleared on its
		// content.
		picPop.dismiss();
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_out));
		picPopLL.clearAnimation();
	}
	/**
	 * 录音
	 * @Methodname: displayRecordPOP
	 * @Return void
	 * @Exception 
	 */
	private void displayRecordPOP() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		record_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		recordPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
	}
	private void clearRecordPop(){
		recordPop.dismiss();
		record_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_out));
		record_ll_popup.clearAnimation();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used. A picker result replaces selectedPicture and
		// attachment's picture list with the returned list and writes it to BACKPICS; an empty
		// list writes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK) {
				selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
				adapter.notifyDataSetChanged();
				main_point_gv_pic.setVisibility(View.VISIBLE);
				attachment.setPictureURLs(selectedPicture);

				SharedPreferences.Editor edit = backSP.edit();
				Set<String> pictureSet = new TreeSet<String>();
				if (selectedPicture != null && selectedPicture.size() > 0) {
					for (int i = 0; i < selectedPicture.size(); i++) {
						pictureSet.add(selectedPicture.get(i));
					}
					edit.putStringSet(BACKPICS, pictureSet);
					edit.commit();
				}
			} else if (requestCode ==1122) {
				// Request 1122 returns from the external app started by record_img_start_gzbj, and
				// its data string is the voice path. The old voice key is blanked so uploadVoice
				// will not delete a server file for it.
				String url = data.getDataString();
				SharedPreferences.Editor editor = backSP.edit();
				if (StringUtils.isNotBlank(url)) {
					recordFilePath = url;
					voice_play_relative.setVisibility(View.VISIBLE);
					attachment.setVoiceURL(recordFilePath);
					if(StringUtils.isNotBlank(attachment.getVoice())){
						attachment.setVoice("");
					}
					editor.putString(BACKVOICE, recordFilePath);
				}else {
					voice_play_relative.setVisibility(View.GONE);
				}
				editor.commit();
				clearRecordPop();
			}
		}
	}

	/**
	 * Runs when the parent's voice ends: the counters reset, the play icon returns and the
	 * duration label is restored.
	 */
	class BackMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			backCurrentMin = 0;
			backCurrentSec = 0;

			much_parent_playIV
					.setImageResource(R.drawable.much_parent_play_icon);
			stopBackPlayRecord();
			much_parent_palyTimeTv.setText(tempVoiceTime);
			isBackVoice = true;
		}
	}
	/**
	 * Runs when page playback ends; isPlay is set back so the next tap plays again.
	 */
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			voice_play_imgIv.setImageResource(R.drawable.voice_play_img);
			voice_play_stateTv.setText(R.string.recording_finish);
			stopPlayRecord();
			isPlay = true;
		}
	}
	/**
	 * Same for playback inside the voice popup.
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText(R.string.recording_finish);
			stopPlayRecord();
			isPlay = true;
		}
	}
	class MuchActivityListener implements View.OnClickListener{

		public MuchActivityListener() {
			super();
		}

		@Override
		public void onClick(View v) {
			// iv_record with camera permission: an uploaded recording leads to the delete prompt,
			// a local one to the re-record prompt, and otherwise the recorder panel is toggled.
			// Without that permission, camera, audio and storage permissions are requested.
			if (v.getId()==R.id.iv_record) {//开始录屏
				if (Utils.getPermissions1(NewHWEditMuchStudentAct.this,Manifest.permission.CAMERA)) {
					if (!TextUtils.isEmpty(mNetRecordPath)) {
						deleteBaiduYunRecord(mNetRecordPath);
					} else if (!TextUtils.isEmpty(mRecordPath)) {
						reRecord();
					}else {
						mLl_record.setVisibility(isShowRecord? View.VISIBLE:View.GONE);
						isShowRecord = !isShowRecord;
						isInitCamera = true;
					}
				}else {
					ActivityCompat.requestPermissions(NewHWEditMuchStudentAct.this, new String[]{Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
				}
			}else if(v.getId()==R.id.open_startRecord_image){//语音
				if(Utils.getPermissions1(NewHWEditMuchStudentAct.this,Manifest.permission.RECORD_AUDIO)){
					// The popup starts from the attachment's voice: with a path it opens in play
					// state, without one in start state.
					recordFilePath = attachment.getVoiceURL();
					//根据课程名称决定录音弹窗的显示方式
					if (course.getCourseName().equals("123123213封面古筝ABCD")) {
						if(StringUtils.isNotBlank(recordFilePath)){
							record_relative_img_popup.setVisibility(View.VISIBLE);
							record_img_start.setVisibility(View.GONE);
							record_img_stop.setVisibility(View.GONE);
							record_finish_popup.setVisibility(View.VISIBLE);
							record_img_play.setVisibility(View.VISIBLE);
							recording_re_linear.setVisibility(View.VISIBLE);
							isPlay = true;
							record_text_popup.setVisibility(View.VISIBLE);
							record_text_popup.setText(R.string.chick_playRecord);
						}else {
							record_relative_img_popup.setVisibility(View.VISIBLE);
							record_popup_select_view.setVisibility(View.VISIBLE);
							record_img_start_gzbj.setVisibility(View.VISIBLE);
							record_img_start.setVisibility(View.VISIBLE);
							record_img_stop.setVisibility(View.GONE);
							record_finish_popup.setVisibility(View.GONE);
							record_img_play.setVisibility(View.GONE);
							recording_re_linear.setVisibility(View.GONE);
							record_text_popup.setVisibility(View.GONE);
							record_text_popup.setText(R.string.chick_startRecord);
						}
					} else {
						//其他课程直接显示录音界面
						record_select_relative.setVisibility(View.GONE);
						record_relative_img_popup.setVisibility(View.VISIBLE);
						if(StringUtils.isNotBlank(recordFilePath)){
							record_img_start.setVisibility(View.GONE);
							record_img_stop.setVisibility(View.GONE);
							record_finish_popup.setVisibility(View.VISIBLE);
							record_img_play.setVisibility(View.VISIBLE);
							recording_re_linear.setVisibility(View.VISIBLE);
							isPlay = true;
							record_text_popup.setVisibility(View.VISIBLE);
							record_text_popup.setText(R.string.chick_playRecord);
						}else {
							record_img_start.setVisibility(View.VISIBLE);
							record_img_stop.setVisibility(View.GONE);
							record_finish_popup.setVisibility(View.GONE);
							record_img_play.setVisibility(View.GONE);
							recording_re_linear.setVisibility(View.GONE);
							record_text_popup.setVisibility(View.VISIBLE);
							record_text_popup.setText(R.string.chick_startRecord);
						}
					}
					// A playing popup or page voice is stopped before the popup opens.
					if (mPlayer!=null) {
						stopPlayRecord();
					}
					displayRecordPOP();
				}else {
					ActivityCompat.requestPermissions(NewHWEditMuchStudentAct.this, new String[]{Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
				}
			}else if(v.getId()==R.id.send_workBt){//发送作业
				//初始上传的计数变量
				picAmount = 0;
				picCount = 0;
				voiceAmount = 0;
				voiceCount = 0;
				//获取作业文本
				String note = main_point_tv_content.getText().toString().trim();
				if(StringUtils.isNotBlank(note)){
					attachment.setNote(note);
				}
				//提示是否发送该内容
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NewHWEditMuchStudentAct.this);
				builder.setTitle(getResources().getString(R.string.prompt));
				builder.setMessage(getResources().getString(R.string.editFinish_isSend));
				builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										NewHWEditMuchStudentAct.this.dialog.show();
										 if (delKeys.size() > 0) {
											 for (int i = 0; i < delKeys.size(); i++) {
												 Map<String, Object> map = new HashMap<String, Object>();
												 map.put("clientType", "2");
												 map.put("userUuid",userUuid);
												 map.put("file_key", delKeys.get(i));
												 initDelURLTask();
												 asynTask.execute(map);
											 }
										 }
										 // Keys from an earlier attempt's own uploads are dropped, as the
										 // local pictures are uploaded again below.
										 if (attachment.getPictures() != null) {
											 attachment.getPictures().removeAll(uploadedPicKeys);
										 }
										 uploadedPicKeys.clear();
										 //计算上传图片数量
										 if (attachment.getPictureURLs() != null) {
											 int picUrlCount = attachment.getPictureURLs().size();
											 for (int j = 0; j < picUrlCount; j++) {
												 // Local means the path does not start with "http";
												 // server pictures are already stored and are not
												 // counted.
												 if (!"http".equals(attachment.getPictureURLs().get(j).substring(0, 4))) {
													 picAmount++;
												 }
											 }
										 }
										 
										 if (StringUtils.isNotBlank(attachment.getVoiceURL()) && !"http".equals(attachment.getVoiceURL().substring(0, 4))) { 
											 voiceAmount++;
										 }
										 // 上传图片或者语音
										 //上传图片
										 if (picAmount > 0) {
											 for (int j = 0; j < attachment.getPictureURLs().size(); j++) {
												 String imgUrl = attachment.getPictureURLs().get(j);
												 if (StringUtils.isNotBlank(imgUrl)&& !"http".equals(imgUrl.substring(0, 4))) {
													 if (attachment.getPictureURLs() == null) {
														 attachment.setPictures(picturesURL);
													 }
													 downImage(imgUrl);
												 }
											 }
											 
										 } else if (voiceAmount > 0) {// 上传语音
											 uploadVoice();
										 } else {// 发布作业
											 sendHomework();
										 }
										// This dismisses the confirm dialog passed to onClick; the
										// progress dialog stays until the chain ends.
										dialog.dismiss();
										
									}
								});
				builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}else if (v.getId() == R.id.backButton) {
				finisAct();
			}else if (v.getId() == R.id.re_recording_linear) {
				// Re-record asks first, then refreshRecord clears the current recording.
				AlertDialog.Builder reBuilder = new AlertDialog.Builder(NewHWEditMuchStudentAct.this);
				reBuilder.setTitle(getResources().getString(R.string.record_prompt));
				reBuilder.setMessage(getResources().getString(R.string.record_prompt2));
				reBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								refreshRecord();
							}
						});
				reBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
				AlertDialog dialog = reBuilder.create();
				dialog.show();
			}else if (v.getId() == R.id.record_img_start) {// 开始录制语音
				if(Utils.getPermissions1(NewHWEditMuchStudentAct.this,
						Manifest.permission.RECORD_AUDIO)){
					startRecording();
				}else {
					ActivityCompat.requestPermissions(NewHWEditMuchStudentAct.this, new String[]{Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
				}
			}else if (v.getId() == R.id.record_img_stop) {// 结束录制语音
				// Stops the tick and the recorder and switches the popup to play state. It stores
				// the path in BACKVOICE and attachment so the draft keeps it.
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				record_finish_popup.setVisibility(View.VISIBLE);
				recordHandler.removeCallbacks(recordRunnable);
				record_text_popup.setText(R.string.recording_finish);
				stopRecord();
				isPlay = true;
				if (StringUtils.isNotBlank(recordFilePath)) {
					SharedPreferences.Editor edit = backSP.edit();
					edit.putString(BACKVOICE, recordFilePath);
					edit.commit();
				}
				attachment.setVoiceURL(recordFilePath);
			}else if (v.getId() == R.id.record_img_play) {// 播放语音
				// isPlay toggles between starting a fresh playback and stopping it; the icon and
				// text follow.
				if (isPlay) {
					record_img_play.setImageResource(R.drawable.record_stop_pop_img);
					record_text_popup.setText(R.string.recording_playing);
					startPlayRecord();
					isPlay = false;
				} else if (!isPlay) {
					record_img_play.setImageResource(R.drawable.record_paly_pop_img);
					record_text_popup.setText(R.string.record_stop);
					stopPlayRecord();
					isPlay = true;
				}
			} else if (v.getId() == R.id.voice_play_imgIv) {
				// Same toggle for the voice bar on the page.
				if (isPlay) {
					voice_play_imgIv.setImageResource(R.drawable.voice_pause_img);
					voice_play_stateTv.setText(R.string.recording_playing);
					startPlayPageRecord();
					isPlay = false;
				} else if (!isPlay) {
					voice_play_imgIv.setImageResource(R.drawable.voice_play_img);
					voice_play_stateTv.setText(R.string.record_stop);
					stopPlayRecord();
					isPlay = true;
				}
			} else if (v.getId() == R.id.voice_del_linear) {// 删除语音
				AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchStudentAct.this);
				delBulider.setTitle(getResources().getString(R.string.record_prompt));
				delBulider.setMessage(getResources().getString(R.string.record_prompt5));
				delBulider.setPositiveButton(getResources().getString(R.string.confirm), 
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A local voice file is deleted and the fields are cleared at once. A
						// server voice with a key is first deleted on the server, and delHandler
						// clears the fields when the server confirms; without a key the fields are
						// cleared at once. A blank path does nothing.
						if (mPlayer!=null) {
							stopPlayRecord();
						}
						if(StringUtils.isNotBlank(recordFilePath)){
							if( !"http".equals(recordFilePath.substring(0, 4))){
								File file = new File(recordFilePath);
								if(file.exists()){
									file.delete();
								}
								recordFilePath = "";
								attachment.setVoiceURL(recordFilePath);
								attachment.setVoice(recordFilePath);
								voice_play_relative.setVisibility(View.GONE);
								dialog.dismiss();
							}else {
								if (StringUtils.isNotBlank(attachment.getVoice())) {
									delVoice();
								}else {
									recordFilePath = "";
									attachment.setVoiceURL(recordFilePath);
									attachment.setVoice(recordFilePath);
									voice_play_relative.setVisibility(View.GONE);
								}
								dialog.dismiss();
							}
						}
					}
				});
				delBulider.setNegativeButton(getResources().getString(R.string.cancel), null);
				delBulider.show();
			} else if (v.getId() == R.id.iv_play) {// 预览
				// An uploaded recording opens in PlayTeacherRecordActivity, otherwise a local one
				// opens in VideoPlayerActivity1; with neither, nothing happens.
				if (!TextUtils.isEmpty(mNetRecordPath)) {
					Intent intent = new Intent(NewHWEditMuchStudentAct.this, PlayTeacherRecordActivity.class);
					intent.putExtra("recordPath", mNetRecordPath);
					intent.putExtra("video_ident", "video_teacher");
					startActivity(intent);
				}else if (!TextUtils.isEmpty(mRecordPath)) {
					Intent intent = new Intent(NewHWEditMuchStudentAct.this, VideoPlayerActivity1.class);
					intent.putExtra("recordPath", mRecordPath);
					startActivity(intent);
				}
			} else if (v.getId() == R.id.iv_deleteRecord) {// 删除录屏
				deleteRecord();
			} else if (v.getId() == R.id.open_startPic_image) {
				displayPicPOP();
			} else if (v.getId() == R.id.camera_popup) {
				// Both picker buttons need camera permission and pass the current selection; only
				// this one adds INTENT_CAMARE. The popup closes whether or not permission was
				// granted.
				if(Utils.getPermissions1(NewHWEditMuchStudentAct.this,
						Manifest.permission.CAMERA)){
					//构造意图
					Intent intent = new Intent(NewHWEditMuchStudentAct.this, HomeworkSelectPictureActivity.class);
					//传递已选的图片地址列表
					intent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE, (ArrayList<String>)selectedPicture);
					intent.putExtra(INTENT_CAMARE, INTENT_CAMARE);
					//启动activity
					startActivityForResult(intent, REQUEST_PICK);
				}else {
					ActivityCompat.requestPermissions(NewHWEditMuchStudentAct.this, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
				}
				clearPicPop();
			} else if (v.getId() == R.id.photo_popup) {
				if(Utils.getPermissions1(NewHWEditMuchStudentAct.this,
						Manifest.permission.CAMERA)){
					//构造意图
					Intent intent = new Intent(NewHWEditMuchStudentAct.this, HomeworkSelectPictureActivity.class);
					//传递已选的图片地址列表
					intent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE, (ArrayList<String>)selectedPicture);
					//启动activity
					startActivityForResult(intent, REQUEST_PICK);
				}else {
					ActivityCompat.requestPermissions(NewHWEditMuchStudentAct.this, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_READ_REQUEST);
				}
				clearPicPop();
			} else if (v.getId() == R.id.cancel_popup) {
				clearPicPop();
			} else if (v.getId() == R.id.record_cancel_popup) {
				//停止录音并关闭弹窗
				recordHandler.removeCallbacks(recordRunnable);
				stopRecord();
				if (mPlayer != null) {
					stopPlayRecord();
				}
				clearRecordPop();
				recordFilePath = "";
				if (StringUtils.isBlank(attachment.getVoiceURL())) {
					voice_play_relative.setVisibility(View.GONE);
				}
			} else if (v.getId() == R.id.record_finish_popup) {
				// Finish closes the popup and shows the page voice bar ready to play when a path
				// exists.
				if (mPlayer!=null) {
					stopPlayRecord();
				}
				if(StringUtils.isNotBlank(recordFilePath)){
					voice_play_relative.setVisibility(View.VISIBLE);
					isPlay = true;
				}
				clearRecordPop();
			}else if (v.getId() == R.id.record_img_start_ydd) {
				//透明动画
				final AlphaAnimation aAnima = new AlphaAnimation(1, 0);
				aAnima.setDuration(1000);//设置动画持续时间
				aAnima.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					//动画结束，隐藏该按钮
					@Override
					public void onAnimationEnd(Animation animation) {
						record_img_start_gzbj.setVisibility(View.GONE);
					}
				});
				/**
				 * 1,fromXDelta 这个参数表示动画开始的点离当前View X坐标上的差值 
				 * 2,toXDelta, 这个参数表示动画结束的点离当前View X坐标上的差值
				 * 3, fromYDelta 这个参数表示动画开始的点离当前View Y坐标上的差值 
				 * 4, toYDelta 这个参数表示动画结束的点离当前View Y坐标上的差值
				 **/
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
					
					//动画结束，显示录音界面
					@Override
					public void onAnimationEnd(Animation animation) {
						record_img_start_ydd.setClickable(true);
						record_select_relative.setVisibility(View.GONE);
						record_relative_img_popup.setVisibility(View.VISIBLE);
						record_text_popup.setVisibility(View.VISIBLE);
					}
				});
				record_img_start_ydd.startAnimation(tanim);
			}else if (v.getId() == R.id.record_img_start_gzbj) {
				// When the external app, found by package name, is installed, a confirm opens its
				// main screen with the MD5 of userUuid and an identity extra, then waits for
				// request 1122. Otherwise a dialog offers its download page in the browser, and a
				// toast is shown as well.
				boolean isAvilible = StringUtils.isAvilible(NewHWEditMuchStudentAct.this, "com.zonyek.zither");
				if (isAvilible) {//已安装古筝应用
					AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHWEditMuchStudentAct.this);
					selectBuilder.setTitle(getResources().getString(R.string.record_prompt));
					selectBuilder.setMessage(getResources().getString(R.string.record_prompt1));
					selectBuilder.setPositiveButton(getResources().getString(R.string.confirm), 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//启动软件的Activity
							ComponentName com = new ComponentName("com.zonyek.zither","com.zonyek.zither.main.AcMain");
							Intent intent = new Intent();
							intent.putExtra("userId", StringUtils.getMD5(userUuid));
							intent.putExtra("identity", "zxzmteacher");
							intent.setComponent(com);
							startActivityForResult(intent, 1122);
						}
					});
					selectBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
					AlertDialog dialog = selectBuilder.create();
					dialog.show();
				} else { //未安装古筝应用
					AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHWEditMuchStudentAct.this);
					selectBuilder.setTitle(getResources().getString(R.string.installation_prompt));
					selectBuilder.setMessage(getResources().getString(R.string.installation_prompt1));
					selectBuilder.setPositiveButton(getResources().getString(R.string.yes), 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//跳转详情页
							//指定网址
							Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.zonyek.zither");
							//定义Intent为ACTION_VIEW
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
							//调用系统浏览器
							startActivity(it);
						}
					});
					selectBuilder.setNegativeButton(getResources().getString(R.string.no), null);
					AlertDialog dialog = selectBuilder.create();
					dialog.show();
					showToast(NewHWEditMuchStudentAct.this, 
							getResources().getString(R.string.installation_prompt2));
				}
			}else if (v.getId() == R.id.rl_Video) {
				// Opens the first parent video, if the feedback has one.
				if (parentFeedBackInfo!=null && parentFeedBackInfo.getVideos()!=null && parentFeedBackInfo.getVideos().
						size()>0) {
					Intent intent = new Intent(NewHWEditMuchStudentAct.this, PlayTeacherRecordActivity.class);
					intent.putExtra("recordPath",parentFeedBackInfo.getVideos().get(0));
					intent.putExtra("video_ident", "video_parent");
					startActivity(intent);
				}
			}else if (v.getId()==R.id.much_parent_playIV) {
				// Each tap resets the count. Starting reuses or creates backPlayer, resets it,
				// prepares the parent URL synchronously, starts it and posts the tick after 500
				// ms. Stopping stops the player, removes the tick and restores the duration label.
				// Errors are only printed.
				try {
					backCurrentMin = 0;
					backCurrentSec = 0;
					playTime = "";
					if (isBackVoice) {
						much_parent_playIV.setImageResource(R.drawable.much_parent_stop_icon);
						if (backPlayer == null) {
							backPlayer = new MediaPlayer();
						}
						backPlayer.reset();
						backPlayer.setDataSource(parentVo);
						if (!backPlayer.isPlaying()) {
							backPlayer.prepare();
							backPlayer.start();

							backRecordHandler.postDelayed(backRecordRunnable, 500);
							backPlayer.setOnCompletionListener(new BackMediaPlayerListener());
						} else {
							backPlayer.pause();
						}
						isBackVoice = false;
					} else if (!isBackVoice) {
						much_parent_playIV.setImageResource(R.drawable.much_parent_play_icon);
						stopBackPlayRecord();
						
						backRecordHandler.removeCallbacks(backRecordRunnable);
						much_parent_palyTimeTv.setText(tempVoiceTime);
						isBackVoice = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if (v.getId()==R.id.feedback_msg_replyIV) { 
				// Shows the reply bar, focuses its field and forces the keyboard open.
				if(feedback_msg_relative.getVisibility()==View.GONE){
					feedback_msg_relative.setVisibility(View.VISIBLE);
				}
				feedback_msg_sendET.requestFocus();
				imm.showSoftInput(feedback_msg_sendET, InputMethodManager.SHOW_FORCED);
			} else if (v.getId()==R.id.feedback_msg_sendBT) {//评论消息发送
				// Blank replies are refused. initSetMsg keeps this text so the handler can append it
				// once the server accepts.
				parentMsg = feedback_msg_sendET.getText().toString().trim();
				if(StringUtils.isNotBlank(parentMsg)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("clientType", "2");
					map.put("userUuid", userUuid);
					map.put("studentUuid", subHomeworkInfo.getStudentUuid());
					map.put("homework_id", subHomeworkInfo.getHomeworkId());
					map.put("message", parentMsg+"");
					initSetMsg();
					asynTask.execute(map);
				}else{
					showToast(NewHWEditMuchStudentAct.this, getResources().getString(R.string.sendInfo_empty));
				}
			}else if (v.getId()==R.id.iv_close) {//录屏中的关闭录屏
				// Ignored while recording. With a local recording it asks to re-record; otherwise
				// it hides the panel and resets isShowRecord.
				if (!isRecording) {
					if (!TextUtils.isEmpty(mRecordPath)){
						reRecord();
					}else {
						mLl_record.setVisibility(View.GONE);
						isShowRecord = true;
					}
				}
			}else if (v.getId()==R.id.shoot_button) {
				// The first tap starts and grays the finish icon; the second tap stops and sets
				// recordFinish. Later taps do nothing until a reset.
				if (!recordFinish){//未录制结束
					if (!isRecording){
						mIv_close.setImageResource(R.drawable.close_normal);
						mIv_finish.setImageResource(R.drawable.record_gray);
						isRecording = true;
					} else {
						mIv_close.setImageResource(R.drawable.close_gray);
						mIv_finish.setImageResource(R.drawable.record_normal);
						isRecording = false;
						recordFinish = true;
					}
				}

			}else if (v.getId()==R.id.iv_finish) {//录制完成
				// Only after recording has stopped and with a local path: shows a preview frame,
				// saves the path under LOCALRECORD in sp and switches to the playback panel.
				if (!TextUtils.isEmpty(mRecordPath) && !isRecording){
					mIv_preview.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath));
					sp.edit().putString(LOCALRECORD, mRecordPath).commit();
					mRl_recordPlay.setVisibility(View.VISIBLE);
					mLl_record.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Lists the reply messages of the first group; it holds the same list that the reply handler
	 * appends to.
	 */
	class ParentbackMessageAdapter extends BaseAdapter{

		private Context context;
		private List<HomeworkMessageSection> msgList;
		private LayoutInflater inflater;
		
		public ParentbackMessageAdapter(Context context, List<HomeworkMessageSection> msgList) {
			super();
			this.context = context;
			this.msgList = msgList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.parent_feedback_msg_item, parent, false);
				holder.feedback_parent_nameTV = (TextView) convertView
						.findViewById(R.id.feedback_parent_nameTV);
				holder.feedback_timeTV = (TextView) convertView.findViewById(R.id.feedback_timeTV);
				holder.feedback_contentTV = (TextView) convertView.findViewById(R.id.feedback_contentTV);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HomeworkMessageSection msg = msgList.get(position);
			// userType 1 is labeled with the student's name plus the parent suffix and userType 2
			// with the teacher's name. A time of 0 or less hides the time label.
			if (msg.getUserType()==1) {//家长
				holder.feedback_parent_nameTV.setText(subHomeworkInfo.getStudentName()+"家长");
			}else if (msg.getUserType()==2) {//老师
				holder.feedback_parent_nameTV.setText(course.getTeacherName()+"");
			}
			long msgTime = msg.getTime();
			if (msgTime>0 ) {
				holder.feedback_timeTV.setText(DateUtil.friendly_time(msgTime));
				holder.feedback_timeTV.setVisibility(View.VISIBLE);
			}else{
				holder.feedback_timeTV.setVisibility(View.GONE);
			}
			holder.feedback_contentTV.setText(""+msg.getMessage());
			return convertView;
		}
		
		class ViewHolder{
			TextView feedback_parent_nameTV,feedback_timeTV,
			feedback_contentTV;
		}
	}
	
	/**
	 * Grid of the parent's feedback pictures; blank URLs are not loaded.
	 */
	class ParentFeedbackAdapter extends BaseAdapter{

		private Context context;
		private List<String> picUrls;
		private LayoutInflater inflater;
		public ParentFeedbackAdapter(Context context, List<String> picUrls) {
			super();
			this.context = context;
			this.picUrls = picUrls;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return picUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return picUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
				holder.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = picUrls.get(position);
			if (StringUtils.isNotBlank(url)) {
				imageLoader.displayImage(url, holder.new_write_cruces_item_img, options);
			} 
			return convertView;
		}
		
	}
	
	/**
	 * Shared view holder of both picture adapters; each row holds one ImageView.
	 */
	class ViewHolder {
		ImageView new_write_cruces_item_img;
	}
	/**
	 * Grid of the teacher's pictures. It has no list of its own and reads the selectedPicture
	 * field on each call.
	 */
	class MainPointAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		public MainPointAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context); // 视图容器
		}
		@Override
		public int getCount() {
			return selectedPicture.size();
		}
		@Override
		public Object getItem(int position) {
			return selectedPicture.get(position);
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
				convertView = inflater.inflate(R.layout.new_write_cruces_item,
						parent, false);
				holder.new_write_cruces_item_img = (ImageView) convertView
						.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (!selectedPicture.get(position).substring(0, 4).equals("http")) {
				imageLoader.displayImage("file://" + selectedPicture.get(position), holder.new_write_cruces_item_img, options);
			} else {
				imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position)), holder.new_write_cruces_item_img, options);
			} 

			return convertView;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finisAct's confirmation instead of closing at once.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finisAct();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the parent voice player if it is still held.
		if (backPlayer != null) {
			backPlayer.release();
			backPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 退出作业批改编辑,需要对用户进行安全提示
	 * @Methodname: finisAct
	 * @Return void
	 * @Exception 
	 */
	private void finisAct(){
		// Status "未上" leaves at once, since nothing could be edited; otherwise a confirm dialog
		// must be accepted first.
		if ("未上".equals(cover)) {//进到作业批改内该状态为未上,直接退出界面
			finishActivity();
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewHWEditMuchStudentAct.this);
			builder.setTitle(getResources().getString(R.string.prompt));
			builder.setMessage(getResources().getString(R.string.comment_exitPrompt));
			builder.setPositiveButton(getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
