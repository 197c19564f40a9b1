/*
 * Callbacks for video session events, most of them keyed by a member name, plus tab changes and a
 * map of active speakers to integer values.
 */
package com.norratec.zxzmteacher.interf;

import java.util.Map;

public interface VideoListener {
    public void onUserLeave(String name);
    public void onVideoOn(String name);
    public void onVideoOff(String name);
    public void onKickOutSuccess(String name);
    public void onAcceptConfirm();
    public void onTabChange(boolean tag);
    public void onReportSpeaker(Map<String , Integer> mActiveSpeakerList);
}
