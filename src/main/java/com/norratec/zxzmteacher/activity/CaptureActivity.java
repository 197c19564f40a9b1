package com.norratec.zxzmteacher.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.StringUtils;

/**
 * 扫一扫：结果放在 "scan_result" 里以 RESULT_OK 返回，返回键是 RESULT_CANCELED（FragmentFind 读取）。
 * 应用里没有解码库，扫码交给手机上装的扫码程序（ZXing 的 SCAN 意图）；没有扫码程序时可以手动输入。
 */
public class CaptureActivity extends BaseActivity {

	/** ZXing 扫码程序公开的意图和它返回结果的键 */
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final String SCAN_RESULT = "SCAN_RESULT";
	private static final int REQUEST_SCAN = 1;

	private TextView titleText;
	private Button backButton, capture_scan_bt, capture_ok_bt;
	private EditText capture_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		capture_scan_bt = (Button) findViewById(R.id.capture_scan_bt);
		capture_ok_bt = (Button) findViewById(R.id.capture_ok_bt);
		capture_input = (EditText) findViewById(R.id.capture_input);
		titleText.setText("扫一扫");
		backButton.setVisibility(View.VISIBLE);
		setResult(RESULT_CANCELED);

		CaptureClickListener listener = new CaptureClickListener();
		backButton.setOnClickListener(listener);
		capture_scan_bt.setOnClickListener(listener);
		capture_ok_bt.setOnClickListener(listener);

		// 一进来就打开扫码程序；没有时留在本页手动输入
		startScan(false);
	}

	/** 打开扫码程序，没装时 showTip 为 true 才提示 */
	private void startScan(boolean showTip) {
		Intent intent = new Intent(ACTION_SCAN);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, REQUEST_SCAN);
		} catch (ActivityNotFoundException e) {
			if (showTip) {
				showToast(this, "没有找到扫码程序，请手动输入");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			String result = data.getStringExtra(SCAN_RESULT);
			if (StringUtils.isNotBlank(result)) {
				returnResult(result);
			}
		}
	}

	private void returnResult(String result) {
		Intent data = new Intent();
		data.putExtra("scan_result", result);
		setResult(RESULT_OK, data);
		finishActivity();
	}

	class CaptureClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.backButton:
					setResult(RESULT_CANCELED);
					finishActivity();
					break;
				case R.id.capture_scan_bt:
					startScan(true);
					break;
				case R.id.capture_ok_bt:
					String text = capture_input.getText().toString().trim();
					if (StringUtils.isBlank(text)) {
						showToast(CaptureActivity.this, "请输入内容");
					} else {
						returnResult(text);
					}
					break;
				default:
					break;
			}
		}
	}
}
