/*
 * Switches between two comment tabs by replacing the fragment in record_container whenever the
 * radio selection changes. The first fragment appears because checking the default button fires
 * the listener that does the replacement.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.fragment.RecentCommentFragment;
import com.norratec.zxzmteacher.fragment.TobeCommentFragment;

/**
 * 课程评价：两个标签，待评价（TobeCommentFragment）和已评价（RecentCommentFragment）。
 * 两个页面是 support 库的 Fragment，所以继承 FragmentActivity 而不是 BaseActivity。
 */
public class CommentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private TextView titleText;
	private Button backButton;
	private RadioGroup rg_comment;
	private RadioButton rb_Nocomment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		rg_comment = (RadioGroup) findViewById(R.id.rg_comment);
		rb_Nocomment = (RadioButton) findViewById(R.id.rb_Nocomment);
		titleText.setText("课程评价");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		// This must come before setChecked below. If the order were reversed, the first check
		// would fire no callback and the container would stay empty.
		rg_comment.setOnCheckedChangeListener(this);
		// 默认打开待评价
		rb_Nocomment.setChecked(true);
	}

	@Override
	@Instrumented
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		VdsAgent.onCheckedChanged(this, group, checkedId);
		// Any other id does nothing and leaves the current fragment in place.
		switch (checkedId) {
			case R.id.rb_Nocomment:
				showFragment(new TobeCommentFragment());
				break;
			case R.id.rb_commented:
				showFragment(new RecentCommentFragment());
				break;
			default:
				break;
		}
	}

	/** 每次切换都新建页面（页面里的列表只会追加），容器里只放当前标签的页面 */
	private void showFragment(Fragment fragment) {
		// replace removes the fragment already in the container, so switching back and forth never
		// stacks pages. Nothing is added to the back stack, so the back key closes the whole page.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.record_container, fragment)
				.commit();
	}
}
