/*
 * Lets the user build one homework section from photos, a text note and a voice recording, then
 * queues it for sending. A Sections object arrives in the launching intent. The grid shows the
 * shared Bimp.tempSelectBitmap list plus a trailing add tile, which opens a bottom popup offering
 * recording, camera or album. The recording popup drives a MediaRecorder and a per-second timer,
 * and when the user finishes, the path is stored on the section and a playback bar appears. The
 * title's right button saves images, note and voice into the section and appends it to
 * YzConstant.sendHomeworks. That step also clears the shared image selection, Bimp.max and the
 * earlier selection screens.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.dialog.HomeworkFinishDialog;
import com.norratec.zxzmteacher.entity.ImageItem;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.utils.image.Bimp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewWriteCrucesAct extends BaseActivity {
	
	private TextView titleText;
	private Button backButton;
	private Button titleRightButton;
	private GridView write_cruces_grid;
	private EditText write_cruces_content;
	private TextView write_record_time_1;
	private TextView write_record_time_2;
	private SeekBar write_seek;
	private ImageView write_seek_play;
	private RelativeLayout write_seek_relative;
	
	
	private NewWriteCrucesAdapter adapter;
	private View parentView;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private Button recording_popup;
	private Button camera_popup;
	private Button photo_popup;
	private Button cancel_popup;
	private RelativeLayout parent_all_popup;
	/**
	 * Request code given to the camera intent; onActivityResult handles a result only when it
	 * carries this code and RESULT_OK.
	 */
	private static final int CAMERA_WITH_DATA = 0x5020;
	private static final int PHOTO_PICKEY_WITH_DATA = 0x502A;
	/**
	 * Full path of the pending camera photo, set by getSDCradPath just before the camera starts
	 * and read back in onActivityResult to build the image item.
	 */
	private String facePath = null;
	private String faceName;
	private String IMAGE_TYPE = ".jpg";
	/**
	 * Static, so every instance shares it; onCreate replaces it with a decoded placeholder
	 * drawable each time.
	 */
	public static Bitmap bimap;
	private SimpleDateFormat format = null;
	/**
	 * Created once in findViews; setSendHomeworkContent appends each selected image's new path and
	 * then hands the list to the section.
	 */
	private List<String> pictureURLs;
	private Sections sections;
	
	/* 录音相关 */
	private PopupWindow popRecord = null;
	private Button record_cancel_popup;
	private Button record_finish_popup;
	private ImageView record_img_start;
	private ImageView record_img_stop;
	private ImageView record_img_play;
	private TextView record_text_popup;
	/**
	 * Player for the recording popup's play button, separate from mMediaPlayer, which serves the
	 * playback bar on the main screen.
	 */
	private MediaPlayer mPlayer = null;// 播放
	private MediaRecorder mRecorder = null;// 录音
	private MediaPlayer mMediaPlayer=null;//播放录音
	/**
	 * Either a fresh file under USER_SOUND_PATH for a new recording or the section's existing
	 * voice path; stopRecord sets it to null when stopping fails, which makes the finish button do
	 * nothing.
	 */
	private String recordFilePath = null;
	private String recordFileName;
	private String RECORD_TYPE = ".amr";
	/**
	 * Popup play button state: true means the next tap starts playback, false means it stops it.
	 */
	private boolean isPlay = false;
	/**
	 * Playback bar state: true means the bar button will start playing, false means a tap stops
	 * the current playback.
	 */
	private boolean isPlayRecord=true;// 是否播放录音
	/**
	 * Recording timer values, reset to zero each time the recording popup opens.
	 */
	private int currentSec = 0;// 当前秒
	private int currentMin = 0;
	private Handler handler;
	private Runnable runnable;
	private RelativeLayout record_all_popup; 
	private RelativeLayout ll_record_popup; // 录音区域
	
	/**
	 * Shows the playback bar, points mMediaPlayer at the finished recording and displays its
	 * length.
	 */
	private Handler finishHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			write_seek_relative.setVisibility(View.VISIBLE);
			// A player left over from an earlier recording is released and its polling stopped, so
			// the bar returns to its play icon before the new file is attached.
			if (mMediaPlayer != null) {
				playHandler.removeCallbacks(r);
				mMediaPlayer.release();
				isPlayRecord = true;
				write_seek_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
			}
			// Only the data source is set here; prepare and start happen when the bar's play
			// button is tapped, which skips setDataSource because this player is not null.
			mMediaPlayer=new MediaPlayer();
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(recordFilePath);
				// showTime treats its argument as milliseconds, so the AMR duration is shown as
				// MM:SS.
				write_record_time_2.setText(showTime((int)FileUtils.getAmrDuration(new File(recordFilePath))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// 开始播放进度
	private void startBarUpdate() {
		// One post is enough; r re-posts itself every 100 ms until removed.
		playHandler.post(r);
	}
	
	//播放器
	private Handler playHandler=new Handler();
	/**
	 * Polls the player every 100 ms to move the seek bar and elapsed time. It keeps re-posting
	 * itself until the pause branch or the completion listener removes it.
	 */
	private Runnable r=new Runnable() {
		
		@Override
		public void run() {
			// MediaPlayer reports position and duration in milliseconds, so the seek bar's range
			// is the clip length in ms and showTime can format the same value.
			int currentPositon=mMediaPlayer.getCurrentPosition();
			write_record_time_1.setText(showTime(currentPositon));
			int mMax=mMediaPlayer.getDuration();
			write_seek.setMax(mMax);// 设置最大值
			write_seek.setProgress(currentPositon);
			playHandler.postDelayed(r, 100);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.new_write_cruces, null);
		setContentView(parentView);
		bimap = BitmapFactory.decodeResource(getResources(),R.drawable.pic_failed_1);
		initPath();
		findViews();
		setListener();
	}
	
	@Override
	protected void onRestart() {
		// Returning from the album or gallery screens may have changed the shared selection, so
		// the adapter reloads and the grid is redrawn.
		adapter.update();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// Polling is stopped before the player is released and nulled, because r reads
		// mMediaPlayer on every tick.
		playHandler.removeCallbacks(r);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Creates the image folder and the sound folder when absent; facePath is still null on the
	 * call from onCreate, so the image folder check always runs there.
	 */
	private void initPath(){
		if (facePath == null) {
			File dir = new File(YzConstant.SD_G_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		File file=new File(YzConstant.USER_SOUND_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		
	}
	
	/**
	 * Builds a name such as "work_img_" + timestamp + ".jpg" from the format set in findViews, so
	 * it must not run before findViews; facePath joins it to the image folder.
	 */
	private void getSDCradPath() {
		if (faceName != null) {
			faceName = null;
		}
		String timeStamp = format.format(new Date());
		faceName = "work_img_" + timeStamp + IMAGE_TYPE;
		facePath = YzConstant.SD_G_PATH + faceName;
	}
	
	/**
	 * Expects the launching intent's extras to hold a Sections object under "sections"; the rest
	 * of the screen reads and writes that same object.
	 */
	private void findViews() {
		format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		pictureURLs = new ArrayList<String>();
		Intent intent = getIntent();
		sections = (Sections) intent.getExtras().getSerializable("sections");
		
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		write_cruces_grid = (GridView) findViewById(R.id.write_cruces_grid);
		
		titleText.setText("要点");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("完成");
		titleRightButton.setTextColor(Color.parseColor("#5DF86C"));
		titleRightButton.setVisibility(View.VISIBLE);
		
		write_cruces_content = (EditText) findViewById(R.id.write_cruces_content);
		
		write_record_time_1 = (TextView) findViewById(R.id.write_record_time_1);
		write_record_time_2 = (TextView) findViewById(R.id.write_record_time_2);
		write_seek = (SeekBar) findViewById(R.id.write_seek);
		write_seek_play = (ImageView) findViewById(R.id.write_seek_play);
		write_seek_relative = (RelativeLayout) findViewById(R.id.write_seek_relative);
		
		/* 加载选择图片的弹窗 */
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		// With a background drawable set and both focusable and outside-touchable on, a tap
		// outside the popup or the back key dismisses it.
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		parent_all_popup = (RelativeLayout) view.findViewById(R.id.parent_all_popup);
		recording_popup = (Button) view.findViewById(R.id.recording_popup);
		camera_popup = (Button) view.findViewById(R.id.camera_popup);
		photo_popup = (Button) view.findViewById(R.id.photo_popup);
		cancel_popup = (Button) view.findViewById(R.id.cancel_popup);
		
		adapter = new NewWriteCrucesAdapter(this);
		// Starts the background loader that brings Bimp.max up to the selection size and refreshes
		// the grid.
		adapter.update();
		write_cruces_grid.setAdapter(adapter);
		
		/* 录音相关 */
		popRecord = new PopupWindow(this);
		View record_view = getLayoutInflater().inflate(R.layout.new_write_record_popup, null);
		popRecord.setWidth(LayoutParams.MATCH_PARENT);
		popRecord.setHeight(LayoutParams.WRAP_CONTENT);
		popRecord.setBackgroundDrawable(new BitmapDrawable());
		popRecord.setFocusable(true);
		popRecord.setOutsideTouchable(true);
		popRecord.setContentView(record_view);
		// Any dismissal, including an outside tap, stops the timer and ends a recording in
		// progress; handler and runnable exist by then because the record button creates them
		// before showing this popup.
		popRecord.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.removeCallbacks(runnable);
				stopRecord();
			}
		});
		
		// The playback bar is shown only when the section already carries a voice path.
		if(StringUtils.isNotBlank(sections.getVoiceURL())){
			write_seek_relative.setVisibility(View.VISIBLE);
		}else{
			write_seek_relative.setVisibility(View.GONE);
		}
		
		record_all_popup = (RelativeLayout) record_view.findViewById(R.id.record_all_popup);
		ll_record_popup = (RelativeLayout) record_view.findViewById(R.id.ll_record_popup);
		record_cancel_popup = (Button) record_view.findViewById(R.id.record_cancel_popup);
		record_finish_popup = (Button) record_view.findViewById(R.id.record_finish_popup);
		record_img_start = (ImageView) record_view.findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) record_view.findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) record_view.findViewById(R.id.record_img_play);
		record_text_popup = (TextView) record_view.findViewById(R.id.record_text_popup);
		
		write_seek.setOnSeekBarChangeListener(new NewWriteSeekListener());
		
	}
	
	private void setListener() {
		
		backButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		cancel_popup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearPopup();
			}
		});
		parent_all_popup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearPopup();
			}
		});
		camera_popup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A photo is taken only while fewer than YzConstant.imageNum images are selected;
				// otherwise the popup closes with a limit message.
				if (Bimp.tempSelectBitmap.size() < YzConstant.imageNum) {
					clearPopup();
					// getSDCradPath must run first, since the camera intent writes to facePath.
					getSDCradPath();
					getImageFromCamera();
				}else{
					clearPopup();
					showToast(NewWriteCrucesAct.this, "最多上传6张图片");
				}
			}
		});
		photo_popup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The album screen works on the shared Bimp.tempSelectBitmap list, and onRestart
				// picks up its changes when this screen returns.
				Intent intent = new Intent(NewWriteCrucesAct.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
				clearPopup();
			}
		});
	
		recording_popup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearPopup();
				
				// Each opening gets a fresh timer: every tick adds a second and formats it. Nine
				// ticks give "00:09", the tenth "00:10", and the sixtieth rolls over to "01:00".
				currentSec = 0;
				currentMin = 0;
				handler = new Handler();
				runnable = new Runnable() {
					public void run() {
						++currentSec;
						if (currentSec < 10) {
							record_text_popup.setText("0"+currentMin+":0"+currentSec);
						} else if (currentSec >= 10 && currentSec < 60) {
							record_text_popup.setText("0"+currentMin+":"+currentSec);
						} else if (currentSec == 60) {
							++currentMin;
							currentSec = 0;
							record_text_popup.setText("0"+currentMin+":0"+currentSec);
						}
						handler.postDelayed(this, 1000);
					}
				};
				
				// With no voice saved yet the popup starts in record mode with a new
				// millisecond-stamped file name; otherwise it opens in play mode on the existing
				// file and shows its length.
				if(StringUtils.isBlank(sections.getVoiceURL())){
					record_img_start.setVisibility(View.VISIBLE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.GONE);
					record_finish_popup.setVisibility(View.GONE);
					record_text_popup.setText("点击录音");
					recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
					recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
				}else{
					record_img_start.setVisibility(View.GONE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.VISIBLE);
					record_finish_popup.setVisibility(View.VISIBLE);
					isPlay = true;
					recordFilePath = sections.getVoiceURL();
					File file=new File(sections.getVoiceURL());
					record_text_popup.setText(showTime((int)FileUtils.getAmrDuration(file)));
				}
				ll_record_popup.startAnimation(AnimationUtils.loadAnimation(NewWriteCrucesAct.this, R.anim.activity_translate_in));
				popRecord.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		record_cancel_popup.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearRecordPopup();
			}
		});
		
		// 开始录音
		record_img_start.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The first tick lands 500 ms after the tap; later ticks come every 1000 ms from
				// the runnable itself.
				handler.postDelayed(runnable, 500);
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.VISIBLE);
				startRecord(); 
			}
		});
		
		// 录音停止
		record_img_stop.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				// The timer is removed before stopping so the display stays on the finished text.
				handler.removeCallbacks(runnable);
				record_text_popup.setText("录音完成");
				stopRecord();// 停止录音
				isPlay = true;
				record_finish_popup.setVisibility(View.VISIBLE);
			}
		});
		
		// 播放录音
		record_img_play.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// isPlay alternates the button between start and stop; the finish button is hidden
				// while playing, so a recording cannot be saved mid-playback.
				if (isPlay) {
					record_img_play.setImageResource(R.drawable.record_stop_pop_img);
					record_text_popup.setText("正在播放录音");
					startPlayRecord();
					record_finish_popup.setVisibility(View.GONE);
					isPlay = false;
				} else if (!isPlay) {
					record_img_play.setImageResource(R.drawable.record_paly_pop_img);
					record_text_popup.setText("已停止播放录音");
					stopPlayRecord();
					record_finish_popup.setVisibility(View.VISIBLE);
					isPlay = true;
				}
			}
		});
		
		// 录音完成
		record_finish_popup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A null path, left by a failed stop, keeps the popup open and saves nothing.
				if(StringUtils.isNotBlank(recordFilePath)){
					sections.setVoiceURL(recordFilePath);
					// Dismissing also fires the popup's dismiss listener, which calls stopRecord
					// again; with the recorder already released that call does nothing.
					clearRecordPopup();
					
					// 录音完成后设置录音显示区域
					finishHandler.sendEmptyMessage(0);
				}
			}
		});
		
		write_seek_play.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Start path: a player is created from the section's voice path when none exists,
				// for example on first play or after completion or stop released it. It is then
				// prepared, started and polled.
				if (isPlayRecord) {
					try {
						if (mMediaPlayer == null) {
							mMediaPlayer = new MediaPlayer();
							mMediaPlayer.setDataSource(sections.getVoiceURL());
						}
						if (!mMediaPlayer.isPlaying()) {
							// Releasing and nulling the player on completion makes the next tap
							// build a new one and resets the bar to zero.
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									playHandler.removeCallbacks(r);
									mp.release();
									mMediaPlayer = null;
									isPlayRecord = true;
									write_seek_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
									write_seek.setProgress(0);
									write_record_time_1.setText("00:00");
								}
							});
							mMediaPlayer.prepare();
							mMediaPlayer.start();
							startBarUpdate();
							isPlayRecord = false;
							write_seek_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_img));
							// Returning here keeps the stop branch below, which now sees
							// isPlayRecord false, from stopping the playback just started.
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Stop path: the player is stopped, released and nulled, and the bar and time
				// label return to zero.
				if (!isPlayRecord) {
					try {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
							playHandler.removeCallbacks(r);
							write_seek_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
							isPlayRecord = true;
							write_seek.setProgress(0);
							write_record_time_1.setText("00:00");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		write_cruces_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tile at index equal to the selection size is the trailing add tile; any
				// other tile opens GalleryActivity with "position" set to "1" and "ID" set to the
				// tile index.
				if(position == Bimp.tempSelectBitmap.size()){					
					ll_popup.startAnimation(AnimationUtils.loadAnimation(NewWriteCrucesAct.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}else{
					Intent intent = new Intent(NewWriteCrucesAct.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
				
			}
		});	
		
		titleRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new HomeworkFinishDialog(NewWriteCrucesAct.this, R.style.MyDialogStyleBottom);
				dialog.show();
				Button homework_finish_bt = (Button) dialog.findViewById(R.id.homework_finish_bt);
				Button homework_continue_bt = (Button) dialog.findViewById(R.id.homework_continue_bt);
				
				homework_finish_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both dialog buttons save the section, close the book and chapter
						// selection screens and this one; the continue button also opens
						// NewSelectedBookActivity to start another section.
						setSendHomeworkContent();
						dialog.dismiss();
						finishCurrentActivity();
						finishActivity();
					}
				});
				
				homework_continue_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSendHomeworkContent();
						dialog.dismiss();
						finishCurrentActivity();
						finishActivity();
						Intent intent = new Intent(NewWriteCrucesAct.this, NewSelectedBookActivity.class);
						startActivity(intent);
					}
				});
				
			}
		});
	}
	
	/**
	 * Converts milliseconds to MM:SS with minutes taken mod 60 and the hour value unused. For
	 * example 75500 ms gives 75 s and "01:15", while 3725000 ms gives 3725 s, minute 62 mod 60 = 2
	 * and "02:05".
	 */
	public String showTime(int time) {

		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	
	/**
	 * Collects image paths, sets the note only when the text is non-empty, and appends the
	 * section. The image items are stored under the section's new index, so the first section's
	 * key is "0_ident". The shared selection is then cleared and Bimp.max reset so the next
	 * section starts from an empty grid.
	 */
	private void setSendHomeworkContent(){
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			ImageItem imgItem = Bimp.tempSelectBitmap.get(i);
			pictureURLs.add(imgItem.getNewImagePath());
		}
		
		sections.setPictureURLs(pictureURLs);
		String noteContent = write_cruces_content.getText().toString();
		if(noteContent.length()>0){
			sections.setNote(noteContent);
		}
		YzConstant.sendHomeworks.add(sections);
		// a copy: the list is emptied for the next section, and the grid's count starts again
		YzConstant.imgObjMap.put(YzConstant.sendHomeworks.size() - 1 + "_ident", new ArrayList<ImageItem>(Bimp.tempSelectBitmap));
		if (Bimp.tempSelectBitmap.size() > 0) {
			Bimp.tempSelectBitmap.clear();
		}
		Bimp.max = 0;
		
		System.out.println("图片数量：" + sections.getPictureURLs().size());
	}
	
	//关闭之前所有Activity
	private void finishCurrentActivity(){
		if (NewSelectedBookActivity.instance != null) {
			NewSelectedBookActivity.instance.finish();
			NewSelectedBookActivity.instance = null;
		}
		if(NewSelectedChapterActivity.instance != null){
			NewSelectedChapterActivity.instance.finish();
			NewSelectedChapterActivity.instance = null;
		}
		
	}
	
	private void clearPopup(){
		pop.dismiss();
		ll_popup.clearAnimation();
	}
	
	/**
	 * The timer is removed first; dismissing then triggers the popup's dismiss listener, which
	 * also stops any recording.
	 */
	private void clearRecordPopup(){
		handler.removeCallbacks(runnable);
		popRecord.dismiss();
		ll_record_popup.clearAnimation();
	}
	
	/**
	 * MediaRecorder needs this order: source, format, encoder, output file, prepare, start. Any
	 * failure is logged, the recorder is released and the popup returns to its start state.
	 */
	private void startRecord() {
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(recordFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			handler.removeCallbacks(runnable);
			record_img_stop.setVisibility(View.GONE);
			record_img_start.setVisibility(View.VISIBLE);
			record_text_popup.setText("点击录音");
		}
	}
	
	private void stopRecord() {
		try {
			// stop() throws if recording never began or was too short. The path is then dropped
			// so the broken file is not saved, and the recorder is released in either case.
			if (mRecorder != null) {
				mRecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordFilePath = null;
		} finally {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	
	/**
	 * Any earlier popup player is released first; a freshly created player is not playing, so
	 * prepare and start run.
	 */
	private void startPlayRecord(){
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a playing player is stopped and released; one that already reached its end stays until
	 * the next startPlayRecord releases it.
	 */
	private void stopPlayRecord(){
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * EXTRA_OUTPUT makes the camera write the full image to facePath, so onActivityResult reads
	 * the file there rather than the returned intent; without mounted external storage only a
	 * toast is shown.
	 */
	private void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(facePath)));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			Utils.toast(this, "请确认已经插入SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK
				&& requestCode == CAMERA_WITH_DATA) {
			// The count is checked again so the selection never grows past YzConstant.imageNum;
			// the new item carries the bitmap, the file name and the full path.
			if (Bimp.tempSelectBitmap.size() < YzConstant.imageNum) {
				// 保存图片
				ImageThumbnail.save(facePath);
				// 创建bitmap
				Bitmap bm = Bimp.revitionImageSize(facePath, 200);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImageName(faceName);
				takePhoto.setImagePath(facePath);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
		}
	}
	
	/**
	 * Grid adapter over the shared Bimp.tempSelectBitmap list. It holds one extra position for the
	 * add tile, and getItem and getItemId return fixed values.
	 */
	class NewWriteCrucesAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater inflater;
		
		public NewWriteCrucesAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void update(){
			loading();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);	
				
				holder.new_write_cruces_item_img = (ImageView)convertView.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(position == Bimp.tempSelectBitmap.size()){
				holder.new_write_cruces_item_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.write_cruces_grid_icon));
			}else{
				holder.new_write_cruces_item_img.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			
			return convertView;
		}
		
		/**
		 * A background thread raises Bimp.max one step at a time until it equals the selection
		 * size, sending a refresh message per step. With max 0 and two images, max goes to 1, then
		 * 2, then the loop ends, giving three refreshes.
		 */
		public void loading(){
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
		
		/**
		 * Created on the main thread together with the adapter, so notifyDataSetChanged runs on
		 * the UI thread even though the messages come from the loader thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();				
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		class ViewHolder{
			ImageView new_write_cruces_item_img;
		}
	}
	
	/**
	 * Only user drags seek the player; the progress updates from r arrive with fromUser false, so
	 * polling does not trigger seeks. With no player, a drag only updates the time label.
	 */
	class NewWriteSeekListener implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				if (mMediaPlayer != null) {
					mMediaPlayer.seekTo(progress);
				}
				write_record_time_1.setText(showTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
}
