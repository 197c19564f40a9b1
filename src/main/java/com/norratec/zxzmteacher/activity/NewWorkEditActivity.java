/*
 * Lets a teacher assign homework to one student: it shows the student passed in the intent, may
 * fetch an existing homework's grades and sections from the server, lists the sections and, on
 * send, uploads their local pictures and recordings before posting the whole homework. Sections
 * live in the static list YzConstant.sendHomeworks, which the adapter wraps directly, so the
 * fetch, the upload callbacks and the list view all read and write the same list. A radio group
 * switches between the section list, four rating bars and a jump to the message screen, while
 * SharedPreferences flags carry state across screens. Sending is gated by the pendingUploads
 * counter: upload callbacks call uploadFinished, and the request held in pendingReq goes out once
 * the count drops to zero.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 布置作业
 */
public class NewWorkEditActivity extends BaseActivity{
	private TextView titleText;// 标题
	private Button backButton;// 返回
	private Button titleRightButton;// 右边发送按钮

	private RadioGroup work_edit_radio;
	private RadioButton work_edit_radiobutton_1;
	private RadioButton work_edit_radiobutton_2;
	private RadioButton work_edit_radiobutton_3;
	private RelativeLayout work_edit_relative_2;
	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;

	private LinearLayout work_edit_linear;
	private ListView work_edit_lsit;
	private RoundImageView work_edit_head;
	private TextView work_edit_stuname;
	private TextView work_edit_stu_content;
	private Button work_add_button;

	private SharedPreferences sp;
	private String userUuid;
	/**
	 * Set to true in preferences just before the message screen opens; onResume reads it back to
	 * reopen on the grades panel.
	 */
	private boolean isSeeWork = false;
	/**
	 * Student and course being edited, read from the "work" intent extra; findViews dereferences
	 * it at once, so the extra is required.
	 */
	private HomeworkComp work;
	private boolean isModifyHomework = false;
	/**
	 * Zero means a homework that has not been sent yet; a positive id triggers the fetch and
	 * unlocks the message option.
	 */
	private int homeworkId = 0;
	/**
	 * Filled only by a successful fetch and read by handler to set the rating bars.
	 */
	private ReqHomeworkPack homework;
	/**
	 * Shared slot reassigned by every request this screen builds (fetch, each token request, the
	 * final send); each task is executed right after it is assigned.
	 */
	private NetAsynTask asynTask;
	private NewWorkEditAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Outstanding uploads plus one guard that the send click removes itself, so the request cannot
	 * go out while uploads are still being scheduled.
	 */
	private int pendingUploads = 0;
	/**
	 * Request body waiting for uploads; cleared as it is handed off, so the send fires only once.
	 */
	private Map<String, Object> pendingReq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_work_edit);

		findViews();
		setListener();
		initDialog();
	}

	/**
	 * Refreshes the list each time this screen comes back, since the shared section list may have
	 * changed while another screen was on top.
	 */
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		// The flag is true only after the message screen was opened, so returning from it restores
		// the grades panel and radio button.
		isSeeWork = sp.getBoolean("isSeeWork", false);
		if (isSeeWork) {
			work_edit_linear.setVisibility(View.GONE);
			work_edit_relative_2.setVisibility(View.VISIBLE);
			work_edit_radio.check(work_edit_radiobutton_2.getId());
		}
	};

	/**
	 * 创建发送作业弹出框
	 */
	private void initDialog(){
		// Built once and reused; the null check keeps repeated calls from creating a second
		// dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送作业，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void findViews() {
		// Besides binding views, this method loads preferences, starts the fetch and creates the
		// adapter, so it must run before setListener and onResume.
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		isModifyHomework = sp.getBoolean("isModifyHomework", false);
		SharedPreferences.Editor editor = sp.edit();
		// Resets the flag so that a fresh start of this screen never begins on the grades panel.
		editor.putBoolean("isSeeWork", false);
		editor.commit();

		Intent intent = getIntent();
		work = (HomeworkComp) intent.getExtras().getSerializable("work");

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);

		work_edit_radio = (RadioGroup) findViewById(R.id.work_edit_radio);
		work_edit_radiobutton_1 = (RadioButton) findViewById(R.id.work_edit_radiobutton_1);
		work_edit_radiobutton_2 = (RadioButton) findViewById(R.id.work_edit_radiobutton_2);
		work_edit_radiobutton_3 = (RadioButton) findViewById(R.id.work_edit_radiobutton_3);
		work_edit_relative_2 = (RelativeLayout) findViewById(R.id.work_edit_relative_2);
		work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);
		work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);

		work_edit_linear = (LinearLayout) findViewById(R.id.work_edit_linear);
		work_edit_lsit = (ListView) findViewById(R.id.work_edit_lsit);
		work_edit_head = (RoundImageView) findViewById(R.id.work_edit_head);
		work_edit_stuname = (TextView) findViewById(R.id.work_edit_stuname);
		work_edit_stu_content = (TextView) findViewById(R.id.work_edit_stu_content);
		work_add_button = (Button) findViewById(R.id.work_add_button);

		titleText.setText("布置作业");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("发送");
		titleRightButton.setVisibility(View.VISIBLE);

		// Only an existing homework has content to load; for a new one the list starts with
		// whatever sendHomeworks already holds.
		homeworkId = work.getHomeworkId();
		if (homeworkId > 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("studentUuid", work.getUuid());
			map.put("org_id", work.getOrgId());
			map.put("homework_id", homeworkId);
			initWorkTask();
			asynTask.execute(map);
		}

		// Picasso loads the avatar asynchronously, showing the fallback drawable while loading and
		// on error; a blank URL uses the same drawable directly.
		String headUrl = work.getIconURL();
		if (StringUtils.isNotBlank(headUrl)) {
			Picasso.with(this).load(headUrl).placeholder(R.drawable.pic_failed_1).error(R.drawable.pic_failed_1)
					.into(work_edit_head);
		} else {
			work_edit_head.setImageDrawable(this.getResources().getDrawable(R.drawable.pic_failed_1));
		}
		work_edit_stuname.setText(work.getName()+"");
		work_edit_stu_content.setText(work.getCourseName()+"");

		// 默认选中第一项
		work_edit_radio.check(work_edit_radiobutton_1.getId());

		// 传入待发送的作业集合
		adapter = new NewWorkEditAdapter(YzConstant.sendHomeworks);
		work_edit_lsit.setAdapter(adapter);
	}
	/**
	 * 获取学生作业
	 */
	private void initWorkTask() {
		// The fetch callback parses the reply and appends every section to the shared list, then
		// hands off to handler to update the views.
		asynTask = new NetAsynTask("get_homework_ident", "https://www.edu-service.example:8902/AppSvr/GetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						// Paired with dismissDialog in afterTask, which runs on the blank reply
						// and, through finally, on every other path.
						showDialog();
					}

					@Override
					public void afterTask(String jsonVal) {
						// A blank reply means the request itself failed, so no JSON parsing is
						// attempted.
						if (StringUtils.isBlank(jsonVal)) {
							showToast(NewWorkEditActivity.this, "获取作业服务器出错");
							dismissDialog();
							return;
						}
						try {
							JSONObject dataJson = new JSONObject(jsonVal);
							int code = dataJson.getInt("code");
							// A code of 1 is the only success value; any other code is shown to
							// the user and nothing is stored.
							if (code == 1) {
								homework = new ReqHomeworkPack();
								long setTime = dataJson.getLong("setTime");
								int grade1 = dataJson.getInt("grade1");
								int grade2 = dataJson.getInt("grade2");
								int grade3 = dataJson.getInt("grade3");
								int grade4 = dataJson.getInt("grade4");
								homework.setSetTime(setTime);
								homework.setGrade1(grade1);
								homework.setGrade2(grade2);
								homework.setGrade3(grade3);
								homework.setGrade4(grade4);
								JSONArray arrayData = dataJson.getJSONArray("sections");
								// Any missing key throws a JSONException, which abandons the rest
								// of the parse; sections appended before the throw stay in the
								// list.
								for (int i = 0; i < arrayData.length(); i++) {
									Sections section = new Sections();
									JSONObject secJson = arrayData.getJSONObject(i);
									String bookName = secJson.getString("bookName");
									String coverURL = secJson.getString("coverURL");
									String isbn = secJson.getString("isbn");
									String author = secJson.getString("author");
									List<String> chapters = new ArrayList<String>();
									JSONArray chatArray = secJson.getJSONArray("chapters");
									for (int j = 0; j < chatArray.length(); j++) {
										chapters.add(chatArray.getString(j));
									}
									String note = secJson.getString("note");
									List<String> pictureURLs = new ArrayList<String>();
									JSONArray picArray = secJson.getJSONArray("pictureURLs");
									for (int k = 0; k < picArray.length(); k++) {
										pictureURLs.add(picArray.getString(k));
									}
									String voiceURL = secJson.getString("voiceURL");

									section.setBookName(bookName);
									section.setCoverURL(coverURL);
									section.setIsbn(isbn);
									section.setAuthor(author);
									section.setChapters(chapters);
									section.setNote(note);
									section.setPictureURLs(pictureURLs);
									section.setVoiceURL(voiceURL);
									// Appends without clearing, so sections already in the shared
									// list are kept and these are added after them.
									YzConstant.sendHomeworks.add(section);
								}
								// The what value is ignored; any message makes handler copy the
								// grades and refresh the list.
								handler.sendEmptyMessage(0);
							} else {
								showToast(NewWorkEditActivity.this, "获取作业失败，错误码(" + code + ")");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(NewWorkEditActivity.this, "获取作业失败");
						} finally {
							// Runs even after the early return for a non-success code, so the
							// dialog is closed on all paths after parsing starts.
							dismissDialog();
						}
					};
				});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread's
	 * looper and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Stored grades are whole numbers, so each bar shows full stars, for example 4 becomes
			// 4.0.
			work_ratingbar_1.setRating(homework.getGrade1());
			work_ratingbar_2.setRating(homework.getGrade2());
			work_ratingbar_3.setRating(homework.getGrade3());
			work_ratingbar_4.setRating(homework.getGrade4());
			adapter.notifyDataSetChanged();
		};
	};

	/**
	 * 返回键提示
	 */
	private void fisActivity(){
		// Confirming discards the edit: the screen finishes, the flag resets and the shared list
		// is emptied, so the next session starts empty.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("放弃编辑，确认退出？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishActivity();
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isSeeWork", false);
				editor.commit();
				if (YzConstant.sendHomeworks.size() > 0) {
					YzConstant.sendHomeworks.clear();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	/**
	 * 事件监听
	 */
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fisActivity();
			}
		});
		// Marks the next editor as adding a new section rather than changing an existing one, then
		// opens book selection.
		work_add_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isModifyHomework", false);
				editor.commit();
				Intent intent = new Intent(NewWorkEditActivity.this, NewSelectedBookActivity.class);
				startActivity(intent);
			}
		});
		// The first option shows the section list, the second the rating bars, and the third hides
		// both and either explains or opens messaging.
		work_edit_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == work_edit_radiobutton_1.getId()) {
					work_edit_linear.setVisibility(View.VISIBLE);
					work_edit_relative_2.setVisibility(View.GONE);
				} else if (checkedId == work_edit_radiobutton_2.getId()) {
					work_edit_linear.setVisibility(View.GONE);
					work_edit_relative_2.setVisibility(View.VISIBLE);
				} else if (checkedId == work_edit_radiobutton_3.getId()) {
					work_edit_linear.setVisibility(View.GONE);
					work_edit_relative_2.setVisibility(View.GONE);
					// Messaging needs a homework id, which exists only once the homework has been
					// sent.
					if (homeworkId == 0) {
						Utils.createDialog(NewWorkEditActivity.this, "作业发送后才能够留言");
					} else {
						// Setting the flag before leaving makes onResume reopen on the grades
						// panel when the user returns.
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isSeeWork", true);
						editor.commit();
						Intent intent = new Intent(NewWorkEditActivity.this, NewTeacherMessageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("homeworkId", homeworkId);
						intent.putExtras(bundle);
						startActivity(intent);
						// 切回第二项
						work_edit_radio.check(work_edit_radiobutton_2.getId());
					}
				}
			}
		});

		// The list position is also the index into sendHomeworks, because the adapter wraps that
		// very list; both the section and its position go to the editor.
		work_edit_lsit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Sections section = YzConstant.sendHomeworks.get(position);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isModifyHomework", true);
				editor.commit();
				Intent intent = new Intent(NewWorkEditActivity.this, NewModifyCrucesAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("section", section);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 发送
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list cannot be sent; the user is told to add homework first.
				if (YzConstant.sendHomeworks.size() > 0) {
					AlertDialog.Builder builders=new AlertDialog.Builder(NewWorkEditActivity.this);
					builders.setTitle("提示");
					builders.setMessage("编辑完成，确认发送？");
					builders.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Qualified with the outer class because the parameter named dialog
							// shadows the field inside this callback.
							NewWorkEditActivity.this.dialog.show();
							// Starts at 1 as a guard; each scheduled upload adds one. Example: two
							// pictures and one recording give 1 + 3 = 4, the final uploadFinished
							// call below brings it to 3, and the three completions bring it to 0,
							// which sends.
							pendingUploads = 1;
							for (int i = 0; i < YzConstant.sendHomeworks.size(); i++) {
								Sections sec = YzConstant.sendHomeworks.get(i);
								for (int j = 0; j < sec.getPictureURLs().size(); j++) {
									String imgUrl = sec.getPictureURLs().get(j);
									// Blank entries are skipped and do not raise the count, so no
									// completion is expected for them.
									if (StringUtils.isNotBlank(imgUrl)) {
										pendingUploads++;
										// Passes the section index so the returned key is stored
										// back into the same section.
										downImage(imgUrl, i);
									}
									new Thread() {
										public void run() {
											try {
												Thread.sleep(800);
											} catch (Exception e) {
												e.printStackTrace();
											}
										};
									}.start();
								}
								// At most one recording per section; it is uploaded like a picture
								// and counted the same way.
								String voiceUrl = sec.getVoiceURL();
								if (StringUtils.isNotBlank(voiceUrl)) {
									pendingUploads++;
									downVoice(voiceUrl, i);
								}
								new Thread() {
									public void run() {
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
								}.start();
							}
							// This dismisses the confirmation dialog passed to onClick, not the
							// progress dialog, which stays up until the send finishes.
							dialog.dismiss();
							// 作业信息
							Map<String, Object> reqWork = new HashMap<String, Object>();
							reqWork.put("clientType", "2");
							reqWork.put("userUuid", userUuid);
							reqWork.put("studentUuid", work.getUuid() + "");
							reqWork.put("org_id", work.getOrgId() + "");
							reqWork.put("course_id", work.getCourseId() + "");
							reqWork.put("homework_id", work.getHomeworkId() + "");
							// The due date is sent as yyyy-MM-dd text built from the student's end
							// time.
							reqWork.put("date", DateUtil.formatTimeToDateString(work.getEndTime(), "yyyy-MM-dd"));
							// The float rating is cast to int, dropping any fraction, for example
							// 3.5 stars becomes 3.
							reqWork.put("grade_1", (int) work_ratingbar_1.getRating());
							reqWork.put("grade_2", (int) work_ratingbar_2.getRating());
							reqWork.put("grade_3", (int) work_ratingbar_3.getRating());
							reqWork.put("grade_4", (int) work_ratingbar_4.getRating());
							// 作业课文集合
							reqWork.put("sections", YzConstant.sendHomeworks);
							
							// Once every upload has finished, a new task is built for the request,
							// replacing the field that the fetch or upload tasks used before.
							pendingReq = reqWork;
							// Removes the guard added above; if every upload has already finished,
							// this call sends the request at once.
							uploadFinished();
						}
					});
					builders.setNegativeButton("取消", null);
					builders.create().show();
				} else {
					showToast(NewWorkEditActivity.this, "请先布置作业再发送");
				}
			}
		});
	}
	/**
	 * 关闭发送作业弹出框
	 */
	private void disDialog(){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * 上传完成后发送作业
	 */
	private void uploadFinished() {
		// Called once per finished or failed upload plus once by the send click, so the count
		// falls back to zero whatever the outcome.
		pendingUploads--;
		// The null check keeps extra calls after the send from firing a second request, and the <=
		// 0 test also covers a count driven below zero.
		if (pendingUploads <= 0 && pendingReq != null) {
			Map<String, Object> req = pendingReq;
			// Cleared before executing so any later uploadFinished call finds nothing to send.
			pendingReq = null;
			// Builds a new task into the shared field right before running it, because the fetch
			// and token tasks have already used that field.
			downHomeworkTask();
			asynTask.execute(req);
		}
	}
	/**
	 * 统计待上传的图片和录音数量
	 */
	private void sendWork(){
		// 录音图片
		int sunNum = 0;
		int picNum = 0;
		int vocNum = 0;
		for (int i = 0; i < YzConstant.sendHomeworks.size(); i++) {
				// 图片
			picNum += YzConstant.sendHomeworks.get(i).getPictureURLs().size();
			sunNum += YzConstant.sendHomeworks.get(i).getPictureURLs().size();
				// 录音
			String voice = YzConstant.sendHomeworks.get(i).getVoiceURL();
			if (StringUtils.isNotBlank(voice)) {
				vocNum += 1;
				sunNum += 1;
			}
		}
	}

	/**
	 * 发送作业
	 */
	private void downHomeworkTask() {
		// Reports the send result; only code 1 closes the screen and resets the flag, and finally
		// closes the progress dialog on each path after parsing starts.
		asynTask = new NetAsynTask("send_homework_ident", "https://www.edu-service.example:8902/AppSvr/SetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						
					}

					@Override
					public void afterTask(String jsonVal) {
						if (StringUtils.isBlank(jsonVal)) {
							disDialog();// 关闭弹出框
							showToast(NewWorkEditActivity.this, "发送作业服务器出错！");
							return;
						}
						try {
							JSONObject dataJson = new JSONObject(jsonVal);
							int code = dataJson.getInt("code");
							// On success the shared list is not cleared here; the screen finishes
							// and the flag resets.
							if (code == 1) {
								showToast(NewWorkEditActivity.this, "作业发送成功");
								finishActivity();
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("isSeeWork", false);
								editor.commit();
							} else {
								showToast(NewWorkEditActivity.this, "发送作业失败！错误码(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(NewWorkEditActivity.this, "发送作业失败！");
						} finally {
							disDialog();// 关闭弹出框
						}
					};
				});
	}

	/**
	 * 图片上传
	 */
	private void downImage(final String path,final int index) {
		// Two steps: fetch an upload token sized to the file, then upload the file with that
		// token, and store the returned key in the section at index.
		File file = new File(path);
		Map<String, Object> imgMap = new HashMap<String, Object>();
		try {
			// Thrown errors here skip the request and go to the outer catch, which still calls
			// uploadFinished so the counter is not left waiting.
			int sizeLimit = Utils.getFileSize(NewWorkEditActivity.this, file);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", sizeLimit + "");
			// The task is stored in the shared field and run at once, so earlier tasks are no
			// longer referenced by the field.
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.edu-service.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {

						@Override
						public void beforeTask() {

						}

						@Override
						public void afterTask(String jsonVal) {
							try {
								if (!StringUtils.isBlank(jsonVal)) {
									JSONObject dataJson = new JSONObject(jsonVal);
									int code = dataJson.getInt("code");
									// Each branch below ends in exactly one uploadFinished call,
									// either directly or from the upload's completion handler.
									if (code == 1) {
										String token = dataJson.getString("token");
										// 上传图片
										UploadManager uploadManager = new UploadManager();
										// A null key lets the storage service pick one, and the
										// key it reports in the response is what gets stored.
										uploadManager.put(path, null, token, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info,
													JSONObject response) {
												// 返回结果放在key 里面
												try {
													if (info.isOK()) {
														// Keys are added in completion order, which may
														// differ from the order of getPictureURLs when
														// uploads finish out of sequence.
														YzConstant.sendHomeworks.get(index).getPictures().add(response.getString("key"));
														System.out.println("------------------------------------------");
													} else {
														showToast(NewWorkEditActivity.this, "上传图片出错");
														dismissDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												// Placed after the try so a failed upload or a
												// missing key still counts as finished.
												uploadFinished();
											}
										}, null);
									} else {
										showToast(NewWorkEditActivity.this, "获取上传图片凭证出错！错误码(" + code + ")");
										uploadFinished();
									}
								} else {
									showToast(NewWorkEditActivity.this, "获取上传图片凭证服务器出错！");
									uploadFinished();
								}
							} catch (Exception e) {
								e.printStackTrace();
								uploadFinished();
							}
						}
					});
			asynTask.execute(imgMap);
		} catch (Exception e) {
			e.printStackTrace();
			uploadFinished();
		}
	}

	/**
	 * 录音上传
	 */
	private void downVoice(final String path,final int index) {
		// Same two-step token and upload flow as the picture upload, except the returned key
		// replaces the section's single voice value.
		File file = new File(path);
		Map<String, Object> voMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(NewWorkEditActivity.this, file);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", sizeLimit + "");
			asynTask = new NetAsynTask("modify_teacher_head", "https://www.edu-service.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {

						@Override
						public void beforeTask() {

						}

						@Override
						public void afterTask(String jsonVal) {
							try {
								if (!StringUtils.isBlank(jsonVal)) {
									JSONObject dataJson = new JSONObject(jsonVal);
									int code = dataJson.getInt("code");
									if (code == 1) {
										String token = dataJson.getString("token");
										// 上传录音
										UploadManager uploadManager = new UploadManager();
										uploadManager.put(path, null, token, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info,
													JSONObject response) {
												// 返回结果放在key 里面
												try {
													if (info.isOK()) {
														System.out.println("返回Key："+response.getString("key"));
														// Overwrites the section's voice key, since a
														// section carries one recording.
														YzConstant.sendHomeworks.get(index).setVoice(response.getString("key"));
														System.out.println("存放的Key："+YzConstant.sendHomeworks.get(index).getVoice());
													} else {
														showToast(NewWorkEditActivity.this, "上传录音出错");
														dismissDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												// Counts the recording as finished whether or not it
												// uploaded, so sending is never blocked by one
												// failure.
												uploadFinished();
											}
										}, null);
									} else {
										showToast(NewWorkEditActivity.this, "获取上传录音凭证出错！错误码(" + code + ")");
										uploadFinished();
									}
								} else {
									showToast(NewWorkEditActivity.this, "获取上传录音凭证服务器出错！");
									uploadFinished();
								}
							} catch (Exception e) {
								e.printStackTrace();
								uploadFinished();
							}
						}
					});
			asynTask.execute(voMap);
		} catch (Exception e) {
			e.printStackTrace();
			uploadFinished();
		}
	}
	
	/**
	 * The hardware back key goes through the same confirmation as the title bar button and is
	 * consumed, so the screen does not close without it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * 适配器
	 * 
	 */
	class NewWorkEditAdapter extends BaseAdapter {

		/**
		 * Holds the shared list itself, so changes to sendHomeworks appear after
		 * notifyDataSetChanged without passing a new list.
		 */
		private List<Sections> selist;
		private LayoutInflater inflater;

		public NewWorkEditAdapter(List<Sections> selist) {
			this.selist = selist;
			// 从当前的上下文 即 Context 中 得到 LayoutInflater
			inflater = LayoutInflater.from(NewWorkEditActivity.this);
		}

		@Override
		public int getCount() {
			return selist.size();
		}

		@Override
		public Object getItem(int position) {
			return selist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when there is no recycled row; the holder cached in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_work_edit_item, null);
				holder.textbook_img = (ImageView) convertView.findViewById(R.id.textbook_img);
				holder.textbook_name = (TextView) convertView.findViewById(R.id.textbook_name);
				holder.textbook_author = (TextView) convertView.findViewById(R.id.textbook_author);
				holder.textbook_linear = (LinearLayout) convertView.findViewById(R.id.textbook_linear);
				holder.textbook_linear_1 = (LinearLayout) convertView.findViewById(R.id.textbook_linear_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Sections section = selist.get(position);

			String bookName = section.getBookName();
			// A section with a book name shows the book panel with its cover; without one, the
			// other panel and the no-book image are shown.
			if (StringUtils.isNotBlank(bookName)) {
				holder.textbook_linear.setVisibility(View.VISIBLE);
				holder.textbook_linear_1.setVisibility(View.GONE);
				holder.textbook_name.setText(bookName + "");
				holder.textbook_author.setText(section.getAuthor() + "");

				String bookURL = section.getCoverURL();
				if (StringUtils.isNotBlank(bookURL)) {
					Picasso.with(NewWorkEditActivity.this).load(bookURL).placeholder(R.drawable.pic_failed_1)
							.error(R.drawable.pic_failed_1).into(holder.textbook_img);
				} else {
					holder.textbook_img.setImageDrawable(NewWorkEditActivity.this.getResources()
							.getDrawable(R.drawable.pic_failed_1));
				}
			} else {
				// Each row view can be recycled, so both panels' visibility is set on every call
				// to keep an earlier row's state from showing.
				holder.textbook_linear.setVisibility(View.GONE);
				holder.textbook_linear_1.setVisibility(View.VISIBLE);
				holder.textbook_img
						.setImageDrawable(NewWorkEditActivity.this.getResources().getDrawable(R.drawable.noselectedbook));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView textbook_img;
			TextView textbook_name;
			TextView textbook_author;
			LinearLayout textbook_linear;
			LinearLayout textbook_linear_1;
		}
	}
}
