/*
 * Hosts a two-tab screen in which a radio group switches one container, record_container, between
 * an AllGameFragment and a MyGameFragment. onCreate inflates the layout, looks up the views, then
 * wires the listeners and selects the first tab, which loads its fragment. Checked-change and
 * click events both lead into onCheckedChanged(int), the one place that swaps fragments. The back
 * image finishes the activity.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.fragment.AllGameFragment;
import com.norratec.zxzmteacher.fragment.MyGameFragment;

public class GameActivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private ImageView iv_bar_ib_back;
	private RadioGroup rg_comment;
	private FragmentManager fm;
	private TextView tv_Select;
	private RadioButton rb_Nocomment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		initView();
		initClickedListener();
	}

	private void initView() {
		rg_comment = (RadioGroup) findViewById(R.id.rg_comment);
		iv_bar_ib_back = (ImageView) findViewById(R.id.iv_bar_ib_back);
		rb_Nocomment = (RadioButton) findViewById(R.id.rb_Nocomment);
		tv_Select = (TextView) findViewById(R.id.tv_Select);
	}

	/**
	 * The group listeners are attached before the default button is checked, and the explicit call
	 * after the check loads the first tab's fragment into the container.
	 */
	private void initClickedListener() {
		rg_comment.setOnClickListener(this);
		rg_comment.setOnCheckedChangeListener(this);
		rb_Nocomment.setChecked(true);
		onCheckedChanged(R.id.rb_Nocomment);
		iv_bar_ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
	}

	/**
	 * Builds a fresh fragment for the given button id and replaces whatever occupies
	 * record_container. No transaction is added to the back stack, so switching tabs leaves no
	 * history. Any other id is ignored.
	 */
	public void onCheckedChanged(int checkedId) {
		fm = getSupportFragmentManager();
		switch (checkedId) {
		case R.id.rb_Nocomment:
	        FragmentTransaction transaction = fm.beginTransaction();
			AllGameFragment allGameFragment = new AllGameFragment();
	        transaction.replace(R.id.record_container, allGameFragment);
	        transaction.commit();
			break;
		case R.id.rb_commented:
	        FragmentTransaction transaction1 = fm.beginTransaction();
			MyGameFragment myGameFragment = new MyGameFragment();
			transaction1.replace(R.id.record_container, myGameFragment);
			transaction1.commit();
			break;
		default:
			break;
		}
	}



	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.rb_Nocomment:
				onCheckedChanged(R.id.rb_Nocomment);
				break;
			case R.id.rb_commented:
				onCheckedChanged(R.id.rb_commented);
				break;
			default:
				break;
		}
	}

	/**
	 * Forwards the newly checked id to onCheckedChanged(int); ids other than the two tab buttons
	 * change nothing.
	 */
	@Override
	@Instrumented
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		VdsAgent.onCheckedChanged(this, group, checkedId);
		switch (checkedId) {
			case R.id.rb_Nocomment:
				onCheckedChanged(R.id.rb_Nocomment);
				break;
			case R.id.rb_commented:
				onCheckedChanged(R.id.rb_commented);
				break;
			default:
				break;
		}
	}
}
