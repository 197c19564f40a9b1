/*
 * Receives a click flag; ViewPagerCourseAdapter forwards it only when true.
 */
package com.norratec.zxzmteacher.widget;

public interface ViewPagerInitListener{
        void initViewPager(boolean click);
    }
