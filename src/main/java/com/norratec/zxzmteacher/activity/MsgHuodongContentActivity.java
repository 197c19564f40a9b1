/*
 * Shows one organisation news item chosen by the "uuid" extra. It fetches nothing itself; it looks
 * the item up in YzConstant.msgContentList, which must already hold that item. The title, the
 * organisation and time line, the text and an optional picture are filled from the item found.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.MsgContent;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

/**
 * 机构动态详情：标题、发布时间、图片、正文。
 * 只收到 uuid，内容取自列表页放在 YzConstant.msgContentList 里的同一条动态。
 */
public class MsgHuodongContentActivity extends BaseActivity {

	private TextView titleText;
	private Button backButton;
	private TextView huodong_content_title, huodong_content_time, huodong_content_text;
	private ImageView huodong_content_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_huodong_content);
		findViews();
		showContent();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText("机构动态");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
		huodong_content_title = (TextView) findViewById(R.id.huodong_content_title);
		huodong_content_time = (TextView) findViewById(R.id.huodong_content_time);
		huodong_content_text = (TextView) findViewById(R.id.huodong_content_text);
		huodong_content_img = (ImageView) findViewById(R.id.huodong_content_img);
	}

	private void showContent() {
		Bundle bundle = getIntent().getExtras();
		String uuid = bundle == null ? null : bundle.getString("uuid");
		MsgContent msg = findMsg(uuid);
		// If the item is not found, for example because the list was never loaded, the page stays
		// open with empty views and only a toast explains.
		if (msg == null) {
			showToast(this, "该动态不存在");
			return;
		}
		huodong_content_title.setText(msg.getTitle());
		// announceTime 是毫秒
		String time = DateUtil.formatTimeToDateString(msg.getAnnounceTime(), DateUtil.df4);
		if (StringUtils.isNotBlank(msg.getOrgName())) {
			// The organisation name, when present, goes first, followed by two spaces and the
			// formatted time.
			time = msg.getOrgName() + "  " + time;
		}
		huodong_content_time.setText(time);
		// Only the "&nbsp;" entity is turned into a plain space; any other markup is shown as it
		// is.
		huodong_content_text.setText(msg.getContent().replaceAll("&nbsp;", " "));
		// photoKey 就是图片地址
		String photo = msg.getPhotoKey();
		// The literal text "null" counts as no picture. The image view is made visible only here,
		// so an item without a picture keeps the layout's own visibility.
		if (StringUtils.isNotBlank(photo) && !"null".equals(photo)) {
			huodong_content_img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(photo, huodong_content_img);
		}
	}

	/** 在最近一次加载的动态里按 uuid 找 */
	private MsgContent findMsg(String uuid) {
		// Returns null when the extra is missing or no list has been loaded. Otherwise the first
		// item with an equal uuid is returned.
		if (uuid == null || YzConstant.msgContentList == null) {
			return null;
		}
		for (MsgContent msg : YzConstant.msgContentList) {
			if (uuid.equals(msg.getUuid())) {
				return msg;
			}
		}
		return null;
	}
}
