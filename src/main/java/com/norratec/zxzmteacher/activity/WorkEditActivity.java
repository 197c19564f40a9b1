/*
 * Edits one student's homework record: it loads any existing record from the server, shows star
 * ratings, a list of work items and a teacher message across three pager pages, and sends the
 * edited record back. Each list row can be edited in a separate activity, starred, deleted, or
 * given one photo and one voice clip. Photos and clips go through a two-step upload: a token
 * request, then a file upload that returns a storage key. Shared state ties the parts together:
 * workList holds the rows, pos marks the row being acted on, picKeyMap and voiceKeyMap track keys
 * uploaded this session, and asynTask holds whichever network task ran last. Abandoning the edit
 * sends a delete request for every tracked key; sending the record clears the maps so those files
 * stay.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.WorkContent;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetAsynTask.NetTaskCallback;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkEditActivity extends BaseActivity {
	/**
	 * Log tag; it is also used for the recording error and duration log lines.
	 */
	private final String TAG = WorkEditActivity.class.getSimpleName();
	private Button backButton;
	private Button rightButton;
	private TextView titleText;
	private Button work_edit_dialog_camera;
	private Button work_edit_dialog_album;
	private Button work_edit_dialog_cancel;
	private Button work_edit_dialog_sound;
	private Button work_edit_dialog_sound_cancel;
	private RoundImageView work_edit_stu_head;
	private ImageButton work_add;
	private ImageButton imageButton = null;
	private RatingBar grade1, grade2, grade3, grade4;
	private TextView stu_name, work_content, work_edit_keshi;
	private MyListViewAdapter adapter;
	MyListViewAdapter.ViewHolder holder = null;
	private ViewPager work_tabpager;
	private LinearLayout work_tab_1, work_tab_2,
			work_tab_3;
	private ListView myList;
	private EditText work_teacher_message;
	private ScrollView scroll ;
	private int currIndex = 0;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each result
	 * branch depends on these values staying distinct.
	 */
	private final int ISALBUM = 604;
	private final int ISCAMERA = 606;
	private final int ADDWORK = 602;
	private final int MODIFYWORK = 607;
	/**
	 * Passed to uploadFile as ident, so the upload completion knows whether to store the new key
	 * as the row's picture or its voice clip.
	 */
	private String IMG_IDENT = "image";
	private String SOUND_IDENT = "sound";
	private String faceName;
	private String facePath = null;
	private String dirPath;
	private String IMAGE_TYPE = ".jpg";
	private NetAsynTask asynTask;
	/**
	 * Backing list for the adapter and the sections sent with the record. It is filled by the
	 * fetch, by rows added or edited in the item activity, and it is trimmed by row deletion.
	 */
	private List<WorkContent> workList = new ArrayList<WorkContent>();
	private Map<String, Object> map;
	private Dialog addImgDialog = null;
	private Dialog addSoundDialog = null;
	private String soundFileName;
	private String sPath;
	private String soundFilePath = null;
	private String SOUND_TYPE = ".amr";
	private HomeworkComp work;
	private SharedPreferences sp;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Rebuilt each time the sound dialog opens and filled on finger release with the recorded file
	 * path for pos; no other code in this document reads it.
	 */
	private Map<Integer, String> mSoundMap = null;
	private static final int STOPPED = 0 ;
	private static final int PLAYING = 1 ;
	/**
	 * Handler message codes. The obj of the message carries the storage key of the file that a
	 * fresh upload for the same row has replaced.
	 */
	private static final int DELETE_PIC = 1000 ;
	private static final int DELETE_VOICE = 1001;
	
	/**
	 * Row position to storage key, only for files uploaded in this session. A row's key is deleted
	 * on the server when a newer upload, a long-press delete, a row delete or abandoning the edit
	 * replaces it.
	 */
	private Map<Integer,String> picKeyMap ;
	private Map<Integer,String> voiceKeyMap;
	private String lastImgPathKey; 
	private String lastVoiceKey ;
	
	private boolean playState = false;
	/**
	 * Holds RECORD_ON or RECORD_OFF. The timer thread loops while it is RECORD_ON, and ACTION_DOWN
	 * refuses to start a second recorder while it is set.
	 */
	private int recordState = 0;
	private Thread mRecordThread;
	/**
	 * Seconds recorded, counted by the timer thread in 0.15 steps and compared with
	 * MIN_RECORD_TIME on finger release.
	 */
	private float recodeTime = 0.0f;
	private HomeworkInfo workInfo = new HomeworkInfo(); 
	/**
	 * Created on the main thread, so its messages run there. Message 0 comes from the fetch
	 * callback once workInfo is filled; the delete codes come from the upload completion.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// RatingBar takes a float, so each integer grade from the server shows as that
				// many whole stars.
				grade1.setRating(workInfo.getGrade1());
				grade2.setRating(workInfo.getGrade2());
				grade3.setRating(workInfo.getGrade3());
				grade4.setRating(workInfo.getGrade4());
				work_teacher_message.setText("" + workInfo.getMessage());
				adapter.notifyDataSetChanged();
				break;
			case DELETE_PIC:
				if (msg.obj!=null) {
					// Removes the superseded upload from storage, then hides the image view that
					// holder currently points at.
					deleteNetPic((String)msg.obj);
					holder.show_work_image.setVisibility(View.GONE);
				}
				break;
			case DELETE_VOICE:
				if (msg.obj!=null) {
					deleteNetVoice((String)msg.obj);
				}
				break;

			default:
				break;
			}
		};
	};
	private String userUuid = null;
	private static final int RECORD_ON = 1;
	private static final int RECORD_OFF = 0;
	/**
	 * STOPPED or PLAYING, the state the play button's switch uses to decide between starting and
	 * stopping playback.
	 */
	private int playStatus = STOPPED;
	/**
	 * Whole seconds; with 0.15-second ticks a clip must run at least seven ticks (about 1.05 s)
	 * before it is uploaded.
	 */
	private static final int MIN_RECORD_TIME = 1;
	/**
	 * True while a clip started from some row's button is playing; it lets a press on another
	 * row's button stop that clip first.
	 */
	private boolean other = false;
	/**
	 * The key maps are created before anything can upload. initView has to run before
	 * setViewContent, which uses the title buttons, and setViewContent has to run before
	 * setListener, which uses work_add and myList found inside the inflated pages.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.work_edit);
		picKeyMap = new HashMap<Integer, String>();
		voiceKeyMap = new HashMap<Integer, String>() ;
		initPath();
		initView();
		setViewContent();
		setListener();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Makes sure the photo directory exists before the camera or album branch writes a file there;
	 * facePath is null at this point, so the check only passes on first creation.
	 */
	private void initPath() {
		if (facePath == null) {
			dirPath = YzConstant.CAMERA_PHOTO_PATH;
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	private void initView() {
		// The user id is read from private preferences and defaults to an empty string if none was
		// saved; it goes into the fetch, token and send requests.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		backButton = (Button) this
				.findViewById(R.id.backButton);
		rightButton = (Button) this
				.findViewById(R.id.titleRightButton);
		titleText = (TextView) findViewById(R.id.titleText);
		work_edit_stu_head = (RoundImageView) findViewById(R.id.work_edit_stu_head);
		stu_name = (TextView) findViewById(R.id.work_edit_stu_name);
		work_content = (TextView) findViewById(R.id.work_edit_stu_content);
		work_edit_keshi = (TextView) findViewById(R.id.work_edit_keshi);
		work_tabpager = (ViewPager) findViewById(R.id.work_tabpager);
		work_tabpager.setOnPageChangeListener(new WrokOnPageChangeListener());
		work_tab_1 = (LinearLayout) findViewById(R.id.work_tab_1);
		work_tab_2 = (LinearLayout) findViewById(R.id.work_tab_2);
		work_tab_3 = (LinearLayout) findViewById(R.id.work_tab_3);
	}

	/**
	 * Requires a HomeworkComp under the extra "work"; without it the cast result is null and the
	 * first getter fails. The three pages are inflated here, so their views can only be looked up
	 * after this method runs.
	 */
	private void setViewContent() {
		Intent intent = getIntent();
		work = (HomeworkComp)intent.getExtras().get("work");
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发送");
		titleText.setText("编辑作业");
		String headPath = work.getIconURL();
		if(StringUtils.isNotBlank(headPath)) {
			Picasso.with(this).load(StringUtils.thumbUrl(headPath)).resize(160,160).centerCrop().placeholder(R.drawable.head_failed)
			.error(R.drawable.head_failed).into(work_edit_stu_head);
		}else {
			work_edit_stu_head.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
		}
		
		stu_name.setText(work.getName());
		work_content.setText("《"+work.getCourseName() + "》");
		String text = getResources().getString(R.string.work_edit_keshi);
		// The lesson text is formatted with the fixed arguments 10 and 25, not with any value
		// taken from the record.
		String showText = String.format(text, "10", "25");
		work_edit_keshi.setText(showText);
		LayoutInflater inflater = LayoutInflater.from(this);
		final List<View> views = new ArrayList<View>();
		View view_1 = inflater.inflate(R.layout.work_edit_page_1, null);
		View view_2 = inflater.inflate(R.layout.work_edit_page_2, null);
		View view_3 = inflater.inflate(R.layout.work_edit_page_3, null);
		work_add = (ImageButton) view_2.findViewById(R.id.work_add);
		myList = (ListView) view_2.findViewById(R.id.work_dialog_list);
		grade1 = (RatingBar) view_1.findViewById(R.id.work_ratingbar_1);
		grade2 = (RatingBar) view_1.findViewById(R.id.work_ratingbar_2);
		grade3 = (RatingBar) view_1.findViewById(R.id.work_ratingbar_3);
		grade4 = (RatingBar) view_1.findViewById(R.id.work_ratingbar_4);
		work_teacher_message = (EditText) view_3
				.findViewById(R.id.work_teacher_message);
		views.add(view_1);
		views.add(view_2);
		views.add(view_3);
		// A fixed three-page adapter: each page's view is added to the pager when instantiated and
		// removed when destroyed, and isViewFromObject works because the view itself is returned
		// as the key.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		work_tabpager.setAdapter(pagerAdapter);
		final int homeworkId = work.getHomeworkId();
		// Only a positive homework id means a record already exists to load; otherwise the list
		// starts empty and the teacher builds it from scratch.
		if(homeworkId>0) {
			map = new HashMap<String, Object>();
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("studentUuid", work.getUuid());
			map.put("org_id", work.getOrgId());
			map.put("homework_id", homeworkId);
			initTask();
			// The adapter is created just after the request is queued; the list is only refreshed
			// once the callback posts message 0.
			asynTask.execute(map);
		}
		
		adapter = new MyListViewAdapter(this);
		myList.setAdapter(adapter);
	}
	
	/**
	 * Replaces the shared asynTask with a fetch task. On code 1 it parses the grades, message and
	 * every section into workList and workInfo, then posts message 0. Any other code only closes
	 * the progress dialog.
	 */
	private void initTask() {
		asynTask = new NetAsynTask("get_homework_ident", "https://api.homework-server.example:8902/AppSvr/GetStudentHomework/",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							dismissDialog();
							showToast(WorkEditActivity.this, "获取数据失败");
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if(code==1) {
									String date = dataJson.getString("date");
									long setTime = dataJson.getLong("setTime");
									int grade1 = dataJson.getInt("grade1");
									int grade2 = dataJson.getInt("grade2");
									int grade3 = dataJson.getInt("grade3");
									int grade4 = dataJson.getInt("grade4");
									String message = dataJson.getString("message");
									JSONArray dataArray = dataJson.getJSONArray("sections");
									// Each section must contain every key read below; org.json
									// throws on a missing key, which lands in the catch and shows
									// the failure toast without posting message 0.
									for(int i = 0;i<dataArray.length();i++){  
										JSONObject sections = dataArray.getJSONObject(i);  
										String book = sections.getString("book");
										String chapter = sections.getString("chapter");
										String section = sections.getString("section");
										String knowledge = sections.getString("knowledge");
										String skill1 = sections.getString("skill1");
										String skill2 = sections.getString("skill2");
										String type = sections.getString("type");
										String times = sections.getString("times");
										String note = sections.getString("note");
										boolean star = sections.getBoolean("star");
										String picture = sections.getString("picture");
										String imgPath = sections.getString("pictureURL");
										String voice = sections.getString("voice");
										String soundPath = sections.getString("voiceURL");
										WorkContent workContent = new WorkContent();
										workContent.setBook(book);
										workContent.setChapter(chapter);
										workContent.setSection(section);
										workContent.setKnowledge(knowledge);
										workContent.setSkill1(skill1);
										workContent.setSkill2(skill2);
										workContent.setType(type);
										workContent.setTimes(times);
										workContent.setNote(note);
										workContent.setStar(star);
										workContent.setImagePath(imgPath);
										workContent.setPicture(picture);
										workContent.setVoice(voice);
										workContent.setSoundPath(soundPath);
										// Sections are appended, and workInfo keeps a reference to
										// this same list as its sections.
										workList.add(workContent);
									}
									workInfo.setDate(date);
									workInfo.setSetTime(setTime);
									workInfo.setGrade1(grade1);
									workInfo.setGrade2(grade2);
									workInfo.setGrade3(grade3);
									workInfo.setGrade4(grade4);
									workInfo.setMessage(message);
									workInfo.setSections(workList);
									handler.sendEmptyMessage(0);
								}
								// Reached for every code, so the progress dialog closes whether or
								// not data was loaded.
								dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
								dismissDialog();
								showToast(WorkEditActivity.this, "获取数据失败");
							}
						}
					}
				});
	}
	
	/**
	 * Replaces the shared asynTask with a delete task. The result is parsed only to read the code,
	 * and the dialog closes after a readable reply; an empty reply shows the failure toast.
	 */
	private void initDeleteTask() {
		asynTask = new NetAsynTask("delete_file_ident", "https://api.homework-server.example:8902/AppSvr/ResDelete/",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							dismissDialog();
							showToast(WorkEditActivity.this, "获取数据失败");
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								
								int code = dataJson.getInt("code");
								if(code==1) {
								}
								dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Tab strips switch pager pages 0 to 2, and the title's right button sends the record after a
	 * confirmation dialog.
	 */
	private void setListener() {
		backButton.setOnClickListener(new BackButtonClickListener());
		work_tab_1.setOnClickListener(new WorkTabClickListener(0));
		work_tab_2.setOnClickListener(new WorkTabClickListener(1));
		work_tab_3.setOnClickListener(new WorkTabClickListener(2));
		work_add.setOnClickListener(new WorkAddClickListener());
		work_edit_stu_head.setOnClickListener(new OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
			}
		});
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Sending needs at least one row; with an empty list only a toast is shown and no
				// request is made.
				if(workList.size()>0 && workList!=null) {
					// Ratings are cast to int, so a 3.5-star value is sent as 3.
					int grade_1 = (int) grade1.getRating();
					int grade_2 = (int) grade2.getRating();
					int grade_3 = (int) grade3.getRating();
					int grade_4 = (int) grade4.getRating();
					String msg = work_teacher_message.getText().toString().trim();
					String date = work.getWorkDate();
					// When the record has no date, the current time from DateUtil is sent instead.
					if(StringUtils.isNotBlank(date) == false) {
						date = DateUtil.now();
					}
					final int homeworkid = work.getHomeworkId();
					final String uuid = work.getUuid();
					final Map<String, Object> map = new HashMap<>();
					map.put("clientType", "2");
					map.put("userUuid", userUuid);
					map.put("studentUuid", uuid);
					// Ids are sent as strings while the four grades stay integers; sections is the
					// live workList.
					map.put("org_id", work.getOrgId()+"");
					map.put("course_id", work.getCourseId()+"");
					map.put("homework_id", homeworkid+"");
					map.put("date", date);
					map.put("grade_1", grade_1);
					map.put("grade_2", grade_2);
					map.put("grade_3", grade_3);
					map.put("grade_4", grade_4);
					map.put("sections", workList);
					map.put("message", msg);
					AlertDialog.Builder builder = new AlertDialog.Builder(WorkEditActivity.this);
					builder.setTitle("提示");
					builder.setMessage("编辑完成，确认发送？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							// A new send task is built just before it runs. The key maps are
							// cleared straight after queueing, so a later abandon no longer
							// deletes the files this record now uses.
							initSendWorkTask(uuid);
							asynTask.execute(map);
							lastImgPathKey = null;
							lastVoiceKey = null;
							picKeyMap.clear();
							voiceKeyMap.clear();
						}
					});
					builder.setNegativeButton("取消", null);
					AlertDialog dialog = builder.create();
				    VdsAgent.showDialog(dialog);
				}else {
					showToast(WorkEditActivity.this, "请编辑作业后再发送");
				}
			}
		});
	}
	
	/**
	 * On code 1 it shows success and starts SuccessTask for the student's uuid, which leaves the
	 * progress dialog open until the push call ends. Any other code, or a parse failure, shows the
	 * failure toast and closes the dialog.
	 */
	private void initSendWorkTask(final String uuid) {
		asynTask = new NetAsynTask("send_homework_ident", "https://api.homework-server.example:8902/AppSvr/SetStudentHomework/",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(WorkEditActivity.this, "获取数据失败");
							dismissDialog();
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								
								int code = dataJson.getInt("code");
								if(code==1) {
									showToast(WorkEditActivity.this, "作业发送成功");
									SuccessTask task = new SuccessTask();
									task.execute(new String[]{uuid});
								}else {
									showToast(WorkEditActivity.this, "作业发送失败");
									dismissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(WorkEditActivity.this, "作业发送失败");
								dismissDialog();
							}
						}
					}
				});
	}
	
	/**
	 * Builds a task with empty callbacks for the push endpoint; SuccessTask reaches that endpoint
	 * with its own connection.
	 */
	private void initSuccessWork() {
		asynTask = new NetAsynTask("success_work_ident", "https://api.homework-server.example/push/homework/",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {
						
					}

					@Override
					public void afterTask(String result) {
						
					}
				});
	}
	/**
	 * Posts to the push endpoint with the student uuid appended to the path. The screen closes
	 * only on HTTP 200, and the progress dialog closes in onPostExecute whatever the outcome.
	 */
	class SuccessTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			try {
				String path = "https://api.homework-server.example/push/homework/" + params[0];
				// The path goes through HttpUrl.of before the URL is built; any exception is
				// printed and the task still ends normally.
				URL url = new URL(HttpUrl.of(path));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				if(conn.getResponseCode()==200) {
					finishActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissDialog();
		}
		
	}

	// 计时线程
	Runnable recordThread = new Runnable() {

		@Override
		public void run() {
			// Runs on its own thread. Each 150 ms sleep adds 0.15, so 1.2 seconds of holding gives
			// 8 ticks, or about 1.2. The loop exits on the next check after recordState leaves
			// RECORD_ON, including after the interrupt on release.
			recodeTime = 0.0f;
			while (recordState == RECORD_ON) {
				try {
					Thread.sleep(150);
					recodeTime += 0.15;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * A new thread is made each time, since a Thread cannot be started twice; the field keeps it
	 * so the release handler can interrupt it.
	 */
	public void recordTimethread() {
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
	}

	// 上传图片或录音
	private void uploadFile(final String filePath,final String ident) {
		// First asks the token endpoint for an upload token, sending the file size from
		// Utils.getFileSize as size_limit. On code 1 it uploads the file and hands the returned
		// key to the row at pos, based on ident.
		File f = new File(filePath);
		Map<String, Object> photoMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(this, f);
			photoMap.put("clientType", "2");
			photoMap.put("userUuid", userUuid);
			photoMap.put("file_key", "");
			photoMap.put("size_limit", sizeLimit + "");
			asynTask = new NetAsynTask("modify_teacher_head",
					"https://api.homework-server.example:8902/AppSvr/ResUpToken/",
					new NetTaskCallback() {
						@Override
						public void beforeTask() {
							showDialog();
						}

						@Override
						public void afterTask(String result) {
							try {
								if (StringUtils.isBlank(result)) {
									showToast(WorkEditActivity.this, "服务器出错！");
									dismissDialog();
								} else {
									JSONObject dataJson = new JSONObject(result);
									int code = dataJson.getInt("code");
									if (code == 1) {
										String token = dataJson
												.getString("token");
										UploadManager uploadManager = new UploadManager();
										// A null key lets the storage service choose one; the
										// chosen key comes back in the response's "key" field and
										// is what the key maps store.
										uploadManager.put(filePath, null,
												token,
												new UpCompletionHandler() {
													@Override
													public void complete(
															String key,
															ResponseInfo info,
															JSONObject response) {
														// pos is read when the upload completes, not when it
														// started, so the result goes to the row most
														// recently chosen by a click.
														if(ident.equals(SOUND_IDENT)){
															if (response != null && StringUtils
																	.isNotBlank(response
																			.toString())) {
																try {
																	Message msg = new Message();
																	// The row's previous key, if any, is sent for
																	// deletion before the new key replaces it; a null
																	// obj is skipped by the handler.
																	msg.obj = voiceKeyMap.get(pos);
																	msg.what = DELETE_VOICE;
																	handler.sendMessage(msg);
																	lastVoiceKey = response.getString("key");
																	voiceKeyMap.put(pos, lastVoiceKey);
																	adapter.setSoundPath(filePath, response.getString("key"));
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}else if(ident.equals(IMG_IDENT)){
															if (response != null && StringUtils
																	.isNotBlank(response
																			.toString())) {
																try {
																	Message msg = new Message();
																	msg.obj = picKeyMap.get(pos);
																	msg.what = DELETE_PIC;
																	handler.sendMessage(msg);
																	lastImgPathKey = response.getString("key");
																	picKeyMap.put(pos, lastImgPathKey);
																	adapter.setImagePath(filePath, response.getString("key"));
																	adapter.notifyDataSetChanged();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}
														// The dialog closes after every completion,
														// including responses that were empty or failed to
														// parse.
														dismissDialog();
													}
												}, null);
									} else {
										showToast(WorkEditActivity.this,
												"获取上传Token失败(" + code + ")");
										dismissDialog();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(WorkEditActivity.this, "服务器出错！");
								dismissDialog();
							}
						}
					});
			asynTask.execute(photoMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers return a code other than RESULT_OK and are ignored.
		if (resultCode == RESULT_OK) {
			// A new row from the item activity is appended; an edited row is merged back in by the
			// position stored in it.
			if (requestCode == ADDWORK) {
				WorkContent work = (WorkContent) data.getExtras().get("workData");
				adapter.setWrokData(work);
			} else if (requestCode == MODIFYWORK) {
				WorkContent work = (WorkContent) data.getExtras().get("workData");
				adapter.modifyWork(work);
			} else if (requestCode == ISALBUM) {
				if (data != null) {
					try {
						Uri uri = data.getData();
						ContentResolver resolver = this.getContentResolver();
						InputStream in = resolver.openInputStream(uri);
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory
									.decodeStream(in);
						} finally {
							if (in != null) {
								in.close();
							}
						}
						if (bitmap != null) {
							// For the album case facePath is reset to the directory, and the file
							// is written as dirPath + faceName, with faceName set when the album
							// button was pressed.
							facePath = dirPath;
							Bitmap newBitmap = ImageThumbnail.comp(bitmap);
							ImageThumbnail.savePhotoToSDCard_1(newBitmap,facePath, faceName);
							// The decoded original is recycled once the compressed copy from
							// ImageThumbnail.comp has been saved; only the saved file is uploaded.
							bitmap.recycle();
							uploadFile(facePath + faceName,IMG_IDENT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == ISCAMERA) {
				// The camera wrote its image to facePath, the full file path set before launch;
				// ImageThumbnail.save gets that path before the same file is uploaded.
				ImageThumbnail.save(facePath);
				uploadFile(facePath,IMG_IDENT);
			}
		}
	}
	
	/**
	 * Asks before closing. On confirm, every key uploaded this session is deleted and both maps
	 * are emptied before the screen finishes.
	 */
	class BackButtonClickListener implements OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			AlertDialog dialog = new AlertDialog.Builder(WorkEditActivity.this).setTitle("提示").setMessage("放弃编辑作业？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					lastImgPathKey = null;
					lastVoiceKey = null;
					// Every stored key is looked up, and each one sends its own delete
					// request before the screen closes.
					for(String key : picKeyMap.values()){
						deleteNetPic(key);
					}
					for(String key : voiceKeyMap.values()){
						deleteNetVoice(key);
					}
					picKeyMap.clear();
					voiceKeyMap.clear();
					finishActivity();
				}
			})
			.setNegativeButton("取消", null)
			.create();
		    VdsAgent.showDialog(dialog);
		}
	}

	/**
	 * Clears the last upload keys and opens the item activity; its result arrives under ADDWORK.
	 */
	class WorkAddClickListener implements android.view.View.OnClickListener {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			lastImgPathKey = null;
			lastVoiceKey = null;
			Intent intent = new Intent(WorkEditActivity.this,WorkAddDialogActivity.class);
			startActivityForResult(intent,ADDWORK);
		}
	}

	/**
	 * Holds the page index 0, 1 or 2 that its tab strip switches the pager to.
	 */
	class WorkTabClickListener implements android.view.View.OnClickListener {
		private int index = 0;

		public WorkTabClickListener(int i) {
			index = i;
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			work_tabpager.setCurrentItem(index);
		}
	}

	public class WrokOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				work_tab_1.setBackgroundColor(Color.parseColor("#63CBDA"));
				if (currIndex == 1) {
					work_tab_2.setBackgroundColor(Color.parseColor("#4F5F6F"));
				} else if (currIndex == 2) {
					work_tab_3.setBackgroundColor(Color.parseColor("#4F5F6F"));
				}
				break;

			case 1:
				work_tab_2.setBackgroundColor(Color.parseColor("#63CBDA"));
				if (currIndex == 0) {
					work_tab_1.setBackgroundColor(Color.parseColor("#4F5F6F"));
				} else if (currIndex == 2) {
					work_tab_3.setBackgroundColor(Color.parseColor("#4F5F6F"));
				}
				break;

			case 2:
				work_tab_3.setBackgroundColor(Color.parseColor("#63CBDA"));
				if (currIndex == 0) {
					work_tab_1.setBackgroundColor(Color.parseColor("#4F5F6F"));
				} else if (currIndex == 1) {
					work_tab_2.setBackgroundColor(Color.parseColor("#4F5F6F"));
				}
				break;
			}
			currIndex = position;
		}
	}

	/**
	 * Binds each WorkContent in workList to a row view and wires every row control. Most handlers
	 * first copy the row's position into the shared pos, which later uploads and setImagePath or
	 * setSoundPath read.
	 */
	class MyListViewAdapter extends BaseAdapter {
		private Context context;
		private int selected = 0;

		public MyListViewAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return workList.size();
		}

		public Object getItem(int position) {
			return workList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Views are looked up only when a row is first inflated and are kept in a ViewHolder
			// tag. holder is the activity field, so after each call it refers to the row bound
			// last.
			if (convertView == null) {
				// 加载布局布局
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.work_edit_page_2_item,parent, false);
				// 获得组件
				holder.work_dialog_important = (ImageView) convertView.findViewById(R.id.work_dialog_important);
				holder.work_dialog_important.setTag(position);
				holder.work_dialog_del = (ImageView) convertView.findViewById(R.id.work_dialog_del);
				holder.work_dialog_del.setTag(position);
				holder.work_dialog_del.setVisibility(View.VISIBLE);
				holder.work_dialog_add_sound = (ImageView) convertView.findViewById(R.id.work_dialog_add_sound);
				holder.work_dialog_add_sound.setTag(position);
				holder.work_dialog_add_sound.setVisibility(View.VISIBLE);
				holder.work_dialog_add_img = (ImageView) convertView.findViewById(R.id.work_dialog_add_img);
				holder.work_dialog_add_img.setTag(position);
				holder.work_dialog_add_img.setVisibility(View.VISIBLE);
				holder.show_work_content = (TextView) convertView.findViewById(R.id.show_work_content);
				holder.show_work_content.setTag(position);
				holder.work_text_1 = (TextView) convertView.findViewById(R.id.work_text_1);
				holder.show_work_pointsForAttention = (TextView) convertView.findViewById(R.id.show_work_pointsForAttention);
				holder.show_work_pointsForAttention.setTag(position);
				holder.show_work_image = (ImageView) convertView.findViewById(R.id.show_work_image);
				holder.work_relative_1 = (RelativeLayout) convertView.findViewById(R.id.work_relative_1);
				holder.work_sound_paly_pause = (ImageButton) convertView.findViewById(R.id.work_sound_paly_pause);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int fposi = position;
			// Tags and listeners are set again on every bind, because a recycled row view may now
			// show a different position.
			holder.work_dialog_del.setTag(position);
			holder.work_dialog_del.setOnClickListener(new WorkDelClickListener());
			// Flips the star flag on the row's WorkContent and swaps the icon to match; the flag
			// goes out with the sections when the record is sent.
			holder.work_dialog_important.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					pos = fposi;
					boolean starBool = workList.get(pos).isStar();
					ImageView view = (ImageView)v;
					if (starBool) {
						view.setImageDrawable(getResources().getDrawable(R.drawable.work_dialog_unimportant_40));
						workList.get(pos).setStar(false);
					}else if(!starBool){
						view.setImageDrawable(getResources().getDrawable(R.drawable.work_dialog_important_40));
						workList.get(pos).setStar(true);
					}
				}
			});
			holder.work_dialog_add_img.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Records the row before the dialog opens so the later activity result and
					// upload attach the photo to this row; an open sound dialog is closed first.
					pos = fposi;
					if (addSoundDialog != null) {
						addSoundDialog.dismiss();
					}
					addImgDialog = new Dialog(WorkEditActivity.this,R.style.MyDialogStyleBottom);
					View view = LayoutInflater.from(WorkEditActivity.this).inflate(R.layout.work_edit_dialog_img,null);
					work_edit_dialog_camera = (Button) view.findViewById(R.id.work_edit_dialog_camera);
					work_edit_dialog_album = (Button) view.findViewById(R.id.work_edit_dialog_album);
					work_edit_dialog_cancel = (Button) view.findViewById(R.id.work_edit_dialog_cancel);
					work_edit_dialog_album.setOnClickListener(new OnClickListener() {
						
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							if (addImgDialog != null) {
								addImgDialog.dismiss();
							}
							if (facePath != null) {
								facePath = null;
							}
							// The album result is saved under a file name made from the current
							// time in milliseconds, so each pick gets its own file.
							faceName = System.currentTimeMillis() + IMAGE_TYPE;
							Intent intent = new Intent();
				            intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");// 相片类型
							startActivityForResult(intent, ISALBUM);
						}
					});
					work_edit_dialog_camera.setOnClickListener(new OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							if (addImgDialog != null) {
								addImgDialog.dismiss();
							}
							if (facePath != null) {
								facePath = null;
							}
							faceName = System.currentTimeMillis() + IMAGE_TYPE;
							// facePath becomes the full file path here, which the camera writes to
							// and the ISCAMERA branch uploads.
							facePath = dirPath + faceName;
							getImageFromCamera();
						}
					});
					work_edit_dialog_cancel.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							addImgDialog.dismiss();
						}
					});
					addImgDialog.setContentView(view);
					addImgDialog.setCanceledOnTouchOutside(true);
					VdsAgent.showDialog(addImgDialog);
				}
			});
			holder.work_dialog_add_sound.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (addImgDialog != null) {
						addImgDialog.dismiss();
					}
					// sPath is set only while no clip has been recorded yet; later recordings
					// reuse the directory already held in sPath.
					if (soundFilePath == null) {
						sPath = YzConstant.USER_SOUND_PATH;
						File file = new File(sPath);
						if (!file.exists()) {
							file.mkdirs();
						}
					}
					mSoundMap = new HashMap<Integer, String>();
					pos = fposi;
					addSoundDialog = new Dialog(WorkEditActivity.this,
							R.style.MyDialogStyleBottom);
					View view = LayoutInflater.from(WorkEditActivity.this)
							.inflate(R.layout.work_edit_dialog_sound, null);
					work_edit_dialog_sound = (Button) view
							.findViewById(R.id.work_edit_dialog_sound);
					work_edit_dialog_sound_cancel = (Button) view
							.findViewById(R.id.work_edit_dialog_sound_cancel);
					work_edit_dialog_sound
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										// Press starts a clip named by the current time in
										// milliseconds under sPath. recordState is set before
										// prepare so the timer thread started after start keeps
										// looping.
										if (recordState != RECORD_ON) {
											work_edit_dialog_sound.setText("正在录音 松开手指完成");
											soundFileName = System
													.currentTimeMillis()
													+ SOUND_TYPE;
											soundFilePath = sPath
													+ soundFileName;
											mRecorder = new MediaRecorder();
											recordState = RECORD_ON;
											// 设置MediaRecorder的音频源为麦克风
											mRecorder
													.setAudioSource(MediaRecorder.AudioSource.MIC);
											// 设置MediaRecorder录制的音频格式
											mRecorder
													.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
											// 设置录制音频的输出路径
											mRecorder
													.setOutputFile(soundFilePath);
											// 设置MediaRecorder录制音频的编码
											mRecorder
													.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
											try {
												mRecorder.prepare();
												mRecorder.start();
												recordTimethread();
											} catch (Exception e) {
												Log.i(TAG, "录音出错了");
												e.printStackTrace();
											}
										}
										break;
									case MotionEvent.ACTION_UP:
										// Release stops and frees the recorder and sets
										// recordState off before interrupting the timer, so its
										// loop ends.
										if (recordState == RECORD_ON) {
											recordState = RECORD_OFF;
											try {
												mRecorder.stop();
												mRecorder.release();
												mRecorder = null;
												mRecordThread.interrupt();
												// 把录音保存到map集合里
												mSoundMap.put(pos,
														soundFilePath);
												work_edit_dialog_sound
														.setText("按住 说话");
												addSoundDialog.dismiss();
												// 上传录音
												if (recodeTime >= MIN_RECORD_TIME) {
													uploadFile(soundFilePath,SOUND_IDENT);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											// A recording shorter than MIN_RECORD_TIME is not
											// uploaded, and only this message is shown.
											if (recodeTime < MIN_RECORD_TIME) {
												Log.i(TAG, "录音时间：" + recodeTime);
												showToast(WorkEditActivity.this,"时间太短\t录音失败");
											}
										}
										break;
									default:
										break;
									}
									// Returning false leaves the event unconsumed by this
									// listener.
									return false;
								}
							});
					work_edit_dialog_sound_cancel.setOnClickListener(new OnClickListener() {
								@Override
								@Instrumented
								public void onClick(View v) {
									VdsAgent.onClick(this, v);
									addSoundDialog.dismiss();
								}
					});
					addSoundDialog.setContentView(view);
					addSoundDialog.setCanceledOnTouchOutside(true);
					VdsAgent.showDialog(addSoundDialog);
				}
			});
			
			final WorkContent work = workList.get(position);
			String contentFormat = getResources().getString(
					R.string.show_work_content);
			// The content template takes eight values in this order: book, chapter, section,
			// knowledge, two skills, type and times.
			String showText = String.format(contentFormat, work.getBook(),
					work.getChapter(), work.getSection(), work.getKnowledge(),
					work.getSkill1(), work.getSkill2(), work.getType(),
					work.getTimes());
			holder.show_work_content.setText(showText);
			// Sets a preference flag marking a content edit, stores this row's position in the
			// item so modifyWork can find it, and opens the item activity with the row under
			// "work".
			holder.show_work_content.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Editor editor = sp.edit();
					editor.putBoolean("is_modify_work_content", true);
					editor.commit();
					work.setPosition(fposi);
					Intent intent = new Intent(WorkEditActivity.this,WorkAddDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("work", work);
					intent.putExtras(bundle);
					startActivityForResult(intent, MODIFYWORK);
				}
			});
			final String pointsForAttention = work.getNote();
			// The note label and text appear only when the note has non-blank text; otherwise both
			// are hidden.
			if (StringUtils.isNotBlank(pointsForAttention)) {
				holder.work_text_1.setVisibility(View.VISIBLE);
				holder.show_work_pointsForAttention.setVisibility(View.VISIBLE);
				holder.show_work_pointsForAttention.setText(pointsForAttention);
			} else {
				holder.work_text_1.setVisibility(View.GONE);
				holder.show_work_pointsForAttention.setVisibility(View.GONE);
			}
			// Same flow as the content click, but the preference flag marks a note edit.
			holder.show_work_pointsForAttention.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Editor editor = sp.edit();
					editor.putBoolean("is_modify_pointsForAttention", true);
					editor.commit();
					work.setPosition(fposi);
					Intent intent = new Intent(WorkEditActivity.this,WorkAddDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("work", work);
					intent.putExtras(bundle);
					startActivityForResult(intent, MODIFYWORK);
				}
			});
			final String imgPath = work.getImagePath();
			if (StringUtils.isNotBlank(imgPath)) {
				holder.show_work_image.setVisibility(View.VISIBLE);
				// A path whose first character is 'h' is loaded as a web address from the server;
				// any other path, such as one starting with '/', is loaded as a local file. Both
				// are resized to 480 by 320.
				if(imgPath.substring(0, 1).equals("h")) {
					Picasso.with(context).load(imgPath).resize(480,320).placeholder(R.drawable.pic_failed)
					.error(R.drawable.pic_failed).into(holder.show_work_image);
				}else {
					Picasso.with(context).load(new File(imgPath)).resize(480,320).placeholder
					(R.drawable.pic_failed).error(R.drawable.pic_failed).into(holder.show_work_image);
				}
			} else {
				holder.show_work_image.setVisibility(View.GONE);
			}
			holder.show_work_image.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
				}
			});
			final String soundPath = work.getSoundPath();
			// The player row shows only when the item has a sound path.
			if (StringUtils.isNotBlank(soundPath)) {
				holder.work_relative_1.setVisibility(View.VISIBLE);
			}else {
				holder.work_relative_1.setVisibility(View.GONE);
			}
			holder.work_sound_paly_pause.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ImageButton lastImageButton = imageButton;
					// The button is looked up again from the visible rows, so the row's child
					// index is the position minus the first visible position.
					imageButton = (ImageButton) myList.getChildAt(fposi-myList.getFirstVisiblePosition()).findViewById(R.id.work_sound_paly_pause);
					// If a clip from another row is still playing, its button is reset and its
					// player freed, and the state drops to STOPPED so the switch below starts this
					// row's clip.
					if(other&&lastImageButton!=imageButton){
						if(lastImageButton!=null) {
							lastImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.work_sound_play));
						}
						if(mPlayer!=null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						playStatus = STOPPED;
						other = false;
					}
					// STOPPED builds, prepares and starts a player for this row's sound path;
					// PLAYING stops and frees it. A press while playing the same row goes to the
					// PLAYING case.
					switch (playStatus) {
					case STOPPED:
						try {
							mPlayer = new MediaPlayer();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mPlayer.reset();
							mPlayer.setDataSource(soundPath);
							mPlayer.prepare();
							other = true;
							playStatus = PLAYING;
							imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.work_sound_pause));
							mPlayer.start();
							// On natural end the button shows play again and the player is freed,
							// so the next press starts from STOPPED.
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.work_sound_play));
									playStatus = STOPPED;
									other = false;
									mPlayer.release();
									mPlayer = null;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case PLAYING:
						if(mPlayer!=null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						playStatus = STOPPED;
						other = false;
						imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.work_sound_play));
						break;
					default:
						break;
					}
				}
			});
			holder.show_work_image.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(WorkEditActivity.this)
					.setTitle("删除图片")
					.setMessage("是否删除图片")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							// Sends a delete for the row's session key, if any, drops it from the
							// map and clears both image fields so the image view is hidden on
							// rebind.
							pos = fposi;
							deleteNetPic(picKeyMap.get(pos));
							picKeyMap.remove(pos);
							holder.show_work_image.setImageBitmap(null);
							workList.get(fposi).setImagePath(null);
							workList.get(fposi).setPicture(null);
							adapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton("取消", null)
					.create();
					VdsAgent.showDialog(dialog);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			holder.work_sound_paly_pause.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(WorkEditActivity.this)
					.setTitle("删除录音")
					.setMessage("是否删除录音")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							pos = fposi;
							// Same as the image delete, for the row's voice key and both sound
							// fields.
							deleteNetVoice(voiceKeyMap.get(pos));
							voiceKeyMap.remove(pos);
							workList.get(fposi).setSoundPath(null);
							workList.get(fposi).setVoice(null);
							adapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton("取消", null)
					.create();
					VdsAgent.showDialog(dialog);
					return false;
				}
			});
			
			return convertView;
		}

		/**
		 * Null results are ignored; otherwise the new row is appended at the end of the list.
		 */
		public void setWrokData(WorkContent workData) {
			if (workData != null) {
				workList.add(workData);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * Copies only the text fields back into the row at the stored position; picture, voice and
		 * star stay as they were.
		 */
		public void modifyWork(WorkContent workData) {
			if (workData != null) {
				int workPosition = workData.getPosition();
				String book = workData.getBook();
				String chapter = workData.getChapter();
				String section = workData.getSection();
				String knowledge = workData.getKnowledge();
				String skill1 = workData.getSkill1();
				String skill2 = workData.getSkill2();
				String type = workData.getType();
				String times = workData.getTimes();
				String note = workData.getNote();
				workList.get(workPosition).setBook(book);
				workList.get(workPosition).setChapter(chapter);
				workList.get(workPosition).setSection(section);
				workList.get(workPosition).setKnowledge(knowledge);
				workList.get(workPosition).setSkill1(skill1);
				workList.get(workPosition).setSkill2(skill2);
				workList.get(workPosition).setType(type);
				workList.get(workPosition).setTimes(times);
				workList.get(workPosition).setNote(note);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * Writes to the row at pos, the last row clicked; both the local path and the storage key
		 * must be non-blank, or only a toast is shown.
		 */
		public void setImagePath(String imagePath,String imgKey) {
			if(StringUtils.isNotBlank(imagePath)&&StringUtils.isNotBlank(imgKey)){
				workList.get(pos).setPicture(imgKey);
				workList.get(pos).setImagePath(imagePath);
				notifyDataSetChanged();
			}else{
				showToast(WorkEditActivity.this,"图片路径为空！");
			}
		}

		/**
		 * Same rule as setImagePath for sound, but a blank value is only logged.
		 */
		public void setSoundPath(String sound,String soundKey) {
			if(StringUtils.isNotBlank(sound)&&StringUtils.isNotBlank(soundKey)){
				workList.get(pos).setSoundPath(sound);
				workList.get(pos).setVoice(soundKey);
				notifyDataSetChanged();
			}else{
				Log.i(TAG,"声音路径为空");
			}
		}

		// setImageView(byte[] mContent)每次定位到显示图片的imageView
		public void setImageView(byte[] mContent) {
			if (mContent != null) {
				ImageView showImage = (ImageView) holder.show_work_image.getTag(pos);
				Bitmap myBitmap = getPicFromBytes(mContent, null);
				showImage.setImageBitmap(myBitmap);
			}
		}

		// 将Bytes转化为Bitmap
		public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
			// Null bytes give null; options are passed to the decoder only when present.
			if (bytes != null)
				if (opts != null) {
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
				} else {
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			return null;
		}

		class DialogAlbumClickListener implements
				android.view.View.OnClickListener {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
			}
		}

		/**
		 * Reads the row position from the tag set during bind, then asks for confirmation before
		 * deleting the row.
		 */
		class WorkDelClickListener implements android.view.View.OnClickListener {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				final int posi = (Integer) v.getTag();
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("确定要删除这条作业？");
				dialog.setTitle("删除提示");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								// Remote files are deleted before shiftKeys, which drops the
								// removed row's entry; only then is the row removed, so the keys
								// stay aligned with the list.
								deleteNetVoice(voiceKeyMap.get(posi));
								deleteNetPic(picKeyMap.get(posi));
								shiftKeys(voiceKeyMap, posi);
								shiftKeys(picKeyMap, posi);
								workList.remove(posi);
								notifyDataSetChanged();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog,int which) {
								VdsAgent.onClick(this, dialog, which);
								dialog.dismiss();
							}
						});
				AlertDialog dialog1 = dialog.create();
			    VdsAgent.showDialog(dialog1);
			}
		}

		/**
		 * Per-row views cached in the row's tag so recycled rows skip the lookups.
		 */
		class ViewHolder {
			ImageView work_dialog_important;
			ImageView work_dialog_del;
			ImageView work_dialog_add_sound;
			ImageView work_dialog_add_img;
			TextView show_work_content;
			TextView work_text_1;
			TextView show_work_pointsForAttention;
			ImageView show_work_image;
			RelativeLayout work_relative_1;
			ImageButton work_sound_paly_pause;
		}

		@SuppressWarnings("deprecation")
		private void getImageFromCamera() {
			// Launches the camera only when external storage is mounted, telling it to write to
			// facePath; otherwise a toast is shown.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(facePath)));
				startActivityForResult(getImageByCamera, ISCAMERA);
			} else {
				Utils.toast(WorkEditActivity.this, "请确认已经插入SD卡");
			}
		}
	}
	// 被选中条目的位置
	private int pos = -1;
	
	/**
	 * Builds a new delete task into the shared asynTask and runs it for one key. The user id comes
	 * from YzConstant.userUuid, not from the userUuid field read from preferences.
	 */
	private void deleteNetPic(String lastImgPathKey) {
		HashMap<String, Object> picMap = new HashMap<>();
		picMap.put("clientType", "2");
		picMap.put("userUuid",YzConstant.userUuid);
		picMap.put("file_key",lastImgPathKey);
		initDeleteTask();
		asynTask.execute(picMap);
	}
	
	/**
	 * Same request as deleteNetPic, used for voice keys.
	 */
	private void deleteNetVoice(String lastVoiceKey) {
		HashMap<String, Object> voiceMap = new HashMap<>();
		voiceMap.put("clientType", "2");
		voiceMap.put("userUuid",YzConstant.userUuid);
		voiceMap.put("file_key",lastVoiceKey);
		initDeleteTask();
		asynTask.execute(voiceMap);
	}

	/**
	 * Drops the removed position's entry and moves each higher key down one to match the shortened
	 * list. With keys {0:a, 2:b, 3:c} and removed 2, the result is {0:a, 2:c}.
	 */
	private static void shiftKeys(Map<Integer, String> keyMap, int removed) {
		Map<Integer, String> shifted = new HashMap<Integer, String>();
		for (Map.Entry<Integer, String> e : keyMap.entrySet()) {
			int k = e.getKey();
			if (k < removed) {
				shifted.put(k, e.getValue());
			} else if (k > removed) {
				shifted.put(k - 1, e.getValue());
			}
		}
		keyMap.clear();
		keyMap.putAll(shifted);
	}

	// Bitmap 压缩宽高
	public Bitmap getNewBitmap(Bitmap bit) {
		Bitmap bitmap = null;
		int width = bit.getWidth();
		int height = bit.getHeight();
		// Scales the longer side down to 400 and keeps the aspect ratio: 800 by 600 gives scale
		// 0.5, so the result is 400 by 300, and the source is recycled. When both sides are 400 or
		// less it returns null and leaves bit as it was.
		if (width > 400 || height > 400) {
			float scale;
			if (width > height) {
				scale = 400f / width;
			} else {
				scale = 400f / height;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
			bit.recycle();
		}
		return bitmap;
	}

	public String getRealPathFromURI(Uri contentUri) {
		String res = "";
		// Reads the media DATA column for the URI; any exception, including a missing column,
		// falls back to the URI's own path.
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * 将一个输入流转换成字节数组
	 * 
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies in chunks of up to 1024 bytes until read returns -1, then closes both streams. A
		// 2500-byte stream takes reads of 1024, 1024 and 452.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Frees the player and recorder. Setting recordState off lets a running timer thread leave its
	 * loop, and the key maps are dropped.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mRecorder != null) {
			recordState = RECORD_OFF;
			mRecorder.release();
			mRecorder = null;
		}
		voiceKeyMap = null;
		picKeyMap = null;
	}
	@Override
	public void onBackPressed() {
		// Same confirmation and cleanup as the back button: every session key is deleted, both
		// maps are cleared, and the screen finishes.
		AlertDialog dialog = new AlertDialog.Builder(WorkEditActivity.this)
		.setTitle("提示")
		.setMessage("放弃编辑作业？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				lastImgPathKey = null;
				lastVoiceKey = null;
				for(String key : picKeyMap.values()){
					deleteNetPic(key);
				}
				for(String key : voiceKeyMap.values()){
					deleteNetVoice(key);
				}
				picKeyMap.clear();
				voiceKeyMap.clear();
				finishActivity();
			}
		})
		.setNegativeButton("取消", null)
		.create();
	    VdsAgent.showDialog(dialog);
	}
}
