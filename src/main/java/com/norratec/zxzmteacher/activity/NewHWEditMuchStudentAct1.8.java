package com.norratec.zxzmteacher.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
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
 * 布置多个学生作业界面
 *
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener{
    //当前录音时间
    private int currentSec = 0;
    private int currentMin = 0;
    //网络异步访问
    private NetAsynTask asynTask;
    private MediaPlayer mPlayer = null;

    Dialog checkDialog;

    /**
     * Per slot, Count is how many uploads have succeeded and Amount how many are expected. The
     * slot 2 fields end in 2.
     */
    private int picCount;
    private int picCount2;
    private int picAmount;
    private int picAmount2;
    private int voiceCount;
    private int voiceCount2;
    private int voiceAmount;
    private int voiceAmount2;

    //录音分区中的项

    private RelativeLayout mLl_record;//录音主布局view
    private LinearLayout ll_video_popup;//图片选取pop
    private TextView record_time_text_popup;//录音时间控件
    private ImageView record_img_start;//开始录音控件
    private LinearLayout record_img_start_gzbj;//灰色色四个小图标，灰色圆圈背景
    private ImageView record_img_play;//播放录音控件

    private ImageView record_img_stop;//停止录音控件
    private RelativeLayout record_relative_img_popup;//pop里相对布局容器
    private View record_popup_select_view;//中间竖的分割线

    private TextView record_text_popup;//录音提示文字控件
    private LinearLayout re_recording_linear;//重录图片和文字布局控件


    private boolean isRecording;
    private boolean isRecording2;
    // 是否存在SD卡
    private boolean sdCardExit = false;
    //录音路径
    private String mRecordPath;
    private String mRecordPath2;
    //录音文件储存路径
    private String recordFilePath = null;
    private String recordFileName = null;
    private String recordFilePath2 = null;
    //文件类型
    private String RECORD_TYPE = ".m4a";

    // 录音
    private LinearLayout mLlPop;
    private View pointView;
    private PopupWindow recordPop = null;
    private RelativeLayout recordRlPop;
    //pop弹出框
    private PopupWindow mPop = null;
    private PopupWindow mVideoPop = null;
    private List<String> pictures = new ArrayList<String>();
    private List<String> pictures2 = new ArrayList<String>();

    private MainPointAdapter adapter;
    private MyGridView main_point_gv_pic;
    private MainPointAdapter2 adapter2;
    private MyGridView teacher_backGv;
    private SharedPreferences backUpSP;
    private SharedPreferences sp;

    private String userUuid = "";

    /**
     * Each ident value selects slot 1 (teaHomework, pictures) or slot 2 (teaHomework2, pictures2).
     */
    private int ident_pic = 0;
    private int ident_voice = 0;
    private int ident_video = 0;

    private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
    private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();

    private Handler recordHandler = new Handler();

    /**
     * SharedPreferences keys for each slot's cached recording path.
     */
    private String LOCALRECORD = "localRecordPath_Teacher_much:";
    private String LOCALRECORD2 = "localRecordPath_Teacher_much2:";

    /**
     * 录音界面返回结果
     */
    private void recordVideoFinish() {
        // ident_video 0 and 1 both select the first slot (mRecordPath and the first grid). 2
        // selects the second.
        if (ident_video <= 1) {
            if (!TextUtils.isEmpty(mRecordPath)) {
                // Acts only once recording has stopped. While isRecording is set, the path is not
                // cached and the grid is not rebuilt.
                if (!isRecording) {
                    Log.d("NewHomeworkEditAct", "没有" + mRecordPath);
                    //缓存录音路径
                    sp.edit().putString(LOCALRECORD, mRecordPath).commit();
                    // A fresh adapter makes the grid rebind and pick up the new recording.
                    adapter = new MainPointAdapter(NewHWEditMuchStudentAct1.this);
                    main_point_gv_pic.setAdapter(adapter);
                    mLl_record.setVisibility(View.GONE);
                }
            }
        } else if (ident_video == 2) {
            if (!TextUtils.isEmpty(mRecordPath2)) {
                if (!isRecording2) {
                    Log.d("NewHomeworkEditAct", "没有" + mRecordPath2);
                    //缓存录音路径
                    sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
                    adapter2 = new MainPointAdapter2(NewHWEditMuchStudentAct1.this);
                    teacher_backGv.setAdapter(adapter2);
                    mLl_record.setVisibility(View.GONE);
                }
            }
        }
    }

    // 加载考勤验证task
    private void initCheckworkTask() {
        // Builds the task only. It is not executed here.
        asynTask = new NetAsynTask("attendance_ident", "https://www.app-server.example:8902/AppSvr/Attendance/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                // checkDialog is closed before the progress dialog opens, so the two are never
                // shown together.
                if (checkDialog.isShowing()) {
                    checkDialog.dismiss();
                }
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isBlank(result)) {
                    Utils.toast(NewHWEditMuchStudentAct1.this, "服务器连接错误");
                    dismissDialog();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Only code 1 is success, and it posts message 3 to handler. Any other
                        // code is shown and the dialog closed. A JSON error only prints the trace
                        // and leaves the dialog open.
                        if (code == 1) {
                            handler.sendEmptyMessage(3);
                        } else {
                            Utils.toast(NewHWEditMuchStudentAct1.this, code);
                            dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 加载考勤通知task
    private void initCheckworkNotfiyTask() {
        // Both callbacks are empty, so the reply is not read.
        asynTask = new NetAsynTask("attendance_notfiy_ident", "https://www.app-server.example/weChat/attendancePush", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {

            }
        });
    }

    private void refreshRecord() {
        // Stops any recording and playback before the file is deleted.
        stopRecord();
        if (mPlayer != null) {
            stopPlayRecord();
        }
        if (ident_voice == 1) {
            if (StringUtils.isNotBlank(recordFilePath)) {
                // A path starting with "http" is remote and is only cleared. A local file is
                // deleted from disk first. substring(0, 4) needs at least four characters.
                if (!"http".equals(recordFilePath.substring(0, 4))) {
                    File file = new File(recordFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                recordFilePath = "";
                teaHomework.setVoiceURL(recordFilePath);
            }
        } else if (ident_voice == 2) {
            if (StringUtils.isNotBlank(recordFilePath2)) {
                if (!"http".equals(recordFilePath2.substring(0, 4))) {
                    File file = new File(recordFilePath2);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                recordFilePath2 = "";
                teaHomework2.setVoiceURL(recordFilePath2);
            }
        }

        // Resets the pop to its start state: the start button and grey icons are shown, and the
        // re-record, play and timer views are hidden.
        record_relative_img_popup.setVisibility(View.VISIBLE);//录音主布局显示
        record_img_start_gzbj.setVisibility(View.VISIBLE);//灰色色四个小图标，灰色圆圈背景打开
        record_popup_select_view.setVisibility(View.VISIBLE);//中间竖的分割线打开
        re_recording_linear.setVisibility(View.GONE);//重录图片和文字布局
        record_img_play.setVisibility(View.GONE);//pop里播放录音
        record_time_text_popup.setVisibility(View.GONE);//pop里下方显示的录音时间
        record_time_text_popup.setText("00:00");
        record_text_popup.setText("点击开始录音");
        record_text_popup.setVisibility(View.GONE);
        record_img_start.setVisibility(View.VISIBLE);

        if (ident_voice == 1) {
            SharedPreferences.Editor editor = backUpSP.edit();
            // Putting null removes the key, so slot 1's voice and text entries are dropped. Slot 2
            // stores an empty voice string instead.
            editor.putString("voice", null);
            editor.putString("tvContent", null);
            editor.commit();
        } else if (ident_voice == 2) {
            SharedPreferences.Editor editor = backUpSP.edit();
            editor.putString("voice2", "");
            editor.putString("tvContent2", null);
            editor.commit();
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // Without sdCardExit only a toast is shown, and no record path is assigned.
        if (!sdCardExit) {
            showToast(NewHWEditMuchStudentAct1.this, "请插入SD存储卡");
        } else {
            // The timer restarts at 00:00 for each take.
            currentSec = 0;
            currentMin = 0;
            record_img_start.setVisibility(View.GONE);
            record_img_stop.setVisibility(View.VISIBLE);
            record_img_play.setVisibility(View.GONE);
            re_recording_linear.setVisibility(View.VISIBLE);
            // Named "record_" + current epoch milliseconds + RECORD_TYPE, e.g. record_1234.m4a for
            // millis 1234, so takes started in different milliseconds never share a file.
            recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;

            if (ident_voice == 1)
                recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
            else if (ident_voice == 2)
                recordFilePath2 = YzConstant.USER_SOUND_PATH + recordFileName;

            // recordRunnable first runs 500 ms from now. The recorder is started right after this
            // call.
            recordHandler.postDelayed(recordRunnable, 500);
            startRecord();
        }
    }

    /**
     * 显示录音pop
     */
    private void displayRecordPOP() {
        recordRlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        // Any non-null PopupWindow passes instanceof, so the pop is shown through
        // VdsAgent.showAtLocation.
        if (!(recordPop instanceof PopupWindow)) {
            recordPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
        } else {
            VdsAgent.showAtLocation(recordPop, pointView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void clearRecordPop() {
        recordPop.dismiss();
        recordRlPop.clearAnimation();
    }

    //选择照片或视频时候
    private void displayVideoPOP() {
        ll_video_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        // Same branch as in displayRecordPOP: a non-null pop goes through VdsAgent.
        if (!(mVideoPop instanceof PopupWindow)) {
            mVideoPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
        } else {
            VdsAgent.showAtLocation(mVideoPop, pointView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void clearVideoPop() {
        mVideoPop.dismiss();
        ll_video_popup.clearAnimation();
    }

    //多张图片添加文件对话框
    private void displayPOP() {
        mLlPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        // Same branch as in displayRecordPOP: a non-null pop goes through VdsAgent.
        if (!(mPop instanceof PopupWindow)) {
            mPop.showAtLocation(pointView, Gravity.BOTTOM, 0, 0);
        } else {
            VdsAgent.showAtLocation(mPop, pointView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void clearPop() {
        mPop.dismiss();
        mLlPop.clearAnimation();
    }

    /**
     * Two steps: get an upload token from ResUpToken, sized by the file, then upload the local
     * file with Qiniu's UploadManager. The key passed is null, and the key stored is the one
     * returned in the response.
     */
    private void downImage(String url) {
        final File f = new File(url);
        final String path = url;
        Map<String, Object> imgMap = new HashMap<String, Object>();
        try {
            // size_limit is the local file's size as reported by Utils.getFileSize, sent as a
            // string.
            int sizeLimit = Utils.getFileSize(NewHWEditMuchStudentAct1.this, f);
            imgMap.put("clientType", "2");
            imgMap.put("userUuid", userUuid);
            imgMap.put("file_key", "");
            imgMap.put("size_limit", sizeLimit + "");
            asynTask = new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
                @Override
                public void beforeTask() {

                }

                @Override
                public void afterTask(String result) {
                    try {
                        if (StringUtils.isBlank(result)) {
                            showToast(NewHWEditMuchStudentAct1.this, "获取上传图片凭证服务器出错！");
                        } else {
                            JSONObject dataJson = new JSONObject(result);
                            int code = dataJson.getInt("code");
                            if (code == 1) {
                                String token = dataJson.getString("token");
                                UploadManager uploadManager = new UploadManager();
                                uploadManager.put(path, null, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        try {
                                            if (info.isOK()) {
                                                // ident_pic is read when the upload completes, not
                                                // when it started, so the slot it picks is whichever
                                                // is current at that moment.
                                                if (ident_pic == 1) {
                                                    // The first key attaches pictures (or pictures2) as
                                                    // the homework's list, so later keys land in that
                                                    // same list.
                                                    if (teaHomework.getPictures() == null) {
                                                        teaHomework.setPictures(pictures);
                                                        teaHomework.getPictures().add(response.getString("key"));
                                                    } else {
                                                        teaHomework.getPictures().add(response.getString("key"));
                                                    }
                                                    // Counts only successful uploads. When the count
                                                    // reaches picAmount, the chain moves on: to
                                                    // uploadVoice if voiceAmount is nonzero, else
                                                    // straight to sendHomework. With picAmount 0 this
                                                    // never fires, so nothing here moves the chain on.
                                                    picCount++;
                                                    if (picAmount != 0 && picAmount == picCount) {
                                                        if (voiceAmount == 0) {
                                                            sendHomework();
                                                        } else {
                                                            uploadVoice();
                                                        }
                                                    }
                                                } else if (ident_pic == 2) {
                                                    if (teaHomework2.getPictures() == null) {
                                                        teaHomework2.setPictures(pictures2);
                                                        teaHomework2.getPictures().add(response.getString("key"));
                                                    } else {
                                                        teaHomework2.getPictures().add(response.getString("key"));
                                                    }
                                                    // Same rule for slot 2, using picCount2, picAmount2
                                                    // and voiceAmount2.
                                                    picCount2++;
                                                    if (picAmount2 != 0 && picAmount2 == picCount2) {
                                                        if (voiceAmount2 == 0) {
                                                            sendHomework();
                                                        } else {
                                                            uploadVoice();
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A failed upload leaves picCount short of
                                                // picAmount, so the chain stops here and only the
                                                // dialog is closed.
                                                showToast(NewHWEditMuchStudentAct1.this, "上传图片出错");
                                                disDialog();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            } else {
                                showToast(NewHWEditMuchStudentAct1.this, "获取上传图片凭证出错！错误码(" + code + ")");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            asynTask.execute(imgMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on ident_pic, not ident_voice. Only a local path is uploaded. A blank path, or one
     * starting with "http", is left as is and nothing further is called from here.
     */
    private void uploadVoice() {
        if (ident_pic == 1) {
            String file_key = teaHomework.getVoiceURL();
            if (StringUtils.isNotBlank(file_key)) {
                if (!"http".equals(file_key.substring(0, 4))) {
                    // A voice key already on the homework is deleted on the server before the new
                    // file is uploaded.
                    if (StringUtils.isNotBlank(teaHomework.getVoice())) {
                        delVoice();
                    }
                    downVoice(file_key);
                }
            }
        } else if (ident_pic == 2) {
            String file_key = teaHomework2.getVoiceURL();
            if (StringUtils.isNotBlank(file_key)) {
                if (!"http".equals(file_key.substring(0, 4))) {
                    if (StringUtils.isNotBlank(teaHomework2.getVoice())) {
                        delVoice();
                    }
                    downVoice(file_key);
                }
            }
        }
    }

    private void delVoice() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("clientType", "2");
        map.put("userUuid", userUuid);
        if (ident_pic == 1) {
            map.put("file_key", teaHomework.getVoice());
        } else if (ident_pic == 2) {
            map.put("file_key", teaHomework2.getVoice());
        }
        // asynTask is shared by every request, so the delete task is built right before its
        // execute. downVoice then replaces the field with the token task.
        initDelVoiceTask();
        asynTask.execute(map);
    }

    private void downVoice(String url) {
        final File f = new File(url);
        final String path = url;
        Map<String, Object> voMap = new HashMap<String, Object>();
        try {
            int sizeLimit = Utils.getFileSize(NewHWEditMuchStudentAct1.this, f);
            voMap.put("clientType", "2");
            voMap.put("userUuid", userUuid);
            voMap.put("file_key", "");
            voMap.put("size_limit", sizeLimit + "");
            // Same token request as for images, but the upload result fills the voice field and
            // voice counters.
            asynTask = new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {
                @Override
                public void beforeTask() {

                }

                @Override
                public void afterTask(String result) {
                    try {
                        if (StringUtils.isBlank(result)) {
                            showToast(NewHWEditMuchStudentAct1.this, "获取上传录音凭证服务器出错！");
                        } else {
                            JSONObject dataJson = new JSONObject(result);
                            int code = dataJson.getInt("code");
                            if (code == 1) {
                                String token = dataJson.getString("token");
                                UploadManager uploadManager = new UploadManager();
                                uploadManager.put(path, null, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        try {
                                            if (info.isOK()) {
                                                if (ident_pic == 1) {
                                                    // The returned key goes into the voice field, while
                                                    // voiceURL keeps the local path.
                                                    teaHomework.setVoice(response.getString("key"));
                                                    voiceCount++;
                                                    // Same rule as images: sendHomework runs only once
                                                    // voiceCount reaches a nonzero voiceAmount, and a
                                                    // failed upload never counts.
                                                    if (voiceAmount != 0 && voiceAmount == voiceCount) {
                                                        sendHomework();
                                                    }
                                                } else if (ident_pic == 2) {
                                                    teaHomework2.setVoice(response.getString("key"));
                                                    voiceCount2++;
                                                    if (voiceAmount2 != 0 && voiceAmount2 == voiceCount2) {
                                                        sendHomework();
                                                    }
                                                }
                                            } else {
                                                showToast(NewHWEditMuchStudentAct1.this, "上传录音出错");
                                                disDialog();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            } else {
                                showToast(NewHWEditMuchStudentAct1.this, "获取上传录音凭证出错！错误码(" + code + ")");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            asynTask.execute(voMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载删除七牛文件task
    private void initDelVoiceTask() {
        asynTask = new NetAsynTask("delete_file_ident", "https://www.app-server.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                // A blank reply closes the dialog. A code other than 1 is ignored. The voice
                // upload is started without waiting for this result.
                if (StringUtils.isBlank(result)) {
                    disDialog();
                    showToast(NewHWEditMuchStudentAct1.this, "删除七牛录音出错");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // Success is only logged.
                            System.out.println("删除七牛录音成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
