/*
 * Lets a teacher write a class review for one student: four star ratings, a text note, an optional
 * voice recording and pictures, which are then sent to the server. The launching intent picks one
 * of several serialized entities, which is copied into a Course; when that course has a homework
 * id, the saved review is fetched and applied to the views through handler. Unsent edits go to a
 * backup preferences file named after the course start time: onStop writes it and onResume reads
 * it back. Sending uploads local pictures first and then a local recording, each after getting an
 * upload token, and posts the review only after the last upload completes. A background thread
 * refreshes the star total every 200 ms until onDestroy.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeworkEditActivity extends BaseActivity {
	// 这个是在编辑中保存上一次的数据用的
	public static final String TVCONTENT = "tvContent";// 点评内容
	public static final String VOICE = "voice";// 点评音频

	/**
	 * Pictures are stored as a string set, so list order is not kept across a save and reload, and
	 * duplicate paths collapse into one entry.
	 */
	public static final String PICTURE = "picture";

	/**
	 * Each rating key stores the bar's rating truncated to an int, so a 3.5 star bar is saved and
	 * restored as 3.
	 */
	public static final String WORKRATINGBAR1 = "work_ratingbar_1";
	public static final String WORKRATINGBAR2 = "work_ratingbar_2";
	public static final String WORKRATINGBAR3 = "work_ratingbar_3";
	public static final String WORKRATINGBAR4 = "work_ratingbar_4";

	/**
	 * Static, so its value outlives this activity instance; it is reset to null after a successful
	 * send and after a confirmed exit.
	 */
	public static Sections sections = null;
	private ScrollView work_scroll;
	private FrameLayout rl_cover;
	private TextView titleText;
	private TextView tv_comment_start;// 文字显示
	private TextView tv_comment;// 总评

	private Button titleRightButton;
	private LinearLayout work_all_comment;
	private Button backButton;
	private RoundImageView work_edit_head;
	private TextView work_edit_stuname;
	private ImageView work_message_img;
	private TextView course_name;
	private TextView class_time;
	private TextView class_address;

	private LinearLayout work_dis_comment; // 点击总进度弹出
	private ImageView work_all_comment_img; // 控制该当前显示状态
	private LinearLayout ll_startContain;// 星星控制显示与隐藏区域
	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;
	private View pointView;
	private EditText main_point_tv_content;

	/**
	 * Copied from courseInfo in findViews; a value above zero loads the saved review from the
	 * server, and the value is sent back as homework_id.
	 */
	private int homeworkId = 0;

	private LinearLayout re_recording_linear;
	private ImageView record_img_start;
	private ImageView record_img_stop;
	private ImageView record_img_play;
	private TextView record_text_popup;
	private TextView record_time_text_popup;
	private LinearLayout sendpic_linear;
	private MyGridView main_point_gv_pic;
	// 计时显示
	private int currentSec = 0;// 当前的秒
	/**
	 * Together with currentSec this drives the mm:ss label that recordRunnable updates;
	 * startRecording resets both to zero.
	 */
	private int currentMin = 0;// 当前的分
	/**
	 * Playback of the recording: created anew in startPlayRecord and released and set back to null
	 * in stopPlayRecord, so a null value means nothing is playing.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Live recorder: created in startRecord, released and nulled by stopRecord or by a failed
	 * start.
	 */
	private MediaRecorder mRecorder = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Holds either a local file path or a server URL starting with "http"; many branches tell the
	 * two apart by the first four characters, and a failed start leaves it as an empty string.
	 */
	private String recordFilePath = null;
	private String recordFileName = null;
	private String RECORD_TYPE = ".amr";
	/**
	 * When true, the next tap on the play button starts playback; when false, it stops playback.
	 */
	private boolean isPlay = false;

	private LinearLayout mLlPop;
	private RelativeLayout mRlPop;
	private Button mBtnCamare;
	private Button mBtnPhoto;
	private Button mBtnCancel;
	private PopupWindow mPop = null;

	/**
	 * The list the picture grid shows; the adapter reports its size plus one for the trailing add
	 * tile. showPicture and onActivityResult replace it by reference, so it can be the same list
	 * object as the attachment's pictureURLs.
	 */
	private List<String> selectedPicture = new ArrayList<String>();

	/**
	 * The "userInfo" preferences: read for userUuid and written with the flags "nozero", "et" plus
	 * schedule uuid, and "isSendWork".
	 */
	private SharedPreferences sp;
	/**
	 * Intent ints; whichever of todayCourse, recentcomment and tobecomment equals -1 first,
	 * checked in that order, decides which serialized entity findViews reads.
	 */
	private int todayCourse;// 今天
	private int tobecomment;// 待点评
	private int recentcomment;// 最近点评
	/**
	 * The "course" extra; the value "未上" locks the form behind an overlay and turns off loading
	 * and saving of drafts.
	 */
	private String cover;
	private int courseId;

	private MainPointAdapter adapter;

	/**
	 * Opened in onResume under the course start time as its file name. It stays null in locked
	 * mode, which is why onStop returns before touching it in that case.
	 */
	private SharedPreferences backUpSP;
	/**
	 * Request code shared by the camera and gallery choices; both results arrive in
	 * onActivityResult as one full selection list.
	 */
	private static final int REQUEST_PICK = 10;
	private static final int REQUEST_CLASS = 11;
	private String userUuid = null;

	/**
	 * Computed once in onCreate; startRecording refuses to record when external storage is not
	 * mounted.
	 */
	private boolean sdCardExit = false;

	/**
	 * The review being built: four grades, setTime and an attachment. Its attachment is replaced
	 * in findViews, in onResume and by the server load in initWorkTask.
	 */
	private ReqHomeworkPack homework = new ReqHomeworkPack();

	private HomeworkAttachment attac = null;
	/**
	 * Shared attachment: filled from the backup in onResume and from the server response in
	 * initWorkTask, then installed as homework's attachment in both places.
	 */
	HomeworkAttachment attachment = new HomeworkAttachment();

	/**
	 * Universal Image Loader options for the grid: placeholder, empty and error images, caching in
	 * memory and on disk, and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;

	private Course courseInfo;

	/**
	 * Extras for the picture picker: INTENT_CAMARE asks it to open the camera, and
	 * INTENT_LAST_SELECTED_PICTURE passes the current selection so it can be kept.
	 */
	public static final String INTENT_CAMARE = "intent_camare";
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";

	/**
	 * Reassigned by every init and down method right before execute, so each request runs on a new
	 * task and this field only points at the most recently built one.
	 */
	private NetAsynTask asynTask;

	/**
	 * Progress dialog for sending; created once in initDialog and closed by disDialog.
	 */
	private ProgressDialog dialog;

	/**
	 * Send counters, reset on each send tap: the amounts are counted before uploading, the counts
	 * grow in upload callbacks, and the next stage starts when a count reaches its amount. With
	 * two local pictures and one local recording, picAmount is 2 and voiceAmount is 1; the second
	 * picture callback makes picCount 2 and calls uploadVoice, whose callback makes voiceCount 1
	 * and calls sendHomework.
	 */
	private int picAmount;// 图片数量
	private int picCount;// 上传图片的数量
	private int voiceAmount;// 音频数量
	private int voiceCount;// 上传音频数量
	/**
	 * 去掉七牛上已存在图片的名称
	 */
	private List<String> picturesURL = new ArrayList<String>();

	/**
	 * 七牛上所有删除图片的key
	 */
	private List<String> delKeys = new ArrayList<String>();

	/**
	 * Installed as the attachment's picture key list when the first picture upload completes and
	 * the attachment has no list yet.
	 */
	private List<String> pictures = new ArrayList<String>();

	/**
	 * Applies a review loaded by initWorkTask to the views; initWorkTask posts to it after filling
	 * homework and attachment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any nonzero grade stores -2 under "nozero" in the userInfo preferences.
			int sumStart = homework.getGrade1() + homework.getGrade2() + homework.getGrade3() + homework.getGrade4();

			if (sumStart != 0) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("nozero", -2);
				edit.commit();
			}
			work_ratingbar_1.setRating(homework.getGrade1());
			work_ratingbar_2.setRating(homework.getGrade2());
			work_ratingbar_3.setRating(homework.getGrade3());
			work_ratingbar_4.setRating(homework.getGrade4());
			// Concatenating with an empty string turns a null note into the text "null".
			main_point_tv_content.setText("" + homework.getAttachment().getNote());

			// startPlayVoice does not play anything; it only stores the URL and switches the
			// recorder row to its play state.
			List<String> pictures = homework.getAttachment().getPictureURLs();
			showPicture(pictures);
			String voiceUrl = homework.getAttachment().getVoiceURL();
			startPlayVoice(voiceUrl);

		};
	};

	/**
	 * Only a non-empty list replaces the grid's data and hides the add row; an empty list leaves
	 * the grid as it is.
	 */
	private void showPicture(List<String> pictures) {
		if (pictures.size() > 0) {
			selectedPicture = pictures;
			sendpic_linear.setVisibility(View.GONE);
			main_point_gv_pic.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Puts a recording found in a draft or in the server review into the ready-to-play state; a
	 * blank URL changes nothing.
	 */
	private void startPlayVoice(String voiceUrl) {
		if (StringUtils.isNotBlank(voiceUrl)) {
			recordFilePath = voiceUrl;
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.GONE);
			record_img_play.setVisibility(View.VISIBLE);
			re_recording_linear.setVisibility(View.VISIBLE);
			isPlay = true;
			record_text_popup.setText("点击播放录音");
		}
	}

	/**
	 * Creates the send progress dialog once; later calls keep the existing one.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送点评内容，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void disDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource
																							// or
																							// drawable
				.showImageForEmptyUri(R.drawable.ic_empty) // resource or
															// drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The inflated root is kept in pointView because the picture popup is shown anchored to
		// it.
		pointView = View.inflate(this, R.layout.new_homework_edit, null);
		setContentView(pointView);
		// Checked once here; removing the card later does not update the flag.
		sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		findViews();
		setListener();
		initDialog();
		// Makes sure the sound directory exists before any recording writes a file into it.
		getFile();
	}

	private void getFile() {
		File f = new File(YzConstant.USER_SOUND_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * onActivityResult runs before onResume and writes the new picture set to the backup first, so
	 * the reload here shows the fresh selection; the note survives because onStop saved it before
	 * the picker opened.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Locked mode never opens backUpSP, so nothing is restored.
		if ("未上".equals(cover)) {
			return;
		}
		// The backup file name is the course start time, so every review with that start time maps
		// to the same draft file.
		backUpSP = this.getSharedPreferences(courseInfo.getTimeBegin() + "", MODE_PRIVATE);
		String tv_content = backUpSP.getString(TVCONTENT, "");
		main_point_tv_content.setText(tv_content);

		// With no saved voice the attachment gets an empty string, which startPlayVoice ignores.
		String voice = backUpSP.getString(VOICE, "");
		attachment.setVoiceURL(voice);
		startPlayVoice(voice);

		Set<String> pictureSet = backUpSP.getStringSet(PICTURE, null);
		if (pictureSet != null) {
			List<String> pictures = new ArrayList<String>();
			Iterator<String> its = pictureSet.iterator();
			while (its.hasNext()) {
				pictures.add(its.next());
			}
			attachment.setPictureURLs(pictures);
			showPicture(pictures);
		}
		// Installs the shared attachment on every resume, replacing the attac set in findViews for
		// new reviews.
		homework.setAttachment(attachment);

		int rating1 = backUpSP.getInt(WORKRATINGBAR1, 0);
		int rating2 = backUpSP.getInt(WORKRATINGBAR2, 0);
		int rating3 = backUpSP.getInt(WORKRATINGBAR3, 0);
		int rating4 = backUpSP.getInt(WORKRATINGBAR4, 0);

		work_ratingbar_1.setRating(rating1);
		work_ratingbar_2.setRating(rating2);
		work_ratingbar_3.setRating(rating3);
		work_ratingbar_4.setRating(rating4);

	}

	// 当前功能界面切换的时候
	@Override
	protected void onStop() {
		// Skipped in locked mode, and after a successful send so that the cleared backup is not
		// filled again by the closing activity.
		if ("未上".equals(cover) || draftCleared) {
			super.onStop();
			return;
		}
		String tv_content = main_point_tv_content.getText().toString().trim();// 点评内容
		String voice = homework.getAttachment().getVoiceURL();
		List<String> pictures = homework.getAttachment().getPictureURLs();

		SharedPreferences.Editor edit = backUpSP.edit();
		edit.putString(TVCONTENT, tv_content);// 点评内容
		// A null voice URL leaves any earlier saved voice entry in place.
		if (voice != null) {
			edit.putString(VOICE, voice);// 录音
		}
		if (pictures != null) {
			// A TreeSet sorts the paths and drops duplicates before they are stored as a set.
			Set<String> pictureSet = new TreeSet<String>();
			for (int i = 0; i < pictures.size(); i++) {
				pictureSet.add(pictures.get(i));
			}
			edit.putStringSet(PICTURE, pictureSet);
		}

		// The casts truncate half stars, for example 2.5 becomes 2.
		int rating1 = (int) work_ratingbar_1.getRating();
		int rating2 = (int) work_ratingbar_2.getRating();
		int rating3 = (int) work_ratingbar_3.getRating();
		int rating4 = (int) work_ratingbar_4.getRating();
		int sum = rating1 + rating2 + rating3 + rating4;
		edit.putInt(WORKRATINGBAR1, rating1);
		edit.putInt(WORKRATINGBAR2, rating2);
		edit.putInt(WORKRATINGBAR3, rating3);
		edit.putInt(WORKRATINGBAR4, rating4);
		edit.commit();
		// Any content marks the schedule in userInfo with "et" plus the schedule uuid; a picture
		// list that is non-null but empty also counts as content.
		if (pictures != null || !TextUtils.isEmpty(voice) || !TextUtils.isEmpty(tv_content) || sum != 0) {
			SharedPreferences.Editor spedit = sp.edit();// Activity销毁即点评未真正发送点评
			spedit.putInt("et" + courseInfo.getScheduleUuid(), 1);
			spedit.commit();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clearing the volatile flag ends ThreadShow's loop after at most one more 200 ms sleep.
		threadShow.flag = false;
		super.onDestroy();
	}

	/**
	 * Reads the intent, builds courseInfo, opens the userInfo preferences, binds the views and the
	 * popup, starts the server load when needed and starts the star-total thread. courseInfo must
	 * exist before the header, the time label and the request map are built.
	 */
	private void findViews() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		todayCourse = bundle.getInt("todayCourse");
		tobecomment = bundle.getInt("tobecomment");
		recentcomment = bundle.getInt("recentcomment");
		// The first -1 wins: with both todayCourse and recentcomment at -1, the CourseInfo branch
		// runs.
		if (todayCourse == -1) {

			CourseInfo info = (CourseInfo) bundle.getSerializable("courseInfo");
			courseInfo = new Course();
			courseInfo.setScheduleUuid(info.getScheduleUuid());
			courseInfo.setStudentIconURL(info.getStudentIconURL());
			courseInfo.setStudentName(info.getStudentName());
			courseInfo.setOrgName(info.getOrgName());
			courseInfo.setCourseName(info.getCourseName());
			// Converting through a string means a value outside the int range throws
			// NumberFormatException.
			courseInfo.setTimeBegin(Integer.parseInt("" + info.getTimeBegin()));
			courseInfo.setTimeEnd(Integer.parseInt("" + info.getTimeEnd()));
			courseInfo.setHomeworkId(info.getHomeworkId());
			courseInfo.setStudentUuid(info.getStudentUuid());
			courseInfo.setCourseId(info.getCourseId());
			courseInfo.setOrgId(info.getOrgId());
		} else if (recentcomment == -1) {
			// This branch sets no schedule uuid and no end time; the start time comes from the
			// homework time cast to int, and the time label later shows it as a date only.
			HomeworkInfo homeworkInfo = (HomeworkInfo) bundle.getSerializable("homeworkInfo");
			courseInfo = new Course();
			courseInfo.setStudentIconURL(homeworkInfo.getStudentIconURL());
			courseInfo.setStudentName(homeworkInfo.getStudentName());
			courseInfo.setOrgName(homeworkInfo.getOrgName());
			courseInfo.setCourseName(homeworkInfo.getCourseName());
			courseInfo.setHomeworkId(homeworkInfo.getHomeworkId());
			courseInfo.setStudentUuid(homeworkInfo.getStudentUuid());
			courseInfo.setCourseId(homeworkInfo.getCourseId());
			courseInfo.setOrgId(homeworkInfo.getOrgid());
			courseInfo.setTimeBegin((int) homeworkInfo.getHomeworkTime());
		} else if (tobecomment == -1) {
			HomeworkComp info = (HomeworkComp) bundle.getSerializable("homeworkcomp");
			courseInfo = new Course();
			courseInfo.setStudentIconURL(info.getIconURL());
			courseInfo.setStudentName(info.getName());
			courseInfo.setOrgName(info.getOrgName());
			courseInfo.setCourseName(info.getCourseName());
			courseInfo.setTimeBegin(Integer.parseInt("" + info.getStartTime()));
			courseInfo.setTimeEnd(Integer.parseInt("" + info.getEndTime()));
			courseInfo.setHomeworkId(info.getHomeworkId());
			courseInfo.setStudentUuid(info.getUuid());
			courseInfo.setCourseId(info.getCourseId());
			courseInfo.setOrgId(info.getOrgId());
		} else {
			// Only this branch passes a Course directly, and only here is mTimeBegin recorded.
			courseInfo = (Course) bundle.getSerializable("courseInfo");
			mTimeBegin = courseInfo.getTimeBegin();
		}

		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");

		cover = bundle.getString("course", "");

		work_scroll = (ScrollView) findViewById(R.id.work_scroll);
		rl_cover = (FrameLayout) findViewById(R.id.rl_cover);
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("课堂点评");
		titleRightButton.setText("发送");
		titleRightButton.setVisibility(View.VISIBLE);
		work_edit_head = (RoundImageView) findViewById(R.id.work_edit_head);
		work_edit_stuname = (TextView) findViewById(R.id.work_edit_stuname);
		work_message_img = (ImageView) findViewById(R.id.work_message_img);
		course_name = (TextView) findViewById(R.id.course_name);
		class_time = (TextView) findViewById(R.id.class_time);
		class_address = (TextView) findViewById(R.id.class_address);

		work_all_comment = (LinearLayout) findViewById(R.id.work_all_comment);
		work_dis_comment = (LinearLayout) findViewById(R.id.work_dis_comment);// 控制总评用，点击总评标题时隐藏
		work_all_comment_img = (ImageView) findViewById(R.id.work_all_comment_img);
		ll_startContain = (LinearLayout) findViewById(R.id.ll_startContain);

		work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);
		work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);

		tv_comment_start = (TextView) findViewById(R.id.tv_comment_start);
		tv_comment = (TextView) findViewById(R.id.tv_comment);

		main_point_tv_content = (EditText) findViewById(R.id.main_point_tv_content);

		re_recording_linear = (LinearLayout) findViewById(R.id.re_recording_linear);
		record_img_start = (ImageView) findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) findViewById(R.id.record_img_play);
		record_text_popup = (TextView) findViewById(R.id.record_text_popup);

		sendpic_linear = (LinearLayout) findViewById(R.id.sendpic_linear);
		main_point_gv_pic = (MyGridView) findViewById(R.id.main_point_gv_pic);

		sendpic_linear.setVisibility(View.VISIBLE);
		main_point_gv_pic.setVisibility(View.VISIBLE);

		// A background drawable is set so that touches outside the popup dismiss it; focusable
		// lets it take key events.
		mPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
		mLlPop = (LinearLayout) view.findViewById(R.id.ll_popup);
		mPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setContentView(view);

		mRlPop = (RelativeLayout) view.findViewById(R.id.parent_all_popup);
		mBtnCamare = (Button) view.findViewById(R.id.camera_popup);
		mBtnPhoto = (Button) view.findViewById(R.id.photo_popup);
		mBtnCancel = (Button) view.findViewById(R.id.cancel_popup);

		// A blank icon URL shows the fallback head image directly; otherwise Picasso loads the URL
		// with that same image as placeholder and error image.
		String url = courseInfo.getStudentIconURL();
		if (StringUtils.isNotBlank(url)) {
			Picasso.with(this).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed)
					.into(work_edit_head);
		} else {
			work_edit_head.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
		}

		work_edit_stuname.setText("" + courseInfo.getStudentName());
		course_name.setText("" + courseInfo.getCourseName());
		class_address.setText("" + courseInfo.getOrgName());

		String textString = getResources().getString(R.string.find_today_time);
		// The recent-comment entry shows only the date; every other entry fills the
		// find_today_time format with start and end times as HH:mm.
		if (recentcomment == -1) {
			String showText = DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "yyyy-MM-dd");
			class_time.setText("（" + showText + "）");
		} else {
			String begin = DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "HH:mm");
			String end = DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(), "HH:mm");

			String showText = String.format(textString, begin, end);
			class_time.setText("（" + showText + "）");
		}
		adapter = new MainPointAdapter(this);
		main_point_gv_pic.setAdapter(adapter);

		// homeworkId, courseId and mScheduleUuid are copied from courseInfo here, after every
		// branch above has built it.
		homeworkId = courseInfo.getHomeworkId();
		courseId = courseInfo.getCourseId();
		mScheduleUuid = courseInfo.getScheduleUuid();
		// Locked mode: the overlay explains why the form is closed, and a touch listener returning
		// true consumes every touch on the scroll view.
		if ("未上".equals(cover)) {
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditActivity.this);
					builder.setTitle("提示").setMessage("还没上的课不能点评哦~")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create().show();

				}
			});
			work_scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		} else {
			rl_cover.setVisibility(View.GONE);
			// Returning false lets the scroll view handle touches normally.
			work_scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false;
				}
			});

			// A positive id means a review already exists, so it is fetched; otherwise an empty
			// attachment is installed so later sends have one to fill.
			if (homeworkId > 0) {

				// 初始化作业请求
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("clientType", "2");
				map.put("userUuid", userUuid);
				map.put("studentUuid", courseInfo.getStudentUuid());
				map.put("org_id", courseInfo.getOrgId());
				map.put("homework_id", homeworkId);
				// initWorkTask must run before execute because it is what assigns asynTask.
				initWorkTask();
				asynTask.execute(map);
			} else {
				attac = new HomeworkAttachment();
				homework.setAttachment(attac);
			}
		}

		// The star-total thread starts in both modes and runs until onDestroy clears its flag.
		threadShow = new ThreadShow(true);
		thread = new Thread(threadShow);
		thread.start();// 启动线程
	}

	/**
	 * One listener routes all button clicks by view id, while the grid gets its own item click and
	 * long click handlers.
	 */
	private void setListener() {
		NewHomeworkListener listen = new NewHomeworkListener();
		backButton.setOnClickListener(listen);
		titleRightButton.setOnClickListener(listen);
		work_all_comment.setOnClickListener(listen);
		record_img_start.setOnClickListener(listen);
		record_img_stop.setOnClickListener(listen);
		record_img_play.setOnClickListener(listen);
		sendpic_linear.setOnClickListener(listen);
		re_recording_linear.setOnClickListener(listen);
		mBtnCancel.setOnClickListener(listen);
		mBtnCamare.setOnClickListener(listen);
		mBtnPhoto.setOnClickListener(listen);
		work_message_img.setOnClickListener(listen);
		// 查看大图，放大缩小图片等等功能
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == selectedPicture.size()) {
					displayPOP();
				} else {
					// 将获取到的图片URL传送给查看大图的Activity
					String[] PhotoURLs = new String[selectedPicture.size()];
					String[] descs = new String[selectedPicture.size()];
					for (int i = 0; i < selectedPicture.size(); i++) {
						// The prefix test takes four characters, so every entry must be at least
						// four characters long.
						if (selectedPicture.get(i).substring(0, 4).equals("http")) {
							PhotoURLs[i] = selectedPicture.get(i);
						} else {
							PhotoURLs[i] = 
									"file://" + 
											selectedPicture.get(i);
						}
						descs[i] = (i + 1) + " / " + selectedPicture.size();
					}
					Intent intent = new Intent(NewHomeworkEditActivity.this, PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", PhotoURLs);
					intent.putExtra("descs", descs);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		// Long pressing the add tile does nothing; returning true consumes the press so no click
		// follows.
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position != selectedPicture.size()) {
					new AlertDialog.Builder(NewHomeworkEditActivity.this).setTitle("提示").setMessage("是否删除图片？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// A local picture is removed from the grid list and the backup
									// set is rewritten, as an empty set once the last one is gone.
									if (!"http".equals(selectedPicture.get(position).substring(0, 4))) {
										selectedPicture.remove(position);

										SharedPreferences.Editor edit = backUpSP.edit();
										Set<String> pictureSet = new TreeSet<String>();
										if (selectedPicture != null && selectedPicture.size() > 0) {
											for (int j = 0; j < selectedPicture.size(); j++) {
												pictureSet.add(selectedPicture.get(j));
											}
											edit.putStringSet(PICTURE, pictureSet);
										} else {
											edit.putStringSet(PICTURE, pictureSet);
										}
										edit.commit();

										adapter.notifyDataSetChanged();

									} else if ("http".equals(selectedPicture.get(position).substring(0, 4))) {
										// 把七牛的key值拿出来
										String url = selectedPicture.get(position);
										String[] keyKey = url.split("/");
										String key = keyKey[keyKey.length - 1];
										delKeys.add(key);

										homework.getAttachment().getPictureURLs().remove(url);
										homework.getAttachment().getPictures().remove(key);
										adapter.notifyDataSetChanged();
									}
								}
							}).setNegativeButton("取消", null).create().show();
				}
				return true;
			}
		});
	}

	/**
	 * Builds a delete request for one stored file; a failure only shows a toast, and the send flow
	 * does not wait for the result.
	 */
	private void initDelURLTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://www.app-server.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String data) {
				if (StringUtils.isBlank(data)) {
					showToast(NewHomeworkEditActivity.this, "删除图片出错");
					return;
				}
				try {
					JSONObject json = new JSONObject(data);
					int code = json.getInt("code");
					if (code != 1) {
						showToast(NewHomeworkEditActivity.this, "删除图片出错，错误码（" + code + "）");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Empties the selection and shows the add row in place of the grid.
	 */
	private void closePicture() {
		selectedPicture.clear();
		sendpic_linear.setVisibility(View.VISIBLE);
		main_point_gv_pic.setVisibility(View.GONE);
	}

	// ** ------------------------------------录音操作---------------------------------- */
	private void refreshRecord() {
		// Re-record: cancels the timer, stops any recording and playback, and deletes the old file
		// only when it is local, not a server URL. Then it resets the recorder row and clears
		// VOICE, and also the saved note text, from the backup, and drops the attachment's voice
		// URL.
		recordHandler.removeCallbacks(recordRunnable);
		stopRecord();
		if (mPlayer != null)
			stopPlayRecord();
		if (StringUtils.isNotBlank(recordFilePath)) {
			if (!"http".equals(recordFilePath.substring(0, 4))) {
				File f = new File(recordFilePath);
				if (f.exists()) {
					f.delete();
				}
			}
			recordFilePath = null;
		}

		re_recording_linear.setVisibility(View.GONE);
		record_img_play.setVisibility(View.GONE);
		record_text_popup.setText("点击开始录音");
		record_img_start.setVisibility(View.VISIBLE);
		SharedPreferences.Editor edit = backUpSP.edit();
		edit.putString(VOICE, null);
		edit.putString(TVCONTENT, null);
		edit.commit();
		homework.getAttachment().setVoiceURL(null);
	}

	// 开始录音
	private void startRecording() {
		// Without mounted external storage only a toast is shown. Otherwise the timer restarts
		// from zero, the file is named record_ plus the current milliseconds plus RECORD_TYPE, and
		// the first tick comes after 500 ms with each later tick 1000 ms apart.
		if (!sdCardExit) {
			showToast(this, "请插入SD存储卡");
		} else {
			currentSec = 0;
			currentMin = 0;
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.VISIBLE);
			record_img_play.setVisibility(View.GONE);
			re_recording_linear.setVisibility(View.VISIBLE);

			recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
			recordHandler.postDelayed(recordRunnable, 500);
			startRecord();
		}
	}

	// 显示POP
	private void displayPOP() {
		// Slides the choice panel in and shows the popup at the bottom of the root view.
		mLlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		mPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Hides the popup and clears the slide animation so it can run again next time.
	 */
	private void clearPop() {
		mPop.dismiss();
		mLlPop.clearAnimation();
	}

	/**
	 * Uploads one local picture: it requests an upload token for the file size, uploads with the
	 * Qiniu UploadManager, and adds the returned key to the attachment's pictures. The upload that
	 * completes last moves on to the recording or to sending. Exceptions are printed and stop the
	 * chain without a toast.
	 */
	private void downImage(final String path) {
		File f = new File(path);
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			int fileSize = Utils.getFileSize(this, f);
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("file_key", "");
			// The file size is sent as size_limit when requesting the token.
			map.put("size_limit", "" + fileSize);
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {

				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String data) {
					try {
						if (StringUtils.isBlank(data)) {
							showToast(NewHomeworkEditActivity.this, "获取上传图片凭证服务器出错！");
							return;
						}
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 1) {
							// 开始
							String token = json.getString("token");
							UploadManager uploadManager = new UploadManager();
							// The key argument is null, so the stored key is read from the upload
							// response.
							uploadManager.put(path, null, token, new UpCompletionHandler() {

								@Override
								public void complete(String paramString, ResponseInfo paramResponseInfo,
										JSONObject paramJSONObject) {

									try {
										if (paramResponseInfo.isOK()) {
											// The first completed upload installs the pictures
											// field as the key list when the attachment has none
											// yet.
											if (homework.getAttachment().getPictures() == null) {
												homework.getAttachment().setPictures(pictures);
												homework.getAttachment().getPictures()
														.add(paramJSONObject.getString("key"));
											} else {
												homework.getAttachment().getPictures()
														.add(paramJSONObject.getString("key"));
											}
											picCount++;
											// Only the callback that completes the set moves on:
											// to sendHomework when there is no local recording,
											// otherwise to uploadVoice.
											if (picAmount != 0 && picAmount == picCount) {
												if (voiceAmount == 0) {
													sendHomework();
												} else {
													uploadVoice();
												}
											}

										} else {
											// 上传失败
											showToast(NewHomeworkEditActivity.this, "上传图片出错");
											dismissDialog();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);
						} else {
							showToast(NewHomeworkEditActivity.this, "获取上传图片凭证出错！错误码(" + code + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			asynTask.execute(map);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acts only on a local recording path. If a voice key from an earlier send exists, its
	 * deletion is started first without waiting, then the new file is uploaded; a server URL leads
	 * to no upload.
	 */
	private void uploadVoice() {
		String voiceUrl = homework.getAttachment().getVoiceURL();
		if (StringUtils.isNotBlank(voiceUrl)) {
			if (!"http".equals(voiceUrl.substring(0, 4))) {
				if (StringUtils.isNotBlank(homework.getAttachment().getVoice())) {
					delVoice();
				}
				downVoice(voiceUrl);
			}

		}
	}

	/**
	 * Sends a delete request for the stored voice key; initDelVoiceTask must assign asynTask
	 * before execute.
	 */
	private void delVoice() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("file_key", homework.getAttachment().getVoice());
		initDelVoiceTask();
		asynTask.execute(map);
	}

	/**
	 * Same token and upload sequence as downImage, but the returned key becomes the attachment's
	 * voice, and the single expected upload triggers sendHomework.
	 */
	private void downVoice(final String path) {
		File f = new File(path);
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			int fileSize = Utils.getFileSize(this, f);
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("file_key", "");
			map.put("size_limit", "" + fileSize);
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {

				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String data) {
					try {
						if (StringUtils.isBlank(data)) {
							showToast(NewHomeworkEditActivity.this, "获取上传录音凭证服务器出错！");
							return;
						}
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 1) {
							// 开始
							String token = json.getString("token");
							UploadManager uploadManager = new UploadManager();
							uploadManager.put(path, null, token, new UpCompletionHandler() {

								@Override
								public void complete(String paramString, ResponseInfo paramResponseInfo,
										JSONObject paramJSONObject) {
									try {
										if (paramResponseInfo.isOK()) {
											homework.getAttachment().setVoice(paramJSONObject.getString("key"));
											voiceCount++;
											if (voiceAmount != 0 && voiceAmount == voiceCount) {
												sendHomework();
											}
										} else {
											showToast(NewHomeworkEditActivity.this, "上传录音出错");
											dismissDialog();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);
						} else {
							showToast(NewHomeworkEditActivity.this, "获取上传录音凭证出错！错误码(" + code + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			asynTask.execute(map);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the delete request for the old recording; a blank reply closes the progress dialog
	 * with a toast, and a success is only logged.
	 */
	private void initDelVoiceTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://www.app-server.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String data) {

				if (StringUtils.isBlank(data)) {
					disDialog();
					showToast(NewHomeworkEditActivity.this, "删除七牛录音出错");
					return;
				}
				try {
					JSONObject json = new JSONObject(data);
					int code = json.getInt("code");
					if (code == 1) {
						System.out.println("删除七牛录音成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Posts the finished review: ids as strings, the four grades, the end date formatted
	 * yyyy-MM-dd, an empty sections list, multi set to false and the attachment object with its
	 * upload keys.
	 */
	private void sendHomework() {
		List<Sections> secList = new ArrayList<Sections>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("studentUuid", "" + courseInfo.getStudentUuid());
		map.put("org_id", "" + courseInfo.getOrgId());
		map.put("course_id", "" + courseInfo.getCourseId());
		map.put("homework_id", "" + homeworkId);
		map.put("date", DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(), "yyyy-MM-dd"));
		map.put("grade_1", homework.getGrade1());
		map.put("grade_2", homework.getGrade2());
		map.put("grade_3", homework.getGrade3());
		map.put("grade_4", homework.getGrade4());
		map.put("multi", false);
		map.put("sections", secList);
		map.put("homework_attachment", homework.getAttachment());

		downHomeworkTask();
		asynTask.execute(map);
	}

	/**
	 * Builds the send request. On code 1 it triggers the push task, marks isSendWork, clears the
	 * draft backup and the static selections, and finishes. The progress dialog is closed in
	 * finally on every outcome.
	 */
	private void downHomeworkTask() {
		asynTask = new NetAsynTask("send_homework_ident",
				"https://www.app-server.example:8902/AppSvr/SetStudentHomework/", new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String data) {
				if (StringUtils.isBlank(data)) {
					disDialog();
					showToast(NewHomeworkEditActivity.this, "点评内容服务器出错！稍候再试");
					return;
				}
				try {
					JSONObject json = new JSONObject(data);
					int code = json.getInt("code");

					if (code == 1) {
						sendHomeworkId = json.getInt("homeworkId");

						SuccessTask task = new SuccessTask();
						// Arguments go in the order student uuid, new homework id, org id, which
						// SuccessTask joins as path segments.
						task.execute(courseInfo.getStudentUuid(), sendHomeworkId + "", courseInfo.getOrgId() + "");

						SharedPreferences.Editor ed = sp.edit();// 编辑状态发送完成
						ed.putBoolean("isSendWork", true);
						ed.commit();

						// 将备份的数据全部删除
						backUpSP.edit().clear().commit();
						// Tells onStop not to write the draft back into the backup that was just
						// cleared.
						draftCleared = true;
						showToast(NewHomeworkEditActivity.this, "点评内容发送成功");

						if (YzConstant.sendHomeworks.size() > 0) {
							YzConstant.sendHomeworks.clear();
						}
						if (sections != null) {
							sections = null;
						}
						finishActivity();

					} else {
						showToast(NewHomeworkEditActivity.this, "发送点评内容失败！错误码(" + code + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					disDialog();
				}

			}
		});
	}

	/**
	 * Fetches the saved review: the progress dialog is shown before the request, and the grades,
	 * note, voice and both picture lists are copied into homework and the shared attachment. The
	 * dialog is dismissed in every outcome.
	 */
	private void initWorkTask() {
		asynTask = new NetAsynTask("get_homework_ident",
				"https://www.app-server.example:8902/AppSvr/GetStudentHomework/", new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
				showDialog();
			}

			@Override
			public void afterTask(String data) {
				if (StringUtils.isBlank(data)) {
					showToast(NewHomeworkEditActivity.this, "获取点评内容服务器出错");
					dismissDialog();
					return;
				}
				try {
					JSONObject json = new JSONObject(data);
					int code = json.getInt("code");

					if (code == 1) {
						long setTime = json.getLong("setTime");
						int grade1 = json.getInt("grade1");
						int grade2 = json.getInt("grade2");
						int grade3 = json.getInt("grade3");
						int grade4 = json.getInt("grade4");

						homework.setSetTime(setTime);
						homework.setGrade1(grade1);
						homework.setGrade2(grade2);
						homework.setGrade3(grade3);
						homework.setGrade4(grade4);

						// getString and getJSONArray throw when a key is missing. The exception is
						// caught below, so the form then stays unfilled, a toast is shown and the
						// dialog is dismissed.
						JSONObject attachmentJSON = json.getJSONObject("attachment");
						String note = attachmentJSON.getString("note");
						String voice = attachmentJSON.getString("voice");
						String voiceURL = attachmentJSON.getString("voiceURL");

						List<String> pictureURLs = new ArrayList<String>();
						JSONArray pictuArray = attachmentJSON.getJSONArray("pictureURLs");
						for (int i = 0; i < pictuArray.length(); i++) {
							pictureURLs.add(pictuArray.getString(i));
						}
						// Removes repeated entries while keeping the first copy; j is stepped back
						// after a removal so the element that shifts into slot j is checked too.
						// For example, u1, u2, u1 becomes u1, u2.
						for (int i = 0; i < pictureURLs.size(); i++) {
							for (int j = 0; j < pictureURLs.size(); j++) {
								if (i != j) {
									if (pictureURLs.get(i).equals(pictureURLs.get(j))) {
										pictureURLs.remove(j);
										j--;
									}
								}
							}
						}

						List<String> pictures = new ArrayList<String>();
						JSONArray pictuArray2 = attachmentJSON.getJSONArray("pictures");
						for (int i = 0; i < pictuArray2.length(); i++) {
							pictures.add(pictuArray2.getString(i));
						}
						for (int i = 0; i < pictures.size(); i++) {
							for (int j = 0; j < pictures.size(); j++) {
								if (i != j) {
									if (pictures.get(i).equals(pictures.get(j))) {
										pictures.remove(j);
										j--;
									}
								}
							}
						}

						// Fills the shared attachment in place, so onResume and later sends see
						// the server data; handler then copies it into the views.
						attachment.setNote(note);
						attachment.setVoice(voice);
						attachment.setVoiceURL(voiceURL);
						attachment.setPictures(pictures);
						attachment.setPictureURLs(pictureURLs);

						homework.setAttachment(attachment);

						handler.sendEmptyMessage(0);
					} else {
						showToast(NewHomeworkEditActivity.this, "获取点评内容失败，错误码(" + code + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(NewHomeworkEditActivity.this, "获取点评内容服务器出错");
				} finally {
					dismissDialog();
				}

			}
		});
	}

	// ** ------------------------------------录音相关---------------------------------- */
	/** 定时器相关 **/
	private Handler recordHandler = new Handler();
	/**
	 * Each tick advances the label. When currentSec reaches 60 the minute goes up and the seconds
	 * go back to 00, so one minute and nine seconds shows "01:09" and the tick after 00:59 shows
	 * "01:00".
	 */
	private Runnable recordRunnable = new Runnable() {

		@Override
		public void run() {
			currentSec = currentSec + 1;
			if (currentSec < 10) {
				record_text_popup.setText("0" + currentMin + ":0" + currentSec);
			} else if (currentSec >= 10 && currentSec < 60) {
				record_text_popup.setText("0" + currentMin + ":" + currentSec);
			} else if (currentSec == 60) {
				currentMin++;
				currentSec = 0;
				record_text_popup.setText("0" + currentMin + ":0" + currentSec);
			}

			// The runnable reposts itself every second until the stop button, a re-record or a
			// failed start removes it from recordHandler.
			recordHandler.postDelayed(this, 1000);
		}
	};

	/** 点评录音相关 **/

	/** 开始录音 **/
	private void startRecord() {
		// MediaRecorder needs source, output format, encoder, output file, prepare and start in
		// this order. On any failure the recorder is released, the path is blanked so later checks
		// skip it, the timer stops and the start button comes back.
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置音频输出格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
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
			re_recording_linear.setVisibility(View.GONE);
			record_text_popup.setText("点击开始录音");
		}
	}

	/** 停止录音 **/
	private void stopRecord() {
		// stop can throw, for example when called right after start, so release runs in finally,
		// and nulling the field makes a second call do nothing.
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

	/** 开始播放 **/
	private void startPlayRecord() {
		// A new player is built on each play. After reset it is idle, so isPlaying is false and
		// the prepare and start branch runs; prepare blocks until a local file or URL is ready.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) { // 当前不在播放状态
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
			} else { // 当前在播放状态
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 停止播放 **/
	private void stopPlayRecord() {
		// With mPlayer null the resulting exception is caught and printed, so a stop without a
		// player has no other effect.
		try {
			// The player is stopped if it is still playing, then released.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 录音播放完成监听器
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// When playback ends the icon and text are reset and the player released; isPlay goes
			// back to true so the next tap plays again.
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay = true;

		}
	}

	/**
	 * Locked mode closes at once; otherwise the user confirms. Confirming clears the static
	 * selections and deletes a local recording file but leaves the backup, so onStop still saves
	 * the rest of the draft.
	 */
	private void fisActivity() {
		if ("未上".equals(cover)) {
			finishActivity();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditActivity.this);
			builder.setTitle("提示");
			builder.setMessage("放弃编辑，确认退出？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (YzConstant.sendHomeworks.size() > 0) {
						YzConstant.sendHomeworks.clear();
					}
					if (sections != null) {
						sections = null;
					}

					if (StringUtils.isNotBlank(recordFilePath)
							&& !"http".equals(recordFilePath.substring(0, 4))) {// 释放的时候还要删除录音
						File f = new File(recordFilePath);
						if (f.exists()) {
							f.delete();
						}

					}
					finishActivity();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	// 请求返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The picker returns the whole selection, which replaces both
		// the grid list and the attachment's pictureURLs, and only a non-empty selection is
		// written to the backup.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_PICK) {
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			adapter.notifyDataSetChanged();
			sendpic_linear.setVisibility(View.GONE);
			main_point_gv_pic.setVisibility(View.VISIBLE);
			homework.getAttachment().setPictureURLs(selectedPicture);

			SharedPreferences.Editor edit = backUpSP.edit();
			if (selectedPicture != null && selectedPicture.size() > 0) {
				Set<String> pictureSet = new TreeSet<String>();
				for (int i = 0; i < selectedPicture.size(); i++) {
					pictureSet.add(selectedPicture.get(i));
				}
				edit.putStringSet(PICTURE, pictureSet);
				edit.commit();
			}
		}

	}

	/**
	 * Handles every button registered in setListener, switching on the view id.
	 */
	class NewHomeworkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton:
				fisActivity();
				break;
			case R.id.titleRightButton:

				// Counters restart so a second send tap does not carry over counts from an earlier
				// attempt.
				picAmount = 0;
				picCount = 0;
				voiceAmount = 0;
				voiceCount = 0;
				// Sending needs at least one bar with a whole star; ratings below 1 truncate to 0.
				if (((int) work_ratingbar_1.getRating() <= 0) && ((int) work_ratingbar_2.getRating() <= 0)
						&& ((int) work_ratingbar_3.getRating() <= 0) && ((int) work_ratingbar_4.getRating() <= 0)) {

					Utils.toast(NewHomeworkEditActivity.this, "评完星才可以发送作业！");
					return;

				}

				homework.setGrade1((int) work_ratingbar_1.getRating());
				homework.setGrade2((int) work_ratingbar_2.getRating());
				homework.setGrade3((int) work_ratingbar_3.getRating());
				homework.setGrade4((int) work_ratingbar_4.getRating());

				String note = main_point_tv_content.getText().toString().trim();
				// A blank text box leaves whatever note the attachment already had.
				if (StringUtils.isNotBlank(note)) {
					homework.getAttachment().setNote(note);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditActivity.this);
				builder.setTitle("提示");
				builder.setMessage("编辑完成，确认发送？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog opens before any request and is closed by the send,
						// error or push paths.
						NewHomeworkEditActivity.this.dialog.show();

						// Each queued server picture gets its own delete task, because
						// initDelURLTask replaces asynTask on every pass.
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
						// Only local paths, those without the "http" prefix, count toward
						// picAmount; server pictures are sent as they are.
						if (homework.getAttachment().getPictureURLs() != null) {
							int picUrls = homework.getAttachment().getPictureURLs().size();
							for (int j = 0; j < picUrls; j++) {
								String url = homework.getAttachment().getPictureURLs().get(j);
								if (!"http".equals(url.substring(0, 4))) {
									picAmount++;
								}
							}
						}
						if (StringUtils.isNotBlank(homework.getAttachment().getVoiceURL())) {
							if (!"http".equals(homework.getAttachment().getVoiceURL().substring(0, 4))) {
								voiceAmount++;
							}
						}
						// Pictures go first, and the voice upload and the final send are chained
						// from the picture callbacks; with no local pictures the chain starts at
						// the voice, and with neither the review is sent at once.
						if (picAmount > 0) {// 上传图片
							for (int j = 0; j < homework.getAttachment().getPictureURLs().size(); j++) {
								String imgUrl = homework.getAttachment().getPictureURLs().get(j);
								if (StringUtils.isNotBlank(imgUrl) && !"http".equals(imgUrl.substring(0, 4))) {// 不是服务器上的图片

									if (homework.getAttachment().getPictureURLs() == null) {
										homework.getAttachment().setPictures(picturesURL);
									}
									downImage(imgUrl);
								}
							}
							// Inside this callback dialog is the parameter, so this closes the
							// confirmation alert; the progress dialog was reached through
							// NewHomeworkEditActivity.this and stays up.
							dialog.dismiss();
						} else if (voiceAmount > 0) {
							// 删除七牛上的录音 上传录音
							uploadVoice();
						} else {
							sendHomework();
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
			case R.id.re_recording_linear:// 重新录音

				// Confirming a re-record discards the current recording through refreshRecord.
				AlertDialog.Builder rebuilder = new AlertDialog.Builder(NewHomeworkEditActivity.this);
				rebuilder.setTitle("录音提示");
				rebuilder.setMessage("确认重新录音？");
				rebuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshRecord();
					}
				});
				rebuilder.setNegativeButton("取消", null);
				rebuilder.create().show();
				break;
			case R.id.selected_book_relative:
				Intent allIntent = new Intent(NewHomeworkEditActivity.this, NewSelectedBookActivity.class);
				startActivity(allIntent);
				break;
			case R.id.record_img_start:
				startRecording();
				break;
			// Stopping cancels the timer before releasing the recorder, then saves the path both
			// to the backup, when it is not blank, and to the attachment.
			case R.id.record_img_stop:
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				recordHandler.removeCallbacks(recordRunnable);
				record_text_popup.setText("录音完成");
				stopRecord();
				isPlay = true;

				if (StringUtils.isNotBlank(recordFilePath)) {
					SharedPreferences.Editor edit = backUpSP.edit();
					edit.putString(VOICE, recordFilePath);
					edit.commit();
				}

				homework.getAttachment().setVoiceURL(recordFilePath);
				break;
			case R.id.record_img_play:
				// Toggles between starting and stopping playback; isPlay flips after each tap.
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
				break;
			case R.id.sendpic_linear:
				displayPOP();
				break;
			// Both choices need the CAMERA permission and pass the current selection; only this
			// one adds INTENT_CAMARE. The cast requires selectedPicture to be an ArrayList at
			// runtime, and the popup closes either way.
			case R.id.camera_popup:
				boolean camera = Utils.getPermissions(NewHomeworkEditActivity.this, Manifest.permission.CAMERA);
				if (camera) {
					Intent intentOne = new Intent(NewHomeworkEditActivity.this, HomeworkSelectPictureActivity.class);
					intentOne.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE,
							(ArrayList<String>) selectedPicture);
					intentOne.putExtra(INTENT_CAMARE, INTENT_CAMARE);
					startActivityForResult(intentOne, REQUEST_PICK);
				} else {
					Utils.showPermissionsDialog(NewHomeworkEditActivity.this);
				}
				clearPop();
				break;
			case R.id.photo_popup:
				boolean camera2 = Utils.getPermissions(NewHomeworkEditActivity.this, Manifest.permission.CAMERA);
				if (camera2) {
					Intent intent = new Intent(NewHomeworkEditActivity.this, HomeworkSelectPictureActivity.class);
					intent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE,
							(ArrayList<String>) selectedPicture);
					startActivityForResult(intent, REQUEST_PICK);
				} else {
					Utils.showPermissionsDialog(NewHomeworkEditActivity.this);
				}
				clearPop();
				break;
			case R.id.cancel_popup:
				clearPop();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same confirmation as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 表格适配器
	class MainPointAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MainPointAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra cell for the add tile at the end, so an empty selection still shows one
			// cell.
			return selectedPicture.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;
			// Recycled views keep their holder in the tag, so findViewById runs only when a cell
			// is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
				holder.new_write_cruces_item_img = (ImageView) view.findViewById(R.id.new_write_cruces_item_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (position == selectedPicture.size()) {

				imageLoader
						.displayImage("drawable://2130838796",
								holder.new_write_cruces_item_img, options);
			} else {

				if (selectedPicture.get(position).substring(0, 4).equals("http")) {
					imageLoader
							.displayImage(
									StringUtils.thumbUrl(selectedPicture.get(position)), holder.new_write_cruces_item_img,
									options);
				} else {
					imageLoader.displayImage(
							"file://" + selectedPicture.get(position), holder.new_write_cruces_item_img,
							options);
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	}

	/**
	 * Sends the push notification for a sent review as a POST whose path carries the three
	 * arguments. Reading the response code makes the request go out, errors are only printed, and
	 * onPostExecute closes the progress dialog.
	 */
	class SuccessTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				String ur = "https://www.app-server.example/push/homework/" + params[0] + "/" + params[1] + "/"
						+ params[2];
				URL url = new URL(HttpUrl.of(ur));
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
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

	// 控制进度在该区域内改变
	Handler handlerTimer = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 1, posted by ThreadShow, updates the total; ratings of 3, 4, 2.5 and 0
			// show 3 + 4 + 2 + 0 = 9 stars.
			if (msg.what == 1) {

				int rating1 = (int) work_ratingbar_1.getRating();
				int rating2 = (int) work_ratingbar_2.getRating();
				int rating3 = (int) work_ratingbar_3.getRating();
				int rating4 = (int) work_ratingbar_4.getRating();
				int sum = rating1 + rating2 + rating3 + rating4;
				tv_comment_start.setText("总得星：" + sum + "颗星星");
			}
		}
	};

	private ThreadShow threadShow;

	private Thread thread;

	/**
	 * Copied from courseInfo in findViews; mTimeBegin is set only when the intent passes a Course
	 * directly.
	 */
	private String mScheduleUuid;
	/**
	 * Id returned by a successful send, passed to the push task.
	 */
	private int sendHomeworkId = 0;
	/**
	 * Set after a successful send so that onStop leaves the cleared backup empty.
	 */
	private boolean draftCleared = false;
	private int mTimeBegin;

	/**
	 * Posts a message to handlerTimer every 200 ms while flag is true; flag is volatile so the
	 * write from onDestroy on the main thread is seen by this loop.
	 */
	class ThreadShow implements Runnable {

		private volatile boolean flag;

		public ThreadShow(boolean b) {
			flag = b;
		}

		@Override
		public void run() {
			while (flag) {
				try {
					// Sleeping first means the first refresh comes 200 ms after the thread starts.
					Thread.sleep(200);
					Message msg = new Message();
					msg.what = 1; // 消息(一个整型值)
					handlerTimer.sendMessage(msg);// 每隔200毫秒发送一个msg给handlerTimer
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
