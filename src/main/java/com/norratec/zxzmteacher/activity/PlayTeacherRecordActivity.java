/*
 * Plays a teacher's recording stored in a Baidu BOS bucket under an object key and, when opened as
 * a parent, lets the user save it to the device. A local path cached for that key is read from the
 * userInfo preferences. If one exists, the play image plays it directly. Otherwise the object is
 * downloaded on a single background thread to external storage, and the worker posts to mHandler,
 * which starts playback on the main thread. mFile and isDownloaded are shared between that worker
 * and the UI, and onDestroy stores a completed download's path under the object key so the next
 * visit plays from disk.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mabeijianxi.smallvideorecord2.MediaRecorderBase;
import com.mabeijianxi.smallvideorecord2.SurfaceVideoView;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity itself is registered in initView as the player's prepared, play-state, error, info
 * and completion listener.
 */
public class PlayTeacherRecordActivity extends Activity implements SurfaceVideoView.OnPlayStateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    private SurfaceVideoView mRecordView;//视频播放的VideoView
    private ImageView mIv_record;
    private ImageView mIv_preview;//视频预览的ImageView
    private ImageView mIv_back;
    private Button save_videoBt;//家长保存视频按钮
    private SharedPreferences sp;
    /**
     * Request code for the storage read permission, asked for when play is tapped without it.
     */
    private static final int STORAGE_READ_REQUEST = 2;

    /**
     * Set when a tap on the video pauses it; the play handler then resumes without calling
     * setVideoPath again.
     */
    private boolean isPause;//视频暂停标识
    private String objectKey;//视频在百度上的key
    /**
     * Holds a local file path: the cached path from preferences, or the downloaded file once
     * message 0 arrives; empty means nothing is on disk yet.
     */
    private String baiduRecrodPath;//本地视频的地址
    private String video_ident;//视频身份标识
    /**
     * Written by the download worker and read on the main thread; it points at the tempVideo
     * directory after createFile and at the video file once the worker names it.
     */
    private File mFile;//家长保存视频的地址
    /**
     * Volatile because it is written on the download thread and read in onDestroy; it stays false
     * while a copy is in progress, so a partial file is neither cached nor kept.
     */
    private volatile boolean isDownloaded;//视频是否已完整下载
    /**
     * A single worker thread, so a second play or save tap queues behind a running download
     * instead of running alongside it.
     */
    private final ExecutorService mDownloadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created on the main thread, so its messages are handled there. Message 0 comes from
     * getObjectToBaiDu after a complete download and starts playback from the new file; message 1
     * comes from downloadVideo and shows the save-success toast.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Skips playback if the worker finishes after onDestroy has released and
                    // cleared the player.
                    if (mFile != null && mRecordView != null) {
                        baiduRecrodPath = mFile.getAbsolutePath();
                        mIv_preview.setVisibility(View.GONE);
                        if (StringUtils.isNotBlank(baiduRecrodPath)) {
                            mRecordView.setVideoPath(baiduRecrodPath);
                            mRecordView.start();
                        }

                    }
                    break;
                case 1:
                    Utils.toast(PlayTeacherRecordActivity.this, getResources().getString(R.string.save_videoSuccess));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    //创建视频保存目录
    private void createFile() {
        // Creates the tempVideo folder, and any missing parents, under external storage; mFile
        // stays on this directory until the caller reassigns it to the video file.
        mFile = new File(Environment.getExternalStorageDirectory() + "/yzjy/tempVideo/");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial is reported; after granting, the user has to tap play again because the
        // request does not resume anything.
        if (requestCode == STORAGE_READ_REQUEST && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Utils.toast(PlayTeacherRecordActivity.this);
        }
    }

    private void initData() {
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);

        Intent intent = getIntent();
        objectKey = intent.getStringExtra("recordPath");
        video_ident = intent.getStringExtra("video_ident");

        Log.d("PlayTeacherRecordActivi", objectKey);
        // The empty default means no cached copy, which sends the play tap to the download branch.
        baiduRecrodPath = sp.getString(objectKey, "");
        Log.d("PlayTeacherRecordActivi", "本地" + baiduRecrodPath);
        System.out.println("本地地址：" + baiduRecrodPath);
        if (!TextUtils.isEmpty(baiduRecrodPath)) {
            mIv_preview.setImageDrawable(Utils.getPreViewBitmapDrawble(baiduRecrodPath));
        }

        // Only the parent variant shows the save button; video_ident must be supplied, since a
        // null value throws here.
        if (video_ident.equals("video_parent")) {
            save_videoBt.setVisibility(View.VISIBLE);
        }

    }

    private void initEvent() {
        //视频播放完成后显示预览图，再次点击重新播放
        mRecordView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the thumbnail of whichever copy exists, preferring the downloaded file
                // over the cached path, then offers replay.
                if (mFile != null) {
                    mIv_preview.setImageDrawable(Utils.getPreViewBitmapDrawble(mFile.getAbsolutePath()));
                } else if (!TextUtils.isEmpty(baiduRecrodPath)) {
                    mIv_preview.setImageDrawable(Utils.getPreViewBitmapDrawble(baiduRecrodPath));
                }
                mIv_preview.setVisibility(View.VISIBLE);
                mIv_record.setVisibility(View.VISIBLE);
            }
        });

        mIv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //6.0权限判断，当点击从百度上播放时需要判断有未有本地存储权限
                if (Utils.getPermissions1(PlayTeacherRecordActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //判断本地播放地址是否存在
                    if (TextUtils.isEmpty(baiduRecrodPath)) {
                        //本地播放地址不存在，判断是否为wifi环境
                        if (Utils.isWiFi(PlayTeacherRecordActivity.this)) {
                            //有wifi环境,从baidu上播放
                            getObjectToBaiDu(objectKey);
                            // Hides the play image and shows the upload drawable in the preview
                            // until message 0 hides it and starts playback.
                            mIv_record.setVisibility(View.GONE);
                            mIv_preview.setImageResource(R.drawable.upload);
                        } else {
                            //非wifi环境，提示用户使用流量播放
                            AlertDialog.Builder selectBuilder = new AlertDialog.Builder(PlayTeacherRecordActivity.this);
                            selectBuilder.setTitle("温馨提示");
                            selectBuilder.setMessage("检测到您正在使用3G/4G网络,建议在wifi环境下播放，确定要使用流量播放?");
                            selectBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    getObjectToBaiDu(objectKey);
                                    mIv_record.setVisibility(View.GONE);
                                    mIv_preview.setImageResource(R.drawable.upload);
                                }
                            });
                            // A null listener only dismisses the dialog, so nothing is downloaded
                            // on "否".
                            selectBuilder.setNegativeButton("否", null);
                            AlertDialog selectDialog = selectBuilder.create();
                            VdsAgent.showDialog(selectDialog);
                        }
                    } else {
                        //本地地址存在，直接播放
                        if (!isPause) {
                            mRecordView.setVideoPath(baiduRecrodPath);
                        }
                        mIv_record.setVisibility(View.GONE);
                        mIv_preview.setVisibility(View.GONE);
                        mRecordView.start();
                    }
                } else {
                    // The result arrives in onRequestPermissionsResult under STORAGE_READ_REQUEST.
                    ActivityCompat.requestPermissions(PlayTeacherRecordActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_READ_REQUEST);
                }
            }
        });

        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        mRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The play image is gone only during playback, so a tap pauses only a playing
                // video.
                if (mIv_record.getVisibility() == View.GONE) {
                    mRecordView.pause();
                    mIv_record.setVisibility(View.VISIBLE);
                    isPause = true;
                }
            }
        });

        //保存视频事件(仅家长端显示)
        save_videoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A tap does nothing when no object key was passed in.
                if (StringUtils.isNotBlank(objectKey)) {
                    downloadVideo(objectKey);
                }
            }
        });
    }

    private void initView() {
        setContentView(R.layout.act_playrecord);
        mRecordView = (SurfaceVideoView) findViewById(R.id.video_view);

        mIv_record = (ImageView) findViewById(R.id.iv_record);
        mIv_preview = (ImageView) findViewById(R.id.iv_preview);
        mIv_back = (ImageView) findViewById(R.id.iv_back);
        save_videoBt = (Button) findViewById(R.id.save_videoBt);

        int videoWidth = getScreenWidth(this);
        // Sets the height to the screen width divided by the recorder's height-to-width ratio; for
        // example, a 1080-pixel-wide screen with a ratio of 0.75 gets a height of 1440. The 1.0f
        // forces floating-point division.
        int videoHight = (int) (videoWidth / (MediaRecorderBase.SMALL_VIDEO_HEIGHT / (MediaRecorderBase.SMALL_VIDEO_WIDTH * 1.0f)));
        mRecordView.getLayoutParams().height = videoHight;
        mRecordView.requestLayout();
        mIv_preview.getLayoutParams().height = videoHight;
        mIv_preview.requestLayout();


        // initEvent later installs a separate completion listener on this same view as well.
        mRecordView.setOnPreparedListener(this);
        mRecordView.setOnPlayStateListener(this);
        mRecordView.setOnErrorListener(this);
        mRecordView.setOnInfoListener(this);
        mRecordView.setOnCompletionListener(this);
    }

    //获取屏幕宽度
    public int getScreenWidth(Activity context) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.widthPixels;
    }

    @Override
    protected void onDestroy() {
        // Saving the path only after a complete copy lets initData find it under the same key next
        // time; commit writes it synchronously before the activity goes.
        if (mFile != null && isDownloaded) {
            System.out.println("file:" + mFile.getAbsolutePath());
            sp.edit().putString(objectKey, mFile.getAbsolutePath()).commit();
        }
        if (mRecordView != null) {
            mRecordView.release();
            mRecordView = null;
        }
        // shutdown lets a queued or running download finish but accepts no new tasks.
        mDownloadExecutor.shutdown();
        super.onDestroy();
    }

    //从百度上下载视频缓存后播放(老师和家长端都有)
    public void getObjectToBaiDu(final String objectKey) {
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials("YOUR_BCE_ACCESS_KEY_ID", "YOUR_BCE_SECRET_ACCESS_KEY"));
        config.setEndpoint(HttpUrl.of("https://gz.bcebos.com"));// 设置域名
        final BosClient client = new BosClient(config);
        // The network read and file write run on the worker thread, since Android forbids network
        // access on the main thread.
        mDownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BosObject object = client.getObject("kaka-com", objectKey);
                    object.getObjectMetadata();
                    InputStream objectContent = object.getObjectContent();
                    // Makes sure the directory exists before the file is opened there; the object
                    // key becomes the file name.
                    createFile();
                    mFile = new File(Environment.getExternalStorageDirectory() + "/yzjy/tempVideo/", objectKey);

                    FileOutputStream fos = null;

                    try {
                        // Cleared before writing so that a failure below leaves it false and the
                        // catch deletes the partial file.
                        isDownloaded = false;
                        try {
                            fos = new FileOutputStream(mFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Rethrown after logging so the outer catch removes the file and no
                            // playback message is sent.
                            throw e;
                        }

                        int length = -1;
                        byte[] buf = new byte[2048];
                        // read returns -1 only at end of stream; each chunk of up to 2048 bytes is
                        // written as it is read.
                        while ((length = objectContent.read(buf)) >= 0) {
                            fos.write(buf, 0, length);
                        }
                    } finally {
                        objectContent.close();
                        if (fos != null) {
                            fos.close();
                        }
                    }
                    // Reached only after the whole object is on disk, so message 0 never plays a
                    // partial file.
                    isDownloaded = true;
                    mHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A fully written file is kept even if a later step throws.
                    if (!isDownloaded && mFile != null) {
                        mFile.delete();
                    }
                }

            }
        });
    }

    //从百度上下载并保存到本地(家长端下载视频)
    public void downloadVideo(final String objectKey) {
        //保存视频到本地
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials("YOUR_BCE_ACCESS_KEY_ID", "YOUR_BCE_SECRET_ACCESS_KEY"));
        config.setEndpoint(HttpUrl.of("https://gz.bcebos.com"));// 设置域名
        final BosClient client = new BosClient(config);
        mDownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BosObject object = client.getObject("kaka-com", objectKey);
                    object.getObjectMetadata(); // 获取object的元数据
                    InputStream objectContent = object.getObjectContent();//获取输入流信息

                    createFile();

                    mFile = new File(Environment.getExternalStorageDirectory() + "/yzjy/tempVideo/", objectKey);
                    // An existing file with this name counts as already saved, so the download is
                    // skipped and success is reported at once.
                    if (!mFile.exists()) {
                        //本地存储路径不存在，重新创建，并写入数据
                        isDownloaded = false;
                        mFile.createNewFile();

                        FileOutputStream fos = null;

                        try {
                            fos = new FileOutputStream(mFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        int length = -1;
                        byte[] buf = new byte[2048];
                        while ((length = objectContent.read(buf)) >= 0) {
                            fos.write(buf, 0, length);
                        }
                        objectContent.close();
                        fos.close();
                        // The success toast is posted only after the stream is fully copied and
                        // both streams are closed.
                        isDownloaded = true;
                        mHandler.sendEmptyMessage(1);
                    } else {
                        isDownloaded = true;
                        mHandler.sendEmptyMessage(1);
                        if (objectContent != null) {
                            objectContent.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written file so the next save tap downloads again instead
                    // of treating it as saved.
                    if (!isDownloaded && mFile != null) {
                        mFile.delete();
                    }
                }
            }
        });
    }

    @Override
    public void onStateChanged(boolean isPlaying) {

    }

    @Override

    public void onCompletion(MediaPlayer mp) {
        // Pauses at the end and shows the play image so the user can start again.
        mRecordView.pause();
        mIv_record.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error closes the screen; returning false marks the error as unhandled,
        // which under the MediaPlayer contract also triggers the completion listener.
        finish();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Applies the current system volume and starts, so playback begins as soon as the source
        // is prepared.
        mRecordView.setVolume(SurfaceVideoView.getSystemVolumn(this));
        mRecordView.start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Pauses while the player buffers and resumes when buffering ends, skipping both once the
        // activity is finishing; returning false leaves the event unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    mRecordView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    mRecordView.start();
                }
                break;
        }
        return false;
    }
}
