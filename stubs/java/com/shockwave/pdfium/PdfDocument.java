/*
 * Stand-in for pdfium-android's com.shockwave.pdfium.PdfDocument (served, but its PdfiumCore is a
 * native renderer built for Android only, which cannot load here; see PdfiumCore). An open
 * document as PdfiumCore hands it to the PDF viewer, with the document's information (Meta), its
 * outline (Bookmark) and the links of a page (Link).
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

	/** The parsed file; null once closed. */
	PDDocument document;
	/** The file it was opened from, closed with the document; null for one opened from bytes. */
	ParcelFileDescriptor parcelFileDescriptor;

	PdfDocument(PDDocument document, ParcelFileDescriptor parcelFileDescriptor) {
		this.document = document;
		this.parcelFileDescriptor = parcelFileDescriptor;
	}

	/** The document information dictionary's entries, as the file writes them ("" when absent). */
	public static class Meta {
		String title;
		String author;
		String keywords;
		String creationDate;

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getKeywords() {
			return keywords;
		}

		public String getCreationDate() {
			return creationDate;
		}
	}

	/** An entry of the document outline, with the entries nested under it. */
	public static class Bookmark {
		final List<Bookmark> children = new ArrayList<>();

		public List<Bookmark> getChildren() {
			return children;
		}

		public boolean hasChildren() {
			return !children.isEmpty();
		}
	}

	/**
	 * A link annotation of a page: its rectangle in page coordinates (points, y upwards, so top is
	 * above bottom), and the page it goes to or the address it opens (the other one null).
	 */
	public static class Link {
		private final RectF bounds;
		private final Integer destPageIdx;
		private final String uri;

		public Link(RectF bounds, Integer destPageIdx, String uri) {
			this.bounds = bounds;
			this.destPageIdx = destPageIdx;
			this.uri = uri;
		}

		public Integer getDestPageIdx() {
			return destPageIdx;
		}

		public String getUri() {
			return uri;
		}

		public RectF getBounds() {
			return bounds;
		}
	}
}
