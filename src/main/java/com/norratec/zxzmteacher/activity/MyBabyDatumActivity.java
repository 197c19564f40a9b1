/*
 * Shows the profile of the child held in YzConstant.activityVo: the name as both title and label,
 * an age worked out from the birthday, and the personal description, each filled into a string
 * resource template. activityVo must be set before this screen starts, because findViews reads it
 * at once. The back button empties the shared child list and closes the screen.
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
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

public class MyBabyDatumActivity extends BaseActivity{
	private TextView titleText;
	private Button backButton;
	private RoundImageView baby_datum_head;
	private TextView baby_datum_name;
	private ImageView baby_datum_gender_img;
	private TextView baby_datum_age;
	private TextView baby_datum_present;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_datum);
		findViews();
		setListener();
	}
	private void findViews(){
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText(YzConstant.activityVo.getBaby_name());
		backButton.setVisibility(View.VISIBLE);
		baby_datum_head = (RoundImageView) findViewById(R.id.baby_datum_head);
		baby_datum_name = (TextView) findViewById(R.id.baby_datum_name);
		baby_datum_gender_img = (ImageView) findViewById(R.id.baby_datum_gender_img);
		baby_datum_age = (TextView) findViewById(R.id.baby_datum_age);
		baby_datum_present = (TextView) findViewById(R.id.baby_datum_present);
		baby_datum_name.setText(YzConstant.activityVo.getBaby_name());
		String ageText = getResources().getString(R.string.baby_datum_age);
		// DateUtil.getYear turns the stored birthday into a whole number that fills the
		// baby_datum_age template.
		int age = DateUtil.getYear(YzConstant.activityVo.getBabyBrithday());
		String showageText = String.format(ageText, age );
		baby_datum_age.setText(showageText);
		String kemuText = getResources().getString(R.string.baby_datum_kemu_string);
		String showTitleText = String.format(kemuText, YzConstant.activityVo.getXuexikemu(), "13", "30");
		String persentText = getResources().getString(R.string.baby_datum_present);
		// The personal description is inserted into the baby_datum_present template.
		String showpersentText = String.format(persentText, YzConstant.activityVo.getPersonalSM());
		baby_datum_present.setText(showpersentText);
	}
	private void setListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Emptied the same way the add-child screen does before closing.
				YzConstant.babyList.clear();
				MyBabyDatumActivity.this.finish();
			}
		});
	}
}
