/*
 * Builds a Sections summary from an XML book description: root attributes give name, author,
 * publisher and ISBN, the cover URL comes from saved preferences keyed by ISBN, and every chapter
 * element's name is collected.
 */
package com.norratec.zxzmteacher.xmlreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.norratec.zxzmteacher.entity.Sections;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DomXMLReader {
	
	private Sections book;
	private List<String> chapter;
	private SharedPreferences sp;
	/**
	 * Exceptions are swallowed, and the caller then gets null.
	 */
	public Sections readXML(InputStream in, Context context){
		try {
			sp = context.getSharedPreferences("bookUrl", Context.MODE_PRIVATE);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			in.close();
			// Fresh objects on each call, so one reader can be reused; a failed call leaves book
			// null.
			book = new Sections();
			chapter = new ArrayList<String>();

			Element root = dom.getDocumentElement();
			//获取name属性值
			String bookName = root.getAttribute("name");
			book.setBookName(bookName);
			//获取author属性值
			String author = root.getAttribute("author");
			book.setAuthor(author);
			//获取press属性值
			String press = root.getAttribute("press");
			book.setBookPublisher(press);
			//获取isbn属性值
			String isbn = root.getAttribute("isbn");
			book.setIsbn(isbn);

			// An ISBN with no saved cover URL yields an empty string.
			String url = sp.getString(isbn, "");
			book.setCoverURL(url);

			// Matches chapter elements at any depth under the root, in document order.
			NodeList nodelist = root.getElementsByTagName("chapter");
			for (int i = 0; i < nodelist.getLength(); i++) {
				//名为nodelist的第i（从0至（长度-1））个节点
				Element e = (Element) nodelist.item(i);
				//获取name属性值
				chapter.add(e.getAttribute("name"));
			}
			book.setBookChapters(chapter);

		} catch (Exception e) {
			e.printStackTrace();
			book = null;
		}
		return book;
	}
}
