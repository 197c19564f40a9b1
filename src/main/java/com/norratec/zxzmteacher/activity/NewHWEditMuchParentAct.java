/*
 * Lets a teacher write, edit and send one class comment for the course passed in the launching
 * intent: a text note, a set of pictures and one voice recording. An unsent draft is kept in
 * SharedPreferences. onCreate builds the screen, and findViews either fetches an existing comment
 * through initWorkTask or posts message 1 straight to handler, which fills the screen from server
 * data or from the draft. Sending runs as a chain: server pictures the user removed are deleted,
 * each local picture is uploaded by downImage, then the local voice by uploadVoice, and the last
 * completion calls sendHomework. The counters picAmount/picCount and voiceAmount/voiceCount decide
 * when one stage hands on to the next, and each task factory replaces the shared asynTask field,
 * so a factory call must come right before its execute.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHWEditMuchParentAct extends BaseActivity {
	
	/**
	 * Extras key under which the current selection, both local paths and http URLs, is handed to
	 * the picture picker.
	 */
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	/**
	 * Only the camera button adds this extra; the album button leaves it out, so its presence is
	 * what sets the two launches apart.
	 */
	public static final String INTENT_CAMARE = "intent_camare";
	/**
	 * Request code for the picker; onActivityResult ignores results that carry any other code.
	 */
	private static final int REQUEST_PICK = 101;
	private View pointView;
	private ScrollView work_scroll;
	//标题
	private Button backButton,send_workBt;
	private TextView titleText;
	/**
	 * sp holds the signed-in user's data under "userInfo". backSP is the unsent draft, a
	 * preferences file named after the course's begin time, so each lesson keeps its own draft.
	 */
	private SharedPreferences sp,backSP;
	private String userUuid = "";
	/**
	 * Course state string from the "course" extra. The value "未上" marks a lesson not held yet,
	 * which locks the screen and skips the exit confirmation.
	 */
	private String cover = "";
	private Course course = null;
	//课程信息
	private FrameLayout rl_cover;
	private TextView course_name,class_time,class_address;
	//录音声明
	private PopupWindow recordPop = null;
	private RelativeLayout record_all_popup,record_ll_popup;
	private Button record_finish_popup,record_cancel_popup;
	private ImageView record_img_start,record_img_stop,record_img_play;
	private LinearLayout recording_re_linear;
	private TextView record_text_popup;
	//添加照片声明
	private PopupWindow picPop = null;
	private RelativeLayout picPopAllRL;
	private LinearLayout picPopLL;
	private Button pic_camera_popup,pic_photo_popup,pic_cancel_popup;
	//本地录音声明
	private boolean sdCardExit = false;
	/**
	 * Both are null whenever nothing is playing or recording; stopPlayRecord and stopRecord
	 * release them and set them back to null.
	 */
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Holds either a local file path or the http URL of a voice already on the server; every
	 * branch that handles it tells the two apart by the first four characters.
	 */
	private String recordFilePath = null,recordFileName = null;
	private String RECORD_TYPE = ".amr";
	/**
	 * True means the next tap on a play button starts playback, and false means it stops it. The
	 * popup button and the page button share this one flag.
	 */
	private boolean isPlay = false;
	/**
	 * Elapsed recording time shown in the popup; startRecording resets both values to zero.
	 */
	private int currentSec = 0,currentMin = 0;
	private Handler recordHandler = new Handler();
	/**
	 * Ticks once a second while recording. Traced from 00:00: ticks 1 to 9 show "00:01" to
	 * "00:09", ticks 10 to 59 show "00:10" to "00:59", and tick 60 rolls over to "01:00" with the
	 * seconds reset to zero.
	 */
	private Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			currentSec++;
			if(currentSec<10){
				record_text_popup.setText("0" + currentMin + ":0" + currentSec);
			}else if(currentSec>=10 && currentSec<60){
				record_text_popup.setText("0" + currentMin + ":" + currentSec);
			}else if(currentSec == 60){
				currentMin++;
				currentSec = 0;
				record_text_popup.setText("0" + currentMin + ":0" + currentSec);
			}
			// Reposts itself, so the timer runs until removeCallbacks is called; stopping,
			// cancelling, re-recording and a failed start all call it.
			recordHandler.postDelayed(this, 1000);
		}
	};
	private LinearLayout voice_del_linear;
	private RelativeLayout voice_play_relative;
	private ImageView voice_play_imgIv;
	private TextView voice_play_stateTv;
	//九宫格添加图片声明
	private MyGridView main_point_gv_pic;
	/**
	 * Backs the picture grid and holds local paths or http URLs. After showPicture or
	 * onActivityResult it is the same list object as the attachment's pictureURLs, so removing an
	 * entry here also removes it from what gets sent.
	 */
	private List<String> selectedPicture = new ArrayList<String>();
	/**
	 * Empty list that becomes the attachment's picture key list when the first upload finishes and
	 * the attachment has none yet.
	 */
	private List<String> pictures = new ArrayList<String>();
	private EditText main_point_tv_content;
	private RelativeLayout much_parent_relative;
	private MainPointAdapter adapter;
	private ProgressDialog dialog;
	private DisplayImageOptions options;
	
	//新的作业接口
	private NetAsynTask asynTask;
	/**
	 * Request body under edit. attachment is installed into it at the start of findViews and is
	 * filled by the fetch, the draft restore and the editing actions.
	 */
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private HomeworkAttachment attachment = new HomeworkAttachment();
	/**
	 * Taken from the course. A value above zero means a comment already exists, so it is fetched
	 * and the send button is relabelled.
	 */
	private int homeworkId = 0;
	
	/**
	 * An empty list is ignored, so the grid keeps whatever list it showed before.
	 */
	private void showPicture(List<String> pictures){
		if(pictures.size()>0){
			selectedPicture = pictures;
			main_point_gv_pic.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only sets the path and shows the page playback row; nothing plays until the play image is
	 * tapped.
	 */
	private void startPlayVoice(String voiceURL){
		if(StringUtils.isNotBlank(voiceURL)){
			recordFilePath = voiceURL;
			voice_play_relative.setVisibility(View.VISIBLE);
			isPlay = true;
			voice_play_stateTv.setText("点击播放录音");
		}
	}
	
	/**
	 * Message 1 is the only one handled; findViews sends it directly, and initWorkTask sends it
	 * after a successful fetch.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs after initWorkTask has filled the attachment from the server, or at once
				// when there is no homework to fetch. Server
				// content wins if it has a note, voice or any picture. Only when all three are
				// empty is the local draft restored. pictures must not be null here, and
				// initWorkTask and findViews always set a list.
				String content = homework.getAttachment().getNote();
				List<String> pictures = homework.getAttachment().getPictureURLs();
				String voiceURL = homework.getAttachment().getVoiceURL();
				if(StringUtils.isNotBlank(content) || StringUtils.isNotBlank(voiceURL) || pictures.size()>0){
					main_point_tv_content.setText(""+content);
					showPicture(pictures);
					startPlayVoice(voiceURL);
				}else {
					// Each draft part is read under its own key. A missing key yields an empty
					// note or voice and a null picture set.
					String con = backSP.getString(BACKET, "");
					main_point_tv_content.setText(""+con);
					homework.getAttachment().setNote(con);
					String vo = backSP.getString(BACKVOICE, "");
					homework.getAttachment().setVoiceURL(vo);
					startPlayVoice(vo);
					// The pictures were stored as a set, so a path saved twice comes back once,
					// and the order is that of the returned set rather than the order of picking.
					Set<String> pic = backSP.getStringSet(BACKPICS, null);
					if(pic != null){
                        List<String> pictureList = new ArrayList<String>();
						Iterator<String> iterator = pic.iterator();
						while (iterator.hasNext()) {
							pictureList.add(iterator.next());
						}
						homework.getAttachment().setPictureURLs(pictureList);
						showPicture(pictureList);
					}
				}
				// Relabels the send button for a comment that already exists on the server.
				if(homeworkId>0){
					send_workBt.setText("重发点评");
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets placeholders for loading, an empty URI and failure, caching in memory and on disk,
		// and EXIF orientation. RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.ic_stub) 
				.showImageForEmptyUri(R.drawable.ic_empty) 
				.showImageOnFail(R.drawable.ic_error) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();
		pointView =  LayoutInflater.from(this).inflate(R.layout.new_hw_edit_much_stu, null);
		setContentView(pointView);
		// Checked only once here; startRecording refuses to record when storage was not mounted at
		// creation.
		sdCardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		// findViews must run before setListener, which attaches listeners to the views and popup
		// buttons that findViews looks up.
		getFile();
		initDialog();
		findViews();
		setListener();
	}
	
	/**
	 * Makes sure the recording directory exists before any file is written there; the result of
	 * mkdirs is not checked.
	 */
	private void getFile() {
		File f = new File(YzConstant.USER_SOUND_PATH);
		if(!f.exists()){
			f.mkdirs();
		}
		
	}

	/**
	 * Created once and reused for every send. It is shown when a send is confirmed, and disDialog
	 * dismisses it on success or on a failure path.
	 */
	private void initDialog() {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在发送点评内容，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	private void disDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	/**
	 * Reads the course from the intent, looks up views, builds both popups and uses cover to
	 * decide whether the screen is locked or loads existing content. The "courseInfo" extra is
	 * required, because its course supplies the draft name, the homework id and the header texts.
	 */
	private void findViews(){
		//初始化请求点评对象
		homework.setAttachment(attachment);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		cover = bundle.getString("course","");
		course = (Course) bundle.getSerializable("courseInfo");
		// The draft name is the begin time as text, so two screens for the same begin time share
		// one draft.
		backSP = getSharedPreferences(""+course.getTimeBegin(), MODE_PRIVATE);
		
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		send_workBt = (Button) findViewById(R.id.send_workBt);
		work_scroll = (ScrollView) findViewById(R.id.work_scroll);
		rl_cover = (FrameLayout) findViewById(R.id.rl_cover);
		
		//课程信息
		course_name = (TextView) findViewById(R.id.course_name);
		class_time = (TextView) findViewById(R.id.class_time);
		class_address = (TextView) findViewById(R.id.class_address);
		
		main_point_tv_content = (EditText) findViewById(R.id.main_point_tv_content);
		main_point_gv_pic = (MyGridView) findViewById(R.id.main_point_gv_pic);
		voice_play_relative = (RelativeLayout) findViewById(R.id.voice_play_relative);
		voice_play_imgIv = (ImageView) findViewById(R.id.voice_play_imgIv);
		voice_play_stateTv = (TextView) findViewById(R.id.voice_play_stateTv);
		voice_del_linear = (LinearLayout) findViewById(R.id.voice_del_linear);
		open_startPic_image = (ImageView) findViewById(R.id.open_startPic_image);
		open_startRecord_image = (ImageView) findViewById(R.id.open_startRecord_image);
		much_parent_relative = (RelativeLayout) findViewById(R.id.much_parent_relative);
		
		titleText.setText("课堂点评");
		backButton.setVisibility(View.VISIBLE);
		main_point_gv_pic.setVisibility(View.VISIBLE);
		
		homeworkId = course.getHomeworkId();
		
		//初始化课程信息
		course_name.setText(""+course.getCourseName());
		class_address.setText(""+course.getOrgName());
		// The resource string gets two arguments: the begin time as month, day and time, and the
		// end time as time only.
		String textString = getResources().getString(R.string.find_today_time);
		String begin = DateUtil.formatTimeToDateString(course.getTimeBegin(), "MM月dd日HH:mm");
		String end = DateUtil.formatTimeToDateString(course.getTimeEnd(), "HH:mm");
		String showText = String.format(textString,begin,end);
		class_time.setText(""+showText);
		
		//添加图片popup
		picPop = new PopupWindow(this);
		View picPopView =  LayoutInflater.from(this).inflate(R.layout.new_write_cruces_popup, null);
		picPopAllRL = (RelativeLayout) picPopView.findViewById(R.id.parent_all_popup);
		picPopLL = (LinearLayout) picPopView.findViewById(R.id.ll_popup);
		pic_camera_popup = (Button) picPopView.findViewById(R.id.camera_popup);
		pic_photo_popup = (Button) picPopView.findViewById(R.id.photo_popup);
		pic_cancel_popup = (Button) picPopView.findViewById(R.id.cancel_popup);
		// A background drawable combined with focusable and outside-touchable lets a tap outside
		// the popup dismiss it. The record popup below is set up the same way.
		picPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		picPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		picPop.setBackgroundDrawable(new BitmapDrawable());
		picPop.setFocusable(true);
		picPop.setOutsideTouchable(true);
		picPop.setContentView(picPopView);
		//添加录音popup
		recordPop = new PopupWindow(this);
		View recordPopView =  LayoutInflater.from(this).inflate(R.layout.new_write_record_popup, null);
		record_all_popup = (RelativeLayout) recordPopView.findViewById(R.id.record_all_popup);
		record_ll_popup = (RelativeLayout) recordPopView.findViewById(R.id.ll_record_popup);
		record_cancel_popup = (Button) recordPopView.findViewById(R.id.record_cancel_popup);
		record_finish_popup = (Button) recordPopView.findViewById(R.id.record_finish_popup);
		
		record_img_start = (ImageView) recordPopView.findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) recordPopView.findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) recordPopView.findViewById(R.id.record_img_play);
		recording_re_linear = (LinearLayout) recordPopView.findViewById(R.id.re_recording_linear);
		record_text_popup = (TextView) recordPopView.findViewById(R.id.record_text_popup);
		
		recordPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		recordPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		recordPop.setBackgroundDrawable(new BitmapDrawable());
		recordPop.setFocusable(true);
		recordPop.setOutsideTouchable(true);
		recordPop.setContentView(recordPopView);
		//判断课程状态（是否上过）
		if("未上".equals(cover)){
			// Locked state: the send button is gone and the cover layer is shown, where a tap only
			// explains that comments need a held lesson. The scroll view consumes its own touches.
			send_workBt.setVisibility(View.GONE);
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NewHWEditMuchParentAct.this);
					builder.setTitle("提示").setMessage("还没上的课不能点评哦~")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
				}
			});
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}else {
			send_workBt.setVisibility(View.VISIBLE);
			rl_cover.setVisibility(View.GONE);
			// Returning false leaves scrolling to the scroll view as usual.
			work_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// An existing homework is fetched only when the course carries a positive id.
			// Otherwise the handler is triggered at once, so the screen starts from the draft
			// alone.
			if(homeworkId>0){
				// Fetch parameters; clientType "2" goes with every request on this screen.
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("clientType", "2");
				map.put("userUuid", userUuid);
				map.put("studentUuid", course.getStudentUuid());
				map.put("org_id", course.getOrgId());
				map.put("homework_id", homeworkId);
				initWorkTask();
				asynTask.execute(new Map[]{map});
			}else {
				// Gives the handler a non-null picture list, since it calls size() on it.
				attachment.setPictureURLs(new ArrayList<String>());
				handler.sendEmptyMessage(1);
			}
		}
		// handler.sendEmptyMessage only queues message 1, and that message runs after findViews
		// returns on the main thread. The adapter therefore exists by the time showPicture
		// notifies it.
		adapter = new MainPointAdapter(this);
		main_point_gv_pic.setAdapter(adapter);
		// The watcher is attached before message 1 is handled, so the text the handler sets also
		// passes through it and is written to the draft.
		main_point_tv_content.addTextChangedListener(textWatcher);
		
	}
	
	/**
	 * One MuchActivityListener handles all plain clicks by view id; grid taps and long presses get
	 * their own listeners below.
	 */
	private void setListener() {
		MuchActivityListener listener = new MuchActivityListener();
		backButton.setOnClickListener(listener);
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
		much_parent_relative.setOnClickListener(listener);
		//查看大图
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] photoURLs = new String[selectedPicture.size()];
				String[] descs = new String[selectedPicture.size()];
				for (int i = 0; i < selectedPicture.size(); i++) {
					if(selectedPicture.get(i).substring(0, 4).equals("http")){
						photoURLs[i] = selectedPicture.get(i);
					}else {
						photoURLs[i] = "file://"+selectedPicture.get(i);
					}
					descs[i] = (i+1)+" / "+selectedPicture.size();
				}
				Intent intent = new Intent(NewHWEditMuchParentAct.this, PhotoPagerActivity.class);
				intent.putExtra("PhotoURLs", photoURLs);
				intent.putExtra("descs", descs);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		//长按删除图片
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog alertDialog = new AlertDialog.Builder(NewHWEditMuchParentAct.this).setTitle("提示")
						.setMessage("是否删除图片？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A local picture is removed from the list, and the draft's
								// picture set is rewritten at once. A server picture is only
								// marked: its key goes into delKeys and it leaves the URL and key
								// lists, while the server delete waits until the next send.
								if(!"http".equals(selectedPicture.get(position).substring(0, 4))){
									selectedPicture.remove(position);
									SharedPreferences.Editor editor = backSP.edit();
									Set<String> pictureSet = new TreeSet<String>();
									if(selectedPicture != null && selectedPicture.size()>0){
										for (int i = 0; i < selectedPicture.size(); i++) {
											pictureSet.add(selectedPicture.get(i));
										}
										// Both branches store a set, so removing the last picture
										// leaves an empty set, which the handler reads back as no
										// pictures.
										editor.putStringSet(BACKPICS, pictureSet);
									}else {
										editor.putStringSet(BACKPICS, pictureSet);
									}
									editor.commit();
									adapter.notifyDataSetChanged();
								}else if("http".equals(selectedPicture.get(position).substring(0, 4))){
									String url = selectedPicture.get(position);
									String[] keyLast = url.split("/");
									// The key is the last path segment, so ".../dir/abc.jpg" gives
									// "abc.jpg".
									String key = keyLast[keyLast.length-1];
									delKeys.add(key);
									homework.getAttachment().getPictureURLs().remove(url);
									homework.getAttachment().getPictures().remove(key);
									adapter.notifyDataSetChanged();
								}
							}
						}).setNegativeButton("取消", null).create();
				if(!(alertDialog instanceof AlertDialog)) {
					alertDialog.show();
				} else {
					VdsAgent.showDialog(alertDialog);
				}
				return true;
			}
		});
	}
	
	private static final String BACKET = "backEt";
	private static final String BACKPICS = "backPics";
	private static final String BACKVOICE = "backVoice";
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit writes the trimmed text, so the draft follows the field keystroke by
			// keystroke.
			String content = main_point_tv_content.getText().toString().trim();
			SharedPreferences.Editor editor = backSP.edit();
			// trim() never returns null, so this write always happens.
			if(content != null){
				editor.putString(BACKET,content);
				editor.commit();
			}
		}
	};

	class MuchActivityListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Ids not listed fall to default and do nothing.
			switch (v.getId()) {
			case R.id.backButton://返回
				finisAct();
				break;
			case R.id.send_workBt://重发点评
				// The counters start from zero on each send, so only completions from this attempt
				// decide when the chain moves on.
				picAmount = 0;
				picCount = 0;
				voiceAmount = 0;
				voiceCount = 0;
				String note = main_point_tv_content.getText().toString().trim();
				// A blank field leaves the attachment's note as it was.
				if(StringUtils.isNotBlank(note)){
					homework.getAttachment().setNote(note);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(NewHWEditMuchParentAct.this);
				builder.setTitle("提示").setMessage("编辑完成，确认发送？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								if (!(dialog instanceof ProgressDialog)) {
									dialog.show();
								} else {
									VdsAgent.showDialog(dialog);
								}
								// Sends one delete request per removed key, each through its own
								// task built by initDelURLTask just before execute. Their results
								// only show error toasts and do not hold up the upload chain.
								if(delKeys.size()>0){
									for (int i = 0; i < delKeys.size(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("clientType", "2");
										map.put("userUuid", userUuid);
										map.put("file_key", delKeys.get(i));
										initDelURLTask();
										asynTask.execute(new Map[]{map});
									}
								}
								// Keys from an earlier attempt's own uploads are dropped, as the
								// local pictures are uploaded again below.
								if(homework.getAttachment().getPictures()!=null){
									homework.getAttachment().getPictures().removeAll(uploadedPicKeys);
								}
								uploadedPicKeys.clear();
								if(homework.getAttachment().getPictureURLs()!=null){
									int picUrlCount = homework.getAttachment().getPictureURLs().size();
									for (int i = 0; i < picUrlCount; i++) {
										String url = homework.getAttachment().getPictureURLs().get(i);
										if(!"http".equals(url.substring(0, 4))){
											picAmount++;
										}
									}
								}
								// voiceAmount becomes 1 only for a local recording; a voice
								// already on the server counts 0.
								if(StringUtils.isNotBlank(homework.getAttachment().getVoiceURL()) && !"http".equals(homework.getAttachment().getVoiceURL().substring(0, 4))){
									voiceAmount++;
								}
								// Pictures come first: all local pictures are uploaded at once,
								// and the last completion starts the voice upload or the send.
								// Only when there is no local picture does the chain start at the
								// voice, or send directly.
								if(picAmount>0){
									for (int i = 0; i < homework.getAttachment().getPictureURLs().size(); i++) {
										String imgUrl = homework.getAttachment().getPictureURLs().get(i);
										if (StringUtils.isNotBlank(imgUrl) && !"http".equals(imgUrl.substring(0, 4))) {
											if(homework.getAttachment().getPictureURLs()==null){
												homework.getAttachment().setPictures(picturesURL);
											}
											downImage(imgUrl);
										}
									}
								}else if(voiceAmount>0){
									uploadVoice();
								}else {
									sendHomework();
								}
								// Closes the confirmation only; the progress dialog stays up until
								// the chain ends.
								di.dismiss();
							}
						}).setNegativeButton("取消",null);
				AlertDialog rrdialog = builder.create();
				if (!(rrdialog instanceof AlertDialog)) {
					rrdialog.show();
				} else {
					VdsAgent.showDialog(rrdialog);
				}
				break;
			case R.id.open_startPic_image://九宫格添加图片按钮
				displayPicPOP();
				break;
			case R.id.open_startRecord_image://九宫格录音按钮
				// An existing voice, local or on the server, opens the popup in playback mode with
				// finish and re-record offered. Otherwise only the start button is shown.
				recordFilePath = homework.getAttachment().getVoiceURL();
				if(StringUtils.isNotBlank(recordFilePath)){
					record_img_start.setVisibility(View.GONE);
					record_img_stop.setVisibility(View.GONE);
					record_finish_popup.setVisibility(View.VISIBLE);
					record_img_play.setVisibility(View.VISIBLE);
					recording_re_linear.setVisibility(View.VISIBLE);
					isPlay = true;
					record_text_popup.setText("点击播放录音");
				}else {
					record_img_start.setVisibility(View.VISIBLE);
					record_img_stop.setVisibility(View.GONE);
					record_finish_popup.setVisibility(View.GONE);
					record_img_play.setVisibility(View.GONE);
					recording_re_linear.setVisibility(View.GONE);
					record_text_popup.setText("点击开始录音");
				}
				// Stops any playback started from the page, so the popup's player starts fresh.
				if(mPlayer != null){
					stopPlayRecord();
				}
				displayRecordPOP();
				break;
			case R.id.record_img_start://开始录音
				startRecording();
				break;
			case R.id.record_img_stop://结束录音
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				record_finish_popup.setVisibility(View.VISIBLE);
				
				// The timer is removed before the recorder stops, so the shown time freezes at its
				// final value.
				recordHandler.removeCallbacks(recordRunnable);
				record_text_popup.setText("录音完成");
				stopRecord();
				isPlay = true;
				// Only a non-blank path is saved to the draft; the attachment takes the path
				// either way.
				if(StringUtils.isNotBlank(recordFilePath)){
					SharedPreferences.Editor editor = backSP.edit();
					editor.putString(BACKVOICE, recordFilePath);
					editor.commit();
				}
				homework.getAttachment().setVoiceURL(recordFilePath);
				break;
			case R.id.record_cancel_popup://取消录音
				// Cancelling stops recording and playback and forgets the path. The attachment's
				// voice stays, so an earlier voice is still shown on the page.
				recordHandler.removeCallbacks(recordRunnable);
				stopRecord();
				if(mPlayer != null){
					stopPlayRecord();
				}
				clearRecordPop();
				recordFilePath = "";
				// The page voice row is hidden only when the attachment holds no voice.
				if(StringUtils.isBlank(homework.getAttachment().getVoiceURL())){
					voice_play_relative.setVisibility(View.GONE);
				}
				break;
			case R.id.record_finish_popup://完成录音，更新文字布局
				// The page playback row is shown only when a path exists.
				if(StringUtils.isNotBlank(recordFilePath)){
					voice_play_relative.setVisibility(View.VISIBLE);
					isPlay = true;	
				}
				clearRecordPop();
				break;
			case R.id.record_img_play://重新录音中的试听播放
				// The icon and text switch before playback starts or stops; MyMediaPlayerListener
				// restores them when the clip ends on its own.
				if (isPlay) {
					record_img_play.setImageResource(R.drawable.record_stop_pop_img);
					record_text_popup.setText("正在播放录音");
					startPlayRecord();
					isPlay = false;
				} else if(!isPlay){
					record_img_play.setImageResource(R.drawable.record_paly_pop_img);
					record_text_popup.setText("已停止播放录音");
					stopPlayRecord();
					isPlay = true;
				}
				break;
			case R.id.re_recording_linear:
				// The reset happens only after confirmation, through refreshRecord.
				AlertDialog.Builder reBuilder = new AlertDialog.Builder(NewHWEditMuchParentAct.this);
				reBuilder.setTitle("录音提示").setMessage("确认重新录音？")
						.setPositiveButton("确认",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								refreshRecord();
							}
						}).setNegativeButton("取消", null);
				AlertDialog rdialog = reBuilder.create();
				if (!(rdialog instanceof AlertDialog)) {
					rdialog.show();
				} else {
					VdsAgent.showDialog(rdialog);
				}
				break;
			case R.id.voice_play_imgIv://播放录音
				// Plays recordFilePath, as set by startPlayVoice or the popup. When the clip ends,
				// MyPageMediaPlayerListener flips the icon back.
				if (isPlay) {
					voice_play_imgIv.setImageResource(R.drawable.voice_pause_img);
					voice_play_stateTv.setText("正在播放");
					startPlayPageRecord();
					isPlay = false;
				} else if(!isPlay){
					voice_play_imgIv.setImageResource(R.drawable.voice_play_img);
					voice_play_stateTv.setText("已停止播放");
					stopPlayRecord();
					isPlay = true;
				}
				break;
			case R.id.voice_del_linear://删除录音
				AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchParentAct.this);
				delBulider.setTitle("录音提示").setMessage("确定要删除录音？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(mPlayer != null){
									stopPlayRecord();
								}
								// With a blank path the confirmation does nothing.
								if(StringUtils.isNotBlank(recordFilePath)){
									// A local file is deleted, and the path, attachment and draft
									// are cleared at once. For a server voice only the delete
									// request is sent, and delHandler clears the page later when
									// the server answers with code 1.
									if(!"http".equals(recordFilePath.substring(0, 4))){
										File file = new File(recordFilePath);
										if(file.exists()){
											file.delete();
										}
										recordFilePath = "";
										homework.getAttachment().setVoiceURL(recordFilePath);
										homework.getAttachment().setVoice(recordFilePath);
										backSP.edit().putString(BACKVOICE, "").commit();
										voice_play_relative.setVisibility(View.GONE);
										dialog.dismiss();
									}else {
										// With no server key recorded, nothing is sent and the
										// dialog just closes.
										if(StringUtils.isNotBlank(homework.getAttachment().getVoice())){
											delVoice();
										}
										dialog.dismiss();
									}
								}
							}
						}).setNegativeButton("取消", null);
				if(!(delBulider instanceof AlertDialog.Builder)) {
					delBulider.show();
				} else {
					VdsAgent.showAlertDialogBuilder(delBulider);
				}
				break;
			case R.id.camera_popup://拍照
				// Both picture buttons check the camera permission through Utils. Without it a
				// permission dialog is shown, and the popup closes either way.
				if(Utils.getPermissions(NewHWEditMuchParentAct.this,Manifest.permission.CAMERA)){
					Intent intent = new Intent(NewHWEditMuchParentAct.this, HomeworkSelectPictureActivity.class);
					intent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE, (ArrayList<String>) selectedPicture);
					intent.putExtra(INTENT_CAMARE,INTENT_CAMARE);
					startActivityForResult(intent, REQUEST_PICK);
				}else {
					Utils.showPermissionsDialog(NewHWEditMuchParentAct.this);
				}
				clearPicPop();
				break;
			case R.id.photo_popup://相册选择照片
				if(Utils.getPermissions(NewHWEditMuchParentAct.this,Manifest.permission.CAMERA)){
					Intent intent = new Intent(NewHWEditMuchParentAct.this, HomeworkSelectPictureActivity.class);
					intent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE, (ArrayList<String>) selectedPicture);
					startActivityForResult(intent, REQUEST_PICK);
				}else {
					Utils.showPermissionsDialog(NewHWEditMuchParentAct.this);
				}
				clearPicPop();
				break;
			case R.id.cancel_popup://关闭添加照片poppwindow
				clearPicPop();
				break;
			default:
				break;
			}
		}
	}
	
	private void sendHomework(){
		// Builds the final request: studentUuid empty, multi true, all four grades zero and an
		// empty section list, with the attachment object itself as the payload.
		List<Sections> secList = new ArrayList<Sections>();
		Map<String,Object> reqWork = new HashMap<String, Object>();
		reqWork.put("clientType", "2");
		reqWork.put("userUuid", userUuid);
		reqWork.put("studentUuid", "");
		reqWork.put("org_id",""+course.getOrgId());
		reqWork.put("course_id", ""+course.getCourseId());
		reqWork.put("multi", true);
		reqWork.put("scheduleUuid", course.getScheduleUuid());
		reqWork.put("homework_id", ""+homeworkId);
		// The date is the course end time in yyyy-MM-dd form.
		reqWork.put("date", DateUtil.formatTimeToDateString(course.getTimeEnd(), "yyyy-MM-dd"));
		reqWork.put("grade_1", 0);
		reqWork.put("grade_2", 0);
		reqWork.put("grade_3", 0);
		reqWork.put("grade_4", 0);
		reqWork.put("sections", secList);
		reqWork.put("homework_attachment", homework.getAttachment());
		// downHomeworkTask replaces asynTask, so it must be called right before execute.
		downHomeworkTask();
		asynTask.execute(new Map[]{reqWork});
	}
	
	private void downHomeworkTask() {
		// A blank result dismisses the dialog, shows an error and returns. Code 1 clears the
		// draft, empties the static sendHomeworks list and closes the screen. Any other code shows
		// a toast with that code and keeps the screen open for another try, and the finally
		// dismisses the dialog in every parsed case.
		asynTask = new NetAsynTask("send_homework_ident", "https://api.school.example:8902/AppSvr/SetStudentHomework/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }
            @Override
            public void afterTask(String result) {
            	if(StringUtils.isBlank(result)){
            		disDialog();
        			showToast(NewHWEditMuchParentAct.this, "点评内容服务器出错！稍候再试");
        			return;
        		}
            	try {
            		JSONObject dataJson = new JSONObject(result);
                	int code = dataJson.getInt("code");
                	if(code == 1){
                		// Clearing the whole preferences file removes the note, voice and picture
                		// entries together.
                		backSP.edit().clear().commit();
                		showToast(NewHWEditMuchParentAct.this, "点评内容发送成功");
                		if(YzConstant.sendHomeworks.size()>0){
                			YzConstant.sendHomeworks.clear();
                		}
                		NewHWEditMuchParentAct.this.finishActivity();
                	}else {
                		showToast(NewHWEditMuchParentAct.this, "发送点评内容失败！错误码("+code+")");
                	}
            	} catch (Exception e) {
    				e.printStackTrace();
    			}finally{
    				disDialog();
    			}
            }
        });
	}
	
	private void initWorkTask(){
		// Fetch task. Message 1 is posted only for code 1 with every key present. On a blank
		// result, another code or an exception it is never posted, so neither server content nor
		// the draft is shown.
		asynTask = new NetAsynTask("get_homework_ident", "https://api.school.example:8902/AppSvr/GetStudentHomework/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            	// beforeTask and afterTask pair showDialog with dismissDialog here, not with the
            	// dialog field that disDialog handles.
            	showDialog();
            }
            @Override
            public void afterTask(String result) {
            	if(StringUtils.isBlank(result)){
        			showToast(NewHWEditMuchParentAct.this, "获取点评内容服务器出错");
        			dismissDialog();
        			return;
        		}
            	try {
            		JSONObject dataJson = new JSONObject(result);
            		int code = dataJson.getInt("code");
            		if (code == 1) {
            			boolean multi = dataJson.getBoolean("multi");
						long setTime = dataJson.getLong("setTime");
						int grade1 = dataJson.getInt("grade1");
						int grade2 = dataJson.getInt("grade2");
						int grade3 = dataJson.getInt("grade3");
						int grade4 = dataJson.getInt("grade4");
						homework.setMulti(multi);
						homework.setSetTime(setTime);
						homework.setGrade1(grade1);
						homework.setGrade2(grade2);
						homework.setGrade3(grade3);
						// getInt, getLong and getString throw when a key is missing. The catch
						// then shows a toast and skips the handler message, and the finally still
						// dismisses the dialog.
						homework.setGrade4(grade4);
						JSONObject attachmentJSON = dataJson.getJSONObject("attachment");
						String note = attachmentJSON.getString("note");
						String voice = attachmentJSON.getString("voice");
						String voiceURL = attachmentJSON.getString("voiceURL");
						List<String> pictureURLs = new ArrayList<String>();
						JSONArray picArray = attachmentJSON.getJSONArray("pictureURLs");
						for (int j = 0; j < picArray.length(); j++) {
							pictureURLs.add(picArray.getString(j));
						}
						//去重
						for(int i=0;i<pictureURLs.size();i++){    
					        // Removes later duplicates and keeps the first of each. Example [a, b,
					        // a]: with i at 0, j reaches 2, that entry is removed and j steps
					        // back, leaving [a, b]. The key list below is reduced the same way.
					        for(int j=0;j<pictureURLs.size();j++){    
					            if(i!=j&&pictureURLs.get(i).equals(pictureURLs.get(j))){    
					            	pictureURLs.remove(j);    
					            	j--;
					            }    
					        }    
					    }  
						List<String> pictureKeys = new ArrayList<String>();
						JSONArray picKeyArray = attachmentJSON.getJSONArray("pictures");
						for (int k = 0; k < picKeyArray.length(); k++) {
							pictureKeys.add(picKeyArray.getString(k));
						}
						for(int i=0;i<pictureKeys.size();i++){    
					        for(int j=0;j<pictureKeys.size();j++){    
					            if(i!=j&&pictureKeys.get(i).equals(pictureKeys.get(j))){    
					            	pictureKeys.remove(j);    
					            	j--;
					            }    
					        }    
					    }  
						attachment.setNote(note);
						attachment.setVoice(voice);
						attachment.setVoiceURL(voiceURL);
						attachment.setPictures(pictureKeys);
						attachment.setPictureURLs(pictureURLs);
						homework.setAttachment(attachment);
						// Posted only after the attachment is filled, so the handler sees server
						// content.
						handler.sendEmptyMessage(1);
					}else {
						showToast(NewHWEditMuchParentAct.this, "获取点评内容失败，错误码("+code+")");
					}
            	} catch (Exception e) {
    				e.printStackTrace();
    				showToast(NewHWEditMuchParentAct.this, "获取点评内容服务器出错");
    			}finally{
    				dismissDialog();
    			}
            	
            }
        });
	}
	
	//同步删除七牛服务器图片
	private void initDelURLTask() {
		// Delete results produce toasts only for a blank result or a code other than 1; success is
		// silent.
		asynTask = new NetAsynTask("delete_file_ident", "https://api.school.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }
            @Override
            public void afterTask(String result) {
            	if(StringUtils.isBlank(result)){
        			showToast(NewHWEditMuchParentAct.this, "删除图片出错");
        		}else {
        			try {
        				JSONObject dataJson = new JSONObject(result);
            			int code = dataJson.getInt("code");
            			if(code != 1){
            				showToast(NewHWEditMuchParentAct.this, "删除图片出错，错误码（"+code+"）");
            			}
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
        		}
            }
        });
	}
	
	//同步删除七牛录音
	private void initDelVoiceTask() {
		// On code 1 a message goes to delHandler, which clears the page's voice state. A blank
		// result gets a toast, and any other code gets nothing.
		asynTask = new NetAsynTask("delete_file_ident", "https://api.school.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }
            @Override
            public void afterTask(String result) {
            	if(StringUtils.isBlank(result)){
        			showToast(NewHWEditMuchParentAct.this, "删除七牛录音出错");
        		}else {
        			try {
        				JSONObject dataJson = new JSONObject(result);
        				int code = dataJson.getInt("code");
            			if(code == 1){
            				System.out.println("删除七牛录音成功");
            				delHandler.sendEmptyMessage(1);
            			}
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
        		}
            	
            }
        });
	}
	
	/**
	 * Keys of server pictures removed on this screen; every send issues a delete for each key in
	 * it.
	 */
	private List<String> delKeys = new ArrayList<String>();
	private List<String> picturesURL = new ArrayList<String>();
	//九宫格图片
	class MainPointAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public MainPointAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The field is read on every call, so a reassigned selectedPicture appears after
			// notifyDataSetChanged.
			return selectedPicture.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedPicture.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder caches the image view on recycled cells.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView =  inflater.inflate(R.layout.new_write_cruces_item, parent,false);
				holder.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(!selectedPicture.get(position).substring(0, 4).equals("http")){
				imageLoader.displayImage("file://"+selectedPicture.get(position), holder.new_write_cruces_item_img, options);
			}else {
				imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position)), holder.new_write_cruces_item_img, options);
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && (requestCode == REQUEST_PICK)) {
			// The picker returns the whole new selection, which replaces the old list rather than
			// adding to it.
			selectedPicture = (List<String>) data.getSerializableExtra("intent_selected_picture");
			adapter.notifyDataSetChanged();
			main_point_gv_pic.setVisibility(View.VISIBLE);
			// The attachment's URL list becomes this same list object.
			homework.getAttachment().setPictureURLs(selectedPicture);
			SharedPreferences.Editor editor = backSP.edit();
			// An empty or null result leaves the stored draft picture set as it was.
			if(selectedPicture != null && selectedPicture.size()>0){
				Set<String> pictureSet = new TreeSet<String>();
				for (int i = 0; i < selectedPicture.size(); i++) {
					pictureSet.add(selectedPicture.get(i));
				}
				editor.putStringSet(BACKPICS, pictureSet);
				editor.commit();
			}
		}
	}
	
	/**
	 * picAmount and voiceAmount are the uploads a send needs; picCount and voiceCount are the ones
	 * finished so far.
	 */
	private int picAmount,picCount,voiceAmount,voiceCount;
	// Keys returned by this screen's own picture uploads.
	private List<String> uploadedPicKeys = new ArrayList<String>();
	//七牛上传图片的TOKEN
	private void downImage(final String path){
		// Each picture takes two steps: an upload token is requested with the file's size limit,
		// then UploadManager.put stores the file. Each picture runs its own pair, so several
		// uploads can be in flight and finish in any order.
		File f = new File(path);
		final Map<String,Object> imgMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(this, f);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", ""+sizeLimit);
			// An exception before execute is only printed, and no token request is made for this
			// picture.
			asynTask = new NetAsynTask("modify_teacher_head", "https://api.school.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}
				@Override
				public void afterTask(String result) {
					try {
						if(StringUtils.isBlank(result)){
							showToast(NewHWEditMuchParentAct.this, "获取上传图片凭证服务器出错！");
							disDialog();
						}else {
							JSONObject dataJson = new JSONObject(result);
							int code = dataJson.getInt("code");
							if(code == 1){
								String token = dataJson.getString("token");
								UploadManager uploadManager = new UploadManager();
								// No key is passed, so the stored key is read back from the
								// response's "key" field.
								uploadManager.put(path, null, token, new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										try {
											if(info.isOK()){
												if(homework.getAttachment().getPictures()==null){
													homework.getAttachment().setPictures(pictures);
													homework.getAttachment().getPictures().add(response.getString("key"));
												}else {
													homework.getAttachment().getPictures().add(response.getString("key"));
												}
												// Remembered so that a repeated send can drop this
												// attempt's keys before uploading again.
												uploadedPicKeys.add(response.getString("key"));
												picCount++;
												// Example with picAmount 2 and voiceAmount 1: the
												// first completion only raises picCount to 1, and
												// the second brings it to 2 and calls uploadVoice.
												if(picAmount != 0 && picAmount == picCount){
													if(voiceAmount == 0){
														sendHomework();
													}else {
														uploadVoice();
													}
												}
											}else {
												// A failed upload ends the chain: the dialog closes
												// and nothing is sent.
												showToast(NewHWEditMuchParentAct.this, "上传图片出错");
												disDialog();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, null);
							}else {
								showToast(NewHWEditMuchParentAct.this, "获取上传图片凭证出错！错误码("+code+")");
								disDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			asynTask.execute(new Map[]{imgMap});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//上传录音
	private void uploadVoice(){
		// Only a local voice is uploaded; an http URL means the server copy is current.
		String voiceUrl = homework.getAttachment().getVoiceURL();
		if(StringUtils.isNotBlank(voiceUrl) && !"http".equals(voiceUrl.substring(0, 4))){
			// A previous server voice key is deleted first. That delete runs alongside the upload,
			// and when it succeeds delHandler finds the local path in voiceURL and leaves the new
			// voice alone.
			if(StringUtils.isNotBlank(homework.getAttachment().getVoice())){
				delVoice();
			}
			downVoice(voiceUrl);
		}
	}
	
	//删除服务器的录音
	private void delVoice(){
		// Deletes the key currently in the attachment's voice field; initDelVoiceTask must build
		// the task before execute.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("file_key", homework.getAttachment().getVoice());
		initDelVoiceTask();
		asynTask.execute(new Map[]{map});
	}
	
	//七牛上传录音的TOKEN
	private void downVoice(final String path){
		// Uses the same token-then-upload steps as downImage. Here the returned key replaces the
		// attachment's voice key, and voiceCount reaching voiceAmount sends the comment.
		File f = new File(path);
		final Map<String,Object> voMap = new HashMap<String, Object>();
		try {
			int sizeLimit = Utils.getFileSize(this, f);
			voMap.put("clientType", "2");
			voMap.put("userUuid", userUuid);
			voMap.put("file_key", "");
			voMap.put("size_limit", ""+sizeLimit);
			asynTask = new NetAsynTask("modify_teacher_head", "https://api.school.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
				@Override
				public void beforeTask() {
				}
				@Override
				public void afterTask(String result) {
					try {
						if(StringUtils.isBlank(result)){
							showToast(NewHWEditMuchParentAct.this, "获取上传录音凭证服务器出错！");
							disDialog();
						}else {
							JSONObject dataJson = new JSONObject(result);
							int code = dataJson.getInt("code");
							if(code == 1){
								String token = dataJson.getString("token");
								UploadManager uploadManager = new UploadManager();
								uploadManager.put(path, null, token, new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										try {
											if(info.isOK()){
												// Overwrites the old key, so sendHomework carries
												// the new upload.
												homework.getAttachment().setVoice(response.getString("key"));
												voiceCount++;
												if(voiceAmount != 0 && voiceAmount == voiceCount){
													sendHomework();
												}
											}else {
												showToast(NewHWEditMuchParentAct.this, "上传录音出错");
												disDialog();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, null);
							}else {
								showToast(NewHWEditMuchParentAct.this, "获取上传录音凭证出错！错误码("+code+")");
								disDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			asynTask.execute(new Map[]{voMap});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//删除本地录音
	private void refreshRecord(){
		// Everything stops before the file is touched, so the recorder and the player no longer
		// hold it.
		recordHandler.removeCallbacks(recordRunnable);
		stopRecord();
		if(mPlayer != null){
			stopPlayRecord();
		}
		//清空已删除的path
		if(StringUtils.isNotBlank(recordFilePath)){
			// Only a local file is deleted. A server voice is just forgotten here, and the
			// attachment keeps its voice until a new recording or a deletion replaces it.
			if(!"http".equals(recordFilePath.substring(0, 4))){
				File file = new File(recordFilePath);
				if(file.exists()){
					file.delete();
				}
			}
			recordFilePath = null;
		}
		// Puts the popup back to its start state.
		recording_re_linear.setVisibility(View.GONE);
		record_img_play.setVisibility(View.GONE);
		record_text_popup.setText("点击开始录音");
		record_img_start.setVisibility(View.VISIBLE);
	} 
	
	//开始录音
	private void startRecording(){
		// Refused when external storage was not mounted at creation.
		if(!sdCardExit){
			showToast(this, "请插入SD存储卡");
		}else {
			currentSec = 0;
			currentMin = 0;
			
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.VISIBLE);
			record_img_play.setVisibility(View.GONE);
			recording_re_linear.setVisibility(View.VISIBLE);
			// The file name is "record_" plus the current time in milliseconds plus RECORD_TYPE,
			// inside the directory that getFile created.
			recordFileName = "record_"+System.currentTimeMillis()+RECORD_TYPE;
			recordFilePath = YzConstant.USER_SOUND_PATH+recordFileName;
			// The first tick comes after half a second, then one every second.
			recordHandler.postDelayed(recordRunnable, 500);
			startRecord();
		}
	}
	
	//启动录音
	private void startRecord() {
		try {
			// MediaRecorder requires this order: source, format, encoder, output file, prepare,
			// start. A failure releases the recorder and puts the popup back to its start state.
			mRecorder = new MediaRecorder(); 
			//设置音频录入源   
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);       
			//设置录制的音频输出格式   
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);      
			//设置音频编码方式   
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);    
			//保存音频的路径   
			mRecorder.setOutputFile(recordFilePath);  
			mRecorder.prepare();          
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if(mRecorder != null){
				mRecorder.release();
				mRecorder = null;
			}
			// Clearing the path keeps a failed recording from being saved or played.
			recordFilePath = "";
			recordHandler.removeCallbacks(recordRunnable);
			record_img_start.setVisibility(View.VISIBLE);
			record_img_stop.setVisibility(View.GONE);
			recording_re_linear.setVisibility(View.GONE);
			record_text_popup.setText("点击开始录音");
		}
	}
	
	//结束录音
	private void stopRecord() {
		try {
			// The null check lets stop be called when nothing was ever recorded. The recorder is
			// released and set to null even when stop throws, so it is never reused.
			if(mRecorder != null){
				mRecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(mRecorder != null){
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	
	//播放录音
	private void startPlayRecord() {
		// Any earlier player is released first, so only one MediaPlayer exists at a time.
		stopPlayRecord();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			// A newly created player is not playing, so this branch prepares and starts; prepare()
			// blocks until the source is ready.
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				// When the clip ends, the popup button returns to its play state.
				mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
			} else {
				mPlayer.pause();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//播放点评录音
	private void startPlayPageRecord() {
		stopPlayRecord();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				// When the clip ends, the page row returns to its play state.
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener());
			} else {
				mPlayer.pause();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//停止播放录音
	private void stopPlayRecord() {
		// Can be called when nothing plays; a player that is not playing is released without stop.
		try {
			if(mPlayer != null){
				if(mPlayer.isPlaying()){
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//结束播放
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			// Releasing here leaves mPlayer null, so the next tap creates a fresh player.
			stopPlayRecord();
			isPlay = true;
		}
	}
	//结束播放点评
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			voice_play_imgIv.setImageResource(R.drawable.voice_play_img);
			voice_play_stateTv.setText("播放完成");
			stopPlayRecord();
			isPlay = true;
		}
	}
	
	private ImageView open_startPic_image,open_startRecord_image;
	//popup动画
	private void displayPicPOP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard of the focused view before the popup opens at the bottom.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The slide-in animation starts on the content before the popup is placed at the bottom of
		// pointView.
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		if (!(picPop instanceof PopupWindow)) {
			picPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
		} else {
			VdsAgent.showAtLocation(picPop, pointView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	//picpop消失
	private void clearPicPop(){
		picPop.dismiss();
		picPopLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_out));
		picPopLL.clearAnimation();
	}
	
	//录音动画
	private void displayRecordPOP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		record_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		if (!(recordPop instanceof PopupWindow)) {
			recordPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
		} else {
			VdsAgent.showAtLocation(recordPop, pointView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	//popup消失
	private void clearRecordPop(){
		recordPop.dismiss();
		record_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_out));
		record_ll_popup.clearAnimation();
	}
	
	private void finisAct(){
		// A locked screen closes at once. Otherwise the user must confirm leaving, and the draft
		// stays in backSP for next time.
		if("未上".equals(cover)){
			finishActivity();
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("放弃编辑，确认退出？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishActivity();
						}
					});
			builder.setNegativeButton("取消", null);
			AlertDialog alertDialog = builder.create();
			if(!(alertDialog instanceof AlertDialog)) {
				alertDialog.show();
			} else {
				VdsAgent.showDialog(alertDialog);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmation as the back button and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finisAct();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//删除七牛录音后清空录音状态
	private Handler delHandler = new Handler(){
		// Message 1 comes only from initDelVoiceTask after the server answers code 1.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// After the server copy is deleted, the local path, the voice URL and the voice
				// key are all cleared, so a later send carries no voice. A new local recording
				// that replaces the server copy is kept as it is.
				String currentVoice = homework.getAttachment().getVoiceURL();
				if(StringUtils.isNotBlank(currentVoice) && !"http".equals(currentVoice.substring(0, 4))){
					break;
				}
				recordFilePath = "";
				homework.getAttachment().setVoiceURL(recordFilePath);
				homework.getAttachment().setVoice(recordFilePath);
				voice_play_relative.setVisibility(View.GONE);
				showToast(NewHWEditMuchParentAct.this, "删除服务器录音成功");
				break;
			default:
				break;
			}
		};
	};
	
}
