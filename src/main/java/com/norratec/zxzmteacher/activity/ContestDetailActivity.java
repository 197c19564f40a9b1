/*
 * Shows one contest. Fields passed by the list page fill the title and banner at once, then a
 * single server request replaces them with the full details and the list of entry items. The
 * loaded end time controls sign-up and the loaded title is used for sharing. Before the response
 * arrives, sign-up is allowed and sharing uses the passed title. Back, share and sign-up clicks go
 * through one listener that dispatches by view id.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛事详情：横幅、标题、时间、机构、简介和项目分组，可分享，可报名（进入 SignUpActivity）。
 * 参数：YzConstant.CONTESTID（int）、contestshare、contesttitle、contestIcon。
 */
public class ContestDetailActivity extends BaseActivity {

	private TextView titleText;
	private Button backButton, titleRightButton, contest_detail_signup;
	private ImageView contest_detail_banner;
	private TextView contest_detail_title, contest_detail_time, contest_detail_org,
			contest_detail_intro, contest_detail_items;

	private NetAsynTask asynTask;
	private int contestId;
	private String contestShare, contestTitle, contestIcon;
	/** 结束时间（秒），没加载到时为 0 */
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_detail);
		// initData must run first, because findViews shows the passed title and banner and
		// getNetData sends contestId.
		initData();
		findViews();
		setListener();
		getNetData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, the empty bundle gives contestId 0 and null strings, so the page still
		// opens and requests contest 0.
		if (bundle == null) {
			bundle = new Bundle();
		}
		contestId = bundle.getInt(YzConstant.CONTESTID);
		contestShare = bundle.getString(YzConstant.CONTESTSHARE);
		contestTitle = bundle.getString(YzConstant.CONTESTTITLE);
		contestIcon = bundle.getString(YzConstant.CONTESTICON);
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		contest_detail_banner = (ImageView) findViewById(R.id.contest_detail_banner);
		contest_detail_title = (TextView) findViewById(R.id.contest_detail_title);
		contest_detail_time = (TextView) findViewById(R.id.contest_detail_time);
		contest_detail_org = (TextView) findViewById(R.id.contest_detail_org);
		contest_detail_intro = (TextView) findViewById(R.id.contest_detail_intro);
		contest_detail_items = (TextView) findViewById(R.id.contest_detail_items);
		contest_detail_signup = (Button) findViewById(R.id.contest_detail_signup);

		titleText.setText("赛事详情");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);
		// 列表页带来的标题和横幅先显示，详情回来后再覆盖
		if (StringUtils.isNotBlank(contestTitle)) {
			contest_detail_title.setText("【" + contestTitle + "】");
		}
		if (StringUtils.isNotBlank(contestIcon)) {
			imageLoader.displayImage(contestIcon, contest_detail_banner);
		}
	}

	private void setListener() {
		ContestClickListener listener = new ContestClickListener();
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);
		contest_detail_signup.setOnClickListener(listener);
	}

	private void getNetData() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userUuid", sp.getString("userUuid", ""));
		// clientType is sent as the string "2". contestId goes under the same YzConstant key used
		// for the extra.
		map.put("clientType", "2");
		map.put(YzConstant.CONTESTID, contestId);
		initTask();
		asynTask.execute(map);
	}

	private void initTask() {
		asynTask = new NetAsynTask(YzConstant.FIND_GETCONTEST_IDENT,
				"https://www.app-server.example:8902/AppSvr/GetContest/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						// A blank response leaves the preview from the list page in place.
						if (StringUtils.isBlank(result)) {
							showToast(ContestDetailActivity.this, "服务器连接出错");
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Only code 1 counts as success. Any other code is shown in the toast;
							// a code of 3, for example, gives a message ending in (3).
							if (code == 1) {
								showContest(json);
							} else {
								showToast(ContestDetailActivity.this, "获取赛事详情失败(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(ContestDetailActivity.this, "获取赛事详情失败");
						}
					}
				});
	}

	private void showContest(JSONObject json) throws Exception {
		JSONObject contest = json.getJSONObject("contest");
		String title = contest.getString("title");
		String bannerURL = contest.getString("bannerURL");
		long startTime = contest.getLong("startTime");
		// endTime is stored before any view is touched, so it is kept for signUp even if a later
		// field fails to parse.
		endTime = contest.getLong("endTime");
		// The loaded title replaces the passed one, so sharing uses the server's title from here
		// on.
		contestTitle = title;
		contest_detail_title.setText("【" + title + "】");
		// 时间是秒
		contest_detail_time.setText("活动时间：" + DateUtil.formatDateLong(DateUtil.df6, startTime) + "-"
				+ DateUtil.formatDateLong(DateUtil.df6, endTime));
		contest_detail_org.setText("主办机构：" + contest.getString("orgName"));
		contest_detail_intro.setText(contest.getString("intro"));
		// A blank bannerURL keeps the banner from the list page instead of clearing it.
		if (StringUtils.isNotBlank(bannerURL)) {
			imageLoader.displayImage(bannerURL, contest_detail_banner);
		}

		StringBuilder items = new StringBuilder();
		JSONArray array = json.getJSONArray("items");
		// Each item becomes one line with the name, the sub-item name and the fee. Two items, for
		// example, give two lines, and the trim below drops the trailing newline.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			items.append(item.getString("itemName")).append("  ")
					.append(item.getString("subItemName")).append("  报名费：￥")
					.append(item.getInt("subItemFee")).append("\n");
		}
		// With no items the field is set to empty text, so no heading appears.
		contest_detail_items.setText(items.length() > 0 ? "参赛项目：\n" + items.toString().trim() : "");
	}

	/** 报名：SignUpActivity 的第一步（ProjectFragment）按 contestId 加载项目 */
	private void signUp() {
		// endTime is in seconds, so the current time in milliseconds is divided by 1000 before the
		// comparison. For example, with endTime 1000 and a clock of 1,000,500 ms, 1000 > 1000 is
		// false and sign-up is still allowed. A value of 0 means not loaded and skips the check.
		if (endTime > 0 && System.currentTimeMillis() / 1000 > endTime) {
			showToast(this, "赛事已结束");
			return;
		}
		Intent intent = new Intent(this, SignUpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(YzConstant.CONTESTID, contestId);
		// 不是“我的赛事”，从选择项目开始
		bundle.putInt("myContest", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void share() {
		// The text is the share prefix and a colon, then the title. With no prefix it is just the
		// title, and with neither it is empty.
		String text = (StringUtils.isNotBlank(contestShare) ? contestShare + "：" : "")
				+ (contestTitle == null ? "" : contestTitle);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, contestTitle);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser makes the system show the app picker instead of going straight to a
		// default app.
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	class ContestClickListener implements View.OnClickListener {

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
				case R.id.contest_detail_signup:
					signUp();
					break;
				default:
					break;
			}
		}
	}
}
