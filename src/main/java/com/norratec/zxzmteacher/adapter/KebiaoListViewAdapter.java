/*
 * Binds each CourseInfo in the caller's list to one row, reusing row views through ViewHolder.
 * getCount treats a null list as empty, so getItem and getView are only asked for positions inside
 * a non-null list. Blank text fields are shown as empty strings, and the begin and end times are
 * formatted through one SimpleDateFormat held by the adapter.
 */
package com.norratec.zxzmteacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 月课表里选中那天的课程列表：时间、课程名、学生、机构和教室、状态。
 * 调用方清空并重新填充同一个 list 后 notifyDataSetChanged。
 */
public class KebiaoListViewAdapter extends BaseAdapter {

	private final Activity context;
	private final List<CourseInfo> list;
	/**
	 * SimpleDateFormat is not thread-safe; sharing one instance works here because getView is its
	 * only user and runs on the UI thread.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public KebiaoListViewAdapter(Activity context, List<CourseInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_kebiao_item, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.adapter_kebiao_time);
			holder.courseName = (TextView) convertView.findViewById(R.id.adapter_kebiao_coursename);
			holder.status = (TextView) convertView.findViewById(R.id.adapter_kebiao_status);
			holder.student = (TextView) convertView.findViewById(R.id.adapter_kebiao_student);
			holder.place = (TextView) convertView.findViewById(R.id.adapter_kebiao_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CourseInfo info = list.get(position);
		// 时间是秒，如 "08:00-09:30"
		holder.time.setText(DateUtil.formatDateLong(timeFormat, info.getTimeBegin()) + "-"
				+ DateUtil.formatDateLong(timeFormat, info.getTimeEnd()));
		// text() turns null or blank values into "", so no row ever shows "null".
		holder.courseName.setText(text(info.getCourseName()));
		// 一对多的课只列出第一个学生，后面加“等”
		String student = text(info.getStudentName());
		// Any method other than 2 shows the name as it is; for example, a name X becomes "X等" only
		// when the method is 2.
		holder.student.setText(info.getMethod() == 2 ? student + "等" : student);
		String org = text(info.getOrgName());
		String room = text(info.getRoom());
		// The organisation and room are joined with a space, for example "A 101"; an empty room
		// leaves just "A".
		holder.place.setText(room.length() > 0 ? org + " " + room : org);
		// Statuses not covered by statusText leave the status text empty.
		holder.status.setText(statusText(info.getStatus()));
		return convertView;
	}

	/** 与今日课程相同的状态文字：1 已上，4 和 32 未上，7 未考勤，8 旷课，其他不显示 */
	private static String statusText(int status) {
		switch (status) {
		case 1:
			return "已上";
		case 4:
		case 32:
			return "未上";
		case 7:
			return "未考勤";
		case 8:
			return "旷课";
		default:
			return "";
		}
	}

	private static String text(String s) {
		return StringUtils.isBlank(s) ? "" : s;
	}

	static class ViewHolder {
		TextView time;
		TextView courseName;
		TextView status;
		TextView student;
		TextView place;
	}
}
