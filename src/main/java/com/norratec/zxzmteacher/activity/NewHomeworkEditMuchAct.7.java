package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.iceteck.silicompressorr.SiliCompressor;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {
	

	private String userUuid = "";
	// 录音输入框弹出层：语音进度、开始播放、停止录音按钮
	private LinearLayout recording_re_linear;
	private RelativeLayout voice_play_relative;


	private PopupWindow recordPop = null;
	private PopupWindow picPop = null;
	private ProgressDialog mProgressDialog;

	// 备份
	private SharedPreferences backSP;
	private boolean sdCardExit = false;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	// 录音后文件路径
	private String recordFilePath = null;
	private String recordFileName = null;
	// 录音类型
	private String RECORD_TYPE = ".m4a";

	// 当前录音时间
	private int currentSec = 0;
	private int currentMin = 0;

	private NetAsynTask asynTask;
	// 开始录音后计时的Handler
	private Handler recordHandler = new Handler();


	// 选中的图片路径
	private List<String> selectedPicture = new ArrayList<String>();

	// 录音播放按钮
	private ImageView record_img_play;
	private TextView record_time_text_popup;
	// 录音状态提示
	private TextView record_text_popup;

	private int voiceAmount;
	private int voiceCount;

	private PopupWindow mVideoPop=null;
	private String mRecordPath;

	private LinearLayout ll_video_popup;
	private RelativeLayout record_relative_img_popup, record_ll_popup;
	// 录音开始按钮
	private ImageView record_img_start;
	// 录音停止按钮
	private ImageView record_img_stop;
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private LinearLayout record_img_start_gzbj;
	private View record_popup_select_view;
	private MyGridView main_point_gv_pic;
	private LinearLayout picPopLL;
	private View pointView;

	/**
	 * This completion listener resets the voice icon and text of one list item after its playback
	 * ends.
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
		String voiceUrl = homework.getAttachment().getVoiceURL();
		// Paths starting with "http" are already remote and are not uploaded again. Any earlier
		// server key is deleted before the new local file is uploaded.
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
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("file_key", homework.getAttachment().getVoice());
		// asynTask is a shared field. This delete task is started before downVoice replaces the
		// field with the token task.
		initDelVoiceTask();
		asynTask.execute(map);
	}

	private void downVoice(final String path) {
		File f = new File(path);
		final Map<String, Object> voMap = new HashMap<String, Object>();
		try {
			// 获取文件大小
			int sizeLimit = Utils.getFileSize(NewHomeworkEditMuchAct.this, f);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			// The size limit is the file size from Utils, sent as a string.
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
						// A blank response means the token request got no answer, and nothing is
						// uploaded.
						if (StringUtils.isBlank(result)) {
							showToast(
									NewHomeworkEditMuchAct.this,
									getResources().getString(
											R.string.uploadRecord_serverError));
						} else {
							JSONObject dataJson = new JSONObject(result);
							int code = dataJson.getInt("code");
							if (code == 1) {
								String token = dataJson.getString("token");
								UploadManager uploadManager = new UploadManager();
								// A null key lets the token and server decide the stored name. The
								// key returned in the response becomes the voice attachment.
								uploadManager.put(path, null, token,
										new UpCompletionHandler() {

											@Override
											public void complete(String key,
																 ResponseInfo info, JSONObject response) {
												try {
													if (info.isOK()) {
														homework.getAttachment()
																.setVoice(response.getString("key"));
														voiceCount ++;
														// The homework is sent only when the count of
														// finished uploads equals voiceAmount. With
														// voiceAmount 2, the first success leaves the count
														// at 1 and the second triggers sendHomework. A
														// voiceAmount of 0 never triggers it here.
														if(voiceAmount != 0 && voiceAmount == voiceCount){
															sendHomework();
														}
													} else {
														showToast(
																NewHomeworkEditMuchAct.this,
																getResources()
																		.getString(
																				R.string.uploadRecord_error));
														dismissDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							} else {

								// The server code is shown in brackets after the message, for
								// example "(3)".
								showToast(
										NewHomeworkEditMuchAct.this,
										getResources().getString(
												R.string.uploadRecord_error1)
												+ "(" + code + ")");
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
							// Only code 1 notifies delHandler. Other codes are ignored without a
							// message.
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

		stopRecord();

		if (mPlayer != null) {
			stopPlayRecord();
		}
		// Only local recordings are deleted from disk. A remote "http" path is left alone.
		if (StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0,4))) {
			// 删除文件
			File file = new File(recordFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		// Clearing the path also clears the attachment's voice URL, so uploadVoice skips it as
		// blank.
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
		// The backed-up voice is cleared so a restore does not bring back the discarded recording.
		SharedPreferences.Editor edit = backSP.edit();
		edit.putString("backVoice", "");
		edit.commit();
	}

	// 开始录音
	private void startRecording() {
		if (!sdCardExit) {
			showToast(this, getResources().getString(R.string.please_SD));
		} else {
			currentSec = 0;
			currentMin = 0;
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.VISIBLE);
			record_img_play.setVisibility(View.GONE);
			recording_re_linear.setVisibility(View.VISIBLE);
			// Each recording gets a new file named record_<millis>.m4a, so earlier files are not
			// overwritten.
			recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
			// The timer runnable is posted 500 ms ahead, and the recorder starts right after
			// posting.
			recordHandler.postDelayed(recordRunnable, 500);
			startRecord();
		}
	}

	private void startRecord() {
		try {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then format, then encoder settings, then
			// output file, then prepare and start. At 48 kbps mono AAC, one minute is about 48000
			// × 60 / 8 = 360000 bytes.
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
		}
	}

	private void stopRecord() {
		try {
			// Nulling after release makes repeated calls do nothing. Exceptions from stop are
			// printed and swallowed.
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 播放生成的录音文件
	private void startPlayRecord() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			// recordFilePath是声音的保存路径
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				// On completion, the play button and status text are restored and isPlay is set
				// back to true.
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
	 * This expects mPlayer to be non-null. It stops and releases only while playback is running.
	 */
	private void stopPlayRecord() {
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开启显示图片PopupWindow
	private void displayPicPOP(){
		// This assumes some view currently holds focus, because getCurrentFocus is used directly.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		VdsAgent.showAtLocation(picPop, pointView, Gravity.BOTTOM, 0, 0);
	}

	private void clearPicPop(){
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


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// Request codes: 101 is a multi-picture pick, 1122 a voice file, 20 a single picture
			// and 30 a video.
			if (101 == requestCode) {
				selectedPicture = (List<String>) data
						.getSerializableExtra("intent_selected_picture");
				main_point_gv_pic.setVisibility(View.VISIBLE);
				homework.getAttachment().setPictureURLs(selectedPicture);
				SharedPreferences.Editor edit = backSP.edit();
				if(selectedPicture != null && selectedPicture.size() > 0){
					// The TreeSet sorts and de-duplicates, so the backup may differ in order and
					// count from the list. An empty pick writes nothing, which leaves the previous
					// backup in place.
					Set<String> pictureSet = new TreeSet<String>();
					for (int i = 0; i < selectedPicture.size(); i++) {
						pictureSet.add((String) selectedPicture.get(i));
					}
					edit.putStringSet("backPics", pictureSet);
					edit.commit();
				}
				handler.sendEmptyMessage(4);
			} else if (1122 == requestCode) {
				String url = data.getDataString();
				SharedPreferences.Editor voiceEditor = backSP.edit();
				if(StringUtils.isNotBlank(url)){
					recordFilePath = url;
					homework.getAttachment().setVoiceURL(recordFilePath);
					// Dropping the old server key means uploadVoice treats the picked file as new
					// and sends no delete.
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
			}else if(20 == requestCode){//选择单个图片
				String imgPath = data.getStringExtra("imagePath");
				// A single picked image is appended to the current selection rather than replacing
				// it.
				selectedPicture.add(imgPath);
				homework.getAttachment().setPictureURLs(selectedPicture);
				handler.sendEmptyMessage(4);
			}else if(30 == requestCode){//选择视频结果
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
							// The duration is in milliseconds and integer division floors it, so
							// 185000 ms gives 185 and is refused, while 180999 ms gives 180 and
							// passes. A duration of 0 from a failed metadata read also passes.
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
										String videoPath = null;
										try {
											// A URISyntaxException leaves videoPath null, which
											// leads to the failure toast.
											videoPath = SiliCompressor.with(NewHomeworkEditMuchAct.this).compressVideo(finalVideoPath, YzConstant.USER_SILICOMPRESSOR);
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}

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
					// The cursor is closed here on every path, including the early return for long
					// videos.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}
	//获取本地视频时长
	private static int getLocalVideoDuration(String filePath) {
		// Returns 0 when the file or its duration metadata cannot be read.
		int duration = 0;
		try {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(filePath);
			duration = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
	public void showProgressVideo(String title, String message, int theme) {
		// The dialog is built once, so the theme only matters on the first call. A theme of 0 or
		// less uses the default.
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be cancelled by the user, so only hideProgressVideo closes it.
			mProgressDialog.setCancelable(false);
		}
		// A blank title keeps whatever title was set before.
		if (!StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}

		mProgressDialog.setMessage(message);
		VdsAgent.showDialog(mProgressDialog);
	}
	public void hideProgressVideo() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
