/*
 * Stand-in for pdfium-android's com.shockwave.pdfium.PdfiumCore (com.github.barteksc:pdfium-android,
 * served, but a native renderer: its libraries are built for Android only and cannot load here;
 * the JVM reports "UnsatisfiedLinkError: no c++_shared in java.library.path", and loading the
 * aarch64 build by hand fails on Android's libc, "invalid ELF header"). Own code, written from what
 * the PDF viewer (com.github.barteksc.pdfviewer) and ShowPDFAct call: the file is parsed by PDFBox,
 * which gives the real page count, page sizes, document information, outline and links. Drawing a
 * page is not rebuilt: the page's area of the bitmap is filled white.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

public class PdfiumCore {

	/** The viewer calls from its decoding task and its rendering thread; a PDDocument is not thread-safe. */
	private static final Object LOCK = new Object();

	/** Pages are measured in points (1/72 inch) and handed out in pixels at the screen's density. */
	private final int densityDpi;

	public PdfiumCore(Context context) {
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
	}

	/** Opens the file behind the descriptor; the descriptor is closed with the document. */
	public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
		// not closed here: closing the stream would close the descriptor the document keeps
		byte[] data = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
		return new PdfDocument(load(data, password), fd);
	}

	public PdfDocument newDocument(byte[] data, String password) throws IOException {
		return new PdfDocument(load(data, password), null);
	}

	private static PDDocument load(byte[] data, String password) throws IOException {
		synchronized (LOCK) {
			return Loader.loadPDF(data, password == null ? "" : password);
		}
	}

	public int getPageCount(PdfDocument doc) {
		synchronized (LOCK) {
			return doc.document.getNumberOfPages();
		}
	}

	/** Checks that the page exists; the handle is the page's index. */
	public long openPage(PdfDocument doc, int pageIndex) {
		synchronized (LOCK) {
			doc.document.getPage(pageIndex);
			return pageIndex;
		}
	}

	/** The page's visible area (crop box, turned by its /Rotate) in pixels: points * densityDpi / 72. */
	public Size getPageSize(PdfDocument doc, int index) {
		synchronized (LOCK) {
			PDPage page = doc.document.getPage(index);
			PDRectangle box = page.getCropBox();
			int width = (int) (box.getWidth() * densityDpi / 72);
			int height = (int) (box.getHeight() * densityDpi / 72);
			return quarterTurns(page) % 2 == 0 ? new Size(width, height) : new Size(height, width);
		}
	}

	/**
	 * Draws the page scaled to sizeX x sizeY with its top left corner at (startX, startY) of the
	 * bitmap, clipped to the bitmap. Here only the page's blank paper is drawn.
	 */
	public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int sizeX, int sizeY, boolean annotations) {
		int left = Math.max(0, startX);
		int top = Math.max(0, startY);
		int right = Math.min(bitmap.getWidth(), startX + sizeX);
		int bottom = Math.min(bitmap.getHeight(), startY + sizeY);
		if (right <= left || bottom <= top) {
			return;
		}
		int[] white = new int[right - left];
		Arrays.fill(white, Color.WHITE);
		for (int y = top; y < bottom; y++) {
			bitmap.setPixels(white, 0, white.length, left, y, white.length, 1);
		}
	}

	public void closeDocument(PdfDocument doc) {
		synchronized (LOCK) {
			try {
				if (doc.document != null) {
					doc.document.close();
				}
				if (doc.parcelFileDescriptor != null) {
					doc.parcelFileDescriptor.close();
				}
			} catch (IOException ignored) {
				// nothing is left to release
			}
			doc.document = null;
			doc.parcelFileDescriptor = null;
		}
	}

	/** The information dictionary's entries as the file writes them (dates as "D:…"), "" when absent. */
	public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
		synchronized (LOCK) {
			COSDictionary info = doc.document.getDocumentInformation().getCOSObject();
			PdfDocument.Meta meta = new PdfDocument.Meta();
			meta.title = text(info, COSName.TITLE);
			meta.author = text(info, COSName.AUTHOR);
			meta.keywords = text(info, COSName.KEYWORDS);
			meta.creationDate = text(info, COSName.CREATION_DATE);
			return meta;
		}
	}

	private static String text(COSDictionary info, COSName key) {
		String value = info.getString(key);
		return value == null ? "" : value;
	}

	/** The document outline as a tree of bookmarks; empty when the file has none. */
	public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
		synchronized (LOCK) {
			List<PdfDocument.Bookmark> top = new ArrayList<>();
			PDOutlineNode outline = doc.document.getDocumentCatalog().getDocumentOutline();
			if (outline != null) {
				addBookmarks(outline, top);
			}
			return top;
		}
	}

	private static void addBookmarks(PDOutlineNode node, List<PdfDocument.Bookmark> into) {
		for (PDOutlineItem item : node.children()) {
			PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
			addBookmarks(item, bookmark.children);
			into.add(bookmark);
		}
	}

	/** The page's link annotations: the page a link goes to (index from 0) or the address it opens. */
	public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
		synchronized (LOCK) {
			List<PdfDocument.Link> links = new ArrayList<>();
			try {
				for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
					if (!(annotation instanceof PDAnnotationLink)) {
						continue;
					}
					PDAnnotationLink link = (PDAnnotationLink) annotation;
					PDRectangle r = link.getRectangle();
					if (r == null) {
						continue;
					}
					PDAction action = link.getAction();
					PDDestination dest = link.getDestination();
					if (dest == null && action instanceof PDActionGoTo) {
						dest = ((PDActionGoTo) action).getDestination();
					}
					Integer destPage = pageOf(doc.document, dest);
					String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
					if (destPage != null || uri != null) {
						links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()), destPage, uri));
					}
				}
			} catch (IOException e) {
				// an unreadable annotation list: the page has no usable links
			}
			return links;
		}
	}

	private static Integer pageOf(PDDocument document, PDDestination dest) throws IOException {
		if (dest instanceof PDNamedDestination) {
			dest = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
		}
		if (dest instanceof PDPageDestination) {
			int page = ((PDPageDestination) dest).retrievePageNumber();
			return page < 0 ? null : page;
		}
		return null;
	}

	/**
	 * Maps a rectangle in page coordinates (points, origin at the bottom left, y upwards) to the
	 * device: the page shown sizeX x sizeY pixels with its top left corner at (startX, startY),
	 * turned by rotate quarter turns clockwise (0 to 3) on top of the page's own /Rotate.
	 */
	public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
		synchronized (LOCK) {
			PDPage page = doc.document.getPage(pageIndex);
			PDRectangle box = page.getCropBox();
			int turns = (quarterTurns(page) + rotate) % 4;
			float[] a = toDevice(box, turns, startX, startY, sizeX, sizeY, coords.left, coords.top);
			float[] b = toDevice(box, turns, startX, startY, sizeX, sizeY, coords.right, coords.bottom);
			return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
		}
	}

	private static float[] toDevice(PDRectangle box, int turns, int startX, int startY, int sizeX, int sizeY, float x, float y) {
		// u, v: the point's place across and down the upright page, from 0 to 1
		float u = (x - box.getLowerLeftX()) / box.getWidth();
		float v = (box.getUpperRightY() - y) / box.getHeight();
		float across;
		float down;
		switch (turns) {
			case 1:
				across = 1 - v;
				down = u;
				break;
			case 2:
				across = 1 - u;
				down = 1 - v;
				break;
			case 3:
				across = v;
				down = 1 - u;
				break;
			default:
				across = u;
				down = v;
		}
		return new float[] { startX + across * sizeX, startY + down * sizeY };
	}

	/** The page's /Rotate in clockwise quarter turns, 0 to 3. */
	private static int quarterTurns(PDPage page) {
		return Math.floorMod(page.getRotation() / 90, 4);
	}
}
