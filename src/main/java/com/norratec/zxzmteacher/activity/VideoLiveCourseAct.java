/*
 * Shows the teacher's live-video courses in a pull-to-refresh list and starts a live room for a
 * chosen course. Two server queries fill one shared list. An unfinished-courses query pages from
 * the top on pull-down, and a finished-courses query pages on pull-up. Each callback appends live
 * courses and posts message 0 to the handler, which counts today's courses, sorts the list newest
 * first and marks which rows are inside the entry window. A row's enter button runs a chain:
 * permission check, AV channel creation, a chat-room creation request, then a room-data request
 * whose success opens VideoLiveAct; because the asynTask field holds only the latest request, each
 * init*Task call must be followed straight away by execute.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.AuthPreferences;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetworkUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频直播课程
 *
 */
public class VideoLiveCourseAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle set to the current instance in onCreate; each new instance overwrites it.
	 */
	public static VideoLiveCourseAct instance = null;
	private static final int PERMISSION_REQUEST_CODE = 10;//音视频授权接通的标记
	private static final String LOG_TAG = "VideoLiveCourseAct";
	private PullToRefreshListView chat_courseLv;
	private LiveCourseAdapter liveAdapter;
	/**
	 * Request body for the unfinished-courses query; initData rebuilds it, and pull-down paging
	 * and title taps change it in place.
	 */
	private Map<String, Object> params;
	/**
	 * Request body for the finished-courses query; index_count stays COUNT and only index_begin
	 * changes between requests.
	 */
	private Map<String, Object> paramsEnd;
	/**
	 * One list shared by both queries and the adapter: both callbacks append to it and the handler
	 * sorts it in place, so rows from the two queries interleave by begin time.
	 */
	private List<CourseInfo> mClassDatas;
	/**
	 * Holds only the most recently built request; every init*Task replaces it, so building and
	 * executing must stay paired with nothing in between.
	 */
	private NetAsynTask asynTask;
	private EditText input_roomNameEt;
	private SharedPreferences sp;
	private Button back;
	private TextView chat_course_numberTv;
	private CourseInfo mCourseInfo;
	private String userUuid;//用户唯一Uuid
	private String scheduleUuid;
	private boolean isCreate=true;
	/**
	 * beginUp and beginDown are the next page offsets for the unfinished and finished queries, and
	 * refState marks whether the first pull-down has happened; reloads reset all of them together.
	 */
	private int beginDown=0,beginUp=0,begin = 0,refState=0,courses=0;//courses为今天的课程数
	private LinearLayout chat_titleLL;
	/**
	 * Entry-window margin in seconds, compared against epoch seconds taken from
	 * currentTimeMillis()/1000.
	 */
	private static final long TIME = 3*60L;//s(秒)
	/**
	 * Maps a list position to whether its enter button shows; the handler fills it after sorting,
	 * so keys are positions in the sorted list.
	 */
	private Map<Integer,Boolean> map = new HashMap<>();


	/**
	 * Page size for both course queries.
	 */
	private static final int COUNT = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_live_course);

		instance = this;
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		mClassDatas = new ArrayList<>();

		//存下是否返回值
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_enter_live",false);
		// commit writes synchronously, so the onResume that follows onCreate reads false and does
		// not load the list a second time.
		editor.commit();

		Button start_liveBt = (Button) findViewById(R.id.start_liveBt);
		back = (Button) findViewById(R.id.backButton);
		chat_courseLv = (PullToRefreshListView)findViewById(R.id.chat_courseLv);

		back.setVisibility(View.VISIBLE);
		input_roomNameEt = (EditText)findViewById(R.id.input_roomNameEt);
		chat_course_numberTv = (TextView)findViewById(R.id.chat_course_numberTv);
		chat_titleLL = (LinearLayout)findViewById(R.id.chat_titleLL);
		setListener();

		// Both queries start together: the unfinished one asks for a single item at offset 0, the
		// finished one for COUNT items at offset 0, and their callbacks may arrive in either
		// order.
		initData();
		initEndData();
		// BOTH turns on pull-down, which pages unfinished courses, and pull-up, which pages
		// finished ones.
		chat_courseLv.setMode(PullToRefreshBase.Mode.BOTH);
		if (liveAdapter == null) {
			liveAdapter = new LiveCourseAdapter();
			chat_courseLv.setAdapter(liveAdapter);
		}
		chat_courseLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(YzApplication.getApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The first pull-down asks for COUNT items from offset 1, because initData already
				// fetched offset 0 with count 1. refState becomes 1, so beginUp moves from 0 to 1.
				if (refState == 0) {
					params.remove("index_begin");
					params.remove("index_count");
					params.put("index_begin", 1);
					params.put("index_count", COUNT);
					initClassTask();
					asynTask.execute(params);
					refState +=1;
					beginUp +=refState;
				}else{//正常加载：加5
					// Later pulls step by COUNT: with beginUp at 1, the next offsets are 6, 11 and
					// 16.
					beginUp +=COUNT;
					params.put("index_begin", beginUp);
					params.put("index_count", COUNT);
					initClassTask();
					asynTask.execute(params);
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(YzApplication.getApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Finished courses page by five from 0: 5, 10, 15. index_count stays at the COUNT set
				// in initEndData.
				beginDown +=COUNT;
				paramsEnd.put("index_begin", beginDown);
				initClassEndTask();
				asynTask.execute(paramsEnd);
			}
		});
		chat_courseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// 列表有头部，位置需减一
				CourseInfo courseInfo = mClassDatas.get(position-1);

				Intent intent = new Intent(VideoLiveCourseAct.this, VideoCourseStuAct.class);
				intent.putExtra("courseInfo", courseInfo);
				startActivity(intent);
			}
		});
	}

	private void setListener() {
		back.setOnClickListener(this);
		chat_titleLL.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The flag is false after onCreate. When it reads true, paging state, the entry map and
		// the list are all cleared, and both queries restart from offset 0, as a title tap does.
		boolean is_enterLive = sp.getBoolean("is_enter_live", false);
		if (is_enterLive) {
			beginUp = 0;
			beginDown = 0;
			refState = 0;
			courses = 0;
			map.clear();
			if (mClassDatas != null) {
				mClassDatas.clear();
			}
			initData();
			initEndData();
		}
		super.onResume();
	}

	
	private void initData() {
		params = new HashMap<String, Object>();
		params.put("clientType", "2");
		params.put("userUuid", userUuid);
		params.put("studentUuid", "");
		params.put("subjectId", 0);
		params.put("index_begin", beginUp);
		// The first unfinished request asks for one item only; pull-down paging continues from
		// offset 1.
		params.put("index_count", 1);
		params.put("is_Live", true);

		initClassTask();
		asynTask.execute(params);
	}
	
	private void initEndData() {
		paramsEnd = new HashMap<String, Object>();
		paramsEnd.put("clientType", "2");
		paramsEnd.put("userUuid", userUuid);
		paramsEnd.put("studentUuid", "");
		paramsEnd.put("subjectId", 0);
		paramsEnd.put("index_begin", beginDown);
		paramsEnd.put("index_count", COUNT);
		paramsEnd.put("is_Live", true);
		initClassEndTask();
		asynTask.execute(paramsEnd);
	}

	private void initClassTask() {

		// Builds the unfinished-courses request; its callback parses the result into mClassDatas
		// and leaves ordering and counts to the handler.
		asynTask = new NetAsynTask("Unfinished_Courses",
				"https://www.server.example:8902/AppSvr/UnfinishedCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						// A blank response shows the server-error toast and stops the spinner,
						// leaving the list and the offsets as they were.
						if (StringUtils.isBlank(result)) {
							Utils.toast(VideoLiveCourseAct.this, getResources().getString(R.string.server_error1));
							chat_courseLv.onRefreshComplete();
						} else {
							try {
								ArrayList<CourseInfo> classes = new ArrayList<CourseInfo>();
								JSONObject jsonObject = new JSONObject(result);
								// If any key read below is missing, its JSON getter throws and
								// control jumps to the catch. Entries already parsed from this
								// response are then dropped, since classes is appended only after
								// the loop.
								int code = jsonObject.getInt("code");
								if (code == 1) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("courses");
                                    if (jsonArray.length()>0) {

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject subject = jsonArray
													.getJSONObject(i);
											CourseInfo courseInfo = new CourseInfo();
											int scheduleId = subject.getInt("scheduleId");
											String scheduleUuid = subject.getString("scheduleUuid");
											int id = subject.getInt("courseId");
											int orgId = subject.getInt("orgId");
											String student = subject.getString("studentName");
											String teacher = subject.getString("teacherName");

											long timeBegin = subject.getLong("timeBegin");
											long timeEnd= subject.getLong("timeEnd");
											String orgnazation= subject.getString("orgName");
											String course= subject.getString("courseName");

											int status = subject.getInt("status");
											long timeSigned= subject.getLong("timeSigned");
											String room= subject.getString("room");
											String remark= subject.getString("remark");
											boolean isBk= subject.getBoolean("isBk");
											// isBook arrives as a string, and only the exact text
											// "true" counts, so "True" or "1" both give false.
											String isBookS= subject.getString("isBook");
											boolean isBook =false;
											if(isBookS.equals("true")){
												isBook = true;
											}
											boolean isLive= subject.getBoolean("isLive");
											int students= subject.getInt("students");
												// Only entries flagged isLive are kept; the others
												// are parsed and then discarded.
												if (isLive) {

											courseInfo.setScheduleId(scheduleId);
											courseInfo.setScheduleUuid(scheduleUuid);
											courseInfo.setCourseId(id);
											courseInfo.setOrgId(orgId);
											courseInfo.setOrgName(orgnazation);
											courseInfo.setStudentName(student);
											courseInfo.setRoom(room);
											courseInfo.setCourseName(course);
											courseInfo.setTeacherName(teacher);
											courseInfo.setTimeBegin(timeBegin);
											courseInfo.setTimeEnd(timeEnd);
											courseInfo.setTimeSigned(timeSigned);
											courseInfo.setRemark(remark);
											courseInfo.setStatus(status);
											courseInfo.setBk(isBk);
											courseInfo.setBook(isBook);
											courseInfo.setStudents(students);
											courseInfo.setLive(isLive);
											classes.add(courseInfo);
												}
									}
										mClassDatas.addAll(classes);

									} else {
                                        // An empty page after earlier loads means paging has
                                        // passed the end; the toast is skipped on the very first
                                        // load or while the list is still empty.
                                        if(beginUp>0 && mClassDatas.size()>0) {
											Utils.toast(VideoLiveCourseAct.this, getResources().getString(R.string.not_data));
                                        }
                                    }
                                    // The handler recomputes counts, order and the entry map on
                                    // this path even when nothing was added.
                                    handler.sendEmptyMessage(0);

								}


							} catch (JSONException e) {
								e.printStackTrace();
								// On a parse error the handler still runs, so the spinner stops
								// and the title becomes clickable again.
								handler.sendEmptyMessage(0);
							}

						}
					}

				});

	}

	private void initClassEndTask() {

		asynTask = new NetAsynTask("Finished_Courses",
				"https://www.server.example:8902/AppSvr/FinishedCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(VideoLiveCourseAct.this, getResources().getString(R.string.server_error1));
							// Undoes the step the pull-up made, floored at 0, so the next pull
							// retries the same page: if beginDown is 10, a failure sets it back to
							// 5 and the next pull asks for 10 again.
							beginDown = Math.max(0, beginDown - COUNT);
							chat_courseLv.onRefreshComplete();
						} else {
							try {
								ArrayList<CourseInfo> classes = new ArrayList<CourseInfo>();
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 1) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("courses");
									if (jsonArray.length()>0) {


										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject subject = jsonArray
													.getJSONObject(i);
											CourseInfo courseInfo = new CourseInfo();
											int scheduleId = subject.getInt("scheduleId");
											String scheduleUuid = subject.getString("scheduleUuid");
											int id = subject.getInt("courseId");
											int orgId = subject.getInt("orgId");
											String student = subject.getString("studentName");
											String teacher = subject.getString("teacherName");

											long timeBegin = subject.getLong("timeBegin");
											long timeEnd= subject.getLong("timeEnd");
											String orgnazation= subject.getString("orgName");
											String course= subject.getString("courseName");

											int status = subject.getInt("status");
											long timeSigned= subject.getLong("timeSigned");
											String room= subject.getString("room");
											String remark= subject.getString("remark");
											boolean isBk= subject.getBoolean("isBk");
											String isBookS= subject.getString("isBook");
											boolean isBook =false;
											if(isBookS.equals("true")){
												isBook = true;
											}
											boolean isLive= subject.getBoolean("isLive");
											int students= subject.getInt("students");
											if (isLive) {

												courseInfo.setScheduleId(scheduleId);
												courseInfo.setScheduleUuid(scheduleUuid);
												courseInfo.setCourseId(id);
												courseInfo.setOrgId(orgId);
												courseInfo.setOrgName(orgnazation);
												courseInfo.setStudentName(student);
												courseInfo.setRoom(room);
												courseInfo.setCourseName(course);
												courseInfo.setTeacherName(teacher);
												courseInfo.setTimeBegin(timeBegin);
												courseInfo.setTimeEnd(timeEnd);
												courseInfo.setTimeSigned(timeSigned);
												courseInfo.setRemark(remark);
												courseInfo.setStatus(status);
												courseInfo.setBk(isBk);
												courseInfo.setBook(isBook);
												courseInfo.setStudents(students);
												courseInfo.setLive(isLive);

												classes.add(courseInfo);
											}
										}
										mClassDatas.addAll(classes);

									} else {
										if(beginDown>0 && mClassDatas.size()>0) {
											Utils.toast(VideoLiveCourseAct.this, getResources().getString(R.string.not_data));
										}
									}
									handler.sendEmptyMessage(0);


								} else {
									// A non-success code also rolls the offset back and still lets
									// the handler finish the refresh.
									beginDown = Math.max(0, beginDown - COUNT);
									handler.sendEmptyMessage(0);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								beginDown = Math.max(0, beginDown - COUNT);
								handler.sendEmptyMessage(0);
							}

						}
					}

				});
	}

	private void enterRoom(String roomId) {

		Intent intent = new Intent(VideoLiveCourseAct.this, VideoLiveAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_MODE", false);
		intent.putExtra("item_chatroom", roomId);
		startActivity(intent);

	}
	/**
	 * Creates the AV channel named by the course's scheduleUuid. On success, or on code 417, it
	 * moves on to the chat-room request; any other failure or an exception posts message 2 to hide
	 * the progress dialog.
	 */
	private void createChannel(final String roomId,final CourseInfo courseInfo) {


		AVChatManager.getInstance().createRoom(roomId, courseInfo.getScheduleUuid(), new AVChatCallback<AVChatChannelInfo>() {
			@Override
			public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
				System.out.println("创建频道成功！roomTime:=" + avChatChannelInfo.getTimetagMs());
				enterRoomMap(roomId,courseInfo);

			}

			@Override
			public void onFailed(int code) {
				Utils.Log.d(LOG_TAG, "创建频道失败, code:" + code);
				System.out.println("创建频道失败, code:" + code);
				// 417：频道已存在，直接进入
				if (code == 417) {
					enterRoomMap(roomId,courseInfo);

				} else {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onException(Throwable throwable) {
				System.out.println("创建频道异常:" + throwable.getMessage());

				handler.sendEmptyMessage(2);
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * Sends the room-data request; room_id and room_name both carry the course's scheduleUuid. The
	 * local map hides the map field inside this method.
	 */
	private void setRoomData(final String roomId, final CourseInfo courseInfo, final int nowTime, final int chatRoomId) {
		Map<String, Object> map = new HashMap<>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		map.put("room_id", courseInfo.getScheduleUuid());//房间ID
		map.put("room_name", courseInfo.getScheduleUuid());
		map.put("parentUUid", AuthPreferences.getUserAccount());
		// The task must be built before execute, because setRoomDataTask replaces asynTask.
		setRoomDataTask(roomId,courseInfo,nowTime,chatRoomId);
		asynTask.execute(map);
	}

	private void setRoomDataTask(final String roomId, final CourseInfo courseInfo, final int nowTime, final int chatRoomId) {

		// On code 1 this opens VideoLiveAct with the room name, the course, the server's nowTime
		// and the chat room id. EXTRA_MODE carries isCreate, which starts true and is not
		// reassigned in this class.
		asynTask = new NetAsynTask("set_room_data", "https://www.server.example:8902/AppSvr/IMSetRoomData/", new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {

			}

			@Override
			public void afterTask(String result) {

				// Every path here ends with the dialog dismissed: directly for a blank result, and
				// through finally otherwise.
				if (StringUtils.isBlank(result)) {
					Utils.toast(VideoLiveCourseAct.this, "创建直播服务器出错！");
					dismissDialog();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");

						if (code == 1) {
							Intent intent = new Intent(VideoLiveCourseAct.this, VideoLiveAct.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("EXTRA_MODE", isCreate);
							intent.putExtra("item_chatroom", roomId);
							intent.putExtra("course", courseInfo);
							intent.putExtra("now_date",nowTime);
							intent.putExtra("chat_roomId",chatRoomId);
							startActivity(intent);
						}else{
							// Other codes are passed to Utils.toast as an int.
							Utils.toast(VideoLiveCourseAct.this, code);
						}
					}catch (Exception e) {
						e.printStackTrace();
					} finally {
						dismissDialog();
					}
				}
			}
		});

	}

	/**
	 * 检查权限
	 */
	private boolean checkPermission() {
		List<String> missed = AVChatManager.checkPermission(this);
		if (missed.size() == 0) {
			return true;
		}
		return false;
	}
	/**
	 * Returns true only when there is at least one result and all of them are granted; an empty
	 * array, which the platform delivers when a request is interrupted, counts as denied.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return grantResults.length > 0;
	}
	private void requestPermissions() {
		final List<String> missed = AVChatManager.checkPermission(this);
		final List<String> showRationale = new ArrayList<>();
		for (String permission : missed) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				showRationale.add(permission);
			}
		}
		if (showRationale.size() > 0) {
			new AlertDialog.Builder(this)
					.setMessage("你需要开通一些权限设置")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int i) {
							ActivityCompat.requestPermissions(VideoLiveCourseAct.this,
									missed.toArray(new String[missed.size()]),
									PERMISSION_REQUEST_CODE);
						}
					})
					.setNegativeButton("取消", null)
					.create()
					.show();
		} else {
			ActivityCompat.requestPermissions(this, missed.toArray(new String[missed.size()]), PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The enter button stores scheduleUuid and mCourseInfo before asking, so once both
		// permissions are granted the chain resumes at createChannel; a denial goes to
		// Utils.toast.
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (allGranted(grantResults)) {
					if (StringUtils.isNotBlank(scheduleUuid)) {
						createChannel(scheduleUuid,mCourseInfo);
					}
				} else {
					Utils.toast(VideoLiveCourseAct.this);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Draws mClassDatas rows with a recycled ViewHolder and wires each row's enter button to the
	 * live-room chain for that row's course.
	 */
	class LiveCourseAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public LiveCourseAdapter() {
			this.inflater = LayoutInflater.from(VideoLiveCourseAct.this);
		}

		@Override
		public int getCount() {
			return mClassDatas.size();
		}

		@Override
		public Object getItem(int positon) {
			return mClassDatas.get(positon);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row data is read from mClassDatas by position, so rows follow the sorted order the
			// handler left.
			final CourseInfo courseInfo = mClassDatas.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.live_course_item,
						null);

				holder.course_nameTv = (TextView) convertView
						.findViewById(R.id.course_nameTv);
				holder.course_timeTv = (TextView) convertView
						.findViewById(R.id.course_timeTv);
				holder.course_studentsTv = (TextView) convertView
						.findViewById(R.id.course_studentsTv);
				holder.course_statusIv1 = (ImageView) convertView
						.findViewById(R.id.course_statusIv1);
				holder.course_statusLL = (LinearLayout) convertView
						.findViewById(R.id.course_statusLL);
				holder.enter_roomBt=(Button)convertView.findViewById(R.id.enter_roomBt);
				holder.chat_statusTv1 = (TextView) convertView
						.findViewById(R.id.chat_statusTv1);
				holder.chat_statusTv2 = (TextView) convertView
						.findViewById(R.id.chat_statusTv2);
				holder.chat_statusTv3 = (TextView) convertView
						.findViewById(R.id.chat_statusTv3);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.course_nameTv.setText(courseInfo.getCourseName());
			holder.course_studentsTv.setText("学生"+courseInfo.getStudents()+"人");

			// The begin shows month, day and time and the end shows only time; both fill the
			// qingjia_date_time format string.
			String begin = DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "MM.dd HH:mm");
			String end = DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(), "HH:mm");
			String textString=getResources().getString(R.string.qingjia_date_time);
			String showString = String.format(textString, begin, end);
			holder.course_timeTv.setText(showString);

			// A row with no map entry keeps whatever button visibility its recycled view last had.
			if (map.containsKey(position)) {
				if (map.get(position)) {
					holder.enter_roomBt.setVisibility(View.VISIBLE);
				}else{
					holder.enter_roomBt.setVisibility(View.GONE);
				}
			}
			if (courseInfo.isBook()) {
				holder.chat_statusTv1.setVisibility(View.VISIBLE);
			} else {
				holder.chat_statusTv1.setVisibility(View.GONE);
			}
			// Status sets the icon, label and colours, but later checks can still change the icon:
			// an enterable row switches to item_img1, and any row with timeSigned above 0 ends on
			// item_img3, which overrides both.
			if (courseInfo.getStatus() == 8) {//旷课
				holder.course_statusIv1.setImageResource(R.drawable.item_img2);
				holder.chat_statusTv2.setText("旷课");
				holder.chat_statusTv2.setVisibility(View.VISIBLE);
				holder.chat_statusTv2.setTextColor(Color.parseColor("#F87D8A"));
				holder.course_timeTv.setTextColor(Color.parseColor("#F87D8A"));
			}else if (courseInfo.getStatus() == 4) {//未上课
				holder.course_statusIv1.setImageResource(R.drawable.item_img4);
				holder.chat_statusTv2.setText("未上课");
				holder.chat_statusTv2.setTextColor(Color.parseColor("#4A90E2"));
				holder.chat_statusTv2.setVisibility(View.VISIBLE);
				holder.course_timeTv.setTextColor(Color.parseColor("#4A90E2"));
			}else if (courseInfo.getStatus() == 7) {//未开课
				holder.chat_statusTv2.setVisibility(View.VISIBLE);
				holder.course_statusIv1.setImageResource(R.drawable.item_img5);
				holder.chat_statusTv2.setText("未开课");
				holder.chat_statusTv2.setTextColor(Color.parseColor("#dfdfdf"));
				holder.course_timeTv.setTextColor(Color.parseColor("#333333"));
			}else if (courseInfo.getStatus() == 2) {
				holder.course_statusIv1.setImageResource(R.drawable.item_img1);
				holder.chat_statusTv2.setVisibility(View.GONE);
				holder.course_timeTv.setTextColor(Color.parseColor("#FF9600"));
			}else if (courseInfo.getStatus() == 1) {//出勤
				holder.chat_statusTv2.setText("出勤");
				holder.course_timeTv.setTextColor(Color.parseColor("#67C067"));
				holder.chat_statusTv2.setTextColor(Color.parseColor("#67C067"));
				holder.chat_statusTv2.setVisibility(View.VISIBLE);
				holder.course_statusIv1.setImageResource(R.drawable.item_img3);
			}
			// Repeated after the status block so that an enterable row's icon replaces the status
			// icon.
			if (map.containsKey(position)) {
				if (map.get(position)) {
					holder.enter_roomBt.setVisibility(View.VISIBLE);
					holder.course_statusIv1.setImageResource(R.drawable.item_img1);
				}else{
					holder.enter_roomBt.setVisibility(View.GONE);
				}
			}
			if (courseInfo.getTimeSigned()>0) {
				holder.course_statusIv1.setImageResource(R.drawable.item_img3);
			}

			// A new listener is set on every bind, so a recycled button always acts for the course
			// now shown.
			holder.enter_roomBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtil.isNetAvailable(VideoLiveCourseAct.this)) {
						Utils.toast(VideoLiveCourseAct.this, "网络连接失败，请检查你的网络设置");
					} else {
						// Saved so that onRequestPermissionsResult can resume with this course if
						// permissions have to be requested first.
						mCourseInfo = courseInfo;
						if( Utils.getPermissions1(VideoLiveCourseAct.this, Manifest.permission.CAMERA) &&
								// 获取录音的权限
								Utils.getPermissions1(VideoLiveCourseAct.this, Manifest.permission.RECORD_AUDIO)){
							// 音视频已经获取到了所有权限
							scheduleUuid = courseInfo.getScheduleUuid();

							if (StringUtils.isNotBlank(courseInfo.getScheduleUuid())) {
								// Message 1 shows the progress dialog before the channel is
								// created; a blank scheduleUuid makes the tap do nothing here.
								handler.sendEmptyMessage(1);
								createChannel(courseInfo.getScheduleUuid(),courseInfo);
							}

						}else{
							scheduleUuid = courseInfo.getScheduleUuid();
							// 进入音视频之前先判断权限
							ActivityCompat.requestPermissions(VideoLiveCourseAct.this, new String[] { Manifest.permission.CAMERA,
									Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_CODE);
						}


					}


				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView chat_statusTv1, chat_statusTv2,chat_statusTv3;
			TextView course_nameTv, course_timeTv, course_studentsTv;
			ImageView course_statusIv1;
			LinearLayout course_statusLL;
			Button enter_roomBt;
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.backButton:
				finish();
				break;
			// A title tap disables the title, clears all paging state and the list, and reloads
			// both queries from offset 0. Each query's handler message re-enables it, so whichever
			// reply arrives first makes the title clickable again.
			case R.id.chat_titleLL:
				chat_titleLL.setClickable(false);
				beginUp = 0;
				beginDown = 0;
				refState = 0;
				courses = 0;
				map.clear();
				if (mClassDatas != null) {
					mClassDatas.clear();
				}
				// The unfinished query restarts with one item from offset 0, matching initData.
				params.put("index_begin", beginUp);
				params.put("index_count", 1);

				initClassTask();
				asynTask.execute(params);


				paramsEnd.put("index_begin", beginDown);
				initClassEndTask();
				asynTask.execute(paramsEnd);
				break;
			default:
				break;
		}
	}


	/**
	 * Built while the activity is being constructed, so it handles messages on the main thread.
	 * Network callbacks post to it: 0 rebuilds the list state, 1 shows the progress dialog, 2
	 * hides it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (mClassDatas.size()>0) {
						// Today's count compares the MM.dd text of now and of each begin time, so
						// the year plays no part.
						courses=0;
						for (int i = 0; i <  mClassDatas.size(); i++) {
							CourseInfo course = mClassDatas.get(i);
							String curr = DateUtil.formatTimeToDateString(System.currentTimeMillis() / 1000L, "MM.dd");
							String begin = DateUtil.formatTimeToDateString(course.getTimeBegin(), "MM.dd");
							if (curr.equals(begin)) {
								courses ++;
							}
						}
						// Sorts the newest begin time first; the entry map below is keyed by these
						// sorted positions.
						Collections.sort(mClassDatas, new Comparator<CourseInfo>() {
							@Override
							public int compare(CourseInfo o1, CourseInfo o2) {
								return (int) (o2.getTimeBegin() - o1.getTimeBegin());
							}
						});
						// 上课前后TIME秒内可进入直播间
						for (int i = 0; i < mClassDatas.size(); i++) {
							long currTime=System.currentTimeMillis()/1000L;
							// Example: with begin 1000, end 4600 and TIME 180, the row is
							// enterable from 820 through 4780 inclusive.
							if(currTime>=mClassDatas.get(i).getTimeBegin()-TIME && currTime<=mClassDatas.get(i).getTimeEnd()+TIME){
										map.put(i, true);
							}else{
								map.put(i, false);
							}
						}
					}
					// When the list is empty, courses is not recomputed and shows its current
					// value, which every reload resets to 0.
					chat_course_numberTv.setText(courses+"");
					liveAdapter.notifyDataSetChanged();
					chat_courseLv.onRefreshComplete();
					chat_titleLL.setClickable(true);
					break;
				case 1:
					showDialog();
					break;
				case 2:
					dismissDialog();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Asks the server to create a chat room for the course. room_name appends the current epoch
	 * seconds to the scheduleUuid, so taps in different seconds send different names; the local
	 * map hides the field.
	 */
	private void enterRoomMap(String scheduleUuid,final CourseInfo courseInfo) {

		Map<String, Object> map = new HashMap<>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);//老师
		map.put("scheduleUuid", scheduleUuid);
		map.put("room_name", scheduleUuid+"_"+System.currentTimeMillis()/1000L);
		initEnterRoom(courseInfo);
		asynTask.execute(map);
	}
	private void initEnterRoom(final CourseInfo courseInfo) {
		// beforeTask shows the progress dialog, which message 1 may already have shown. On code 1,
		// chatRoomId and nowTime are read as ints and passed on to setRoomData, while code 36 and
		// other codes each toast their own message and dismiss.
		asynTask = new NetAsynTask("create_room_ident",
				"https://www.server.example:8902/AppSvr/IMCreateRoom/", new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
				showDialog();
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					Utils.toast(VideoLiveCourseAct.this, "创建聊天室服务器出错！");
					dismissDialog();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							int roomId = jsonObject.getInt("chatRoomId");
							int nowTime = jsonObject.getInt("nowTime");
							setRoomData(courseInfo.getScheduleUuid(), courseInfo, nowTime,
									roomId);
						}else {
							if (code == 36){
								Utils.toast(VideoLiveCourseAct.this, "该课程快要结束或者已经结束，无法创建聊天室！");
							} else {
								Utils.toast(VideoLiveCourseAct.this, "创建聊天室失败（"+code+"）");
							}
							dismissDialog();
						}
					} catch (Exception e ){
						e.printStackTrace();
						dismissDialog();
					}
				}
			}
		});

	}

}
