/*
 * Stand-in for the small-video recorder com.mabeijianxi.smallvideorecord2 (not served by any
 * registry; a renderer: it plays video through the device's decoder onto a surface). A plain
 * SurfaceView that plays a local file by the clock, with no picture: it is prepared when the file
 * exists (its duration read from the MP4 header, 0 when none), plays from start() until the
 * duration has passed or pause(), and tells the MediaPlayer listeners as a player would. The
 * listeners get a null MediaPlayer, since none plays here.
 */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceVideoView extends SurfaceView {

	/** 播放状态变化的监听 */
	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	private static final int IDLE = 0;
	private static final int PREPARING = 1;
	private static final int PREPARED = 2;
	private static final int PLAYING = 3;
	private static final int PAUSED = 4;
	private static final int COMPLETED = 5;
	private static final int ERROR = -1;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			position = duration;
			setState(COMPLETED);
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(null);
			}
		}
	};

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener; // 本地文件不缓冲，没有要报的
	private OnPlayStateListener onPlayStateListener;

	private int state = IDLE;
	/** 准备好后是否接着播放（准备中调用了 start） */
	private boolean startWhenPrepared;
	private String path;
	private long duration;
	private long position;
	private long playingSince;
	private float volume = 1f;

	public SurfaceVideoView(Context context) {
		super(context);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 系统媒体音量（0～1） */
	public static float getSystemVolumn(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null) {
			return 0.5f;
		}
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return max <= 0 ? 0.5f : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		onPlayStateListener = l;
	}

	public void setVolume(float volume) {
		// The volume is only clamped to 0..1 and stored. No audio plays here, so it changes no
		// sound, whereas MediaPlayer.setVolume sets how loud playback is.
		this.volume = Math.max(0f, Math.min(1f, volume));
	}

	/** 打开视频文件，异步准备 */
	public void setVideoPath(final String path) {
		stopPlaying();
		this.path = path;
		position = 0;
		startWhenPrepared = false;
		setState(PREPARING);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (state != PREPARING || path == null || !path.equals(SurfaceVideoView.this.path)) {
					return;
				}
				File file = new File(path);
				// Only a missing or unreadable file ends in ERROR. Any readable file is prepared,
				// even one that is not a video, and gets duration 0 from readDuration. MediaPlayer
				// would report an error for data it cannot decode.
				if (!file.isFile() || !file.canRead()) {
					setState(ERROR);
					boolean handled = onErrorListener != null
							&& onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					if (!handled && onCompletionListener != null) {
						onCompletionListener.onCompletion(null);
					}
					return;
				}
				duration = readDuration(file);
				setState(PREPARED);
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(null);
				}
				if (startWhenPrepared && state != PLAYING) {
					start();
				}
			}
		});
	}

	public void start() {
		switch (state) {
		case PREPARING:
			startWhenPrepared = true;
			break;
		case COMPLETED:
			position = 0;
			// fall through
		case PREPARED:
		case PAUSED:
			playingSince = SystemClock.uptimeMillis();
			setState(PLAYING);
			main.postDelayed(complete, Math.max(duration - position, 0));
			break;
		default:
			break;
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (state == PLAYING) {
			main.removeCallbacks(complete);
			position = Math.min(duration, position + SystemClock.uptimeMillis() - playingSince);
			setState(PAUSED);
		}
	}

	/** 释放播放器，之后需重新 setVideoPath */
	public void release() {
		stopPlaying();
		main.removeCallbacksAndMessages(null);
		path = null;
		startWhenPrepared = false;
		setState(IDLE);
	}

	private void stopPlaying() {
		main.removeCallbacks(complete);
		if (state == PLAYING) {
			position = Math.min(duration, position + SystemClock.uptimeMillis() - playingSince);
		}
	}

	private void setState(int newState) {
		boolean wasPlaying = state == PLAYING;
		state = newState;
		boolean playing = newState == PLAYING;
		if (wasPlaying != playing && onPlayStateListener != null) {
			onPlayStateListener.onStateChanged(playing);
		}
	}

	/** MP4 的时长（毫秒）：moov 盒中 mvhd 的 duration / timescale；读不出时为 0 */
	private static long readDuration(File file) {
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			long end = in.length();
			long at = 0;
			while (at + 8 <= end) {
				in.seek(at);
				long size = in.readInt() & 0xffffffffL;
				int type = in.readInt();
				int header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				} else if (size == 0) {
					size = end - at;
				}
				if (size < header) {
					return 0;
				}
				if (type == box("moov")) {
					// 进入 moov 找 mvhd
					end = at + size;
					at += header;
					continue;
				}
				if (type == box("mvhd")) {
					int version = in.readInt() >>> 24;
					long timescale;
					long units;
					if (version == 1) {
						in.skipBytes(16);
						timescale = in.readInt() & 0xffffffffL;
						units = in.readLong();
					} else {
						in.skipBytes(8);
						timescale = in.readInt() & 0xffffffffL;
						units = in.readInt() & 0xffffffffL;
					}
					return timescale == 0 ? 0 : units * 1000 / timescale;
				}
				at += size;
			}
		} catch (IOException e) {
			// 不是可读的 MP4
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return 0;
	}

	private static int box(String type) {
		return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
	}
}
