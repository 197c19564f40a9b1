/*
 * Edits one homework section passed in through the intent: it shows the book name, chapters and
 * note, a row for playing the section's voice clip, and a grid of pictures with a trailing add
 * cell. The pictures live in the shared list Bimp.tempSelectBitmap. That list is bound to the
 * YzConstant.imgObjMap entry for this section, and both the camera result and the album screen add
 * to it. A recording popup runs a one-second mm:ss timer through handler and runnable. Saving
 * writes the pictures and note back into the section, replaces it in YzConstant.sendHomeworks at
 * its index, and closes the book and chapter screens. findViews must run before setListener,
 * because the listeners use the views and popups it creates.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.dialog.HomeworkFinishDialog;
import com.norratec.zxzmteacher.entity.ImageItem;
import com.norratec.zxzmteacher.entity.Sections;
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

public class NewModifyCrucesActivity extends BaseActivity{
	private TextView titleText,record_text_popup,modify_bookName,modify_chapter;//标题
	private GridView write_cruces_grid;
	private EditText write_cruces_content;
	private Button backButton,titleRightButton,camera_popup,photo_popup,cancel_popup,
					recording_popup,record_finish_popup,record_cancel_popup;
	private NewWriteCrucesAdapter adapter;
	public static Bitmap bimap ;
	private LinearLayout ll_popup;
	private RelativeLayout parent_all_popup,ll_record_popup,record_all_popup;
	
	private View parentView;
	
	private ImageView record_img_start,record_img_stop,record_img_play,modify_homework_play;
	private LinearLayout modify_homework_linear,modify_play_record_linear;
	/**
	 * Filled from the section's voice URL; it only decides whether the play row is shown.
	 */
	private String recordURL = "";
	private SeekBar modify_homework_seek;
	
	/**
	 * Request code sent with the camera intent; onActivityResult handles a result only when this
	 * code comes back.
	 */
	private static final int CAMERA_WITH_DATA = 20512;
	private static final int PHOTO_PICKEY_WITH_DATA = 20522;

	private PopupWindow pop = null;
	/**
	 * Stays null until getSDCradPath builds a file path; the camera writes its picture to that
	 * file.
	 */
	private String facePath = null;
	private String faceName;
	private String IMAGE_TYPE = ".jpg";
	/**
	 * Created in findViews; getSDCradPath formats with it, so it must not run before findViews.
	 */
	private SimpleDateFormat format =null;
	
	/**
	 * Created once in findViews and filled with the grid's image paths when the section is saved.
	 */
	private List<String> pictureURLs;
	
	private Sections sections;
	/** The section's index in YzConstant.sendHomeworks */
	private int position;
	
	private PopupWindow popRecord = null;
	private DisplayImageOptions options;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by the adapter's getView: each picture shows a stub while loading, an empty-URI
		// image or an error image, and is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
			.showImageOnFail(R.drawable.ic_error) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// Kept as the anchor view for both popups shown at the bottom of the screen.
		parentView = getLayoutInflater().inflate(R.layout.modify_homework, null);
	    setContentView(parentView);
	    bimap = BitmapFactory.decodeResource( getResources(), R.drawable.pic_failed_1);	//默认图片
	    
	    // Order matters: initPath makes the storage folders, findViews reads the intent and builds
	    // the adapter and popups, and setListener wires up the views findViews created.
	    initPath();
	    findViews();
	    setListener();
	    
	}
	
	protected void onRestart() {	
		// Coming back from the album or gallery screen, the shared picture list may have changed;
		// update reruns loading, which posts grid refreshes.
		adapter.update();
		super.onRestart();
		
	}
	
	@Override
	protected void onDestroy() {
		// handler stays null until the recording popup is first opened; removing the runnable
		// stops the timer ticks after the screen is gone.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
	
	private Handler handler;
	private Runnable runnable;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	private String recordFilePath = null;
	private String recordFileName = null;
	private String RECORD_TYPE = ".amr";
	private boolean isPlay =false;
	/**
	 * Elapsed recording time, reset each time the recording popup opens and advanced by the
	 * runnable.
	 */
	private int currentSec= 0;
	private int	currentMin= 0;
	
	/**
	 * 初始化路径
	 */
	private void initPath() {
		// The picture folder is created only while no photo path has been built yet. The sound
		// folder below is checked on every call.
		if (facePath == null) {
			String dirPath = YzConstant.SD_G_PATH;
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		
		//录音文件初始化路径
		String rPath = YzConstant.USER_SOUND_PATH ;
		File rFile = new File(rPath);
		if (!rFile.exists()) {
			rFile.mkdirs();
		}
	}
	
	/**
	 * 重命名头像，并获得头像路径
	 */ 
	private void getSDCradPath() {
		// The name comes from the current second, for example work_img_<yyyyMMdd_HHmmss>.jpg, so
		// two calls within the same second give the same path.
		if (faceName!=null) {
			faceName = null;
		}
		String timeStamp = format.format(new Date());
		faceName = "work_img_" +
			timeStamp + IMAGE_TYPE;
		facePath = YzConstant.SD_G_PATH + faceName;
	}
	
	private void findViews() {
		format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		pictureURLs = new ArrayList<String>();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras() ;
		//获得intent对象
		sections = (Sections)bundle.getSerializable("section");
		position = bundle.getInt("position");

		
		// The screen edits the image list stored under the key position + "_ident" in place, so
		// every add or clear below also changes that stored entry. A section written elsewhere
		// (picked with its chapters, or loaded from the server) has no entry yet: it gets one,
		// filled with the section's existing pictures.
		Bimp.tempSelectBitmap = YzConstant.imgObjMap.get(position+"_ident");
		if (Bimp.tempSelectBitmap == null) {
			Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
			for (String url : sections.getPictureURLs()) {
				ImageItem item = new ImageItem();
				item.setImagePath(url);
				Bimp.tempSelectBitmap.add(item);
			}
			YzConstant.imgObjMap.put(position + "_ident", Bimp.tempSelectBitmap);
		}

		YzConstant.sendHomeworks.get(position);
		
		
		System.out.println("Bimp.tempSelectBitmap ----- "+Bimp.tempSelectBitmap.size());
		
		titleText = (TextView)findViewById(R.id.titleText);
		backButton = (Button)findViewById(R.id.backButton);
		titleRightButton= (Button)findViewById(R.id.titleRightButton);
		write_cruces_grid = (GridView)findViewById(R.id.write_cruces_grid);
		
		
		titleText.setText("作业");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("完成");
		titleRightButton.setVisibility(View.VISIBLE);
				
		write_cruces_content = (EditText)findViewById(R.id.write_cruces_content);
		modify_bookName = (TextView)findViewById(R.id.modify_bookName); //书名
		modify_chapter = (TextView)findViewById(R.id.modify_chapter); //章节
		
		modify_homework_linear = (LinearLayout)findViewById(R.id.modify_homework_linear);
		modify_play_record_linear = (LinearLayout)findViewById(R.id.modify_play_record_linear);
		modify_homework_seek = (SeekBar)findViewById(R.id.modify_homework_seek);
		modify_homework_play = (ImageView)findViewById(R.id.modify_homework_play);
		
		modify_bookName.setText(""+sections.getBookName()); //书名
		String chapterString = "";
		// Each chapter gets two leading spaces, so chapters "1" and "2" read as "  1  2".
		for (int i = 0; i < sections.getChapters().size(); i++) {
			chapterString += "  "+sections.getChapters().get(i);
		}
		modify_chapter.setText(chapterString); //章节
		
		recordURL = sections.getVoiceURL();
		
		// The voice row appears only when the section has a non-blank voice URL.
		if (StringUtils.isNotBlank(recordURL)) {
			modify_play_record_linear.setVisibility(View.VISIBLE);
		}else{
			modify_play_record_linear.setVisibility(View.GONE);
		}
		
		// A null note is shown as an empty text box.
		write_cruces_content.setText(sections.getNote() == null ? "" : sections.getNote()); //作业内容
		
		
		System.out.println("图片集合："+sections.getPictureURLs().size());
		
	    pop = new PopupWindow(this);
	    View view = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
	    ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
	    pop.setWidth(LayoutParams.MATCH_PARENT);
	    pop.setHeight(LayoutParams.WRAP_CONTENT);
	    // The background drawable, together with focusable and outside-touchable, lets a touch
	    // outside the popup close it.
	    pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setFocusable(true);
	    pop.setOutsideTouchable(true);
	    pop.setContentView(view);
	 
	    parent_all_popup = (RelativeLayout)view.findViewById(R.id.parent_all_popup);
	    recording_popup = (Button)view.findViewById(R.id.recording_popup);
	    camera_popup = (Button)view.findViewById(R.id.camera_popup);
	    photo_popup = (Button)view.findViewById(R.id.photo_popup);
	    cancel_popup = (Button)view.findViewById(R.id.cancel_popup);
	    
	    // Created after Bimp.tempSelectBitmap is assigned, because getCount and getView read that
	    // list.
	    adapter = new NewWriteCrucesAdapter(this);
	    adapter.update();
	    write_cruces_grid.setAdapter(adapter);


	    popRecord= new PopupWindow(this);
	    View recordView = getLayoutInflater().inflate(R.layout.new_write_record_popup, null);
	    popRecord.setWidth(LayoutParams.MATCH_PARENT);
	    popRecord.setHeight(LayoutParams.WRAP_CONTENT);
	    popRecord.setBackgroundDrawable(new BitmapDrawable());
	    popRecord.setFocusable(true);
	    popRecord.setOutsideTouchable(true);
	    popRecord.setContentView(recordView);
	    // However the recording popup closes, the pending timer tick is removed so the counter
	    // stops.
	    popRecord.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (handler != null) {
					handler.removeCallbacks(runnable);
				}
			}
		});
	 
	    record_all_popup = (RelativeLayout)recordView.findViewById(R.id.record_all_popup);
	    ll_record_popup = (RelativeLayout)recordView.findViewById(R.id.ll_record_popup);
	    record_cancel_popup = (Button)recordView.findViewById(R.id.record_cancel_popup);
	    record_finish_popup = (Button)recordView.findViewById(R.id.record_finish_popup);
	    record_img_start = (ImageView)recordView.findViewById(R.id.record_img_start);
	    record_img_stop = (ImageView)recordView.findViewById(R.id.record_img_stop);
	    record_img_play = (ImageView)recordView.findViewById(R.id.record_img_play);
	    record_text_popup = (TextView)recordView.findViewById(R.id.record_text_popup);
	    
	}
	
	
	
	private void setListener() {
		backButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// This is the same list object stored in imgObjMap, so clearing it also empties
				// the stored entry for this section. Resetting Bimp.max lets the next loading
				// count from zero.
				if (Bimp.tempSelectBitmap.size()>0) {
					Bimp.tempSelectBitmap.clear();
				}
				Bimp.max = 0;
				finishActivity();
			}
		});
		
		cancel_popup.setOnClickListener(new OnClickListener() {//选择图片布局的取消按钮			
			@Override
			public void onClick(View arg0) {
				clearPopup();
			}
		});
		
	    parent_all_popup.setOnClickListener(new OnClickListener() {//布局外的全部
			@Override
			public void onClick(View arg0) {
				clearPopup();
			}
		});
	    
	    camera_popup.setOnClickListener(new OnClickListener() {	//拍摄
			@Override
			public void onClick(View arg0) {
				
				// Camera shots are capped at YzConstant.imageNum pictures; at the cap only the
				// toast is shown.
				if (Bimp.tempSelectBitmap.size() < YzConstant.imageNum) {	
					clearPopup();
					getSDCradPath();							//获得路径
					getImageFromCamera();						//从相机启动
				}else{
					clearPopup();
					showToast(NewModifyCrucesActivity.this, "最多上传6张图片");
				}
			}
		});
	    
	    // No count check is made here; the grid refreshes through onRestart when this screen is
	    // shown again.
	    photo_popup.setOnClickListener(new OnClickListener() {	//获取本地图片
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewModifyCrucesActivity.this,AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				clearPopup();
			}
		});
	    
	    recording_popup.setOnClickListener(new OnClickListener() {//录音布局的按钮
			@Override
			public void onClick(View arg0) {
				clearPopup();
				
				// Each opening resets the counters and makes a new handler and runnable. The
				// earlier ones had their pending tick removed when the popup was dismissed.
				currentSec= 0;
				currentMin= 0;
	    		handler = new Handler();
	    		// Each tick adds one second and posts itself again one second later. Nine ticks
	    		// show "00:09", ten show "00:10", and the sixtieth rolls over to "01:00".
	    		runnable = new Runnable() {
					public void run() {
						currentSec++;
						if (currentSec < 10) {
							record_text_popup.setText("0"+currentMin+":0"+currentSec);
						}else if(currentSec >= 10 && currentSec < 60){
							record_text_popup.setText("0"+currentMin+":"+currentSec);
						}else if(currentSec == 60){
							currentMin ++ ;
							currentSec = 0;
							record_text_popup.setText("0"+currentMin+":0"+currentSec);
						}
						
						handler.postDelayed(this, 1000);
					}
				};
				
				record_img_start.setVisibility(View.VISIBLE);
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.GONE);
				
				record_text_popup.setText("点击录音");
				
				// The file name uses the current milliseconds, under the sound folder that
				// initPath created.
				recordFileName = "record_"+System.currentTimeMillis()+RECORD_TYPE;
				recordFilePath = YzConstant.USER_SOUND_PATH +recordFileName;

		 	    ll_record_popup.startAnimation(AnimationUtils.loadAnimation(NewModifyCrucesActivity.this, R.anim.activity_translate_in));
		 	    popRecord.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
	    
	    record_cancel_popup.setOnClickListener(new OnClickListener() {//录音布局的取消按钮
			@Override
			public void onClick(View arg0) {
				clearRecordPopup();
			} 
		});
	    
	    //录音按钮
	    record_img_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
	    		// The first tick comes after half a second and each later tick after one second,
	    		// from the runnable's own re-posting.
	    		handler.postDelayed(runnable, 500);
				
				record_img_start.setVisibility(View.GONE);
				record_img_stop.setVisibility(View.VISIBLE);
			}
		});
	    //停止按钮
	    record_img_stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				record_img_stop.setVisibility(View.GONE);
				record_img_play.setVisibility(View.VISIBLE);
				// Removing the runnable freezes the shown time. Setting isPlay to true makes the
				// first play click show the stop icon.
				handler.removeCallbacks(runnable);
				
				showToast(NewModifyCrucesActivity.this, "录音完成");
				isPlay = true;
			}
		});
	    //播放按钮
	    record_img_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each click swaps the icon and toast and flips isPlay, so clicks alternate
				// between the playing and stopped states.
				if (isPlay) {
					record_img_play.setImageResource(R.drawable.record_stop_pop_img);
					
					showToast(NewModifyCrucesActivity.this, "正在播放录音");
					isPlay = false;
				}else if (!isPlay){
					record_img_play.setImageResource(R.drawable.record_paly_pop_img);
					showToast(NewModifyCrucesActivity.this, "已停止播放录音");
					isPlay = true;
				}
			}
		});
	    
		
		write_cruces_grid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The last cell, whose index equals the list size, is the add cell and
						// opens the picker popup. Any other cell opens the gallery with "ID" set
						// to its index.
						if (position == Bimp.tempSelectBitmap.size()) {
						    ll_popup.startAnimation(AnimationUtils.loadAnimation(NewModifyCrucesActivity.this, R.anim.activity_translate_in));
						    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						}else{
							Intent intent = new Intent(NewModifyCrucesActivity.this,GalleryActivity.class);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivity(intent);
						}
					}
				});
		
		titleRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both dialog buttons save the section before closing the screens, so the text box
				// is still readable. "Continue" then opens the book selection again.
				final Dialog dialog = new HomeworkFinishDialog(NewModifyCrucesActivity.this,R.style.MyDialogStyleBottom);
				dialog.show();
				Button homework_finish_bt = (Button) dialog.findViewById(R.id.homework_finish_bt);
				Button homework_continue_bt = (Button) dialog.findViewById(R.id.homework_continue_bt);
				homework_finish_bt.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						setSendHomeworkContent();
						dialog.dismiss();					
						finishCurrentActivity();
						finishActivity();						
					}
				});
				homework_continue_bt.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						setSendHomeworkContent();
						dialog.dismiss();					
						finishCurrentActivity();
						finishActivity();
						
						Intent intent = new Intent(NewModifyCrucesActivity.this,NewSelectedBookActivity.class);
						startActivity(intent);
					}
				});
			}
		});
	}

	/**
	 * The note is replaced only when the text box is not empty; an empty box keeps the section's
	 * earlier note. The section takes the pictures shown and replaces the one at its index in
	 * sendHomeworks; the shared picture list starts empty for the next screen.
	 */
	private void setSendHomeworkContent() {
		// The order of paths follows the grid's order.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			ImageItem imgItem = Bimp.tempSelectBitmap.get(i);
			pictureURLs.add(imgItem.getImagePath());
		}
		sections.setPictureURLs(pictureURLs);
		
		String noteContent = write_cruces_content.getText().toString();
		if (noteContent.length()>0) {
			sections.setNote(noteContent);
		}
		
		// Replaces the entry at this section's index; position must be within sendHomeworks.
		YzConstant.sendHomeworks.set(position, sections);
		// A fresh list is assigned rather than clearing the old one, so the entry in imgObjMap
		// keeps its pictures for later edits of this section.
		Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
		Bimp.max = 0;
	}

	/**
	 * 结束书籍列表和章节列表
	 */
	private void finishCurrentActivity() {
		// Each static instance is nulled after finishing, so a second call does nothing.
		if (NewSelectedBookActivity.instance != null) {
			NewSelectedBookActivity.instance.finish();
			NewSelectedBookActivity.instance = null;
		}
		if (NewSelectedChapterActivity.instance != null) {
			NewSelectedChapterActivity.instance.finish();
			NewSelectedChapterActivity.instance = null;
		}
	}
	
	
	/**
	 * 清空弹出框
	 */
	private void clearPopup() {
		pop.dismiss();
	    ll_popup.clearAnimation();
	}
	
	/**
	 * 清空录音弹出框
	 */
	private void clearRecordPopup() {
		// Only reachable from the recording popup, which creates handler when it opens, so handler
		// is not null here.
		handler.removeCallbacks(runnable);
		popRecord.dismiss();
		ll_record_popup.clearAnimation();
	}
	
	/**
	 * 开始录制音频
	 */
	private void startRecord() {
		try {
			// MediaRecorder must be set up in this order: source, format, encoder, output file,
			// then prepare and start. An exception is only printed, which can leave mRecorder set
			// to a recorder that never started.
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(recordFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止录制音频
	 */
	private void stopRecord() {
		try {
			// Nulling mRecorder after release makes later calls do nothing.
			if (null != mRecorder) {
				// 停止录制
				mRecorder.stop();
				// 释放资源
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始播放录音
	 */
	private void startPlayRecord() {
		// A freshly created player is not playing, so it prepares and starts from recordFilePath.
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
	 * 停止播放录音
	 */
	private void stopPlayRecord() {
		try {
			// The player is stopped and released only while it is playing. With no player created,
			// the null access throws, and the exception is caught and printed.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动摄像头
	 */
	private void getImageFromCamera() {            
		String state = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted. It writes the full picture
		// to facePath, and the result comes back to onActivityResult with CAMERA_WITH_DATA.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		       Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		       getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(facePath)));
		       startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
		}else{  
			Utils.toast(this, "请确认已经插入SD卡");
		}
	}
	
	/**
	 * 获得照片路径，进行压缩，添加显示
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_WITH_DATA) {
			// The cap is checked again in case the list grew while the camera was open. The grid
			// later shows the picture from its path, and the bitmap is kept on the item as well.
			if (Bimp.tempSelectBitmap.size() < YzConstant.imageNum) {
				ImageThumbnail.save(facePath);
				Bitmap bm = Bimp.revitionImageSize(facePath, 200);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImageName(faceName);
				takePhoto.setImagePath(facePath);
				takePhoto.setNewImagePath(facePath);
				
				//图片list
				Bimp.tempSelectBitmap.add(takePhoto);
			}
		}
	}
	
	/**
	 * Draws the shared picture list plus one trailing add cell. With 3 pictures there are 4 cells:
	 * indices 0 to 2 show pictures and index 3 shows the add icon.
	 */
	class NewWriteCrucesAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		private Context context;
		public NewWriteCrucesAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
	
		
		public int getCount() {
			return (Bimp.tempSelectBitmap.size()+1);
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
	
		
		/**
		 * Views are reused through the ViewHolder stored in each view's tag, so the ImageView is
		 * looked up only once per created view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_write_cruces_item, parent,false);
				holder.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (position ==Bimp.tempSelectBitmap.size()) {
				holder.new_write_cruces_item_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.write_cruces_grid_icon));
			}else {
				imageLoader.displayImage(Bimp.tempSelectBitmap.get(position).getImagePath(), holder.new_write_cruces_item_img,options);
			}
	
			return convertView;
		}
	
		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	
		/**
		 * Created with no looper argument while the adapter is built on the main thread, so
		 * refreshes run there even though loading posts them from a background thread.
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
	
		/**
		 * On a background thread, Bimp.max is raised one step at a time until it equals the list
		 * size, and a refresh is posted for each step plus one at the end. With max 0 and 2
		 * pictures, three refreshes are posted; with max already equal to the size, only one is
		 * posted.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						}else {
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
}
