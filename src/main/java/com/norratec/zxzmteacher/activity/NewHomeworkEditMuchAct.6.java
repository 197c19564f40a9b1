package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {
	private NetAsynTask asynTask;
	private String userUuid="";
	private List<String> pictures = new ArrayList<String>();
	/**
	 * picCount counts successful picture uploads and is compared with picAmount to decide when the
	 * pictures are finished.
	 */
	private int picAmount,picCount;
	private int voiceAmount;
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private List<SubHomeworkInfo> subHomeFrist = new ArrayList<SubHomeworkInfo>();
	private HomeworkAttachment attachment = new HomeworkAttachment();

	private int homeworkId = 0;

	//多作业更新请求
	private void initWorkTask() {
		// Every init method replaces the shared asynTask, so the task built last is the one that
		// gets executed.
		asynTask = new NetAsynTask("get_homework_ident",
				"https://www.server.example:8902/AppSvr/GetStudentHomework/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();					
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditMuchAct.this,
									getResources().getString(
											R.string.getComment_serverError));
							dismissDialog();
						} else {
							try {

								JSONObject dataJson = new JSONObject(result);// 转成JSON对象
								// A missing key or a wrong type throws JSONException, which is
								// caught below. Values already copied into homework and attachment
								// stay set.
								int code = dataJson.getInt("code");

								if (code == 1) {
									// These locals shadow the homeworkId field, so the field is
									// not changed by this response; only the homework object
									// receives the server values.
									int homeworkId,scheduleId,grade1,grade2,grade3,grade4,purchHours,passHours;
									String  scheduleUuid;
									boolean multi;
									long setTime;
									
									homeworkId=dataJson.getInt("homeworkId");
									scheduleId=dataJson.getInt("scheduleId");
									scheduleUuid=dataJson.getString("scheduleUuid");
									multi=dataJson.getBoolean("multi");
									setTime=dataJson.getLong("setTime");
									grade1=dataJson.getInt("grade1");
									grade2=dataJson.getInt("grade2");
									grade3=dataJson.getInt("grade3");
									grade4=dataJson.getInt("grade4");
									purchHours=dataJson.getInt("purchHours");
									passHours=dataJson.getInt("passHours");
									
									homework.setMulti(multi);
									homework.setSetTime(setTime);
									homework.setGrade1(grade1);
									homework.setGrade2(grade2);
									homework.setGrade3(grade3);
									homework.setGrade4(grade4);
									homework.setScheduleId(scheduleId);
									homework.setPurchHours(purchHours);
									homework.setPassHours(passHours);
									homework.setHomeworkId(homeworkId);
									homework.setScheduleUuid(scheduleUuid);
		
									//总作业数据
									JSONObject m_attachmentJSON = dataJson
											.getJSONObject("attachment");
									String m_note = m_attachmentJSON
											.getString("note");// 作业内容
									String m_voice = m_attachmentJSON
											.getString("voice");// 附件语音
									String m_voiceURL = m_attachmentJSON
											.getString("voiceURL");// 附件语音URL
									
									 JSONArray   m_feedbackVideosJson =  m_attachmentJSON
											.getJSONArray("videos");// 反馈视频
									 List<String> m_feedbackVideos = new ArrayList<String>();
									 for (int i = 0; i < m_feedbackVideosJson.length(); i++) {
										     m_feedbackVideos.add(m_feedbackVideosJson.getString(i));
											}
								
									List<String> m_pictureURLs = new ArrayList<String>();
									JSONArray m_picArray = m_attachmentJSON
											.getJSONArray("pictureURLs");
									for (int i = 0; i < m_picArray.length(); i++) {
										m_pictureURLs.add(m_picArray.getString(i));
									}
									
									//去除重复
									for (int i = 0; i < m_pictureURLs.size(); i++) {  
							            // Removes repeated entries in place. Only the top-level
							            // and per-student attachment picture lists are
							            // deduplicated; the nested homeworks lists and all
							            // feedback lists keep their entries as received.
							            for (int j = 0; j < m_pictureURLs.size(); j++) {  
							                if(i!=j && m_pictureURLs.get(i).equals(m_pictureURLs.get(j))){  
							                	m_pictureURLs.remove(j);  
							                }  
							            }  
							        }  
									//作业图片KEY
									List<String> m_pictures = new ArrayList<String>();
									
									JSONArray m_picKeyArray = m_attachmentJSON
											.getJSONArray("pictures");
									for(int i = 0; i < m_picKeyArray.length(); i++){
									m_pictures.add(m_picKeyArray.getString(i));
									}
									
									//去除重复
									for (int i = 0; i < m_pictures.size(); i++) {  
							            for (int j = 0; j < m_pictures.size(); j++) {  
							                if(i!=j && m_pictures.get(i).equals(m_pictures.get(j))){  
							                	m_pictures.remove(j);  
							                }  
							            }  
							        }  
									
									
									// 作业小集合数据
									JSONArray attArray = m_attachmentJSON
											.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> teaHomeList = new ArrayList<HomeworkTeaAttachment>();
									for (int j = 0; j < attArray.length(); j++) {
									HomeworkTeaAttachment teaHome=new HomeworkTeaAttachment();
									JSONObject attObj=attArray.getJSONObject(j);
								
									String  note=attObj.getString("note");  
									String  voice=attObj.getString("voice");  
									String  voiceURL=attObj.getString("voiceURL");  
									// 作业图片KEY
									List<String> pictures_key = new ArrayList<String>();
									
									JSONArray picKeyArray = attObj
											.getJSONArray("pictures");
									for(int i = 0; i < picKeyArray.length(); i++){
										pictures_key.add(picKeyArray.getString(i));
									}
									
									// 作业图片集合
									List<String> pictureURLs = new ArrayList<String>();
									JSONArray m_picArray2 = attObj
											.getJSONArray("pictureURLs");
									for (int i = 0; i < m_picArray2.length(); i++) {
										pictureURLs.add(m_picArray2.getString(i));
									}
									JSONArray  videosJson=attObj
											.getJSONArray("videos");
									List<String> videos = new ArrayList<String>();
									for (int i = 0; i < videosJson.length(); i++) {
									videos.add(videosJson.getString(i));
										}
									teaHome.setNote(note);
									teaHome.setVoice(voice);
									teaHome.setVoiceURL(voiceURL);
									teaHome.setPictures(pictures_key);
									teaHome.setPictureURLs(pictureURLs);
									teaHome.setVideos(videos);
									teaHomeList.add(teaHome);
									}
									attachment.setNote(m_note);
									attachment.setVoice(m_voice);
									attachment.setVoiceURL(m_voiceURL);
									attachment.setPictures(m_pictures);
									attachment.setPictureURLs(m_pictureURLs);
									attachment.setVideos(m_feedbackVideos);
									attachment.setHomeworks(teaHomeList);
									// attachment is one field reused for every response; its
									// setters replace the lists from the previous response.
									homework.setAttachment(attachment);
									
									//总家长反馈
									JSONObject feedbackJSON = dataJson
											.getJSONObject("feedback");

									String feedbackNote = feedbackJSON
											.getString("note");// 家长反馈内容
									String feedbackVoice = feedbackJSON
											.getString("voice");// 反馈语音
									String feedbackVoiceURL = feedbackJSON
											.getString("voiceURL");// 反馈语音URL

									List<String> feedbackPictureURLs = new ArrayList<String>();

									JSONArray backPicArray = feedbackJSON
											.getJSONArray("pictureURLs");
									for (int i = 0; i < backPicArray.length(); i++) {
										feedbackPictureURLs.add(backPicArray
												.getString(i));
									}

									// 反馈图片KEY
									List<String> feedbackPictureKeys = new ArrayList<String>();
									JSONArray backPicKeyArray = feedbackJSON
											.getJSONArray("pictures");
									for(int i = 0; i < backPicKeyArray.length(); i++){
										feedbackPictureKeys.add(backPicKeyArray.getString(i));
									}
									
									 JSONArray   subFeedBackVideosJson =  feedbackJSON.getJSONArray("videos");// 反馈视频
									 List<String> subFeedBackVideos = new ArrayList<String>();
									 for (int i = 0; i < subFeedBackVideosJson.length(); i++) {
										 subFeedBackVideos.add(subFeedBackVideosJson.getString(i));
											}
									 
									// 家长小集合数据
									JSONArray parentArray = feedbackJSON
											.getJSONArray("homeworks");
									List<HomeworkTeaAttachment> parentHomeList = new ArrayList<HomeworkTeaAttachment>();
									for (int j = 0; j < parentArray.length(); j++) {
									HomeworkTeaAttachment parentHome=new HomeworkTeaAttachment();
									JSONObject attObj=parentArray.getJSONObject(j);
								
									String  note=attObj.getString("note");  
									String  voice=attObj.getString("voice");  
									String  voiceURL=attObj.getString("voiceURL");  
									// 作业图片KEY
									List<String> pictures_key = new ArrayList<String>();
									
									JSONArray picKeyArray = attObj
											.getJSONArray("pictures");
									for(int i = 0; i < picKeyArray.length(); i++){
										pictures_key.add(picKeyArray.getString(i));
									}
									
									// 作业图片集合
									List<String> pictureURLs = new ArrayList<String>();
									JSONArray m_picArray2 = attObj
											.getJSONArray("pictureURLs");
									for (int i = 0; i < m_picArray2.length(); i++) {
										pictureURLs.add(m_picArray2.getString(i));
									}
									JSONArray  videosJson=attObj
											.getJSONArray("videos");
									List<String> videos = new ArrayList<String>();
									for (int i = 0; i < videosJson.length(); i++) {
									videos.add(videosJson.getString(i));
										}
									parentHome.setNote(note);
									parentHome.setVoice(voice);
									parentHome.setVoiceURL(voiceURL);
									parentHome.setPictures(pictures_key);
									parentHome.setPictureURLs(pictureURLs);
									parentHome.setVideos(videos);
									parentHomeList.add(parentHome);
									}
									// Unlike attachment, the parent feedback gets a new object for
									// each response, and its per-item entries use the same
									// HomeworkTeaAttachment type.
									HomeworkAttachment feedback=new  HomeworkAttachment();
									feedback.setNote(feedbackNote);
									feedback.setVoice(feedbackVoice);
									feedback.setVoiceURL(feedbackVoiceURL);
									feedback.setPictures(feedbackPictureKeys);
									feedback.setPictureURLs(feedbackPictureURLs);
									feedback.setVideos(subFeedBackVideos);
									feedback.setHomeworks(parentHomeList);
									
									homework.setFeedback(feedback);
									
									//小作业集合数据
									List<SubHomeworkInfo> subHomeworkInfos = new ArrayList<SubHomeworkInfo>();;
									
									JSONArray subArray = dataJson
											.getJSONArray("subHomeworks");
									
								
			                      
									for (int i = 0; i < subArray.length(); i++) {
										JSONObject subObj=subArray.getJSONObject(i);
										  SubHomeworkInfo subHomeworkInfo = new SubHomeworkInfo();
										  int subhomeworkId=subObj.getInt("homeworkId");
										  String studentUuid=subObj.getString("studentUuid");
										  String studentName=subObj.getString("studentName");
										  String studentIconURL=subObj.getString("studentIconURL");
										  int scheduleStatus=subObj.getInt("scheduleStatus");
										  
										  subHomeworkInfo.setHomeworkId(subhomeworkId);
										  subHomeworkInfo.setStudentUuid(studentUuid);
										  subHomeworkInfo.setStudentName(studentName);
										  subHomeworkInfo.setStudentIconURL(studentIconURL);
										  subHomeworkInfo.setScheduleStatus(scheduleStatus);
										  
										  int subGrade1 = subObj.getInt("grade1");
										  int subGrade2=subObj.getInt("grade2");
										  int subGrade3=subObj.getInt("grade3");
										  int subGrade4=subObj.getInt("grade4");
										  
										  subHomeworkInfo.setGrade1(subGrade1);
										  subHomeworkInfo.setGrade2(subGrade2);
										  subHomeworkInfo.setGrade3(subGrade3);
										  subHomeworkInfo.setGrade4(subGrade4);
										  
										  JSONObject subattachmentJSON = subObj.getJSONObject("attachment");
												String subnote = subattachmentJSON
														.getString("note");// 作业内容
												String subvoice = subattachmentJSON
														.getString("voice");// 附件语音
												String subvoiceURL = subattachmentJSON
														.getString("voiceURL");// 附件语音URL
												
												JSONArray subfeedbackVideosJson =  subattachmentJSON.getJSONArray("videos");// 反馈视频
												 List<String> subfeedbackVideos = new ArrayList<String>();
												 for (int k = 0; k < subfeedbackVideosJson.length(); k++) {
													 subfeedbackVideos.add(subfeedbackVideosJson.getString(k));
														}
											
												List<String> subpictureURLs = new ArrayList<String>();
												JSONArray subpicArray = subattachmentJSON
														.getJSONArray("pictureURLs");
												for (int k = 0; k < subpicArray.length(); k++) {
													subpictureURLs.add(subpicArray.getString(k));
												}
												
												//去除重复
												for (int k = 0; k < subpictureURLs.size(); k++) {  
										            for (int j = 0; j < subpictureURLs.size(); j++) {  
										                if(k!=j && subpictureURLs.get(k).equals(subpictureURLs.get(j))){  
										                	subpictureURLs.remove(j);  
										                }  
										            }  
										        }  
												
												List<String> subpictureKeys = new ArrayList<String>();
												
												JSONArray subpicKeyArray = subattachmentJSON
														.getJSONArray("pictures");
												for(int k = 0; k < subpicKeyArray.length(); k++){
													subpictureKeys.add(subpicKeyArray.getString(k));
												}
												
												//去除重复
												for (int k = 0; k < subpictureKeys.size(); k++) {  
										            for (int j = 0; j < subpictureKeys.size(); j++) {  
										                if(k!=j && subpictureKeys.get(k).equals(subpictureKeys.get(j))){  
										                	subpictureKeys.remove(j);  
										                }  
										            }  
										        }  
											
												HomeworkAttachment subAttach = new HomeworkAttachment();
												subAttach.setNote(subnote);
												subAttach.setVoice(subvoice);
												subAttach.setVoiceURL(subvoiceURL);
												subAttach.setVideos(subfeedbackVideos);
												subAttach.setPictures(subpictureKeys);
												subAttach.setPictureURLs(subpictureURLs);
												
												subHomeworkInfo.setAttachment(subAttach);
												
												//反馈
												JSONObject subfeedbackJSON = subObj
														.getJSONObject("feedback");

												String subfeedbackNote = subfeedbackJSON
														.getString("note");// 家长反馈内容
												String subfeedbackVoice = subfeedbackJSON
														.getString("voice");// 反馈语音
												String subfeedbackVoiceURL = subfeedbackJSON
														.getString("voiceURL");// 反馈语音URL

												List<String> subfeedbackPictureURLs = new ArrayList<String>();

												JSONArray subbackPicArray = subfeedbackJSON
														.getJSONArray("pictureURLs");
												for (int k = 0; k < subbackPicArray.length(); k++) {
													subfeedbackPictureURLs.add(subbackPicArray
															.getString(k));
												}

												// 反馈图片KEY
												List<String> subfeedbackPictureKeys = new ArrayList<String>();
												JSONArray subbackPicKeyArray = subfeedbackJSON
														.getJSONArray("pictures");
												for(int k = 0; k < subbackPicKeyArray.length(); k++){
													subfeedbackPictureKeys.add(subbackPicKeyArray.getString(k));
												}
										
												 JSONArray   subVideosJson =  subfeedbackJSON.getJSONArray("videos");// 反馈视频
												 List<String> subVideos = new ArrayList<String>();
												 for (int k = 0; k < subVideosJson.length(); k++) {
													 subVideos.add(subVideosJson.getString(k));
														}
												 
												HomeworkAttachment subFeed = new HomeworkAttachment();
												subFeed.setNote(subfeedbackNote);
												subFeed.setVoice(subfeedbackVoice);
												subFeed.setVoiceURL(subfeedbackVoiceURL);
												subFeed.setPictures(subfeedbackPictureKeys);
												subFeed.setPictureURLs(subfeedbackPictureURLs);
												subFeed.setVideos(subVideos);
												
												
												subHomeworkInfo.setFeedback(subFeed);
												  
													subHomeworkInfos.add(subHomeworkInfo);
													// subHomeFrist is appended to and not cleared here,
													// so each successful response adds its students
													// again. subHomeworkInfos is new for each response.
													subHomeFrist.add(subHomeworkInfo);
									              }  
											
									homework.setSubHomeworks(subHomeworkInfos);

									System.out.println("获取学生数：" + subHomeFrist.size());
									// Notifies the handler only after homework and subHomeFrist
									// are completely filled.
									handler.sendEmptyMessage(1);
								} else {
									showToast(
											NewHomeworkEditMuchAct.this,
											getResources().getString(
													R.string.getComment_serverError1)
													+ "(" + code + ")");
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs for every non-blank result, including codes other than 1
								// and parse failures, so the dialog shown in beforeTask is always
								// closed.
								dismissDialog();
							}
						}
					}
				});
	}

	// 多删除照片服务器
	private void initDelURLTask() {
		asynTask = new NetAsynTask("delete_file_ident",
				"https://www.server.example:8902/AppSvr/ResDelete/",
				new NetAsynTask.NetTaskCallback() {

					// No dialog is shown for deletes. Success is silent; only failures show a
					// toast.
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(NewHomeworkEditMuchAct.this,
									getResources().getString(
											R.string.deleteServer_photoError));
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code != 1) {
									showToast(
											NewHomeworkEditMuchAct.this,
											getResources().getString(
													R.string.deleteServer_photoError1)
													+ "（" + code + "）");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@SuppressWarnings("rawtypes")
	// 上传图片至七牛云服务器
	private void downImage(final String path) {
		File f = new File(path);
		Map<String, Object> imgMap = new HashMap<String, Object>();
		try {
			// The file size is sent with the token request as size_limit.
			int sizeLimit = Utils.getFileSize(NewHomeworkEditMuchAct.this, f);
			imgMap.put("clientType", "2");
			imgMap.put("userUuid", userUuid);
			imgMap.put("file_key", "");
			imgMap.put("size_limit", sizeLimit + "");
			// A token is requested first; the picture itself is uploaded only after the server
			// answers with code 1.
			asynTask = new NetAsynTask("modify_teacher_head",
					"https://www.server.example:8902/AppSvr/ResUpToken/",
					new NetAsynTask.NetTaskCallback() {
						@Override
						public void beforeTask() {

						}

						@Override
						public void afterTask(String result) {
							try {
								if (StringUtils.isBlank(result)) {
									showToast(
											NewHomeworkEditMuchAct.this,
											getResources()
													.getString(
															R.string.uploadPhoto_serverError));
								} else {
									JSONObject dataJson = new JSONObject(result);
									int code = dataJson.getInt("code");
									if (code == 1) {
										// 于七牛云进行后续操作
										String token = dataJson
												.getString("token");
										UploadManager uploadManager = new UploadManager();
										// No key is given here; the key actually stored is read
										// back from the upload response.
										uploadManager.put(path, null, token,
												new UpCompletionHandler() {
													@Override
													public void complete(
															String key,
															ResponseInfo info,
															JSONObject response) {
														// 回调函数
														try {
															if (info.isOK()) {
																// When the attachment has no picture list, the
																// activity's own pictures list is installed, so this
																// key and later keys are added to that same list
																// object.
																if (homework.getAttachment().getPictures()==null) {
																	homework.getAttachment().setPictures(pictures);
																	homework.getAttachment().getPictures().add(response.getString("key"));
																} else {
																	homework.getAttachment().getPictures().add(response.getString("key"));
																}
																// Counts only successful uploads. A response without
																// "key" throws before this line and is not counted.
																picCount++;

																// Continues only when the last expected picture has
																// uploaded; with picAmount 3, only the third
																// successful completion goes on. When picAmount is 0
																// nothing continues from here, and a failed upload
																// leaves picCount short, so the chain stops.
																if (picAmount != 0 && picAmount == picCount) {
																	// Voice is uploaded only after every picture is
																	// done; with no voice the homework is sent straight
																	// away.
																	if (voiceAmount == 0) {
																		sendHomework();
																	} else {
																		uploadVoice();
																	}
																}
															} else {
																showToast(
																		NewHomeworkEditMuchAct.this,
																		getResources()
																				.getString(
																						R.string.uploadPhoto_error));
																// The dialog is closed only on failure; on success
																// it stays open for the following upload or send.
																dismissDialog();
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}, null);
									} else {
										showToast(
												NewHomeworkEditMuchAct.this,
												getResources()
														.getString(
																R.string.uploadPhoto_error1)
														+ "(" + code + ")");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// Errors raised before this line, including reading the file size, are only printed,
			// and no request is sent.
			asynTask.execute(imgMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
