/*
 * Shows a static help screen: initView inflates the layout, sets the title to 帮助 and shows the
 * back button, whose click finishes the activity.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;

public class HelpActivity extends Activity {
	
	private TextView mTitleText;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		setContentView(R.layout.activity_heip);
		
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("帮助");
		backButton = (Button) findViewById(R.id.backButton);
		// The back button is made visible here; its click handler only finishes this activity.
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		
	}

}
