/*
 * Success screen for password recovery, which sends the user back to login either after three
 * seconds or when the button is pressed. Both paths call `goActivity`, which runs its body once.
 * That body closes the three earlier recovery screens and any login screen through their static
 * `instance` fields, then opens a fresh login screen.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BackPassWord4Activity extends BaseActivity {

    private Button back_password_success;
    private TextView titleText;
    private Timer timer;
    /**
     * Guards against the timer and a button press both triggering the redirect.
     */
    private final AtomicBoolean redirected = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_password_4);
        titleText = (TextView) this.findViewById(R.id.titleText);
        titleText.setText("密码修改成功");
        back_password_success = (Button) this.findViewById(R.id.back_password_success);

        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                goActivity();
            }
        };
        // Fires once, 3000 ms after creation, on the `Timer`'s own thread.
        timer.schedule(task, 3000);

        back_password_success.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goActivity();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the scheduled task from firing after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void goActivity() {
        // Only the first caller flips the flag from false to true; any later call returns at once.
        if (!redirected.compareAndSet(false, true)) {
            return;
        }
        // stop the pending auto-redirect so the login screen is opened only once
        timer.cancel();
        if (null != BackPassWord1Activity.instance) {
            BackPassWord1Activity.instance.finish();
        }
        if (null != BackPassWord2Activity.instance) {
            BackPassWord2Activity.instance.finish();
        }
        if (null != BackPassWord3Activity.instance) {
            BackPassWord3Activity.instance.finish();
        }
        // The existing login screen is closed so the new one started below is the only one.
        if (LoginActivity.instance != null) {
            LoginActivity.instance.finish();
        }
        Intent intent = new Intent(BackPassWord4Activity.this,
                LoginActivity.class);
        startActivity(intent);
        finishActivity();
    }
}
