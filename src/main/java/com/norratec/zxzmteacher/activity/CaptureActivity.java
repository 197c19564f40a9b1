/*
 * Passes QR scanning to an external scanner app through startActivityForResult and sends a
 * non-blank text result back to its caller. The result is set to cancelled at the start of
 * onCreate, so every exit that does not set RESULT_OK still reports a defined cancel.
 */
package com.norratec.zxzmteacher.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.StringUtils;

/**
 * 扫一扫：结果放在 "scan_result" 里以 RESULT_OK 返回，其余情况（返回键、没扫出内容、没有扫码程序）
 * 都是 RESULT_CANCELED（FragmentFind 读取）。
 * 应用里没有解码库，扫码交给手机上装的扫码程序（ZXing 的 SCAN 意图）。
 */
public class CaptureActivity extends BaseActivity {

	/** ZXing 扫码程序公开的意图和它返回结果的键 */
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final String SCAN_RESULT = "SCAN_RESULT";
	private static final int REQUEST_SCAN = 1;

	private TextView titleText;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText("扫一扫");
		backButton.setVisibility(View.VISIBLE);
		// This is set before anything can finish the page, so early exits such as a missing
		// scanner still return a cancel.
		setResult(RESULT_CANCELED);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});

		Intent intent = new Intent(ACTION_SCAN);
		// Asks the scanner to read QR codes only.
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, REQUEST_SCAN);
		} catch (ActivityNotFoundException e) {
			showToast(this, "没有找到扫码程序");
			finishActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SCAN) {
			return;
		}
		// A non-OK code, a null data intent or a missing extra each give null here.
		String result = resultCode == RESULT_OK && data != null ? data.getStringExtra(SCAN_RESULT) : null;
		// Null or whitespace-only text is ignored, which leaves the cancel set in onCreate in
		// place.
		if (StringUtils.isNotBlank(result)) {
			Intent back = new Intent();
			back.putExtra("scan_result", result);
			setResult(RESULT_OK, back);
		}
		finishActivity();
	}
}
