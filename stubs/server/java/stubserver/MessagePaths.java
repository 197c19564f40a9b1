// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the message paths (organisation news, leave and
// change notices, the live classroom's rooms, the chat address book) and the students of a
// lesson, which the live class screens list (the live class list itself is FindPaths'
// UnfinishedCourses and FinishedCourses with live true).
//
// Seed lists of this area (times of news and notices in Unix MILLISECONDS, as the app reads them):
// orgNews        id (int), uuid (str), organizationId (int, organizations.id), title, content,
//                photoKey (str: the picture's address, "" = none), announceTime (long, ms),
//                isDeleted (int, 1 = withdrawn, not listed).
// leaveNotices   A student's leave or a lesson's change, as told to its teacher: id (int),
//                teacherUuid, studentUuid (str), courseId, orgId (int), type (int: 1 leave,
//                2 change of time, 3 other; the app skips 3), originalStart, originalEnd,
//                newStart, newEnd, createTime (long, ms). The names and pictures the app shows
//                are read from students, courses, teachers and organizations when answering.
// chatAccounts   The families that have a chat (IM) account: studentUuid, chatId (str). A student
//                without one has chatId "" in the address book, and the app refuses to chat.
// liveRooms      Filled by the paths: one room per live lesson: scheduleUuid, chatRoomId (int),
//                chatRoomName, teacherUuid, roomId, roomName, teacherId (str), photos (the
//                pictures object as sent, or null), valid (bool: the room is open, set by
//                IMSetRoomData and cleared by IMExitRoom), createTime (long, seconds).
package stubserver;

import static stubserver.CorePaths.bool;
import static stubserver.CorePaths.integer;
import static stubserver.CorePaths.objects;
import static stubserver.CorePaths.seconds;
import static stubserver.CorePaths.string;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Message paths.
 *
 * - /app/orgNew/teacher/recentlyNew: body the bare array of organisation ids → the bare array of
 *   their news.
 * - GET /appnotify/tMsg/{userUuid}/{page}/{count} → {pages, list}.
 * - /AppSvr/MyStudentsChat/ {clientType, userUuid} → {code, students:[{uuid, name, chatId,
 *   iconURL, description}]}: the teacher's students (through their purchases), each once.
 * - The live classroom, by lesson (scheduleUuid), for the lesson's teacher only:
 *   /AppSvr/IMCreateRoom/ {userUuid, scheduleUuid, chatRoomName} → {code, chatRoomId, nowTime}
 *   creates the lesson's room, or gives the one it has; /AppSvr/IMSetRoomData/ {userUuid,
 *   scheduleUuid, roomId, roomName, teacherId[, photos]} → {code} stores the room's data and
 *   opens it; /AppSvr/IMGetRoomData/ {userUuid, scheduleUuid} → {code, roomName} of an open room;
 *   /AppSvr/IMExitRoom/ {userUuid, scheduleUuid, valid:false} → {code} closes it.
 *
 * Answer codes (the app reads 1 and 36, and shows any other code with its number): 1 = success,
 * 21 = unknown teacher, 35 = no lesson with that scheduleUuid for this teacher, 36 = the lesson is
 * about to end or has ended (IMCreateRoom), 37 = the lesson has no room (IMSetRoomData before
 * IMCreateRoom), or no open room (IMGetRoomData before IMSetRoomData or after IMExitRoom).
 */
final class MessagePaths {

	static final int OK = AccountPaths.OK;
	static final int NO_USER = AccountPaths.NO_USER;
	static final int NO_LESSON = 35;
	static final int LESSON_ENDING = 36;
	static final int NO_ROOM = 37;

	/** A room can no longer be created this many seconds before the lesson ends. */
	static final long ENDING_SECONDS = 60;

	private MessagePaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/app/orgNew/teacher/recentlyNew", r -> recentNews(data, r));
		server.routePrefix("/appnotify/tMsg/", r -> notices(data, r));
		server.route("/AppSvr/MyStudentsChat/", r -> chatStudents(data, r));
		server.route("/AppSvr/IMCreateRoom/", r -> createRoom(data, r));
		server.route("/AppSvr/IMSetRoomData/", r -> setRoomData(data, r));
		server.route("/AppSvr/IMGetRoomData/", r -> getRoomData(data, r));
		server.route("/AppSvr/IMExitRoom/", r -> exitRoom(data, r));
	}

	// ---- organisation news ----

	/**
	 * Body: the bare JSON array of the teacher's organisation ids (text "null" when the app has
	 * none yet). Answer: the bare array of those organisations' news that are not withdrawn,
	 * newest first, each with its organisation's name.
	 */
	static Reply recentNews(Data data, Request r) {
		List<Integer> orgs = new ArrayList<Integer>();
		if (r.json().isJsonArray()) {
			for (JsonElement e : r.json().getAsJsonArray()) {
				if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
					orgs.add(e.getAsInt());
				}
			}
		}
		List<JsonObject> news = new ArrayList<JsonObject>();
		for (JsonObject n : data.list("orgNews")) {
			if (orgs.contains(integer(n, "organizationId", 0)) && integer(n, "isDeleted", 0) == 0) {
				news.add(n);
			}
		}
		news.sort(Comparator.comparingLong((JsonObject n) -> seconds(n, "announceTime")).reversed());
		JsonArray answer = new JsonArray();
		for (JsonObject n : news) {
			JsonObject row = n.deepCopy();
			row.addProperty("orgName", string(data.organization(integer(n, "organizationId", 0)), "name"));
			answer.add(row);
		}
		return Reply.json(answer);
	}

	// ---- leave and change notices ----

	/**
	 * GET /appnotify/tMsg/{userUuid}/{page}/{count}, page from 1. Answer {pages, list}: the
	 * teacher's leave and change notices, newest first, one page of them; pages is the number of
	 * pages (0 when the teacher has none). A page past the end has an empty list.
	 */
	static Reply notices(Data data, Request r) {
		String[] parts = r.path().substring("/appnotify/tMsg/".length()).split("/");
		int number = parts.length == 3 ? positive(parts[1]) : 0;
		int count = parts.length == 3 ? positive(parts[2]) : 0;
		JsonArray page = new JsonArray();
		int pages = 0;
		if (number > 0 && count > 0) {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject n : data.list("leaveNotices")) {
				if (parts[0].equals(string(n, "teacherUuid"))) {
					mine.add(n);
				}
			}
			mine.sort(Comparator.comparingLong((JsonObject n) -> seconds(n, "createTime")).reversed());
			pages = (mine.size() + count - 1) / count;
			long first = (long) (number - 1) * count;
			for (long i = first; i < Math.min(mine.size(), first + count); i++) {
				page.add(noticeRow(data, mine.get((int) i)));
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("pages", pages);
		answer.add("list", page);
		return Reply.json(answer);
	}

	/** A notice as the app reads it: its times and type, with the names and pictures joined. */
	private static JsonObject noticeRow(Data data, JsonObject n) {
		JsonObject student = data.student(string(n, "studentUuid"));
		JsonObject org = data.organization(integer(n, "orgId", 0));
		JsonObject row = new JsonObject();
		row.addProperty("id", integer(n, "id", 0));
		for (String time : new String[] { "originalStart", "originalEnd", "newStart", "newEnd", "createTime" }) {
			row.addProperty(time, seconds(n, time));
		}
		row.addProperty("type", integer(n, "type", 1));
		row.addProperty("studentName", string(student, "name"));
		row.addProperty("courseName", string(data.course(integer(n, "courseId", 0)), "courseName"));
		row.addProperty("teacherName", string(data.teacher(string(n, "teacherUuid")), "name"));
		row.addProperty("orgName", string(org, "name"));
		row.addProperty("orgIcon", string(org, "photoURL"));
		row.addProperty("studentIcon", string(student, "iconURL"));
		return row;
	}

	/** The number, or 0 when the text is not a positive number. */
	private static int positive(String text) {
		try {
			return Math.max(0, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- the chat address book ----

	/** {clientType, userUuid} → the teacher's students with their chat ids ("" = no account). */
	static Reply chatStudents(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(NO_USER);
		}
		Map<String, JsonObject> students = new LinkedHashMap<String, JsonObject>();
		for (JsonObject s : data.list("students")) {
			for (JsonObject p : objects(s, "purchases")) {
				if (teacherUuid.equals(string(p, "teacherUuid"))) {
					students.put(string(s, "uuid"), s);
				}
			}
		}
		JsonArray rows = new JsonArray();
		for (JsonObject s : students.values()) {
			JsonObject row = new JsonObject();
			row.addProperty("uuid", string(s, "uuid"));
			row.addProperty("name", string(s, "name"));
			row.addProperty("chatId", string(data.find("chatAccounts", "studentUuid", string(s, "uuid")), "chatId"));
			row.addProperty("iconURL", string(s, "iconURL"));
			row.addProperty("description", string(s, "description"));
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.add("students", rows);
		return Reply.json(answer);
	}

	// ---- the live classroom ----

	/** The lesson of the request's scheduleUuid when the caller teaches it, else null. */
	private static JsonObject teachersLesson(Data data, Request r) {
		JsonObject lesson = data.lessonByUuid(r.string("scheduleUuid"));
		return lesson != null && string(lesson, "teacherUuid").equals(r.string("userUuid")) ? lesson : null;
	}

	private static JsonObject room(Data data, JsonObject lesson) {
		return data.find("liveRooms", "scheduleUuid", string(lesson, "scheduleUuid"));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** ReqCourseStudentsPack {userUuid, scheduleUuid, chatRoomName} → {code, chatRoomId, nowTime}. */
	static Reply createRoom(Data data, Request r) {
		JsonObject lesson = teachersLesson(data, r);
		if (lesson == null) {
			return CorePaths.code(NO_LESSON);
		}
		if (now() >= seconds(lesson, "timeEnd") - ENDING_SECONDS) {
			return CorePaths.code(LESSON_ENDING);
		}
		JsonObject room = room(data, lesson);
		if (room == null) {
			room = new JsonObject();
			room.addProperty("scheduleUuid", string(lesson, "scheduleUuid"));
			room.addProperty("chatRoomId", data.nextInt("liveRooms", "chatRoomId"));
			room.addProperty("chatRoomName", r.has("chatRoomName") ? r.string("chatRoomName") : "");
			room.addProperty("teacherUuid", r.string("userUuid"));
			room.addProperty("roomId", "");
			room.addProperty("roomName", "");
			room.addProperty("teacherId", "");
			room.add("photos", JsonNull.INSTANCE);
			room.addProperty("valid", false);
			room.addProperty("createTime", now());
			data.list("liveRooms").add(room);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.addProperty("chatRoomId", integer(room, "chatRoomId", 0));
		answer.addProperty("nowTime", (int) now());
		return Reply.json(answer);
	}

	/** ReqCourseStudentsPack {userUuid, scheduleUuid, roomId, roomName, teacherId[, photos]} → {code}. */
	static Reply setRoomData(Data data, Request r) {
		JsonObject lesson = teachersLesson(data, r);
		if (lesson == null) {
			return CorePaths.code(NO_LESSON);
		}
		JsonObject room = room(data, lesson);
		if (room == null) {
			return CorePaths.code(NO_ROOM);
		}
		room.addProperty("roomId", r.has("roomId") ? r.string("roomId") : "");
		room.addProperty("roomName", r.has("roomName") ? r.string("roomName") : "");
		room.addProperty("teacherId", r.has("teacherId") ? r.string("teacherId") : "");
		if (r.has("photos")) {
			room.add("photos", r.body().get("photos").deepCopy());
		}
		room.addProperty("valid", true);
		return CorePaths.code(OK);
	}

	/** GetRoomData {userUuid, scheduleUuid} → {code, roomName} of the lesson's open room. */
	static Reply getRoomData(Data data, Request r) {
		JsonObject lesson = teachersLesson(data, r);
		if (lesson == null) {
			return CorePaths.code(NO_LESSON);
		}
		JsonObject room = room(data, lesson);
		if (room == null || !bool(room, "valid", false)) {
			return CorePaths.code(NO_ROOM);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		answer.addProperty("roomName", string(room, "roomName"));
		return Reply.json(answer);
	}

	/** ExitChatRoom {userUuid, scheduleUuid, valid} → {code}: the room is closed (valid false). */
	static Reply exitRoom(Data data, Request r) {
		JsonObject lesson = teachersLesson(data, r);
		if (lesson == null) {
			return CorePaths.code(NO_LESSON);
		}
		JsonObject room = room(data, lesson);
		if (room == null) {
			return CorePaths.code(NO_ROOM);
		}
		room.addProperty("valid", r.has("valid") && r.body().get("valid").getAsBoolean());
		return CorePaths.code(OK);
	}
}
