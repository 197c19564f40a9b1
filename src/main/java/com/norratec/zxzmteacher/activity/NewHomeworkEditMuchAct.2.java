package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.CharacterParser;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewHomeworkEditMuchAct extends BaseActivity implements MediaPlayer.OnPreparedListener {
    private InputMethodManager imm;
    private boolean sdCardExit = false;

    private EditText main_point_tv_content;// 输入框

    private boolean isPlay = false;

    private MyGridView main_point_gv_pic;

    private MainPointAdapter adapter;

    private List<String> selectedPicture = new ArrayList<String>();
    private ReqHomeworkPack homework = new ReqHomeworkPack();

    private RelativeLayout voice_play_relative;
    private TextView voice_play_stateTv;

    private DisplayImageOptions options;
    private ProgressDialog dialog;
    private ProgressDialog editDialog;

    //排序部分
    private CharacterParser characterParser;

    private SharedPreferences sp;
    private String LOCALRECORD = "localRecordPath_Teacher_much";

    private boolean isCloseGone = true;
    /**
     * Message 0 hides the close icon, unless isCloseGone was cleared first; then that one hide is
     * skipped and the flag is reset, so the next message 0 hides it. Message 1 stops the
     * recording.
     */
    private Handler mVideosHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (isCloseGone)
                        mIv_close.setVisibility(View.GONE);
                    else
                        isCloseGone = true;

                    break;
                case 1:
                    stopRecordVideo();
                    break;
            }
        }
    };

    private SharedPreferences backSP;

    /**
     * 关闭视频录制窗口图标
     * */
    private ImageView mIv_close;

    private View pointView;
    private PopupWindow mVideoPop = null;

    private boolean isShowShareImg = false;

    int beforeDate = 0;
    int currDate = 0;
    /**
     * Seconds in one day (24 × 60 × 60 = 86400).
     */
    private static int dayMin = 86400;
    private long videoTime = 0;
    private int tea_before = 0;
    private int tea_after = 0;
    private int nowTime = 0;

    /**
     * SharedPreferences用来实现文字留存
     */
    private TextWatcher textWatcher = new TextWatcher() {//运用TextWatcher监听，追加新内容即时贮存
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit overwrites "backEt" with the trimmed text. commit() writes synchronously,
            // so the saved draft is current after each keystroke.
            String content = main_point_tv_content.getText().toString().trim();
            SharedPreferences.Editor editor = backSP.edit();
            if (content != null) {
                editor.putString("backEt", content);
                editor.commit();
            }
        }
    };

    private int sendWorkState = 0;

    /**
     * Message 1 clears the recording. Both voice fields on the attachment are set to the same
     * empty path, and the player row is hidden.
     */
    private Handler delHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recordFilePath = "";
                    homework.getAttachment().setVoiceURL(recordFilePath);
                    homework.getAttachment().setVoice(recordFilePath);
                    voice_play_relative.setVisibility(View.GONE);
                    showToast(NewHomeworkEditMuchAct.this, getResources().getString(R.string.delete_record));
                    break;
            }

        }
    };
    private Handler videoHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // The record path is saved under LOCALRECORD before the adapter is rebuilt, so
                    // the grid is redrawn after the path is stored.
                    sp.edit().putString(LOCALRECORD, mRecordPath).commit();

                    adapter = new MainPointAdapter(NewHomeworkEditMuchAct.this);
                    main_point_gv_pic.setAdapter(adapter);
                    break;

            }
        }
    };

    /**
     * video相关属性
     */
    private String mRecordPath;
    private String recordFilePath = null;
    /**
     * -1 means no item is selected.
     */
    private int selectPosition = -1;
    /**
     * 60秒
     */
    public int RECORD_TIME_MAX = 1000 * 60;
    private boolean mHasStop = false;

    // 按下时检查相机对焦
    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (checkCameraFocus(event)) {
                    }
                    break;
            }
            // Every touch is consumed, but only ACTION_DOWN checks the focus.
            return true;
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * An empty list leaves the current pictures and the grid as they were. A non-empty list is
     * kept by reference, not copied.
     */
    private void showPicture(List<String> pictureURLs) { // 显示图片
        if (pictureURLs.size() > 0) {
            selectedPicture = pictureURLs;
            main_point_gv_pic.setVisibility(View.VISIBLE);
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    /**
     * A blank URL is ignored. Otherwise this stores the path, sets the play label and rebuilds the
     * grid adapter; no MediaPlayer call is made here.
     */
    private void startPlayVoice(String voiceURL) {
        if (StringUtils.isNotBlank(voiceURL)) {

            this.recordFilePath = voiceURL;

            isPlay = true;
            voice_play_stateTv.setText(R.string.chick_playRecord);
            adapter = new MainPointAdapter(this);
            main_point_gv_pic.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.homework_pic_error) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.homework_pic_error)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.homework_pic_error) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();// 构建完成

        pointView = View.inflate(this, R.layout.new_homework_edit_much, null);
        setContentView(pointView);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // True only when external storage reports MEDIA_MOUNTED.
        sdCardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        getDay();
        // This creates USER_SOUND_PATH if it is missing. The result of mkdirs() is not checked.
        getFile();
        initDialog();
        findViews();
        setListener();
    }

    //获取时间戳
    private void getDay() {
        // This takes today at 00:00:00 and builds a window one day either side of it. For example,
        // curr = 1000000 gives beforeDate = 913600 and currDate = 1086400.
        String nowDate = DateUtil.now() + " 00:00:00";
        int curr = DateUtil.formatDate(nowDate);
        beforeDate = curr - dayMin;
        currDate = dayMin + curr;
    }

    //创建文件夹
    private void getFile() {
        File f = new File(YzConstant.USER_SOUND_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private void initDialog() {
        // The null checks make repeated calls reuse the existing dialogs. Touching outside a
        // dialog does not dismiss it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.nuderwaySend_comment));
            dialog.setCanceledOnTouchOutside(false);
        }

        if (editDialog == null) {
            editDialog = new ProgressDialog(this);
            editDialog.setMessage(getResources().getString(R.string.please_wait));
            editDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showEditDialog() {
        if (editDialog != null) {
            // The dialog is shown through VdsAgent rather than by calling show() directly.
            VdsAgent.showDialog(editDialog);
        }
    }

    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
    }

    /**
     * The parent name takes priority, then the student name. If both are blank the result is "". A
     * first pinyin letter outside A–Z becomes "#". For example, a name whose pinyin starts with
     * "zhang" gives "Z".
     */
    private String getSortLetter(String parentName, String studentName) {
        String sortString = "";
        if (StringUtils.isNotBlank(parentName)) {
            String pinyin = characterParser.getSelling(parentName);
            sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
        } else if (StringUtils.isNotBlank(studentName)) {
            String pinyin = characterParser.getSelling(studentName);
            sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
        }
        return sortString;
    }
}
