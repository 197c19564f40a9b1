// Stand-in for the app's backend server (the real one is not available here), and for the two
// file stores the app uploads to, whose clouds cannot be reached: Qiniu (the app's stand-in
// UploadManager posts here) and Baidu BOS (the real bce-java-sdk client, its endpoint set to
// this server).
// Used by the tests and by the start command: the upload token, the uploads and the files.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

/**
 * Upload paths.
 *
 * - /AppSvr/ResUpToken/: ReqUpLoadPack {clientType, userUuid, fileKey, sizeLimit} →
 *   {"code":1,"token":T}; code 21 for an unknown teacher. The token is valid for an hour, for
 *   files of at most sizeLimit bytes (0 = any size), and only for the key fileKey when that is
 *   not empty.
 * - /qiniu/upload?token=T[&key=K] (POST, the file's bytes as the body) → 200 {"key","hash"}; the
 *   key is K, else the token's fileKey, else the hash (hex SHA-1 of the bytes), as Qiniu names a
 *   file uploaded with no key. Refusals answer Qiniu's way, a status and {"error": text}: 401 an
 *   unknown or expired token, 403 a key the token does not grant, 413 a file over the token's
 *   size limit, 614 a different file already stored under the key (only a token for that key may
 *   replace it), 400 no body.
 * - /qiniu/file/K (GET) → the stored bytes; 404 when none.
 * - /v1/BUCKET/KEY, Baidu BOS's object API as the bce-java-sdk client calls it (path style,
 *   signed requests; the signature is not checked): PUT stores the body → 200 {}; GET → the
 *   bytes, or 404 {"code":"NoSuchKey",…}; DELETE → 204, or 404 as GET.
 */
final class UploadPaths {

	static final String UPLOAD = "/qiniu/upload";
	static final String FILES = "/qiniu/file/";
	static final String BOS = "/v1/";

	private UploadPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/AppSvr/ResUpToken/", r -> token(data, r));
		server.route(UPLOAD, r -> upload(data, r));
		server.routePrefix(FILES, r -> file(data, r));
		server.routePrefix(BOS, r -> bos(data, r));
	}

	/** ReqUpLoadPack {clientType, userUuid, fileKey, sizeLimit} → {"code":1,"token":T}. */
	static Reply token(Data data, Request r) {
		JsonObject answer = new JsonObject();
		String userUuid = r.string("userUuid");
		if (data.teacher(userUuid) == null) {
			answer.addProperty("code", AccountPaths.NO_USER);
			return Reply.json(answer);
		}
		String fileKey = r.string("fileKey");
		int sizeLimit = Math.max(r.integer("sizeLimit", 0), 0);
		answer.addProperty("code", AccountPaths.OK);
		answer.addProperty("token", data.issueUploadToken(userUuid, fileKey, sizeLimit));
		return Reply.json(answer);
	}

	/** POST /qiniu/upload?token=T[&key=K], body = the file → {"key","hash"}. */
	static Reply upload(Data data, Request r) {
		Map<String, String> query = query(r.query());
		JsonObject grant = data.uploadToken(query.get("token"));
		if (grant == null) {
			return error(401, "bad token");
		}
		byte[] bytes = r.raw();
		if (bytes.length == 0) {
			return error(400, "no file");
		}
		int sizeLimit = grant.get("sizeLimit").getAsInt();
		if (sizeLimit > 0 && bytes.length > sizeLimit) {
			return error(413, "file exceeds the token's size limit " + sizeLimit);
		}
		String scope = grant.get("fileKey").getAsString();
		String hash = sha1(bytes);
		String key = query.get("key");
		if (key == null || key.isEmpty()) {
			key = scope.isEmpty() ? hash : scope;
		}
		if (!scope.isEmpty() && !scope.equals(key)) {
			return error(403, "key doesn't match the token's scope");
		}
		byte[] stored = data.file(key);
		if (stored != null && scope.isEmpty() && !sha1(stored).equals(hash)) {
			return error(614, "file exists");
		}
		data.storeFile(key, bytes);
		JsonObject answer = new JsonObject();
		answer.addProperty("key", key);
		answer.addProperty("hash", hash);
		return Reply.json(answer);
	}

	/** GET /qiniu/file/K → the bytes. */
	static Reply file(Data data, Request r) {
		byte[] bytes = data.file(r.path().substring(FILES.length()));
		if (bytes == null) {
			return error(404, "no such file");
		}
		return Reply.bytes(bytes, "application/octet-stream");
	}

	/** Baidu BOS: PUT, GET, DELETE /v1/BUCKET/KEY. */
	static Reply bos(Data data, Request r) {
		String rest = r.path().substring(BOS.length());
		int slash = rest.indexOf('/');
		if (slash <= 0 || slash == rest.length() - 1) {
			return bosError(400, "InvalidObjectName", "bucket and object key are needed");
		}
		String bucket = rest.substring(0, slash);
		String key = rest.substring(slash + 1);
		switch (r.method()) {
		case "PUT":
			data.putBosObject(bucket, key, r.raw());
			return Reply.json(new JsonObject());
		case "GET":
			byte[] bytes = data.bosObject(bucket, key);
			return bytes == null ? noSuchKey() : Reply.bytes(bytes, "application/octet-stream");
		case "DELETE":
			return data.deleteBosObject(bucket, key) ? Reply.status(204, "") : noSuchKey();
		default:
			return bosError(405, "MethodNotAllowed", "method not allowed: " + r.method());
		}
	}

	private static Reply noSuchKey() {
		return bosError(404, "NoSuchKey", "The specified key does not exist.");
	}

	/** BOS's error body: {"code","message","requestId"}. */
	private static Reply bosError(int status, String code, String message) {
		JsonObject e = new JsonObject();
		e.addProperty("code", code);
		e.addProperty("message", message);
		e.addProperty("requestId", UUID.randomUUID().toString());
		return Reply.status(status, e.toString());
	}

	/** Qiniu's error body: {"error": text}. */
	private static Reply error(int status, String text) {
		JsonObject e = new JsonObject();
		e.addProperty("error", text);
		return Reply.status(status, e.toString());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(name), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String sha1(byte[] bytes) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
