// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: one request as the handlers see it.
package stubserver;

import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One request. The app sends fastjson text with no proper Content-Type, so the raw body is parsed
 * as JSON whatever the content type; fields the handler does not ask for are ignored.
 */
public final class Request {

	private final String method;
	private final String path;
	private final String query;
	private final String remoteAddress;
	private final byte[] raw;
	private final JsonElement json;

	Request(String method, String path, String query, String remoteAddress, byte[] raw) {
		this.method = method;
		this.path = path;
		this.query = query;
		this.remoteAddress = remoteAddress;
		this.raw = raw;
		this.json = parse(new String(raw, StandardCharsets.UTF_8));
	}

	private static JsonElement parse(String text) {
		if (text.trim().isEmpty()) {
			return JsonNull.INSTANCE;
		}
		try {
			return JsonParser.parseString(text);
		} catch (RuntimeException e) {
			return JsonNull.INSTANCE;
		}
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	/** The raw query string, or null. */
	public String query() {
		return query;
	}

	/** The caller's IP address. */
	public String remoteAddress() {
		return remoteAddress;
	}

	public byte[] raw() {
		return raw;
	}

	/** The body as JSON (JsonNull when empty or not JSON). */
	public JsonElement json() {
		return json;
	}

	/** The body as a JSON object (empty when the body is not one). */
	public JsonObject body() {
		return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
	}

	/** True when the body has the field with a non-null value. */
	public boolean has(String name) {
		JsonElement e = body().get(name);
		return e != null && !e.isJsonNull();
	}

	/** A field as text, or null when absent or null. */
	public String string(String name) {
		return has(name) ? body().get(name).getAsString() : null;
	}

	/** A field as an int, or fallback when absent, null or not a number. */
	public int integer(String name, int fallback) {
		try {
			return has(name) ? body().get(name).getAsInt() : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
