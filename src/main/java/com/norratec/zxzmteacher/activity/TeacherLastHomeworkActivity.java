/*
 * Shows a single student's graded homework to a teacher: the per-criterion ratings and their
 * total, the student's photo, a note, attached pictures and an optional voice recording. On
 * creation it reads the passed TeacherHomework and the stored user id, and for a positive homework
 * id it starts one network request. The response is parsed into the shared HomeworkInfo field
 * `work`, and then an empty message to `handler` fills every view from it. The isPlayer flag,
 * mPlayer and voURL are shared between the play button's onClick, startPlayRecord, stopPlayRecord
 * and the completion listener. The shared "userInfo" preferences pass isSeeMessage,
 * isTeacherMessage and isNewMessage to other screens.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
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
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.TeacherHomework;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherLastHomeworkActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Full-screen viewer arguments, filled by the handler with one entry per picture URL; they
	 * stay null when the homework has no pictures.
	 */
	private String[] urls;
	private String[] deses;
	private SharedPreferences sp;
	private TextView titleText;
	private Button backButton;
	private ImageView history_homework_msg;
	private ImageView history_homework_play;
	private TextView history_homework_ratingbar_num;
	private TextView history_homework_teaname;
	private TextView history_homework_stuname;
	private TextView history_homework_message;
	private TextView history_homework_play_text;
	/**
	 * True means the next tap on the play button starts playback, and false means audio is playing
	 * and the next tap stops it; it only becomes true once a non-blank voice URL arrives.
	 */
	private boolean isPlayer=false;
	private MediaPlayer mPlayer;
	private String voURL;
	private ScrollView scrollView;
	private MyGridView history_homework_grid;
	private NewHisHomeworkAdapter adapter;
	private HomeworkInfo work;
	private List<Sections> seclist;
	private TeacherHomework teacherwork;
	private NetAsynTask asynTask;
	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;
	private RoundImageView work_edit_head;
	private int homeworkId=0;
	private String userUuid="";
	private boolean isSeeMessage=false;
	/**
	 * Runs only after afterTask has fully populated `work`, so every getter here reads parsed
	 * data. It is triggered by a message posted to this Handler, created with the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The adapter is built only on the first message and keeps the picture list it was
			// given. Later messages just ask the grid to redraw.
			if(adapter==null){
				adapter = new NewHisHomeworkAdapter(work.getAttachment().getPictureURLs());
				history_homework_grid.setAdapter(adapter);
				history_homework_grid.setFocusable(false);
			}else{
				adapter.notifyDataSetChanged();
			}
			String headUrl=work.getStudentIconURL();
			if(StringUtils.isNotBlank(headUrl)){
				Picasso.with(TeacherLastHomeworkActivity.this).load(headUrl).placeholder(R.drawable.pic_failed_1).error(R.drawable.pic_failed_1).into(work_edit_head);
			}else{
				work_edit_head.setImageDrawable(getResources().getDrawable(R.drawable.pic_failed_1));
			}
			work_ratingbar_1.setRating(work.getGrade1());
			work_ratingbar_2.setRating(work.getGrade2());
			work_ratingbar_3.setRating(work.getGrade3());
			work_ratingbar_4.setRating(work.getGrade4());
			// The total shown is the plain sum of the four grades; for grades 3, 4, 5 and 2 the
			// text is "14".
			history_homework_ratingbar_num.setText(""+(work.getGrade1()+work.getGrade2()+work.getGrade3()+work.getGrade4()));
			history_homework_teaname.setText(work.getStudentName());
			history_homework_stuname.setText(work.getCourseName());
			history_homework_message.setText(work.getAttachment().getNote());
			voURL=work.getAttachment().getVoiceURL();
			// A blank voice URL leaves the button unclickable with the no-voice icon, and isPlayer
			// keeps its initial false.
			if(StringUtils.isNotBlank(voURL)){
				history_homework_play.setClickable(true);
				isPlayer=true;
				history_homework_play_text.setText("点击播放");
				history_homework_play.setOnClickListener(TeacherLastHomeworkActivity.this);
			}else{
				history_homework_play.setClickable(false);
				history_homework_play.setImageResource(R.drawable.novoice);
				history_homework_play_text.setText("没有录音");
			}

			// Builds parallel arrays for the photo pager with 1-based captions. Three pictures
			// give urls of those three URLs and deses of "1", "2", "3".
			int size=work.getAttachment().getPictureURLs().size();
			if(size>0){
				urls=new String[size];
				deses=new String[size];
				for(int i=0;i<size;i++){
					urls[i]=work.getAttachment().getPictureURLs().get(i);
					deses[i]=""+(i+1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_item);
		// Views and the preferences object must exist before setListener attaches handlers that
		// use them.
		findViews();
		setListener();
	}
	private void findViews(){
		// userUuid falls back to "" when nothing was stored.
		sp=getSharedPreferences("userInfo",MODE_PRIVATE);
		userUuid=sp.getString("userUuid", "");

		SharedPreferences.Editor edit=sp.edit();
		// Entering this screen clears isSeeMessage, so a true value seen later in onResume can
		// only come from the message button below.
		edit.putBoolean("isSeeMessage", false);
		edit.commit();
		work=new HomeworkInfo();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		seclist=new ArrayList<Sections>();
		// The caller must supply a TeacherHomework under "teacherwork"; its homework id, student
		// id and org id drive the request.
		teacherwork = (TeacherHomework) bundle.getSerializable("teacherwork");

		titleText=(TextView)findViewById(R.id.titleText);
		backButton=(Button)findViewById(R.id.backButton);
		history_homework_msg=(ImageView)findViewById(R.id.history_homework_msg);
		history_homework_play=(ImageView)findViewById(R.id.history_homework_play);
		history_homework_ratingbar_num=(TextView)findViewById(R.id.history_homework_ratingbar_num);
		history_homework_teaname=(TextView)findViewById(R.id.history_homework_teaname);
		history_homework_stuname=(TextView)findViewById(R.id.history_homework_stuname);
		history_homework_message=(TextView)findViewById(R.id.history_homework_message);
		history_homework_play_text=(TextView)findViewById(R.id.history_homework_play_text);
		history_homework_grid=(MyGridView)findViewById(R.id.history_homework_grid);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Scrolls the container slightly down on open, by 20 pixels from the top.
		scrollView.smoothScrollTo(0,20);

		work_ratingbar_1 = (RatingBar)findViewById(R.id.history_homework_ratingbar_1);
		work_ratingbar_2 = (RatingBar)findViewById(R.id.history_homework_ratingbar_2);
		work_ratingbar_3 = (RatingBar)findViewById(R.id.history_homework_ratingbar_3);
		work_ratingbar_4 = (RatingBar)findViewById(R.id.history_homework_ratingbar_4);
		// The four bars only display grades, so a teacher cannot change them here.
		work_ratingbar_1.setIsIndicator(true);
		work_ratingbar_2.setIsIndicator(true);
		work_ratingbar_3.setIsIndicator(true);
		work_ratingbar_4.setIsIndicator(true);
		work_edit_head = (RoundImageView)findViewById(R.id.history_homework_teahead);


		titleText.setText("课堂点评");
		backButton.setVisibility(View.VISIBLE);

		homeworkId=teacherwork.getHomeworkId();
		// Only a positive homework id triggers the request; otherwise no data is fetched and the
		// views keep their layout defaults.
		if(homeworkId>0){
			Map<String, Object>map=new HashMap<String, Object>();
			// Request parameters: client type "2", the logged-in user's id, the student's id, the
			// organisation id and the homework id.
			map.put("clientType","2");
			map.put("userUuid",userUuid);
			map.put("studentUuid",teacherwork.getStudentUuid());
			map.put("org_id",teacherwork.getOrgId());
			map.put("homework_id", homeworkId);

			initWorkTask();
			asynTask.execute(map);
		}
	}
	@Override
	protected void onResume() {
		// Picks up the flag that the message button stores as true before opening the message
		// screen.
		isSeeMessage=sp.getBoolean("isSeeMessage", false);
		if(isSeeMessage){

		}
		super.onResume();
	}
	private void initWorkTask(){
		// The callback's beforeTask shows the progress dialog, and afterTask parses the response
		// and always dismisses it on every path.
		asynTask=new NetAsynTask("get_homework_ident","https://api.homework-service.example:8902/AppSvr/GetStudentHomework/",new NetAsynTask.NetTaskCallback() {		
			@Override
			public void beforeTask() {
				showDialog();
			}
			@Override
			public void afterTask(String result) {
				// A blank response is treated as a server error.
				if(StringUtils.isBlank(result)){
					showToast(TeacherLastHomeworkActivity.this, "获取作业服务器出错");
					dismissDialog();
				}else{                
					try {                      
						JSONObject dataJson = new JSONObject(result); 
						int code = dataJson.getInt("code");
						// Only code 1 counts as success; any other code is shown to the user
						// inside the error toast.
						if(code==1){
							String stuName=dataJson.getString("studentName");
							String iconURL=dataJson.getString("studentIconURL");
							int orgId=dataJson.getInt("orgId");
							String orgName=dataJson.getString("orgName");
							String teaName=dataJson.getString("teacherName");
							String courseName=dataJson.getString("courseName");
							String date=dataJson.getString("date");
							long setTime=dataJson.getLong("setTime");
							int grade1=dataJson.getInt("grade1");
							int grade2=dataJson.getInt("grade2");
							int grade3=dataJson.getInt("grade3");
							int grade4=dataJson.getInt("grade4");

							// Every key is read with a get method, so one missing field throws.
							// The catch below shows a toast, and nothing is rendered.
							JSONObject attachmentJson=dataJson.getJSONObject("attachment");
							HomeworkAttachment homeworkAttachment=new HomeworkAttachment();
							String attachmenNote=attachmentJson.getString("note");
							String attachmenVoice=attachmentJson.getString("voice");
							String attachmenVoiceURL=attachmentJson.getString("voiceURL");
							List<String> attachmentPicture=new ArrayList<String>();
							JSONArray picturesArray=attachmentJson.getJSONArray("pictures");
							for(int j=0;j<picturesArray.length();j++){	
								attachmentPicture.add(picturesArray.getString(j));
							}
							List<String> attachmentPictureURLs=new ArrayList<String>();
							JSONArray picURLSArray=attachmentJson.getJSONArray("pictureURLs");
							for(int k=0;k<picURLSArray.length();k++){	
								attachmentPictureURLs.add(picURLSArray.getString(k));
							}
							homeworkAttachment.setNote(attachmenNote);
							homeworkAttachment.setVoice(attachmenVoice);
							homeworkAttachment.setVoiceURL(attachmenVoiceURL);
							homeworkAttachment.setPictures(attachmentPicture);
							homeworkAttachment.setPictureURLs(attachmentPictureURLs);

							// Every parsed field is copied into `work` before the handler is
							// signalled, because handleMessage reads these getters directly.
							work.setAttachment(homeworkAttachment);
							work.setStudentName(stuName);
							work.setStudentIconURL(iconURL);
							work.setOrgid(orgId);
							work.setOrgName(orgName);
							work.setTeacherName(teaName);
							work.setCourseName(courseName);
							work.setDate(date);
							work.setSetTime(setTime);
							work.setGrade1(grade1);
							work.setGrade2(grade2);
							work.setGrade3(grade3);
							work.setGrade4(grade4);


							// Each section becomes a Sections entry with its book details and
							// chapter list. They are appended to the list created in findViews,
							// which the request fills once.
							JSONArray arrayData = dataJson.getJSONArray("sections");
							for(int i=0;i<arrayData.length();i++){	
								Sections section=new Sections();
								JSONObject secJson = arrayData.getJSONObject(i);
								String bookName=secJson.getString("bookName");
								String coverURL=secJson.getString("coverURL");
								String isbn=secJson.getString("isbn");
								String author=secJson.getString("author");

								List<String> chapters=new ArrayList<String>();
								JSONArray chatArray=secJson.getJSONArray("chapters");
								for(int j=0;j<chatArray.length();j++){	
									chapters.add(chatArray.getString(j));
								}
								section.setBookName(bookName);
								section.setCoverURL(coverURL);
								section.setIsbn(isbn);
								section.setAuthor(author);
								section.setChapters(chapters);

								seclist.add(section);
							}
							work.setSecList(seclist);
							// Rendering is deferred to the handler, and only the success branch
							// reaches it.
							handler.sendEmptyMessage(0);
						}else{
							showToast(TeacherLastHomeworkActivity.this, "获取作业失败，错误码("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(TeacherLastHomeworkActivity.this, "获取作业服务器出错");
					} finally {
						// Runs after success, a non-success code or a parse exception, so the
						// dialog never stays visible after a non-blank response.
						dismissDialog();
					}
				}
			}
		});
	}

	private void setListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving through the title-bar back button stores the same flags as the hardware
				// back key in onKeyDown.
				SharedPreferences.Editor edit=sp.edit();
				edit.putBoolean("isTeacherMessage", true);
				edit.putBoolean("isSeeMessage", false);
				edit.commit();

				finishActivity();
			}
		});

		history_homework_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor edit=sp.edit();
				// Sets isSeeMessage before leaving, so onResume reads true on return, and clears
				// isNewMessage.
				edit.putBoolean("isSeeMessage", true);
				edit.putBoolean("isNewMessage", false);
				edit.commit();

				Intent intent = new Intent(TeacherLastHomeworkActivity.this,NewTeacherMessageActivity.class);
				Bundle bundle=new Bundle();//创建Bundle对象
				// Forwards the same TeacherHomework so the message screen works on the same
				// student and homework.
				bundle.putSerializable("teacherwork", teacherwork); //装入数据
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		history_homework_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Intent intent = new Intent(TeacherLastHomeworkActivity.this,PhotoPagerActivity.class);
				// The tapped grid position is the starting index into the URL array built by the
				// handler.
				intent.putExtra("PhotoURLs", urls);
				intent.putExtra("descs", deses);
				intent.putExtra("position", index);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stores the flags and finishes, and the event still goes on to the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			SharedPreferences.Editor edit=sp.edit();
			edit.putBoolean("isTeacherMessage", true);
			edit.putBoolean("isSeeMessage", false);
			edit.commit();
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_homework_play:
			// Toggles between the two states: starting swaps in the pause icon and clears
			// isPlayer, and stopping restores the play icon and sets it again.
			if(isPlayer){
				history_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_img));
				history_homework_play_text.setText("点击停止");
				isPlayer=false;
				startPlayRecord();
			}else if(!isPlayer){
				history_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.history_homework_play));
				history_homework_play_text.setText("点击播放");
				stopPlayRecord();
				isPlayer=true;
			}
			break;
		}
	}
	private void startPlayRecord(){
		// A new player is created for every start; stopPlayRecord, the completion listener or the
		// catch below release it.
		mPlayer=new MediaPlayer();
		try {
			// The player is reset and then given the remote voice URL as its data source.
			mPlayer.reset();
			mPlayer.setDataSource(voURL);
			if(!mPlayer.isPlaying()){
				// prepare() is synchronous, so start() runs only once the remote source is ready.
				// A failure there releases the player and restores the play state.
				mPlayer.prepare();
				mPlayer.start();
				// The listener is set only after start succeeds, so it is not attached if
				// preparing fails.
				mPlayer.setOnCompletionListener(new MediaPlayerListener2());
			}else{
				mPlayer.pause();
			}
		} catch (Exception e) { 
			e.printStackTrace();
			// On any failure the player is released, and the icon, label and flag go back to the
			// ready-to-play state with a toast.
			mPlayer.release();
			mPlayer=null;
			history_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.history_homework_play));
			history_homework_play_text.setText("点击播放");
			isPlayer=true;
			showToast(TeacherLastHomeworkActivity.this, "播放录音失败");
		}
	}
	@Override
	protected void onDestroy() {
		// Releases any playing audio when the screen goes away.
		stopPlayRecord();
		super.onDestroy();
	}
	/**
	 * Does nothing when no player exists, so it can be called from onClick, onCompletion and
	 * onDestroy in any order. Exceptions are logged and swallowed.
	 */
	private void stopPlayRecord(){
		try {
			// The player is stopped if still playing, then released.
			if(mPlayer!=null){
				if(mPlayer.isPlaying()){
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer=null;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Called when the recording finishes. It resets the icon, the label and the flag so the next
	 * tap starts a new player.
	 */
	class MediaPlayerListener2 implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			history_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.history_homework_play));
			history_homework_play_text.setText("点击播放");
			// The player passed in is the one held in mPlayer, so stopPlayRecord releases it and
			// clears the field.
			stopPlayRecord();
			isPlayer=true;
		}
	}

	/**
	 * Grid adapter over the picture URL list, with one image cell per URL.
	 */
	class NewHisHomeworkAdapter extends BaseAdapter {
		private List<String> picList;
		private LayoutInflater inflater;
		public NewHisHomeworkAdapter(List<String> picList){
			this.picList=picList;
			this.inflater = LayoutInflater.from(TeacherLastHomeworkActivity.this);
		}
		public int getCount() {
			// The grid's item count is the list length at each redraw.
			return picList.size();
		}
		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no ids of their own, so the position is the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated only when no recycled view is offered; recycled cells reuse
			// the ImageView kept in their tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.history_homework_item,null);
				holder.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			String url=picList.get(position);
			// Non-blank URLs load through Picasso, which shows the failure drawable while loading
			// and on error. A blank URL shows that drawable straight away.
			if(StringUtils.isNotBlank(url)){
				Picasso.with(TeacherLastHomeworkActivity.this).load(url).placeholder(R.drawable.pic_failed_1).error(R.drawable.pic_failed_1).into(holder.new_write_cruces_item_img);
			}else{
				holder.new_write_cruces_item_img.setImageDrawable(getResources().getDrawable(R.drawable.pic_failed_1));
			}
			return convertView;
		}

		/**
		 * Holds the cell's ImageView so recycled cells skip another findViewById.
		 */
		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	}
}
