package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点评内容（作业）编辑首页
 *
 */
@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

	private Course courseInfo;// 课程信息
	/**选定的知识点*/
	public static Sections sections=null;
	//当前点评内容ID，提交点评内容时使用
	private int homeworkId=0;
	private SharedPreferences sp;// 提交是否成功
	private NetAsynTask asynTask;// 点评内容提交、获取点评内容下载线程
	private MediaPlayer mPlayer = null;// 播放音频的多媒体对象
	private MediaRecorder mRecorder = null;// 发言录音服务对象
	/**老师录制点评音频文件位置*/
	private String recordFilePath = null;
	private String recordFilePath2 = null;
	//老师登录后保存的用户UUID
	private String userUuid="";
	private ReqHomeworkPack homework=new ReqHomeworkPack();//作业反馈包
	private HomeworkAttachment attachment=new HomeworkAttachment();//作业内容
	/**老师点评内容或回复内容，1点评内容，2回复内容*/
	private int  ident_homework=0;
	/**老师点评录音或回复录音，1点评录音，2回复录音*/
	private int  ident_voice=0;
	/**老师布置作业和老师回复*/
	private HomeworkTeaAttachment teaHomework=new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2=new HomeworkTeaAttachment();
	/**提交的内容编号*/
	private int sendHomeworkId=0;
	private SharedPreferences backUpSP;
	/**
	 * 异步线程下载作业
	 *
	 */
	private void initWorkTask() {
		// This only builds the download task and does not start it. Whoever calls this must
		// execute asynTask afterwards.
		asynTask = new NetAsynTask("get_homework_ident",
				"https://www.school-app.example:8902/AppSvr/GetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String res) {
						if (StringUtils.isBlank(res)) {
							showToast(NewHomeworkEditAct.this,
									"获取点评内容服务器出错");
							dismissDialog();
						} else {
							try {
								JSONObject jObject = new JSONObject(res);
								int code=jObject.getInt("code");
								// Only code 1 fills homework. Any other code shows the code in a
								// toast. A missing key or a wrong type throws, and the exception
								// is caught below. Fields already set on homework before the throw
								// keep their new values.
								if(code==1){
									int scheduleId=jObject.getInt("scheduleId");
									boolean multi=jObject.getBoolean("multi");
									long setTime=jObject.getLong("setTime");
									int grade1=jObject.getInt("grade1");
									int grade2=jObject.getInt("grade2");
									int grade3=jObject.getInt("grade3");
									int grade4=jObject.getInt("grade4");		
									int purchHours=jObject.getInt("purchHours");
									int passHours=jObject.getInt("passHours");		
									homework.setMulti(multi);
									homework.setSetTime(setTime);
									homework.setGrade1(grade1);
									homework.setGrade2(grade2);
									homework.setGrade3(grade3);
									homework.setGrade4(grade4);
									homework.setScheduleId(scheduleId);
									homework.setPurchHours(purchHours);
									homework.setPassHours(passHours);
									JSONObject attachJson=jObject.getJSONObject("attachment");
								    String note=attachJson.getString("note");
								    String voice=attachJson.getString("voice");
								    String voiceURL=attachJson.getString("voiceURL");
								    JSONArray feedBackVideosArray=attachJson.getJSONArray("videos");
									List<String>feedBackVideos=new ArrayList<String>();
									for (int i = 0; i < feedBackVideosArray.length(); i ++) {
										feedBackVideos.add(feedBackVideosArray.getString(i));
									}
									List<String> pictureURLs=new ArrayList<>();
							    	JSONArray array2=attachJson.getJSONArray("pictureURLs");
									for (int i = 0; i < array2.length(); i ++) {	
										pictureURLs.add(array2.getString(i));
									}
									// 去掉重复的图片地址
									for(int a=0;a<pictureURLs.size();a++){
										for(int j=0;j<pictureURLs.size();j++){
											if(a!=j){
												if(pictureURLs.get(a).equals(pictureURLs.get(j))){
													pictureURLs.remove(j);
												}
											}
										}
									}
							    	List<String> pictures=new ArrayList<>();
							    	JSONArray array=attachJson.getJSONArray("pictures");
									for (int i = 0; i < array.length(); i ++) {	
										pictures.add(array.getString(i));
									}
									// 去掉重复的图片key
									for(int a=0;a<pictures.size();a++){
										for(int j=0;j<pictures.size();j++){
											if(a!=j){
												if(pictures.get(a).equals(pictures.get(j))){
													pictures.remove(j);
												}
											}
										}
									}
									JSONArray array3=attachJson.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> lhs=new ArrayList<>();
									for (int i = 0; i < array3.length(); i ++) {	
										HomeworkTeaAttachment hwa=new HomeworkTeaAttachment();
										JSONObject obj=array3.getJSONObject(i);
										String note1=obj.getString("note");
										String voice1=obj.getString("voice");
										String voiceURL1=obj.getString("voiceURL");
										List<String> pictures1=new ArrayList<>();
								    	JSONArray array4=obj.getJSONArray("pictures");
										for (int j = 0; j < array4.length(); j ++) {
											pictures1.add(array4.getString(j));
										}
										List<String> pictureURLs1=new ArrayList<>();
										JSONArray array5=obj.getJSONArray("pictureURLs");
										for (int l = 0; l < array5.length(); l ++) {
											pictureURLs1.add(array5.getString(l));
										}
										JSONArray videos1Array=obj.getJSONArray("videos");
										List<String> videos1=new ArrayList<>();
										for (int t = 0; t < videos1Array.length(); t ++) {
											videos1.add(videos1Array.getString(t));
										}
										hwa.setNote(note1);
										hwa.setVoice(voice1);
										hwa.setVoiceURL(voiceURL1);
										hwa.setPictures(pictures1);
										hwa.setPictureURLs(pictureURLs1);
										hwa.setVideos(videos1);
										lhs.add(hwa);
									}
									attachment.setNote(note);
									attachment.setVoice(voice);
									attachment.setVoiceURL(voiceURL);
									attachment.setPictures(pictures);
									attachment.setPictureURLs(pictureURLs);
									attachment.setVideos(feedBackVideos);
									attachment.setHomeworks(lhs);
									homework.setAttachment(attachment);
									
									JSONObject feedBack=jObject.getJSONObject("feedback");
									String note2=feedBack.getString("note");
								    String voice2=feedBack.getString("voice");
								    String voiceURL2=feedBack.getString("voiceURL");
								    List<String> pictureURLs2=new ArrayList<>();
							    	JSONArray array6=feedBack.getJSONArray("pictureURLs");
									for (int i = 0; i < array6.length(); i ++) {
										pictureURLs2.add(array6.getString(i));
									}
									List<String> pictures2=new ArrayList<>();
							    	JSONArray array7=feedBack.getJSONArray("pictures");
									for (int i = 0; i < array7.length(); i ++) {
										pictures2.add(array7.getString(i));
									}
									JSONArray subFeedBackVideosArray=feedBack.getJSONArray("videos");
									List<String> subFeedBackVideos=new ArrayList<>();
									for (int i = 0; i < subFeedBackVideosArray.length(); i ++) {
										subFeedBackVideos.add(subFeedBackVideosArray.getString(i));
									}
								    JSONArray array8=feedBack.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> lhs2=new ArrayList<>();
									for (int i = 0; i < array8.length(); i ++) {	
										HomeworkTeaAttachment hwa=new HomeworkTeaAttachment();
										JSONObject obj=array8.getJSONObject(i);
										String note1=obj.getString("note");
										String voice1=obj.getString("voice");
										String voiceURL1=obj.getString("voiceURL");
										List<String> pictures1=new ArrayList<>();
								    	JSONArray array9=obj.getJSONArray("pictures");
										for (int j = 0; j < array9.length(); j ++) {
											pictures1.add(array9.getString(j));
										}
										List<String> pictureURLs1=new ArrayList<>();
										JSONArray array10=obj.getJSONArray("pictureURLs");
										for (int l = 0; l < array10.length(); l ++) {
											pictureURLs1.add(array10.getString(l));
										}
										JSONArray videosJson=obj.getJSONArray("videos");
										List<String> videos=new ArrayList<>();
										for (int t = 0; t < videosJson.length(); t ++) {
											videos.add(videosJson.getString(t));
										}
										hwa.setNote(note1);
										hwa.setVoice(voice1);
										hwa.setVoiceURL(voiceURL1);
										hwa.setPictures(pictures1);
										hwa.setPictureURLs(pictureURLs1);
										hwa.setVideos(videos);
										lhs2.add(hwa);
									}
									HomeworkAttachment feedback=new HomeworkAttachment();
									feedback.setNote(note2);
									feedback.setVoice(voice2);
									feedback.setVoiceURL(voiceURL2);
									feedback.setPictures(pictures2);
									feedback.setPictureURLs(pictureURLs2);
									feedback.setVideos(subFeedBackVideos);
									feedback.setHomeworks(lhs2);
									homework.setFeedback(feedback);
									// Message 1 is sent only after both attachment and feedback
									// have been fully parsed and stored on homework.
									handler.sendEmptyMessage(1);
								}
								else {
									showToast(NewHomeworkEditAct.this,
											"获取点评内容失败，错误码(" + code + ")");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								// This closes the dialog on every path after a non-blank response,
								// including a non-1 code and a parse exception.
								dismissDialog();
							}
						}
					}
				});
	}
	
	/**
	 * 自动发送点评内容控件的异步线程
	 *
	 */
	private void sendHomework(){		
		Map<String, Object> map=new HashMap<String, Object>();
		List<Sections> secList=new ArrayList<Sections>();

		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("studentUuid", courseInfo.getStudentUuid());
		// The organisation, course and homework ids are sent as strings. The grades are sent as
		// numbers.
		map.put("org_id", courseInfo.getOrgId()+"");
		map.put("course_id", courseInfo.getCourseId()+"");
		// This is always false here. The multi value read from the server into homework is not
		// sent back.
		map.put("multi", false);
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		map.put("homework_id", homeworkId + "");	
		// The course end time is sent as a yyyy-MM-dd date string.
		String date = DateUtil.formatTimeToDateString(courseInfo
				.getTimeEnd(), "yyyy-MM-dd");
		map.put("date", date);
		map.put("grade_1", homework.getGrade1());
		map.put("grade_2", homework.getGrade2());
		map.put("grade_3", homework.getGrade3());
		map.put("grade_4", homework.getGrade4());
		// Sections is always sent as an empty list.
		map.put("sections", secList);
		// If ident_homework is neither 1 nor 2, the request goes out with no homework_attachment
		// and no homeworks key.
		if (ident_homework==1) {
			map.put("homework_attachment", teaHomework);
			map.put("homeworks", 1);//老师点评内容
			
		}else if(ident_homework==2){
			map.put("homework_attachment", teaHomework2);
			map.put("homeworks", 2);//回复内容
		}
		// This must run before execute. It replaces asynTask with the submit task, and the field
		// may still hold the download task built by initWorkTask.
		downHomeworkTask();
		asynTask.execute(map);	
	}
	
     private void downHomeworkTask(){
    	asynTask = new NetAsynTask("send_homework_ident", "https://www.school-app.example:8902/AppSvr/SetStudentHomework/",
			new NetAsynTask.NetTaskCallback() {
		@Override
		public void beforeTask() {
		}

		@Override
		public void afterTask(String res) {
				if (StringUtils.isBlank(res)) {
					disDialog();
					showToast(NewHomeworkEditAct.this,
							"点评内容服务器出错！稍候再试");
				} else {
					// 点评内容提交成功后的处理
					try {
						JSONObject json = new JSONObject(res);
						int code = json.getInt("code");
						if (code == 1) {
							sendHomeworkId=json.getInt("homeworkId");
							// The push notice runs in the background and does not hold up the
							// toast or finishActivity. Its onPostExecute also calls disDialog, so
							// disDialog runs twice on success.
							SuccessTask st=new SuccessTask();
							st.execute(courseInfo.getStudentUuid(),sendHomeworkId+"",courseInfo.getOrgId()+"");			
							if (ident_homework==1) {
								// This runs only for a comment submission (ident_homework 1). It
								// records isSendWork, empties the shared sendHomeworks list and
								// clears the static sections, so the next edit starts from
								// nothing.
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("isSendWork", true);
								edit.commit();
								if (YzConstant.sendHomeworks.size() > 0)
										YzConstant.sendHomeworks.clear();
								if (sections != null) {
										sections = null;
								}
								showToast(NewHomeworkEditAct.this,
										"点评内容发送成功");
							} else if (ident_homework==2) {
								showToast(NewHomeworkEditAct.this,
										"回复内容发送成功");
							}
							// The backup preferences are cleared only when the server returns code
							// 1, for both kinds of submission. On a failure code the backup stays
							// in place.
							backUpSP.edit().clear().commit();
							finishActivity();
						} else {
							showToast(NewHomeworkEditAct.this,
									"发送点评内容失败！错误码("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						} finally {
							disDialog();
						}
				}
		}
	});
     }
	
	// 录制音频文件
	private void startRecord() {
		// The setters must stay in this order: source, then format, then encoder, then the
		// encoding parameters. MediaRecorder rejects them otherwise. The audio is 48000 bit/s AAC
		// at 44100 Hz, in one channel.
		try {
			// 使用MediaRecorder来录制
			mRecorder = new MediaRecorder();
			// 设置MediaRecorder录音的来源是系统话筒
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出文件的格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 设置音频文件的编码，AAC格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置音频编码比特率
			mRecorder.setAudioEncodingBitRate(48000);
			// 设置音频采样率
			mRecorder.setAudioSamplingRate(44100);
			// 设置录制的音频通道数
			mRecorder.setAudioChannels(1);
			// 设置录音保存的文件地址
			if (ident_voice==1) {
				mRecorder.setOutputFile(recordFilePath);
			}else if (ident_voice==2) {
				mRecorder.setOutputFile(recordFilePath2);
			}
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止录制
	private void stopRecord() {
		try {
			if (mRecorder != null) {
				// stop throws if no valid audio was captured since start. The exception is caught
				// below.
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始播放音频
	private void startPlayRecord() {
		// A new player is created on every call. The data source and the completion listener both
		// follow ident_voice: 1 uses the comment recording and 2 uses the reply recording. With
		// any other value prepare throws and the exception is caught.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			if (ident_voice==1) {
				mPlayer.setDataSource(recordFilePath);
			}else if (ident_voice==2) {
				mPlayer.setDataSource(recordFilePath2);
			}		
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				if (ident_voice==1) {
					mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
				}else if (ident_voice==2) {
					mPlayer.setOnCompletionListener(new MyMediaPlayerListener2());
				}
			} else
				mPlayer.pause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 开始播放底部弹出控件音频
	private void startPlayPageRecord(MainPointAdapter.ViewHolder2 viewHolder2) {
		// This always plays recordFilePath, the comment recording, whatever ident_voice holds.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);	
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
					mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener(viewHolder2));	
			} else
				mPlayer.pause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送成功后通知推送服务
	 *
	 */
	class SuccessTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// 参数依次为学生UUID、提交的内容编号、机构编号
				String path = "https://www.school-app.example/push/homework/" + params[0] + "/" + params[1] + "/" + params[2];
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				// Asking for the response code is what sends the POST. The code itself is ignored,
				// and failures are only printed.
				conn.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			disDialog();
		}
	}

	/**
	 * 点评内容对话框中录音播放完成监听
	 *
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {	
			// This resets the shared popup icon and text, then sets isPlay. MyMediaPlayerListener2
			// sets isPlay2 instead, so the comment and reply recordings keep separate flags.
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay=true;
		}
	}
	
	/**
	 * 回复内容对话框中录音播放完成监听
	 *
	 */
	class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {	
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			isPlay2=true;
		}
	}
	
	/**
	 * 点评控件中录音播放完成监听
	 *
	 */
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		/**
		 * This keeps the row that started playback, so the completion callback updates that row.
		 * It also sets isPlay, the same flag the comment popup uses.
		 */
		private MainPointAdapter.ViewHolder2 mViewholder2;
		
		public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 viewHolder2) { 
			mViewholder2=viewHolder2;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {	
			mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder2.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay=true;
		}
	}
	
}
