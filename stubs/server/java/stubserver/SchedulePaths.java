// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the paths of one-to-one scheduling (add a series,
// change, postpone, leave, delete, the pending list, attendance, a teacher's courses of a month).
// They read and change the core `lessons` list (CorePaths describes its fields), so a later
// WeekCourses or DayCourses query shows what they did.
//
// Fields this area adds to a lesson (absent = the default):
//   changed (bool, false)   the lesson was moved on its own (/app/oneToOne/changeSche); a batch
//                           change of its series skips it ("已调课本次忽略").
//   attendanceType (int)    the last attendance taken (0 present, 1 absent, 2 leave), with
//                           timeSigned the second it was taken.
// A lesson "on leave" (pending, 待处理) has a leaveType ("请假") and isHandle 0: it keeps its place
// in the timetable but does not hold its time, so teacher, student and room are free then; the
// pending list shows it until it is changed, postponed, restored or deleted.
package stubserver;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * One-to-one scheduling paths. The "/app/..." paths answer the envelope {success, message, code,
 * data} (or a bare array where the app reads one); a time clash with a lesson that holds its time
 * answers success false with code 601 (the teacher's), 602 (a student's) or 603 (the room's),
 * and then nothing is stored. Times in "/app/..." requests and answers are MILLISECONDS, in the
 * "/AppSvr/..." ones seconds.
 *
 * - /app/student/getByTeachUid {orgId, teacherUuid} → [{name, uuid, pinyin}]: the students the
 *   teacher teaches a course of that organisation to.
 * - /app/shoppingCourseRecord/getBySuuidAndTuuid {orgId, teacherUuid, studentUuid} → data
 *   [{id, courseName, organizationId, courseId, purchasedHours, scheduledHours (text),
 *   classLength, cost, method}]: the student's purchases the teacher teaches there.
 * - /app/course/getCourseInfo {orgId, courseId, studentUuid} → data {purched, cost, totalHours,
 *   hour}: hours bought, price, hours of a package, minutes a lesson.
 * - /app/room/noScheduleRooms {orgId, startTime, endTime, hours} → [{id, name, status}]: the
 *   organisation's rooms, status 1 when a lesson holds the room in that time, else 0.
 * - /app/schedule/oneToOneSchedule {orgId, shoppingCourseRecordId, courseId, roomId,
 *   teacherUuid, startTime, endTime, studentUuid, cost, totalHours (lessons), hz (1 every week,
 *   2 every day, 3 every other week), logMsg, remark} → stores the series (one new serialNumber).
 * - /app/teacher/getByCid {orgId, courseId} → [{teacherUuid, teacherName}]: the teachers of the
 *   organisation (the course's own teachers first), who may take the lesson over.
 * - /app/oneToOne/changeSche {studentScheduleId, teacherUuid, roomId, newStartTime, remark} →
 *   moves one lesson (same length) to the new time, teacher and room (roomId 0 keeps the room);
 *   a lesson on leave is handled by it.
 * - /app/sche/batchPreview {serialNumber, startTime, endDate, hours} → data [{startTime, endTime,
 *   flag}]: the lessons of the series a batch change would take (see {@link #batchLessons});
 *   flag false for a lesson moved on its own, which the change skips.
 * - /app/sche/batchChange {serialNumber, teacherUuid, startTime, endDate, newStartTime, hours,
 *   roomId, remark} → moves those lessons by newStartTime - startTime, to the teacher and room.
 * - /app/sche/batchAutoPostpone {studentScheduleId, weeks} → the lesson and the later lessons of
 *   its series, each `weeks` weeks later.
 * - /app/sche/pending {studentScheduleId, remark} → puts the lesson on leave (pending).
 * - /app/sche/oneToOne/singleDel {orgId, studentScheduleId, logMsg} → {success, message}: deletes
 *   the lesson (not one whose attendance was taken).
 * - /app/sche/oneToOne/delSerial {orgId, studentUuid, serialNumber, logMsg} → {success,
 *   message}: deletes the student's lessons of the series whose attendance was not taken.
 * - /app/schedule/recoverUnHandle {orgId, studentScheduleId, remark, cost} → takes a lesson off
 *   leave: it holds its time again (a clash answers 601/602/603).
 * - GET /app/unHandle/page/{userUuid}/{page}/{size} → {pages, list:[{studentScheduleId, orgName,
 *   scheduleUuid, studentName, courseName, startTime, endTime, roomName, orgId, courseId, roomId,
 *   operatable (1/0)}]}: the teacher's lessons on leave by time, page 1 first.
 * - /app/schedule/getStudentList {scheduleUuid} → {success, data:[{name, studentUuid}]}.
 * - /AppSvr/Attendance/ {userUuid, courseIds:[scheduleId], attendanceType} → {code}: takes
 *   attendance (0 present, 1 absent, 2 leave; a class lesson's student by the seat id of
 *   /AppSvr/ToAttendanceList/, see ClassPaths); 33 an unknown lesson or another teacher's, 34 the
 *   organisation does not let the teacher take attendance, 35 outside the teacher's window
 *   (teaBefore minutes before to teaAfter minutes after the begin), 21 an unknown teacher.
 * - /weChat/attendancePush {studentUuid, scheduleUuid, handleType} → {success, message}: the
 *   parents' notice of an attendance (nothing is sent here).
 * - /AppSvr/TeacherCourses/ {userUuid, orgId, timeBegin, timeEnd} → {code, courses:[{id, name,
 *   subject, method, length, frequency, schedules, signeds}]}: per course the teacher teaches in
 *   the organisation, the lessons in that time (seconds; without timeBegin and timeEnd all of
 *   them) and those with attendance taken.
 */
final class SchedulePaths {

	static final int CLASH_TEACHER = 601;
	static final int CLASH_STUDENT = 602;
	static final int CLASH_ROOM = 603;
	/** A refusal other than a clash: the app shows the message. */
	static final int REFUSED = 400;

	static final int NO_LESSON = 33;
	static final int NO_ATTENDANCE = 34;
	static final int OUT_OF_WINDOW = 35;

	static final String LEAVE = "请假";

	private static final long DAY = 24 * 3600L;

	private SchedulePaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/app/student/getByTeachUid", r -> students(data, r));
		server.route("/app/shoppingCourseRecord/getBySuuidAndTuuid", r -> purchases(data, r));
		server.route("/app/course/getCourseInfo", r -> courseInfo(data, r));
		server.route("/app/room/noScheduleRooms", r -> freeRooms(data, r));
		server.route("/app/schedule/oneToOneSchedule", r -> schedule(data, r));
		server.route("/app/teacher/getByCid", r -> substitutes(data, r));
		server.route("/app/oneToOne/changeSche", r -> changeOne(data, r));
		server.route("/app/sche/batchPreview", r -> batchPreview(data, r));
		server.route("/app/sche/batchChange", r -> batchChange(data, r));
		server.route("/app/sche/batchAutoPostpone", r -> postpone(data, r));
		server.route("/app/sche/pending", r -> leave(data, r));
		server.route("/app/sche/oneToOne/singleDel", r -> deleteOne(data, r));
		server.route("/app/sche/oneToOne/delSerial", r -> deleteSeries(data, r));
		server.route("/app/schedule/recoverUnHandle", r -> restore(data, r));
		// The app writes "//app/unHandle/page/"; its HTTP client sends the path with one slash.
		server.routePrefix("/app/unHandle/page/", r -> pendingPage(data, r));
		server.route("/app/schedule/getStudentList", r -> lessonStudents(data, r));
		server.route("/AppSvr/Attendance/", r -> attendance(data, r));
		server.route("/weChat/attendancePush", r -> attendancePush(data, r));
		server.route("/AppSvr/TeacherCourses/", r -> teacherCourses(data, r));
	}

	// ---- choosing what to schedule ----

	/** {orgId, teacherUuid} → bare array of the students the teacher teaches there. */
	static Reply students(Data data, Request r) {
		String teacherUuid = r.string("teacherUuid");
		int orgId = r.integer("orgId", 0);
		JsonArray rows = new JsonArray();
		for (JsonObject s : data.list("students")) {
			for (JsonObject p : CorePaths.objects(s, "purchases")) {
				JsonObject course = data.course(CorePaths.integer(p, "courseId", 0));
				if (CorePaths.string(p, "teacherUuid").equals(teacherUuid)
						&& CorePaths.integer(course, "orgId", 0) == orgId) {
					JsonObject row = new JsonObject();
					row.addProperty("name", CorePaths.string(s, "name"));
					row.addProperty("uuid", CorePaths.string(s, "uuid"));
					row.addProperty("pinyin", CorePaths.string(s, "pinyin"));
					rows.add(row);
					break;
				}
			}
		}
		return Reply.json(rows);
	}

	/** {orgId, teacherUuid, studentUuid} → the student's purchases taught by the teacher there. */
	static Reply purchases(Data data, Request r) {
		String teacherUuid = r.string("teacherUuid");
		if (data.teacher(teacherUuid) == null) {
			return refuse("老师不存在");
		}
		JsonObject student = data.student(r.string("studentUuid"));
		if (student == null) {
			return refuse("学生不存在");
		}
		int orgId = r.integer("orgId", 0);
		JsonArray rows = new JsonArray();
		for (JsonObject p : CorePaths.objects(student, "purchases")) {
			JsonObject course = data.course(CorePaths.integer(p, "courseId", 0));
			if (course == null || !CorePaths.string(p, "teacherUuid").equals(teacherUuid)
					|| CorePaths.integer(course, "orgId", 0) != orgId) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", CorePaths.integer(p, "id", 0));
			row.addProperty("courseName", CorePaths.string(course, "courseName"));
			row.addProperty("organizationId", orgId);
			row.addProperty("courseId", CorePaths.integer(course, "courseId", 0));
			row.addProperty("purchasedHours", CorePaths.integer(p, "purchasedHours", 0));
			row.addProperty("scheduledHours", String.valueOf(
					openLessons(data, CorePaths.string(student, "uuid"), CorePaths.integer(course, "courseId", 0))));
			row.addProperty("classLength", CorePaths.integer(course, "length", 0));
			row.addProperty("cost", CorePaths.integer(course, "price", 0));
			row.addProperty("method", CorePaths.integer(course, "method", 1));
			rows.add(row);
		}
		return success("", rows);
	}

	/** {orgId, courseId, studentUuid} → hours bought, price, package hours and lesson minutes. */
	static Reply courseInfo(Data data, Request r) {
		JsonObject course = data.course(r.integer("courseId", 0));
		if (course == null || CorePaths.integer(course, "orgId", 0) != r.integer("orgId", 0)) {
			return refuse("课程不存在");
		}
		int bought = 0;
		for (JsonObject p : CorePaths.objects(data.student(r.string("studentUuid")), "purchases")) {
			if (CorePaths.integer(p, "courseId", 0) == CorePaths.integer(course, "courseId", 0)) {
				bought += CorePaths.integer(p, "purchasedHours", 0);
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("purched", bought);
		info.addProperty("cost", CorePaths.integer(course, "price", 0));
		info.addProperty("totalHours", CorePaths.integer(course, "totalHours", 0));
		info.addProperty("hour", CorePaths.integer(course, "length", 0));
		return success("", info);
	}

	/** {orgId, startTime, endTime (ms)} → the organisation's rooms, 1 = taken then, 0 = free. */
	static Reply freeRooms(Data data, Request r) {
		int orgId = r.integer("orgId", 0);
		long begin = number(r, "startTime") / 1000;
		long end = number(r, "endTime") / 1000;
		JsonArray rows = new JsonArray();
		for (JsonObject room : data.list("rooms")) {
			if (CorePaths.integer(room, "orgId", 0) != orgId) {
				continue;
			}
			int id = CorePaths.integer(room, "id", 0);
			boolean taken = false;
			for (JsonObject lesson : data.lessons()) {
				if (holdsTime(lesson) && CorePaths.integer(lesson, "roomId", 0) == id
						&& overlaps(lesson, begin, end)) {
					taken = true;
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", id);
			row.addProperty("name", CorePaths.string(room, "name"));
			row.addProperty("status", taken ? 1 : 0);
			rows.add(row);
		}
		return Reply.json(rows);
	}

	// ---- adding a series ----

	/** ReqCoursesNew (every value text) → stores totalHours lessons, hz apart. */
	static Reply schedule(Data data, Request r) {
		String teacherUuid = r.string("teacherUuid");
		JsonObject teacher = data.teacher(teacherUuid);
		if (teacher == null) {
			return refuse("老师不存在");
		}
		int orgId = r.integer("orgId", 0);
		JsonObject org = data.organization(orgId);
		if (org == null || !teachesIn(teacher, orgId) || !CorePaths.bool(org, "operatable", false)) {
			return refuse("该机构不允许老师编辑课程");
		}
		JsonObject course = data.course(r.integer("courseId", 0));
		if (course == null || CorePaths.integer(course, "orgId", 0) != orgId
				|| CorePaths.integer(course, "method", 1) != 1) {
			return refuse("课程不存在");
		}
		int courseId = CorePaths.integer(course, "courseId", 0);
		JsonObject student = data.student(r.string("studentUuid"));
		JsonObject purchase = null;
		for (JsonObject p : CorePaths.objects(student, "purchases")) {
			if (CorePaths.integer(p, "id", 0) == r.integer("shoppingCourseRecordId", 0)
					&& CorePaths.integer(p, "courseId", 0) == courseId
					&& CorePaths.string(p, "teacherUuid").equals(teacherUuid)) {
				purchase = p;
			}
		}
		if (purchase == null) {
			return refuse("学生没有购买这门课");
		}
		int count = r.integer("totalHours", 0);
		if (count <= 0) {
			return refuse("请填写排课节数");
		}
		int step = stepDays(r.integer("hz", 0));
		if (step == 0) {
			return refuse("请选择上课频率");
		}
		long begin = number(r, "startTime") / 1000;
		if (begin <= 0) {
			return refuse("请选择上课时间");
		}
		long end = number(r, "endTime") / 1000;
		if (end <= begin) {
			end = begin + 60L * CorePaths.integer(course, "length", 0);
		}
		int roomId = r.integer("roomId", 0);
		if (roomId != 0 && CorePaths.integer(data.room(roomId), "orgId", -1) != orgId) {
			return refuse("教室不存在");
		}
		String studentUuid = CorePaths.string(student, "uuid");
		int left = CorePaths.integer(purchase, "purchasedHours", 0) - CorePaths.integer(purchase, "passedHours", 0)
				- openLessons(data, studentUuid, courseId);
		if (count > left) {
			return refuse("剩余课时不足（还可排" + Math.max(left, 0) + "节）");
		}

		List<JsonObject> series = new ArrayList<JsonObject>();
		int firstId = data.nextInt("lessons", "scheduleId");
		String serial = "SN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		for (int i = 0; i < count; i++) {
			JsonObject lesson = new JsonObject();
			lesson.addProperty("scheduleId", firstId + i);
			lesson.addProperty("serialNumber", serial);
			lesson.addProperty("courseId", courseId);
			lesson.addProperty("orgId", orgId);
			lesson.addProperty("teacherUuid", teacherUuid);
			JsonArray uuids = new JsonArray();
			uuids.add(studentUuid);
			lesson.add("studentUuids", uuids);
			lesson.addProperty("method", 1);
			lesson.addProperty("roomId", roomId);
			long shift = shiftDays(begin, (long) step * i);
			lesson.addProperty("timeBegin", begin + shift);
			lesson.addProperty("timeEnd", end + shift);
			lesson.addProperty("remark", text(r.string("remark")));
			series.add(CorePaths.completeLesson(data, lesson));
		}
		Reply clash = clash(data, series, new ArrayList<JsonObject>());
		if (clash != null) {
			return clash;
		}
		data.lessons().addAll(series);
		return success("排课成功，共" + count + "节", JsonNull.INSTANCE);
	}

	// ---- changing lessons ----

	/** {orgId, courseId} → the teachers of the organisation, the course's own teachers first. */
	static Reply substitutes(Data data, Request r) {
		int orgId = r.integer("orgId", 0);
		JsonObject course = data.course(r.integer("courseId", 0));
		Set<String> uuids = new LinkedHashSet<String>();
		JsonElement own = course == null ? null : course.get("teachers");
		if (own != null && own.isJsonArray()) {
			for (JsonElement u : own.getAsJsonArray()) {
				uuids.add(u.getAsString());
			}
		}
		for (JsonObject t : data.teachers()) {
			uuids.add(CorePaths.string(t, "userUuid"));
		}
		JsonArray rows = new JsonArray();
		for (String uuid : uuids) {
			JsonObject t = data.teacher(uuid);
			if (t != null && teachesIn(t, orgId)) {
				JsonObject row = new JsonObject();
				row.addProperty("teacherUuid", uuid);
				row.addProperty("teacherName", CorePaths.string(t, "name"));
				rows.add(row);
			}
		}
		return Reply.json(rows);
	}

	/** ReqChangeSingleCourse → one lesson to a new time (same length), teacher and room. */
	static Reply changeOne(Data data, Request r) {
		JsonObject lesson = data.lesson(r.integer("studentScheduleId", 0));
		Reply refusal = editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		long begin = number(r, "newStartTime") / 1000;
		if (begin <= 0) {
			return refuse("请选择上课时间");
		}
		String teacherUuid = r.string("teacherUuid");
		if (data.teacher(teacherUuid) == null || !teachesIn(data.teacher(teacherUuid), CorePaths.integer(lesson, "orgId", 0))) {
			return refuse("老师不存在");
		}
		int roomId = r.integer("roomId", 0);
		if (roomId == 0) {
			roomId = CorePaths.integer(lesson, "roomId", 0);
		} else if (CorePaths.integer(data.room(roomId), "orgId", -1) != CorePaths.integer(lesson, "orgId", 0)) {
			return refuse("教室不存在");
		}
		JsonObject moved = lesson.deepCopy();
		long length = CorePaths.seconds(lesson, "timeEnd") - CorePaths.seconds(lesson, "timeBegin");
		moved.addProperty("timeBegin", begin);
		moved.addProperty("timeEnd", begin + length);
		moved.addProperty("teacherUuid", teacherUuid);
		moved.addProperty("roomId", roomId);
		handleLeave(moved);
		List<JsonObject> one = new ArrayList<JsonObject>();
		one.add(moved);
		Reply clash = clash(data, one, listOf(lesson));
		if (clash != null) {
			return clash;
		}
		for (String key : new String[] { "timeBegin", "timeEnd", "teacherUuid", "roomId", "isHandle" }) {
			lesson.add(key, moved.get(key));
		}
		if (r.has("remark") && !r.string("remark").isEmpty()) {
			lesson.addProperty("remark", r.string("remark"));
		}
		lesson.addProperty("changed", true);
		return success("调课成功", JsonNull.INSTANCE);
	}

	/** {serialNumber, startTime, endDate, hours} → the lessons a batch change would move. */
	static Reply batchPreview(Data data, Request r) {
		List<JsonObject> lessons = batchLessons(data, r);
		if (lessons.isEmpty()) {
			return refuse("没有可以调整的课");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject lesson : lessons) {
			JsonObject row = new JsonObject();
			row.addProperty("startTime", CorePaths.seconds(lesson, "timeBegin") * 1000);
			row.addProperty("endTime", CorePaths.seconds(lesson, "timeEnd") * 1000);
			row.addProperty("flag", !CorePaths.bool(lesson, "changed", false));
			rows.add(row);
		}
		return success("", rows);
	}

	/** Moves the series' lessons of batchLessons (but those moved on their own) by newStartTime - startTime. */
	static Reply batchChange(Data data, Request r) {
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonObject lesson : batchLessons(data, r)) {
			if (!CorePaths.bool(lesson, "changed", false)) {
				lessons.add(lesson);
			}
		}
		if (lessons.isEmpty()) {
			return refuse("没有可以调整的课");
		}
		JsonObject first = lessons.get(0);
		Reply refusal = editable(data, first);
		if (refusal != null) {
			return refusal;
		}
		long newBegin = number(r, "newStartTime") / 1000;
		if (newBegin <= 0) {
			return refuse("请选择上课时间");
		}
		int orgId = CorePaths.integer(first, "orgId", 0);
		String teacherUuid = r.string("teacherUuid");
		if (data.teacher(teacherUuid) == null || !teachesIn(data.teacher(teacherUuid), orgId)) {
			return refuse("老师不存在");
		}
		int roomId = r.integer("roomId", 0);
		if (roomId != 0 && CorePaths.integer(data.room(roomId), "orgId", -1) != orgId) {
			return refuse("教室不存在");
		}
		long offset = newBegin - number(r, "startTime") / 1000;
		List<JsonObject> moved = new ArrayList<JsonObject>();
		for (JsonObject lesson : lessons) {
			JsonObject copy = lesson.deepCopy();
			copy.addProperty("timeBegin", CorePaths.seconds(lesson, "timeBegin") + offset);
			copy.addProperty("timeEnd", CorePaths.seconds(lesson, "timeEnd") + offset);
			copy.addProperty("teacherUuid", teacherUuid);
			if (roomId != 0) {
				copy.addProperty("roomId", roomId);
			}
			handleLeave(copy);
			moved.add(copy);
		}
		Reply clash = clash(data, moved, lessons);
		if (clash != null) {
			return clash;
		}
		for (int i = 0; i < lessons.size(); i++) {
			for (String key : new String[] { "timeBegin", "timeEnd", "teacherUuid", "roomId", "isHandle" }) {
				lessons.get(i).add(key, moved.get(i).get(key));
			}
			if (r.has("remark") && !r.string("remark").isEmpty()) {
				lessons.get(i).addProperty("remark", r.string("remark"));
			}
		}
		return success("调课成功，共" + lessons.size() + "节", JsonNull.INSTANCE);
	}

	/**
	 * The lessons of the series (serialNumber) from the one beginning at startTime (ms) on, by time
	 * and not yet attended: with endDate > 0 (ms) those beginning before the end of that day, else
	 * with hours > 0 the first `hours`, else all.
	 */
	static List<JsonObject> batchLessons(Data data, Request r) {
		String serial = text(r.string("serialNumber"));
		long from = number(r, "startTime") / 1000;
		long endDate = number(r, "endDate") / 1000;
		int hours = r.integer("hours", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (!serial.isEmpty() && serial.equals(CorePaths.string(lesson, "serialNumber"))
					&& CorePaths.seconds(lesson, "timeBegin") >= from && CorePaths.seconds(lesson, "timeSigned") == 0) {
				found.add(lesson);
			}
		}
		found.sort(Comparator.comparingLong(l -> CorePaths.seconds(l, "timeBegin")));
		if (endDate > 0) {
			long until = CorePaths.epochSeconds(Instant.ofEpochSecond(endDate).atZone(CorePaths.zone())
					.toLocalDate().plusDays(1), java.time.LocalTime.MIDNIGHT);
			found.removeIf(l -> CorePaths.seconds(l, "timeBegin") >= until);
		} else if (hours > 0 && found.size() > hours) {
			found = new ArrayList<JsonObject>(found.subList(0, hours));
		}
		return found;
	}

	/** {studentScheduleId, weeks} → the lesson and the later lessons of its series, weeks later. */
	static Reply postpone(Data data, Request r) {
		JsonObject lesson = data.lesson(r.integer("studentScheduleId", 0));
		Reply refusal = editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		int weeks = r.integer("weeks", 0);
		if (weeks <= 0) {
			return refuse("请选择顺延的周数");
		}
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		String serial = CorePaths.string(lesson, "serialNumber");
		long from = CorePaths.seconds(lesson, "timeBegin");
		for (JsonObject other : data.lessons()) {
			if (other == lesson || (serial.equals(CorePaths.string(other, "serialNumber"))
					&& CorePaths.seconds(other, "timeBegin") > from && CorePaths.seconds(other, "timeSigned") == 0)) {
				lessons.add(other);
			}
		}
		List<JsonObject> moved = new ArrayList<JsonObject>();
		for (JsonObject l : lessons) {
			JsonObject copy = l.deepCopy();
			long shift = shiftDays(CorePaths.seconds(l, "timeBegin"), 7L * weeks);
			copy.addProperty("timeBegin", CorePaths.seconds(l, "timeBegin") + shift);
			copy.addProperty("timeEnd", CorePaths.seconds(l, "timeEnd") + shift);
			if (l == lesson) {
				handleLeave(copy);
			}
			moved.add(copy);
		}
		Reply clash = clash(data, moved, lessons);
		if (clash != null) {
			return clash;
		}
		for (int i = 0; i < lessons.size(); i++) {
			for (String key : new String[] { "timeBegin", "timeEnd", "isHandle" }) {
				lessons.get(i).add(key, moved.get(i).get(key));
			}
		}
		return success("顺延成功，共" + lessons.size() + "节", JsonNull.INSTANCE);
	}

	/** {studentScheduleId, remark} → the lesson goes on leave and into the pending list. */
	static Reply leave(Data data, Request r) {
		JsonObject lesson = data.lesson(r.integer("studentScheduleId", 0));
		Reply refusal = editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		if (onLeave(lesson)) {
			return refuse("这节课已在待处理列表中");
		}
		lesson.addProperty("leaveType", LEAVE);
		lesson.addProperty("content", text(r.string("remark")));
		lesson.addProperty("isHandle", 0);
		return success("已设为待处理", JsonNull.INSTANCE);
	}

	/** {orgId, studentScheduleId, remark, cost} → the lesson comes off leave and holds its time again. */
	static Reply restore(Data data, Request r) {
		JsonObject lesson = data.lesson(r.integer("studentScheduleId", 0));
		Reply refusal = editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		if (!onLeave(lesson)) {
			return refuse("这节课不在待处理列表中");
		}
		JsonObject back = lesson.deepCopy();
		back.addProperty("leaveType", "");
		back.addProperty("content", "");
		Reply clash = clash(data, listOf(back), listOf(lesson));
		if (clash != null) {
			return clash;
		}
		lesson.addProperty("leaveType", "");
		lesson.addProperty("content", "");
		return success("还原成功", JsonNull.INSTANCE);
	}

	// ---- deleting ----

	/** {orgId, studentScheduleId, logMsg} → deletes one lesson. */
	static Reply deleteOne(Data data, Request r) {
		JsonObject lesson = data.lesson(r.integer("studentScheduleId", 0));
		Reply refusal = editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		if (CorePaths.integer(lesson, "orgId", 0) != r.integer("orgId", 0)) {
			return refuse("课程不属于该机构");
		}
		data.lessons().remove(lesson);
		return success("删除成功", JsonNull.INSTANCE);
	}

	/** {orgId, studentUuid, serialNumber, logMsg} → deletes the student's lessons of the series not yet attended. */
	static Reply deleteSeries(Data data, Request r) {
		String serial = text(r.string("serialNumber"));
		String studentUuid = text(r.string("studentUuid"));
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (!serial.isEmpty() && serial.equals(CorePaths.string(lesson, "serialNumber"))
					&& CorePaths.studentUuids(lesson).contains(studentUuid)
					&& CorePaths.integer(lesson, "orgId", 0) == r.integer("orgId", 0)
					&& CorePaths.seconds(lesson, "timeSigned") == 0) {
				lessons.add(lesson);
			}
		}
		if (lessons.isEmpty()) {
			return refuse("没有可以删除的课");
		}
		if (!CorePaths.bool(data.organization(r.integer("orgId", 0)), "operatable", false)) {
			return refuse("该机构不允许老师编辑课程");
		}
		data.lessons().removeAll(lessons);
		return success("删除成功，共" + lessons.size() + "节", JsonNull.INSTANCE);
	}

	// ---- the pending list ----

	/** GET .../{userUuid}/{page}/{size} → one page of the teacher's lessons on leave. */
	static Reply pendingPage(Data data, Request r) {
		String[] parts = r.path().split("/");
		int n = parts.length;
		String teacherUuid = n >= 3 ? parts[n - 3] : "";
		int page = n >= 2 ? parse(parts[n - 2]) : 0;
		int size = parse(parts[n - 1]);
		List<JsonObject> pending = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (teacherUuid.equals(CorePaths.string(lesson, "teacherUuid")) && onLeave(lesson)) {
				pending.add(lesson);
			}
		}
		pending.sort(Comparator.comparingLong((JsonObject l) -> CorePaths.seconds(l, "timeBegin"))
				.thenComparingInt(l -> CorePaths.integer(l, "scheduleId", 0)));
		JsonArray list = new JsonArray();
		int pages = 0;
		if (size > 0) {
			pages = (pending.size() + size - 1) / size;
			for (int i = (page - 1) * size; page > 0 && i < Math.min(pending.size(), page * size); i++) {
				list.add(pendingRow(data, pending.get(i)));
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("pages", pages);
		answer.add("list", list);
		return Reply.json(answer);
	}

	private static JsonObject pendingRow(Data data, JsonObject lesson) {
		JsonObject org = data.organization(CorePaths.integer(lesson, "orgId", 0));
		JsonObject course = data.course(CorePaths.integer(lesson, "courseId", 0));
		JsonObject room = data.room(CorePaths.integer(lesson, "roomId", 0));
		List<String> uuids = CorePaths.studentUuids(lesson);
		JsonObject row = new JsonObject();
		row.addProperty("studentScheduleId", CorePaths.integer(lesson, "scheduleId", 0));
		row.addProperty("orgName", CorePaths.string(org, "name"));
		row.addProperty("scheduleUuid", CorePaths.string(lesson, "scheduleUuid"));
		row.addProperty("studentName", CorePaths.string(uuids.isEmpty() ? null : data.student(uuids.get(0)), "name"));
		row.addProperty("courseName", CorePaths.string(course, "courseName"));
		row.addProperty("startTime", CorePaths.seconds(lesson, "timeBegin") * 1000);
		row.addProperty("endTime", CorePaths.seconds(lesson, "timeEnd") * 1000);
		row.addProperty("roomName", CorePaths.string(room, "name"));
		row.addProperty("orgId", CorePaths.integer(lesson, "orgId", 0));
		row.addProperty("courseId", CorePaths.integer(lesson, "courseId", 0));
		row.addProperty("roomId", CorePaths.integer(lesson, "roomId", 0));
		row.addProperty("operatable", CorePaths.bool(lesson, "operatable", false)
				&& CorePaths.bool(org, "operatable", false) ? 1 : 0);
		return row;
	}

	// ---- students of a lesson, attendance ----

	/** {scheduleUuid} → {success, data:[{name, studentUuid}]} (StudentMuchInfo). */
	static Reply lessonStudents(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		JsonArray rows = new JsonArray();
		for (String uuid : CorePaths.studentUuids(lesson)) {
			JsonObject row = new JsonObject();
			row.addProperty("name", CorePaths.string(data.student(uuid), "name"));
			row.addProperty("studentUuid", uuid);
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("success", rows.size() > 0);
		answer.addProperty("message", rows.size() > 0 ? "" : "该课程没有学生");
		answer.add("data", rows);
		return Reply.json(answer);
	}

	/** {userUuid, courseIds:[scheduleId], attendanceType} → {code}: attendance of those lessons, now. */
	static Reply attendance(Data data, Request r) {
		JsonObject teacher = data.teacher(r.string("userUuid"));
		if (teacher == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		JsonElement ids = r.body().get("courseIds");
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		// A class lesson's student is a seat id (ClassPaths.seatId), a one-to-one lesson its scheduleId.
		List<String> seats = new ArrayList<String>();
		if (ids != null && ids.isJsonArray()) {
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject lesson = data.lesson(id.getAsInt());
				seats.add(lesson == null ? ClassPaths.seatStudent(data, id.getAsInt()) : null);
				lessons.add(lesson == null ? ClassPaths.seatLesson(data, id.getAsInt()) : lesson);
			}
		}
		long now = System.currentTimeMillis() / 1000;
		for (JsonObject lesson : lessons) {
			if (lesson == null || !CorePaths.string(teacher, "userUuid").equals(CorePaths.string(lesson, "teacherUuid"))) {
				return CorePaths.code(NO_LESSON);
			}
			if (!CorePaths.bool(lesson, "attendance", false)) {
				return CorePaths.code(NO_ATTENDANCE);
			}
			long begin = CorePaths.seconds(lesson, "timeBegin");
			if (now < begin - 60L * CorePaths.integer(teacher, "teaBefore", 0)
					|| now > begin + 60L * CorePaths.integer(teacher, "teaAfter", 0)) {
				return CorePaths.code(OUT_OF_WINDOW);
			}
		}
		if (lessons.isEmpty()) {
			return CorePaths.code(NO_LESSON);
		}
		for (int i = 0; i < lessons.size(); i++) {
			ClassPaths.sign(lessons.get(i), seats.get(i), now, r.integer("attendanceType", 0));
		}
		return CorePaths.code(CorePaths.OK);
	}

	/** {studentUuid, scheduleUuid, handleType} → the parents' notice; only checks the lesson. */
	static Reply attendancePush(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		boolean known = lesson != null && CorePaths.studentUuids(lesson).contains(text(r.string("studentUuid")));
		JsonObject answer = new JsonObject();
		answer.addProperty("success", known);
		answer.addProperty("message", known ? "已通知家长" : "课程不存在");
		return Reply.json(answer);
	}

	// ---- a teacher's courses of a month ----

	/** {userUuid, orgId[, timeBegin, timeEnd]} → per course the lessons in that time and those attended. */
	static Reply teacherCourses(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		int orgId = r.integer("orgId", 0);
		long from = r.has("timeBegin") ? number(r, "timeBegin") : Long.MIN_VALUE;
		long to = r.has("timeEnd") ? number(r, "timeEnd") : Long.MAX_VALUE;
		JsonArray courses = new JsonArray();
		for (JsonObject course : data.list("courses")) {
			if (CorePaths.integer(course, "orgId", 0) != orgId) {
				continue;
			}
			int courseId = CorePaths.integer(course, "courseId", 0);
			boolean teaches = false;
			JsonElement teachers = course.get("teachers");
			if (teachers != null && teachers.isJsonArray()) {
				for (JsonElement u : teachers.getAsJsonArray()) {
					teaches |= teacherUuid.equals(u.getAsString());
				}
			}
			int schedules = 0;
			int signeds = 0;
			for (JsonObject lesson : data.lessons()) {
				long begin = CorePaths.seconds(lesson, "timeBegin");
				if (CorePaths.integer(lesson, "courseId", 0) == courseId
						&& teacherUuid.equals(CorePaths.string(lesson, "teacherUuid")) && begin >= from && begin <= to) {
					schedules++;
					if (CorePaths.seconds(lesson, "timeSigned") > 0) {
						signeds++;
					}
				}
			}
			if (!teaches && schedules == 0) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", courseId);
			row.addProperty("name", CorePaths.string(course, "courseName"));
			row.addProperty("subject", CorePaths.string(course, "subject"));
			row.addProperty("method", CorePaths.integer(course, "method", 1));
			row.addProperty("length", CorePaths.integer(course, "length", 0));
			row.addProperty("frequency", CorePaths.integer(course, "frequency", 0));
			row.addProperty("schedules", schedules);
			row.addProperty("signeds", signeds);
			courses.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("courses", courses);
		return Reply.json(answer);
	}

	// ---- rules ----

	/** A lesson on leave: it has a leave request not handled yet. */
	static boolean onLeave(JsonObject lesson) {
		return !CorePaths.string(lesson, "leaveType").isEmpty() && CorePaths.integer(lesson, "isHandle", 0) == 0;
	}

	/** Whether the lesson holds its time (teacher, students, room): every lesson but one on leave. */
	static boolean holdsTime(JsonObject lesson) {
		return !onLeave(lesson);
	}

	/** A lesson on leave that is moved is handled: it holds its new time. */
	private static void handleLeave(JsonObject lesson) {
		if (onLeave(lesson)) {
			lesson.addProperty("isHandle", 1);
		}
	}

	private static boolean overlaps(JsonObject lesson, long begin, long end) {
		return CorePaths.seconds(lesson, "timeBegin") < end && begin < CorePaths.seconds(lesson, "timeEnd");
	}

	/**
	 * The clash answer of the first of the lessons (their new state) that overlaps a stored lesson
	 * holding its time, other than the `replaced` ones (their old state): 601 the same teacher,
	 * 602 a common student, 603 the same room; null when none clashes.
	 */
	static Reply clash(Data data, List<JsonObject> lessons, List<JsonObject> replaced) {
		for (JsonObject lesson : lessons) {
			if (!holdsTime(lesson)) {
				continue;
			}
			long begin = CorePaths.seconds(lesson, "timeBegin");
			long end = CorePaths.seconds(lesson, "timeEnd");
			int code = 0;
			for (JsonObject other : data.lessons()) {
				if (containsSame(replaced, other) || !holdsTime(other) || !overlaps(other, begin, end)) {
					continue;
				}
				int found = 0;
				if (CorePaths.string(other, "teacherUuid").equals(CorePaths.string(lesson, "teacherUuid"))) {
					found = CLASH_TEACHER;
				} else if (!disjoint(CorePaths.studentUuids(other), CorePaths.studentUuids(lesson))) {
					found = CLASH_STUDENT;
				} else if (CorePaths.integer(lesson, "roomId", 0) != 0
						&& CorePaths.integer(other, "roomId", 0) == CorePaths.integer(lesson, "roomId", 0)) {
					found = CLASH_ROOM;
				}
				if (found != 0 && (code == 0 || found < code)) {
					code = found;
				}
			}
			if (code != 0) {
				String who = code == CLASH_TEACHER ? "老师" : code == CLASH_STUDENT ? "学生" : "教室";
				return envelope(false, who + "时间冲突：" + Instant.ofEpochSecond(begin).atZone(CorePaths.zone())
						.toLocalDateTime().toString().replace('T', ' '), code, JsonNull.INSTANCE);
			}
		}
		return null;
	}

	/** Refuses a lesson that is missing, attended already, or in an organisation that does not let the teacher edit. */
	static Reply editable(Data data, JsonObject lesson) {
		if (lesson == null) {
			return refuse("课程不存在");
		}
		if (!CorePaths.bool(lesson, "operatable", false)
				|| !CorePaths.bool(data.organization(CorePaths.integer(lesson, "orgId", 0)), "operatable", false)) {
			return refuse("该机构不允许老师编辑课程");
		}
		if (CorePaths.seconds(lesson, "timeSigned") > 0) {
			return refuse("已考勤的课程不能修改");
		}
		return null;
	}

	static boolean teachesIn(JsonObject teacher, int orgId) {
		JsonElement orgs = teacher.get("orgList");
		if (orgs != null && orgs.isJsonArray()) {
			for (JsonElement id : orgs.getAsJsonArray()) {
				if (id.getAsInt() == orgId) {
					return true;
				}
			}
		}
		return false;
	}

	/** The student's lessons of the course that hold their time and are not attended yet. */
	static int openLessons(Data data, String studentUuid, int courseId) {
		int n = 0;
		for (JsonObject lesson : data.lessons()) {
			if (CorePaths.integer(lesson, "courseId", 0) == courseId && CorePaths.studentUuids(lesson).contains(studentUuid)
					&& holdsTime(lesson) && CorePaths.seconds(lesson, "timeSigned") == 0) {
				n++;
			}
		}
		return n;
	}

	/** Days between the lessons of a series: hz 1 every week, 2 every day, 3 every other week; 0 unknown. */
	static int stepDays(int hz) {
		return hz == 1 ? 7 : hz == 2 ? 1 : hz == 3 ? 14 : 0;
	}

	/** Seconds to add to `time` to reach the same local time `days` days later. */
	static long shiftDays(long time, long days) {
		ZonedDateTime at = Instant.ofEpochSecond(time).atZone(CorePaths.zone());
		return at.plusDays(days).toEpochSecond() - time;
	}

	private static boolean disjoint(List<String> a, List<String> b) {
		for (String s : a) {
			if (b.contains(s)) {
				return false;
			}
		}
		return true;
	}

	/** Whether the list holds this very object (lessons are compared by identity). */
	private static boolean containsSame(List<JsonObject> list, JsonObject lesson) {
		for (JsonObject o : list) {
			if (o == lesson) {
				return true;
			}
		}
		return false;
	}

	static List<JsonObject> listOf(JsonObject lesson) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		list.add(lesson);
		return list;
	}

	/** A number field (text or number) as a long, 0 when absent or not a number. */
	static long number(Request r, String name) {
		try {
			return r.has(name) ? r.body().get(name).getAsLong() : 0L;
		} catch (RuntimeException e) {
			return 0L;
		}
	}

	private static int parse(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String text(String s) {
		return s == null ? "" : s;
	}

	static Reply success(String message, JsonElement data) {
		return envelope(true, message, 200, data);
	}

	static Reply refuse(String message) {
		return envelope(false, message, REFUSED, JsonNull.INSTANCE);
	}

	private static Reply envelope(boolean success, String message, int code, JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", success);
		answer.addProperty("message", message);
		answer.addProperty("code", code);
		answer.add("data", data);
		return Reply.json(answer);
	}
}
