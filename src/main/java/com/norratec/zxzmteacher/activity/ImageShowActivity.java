/*
 * Shows one image full screen in a zoomable PhotoView, taken from the img_show string extra. An
 * address starting with "h" is loaded from the network and anything else as a local file path,
 * both with banner_error as the placeholder and error image. A blank extra leaves the view empty.
 * Both the back button and any touch event that reaches the activity close it.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 点击图片显示大图
 */
public class ImageShowActivity extends BaseActivity {
	private PhotoView show_image;
	private Button btn_back;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		findViews();
	}

	private void findViews() {
		show_image = (PhotoView) findViewById(R.id.show_image);
		btn_back = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("");
		titleText.setVisibility(View.GONE);
		// 屏幕的宽度、高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Intent intent = getIntent();
		String imageSource = intent.getExtras().getString("img_show");
		if (StringUtils.isNotBlank(imageSource)) {
			// 以 "h" 开头视为网络地址，否则按本地文件加载
			if (imageSource.substring(0, 1).equals("h")) {
				Picasso.with(ImageShowActivity.this)
						.load(imageSource)
						.placeholder(R.drawable.banner_error)
						.error(R.drawable.banner_error).into(show_image);
			} else {
				Picasso.with(ImageShowActivity.this)
						.load(new File(imageSource))
						.placeholder(R.drawable.banner_error)
						.error(R.drawable.banner_error).into(show_image);
			}
		}

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finishActivity();
		return true;
	}
}
