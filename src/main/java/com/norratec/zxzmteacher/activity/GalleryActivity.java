/*
 * Shows the shared Bimp.tempSelectBitmap list as swipeable, zoomable pages and lets the user
 * delete the page on screen. The pager adapter reads the shared list directly on every call.
 * Deleting through Bimp.remove and then calling notifyDataSetChanged is what keeps the pages, the
 * page count and the "n/total" title in step. The page closes itself whenever the list is empty or
 * becomes empty.
 */
package com.norratec.zxzmteacher.activity;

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
import com.norratec.zxzmteacher.entity.ImageItem;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.image.Bimp;

import uk.co.senab.photoview.PhotoView;

/**
 * 旧版作业编辑页的大图浏览：从 "ID" 那张开始左右翻看 Bimp.tempSelectBitmap，可删除当前这张；
 * 编辑页在 onRestart 里刷新
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button deleteButton;
	private TextView titleText;
	private ViewPager pager;
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		deleteButton = (Button) findViewById(R.id.titleRightButton);
		pager = (ViewPager) findViewById(R.id.gallery_pager);
		backButton.setText("返回");
		deleteButton.setText("删除");
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// Closing before any adapter is set avoids a pager with zero pages and a title of "1/0".
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		int id = getIntent().getIntExtra("ID", 0);
		// The requested index is clamped into the list range. With 3 pictures, ID 5 opens page 2
		// and a negative ID opens page 0. Passing false skips the scroll animation.
		pager.setCurrentItem(Math.max(0, Math.min(id, Bimp.tempSelectBitmap.size() - 1)), false);
		// onPageSelected only fires when the page actually changes, so the first page shown needs
		// this explicit call to get its title.
		updateTitle();
	}

	private void updateTitle() {
		// The title is one-based: the third of five pictures reads "3/5".
		titleText.setText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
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
			// Removes the current picture from the shared list that the editing page also reads.
			// The adapter is refreshed right after so the pager does not keep a page for a removed
			// item.
			Bimp.remove(pager.getCurrentItem());
			adapter.notifyDataSetChanged();
			if (Bimp.tempSelectBitmap.isEmpty()) {
				finish();
			} else {
				updateTitle();
			}
			break;
		default:
			break;
		}
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重新生成各页
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			PhotoView photoView = new PhotoView(GalleryActivity.this);
			// Items with a file path load asynchronously through imageLoader. Items without a path
			// show the bitmap the item already holds in memory.
			if (StringUtils.isNotBlank(item.getImagePath())) {
				imageLoader.displayImage("file://" + item.getImagePath(), photoView);
			} else {
				photoView.setImageBitmap(item.getBitmap());
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
