package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener{

	
	private Course course = null;
	private TextView record_text_popup;
	private ImageView record_img_play;
	private MediaPlayer mPlayer = null;
	/**
	 * Either a local file path or an http URL taken from the attachment.
	 */
	private String recordFilePath = null;// 录音文件的地址
	private String mRecordPath;// 录像的地址
	
	private boolean isPlay = false;
	private int status;
	private DisplayImageOptions options;
	
	/**
	 * Each entry is an http URL or a local file path.
	 */
	private List<String> selectedPicture = new ArrayList<String>();
	
	/**
	 * Holds the attachment whose videos and voice URL the content rows display.
	 */
	private ReqHomeworkPack homework = new ReqHomeworkPack();
	
	
	class MuchStudentAdapter extends BaseAdapter {

        private Context context;
        private List<SubHomeworkInfo> courseAllStudents;
        private LayoutInflater inflater;
        
        public MuchStudentAdapter(Context context, List<SubHomeworkInfo> courseAllStudents) {
            this.context = context;
            this.courseAllStudents = courseAllStudents;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return courseAllStudents.size();
        }

        @Override
        public Object getItem(int position) {
            return courseAllStudents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.much_student_item, parent, false);
                viewHolder.much_studentHead = (RoundImageView) convertView.findViewById(R.id.much_studentHead);
                viewHolder.much_student_ident1 = (ImageView) convertView.findViewById(R.id.much_student_ident1);
                viewHolder.much_student_ident2 = (ImageView) convertView.findViewById(R.id.much_student_ident2);
                viewHolder.much_studentName = (TextView) convertView.findViewById(R.id.much_studentName);
                viewHolder.check_statusIv = (ImageView) convertView.findViewById(R.id.check_statusIv);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SubHomeworkInfo students = courseAllStudents.get(position);
            String url = students.getStudentIconURL();
            // A blank URL sets the default head directly, so a recycled row never keeps the
            // previous student's picture.
            if (StringUtils.isNotBlank(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.much_studentHead);
            }else{
                viewHolder.much_studentHead.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            
            HomeworkAttachment back = students.getFeedback();
            // ident1 marks that feedback has a note, a voice URL or at least one picture. Both
            // branches set visibility because the row view is recycled and would otherwise keep
            // the previous student's state.
            if (StringUtils.isNotBlank(back.getNote()) || StringUtils.isNotBlank(back.getVoiceURL()) || back.getPictureURLs().size() > 0) {
                viewHolder.much_student_ident1.setVisibility(View.VISIBLE);
            }else{
                viewHolder.much_student_ident1.setVisibility(View.GONE);
            }
            
            // String concatenation turns a null name into the text "null".
            viewHolder.much_studentName.setText(""+students.getStudentName());

            HomeworkAttachment hatt = students.getAttachment();
            // ident2 marks the same for the student's own attachment.
            if (StringUtils.isNotBlank(hatt.getNote()) || StringUtils.isNotBlank(hatt.getVoiceURL()) || hatt.getPictureURLs().size() > 0) {
                viewHolder.much_student_ident2.setVisibility(View.VISIBLE);
            }else{
                viewHolder.much_student_ident2.setVisibility(View.GONE);
            }

            
            // Status 0 shows the no-attendance badge and 4 the absenteeism badge. Any other value
            // hides the badge.
            int status = students.getScheduleStatus();
            if (status == 0) {
                viewHolder.check_statusIv.setImageResource(R.drawable.check_no_attendance);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else if(status == 4){
                viewHolder.check_statusIv.setImageResource(R.drawable.check_absenteeism_img);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.check_statusIv.setVisibility(View.GONE);
            }
            
            return convertView;
        }
    }
	
    /**
     * Binds the same row layout as MuchStudentAdapter but never touches ident2. That icon keeps
     * the visibility the layout gives it.
     */
    class MuchStudentAdapter2 extends BaseAdapter {

        private Context context;
        private List<SubHomeworkInfo> subHomeworkInfoList;
        private LayoutInflater inflater;
        
        public MuchStudentAdapter2(Context context, List<SubHomeworkInfo> subHomeworkInfoList) {
            this.context = context;
            this.subHomeworkInfoList = subHomeworkInfoList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return subHomeworkInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return subHomeworkInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.much_student_item, parent, false);
                viewHolder.much_studentHead = (RoundImageView) convertView.findViewById(R.id.much_studentHead);
                viewHolder.much_student_ident1 = (ImageView) convertView.findViewById(R.id.much_student_ident1);
                viewHolder.much_student_ident2 = (ImageView) convertView.findViewById(R.id.much_student_ident2);
                viewHolder.much_studentName = (TextView) convertView.findViewById(R.id.much_studentName);
                viewHolder.check_statusIv = (ImageView) convertView.findViewById(R.id.check_statusIv);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SubHomeworkInfo sub = subHomeworkInfoList.get(position);
            String url = sub.getStudentIconURL();
            if (StringUtils.isNotBlank(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.much_studentHead);
            }else{
                viewHolder.much_studentHead.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            
            HomeworkAttachment back = sub.getFeedback();
            if (StringUtils.isNotBlank(back.getNote()) || StringUtils.isNotBlank(back.getVoiceURL()) || back.getPictureURLs().size() >0) {
                viewHolder.much_student_ident1.setVisibility(View.VISIBLE);
            }else{
                viewHolder.much_student_ident1.setVisibility(View.GONE);
            }
            
            viewHolder.much_studentName.setText(""+sub.getStudentName());
            
            int status = sub.getScheduleStatus();
            if (status == 0) {
                viewHolder.check_statusIv.setImageResource(R.drawable.check_no_attendance);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else if(status == 4){
                viewHolder.check_statusIv.setImageResource(R.drawable.check_absenteeism_img);
                viewHolder.check_statusIv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.check_statusIv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    
	/**
	 * Holder shared by both student adapters, which inflate the same much_student_item layout.
	 */
	class ViewHolder{
		RoundImageView much_studentHead;
		ImageView much_student_ident1;
		ImageView much_student_ident2;
		ImageView check_statusIv;
		TextView much_studentName;
	}

   
    
   
	
    /**
     * Adapter for the homework content: a video row, a voice row, then the selected pictures.
     */
    class MainPointAdapter extends BaseAdapter{

		private Context context;
		
		private LayoutInflater inflater;
		
		public MainPointAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		

		@Override
		public int getCount() {
			// Always two fixed rows plus one row per selected picture. For example, 3 pictures
			// give 5 rows, with the pictures at positions 2 to 4.
			return selectedPicture.size() == 0 ? 2: (2+ selectedPicture.size());
		}
		
		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return 1;
			}else if (position == 1) {
				return 2;
			}else {
				return 3;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return selectedPicture.size() > 0 ? 3 : 2;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from the activity's fields, not from per-row items, so no item object
			// is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder1 = null;
			ViewHolder2 viewHolder2 = null;
			ViewHolder3 viewHolder3 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
					case 1:
						convertView = inflater.inflate(R.layout.homework_item1, parent, false);
						
						viewHolder1 = new ViewHolder1();
						viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
						viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
						viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
						viewHolder1.delete_video = (ImageView) convertView.findViewById(R.id.delete_video);
						viewHolder1.homework_videoRl = (RelativeLayout) convertView.findViewById(R.id.homework_videoRl);
						// On a live course the video area is hidden once at inflation. Recycled
						// views keep that state.
						if (course.isLive()) {
							viewHolder1.homework_videoRl.setVisibility(View.GONE);
						}
						convertView.setTag(viewHolder1);
						break;
					case 2:
						convertView = inflater.inflate(R.layout.homework_item2, parent, false);
						
						viewHolder2 = new ViewHolder2();
						viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
						viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
						viewHolder2.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
						convertView.setTag(viewHolder2);
						break;
					case 3:
						viewHolder3 = new ViewHolder3();
						convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
						viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
						convertView.setTag(viewHolder3);
						break;
				}
			}else {
				switch (type) {
					case 1:
						viewHolder1 = (ViewHolder1) convertView.getTag();
						break;
					case 2:
						viewHolder2 = (ViewHolder2) convertView.getTag();
						break;
					case 3:
						viewHolder3 = (ViewHolder3) convertView.getTag();
						break;
				}
			}
			
			switch (type) {
				case 1:
					// Starts as an empty list, so a missing attachment counts as zero videos.
					List<String> videos = new ArrayList<String>();//当前视频内容
					if (homework.getAttachment() != null) {
						videos = homework.getAttachment().getVideos();
					}
					int size = 0;
				    if (videos != null) {
				    	size = videos.size();
				    }
				    // The row shows a video when there is either a local recording path or at
				    // least one attachment video. Only the local recording gets a preview image.
				    if (TextUtils.isEmpty(mRecordPath) && size <= 0) {
				    	viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
				    	viewHolder1.delete_video.setVisibility(View.GONE);
				    	viewHolder1.homework_videoStateTv.setText("没有录制视频");
					}else{
						viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
						viewHolder1.homework_videoStateTv.setText("点击观看视频");
						viewHolder1.delete_video.setVisibility(View.VISIBLE);
						
						if (!TextUtils.isEmpty(mRecordPath)) {
							viewHolder1.homework_videoBg.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath));
						}
						
						viewHolder1.delete_video.setOnClickListener(new View.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
								VdsAgent.onClick(this, v);
								deleteRecord();
							}
						});
					}
					
					break;
				case 2:
					// recordFilePath is reloaded from the attachment on every bind. After a
					// deletion the row therefore reflects the cleared voice URL.
					if (homework.getAttachment() != null) {
						recordFilePath = homework.getAttachment().getVoiceURL();
					}
					
					if (!TextUtils.isEmpty(recordFilePath)) {
						// isPlay is true whenever a recording exists to be played, and false when
						// there is none.
						isPlay = true;
						viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
						viewHolder2.delete_sound.setVisibility(View.VISIBLE);
						viewHolder2.homework_voiceStateTv.setText("点击播放录音");
						
						viewHolder2.delete_sound.setOnClickListener(new View.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
							VdsAgent.onClick(this, v);
							AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHomeworkEditMuchAct.this);
							delBulider.setTitle("录音提示");
							delBulider.setMessage("确定要删除录音？");
							delBulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
									// Playback is stopped before the file is deleted, so the
									// player is not left reading a removed file.
									if (mPlayer != null) {
										stopPlayRecord();
									}

									if (StringUtils.isNotBlank(recordFilePath)) {

										// Only a local recording is removed from disk. A remote
										// URL is just cleared from the attachment.
										if (!"http".equals(recordFilePath.substring(0, 4))) {
											File file = new File(recordFilePath);

											if (file.exists()) {
												file.delete();
											}
										}

										// Both the voice URL and the voice field are blanked, so
										// the attachment no longer carries a recording. Message 6
										// then asks the handler to react to the deletion.
										recordFilePath = "";
										homework.getAttachment().setVoiceURL(recordFilePath);
										homework.getAttachment().setVoice(recordFilePath);
										handler.sendEmptyMessage(6);
										dialog.dismiss();
									}
								}
							});
							delBulider.setNegativeButton("取消", null);
							// delBulider is always an AlertDialog.Builder, so the dialog is always
							// shown through VdsAgent.
							if (!(delBulider instanceof AlertDialog.Builder)) {
								delBulider.show();
							} else {
								VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) delBulider);
							}
							}
						});
					}else {
						isPlay = false;
						viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
						viewHolder2.delete_sound.setVisibility(View.GONE);
						viewHolder2.homework_voiceStateTv.setText("没有录音");
					}
					break;
				case 3:
					if (selectedPicture.size() > 0) {
						if (selectedPicture.get(position-2).substring(0, 4).equals("http")) {
							imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture.get(position-2)), viewHolder3.new_write_cruces_item_img, options);
						}else{
							imageLoader.displayImage("file://"+selectedPicture.get(position-2), viewHolder3.new_write_cruces_item_img, options);
						}
						
					}
					break;
			}
			
			return convertView;
		}
		
		class ViewHolder1{
			ImageView homework_videoBg,homework_videoBg2,delete_video;
			TextView homework_videoStateTv;
			RelativeLayout homework_videoRl;
		}
		
		class ViewHolder2{
			ImageView homework_voiceStateIv,delete_sound;
			TextView homework_voiceStateTv;
		}
		class ViewHolder3{
			ImageView new_write_cruces_item_img;
		}
	}
	
	/**
	 * Shows only the student heads, one per entry in courseAllStudents.
	 */
	class HorListViewAdapter extends BaseAdapter{

        private Context context;
        private List<SubHomeworkInfo> courseAllStudents;
        private LayoutInflater inflater;
        
        public HorListViewAdapter(Context context, List<SubHomeworkInfo> courseAllStudents) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.courseAllStudents = courseAllStudents;
        }

        @Override
        public int getCount() {
            return courseAllStudents.size();
        }

        @Override
        public Object getItem(int position) {
            return courseAllStudents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.horizontal_stuhand, parent, false);
                viewHolder.horizontal_headIv = (RoundImageView) convertView.findViewById(R.id.horizontal_headIv);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            SubHomeworkInfo students = courseAllStudents.get(position);
            String url = students.getStudentIconURL();
            if (StringUtils.isNotBlank(url)) {
                Picasso.with(context).load(url).placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(viewHolder.horizontal_headIv);
            }else{
                viewHolder.horizontal_headIv.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            
            return convertView;
        }
	    /**
	     * This holder shadows the activity's ViewHolder and belongs only to the horizontal head
	     * list.
	     */
	    class ViewHolder{
	        RoundImageView horizontal_headIv;
	    }
	}
	
	/**
	 * Resets the voice row in the content list when playback ends. isPlay goes back to true
	 * because the recording is still there to play again.
	 */
	class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {
		private MainPointAdapter.ViewHolder2 mViewholder2;

		public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 viewHolder2) {
			mViewholder2 = viewHolder2;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder2.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay = true;
		}
	}

	/**
	 * Same as the page listener, but resets the recording popup instead of a list row.
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText(R.string.recording_finish);
			stopPlayRecord();
			isPlay = true;
		}
	}
}
