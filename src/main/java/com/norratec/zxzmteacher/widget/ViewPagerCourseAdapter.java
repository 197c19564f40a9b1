/*
 * Pages course-list fragments over a virtually endless range and relays their pager-initialisation
 * requests to an outside listener.
 */
package com.norratec.zxzmteacher.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norratec.zxzmteacher.fragment.FragmentCourselist;

public class ViewPagerCourseAdapter extends FragmentPagerAdapter implements ViewPagerInitListener {

	private ViewPagerInitListener mViewPagerInitListener;
	public void setInitViewPager(ViewPagerInitListener viewPagerInitListener)
	{mViewPagerInitListener=viewPagerInitListener;}

	private int addweek;
	public ViewPagerCourseAdapter(FragmentManager fm,int add) {
		super(fm);
		addweek=add;
	}
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	@Override
	public Fragment getItem(int position) {
		// Position 1000 maps to offset 0, so 1003 gives 3 and 998 gives -2.
		int point=position-1000;
		FragmentCourselist fragmentCourselist = new FragmentCourselist(point);
		fragmentCourselist.setInitViewPager(this);
		 return fragmentCourselist;
	}
	@Override
	public void initViewPager(boolean click) {
		// Only true is forwarded; the outer listener must be set before a fragment reports true.
		if(click) {mViewPagerInitListener.initViewPager(click);
		}
	}
}
