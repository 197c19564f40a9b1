package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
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

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {
	private int mVideoLength;        // 录制视频的长度
	private NetAsynTask asynTask;

	private boolean recordFinish;    // 录制是否完成的标志位
	private String currRecordTime = "";
	private Handler recordHandler = new Handler();
	private List<String> selectedPicture = new ArrayList<String>();
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private int homeworkId = 0;
	private List<String> delKeys = new ArrayList<String>();
	private List<String> picturesURL = new ArrayList<String>();
	private boolean isOpenStu = false;
	private boolean isOpenParent = false;

	private MainPointAdapter adapter;                    // 主要知识点列表的适配器

	private Button mShoot_button;        // 拍摄按钮
	private RelativeLayout mRl_firstLead; // 第一次进入界面的引导界面
	private RelativeLayout mLl_record;   // 录制视频布局
	private boolean isInitCamera;
	private boolean isRecording;         // 是否开始了录制
	private String mRecordPath;          // 视频Path
	private String mNetRecordPath;       // 网络视频url

	private ProgressDialog dialog;
	private int picAmount;
	private int picCount;
	private int voiceAmount;
	private int voiceCount;

	private String sendMsg = "";

	private String recordFilePath = null;
	private MediaPlayer mPlayer = null;
	private boolean isPlay = false;
	private Button titleRightButton;
	private ImageView titleShareImage;
	private RelativeLayout rl_share_pro;
	private ImageView iv_share_img;

	private String userUuid = "";
	private String cover = "";
	private Course course = null;
	private List<SubHomeworkInfo> allStudentList;
	private int history_homework;
	private boolean isShowRecord = true;
	private int tea_before = 0;
	private int tea_after = 0;
	private int nowTime = 0;
	private int selectPosition = -1;

	private Button backButton;
	private Button send_workBt;
	private RelativeLayout work_stuNumRl;

	private Button video_popup1;
	private Button video_popup2;
	private Button video_cancel_popup;

	private ImageView open_startPic_image;    // 添加图片按钮
	private ImageView open_startRecord_image; // 添加语音按钮

	private RelativeLayout much_parent_relative;
	private RelativeLayout much_parent_content_relative;
	private RelativeLayout much_stu_relative;
	private ImageView much_parent_stateIV;
	private ImageView much_stu_stateIV;
	private MyListView much_stu_list;

	private EditText main_point_tv_content;
	private MyGridView main_point_gv_pic;

	private LinearLayout voice_del_linear;
	private RelativeLayout voice_play_relative;
	private ImageView voice_play_imgIv;
	private TextView voice_play_stateTv;

	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;
	private TextView sun_ratingTv;

	private RelativeLayout work_dis_comment;

	private Button feedback_msg_sendBT;
	private EditText feedback_msg_sendET;

	private RelativeLayout record_select_relative;
	private LinearLayout recording_re_linear;
	private Button record_cancel_popup;
	private Button record_finish_popup;

	private ImageView record_img_play;
	private ImageView record_img_stop;
	private ImageView record_img_start;
	private TextView record_text_popup;
	private TextView record_time_text_popup;

	private RelativeLayout record_relative_img_popup;

	private TextView work_comment_headTv;

	private SharedPreferences sp;
	private SharedPreferences backSP;

	private View record_popup_select_view;
	private LinearLayout record_img_start_gzbj;
	private ImageView record_img_start_ydd;

	/**
	 * Single click handler shared by every control on this screen, dispatched by view id. isPlay
	 * is shared between the voice row and the record popup: true means the next tap on the play
	 * control starts playback.
	 */
	class MuchActivityListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleRightButton:
				// The time checks use strict comparisons on both sides. For example, with
				// timeBegin 100, tea_before 10 and tea_after 5, values 91 to 104 open check-in. 90
				// or lower shows the early prompt, 106 or higher shows the late prompt, and
				// exactly 90 or 105 matches no branch, so the tap does nothing.
				if(nowTime < course.getTimeBegin()-tea_before){
					Utils.toast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.attendance_prompt2));
				}else if(nowTime>course.getTimeBegin()-tea_before && nowTime < course.getTimeBegin()+tea_after){
					// Resets "is_chechwork" to false before the check-in screen is opened.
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
				// Sharing requires a server-side homework id; a new, unsaved homework (id 0)
				// ignores the tap.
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
				// Saved homework passes its own sub-homeworks, while a new one passes the full
				// student list. All other extras are the same in both branches.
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
				sendMsg = feedback_msg_sendET.getText().toString().trim();
				if (StringUtils.isNotBlank(sendMsg)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("clientType", "2");
					map.put("userUuid", userUuid);
					// selectPosition starts at -1, so it must point at a real entry in
					// getSubHomeworks() before this send; otherwise get() throws.
					SubHomeworkInfo info = homework.getSubHomeworks().get(selectPosition);
					map.put("studentUuid", info.getStudentUuid());
					map.put("homework_id", info.getHomeworkId());
					map.put("message", "" + sendMsg);
					// initSetMsg is called before asynTask.execute, so each send uses the task it
					// prepares.
					initSetMsg();
					asynTask.execute(map);
				} else {
					showToast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.sendInfo_empty));
				}
				break;
			case R.id.send_workBt:
				// Upload counters restart at zero on every send attempt.
				picAmount = 0;
				picCount = 0;
				voiceAmount = 0;
				voiceCount = 0;
				String mainPoint = main_point_tv_content.getText().toString().trim();
				// A blank note leaves any previous note on the attachment unchanged.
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
						dialog.show();
						// A local video is uploaded under a key of the form
						// "2-<scheduleId>-<millis>.mp4", e.g. "2-57-123456789.mp4". The key is
						// also kept in preferences under "key" plus the schedule id, and it
						// replaces the attachment's video list.
						if(!TextUtils.isEmpty(mRecordPath)){
							List<String> objectKeyList = new ArrayList<String>();
							String videoName = "2-" + course.getScheduleId() + "-" + System.currentTimeMillis() + ".mp4";
							objectKeyList.add(videoName);
							Utils.putObjectToBaiDu(mRecordPath, videoName);
							sp.edit().putString("key" + course.getScheduleId(), videoName).commit();
							homework.getAttachment().setVideos(objectKeyList);
						}

						// Each deleted file key gets its own request, and initDelURLTask is called
						// before every execute, so no task object is executed twice within this
						// loop.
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

						if (homework.getAttachment().getPictureURLs() != null) {
							int picUrls = homework.getAttachment().getPictureURLs().size();
							if (picUrls > 0) {
								for (int i=0;i<picUrls;i++) {
									// A picture path that does not start with "http" is a local
									// file still waiting for upload. substring(0,4) requires every
									// entry to be at least four characters long; a shorter entry
									// throws.
									if (!"http".equals(homework.getAttachment().getPictureURLs().get(i).substring(0,4))) {
										picAmount ++;
									}
								}
							}
						}

						// The voice is counted as pending only when its URL is local, i.e. not
						// starting with "http".
						if (StringUtils.isNotBlank(homework.getAttachment().getVoiceURL())) {
							if (!"http".equals(homework.getAttachment().getVoiceURL().substring(0,4))) {
								voiceAmount ++;
							}
						}

						// Only one of these paths starts here. Local pictures take precedence over
						// a local voice file, and sendHomework is called directly only when
						// neither has anything to upload.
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
						// The confirm dialog is dismissed whichever upload path was started.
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
					// A course whose name equals this fixed literal gets the alternate popup
					// layout. Only that layout shows the selection view and the entry point for
					// the external app.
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
					// Any playback still running is stopped before the popup is shown.
					if (mPlayer != null) {
						stopPlayRecord();
					}
					displayRecordPOP();
				} else {
					// Every permission request in this listener uses request code 2.
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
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
						// Deleting the voice depends on where it lives. A local file is removed
						// from disk and the attachment fields are cleared. For a remote URL,
						// delVoice runs only when a server voice key exists; otherwise only the
						// local fields are cleared.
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
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.RECORD_AUDIO)) {
					record_text_popup.setText(R.string.chick_finishRecord);
					record_time_text_popup.setVisibility(View.VISIBLE);
					startRecording();
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
				}
				break;
			case R.id.record_img_stop:
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				record_finish_popup.setVisibility(View.VISIBLE);
				// The timer callback is removed before stopRecord so the displayed length freezes
				// at the last currRecordTime value.
				recordHandler.removeCallbacks(recordRunnable);
				record_time_text_popup.setText(currRecordTime);
				record_text_popup.setText(R.string.record_finish);
				stopRecord();
				isPlay = true;
				// A non-blank path is also kept in backSP under "backVoice". The attachment's
				// voiceURL is set on the next line even when the path is blank.
				if(StringUtils.isNotBlank(recordFilePath)){
					SharedPreferences.Editor edit = backSP.edit();
					edit.putString("backVoice", recordFilePath);
					edit.commit();
				}
				homework.getAttachment().setVoiceURL(recordFilePath);
				// Marks the finished recording as ready to play.
				break;
			case R.id.record_cancel_popup:
				stopRecord();
				if (mPlayer != null) {
					stopPlayRecord();
				}
				clearRecordPop();
				// Cancelling drops recordFilePath but leaves the attachment's voiceURL unchanged.
				// The voice row is hidden only when no voice is attached.
				recordFilePath = "";
				if (StringUtils.isBlank(homework.getAttachment().getVoiceURL())) {
					voice_play_relative.setVisibility(View.GONE);
				}
				break;
			case R.id.record_finish_popup:
				// A fresh adapter is set so the grid redraws with the current attachment state.
				adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
				main_point_gv_pic.setAdapter(adapter);
				if(StringUtils.isNotBlank(homework.getAttachment().getVoiceURL())){
					isPlay = true;
				}
				clearRecordPop();
				break;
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
			case R.id.open_startPic_image:
				// At most nine pictures can be selected; beyond that the user must delete one
				// first.
				if (selectedPicture.size() < 9) {
					displayPicPOP();
				} else {
					Utils.toast(NewHomeworkEditMuchAct.this, "一次最多只能上传9张图片!长按图片删除后再添加");
				}
				break;
			case R.id.camera_popup:
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.CAMERA)) {
					Intent cameraIntent = new Intent(NewHomeworkEditMuchAct.this, CameraPicture.class);
					// Request codes used here: 20 for the camera, 101 for the gallery, 1122 for
					// the external app and 0x1e (30) for picking a video.
					startActivityForResult(cameraIntent, 20);
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
				}
				// The picture popup closes whether or not permission was already granted.
				clearPicPop();
				break;
			case R.id.photo_popup:
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, HomeworkSelectPictureActivity.class);
					// The current selection is passed in so the picker can start with it.
					intent.putStringArrayListExtra("intent_last_selected_picture", (ArrayList<String>) selectedPicture);
					startActivityForResult(intent, 101);
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
				}
				clearPicPop();
				break;
			case R.id.cancel_popup:
				clearPicPop();
				break;

			case R.id.record_img_start_ydd:
				// The fade lasts 1000 ms and is started when the 1500 ms slide begins, so the fade
				// ends before the slide does. The button stays unclickable until the slide ends,
				// which prevents the animation from being restarted mid-way.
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
			case R.id.record_img_start_gzbj:
				// The external app is launched only if it is installed. It receives the MD5 of
				// userUuid and a fixed identity string, and its result comes back under request
				// code 1122. Otherwise a download page is offered along with a toast.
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

			case R.id.rl_firstLead:
				// Storing "isSeeTS" as true records that the first-entry guide has been dismissed.
				mRl_firstLead.setVisibility(View.GONE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isSeeTS", true);
				edit.commit();
				break;
			case R.id.shoot_button:
				// Shooting starts only when no recording is finished or in progress. A message
				// with what 0 is posted to mVideosHandle 5000 ms later.
				if(!recordFinish && !isRecording){
					startRecordPrepare(homework.getScheduleId(), mVideoLength);
					mShoot_button.setBackgroundResource(R.drawable.take_picture_finish);
					Message message = new Message();
					message.what = 0;
					mVideosHandle.sendMessageDelayed(message, 5000);
					isRecording = true;
				}
				break;
			case R.id.iv_play:
				// A local recording takes precedence over the network video when playing.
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
			case R.id.iv_close:
				// Closing while recording discards the video; otherwise the layout is just hidden.
				if (isRecording) {
					giveUpVideos();
				} else {
					mLl_record.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_record:
				displayVideoPOP();
				break;
			case R.id.iv_share_img:
				SharedPreferences.Editor editor = sp.edit();
				// Storing "isShowShareImg" as true records that the share hint has been seen.
				editor.putBoolean("isShowShareImg", true);
				editor.commit();
				rl_share_pro.setVisibility(View.GONE);
				break;
			// 录制视频弹框功能面板
			case R.id.video_popup1:
				clearVideoPop();
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.CAMERA)) {
					// An existing network video is deleted first. Otherwise a local video is
					// re-recorded. Only when neither exists does a fresh recording start, and that
					// path also flips isShowRecord.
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
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
				}
				break;
			case R.id.video_popup2:
				clearVideoPop();
				if (Utils.getPermissions1(NewHomeworkEditMuchAct.this, Manifest.permission.CAMERA)) {
					Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					videoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
					startActivityForResult(videoIntent, 0x1e);
				} else {
					ActivityCompat.requestPermissions(NewHomeworkEditMuchAct.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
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

	// 评分变化时更新总星数
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			int p1 = (int) work_ratingbar_1.getRating();
			int p2 = (int) work_ratingbar_2.getRating();
			int p3 = (int) work_ratingbar_3.getRating();
			int p4 = (int) work_ratingbar_4.getRating();
			// Each rating is truncated before summing, e.g. 3.5, 4, 2.5 and 5 give 3 + 4 + 2 + 5 =
			// 14 total stars.
			int sun = p1+p2+p3+p4;
			sun_ratingTv.setText("总星："+sun);
		}
	}
}
