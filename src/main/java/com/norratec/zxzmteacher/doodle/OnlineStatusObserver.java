/*
 * Callback that receives whether the network is connected and returns a boolean.
 */
package com.norratec.zxzmteacher.doodle;

public interface OnlineStatusObserver {
    boolean onNetWorkChange(boolean isConnect);
}
