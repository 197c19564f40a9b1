// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the textbook paths (the catalogue, the teacher's
// own textbooks, adding and removing them, and the book files the app downloads and reads for
// a homework's chapters), the message thread of a homework, and what ReviewPaths needs to take
// the homework NewWorkEditAct assigns (its request names no lesson).
//
// Seed lists:
// books         The catalogue: isbn (str, unique), bookName, author, press (str), category (int,
//               1 primary school, 2 junior middle school), subject (int, 1 语文, 2 数学, 3 英语),
//               coverURL (str, "" = none), fileURL (str: where the book file is; the app
//               downloads it through its server setting, so only the path counts, and this
//               server serves it under FILES), chapters ([str] the chapter names, in order).
// teacherBooks  The textbooks a teacher uses: teacherUuid (str), isbn (str, books.isbn), in the
//               order they were added.
package stubserver;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Textbook paths. Requests carry the teacher as userUuid; an unknown teacher answers
 * {"code":21}.
 *
 * - /AppSvr/GetBookList/ ReqGetBookListPack {userUuid, category, subject, indexBegin,
 *   indexCount} → {code, books:[{bookName, author, press, isbn, coverURL, fileURL}]}: the
 *   catalogue in seed order, category / subject 0 = any, the page from indexBegin (indexCount
 *   0 = the rest).
 * - /AppSvr/GetTeacherBooks/ {userUuid} → {code, books:[same rows]}: the teacher's textbooks in
 *   the order added.
 * - /AppSvr/AddTeacherBooks/ {userUuid, booksISBN:[isbn]} → {code}: adds the books the teacher
 *   does not have yet. {"code":41} when the list is empty or names a book not in the
 *   catalogue; then nothing is added.
 * - /AppSvr/RemoveTeacherBooks/ {userUuid, booksISBN:[isbn]} → {code}: removes them.
 *   {"code":41} when the list is empty or names a book the teacher does not have; then nothing
 *   is removed.
 * - GET FILES + name (the path of a book's fileURL) → the book file that
 *   xmlreader.DomXMLReader reads: a root element with attributes name, author, press, isbn and
 *   one {@code <chapter name="…"/>} per chapter; 404 for no such book.
 * - /AppSvr/GetHomeworkMessage/ {userUuid, homeworkId} → {code, teacherName, teacherPicURL,
 *   messages:[{parentPicURL, sections:[{userType (1 parent, 2 teacher), time (Unix
 *   MILLISECONDS), message}]}]}: the thread under the homework, ReviewPaths' "reviews" entry of
 *   that homeworkId, as one group (messages empty when nobody wrote yet); {"code":41} for a
 *   homework that is not one of the teacher's. The teacher has now read the thread: the review's
 *   unread mark is cleared. SetHomeworkMessage (ReviewPaths) adds to it.
 */
final class TextbookPaths {

	static final int NO_BOOK = 41;

	/** Where the book files are served. */
	static final String FILES = "/books/";

	private TextbookPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/AppSvr/GetBookList/", r -> bookList(data, r));
		server.route("/AppSvr/GetTeacherBooks/", r -> teacherBooks(data, r));
		server.route("/AppSvr/AddTeacherBooks/", r -> addTeacherBooks(data, r));
		server.route("/AppSvr/RemoveTeacherBooks/", r -> removeTeacherBooks(data, r));
		server.routePrefix(FILES, r -> bookFile(data, r));
		server.route("/AppSvr/GetHomeworkMessage/", r -> homeworkMessages(data, r));
	}

	/** The catalogue, filtered by category and subject (0 = any), one page. */
	static Reply bookList(Data data, Request r) {
		if (data.teacher(r.string("userUuid")) == null) {
			return CorePaths.code(AccountPaths.NO_USER);
		}
		int category = r.integer("category", 0);
		int subject = r.integer("subject", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject book : data.list("books")) {
			if ((category == 0 || category == CorePaths.integer(book, "category", 0))
					&& (subject == 0 || subject == CorePaths.integer(book, "subject", 0))) {
				found.add(book);
			}
		}
		int begin = Math.max(0, r.integer("indexBegin", 0));
		int count = r.integer("indexCount", 0);
		int end = count > 0 ? Math.min(found.size(), begin + count) : found.size();
		return books(begin >= end ? new ArrayList<JsonObject>() : found.subList(begin, end));
	}

	/** The teacher's textbooks. */
	static Reply teacherBooks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(AccountPaths.NO_USER);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject held : data.list("teacherBooks")) {
			JsonObject book = data.find("books", "isbn", CorePaths.string(held, "isbn"));
			if (teacherUuid.equals(CorePaths.string(held, "teacherUuid")) && book != null) {
				found.add(book);
			}
		}
		return books(found);
	}

	/** Adds the listed books to the teacher's; all or nothing. */
	static Reply addTeacherBooks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(AccountPaths.NO_USER);
		}
		Set<String> isbns = isbns(r);
		if (isbns.isEmpty()) {
			return CorePaths.code(NO_BOOK);
		}
		for (String isbn : isbns) {
			if (data.find("books", "isbn", isbn) == null) {
				return CorePaths.code(NO_BOOK);
			}
		}
		for (String isbn : isbns) {
			if (held(data, teacherUuid, isbn) == null) {
				JsonObject entry = new JsonObject();
				entry.addProperty("teacherUuid", teacherUuid);
				entry.addProperty("isbn", isbn);
				data.list("teacherBooks").add(entry);
			}
		}
		return CorePaths.code(AccountPaths.OK);
	}

	/** Removes the listed books from the teacher's; all or nothing. */
	static Reply removeTeacherBooks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(AccountPaths.NO_USER);
		}
		Set<String> isbns = isbns(r);
		if (isbns.isEmpty()) {
			return CorePaths.code(NO_BOOK);
		}
		for (String isbn : isbns) {
			if (held(data, teacherUuid, isbn) == null) {
				return CorePaths.code(NO_BOOK);
			}
		}
		for (Iterator<JsonObject> it = data.list("teacherBooks").iterator(); it.hasNext();) {
			JsonObject held = it.next();
			if (teacherUuid.equals(CorePaths.string(held, "teacherUuid"))
					&& isbns.contains(CorePaths.string(held, "isbn"))) {
				it.remove();
			}
		}
		return CorePaths.code(AccountPaths.OK);
	}

	/** GET FILES + name: the book file, built from the book whose fileURL has this path. */
	static Reply bookFile(Data data, Request r) {
		JsonObject book = null;
		for (JsonObject b : data.list("books")) {
			if (r.path().equals(path(CorePaths.string(b, "fileURL")))) {
				book = b;
			}
		}
		if (book == null) {
			return Reply.status(404, "no such book file: " + r.path());
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<book name=\"").append(escape(CorePaths.string(book, "bookName")))
				.append("\" author=\"").append(escape(CorePaths.string(book, "author")))
				.append("\" press=\"").append(escape(CorePaths.string(book, "press")))
				.append("\" isbn=\"").append(escape(CorePaths.string(book, "isbn"))).append("\">\n");
		for (JsonElement chapter : book.getAsJsonArray("chapters")) {
			xml.append("\t<chapter name=\"").append(escape(chapter.getAsString())).append("\"/>\n");
		}
		xml.append("</book>\n");
		return Reply.bytes(xml.toString().getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8");
	}

	// ---- homework messages and the assigned homework ----

	/** {userUuid, homeworkId} → the homework's message thread, now read. */
	static Reply homeworkMessages(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		JsonObject teacher = data.teacher(teacherUuid);
		if (teacher == null) {
			return CorePaths.code(AccountPaths.NO_USER);
		}
		JsonObject review = ReviewPaths.review(data, r.integer("homeworkId", 0));
		JsonObject lesson = review == null ? null : data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
		if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))) {
			return CorePaths.code(ReviewPaths.NOT_FOUND);
		}
		review.addProperty("unread", false);
		JsonArray thread = new JsonArray();
		List<JsonObject> messages = CorePaths.objects(review, "messages");
		if (!messages.isEmpty()) {
			JsonArray sections = new JsonArray();
			for (JsonObject m : messages) {
				JsonObject s = new JsonObject();
				s.addProperty("userType", CorePaths.integer(m, "userType", ReviewPaths.PARENT));
				s.addProperty("time", CorePaths.seconds(m, "time"));
				s.addProperty("message", CorePaths.string(m, "message"));
				sections.add(s);
			}
			JsonObject group = new JsonObject();
			// the seed's parents have no photos
			group.addProperty("parentPicURL", "");
			group.add("sections", sections);
			thread.add(group);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", AccountPaths.OK);
		answer.addProperty("teacherName", CorePaths.string(teacher, "name"));
		answer.addProperty("teacherPicURL", CorePaths.string(teacher, "iconURL"));
		answer.add("messages", thread);
		return Reply.json(answer);
	}

	/**
	 * The lesson of a SetStudentHomework request that names none (NewWorkEditAct sends uuid,
	 * courseId, homeworkId and date, no scheduleUuid): the lesson of the review homeworkId names,
	 * else the teacher's first lesson of that course with that student on that date; null when
	 * there is none.
	 */
	static JsonObject assignedLesson(Data data, Request r) {
		JsonObject review = ReviewPaths.review(data, r.integer("homeworkId", 0));
		if (review != null) {
			return data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
		}
		LocalDate day = CorePaths.parseDate(r.string("date"));
		String teacherUuid = r.string("userUuid");
		String studentUuid = r.string("uuid");
		if (day == null || teacherUuid == null || studentUuid == null || studentUuid.isEmpty()) {
			return null;
		}
		for (JsonObject lesson : CorePaths.teacherLessons(data, teacherUuid, day, day, studentUuid)) {
			if (CorePaths.integer(lesson, "courseId", 0) == r.integer("courseId", 0)) {
				return lesson;
			}
		}
		return null;
	}

	/**
	 * A homework's sections with every key NewWorkEditAct and TeacherLastHomeworkActivity read
	 * (bookName, coverURL, isbn, author, chapters, note, pictureURLs, pictures, voiceURL): the
	 * app sends them with fastjson, which leaves out what is null, e.g. the note of a section
	 * picked from a book and sent at once. Missing texts become "", missing lists [].
	 */
	static JsonArray sections(JsonArray sections) {
		for (JsonElement e : sections) {
			if (!e.isJsonObject()) {
				continue;
			}
			JsonObject section = e.getAsJsonObject();
			for (String text : new String[] { "bookName", "coverURL", "isbn", "author", "note", "voiceURL" }) {
				if (!section.has(text) || section.get(text).isJsonNull()) {
					section.addProperty(text, "");
				}
			}
			for (String list : new String[] { "chapters", "pictureURLs", "pictures" }) {
				if (!section.has(list) || !section.get(list).isJsonArray()) {
					section.add(list, new JsonArray());
				}
			}
			OlderScreenPaths.workSection(section);
		}
		return sections;
	}

	/** {code:1, books:[{bookName, author, press, isbn, coverURL, fileURL}]}. */
	private static Reply books(List<JsonObject> books) {
		JsonArray rows = new JsonArray();
		for (JsonObject book : books) {
			JsonObject row = new JsonObject();
			row.addProperty("bookName", CorePaths.string(book, "bookName"));
			row.addProperty("author", CorePaths.string(book, "author"));
			row.addProperty("press", CorePaths.string(book, "press"));
			row.addProperty("isbn", CorePaths.string(book, "isbn"));
			row.addProperty("coverURL", CorePaths.string(book, "coverURL"));
			row.addProperty("fileURL", CorePaths.string(book, "fileURL"));
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", AccountPaths.OK);
		answer.add("books", rows);
		return Reply.json(answer);
	}

	/** The teacher's teacherBooks entry of that book, or null. */
	private static JsonObject held(Data data, String teacherUuid, String isbn) {
		for (JsonObject held : data.list("teacherBooks")) {
			if (teacherUuid.equals(CorePaths.string(held, "teacherUuid"))
					&& isbn.equals(CorePaths.string(held, "isbn"))) {
				return held;
			}
		}
		return null;
	}

	/** The request's booksISBN, each once. */
	private static Set<String> isbns(Request r) {
		Set<String> isbns = new LinkedHashSet<String>();
		JsonElement list = r.body().get("booksISBN");
		if (list != null && list.isJsonArray()) {
			for (JsonElement isbn : list.getAsJsonArray()) {
				if (!isbn.isJsonNull() && !isbn.getAsString().trim().isEmpty()) {
					isbns.add(isbn.getAsString().trim());
				}
			}
		}
		return isbns;
	}

	/** The path of a URL ("" when it has none). */
	private static String path(String url) {
		try {
			String path = URI.create(url).getPath();
			return path == null ? "" : path;
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
