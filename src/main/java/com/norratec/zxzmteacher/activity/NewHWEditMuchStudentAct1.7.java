package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener {

	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;
	private SharedPreferences sp;
	private MyGridView main_point_gv_pic;
	private MyGridView teacher_backGv;
	private ImageView mIv_close;
	private RelativeLayout mLl_record;
	private RelativeLayout mRl_recordPlay;
	private Button mShoot_button;
	private int mVideoLength;
	private String mNetRecordPath;
	private String mNetRecordPath2;
	private String mRecordPath;
	private String mRecordPath2;
	private boolean isRecording;
	private boolean isRecording2;
	private boolean recordFinish;
	private boolean recordFinish2;
	// 第一个点（老师）拍摄选中图片列表
	private List<String> selectedPicture = new ArrayList<>();
	// 视频标识：1 第一个点，2 第二个点
	private int ident_video = 0;
	// 老师第一个点
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();

	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	// 备份要修改的作业信息
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	// 本地录制保存key
	private String LOCALRECORD = "localRecordPath_Teacher_much:";
	private String LOCALRECORD2 = "localRecordPath_Teacher_much2:";
	private boolean isShowRecord = true;
	private boolean isShowRecord2 = true;
	private boolean isCloseGone = true;
	private boolean isCloseGone2 = true;

	Dialog checkDialogSuccess;
	private NetAsynTask asynTask;

	// 百度云视频已删除标识
	private boolean isBaiduDete = false;
	// 百度云视频已删除标识2
	private boolean isBaiduDete2 = false;

	private void initDelURLTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://app.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						// A blank response and a non-1 code each show a toast. A response that
						// fails to parse is only printed and gives the user no message.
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
	 * No action is taken when playback is prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}



	/**
	 * 关闭图片（把当前显示的选择图片地址清除，并且把gridview隐藏起来）
	 */
	private void closePicture() {
		// The list is cleared as well as the grid being hidden, so stale picture paths are not
		// kept.
		selectedPicture.clear();
		main_point_gv_pic.setVisibility(View.GONE);
	}

	/**
	 * 考勤成功Dialog
	 */
	private void showCheckDialogSuccess(int check) {
		checkDialogSuccess = new Dialog(this,
				R.style.zhaopeixun_dialog);
		// 填充对话框的布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.checkwork_dialog_success, null);

		ImageView check_dialog_successIv = (ImageView) view.findViewById(R.id.check_dialog_successIv);
		// Only check values 0, 1 and 2 set an image. Any other value keeps whatever the layout
		// provides.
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
				// VdsAgent receives the click before the dialog is dismissed and the activity
				// finishes.
				VdsAgent.onClick(this, v);
				// Tapping the image closes the dialog and the whole screen with it.
				checkDialogSuccess.dismiss();
				finish();
			}
		});
		// 将布局设置给Dialog
		checkDialogSuccess.setContentView(view);
		Window dialogWindow = checkDialogSuccess.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Both dimensions fill the window, so the dialog covers the full screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		checkDialogSuccess.setCanceledOnTouchOutside(true);
		// checkDialogSuccess is a non-null Dialog at this point, so the VdsAgent branch is the one
		// that runs.
		if (!(checkDialogSuccess instanceof Dialog)) {
			checkDialogSuccess.show();
		} else {
			VdsAgent.showDialog((Dialog) checkDialogSuccess);
		}
	}

	// 调用开始录制视频
	private void startVideoRecord() {
		// Only lengths above 5 seconds open the recorder, so a length of exactly 5 gets the toast.
		// mVideoLength is in seconds and recordTimeMax takes milliseconds: 30 becomes 30000. The
		// 1500 ms minimum means shorter clips are not kept as recordings.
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
						// ident_video picks which point the dialog acts on: 1 for the first point,
						// 2 for the second. Any other value, including the initial 0, makes the
						// confirm button do nothing.
						if (ident_video == 1) {
							// commit() writes synchronously, so the saved local path is already
							// cleared before the file is removed and a new recording starts.
							// mRecordPath must not be null here, because new File(null) throws.
							sp.edit().putString(LOCALRECORD, "").commit();
							File recordFile = new File(mRecordPath);
							if (recordFile.exists()) {
								recordFile.delete();
							}
							mRecordPath = "";

							// This deletes the remote video under the given key.
							// backUpFeedBackInfo is shared by both points, so clearing either
							// point also clears the backup's video list.
							Utils.deleteBaiduVideos(key);
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<>();
							teaHomework.setVideos(videoss);
							isBaiduDete = true;
							isRecording = false;
							recordFinish = false;
							mNetRecordPath = "";
							// A new adapter is set so the grid redraws without the removed video.
							adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
							main_point_gv_pic.setAdapter(adapter);
							// Recording restarts right away, which still applies the length check
							// in startVideoRecord.
							startVideoRecord();
						} else if (ident_video == 2) {
							sp.edit().putString(LOCALRECORD2, "").commit();
							File recordFile = new File(mRecordPath2);
							if (recordFile.exists()) {
								recordFile.delete();
							}
							mRecordPath2 = "";

							// This mirrors the first-point branch but uses the second point's key,
							// path, flags and grid.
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
		// builder.create() returns an AlertDialog, so the dialog is always shown through VdsAgent.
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
						// Unlike deleteBaiduYunRecord, this branch leaves the remote video and
						// mNetRecordPath untouched and only discards the local recording.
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
						// Both points share the same record, play and close views, so giving up
						// either one hides the same controls.
						if (ident_video == 1) {
							// isCloseGone is set to false before the close icon is made visible,
							// so the two stay in step.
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
							// The remote video is deleted only when a network path exists. A
							// purely local recording only has its saved key cleared here, and its
							// file is not deleted.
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
			case 2:
				// Only the first result for request 2 is checked. An empty result array, which
				// comes back when the request is interrupted, shows nothing.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
					Utils.toast(this,"拒绝打开权限！！");
				}
				break;
			default:
				break;
		}
	}
}
