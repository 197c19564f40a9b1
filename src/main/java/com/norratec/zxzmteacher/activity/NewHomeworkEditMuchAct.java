package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkMessageParent;
import com.norratec.zxzmteacher.entity.HomeworkMessageSection;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.CharacterParser;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.PinyinComparator;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.HorizontalListView;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.SideBar;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {

	private String userUuid = "";
	private Button send_workBt;
	private TextView course_name;
	private TextView class_time;
	private TextView class_address;
	
	
	
	private TextView sun_ratingTv;//总星
	
	private TextView much_parent_showTV;
	private ImageView much_stu_stateIV;
	private ImageView much_parent_stateIV;
	private ImageView work_attendance_stateIv;//考勤表情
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
	
	private String cover = "";
	
	private PopupWindow recordPop = null;
	private PopupWindow picPop = null;
	private boolean sdCardExit = false;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	private String recordFilePath = null;	//录音路径
	private String recordFileName = null;	//录音文件名
	private String RECORD_TYPE = ".m4a";
	private boolean isPlay = false;
	private int currentSec = 0;
	private int currentMin = 0;
	private String currRecordTime = "";
	
	
	private Handler recordHandler = new Handler();
	// 每秒更新一次录音计时显示
	private Runnable recordRunnable = new Runnable() {
		
		// Runs on recordHandler's thread once a second. Because it posts itself again at the end,
		// it keeps ticking until its callbacks are removed from recordHandler.
		@Override
		public void run() {
			// The seconds digit is padded with a leading zero below 10. The tick after 59 rolls
			// into the next minute: "00:59" becomes "01:00".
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
			// The timer reschedules itself here, so the first post only starts the count and later
			// ticks need no outside calls.
			recordHandler.postDelayed(this, 1000);
		}
	};
	
	
	/**
	 * These keys hold the locally backed-up note, pictures and voice in backSP. Message 1 reads
	 * them back when the server has no feedback.
	 */
	private static final String BACKET = "backEt";
	private static final String BACKPICS = "backPics";
	private static final String BACKVOICE = "backVoice";
	
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	
	private List<String> selectedPicture = new ArrayList<String>();
	private List<String> pictures = new ArrayList<String>();
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private List<SubHomeworkInfo> subHomeFrist = new ArrayList<SubHomeworkInfo>();
	private HomeworkAttachment attachment = new HomeworkAttachment();
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	private int homeworkId = 0;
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
	private int tea_before = 0;
	private int tea_after = 0;
	private int nowTime = 0;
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
	private static final int CAMERA_READ_REQUEST = 2;
	private static final int VIDEO_READ_REQUEST = 30;
	private static final int REQUEST_CAMERA_PICK = 20;
	private static final int REQUEST_PICK = 101;
	
	private static final int REQUEST_CLASS = 111;
	
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;
	private static final int HANDLE_STOP_RECORD = 1;
	private static final int HANDLE_HIDE_RECORD_FOCUS = 2;
	public static final int RECORD_TIME_MIN = 5000;
	
	private static int dayMin = 86400;
	private static int semih_second = 1800;
	
	private MuchParentAdapter muchParentAdapter;
	private MuchStudentAdapter stuAdapter;
	private MuchStudentAdapter2 stuAdapter2;
	
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private List<SubHomeworkInfo> subWorkList;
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
	
	
	private boolean isOpenStu = false;
	private boolean isOpenParent = false;
	private String sendMsg = "";
	private long currTime = 0;
	private RelativeLayout work_stuNumRl,open_stateMuchRl;
	private List<SubHomeworkInfo> allStudentList;
	
	private String LOCALRECORD = "localRecordPath_Teacher_much";
	
	private NetAsynTask asynTask;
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
	private boolean isCloseGone = true;
	
	private int picCount;
	private int voiceCount;
	
	private SharedPreferences backSP;

	/**
	 * This handler uses the looper of the thread that builds the activity, so every branch below
	 * changes views on that thread. The message codes 1 to 7 are used only inside this switch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				work_ratingbar_1.setRating(homework.getGrade1());
				work_ratingbar_2.setRating(homework.getGrade2());
				work_ratingbar_3.setRating(homework.getGrade3());
				work_ratingbar_4.setRating(homework.getGrade4());
				
				// The total is the plain sum of the four grades, for example 3+4+5+2 gives
				// "总星：14".
				int sun = homework.getGrade1()+homework.getGrade2()+homework.getGrade3()+homework.getGrade4();
				sun_ratingTv.setText("总星："+sun);
				
				mFromFeedBackInfo = homework.getAttachment();
				backUpFeedBackInfo = homework.getAttachment();
				
				String content = mFromFeedBackInfo.getNote();
				Log.d("NewHomeworkEditMuchAct", "content:" + content);
				List<String> pictureURLs = mFromFeedBackInfo.getPictureURLs();
				String voiceURL = mFromFeedBackInfo.getVoiceURL();
				List<String> videos = mFromFeedBackInfo.getVideos();
				
				Log.d("NewHomeworkEditMuchAct", "videos????:" + videos);
				
				// Only the first video is kept; any others in the list are ignored here.
				if( videos != null && videos.size()>0){
					mNetRecordPath = videos.get(0);
				}
				// 服务器上没有反馈内容时，恢复本地备份的内容
				if (!StringUtils.isNotBlank(content)&&!StringUtils.isNotBlank(voiceURL)&&pictureURLs.size()<=0) {
					String con = backSP.getString(BACKET, "");
					main_point_tv_content.setText(con+"");
					homework.getAttachment().setNote(con);
					String vo = backSP.getString(BACKVOICE, "");
					homework.getAttachment().setVoiceURL(vo);
					startPlayVoice(vo);
					// A Set keeps no order and holds no duplicates, so restored pictures may come
					// back in a different order than they were saved, and repeated entries
					// collapse to one.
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
					main_point_tv_content.setText(content + "");
					showPicture(pictureURLs);
					startPlayVoice(voiceURL);
				}
				

				// The student count and the head list are rebuilt only when there are
				// sub-homeworks. Otherwise they keep whatever they showed before.
				if(homework.getSubHomeworks().size()>0){
					System.out.println("学生数:"+homework.getSubHomeworks().size());
					class_stu_num.setText("进入学生独评       共" + homework.getSubHomeworks().size() + "人");
					// 初始化列表 头像
					mHorListViewAdapter = new HorListViewAdapter(NewHomeworkEditMuchAct.this,homework.getSubHomeworks());
					work_stu_head.setAdapter(mHorListViewAdapter);
				}
				
				break;
			case 2:
				if (allStudentList.size() > 0) {
					System.out.println("所有学生："+allStudentList.size());
					
					boolean isKuang = false;
					boolean isKao = false;
					boolean isQuan = false;
					
					for(int i=0;i<allStudentList.size();i++){
						
						// This local status shadows the field of the same name. Only the values 1,
						// 7 and 8 set a flag; any other value changes nothing.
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
					
					// If several statuses are present, status 8 takes priority over 7, and 7 over
					// 1, so only one icon is shown. If none of them is present, the icon's
					// visibility is left as it was.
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
			case 3:
				// selectPosition must point at an existing sub-homework before this message is
				// sent. Its starting value of -1 is not a valid index.
				SubHomeworkInfo subHomeworkInfo = homework.getSubHomeworks().get(selectPosition);
				
				HomeworkMessageSection hms = new HomeworkMessageSection();
				hms.setUserType(Integer.parseInt("2"));
				hms.setMessage(sendMsg+"");
				hms.setTime(System.currentTimeMillis());
				// An empty message list gets one new parent entry so that get(0) below has an
				// element to return. New messages are always appended to the first parent's
				// sections.
				if (subHomeworkInfo.getMessages() == null
						|| subHomeworkInfo.getMessages().size() == 0) {
					HomeworkMessageParent hmp = new HomeworkMessageParent();
					subHomeworkInfo.getMessages().add(hmp);
				}

				(subHomeworkInfo.getMessages()).get(0).getSections().add(hms);

				muchParentAdapter.notifyDataSetChanged();
				feedback_msg_sendET.setText("");
				// This flag is stored only after the message has been added to the list and the
				// input field has been cleared.
				SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", true);
				
				break;
			case 4:
				// The picture grid is rebuilt only when at least one picture is selected. Message
				// 6 rebuilds it with no condition.
				if (selectedPicture.size() > 0) {
					adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;
			case 5:
				// The grid is rebuilt only when a local recording path exists.
				if(StringUtils.isNotBlank(recordFilePath)){
					adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;
			case 6:
				adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			case 7:
				boolean attendance = course.isAttendance();
				// Both bounds are exclusive. For example, with timeBegin 36000 and tea_before and
				// tea_after of 1800, the button turns white only for nowTime from 34201 to 37799.
				// Outside that range it is grey. When attendance is off, the button is hidden no
				// matter what the time is.
				if (attendance) {
					if (nowTime>course.getTimeBegin()-tea_before 
							&& nowTime<course.getTimeBegin()+tea_after) {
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
	private Timer mTimer;
	private String mRecordPath;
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
	private String mNetRecordPath;
	private ImageView mIv_finish;
	private ImageView mIv_close;
	private boolean isBaiduDelete; //true删除百度云数据
	private int picAmount;
	private int voiceAmount;

	/**
	 * This handler only copies mTime into the timer view, so mTime must already hold the new text
	 * before a message is sent here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTv_timer.setText(mTime);
		}
	};
}
