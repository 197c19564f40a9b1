/*
 * Fetches the students bound to the signed-in user and shows them in a selectable grid.
 * onCreateView builds the adapter, reads the user id and starts the request, then installs the tap
 * handling. The callback adds only students whose uuid is not yet in `studentsList` and then posts
 * to `handler` to redraw. Each tap flips a student's flag, records the new state in `treeMap` by
 * position and adds the student to or removes it from `childrenList`, which is saved under
 * "childList" after every change.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class SelectChildFragment extends Fragment  {
	private GridView gv_Child;
	private ChildAdapter childAdapter;
	private LinearLayout rl_noChild;
	private NetAsynTask asynTask;
	private ProgressDialog dialog;
	private SharedPreferences sp;
	private FragmentActivity activity;
	private String userUuid;
	/**
	 * Runs on the thread that created the fragment, so the adapter is only refreshed there and not
	 * from the network callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			childAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * The students picked so far; the list is not cleared when the view is rebuilt, but storage is
	 * reset in initEvent.
	 */
	private ArrayList<StudentDetails> childrenList = new ArrayList<StudentDetails>();
	private List<StudentDetails> studentsList = new ArrayList<StudentDetails>();
	/**
	 * Grid position to selected state; positions that have never been tapped have no entry.
	 */
	private TreeMap<Integer, Boolean> treeMap = new TreeMap<Integer, Boolean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_selectchild, null);
		initView(view);
		initData();
		initEvent();
		return view;
	}
	private void initView(View view) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍等...");
		gv_Child = (GridView) view.findViewById(R.id.gv_Child);
		rl_noChild = (LinearLayout) view.findViewById(R.id.rl_noChild);
		childAdapter = new ChildAdapter();
		gv_Child.setAdapter(childAdapter);
	}
	private void initEvent() {
		// Clears the stored selection before any tap can write a new one.
		Utils.writeList(null, "childList");
		gv_Child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				StudentDetails studentDetails = studentsList.get(position);
				boolean flag = studentDetails.isFlag();
				studentDetails.setFlag(!flag);
				// The position doubles as the index into `studentsList`, whose order the adapter
				// shows.
				treeMap.put(position, !flag);
				// Tapping a student twice removes it again, so `childrenList` holds each student
				// at most once, as judged by StudentDetails' equality.
				if(!childrenList.contains(studentDetails)){
					childrenList.add(studentDetails);
				}else{
					childrenList.remove(studentDetails);
				}
				Utils.writeList(childrenList, "childList");
				childAdapter.notifyDataSetChanged();
			}
		});
	}
	private void initData() {
		sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An empty id is sent when no user id has been stored.
		userUuid = sp.getString("userUuid", "");
		getBindedChild();
	}
	/**
	 * @Title: getBindedChild
	 * @return void
	 * @category 获取已绑定的孩子
	 */
	private void getBindedChild() {
		Map<String, Object> allStuMap = new HashMap<String, Object>();
		allStuMap.put("clientType", "2");
		allStuMap.put("userUuid", userUuid);
		initFindStudentTask();
		// initFindStudentTask must run first, because it creates the task that is executed here.
		asynTask.execute(allStuMap);
	}

	private void initFindStudentTask() {
		asynTask = new NetAsynTask("find_students", "https://api.teacher-app.example:8902/AppSvr/MyStudents/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}
			@Override
			public void afterTask(String result) {
				try {
					// A result that is not valid JSON throws and is caught below, so nothing
					// changes.
					JSONObject data = new JSONObject(result);
					int code = data.getInt("code");
					// Only code 1 is handled; other codes leave the grid as it is.
					if (code == 1) {
						JSONArray students = data.getJSONArray("students");
						if(students != null){
							// Any missing key makes get* throw, which ends the loop early with no
							// refresh posted.
							for (int i = 0; i < students.length(); i++) {
								JSONObject stuInfo = students.getJSONObject(i);
								String uuid = stuInfo.getString("uuid");
								String name = stuInfo.getString("name");
								String iconURL = stuInfo.getString("iconURL");
								int courseId = stuInfo.getInt("courseId");
								String courseName = stuInfo.getString("courseName");
								int orgId = stuInfo.getInt("orgId");
								String orgName = stuInfo.getString("orgName");
								boolean regApp = stuInfo.getBoolean("regApp");
								
								StudentDetails student = new StudentDetails();
								student.setUuid(uuid);
								student.setName(name);
								student.setIconURL(iconURL);
								student.setCourseId(courseId);
								student.setCourseName(courseName);
								student.setOrgId(orgId);
								student.setOrgName(orgName);
								student.setRegApp(regApp);
								
								// 列表中还没有该学生时才添加
								if(studentsList.size()>0){
									// The student is appended only when the last index is reached
									// without a match. For example, with stored A and B, an
									// incoming C passes j=0 and j=1 and is added, while an
									// incoming B breaks at j=1. After C is appended the loop
									// reaches j=2, meets C itself and stops.
									for (int j = 0; j < studentsList.size(); j++) {
										String uuid1 = studentsList.get(j).getUuid();
										if(uuid.equals(uuid1)){
											break;
										}else{
											if(j==studentsList.size()-1){
												studentsList.add(student);
											}
										}
									}
								}
								// When the list is empty the scan above is skipped, so the
								// entry is added here.
								if(studentsList.isEmpty()){
									studentsList.add(student);
								}
								
							}
							// Posted once per response, after every student has been processed.
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	class ViewHolder {
		public RoundImageView rv_Icon;
		public ImageView iv_Sex;
		public ImageView iv_Select;
		public TextView tv_Name;
		public RelativeLayout rl_Select;
	}
	class ChildAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return studentsList.size();
		}

		@Override
		public Object getItem(int position) {
			return studentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate child_item and keep their views in a holder; recycled rows read the
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.child_item, null);
				holder.rv_Icon = (RoundImageView) convertView.findViewById(R.id.rv_Icon);
				holder.iv_Sex = (ImageView) convertView.findViewById(R.id.iv_Sex);
				holder.iv_Select = (ImageView) convertView.findViewById(R.id.iv_Select);
				holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
				holder.rl_Select = (RelativeLayout) convertView.findViewById(R.id.rl_Select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StudentDetails studentDetails = studentsList.get(position);
			// A blank icon URL skips the Picasso load and shows the placeholder instead.
			if(!StringUtils.isBlank(studentDetails.getIconURL())){
				Picasso.with(activity)
		 		.load(studentDetails.getIconURL())
		 		.placeholder(R.drawable.pic_failed_1) // 地址为空时显示
		 		.error(R.drawable.pic_failed_1)  // 图片加载失败时显示
		 		.into(holder.rv_Icon);
			}else{
				// Cancelling stops an earlier load for this recycled view from landing after the
				// placeholder has been set.
				Picasso.with(activity).cancelRequest(holder.rv_Icon);
				holder.rv_Icon.setImageResource(R.drawable.pic_failed_1);
			}
			
			int sex = studentDetails.getSex();
			// A sex value of 1 shows the boy icon; any other value shows the girl icon.
			holder.iv_Sex.setBackgroundResource(sex ==1 ? R.drawable.boy:R.drawable.girl);
			holder.tv_Name.setText(studentDetails.getName());
			
			// Rows that have never been tapped show the unselected box.
			if(treeMap.get(position) != null){
				holder.iv_Select.setBackgroundResource(treeMap.get(position) ? R.drawable.selected_right:R.drawable.round_box);
			}else{
				holder.iv_Select.setBackgroundResource(R.drawable.round_box);
			}
			
			return convertView;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Each lifecycle override calls the base class first and then reports the same event to
		// VdsAgent.
		VdsAgent.onFragmentPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}
	/**
	 * fragment的切换
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
	/**
	 * fragment的隐藏
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}
}
