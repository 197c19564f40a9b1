package com.norratec.zxzmteacher.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.CommentActivity;
import com.norratec.zxzmteacher.activity.FindMyOrgActivity;
import com.norratec.zxzmteacher.activity.FindTeacherActivity;
import com.norratec.zxzmteacher.activity.FindTodayKCActivity;
import com.norratec.zxzmteacher.activity.GameActivity;
import com.norratec.zxzmteacher.activity.MsgHuodongActivity;
import com.norratec.zxzmteacher.activity.MsgHuodongContentActivity;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.activity.TeacherCourseActivity;
import com.norratec.zxzmteacher.activity.VideoLiveCourseAct;
import com.norratec.zxzmteacher.activity.WorkMessageActivity;
import com.norratec.zxzmteacher.entity.CheckUpdate;
import com.norratec.zxzmteacher.entity.ImageInfo;
import com.norratec.zxzmteacher.entity.MsgContent;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.HttpDownloader;
import com.norratec.zxzmteacher.utils.ImageDownLoader;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetTool;
import com.norratec.zxzmteacher.utils.SharedConfig_1;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.RoundImageView;
import com.norratec.zxzmteacher.widget.ViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息--
 */
@Instrumented
public class FragmentMsg extends Fragment {
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private FragmentActivity activity;
	private PushAgent mPushAgent;
	private ImageView is_new_tixing;
	private boolean is_see_tixing = false;
	private TextView titleText;
	private RoundImageView msg_redPoint;
	private RelativeLayout msg_qingjia_linear;
	private RelativeLayout msg_tixing_linear;

	private RelativeLayout msg_huodong_linear;
	private ImageView is_new_dongtai_msg;
	private ImageView is_new_message;
	private ImageView is_new_class_course;
	private MyListView huodong_listView;
	private RelativeLayout work_msg_linear;
	private RelativeLayout today_course_linear;
	private RelativeLayout class_reviews_linear;
	private LinearLayout rl_viewPager;
	private ViewPager mViewPager;
	private boolean hasNews;
	private DongTaiAdapter adapter;
	private NetAsynTask asynTask;
	private List<MsgContent> dongList;
	private ProgressDialog dialog;
	private CheckUpdate checkUpdate;
	private List<Integer> orgList;
	private ScrollView sv_view;
	private RelativeLayout my_student_linear;
	private RelativeLayout my_course_linear;
	private RelativeLayout my_org_linear;
	private RelativeLayout rl_Game;
	private boolean is_test;
	private RelativeLayout chat_permissRl;

	private int point;
	private RelativeLayout view_pageRl;
	private TextView text_1;
	private List<MsgContent> msgList = new ArrayList<MsgContent>();
	private String userUuid = null;
	private String resouceUrl = "";
	private String imageUrl = "";
	private String titleName = "";
	private String content = "";
	private String icon = "";
	private long new_course_create_time = 0;

	private int messageFlag = 0;

	/**
	 * Message codes: 1 banners loaded, 2 notice time known, 3 news ids known, 4 homework flag
	 * known, 5 next slide, 6 update info known.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (imageList.size() > 0) {
					initViewPaerData();
					ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(
							listUrl, activity, imageList);
					mViewPager.setAdapter(mViewPagerAdapter);
					// The pager starts at listUrl.size() * 1000 so there is room to swipe
					// backwards. Positions are mapped back with position % imageList.size(), so
					// with 3 banners it starts at 3000, and 3000 % 3 = 0 marks the first image.
					mViewPager.setCurrentItem(listUrl.size() * 1000);
					
					view_pageRl.setVisibility(View.VISIBLE);

					startSlideShow();
				} else {
					view_pageRl.setVisibility(View.GONE);
				}
				break;
			case 2:
				// Default 0 means any positive createTime shows the badge until a time at least as
				// large is stored under this key.
				long last_see_class_course_time = sp.getLong(
						"is_new_course_change_tea", 0);
				if (new_course_create_time > last_see_class_course_time) {
					is_new_class_course.setVisibility(View.VISIBLE);
				} else {
					is_new_class_course.setVisibility(View.GONE);
				}
				break;
			case 3:
				int isNews = 0;
				if (msgList != null) {
					for (int i = 0; i < msgList.size(); i++) {
						MsgContent msgContent = msgList.get(i);
						// Default true means an id with no stored flag counts as unread. The loop
						// stops at the first unread id, so isNews ends as 0 or 1.
						boolean hasNews = sp1.getBoolean(
								"dongtai" + String.valueOf(msgContent.getId()), true);
						if (hasNews) {
							isNews++;
							break;
						}
					}
				} else {
					isNews = 0;
				}

				// This branch only hides the badge when every id has been read; it never makes it
				// visible.
				if (isNews == 0) {
					is_new_dongtai_msg.setVisibility(View.GONE);
				}
				break;
			case 4:
				// Only flag values 2 and 3 show the badge; any other value, including the initial
				// 0, hides it.
				if (messageFlag == 2 || messageFlag == 3) {
					is_new_message.setVisibility(View.VISIBLE);
				} else {
					is_new_message.setVisibility(View.GONE);
				}
				break;
			case 5:
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;
			case 6:
				// A blank version means no dialog at all. isForce picks the variant without a
				// cancel button.
				if (!StringUtils.isBlank(checkUpdate.getVersion())) {
					if (checkUpdate.isForce()) {
						// 强制更新
						updateDialog1(checkUpdate);
					} else {
						// 一般更新
						updateDialog(checkUpdate);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private String picUrl = "";
	private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
	private List<String> listUrl = new ArrayList<String>();
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Message 0 hides the news list when it is empty. Message 1 shows it, sets the red point and
	 * rebuilds the adapter.
	 */
	private Handler dongHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				huodong_listView.setVisibility(View.GONE);
				break;
			case 1:
				huodong_listView.setVisibility(View.VISIBLE);
				int count = 0;
				// Counts items with no stored read flag; any count above zero shows the red point.
				for (int i = 0; i < dongList.size(); i++) {
					MsgContent msgContent = dongList.get(i);
					hasNews = sp.getBoolean("dongtai" + msgContent.getId(),
							true);
					if (hasNews) {
						count++;
					}
				}
				if (count > 0) {
					msg_redPoint.setVisibility(View.VISIBLE);
				} else {
					msg_redPoint.setVisibility(View.GONE);
				}
				adapter = new DongTaiAdapter(dongList);
				huodong_listView.setAdapter(adapter);
				break;
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// Without a container there is nothing to attach to, so no view is created and none of the
		// setup below runs.
		if (container == null) {
			return null;
		}
		sp1 = new SharedConfig_1(getActivity()).GetConfig();
		sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);

		userUuid = sp.getString("userUuid", "");
		is_test = sp.getBoolean("openTest", false);
		layout = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fragment_new_msg, container, false);
		init(layout);

		return layout;
	}

	// 定时器
	private void startSlideShow() {
		// Each call shuts down the executor before it; only a resumed fragment creates a fresh
		// one, as onResume loads the banners again. onPause shuts it down and clears the field, so
		// the slideshow stops while paused. The first advance comes 1 second after start.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		if (!isResumed()) {
			return;
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每六秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 6,
				TimeUnit.SECONDS);
	}

	// Fragment生命周期
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	View layout;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();

		// findViews and setListener run on every resume, so every network request below is
		// repeated each time the fragment returns to the front.
		findViews();
		setListener();

	}


	@Override
	public void onPause() {
		VdsAgent.onFragmentPause(this);
		SharedPreferences.Editor edit = sp.edit();
		// Storing -1 means the update check in findViews runs only if something has stored 1 since
		// the last pause.
		edit.putInt("update", -1);
		edit.commit();
		
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		super.onPause();
	}


	private void updateDialog(final CheckUpdate checkUpdate) {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(activity.getResources().getString(R.string.downloading));
		pd.setCancelable(false);
		// Swallows the search key so it cannot dismiss the non-cancelable dialog; every other key
		// falls through.
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		VdsAgent.showDialog(pd);
		// The progress dialog is shown first and this prompt above it. Cancel dismisses both;
		// confirm leaves the progress dialog up during the download.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(
				R.string.isNew_version)
				+ "(" + checkUpdate.getVersion() + ")");
		// Double quotes become spaces, and each literal backslash-n pair becomes a real line
		// break. So a\nb is shown as two lines.
		String replaceNewLine = checkUpdate.getChangeLog().replace("\"", " ")
				.replace("\\n", "\n");
		builder.setMessage(replaceNewLine);
		builder.setPositiveButton(
				activity.getResources().getString(R.string.to_update),
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// The download runs off the main thread, and pd is handed to the
						// downloader along with the URL.
						new Thread() {
							@Override
							public void run() {
								try {
									HttpDownloader httpDownloader = new HttpDownloader();
									File file = httpDownloader
											.getFileFromServer(getActivity(),
													checkUpdate.getUrl(), pd);
									sleep(1000);
									// On success the installer is started, the progress dialog
									// closed and the update check run again. With no file, or
									// when the download fails, the prompt is shown again.
									if (file != null) {
										installApk(file);
										pd.dismiss(); // 结束掉进度条对话框
										getNetCheckUpdate();
									} else {
										promptAgain(builder);
									}
								} catch (Exception e) {
									e.printStackTrace();
									promptAgain(builder);
								}
							}
						}.start();
					}

				});
		builder.setNegativeButton(
				activity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
						pd.dismiss();
					}
				});
		AlertDialog promptDialog = builder.create();
		VdsAgent.showDialog(promptDialog);
	}

	/** 下载没有得到文件或失败时再提示更新：对话框只能在主线程建，所以回到主线程 */
	private void promptAgain(final AlertDialog.Builder builder) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					AlertDialog promptDialog = builder.create();
					VdsAgent.showDialog(promptDialog);
				}
			}
		});
	}

	/**
	 * Forced variant: same download flow as updateDialog, but there is no cancel button and the
	 * prompt cannot be dismissed.
	 */
	private void updateDialog1(final CheckUpdate checkUpdate) {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(activity.getResources().getString(R.string.downloading));
		pd.setCancelable(false);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		VdsAgent.showDialog(pd);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(
				R.string.isNew_version)
				+ "(" + checkUpdate.getVersion() + ")");
		String replaceNewLine = checkUpdate.getChangeLog().replace("\"", " ")
				.replace("\\n", "\n");
		builder.setMessage(replaceNewLine);
		builder.setPositiveButton(
				activity.getResources().getString(R.string.to_update),
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						new Thread() {
							@Override
							public void run() {
								try {
									HttpDownloader httpDownloader = new HttpDownloader();
									File file = httpDownloader
											.getFileFromServer(getActivity(),
													checkUpdate.getUrl(), pd);
									sleep(1000);
									if (file != null) {
										installApk(file);
										pd.dismiss(); // 结束掉进度条对话框
										getNetCheckUpdate();
									} else {
										promptAgain(builder);
									}
								} catch (Exception e) {
									e.printStackTrace();
									promptAgain(builder);
								}
							}
						}.start();
					}
				});
		// Without this, the back key would close a forced update prompt.
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});

		AlertDialog promptDialog = builder.create();
		VdsAgent.showDialog(promptDialog);
	}

	protected void installApk(File file) {
		// The installer is only started for an archive that declares this app's own package name
		// and carries the same signatures as the installed app. Any other file returns here with
		// no prompt.
		if (!hasMatchingSignature(file)) {
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean hasMatchingSignature(File file) {
		try {
			PackageManager pm = activity.getPackageManager();
			String ownPackage = activity.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// A file that cannot be parsed as a package, has no signatures or names another
			// package is rejected before the installed app's info is read.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !ownPackage.equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(ownPackage,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// the count and the order must match.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void findViews() {
		titleText = (TextView) layout.findViewById(R.id.titleText);
		titleText.setText(activity.getResources().getString(
				R.string.bottom_item_one));

		msg_qingjia_linear = (RelativeLayout) layout
				.findViewById(R.id.msg_qingjia_linear);
		sv_view = (ScrollView) layout.findViewById(R.id.sv_view);
		is_new_class_course = (ImageView) layout
				.findViewById(R.id.is_new_class_course);
		msg_tixing_linear = (RelativeLayout) layout
				.findViewById(R.id.msg_tixing_linear);
		is_new_tixing = (ImageView) layout.findViewById(R.id.is_new_tixing);
		msg_huodong_linear = (RelativeLayout) layout
				.findViewById(R.id.msg_huodong_linear);
		is_new_dongtai_msg = (ImageView) layout
				.findViewById(R.id.is_new_dongtai_msg);
		mViewPager = (ViewPager) layout.findViewById(R.id.fragment_msg_share);
		work_msg_linear = (RelativeLayout) layout
				.findViewById(R.id.work_msg_linear);
		rl_viewPager = (LinearLayout) layout.findViewById(R.id.rl_viewPager);
		// Clears indicator dots left from an earlier resume; onPageSelected rebuilds them.
		rl_viewPager.removeAllViews();
		today_course_linear = (RelativeLayout) layout
				.findViewById(R.id.today_course_linear);
		is_new_message = (ImageView) layout.findViewById(R.id.is_new_message);
		class_reviews_linear = (RelativeLayout) layout
				.findViewById(R.id.class_reviews_linear);
		my_student_linear = (RelativeLayout) layout
				.findViewById(R.id.my_student_linear);
		my_course_linear = (RelativeLayout) layout
				.findViewById(R.id.my_course_linear);
		my_org_linear = (RelativeLayout) layout
				.findViewById(R.id.my_org_linear);
		// rl_Game is looked up among the host activity's views, not in this fragment's layout.
		rl_Game = (RelativeLayout) getActivity().findViewById(R.id.rl_Game);
		chat_permissRl = (RelativeLayout) layout
				.findViewById(R.id.chat_permissRl);
		view_pageRl = (RelativeLayout) layout.findViewById(R.id.view_pageRl);

		// Only the value 1 triggers a check. onPause resets it to -1, so one stored 1 yields at
		// most one check.
		int update = sp.getInt("update", -1);
		if (update == 1) {
			getNetCheckUpdate();
		}

		mPushAgent = PushAgent.getInstance(getActivity());

		if (YzConstant.teacherInfo != null) {
			orgList = YzConstant.teacherInfo.getOrgList();
			String name = YzConstant.teacherInfo.getName();
			String phone = YzConstant.teacherInfo.getPhone();
			// The banner request is only sent when the cached profile has both a name and a phone.
			if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(phone)) {
				Map<String, Object> viewPagerMap = new HashMap<String, Object>();
				viewPagerMap.put("device_toke", orgList);
				// Each init*Task call replaces the shared asynTask field, so it must come right
				// before its execute call. Executing first would run whichever task the field held
				// before.
				initViewPagerTask();
				asynTask.execute(viewPagerMap);
			}
		} else {
			// Without a cached profile, the profile is fetched first and the banner request is
			// chained from its callback.
			Map<String, Object> teacherMap = new HashMap<String, Object>();
			teacherMap.put("clientType", "2");
			teacherMap.put("userUuid", userUuid);
			initTeacherInfoTask();
			asynTask.execute(teacherMap);
		}

		// While the profile is still being fetched, orgList may be null here and no tags are
		// added.
		if (orgList != null) {
			if (orgList.size() > 0) {
				for (int i = 0; i < orgList.size(); i++) {
					// One thread per organization, each adding that organization's id as a push
					// tag.
					InitTagManager initTagManager = new InitTagManager(i);
					initTagManager.start();
				}
			}
		}

		Map<String, Object> msgMap = new HashMap<String, Object>();
		msgMap.put("msg_dongtai", orgList);
		initDongtaiTask();
		asynTask.execute(msgMap);

		is_see_tixing = sp.getBoolean("is_new_tea_tixing", false);
		if (is_see_tixing) {
			is_new_tixing.setVisibility(View.VISIBLE);
		} else {
			is_new_tixing.setVisibility(View.GONE);
		}

		MsgQingjiaTask msgQingjia = new MsgQingjiaTask();
		msgQingjia.execute(userUuid, "1", "1");
		
		Map<String, Object> hisWorkMap = new HashMap<String, Object>();
		hisWorkMap.put("clientType", "2");
		hisWorkMap.put("userUuid", userUuid);
		hisWorkMap.put("index_begin", 0);
		// Starting at 0 with a count of 1 asks for a single homework.
		hisWorkMap.put("index_count", 1);
		initHisWorkTask();
		asynTask.execute(hisWorkMap);
	}
	
	 private void initDongtaiTask() {
		// Only the id of each item is kept, for the unread check in handler case 3. msgList is not
		// cleared here, so each resume appends the same ids again. Case 3 only asks whether any id
		// is unread, so repeats do not change its result.
		asynTask = new NetAsynTask("msg_dongtai_ident",
				"https://www.teacher-app.example/app/orgNew/teacher/recentlyNew",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						
					}

					@Override
					public void afterTask(String result) {
						if (!StringUtils.isBlank(result)) {
							try {
								JSONArray jsonArray = new JSONArray(result);
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject data = jsonArray
												.getJSONObject(i);
										MsgContent msgContent = new MsgContent();
										int id = data.getInt("id");
										msgContent.setId(id);
										msgList.add(msgContent);
									}
									handler.sendEmptyMessage(3);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void initHisWorkTask() {
		asynTask = new NetAsynTask("teacher_last_homework_ident",
				"https://www.teacher-app.example:8902/AppSvr/TeacherLastHomeworks/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (!StringUtils.isBlank(result)) {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {
									JSONArray dataArray = dataJson
											.getJSONArray("homeworks");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject workJson = dataArray
												.getJSONObject(i);
										// Only the last entry's flag survives the loop. An empty
										// array keeps the earlier value but still sends message 4.
										messageFlag = workJson
												.getInt("messageFlag");
									}
									handler.sendEmptyMessage(4);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void setListener() {
		MsgClickListener listener = new MsgClickListener();
		msg_qingjia_linear.setOnClickListener(listener);
		msg_tixing_linear.setOnClickListener(listener);
		msg_huodong_linear.setOnClickListener(listener);
		work_msg_linear.setOnClickListener(listener);
		today_course_linear.setOnClickListener(listener);
		class_reviews_linear.setOnClickListener(listener);
		my_student_linear.setOnClickListener(listener);
		my_course_linear.setOnClickListener(listener);
		my_org_linear.setOnClickListener(listener);
		rl_Game.setOnClickListener(listener);
		chat_permissRl.setOnClickListener(listener);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dots are rebuilt from scratch on each page change, one per image, each with a 10
				// px left margin.
				rl_viewPager.removeAllViews();
				for (int i = 0; i < imageList.size(); i++) {
					ImageView iv = new ImageView(activity);
					iv.setBackgroundResource(R.drawable.indicators_default);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Pager positions run far past the image count and the modulo maps them back.
					// For example, position 3004 with 3 images marks dot 1, the second one.
					if (i == position % imageList.size()) {
						iv.setBackgroundResource(R.drawable.indicators_now);
					}
					params.setMargins(10, 0, 0, 0);
					iv.setLayoutParams(params);
					rl_viewPager.addView(iv);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	class MsgClickListener implements View.OnClickListener {
		@Override
		@Instrumented
		public void onClick(View view) {
			VdsAgent.onClick(this, view);
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.msg_qingjia_linear:// 直播消息
				intent.setClass(getActivity(), VideoLiveCourseAct.class);
				startActivity(intent);
				break;
			case R.id.msg_tixing_linear:// 提醒消息
				intent.setClass(getActivity(), MsgTixingActivity.class);
				startActivity(intent);
				break;
			case R.id.msg_huodong_linear:// 动态消息
				intent.setClass(getActivity(), MsgHuodongActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.work_msg_linear:// 互动提醒
				intent.setClass(getActivity(), WorkMessageActivity.class);
				startActivity(intent);
				break;

			case R.id.today_course_linear:// 今日课程
				intent.setClass(getActivity(), FindTodayKCActivity.class);
				startActivity(intent);
				break;
			case R.id.class_reviews_linear:// 课程评价
				intent.setClass(getActivity(), CommentActivity.class);
				startActivity(intent);
				break;
			case R.id.my_student_linear:// 我的学生
				intent.setClass(getActivity(), FindTeacherActivity.class);
				startActivity(intent);
				break;
			case R.id.my_course_linear:// 我的课程
				intent.setClass(getActivity(), TeacherCourseActivity.class);
				startActivity(intent);
				break;
			case R.id.my_org_linear:// 我的机构
				intent.setClass(getActivity(), FindMyOrgActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_Game:
				intent.setClass(getActivity(), GameActivity.class);
				startActivity(intent);
				break;
			case R.id.chat_permissRl:
				
				chat_permissRl.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void initViewPagerTask() {

		asynTask = new NetAsynTask("deviceAdd", "https://www.teacher-app.example/app/tAdvert/list",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						// imageList is cleared only on a non-blank reply, so an empty reply keeps
						// the previous banners. A missing field aborts the loop with a partly
						// filled list, and message 1 is not sent.
						if (!StringUtils.isBlank(result)) {
							imageList.clear();
							try {
								JSONArray jsonArray = new JSONArray(result);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject data = jsonArray.getJSONObject(i);
									String title = data.getString("title");
									String content = data.getString("content");
									String bannerKey = data.getString("bannerKey");
									String sourceUrl = data.getString("sourceUrl");
									String imageKeys = data.getString("imageKeys");
									ImageInfo imageInfo = new ImageInfo();

									imageInfo.setTitle(title);
									imageInfo.setContent(content);
									imageInfo.setBannerKey(bannerKey);
									imageInfo.setSourceUrl(sourceUrl);
									imageInfo.setImageKeys(imageKeys);

									imageList.add(imageInfo);
								}
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Recounts unread items and rebuilds the list after returning from MsgHuodongActivity,
		// which is started for result with request code 0. Any request or result code triggers
		// this.
		dongHandler.sendEmptyMessage(1);
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void initTeacherInfoTask() {

		asynTask = new NetAsynTask("find_students", "https://www.teacher-app.example:8902/AppSvr/TeacherInfo/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (!StringUtils.isBlank(result)) {
							try {
								// Any missing field throws and is caught below, so nothing is
								// stored unless the whole profile parses.
								JSONObject data = new JSONObject(result);
								int code = data.getInt("code");
								if (code == 1) {
									TeacherInfo info = new TeacherInfo();

									String name = data.getString("name");

									int sex = data.getInt("sex");
									String iconKey = data.getString("iconKey");
									String iconURL = data.getString("iconURL");
									String phone = data.getString("phone");
									String email = data.getString("email");
									String birthday = data.getString("birthday");
									String address = data.getString("address");
									String college = data.getString("college");
									String major = data.getString("major");
									String awarded = data.getString("awarded");
									String introduction = data
											.getString("introduction");
									List<Integer> org = new ArrayList<Integer>();
									JSONArray orgArray = data.getJSONArray("orgList");
									for (int i = 0; i < orgArray.length(); i++) {
										org.add(orgArray.getInt(i));
									}

									info.setName(name);
									info.setSex(sex);
									info.setIconKey(iconKey);
									info.setIconURL(iconURL);
									info.setPhone(phone);
									info.setEmail(email);
									info.setBirthday(birthday);
									info.setAddress(address);
									info.setCollege(college);
									info.setMajor(major);
									info.setAwarded(awarded);
									info.setIntroduction(introduction);
									info.setOrgList(org);
									
									// The profile becomes the shared YzConstant.teacherInfo and
									// the org list is kept on this fragment before the banner
									// request is chained.
									YzConstant.teacherInfo=info;
									orgList = org;

									Map<String, Object> viewPagerMap = new HashMap<String, Object>();
									viewPagerMap.put("device_toke", orgList);
									initViewPagerTask();
									asynTask.execute(viewPagerMap);

								} else {
									Utils.toast(getActivity(), code);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	class MsgQingjiaTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				res = NetTool.get1("https://www.teacher-app.example/appnotify/tMsg/", params[0],
						params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtils.isBlank(result)) {
				try {
					JSONObject resultJson = new JSONObject(result);
					JSONArray dataArray = resultJson.getJSONArray("list");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataJson = dataArray.getJSONObject(i);
						// The loop leaves the createTime of the last list entry. An empty list
						// keeps the previous value but still sends message 2.
						new_course_create_time = dataJson
								.getLong("createTime");
					}
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initTask() {
		asynTask = new NetAsynTask("find_code_ident", "https://www.teacher-app.example/app/teacher/getCode",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (!StringUtils.isBlank(result)) {
							try {
								JSONObject dataJson = new JSONObject(result);
								boolean success = dataJson.getBoolean("success");
								if (success) {
									JSONArray arrayJson = dataJson.getJSONArray("data");
									for (int i = 0; i < arrayJson.length(); i++) {
										JSONObject data = arrayJson.getJSONObject(i);
										// The loop keeps the fields of the last entry, and only
										// that entry's icon is downloaded.
										resouceUrl = data.getString("resourceUrl");
										imageUrl = data.getString("imageUrl");
										titleName = data.getString("name");
										content = data.getString("content");
										icon = data.getString("icon");
									}
									downloadPic(icon);
									handler.sendEmptyMessage(1);
								} else {
									System.out.println(dataJson.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void downloadPic(String url) {
		String fileName = "activity.jpg";
		final String savePath = getActivity().getCacheDir() + fileName;

		ImageDownLoader mMyImageDownLoader = new ImageDownLoader();
		mMyImageDownLoader.downloadImage(url, savePath,
				new ImageDownLoader.DownLoaderListener() {
					@Override
					public void onResult(int res, String s) {
						if (res == 0) {
							// picUrl holds the saved path only when the downloader reports 0; any
							// other result clears it.
							picUrl = savePath;
						} else {
							picUrl = "";
						}
					}
				});
	}

	private void initViewPaerData() {
		listUrl.clear();
		// listUrl is rebuilt in imageList order, one bannerKey per image, so the same index refers
		// to the same banner in both lists.
		for (int i = 0; i < imageList.size(); i++) {
			ImageView iv = new ImageView(activity);
			String imageUrl = imageList.get(i).getBannerKey();
			listUrl.add(imageUrl);
			imageViewList.add(iv);
		}
	}

	private void init(View view) {
		dongList = new ArrayList<MsgContent>();
		userUuid = sp.getString("userUuid", "");
		huodong_listView = (MyListView) view.findViewById(R.id.lv_data);
		huodong_listView.setFocusable(false);
		msg_redPoint = (RoundImageView) view.findViewById(R.id.msg_redPoint);
		// The wait dialog is created once and reused by showDialog and dismissDialog.
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(
					R.string.please_wait));
			dialog.setCanceledOnTouchOutside(false);
		}
		// With a cached profile that has organizations, the full news list is loaded directly.
		// Otherwise the profile is fetched first, and initTeacherTask chains the same full news
		// request.
		if (YzConstant.teacherInfo != null) {
			List<Integer> org = YzConstant.teacherInfo.getOrgList();
			if (org != null && org.size() > 0) {
				Map<String, Object> msgMap = new HashMap<String, Object>();
				msgMap.put("msg_dongtai", org);
				initDongtaiTaskData();
				asynTask.execute(msgMap);
			}
		} else {
			Map<String, Object> teacherMap = new HashMap<String, Object>();
			teacherMap.put("clientType", "2");
			teacherMap.put("userUuid", userUuid);
			initTeacherTask();
			asynTask.execute(teacherMap);
		}

		huodong_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				MsgContent info = dongList.get(position);
				// Storing false under "dongtai" plus the id marks the item read.
				// notifyDataSetChanged then redraws the rows so its dot disappears.
				SharedPreferences.Editor editor=sp.edit();
				editor.putBoolean("dongtai" + String.valueOf(info.getId()),
						false);
				editor.commit();
				adapter.notifyDataSetChanged();

				String uuid = info.getUuid();
				Intent intent = new Intent(getActivity(),
						MsgHuodongContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uuid", uuid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	protected void showDialog() {
		if (dialog != null) {
			VdsAgent.showDialog(dialog);
		}
	}

	protected void dismissDialog() {
		if (dialog != null) {
			// Dismissing only when showing means a second call does nothing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private void initDongtaiTaskData() {
		asynTask = new NetAsynTask("msg_dongtai_ident",
				"https://www.teacher-app.example/app/orgNew/teacher/recentlyNew",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						// The wait dialog stays up until afterTask runs.
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// A blank response shows a server error toast. The wait dialog from
						// beforeTask is closed on both paths.
						if (StringUtils.isBlank(result)) {
							Utils.toast(
									activity,
									activity.getResources().getString(
											R.string.server_error1));
							dismissDialog();
						} else {
							try {
								JSONArray jsonArray = new JSONArray(result);
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject data = jsonArray
												.getJSONObject(i);
										MsgContent msgContent = new MsgContent();
										int id = data.getInt("id");
										String uuid = data.getString("uuid");
										int organizationId = data
												.getInt("organizationId");
										String title = data.getString("title");
										String content = data
												.getString("content");
										long announceTime = data
												.getLong("announceTime");
										String photoKey = data
												.getString("photoKey");
										int isDeleted = data.getInt("isDeleted");
										String orgName = data
												.getString("orgName");

										msgContent.setId(id);
										msgContent.setUuid(uuid);
										msgContent
												.setOrganizationId(organizationId);
										msgContent.setTitle(title);
										msgContent.setContent(content);
										msgContent.setAnnounceTime(announceTime);
										msgContent.setPhotoKey(photoKey);
										msgContent.setIsDeleted(isDeleted);
										msgContent.setOrgName(orgName);
										dongList.add(msgContent);
									}
									// The same list instance is published, so later additions to
									// dongList appear in YzConstant.msgContentList too.
									YzConstant.msgContentList = dongList;
									dongHandler.sendEmptyMessage(1);
								} else {
									// An empty array hides the news list.
									dongHandler.sendEmptyMessage(0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								dismissDialog();
							}
						}

					}
				});
	}

	private void initTeacherTask() {
		asynTask = new NetAsynTask("find_students", "https://www.teacher-app.example:8902/AppSvr/TeacherInfo/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (!StringUtils.isBlank(result)) {
							try {
								JSONObject data = new JSONObject(result);
								int code = data.getInt("code");
								if (code == 1) {
									TeacherInfo info = new TeacherInfo();
									String name = data.getString("name");
									int sex = data.getInt("sex");
									String iconKey = data.getString("iconKey");
									String iconURL = data.getString("iconURL");
									String phone = data.getString("phone");
									String email = data.getString("email");
									String birthday = data.getString("birthday");
									String address = data.getString("address");
									String college = data.getString("college");
									String major = data.getString("major");
									String awarded = data.getString("awarded");
									String introduction = data
											.getString("introduction");
									List<Integer> orgList = new ArrayList<Integer>();
									JSONArray orgArray = data.getJSONArray("orgList");
									for (int i = 0; i < orgArray.length(); i++) {
										orgList.add(orgArray.getInt(i));
									}

									info.setName(name);
									info.setSex(sex);
									info.setIconKey(iconKey);
									info.setIconURL(iconURL);
									info.setPhone(phone);
									info.setEmail(email);
									info.setBirthday(birthday);
									info.setAddress(address);
									info.setCollege(college);
									info.setMajor(major);
									info.setAwarded(awarded);
									info.setIntroduction(introduction);
									info.setOrgList(orgList);
									YzConstant.teacherInfo = info;

									// The news request is only sent for at least one organization.
									// This local orgList shadows the field, which this callback
									// leaves unchanged.
									if (orgList.size() > 0) {
										Map<String, Object> msgMap = new HashMap<String, Object>();
										msgMap.put("msg_dongtai", orgList);
										initDongtaiTaskData();
										asynTask.execute(msgMap);
									}
								} else {
									Utils.toast(getActivity(), code);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	class DongTaiAdapter extends BaseAdapter {

		private List<MsgContent> msglist;

		public DongTaiAdapter(List<MsgContent> msglist) {
			this.msglist = msglist;
		}

		@Override
		public int getCount() {
			// At most three items are shown however many dongList holds, so taps only reach
			// positions 0 to 2.
			return msglist.size() <= 3 ? msglist.size() : 3;
		}

		@Override
		public Object getItem(int position) {
			return msglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.dongtai_item, parent, false);
				holder.tixing_img_item = (RoundImageView) convertView
						.findViewById(R.id.tongzhi_img_item);
				holder.msg_tixing_item_icon = (RoundImageView) convertView
						.findViewById(R.id.msg_tixing_item_icon);
				holder.tixing_name = (TextView) convertView
						.findViewById(R.id.tv_orgName);
				holder.tixing_connect = (TextView) convertView
						.findViewById(R.id.tv_condition);
				holder.tixing_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.view_diver=convertView.findViewById(R.id.view_diver);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The divider only separates rows, so the first row never turns it on here.
			if(position>0){
				holder.view_diver.setVisibility(View.VISIBLE);
			}
			MsgContent msg = msglist.get(position);
			String photoUrl = msg.getPhotoKey();
			if (StringUtils.isNotBlank(photoUrl)) {
				// Loads a 120x120 center-cropped thumbnail. The same failure image serves as
				// placeholder and error image, and is set directly when there is no photo key.
				Picasso.with(activity).load(StringUtils.thumbUrl(photoUrl))
						.resize(120, 120).centerCrop()
						.placeholder(R.drawable.pic_jg_failed)
						.error(R.drawable.pic_jg_failed)
						.into(holder.tixing_img_item);
			} else {
				Picasso.with(activity).cancelRequest(holder.tixing_img_item);
				holder.tixing_img_item.setImageDrawable(getResources()
						.getDrawable(R.drawable.pic_jg_failed));
			}

			// This is the same key the item click writes. A missing key means unread and shows the
			// dot.
			hasNews = sp.getBoolean("dongtai" + String.valueOf(msg.getId()),
					true);
			if (hasNews) {
				holder.msg_tixing_item_icon.setVisibility(View.VISIBLE);
			} else {
				holder.msg_tixing_item_icon.setVisibility(View.GONE);
			}
			
			
			
			holder.tv_title.setText(msg.getTitle());
			holder.tixing_name.setText(msg.getOrgName());
			// Literal &nbsp; entities in the content are shown as plain spaces.
			String newContent=msg.getContent().replaceAll("&nbsp;", " ");
			holder.tixing_connect.setText(newContent);
			holder.tixing_time.setText(DateUtil.formatDateLongSec(
					DateUtil.df4, msg.getAnnounceTime()));
			return convertView;
		}

		class ViewHolder {
			RoundImageView tixing_img_item;// 图片
			RoundImageView msg_tixing_item_icon;
			TextView tixing_name;// 名字
			TextView tixing_connect;// 内容
			TextView tixing_time;// 时间
			View view_diver;
			TextView tv_title;
		}

	}

	private void getNetCheckUpdate() {
		String check_version = Utils.getVersion(activity);
		Map<String, Object> checUpdateMap = new HashMap<String, Object>();
		// Sends the installed version with clientType "2". A reply with code 1 leads to handler
		// message 6.
		checUpdateMap.put("clientType", "2");
		checUpdateMap.put("check_version", check_version);
		initCheckUpdate();
		asynTask.execute(checUpdateMap);
	}

	private void initCheckUpdate() {
		asynTask = new NetAsynTask("find_checkupdate",
				"https://www.teacher-app.example:8902/AppSvr/CheckUpdateA/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (!StringUtils.isBlank(result)) {
							try {
								JSONObject data = new JSONObject(result);
								int code = data.getInt("code");
								// Only code 1 builds a CheckUpdate. Handler case 6 then shows a
								// dialog if the version is not blank.
								if (code == 1) {
									checkUpdate = new CheckUpdate();
									String message = data.getString("message");
									String version = data.getString("version");
									String url = data.getString("url");
									String changeLog = data
											.getString("changeLog");
									boolean force = data.getBoolean("force");
									checkUpdate.setMessage(message);
									checkUpdate.setVersion(version);
									checkUpdate.setUrl(url);
									checkUpdate.setChangeLog(changeLog);
									checkUpdate.setForce(force);
									handler.sendEmptyMessage(6);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// This runs on the executor thread. It only posts message 5, so the ViewPager is
			// advanced on the handler's thread, not here.
			handler.sendEmptyMessage(5);
		}
	}

	class InitTagManager extends Thread {
		private int index;

		public InitTagManager(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			try {
				mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
					@Override
					public void onMessage(boolean isSuccess, ITagManager.Result result) {
						if (isSuccess) {
							System.out.println("打用户标签成功!");
						} else {
							System.out.println("打用户标签失败!");
						}
					}
				}, String.valueOf(orgList.get(index)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
