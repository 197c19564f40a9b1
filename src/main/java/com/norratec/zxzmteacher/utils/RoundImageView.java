/*
 * Clips an ImageView's normal drawing to a circle or a rounded rectangle. onDraw first lets
 * ImageView render, with its scaleType, into an off-screen bitmap, then paints that bitmap through
 * a BitmapShader on the real canvas, filling only the shape inside the padding. The buffer, its
 * canvas and the shader are rebuilt together whenever the view size changes, and setType triggers
 * a redraw.
 */
package com.norratec.zxzmteacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形或圆角图片：照常按 scaleType 画出图片，再只保留内容区里的形状。
 * 默认（类型 0）是内容区中间最大的圆，用于头像、图标；setType(1) 为圆角矩形，用于横幅、比赛图片。
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;
	// 圆角矩形的圆角半径（dp）
	private static final float CORNER_DP = 8f;

	/**
	 * Bitmap filtering smooths the shader's sampling, and anti-aliasing softens the edge of the
	 * shape.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF rect = new RectF();
	private int type = TYPE_CIRCLE;
	// 离屏画布，尺寸随 View 变化时重建
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 0 圆形，1 圆角矩形；其他值按圆形 */
	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no drawable or no size yet, ImageView draws normally and no buffer is created.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			// The shader is bound to this buffer object, so it is replaced together with it; CLAMP
			// never applies because the shape lies inside the buffer's bounds.
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Cleared each frame so transparent parts of the image do not show what the previous frame
		// drew.
		buffer.eraseColor(Color.TRANSPARENT);
		// Drawing into the buffer rather than the real canvas keeps the full rectangular image off
		// screen.
		super.onDraw(bufferCanvas);

		rect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		if (type == TYPE_ROUND) {
			// Converted from dp, so density 3 gives a 24-pixel corner radius.
			float corner = CORNER_DP * getResources().getDisplayMetrics().density;
			canvas.drawRoundRect(rect, corner, corner, paint);
		} else {
			// E.g. a content area of 200 by 100 gives a circle of radius 50 centered in it.
			float radius = Math.min(rect.width(), rect.height()) / 2f;
			canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
		}
	}
}
