/*
 * Stand-in for pdfium-android's com.shockwave.pdfium.util.Size (served, but its PdfiumCore is a
 * native renderer built for Android only, which cannot load here; see PdfiumCore). A size in whole
 * pixels: what PdfiumCore.getPageSize answers and what the PDF viewer builds for its view.
 */
package com.shockwave.pdfium.util;

public class Size {

	private final int width;
	private final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
