/*
 * Lists course reminders read from the local SQLite database, keeping only rows whose start is
 * after DateUtil.getTimeZoro(). init opens a readable database and starts MsgTixingTask. The task
 * fills the courses list that TixingAdapter holds by reference and, once a cursor comes back,
 * closes it and the database. onCreate also clears the is_new_tea_tixing flag in userInfo. Handler
 * messages switch the screen to the empty-data layout.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.SharedConfig_1;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 消息-课程提醒
 */
public class MsgTixingActivity extends BaseActivity {
	private Button backButton;
	private TextView titleText;
	private RelativeLayout empty_data_layout;
	private ListView tixing_listView;

	/**
	 * Opened in init and read by the task.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private TixingAdapter adapter;
	private List<CourseInfo> courses;
	private SharedPreferences sp;
	private SharedPreferences sp1;

	/**
	 * Every message, whatever its what, hides the list and shows the empty layout; the task sends
	 * 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tixing_listView.setVisibility(View.GONE);
			empty_data_layout.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_tixing_1);

		init();
		sp = new SharedConfig_1(this).GetConfig();
		sp1 = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp1.edit();
		// Clears the is_new_tea_tixing flag in userInfo; commit writes it synchronously.
		edit.putBoolean("is_new_tea_tixing", false);
		edit.commit();
		setListener();
	}

	private void init() {
		dbHelper = new DatabaseHelper(MsgTixingActivity.this);
		// db is closed in onPostExecute once a non-null cursor has been read.
		db = dbHelper.getReadableDatabase();
		courses = new ArrayList<CourseInfo>();
		// The task starts before the views are found, but onPostExecute runs on the main thread
		// after onCreate returns, so tixing_listView, empty_data_layout and adapter are set by
		// then.
		msgTask = new MsgTixingTask();
		msgTask.execute();
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.class_reminder);
		empty_data_layout = (RelativeLayout) findViewById(R.id.empty_data_layout);
		tixing_listView = (ListView) findViewById(R.id.listView1);
		if (courses == null && courses.size() > 0) {
		} else {
		}
		// The adapter wraps the same list the task appends to, so notifyDataSetChanged is enough
		// to show results.
		adapter = new TixingAdapter(courses);
		tixing_listView.setAdapter(adapter);
	}

	class TixingAdapter extends BaseAdapter {
		private List<CourseInfo> msglist;

		public TixingAdapter(List<CourseInfo> msg) {
			msglist = msg;
		}

		@Override
		public int getCount() {
			return msglist.size();
		}

		@Override
		public Object getItem(int position) {
			return msglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates with parent and attachToRoot false so layout params apply, and reuses the
		 * tagged ViewHolder for recycled rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(MsgTixingActivity.this);
				convertView = inflater.inflate(R.layout.msg_tixing_item, parent,
						false);
				holder.tixing_time = (TextView) convertView
						.findViewById(R.id.tixing_time);
				holder.tixing_issee = (ImageView) convertView
						.findViewById(R.id.tixing_issee);
				holder.tixing_stuname = (TextView) convertView
						.findViewById(R.id.tixing_stuname);
				holder.tixing_class_time = (TextView) convertView
						.findViewById(R.id.tixing_class_time);
				holder.tixing_coursename = (TextView) convertView
						.findViewById(R.id.tixing_coursename);
				holder.tixing_teahead = (RoundImageView) convertView
						.findViewById(R.id.tixing_teahead);
				holder.tixing_teaname = (TextView) convertView
						.findViewById(R.id.tixing_teaname);
				holder.tixing_orgimg = (RoundImageView) convertView
						.findViewById(R.id.tixing_orgimg);
				holder.tixing_orgname = (TextView) convertView
						.findViewById(R.id.tixing_orgname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CourseInfo info = msglist.get(position);
			// Only the first row shows the marker; both branches are needed because recycled rows
			// keep their old visibility.
			if (position == 0) {
				holder.tixing_issee.setVisibility(View.VISIBLE);
			} else {
				holder.tixing_issee.setVisibility(View.GONE);
			}
			holder.tixing_time.setText(info.getTime_current() + "");
			info.getTeacherName().trim();
			holder.tixing_stuname.setText(info.getTeacherName() + "老师：");
			// The start is formatted from its stored long, while the end comes from the stored
			// time_end string split on a space, keeping part 1. time_end must contain a space, for
			// example "<date> 10:30" showing "... - 10:30".
			String time = DateUtil.formatTimeToDateString(
					info.getTimeBegin(), "yyyy/MM/dd HH:mm");
			String[] endTimes = info.getTime_end().split(" ");
			holder.tixing_class_time.setText(time + " - " + endTimes[1]);
			holder.tixing_coursename.setText("《" + info.getCourseName() + "》");
			holder.tixing_teaname.setText(info.getStudentName() + "");
			holder.tixing_orgname.setText(info.getOrgName() + "");
			String stuHead = info.getStudentIconURL();
			if (StringUtils.isNotBlank(stuHead)) {
				Picasso.with(MsgTixingActivity.this).load(stuHead)
						.placeholder(R.drawable.head_failed_1)
						.error(R.drawable.head_failed_1)
						.into(holder.tixing_teahead);
			} else {
				// Cancelling first stops a load still pending for this recycled view from
				// replacing the fallback image.
				Picasso.with(MsgTixingActivity.this).cancelRequest(holder.tixing_teahead);
				holder.tixing_teahead.setImageDrawable(getResources().getDrawable(R.drawable.head_failed_1));
			}
			String orgURL = info.getOrgPhotoURL();
			if (StringUtils.isNotBlank(orgURL)) {
				Picasso.with(MsgTixingActivity.this).load(orgURL)
						.placeholder(R.drawable.head_failed_1)
						.error(R.drawable.head_failed_1)
						.into(holder.tixing_orgimg);
			} else {
				Picasso.with(MsgTixingActivity.this).cancelRequest(holder.tixing_orgimg);
				holder.tixing_orgimg.setImageDrawable(getResources().getDrawable(R.drawable.head_failed_1));
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView looks them up once per inflated row.
	 */
	class ViewHolder {
		TextView tixing_time; // 推送时间
		ImageView tixing_issee; // 是否查看
		TextView tixing_stuname; // 老师姓名
		TextView tixing_class_time; // 上课时间
		TextView tixing_coursename; // 课程名称
		RoundImageView tixing_teahead; // 学生头像
		TextView tixing_teaname; // 学生姓名
		RoundImageView tixing_orgimg; // 机构
		TextView tixing_orgname; // 机构名称
	}

	private MsgTixingTask msgTask;

	/**
	 * 查询从今天开始的课程信息
	 */
	class MsgTixingTask extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Void... params) {
			// Runs the query off the main thread; the cursor is read and closed in onPostExecute.
			return dbHelper.select(db);
		}

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			if (cursor == null) {
				handler.sendEmptyMessage(0);
				dismissDialog();
			} else {
				// moveToFirst returns false when the query found no rows, which leads to the empty
				// layout.
				if (cursor.moveToFirst()) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Columns are looked up by name, so every name here must exist in the
						// selected table.
						int course_id = cursor.getInt(cursor
								.getColumnIndex("primitive_id"));
						String teacher = cursor.getString(cursor
								.getColumnIndex("teacher"));
						String student = cursor.getString(cursor
								.getColumnIndex("student"));
						long time_begin = cursor.getLong(cursor
								.getColumnIndex("time_begin"));
						String time_end = cursor.getString(cursor
								.getColumnIndex("time_end"));
						String orgnazation = cursor.getString(cursor
								.getColumnIndex("orgnazation"));
						String course = cursor.getString(cursor
								.getColumnIndex("course"));
						String course_content = cursor
								.getString(cursor
										.getColumnIndex("course_content"));
						String address = cursor.getString(cursor
								.getColumnIndex("address"));
						int status = cursor.getInt(cursor
								.getColumnIndex("status"));
						int is_read = cursor.getInt(cursor
								.getColumnIndex("is_read"));
						String time_current = cursor
								.getString(cursor
										.getColumnIndex("time_current"));
						String studentIconURL = cursor
								.getString(cursor
										.getColumnIndex("studentIconURL"));
						String orgPhotoURL = cursor.getString(cursor
								.getColumnIndex("orgPhotoURL"));
						CourseInfo info = new CourseInfo();
						info.setCourseId(course_id);
						info.setTeacherName(teacher);
						info.setStudentName(student);
						info.setTimeBegin(time_begin);
						info.setTime_end(time_end);
						info.setOrgName(orgnazation);
						info.setCourseName(course);
						info.setCourse_content(course_content);
						info.setAddress(address);
						info.setStatus(status);
						info.setIs_read(is_read);
						info.setTime_current(time_current);
						info.setStudentIconURL(studentIconURL);
						info.setOrgPhotoURL(orgPhotoURL);
						// Every row is read, but only those starting after getTimeZoro() are kept.
						if (time_begin > DateUtil.getTimeZoro()) {
							courses.add(info);
						}
						cursor.moveToNext();
					}
					// If no row survives the filter, message 0 is queued; it runs after the two
					// lines below, so the empty layout still wins.
					if (courses.size() > 0) {
						adapter.notifyDataSetChanged();
					} else {
						handler.sendEmptyMessage(0);
					}
					tixing_listView.setVisibility(View.VISIBLE);
					empty_data_layout.setVisibility(View.GONE);
					dismissDialog();
					// Closed only after every row has been copied into CourseInfo objects, since
					// the adapter reads those objects and not the cursor.
					cursor.close();
					if (db != null) {
						db.close();
					}
				} else {
					handler.sendEmptyMessage(0);
					dismissDialog();
					cursor.close();
					if (db != null) {
						db.close();
					}
				}
			}
		}

	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// Reports the click before finishActivity closes the screen.
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
	}

}
