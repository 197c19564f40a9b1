package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

/**
 * The two sets of recording fields (plain and "2") serve two independent video slots. ident_video
 * picks the slot: 1 for the main grid, 2 for teacher_backGv. Any other value makes the slot-based
 * dialogs do nothing on confirm.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

	private SharedPreferences sp;
	private MyGridView main_point_gv_pic,teacher_backGv;
	private RelativeLayout mLl_record,mRl_recordPlay;
	private ImageView mIv_close;
	private String mRecordPath,mRecordPath2;
	private String mNetRecordPath,mNetRecordPath2;
	private MainPointAdapter adapter;
	private MainPointAdapter2 adapter2;
	private List<String> selectedPicture = new ArrayList<String>();
	private NetAsynTask asynTask;
	private int ident_video = 0;
	private int mVideoLength;
	private boolean recordFinish,recordFinish2;
	private boolean isRecording,isRecording2;
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	private boolean isBaiduDete,isBaiduDete2;// 是否删除了百度云视频
	/**
	 * These are SharedPreferences keys holding each slot's local recording path. The dialogs clear
	 * them by writing "" rather than removing the key, so readers must treat an empty value as "no
	 * recording".
	 */
	private String LOCALRECORD = "localRecordPath_Teacher:";
	private String LOCALRECORD2 = "localRecordPath_Teacher2:";
	private boolean isShowRecord=true;
	private Button mShoot_button;
	private boolean isShowRecord2=true;
	private boolean isCloseGone=true;
	private boolean isCloseGone2=true;
	/**
	 * 初始化删除图片任务
	 */
	private void initDelURLTask() {
		// One task is built here and reused. The callback only reports failures: a blank response
		// or any code other than 1 shows a toast. A response that cannot be parsed is only logged,
		// so the user sees nothing.
		asynTask = new NetAsynTask("delete_file_ident",
				"https://api.homework.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditAct.this, "删除图片出错");
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code != 1) {
									showToast(NewHomeworkEditAct.this,
											"删除图片出错，错误码（" + code + "）");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Empties the picture list and hides its grid, without deleting the files behind the paths.
	 */
	private void closePicture() {
		selectedPicture.clear();
		main_point_gv_pic.setVisibility(View.GONE);
	}

	// 自定义窗体
	Dialog checkDialogSuccess;

	/**
	 * 考勤成功弹框
	 */
	private void showCheckDialogSuccess(int state) {
		checkDialogSuccess = new Dialog(this, R.style.zhaopeixun_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);

		View view = inflater.inflate(R.layout.checkwork_dialog_success, null);
		ImageView check_dialog_successIv = (ImageView) view
				.findViewById(R.id.check_dialog_successIv);
		if (state == 0) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_attendance_success);
		} else if (state == 1) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_absenteeism_success);
		} else if (state == 2) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_leave_success);
		}
		check_dialog_successIv.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				checkDialogSuccess.dismiss();
				finish();
			}
		});
		checkDialogSuccess.setContentView(view);
		Window winDialog = checkDialogSuccess.getWindow();
		WindowManager.LayoutParams lp = winDialog.getAttributes();
		winDialog.setGravity(Gravity.CENTER);
		// The dialog window fills the screen in both directions, centered.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		winDialog.setAttributes(lp);
		checkDialogSuccess.setCanceledOnTouchOutside(true);
		Dialog successDialog = checkDialogSuccess;
		if (!(successDialog instanceof Dialog)) {
			successDialog.show();
		} else {
			VdsAgent.showDialog((Dialog) successDialog);
		}
	}

	/**
	 * 删除百度云视频的方法
	 */
	private void deleteBaiduYunRecord(final String path_key) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						// Every handler reports the click to VdsAgent first, then does its own
						// work.
						VdsAgent.onClick(this, dialog, which);
						// 如果之前有本地录制，则删除一下。
						sp.edit().putString(LOCALRECORD, "").commit();
						File f = new File(mRecordPath);
						if (f.exists()) {
							f.delete();
						}
						mRecordPath = "";
						Utils.deleteBaiduVideos(path_key);
						backUpFeedBackInfo.setVideos(null);
						List<String> videoss = new ArrayList<String>();
						teaHomework.setVideos(videoss);
						isBaiduDete = true;
						isRecording = false;
						recordFinish=false;
						mNetRecordPath="";
						adapter=new MainPointAdapter(NewHomeworkEditAct.this);
						main_point_gv_pic.setAdapter(adapter);
						startVideoRecord();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}

	}
	/**
	 * 删除百度云视频的方法
	 */
	private void deleteBaiduYunRecord2(final String path_key) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// 如果之前有本地录制，则删除一下。
						sp.edit().putString(LOCALRECORD2, "").commit();
						File f = new File(mRecordPath2);
						if (f.exists()) {
							f.delete();
						}
						mRecordPath2 = "";
						Utils.deleteBaiduVideos(path_key);
						backUpFeedBackInfo.setVideos(null);
						List<String> videoss = new ArrayList<String>();
						teaHomework2.setVideos(videoss);
						isBaiduDete2 = true;
						isRecording2 = false;
						recordFinish2=false;
						mNetRecordPath2="";
						adapter2=new MainPointAdapter2(NewHomeworkEditAct.this);
						teacher_backGv.setAdapter(adapter2);
						startVideoRecord();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}

	}
	/**
	 * 开始视频录制
	 */
	private void startVideoRecord() {
		// The recorder opens only when the configured length is above 5; a value of exactly 5
		// still shows the toast.
		if (mVideoLength > 5) {
			// Square 960x960 capture at up to 20 fps. Lengths are in milliseconds: mVideoLength 30
			// gives recordTimeMax 30000, and the minimum is 1.5 * 1000 = 1500.
			MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
					.fullScreen(false)
					.smallVideoWidth(960)
					.smallVideoHeight(960)
					.recordTimeMax(1000 * mVideoLength)
					.maxFrameRate(20)
					.videoBitrate(700000)
					.captureThumbnailsTime(1)
					.recordTimeMin((int) (1.5 * 1000))
					.build();
			MediaRecorderActivity.goSmallVideoRecorder(this,
					VideoPlayerActivity.class.getName(), config);
		} else {
			Utils.toast(this, "视频录制时间最少设置5秒");
		}
	}
	/**
	 * Re-recording affects only local state for the slot in ident_video. It deletes the local file
	 * and clears the stored path, but leaves any remote video and mNetRecordPath untouched.
	 */
	private void reRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("重新录制会覆盖之前视频且不可恢复，确定重新录制吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							sp.edit().putString(LOCALRECORD, "").commit();
							File f = new File(mRecordPath);
							if (f.exists()) {
								f.delete();
							}
							isRecording = false;
							mRecordPath = "";
							recordFinish=false;
							isShowRecord=true;
							adapter=new MainPointAdapter(NewHomeworkEditAct.this);
							main_point_gv_pic.setAdapter(adapter);
							startVideoRecord();
						} else if (ident_video == 2) {
							sp.edit().putString(LOCALRECORD2, "").commit();
							File f = new File(mRecordPath2);
							if (f.exists()) {
								f.delete();
							}
							isRecording2 = false;
							mRecordPath2 = "";
							recordFinish2=false;
							isShowRecord2=true;
							adapter2=new MainPointAdapter2(NewHomeworkEditAct.this);
							teacher_backGv.setAdapter(adapter2);
							startVideoRecord();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}
	/**
	 * Unlike deleteRecord, giving up removes only the local file and leaves mNetRecordPath as it
	 * is. It also hides both the playback and record panels, shows the close icon, and resets the
	 * shoot button's image. isCloseGone/isCloseGone2 are set false for the slot in use.
	 */
	private void giveUpVideos() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定放弃这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						if (ident_video == 1) {
							isCloseGone=false;
							sp.edit().putString(LOCALRECORD, "").commit();
							File f = new File(mRecordPath);
							if (f.exists()) {
								f.delete();
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							mIv_close.setVisibility(View.VISIBLE);
							mShoot_button.setBackgroundResource(R.drawable.take_picture);
							isShowRecord=true;
							isRecording = false;
							mRecordPath = "";
							recordFinish=false;
							
						} else if (ident_video == 2) {
							isCloseGone2=false;
							sp.edit().putString(LOCALRECORD2, "").commit();
							File f = new File(mRecordPath2);
							if (f.exists()) {
								f.delete();
							}
							mRl_recordPlay.setVisibility(View.GONE);
							mLl_record.setVisibility(View.GONE);
							mIv_close.setVisibility(View.VISIBLE);
							mShoot_button.setBackgroundResource(R.drawable.take_picture);
							isShowRecord2=true;
							isRecording2 = false;
							mRecordPath2 = "";
							recordFinish2=false;
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}
	/**
	 * Removes slot 1's video wherever it exists. The remote copy is deleted only when
	 * mNetRecordPath is set, and the local file only when mRecordPath is set, so either may be
	 * absent.
	 */
	private void deleteRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);

						sp.edit().putString(LOCALRECORD, "").commit();
						if (!TextUtils.isEmpty(mNetRecordPath)) {
							Utils.deleteBaiduVideos(mNetRecordPath);
							// The backup info gets null videos, while teaHomework gets an empty
							// list.
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<String>();
							teaHomework.setVideos(videoss);
							isBaiduDete = true;
							mNetRecordPath = "";
						}
						if (!TextUtils.isEmpty(mRecordPath)) {
							File f = new File(mRecordPath);
							if (f.exists()) {
								f.delete();
							}
							mRecordPath ="";
						}
						// This runs even when neither path was set, so the slot always ends with
						// an empty video list and a fresh adapter.
						List<String> videoss = new ArrayList<String>();
						teaHomework.setVideos(videoss);
						isRecording = false;
						isShowRecord=true;
						recordFinish=false;
						adapter=new MainPointAdapter(NewHomeworkEditAct.this);
						main_point_gv_pic.setAdapter(adapter);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}
	/**
	 * Same steps as deleteRecord, applied to slot 2's fields, key and grid.
	 */
	private void deleteRecord2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewHomeworkEditAct.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除这段视频吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);

						sp.edit().putString(LOCALRECORD2, "").commit();
						if (!TextUtils.isEmpty(mNetRecordPath2)) {
							Utils.deleteBaiduVideos(mNetRecordPath2);
							// backUpFeedBackInfo is shared by both slots, so this also clears any
							// videos it held for slot 1.
							backUpFeedBackInfo.setVideos(null);
							List<String> videoss = new ArrayList<String>();
							teaHomework2.setVideos(videoss);
							isBaiduDete2 = true;
							mNetRecordPath2 = "";
						}
						if (!TextUtils.isEmpty(mRecordPath2)) {
							File f = new File(mRecordPath2);
							if (f.exists()) {
								f.delete();
							}
							mRecordPath2 ="";
						}
						List<String> videoss = new ArrayList<String>();
						teaHomework2.setVideos(videoss);
						isRecording2 = false;
						isShowRecord2=true;
						mRecordPath2="";
						recordFinish2=false;
						adapter2=new MainPointAdapter2(NewHomeworkEditAct.this);
						teacher_backGv.setAdapter(adapter2);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) dialog);
		}
	}
}
