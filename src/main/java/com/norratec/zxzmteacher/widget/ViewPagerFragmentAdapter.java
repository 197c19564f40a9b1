/*
 * Creates course-editing fragments for an endless range of week offsets and forwards their
 * bottom-bar clicks, in both forms, to one listener set on the adapter.
 */
package com.norratec.zxzmteacher.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.fragment.EditCourseFragment;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
	
	private int addweek;
	private BottomOnClickListener mBottomOnClickListener;

	public interface BottomOnClickListener {
		void bottomOnClickListener(boolean show, Course course, int week);

		void bottomOnClickListener(boolean show, Course course, int week, List<StudentData> student);
	}

	/**
	 * Must be called before the pager asks for items, since getItem calls this listener straight
	 * away.
	 */
	public void setBottomOnClickListener(BottomOnClickListener bottomOnClickListener) {
		mBottomOnClickListener = bottomOnClickListener;
	}

	public ViewPagerFragmentAdapter(FragmentManager fm,int add) {
		super(fm);
		addweek=add;
	}
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	@Override
	public Fragment getItem(int position) {
		// Offset from position 1000 shifted by addweek; e.g. position 1002 with addweek -1 gives
		// 1.
		int point=position-1000+addweek;
		EditCourseFragment editCourseFragment = new EditCourseFragment(point);
        // Each newly created page first reports a hidden state with no course and week 1.
        mBottomOnClickListener.bottomOnClickListener(false,null,1);
		// Forwards each overload of the fragment callback to the matching listener overload.
		editCourseFragment.setBottomClick(new EditCourseFragment.BottomClickListener() {
			@Override
			public void bottomclick(boolean show, Course course, int week, List<StudentData> studentList) {
				mBottomOnClickListener.bottomOnClickListener(show,course,week, studentList);
			}

			@Override
			public void bottomclick(boolean show, Course course, int week) {
			mBottomOnClickListener.bottomOnClickListener(show,course,week);
			}
		});
		return editCourseFragment;
	}
}
