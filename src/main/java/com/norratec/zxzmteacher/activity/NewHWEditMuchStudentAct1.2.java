package com.norratec.zxzmteacher.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyGridView;
import java.util.ArrayList;
import java.util.List;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener{

	private ImageView work_attendance_stateIv; // 出勤状态
	private ProgressBar work_course_num; // 课时进度条
	private RatingBar work_ratingbar_1, work_ratingbar_2, work_ratingbar_3,
			work_ratingbar_4;
	private TextView sun_ratingTv;
	private LinearLayout parent_back_empty_linear, parent_back_linear,
			teacher_backLL;
	private LinearLayout parent_back_linear2;
	private TextView parent_back_contentTV;// 反馈内容
	private TextView parent_back_contentTV2;// 反馈内容
	private MyGridView parent_back_picGV2;
	private MyGridView parent_back_picGV;

	private MyGridView main_point_gv_pic, teacher_backGv;
	private EditText main_point_tv_content, teacher_backEt;
	private ParentBackPicAdapter backPicAdapter;
	private ParentBackPicAdapter2 backPicAdapter2;
	private Button titleRightButton;
	private MainPointAdapter adapter; // 课程要点
	private MainPointAdapter2 adapter2; // 老师反馈
	private RelativeLayout voice_play_relative; // 语音播放区域
	private String[] photoURLs, photoToken, descs, photoURLs2, descs2;
	private String recordFilePath = null; // 录音文件路径
	private String recordFilePath2 = null; // 录音文件路径

	private boolean isPlay2 = false;
	private List<String> selectedPicture = new ArrayList<String>(); // 课程要点图片
	private List<String> selectedPicture2 = new ArrayList<String>(); // 老师反馈图片
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	private List<String> backPic = new ArrayList<String>();
	private List<String> backPic2 = new ArrayList<String>();
	private boolean playBackVoice = false;
	private boolean playBackVoice2 = false;
	private String backVoice = "";
	private String backVoice2 = "";
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment(); // 课程要点
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment(); // 老师反馈

	int checkState = -1;
	Dialog checkDialogSuccess;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
	 * case below runs on that thread and may update views directly.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg2) {

			switch (msg2.what) {
			case 1: // 填充作业评价
				int purchHours = homework.getPurchHours();
				int passHours = homework.getPassHours();
				// With no purchased hours, the bar is hidden. Otherwise, 20 purchased and 5 passed
				// fills a quarter.
				if (purchHours == 0) {
					work_course_num.setVisibility(View.GONE);
				} else {
					work_course_num.setMax(purchHours);
					work_course_num.setProgress(passHours);
					work_course_num.setVisibility(View.VISIBLE);
				}

				work_ratingbar_1.setRating(homework.getGrade1());
				work_ratingbar_2.setRating(homework.getGrade2());
				work_ratingbar_3.setRating(homework.getGrade3());
				work_ratingbar_4.setRating(homework.getGrade4());
				// The total is the plain sum of the four grades. For example, 3+4+5+2 is shown as
				// "总星：14".
				int sun = homework.getGrade1() + homework.getGrade2()
						+ homework.getGrade3() + homework.getGrade4();
				sun_ratingTv.setText("总星：" + sun);
				// 课程要点
				if (homework.getAttachment().getHomeworks() != null
						&& homework.getAttachment().getHomeworks().size() > 0) {
					// Entry 0 of the attachment holds the course key points and entry 1 holds the
					// teacher feedback.
					teaHomework = homework.getAttachment().getHomeworks()
							.get(0);
					main_point_tv_content.setText("" + teaHomework.getNote());
					List<String> pictureURLs = teaHomework.getPictureURLs();
					String voiceURL = teaHomework.getVoiceURL();
					startPlayVoice(voiceURL);
					showPicture(pictureURLs);
					List<String> feedBackVideos = teaHomework.getVideos();
					if (feedBackVideos != null && feedBackVideos.size() > 0) {

						// Only the first video is kept. Any further videos are ignored.
						mNetRecordPath = feedBackVideos.get(0);

					}
					// 老师反馈
					if (homework.getAttachment().getHomeworks().size() > 1) {
						teaHomework2 = homework.getAttachment().getHomeworks()
								.get(1);
						if (teaHomework2 != null) {
							if (StringUtils.isNotBlank(teaHomework2.getNote())) {
								// 老师反馈文字
								teacher_backEt.setText(teaHomework2.getNote());
							}
							// 老师反馈视频
							List<String> teaBackVideos = teaHomework2.getVideos();
							if (teaBackVideos != null && teaBackVideos.size() > 0) {

								mNetRecordPath2 = teaBackVideos.get(0);

							}
							// 老师反馈语音
							String teaBackVoice = teaHomework2.getVoiceURL();
							if (StringUtils.isNotBlank(teaBackVoice)) {
								// recordFilePath2 and isPlay2 must be set before the adapter is
								// created so that the grid shows the voice item.
								recordFilePath2 = teaBackVoice;
								isPlay2 = true;
								adapter2 = new MainPointAdapter2(
										NewHWEditMuchStudentAct1.this);
								teacher_backGv.setAdapter(adapter2);
							}
							// 老师反馈图片
							List<String> teaBackPics = teaHomework2
									.getPictureURLs();
							if (teaBackPics != null && teaBackPics.size() > 0) {
								// The list is taken over by reference rather than copied.
								selectedPicture2 = teaBackPics;
								adapter2 = new MainPointAdapter2(
										NewHWEditMuchStudentAct1.this);
								teacher_backGv.setAdapter(adapter2);
							}
						}

					} else {
						// With only one entry, the teacher feedback keeps the current picture list
						// and gets an empty video list, so both are non-null later.
						teaHomework2.setPictureURLs(selectedPicture2);
						teaHomework2.setVideos(new ArrayList<String>());
					}
				}
				// 家长反馈
				if (homework.getFeedback().getHomeworks() != null
						&& homework.getFeedback().getHomeworks().size() > 0) {

					HomeworkTeaAttachment parHomework = homework.getFeedback()
							.getHomeworks().get(0);
					boolean notBlank = StringUtils.isNotBlank(parHomework
							.getNote());
					// With the non-short-circuit `|`, every operand is evaluated, so
					// getPictureURLs() must return a list even when the note or voice is set. `>`
					// binds tighter than `|`, so the size comparison is done first.
					boolean z = StringUtils.isNotBlank(parHomework
							.getVoiceURL())
							| notBlank
							| parHomework.getPictureURLs().size() > 0;
					// getVideos() is dereferenced without a null check, so the first parent
					// feedback must carry a list here.
					if (parHomework.getVideos().size() > 0 | z) {
						parent_back_linear.setVisibility(View.VISIBLE);
						parent_back_empty_linear.setVisibility(View.GONE);
						teacher_backLL.setVisibility(View.VISIBLE);
						parent_back_contentTV.setText("" + parHomework.getNote());
						Log.d("NewHomeworkEditAct", "文字"
								+ parHomework.getNote());
						List<String> videos = parHomework.getVideos();
						if (videos != null && videos.size() > 0) {

							mTeacherRecordPath = videos.get(0);
							Log.d("NewHomeworkEditAct", "家长的"
									+ mTeacherRecordPath);

						}
						backPic = parHomework.getPictureURLs();
						if (backPic.size() > 0) {
							// The arrays are rebuilt only when there are pictures; with none, the
							// earlier arrays are kept.
							photoURLs = new String[backPic.size()];
							photoToken = new String[backPic.size()];
							descs = new String[backPic.size()];
							for (int i = 0; i < backPic.size(); i++) {
								photoURLs[i] = backPic.get(i);
								// Picture tokens are read by the same index as the URLs, so
								// getPictures() needs at least as many entries as
								// getPictureURLs().
								photoToken[i] = parHomework.getPictures().get(i);
								// With 3 pictures the captions are "1 / 3", "2 / 3" and "3 / 3".
								descs[i] = (i + 1) + " / " + backPic.size();
							}
						}

						backPicAdapter = new ParentBackPicAdapter(
								NewHWEditMuchStudentAct1.this, backPic);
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

					// 第二条家长反馈
					if (homework.getFeedback().getHomeworks().size() > 1) {
						HomeworkTeaAttachment parHomework2 = homework
								.getFeedback().getHomeworks().get(1);
						if (parHomework2 != null) {
							// Unlike the first feedback, null picture or video lists count as zero
							// here.
							int parentPic = 0;// 家长反馈图片数
							int parentVideos = 0;// 家长反馈视频数
							List<String> parentBackPics = parHomework2
									.getPictureURLs();
							List<String> parentBackVideos = parHomework2
									.getVideos();
							if (parentBackPics != null) {
								parentPic = parentBackPics.size();
							}
							if (parentBackVideos != null) {
								parentVideos = parentBackVideos.size();
							}
							if (StringUtils.isNotBlank(parHomework2.getNote())
									|| StringUtils.isNotBlank(parHomework2
											.getVoiceURL()) || parentPic > 0||parentVideos>0) {
								parent_back_linear2.setVisibility(View.VISIBLE);
								// 显示文字
								parent_back_contentTV2.setText(""
										+ parHomework2.getNote());
								// 是否有视频
								List<String> parBackVideos = parHomework2
										.getVideos();
								if (parBackVideos != null
										&& parBackVideos.size() > 0) {

									mTeacherRecordPath2 = parBackVideos.get(0);

								}
								// 是否有图片
								backPic2 = parHomework2.getPictureURLs();
								if (backPic2.size() > 0) {
									photoURLs2 = new String[backPic2.size()];
									descs2 = new String[backPic2.size()];
									for (int i = 0; i < backPic2.size(); i++) {
										photoURLs2[i] = backPic2.get(i);
										descs2[i] = (i + 1) + " / "
												+ backPic2.size();
									}
								}

								backVoice2 = parHomework2.getVoiceURL();
								if (StringUtils.isNotBlank(backVoice2)) {
									playBackVoice2 = true;
								}
								backPicAdapter2 = new ParentBackPicAdapter2(
										NewHWEditMuchStudentAct1.this, backPic2);
								parent_back_picGV2.setAdapter(backPicAdapter2);

							} else {
								parent_back_linear2.setVisibility(View.GONE);
							}
						}
					}
				}
				break;

			case 2: // 删除服务器录音
				// An empty string clears both the voice URL and the voice of the course key
				// points.
				recordFilePath = "";
				teaHomework.setVoiceURL(recordFilePath);
				teaHomework.setVoice(recordFilePath);
				voice_play_relative.setVisibility(View.GONE);
				showToast(NewHWEditMuchStudentAct1.this, "删除服务器录音成功");
				break;

			case 3: // 发布成功
				dismissDialog();
				showCheckDialogSuccess(checkState);
				// The button is greyed and made unclickable, so it cannot be pressed again after a
				// successful publish.
				titleRightButton.setTextColor(Color.parseColor("#3c3c3c"));
				titleRightButton.setClickable(false);
				work_attendance_stateIv
						.setImageResource(R.drawable.work_attendance);
				work_attendance_stateIv.setVisibility(View.VISIBLE);
				// 3秒后对话框仍显示则关闭页面
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(3*1000);

						if (checkDialogSuccess.isShowing()) {
							finish();
						}

					}
				}).start();
				break;

			case 4: // 课程要点图片
				// Cases 4, 5, 7 and 8 rebuild a grid only when there is content. Cases 6 and 9
				// always rebuild, which also covers removals.
				if (selectedPicture.size() > 0) {
					adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;

			case 5: // 课程要点语音
				if (StringUtils.isNotBlank(recordFilePath)) {
					adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
					main_point_gv_pic.setAdapter(adapter);
				}
				break;

			case 6: // 课程要点刷新
				adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
				main_point_gv_pic.setAdapter(adapter);
				break;
			case 7: // 老师反馈图片
				if (selectedPicture2.size() > 0) {
					adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
					teacher_backGv.setAdapter(adapter2);
				}
				break;

			case 8: // 老师反馈语音
				if (StringUtils.isNotBlank(recordFilePath2)) {
					adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
					teacher_backGv.setAdapter(adapter2);
				}
				break;

			case 9: // 老师反馈刷新
				adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
				teacher_backGv.setAdapter(adapter2);
				break;

			}

		}
	};
	private long currTime = 0L;
	private HomeworkAttachment mFromFeedBackInfo = new HomeworkAttachment();
	private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
	private String mNetRecordPath;
	private String mNetRecordPath2;
	private String mTeacherRecordPath;
	private String mTeacherRecordPath2;
	private TextView mTv_timer;
	private String mTime ;

	/**
	 * what 0 copies mTime into the timer view. what 1 stops the video recording.
	 */
	private Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mTv_timer.setText(mTime);
				break;
			case 1:
				stopRecordVideo();
				break;

			}
		}
	};

	private String recordTime = "";
	private String currRecordTime = "";
	private Handler recordHandler = new Handler();

}
