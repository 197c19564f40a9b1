// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the message paths (organisation news, leave and
// change notices, live classroom rooms, the chat address book).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Organisation news (seed list "orgNews"), leave and change notices ("leaveNotices") and the
 * live classroom rooms ("liveRooms", filled by IMCreateRoom).
 *
 * Answer codes of the room paths (the app reads 1 and 36, and shows any other code with its
 * number): 1 = success, 35 = no lesson with that scheduleUuid for this teacher, 36 = the lesson
 * is about to end or has ended (IMCreateRoom), 37 = no room for that lesson (IMSetRoomData
 * before IMCreateRoom; IMGetRoomData before IMSetRoomData or after IMExitRoom).
 */
final class MessagePaths {

	static final int OK = 1;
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
	}

	/**
	 * Body: the bare JSON array of the teacher's organisation ids (text "null" when the app has
	 * none yet). Answer: the bare array of those organisations' news that are not deleted,
	 * newest first.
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
			if (orgs.contains(n.get("organizationId").getAsInt()) && n.get("isDeleted").getAsInt() == 0) {
				news.add(n);
			}
		}
		news.sort(Comparator.comparingLong((JsonObject n) -> n.get("announceTime").getAsLong()).reversed());
		JsonArray answer = new JsonArray();
		for (JsonObject n : news) {
			answer.add(n.deepCopy());
		}
		return Reply.json(answer);
	}

	/**
	 * GET /appnotify/tMsg/{userUuid}/{page}/{count}, page from 1. Answer {pages, list}: the
	 * teacher's leave and change notices, newest first, one page of them; pages is the number of
	 * pages (0 when the teacher has none). A page past the end has an empty list.
	 */
	static Reply notices(Data data, Request r) {
		String[] parts = r.path().substring("/appnotify/tMsg/".length()).split("/");
		JsonObject answer = new JsonObject();
		JsonArray page = new JsonArray();
		int pages = 0;
		int number = parts.length == 3 ? positive(parts[1]) : 0;
		int count = parts.length == 3 ? positive(parts[2]) : 0;
		if (number > 0 && count > 0) {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject n : data.list("leaveNotices")) {
				if (parts[0].equals(n.get("teacherUuid").getAsString())) {
					mine.add(n);
				}
			}
			mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("createTime").getAsLong()).reversed());
			pages = (mine.size() + count - 1) / count;
			for (int i = (number - 1) * count; i < Math.min(mine.size(), number * count); i++) {
				JsonObject row = mine.get(i).deepCopy();
				row.remove("teacherUuid");
				page.add(row);
			}
		}
		answer.addProperty("pages", pages);
		answer.add("list", page);
		return Reply.json(answer);
	}

	/** The number, or 0 when the text is not a positive number. */
	private static int positive(String text) {
		try {
			return Math.max(0, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
