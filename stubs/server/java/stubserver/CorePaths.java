// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the core paths most screens share (the teacher's
// profile, organisations, students, the server time and the timetable queries), and the data
// model the area paths build on.
//
// The data model: seed.json's lists, held by Data as JSON objects and changed in place. Times
// are Unix SECONDS; dates "yyyy-MM-dd"; ids are ints unless named uuid; every list below keeps
// every field present ("" rather than null).
//
// teachers       userUuid (str), phone, password, name, pinyin, sex (int: 0 not set, 1 男, 2 女),
//                birthday ("yyyy-MM-dd" or ""), iconKey, iconURL, email, address, college, major,
//                awarded, introduction (str), orgList ([int] organizations.id the teacher works
//                for), teaBefore, teaAfter (int, MINUTES: how early before / how late after a
//                lesson's begin the teacher may take attendance).
// organizations  id (int), name, photoURL, address (str), longitude, latitude (double, degrees),
//                telephone (landline), contacts (contact person), phone (contact's mobile),
//                introduce (str), operatable (bool: the teacher may add/change/postpone/delete
//                lessons there), attendance (bool: the teacher may take attendance there).
// rooms          id (int), name (str), orgId (int).
// courses        What students buy: courseId (int), courseName, subject (str), orgId (int),
//                method (int: 1 one-to-one, 2 one-to-many, i.e. a class), price (int, yuan per
//                lesson hour), totalHours (int, lesson hours of one package), length (int,
//                MINUTES a lesson lasts), frequency (int, lessons a week), isLive (bool, taught
//                as a live video class), teachers ([str] userUuids of the teachers who teach it).
//                A one-to-many course is also the "class" of /AppSvr/TeacherClassInfo/ and of
//                MyStudents' find_class: classId = courseId.
// students       uuid (str), name, pinyin, iconURL, phone (str), sex (int: 1 男, 2 女),
//                birthday ("yyyy-MM-dd"), school, grade (str), orgId (int, the student's home
//                organisation), regApp (bool: the family uses the parents' app), description
//                (str, the teacher's note), parents ([{uuid, name, phone, relation}]), purchases
//                ([{id (int, the shopping course record id), courseId (int), teacherUuid (str, the
//                teacher who teaches the student that course), purchasedHours, passedHours (int,
//                lesson hours bought / already taken)}]). A student belongs to a teacher through a
//                purchase with that teacherUuid.
// lessons        The scheduled lessons, THE store the scheduling paths change: scheduleId (int,
//                unique; the app's "studentScheduleId"), scheduleUuid (str, unique),
//                serialNumber (str: the series the lesson was scheduled in), courseId, orgId (int),
//                teacherUuid (str), studentUuids ([str], one for a one-to-one lesson, the class
//                for one-to-many), method (int, 1/2 as the course), roomId (int, rooms.id, 0 =
//                none), timeBegin, timeEnd, timeSigned (long, Unix SECONDS; timeSigned 0 = no
//                attendance taken), status (int: 4 scheduled 已排课; 7 commented, 2 comment
//                waiting for approval, 1 comment approved, 8 comment returned; the app also hides
//                16 from the week and 32 from the calendar day list and drops 15 from "today"),
//                sign (int, who scheduled it: 1 teacher, 2 organisation = must take place),
//                homeworkId (int, 0 = none), remark (str), attendance (bool: attendance may be
//                taken for it), isLive (bool), operatable (bool: the teacher may edit it),
//                leaveType, content (str, a leave request's type and text, "" = none), isHandle
//                (int, 1 = the leave request was handled). completeLesson() fills every missing
//                field of a new lesson.
//                In the seed a lesson gives its time as "day" (offset in days from the server's
//                start day), "begin"/"end" ("HH:mm") and optionally "signed" ("HH:mm", attendance
//                taken); register() turns them into timeBegin/timeEnd/timeSigned in the JVM's
//                default time zone, so the current week always has lessons.
//
// A lesson belongs to the day (and week) of its timeBegin in the JVM's default time zone.
package stubserver;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Core paths. Requests carry the teacher as userUuid; an unknown teacher answers {"code":21}
 * (the screens toast or ignore a code other than 1), a date that is missing or not a date
 * {"code":31}.
 *
 * - /AppSvr/TeacherInfo/ {clientType, userUuid} → {code, name, sex, iconKey, iconURL, phone,
 *   email, birthday, address, college, major, awarded, introduction, orgList:[int]}.
 * - /AppSvr/MyOrganizations/ {clientType, userUuid} → {code, organizations:[{id, name, photoURL,
 *   address, longitude, latitude, telephone, contacts, phone, introduce, operatable,
 *   attendance}]}, the teacher's orgList in order.
 * - /AppSvr/MyStudents/ {clientType, userUuid, classId} → {code, students:[{uuid, name, iconURL,
 *   courseId, courseName, orgId, orgName, regApp}]}: one row per purchase taught by the teacher;
 *   with classId > 0 (ident find_class) only the purchases of that one-to-many course.
 * - /AppSvr/GetTimeNow/ {clientType, userUuid} → {code, nowTime (int, seconds)}.
 * - /AppSvr/WeekCourses/ {userUuid, uuid, dateBegin, dateEnd} and /AppSvr/DayCourses/ {userUuid,
 *   date} → {code, courses:[row]}: the teacher's lessons whose timeBegin falls on those days
 *   (dateBegin to dateEnd inclusive), by timeBegin; uuid, when not empty, keeps the lessons of
 *   that student. A row is {@link #courseRow}.
 * - /AppSvr/DateRangeCourses/ {userUuid, uuid, dateBegin, dateEnd} → {code, statuses:[{date
 *   "yyyy-MM-dd", status, statuz:[int]}]}: one entry per day with lessons, statuz the lessons'
 *   statuses by timeBegin, status the day's mark: 8 if a lesson has 8, 1 if all have 1, else
 *   the first other status.
 * Dates are read as year-month-day with or without zero padding ("2024-3-1" from the calendar).
 */
final class CorePaths {

	static final int OK = AccountPaths.OK;
	static final int NO_USER = AccountPaths.NO_USER;
	static final int BAD_DATE = 31;

	static final int STATUS_SCHEDULED = 4;
	static final int STATUS_APPROVED = 1;
	static final int STATUS_RETURNED = 8;

	private CorePaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		placeSeedLessons(data, LocalDate.now(zone()));
		server.route("/AppSvr/TeacherInfo/", r -> teacherInfo(data, r));
		server.route("/AppSvr/MyOrganizations/", r -> myOrganizations(data, r));
		server.route("/AppSvr/MyStudents/", r -> myStudents(data, r));
		server.route("/AppSvr/GetTimeNow/", r -> timeNow(data, r));
		server.route("/AppSvr/WeekCourses/", r -> rangeCourses(data, r, r.string("dateBegin"), r.string("dateEnd")));
		server.route("/AppSvr/DayCourses/", r -> rangeCourses(data, r, r.string("date"), r.string("date")));
		server.route("/AppSvr/DateRangeCourses/", r -> dateRangeCourses(data, r));
	}

	// ---- paths ----

	/** RespResultPack {clientType, userUuid} → the teacher's profile. */
	static Reply teacherInfo(Data data, Request r) {
		JsonObject t = data.teacher(r.string("userUuid"));
		if (t == null) {
			return code(NO_USER);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		for (String key : new String[] { "name", "iconKey", "iconURL", "phone", "email", "birthday",
				"address", "college", "major", "awarded", "introduction" }) {
			answer.addProperty(key, string(t, key));
		}
		answer.addProperty("sex", integer(t, "sex", 0));
		answer.add("orgList", orgIds(t));
		return Reply.json(answer);
	}

	/** {clientType, userUuid} → the organisations of the teacher's orgList. */
	static Reply myOrganizations(Data data, Request r) {
		JsonObject t = data.teacher(r.string("userUuid"));
		if (t == null) {
			return code(NO_USER);
		}
		JsonArray orgs = new JsonArray();
		for (JsonElement id : orgIds(t)) {
			JsonObject o = data.organization(id.getAsInt());
			if (o == null) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", integer(o, "id", 0));
			row.addProperty("name", string(o, "name"));
			row.addProperty("photoURL", string(o, "photoURL"));
			row.addProperty("address", string(o, "address"));
			row.addProperty("longitude", number(o, "longitude"));
			row.addProperty("latitude", number(o, "latitude"));
			row.addProperty("telephone", string(o, "telephone"));
			row.addProperty("contacts", string(o, "contacts"));
			row.addProperty("phone", string(o, "phone"));
			row.addProperty("introduce", string(o, "introduce"));
			row.addProperty("operatable", bool(o, "operatable", false));
			row.addProperty("attendance", bool(o, "attendance", false));
			orgs.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("organizations", orgs);
		return Reply.json(answer);
	}

	/** {clientType, userUuid[, classId]} → one row per student and course the teacher teaches. */
	static Reply myStudents(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return code(NO_USER);
		}
		int classId = r.integer("classId", 0);
		JsonArray rows = new JsonArray();
		for (JsonObject s : data.list("students")) {
			for (JsonObject p : objects(s, "purchases")) {
				if (!teacherUuid.equals(string(p, "teacherUuid"))) {
					continue;
				}
				JsonObject course = data.course(integer(p, "courseId", 0));
				if (classId > 0 && (course == null || integer(course, "courseId", 0) != classId
						|| integer(course, "method", 1) != 2)) {
					continue;
				}
				JsonObject org = course == null ? null : data.organization(integer(course, "orgId", 0));
				JsonObject row = new JsonObject();
				row.addProperty("uuid", string(s, "uuid"));
				row.addProperty("name", string(s, "name"));
				row.addProperty("iconURL", string(s, "iconURL"));
				row.addProperty("courseId", integer(p, "courseId", 0));
				row.addProperty("courseName", string(course, "courseName"));
				row.addProperty("orgId", integer(course, "orgId", 0));
				row.addProperty("orgName", string(org, "name"));
				row.addProperty("regApp", bool(s, "regApp", false));
				rows.add(row);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("students", rows);
		return Reply.json(answer);
	}

	/** {clientType, userUuid} → {code, nowTime}: the server's clock in seconds. */
	static Reply timeNow(Data data, Request r) {
		if (data.teacher(r.string("userUuid")) == null) {
			return code(NO_USER);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.addProperty("nowTime", (int) (System.currentTimeMillis() / 1000L));
		return Reply.json(answer);
	}

	/** WeekCourses and DayCourses: the teacher's lessons from day begin to day end, as rows. */
	static Reply rangeCourses(Data data, Request r, String begin, String end) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return code(NO_USER);
		}
		LocalDate from = parseDate(begin);
		LocalDate to = parseDate(end);
		if (from == null || to == null) {
			return code(BAD_DATE);
		}
		JsonArray rows = new JsonArray();
		for (JsonObject lesson : teacherLessons(data, teacherUuid, from, to, r.string("uuid"))) {
			rows.add(courseRow(data, lesson));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("courses", rows);
		return Reply.json(answer);
	}

	/** DateRangeCourses: one entry per day that has lessons, for the month calendar. */
	static Reply dateRangeCourses(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return code(NO_USER);
		}
		LocalDate from = parseDate(r.string("dateBegin"));
		LocalDate to = parseDate(r.string("dateEnd"));
		if (from == null || to == null) {
			return code(BAD_DATE);
		}
		Map<LocalDate, List<Integer>> days = new LinkedHashMap<LocalDate, List<Integer>>();
		for (JsonObject lesson : teacherLessons(data, teacherUuid, from, to, r.string("uuid"))) {
			days.computeIfAbsent(lessonDay(lesson), d -> new ArrayList<Integer>())
					.add(integer(lesson, "status", STATUS_SCHEDULED));
		}
		JsonArray statuses = new JsonArray();
		for (Map.Entry<LocalDate, List<Integer>> day : days.entrySet()) {
			JsonObject entry = new JsonObject();
			entry.addProperty("date", day.getKey().toString());
			entry.addProperty("status", dayStatus(day.getValue()));
			JsonArray statuz = new JsonArray();
			for (int status : day.getValue()) {
				statuz.add(status);
			}
			entry.add("statuz", statuz);
			statuses.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("statuses", statuses);
		return Reply.json(answer);
	}

	/** A day's mark in the calendar: 8 when a lesson was returned, 1 when all are approved, else the first other status. */
	static int dayStatus(List<Integer> statuz) {
		if (statuz.contains(STATUS_RETURNED)) {
			return STATUS_RETURNED;
		}
		for (int status : statuz) {
			if (status != STATUS_APPROVED) {
				return status;
			}
		}
		return STATUS_APPROVED;
	}

	// ---- lessons: queries and rows, for the other paths too ----

	/**
	 * The teacher's lessons whose timeBegin falls on a day from `from` to `to` (inclusive),
	 * ordered by timeBegin; with a non-empty studentUuid only the lessons that student is in.
	 */
	static List<JsonObject> teacherLessons(Data data, String teacherUuid, LocalDate from, LocalDate to,
			String studentUuid) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (!teacherUuid.equals(string(lesson, "teacherUuid"))) {
				continue;
			}
			LocalDate day = lessonDay(lesson);
			if (day.isBefore(from) || day.isAfter(to)) {
				continue;
			}
			if (studentUuid != null && !studentUuid.isEmpty() && !studentUuids(lesson).contains(studentUuid)) {
				continue;
			}
			found.add(lesson);
		}
		found.sort(Comparator.comparingLong((JsonObject l) -> seconds(l, "timeBegin"))
				.thenComparingInt(l -> integer(l, "scheduleId", 0)));
		return found;
	}

	/**
	 * One timetable row (WeekCourses, DayCourses), the lesson joined with its course, organisation,
	 * teacher, room and students; every key any reader of those paths takes:
	 * courseId, scheduleId, scheduleUuid, serialNumber, courseName, subject, method, orgId,
	 * orgName, orgPhotoURL, teacherName, teacherPhotoURL, room (the room's name), remark,
	 * timeBegin, timeEnd, timeSigned (seconds), timePrev / timeNext (seconds: the end of the
	 * teacher's previous lesson / the begin of the next one that day, else the day's start / the
	 * next day's start), status, sign, homeworkId, attendance, isLive, operatable, leaveType,
	 * content, isHandle, students (int, how many), studentUuid, studentName, studentIconURL. A
	 * one-to-one lesson names its student; a class lesson its first student (the week shows the
	 * course name and the class screens "name等N人"), "" when it has none.
	 */
	static JsonObject courseRow(Data data, JsonObject lesson) {
		JsonObject course = data.course(integer(lesson, "courseId", 0));
		JsonObject org = data.organization(integer(lesson, "orgId", 0));
		JsonObject teacher = data.teacher(string(lesson, "teacherUuid"));
		JsonObject room = data.room(integer(lesson, "roomId", 0));
		List<String> uuids = studentUuids(lesson);
		JsonObject first = uuids.isEmpty() ? null : data.student(uuids.get(0));

		JsonObject row = new JsonObject();
		row.addProperty("courseId", integer(lesson, "courseId", 0));
		row.addProperty("scheduleId", integer(lesson, "scheduleId", 0));
		row.addProperty("scheduleUuid", string(lesson, "scheduleUuid"));
		row.addProperty("serialNumber", string(lesson, "serialNumber"));
		row.addProperty("courseName", string(course, "courseName"));
		row.addProperty("subject", string(course, "subject"));
		row.addProperty("method", integer(lesson, "method", 1));
		row.addProperty("orgId", integer(lesson, "orgId", 0));
		row.addProperty("orgName", string(org, "name"));
		row.addProperty("orgPhotoURL", string(org, "photoURL"));
		row.addProperty("teacherName", string(teacher, "name"));
		row.addProperty("teacherPhotoURL", string(teacher, "iconURL"));
		row.addProperty("room", string(room, "name"));
		row.addProperty("remark", string(lesson, "remark"));
		row.addProperty("timeBegin", seconds(lesson, "timeBegin"));
		row.addProperty("timeEnd", seconds(lesson, "timeEnd"));
		row.addProperty("timeSigned", seconds(lesson, "timeSigned"));
		long[] around = around(data, lesson);
		row.addProperty("timePrev", around[0]);
		row.addProperty("timeNext", around[1]);
		row.addProperty("status", integer(lesson, "status", STATUS_SCHEDULED));
		row.addProperty("sign", integer(lesson, "sign", 1));
		row.addProperty("homeworkId", integer(lesson, "homeworkId", 0));
		row.addProperty("attendance", bool(lesson, "attendance", false));
		row.addProperty("isLive", bool(lesson, "isLive", false));
		row.addProperty("operatable", bool(lesson, "operatable", false));
		row.addProperty("leaveType", string(lesson, "leaveType"));
		row.addProperty("content", string(lesson, "content"));
		row.addProperty("isHandle", integer(lesson, "isHandle", 0));
		row.addProperty("students", uuids.size());
		row.addProperty("studentUuid", uuids.isEmpty() ? "" : uuids.get(0));
		row.addProperty("studentName", string(first, "name"));
		row.addProperty("studentIconURL", string(first, "iconURL"));
		return row;
	}

	/** {end of the teacher's previous lesson that day or the day's start, begin of the next one or the next day's start}. */
	private static long[] around(Data data, JsonObject lesson) {
		LocalDate day = lessonDay(lesson);
		long prev = epochSeconds(day, LocalTime.MIDNIGHT);
		long next = epochSeconds(day.plusDays(1), LocalTime.MIDNIGHT);
		long begin = seconds(lesson, "timeBegin");
		long end = seconds(lesson, "timeEnd");
		String teacherUuid = string(lesson, "teacherUuid");
		for (JsonObject other : data.lessons()) {
			if (other == lesson || !teacherUuid.equals(string(other, "teacherUuid"))) {
				continue;
			}
			long otherBegin = seconds(other, "timeBegin");
			long otherEnd = seconds(other, "timeEnd");
			if (otherEnd <= begin && otherEnd > prev) {
				prev = otherEnd;
			}
			if (otherBegin >= end && otherBegin < next) {
				next = otherBegin;
			}
		}
		return new long[] { prev, next };
	}

	/**
	 * Fills every field a new lesson lacks (see the top of this file): a new scheduleId and
	 * scheduleUuid, serialNumber "SN"+scheduleId, method, orgId and isLive from the course,
	 * attendance and operatable from the organisation, status 4, sign 1, no students, room,
	 * homework, remark, signing or leave. Returns the lesson; add it to data.lessons() yourself.
	 */
	static JsonObject completeLesson(Data data, JsonObject lesson) {
		if (!lesson.has("scheduleId")) {
			lesson.addProperty("scheduleId", data.nextInt("lessons", "scheduleId"));
		}
		if (!lesson.has("scheduleUuid")) {
			lesson.addProperty("scheduleUuid", UUID.randomUUID().toString().replace("-", ""));
		}
		if (!lesson.has("serialNumber")) {
			lesson.addProperty("serialNumber", "SN" + lesson.get("scheduleId").getAsInt());
		}
		JsonObject course = data.course(integer(lesson, "courseId", 0));
		if (!lesson.has("orgId")) {
			lesson.addProperty("orgId", integer(course, "orgId", 0));
		}
		JsonObject org = data.organization(integer(lesson, "orgId", 0));
		defaultTo(lesson, "courseId", 0);
		defaultTo(lesson, "teacherUuid", "");
		if (!lesson.has("studentUuids")) {
			lesson.add("studentUuids", new JsonArray());
		}
		defaultTo(lesson, "method", integer(course, "method", 1));
		defaultTo(lesson, "roomId", 0);
		defaultTo(lesson, "timeBegin", 0);
		defaultTo(lesson, "timeEnd", 0);
		defaultTo(lesson, "timeSigned", 0);
		defaultTo(lesson, "status", STATUS_SCHEDULED);
		defaultTo(lesson, "sign", 1);
		defaultTo(lesson, "homeworkId", 0);
		defaultTo(lesson, "remark", "");
		defaultTo(lesson, "attendance", bool(org, "attendance", false));
		defaultTo(lesson, "isLive", bool(course, "isLive", false));
		defaultTo(lesson, "operatable", bool(org, "operatable", false));
		defaultTo(lesson, "leaveType", "");
		defaultTo(lesson, "content", "");
		defaultTo(lesson, "isHandle", 0);
		return lesson;
	}

	/** The seed's relative times ("day", "begin", "end", "signed") become Unix seconds from today. */
	static void placeSeedLessons(Data data, LocalDate today) {
		for (JsonObject lesson : data.lessons()) {
			if (lesson.has("day")) {
				LocalDate day = today.plusDays(lesson.remove("day").getAsLong());
				JsonElement begin = lesson.remove("begin");
				JsonElement end = lesson.remove("end");
				JsonElement signed = lesson.remove("signed");
				lesson.addProperty("timeBegin", epochSeconds(day, LocalTime.parse(begin.getAsString())));
				lesson.addProperty("timeEnd", epochSeconds(day, LocalTime.parse(end.getAsString())));
				lesson.addProperty("timeSigned",
						signed == null ? 0 : epochSeconds(day, LocalTime.parse(signed.getAsString())));
			}
			completeLesson(data, lesson);
		}
	}

	/** The lesson's studentUuids. */
	static List<String> studentUuids(JsonObject lesson) {
		List<String> uuids = new ArrayList<String>();
		JsonElement e = lesson.get("studentUuids");
		if (e != null && e.isJsonArray()) {
			for (JsonElement u : e.getAsJsonArray()) {
				uuids.add(u.getAsString());
			}
		}
		return uuids;
	}

	// ---- time ----

	static ZoneId zone() {
		return ZoneId.systemDefault();
	}

	/** Unix seconds of a day's local time, in the JVM's default time zone. */
	static long epochSeconds(LocalDate day, LocalTime time) {
		return day.atTime(time).atZone(zone()).toEpochSecond();
	}

	/** The day a lesson belongs to: its timeBegin's date in the JVM's default time zone. */
	static LocalDate lessonDay(JsonObject lesson) {
		return Instant.ofEpochSecond(seconds(lesson, "timeBegin")).atZone(zone()).toLocalDate();
	}

	/** "yyyy-MM-dd", with or without zero padding ("2024-3-1"), or null when not a date. */
	static LocalDate parseDate(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.trim().split("-");
		if (parts.length != 3) {
			return null;
		}
		try {
			return LocalDate.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()));
		} catch (NumberFormatException | DateTimeException e) {
			return null;
		}
	}

	// ---- reading stored objects (absent fields and objects give "", 0, false) ----

	static String string(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int integer(JsonObject o, String field, int fallback) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? fallback : e.getAsInt();
	}

	static long seconds(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? 0L : e.getAsLong();
	}

	static double number(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? 0d : e.getAsDouble();
	}

	static boolean bool(JsonObject o, String field, boolean fallback) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
	}

	/** The objects of an array field (none when absent). */
	static List<JsonObject> objects(JsonObject o, String field) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonElement e = o == null ? null : o.get(field);
		if (e != null && e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				list.add(item.getAsJsonObject());
			}
		}
		return list;
	}

	private static JsonArray orgIds(JsonObject teacher) {
		JsonElement e = teacher.get("orgList");
		return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
	}

	private static void defaultTo(JsonObject o, String field, Number value) {
		if (!o.has(field) || o.get(field).isJsonNull()) {
			o.addProperty(field, value);
		}
	}

	private static void defaultTo(JsonObject o, String field, String value) {
		if (!o.has(field) || o.get(field).isJsonNull()) {
			o.addProperty(field, value);
		}
	}

	private static void defaultTo(JsonObject o, String field, boolean value) {
		if (!o.has(field) || o.get(field).isJsonNull()) {
			o.addProperty(field, value);
		}
	}

	/** A refusal: {"code":N}. */
	static Reply code(int code) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		return Reply.json(answer);
	}
}
