package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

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

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {
    private Button backButton;
    private SharedPreferences backUpSP;
    private String[] descs;
    private String[] descs2;
    private ProgressDialog dialog;
    private ImageView iv_share_img;
    private Button mBtnCamare;
    private Button mBtnCancel;
    private Button mBtnPhoto;
    private ImageView mIv_close;
    private ImageView mIv_deleteRecord;
    private ImageView mIv_finish;
    private ImageView mIv_play;
    private ImageView mIv_record;
    private String mNetRecordPath;
    private String mNetRecordPath2;
    private String mRecordPath;
    private String mRecordPath2;
    private RelativeLayout mRl_video;
    private Button mShoot_button;
    private MyGridView main_point_gv_pic;
    private ImageView open_startPic_image;
    private ImageView open_startRecord_image;
    private MyGridView parent_back_picGV;
    private MyGridView parent_back_picGV2;
    private ImageView parent_back_voice_img;
    private String[] photoToken;
    private String[] photoURLs;
    private String[] photoURLs2;
    private LinearLayout re_recording_linear;
    private Button record_cancel_popup;
    private Button record_finish_popup;
    private ImageView record_img_play;
    private ImageView record_img_start;
    private LinearLayout record_img_start_gzbj;
    private ImageView record_img_start_ydd;
    private ImageView record_img_stop;
    private RelativeLayout rl_share_pro;
    private Button titleRightButton;
    private Button send_workBt;
    private MyGridView teacher_backGv;
    private ImageView teacher_back_picIv;
    private ImageView teacher_back_recIv;
    private ImageView teacher_back_videoIv;
    private Button teacher_sendBt;
    private ImageView titleImage;
    private ImageView titleShareImage;
    private Button video_cancel_popup;
    private Button video_popup1;
    private Button video_popup2;
    private LinearLayout voice_del_linear;
    private ImageView voice_play_imgIv;
    private RatingBar work_ratingbar_1,work_ratingbar_2,work_ratingbar_3,work_ratingbar_4;


    /**
     * Local voice file for grid item 1. While it is blank, tapping that item does nothing.
     */
    private String recordFilePath = null;
    private String recordFilePath2 = null;

    // 判断播放还是停止录音
    private boolean isPlay = false;
    /**
     * Inverted sense: true means the next tap starts playback and false means it stops. Both flags
     * start false, so the first tap on a voice item runs the stop branch and only the second tap
     * starts playing. playBackVoice and playBackVoice2 follow the same pattern.
     */
    private boolean isPlay2 = false;

    /**
     * Holds only the file names of network pictures removed on this screen. Local pictures never
     * enter this list.
     */
    private List<String> delKeys = new ArrayList<String>(); // 所要删除图片的文件名
    private List<String> delKeys2 = new ArrayList<String>();

    /**
     * Entries starting with "http" count as network pictures and all others as local paths. The
     * prefix is read with substring(0, 4), so every entry needs at least four characters.
     */
    private List<String> selectedPicture = new ArrayList<String>(); // 已选图片路径（本地或网络都可以）
    private List<String> selectedPicture2 = new ArrayList<String>();
    private boolean playBackVoice = false; // 回传录音播放
    private boolean playBackVoice2 = false;

    private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
    private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();

    private String mTeacherRecordPath, mTeacherRecordPath2;

    /**
     * Wires one shared NewHomeworkListener to all buttons and sets the grid handlers. It must run
     * after every view field is assigned, or the first setOnClickListener call throws a
     * NullPointerException.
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




        video_cancel_popup.setOnClickListener(listener);
        video_popup1.setOnClickListener(listener);
        video_popup2.setOnClickListener(listener);

        iv_share_img.setOnClickListener(listener);
        rl_share_pro.setOnClickListener(listener);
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

        // 拍照选择
        mBtnCancel.setOnClickListener(listener);
        mBtnCamare.setOnClickListener(listener);
        mBtnPhoto.setOnClickListener(listener);

        titleImage.setOnClickListener(listener);
        titleShareImage.setOnClickListener(listener);

        parent_back_voice_img.setOnClickListener(listener);

        record_img_start_ydd.setOnClickListener(listener);
        record_img_start_gzbj.setOnClickListener(listener);

        teacher_back_recIv.setOnClickListener(listener);
        teacher_back_picIv.setOnClickListener(listener);
        teacher_back_videoIv.setOnClickListener(listener);

        teacher_sendBt.setOnClickListener(listener);


        // 星级评分条的监听事件
        RatingBarListener ratingListener = new RatingBarListener();
        // All four bars share one listener, so changing any of them refreshes the same total.
        work_ratingbar_1.setOnRatingBarChangeListener(ratingListener);
        work_ratingbar_2.setOnRatingBarChangeListener(ratingListener);
        work_ratingbar_3.setOnRatingBarChangeListener(ratingListener);
        work_ratingbar_4.setOnRatingBarChangeListener(ratingListener);

        // 位置0为视频，位置1为录音，其后为图片
        main_point_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The VdsAgent call reports the click to GrowingIO tracking before the click is
                // handled.
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Grid layout: item 0 is the video, item 1 the voice recording, and pictures start
                // at item 2, so a picture's index is position - 2.
                if (position == 0) {
                    // An uploaded video takes precedence over a local one. The two cases open
                    // different players, and only the uploaded one carries video_ident.
                    if (!TextUtils.isEmpty(mNetRecordPath)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mNetRecordPath);
                        intent.putExtra("video_ident","video_teacher");
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(mRecordPath)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, VideoPlayerActivity1.class);
                        intent.putExtra("recordPath", mRecordPath);
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    final MainPointAdapter.ViewHolder2 viewHolder2 = (MainPointAdapter.ViewHolder2) view.getTag();
                    // Each tap toggles between start and stop. The icon and label are set before
                    // the player call, so they show the new state.
                    if (StringUtils.isNotBlank(NewHomeworkEditAct.this.recordFilePath)) {
                        if (isPlay) {
                            viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img1); // 播放的时候变换图片和文字
                            viewHolder2.homework_voiceStateTv.setText("正在播放");
                            startPlayPageRecord(viewHolder2);
                            isPlay = false;
                        } else if (!isPlay) {
                            // 停止播放
                            viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                            viewHolder2.homework_voiceStateTv.setText("点击播放录音");
                            stopPlayRecord();
                            isPlay = true;
                        }
                    }
                } else {
                    // These local arrays shadow the photoURLs and descs fields, which the parent
                    // grid uses.
                    String[] photoURLs = new String[selectedPicture.size()];
                    String[] descs = new String[selectedPicture.size()];
                    for (int i = 0; i < selectedPicture.size(); i++) {
                        if (selectedPicture.get(i).substring(0, 4).equals("http")) {
                            photoURLs[i] = selectedPicture.get(i);
                        } else {
                            photoURLs[i] = "file://" + selectedPicture.get(i);
                        }
                        // The caption is 1-based, so three pictures give "1 / 3", "2 / 3" and "3 /
                        // 3".
                        descs[i] = (i + 1) + " / " + selectedPicture.size();
                    }
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    // Turns the grid position into an index into the arrays built above; for
                    // example, position 4 opens the third picture.
                    intent.putExtra("position", position - 2);
                    startActivity(intent);
                }
            }
        });
        main_point_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                // Items 0 and 1 (video and voice) cannot be deleted. Returning true below consumes
                // the long press either way, so no item click follows it.
                if (position >= 2) {
                    AlertDialog da = new AlertDialog.Builder(NewHomeworkEditAct.this)
                            .setTitle("提示")
                            .setMessage("是否删除图片？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            // The dialog uses the position captured at the long
                                            // press. The picture list must not change between
                                            // showing the dialog and confirming it, or another
                                            // picture is affected.
                                            if (!"http".equals(selectedPicture.get(position - 2).substring(
                                                    0, 4))) {
                                                // 本地图片
                                                String url = selectedPicture.get(position - 2);
                                                // A local picture is only dropped from the
                                                // attachment's URL list and never goes into delKeys.
                                                teaHomework.getPictureURLs().remove( url);

                                                SharedPreferences.Editor edit = backUpSP.edit();
                                                // The backup is rewritten from the whole current
                                                // list rather than edited in place. A TreeSet stores
                                                // it sorted, so list order is lost and duplicate
                                                // paths collapse into one. An empty list stores an
                                                // empty set, which clears the backup.
                                                Set<String> pictureSet = new TreeSet<String>();
                                                if (selectedPicture != null && selectedPicture.size() > 0) {
                                                    for (int j = 0; j < selectedPicture.size(); j++) {
                                                        pictureSet.add(selectedPicture.get(j));
                                                    }
                                                    edit.putStringSet("picture", pictureSet);
                                                } else {
                                                    edit.putStringSet("picture", pictureSet);
                                                }
                                                // commit() writes synchronously on this thread, so
                                                // the backup is stored before the refresh is
                                                // requested.
                                                edit.commit();
                                                // Message 6 follows both kinds of deletion from this
                                                // grid, and the second grid uses 9.
                                                handler.sendEmptyMessage(6);

                                            } else if ("http".equals(selectedPicture.get(position - 2).substring(0, 4))) {
                                                String url = selectedPicture.get(position - 2);
                                                // The key is the text after the last slash, so a URL
                                                // ending in /img/abc.jpg gives "abc.jpg". That name
                                                // is queued in delKeys and removed from
                                                // getPictures(), while the full URL is removed from
                                                // getPictureURLs().
                                                String[] keyLast = url.split("/");
                                                String key = keyLast[keyLast.length - 1];
                                                delKeys.add(key);
                                                teaHomework.getPictureURLs().remove(url);
                                                teaHomework.getPictures().remove(key);

                                                System.out.println("position==" + position
                                                        + "---selected.size==" + selectedPicture.size());
                                                handler.sendEmptyMessage(6);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).create();
                    if (!(da instanceof AlertDialog)) {
                        da.show();
                    } else {
                        VdsAgent.showDialog((AlertDialog) da);
                    }

                }
                return true;
            }
        });

        // 家长回传的录音与图片
        parent_back_picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The parent grid uses the same layout: 0 is the video, 1 the voice recording, and
            // pictures start at 2.
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (position == 0) {
                    if (StringUtils.isNotBlank(mTeacherRecordPath)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mTeacherRecordPath);
                        // Parent videos are opened with video_ident "video_parent" and teacher
                        // videos with "video_teacher".
                        intent.putExtra("video_ident","video_parent");
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    final ParentBackPicAdapter.ViewHolder5 holder5 = (ParentBackPicAdapter.ViewHolder5) view.getTag();
                    if (playBackVoice) {
                        holder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
                        holder5.homework_voiceStateTv.setText("正在播放录音");
                        startPlayBackRecord(holder5);
                        playBackVoice = false;
                    } else if (!playBackVoice) {
                        holder5.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                        holder5.homework_voiceStateTv.setText("点击播放录音");
                        stopPlayRecord();
                        playBackVoice = true;
                    }
                } else {
                    // Unlike the teacher grids, this pager gets arrays prepared elsewhere, plus
                    // photoToken and back_pic_ident 22. position - 2 must stay within photoURLs.
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    intent.putExtra("position", position - 2);
                    intent.putExtra("back_pic_ident", 22);
                    intent.putExtra("photoToken", photoToken);
                    startActivity(intent);
                }
            }
        });

        teacher_backGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (position == 0) {
                    if (!TextUtils.isEmpty(mNetRecordPath2)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mNetRecordPath2);
                        intent.putExtra("video_ident","video_teacher");
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(mRecordPath2)) {
                        Intent intent = new Intent(NewHomeworkEditAct.this, VideoPlayerActivity1.class);
                        intent.putExtra("recordPath", mRecordPath2);
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    // Mirrors item 1 of the first grid, using recordFilePath2, isPlay2 and
                    // startPlayPageRecord2.
                    MainPointAdapter2.ViewHolder22 viewHolder22 = (MainPointAdapter2.ViewHolder22) view.getTag();
                    if (StringUtils.isNotBlank(NewHomeworkEditAct.this.recordFilePath2)) {
                        if (isPlay2) {
                            viewHolder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
                            viewHolder22.homework_voiceStateTv.setText("正在播放");
                            startPlayPageRecord2(viewHolder22);
                            isPlay2 = false;
                        } else if (!isPlay2) {
                            viewHolder22.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                            viewHolder22.homework_voiceStateTv.setText("点击播放录音");
                            NewHomeworkEditAct.this.stopPlayRecord();
                            isPlay2 = true;
                        }
                    }
                } else {
                    String[] photoURLs = new String[selectedPicture2.size()];
                    String[] descs = new String[selectedPicture2.size()];
                    for (int i = 0; i < selectedPicture2.size(); i++) {
                        if (selectedPicture2.get(i).substring(0, 4).equals("http")) {
                            photoURLs[i] = selectedPicture2.get(i);
                        } else {
                            photoURLs[i] = "file://" + selectedPicture2.get(i);
                        }
                        descs[i] = (i + 1) + " / " + selectedPicture2.size();
                    }
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    intent.putExtra("position", position - 2);
                    startActivity(intent);
                }
            }
        });
        teacher_backGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                if (position >= 2) {
                    AlertDialog da = new AlertDialog.Builder(NewHomeworkEditAct.this)
                            .setTitle("提示")
                            .setMessage("是否删除图片？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            // Mirrors the first grid's delete, but the backup key
                                            // is "picture2" and the refresh message is 9. Keep
                                            // both copies in step when changing either.
                                            if (!"http".equals(selectedPicture2.get(position - 2).substring(
                                                    0, 4))) {
                                                // 本地图片
                                                String url = selectedPicture2.get(position - 2);
                                                teaHomework2.getPictureURLs().remove(url);

                                                SharedPreferences.Editor edit = backUpSP.edit();
                                                Set<String> pictureSet = new TreeSet<String>();
                                                if (selectedPicture2 != null && selectedPicture2.size() > 0) {
                                                    for (int j = 0; j < selectedPicture2.size(); j++) {
                                                        pictureSet.add(selectedPicture2.get(j));
                                                    }
                                                    edit.putStringSet("picture2", pictureSet);
                                                } else {
                                                    edit.putStringSet("picture2", pictureSet);
                                                }
                                                edit.commit();
                                                handler.sendEmptyMessage(9);

                                            } else if ("http".equals(selectedPicture2.get(position - 2).substring(0, 4))) {
                                                String url = selectedPicture2.get(position - 2);
                                                String[] keyLast = url.split("/");
                                                String key = keyLast[keyLast.length - 1];
                                                delKeys2.add(key);
                                                teaHomework2.getPictureURLs().remove(url);
                                                teaHomework2.getPictures().remove(key);
                                                handler.sendEmptyMessage(9);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).create();
                    if (!(da instanceof AlertDialog)) {
                        da.show();
                    } else {
                        VdsAgent.showDialog((AlertDialog) da);
                    }
                }
                return true;
            }
        });

        parent_back_picGV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (position == 0) {
                    // Only null blocks the player here, so an empty path still opens it, while
                    // parent_back_picGV requires a non-blank path.
                    if (mTeacherRecordPath2 != null) {
                        Intent intent = new Intent(NewHomeworkEditAct.this,
                                PlayTeacherRecordActivity.class);
                        intent.putExtra("recordPath", mTeacherRecordPath2);
                        intent.putExtra("video_ident","video_parent");
                        startActivity(intent);
                    }
                } else if (position == 1) {
                    ParentBackPicAdapter2.ViewHolder55 holder55 = (ParentBackPicAdapter2.ViewHolder55) view.getTag();
                    if (playBackVoice2) {
                        holder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img1);
                        holder55.homework_voiceStateTv.setText("正在播放录音");
                        startPlayBackRecord2(holder55);
                        playBackVoice2 = false;
                    } else if (!playBackVoice2) {
                        holder55.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                        holder55.homework_voiceStateTv.setText("点击播放录音");
                        stopPlayRecord();
                        playBackVoice2 = true;
                    }
                } else {
                    // This pager gets no photoToken or back_pic_ident, unlike the one opened from
                    // parent_back_picGV.
                    Intent intent = new Intent(NewHomeworkEditAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs2);
                    intent.putExtra("descs", descs2);
                    intent.putExtra("position", position - 2);
                    startActivity(intent);
                }
            }
        });

    }

    // 星级评审
    class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
        /**
         * Recomputes the total from all four bars instead of using the rating argument, so
         * changing any bar gives the same sum regardless of order.
         */
        @Override
        @Instrumented
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
            // The cast truncates half stars, so 3.5 counts as 3.
            int value_1 = (int)work_ratingbar_1.getRating();
            int value_2 = (int)work_ratingbar_2.getRating();
            int value_3 = (int)work_ratingbar_3.getRating();
            int value_4 = (int)work_ratingbar_4.getRating();

            // Example: ratings 3, 4, 5 and 2 show "总星：14".
            int sun = value_1+value_2+value_3+value_4;
            sun_ratingTv.setText("总星："+sun);
        }
    }
}
