/*
 * Draws a grid cell for each image path and shows a check mark when that path is in the selected
 * list. The adapter keeps the caller's lists rather than copies, so after the caller changes the
 * selected list, notifyDataSetChanged redraws the marks to match.
 */
package com.norratec.zxzmteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norratec.zxzmteacher.R;

import java.util.List;

/**
 * 选图界面的图片格子：手机里的图片，已选的打勾（相册选图、个人相册选图、才艺圈选图共用）
 */
public class SelectPictureAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> images;
	private final List<String> selected;

	public SelectPictureAdapter(Context context, List<String> images, List<String> selected) {
		this.context = context;
		this.images = images;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		// images must not be null here; unlike the other adapters, there is no null guard.
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_select_picture, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.select_picture_item_img);
			holder.check = (ImageView) convertView.findViewById(R.id.select_picture_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = images.get(position);
		ImageLoader.getInstance().displayImage("file://" + path, holder.image);
		// contains compares strings and scans the list on every draw; the visibility is set on
		// every call because cells are recycled.
		holder.check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		ImageView check;
	}
}
