// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the paths of the Find area (a teacher's classes, a
// student's profile and lessons, organisation albums, training organisations, cloud-class
// documents and their viewing records).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Find paths. Requests carry the teacher as userUuid; an unknown teacher answers code 21 (with the
 * empty list the screen reads, where it reads one without looking at the code).
 *
 * Seed lists of this area (every field present):
 * - orgAlbums: id (int), orgId (int, organizations.id), name (str). An organisation may have any
 *   number of albums; the album screen shows tabs for the first four.
 * - albumPhotos: id (int), albumId (int, orgAlbums.id), name, description (str). Each photo's
 *   picture is made at start (a small PNG in the photo's colour) and served as the uploaded file
 *   "orgalbum/ID.png" (/qiniu/file/orgalbum/ID.png).
 * - trainings: id (int), name, subjects (str), grade (double, 0 to 5), introduce (str): the
 *   training organisations of Find's "找培训".
 * - cloudClassDocuments: id (int), resourceId (int, the cloud-class resource of
 *   /app/resourse/getResourseListByOrgId), title (str), pages (int), sourseType (int, 1 = PDF),
 *   duration (int), orgId (int). Each document is a PDF made at start with that many pages (the
 *   title in its information dictionary, "Page N / M" on each page) and served as the uploaded
 *   file "cloudclass/ID.pdf".
 * - cloudClassWatches (filled by watchResoureRecord): documentId (int), userUuid (str), watchTime
 *   (int, seconds viewed), isEnd, currentPosition (int), time (long, Unix seconds of the record).
 * - students' purchases may carry expireTime (int, Unix seconds the package is valid until; absent
 *   or 0 = no limit).
 *
 * - /AppSvr/TeacherClassInfo/ {clientType, userUuid} → {code, classList:[{className, stuNum,
 *   orgName, classId}]}: the one-to-many courses the teacher teaches (classId = courseId, stuNum =
 *   the students with a purchase of it taught by the teacher).
 * - /AppSvr/StudentDetails/ {clientType, userUuid, uuid} → {code, birthday, sex, description,
 *   courses:[{course, courseId, organization, totalHours, beenHours, expireTime}]}, one course a
 *   purchase the teacher teaches; code 41 for a student who is not the teacher's.
 * - /AppSvr/UnfinishedCourses/ and /AppSvr/FinishedCourses/ {clientType, userUuid, uuid,
 *   subjectId, indexBegin, indexCount, courseIds, live} → {code, courses:[row]}: the teacher's
 *   lessons that have not ended yet (by timeBegin) / have ended (latest first), of the student
 *   uuid when it is not empty, of the courses courseIds when given, only live ones when live is
 *   true; the page indexBegin, indexCount (20 when absent). subjectId is ignored (the data has no
 *   subject ids; the app sends 0). A row is CorePaths.courseRow with studentName the requested
 *   student's, isBk (bool) and isBook ("true"/"false", a string as the app reads it) from the
 *   lesson (false when absent).
 * - /AppSvr/OrganizationAlbums/ {clientType, userUuid, orgId} → {code, albums:[{id, name}]};
 *   code 42 (and no albums) for an unknown organisation.
 * - /AppSvr/AlbumPhotos/ {clientType, userUuid, albumId, indexBegin, indexCount} → {code,
 *   photos:[{name, description, photoURL}]}, the page of the album's photos; code 43 (and no
 *   photos) for an unknown album.
 * - /AppSvr/Trainings/ {clientType, userUuid} → {code, trainings:[{name, subjects, grade,
 *   introduce}]} (the path FindPeixunActivity calls; the first commit names none).
 * - /app/resourse/getResourseById {id (the resource), userType, userUuid} → {code, data:[{id,
 *   resoureId, tiltle, sourseUrl, sourseType, duration, orgId, resourseFoot}]} (the app's
 *   spellings), the resource's documents by id; sourseUrl the absolute address of the PDF on this
 *   server, resourseFoot the teacher's latest viewing record of it ({watchTime, isEnd,
 *   currentPosition, time}) or absent. Code 44 (and no data) when the resource has no documents.
 * - /app/resourse/watchResoureRecord {id (the document), userType, userUuid, watchTime, isEnd,
 *   currentPosition} → {code}; stores a viewing record in cloudClassWatches; code 44 for an
 *   unknown document.
 */
final class FindPaths {

	static final int OK = AccountPaths.OK;
	static final int NO_USER = AccountPaths.NO_USER;
	static final int NO_STUDENT = 41;
	static final int NO_ORG = 42;
	static final int NO_ALBUM = 43;
	static final int NO_DOCUMENT = 44;

	/** The page size when the request gives none. */
	static final int PAGE = 20;

	private FindPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		makeFiles(data);
		server.route("/AppSvr/TeacherClassInfo/", r -> classInfo(data, r));
		server.route("/AppSvr/StudentDetails/", r -> studentDetails(data, r));
		server.route("/AppSvr/UnfinishedCourses/", r -> studentLessons(data, r, false));
		server.route("/AppSvr/FinishedCourses/", r -> studentLessons(data, r, true));
		server.route("/AppSvr/OrganizationAlbums/", r -> orgAlbums(data, r));
		server.route("/AppSvr/AlbumPhotos/", r -> albumPhotos(server, r));
		server.route("/AppSvr/Trainings/", r -> trainings(data, r));
		server.route("/app/resourse/getResourseById", r -> documents(server, r));
		server.route("/app/resourse/watchResoureRecord", r -> watch(data, r));
	}

	// ---- a teacher's classes and students ----

	/** {clientType, userUuid} → the teacher's one-to-many courses with their numbers of students. */
	static Reply classInfo(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonArray classes = new JsonArray();
		for (JsonObject course : data.list("courses")) {
			if (CorePaths.integer(course, "method", 1) != 2 || !teaches(course, teacherUuid)) {
				continue;
			}
			int classId = CorePaths.integer(course, "courseId", 0);
			int students = 0;
			for (JsonObject s : data.list("students")) {
				if (purchase(s, teacherUuid, classId) != null) {
					students++;
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("className", CorePaths.string(course, "courseName"));
			row.addProperty("stuNum", students);
			row.addProperty("orgName", CorePaths.string(data.organization(CorePaths.integer(course, "orgId", 0)), "name"));
			row.addProperty("classId", classId);
			classes.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("classList", classes);
		return Reply.json(answer);
	}

	/** {clientType, userUuid, uuid} → the student's profile and the courses the teacher teaches them. */
	static Reply studentDetails(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonObject student = data.student(r.string("uuid"));
		JsonArray courses = new JsonArray();
		for (JsonObject p : CorePaths.objects(student, "purchases")) {
			if (!teacherUuid.equals(CorePaths.string(p, "teacherUuid"))) {
				continue;
			}
			JsonObject course = data.course(CorePaths.integer(p, "courseId", 0));
			JsonObject row = new JsonObject();
			row.addProperty("course", CorePaths.string(course, "courseName"));
			row.addProperty("courseId", CorePaths.integer(p, "courseId", 0));
			row.addProperty("organization", CorePaths.string(data.organization(CorePaths.integer(course, "orgId", 0)), "name"));
			row.addProperty("totalHours", CorePaths.integer(p, "purchasedHours", 0));
			row.addProperty("beenHours", CorePaths.integer(p, "passedHours", 0));
			row.addProperty("expireTime", CorePaths.integer(p, "expireTime", 0));
			courses.add(row);
		}
		if (courses.size() == 0) {
			return CorePaths.code(NO_STUDENT);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.addProperty("birthday", CorePaths.string(student, "birthday"));
		answer.addProperty("sex", CorePaths.integer(student, "sex", 0));
		answer.addProperty("description", CorePaths.string(student, "description"));
		answer.add("courses", courses);
		return Reply.json(answer);
	}

	/** Unfinished (ended false) or finished (ended true) lessons of the teacher, filtered and paged. */
	static Reply studentLessons(Data data, Request r, boolean ended) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		String studentUuid = r.string("uuid");
		List<Integer> courseIds = new ArrayList<Integer>();
		JsonElement ids = r.body().get("courseIds");
		if (ids != null && ids.isJsonArray()) {
			for (JsonElement id : ids.getAsJsonArray()) {
				courseIds.add(id.getAsInt());
			}
		}
		boolean liveOnly = r.has("live") && r.body().get("live").getAsBoolean();
		long now = System.currentTimeMillis() / 1000L;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (!teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))
					|| (CorePaths.seconds(lesson, "timeEnd") <= now) != ended) {
				continue;
			}
			if (studentUuid != null && !studentUuid.isEmpty()
					&& !CorePaths.studentUuids(lesson).contains(studentUuid)) {
				continue;
			}
			if (!courseIds.isEmpty() && !courseIds.contains(CorePaths.integer(lesson, "courseId", 0))) {
				continue;
			}
			if (liveOnly && !CorePaths.bool(lesson, "isLive", false)) {
				continue;
			}
			found.add(lesson);
		}
		Comparator<JsonObject> byBegin = Comparator.comparingLong((JsonObject l) -> CorePaths.seconds(l, "timeBegin"))
				.thenComparingInt(l -> CorePaths.integer(l, "scheduleId", 0));
		found.sort(ended ? byBegin.reversed() : byBegin);
		JsonObject student = studentUuid == null || studentUuid.isEmpty() ? null : data.student(studentUuid);
		JsonArray rows = new JsonArray();
		for (JsonObject lesson : page(found, r)) {
			JsonObject row = CorePaths.courseRow(data, lesson);
			if (student != null) {
				row.addProperty("studentName", CorePaths.string(student, "name"));
			}
			row.addProperty("isBk", CorePaths.bool(lesson, "isBk", false));
			row.addProperty("isBook", Boolean.toString(CorePaths.bool(lesson, "isBook", false)));
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("courses", rows);
		return Reply.json(answer);
	}

	// ---- organisation albums ----

	/** {clientType, userUuid, orgId} → the organisation's albums. */
	static Reply orgAlbums(Data data, Request r) {
		JsonObject answer = new JsonObject();
		JsonArray albums = new JsonArray();
		answer.add("albums", albums);
		int orgId = r.integer("orgId", 0);
		if (data.teacher(r.string("userUuid")) == null) {
			answer.addProperty("code", NO_USER);
		} else if (data.organization(orgId) == null) {
			answer.addProperty("code", NO_ORG);
		} else {
			answer.addProperty("code", OK);
			for (JsonObject album : byId(data.list("orgAlbums"))) {
				if (CorePaths.integer(album, "orgId", 0) == orgId) {
					JsonObject row = new JsonObject();
					row.addProperty("id", CorePaths.integer(album, "id", 0));
					row.addProperty("name", CorePaths.string(album, "name"));
					albums.add(row);
				}
			}
		}
		return Reply.json(answer);
	}

	/** {clientType, userUuid, albumId, indexBegin, indexCount} → a page of the album's photos. */
	static Reply albumPhotos(StubServer server, Request r) {
		Data data = server.data();
		JsonObject answer = new JsonObject();
		JsonArray photos = new JsonArray();
		answer.add("photos", photos);
		int albumId = r.integer("albumId", 0);
		if (data.teacher(r.string("userUuid")) == null) {
			answer.addProperty("code", NO_USER);
		} else if (data.find("orgAlbums", "id", albumId) == null) {
			answer.addProperty("code", NO_ALBUM);
		} else {
			answer.addProperty("code", OK);
			List<JsonObject> inAlbum = new ArrayList<JsonObject>();
			for (JsonObject photo : byId(data.list("albumPhotos"))) {
				if (CorePaths.integer(photo, "albumId", 0) == albumId) {
					inAlbum.add(photo);
				}
			}
			for (JsonObject photo : page(inAlbum, r)) {
				JsonObject row = new JsonObject();
				row.addProperty("name", CorePaths.string(photo, "name"));
				row.addProperty("description", CorePaths.string(photo, "description"));
				row.addProperty("photoURL", fileUrl(server, photoKey(photo)));
				photos.add(row);
			}
		}
		return Reply.json(answer);
	}

	// ---- training organisations ----

	/** {clientType, userUuid} → the training organisations. */
	static Reply trainings(Data data, Request r) {
		if (data.teacher(r.string("userUuid")) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonArray rows = new JsonArray();
		for (JsonObject t : data.list("trainings")) {
			JsonObject row = new JsonObject();
			row.addProperty("name", CorePaths.string(t, "name"));
			row.addProperty("subjects", CorePaths.string(t, "subjects"));
			row.addProperty("grade", CorePaths.number(t, "grade"));
			row.addProperty("introduce", CorePaths.string(t, "introduce"));
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("trainings", rows);
		return Reply.json(answer);
	}

	// ---- cloud-class documents ----

	/** ReqBalance {id (the resource), userType, userUuid} → the resource's documents. */
	static Reply documents(StubServer server, Request r) {
		Data data = server.data();
		String teacherUuid = r.string("userUuid");
		JsonObject answer = new JsonObject();
		JsonArray rows = new JsonArray();
		if (data.teacher(teacherUuid) == null) {
			answer.addProperty("code", NO_USER);
			answer.add("data", rows);
			return Reply.json(answer);
		}
		int resourceId = r.integer("id", 0);
		for (JsonObject doc : byId(data.list("cloudClassDocuments"))) {
			if (CorePaths.integer(doc, "resourceId", 0) != resourceId) {
				continue;
			}
			int id = CorePaths.integer(doc, "id", 0);
			JsonObject row = new JsonObject();
			row.addProperty("id", id);
			row.addProperty("resoureId", resourceId);
			row.addProperty("tiltle", CorePaths.string(doc, "title"));
			row.addProperty("sourseUrl", fileUrl(server, documentKey(doc)));
			row.addProperty("sourseType", CorePaths.integer(doc, "sourseType", 1));
			row.addProperty("duration", CorePaths.integer(doc, "duration", 0));
			row.addProperty("orgId", CorePaths.integer(doc, "orgId", 0));
			JsonObject foot = null;
			for (JsonObject w : data.list("cloudClassWatches")) {
				if (CorePaths.integer(w, "documentId", 0) == id && teacherUuid.equals(CorePaths.string(w, "userUuid"))) {
					foot = w;
				}
			}
			if (foot != null) {
				JsonObject f = new JsonObject();
				for (String key : new String[] { "watchTime", "isEnd", "currentPosition", "time" }) {
					f.add(key, foot.get(key));
				}
				row.add("resourseFoot", f);
			}
			rows.add(row);
		}
		answer.addProperty("code", rows.size() > 0 ? OK : NO_DOCUMENT);
		answer.add("data", rows);
		return Reply.json(answer);
	}

	/** ReqBalance {id (the document), userType, userUuid, watchTime, isEnd, currentPosition} → {code}. */
	static Reply watch(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		int documentId = r.integer("id", 0);
		if (data.find("cloudClassDocuments", "id", documentId) == null) {
			return CorePaths.code(NO_DOCUMENT);
		}
		JsonObject w = new JsonObject();
		w.addProperty("documentId", documentId);
		w.addProperty("userUuid", teacherUuid);
		w.addProperty("watchTime", Math.max(r.integer("watchTime", 0), 0));
		w.addProperty("isEnd", r.integer("isEnd", 0));
		w.addProperty("currentPosition", r.integer("currentPosition", 0));
		w.addProperty("time", System.currentTimeMillis() / 1000L);
		data.list("cloudClassWatches").add(w);
		return CorePaths.code(OK);
	}

	// ---- helpers ----

	/** True when the course names the teacher among its teachers. */
	private static boolean teaches(JsonObject course, String teacherUuid) {
		JsonElement teachers = course.get("teachers");
		if (teachers != null && teachers.isJsonArray()) {
			for (JsonElement t : teachers.getAsJsonArray()) {
				if (teacherUuid.equals(t.getAsString())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The student's purchase of the course taught by the teacher, or null. */
	private static JsonObject purchase(JsonObject student, String teacherUuid, int courseId) {
		for (JsonObject p : CorePaths.objects(student, "purchases")) {
			if (CorePaths.integer(p, "courseId", 0) == courseId && teacherUuid.equals(CorePaths.string(p, "teacherUuid"))) {
				return p;
			}
		}
		return null;
	}

	/** The items from indexBegin, at most indexCount of them (PAGE when absent). */
	private static List<JsonObject> page(List<JsonObject> items, Request r) {
		int begin = Math.max(r.integer("indexBegin", 0), 0);
		int count = r.integer("indexCount", PAGE);
		if (count <= 0) {
			count = PAGE;
		}
		if (begin >= items.size()) {
			return new ArrayList<JsonObject>();
		}
		return items.subList(begin, Math.min(items.size(), begin + count));
	}

	private static List<JsonObject> byId(List<JsonObject> list) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(list);
		sorted.sort(Comparator.comparingInt((JsonObject o) -> CorePaths.integer(o, "id", 0)));
		return sorted;
	}

	private static String photoKey(JsonObject photo) {
		return "orgalbum/" + CorePaths.integer(photo, "id", 0) + ".png";
	}

	private static String documentKey(JsonObject doc) {
		return "cloudclass/" + CorePaths.integer(doc, "id", 0) + ".pdf";
	}

	/** The address this server serves an uploaded file at. */
	private static String fileUrl(StubServer server, String key) {
		return server.baseUrl() + UploadPaths.FILES + key;
	}

	/** Makes the seed photos' pictures and the documents' PDFs and stores them as uploaded files. */
	static void makeFiles(Data data) {
		for (JsonObject photo : data.list("albumPhotos")) {
			data.storeFile(photoKey(photo), png(CorePaths.integer(photo, "id", 0)));
		}
		for (JsonObject doc : data.list("cloudClassDocuments")) {
			data.storeFile(documentKey(doc), pdf(CorePaths.string(doc, "title"), Math.max(1, CorePaths.integer(doc, "pages", 1))));
		}
	}

	/** A 160×120 PNG in a colour of its own. */
	static byte[] png(int id) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((id * 0.13f) % 1f, 0.5f, 0.9f));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * A PDF of the given number of A4 pages, each saying "Page N / M" in Helvetica, the title in
	 * the information dictionary (UTF-16BE, so Chinese titles survive).
	 */
	static byte[] pdf(String title, int pages) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(i == 0 ? "" : " ").append(5 + 2 * i).append(" 0 R");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		StringBuilder hex = new StringBuilder("FEFF");
		for (byte b : title.getBytes(StandardCharsets.UTF_16BE)) {
			hex.append(String.format("%02X", b & 0xff));
		}
		objects.add("<< /Title <" + hex + "> /Producer (stub server) >>");
		for (int i = 0; i < pages; i++) {
			String text = "BT /F1 36 Tf 72 700 Td (Page " + (i + 1) + " / " + pages + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (6 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 4 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
