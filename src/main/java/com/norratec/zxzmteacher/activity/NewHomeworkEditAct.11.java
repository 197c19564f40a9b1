package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

	private RelativeLayout mBottomLayout;
	private Button mShoot_button;
	private TextView mTv_timer;
	private ProgressBar mProgressBar;
	private ImageView mIv_close;
	private int mBackgroundColorNormal;
	/** 是否正在录制 */
	private volatile boolean mPressedStatus = false;
	/**
	 * As with mPressedStatus, volatile makes writes visible to other threads without locking; this
	 * flag belongs to the second slot.
	 */
	private volatile boolean mPressedStatus2 = false;
	private String mRecordPath;
	
	private Timer mTimer;

	/**
	 * ident_video chooses which slot is reset: 1 for the unsuffixed fields, 2 for the fields
	 * ending in 2. Any other value leaves everything untouched.
	 */
	private void stopRecordVideo() {
		if(ident_video ==1){
			mHasStop = true;
			mPressedStatus = false;
			mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
			// Queued messages with what 1 are dropped so none is delivered after the stop.
			mHandler.removeMessages(1);
			checkStatus();
			mIv_close.setImageResource(R.drawable.close_gray);
			mShoot_button.setBackgroundResource(R.drawable.take_picture);
			isRecording = false;// 停止录制视频
			recordFinish = true;
			// mTimer is null until a timer has been created. A cancelled Timer cannot schedule
			// again, so a new one is needed for the next recording.
			if (mTimer != null) {
				mTimer.cancel();
			}

			mTv_timer.setText("00:00");
			mProgressBar.setProgress(0);
		}else if(ident_video ==2){
			mHasStop2 = true;
			mPressedStatus2 = false;
			mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
			mHandler.removeMessages(1);
			checkStatus();
			mIv_close.setImageResource(R.drawable.close_gray);
			mShoot_button.setBackgroundResource(R.drawable.take_picture);
			isRecording2 = false;// 停止录制视频
			recordFinish2 = true;
			if (mTimer != null) {
				mTimer.cancel();
			}

			mTv_timer.setText("00:00");
			mProgressBar.setProgress(0);

		}
		
	}

	// 最长录制时长（毫秒）
	public int RECORD_TIME_MAX = 1 * 60 * 1000;
	private boolean mHasStop = false;
	private boolean mHasStop2 = false;

	/** 启动录制 */
	public void startRecordPrepare(int type,int videoLength) {
		// videoLength replaces the default of 1 * 60 * 1000 = 60000 ms for this and every later
		// recording, so it is taken in milliseconds.
		RECORD_TIME_MAX = videoLength;
		// A message 1 still queued from an earlier run is removed before the new recording starts.
		if (mHandler.hasMessages(1)) {
			mHandler.removeMessages(1);
		}
		startRecord(type, videoLength);
	}


	private MediaPlayer mPlayer = null;
	private String recordFilePath = null;
	private String recordFilePath2 = null;
	private String mTeacherRecordPath;
	private String mTeacherRecordPath2;
	private String mRecordPath2;
	private boolean isPlay2 = false;
	private List<String> selectedPicture2 = new ArrayList<>();
	private DisplayImageOptions options;
	private String backVoice = "";
	private String backVoice2 = "";

	/**
	 * Adapter for the second slot: a video tile with delete, a voice tile with a confirmed delete,
	 * then the pictures in selectedPicture2.
	 */
	class MainPointAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MainPointAdapter2(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Two fixed rows come before the pictures, so an empty list still yields 2 rows and
			// three pictures yield 5.
			int count = selectedPicture2.size() + 2;
			if (selectedPicture2.size() == 0) {
				count = 2;
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			if (position == 0) {
				ret = 1;
			} else if (position == 1) {
				ret = 2;
			} else {
				ret = 3;
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			return selectedPicture2.size() > 0 ? 3 : 2;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder11 holder11 = null;
			ViewHolder22 holder22 = null;
			ViewHolder33 holder33 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder11 = new ViewHolder11();
					holder11.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder11.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder11.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					holder11.delete_video = (ImageView)convertView.findViewById(R.id.delete_video);
					convertView.setTag(holder11);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder22 = new ViewHolder22();
					holder22.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder22.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					holder22.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
					convertView.setTag(holder22);
					break;
				case 3:
					holder33 = new ViewHolder33();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder33.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder33);
					break;

				}
			} else {
				// The cast relies on a recycled view carrying the holder made for the same row
				// type.
				switch (type) {
				case 1:
					holder11 = (ViewHolder11) convertView.getTag();
					break;
				case 2:
					holder22 = (ViewHolder22) convertView.getTag();
					break;
				case 3:
					holder33 = (ViewHolder33) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case 1:
				List<String> videos = new ArrayList<String>();
				int size = 0;
				// Videos are read only when both attachments exist; otherwise the list stays empty
				// and size stays 0.
				if (teaHomework2 != null && teaHomework != null) {
					videos = teaHomework2.getVideos();
				}
				if (videos != null) {
					size = videos.size();
				}
				// With no local recording and no uploaded video, the row shows the empty state and
				// returns before the delete listener is bound.
				if (TextUtils.isEmpty(mRecordPath2) && size <= 0) {
					holder11.delete_video.setVisibility(View.GONE);
					holder11.homework_videoBg2.setImageResource(R.drawable.no_video);
					holder11.homework_videoStateTv.setText("没有录制视频");
					return convertView;

				}
				holder11.homework_videoBg2.setImageResource(R.drawable.video_img2);
				holder11.homework_videoStateTv.setText("点击观看视频");
				holder11.delete_video.setVisibility(View.VISIBLE);
				// Only a local recording produces a preview frame here.
				if (!TextUtils.isEmpty(mRecordPath2)) {
					holder11.homework_videoBg
							.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath2));
				}
				holder11.delete_video.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						deleteRecord2();
						
					}
					
				});
				
				break;
			case 2:

				if (teaHomework != null && teaHomework2 != null) {
					// recordFilePath2 is reloaded from teaHomework2 on every bind of row 1,
					// replacing any value set elsewhere with the attachment's voice URL.
					recordFilePath2 = teaHomework2.getVoiceURL();
				}
				if (TextUtils.isEmpty(recordFilePath2)) {
					// isPlay2 is set as a side effect of drawing row 1 and reflects whatever that
					// row showed last.
					isPlay2 = false;
					holder22.delete_sound.setVisibility(View.GONE);
					holder22.homework_voiceStateIv.setImageResource(R.drawable.no_record);
					holder22.homework_voiceStateTv.setText("没有录音");
					return convertView;
				}
				isPlay2 = true;
				holder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
				holder22.delete_sound.setVisibility(View.VISIBLE);
				holder22.homework_voiceStateTv.setText("点击播放录音");

				holder22.delete_sound.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHomeworkEditAct.this);
						delBulider.setTitle("录音提示");
						delBulider.setMessage("确定要删除录音？");
						delBulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								// Playback is stopped first so the player is not left reading a
								// recording that is about to be deleted.
								if (mPlayer != null) {
									stopPlayRecord();
								}
								if (StringUtils.isNotBlank(recordFilePath2)) {
									// 只删除本地录音文件，网络地址不处理
									if(!"http".equals(recordFilePath2.substring(0, 4))){
										File f = new File(recordFilePath2);
										if (f.exists()) {
											f.delete();
										}
									}

									// Both the voice URL and the voice field become "", so the
									// next bind of row 1 shows the "no recording" state. Message 9
									// asks the activity handler to redraw.
									recordFilePath2 = "";
									teaHomework2.setVoiceURL(recordFilePath2);
									teaHomework2.setVoice(recordFilePath2);
									handler.sendEmptyMessage(9);
									// The dialog is closed only when there was a path to clear;
									// with a blank path the confirm button leaves it open.
									dialog.dismiss();
								}
							}
						});
						delBulider.setNegativeButton("取消", null);
						VdsAgent.showAlertDialogBuilder(delBulider);
					}

				});

				break;
			case 3:
				if (!selectedPicture2.get(position - 2).substring(0, 4).equals("http")) {
					imageLoader.displayImage("file://" + selectedPicture2.get(position - 2),
							holder33.new_write_cruces_item_img, options);
				} else {
					imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture2.get(position - 2)),
							holder33.new_write_cruces_item_img, options);
				}

				break;
			}
			return convertView;
		}

		class ViewHolder33 {
			ImageView new_write_cruces_item_img;
		}

		class ViewHolder22 {
			ImageView delete_sound;
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
		}

		class ViewHolder11 {
			ImageView delete_video;
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
		}

	}

	/**
	 * Read-only counterpart for the second slot. Tile state comes from mTeacherRecordPath2 and
	 * backVoice2, picture rows show backPicList from index 2 on, and no delete listener is bound.
	 */
	class ParentBackPicAdapter2 extends BaseAdapter {

		private Context context;

		private List<String> backPicList;

		private LayoutInflater inflater;

		public ParentBackPicAdapter2(Context context, List<String> backPicList) {
			this.context = context;
			this.backPicList = backPicList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			if (position == 0) {
				ret = 1;
			} else if (position == 1) {
				ret = 2;
			} else {
				ret = 3;
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return backPicList.size() + 2;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder44 holder44 = null;
			ViewHolder55 holder55 = null;
			ViewHolder66 holder66 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder44 = new ViewHolder44();
					holder44.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder44.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder44.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					convertView.setTag(holder44);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder55 = new ViewHolder55();
					holder55.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder55.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					convertView.setTag(holder55);
					break;
				case 3:
					holder66 = new ViewHolder66();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder66.new_write_cruces_item_img = (ImageView) convertView
							.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder66);
					break;

				}
			} else {
				switch (type) {
				case 1:
					holder44 = (ViewHolder44) convertView.getTag();
					break;
				case 2:
					holder55 = (ViewHolder55) convertView.getTag();
					break;
				case 3:
					holder66 = (ViewHolder66) convertView.getTag();

					break;
				}
			}
			switch (type) {
			case 1:
				if (StringUtils.isNotBlank(mTeacherRecordPath2)) {
					holder44.homework_videoStateTv.setText("点击观看视频");
					holder44.homework_videoBg2.setImageResource(R.drawable.video_img2);
				} else {
					holder44.homework_videoStateTv.setText("没有视频");
					holder44.homework_videoBg2.setImageResource(R.drawable.no_video);
				}
				break;
			case 2:
				if (StringUtils.isNotBlank(backVoice2)) {
					holder55.homework_voiceStateTv.setText("点击播放录音");
					holder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
				} else {
					holder55.homework_voiceStateTv.setText("没有录音");
					holder55.homework_voiceStateIv.setImageResource(R.drawable.no_record);
				}
				break;
			case 3:
				// A blank entry is skipped, so the loader is never called with an empty address.
				if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
					imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)),
							holder66.new_write_cruces_item_img, options);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder66 {
			ImageView new_write_cruces_item_img;
		}

		class ViewHolder55 {
			ImageView delete_sound;
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
		}

		class ViewHolder44 {
			ImageView delete_video;
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
		}
	}

	/**
	 * Same row layout as ParentBackPicAdapter2, but the tiles read mTeacherRecordPath and
	 * backVoice for the first slot.
	 */
	class ParentBackPicAdapter extends BaseAdapter {

		private Context context;

		private List<String> backPicList;

		private LayoutInflater inflater;

		public ParentBackPicAdapter(Context context, List<String> backPicList) {
			this.context = context;
			this.backPicList = backPicList;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			if (position == 0) {
				ret = 1;
			} else if (position == 1) {
				ret = 2;
			} else {
				ret = 3;
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return backPicList.size() + 2;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder4 holder4 = null;
			ViewHolder5 holder5 = null;
			ViewHolder6 holder6 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.homework_item1, parent, false);
					holder4 = new ViewHolder4();
					holder4.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
					holder4.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
					holder4.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
					convertView.setTag(holder4);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.homework_item2, parent, false);
					holder5 = new ViewHolder5();
					holder5.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
					holder5.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
					convertView.setTag(holder5);
					break;
				case 3:
					holder6 = new ViewHolder6();
					convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
					holder6.new_write_cruces_item_img = (ImageView) convertView
							.findViewById(R.id.new_write_cruces_item_img);
					convertView.setTag(holder6);
					break;

				}
			} else {
				switch (type) {
				case 1:
					holder4 = (ViewHolder4) convertView.getTag();
					break;
				case 2:
					holder5 = (ViewHolder5) convertView.getTag();
					break;
				case 3:
					holder6 = (ViewHolder6) convertView.getTag();

					break;
				}
			}
			switch (type) {
			case 1:
				if (StringUtils.isNotBlank(mTeacherRecordPath)) {
					holder4.homework_videoStateTv.setText("点击观看视频");
					holder4.homework_videoBg2.setImageResource(R.drawable.video_img2);
				} else {
					holder4.homework_videoStateTv.setText("没有视频");
					holder4.homework_videoBg2.setImageResource(R.drawable.no_video);
				}
				break;
			case 2:
				if (StringUtils.isNotBlank(backVoice)) {
					holder5.homework_voiceStateTv.setText("点击播放录音");
					holder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
				} else {
					holder5.homework_voiceStateTv.setText("没有录音");
					holder5.homework_voiceStateIv.setImageResource(R.drawable.no_record);
				}
				break;
			case 3:
				if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
					imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)),
							holder6.new_write_cruces_item_img, options);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder6 {
			ImageView new_write_cruces_item_img;
		}

		class ViewHolder5 {
			ImageView delete_sound;
			ImageView homework_voiceStateIv;
			TextView homework_voiceStateTv;
		}

		class ViewHolder4 {
			ImageView delete_video;
			ImageView homework_videoBg;
			ImageView homework_videoBg2;
			TextView homework_videoStateTv;
		}
	}
	/**
	 * Stays 0 until a slot is chosen; stopRecordVideo acts only on 1 or 2.
	 */
	private int ident_video = 0;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();// 老师作业
	/**
	 * MainPointAdapter2 reads videos and the voice URL from this object only while both
	 * attachments are non-null.
	 */
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();// 老师作业
	private boolean isRecording;
	private boolean recordFinish;
	private boolean isRecording2;
	private boolean recordFinish2;

	private int checkStatus() {

		return 0;
	}
}
