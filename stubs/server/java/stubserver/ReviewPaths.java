// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the lesson-review paths (课堂点评: a teacher's
// review of a held lesson with four star ratings and a comment, the parents' feedback and the
// teacher's replies, the class students' list, the review lists by date and a student's history).
//
// The data: the seed list "reviews", one object per review of one lesson (CorePaths' "lessons"):
//   homeworkId (int, unique), scheduleUuid (str, the lesson), studentUuid (str, the student the
//   review is for; "" for the class part of a class lesson's review), multi (bool, the class part
//   of a one-to-many lesson), date ("yyyy-MM-dd", the lesson's day as the app sends it), setTime
//   (long, Unix SECONDS of the last send), grade1..grade4 (int, 0-5 stars: 课程, 课堂, 作业,
//   出勤), homeworks ([attachment]: what the teacher sent; [0] the review's comment, [1] the reply
//   to the parents' feedback), feedback ([attachment]: what the parents sent back; [0] their
//   feedback, [1] their answer to the reply), feedbackTime (long, Unix SECONDS of the parents'
//   last feedback, 0 = none), sections ([...], the homework sections, kept as sent),
//   messages ([{userType (int: 1 parent, 2 teacher), message (str), time (long, Unix
//   MILLISECONDS)}], the message thread under the review), unread (bool: the thread has a
//   parents' message the teacher has not read yet; the seed's parents' messages are unread unless
//   the review says "unread": false; GetHomeworkMessage, where the teacher reads the thread,
//   clears it). The seed leaves the date and the times out: they are taken from the lesson
//   (placeSeedReview).
//   An attachment is {note, voice (key), voiceURL, pictures ([key]), pictureURLs ([url]),
//   videos ([key])}.
//   A one-to-one lesson's review is its homeworkId. A class lesson's homeworkId is the class part;
//   each student of the class may have a review of their own (same scheduleUuid, multi false).
//   The seed "pushes" list starts empty: each push notice the app posts after a send is kept as
//   {studentUuid, homeworkId, orgId, time (Unix seconds)}.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Review paths. Every request carries the teacher as userUuid: an unknown teacher answers
 * {"code":21}; a lesson or review that is not the teacher's (or does not exist) {"code":41}; a
 * student who is not in the lesson {"code":42}; a date range that is not dates {"code":31}. The
 * screens show a code other than 1 in a toast.
 *
 * - /AppSvr/GetStudentHomework/ {userUuid, uuid, orgId, homeworkId} → {code, homeworkId,
 *   scheduleId, scheduleUuid, multi, setTime, grade1..4, purchHours, passHours (the student's
 *   hours of the lesson's course with this teacher), studentName, studentIconURL, orgId, orgName,
 *   teacherName, courseName, date, message, attachment, feedback, subHomeworks, sections}:
 *   attachment and feedback are {note, voice, voiceURL, pictures, pictureURLs, videos} of their
 *   first entry plus homeworks (all entries); subHomeworks (class part only) one row per student
 *   of the class: {homeworkId, studentUuid, studentName, studentIconURL, scheduleStatus (the
 *   student's attendance: 0 not taken (the lesson has no timeSigned), 2 present, 4 absent, 1 on
 *   leave), grade1..4,
 *   attachment, feedback, feedbackTime}.
 * - /AppSvr/SetStudentHomework/ {userUuid, uuid, orgId, courseId, multi, scheduleUuid,
 *   homeworkId, date, grade1..4, sections, attachment, homeworks} → {code, homeworkId}: the review
 *   of the student uuid, or with uuid "" of a class lesson's class part (multi is not looked at:
 *   the app sends true for a class student's own review too); homeworks 1 (or absent) stores the
 *   comment and its grades (four 0s leave the grades as they were), 2 the reply to the parents; homeworkId 0 makes a new review, unless
 *   the lesson already has one for that student (or class part), which is then changed; the
 *   attachment's pictureURLs and voiceURL are the addresses of its uploads (keys pictures, voice),
 *   whatever the app sent there (its local files' paths). A review
 *   of a one-to-one lesson or of a class part becomes the lesson's homeworkId and its status 4
 *   becomes 7.
 * - POST /push/homework/{studentUuid}/{homeworkId}/{orgId} (no body) → {success, code, message,
 *   data}: the notice to the parents that a review was sent; kept in "pushes". success false, code
 *   41, for a review that does not exist or is not that student's. The older form
 *   /push/homework/{studentUuid} (WorkEditActivity) is kept for the student's last sent review.
 * - /AppSvr/CourseStudents/ {userUuid, scheduleUuid} → {code, students:[{homeworkId (the student's
 *   own review, 0 = none), messageFlag ({@link #messageFlag} of that review),
 *   studentUuid, scheduleId, studentName, status (the lesson's), scheduleStatus (as in
 *   GetStudentHomework), studentIconURL, studentSex, parentName, parentPhotoURL, setTime,
 *   feedbackTime, scheduleUuid, reviewId, teacherScore, sortLetters, grade1..4, chatId (the
 *   family's chat account, MessagePaths' chatAccounts), attachment, feedback, messages:
 *   [{studentName, sections:[{userType, message, time, teacherPic, parentPic}]}]}]} (messages
 *   empty when there are none). The live class's student list (VideoCourseStuAct) reads the same
 *   path: MessagePaths registers it too, and this registration, made after it, answers.
 * - /AppSvr/SetHomeworkMessage/ {userUuid, uuid, homeworkId, message} → {code}: the teacher's
 *   message (userType 2) added to the review's thread; an empty message {"code":43}.
 * - /AppSvr/TeacherDateHomeworks/ {userUuid, dateBegin, dateEnd, indexBegin, indexCount} →
 *   {code, homeworks:[row]}: the teacher's reviews (one-to-one reviews and class parts) of lessons
 *   held dateBegin to dateEnd, latest lesson first, paged; a row is {@link #homeworkRow}.
 * - /AppSvr/TeacherUnsetHomeworks/ {userUuid, dateBegin, dateEnd, indexBegin, indexCount} →
 *   {code, homeworks:[{uuid, name, iconURL, orgId, orgName, courseId, courseName, startTime,
 *   endTime, regApp, isLive, homeworkId, multi, students, scheduleUuid}]}: the teacher's lessons
 *   held (begun) dateBegin to dateEnd and not yet reviewed, latest first, paged.
 * - /AppSvr/HistoryHomeworks/ {userUuid, uuid, indexBegin, indexCount} → {code, homeworks:[row]}:
 *   the reviews the teacher sent about the student (the student's one-to-one reviews and the
 *   class parts of the class lessons the student is in), latest lesson first, paged.
 */
final class ReviewPaths {

	static final int OK = AccountPaths.OK;
	static final int NO_USER = AccountPaths.NO_USER;
	static final int BAD_DATE = CorePaths.BAD_DATE;
	static final int NOT_FOUND = 41;
	static final int NOT_IN_LESSON = 42;
	static final int EMPTY_MESSAGE = 43;

	static final int STATUS_COMMENTED = 7;

	static final int PARENT = 1;
	static final int TEACHER = 2;

	/** messageFlag: no parents' message in the thread; all read; one the teacher has not read. */
	static final int NO_MESSAGE = 0;
	static final int READ = 1;
	static final int UNREAD = 2;

	static final String PUSH = "/push/homework/";

	private ReviewPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		for (JsonObject review : data.list("reviews")) {
			placeSeedReview(data, review);
		}
		server.route("/AppSvr/GetStudentHomework/", r -> getHomework(data, r));
		// the server is bound already: the addresses of uploaded files
		String files = server.baseUrl() + UploadPaths.FILES;
		server.route("/AppSvr/SetStudentHomework/", r -> setHomework(data, r, files));
		server.routePrefix(PUSH, r -> push(data, r));
		server.route("/AppSvr/CourseStudents/", r -> courseStudents(data, r));
		server.route("/AppSvr/SetHomeworkMessage/", r -> setMessage(data, r));
		server.route("/AppSvr/TeacherDateHomeworks/", r -> dateHomeworks(data, r));
		server.route("/AppSvr/TeacherUnsetHomeworks/", r -> unsetHomeworks(data, r));
		server.route("/AppSvr/HistoryHomeworks/", r -> historyHomeworks(data, r));
	}

	// ---- paths ----

	/** ReqDateRangeCoursesPack {userUuid, uuid, orgId, homeworkId} → the review, whole. */
	static Reply getHomework(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonObject review = review(data, r.integer("homeworkId", 0));
		JsonObject lesson = review == null ? null : data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
		if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))) {
			return CorePaths.code(NOT_FOUND);
		}
		String studentUuid = CorePaths.string(review, "studentUuid");
		JsonObject student = data.student(studentUuid);
		JsonObject purchase = purchase(student, CorePaths.integer(lesson, "courseId", 0), teacherUuid);
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.addProperty("homeworkId", CorePaths.integer(review, "homeworkId", 0));
		answer.addProperty("scheduleId", CorePaths.integer(lesson, "scheduleId", 0));
		answer.addProperty("scheduleUuid", CorePaths.string(lesson, "scheduleUuid"));
		answer.addProperty("multi", CorePaths.bool(review, "multi", false));
		answer.addProperty("setTime", CorePaths.seconds(review, "setTime"));
		grades(review, answer);
		answer.addProperty("purchHours", CorePaths.integer(purchase, "purchasedHours", 0));
		answer.addProperty("passHours", CorePaths.integer(purchase, "passedHours", 0));
		answer.addProperty("studentName", CorePaths.string(student, "name"));
		answer.addProperty("studentIconURL", CorePaths.string(student, "iconURL"));
		answer.addProperty("orgId", CorePaths.integer(lesson, "orgId", 0));
		answer.addProperty("orgName", CorePaths.string(data.organization(CorePaths.integer(lesson, "orgId", 0)), "name"));
		answer.addProperty("teacherName", CorePaths.string(data.teacher(teacherUuid), "name"));
		answer.addProperty("courseName", CorePaths.string(data.course(CorePaths.integer(lesson, "courseId", 0)), "courseName"));
		answer.addProperty("date", CorePaths.string(review, "date"));
		answer.addProperty("message", lastMessage(review));
		answer.add("attachment", attachment(CorePaths.objects(review, "homeworks")));
		answer.add("feedback", attachment(CorePaths.objects(review, "feedback")));
		JsonArray subs = new JsonArray();
		if (CorePaths.bool(review, "multi", false)) {
			for (String uuid : CorePaths.studentUuids(lesson)) {
				subs.add(subHomework(data, lesson, uuid));
			}
		}
		answer.add("subHomeworks", subs);
		answer.add("sections", TextbookPaths.sections(array(review, "sections")));
		return Reply.json(answer);
	}

	/** SendHomeworkEntity → {code, homeworkId}: stores the comment (homeworks 1) or the reply (2). */
	static Reply setHomework(Data data, Request r, String files) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonObject lesson = r.has("scheduleUuid") ? data.lessonByUuid(r.string("scheduleUuid")) : TextbookPaths.assignedLesson(data, r);
		if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))) {
			return CorePaths.code(NOT_FOUND);
		}
		String studentUuid = nonNull(r.string("uuid"));
		boolean classPart = studentUuid.isEmpty();
		if (classPart ? CorePaths.integer(lesson, "method", 1) != 2
				: !CorePaths.studentUuids(lesson).contains(studentUuid)) {
			return CorePaths.code(NOT_IN_LESSON);
		}
		int homeworkId = r.integer("homeworkId", 0);
		JsonObject review;
		if (homeworkId > 0) {
			review = review(data, homeworkId);
			if (review == null || !CorePaths.string(review, "scheduleUuid").equals(CorePaths.string(lesson, "scheduleUuid"))
					|| !CorePaths.string(review, "studentUuid").equals(studentUuid)) {
				return CorePaths.code(NOT_FOUND);
			}
		} else {
			review = reviewOf(data, CorePaths.string(lesson, "scheduleUuid"), studentUuid);
			if (review == null) {
				review = newReview(data, lesson, studentUuid, classPart);
			}
		}
		int kind = r.integer("homeworks", 1);
		JsonObject sent = uploaded(entry(r.body().get("attachment")), files);
		JsonArray homeworks = review.getAsJsonArray("homeworks");
		if (kind == 2) {
			while (homeworks.size() < 1) {
				homeworks.add(entry(null));
			}
			if (homeworks.size() < 2) {
				homeworks.add(sent);
			} else {
				homeworks.set(1, sent);
			}
		} else {
			if (homeworks.size() < 1) {
				homeworks.add(sent);
			} else {
				homeworks.set(0, sent);
			}
			// a screen that cannot rate (the class student's correction) sends four 0s: the stars stay
			int[] grades = new int[4];
			for (int i = 1; i <= 4; i++) {
				grades[i - 1] = Math.max(0, Math.min(5, r.integer("grade" + i, 0)));
			}
			if (grades[0] + grades[1] + grades[2] + grades[3] > 0) {
				for (int i = 1; i <= 4; i++) {
					review.addProperty("grade" + i, grades[i - 1]);
				}
			}
			if (r.has("date")) {
				review.addProperty("date", r.string("date"));
			}
			if (r.body().has("sections") && r.body().get("sections").isJsonArray()) {
				review.add("sections", r.body().get("sections").deepCopy());
			}
		}
		review.addProperty("setTime", Instant.now().getEpochSecond());
		if (isLessonReview(lesson, review)) {
			lesson.addProperty("homeworkId", CorePaths.integer(review, "homeworkId", 0));
			if (CorePaths.integer(lesson, "status", CorePaths.STATUS_SCHEDULED) == CorePaths.STATUS_SCHEDULED) {
				lesson.addProperty("status", STATUS_COMMENTED);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.addProperty("homeworkId", CorePaths.integer(review, "homeworkId", 0));
		return Reply.json(answer);
	}

	/** POST /push/homework/{studentUuid}/{homeworkId}/{orgId} or /push/homework/{studentUuid}: the push notice after a send. */
	static Reply push(Data data, Request r) {
		String[] parts = r.path().substring(PUSH.length()).split("/");
		JsonObject answer = new JsonObject();
		JsonObject review = null;
		if (parts.length == 3) {
			try {
				review = review(data, Integer.parseInt(parts[1]));
			} catch (NumberFormatException e) {
				review = null;
			}
		} else if (parts.length == 1) {
			// the older form names the student only: the notice is for her last sent review
			for (JsonObject o : data.list("reviews")) {
				if (parts[0].equals(CorePaths.string(o, "studentUuid"))
						&& (review == null || CorePaths.seconds(o, "setTime") >= CorePaths.seconds(review, "setTime"))) {
					review = o;
				}
			}
		}
		JsonObject lesson = review == null ? null : data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
		boolean known = lesson != null && (parts[0].equals(CorePaths.string(review, "studentUuid"))
				|| CorePaths.bool(review, "multi", false) && CorePaths.studentUuids(lesson).contains(parts[0]));
		if (known) {
			JsonObject push = new JsonObject();
			push.addProperty("studentUuid", parts[0]);
			push.addProperty("homeworkId", CorePaths.integer(review, "homeworkId", 0));
			push.addProperty("orgId", parts.length == 3 ? parseInt(parts[2]) : CorePaths.integer(lesson, "orgId", 0));
			push.addProperty("time", Instant.now().getEpochSecond());
			data.list("pushes").add(push);
		}
		answer.addProperty("success", known);
		answer.addProperty("code", known ? OK : NOT_FOUND);
		answer.addProperty("message", known ? "" : "no such review");
		answer.add("data", null);
		return Reply.json(answer);
	}

	/** ReqCourseStudentsPack {userUuid, scheduleUuid} → the lesson's students with their reviews. */
	static Reply courseStudents(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))) {
			return CorePaths.code(NOT_FOUND);
		}
		JsonObject teacher = data.teacher(teacherUuid);
		JsonArray students = new JsonArray();
		for (String uuid : CorePaths.studentUuids(lesson)) {
			JsonObject row = subHomework(data, lesson, uuid);
			JsonObject student = data.student(uuid);
			JsonObject review = reviewOf(data, CorePaths.string(lesson, "scheduleUuid"), uuid);
			List<JsonObject> parents = CorePaths.objects(student, "parents");
			JsonObject parent = parents.isEmpty() ? null : parents.get(0);
			List<JsonObject> messages = CorePaths.objects(review, "messages");
			row.addProperty("messageFlag", messageFlag(review));
			row.addProperty("scheduleId", CorePaths.integer(lesson, "scheduleId", 0));
			row.addProperty("status", CorePaths.integer(lesson, "status", CorePaths.STATUS_SCHEDULED));
			row.addProperty("parentName", CorePaths.string(parent, "name"));
			row.addProperty("parentPhotoURL", "");
			row.addProperty("setTime", CorePaths.seconds(review, "setTime"));
			row.addProperty("feedbackTime", CorePaths.seconds(review, "feedbackTime"));
			row.addProperty("scheduleUuid", CorePaths.string(lesson, "scheduleUuid"));
			row.addProperty("reviewId", CorePaths.integer(review, "homeworkId", 0));
			row.addProperty("teacherScore", 0);
			row.addProperty("sortLetters", sortLetter(CorePaths.string(student, "pinyin")));
			row.addProperty("studentSex", CorePaths.integer(student, "sex", 0));
			row.addProperty("chatId", CorePaths.string(data.find("chatAccounts", "studentUuid", uuid), "chatId"));
			JsonArray thread = new JsonArray();
			if (!messages.isEmpty()) {
				JsonArray sections = new JsonArray();
				for (JsonObject m : messages) {
					JsonObject s = new JsonObject();
					s.addProperty("userType", CorePaths.integer(m, "userType", PARENT));
					s.addProperty("message", CorePaths.string(m, "message"));
					s.addProperty("time", CorePaths.seconds(m, "time"));
					s.addProperty("teacherPic", CorePaths.string(teacher, "iconURL"));
					s.addProperty("parentPic", "");
					sections.add(s);
				}
				JsonObject group = new JsonObject();
				group.addProperty("studentName", CorePaths.string(student, "name"));
				group.add("sections", sections);
				thread.add(group);
			}
			row.add("messages", thread);
			students.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("students", students);
		return Reply.json(answer);
	}

	/** ReqGetHomeworkMessagePack {userUuid, uuid, homeworkId, message} → {code}. */
	static Reply setMessage(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		JsonObject review = review(data, r.integer("homeworkId", 0));
		JsonObject lesson = review == null ? null : data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
		if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))) {
			return CorePaths.code(NOT_FOUND);
		}
		String text = nonNull(r.string("message")).trim();
		if (text.isEmpty()) {
			return CorePaths.code(EMPTY_MESSAGE);
		}
		JsonObject m = new JsonObject();
		m.addProperty("userType", TEACHER);
		m.addProperty("message", text);
		m.addProperty("time", System.currentTimeMillis());
		review.getAsJsonArray("messages").add(m);
		return CorePaths.code(OK);
	}

	/** ReqTeacherLastHomeworksPack {userUuid, dateBegin, dateEnd, indexBegin, indexCount} → the reviews sent. */
	static Reply dateHomeworks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		LocalDate from = CorePaths.parseDate(r.string("dateBegin"));
		LocalDate to = CorePaths.parseDate(r.string("dateEnd"));
		if (from == null || to == null) {
			return CorePaths.code(BAD_DATE);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject review : data.list("reviews")) {
			JsonObject lesson = data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
			if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))
					|| !isLessonReview(lesson, review)) {
				continue;
			}
			LocalDate day = CorePaths.lessonDay(lesson);
			if (!day.isBefore(from) && !day.isAfter(to)) {
				rows.add(homeworkRow(data, lesson, review));
			}
		}
		return page(rows, r);
	}

	/** ReqTeacherLastHomeworksPack {userUuid, dateBegin, dateEnd, indexBegin, indexCount} → the lessons to review. */
	static Reply unsetHomeworks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		LocalDate from = CorePaths.parseDate(r.string("dateBegin"));
		LocalDate to = CorePaths.parseDate(r.string("dateEnd"));
		if (from == null || to == null) {
			return CorePaths.code(BAD_DATE);
		}
		long now = Instant.now().getEpochSecond();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject lesson : CorePaths.teacherLessons(data, teacherUuid, from, to, null)) {
			List<String> uuids = CorePaths.studentUuids(lesson);
			if (CorePaths.integer(lesson, "homeworkId", 0) > 0 || CorePaths.seconds(lesson, "timeBegin") >= now
					|| uuids.isEmpty()) {
				continue;
			}
			JsonObject student = data.student(uuids.get(0));
			JsonObject course = data.course(CorePaths.integer(lesson, "courseId", 0));
			JsonObject row = new JsonObject();
			row.addProperty("uuid", uuids.get(0));
			row.addProperty("name", CorePaths.string(student, "name"));
			row.addProperty("iconURL", CorePaths.string(student, "iconURL"));
			row.addProperty("orgId", CorePaths.integer(lesson, "orgId", 0));
			row.addProperty("orgName", CorePaths.string(data.organization(CorePaths.integer(lesson, "orgId", 0)), "name"));
			row.addProperty("courseId", CorePaths.integer(lesson, "courseId", 0));
			row.addProperty("courseName", CorePaths.string(course, "courseName"));
			row.addProperty("startTime", CorePaths.seconds(lesson, "timeBegin"));
			row.addProperty("endTime", CorePaths.seconds(lesson, "timeEnd"));
			row.addProperty("regApp", CorePaths.bool(student, "regApp", false));
			row.addProperty("isLive", CorePaths.bool(lesson, "isLive", false));
			row.addProperty("homeworkId", 0);
			row.addProperty("multi", CorePaths.integer(lesson, "method", 1) == 2);
			row.addProperty("students", uuids.size());
			row.addProperty("scheduleUuid", CorePaths.string(lesson, "scheduleUuid"));
			rows.add(row);
		}
		return page(rows, r);
	}

	/** ReqDateRangeCoursesPack {userUuid, uuid, indexBegin, indexCount} → the student's reviews. */
	static Reply historyHomeworks(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		String studentUuid = nonNull(r.string("uuid"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject review : data.list("reviews")) {
			JsonObject lesson = data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
			if (lesson == null || !teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))
					|| !isLessonReview(lesson, review) || !CorePaths.studentUuids(lesson).contains(studentUuid)) {
				continue;
			}
			JsonObject row = homeworkRow(data, lesson, review);
			if (CorePaths.bool(review, "multi", false)) {
				JsonObject student = data.student(studentUuid);
				row.addProperty("studentUuid", studentUuid);
				row.addProperty("studentName", CorePaths.string(student, "name"));
				row.addProperty("studentIconURL", CorePaths.string(student, "iconURL"));
			}
			rows.add(row);
		}
		return page(rows, r);
	}

	// ---- rows ----

	/**
	 * A review as a row of TeacherDateHomeworks and HistoryHomeworks: homeworkId, studentName,
	 * studentIconURL, teacherName, courseName, courseId, studentUuid, orgName, homeworkTime,
	 * setTime, getTime (seconds), timeBegin, timeEnd (the lesson's, seconds), orgId, multi,
	 * students, scheduleUuid, scheduleId, isLive, grade1..4, attachment (the comment). A class part
	 * names the class's first student.
	 */
	static JsonObject homeworkRow(Data data, JsonObject lesson, JsonObject review) {
		List<String> uuids = CorePaths.studentUuids(lesson);
		String studentUuid = CorePaths.string(review, "studentUuid");
		if (studentUuid.isEmpty() && !uuids.isEmpty()) {
			studentUuid = uuids.get(0);
		}
		JsonObject student = data.student(studentUuid);
		JsonObject row = new JsonObject();
		row.addProperty("homeworkId", CorePaths.integer(review, "homeworkId", 0));
		row.addProperty("studentName", CorePaths.string(student, "name"));
		row.addProperty("studentIconURL", CorePaths.string(student, "iconURL"));
		row.addProperty("teacherName", CorePaths.string(data.teacher(CorePaths.string(lesson, "teacherUuid")), "name"));
		row.addProperty("courseName", CorePaths.string(data.course(CorePaths.integer(lesson, "courseId", 0)), "courseName"));
		row.addProperty("courseId", CorePaths.integer(lesson, "courseId", 0));
		row.addProperty("studentUuid", studentUuid);
		row.addProperty("orgName", CorePaths.string(data.organization(CorePaths.integer(lesson, "orgId", 0)), "name"));
		row.addProperty("homeworkTime", CorePaths.seconds(review, "setTime"));
		row.addProperty("setTime", CorePaths.seconds(review, "setTime"));
		row.addProperty("getTime", CorePaths.seconds(review, "feedbackTime"));
		row.addProperty("timeBegin", CorePaths.seconds(lesson, "timeBegin"));
		row.addProperty("timeEnd", CorePaths.seconds(lesson, "timeEnd"));
		row.addProperty("orgId", CorePaths.integer(lesson, "orgId", 0));
		row.addProperty("multi", CorePaths.bool(review, "multi", false));
		row.addProperty("students", uuids.size());
		row.addProperty("scheduleUuid", CorePaths.string(lesson, "scheduleUuid"));
		row.addProperty("scheduleId", CorePaths.integer(lesson, "scheduleId", 0));
		row.addProperty("isLive", CorePaths.bool(lesson, "isLive", false));
		grades(review, row);
		JsonObject attachment = attachment(CorePaths.objects(review, "homeworks"));
		attachment.remove("homeworks");
		row.add("attachment", attachment);
		return row;
	}

	/** One student of a class lesson with their own review: homeworkId, studentUuid, studentName, studentIconURL, scheduleStatus, grades, attachment, feedback, feedbackTime. */
	private static JsonObject subHomework(Data data, JsonObject lesson, String studentUuid) {
		JsonObject student = data.student(studentUuid);
		JsonObject review = reviewOf(data, CorePaths.string(lesson, "scheduleUuid"), studentUuid);
		JsonObject row = new JsonObject();
		row.addProperty("homeworkId", CorePaths.integer(review, "homeworkId", 0));
		row.addProperty("studentUuid", studentUuid);
		row.addProperty("studentName", CorePaths.string(student, "name"));
		row.addProperty("studentIconURL", CorePaths.string(student, "iconURL"));
		row.addProperty("scheduleStatus", ClassPaths.handleType(lesson, studentUuid));
		grades(review, row);
		row.add("attachment", attachment(CorePaths.objects(review, "homeworks")));
		row.add("feedback", attachment(CorePaths.objects(review, "feedback")));
		row.addProperty("feedbackTime", CorePaths.seconds(review, "feedbackTime"));
		return row;
	}

	/** {note, voice, voiceURL, pictures, pictureURLs, videos} of the first entry, and homeworks: every entry. */
	private static JsonObject attachment(List<JsonObject> entries) {
		JsonObject a = entry(entries.isEmpty() ? null : entries.get(0));
		JsonArray all = new JsonArray();
		for (JsonObject e : entries) {
			all.add(entry(e));
		}
		a.add("homeworks", all);
		return a;
	}

	/** A copy of a sent or stored attachment entry with every field present. */
	private static JsonObject entry(JsonElement sent) {
		JsonObject from = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
		JsonObject e = new JsonObject();
		for (String key : new String[] { "note", "voice", "voiceURL" }) {
			e.addProperty(key, CorePaths.string(from, key));
		}
		for (String key : new String[] { "pictures", "pictureURLs", "videos" }) {
			e.add(key, array(from, key));
		}
		return e;
	}

	/**
	 * A sent attachment as it is stored: the app sends its pictures' and recording's local paths
	 * beside the keys of their uploads (pictures, voice); the addresses kept are the uploads'.
	 */
	private static JsonObject uploaded(JsonObject entry, String files) {
		JsonArray urls = new JsonArray();
		for (JsonElement key : entry.getAsJsonArray("pictures")) {
			urls.add(files + key.getAsString());
		}
		entry.add("pictureURLs", urls);
		String voice = CorePaths.string(entry, "voice");
		entry.addProperty("voiceURL", voice.isEmpty() ? "" : files + voice);
		return entry;
	}

	private static void grades(JsonObject review, JsonObject to) {
		for (int i = 1; i <= 4; i++) {
			to.addProperty("grade" + i, CorePaths.integer(review, "grade" + i, 0));
		}
	}

	/** The teacher's paged answer {code, homeworks}: rows by lesson begin, latest first, from indexBegin, at most indexCount (0 = all). */
	private static Reply page(List<JsonObject> rows, Request r) {
		rows.sort(Comparator.comparingLong((JsonObject o) -> -Math.max(CorePaths.seconds(o, "timeBegin"),
				CorePaths.seconds(o, "startTime"))));
		int begin = Math.max(0, r.integer("indexBegin", 0));
		int count = r.integer("indexCount", 0);
		JsonArray page = new JsonArray();
		for (int i = begin; i < rows.size() && (count <= 0 || i < begin + count); i++) {
			page.add(rows.get(i));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("homeworks", page);
		return Reply.json(answer);
	}

	// ---- the stored reviews ----

	static JsonObject review(Data data, int homeworkId) {
		return homeworkId <= 0 ? null : data.find("reviews", "homeworkId", homeworkId);
	}

	/** The lesson's review for the student ("" = the class part), or null. */
	static JsonObject reviewOf(Data data, String scheduleUuid, String studentUuid) {
		for (JsonObject review : data.list("reviews")) {
			if (scheduleUuid.equals(CorePaths.string(review, "scheduleUuid"))
					&& studentUuid.equals(CorePaths.string(review, "studentUuid"))) {
				return review;
			}
		}
		return null;
	}

	/** The review's thread as the homework lists flag it: NO_MESSAGE, READ or UNREAD (a parents' message not read yet). */
	static int messageFlag(JsonObject review) {
		for (JsonObject m : CorePaths.objects(review, "messages")) {
			if (CorePaths.integer(m, "userType", PARENT) == PARENT) {
				return CorePaths.bool(review, "unread", false) ? UNREAD : READ;
			}
		}
		return NO_MESSAGE;
	}

	/** True for the review that is the lesson's own: a one-to-one lesson's, or a class lesson's class part. */
	private static boolean isLessonReview(JsonObject lesson, JsonObject review) {
		return CorePaths.bool(review, "multi", false) || CorePaths.integer(lesson, "method", 1) == 1;
	}

	private static JsonObject newReview(Data data, JsonObject lesson, String studentUuid, boolean multi) {
		JsonObject review = new JsonObject();
		review.addProperty("homeworkId", data.nextInt("reviews", "homeworkId"));
		review.addProperty("scheduleUuid", CorePaths.string(lesson, "scheduleUuid"));
		review.addProperty("studentUuid", studentUuid);
		review.addProperty("multi", multi);
		review.addProperty("date", CorePaths.lessonDay(lesson).toString());
		data.list("reviews").add(completeReview(review));
		return review;
	}

	/**
	 * A seed review gets the times it leaves out from its lesson: the date, the review sent an hour
	 * after the lesson ended, the parents' feedback two hours and each message three hours after.
	 */
	private static void placeSeedReview(Data data, JsonObject review) {
		boolean timed = review.has("setTime");
		boolean feedbackTimed = review.has("feedbackTime");
		completeReview(review);
		JsonObject lesson = data.lessonByUuid(CorePaths.string(review, "scheduleUuid"));
		if (lesson == null) {
			return;
		}
		long end = CorePaths.seconds(lesson, "timeEnd");
		if (CorePaths.string(review, "date").isEmpty()) {
			review.addProperty("date", CorePaths.lessonDay(lesson).toString());
		}
		if (!timed && review.getAsJsonArray("homeworks").size() > 0) {
			review.addProperty("setTime", end + 3600);
		}
		if (!feedbackTimed && review.getAsJsonArray("feedback").size() > 0) {
			review.addProperty("feedbackTime", end + 7200);
		}
		for (JsonObject m : CorePaths.objects(review, "messages")) {
			if (!m.has("time")) {
				m.addProperty("time", (end + 10800) * 1000L);
			}
		}
	}

	/** Fills every field a review lacks (see the top of this file) with nothing sent yet. */
	private static JsonObject completeReview(JsonObject review) {
		for (String key : new String[] { "setTime", "feedbackTime", "grade1", "grade2", "grade3", "grade4" }) {
			if (!review.has(key)) {
				review.addProperty(key, 0);
			}
		}
		if (!review.has("multi")) {
			review.addProperty("multi", false);
		}
		for (String key : new String[] { "studentUuid", "date" }) {
			if (!review.has(key)) {
				review.addProperty(key, "");
			}
		}
		for (String key : new String[] { "homeworks", "feedback", "sections", "messages" }) {
			if (!review.has(key) || !review.get(key).isJsonArray()) {
				review.add(key, new JsonArray());
			}
		}
		if (!review.has("unread")) {
			review.addProperty("unread", messageFlag(review) != NO_MESSAGE);
		}
		return review;
	}

	private static JsonObject purchase(JsonObject student, int courseId, String teacherUuid) {
		for (JsonObject p : CorePaths.objects(student, "purchases")) {
			if (CorePaths.integer(p, "courseId", 0) == courseId && teacherUuid.equals(CorePaths.string(p, "teacherUuid"))) {
				return p;
			}
		}
		return null;
	}

	private static String lastMessage(JsonObject review) {
		List<JsonObject> messages = CorePaths.objects(review, "messages");
		return messages.isEmpty() ? "" : CorePaths.string(messages.get(messages.size() - 1), "message");
	}

	/** The first letter of the pinyin, upper case, or "#". */
	private static String sortLetter(String pinyin) {
		char c = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private static JsonArray array(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
