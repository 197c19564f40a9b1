package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 发布作业(批量)
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener {

    private boolean isRecording;//是否正在录制
    private boolean isRecording2;//是否正在录制
    private boolean recordFinish;//是否录制完成
    private boolean recordFinish2;//是否录制完成
    private RelativeLayout mBottomLayout;// 底部的区域
    private ProgressBar mProgressBar;//计时的进度条
    private Button mShoot_button;// 录制按钮
    private TextView mTv_timer;//记时
    private ImageView mIv_close;//关闭按钮

    private MediaPlayer mPlayer = null;
    private String recordFilePath = null; // 录音文件路径
    private String recordFilePath2 = null; // 录音文件路径
    /**
     * Set by MainPointAdapter2 each time the voice cell is bound, from whether recordFilePath2 is
     * non-empty.
     */
    private boolean isPlay2 = false;//是否有可播放的录音

    private DisplayImageOptions options;  // 图片显示选项

    /**
     * Picture paths for the second slot. The size drives MainPointAdapter2's row count, and
     * entries may be "http" URLs or local file paths.
     */
    private List<String> selectedPicture2 = new ArrayList<String>();

    private String backVoice = "";// 当前录音
    private String backVoice2= "";// 当前录音

    private int ident_video = 0;// 视频标识
    /**
     * One attachment per slot. MainPointAdapter2 reads teaHomework2 but also requires teaHomework
     * to be non-null.
     */
    private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment(); // 教师上传的附件
    private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment(); // 教师上传的附件

    /**
     * Overwritten by startRecordPrepare on every recording start, so this default applies only
     * until the first call.
     */
    public int RECORD_TIME_MAX = 60000; // 视频录制最长时间

    /**
     * volatile so a write from one thread is visible to others without locking. There is one flag
     * per recording slot.
     */
    private volatile boolean mPressedStatus;// 控制状态
    private volatile boolean mPressedStatus2;// 控制状态

    private boolean mHasStop = false;
    private boolean mHasStop2 = false;

    private Timer mTimer;

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Only reads what. Every message posted to mHandler therefore has no effect beyond
            // being queued.
            int what = message.what;
        }

    };
    private int mBackgroundColorNormal;
    private String mRecordPath;
    private String mRecordPath2;
    private String mTeacherRecordPath;
    private String mTeacherRecordPath2;

    /**
     * 停止录制
     */
    private void stopRecordVideo() {
        // ident_video picks which slot to stop, 1 or 2. Each branch resets only that slot's flags
        // but the same shared timer, progress bar and buttons. Any other value does nothing.
        if (ident_video == 1) {
            mHasStop = true;
            mPressedStatus = false;
            mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
            // Drops any queued message 1 so none is delivered after recording has stopped.
            mHandler.removeMessages(1);
            checkStatus();
            mIv_close.setImageResource(R.drawable.close_gray);
            mShoot_button.setBackgroundResource(R.drawable.take_picture);
            isRecording = false;
            recordFinish = true;
            // mTimer may never have been created if stop runs before any recording started.
            if (mTimer != null) {
                mTimer.cancel();
            }
            // The timer text and progress are reset so the next recording starts from zero.
            mTv_timer.setText("00:00");
            mProgressBar.setProgress(0);

        }else if(ident_video ==2){


            mHasStop2 = true;
            mPressedStatus2 = false;
            mBottomLayout.setBackgroundColor(mBackgroundColorNormal);
            mHandler.removeMessages(1);
            checkStatus();
            mIv_close.setImageResource(R.drawable.close_gray);
            mShoot_button.setBackgroundResource(R.drawable.take_picture);
            isRecording2 = false;
            recordFinish2 = true;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTv_timer.setText("00:00");
            mProgressBar.setProgress(0);

        }
    }


    /**
     * Stores the limit before recording starts, then clears any pending message 1 so a previous
     * run's message cannot reach the new one.
     */
    public void startRecordPrepare(int ident, int record_time_max) {
        RECORD_TIME_MAX = record_time_max;
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        startRecord(ident, record_time_max);

    }

    /**
     * Editable grid for the second slot: a video cell, a voice cell, then the pictures from
     * selectedPicture2. The video and voice cells carry delete buttons.
     */
    class MainPointAdapter2 extends BaseAdapter {

        LayoutInflater inflater;
        private Context context;

        public MainPointAdapter2(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // The first two rows are always the video cell and the voice cell, and pictures
            // follow. Both branches give size + 2, so with 3 selected pictures there are 5 rows
            // and row 4 shows selectedPicture2.get(2).
            return selectedPicture2.size() == 0 ? 2 : selectedPicture2.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {


            // Row 0 is the video cell, row 1 the voice cell, and every later row is a picture.
            // This mapping is the reason picture lookups subtract 2 from the position.
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            // With no selected pictures only rows 0 and 1 exist, so the picture layout is never
            // requested.
            return selectedPicture2.size() > 0 ? 3 : 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder11 viewHolder1 = null;
            ViewHolder22 viewHolder2 = null;
            ViewHolder33 viewHolder3 = null;
            // Only the holder matching this type is filled below. The other two stay null, so each
            // branch of the later switch may touch only its own holder.
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        convertView = inflater.inflate(R.layout.homework_item1, parent, false);
                        viewHolder1 = new ViewHolder11();
                        viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
                        viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
                        viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
                        viewHolder1.delete_video = (ImageView) convertView.findViewById(R.id.delete_video);

                        // The holder is kept in the tag so a recycled view of the same type can
                        // skip findViewById. The cast in the else branch relies on the list
                        // handing back views by view type.
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.homework_item2, parent, false);
                        viewHolder2 = new ViewHolder22();
                        viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
                        viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
                        viewHolder2.delete_sound = (ImageView) convertView.findViewById(R.id.delete_sound);
                        convertView.setTag(viewHolder2);
                        break;
                    case 3:
                        viewHolder3 = new ViewHolder33();
                        convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                        viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
                        convertView.setTag(viewHolder3);
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder11) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder22) convertView.getTag();
                        break;
                    case 3:
                        viewHolder3 = (ViewHolder33) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case 1:
                    // 显示视频
                    List<String> videos = new ArrayList<String>();
                    // Videos come from teaHomework2 only when both attachment objects exist.
                    // Otherwise the empty list stays, size is 0, and the cell shows no video
                    // unless mRecordPath2 is set.
                    if (teaHomework != null && teaHomework2 != null) {
                        videos = teaHomework2.getVideos();
                    }
                    int size = 0;
                    if (videos != null) {
                        size = videos.size();
                    }
                    // The "no video" state needs both conditions: no fresh recording path and no
                    // uploaded video. Either one alone switches the cell to the playable state
                    // with a delete button.
                    if (TextUtils.isEmpty(mRecordPath2) && size <= 0) {
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
                        viewHolder1.delete_video.setVisibility(View.GONE);
                        viewHolder1.homework_videoStateTv.setText("没有录制视频");
                    } else {
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
                        viewHolder1.homework_videoStateTv.setText("点击观看视频");
                        viewHolder1.delete_video.setVisibility(View.VISIBLE);
                        // A preview frame is drawn only for a local recording. An uploaded video
                        // keeps whatever homework_videoBg already shows.
                        if (!TextUtils.isEmpty(mRecordPath2)) {
                            // 录制视频的预览图
                            viewHolder1.homework_videoBg.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath2));
                        }
                        // 删除视频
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

                    // 显示录音
                    // 首先看是否有文件地址
                    if (teaHomework != null && teaHomework2 != null) {
                        // recordFilePath2 is refreshed from teaHomework2 on every bind, so the
                        // field always follows the attachment's voice URL. isPlay2 is then set
                        // from it.
                        recordFilePath2 = teaHomework2.getVoiceURL();
                    }
                    if (!TextUtils.isEmpty(recordFilePath2)) {
                        isPlay2 = true;
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                        viewHolder2.delete_sound.setVisibility(View.VISIBLE);
                        viewHolder2.homework_voiceStateTv.setText("点击播放录音");

                        // 删除录音
                        viewHolder2.delete_sound.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);

                                AlertDialog.Builder delBulider = new AlertDialog.Builder(NewHWEditMuchStudentAct1.this);
                                delBulider.setTitle("录音提示");
                                delBulider.setMessage("确定要删除录音？");
                                delBulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                        // Playback is stopped before the file is removed, so the
                                        // player is not left reading a deleted recording.
                                        if (mPlayer != null) {
                                            stopPlayRecord();
                                        }
                                        if (StringUtils.isNotBlank(recordFilePath2)) {
                                            // 删除流文件
                                            // 需要判断是网络文件还是本地文件
                                            if (!"http".equals(recordFilePath2.substring(0, 4))) {
                                                File mp3File = new File(recordFilePath2);
                                                if (mp3File.exists())
                                                    mp3File.delete();
                                            }
                                            // Both the voice URL and the voice field are cleared
                                            // to the empty string. The next bind of the voice cell
                                            // then sees a blank path and shows "没有录音".
                                            recordFilePath2 = "";
                                            teaHomework2.setVoiceURL(recordFilePath2);
                                            teaHomework2.setVoice(recordFilePath2);
                                            // Message 6 goes to handler, not mHandler. The dialog
                                            // is dismissed only when a non-blank path was present.
                                            handler.sendEmptyMessage(6);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                delBulider.setNegativeButton("取消", null);
                                // delBulider is always an AlertDialog.Builder, so the dialog is
                                // always shown through VdsAgent.showAlertDialogBuilder.
                                if (!(delBulider instanceof AlertDialog.Builder)) {
                                    delBulider.show();
                                } else {
                                    VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) delBulider);
                                }

                            }
                        });

                    } else {
                        isPlay2 = false;
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
                        viewHolder2.delete_sound.setVisibility(View.GONE);
                        viewHolder2.homework_voiceStateTv.setText("没有录音");
                    }

                    break;
                case 3:
                    // 显示插入的图片
                    if (selectedPicture2.get(position - 2).substring(0, 4).equals("http")) {
                        imageLoader.displayImage(StringUtils.thumbUrl(selectedPicture2.get(position - 2)), viewHolder3.new_write_cruces_item_img, options);
                    } else {
                        imageLoader.displayImage("file://" + selectedPicture2.get(position - 2), viewHolder3.new_write_cruces_item_img, options);

                    }

                    break;
            }
            return convertView;
        }

        class ViewHolder11 {
            ImageView delete_video;
            ImageView homework_videoBg, homework_videoBg2;
            TextView homework_videoStateTv;
        }

        class ViewHolder22 {
            ImageView delete_sound;
            ImageView homework_voiceStateIv;
            TextView homework_voiceStateTv;
        }

        class ViewHolder33 {
            ImageView new_write_cruces_item_img;
        }
    }

    /**
     * Always returns 0, and the callers in stopRecordVideo ignore the result.
     */
    private int checkStatus() {
        return 0;
    }


    /**
     * 显示老师添加视频、录音、拍照背景图的适配器
     */
    class ParentBackPicAdapter2 extends BaseAdapter {
        LayoutInflater inflater;
        private List<String> backPicList;
        private Context context;

        public ParentBackPicAdapter2(Context context, List<String> backPicList) {
            this.context = context;
            this.backPicList = backPicList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // backPicList must be non-null. An empty list still yields the two fixed rows.
            return backPicList.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder44 viewHolder1 = null;
            ViewHolder55 viewHolder2 = null;
            ViewHolder66 viewHolder3 = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        convertView = inflater.inflate(R.layout.homework_item1, parent, false);
                        viewHolder1 = new ViewHolder44();
                        viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
                        viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
                        viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.homework_item2, parent, false);
                        viewHolder2 = new ViewHolder55();
                        viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
                        viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
                        convertView.setTag(viewHolder2);
                        break;
                    case 3:
                        viewHolder3 = new ViewHolder66();
                        convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                        viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
                        convertView.setTag(viewHolder3);
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder44) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder55) convertView.getTag();
                        break;
                    case 3:
                        viewHolder3 = (ViewHolder66) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case 1:
                    // 显示教师上传的视频
                    if(mTeacherRecordPath2 != null){
                        viewHolder1.homework_videoStateTv.setText("点击观看视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
                    }else{
                        viewHolder1.homework_videoStateTv.setText("没有视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
                    }
                    break;
                case 2:
                    // 显示录音
                    if (StringUtils.isNotBlank(backVoice2)) {
                        viewHolder2.homework_voiceStateTv.setText("点击播放录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                    } else {
                        viewHolder2.homework_voiceStateTv.setText("没有录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
                    }
                    break;
                case 3:
                    // 显示插入的图片
                    if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
                        imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)), viewHolder3.new_write_cruces_item_img, options);
                    }

                    break;
            }
            return convertView;
        }

        class ViewHolder44 {
            ImageView delete_video;
            ImageView homework_videoBg, homework_videoBg2;
            TextView homework_videoStateTv;
        }

        class ViewHolder55 {
            ImageView delete_sound;
            ImageView homework_voiceStateIv;
            TextView homework_voiceStateTv;
        }

        class ViewHolder66 {
            ImageView new_write_cruces_item_img;
        }
    }

    /**
     * 显示老师添加视频、录音、拍照背景图的适配器
     */
    class ParentBackPicAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<String> backPicList;
        private Context context;

        public ParentBackPicAdapter(Context context, List<String> backPicList) {
            this.context = context;
            this.backPicList = backPicList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return backPicList.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder4 viewHolder1 = null;
            ViewHolder5 viewHolder2 = null;
            ViewHolder6 viewHolder3 = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 1:
                        convertView = inflater.inflate(R.layout.homework_item1, parent, false);
                        viewHolder1 = new ViewHolder4();
                        viewHolder1.homework_videoBg = (ImageView) convertView.findViewById(R.id.homework_videoBg);
                        viewHolder1.homework_videoBg2 = (ImageView) convertView.findViewById(R.id.homework_videoBg2);
                        viewHolder1.homework_videoStateTv = (TextView) convertView.findViewById(R.id.homework_videoStateTv);
                        convertView.setTag(viewHolder1);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.homework_item2, parent, false);
                        viewHolder2 = new ViewHolder5();
                        viewHolder2.homework_voiceStateIv = (ImageView) convertView.findViewById(R.id.homework_voiceStateIv);
                        viewHolder2.homework_voiceStateTv = (TextView) convertView.findViewById(R.id.homework_voiceStateTv);
                        convertView.setTag(viewHolder2);
                        break;
                    case 3:
                        viewHolder3 = new ViewHolder6();
                        convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                        viewHolder3.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
                        convertView.setTag(viewHolder3);
                        break;
                }
            } else {
                switch (type) {
                    case 1:
                        viewHolder1 = (ViewHolder4) convertView.getTag();
                        break;
                    case 2:
                        viewHolder2 = (ViewHolder5) convertView.getTag();
                        break;
                    case 3:
                        viewHolder3 = (ViewHolder6) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case 1:
                    // 显示教师上传的视频
                    if(mTeacherRecordPath != null){
                        viewHolder1.homework_videoStateTv.setText("点击观看视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.video_img2);
                    }else{
                        viewHolder1.homework_videoStateTv.setText("没有视频");
                        viewHolder1.homework_videoBg2.setImageResource(R.drawable.no_video);
                    }
                    break;
                case 2:
                    // 显示录音
                    if (StringUtils.isNotBlank(backVoice)) {
                        viewHolder2.homework_voiceStateTv.setText("点击播放录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
                    } else {
                        viewHolder2.homework_voiceStateTv.setText("没有录音");
                        viewHolder2.homework_voiceStateIv.setImageResource(R.drawable.no_record);
                    }
                    break;
                case 3:
                    // 显示插入的图片
                    if (StringUtils.isNotBlank(backPicList.get(position - 2))) {
                        imageLoader.displayImage(StringUtils.thumbUrl(backPicList.get(position - 2)), viewHolder3.new_write_cruces_item_img, options);
                    }

                    break;
            }
            return convertView;
        }

        class ViewHolder4 {
            ImageView delete_video;
            ImageView homework_videoBg, homework_videoBg2;
            TextView homework_videoStateTv;
        }

        class ViewHolder5 {
            ImageView delete_sound;
            ImageView homework_voiceStateIv;
            TextView homework_voiceStateTv;
        }

        class ViewHolder6 {
            ImageView new_write_cruces_item_img;
        }
    }


}
