/*
 * Shows a review that has already been sent, read-only, and shares it as plain text. onCreate
 * rejects reviews that have not been sent. showHomework then fills the four star bars, the total,
 * the hours, the note and the pictures, building shareText from the same values as it goes. The
 * share button only sends that prebuilt text through the system chooser.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.List;

/**
 * 分享课堂点评：点评页（已发送过的作业，homeworkId &gt; 0）传入 "teaHomework"（ReqHomeworkPack）和
 * "homeworkId"，显示评分、课时、点评内容和图片，点“分享”用系统分享发出点评文字
 */
public class NewHomeworkShareAct extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button shareButton;
	private TextView titleText;
	private RatingBar[] ratingBars = new RatingBar[4];
	private TextView sumText;
	private TextView hoursText;
	private TextView noteText;
	private LinearLayout pictureLayout;

	private ReqHomeworkPack homework;
	/** 分享出去的文字 */
	private String shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_share);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		shareButton = (Button) findViewById(R.id.share_button);
		ratingBars[0] = (RatingBar) findViewById(R.id.share_ratingbar_1);
		ratingBars[1] = (RatingBar) findViewById(R.id.share_ratingbar_2);
		ratingBars[2] = (RatingBar) findViewById(R.id.share_ratingbar_3);
		ratingBars[3] = (RatingBar) findViewById(R.id.share_ratingbar_4);
		sumText = (TextView) findViewById(R.id.share_sum);
		hoursText = (TextView) findViewById(R.id.share_hours);
		noteText = (TextView) findViewById(R.id.share_note);
		pictureLayout = (LinearLayout) findViewById(R.id.share_pictures);
		titleText.setText("分享点评");
		backButton.setText("返回");
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		homework = extras == null ? null : (ReqHomeworkPack) extras.getSerializable("teaHomework");
		// A null homework also covers missing extras, so extras is non-null whenever getInt runs.
		// A zero or missing homeworkId counts as not sent.
		if (homework == null || extras.getInt("homeworkId") <= 0) {
			Utils.toast(this, "点评还没有发送，不能分享");
			finish();
			return;
		}
		showHomework();
	}

	private void showHomework() {
		int[] grades = { homework.getGrade1(), homework.getGrade2(), homework.getGrade3(), homework.getGrade4() };
		int sum = 0;
		for (int i = 0; i < grades.length; i++) {
			ratingBars[i].setRating(grades[i]);
			// The total is the plain sum of the four grades; 5, 4, 5 and 3 give 17.
			sum += grades[i];
		}
		sumText.setText("总星：" + sum);
		// Hours are hidden when no purchased hours are recorded. Otherwise they show as
		// passed/purchased, e.g. "课时：3/10".
		if (homework.getPurchHours() > 0) {
			hoursText.setText("课时：" + homework.getPassHours() + "/" + homework.getPurchHours());
		} else {
			hoursText.setVisibility(View.GONE);
		}

		StringBuilder text = new StringBuilder();
		if (StringUtils.isNotBlank(homework.getTeacherName())) {
			// When the teacher's name is present it comes first, followed by "老师的". Then come
			// "课堂点评" and a line with the total.
			text.append(homework.getTeacherName()).append("老师的");
		}
		text.append("课堂点评\n总星：").append(sum);

		// 一对一和学生独评的内容在 homeworks 第一条里，班级点评的直接在 attachment 上
		String note = null;
		List<String> pictures = null;
		HomeworkAttachment attachment = homework.getAttachment();
		if (attachment != null) {
			if (attachment.getHomeworks() != null && attachment.getHomeworks().size() > 0) {
				HomeworkTeaAttachment content = attachment.getHomeworks().get(0);
				note = content.getNote();
				pictures = content.getPictureURLs();
			} else {
				note = attachment.getNote();
				pictures = attachment.getPictureURLs();
			}
		}
		if (StringUtils.isNotBlank(note)) {
			noteText.setText(note);
			text.append("\n").append(note);
		} else {
			// This placeholder appears only on screen; the share text gets no note line.
			noteText.setText("（没有文字点评）");
		}
		if (pictures != null) {
			for (String url : pictures) {
				// Blank entries are skipped for both the screen and the share text.
				if (StringUtils.isBlank(url)) {
					continue;
				}
				ImageView image = new ImageView(this);
				image.setAdjustViewBounds(true);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(200));
				params.topMargin = Utils.dip2px(8);
				pictureLayout.addView(image, params);
				imageLoader.displayImage(url.startsWith("http") ? url : "file://" + url, image);
				if (url.startsWith("http")) {
					text.append("\n").append(url);
				}
			}
		}
		// The text is built once here, so the share button sends what was on screen when the page
		// opened.
		shareText = text.toString();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.share_button:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, "课堂点评");
			send.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(send, "分享到"));
			break;
		default:
			break;
		}
	}
}
