/*
 * Screen where a teacher builds, reviews and sends one student's homework, kept as a list of
 * Sections in the static YzConstant.sendHomeworks list that the adapter renders and redraws on
 * every resume. When the HomeworkComp passed in the intent has a homework id above zero, the saved
 * homework is fetched, its sections are appended to that list and its four grades reach the rating
 * bars through the handler. Sending counts the picture and voice paths that do not start with
 * "http", uploads each picture and then each voice file with a token from the upload-token
 * endpoint, and then posts the whole list with the ratings. The "userInfo" preferences flags
 * isSeeWork and isModifyHomework tell this screen and the screens it opens which mode they are in.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
 * Holds the views, the student entry from the intent, the fetched homework and the upload counters
 * that the click handlers and the asynchronous upload callbacks share.
 */
public class NewWorkEditAct extends BaseActivity {
	private Button backButton, titleRightButton,work_add_button;
	private TextView titleText,work_edit_stuname,work_edit_stu_content;
	private RadioGroup work_edit_radio;
	private RadioButton work_edit_radiobutton_1,work_edit_radiobutton_2,work_edit_radiobutton_3;
	private RelativeLayout work_edit_relative_2;
	private RatingBar work_ratingbar_1,work_ratingbar_2,work_ratingbar_3,work_ratingbar_4;
	private LinearLayout work_edit_linear;
	private ListView work_edit_lsit;
	private RoundImageView work_edit_head;
	private NetAsynTask asynTask;
	private HomeworkComp work;
	private boolean isSeeWork=false,isModifyHomework=false;
	/**
	 * Zero means a homework not yet sent: nothing is fetched and the message tab is refused. A
	 * value above zero triggers the fetch in findViews.
	 */
	private int homeworkId=0;
	private SharedPreferences sp;
	private String userUuid;
	/**
	 * Filled only when the fetch returns code 1; the handler reads it and is only messaged after
	 * it has been set.
	 */
	private ReqHomeworkPack homework;
	private NewWorkEditAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views. The message content is ignored; any message copies the four fetched grades into the
	 * rating bars and redraws the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			work_ratingbar_1.setRating(homework.getGrade1());
			work_ratingbar_2.setRating(homework.getGrade2());
			work_ratingbar_3.setRating(homework.getGrade3());
			work_ratingbar_4.setRating(homework.getGrade4());
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_work_edit);
		findViews();
		setListener();
		initDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset the upload counters when the screen comes back with no send in progress, so
		// totals from an earlier send attempt do not carry over into the completion checks.
		if(!dialog.isShowing()){
			picAmount = 0;
			picCount = 0;	
			voiceAmount = 0;
			voiceCount = 0;
		}
		// The list is the static list itself, so redrawing on every return shows any sections
		// added or changed while another screen was in front.
		adapter.notifyDataSetChanged();
		// isSeeWork is set to true just before the message screen is opened, so coming back from
		// it lands on the evaluation tab rather than leaving the message tab selected.
		isSeeWork=sp.getBoolean("isSeeWork", false);
		if(isSeeWork){
			work_edit_linear.setVisibility	(View.GONE);
			work_edit_relative_2.setVisibility(View.VISIBLE);
			work_edit_radio.check(work_edit_radiobutton_2.getId());
		}
	}
	
	/**
	 * Created only once; touching outside the dialog does not close it while a send is running.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送作业，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Besides binding views, reads the user id and mode flags and resets isSeeWork to false, so a
	 * value left from an earlier visit does not move onResume to the evaluation tab.
	 */
	private void findViews(){
		sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid=sp.getString("userUuid", "");
		isModifyHomework=sp.getBoolean("isModifyHomework", false);
		Editor editor = sp.edit();
		editor.putBoolean("isSeeWork", false);
		editor.commit();
		Intent intent=getIntent();
		// The starting intent must carry a serializable HomeworkComp under "work"; the title,
		// header and every request below read from it.
		work=(HomeworkComp)intent.getExtras().getSerializable("work");
		
		titleText=(TextView)findViewById(R.id.titleText);
		backButton=(Button)findViewById(R.id.backButton);
		titleRightButton=(Button)findViewById(R.id.titleRightButton);
		work_edit_radio=(RadioGroup)findViewById(R.id.work_edit_radio);
		work_edit_radiobutton_1=(RadioButton)findViewById(R.id.work_edit_radiobutton_1);
		work_edit_radiobutton_2=(RadioButton)findViewById(R.id.work_edit_radiobutton_2);
		work_edit_radiobutton_3=(RadioButton)findViewById(R.id.work_edit_radiobutton_3);
		work_edit_relative_2=(RelativeLayout)findViewById(R.id.work_edit_relative_2);
		work_ratingbar_1=(RatingBar)findViewById(R.id.work_ratingbar_1);
		work_ratingbar_2=(RatingBar)findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3=(RatingBar)findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4=(RatingBar)findViewById(R.id.work_ratingbar_4);
		work_edit_linear=(LinearLayout)findViewById(R.id.work_edit_linear);
		work_edit_lsit=(ListView)findViewById(R.id.work_edit_lsit);
		work_edit_head=(RoundImageView)findViewById(R.id.work_edit_head);
		work_edit_stuname=(TextView)findViewById(R.id.work_edit_stuname);
		work_edit_stu_content=(TextView)findViewById(R.id.work_edit_stu_content);
		work_add_button=(Button)findViewById(R.id.work_add_button);
		
		titleText.setText("布置作业");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("发送");
		titleRightButton.setVisibility(View.VISIBLE);
		
		homeworkId=work.getHomeworkId();
		// Only a homework that already exists on the server is fetched; a new one starts from
		// whatever the shared list already holds.
		if(homeworkId > 0){	
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("studentUuid", work.getUuid());
			map.put("org_id", work.getOrgId());
			map.put("homework_id", homeworkId);
			initWorkTask();
			asynTask.execute(map);
		}
		
		String headUrl=work.getIconURL();
		if(StringUtils.isNotBlank(headUrl)){
			Picasso.with(this).load(headUrl)
			.placeholder(R.drawable.pic_failed_1)
			.error(R.drawable.pic_failed_1)
			.into(work_edit_head);
		}else{
			work_edit_head.setImageDrawable(getResources()
					.getDrawable(R.drawable.pic_failed_1));
		}
		work_edit_stuname.setText(""+work.getName());
		work_edit_stu_content.setText(""+work.getCourseName());
		
		// Runs before setListener, so the checked-change listener does not fire for this first
		// selection and the panels keep their layout visibility.
		work_edit_radio.check(work_edit_radiobutton_1.getId());
		// The adapter wraps the static list directly, so items appended to it appear after
		// notifyDataSetChanged.
		adapter=new NewWorkEditAdapter(YzConstant.sendHomeworks);
		work_edit_lsit.setAdapter(adapter);
	}
	
	/**
	 * Builds the fetch task into asynTask; the caller must execute it right after, because later
	 * requests reassign the same field.
	 */
	private void initWorkTask(){
		asynTask = new NetAsynTask("get_homework_ident",
				"https://www.server.example:8902/AppSvr/GetStudentHomework/",new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
				showDialog();
			}
			
			@Override
			public void afterTask(String result) {
				// A blank result counts as a server error: the user gets a toast and the progress
				// display is closed.
				if(StringUtils.isBlank(result)){
					showToast(NewWorkEditAct.this, "获取作业服务器出错");
					dismissDialog();
				}else{
					try {
						JSONObject dataJson=new JSONObject(result);
						int code=dataJson.getInt("code");
						
						// Code 1 is success. Every key read below is required, so a missing one
						// throws and is reported by the catch as a data error.
						if(code == 1){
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
							JSONArray arrayData=dataJson.getJSONArray("sections");
							for (int i = 0; i < arrayData.length(); i++) {
								Sections se =new Sections();
								JSONObject secJson=arrayData.getJSONObject(i);
								String bookName = secJson.getString("bookName");
								String coverURL = secJson.getString("coverURL");
								String isbn = secJson.getString("isbn");
								String author = secJson.getString("author");
								List<String> chapters=new ArrayList<String>();
								JSONArray chatArray=secJson.getJSONArray("chapters");
								for (int j = 0; j < chatArray.length(); j++) {
									chapters.add(chatArray.getString(j));
								}
								String note = secJson.getString("note");
								List<String> pictureURLs=new ArrayList<String>();
								JSONArray picArray=secJson.getJSONArray("pictureURLs");
								for(int k=0;k<picArray.length();k++){
									pictureURLs.add(picArray.getString(k));
								}
								// "pictures" holds the storage keys of pictures already uploaded,
								// kept apart from the display URLs in pictureURLs; both are copied
								// into the section.
								List<String> pictureKeys=new ArrayList<String>();
								JSONArray picKeyArray=secJson.getJSONArray("pictures");
								for(int l=0;l<picKeyArray.length();l++){
									pictureKeys.add(picKeyArray.getString(l));
								}
								String voiceURL = secJson.getString("voiceURL");
								se.setBookName(bookName);
								se.setCoverURL(coverURL);
								se.setIsbn(isbn);
								se.setAuthor(author);
								se.setChapters(chapters);
								se.setNote(note);
								se.setPictureURLs(pictureURLs);
								se.setPictures(pictureKeys);
								se.setVoiceURL(voiceURL);
								// Sections are appended, not replacing earlier entries; the list
								// is only emptied when the user confirms leaving.
								YzConstant.sendHomeworks.add(se);
							}
							// The view updates go through the handler, which reads the homework
							// object just filled.
							handler.sendEmptyMessage(0);
						}else{
							showToast(NewWorkEditAct.this, "获取作业失败，错误码("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(NewWorkEditAct.this, "获取作业数据出错");
					}finally{
						dismissDialog();
					}
				}
			}
		});
	}
	
	/**
	 * Asks before leaving. On confirm the screen finishes, isSeeWork is reset and the shared list
	 * is emptied so the next edit starts without these sections; cancel only closes the dialog.
	 */
	private void fisActivity(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("放弃编辑，确认退出？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishActivity();
				Editor editor = sp.edit();
				editor.putBoolean("isSeeWork", false);
				editor.commit();
				if(YzConstant.sendHomeworks.size() > 0){
					YzConstant.sendHomeworks.clear();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	private void setListener(){
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fisActivity();
			}
		});
		
		// 添加作业
		work_add_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears isModifyHomework before opening book selection, the opposite of the
				// list-item click below, which sets it to true.
				Editor editor = sp.edit();
				editor.putBoolean("isModifyHomework", false);
				editor.commit();
				
				Intent intent = new Intent(NewWorkEditAct.this,
						NewSelectedBookActivity.class);
				startActivity(intent);
			}
		});
		
		work_edit_radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Three tabs: content shows the section list, evaluation shows the rating bars,
				// and message hides both and may open the message screen.
				if(checkedId == work_edit_radiobutton_1.getId()){
					// 作业内容
					work_edit_linear.setVisibility(View.VISIBLE);
					work_edit_relative_2.setVisibility(View.GONE);
				}else if(checkedId == work_edit_radiobutton_2.getId()){
					// 作业测评
					work_edit_linear.setVisibility(View.GONE);
					work_edit_relative_2.setVisibility(View.VISIBLE);
				}else if(checkedId == work_edit_radiobutton_3.getId()){
					// 留言
					work_edit_linear.setVisibility(View.GONE);
					work_edit_relative_2.setVisibility(View.GONE);
					
					// Without a homework id there is nothing to attach a message to, so a dialog
					// explains that the homework must be sent first.
					if(homeworkId == 0){
						Utils.createDialog(NewWorkEditAct.this, "作业发送后才能够留言");
					}else{
						Editor editor = sp.edit();
						editor.putBoolean("isSeeWork", true);
						editor.commit();
						
						Intent intent=new Intent(NewWorkEditAct.this, NewTeacherMessageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("homeworkId", homeworkId);
						bundle.putString("studentUuid", work.getUuid());
						intent.putExtras(bundle);
						startActivity(intent);
						// Checking the evaluation button runs this listener again through its
						// evaluation branch, so the message tab does not stay selected behind the
						// opened screen.
						work_edit_radio.check(work_edit_radiobutton_2.getId());
					}
				}
			}
		});
		
		//点击修改 List
		work_edit_lsit.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the shared list directly; the section and its position
				// are passed on so the edit screen can identify the entry.
				Sections section = YzConstant.sendHomeworks.get(position);
				Editor editor = sp.edit();
				editor.putBoolean("isModifyHomework", true);
				editor.commit();

				Intent intent = new Intent(NewWorkEditAct.this,
						NewModifyCrucesAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("section", section);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//发送作业
		titleRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sending needs at least one section; otherwise only a toast is shown.
				if(YzConstant.sendHomeworks.size() > 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(NewWorkEditAct.this);
					builder.setTitle("提示");
					builder.setMessage("编辑完成，确认发送？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog field is reached through NewWorkEditAct.this
							// because the parameter named dialog is the confirmation dialog.
							// Counters are reset before counting.
							NewWorkEditAct.this.dialog.show();
							picAmount = 0;
							picCount = 0;
							voiceAmount = 0;
							voiceCount = 0;
							for (int i = 0; i < YzConstant.sendHomeworks.size(); i++) {
								int picCount = YzConstant.sendHomeworks.get(i).getPictureURLs().size();
								for(int j=0;j<picCount;j++){
									if(!"http".equals(YzConstant.sendHomeworks.get(i).getPictureURLs().get(j).substring(0, 4))){
										picAmount++;
									}
									
								}
								if(!"".equals(YzConstant.sendHomeworks.get(i).getVoiceURL()) && YzConstant.sendHomeworks.get(i).getVoiceURL() != null && !"http".equals(YzConstant.sendHomeworks.get(i).getVoiceURL().substring(0, 4))){
									 voiceAmount ++; 
								}
							}
							
							// Pictures go first and their last callback starts the voice uploads
							// or the send; with no pictures the voices start directly, and with
							// neither the homework is sent at once.
							if(picAmount > 0){
								for (int i = 0; i < YzConstant.sendHomeworks.size(); i++) {
									Sections sec = YzConstant.sendHomeworks.get(i);
									for(int j=0;j<sec.getPictureURLs().size();j++){
										String imgUrl = sec.getPictureURLs().get(j);		
										if(StringUtils.isNotBlank(imgUrl) && !"http".equals(imgUrl.substring(0, 4))){
											if(YzConstant.sendHomeworks.get(i).getPictures() == null){
												// Every section that has no key list gets its own
												// new key list.
												YzConstant.sendHomeworks.get(i).setPictures(new ArrayList<String>());
											}
											// Each local picture starts its own token request and
											// upload; i tells the callback which section's key
											// list receives the returned key.
											downImage(imgUrl, i);
										}
									}
								}
								// This dialog is the confirmation dialog given to onClick, not the
								// progress dialog, which stays open while uploads run.
								dialog.dismiss();//关闭提示框
							}else if(voiceAmount > 0){
								uploadVoice();
							}else{
								sendHomework();
							}
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}else{
					showToast(NewWorkEditAct.this, "请先布置作业再发送");
				}
			}
		});
		
		
	}
	
	/**
	 * Closes the progress dialog if it was created; used on the send and token error paths.
	 */
	private void disDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	// 发送作业
	private void downHomeworkTask(){
		asynTask = new NetAsynTask("send_homework_ident",
				"https://www.server.example:8902/AppSvr/SetStudentHomework/",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
			}
			
			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					disDialog();
					showToast(NewWorkEditAct.this, "发送作业服务器出错！");
				}else{
					try {
						JSONObject dataJson=new JSONObject(result);
						int code=dataJson.getInt("code");
						
						if(code==1){
							showToast(NewWorkEditAct.this, "作业发送成功");
							finishActivity();
							Editor editor = sp.edit();
							editor.putBoolean("isSeeWork", false);
							editor.commit();
						}else{
							showToast(NewWorkEditAct.this, "发送作业失败！错误码("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(NewWorkEditAct.this, "发送作业失败！");
					}finally{
						disDialog();
					}
				}
			}
		});
	}	
	
	/**
	 * Amount fields hold how many local files must be uploaded and Count fields how many finished;
	 * the callbacks compare them to decide when the next stage starts. Reset at send time and in
	 * onResume when no send is showing.
	 */
	private int picCount,picAmount
		,voiceCount,voiceAmount;
	
	private List<String> pictures=new ArrayList<String>();
	
	/**
	 * Two stages: a token request sized by the file, then an upload of the file at path with that
	 * token. The upload is given no key, so the stored key is read from the response and appended
	 * to the section at index.
	 */
	private void downImage(final String path,final int index){
		File file=new File(path);
		Map<String, Object> imgMap=new HashMap<String, Object>();
		try {
			int sizeLimit=Utils.getFileSize(this, file);
			
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", ""+sizeLimit);
			
			asynTask=new NetAsynTask("modify_teacher_head",
					"https://www.server.example:8902/AppSvr/ResUpToken/",new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}
				@Override
				public void afterTask(String result) {
					try {
						if(StringUtils.isBlank(result)){
							showToast(NewWorkEditAct.this, "获取上传图片凭证服务器出错！");
						}else{
							JSONObject dataJson=new JSONObject(result);
							int code=dataJson.getInt("code");
							if(code==1){
								String token=dataJson.getString("token");
								// A new UploadManager is made for each picture; the completion
								// handler is the only place the picture counter advances.
								UploadManager uploadManager=new UploadManager();
								uploadManager.put(path, null, token,
										new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info,
													JSONObject response) {
												try {
													if (info.isOK()) {							
														// The send click creates the key list before calling
														// downImage, so getPictures is not null here.
														YzConstant.sendHomeworks.get(index).getPictures().add(response.getString("key"));
														picCount++;	
														// Uploads may finish in any order; only the count
														// matters. Example: with three local pictures and
														// one voice, the third successful callback calls
														// uploadVoice.
														if(picAmount != 0 && picAmount == picCount){
															if(voiceAmount != 0){
																uploadVoice();
															}else{
																sendHomework();
															}
														}
													}else{
														showToast(NewWorkEditAct.this, "上传图片出错");
														dismissDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}												
											}
										}, null);
							}else{
								showToast(NewWorkEditAct.this, "获取上传图片凭证出错！错误码("+code+")");
								disDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			asynTask.execute(imgMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the student, course, homework id, end date as yyyy-MM-dd, four grades and the section
	 * list. Ratings are cut to whole numbers, so 3.5 stars becomes 3.
	 */
	private void sendHomework(){
		Map<String, Object> reqWork=new HashMap<String, Object>();
		reqWork.put("clientType", "2");
		reqWork.put("userUuid", userUuid);
		reqWork.put("studentUuid", ""+work.getUuid());
		reqWork.put("org_id", ""+work.getOrgId());
		reqWork.put("course_id", ""+work.getCourseId());
		reqWork.put("homework_id", ""+work.getHomeworkId());
		reqWork.put("date", DateUtil.formatTimeToDateString(
				work.getEndTime(), "yyyy-MM-dd"));
		reqWork.put("grade_1", (int)work_ratingbar_1.getRating());
		reqWork.put("grade_2", (int)work_ratingbar_2.getRating());
		reqWork.put("grade_3", (int)work_ratingbar_3.getRating());
		reqWork.put("grade_4", (int)work_ratingbar_4.getRating());
		reqWork.put("sections", YzConstant.sendHomeworks);
		
		// downHomeworkTask must run first because every request reassigns asynTask; execute then
		// starts the task just built.
		downHomeworkTask();
		asynTask.execute(reqWork);
	}
	
	// 上传录音
	private void uploadVoice(){
		for (int i = 0; i < YzConstant.sendHomeworks.size(); i++) {
			Sections sec = YzConstant.sendHomeworks.get(i);
			String voiceUrl = sec.getVoiceURL();				
			if(StringUtils.isNotBlank(voiceUrl) && !"http".equals(YzConstant.sendHomeworks.get(i).getVoiceURL().substring(0, 4))){
			    downVoice(voiceUrl, i);		
			}
		}
	}
	
	/**
	 * Same token and upload flow as downImage, but a section holds one voice, so the returned key
	 * replaces its voice value instead of being appended. The upload that brings voiceCount up to
	 * voiceAmount triggers sendHomework.
	 */
	private void downVoice(final String path,final int index){
		File file=new File(path);
		Map<String, Object> voMap=new HashMap<String, Object>();
		try {
			int sizeLimit=Utils.getFileSize(this, file);
			
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", ""+sizeLimit);
			
			asynTask=new NetAsynTask("modify_teacher_head",
					"https://www.server.example:8902/AppSvr/ResUpToken/",new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}
				
				@Override
				public void afterTask(String result) {
					try {
						if(StringUtils.isBlank(result)){
							showToast(NewWorkEditAct.this, "获取上传录音凭证服务器出错！");
						}else{
							JSONObject dataJson=new JSONObject(result);
							int code=dataJson.getInt("code");
							if(code==1){
								String token=dataJson.getString("token");
								UploadManager uploadManager=new UploadManager();
								uploadManager.put(path, null, token,
										new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info,
													JSONObject response) {
												try {
													if (info.isOK()) {
														// Prints the returned storage key to standard
														// output.
														System.out.println("返回Key："+response.getString("key"));
														YzConstant.sendHomeworks.get(index).setVoice(response.getString("key"));
														voiceCount++;
														if(voiceAmount != 0 && voiceAmount == voiceCount){
															sendHomework();
														}					
													}else{
														showToast(NewWorkEditAct.this, "上传录音出错");
														dismissDialog();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}												
											}
										}, null);
							}else{
								showToast(NewWorkEditAct.this, "获取上传录音凭证出错！错误码("+code+")");
								disDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			asynTask.execute(voMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The hardware back key goes through the same confirmation as the title back button; returning
	 * true stops the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			fisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Renders the shared list, one row per section, reusing rows through a ViewHolder stored in
	 * the view tag.
	 */
	class NewWorkEditAdapter extends BaseAdapter{
		private List<Sections> selist;
		private LayoutInflater inflater;
		
		public NewWorkEditAdapter(List<Sections> selist) {
			this.selist = selist;
			inflater = LayoutInflater.from(NewWorkEditAct.this);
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
			// The position doubles as the row id; the click handler also uses the position to
			// index the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Views are inflated and looked up only when no recycled row is offered; otherwise the
			// holder from the tag is reused.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_work_edit_item, null);
				holder.textbook_img = (ImageView) convertView.findViewById(R.id.textbook_img);
				holder.textbook_name = (TextView) convertView.findViewById(R.id.textbook_name);
				holder.textbook_author = (TextView) convertView.findViewById(R.id.textbook_author);
				
				holder.textbook_linear = (LinearLayout) convertView.findViewById(R.id.textbook_linear);
				holder.textbook_linear_1 = (LinearLayout) convertView.findViewById(R.id.textbook_linear_1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Sections section = selist.get(position);
			String bookName = section.getBookName();
			// A section with a blank book name shows the second layout and the no-book image;
			// otherwise the first layout shows name, author and cover, with a fallback image when
			// the cover URL is blank.
			if(StringUtils.isNotBlank(bookName)){
				holder.textbook_linear.setVisibility(View.VISIBLE);
				holder.textbook_linear_1.setVisibility(View.GONE);
				
				holder.textbook_name.setText(""+bookName);
				holder.textbook_author.setText(""+section.getAuthor());
				String bookURL = section.getCoverURL();
				if(StringUtils.isNotBlank(bookURL)){
					Picasso.with(NewWorkEditAct.this).load(bookURL)
					.placeholder(R.drawable.pic_failed_1)
					.error(R.drawable.pic_failed_1)
					.into(holder.textbook_img);
				}else{
					holder.textbook_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.pic_failed_1));
				}
			}else{
				holder.textbook_linear.setVisibility(View.GONE);
				holder.textbook_linear_1.setVisibility(View.VISIBLE);
				holder.textbook_img.setImageDrawable(getResources().getDrawable(R.drawable.noselectedbook));
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views so getView avoids repeated lookups.
		 */
		class ViewHolder{
			ImageView textbook_img;
			TextView textbook_name;
			TextView textbook_author;
			LinearLayout textbook_linear,textbook_linear_1;
		}
		
	}
}
