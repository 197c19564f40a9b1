// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: the account paths (login, registration with an
// SMS verification code, password reset).
package stubserver;

import java.security.SecureRandom;

import com.google.gson.JsonObject;

/**
 * Login, register and password paths.
 *
 * Answer codes (the app's screens read them; 21 and 22 are our choice for the login, which is
 * not in the app's code):
 * 1 = success, 21 = no teacher with that phone, 22 = wrong password, 23 = phone already
 * registered, 27 = wrong or missing verification code, 28 = too many codes today (per caller
 * address for CheckCode, per phone for Password), 29 = the phone got too many codes today
 * (CheckCode), 30 = the SMS could not be sent (the phone is not 11 digits).
 */
final class AccountPaths {

	static final int OK = 1;
	static final int NO_USER = 21;
	static final int WRONG_PASSWORD = 22;
	static final int PHONE_TAKEN = 23;
	static final int WRONG_CODE = 27;
	static final int ADDRESS_LIMIT = 28;
	static final int PHONE_LIMIT = 29;
	static final int SMS_FAILED = 30;

	/** Seconds of video a teacher may record for a review, when the teacher has no videoLength. */
	static final int VIDEO_LENGTH = 60;

	/** Codes a phone, or a caller address, may get per day. */
	static final int CODES_PER_DAY = 6;

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountPaths() {
	}

	static void register(StubServer server) {
		Data data = server.data();
		server.route("/AppSvr/Login/", r -> login(data, r));
		server.route("/AppSvr/CheckCode/", r -> checkCode(data, r));
		server.route("/AppSvr/Register/", r -> register(data, r));
		server.route("/AppSvr/Password/", r -> password(data, r));
	}

	/**
	 * ReqLoginPack {userPhone, password, clientType, version, model, os} → {code, userUuid,
	 * userName, userPhone, sex, iconURL, teaBefore, teaAfter, videoLength}.
	 */
	static Reply login(Data data, Request r) {
		JsonObject answer = new JsonObject();
		JsonObject t = data.teacherByPhone(r.string("userPhone"));
		if (t == null) {
			answer.addProperty("code", NO_USER);
		} else if (!t.get("password").getAsString().equals(r.string("password"))) {
			answer.addProperty("code", WRONG_PASSWORD);
		} else {
			answer.addProperty("code", OK);
			answer.addProperty("userUuid", t.get("userUuid").getAsString());
			answer.addProperty("userName", t.get("name").getAsString());
			answer.addProperty("userPhone", t.get("phone").getAsString());
			answer.addProperty("sex", t.get("sex").getAsInt());
			answer.addProperty("iconURL", t.get("iconURL").getAsString());
			// the app compares them with lesson times in seconds; the seed keeps minutes
			answer.addProperty("teaBefore", t.get("teaBefore").getAsInt() * 60);
			answer.addProperty("teaAfter", t.get("teaAfter").getAsInt() * 60);
			// the review screens' video recorder records at most this many seconds
			answer.addProperty("videoLength", CorePaths.integer(t, "videoLength", VIDEO_LENGTH));
		}
		return Reply.json(answer);
	}

	/** {userPhone, clientType} → {"code":N}: a registration code sent by SMS. */
	static Reply checkCode(Data data, Request r) {
		String phone = r.string("userPhone");
		int code;
		if (data.teacherByPhone(phone) != null) {
			code = PHONE_TAKEN;
		} else if (data.countToday("phone:" + phone) >= CODES_PER_DAY) {
			code = PHONE_LIMIT;
		} else if (data.countToday("ip:" + r.remoteAddress()) >= CODES_PER_DAY) {
			code = ADDRESS_LIMIT;
		} else if (!sendCode(data, phone)) {
			code = SMS_FAILED;
		} else {
			data.raiseToday("ip:" + r.remoteAddress());
			code = OK;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		return Reply.json(answer);
	}

	/** ReqRegisterPack {clientType, userName, userPhone, password, userPinyin, securityCode, recommendCode} → bare integer. */
	static Reply register(Data data, Request r) {
		String phone = r.string("userPhone");
		if (data.teacherByPhone(phone) != null) {
			return Reply.number(PHONE_TAKEN);
		}
		if (!codeMatches(data, phone, r.string("securityCode"))) {
			return Reply.number(WRONG_CODE);
		}
		data.addTeacher(phone, r.string("password"), r.string("userName"), r.string("userPinyin"));
		data.clearCode(phone);
		return Reply.number(OK);
	}

	/**
	 * Password reset, one path for three steps, told apart by the fields present:
	 * {userPhone} asks for a code, {+securityCode} checks it, {+securityCode, password} sets the
	 * new password. Bare integer.
	 */
	static Reply password(Data data, Request r) {
		String phone = r.string("userPhone");
		if (!r.has("securityCode")) {
			if (data.teacherByPhone(phone) == null) {
				return Reply.number(NO_USER);
			}
			if (data.countToday("phone:" + phone) >= CODES_PER_DAY) {
				return Reply.number(ADDRESS_LIMIT);
			}
			return Reply.number(sendCode(data, phone) ? OK : SMS_FAILED);
		}
		JsonObject t = data.teacherByPhone(phone);
		if (t == null || !codeMatches(data, phone, r.string("securityCode"))) {
			return Reply.number(WRONG_CODE);
		}
		if (r.has("password")) {
			t.addProperty("password", r.string("password"));
			data.clearCode(phone);
		}
		return Reply.number(OK);
	}

	/**
	 * Stand-in for the SMS gateway: a fresh 6-digit code is stored for the phone, counted for
	 * today and printed. False when the phone is not a number of 11 digits.
	 */
	static boolean sendCode(Data data, String phone) {
		if (phone == null || !phone.matches("\\d{11}")) {
			return false;
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		data.storeCode(phone, code);
		data.raiseToday("phone:" + phone);
		System.out.println("SMS to " + phone + ": " + code);
		System.out.flush();
		return true;
	}

	private static boolean codeMatches(Data data, String phone, String code) {
		String sent = data.lastCode(phone);
		return sent != null && sent.equals(code);
	}
}
