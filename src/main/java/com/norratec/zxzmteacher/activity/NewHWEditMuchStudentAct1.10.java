package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.iceteck.silicompressorr.SiliCompressor;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener{
	private String cover;
	private int history_homework;
	/**
	 * Static, so it is shared by every instance and survives this activity until it is set to null
	 * on a confirmed exit.
	 */
	public static Sections sections=null;
	private MyGridView teacher_backGv;
	private RelativeLayout voice_play_relative;
	private MyGridView main_point_gv_pic;
	private MediaPlayer mPlayer=null;
	private String recordFilePath=null;
	private String recordFilePath2=null;
	private List<String> selectedPicture=new ArrayList<String>();
	private List<String> selectedPicture2=new ArrayList<String>();

	private String backVoice="";
	private String backVoice2="";

	/**
	 * 1 targets teaHomework and the first set of fields, and 2 targets teaHomework2 and the fields
	 * ending in 2.
	 */
	private int ident_pic=0;//上传图片对象
	private int ident_voice=0;//上传音频对象
	private int ident_video=0;//上传视频对象

	private ProgressDialog dialog;

	/**create topic teacher answer*/
	private HomeworkTeaAttachment teaHomework=new HomeworkTeaAttachment();
	private HomeworkTeaAttachment teaHomework2=new HomeworkTeaAttachment();


	private SharedPreferences backUpSP;


	/**
	 * On completion, restores the idle icon and text and sets playBackVoice2 so the next tap
	 * starts playback again.
	 */
	class ParentBackPlayerListener2 implements MediaPlayer.OnCompletionListener{
		private ParentBackPicAdapter2.ViewHolder55 mViewHolder55;
		
		public ParentBackPlayerListener2(ParentBackPicAdapter2.ViewHolder55 viewHolder55){
			this.mViewHolder55=viewHolder55;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewHolder55.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			playBackVoice2=true;
		}
	}
	
	class ParentBackPlayerListener implements MediaPlayer.OnCompletionListener{
		private ParentBackPicAdapter.ViewHolder5 mViewHolder5;
		
		public ParentBackPlayerListener(ParentBackPicAdapter.ViewHolder5 viewHolder5){
			this.mViewHolder5=viewHolder5;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewHolder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewHolder5.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			playBackVoice=true;
		}
	}
	
	
	class MyPageMediaPlayerListener2 implements MediaPlayer.OnCompletionListener{
		private MainPointAdapter2.ViewHolder22 mViewholder22;
		
		public MyPageMediaPlayerListener2(MainPointAdapter2.ViewHolder22 viewholder22){
			this.mViewholder22=viewholder22;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mViewholder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
			mViewholder22.homework_voiceStateTv.setText("点击播放录音");
			stopPlayRecord();
			isPlay2=true;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode==10) {//图片库
				if(ident_pic==1){
					selectedPicture= (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture=="+selectedPicture.size());
					main_point_gv_pic.setVisibility(View.VISIBLE);
					teaHomework.setPictureURLs(selectedPicture);
					
					SharedPreferences.Editor editor=backUpSP.edit();
					if(selectedPicture!=null && selectedPicture.size()>0){
						// putStringSet stores a set, so the saved copy keeps only distinct paths
						// in sorted order. The in-memory list keeps the picker's order and any
						// duplicates. An empty selection leaves the previously saved "picture"
						// value in place.
						Set<String> set=new TreeSet<String>();
						for(int i=0;i<selectedPicture.size();i++){
							set.add(selectedPicture.get(i));
						}
						editor.putStringSet("picture", set);
						editor.commit();
					}
					// Message 4 goes with the first slot's pictures and message 7 with the
					// second's. The camera branch below uses the same pairing.
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					selectedPicture2= (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture2=="+selectedPicture2.size());
					teacher_backGv.setVisibility(View.VISIBLE);
					teaHomework2.setPictureURLs(selectedPicture2);
					
					SharedPreferences.Editor editor=backUpSP.edit();
					if(selectedPicture2!=null && selectedPicture2.size()>0){
						Set<String> set=new TreeSet<String>();
						for(int i=0;i<selectedPicture2.size();i++){
							set.add(selectedPicture2.get(i));
						}
						editor.putStringSet("picture2", set);
						editor.commit();
					}
					handler.sendEmptyMessage(7);
				}
			} else if (requestCode ==20) {//拍照结果
				if(ident_pic==1){
					String imgPath=data.getStringExtra("imagePath");
					// A camera result is appended to the current list, while a gallery result
					// replaces it. Camera paths are not written to backUpSP.
					selectedPicture.add(imgPath);
					teaHomework.setPictureURLs(selectedPicture);
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					String imgPath=data.getStringExtra("imagePath");
					selectedPicture2.add(imgPath);
					teaHomework2.setPictureURLs(selectedPicture2);
					handler.sendEmptyMessage(7);
				}
			} else if (requestCode == 1122) {//选择音频结果
				if(ident_voice==1){
					String url=data.getDataString();
					
					SharedPreferences.Editor editor1=backUpSP.edit();
					if(StringUtils.isNotBlank(url)){
						recordFilePath=url;
						teaHomework.setVoiceURL(recordFilePath);
						// A picked audio file replaces any recorded voice on the same attachment,
						// so only the URL remains set.
						if(StringUtils.isNotBlank(teaHomework.getVoice())){
							teaHomework.setVoice("");
						}
						handler.sendEmptyMessage(5);
						
						editor1.putString("voice", recordFilePath);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					// Commit runs on both paths. When the URL is blank, nothing was put, so the
					// stored "voice" value stays as it was.
					editor1.commit();
					clearRecordPop();
				}else if(ident_voice==2){
					String url=data.getDataString();
					
					SharedPreferences.Editor editor1=backUpSP.edit();
					if(StringUtils.isNotBlank(url)){
						recordFilePath2=url;
						teaHomework2.setVoiceURL(recordFilePath2);
						if(StringUtils.isNotBlank(teaHomework2.getVoice())){
							teaHomework2.setVoice("");
						}
						handler.sendEmptyMessage(8);
						
						editor1.putString("voice2", recordFilePath2);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					editor1.commit();
					clearRecordPop();
				}
			}else if(requestCode == 30){//选择视频
				System.out.println("选择视频结果");
				Uri uri = data.getData();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(uri, null, null, null, null);
					// The finally block closes the cursor even when the over-length check returns
					// early.
					if (cursor != null && cursor.moveToFirst()) {
					    int mime_type_num=cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
					    String mime_type=cursor.getString(mime_type_num);
					    
					    final String videoPath=FileUtils.getPath(NewHWEditMuchStudentAct1.this, uri);
					    if(StringUtils.isNotBlank(mime_type) && mime_type.contains("video") && StringUtils.isNotBlank(videoPath)){
					    	int millSecond=getLocalVideoDuration(videoPath);
					    	// METADATA_KEY_DURATION is in milliseconds, and integer division drops
					    	// the remainder, so 180999 ms (180 s) passes and 181000 ms is
					    	// rejected. A duration of 0, which is returned when it cannot be read,
					    	// also passes.
					    	if((millSecond / 1000)>180){
								Utils.toast(NewHWEditMuchStudentAct1.this, "选择的视频不能超过3分钟");
								return;
							}
					    	
					    	if(StringUtils.isNotBlank(videoPath)){
					    		// Compression runs off the UI thread. Every dialog and toast
					    		// change is posted back with runOnUiThread. The progress dialog is
					    		// hidden after both success and failure.
					    		new Thread(new Runnable() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showProgressVideo("", "压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。", -1);
											}
										});
										
										String comPath=null;
										try {
											comPath = SiliCompressor.with(NewHWEditMuchStudentAct1.this).compressVideo(videoPath,YzConstant.USER_SILICOMPRESSOR);
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}
										
										if(StringUtils.isNotBlank(comPath)){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Utils.toast(NewHWEditMuchStudentAct1.this, "压缩视频完成！");
												}
											});
											System.out.println("压缩视频成功");
											// ident_video 0 counts as the first slot here, so an
											// unset value writes mRecordPath and sends what 1
											// rather than dropping the result.
											if(ident_video<=1){
												mRecordPath=comPath;
												videoHandle.sendEmptyMessage(1);
											}else if(ident_video==2){
												mRecordPath2=comPath;
												videoHandle.sendEmptyMessage(2);
											}
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Utils.toast(NewHWEditMuchStudentAct1.this, "压缩视频失败！");
												}
											});
										}
										System.out.println("视频压缩后路径："+comPath);
										NewHWEditMuchStudentAct1.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressVideo();
											}
										});
									}
								}).start();
					    	}
					    }else{
					    	Utils.toast(NewHWEditMuchStudentAct1.this, "选择的不是视频或者视频地址为空！");
					    }
					}
				}catch (IllegalArgumentException e){
					e.printStackTrace();
				}
				finally {
				    if (cursor != null) {
				        cursor.close();
				    }
				}
			}
		}
	}
	
	/**
	 * Returns the duration in milliseconds, or 0 when the retriever throws or the metadata is
	 * missing or not an integer.
	 */
	private static int getLocalVideoDuration(String videoPath) {
	    int duration = 0;
	    try {
	        MediaMetadataRetriever mmr=new MediaMetadataRetriever();
	        mmr.setDataSource(videoPath);
	        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return duration;
	}

	/**
	 * A theme of 0 or below uses the default dialog theme. The dialog is created once and reused,
	 * so only the title and message change between calls. It cannot be cancelled by back or an
	 * outside touch while compression runs.
	 */
	public void showProgressVideo(String title, String message, int theme){
		if(mProgressDialog == null){
			if(theme > 0){
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}

			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
		}
		if (!StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(message);
		// mProgressDialog is declared as ProgressDialog, so when it is non-null this test is false
		// and the dialog is shown through VdsAgent.showDialog.
		if (!(mProgressDialog instanceof ProgressDialog)) {
			mProgressDialog.show();
		} else {
			VdsAgent.showDialog((ProgressDialog) mProgressDialog);
		}
	}

	public void hideProgressVideo(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			fisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void fisActivity(){
		// Leaves without asking when cover is "未上" or history_homework is -1. Any other state
		// needs confirmation.
		if("未上".equals(cover) || history_homework==-1){
			finishActivity();
		}else{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("放弃编辑，确认退出？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					// sendHomeworks and the static sections outlive this activity, so they are
					// cleared on a confirmed exit to keep the next screen from seeing them.
					if(YzConstant.sendHomeworks.size()>0){
						YzConstant.sendHomeworks.clear();
					}
					if(sections!=null){
						sections=null;
					}
					// Only local recordings are deleted; a path starting with "http" is left
					// alone. substring(0, 4) requires a non-blank path of at least four
					// characters.
					if(StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0, 4))){
						File f=new File(recordFilePath);
						if(f.exists()){
							f.delete();
						}
					}
					finishActivity();
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			if (!(dialog instanceof AlertDialog)) {
				dialog.show();
			} else {
				VdsAgent.showDialog((AlertDialog) dialog);
			}
		}
	}
	
	
	/**
	 * Each call plays backVoice2 on a new MediaPlayer. prepare() is synchronous, so it blocks
	 * until the source is ready. The completion listener is attached after start().
	 */
	private void startPlayBackRecord2(ParentBackPicAdapter2.ViewHolder55 viewHolder55) {
		mPlayer=new MediaPlayer();
		try{
			mPlayer.reset();
			mPlayer.setDataSource(backVoice2);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener2(viewHolder55));
			}else{
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void startPlayBackRecord(ParentBackPicAdapter.ViewHolder5 viewHolder5) {
		mPlayer=new MediaPlayer();
		try{			
			mPlayer.reset();
			mPlayer.setDataSource(backVoice);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener(viewHolder5));
			}else{
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void startPlayPageRecord2(MainPointAdapter2.ViewHolder22 viewHolder22) {
		mPlayer=new MediaPlayer();
		try{			
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath2);
			if(!mPlayer.isPlaying()){
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener2(viewHolder22));
			}else{
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases only while playing. Any exception, including one from a null mPlayer, is
	 * printed and ignored.
	 */
	private void stopPlayRecord(){
		try{
			if(mPlayer.isPlaying()){
				mPlayer.stop();
				mPlayer.release();//释放资源
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	private void initSurfaceView() {
	}

	private void initMediaRecorder() {
	}



	@Override
	public void onPause() {
		super.onPause();
		// ident_video 0 or 1 uses the first slot's flags and 2 the second's. Recording is stopped
		// only if it has not already stopped, and the released flag is reset afterwards.
		if(ident_video<=1){
			if (!mHasStop) {
				stopRecordVideo();
			}
			mReleased = false;
		}else if(ident_video==2){
			if (!mHasStop2) {
				stopRecordVideo();
			}
			mReleased2 = false;
		}
	}
	
	
	@SuppressLint("NewApi")
	@TargetApi(14)
	private boolean checkCameraFocus(MotionEvent event) {
		mFocusImage.setVisibility(View.GONE);

		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		// Builds a touch-sized box centred on the touch point. For example, x=500, y=300,
		// touchMajor=40 and touchMinor=20 give (480, 290, 520, 310).
		Rect touchRect = new Rect(
				(int)(x - touchMajor / 2),
				(int)(y - touchMinor / 2),
				(int)(x + touchMajor / 2),
				(int)(y + touchMinor / 2));

		// Clamps right and bottom to at most 1000 and left and right to at least 0. The box is
		// used only if it is still non-empty afterwards.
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

		// The upper left point of the focus area must be less than the lower-right point.
		if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
			ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			// note: the weight value must be set between 1 and 1000, otherwise it will occur an exception when set the Camera parameters.
			focusAreas.add(new Camera.Area(touchRect, 1000));

			// UI display
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFocusImage.getLayoutParams();

			// Offsets the indicator by half its width, then keeps left within 0..mWindowWidth -
			// mFocusWidth. Top is bounded only from above, also by mWindowWidth.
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
			lp.leftMargin = left;
			lp.topMargin = top;
			mFocusImage.setLayoutParams(lp);

			mFocusImage.setVisibility(View.VISIBLE);
			mFocusImage.startAnimation(mFocusAnimation);
			mHandler.sendEmptyMessageDelayed(2, 3500);

			return true;
		}

		return false;
	}


	/**
	 * Resets the counter and timer, then marks only the slot named by ident_video; 0 marks
	 * neither. Message 0 is re-queued once, and any pending message 1 is dropped.
	 */
	private void startRecord(int scheduleId, int videoLength){
		mTimeCount = 0;

		mTimer = new Timer();

		if(ident_video==1){
			mRebuild = true;
			mPressedStatus = true;
		}else if(ident_video==2){
			mRebuild2 = true;
			mPressedStatus2 = true;
		}

		mBottomLayout.setBackgroundColor(mBackgroundColorPress);

		if(mHandler != null) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			mHandler.removeMessages(1);
		}
	}


	private volatile boolean mPressedStatus = false;
	private volatile boolean mPressedStatus2 = false;
	private String mRecordPath;
	private String mRecordPath2;
	private Timer mTimer;
	private int mTimeCount;// 计时
	private RelativeLayout mBottomLayout;
	private int mBackgroundColorPress;//按下录制后的颜色

	private ProgressDialog mProgressDialog;
	private boolean mHasStop = false;
	private boolean mHasStop2 = false;
	private boolean mRebuild = false;
	private boolean mRebuild2 = false;
	private int mWindowWidth;// 窗口的宽度
	private int mFocusWidth;// 聚焦图片的宽度
	private ImageView mFocusImage;// 聚焦的图片
	private Animation mFocusAnimation;

	private volatile boolean mReleased = false;// 释放
	private volatile boolean mReleased2 = false;// 释放


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	
	@Override
	public void onBackPressed() {
		finish();
	}
}
