/*
 * Shows the find_map layout as a screen, with no data loading, listeners or state of its own.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

public class FindMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_map);
	}
}
