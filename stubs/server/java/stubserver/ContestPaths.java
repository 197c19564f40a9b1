// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the contest paths (browse contests, one contest's
// groups, the teacher's sign-ups, one sign-up's students, the teachers to recommend).
//
// Seed lists (times are Unix SECONDS; "" rather than null):
// contests  id (int), orgId (int, organizations.id, the organiser), title, intro, bannerURL (str),
//           startTime, endTime (long seconds; in the seed "startDay" / "endDay", days from the
//           server's start day, become the start of that day and its last second), items
//           ([{itemId (int), itemName (str), subItems:[{subItemId (int, unique over all
//           contests), subItemName (str), subItemFee (int, yuan a student)}]}]).
// signups   One student signed up for one group of a contest: id (int), contestId, subItemId
//           (int), teacherUuid (str, the teacher who signed the student up and recommends
//           him), studentUuid (str, students.uuid), subItemPurch (int, yuan of the fee already
//           paid; the summary shows subItemFee − subItemPurch as the fee still due).
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Contest paths. Requests carry the teacher as userUuid; an unknown teacher answers {"code":21},
 * an unknown contest {"code":40}.
 *
 * - /AppSvr/ContestList/ {userUuid, indexBegin, indexCount} → {code, contests:[{id, orgName,
 *   title, intro, bannerURL, startTime, endTime}]}: every contest, the latest start first, the
 *   page from indexBegin (indexCount 0 = the rest).
 * - /AppSvr/GetContest/ {userUuid, contestId} → {code, contest:{id, orgName, title, intro,
 *   bannerURL, startTime, endTime}, items:[{itemId, itemName, subItemId, subItemName,
 *   subItemFee}]}, one row per group.
 * - /AppSvr/MySignedContests/ {userUuid, indexBegin, indexCount} → {code, contests:[{id, title,
 *   bannerURL, startTime, endTime, itemName, subItemName, subItemId, totalFee, totalPurch}]}:
 *   one row per group the teacher signed students up for (by first sign-up), totalFee the fees
 *   of its students, totalPurch what of them is paid.
 * - /AppSvr/GetSignedContest/ {userUuid, contestId, subItemId} → {code, contest:{id, orgName,
 *   title, bannerURL, startTime, endTime}, signeds:[{studentName, studentSex, studentIconURL,
 *   teacherName, teacherSex, teacherPhotoURL, itemName, subItemName, subItemFee,
 *   subItemPurch}]}: the students the teacher signed up for that group.
 * - /AppSvr/MyTeachers/ → {code, teachers:[{uuid, nickname, name, sex, awarded, introduction,
 *   phone, photoURL, college, major, birthday, address, studentUuid, studentName}]}: the
 *   teacher first, then every other teacher of the teacher's students (studentUuid/studentName:
 *   the first student they share); the teacher is the body's userUuid (unknown: {"code":21}).
 * The app has no request that stores a sign-up: the signups list is the seed's.
 */
final class ContestPaths {

	static final int NO_CONTEST = 40;

	private ContestPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		placeSeedContests(data, LocalDate.now(CorePaths.zone()));
		server.route("/AppSvr/ContestList/", r -> contestList(data, r));
		server.route("/AppSvr/GetContest/", r -> getContest(data, r));
		server.route("/AppSvr/MySignedContests/", r -> mySignedContests(data, r));
		server.route("/AppSvr/GetSignedContest/", r -> getSignedContest(data, r));
		server.route("/AppSvr/MyTeachers/", r -> myTeachers(data, r.string("userUuid")));
	}

	// ---- paths ----

	/** {userUuid, indexBegin, indexCount} → a page of every contest, the latest start first. */
	static Reply contestList(Data data, Request r) {
		if (data.teacher(r.string("userUuid")) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		List<JsonObject> contests = new ArrayList<JsonObject>(data.list("contests"));
		contests.sort(Comparator.comparingLong((JsonObject c) -> -CorePaths.seconds(c, "startTime"))
				.thenComparingInt(c -> CorePaths.integer(c, "id", 0)));
		JsonArray rows = new JsonArray();
		for (JsonObject c : page(contests, r)) {
			JsonObject row = contestHead(data, c);
			row.addProperty("intro", CorePaths.string(c, "intro"));
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("contests", rows);
		return Reply.json(answer);
	}

	/** {userUuid, contestId} → the contest and one row per group. */
	static Reply getContest(Data data, Request r) {
		if (data.teacher(r.string("userUuid")) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		JsonObject c = data.find("contests", "id", r.integer("contestId", 0));
		if (c == null) {
			return CorePaths.code(NO_CONTEST);
		}
		JsonObject contest = contestHead(data, c);
		contest.addProperty("intro", CorePaths.string(c, "intro"));
		JsonArray items = new JsonArray();
		for (JsonObject item : CorePaths.objects(c, "items")) {
			for (JsonObject sub : CorePaths.objects(item, "subItems")) {
				JsonObject row = new JsonObject();
				row.addProperty("itemId", CorePaths.integer(item, "itemId", 0));
				row.addProperty("itemName", CorePaths.string(item, "itemName"));
				row.addProperty("subItemId", CorePaths.integer(sub, "subItemId", 0));
				row.addProperty("subItemName", CorePaths.string(sub, "subItemName"));
				row.addProperty("subItemFee", CorePaths.integer(sub, "subItemFee", 0));
				items.add(row);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("contest", contest);
		answer.add("items", items);
		return Reply.json(answer);
	}

	/** {userUuid, indexBegin, indexCount} → a page of the groups the teacher signed students up for. */
	static Reply mySignedContests(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		Map<Integer, List<JsonObject>> groups = new LinkedHashMap<Integer, List<JsonObject>>();
		for (JsonObject s : data.list("signups")) {
			if (teacherUuid.equals(CorePaths.string(s, "teacherUuid"))) {
				groups.computeIfAbsent(CorePaths.integer(s, "subItemId", 0), k -> new ArrayList<JsonObject>()).add(s);
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (List<JsonObject> signups : groups.values()) {
			JsonObject first = signups.get(0);
			JsonObject c = data.find("contests", "id", CorePaths.integer(first, "contestId", 0));
			JsonObject[] group = group(c, CorePaths.integer(first, "subItemId", 0));
			if (group == null) {
				continue;
			}
			int fee = CorePaths.integer(group[1], "subItemFee", 0);
			int paid = 0;
			for (JsonObject s : signups) {
				paid += CorePaths.integer(s, "subItemPurch", 0);
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", CorePaths.integer(c, "id", 0));
			row.addProperty("title", CorePaths.string(c, "title"));
			row.addProperty("bannerURL", CorePaths.string(c, "bannerURL"));
			row.addProperty("startTime", CorePaths.seconds(c, "startTime"));
			row.addProperty("endTime", CorePaths.seconds(c, "endTime"));
			row.addProperty("itemName", CorePaths.string(group[0], "itemName"));
			row.addProperty("subItemName", CorePaths.string(group[1], "subItemName"));
			row.addProperty("subItemId", CorePaths.integer(group[1], "subItemId", 0));
			row.addProperty("totalFee", fee * signups.size());
			row.addProperty("totalPurch", paid);
			rows.add(row);
		}
		JsonArray contests = new JsonArray();
		for (JsonObject row : page(rows, r)) {
			contests.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("contests", contests);
		return Reply.json(answer);
	}

	/** {userUuid, contestId, subItemId} → the contest and the students the teacher signed up for the group. */
	static Reply getSignedContest(Data data, Request r) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		JsonObject c = data.find("contests", "id", r.integer("contestId", 0));
		JsonObject[] group = group(c, r.integer("subItemId", 0));
		if (group == null) {
			return CorePaths.code(NO_CONTEST);
		}
		JsonArray signeds = new JsonArray();
		for (JsonObject s : data.list("signups")) {
			if (!teacherUuid.equals(CorePaths.string(s, "teacherUuid"))
					|| CorePaths.integer(s, "contestId", 0) != CorePaths.integer(c, "id", 0)
					|| CorePaths.integer(s, "subItemId", 0) != CorePaths.integer(group[1], "subItemId", 0)) {
				continue;
			}
			JsonObject student = data.student(CorePaths.string(s, "studentUuid"));
			JsonObject teacher = data.teacher(teacherUuid);
			JsonObject row = new JsonObject();
			row.addProperty("studentName", CorePaths.string(student, "name"));
			row.addProperty("studentSex", CorePaths.integer(student, "sex", 0));
			row.addProperty("studentIconURL", CorePaths.string(student, "iconURL"));
			row.addProperty("teacherName", CorePaths.string(teacher, "name"));
			row.addProperty("teacherSex", CorePaths.integer(teacher, "sex", 0));
			row.addProperty("teacherPhotoURL", CorePaths.string(teacher, "iconURL"));
			row.addProperty("itemName", CorePaths.string(group[0], "itemName"));
			row.addProperty("subItemName", CorePaths.string(group[1], "subItemName"));
			row.addProperty("subItemFee", CorePaths.integer(group[1], "subItemFee", 0));
			row.addProperty("subItemPurch", CorePaths.integer(s, "subItemPurch", 0));
			signeds.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("contest", contestHead(data, c));
		answer.add("signeds", signeds);
		return Reply.json(answer);
	}

	/** The teacher, then the other teachers of the teacher's students, each once. */
	static Reply myTeachers(Data data, String teacherUuid) {
		JsonObject me = data.teacher(teacherUuid);
		if (me == null) {
			return CorePaths.code(CorePaths.NO_USER);
		}
		// teacher uuid → the first student shared with the asking teacher
		Map<String, JsonObject> shared = new LinkedHashMap<String, JsonObject>();
		for (JsonObject s : data.list("students")) {
			List<JsonObject> purchases = CorePaths.objects(s, "purchases");
			boolean mine = false;
			for (JsonObject p : purchases) {
				mine |= teacherUuid.equals(CorePaths.string(p, "teacherUuid"));
			}
			if (!mine) {
				continue;
			}
			shared.putIfAbsent(teacherUuid, s);
			for (JsonObject p : purchases) {
				shared.putIfAbsent(CorePaths.string(p, "teacherUuid"), s);
			}
		}
		JsonArray teachers = new JsonArray();
		if (!shared.containsKey(teacherUuid)) {
			teachers.add(teacherRow(me, null));
		}
		for (Map.Entry<String, JsonObject> e : shared.entrySet()) {
			JsonObject t = data.teacher(e.getKey());
			if (t != null) {
				teachers.add(teacherRow(t, e.getValue()));
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CorePaths.OK);
		answer.add("teachers", teachers);
		return Reply.json(answer);
	}

	// ---- helpers ----

	/** The seed's "startDay" / "endDay" become startTime (the day's start) and endTime (its last second). */
	static void placeSeedContests(Data data, LocalDate today) {
		for (JsonObject c : data.list("contests")) {
			if (c.has("startDay")) {
				c.addProperty("startTime", CorePaths.epochSeconds(today.plusDays(c.remove("startDay").getAsLong()),
						LocalTime.MIDNIGHT));
			}
			if (c.has("endDay")) {
				c.addProperty("endTime", CorePaths.epochSeconds(today.plusDays(c.remove("endDay").getAsLong()),
						LocalTime.of(23, 59, 59)));
			}
		}
	}

	/** {id, orgName, title, bannerURL, startTime, endTime} of a contest. */
	private static JsonObject contestHead(Data data, JsonObject c) {
		JsonObject row = new JsonObject();
		row.addProperty("id", CorePaths.integer(c, "id", 0));
		row.addProperty("orgName", CorePaths.string(data.organization(CorePaths.integer(c, "orgId", 0)), "name"));
		row.addProperty("title", CorePaths.string(c, "title"));
		row.addProperty("bannerURL", CorePaths.string(c, "bannerURL"));
		row.addProperty("startTime", CorePaths.seconds(c, "startTime"));
		row.addProperty("endTime", CorePaths.seconds(c, "endTime"));
		return row;
	}

	/** {item, subItem} of the contest's group subItemId, or null. */
	private static JsonObject[] group(JsonObject contest, int subItemId) {
		for (JsonObject item : CorePaths.objects(contest, "items")) {
			for (JsonObject sub : CorePaths.objects(item, "subItems")) {
				if (CorePaths.integer(sub, "subItemId", 0) == subItemId) {
					return new JsonObject[] { item, sub };
				}
			}
		}
		return null;
	}

	private static JsonObject teacherRow(JsonObject t, JsonObject student) {
		JsonObject row = new JsonObject();
		row.addProperty("uuid", CorePaths.string(t, "userUuid"));
		row.addProperty("nickname", CorePaths.string(t, "nickname"));
		for (String key : new String[] { "name", "awarded", "introduction", "phone", "college", "major",
				"birthday", "address" }) {
			row.addProperty(key, CorePaths.string(t, key));
		}
		row.addProperty("sex", CorePaths.integer(t, "sex", 0));
		row.addProperty("photoURL", CorePaths.string(t, "iconURL"));
		row.addProperty("studentUuid", CorePaths.string(student, "uuid"));
		row.addProperty("studentName", CorePaths.string(student, "name"));
		return row;
	}

	/** The rows from indexBegin, at most indexCount of them (0 or less = all the rest). */
	private static <T> List<T> page(List<T> rows, Request r) {
		int begin = Math.max(0, r.integer("indexBegin", 0));
		int count = r.integer("indexCount", 0);
		int end = count > 0 ? Math.min(rows.size(), begin + count) : rows.size();
		return begin >= end ? new ArrayList<T>() : rows.subList(begin, end);
	}
}
