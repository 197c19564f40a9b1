/*
 * Runs the homework editing screen for one class session. It builds a Course from whichever intent
 * extra is present. It then asks the server for the current time and the student list and, when a
 * homework id exists, for the full homework. The replies fill the rating bars, the note, the grid
 * of video, voice and picture cells, and the student and parent lists. Network callbacks hand
 * their results to the main handler by message number, and that handler rebuilds adapters from the
 * shared homework object and selectedPicture. Sending runs in stages: local pictures are uploaded
 * one by one, then a local voice file, and the homework is posted only when picCount and
 * voiceCount reach their totals. Every request builder replaces the single asynTask field, so each
 * builder must run just before its execute call.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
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
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.HomeworkMessageParent;
import com.norratec.zxzmteacher.entity.HomeworkMessageSection;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.CharacterParser;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.PinyinComparator;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.HorizontalListView;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.RoundImageView;
import com.norratec.zxzmteacher.widget.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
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
 * Homework editing screen built from the Course passed in or rebuilt from a homework entry. NewApi
 * lint warnings are suppressed for the whole class, so API-level checks for newer calls are not
 * flagged here.
 *
 * Homework editing screen for a class session: a grid of the video, voice note and pictures, four
 * behaviour ratings, and a student list that opens each student's own homework.
 *
 * Screen that rates a homework with four star bars, attaches a note, pictures, voice and one
 * recorded video, and sends it with "multi" set to true. The player-prepared callback is required
 * by the interface but does nothing.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {

	/**
	 * Read from the userInfo preferences in findViews and sent as userUuid with every request this
	 * screen makes, including uploads, deletions and replies.
	 */
	private String userUuid = "";
	private Button send_workBt;
	private TextView course_name;
	private TextView class_time;
	private TextView class_address;
	
	
	
	/**
	 * Shows the sum of the four ratings, each cut to an int, so bars of 3, 4, 2 and 5 stars show
	 * 总星：14.
	 */
	private TextView sun_ratingTv;//总星
	
	private TextView much_parent_showTV;
	private ImageView much_stu_stateIV;
	private ImageView much_parent_stateIV;
	private ImageView work_attendance_stateIv;//考勤表情
	/**
	 * Set once in findViews from one of four intent shapes; the labels, the check-in window, the
	 * draft file name and nearly every request read it afterwards, so it has to be filled before
	 * anything else runs.
	 */
	private Course course =  null;
	
	private RelativeLayout much_parent_relative;
	private RelativeLayout much_parent_content_relative;
	private RelativeLayout much_stu_relative;
	private MyListView much_stu_list;
	
	private MyListView much_parent_list;
	private SideBar much_parent_sideBar;
	
	private RelativeLayout voice_play_relative;//语音播放
	private ImageView voice_play_imgIv;//语音播放图片
	private TextView voice_play_stateTv;//语音播放状态
	private LinearLayout voice_del_linear;
	
	private MainPointAdapter adapter;
	private DisplayImageOptions options;
	private ImageView iv_share_img;
	private ImageView record_img_start_ydd;//没有录音的状态
	
	private HorizontalListView work_stu_head;
	private HorListViewAdapter mHorListViewAdapter;
	
	private LinearLayout record_img_start_gzbj;//工作表界面
	private RelativeLayout work_dis_comment;//布局隐藏按钮
	private ImageView open_startRecord_image;
	private ImageView open_startPic_image;
	
	private MyGridView main_point_gv_pic;
	private RatingBar work_ratingbar_1,work_ratingbar_2, work_ratingbar_3, work_ratingbar_4;
	private EditText main_point_tv_content, feedback_msg_sendET;
	
	/**
	 * The "course" string extra. The value 未上 switches the screen to read-only: the send button
	 * hides, a cover catches taps and the scroll view swallows touches. The value is also passed
	 * on to the student screens.
	 */
	private String cover = "";
	
	private PopupWindow recordPop = null;
	private PopupWindow picPop = null;
	/**
	 * True only when external storage was mounted when the screen was created; startRecording
	 * refuses to record and shows a toast otherwise. A card mounted later is not noticed.
	 */
	private boolean sdCardExit = false;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Path or URL of the current voice note. A value beginning with http is treated as already on
	 * the server. Any other value is a local file that has to be uploaded at send time or deleted
	 * from disk when discarded.
	 */
	private String recordFilePath = null;	//录音路径
	private String recordFileName = null;	//录音文件名
	private String RECORD_TYPE = ".m4a";
	/**
	 * Toggle shared by the grid voice cell, the popup play button and voice_play_imgIv. True means
	 * the next tap starts playback and false means it stops it; the completion listeners set it
	 * back to true.
	 */
	private boolean isPlay = false;
	/**
	 * Elapsed recording time, advanced by recordRunnable once a second; startRecording resets both
	 * to 0 before the first tick.
	 */
	private int currentSec = 0;
	private int currentMin = 0;
	/**
	 * Last text written by recordRunnable; the stop button copies it into the time label so the
	 * final length stays visible.
	 */
	private String currRecordTime = "";
	
	
	/**
	 * Drives recordRunnable on the main thread, so the label updates need no extra posting.
	 */
	private Handler recordHandler = new Handler();
	// 每秒更新一次录音计时显示
	private Runnable recordRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Seconds below 10 are zero-padded, so minute 0 and second 7 show 00:07, and second 42
			// shows 00:42. When the count reaches 60 the minute is increased and the seconds
			// reset, so the label shows 01:00. The minute always gets one leading 0.
			currentSec++;
			if(currentSec<10){
				record_time_text_popup.setText("0"+currentMin+":0"+currentSec);
				currRecordTime = "0"+currentMin+":0"+currentSec;
			}else if(currentSec>=10&&currentSec<60){
				record_time_text_popup.setText("0"+currentMin+":"+currentSec);
				currRecordTime = "0"+currentMin+":"+currentSec;
			}else if(currentSec==60){
				currentMin++;
				currentSec=0;
				record_time_text_popup.setText("0"+currentMin+":0"+currentSec);
				currRecordTime = "0"+currentMin+":0"+currentSec;
			}
			// Reschedules itself every 1000 ms. The loop runs until recordHandler.removeCallbacks
			// is called, which refreshRecord, the failure path of startRecord, the stop button and
			// the cancel button do.
			recordHandler.postDelayed(this, 1000);
		}
	};
	
	
	/**
	 * Keys in the backSP draft file for the note, the picture set and the voice path. The text
	 * watcher and several handlers write the same keys as string literals, so a rename has to
	 * change those places too.
	 */
	private static final String BACKET = "backEt";
	private static final String BACKPICS = "backPics";
	private static final String BACKVOICE = "backVoice";
	
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	
	/**
	 * Paths or URLs shown in the grid after the video and voice cells; MainPointAdapter maps grid
	 * position p to entry p - 2. showPicture and the gallery result replace the list object, while
	 * the camera result appends to it.
	 */
	private List<String> selectedPicture = new ArrayList<String>();
	/**
	 * Empty list that downImage hands to the attachment when the attachment has no picture-key
	 * list yet, before the first returned key is added.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Main model of the screen. initWorkTask fills it, handler message 1 and the adapters read it,
	 * and sendHomework builds the request from its ratings and attachment.
	 */
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	/**
	 * Every sub-homework parsed by initWorkTask is appended here as well; in this code it is only
	 * read for the logged student count.
	 */
	private List<SubHomeworkInfo> subHomeFrist = new ArrayList<SubHomeworkInfo>();
	/**
	 * Set as the homework attachment in findViews, then refilled by initWorkTask and set again, so
	 * uploads and edits before and after a load work on the same object.
	 */
	private HomeworkAttachment attachment = new HomeworkAttachment();
	/**
	 * Both take the attachment loaded in handler message 1. The video delete dialogs empty the
	 * video list of backUpFeedBackInfo when they remove the server video.
	 */
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	/**
	 * 0 means no homework has been saved yet: only the student list is loaded, the parent section
	 * is hidden and list clicks read stuAdapter. Above 0 the full homework is loaded, sharing is
	 * offered and clicks read stuAdapter2.
	 */
	private int homeworkId = 0;
	/**
	 * -1 marks opening from history: course is rebuilt from the history_work extra, the attendance
	 * row and the check-in button are hidden, and leaving does not ask for confirmation.
	 */
	private int history_homework = 0;
	
	
	private Button titleRightButton;
	private Button backButton;
	private ProgressDialog dialog;
	private ProgressDialog editDialog;
	private TextView titleText;
	
	
	
	private LinearLayout recording_re_linear;
	private RelativeLayout record_all_popup;
	
	private RelativeLayout record_ll_popup;
	private RelativeLayout record_relative_img_popup;
	private RelativeLayout record_select_relative;
	/**
	 * Seconds before and after course.getTimeBegin() in which check-in is allowed, read from
	 * preferences with 0 as the default, which leaves a window of exactly the start second.
	 */
	private int tea_before = 0;
	private int tea_after = 0;
	/**
	 * Server time in seconds from initNowTimeTask. It stays 0 until that reply arrives, so a tap
	 * on check-in before then falls into the early prompt.
	 */
	private int nowTime = 0;
	/**
	 * Index into homework.getSubHomeworks() of the student whose reply box is open. The send
	 * button and handler message 3 both read it, so a reply can only be sent after a parent row's
	 * message icon has set it.
	 */
	private int selectPosition = -1;
	
	private ImageView record_img_stop,record_img_start;//停止播放和 开始播放
	private ImageView record_img_play;
	private View record_popup_select_view;
	private TextView record_text_popup;//录音提示文本
	private TextView record_time_text_popup;
	private Button record_cancel_popup;//取消
	private Button record_finish_popup;//完成
	private Button video_cancel_popup;//取消
	private Button video_popup1,video_popup2;//录制
	
    private ImageView titleShareImage;
    private RelativeLayout rl_share_pro;//分享时的背景层
    private FrameLayout rl_cover;
    
	

	private RelativeLayout feedback_msg_relative;
	private Button feedback_msg_sendBT;
	
	private InputMethodManager imm;
	private RelativeLayout picPopAllRL;
	private LinearLayout picPopLL;
	
	//定义常量
	public static final String INTENT_CAMARE = "intent_camare";
	/**
	 * Request codes for permission and activity results. Every permission request on this screen
	 * uses CAMERA_READ_REQUEST, and onActivityResult also handles the literal 1122 for the
	 * external recorder.
	 */
	private static final int CAMERA_READ_REQUEST = 2;
	private static final int VIDEO_READ_REQUEST = 30;
	private static final int REQUEST_CAMERA_PICK = 20;
	private static final int REQUEST_PICK = 101;
	
	private static final int REQUEST_CLASS = 111;
	
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;
	private static final int HANDLE_STOP_RECORD = 1;
	private static final int HANDLE_HIDE_RECORD_FOCUS = 2;
	public static final int RECORD_TIME_MIN = 5000;
	
	/**
	 * Seconds in a day, used by getDay to find the midnights one day before and one day after
	 * today.
	 */
	private static int daySeconds = 86400;
	private static int semih_second = 1800;
	
	private MuchParentAdapter muchParentAdapter;
	private MuchStudentAdapter stuAdapter;
	private MuchStudentAdapter2 stuAdapter2;
	
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private List<SubHomeworkInfo> subWorkList;
	/**
	 * Keys of server pictures the teacher long-pressed to remove. Each key gets its own delete
	 * request when the homework is sent, not at the moment of removal.
	 */
	private List<String> delKeys = new ArrayList<String>();
	private List<String> picturesURL = new ArrayList<String>();
	
	//学生状态
	private static final  int  TEACHER_FIRST = 1;
	private static final  int  TEACHER_SECOND = 2;
	private static final  int  TEACHER_THREE = 3;
	
	private ImageView mIv_play,mIv_record;
	private ImageView mIv_deleteRecord;
	private ProgressBar mProgressBar;
	private RelativeLayout mRl_firstLead,mRl_recordPlay;
	
	
	/**
	 * Expanded state of the student list and the parent feedback section, toggled by their header
	 * rows together with the arrow icon.
	 */
	private boolean isOpenStu = false;
	private boolean isOpenParent = false;
	/**
	 * Reply text taken when the send button is pressed; initSetMsg copies it into a final local,
	 * so the reply added to the list is the text that was sent even if this field changes before
	 * the reply.
	 */
	private String sendMsg = "";
	private long currTime = 0;
	private RelativeLayout work_stuNumRl,open_stateMuchRl;
	/**
	 * Filled by initStudentListTask with only homeworkId and status per student. It drives the
	 * head strip, the count and the attendance icon, and is passed to the student screen when no
	 * homework exists.
	 */
	private List<SubHomeworkInfo> allStudentList;
	
	/**
	 * Preference key for the local video path. findViews appends the schedule id, so each session
	 * keeps its own path.
	 */
	private String LOCALRECORD = "localRecordPath_Teacher_much";
	
	/**
	 * The single task slot. Every request builder in this screen replaces it, so two requests
	 * started one after the other each need their own builder call just before execute.
	 */
	private NetAsynTask asynTask;
	/**
	 * The userInfo preferences: user id, check-in window, first-use flags, video length and the
	 * per-schedule video keys and paths.
	 */
	private SharedPreferences sp;
	private int status;
	private int recentcomment;
	private int tobecomment;
	
	private View pointView;
	private volatile boolean mPressedStatus;
	private volatile boolean mReleased;
	private boolean mRebuild;
	private boolean mCreated;
	private boolean isShowRecord = true;
	/**
	 * When false, the next message 0 on mVideosHandle leaves the close icon visible and resets the
	 * flag to true. giveUpVideos sets it to false.
	 */
	private boolean isCloseGone = true;
	
	/**
	 * Uploads finished so far in the current send. They are compared with picAmount and
	 * voiceAmount to decide when the next stage starts.
	 */
	private int picCount;
	private int voiceCount;
	
	/**
	 * Draft file named after course.getTimeBegin() as a decimal string, so a start time of 36000
	 * uses the file named 36000. A successful send clears it.
	 */
	private SharedPreferences backSP;

	/**
	 * Main UI handler. Each message number is a separate step posted by a network callback or a UI
	 * action, and each step rebuilds views from the shared fields.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by initWorkTask after homework is filled. It shows the grades and their total,
			// loads the attachment into the editor and builds the student head strip, the student
			// list and the parent list.
			case 1:
				work_ratingbar_1.setRating(homework.getGrade1());
				work_ratingbar_2.setRating(homework.getGrade2());
				work_ratingbar_3.setRating(homework.getGrade3());
				work_ratingbar_4.setRating(homework.getGrade4());
				
				// Grades 5, 4, 3 and 5 give a total of 17, shown as 总星：17.
				int sun = homework.getGrade1()+homework.getGrade2()+homework.getGrade3()+homework.getGrade4();
				sun_ratingTv.setText("总星："+sun);
				
				// Both fields take the attachment just parsed; the draft check below reads its
				// note, pictures and voice.
				mFromFeedBackInfo = homework.getAttachment();
				backUpFeedBackInfo = homework.getAttachment();
				
				String content = mFromFeedBackInfo.getNote();
				Log.d("NewHomeworkEditMuchAct", "content:" + content);
				List<String> pictureURLs = mFromFeedBackInfo.getPictureURLs();
				String voiceURL = mFromFeedBackInfo.getVoiceURL();
				List<String> videos = mFromFeedBackInfo.getVideos();
				
				Log.d("NewHomeworkEditMuchAct", "videos????:" + videos);
				
				// Only the first video key is kept as the server video; the grid and the play
				// button open it ahead of any local file.
				if( videos != null && videos.size()>0){
					mNetRecordPath = videos.get(0);
				}
				// 服务器上没有反馈内容时，恢复本地备份的内容
				if (!StringUtils.isNotBlank(content)&&!StringUtils.isNotBlank(voiceURL)&&pictureURLs.size()<=0) {
					// The saved draft note, voice path and picture set are shown and also written
					// back into the attachment, so a send made now includes them even though the
					// server had none.
					String con = backSP.getString(BACKET, "");
					main_point_tv_content.setText(con+"");
					homework.getAttachment().setNote(con);
					String vo = backSP.getString(BACKVOICE, "");
					homework.getAttachment().setVoiceURL(vo);
					startPlayVoice(vo);
					// A missing set returns null and the pictures stay as they were. The saved set
					// was built as a TreeSet, so the order read back may differ from the order the
					// pictures were picked in.
					Set<String> pic = backSP.getStringSet(BACKPICS, null);
					if(pic !=null){
						List<String> pictureList = new ArrayList<String>();
						Iterator<String> iterator =  pic.iterator();
						while (iterator.hasNext()) {
							pictureList.add(iterator.next());
						}
						homework.getAttachment().setPictureURLs(pictureList);
						showPicture(pictureList);
					}
				} else {
					// When the server holds any note, voice or picture, the server content is
					// shown and the local draft is not read.
					main_point_tv_content.setText(content + "");
					showPicture(pictureURLs);
					startPlayVoice(voiceURL);
				}
				

				// With no sub-homeworks the count, the head strip and both lists keep their
				// earlier state.
				if(homework.getSubHomeworks().size()>0){
					System.out.println("学生数:"+homework.getSubHomeworks().size());
					class_stu_num.setText("进入学生独评       共" + homework.getSubHomeworks().size() + "人");
					// 初始化列表 头像
					mHorListViewAdapter = new HorListViewAdapter(NewHomeworkEditMuchAct.this,homework.getSubHomeworks());
					work_stu_head.setAdapter(mHorListViewAdapter);
					// 学生列表与家长反馈列表；拼音首字母供侧边字母栏定位
					for (SubHomeworkInfo sub : homework.getSubHomeworks()) {
						sub.setSortLetters(getSortLetter(sub.getParentName(), sub.getStudentName()));
					}
					// Clicks on much_stu_list read stuAdapter2 when homeworkId is above 0, so this
					// adapter has to exist before such a click.
					stuAdapter2 = new MuchStudentAdapter2(NewHomeworkEditMuchAct.this, homework.getSubHomeworks());
					much_stu_list.setAdapter(stuAdapter2);
					// MuchParentAdapter keeps only students whose feedback has a note, a voice URL
					// or a picture URL, so its positions differ from the sub-homework list.
					muchParentAdapter = new MuchParentAdapter(NewHomeworkEditMuchAct.this, homework.getSubHomeworks());
					much_parent_list.setAdapter(muchParentAdapter);
				}
				
				break;
			// Sent by initStudentListTask. It shows the count, the head strip and one attendance
			// icon chosen from the status codes.
			case 2:
				if (allStudentList.size() > 0) {
					System.out.println("所有学生："+allStudentList.size());
					
					boolean isKuang = false;
					boolean isKao = false;
					boolean isQuan = false;
					
					for(int i=0;i<allStudentList.size();i++){
						
						// Status 1, 7 and 8 each set their own flag; any other value sets none.
						int status = allStudentList.get(i).getStatus();
						if(status == 1){
							isQuan = true;
						}else if(status == 7){
							isKao = true;
						}else if(status == 8){
							isKuang = true;
						}
						
					}
					class_stu_num.setText("进入学生独评       共" + allStudentList.size() + "人");
					// 初始化列表 头像
					mHorListViewAdapter = new HorListViewAdapter(NewHomeworkEditMuchAct.this,allStudentList);
					work_stu_head.setAdapter(mHorListViewAdapter);
					
					// Priority is 8, then 7, then 1. One student with status 8 among others with
					// status 1 shows work_much_abs. When none of the three values appears, the
					// icon keeps its previous state.
					if(isKuang){
						work_attendance_stateIv.setImageResource(R.drawable.work_much_abs);
						work_attendance_stateIv.setVisibility(View.VISIBLE);
					}else if(isKao){
						work_attendance_stateIv.setImageResource(R.drawable.work_much_notatt);
						work_attendance_stateIv.setVisibility(View.VISIBLE);
					}else if(isQuan){
						work_attendance_stateIv.setImageResource(R.drawable.work_much_allattendance);
						titleRightButton.setTextColor(Color.parseColor("#ffffff"));
						work_attendance_stateIv.setVisibility(View.VISIBLE);
					}
					
				}
				break;
			// Sent by initSetMsg after the server accepts a reply, with the sent text in msg.obj.
			// The reply is added locally with userType 2 so the parent list shows it without a
			// reload.
			case 3:
				SubHomeworkInfo subHomeworkInfo = homework.getSubHomeworks().get(selectPosition);
				
				HomeworkMessageSection hms = new HomeworkMessageSection();
				hms.setUserType(2);
				hms.setMessage(msg.obj+"");
				hms.setTime(System.currentTimeMillis());
				// A student with no message thread first gets a new parent entry, so there is a
				// first entry to add the reply to.
				if (subHomeworkInfo.getMessages() == null
						|| subHomeworkInfo.getMessages().size() == 0) {
					HomeworkMessageParent hmp = new HomeworkMessageParent();
					subHomeworkInfo.setMessages(new ArrayList<HomeworkMessageParent>());
					subHomeworkInfo.getMessages().add(hmp);
				}

				subHomeworkInfo.getMessages().get(0).getSections().add(hms);

				muchParentAdapter.notifyDataSetChanged();
				feedback_msg_sendET.setText("");
				// This flag makes onResume reload from the server the next time the screen
				// resumes.
				SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", true);
				
				break;
			// Sent after the camera or gallery result; the grid is rebuilt only when at least one
			// picture is selected.
			case 4:
				if (selectedPicture.size() > 0) {
					adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;
			// Sent after the external recorder returns; the grid is rebuilt only when a voice path
			// was set.
			case 5:
				if(StringUtils.isNotBlank(recordFilePath)){
					adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;
			// Unconditional rebuild after a picture or the voice note is removed, so the cell
			// count follows selectedPicture.
			case 6:
				adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			case 7:
				// Sent by initNowTimeTask once nowTime is known; before that the button keeps its
				// layout state.
				boolean attendance = course.isAttendance();
				// Both bounds are inclusive. For example, with timeBegin 36000 and tea_before and
				// tea_after of 1800, the button turns white only for nowTime from 34200 to 37800.
				// Outside that range it is grey. When attendance is off, the button is hidden no
				// matter what the time is.
				if (attendance) {
					if (nowTime>=course.getTimeBegin()-tea_before 
							&& nowTime<=course.getTimeBegin()+tea_after) {
						titleRightButton.setTextColor(Color.parseColor("#ffffff"));
					} else {
						titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
					}
					titleRightButton.setVisibility(View.VISIBLE);
				} else {
					titleRightButton.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	/**
	 * Created in the video overload of startRecord and cancelled in stopRecordVideo.
	 */
	private Timer mTimer;
	/**
	 * Local video path, persisted under LOCALRECORD; empty when there is no local video. Deleting
	 * or giving up a video empties it and the stored key.
	 */
	private String mRecordPath;
	/**
	 * Path left under video_temp_teacher; onResume moves it into mRecordPath and empties the key
	 * so it is taken only once.
	 */
	private String mRecordPathTemp;
	private String mTeacherRecordPath;
	private String mBackUpKey;
	private SurfaceView mSurfaceView;
	private TextView mTv_timer;
	private TextView work_comment_headTv;
	private ScrollView work_scroll;
	private RelativeLayout mLl_record;
	private RelativeLayout mBottomLayout;
	private LinearLayout ll_video_popup;
	private Button mShoot_button;
	private int mTimeCount;
	/**
	 * Longest video in seconds, read from preferences; startVideoRecord turns it into milliseconds
	 * and refuses values of 5 or less.
	 */
	private int mVideoLength;
	private ImageView mIv_preview;
	private ImageView mFocusImage;
	private Animation mFocusAnimation;
	private int mFocusWidth;
	private int mBackgroundColorNormal;
	private int mBackgroundColorPress;
	private String mTime;
	private ProgressDialog mProgressDialog;
	private int mWindowWidth;
	private boolean isInitCamera;
	private Button pic_camera_popup;
	private Button pic_photo_popup;
	private Button pic_cancel_popup;
	private TextView class_stu_num;
	private boolean recordFinish;
	private boolean isRecording;
	/**
	 * First video key from the server homework. When set, the grid and play button open it instead
	 * of the local file, and deleting it goes through Utils.deleteBaiduVideos.
	 */
	private String mNetRecordPath;
	private ImageView mIv_finish;
	private ImageView mIv_close;
	private boolean isBaiduDelete; //true删除百度云数据
	/**
	 * Number of local pictures and local voice files to upload in the current send, counted in the
	 * send confirmation before any upload starts.
	 */
	private int picAmount;
	private int voiceAmount;
	// Keys returned by this screen's own picture uploads.
	private List<String> uploadedPicKeys = new ArrayList<String>();

	/**
	 * Sets the timer label from mTime whatever the message number is.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTv_timer.setText(mTime);
		}
	};

    /**
     * Message 0 is posted 5 seconds after the shoot button starts a recording and hides the close
     * icon; message 1 stops the recording.
     */
    private Handler mVideosHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A false isCloseGone lets one message 0 pass without hiding the icon, so
                    // giveUpVideos can keep the close icon on screen after discarding.
                    if (isCloseGone)
                        mIv_close.setVisibility(View.GONE);
                    else
                        isCloseGone = true;

                    break;
                case 1:
                    stopRecordVideo();
                    break;
            }
        }
    };
    private PopupWindow mVideoPop = null;

    /**
     * True once the share hint was dismissed through iv_share_img, so rl_share_pro does not appear
     * again.
     */
    private boolean isShowShareImg = false;

    /**
     * Midnight of today minus and plus one day, in seconds, set by getDay.
     */
    int beforeDate = 0;
    int currDate = 0;
    private long videoTime = 0;

    /**
     * SharedPreferences用来实现文字留存
     */
    private TextWatcher textWatcher = new TextWatcher() {//运用TextWatcher监听，追加新内容即时贮存
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Each edit saves the trimmed note under backEt at once, so the draft is kept if the
        // screen is left; handler message 1 reads it back when the server holds no content.
        @Override
        public void afterTextChanged(Editable s) {
            String content = main_point_tv_content.getText().toString().trim();
            SharedPreferences.Editor editor = backSP.edit();
            if (content != null) {
                editor.putString("backEt", content);
                editor.commit();
            }
        }
    };

    /**
     * Counts successful sends; once it is above 0, leaving the screen does not ask for
     * confirmation.
     */
    private int sendWorkState = 0;

    /**
     * Message 1 clears the recording. Both voice fields on the attachment are set to the same
     * empty path, and the player row is hidden. A new local recording that replaces the server
     * copy is kept as it is.
     */
    private Handler delHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by initDelVoiceTask after the server confirms the voice file is gone.
                case 1:
                    String currentVoice = homework.getAttachment().getVoiceURL();
                    if (StringUtils.isNotBlank(currentVoice) && !"http".equals(currentVoice.substring(0, 4))) {
                        break;
                    }
                    recordFilePath = "";
                    homework.getAttachment().setVoiceURL(recordFilePath);
                    homework.getAttachment().setVoice(recordFilePath);
                    voice_play_relative.setVisibility(View.GONE);
                    showToast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.delete_record));
                    break;
            }

        }
    };
    /**
     * Message 1 comes from the compression thread once a compressed video is ready; the save and
     * the redraw then run on the main thread.
     */
    private Handler videoHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Stores the new path so the video survives leaving the screen and is sent
                    // with the next homework.
                    sp.edit().putString(LOCALRECORD, mRecordPath).commit();

                    adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                    main_point_gv_pic.setAdapter(adapter);
                    break;

            }
        }
    };
    /**
     * 60秒
     */
    public int RECORD_TIME_MAX = 1000 * 60;
    /**
     * Set by stopRecordVideo; onPause calls stopRecordVideo only while it is still false.
     */
    private boolean mHasStop = false;

    // 按下时检查相机对焦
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

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Replaces selectedPicture with the given list and rebuilds the grid so it shows 2 plus that
     * many cells. An empty list leaves the grid and selectedPicture unchanged.
     */
    private void showPicture(List<String> pictureURLs) { // 显示图片
        if (pictureURLs.size() > 0) {
            selectedPicture = pictureURLs;
            main_point_gv_pic.setVisibility(View.VISIBLE);
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    /**
     * Does not play anything: it stores the path, sets isPlay so the voice cell offers playback
     * and rebuilds the grid. A blank path changes nothing.
     */
    private void startPlayVoice(String voiceURL) {
        if (StringUtils.isNotBlank(voiceURL)) {

            this.recordFilePath = voiceURL;

            isPlay = true;
            voice_play_stateTv.setText(R.string.chick_playRecord);
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    /**
     * setListener has to follow findViews, because it attaches to views and popup buttons that
     * findViews looks up and inflates; getFile runs first so the sound folder exists before any
     * recording.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.homework_pic_error) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.homework_pic_error)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.homework_pic_error) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();// 构建完成

        pointView = View.inflate(this, R.layout.new_homework_edit_much, null);
        setContentView(pointView);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Checked once here; startRecording reads this value instead of checking again.
        sdCardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        getDay();
        getFile();
        initDialog();
        findViews();
        setListener();
    }

    //获取时间戳
    private void getDay() {
        // Takes today's date at 00:00:00 in seconds; a midnight of 86400 gives beforeDate 0 and
        // currDate 172800.
        String nowDate = DateUtil.now() + " 00:00:00";
        int curr = DateUtil.formatDate(nowDate);
        beforeDate = curr - daySeconds;
        currDate = daySeconds + curr;
    }

    //创建文件夹
    private void getFile() {
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up only when recording writes to the folder.
        File f = new File(YzConstant.USER_SOUND_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Each dialog is created once. dialog is the send progress, shown from the send confirmation
     * and closed by disDialog in the upload and send callbacks; editDialog is a general wait
     * dialog.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.nuderwaySend_comment));
            dialog.setCanceledOnTouchOutside(false);
        }

        if (editDialog == null) {
            editDialog = new ProgressDialog(this);
            editDialog.setMessage(getResources().getString(R.string.please_wait));
            editDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showEditDialog() {
        if (editDialog != null) {
            VdsAgent.showDialog(editDialog);
        }
    }

    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
    }

    /**
     * Takes the first pinyin letter of the parent name, or of the student name when the parent
     * name is blank. A name whose pinyin starts with z gives Z, a start that is not a letter gives
     * #, and two blank names give an empty string.
     */
    private String getSortLetter(String parentName, String studentName) {
        String sortString = "";
        if (StringUtils.isNotBlank(parentName)) {
            String pinyin = characterParser.getSelling(parentName);
            sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
        } else if (StringUtils.isNotBlank(studentName)) {
            String pinyin = characterParser.getSelling(studentName);
            sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
        }
        return sortString;
    }

    /**
     * Reads the intent, preferences and views, builds the popups and starts the first requests.
     * The intent is read in a fixed order: recentcomment -1 uses homeworkInfo, otherwise
     * tobecomment -1 uses homeworkcomp, otherwise history_homework -1 uses history_work, otherwise
     * courseInfo is taken as is.
     */
    private void findViews() {
        homework.setAttachment(attachment);
        subWorkList = new ArrayList<SubHomeworkInfo>();
        allStudentList = new ArrayList<SubHomeworkInfo>();
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        // Cleared so the first onResume after creation does not trigger a second load.
        SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        isShowShareImg = sp.getBoolean("isShowShareImg", false);

        tea_before = sp.getInt("tea_before", 0);
        tea_after = sp.getInt("tea_after", 0);
        boolean isSeeTS = sp.getBoolean("isSeeTS", false);

        // is_chechwork is reset so a check-in from an earlier screen does not cause a reload on
        // the first onResume.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_chechwork", false);
        editor.commit();

        cover = bundle.getString("course", "");

        tobecomment = bundle.getInt("tobecomment", 0);
        recentcomment = bundle.getInt("recentcomment", 0);
        history_homework = bundle.getInt("history_homework", 0);

        // The three rebuild branches copy the same fields into a new Course. The start and end
        // times pass through a string and parseInt, so a value outside int range throws
        // NumberFormatException.
        if (recentcomment == -1) {
            HomeworkInfo homeworkInfo = (HomeworkInfo) bundle.getSerializable("homeworkInfo");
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
            course.setOrgId(homeworkInfo.getOrgid());
            course.setStudents(homeworkInfo.getStudents());
            course.setStudentUuid(homeworkInfo.getStudentUuid());
            course.setLive(homeworkInfo.isLive());
        } else if (tobecomment == -1) {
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
            // The default path expects a Course passed directly by the caller; it must be present
            // because every later step reads course.
            course = (Course) bundle.getSerializable("courseInfo");
        }
        // One draft file per session start time, so two screens opened for the same start time
        // share the same draft.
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

        // Holds the video key saved by the last send for this schedule id.
        mBackUpKey = sp.getString("key" + course.getScheduleId(), "");
        mVideoLength = sp.getInt(YzConstant.VIDEOLENGTH, 0);

        // Appends the schedule id, so schedule 12 uses the key localRecordPath_Teacher_much12.
        LOCALRECORD = LOCALRECORD + course.getScheduleId();
        mRecordPath = sp.getString(LOCALRECORD, "");

        // Live courses cannot add pictures or record video; MainPointAdapter also hides the video
        // cell for them.
        if (course.isLive()) {
            open_startPic_image.setVisibility(View.GONE);
            mIv_record.setVisibility(View.GONE);
        }

        // The first-use guide shows until the teacher taps it or confirms leaving the screen, both
        // of which set isSeeTS.
        if (!isSeeTS) {
            mRl_firstLead.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.attendance);

        status = course.getStatus();
        currTime = System.currentTimeMillis() / 1000;
        videoTime = System.currentTimeMillis();

        // Server time is fetched so the check-in window is judged by the server clock rather than
        // the device clock.
        Map<String, Object> nowTimeMap = new HashMap<String, Object>();
        nowTimeMap.put("clientType", "2");
        nowTimeMap.put("userUuid", userUuid);

        initNowTimeTask();
        asynTask.execute(nowTimeMap);

        main_point_gv_pic.setVisibility(View.VISIBLE);
        homeworkId = course.getHomeworkId();
        course_name.setText("" + course.getCourseName());
        class_address.setText("" + course.getOrgName());
        // find_today_time takes the start as month, day and time and the end as time only.
        String timeFormat = NewHomeworkEditMuchAct.this.getResources().getString(R.string.find_today_time);
        String time_start = DateUtil.formatTimeToDateString(course.getTimeBegin(), "MM月dd日HH:mm");
        String time_end = DateUtil.formatTimeToDateString(course.getTimeEnd(), "HH:mm");
        String showText = String.format(timeFormat, time_start, time_end);
        class_time.setText(showText + "");

        // The video, picture and voice popups are built once here; their buttons get listeners in
        // setListener.
        mVideoPop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.new_write_video_popup, null);

        mVideoPop.setWidth(LayoutParams.MATCH_PARENT);
        mVideoPop.setHeight(LayoutParams.WRAP_CONTENT);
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

        // The student list is fetched in every mode, for the head strip, the count and the
        // attendance icon.
        Map<String, Object> stuMap = new HashMap<String, Object>();
        stuMap.put("clientType", "2");
        stuMap.put("userUuid", userUuid);
        stuMap.put("scheduleUuid", course.getScheduleUuid());

        initStudentListTask();
        asynTask.execute(stuMap);

        // Read-only mode: the cover only shows a prompt when tapped, and the scroll view's touch
        // listener returns true, consuming every touch so the content can neither scroll nor be
        // edited.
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
                                    VdsAgent.onClick(this, dialog, which);
                                }

                            });
                    AlertDialog dialog = builder.create();

                    // builder.create() returns an AlertDialog, so the instanceof test is true and
                    // the VdsAgent call is the branch that runs.
                    if (!(dialog instanceof AlertDialog)) {
                        dialog.show();
                    } else {
                        VdsAgent.showDialog(dialog);
                    }
                }
            });
            work_scroll.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            send_workBt.setVisibility(View.VISIBLE);
            rl_cover.setVisibility(View.GONE);
            // Touching the content hides the keyboard and the reply box, then returns false so the
            // scroll view still scrolls.
            work_scroll.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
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

            // With a homework id the share button and its one-time hint appear and the full
            // homework is requested on a new task, after the student list request started above.
            if (homeworkId > 0) {

                titleShareImage.setVisibility(View.VISIBLE);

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
                // Without a homework the parent section is hidden and the student list is
                // requested a second time on a new task.
                much_parent_relative.setVisibility(View.GONE);
                System.out.println("homeworkID_2:" + homeworkId);
                initStudentListTask();
                asynTask.execute(stuMap);
            }
        }

        // Initial grid: the video cell and the voice cell, plus any pictures already in
        // selectedPicture.
        adapter = new MainPointAdapter(this);
        main_point_gv_pic.setAdapter(adapter);

        main_point_tv_content.addTextChangedListener(textWatcher);

        much_parent_sideBar.setTextView(much_parent_showTV);

        much_parent_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The side bar passes a letter; the list jumps to the first parent row with that
                // sort letter, and -1 leaves it in place. This relies on muchParentAdapter, which
                // handler message 1 creates.
                int position = muchParentAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    much_parent_list.setSelection(position);
                }

            }
        });

        // History mode hides the attendance row and the check-in button.
        if (history_homework == -1) {

            open_stateMuchRl.setVisibility(View.GONE);
            titleRightButton.setVisibility(View.GONE);

        }

        initSurfaceView();

        initBackgroundColors();
        mCreated = true;
    }

	/**
	 * Builds the server time request. On code 1 it stores nowTime and posts message 7 to colour or
	 * hide the check-in button. A blank reply or another code shows a toast and leaves nowTime at
	 * 0.
	 */
	private void initNowTimeTask() {
		asynTask = new NetAsynTask("find_students", "https://api.example:8902/AppSvr/GetTimeNow/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					Utils.toast(NewHomeworkEditMuchAct.this, "获取服务器当前时间出错！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							nowTime = jsonObject.getInt("nowTime");
							handler.sendEmptyMessage(7);
						} else {
							Utils.toast(NewHomeworkEditMuchAct.this, "未获取到服务器当前时间！" + code);
						}
					} catch (Exception e) {
						// A reply that is not JSON or lacks code or nowTime is only logged, and
						// nowTime stays as it was.
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shared by all four bars. Each change recomputes the total from every bar, so the order of
	 * changes does not matter, and fractional ratings are cut down, so 3.5 counts as 3.
	 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		@Instrumented
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
			int workSun1 = (int) work_ratingbar_1.getRating() + (int) work_ratingbar_2.getRating()
					+ (int) work_ratingbar_3.getRating() + (int) work_ratingbar_4.getRating();
			sun_ratingTv.setText("总星：" + workSun1);
		}

	}

	/**
	 * Both colours are the same resource, so the bottom bar keeps one colour whether or not a
	 * recording is running.
	 */
	private void initBackgroundColors() {
		mBackgroundColorNormal = getResources().getColor(R.color.black_);
		mBackgroundColorPress = getResources().getColor(R.color.black_);
	}

	/**
	 * Picks one attendance icon for the whole class. Any student with schedule status 0 wins.
	 * Otherwise any student with status 4 wins. Otherwise, and also for an empty list, the
	 * all-present icon is shown. Each loop stops at its first match, so notAttended and absent are
	 * only ever 0 or 1.
	 */
	private void modfiyAttendanceState(List<SubHomeworkInfo> workList) {
		int notAttended = 0;
		int absent = 0;
		for (int i = 0; i < workList.size(); i++) {
			SubHomeworkInfo sub = workList.get(i);
			if (sub.getScheduleStatus() == 0) {
				notAttended++;
				break;
			}
		}
		if (notAttended == 0) {
			for (int i = 0; i < workList.size(); i++) {
				SubHomeworkInfo sub = workList.get(i);
				if (sub.getScheduleStatus() == 4) {
					absent++;
					break;
				}
			}
		}

		if (notAttended != 0) {
			work_attendance_stateIv.setImageResource(R.drawable.work_much_notatt);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}
		if (absent != 0) {
			work_attendance_stateIv.setImageResource(R.drawable.work_much_abs);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}
		if (notAttended == 0 && absent == 0) {
			work_attendance_stateIv.setImageResource(R.drawable.work_much_allattendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * One MuchActivityListener handles every button by view id; the grid, its long press and the
	 * student list get their own listeners below.
	 */
	private void setListener() {
		MuchActivityListener listener = new MuchActivityListener();
		mIv_deleteRecord.setOnClickListener(listener);
		mIv_play.setOnClickListener(listener);
		mIv_record.setOnClickListener(listener);
		mIv_close.setOnClickListener(listener);
		mIv_finish.setOnClickListener(listener);
		mShoot_button.setOnClickListener(listener);

		work_stuNumRl.setOnClickListener(listener);
		work_comment_headTv.setOnClickListener(listener);
		video_cancel_popup.setOnClickListener(listener);
		video_popup1.setOnClickListener(listener);
		video_popup2.setOnClickListener(listener);

		titleShareImage.setOnClickListener(listener);
		iv_share_img.setOnClickListener(listener);
		rl_share_pro.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);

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
		much_stu_relative.setOnClickListener(listener);
		much_parent_relative.setOnClickListener(listener);
		feedback_msg_sendBT.setOnClickListener(listener);
		mRl_firstLead.setOnClickListener(listener);

		RatingBarListener ratingListener = new RatingBarListener();
		work_ratingbar_1.setOnRatingBarChangeListener(ratingListener); // 守纪
		work_ratingbar_2.setOnRatingBarChangeListener(ratingListener); // 专注
		work_ratingbar_3.setOnRatingBarChangeListener(ratingListener); // 讨论
		work_ratingbar_4.setOnRatingBarChangeListener(ratingListener); // 主动

		// Grid positions follow MainPointAdapter: 0 is the video, 1 the voice note and 2 onward
		// the pictures.
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				if (position == 0) {
					// The server video is opened ahead of a local file when both exist; with
					// neither, the tap does nothing.
					if (!TextUtils.isEmpty(mNetRecordPath)) {
						Intent intent = new Intent(NewHomeworkEditMuchAct.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mNetRecordPath);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mRecordPath)) {
						Intent intent = new Intent(NewHomeworkEditMuchAct.this, VideoPlayerActivity1.class);
						intent.putExtra("recordPath", mRecordPath);
						startActivity(intent);
					}
				} else if (position == 1) { // 点击作业描述的录音播放录音
					// The voice cell's ViewHolder2 comes from the row tag set in
					// MainPointAdapter.getView, so the tap can change that cell's icon and text
					// directly.
					MainPointAdapter.ViewHolder2 viewHolder2 = (MainPointAdapter.ViewHolder2) view.getTag();

					if (StringUtils.isNotBlank(recordFilePath)) {
						// isPlay true starts playback and flips to false, and the next tap stops
						// it. When playback ends by itself, MyPageMediaPlayerListener sets it back
						// to true and resets the cell.
						if (isPlay) {
							viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
							viewHolder2.homework_voiceStateTv.setText("正在播放");

							startPlayPageRecord(viewHolder2);
							isPlay = false;
						} else if (!isPlay) {
							viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
							viewHolder2.homework_voiceStateTv.setText("点击播放录音");

							stopPlayRecord();
							isPlay = true;
						}
					}
				} else { // 查看图片放大器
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

					Intent intent = new Intent(NewHomeworkEditMuchAct.this, PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					intent.putExtra("position", position - 2);
					startActivity(intent);
				}
			}
		});

		// 长按删除图片
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only picture cells, position 2 and up, can be removed; returning true consumes
				// the long press in every case so no click follows.
				if (position >= 2) {
					AlertDialog dialog = new AlertDialog.Builder(NewHomeworkEditMuchAct.this)
							.setTitle(getResources().getString(R.string.prompt))
							.setMessage(getResources().getString(R.string.isDelete_photo))
							.setPositiveButton(getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int which) {
											VdsAgent.onClick(this, dialog, which);
											if (!"http"
													.equals(selectedPicture.get(position - 2).substring(0, 4))) {
												// Removed by value, so if the same path was added
												// twice only the first copy is removed; the entries
												// left in selectedPicture are then saved as the
												// draft set.
												String url = selectedPicture.get(position - 2);
												homework.getAttachment().getPictureURLs().remove(url);
												SharedPreferences.Editor edit = backSP.edit();
												Set<String> pictureSet = new TreeSet<String>();
												// 当删除一个图片时，就判断图片的SP中图片集合是否还有值，有的话就将集合遍历存入Set集合，再将此Set集合添加到SP即可。
												if (selectedPicture != null && selectedPicture.size() > 0) {
													for (int i = 0; i < selectedPicture.size(); i++) {
														pictureSet.add(selectedPicture.get(i));
													}
													edit.putStringSet("backPics", pictureSet);
												} else {
													// 当前列表中没有值就存入空的Set集合
													edit.putStringSet("backPics", pictureSet);
												}
												edit.commit();

												handler.sendEmptyMessage(6);
											} else if ("http".equals(
													selectedPicture.get(position - 2).substring(0, 4))) {
												// A server picture's key is the last part of its URL
												// after a slash, so a/b/k1.jpg gives k1.jpg. The key
												// is queued in delKeys for deletion at send time and
												// removed from both the URL and the key lists now.
												String url = selectedPicture.get(position - 2);
												String[] keyLast = url.split("/");
												String key = keyLast[keyLast.length - 1];
												delKeys.add(key);
												homework.getAttachment().getPictureURLs().remove(url);
												homework.getAttachment().getPictures().remove(key);
												handler.sendEmptyMessage(6);
											}
										}
									})
							.setNegativeButton(getResources().getString(R.string.cancel), null).create();

					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}

				}
				return true;
			}
		});

		// Both branches open the per-student screen with the tapped sub-homework; they differ only
		// in the adapter read, stuAdapter2 when a homework exists and stuAdapter otherwise.
		much_stu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				if (homeworkId > 0) {
					// Cleared before leaving, so onResume reloads only if the flag is set again by
					// the time the teacher returns.
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("course", cover); // 图片
					bundle.putSerializable("courseInfo", course);
					SubHomeworkInfo sub = (SubHomeworkInfo) stuAdapter2.getItem(position);
					bundle.putSerializable("subHomeworkInfo", sub);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("course", cover); // 图片
					bundle.putSerializable("courseInfo", course);
					SubHomeworkInfo sub = (SubHomeworkInfo) stuAdapter.getItem(position);
					bundle.putSerializable("subHomeworkInfo", sub);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Builds the student list request. On code 1 each student becomes a SubHomeworkInfo with only
	 * homeworkId and status, and message 2 updates the strip and the attendance icon.
	 */
	private void initStudentListTask() {
		asynTask = new NetAsynTask("course_allstudent_ident", "https://api.example:8902/AppSvr/CourseStudents/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
				showDialog();
			}

			@Override
			public void afterTask(String result) {

				if (StringUtils.isBlank(result)) {
					showToast(NewHomeworkEditMuchAct.this,
							getResources().getString(R.string.getStuInfo_error));
					dismissDialog();
				} else {
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						// Cleared before the code is checked, so a reply with a code other than 1
						// leaves the list empty.
						allStudentList.clear();
						if (code == 1) {

							JSONArray dataArray = dataJson.getJSONArray("students");

							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject stuJson = dataArray.getJSONObject(i);

								// This local homeworkId shadows the field of the same name only
								// inside the loop; the field is not changed.
								int homeworkId = stuJson.getInt("homeworkId"); // 作业ID
								int status = stuJson.getInt("status"); // 作业状态

								SubHomeworkInfo subInfo = new SubHomeworkInfo();
								subInfo.setHomeworkId(homeworkId);
								subInfo.setStatus(status);

								allStudentList.add(subInfo);
							}
							handler.sendEmptyMessage(2);

						} else {
							showToast(NewHomeworkEditMuchAct.this,
									getResources().getString(R.string.getStuInfo_error1) + "（" + code + "）");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the wait dialog whether parsing worked or
						// threw.
						dismissDialog();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads only when a reply was sent elsewhere or check-in changed, signalled through
		// is_parentbackmsg and is_chechwork. With a homework id the full homework is fetched,
		// otherwise the student list.
		boolean is_backmsg = SharedPrefsUtil.getValue(this, "is_parentbackmsg", false);
		boolean is_check = sp.getBoolean("is_chechwork", false);
		if (is_backmsg || is_check) {
			if (homeworkId > 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("clientType", "2");
				map.put("userUuid", userUuid);
				map.put("studentUuid", course.getStudentUuid());
				map.put("org_id", course.getOrgId());
				map.put("homework_id", homeworkId);
				map.put("scheduleUuid", course.getScheduleUuid());

				initWorkTask(); // 获取需要显示的内容
				asynTask.execute(map);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("clientType", "2");
				map.put("userUuid", userUuid);
				map.put("scheduleUuid", course.getScheduleUuid());

				initStudentListTask(); // 获取需要显示的内容
				asynTask.execute(map);
			}
		}

		// A new video path under video_temp_teacher is moved to LOCALRECORD and shown, then the
		// key is emptied so the same path is not taken again.
		mRecordPathTemp = sp.getString("video_temp_teacher", "");

		if (StringUtils.isNotBlank(mRecordPathTemp)) {
			mRecordPath = mRecordPathTemp;
			sp.edit().putString(LOCALRECORD, mRecordPath).commit();

			adapter = new MainPointAdapter(this);
			main_point_gv_pic.setAdapter(adapter);
			sp.edit().putString("video_temp_teacher", "").commit();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * 视频录制
     */
    private void startVideoRecord() {
        // mVideoLength is in seconds and must be above 5; a value of 30 gives a 30000 ms limit
        // with a 1500 ms minimum and a square 960 by 960 frame.
        if (mVideoLength > 5) {
            MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                    .fullScreen(false)
                    .smallVideoWidth(960)
                    .smallVideoHeight(960)
                    .recordTimeMax(mVideoLength * 1000)  //最大录制时间
                    .recordTimeMin(1500)   //最短录制时间
                    .maxFrameRate(20)
                    .videoBitrate(700000)  //视频录制码率
                    .captureThumbnailsTime(1)
                    .build();
            // No result code is used here; onResume later checks video_temp_teacher for a new
            // path.
            MediaRecorderActivity.goSmallVideoRecorder(this, VideoPlayerActivity.class.getName(), config);
        } else {

            Utils.toast(this, "视频录制时间最少设置5秒");
        }
    }


    /**
     * 删除百度云服务器视频
     *
     * @param objectKey
     */
    private void deleteBaiduYunRecord(final String objectKey) {
        // Asks before replacing the server video. On confirm it drops the local file and its
        // stored path, deletes objectKey through Utils, empties both video lists, rebuilds the
        // grid and opens the recorder again.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // The stored path is emptied before the file is deleted, so a later
                        // onResume or resume of the screen does not point at a removed file.
                        sp.edit().putString(LOCALRECORD, "").commit();
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        mRecordPath = "";
                        Utils.deleteBaiduVideos(objectKey);
                        backUpFeedBackInfo.setVideos(new ArrayList<String>());
                        List<String> videoss = new ArrayList<>();
                        homework.getAttachment().setVideos(videoss);

                        isBaiduDelete = true;
                        isRecording = false;
                        recordFinish = false;
                        adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                        main_point_gv_pic.setAdapter(adapter);
                        startVideoRecord();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    /**
     * 重新录制
     */
    private void reRecord() {
        // Like deleteBaiduYunRecord but for a local video only: the server side is left as it is,
        // and the recorder opens again after the file is removed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        sp.edit().putString(LOCALRECORD, "").commit();
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        isRecording = false;
                        mRecordPath = "";
                        recordFinish = false;
                        adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                        main_point_gv_pic.setAdapter(adapter);
                        startVideoRecord();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    /**
     * 删除录制
     */
    private void deleteRecord() {
        // Removes whichever video exists: the server video through Utils when mNetRecordPath is
        // set, and the local file in any case. The grid is then rebuilt so the video cell shows no
        // video.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt3));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        sp.edit().putString(LOCALRECORD, "").commit();
                        if (!TextUtils.isEmpty(mNetRecordPath)) {

                            Utils.deleteBaiduVideos(mNetRecordPath);
                            backUpFeedBackInfo.setVideos(new ArrayList<String>());
                            List<String> videoss = new ArrayList<>();
                            homework.getAttachment().setVideos(videoss);
                            isBaiduDelete = true;
                            mNetRecordPath = "";
                        }

                        // new File("") does not exist, so an empty mRecordPath simply skips the
                        // delete.
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        isRecording = false;
                        isShowRecord = true;
                        mRecordPath = "";
                        recordFinish = false;
                        adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                        main_point_gv_pic.setAdapter(adapter);
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    /**
     * 放弃录制
     */
    private void giveUpVideos() {
        // Discards a recording in progress: it deletes the local file, hides the record and play
        // panels and resets the shoot button.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt1));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Set to false so the pending message 0 from the shoot button leaves the
                        // close icon visible.
                        isCloseGone = false;
                        sp.edit().putString(LOCALRECORD, "").commit();
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        mRl_recordPlay.setVisibility(View.GONE);
                        mLl_record.setVisibility(View.GONE);
                        mIv_close.setVisibility(View.VISIBLE);
                        mShoot_button.setBackgroundResource(R.drawable.take_picture);
                        isShowRecord = true;
                        isRecording = false;
                        mRecordPath = "";
                        recordFinish = false;
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CAMERA_READ_REQUEST is the only one handled, and only the first result is checked. An empty
        // result array, as after a cancelled prompt, shows nothing.
        if (requestCode == CAMERA_READ_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Utils.toast(this);
            }
        }
    }

    /**
     * 视频录制完成
     */
    private void recordVideoFinish() {
        // Runs only when a local file exists and no recording is running; it saves the path, shows
        // a preview and rebuilds the grid.
        if (!TextUtils.isEmpty(mRecordPath) && !isRecording) {
            mIv_preview.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath));
            sp.edit().putString(LOCALRECORD, mRecordPath).commit();
            adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
            main_point_gv_pic.setAdapter(adapter);
            mLl_record.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * 初始化作业消息提示任务
     */
    private void initSetMsg() {
        // sent is captured now, so the success message carries this text even if sendMsg changes
        // before the reply.
        final String sent = sendMsg;
        asynTask = new NetAsynTask("set_tea_msg_ident",
                "https://api.homework-server.example:8902/AppSvr/SetHomeworkMessage/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                    }

                    @Override
                    public void afterTask(String result) {

                        if (StringUtils.isBlank(result)) {
                            showToast(
                                    NewHomeworkEditMuchAct.this,
                                    getResources().getString(
                                            R.string.messageServer_error));
                            return;
                        }
                        int code;
                        JSONObject dataJson;
                        try {
                            dataJson = new JSONObject(result);
                            code = dataJson.getInt("code");
                            // Code 1 means success and is passed on as message 3 with the sent
                            // text. Other codes are shown with the code in parentheses, for
                            // example "(2)". A reply that is not JSON, or has no "code", shows
                            // the server error text.
                            if (code == 1) {
                                handler.obtainMessage(3, sent).sendToTarget();
                            } else {
                                showToast(
                                        NewHomeworkEditMuchAct.this,
                                        getResources()
                                                .getString(
                                                        R.string.messageInfo_error)
                                                + "(" + code + ")");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(
                                    NewHomeworkEditMuchAct.this,
                                    getResources().getString(
                                            R.string.messageServer_error));
                        }
                    }
                });
    }

    /**
     * 发送作业
     */
    private void sendHomework() {
        // Builds the request from the four bars and the attachment. It is called once every upload
        // in this send has finished, or straight from the send confirmation when there is nothing
        // to upload.
        List<Sections> secList = new ArrayList<>();


        Map<String, Object> reqWork = new HashMap<>();
        reqWork.put("clientType", "2");
        reqWork.put("userUuid", userUuid);
        reqWork.put("studentUuid", "");
        reqWork.put("org_id", "" + course.getOrgId());
        reqWork.put("course_id", "" + course.getCourseId());
        reqWork.put("multi", true);
        reqWork.put("scheduleUuid", course.getScheduleUuid());
        // Holds 0 when nothing was saved yet.
        reqWork.put("homework_id", "" + homeworkId);//最新批注成功的作业id
        // The date sent is the day of the session end time, formatted yyyy-MM-dd.
        reqWork.put("date", DateUtil.formatTimeToDateString(course.getTimeEnd(), "yyyy-MM-dd"));

        // Ratings are cut to ints, so a bar at 4.5 sends 4.
        reqWork.put("grade_1", (int) work_ratingbar_1.getRating());
        reqWork.put("grade_2", (int) work_ratingbar_2.getRating());
        reqWork.put("grade_3", (int) work_ratingbar_3.getRating());
        reqWork.put("grade_4", (int) work_ratingbar_4.getRating());
        reqWork.put("sections", secList);
        // Only the note, picture URLs and keys, videos and voice fields are copied; the
        // attachment's homeworks list is not part of the request.
        HomeworkTeaAttachment teaAttachment = new HomeworkTeaAttachment();
        teaAttachment.setNote(homework.getAttachment().getNote());
        teaAttachment.setPictureURLs(homework.getAttachment().getPictureURLs());
        teaAttachment.setPictures(homework.getAttachment().getPictures());
        teaAttachment.setVideos(homework.getAttachment().getVideos());
        teaAttachment.setVoice(homework.getAttachment().getVoice());
        teaAttachment.setVoiceURL(homework.getAttachment().getVoiceURL());
        reqWork.put("homework_attachment", teaAttachment);

        reqWork.put("homeworks", 1);
        // downHomeworkTask has to run first, because it replaces asynTask with the send task.
        downHomeworkTask();
        asynTask.execute(reqWork);
        // afterTask closes the dialog on every path.
    }

    /**
     * 发送作业数据到服务器
     */
    private void downHomeworkTask() {
        // On code 1 it sets isSendWork, clears the draft file, empties YzConstant.sendHomeworks,
        // counts the send and closes the screen. Other codes show the code and keep the screen
        // open for another try.
        asynTask = new NetAsynTask("send_homework_ident",
                "https://api.homework-server.example:8902/AppSvr/SetStudentHomework/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                    }

                    @Override
                    public void afterTask(String result) {

                        if (StringUtils.isBlank(result)) {
                            disDialog();
                            showToast(
                                    NewHomeworkEditMuchAct.this,
                                    getResources().getString(
                                            R.string.commentContent_error));
                            return;
                        }
                        int code = -1;
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            code = dataJson.getInt("code");
                            if (code == 1) {
                                // homeworkId has to be in the reply; if it is missing, getInt
                                // throws and the catch skips every success step.
                                dataJson.getInt("homeworkId");
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putBoolean("isSendWork", true);
                                edit.commit();
                                // Clearing the draft file here means the next screen for this
                                // start time begins without the note, pictures and voice just
                                // sent.
                                backSP.edit().clear().commit();
                                showToast(
                                        NewHomeworkEditMuchAct.this,
                                        getResources().getString(
                                                R.string.commentContent_error1));

                                if (YzConstant.sendHomeworks.size() > 0) {
                                    YzConstant.sendHomeworks.clear();
                                }
                                sendWorkState++;
                                finishActivity();
                            } else {
                                showToast(
                                        NewHomeworkEditMuchAct.this,
                                        getResources().getString(
                                                R.string.commentContent_error2)
                                                + "(" + code + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            disDialog();
                        }
                    }
                });
    }

	//多作业更新请求
	private void initWorkTask() {
		// Builds the request for the full homework and parses the reply into homework: ids and
		// grades, the teacher attachment with its per-item list, the parent feedback, and each
		// student's sub-homework with its own attachment and feedback. A missing key throws
		// JSONException, which the catch turns into the server error toast, and message 1 is then
		// not sent.
		asynTask = new NetAsynTask("get_homework_ident",
				"https://www.server.example:8902/AppSvr/GetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();					
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditMuchAct.this,
									getResources().getString(
											R.string.getComment_serverError));
							dismissDialog();
						} else {
							try {

								JSONObject dataJson = new JSONObject(result);// 转成JSON对象
								int code = dataJson.getInt("code");

								if (code == 1) {
									int homeworkId,scheduleId,grade1,grade2,grade3,grade4,purchHours,passHours;
									String  scheduleUuid;
									boolean multi;
									long setTime;
									
									// Every field below is read with getInt, getString or
									// getBoolean, so the reply must contain each of them.
									homeworkId=dataJson.getInt("homeworkId");
									scheduleId=dataJson.getInt("scheduleId");
									scheduleUuid=dataJson.getString("scheduleUuid");
									multi=dataJson.getBoolean("multi");
									setTime=dataJson.getLong("setTime");
									grade1=dataJson.getInt("grade1");
									grade2=dataJson.getInt("grade2");
									grade3=dataJson.getInt("grade3");
									grade4=dataJson.getInt("grade4");
									purchHours=dataJson.getInt("purchHours");
									passHours=dataJson.getInt("passHours");
									
									homework.setMulti(multi);
									homework.setSetTime(setTime);
									homework.setGrade1(grade1);
									homework.setGrade2(grade2);
									homework.setGrade3(grade3);
									homework.setGrade4(grade4);
									homework.setScheduleId(scheduleId);
									homework.setPurchHours(purchHours);
									homework.setPassHours(passHours);
									homework.setHomeworkId(homeworkId);
									homework.setScheduleUuid(scheduleUuid);
									homework.setTeacherName(dataJson.getString("teacherName"));
		
									//总作业数据
									JSONObject m_attachmentJSON = dataJson
											.getJSONObject("attachment");
									String m_note = m_attachmentJSON
											.getString("note");// 作业内容
									String m_voice = m_attachmentJSON
											.getString("voice");// 附件语音
									String m_voiceURL = m_attachmentJSON
											.getString("voiceURL");// 附件语音URL
									
									 JSONArray   m_feedbackVideosJson =  m_attachmentJSON
											.getJSONArray("videos");// 反馈视频
									 List<String> m_feedbackVideos = new ArrayList<String>();
									 for (int i = 0; i < m_feedbackVideosJson.length(); i++) {
										     m_feedbackVideos.add(m_feedbackVideosJson.getString(i));
											}
								
									List<String> m_pictureURLs = new ArrayList<String>();
									JSONArray m_picArray = m_attachmentJSON
											.getJSONArray("pictureURLs");
									for (int i = 0; i < m_picArray.length(); i++) {
										m_pictureURLs.add(m_picArray.getString(i));
									}
									
									//去除重复
									for (int i = 0; i < m_pictureURLs.size(); i++) {  
							            // Removes later duplicates in place and keeps the first of
							            // each value: j steps back after a removal so the shifted
							            // entry is checked, so [a, b, a] becomes [a, b].
							            for (int j = 0; j < m_pictureURLs.size(); j++) {  
							                if(i!=j && m_pictureURLs.get(i).equals(m_pictureURLs.get(j))){  
							                	m_pictureURLs.remove(j);  
							                	j--;
							                }  
							            }  
							        }  
									//作业图片KEY
									List<String> m_pictures = new ArrayList<String>();
									
									JSONArray m_picKeyArray = m_attachmentJSON
											.getJSONArray("pictures");
									for(int i = 0; i < m_picKeyArray.length(); i++){
									m_pictures.add(m_picKeyArray.getString(i));
									}
									
									//去除重复
									for (int i = 0; i < m_pictures.size(); i++) {  
							            // The same pass for the picture keys; keys and URLs are
							            // deduplicated independently of each other.
							            for (int j = 0; j < m_pictures.size(); j++) {  
							                if(i!=j && m_pictures.get(i).equals(m_pictures.get(j))){  
							                	m_pictures.remove(j);  
							                	j--;
							                }  
							            }  
							        }  
									
									
									// 作业小集合数据
									JSONArray attArray = m_attachmentJSON
											.getJSONArray("homeworks");
									// Each entry of attachment.homeworks becomes a
									// HomeworkTeaAttachment with its own lists; these lists are
									// not deduplicated.
									List<HomeworkTeaAttachment> teaHomeList = new ArrayList<HomeworkTeaAttachment>();
									for (int j = 0; j < attArray.length(); j++) {
									HomeworkTeaAttachment teaHome=new HomeworkTeaAttachment();
									JSONObject attObj=attArray.getJSONObject(j);
								
									String  note=attObj.getString("note");  
									String  voice=attObj.getString("voice");  
									String  voiceURL=attObj.getString("voiceURL");  
									// 作业图片KEY
									List<String> pictures_key = new ArrayList<String>();
									
									JSONArray picKeyArray = attObj
											.getJSONArray("pictures");
									for(int i = 0; i < picKeyArray.length(); i++){
										pictures_key.add(picKeyArray.getString(i));
									}
									
									// 作业图片集合
									List<String> pictureURLs = new ArrayList<String>();
									JSONArray m_picArray2 = attObj
											.getJSONArray("pictureURLs");
									for (int i = 0; i < m_picArray2.length(); i++) {
										pictureURLs.add(m_picArray2.getString(i));
									}
									JSONArray  videosJson=attObj
											.getJSONArray("videos");
									List<String> videos = new ArrayList<String>();
									for (int i = 0; i < videosJson.length(); i++) {
									videos.add(videosJson.getString(i));
										}
									teaHome.setNote(note);
									teaHome.setVoice(voice);
									teaHome.setVoiceURL(voiceURL);
									teaHome.setPictures(pictures_key);
									teaHome.setPictureURLs(pictureURLs);
									teaHome.setVideos(videos);
									teaHomeList.add(teaHome);
									}
									// The shared attachment object is refilled and set on homework
									// again, so everything that holds the attachment sees the
									// loaded values.
									attachment.setNote(m_note);
									attachment.setVoice(m_voice);
									attachment.setVoiceURL(m_voiceURL);
									attachment.setPictures(m_pictures);
									attachment.setPictureURLs(m_pictureURLs);
									attachment.setVideos(m_feedbackVideos);
									attachment.setHomeworks(teaHomeList);
									homework.setAttachment(attachment);
									
									//总家长反馈
									JSONObject feedbackJSON = dataJson
											.getJSONObject("feedback");

									String feedbackNote = feedbackJSON
											.getString("note");// 家长反馈内容
									String feedbackVoice = feedbackJSON
											.getString("voice");// 反馈语音
									String feedbackVoiceURL = feedbackJSON
											.getString("voiceURL");// 反馈语音URL

									List<String> feedbackPictureURLs = new ArrayList<String>();

									JSONArray backPicArray = feedbackJSON
											.getJSONArray("pictureURLs");
									for (int i = 0; i < backPicArray.length(); i++) {
										feedbackPictureURLs.add(backPicArray
												.getString(i));
									}

									// 反馈图片KEY
									List<String> feedbackPictureKeys = new ArrayList<String>();
									JSONArray backPicKeyArray = feedbackJSON
											.getJSONArray("pictures");
									for(int i = 0; i < backPicKeyArray.length(); i++){
										feedbackPictureKeys.add(backPicKeyArray.getString(i));
									}
									
									 JSONArray   subFeedBackVideosJson =  feedbackJSON.getJSONArray("videos");// 反馈视频
									 List<String> subFeedBackVideos = new ArrayList<String>();
									 for (int i = 0; i < subFeedBackVideosJson.length(); i++) {
										 subFeedBackVideos.add(subFeedBackVideosJson.getString(i));
											}
									 
									// 家长小集合数据
									JSONArray parentArray = feedbackJSON
											.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> parentHomeList = new ArrayList<HomeworkTeaAttachment>();
									for (int j = 0; j < parentArray.length(); j++) {
									HomeworkTeaAttachment parentHome=new HomeworkTeaAttachment();
									JSONObject attObj=parentArray.getJSONObject(j);
								
									String  note=attObj.getString("note");  
									String  voice=attObj.getString("voice");  
									String  voiceURL=attObj.getString("voiceURL");  
									// 作业图片KEY
									List<String> pictures_key = new ArrayList<String>();
									
									JSONArray picKeyArray = attObj
											.getJSONArray("pictures");
									for(int i = 0; i < picKeyArray.length(); i++){
										pictures_key.add(picKeyArray.getString(i));
									}
									
									// 作业图片集合
									List<String> pictureURLs = new ArrayList<String>();
									JSONArray m_picArray2 = attObj
											.getJSONArray("pictureURLs");
									for (int i = 0; i < m_picArray2.length(); i++) {
										pictureURLs.add(m_picArray2.getString(i));
									}
									JSONArray  videosJson=attObj
											.getJSONArray("videos");
									List<String> videos = new ArrayList<String>();
									for (int i = 0; i < videosJson.length(); i++) {
									videos.add(videosJson.getString(i));
										}
									parentHome.setNote(note);
									parentHome.setVoice(voice);
									parentHome.setVoiceURL(voiceURL);
									parentHome.setPictures(pictures_key);
									parentHome.setPictureURLs(pictureURLs);
									parentHome.setVideos(videos);
									parentHomeList.add(parentHome);
									}
									// The class-wide parent feedback is built the same way as the
									// teacher attachment and kept on homework.
									HomeworkAttachment feedback=new  HomeworkAttachment();
									feedback.setNote(feedbackNote);
									feedback.setVoice(feedbackVoice);
									feedback.setVoiceURL(feedbackVoiceURL);
									feedback.setPictures(feedbackPictureKeys);
									feedback.setPictureURLs(feedbackPictureURLs);
									feedback.setVideos(subFeedBackVideos);
									feedback.setHomeworks(parentHomeList);
									
									homework.setFeedback(feedback);
									
									//小作业集合数据
									List<SubHomeworkInfo> subHomeworkInfos = new ArrayList<SubHomeworkInfo>();;
									
									JSONArray subArray = dataJson
											.getJSONArray("subHomeworks");
									
								
			                      
									// Each sub-homework gets its id, student, grades, attendance
									// status, feedback time, attachment and feedback. Parent name,
									// parent photo and messages are not read here, so those fields
									// keep their defaults.
									for (int i = 0; i < subArray.length(); i++) {
										JSONObject subObj=subArray.getJSONObject(i);
										  SubHomeworkInfo subHomeworkInfo = new SubHomeworkInfo();
										  int subhomeworkId=subObj.getInt("homeworkId");
										  String studentUuid=subObj.getString("studentUuid");
										  String studentName=subObj.getString("studentName");
										  String studentIconURL=subObj.getString("studentIconURL");
										  int scheduleStatus=subObj.getInt("scheduleStatus");
										  
										  subHomeworkInfo.setHomeworkId(subhomeworkId);
										  subHomeworkInfo.setStudentUuid(studentUuid);
										  subHomeworkInfo.setStudentName(studentName);
										  subHomeworkInfo.setStudentIconURL(studentIconURL);
										  subHomeworkInfo.setScheduleStatus(scheduleStatus);
										  // feedbackTime is in seconds; MuchParentAdapter
										  // multiplies it by 1000 before formatting.
										  subHomeworkInfo.setFeedbackTime(subObj.getLong("feedbackTime"));
										  
										  int subGrade1 = subObj.getInt("grade1");
										  int subGrade2=subObj.getInt("grade2");
										  int subGrade3=subObj.getInt("grade3");
										  int subGrade4=subObj.getInt("grade4");
										  
										  subHomeworkInfo.setGrade1(subGrade1);
										  subHomeworkInfo.setGrade2(subGrade2);
										  subHomeworkInfo.setGrade3(subGrade3);
										  subHomeworkInfo.setGrade4(subGrade4);
										  
										  JSONObject subattachmentJSON = subObj.getJSONObject("attachment");
												String subnote = subattachmentJSON
														.getString("note");// 作业内容
												String subvoice = subattachmentJSON
														.getString("voice");// 附件语音
												String subvoiceURL = subattachmentJSON
														.getString("voiceURL");// 附件语音URL
												
												JSONArray subfeedbackVideosJson =  subattachmentJSON.getJSONArray("videos");// 反馈视频
												 List<String> subfeedbackVideos = new ArrayList<String>();
												 for (int k = 0; k < subfeedbackVideosJson.length(); k++) {
													 subfeedbackVideos.add(subfeedbackVideosJson.getString(k));
														}
											
												List<String> subpictureURLs = new ArrayList<String>();
												JSONArray subpicArray = subattachmentJSON
														.getJSONArray("pictureURLs");
												for (int k = 0; k < subpicArray.length(); k++) {
													subpictureURLs.add(subpicArray.getString(k));
												}
												
												//去除重复
												for (int k = 0; k < subpictureURLs.size(); k++) {  
										            for (int j = 0; j < subpictureURLs.size(); j++) {  
										                if(k!=j && subpictureURLs.get(k).equals(subpictureURLs.get(j))){  
										                	subpictureURLs.remove(j);  
										                	j--;
										                }  
										            }  
										        }  
												
												List<String> subpictureKeys = new ArrayList<String>();
												
												JSONArray subpicKeyArray = subattachmentJSON
														.getJSONArray("pictures");
												for(int k = 0; k < subpicKeyArray.length(); k++){
													subpictureKeys.add(subpicKeyArray.getString(k));
												}
												
												//去除重复
												for (int k = 0; k < subpictureKeys.size(); k++) {  
										            for (int j = 0; j < subpictureKeys.size(); j++) {  
										                if(k!=j && subpictureKeys.get(k).equals(subpictureKeys.get(j))){  
										                	subpictureKeys.remove(j);  
										                	j--;
										                }  
										            }  
										        }  
											
												HomeworkAttachment subAttach = new HomeworkAttachment();
												subAttach.setNote(subnote);
												subAttach.setVoice(subvoice);
												subAttach.setVoiceURL(subvoiceURL);
												subAttach.setVideos(subfeedbackVideos);
												subAttach.setPictures(subpictureKeys);
												subAttach.setPictureURLs(subpictureURLs);
												
												subHomeworkInfo.setAttachment(subAttach);
												
												//反馈
												JSONObject subfeedbackJSON = subObj
														.getJSONObject("feedback");

												String subfeedbackNote = subfeedbackJSON
														.getString("note");// 家长反馈内容
												String subfeedbackVoice = subfeedbackJSON
														.getString("voice");// 反馈语音
												String subfeedbackVoiceURL = subfeedbackJSON
														.getString("voiceURL");// 反馈语音URL

												List<String> subfeedbackPictureURLs = new ArrayList<String>();

												JSONArray subbackPicArray = subfeedbackJSON
														.getJSONArray("pictureURLs");
												for (int k = 0; k < subbackPicArray.length(); k++) {
													subfeedbackPictureURLs.add(subbackPicArray
															.getString(k));
												}

												// 反馈图片KEY
												List<String> subfeedbackPictureKeys = new ArrayList<String>();
												JSONArray subbackPicKeyArray = subfeedbackJSON
														.getJSONArray("pictures");
												for(int k = 0; k < subbackPicKeyArray.length(); k++){
													subfeedbackPictureKeys.add(subbackPicKeyArray.getString(k));
												}
										
												 JSONArray   subVideosJson =  subfeedbackJSON.getJSONArray("videos");// 反馈视频
												 List<String> subVideos = new ArrayList<String>();
												 for (int k = 0; k < subVideosJson.length(); k++) {
													 subVideos.add(subVideosJson.getString(k));
														}
												 
												HomeworkAttachment subFeed = new HomeworkAttachment();
												subFeed.setNote(subfeedbackNote);
												subFeed.setVoice(subfeedbackVoice);
												subFeed.setVoiceURL(subfeedbackVoiceURL);
												subFeed.setPictures(subfeedbackPictureKeys);
												subFeed.setPictureURLs(subfeedbackPictureURLs);
												subFeed.setVideos(subVideos);
												
												
												subHomeworkInfo.setFeedback(subFeed);
												  
													subHomeworkInfos.add(subHomeworkInfo);
													subHomeFrist.add(subHomeworkInfo);
									              }  
											
									// A new list each load; message 1 builds new adapters from it.
									homework.setSubHomeworks(subHomeworkInfos);

									System.out.println("获取学生数：" + subHomeFrist.size());
									// Message 1 is posted only after every field parsed, so the
									// screen never shows a partly parsed homework.
									handler.sendEmptyMessage(1);
								} else {
									showToast(
											NewHomeworkEditMuchAct.this,
											getResources().getString(
													R.string.getComment_serverError1)
													+ "(" + code + ")");
								}

							} catch (Exception e) {
								e.printStackTrace();
								showToast(NewHomeworkEditMuchAct.this,
										getResources().getString(
												R.string.getComment_serverError));
							} finally {
								dismissDialog();
							}
						}
					}
				});
	}

	// 多删除照片服务器
	private void initDelURLTask() {
		// Reports only failures: a blank reply or a code other than 1 shows a toast, and success
		// is silent.
		asynTask = new NetAsynTask("delete_file_ident",
				"https://www.server.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditMuchAct.this,
									getResources().getString(
											R.string.deleteServer_photoError));
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code != 1) {
									showToast(
											NewHomeworkEditMuchAct.this,
											getResources().getString(
													R.string.deleteServer_photoError1)
													+ "（" + code + "）");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@SuppressWarnings("rawtypes")
	// 上传图片至七牛云服务器
	private void downImage(final String path) {
		// Two steps: ResUpToken returns an upload token for a file of this size, then
		// UploadManager sends the file. Each successful upload adds the returned key and increases
		// picCount; when picCount reaches picAmount the flow moves on to the voice upload, or
		// straight to sendHomework when there is no voice.
		File f = new File(path);
		Map<String, Object> imgMap = new HashMap<String, Object>();
		try {
			// The size is sent as size_limit with the token request.
			int sizeLimit = Utils.getFileSize(NewHomeworkEditMuchAct.this, f);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", sizeLimit + "");
			asynTask = new NetAsynTask("modify_teacher_head",
					"https://www.server.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {
						@Override
						public void beforeTask() {

						}

						@Override
						public void afterTask(String result) {
							try {
								if (StringUtils.isBlank(result)) {
									showToast(
											NewHomeworkEditMuchAct.this,
											getResources()
													.getString(
															R.string.uploadPhoto_serverError));
									disDialog();
								} else {
									JSONObject dataJson = new JSONObject(result);
									int code = dataJson.getInt("code");
									if (code == 1) {
										// 于七牛云进行后续操作
										String token = dataJson
												.getString("token");
										// The file goes up with the token alone; the key is taken
										// from the response once the upload completes.
										UploadManager uploadManager = new UploadManager();
										uploadManager.put(path, null, token,
												new UpCompletionHandler() {
													@Override
													public void complete(
															String key,
															ResponseInfo info,
															JSONObject response) {
														// 回调函数
														try {
															if (info.isOK()) {
																// When the attachment has no key list yet, the
																// shared pictures list becomes it before the key is
																// added.
																if (homework.getAttachment().getPictures()==null) {
																	homework.getAttachment().setPictures(pictures);
																	homework.getAttachment().getPictures().add(response.getString("key"));
																} else {
																	homework.getAttachment().getPictures().add(response.getString("key"));
																}
																// Recorded so the next send can strip keys this
																// screen added itself before uploading the local
																// pictures again.
																uploadedPicKeys.add(response.getString("key"));
																picCount++;

																// With picAmount 3, only the third completion moves
																// on. A failed upload shows a toast and closes the
																// dialog, and since the count then never reaches the
																// total, nothing is sent.
																if (picAmount != 0 && picAmount == picCount) {
																	if (voiceAmount == 0) {
																		sendHomework();
																	} else {
																		uploadVoice();
																	}
																}
															} else {
																showToast(
																		NewHomeworkEditMuchAct.this,
																		getResources()
																				.getString(
																						R.string.uploadPhoto_error));
																disDialog();
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}, null);
									} else {
										showToast(
												NewHomeworkEditMuchAct.this,
												getResources()
														.getString(
																R.string.uploadPhoto_error1)
														+ "(" + code + ")");
										disDialog();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			asynTask.execute(imgMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Restores the grid voice cell to its idle icon and text when playback ends, releases the
	 * player and sets isPlay so the next tap starts again.
	 */
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener{
		private MainPointAdapter.ViewHolder2 mViewholder2;
		public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 viewholder2) {
			mViewholder2 = viewholder2;
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder2.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay = true;
		}
	}
	// 播放完录音完成后修改状态
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText(R.string.recording_finish);
			stopPlayRecord();
			isPlay = true;
		}
	}


	/**
	 *上传音频
	 */
	private void uploadVoice(){
		// Uploads only a local voice path; a blank value or an http URL does nothing. When a
		// server key already exists, its delete request is started before the upload is built on a
		// new task.
		String voiceUrl = homework.getAttachment().getVoiceURL();
		if(StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0,4))){
			if(StringUtils.isNotBlank(homework.getAttachment().getVoice())){
				delVoice();
			}
			downVoice(voiceUrl);
		}
	}

	/**
	 * 删除录音接口task
	 */
	private void delVoice() {
		// Deletes the attachment's current voice key on the server; on success initDelVoiceTask
		// posts delHandler message 1.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("file_key", homework.getAttachment().getVoice());
		initDelVoiceTask();
		asynTask.execute(map);
	}

	private void downVoice(final String path) {
		// Same token-then-upload flow as downImage. Success stores the returned key as the voice,
		// and when voiceCount reaches voiceAmount the homework is sent.
		File f = new File(path);
		final Map<String, Object> voMap = new HashMap<String, Object>();
		try {
			// 获取文件大小
			int sizeLimit = Utils.getFileSize(NewHomeworkEditMuchAct.this, f);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", sizeLimit + "");
			// 获取token

			asynTask = new NetAsynTask("modify_teacher_head",
					"https://api.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String result) {
					try {
						if (StringUtils.isBlank(result)) {
							showToast(
									NewHomeworkEditMuchAct.this,
									getResources().getString(
											R.string.uploadRecord_serverError));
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
											public void complete(String key,
																 ResponseInfo info, JSONObject response) {
												try {
													if (info.isOK()) {
														// The returned key replaces any earlier voice key on
														// the attachment.
														homework.getAttachment()
																.setVoice(response.getString("key"));
														voiceCount ++;
														if(voiceAmount != 0 && voiceAmount == voiceCount){
															sendHomework();
														}
													} else {
														showToast(
																NewHomeworkEditMuchAct.this,
																getResources()
																		.getString(
																				R.string.uploadRecord_error));
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							} else {

								showToast(
										NewHomeworkEditMuchAct.this,
										getResources().getString(
												R.string.uploadRecord_error1)
												+ "(" + code + ")");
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
	 * 删除录音文件task
	 */
	private void initDelVoiceTask() {
		// Only code 1 acts, by posting delHandler message 1; a blank reply shows a toast and any
		// other code is ignored.
		asynTask = new NetAsynTask("delete_file_ident",
				"https://api.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					showToast(
							NewHomeworkEditMuchAct.this,
							getResources().getString(
									R.string.deleteServer_recordError));
				} else {
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						if (code == 1) {
							System.out.println("删除录音成功");
							delHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 重新开始开启录音机
	 */
	private void refreshRecord() {

		// Stops the tick and the recorder first, then any playback, so the file is closed before
		// it is deleted; only a local path is deleted, never an http URL.
		recordHandler.removeCallbacks(recordRunnable);
		stopRecord();

		if (mPlayer != null) {
			stopPlayRecord();
		}
		if (StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0,4))) {
			// 删除文件
			File file = new File(recordFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		// Clears the voice from the attachment and the draft, and puts the popup back in its start
		// state with the time at 00:00.
		recordFilePath = "";
		homework.getAttachment().setVoiceURL(recordFilePath);
		record_relative_img_popup.setVisibility(View.VISIBLE);
		record_img_start_gzbj.setVisibility(View.VISIBLE);
		record_popup_select_view.setVisibility(View.VISIBLE);
		recording_re_linear.setVisibility(View.GONE);
		record_img_play.setVisibility(View.GONE);
		record_text_popup.setVisibility(View.GONE);
		record_time_text_popup.setVisibility(View.GONE);
		record_time_text_popup.setText("00:00");
		record_text_popup.setText(R.string.chick_startRecord);
		record_img_start.setVisibility(View.VISIBLE);
		SharedPreferences.Editor edit = backSP.edit();
		edit.putString("backVoice", "");
		edit.commit();
	}

	// 开始录音
	private void startRecording() {
		// Without storage the toast is all that happens; the popup keeps its current state.
		if (!sdCardExit) {
			showToast(this, getResources().getString(R.string.please_SD));
		} else {
			currentSec = 0;
			currentMin = 0;
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.VISIBLE);
			record_img_play.setVisibility(View.GONE);
			recording_re_linear.setVisibility(View.VISIBLE);
			// The file is named record_ plus the current milliseconds and .m4a in USER_SOUND_PATH,
			// so a clock of 1000 gives record_1000.m4a.
			recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
			// The first tick runs 500 ms after the start, so 00:01 appears half a second in and
			// each later tick adds one second.
			recordHandler.postDelayed(recordRunnable, 500);
			startRecord();
		}
	}

	/**
	 * Mono AAC at 44100 Hz and 48000 bps. The setters follow the order MediaRecorder requires:
	 * source, format, encoder, then output file, before prepare and start. On any failure the
	 * recorder is released, the path cleared and the popup reset to its start button.
	 */
	private void startRecord() {
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioEncodingBitRate(48000);
			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setAudioChannels(1);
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

	private void stopRecord() {
		try {
			// Nulling after release makes repeated calls do nothing. Exceptions from stop are
			// printed and swallowed, and the recorder is still released.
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

	// 播放生成的录音文件
	private void startPlayRecord() {
		// Each call makes a new player for recordFilePath. A fresh player is not playing, so it is
		// prepared and started; prepare here is the synchronous form, so it returns once the data
		// source is ready.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			// recordFilePath是声音的保存路径
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) {
				// The completion listener is set after start, and it returns the popup's play
				// button to its idle state.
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
	 * 播放具体的页面录音 viewhloder2 item语音播放视图
	 * @param mViewholder2
	 */
	private void startPlayPageRecord(MainPointAdapter.ViewHolder2 mViewholder2) {
		// Same as startPlayRecord, but the end of playback resets the given grid cell instead of
		// the popup.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			// recordFilePath是声音的保存路径
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener(mViewholder2));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This expects mPlayer to be non-null. It stops playback if running, then releases the player.
	 */
	private void stopPlayRecord() {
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

	// 开启显示图片PopupWindow
	private void displayPicPOP(){
		// Hides the keyboard from the focused view, then slides the panel in and shows the popup
		// at the bottom of the root view; a focused view has to exist for getCurrentFocus here.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		VdsAgent.showAtLocation(picPop, pointView, Gravity.BOTTOM, 0, 0);
	}

	private void clearPicPop(){
		// Dismisses first; the slide-out animation is started and then cleared straight away.
		picPop.dismiss();
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_out));
		picPopLL.clearAnimation();
	}

	/**
	 * 显示录音的弹出层
	 */
	private void displayRecordPOP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		record_ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		VdsAgent.showAtLocation(recordPop, pointView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 清除录音的弹出层动画
	 */
	private void clearRecordPop() {
		recordPop.dismiss();
		record_ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_out));
		record_ll_popup.clearAnimation();
	}

	/**
	 * 展示视频弹出层
	 */
	private void displayVideoPOP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		ll_video_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		VdsAgent.showAtLocation(mVideoPop, pointView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 清除视频的弹出层动画
	 */
	private void clearVideoPop() {
		mVideoPop.dismiss();
		ll_video_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_out));
		ll_video_popup.clearAnimation();
	}


	/**
	 * Only RESULT_OK results are handled, so a cancelled pick leaves everything as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (REQUEST_PICK == requestCode) {
				// The returned list replaces selectedPicture and the attachment's URLs; a
				// non-empty list is also saved as the draft set, while an empty one leaves the old
				// draft in place.
				selectedPicture = (List<String>) data
						.getSerializableExtra("intent_selected_picture");
				main_point_gv_pic.setVisibility(View.VISIBLE);
				homework.getAttachment().setPictureURLs(selectedPicture);
				SharedPreferences.Editor edit = backSP.edit();
				if(selectedPicture != null && selectedPicture.size() > 0){
					Set<String> pictureSet = new TreeSet<String>();
					for (int i = 0; i < selectedPicture.size(); i++) {
						pictureSet.add(selectedPicture.get(i));
					}
					edit.putStringSet("backPics", pictureSet);
					edit.commit();
				}
				handler.sendEmptyMessage(4);
			} else if (1122 == requestCode) {
				// Result of the external recorder. Its data string becomes the voice path and
				// draft voice, and any server key is cleared; a blank result hides the player row.
				String url = data.getDataString();
				SharedPreferences.Editor voiceEditor = backSP.edit();
				if(StringUtils.isNotBlank(url)){
					recordFilePath = url;
					homework.getAttachment().setVoiceURL(recordFilePath);
					if(StringUtils.isNotBlank(homework.getAttachment().getVoice())){
						homework.getAttachment().setVoice("");
					}
					voiceEditor.putString("backVoice", recordFilePath);
				}else{
					voice_play_relative.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(5);
				voiceEditor.commit();
				clearRecordPop();
			}else if(REQUEST_CAMERA_PICK == requestCode){//选择单个图片
				// A camera shot is appended to the current list; the popup button allows adding
				// only while fewer than 9 pictures are selected.
				String imgPath = data.getStringExtra("imagePath");
				selectedPicture.add(imgPath);
				homework.getAttachment().setPictureURLs(selectedPicture);
				handler.sendEmptyMessage(4);
			}else if(VIDEO_READ_REQUEST == requestCode){//选择视频结果
				// Checks that the MIME type contains video and that a path was found, then reads
				// the length: 180500 ms gives 180 and passes, 181000 ms gives 181 and is rejected.
				// An accepted file is compressed on a worker thread.
				System.out.println("选择视频结果");
				Uri uri = data.getData();
				Cursor cursor = null;
				try{
					cursor = getContentResolver().query(uri,null,null,null,null);
					String imagePath;
					if (cursor != null && cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
						String type = cursor.getString(index);
						imagePath = FileUtils.getPath(this, uri);
						if(StringUtils.isNotBlank(type) && type.contains("video") && StringUtils.isNotBlank(imagePath)){
							//获取到视频文件的长度
							int time = getLocalVideoDuration(imagePath);
							// Integer division drops the milliseconds before the comparison, so
							// the limit is exceeded only from 181 whole seconds.
							if(time/1000 > 180){//判断视频时长
								Utils.toast(this,"选择的视频不能超过3分钟");
								return;
							}
							if(StringUtils.isNotBlank(imagePath)){
								final String finalVideoPath = imagePath;
								//压缩视频文件
								new Thread(new Runnable() {
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showProgressVideo("", "压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。", -1);
											}
										});
										// Compression runs off the main thread; the dialog and
										// toasts are posted with runOnUiThread, and the result
										// path goes through videoHandle so the save and redraw run
										// on the main thread.
										String videoPath = null;
										try {
											videoPath = SiliCompressor.with(NewHomeworkEditMuchAct.this).compressVideo(finalVideoPath, YzConstant.USER_SILICOMPRESSOR);
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}

										// A blank path, including the null left after a
										// URISyntaxException, counts as a failed compression.
										if(StringUtils.isNotBlank(videoPath)){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Utils.toast(NewHomeworkEditMuchAct.this,"压缩视频完成！");
												}
											});
											System.out.println("压缩视频成功");
											mRecordPath = videoPath;
											videoHandle.sendEmptyMessage(1);
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Utils.toast(NewHomeworkEditMuchAct.this,"压缩视频失败！");
												}
											});
										}
										System.out.println("视频压缩后路径：" + videoPath);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The progress dialog closes whether compression
												// worked or not.
												hideProgressVideo();
											}
										});
									}
								}).start();
							}

						}else{
							Utils.toast(this,"选择的不是视频或者视频地址为空！");
						}
					}
				}catch (IllegalArgumentException e){
					e.printStackTrace();
				}finally {
					// The cursor is closed in every case, including when the query throws
					// IllegalArgumentException.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}
	//获取本地视频时长
	private static int getLocalVideoDuration(String filePath) {
		// Returns the duration in milliseconds from the file's metadata, or 0 when the file cannot
		// be read or the value is missing; 0 then passes the 180 second check.
		int duration = 0;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(filePath);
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
	public void showProgressVideo(String title, String message, int theme) {
		// The dialog is built once, so a positive theme id takes effect only on the first call. It
		// cannot be cancelled by the user, so hideProgressVideo has to be called to close it.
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
		VdsAgent.showDialog(mProgressDialog);
	}
	/**
	 * Does nothing when the dialog was never built.
	 */
	public void hideProgressVideo() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

   /*
   * 拼装家长的适配器
   */
	class MuchParentAdapter extends BaseAdapter implements SectionIndexer {
		private Context context;
		private List<SubHomeworkInfo> subHomeworkInfoList;
		private List<SubHomeworkInfo> subHomeworkInfoList1;

		/**
		 * Keeps only students with some parent feedback: a note, a voice URL or at least one
		 * picture URL. The positions used by this adapter index the filtered list, not the list
		 * passed in.
		 */
		public MuchParentAdapter(Context c, List<SubHomeworkInfo> list) {
			context = c;
			subHomeworkInfoList1 = new ArrayList<SubHomeworkInfo>();
			for (int i = 0; i < list.size(); i++) {
				HomeworkAttachment ha = list.get(i).getFeedback();
				if (StringUtils.isNotBlank(ha.getNote()) || StringUtils.isNotBlank(ha.getVoiceURL()) || ha.getPictureURLs().size() > 0) {
					subHomeworkInfoList1.add(list.get(i));
				}
			}
		}

		@Override
		public int getCount() {
			return subHomeworkInfoList1.size();
		}

		@Override
		public Object getItem(int position) {
			return subHomeworkInfoList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView item_parent_sortLetterTV;

			RoundImageView item_parent_headIV;
			TextView item_parent_nameTV;
			TextView item_parent_nameTV_2;
			ImageView item_parent_playIV;
			TextView item_parent_timeTV;
			TextView item_parent_contentTV;

			LinearLayout parent_back_empty_linear; //家长返回空白数据区域
			//家长返回有数据区域
			LinearLayout item_parent_linear;// 反馈数据区域
			TextView item_parent_HFTV;
			TextView item_parent_HFtimeTV;
			TextView item_parent_HFcontentTV;
			//第二个反馈消息
			LinearLayout item_parent_linear_1;// 反馈数据区域
			TextView item_parent_HFTV_1;
			TextView item_parent_HFtimeTV_1;
			TextView item_parent_HFcontentTV_1;

			ImageView much_parent_moreIV;
			ImageView much_parent_imgIV;
			ImageView much_parent_msgIV;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Row views are looked up once per inflated row and reused through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.much_parent_item, parent, false);
				viewHolder.item_parent_sortLetterTV = (TextView) convertView.findViewById(R.id.item_parent_sortLetterTV);
				viewHolder.item_parent_headIV = (RoundImageView) convertView.findViewById(R.id.item_parent_headIV);
				viewHolder.item_parent_nameTV = (TextView) convertView.findViewById(R.id.item_parent_nameTV);
				viewHolder.item_parent_nameTV_2 = (TextView) convertView.findViewById(R.id.item_parent_nameTV_2);
				viewHolder.item_parent_playIV = (ImageView) convertView.findViewById(R.id.item_parent_playIV);
				viewHolder.item_parent_timeTV = (TextView) convertView.findViewById(R.id.item_parent_timeTV);
				viewHolder.item_parent_contentTV = (TextView) convertView.findViewById(R.id.item_parent_contentTV);

				viewHolder.parent_back_empty_linear = (LinearLayout) convertView.findViewById(R.id.parent_back_empty_linear);
				viewHolder.item_parent_linear = (LinearLayout) convertView.findViewById(R.id.item_parent_linear);
				viewHolder.item_parent_HFTV = (TextView) convertView.findViewById(R.id.item_parent_HFTV);
				viewHolder.item_parent_HFtimeTV = (TextView) convertView.findViewById(R.id.item_parent_HFtimeTV);
				viewHolder.item_parent_HFcontentTV = (TextView) convertView.findViewById(R.id.item_parent_HFcontentTV);

				viewHolder.item_parent_linear_1 = (LinearLayout) convertView.findViewById(R.id.item_parent_linear_1);
				viewHolder.item_parent_HFTV_1 = (TextView) convertView.findViewById(R.id.item_parent_HFTV_1);
				viewHolder.item_parent_HFtimeTV_1 = (TextView) convertView.findViewById(R.id.item_parent_HFtimeTV_1);
				viewHolder.item_parent_HFcontentTV_1 = (TextView) convertView.findViewById(R.id.item_parent_HFcontentTV_1);

				viewHolder.much_parent_moreIV = (ImageView) convertView.findViewById(R.id.much_parent_moreIV);
				viewHolder.much_parent_imgIV = (ImageView) convertView.findViewById(R.id.much_parent_imgIV);
				viewHolder.much_parent_msgIV = (ImageView) convertView.findViewById(R.id.much_parent_msgIV);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// sub is final so each click listener below opens the student of its own row.
			final SubHomeworkInfo sub = subHomeworkInfoList1.get(position);

			//家长头像
			String pURL = sub.getParentPhotoURL();
			if (StringUtils.isNotBlank(pURL)) {
				Picasso.with(context).load(pURL).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.item_parent_headIV);
			}
			//家长姓名
			viewHolder.item_parent_nameTV.setText(sub.getStudentName() + "家长");
			String pName = sub.getParentName();
			if (StringUtils.isNotBlank(pName)) {
				viewHolder.item_parent_nameTV_2.setText("" + pName);
			} else {
				viewHolder.item_parent_nameTV_2.setText(sub.getStudentName() + "家长");
			}

			//家长回复消息数据
			String fNote = sub.getFeedback().getNote();
			String fVoice = sub.getFeedback().getVoiceURL();
			List<String> fPics = sub.getFeedback().getPictureURLs();
			// No feedback content: the empty placeholder shows and the reply and picture icons
			// hide; otherwise the time, note and picture icon follow the content present.
			if (!StringUtils.isNotBlank(fNote) && !StringUtils.isNotBlank(fVoice) && fPics.size() <= 0) {
				viewHolder.item_parent_playIV.setVisibility(View.GONE); //语音按钮
				viewHolder.item_parent_timeTV.setVisibility(View.GONE);  //时间
				viewHolder.item_parent_contentTV.setVisibility(View.GONE); //内容

				viewHolder.parent_back_empty_linear.setVisibility(View.VISIBLE);
				viewHolder.much_parent_msgIV.setVisibility(View.GONE);

				viewHolder.much_parent_imgIV.setVisibility(View.GONE);

			} else {
				// feedbackTime is in seconds and is multiplied by 1000 for friendly_time, so 100
				// becomes 100000.
				viewHolder.item_parent_timeTV.setVisibility(View.VISIBLE);  //时间
				viewHolder.parent_back_empty_linear.setVisibility(View.GONE);
				viewHolder.much_parent_msgIV.setVisibility(View.VISIBLE);
				//时间
				viewHolder.item_parent_timeTV.setText(DateUtil.friendly_time(sub.getFeedbackTime() * 1000L));

				if (StringUtils.isNotBlank(fNote)) {
					viewHolder.item_parent_contentTV.setVisibility(View.VISIBLE);
					viewHolder.item_parent_contentTV.setText("" + fNote); //内容
				} else {
					viewHolder.item_parent_contentTV.setVisibility(View.GONE);
				}
				if (StringUtils.isNotBlank(fVoice)) {
					viewHolder.item_parent_playIV.setVisibility(View.GONE); //语音按钮
				} else {
					viewHolder.item_parent_playIV.setVisibility(View.GONE);
				}
				if (fPics.size() > 0) {
					viewHolder.much_parent_imgIV.setVisibility(View.VISIBLE); //图片 或显示
				} else {
					viewHolder.much_parent_imgIV.setVisibility(View.GONE);
				}
			}

			// All message rows are hidden first, so a recycled row does not keep an earlier
			// student's messages; the branches below show up to two messages and the more icon.
			viewHolder.item_parent_linear.setVisibility(View.GONE);
			viewHolder.item_parent_linear_1.setVisibility(View.GONE);
			viewHolder.much_parent_moreIV.setVisibility(View.GONE);
			List<HomeworkMessageParent> hmpList = sub.getMessages();
			if (hmpList != null && hmpList.size() > 0) {
				HomeworkMessageParent hmp = sub.getMessages().get(0);
				List<HomeworkMessageSection> secList = hmp.getSections();
				if (secList != null && secList.size() > 0) {
					if (secList.size() == 0) {// 空数据
						viewHolder.item_parent_linear.setVisibility(View.GONE);
						viewHolder.item_parent_linear_1.setVisibility(View.GONE);
						viewHolder.much_parent_moreIV.setVisibility(View.GONE);
					} else if (secList.size() == 1) {// 第一
						viewHolder.item_parent_linear.setVisibility(View.VISIBLE);
						viewHolder.item_parent_linear_1.setVisibility(View.GONE);
						viewHolder.much_parent_moreIV.setVisibility(View.GONE);
						// userType 1 shows the student's name plus 家长, 2 shows the teacher name
						// from homework; other values leave the label's previous text.
						if (secList.get(0).getUserType() == 1) {
							viewHolder.item_parent_HFTV.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(0).getUserType() == 2) {
							viewHolder.item_parent_HFTV.setText("" + homework.getTeacherName());
						}

						viewHolder.item_parent_HFcontentTV.setText("" + secList.get(0).getMessage());
						viewHolder.item_parent_HFtimeTV.setText(DateUtil.friendly_time(secList.get(0)
								.getTime()));
					} else if (secList.size() == 2) {// 一二条
						viewHolder.item_parent_linear.setVisibility(View.VISIBLE);
						viewHolder.item_parent_linear_1.setVisibility(View.VISIBLE);
						viewHolder.much_parent_moreIV.setVisibility(View.GONE);
						if (secList.get(0).getUserType() == 1) {
							viewHolder.item_parent_HFTV.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(0).getUserType() == 2) {
							viewHolder.item_parent_HFTV.setText("" + homework.getTeacherName());
						}
						if (secList.get(1).getUserType() == 1) {
							viewHolder.item_parent_HFTV_1.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(1).getUserType() == 2) {
							viewHolder.item_parent_HFTV_1.setText("" + homework.getTeacherName());
						}

						viewHolder.item_parent_HFcontentTV.setText("" + secList.get(0).getMessage());
						viewHolder.item_parent_HFcontentTV_1.setText("" + secList.get(1).getMessage());
						viewHolder.item_parent_HFtimeTV.setText(DateUtil.friendly_time(secList.get(0)
								.getTime()));
						viewHolder.item_parent_HFtimeTV_1.setText(DateUtil.friendly_time(secList.get(1)
								.getTime()));
					} else if (secList.size() > 2) {// 两条以上
						// More than two messages show the first two and the more icon, which opens
						// the student screen where the rest can be read.
						viewHolder.item_parent_linear.setVisibility(View.VISIBLE);
						viewHolder.item_parent_linear_1.setVisibility(View.VISIBLE);
						viewHolder.much_parent_moreIV.setVisibility(View.VISIBLE);
						// 0
						if (secList.get(0).getUserType() == 1) {
							viewHolder.item_parent_HFTV.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(0).getUserType() == 2) {
							viewHolder.item_parent_HFTV.setText("" + homework.getTeacherName());
						}
						//1
						if (secList.get(1).getUserType() == 1) {
							viewHolder.item_parent_HFTV_1.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(1).getUserType() == 2) {
							viewHolder.item_parent_HFTV_1.setText("" + homework.getTeacherName());
						}

						viewHolder.item_parent_HFcontentTV.setText("" + secList.get(0).getMessage());
						viewHolder.item_parent_HFcontentTV_1.setText("" + secList.get(1).getMessage());
						viewHolder.item_parent_HFtimeTV.setText(DateUtil.friendly_time(secList.get(0)
								.getTime()));
						viewHolder.item_parent_HFtimeTV_1.setText(DateUtil.friendly_time(secList.get(1)
								.getTime()));
					}
				}
			}

			/*
			 * 监听事件
			 */
			//点击进入 NewHWEditMuchStudentAct
			viewHolder.much_parent_moreIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent xIntent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("course", cover);
					mBundle.putSerializable("courseInfo", course);
					mBundle.putSerializable("subHomeworkInfo", sub);
					xIntent.putExtras(mBundle);
					startActivity(xIntent);
				}
			});

			viewHolder.much_parent_imgIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent xIntent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("course", cover);
					mBundle.putSerializable("courseInfo", course);
					mBundle.putSerializable("subHomeworkInfo", sub);
					xIntent.putExtras(mBundle);
					startActivity(xIntent);
				}
			});
			//回复消息
			viewHolder.much_parent_msgIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The row's place in getSubHomeworks(), which the send reads. -1 means no row
					// is chosen for a reply.
					selectPosition = homework.getSubHomeworks().indexOf(sub);
					if (feedback_msg_relative.getVisibility() == View.GONE) {
						feedback_msg_relative.setVisibility(View.VISIBLE);
					}
					// The reply box is shown and focused before the keyboard is forced up, so
					// typing goes into it.
					feedback_msg_sendET.requestFocus();
					imm.showSoftInput(feedback_msg_sendET, InputMethodManager.SHOW_FORCED);
				}
			});

			viewHolder.item_parent_playIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
				}
			});

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose sort letter starts with the given char, so 'Z'
			// matches the first row sorted under Z; -1 means no row has it.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = subHomeworkInfoList1.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the first char as the section number, so a row sorted under A gives 65.
			return subHomeworkInfoList1.get(position).getSortLetters().charAt(0);
		}
	}

	private void finisAct() {

		// Leaves without asking after a successful send, in read-only mode or in history mode.
		// Otherwise it asks first, and confirming also sets isSeeTS so the first-use guide does
		// not appear again.
		if (sendWorkState == 0) {
			if ("未上".equals(cover) || history_homework == -1) {
				finishActivity();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getResources().getString(R.string.prompt));
				dialog.setMessage(getResources().getString(R.string.comment_exitPrompt));
				dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						VdsAgent.onClick(this, paramDialogInterface, paramInt);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isSeeTS", true);
						editor.commit();
						finishActivity();
					}
				});
				dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
				VdsAgent.showDialog(dialog.create());
			}
		} else {
			finishActivity();
		}
	}

   /*
    * 返回监听按键
    */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finisAct so the exit prompt can appear; returning true stops the
		// default handling for that key.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finisAct();
				return true;
		}
		// Other keys go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 录音视频
	 */
	private void initSurfaceView() {
	}

	@SuppressWarnings("deprecation") private void initMediaRecorder() {

	}

	/**
	 * Row holder used by both student adapters for the head, name, the two marks and the
	 * attendance icon.
	 */
	class ViewHolder {
		ImageView check_statusIv;
		RoundImageView much_studentHead;
		TextView much_studentName;
		ImageView much_student_ident1;
		ImageView much_student_ident2;
	}

	@Override public void onPause() {
		super.onPause();

		// Stops the video state at most once; after stopRecordVideo sets mHasStop, later pauses
		// skip it.
		if (!mHasStop) {
			stopRecordVideo();
		}

		mReleased = false;
	}

	/*
	 * 视频对焦
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean checkCameraFocus(MotionEvent event) {
		// Builds a rectangle the size of the touch around the finger: a touch at (100, 200) with
		// major 40 and minor 20 gives left 80, top 190, right 120 and bottom 210.
		mFocusImage.setVisibility(View.GONE);
		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));
		// Clamp the touch rectangle before using it as a focus area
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
		// An empty or inverted rectangle after clamping returns false, for example a touch far to
		// the left whose right edge was clamped to 0.
		if (touchRect.left >= touchRect.right || touchRect.top >= touchRect.bottom) {
			return false;
		} else {
			List<Camera.Area> mylist = new ArrayList<Camera.Area>();
			// 1000 is the largest weight Camera.Area accepts.
			Camera.Area focusArea = new Camera.Area(touchRect, 1000);
			mylist.add(focusArea);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
			// The focus icon is centred on the rectangle's top-left corner and kept inside the
			// window width, and its top is bounded by the same width.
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
			params.leftMargin = left;
			params.topMargin = top;
			mFocusImage.setLayoutParams(params);
			mFocusImage.setVisibility(View.VISIBLE);
			mFocusImage.startAnimation(mFocusAnimation);
			// Queues HANDLE_HIDE_RECORD_FOCUS to run 3.5 seconds later.
			mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 3500);
			return true;
		}
	}

	/*
	 * 录制
	 */
	private void startRecord(int student_homework_id, int mLength) {
		// Video overload of startRecord: it resets the tick count, creates a new Timer, marks the
		// pressed state and gives the bottom bar the pressed colour.
		mTimeCount = 0;
		mTimer = new Timer();
		mRebuild = true;
		mPressedStatus = true;
		mBottomLayout.setBackgroundColor(mBackgroundColorPress);

		if (mHandler != null) {
			// HANDLE_INVALIDATE_PROGRESS is removed before it is sent again, so only one is queued.
			// A pending HANDLE_STOP_RECORD is dropped.
			mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
			mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
			mHandler.removeMessages(HANDLE_STOP_RECORD);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes at once, without the exit prompt that finisAct shows.
		finish();
	}

	/**
	 * 停止录制视频
	 */
	private void stopRecordVideo() {
		// Resets the recording controls, cancels the timer and clears the time and progress
		// display.
		mHasStop = true;
		mPressedStatus = false;
		mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		checkStatus();
		mIv_close.setImageResource(R.drawable.close_gray);
		mShoot_button.setBackgroundResource(R.drawable.take_picture);
		isRecording = false;
		// recordFinish true keeps the shoot button from starting again until a delete, re-record
		// or give-up clears it.
		recordFinish = true;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTv_timer.setText("00:00");
		mProgressBar.setProgress(0);

	}

	private int checkStatus() {
		return 0;
	}


	public void startRecordPrepare(int student_homework_id, int mLength) {
		RECORD_TIME_MAX = mLength;
		// Clears any pending HANDLE_STOP_RECORD before startRecord queues HANDLE_INVALIDATE_PROGRESS.
		if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
			mHandler.removeMessages(HANDLE_STOP_RECORD);
		}
		startRecord(student_homework_id, mLength);
	}
	
	
	/**
	 * Student list for a session with no saved homework: head, name, a feedback mark, an
	 * attachment mark and an attendance icon for status 0 or 4.
	 */
	class MuchStudentAdapter extends BaseAdapter {

        private Context context;
        private List<SubHomeworkInfo> courseAllStudents;
        private LayoutInflater inflater;
        
        /**
         * Keeps the list passed in, so changes to that list show up on the next notify.
         */
        public MuchStudentAdapter(Context context, List<SubHomeworkInfo> courseAllStudents) {
            this.context = context;
            this.courseAllStudents = courseAllStudents;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return courseAllStudents.size();
        }

        @Override
        public Object getItem(int position) {
            return courseAllStudents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.much_student_item, parent, false);
                viewHolder.much_studentHead = (RoundImageView) convertView.findViewById(R.id.much_studentHead);
                viewHolder.much_student_ident1 = (ImageView) convertView.findViewById(R.id.much_student_ident1);
                viewHolder.much_student_ident2 = (ImageView) convertView.findViewById(R.id.much_student_ident2);
                viewHolder.much_studentName = (TextView) convertView.findViewById(R.id.much_studentName);
                viewHolder.check_statusIv = (ImageView) convertView.findViewById(R.id.check_statusIv);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SubHomeworkInfo students = courseAllStudents.get(position);
            String url = students.getStudentIconURL();
            if (StringUtils.isNotBlank(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.much_studentHead);
            }else{
                viewHolder.much_studentHead.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            
            HomeworkAttachment back = students.getFeedback();
            // The feedback mark shows when the student's feedback has a note, a voice URL or any
            // picture URL.
            if (StringUtils.isNotBlank(back.getNote()) || StringUtils.isNotBlank(back.getVoiceURL()) || back.getPictureURLs().size() > 0) {
                viewHolder.much_student_ident1.setVisibility(View.VISIBLE);
            }else{
                viewHolder.much_student_ident1.setVisibility(View.GONE);
            }
            
            viewHolder.much_studentName.setText(""+students.getStudentName());

            HomeworkAttachment hatt = students.getAttachment();
            if (StringUtils.isNotBlank(hatt.getNote()) || StringUtils.isNotBlank(hatt.getVoiceURL()) || hatt.getPictureURLs().size() > 0) {
                viewHolder.much_student_ident2.setVisibility(View.VISIBLE);
            }else{
                viewHolder.much_student_ident2.setVisibility(View.GONE);
            }

            
            // Schedule status 0 and 4 get their own icons; any other value hides the icon, which
            // also clears a recycled row.
            int status = students.getScheduleStatus();
            if (status == 0) {
                viewHolder.check_statusIv.setImageResource(R.drawable.check_no_attendance);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else if(status == 4){
                viewHolder.check_statusIv.setImageResource(R.drawable.check_absenteeism_img);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.check_statusIv.setVisibility(View.GONE);
            }
            
            return convertView;
        }
    }
	
    /**
     * Student list for a loaded homework; same layout and attendance icons as MuchStudentAdapter,
     * but without setting the attachment mark.
     */
    class MuchStudentAdapter2 extends BaseAdapter {

        private Context context;
        private List<SubHomeworkInfo> subHomeworkInfoList;
        private LayoutInflater inflater;
        
        public MuchStudentAdapter2(Context context, List<SubHomeworkInfo> subHomeworkInfoList) {
            this.context = context;
            this.subHomeworkInfoList = subHomeworkInfoList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return subHomeworkInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return subHomeworkInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.much_student_item, parent, false);
                viewHolder.much_studentHead = (RoundImageView) convertView.findViewById(R.id.much_studentHead);
                viewHolder.much_student_ident1 = (ImageView) convertView.findViewById(R.id.much_student_ident1);
                viewHolder.much_student_ident2 = (ImageView) convertView.findViewById(R.id.much_student_ident2);
                viewHolder.much_studentName = (TextView) convertView.findViewById(R.id.much_studentName);
                viewHolder.check_statusIv = (ImageView) convertView.findViewById(R.id.check_statusIv);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SubHomeworkInfo sub = subHomeworkInfoList.get(position);
            String url = sub.getStudentIconURL();
            if (StringUtils.isNotBlank(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.much_studentHead);
            }else{
                viewHolder.much_studentHead.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            
            // Same feedback test as the parent list, so a student with a mark here also has a row
            // in the parent section.
            HomeworkAttachment back = sub.getFeedback();
            if (StringUtils.isNotBlank(back.getNote()) || StringUtils.isNotBlank(back.getVoiceURL()) || back.getPictureURLs().size() >0) {
                viewHolder.much_student_ident1.setVisibility(View.VISIBLE);
            }else{
                viewHolder.much_student_ident1.setVisibility(View.GONE);
            }
            
            viewHolder.much_studentName.setText(""+sub.getStudentName());
            
            int status = sub.getScheduleStatus();
            if (status == 0) {
                viewHolder.check_statusIv.setImageResource(R.drawable.check_no_attendance);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else if(status == 4){
                viewHolder.check_statusIv.setImageResource(R.drawable.check_absenteeism_img);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.check_statusIv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

   
    
   
	
    /**
     * Grid of the homework attachment. Cell 0 is the video, cell 1 the voice note and each later
     * cell a picture from selectedPicture, so the count is 2 plus the picture count and 3 pictures
     * give 5 cells.
     */
    class MainPointAdapter extends BaseAdapter{

		private Context context;
		
		private LayoutInflater inflater;
		
		public MainPointAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		

		@Override
		public int getCount() {
			// With no pictures the grid still shows the video and voice cells.
			return selectedPicture.size() == 0 ? 2: (2+ selectedPicture.size());
		}
		
		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return 1;
			}else if (position == 1) {
				return 2;
			}else {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder1 = null;
			ViewHolder2 viewHolder2 = null;
			ViewHolder3 viewHolder3 = null;
			int type = getItemViewType(position);
			// Each view type has its own layout and holder; the type keeps recycled rows matched
			// to the holder they were built with.
			if (convertView == null) {
				switch (type) {
					case 1:
						convertView = inflater.inflate(R.layout.homework_item1, parent, false);
						
						viewHolder1 = new ViewHolder1();
						viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
						viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
						viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
						viewHolder1.delete_video = (ImageView) convertView.findViewById(R.id.delete_video);
						viewHolder1.homework_videoRl = (RelativeLayout) convertView.findViewById(R.id.homework_videoRl);
						// The video cell is hidden for live courses.
						if (course.isLive()) {
							viewHolder1.homework_videoRl.setVisibility(View.GONE);
						}
						convertView.setTag(viewHolder1);
						break;
					case 2:
						convertView = inflater.inflate(R.layout.homework_item2, parent, false);
						
						viewHolder2 = new ViewHolder2();
						viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
						viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
						viewHolder2.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
						convertView.setTag(viewHolder2);
						break;
					case 3:
						viewHolder3 = new ViewHolder3();
						convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
						viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
						convertView.setTag(viewHolder3);
						break;
				}
			}else {
				switch (type) {
					case 1:
						viewHolder1 = (ViewHolder1) convertView.getTag();
						break;
					case 2:
						viewHolder2 = (ViewHolder2) convertView.getTag();
						break;
					case 3:
						viewHolder3 = (ViewHolder3) convertView.getTag();
						break;
				}
			}
			
			switch (type) {
				case 1:
					List<String> videos = new ArrayList<String>();//当前视频内容
					if (homework.getAttachment() != null) {
						videos = homework.getAttachment().getVideos();
					}
					int size = 0;
				    if (videos != null) {
				    	size = videos.size();
				    }
				    // No video when there is neither a local path nor a server key, and the delete
				    // button then hides. A local file also gets a preview image.
				    if (TextUtils.isEmpty(mRecordPath) && size <= 0) {
				    	viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
				    	viewHolder1.delete_video.setVisibility(View.GONE);
				    	viewHolder1.homework_videoStateTv.setText("没有录制视频");
					}else{
						viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
						viewHolder1.homework_videoStateTv.setText("点击观看视频");
						viewHolder1.delete_video.setVisibility(View.VISIBLE);
						
						if (!TextUtils.isEmpty(mRecordPath)) {
							viewHolder1.homework_videoBg.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath));
						}
						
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
					// Drawing the voice cell reloads recordFilePath from the attachment and sets
					// isPlay, so any rebuild returns the voice toggle to its idle state.
					if (homework.getAttachment() != null) {
						recordFilePath = homework.getAttachment().getVoiceURL();
					}
					
					if (!TextUtils.isEmpty(recordFilePath)) {
						isPlay = true;
						viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
						viewHolder2.delete_sound.setVisibility(View.VISIBLE);
						viewHolder2.homework_voiceStateTv.setText("点击播放录音");
						
						viewHolder2.delete_sound.setOnClickListener(new View.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
							VdsAgent.onClick(this, v);
							AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
							delBulider.setTitle("录音提示");
							delBulider.setMessage("确定要删除录音？");
							delBulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
									if (mPlayer != null) {
										stopPlayRecord();
									}

									if (StringUtils.isNotBlank(recordFilePath)) {

										// Only a local file is deleted from disk. Both voice
										// fields are then cleared locally and the grid rebuilt;
										// the server copy is not deleted here, unlike the
										// voice_del_linear path.
										if (!"http".equals(recordFilePath.substring(0, 4))) {
											File file = new File(recordFilePath);

											if (file.exists()) {
												file.delete();
											}
										}

										recordFilePath = "";
										homework.getAttachment().setVoiceURL(recordFilePath);
										homework.getAttachment().setVoice(recordFilePath);
										handler.sendEmptyMessage(6);
										dialog.dismiss();
									}
								}
							});
							delBulider.setNegativeButton("取消", null);
							// The builder is always an AlertDialog.Builder, so the VdsAgent call
							// is the branch that runs.
							if (!(delBulider instanceof AlertDialog.Builder)) {
								delBulider.show();
							} else {
								VdsAgent.showAlertDialogBuilder(delBulider);
							}
							}
						});
					}else {
						isPlay = false;
						viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
						viewHolder2.delete_sound.setVisibility(View.GONE);
						viewHolder2.homework_voiceStateTv.setText("没有录音");
					}
					break;
				case 3:
					if (selectedPicture.size() > 0) {
						if (selectedPicture.get(position-2).substring(0, 4).equals("http")) {
							imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position-2)), viewHolder3.new_write_cruces_item_img, options);
						}else{
							imageLoader.displayImage("file://"+selectedPicture.get(position-2), viewHolder3.new_write_cruces_item_img, options);
						}
						
					}
					break;
			}
			
			return convertView;
		}
		
		class ViewHolder1{
			ImageView homework_videoBg,homework_videoBg2,delete_video;
			TextView homework_videoStateTv;
			RelativeLayout homework_videoRl;
		}
		
		class ViewHolder2{
			ImageView homework_voiceStateIv,delete_sound;
			TextView homework_voiceStateTv;
		}
		class ViewHolder3{
			ImageView new_write_cruces_item_img;
		}
	}
	
	/**
	 * Horizontal strip of student heads from the given list; a blank icon URL shows head_failed.
	 */
	class HorListViewAdapter extends BaseAdapter{

        private Context context;
        private List<SubHomeworkInfo> courseAllStudents;
        private LayoutInflater inflater;
        
        public HorListViewAdapter(Context context, List<SubHomeworkInfo> courseAllStudents) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.courseAllStudents = courseAllStudents;
        }

        @Override
        public int getCount() {
            return courseAllStudents.size();
        }

        @Override
        public Object getItem(int position) {
            return courseAllStudents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.horizontal_stuhand, parent, false);
                viewHolder.horizontal_headIv = (RoundImageView) convertView.findViewById(R.id.horizontal_headIv);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SubHomeworkInfo students = courseAllStudents.get(position);
            String url = students.getStudentIconURL();
            // Picasso shows head_failed while loading and when the load fails.
            if (StringUtils.isNotBlank(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.horizontal_headIv);
            }else{
                viewHolder.horizontal_headIv.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            
            return convertView;
        }
	    class ViewHolder{
	        RoundImageView horizontal_headIv;
	    }
	}

	/**
	 * One click handler for all buttons, chosen by view id.
	 */
	class MuchActivityListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleRightButton:
				// The check-in window includes both ends. For example, with timeBegin 100,
				// tea_before 10 and tea_after 5, values 90 to 105 open check-in, 89 or lower shows
				// the early prompt and 106 or higher shows the late prompt.
				if(nowTime < course.getTimeBegin()-tea_before){
					Utils.toast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.attendance_prompt2));
				}else if(nowTime>=course.getTimeBegin()-tea_before && nowTime <= course.getTimeBegin()+tea_after){
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("is_chechwork", false);
					edit.commit();

					Intent intent = new Intent(NewHomeworkEditMuchAct.this,CheckWorkAct.class);
					intent.putExtra("userUuid", userUuid);
					intent.putExtra("scheduleUuid", course.getScheduleUuid());
					startActivity(intent);
				}else if (nowTime > course.getTimeBegin()+tea_after) {
					Utils.toast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.attendance_prompt3));
				}
				break;
			case R.id.titleShareImage:
				// Sharing needs a saved homework; the org id is copied onto homework before it is
				// passed to the share screen.
				if(homeworkId>0){
					Intent intent = new Intent(NewHomeworkEditMuchAct.this,NewHomeworkShareAct.class);
					Bundle bundle = new Bundle();
					homework.setOrgId(course.getOrgId());
					bundle.putInt("homeworkId", homeworkId);
					bundle.putSerializable("teaHomework", homework);
					bundle.putString("scheduleUuid", course.getScheduleUuid());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.work_stuNumRl:
				// Opens the student screen with the loaded sub-homeworks, or with the bare student
				// list when no homework exists.
				if (homeworkId > 0) {
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, NewHWMuchStudent.class);
					Bundle bundle = new Bundle();
					bundle.putString("course", cover);
					bundle.putInt("history_homework", history_homework);
					bundle.putSerializable("courseInfo", course);
					bundle.putSerializable("subHomeworkInfo", (Serializable) homework.getSubHomeworks());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, NewHWMuchStudent.class);
					Bundle bundle = new Bundle();
					bundle.putString("course", cover);
					bundle.putInt("history_homework", history_homework);
					bundle.putSerializable("courseInfo", course);
					bundle.putSerializable("subHomeworkInfo", (Serializable) allStudentList);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.much_stu_relative:
				if (!isOpenStu) {
					much_stu_stateIV.setImageResource(R.drawable.much_top_icon);
					much_stu_list.setVisibility(View.VISIBLE);
					isOpenStu = true;
				} else if (isOpenStu) {
					much_stu_stateIV.setImageResource(R.drawable.much_bottom_icon);
					much_stu_list.setVisibility(View.GONE);
					isOpenStu = false;
				}
				break;
			case R.id.much_parent_relative:
				if (!isOpenParent) {
					much_parent_stateIV.setImageResource(R.drawable.much_top_icon);
					much_parent_content_relative.setVisibility(View.VISIBLE);
					isOpenParent = true;
				} else if (isOpenParent) {
					much_parent_stateIV.setImageResource(R.drawable.much_bottom_icon);
					much_parent_content_relative.setVisibility(View.GONE);
					isOpenParent = false;
				}
				break;
			case R.id.feedback_msg_sendBT:
				// The text is trimmed first, so a reply of only spaces is treated as empty and
				// shows a toast.
				sendMsg = feedback_msg_sendET.getText().toString().trim();
				if (StringUtils.isNotBlank(sendMsg)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("clientType", "2");
					map.put("userUuid", userUuid);
					// Reads the student chosen by selectPosition, which a parent row's message
					// icon sets.
					SubHomeworkInfo info = homework.getSubHomeworks().get(selectPosition);
					map.put("studentUuid", info.getStudentUuid());
					map.put("homework_id", info.getHomeworkId());
					map.put("message", "" + sendMsg);
					initSetMsg();
					asynTask.execute(map);
				} else {
					showToast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.sendInfo_empty));
				}
				break;
			case R.id.send_workBt:
				// The counters are reset on every send so a retry starts from zero.
				picAmount = 0;
				picCount = 0;
				voiceAmount = 0;
				voiceCount = 0;
				String mainPoint = main_point_tv_content.getText().toString().trim();
				// A blank note leaves the attachment's note as it was.
				if (StringUtils.isNotBlank(mainPoint)) {
					homework.getAttachment().setNote(mainPoint);
				}

				int repsone = (int) work_ratingbar_1.getRating();
				int precision = (int) work_ratingbar_2.getRating();
				int concept = (int) work_ratingbar_3.getRating();
				int performance = (int) work_ratingbar_4.getRating();

				AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
				builder.setTitle(getResources().getString(R.string.prompt));
				builder.setMessage(getResources().getString(R.string.editFinish_isSend));
				builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						// dialog is the send progress dialog; the upload and send callbacks close
						// it on success and on failure.
						dialog.show();
						// A local video is named 2-, the schedule id, -, the current milliseconds
						// and .mp4, so schedule 12 at 1000 gives 2-12-1000.mp4. It is handed to
						// Utils.putObjectToBaiDu, its key is saved per schedule and it becomes the
						// only video of the attachment.
						if(!TextUtils.isEmpty(mRecordPath)){
							List<String> objectKeyList = new ArrayList<String>();
							String videoName = "2-" + course.getScheduleId() + "-" + System.currentTimeMillis() + ".mp4";
							objectKeyList.add(videoName);
							Utils.putObjectToBaiDu(mRecordPath, videoName);
							sp.edit().putString("key" + course.getScheduleId(), videoName).commit();
							homework.getAttachment().setVideos(objectKeyList);
						}

						// Each queued server picture gets its own delete request, built on a new
						// task each time.
						if (delKeys.size()>0) {
							for (int i=0;i<delKeys.size();i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("clientType", "2");
								map.put("userUuid", userUuid);
								map.put("file_key", delKeys.get(i));
								initDelURLTask();
								asynTask.execute(map);
							}
						}

						// Keys from an earlier attempt's own uploads are dropped, as the local
						// pictures are uploaded again below.
						if (homework.getAttachment().getPictures() != null) {
							// Keys that earlier send attempts added are removed before the local
							// pictures are uploaded again.
							homework.getAttachment().getPictures().removeAll(uploadedPicKeys);
						}
						uploadedPicKeys.clear();
						if (homework.getAttachment().getPictureURLs() != null) {
							// Only local entries are counted, so two http URLs and one local path
							// give picAmount 1.
							int picUrls = homework.getAttachment().getPictureURLs().size();
							if (picUrls > 0) {
								for (int i=0;i<picUrls;i++) {
									if (!"http".equals(homework.getAttachment().getPictureURLs().get(i).substring(0,4))) {
										picAmount ++;
									}
								}
							}
						}

						// voiceAmount is 0 or 1: a local voice path counts, a blank value or an
						// http URL does not.
						if (StringUtils.isNotBlank(homework.getAttachment().getVoiceURL())) {
							if (!"http".equals(homework.getAttachment().getVoiceURL().substring(0,4))) {
								voiceAmount ++;
							}
						}

						// Pictures go first and their last completion starts the voice upload;
						// with no pictures the voice goes directly; with neither, the homework is
						// sent at once.
						if (picAmount > 0) {
							for (int z=0;z<homework.getAttachment().getPictureURLs().size();z++) {
								String url = homework.getAttachment().getPictureURLs().get(z);
								if (StringUtils.isNotBlank(url)) {
									if (!"http".equals(url.substring(0,4))) {
										if (homework.getAttachment().getPictureURLs() == null) {
											homework.getAttachment().setPictures(picturesURL);
										}
										downImage(url);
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

				builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				builder.create().show();
				break;
			case R.id.backButton:
				finisAct();
				break;

			// 录音相关监听

			case R.id.open_startRecord_image:
				record_time_text_popup.setVisibility(View.GONE);
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.RECORD_AUDIO)) {
					recordFilePath = homework.getAttachment().getVoiceURL();
					// A course with one fixed name gets the layout that shows the recorder choice
					// panel when there is no voice; any other course goes straight to the start or
					// the play view.
					if(course.getCourseName().equals("123123123421地古筝ABCD")){
						if(StringUtils.isNotBlank(recordFilePath)){
							record_select_relative.setVisibility(View.GONE);
							record_relative_img_popup.setVisibility(View.VISIBLE);
							record_img_start.setVisibility(View.GONE);
							record_img_stop.setVisibility(View.GONE);
							record_finish_popup.setVisibility(View.VISIBLE);
							record_img_play.setVisibility(View.VISIBLE);
							recording_re_linear.setVisibility(View.VISIBLE);
							isPlay = true;
							record_text_popup.setVisibility(View.VISIBLE);
							record_text_popup.setText(R.string.chick_playRecord);
						}else{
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
					}else{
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
						}else{
							record_img_start.setVisibility(View.VISIBLE);
							record_img_stop.setVisibility(View.GONE);
							record_finish_popup.setVisibility(View.GONE);
							record_img_play.setVisibility(View.GONE);
							recording_re_linear.setVisibility(View.GONE);
							record_text_popup.setVisibility(View.VISIBLE);
							record_text_popup.setText(R.string.chick_startRecord);
						}
					}
					// Any playback still running is stopped before the popup opens.
					if (mPlayer != null) {
						stopPlayRecord();
					}
					displayRecordPOP();
				} else {
					// Every permission request in this listener uses CAMERA_READ_REQUEST.
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
				}
				break;
			case R.id.work_comment_headTv:
				if (work_dis_comment.getVisibility() == View.VISIBLE) {
					work_dis_comment.setVisibility(View.GONE);
				} else if (work_dis_comment.getVisibility() == View.GONE) {
					work_dis_comment.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.voice_play_imgIv:
				if (isPlay) {
					voice_play_imgIv.setImageResource(R.drawable.voice_pause_img);
					voice_play_stateTv.setText(R.string.recording_playing);
					isPlay = false;
				} else if (!isPlay) {
					voice_play_imgIv.setImageResource(R.drawable.voice_play_img);
					voice_play_stateTv.setText(R.string.record_stop);
					stopPlayRecord();
					isPlay = true;
				}
				break;
			// Local file: deleted on disk and both fields cleared. Server voice with a key:
			// delVoice asks the server and delHandler clears the fields on success. Server URL
			// without a key: cleared locally only.
			case R.id.voice_del_linear:
				AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
				delBulider.setTitle(getResources().getString(R.string.record_prompt));
				delBulider.setMessage(getResources().getString(R.string.record_prompt5));
				delBulider.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mPlayer != null) {
							stopPlayRecord();
						}
						// A blank path does nothing, and the dialog then stays until the teacher
						// closes it.
						if (StringUtils.isNotBlank(recordFilePath)) {
							if (!"http".equals(recordFilePath.substring(0, 4))) {
								File mOldFile = new File(recordFilePath);
								if (mOldFile.exists()) {
									mOldFile.delete();
								}
								recordFilePath = "";
								homework.getAttachment().setVoiceURL(recordFilePath);
								homework.getAttachment().setVoice(recordFilePath);
								voice_play_relative.setVisibility(View.GONE);
								dialog.dismiss();
							} else {
								if (StringUtils.isNotBlank(homework.getAttachment().getVoice())) {
									delVoice();
								} else {
									recordFilePath = "";
									homework.getAttachment().setVoiceURL(recordFilePath);
									homework.getAttachment().setVoice(recordFilePath);
									voice_play_relative.setVisibility(View.GONE);
								}
								dialog.dismiss();
							}
						}
					}
				});
				delBulider.setNegativeButton(getResources().getString(R.string.cancel), null);
				delBulider.show();
				break;
			// Confirming calls refreshRecord, which stops everything, deletes a local file and
			// resets the popup.
			case R.id.re_recording_linear:
				AlertDialog.Builder reBuilder = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
				reBuilder.setTitle(getResources().getString(R.string.record_prompt));
				reBuilder.setMessage(getResources().getString(R.string.record_prompt2));
				reBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshRecord();
					}
				});
				reBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
				reBuilder.create().show();
				break;
			case R.id.record_img_start:
				// The permission is checked on every start, since it can be withdrawn while the
				// popup is open.
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.RECORD_AUDIO)) {
					record_text_popup.setText(R.string.chick_finishRecord);
					record_time_text_popup.setVisibility(View.VISIBLE);
					startRecording();
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
				}
				break;
			// Stops the tick and the recorder, shows the final time and keeps the file as the
			// attachment's voice; a non-blank path is also saved as the draft voice.
			case R.id.record_img_stop:
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				record_finish_popup.setVisibility(View.VISIBLE);
				recordHandler.removeCallbacks(recordRunnable);
				record_time_text_popup.setText(currRecordTime);
				record_text_popup.setText(R.string.record_finish);
				stopRecord();
				isPlay = true;
				if(StringUtils.isNotBlank(recordFilePath)){
					SharedPreferences.Editor edit = backSP.edit();
					edit.putString("backVoice", recordFilePath);
					edit.commit();
				}
				homework.getAttachment().setVoiceURL(recordFilePath);
				break;
			// Closes the popup and forgets the path without deleting the file; the voice row hides
			// only when the attachment has no voice.
			case R.id.record_cancel_popup:
				recordHandler.removeCallbacks(recordRunnable);
				stopRecord();
				if (mPlayer != null) {
					stopPlayRecord();
				}
				clearRecordPop();
				recordFilePath = "";
				// A voice set earlier by the stop button stays on the attachment, so its row stays
				// visible.
				if (StringUtils.isBlank(homework.getAttachment().getVoiceURL())) {
					voice_play_relative.setVisibility(View.GONE);
				}
				break;
			// Rebuilds the grid so the voice cell reflects the attachment, then closes the popup.
			case R.id.record_finish_popup:
				adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
				main_point_gv_pic.setAdapter(adapter);
				if(StringUtils.isNotBlank(homework.getAttachment().getVoiceURL())){
					isPlay = true;
				}
				clearRecordPop();
				break;
			// Toggles between playing and stopped; MyMediaPlayerListener returns the button to its
			// idle state when playback ends.
			case R.id.record_img_play:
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
				break;
			// The picker popup opens only while fewer than 9 pictures are selected.
			case R.id.open_startPic_image:
				if (selectedPicture.size() < 9) {
					displayPicPOP();
				} else {
					Utils.toast(NewHomeworkEditMuchAct.this, "一次最多只能上传9张图片!长按图片删除后再添加");
				}
				break;
			// The picker popup closes whether or not the permission was granted.
			case R.id.camera_popup:
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.CAMERA)) {
					Intent cameraIntent = new Intent(NewHomeworkEditMuchAct.this, CameraPicture.class);
					// Request codes used here: REQUEST_CAMERA_PICK for the camera, REQUEST_PICK for
					// the gallery, 1122 for the external app and VIDEO_READ_REQUEST for a video.
					startActivityForResult(cameraIntent, REQUEST_CAMERA_PICK);
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
				}
				clearPicPop();
				break;
			case R.id.photo_popup:
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, HomeworkSelectPictureActivity.class);
					// The current selection is passed along to the picker; the cast requires
					// selectedPicture to be an ArrayList at this point.
					intent.putStringArrayListExtra("intent_last_selected_picture", (ArrayList<String>) selectedPicture);
					startActivityForResult(intent, REQUEST_PICK);
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
				}
				clearPicPop();
				break;
			case R.id.cancel_popup:
				clearPicPop();
				break;

			// Slides the choice button 180 px right over 1.5 s while the other option fades out
			// over 1 s, then shows the recorder.
			case R.id.record_img_start_ydd:
				final AlphaAnimation aAnima = new AlphaAnimation(1, 0);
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
						// The button is unclickable during the slide, so a second tap cannot start
						// the animation again.
						record_img_start_ydd.setClickable(false);
						record_popup_select_view.setVisibility(View.GONE);
						record_img_start_gzbj.startAnimation(aAnima);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						record_select_relative.setVisibility(View.GONE);
						record_relative_img_popup.setVisibility(View.VISIBLE);
						record_text_popup.setVisibility(View.VISIBLE);

						record_img_start_ydd.setClickable(true);
					}
				});
				record_img_start_ydd.startAnimation(tanim);
				break;
			// Opens the external recording app when it is installed, passing the
			// StringUtils.getMD5 value of userUuid and an identity string, and expects its result
			// under code 1122; otherwise it offers a download page.
			case R.id.record_img_start_gzbj:
				boolean avilibleZitherApp = StringUtils.isAvilible(NewHomeworkEditMuchAct.this, "com.zonyek.zither");
				if (avilibleZitherApp) {
					AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
					selectBuilder.setTitle(getResources().getString(R.string.record_prompt));
					selectBuilder.setMessage(getResources().getString(R.string.record_prompt1));
					selectBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ComponentName com = new ComponentName("com.zonyek.zither", "com.zonyek.zither.main.AcMain");
							Intent i = new Intent();
							i.putExtra("userId",StringUtils.getMD5(userUuid));
							i.putExtra("identity","zxzmteacher");
							i.setComponent(com);
							startActivityForResult(i, 1122);
						}
					});
					selectBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
					selectBuilder.create().show();
				} else {
					AlertDialog.Builder selectBuilder = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
					selectBuilder.setTitle(getResources().getString(R.string.installation_prompt));
					selectBuilder.setMessage(getResources().getString(R.string.installation_prompt1));
					selectBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.zonyek.zither");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
					selectBuilder.setNegativeButton(getResources().getString(R.string.no), null);
					selectBuilder.create().show();
					showToast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.installation_prompt2));
				}
				break;

			// Hides the guide and records that it was seen.
			case R.id.rl_firstLead:
				mRl_firstLead.setVisibility(View.GONE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isSeeTS", true);
				edit.commit();
				break;
			// Starts only when no recording is running or finished; message 0 five seconds later
			// hides the close icon.
			case R.id.shoot_button:
				if(!recordFinish && !isRecording){
					startRecordPrepare(homework.getScheduleId(), mVideoLength);
					mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
					Message message = new Message();
					message.what = 0;
					mVideosHandle.sendMessageDelayed(message, 5000);
					isRecording = true;
				}
				break;
			// The local video is played first, then the server one; with neither, the tap does
			// nothing.
			case R.id.iv_play:
				if (!TextUtils.isEmpty(mRecordPath)) {
					Intent it =new Intent(NewHomeworkEditMuchAct.this,VideoPlayerActivity1.class);
					it.putExtra("recordPath", mRecordPath);
					startActivity(it);
				} else {
					if (TextUtils.isEmpty(mRecordPath) && !TextUtils.isEmpty(mNetRecordPath)) {
						Intent it =new Intent(NewHomeworkEditMuchAct.this,PlayTeacherRecordActivity.class);
						it.putExtra("recordPath", mNetRecordPath);
						it.putExtra("video_ident", "video_teacher");
						startActivity(it);
					}
				}
				break;
			case R.id.iv_deleteRecord:
				deleteRecord();
				break;
			// During a recording the teacher must confirm giving it up; otherwise the record panel
			// just hides.
			case R.id.iv_close:
				if (isRecording) {
					giveUpVideos();
				} else {
					mLl_record.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_record:
				displayVideoPOP();
				break;
			// Records that the share hint was seen and hides it for good.
			case R.id.iv_share_img:
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isShowShareImg", true);
				editor.commit();
				rl_share_pro.setVisibility(View.GONE);
				break;
			// 录制视频弹框功能面板
			case R.id.video_popup1:
				// With a server video the teacher must confirm deleting it first; with a local
				// one, re-recording; with none, the recorder opens directly.
				clearVideoPop();
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.CAMERA)) {
					if (!TextUtils.isEmpty(mNetRecordPath)) {
						deleteBaiduYunRecord(mNetRecordPath);
					} else {
						if (!TextUtils.isEmpty(mRecordPath)) {
							reRecord();
						} else {
							isShowRecord = !isShowRecord;
							isInitCamera = true;
							startVideoRecord();
						}
					}
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
				}
				break;
			// Opens the system picker for videos; the chosen file comes back under
			// VIDEO_READ_REQUEST and is checked and compressed in onActivityResult.
			case R.id.video_popup2:
				clearVideoPop();
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.CAMERA)) {
					Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					videoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
					startActivityForResult(videoIntent, VIDEO_READ_REQUEST);
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, CAMERA_READ_REQUEST);
				}
				break;
			case R.id.video_cancel_popup:
				clearVideoPop();
				break;
			default:
				break;
			}
		}
	}
}
