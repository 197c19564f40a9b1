package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener {

	private List<String> selectedPicture = new ArrayList<String>();
	private String mRecordPath;

	private DisplayImageOptions options;
	// 课的有关信息
	private Course courseInfo;

	private ImageView record_img_play;
	private TextView record_text_popup;
	private MediaPlayer mPlayer = null;
	private String recordFilePath = null;

	private boolean isPlay = false;
	private boolean isPlay2 = false;

	private boolean playBackVoice = false;
	private boolean playBackVoice2 = false;
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();

	class MainPointAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MainPointAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row 0 is the video entry and row 1 the voice entry; pictures follow from row 2. For
			// example, 3 selected pictures give 5 rows. With no pictures both branches give 2.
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
			// The row position alone decides the type: 0 is video, 1 is voice, and anything else
			// is a picture.
			switch (position) {
			case 0:
				return 1;
			case 1:
				return 2;
			default:
				return 3;
			}
		}

		@Override
		public int getViewTypeCount() {
			// A third view type is reported only when at least one picture row can exist.
			if (selectedPicture.size() > 0) {
				return 3;
			}
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;

			int type = getItemViewType(position);

			// Each type stores its own holder in the view's tag, so a recycled view is cast back
			// to the holder of the same type.
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder1 = new ViewHolder1();
					
					holder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					holder1.delete_video = (ImageView) convertView.findViewById(R.id.delete_video);
					
					holder1.homework_videoRl = (RelativeLayout) convertView.findViewById(R.id.homework_videoRl);

					// Live courses never show the video block.
					if (courseInfo.isLive()) {
						holder1.homework_videoRl.setVisibility(View.GONE);
					}

					convertView.setTag(holder1);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder2 = new ViewHolder2();
					
					holder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					holder2.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
					convertView.setTag(holder2);
					break;
				case 3:// cruces
					holder3 = new ViewHolder3();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder3);
					break;
				}
			} else {
				switch (type) {
				case 1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case 2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case 3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case 1:
				List<String> videos = new ArrayList<String>();
				if (teaHomework != null) {
					videos=teaHomework.getVideos();
				}
				int size = 0;
				if (videos != null) {
					size = videos.size();
				}
				// The "no video" state shows only when there is neither a local recording path nor
				// any video in the homework.
				if (TextUtils.isEmpty(mRecordPath) && size <= 0) {
					// 隐藏
					holder1.homework_videoBg2.setImageResource(R.drawable.no_video);
					holder1.delete_video.setVisibility(View.GONE);
					holder1.homework_videoStateTv.setText("没有录制视频");
				} else {
					// 显示
					holder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
					holder1.homework_videoStateTv.setText("点击观看视频");
					holder1.delete_video.setVisibility(View.VISIBLE);

					// A preview frame is drawn only for a local recording; homework videos keep
					// the image already in the view.
					if (!TextUtils.isEmpty(mRecordPath)) {

						Drawable des = Utils.getPreViewBitmapDrawble(mRecordPath);
						holder1.homework_videoBg.setImageDrawable(des);

					}

					holder1.delete_video.setOnClickListener(new View.OnClickListener() {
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
				// The field is overwritten on every bind of the voice row, so it always holds the
				// voice path last bound here.
				if (teaHomework != null)
					recordFilePath = teaHomework.getVoiceURL();

				if (!TextUtils.isEmpty(recordFilePath)) {

					// isPlay set to true marks that a recording exists and a tap may start
					// playback.
					isPlay = true;
					
					holder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);

					holder2.delete_sound.setVisibility(View.VISIBLE);
					holder2.homework_voiceStateTv.setText("点击播放录音");
					holder2.delete_sound.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View arg0) {
							VdsAgent.onClick(this, arg0);

							AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
							delBulider.setTitle("录音提示");
							delBulider.setMessage("确定要删除录音？");
							delBulider.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int whichButton) {
											VdsAgent.onClick(this, dialog, whichButton);
											// Playback is stopped before the file is removed or
											// cleared.
											if (mPlayer != null) {
												stopPlayRecord();
											}
											if (StringUtils.isNotBlank(recordFilePath)) {
												// Only paths that do not start with "http" are
												// deleted from disk; remote recordings are only
												// cleared from the homework.
												if (!"http".equals(recordFilePath.substring(0, 4))) {
													File file = new File(recordFilePath);
													if (file.exists()) {
														file.delete();
													}
												}
												// Both voice fields are cleared so the next bind of
												// this row shows the no-recording state.
												recordFilePath = "";
												teaHomework.setVoiceURL(recordFilePath);
												teaHomework.setVoice(recordFilePath);
												handler.sendEmptyMessage(6);
												// The dialog is dismissed only when a path was
												// present.
												dialog.dismiss();
											}
										}

									});
							delBulider.setNegativeButton("取消", null);
							// delBulider is always a Builder here, so the VdsAgent branch is the
							// one that runs.
							if (!(delBulider instanceof AlertDialog.Builder)) {
								delBulider.show();
							} else {
								VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) delBulider);
							}
						}
					});

				} else {
					isPlay = false;
					
					holder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
					
					holder2.delete_sound.setVisibility(View.GONE);
					holder2.homework_voiceStateTv.setText("没有录音");
				}
				break;
			case 3:
				if (!selectedPicture.get(position - 2).substring(0, 4).equals("http")) {
					imageLoader.displayImage("file://" + selectedPicture.get(position - 2), holder3.new_write_cruces_item_img,
							options);
				} else {
					imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position - 2)), holder3.new_write_cruces_item_img,
							options);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder1 {
			ImageView homework_videoBg, homework_videoBg2;
			TextView homework_videoStateTv;
			RelativeLayout homework_videoRl;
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

	}


	/**
	 * On completion the row goes back to its "play" state and isPlay2 is set so the recording can
	 * be played again.
	 */
	class  MyPageMediaPlayerListener2 implements MediaPlayer.OnCompletionListener{

		private MainPointAdapter2.ViewHolder22 mViewholder22;
		public MyPageMediaPlayerListener2(MainPointAdapter2.ViewHolder22 viewholder22){
			mViewholder22=viewholder22;
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewholder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder22.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay2=true;
		}

	}

    /**
     * Same as above for the first voice row, resetting isPlay.
     */
    class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		private MainPointAdapter.ViewHolder2 mViewholder2;
    	public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 viewholder2){
    		mViewholder2=viewholder2;
    	}
		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder2.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay = true;
		}

	}

	/**
	 * 家长作业反馈列表播放监听事件
	 */
	class ParentBackPlayerListener2 implements MediaPlayer.OnCompletionListener {
		private ParentBackPicAdapter2.ViewHolder55 mViewHolder55;

		public ParentBackPlayerListener2(ParentBackPicAdapter2.ViewHolder55 viewHolder55) {
			mViewHolder55 = viewHolder55;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewHolder55.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			playBackVoice2 = true;
		}

	}

	/**
	 * 家长作业反馈列表播放监听事件
	 */
	class ParentBackPlayerListener implements MediaPlayer.OnCompletionListener {
		private ParentBackPicAdapter.ViewHolder5 mViewHolder5;

		public ParentBackPlayerListener(ParentBackPicAdapter.ViewHolder5 viewHolder5) {
			mViewHolder5 = viewHolder5;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewHolder5.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			playBackVoice = true;
		}

	}

	/**
	 * Updates the recording popup rather than a list row.
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay = true;
		}

	}

	class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay2 = true;
		}

	}

	/**
	 * 请求服务器推送作业，完成后关闭对话框
	 */
	class SuccessTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String... params) {
			try {
				// At least three params are needed; they become the path segments in the given
				// order.
				String path="https://api.example/push/homework/" +
						params[0]+"/"+params[1]+"/"+  params[2];
				URL url = new URL(path);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				// Reading the response code makes the request actually go out; the code itself is
				// ignored.
				conn.getResponseCode();
			} catch (Exception e) {
				 // Failures are only printed; onPostExecute still runs, so the dialog closes
				 // either way.
				 e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			disDialog();
		}

	}

}
