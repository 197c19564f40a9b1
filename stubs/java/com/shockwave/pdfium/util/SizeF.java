/*
 * Stand-in for pdfium-android's com.shockwave.pdfium.util.SizeF (served, but its PdfiumCore is a
 * native renderer built for Android only, which cannot load here; see PdfiumCore). A size in
 * fractional pixels, which the PDF viewer builds when it scales the pages to its view.
 */
package com.shockwave.pdfium.util;

public class SizeF {

	private final float width;
	private final float height;

	public SizeF(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
