package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Homework editing screen for a class session: a grid of the video, voice note and pictures, four
 * behaviour ratings, and a student list that opens each student's own homework.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {

	private ImageView mIv_deleteRecord, mIv_record, mIv_play, mIv_close, mIv_finish;
	private Button mShoot_button;
	private RelativeLayout mRl_firstLead;

	private Button video_popup1;
	private Button pic_photo_popup;
	private Button video_popup2;
	private Button pic_cancel_popup;
	private Button pic_camera_popup;
	private Button video_cancel_popup;
	private Button record_cancel_popup;
	private Button record_finish_popup;

	private Button backButton;
	private String userUuid="";
	private String cover="";
	private Course course = null;

	private SharedPreferences sp;
	private RelativeLayout rl_share_pro;
	private ImageView iv_share_img;
	private String recordFilePath = null;
	private boolean isPlay = false;

	private SharedPreferences backSP;// 返回时数据保存

	private Button send_workBt;
	private Button feedback_msg_sendBT;

	private Button titleRightButton;
	private ProgressDialog dialog;
	private NetAsynTask asynTask;

	private ImageView titleShareImage;// 标题分享按钮

	// 作业描述打开添加图片和声音的ImageView
	private ImageView open_startPic_image, open_startRecord_image;

	// 选择图片的ArrayList
	private List<String> selectedPicture = new ArrayList<String>();

	private int status; // 作业状态

	private int mBackgroundColorNormal;
	private int mBackgroundColorPress;

	// 作业点评的4个ImageView用于点击
	private ImageView record_img_start, record_img_play, record_img_stop;
	private ImageView record_img_start_ydd;

	// 用于存储老师作业点评提交参数的对象
	private ReqHomeworkPack homework = new ReqHomeworkPack();

	private MyGridView main_point_gv_pic;// 主要重点的GridView
	private LinearLayout recording_re_linear; // 用于点击录音的布局
	private LinearLayout voice_del_linear; // 删除录音的布局
	private ImageView voice_play_imgIv; // 录音播放的控件
	private LinearLayout record_img_start_gzbj; // 赞赏布局
	private int homeworkId = 0;

	// 存储点击删除时获取key的List<String>
	private List<String> delKeys = new ArrayList<String>();

	private MainPointAdapter adapter;

	private TextView work_comment_headTv; // 作业点评标题的TextView
	private RelativeLayout much_stu_relative;

	private RelativeLayout much_parent_relative;

	// 以下部分为班级作业所需控件和变量
	private RatingBar work_ratingbar_1; // 守纪
	private RatingBar work_ratingbar_2; // 专注
	private RatingBar work_ratingbar_3; // 讨论
	private RatingBar work_ratingbar_4; // 主动
	private ImageView work_attendance_stateIv; // 出勤状态控件

	// 以下部分是班级作业所需的变量
	private MuchStudentAdapter stuAdapter;
	private MuchStudentAdapter2 stuAdapter2;
	private List<SubHomeworkInfo> allStudentList; // 用于班级作业所有学生的List

	private MyListView much_stu_list;

	private String mRecordPathTemp;// 本地录音文件的路径
	private String mRecordPath;// 本地录音文件的路径
	private String mNetRecordPath;// 网络下载录音的路径

	private RelativeLayout work_stuNumRl;

	/**
	 * SharedPreferences key holding the teacher's local recording path for this screen; onResume
	 * writes it whenever a pending recording is picked up.
	 */
	private String LOCALRECORD = "localRecordPath_Teacher_much"; // 老师存储的本地录音的SpPath--明细
	private int nowTime = 0;

	/**
	 * Builds the request for the server's current time. Only code 1 counts as success: nowTime is
	 * stored before handler message 7 is sent. Any other code is shown in the toast, and parse
	 * errors are only printed.
	 */
	private void initNowTimeTask() {
		asynTask = new NetAsynTask("find_students", "https://api.example:8902/AppSvr/GetTimeNow/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
			}

			@Override
			public void afterTask(String result) {
				if (StringUtils.isBlank(result)) {
					Utils.toast(NewHomeworkEditMuchAct.this, "获取服务器当前时间出错！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							nowTime = jsonObject.getInt("nowTime");
							handler.sendEmptyMessage(7);
						} else {
							Utils.toast(NewHomeworkEditMuchAct.this, "未获取到服务器当前时间！" + code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		@Instrumented
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
			// Each bar's rating is cut to an int before adding, so half stars are dropped. For
			// example 3.5 + 4 + 2 + 5 shows "总星：14".
			int workSun1 = (int) work_ratingbar_1.getRating() + (int) work_ratingbar_2.getRating()
					+ (int) work_ratingbar_3.getRating() + (int) work_ratingbar_4.getRating();
			sun_ratingTv.setText("总星：" + workSun1);
		}

	}

	private void loadIntent() {
		// Both the normal and the pressed colour come from the same resource, so pressing does not
		// change the colour.
		mBackgroundColorNormal = getResources().getColor(R.color.black_);
		mBackgroundColorPress = getResources().getColor(R.color.black_);
	}

	/**
	 * Picks one attendance icon for the whole class. Any student with schedule status 0 wins.
	 * Otherwise any student with status 4 wins. Otherwise, and also for an empty list, the
	 * all-present icon is shown. Each loop stops at its first match, so one and three are only
	 * ever 0 or 1.
	 */
	private void modfiyAttendanceState(List<SubHomeworkInfo> workList) {
		int one = 0;
		int three = 0;
		for (int i = 0; i < workList.size(); i++) {
			SubHomeworkInfo sub = workList.get(i);
			if (sub.getScheduleStatus() == 0) {
				one++;
				break;
			}
		}
		if (one == 0) {
			for (int i = 0; i < workList.size(); i++) {
				SubHomeworkInfo sub = workList.get(i);
				if (sub.getScheduleStatus() == 4) {
					three++;
					break;
				}
			}
		}

		if (one != 0) {
			work_attendance_stateIv.setImageResource(R.drawable.work_much_notatt);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}
		if (three != 0) {
			work_attendance_stateIv.setImageResource(R.drawable.work_much_abs);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}
		if (one == 0 && three == 0) {
			work_attendance_stateIv.setImageResource(R.drawable.work_much_allattendance);
			work_attendance_stateIv.setVisibility(View.VISIBLE);
		}

	}

	private void setListener() {
		MuchActivityListener listener = new MuchActivityListener();
		mIv_deleteRecord.setOnClickListener(listener);
		mIv_play.setOnClickListener(listener);
		mIv_record.setOnClickListener(listener);
		mIv_close.setOnClickListener(listener);
		mIv_finish.setOnClickListener(listener);
		mShoot_button.setOnClickListener(listener);

		work_stuNumRl.setOnClickListener(listener);
		work_comment_headTv.setOnClickListener(listener);
		video_cancel_popup.setOnClickListener(listener);
		video_popup1.setOnClickListener(listener);
		video_popup2.setOnClickListener(listener);

		titleShareImage.setOnClickListener(listener);
		iv_share_img.setOnClickListener(listener);
		rl_share_pro.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);

		open_startPic_image.setOnClickListener(listener);
		open_startRecord_image.setOnClickListener(listener);

		pic_cancel_popup.setOnClickListener(listener);
		pic_camera_popup.setOnClickListener(listener);
		pic_photo_popup.setOnClickListener(listener);
		record_cancel_popup.setOnClickListener(listener);
		record_finish_popup.setOnClickListener(listener);
		record_img_start.setOnClickListener(listener);
		record_img_play.setOnClickListener(listener);
		record_img_stop.setOnClickListener(listener);
		recording_re_linear.setOnClickListener(listener);
		voice_play_imgIv.setOnClickListener(listener);
		voice_del_linear.setOnClickListener(listener);
		send_workBt.setOnClickListener(listener);
		record_img_start_ydd.setOnClickListener(listener);
		record_img_start_gzbj.setOnClickListener(listener);
		much_stu_relative.setOnClickListener(listener);
		much_parent_relative.setOnClickListener(listener);
		feedback_msg_sendBT.setOnClickListener(listener);
		mRl_firstLead.setOnClickListener(listener);

		RatingBarListener ratingListener = new RatingBarListener();
		work_ratingbar_1.setOnRatingBarChangeListener(ratingListener); // 守纪
		work_ratingbar_2.setOnRatingBarChangeListener(ratingListener); // 专注
		work_ratingbar_3.setOnRatingBarChangeListener(ratingListener); // 讨论
		work_ratingbar_4.setOnRatingBarChangeListener(ratingListener); // 主动

		// Grid layout: position 0 is the video, position 1 is the voice note of the description,
		// and positions from 2 on are pictures at selectedPicture index position - 2.
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				if (position == 0) {
					// A downloaded recording is preferred over a local one. If neither path is
					// set, the tap does nothing.
					if (!TextUtils.isEmpty(mNetRecordPath)) {
						Intent intent = new Intent(NewHomeworkEditMuchAct.this, PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mNetRecordPath);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mRecordPath)) {
						Intent intent = new Intent(NewHomeworkEditMuchAct.this, VideoPlayerActivity1.class);
						intent.putExtra("recordPath", mRecordPath);
						startActivity(intent);
					}
				} else if (position == 1) { // 点击作业描述的录音播放录音
					MainPointAdapter.ViewHolder2 viewHolder2 = (MainPointAdapter.ViewHolder2) view.getTag();

					if (StringUtils.isNotBlank(recordFilePath)) {
						// isPlay true means the next tap starts playback. Each tap flips it and
						// swaps the icon and label to match.
						if (isPlay) {
							viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
							viewHolder2.homework_voiceStateTv.setText("正在播放");

							startPlayPageRecord(viewHolder2);
							isPlay = false;
						} else if (!isPlay) {
							viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
							viewHolder2.homework_voiceStateTv.setText("点击播放录音");

							stopPlayRecord();
							isPlay = true;
						}
					}
				} else { // 查看图片放大器
					String[] photoURLs = new String[selectedPicture.size()];
					String[] descs = new String[selectedPicture.size()];
					for (int i = 0; i < selectedPicture.size(); i++) {
						if (selectedPicture.get(i).substring(0, 4).equals("http")) {
							photoURLs[i] = selectedPicture.get(i);
						} else {
							photoURLs[i] = "file://" + selectedPicture.get(i);
						}

						// Page labels count from 1, for example "2 / 5" for the second of five
						// pictures.
						descs[i] = (i + 1) + " / " + selectedPicture.size();
					}

					Intent intent = new Intent(NewHomeworkEditMuchAct.this, PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					// Shifted by 2 so the pager opens at the tapped picture rather than at the
					// video or voice cells.
					intent.putExtra("position", position - 2);
					startActivity(intent);
				}
			}
		});

		// 长按删除图片
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only picture cells can be deleted; a long press on the video or voice cell is
				// consumed without a dialog.
				if (position >= 2) {
					AlertDialog dialog = new AlertDialog.Builder(NewHomeworkEditMuchAct.this)
							.setTitle(getResources().getString(R.string.prompt))
							.setMessage(getResources().getString(R.string.isDelete_photo))
							.setPositiveButton(getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int which) {
											VdsAgent.onClick(this, dialog, which);
											// Local picture: its path is dropped from the
											// attachment URLs, and the backPics set is rewritten
											// from the current selectedPicture list. When the list
											// is empty, an empty set is stored so the saved
											// pictures are cleared too.
											if (!"http"
													.equals(selectedPicture.get(position - 2).substring(0, 4))) {
												String url = (String) selectedPicture.get(position - 2);
												homework.getAttachment().getPictureURLs().remove(url);
												SharedPreferences.Editor edit = backSP.edit();
												Set<String> pictureSet = new TreeSet<String>();
												// 当删除一个图片时，就判断图片的SP中图片集合是否还有值，有的话就将集合遍历存入Set集合，再将此Set集合添加到SP即可。
												if (selectedPicture != null && selectedPicture.size() > 0) {
													for (int i = 0; i < selectedPicture.size(); i++) {
														pictureSet.add(selectedPicture.get(i));
													}
													edit.putStringSet("backPics", pictureSet);
												} else {
													// 当前列表中没有值就存入空的Set集合
													edit.putStringSet("backPics", pictureSet);
												}
												edit.commit();

												handler.sendEmptyMessage(6);
											} else if ("http".equals(
													selectedPicture.get(position - 2).substring(0, 4))) {
												String url = (String) selectedPicture.get(position - 2);
												// Remote picture: the key is the last path segment,
												// for example ".../img/ab12.jpg" gives "ab12.jpg".
												// It is kept in delKeys, and the URL and key are
												// removed from the attachment.
												String[] keyLast = url.split("/");
												String key = keyLast[keyLast.length - 1];
												delKeys.add(key);
												homework.getAttachment().getPictureURLs().remove(url);
												homework.getAttachment().getPictures().remove(key);
												handler.sendEmptyMessage(6);
											}
										}
									})
							.setNegativeButton(getResources().getString(R.string.cancel), null).create();

					// The builder always returns an AlertDialog here, so VdsAgent.showDialog is
					// the branch that runs.
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog((AlertDialog) dialog);
					}

				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}
		});

		much_stu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Once a homework id exists, rows come from stuAdapter2; before that they come
				// from stuAdapter. The row position must index whichever adapter is attached to
				// the list.
				if (homeworkId > 0) {
					// The flag is cleared before opening the student screen, so onResume reloads
					// only if that screen sets it again.
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("course", cover); // 图片
					bundle.putSerializable("courseInfo", course);
					SubHomeworkInfo sub = (SubHomeworkInfo) stuAdapter2.getItem(position);
					bundle.putSerializable("subHomeworkInfo", sub);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent intent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("course", cover); // 图片
					bundle.putSerializable("courseInfo", course);
					SubHomeworkInfo sub = (SubHomeworkInfo) stuAdapter.getItem(position);
					bundle.putSerializable("subHomeworkInfo", sub);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Builds the request for the course's student list. The list is cleared before the code is
	 * checked, so a non-1 code leaves it empty. The progress dialog is dismissed on every path:
	 * explicitly for a blank result, and in finally otherwise.
	 */
	private void initStudentListTask() {
		asynTask = new NetAsynTask("course_allstudent_ident", "https://api.example:8902/AppSvr/CourseStudents/",
				new NetAsynTask.NetTaskCallback() {

			@Override
			public void beforeTask() {
				showDialog();
			}

			@Override
			public void afterTask(String result) {

				if (StringUtils.isBlank(result)) {
					showToast(NewHomeworkEditMuchAct.this,
							getResources().getString(R.string.getStuInfo_error));
					dismissDialog();
				} else {
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						allStudentList.clear();
						if (code == 1) {

							JSONArray dataArray = dataJson.getJSONArray("students");

							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject stuJson = dataArray.getJSONObject(i);

								// These locals shadow the homeworkId and status fields; only the
								// new SubHomeworkInfo gets the values, not the activity.
								int homeworkId = stuJson.getInt("homeworkId"); // 作业ID
								int status = stuJson.getInt("status"); // 作业状态

								SubHomeworkInfo subInfo = new SubHomeworkInfo();
								subInfo.setHomeworkId(homeworkId);
								subInfo.setStatus(status);

								allStudentList.add(subInfo);
							}
							handler.sendEmptyMessage(2);

						} else {
							showToast(NewHomeworkEditMuchAct.this,
									getResources().getString(R.string.getStuInfo_error1) + "（" + code + "）");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dismissDialog();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Data is fetched again only when the student screen or the homework check has raised its
		// flag. A fresh task is built right before each execute.
		boolean is_backmsg = SharedPrefsUtil.getValue(this, "is_parentbackmsg", false);
		boolean is_check = sp.getBoolean("is_chechwork", false);
		if (is_backmsg || is_check) {
			// With a homework id, the homework itself is loaded using student, org and schedule
			// ids. Without one, only the schedule's student list is loaded.
			if (homeworkId > 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("clientType", "2");
				map.put("userUuid", userUuid);
				map.put("studentUuid", course.getStudentUuid());
				map.put("org_id", course.getOrgId());
				map.put("homework_id", homeworkId);
				map.put("scheduleUuid", course.getScheduleUuid());

				initWorkTask(); // 获取需要显示的内容
				asynTask.execute(map);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("clientType", "2");
				map.put("userUuid", userUuid);
				map.put("scheduleUuid", course.getScheduleUuid());

				initStudentListTask(); // 获取需要显示的内容
				asynTask.execute(map);
			}
		}

		// A recording handed back under video_temp_teacher is used once. It becomes mRecordPath,
		// is saved under LOCALRECORD, the grid adapter is rebuilt so cell 0 picks it up, and the
		// temp key is then blanked so later resumes skip this block.
		mRecordPathTemp = sp.getString("video_temp_teacher", "");

		if (StringUtils.isNotBlank(mRecordPathTemp)) {
			mRecordPath = mRecordPathTemp;
			sp.edit().putString(LOCALRECORD, mRecordPath).commit();

			adapter = new MainPointAdapter(this);
			main_point_gv_pic.setAdapter(adapter);
			sp.edit().putString("video_temp_teacher", "").commit();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
