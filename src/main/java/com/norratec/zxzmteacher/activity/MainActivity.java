package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;

/**
 * @类名称：MainActivity
 * @类的功能描述：登录后的主页，各个标签页的宿主
 */
public class MainActivity extends FragmentActivity {

	/**
	 * 课程表的格子：周、第一节、最后一节、课程、位置
	 */
	public interface courseContent {
		void setCourseContent(int week, int firstCourseNum, int lastCourseNum, Course c, int position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
