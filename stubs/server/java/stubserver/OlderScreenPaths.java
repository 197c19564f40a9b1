// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the paths that only the older screens of the first
// commit call (screens nothing in the app starts any more; each is opened by the Intent its
// callers would send).
package stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Paths of the older screens. The teacher is userUuid: an unknown one answers {"code":21}.
 *
 * - /AppSvr/ChildClassRecord/ {clientType, userUuid, uuid (the student), subjectId, indexBegin,
 *   indexCount} → a student's hours record (RecordActivity, 课时消耗记录). A "subject" is one of
 *   the student's purchases that the teacher teaches (students[].purchases), named by its course.
 *   - subjectId 0 → {code, subjects:[{id (the courseId), name (the course's name), been
 *     (passedHours), remain (purchasedHours - passedHours, not below 0), total
 *     (purchasedHours)}]}.
 *   - subjectId a courseId → {code, classes:[{org, room (names, "" for none), course, teacher
 *     (the lesson's teacher's name), timeBegin, timeEnd, timeSigned (Unix seconds; 0 = no
 *     attendance taken), manualSign (true when the attendance was taken by hand, the teacher's
 *     roll call: timeSigned > 0), status (16 on leave: attendanceType 2 or a leave request, 8
 *     absent: attendanceType 1, else 0)}]}: the student's lessons of that course that have begun,
 *     latest first, the page indexBegin, indexCount (20 when absent or not above 0).
 *   Code 41 (no subjects, no classes) for a student who is not the teacher's or a subject that is
 *   not one of the student's subjects with this teacher.
 * - The sections of a homework that WorkEditActivity (the oldest editor) sent are its WorkContent
 *   items {book, chapter, section, knowledge, skill1, skill2, type, times, note, star, picture
 *   (key), voice (key)}, stored as sent (fastjson leaves out what is null). GetStudentHomework
 *   answers them with every key that screen reads: texts "" when absent, star false, and the
 *   addresses of the uploads, pictureURL and voiceURL ({@link #workSection}).
 */
final class OlderScreenPaths {

	static final int OK = AccountPaths.OK;
	static final int NO_USER = AccountPaths.NO_USER;
	static final int NOT_FOUND = 41;

	static final int STATUS_ABSENT = 8;
	static final int STATUS_LEAVE = 16;

	private OlderScreenPaths() {
	}

	/** Where the server serves the uploaded files (base URL + UploadPaths.FILES), once it is bound. */
	private static volatile String files = UploadPaths.FILES;

	static void register(StubServer server) {
		Data data = server.data();
		files = server.baseUrl() + UploadPaths.FILES;
		server.route("/AppSvr/ChildClassRecord/", r -> classRecord(data, r));
	}

	/** A WorkEditActivity item of a homework's sections (one with a "book"), completed as that screen reads it. */
	static void workSection(JsonObject section) {
		if (!section.has("book")) {
			return;
		}
		for (String text : new String[] { "book", "chapter", "section", "knowledge", "skill1", "skill2", "type", "times",
				"note", "picture", "voice" }) {
			if (!section.has(text) || section.get(text).isJsonNull()) {
				section.addProperty(text, "");
			}
		}
		if (!section.has("star") || section.get("star").isJsonNull()) {
			section.addProperty("star", false);
		}
		String picture = CorePaths.string(section, "picture");
		section.addProperty("pictureURL", picture.isEmpty() ? "" : files + picture);
		String voice = CorePaths.string(section, "voice");
		if (CorePaths.string(section, "voiceURL").isEmpty() && !voice.isEmpty()) {
			section.addProperty("voiceURL", files + voice);
		}
	}

	/** ReqChildClassRecordBean → the subjects (subjectId 0) or one subject's lessons. */
	static Reply classRecord(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonObject student = data.student(r.string("uuid"));
		List<JsonObject> purchases = new ArrayList<JsonObject>();
		for (JsonObject p : CorePaths.objects(student, "purchases")) {
			if (teacherUuid.equals(CorePaths.string(p, "teacherUuid"))) {
				purchases.add(p);
			}
		}
		int subjectId = r.integer("subjectId", 0);
		JsonObject answer = new JsonObject();
		if (subjectId == 0) {
			JsonArray subjects = new JsonArray();
			for (JsonObject p : purchases) {
				int total = CorePaths.integer(p, "purchasedHours", 0);
				int been = CorePaths.integer(p, "passedHours", 0);
				JsonObject row = new JsonObject();
				row.addProperty("id", CorePaths.integer(p, "courseId", 0));
				row.addProperty("name", CorePaths.string(data.course(CorePaths.integer(p, "courseId", 0)), "courseName"));
				row.addProperty("been", been);
				row.addProperty("remain", Math.max(0, total - been));
				row.addProperty("total", total);
				subjects.add(row);
			}
			answer.addProperty("code", purchases.isEmpty() ? NOT_FOUND : OK);
			answer.add("subjects", subjects);
			return Reply.json(answer);
		}
		boolean known = false;
		for (JsonObject p : purchases) {
			known |= CorePaths.integer(p, "courseId", 0) == subjectId;
		}
		JsonArray classes = new JsonArray();
		if (known) {
			String uuid = CorePaths.string(student, "uuid");
			long now = Instant.now().getEpochSecond();
			List<JsonObject> lessons = new ArrayList<JsonObject>();
			for (JsonObject lesson : data.lessons()) {
				if (CorePaths.integer(lesson, "courseId", 0) == subjectId
						&& CorePaths.studentUuids(lesson).contains(uuid)
						&& CorePaths.seconds(lesson, "timeBegin") <= now) {
					lessons.add(lesson);
				}
			}
			lessons.sort(Comparator.comparingLong((JsonObject l) -> CorePaths.seconds(l, "timeBegin")).reversed());
			int begin = Math.max(0, r.integer("indexBegin", 0));
			int count = r.integer("indexCount", 20);
			if (count <= 0) {
				count = 20;
			}
			for (int i = begin; i < lessons.size() && i - begin < count; i++) {
				classes.add(classRow(data, lessons.get(i)));
			}
		}
		answer.addProperty("code", known ? OK : NOT_FOUND);
		answer.add("classes", classes);
		return Reply.json(answer);
	}

	/** One lesson as the hours record shows it. */
	static JsonObject classRow(Data data, JsonObject lesson) {
		long signed = CorePaths.seconds(lesson, "timeSigned");
		int attendance = CorePaths.integer(lesson, "attendanceType", 0);
		boolean leave = attendance == 2 || "请假".equals(CorePaths.string(lesson, "leaveType"));
		JsonObject row = new JsonObject();
		row.addProperty("org", CorePaths.string(data.organization(CorePaths.integer(lesson, "orgId", 0)), "name"));
		row.addProperty("room", CorePaths.string(data.room(CorePaths.integer(lesson, "roomId", 0)), "name"));
		row.addProperty("course", CorePaths.string(data.course(CorePaths.integer(lesson, "courseId", 0)), "courseName"));
		row.addProperty("teacher", CorePaths.string(data.teacher(CorePaths.string(lesson, "teacherUuid")), "name"));
		row.addProperty("timeBegin", CorePaths.seconds(lesson, "timeBegin"));
		row.addProperty("timeEnd", CorePaths.seconds(lesson, "timeEnd"));
		row.addProperty("timeSigned", signed);
		row.addProperty("manualSign", signed > 0);
		row.addProperty("status", leave ? STATUS_LEAVE : attendance == 1 ? STATUS_ABSENT : 0);
		return row;
	}
}
