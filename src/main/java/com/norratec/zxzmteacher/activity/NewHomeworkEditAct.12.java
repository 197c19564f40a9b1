package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

	/** 视频路径 **/
	private String mRecordPath;

	private MediaPlayer mPlayer = null;// 播放器

	private DisplayImageOptions options;
	// 音频存储文件路径
	private String recordFilePath = null;

	private boolean isPlay = false;// 是否在播放状态
	private boolean isPlay2 = false;// 是否在播放错题录音状态
	private List<String> selectedPicture = new ArrayList<String>();// 图片
	private boolean playBackVoice = false;// 是否在播放父母反馈的录音
	private boolean playBackVoice2 = false;// 是否在播放父母反馈的录音

	private TextView record_text_popup;// 弹框文字提示
	private ImageView record_img_play;

	// 作业附件
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();

	/**
	 * viewType 内容适配器
	 */
	class MainPointAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MainPointAdapter(Context context1) {
			this.context = context1;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Rows 0 and 1 are always the video and voice rows, and pictures follow from row 2, so
			// 3 pictures give 5 rows and an empty list gives only the 2 fixed rows.
			return selectedPicture.size() == 0 ? 2 : selectedPicture.size() + 2;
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
		public int getItemViewType(int position) {

			// Only the position decides the type, so a recycled view always comes back with the
			// holder class that was tagged for that position's type.
			switch (position) {

			case 0:
				return VIEW_TYPE_PIC1;
			case 1:
				return VIEW_TYPE_PIC2;

			default:
				return VIEW_TYPE_TEXT;
			}
		}

		@Override
		public int getViewTypeCount() {
			return selectedPicture.size() > 0 ? 3 : 2;
		}

		private static final int VIEW_TYPE_PIC1 = 1; // 录像view
		private static final int VIEW_TYPE_PIC2 = 2; // 录音view
		private static final int VIEW_TYPE_TEXT = 3; // 图片

		class ViewHolder1 {
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
			ImageView delete_video;
		}

		class ViewHolder2 {
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
			ImageView delete_sound;
		}

		class ViewHolder3 {
			ImageView new_write_cruces_item_img;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder1 mViewholder1 = null;
			ViewHolder2 mViewholder2 = null;
			ViewHolder3 mViewholder3 = null;
			int type = getItemViewType(position);

			// A new view is inflated and its holder is tagged only when there is nothing to reuse;
			// otherwise the holder is read back from the tag by the same type.
			if (null == convertView) {

				switch (type) {
				case VIEW_TYPE_PIC1:// /录像

					convertView = inflater.inflate(R.layout.homework_item1,
							parent, false);

					mViewholder1 = new ViewHolder1();

					mViewholder1.homework_videoBg = (ImageView) convertView
							.findViewById(R.id.homework_videoBg);
					mViewholder1.homework_videoBg2 = (ImageView) convertView
							.findViewById(R.id.homework_videoBg2);
					mViewholder1.homework_videoStateTv = (TextView) convertView
							.findViewById(R.id.homework_videoStateTv);
					mViewholder1.delete_video = (ImageView) convertView
							.findViewById(R.id.delete_video);

					convertView.setTag(mViewholder1);
					break;

				case VIEW_TYPE_PIC2:// /录音
					convertView = inflater.inflate(R.layout.homework_item2,
							parent, false);
					mViewholder2 = new ViewHolder2();

					mViewholder2.homework_voiceStateIv = (ImageView) convertView
							.findViewById(R.id.homework_voiceStateIv);
					mViewholder2.homework_voiceStateTv = (TextView) convertView
							.findViewById(R.id.homework_voiceStateTv);
					mViewholder2.delete_sound = (ImageView) convertView
							.findViewById(R.id.delete_sound);

					convertView.setTag(mViewholder2);

					break;

				case VIEW_TYPE_TEXT:// /图片
					mViewholder3 = new ViewHolder3();
					convertView = inflater.inflate(
							R.layout.new_write_cruces_item, parent, false);
					mViewholder3.new_write_cruces_item_img = (ImageView) convertView
							.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(mViewholder3);
					break;
				}
			} else {

				switch (type) {
				case VIEW_TYPE_PIC1:
					mViewholder1 = (ViewHolder1) convertView.getTag();
					break;

				case VIEW_TYPE_PIC2:
					mViewholder2 = (ViewHolder2) convertView.getTag();
					break;

				case VIEW_TYPE_TEXT:
					mViewholder3 = (ViewHolder3) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case VIEW_TYPE_PIC1:
				// 获取视频数量
				List<String> videos = new ArrayList<String>();
				// The video row counts as empty only when there is neither a local recording path
				// nor any uploaded video.
				if (teaHomework != null) {
					videos = teaHomework.getVideos();
				}
				int size = 0;
				if(videos != null){
					size = videos.size();
				}
				if (TextUtils.isEmpty(mRecordPath) && (size <= 0)) {
					mViewholder1.homework_videoBg2
							.setImageResource(R.drawable.no_video);
					mViewholder1.delete_video.setVisibility(View.GONE);
					mViewholder1.homework_videoStateTv.setText("没有录制视频");
					// Leaving here skips the delete listener, so an empty row has a hidden delete
					// button with no click action.
					break;
				} else {
					mViewholder1.homework_videoBg2
							.setImageResource(R.drawable.video_img2);
					mViewholder1.homework_videoStateTv.setText("点击观看视频");
					mViewholder1.delete_video.setVisibility(View.VISIBLE);
					// A preview frame is only taken from a local recording; uploaded videos keep
					// the layout's background.
					if(!TextUtils.isEmpty(mRecordPath)){
						mViewholder1.homework_videoBg.setImageDrawable(Utils
								.getPreViewBitmapDrawble(mRecordPath));
					}

					mViewholder1.delete_video
							.setOnClickListener(new View.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									deleteRecord();
								}

							});
				}
				break;

			case VIEW_TYPE_PIC2:

				// 获取录音的路径，如果为空说明 没有录音
				if (teaHomework != null) {
					// The path is re-read from the attachment on every bind, so it always reflects
					// the latest voice URL, including a cleared one.
					recordFilePath = teaHomework.getVoiceURL();
				}
				if (!TextUtils.isEmpty(recordFilePath)) {
					// When this is true, a recording exists and the row is ready to play.
					// Completion listeners set it back to true after playback.
					isPlay = true;
					mViewholder2.homework_voiceStateIv
							.setImageResource(R.drawable.voice_img2);
					mViewholder2.delete_sound.setVisibility(View.VISIBLE);
					mViewholder2.homework_voiceStateTv.setText("点击播放录音");
					mViewholder2.delete_sound
							.setOnClickListener(new View.OnClickListener() {

								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);

									AlertDialog.Builder delBulider = new AlertDialog.Builder(
											NewHomeworkEditAct.this);
									delBulider.setTitle("录音提示");
									delBulider.setMessage("确定要删除录音？");
									delBulider.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												@Instrumented
												public void onClick(
														DialogInterface dialog,
														int which) {
													VdsAgent.onClick(this, dialog, which);
													// Playback is stopped before the file is removed or
													// the path is cleared.
													if (mPlayer != null) {// 停止播放录音
														stopPlayRecord();
													}
													if (StringUtils
															.isNotBlank(recordFilePath)) {
														// Only local files are deleted from disk; a path
														// starting with "http" is only dropped from the
														// attachment.
														if (!"http"
																.equals(recordFilePath
																		.substring(
																				0,
																				4))) {
															File file = new File(
																	recordFilePath);
															if (file.exists()) {
																file.delete();
															}
														}

														// Both the voice URL and the voice field are cleared
														// so the attachment no longer refers to the
														// recording. Message 6 then asks the handler to
														// refresh.
														recordFilePath = "";
														teaHomework
																.setVoiceURL(recordFilePath);
														teaHomework
																.setVoice(recordFilePath);
														handler.sendEmptyMessage(6);
														dialog.dismiss();
													}

												}
											});
									delBulider.setNegativeButton("取消", null);
									VdsAgent.showAlertDialogBuilder(delBulider);
								}

							});
				} else {
					isPlay = false;
					mViewholder2.homework_voiceStateIv
							.setImageResource(R.drawable.no_record);
					mViewholder2.delete_sound.setVisibility(View.GONE);
					mViewholder2.homework_voiceStateTv.setText("没有录音");
				}

				break;

			case VIEW_TYPE_TEXT:// 图片
				// Picture index is the row position minus the two fixed rows.
				if (!selectedPicture.get(position - 2).substring(0, 4)
						.equals("http")) {
					imageLoader.displayImage(
							"file://" + selectedPicture.get(position - 2),
							mViewholder3.new_write_cruces_item_img, options);
				} else {
					imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position - 2)),
							mViewholder3.new_write_cruces_item_img, options);
				}
				break;

			default:
				break;

			}
			return convertView;
		}
	}

	/**
	 * 播放错题录音监听器
	 */
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		private MainPointAdapter.ViewHolder2 mViewholder2;

		/*
		 * 构造函数封装Viewholder2变量
		 */
		public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 mViewholder) {

			this.mViewholder2 = mViewholder;

		}

		@Override
		public void onCompletion(MediaPlayer mp) {

			// Restores the row's play icon and text before the player is released, and marks the
			// recording ready to play again.
			mViewholder2.homework_voiceStateIv
					.setImageResource(R.drawable.voice_img2);
			mViewholder2.homework_voiceStateTv.setText("点击播放录音");
			// 停止播放
			stopPlayRecord();
			isPlay = true;

		}

	}

	/**
	 * 播放错题录音监听器
	 */
	class MyPageMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {

		private MainPointAdapter2.ViewHolder22 mViewholder22;

		/*
		 * 构造函数封装Viewholder22变量
		 */
		public MyPageMediaPlayerListener2(
				MainPointAdapter2.ViewHolder22 mViewholder22) {

			this.mViewholder22 = mViewholder22;

		}

		@Override
		public void onCompletion(MediaPlayer mp) {

			mViewholder22.homework_voiceStateIv
					.setImageResource(R.drawable.voice_img2);
			mViewholder22.homework_voiceStateTv.setText("点击播放录音");
			// 停止播放
			stopPlayRecord();
			isPlay2 = true;

		}

	}

	/**
	 * 播放完成监听器
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Resets the popup to its finished state, releases the player, and leaves the
			// recording ready to replay.
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			// 播放完成弹框文字提示
			record_text_popup.setText("播放完成");
			// 停止播放
			stopPlayRecord();
			isPlay = true;

		}

	}

	/**
	 * 播放错题录音监听器
	 */
	class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			// 停止播放
			stopPlayRecord();
			isPlay2 = true;

		}

	}

	/**
	 * 播放父母反馈录音监听器
	 */
	class ParentBackPlayerListener implements MediaPlayer.OnCompletionListener {

		private ParentBackPicAdapter.ViewHolder5 mViewHolder5;

		/*
		 * 构造函数封装ViewHolder5变量
		 */
		public ParentBackPlayerListener(
				ParentBackPicAdapter.ViewHolder5 viewHolder5) {
			this.mViewHolder5 = viewHolder5;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {

			// The parent feedback row returns to its play prompt, and its flag is set so the next
			// tap plays it again.
			mViewHolder5.homework_voiceStateIv
					.setImageResource(R.drawable.voice_img2);
			mViewHolder5.homework_voiceStateTv.setText("点击播放录音");
			// 停止播放
			stopPlayRecord();
			playBackVoice = true;
		}
	}

	/**
	 * 播放父母反馈录音监听器
	 */
	class ParentBackPlayerListener2 implements MediaPlayer.OnCompletionListener {

		private ParentBackPicAdapter2.ViewHolder55 mViewHolder55;

		/*
		 * 构造函数封装ViewHolder55变量
		 */
		public ParentBackPlayerListener2(
				ParentBackPicAdapter2.ViewHolder55 viewHolder55) {
			this.mViewHolder55 = viewHolder55;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder55.homework_voiceStateIv
					.setImageResource(R.drawable.voice_img2);
			mViewHolder55.homework_voiceStateTv.setText("点击播放录音");
			// 停止播放
			stopPlayRecord();
			playBackVoice2 = true;
		}
	}

	/**
	 * SuccessTask 异步操作回调
	 */

	class SuccessTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {

				// Expects three parameters used as path segments. If one is missing, the exception
				// is caught below and nothing is sent.
				String path = "https://www.homework-push.example/push/homework/"
						+ params[0] + "/" + params[1] + "/" + params[2];
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				// Reading the response code is what sends the POST; the code itself is ignored.
				conn.getResponseCode();

			} catch (Exception e) {
				// Failures are only printed, so the caller is never told whether the push
				// succeeded.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs whether or not the request succeeded, so the progress dialog is always
			// dismissed.
			disDialog();

		}

	}

}
