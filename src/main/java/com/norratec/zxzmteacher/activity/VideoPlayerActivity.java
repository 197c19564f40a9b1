/*
 * Takes a recorded clip's file path and cover image, shows the cover over a VideoView until the
 * play button is tapped, and hands the path back through shared preferences only when the user
 * accepts it. onCreate checks the path before setting up any playback and closes the page if the
 * file is missing. The play button, the completion listener and onPause work together so that
 * playImage is visible whenever playback has stopped, letting the user start it again.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;

/**
 * 小视频录制完成后的预览页（MediaRecorderActivity.goSmallVideoRecorder 的目标页）：录制器传来
 * MediaRecorderActivity.VIDEO_URI（"video_uri"，视频文件）和 VIDEO_SCREENSHOT（"video_screenshot"，封面图）。
 * 播放预览，点“使用视频”把视频路径写到 userInfo 的 "video_temp_teacher"，点评页在 onResume 里取走；
 * 点“取消”不交回视频
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

	private VideoView videoView;
	private ImageView previewImage;
	private ImageView playImage;
	private Button backButton;
	private Button useButton;
	private TextView titleText;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		Intent intent = getIntent();
		videoPath = intent.getStringExtra(MediaRecorderActivity.VIDEO_URI);
		if (videoPath != null && videoPath.startsWith("file://")) {
			videoPath = Uri.parse(videoPath).getPath();
		}
		String screenshot = intent.getStringExtra(MediaRecorderActivity.VIDEO_SCREENSHOT);

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		useButton = (Button) findViewById(R.id.titleRightButton);
		videoView = (VideoView) findViewById(R.id.video_player_view);
		previewImage = (ImageView) findViewById(R.id.video_player_preview);
		playImage = (ImageView) findViewById(R.id.video_player_play);
		titleText.setText("视频预览");
		useButton.setText("使用视频");
		backButton.setText("取消");
		backButton.setOnClickListener(this);
		useButton.setOnClickListener(this);
		playImage.setOnClickListener(this);

		// A blank path or one that is not an existing file closes the page; the return keeps the
		// VideoView from being given a path that cannot play.
		if (StringUtils.isBlank(videoPath) || !new File(videoPath).isFile()) {
			Utils.toast(this, "没有找到录制的视频");
			finish();
			return;
		}
		// Uses the recorder's screenshot when that file exists; otherwise the cover comes from the
		// video itself.
		if (StringUtils.isNotBlank(screenshot) && new File(screenshot).isFile()) {
			previewImage.setImageBitmap(BitmapFactory.decodeFile(screenshot));
		} else {
			previewImage.setImageDrawable(Utils.getPreViewBitmapDrawble(videoPath));
		}
		videoView.setVideoPath(videoPath);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playback reached the end, so the play button comes back and can start the clip
				// again.
				playImage.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		// commit writes synchronously, so the path is stored before finish lets the comment page
		// resume and read it.
		case R.id.titleRightButton:
			// 点评页 onResume 读取后清空
			getSharedPreferences("userInfo", MODE_PRIVATE).edit()
					.putString(YzConstant.VIDEO_TEMP_TEACHER, videoPath).commit();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.video_player_play:
			// Both the cover and the play button are hidden so the VideoView is visible while the
			// clip plays.
			previewImage.setVisibility(View.GONE);
			playImage.setVisibility(View.GONE);
			videoView.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing video is paused, and the play button is shown again so the user can
		// resume it after returning.
		if (videoView.isPlaying()) {
			videoView.pause();
			playImage.setVisibility(View.VISIBLE);
		}
	}
}
