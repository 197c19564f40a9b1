// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the paths of class (one-to-many) lessons: adding a
// class series, roll call, removing and adding students, moving one student or the whole class,
// postponing, deleting. They read and change the core `lessons` list (CorePaths describes its
// fields; a class lesson has method 2 and the class in studentUuids), so a later WeekCourses,
// DayCourses or /app/schedule/scheduleInfo query shows what they did. They build on
// SchedulePaths' rules: the clash answers 601/602/603, a lesson on leave, "changed".
//
// Fields this area adds to a lesson (absent = the default):
//   attendances (object)  per student of a class lesson, by studentUuid: {timeSigned, attendanceType}
//                         (0 present, 1 absent, 2 leave). The first one also sets the lesson's
//                         timeSigned (attendance taken: the lesson itself can no longer be changed
//                         or deleted). A lesson with timeSigned but no attendances was signed as a
//                         whole (the one-to-one attendance): every student has its attendanceType.
//   hz (int, 1)           the period of the series the lesson was scheduled in: 1 every week, 2
//                         every day, 3 every other week; a postpone "by N periods" uses it.
//
// A student of a lesson has a seat id, what /AppSvr/ToAttendanceList/ gives as scheduleId and
// /AppSvr/Attendance/ takes in courseIds: lesson scheduleId * 1000 + the student's place in the
// `students` list (from 1), so it never equals a lesson's scheduleId.
package stubserver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Class lesson paths. "/app/..." answers are SchedulePaths' envelope {success, message, code,
 * data}, times in MILLISECONDS; a clash answers code 601 (the teacher's), 602 (a student's) or 603
 * (the room's) and changes nothing; other refusals code 400 with a message.
 *
 * - /app/schedule/teachOneToManyCourse {orgId, teacherUuid} → data [{courseName, courseId, hour
 *   (minutes a lesson), isLive (1/0)}]: the organisation's one-to-many courses the teacher teaches.
 * - /app/schedule/getRecordByCid {orgId, courseId} → data [{id (purchase), studentName,
 *   studentUuid, expireTime (ms, 0 = none), passedHours, purchasedHours, restedHours (text: not
 *   scheduled yet), scheduledHours (passed + scheduled, not attended), model (the course's method),
 *   cost}]: every purchase of the course.
 * - /app/schedule/oneToManySchedule {teacherUuid, orgId, students:[{studentUuid, shopRecordId}],
 *   courseId, startTime, endTime, totalHours (lessons), roomId, hz, type, remark} → stores the
 *   series: totalHours lessons, hz apart, each with all the students; refused when a student has
 *   fewer hours left than lessons asked.
 * - /AppSvr/ToAttendanceList/ {userUuid, scheduleUuid} → {code, students:[{scheduleId (seat id),
 *   studentName, studentSex, studentIconURL, studentUuid}]}: the students whose attendance was not
 *   taken yet; 21 an unknown teacher, 33 a lesson that is not the teacher's.
 * - /app/schedule/scheduleInfo {scheduleUuid} → data {surplusClassNum (lessons of the series from
 *   this one on), studentScheduleInfoList:[{studentName, handleType (0 not taken, 1 leave, 2
 *   present, 4 absent), studentUuid, serialNumber}]}.
 * - /app/schedule/delStusFromSche {scheduleUuid, studentUuids} → removes them from the lesson;
 *   /app/schedule/delStusFromSerial {serialNumber, studentUuids, orgId, startTime} → from the
 *   series' lessons from startTime on. A student present in a lesson stays in it.
 * - /app/schedule/delSingle {scheduleUuid} → deletes the lesson; /app/schedule/delSerial
 *   {serialNumber, startTime} → the series' lessons from startTime on; attended ones stay.
 * - /app/schedule/addStudent {serialNumber, scheduleUuid, studentUuids:[{studentUuid,
 *   shopRecordId}], orgId, hours} → the students join this lesson and the next ones of the series,
 *   `hours` lessons in all.
 * - /app/schedule/getTeacherSchedule {courseId, teacherUuid} → data [{date, time, nums (students),
 *   roomId, roomName, startTime, endTime}]: that teacher's coming lessons of the course.
 * - /app/schedule/singleChange {scheduleUuid, teacherUuid, studentUuid, startTime, endTime, remark}
 *   → the student leaves the lesson for the teacher's lesson of the course at startTime, or for a
 *   new lesson of its own then (the old lesson's room).
 * - /app/schedule/priViewChangeSche and /app/schedule/changeSche {scheduleUuid, teacherUuid, roomId,
 *   hours, endTime, newStartTime[, remark]} → data {results:[{oldDate, oldTime, oldTeacherName,
 *   oldRoomName, date, time, teacherName, roomName, state, startTime}]} / moves the whole class:
 *   the lesson and the series' next ones (hours > 0: that many; -1: to the end of endTime's day,
 *   or all when endTime is 0) by newStartTime - the lesson's begin, to the teacher and room (0 keeps
 *   it). A lesson moved on its own before is skipped (state false).
 * - /app/schedule/scheduleDetail {scheduleUuid, studentUuid} → data {courseHours ("N节": the
 *   student's lessons of the series from this one on), courseName, orgName, roomName, startTime
 *   ("yyyy-MM-dd HH:mm")}.
 * - /app/schedule/singlePostpone {scheduleUuid, studentUuid} → the student's lesson goes to one
 *   period after the student's last lesson of the series (joining the series' lesson then, if any).
 * - /app/schedule/autoPostpone {scheduleUuid, weeks} → the lesson and the series' later ones,
 *   `weeks` periods later.
 */
final class ClassPaths {

	/** Seat ids: scheduleId * SEATS + the student's place. */
	private static final int SEATS = 1000;

	private ClassPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/app/schedule/teachOneToManyCourse", r -> classCourses(data, r));
		server.route("/app/schedule/getRecordByCid", r -> coursePurchases(data, r));
		server.route("/app/schedule/oneToManySchedule", r -> schedule(data, r));
		server.route("/AppSvr/ToAttendanceList/", r -> toAttend(data, r));
		server.route("/app/schedule/scheduleInfo", r -> lessonInfo(data, r));
		server.route("/app/schedule/delStusFromSche", r -> removeFromLesson(data, r));
		server.route("/app/schedule/delStusFromSerial", r -> removeFromSeries(data, r));
		server.route("/app/schedule/delSingle", r -> deleteLesson(data, r));
		server.route("/app/schedule/delSerial", r -> deleteSeries(data, r));
		server.route("/app/schedule/addStudent", r -> addStudents(data, r));
		server.route("/app/schedule/getTeacherSchedule", r -> teacherLessons(data, r));
		server.route("/app/schedule/singleChange", r -> moveStudent(data, r));
		server.route("/app/schedule/priViewChangeSche", r -> changeClass(data, r, false));
		server.route("/app/schedule/changeSche", r -> changeClass(data, r, true));
		server.route("/app/schedule/scheduleDetail", r -> studentDetail(data, r));
		server.route("/app/schedule/singlePostpone", r -> postponeStudent(data, r));
		server.route("/app/schedule/autoPostpone", r -> postponeClass(data, r));
	}

	// ---- adding a class series ----

	/** {orgId, teacherUuid} → the one-to-many courses of the organisation the teacher teaches. */
	static Reply classCourses(Data data, Request r) {
		String teacherUuid = SchedulePaths.text(r.string("teacherUuid"));
		if (data.teacher(teacherUuid) == null) {
			return SchedulePaths.refuse("老师不存在");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject course : data.list("courses")) {
			if (CorePaths.integer(course, "orgId", 0) == r.integer("orgId", 0)
					&& CorePaths.integer(course, "method", 1) == 2 && teaches(course, teacherUuid)) {
				JsonObject row = new JsonObject();
				row.addProperty("courseName", CorePaths.string(course, "courseName"));
				row.addProperty("courseId", CorePaths.integer(course, "courseId", 0));
				row.addProperty("hour", CorePaths.integer(course, "length", 0));
				row.addProperty("isLive", CorePaths.bool(course, "isLive", false) ? 1 : 0);
				rows.add(row);
			}
		}
		return SchedulePaths.success("", rows);
	}

	/** {orgId, courseId} → every purchase of the course, with the hours it has left. */
	static Reply coursePurchases(Data data, Request r) {
		JsonObject course = data.course(r.integer("courseId", 0));
		if (course == null || CorePaths.integer(course, "orgId", 0) != r.integer("orgId", 0)) {
			return SchedulePaths.refuse("课程不存在");
		}
		int courseId = CorePaths.integer(course, "courseId", 0);
		JsonArray rows = new JsonArray();
		for (JsonObject s : data.list("students")) {
			for (JsonObject p : CorePaths.objects(s, "purchases")) {
				if (CorePaths.integer(p, "courseId", 0) != courseId) {
					continue;
				}
				int passed = CorePaths.integer(p, "passedHours", 0);
				int scheduled = passed + SchedulePaths.openLessons(data, CorePaths.string(s, "uuid"), courseId);
				JsonObject row = new JsonObject();
				row.addProperty("id", CorePaths.integer(p, "id", 0));
				row.addProperty("studentName", CorePaths.string(s, "name"));
				row.addProperty("studentUuid", CorePaths.string(s, "uuid"));
				row.addProperty("expireTime", CorePaths.seconds(p, "expireTime") * 1000);
				row.addProperty("passedHours", passed);
				row.addProperty("purchasedHours", CorePaths.integer(p, "purchasedHours", 0));
				row.addProperty("restedHours", String.valueOf(Math.max(0, CorePaths.integer(p, "purchasedHours", 0) - scheduled)));
				row.addProperty("scheduledHours", scheduled);
				row.addProperty("model", CorePaths.integer(course, "method", 2));
				row.addProperty("cost", CorePaths.integer(course, "price", 0));
				rows.add(row);
			}
		}
		return SchedulePaths.success("", rows);
	}

	/** ReqManySchedule → stores totalHours lessons of the class, hz apart. */
	static Reply schedule(Data data, Request r) {
		String teacherUuid = SchedulePaths.text(r.string("teacherUuid"));
		JsonObject teacher = data.teacher(teacherUuid);
		if (teacher == null) {
			return SchedulePaths.refuse("老师不存在");
		}
		int orgId = r.integer("orgId", 0);
		JsonObject org = data.organization(orgId);
		if (org == null || !SchedulePaths.teachesIn(teacher, orgId) || !CorePaths.bool(org, "operatable", false)) {
			return SchedulePaths.refuse("该机构不允许老师编辑课程");
		}
		JsonObject course = data.course(r.integer("courseId", 0));
		if (course == null || CorePaths.integer(course, "orgId", 0) != orgId || CorePaths.integer(course, "method", 1) != 2) {
			return SchedulePaths.refuse("课程不存在");
		}
		int courseId = CorePaths.integer(course, "courseId", 0);
		List<String> uuids = new ArrayList<String>();
		List<JsonObject> purchases = new ArrayList<JsonObject>();
		Reply refusal = purchases(data, r, "students", courseId, uuids, purchases);
		if (refusal != null) {
			return refusal;
		}
		int count = r.integer("totalHours", 0);
		if (count <= 0) {
			return SchedulePaths.refuse("请填写排课节数");
		}
		int hz = r.integer("hz", 0);
		int step = SchedulePaths.stepDays(hz);
		if (step == 0) {
			return SchedulePaths.refuse("请选择上课频率");
		}
		long begin = SchedulePaths.number(r, "startTime") / 1000;
		if (begin <= 0) {
			return SchedulePaths.refuse("请选择上课时间");
		}
		long end = SchedulePaths.number(r, "endTime") / 1000;
		if (end <= begin) {
			end = begin + 60L * CorePaths.integer(course, "length", 0);
		}
		int roomId = r.integer("roomId", 0);
		if (roomId != 0 && CorePaths.integer(data.room(roomId), "orgId", -1) != orgId) {
			return SchedulePaths.refuse("教室不存在");
		}
		refusal = hoursLeft(data, uuids, purchases, courseId, count);
		if (refusal != null) {
			return refusal;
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
			JsonArray students = new JsonArray();
			for (String uuid : uuids) {
				students.add(uuid);
			}
			lesson.add("studentUuids", students);
			lesson.addProperty("method", 2);
			lesson.addProperty("roomId", roomId);
			long shift = SchedulePaths.shiftDays(begin, (long) step * i);
			lesson.addProperty("timeBegin", begin + shift);
			lesson.addProperty("timeEnd", end + shift);
			lesson.addProperty("remark", SchedulePaths.text(r.string("remark")));
			lesson.addProperty("hz", hz);
			series.add(CorePaths.completeLesson(data, lesson));
		}
		Reply clash = SchedulePaths.clash(data, series, new ArrayList<JsonObject>());
		if (clash != null) {
			return clash;
		}
		data.lessons().addAll(series);
		return SchedulePaths.success("排课成功，共" + count + "节", JsonNull.INSTANCE);
	}

	// ---- roll call ----

	/** {userUuid, scheduleUuid} → the lesson's students whose attendance was not taken yet. */
	static Reply toAttend(Data data, Request r) {
		JsonObject teacher = data.teacher(r.string("userUuid"));
		if (teacher == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		if (lesson == null || !CorePaths.string(teacher, "userUuid").equals(CorePaths.string(lesson, "teacherUuid"))) {
			return CorePaths.code(SchedulePaths.NO_LESSON);
		}
		JsonArray rows = new JsonArray();
		for (String uuid : CorePaths.studentUuids(lesson)) {
			if (signOf(lesson, uuid) != null) {
				continue;
			}
			JsonObject s = data.student(uuid);
			JsonObject row = new JsonObject();
			row.addProperty("scheduleId", seatId(data, lesson, uuid));
			row.addProperty("studentName", CorePaths.string(s, "name"));
			row.addProperty("studentSex", CorePaths.integer(s, "sex", 0));
			row.addProperty("studentIconURL", CorePaths.string(s, "iconURL"));
			row.addProperty("studentUuid", uuid);
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("students", rows);
		return Reply.json(answer);
	}

	/** The seat id of a student of the lesson (see the top of this file). */
	static int seatId(Data data, JsonObject lesson, String studentUuid) {
		return CorePaths.integer(lesson, "scheduleId", 0) * SEATS + data.list("students").indexOf(data.student(studentUuid)) + 1;
	}

	/** The lesson of a seat id whose student is in it, else null. */
	static JsonObject seatLesson(Data data, int seatId) {
		JsonObject lesson = seatId < SEATS ? null : data.lesson(seatId / SEATS);
		String uuid = seatStudent(data, seatId);
		return lesson != null && uuid != null && CorePaths.studentUuids(lesson).contains(uuid) ? lesson : null;
	}

	/** The student of a seat id, else null. */
	static String seatStudent(Data data, int seatId) {
		int place = seatId % SEATS;
		List<JsonObject> students = data.list("students");
		return seatId < SEATS || place < 1 || place > students.size() ? null : CorePaths.string(students.get(place - 1), "uuid");
	}

	/**
	 * Takes attendance now (0 present, 1 absent, 2 leave): of one student of the lesson, or with
	 * studentUuid null of the whole lesson (every student not signed yet of a class lesson).
	 */
	static void sign(JsonObject lesson, String studentUuid, long now, int type) {
		if (studentUuid == null) {
			lesson.addProperty("timeSigned", now);
			lesson.addProperty("attendanceType", type);
		} else if (CorePaths.seconds(lesson, "timeSigned") == 0) {
			lesson.addProperty("timeSigned", now);
		}
		if (CorePaths.integer(lesson, "method", 1) != 2 && studentUuid == null) {
			return;
		}
		if (!lesson.has("attendances")) {
			lesson.add("attendances", new JsonObject());
		}
		JsonObject signs = lesson.getAsJsonObject("attendances");
		for (String uuid : CorePaths.studentUuids(lesson)) {
			if (uuid.equals(studentUuid) || (studentUuid == null && !signs.has(uuid))) {
				JsonObject record = new JsonObject();
				record.addProperty("timeSigned", now);
				record.addProperty("attendanceType", type);
				signs.add(uuid, record);
			}
		}
	}

	/** The student's attendance {timeSigned, attendanceType} in the lesson, null when not taken. */
	static JsonObject signOf(JsonObject lesson, String studentUuid) {
		JsonElement signs = lesson.get("attendances");
		if (signs != null && signs.isJsonObject()) {
			JsonElement record = signs.getAsJsonObject().get(studentUuid);
			return record == null ? null : record.getAsJsonObject();
		}
		if (CorePaths.seconds(lesson, "timeSigned") == 0) {
			return null;
		}
		JsonObject record = new JsonObject();
		record.addProperty("timeSigned", CorePaths.seconds(lesson, "timeSigned"));
		record.addProperty("attendanceType", CorePaths.integer(lesson, "attendanceType", 0));
		return record;
	}

	/** The app's handleType of the student in the lesson: 0 not taken, 1 leave, 2 present, 4 absent. */
	static int handleType(JsonObject lesson, String studentUuid) {
		JsonObject record = signOf(lesson, studentUuid);
		if (record == null) {
			return 0;
		}
		int type = CorePaths.integer(record, "attendanceType", 0);
		return type == 1 ? 4 : type == 2 ? 1 : 2;
	}

	// ---- a class lesson and its students ----

	/** {scheduleUuid} → the lessons left in the series and the lesson's students with their attendance. */
	static Reply lessonInfo(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		if (lesson == null) {
			return SchedulePaths.refuse("课程不存在");
		}
		JsonArray rows = new JsonArray();
		for (String uuid : CorePaths.studentUuids(lesson)) {
			JsonObject row = new JsonObject();
			row.addProperty("studentName", CorePaths.string(data.student(uuid), "name"));
			row.addProperty("handleType", handleType(lesson, uuid));
			row.addProperty("studentUuid", uuid);
			row.addProperty("serialNumber", CorePaths.string(lesson, "serialNumber"));
			rows.add(row);
		}
		JsonObject info = new JsonObject();
		info.addProperty("surplusClassNum", seriesFrom(data, lesson, false).size());
		info.add("studentScheduleInfoList", rows);
		return SchedulePaths.success("", info);
	}

	/** {scheduleUuid, studentUuids} → the students leave this lesson. */
	static Reply removeFromLesson(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		Reply refusal = operable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		List<String> uuids = texts(r, "studentUuids");
		if (uuids.isEmpty()) {
			return SchedulePaths.refuse("请选择学员");
		}
		for (String uuid : uuids) {
			if (!CorePaths.studentUuids(lesson).contains(uuid)) {
				return SchedulePaths.refuse("学生不在这节课中");
			}
			if (handleType(lesson, uuid) == 2) {
				return SchedulePaths.refuse("不允许操作已考勤的学生");
			}
		}
		for (String uuid : uuids) {
			leave(lesson, uuid);
		}
		return SchedulePaths.success("删除学生成功", JsonNull.INSTANCE);
	}

	/** {serialNumber, studentUuids, orgId, startTime} → the students leave the series from startTime on. */
	static Reply removeFromSeries(Data data, Request r) {
		List<String> uuids = texts(r, "studentUuids");
		if (uuids.isEmpty()) {
			return SchedulePaths.refuse("请选择学员");
		}
		if (!CorePaths.bool(data.organization(r.integer("orgId", 0)), "operatable", false)) {
			return SchedulePaths.refuse("该机构不允许老师编辑课程");
		}
		int removed = 0;
		for (JsonObject lesson : series(data, r.string("serialNumber"), SchedulePaths.number(r, "startTime") / 1000)) {
			if (CorePaths.integer(lesson, "orgId", 0) != r.integer("orgId", 0) || !CorePaths.bool(lesson, "operatable", false)) {
				continue;
			}
			for (String uuid : uuids) {
				if (CorePaths.studentUuids(lesson).contains(uuid) && handleType(lesson, uuid) != 2) {
					leave(lesson, uuid);
					removed++;
				}
			}
		}
		if (removed == 0) {
			return SchedulePaths.refuse("没有可以删除的学生");
		}
		return SchedulePaths.success("删除学生成功", JsonNull.INSTANCE);
	}

	/** {scheduleUuid} → deletes the lesson (not one whose attendance was taken). */
	static Reply deleteLesson(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		Reply refusal = SchedulePaths.editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		data.lessons().remove(lesson);
		return SchedulePaths.success("删除成功", JsonNull.INSTANCE);
	}

	/** {serialNumber, startTime} → deletes the series' lessons from startTime on whose attendance was not taken. */
	static Reply deleteSeries(Data data, Request r) {
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonObject lesson : series(data, r.string("serialNumber"), SchedulePaths.number(r, "startTime") / 1000)) {
			if (CorePaths.seconds(lesson, "timeSigned") == 0) {
				lessons.add(lesson);
			}
		}
		if (lessons.isEmpty()) {
			return SchedulePaths.refuse("没有可以删除的课");
		}
		Reply refusal = SchedulePaths.editable(data, lessons.get(0));
		if (refusal != null) {
			return refusal;
		}
		data.lessons().removeAll(lessons);
		return SchedulePaths.success("删除成功，共" + lessons.size() + "节", JsonNull.INSTANCE);
	}

	/** AddStudentBean → the students join this lesson and the series' next ones, hours lessons in all. */
	static Reply addStudents(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		Reply refusal = operable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		int courseId = CorePaths.integer(lesson, "courseId", 0);
		List<String> uuids = new ArrayList<String>();
		List<JsonObject> purchases = new ArrayList<JsonObject>();
		refusal = purchases(data, r, "studentUuids", courseId, uuids, purchases);
		if (refusal != null) {
			return refusal;
		}
		int hours = r.integer("hours", 0);
		if (hours <= 0) {
			return SchedulePaths.refuse("请输入课时");
		}
		List<JsonObject> targets = seriesFrom(data, lesson, false);
		if (hours > targets.size()) {
			return SchedulePaths.refuse("输入的课时不能大于排课序列剩余排课");
		}
		targets = new ArrayList<JsonObject>(targets.subList(0, hours));
		refusal = hoursLeft(data, uuids, purchases, courseId, hours);
		if (refusal != null) {
			return refusal;
		}
		List<JsonObject> joined = new ArrayList<JsonObject>();
		for (JsonObject target : targets) {
			JsonObject copy = target.deepCopy();
			for (String uuid : uuids) {
				if (!CorePaths.studentUuids(copy).contains(uuid)) {
					copy.getAsJsonArray("studentUuids").add(uuid);
				}
			}
			joined.add(copy);
		}
		Reply clash = SchedulePaths.clash(data, joined, targets);
		if (clash != null) {
			return clash;
		}
		for (int i = 0; i < targets.size(); i++) {
			targets.get(i).add("studentUuids", joined.get(i).get("studentUuids"));
		}
		return SchedulePaths.success("添加学员成功", JsonNull.INSTANCE);
	}

	// ---- moving one student ----

	/** {courseId, teacherUuid} → that teacher's coming lessons of the course, which a student may join. */
	static Reply teacherLessons(Data data, Request r) {
		String teacherUuid = SchedulePaths.text(r.string("teacherUuid"));
		if (data.teacher(teacherUuid) == null) {
			return SchedulePaths.refuse("老师不存在");
		}
		long now = System.currentTimeMillis() / 1000;
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (teacherUuid.equals(CorePaths.string(lesson, "teacherUuid"))
					&& CorePaths.integer(lesson, "courseId", 0) == r.integer("courseId", 0)
					&& CorePaths.seconds(lesson, "timeBegin") > now && SchedulePaths.holdsTime(lesson)) {
				lessons.add(lesson);
			}
		}
		if (lessons.isEmpty()) {
			return SchedulePaths.refuse("该老师没有这门课的可选时间");
		}
		lessons.sort(Comparator.comparingLong(l -> CorePaths.seconds(l, "timeBegin")));
		JsonArray rows = new JsonArray();
		for (JsonObject lesson : lessons) {
			JsonObject row = new JsonObject();
			row.addProperty("date", day(lesson));
			row.addProperty("time", hours(lesson));
			row.addProperty("nums", CorePaths.studentUuids(lesson).size());
			row.addProperty("roomId", CorePaths.integer(lesson, "roomId", 0));
			row.addProperty("roomName", roomName(data, lesson));
			row.addProperty("startTime", CorePaths.seconds(lesson, "timeBegin") * 1000);
			row.addProperty("endTime", CorePaths.seconds(lesson, "timeEnd") * 1000);
			rows.add(row);
		}
		return SchedulePaths.success("", rows);
	}

	/** MuchCourseChangeEntity → one student leaves the lesson for another lesson at startTime. */
	static Reply moveStudent(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		String uuid = SchedulePaths.text(r.string("studentUuid"));
		Reply refusal = studentOf(data, lesson, uuid);
		if (refusal != null) {
			return refusal;
		}
		long begin = SchedulePaths.number(r, "startTime") / 1000;
		if (begin <= 0) {
			return SchedulePaths.refuse("请选择上课时间");
		}
		String teacherUuid = SchedulePaths.text(r.string("teacherUuid"));
		JsonObject teacher = data.teacher(teacherUuid);
		if (teacher == null || !SchedulePaths.teachesIn(teacher, CorePaths.integer(lesson, "orgId", 0))) {
			return SchedulePaths.refuse("老师不存在");
		}
		JsonObject target = null;
		for (JsonObject other : data.lessons()) {
			if (teacherUuid.equals(CorePaths.string(other, "teacherUuid")) && SchedulePaths.holdsTime(other)
					&& CorePaths.integer(other, "courseId", 0) == CorePaths.integer(lesson, "courseId", 0)
					&& CorePaths.seconds(other, "timeBegin") == begin) {
				target = other;
			}
		}
		if (target != null && CorePaths.studentUuids(target).contains(uuid)) {
			return SchedulePaths.refuse("学生已在这节课中");
		}
		JsonObject joined;
		if (target != null) {
			joined = target.deepCopy();
			joined.getAsJsonArray("studentUuids").add(uuid);
		} else {
			long end = SchedulePaths.number(r, "endTime") / 1000;
			if (end <= begin) {
				end = begin + CorePaths.seconds(lesson, "timeEnd") - CorePaths.seconds(lesson, "timeBegin");
			}
			joined = newLesson(data, lesson, uuid, begin, end);
			joined.addProperty("teacherUuid", teacherUuid);
			joined.addProperty("remark", SchedulePaths.text(r.string("remark")));
			joined.addProperty("changed", true);
		}
		return move(data, lesson, uuid, target, joined, "调课成功");
	}

	// ---- moving the whole class ----

	/** MuchCourseChangeEntity → the preview (apply false) or the change of the class's lessons. */
	static Reply changeClass(Data data, Request r, boolean apply) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		Reply refusal = SchedulePaths.editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		int hours = r.integer("hours", 0);
		if (hours == 0) {
			return SchedulePaths.refuse("请选择调课范围");
		}
		long newBegin = SchedulePaths.number(r, "newStartTime") / 1000;
		if (newBegin <= 0) {
			return SchedulePaths.refuse("请选择上课时间");
		}
		int orgId = CorePaths.integer(lesson, "orgId", 0);
		String teacherUuid = SchedulePaths.text(r.string("teacherUuid"));
		if (data.teacher(teacherUuid) == null || !SchedulePaths.teachesIn(data.teacher(teacherUuid), orgId)) {
			return SchedulePaths.refuse("老师不存在");
		}
		int roomId = r.integer("roomId", 0);
		if (roomId != 0 && CorePaths.integer(data.room(roomId), "orgId", -1) != orgId) {
			return SchedulePaths.refuse("教室不存在");
		}
		List<JsonObject> scope = seriesFrom(data, lesson, true);
		long endDate = SchedulePaths.number(r, "endTime") / 1000;
		if (hours > 0 && scope.size() > hours) {
			scope = new ArrayList<JsonObject>(scope.subList(0, hours));
		} else if (hours < 0 && endDate > 0) {
			long until = CorePaths.epochSeconds(Instant.ofEpochSecond(endDate).atZone(CorePaths.zone()).toLocalDate().plusDays(1),
					LocalTime.MIDNIGHT);
			scope.removeIf(l -> CorePaths.seconds(l, "timeBegin") >= until);
		}
		long offset = newBegin - CorePaths.seconds(lesson, "timeBegin");
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		List<JsonObject> moved = new ArrayList<JsonObject>();
		for (JsonObject l : scope) {
			if (l != lesson && CorePaths.bool(l, "changed", false)) {
				continue;
			}
			JsonObject copy = l.deepCopy();
			copy.addProperty("timeBegin", CorePaths.seconds(l, "timeBegin") + offset);
			copy.addProperty("timeEnd", CorePaths.seconds(l, "timeEnd") + offset);
			copy.addProperty("teacherUuid", teacherUuid);
			if (roomId != 0) {
				copy.addProperty("roomId", roomId);
			}
			lessons.add(l);
			moved.add(copy);
		}
		if (!apply) {
			JsonArray results = new JsonArray();
			for (JsonObject l : scope) {
				int i = lessons.indexOf(l);
				JsonObject to = i < 0 ? l : moved.get(i);
				JsonObject row = new JsonObject();
				row.addProperty("oldDate", day(l));
				row.addProperty("oldTime", hours(l));
				row.addProperty("oldTeacherName", CorePaths.string(data.teacher(CorePaths.string(l, "teacherUuid")), "name"));
				row.addProperty("oldRoomName", roomName(data, l));
				row.addProperty("date", day(to));
				row.addProperty("time", hours(to));
				row.addProperty("teacherName", CorePaths.string(data.teacher(CorePaths.string(to, "teacherUuid")), "name"));
				row.addProperty("roomName", roomName(data, to));
				row.addProperty("state", i >= 0 && SchedulePaths.clash(data, SchedulePaths.listOf(to), lessons) == null);
				row.addProperty("startTime", CorePaths.seconds(to, "timeBegin") * 1000);
				results.add(row);
			}
			JsonObject preview = new JsonObject();
			preview.add("results", results);
			return SchedulePaths.success("", preview);
		}
		Reply clash = SchedulePaths.clash(data, moved, lessons);
		if (clash != null) {
			return clash;
		}
		for (int i = 0; i < lessons.size(); i++) {
			for (String key : new String[] { "timeBegin", "timeEnd", "teacherUuid", "roomId" }) {
				lessons.get(i).add(key, moved.get(i).get(key));
			}
			if (r.has("remark") && !r.string("remark").isEmpty()) {
				lessons.get(i).addProperty("remark", r.string("remark"));
			}
		}
		if (lessons.size() == 1) {
			lesson.addProperty("changed", true);
		}
		return SchedulePaths.success("调课成功，共" + lessons.size() + "节", JsonNull.INSTANCE);
	}

	// ---- postponing ----

	/** {scheduleUuid, studentUuid} → the student's lessons of the series from this one, and the lesson's details. */
	static Reply studentDetail(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		String uuid = SchedulePaths.text(r.string("studentUuid"));
		if (lesson == null) {
			return SchedulePaths.refuse("课程不存在");
		}
		if (!CorePaths.studentUuids(lesson).contains(uuid)) {
			return SchedulePaths.refuse("学生不在这节课中");
		}
		int left = 0;
		for (JsonObject l : seriesFrom(data, lesson, false)) {
			left += CorePaths.studentUuids(l).contains(uuid) ? 1 : 0;
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("courseHours", left + "节");
		detail.addProperty("courseName", CorePaths.string(data.course(CorePaths.integer(lesson, "courseId", 0)), "courseName"));
		detail.addProperty("orgName", CorePaths.string(data.organization(CorePaths.integer(lesson, "orgId", 0)), "name"));
		detail.addProperty("roomName", roomName(data, lesson));
		detail.addProperty("startTime", day(lesson) + " " + at(CorePaths.seconds(lesson, "timeBegin")));
		return SchedulePaths.success("", detail);
	}

	/** {scheduleUuid, studentUuid} → the student's lesson goes to one period after the student's last lesson of the series. */
	static Reply postponeStudent(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		String uuid = SchedulePaths.text(r.string("studentUuid"));
		Reply refusal = studentOf(data, lesson, uuid);
		if (refusal != null) {
			return refusal;
		}
		JsonObject last = lesson;
		for (JsonObject l : seriesFrom(data, lesson, false)) {
			if (CorePaths.studentUuids(l).contains(uuid)) {
				last = l;
			}
		}
		long lastBegin = CorePaths.seconds(last, "timeBegin");
		long shift = SchedulePaths.shiftDays(lastBegin, period(last));
		JsonObject target = null;
		for (JsonObject l : seriesFrom(data, last, false)) {
			if (CorePaths.seconds(l, "timeBegin") == lastBegin + shift) {
				target = l;
			}
		}
		JsonObject joined;
		if (target != null) {
			joined = target.deepCopy();
			joined.getAsJsonArray("studentUuids").add(uuid);
		} else {
			joined = newLesson(data, last, uuid, lastBegin + shift, CorePaths.seconds(last, "timeEnd") + shift);
			joined.addProperty("serialNumber", CorePaths.string(last, "serialNumber"));
			joined.addProperty("hz", CorePaths.integer(last, "hz", 1));
		}
		return move(data, lesson, uuid, target, joined, "顺延成功");
	}

	/** {scheduleUuid, weeks} → the lesson and the series' later ones, weeks periods later. */
	static Reply postponeClass(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		Reply refusal = SchedulePaths.editable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		int weeks = r.integer("weeks", 0);
		if (weeks <= 0) {
			return SchedulePaths.refuse("请选择顺延的周数");
		}
		List<JsonObject> lessons = seriesFrom(data, lesson, true);
		List<JsonObject> moved = new ArrayList<JsonObject>();
		for (JsonObject l : lessons) {
			JsonObject copy = l.deepCopy();
			long shift = SchedulePaths.shiftDays(CorePaths.seconds(l, "timeBegin"), (long) weeks * period(l));
			copy.addProperty("timeBegin", CorePaths.seconds(l, "timeBegin") + shift);
			copy.addProperty("timeEnd", CorePaths.seconds(l, "timeEnd") + shift);
			moved.add(copy);
		}
		Reply clash = SchedulePaths.clash(data, moved, lessons);
		if (clash != null) {
			return clash;
		}
		for (int i = 0; i < lessons.size(); i++) {
			lessons.get(i).add("timeBegin", moved.get(i).get("timeBegin"));
			lessons.get(i).add("timeEnd", moved.get(i).get("timeEnd"));
		}
		return SchedulePaths.success("顺延成功，共" + lessons.size() + "节", JsonNull.INSTANCE);
	}

	// ---- rules ----

	/** The course is taught by the teacher: named among its teachers. */
	private static boolean teaches(JsonObject course, String teacherUuid) {
		JsonElement teachers = course.get("teachers");
		if (teachers != null && teachers.isJsonArray()) {
			for (JsonElement u : teachers.getAsJsonArray()) {
				if (teacherUuid.equals(u.getAsString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the request's students [{studentUuid, shopRecordId}] (field `field`) into uuids and
	 * their purchases of the course; a refusal when none is given or one did not buy the course.
	 */
	private static Reply purchases(Data data, Request r, String field, int courseId, List<String> uuids,
			List<JsonObject> purchases) {
		JsonElement list = r.body().get(field);
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
			return SchedulePaths.refuse("请选择学员");
		}
		for (JsonElement e : list.getAsJsonArray()) {
			JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			JsonObject student = data.student(CorePaths.string(item, "studentUuid"));
			JsonObject purchase = null;
			for (JsonObject p : CorePaths.objects(student, "purchases")) {
				if (CorePaths.integer(p, "id", 0) == CorePaths.integer(item, "shopRecordId", 0)
						&& CorePaths.integer(p, "courseId", 0) == courseId) {
					purchase = p;
				}
			}
			if (purchase == null) {
				return SchedulePaths.refuse(CorePaths.string(student, "name") + "没有购买这门课");
			}
			if (!uuids.contains(CorePaths.string(student, "uuid"))) {
				uuids.add(CorePaths.string(student, "uuid"));
				purchases.add(purchase);
			}
		}
		return null;
	}

	/** Refuses when one of the students has fewer hours left of the purchase than lessons asked. */
	private static Reply hoursLeft(Data data, List<String> uuids, List<JsonObject> purchases, int courseId, int count) {
		for (int i = 0; i < uuids.size(); i++) {
			JsonObject p = purchases.get(i);
			int left = CorePaths.integer(p, "purchasedHours", 0) - CorePaths.integer(p, "passedHours", 0)
					- SchedulePaths.openLessons(data, uuids.get(i), courseId);
			if (count > left) {
				return SchedulePaths.refuse(CorePaths.string(data.student(uuids.get(i)), "name") + "剩余课时不足（还可排"
						+ Math.max(left, 0) + "节）");
			}
		}
		return null;
	}

	/** Refuses a lesson that is missing or that the teacher may not edit (its attendance may be taken). */
	private static Reply operable(Data data, JsonObject lesson) {
		if (lesson == null) {
			return SchedulePaths.refuse("课程不存在");
		}
		if (!CorePaths.bool(lesson, "operatable", false)
				|| !CorePaths.bool(data.organization(CorePaths.integer(lesson, "orgId", 0)), "operatable", false)) {
			return SchedulePaths.refuse("该机构不允许老师编辑课程");
		}
		return null;
	}

	/** Refuses when the student may not be moved out of the lesson: not in it, or attendance taken. */
	private static Reply studentOf(Data data, JsonObject lesson, String uuid) {
		Reply refusal = operable(data, lesson);
		if (refusal != null) {
			return refusal;
		}
		if (!CorePaths.studentUuids(lesson).contains(uuid)) {
			return SchedulePaths.refuse("学生不在这节课中");
		}
		if (signOf(lesson, uuid) != null) {
			return SchedulePaths.refuse("不允许操作已考勤的学生");
		}
		return null;
	}

	/**
	 * The student leaves the lesson for `joined`: the new state of `target`, or a new lesson when
	 * target is null. A clash (the lesson left no longer counts for the student) changes nothing.
	 */
	private static Reply move(Data data, JsonObject lesson, String uuid, JsonObject target, JsonObject joined, String done) {
		JsonArray before = lesson.getAsJsonArray("studentUuids").deepCopy();
		leave(lesson, uuid);
		Reply clash = SchedulePaths.clash(data, SchedulePaths.listOf(joined),
				target == null ? new ArrayList<JsonObject>() : SchedulePaths.listOf(target));
		if (clash != null) {
			lesson.add("studentUuids", before);
			return clash;
		}
		if (target == null) {
			data.lessons().add(joined);
		} else {
			target.add("studentUuids", joined.get("studentUuids"));
		}
		return SchedulePaths.success(done, JsonNull.INSTANCE);
	}

	/** A new class lesson like `like` (course, organisation, teacher, room) for one student. */
	private static JsonObject newLesson(Data data, JsonObject like, String uuid, long begin, long end) {
		JsonObject lesson = new JsonObject();
		for (String key : new String[] { "courseId", "orgId", "teacherUuid", "method", "roomId", "attendance", "isLive", "operatable" }) {
			lesson.add(key, like.get(key));
		}
		JsonArray students = new JsonArray();
		students.add(uuid);
		lesson.add("studentUuids", students);
		lesson.addProperty("timeBegin", begin);
		lesson.addProperty("timeEnd", end);
		return CorePaths.completeLesson(data, lesson);
	}

	/** The student leaves the lesson (and its attendance record). */
	private static void leave(JsonObject lesson, String uuid) {
		JsonArray kept = new JsonArray();
		for (String u : CorePaths.studentUuids(lesson)) {
			if (!u.equals(uuid)) {
				kept.add(u);
			}
		}
		lesson.add("studentUuids", kept);
		JsonElement signs = lesson.get("attendances");
		if (signs != null && signs.isJsonObject()) {
			signs.getAsJsonObject().remove(uuid);
		}
	}

	/**
	 * The lesson and the later lessons of its series, by time, that hold their time; with
	 * notSigned only those whose attendance was not taken.
	 */
	private static List<JsonObject> seriesFrom(Data data, JsonObject lesson, boolean notSigned) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject l : series(data, CorePaths.string(lesson, "serialNumber"), CorePaths.seconds(lesson, "timeBegin"))) {
			if ((l == lesson || SchedulePaths.holdsTime(l)) && (!notSigned || CorePaths.seconds(l, "timeSigned") == 0)) {
				found.add(l);
			}
		}
		return found;
	}

	/** The lessons of the series beginning at `from` (seconds) or later, by time. */
	private static List<JsonObject> series(Data data, String serial, long from) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : data.lessons()) {
			if (serial != null && !serial.isEmpty() && serial.equals(CorePaths.string(lesson, "serialNumber"))
					&& CorePaths.seconds(lesson, "timeBegin") >= from) {
				found.add(lesson);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject l) -> CorePaths.seconds(l, "timeBegin"))
				.thenComparingInt(l -> CorePaths.integer(l, "scheduleId", 0)));
		return found;
	}

	/** Days of the lesson's series period (hz; every week when not set). */
	private static long period(JsonObject lesson) {
		int days = SchedulePaths.stepDays(CorePaths.integer(lesson, "hz", 1));
		return days == 0 ? 7 : days;
	}

	/** The strings of an array field. */
	private static List<String> texts(Request r, String field) {
		List<String> list = new ArrayList<String>();
		JsonElement e = r.body().get(field);
		if (e != null && e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				list.add(item.getAsString());
			}
		}
		return list;
	}

	private static String roomName(Data data, JsonObject lesson) {
		return CorePaths.string(data.room(CorePaths.integer(lesson, "roomId", 0)), "name");
	}

	/** The lesson's day, "yyyy-MM-dd". */
	private static String day(JsonObject lesson) {
		return CorePaths.lessonDay(lesson).toString();
	}

	/** The lesson's time, "HH:mm-HH:mm". */
	private static String hours(JsonObject lesson) {
		return at(CorePaths.seconds(lesson, "timeBegin")) + "-" + at(CorePaths.seconds(lesson, "timeEnd"));
	}

	private static String at(long seconds) {
		LocalDateTime t = Instant.ofEpochSecond(seconds).atZone(CorePaths.zone()).toLocalDateTime();
		return String.format("%02d:%02d", t.getHour(), t.getMinute());
	}
}
