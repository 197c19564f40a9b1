package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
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
 * 新作业编辑--星级评定版
 * 
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

	private int homeworkId = 0;
	private Button backButton, titleRightButton;
	private ImageView open_startRecord_image, open_startPic_image,
			iv_share_img;
	private RelativeLayout record_relative_img_popup, voice_play_relative,record_select_relative,rl_share_pro;
	private ImageView record_img_play, voice_play_imgIv,titleImage,titleShareImage;
	private TextView record_time_text_popup, record_text_popup, voice_play_stateTv;
	private Button record_cancel_popup, record_finish_popup, send_workBt;
	private LinearLayout voice_del_linear, re_recording_linear;
	private EditText main_point_tv_content;
	private MyGridView main_point_gv_pic;
	private ImageView record_img_start, record_img_stop,record_img_start_ydd;
	private LinearLayout record_img_start_gzbj;
	private View record_popup_select_view;
	private RatingBar work_ratingbar_1,work_ratingbar_2,work_ratingbar_3,work_ratingbar_4;
	private TextView sun_ratingTv;
	private ImageView parent_back_voice_img;
	private TextView parent_back_voice_stateTv;
	private EditText teacher_backEt;
	private MyGridView teacher_backGv;
	private ImageView teacher_back_picIv, teacher_back_recIv, teacher_back_videoIv;
	private Button teacher_sendBt;
	private Button video_popup1, video_popup2, video_cancel_popup;
	private Button mShoot_button;
	private MediaPlayer mPlayer = null;
	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;
	// 录音文件地址
	private String recordFilePath = null;
	// 录音文件2地址
	private String recordFilePath2 = null;
	/**
	 * For each section, true means the next tap on play starts playback and false means it stops.
	 */
	private boolean isPlay = false, isPlay2 = false;
	private List<String> picturesURL = new ArrayList<String>();
	private List<String> picturesURL2 = new ArrayList<String>();
	private List<String> delKeys = new ArrayList<String>();
	private List<String> delKeys2 = new ArrayList<String>();
	private List<String> selectedPicture = new ArrayList<String>(); // 选中图片
	private List<String> selectedPicture2 = new ArrayList<String>(); // 选中图片
	private NetAsynTask asynTask;
	private ProgressDialog dialog;
	private Course courseInfo;
	private String userUuid = "";
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private SharedPreferences sp, backUpSP;
	private boolean playBackVoice = false;
	Dialog checkDialog;// 考勤选择dialog
	/**
	 * checkMap is the request sent on confirm. notMap keeps the alternative codes for the same
	 * choice.
	 */
	private Map<String, Object> checkMap = new HashMap<String, Object>();
	private Map<String, Object> notMap = new HashMap<String, Object>();

	private int ident_homework = 0;
	private int ident_pic = 0;
	private int ident_voice = 0;
	private int ident_video = 0;
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	private boolean recordFinish ,recordFinish2;
	private boolean isInitCamera = false, isInitCamera2 = false;
	private int picAmount , picAmount2;
	private int voiceAmount , voiceAmount2;
	private int picCount ;
	private int voiceCount ;
	private int status;
	private RelativeLayout mLl_record;
	private String mRecordPath, mRecordPath2;
	private String mNetRecordPath, mNetRecordPath2;
	private String mTeacherRecordPath;
	private int mVideoLength;

	// 录音部分参数
	private String currRecordTime = "";
	private Handler recordHandler = new Handler();
	private boolean isRecording, isRecording2;
	private boolean isShowRecord = true,isShowRecord2=true;

	// 考勤时间参数
	private int tea_before = 0;
	private int tea_after = 0;
	private int nowTime = 0;
	/**
	 * checkState stays -1 until the dialog opens, then holds 0 for attend, 1 for absent or 2 for
	 * leave.
	 */
	int checkState = -1;

	/**
	 * A single listener handles every click on the screen. Each handler reports to VdsAgent first,
	 * then dispatches on the view id.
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
					// Status 1 or 8 means attendance is already recorded; only 7, 2 and 4 may open
					// the check-in dialog, and any other status makes this button do nothing.
					if (status == 1 || status == 8){//已经考勤过
						Utils.createDialog(NewHomeworkEditAct.this, "考勤提示", "本节课已考勤");
					}else if (status == 7 || status == 2 || status == 4){
						// Check-in is open only strictly between timeBegin - tea_before and
						// timeBegin + tea_after. For example, timeBegin 540 with tea_before 30 and
						// tea_after 15 opens it for 511 to 554. A nowTime exactly on either bound
						// (510 or 555) matches no branch, so no dialog or message appears.
						if (nowTime < (courseInfo.getTimeBegin() - tea_before)){
							//上课开始时间分钟减去上课考勤提前可考勤时间
							Utils.createDialog(NewHomeworkEditAct.this, "考勤提示", "未到考勤时间不能进行考勤（上课时间前半小时可以考勤）");
						}else if (nowTime > (courseInfo.getTimeBegin() - tea_before) &&
								nowTime < (courseInfo.getTimeBegin() + tea_after)){
							//开始签到
							checkDialog = new Dialog(NewHomeworkEditAct.this, R.style.zhaopeixun_dialog);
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
							// "Attend" is preselected, so checkMap already holds type 0. notMap is
							// only written when an option is tapped, so confirming without a tap
							// leaves notMap as it was.
							checkState = 0;
							checkMap.put("checkwork_type",checkState);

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
									// notMap uses its own codes for the same choice: attend 0 → 2,
									// absent 1 → 4, leave 2 → 1.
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
									// A fresh check-in task is built right before execute, so
									// asynTask always points at the latest request.
									initCheckworkTask();
									asynTask.execute(checkMap);
								}
							});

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
							// checkDialog is declared as Dialog, so this test holds for any
							// non-null value and the dialog is shown through VdsAgent.showDialog.
							if (!(checkDialog instanceof Dialog)) {
								checkDialog.show();
							} else {
								VdsAgent.showDialog((Dialog) checkDialog);
							}

						}else if (nowTime > (courseInfo.getTimeBegin() + tea_after)){
							//考勤时间已过
							Utils.createDialog(NewHomeworkEditAct.this, "考勤提示", "考勤时间已过，不能进行考勤");
						}
					}
					break;
				case R.id.titleImage:
					// The message and share buttons do nothing while homeworkId is 0 or less.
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
						// orgId is copied into homework before it is serialised into the bundle.
						homework.setOrgId(courseInfo.getOrgId());
						shareBundle.putInt("homeworkId", homeworkId);
						shareBundle.putSerializable("teaHomework", homework);
						shareBundle.putString("scheduleUuid", courseInfo.getScheduleUuid());
						intent.putExtras(shareBundle);
						startActivity(intent);
					}

					break;
				case R.id.open_startRecord_image://添加录音
					// All four ident fields are set together. 1 routes the shared record, video
					// and picture popups to the homework section and 2 to the teacher reply
					// section, so a popup writes into the section that opened it.
					ident_voice = 1;
					ident_video = 1;
					ident_pic = 1;
					ident_homework = 1;
					record_time_text_popup.setVisibility(View.GONE);
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.RECORD_AUDIO)) {
						recordFilePath = teaHomework.getVoiceURL();
						// Only the course whose name equals this literal gets the chooser between
						// the external app and in-app recording. Every other course goes straight
						// to the recorder. The reply section compares against a different literal.
						if (courseInfo.getCourseName().equals("213垢古筝ABCD")) {
							if (StringUtils.isNotBlank(recordFilePath)) {
								record_select_relative.setVisibility(View.GONE);
								record_relative_img_popup.setVisibility(View.VISIBLE);
								record_img_start.setVisibility(View.GONE);
								record_img_stop.setVisibility(View.GONE);
								record_finish_popup.setVisibility(View.VISIBLE);
								record_img_play.setVisibility(View.VISIBLE);
								re_recording_linear.setVisibility(View.VISIBLE);
								// isPlay true means the next tap on the play button starts
								// playback.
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
						// Any playback still running is stopped before the recorder popup is
						// shown.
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
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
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
					// The nine-picture limit counts selectedPicture for this section only; the
					// reply section has its own list and limit.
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
					ident_pic = 1;
					ident_video = 1;
					ident_voice = 1;
					ident_homework = 1;
					picAmount = 0;
					picCount = 0;
					voiceAmount = 0;
					voiceCount = 0;
					// Ratings are cut to whole stars before the test, so at least one bar must
					// reach 1. A lone half star counts as 0 and blocks sending.
					if ((int) work_ratingbar_1.getRating() > 0 || (int) work_ratingbar_2.getRating() > 0
							|| (int) work_ratingbar_3.getRating() > 0 || (int) work_ratingbar_4.getRating() > 0){
						homework.setGrade1((int)work_ratingbar_1.getRating());
						homework.setGrade2((int)work_ratingbar_2.getRating());
						homework.setGrade3((int)work_ratingbar_3.getRating());
						homework.setGrade4((int)work_ratingbar_4.getRating());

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
								// The field is declared ProgressDialog, so the instanceof test
								// holds for any non-null value and the VdsAgent path is taken.
								ProgressDialog progressDialog = NewHomeworkEditAct.this.dialog;
								if (!(progressDialog instanceof ProgressDialog)) {
									progressDialog.show();
								} else {
									VdsAgent.showDialog((ProgressDialog) progressDialog);
								}
								Log.d("NewHomeworkListener", "发送...." + mRecordPath);
								if (!TextUtils.isEmpty(mRecordPath)) {
									List<String> videos = new ArrayList<String>();
									// The key has the form "2-<scheduleId>-<millis>.mp4". For
									// example, scheduleId 57 at 1500000000000 ms gives
									// "2-57-1500000000000.mp4". Two uploads for the same schedule
									// differ only by the millisecond.
									String objectKey = 2 + "-" + homework.getScheduleId() + "-" + System.currentTimeMillis() + ".mp4";
									videos.add(objectKey);
									Log.d("NewHomeworkListener", "发送" + objectKey);
									// 上传视频文件
									Utils.putObjectToBaiDu(mRecordPath, objectKey);
									// The video list is replaced by a new list holding only this
									// key.
									teaHomework.setVideos(videos);
								}

								// 先删除网络文件
								if (delKeys.size() > 0) {
									for (int delIndex = 0; delIndex < delKeys.size(); delIndex++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("clientType", "2");
										map.put("userUuid", userUuid);
										map.put("file_key", delKeys.get(delIndex));
										// initDelURLTask replaces asynTask on every pass, so each
										// key gets its own delete request.
										initDelURLTask();
										asynTask.execute(map);
									}
								}
								// 统计本地文件数目
								if (teaHomework.getPictureURLs() != null) {
									int picUrls = teaHomework.getPictureURLs().size();
									for (int j = 0; j < picUrls; j ++) {
										// Each picture entry must be at least four characters
										// long. Entries beginning with "http" (which includes
										// "https") count as already uploaded; anything else counts
										// as a local file.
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
								// Here dialog is the callback parameter, which hides the
								// ProgressDialog field. This closes the confirmation alert and
								// leaves the progress dialog showing.
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消", null);
						AlertDialog alertDialog = builder.create();
						if (!(alertDialog instanceof AlertDialog)) {
							alertDialog.show();
						} else {
							VdsAgent.showDialog((AlertDialog) alertDialog);
						}
					}else {
						Utils.toast(NewHomeworkEditAct.this, "评完星才可以发送作业！");
					}
					break;
				case R.id.record_cancel_popup:
					stopRecord();
					if (mPlayer != null) {
						stopPlayRecord();
					}
					clearRecordPop();
					// Cancel clears only the path of the section that opened the recorder.
					if (ident_voice == 1) {
						recordFilePath = "";
					} else if (ident_voice == 2) {
						recordFilePath2 = "";
					}
					break;
				case R.id.record_finish_popup:
					if (ident_voice == 1){
						// A new adapter is set so the grid is rebuilt from the current attachment
						// state.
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
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
					break;
				case R.id.record_img_stop:
					record_img_start.setVisibility(View.GONE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.VISIBLE);
					record_finish_popup.setVisibility(View.VISIBLE);
					recordHandler.removeCallbacks(recordRunnable);
					record_time_text_popup.setText(currRecordTime);
					record_text_popup.setText("录音完成");
					stopRecord();
					// The finished path is also saved in backUpSP under "voice" or "voice2" before
					// it is attached to the matching attachment.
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
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHomeworkEditAct.this,
								CameraPicture.class);
						// Request codes used in this listener: 20 for the camera, 10 for the
						// picture picker, 30 for a video from storage and 1122 for the external
						// app.
						startActivityForResult(intent, 20);
					} else {
						ActivityCompat
								.requestPermissions(
										NewHomeworkEditAct.this,
										new String[] {
												android.Manifest.permission.CAMERA,
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
					// The popup closes whether the camera was opened or permission was requested
					// instead.
					clearPop();
					break;
				case R.id.photo_popup:
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						Intent intent = new Intent(NewHomeworkEditAct.this,
								HomeworkSelectPictureActivity.class);
						// The cast holds only while selectedPicture and selectedPicture2 are still
						// the ArrayList instances they were initialised with.
						if (ident_pic == 1) {
							intent.putStringArrayListExtra("intent_last_selected_picture",
									(ArrayList<String>) selectedPicture);
						} else if (ident_pic == 2) {
							intent.putStringArrayListExtra("intent_last_selected_picture",
									(ArrayList<String>) selectedPicture2);
						}
						startActivityForResult(intent, 10);
					} else {
						ActivityCompat
								.requestPermissions(
										NewHomeworkEditAct.this,
										new String[] {
												android.Manifest.permission.CAMERA,
												android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
					clearPop();
					break;
				case R.id.cancel_popup:
					clearPop();
					break;
				case R.id.shoot_button://拍摄按钮
					if (ident_video == 1) {
						// These flags stop a second start while a recording is running or already
						// finished.
						if (!recordFinish && !isRecording) {
							startRecordPrepare(homework.getScheduleId(), mVideoLength);
							mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
							// An empty message reaches mVideosHandle 5000 ms after recording
							// starts.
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
					clearVideoPop();
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						if (ident_video == 1) {
							// Priority order: an uploaded video is deleted first; otherwise a
							// local recording is re-recorded; only with neither does a new
							// recording start.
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
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
					break;
				case R.id.video_popup2://弹出的录频弹窗（从相册添加视频）
					clearVideoPop();
					if (Utils.getPermissions1(NewHomeworkEditAct.this,
							android.Manifest.permission.CAMERA)) {
						Intent local = new Intent(Intent.ACTION_GET_CONTENT,
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
						local.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
						startActivityForResult(local, 30);
					} else {
						ActivityCompat.requestPermissions(NewHomeworkEditAct.this,
								new String[] {
										android.Manifest.permission.CAMERA,
										android.Manifest.permission.RECORD_AUDIO,
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										2);
					}
					break;
				case R.id.video_cancel_popup://弹出的录频弹窗（取消）
					clearVideoPop();
					break;
				case R.id.iv_play://播放视频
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
					// Only the stop branch touches the player; the start branch changes only the
					// icon and the label.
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
									// Only a path not beginning with "http" is deleted from disk.
									// A network voice is just cleared from the attachment. The
									// dialog is dismissed only when a path was set.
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
					if (!(delBulider instanceof AlertDialog.Builder)) {
						delBulider.show();
					} else {
						VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) delBulider);
					}
					break;
				case R.id.re_recording_linear:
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
						VdsAgent.showDialog((AlertDialog) reDialog);
					}
					break;
				case R.id.record_img_start_ydd:
					// The start button slides 180 px right over 1500 ms while the chooser fades
					// out over 1000 ms. The fade is launched from the slide's start, and the
					// button is unclickable until the slide ends.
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
					// The external app is opened only if its package is installed; otherwise the
					// user is offered a download page.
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
										// The external app receives the MD5 of userUuid, not the
										// raw value, together with a fixed identity string.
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
							VdsAgent.showDialog((AlertDialog) selectDialog);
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
							VdsAgent.showDialog((AlertDialog) selectDialog);
						}
						showToast(NewHomeworkEditAct.this,"还未安装古筝笔记APP");
					}
					break;
				case R.id.parent_back_voice_img:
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
					// sp records that the share tip was dismissed.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isShowShareImg", true);
					editor.commit();
					rl_share_pro.setVisibility(View.GONE);
					break;
				case R.id.rl_Video:
					Log.d("NewHomeworkListener","家长的反馈字段"+mTeacherRecordPath);
					if(mTeacherRecordPath != null){
						Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath);
						intent.putExtra("video_ident","video_parent");
						startActivity(intent);
					}
					break;
				case R.id.teacher_back_picIv:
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
										android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
					break;
				case R.id.teacher_back_videoIv:
					ident_video = 2;
					ident_pic = 2;
					ident_voice = 2;
					ident_homework = 2;
					displayVideoPOP();
					break;
				case R.id.teacher_sendBt:
					ident_pic = 2;
					ident_video = 2;
					ident_voice = 2;
					ident_homework = 2;
					picAmount = 0;
					picCount = 0;
					voiceAmount = 0;
					voiceCount = 0;

					// The lists returned by getPictureURLs() and getVideos() must be non-null
					// here, because .size() is called on them directly.
					if (teaHomework2 != null) {
						int picSize = teaHomework2.getPictureURLs().size();
						int videoSize = teaHomework2.getVideos().size();
						final String voiceUrl = teaHomework2.getVoiceURL();

						String note = teacher_backEt.getText().toString().trim();
						// A reply needs at least one of: a note, a voice, a local or network
						// video, a picture or a video entry.
						if (!StringUtils.isNotBlank(note)
								&& !StringUtils.isNotBlank(voiceUrl)
								&& !StringUtils.isNotBlank(mRecordPath2)
								&& !StringUtils.isNotBlank(mNetRecordPath2)
								&& picSize <= 0
								&& videoSize <= 0
								) {
							Utils.toast(NewHomeworkEditAct.this, "请编辑回复内容！");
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
										VdsAgent.showDialog((ProgressDialog) progressDialog);
									}
									Log.d("NewHomeworkListener", "发送...." + mRecordPath2);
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
										int picUrls = teaHomework2.getPictureURLs().size();
										for (int j = 0; j < picUrls; j ++) {
											if (!"http".equals(teaHomework2.getPictureURLs().get(j).substring(0, 4))) {
												picAmount2 += 1;
											}
										}
									}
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
											// The same upload and send methods serve both
											// sections. The ident fields stay at 2 while they run.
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
								VdsAgent.showDialog((AlertDialog) alertDialog);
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

	/**
	 * Posts message 1 to handlerTimer every 200 ms, five times a second. flag is fixed by the
	 * constructor and nothing here clears it, so a thread built with true keeps posting.
	 */
	class ThreadShow implements Runnable {
		private boolean flag;

		public ThreadShow(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			while (flag) {
				try {
					// An exception, including an interrupt during sleep, is printed and the loop
					// goes on.
					Thread.sleep(200);
					Message msg = new Message();
					msg.what = 1;
					handlerTimer.sendMessage(msg); // 延时线程发送消息给主线程
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Keeps the total label in step with all four bars whenever any one of them changes.
	 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener{

		@Override
		@Instrumented
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
			// Each bar is cut to whole stars before summing, so 3.5, 4, 2 and 0 show as 3 + 4 + 2
			// + 0 = 9.
			int sun = (int)work_ratingbar_1.getRating()+(int)work_ratingbar_2.getRating()
			+(int)work_ratingbar_3.getRating()+(int)work_ratingbar_4.getRating();
			sun_ratingTv.setText("总星："+sun);
		}

	}
}
