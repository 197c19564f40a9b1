/*
 * Converts a books/book/chapter/section XML tree to and from Books objects. readXml walks
 * pull-parser events, building the current book, chapter and lesson list as start tags arrive and
 * attaching each one when its end tag closes. writeXml emits the same nesting with each name in a
 * name attribute, which readXml reads back as the first attribute.
 */
package com.norratec.zxzmteacher.xmlinfo;

import android.util.Xml;

import com.norratec.zxzmteacher.entity.Books;
import com.norratec.zxzmteacher.entity.Chapter;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullPersonService {

	public static List<Books> readXml(InputStream in) throws Exception{
		List<Books> books=null;
		Books book=null;
		List<Chapter> chapters=null;
		Chapter chapter=null;
		List<String> lessons=null;
		
		// Set by a section start tag so that only the next text event is stored as a lesson.
		boolean flag=false;
		// 获取解析器
		XmlPullParser parser = Xml.newPullParser(); 
		// 获取输入流并设置编码方式
		parser.setInput(in, "UTF-8");
		// 获取解析事件
		int event=parser.getEventType();
		while (event!=XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) { 
			case XmlPullParser.START_TAG: 
				if(parser.getName().equals("book")){
					// The first attribute is taken as the name, whatever it is called.
					String bookname=parser.getAttributeValue(0);
					chapters=new ArrayList<Chapter>();
					book=new Books();
					book.setBookName(bookname);
				}
				else if(parser.getName().equals("chapter")){
					String chapter_text=parser.getAttributeValue(0);
					chapter=new Chapter();
					chapter.setChapterName(chapter_text);
					lessons=new ArrayList<String>();
				}
				else if(parser.getName().equals("section")){
					flag=true;
				}
				else if(parser.getName().equals("books")){
					// The books list exists only once a books tag has been seen; a book closing
					// before it would fail on add, and a document without it returns null.
					books=new ArrayList<Books>();
				}
				break; 
			case XmlPullParser.TEXT:
				if(flag==true){
					String section=parser.getText();
					lessons.add(section);
					flag=false;
				}
				break;
			case XmlPullParser.END_TAG:
				if(parser.getName().equals("chapter")){
					chapter.setSection(lessons);
					chapters.add(chapter);
				}
				else if(parser.getName().equals("book")){
					book.setChapters(chapters);
					books.add(book);
				}

				break;
			}
			event=parser.next();
			
		}
		return  books;
	}

	// 将书籍信息写出为 XML
	public static void writeXml(List<Books> books,Writer writer) throws Exception{
		XmlSerializer serializer = Xml.newSerializer(); 
		// 设置 XML 文档输出流
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "books");
		for(int i=0;i<books.size();i++){
			serializer.startTag(null, "book"); 
			serializer.attribute(null, "name", books.get(i).getBookName());
			List<Chapter> temp=books.get(i).getChapters();
			for(int j=0;j<temp.size();j++){
				serializer.startTag(null, "chapter"); 
				serializer.attribute(null, "name", temp.get(j).getChapterName());
				List<String> lessons=temp.get(j).getSection();
				for(int k=0;k<lessons.size();k++){
					serializer.startTag(null, "section"); 
					serializer.text(lessons.get(k));
					serializer.endTag(null, "section"); 
				}
				serializer.endTag(null, "chapter"); 
			}
			serializer.endTag(null, "book"); 
		}
		serializer.endTag(null, "books"); 
		serializer.endDocument();
		writer.flush();
		// The writer is closed here, so the caller cannot write to it afterwards.
		writer.close();
	}

}
