/*
 * Shows a PDF whose address comes from the ResClassDetailList passed in the intent, and reports
 * how long it was on screen when the screen closes. A worker thread opens an HTTP stream and
 * signals downHandler, which loads that stream into the PDFView on the main thread; a
 * DownloadManager status check can instead load a saved file from the SD path. A Handler-driven
 * runnable counts seconds in showFoot from initData until onDestroy. onDestroy closes the stream,
 * stops the counter and sends the count with the resource id and user uuid through a NetAsynTask.
 * The destroyed flag is shared by onDestroy and the worker thread under the activity's lock.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.shockwave.pdfium.PdfDocument;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ResClassDetailList;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowPDFAct extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    private NetAsynTask asynTask;
    private ResClassDetailList detailList;
    private HttpURLConnection urlConnection;
    private InputStream is;
    /**
     * Set in onDestroy and read by the download thread, both inside synchronized blocks on the
     * activity, so the thread sees the close.
     */
    private boolean destroyed;
    private SharedPreferences sp;
    private String uuid;
    private String userPhone = "";
    private Handler handler = new Handler();
    private MyRunnable runnable;
    /**
     * Seconds counted by MyRunnable while the screen is open, sent as "time" in onDestroy.
     */
    private int showFoot = 0;

    String url = "http://www.cals.uidaho.edu/edComm/curricula/CustRel_curriculum/content/sample.pdf";
    private String fileName = "sample.pdf";
    private DownloadManager downloadManager;
    private long mTaskId;
    private String filePath = "/yzjy/downloadFile/";
    /**
     * Zero-based page last reported by onPageChanged, used as the starting page when a document is
     * loaded.
     */
    private int pageNumber = 0;
    @BindView(R.id.pdfViewPager)
    PDFView pdfViewPager;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_user_phone)
    TextView tvUserPhone;
    /**
     * Created on the main thread at construction, so handleMessage runs there and may touch the
     * PDFView; message 1 loads the network stream in is, message 2 loads the downloaded file.
     */
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pdfViewPager.fromStream(is)
                            .defaultPage(pageNumber)
                            .onPageChange(ShowPDFAct.this)
                            .enableAnnotationRendering(true)
                            .onLoad(ShowPDFAct.this)
                            .scrollHandle(new DefaultScrollHandle(ShowPDFAct.this))
                            .spacing(10) // in dp
                            .onPageError(ShowPDFAct.this)
                            .load();
                    break;
                case 2:
                    pdfViewPager.fromFile(new File(YzConstant.SD_PATH + filePath + fileName))
                            .defaultPage(pageNumber)
                            .onPageChange(ShowPDFAct.this)
                            .enableAnnotationRendering(true)
                            .onLoad(ShowPDFAct.this)
                            .scrollHandle(new DefaultScrollHandle(ShowPDFAct.this))
                            .spacing(10) // in dp
                            .onPageError(ShowPDFAct.this)
                            .load();
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    /**
     * Looks up the DownloadManager task with id mTaskId and, only when it reports
     * STATUS_SUCCESSFUL, asks downHandler to load the file at SD_PATH + filePath + fileName.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);//筛选下载任务，传入任务ID，可变参数
        Cursor c = downloadManager.query(query);
        // An empty cursor, meaning no task with that id, is ignored.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    System.out.println(">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    System.out.println(">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    System.out.println(">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    System.out.println(">>>下载完成");
                    System.out.println(YzConstant.SD_PATH+filePath+fileName);
                    downHandler.sendEmptyMessage(2);
                    break;
                case DownloadManager.STATUS_FAILED:
                    System.out.println(">>>下载失败");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.show_pdf);
        // Binding has to follow setContentView so the annotated views exist, and must precede
        // initData, which writes to tvUserPhone.
        ButterKnife.bind(this);
        initData();
        setListener();
    }

    /**
     * Reads the resource and stored user details, starts the background fetch when a source URL is
     * present, and starts the seconds counter.
     */
    private void initData() {
        detailList = (ResClassDetailList) getIntent().getSerializableExtra("detailList");
        sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        uuid = sp.getString("userUuid", "");
        userPhone = sp.getString("userPhone", "");
        tvUserPhone.setText("" + userPhone);

        if (StringUtils.isNotBlank(this.detailList.getSourseUrl())) {
            // The connection is opened off the main thread because Android refuses network access
            // on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL myUrl = null;
                    try {
                        myUrl = new URL(detailList.getSourseUrl());
                        urlConnection = (HttpURLConnection) myUrl.openConnection();
                        is = urlConnection.getInputStream();
                        // If onDestroy already ran while connecting, the stream is closed here and
                        // no load message is sent, so nothing is loaded into a finished screen.
                        synchronized (ShowPDFAct.this) {
                            if (destroyed) {
                                if (is != null) {
                                    is.close();
                                }
                                urlConnection.disconnect();
                                return;
                            }
                        }
                        if (is == null) {
                            throw new RuntimeException("数据流为空");
                        } else {
                            downHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();


        }

        // The null check keeps a second counter from being posted, which would make showFoot rise
        // twice per second.
        if (runnable == null) {
            runnable = new MyRunnable();
            handler.postDelayed(runnable, 0);
        }
        setTitle(detailList.getTiltle());
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        setTitle(String.format("%s %s / %s", detailList.getTiltle(), page + 1, pageCount));
        System.out.println(String.format("%s %s / %s", detailList.getTiltle(), page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        // Only prints the document's metadata once loading finishes.
        PdfDocument.Meta meta = pdfViewPager.getDocumentMeta();
        System.out.println("123123123");
        System.out.println(meta.getTitle());
        System.out.println(meta.getAuthor());
        System.out.println(meta.getCreationDate());
        System.out.println(meta.getKeywords());
        printBookmarksTree(pdfViewPager.getTableOfContents(), "-");
    }

    /**
     * 递归方法
     *
     * @param tree
     * @param sep
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        System.out.println("加载出错："+page);
    }

    protected void setDownloadListener() {

    }

    /**
     * @description:初始化监听器
     */
    private void setListener() {
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

    }

    private void updateLayout() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            destroyed = true;
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        // Stops the counter, so showFoot below holds the final number of ticks.
        handler.removeCallbacks(runnable);
        // 加入消息记录
        System.out.println("showFoot:"+showFoot);
        // Watch record: resource id, user uuid and the counted seconds, with fixed values for
        // userType, isBook and time_current.
        Map<String,Object> map = new HashMap<>();
        map.put("photoId", detailList.getId());
        map.put("userUuid", uuid);
        map.put("time", showFoot);
        map.put("userType", 1);
        map.put("isBook", 0);
        map.put("time_current", 0);
        // A new task is built on each destroy, since the map is handed to its execute call right
        // after.
        initFootTask();
        asynTask.execute(map);
    }

    private void initFootTask() {
        asynTask = new NetAsynTask("foot_info_ident", "https://service.example/app/resourse/watchResoureRecord", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
            }
        });
    }

    /**
     * Runs on handler's main thread; the first run is posted with no delay and each run posts
     * itself again one second later, so after 2.5 s it has run at 0, 1000 and 2000 ms and showFoot
     * is 3.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            showFoot++;
            handler.postDelayed(this, 1000);
        }

    }
}
