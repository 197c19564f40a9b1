/*
 * Sends HTTP requests to a remote server with Apache HttpClient and turns the replies into
 * strings, streams or entity objects. getHttpClient builds one shared client on first use, with
 * plain HTTP and client-certificate HTTPS schemes; get, get1, post, upload and getNetInputStream
 * all go through it, while connWeb and postNetInputStream each create their own default client.
 * post does most of the work: a string ident picks which map entries are copied into a request
 * bean, fastjson serializes that bean into a UTF-8 JSON body, and the response text is returned
 * only on status 200. get, get1, post and connWeb catch every exception and return an empty
 * string, so callers see any failure only as an empty result. getByteArray and parseJSONObject are
 * helpers that drain a stream and map a JSON object of arrays onto entity classes by reflection.
 */
package com.norratec.zxzmteacher.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norratec.zxzmteacher.entity.AddStudentBean;
import com.norratec.zxzmteacher.entity.ExitChatRoom;
import com.norratec.zxzmteacher.entity.GetRoomData;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.LoadDevice;
import com.norratec.zxzmteacher.entity.MuchCourseChangeEntity;
import com.norratec.zxzmteacher.entity.MuchCourseEntity;
import com.norratec.zxzmteacher.entity.ReqAlbumPhotosPackBean;
import com.norratec.zxzmteacher.entity.ReqBalance;
import com.norratec.zxzmteacher.entity.ReqChangeSingleCourse;
import com.norratec.zxzmteacher.entity.ReqCheckPasswordPack;
import com.norratec.zxzmteacher.entity.ReqCheckUpdatePack;
import com.norratec.zxzmteacher.entity.ReqChildClassRecordBean;
import com.norratec.zxzmteacher.entity.ReqCloudClass;
import com.norratec.zxzmteacher.entity.ReqCommonPackBean;
import com.norratec.zxzmteacher.entity.ReqCourseStatsPackBean;
import com.norratec.zxzmteacher.entity.ReqCourseStudentsPack;
import com.norratec.zxzmteacher.entity.ReqCourses;
import com.norratec.zxzmteacher.entity.ReqCoursesNew;
import com.norratec.zxzmteacher.entity.ReqDateRangeCoursesPack;
import com.norratec.zxzmteacher.entity.ReqDeleteCourse;
import com.norratec.zxzmteacher.entity.ReqGetBookListPack;
import com.norratec.zxzmteacher.entity.ReqGetHomeworkMessagePack;
import com.norratec.zxzmteacher.entity.ReqLoginPack;
import com.norratec.zxzmteacher.entity.ReqManySchedule;
import com.norratec.zxzmteacher.entity.ReqOrgAlbumsPackBean;
import com.norratec.zxzmteacher.entity.ReqPendingCourse;
import com.norratec.zxzmteacher.entity.ReqPostponeCourse;
import com.norratec.zxzmteacher.entity.ReqRegisterPack;
import com.norratec.zxzmteacher.entity.ReqResDeletePackBean;
import com.norratec.zxzmteacher.entity.ReqResetCourse;
import com.norratec.zxzmteacher.entity.ReqTeachCoursesPackBean;
import com.norratec.zxzmteacher.entity.ReqTeacherAlbumPackBean;
import com.norratec.zxzmteacher.entity.ReqTeacherLastHomeworksPack;
import com.norratec.zxzmteacher.entity.ReqUpLoadPack;
import com.norratec.zxzmteacher.entity.RespResultPack;
import com.norratec.zxzmteacher.entity.SendHomeworkEntity;
import com.norratec.zxzmteacher.entity.StudentCourse;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.entity.VideoSelectPicBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络工具类
 */
public class NetTool {


	/**
	 * Default port of the https scheme registered in getHttpClient; nothing else reads it.
	 */
	private static final Integer HTTPS_PORT = 443;
	/**
	 * Charset get, get1 and upload use to decode response bodies; post passes HTTP.UTF_8 directly,
	 * which is the same constant.
	 */
	private static final String CHARSET = HTTP.UTF_8;
	/**
	 * Null until the first getHttpClient call and never reset afterwards, so the scheme registry
	 * and timeouts chosen on that first call stay in force for the whole process.
	 */
	private static HttpClient httpClient;

	/**
	 * Lazily builds the shared client. Because the method is synchronized, two threads calling it
	 * at the same moment still create only one client; later calls return the cached instance
	 * without rebuilding anything.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// The application context is needed only so getSocketFactory can open the client key
			// store from the app's assets.
			Context context = YzApplication.getApplication();
			// 创建 HttpParams 以用来设置 HTTP 参数
			HttpParams params = new BasicHttpParams();

			// 设置 HTTP 版本和编码
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// Sets the default charset the client uses when writing request bodies; post also
			// passes UTF-8 explicitly to every StringEntity it builds.
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// 关闭 Expect: 100-continue
			HttpProtocolParams.setUseExpectContinue(params, false);
			// 从连接池获取连接的超时
			ConnManagerParams.setTimeout(params, 1000l);
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			// Each limit is 10 * 1000 = 10000 ms: one for opening a connection and one for each
			// wait on socket data. Separately, a caller waits at most 1000 ms for a free pooled
			// connection before the request fails.
			HttpConnectionParams.setSoTimeout(params, 10 * 1000);
			// 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			// URLs with the http scheme and no explicit port connect to HttpUrl.HTTP_PORT over
			// plain sockets.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), HttpUrl.HTTP_PORT));
			// Every https request through this client uses the factory from getSocketFactory, so
			// it presents the client key store and checks the server against the loaded trust
			// store. Whatever getSocketFactory returns, including null after a failure, is what
			// gets registered here.
			schReg.register(new Scheme("https",
					getSocketFactory(context), HTTPS_PORT));
			// 使用线程安全的连接管理来创建 HttpClient
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(
					params, schReg);
			// The thread-safe manager lets several threads share this one client at once. That
			// only works if each exchange gives its connection back, which is why the request
			// methods abort their request in a finally block.
			httpClient = new DefaultHttpClient(conManager, params);
		}
		// Always the same instance after the first call.
		return httpClient;
	}

	/**
	 * 获取SSLSocketFactory对象
	 * 
	 * @return
	 */

	public static SSLSocketFactory getSocketFactory(Context context) {
		// Key store type used for the client key store read from assets; the trust store is opened
		// with the platform default type instead.
		final String KEY_STORE_TYPE_BKS = "bks";
		// The same password loads the client key store, unlocks its private keys in kmf.init and
		// is passed again to the SSLSocketFactory constructor, so the key entries must be
		// protected by the store's own password.
		final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";

		// 信任证书密码
		final String KEY_STORE_TRUST_PASSWORD = "KEY_STORE_TRUST_PASSWORD_PLACEHOLDER";

		// Both streams start as null so the finally block closes only the ones that were actually
		// opened.
		InputStream ksIn = null, tsIn = null;
		// Stays null if any step below throws, and that null is what the method returns.
		SSLSocketFactory factory = null;

		// A missing file, a wrong password or an unknown key store type all land in the single
		// catch below.
		try {
			// 服务器那边给过来的公钥，存放服务器的公钥
			File file = new File(YzConstant.USER_HTTPS_BKS+"kaka-server-bks.bks");
			// The server trust store is read from a file under YzConstant.USER_HTTPS_BKS, not from
			// assets. It must already exist there before the first getHttpClient call; otherwise
			// opening fails, the factory stays null and the https scheme is built without one.
			tsIn = new FileInputStream(file);

			// 客户端证书
			ksIn = context.getAssets().open(
					"kaka-ca.bks");
			
			SSLContext ctx = SSLContext.getInstance("TLS");

			//初始化信任证书
			// 注意：这里用默认Java类型，而不用BKS类型
			KeyStore tks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loaded with the trust password, which is separate from the client key store
			// password.
			tks.load(tsIn, KEY_STORE_TRUST_PASSWORD.toCharArray());

			//初始化客户端证书（KeyManagerFactory用来创建并管理密钥）
			KeyStore ks = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
			// The client key store comes from the packaged asset and is read as the bks type.
			ks.load(ksIn, KEY_STORE_PASSWORD.toCharArray());
			//初始化TrustManager
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The trust manager accepts only server chains that verify against certificates in the
			// trust store.
			tmf.init(tks);
			
			//初始化KeyManager
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The key manager unlocks the private key entries with the same password used to load
			// the store.
			kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
			
			KeyManager[] keyManagers = kmf.getKeyManagers();
			TrustManager[] trustManagers = tmf.getTrustManagers();
			ctx.init(keyManagers, trustManagers, new SecureRandom());

			// 设置TrustStore和KeyStore
			factory = new SSLSocketFactory(ks, KEY_STORE_PASSWORD, tks);

		} catch (Exception e) {
			// The error is only printed, so callers learn about a failure only through the null
			// return.
			e.printStackTrace();
		} finally {
			// Runs whether or not loading succeeded, so the asset and file streams are closed on
			// both paths.
			try {
				if (tsIn != null)
					tsIn.close();
				if (ksIn != null)
					ksIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A non-null factory is built from both stores; null means some step above failed.
		return factory;
	}

	/**
	 * 通过get获取网络输入流
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static InputStream getNetInputStream(String path) throws Exception {
		// Runs a GET through the shared client. On status 200 it returns the raw body stream,
		// which keeps its pooled connection until the caller reads it to the end or closes it. Any
		// other status aborts the request and throws an Exception with a fixed message. Errors
		// from execute itself are not caught and reach the caller.
		HttpGet httpGet = new HttpGet(HttpUrl.of(path));
		HttpClient httpclient = getHttpClient();
		HttpResponse response = httpclient.execute(httpGet);
		// Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
		// failure branch.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} else {
			// No stream is handed back on this path, so the request is aborted to free its
			// connection before throwing.
			httpGet.abort();
			throw new Exception("\u8fde\u63a5\u7f51\u7edc\u5931\u8d25");
		}
	}

	/**
	 * 通过get提交数据到服务端并返回数据结果
	 * 
	 * @param path
	 * @param params
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String get(String path, Map<String, String> params) {
		// Declared outside the try so the finally block can abort it even when execute throws.
		HttpGet request = null;
		// Stays empty on a non-200 status or any exception, so callers cannot tell the two cases
		// apart.
		String result = "";
		try {
			// Builds the query string in the map's own key iteration order.
			StringBuffer param = new StringBuffer();
			// With null or empty params no pairs are added, and the URL ends in a bare question
			// mark.
			if (params != null && !params.isEmpty()) {
				int i = 0;
				int size = params.size();
				for (String key : params.keySet()) {
					// Keys and values are appended exactly as given, with no URL encoding, so
					// callers must pass text that is already safe in a query. A null value is
					// appended as the four letters null.
					param.append(key).append("=").append(params.get(key));
					// i counts the pairs already written, so the separator follows every pair
					// except the last. For three entries a, b and c this gives a=1&b=2&c=3.
					if (i < size - 1)
						param.append("&");
					i++;
				}
			}

			// The path and the query string are joined with a question mark, then passed through
			// HttpUrl.of.
			request = new HttpGet(HttpUrl.of(path + "?" + param.toString()));
			HttpClient httpclient = getHttpClient();

			HttpResponse response = httpclient.execute(request);
			// The body is decoded only for status 200; for any other code the result stays empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), CHARSET);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Aborting on every path ends the exchange and releases its pooled connection, whether
			// the body was read, never read, or execute failed.
			if (request != null)
				request.abort();
		}

		// Returns the decoded body, or an empty string.
		return result;
	}

	/**
	 * 通过get提交数据到服务端并返回数据结果
	 * 
	 * @param path
	 * @param userUuid
	 * @param begin
	 * @param count
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String get1(String path, String userUuid, String begin,
			String count) {
		// Declared outside the try so the finally block can abort it even when execute throws.
		HttpGet request = null;
		String result = "";
		try {
			// The segments are joined with slashes but no slash is added after path, so path must
			// end with one. For example, path x/, uuid u1, begin 0 and count 20 give x/u1/0/20.
			request = new HttpGet(HttpUrl.of(path + userUuid + "/" + begin + "/" + count));
			HttpClient httpclient = getHttpClient();

			HttpResponse response = httpclient.execute(request);
			// Only status 200 fills the result; for any other code it stays empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), CHARSET);
				// Prints the response body to standard output on every successful call.
				System.out.println("\u8fd4\u56de\uff1a"+result);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, leaving the empty result.
			e.printStackTrace();
		} finally {
			// Ends the exchange on every path so the shared pool gets its connection back.
			if (request != null)
				request.abort();
		}

		// Returns the decoded body, or an empty string.
		return result;
	}

	/**
	 * 通过post提交数据到服务端并返回数据结果
	 * 
	 * @param ident
	 * @param path
	 * @param params
	 * @throws Exception
	 */
	public static String post(String ident, String path,
			Map<String, Object> params) throws Exception {
		// Stays null until the HttpPost is created, so the finally block aborts only a request
		// that exists.
		HttpPost request = null;
		String result = "";
		try {
			// An empty parameter set, attached to the request just before execution.
			HttpParams httpParameters = new BasicHttpParams();
			// The shared client, so this call uses the timeouts and HTTPS setup from
			// getHttpClient.
			HttpClient httpClient = getHttpClient();
			// The target URL comes only from path; ident chooses the body and plays no part in the
			// address.
			request = new HttpPost(HttpUrl.of(path));
			// Exactly one branch runs for a given ident, chosen by the first match from the top.
			// Each branch copies particular map entries into a request bean, and fastjson writes
			// that bean as the UTF-8 JSON body. If no branch matches, the POST is sent with no
			// body at all.
			if (ident.equals("login_ident")) {
				// 登陆
				ReqLoginPack reqLoginPack = new ReqLoginPack();
				// String.valueOf turns a missing key into the text null instead of failing, so a
				// forgotten phone or password is still sent.
				reqLoginPack.setUserPhone(String.valueOf(params.get("userPhone")));
				reqLoginPack.setPassword(String.valueOf(params.get("password")));
				// clientType must be a String of digits, such as "2". An Integer value throws
				// ClassCastException, and a missing one throws NumberFormatException. Either error
				// is caught below, nothing is sent, and the method returns an empty string.
				reqLoginPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqLoginPack.setVersion(String.valueOf(params.get("version")));
				reqLoginPack.setModel(String.valueOf(params.get("model")));
				reqLoginPack.setOs(String.valueOf(params.get("os")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(reqLoginPack), HTTP.UTF_8));
			} else if (ident.equals("register_ident")) {
				// 注册用户
				ReqRegisterPack registerPack = new ReqRegisterPack();
				// The register branch also parses recommend_code from a String below, so an empty
				// or non-numeric code aborts the whole registration request.
				registerPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				registerPack.setUserName(String.valueOf(params.get("userName")));
				registerPack.setUserPhone(String.valueOf(params.get("userPhone")));
				registerPack.setPassword(String.valueOf(params.get("password")));
				registerPack.setUserPinyin(String.valueOf(params.get("userPinyin")));
				registerPack.setSecurityCode(String.valueOf(params.get("check_code")));
				// recommend_code must be a numeric String here, in the same way as clientType.
				registerPack.setRecommendCode(Integer.parseInt((String)params.get("recommend_code")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(registerPack), HTTP.UTF_8));
			} else if (ident.equals("find_code_ident")) {
				// 忘记密码 获取安全码
				TeacherInfo ti = new TeacherInfo();
				// Only name and phone are set here; clientType and userUuid stay unset for this
				// request.
				ti.setName(String.valueOf(params.get("userName")));
				ti.setPhone(String.valueOf(params.get("userPhone")));
				request.setEntity(new StringEntity(JSON.toJSONString(ti),
						HTTP.UTF_8));
			} else if (ident.equals("back_pass_ident")) {
				// 忘记密码 验证安全码
				ReqLoginPack loginPack = new ReqLoginPack();
				// The password-recovery branches add fields step by step: phone alone here, then
				// phone plus security code, then phone, code and new password.
				loginPack.setUserPhone(String.valueOf(params.get("userPhone")));
				loginPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				request.setEntity(new StringEntity(JSON.toJSONString(loginPack),
						HTTP.UTF_8));
			} else if (ident.equals("back_pass_ident_2")) {
				// 重置密码
				ReqLoginPack loginPack = new ReqLoginPack();
				loginPack.setUserPhone(String.valueOf(params.get("userPhone")));
				loginPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				// The security code is read from the check_code key, the same key the register
				// branch uses.
				loginPack.setSecurityCode(String.valueOf(params.get("check_code")));
				request.setEntity(new StringEntity(JSON.toJSONString(loginPack),
						HTTP.UTF_8));
			} else if (ident.equals("back_pass_ident_3")) {
				// 忘记密码
				ReqLoginPack loginPack = new ReqLoginPack();
				loginPack.setUserPhone(String.valueOf(params.get("userPhone")));
				loginPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				loginPack.setSecurityCode(String.valueOf(params.get("check_code")));
				// The new password is sent together with the phone and the security code read from
				// check_code.
				loginPack.setPassword(String.valueOf(params.get("password")));
				request.setEntity(new StringEntity(JSON.toJSONString(loginPack),
						HTTP.UTF_8));
			} else if (ident.equals("msg_dongtai_ident")) {
				// 动态消息
				List<Integer> list = (List<Integer>) params.get("msg_dongtai");
				// The list is written as a bare JSON array, so for example [3,5] becomes the whole
				// body.
				request.setEntity(new StringEntity(JSON.toJSONString(list),
						HTTP.UTF_8));
			} else if (ident.equals("success_work_ident")) {
				// String.valueOf sends the text null if studentUuid is missing.
				String studentUuid= String.valueOf(params.get("studentUuid"));
				// 已经签收
				request.setEntity(new StringEntity(JSON.toJSONString(studentUuid),
						HTTP.UTF_8));
			} else if (ident.equals("device_toke_ident")) {
				//设备deviceToken
				LoadDevice device_load = new LoadDevice();
				// The uuid is read from userUuid and the token from device_toke.
				device_load.setUuid(String.valueOf(params.get("userUuid")));
				device_load.setDeviceToken(String.valueOf(params.get("device_toke")));
				// The device type is fixed at 2 whatever the caller passes.
				device_load.setDevice(2);
				request.setEntity(new StringEntity(JSON.toJSONString(device_load), HTTP.UTF_8));
			}else if (ident.equals("find_students") || ident.equals(YzConstant.FIND_MYTEACHER)) {
				//查找学生
				RespResultPack resultPack = new RespResultPack();
				// find_students and YzConstant.FIND_MYTEACHER build the same body; the two differ
				// only in the path the caller supplies.
				resultPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				resultPack.setUserUuid(String.valueOf(params.get("userUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(resultPack), HTTP.UTF_8));
			}else if (ident.equals("find_class")) {
				//查找班级
				RespResultPack resultPack = new RespResultPack();
				resultPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				resultPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// The class id is read from the student key and must be an Integer, or null.
				resultPack.setClassId((Integer)params.get("student"));
				request.setEntity(new StringEntity(JSON.toJSONString(resultPack), HTTP.UTF_8));
			}else if (ident.equals("modify_teacher_name")) {
				// 修改老师的名字
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				teacherInfo.setName(String.valueOf(params.get("userName")));
				// userSex must be a numeric String. Each profile-edit branch from here through
				// modity_teacher_introduction sends it along with the one field it changes.
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				teacherInfo.setPinyin(String.valueOf(params.get("userPinyin")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if (ident.equals("modity_teacher_sex")) {
				// 修改老师性别
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if (ident.equals("modify_teacher_brithday")) {
				// 修改老师的生日
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				teacherInfo.setBirthday(String.valueOf(params.get("userBirthday")));
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if (ident.equals("modify_teacher_head")) {
				// 修改老师头像
				ReqUpLoadPack uploadPack = new ReqUpLoadPack();
				uploadPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				uploadPack.setUserUuid(String.valueOf(params.get("userUuid")));
				uploadPack.setFileKey(String.valueOf(params.get("file_key")));
				// size_limit must be a numeric String, in the same way as clientType.
				uploadPack.setSizeLimit(Integer.parseInt((String)params.get("size_limit")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(uploadPack), HTTP.UTF_8));
			} else if (ident.equals("modity_filekey_ident")) {
				// 通知修改了老师的头像
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				// The new icon key is read from file_key here, whereas upload_success reads
				// userIconKey.
				teacherInfo.setIconKey(String.valueOf(params.get("file_key")));
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if (ident.equals("modify_teacher_awarded")) {
				// 修改获奖情况
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				teacherInfo.setAwarded(String.valueOf(params.get("userAwarded")));
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			}else if (ident.equals("modify_teacher_major")) {
				// 修改专业
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				teacherInfo.setMajor(String.valueOf(params.get("userMajor")));
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if (ident.equals("modity_teacher_introduction")) {
				// 修改自我介绍
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				teacherInfo.setIntroduction(String.valueOf(params.get("userIntroduction")));
				teacherInfo.setSex(Integer.parseInt((String)params.get("userSex")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if(ident.endsWith("oneweek_class_ident")){
				// 一周课程信息查找
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				// This branch is matched with endsWith, so any ident ending in oneweek_class_ident
				// lands here. It is the only date-range branch that also sends the student's uuid.
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				rangeCoursesPack.setUuid(String.valueOf(params.get("studentUuid")));
				rangeCoursesPack.setDateBegin(String.valueOf(params.get("date_begin")));
				rangeCoursesPack.setDateEnd(String.valueOf(params.get("date_end")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			} else if (ident.equals("date_range_courses")) {
				// 一周课程信息查找
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// Same bean as the one-week branch but without a student uuid, so the range
				// applies to the caller alone.
				rangeCoursesPack.setDateBegin(String.valueOf(params.get("date_begin")));
				rangeCoursesPack.setDateEnd(String.valueOf(params.get("date_end")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			} else if (ident.equals("date_courses_ident")) {
				// 查找某一天的课程
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// A single day is sent in the date field, read from date_courses, instead of a
				// begin and end.
				rangeCoursesPack.setDate(String.valueOf(params.get("date_courses")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			} else if (ident.equals("history_homework_student")) {
				// 获取学生的历史作业
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				// Builds the same body as date_range_courses; the two differ only by path.
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				rangeCoursesPack.setDateBegin(String.valueOf(params.get("date_begin")));
				rangeCoursesPack.setDateEnd(String.valueOf(params.get("date_end")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			} else if (ident.equals("get_homework_ident")){
				// 通过课程ID，查询本次作业
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				rangeCoursesPack.setUuid(String.valueOf(params.get("studentUuid")));
				// org_id and homework_id must be Integers here, unlike send_homework_ident where
				// they are numeric Strings.
				rangeCoursesPack.setOrgId((Integer)params.get("org_id"));
				rangeCoursesPack.setHomeworkId((Integer)params.get("homework_id"));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
				// Prints the outgoing JSON on each call.
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON
						.toJSONString(rangeCoursesPack));
			} else if (ident.equals("history_home_number_ident")){
				// 按照index查询历史作业
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				rangeCoursesPack.setUuid(String.valueOf(params.get("studentUuid")));
				// Paging by index: index_begin is the first item to return and index_count is how
				// many; both are Integers.
				rangeCoursesPack.setIndexBegin((Integer)params.get("index_begin"));
				rangeCoursesPack.setIndexCount((Integer)params.get("index_count"));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			} else if (ident.equals("find_student_details")){
				// 查询学生详情
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				rangeCoursesPack.setUuid(String.valueOf(params.get("studentUuid")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			} else if (ident.equals("send_homework_ident")){
				// 老师给学生布置作业
				SendHomeworkEntity sendHomework = new SendHomeworkEntity();
				sendHomework.setClientType(Integer.parseInt((String)params.get("clientType")));
				sendHomework.setUserUuid(String.valueOf(params.get("userUuid")));
				sendHomework.setUuid(String.valueOf(params.get("studentUuid")));
				// In this branch org_id, course_id and homework_id are numeric Strings, the grades
				// are Integers and multi is a Boolean; a value of any other type throws
				// ClassCastException and nothing is sent.
				sendHomework.setOrgId(Integer.parseInt((String)params.get("org_id")));
				sendHomework.setCourseId(Integer.parseInt((String)params.get("course_id")));
				sendHomework.setMulti((Boolean)params.get("multi"));
				// A direct cast keeps a missing value as null, which fastjson leaves out of the
				// JSON by default. String.valueOf, used elsewhere, would send the text null
				// instead.
				sendHomework.setScheduleUuid((String)params.get("scheduleUuid"));
				sendHomework.setHomeworkId(Integer.parseInt((String)params.get("homework_id")));
				sendHomework.setDate(String.valueOf(params.get("date")));
				sendHomework.setGrade1((Integer)params.get("grade_1"));
				sendHomework.setGrade2((Integer)params.get("grade_2"));
				sendHomework.setGrade3((Integer)params.get("grade_3"));
				sendHomework.setGrade4((Integer)params.get("grade_4"));
				// sections must already hold a List, handed to the bean as given. The older review
				// screens hand the attachment as a HomeworkAttachment with the same fields: it is
				// copied into a HomeworkTeaAttachment.
				sendHomework.setSections((List) params.get("sections"));
				Object attachment = params.get("homework_attachment");
				// A null or an object that is already a HomeworkTeaAttachment is passed through
				// unchanged. Any other object goes through a JSON round trip, so properties with
				// no match in HomeworkTeaAttachment are dropped and unmatched target fields keep
				// their defaults.
				sendHomework.setAttachment(attachment == null || attachment instanceof HomeworkTeaAttachment ? (HomeworkTeaAttachment) attachment
						: JSON.parseObject(JSON.toJSONString(attachment), HomeworkTeaAttachment.class));
				sendHomework.setHomeworks((Integer)params.get("homeworks"));
				request.setEntity(new StringEntity(JSON
						.toJSONString(sendHomework), HTTP.UTF_8));
				// Logs the full homework JSON, including the attachment.
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(sendHomework));
			} else if (ident.equals("downfilepath_ident")){
				// 下载作业，查找文件
				ReqUpLoadPack homeTeacher = new ReqUpLoadPack();
				homeTeacher.setClientType(Integer.parseInt((String)params.get("clientType")));
				homeTeacher.setUserUuid(String.valueOf(params.get("userUuid")));
				// file_key names the stored file to look up.
				homeTeacher.setFileKey(String.valueOf(params.get("file_key")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(homeTeacher), HTTP.UTF_8));
			} else if(ident.equals("delete_file_ident")){
				// 删除文件
				ReqResDeletePackBean reqDelete = new ReqResDeletePackBean();
				reqDelete.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqDelete.setUserUuid(String.valueOf(params.get("userUuid")));
				// The same file_key field is used, here to name the file to delete.
				reqDelete.setFileKey(String.valueOf(params.get("file_key")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(reqDelete), HTTP.UTF_8));
			} else if (ident.equals("upload_success")){
				// 成功拿到签名值
				TeacherInfo teacherInfo = new TeacherInfo();
				teacherInfo.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherInfo.setUserUuid(String.valueOf(params.get("userUuid")));
				// The icon key is read from userIconKey here.
				teacherInfo.setIconKey(String.valueOf(params.get("userIconKey")));
				request.setEntity(new StringEntity(JSON
						.toJSONString(teacherInfo), HTTP.UTF_8));
			} else if (ident.equals("Child_Class_Record")){
				// 获取学生课程记载
				ReqChildClassRecordBean classRecordBean = new ReqChildClassRecordBean();
				classRecordBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				classRecordBean.setUserUuid(String.valueOf(params.get("userUuid")));
				classRecordBean.setUuid(String.valueOf(params.get("studentUuid")));
				// subjectId and the two paging values must be Integers.
				classRecordBean.setSubjectId((Integer) params.get("subjectId"));
				classRecordBean.setIndexBegin((Integer) params.get("index_begin"));
				classRecordBean.setIndexCount((Integer) params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(classRecordBean), HTTP.UTF_8));
			}else if (ident.equals("Teach_Courses")){
				// 获取老师课程记载
				ReqTeachCoursesPackBean reqTeachCoursesPackBean = new ReqTeachCoursesPackBean();
				reqTeachCoursesPackBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqTeachCoursesPackBean.setUserUuid(String.valueOf(params.get("userUuid")));
				// The uuid field is also filled from userUuid, so the teacher is both the caller
				// and the subject of the query.
				reqTeachCoursesPackBean.setUuid(String.valueOf(params.get("userUuid")));
				reqTeachCoursesPackBean.setOrgId((Integer) params.get("organizationId"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqTeachCoursesPackBean), HTTP.UTF_8));
			}else if (ident.equals("teacher_course_price")){
				// 获取老师课程记载
				ReqTeachCoursesPackBean reqTeachCoursesPackBean = new ReqTeachCoursesPackBean();
				reqTeachCoursesPackBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqTeachCoursesPackBean.setUserUuid(String.valueOf(params.get("userUuid")));
				reqTeachCoursesPackBean.setOrgId((Integer) params.get("organizationId"));
				// time_begin and time_end must be boxed Longs; an Integer value fails the cast
				// even when the number is small.
				reqTeachCoursesPackBean.setTimeBegin((Long)params.get("time_begin"));
				reqTeachCoursesPackBean.setTimeEnd((Long)params.get("time_end"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqTeachCoursesPackBean), HTTP.UTF_8));
			}else if (ident.equals("My_Organizations")){
				// 获取机构信息
				ReqCommonPackBean reqCommonPackBean = new ReqCommonPackBean();
				reqCommonPackBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqCommonPackBean.setUserUuid(String.valueOf(params.get("userUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCommonPackBean), HTTP.UTF_8));
			}else if (ident.equals("Unfinished_Courses")){
				// 获取未完成
				ReqCourseStatsPackBean statsPackBean = new ReqCourseStatsPackBean();
				// The Unfinished_Courses and Finished_Courses branches build identical bodies; the
				// path alone tells them apart.
				statsPackBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				statsPackBean.setUserUuid(String.valueOf(params.get("userUuid")));
				statsPackBean.setUuid(String.valueOf(params.get("studentUuid")));
				statsPackBean.setSubjectId((Integer) params.get("subjectId"));
				statsPackBean.setIndexBegin((Integer) params.get("index_begin"));
				statsPackBean.setIndexCount((Integer) params.get("index_count"));
				// Here course_id must hold a List, whereas the course branches further down read
				// the same key as an Integer or a String.
				statsPackBean.setCourseIds((List) params.get("course_id"));
				// is_Live must be a Boolean.
				statsPackBean.setLive((Boolean) params.get("is_Live"));
				request.setEntity(new StringEntity(JSON.toJSONString(statsPackBean), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(statsPackBean));
			}else if (ident.equals("Finished_Courses")){
				// 获取已完成记载
				ReqCourseStatsPackBean statsPackBean = new ReqCourseStatsPackBean();
				statsPackBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				statsPackBean.setUserUuid(String.valueOf(params.get("userUuid")));
				statsPackBean.setUuid(String.valueOf(params.get("studentUuid")));
				statsPackBean.setSubjectId((Integer) params.get("subjectId"));
				statsPackBean.setIndexBegin((Integer) params.get("index_begin"));
				statsPackBean.setIndexCount((Integer) params.get("index_count"));
				statsPackBean.setCourseIds((List) params.get("course_id"));
				statsPackBean.setLive((Boolean) params.get("is_Live"));
				request.setEntity(new StringEntity(JSON.toJSONString(statsPackBean), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(statsPackBean));
			}else if (ident.equals("Organization_Albums")){
				// 机构里面的相片集合
				ReqOrgAlbumsPackBean orgAlbumsBean = new ReqOrgAlbumsPackBean();
				orgAlbumsBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				orgAlbumsBean.setUserUuid(String.valueOf(params.get("userUuid")));
				// The organization id is read from organizationId, as in the course-record
				// branches.
				orgAlbumsBean.setOrgId((Integer)params.get("organizationId"));
				request.setEntity(new StringEntity(JSON.toJSONString(orgAlbumsBean), HTTP.UTF_8));
			}else if (ident.equals("AlbumPhotos")){
				// 相册里面的相片集合
				ReqAlbumPhotosPackBean albumPhotosBean = new ReqAlbumPhotosPackBean();
				albumPhotosBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				albumPhotosBean.setUserUuid(String.valueOf(params.get("userUuid")));
				// The album id key is spelled Album_Id, with capitals and an underscore.
				albumPhotosBean.setAlbumId((Integer) params.get("Album_Id"));
				albumPhotosBean.setIndexBegin((Integer) params.get("index_begin"));
				albumPhotosBean.setIndexCount((Integer) params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(albumPhotosBean), HTTP.UTF_8));
			}else if (ident.equals("TeacherAlbum")){
				// 获取老师相册集合
				ReqTeacherAlbumPackBean teacherAlbumBean = new ReqTeacherAlbumPackBean();
				teacherAlbumBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				teacherAlbumBean.setUserUuid(String.valueOf(params.get("userUuid")));
				// As in Teach_Courses, the uuid field is the caller's own userUuid.
				teacherAlbumBean.setUuid(String.valueOf(params.get("userUuid")));
				teacherAlbumBean.setPhotoId((Integer)params.get("photoId"));
				teacherAlbumBean.setPhotoKey(String.valueOf(params.get("photoKey")));
				request.setEntity(new StringEntity(JSON.toJSONString(teacherAlbumBean), HTTP.UTF_8));
			} else if(ident.equals("add_textbooks_ident")){
				// 获取系统书籍
				ReqGetBookListPack getBookList = new ReqGetBookListPack();
				getBookList.setClientType(Integer.parseInt((String)params.get("clientType")));
				getBookList.setUserUuid(String.valueOf(params.get("userUuid")));
				// The category and subject are both Integers, read from category_id and subjectId.
				getBookList.setCategory((Integer)params.get("category_id"));
				getBookList.setSubject((Integer)params.get("subjectId"));
				getBookList.setIndexBegin((Integer)params.get("index_begin"));
				getBookList.setIndexCount((Integer)params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(getBookList), HTTP.UTF_8));
			} else if(ident.equals("del_tea_books_ident")){
				// 删除老师的教材
				ReqGetBookListPack delBookList = new ReqGetBookListPack();
				delBookList.setClientType(Integer.parseInt((String)params.get("clientType")));
				delBookList.setUserUuid(String.valueOf(params.get("userUuid")));
				// The delete and add branches build identical bodies from a List under book_isbn;
				// only the path decides which action the server takes.
				delBookList.setBooksISBN((List)params.get("book_isbn"));
				request.setEntity(new StringEntity(JSON.toJSONString(delBookList), HTTP.UTF_8));
			} else if(ident.equals("add_books_ident")){
				// 添加老师的教材
				ReqGetBookListPack addBookList = new ReqGetBookListPack();
				addBookList.setClientType(Integer.parseInt((String)params.get("clientType")));
				addBookList.setUserUuid(String.valueOf(params.get("userUuid")));
				addBookList.setBooksISBN((List)params.get("book_isbn"));
				request.setEntity(new StringEntity(JSON.toJSONString(addBookList), HTTP.UTF_8));
			} else if (ident.equals("find_tea_msg_ident")) {
				// 找到老师的留言信息
				ReqGetHomeworkMessagePack getMsg = new ReqGetHomeworkMessagePack();
				getMsg.setClientType(Integer.parseInt((String)params.get("clientType")));
				getMsg.setUserUuid(String.valueOf(params.get("userUuid")));
				// homework_id must be a numeric String here, but an Integer in set_tea_msg_ident
				// below.
				getMsg.setHomeworkId(Integer.parseInt((String)params.get("homework_id")));
				request.setEntity(new StringEntity(JSON.toJSONString(getMsg), HTTP.UTF_8));
			} else if(ident.equals("set_tea_msg_ident")){
				// 老师给学生批作业
				ReqGetHomeworkMessagePack setMsg = new ReqGetHomeworkMessagePack();
				setMsg.setClientType(Integer.parseInt((String)params.get("clientType")));
				setMsg.setUserUuid(String.valueOf(params.get("userUuid")));
				setMsg.setUuid(String.valueOf(params.get("studentUuid")));
				// homework_id is cast to Integer here, not parsed from a String.
				setMsg.setHomeworkId((Integer)params.get("homework_id"));
				setMsg.setMessage(String.valueOf(params.get("message")));
				request.setEntity(new StringEntity(JSON.toJSONString(setMsg), HTTP.UTF_8));
			}else if (ident.equals("check_password_ident")) {
				// 检查原始密码
				ReqCheckPasswordPack checkPack = new ReqCheckPasswordPack();
				checkPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				checkPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// The current password is checked against the user identified by userUuid.
				checkPack.setPassword(String.valueOf(params.get("password")));
				request.setEntity(new StringEntity(JSON.toJSONString(checkPack),
						HTTP.UTF_8));
			} else if (ident.equals("changePassIdent")) {
				// 登陆后修改密码
				ReqCheckPasswordPack checkPack = new ReqCheckPasswordPack();
				checkPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				// This branch identifies the user by phone rather than by uuid, and sends the old
				// and the new password.
				checkPack.setUserPhone(String.valueOf(params.get("userPhone")));
				checkPack.setPassword(String.valueOf(params.get("password")));
				checkPack.setNewPassword(String.valueOf(params.get("userNewPass")));
				request.setEntity(new StringEntity(JSON.toJSONString(checkPack),
						HTTP.UTF_8));
			} else if (ident.equals("change_phone_ident")) {
				// 修改电话
				ReqCheckPasswordPack checkPack = new ReqCheckPasswordPack();
				checkPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				checkPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// The new phone number is read from the userPhone key.
				checkPack.setNewPhone(String.valueOf(params.get("userPhone")));
				checkPack.setSecurityCode(String.valueOf(params.get("check_code")));
				request.setEntity(new StringEntity(JSON.toJSONString(checkPack), HTTP.UTF_8));
			} else if (ident.equals("teacher_last_homework_ident")) {
				// 获取老师最后布置的作业信息
				ReqTeacherLastHomeworksPack homeworksPack = new ReqTeacherLastHomeworksPack();
				homeworksPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				homeworksPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// Paging values are Integers.
				homeworksPack.setIndexBegin((Integer)params.get("index_begin"));
				homeworksPack.setIndexCount((Integer)params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(homeworksPack), HTTP.UTF_8));
			} else if (ident.equals("find_student_addressbook")) {
				// 查找学生通讯录
				ReqCommonPackBean reqCommonPackBean = new ReqCommonPackBean();
				// Builds the same body as My_Organizations.
				reqCommonPackBean.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqCommonPackBean.setUserUuid(String.valueOf(params.get("userUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCommonPackBean), HTTP.UTF_8));
			} else if(ident.equals("deviceAdd")){
				// device_toke holds a List here, whereas device_toke_ident reads the same key as a
				// single token.
				List<Integer> list = (List<Integer>)params.get("device_toke");
				request.setEntity(new StringEntity(JSON.toJSONString(list), HTTP.UTF_8));
			} else if(ident.equals("teacherdata_ident")){
				// 根据时间获取老师信息
				ReqTeacherLastHomeworksPack lastHomeworksPack = new ReqTeacherLastHomeworksPack();
				lastHomeworksPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				lastHomeworksPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// Both a date range and index paging are sent.
				lastHomeworksPack.setDateBegin(String.valueOf(params.get("date_begin")));
				lastHomeworksPack.setDateEnd(String.valueOf(params.get("date_end")));
				lastHomeworksPack.setIndexBegin((Integer) params.get("index_begin"));
				lastHomeworksPack.setIndexCount((Integer) params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(lastHomeworksPack),
					HTTP.UTF_8));
			} else if (ident.equals("teacherdataunset_ident")){
				ReqTeacherLastHomeworksPack lastHomeworksPack = new ReqTeacherLastHomeworksPack();
				// Same bean as teacherdata_ident but without the date range.
				lastHomeworksPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				lastHomeworksPack.setUserUuid(String.valueOf(params.get("userUuid")));
				lastHomeworksPack.setIndexBegin((Integer) params.get("index_begin"));
				lastHomeworksPack.setIndexCount((Integer) params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(lastHomeworksPack),
						HTTP.UTF_8));
			} else if (ident.equals("find_checkupdate")){
				// 检查更新
				ReqCheckUpdatePack checkUpDate = new ReqCheckUpdatePack();
				checkUpDate.setClientType(Integer.parseInt((String)params.get("clientType")));
				// The client's version text is read from check_version.
				checkUpDate.setVersion(String.valueOf(params.get("check_version")));
				request.setEntity(new StringEntity(JSON.toJSONString(checkUpDate), HTTP.UTF_8));
			} else if (ident.equals(YzConstant.FIND_CONTEST_IDENT)) {
				// 老师查找所有比赛课程
				ReqDateRangeCoursesPack contestPack = new ReqDateRangeCoursesPack();
				contestPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				contestPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// Contest lists are paged by index, with Integer values.
				contestPack.setIndexBegin((Integer)params.get("index_begin"));
				contestPack.setIndexCount((Integer)params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(contestPack), HTTP.UTF_8));
			}else if (ident.equals("find_mysigncontest_ident")){
				// 老师查找自己的比赛
				ReqDateRangeCoursesPack myContestPack = new ReqDateRangeCoursesPack();
				myContestPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				myContestPack.setUserUuid(String.valueOf(params.get("userUuid")));
				myContestPack.setIndexBegin((Integer)params.get("index_begin"));
				myContestPack.setIndexCount((Integer)params.get("index_count"));
				request.setEntity(new StringEntity(JSON.toJSONString(myContestPack), HTTP.UTF_8));
			}else if (ident.equals("find_getcontest_ident")){
				// 查看比赛详情
				ReqDateRangeCoursesPack myContestPack = new ReqDateRangeCoursesPack();
				myContestPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				myContestPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// The contest id is read under the key YzConstant.CONTESTID and must be an
				// Integer.
				myContestPack.setContestId((Integer)params.get(YzConstant.CONTESTID));
				request.setEntity(new StringEntity(JSON.toJSONString(myContestPack), HTTP.UTF_8));
			} else if(ident.equals(YzConstant.FIND_GETSIGNUPCONTEST_IDENT)){
				// 获取报名学生名单
				ReqDateRangeCoursesPack myContestPack = new ReqDateRangeCoursesPack();
				myContestPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				myContestPack.setUserUuid(String.valueOf(params.get("userUuid")));
				myContestPack.setContestId((Integer)params.get(YzConstant.CONTESTID));
				// Adds the sub-item id read under YzConstant.SUBITEMID.
				myContestPack.setSubItemId((Integer)params.get(YzConstant.SUBITEMID));
				request.setEntity(new StringEntity(JSON.toJSONString(myContestPack), HTTP.UTF_8));
			} else if (ident.equals("Course_Name")){
				// 获取老师课程名字
				ReqCourses reqCourses = new ReqCourses();
				// The ReqCourses branches set neither clientType nor userUuid; the teacher is sent
				// as teacherUuid.
				reqCourses.setOrgId((Integer)params.get("org_id"));
				reqCourses.setTeacherUuid(String.valueOf(params.get("userUuid")));
				reqCourses.setStudentUuid(String.valueOf(params.get("studentUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if (ident.equals("Course_Student")){
				// 获取老师课程时间和时间段
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setOrgId((Integer)params.get("org_id"));
				reqCourses.setTeacherUuid(String.valueOf(params.get("userUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if (ident.equals("Course_Name_Message")){
				// 获取课程信息
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setOrgId((Integer)params.get("org_id"));
				// org_id and course_id must be Integers here.
				reqCourses.setCourseId((Integer)params.get("course_id"));
				reqCourses.setStudentUuid(String.valueOf(params.get("studentUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if(ident.equals("Course_ClassRoom")){
				//检测教室时间冲突
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setOrgId((Integer)params.get("org_id"));
				// The times must be boxed Longs, while hour may be of any type because
				// String.valueOf converts it.
				reqCourses.setStartTime((Long)params.get("time_begin"));
				reqCourses.setEndTime((Long)params.get("time_end"));
				reqCourses.setHours(String.valueOf(params.get("hour")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			}else if (ident.equals("Course_Commit")){
				//创建/提交课程
				ReqCoursesNew reqCourses = new ReqCoursesNew();
				// Every value in Course_Commit must be a String, including org_id, course_id and
				// the times. many_schedule reads the same keys as Integers and Longs, so a map
				// built for one branch fails with ClassCastException in the other.
				reqCourses.setOrgId((String)params.get("org_id"));
				reqCourses.setShoppingCourseRecordId((String)params.get("shoppingCourseRecordId"));
				reqCourses.setCourseId((String)params.get("course_id"));
				reqCourses.setRoomId((String)params.get("classroomid"));
				reqCourses.setTeacherUuid(String.valueOf(params.get("userUuid")));
				reqCourses.setStartTime((String)params.get("time_begin"));
				reqCourses.setEndTime((String)params.get("time_end"));
				reqCourses.setStudentUuid(String.valueOf(params.get("studentUuid")));
				reqCourses.setCost((String)params.get("cost"));
				reqCourses.setTotalHours(String.valueOf(params.get("hour")));
				// The week setting is read from whichweek.
				reqCourses.setHz(String.valueOf(params.get("whichweek")));
				reqCourses.setLogMsg(String.valueOf(params.get("logmsg")));
				reqCourses.setRemark(String.valueOf(params.get("remark_tea")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
				// Prints the outgoing JSON on each call.
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(reqCourses));
			} else if(ident.equals("many_schedule")){
				// 创建多人课
				ReqManySchedule reqMany = new ReqManySchedule();
				reqMany.setTeacherUuid((String)params.get("userUuid"));
				reqMany.setOrgId((Integer)params.get("org_id"));
				// studentUuid holds a List of students here, unlike the single uuid used in
				// Course_Commit.
				reqMany.setStudents((List)params.get("studentUuid"));
				reqMany.setCourseId((Integer)params.get("course_id"));
				reqMany.setStartTime((Long)params.get("time_begin"));
				reqMany.setEndTime((Long)params.get("time_end"));
				// hour must be an Integer here.
				reqMany.setTotalHours((Integer)params.get("hour"));
				reqMany.setRoomId((Integer)params.get("classroomid"));
				reqMany.setHz((Integer)params.get("whichweek"));
				// checkwork_type is a String here but an Integer in attendance_ident.
				reqMany.setType((String)params.get("checkwork_type"));
				reqMany.setRemark((String)params.get("remark_tea"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqMany), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(reqMany));
			}else if (ident.equals("Delete_Course")){
				// 删除课程
				ReqDeleteCourse reqCourses = new ReqDeleteCourse();
				// String.valueOf accepts org_id of any type and sends the text null if it is
				// missing.
				reqCourses.setOrgId(String.valueOf(params.get("org_id")));
				reqCourses.setStudentScheduleId(String.valueOf(params.get("scheduleUuid")));
				reqCourses.setLogMsg(String.valueOf(params.get("logmsg")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			}else if (ident.equals("Delete_Course")){
				//删除单次课程
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setOrgId((Integer)params.get("org_id"));
				reqCourses.setScheduleUuid(String.valueOf(params.get("scheduleUuid")));
				reqCourses.setLogMsg(String.valueOf(params.get("logmsg")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if (ident.equals("Pending_Course")){
				// 课程挂起
				ReqPendingCourse reqCourses = new ReqPendingCourse();
				// scheduleUuid must be a String.
				reqCourses.setStudentScheduleId((String)params.get("scheduleUuid"));
				reqCourses.setRemark(String.valueOf(params.get("remark_tea")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if (ident.equals("Postpone_Course")){
				// 课程延期
				ReqPostponeCourse reqCourses = new ReqPostponeCourse();
				reqCourses.setStudentScheduleId((String)params.get("scheduleUuid"));
				// weeks must be a String here but an Integer in muchPostpone_Course.
				reqCourses.setWeeks((String)params.get("weeks"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			}else if (ident.equals("resetcourse")){
				// 还原课程
				ReqResetCourse reqCourses = new ReqResetCourse();
				// org_id must be a String here.
				reqCourses.setOrgId((String)params.get("org_id"));
				reqCourses.setStudentScheduleId((String)params.get("scheduleUuid"));
				reqCourses.setRemark(String.valueOf(params.get("remark_tea")));
				reqCourses.setCost((String)params.get("cost"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if (ident.equals("Teacher_Course")){
				// 获取单节课的所有学生信息
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setOrgId((Integer)params.get("org_id"));
				// org_id and course_id must be Integers.
				reqCourses.setCourseId((Integer)params.get("course_id"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if (ident.equals("Delete_AllCourse")){
				// 删除系列课程
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setOrgId((Integer)params.get("org_id"));
				reqCourses.setStudentUuid(String.valueOf(params.get("studentUuid")));
				// serialNumber picks the series; studentUuid and logmsg go through String.valueOf.
				reqCourses.setSerialNumber(String.valueOf(params.get("serialNumber")));
				reqCourses.setLogMsg(String.valueOf(params.get("logmsg")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if(ident.equals("Course_ChangeSingle")){
				//单次调课
				ReqChangeSingleCourse reqCourses = new ReqChangeSingleCourse();
				// scheduleUuid, classroomid and newstarttime must all be Strings.
				reqCourses.setStudentScheduleId((String)params.get("scheduleUuid"));
				reqCourses.setTeacherUuid(String.valueOf(params.get("userUuid")));
				reqCourses.setRoomId((String)params.get("classroomid"));
				reqCourses.setNewStartTime((String)params.get("newstarttime"));
				reqCourses.setRemark(String.valueOf(params.get("remark_tea")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if(ident.equals("Course_ChangeMulti")){
				//多人调课
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setSerialNumber(String.valueOf(params.get("serialNumber")));
				reqCourses.setTeacherUuid(String.valueOf(params.get("userUuid")));
				// starttime, date_end and newstarttime must be boxed Longs, and classroomid an
				// Integer.
				reqCourses.setStartTime((Long) params.get("starttime"));
				reqCourses.setEndDate((Long)params.get("date_end"));
				reqCourses.setNewStartTime((Long)params.get("newstarttime"));
				reqCourses.setHours(String.valueOf(params.get("hour")));
				reqCourses.setRoomId((Integer)params.get("classroomid"));
				reqCourses.setRemark(String.valueOf(params.get("remark_tea")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if(ident.equals("Course_PreTime")){
				//多人课程提前
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setSerialNumber(String.valueOf(params.get("serialNumber")));
				// Same timing fields as Course_ChangeMulti, without the teacher, room or remark.
				reqCourses.setStartTime((Long) params.get("starttime"));
				reqCourses.setEndDate((Long)params.get("date_end"));
				reqCourses.setHours(String.valueOf(params.get("hour")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
			} else if(ident.equals("course_allstudent_ident")){
				//获取单次课程所有的学生信息
				ReqCourseStudentsPack reqCourseStudentsPack = new ReqCourseStudentsPack();
				reqCourseStudentsPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqCourseStudentsPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// String.valueOf turns a missing schedule uuid into the text null.
				reqCourseStudentsPack.setScheduleUuid(String.valueOf(params.get("scheduleUuid")));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourseStudentsPack), HTTP.UTF_8));
			} else if (ident.equals("attendance_ident")) {
				// 学生批量签到
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				rangeCoursesPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				rangeCoursesPack.setUserUuid(String.valueOf(params.get("userUuid")));
				// courseIDs must be a primitive int array; an Integer[] or a List fails this cast.
				rangeCoursesPack.setCourseIds((int[]) params.get("courseIDs"));
				// checkwork_type must be an Integer here.
				rangeCoursesPack.setAttendanceType((Integer) params.get("checkwork_type"));
				request.setEntity(new StringEntity(JSON.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			}  else if (ident.equals("attendance_notfiy_ident")) {
				// 学生签到通知
				ReqDateRangeCoursesPack rangeCoursesPack = new ReqDateRangeCoursesPack();
				// Neither clientType nor userUuid is sent in this notification.
				rangeCoursesPack.setStudentUuid((String) params.get("studentUuid"));
				rangeCoursesPack.setScheduleUuid((String) params.get("scheduleUuid"));
				rangeCoursesPack.setHandleType((Integer) params.get("checkwork_type"));
				request.setEntity(new StringEntity(JSON.toJSONString(rangeCoursesPack), HTTP.UTF_8));
			}else if (ident.equals("muchcourse_stu_ident")){
				// 查找与多人课学生相关信息
				MuchCourseEntity muchCourseEntity = new MuchCourseEntity();
				// Only the schedule uuid is sent.
				muchCourseEntity.setScheduleUuid((String) params.get("scheduleUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(muchCourseEntity), HTTP.UTF_8));
			} else if (ident.equals("muchCourse_PreTime")){
				// 将多人课的第一次课程提前
				MuchCourseChangeEntity muchCourse = new MuchCourseChangeEntity();
				muchCourse.setScheduleUuid((String) params.get("scheduleUuid"));
				muchCourse.setTeacherUuid((String) params.get("userUuid"));
				muchCourse.setRoomId((Integer)params.get("classroomid"));
				// hour must be a numeric String here, while many_schedule expects an Integer under
				// the same key.
				muchCourse.setHours(Integer.parseInt((String)params.get("hour")));
				muchCourse.setEndTime((Long)params.get("date_end"));
				// time_begin is sent as the new start time.
				muchCourse.setNewStartTime((Long)params.get("time_begin"));
				request.setEntity(new StringEntity(JSON.toJSONString(muchCourse), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(muchCourse));
			}else if (ident.equals("muchCourse_ChangeMulti")){
				// 多人调课
				MuchCourseChangeEntity muchCourse = new MuchCourseChangeEntity();
				muchCourse.setScheduleUuid((String) params.get("scheduleUuid"));
				muchCourse.setTeacherUuid((String) params.get("userUuid"));
				muchCourse.setRoomId((Integer)(params.get("classroomid")));
				muchCourse.setHours(Integer.parseInt((String)params.get("hour")));
				muchCourse.setEndTime((Long)params.get("date_end"));
				muchCourse.setNewStartTime((Long)params.get("time_begin"));
				// The change-multi branch adds a remark to the same fields as the pre-time branch.
				muchCourse.setRemark((String) params.get("remark_tea"));
				request.setEntity(new StringEntity(JSON.toJSONString(muchCourse), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(muchCourse));
			} else if (ident.equals("Teacher_Course_time")){
				// Sends a course id and a teacher uuid; course_id must be an Integer.
				ReqCourses reqCourses = new ReqCourses();
				reqCourses.setCourseId((Integer)params.get("course_id"));
				reqCourses.setTeacherUuid((String) params.get("userUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourses), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(reqCourses));
			}else if (ident.equals("muchCourse_ChangeSingle")){
				// 单次调课
				MuchCourseChangeEntity muchCourse = new MuchCourseChangeEntity();
				muchCourse.setScheduleUuid((String) params.get("scheduleUuid"));
				muchCourse.setTeacherUuid((String) params.get("userUuid"));
				// Unlike the other multi-course branches, this one also names a single student.
				muchCourse.setStudentUuid((String) params.get("studentUuid"));
				muchCourse.setStartTime((Long)params.get("time_begin"));
				muchCourse.setEndTime((Long)params.get("time_end"));
				muchCourse.setRemark((String) params.get("remark_tea"));
				request.setEntity(new StringEntity(JSON.toJSONString(muchCourse), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(muchCourse));
			}else if (ident.equals("muchCourse_info")){
				// 获取课程信息
				MuchCourseChangeEntity muchCourse = new MuchCourseChangeEntity();
				// Identifies the course by schedule and student.
				muchCourse.setScheduleUuid((String) params.get("scheduleUuid"));
				muchCourse.setStudentUuid((String) params.get("studentUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(muchCourse), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(muchCourse));
			}else if (ident.equals("muchPostpone_Course")){
				//多人课延期
				MuchCourseChangeEntity muchCourse = new MuchCourseChangeEntity();
				muchCourse.setScheduleUuid((String) params.get("scheduleUuid"));
				// weeks must be an Integer here.
				muchCourse.setWeeks((Integer)params.get("weeks"));
				request.setEntity(new StringEntity(JSON.toJSONString(muchCourse), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(muchCourse));
			}else if (ident.equals("set_room_data")){
				//修改上课时间房间号以及课程老师等
				ReqCourseStudentsPack reqCourseStudentsPack = new ReqCourseStudentsPack();
				reqCourseStudentsPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqCourseStudentsPack.setUserUuid(String.valueOf(params.get("userUuid")));
				reqCourseStudentsPack.setScheduleUuid(String.valueOf(params.get("scheduleUuid")));
				reqCourseStudentsPack.setRoomId((String) params.get("room_id"));
				reqCourseStudentsPack.setRoomName((String) params.get("room_name"));
				// The teacher id is read from the parentUUid key and must be a String.
				reqCourseStudentsPack.setTeacherId((String)params.get("parentUUid"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourseStudentsPack), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(reqCourseStudentsPack));
			}else if (ident.equals("set_room_data_video")){
				//修改上课时间房间号以及课程老师等
				ReqCourseStudentsPack reqCourseStudentsPack = new ReqCourseStudentsPack();
				reqCourseStudentsPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqCourseStudentsPack.setUserUuid(String.valueOf(params.get("userUuid")));
				reqCourseStudentsPack.setScheduleUuid(String.valueOf(params.get("scheduleUuid")));
				reqCourseStudentsPack.setRoomId((String) params.get("room_id"));
				reqCourseStudentsPack.setRoomName((String) params.get("room_name"));
				reqCourseStudentsPack.setTeacherId((String)params.get("parentUUid"));
				// Same fields as set_room_data plus select_pic, which must be a
				// VideoSelectPicBean.
				reqCourseStudentsPack.setPhotos((VideoSelectPicBean) params.get("select_pic"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourseStudentsPack), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(reqCourseStudentsPack));
			}else if(ident.equals("create_room_ident")){
				//创建聊天室
				ReqCourseStudentsPack reqCourseStudentsPack = new ReqCourseStudentsPack();
				reqCourseStudentsPack.setClientType(Integer.parseInt((String)params.get("clientType")));
				reqCourseStudentsPack.setUserUuid(String.valueOf(params.get("userUuid")));
				reqCourseStudentsPack.setScheduleUuid(String.valueOf(params.get("scheduleUuid")));
				// room_name is sent as the chat room name here, not as the room name.
				reqCourseStudentsPack.setChatRoomName((String) params.get("room_name"));
				request.setEntity(new StringEntity(JSON.toJSONString(reqCourseStudentsPack), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(reqCourseStudentsPack));
			}else if(ident.equals("exit_room_ident")){
				//退出云课堂
				ExitChatRoom exitRoom = new ExitChatRoom();
				exitRoom.setClientType(Integer.parseInt((String)params.get("clientType")));
				exitRoom.setUserUuid(String.valueOf(params.get("userUuid")));
				exitRoom.setScheduleUuid(String.valueOf(params.get("scheduleUuid")));
				// is_Live must be a Boolean and is sent as the valid flag.
				exitRoom.setValid((Boolean)params.get("is_Live"));
				System.out.println("(\u5173\u95ed\u804a\u5929\u5ba4)\u53d1\u9001\u6570\u636e\uff1a"+JSON.toJSONString(exitRoom));
				request.setEntity(new StringEntity(JSON.toJSONString(exitRoom), HTTP.UTF_8));
			}else if(ident.equals("get_roomData_ident")){
				//获取房间数据
				GetRoomData roomData = new GetRoomData();
				roomData.setClientType(Integer.parseInt((String)params.get("clientType")));
				// userUuid is cast here rather than converted, so a missing value is left out of
				// the body.
				roomData.setUserUuid((String)params.get("userUuid"));
				roomData.setScheduleUuid((String)params.get("scheduleUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(roomData), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e---\uff1a"+JSON.toJSONString(roomData));
			}else if (ident.equals("many_delStu")){
				StudentCourse student = new StudentCourse();
				student.setScheduleUuid((String)params.get("scheduleUuid"));
				// studentUuid must be a String array in both many_delStu branches.
				student.setStudentUuids((String[])params.get("studentUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(student), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e---\uff1a"+JSON.toJSONString(student));
			}else if (ident.equals("many_delStu2")){
				StudentCourse student = new StudentCourse();
				student.setSerialNumber((String)params.get("serialNumber"));
				student.setStudentUuids((String[])params.get("studentUuid"));
				student.setOrgId((Integer)params.get("org_id"));
				// time_begin must be a boxed Long.
				student.setStartTime((Long)params.get("time_begin"));
				request.setEntity(new StringEntity(JSON.toJSONString(student), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e---\uff1a"+JSON.toJSONString(student));
			}else if (ident.equals("many_delcourse")){
				StudentCourse student = new StudentCourse();
				student.setSerialNumber((String)params.get("serialNumber"));
				// The start time is read from begin_time_long and must be a Long.
				student.setStartTime((Long)params.get("begin_time_long"));
				request.setEntity(new StringEntity(JSON.toJSONString(student), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e---\uff1a"+JSON.toJSONString(student));
			}else if (ident.equals("many_addstu")){
				AddStudentBean addStu = new AddStudentBean();
				addStu.setSerialNumber((String)params.get("serialNumber"));
				addStu.setScheduleUuid((String) params.get("scheduleUuid"));
				// The student list is read from the student key, and hour must be an Integer.
				addStu.setStudentUuids((List) params.get("student"));
				addStu.setOrgId((Integer)params.get("org_id"));
				addStu.setHours((Integer) params.get("hour"));
				request.setEntity(new StringEntity(JSON.toJSONString(addStu), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e---\uff1a"+JSON.toJSONString(addStu));
			}else if (ident.equals("getOrgSetting")){
				//获取机构设置
				ReqBalance balanceReq = new ReqBalance();
				// The org id key is orgId, in camel case, not org_id.
				balanceReq.setOrgId((Integer)params.get("orgId"));
				request.setEntity(new StringEntity(JSON.toJSONString(balanceReq), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff08\u673a\u6784\u8bbe\u7f6e\uff09---\uff1a"+JSON.toJSONString(balanceReq));
			}else if (ident.equals("getOrgSettingNew")){
				//获取机构设置
				ReqBalance balanceReq = new ReqBalance();
				// getOrgSettingNew identifies the caller by uuid instead of by org id.
				balanceReq.setUuid((String)params.get("userUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(balanceReq), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff08\u673a\u6784\u8bbe\u7f6e\uff09---\uff1a"+JSON.toJSONString(balanceReq));
			}else if (ident.equals("classInfo_ident")){
				//获取云课堂列表
				ReqCloudClass cloudClassReq = new ReqCloudClass();
				cloudClassReq.setUserUuid((String)params.get("userUuid"));
				// clientType must be an Integer here, unlike every other branch, which parses it
				// from a String; a String value throws ClassCastException.
				cloudClassReq.setUserType((Integer)params.get("clientType"));
				cloudClassReq.setKeyWord((String) params.get("search_text"));
				request.setEntity(new StringEntity(JSON.toJSONString(cloudClassReq), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff08\u4e91\u8bfe\u5802\u5217\u8868\uff09---\uff1a"+JSON.toJSONString(cloudClassReq));
			}else if (ident.equals("classInfo_ident1")){
				//获取云课堂课程信息
				ReqBalance balanceReq = new ReqBalance();
				// parentUUid must be an Integer here, but a String in the room-data branches.
				balanceReq.setId((Integer) params.get("parentUUid"));
				balanceReq.setUserType((Integer)params.get("userType"));
				balanceReq.setUserUuid((String)params.get("userUuid"));
				request.setEntity(new StringEntity(JSON.toJSONString(balanceReq), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff08\u4e91\u8bfe\u5802\u8bfe\u7a0b\u7965\u60c5\uff09---\uff1a"+JSON.toJSONString(balanceReq));
			}else if (ident.equals("foot_info_ident")){
				//上传用户足迹
				ReqBalance balanceReq = new ReqBalance();
				balanceReq.setId((Integer) params.get("photoId"));
				balanceReq.setUserType((Integer)params.get("userType"));
				balanceReq.setUserUuid((String)params.get("userUuid"));
				// time, isBook and time_current must all be Integers and become the watch time,
				// the end flag and the position.
				balanceReq.setWatchTime((Integer)params.get("time"));
				balanceReq.setIsEnd((Integer)params.get("isBook"));
				balanceReq.setCurrentPosition((Integer)params.get("time_current"));
				request.setEntity(new StringEntity(JSON.toJSONString(balanceReq), HTTP.UTF_8));
				System.out.println("\u53d1\u9001\u6570\u636e\uff08\u7528\u6237\u8db3\u8ff9\uff09---\uff1a"+JSON.toJSONString(balanceReq));
			}
			// The empty parameter set from the top of the method is attached just before
			// execution.
			request.setParams(httpParameters);
			// Runs even when no branch matched, in which case the POST carries no body.
			HttpResponse response = httpClient.execute(request);
			// Only status 200 is read; for any other code result stays empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, HTTP.UTF_8);
				// Prints every successful response.
				System.out.println("\u8fd4\u56de\uff1a" + result.toString());
			}
		} catch (Exception ex) {
			// Errors such as a failed cast or parse in the branches are caught here, so post never
			// throws despite its signature and returns an empty string instead.
			ex.printStackTrace();
		} finally {
			// Ends the exchange on every path so the shared pool gets its connection back.
			if (request != null)
				request.abort();
		}
		// Returns the response body, or an empty string on a non-200 status or any exception.
		return result;
	}

	public static String registerPost() {
		return null;
	}

	/**
	 * 通过get 发送数据以及接受数据
	 *
	 * @return
	 */
	public static String connWeb(String url) {
		// Stays empty on a non-200 status or any failure.
		String result = "";
		try {
			HttpGet request = new HttpGet(HttpUrl.of(url));
			// A fresh default client is built on each call, so none of getHttpClient's timeouts or
			// its HTTPS key and trust stores apply to this request.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			// With no charset given, the body is decoded using the charset the response declares,
			// or the library default when it declares none.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, leaving the empty result.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts form fields and returns the response body stream on status 200, or null for any other
	 * status; errors from execute propagate. It uses its own default client, and the returned
	 * stream stays tied to that client's connection until it is read or closed.
	 */
	public static InputStream postNetInputStream(String path,
			List<NameValuePair> list) throws Exception {
		// Adds a field to the caller's own list, so the list must be modifiable. A list reused
		// across calls gains another copy of this pair each time.
		list.add(new BasicNameValuePair("rukou", "android"));
		// A fresh default client, without the shared client's timeouts or HTTPS setup.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(HttpUrl.of(path));
		// The pairs are sent URL-encoded as an application/x-www-form-urlencoded body in UTF-8.
		HttpEntity entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
		request.setEntity(entity);
		InputStream is = null;
		HttpResponse response = httpClient.execute(request);
		// Any other status returns null rather than throwing, so callers must check for null.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity2 = response.getEntity();
			is = entity2.getContent();
		}
		return is;

	}

	/**
	 * 从输入流里得到数据的字节数组
	 *
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static byte[] getByteArray(InputStream is) throws Exception {
		// Reads the stream to its end into memory and returns the bytes. The input stream is not
		// closed here, so the caller still owns it and must close it.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Each read fills up to 1024 bytes, and only the len bytes actually read are copied. A
		// 2500-byte stream is taken in reads of 1024, 1024 and 452 before read returns -1.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.flush();
		// Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the
		// collected bytes afterwards.
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * 把JSON格式的字符串，解析出里面的结果,并封装成对应的数据集合
	 *
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("DefaultLocale")
	public static <T> List<T> parseJSONObject(String json) throws Exception {
		// Expects a JSON object whose keys are simple class names and whose values are arrays of
		// objects. Each array element becomes a new instance of that class, filled through its
		// setters. The instances from every key go into one list, so the list can mix several
		// types.
		List<T> list = new ArrayList<T>();
		JSONObject jsonObject = new JSONObject(json);
		Iterator<String> keyIts = jsonObject.keys();
		while (keyIts.hasNext()) {
			String key = keyIts.next();
			// Reads the value as text only for the null check below; the actual parsing reads it
			// again as an array.
			String value = jsonObject.getString(key);
			if (value == null) {
				list = null;
				break;
			}
			// The class name is a fixed package prefix plus the key, so a key that names no class
			// there throws ClassNotFoundException, which reaches the caller.
			Class cl = Class.forName("com.szym.blyq.entity." + key);
			// Only fields declared directly in that class are matched; inherited fields are
			// ignored.
			Field[] field = cl.getDeclaredFields();

			// The value must be a JSON array, or getJSONArray throws.
			JSONArray arrays = jsonObject.getJSONArray(key);
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject ob = arrays.getJSONObject(i);
				Iterator<String> fileIts = ob.keys();
				// Each element needs a no-argument constructor that reflection can reach.
				Object o = cl.newInstance();
				while (fileIts.hasNext()) {
					String fileKey = fileIts.next();
					// JSON properties with no field of the same name are skipped silently.
					Object fileValue = ob.get(fileKey);
					// Every field is compared with each property, and setAccessible is applied to
					// each field on every pass.
					for (Field f : field) {
						f.setAccessible(true);
						String field_name = f.getName();
						if (field_name.equals(fileKey)) {
							// The first letter is upper-cased to form the setter name, so a field
							// named title leads to setTitle.
							field_name = field_name.replaceFirst(
									field_name.substring(0, 1),
									field_name.substring(0, 1).toUpperCase());
							// The setter must be declared in the same class and take exactly the
							// field's type; otherwise NoSuchMethodException reaches the caller.
							Method method = cl.getDeclaredMethod("set"
									+ field_name, f.getType());
							if (fileValue instanceof JSONObject) {
								// A nested object goes through the same parser, and the setter
								// receives the List that this call returns, so such a field must
								// accept a List.
								method.invoke(o,
										parseJSONObject(fileValue.toString()));
							} else {
								// Plain values are passed as org.json produced them, such as an
								// Integer, a String or a Boolean; a value that does not fit the
								// setter's parameter type makes invoke throw.
								method.invoke(o, fileValue);
							}
						}
					}
				}
				// The unchecked cast to T does not check the element type, so a caller expecting a
				// single type can still receive mixed elements.
				list.add((T) o);
			}
		}
		// Returns an empty list when the object has no keys.
		return list;
	}

	/**
	 * Sends every map entry as one part of a multipart POST through the shared client and returns
	 * the response text on status 200, or an empty string otherwise.
	 */
	public static String upload(String path, Map<String, Object> params) {
		String result = "";
		HttpPost request = null;
		// The URL is built outside the try, so an error there reaches the caller.
		HttpClient httpclient = NetTool.getHttpClient();
		request = new HttpPost(HttpUrl.of(path));
		try {
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
					.create();
			for (String key : params.keySet()) {
				// Every value must be a String. Any other type throws ClassCastException, which
				// the IOException catch below does not handle, so it escapes the method; the
				// finally block still aborts the request.
				String value = (String) params.get(key);
				// A key starting with up and not ending in FileName is a file: for example upImage
				// becomes a file part, while upImageFileName and userUuid become text parts.
				if (key.startsWith("up") && !key.endsWith("FileName")) {
					// The value is taken as a local file path for the file part.
					FileBody fileBody = new FileBody(new File(value));
					multipartEntityBuilder.addPart(key, fileBody);
				} else {
					// The remaining values are sent as text/plain parts.
					StringBody stringBody = new StringBody(
							value,
							ContentType.TEXT_PLAIN);
					multipartEntityBuilder.addPart(key, stringBody);
				}
			}
			// One request body holds all the parts, in the map's iteration order.
			HttpEntity reqEntity = multipartEntityBuilder.build();
			request.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(request);
			// Only status 200 is decoded; for any other code the result stays empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(),
						CHARSET);
			}
		} catch (IOException e) {
			// Only I/O errors are caught and printed here.
			e.printStackTrace();
		} finally {
			// Ends the exchange on every path so the shared pool gets its connection back.
			if (request != null)
				request.abort();
		}
		// Returns the decoded body, or an empty string.
		return result;
	}


}
