// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the paths of the home screen's tabs (banners, the
// homework lists, the cloud-class list, the app update and its download). The organisation news
// and the leave and change notices are MessagePaths'.
//
// The lists these paths keep (seed.json). The homework lists read ReviewPaths' "reviews" (a
// homework a teacher set a student is that student's review of the lesson) and CorePaths'
// "lessons".
//
// adverts        Home banners: id (int), orgId (int, the organisation that shows it), title,
//                content, bannerKey (str, the picture's address), sourceUrl (str, the page the
//                banner opens, without "http://"), imageKeys (str).
// cloudResources Cloud-class resources: id (int), orgId (int), title, label (str, labels joined
//                by "，"), mainPicture (str, a picture's address), presentation (str).
// appVersions    Released versions of the apps: clientType (int, 2 = this teacher app), version
//                ("1.2", numeric parts), force (bool, every older version must update), changeLog
//                (str; the two characters backslash and n mark a line break, as the app reads
//                it), message (str), file (str, the package's file name under /app/download/).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Home-screen paths.
 *
 * - /app/tAdvert/list, body the bare array of the teacher's organisation ids → bare array of
 *   those organisations' banners [{title, content, bannerKey, sourceUrl, imageKeys}].
 * - /AppSvr/TeacherLastHomeworks/ {userUuid, indexBegin, indexCount} → {code, homeworks:
 *   [{homeworkId, studentUuid, studentName, courseName, orgId, messageFlag, date}]}, the
 *   teacher's homeworks: the reviews of the teacher's lessons that are a student's (one-to-one
 *   reviews and class students' own; a class part has no student), those with a parents' message
 *   the teacher has not read first (the home tab's badge reads the first row only), then latest
 *   lesson first. date is the lesson's day, orgId the lesson's, messageFlag the review's thread
 *   ({@link ReviewPaths#messageFlag}: 0 no parents' message, 1 read, 2 unread).
 * - /AppSvr/StudentsDayHomeworks/ {userUuid, date} → {code, homeworks:[row]}: one row per
 *   student of each of the teacher's lessons that day; /AppSvr/StudentsUnsetHomeworks/
 *   {userUuid, dateBegin, dateEnd}: the same rows for those days, only where no homework is set
 *   yet. row = {uuid, name, iconURL (the student's), orgId, orgName, courseId, courseName,
 *   startTime, endTime (seconds), regApp, homeworkId (the student's review of the lesson, 0 =
 *   none)}. 21 unknown teacher, 31 bad date.
 * - /app/resourse/getResourseListByOrgId {userUuid, userType, keyWord} → {success, message,
 *   data:[{id, title, label, mainPicture, presentation}]}: the resources of the teacher's
 *   organisations whose title or label holds the key word (all for an empty one); an unknown
 *   teacher gets success false and no data.
 * - /AppSvr/CheckUpdateA/ {clientType, version} → {code 1, message, version, url, changeLog,
 *   force} for the newest version of that app above the one sent (force when any version above
 *   it is forced), else {"code":0}: nothing newer.
 * - GET /app/download/{file} → the package of the version with that file: a zip whose entry
 *   "version.properties" holds the app's package, version name and change log; 404 for another
 *   name.
 */
final class HomePaths {

	static final String DOWNLOADS = "/app/download/";
	/** CheckUpdateA: the app is up to date. */
	static final int NO_UPDATE = 0;
	/** The package every version of the teacher app (clientType 2) carries. */
	static final String TEACHER_PACKAGE = "com.norratec.zxzmteacher";

	private HomePaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/app/tAdvert/list", r -> adverts(data, r));
		server.route("/AppSvr/TeacherLastHomeworks/", r -> lastHomeworks(data, r));
		server.route("/AppSvr/StudentsDayHomeworks/", r -> studentHomeworks(data, r, r.string("date"), r.string("date"), false));
		server.route("/AppSvr/StudentsUnsetHomeworks/", r -> studentHomeworks(data, r, r.string("dateBegin"), r.string("dateEnd"), true));
		server.route("/app/resourse/getResourseListByOrgId", r -> cloudResources(data, r));
		server.route("/AppSvr/CheckUpdateA/", r -> checkUpdate(data, r));
		server.routePrefix(DOWNLOADS, r -> download(data, r));
	}

	// ---- banners ----

	/** Body [orgId…] → the banners of those organisations. */
	static Reply adverts(Data data, Request r) {
		List<Integer> orgs = orgIds(r);
		JsonArray rows = new JsonArray();
		for (JsonObject a : data.list("adverts")) {
			if (!orgs.contains(CorePaths.integer(a, "orgId", 0))) {
				continue;
			}
			JsonObject row = new JsonObject();
			for (String key : new String[] { "title", "content", "bannerKey", "sourceUrl", "imageKeys" }) {
				row.addProperty(key, CorePaths.string(a, key));
			}
			rows.add(row);
		}
		return Reply.json(rows);
	}

	// ---- homework lists ----

	/** {userUuid, indexBegin, indexCount} → a page of the teacher's homeworks, unread replies first, then latest first. */
	static Reply lastHomeworks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject review : data.list("reviews")) {
			JsonObject lesson = data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
			if (lesson != null && teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))
					&& !CorePaths.string(review, "studentUuid").isEmpty()) {
				found.add(review);
			}
		}
		found.sort(Comparator.comparing((JsonObject h) -> ReviewPaths.messageFlag(h) == ReviewPaths.UNREAD)
				.thenComparingLong(h -> CorePaths.seconds(data.lessonByUuid(CorePaths.string(h, "scheduleUuid")), "timeBegin"))
				.thenComparingInt(h -> CorePaths.integer(h, "homeworkId", 0)).reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject h : page(found, Math.max(r.integer("indexBegin", 0), 0), r.integer("indexCount", 10))) {
			JsonObject lesson = data.lessonByUuid(CorePaths.string(h, "scheduleUuid"));
			JsonObject row = new JsonObject();
			row.addProperty("homeworkId", CorePaths.integer(h, "homeworkId", 0));
			row.addProperty("studentUuid", CorePaths.string(h, "studentUuid"));
			row.addProperty("studentName", CorePaths.string(data.student(CorePaths.string(h, "studentUuid")), "name"));
			row.addProperty("courseName", CorePaths.string(data.course(CorePaths.integer(lesson, "courseId", 0)), "courseName"));
			row.addProperty("orgId", CorePaths.integer(lesson, "orgId", 0));
			row.addProperty("messageFlag", ReviewPaths.messageFlag(h));
			row.addProperty("date", CorePaths.lessonDay(lesson).toString());
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("homeworks", rows);
		return Reply.json(answer);
	}

	/** The students of the teacher's lessons from day begin to day end (only those with no homework when unset). */
	static Reply studentHomeworks(Data data, Request r, String begin, String end, boolean unset) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		LocalDate from = CorePaths.parseDate(begin);
		LocalDate to = CorePaths.parseDate(end);
		if (from == null || to == null) {
			return CorePaths.code(CorePaths.BAD_DATE);
		}
		JsonArray rows = new JsonArray();
		for (JsonObject lesson : CorePaths.teacherLessons(data, teacherUuid, from, to, null)) {
			JsonObject course = data.course(CorePaths.integer(lesson, "courseId", 0));
			JsonObject org = data.organization(CorePaths.integer(lesson, "orgId", 0));
			for (String studentUuid : CorePaths.studentUuids(lesson)) {
				int homeworkId = homeworkId(data, lesson, studentUuid);
				if (unset && homeworkId != 0) {
					continue;
				}
				JsonObject student = data.student(studentUuid);
				JsonObject row = new JsonObject();
				row.addProperty("uuid", studentUuid);
				row.addProperty("name", CorePaths.string(student, "name"));
				row.addProperty("iconURL", CorePaths.string(student, "iconURL"));
				row.addProperty("orgId", CorePaths.integer(lesson, "orgId", 0));
				row.addProperty("orgName", CorePaths.string(org, "name"));
				row.addProperty("courseId", CorePaths.integer(lesson, "courseId", 0));
				row.addProperty("courseName", CorePaths.string(course, "courseName"));
				row.addProperty("startTime", CorePaths.seconds(lesson, "timeBegin"));
				row.addProperty("endTime", CorePaths.seconds(lesson, "timeEnd"));
				row.addProperty("regApp", CorePaths.bool(student, "regApp", false));
				row.addProperty("homeworkId", homeworkId);
				rows.add(row);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("homeworks", rows);
		return Reply.json(answer);
	}

	/** The homework the student got for the lesson: the student's review of it, else 0. */
	static int homeworkId(Data data, JsonObject lesson, String studentUuid) {
		return CorePaths.integer(ReviewPaths.reviewOf(data, CorePaths.string(lesson, "scheduleUuid"), studentUuid), "homeworkId", 0);
	}

	// ---- cloud class ----

	/** {userUuid, userType, keyWord} → the resources of the teacher's organisations matching the key word. */
	static Reply cloudResources(Data data, Request r) {
		JsonObject teacher = data.teacher(r.string("userUuid"));
		JsonObject answer = new JsonObject();
		JsonArray rows = new JsonArray();
		answer.addProperty("success", teacher != null);
		answer.addProperty("message", teacher != null ? "" : "no such teacher");
		answer.add("data", rows);
		if (teacher == null) {
			return Reply.json(answer);
		}
		List<Integer> orgs = new ArrayList<Integer>();
		for (JsonElement id : teacher.getAsJsonArray("orgList")) {
			orgs.add(id.getAsInt());
		}
		String keyWord = r.string("keyWord") == null ? "" : r.string("keyWord").trim();
		for (JsonObject res : data.list("cloudResources")) {
			if (!orgs.contains(CorePaths.integer(res, "orgId", 0))) {
				continue;
			}
			if (!CorePaths.string(res, "title").contains(keyWord) && !CorePaths.string(res, "label").contains(keyWord)) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", CorePaths.integer(res, "id", 0));
			for (String key : new String[] { "title", "label", "mainPicture", "presentation" }) {
				row.addProperty(key, CorePaths.string(res, key));
			}
			rows.add(row);
		}
		return Reply.json(answer);
	}

	// ---- app update ----

	/** {clientType, version} → the newest version above the one sent, or {"code":0}. */
	static Reply checkUpdate(Data data, Request r) {
		int clientType = r.integer("clientType", 0);
		String current = r.string("version") == null ? "" : r.string("version");
		JsonObject newest = null;
		boolean force = false;
		for (JsonObject v : data.list("appVersions")) {
			if (CorePaths.integer(v, "clientType", 0) != clientType
					|| compareVersions(CorePaths.string(v, "version"), current) <= 0) {
				continue;
			}
			force |= CorePaths.bool(v, "force", false);
			if (newest == null || compareVersions(CorePaths.string(v, "version"), CorePaths.string(newest, "version")) > 0) {
				newest = v;
			}
		}
		if (newest == null) {
			return CorePaths.code(NO_UPDATE);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.addProperty("message", CorePaths.string(newest, "message"));
		answer.addProperty("version", CorePaths.string(newest, "version"));
		answer.addProperty("url", "https://www.teacher-app.example" + DOWNLOADS + CorePaths.string(newest, "file"));
		answer.addProperty("changeLog", CorePaths.string(newest, "changeLog"));
		answer.addProperty("force", force);
		return Reply.json(answer);
	}

	/** GET /app/download/{file} → the package of the version stored with that file name. */
	static Reply download(Data data, Request r) throws IOException {
		JsonObject version = data.find("appVersions", "file", r.path().substring(DOWNLOADS.length()));
		if (version == null) {
			return Reply.status(404, "no such file: " + r.path());
		}
		return Reply.bytes(packageBytes(version), "application/vnd.android.package-archive");
	}

	/**
	 * A version's package: a zip (as an APK is) with one entry, "version.properties", naming the
	 * package, the version and its change log. Built from the stored version, the same every time.
	 */
	static byte[] packageBytes(JsonObject version) throws IOException {
		String text = "package=" + TEACHER_PACKAGE + "\nversionName=" + CorePaths.string(version, "version")
				+ "\nchangeLog=" + CorePaths.string(version, "changeLog") + "\n";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry("version.properties");
			entry.setTime(0L);
			zip.putNextEntry(entry);
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Compares "1.10" and "1.9" part by part as numbers (a missing part counts 0, a non-number -1). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? versionPart(x[i]) : 0;
			int q = i < y.length ? versionPart(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- helpers ----

	/** The request body as a list of organisation ids (none when it is not an array). */
	private static List<Integer> orgIds(Request r) {
		List<Integer> ids = new ArrayList<Integer>();
		if (r.json().isJsonArray()) {
			for (JsonElement e : r.json().getAsJsonArray()) {
				ids.add(e.getAsInt());
			}
		}
		return ids;
	}

	private static List<JsonObject> page(List<JsonObject> all, int begin, int count) {
		if (begin >= all.size() || count <= 0) {
			return new ArrayList<JsonObject>();
		}
		return all.subList(begin, Math.min(all.size(), begin + count));
	}
}
