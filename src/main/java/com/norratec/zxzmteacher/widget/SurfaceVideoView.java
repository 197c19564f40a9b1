/*
 * Holds one MediaPlayer at a time and ties it to this view's surface and to the video's aspect
 * ratio. openVideo replaces any existing player and prepares the path asynchronously. start either
 * plays at once or sets startWhenPrepared so that onPrepared plays later. The surface callbacks
 * attach the player's display when a surface exists and open the video if no player is held; when
 * the surface is destroyed, they pause and detach it. Size reports set videoWidth and videoHeight
 * and request a layout that onMeasure fits into the available space.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放本地视频文件的 SurfaceView：setVideoPath 后即开始准备，start() 在准备好之前调用时
 * 等准备好再播；按视频宽高比缩放显示（不变形）。画面表面销毁时（界面退到后台）暂停，
 * 位置保留。用完调 release()。
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

	private static final String TAG = "SurfaceVideoView";

	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private String videoPath;
	private boolean prepared;
	/** 准备好后是否立即播放 */
	private boolean startWhenPrepared;
	private int videoWidth;
	private int videoHeight;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public SurfaceVideoView(Context context) {
		super(context);
		init();
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		setFocusable(true);
	}

	/**
	 * 设置要播放的视频文件并开始准备（不自动播放）
	 */
	public void setVideoPath(String path) {
		videoPath = path;
		// A new path clears any earlier start request, so the new video waits for start().
		startWhenPrepared = false;
		openVideo();
	}

	/**
	 * 播放结束（含出错）时回调
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	/**
	 * 播放（暂停后为继续播放）；还没准备好时准备好后再播
	 */
	public void start() {
		if (mediaPlayer == null) {
			// After release or a failed open, start reopens the current path. With no path set,
			// nothing happens.
			openVideo();
		}
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
			startWhenPrepared = false;
		} else {
			// openVideo's release clears startWhenPrepared, which is why the flag is set only
			// after openVideo has returned.
			startWhenPrepared = true;
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止并释放播放器
	 */
	public void release() {
		startWhenPrepared = false;
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void openVideo() {
		if (videoPath == null || videoPath.length() == 0) {
			return;
		}
		release();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnVideoSizeChangedListener(this);
			if (surfaceHolder != null) {
				// Without a surface yet, the display is attached later in surfaceCreated.
				player.setDisplay(surfaceHolder);
			}
			player.setDataSource(videoPath);
			player.setScreenOnWhilePlaying(true);
			mediaPlayer = player;
			player.prepareAsync();
		} catch (Exception e) {
			// 文件打不开：不播放
			Log.w(TAG, "无法打开视频 " + videoPath, e);
			player.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Reuses the size handler so a known size is applied even if no separate size callback has
		// arrived. Zero sizes, as in audio-only files, are ignored there.
		onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
		if (startWhenPrepared) {
			startWhenPrepared = false;
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		startWhenPrepared = false;
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "播放出错 what=" + what + " extra=" + extra);
		release();
		// 出错也算播放结束，让界面复原
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion(mp);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
			videoWidth = width;
			videoHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec size for AT_MOST and EXACTLY, so the fit starts from the
		// full available box.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// 在可用区域内按视频宽高比取最大的尺寸
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		} else {
			openVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			// Pausing keeps the position and the player stays prepared, so surfaceCreated only
			// reattaches the display and start resumes playback.
			pause();
			mediaPlayer.setDisplay(null);
		}
	}
}
