package com.norratec.zxzmteacher.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for editing a homework review that keeps two parallel sets of attachments. The first set
 * is teaHomework, selectedPicture, recordFilePath and mRecordPath; the second is teaHomework2,
 * selectedPicture2, recordFilePath2 and mRecordPath2. The shared picture, voice and video popups
 * decide which set to write to from the ident_* fields.
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener{
	
	private String recordFilePath2 = null; //当前录音文件路径
	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;
	private NetAsynTask asynTask;
	private List<String> picturesURL2 = new ArrayList<String>();//本地的照片URL
	private List<String> delKeys2 = new ArrayList<String>();//删除的图片
	private List<String> selectedPicture2 = new ArrayList<String>();

	private ImageView titleImage,titleShareImage,open_startPic_image,open_startRecord_image;
	private Button backButton,mShoot_button;
	private Button titleRightButton;

	private EditText main_point_tv_content,teacher_backEt;
	private MyGridView main_point_gv_pic,teacher_backGv;
	private LinearLayout voice_del_linear,re_recording_linear,record_img_start_gzbj;
	private RatingBar work_ratingbar_1,work_ratingbar_2,work_ratingbar_3,work_ratingbar_4;
	private ImageView voice_play_imgIv,record_img_start,record_img_stop,record_img_play,record_img_start_ydd,teacher_back_picIv,teacher_back_videoIv,teacher_back_recIv;
	private ImageView parent_back_voice_img;
	private TextView voice_play_stateTv,record_text_popup,record_time_text_popup,parent_back_voice_stateTv;
	private RelativeLayout record_select_relative,record_relative_img_popup,voice_play_relative;
	private Button record_cancel_popup,record_finish_popup,video_cancel_popup,video_popup1,video_popup2;
	private View record_popup_select_view;
	Dialog checkDialog;
	private MediaPlayer mPlayer = null;
	private ProgressDialog dialog;
	int checkState=-1;
	private String recordFilePath = null; //当前录音文件路径
	private boolean isPlay = false;
	private boolean isPlay2 = false;
	private boolean isInitCamera;//初始化相机
	private boolean isRecording;//是否正在录制
	private boolean recordFinish;//录制完成
	private boolean isInitCamera2;//初始化相机
	private boolean isRecording2;//是否正在录制
	private boolean recordFinish2;//录制完成

	private RelativeLayout mLl_record;//视频录制布局
	private String mRecordPath;
	private String mRecordPath2;
	private String mNetRecordPath;
	private String mNetRecordPath2;
	private String mTeacherRecordPath;
	private int mVideoLength;
	private Button send_workBt;
	private Button teacher_sendBt;
	private List<String> picturesURL = new ArrayList<String>();//本地的照片URL
	private List<String> delKeys = new ArrayList<String>();//删除的图片
	private  List<String> selectedPicture = new ArrayList<String>();
	private int voiceAmount,voiceCount,picCount,picAmount,picAmount2,voiceAmount2;
	private int status;
	private int homeworkId = 0;
	private String userUuid = "";
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private boolean playBackVoice = false;
	private Map<String,Object> checkMap = new HashMap<String, Object>();
	private Map<String,Object> notMap = new HashMap<String, Object>();
	private Course courseInfo;
    /**
     * The ident_* values route the shared popup actions: 1 means the first set and 2 means the
     * second set. Every entry button assigns all four together so they never disagree. They start
     * at 0, and in that state the branches that check for 1 or 2 do nothing.
     */
    private int ident_homework = 0;
    private int ident_pic = 0;
    private int ident_voice = 0;
    private int ident_video = 0;
    private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
    private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();


	private RelativeLayout rl_share_pro;
	private ImageView iv_share_img;
	private TextView sun_ratingTv;
	private SharedPreferences sp;
    private SharedPreferences backUpSP;
	
	private String currRecordTime = "";
    
    private Handler recordHandler = new Handler();
	private boolean isShowRecord = true;
	private boolean isShowRecord2 = true;
	private int tea_before = 0;
	private int tea_after = 0;
	private int nowTime = 0;


	Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what==1){
				 
			 }
		}
	};
	
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener{
		@Override
		@Instrumented
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
			int sun = (int)work_ratingbar_1.getRating()+(int)work_ratingbar_2.getRating()+(int)work_ratingbar_3.getRating()+(int)work_ratingbar_4.getRating();
			sun_ratingTv.setText("总星："+sun);
		}
		
	}

	class NewHomeworkListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.titleRightButton:
					// Status 1 or 8 is reported as already checked in. Only 7, 2 and 4 go on to
					// the time check, and any other status does nothing.
					if (status == 1 || status == 8) {
						Utils.createDialog(NewHWEditMuchStudentAct1.this, "考勤提示", "本节课已考勤");
					} else if (status == 7 || status == 2 || status == 4) {
						// Attendance window check, with all bounds strict. Example: timeBegin 600,
						// tea_before 30, tea_after 15 opens the dialog for nowTime 571 to 614. At
						// exactly 570 or exactly 615 no branch matches, so nothing is shown.
						if (nowTime < (courseInfo.getTimeBegin() - tea_before)) {
							Utils.createDialog(NewHWEditMuchStudentAct1.this, "考勤提示", "未到考勤时间不能进行考勤（上课时间前半小时可以考勤）");
						} else if ((nowTime > (courseInfo.getTimeBegin() - tea_before)) && (nowTime < (courseInfo.getTimeBegin() + tea_after))) {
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
							// The dialog opens with "attend" preselected in checkMap. notMap is
							// filled only when an option is tapped, so it stays unset if the
							// teacher confirms the default.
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
									// Each option writes a pair of codes: attend is 0 in checkMap
									// and 2 in notMap, absent is 1 and 4, leave is 2 and 1.
									// checkMap is the map sent on confirm.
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
									// asynTask is shared by several requests in this screen, so it
									// is rebuilt just before each execute. Calling execute on the
									// previous instance is avoided this way.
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
					// homeworkId 0 means there is no homework yet, so the message and share
					// buttons do nothing.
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
					if (homeworkId > 0) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, NewHomeworkShareAct.class);
						Bundle bundle = new Bundle();
						// The org id is copied into homework before it is put into the bundle, so
						// the share screen receives it.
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
					ident_video=1;
					ident_pic=1;
					ident_voice=1;
					ident_homework=1;
					displayVideoPOP();
					break;
				case R.id.open_startPic_image:
					// At most 9 pictures per set. Reaching the limit shows a toast, and nothing is
					// added until a picture is removed.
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
					// All permission requests in this screen share request code 0x02. Recording
					// starts only when RECORD_AUDIO is already granted; otherwise only the request
					// is made.
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.RECORD_AUDIO)) {
						record_text_popup.setText("点击完成录音");
						record_time_text_popup.setVisibility(View.VISIBLE);
						startRecording();
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					break;
				case R.id.record_img_stop:
					// The timer callback is removed and the last elapsed time is shown before
					// stopRecord, so the displayed duration is the one at the moment of stopping.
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
							// The path is saved under "voice" with commit, which writes
							// synchronously, so the file can still be found after the screen is
							// recreated. The second set uses "voice2".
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
					ident_voice=1;
					ident_video=1;
					ident_pic=1;
					ident_homework=1;
					record_time_text_popup.setVisibility(View.GONE);
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.RECORD_AUDIO)) {
						// The popup state depends on whether this set already has a voice. If it
						// does, the popup offers play and re-record. If not, it offers start.
						recordFilePath = teaHomework.getVoiceURL();
						// The course name is compared against a fixed literal. Only a match shows
						// the extra choice view and the record_img_start_gzbj button. Any other
						// course goes straight to the plain recorder.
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
						// Playback still running from an earlier popup is stopped before the
						// recorder popup is reused.
						if (mPlayer != null) {
							stopPlayRecord();
						}
						displayRecordPOP();
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					break;
				case R.id.voice_play_imgIv:
					// This branch only changes the icon, the text and the isPlay flag.
					// stopPlayRecord is called only on the stop side.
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
							// Only local recordings are deleted from disk. A path starting with
							// "http" is just cleared. Either way the voice fields are emptied, but
							// the dialog is dismissed only when a path was present.
							if (StringUtils.isNotBlank(recordFilePath)) {
								// This assumes the path has at least four characters, because it
								// compares the first four characters with "http".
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
				case R.id.video_popup1:
					clearVideoPop();
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						// Order of precedence: an uploaded video is deleted first, then a local
						// recording is redone, and only when neither exists does a new recording
						// start.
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
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					break;
				case R.id.video_popup2:
					clearVideoPop();
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						// Request code 30 identifies the gallery video pick. Codes 10 (pictures),
						// 20 (camera) and 1122 (external app) identify the other results.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
						intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
						startActivityForResult(intent, 30);
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					break;
				case R.id.video_cancel_popup://取消选择视频
					clearVideoPop();
					break;
				case R.id.camera_popup:
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, com.norratec.zxzmteacher.activity.CameraPicture.class);
						startActivityForResult(intent, 20);
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					// The popup is closed whether the picker started or a permission request was
					// made instead.
					clearPop();
					break;
				case R.id.photo_popup:
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, HomeworkSelectPictureActivity.class);
						if (ident_pic == 1) {
							// The current selection of the active set is passed so the picker can
							// show it preselected. The cast relies on that list still being an
							// ArrayList.
							intent.putStringArrayListExtra("intent_last_selected_picture", (ArrayList<String>) selectedPicture);
						} else if (ident_pic == 2) {
							intent.putStringArrayListExtra("intent_last_selected_picture", (ArrayList<String>) selectedPicture2);
						}
						startActivityForResult(intent, 10);
					} else {
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					clearPop();
					break;
				case R.id.record_cancel_popup://取消
					// The recorder is stopped and playback halted before the popup closes. The
					// active set's path is then cleared, which discards the take.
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
					if (ident_voice == 1) {
						// A new adapter is set on each finish so the grid is rebuilt after the
						// recording. isPlay is reset only when the set actually has a voice URL.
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
					ident_pic = 1;
					ident_video = 1;
					ident_voice = 1;
					ident_homework = 1;
					// Counters are zeroed on every send press so that counts from an earlier
					// attempt do not carry over into this one.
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
						// At least one kind of content is required: note text, voice, a local or
						// remote video, a picture, a video entry, or any stars. A star total above
						// 0 on its own is enough.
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
									VdsAgent.onClick(this, di, which);
									// Shows the shared progress dialog before any upload or send
									// starts.
									VdsAgent.showDialog(dialog);
									Log.d("NewHomeworkListener", "发送...." + mRecordPath);
									//上传视频到百度云
									if (!TextUtils.isEmpty(mRecordPath)) {
										List<String> videos =new ArrayList<>();
										// The video key is built from the schedule id and the
										// current time in milliseconds. Example: schedule 57 at
										// 1500000000123 ms gives "2-57-1500000000123.mp4".
										// teaHomework's video list is replaced by this single key.
										String objectKey = "2-" + homework.getScheduleId() + "-" + System.currentTimeMillis() + ".mp4";
										videos.add(objectKey);
										Log.d("NewHomeworkListener", "发送" + objectKey);
										Utils.putObjectToBaiDu(mRecordPath,objectKey);
										teaHomework.setVideos(videos);
									}
									//删除图片
									if (delKeys.size() > 0) {
										// One delete request is sent per removed picture key.
										// initDelURLTask is called each time so that every key
										// gets a new task.
										for (int i = 0; i < delKeys.size(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("clientType", "2");
											map.put("userUuid", userUuid);
											map.put("file_key", delKeys.get(i));
											initDelURLTask();
											asynTask.execute(map);
										}
									}
									  /*设置图片内容*/
									if (teaHomework.getPictureURLs() != null) {
										int picUrls = teaHomework.getPictureURLs().size();
										for (int j = 0; j < picUrls; j++) {
											// An entry whose first four characters are "http" is
											// treated as already uploaded. Anything else is a
											// local file that still needs uploading and is counted
											// in picAmount.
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
					// The external app is launched only if its package is installed. It is opened
					// for result 1122 with the MD5 of userUuid rather than the raw id. Otherwise
					// the user is offered a download page.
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
					// The select button fades out over 1000 ms and is hidden when the fade ends.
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
					// TranslateAnimation offsets are in pixels: a 180 px slide to the right over
					// 1500 ms. The button is not clickable while it runs, so repeated taps cannot
					// restart it. When it ends, the plain recorder is shown.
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
					// A local recording is played in preference to the uploaded one. The uploaded
					// video is opened only when no local path exists.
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
					// Saves the isShowShareImg flag and hides the share tip.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isShowShareImg", true);
					editor.commit();
					rl_share_pro.setVisibility(View.GONE);
					break;
				case R.id.iv_close:
					if(ident_video==1){
						// While recording, closing goes through giveUpVideos. Otherwise the
						// recording layout is only hidden.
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
					if(ident_video==1){
						// Recording starts only when the active set is neither finished nor
						// already recording, so a second tap during recording is ignored. A
						// message is posted to mVideosHandle 5000 ms later.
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
					// This only toggles the icon, the text and the flag. stopPlayRecord runs on
					// the stop side.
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
					// Opens the player only when mTeacherRecordPath is non-null. An empty string
					// would still open it.
					if (mTeacherRecordPath != null) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath);
						intent.putExtra("video_ident", "video_parent");
						startActivity(intent);
					}
					break;
				case R.id.teacher_back_picIv://点击添加批改图片
					// The second set has its own limit of 9 pictures, counted in selectedPicture2.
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
					ident_video=2;
					ident_pic=2;
					ident_voice=2;
					ident_homework=2;
					displayVideoPOP();
					break;
				case R.id.teacher_back_recIv:
					ident_voice=2;
					ident_video=2;
					ident_pic=2;
					ident_homework=2;
					record_time_text_popup.setVisibility(View.GONE);
					if (Utils.getPermissions1(NewHWEditMuchStudentAct1.this, Manifest.permission.RECORD_AUDIO)) {
						recordFilePath2 = teaHomework2.getVoiceURL();
						// Same flow as the first set's voice button, with a different fixed
						// course-name literal and the second set's fields.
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
						ActivityCompat.requestPermissions(NewHWEditMuchStudentAct1.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x02);
					}
					break;
				case R.id.teacher_sendBt:
					ident_pic=2;
					ident_video=2;
					ident_voice=2;
					ident_homework=2;
					picAmount = 0;
					picCount = 0;
					voiceAmount = 0;
					voiceCount = 0;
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
						// Same content requirement as the first set, checked against
						// teacher_backEt and the second set's fields.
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
											voiceAmount2++;
										}
									  /*处理图片数组内容*/
									if(picAmount2>0){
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

	/**
	 * 线程
	 */
	class ThreadShow implements Runnable {
		/**
		 * Posts message what=1 to handlerTimer every 200 ms while flag is true. flag is set only
		 * in the constructor, so an instance built with true keeps looping until its thread ends.
		 * Exceptions, including interruption, are printed and the loop continues.
		 */
		private boolean flag = false;

		public ThreadShow(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			while (flag) {
				try {
					Thread.sleep(200);
					Message msg = new Message();
					msg.what = 1;
					handlerTimer.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
