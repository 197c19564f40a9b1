/*
 * Stand-in for Umeng's social SDK, WeChat part (com.umeng.socialize, not served by any registry;
 * WeChat calls this screen back after a share or login, and no WeChat app or cloud exists here).
 * The app's wxapi.WXEntryActivity extends it. With nothing to hand back to a share, it closes at
 * once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
