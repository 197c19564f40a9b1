package com.norratec.zxzmteacher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @description : 微信
 */
public class WXEntryActivity extends WXCallbackActivity {
}
