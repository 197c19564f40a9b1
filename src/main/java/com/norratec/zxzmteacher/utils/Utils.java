/*
 * Static helpers used across screens: toasts that move to the main thread, simple alert dialogs,
 * permission checks, dp conversion, version and Wi-Fi queries, list caching by Java serialization
 * in the app's files directory, video preview frames, and background upload and delete of videos
 * in a BOS bucket. Several helpers call YzApplication.getApplication(), so they work only after
 * YzApplication.onCreate has set it. Upload and delete each start a new thread and return at once.
 * Only upload tells the user when it fails.
 */
package com.norratec.zxzmteacher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用工具：提示、对话框、权限、尺寸换算、版本号、网络类型、列表缓存、视频预览图
 */
public class Utils {

	private Utils() {
	}

	/**
	 * 调试日志，写到 android.util.Log
	 */
	public static class Log {
		public static void d(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}
	}

	/** 显示一条短提示；不在主线程时转到主线程显示 */
	public static void toast(final Context context, final String msg) {
		// A Toast needs a Looper thread, so calls from worker threads, such as the upload thread
		// below, are posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 服务器返回的失败码（code 不为 1） */
	public static void toast(Context context, int code) {
		// The message is built by concatenation, so code -1 shows "(-1)" in the text.
		toast(context, "操作失败，错误码(" + code + ")");
	}

	/** 用户拒绝了权限申请 */
	public static void toast(Context context) {
		toast(context, "没有获得所需权限，请在设置中开启后重试");
	}

	/** 只有内容和“确定”按钮的提示框 */
	public static void createDialog(Activity activity, String msg) {
		createDialog(activity, null, msg);
	}

	/** 带标题的提示框；title 为 null 时不显示标题 */
	public static void createDialog(Activity activity, String title, String msg) {
		// Showing a dialog on a finishing activity can fail because its window is going away, so
		// the call is dropped silently.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		// A null listener just closes the dialog when the button is tapped.
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/** dp 转 px */
	public static int dip2px(int dp) {
		float density = YzApplication.getApplication().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5, and 10dp gives 15.5, which truncates to 15.
		return (int) (dp * density + 0.5f);
	}

	/** 文件大小（字节），上传前申请 token 时作为 size_limit；文件不存在时提示并返回 0 */
	public static int getFileSize(final Activity activity, File file) {
		if (file != null && file.isFile()) {
			return (int) file.length();
		}
		// A null file, a missing path and a directory all end here: the user sees a toast and the
		// caller gets 0.
		toast(activity, "文件不存在");
		return 0;
	}

	/** 是否已获得权限 */
	public static boolean getPermissions(Activity activity, String permission) {
		// Checks only the runtime grant; getPermissions1 also takes app-ops into account.
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** 是否已获得权限，并且对应的 app-op 没有被关闭（如国产系统里单独关掉的相机、录音） */
	public static boolean getPermissions1(Activity activity, String permission) {
		// PermissionChecker also consults app-ops, so it can report denied even when the manifest
		// permission is granted.
		return PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED;
	}

	/** 提示去系统设置里为本应用开启权限 */
	public static void showPermissionsDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("权限提示")
				.setMessage("缺少必要的权限，请在“设置-应用-权限”中开启")
				.setNegativeButton("取消", null)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "package" URI selects this app's details page in system settings,
						// where the user can switch permissions on.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
					}
				})
				.show();
	}

	/** 本应用的 versionName，取不到时为 "" */
	public static String getVersion(Activity activity) {
		try {
			String name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			// versionName is null when the manifest leaves it out, so that case maps to "" just
			// like the not-found case.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 当前是否连着 WiFi */
	public static boolean isWiFi(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which makes the result
		// false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 把列表序列化到应用私有目录下名为 name 的文件（如 "teacherList"、"childList"）；
	 * list 为 null 时删除该文件，之后 readList 返回 null。元素必须可序列化。
	 */
	public static void writeList(List<?> list, String name) {
		File file = new File(YzApplication.getApplication().getFilesDir(), name);
		if (list == null) {
			file.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			// The list is copied into an ArrayList, which is Serializable, so any List
			// implementation can be written, and readList always gets an ArrayList back.
			out.writeObject(new ArrayList<Object>(list));
		} catch (Exception e) {
			// Write errors are only logged. A partly written file can remain, and reading it would
			// reach readList's catch and return null.
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 读回 writeList 写入的列表；没有文件或读取失败时返回 null */
	public static List<?> readList(String name) {
		File file = new File(YzApplication.getApplication().getFilesDir(), name);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Unchecked cast: callers must cast the elements to the type that was written under
			// the same name.
			return (List<?>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 视频第一帧作为预览图。path 可以是本地文件，也可以是 http(s) 地址；取不到时返回 null。
	 */
	public static BitmapDrawable getPreViewBitmapDrawble(String path) {
		if (StringUtils.isBlank(path)) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (path.startsWith("http")) {
				// Remote paths use the overload that takes request headers; the empty map sends
				// none.
				retriever.setDataSource(path, new HashMap<String, String>());
			} else {
				retriever.setDataSource(path);
			}
			// The no-argument overload lets the platform choose a representative frame; null means
			// no frame could be decoded.
			Bitmap bitmap = retriever.getFrameAtTime();
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(YzApplication.getApplication().getResources(), bitmap);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// release frees the retriever's native resources. It runs on every path, including
				// the early return when the bitmap is null.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 课堂视频所在的百度云 BOS 存储桶（播放见 PlayTeacherRecordActivity） */
	private static final String BOS_BUCKET = "kaka-com";
	private static final String BOS_ENDPOINT = "https://gz.bcebos.com";

	/** BOS 客户端；地址经 HttpUrl 换成设定的服务器 */
	private static BosClient bosClient() {
		// A new client is built on every call, so upload and delete share no client state.
		BosClientConfiguration config = new BosClientConfiguration();
		config.setCredentials(new DefaultBceCredentials("YOUR_BCE_ACCESS_KEY_ID", "YOUR_BCE_SECRET_ACCESS_KEY"));
		config.setEndpoint(HttpUrl.of(BOS_ENDPOINT));
		return new BosClient(config);
	}

	/**
	 * 把本地视频 filePath 上传到百度云，对象名 objectKey（如 "2-57-1500000000000.mp4"，随作业发给服务器）。
	 * 在后台线程上传，立即返回；失败时提示
	 */
	public static void putObjectToBaiDu(final String filePath, final String objectKey) {
		// Each call starts its own thread, so several uploads run with no ordering or limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					bosClient().putObject(BOS_BUCKET, objectKey, new File(filePath));
				} catch (RuntimeException e) {
					e.printStackTrace();
					// toast posts to the main looper, which makes it usable from this worker
					// thread.
					toast(YzApplication.getApplication(), "视频上传失败");
				}
			}
		}).start();
	}

	/** 在后台线程删除百度云上的视频 objectKey（作业里记的视频对象名），立即返回 */
	public static void deleteBaiduVideos(final String objectKey) {
		// Blank keys return before any thread is started.
		if (StringUtils.isBlank(objectKey)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					bosClient().deleteObject(BOS_BUCKET, objectKey);
				} catch (RuntimeException e) {
					// Delete failures are only logged; the user gets no message.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 文件所在的目录，如 /sdcard/yzjy/videos/a.mp4 得 /sdcard/yzjy/videos；没有目录部分时返回空串
	 */
	public static String getSubPath(String path) {
		if (StringUtils.isBlank(path)) {
			return "";
		}
		int index = path.lastIndexOf('/');
		// index > 0 rules out both "no slash" (-1) and a root-level file such as "/a.mp4" (0), and
		// both give ""; "dir/a.mp4" gives "dir".
		return index > 0 ? path.substring(0, index) : "";
	}
}
