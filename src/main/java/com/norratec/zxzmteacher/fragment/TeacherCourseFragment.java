/*
 * Loads and lists the courses a teacher has within one organization. onCreateView first calls
 * initData, which reads "orgId" from the fragment arguments and "userUuid" from the "userInfo"
 * preferences, builds the request map and starts a NetAsynTask; only then does it inflate the
 * layout and attach the adapter. When afterTask receives the JSON reply, code 1 replaces
 * mTeCourses with parsed beans and notifies the adapter; any other code or any parse exception
 * shows an error toast. The adapter reads mTeCourses directly and reports no rows until a reply
 * has been parsed. The lifecycle overrides pass visibility, resume and pause events to VdsAgent.
 */
package com.norratec.zxzmteacher.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.TeCourseInfoBean;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class TeacherCourseFragment extends Fragment{

	/**
	 * Stays null until the first reply with code 1; each such reply swaps in a new list instead of
	 * editing the old one.
	 */
	private List<TeCourseInfoBean> mTeCourses;
	private ListView mCourseLv;
	private TeacherCourseAdapter adapter;
	private SharedPreferences sp;
	/**
	 * Becomes the empty string when no "userUuid" has been stored.
	 */
	private String userUuid = null;
	private NetAsynTask asynTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Starts the request before the list view and adapter are built; parsed results reach the
		// screen through adapter.notifyDataSetChanged in the callback.
		initData();
		initView();
		View contextView = inflater.inflate(R.layout.fragment_teacher_course, container, false);

		mCourseLv = (ListView) contextView.findViewById(R.id.lv_teacher_course);

		adapter = new TeacherCourseAdapter();

		mCourseLv.setAdapter(adapter);
		return contextView;
	}

	private void initView() {
	}

	private void initData() {
		//此处获取到organizationId
		int orgId = getArguments().getInt("orgId");

		//获取用户Id
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		//准备参数和参数值
		Map<String, Object> orgMap = new HashMap<String, Object>();
		// clientType is sent as the string "2", while organizationId is sent as an int.
		orgMap.put("clientType", "2");
		orgMap.put("userUuid", userUuid);
		orgMap.put("organizationId", orgId);

		// Must run before execute, because it is what assigns asynTask.
		initTeCourseTask();
		asynTask.execute(orgMap);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	private void initTeCourseTask(){
		String spString = "Teach_Courses";
		String urlString = "https://www.app-server.example:8902/AppSvr/TeacherCourses/";
		asynTask = new NetAsynTask(spString, urlString, new NetAsynTask.NetTaskCallback() {

			@Override
			public void afterTask(String result) {
				try {
					JSONObject data = new JSONObject(result);
					int code = data.getInt("code");
					// Only code 1 counts as success.
					if (code == 1) {
						mTeCourses = new ArrayList<TeCourseInfoBean>();
						String courseString = data.getString("courses");//先拿出courses的字符串
						JSONArray courseArray = new JSONArray(courseString);//再赋给JSONArray，方便遍历
						// 遍历JSONArray
						for (int i = 0; i < courseArray.length(); i++) {
							// getString and getInt throw if a field is missing or has the wrong
							// type. One bad course then jumps to the catch, so
							// notifyDataSetChanged is skipped and the toast shows, while the beans
							// already added stay in mTeCourses.
							JSONObject course = courseArray.getJSONObject(i);
							String name = course.getString("name");//课程名称
							String subject = course.getString("subject");//学科
							int method = course.getInt("method");//1:一对一 2:一对多
							int length = course.getInt("length");//课时长度
							int frequency = course.getInt("frequency");//累计课时
							TeCourseInfoBean teCourseInfoBean = new TeCourseInfoBean();
							teCourseInfoBean.setName(name);
							teCourseInfoBean.setSubject(subject);
							teCourseInfoBean.setMethod(method);
							teCourseInfoBean.setLength(length);
							teCourseInfoBean.setFrequency(frequency);
							mTeCourses.add(teCourseInfoBean);
						}
						adapter.notifyDataSetChanged();
					}else {
						Utils.toast(YzApplication.getApplication(), "连接服务器出错喽");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(YzApplication.getApplication(), "连接服务器出错喽");
				}
			}

			@Override
			public void beforeTask() {

			}
		});
	}
	/**
	 * Holds a row's TextViews so findViewById runs only once for each inflated row.
	 */
	class ViewHolder{
		TextView tv_course_subject;
		TextView tv_course;
		TextView tv_course_method;
		TextView tv_course_hours;
		TextView tv_course_amount;
	}

	class TeacherCourseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows before any successful reply, so getView is never asked for a row
			// while the list is null.
			return mTeCourses != null ? mTeCourses.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mTeCourses != null ? mTeCourses.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TeCourseInfoBean courseInfoBean = mTeCourses.get(position);
			if (convertView == null) {
				// Inflated with the application context and no parent.
				convertView = View.inflate(YzApplication.getApplication(), R.layout.item_teacher_course, null);

				holder = new ViewHolder();
				holder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
				holder.tv_course_method = (TextView) convertView.findViewById(R.id.tv_course_method);
				holder.tv_course_subject = (TextView) convertView.findViewById(R.id.tv_course_subject);
				holder.tv_course_hours = (TextView) convertView.findViewById(R.id.tv_course_hours);
				holder.tv_course_amount = (TextView) convertView.findViewById(R.id.tv_course_amount);

				// The holder is kept in the tag and read back when the row view is recycled.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_course.setText(courseInfoBean.getName());
			holder.tv_course_subject.setText("("+courseInfoBean.getSubject()+")");
			if (courseInfoBean.getMethod() == 1) {
				holder.tv_course_method.setText("一对一");
			}else if (courseInfoBean.getMethod() == 2) {
				holder.tv_course_method.setText("一对多");
			}
			// For example, length 45 and frequency 12 show "45分钟/课时" and "12课时".
			holder.tv_course_hours.setText(courseInfoBean.getLength()+"分钟/课时");
			holder.tv_course_amount.setText(courseInfoBean.getFrequency()+"课时");
			return convertView;
		}

	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Forwards the hidden flag to VdsAgent after the framework has handled it.
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	@Override
	public void onResume() {
		// VdsAgent is told of a resume before super runs, and of a pause after super runs.
		VdsAgent.onFragmentResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}
}
