/*
 * Installs a singleton as the process-wide uncaught exception handler. On the first crash recorded
 * in the "tea_sendEmail" preferences it builds a text report of time, account phone, app version,
 * device and stack trace, emails it from a background thread, shows a toast and then ends the
 * process. init must run before any crash, because uncaughtException reads sp, which only init
 * sets. Later crashes skip the report and exit at once because the flag stays true.
 */
package com.norratec.zxzmteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 单例
    private static CrashHandler sInstance;
    // 程序的Context对象
    private Context mContext;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private SharedPreferences sp;
    private boolean isSend;

    private CrashHandler() {

    }

    // 获取实例
    public synchronized static CrashHandler getsInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        // 获取系统默认的UncaughtException处理器
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 将当前实例设置为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 获取应用的Context对象
        mContext = context;
        sp = mContext.getSharedPreferences("tea_sendEmail", Context.MODE_PRIVATE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The flag persists across launches and nothing here resets it, so only the first crash
        // after install or after the app data is cleared is reported.
        isSend = sp.getBoolean("teaIsSend", false);
        if (isSend == false) {
            collectException(ex);
            showCrashToast(ex);
            SharedPreferences.Editor editor = sp.edit();
            // The flag is set without waiting for the email thread, so it stays true even if
            // sending fails.
            editor.putBoolean("teaIsSend", true);
            editor.commit();
            // Waits three seconds so the email and toast threads can run before System.exit(1)
            // ends the process; status 1 marks an abnormal exit.
            SystemClock.sleep(3000);
            System.exit(1);
        } else {
            System.exit(1);
        }
    }

    // 获取程序版本号、版本名、异常信息，并通过邮件发送
    private void collectException(final Throwable ex) {
        try {
            String time = DateUtil.formatTimeToDateString(System.currentTimeMillis(), DateUtil.df2);
            // This local sp shadows the field; it reads the stored phone, which is empty when none
            // is saved.
            SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String phone = sp.getString("userPhone", "");
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            String name = pi.versionName;
            int code = pi.versionCode;
            String pinpai = android.os.Build.BRAND;//手机品牌
            String xinghao = android.os.Build.MODEL;//手机型号
            String androidBB = Build.VERSION.RELEASE;//版本
            String exMessage = obtainExceptionInfo(ex);
            final String content = "发生异常时间：" + time + "\n发生异常账号：" + phone + "\n应用版本：" + name + "_" + code + "\n手机品牌：" + pinpai + "\n手机型号：" + xinghao + "\nandroid版本：" + androidBB + "\n异常信息：" + exMessage;
            // Sending runs on a new thread so network I/O stays off the crashing thread, which may
            // be the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EmailSender sender = new EmailSender();
                        sender.setProperties("smtp.exmail.qq.com", "25"); // 邮件发送服务器进行配置
                        sender.setMessage("noreply@mailer.example", "AppClient Error", "Android_teacher_crash",
                                content);//邮件发送者的地址、标题、正文
                        sender.setReceiver(new String[]{"crash-reports@mailer.example","dev-team@mailer.example" }); //邮件接收者的地址
                        // The user name and password come from JVM system properties named by
                        // EmailSender constants; when those are unset both arguments are null.
                        sender.sendEmail("smtp.exmail.qq.com", System.getProperty(EmailSender.MAIL_USER),
                                System.getProperty(EmailSender.MAIL_PASSWORD)); // 发件人邮件用户名、密码（设置）
                        System.out.println("邮件发送成功！");
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String obtainExceptionInfo(Throwable throwable) {
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        // printStackTrace also writes causes and suppressed exceptions, so the report holds the
        // whole chain.
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.close();
        return mStringWriter.toString();
    }

    private boolean showCrashToast(final Throwable ex) {
        // A null throwable shows no toast and returns false.
        if (ex == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread; prepare and loop give this new thread one,
                // and loop does not return, keeping the thread alive until the process exits.
                Looper.prepare();
                Toast.makeText(mContext.getApplicationContext(),
                        "很抱歉,应用出现了异常!", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }
}
