package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkMessageParent;
import com.norratec.zxzmteacher.entity.HomeworkMessageSection;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.RoundImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {
	private EditText feedback_msg_sendET;
	private RelativeLayout feedback_msg_relative;
	private SharedPreferences sp;

	private String cover = "";
	private Course course = null;

	private ReqHomeworkPack homework = new ReqHomeworkPack();

	private ProgressDialog dialog;

	private int sendWorkState = 0;
	private int selectPosition = -1;
	private int history_homework ;

	/**
	 * 60 * 1000 = 60000, overwritten by startRecordPrepare.
	 */
	public int RECORD_TIME_MAX = 60 * 1000;
	private boolean mRebuild;
	private boolean recordFinish;
	private int mTimeCount;
	private Timer mTimer;
	private ImageView mIv_close;
	private Button mShoot_button;
	private TextView mTv_timer;
	private ProgressBar mProgressBar;
	private boolean isRecording;

	private InputMethodManager imm;

	private volatile boolean mPressedStatus;
	private volatile boolean mReleased;
	private boolean mHasStop = false;

	// 界面状态
	private int mBackgroundColorPress;
	private int mBackgroundColorNormal;

	// 对焦
	private RelativeLayout mBottomLayout;
	private ImageView mFocusImage;
	private Animation mFocusAnimation;
	private int mFocusWidth;
	private int mWindowWidth;

   /*
   * 拼装家长的适配器
   */
	class MuchParentAdapter extends BaseAdapter implements SectionIndexer {
		private Context context;
		private List<SubHomeworkInfo> subHomeworkInfoList;
		private List<SubHomeworkInfo> subHomeworkInfoList1;

		/**
		 * Stores only the filtered entries. The list passed in is not kept, so later changes to it
		 * do not reach the adapter.
		 */
		public MuchParentAdapter(Context c, List<SubHomeworkInfo> list) {
			context = c;
			subHomeworkInfoList1 = new ArrayList<SubHomeworkInfo>();
			for (int i = 0; i < list.size(); i++) {
				HomeworkAttachment ha = list.get(i).getFeedback();
				// Only entries whose feedback has a note, a voice URL or at least one picture are
				// kept; all others are never listed. Each entry needs a non-null feedback and
				// picture list, or this line throws.
				if (StringUtils.isNotBlank(ha.getNote()) || StringUtils.isNotBlank(ha.getVoiceURL()) || ha.getPictureURLs().size() > 0) {
					subHomeworkInfoList1.add(list.get(i));
				}
			}
		}

		@Override
		public int getCount() {
			return subHomeworkInfoList1.size();
		}

		@Override
		public Object getItem(int position) {
			return subHomeworkInfoList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView item_parent_sortLetterTV;

			RoundImageView item_parent_headIV;
			TextView item_parent_nameTV;
			TextView item_parent_nameTV_2;
			ImageView item_parent_playIV;
			TextView item_parent_timeTV;
			TextView item_parent_contentTV;

			LinearLayout parent_back_empty_linear; //家长返回空白数据区域
			//家长返回有数据区域
			LinearLayout item_parent_linear;// 反馈数据区域
			TextView item_parent_HFTV;
			TextView item_parent_HFtimeTV;
			TextView item_parent_HFcontentTV;
			//第二个反馈消息
			LinearLayout item_parent_linear_1;// 反馈数据区域
			TextView item_parent_HFTV_1;
			TextView item_parent_HFtimeTV_1;
			TextView item_parent_HFcontentTV_1;

			ImageView much_parent_moreIV;
			ImageView much_parent_imgIV;
			ImageView much_parent_msgIV;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The holder is built only for a newly inflated row. Recycled rows reuse the holder
			// stored in the view tag, so every field must be reset on each bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.much_parent_item, parent, false);
				viewHolder.item_parent_sortLetterTV = (TextView) convertView.findViewById(R.id.item_parent_sortLetterTV);
				viewHolder.item_parent_headIV = (RoundImageView) convertView.findViewById(R.id.item_parent_headIV);
				viewHolder.item_parent_nameTV = (TextView) convertView.findViewById(R.id.item_parent_nameTV);
				viewHolder.item_parent_nameTV_2 = (TextView) convertView.findViewById(R.id.item_parent_nameTV_2);
				viewHolder.item_parent_playIV = (ImageView) convertView.findViewById(R.id.item_parent_playIV);
				viewHolder.item_parent_timeTV = (TextView) convertView.findViewById(R.id.item_parent_timeTV);
				viewHolder.item_parent_contentTV = (TextView) convertView.findViewById(R.id.item_parent_contentTV);

				viewHolder.parent_back_empty_linear = (LinearLayout) convertView.findViewById(R.id.parent_back_empty_linear);
				viewHolder.item_parent_linear = (LinearLayout) convertView.findViewById(R.id.item_parent_linear);
				viewHolder.item_parent_HFTV = (TextView) convertView.findViewById(R.id.item_parent_HFTV);
				viewHolder.item_parent_HFtimeTV = (TextView) convertView.findViewById(R.id.item_parent_HFtimeTV);
				viewHolder.item_parent_HFcontentTV = (TextView) convertView.findViewById(R.id.item_parent_HFcontentTV);

				viewHolder.item_parent_linear_1 = (LinearLayout) convertView.findViewById(R.id.item_parent_linear_1);
				viewHolder.item_parent_HFTV_1 = (TextView) convertView.findViewById(R.id.item_parent_HFTV_1);
				viewHolder.item_parent_HFtimeTV_1 = (TextView) convertView.findViewById(R.id.item_parent_HFtimeTV_1);
				viewHolder.item_parent_HFcontentTV_1 = (TextView) convertView.findViewById(R.id.item_parent_HFcontentTV_1);

				viewHolder.much_parent_moreIV = (ImageView) convertView.findViewById(R.id.much_parent_moreIV);
				viewHolder.much_parent_imgIV = (ImageView) convertView.findViewById(R.id.much_parent_imgIV);
				viewHolder.much_parent_msgIV = (ImageView) convertView.findViewById(R.id.much_parent_msgIV);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final SubHomeworkInfo sub = subHomeworkInfoList1.get(position);

			//家长头像
			String pURL = sub.getParentPhotoURL();
			// A blank URL skips loading, so a recycled row keeps its previous head image.
			if (StringUtils.isNotBlank(pURL)) {
				Picasso.with(context).load(pURL).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.item_parent_headIV);
			}
			//家长姓名
			viewHolder.item_parent_nameTV.setText(sub.getStudentName() + "家长");
			String pName = sub.getParentName();
			// Falls back to the student name plus 家长 when the parent name is blank.
			if (StringUtils.isNotBlank(pName)) {
				viewHolder.item_parent_nameTV_2.setText("" + pName);
			} else {
				viewHolder.item_parent_nameTV_2.setText(sub.getStudentName() + "家长");
			}

			//家长回复消息数据
			String fNote = sub.getFeedback().getNote();
			String fVoice = sub.getFeedback().getVoiceURL();
			List<String> fPics = sub.getFeedback().getPictureURLs();
			if (!StringUtils.isNotBlank(fNote) && !StringUtils.isNotBlank(fVoice) && fPics.size() <= 0) {
				viewHolder.item_parent_playIV.setVisibility(View.GONE); //语音按钮
				viewHolder.item_parent_timeTV.setVisibility(View.GONE);  //时间
				viewHolder.item_parent_contentTV.setVisibility(View.GONE); //内容

				viewHolder.parent_back_empty_linear.setVisibility(View.VISIBLE);
				viewHolder.much_parent_msgIV.setVisibility(View.GONE);

				viewHolder.much_parent_imgIV.setVisibility(View.GONE);

			} else {
				viewHolder.item_parent_timeTV.setVisibility(View.VISIBLE);  //时间
				viewHolder.parent_back_empty_linear.setVisibility(View.GONE);
				viewHolder.much_parent_msgIV.setVisibility(View.VISIBLE);
				//时间
				viewHolder.item_parent_timeTV.setText(DateUtil.friendly_time(sub.getFeedbackTime() * 1000L));

				if (StringUtils.isNotBlank(fNote)) {
					viewHolder.item_parent_contentTV.setVisibility(View.VISIBLE);
					viewHolder.item_parent_contentTV.setText("" + fNote); //内容
				} else {
					viewHolder.item_parent_contentTV.setVisibility(View.GONE);
				}
				if (StringUtils.isNotBlank(fVoice)) {
					viewHolder.item_parent_playIV.setVisibility(View.GONE); //语音按钮
				} else {
					viewHolder.item_parent_playIV.setVisibility(View.GONE);
				}
				if (fPics.size() > 0) {
					viewHolder.much_parent_imgIV.setVisibility(View.VISIBLE); //图片 或显示
				} else {
					viewHolder.much_parent_imgIV.setVisibility(View.GONE);
				}
			}

			List<HomeworkMessageParent> hmpList = sub.getMessages();
			if (hmpList != null && hmpList.size() > 0) {
				// Only the first message thread is shown, and only its first two sections. When
				// there are more than two, the more button is shown.
				HomeworkMessageParent hmp = (HomeworkMessageParent) sub.getMessages().get(0);
				List<HomeworkMessageSection> secList = hmp.getSections();
				if (secList != null && secList.size() > 0) {
					if (secList.size() == 0) {// 空数据
						viewHolder.item_parent_linear.setVisibility(View.GONE);
						viewHolder.item_parent_linear_1.setVisibility(View.GONE);
						viewHolder.much_parent_moreIV.setVisibility(View.GONE);
					} else if (secList.size() == 1) {// 第一
						viewHolder.item_parent_linear.setVisibility(View.VISIBLE);
						viewHolder.item_parent_linear_1.setVisibility(View.GONE);
						viewHolder.much_parent_moreIV.setVisibility(View.GONE);
						// User type 1 is labelled with the student name plus 家长, and type 2 with
						// the teacher name. Any other value leaves the label a recycled row
						// already had.
						if (secList.get(0).getUserType() == 1) {
							viewHolder.item_parent_HFTV.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(0).getUserType() == 2) {
							viewHolder.item_parent_HFTV.setText("" + homework.getTeacherName());
						}

						viewHolder.item_parent_HFcontentTV.setText("" + secList.get(0).getMessage());
						viewHolder.item_parent_HFtimeTV.setText(DateUtil.friendly_time(secList.get(0)
								.getTime()));
					} else if (secList.size() == 2) {// 一二条
						viewHolder.item_parent_linear.setVisibility(View.VISIBLE);
						viewHolder.item_parent_linear_1.setVisibility(View.VISIBLE);
						viewHolder.much_parent_moreIV.setVisibility(View.GONE);
						if (secList.get(0).getUserType() == 1) {
							viewHolder.item_parent_HFTV.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(0).getUserType() == 2) {
							viewHolder.item_parent_HFTV.setText("" + homework.getTeacherName());
						}
						if (secList.get(1).getUserType() == 1) {
							viewHolder.item_parent_HFTV_1.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(1).getUserType() == 2) {
							viewHolder.item_parent_HFTV_1.setText("" + homework.getTeacherName());
						}

						viewHolder.item_parent_HFcontentTV.setText("" + secList.get(0).getMessage());
						viewHolder.item_parent_HFcontentTV_1.setText("" + secList.get(1).getMessage());
						viewHolder.item_parent_HFtimeTV.setText(DateUtil.friendly_time(secList.get(0)
								.getTime()));
						viewHolder.item_parent_HFtimeTV_1.setText(DateUtil.friendly_time(secList.get(1)
								.getTime()));
					} else if (secList.size() > 2) {// 两条以上
						viewHolder.item_parent_linear.setVisibility(View.VISIBLE);
						viewHolder.item_parent_linear_1.setVisibility(View.VISIBLE);
						viewHolder.much_parent_moreIV.setVisibility(View.VISIBLE);
						// 0
						if (secList.get(0).getUserType() == 1) {
							viewHolder.item_parent_HFTV.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(0).getUserType() == 2) {
							viewHolder.item_parent_HFTV.setText("" + homework.getTeacherName());
						}
						//1
						if (secList.get(1).getUserType() == 1) {
							viewHolder.item_parent_HFTV_1.setText(hmp.getStudentName() + "家长");
						} else if (secList.get(1).getUserType() == 2) {
							viewHolder.item_parent_HFTV_1.setText("" + homework.getTeacherName());
						}

						viewHolder.item_parent_HFcontentTV.setText("" + secList.get(0).getMessage());
						viewHolder.item_parent_HFcontentTV_1.setText("" + secList.get(1).getMessage());
						viewHolder.item_parent_HFtimeTV.setText(DateUtil.friendly_time(secList.get(0)
								.getTime()));
						viewHolder.item_parent_HFtimeTV_1.setText(DateUtil.friendly_time(secList.get(1)
								.getTime()));
					}
				}
			}

			/*
			 * 监听事件
			 */
			//点击进入 NewHWEditMuchStudentAct
			viewHolder.much_parent_moreIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The more and image buttons both clear is_parentbackmsg. Both then open
					// NewHWEditMuchStudentAct with the same cover, course and row extras.
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent xIntent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("course", cover);
					mBundle.putSerializable("courseInfo", course);
					mBundle.putSerializable("subHomeworkInfo", sub);
					xIntent.putExtras(mBundle);
					startActivity(xIntent);
				}
			});

			viewHolder.much_parent_imgIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					SharedPrefsUtil.putValue(NewHomeworkEditMuchAct.this, "is_parentbackmsg", false);
					Intent xIntent = new Intent(NewHomeworkEditMuchAct.this, NewHWEditMuchStudentAct.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("course", cover);
					mBundle.putSerializable("courseInfo", course);
					mBundle.putSerializable("subHomeworkInfo", sub);
					xIntent.putExtras(mBundle);
					startActivity(xIntent);
				}
			});
			//回复消息
			viewHolder.much_parent_msgIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The position indexes the filtered list in this adapter, not the list given
					// to the constructor. -1 means no row is chosen for a reply.
					selectPosition = position;
					if (feedback_msg_relative.getVisibility() == View.GONE) {
						feedback_msg_relative.setVisibility(View.VISIBLE);
					}
					feedback_msg_sendET.requestFocus();
					// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
					imm.showSoftInput(feedback_msg_sendET, InputMethodManager.SHOW_FORCED);
				}
			});

			viewHolder.item_parent_playIV.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
				}
			});

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Returns the first row whose sort letters, upper-cased, start with the section
			// character, or -1 if none does. Empty sort letters throw here.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = subHomeworkInfoList1.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// The section number is the character code of the first sort letter, taken as stored.
			return subHomeworkInfoList1.get(position).getSortLetters().charAt(0);
		}
	}

	private void finisAct() {

		// With sendWorkState 0, the activity closes at once when cover is 未上 or history_homework
		// is -1. Otherwise the user must confirm first.
		if (sendWorkState == 0) {
			if ("未上".equals(cover) || history_homework == -1) {
				finishActivity();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getResources().getString(R.string.prompt));
				dialog.setMessage(getResources().getString(R.string.comment_exitPrompt));
				dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						VdsAgent.onClick(this, paramDialogInterface, paramInt);
						SharedPreferences.Editor editor = sp.edit();
						// isSeeTS is written with commit, which is synchronous, so the flag is
						// stored before the activity finishes.
						editor.putBoolean("isSeeTS", true);
						editor.commit();
						finishActivity();
					}
				});
				dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
				VdsAgent.showDialog(dialog.create());
			}
		} else {
			finishActivity();
		}
	}

   /*
    * 返回监听按键
    */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finisAct();
				break;
		}
		// The back key still goes on to the default handling after finisAct runs.
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 录音视频
	 */
	private void initSurfaceView() {
	}

	@SuppressWarnings("deprecation") private void initMediaRecorder() {

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	class ViewHolder {
		ImageView check_statusIv;
		RoundImageView much_studentHead;
		TextView much_studentName;
		ImageView much_student_ident1;
		ImageView much_student_ident2;
	}

	@Override public void onPause() {
		super.onPause();

		// stopRecordVideo sets mHasStop, so only the first pause after creation runs it.
		if (!mHasStop) {
			stopRecordVideo();
		}

		mReleased = false;
	}

	/*
	 * 视频对焦
	 */
	@SuppressLint("NewApi")
	@TargetApi(14)
	private boolean checkCameraFocus(MotionEvent event) {
		mFocusImage.setVisibility(View.GONE);
		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		// Builds a rectangle centred on the touch, as wide as the touch major axis and as high as
		// the minor axis. For example, x=500, y=300, major 40 and minor 20 give (480, 290, 520,
		// 310).
		Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));
		// Clamp the touch rectangle before using it as a focus area
		if (touchRect.right > 1000) {
			touchRect.right = 1000;
		}
		if (touchRect.bottom > 1000) {
			touchRect.bottom = 1000;
		}
		if (touchRect.left < 0) {
			touchRect.left = 0;
		}
		if (touchRect.right < 0) {
			touchRect.right = 0;
		}
		// An empty or inverted rectangle sets no focus area. The focus image stays hidden, since
		// it was hidden on entry.
		if (touchRect.left >= touchRect.right || touchRect.top >= touchRect.bottom) {
			return false;
		} else {
			List<Camera.Area> mylist = new ArrayList<Camera.Area>();
			// 1000 is the largest weight Camera.Area accepts (range 1 to 1000).
			Camera.Area focusArea = new Camera.Area(touchRect, 1000);
			mylist.add(focusArea);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
			// Centres the focus image on the touch corner and keeps it inside mWindowWidth. With
			// mWindowWidth 1080, mFocusWidth 120 and touch left 1050, left is 990; since 990+120 >
			// 1080 it becomes 960. The vertical limit also uses mWindowWidth.
			int left = touchRect.left - mFocusWidth / 2;
			int top = touchRect.top - mFocusWidth / 2;

			if (left < 0) {
				left = 0;
			} else if (left + mFocusWidth > mWindowWidth) {
				left = mWindowWidth - mFocusWidth;
			}

			if (top + mFocusWidth > mWindowWidth) {
				top = mWindowWidth - mFocusWidth;
			}
			params.leftMargin = left;
			params.topMargin = top;
			mFocusImage.setLayoutParams(params);
			mFocusImage.setVisibility(View.VISIBLE);
			mFocusImage.startAnimation(mFocusAnimation);
			// Queues message 2 to run 3.5 seconds later.
			mHandler.sendEmptyMessageDelayed(2, 3500);
			return true;
		}
	}

	/*
	 * 录制
	 */
	private void startRecord(int student_homework_id, int mLength) {
		// Resets the counter and starts a fresh Timer each time recording begins.
		mTimeCount = 0;
		mTimer = new Timer();
		mRebuild = true;
		mPressedStatus = true;
		mBottomLayout.setBackgroundColor(mBackgroundColorPress);

		if (mHandler != null) {
			// Message 0 is removed before it is sent again, so only one is queued. Pending message
			// 1 is dropped.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			mHandler.removeMessages(1);
		}
	}

	/**
	 * This finishes directly, with no exit prompt.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 停止录制视频
	 */
	private void stopRecordVideo() {
		// Set first so a later onPause does not stop a second time.
		mHasStop = true;
		mPressedStatus = false;
		mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
		mHandler.removeMessages(1);
		checkStatus();
		mIv_close.setImageResource(R.drawable.close_gray);
		mShoot_button.setBackgroundResource(R.drawable.take_picture);
		isRecording = false;
		recordFinish = true;
		// mTimer stays null until startRecord has run.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Resets the timer text and progress bar for the next recording.
		mTv_timer.setText("00:00");
		mProgressBar.setProgress(0);

	}

	private int checkStatus() {
		return 0;
	}


	public void startRecordPrepare(int student_homework_id, int mLength) {
		// The caller's length replaces the default of 60 * 1000 = 60000 for every later recording.
		RECORD_TIME_MAX = mLength;
		// Clears any pending message 1 before startRecord queues message 0.
		if (mHandler.hasMessages(1)) {
			mHandler.removeMessages(1);
		}
		startRecord(student_homework_id, mLength);
	}

}
