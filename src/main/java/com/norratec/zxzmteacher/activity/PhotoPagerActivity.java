/*
 * Shows a set of remote photos in a swipeable ViewPager with captions and, when the caller passes
 * a positive back_pic_ident, lets the user draw over the current photo. A tap on edit downloads
 * the current page's URL on a worker thread and saves it under CAMERA_PHOTO_PATH, named after the
 * page's token or the current time. The worker then posts message 1 to the main-thread handler,
 * which opens GraffitiActivity with a new "_graff" save path. The returned drawing is shown with
 * redo, close and finish buttons: finish stores a flag and the path in the "userInfo" preferences,
 * and close deletes the file. connImgPath, token, imgPath and imgPath_graff carry state between
 * the click handler, the worker and the handler.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.hzw.graffiti.GraffitiActivity;
import cn.hzw.graffiti.GraffitiParams;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key that keeps the pager page across activity recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    private TextView titleText;
    private Button backButton;
    private Button pic_editBt;
    private Button pic_resEditBt;
    private Button pic_closeBt;
    private Button pic_finishBt;
    private ImageView pic_showIv;   // 展示涂鸦图片
    private String graffiti_pic = "";
    private SharedPreferences sp;

    /**
     * URL of the page being edited; set on the UI thread before the worker starts, and read by
     * connectNet.
     */
    private String connImgPath = "";

    private static String IMG_TYPE = ".jpg";
    /**
     * Local copy of the downloaded photo, written by the worker and then read by the handler as
     * the drawing source.
     */
    private String imgPath = "";
    /**
     * Where GraffitiActivity saves the drawing; "" means there is no drawing result to redo, show
     * or save.
     */
    private String imgPath_graff = "";
    private static int PIC_GRAFFITI = 106;

    /**
     * Per-photo token used as the download file name, so downloading the same photo again
     * overwrites one file.
     */
    private String token = "";

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and GraffitiActivity is started from the UI thread after the worker finishes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (StringUtils.isNotBlank(imgPath)) { // 判断imagePath是否为null或空-图片涂鸦
                        GraffitiParams params = new GraffitiParams();
                        params.mImagePath = imgPath;
                        params.mPaintSize = 10;
                        // A fresh name per launch, for example <photo dir>12345_graff.jpg, so the
                        // original download is left untouched.
                        imgPath_graff = YzConstant.CAMERA_PHOTO_PATH + System.currentTimeMillis() + "_graff"
                                + IMG_TYPE;
                        params.mSavePath = imgPath_graff;
                        GraffitiActivity.startActivityForResult(PhotoPagerActivity.this, params, PIC_GRAFFITI);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * photoURLs, photoToken and descs are indexed by page position: entry i of each belongs to
     * page i.
     */
    private String[] photoURLs = null;
    private String[] photoToken = null;
    private String[] names;                 // 用于保存相片的原始名称
    private String[] descs;                 // 用于保存相片的描述说明
    DisplayImageOptions options;

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);

        sp = getSharedPreferences("userInfo", MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        // Defaults to page 0; a saved position from a recreated activity replaces it below.
        int pagerPosition = bundle.getInt("position", 0);

        photoURLs = bundle.getStringArray("PhotoURLs");
        photoToken = bundle.getStringArray("photoToken");

        names = bundle.getStringArray("names");
        descs = bundle.getStringArray("descs");
        // A value above 0 shows the edit button; 0 or an absent value hides it.
        int backPic_ident = bundle.getInt("back_pic_ident", 0);

        System.out.println(descs.toString());

        // Creates the photo directory before any download or drawing is saved into it.
        getFile();

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);
        pic_editBt = (Button) findViewById(R.id.pic_editBt);
        pic_showIv = (ImageView) findViewById(R.id.pic_showIv);
        pic_resEditBt = (Button) findViewById(R.id.pic_resEditBt);
        pic_closeBt = (Button) findViewById(R.id.pic_closeBt);
        pic_finishBt = (Button) findViewById(R.id.pic_finishBt);

        titleText.setText("");
        backButton.setVisibility(View.VISIBLE);
        if (backPic_ident > 0) {
            pic_editBt.setVisibility(View.VISIBLE);
        } else {
            pic_editBt.setVisibility(View.GONE);
        }

        // A failed load or an empty URI shows banner_error; RGB_565 uses 2 bytes per pixel instead
        // of ARGB_8888's 4, and the loaded photos are cached on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_error)
                .showImageOnFail(R.drawable.banner_error)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(photoURLs));
        // Called after setAdapter so that the pager has pages to move to.
        pager.setCurrentItem(pagerPosition);

        setListener();
    }

    private void getFile() {
        File file = new File(YzConstant.CAMERA_PHOTO_PATH);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories; its boolean result is ignored.
            file.mkdirs();
        }
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        pic_editBt.setOnClickListener(this);
        pic_resEditBt.setOnClickListener(this);
        pic_closeBt.setOnClickListener(this);
        pic_finishBt.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs the drawing request code, a result intent and RESULT_OK; the saved path comes back
        // under "key_image_path".
        if (requestCode == PIC_GRAFFITI && data != null && resultCode == RESULT_OK) {
            String path = data.getStringExtra("key_image_path");
            System.out.println("图片路径：" + path);
            System.out.println("图片路径1：" + imgPath_graff);
            if (StringUtils.isNotBlank(path)) {
                // Switches to result mode: the overlay and the redo, close and finish buttons
                // appear and edit is hidden.
                pic_showIv.setVisibility(View.VISIBLE);
                pic_editBt.setVisibility(View.GONE);
                pic_resEditBt.setVisibility(View.VISIBLE);
                pic_closeBt.setVisibility(View.VISIBLE);
                pic_finishBt.setVisibility(View.VISIBLE);

                imageLoader.displayImage("file://" + path, pic_showIv, options);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the current page index is saved for recreation.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.pic_closeBt: // 关闭涂鸦结果
                // Deletes the drawing and clears imgPath_graff so that redo's blank check no
                // longer points at a missing file, then restores the edit-only button layout.
                File file = new File(imgPath_graff);
                if (file.exists()) {
                    file.delete();
                }
                imgPath_graff = "";
                pic_showIv.setVisibility(View.GONE);
                pic_resEditBt.setVisibility(View.GONE);
                pic_finishBt.setVisibility(View.GONE);
                pic_editBt.setVisibility(View.VISIBLE);
                pic_closeBt.setVisibility(View.GONE);
                break;

            case R.id.pic_editBt: { // 点击编辑
                // Takes the page shown at tap time, so the URL and token come from the same index;
                // the download runs on a new thread to keep network work off the UI thread.
                int posi = pager.getCurrentItem();
                connImgPath = photoURLs[posi];
                token = photoToken[posi];
                new Thread(connectNet).start();
            }
            break;

            case R.id.pic_resEditBt:     // 重新涂鸦
                if (StringUtils.isNotBlank(imgPath_graff)) { // 判断imagePath是否为null或空-图片涂鸦
                    GraffitiParams params = new GraffitiParams();
                    // Source and save path are the same file, so each redo draws on top of the
                    // previous result.
                    params.mImagePath = imgPath_graff;
                    params.mPaintSize = 10;
                    params.mSavePath = imgPath_graff;
                    GraffitiActivity.startActivityForResult(this, params, PIC_GRAFFITI);
                }
                break;

            case R.id.pic_finishBt: { // 确定
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("is_editPic", true);
                editor.putString("graffiti_picPath", imgPath_graff);
                // commit writes synchronously, so is_editPic and graffiti_picPath are stored
                // before the activity finishes.
                editor.commit();
                finishActivity();
            }
            break;

            case R.id.backButton:
                finishActivity();
                break;

            default:
                break;
        }
    }

    /**
     * ----------------------------- 网络访问 start -------------------------------
     */
    private Runnable connectNet = new Runnable() {
        @Override
        public void run() {
            try {
                // A blank URL or a failed download shows a toast instead of starting the drawing
                // step.
                if (StringUtils.isNotBlank(connImgPath)) {
                    byte[] imgData = getImage(connImgPath);
                    if (imgData != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        // For example, token "abc" gives <photo dir>abc.jpg; without a token a
                        // millisecond timestamp is used as the name.
                        if (StringUtils.isNotBlank(token)) {
                            imgPath = YzConstant.CAMERA_PHOTO_PATH + token + IMG_TYPE;
                        } else {
                            imgPath = YzConstant.CAMERA_PHOTO_PATH + System.currentTimeMillis() + IMG_TYPE;
                        }
                        ImageThumbnail.savePhotoToSDCard_2(bitmap, imgPath, "");
                        // The bitmap is no longer needed after saving, so it is recycled before
                        // handing off to the handler.
                        bitmap.recycle();
                        handler.sendEmptyMessage(1);
                    } else {
                        Utils.toast(PhotoPagerActivity.this, "图片错误！");
                    }
                } else {
                    Utils.toast(PhotoPagerActivity.this, "图片路径为空！");
                }
            } catch (Exception e) {
                // Any exception is only printed; no message is sent, so the drawing screen does
                // not open.
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a GET with a 5 second connect timeout and returns the body bytes via
     * WorkEditActivity.readStream only on HTTP 200; otherwise it returns null, which run shows as
     * an image error.
     */
    public byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();

        if (conn.getResponseCode() == 200) {
            return WorkEditActivity.readStream(inStream);
        }
        return null;
    }

    /*
     * ------------------------------网络访问-end---------------------------
	 */

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * The URL list from the intent; its length is the page count.
         */
        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with attachToRoot false and then added by hand; the returned layout is the
            // key that isViewFromObject compares by identity.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.pv_image);
            TextView desc = (TextView) imageLayout.findViewById(R.id.tv_photo_desc);
            // descs is read with the same position, so it needs an entry for every URL.
            desc.setText(descs[position]);
            final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);

            imageLoader.displayImage(images[position], imageView, options);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null tells the pager there is no adapter state to save.
            return null;
        }
    }
}
