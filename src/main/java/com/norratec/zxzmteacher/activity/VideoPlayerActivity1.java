/*
 * Plays one video named by the "recordPath" extra, either a local file or a remote http(s)
 * address, using the platform VideoView with a MediaController, and starts playback as soon as the
 * page opens. A local path that is not an existing file closes the page before any player setup;
 * remote addresses skip that check and rely on the error listener instead. onPause pauses playback
 * if it is running.
 */
package com.norratec.zxzmteacher.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.File;

/**
 * 播放视频："recordPath" 为本地视频路径（点评页录制或选择的视频），也可以是 http(s) 地址
 */
public class VideoPlayerActivity1 extends BaseActivity {

	private VideoView videoView;
	private Button backButton;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player1);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		videoView = (VideoView) findViewById(R.id.video_player1_view);
		titleText.setText("视频播放");
		backButton.setText("返回");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		String path = getIntent().getStringExtra("recordPath");
		// Any path starting with "http" counts as remote, which covers both http and https.
		boolean remote = path != null && path.startsWith("http");
		// Remote addresses are not checked here; only a blank path or a local path that is not a
		// file is rejected.
		if (StringUtils.isBlank(path) || (!remote && !new File(path).isFile())) {
			Utils.toast(this, "视频不存在");
			finish();
			return;
		}
		MediaController controller = new MediaController(this);
		// Anchoring the controller to the VideoView places its play, pause and seek bar over the
		// video.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Utils.toast(VideoPlayerActivity1.this, "视频无法播放");
				// Returning true marks the error as handled, so the toast is the only feedback and
				// VideoView shows no dialog of its own.
				return true;
			}
		});
		if (remote) {
			// Remote addresses go in as a parsed Uri, while local files go in as plain paths.
			videoView.setVideoURI(Uri.parse(path));
		} else {
			videoView.setVideoPath(path);
		}
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}
}
