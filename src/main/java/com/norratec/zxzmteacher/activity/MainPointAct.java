/*
 * Lets a teacher edit one homework "point": pick pictures, record and replay a voice clip, and
 * type a note, all stored on a Sections object passed in the start intent. Pictures come back from
 * HomeworkSelectPictureActivity into selectedPicture, which the grid adapter reads on each redraw.
 * A bottom popup offers camera, album or recording. A second popup drives MediaRecorder and a
 * preview MediaPlayer, and accepting a clip prepares a separate player for the on-page audio bar,
 * whose SeekBar a Handler loop refreshes. On "done" the section is appended to
 * YzConstant.sendHomeworks and the book and chapter activities are closed.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable view in the page and both popups is routed to the single onClick below and told
 * apart by view ID.
 */
public class MainPointAct extends BaseActivity implements OnClickListener {

    /**
     * Request code for both the camera and album picker launches; onActivityResult only checks
     * resultCode, so the two launches are not told apart.
     */
    private static final int REQUEST_PICK = 0;

    /**
     * Extra key under which the current selection is handed to the picker, so it can start with
     * those pictures already chosen.
     */
    public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";

    /**
     * Extra sent only on the camera path; its value is the key string itself, and its presence
     * marks a camera launch.
     */
    public static final String INTENT_CAMARE = "intent_camare";

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvDone;
    private Button mBtnPhoto;
    private Button mBtnCamare;
    private Button mBtnCancel;
    private Button mBtnRecord;
    private PopupWindow mPop = null;
    private GridView mGvPictures;
    private LinearLayout mLlPop;
    private RelativeLayout mRlPop;
    private SimpleDateFormat format = null;

    private TextView mTvPlayTime;
    private TextView mTvTotalTime;

    /**
     * Local file paths of the chosen pictures. It is replaced as a whole by each successful picker
     * result, and the adapter and grid click handler index straight into it.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private MainPointAdapter adapter;

    /**
     * Preview player inside the record popup, rebuilt on each play and released on stop or
     * completion.
     */
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    /**
     * Player behind the on-page audio bar, first prepared by finishHandler and rebuilt from the
     * section's voice URL once playerReleased is set.
     */
    private MediaPlayer mMediaPlayer = null;

    private PopupWindow mRecordPop;
    private ImageView mIvRecordStart;
    private ImageView mIvRecordStop;
    private ImageView mIvRecordPlay;
    private RelativeLayout mRlRecordPopView;
    private RelativeLayout mRlRecordPop;
    private Button mBtnRecordCancel;
    private Button mBtnRecordFinish;
    private TextView mTvRecordDesc;
    private String recordFilePath = null;
    private String recordFileName = null;
    private String RECORD_TYPE = ".amr";
    /**
     * Record-popup play toggle: true means the next tap on the play icon starts preview playback,
     * false means it stops it.
     */
    private boolean isPlay = false;
    /**
     * Audio-bar toggle: true means the next tap on main_point_iv_play starts playback, false means
     * it stops.
     */
    private boolean isPlayRecord = true;
    private boolean playerReleased = false;
    /**
     * Stopwatch counters for the record popup, reset to zero each time that popup is opened.
     */
    private int currentSec = 0;
    private int currentMin = 0;
    private ImageView main_point_iv_play;
    private RelativeLayout mRlAudio;
    /**
     * Both are recreated each time the record popup opens, so the start, stop and cancel actions
     * must come after that open.
     */
    private Handler handler;
    private Runnable runnable;

    private View pointView;
    private Sections sections;
    private List<String> pictureURLs;

    private TextView mTvPointContent;
    private List<String> mPicUrls;
    /**
     * 图片加载参数
     */
    private DisplayImageOptions options;

    /**
     * Runs after a recording is accepted: shows the audio bar, prepares mMediaPlayer on
     * recordFilePath and prints its total length. It is built on the thread that creates the
     * activity, so its work runs there. Preparation errors are only printed, leaving the total
     * time unchanged.
     */
    private Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mRlAudio.setVisibility(View.VISIBLE);
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(recordFilePath);
                mMediaPlayer.prepare();
                mTvTotalTime.setText(showTime(mMediaPlayer.getDuration()));
                // 总共播放的时间

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
    private SeekBar main_point_sb_audio;
    /**
     * Drives the 100 ms progress loop r for the audio bar; the same instance is used to post and
     * to remove r.
     */
    private Handler playHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image loader settings for the grid: stub, empty and error drawables, memory and disk
        // caching, and RGB_565 bitmaps, which use two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The inflated root is kept because both popups are shown anchored to it at the bottom.
        pointView = View.inflate(this, R.layout.act_main_point, null);
        setContentView(pointView);
        format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        pictureURLs = new ArrayList<String>();

        // 新增作业传过来的sections对象，此对象中含有note、音频或图片url
        Intent intent = getIntent();
        // The activity must be started with a Serializable "sections" extra; initPop and the
        // record flow read it right away.
        sections = (Sections) intent.getExtras().getSerializable("sections");

        // Order matters: initPop uses mRlAudio and the seek bar found by initUI, and setListener
        // attaches to buttons that only exist after initPop.
        initUI();
        initPop();
        setListener();

    }

    @Override
    protected void onDestroy() {
        // Removing r first stops the progress loop from reading a player that is about to be
        // released.
        playHandler.removeCallbacks(r);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Builds the picture-source popup and the recording popup, and sets whether the audio bar
     * starts visible.
     */
    private void initPop() {
        // 图片选择弹框
        mPop = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.new_write_cruces_popup, null);
        mLlPop = (LinearLayout) popupView.findViewById(R.id.ll_popup);

        mPop.setWidth(LayoutParams.MATCH_PARENT);
        mPop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background lets the focusable popup close on an outside touch.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setContentView(popupView);
        mRlPop = (RelativeLayout) popupView.findViewById(R.id.parent_all_popup);
        mBtnRecord = (Button) popupView.findViewById(R.id.recording_popup);
        mBtnCamare = (Button) popupView.findViewById(R.id.camera_popup);
        mBtnPhoto = (Button) popupView.findViewById(R.id.photo_popup);
        mBtnCancel = (Button) popupView.findViewById(R.id.cancel_popup);

        // 录音弹框

        mRecordPop = new PopupWindow(this);
        View recordPopupView = getLayoutInflater().inflate(R.layout.new_write_record_popup, null);

        mRecordPop.setWidth(LayoutParams.MATCH_PARENT);
        mRecordPop.setHeight(LayoutParams.WRAP_CONTENT);
        mRecordPop.setBackgroundDrawable(new BitmapDrawable());
        mRecordPop.setFocusable(true);
        mRecordPop.setOutsideTouchable(true);
        mRecordPop.setContentView(recordPopupView);
        // Any dismissal of the record popup, by button or by an outside touch, ends a recording in
        // progress; stopRecord does nothing when no recorder exists.
        mRecordPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stopRecord();
            }
        });

        // 当录音文件为空的时候，播放录音的布局是隐藏的，即使再点开录音的弹框也是隐藏的
        // 当没有录音文件的时候，可以重新录音，传过来的sections对象中voiceURL时录音的路径，
        // 不为空，就显示，反之，则相反
        if (StringUtils.isNotBlank(sections.getVoiceURL())) {
            mRlAudio.setVisibility(View.VISIBLE);

        } else {
            mRlAudio.setVisibility(View.GONE);

        }
        // 录音弹框中的控件
        mRlRecordPopView = (RelativeLayout) recordPopupView.findViewById(R.id.record_all_popup);
        mRlRecordPop = (RelativeLayout) recordPopupView.findViewById(R.id.ll_record_popup);
        mBtnRecordCancel = (Button) recordPopupView.findViewById(R.id.record_cancel_popup);
        mBtnRecordFinish = (Button) recordPopupView.findViewById(R.id.record_finish_popup);
        mIvRecordStart = (ImageView) recordPopupView.findViewById(R.id.record_img_start);
        mIvRecordStop = (ImageView) recordPopupView.findViewById(R.id.record_img_stop);
        mIvRecordPlay = (ImageView) recordPopupView.findViewById(R.id.record_img_play);
        mTvRecordDesc = (TextView) recordPopupView.findViewById(R.id.record_text_popup);

        // Seeks only take effect while the audio bar is playing; see NewWorkDetailListener.
        main_point_sb_audio.setOnSeekBarChangeListener(new NewWorkDetailListener());

    }

    private void initUI() {
        mIbBack = (ImageButton) findViewById(R.id.title_bar_ib_back);
        mTvTitle = (TextView) findViewById(R.id.title_bar_tv_title);
        mTvDone = (TextView) findViewById(R.id.title_bar_tv_done);
        // 播放
        main_point_sb_audio = (SeekBar) findViewById(R.id.main_point_sb_audio);
        main_point_iv_play = (ImageView) findViewById(R.id.main_point_iv_play);
        mRlAudio = (RelativeLayout) findViewById(R.id.main_point_rl_audio);
        mTvPlayTime = (TextView) findViewById(R.id.main_point_tv_audio_playTme);
        mTvTotalTime = (TextView) findViewById(R.id.main_point_tv_audio_totalTme);
        mTvPointContent = (TextView) findViewById(R.id.main_point_tv_content);
        mGvPictures = (GridView) findViewById(R.id.main_point_gv_pic);
        mTvTitle.setText("要点");
        mTvDone.setText("完成");
        mTvDone.setVisibility(View.VISIBLE);
        // The adapter holds no copy of the pictures; it reads selectedPicture each time it builds
        // a cell.
        adapter = new MainPointAdapter(this);

        mGvPictures.setAdapter(adapter);
    }


    /**
     * Only RESULT_OK replaces the selection, so backing out of the picker keeps the earlier
     * pictures. The result is expected to carry the full list under "intent_selected_picture".
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            selectedPicture = (ArrayList<String>) data
                    .getSerializableExtra("intent_selected_picture");
            adapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        mIbBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnCamare.setOnClickListener(this);
        mBtnPhoto.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnRecordCancel.setOnClickListener(this);
        mBtnRecordFinish.setOnClickListener(this);
        mIvRecordStart.setOnClickListener(this);
        mIvRecordStop.setOnClickListener(this);
        mIvRecordPlay.setOnClickListener(this);
        main_point_iv_play.setOnClickListener(this);

        mGvPictures.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount is size + 1, so the trailing cell is the add button. With three
                // pictures, positions 0 to 2 open the pager and position 3 opens the source popup.
                if (position == selectedPicture.size()) {
                    // Hides the soft keyboard, which may be open over the note field, before the
                    // popup slides in.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MainPointAct.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    mLlPop.startAnimation(AnimationUtils.loadAnimation(MainPointAct.this,
                            R.anim.activity_translate_in));

                    mPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
                } else {
                    // 跳转到大图
                    String photoURLs[] = new String[selectedPicture.size()];
                    String[] descs = new String[selectedPicture.size()];
                    for (int i = 0; i < selectedPicture.size(); i++) {
                        photoURLs[i] = "file://" + selectedPicture.get(i);
                        descs[i] = "" + i;
                    }
                    Intent intent = new Intent(MainPointAct.this, PhotoPagerActivity.class);
                    intent.putExtra("PhotoURLs", photoURLs);
                    intent.putExtra("descs", descs);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_ib_back:
                finish();
                break;
            case R.id.title_bar_tv_done:// 完成作业
                finishHomework();
                break;
            case R.id.camera_popup:// 拍照
                // Camera and album both start the same picker with the current selection; only the
                // camera path adds INTENT_CAMARE.
                Intent cameraIntent = new Intent(this, HomeworkSelectPictureActivity.class);
                cameraIntent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE,
                        selectedPicture);
                cameraIntent.putExtra(INTENT_CAMARE, INTENT_CAMARE);
                startActivityForResult(cameraIntent, REQUEST_PICK);
                clearPop();
                break;
            case R.id.photo_popup:// 相册
                Intent alumIntent = new Intent(this, HomeworkSelectPictureActivity.class);
                alumIntent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE,
                        selectedPicture);
                startActivityForResult(alumIntent, REQUEST_PICK);
                clearPop();
                break;
            case R.id.recording_popup:// 点击录音的时候
                // Opening the recording popup closes the source popup, zeroes the stopwatch and
                // builds a new handler and tick runnable.
                clearPop();
                currentSec = 0;
                currentMin = 0;
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each tick adds a second. After 59 ticks the label reads 00:59, and the
                        // 60th tick rolls over to minute 1, second 0, showing 01:00.
                        currentSec++;
                        if (currentSec < 10) {
                            mTvRecordDesc.setText("0" + currentMin + ":" + "0" + currentSec);
                        } else if (currentSec >= 10 && currentSec < 60) {
                            mTvRecordDesc.setText("0" + currentMin + ":" + currentSec);
                        } else if (currentSec == 60) {
                            currentMin++;
                            currentSec = 0;
                            mTvRecordDesc.setText("0" + currentMin + ":" + "0" + currentSec);
                        }
                        // The runnable reschedules itself every second until removeCallbacks is
                        // called on stop, cancel or a failed start.
                        handler.postDelayed(this, 1000);
                    }
                };

                // With no stored voice the popup offers a fresh recording. Otherwise it opens
                // straight in the replay state and shows the stored clip's length from
                // FileUtils.getAmrDuration.
                if (StringUtils.isBlank(sections.getVoiceURL())) {

                    mIvRecordStart.setVisibility(View.VISIBLE);
                    mIvRecordStop.setVisibility(View.GONE);
                    mIvRecordPlay.setVisibility(View.GONE);
                    mBtnRecordFinish.setVisibility(View.GONE);
                    mTvRecordDesc.setText("点击录音");
                    // Each recording gets its own timestamped name, e.g. "record_" + millis +
                    // ".amr", inside YzConstant.USER_SOUND_PATH.
                    recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
                    recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;

                } else {
                    mIvRecordStart.setVisibility(View.GONE);
                    mIvRecordStop.setVisibility(View.GONE);
                    mIvRecordPlay.setVisibility(View.VISIBLE);
                    mBtnRecordFinish.setVisibility(View.VISIBLE);
                    isPlay = true;
                    File cachefile = new File(sections.getVoiceURL());
                    mTvRecordDesc.setText(showTime((int) FileUtils.getAmrDuration(cachefile)));
                }

                mRlRecordPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                mRecordPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cancel_popup:// 取消
                clearPop();
                break;
            case R.id.record_cancel_popup:// 录音 取消
                clearRecordPop();
                break;
            case R.id.record_img_start:// 开始录音
                // The first stopwatch tick comes 500 ms after the tap, then one per second.
                handler.postDelayed(runnable, 500);
                mIvRecordStart.setVisibility(View.GONE);
                mIvRecordStop.setVisibility(View.VISIBLE);
                startRecord();
                break;
            case R.id.record_img_stop:// 停止录音
                mIvRecordStop.setVisibility(View.GONE);
                mIvRecordPlay.setVisibility(View.VISIBLE);
                // The stopwatch is halted before stopRecord, so the label is not overwritten after
                // "录音完成".
                handler.removeCallbacks(runnable);
                mTvRecordDesc.setText("录音完成");
                stopRecord();
                isPlay = true;
                mBtnRecordFinish.setVisibility(View.VISIBLE);
                break;
            case R.id.record_img_play:
                // While the preview plays, the finish button is hidden, so a clip can only be
                // accepted while it is not playing.
                if (isPlay) {
                    mIvRecordPlay.setImageResource(R.drawable.record_stop_pop_img);
                    mTvRecordDesc.setText("正在播放录音");
                    startPlayRecord();
                    mBtnRecordFinish.setVisibility(View.GONE);
                    isPlay = false;
                } else if (!isPlay) {
                    mIvRecordPlay.setImageResource(R.drawable.record_paly_pop_img);
                    mTvRecordDesc.setText("已停止播放录音");
                    stopPlayRecord();
                    mBtnRecordFinish.setVisibility(View.VISIBLE);
                    isPlay = true;
                }
                break;
            case R.id.parent_all_popup:
                clearPop();
                break;
            case R.id.record_finish_popup:// 录音完成
                // Accepting needs a path. stopRecord clears recordFilePath when stopping fails, so
                // a failed take cannot be saved.
                if (StringUtils.isNotBlank(recordFilePath)) {
                    sections.setVoiceURL(recordFilePath);
                    clearRecordPop();
                    // The player setup runs through finishHandler's queue after the popup has been
                    // dismissed.
                    finishHandler.sendEmptyMessage(0);// 录音完成发送的消息
                }
                break;
            case R.id.main_point_iv_play:// 开始播放音频
                // A tap that starts playback exits at the break, so one tap either starts or
                // stops. If the player is already playing, control falls through to the stop
                // block.
                if (isPlayRecord) {
                    try {
                        // The first play reuses the player prepared by finishHandler. Once a stop
                        // or a completion has released it, or when none was prepared, a fresh
                        // player is built from the section's voice URL.
                        if (playerReleased || mMediaPlayer == null) {
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.reset();
                            mMediaPlayer.setDataSource(sections.getVoiceURL());
                            mMediaPlayer.prepare();// 需要的准备时间比较长
                        }

                        if (!mMediaPlayer.isPlaying()) {
                            mMediaPlayer.start();
                            startBarUpdate();
                            isPlayRecord = false;
                            main_point_iv_play.setImageDrawable(getResources().getDrawable(
                                    R.drawable.pause_img));
                            mMediaPlayer.setOnCompletionListener(new MyMediaPlayerListener2());
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Stopping releases the player, halts the progress loop and resets the bar and
                // label. playerReleased makes the next start rebuild the player.
                if (!isPlayRecord) {
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();

                            // 停止播放后，重置进度
                            playHandler.removeCallbacks(r);
                            main_point_iv_play.setImageDrawable(getResources().getDrawable(
                                    R.drawable.play_img));
                            isPlayRecord = true;
                            playerReleased = true;
                            main_point_sb_audio.setProgress(0);
                            mTvPlayTime.setText("00:00");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Both dialog buttons save the section and close this and the earlier selection screens.
     * "Continue" then opens NewSelectedBookActivity again for another section.
     */
    private void finishHomework() {

        Dialog dialog = new HomeworkFinishDialog(this, R.style.MyDialogStyleBottom);
        dialog.show();
        Button homework_finish_bt = (Button) dialog.findViewById(R.id.homework_finish_bt);
        Button homework_continue_bt = (Button) dialog.findViewById(R.id.homework_continue_bt);
        homework_finish_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSendHomeworkContent();
                dialog.dismiss();

                // 销毁三个Activity
                finishCurrentActivity();
                finishActivity();
            }
        });
        // 继续布置作业
        homework_continue_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSendHomeworkContent();

                dialog.dismiss();
                // 销毁三个Activity，再重新开启选择书本的Activity
                finishCurrentActivity();
                finishActivity();
                Intent intent = new Intent(MainPointAct.this, NewSelectedBookActivity.class);

                startActivity(intent);
            }
        });
    }

    /**
     * Converts milliseconds to "mm:ss" by integer division. For example 75,500 ms gives 75 s, so 1
     * minute 15 seconds and "01:15". Minutes are taken modulo 60, so 3,725,000 ms shows "02:05".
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
     * 设置要发送作业的内容
     */
    private void setSendHomeworkContent() {
        // Appends to pictureURLs rather than replacing it, so the section's list grows on each
        // call. Each dialog button makes one call.
        for (int i = 0; i < selectedPicture.size(); i++) {
            pictureURLs.add(selectedPicture.get(i));
        }
        sections.setPictureURLs(pictureURLs);
        // The section gets a new empty pictures list, leaving the selected paths only in
        // pictureURLs.
        sections.setPictures(new ArrayList<String>());
        String noteContent = mTvPointContent.getText().toString();
        // An empty note field leaves any note already on the section untouched.
        if (noteContent.length() > 0) {
            sections.setNote(noteContent);
        }
        // The section is queued in the shared static list that collects every section of the
        // homework being built.
        YzConstant.sendHomeworks.add(sections);
    }


    /**
     * 完成作业后，清除之前使用的实例
     */
    private void finishCurrentActivity() {
        // Each static instance is finished and then nulled, so later calls skip it and the static
        // field stops holding the finished activity.
        if (NewSelectedBookActivity.instance != null) {
            NewSelectedBookActivity.instance.finish();
            NewSelectedBookActivity.instance = null;
        }

        if (NewSelectedChapterActivity.instance != null) {
            NewSelectedChapterActivity.instance.finish();
            NewSelectedChapterActivity.instance = null;
        }
    }

    private void clearPop() {
        mPop.dismiss();
        // 一定要清除动画效果，否则开启下次的pop的时候会有上次效果。
        mLlPop.clearAnimation();
    }

    /**
     * The stopwatch is stopped before dismissing, and the dismissal then calls stopRecord through
     * the popup's dismiss listener.
     */
    private void clearRecordPop() {
        handler.removeCallbacks(runnable);
        mRecordPop.dismiss();
        mRlRecordPop.clearAnimation();
    }

    private void startRecord() {
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start. On failure the recorder is released and the popup returns to its
            // start state.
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
            // The stopwatch was already posted by the start click, so it is cancelled here as
            // well.
            handler.removeCallbacks(runnable);
            mIvRecordStop.setVisibility(View.GONE);
            mIvRecordStart.setVisibility(View.VISIBLE);
            mTvRecordDesc.setText("点击录音");
        }
    }

    /**
     * Called on stop and on every dismissal. MediaRecorder.stop throws when no valid audio was
     * captured, and then the path is cleared so the clip cannot be accepted. The finally block
     * releases the recorder on both outcomes.
     */
    private void stopRecord() {
        try {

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

    // -------------------------MediaPlayer开始播放录音------------------------

    private void startPlayRecord() {
        // A fresh player is built on each play, from the section's voice file or recordFilePath.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.reset();
            // A stored voice URL takes priority; otherwise the clip just recorded at
            // recordFilePath is previewed.
            mPlayer.setDataSource(StringUtils.isNotBlank(sections.getVoiceURL())
                    ? sections.getVoiceURL() : recordFilePath);
            if (!mPlayer.isPlaying()) {
                mPlayer.prepare();
                mPlayer.start();
                // On completion the popup returns to its replay state through
                // MyMediaPlayerListener.
                mPlayer.setOnCompletionListener(new MyMediaPlayerListener());

            } else {
                mPlayer.pause();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is released but the field still points to it; the next start builds a new one
     * before use. Errors are only printed.
     */
    private void stopPlayRecord() {
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the preview ends, this restores the play icon, releases the player, shows the finish
     * button again and sets isPlay to true.
     */
    class MyMediaPlayerListener implements OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mIvRecordPlay.setImageResource(R.drawable.record_paly_pop_img);
            mTvRecordDesc.setText("播放完成");
            stopPlayRecord();
            mBtnRecordFinish.setVisibility(View.VISIBLE);
            isPlay = true;
        }

    }

    /**
     * Registered each time audio-bar playback starts, on the mMediaPlayer instance that was just
     * started.
     */
    class MyMediaPlayerListener2 implements OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion does the same teardown as a manual stop and sets isPlayRecord and
            // playerReleased, so the next tap rebuilds the player.
            mMediaPlayer.stop();
            mMediaPlayer.release();

            // 播放完成以后，重置进度
            playHandler.removeCallbacks(r);
            main_point_iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
            isPlayRecord = true;
            playerReleased = true;
            main_point_sb_audio.setProgress(0);
            mTvPlayTime.setText("00:00");
        }

    }

    /**
     * Posts r with no delay, so the bar updates at once, then every 100 ms.
     */
    private void startBarUpdate() {
        playHandler.post(r);
    }

    /**
     * Each pass reads the position and duration in milliseconds, sets the bar's max to the
     * duration, and places the progress and label. At 2,350 ms the label reads "00:02". It reposts
     * itself until stop, completion or onDestroy removes it.
     */
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            int currentPositon = mMediaPlayer.getCurrentPosition();
            mTvPlayTime.setText(showTime(currentPositon));

            int mMax = mMediaPlayer.getDuration();
            main_point_sb_audio.setMax(mMax);
            main_point_sb_audio.setProgress(currentPositon);

            playHandler.postDelayed(r, 100);
        }
    };

    /**
     * Because the bar's max is the duration in ms, progress can be passed to seekTo as is.
     * Programmatic updates from r have fromUser false and are ignored.
     */
    class NewWorkDetailListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && !isPlayRecord) {
                mMediaPlayer.seekTo(progress);

                mTvPlayTime.setText(showTime(progress));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    /**
     * Grid adapter showing each selected picture plus one trailing add cell; it shares the loader
     * options built in onCreate.
     */
    class MainPointAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public MainPointAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell for the add button; with no pictures the grid shows only that cell.
            return selectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views reuse their ViewHolder from the tag, so findViewById runs only when a
            // cell is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.new_write_cruces_item, parent, false);
                holder.new_write_cruces_item_img = (ImageView) convertView
                        .findViewById(R.id.new_write_cruces_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == selectedPicture.size()) {
                imageLoader.displayImage("drawable://2130838796",
                        holder.new_write_cruces_item_img, options);
            } else {
                imageLoader.displayImage("file://" + selectedPicture.get(position),
                        holder.new_write_cruces_item_img, options);
            }
            return convertView;
        }

        /**
         * Caches the cell's image view on the recycled row.
         */
        class ViewHolder {
            ImageView new_write_cruces_item_img;
        }

    }

}
