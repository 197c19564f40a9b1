package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Edits a homework with two attachment slots, 1 and 2, each with its own pictures, voice and video
 * fields; ident_pic, ident_voice and ident_video pick the slot for the current action.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

	private LinearLayout mLlPop;
	private MyGridView main_point_gv_pic;
	private MyGridView teacher_backGv;
	private String mRecordPath; /* 录制的文件路径 */
	private String mRecordPath2; /* 录制的文件路径 */

	private SharedPreferences sp, backUpSP;
	private String userUuid = "";
	private boolean sdCardExit = false; /* SD卡是否开启 */
	private int ident_pic = 0;

	/* 录音相关参数 */
	private MediaPlayer mPlayer = null;
	private String recordFilePath = null;
	private String recordFileName = null;
	private String recordFilePath2 = null;
	private String RECORD_TYPE = ".m4a";
	private View pointView;

	private List<String> pictures = new ArrayList<>();
	private List<String> pictures2 = new ArrayList<>();

	private int picCount;
	private int picCount2;
	private int picAmount;
	private int picAmount2;
	private int voiceCount;
	private int voiceCount2;
	private int voiceAmount;
	private int voiceAmount2;
	private int ident_voice = 0;
	private int ident_video = 0;
	private NetAsynTask asynTask;
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	Dialog checkDialog;

	private Handler recordHandler = new Handler();
	private String LOCALRECORD = "localRecordPath_Teacher:";
	private String LOCALRECORD2 = "localRecordPath_Teacher2:";

	private LinearLayout re_recording_linear;

	private RelativeLayout record_relative_img_popup;
	private View record_popup_select_view;
	private ImageView record_img_stop, record_img_start, record_img_play;
	private TextView record_time_text_popup, record_text_popup;
	private LinearLayout record_img_start_gzbj;

	/* 录音时间记录 */
	private int currentSec = 0;
	private int currentMin = 0;

	private PopupWindow recordPop = null;
	private PopupWindow mPop = null;
	private RelativeLayout recordRlPop;
	private RelativeLayout mLl_record;
	private boolean isRecording = false;
	private boolean isRecording2 = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result of request code 2 is checked; a denial shows a toast and nothing
		// more.
		if (requestCode == 2 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Utils.toast(NewHomeworkEditAct.this, "拒绝打开权限！！");
		}
	}

	private void recordVideoFinish() {
		// ident_video 0 and 1 both use slot 1; any value other than 0, 1 or 2 does nothing.
		if (ident_video <= 1) {
			String strRealPath1 = Utils.getSubPath(mRecordPath);
			File mPath = new File(strRealPath1);
			Log.d("NewHomeworkEditAct", "记录路径" + strRealPath1);
			System.out.println("记录路径" + strRealPath1);
			if (mPath.exists() && mPath.isDirectory()) {
				File[] images = mPath.listFiles();
				// With exactly two entries the first one listed is taken; otherwise the loop
				// leaves the last one listed. An empty directory leaves the path unchanged, and
				// listing order is not sorted.
				if (images.length == 2) {
					mRecordPath = images[0].getAbsolutePath();
				} else {
					for (int i = 0; i < images.length; i++) {
						mRecordPath = images[i].getAbsolutePath();
					}
				}
			}
			// The path is saved and the grid rebuilt only after recording has stopped, so a
			// partial file is not shown.
			if (!TextUtils.isEmpty(mRecordPath) && !isRecording) {
				Log.d("NewHomeworkEditAct", "没有" + mRecordPath);
				sp.edit().putString(LOCALRECORD, mRecordPath).commit();
				adapter = new MainPointAdapter(NewHomeworkEditAct.this);
				main_point_gv_pic.setAdapter(adapter);
				mLl_record.setVisibility(View.GONE);
			}
		} else if (ident_video == 2) {
			String strRealPath1 = Utils.getSubPath(mRecordPath2);
			File mPath = new File(strRealPath1);
			Log.d("NewHomeworkEditAct", "记录路径" + strRealPath1);
			System.out.println("记录路径" + strRealPath1);
			if (mPath.exists() && mPath.isDirectory()) {
				File[] images = mPath.listFiles();
				if (images.length == 2) {
					mRecordPath2 = images[0].getAbsolutePath();
				} else {
					for (int i = 0; i < images.length; i++) {
						mRecordPath2 = images[i].getAbsolutePath();
					}
				}
			}
			if (!TextUtils.isEmpty(mRecordPath2) && !isRecording2) {
				Log.d("NewHomeworkEditAct", "没有" + mRecordPath2);
				sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
				adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
				teacher_backGv.setAdapter(adapter2);
				mLl_record.setVisibility(View.GONE);
			}
		}
	}

	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;

	/**
	 * 考勤请求，成功后通知 handler 继续提交
	 */
	@SuppressWarnings("unused")
	private void initCheckworkTask() {
		asynTask = new NetAsynTask("attendance_ident", "https://www.homework.example:8902/AppSvr/Attendance/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
				if (checkDialog.isShowing()) {
					checkDialog.dismiss();
				}
				// The check dialog is closed before the progress dialog opens so the two are not
				// shown at once.
				showDialog();
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					Utils.toast(NewHomeworkEditAct.this, "服务器连接错误");
					dismissDialog();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int errorCode = json.getInt("code");
						if (errorCode == 1) {
							// Code 1 hands the rest of the submit to handler message 3; any other
							// code is shown and the progress dialog is closed.
							handler.sendEmptyMessage(3);
						} else {
							Utils.toast(NewHomeworkEditAct.this, errorCode);
							dismissDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 *
	 * 考勤信息推送
	 *
	 */
	@SuppressWarnings("unused")
	private void initCheckworkNotfiyTask() {
		asynTask = new NetAsynTask("attendance_notfiy_ident", "https://www.homework.example/weChat/attendancePush", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
			}
		});
	}

	/**
	 *
	 * 刷新录音
	 *
	 */
	private void refreshRecord() {
		// Recording and playback stop before the file is deleted, so nothing still holds it open.
		stopRecord();
		if (mPlayer != null) {
			stopPlayRecord();
		}
		if (ident_voice == 1) {
			if (StringUtils.isNotBlank(recordFilePath)) {
				// A remote recording is only cleared from the attachment, never deleted here;
				// local files are deleted from disk.
				if (!"http".equals(recordFilePath.substring(0, 4))) {
					File deleteFile = new File(recordFilePath);
					if (deleteFile.exists())
						deleteFile.delete();
				}
				recordFilePath = "";
				teaHomework.setVoiceURL(recordFilePath);
			}
		} else if (ident_voice == 2) {
			if (StringUtils.isNotBlank(recordFilePath2)) {
				if (!"http".equals(recordFilePath2.substring(0, 4))) {
					File deleteFile = new File(recordFilePath2);
					if (deleteFile.exists())
						deleteFile.delete();
				}
				recordFilePath2 = "";
				teaHomework2.setVoiceURL(recordFilePath2);
			}
		}
		record_relative_img_popup.setVisibility(View.VISIBLE);
		record_img_start_gzbj.setVisibility(View.VISIBLE);
		record_popup_select_view.setVisibility(View.VISIBLE);
		re_recording_linear.setVisibility(View.GONE);
		record_img_play.setVisibility(View.GONE);
		record_time_text_popup.setVisibility(View.GONE);
		record_time_text_popup.setText("00:00");
		record_text_popup.setText("点击开始录音");
		record_text_popup.setVisibility(View.GONE);
		record_img_start.setVisibility(View.VISIBLE);
		// 清除SP中备份的录音数据
		if (ident_voice == 1) {
			SharedPreferences.Editor ed = backUpSP.edit();
			// Putting null removes the key, while slot 2 stores an empty string for its voice
			// entry instead.
			ed.putString("voice", null);
			ed.putString("tvContent", null);
			ed.commit();
		} else if (ident_voice == 2) {
			SharedPreferences.Editor ed = backUpSP.edit();
			ed.putString("voice2", "");
			ed.putString("tvContent2", null);
			ed.commit();
		}
	}

	/**
	 *
	 * 开始录音（UI部分）
	 *
	 */
	private void startRecording() {
		if (!sdCardExit) {
			showToast(this, "请插入SD存储卡");
			return;
		}
		currentSec = 0;
		currentMin = 0;
		record_img_start.setVisibility(View.GONE);
		record_img_stop.setVisibility(View.VISIBLE);
		record_img_play.setVisibility(View.GONE);
		re_recording_linear.setVisibility(View.VISIBLE);
		// The millisecond timestamp gives each recording a new file name.
		recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
		// Only slot 1 or 2 gets a path; any other ident_voice starts recording with no path
		// stored.
		if (ident_voice == 1) {
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
		} else if (ident_voice == 2) {
			recordFilePath2 = YzConstant.USER_SOUND_PATH + recordFileName;
		}
		// The timer runnable is scheduled half a second ahead, before recording starts.
		recordHandler.postDelayed(recordRunnable, 500);
		startRecord();
	}

	/**
	 *
	 * 显示选择录音POP窗体
	 *
	 */
	private void displayRecordPOP() {
		recordRlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		VdsAgent.showAtLocation(recordPop, pointView, Gravity.BOTTOM,0,0);
	}

	private void clearRecordPop() {
		recordPop.dismiss();
		recordRlPop.clearAnimation();
	}

	private LinearLayout ll_video_popup;
	private PopupWindow mVideoPop = null;

	/**
	 *
	 * 显示选择视频POP窗体
	 *
	 */
	private void displayVideoPOP() {
		ll_video_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		VdsAgent.showAtLocation(mVideoPop, pointView, Gravity.BOTTOM,0,0);
	}

	private void clearVideoPop() {
		mVideoPop.dismiss();
		ll_video_popup.clearAnimation();
	}

	/**
	 *
	 * 显示选择图片POP窗体
	 *
	 */
	private void displayPOP() {
		mLlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));

		VdsAgent.showAtLocation(mPop, pointView, Gravity.BOTTOM,0,0);
	}

	private void clearPop() {
		mPop.dismiss();
		mLlPop.clearAnimation();
	}

	/**
	 *
	 * 七牛上传图片部分
	 *
	 */
	private void downImage(final String path) {
		File f = new File(path);
		Map<String, Object> imgMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(this, f);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			// An empty file key lets the server assign the key, which comes back in the upload
			// response.
			imgMap.put("file_key", "");
			imgMap.put("size_limit", "" + sizeLimit);
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.homework.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String result) {
					try {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditAct.this, "获取上传图片凭证服务器出错！");
						} else {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 1) {
								String uploadToken = json.getString("token");
								UploadManager uploadManager = new UploadManager();
								uploadManager.put(path, null,
										uploadToken, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info, JSONObject response) {
												try {
													if (info.isOK()) {
														// The slot is read from ident_pic when the upload
														// finishes, not when it started, so ident_pic must
														// not change while uploads are in flight.
														if (ident_pic == 1) {
															// When the slot has no list yet, the activity's own
															// list is attached and then appended to, so pictures
															// and teaHomework share one list.
															if (teaHomework.getPictures() == null) {
																teaHomework.setPictures(pictures);
																teaHomework.getPictures().add(response.getString("key"));
															} else {
																teaHomework.getPictures().add(response.getString("key"));
															}
															picCount++;
															// Counts only rise on a successful upload, so the
															// next step runs once, when the last picture
															// returns. With picAmount 3 and voiceAmount 1, the
															// third key starts the voice upload; with
															// voiceAmount 0 it sends the homework.
															if (picAmount != 0 && picAmount == picCount) {
																if (voiceAmount == 0) {
																	sendHomework();
																} else {
																	uploadVoice();
																}
															}
														} else if (ident_pic == 2) {
															// Slot 2 mirrors slot 1 with pictures2, picCount2,
															// picAmount2 and voiceAmount2.
															if (teaHomework2.getPictures() == null) {
																teaHomework2.setPictures(pictures2);
																teaHomework2.getPictures().add(response.getString("key"));
															} else {
																teaHomework2.getPictures().add(response.getString("key"));
															}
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
														showToast(NewHomeworkEditAct.this, "上传图片出错");
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							} else {
								showToast(NewHomeworkEditAct.this, "获取上传图片凭证出错！错误码(" + code + ")");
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

	private void uploadVoice() {
		if (ident_pic == 1) {
			String voiceUrl = teaHomework.getVoiceURL();
			// Only local paths are uploaded; the first four characters tell a remote "http"
			// address from a local file, so a non-blank path must have at least four characters.
			if (StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0, 4))) {
				if (StringUtils.isNotBlank(teaHomework.getVoice())) {
					// The previous remote voice is deleted first, but the delete is not awaited:
					// its request and the token request for the new file run side by side.
					delVoice();
				}
				downVoice(voiceUrl);
			}
		} else if (ident_pic == 2) {
			String voiceUrl = teaHomework2.getVoiceURL();
			if (StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0, 4))) {
				if (StringUtils.isNotBlank(teaHomework2.getVoice())) {
					delVoice();
				}
				downVoice(voiceUrl);
			}
		}
	}

	private void delVoice() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		if (ident_pic == 1) {
			map.put("file_key", teaHomework.getVoice());
		} else if (ident_pic == 2) {
			map.put("file_key", teaHomework2.getVoice());
		}
		// initDelVoiceTask replaces asynTask, so it has to run before execute; the later downVoice
		// call replaces the field again.
		initDelVoiceTask();
		asynTask.execute(map);
	}

	private void downVoice(final String path) {
		File f = new File(path);
		Map<String, Object> voMap = new HashMap<String, Object>();
		try {
			// The size is sent as a string in size_limit, as for pictures.
			int sizeLimit = Utils.getFileSize(this, f);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", "" + sizeLimit);
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.homework.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}

				@Override
				public void afterTask(String result) {
					try {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditAct.this, "获取上传录音凭证服务器出错！");
						} else {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 1) {
								String uploadToken = json.getString("token");
								UploadManager uploadManager = new UploadManager();
								uploadManager.put(path, null,
										uploadToken, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info, JSONObject response) {
												try {
													if (info.isOK()) {
														if (ident_pic == 1) {
															teaHomework.setVoice(response.getString("key"));
															voiceCount++;
															// With voiceAmount 1, the first successful voice key
															// makes the counts equal and sends the homework; a
															// failed upload leaves the count unchanged.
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
														showToast(NewHomeworkEditAct.this, "上传录音出错");
														disDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							} else {
								showToast(NewHomeworkEditAct.this, "获取上传录音凭证出错！错误码(" + code + ")");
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
	 *
	 * 删除七牛上的录音
	 *
	 */
	private void initDelVoiceTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://www.homework.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					disDialog();
					showToast(NewHomeworkEditAct.this, "删除七牛录音出错");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int errorCode = json.getInt("code");
						// Only code 1 is logged; other codes are ignored and do not stop the
						// upload.
						if (errorCode == 1) {
							System.out.println("删除七牛录音成功");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
