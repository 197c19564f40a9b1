package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyGridView;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {
	private ImageView work_attendance_stateIv;

	private ReqHomeworkPack homework = new ReqHomeworkPack();

	private MyGridView parent_back_picGV;

	private LinearLayout parent_back_linear2;

	private EditText main_point_tv_content;
	/** 课堂重点拍照GridView **/
	private MyGridView main_point_gv_pic;
	private TextView parent_back_contentTV;
	private EditText teacher_backEt;
	private MyGridView teacher_backGv;
	private TextView parent_back_contentTV2;
	private MyGridView parent_back_picGV2;
	private RelativeLayout voice_play_relative;

	private ProgressBar work_course_num;
	private RatingBar work_ratingbar_1, work_ratingbar_2, work_ratingbar_3,
			work_ratingbar_4;
	private TextView sun_ratingTv;
	private LinearLayout teacher_backLL;
	private LinearLayout parent_back_empty_linear;
	private LinearLayout parent_back_linear;
	
	private Button titleRightButton;

	/** 录过后的语音的文件路径 **/
	private String recordFilePath = null;
	private String recordFilePath2 = null;
	private boolean isPlay2 = false;

	private List<String> selectedPicture = new ArrayList<String>();

	private List<String> selectedPicture2 = new ArrayList<String>();

	private MainPointAdapter adapter;

	private MainPointAdapter2 adapter2;

	private ParentBackPicAdapter backPicAdapter;
	private ParentBackPicAdapter2 backPicAdapter2;
	private List<String> backPic = new ArrayList<String>();
	private List<String> backPic2 = new ArrayList<String>();
	private Course courseInfo;
	private boolean playBackVoice = false;
	private boolean playBackVoice2 = false;
	private String backVoice = "";
	private String backVoice2 = "";
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	private int tea_before = 0;
	private int tea_after = 0;
	private int nowTime = 0;
	private int status;
	/**
	 * Created with no looper argument while the activity is built, so it runs on the main thread
	 * and may update views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				work_ratingbar_1.setRating(homework.getGrade1());
				work_ratingbar_2.setRating(homework.getGrade2());
				work_ratingbar_3.setRating(homework.getGrade3());
				work_ratingbar_4.setRating(homework.getGrade4());
				// The total is the plain sum of the four grades, matching the four rating bars set
				// above.
				int sun = homework.getGrade1() + homework.getGrade2()
						+ homework.getGrade3() + homework.getGrade4();
				sun_ratingTv.setText("总星：" + sun);

				int purchHours = homework.getPurchHours();
				int passHours = homework.getPassHours();

				// A total of zero hides the progress bar instead of giving it a maximum of 0.
				if (purchHours == 0) {
					work_course_num.setVisibility(View.GONE);
				} else {
					work_course_num.setMax(purchHours);
					work_course_num.setProgress(passHours);
					work_course_num.setVisibility(View.VISIBLE);
				}

				// Attachment entry 0 fills the main-point section and entry 1 fills the teacher
				// feedback section; further entries are ignored.
				if (homework.getAttachment().getHomeworks() != null && homework.getAttachment().getHomeworks().size() > 0) {

					teaHomework = homework.getAttachment().getHomeworks()
							.get(0);

					// Concatenation with an empty string turns a null note into the text "null".
					main_point_tv_content.setText(teaHomework.getNote() + "");

					List<String> pictureURLs = teaHomework.getPictureURLs();

					String voiceURL = teaHomework.getVoiceURL();

					startPlayVoice(voiceURL);

					showPicture(pictureURLs);
					
					List<String> feedBackVideos = teaHomework.getVideos();
					if(feedBackVideos != null && feedBackVideos.size() > 0){
						// Only the first video is kept; any others are not shown.
						mNetRecordPath = feedBackVideos.get(0);
					}

					if (homework.getAttachment().getHomeworks().size() > 1) {
						teaHomework2 = homework.getAttachment().getHomeworks()
								.get(1);
						if (teaHomework2 != null) {
							if (StringUtils.isNotBlank(teaHomework2.getNote())) {
								teacher_backEt
										.setText(teaHomework2.getNote());
							}
							List<String> teaBackVideos = teaHomework2.getVideos();
							if(teaBackVideos != null && teaBackVideos.size() > 0){
								mNetRecordPath2 = teaBackVideos.get(0);
							}
							String teaBackVoice = teaHomework2.getVoiceURL();
							if (StringUtils.isNotBlank(teaBackVoice)) {
								recordFilePath2 = teaBackVoice;
								isPlay2 = true;
								// The adapter is built from the activity alone, so it is created
								// only after recordFilePath2 and isPlay2 are set; the picture
								// branch below rebuilds it again after selectedPicture2 changes.
								adapter2 = new MainPointAdapter2(
										NewHomeworkEditAct.this);
								teacher_backGv.setAdapter(adapter2);
							}
							List<String> teaBackPics = teaHomework2.getPictureURLs();
							if (teaBackPics != null && teaBackPics.size() > 0) {
								selectedPicture2 = teaBackPics;
								adapter2 = new MainPointAdapter2(
										NewHomeworkEditAct.this);
								teacher_backGv.setAdapter(adapter2);
							}
						}
					} else {
						// With no second attachment, teaHomework2 is given the current picture
						// list and an empty video list rather than keeping its defaults.
						teaHomework2.setPictureURLs(selectedPicture2);
						List<String> videos = new ArrayList<String>();
						teaHomework2.setVideos(videos);
					}
				}

				// Feedback entry 0 drives the first parent section and its empty placeholder;
				// entry 1 drives the second parent section.
				if (homework.getFeedback().getHomeworks() != null && homework.getFeedback().getHomeworks().size() > 0) {
					HomeworkTeaAttachment parHomework = homework.getFeedback()
							.getHomeworks().get(0);
					// The single bars do not short-circuit, so note, voice URL and picture list
					// are all read every time, and getPictureURLs() must not be null here.
					boolean hasBackPlayInfo = StringUtils.isNotBlank(parHomework
							.getNote())
							| StringUtils.isNotBlank(parHomework
									.getVoiceURL())
							| parHomework.getPictureURLs().size() > 0;
					if (parHomework.getVideos().size() > 0 | hasBackPlayInfo) {
						parent_back_linear.setVisibility(View.VISIBLE);
						parent_back_empty_linear.setVisibility(View.GONE);
						teacher_backLL.setVisibility(View.VISIBLE);
						parent_back_contentTV.setText(parHomework.getNote()
								+ "");

						Log.d("NewHomeworkEditAct", "文字"+parHomework.getNote());
						
						List<String> videos = parHomework.getVideos();
                        if (videos != null && videos.size() > 0) {
                            mTeacherRecordPath = videos.get(0);
                            Log.d("NewHomeworkEditAct", "家长的"+mTeacherRecordPath);
                        }
                        backPic = parHomework.getPictureURLs();
                        if (backPic.size() > 0) {
                            photoURLs = new String[backPic.size()];
                            photoToken = new String[backPic.size()];
                            descs = new String[backPic.size()];
                            for (int i = 0; i < backPic.size(); i++) {
                                photoURLs[i] = backPic.get(i);
                                // photoToken takes its entries by the same index as the picture
                                // URLs, so getPictures() must hold at least as many entries as
                                // getPictureURLs().
                                photoToken[i] = parHomework.getPictures().get(i);
                                // Each caption is the 1-based position over the total, e.g. 3
                                // pictures give "1 / 3", "2 / 3", "3 / 3".
                                descs[i] = (i + 1) + " / " + backPic.size();
                            }
                        }
                        backPicAdapter = new ParentBackPicAdapter(NewHomeworkEditAct.this, backPic);
                        parent_back_picGV.setAdapter(backPicAdapter);
                        
                        backVoice = parHomework.getVoiceURL();
                        if (StringUtils.isNotBlank(backVoice)) {
                            playBackVoice = true;
                        }

					} else {
						parent_back_linear.setVisibility(View.GONE);
						parent_back_empty_linear.setVisibility(View.VISIBLE);
						teacher_backLL.setVisibility(View.GONE);
					}

					if (homework.getFeedback().getHomeworks().size() > 1) {

						HomeworkTeaAttachment parHomework2 = homework
								.getFeedback().getHomeworks().get(1);
						if (parHomework2 != null) {

							List<String> parentBackPics = parHomework2
									.getPictureURLs();
							List<String> parentBackVideos = parHomework2.getVideos();
							int parentPic = 0;
							int parentVideos = 0;
							if (parentBackPics != null) {
								parentPic = parentBackPics.size();
							}
							if (parentBackVideos != null) {
								parentVideos = parentBackVideos.size();
							}
							if (StringUtils.isNotBlank(parHomework2.getNote())
									|| StringUtils.isNotBlank(parHomework2
											.getVoiceURL())
									|| parentPic > 0 || parentVideos > 0) {
								parent_back_linear2.setVisibility(View.VISIBLE);
								parent_back_contentTV2.setText(parHomework2
										.getNote() + "");
							}else {
								parent_back_linear2.setVisibility(View.GONE);
								// This break leaves the whole case 1, so when the second feedback
								// entry is empty, none of its video, picture or voice fields are
								// set.
								break;
							}
							List<String> parBackVideos = parHomework2.getVideos();
							if (parBackVideos != null && parBackVideos.size() > 0) {
								mTeacherRecordPath2 = parBackVideos.get(0);
							}
                            backPic2 = parHomework2.getPictureURLs();
                            if (backPic2.size() > 0) {
                                photoURLs2 = new String[backPic2.size()];
                                descs2 = new String[backPic2.size()];
                                for (int i = 0; i < backPic2.size(); i++) {
                                    photoURLs2[i] = backPic2.get(i);
                                    descs2[i] = (i + 1) + " / " + backPic2.size();
                                }
                            }
                            backVoice2 = parHomework2.getVoiceURL();
                            if (StringUtils.isNotBlank(backVoice2)) {
                                playBackVoice2 = true;
                            }
                            backPicAdapter2 = new ParentBackPicAdapter2(NewHomeworkEditAct.this, backPic2);
                            parent_back_picGV2.setAdapter(backPicAdapter2);
						}
					}
				}

				break;
			// 删除语音提醒
			case 2:
				// Both the voice URL and the voice field are cleared to an empty string, and the
				// player row is hidden.
				recordFilePath = "";
				teaHomework.setVoiceURL(recordFilePath);
				teaHomework.setVoice(recordFilePath);
				voice_play_relative.setVisibility(View.GONE);
				showToast(NewHomeworkEditAct.this, "删除服务器录音成功");
				break;

			case 3:
				dismissDialog();
				showCheckDialogSuccess(checkState);
				// Greying the title button and making it unclickable stops the check from being
				// sent a second time.
				titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
				titleRightButton.setClickable(false);
				work_attendance_stateIv.setImageResource(R.drawable.work_attendance);
				work_attendance_stateIv.setVisibility(View.VISIBLE);
				// After 3 seconds the activity closes only if the success dialog is still showing,
				// so dismissing it first keeps the screen open.
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(3000);
						if (checkDialogSuccess.isShowing()) {
							finish();
						}
					}
				}).start();
				break;
			case 4:

				if (selectedPicture.size() > 0) {
					adapter = new MainPointAdapter(NewHomeworkEditAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}

				break;
			case 5:
				if (StringUtils.isNotBlank(recordFilePath)) {
					adapter = new MainPointAdapter(NewHomeworkEditAct.this);
					main_point_gv_pic.setAdapter(adapter);
				}

				break;
			case 6:
				// Unlike case 4 and case 5, this rebuilds the grid with no check, so it also
				// refreshes when pictures and voice are gone.
				adapter = new MainPointAdapter(NewHomeworkEditAct.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			case 7:
				if (selectedPicture2.size() > 0) {
					adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
					teacher_backGv.setAdapter(adapter2);
				}

				break;
			case 8:
				if (StringUtils.isNotBlank(recordFilePath2)) {
					adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
					teacher_backGv.setAdapter(adapter2);
				}

				break;
			case 9:
				// Same as case 6, for the teacher feedback grid.
				adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
				teacher_backGv.setAdapter(adapter2);
				break;
			case 10:
				// 是否显示已查
				boolean attendance = courseInfo.isAttendance();

				if (attendance) {
					// Status 1 or 8 greys the button. Status 7, 2 or 4 highlights it only while
					// nowTime lies strictly inside (timeBegin - tea_before, timeBegin +
					// tea_after); e.g. begin 540, before 10, after 15 gives 531 to 554 inclusive.
					// Any other status keeps the current colour, but the button is still shown.
					if (status == 1 || status == 8) {
						titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
					} else if (status == 7 || status == 2 || status == 4) {
						// 根据考勤设置 心得时间按钮
						if (nowTime > (courseInfo.getTimeBegin() - tea_before)
								&& nowTime < (courseInfo.getTimeBegin() + tea_after)) {
							titleRightButton.setTextColor(Color.parseColor("#ff9600"));
						} else {
							titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
						}
					}
					titleRightButton.setVisibility(View.VISIBLE);
				} else {
					titleRightButton.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	// 计时
	private long currTime = 0;
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	private Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// What 0 updates the timer text with mTime; what 1 ends the video recording.
			case 0:
				mTv_timer.setText(mTime);
				break;
			case 1:
				stopRecordVideo();
				break;
			}
		}
	};
	/** 计时控件 **/
	private TextView mTv_timer;
	private String[] photoToken;
	private String[] photoURLs;
	private String[] photoURLs2;
	private String[] descs;
	private String[] descs2;
	private String recordTime = "";
	private String currRecordTime = "";
	private Handler recordHandler = new Handler();
	Dialog checkDialogSuccess;
	int checkState = -1;
	private String mNetRecordPath;
	private String mNetRecordPath2;
	private String mTeacherRecordPath;
	private String mTeacherRecordPath2;
	private String mTime;
}
