/*
 * Builds one homework section from a note, photos and a voice clip, and then adds it to
 * YzConstant.sendHomeworks. Photos live in the shared static list Bimp.tempSelectBitmap. The grid
 * adapter shows that list plus one trailing add cell, the camera result appends to it, and
 * onRestart refreshes the grid. A bottom record popup records or replays an .amr file under
 * USER_SOUND_PATH. Finishing the popup stores the file path in the section and has finishHandler
 * prepare a second player for the inline seek bar row. The done dialog copies image paths, the
 * note and the voice into the section, then empties the shared list for the next section.
 */
package com.norratec.zxzmteacher.activity;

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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

/** 布置作业【要点】*/
public class NewWriteCrucesActivity extends BaseActivity{
	
	public static Bitmap bimap;
	private Button backButton, titleRightButton;
	private TextView titleText;
	private GridView write_cruces_grid;
	/**
	 * Set by getSDCradPath just before the camera is launched, and read back by onActivityResult
	 * to name the new ImageItem.
	 */
	private String faceName;
	private View parentView;
	private LinearLayout ll_popup,write_seek_linear;
	private PopupWindow pop = null;
	private RelativeLayout parent_all_popup, ll_record_popup,record_all_popup;
	private Button recording_popup, camera_popup, photo_popup, cancel_popup,
			record_cancel_popup, record_finish_popup;
	private ImageView record_img_start, record_img_stop, record_img_play, 
	write_seek_play;
	private TextView record_text_popup,write_record_time_1,write_record_time_2;
	private SeekBar write_seek;
	/**
	 * Request code sent with the camera intent and matched in onActivityResult; any other request
	 * code is ignored there.
	 */
	private static final int CAMERA_WITH_DATA = 20512;
	/**
	 * Stays null until the first camera capture, which is why initPath sees it as null on its call
	 * from onCreate.
	 */
	private String facePath = null;
	private String IMAGE_TYPE = ".jpg";
	private NewWriteCrucesAdapter adapter;
	private SimpleDateFormat format = null;
	private Sections sections;
	private PopupWindow popRecord = null;
	/**
	 * mPlayer serves only the record popup's play button. mMediaPlayer serves only the inline seek
	 * bar row, and playProgressRunnable reads it.
	 */
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mMediaPlayer = null;
	private EditText write_cruces_content;
	/**
	 * Both are rebuilt each time the record popup is opened, so the elapsed-time counter starts
	 * from a fresh runnable.
	 */
	private Handler handler;
	private Runnable runnable;
	private String recordFilePath = null;
	private String recordFileName = null;
	private String RECORD_TYPE = ".amr";
	/**
	 * True when the popup's play button will start playback on its next click, and false while
	 * playback is running.
	 */
	private boolean isPlay = false;
	/**
	 * True while the seek bar player is idle; the write_seek_play click reads it to choose between
	 * starting and stopping.
	 */
	private boolean isPlayRecord = true;
	private boolean playerReleased = false;
	/**
	 * Elapsed recording time shown in the popup, advanced once per tick of runnable.
	 */
	private int currentSec = 0;
	private int currentMin = 0;
	/**
	 * Filled by setSendHomeworkContent with the new path of every selected image.
	 */
	private List<String> pictureURLs;
	
	private void startBarUpdate() {
		 // playProgressRunnable reposts itself every 200 ms, so the bar keeps updating until
		 // removeCallbacks is called.
		 playHandler.post(playProgressRunnable);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.new_write_cruces,
				null);
		setContentView(parentView);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_failed_1);
		// setListener must follow findViews, because every listener it sets attaches to a view or
		// popup found there.
		initPath();
		findViews();
		setListener();
	}
	
	@Override
	protected void onRestart() {
		// Returning from the album, gallery or camera may have changed Bimp.tempSelectBitmap, so
		// the grid is reloaded here.
		adapter.update();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// The progress runnable reads mMediaPlayer, so it is removed before the player is released
		// and nulled.
		playHandler.removeCallbacks(playProgressRunnable);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	
	private void initPath(){
		// facePath is null on the first call, so both directories are created when missing; the
		// result of mkdirs is not checked.
		if (facePath == null) {
			String dirPath = YzConstant.SD_G_PATH;
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		String dirPath = YzConstant.USER_SOUND_PATH;
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	private void getSDCradPath() {
		if (faceName != null) {
			faceName = null;
		}
		// format is built in findViews, so this method needs findViews to have run. Names follow
		// work_img_yyyyMMdd_HHmmss.jpg, so two captures in the same second share a path.
		String timeStamp = format.format(new Date());
		faceName = "work_img_" + timeStamp + IMAGE_TYPE;
		facePath = YzConstant.SD_G_PATH + faceName;
	}
	
	private void findViews(){
		format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		pictureURLs = new ArrayList<String>();
		Intent intent = getIntent();
		// The launching intent must carry extras with a Serializable Sections under "sections";
		// getExtras() returns null when there are none, and the cast line then throws.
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
		write_seek_linear = (LinearLayout) findViewById(R.id.write_seek_linear);
		write_record_time_1 = (TextView) findViewById(R.id.write_record_time_1);
		write_record_time_2 = (TextView) findViewById(R.id.write_record_time_2);
		write_seek = (SeekBar) findViewById(R.id.write_seek);
		write_seek_play = (ImageView) findViewById(R.id.write_seek_play);
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that this focusable, outside-touchable popup closes when
		// the user touches outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		parent_all_popup = (RelativeLayout) view
				.findViewById(R.id.parent_all_popup);
		recording_popup = (Button) view.findViewById(R.id.recording_popup);
		camera_popup = (Button) view.findViewById(R.id.camera_popup);
		photo_popup = (Button) view.findViewById(R.id.photo_popup);
		cancel_popup = (Button) view.findViewById(R.id.cancel_popup);
		adapter = new NewWriteCrucesAdapter(this);
		// update starts a background thread that ends in notifyDataSetChanged, so the grid fills
		// in shortly after it is set.
		adapter.update();
		write_cruces_grid.setAdapter(adapter);
		popRecord = new PopupWindow(this);
		View viewRecord = getLayoutInflater().inflate(
				R.layout.new_write_record_popup, null);
		popRecord.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popRecord.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popRecord.setBackgroundDrawable(new BitmapDrawable());
		popRecord.setFocusable(true);
		popRecord.setOutsideTouchable(true);
		popRecord.setContentView(viewRecord);
		// Touching outside the record popup dismisses it. This listener stops the timer and any
		// running recording so neither keeps going once the popup is gone.
		popRecord.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.removeCallbacks(runnable);
				stopRecord();
			}
		});
		
		// The inline playback row appears only when the section already carries a voice path.
		if(StringUtils.isNotBlank(sections.getVoiceURL())){
			write_seek_linear.setVisibility(View.VISIBLE);
		}else{
			write_seek_linear.setVisibility(View.GONE);
		}
		
		record_all_popup = (RelativeLayout) viewRecord.findViewById(R.id.record_all_popup);
		ll_record_popup = (RelativeLayout) viewRecord.findViewById(R.id.ll_record_popup);
		record_cancel_popup = (Button) viewRecord
				.findViewById(R.id.record_cancel_popup);
		record_finish_popup = (Button) viewRecord
				.findViewById(R.id.record_finish_popup);
		record_img_start = (ImageView) viewRecord
				.findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) viewRecord
				.findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) viewRecord
				.findViewById(R.id.record_img_play);
		record_text_popup = (TextView) viewRecord
				.findViewById(R.id.record_text_popup);
		write_seek.setOnSeekBarChangeListener(new NewWriteSeekListener());
	}
	
	private void setListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		cancel_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPopup();
			}
		});

		parent_all_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPopup();
			}
		});
		camera_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera opens only while the list is below YzConstant.imageNum. The popup
				// closes in both branches.
				if (Bimp.tempSelectBitmap.size() < YzConstant.imageNum) {
					clearPopup();
					// facePath must be set before getImageFromCamera, which passes it as the
					// capture output.
					getSDCradPath();
					getImageFromCamera();
				} else {
					clearPopup();
					showToast(NewWriteCrucesActivity.this, "最多上传6张图片");
				}
			}
		});
		// Unlike the camera button, this opens the album without checking the image count here.
		photo_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewWriteCrucesActivity.this,
						AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				clearPopup();
			}
		});
		recording_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPopup();
				// The counters are reset and a new handler and runnable are built each time the
				// popup opens, so a timer from an earlier opening is not reused.
				currentSec = 0;
				currentMin = 0;
				handler = new Handler();
				runnable = new Runnable() {
					@Override
					public void run() {
						currentSec++;
						// Each tick adds a second. For example, tick 60 hits the third branch and
						// shows "01:00", and ticks 61 to 65 then show "01:01" to "01:05".
						if (currentSec < 10) {
							record_text_popup.setText("0" + currentMin + ":0"
									+ currentSec);
						} else if (currentSec >= 10 && currentSec < 60) {
							record_text_popup.setText("0" + currentMin + ":"
									+ currentSec);
						} else if (currentSec == 60) {
							currentMin++;
							currentSec = 0;
							record_text_popup.setText("0" + currentMin + ":0"
									+ currentSec);
						}
						// Reposts itself every second until removeCallbacks(runnable) is called by
						// stop, cancel or dismiss.
						handler.postDelayed(this, 1000);
					}
				};
				// With no saved voice, the popup offers recording to a new workRecord_<millis>.amr
				// path. With a saved voice, it offers playback of that file instead.
				if(StringUtils.isBlank(sections.getVoiceURL())){
					record_img_start.setVisibility(View.VISIBLE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.GONE);
					record_finish_popup.setVisibility(View.GONE);
					record_text_popup.setText("点击录音");
					recordFileName = "workRecord_" + System.currentTimeMillis()
							+ RECORD_TYPE;
					recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
				}else{
					record_img_start.setVisibility(View.GONE);
					record_img_stop.setVisibility(View.GONE);
					record_img_play.setVisibility(View.VISIBLE);
					record_finish_popup.setVisibility(View.VISIBLE);
					// recordFilePath is pointed at the existing clip, so the play and finish
					// buttons both use it.
					recordFilePath = sections.getVoiceURL();
					isPlay = true;
					File file = new File(sections.getVoiceURL());
					// showTime treats its argument as milliseconds, so the value from
					// getAmrDuration is read in that unit.
					record_text_popup.setText(showTime((int)FileUtils.getAmrDuration(file)));
				}
				
				ll_record_popup.startAnimation(AnimationUtils.loadAnimation(NewWriteCrucesActivity.this,
								R.anim.activity_translate_in));
				popRecord.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		record_cancel_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearRecordPopup();
			}
		});

		record_img_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tick lands after half a second and shows 00:01; later ticks come every
				// second.
				handler.postDelayed(runnable, 500);
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.VISIBLE);
				// On failure startRecord stops the timer and restores the start button itself, so
				// this handler does not check for it.
				startRecord();
			}
		});

		record_img_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				handler.removeCallbacks(runnable);
				record_text_popup.setText("录音完成");
				// stopRecord deletes the output file when the recorder fails to stop, so the
				// existence check below catches that case and resets the popup to its start state.
				stopRecord();
				if (!new File(recordFilePath).exists()) {
					currentSec = 0;
					currentMin = 0;
					record_img_play.setVisibility(View.GONE);
					record_img_start.setVisibility(View.VISIBLE);
					record_text_popup.setText("点击录音");
					return;
				}
				// Arms the play button and shows finish, but only for a file that exists.
				isPlay = true;
				record_finish_popup.setVisibility(View.VISIBLE);
			}
		});

		record_img_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlay) {
					record_img_play
							.setImageResource(R.drawable.record_stop_pop_img);
					record_text_popup.setText("正在播放录音");
					startPlayRecord();
					record_finish_popup.setVisibility(View.GONE);
					isPlay = false;
					// startPlayRecord always builds a new mPlayer, so this listener is attached to
					// the player just started.
					mPlayer.setOnCompletionListener(new MediaPlayerListener1());
				} else if (!isPlay) {
					record_img_play
							.setImageResource(R.drawable.record_paly_pop_img);
					record_text_popup.setText("已停止播放录音");
					stopPlayRecord();
					record_finish_popup.setVisibility(View.VISIBLE);
					isPlay = true;
				}
			}
		});

		record_finish_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is stored in the section first, then finishHandler rebuilds the inline
				// player from recordFilePath; the message's what value is not read there.
				if(StringUtils.isNotBlank(recordFilePath)){
					sections.setVoiceURL(recordFilePath);
					clearRecordPopup();
					finishHandler.sendEmptyMessage(0);
				}
			}
		});
		
		write_seek_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlayRecord true means idle. playerReleased becomes true once a playback has stopped
				// and released the player, so a new player must be built. Before that, the player
				// prepared by finishHandler is used as is.
				if (isPlayRecord) {
					try {
						if(playerReleased || mMediaPlayer == null){
							mMediaPlayer = new MediaPlayer();
							mMediaPlayer.reset();
							mMediaPlayer.setDataSource(sections.getVoiceURL());
							mMediaPlayer.prepare();
						}
						// After a successful start this returns, because the stop block below
						// tests the now-false flag and would otherwise stop playback in the same
						// click.
						if (!mMediaPlayer.isPlaying()) {
							mMediaPlayer.start();
							startBarUpdate();
							isPlayRecord = false;
							write_seek_play
									.setImageDrawable(getResources().getDrawable(
											R.drawable.pause_img));
							mMediaPlayer
									.setOnCompletionListener(new MediaPlayerListener2());
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Stopping releases and nulls the player and sets playerReleased, so the next
				// start click builds a fresh player from the section's voice path.
				if (!isPlayRecord) {
					try {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
							playHandler.removeCallbacks(playProgressRunnable);
							write_seek_play.setImageDrawable(getResources()
									.getDrawable(R.drawable.play_img));
							isPlayRecord = true;
							playerReleased =  true;
							write_seek.setProgress(0);
							write_record_time_1.setText("00:00");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		
		write_cruces_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position equal to the list size is the trailing add cell, which opens the
				// source popup. Any other cell opens GalleryActivity with "position" set to "1"
				// and the index under "ID".
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							NewWriteCrucesActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(NewWriteCrucesActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new HomeworkFinishDialog(NewWriteCrucesActivity.this, R.style.MyDialogStyleBottom);
				dialog.show();
				Button homework_finish_bt = (Button) dialog.findViewById(R.id.homework_finish_bt);
				Button homework_continue_bt = (Button) dialog.findViewById(R.id.homework_continue_bt);
				homework_finish_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This must run before the activity finishes, because it reads the note
						// field and the shared image list.
						setSendHomeworkContent();
						dialog.dismiss();
						finishCurrentActivity();
						finishActivity();
					}
				});
				homework_continue_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSendHomeworkContent();
						dialog.dismiss();
						finishCurrentActivity();
						finishActivity();
						// The continue button also starts the book picker again, so another
						// section can be added after the picker activities are closed above.
						Intent intent = new Intent(NewWriteCrucesActivity.this, NewSelectedBookActivity.class);
						startActivity(intent);
					}
				});
			}
		});
		
	}

	//毫秒转成分钟， 时间显示
    public String showTime(int time) {
        // The value is cut to whole seconds, and minute %= 60 drops whole hours. For example,
        // 125000 gives 125 s and "02:05", and 3725000 gives 3725 s, minute 62, and also "02:05".
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
	
	private void setSendHomeworkContent() {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			ImageItem imgItem = Bimp.tempSelectBitmap.get(i);
			pictureURLs.add(imgItem.getNewImagePath());
		}
		sections.setPictureURLs(pictureURLs);
		String noteContent = write_cruces_content.getText().toString();
		// An empty note leaves whatever note the section already had.
		if (noteContent.length() > 0) {
			sections.setNote(noteContent);
		}
		// The section is appended before the key below is computed, so size() - 1 is this
		// section's own index.
		YzConstant.sendHomeworks.add(sections);
		// The key is the index of the section just added plus "_ident". For example, the third
		// section gets "2_ident". It maps to a copy: the list is emptied just below for the next
		// section, and the grid's count starts again.
		YzConstant.imgObjMap.put(YzConstant.sendHomeworks.size() - 1 + "_ident", new ArrayList<ImageItem>(Bimp.tempSelectBitmap)); //作为map标识使用
		if(Bimp.tempSelectBitmap.size() > 0){
			Bimp.tempSelectBitmap.clear();
		}
		// Bimp.max is reset so the adapter's loading loop counts up from zero against the
		// now-empty list.
		Bimp.max = 0;
		System.out.println("图片数量：" + sections.getPictureURLs().size());
	}
	
	private void finishCurrentActivity() {
		// The static instances are nulled after finish, so a later call skips activities that were
		// already closed.
		if (NewSelectedBookActivity.instance != null) {
			NewSelectedBookActivity.instance.finish();
			NewSelectedBookActivity.instance = null;
		}
		if (NewSelectedChapterActivity.instance != null) {
			NewSelectedChapterActivity.instance.finish();
			NewSelectedChapterActivity.instance = null;
		}
	}

	private void clearPopup() {
		// Dismissing the popup alone leaves the slide-in animation set on ll_popup, so it is
		// cleared as well.
		pop.dismiss();
		ll_popup.clearAnimation();
	}

	private void clearRecordPopup() {
		// The dismiss listener runs these two steps again; the second stopRecord does nothing
		// because mRecorder is already null.
		handler.removeCallbacks(runnable);
		stopRecord();
		popRecord.dismiss();
		ll_record_popup.clearAnimation();
	}

	private void startRecord() {
		// The microphone is recorded with the platform default format and encoder into
		// recordFilePath. Any failure releases the recorder, stops the timer and shows the start
		// button again.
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
		}
	}

	private void stopRecord() {
		try {
			if (mRecorder != null) {
				// MediaRecorder.stop throws when no valid data was captured, for example on a stop
				// right after start. The catch then deletes the partial file.
				mRecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(recordFilePath).delete();
		} finally {
			// Release and nulling always run, so calling stopRecord again or with no recorder is
			// harmless.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	private void startPlayRecord() {
		// A new player is built on every call and prepared synchronously before it starts. Errors
		// are only printed, so the play button still switches to its stop image.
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

	private void stopPlayRecord() {
		try {
			// The player is stopped if it is still playing, then released.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// EXTRA_OUTPUT makes the camera write the full image to facePath, which
			// onActivityResult then reads. Nothing is launched unless external storage is mounted.
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(facePath)));
			startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
		} else {
			Utils.toast(NewWriteCrucesActivity.this, "请确认已经插入SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result is handled, and the image is added only while the list
		// is still under the limit.
		if (resultCode == RESULT_OK && requestCode == CAMERA_WITH_DATA) {
			if (Bimp.tempSelectBitmap.size() < YzConstant.imageNum) {
				// The thumbnail is saved first, then the file at facePath is decoded at the grid
				// cell's size into the item's bitmap.
				ImageThumbnail.save(facePath);
				Bitmap bm = Bimp.revitionImageSize(facePath, 200);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImageName(faceName);
				takePhoto.setImagePath(facePath);
				// The grid is not notified here; onRestart reloads it when this activity comes
				// back to the front.
				Bimp.tempSelectBitmap.add(takePhoto);
			}
		}
	}
	
	class NewWriteCrucesAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;

		public NewWriteCrucesAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The extra cell is the add icon, so an empty list still shows one cell.
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public void update() {
			loading();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag. The add icon is decoded from resources
			// each time that cell is bound.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_write_cruces_item,
						parent, false);
				holder.new_write_cruces_item_img = (ImageView) convertView
						.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.new_write_cruces_item_img.setImageBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.write_cruces_grid_icon));
			} else {
				holder.new_write_cruces_item_img.setImageBitmap(Bimp.tempSelectBitmap
						.get(position).getBitmap());
			}

			return convertView;
		}

		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Runs on the main thread, so the grid refresh asked for by the loading thread
					// happens there.
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading() {
			// A background thread raises Bimp.max one step at a time until it equals the list
			// size, and posts a refresh for each step. For example, max 0 and size 3 give three
			// steps and then one final refresh when the two are equal, four messages in all.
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
	}
	
	
	class NewWriteSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //如果是用户手动拖动-->更新音乐的播放位置
            if (fromUser && mMediaPlayer != null) {
                mMediaPlayer.seekTo(progress);
                write_record_time_1.setText(showTime(progress));
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
	
	 private Handler finishHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs after a clip is finished in the popup. It releases any earlier seek player,
				// resets the row, and prepares a new player for recordFilePath.
				write_seek_linear.setVisibility(View.VISIBLE);
				if (mMediaPlayer != null) {
					playHandler.removeCallbacks(playProgressRunnable);
					mMediaPlayer.release();
					isPlayRecord = true;
					write_seek_play.setImageDrawable(getResources()
							.getDrawable(R.drawable.play_img));
					write_seek.setProgress(0);
					write_record_time_1.setText("00:00");
				}
				mMediaPlayer = new MediaPlayer();
				// playerReleased false tells the write_seek_play click to use this prepared player
				// rather than build another.
				playerReleased = false;
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(recordFilePath);
					mMediaPlayer.prepare();
					// getDuration is in milliseconds, which is what showTime expects.
					write_record_time_2.setText(showTime(mMediaPlayer.getDuration()));
				} catch (Exception ex) {
                    ex.printStackTrace();
					// If preparing fails, the player is dropped and the row hidden, so the user
					// cannot press play with no source.
					mMediaPlayer.release();
					mMediaPlayer = null;
					write_seek_linear.setVisibility(View.GONE);
				}
			}
	};
	
	 /**
	  * Created with the activity, so the progress runnable runs on the main thread and may touch
	  * views.
	  */
	 private Handler playHandler = new Handler();
	
	 private Runnable playProgressRunnable = new Runnable() {
	        public void run() {
	            // Every caller removes this runnable before releasing or nulling mMediaPlayer,
	            // because it is read here without a check.
	            int currentPositon = mMediaPlayer.getCurrentPosition();
	            write_record_time_1.setText(showTime(currentPositon));
	            int mMax = mMediaPlayer.getDuration();
	            // Max is reset to the duration on each tick, so bar progress and the time label
	            // share the same millisecond scale.
	            write_seek.setMax(mMax);
	            write_seek.setProgress(currentPositon);
	            playHandler.postDelayed(playProgressRunnable, 200);
	        }
	    };
	
	
	class MediaPlayerListener1 implements MediaPlayer.OnCompletionListener{
		/**
		 * When popup playback ends, the button, text and flag return to the same state a manual
		 * stop leaves them in.
		 */
		public void onCompletion(MediaPlayer mp) {
			record_img_play
			.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("已停止播放录音");
			stopPlayRecord();
			record_finish_popup.setVisibility(View.VISIBLE);
			isPlay = true;
		}
	}
	
	class MediaPlayerListener2 implements MediaPlayer.OnCompletionListener{
		public void onCompletion(MediaPlayer mp) {
			// When seek bar playback ends, the player is released and playerReleased is set, so
			// the next play click builds a new player.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			playHandler.removeCallbacks(playProgressRunnable);
			write_seek_play.setImageDrawable(getResources()
					.getDrawable(R.drawable.play_img));
			isPlayRecord = true;
			playerReleased =  true;
			write_seek.setProgress(0);
			write_record_time_1.setText("00:00");
		}
	 }
	 
}
