// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: one answer of a handler.
package stubserver;

import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;

/** An answer: status (200 for every known path), content type and body (UTF-8 for text). */
public final class Reply {

	private final int status;
	private final String contentType;
	private final byte[] body;

	private Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** A JSON answer. */
	public static Reply json(JsonElement json) {
		return new Reply(200, "application/json; charset=UTF-8",
				json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A plain text answer, e.g. the bare integers of Register and Password. */
	public static Reply text(String text) {
		return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A bare integer answer. */
	public static Reply number(int n) {
		return text(Integer.toString(n));
	}

	/** A binary answer. */
	public static Reply bytes(byte[] body, String contentType) {
		return new Reply(200, contentType, body);
	}

	/** An answer with another status (unknown path, stub failure). */
	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public int status() {
		return status;
	}

	public String contentType() {
		return contentType;
	}

	public byte[] body() {
		return body;
	}
}
