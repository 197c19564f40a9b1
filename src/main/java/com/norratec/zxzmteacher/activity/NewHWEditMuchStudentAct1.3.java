package com.norratec.zxzmteacher.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener {

	/**
	 * Counts seconds, not milliseconds: 24 * 60 * 60 = 86400. It is added to the int from
	 * DateUtil.formatDate, so that value must also be in seconds.
	 */
	private static int dayMin = 24 * 60 * 60; // 1天
	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;
	private String cover;// 课程状态
	private EditText main_point_tv_content;// main point content
	private MyGridView main_point_gv_pic, teacher_backGv;// main point pictures

	private View pointView;
	private ImageView mIv_close;
	private TextView record_time_text_popup, voice_play_stateTv;// 录音音频显示和状态

	private int currentSec = 0;
	private int currentMin = 0;
	private String recordFilePath = null;
	private boolean isPlay = false;
	private List<String> selectedPicture = new ArrayList<String>();// 保存要显示图片的路径
	private List<String> selectedPicture2 = new ArrayList<String>();// 保存要显示图片的路径
	private boolean sdCardExit = false;// 记录SD卡是否存在

	// 视频参数
	private String mRecordPath, mRecordPath2;
	private String mRecordPathTemp, mRecordPathTemp2;
	private String currRecordTime = "";
	private Handler recordHandler = new Handler();
	/**
	 * Ticks once per second and reposts itself every time, so it keeps running until its callbacks
	 * are removed from recordHandler.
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
			recordHandler.postDelayed(this, 1000);
		}
	};
	private int recentcomment = 0;

	private int ident_video = 0;

	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	private SharedPreferences sp, backUpSP;
	private String LOCALRECORD = "localRecordPath_Teacher_much:";
	private String LOCALRECORD2 = "localRecordPath_Teacher_much2:";
	private boolean isShowRecord = true;
	private boolean isShowRecord2 = true;
	private boolean isCloseGone = true;
	private boolean isCloseGone2 = true;

	private Handler mVideosHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any ident_video of 1 or less uses the first flag. A false flag only re-arms itself,
			// so this one message leaves the close icon visible.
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

	private ProgressDialog dialog;
	private PopupWindow mVideoPop = null;
	private boolean isShowShareImg = false;
	int beforeDate = 0;
	int currDate = 0;
	int tomorrowDate = 0;
	private Course courseInfo;
	private SubHomeworkInfo mSubHomeworkInfo = new SubHomeworkInfo();
	private long videoTime = 0, videoTime2 = 0;
	private int tea_before = 0, tea_after = 0;

	private int nowTime = 0;
	Handler handlerTimer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (1 == what) {
			}
		};
	};

	int checkState = -1;
	private int sendHomeworkId = 0;
	private int todayCourse = 0;
	private int tobecomment = 0;
	private int sendWorkState = 0;

	// 视频录制完成后保存路径并刷新对应的列表
	private Handler videoHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 refreshes the first grid and what 2 the second. Building a new adapter is
			// what makes each grid pick up the new path.
			switch (msg.what) {
			case 1:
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

	private DisplayImageOptions options;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指压下屏幕
				if (checkCameraFocus(event)) {
				}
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
	 * 60 * 1000 ms, one minute.
	 */
	public int RECORD_TIME_MAX = 60 * 1000;
	private boolean mHasStop = false;
	private boolean mHasStop2 = false;

	/**
	 * An empty list changes nothing. Otherwise the given list object itself becomes
	 * selectedPicture.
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
		// A blank URL leaves the player state and grid untouched.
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
	 * Reads time as milliseconds and keeps only the minute and second fields, so hours are
	 * dropped. For example, 75000 gives "01:15", and 3600000 gives "00:00". Zero or negative input
	 * also gives "00:00".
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

	private void initDialog() {
		// Created once. Later calls keep the existing dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送点评内容，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void disDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same drawable is used for loading, empty and failed images. RGB_565 drops alpha and
		// uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.homework_pic_error) // resource
				.showImageForEmptyUri(R.drawable.homework_pic_error) // resource
				.showImageOnFail(R.drawable.homework_pic_error) // resource
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		pointView = View.inflate(this, R.layout.new_homework_edit_t, null);
		setContentView(pointView);
		sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		getDay();
		findViews();
		setListener();
		initDialog();
		getFile();
	}

	private void getDay() {
		String nowDate = DateUtil.now() + " 00:00:00";
		int curr = DateUtil.formatDate(nowDate);
		// With curr at today's midnight, beforeDate is the previous midnight (curr - 86400) and
		// currDate is the next midnight (curr + 86400).
		beforeDate = curr - dayMin;
		currDate = curr + dayMin;
	}

	/**
	 * Creates both directories before anything is written into them.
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

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the backup unless cover is "未上". courseInfo must be set by now. The backup file
		// is named after the course start time, so onStop writes to the same file.
		if (!"未上".equals(cover)) {
			backUpSP = getSharedPreferences(courseInfo.getTimeBegin() + "", MODE_PRIVATE);
			backUpSP.getString("tvContent", "");
			String voice = backUpSP.getString("voice", "");
			teaHomework.setVoiceURL(voice);
			startPlayVoice(voice);
			// Returns null when nothing was ever saved, and then the pictures are left as they
			// are.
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

		// Both slots share the key "video_temp_teacher". ident_video decides which slot takes the
		// path. Blanking the key afterwards stops a later resume from adding the same video again.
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
		// check, so backUpSP exists whenever this branch runs.
		if (!"未上".equals(cover)) {
			String tv_content = main_point_tv_content.getText().toString().trim();
			String voice = teaHomework.getVoiceURL();
			List<String> pictureURLs = teaHomework.getPictureURLs();
			SharedPreferences.Editor edit = backUpSP.edit();
			edit.putString("tvContent", tv_content);
			// A null voice skips the write, so the previously saved voice stays in the file.
			if (voice != null) {
				edit.putString("voice", voice);
			}
			if (pictureURLs != null) {
				// A TreeSet sorts the paths and drops duplicates, so the restored list may differ
				// in order and length from the saved one.
				Set<String> pictureSet = new TreeSet<String>();
				for (int i = 0; i < pictureURLs.size(); i++) {
					pictureSet.add(pictureURLs.get(i));
				}
				edit.putStringSet("picture", pictureSet);
			}
			// This fires for any non-null picture list, even an empty one. It marks this schedule
			// with key "et" + uuid for the home page.
			if (!(pictureURLs == null) || !TextUtils.isEmpty(voice) || !TextUtils.isEmpty(tv_content)) {
				// 回到首页，显示数据
				SharedPreferences.Editor edit2 = sp.edit();
				edit2.putInt("et" + courseInfo.getScheduleUuid(), 1);
				edit2.commit();
			}
		}
		super.onStop();
	};

}
