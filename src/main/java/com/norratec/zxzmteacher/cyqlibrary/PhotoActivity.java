/*
 * Shows the selected images full screen in a pager, starting at the index passed as the "ID"
 * extra, with "current/total" in the title. paths is the same list object that ImageManager holds,
 * so the delete button removes the image from the shared selection, not from a copy. The adapter
 * reads paths on every call. Because it returns POSITION_NONE, the pager rebuilds its pages after
 * each removal. The activity finishes itself when the list becomes empty.
 */
package com.norratec.zxzmteacher.cyqlibrary;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 发文章页的大图浏览：从 "ID" 那张开始左右翻看 ImageManager 里的已选图片，可删除当前这张
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button deleteButton;
	private TextView titleText;
	private ViewPager pager;
	private PhotoAdapter adapter;
	private List<String> paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyq_photo);
		paths = ImageManager.getInstance().getSourcePathList();
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		deleteButton = (Button) findViewById(R.id.titleRightButton);
		pager = (ViewPager) findViewById(R.id.gallery_pager);
		backButton.setText("返回");
		deleteButton.setText("删除");
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// Checked after the buttons are wired; with nothing to show, no adapter is set and the
		// screen closes.
		if (paths.isEmpty()) {
			finish();
			return;
		}
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		int id = getIntent().getIntExtra("ID", 0);
		// Clamps the extra into range: ID 5 with 3 images gives min(5, 2) = 2, the third page, and
		// a negative ID gives 0; false skips the scroll animation.
		pager.setCurrentItem(Math.max(0, Math.min(id, paths.size() - 1)), false);
		// Called directly because a start page of 0 is already current, so setCurrentItem reports
		// no page change for it.
		updateTitle();
	}

	private void updateTitle() {
		// Pages are zero-based, so page 0 of 4 shows "1/4".
		titleText.setText((pager.getCurrentItem() + 1) + "/" + paths.size());
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.titleRightButton:
			// Removes by index (the int overload of List.remove), not by value.
			paths.remove(pager.getCurrentItem());
			// Must follow the removal so that getCount and the rebuilt pages see the shorter list.
			adapter.notifyDataSetChanged();
			if (paths.isEmpty()) {
				finish();
			} else {
				updateTitle();
			}
			break;
		default:
			break;
		}
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every existing page as stale, so after a delete all pages are recreated from
			// the current paths instead of keeping views tied to shifted indices.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(PhotoActivity.this);
			imageLoader.displayImage("file://" + paths.get(position), photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
