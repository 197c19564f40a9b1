/*
 * Plays a recorded video from a local file path passed in the launching intent. onCreate runs
 * initView, initData and initEvent in that order, because loading data and attaching listeners
 * both need the views found first. The preview thumbnail covers the player until the play image is
 * tapped. Tapping the video while it plays pauses it and brings the play image back, and reaching
 * the end of the video also brings it back.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.SurfaceVideoView;

public class PlayRecordActivity extends Activity {

	private SurfaceVideoView mRecordView;

	private ImageView mIv_record;
	private ImageView mIv_preview;
	private ImageView mIv_back;
	private SharedPreferences sp;
	private String mRecordPath;

	/**
	 * Request code checked in onRequestPermissionsResult; a denial only shows a toast and nothing
	 * is retried.
	 */
	private static final int CAMERA_READ_REQUEST = 2;
	private boolean isPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_READ_REQUEST) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Utils.toast(this, "拒绝打开权限！！");
			}
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// The same path feeds both the thumbnail and the player source, so the video is loaded
		// here but only starts when the play image is tapped.
		mRecordPath = intent.getStringExtra("recordPath");
		System.out.println("播不了>>>>" + mRecordPath);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		BitmapDrawable preViewBitmapDrawble = Utils.getPreViewBitmapDrawble(mRecordPath);
		mIv_preview.setImageDrawable(preViewBitmapDrawble);
		mRecordView.setVideoPath(mRecordPath);
	}

	private void initEvent() {
		mRecordView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mIv_record.setVisibility(View.VISIBLE);
			}
		});
		mIv_record.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				mIv_preview.setVisibility(View.GONE);
				mIv_record.setVisibility(View.GONE);
				mRecordView.start();
			}
		});
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		mRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The play image is hidden only while playback runs, so this check lets a tap
				// pause a playing video and do nothing otherwise.
				if (mIv_record.getVisibility() == View.GONE) {
					mRecordView.pause();
					mIv_record.setVisibility(View.VISIBLE);
					isPause = true;
				}
			}
		});
	}


	private void initView() {
		// its own layout: act_playrecord's video_view is PlayTeacherRecordActivity's recorder view
		setContentView(R.layout.act_playrecord_local);
		mRecordView = (SurfaceVideoView) findViewById(R.id.video_view);

		mIv_record = (ImageView) findViewById(R.id.iv_record);
		mIv_preview = (ImageView) findViewById(R.id.iv_preview);
		mIv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void onDestroy() {
		if (mRecordView != null) {
			mRecordView.release();
			mRecordView = null;
		}
		super.onDestroy();
	}
}
