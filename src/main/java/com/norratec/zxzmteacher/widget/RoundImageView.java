/*
 * Draws an ImageView clipped to the largest circle that fits its padded content area, while
 * ImageView still does the drawable scaling and drawing.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件的内切圆裁剪后再画图片，图片的缩放仍按 scaleType。
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable or no content area there is nothing to clip, so the view draws
		// normally.
		if (getDrawable() == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// 以内容区中心为圆心、短边一半为半径
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// Saving and restoring limits the clip to this one super.onDraw call. For example, a
		// 100x60 content area with 10px padding gives radius 30 centred at (60, 40).
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
