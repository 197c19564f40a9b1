package com.norratec.zxzmteacher.activity;

import android.media.MediaPlayer;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import org.json.JSONObject;

public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener {
    /**
     * Stays 0 until a response with code 1 arrives. A failed request keeps the previous value.
     */
    private int nowTime = 0;
    private NetAsynTask asynTask;

    private void loadIntent() {

    }

    /**
     * Builds the task that fetches the server's current time and stores it in nowTime.
     */
    private void initNowTimeTask() {
        asynTask = new NetAsynTask("find_students",
                "https://api.example:8902/AppSvr/GetTimeNow/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {

                    }

                    @Override
                    public void afterTask(String result) {
                        if (StringUtils.isBlank(result)) {
                            Utils.toast(NewHWEditMuchStudentAct1.this, "获取服务器当前时间出错！");
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                int code = response.getInt("code");
                                // Only code 1 updates nowTime. Any other code is shown in the
                                // toast, and the old value is kept.
                                if (code == 1) {
                                    nowTime = response.getInt("nowTime");
                                } else {
                                    Utils.toast(NewHWEditMuchStudentAct1.this, "未获取到服务器当前时间！" + code);
                                }
                            } catch (Exception ex) {
                                // A malformed body or a missing "code" or "nowTime" field ends up
                                // here. It is only logged, with no toast, so nowTime silently
                                // keeps its previous value.
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }
}
