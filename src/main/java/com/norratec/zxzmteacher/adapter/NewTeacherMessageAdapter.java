/*
 * Turns each HomeworkMessageSection into a chat row that shows either the parent half or the
 * teacher half of one layout, chosen by userType. Rows are recycled through ViewHolder, so every
 * getView sets the visibility of both halves and of the time line again. Avatars are loaded
 * through the shared universal image loader from thumbnail URLs, and a null list is treated as
 * empty.
 */
package com.norratec.zxzmteacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.HomeworkMessageSection;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.List;

/**
 * 一份作业的留言：家长（userType 1）的在左边，老师（userType 2）的在右边，各带头像。
 * 时间大于 0 时显示在消息上方（刚发出、还没有时间的不显示）。
 */
public class NewTeacherMessageAdapter extends BaseAdapter {

	private final Activity context;
	private final List<HomeworkMessageSection> list;

	public NewTeacherMessageAdapter(Activity context, List<HomeworkMessageSection> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_teacher_message_item, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.adapter_msg_time);
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.adapter_msg_parent_layout);
			holder.parentIcon = (RoundImageView) convertView.findViewById(R.id.adapter_msg_parent_icon);
			holder.parentText = (TextView) convertView.findViewById(R.id.adapter_msg_parent_text);
			holder.teacherLayout = (LinearLayout) convertView.findViewById(R.id.adapter_msg_teacher_layout);
			holder.teacherIcon = (RoundImageView) convertView.findViewById(R.id.adapter_msg_teacher_icon);
			holder.teacherText = (TextView) convertView.findViewById(R.id.adapter_msg_teacher_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeworkMessageSection msg = list.get(position);
		long time = msg.getTime();
		// Only a positive time is formatted; zero or negative values hide the time line entirely.
		if (time > 0) {
			holder.time.setText(DateUtil.friendly_time(time));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		// A null message is shown as an empty bubble rather than the text "null".
		String message = msg.getMessage() == null ? "" : msg.getMessage();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Any userType other than 1, not only 2, is drawn on the teacher side.
		if (msg.getUserType() == 1) {
			holder.parentLayout.setVisibility(View.VISIBLE);
			// Both halves are set on every call because a recycled row may still show the other
			// side from its previous message.
			holder.teacherLayout.setVisibility(View.GONE);
			holder.parentText.setText(message);
			// thumbUrl builds the thumbnail address from the stored picture, and the loader fills
			// the round avatar asynchronously.
			imageLoader.displayImage(StringUtils.thumbUrl(msg.getParentPic()), holder.parentIcon);
		} else {
			holder.teacherLayout.setVisibility(View.VISIBLE);
			holder.parentLayout.setVisibility(View.GONE);
			holder.teacherText.setText(message);
			imageLoader.displayImage(StringUtils.thumbUrl(msg.getTeacherPic()), holder.teacherIcon);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		LinearLayout parentLayout;
		RoundImageView parentIcon;
		TextView parentText;
		LinearLayout teacherLayout;
		RoundImageView teacherIcon;
		TextView teacherText;
	}
}
