/*
 * Stand-in for the graffiti editor cn.hzw.graffiti (not served by any registry; an editor screen
 * that draws over a picture). What GraffitiActivity edits and where it saves; it travels in the
 * Intent, hence Serializable.
 */
package cn.hzw.graffiti;

import java.io.Serializable;

public class GraffitiParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 要涂鸦的图片路径 */
	public String mImagePath;
	/** 涂鸦结果的保存路径 */
	public String mSavePath;
	/** 画笔大小（像素） */
	public float mPaintSize;
}
