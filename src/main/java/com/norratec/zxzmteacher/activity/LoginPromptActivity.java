/*
 * Shows the login prompt layout and closes the screen through the base class's finishActivity when
 * its single button is tapped.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

public class LoginPromptActivity extends BaseActivity {
	private Button login_pro_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_prompt);
		login_pro_bt = (Button) this.findViewById(R.id.login_pro_bt);
		login_pro_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				// The tap goes to the GrowingIO agent first and then the screen closes; the button
				// does nothing else.
				VdsAgent.onClick(this, view);
				LoginPromptActivity.this.finishActivity();
			}
		});
	}

}
