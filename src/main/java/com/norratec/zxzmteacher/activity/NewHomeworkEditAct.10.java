package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Build;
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

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity{
	private MediaPlayer mPlayer = null;
	/**
	 * Static, so it outlives this activity until an exit is confirmed.
	 */
	public static Sections sections=null;//老师布置作业存放知识点集合Sections
	private String cover,recordFilePath = null,recordFilePath2=null;//后台返回数据，录音路径
	private List<String> selectedPicture = new ArrayList<String>(),
			selectedPicture2 = new ArrayList<String>();// 要上传作为作业的图片
	private MyGridView main_point_gv_pic,teacher_backGv;
	private RelativeLayout voice_play_relative;
	private String backVoice ="",backVoice2 ="";
	/**
	 * 1 or 2 chooses which of the two sets the next picked picture, voice or video goes to.
	 */
	private int ident_pic = 0, ident_voice = 0, ident_video=0;
	private SharedPreferences backUpSP;
	private HomeworkTeaAttachment teaHomework=new HomeworkTeaAttachment(),teaHomework2=new HomeworkTeaAttachment();
	private int history_homework=0;
	private ProgressDialog dialog;
	private RelativeLayout mBottomLayout;
	private String mRecordPath,mRecordPath2;
	private ProgressDialog mProgressDialog;
	private int mBackgroundColorPress,mTimeCount;
	private boolean mRebuild,mRebuild2;
	private Timer mTimer;
	private volatile boolean mPressedStatus,mPressedStatus2;
	private volatile boolean mReleased,mReleased2;
	private boolean mHasStop = false,mHasStop2 = false;
	private ImageView mFocusImage;
	private Animation mFocusAnimation;
	private int mFocusWidth,mWindowWidth;
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request codes are 10 for picked pictures, 20 for a photo, 1122 for audio and 30 for
			// video. Results other than RESULT_OK are ignored.
			if (requestCode == 10) {// 选择图片返回数据
				if (ident_pic==1) {
					selectedPicture =
					        (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture=="+selectedPicture.size());
					main_point_gv_pic.setVisibility(View.VISIBLE);
					teaHomework.setPictureURLs(selectedPicture);
					SharedPreferences.Editor edit=backUpSP.edit();
					if (selectedPicture!=null && selectedPicture.size()>0) {
						// The TreeSet drops duplicate paths and stores them sorted, not in pick
						// order. Nothing is written for an empty selection, so an earlier
						// "picture" set stays.
						Set<String> pictureSet=new TreeSet<String>();
						for (int i = 0; i < selectedPicture.size(); i++) {
							pictureSet.add(selectedPicture.get(i));
						}
						edit.putStringSet("picture", pictureSet);
						edit.commit();
					}		
					// Message 4 follows a change to the first picture set and message 7 a change
					// to the second, so these codes must stay distinct.
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					selectedPicture2 = (ArrayList<String>) data
							.getSerializableExtra("intent_selected_picture");
					System.out.println("selectedPicture2=="+selectedPicture2.size());
					teacher_backGv.setVisibility(View.VISIBLE);
					teaHomework2.setPictureURLs(selectedPicture2);
					SharedPreferences.Editor edit=backUpSP.edit();
					if (selectedPicture2!=null && selectedPicture2.size()>0) {
						// Same rule as the first set, stored under "picture2".
						Set<String> pictureSet=new TreeSet<String>();
						for (int i = 0; i < selectedPicture2.size(); i++) {
							pictureSet.add(selectedPicture2.get(i));
						}
						edit.putStringSet("picture2", pictureSet);
						edit.commit();
					}
					handler.sendEmptyMessage(7);
				}
			}else if (requestCode == 20) {// 拍照上传返回数据
				if (ident_pic==1) {
					String imgPath = data.getStringExtra("imagePath");
					selectedPicture.add(imgPath);
					teaHomework.setPictureURLs(selectedPicture);
					handler.sendEmptyMessage(4);
				}else if(ident_pic==2){
					String imgPath = data.getStringExtra("imagePath");
					selectedPicture2.add(imgPath);
					teaHomework2.setPictureURLs(selectedPicture2);
					handler.sendEmptyMessage(7);
				}
			}else if (requestCode == 1122) {//  选取音频返回数据
				if (ident_voice==1) {
					//选择音频返回的是一个路径
					String url= data.getDataString();
					SharedPreferences.Editor editor1=backUpSP.edit();
					if (StringUtils.isNotBlank(url)) {
						recordFilePath=url;
						teaHomework.setVoiceURL(recordFilePath);
						// A newly picked file replaces the earlier voice value, so the old one is
						// emptied alongside the new URL.
						if (StringUtils.isNotBlank(teaHomework.getVoice())) {
							teaHomework.setVoice("");
						}
						handler.sendEmptyMessage(5);
						editor1.putString("voice", recordFilePath);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					// Commits even when the URL was blank. In that case nothing was put, so the
					// stored "voice" is unchanged.
					editor1.commit();
					clearRecordPop();
				}else if (ident_voice==2) {
					//选择音频返回的是一个路径
					String url= data.getDataString();
					SharedPreferences.Editor editor1=backUpSP.edit();
					if (StringUtils.isNotBlank(url)) {
						recordFilePath2=url;
						teaHomework2.setVoiceURL(recordFilePath2);
						if (StringUtils.isNotBlank(teaHomework2.getVoice())) {
							teaHomework2.setVoice("");
						}
						handler.sendEmptyMessage(8);
						editor1.putString("voice2", recordFilePath2);
					}else{
						voice_play_relative.setVisibility(View.GONE);
					}
					// Same as the first slot, using key "voice2" and message 8.
					editor1.commit();
					clearRecordPop();
				}
			}else if (requestCode == 30) {
				System.out.println("选择视频结果:" + data.getData());
				//进行转码压缩视频
				//获取视频真实路径
				Uri uri = data.getData();
				Cursor cursor = null;  
	            try {   
	                cursor = getContentResolver().query(uri, null, null, null, null);   
	                if (cursor != null && cursor.moveToFirst()) {  
	                    int mime_type_num = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);  //判断是视频
	                    String mime_type = cursor.getString(mime_type_num);  
	                    String videoPath = FileUtils.getPath(this, uri);  //视频路径
	                    System.out.println("videoPath:"+videoPath);

	                    if (StringUtils.isNotBlank(mime_type)&&mime_type.contains("video")&&StringUtils.isNotBlank(videoPath)) {
	                    	int duration = getLocalVideoDuration(videoPath);
							// Duration is in milliseconds and integer division truncates, so
							// 180999 ms gives 180 and passes while 181000 ms gives 181 and is
							// rejected. An unreadable file reports 0 and always passes.
							if (duration / 1000 > 180) {//判断视频时长，不能超过3分钟
								Utils.toast(this, "选择的视频不能超过3分钟");
								return;
							}
							if (StringUtils.isNotBlank(videoPath)) {
								
								 final String finalVideoPath = videoPath;
								 // Compression runs off the UI thread. Every dialog and toast
								 // change goes through runOnUiThread, and the dialog is hidden on
								 // both success and failure.
								 new Thread(new Runnable() {
		                                @Override
		                                public void run() {
		                                	runOnUiThread(new Runnable() {

												@Override
												public void run() {
													showProgressVideo("",
														"压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。",-1);
												}
		                                		
		                                	});
		                                	String comPath = null;
		                                    try {
		                                    	comPath = SiliCompressor.with(NewHomeworkEditAct.this).compressVideo(finalVideoPath, YzConstant.USER_SILICOMPRESSOR);
												
		                                    } catch (URISyntaxException e) {
		                                        e.printStackTrace();
		                                    }

		                                    if (StringUtils.isNotBlank(comPath)) {
		                                    	runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Utils.toast(NewHomeworkEditAct.this, "压缩视频完成！");
													}
		                                    		
		                                    	});
		                                    	System.out.println("压缩视频成功");
		                                    	// ident_video is read on the worker thread when
		                                    	// compression ends, so the slot is decided then, not
		                                    	// when the video was picked. A value of 0 falls into
		                                    	// the first slot.
		                                    	if (ident_video<=1) {
		                                    		mRecordPath = comPath;
													videoHandle.sendEmptyMessage(1);
												}else if (ident_video==2) {
													mRecordPath2=comPath;
													videoHandle.sendEmptyMessage(2);
												}
		                                    } else{
		                                    	runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Utils.toast(NewHomeworkEditAct.this, "压缩视频失败！");
													}
		                                    		
		                                    	});
		                                    }
		                                    System.out.println("视频压缩后路径："+comPath);
		                                    runOnUiThread(new Runnable() {

												@Override
												public void run() {
													hideProgressVideo();
												}});
		                                }
		                            }).start();
							}
	                        
	                    }else{
							Utils.toast(this, "选择的不是视频或者视频地址为空！");
						}
	                }  
	            } catch (IllegalArgumentException e) {  
	                e.printStackTrace();  
	            } finally {  
	                if (cursor != null) {  
	                    cursor.close();  
	                }  
	            } 
			}
		}

	}
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			int msgId=msg.what;
		};
	};

	/**
	 * Returns the length in milliseconds, or 0 when the source cannot be opened or the metadata is
	 * missing or not a number. Every exception is swallowed.
	 */
	private static int getLocalVideoDuration(String videoPath) {
		int duration = 0;
		try {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(videoPath);
			duration = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
	
	/**
	 * The dialog is built once and reused, and it cannot be cancelled by the user. A theme above 0
	 * selects the themed constructor, so -1 gives the default. An empty title leaves any earlier
	 * title in place.
	 */
	public void showProgressVideo(String title, String message, int theme) {
		if (mProgressDialog == null) {
			if (theme > 0) {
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
		// mProgressDialog is non-null here, so the check always takes the VdsAgent branch.
		if (!(mProgressDialog instanceof ProgressDialog)) {
			mProgressDialog.show();
		} else {
			VdsAgent.showDialog((ProgressDialog) mProgressDialog);
		}
	}
	
	/**
	 * Does nothing if the dialog was never created.
	 */
	public void hideProgressVideo() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**录音播放oncompletion*/
    class MyPageMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {
    	private MainPointAdapter2.ViewHolder22 mViewholder22;
    	public MyPageMediaPlayerListener2(MainPointAdapter2.ViewHolder22 mViewholder22) {
    		this.mViewholder22=mViewholder22;
		}
    	/**
    	 * Resets the play button, stops the player and sets isPlay2 to true.
    	 */
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		mViewholder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
    		mViewholder22.homework_voiceStateTv.setText("点击播放录音");
    		stopPlayRecord();
    		isPlay2=true;
    	}
    }
    /**家长寄语录音播放oncompletion*/
    class ParentBackPlayerListener implements MediaPlayer.OnCompletionListener {
    	private ParentBackPicAdapter.ViewHolder5 mViewHolder5;
    	public ParentBackPlayerListener(ParentBackPicAdapter.ViewHolder5 mViewHolder5) {
    		this.mViewHolder5=mViewHolder5;
		}
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		mViewHolder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
    		mViewHolder5.homework_voiceStateTv.setText("点击播放录音");
    		stopPlayRecord();
    		playBackVoice=true;
    	}
    }
    /**家长寄语录音播放oncompletion*/
    class ParentBackPlayerListener2 implements MediaPlayer.OnCompletionListener {
    	private ParentBackPicAdapter2.ViewHolder55 mViewHolder55;
    	public ParentBackPlayerListener2(ParentBackPicAdapter2.ViewHolder55 mViewHolder55) {
    		this.mViewHolder55=mViewHolder55;
		}
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		mViewHolder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
    		mViewHolder55.homework_voiceStateTv.setText("点击播放录音");
    		stopPlayRecord();
    		playBackVoice2=true;
    	}
    }
	/**
	 * A new player is created on every call and is not yet playing. It is prepared synchronously
	 * on the calling thread, and failures are only printed.
	 */
	private void startPlayPageRecord2(MainPointAdapter2.ViewHolder22 mViewHolder22) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath2);

			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener2(mViewHolder22));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
	 * 播放家长寄语录音
	 */
	private void startPlayBackRecord(ParentBackPicAdapter.ViewHolder5 mViewHolder5) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(backVoice);

			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener(mViewHolder5));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放家长寄语录音
	 */
	private void startPlayBackRecord2(ParentBackPicAdapter2.ViewHolder55 mViewHolder55) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(backVoice2);

			if (!mPlayer.isPlaying()) {
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new ParentBackPlayerListener2(mViewHolder55));
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止播放
	 */
	private void stopPlayRecord() {
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * 开始录制
	 */
	private void startRecord(int scheduleId, final int videoLength) {
		mTimeCount=0;
		mTimer = new Timer();
		// An ident_video of 0 sets neither slot's flags.
		if (ident_video==1) {
			mRebuild=true;
			mPressedStatus = true;
		}else if (ident_video==2) {
			mRebuild2=true;
			mPressedStatus2 = true;
		}
		

		mBottomLayout.setBackgroundColor(mBackgroundColorPress);
		// Pending 0 messages are removed before a new one is sent, so only one is queued. Pending
		// 1 messages are dropped.
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			mHandler.removeMessages(1);
		}

	}
	
	/**
	 * 检查摄像头的聚焦
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi")private boolean checkCameraFocus(MotionEvent event) {
		mFocusImage.setVisibility(View.GONE);
		float x = event.getX();
		float y = event.getY();
		float touchMajor = event.getTouchMajor();
		float touchMinor = event.getTouchMinor();

		// Builds a rectangle centred on the touch, sized by the touch ellipse. For x=500 and
		// touchMajor=40 it spans 480 to 520.
		Rect touchRect = new Rect((int) (x - touchMajor / 2),
				(int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
				(int) (y + touchMinor / 2));

		// Right and bottom are clamped to 1000 and left to 0. A touch lying entirely past 1000
		// leaves left greater than right and returns false.
		if (touchRect.right > 1000)
			touchRect.right = 1000;
		if (touchRect.bottom > 1000)
			touchRect.bottom = 1000;
		if (touchRect.left < 0)
			touchRect.left = 0;
		if (touchRect.right < 0)
			touchRect.right = 0;

		if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
			ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			// 1000 is the largest weight Camera.Area accepts.
			focusAreas.add(new Camera.Area(touchRect, 1000));
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
			int left = touchRect.left - mFocusWidth / 2;
			int top = touchRect.top - mFocusWidth / 2;
			// Keeps the focus marker inside the window width horizontally, pinning it at 0 on the
			// left.
			if (left < 0) 
				left = 0 ;
			else if (left + mFocusWidth > mWindowWidth) 
				left = mWindowWidth - mFocusWidth;
			if (top + mFocusWidth > mWindowWidth)
				top = mWindowWidth - mFocusWidth;
			
			lp.leftMargin = left;
			lp.topMargin = top;
			mFocusImage.setLayoutParams(lp);
			mFocusImage.setVisibility(View.VISIBLE);
			
			mFocusImage.startAnimation(mFocusAnimation);
			// Message 2 is delayed 3.5 s after the marker animation starts.
			mHandler.sendEmptyMessageDelayed(2, 3500);
			
			return true;
		}
		return false;
	}
	
	/**
	 * 返回键退出对话框
	 */
	private void fisActivity() {
		// Exits without asking when cover is "未上" or history_homework is -1.
		if ("未上".equals(cover) || history_homework==-1) {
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
					//清除数据
						if (YzConstant.sendHomeworks.size() > 0) {
							YzConstant.sendHomeworks.clear();
						}
						if (sections != null) {
							sections = null;
						}
						// Only a local recording is deleted. Paths starting with "http", which
						// includes "https", are left alone.
						if (StringUtils.isNotBlank(recordFilePath) && !"http".equals(recordFilePath.substring(0, 4))) {
							File f = new File(recordFilePath);
							if (f.exists()) {
								f.delete();
							}
						}
						finishActivity();
					}
				
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog=builder.create();
			if (!(dialog instanceof AlertDialog)){
				dialog.show();
			}else {
				VdsAgent.showDialog((AlertDialog) dialog);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// fisActivity runs first, and the default key handling still follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initSurfaceView() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// An ident_video of 0 is treated as the first slot. Recording is stopped unless that slot
		// already stopped, and the released flag is reset.
		if (ident_video<=1) {
			if (!mHasStop)
				stopRecordVideo();
			mReleased = false;
		}else if(ident_video==2){
			if (!mHasStop2)
				stopRecordVideo();
			mReleased2 = false;
		}
		
	}
}
