/*
 * Shows one web page in an embedded WebView and lets the user share its title, summary and address
 * through the system share chooser. initData must run before findViews because the title bar and
 * share text use the extras it reads. The page loads only when a non-blank address was found;
 * otherwise a toast reports the empty address. Back first walks the WebView history and leaves the
 * screen only when that history is empty.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

/**
 * 首页广告详情：网页打开广告地址，右上角分享（系统分享面板）。
 * 参数：resouceUrl（网页地址，没有时取 YzConstant.KEY_SHARE_URL）、titleName、content。
 */
public class ShareActivity extends BaseActivity {

	private TextView titleText;
	private Button backButton, titleRightButton;
	private WebView share_webview;

	private String url;
	private String titleName;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initData();
		findViews();
		setListener();
		if (StringUtils.isNotBlank(url)) {
			share_webview.loadUrl(url);
		} else {
			showToast(this, "页面地址为空");
		}
	}

	private void initData() {
		// Missing extras are replaced by an empty Bundle, so every field just ends up null and the
		// screen shows the empty-address toast.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		url = bundle.getString("resouceUrl");
		// resouceUrl wins, and the share-url key is read only when it is blank.
		if (StringUtils.isBlank(url)) {
			url = bundle.getString(YzConstant.KEY_SHARE_URL);
		}
		titleName = bundle.getString("titleName");
		content = bundle.getString("content");
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		share_webview = (WebView) findViewById(R.id.share_webview);
		// A generic title is used when no titleName was passed.
		titleText.setText(StringUtils.isNotBlank(titleName) ? titleName : "详情");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);

		WebSettings settings = share_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 链接在本页打开，不跳到浏览器
		share_webview.setWebViewClient(new WebViewClient());
	}

	private void setListener() {
		ShareClickListener listener = new ShareClickListener();
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);
	}

	/** 分享标题、简介和地址 */
	private void share() {
		StringBuilder text = new StringBuilder();
		if (StringUtils.isNotBlank(titleName)) {
			text.append(titleName).append("\n");
		}
		if (StringUtils.isNotBlank(content)) {
			text.append(content).append("\n");
		}
		// The address is always the last line. When title and content are both blank the text is
		// just the URL, or empty if there is none.
		text.append(url == null ? "" : url);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, titleName);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	@Override
	public void onBackPressed() {
		if (share_webview.canGoBack()) {
			share_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the base teardown so that it is released along with the
		// screen.
		share_webview.destroy();
		super.onDestroy();
	}

	class ShareClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.backButton:
					finishActivity();
					break;
				case R.id.titleRightButton:
					share();
					break;
				default:
					break;
			}
		}
	}
}
