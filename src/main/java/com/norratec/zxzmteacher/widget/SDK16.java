/*
 * Forwards a runnable to View.postOnAnimation, an API 16 call, behind its own class.
 */
package com.norratec.zxzmteacher.widget;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 此类在系统版本低于4.1时,不能加载
 */
@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
