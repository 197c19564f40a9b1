/*
 * Hosts a lazily loading course ViewPager whose pages come from a ViewPagerCourseAdapter, built
 * with the child fragment manager and 50. The pager opens at item 1000. The fragment registers
 * itself as the adapter's ViewPagerInitListener, so the adapter can call initViewPager, which
 * returns the pager to item 1000 when told the call came from a click. The lifecycle overrides
 * only forward visibility changes to VdsAgent.
 */
package com.norratec.zxzmteacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.widget.LazyViewPager;
import com.norratec.zxzmteacher.widget.ViewPagerCourseAdapter;
import com.norratec.zxzmteacher.widget.ViewPagerInitListener;

@Instrumented
public class FragmentCourseContain extends Fragment implements ViewPagerInitListener {

    private LazyViewPager mVp_course;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own root layout parameters are not applied against any
        // parent.
        View view = inflater.inflate(R.layout.fragment_coursecontain, null);
        initView(view);
        initData();
        return view;
    }

    /**
     * 初始化View
     *
     * @param view 根View
     */
    private void initView(View view) {
        mVp_course = (LazyViewPager) view.findViewById(R.id.vp_Course);
    }

    private void initData() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        ViewPagerCourseAdapter viewPagerFragmentAdapter = new ViewPagerCourseAdapter(getChildFragmentManager(), 50);
        viewPagerFragmentAdapter.setInitViewPager(this);
        mVp_course.setAdapter(viewPagerFragmentAdapter);
        // This is the same index initViewPager returns to.
        mVp_course.setCurrentItem(1000);
    }

    @Override
    public void initViewPager(boolean click) {
        // A false argument leaves the current page unchanged.
        if (click) {
            mVp_course.setCurrentItem(1000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
