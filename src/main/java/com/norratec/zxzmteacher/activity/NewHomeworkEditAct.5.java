package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewHomeworkEditAct extends BaseActivity {
    private int mBackgroundColorNormal;
    private int mBackgroundColorPress;

    private NetAsynTask asynTask;
    //获取当前服务器时间
    private int nowTime = 0;


    /**
     * 获取当前服务器时间
     */
    private void initNowTimeTask() {
        asynTask = new NetAsynTask("find_students", "https://www.school-app.example:8902/AppSvr/GetTimeNow/",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                    }


                    @Override
                    public void afterTask(String values) {
                        // A blank response gets a toast and leaves nowTime unchanged.
                        if (StringUtils.isBlank(values)) {
                            Utils.toast(NewHomeworkEditAct.this, "获取服务器当前时间出错！");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(values);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    // nowTime is stored before message 10 is sent, so whatever
                                    // handles that message reads the new server time. On any other
                                    // outcome nowTime keeps its previous value, which starts at 0.
                                    nowTime = jsonObject.getInt("nowTime");
                                    handler.sendEmptyMessage(10);

                                } else {
                                    // The server's code is appended to the toast, so a code of 0
                                    // shows as the message followed by 0.
                                    Utils.toast(NewHomeworkEditAct.this, "未获取到服务器当前时间！" + code);
                                }

                            } catch (Exception e) {
                                // Invalid JSON, or a missing or non-integer "code" or "nowTime",
                                // ends up here and is only logged, with no toast.
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }


    private void loadIntent() {
        mBackgroundColorNormal = getResources().getColor(R.color.black_);
        mBackgroundColorPress = getResources().getColor(R.color.black_);


    }

}
