/*
 * Shrinks photos and re-encodes them as JPEG before upload. compressTo is the shared pipeline
 * behind save and saveCopy: it reads the image bounds only, picks a power-of-two sample size to
 * decode a smaller bitmap, turns it upright from the EXIF orientation, scales the long side down
 * to MAX_SIDE with comp, and writes it with writeJpeg. Each intermediate bitmap is recycled as
 * soon as a newer one replaces it, so callers must track which object they still own.
 */
package com.norratec.zxzmteacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：长边缩到 MAX_SIDE 以内，存成 jpg
 */
public class ImageThumbnail {

	/** 压缩后图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;
	/** 上传用图片的 jpg 质量 */
	private static final int QUALITY = 80;

	/**
	 * All members are static, and the private constructor blocks instances.
	 */
	private ImageThumbnail() {
	}

	/**
	 * 压缩 path 处的图片（一般是相机刚拍的照片）并覆盖原文件：按长边缩小、按 EXIF 转正方向、
	 * 以 jpg 重新保存。不是图片或读不到时不改动文件
	 */
	public static void save(String path) {
		compressTo(path, path);
	}

	/**
	 * 把图片 src 按 save 的方式压缩后另存为 target（原图不动，如相册里选的图片），
	 * 返回 target；src 读不出图片时返回 src
	 */
	public static String saveCopy(String src, String target) {
		return compressTo(src, target) ? target : src;
	}

	private static boolean compressTo(String src, String target) {
		if (StringUtils.isBlank(src) || !new File(src).isFile()) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode fills outWidth and outHeight without allocating pixels; a zero or
		// negative size means the decoder cannot read the file as an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// Sampling only halves, so it stops once the long side is at most twice MAX_SIDE and
		// leaves the exact resize to comp; e.g. a 4000-pixel side gives sample 2 (2000), and 6000
		// gives 4 (1500).
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return false;
		}
		// Rotating before scaling lets comp see the final width and height; rotate recycles the
		// decoded bitmap whenever it makes a new one.
		Bitmap rotated = rotate(bitmap, readDegree(src));
		Bitmap result = comp(rotated);
		boolean saved = writeJpeg(result, new File(target), QUALITY);
		// comp returns its input when no scaling is needed, so rotated is recycled only when a
		// separate scaled copy exists; result is recycled either way.
		if (result != rotated) {
			rotated.recycle();
		}
		result.recycle();
		return saved;
	}

	/** 长边超过 MAX_SIDE 时等比缩小，返回新图（原图由调用方回收）；不超过时原样返回 */
	public static Bitmap comp(Bitmap image) {
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side <= MAX_SIDE) {
			return image;
		}
		// E.g. 2000 by 1500 gives scale 0.64 and a result of 1280 by 960; Math.max keeps each side
		// at least 1 pixel for very thin images.
		float scale = MAX_SIDE / (float) side;
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
	}

	/** 把（已压缩的）图片存到 path + name，用于上传，jpg 质量 QUALITY */
	public static void savePhotoToSDCard_1(Bitmap bitmap, String path, String name) {
		writeJpeg(bitmap, new File(path + name), QUALITY);
	}

	/** 把下载来的图片原样存到 path + name（name 可为空串，path 即完整文件名），jpg 质量 100 */
	public static void savePhotoToSDCard_2(Bitmap bitmap, String path, String name) {
		writeJpeg(bitmap, new File(path + name), 100);
	}

	private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
		if (bitmap == null) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// Missing parent directories are created; if that fails, the error shows up when the
			// stream is opened.
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// A false result from compress is passed on, and a write error is logged and reported
			// as false.
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 相机照片 EXIF 里记录的旋转角度 */
	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// Unreadable EXIF data counts as no rotation.
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the same object, which must not be recycled in that case.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
