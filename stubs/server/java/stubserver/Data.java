// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the server's data, held in memory.
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * In-memory store. The seed file is one JSON object of named lists ("teachers", "organizations",
 * "rooms", "courses", "students", "lessons", ...; CorePaths describes their fields); each list
 * holds JSON objects, kept here as they are and changed in place. Besides the lists: the verification codes last sent to each phone, the
 * per-day counters of sent codes, the upload tokens handed out, the uploaded files (Qiniu's
 * stand-in) and the objects stored through Baidu BOS's API. All methods lock this object; the
 * server runs each handler under the same lock.
 */
public final class Data {

	/** The seed file, relative to the working directory, unless system property stub.seed says otherwise. */
	public static final String DEFAULT_SEED = "stubs/server/seed.json";

	private final Map<String, List<JsonObject>> lists = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	private LocalDate counterDay = LocalDate.now();
	private final Map<String, JsonObject> uploadTokens = new HashMap<String, JsonObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, byte[]> bosObjects = new HashMap<String, byte[]>();

	public static Path seedPath() {
		return Paths.get(System.getProperty("stub.seed", DEFAULT_SEED));
	}

	public static Data load(Path seed) throws IOException {
		Data data = new Data();
		try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				List<JsonObject> list = data.list(e.getKey());
				for (JsonElement item : e.getValue().getAsJsonArray()) {
					list.add(item.getAsJsonObject());
				}
			}
		}
		return data;
	}

	/** The named list (created empty when the seed has none); live, changes stay. */
	public synchronized List<JsonObject> list(String name) {
		return lists.computeIfAbsent(name, k -> new ArrayList<JsonObject>());
	}

	/** The first object of the list whose field equals value, or null. */
	public synchronized JsonObject find(String list, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonObject o : list(list)) {
			JsonElement e = o.get(field);
			if (e != null && !e.isJsonNull() && value.equals(e.getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** The first object of the list whose number field equals value, or null. */
	public synchronized JsonObject find(String list, String field, int value) {
		return find(list, field, Integer.toString(value));
	}

	/** One more than the largest number in the field over the list (1 when there is none): a new id. */
	public synchronized int nextInt(String list, String field) {
		int max = 0;
		for (JsonObject o : list(list)) {
			JsonElement e = o.get(field);
			if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
				max = Math.max(max, e.getAsInt());
			}
		}
		return max + 1;
	}

	// ---- teachers ----

	public synchronized List<JsonObject> teachers() {
		return list("teachers");
	}

	public synchronized JsonObject teacherByPhone(String phone) {
		return find("teachers", "phone", phone);
	}

	public synchronized JsonObject teacher(String userUuid) {
		return find("teachers", "userUuid", userUuid);
	}

	/** Stores a new teacher with a new uuid and every profile field present. */
	public synchronized JsonObject addTeacher(String phone, String password, String name, String pinyin) {
		JsonObject t = new JsonObject();
		t.addProperty("userUuid", UUID.randomUUID().toString().replace("-", ""));
		t.addProperty("phone", phone);
		t.addProperty("password", password);
		t.addProperty("name", name == null ? "" : name);
		t.addProperty("pinyin", pinyin == null ? "" : pinyin);
		t.addProperty("sex", 0); // not chosen yet: the profile screen knows 1 男 and 2 女
		t.addProperty("birthday", "");
		t.addProperty("iconKey", "");
		t.addProperty("iconURL", "");
		t.addProperty("email", "");
		t.addProperty("address", "");
		t.addProperty("college", "");
		t.addProperty("major", "");
		t.addProperty("awarded", "");
		t.addProperty("introduction", "");
		t.add("orgList", new JsonArray());
		t.addProperty("teaBefore", 30);
		t.addProperty("teaAfter", 30);
		teachers().add(t);
		return t;
	}

	// ---- organizations, rooms, courses, students (CorePaths describes their fields) ----

	public synchronized JsonObject organization(int id) {
		return find("organizations", "id", id);
	}

	public synchronized JsonObject room(int id) {
		return find("rooms", "id", id);
	}

	public synchronized JsonObject course(int courseId) {
		return find("courses", "courseId", courseId);
	}

	public synchronized JsonObject student(String uuid) {
		return find("students", "uuid", uuid);
	}

	// ---- lessons, the scheduled lessons (CorePaths describes the fields) ----

	public synchronized List<JsonObject> lessons() {
		return list("lessons");
	}

	public synchronized JsonObject lesson(int scheduleId) {
		return find("lessons", "scheduleId", scheduleId);
	}

	public synchronized JsonObject lessonByUuid(String scheduleUuid) {
		return find("lessons", "scheduleUuid", scheduleUuid);
	}

	// ---- verification codes (registration and password reset) ----

	/** The code last sent to the phone and not used yet, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void storeCode(String phone, String code) {
		codes.put(phone, code);
	}

	public synchronized void clearCode(String phone) {
		codes.remove(phone);
	}

	// ---- per-day counters ("phone:138…", "ip:127.0.0.1") ----

	/** How many times the counter was raised today. */
	public synchronized int countToday(String counter) {
		rollDay();
		return counters.getOrDefault(counter, 0);
	}

	/** Raises the counter for today; returns the new count. */
	public synchronized int raiseToday(String counter) {
		rollDay();
		return counters.merge(counter, 1, Integer::sum);
	}

	private void rollDay() {
		LocalDate today = LocalDate.now();
		if (!today.equals(counterDay)) {
			counters.clear();
			counterDay = today;
		}
	}

	// ---- upload tokens (/AppSvr/ResUpToken/, checked by /qiniu/upload) ----

	/** How long an upload token stays valid. */
	public static final long UPLOAD_TOKEN_MILLIS = 60 * 60 * 1000L;

	/**
	 * Hands out a new token for the teacher: fileKey (may be empty) is the only key it may write,
	 * sizeLimit (bytes, 0 = none) the largest file it may upload.
	 */
	public synchronized String issueUploadToken(String userUuid, String fileKey, int sizeLimit) {
		String token = UUID.randomUUID().toString().replace("-", "") + ":"
				+ UUID.randomUUID().toString().replace("-", "");
		JsonObject t = new JsonObject();
		t.addProperty("userUuid", userUuid);
		t.addProperty("fileKey", fileKey == null ? "" : fileKey);
		t.addProperty("sizeLimit", sizeLimit);
		t.addProperty("expires", System.currentTimeMillis() + UPLOAD_TOKEN_MILLIS);
		uploadTokens.put(token, t);
		return token;
	}

	/** The token's grant {userUuid, fileKey, sizeLimit, expires}, or null when unknown or expired. */
	public synchronized JsonObject uploadToken(String token) {
		JsonObject t = token == null ? null : uploadTokens.get(token);
		if (t != null && t.get("expires").getAsLong() < System.currentTimeMillis()) {
			uploadTokens.remove(token);
			return null;
		}
		return t;
	}

	// ---- uploaded files (/qiniu/upload, served at /qiniu/file/<key>) ----

	public synchronized void storeFile(String key, byte[] bytes) {
		files.put(key, bytes);
	}

	/** The file's bytes, or null. */
	public synchronized byte[] file(String key) {
		return files.get(key);
	}

	// ---- Baidu BOS objects (/v1/<bucket>/<key>) ----

	public synchronized void putBosObject(String bucket, String key, byte[] bytes) {
		bosObjects.put(bucket + "/" + key, bytes);
	}

	/** The object's bytes, or null. */
	public synchronized byte[] bosObject(String bucket, String key) {
		return bosObjects.get(bucket + "/" + key);
	}

	/** Removes the object; false when there was none. */
	public synchronized boolean deleteBosObject(String bucket, String key) {
		return bosObjects.remove(bucket + "/" + key) != null;
	}
}
