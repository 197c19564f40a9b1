package com.norratec.zxzmteacher.activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyGridView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Screen with two parallel sets of homework state. The plain fields serve the main grid and the
 * "picture" preference key; the fields ending in 2 serve the teacher grid and "picture2". The two
 * sets share no list, key or flag.
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener{
	
	private Button titleRightButton,send_workBt,teacher_sendBt;
	private Button backButton;

	private Button record_cancel_popup,record_finish_popup,video_cancel_popup;
	private Button video_popup1,video_popup2;
	private ImageView iv_share_img,mIv_close,mIv_play,mIv_finish;
	private LinearLayout re_recording_linear,voice_del_linear;
	private RelativeLayout mRl_video;
	// 图片描述数组
	private String[] descs;
	private String[] descs2;
	
	private SharedPreferences backUpSP;
	// 隐藏的rl_video布局内控件
	private Button mBtnPhoto,mBtnCamare,mBtnCancel;
	private Button mShoot_button;
	private ImageView mIv_record,mIv_deleteRecord;
	
	private MyGridView main_point_gv_pic;//主要知识点gv_pic
	
	private ProgressDialog dialog;
	// 放回页的图片GridView
	private MyGridView parent_back_picGV,parent_back_picGV2;
	private MyGridView teacher_backGv;
	// 网络地址
	private String[] photoURLs,photoURLs2;
	// 网络地址token
	private String[] photoToken;
	private RelativeLayout rl_share_pro;

	private ImageView open_startRecord_image,open_startPic_image;
	private LinearLayout record_img_start_gzbj;
	private ImageView record_img_start_ydd;

	private ImageView record_img_start,record_img_stop,record_img_play;
	
	private TextView	work_comment_headTv;
	private ImageView	titleShareImage,titleImage,voice_play_imgIv,parent_back_voice_img;
	private ImageView teacher_back_picIv,teacher_back_videoIv,teacher_back_recIv;
	private RatingBar	work_ratingbar_1,work_ratingbar_2,work_ratingbar_3,work_ratingbar_4;
	
	private String recordFilePath = null;				 // 录制的音频文件
	// 定义一个接收录音的sd全局路径
	private String mRecordPath;
	// 定义一个接收录音的服务器全局路径
	private String mNetRecordPath;
	private String mTeacherRecordPath;
	private String mTeacherRecordPath2;
	private String mNetRecordPath2;
	/**
	 * This flag, isPlay2, playBackVoice and playBackVoice2 follow one rule: true makes the next
	 * tap start playback, and the handler then clears it, so from false the first tap takes the
	 * stop branch.
	 */
	private boolean isPlay = false; 					 // 标识当前录音播放状态
	private boolean isPlay2 = false; 					 // 标识老师随笔的当前录音播放状态
	
	private List<String> delKeys = new ArrayList<String>();
	
	private List<String> selectedPicture = new ArrayList<String>();
	
	private boolean playBackVoice = false; 				// 标识放携带的录音播放状态 false是播放，true是停止
	
	private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
	
	private String recordFilePath2 = null;				 // 录制的老师随笔音频文件
	
	// 定义一个接收录音的sd全局路径
	private String mRecordPath2;
	private List<String> delKeys2 = new ArrayList<String>();	
	private List<String> selectedPicture2 = new ArrayList<String>();
	private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
	private boolean playBackVoice2 = false; 		 // 标识放携带的录音播放状态 false是播放，true是停止
	/**
	 * Keeps the total label in step with the four bars; a change on any bar recomputes the sum
	 * from all four.
	 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		@Instrumented
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
			// Each rating is truncated before adding, so half stars are dropped: 3.5, 4, 2.5 and 5
			// give 3+4+2+5 = 14, not 15.
			int sun=(int) work_ratingbar_1.getRating()+(int) work_ratingbar_2.getRating()+(int) work_ratingbar_3.getRating()+(int) work_ratingbar_4.getRating();
			sun_ratingTv.setText("总星："+sun);
		}
	}
	/**
	 * Wires every view to one shared NewHomeworkListener and one RatingBarListener. Every field
	 * used here must already be bound to its view, or the call throws.
	 */
	private void setListener() {
		
		NewHomeworkListener listener = new NewHomeworkListener();
		mRl_video.setOnClickListener(listener);
		mIv_deleteRecord.setOnClickListener(listener);
		mIv_play.setOnClickListener(listener);
		mIv_record.setOnClickListener(listener);
		mIv_close.setOnClickListener(listener);
		mIv_finish.setOnClickListener(listener);
		mShoot_button.setOnClickListener(listener);
		
		
		work_comment_headTv.setOnClickListener(listener);
		titleShareImage.setOnClickListener(listener);
		iv_share_img.setOnClickListener(listener);
		rl_share_pro.setOnClickListener(listener);
		
		video_cancel_popup.setOnClickListener(listener);
		video_popup1.setOnClickListener(listener);
		video_popup2.setOnClickListener(listener);
				
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);
		send_workBt.setOnClickListener(listener);
		
		record_img_start.setOnClickListener(listener);
		record_img_stop.setOnClickListener(listener);
		record_img_play.setOnClickListener(listener);
		
		open_startPic_image.setOnClickListener(listener);
		open_startRecord_image.setOnClickListener(listener);
		
		record_cancel_popup.setOnClickListener(listener);
		record_finish_popup.setOnClickListener(listener);

		voice_play_imgIv.setOnClickListener(listener);
		voice_del_linear.setOnClickListener(listener);
		re_recording_linear.setOnClickListener(listener);
				
		mBtnCancel.setOnClickListener(listener);
		mBtnCamare.setOnClickListener(listener);
		mBtnPhoto.setOnClickListener(listener);
		titleImage.setOnClickListener(listener);
		
		parent_back_voice_img.setOnClickListener(listener);
		
		record_img_start_ydd.setOnClickListener(listener);
		record_img_start_gzbj.setOnClickListener(listener);
		
		teacher_back_recIv.setOnClickListener(listener);
		teacher_back_picIv.setOnClickListener(listener);
		teacher_back_videoIv.setOnClickListener(listener);
		teacher_sendBt.setOnClickListener(listener);
		
		RatingBarListener ratingbarlistener = new RatingBarListener();
		work_ratingbar_1.setOnRatingBarChangeListener(ratingbarlistener);
		work_ratingbar_2.setOnRatingBarChangeListener(ratingbarlistener);
		work_ratingbar_3.setOnRatingBarChangeListener(ratingbarlistener);
		work_ratingbar_4.setOnRatingBarChangeListener(ratingbarlistener);
		
		// 添加图片的监听		
		main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Tile layout: tile 0 is the recording or video, tile 1 the voice clip, and tiles from
			// 2 on are selectedPicture entries at index position - 2.
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				
				// 如果点击录音，则对视频进行播放
				if (position == 0) {
					
					// 判断记录录音服务器全局地址是否为空，不为空表示网络录音，否则是本地录音
					if (!TextUtils.isEmpty(mNetRecordPath)) {
						// A server path wins over the local one; with both empty the tap does
						// nothing.
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						// 传入录音服务器全局路径
						intent.putExtra("recordPath", mNetRecordPath);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mRecordPath)) {
						
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
								VideoPlayerActivity1.class);
						// 传入录音sd全局路径
						intent.putExtra("recordPath", mRecordPath);
						startActivity(intent);
						
					}
					
				}
				
				else if ((position ) == 1) {
				
					// 点击携带的录音时进行录音的重放收听
					MainPointAdapter.ViewHolder2 viewHolder2 = (MainPointAdapter.ViewHolder2) view.getTag();
					// Without a recorded file the tap is ignored and isPlay keeps its value.
					if (StringUtils.isNotBlank(recordFilePath) ) {
						if (isPlay) {
							viewHolder2.homework_voiceStateIv
									.setImageResource(R.drawable.voice_img1);
							viewHolder2.homework_voiceStateTv.setText("正在播放");
							startPlayPageRecord(viewHolder2);
							isPlay = false;
						} else if (!isPlay) {
							viewHolder2.homework_voiceStateIv
							.setImageResource(R.drawable.voice_img2);
							viewHolder2.homework_voiceStateTv.setText("点击播放录音");
							// stopPlayRecord is shared by all four voice tiles; stopping here
							// leaves the other grids' flags unchanged.
							stopPlayRecord();
							isPlay = true;
						}
					}
				}
				// 如果点击图片，则进行图片网络请求地址的查看
				else {
					//  定义一个网络地址数组，先将存进来的网络地址和sd卡地址进行区分				
					String[] photoURLs = new String[selectedPicture.size()];
					// These locals shadow the photoURLs and descs fields, so the arrays used by
					// parent_back_picGV are not touched.
					String[] descs  = new String[selectedPicture.size()];
					for (int i = 0; i < selectedPicture.size(); i++) {
						// 区分网络
						if (selectedPicture.get(i).substring(0, 4).equals("http")) {
							photoURLs[i] = selectedPicture.get(i);
							// 否则全部加上前缀 "file://",以使uil可以正常显示本地图片
						} else {
							photoURLs[i] = "file://" + selectedPicture.get(i);
						}
						// Int addition runs before concatenation, so with 3 pictures the captions
						// are "1 / 3", "2 / 3", "3 / 3".
						descs[i] = i + 1 +" / " + selectedPicture.size();
					}
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					// Subtracting the two fixed tiles turns the grid position into an index into
					// photoURLs; tile 2 opens the first picture.
					intent.putExtra("position", position -2);
					startActivity(intent);
				}
			
			}
		});
		
		main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only picture tiles can be deleted; long presses on tiles 0 and 1 are still
				// consumed by the return below.
				if(position  >=2) {
					AlertDialog dialog = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this)
							.setTitle("提示")
							.setMessage("是否删除图片？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(
												DialogInterface dialog,
												int which) {
											VdsAgent.onClick(this, dialog, which);
											//Deleting an image removes it from teaHomework
											String a = selectedPicture.get(position -2).substring(0, 4);

											//If "http" doesn't exist, it means this url is a local path
											if ( !"http".equals(a)) {
												
												String url = selectedPicture.get(position-2);
												// Only the local branch rewrites the stored set;
												// server pictures are tracked through delKeys
												// instead.
												teaHomework.getPictureURLs().remove(url);
												
												//And update the picture set in backUpSP
												SharedPreferences.Editor editor = backUpSP.edit();
												
												// A TreeSet stores the paths sorted and without
												// duplicates; the whole selectedPicture list is
												// written, http entries included.
												Set<String> value = new TreeSet<String>();
												if (selectedPicture != null && selectedPicture.size() > 0) {
													for (int i = 0; i < selectedPicture.size(); i++) {
														value.add(selectedPicture.get(i));
													}
													editor.putStringSet("picture", value );
												}else {
													editor.putStringSet("picture", value );
												}
												
												// commit() writes synchronously on the UI thread
												// before the refresh message is sent.
												editor.commit();
												
												handler.sendEmptyMessage(6);
												
											} 
											//Else this url is from server, so remember its key for deletion
											else if( "http".equals(a)){
												
												String url = selectedPicture.get(position-2);
												
												String[] splits = url.split("/");
												// The key is the last path segment: a URL ending in
												// "/img42.jpg" gives "img42.jpg". split drops
												// trailing empty strings, so a URL ending in "/"
												// yields the segment before it.
												String key = splits[splits.length-1];
												// Collected keys outlive the dialog; the picture is
												// dropped from teaHomework both by URL and by key.
												delKeys.add(key);
												
												//Delete the url from teaHomework
												teaHomework.getPictureURLs().remove(url);
												teaHomework.getPictures().remove(key);

												handler.sendEmptyMessage(6);
											}

										}
									}).setNegativeButton("取消", null).create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog((AlertDialog) dialog);
					}
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}
		});

		parent_back_picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Same tile layout as the main grid, but pictures come from the photoURLs, descs and
			// photoToken fields instead of being rebuilt on each tap.
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				
				if (position == 0 ) {
					// Only null suppresses the launch; an empty path is still passed on.
					if (mTeacherRecordPath != null) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath);
						intent.putExtra("video_ident", "video_parent");
						startActivity(intent);
					}
				}
				// 点击携带的录音时进行录音的的放
				else if (position == 1 ) {
					ParentBackPicAdapter.ViewHolder5 holder5 = (ParentBackPicAdapter.ViewHolder5) view.getTag();
					// Unlike the main grid there is no recording check, so every tap on tile 1
					// flips playBackVoice.
					if (playBackVoice) {	
						holder5.homework_voiceStateIv
								.setImageResource(R.drawable.voice_img1);
						holder5.homework_voiceStateTv.setText("正在播放录音");
						startPlayBackRecord(holder5);
						playBackVoice = false;
					} else if (!playBackVoice) {						
						holder5.homework_voiceStateIv
						.setImageResource(R.drawable.voice_img2);
						holder5.homework_voiceStateTv.setText("点击播放录音");
						stopPlayRecord();
						playBackVoice = true;
					}
				}
				// 点击图片,打开图片查看页
				else {
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					// 传入网络地址数组，图片描述数组
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					// 传入当前位置
					intent.putExtra("position", position -2);
					// 传入调用来源标识
					intent.putExtra("back_pic_ident", 22);
					intent.putExtra("photoToken", photoToken);
					startActivity(intent);
				}
			}
		});
		
		teacher_backGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Mirrors the main grid's click handling with selectedPicture2, mNetRecordPath2,
			// mRecordPath2, recordFilePath2 and isPlay2.
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				
				if ( position == 0){
					//判断记录录音服务器全局地址是否为空，不为空表示网络录音，否则是本地录音
					if (!TextUtils.isEmpty(mNetRecordPath2)) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						// 传入录音服务器全局路径
						intent.putExtra("recordPath", mNetRecordPath2);
						intent.putExtra("video_ident", "video_teacher");
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mRecordPath2)) {
						
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
								VideoPlayerActivity1.class);
						// 传入录音sd全局路径
						intent.putExtra("recordPath", mRecordPath2);
						startActivity(intent);
						
					}
					
				}else if(position ==1){
					MainPointAdapter2.ViewHolder22 viewHolder22 = (MainPointAdapter2.ViewHolder22) view.getTag();
					if (StringUtils.isNotBlank(recordFilePath2) ) {
						if (isPlay2) {
							viewHolder22.homework_voiceStateIv
									.setImageResource(R.drawable.voice_img1);
							viewHolder22.homework_voiceStateTv.setText("正在播放");
							startPlayPageRecord2(viewHolder22);
							isPlay2 = false;
						} else if (!isPlay2) {
							viewHolder22.homework_voiceStateIv
							.setImageResource(R.drawable.voice_img2);
							viewHolder22.homework_voiceStateTv.setText("点击播放录音");
							stopPlayRecord();
							isPlay2 = true;
						}
					}
					
				}
				// 如果点击图片，则进行图片网络请求地址的查看
				else {
					//  定义一个网络地址数组，先将存进来的网络地址和sd卡地址进行区分				
					String[] photoURLs = new String[selectedPicture2.size()];
					String[] descs  = new String[selectedPicture2.size()];
					for (int i = 0; i < selectedPicture2.size(); i++) {
						// 区分网络
						if (selectedPicture2.get(i).substring(0, 4).equals("http")) {
							photoURLs[i] = selectedPicture2.get(i);
							// 否则全部加上前缀 "file://",以使uil可以正常显示本地图片
						} else {
							photoURLs[i] = "file://" + selectedPicture2.get(i);
						}
						descs[i] = i + 1 +" / " + selectedPicture2.size();
					}
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs", photoURLs);
					intent.putExtra("descs", descs);
					intent.putExtra("position", position -2);
					startActivity(intent);
				}
			
			}
		});

		teacher_backGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Mirrors the main grid's delete, using selectedPicture2, teaHomework2, delKeys2, the
			// "picture2" key and handler message 9 instead of 6.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position >=2) {
					AlertDialog dialog = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this)
							.setTitle("提示")
							.setMessage("是否删除图片？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(
												DialogInterface dialog,
												int which) {
											VdsAgent.onClick(this, dialog, which);
											//Deleting an image removes it from teaHomework2
											String a = selectedPicture2.get(position-2).substring(0, 4);

											//If "http" doesn't exist, it means this url is a local path
											if ( !"http".equals(a)) {
												
												String url = selectedPicture2.get(position-2);
												teaHomework2.getPictureURLs().remove(url);
												
												//And update the picture set in backUpSP
												SharedPreferences.Editor editor = backUpSP.edit();
												
												Set<String> value = new TreeSet<String>();
												if (selectedPicture2 != null && selectedPicture2.size() > 0) {
													for (int i = 0; i < selectedPicture2.size(); i++) {
														value.add(selectedPicture2.get(i));
													}
													editor.putStringSet("picture2", value );
												}else {
													editor.putStringSet("picture2", value );
												}
												
												editor.commit();
												
												handler.sendEmptyMessage(9);
												
											} 
											//Else this url is from server, so remember its key for deletion
											else if( "http".equals(a)){
												
												String url = selectedPicture2.get(position-2);
												
												String[] splits = url.split("/");
												String key = splits[splits.length-1];
												delKeys2.add(key);
												
												//Delete the url from teaHomework2
												teaHomework2.getPictureURLs().remove(url);
												teaHomework2.getPictures().remove(key);

												handler.sendEmptyMessage(9);
											}

										}
									}).setNegativeButton("取消", null).create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog((AlertDialog) dialog);
					}
				}
				return true;
			}
		});
		
		parent_back_picGV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Like parent_back_picGV, but reads photoURLs2 and descs2 and passes no photoToken or
			// back_pic_ident extras.
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				if ( position == 0){
					if (mTeacherRecordPath2 != null) {
						Intent intent = new Intent(NewHWEditMuchStudentAct1.this,PlayTeacherRecordActivity.class);
						intent.putExtra("recordPath", mTeacherRecordPath2);
						intent.putExtra("video_ident", "video_parent");
						startActivity(intent);
					}
					
				}
				// 点击携带的录音时进行录音的的放
				else if (position == 1 ){
					ParentBackPicAdapter2.ViewHolder55 holder55 = (ParentBackPicAdapter2.ViewHolder55) view.getTag();
					if(playBackVoice2) {
						holder55.homework_voiceStateIv
								.setImageResource(R.drawable.voice_img1);
						holder55.homework_voiceStateTv.setText("正在播放录音");
						startPlayBackRecord2(holder55);
						playBackVoice2 = false;
						
					} else if (!playBackVoice2) {						
						holder55.homework_voiceStateIv
						.setImageResource(R.drawable.voice_img2);
						holder55.homework_voiceStateTv.setText("点击播放录音");
						stopPlayRecord();
						playBackVoice2 = true;
					}
				}
				// 点击图片,打开图片查看页
				else {
					Intent intent = new Intent(NewHWEditMuchStudentAct1.this,
							PhotoPagerActivity.class);
					// 传入网络地址数组，图片描述数组
					intent.putExtra("PhotoURLs", photoURLs2);
					intent.putExtra("descs", descs2);
					// 传入当前位置
					intent.putExtra("position", position -2);
					startActivity(intent);
				}
			
			}
		});
		

	}
}
