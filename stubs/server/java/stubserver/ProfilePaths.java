// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the "Me" tab's paths (the teacher's profile
// changes, deleting uploaded files, the personal album, password and phone changes).
package stubserver;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Profile paths. The teacher is userUuid (ChangePassword: userPhone).
 *
 * - /AppSvr/ChangeTeacherInfo/ TeacherInfo {clientType, userUuid, sex, and the changed fields:
 *   name + pinyin, birthday, iconKey, awarded, major or introduction} → bare integer. Fields
 *   absent stay as they are; sex is always sent (the current one, or the new one), 0 leaves it.
 *   A new iconKey must name an uploaded file and sets iconURL to where the file is served.
 *   /AppSvr/TeacherInfo/ then answers the changed profile.
 * - /AppSvr/ResDelete/ {clientType, userUuid, fileKey} → {code}: the uploaded file is removed.
 * - /AppSvr/TeacherAlbum/ {clientType, userUuid, uuid, photoId, photoKey} → {code, photos:
 *   [{photoId, photoKey, photoURL, description}]} (oldest first), as TeacherAlbumActivity reads
 *   it: photoId 0 and photoKey "" lists; photoId > 0 removes that photo (after its file was
 *   deleted through ResDelete); photoId 0 with a photoKey adds the uploaded file (the upload
 *   screen). The list comes with every answer.
 * - /AppSvr/CheckPassword/ {clientType, userUuid, password} → {code}.
 * - /AppSvr/ChangePassword/ {clientType, userPhone, password, newPassword} → {code}.
 * - /AppSvr/ChangePhone/ {clientType, userUuid, newPhone, securityCode} → {code}: the code is the
 *   one /AppSvr/CheckCode/ sent to the new phone (which must not be registered).
 * - /AppSvr/AddChild/ (MyAddBabyActivity's own request): a JSON array of Child {name, sex ("男"
 *   or "女"), birthday, school, personalDocument, parentUUid} → {"success": bool}; each child is
 *   stored in the list "children" (with an id) when all of them have a name, a sex and a
 *   birthday that is a date.
 * CheckPassword, ChangePassword, ChangePhone and AddChild are not in the app's code (the idents
 * and request bodies are, not the paths): the paths are ours, beside the others.
 *
 * Codes: 1 done, 21 unknown teacher (or phone), 22 wrong password, 23 the new phone is
 * registered already, 27 wrong or missing verification code, 31 birthday not a date, 32 a value
 * that is not allowed (a blank name, a sex other than 1 or 2, a new password not 6 to 20
 * characters), 33 no uploaded file under the key, 34 no such photo in the teacher's album,
 * 35 the album holds ALBUM_MAX photos already.
 *
 * Stored lists (none in the seed): "teacherPhotos": {photoId (int), teacherUuid, photoKey, description}; the
 * photo's URL is computed from the key; "children": the Child fields and id (int).
 */
final class ProfilePaths {

	static final int OK = AccountPaths.OK;
	static final int NO_USER = AccountPaths.NO_USER;
	static final int WRONG_PASSWORD = AccountPaths.WRONG_PASSWORD;
	static final int PHONE_TAKEN = AccountPaths.PHONE_TAKEN;
	static final int WRONG_CODE = AccountPaths.WRONG_CODE;
	static final int BAD_DATE = CorePaths.BAD_DATE;
	static final int BAD_VALUE = 32;
	static final int NO_FILE = 33;
	static final int NO_PHOTO = 34;
	static final int ALBUM_FULL = 35;

	/** Photos an album may hold (TeacherAlbumActivity and the upload screen stop at 30). */
	static final int ALBUM_MAX = 30;

	static final String PHOTOS = "teacherPhotos";
	static final String CHILDREN = "children";

	private ProfilePaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		// The server is bound already, so its address is known: the URLs of uploaded files.
		String files = server.baseUrl() + UploadPaths.FILES;
		server.route("/AppSvr/ChangeTeacherInfo/", r -> changeTeacherInfo(data, r, files));
		server.route("/AppSvr/ResDelete/", r -> resDelete(data, r));
		server.route("/AppSvr/TeacherAlbum/", r -> teacherAlbum(data, r, files));
		server.route("/AppSvr/CheckPassword/", r -> checkPassword(data, r));
		server.route("/AppSvr/ChangePassword/", r -> changePassword(data, r));
		server.route("/AppSvr/ChangePhone/", r -> changePhone(data, r));
		server.route("/AppSvr/AddChild/", r -> addChild(data, r));
	}

	/** TeacherInfo with the changed fields → bare integer. */
	static Reply changeTeacherInfo(Data data, Request r, String files) {
		JsonObject t = data.teacher(r.string("userUuid"));
		if (t == null) {
			return Reply.number(NO_USER);
		}
		int sex = r.integer("sex", 0);
		String name = r.string("name");
		if (sex < 0 || sex > 2 || (name != null && name.trim().isEmpty())) {
			return Reply.number(BAD_VALUE);
		}
		String birthday = r.string("birthday");
		if (birthday != null && !birthday.isEmpty() && !isDate(birthday)) {
			return Reply.number(BAD_DATE);
		}
		String iconKey = r.string("iconKey");
		if (iconKey != null && !iconKey.isEmpty() && data.file(iconKey) == null) {
			return Reply.number(NO_FILE);
		}
		if (sex > 0) {
			t.addProperty("sex", sex);
		}
		for (String field : new String[] { "name", "pinyin", "birthday", "awarded", "major", "introduction" }) {
			if (r.has(field)) {
				t.addProperty(field, r.string(field).trim());
			}
		}
		if (iconKey != null) {
			t.addProperty("iconKey", iconKey);
			t.addProperty("iconURL", iconKey.isEmpty() ? "" : files + iconKey);
		}
		return Reply.number(OK);
	}

	/** {clientType, userUuid, fileKey} → {code}. */
	static Reply resDelete(Data data, Request r) {
		if (data.teacher(r.string("userUuid")) == null) {
			return code(NO_USER);
		}
		String key = r.string("fileKey");
		if (key == null || data.file(key) == null) {
			return code(NO_FILE);
		}
		// Data keeps no remove for files: a key without bytes is no file (file() answers null).
		data.storeFile(key, null);
		return code(OK);
	}

	/** {clientType, userUuid, uuid, photoId, photoKey} → {code, photos}. */
	static Reply teacherAlbum(Data data, Request r, String files) {
		String teacherUuid = r.string("userUuid");
		if (data.teacher(teacherUuid) == null) {
			return code(NO_USER);
		}
		int photoId = r.integer("photoId", 0);
		String photoKey = r.string("photoKey");
		int code = OK;
		if (photoId > 0) {
			code = NO_PHOTO;
			for (Iterator<JsonObject> it = data.list(PHOTOS).iterator(); it.hasNext();) {
				JsonObject p = it.next();
				if (p.get("photoId").getAsInt() == photoId && teacherUuid.equals(p.get("teacherUuid").getAsString())) {
					it.remove();
					code = OK;
				}
			}
		} else if (photoKey != null && !photoKey.isEmpty()) {
			if (data.file(photoKey) == null) {
				code = NO_FILE;
			} else if (photos(data, teacherUuid, files).size() >= ALBUM_MAX) {
				code = ALBUM_FULL;
			} else {
				JsonObject p = new JsonObject();
				p.addProperty("photoId", data.nextInt(PHOTOS, "photoId"));
				p.addProperty("teacherUuid", teacherUuid);
				p.addProperty("photoKey", photoKey);
				p.addProperty("description", "");
				data.list(PHOTOS).add(p);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.add("photos", photos(data, teacherUuid, files));
		return Reply.json(answer);
	}

	/** {clientType, userUuid, password} → {code}: 1 when the password is the teacher's. */
	static Reply checkPassword(Data data, Request r) {
		JsonObject t = data.teacher(r.string("userUuid"));
		if (t == null) {
			return code(NO_USER);
		}
		return code(t.get("password").getAsString().equals(r.string("password")) ? OK : WRONG_PASSWORD);
	}

	/** {clientType, userPhone, password, newPassword} → {code}. */
	static Reply changePassword(Data data, Request r) {
		JsonObject t = data.teacherByPhone(r.string("userPhone"));
		if (t == null) {
			return code(NO_USER);
		}
		if (!t.get("password").getAsString().equals(r.string("password"))) {
			return code(WRONG_PASSWORD);
		}
		String newPassword = r.string("newPassword");
		if (newPassword == null || newPassword.length() < 6 || newPassword.length() > 20) {
			return code(BAD_VALUE);
		}
		t.addProperty("password", newPassword);
		return code(OK);
	}

	/** {clientType, userUuid, newPhone, securityCode} → {code}. */
	static Reply changePhone(Data data, Request r) {
		JsonObject t = data.teacher(r.string("userUuid"));
		if (t == null) {
			return code(NO_USER);
		}
		String phone = r.string("newPhone");
		if (data.teacherByPhone(phone) != null) {
			return code(PHONE_TAKEN);
		}
		String sent = phone == null ? null : data.lastCode(phone);
		if (sent == null || !sent.equals(r.string("securityCode"))) {
			return code(WRONG_CODE);
		}
		t.addProperty("phone", phone);
		data.clearCode(phone);
		return code(OK);
	}

	/** [Child {name, sex, birthday, school, personalDocument, parentUUid}] → {"success": bool}. */
	static Reply addChild(Data data, Request r) {
		boolean ok = r.json().isJsonArray() && r.json().getAsJsonArray().size() > 0;
		for (JsonElement e : ok ? r.json().getAsJsonArray() : new JsonArray()) {
			JsonObject c = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			ok &= !text(c, "name").trim().isEmpty() && ("男".equals(text(c, "sex")) || "女".equals(text(c, "sex")))
					&& isDate(text(c, "birthday"));
		}
		if (ok) {
			for (JsonElement e : r.json().getAsJsonArray()) {
				JsonObject child = new JsonObject();
				child.addProperty("id", data.nextInt(CHILDREN, "id"));
				for (String field : new String[] { "name", "sex", "birthday", "school", "personalDocument", "parentUUid" }) {
					child.addProperty(field, text(e.getAsJsonObject(), field).trim());
				}
				data.list(CHILDREN).add(child);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("success", ok);
		return Reply.json(answer);
	}

	// ---- helpers ----

	/** A field as text, "" when absent or null. */
	private static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The teacher's album photos as the app reads them. */
	private static JsonArray photos(Data data, String teacherUuid, String files) {
		JsonArray photos = new JsonArray();
		List<JsonObject> all = data.list(PHOTOS);
		for (JsonObject p : all) {
			if (!teacherUuid.equals(p.get("teacherUuid").getAsString())) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("photoId", p.get("photoId").getAsInt());
			row.addProperty("photoKey", p.get("photoKey").getAsString());
			row.addProperty("photoURL", files + p.get("photoKey").getAsString());
			JsonElement d = p.get("description");
			row.addProperty("description", d == null || d.isJsonNull() ? "" : d.getAsString());
			photos.add(row);
		}
		return photos;
	}

	private static boolean isDate(String text) {
		try {
			LocalDate.parse(text);
			return true;
		} catch (DateTimeException e) {
			return false;
		}
	}

	private static Reply code(int code) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		return Reply.json(answer);
	}
}
