/*
 * Stand-in for the small-video recorder com.mabeijianxi.smallvideorecord2 (not served by any
 * registry; a device: it records from the camera). How MediaRecorderActivity should record; it
 * travels to that activity in the Intent, hence Serializable.
 */
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

public final class MediaRecorderConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean fullScreen;
	private final int smallVideoWidth;
	private final int smallVideoHeight;
	private final int recordTimeMax;
	private final int recordTimeMin;
	private final int maxFrameRate;
	private final int videoBitrate;
	private final int captureThumbnailsTime;

	private MediaRecorderConfig(Buidler b) {
		fullScreen = b.fullScreen;
		smallVideoWidth = b.smallVideoWidth;
		smallVideoHeight = b.smallVideoHeight;
		recordTimeMax = b.recordTimeMax;
		recordTimeMin = b.recordTimeMin;
		maxFrameRate = b.maxFrameRate;
		videoBitrate = b.videoBitrate;
		captureThumbnailsTime = b.captureThumbnailsTime;
	}

	/** 视频宽（像素） */
	public int getSmallVideoWidth() {
		return smallVideoWidth;
	}

	/** 视频高（像素） */
	public int getSmallVideoHeight() {
		return smallVideoHeight;
	}

	/** 最长录制时间（毫秒） */
	public int getRecordTimeMax() {
		return recordTimeMax;
	}

	/** 最短录制时间（毫秒） */
	public int getRecordTimeMin() {
		return recordTimeMin;
	}

	/** 录制参数（名字沿用库里的拼写 Buidler） */
	public static final class Buidler {

		private boolean fullScreen;
		private int smallVideoWidth = 480;
		private int smallVideoHeight = 480;
		private int recordTimeMax = 10 * 1000;
		private int recordTimeMin = 1500;
		private int maxFrameRate = 20;
		private int videoBitrate = 580000;
		private int captureThumbnailsTime = 1;

		public Buidler fullScreen(boolean fullScreen) {
			this.fullScreen = fullScreen;
			return this;
		}

		public Buidler smallVideoWidth(int width) {
			this.smallVideoWidth = width;
			return this;
		}

		public Buidler smallVideoHeight(int height) {
			this.smallVideoHeight = height;
			return this;
		}

		/** 毫秒 */
		public Buidler recordTimeMax(int recordTimeMax) {
			this.recordTimeMax = recordTimeMax;
			return this;
		}

		/** 毫秒 */
		public Buidler recordTimeMin(int recordTimeMin) {
			this.recordTimeMin = recordTimeMin;
			return this;
		}

		public Buidler maxFrameRate(int maxFrameRate) {
			this.maxFrameRate = maxFrameRate;
			return this;
		}

		/** 比特率（bit/s） */
		public Buidler videoBitrate(int videoBitrate) {
			this.videoBitrate = videoBitrate;
			return this;
		}

		/** 截取缩略图的时间点（秒） */
		public Buidler captureThumbnailsTime(int seconds) {
			this.captureThumbnailsTime = seconds;
			return this;
		}

		public MediaRecorderConfig build() {
			return new MediaRecorderConfig(this);
		}
	}
}
