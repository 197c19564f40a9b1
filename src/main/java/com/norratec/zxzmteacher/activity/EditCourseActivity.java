/*
 * Runs the course-editing screen: a lazy pager of fragments reports the tapped course through a
 * callback, and a bottom action bar is recoloured and routed to match it. The callback writes the
 * shared fields mIsClick, mCourse, ident_ and studentData, and onClick reads them later, so
 * actions only work after a callback has run. For ident 1 the bar launches single-course screens
 * directly. For ident 2, postponing first shows a student-picker overlay whose row taps use
 * course_ident to choose the next screen. Adding a course opens a one-or-many chooser overlay, and
 * only while no course is selected.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.LazyViewPager;
import com.norratec.zxzmteacher.widget.ViewPagerFragmentAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click on the bar, the overlays and the title bar itself through one onClick,
 * telling views apart by id.
 */
public class EditCourseActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout ll_addCourse;
	private LinearLayout ll_changeCourse;
	private LinearLayout ll_pendingCourse;
	private LinearLayout ll_deleteCourse;
	private LinearLayout ll_PostPoneCourse;
	private LazyViewPager mVp_course;
	private ImageView iv_AddCourse, iv_ChangeCourse, iv_PendingCourse, iv_DeleteCourse, iv_PostPoneCourse;
	private TextView mTitleText;
	private TextView tv_AddCourse;
	private TextView tv_ChangeCourse;
	private TextView tv_PendingCourse;
	private TextView tv_DeleteCourse;
	private TextView tv_PostPoneCourse;
	private ImageView title_right_add;
	private Button backButton;
	private TextView tv_Pending;

	/**
	 * True when the latest pager callback reported a selected course; every course action except
	 * add is gated on it.
	 */
	private boolean mIsClick;

	/**
	 * Course from the latest callback; onClick reads it only while mIsClick is true.
	 */
	private Course mCourse;
    /**
     * Starts as an empty list so the size check in onClick works before any callback. Only the
     * four-argument callback replaces it; the three-argument one keeps whatever list was stored
     * before.
     */
    private List<StudentData> studentData = new ArrayList<StudentData>();

	/**
	 * Selection kind from the callback; onClick acts on 1 and 2 only, so 0 or any other value
	 * disables the course actions.
	 */
	private int ident_ = 0;
	private RelativeLayout much_studentRl;
	private ListView much_studentLv;
	private RelativeLayout add_courseRl;
	private Button add_courseManyBt, add_courseOneBt;

	/**
	 * Tells the picker's item listener which action opened it ("change" or "post_pone"); with "" a
	 * row tap launches nothing.
	 */
	private String course_ident = "";
	private ImageView iv_Help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the picker on return from a launched screen, so a stale student list and action
		// are not left showing.
		if (much_studentRl != null && much_studentRl.getVisibility() == View.VISIBLE) {
			course_ident = "";
			much_studentRl.setVisibility(View.GONE);
		}
	}

	private void initView() {
		setContentView(R.layout.activity_editcourse);
		mVp_course = (LazyViewPager) findViewById(R.id.vp_Course);
		mTitleText = (TextView) findViewById(R.id.titleText);

		tv_AddCourse = (TextView) findViewById(R.id.tv_AddCourse);
		tv_ChangeCourse = (TextView) findViewById(R.id.tv_ChangeCourse);
		tv_PendingCourse = (TextView) findViewById(R.id.tv_PendingCourse);
		tv_DeleteCourse = (TextView) findViewById(R.id.tv_DeleteCourse);
		tv_Pending = (TextView) findViewById(R.id.tv_Pending);
		tv_Pending.setVisibility(View.VISIBLE);
		tv_PostPoneCourse = (TextView) findViewById(R.id.tv_PostPoneCourse);

		ll_addCourse = (LinearLayout) findViewById(R.id.ll_addCourse);
		ll_changeCourse = (LinearLayout) findViewById(R.id.ll_changeCourse);
		ll_pendingCourse = (LinearLayout) findViewById(R.id.ll_pendingCourse);
		ll_deleteCourse = (LinearLayout) findViewById(R.id.ll_deleteCourse);
		ll_PostPoneCourse = (LinearLayout) findViewById(R.id.ll_PostPoneCourse);

		iv_AddCourse = (ImageView) findViewById(R.id.iv_AddCourse);
		iv_ChangeCourse = (ImageView) findViewById(R.id.iv_ChangeCourse);
		iv_PendingCourse = (ImageView) findViewById(R.id.iv_PendingCourse);
		iv_DeleteCourse = (ImageView) findViewById(R.id.iv_DeleteCourse);
		iv_PostPoneCourse = (ImageView) findViewById(R.id.iv_PostPoneCourse);
		title_right_add = (ImageView) findViewById(R.id.title_right_add);
		iv_Help = (ImageView) findViewById(R.id.iv_Help);
		iv_Help.setVisibility(View.VISIBLE);
		title_right_add.setVisibility(View.VISIBLE);
		title_right_add.setImageResource(R.drawable.pendinglist);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		mTitleText.setText("课程编辑");

		much_studentRl = (RelativeLayout) findViewById(R.id.much_studentRl);
		much_studentLv = (ListView) findViewById(R.id.much_studentLv);

		add_courseRl = (RelativeLayout) findViewById(R.id.add_courseRl);
		add_courseManyBt = (Button) findViewById(R.id.add_courseManyBt);
		add_courseOneBt = (Button) findViewById(R.id.add_courseOneBt);
	}

	private void initData() {
		// Defaults to 0 when the caller sent no "addweek" extra; the value is only handed to the
		// adapter.
		int addweek = getIntent().getIntExtra("addweek", 0);
		ViewPagerFragmentAdapter viewPagerFragmentAdapter =
				new ViewPagerFragmentAdapter(getSupportFragmentManager(), addweek);
		mVp_course.setAdapter(viewPagerFragmentAdapter);
		// Opens on page index 1000 instead of 0; what that page shows is up to the adapter.
		mVp_course.setCurrentItem(1000);
		// Each callback first recolours the bar, then stores the selection that the next onClick
		// will act on.
		viewPagerFragmentAdapter.setBottomOnClickListener(new ViewPagerFragmentAdapter.BottomOnClickListener() {
			@Override
			public void bottomOnClickListener(boolean isClick, Course course, int ident) {
				changeImageBackground(isClick, ident);
				mIsClick = isClick;
				mCourse = course;
				ident_ = ident;
			}

			@Override
			public void bottomOnClickListener(boolean isClick, Course course, int ident, List<StudentData> stuData) {
				changeImageBackground(isClick, ident);
				mIsClick = isClick;
				mCourse = course;
                studentData = stuData;
				ident_ = ident;
			}
		});
	}

	private void initEvent() {
		ll_addCourse.setOnClickListener(this);
		ll_changeCourse.setOnClickListener(this);
		ll_pendingCourse.setOnClickListener(this);
		ll_deleteCourse.setOnClickListener(this);
		ll_PostPoneCourse.setOnClickListener(this);
		backButton.setOnClickListener(this);
		title_right_add.setOnClickListener(this);
		iv_Help.setOnClickListener(this);

		much_studentRl.setOnClickListener(this);
		add_courseOneBt.setOnClickListener(this);
		add_courseManyBt.setOnClickListener(this);
		add_courseRl.setOnClickListener(this);

		// Row 0 is the "all students" row the adapter prepends, so other rows map to
		// studentData.get(position - 1); tapping row 3 opens studentData index 2.
		much_studentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Relies on MuchStudentAdapter having set a ViewHolder as each row's tag.
				MuchStudentAdapter.ViewHolder holder = (MuchStudentAdapter.ViewHolder) view.getTag();
				if (course_ident.equals("change")) {
					//编辑课程
					if (position == 0) {
						// Marks the tapped row in orange before leaving the screen.
						holder.much_stu_name.setTextColor(Color.parseColor("#ff9600"));
						Intent intent = new Intent(EditCourseActivity.this, ChangeCourseMuchAct.class);
						// The cast picks putExtra's Serializable overload; it throws
						// ClassCastException if the list handed over by the callback is not a
						// Serializable type.
						intent.putExtra("stuData", (Serializable) studentData);
						intent.putExtra("changecourse", mCourse);
						startActivity(intent);
					} else {
						holder.much_stu_name.setTextColor(Color.parseColor("#ff9600"));
						StudentData stu = studentData.get(position - 1);
						Intent intent = new Intent(EditCourseActivity.this, ChangeCourseAct.class);
						intent.putExtra("stuInfo", stu);
						intent.putExtra("changecourse", mCourse);
						startActivity(intent);
					}
				} else if (course_ident.equals("post_pone")) {
					// 顺延课程
					if (position == 0) {
						holder.much_stu_name.setTextColor(Color.parseColor("#ff9600"));
						Intent intent = new Intent(EditCourseActivity.this, MuchPostPoneAct.class);
						intent.putExtra("stuInfo", (Serializable) studentData);
						intent.putExtra("changecourse", mCourse);
						// Both branches put data under "stuInfo", a whole list here or one
						// StudentData below, so "much"/"one" tells the target which one it holds.
						intent.putExtra("course_ident", "much");
						startActivity(intent);
					} else {
						holder.much_stu_name.setTextColor(Color.parseColor("#ff9600"));
						StudentData stu = studentData.get(position - 1);
						Intent intent = new Intent(EditCourseActivity.this, MuchPostPoneAct.class);
						intent.putExtra("stuInfo", stu);
						intent.putExtra("changecourse", mCourse);
						intent.putExtra("course_ident", "one");
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Sends the current course under "changecourse" inside a Bundle; the ident 1 actions all go
	 * through here.
	 */
	public void startActivityClass(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("changecourse", mCourse);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// With no selected course, none of the change, postpone, pending or delete ids do
		// anything.
		if (mIsClick) {
			if (ident_ == 1) {
				switch (v.getId()) {
					case R.id.ll_changeCourse:
						// A course whose sign is 2 goes to PendingChangeCourse; every other sign
						// goes to ChangeCourseActivity.
						startActivityClass(2 == mCourse.getSign() ? PendingChangeCourse.class : ChangeCourseActivity.class);
						break;
					case R.id.ll_PostPoneCourse:
						startActivityClass(PostPoneActivity.class);
						break;
					case R.id.ll_pendingCourse:
						startActivityClass(PendingActivity.class);
						break;
					case R.id.ll_deleteCourse:
						startActivityClass(DeleteCourseActivity.class);
						break;
				}
			} else if (ident_ == 2) {
				switch (v.getId()) {
					case R.id.ll_changeCourse:
						//编辑课程
						Intent intent = new Intent(EditCourseActivity.this, EditManyCourseAct.class);
						intent.putExtra("courseInfo", mCourse);
						startActivity(intent);
						break;
					case R.id.ll_PostPoneCourse:
						// 顺延课程
						if (studentData.size() > 0) {
							course_ident = "post_pone";
							MuchStudentAdapter adapter = new MuchStudentAdapter(studentData);
							much_studentLv.setAdapter(adapter);
							much_studentRl.setVisibility(View.VISIBLE);
						} else {
							Utils.toast(EditCourseActivity.this, "该课程没有学生无法操作");
						}
						break;
				}
			}
		} else if (v.getId() == R.id.ll_addCourse) {
			add_courseRl.setVisibility(View.VISIBLE);
		}
		// Runs for every click whatever mIsClick is; the bar ids have no case here, so no click is
		// handled twice.
		switch (v.getId()) {
			case R.id.much_studentRl:
				// Tapping the overlay background closes the picker but leaves course_ident as it
				// was; onResume clears it.
				much_studentRl.setVisibility(View.GONE);
				break;

			//添加课程的选择
			case R.id.add_courseRl:
				add_courseRl.setVisibility(View.GONE);
				break;
			// Each add choice hides the chooser after starting its screen, so the chooser is not
			// still open on return.
			case R.id.add_courseOneBt:
				Intent intent1 = new Intent(EditCourseActivity.this, AddCourseActivity.class);
				startActivity(intent1);
				add_courseRl.setVisibility(View.GONE);
				break;
			case R.id.add_courseManyBt:
				Intent intent = new Intent(EditCourseActivity.this, AddCourseManyAct.class);
				startActivity(intent);
				add_courseRl.setVisibility(View.GONE);
				break;

			case R.id.backButton:
				finish();
				break;
			case R.id.iv_Help:
				Intent helpIntent = new Intent(EditCourseActivity.this, HelpActivity.class);
				startActivity(helpIntent);
				break;
			case R.id.title_right_add:
				Intent pendingIntent = new Intent(EditCourseActivity.this, PendingListActivity.class);
				startActivity(pendingIntent);
				break;

		}
	}

	/**
	 * Sets the bar to one of two states: with a selection, add is greyed and the other actions are
	 * enabled; without one, the reverse. ident 2 touches only the add, change and postpone items,
	 * so pending and delete keep whatever look an earlier ident 1 call gave them. Any other ident
	 * leaves the bar unchanged.
	 */
	public void changeImageBackground(boolean isClick, int ident) {
		if (ident == 1) {
			if (isClick) {
				iv_AddCourse.setImageResource(R.drawable.addcourse_gray);
				iv_ChangeCourse.setImageResource(R.drawable.changecourse_normal);
				iv_PendingCourse.setImageResource(R.drawable.pending_normal);
				iv_DeleteCourse.setImageResource(R.drawable.deletecourse_normal);
				iv_PostPoneCourse.setImageResource(R.drawable.postpone_normal);
				tv_AddCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				tv_ChangeCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
				// The change item's label depends on ident: "调课" for 1, "编辑" for 2; it is only set
				// when a course is selected.
				tv_ChangeCourse.setText("调课");
				tv_PendingCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
				tv_DeleteCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
				tv_PostPoneCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
			} else {
				iv_AddCourse.setImageResource(R.drawable.addcourse);
				iv_ChangeCourse.setImageResource(R.drawable.changecourse);
				iv_PendingCourse.setImageResource(R.drawable.pending);
				iv_DeleteCourse.setImageResource(R.drawable.deletecourse);
				// Postpone's unselected look uses the _gray drawable, while the other actions use
				// their unsuffixed drawables.
				iv_PostPoneCourse.setImageResource(R.drawable.postpone_gray);
				tv_AddCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
				tv_ChangeCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				tv_PendingCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				tv_DeleteCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				tv_PostPoneCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			}

		} else if (ident == 2) {
			if (isClick) {
				iv_AddCourse.setImageResource(R.drawable.addcourse_gray);
				iv_ChangeCourse.setImageResource(R.drawable.changecourse_normal);
				iv_PostPoneCourse.setImageResource(R.drawable.postpone_normal);
				tv_AddCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				tv_ChangeCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
				tv_ChangeCourse.setText("编辑");
				tv_PostPoneCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
			} else {
				iv_AddCourse.setImageResource(R.drawable.addcourse);
				iv_ChangeCourse.setImageResource(R.drawable.changecourse);
				iv_PostPoneCourse.setImageResource(R.drawable.postpone_gray);
				tv_AddCourse.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
				tv_ChangeCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				tv_PostPoneCourse.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			}
		}


	}


	/**
	 * Lists the given students plus a leading "all students" row; it keeps the list it was given
	 * and does not copy it.
	 */
	class MuchStudentAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<StudentData> stuData;

		public MuchStudentAdapter(List<StudentData> stuData) {
			this.stuData = stuData;
			inflater = LayoutInflater.from(EditCourseActivity.this);
		}

		@Override
		public int getCount() {
			// One extra row for the leading "all students" entry: 3 students give 4 rows.
			return stuData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The item listener works from the position and the row's tag, so getItem and
			// getItemId are not used for picking.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and tagged with a ViewHolder; recycled rows reuse the tagged
			// holder, so the tag must stay a ViewHolder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.much_student_name_item, null);
				holder.much_stu_name = (TextView) convertView.findViewById(R.id.much_stu_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.much_stu_name.setText("全部学生");
			} else {
				StudentData student = stuData.get(position - 1);
				// Concatenating with "" always passes a String, so a null name shows as the text
				// "null".
				holder.much_stu_name.setText(student.getName() + "");
			}

			return convertView;
		}

		/**
		 * Holds the name view; the activity's item listener also reads it to recolour the tapped
		 * row.
		 */
		class ViewHolder {
			TextView much_stu_name;
		}
	}


}
