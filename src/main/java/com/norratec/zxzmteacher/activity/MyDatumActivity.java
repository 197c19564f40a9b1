/*
 * Shows and edits the signed-in teacher's profile: avatar, nickname, phone account, sex and
 * birthday. Profile values come from the shared YzConstant.teacherInfo cache; when that is null, a
 * server fetch fills the cache and posts message 1 to handler, which fills the views. Each edit
 * runs as a NetAsynTask that an init...Task method builds into the single asynTask field just
 * before execute, and a result of 1 updates the cache. An avatar change is a chain of steps: the
 * picker or camera writes to facePath, then downImage gets an upload token and uploads with the
 * Qiniu UploadManager. initModifyFileKeyTask then saves the new key, and a delete task removes the
 * old key, or the new one if saving failed. facePath, fileKey and newFileKey carry state between
 * these steps.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的资料
 *
 */
public class MyDatumActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Activity request code for camera capture, matched in onActivityResult next to
     * PHOTO_PICKEY_WITH_DATA and the literal codes 3 (crop) and 13 (nickname screen).
     */
    private static final int CAMERA_WITH_DATA = 20510;
    private static final int PHOTO_PICKEY_WITH_DATA = 20520;
    /**
     * Permission request codes, matched only in onRequestPermissionsResult to resume the camera or
     * gallery action that asked for the permission.
     */
    private static final int CAMERA_CODE = 503;// 相机返回码
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 502;// 获取外存储写权限返回码
    private TextView titleText;// titleBar文本
    private Button backButton;// titleBar返回按钮
    private RelativeLayout my_datum_img_relative;//头像
    private RoundImageView my_datum_img;// 头像
    private RelativeLayout my_datum_nickname_linear;//昵称
    private TextView my_datum_nickname;// 昵称
    private TextView my_datum_account;// 账号
    private RelativeLayout my_datum_sex_relative;//性别
    private TextView my_datum_sex;//性别
    private RelativeLayout my_datum_brithday_relative;//生日
    private TextView my_datum_brithday;//生日
    private LinearLayout personal_profile_linear;
    /**
     * Set by getSDCradPath before each pick or capture. The picker or camera writes its output
     * here, and the upload, the bitmap decode and the cached icon URL all read it afterwards.
     */
    private String facePath = null;// 保存头像的SD卡物理路径
    private String faceName;// 保存图片名称
    private String IMAGE_TYPE = ".jpg";
    private SharedPreferences sp;
    /**
     * Key of the avatar currently saved on the server, taken from the cache in findViews and
     * handler. After a successful key change it becomes newFileKey, so the next change deletes
     * that one.
     */
    private String fileKey = null;// 原有头像key
    /**
     * Cleared at the start of each upload completion and set from the upload response key. The
     * key-save step reads it to record the new avatar or to delete it again.
     */
    private String newFileKey = null;// 上传服务器成功后返回的图片的key
    /**
     * Empty string when the "userInfo" preferences hold no userUuid; sent as-is with every
     * request.
     */
    private String userUuid = null;
    /**
     * Replaced by each init...Task method and by downImage and executed right after, so it always
     * refers to the most recently started request.
     */
    private NetAsynTask asynTask;
    /**
     * Pattern yyyyMMdd_HHmmss gives 15 characters (8 digits, underscore, 6 digits) for the avatar
     * file name built in getSDCradPath.
     */
    private SimpleDateFormat format = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_datum);

        // userUuid must be read before findViews, because findViews may send it straight away in
        // the profile fetch.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");

        // initPath and findViews run before setListener, which attaches listeners to the views
        // that findViews looks up.
        initPath();
        findViews();
        setListener();
    }

    /**
     * 上传图片路径的初始化
     *
     */
    private void initPath() {
        // facePath is still null when onCreate calls this, so the avatar directory is created up
        // front if it is absent.
        if (facePath == null) {
            String dirPath = YzConstant.SD_G_PATH;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * 初始化控件实例
     *
     */
    private void findViews() {
        // Created here, before any click can reach getSDCradPath, which formats with it.
        format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("我的资料");
        my_datum_img_relative = (RelativeLayout)findViewById(R.id.my_datum_img_relative);
        my_datum_img = (RoundImageView) findViewById(R.id.my_datum_img);
        my_datum_nickname_linear = (RelativeLayout)findViewById(R.id.my_datum_nickname_linear);
        my_datum_nickname = (TextView) findViewById(R.id.my_datum_nickname);
        my_datum_account = (TextView) findViewById(R.id.my_datum_account);
        my_datum_sex_relative = (RelativeLayout)findViewById(R.id.my_datum_sex_relative);
        my_datum_sex = (TextView) findViewById(R.id.my_datum_sex);
        my_datum_brithday_relative = (RelativeLayout)findViewById(R.id.my_datum_brithday_relative);
        my_datum_brithday = (TextView) findViewById(R.id.my_datum_brithday);
        personal_profile_linear = (LinearLayout) findViewById(R.id.personal_profile_linear);
        // A cached profile is shown directly. Otherwise the else branch fetches it, and handler
        // message 1 later fills the same views.
        if (YzConstant.teacherInfo != null) {
            String imageUrl = YzConstant.teacherInfo.getIconURL();
            String showName = YzConstant.teacherInfo.getName();
            String phone = YzConstant.teacherInfo.getPhone();
            int sex = YzConstant.teacherInfo.getSex();
            String birthday = YzConstant.teacherInfo.getBirthday();
            fileKey = YzConstant.teacherInfo.getIconKey();
            if (StringUtils.isNotBlank(imageUrl)) {
                // A first character of "h" marks a network URL. Anything else is loaded as a local
                // file, which is what initModifyFileKeyTask caches (facePath) after a successful
                // upload.
                if (imageUrl.substring(0, 1).equals("h")) {// 网络头像 http://
                    // Scaled and centre-cropped to 145x145; head_failed shows while loading and
                    // when loading fails.
                    Picasso.with(this).load(imageUrl)
                            .resize(145, 145).centerCrop()
                            .placeholder(R.drawable.head_failed)
                            .error(R.drawable.head_failed).into(my_datum_img);
                } else {
                    Picasso.with(this).load(new File(imageUrl))
                            .resize(145, 145).centerCrop()
                            .placeholder(R.drawable.head_failed)
                            .error(R.drawable.head_failed).into(my_datum_img);
                }
            } else {
                // No icon URL at all falls back to the same default drawable.
                my_datum_img.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            if (StringUtils.isNotBlank(showName)) {
                my_datum_nickname.setText(showName);
            }
            // The phone is set even when blank, unlike the name and birthday, which keep the
            // layout text when blank.
            my_datum_account.setText(phone);
            // Sex code 1 shows 男 and 2 shows 女; any other code leaves the layout's default text.
            if (sex == 1) {
                my_datum_sex.setText("男");
            } else if (sex == 2){
                my_datum_sex.setText("女");
            }
            if (StringUtils.isNotBlank(birthday)) {
                my_datum_brithday.setText(birthday);
            }
        } else {
            // clientType "2" and userUuid are the only parameters. The task must be built by
            // initTeacherInfoTask before it is executed.
            Map<String, Object> teacherMap = new HashMap<String, Object>();
            teacherMap.put("clientType", "2");
            teacherMap.put("userUuid", userUuid);
            initTeacherInfoTask();
            asynTask.execute(teacherMap);
        }
    }

    /**
     * 设置监听
     *
     */
    private void setListener() {
        MyDatumClickListener listener = new MyDatumClickListener();
        backButton.setOnClickListener(listener);
        my_datum_img_relative.setOnClickListener(listener);
        my_datum_nickname_linear.setOnClickListener(listener);
        // Sex and birthday rows use onTouch rather than the click listener; onTouch opens their
        // dialogs on ACTION_DOWN.
        my_datum_sex_relative.setOnTouchListener(this);
        my_datum_brithday_relative.setOnTouchListener(this);
        personal_profile_linear.setOnClickListener(listener);
    }

    /**
     * 获取SD卡路径
     *
     */
    private void getSDCradPath() {
        if (faceName != null) {
            faceName = null;
        }
        // The name is time-stamped to the second, so each pick normally writes a fresh file; two
        // picks within one second would reuse the same path.
        String timeStamp = format.format(new Date());
        faceName = "teacher_head_" + timeStamp + IMAGE_TYPE;
        File f = new File(YzConstant.SD_G_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The directory and name are joined with no separator, so the path relies on SD_G_PATH
        // ending in one.
        facePath = YzConstant.SD_G_PATH + faceName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The two request codes are checked separately. A grant resumes the action that asked for
        // it, with a fresh facePath, and a denial shows Utils.toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_CODE) {
            // An empty grantResults array (an interrupted request) counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getSDCradPath();
                doPickPhotoFromGallery(facePath);
            } else {
                Utils.toast(MyDatumActivity.this);
            }
        }
        if (requestCode == CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getSDCradPath();
                getImageFromCamera();
            } else {
                Utils.toast(MyDatumActivity.this);
            }
        }
    }

    /**
     * 初始化获取老师信息的异步线程
     */
    private void initTeacherInfoTask() {
        // The callback expects a JSON object. A code other than 1 shows the server error toast.
        asynTask = new NetAsynTask("find_students", "https://teacher-api.example:8902/AppSvr/TeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                // Every field is read with getString, getInt or getJSONArray, so any missing key
                // throws and lands in the catch with the same error toast; a response must carry
                // every field, including the orgList array.
                try {
                    JSONObject data = new JSONObject(result);
                    int code = data.getInt("code");
                    if (code == 1) {
                        TeacherInfo info = new TeacherInfo();
                        String name = data.getString("name");
                        int sex = data.getInt("sex");
                        String iconKey = data.getString("iconKey");
                        String iconURL = data.getString("iconURL");
                        String phone = data.getString("phone");
                        String email = data.getString("email");
                        String birthday = data.getString("birthday");
                        String address = data.getString("address");
                        String college = data.getString("college");
                        String major = data.getString("major");
                        String awarded = data.getString("awarded");
                        String introduction = data.getString("introduction");
                        List<Integer> orgList = new ArrayList<Integer>();
                        JSONArray orgArray = data.getJSONArray("orgList");
                        // Each orgList entry must be an integer, or getInt throws into the catch.
                        for (int i = 0; i < orgArray.length(); i ++) {
                            orgList.add(orgArray.getInt(i));
                        }
                        info.setName(name);
                        info.setSex(sex);
                        info.setIconKey(iconKey);
                        info.setIconURL(iconURL);
                        info.setPhone(phone);
                        info.setEmail(email);
                        info.setBirthday(birthday);
                        info.setAddress(address);
                        info.setCollege(college);
                        info.setMajor(major);
                        info.setAwarded(awarded);
                        info.setIntroduction(introduction);
                        info.setOrgList(orgList);
                        // The cache is assigned before the message is sent, because handler reads
                        // YzConstant.teacherInfo without a null check.
                        YzConstant.teacherInfo = info;
                        handler.sendEmptyMessage(1);
                    } else {
                        showToast(MyDatumActivity.this, "连接服务器出错喽");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(MyDatumActivity.this, "连接服务器出错喽");
                }
            }
        });
    }

    /**
     * 类的介绍: 昵称修改异步
     *
     */
    private void initModifyNameTask() {
        // The result is read as a plain integer string where 1 means success. A blank result shows
        // the network error toast.
        asynTask = new NetAsynTask("modify_teacher_name",
                "https://teacher-api.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isNotBlank(result)) {
                    if (Integer.parseInt(result) == 1) {
                        // On success the cached name is copied from the nickname view, so the view
                        // must already show the new name when this runs.
                        YzConstant.teacherInfo.setName(my_datum_nickname.getText().toString().trim());
                    } else {
                        showToast(MyDatumActivity.this, "信息修改失败");
                    }
                    // The progress dialog opened in beforeTask is dismissed on both the success
                    // and the failure branch.
                    dismissDialog();
                } else {
                    showToast(MyDatumActivity.this, "网络错误了");
                    dismissDialog();
                }
            }
        });

    }

    /**
     * 类的介绍: 修改性别异步
     * 
     */
    private void initModifySexTask() {
        asynTask = new NetAsynTask("modity_teacher_sex",
                "https://teacher-api.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isNotBlank(result)) {
                    int code = Integer.parseInt(result);
                    if (code == 1) {
                        // The new sex is read back from the view, which onTouch sets before
                        // executing this task, and maps 男 to 1 and 女 to 2. Any other text leaves
                        // the cache unchanged.
                        String showSex = my_datum_sex.getText().toString().trim();
                        if (YzConstant.teacherInfo != null && showSex.equals("男")) {
                            YzConstant.teacherInfo.setSex(1);
                        } else if (YzConstant.teacherInfo != null && showSex.equals("女")){
                            YzConstant.teacherInfo.setSex(2);
                        }
                    } else {
                        showToast(MyDatumActivity.this, "信息修改失败");
                    }
                    dismissDialog();
                } else {
                    showToast(MyDatumActivity.this, "网络错误了");
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Same protocol as the other change tasks: a plain integer result, with 1 meaning success.
     */
    private void initModityBirthdayTask() {
        asynTask = new NetAsynTask("modify_teacher_brithday",
                "https://teacher-api.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isNotBlank(result)) {
                    if (Integer.parseInt(result) == 1) {
                        if (YzConstant.teacherInfo != null) {
                            // The cached birthday comes from the view text, which the date dialog
                            // has already set in yyyy-MM-dd form.
                            YzConstant.teacherInfo.setBirthday(my_datum_brithday.getText().toString().trim());
                        }
                    } else {
                        showToast(MyDatumActivity.this, "信息修改失败");
                    }
                    dismissDialog();
                } else {
                    showToast(MyDatumActivity.this, "网络错误了");
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Handles only what 1, sent by the profile fetch after it fills the cache, and repeats the
     * display logic of findViews with that data.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    String imageUrl = YzConstant.teacherInfo.getIconURL();
                    String showName = YzConstant.teacherInfo.getName();
                    String phone = YzConstant.teacherInfo.getPhone();
                    int sex = YzConstant.teacherInfo.getSex();
                    String birthday = YzConstant.teacherInfo.getBirthday();
                    // fileKey is refreshed here too, so a later avatar change deletes the key that
                    // was just loaded.
                    fileKey = YzConstant.teacherInfo.getIconKey();
                    if (StringUtils.isNotBlank(imageUrl)) {
                        if (imageUrl.substring(0, 1).equals("h")) {// 网络头像 http://
                            Picasso.with(MyDatumActivity.this).load(imageUrl)
                                    .resize(145, 145).centerCrop()
                                    .placeholder(R.drawable.head_failed)
                                    .error(R.drawable.head_failed).into(my_datum_img);
                        } else {
                            Picasso.with(MyDatumActivity.this).load(new File(imageUrl))
                                    .resize(145, 145).centerCrop()
                                    .placeholder(R.drawable.head_failed)
                                    .error(R.drawable.head_failed).into(my_datum_img);
                        }
                    } else {
                        my_datum_img.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
                    }
                    if (StringUtils.isNotBlank(showName)) {
                        my_datum_nickname.setText(showName);
                    }
                    my_datum_account.setText(phone);
                    if (sex == 1) {
                        my_datum_sex.setText("男");
                    } else if (sex == 2){
                        my_datum_sex.setText("女");
                    }
                    if (StringUtils.isNotBlank(birthday)) {
                        my_datum_brithday.setText(birthday);
                    }
                }
                break;
            }
        }
    };

    /**
     * 类的介绍: 界面的点击事件监听器
     * 
     */
    class MyDatumClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Back, avatar, nickname and profile rows share this listener; a view id with no case
            // is ignored.
            switch (v.getId()) {
                case R.id.backButton:// titleBar返回按钮
                    finishActivity();
                    break;
                case R.id.my_datum_img_relative:// 设置头像
                    // The item index arrives as which: 0 is the gallery and 1 is the camera.
                    String[] items = new String[] { "在相册中选择", "照像机" };
                    Dialog dialog = new AlertDialog.Builder(MyDatumActivity.this)
                            .setTitle("\t\t头像设置")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    switch (which) {
                                        case 0:// 在相册中选择
                                            // The gallery path needs write storage because the
                                            // cropped image is written to facePath. If the
                                            // permission is held, the picker starts now; otherwise
                                            // onRequestPermissionsResult resumes it after a grant.
                                            if (Utils.getPermissions1(MyDatumActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                getSDCradPath();
                                                doPickPhotoFromGallery(facePath);
                                            } else {
                                                ActivityCompat.requestPermissions(MyDatumActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
                                            }
                                            break;
                                        case 1:// 照像获取
                                            // The camera follows the same pattern with
                                            // CAMERA_CODE, and getImageFromCamera reads facePath,
                                            // so getSDCradPath must run first.
                                            if (Utils.getPermissions1(MyDatumActivity.this, Manifest.permission.CAMERA)) {
                                                getSDCradPath();
                                                getImageFromCamera();
                                            } else {
                                                ActivityCompat.requestPermissions(MyDatumActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
                                            }
                                            break;
                                    }
                                }
                            }).setNegativeButton("取消", null).create();
                    VdsAgent.showDialog(dialog);
                    break;
                case R.id.my_datum_nickname_linear:// 昵称修改
                    // The nickname screen gets ident "name" and the current text. Its result comes
                    // back with code 13, and onActivityResult reads the "newName" extra.
                    Intent intent1 = new Intent(MyDatumActivity.this, MyDatumNameAct.class);
                    intent1.putExtra("ident", "name");
                    intent1.putExtra("modifyInfo", my_datum_nickname.getText().toString());
                    startActivityForResult(intent1, 13);
                    break;
                case R.id.personal_profile_linear:// 个人简介
                    Intent intent = new Intent(MyDatumActivity.this, PersonalProfileActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 从相册获取图片
     *
     */
    private void doPickPhotoFromGallery(String path) {
        // Asks the picker to crop to 1:1 at 540x540 and to write a JPEG to the given path rather
        // than return the bitmap in the result, since return-data is false.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 540);
        intent.putExtra("outputY", 540);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_PICKEY_WITH_DATA);
    }

    /**
     * 从相机获取图片
     *
     */
    private void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // The capture starts only when external storage is mounted, because the output file lives
        // there; otherwise a toast asks for an SD card.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to facePath. onActivityResult then runs
            // ImageThumbnail.save on that file before uploading it.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(facePath)));
            startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
        } else {
            Utils.toast(this, "请确认已经插入SD卡");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker, camera or crop is cancelled, nothing is
        // uploaded, because the file at facePath may never have been written.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Gallery, camera and crop results (code 3) all upload the file at facePath. Code 13 is
        // the nickname screen's reply.
        if (requestCode == PHOTO_PICKEY_WITH_DATA) {
            downImage(facePath);
        } else if (requestCode == CAMERA_WITH_DATA) {
            ImageThumbnail.save(facePath);
            downImage(facePath);
        } else if (requestCode == 3) {
            downImage(facePath);
        } else if (requestCode == 13) {
            // Concatenating with "" makes a missing newName extra show as the text null.
            String newName = data.getStringExtra("newName");
            my_datum_nickname.setText(newName + "");
        }
    }

    /**
     * Crop intent with the same 1:1, 540x540, write-to-facePath extras as the gallery pick; its
     * result comes back with request code 3 and is uploaded.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 540);
        intent.putExtra("outputY", 540);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(facePath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * 网络中的七牛上传图片
     *
     */
    private void downImage(final String path) {
        // First step of the avatar chain: the server returns an upload token for a file of this
        // size. The token step, the upload and the key save follow in the nested callbacks.
        final File f = new File(path);
        Map<String, Object> photoMap = new HashMap<String, Object>();
        try {
            // The size from Utils.getFileSize goes as size_limit. Any exception while building
            // this request is only printed, so no task runs and no dialog opens.
            int sizeLimit = Utils.getFileSize(this, f);// 取得文件大小
            photoMap.put("clientType", "2");
            photoMap.put("userUuid", userUuid);
            photoMap.put("file_key", "");
            photoMap.put("size_limit", sizeLimit + "");
            asynTask = new NetAsynTask("modify_teacher_head", "https://teacher-api.example:8902/AppSvr/ResUpToken/", new NetAsynTask.NetTaskCallback() {

                @Override
                public void beforeTask() {
                    showDialog();
                }

                @Override
                public void afterTask(String result) {
                    try {
                        if (StringUtils.isNotBlank(result)) {
                            JSONObject dataJson = new JSONObject(result);
                            // Code 1 means the response carries a token. Other codes and blank or
                            // unparsable results show the server error toast and close the dialog.
                            int state = dataJson.getInt("code");
                            if (state == 1) {
                                String token = dataJson.getString("token");
                                UploadManager uploadManager = new UploadManager();
                                // Uploads facePath, the same path that every caller passes as
                                // path. A null key lets the storage service assign one, which is
                                // read from the response's "key".
                                uploadManager.put(facePath, null, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key,
                                                         ResponseInfo info, JSONObject response) {
                                        // Cleared first so that a failed upload never leaves the
                                        // previous upload's key in place.
                                        newFileKey = null;
                                        if (info.isOK()) {
                                            try {
                                                newFileKey = response.getString("key");
                                                Map<String, Object> keyMap = new HashMap<String, Object>();
                                                keyMap.put("clientType", "2");
                                                keyMap.put("userUuid", userUuid);
                                                // The cached sex code is sent with the key change,
                                                // or 0 when no profile is cached.
                                                keyMap.put("userSex", (YzConstant.teacherInfo != null ? YzConstant.teacherInfo.getSex() : 0) + "");
                                                keyMap.put("file_key", newFileKey);
                                                // The key-save task must be built before execute. It
                                                // replaces asynTask, and its empty beforeTask keeps
                                                // the progress dialog from this upload open.
                                                initModifyFileKeyTask();
                                                asynTask.execute(keyMap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                showToast(MyDatumActivity.this, "头像上传失败");
                                                // Each failure path dismisses the dialog itself. On
                                                // success the dialog stays up until one of the
                                                // delete tasks closes it.
                                                dismissDialog();
                                            }
                                        } else {
                                            showToast(MyDatumActivity.this, "头像上传失败");
                                            dismissDialog();
                                        }
                                    }
                                }, null);
                            } else {
                                showToast(MyDatumActivity.this, "服务器出错！");
                                dismissDialog();
                            }
                        } else {
                            showToast(MyDatumActivity.this, "服务器出错！");
                            dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(MyDatumActivity.this, "服务器出错！");
                        dismissDialog();
                    }
                }
            });
            asynTask.execute(photoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 类的介绍: 修改图片key异步
     * 
     */
    private void initModifyFileKeyTask() {
        // Plain integer result: 1 means the server saved newFileKey as the avatar. Any other
        // number starts a delete of the new upload instead.
        asynTask = new NetAsynTask("modity_filekey_ident",
                "https://teacher-api.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isNotBlank(result)) {
                    try {
                        int code = Integer.parseInt(result);
                        if (code == 1) {
                            // The local file is decoded and shown directly, and its path becomes
                            // the cached icon URL. Because it does not start with "h", later
                            // screens load it as a file.
                            Bitmap bitMap = BitmapFactory.decodeFile(facePath);
                            my_datum_img.setImageBitmap(bitMap);
                            if (YzConstant.teacherInfo != null) {
                                YzConstant.teacherInfo.setIconURL(facePath);
                                YzConstant.teacherInfo.setIconKey(newFileKey);
                            }
                            showToast(MyDatumActivity.this, "头像修改成功");
                            Map<String, Object> delMap = new HashMap<String, Object>();
                            delMap.put("clientType", "2");
                            delMap.put("userUuid", userUuid);
                            // fileKey is the key of the avatar shown before this change, so this
                            // removes the previous avatar from storage now that the new key is
                            // saved.
                            delMap.put("file_key", fileKey);
                            // fileKey is updated only after the old key is in the delete request,
                            // so the next avatar change deletes this new key.
                            fileKey = newFileKey;
                            initDeleteKeyTask();
                            asynTask.execute(delMap);
                        } else {
                            // The key was rejected, so the just-uploaded file is deleted by
                            // newFileKey and the previous avatar stays as it is.
                            Map<String, Object> delMap = new HashMap<String, Object>();
                            delMap.put("clientType", "2");
                            delMap.put("userUuid", userUuid);
                            delMap.put("file_key", newFileKey);
                            initDeleteNewFileKeyTask();
                            asynTask.execute(delMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(MyDatumActivity.this, "更改头像Key服务器出错！");
                        // Parse failures and blank results end the chain here, closing the dialog
                        // with the key error toast.
                        dismissDialog();
                    }
                } else {
                    showToast(MyDatumActivity.this, "更改头像Key服务器出错！");
                    dismissDialog();
                }
            }
        });
    }

    /**
     * 类的介绍: 删除图片key的异步
     * 
     */
    private void initDeleteKeyTask() {
        // Last step after a successful change. The finally block closes the dialog whether or not
        // the response parses; the code value changes nothing.
        asynTask = new NetAsynTask("delete_file_ident", "https://teacher-api.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isNotBlank(result)) {
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        dataJson.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * 类的介绍: 头像key修改失败后删除新上传图片key的异步
     * 
     */
    private void initDeleteNewFileKeyTask() {
        // Same delete endpoint, used to roll back. Code 1 here means the rollback worked, so the
        // user is told the avatar change failed and can retry.
        asynTask = new NetAsynTask("delete_file_ident", "https://teacher-api.example:8902/AppSvr/ResDelete/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isNotBlank(result)) {
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        int code = dataJson.getInt("code");
                        if (code == 1) {
                            showToast(MyDatumActivity.this, "头像修改失败,请稍候再试");
                        } else {
                            showToast(MyDatumActivity.this, "更改头像Key服务器出错！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a dialog, so the rows respond on press rather than on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.my_datum_sex_relative) {//性别
                final String[] sex = {"男", "女"};//选项
                // The view's input type is TYPE_NULL only while the touch is forwarded to it, then
                // put back.
                int inType = my_datum_sex.getInputType();
                my_datum_sex.setInputType(InputType.TYPE_NULL);
                my_datum_sex.onTouchEvent(event);
                my_datum_sex.setInputType(inType);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择");
                builder.setItems(sex, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int item) {
                        VdsAgent.onClick(this, dialog, item);
                        // Picking the sex already shown just closes the dialog with no request.
                        String olderSex = my_datum_sex.getText().toString().trim();
                        if (olderSex.equals(sex[item])) {
                            dialog.dismiss();
                        } else {
                            // The view is updated before the task runs, because the sex task's
                            // success callback reads the new value from it.
                            my_datum_sex.setText(sex[item]);
                            Map<String, Object> sexMap = new HashMap<String, Object>();
                            sexMap.put("clientType", "2");
                            sexMap.put("userUuid", userUuid);
                            // 男 is sent as userSex 1 and 女 as 2, the codes that findViews and
                            // handler display.
                            if (sex[item].toString().trim().equals("男")) {
                                sexMap.put("userSex", "1");
                            } else if (sex[item].toString().trim().equals("女")) {
                                sexMap.put("userSex", "2");
                            }
                            dialog.dismiss();
                            initModifySexTask();
                            asynTask.execute(sexMap);
                        }
                    }
                });

                builder.setNegativeButton("取  消", null);
                Dialog dialog2 = builder.create();
                VdsAgent.showDialog(dialog2);

            } else if (v.getId() == R.id.my_datum_brithday_relative) {//生日
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = View.inflate(this, R.layout.add_baby_brithday_dialog, null);
                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
                builder.setView(view);
                // The text is taken as yyyy-MM-dd, the form the positive button writes. The month
                // is decremented because DatePicker months start at 0, so "-05-12" after the year
                // gives month index 4 and day 12.
                String date = my_datum_brithday.getText().toString().trim();

                // With no birthday shown, the picker starts at today's date.
                if (!"".equals(date) && date != null) {
                    String dates[] = date.split("-");
                    datePicker.init(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]), null);

                } else {

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    datePicker.init(cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), null);
                }

                int inType = my_datum_brithday.getInputType();
                my_datum_brithday.setInputType(InputType.TYPE_NULL);
                my_datum_brithday.onTouchEvent(event);
                my_datum_brithday.setInputType(inType);

                builder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                VdsAgent.onClick(this, dialog, which);

                                // Month and day are padded to two digits: month index 0 and day 7
                                // give "-01-07" after the year, matching the split above.
                                StringBuffer sb = new StringBuffer();
                                sb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));

                                String olderBri = my_datum_brithday.getText().toString().trim();
                                // An unchanged date cancels the dialog without a request.
                                if (olderBri.equals(sb.toString())) {
                                    dialog.cancel();
                                } else {
                                    // The view is set before the task runs, because its success
                                    // callback copies the birthday from the view into the cache.
                                    my_datum_brithday.setText(sb);
                                    Map<String, Object> briMap = new HashMap<String, Object>();
                                    briMap.put("clientType", "2");
                                    briMap.put("userUuid", userUuid);
                                    briMap.put("userBirthday", sb);
                                    // The cached sex code goes along with the birthday, as it does
                                    // with the new avatar key (0, which leaves it, when none is cached).
                                    briMap.put("userSex", (YzConstant.teacherInfo != null ? YzConstant.teacherInfo.getSex() : 0) + "");
                                    dialog.cancel();
                                    initModityBirthdayTask();
                                    asynTask.execute(briMap);
                                }
                            }
                        });
                builder.setNegativeButton("取  消", null);
                Dialog dialog2 = builder.create();
                VdsAgent.showDialog(dialog2);
            }
        }
        // Every touch on both rows is consumed, including the events that follow ACTION_DOWN.
        return true;
    }
}
