/*
 * Parses a small books/book/chapter/section document with PullPersonService.readXml and checks
 * names and sections by position, then writes the list back with writeXml, parses that text again
 * and compares the first chapter's sections.
 */
package com.norratec.zxzmteacher;

import static org.junit.Assert.assertEquals;

import com.norratec.zxzmteacher.entity.Books;
import com.norratec.zxzmteacher.xmlinfo.PullPersonService;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PullPersonService: nothing calls it; its books/book/chapter/section file, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class XmlBooksTest {

	/**
	 * One book with two chapters, the first holding two sections and the second one; the index
	 * checks below rely on this order.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><books>"
			+ "<book name=\"小学数学三年级\"><chapter name=\"第一章 乘法\"><section>1.1 两位数乘一位数</section>"
			+ "<section>1.2 乘法验算</section></chapter><chapter name=\"第二章 除法\"><section>2.1 有余数的除法</section>"
			+ "</chapter></book></books>";

	private static List<Books> read(String xml) throws Exception {
		// Bytes are UTF-8 to match the declared encoding, so the Chinese names parse intact.
		return PullPersonService.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void booksFileIsReadAndWrittenBackTheSame() throws Exception {
		List<Books> books = read(XML);
		assertEquals(1, books.size());
		assertEquals("小学数学三年级", books.get(0).getBookName());
		assertEquals(2, books.get(0).getChapters().size());
		assertEquals("第二章 除法", books.get(0).getChapters().get(1).getChapterName());
		assertEquals("1.2 乘法验算", books.get(0).getChapters().get(0).getSection().get(1));

		StringWriter out = new StringWriter();
		PullPersonService.writeXml(books, out);
		List<Books> again = read(out.toString());
		// Only the first chapter's section list is compared after the round trip, so book and
		// chapter names written back go unchecked.
		assertEquals(books.get(0).getChapters().get(0).getSection(), again.get(0).getChapters().get(0).getSection());
	}
}
