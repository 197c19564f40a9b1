/*
 * Displays one student's submitted homework, which arrives as a serialized HomeworkInfo under the
 * "work" extra. The screen shows the student's photo, name and course, four read-only star ratings
 * and a list of the homework's sections. A three-button radio group switches between the section
 * list and the ratings panel, and its third button opens NewTeacherMessageActivity for this
 * homework. The "isSeeMessage" flag in the "userInfo" preferences links these steps: it is cleared
 * on create and on leaving, set before the message screen opens, and read in onResume to come back
 * on the ratings tab.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class HisHomeworkDatumActivity extends BaseActivity {
	private HomeworkInfo work;
	/**
	 * This is the same list instance the adapter displays, so a list position indexes both.
	 */
	private List<Sections> seclist;

	private TextView titleText;
	private Button backButton;
	private RadioGroup work_edit_radio;
	private RadioButton work_edit_radiobutton_1;
	private RadioButton work_edit_radiobutton_2;
	private RadioButton work_edit_radiobutton_3;

	private RelativeLayout work_edit_relative_2;
	private RatingBar work_ratingbar_1;
	private RatingBar work_ratingbar_2;
	private RatingBar work_ratingbar_3;
	private RatingBar work_ratingbar_4;

	private LinearLayout work_edit_linear;
	private ListView work_edit_lsit;
	private RoundImageView work_edit_head;
	private TextView work_edit_stuname;
	private TextView work_edit_stu_content;
	private Button work_add_button;

	private NewHisHomeworkAdapter adapter;

	/**
	 * Taken from the homework in findViews and passed on to the message screen.
	 */
	private int homeworkId = 0;

	private SharedPreferences sp;

	private boolean isSeeMessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_work_edit);
		findViews();
		setListener();
	}

	/**
	 * Besides binding views, this reads the intent extra and fills every widget. It runs before
	 * setListener, so nothing done here triggers the radio group listener.
	 */
	private void findViews() {
		Intent intent = getIntent();
		work = (HomeworkInfo) intent.getExtras().getSerializable("work");
		seclist  = new ArrayList<Sections>();
		seclist = work.getSecList();

		// Clears any flag left from an earlier visit so that the first onResume does not jump to
		// the ratings tab.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isSeeMessage", false);
		edit.commit();

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		work_edit_radio = (RadioGroup) findViewById(R.id.work_edit_radio);
		work_edit_radiobutton_1 = (RadioButton) findViewById(R.id.work_edit_radiobutton_1);
		work_edit_radiobutton_2 = (RadioButton) findViewById(R.id.work_edit_radiobutton_2);
		work_edit_radiobutton_3 = (RadioButton) findViewById(R.id.work_edit_radiobutton_3);

		work_edit_relative_2 = (RelativeLayout) findViewById(R.id.work_edit_relative_2);
		work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);
		work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);
		// Indicator mode makes the bars display-only, so the four grades are shown but cannot be
		// changed.
		work_ratingbar_1.setIsIndicator(true);
		work_ratingbar_2.setIsIndicator(true);
		work_ratingbar_3.setIsIndicator(true);
		work_ratingbar_4.setIsIndicator(true);
		work_ratingbar_1.setRating(work.getGrade1());
		work_ratingbar_2.setRating(work.getGrade2());
		work_ratingbar_3.setRating(work.getGrade3());
		work_ratingbar_4.setRating(work.getGrade4());

		work_edit_linear = (LinearLayout) findViewById(R.id.work_edit_linear);
		work_edit_lsit = (ListView) findViewById(R.id.work_edit_lsit);
		work_edit_head = (RoundImageView) findViewById(R.id.work_edit_head);
		work_edit_stuname = (TextView) findViewById(R.id.work_edit_stuname);
		work_edit_stu_content = (TextView) findViewById(R.id.work_edit_stu_content);
		work_add_button = (Button) findViewById(R.id.work_add_button);

		titleText.setText("作业");
		backButton.setVisibility(View.VISIBLE);

		work_add_button.setVisibility(View.GONE);

		homeworkId = work.getHomeworkId();
		String photoURL = work.getStudentIconURL();
		// Picasso shows pic_failed_1 while loading and on failure; a blank URL skips the request
		// and uses the same image directly.
		if (StringUtils.isNotBlank(photoURL)) {
			Picasso.with(HisHomeworkDatumActivity.this).load(photoURL)
					.placeholder(R.drawable.pic_failed_1)
					.error(R.drawable.pic_failed_1).into(work_edit_head);
		} else {
			work_edit_head.setImageDrawable(getResources().getDrawable(
					R.drawable.pic_failed_1));
		}

		work_edit_stuname.setText("" + work.getStudentName());
		work_edit_stu_content.setText("" + work.getCourseName());

		// No listener is attached yet, so this only marks the first tab; which panels are visible
		// at start comes from the layout.
		work_edit_radio.check(work_edit_radiobutton_1.getId());
		adapter = new NewHisHomeworkAdapter(seclist);
		work_edit_lsit.setAdapter(adapter);

	}
	/**
	 * The flag is true only after the third tab has launched the message screen, so on returning
	 * the ratings tab is selected and the list hidden. On the first resume the flag was just
	 * cleared, so nothing changes.
	 */
	@Override
	protected void onResume() {
		isSeeMessage  = sp.getBoolean("isSeeMessage", false);
		if(isSeeMessage){
			work_edit_radio.check(work_edit_radiobutton_2.getId());
			work_edit_linear.setVisibility(View.GONE);
			work_edit_relative_2.setVisibility(View.VISIBLE);
		}
		super.onResume();
		
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Clears the flag before leaving, as the hardware back key does in onKeyDown.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isSeeMessage", false);
				edit.commit();
				finishActivity();
			}
		});

		work_edit_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			@Instrumented
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				VdsAgent.onCheckedChanged(this, group, checkedId);

				// Tab 1 shows the section list and tab 2 the ratings panel.
				if (checkedId == work_edit_radiobutton_1.getId()) {
					work_edit_linear.setVisibility(View.VISIBLE);
					work_edit_relative_2.setVisibility(View.GONE);
				} else if (checkedId == work_edit_radiobutton_2.getId()) {
					work_edit_linear.setVisibility(View.GONE);
					work_edit_relative_2.setVisibility(View.VISIBLE);
				} else if (checkedId == work_edit_radiobutton_3.getId()) {
					// Tab 3 works as an action rather than a page: it hides both panels, sets the
					// flag, opens the message screen with homeworkId, then checks tab 2. That
					// check re-enters this listener with tab 2's id, so the ratings panel ends up
					// visible and tab 3 never stays selected.
					work_edit_linear.setVisibility(View.GONE);
					work_edit_relative_2.setVisibility(View.GONE);
					// Remember the message screen was opened so onResume shows the second tab
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isSeeMessage", true);
					edit.commit();
					Intent intent = new Intent(HisHomeworkDatumActivity.this,NewTeacherMessageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("homeworkId", homeworkId);
					intent.putExtras(bundle);
					startActivity(intent);
					work_edit_radio.check(work_edit_radiobutton_2.getId());
				}

			}
		});

		work_edit_lsit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The position matches seclist because the adapter was built on this same list;
				// the chosen section is passed as the serializable "section" extra.
				Sections se = seclist.get(position);
				Intent intent = new Intent(HisHomeworkDatumActivity.this,
						SeeHomeworkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("section", se);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key clears the flag and calls finishActivity, and the event is still
		// passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isSeeMessage", false);
			edit.commit();
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over the homework's sections that recycles rows through a ViewHolder; its list is
	 * the activity's seclist.
	 */
	class NewHisHomeworkAdapter extends BaseAdapter {

		private List<Sections> selist;
		private LayoutInflater inflater;

		public NewHisHomeworkAdapter(List<Sections> selist) {
			this.selist = selist;
			inflater = LayoutInflater.from(HisHomeworkDatumActivity.this);
		}

		@Override
		public int getCount() {
			return selist.size();
		}

		@Override
		public Object getItem(int position) {
			return selist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A row is inflated and its child views cached in the tag only when no recycled view
			// is offered; otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_work_edit_item,
						null);
				holder.textbook_img = (ImageView) convertView
						.findViewById(R.id.textbook_img);
				holder.textbook_name = (TextView) convertView
						.findViewById(R.id.textbook_name);
				holder.textbook_author = (TextView) convertView
						.findViewById(R.id.textbook_author);
				holder.textbook_linear = (LinearLayout) convertView
						.findViewById(R.id.textbook_linear);
				holder.textbook_linear_1 = (LinearLayout) convertView
						.findViewById(R.id.textbook_linear_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Sections se = selist.get(position);
			String bookName = se.getBookName();
			// A section with a non-blank book name shows the book panel with cover, name and
			// author; otherwise the alternate panel and the noselectedbook image appear. Both
			// branches set both panels' visibility and the image, so a recycled row never keeps
			// the previous row's state.
			if (StringUtils.isNotBlank(bookName)) {
				String bookurl = se.getCoverURL();
				// The cover follows the same rule as the student photo: Picasso with pic_failed_1
				// as placeholder and error image, or that image set directly when the URL is
				// blank.
				if (StringUtils.isNotBlank(bookurl)) {
					Picasso.with(HisHomeworkDatumActivity.this).load(bookurl)
							.placeholder(R.drawable.pic_failed_1)
							.error(R.drawable.pic_failed_1)
							.into(holder.textbook_img);
				} else {
					holder.textbook_img
							.setImageDrawable(HisHomeworkDatumActivity.this
									.getResources().getDrawable(
											R.drawable.pic_failed_1));
				}
				holder.textbook_linear.setVisibility(View.VISIBLE);
				holder.textbook_linear_1.setVisibility(View.GONE);
				holder.textbook_name.setText("" + bookName);
				holder.textbook_author.setText("" + se.getAuthor());
			} else {
				holder.textbook_linear.setVisibility(View.GONE);
				holder.textbook_linear_1.setVisibility(View.VISIBLE);
				holder.textbook_img
						.setImageDrawable(HisHomeworkDatumActivity.this
								.getResources().getDrawable(
										R.drawable.noselectedbook));
			}

			return convertView;

		}

		/**
		 * Holds a row's child views so that getView does not repeat findViewById on recycled rows.
		 */
		class ViewHolder {
			ImageView textbook_img;
			private LinearLayout textbook_linear;
			private LinearLayout textbook_linear_1;
			private TextView textbook_name;
			private TextView textbook_author;
		}

	}

}
