/*
 * Stand-in for the small-video recorder com.mabeijianxi.smallvideorecord2 (not served by any
 * registry; a device: it records from the camera). The size of the videos the recorder makes:
 * MediaRecorderActivity sets it from each recording's config; players read it for the aspect
 * ratio.
 */
package com.mabeijianxi.smallvideorecord2;

public class MediaRecorderBase {

	/** 视频宽（像素） */
	public static int SMALL_VIDEO_WIDTH = 480;
	/** 视频高（像素） */
	public static int SMALL_VIDEO_HEIGHT = 480;

	private MediaRecorderBase() {
	}
}
