package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {

    //录音计时
    private int currentSec = 0;//当前秒数
    private int currentMin = 0;//当前分数
    //录音文件路径
    private String recordFilePath = null;
    //录音播放标记
    private boolean isPlay = false;

    private View pointView;

    private ImageView mIv_close;
    private ProgressDialog dialog;
    private SharedPreferences sp;
    // 录制拍摄标识
    private int ident_video = 0;
    private TextView record_time_text_popup;
    private TextView voice_play_stateTv;
    private EditText main_point_tv_content;
    private MyGridView main_point_gv_pic;
    private MyGridView teacher_backGv;
    private MainPointAdapter adapter;
    private MainPointAdapter2 adapter2;
    private String cover;
    private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
    private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
    private RatingBar work_ratingbar_1;
    private RatingBar work_ratingbar_2;
    private RatingBar work_ratingbar_3;
    private RatingBar work_ratingbar_4;
    private Course courseInfo;
    private SharedPreferences backUpSP;
    private DisplayImageOptions options;
    private List<String> selectedPicture = new ArrayList<>();
    private List<String> selectedPicture2 = new ArrayList<>();
    private String currRecordTime = "";
    private String LOCALRECORD = "localRecordPath_Teacher:";
    private String LOCALRECORD2 = "localRecordPath_Teacher2:";
    private boolean isShowRecord = true;
    private boolean isShowRecord2 = true;
    private boolean isCloseGone = true;
    private boolean isCloseGone2 = true;
    private PopupWindow mVideoPop = null;
    private int tea_before = 0;
    private int tea_after = 0;
    private int nowTime = 0;
    private int sendHomeworkId = 0;
    private int todayCourse = 0;
    private int tobecomment = 0;
    private int sendWorkState = 0;

    // 隐藏关闭按钮
    private Handler mVideosHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An ident_video of 0 is handled like 1. A cleared isCloseGone flag skips exactly one
            // hide and then re-arms itself, so the next message hides the close button.
            if (ident_video <= 1) {
                if (isCloseGone) {
                    mIv_close.setVisibility(View.GONE);
                } else {
                    isCloseGone = true;
                }
            } else if (ident_video == 2) {
                if (isCloseGone2) {
                    mIv_close.setVisibility(View.GONE);
                } else {
                    isCloseGone2 = true;
                }
            }
        }
    };

    Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int i = (int) work_ratingbar_1.getRating()
                        + (int) work_ratingbar_2.getRating()
                        + (int) work_ratingbar_3.getRating()
                        + (int) work_ratingbar_4.getRating();
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    private void showPicture(List<String> pictureURLs) {
        // An empty list leaves the previous selection and the grid's visibility untouched. The
        // list is kept by reference, not copied.
        if (pictureURLs.size() > 0) {
            selectedPicture = pictureURLs;
            main_point_gv_pic.setVisibility(View.VISIBLE);
            // 给图片容器设值
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    private void startPlayVoice(String voiceURL) {
        // A blank URL leaves the previous path and the isPlay flag as they were.
        if (StringUtils.isNotBlank(voiceURL)) {
            recordFilePath = voiceURL;
            isPlay = true;
            voice_play_stateTv.setText("点击播放录音");
            // 给图片容器设值
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    /**
     * Treats the value as milliseconds since the epoch and reads only the minute and second
     * fields, so hours are dropped: 75000 gives "01:15" and 3725000 gives "02:05". Zero or
     * negative values return "00:00".
     */
    private String getBackVoiceTime(int voiceBackTime) {
        String sTime = "00:00";
        if (voiceBackTime > 0) {
            String minute = "";
            String second = "";
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date(voiceBackTime));
            int min = ca.get(Calendar.MINUTE);
            int sec = ca.get(Calendar.SECOND);
            if (min < 10) {
                minute = "0" + min;
            } else {
                minute = "" + min;
            }
            if (sec < 10) {
                second = "0" + sec;
            } else {
                second = "" + sec;
            }
            sTime = minute + ":" + second;
        }
        return sTime;
    }

    private int recentcomment = 0;
    private int history_homework = 0;
    private Handler recordHandler = new Handler();
    private Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs once a second and reposts itself, so it keeps ticking until its callbacks are
            // removed from recordHandler. After 65 ticks the text reads "01:05". The leading "0"
            // assumes minutes stay below 10.
            currentSec += 1;
            if (currentSec < 10) {
                currRecordTime = "0" + currentMin + ":0" + currentSec;
                record_time_text_popup.setText("0" + currentMin + ":0" + currentSec);
            } else if (currentSec >= 10 && currentSec < 60) {
                currRecordTime = "0" + currentMin + ":" + currentSec;
                record_time_text_popup.setText("0" + currentMin + ":" + currentSec);
            } else if (currentSec == 60) {
                currentMin += 1;
                currentSec = 0;
                currRecordTime = "0" + currentMin + ":0" + currentSec;
                record_time_text_popup.setText("0" + currentMin + ":0" + currentSec);
            }
            recordHandler.postDelayed(this, 1000);
        }
    };

    private void initDialog() {
        // The dialog is created only once. Repeated calls reuse the same instance.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在发送点评内容，请稍等。。。");
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    private void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean sdCardExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.homework_pic_error) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.homework_pic_error)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.homework_pic_error)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        pointView = View.inflate(this, R.layout.new_homework_edit_t, null);
        setContentView(pointView);
        // Storage state is read once at creation and is not refreshed afterwards.
        sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        getDay();
        // Views must be found before listeners are attached and before onResume reads them.
        findViews();
        setListener();
        initDialog();
        getFile();
    }

    private static int dayMin = 24 * 60 * 60;
    int beforeDate = 0;
    int currDate = 0;
    int tomorrowDate = 0;

    private void getDay() {
        String nowDate = DateUtil.now() + " 00:00:00";
        int curr = DateUtil.formatDate(nowDate);
        // dayMin is 86400 seconds. beforeDate is one day before today's midnight, and currDate is
        // one day after it.
        beforeDate = curr - dayMin;
        currDate = curr + dayMin;
    }

    private void getFile() {
        File videoDir = new File(YzConstant.USER_SOUND_PATH);
        // mkdirs also creates any missing parent directories. Existing directories are left as
        // they are.
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File videoDir2 = new File(YzConstant.USER_SILICOMPRESSOR);
        if (!videoDir2.exists()) {
            videoDir2.mkdirs();
        }
    }

    private void initVideoPath() {
    }

    private Handler videoHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 1 and 2 store the recorded path for the first or second grid and rebuild
                // that grid's adapter. Cases 3 and 4 show and hide the compression progress.
                case 1:
                    sp.edit().putString(LOCALRECORD, mRecordPath).commit();
                    adapter = new MainPointAdapter(NewHomeworkEditAct.this);
                    main_point_gv_pic.setAdapter(adapter);
                    break;
                case 2:
                    sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
                    adapter2 = new MainPointAdapter2(NewHomeworkEditAct.this);
                    teacher_backGv.setAdapter(adapter2);
                    break;
                case 3:
                    showProgressVideo("", "压缩中,可能需要几分钟时间。请不要关闭\n请稍等。。。",
                            -1);
                    break;
                case 4:
                    hideProgressVideo();
                    break;
            }
        }
    };

    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (checkCameraFocus(event)) {
                    }
                    break;
            }
            // Returning true consumes every touch on this view, including moves and releases.
            return true;
        }
    };

    public int RECORD_TIME_MAX = 60000;

    private String mRecordPath;
    private String mRecordPath2;
    private String mRecordPathTemp;
    private String mRecordPathTemp2;
    /**
     * ************************* 录制拍摄 *****************************
     */
    private boolean mHasStop = false;
    private boolean mHasStop2 = false;

    private boolean isShowShareImg = false;

    private long videoTime = 0;
    private long videoTime2 = 0;
    int checkState = -1;

    @Override
    protected void onResume() {
        super.onResume();
        if (!"未上".equals(cover)) {
            // The draft is stored in a preferences file named after the course start time, so each
            // course keeps its own draft. onStop writes to backUpSP under the same cover check, so
            // it depends on this assignment having run first.
            backUpSP = getSharedPreferences(courseInfo.getTimeBegin() + "", Context.MODE_PRIVATE);
            String tv_content = backUpSP.getString("tvContent", "");
            main_point_tv_content.setText(tv_content);
            String voice = backUpSP.getString("voice", "");
            teaHomework.setVoiceURL(voice);
            startPlayVoice(voice);
            // The set was written from a TreeSet, so duplicate picture paths were already merged.
            // Iteration order of the returned set is not guaranteed.
            Set<String> pictureSet = backUpSP.getStringSet("picture", null);
            if (pictureSet != null) {
                List<String> pictureList = new ArrayList<>();
                Iterator<String> iterator = pictureSet.iterator();
                while (iterator.hasNext()) {
                    pictureList.add(iterator.next());
                }
                teaHomework.setPictureURLs(pictureList);
                showPicture(pictureList);
            }
            // Ratings are stored as whole numbers, so any fractional star is lost between stop and
            // resume.
            int work_ratingbar_grade1 = backUpSP.getInt("work_ratingbar_1", 0);
            int work_ratingbar_grade2 = backUpSP.getInt("work_ratingbar_2", 0);
            int work_ratingbar_grade3 = backUpSP.getInt("work_ratingbar_3", 0);
            int work_ratingbar_grade4 = backUpSP.getInt("work_ratingbar_4", 0);
            work_ratingbar_1.setRating(work_ratingbar_grade1);
            work_ratingbar_2.setRating(work_ratingbar_grade2);
            work_ratingbar_3.setRating(work_ratingbar_grade3);
            work_ratingbar_4.setRating(work_ratingbar_grade4);
        }

        // This is a one-shot flag. It is cleared below whether or not a path was found, so the
        // edited picture is appended only once.
        boolean is_editPic = sp.getBoolean("is_editPic", false);
        if (is_editPic) {
            String graffiti_picPath = sp.getString("graffiti_picPath", "");
            if (StringUtils.isNotBlank(graffiti_picPath)) {
                selectedPicture2.add(graffiti_picPath);
                teaHomework2.setPictureURLs(selectedPicture2);
                handler.sendEmptyMessage(7);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("is_editPic", false);
            editor.commit();
        }
        // 1 fills the first grid and 2 fills the second. Both read the same temporary key.
        if (ident_video == 1) {
            mRecordPathTemp = sp.getString("video_temp_teacher", "");
            if (StringUtils.isNotBlank(mRecordPathTemp)) {
                mRecordPath = mRecordPathTemp;
                sp.edit().putString(LOCALRECORD, mRecordPath).commit();
                // 给视频容器设值
                adapter = new MainPointAdapter(this);
                main_point_gv_pic.setAdapter(adapter);
                // The temporary path is cleared once it has been taken, so a later resume does not
                // add the same video again.
                sp.edit().putString("video_temp_teacher", "").commit();
            }
        } else if (ident_video == 2) {
            mRecordPathTemp2 = sp.getString("video_temp_teacher", "");
            if (StringUtils.isNotBlank(mRecordPathTemp2)) {
                mRecordPath2 = mRecordPathTemp2;
                sp.edit().putString(LOCALRECORD2, mRecordPath2).commit();
                // 给视频容器设值
                adapter2 = new MainPointAdapter2(this);
                teacher_backGv.setAdapter(adapter2);
                sp.edit().putString("video_temp_teacher", "").commit();
            }

        }
    }

    @Override
    protected void onStop() {
        // This mirrors the check in onResume, because backUpSP is only set when cover is not "未上".
        if (!"未上".equals(cover)) {
            String tv_content = main_point_tv_content.getText().toString().trim(); //输入的文字内容
            String voice = teaHomework.getVoiceURL(); //录音
            List<String> pictureURLs = teaHomework.getPictureURLs(); //图片
            SharedPreferences.Editor edit = backUpSP.edit();

            edit.putString("tvContent", tv_content);
            // A null voice skips the write, so a voice saved earlier stays in the draft.
            if (voice != null) {
                edit.putString("voice", voice);
            }
            if (pictureURLs != null) {
                // The TreeSet drops duplicate paths and sorts them.
                Set<String> pictureSet = new TreeSet<String>();
                for (int i = 0; i < pictureURLs.size(); i++) {
                    pictureSet.add(pictureURLs.get(i));
                }
                edit.putStringSet("picture", pictureSet);
            }

            // The cast truncates the rating, so 3.5 stars is stored as 3.
            int work_ratingbar_grade1 = (int) work_ratingbar_1.getRating();
            int work_ratingbar_grade2 = (int) work_ratingbar_2.getRating();
            int work_ratingbar_grade3 = (int) work_ratingbar_3.getRating();
            int work_ratingbar_grade4 = (int) work_ratingbar_4.getRating();
            int ratingCount = (work_ratingbar_grade1 + work_ratingbar_grade2 + work_ratingbar_grade3 + work_ratingbar_grade4);

            edit.putInt("work_ratingbar_1", work_ratingbar_grade1);
            edit.putInt("work_ratingbar_2", work_ratingbar_grade2);
            edit.putInt("work_ratingbar_3", work_ratingbar_grade3);
            edit.putInt("work_ratingbar_4", work_ratingbar_grade4);
            edit.commit();
            // A non-null picture list counts as content even when it is empty. The "et" flag for
            // this schedule is only ever set to 1 here and never cleared.
            if (pictureURLs != null || !TextUtils.isEmpty(voice) || !TextUtils.isEmpty(tv_content) || (ratingCount) != 0) {
                SharedPreferences.Editor edit2 = sp.edit();
                edit2.putInt("et" + courseInfo.getScheduleUuid(), 1);
                edit2.commit();
            }
        }
        super.onStop();
    }
}
