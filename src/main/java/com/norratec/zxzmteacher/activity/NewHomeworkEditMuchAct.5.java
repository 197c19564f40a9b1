package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Screen that rates a homework with four star bars, attaches a note, pictures, voice and one
 * recorded video, and sends it with "multi" set to true. The player-prepared callback is required
 * by the interface but does nothing.
 */
@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {


    private NetAsynTask asynTask;
    private String userUuid = "";
    private Course course = null;
    private ReqHomeworkPack homework = new ReqHomeworkPack();
    private HomeworkAttachment backUpFeedBackInfo = new HomeworkAttachment();
    private int homeworkId = 0;

    private RatingBar work_ratingbar_1;
    private RatingBar work_ratingbar_2;
    private RatingBar work_ratingbar_3;
    private RatingBar work_ratingbar_4;
    private SharedPreferences sp;
    private SharedPreferences backSP;
    private RelativeLayout mRl_recordPlay;
    private RelativeLayout mLl_record;
    /**
     * SharedPreferences key holding the local path of the last finished recording. Every discard
     * path writes "" here so an old file is not offered again.
     */
    private String LOCALRECORD = "localRecordPath_Teacher_much";
    private int mVideoLength;
    private String mRecordPath;
    private ImageView mIv_preview;
    private Button mShoot_button;

    private boolean isRecording;  //判断是否有录制视频的操作
    private boolean recordFinish; //录制是否完成
    private ImageView mIv_close;
    private boolean isShowRecord = true;
    private MyGridView main_point_gv_pic;
    private MainPointAdapter adapter;


    private boolean isCloseGone = true;  //录制页面关闭的时候判断关闭的是哪个图标。
    private String mNetRecordPath;       //服务器视频地址


    private boolean isBaiduDelete;       //百度云视频删除

    /**
     * Counts successful sends. It is only raised after the server answers with code 1.
     */
    private int sendWorkState = 0;

    /**
     * 视频录制
     */
    private void startVideoRecord() {
        // mVideoLength is in seconds and only values above 5 start the recorder. For example, 10
        // gives a 10000 ms cap, while the minimum stays fixed at 1500 ms.
        if (mVideoLength > 5) {
            MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                    .fullScreen(false)
                    .smallVideoWidth(960)
                    .smallVideoHeight(960)
                    .recordTimeMax(mVideoLength * 1000)  //最大录制时间
                    .recordTimeMin(1500)   //最短录制时间
                    .maxFrameRate(20)
                    .videoBitrate(700000)  //视频录制码率
                    .captureThumbnailsTime(1)
                    .build();
            MediaRecorderActivity.goSmallVideoRecorder(this, VideoPlayerActivity.class.getName(), config);
        } else {

            Utils.toast(this, "视频录制时间最少设置5秒");
        }
    }


    /**
     * 删除百度云服务器视频
     *
     * @param objectKey
     */
    private void deleteBaiduYunRecord(final String objectKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // The stored path is cleared before the file is deleted. This keeps the
                        // preference from pointing at a missing file if the deletion is
                        // interrupted.
                        sp.edit().putString(LOCALRECORD, "").commit();
                        // mRecordPath must not be null here, since it is handed straight to File.
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        mRecordPath = "";
                        // Removes the server copy, then empties both the backup and the outgoing
                        // attachment video lists, so the next send carries no video.
                        Utils.deleteBaiduVideos(objectKey);
                        backUpFeedBackInfo.setVideos(new ArrayList<String>());
                        List<String> videoss = new ArrayList<>();
                        homework.getAttachment().setVideos(videoss);

                        isBaiduDelete = true;
                        isRecording = false;
                        recordFinish = false;
                        // A fresh adapter is set so the grid redraws after the flags above are
                        // reset. The recorder is then reopened at once.
                        adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                        main_point_gv_pic.setAdapter(adapter);
                        startVideoRecord();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    /**
     * 重新录制
     */
    private void reRecord() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Unlike the server-delete dialog, this keeps the server video and
                        // mNetRecordPath. Only the local file and its stored path are discarded
                        // before recording again.
                        sp.edit().putString(LOCALRECORD, "").commit();
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        isRecording = false;
                        mRecordPath = "";
                        recordFinish = false;
                        adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                        main_point_gv_pic.setAdapter(adapter);
                        startVideoRecord();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    /**
     * 删除录制
     */
    private void deleteRecord() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt3));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        sp.edit().putString(LOCALRECORD, "").commit();
                        // The server copy is removed only when a network path exists. A purely
                        // local recording skips straight to deleting the file.
                        if (!TextUtils.isEmpty(mNetRecordPath)) {

                            Utils.deleteBaiduVideos(mNetRecordPath);
                            backUpFeedBackInfo.setVideos(new ArrayList<String>());
                            List<String> videoss = new ArrayList<>();
                            homework.getAttachment().setVideos(videoss);
                            isBaiduDelete = true;
                            mNetRecordPath = "";
                        }

                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        isRecording = false;
                        // The record entry is shown again, but unlike the other dialogs the
                        // recorder is not reopened.
                        isShowRecord = true;
                        mRecordPath = "";
                        recordFinish = false;
                        adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                        main_point_gv_pic.setAdapter(adapter);
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    /**
     * 放弃录制
     */
    private void giveUpVideos() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.prompt1));
        dialog.setMessage(getResources().getString(R.string.video_prompt1));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Marks that this dialog, not the preview, triggered the close, so the
                        // separate close icon is shown instead.
                        isCloseGone = false;
                        sp.edit().putString(LOCALRECORD, "").commit();
                        File deleteFile = new File(mRecordPath);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        mRl_recordPlay.setVisibility(View.GONE);
                        mLl_record.setVisibility(View.GONE);
                        mIv_close.setVisibility(View.VISIBLE);
                        mShoot_button.setBackgroundResource(R.drawable.take_picture);
                        isShowRecord = true;
                        isRecording = false;
                        mRecordPath = "";
                        recordFinish = false;
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        VdsAgent.showDialog(dialog.create());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the only one handled, and only the first result is checked. An empty
        // result array, as after a cancelled prompt, shows nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Utils.toast(this);
            }
        }
    }

    /**
     * 视频录制完成
     */
    private void recordVideoFinish() {
        // Runs only once a path exists and recording has stopped. The path is then persisted under
        // LOCALRECORD so the clip can be found again through the preferences.
        if (!TextUtils.isEmpty(mRecordPath) && !isRecording) {
            mIv_preview.setImageDrawable(Utils.getPreViewBitmapDrawble(mRecordPath));
            sp.edit().putString(LOCALRECORD, mRecordPath).commit();
            adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
            main_point_gv_pic.setAdapter(adapter);
            mLl_record.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * 初始化作业消息提示任务
     */
    private void initSetMsg() {
        asynTask = new NetAsynTask("set_tea_msg_ident",
                "https://api.homework-server.example:8902/AppSvr/SetHomeworkMessage/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                    }

                    @Override
                    public void afterTask(String result) {

                        if (StringUtils.isBlank(result)) {
                            showToast(
                                    NewHomeworkEditMuchAct.this,
                                    getResources().getString(
                                            R.string.messageServer_error));
                            return;
                        }
                        int code;
                        JSONObject dataJson;
                        try {
                            dataJson = new JSONObject(result);
                            code = dataJson.getInt("code");
                            // Code 1 means success and is passed on as message 3. Other codes are
                            // shown with the code in parentheses, for example "(2)". A reply that
                            // is not JSON, or has no "code", is only printed and the user sees
                            // nothing.
                            if (code == 1) {
                                handler.sendEmptyMessage(3);
                            } else {
                                showToast(
                                        NewHomeworkEditMuchAct.this,
                                        getResources()
                                                .getString(
                                                        R.string.messageInfo_error)
                                                + "(" + code + ")");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 发送作业
     */
    private void sendHomework() {
        // Always sent empty.
        List<Sections> secList = new ArrayList<>();


        Map<String, Object> reqWork = new HashMap<>();
        reqWork.put("clientType", "2");
        reqWork.put("userUuid", userUuid);
        reqWork.put("studentUuid", "");
        reqWork.put("org_id", "" + course.getOrgId());
        reqWork.put("course_id", "" + course.getCourseId());
        reqWork.put("multi", true);
        reqWork.put("scheduleUuid", course.getScheduleUuid());
        // Sent as text, so the default 0 goes out as "0".
        reqWork.put("homework_id", "" + homeworkId);//最新批注成功的作业id
        // The date comes from the course end time, formatted as yyyy-MM-dd.
        reqWork.put("date", DateUtil.formatTimeToDateString(course.getTimeEnd(), "yyyy-MM-dd"));

        // Ratings are cut to whole stars, so 3.5 is sent as 3.
        reqWork.put("grade_1", (int) work_ratingbar_1.getRating());
        reqWork.put("grade_2", (int) work_ratingbar_2.getRating());
        reqWork.put("grade_3", (int) work_ratingbar_3.getRating());
        reqWork.put("grade_4", (int) work_ratingbar_4.getRating());
        reqWork.put("sections", secList);
        // The note, pictures, videos and voice are copied from the working attachment at send
        // time. Edits made after this point are not included.
        HomeworkTeaAttachment teaAttachment = new HomeworkTeaAttachment();
        teaAttachment.setNote(homework.getAttachment().getNote());
        teaAttachment.setPictureURLs(homework.getAttachment().getPictureURLs());
        teaAttachment.setPictures(homework.getAttachment().getPictures());
        teaAttachment.setVideos(homework.getAttachment().getVideos());
        teaAttachment.setVoice(homework.getAttachment().getVoice());
        teaAttachment.setVoiceURL(homework.getAttachment().getVoiceURL());
        reqWork.put("homework_attachment", teaAttachment);

        reqWork.put("homeworks", 1);
        // This must run before execute because it replaces asynTask with the send task. Otherwise
        // the request would go to whatever task asynTask last held.
        downHomeworkTask();
        asynTask.execute(reqWork);
        // Runs right after execute is called, not after the reply. afterTask closes the dialog
        // again on every path.
        disDialog();
    }

    /**
     * 发送作业数据到服务器
     */
    private void downHomeworkTask() {
        asynTask = new NetAsynTask("send_homework_ident",
                "https://api.homework-server.example:8902/AppSvr/SetStudentHomework/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                    }

                    @Override
                    public void afterTask(String result) {

                        // An empty reply is reported as a send failure and nothing local is
                        // cleared.
                        if (StringUtils.isBlank(result)) {
                            disDialog();
                            showToast(
                                    NewHomeworkEditMuchAct.this,
                                    getResources().getString(
                                            R.string.commentContent_error));
                            return;
                        }
                        int code = -1;
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            code = dataJson.getInt("code");
                            if (code == 1) {
                                // A reply without "homeworkId" throws here. In that case none of
                                // the success steps below run, and the finally block still closes
                                // the dialog.
                                dataJson.getInt("homeworkId");
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putBoolean("isSendWork", true);
                                edit.commit();
                                // Wipes every key in the backup preferences, not just this
                                // homework's, once the server has accepted the send.
                                backSP.edit().clear().commit();
                                showToast(
                                        NewHomeworkEditMuchAct.this,
                                        getResources().getString(
                                                R.string.commentContent_error1));

                                if (!isBaiduDelete) {
                                    isBaiduDelete = false;
                                }
                                // Clears the shared static list of pending homeworks so other
                                // screens no longer see them as waiting.
                                if (YzConstant.sendHomeworks.size() > 0) {
                                    YzConstant.sendHomeworks.clear();
                                }
                                sendWorkState++;
                                // Leaves the screen only on success. A non-1 code keeps the user
                                // here with the code shown in parentheses.
                                finishActivity();
                            } else {
                                showToast(
                                        NewHomeworkEditMuchAct.this,
                                        getResources().getString(
                                                R.string.commentContent_error2)
                                                + "(" + code + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            disDialog();
                        }
                    }
                });
    }

}
